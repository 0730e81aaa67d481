import java.util.TimerTask;

public final class AliveTask extends TimerTask {

    /**
     * Keeps the chat connection open: pings the server once a connection has been opened.
     */
    public final void run() {
        if (ChatConnection.output != null)
            ChatConnection.sendPing();
    }

}
