/*
 * Handles world-map actions after recording the current levelId into MapData.lastMapId. Actions 7,
 * 8 and 12 enter maps 700, 800 and 900, set the map flag, open a world view, and only then send
 * request 420. Action 13 enters map 301 without a request. Actions 21 and 29 open dialogs 3 and 9.
 * Action 10 sends request 430, and action 6 opens the function menu.
 */
package unnamed;

final class WorldEventHandler implements ActionHandler {
    private final GameScreen2 screen;

    WorldEventHandler(GameScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public final void handleEvent(int action) {
        // This runs before the switch, so even an action that is ignored updates lastMapId to the
        // level shown when the action arrived.
        MapData.lastMapId = this.screen.levelId;
        switch (action) {
            case 21: {
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
                GameScreen2.player.updateMarkerPosition();
                // The handler passed to MenuActionHandler is this object, which getScreen can
                // unwrap.
                this.screen.openDialogPanel(3, new MenuActionHandler(this));
                break;
            }
            case 7: {
                GameScreen2.enterMap(700, 4);
                GameScreen2.setMapFlag();
                GameScreen2.openWorldA(this.screen, (short)22);
                // In this handler request 420 follows the open call rather than coming before it.
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                break;
            }
            case 8: {
                GameScreen2.enterMap(800, 4);
                GameScreen2.setMapFlag();
                GameScreen2.openWorldB(this.screen, (short)22);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                break;
            }
            case 12: {
                GameScreen2.enterMap(900, 4);
                GameScreen2.setMapFlag();
                GameScreen2.openWorldC(this.screen, (short)22);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                break;
            }
            case 29: {
                // This is the only case that lowers y, by 5, before its dialog opens.
                GameScreen2.player.setPosY(GameScreen2.player.getY() - 5);
                GameScreen2.player.updateMarkerPosition();
                this.screen.openDialogPanel(9, new SessionCloser(this));
                break;
            }
            case 13: {
                // The same steps as 7, 8 and 12, but no request 420 is sent.
                GameScreen2.enterMap(301, 4);
                GameScreen2.setMapFlag();
                GameScreen2.openWorldD(this.screen, (short)22);
                break;
            }
            case 10: {
                this.screen.messageBox.show(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.shopId);
                // Two single steps up, with no direct y change.
                GameScreen2.player.moveUp();
                GameScreen2.player.moveUp();
                break;
            }
            case 6: {
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
                GameScreen2.player.updateMarkerPosition();
                // Case 6 is the last case, so it needs no break.
                GameScreen2.openFunctionMenu(this.screen);
            }
        }
    }

    /**
     * Lets objects built with this handler, such as the dialog listeners above, reach its private
     * screen.
     */
    static GameScreen2 getScreen(WorldEventHandler handler) {
        return handler.screen;
    }
}
