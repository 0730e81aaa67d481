/*
 * Static drawing helpers plus UI state shared across classes: credentials, room name, status line,
 * list items and the selection index. The login and room painters fill the background and draw the
 * soft-key bar, text fields and buttons. An element is highlighted when selectedIndex equals its
 * index argument, so these indices must agree with the ones GameCanvas tests on FIRE.
 * drawTextField and drawButton return the next y position, so callers stack elements downward
 * without computing heights themselves.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiRenderer {

    public static String statusMessage = "";
    public static String listItems[];
    public static int selectedIndex;
    public static String userId = "";
    public static String password = "";
    /**
     * Default room until the stored record replaces it in the GameCanvas constructor.
     */
    public static String roomName = "UET";
    public static Image logo;
    public static int listSize = 0;
    public static final int fontStyles[] = { Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC };
    public static final int fontSizes[] = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
    public static final int fontFaces[] = { Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL };
    public static Font font = Font.getDefaultFont();

    public static void drawLogin(Graphics graphics, int width, int height) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, width, height);
        drawSoftKeys(graphics, width, height, "Sair", "Selecionar");
        try {
            // The logo is reloaded on every login paint. A load failure is only printed, so the
            // next line draws whatever logo holds.
            logo = Image.createImage("/mig33.png");
        } catch (Exception e) {
            System.out.println("error");
        }
        font = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[0]);
        graphics.setFont(font);
        // Anchor 3 is HCENTER | VCENTER, which centres the logo 30 pixels below mid-height.
        graphics.drawImage(logo, width / 2, height / 2 + 30, 3);
        // Fields and buttons stack from y 20: ID to 56, password to 92, plus 5 gives 97, Logar to
        // 125, then Medi at 125.
        int y = drawTextField(graphics, userId, "Mig33 ID :", 10, 20, width, 1);
        String masked = "";
        // Only the password's length is shown, as one star per character.
        for (int n = 0; n < password.length(); n++)
            masked = masked + "*";

        y = drawTextField(graphics, masked, "Senha :", 10, y, width, 2);
        y += 5;
        y = drawButton(graphics, 10, y, "Logar", 3);
        y = drawButton(graphics, 10, y, "Medi", 4);
        graphics.setColor(255, 0, 0);
        if (GameCanvas.connectStatus == 0)
            graphics.drawString("Testando ... ", 10, 150, 20);
        else if (GameCanvas.connectStatus == 1)
            graphics.drawString("http://m.Mig33.Com", 10, 150, 20);
        else if (GameCanvas.connectStatus == 2)
            graphics.drawString("Nao esta funcionando!", 10, 150, 20);
        else if (GameCanvas.connectStatus == 3)
            graphics.drawString("Conec\u00e7ao falhou!", 10, 150, 20);
    }

    public static void drawRoom(Graphics graphics, int width, int height) {
        font = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[0]);
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, width, height);
        drawSoftKeys(graphics, width, height, "Voltar", "Okay");
        graphics.setColor(0, 0, 0);
        graphics.drawString(roomName, 13, 90, 20);
        graphics.setColor(255, 0, 0);
        graphics.drawString("     Boa Rede/GPRS Estavel", 10, 10, 20);
        graphics.drawString(statusMessage, 14, 32, 20);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(10, 30, width - 20, 40);
        drawTextField(graphics, roomName, "Nome da Sala :", 10, 73, width, 1);
        drawButton(graphics, 10, 115, "Entrar No Room Agora", 2);
    }

    /**
     * The box is the text width + 12 wide and the font height + 6 tall. The selection ring sits 2
     * pixels outside it. The returned step is a fixed 28 whatever the font height.
     */
    private static int drawButton(Graphics graphics, int x, int y, String text,
            int index) {
        font = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[0]);
        graphics.setFont(font);
        graphics.setColor(127, 232, 129);
        graphics.fillRect(x, y, font.stringWidth(text) + 3 + 9, font
                .getHeight()
                + 6);
        graphics.setColor(246, 179, 54);
        graphics.drawRect(x, y, font.stringWidth(text) + 3 + 9, font.getHeight()
                + 6);
        if (selectedIndex == index) {
            graphics.setColor(237, 130, 110);
            graphics.drawRect(x - 2, y - 2, font.stringWidth(text) + 3 + 9 + 4,
                    font.getHeight() + 6 + 4);
        }
        graphics.setColor(0, 0, 0);
        graphics.drawString(text, x + 3 + 3, y + 3, 20);
        return y + 28;
    }

    /**
     * The caption sits at y and the 15-pixel box at y + 17, inset by x on both sides. The
     * highlight's left edge is fixed at 8, which is x - 2 only for the callers' x of 10.
     */
    private static int drawTextField(Graphics graphics, String value, String caption,
            int x, int y, int width, int index) {
        graphics.setColor(0, 0, 0);
        graphics.drawString(caption, x, y, 20);
        graphics.setColor(246, 179, 54);
        graphics.drawRect(x, y + 17, width - 2 * x, 15);
        graphics.setColor(0, 0, 0);
        graphics.drawString(value, x + 3, y + 17, 20);
        if (selectedIndex == index) {
            graphics.setColor(237, 130, 110);
            graphics.drawRect(8, y + 15, width - 2 * x + 4, 19);
        }
        return y + 36;
    }

    /**
     * Draws a 15-pixel bar at the bottom with the labels anchored top-left (20) and top-right
     * (24), plus a double border. It uses whatever font the caller last set.
     */
    public static void drawSoftKeys(Graphics graphics, int width, int height, String left,
            String right) {
        graphics.setFont(font);
        graphics.setColor(246, 179, 54);
        graphics.fillRect(0, height - 15, width, 15);
        graphics.drawRect(0, 0, width - 1, height);
        graphics.drawRect(1, 1, width - 3, height - 1);
        graphics.setColor(255, 255, 255);
        graphics.drawString(left, 5, height - 15, 20);
        graphics.drawString(right, width - 5, height - 15, 24);
    }

    /**
     * Returns a y above this item, so successive calls stack a menu upward.
     */
    public static int drawMenuItem(Graphics graphics, String text, int x, int y,
            int width, int index) {
        graphics.setFont(font);
        if (selectedIndex == index) {
            graphics.setColor(246, 179, 54);
            graphics.fillRect(x + 1, y, width / 3 + 25, font.getHeight() + 5);
        } else {
            graphics.setColor(127, 232, 129);
            graphics.fillRect(x, y, width / 3 + 24, font.getHeight() + 5);
        }
        graphics.setColor(0, 0, 0);
        graphics.drawString(text, x + 5, y + 2, 20);
        return y - font.getHeight() - 6;
    }

    /**
     * Rows advance by the font height + 3. When the selected row falls below the chat area height
     * minus 20, or above y 20, scrollY moves one row, except at the first or last row. The shift
     * takes effect on the next paint.
     */
    public static void drawList(Graphics graphics, String items[], int x, int y,
            int width, int count, int ids[]) {
        for (int n = 0; n < count; n++) {

            graphics.setFont(font);
            if (selectedIndex == ids[count - n - 1]) {
                graphics.setColor(246, 179, 54);
                graphics.fillRect(x, y, width - 2 * x, font.getHeight() + 2);
                // Scroll so the selected row stays inside the visible area
                if (y + font.getHeight() + 2 > ChatLog.chatAreaHeight() - 20
                        && n != count - 1)
                    GameCanvas.scrollY -= font.getHeight() + 3;
                if (y < 20 && n != 0)
                    GameCanvas.scrollY += font.getHeight() + 3;
            } else {
                graphics.setColor(127, 232, 129);
                graphics.fillRect(x, y, width - 2 * x, font.getHeight() + 2);
            }
            graphics.setColor(0, 0, 0);
            graphics.drawString(items[n], x + 5, y + 2, 20);
            y = y + font.getHeight() + 3;
        }
    }

}
