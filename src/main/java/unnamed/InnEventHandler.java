/*
 * Turns inn action codes into screen steps. Actions 1 and 4 enter map 400 or map 3, send request
 * 420 for the current shopId, set the map flag, and then open the rest view or the stay view.
 * Action 10 shows string 1, sends request 430 and adds 20 to the player's y.
 */
package unnamed;

final class InnEventHandler
implements ActionHandler {
    private final GameScreen2 screen;

    InnEventHandler(GameScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public final void handleEvent(int action) {
        // Action codes not listed here do nothing.
        switch (action) {
            case 1: {
                GameScreen2.enterMap(400, 3);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                GameScreen2.setMapFlag();
                GameScreen2.openInnRest(this.screen, (short)22);
                break;
            }
            case 4: {
                GameScreen2.enterMap(3, 3);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                GameScreen2.setMapFlag();
                GameScreen2.openInnStay(this.screen, (short)22);
                break;
            }
            case 10: {
                this.screen.messageBox.show(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.shopId);
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 20);
                // The marker is refreshed after the y shift so that it is drawn at the player's
                // new place.
                GameScreen2.player.updateMarkerPosition();
            }
        }
    }
}
