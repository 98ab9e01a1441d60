/*
 * Routes town actions. Action 2 opens the town view. Actions 31 and 23 add 10 to the player's y
 * and open dialog 13 or dialog 4 with a listener built from this handler. Action 28 opens menu
 * page 0 and then adds 15 to y. Action 10 shows string 1, sends request 430 and adds 10 to y.
 */
package unnamed;

/**
 * Actions for the town screen. Opening a screen follows a fixed order: enterMap, request 420 with
 * GameScreen2.shopId, setMapFlag, then the open call.
 */
final class TownEventHandler implements ActionHandler {
    private final GameScreen2 screen;

    TownEventHandler(GameScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public final void handleEvent(int action) {
        switch (action) {
            case 2: {
                GameScreen2.enterMap(201, 4);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                GameScreen2.setMapFlag();
                GameScreen2.openTown(this.screen, (short) 22);
                break;
            }
            case 31: {
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
                GameScreen2.player.updateMarkerPosition();
                // CPlayAction receives only this handler. getScreen below lets it reach the
                // screen.
                this.screen.openDialogPanel(13, new CPlayAction(this));
                break;
            }
            case 28: {
                // The menu page opens first, and the y shift follows without a marker refresh.
                this.screen.openMenuPage(0);
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 15);
                break;
            }
            case 23: {
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
                GameScreen2.player.updateMarkerPosition();
                // Like case 31, this moves the player and refreshes the marker before the dialog
                // opens.
                this.screen.openDialogPanel(4, new CActionListener(this));
                break;
            }
            case 10: {
                this.screen.messageBox.show(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.shopId);
                // After the close request, y grows by 10 and the marker is moved to match.
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
                GameScreen2.player.updateMarkerPosition();
            }
        }
    }

    /**
     * Lets listeners built with this handler reach its private screen.
     */
    static GameScreen2 getScreen(TownEventHandler handler) {
        return handler.screen;
    }

}
