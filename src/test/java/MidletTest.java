/*
 * Tests the MIDlet's own screens, in name order, with no server at first. test3 waits for the
 * connection check to fail, then starts the server and runs startApp again for a passing check.
 * The later tests use only local state: fields kept in the in-memory record store, key movement
 * and the chat menu.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

/** The jobs of the MIDlet on its own screens, in MicroEmulator's Headless; the stand-in starts in test 3. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest extends Phone {

    @BeforeClass
    public static void startPhone() {
        start();
    }

    @AfterClass
    public static void stop() throws InterruptedException {
        // The field is null when test3 did not get as far as starting the server.
        if (server != null)
            stopServer();
    }

    @Test
    public void test1StartShowsTheLoginScreen() {
        assertEquals(1, GameCanvas.screen);
        paint();
        // The logo is set once the login screen has been painted.
        assertNotNull(UiRenderer.logo);
    }

    @Test
    public void test2LogarBeforeTheCheckShowsTheIdleStatus() {
        UiRenderer.selectedIndex = 3;
        press(Phone.RIGHT_SOFT);
        // Without a passing check, Logar shows only this notice and stays on the login screen.
        assertEquals(Strings.waitForCheck, UiRenderer.statusMessage);
        assertEquals(1, GameCanvas.screen);
    }

    @Test
    public void test3CheckFailsWithoutTheServerAndPassesWithIt() throws Exception {
        waitFor(() -> GameCanvas.connectStatus == 3);
        startServer();
        // startApp runs a fresh check; ConnectionChecker starts a new thread each time, so the
        // check can be repeated.
        main.canv.midlet.startApp();
        waitFor(() -> GameCanvas.connectStatus == 1);
    }

    @Test
    public void test4FieldsAreSavedAndReadAgain() {
        fill(2, "secret");
        fill(1, "alice");
        UiRenderer.selectedIndex = 1;
        press(Phone.RIGHT_SOFT);
        // Voltar drops the typed text, so userId stays alice.
        type("carol", "Voltar");
        waitFor(() -> main.dsp.getCurrent() == main.canv);
        assertEquals("alice", UiRenderer.userId);
        paint();
        UiRenderer.userId = UiRenderer.password = "";
        // A new GameCanvas reads the fields back from the record store, so the values asserted
        // next come from storage, not from the cleared fields.
        new GameCanvas(main.canv.midlet);
        assertEquals("alice", UiRenderer.userId);
        assertEquals("secret", UiRenderer.password);
    }

    @Test
    public void test5KeysMoveWithinAndBetweenScreens() {
        // The selection is still 1 from test4's last choice.
        assertEquals(1, UiRenderer.selectedIndex);
        press(Canvas.UP);
        assertEquals(1, UiRenderer.selectedIndex);
        for (int i = 0; i < 4; i++)
            press(Canvas.DOWN);
        assertEquals(4, UiRenderer.selectedIndex);
        press(Canvas.RIGHT);
        assertEquals(2, GameCanvas.screen);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        assertEquals(2, UiRenderer.selectedIndex);
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        assertEquals(3, GameCanvas.screen);
        press(Canvas.LEFT);
        press(Canvas.LEFT);
        press(Canvas.LEFT);
        assertEquals(1, GameCanvas.screen);
    }

    @Test
    public void test6SendWithoutALoginShowsTheErrorAndTheMenuOpensMovesActsAndExits() {
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        press(Phone.RIGHT_SOFT);
        type("ola", "Enviar");
        // With no login, a send puts this error in the chat.
        assertEquals("SYSTEM: Erro na Conec!", ChatLog.senders[98] + ": " + ChatLog.messages[98]);
        // A line is put in slot 99 so that "Limpar chat" has something to clear.
        ChatLog.senders[99] = "bob";
        ChatLog.messages[99] = "oi";
        press(Phone.LEFT_SOFT);
        assertEquals(6, UiRenderer.selectedIndex);
        paint();
        // In the menu DOWN stops at item 2, "Sair".
        for (int i = 0; i < 5; i++)
            press(Canvas.DOWN);
        assertEquals(2, UiRenderer.selectedIndex);
        press(Canvas.UP);
        // Item 3 locks the scroll: viewHeld becomes 1 and the menu closes.
        press(Phone.RIGHT_SOFT);
        assertEquals(1, ChatLog.viewHeld);
        assertEquals(0, GameCanvas.menuFlag);
        press(Phone.LEFT_SOFT);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        // Two DOWNs from 6 reach item 4, "Limpar chat", which empties slot 99.
        press(Phone.RIGHT_SOFT);
        assertEquals("", ChatLog.messages[99]);
        press(Phone.LEFT_SOFT);
        // The second LEFT_SOFT is "Fechar", which closes the menu.
        press(Phone.LEFT_SOFT);
        assertEquals(0, GameCanvas.menuFlag);
        press(Phone.LEFT_SOFT);
        for (int i = 0; i < 4; i++)
            press(Canvas.DOWN);
        press(Phone.RIGHT_SOFT);
        // Item 2, "Sair", ends the MIDlet, so the bridge no longer has a context for it.
        assertNull(MIDletBridge.getMIDletContext(main.canv.midlet));
    }
}
