import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The rules the chat jobs rest on: Protocol's readers, the login key, and chat scrolling. */
public class ProtocolTest {

    static final String HEADER = "\u0002\u0001\u00f4\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0000\u0000\u0000";

    @Test
    public void readersTakeTheirPartsOfARoomPacket() {
        String s = HEADER + "UET\nbob: oi: tudo bem\nalice: ola";
        assertEquals("UET", Protocol.roomOf(s));
        assertEquals("bob", Protocol.senderOf(s));
        Protocol.splitLines(s);
        assertEquals(3, Protocol.lineCount);
        assertEquals("alice", Protocol.senderOf(Protocol.lines[2]));
        assertEquals("oi: tudo bem", Protocol.textOf(Protocol.lines[1]));
        assertEquals(2, Protocol.parseCount("2\nalice\nbob"));
        assertEquals(15, Protocol.matchIndex(HEADER + "LOGIN_OK alice", "LOGIN_OK"));
    }

    @Test
    public void readersGiveEmptyOrMinusOneWherePartsAreMissing() {
        String s = HEADER + "UET";
        assertEquals("UET", Protocol.roomOf(s));
        assertEquals("", Protocol.senderOf(s));
        assertEquals("", Protocol.textOf("sem remetente"));
        Protocol.splitLines(s);
        assertEquals(1, Protocol.lineCount);
        assertEquals(-1, Protocol.parseCount("Senha ou ID errado"));
        assertEquals(-1, Protocol.matchIndex(s, "LOGIN_OK"));
    }

    @Test
    public void loginKeyIsTheBigEndianIntsDecimalText() {
        assertEquals("258", Protocol.decodeKey("\u0000\u0000\u0001\u0002"));
        assertEquals("-2", Protocol.decodeKey("\u00ff\u00ff\u00ff\u00fe"));
        String login = Protocol.encodeLogin("-2secret");
        assertEquals(String.valueOf("-2secret".hashCode()), Protocol.decodeKey(Protocol.bodyOf(login)));
        assertEquals(201, login.charAt(1) << 8 | login.charAt(2));
        assertEquals(10, login.charAt(8));
    }

    @Test
    public void chatScrollsBackToTheOldestLineAndForwardToTheNewest() {
        ChatLog.messages = new String[106];
        for (int i = 0; i < 106; i++)
            ChatLog.messages[i] = i >= 92 && i < 100 ? "linha" : "";
        ChatLog.visibleCount = 5;
        for (int i = 0; i < 5; i++)
            Protocol.handleUp(3);
        assertEquals(3, ChatLog.scrollTop);
        assertEquals(1, ChatLog.viewHeld);
        for (int i = 0; i < 5; i++)
            Protocol.handleDown(3);
        assertEquals(0, ChatLog.scrollTop);
    }
}
