// Stand-in for the chat server, which is not to be had: chat on localhost port 9119 and the
// connection check (HTTP, GET / answers 200) on port 9120. Packets as in ../shared/DESIGN.md.
// Start: java stubs/ChatServer.java alice:secret bob:secret (accounts as user:password).
// Prints one line a packet it receives.

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {

    static final Map<String, String> accounts = new HashMap<>();
    /** Rooms by lower-case name; each list starts with the room's name, then its members. */
    static final Map<String, List<Object>> rooms = new HashMap<>();

    public static void main(String[] args) throws IOException {
        for (String account : args)
            accounts.put(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        InetAddress local = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 9120), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        ServerSocket server = new ServerSocket(9119, 50, local);
        System.out.println("chat on localhost:9119, check on http://localhost:9120/");
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> new Session(socket).run()).start();
        }
    }

    static class Session {
        final Socket socket;
        OutputStream out;
        String user;
        boolean loggedIn;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            int key = new SecureRandom().nextInt();
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                while (true) {
                    in.readUnsignedByte();
                    int type = in.readUnsignedShort();
                    in.readUnsignedShort();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    List<String> fields = new ArrayList<>();
                    for (int i = 0; i + 6 <= body.length; ) {
                        int length = (body[i + 2] & 255) << 24 | (body[i + 3] & 255) << 16
                                | (body[i + 4] & 255) << 8 | body[i + 5] & 255;
                        fields.add(new String(body, i + 6, length, StandardCharsets.ISO_8859_1));
                        i += 6 + length;
                    }
                    System.out.println((user == null ? "?" : user) + ": " + type
                            + (type == 2 ? " ping" : " " + fields));
                    if (type == 200) {
                        user = fields.get(0);
                        send(202, "" + (char) (key >>> 24) + (char) (key >> 16 & 255)
                                + (char) (key >> 8 & 255) + (char) (key & 255));
                    } else if (type == 201) {
                        String password = accounts.get(user);
                        String hash = fields.get(0);
                        int got = hash.charAt(0) << 24 | hash.charAt(1) << 16 | hash.charAt(2) << 8 | hash.charAt(3);
                        if (password == null || got != (key + password).hashCode()) {
                            send(0, "Senha ou ID errado");
                            return;
                        }
                        loggedIn = true;
                        send(203, "LOGIN_OK " + user);
                    } else if (!loggedIn) {
                        return;
                    } else if (type == 703) {
                        synchronized (rooms) {
                            List<Object> room = rooms.computeIfAbsent(fields.get(0).toLowerCase(),
                                    k -> new ArrayList<>(List.of(fields.get(0))));
                            if (!room.contains(this))
                                room.add(this);
                            tell(room, null, room.get(0) + ": " + user + " entrou");
                        }
                    } else if (type == 704) {
                        leave(fields.get(0));
                    } else if (type == 500) {
                        synchronized (rooms) {
                            List<Object> room = rooms.get(fields.get(0).toLowerCase());
                            if (room != null && room.contains(this))
                                tell(room, this, user + ": " + fields.get(2));
                        }
                    } else if (type == 708) {
                        synchronized (rooms) {
                            List<Object> room = rooms.getOrDefault(fields.get(0).toLowerCase(), List.of(""));
                            StringBuilder list = new StringBuilder().append(room.size() - 1);
                            for (Object member : room.subList(1, room.size()))
                                list.append('\n').append(((Session) member).user);
                            send(708, list.toString());
                        }
                    } else if (type == 705) {
                        synchronized (rooms) {
                            List<Object> room = rooms.get(fields.get(0).toLowerCase());
                            Session removed = null;
                            for (Object member : room == null ? List.of() : room.subList(1, room.size()))
                                if (((Session) member).user.equalsIgnoreCase(fields.get(1)))
                                    removed = (Session) member;
                            if (removed == null) {
                                send(0, fields.get(1) + " nao esta na sala " + fields.get(0));
                            } else {
                                tell(room, null, room.get(0) + ": removido: " + removed.user.toLowerCase());
                                room.remove(removed);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // the connection closed
            } finally {
                synchronized (rooms) {
                    for (List<Object> room : new ArrayList<>(rooms.values()))
                        leave((String) room.get(0));
                }
            }
        }

        void leave(String name) {
            synchronized (rooms) {
                List<Object> room = rooms.get(name.toLowerCase());
                if (room != null && room.remove(this))
                    tell(room, null, room.get(0) + ": " + user + " saiu");
            }
        }

        /** Sends a room packet "room\nline" to every member but the one left out. */
        static void tell(List<Object> room, Session leftOut, String line) {
            for (Object member : room.subList(1, room.size()))
                if (member != leftOut)
                    ((Session) member).send(500, room.get(0) + "\n" + line);
        }

        /** A packet: byte 2, type, transaction id 0, body length, and one field 1 holding the text. */
        void send(int type, String text) {
            byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
            byte[] packet = new byte[15 + value.length];
            packet[0] = 2;
            packet[1] = (byte) (type >> 8);
            packet[2] = (byte) type;
            putInt(packet, 5, 6 + value.length);
            packet[10] = 1;
            putInt(packet, 11, value.length);
            System.arraycopy(value, 0, packet, 15, value.length);
            try {
                synchronized (this) {
                    out.write(packet);
                    out.flush();
                }
            } catch (IOException e) {
                // the reader sees the closed connection
            }
        }

        static void putInt(byte[] b, int at, int n) {
            for (int i = 0; i < 4; i++)
                b[at + i] = (byte) (n >> 24 - 8 * i);
        }
    }
}
