public final class Protocol {

    public static String lines[] = new String[0];
    public static int lineCount = 0;

    /**
     * A packet: byte 2, type (2 bytes), transaction id (2 bytes, 0), body length (4 bytes), body;
     * one char a byte.
     */
    private static String packet(int type, String body) {
        return "\u0002" + (char) (type >> 8 & 255) + (char) (type & 255) + "\u0000\u0000"
                + intText(body.length()) + body;
    }

    /** A body field: field id (2 bytes), value length (4 bytes), value. */
    private static String field(int id, String value) {
        return "" + (char) (id >> 8 & 255) + (char) (id & 255) + intText(value.length()) + value;
    }

    private static String intText(int n) {
        return "" + (char) (n >>> 24) + (char) (n >> 16 & 255) + (char) (n >> 8 & 255) + (char) (n & 255);
    }

    public static String buildLogin(String user) {
        return packet(200, field(1, user));
    }

    /** The challenge's 4 bytes, big-endian, as the int's decimal text. */
    public static String decodeKey(String keyText) {
        int key = 0;
        for (int i = 0; i < 4; i++)
            key = key << 8 | keyText.charAt(i) & 255;
        return String.valueOf(key);
    }

    public static String encodeLogin(String loginKey) {
        return packet(201, field(1, intText(loginKey.hashCode())));
    }

    public static String buildPing() {
        return packet(2, "");
    }

    public static String buildEnter(String room) {
        return packet(703, field(1, room));
    }

    public static String buildLeave(String room) {
        return packet(704, field(1, room));
    }

    public static String buildParticipantsRequest(String room) {
        return packet(708, field(1, room));
    }

    public static String buildRemove(String room, String user) {
        return packet(705, field(1, room) + field(2, user));
    }

    public static String buildRoomMessage(String room, String user, String text) {
        return packet(500, field(1, room) + field(2, user) + field(3, text));
    }

    public static int matchIndex(String s, String text) {
        return s.indexOf(text);
    }

    /** Splits a received packet at '\n' into lines and lineCount. */
    public static void splitLines(String s) {
        lineCount = 1;
        for (int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1))
            lineCount++;
        lines = new String[lineCount];
        int start = 0;
        for (int n = 0; n < lineCount; n++) {
            int end = s.indexOf('\n', start);
            if (end < 0)
                end = s.length();
            lines[n] = s.substring(start, end);
            start = end + 1;
        }
    }

    public static String bodyOf(String s) {
        return s.substring(15);
    }

    public static String roomOf(String s) {
        String body = bodyOf(s);
        int end = body.indexOf('\n');
        return end < 0 ? body : body.substring(0, end);
    }

    /** From after the first '\n' (or the start) to the next ": "; empty where there is none. */
    public static String senderOf(String x) {
        int start = x.indexOf('\n') + 1;
        int end = x.indexOf(": ", start);
        return end < 0 ? "" : x.substring(start, end);
    }

    public static String textOf(String line) {
        int start = line.indexOf(": ");
        return start < 0 ? "" : line.substring(start + 2);
    }

    /** The number before the first '\n', -1 where there is none. */
    public static int parseCount(String body) {
        int end = body.indexOf('\n');
        try {
            return Integer.parseInt(end < 0 ? body : body.substring(0, end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** UP: the previous field, the menu item or row above, or back through older chat lines. */
    public static void handleUp(int screen) {
        if (screen == 3 && GameCanvas.menuFlag == 0) {
            int older = 99 - ChatLog.scrollTop - ChatLog.visibleCount;
            if (older >= 0 && ChatLog.messages[older].length() > 0)
                ChatLog.scrollTop++;
            ChatLog.viewHeld = 1;
        } else if (screen == 3 && UiRenderer.selectedIndex < 6
                || screen == 4 && UiRenderer.selectedIndex < UiRenderer.listSize)
            UiRenderer.selectedIndex++;
        else if ((screen == 1 || screen == 2) && UiRenderer.selectedIndex > 1)
            UiRenderer.selectedIndex--;
    }

    /** DOWN: the next field, the menu item or row below, or towards the newest chat line. */
    public static void handleDown(int screen) {
        if (screen == 3 && GameCanvas.menuFlag == 0) {
            if (ChatLog.scrollTop > 0)
                ChatLog.scrollTop--;
        } else if (screen == 3 && UiRenderer.selectedIndex > 2 || screen == 4 && UiRenderer.selectedIndex > 1)
            UiRenderer.selectedIndex--;
        else if (screen == 1 && UiRenderer.selectedIndex < 4 || screen == 2 && UiRenderer.selectedIndex < 2)
            UiRenderer.selectedIndex++;
    }

}
