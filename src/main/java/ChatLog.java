/*
 * Paints the chat screen from the shared log arrays: the newest lines from the bottom up, then the
 * open menu or the two soft-key labels. Protocol's UP and DOWN handlers move scrollTop and
 * viewHeld, and they use the visibleCount set here on each paint to stop scrolling back.
 */
import javax.microedition.lcdui.Graphics;

public final class ChatLog {

    /** 0..99 are shown, newest at 99; 100 takes a new line; 101 holds the last packet's room. */
    public static String senders[];
    public static String messages[];
    public static int viewHeld = 0;
    public static int visibleCount = 5;
    public static int scrollTop = 0;

    public static int chatAreaHeight() {
        return GameCanvas.screenHeight - 15;
    }

    public static void drawChat(Graphics graphics, int width, int height) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, width, height);
        graphics.setFont(UiRenderer.font);
        int lineHeight = UiRenderer.font.getHeight();
        // This is recomputed on every paint: a 208-pixel screen gives a 193-pixel area, which
        // holds 12 lines of a 15-pixel font.
        visibleCount = chatAreaHeight() / lineHeight;
        // While the view is not held it follows the newest line
        if (viewHeld == 0)
            scrollTop = 0;
        graphics.setColor(0, 0, 0);
        int y = chatAreaHeight() - lineHeight;
        // The loop walks down from slot 99 minus scrollTop. It stops after visibleCount lines, at
        // slot 0, or at the first empty message, so empty slots end the list.
        for (int i = 99 - scrollTop; i > 99 - scrollTop - visibleCount && i >= 0
                && messages[i].length() > 0; i--) {
            // Anchor 20 is TOP | LEFT.
            graphics.drawString(senders[i] + ": " + messages[i], 3, y, 20);
            y -= lineHeight;
        }
        if (GameCanvas.menuFlag == 1) {
            UiRenderer.drawSoftKeys(graphics, width, height, "Fechar", "Selecionar");
            y = chatAreaHeight() - lineHeight - 6;
            y = UiRenderer.drawMenuItem(graphics, "Sair", 2, y, width, 2);
            y = UiRenderer.drawMenuItem(graphics, GameCanvas.scrollLock == 1 ? "Destravar"
                    : "Travar rolagem", 2, y, width, 3);
            y = UiRenderer.drawMenuItem(graphics, "Limpar chat", 2, y, width, 4);
            y = UiRenderer.drawMenuItem(graphics, "Participantes", 2, y, width, 5);
            UiRenderer.drawMenuItem(graphics, "Sair da sala", 2, y, width, 6);
        } else
            UiRenderer.drawSoftKeys(graphics, width, height, "Menu", "Escrever");
    }

}
