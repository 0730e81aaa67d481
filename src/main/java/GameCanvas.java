/*
 * Main canvas and command listener. At construction it loads the saved ID, password and room from
 * store records 1 to 3 and allocates the shared chat and list arrays. The static screen number
 * then picks what paint draws: 1 login, 2 room, 3 chat, 4 participant list. Key presses move
 * between screens, move the selection through the Protocol handlers, or open text boxes whose OK
 * commands save the value back to the store and return to this canvas. FIRE on the login screen
 * starts the connection thread only when connectStatus is 1; FIRE on the room screen clears the
 * chat and sends the enter packet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class GameCanvas extends Canvas implements CommandListener {

    private TextBox idBox;
    private TextBox passwordBox;
    private TextBox roomBox;
    private TextBox messageBox;
    /**
     * Changed by key handling here and by ChatConnection, which sets 4 when a participant list
     * arrives.
     */
    public static int screen;
    public static int screenHeight;
    public static int screenWidth;
    public static String label;
    /**
     * Read by drawLogin to pick one of four status texts (0 to 3). Login proceeds only when it is
     * 1.
     */
    public static int connectStatus;
    public main midlet;
    public static RmsStore store;
    /**
     * 1 while the chat menu is open on screen 3. FIRE then acts on selectedIndex 2 to 6 instead of
     * opening the message box.
     */
    public static int menuFlag;
    public static int scrollLock;
    /**
     * Top y of the participant list. drawList shifts it to follow the selection, and it is reset
     * to 20 when a list is requested.
     */
    public static int scrollY;
    private Command idBackCommand;
    private Command idOkCommand;
    private Command passOkCommand;
    private Command passBackCommand;
    private Command roomBackCommand;
    private Command roomOkCommand;
    private Command messageBackCommand;
    private Command sendCommand;

    static {
        label = "asic";
        connectStatus = 0;
        menuFlag = 0;
        scrollLock = 0;
        scrollY = 20;
    }

    public GameCanvas(main midlet) {
        this.midlet = midlet;
        store = new RmsStore();
        store.open();
        // Pads the store to at least three records so that the three reads below always have a
        // record to return.
        for (int record = store.getRecordCount(); record < 3; record++)
            store.addRecord("");
        UiRenderer.userId = store.readRecord(1);
        UiRenderer.password = store.readRecord(2);
        UiRenderer.roomName = store.readRecord(3);
        store.close();
        idBox = new TextBox("mig33 ID:", "", 420, TextField.ANY);
        messageBox = new TextBox("Texto a Enviar:", "", 420, TextField.ANY);
        roomBox = new TextBox("Entrar na Sala :", "", 420, TextField.ANY);
        passwordBox = new TextBox("Senha:", "", 420, TextField.PASSWORD);
        messageBackCommand = new Command("Voltar", Command.BACK, 0);
        sendCommand = new Command("Enviar", Command.OK, 0);
        roomBackCommand = new Command("Voltar", Command.BACK, 0);
        roomOkCommand = new Command("Okay", Command.OK, 0);
        idBackCommand = new Command("Voltar", Command.BACK, 0);
        idOkCommand = new Command("Okay", Command.OK, 0);
        passBackCommand = new Command("Voltar", Command.BACK, 0);
        passOkCommand = new Command("Okay", Command.OK, 0);
        idBox.addCommand(idOkCommand);
        idBox.addCommand(idBackCommand);
        passwordBox.addCommand(passOkCommand);
        passwordBox.addCommand(passBackCommand);
        roomBox.addCommand(roomOkCommand);
        roomBox.addCommand(roomBackCommand);
        messageBox.addCommand(sendCommand);
        messageBox.addCommand(messageBackCommand);
        setCommandListener(this);
        UiRenderer.selectedIndex = 1;
        // Slot 100 is the incoming message slot and slot 101 holds the room name, so both arrays
        // must reach beyond 101.
        ChatLog.senders = new String[106];
        ChatLog.messages = new String[106];
        UiRenderer.listItems = new String[25];

        for (int i = 0; i < 25; i++) {
            UiRenderer.listItems[i] = "";
        }

        for (int i = 0; i < 105; i++) {
            ChatLog.messages[i] = "";
            ChatLog.senders[i] = "";
        }

    }

    public final void paint(Graphics graphics) {
        screenHeight = getHeight();
        screenWidth = getWidth();

        switch (screen) {
        case 1:
            UiRenderer.drawLogin(graphics, getWidth(), getHeight());
            break;

        case 2:
            UiRenderer.drawRoom(graphics, getWidth(), getHeight());
            break;

        case 3:
            ChatLog.drawChat(graphics, getWidth(), getHeight());
            break;

        case 4:
            // drawList marks row n as selected when selectedIndex equals ids[count - n - 1], which
            // is count - n. This is why removal picks listItems[listSize - selectedIndex].
            int ids[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25 };
            UiRenderer.drawList(graphics, UiRenderer.listItems, 10, scrollY, getWidth(), UiRenderer.listSize, ids);
            UiRenderer.drawSoftKeys(graphics, getWidth(), getHeight(), "Voltar", "Selecionar");
            break;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == idOkCommand) {
            store.open();
            // While the store has fewer than 4 records, a fourth record is added with this value
            // before record 1 is updated. Only the first save of any field does this.
            if (store.getRecordCount() < 4)
                store.addRecord(idBox.getString());
            store.updateRecord(idBox.getString(), 1);
            store.close();
            UiRenderer.userId = idBox.getString();
            repaint();
            main.curr = this;
            main.dsp.setCurrent(this);
        }
        if (command == idBackCommand | command == passBackCommand | command == roomBackCommand
                | command == messageBackCommand) {
            main.curr = this;
            main.dsp.setCurrent(this);
        }
        if (command == passOkCommand) {
            store.open();
            if (store.getRecordCount() < 4)
                store.addRecord(passwordBox.getString());
            store.updateRecord(passwordBox.getString(), 2);
            store.close();
            UiRenderer.password = passwordBox.getString();
            repaint();
            main.curr = this;
            main.dsp.setCurrent(this);
        }
        if (command == roomOkCommand) {
            store.open();
            if (store.getRecordCount() < 4)
                store.addRecord(roomBox.getString());
            store.updateRecord(roomBox.getString(), 3);
            store.close();
            UiRenderer.roomName = roomBox.getString();
            repaint();
            main.curr = this;
            main.dsp.setCurrent(this);
        }
        // Empty text is ignored. Otherwise the message is sent and also echoed locally through
        // slot 100, since the loop in ChatConnection only shows lines the server sends back.
        if (command == sendCommand && messageBox.getString().compareTo("") != 0) {
            ChatConnection.sendRoomMessage(UiRenderer.userId, UiRenderer.roomName, messageBox.getString());
            ChatLog.senders[100] = UiRenderer.userId;
            ChatLog.messages[100] = messageBox.getString();
            menuFlag = 0;
            repaint();
            ChatConnection.removeOldestMessage();
            messageBox.setString("");
            main.curr = this;
            main.dsp.setCurrent(this);
        }
    }

    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // Left soft key acts as 250, right soft key as FIRE (8)
        if (keyCode == -6)
            action = 250;
        else if (keyCode == -7)
            action = Canvas.FIRE;
        // A second repaint follows in most branches; this one covers key codes that match no case.
        repaint();
        switch (action) {
        // Steps forward only up to the chat screen (3). LEFT steps back only down to the login
        // screen (1).
        case Canvas.RIGHT:
            menuFlag = 0;
            if (screen != 3) {
                screen++;
                UiRenderer.selectedIndex = 1;
            }
            repaint();
            break;

        case Canvas.LEFT:
            menuFlag = 0;
            if (screen != 1) {
                screen--;
                UiRenderer.selectedIndex = 1;
            }
            repaint();
            break;

        case Canvas.DOWN:
            Protocol.handleDown(screen);
            repaint();
            break;

        case Canvas.UP:
            Protocol.handleUp(screen);
            repaint();
            break;

        // Actions depend on both the screen and selectedIndex. The indices match the index
        // arguments that UiRenderer gives to each field and button.
        case Canvas.FIRE:
            if (screen == 1) {
                if (UiRenderer.selectedIndex == 1) {
                    main.curr = idBox;
                    main.dsp.setCurrent(idBox);
                    idBox.setCommandListener(this);
                } else if (UiRenderer.selectedIndex == 2) {
                    main.curr = passwordBox;
                    main.dsp.setCurrent(passwordBox);
                    passwordBox.setCommandListener(this);
                } else if (UiRenderer.selectedIndex == 3)
                    if (connectStatus == 1) {
                        UiRenderer.selectedIndex = 1;
                        screen = 2;
                        new ChatConnection().start();
                        repaint();
                    } else {
                        UiRenderer.statusMessage = Strings.waitForCheck;
                        main.canv.repaint();
                    }
            } else if (screen == 2) {
                if (UiRenderer.selectedIndex == 1) {
                    main.curr = roomBox;
                    main.dsp.setCurrent(roomBox);
                    roomBox.setCommandListener(this);
                } else if (UiRenderer.selectedIndex == 2) {
                    UiRenderer.selectedIndex = 1;
                    screen = 3;
                    ChatConnection.clearChat();
                    ChatConnection.sendEnter(UiRenderer.roomName);
                    repaint();
                }
            } else if (screen == 3) {
                // With the menu closed, FIRE opens the message box. With it open, entries 6 to 2
                // leave the room, request participants, clear the chat, toggle scroll lock and
                // exit.
                if (menuFlag == 0) {
                    main.curr = messageBox;
                    main.dsp.setCurrent(messageBox);
                    messageBox.setCommandListener(this);
                } else if (UiRenderer.selectedIndex == 6) {
                    ChatConnection.sendLeave(UiRenderer.roomName);
                    screen = 2;
                    UiRenderer.selectedIndex = 1;
                    menuFlag = 0;
                    repaint();
                } else if (UiRenderer.selectedIndex == 5) {
                    scrollY = 20;
                    ChatConnection.sendParticipantsRequest(UiRenderer.roomName);
                    UiRenderer.selectedIndex = 1;
                    menuFlag = 0;
                    repaint();
                } else if (UiRenderer.selectedIndex == 4) {
                    ChatConnection.clearChat();
                    UiRenderer.selectedIndex = 1;
                    menuFlag = 0;
                    repaint();
                } else if (UiRenderer.selectedIndex == 3) {
                    if (scrollLock != 1) {
                        scrollLock = 1;
                        ChatLog.viewHeld = 1;
                        menuFlag = 0;
                    } else {
                        scrollLock = 0;
                        ChatLog.viewHeld = 0;
                    }
                    UiRenderer.selectedIndex = 1;
                    menuFlag = 0;
                    repaint();
                } else if (UiRenderer.selectedIndex == 2)
                    midlet.exitMIDlet();
            }
            else if (screen == 4) {
                // For example, with listSize 5 and selectedIndex 1, this removes listItems[4], the
                // last row drawn.
                ChatConnection.sendRemove(UiRenderer.roomName,
                        UiRenderer.listItems[UiRenderer.listSize - UiRenderer.selectedIndex]);
                UiRenderer.selectedIndex = 1;
                screen = 3;
                repaint();
            }
            break;

        // Left soft key: exits from login and goes back from the room or list screens. On chat it
        // toggles the menu, opening it at entry 6.
        case 250:
            if (screen == 1)
                midlet.exitMIDlet();
            if (screen == 2) {
                UiRenderer.selectedIndex = 1;
                screen = 1;
                repaint();
            }
            if (screen == 3) {
                if (menuFlag == 1) {
                    UiRenderer.selectedIndex = 1;
                    menuFlag = 0;
                } else {
                    UiRenderer.selectedIndex = 6;
                    menuFlag = 1;
                }
                repaint();
            }
            if (screen == 4) {
                UiRenderer.selectedIndex = 1;
                screen = 3;
            }
            break;
        }
    }

}
