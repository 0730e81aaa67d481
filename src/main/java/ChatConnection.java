/*
 * Runs one chat session on its own thread. It opens a socket to the configured server URL, sends a
 * login packet and reads back a key packet. It then sends a second login made from that key plus
 * the stored password, and reads up to 2000 packets, routing each by its first four bytes into the
 * shared chat log, the participant list or the status line. The static streams opened here are
 * shared with the send helpers that the canvas calls, so those helpers only reach the server after
 * runSession has opened them. The chat log treats slot 100 as the incoming slot: callers write
 * there and then call removeOldestMessage to shift it into view.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class ChatConnection extends Thread {

    /**
     * Set by runSession and read by nothing else in this class; the send helpers all write through
     * output.
     */
    public static DataInputStream input;
    public static OutputStream output;

    /**
     * Shows the connecting status before the blocking socket open in runSession, so the user sees
     * progress while the thread waits.
     */
    public final void run() {
        UiRenderer.statusMessage = Strings.connecting;
        main.canv.repaint();
        runSession();
    }

    private static void runSession() {
        try {
            SocketConnection socketConnection = (SocketConnection) Connector.open(Strings.serverUrl);
            output = socketConnection.openOutputStream();
            input = socketConnection.openDataInputStream();
            String s = "";
            UiRenderer.statusMessage = Strings.handshaking;
            main.canv.repaint();
            // First login step: only the user ID goes out here; the password is combined with the
            // server's key further down.
            byte bytes[] = Protocol.buildLogin(UiRenderer.userId).getBytes();
            output.write(bytes);
            output.flush();

            UiRenderer.statusMessage = Strings.waiting;
            main.canv.repaint();
            // Header bytes 8 and 9 hold the length of the rest of the packet
            int packetLength = 11;
            int current = 0;
            int previous = 0;
            // The loop bound grows while it runs. It starts at 11, and at byte 9 it becomes byte 9
            // + byte 8 * 256 + 9. For example, bytes 8 and 9 of 0 and 20 give 29, so the loop
            // reads 29 bytes in total, with the first 9 counting toward that total.
            for (int pos = 1; pos <= packetLength; pos++) {
                previous = current;
                current = input.read();
                s = s + (char) current;
                if (pos == 9) {
                    packetLength = current + previous * 256 + pos;
                    UiRenderer.statusMessage = Strings.receivingKey;
                    main.canv.repaint();
                }
            }

            // The key text starts after the first 15 characters. A shorter packet throws
            // StringIndexOutOfBoundsException, which is caught at the end and ends the session.
            String keyText = s.substring(15);
            String loginKey = Protocol.decodeKey(keyText);
            // The password is appended to the decoded key before encoding, so the second login
            // packet depends on both.
            loginKey += UiRenderer.password;
            bytes = Protocol.encodeLogin(loginKey).getBytes();
            output.write(bytes);
            output.flush();
            boolean removed = false;
            String pending = null;
            short maxPackets = 2000;
            // After 2000 packets the loop exits and the thread ends, closing nothing explicitly.
            // The chat is cleared at packet 0 and every 95th packet after it.
            for (int packetIndex = 0; packetIndex < maxPackets; packetIndex++) {
                if (packetIndex % 95 == 0)
                    clearChat();
                s = "";
                current = 0;
                previous = 0;
                packetLength = 11;
                // Bytes are stored as signed values, so a wire byte of 244 compares as -12 and 196
                // as -60 in the tests below.
                byte header[] = new byte[4];
                for (int b = 0; b < 4; b++)
                    header[b] = 0;

                for (int pos = 1; pos <= packetLength; pos++) {
                    previous = current;
                    current = input.read();
                    if (pos == 1)
                        header[0] = (byte) current;
                    if (pos == 2)
                        header[1] = (byte) current;
                    if (pos == 3)
                        header[2] = (byte) current;
                    if (pos == 4)
                        header[3] = (byte) current;
                    s = s + (char) current;
                    if (pos == 9)
                        packetLength = current + previous * 256 + pos;
                }

                // The login-OK status is shown only if the marker appears within the first 6
                // packets; the failure status is shown only when packet 0 lacks it.
                if (Protocol.matchIndex(s, Strings.loginOkMarker) > 0 && packetIndex < 6) {
                    UiRenderer.statusMessage = Strings.loginOk;
                    main.canv.repaint();
                } else if (packetIndex == 0) {
                    UiRenderer.statusMessage = Strings.loginFail;
                    main.canv.repaint();
                }
                // A removal notice naming this user counts only when its sender equals the current
                // room name. Then a leave is sent, and the flag is held until the next
                // room-message packet shows the notice.
                if (Protocol.matchIndex(s, Strings.removedPrefix + UiRenderer.userId.toLowerCase()) > 0) {
                    String sender = Protocol.senderOf(s).toLowerCase();
                    if (sender.compareTo(UiRenderer.roomName.toLowerCase()) == 0) {
                        sendLeave(UiRenderer.roomName);
                        removed = true;
                    }
                }
                // Fills Protocol.lines and Protocol.lineCount, which the room-message and
                // participant branches read.
                Protocol.splitLines(s);
                // Room-message packet: it applies only when its room matches the joined room. Each
                // line from index 1 onward that has both a sender and text is appended through
                // slot 100.
                if (header[0] == 2 && header[1] == 1 && header[2] == -12 && header[3] == 0) {
                    if (Protocol.roomOf(s).toLowerCase().compareTo(UiRenderer.roomName.toLowerCase()) == 0) {
                        ChatLog.senders[101] = Protocol.roomOf(s);
                        for (int line = 1; line < Protocol.lineCount; line++) {
                            if (Protocol.textOf(Protocol.lines[line]).length() > 0 && Protocol.senderOf(Protocol.lines[line]).length() > 0) {
                                ChatLog.messages[100] = Protocol.textOf(Protocol.lines[line]);
                                ChatLog.senders[100] = Protocol.senderOf(Protocol.lines[line]);
                                main.canv.repaint();
                                removeOldestMessage();
                            }
                        }

                        // Without scroll lock, each batch of new messages releases the held view.
                        if (GameCanvas.scrollLock == 0)
                            ChatLog.viewHeld = 0;
                    }
                    if (removed) {
                        ChatLog.messages[100] = Strings.removedText;
                        ChatLog.senders[100] = Strings.removedSender;
                        main.canv.repaint();
                        removeOldestMessage();
                        removed = false;
                    }
                } else if (header[0] == 2 && header[1] == 2 && header[2] == -60 && header[3] == 0) {
                    String body = Protocol.bodyOf(s);
                    int count = Protocol.parseCount(body);
                    if (count < 0)
                        count = 0;
                    if (count > UiRenderer.listItems.length)
                        count = UiRenderer.listItems.length;
                    UiRenderer.listSize = count;
                    for (int item = 0; item < count; item++)
                        UiRenderer.listItems[item] = Protocol.lines[item + 1];
                    GameCanvas.screen = 4;
                    main.canv.repaint();
                } else if (header[0] == 2 && header[1] == 0 && header[2] == 0 && header[3] == 0) {
                    ChatLog.messages[100] = Protocol.bodyOf(s);
                    ChatLog.senders[100] = "SERVER";
                    main.canv.repaint();
                    removeOldestMessage();
                }
            }
        } catch (IOException e) {
            // Any I/O failure ends the session and leaves the exception message in the status
            // line.
            UiRenderer.statusMessage = e.getMessage();
            main.canv.repaint();
        } catch (StringIndexOutOfBoundsException e) {
            ChatLog.messages[100] = "SOutOfBoundsException 4";
            ChatLog.senders[100] = "SYSTEM";
            main.canv.repaint();
            removeOldestMessage();
        }
    }

    /**
     * Shifts slots 1..101 down by one and drops slot 0. Slot 101 is copied into 100 but keeps its
     * own value, so the arrays need at least 102 entries; GameCanvas allocates 106.
     */
    public static void removeOldestMessage() {
        for (int i = 0; i < 101; i++) {
            ChatLog.senders[i] = ChatLog.senders[i + 1];
            ChatLog.messages[i] = ChatLog.messages[i + 1];
        }
        main.canv.repaint();
    }

    /**
     * Blanks slots 0..100 only, leaving slot 101 as it was, and resets the view to 5 visible lines
     * from the top.
     */
    public static void clearChat() {
        for (int i = 0; i < 101; i++) {
            ChatLog.senders[i] = "";
            ChatLog.messages[i] = "";
        }

        ChatLog.visibleCount = 5;
        ChatLog.scrollTop = 0;
        main.canv.repaint();
    }

    /**
     * Each send helper builds its packet in Protocol, writes it and flushes. Any failure,
     * including writing before the streams exist, appends a local error line and sets the status
     * to connection lost.
     */
    public static void sendEnter(String room) {
        String packet = "";
        try {
            packet = Protocol.buildEnter(room);
            byte bytes[] = packet.getBytes();
            output.write(bytes);
            output.flush();
        } catch (Exception e) {
            ChatLog.messages[100] = "Erro na Conec!";
            ChatLog.senders[100] = "SYSTEM";
            UiRenderer.statusMessage = "Connection lost!";
            main.canv.repaint();
            removeOldestMessage();
        }
    }

    public static void sendLeave(String room) {
        String packet = "";
        try {
            packet = Protocol.buildLeave(room);
            byte bytes[] = packet.getBytes();
            output.write(bytes);
            output.flush();
        } catch (Exception e) {
            ChatLog.messages[100] = "Erro na Conec!";
            ChatLog.senders[100] = "SYSTEM";
            UiRenderer.statusMessage = "Connection lost!";
            main.canv.repaint();
            removeOldestMessage();
        }
    }

    public static void sendParticipantsRequest(String room) {
        String packet = "";
        try {
            packet = Protocol.buildParticipantsRequest(room);
            byte bytes[] = packet.getBytes();
            output.write(bytes);
            output.flush();
        } catch (Exception e) {
            ChatLog.messages[100] = "Erro na Conec!";
            ChatLog.senders[100] = "SYSTEM";
            UiRenderer.statusMessage = "Connection lost!";
            main.canv.repaint();
            removeOldestMessage();
        }
    }

    /**
     * This helper and sendPing catch only IOException, unlike the other send helpers, which catch
     * any Exception.
     */
    public static void sendRemove(String room, String user) {
        String packet = "";
        try {
            packet = Protocol.buildRemove(room, user);
            byte bytes[] = packet.getBytes();
            output.write(bytes);
            output.flush();
        } catch (IOException e) {
            ChatLog.messages[100] = "Erro na Conec!";
            ChatLog.senders[100] = "SYSTEM";
            UiRenderer.statusMessage = "Connection lost!";
            main.canv.repaint();
            removeOldestMessage();
        }
    }

    public static void sendPing() {
        String packet = "";
        try {
            packet = Protocol.buildPing();
            byte bytes[] = packet.getBytes();
            output.write(bytes);
            output.flush();
        } catch (IOException e) {
            ChatLog.messages[100] = "Erro na Conec!";
            ChatLog.senders[100] = "SYSTEM";
            UiRenderer.statusMessage = "Connection lost!";
            main.canv.repaint();
            removeOldestMessage();
        }
    }

    public static void sendRoomMessage(String user, String room, String text) {
        String packet = "";
        try {
            packet = Protocol.buildRoomMessage(room, user, text);
            byte bytes[] = packet.getBytes();
            output.write(bytes);
            output.flush();
        } catch (Exception e) {
            ChatLog.messages[100] = "Erro na Conec!";
            ChatLog.senders[100] = "SYSTEM";
            UiRenderer.statusMessage = "Connection lost!";
            main.canv.repaint();
            removeOldestMessage();
        }
    }

}
