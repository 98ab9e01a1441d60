/*
 * Handles menu actions. Action 28 opens dialog 29 and places command objects in menu slots 2 and
 * 3. Action 4 enters map 201 and opens the rank view. Action 10 shows string 1 and sends request
 * 430. Both 4 and 10 also send the empty request 7.
 */
package unnamed;

final class MenuEventHandler
implements ActionHandler {
    private final GameScreen2 screen;

    MenuEventHandler(GameScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public final void handleEvent(int action) {
        switch (action) {
            case 28: {
                this.screen.openDialogPanel(29, new NoCommand(this));
                // Slots 2 and 3 of menuPanels are filled right after the dialog opens. The
                // commands, like the one given to openDialogPanel, are built around this handler.
                this.screen.menuPanels[2] = new YesCommand(this);
                this.screen.menuPanels[3] = new CloseAction(this);
                // Two single steps down move the player after the dialog has been set up.
                GameScreen2.player.moveDown();
                GameScreen2.player.moveDown();
                Debug.print("[#1] TOUCH IN XEP HANG .....................................");
                break;
            }
            case 4: {
                GameScreen2.enterMap(201, 2);
                GameScreen2.setMapFlag();
                GameScreen2.openRank(this.screen, (short)22);
                ProtocolSender.getInstance();
                // The empty request 7 is sent after the rank view is already open.
                ProtocolSender.sendRequest7Empty();
                break;
            }
            case 10: {
                this.screen.messageBox.show(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.shopId);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest7Empty();
                GameScreen2.player.moveDown();
                GameScreen2.player.moveDown();
            }
        }
    }

    /**
     * Gives code that holds only the handler, such as the commands built in case 28 that receive
     * this handler, a way to reach its private screen.
     */
    static GameScreen2 getScreen(MenuEventHandler handler) {
        return handler.screen;
    }
}
