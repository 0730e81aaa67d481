/*
 * Runs a whole chat session against a real server process: alice on the emulated phone, bob on a
 * plain socket. Tests run in name order, and each one relies on the state the one before left
 * behind. job2 needs alice logged in, job3 needs her in UET, and job9 stops the server for good.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat session, end to end: alice on the MIDlet, bob a socket client, against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatSessionTest extends Phone {

    static Client bob;

    @BeforeClass
    public static void startAll() throws Exception {
        // The server starts before the MIDlet so that the check the MIDlet runs on start can reach
        // port 9120. waitFor then blocks until that check has seen HTTP 200.
        startServer();
        start();
        waitFor(() -> GameCanvas.connectStatus == 1);
        // bob logs in with the password the server was given and joins UET before alice does, so
        // he is listed first in job5.
        bob = new Client("bob", "secret");
        bob.send(Protocol.buildEnter("UET"));
    }

    @AfterClass
    public static void stop() throws InterruptedException {
        // job9 has already stopped the server when it ran.
        if (server.isAlive())
            stopServer();
    }

    static void logar() {
        UiRenderer.selectedIndex = 3;
        press(RIGHT_SOFT);
        // The room screen opens at once, even when the login later fails, so job1 presses LEFT to
        // go back.
        assertEquals(2, GameCanvas.screen);
    }

    static void enter(String room) {
        fill(1, room);
        press(Canvas.DOWN);
        press(RIGHT_SOFT);
        assertEquals(3, GameCanvas.screen);
    }

    /**
     * Room lines come as "room\nroom: text", so their sender is the room name, as in ("UET",
     * "alice entrou").
     */
    static void waitForLine(String sender, String text) {
        waitFor(() -> sender.equals(ChatLog.senders[99]) && text.equals(ChatLog.messages[99]));
    }

    /**
     * The menu opens with item 6 selected, and each DOWN lowers it by one, so item 5 needs one
     * press and item 6 none.
     */
    static void pickMenuItem(int item) {
        press(LEFT_SOFT);
        for (int i = 6; i > item; i--)
            press(Canvas.DOWN);
        press(RIGHT_SOFT);
    }

    @Test
    public void job1LoginFailsWithAWrongPasswordAndPassesWithTheRightOne() throws Exception {
        fill(1, "alice");
        fill(2, "wrong");
        logar();
        waitFor(() -> Strings.loginFail.equals(UiRenderer.statusMessage));
        // After the failed login, LEFT takes the phone from the room screen back to the login
        // screen.
        Thread.sleep(500);
        press(Canvas.LEFT);
        fill(2, "secret");
        logar();
        waitFor(() -> Strings.loginOk.equals(UiRenderer.statusMessage));
    }

    @Test
    public void job2EnterShowsTheRoomsLine() {
        enter("Outra");
        waitForLine("Outra", "alice entrou");
        press(Canvas.LEFT);
        enter("UET");
        waitForLine("UET", "alice entrou");
        // The server logs each packet as "user: type [fields]", so this line proves alice sent
        // enter (703) for UET.
        assertTrue(serverLog.indexOf("alice: 703 [UET]") >= 0);
    }

    @Test
    public void job3SendReachesBobButAnEmptyMessageIsNotSent() throws Exception {
        press(RIGHT_SOFT);
        // An empty text with Enviar leaves the text box open, so Voltar is still needed to close
        // it.
        type("", "Enviar");
        type("", "Voltar");
        waitFor(() -> main.dsp.getCurrent() == main.canv);
        press(RIGHT_SOFT);
        type("ola", "Enviar");
        waitForLine("alice", "ola");
        // An empty message would have reached bob as "UET\nalice: " and been returned first, so
        // getting ola here proves it was never sent.
        assertEquals("UET\nalice: ola", bob.readUntil("alice: "));
    }

    @Test
    public void job4ReceiveShowsTheRoomsLinesOnly() throws Exception {
        bob.send(Protocol.buildEnter("Outra"));
        bob.send(Protocol.buildRoomMessage("Outra", "bob", "fora"));
        bob.send(Protocol.buildRoomMessage("UET", "bob", "oi"));
        waitForLine("bob", "oi");
        // Slot 98 still holds ola, so nothing from Outra was added before oi, neither bob's entry
        // nor fora.
        assertEquals("ola", ChatLog.messages[98]);
    }

    @Test
    public void job5ParticipantsAreListed() {
        pickMenuItem(5);
        waitFor(() -> GameCanvas.screen == 4);
        assertEquals(2, UiRenderer.listSize);
        assertEquals("bob", UiRenderer.listItems[0]);
        assertEquals("alice", UiRenderer.listItems[1]);
        paint();
        press(Canvas.UP);
        press(Canvas.UP);
        // On the list screen UP raises the index and stops at listSize, here 2. DOWN lowers it and
        // stops at 1.
        assertEquals(2, UiRenderer.selectedIndex);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        assertEquals(1, UiRenderer.selectedIndex);
        press(LEFT_SOFT);
        assertEquals(3, GameCanvas.screen);
    }

    @Test
    public void job6RemovingAParticipant() throws Exception {
        pickMenuItem(5);
        waitFor(() -> GameCanvas.screen == 4);
        press(Canvas.UP);
        press(RIGHT_SOFT);
        waitForLine("UET", "removido: bob");
        // bob reads his own removal line so that later reads start after it.
        bob.readUntil("removido: bob");
        bob.send(Protocol.buildEnter("UET"));
        waitForLine("UET", "bob entrou");
        pickMenuItem(5);
        waitFor(() -> GameCanvas.screen == 4);
        // bob leaves while alice's list is still open. Her remove request then fails, and the
        // server's type-0 reply shows under the sender SERVER.
        bob.send(Protocol.buildLeave("UET"));
        waitForLine("UET", "bob saiu");
        press(RIGHT_SOFT);
        waitForLine("SERVER", "bob nao esta na sala UET");
        bob.send(Protocol.buildEnter("UET"));
        bob.send(Protocol.buildRemove("UET", "alice"));
        waitForLine(Strings.removedSender, Strings.removedText);
        // When alice is removed, the room's line "removido: alice" lands one slot below the system
        // notice. Her client then sends leave (704) for UET.
        assertEquals("removido: alice", ChatLog.messages[98]);
        waitFor(() -> serverLog.indexOf("alice: 704 [UET]") >= 0);
    }

    @Test
    public void job7LeaveGoesBackToTheRoomScreen() throws Exception {
        press(Canvas.LEFT);
        // alice was removed in job6, so she must enter UET again before she can leave it.
        enter("UET");
        pickMenuItem(6);
        assertEquals(2, GameCanvas.screen);
        assertEquals("UET\nUET: alice saiu", bob.readUntil("saiu"));
    }

    @Test
    public void job8KeepAlivePings() {
        // AliveTask pings only while the output stream is open; its timer has to fire within
        // waitFor's 15 seconds.
        waitFor(() -> serverLog.indexOf("alice: 2 ping") >= 0);
    }

    @Test
    public void job9LostConnectionIsShown() throws Exception {
        stopServer();
        // RIGHT moves from the room screen to the chat screen.
        press(Canvas.RIGHT);
        // Up to three sends are tried, 300 ms apart, and the loop stops as soon as the status
        // reports the lost connection.
        for (int i = 0; i < 3 && !"Connection lost!".equals(UiRenderer.statusMessage); i++) {
            press(RIGHT_SOFT);
            type("ola", "Enviar");
            Thread.sleep(300);
        }
        assertEquals("Connection lost!", UiRenderer.statusMessage);
        assertEquals("SYSTEM: Erro na Conec!", ChatLog.senders[98] + ": " + ChatLog.messages[98]);
    }
}
