import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertTrue;

/** The MIDlet in MicroEmulator's Headless, the stand-in server, and a plain socket client. */
public class Phone {

    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static Process server;
    static final StringBuffer serverLog = new StringBuffer();

    static void start() {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "main" });
        waitFor(() -> main.dsp != null && main.dsp.getCurrent() == main.canv);
    }

    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses a key; a game action (Canvas.UP ...) or a soft key code. */
    static void press(int key) {
        main.canv.keyPressed(key < 0 ? key : main.canv.getKeyCode(key));
    }

    /** Paints the current screen as the phone does, so that drawing faults show. */
    static void paint() {
        main.canv.paint(Image.createImage(176, 208).getGraphics());
    }

    /** In the open text box, writes the text and chooses the command. */
    static void type(String text, String command) {
        waitFor(() -> main.dsp.getCurrent() instanceof TextBox);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        TextBox box = (TextBox) display.getCurrent();
        box.setString(text);
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) ui).getCommand();
            if (c.getLabel().equals(command))
                display.commandAction(c, box);
        }
    }

    /** Fills the login screen's field (1 ID, 2 password) or the room screen's (1 room name). */
    static void fill(int field, String text) {
        UiRenderer.selectedIndex = field;
        press(RIGHT_SOFT);
        type(text, "Okay");
        waitFor(() -> main.dsp.getCurrent() == main.canv);
    }

    static void startServer() throws IOException {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ChatServer.java",
                "alice:secret", "bob:secret").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; )
                    serverLog.append(line).append('\n');
            } catch (IOException e) {
                // the server stopped
            }
        }).start();
        waitFor(() -> serverLog.indexOf("9120") >= 0);
    }

    static void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    /** A second chat client, its packets made and read by the project's own Protocol. */
    static class Client {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;

        Client(String user, String password) throws IOException {
            socket = new Socket("localhost", 9119);
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            send(Protocol.buildLogin(user));
            send(Protocol.encodeLogin(Protocol.decodeKey(read().substring(15)) + password));
            read();
        }

        void send(String packet) throws IOException {
            out.write(packet.getBytes("ISO-8859-1"));
        }

        String read() throws IOException {
            byte[] header = new byte[9];
            in.readFully(header);
            byte[] body = new byte[(header[7] & 255) << 8 | header[8] & 255];
            in.readFully(body);
            return new String(header, "ISO-8859-1") + new String(body, "ISO-8859-1");
        }

        /** Reads packets until one holds the text, and returns its body. */
        String readUntil(String text) throws IOException {
            for (String s; ; )
                if ((s = read()).indexOf(text) >= 0)
                    return Protocol.bodyOf(s);
        }
    }
}
