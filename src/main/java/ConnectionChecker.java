import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ConnectionChecker implements Runnable {

    /**
     * Starts a new check on a thread of its own, so it may be called again after a pause.
     */
    public final void start() {
        new Thread(this).start();
    }

    public final void run() {
        GameCanvas.connectStatus = 0;
        main.canv.repaint();
        try {
            HttpConnection connection = (HttpConnection) Connector.open(Strings.checkUrl);
            GameCanvas.connectStatus = connection.getResponseCode() == HttpConnection.HTTP_OK ? 1 : 2;
            connection.close();
        } catch (IOException e) {
            GameCanvas.connectStatus = 3;
        }
        main.canv.repaint();
    }

}
