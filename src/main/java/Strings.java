/**
 * Fixed texts of the MIDlet: Portuguese status messages, the sender and text put in the chat on
 * removal, markers looked for in server replies, and two localhost addresses, the chat socket and
 * the HTTP URL the connection check opens.
 */
public final class Strings {

    public static final String waitForCheck = "Aguarde o teste da conex\u00e3o!";
    public static final String connecting = "Conectando ...";
    public static final String handshaking = "Enviando ID ...";
    public static final String waiting = "Aguardando resposta ...";
    public static final String receivingKey = "Recebendo chave ...";
    public static final String loginOk = "Logado com sucesso!";
    public static final String loginFail = "Falha no login!";
    public static final String removedText = "Voc\u00ea foi removido da sala!";
    public static final String removedSender = "SISTEMA";
    public static final String loginOkMarker = "LOGIN_OK";
    public static final String removedPrefix = "removido: ";
    public static final String serverUrl = "socket://localhost:9119";
    public static final String checkUrl = "http://localhost:9120/";

}
