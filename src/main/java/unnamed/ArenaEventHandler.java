/*
 * Turns arena action codes into screen steps. Actions 1 and 3 enter a map, send request 420 for
 * the current shopId, set the map flag, and then open the match view or the lobby view. Action 10
 * shows string 1, sends request 430 and adds 20 to the player's y.
 */
package unnamed;

final class ArenaEventHandler
implements ActionHandler {
    private final GameScreen2 screen;

    ArenaEventHandler(GameScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public final void handleEvent(int action) {
        // Action codes not listed here do nothing. Case 10 is the last case, so it needs no break.
        switch (action) {
            case 1: {
                GameScreen2.enterMap(500, 3);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                GameScreen2.setMapFlag();
                GameScreen2.openArenaMatch(this.screen, (short)22);
                break;
            }
            case 3: {
                GameScreen2.enterMap(0, 1);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                GameScreen2.setMapFlag();
                GameScreen2.openArenaLobby(this.screen, (short)22);
                break;
            }
            case 10: {
                this.screen.messageBox.show(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.shopId);
                // Shifting y by itself does not move the marker, so updateMarkerPosition is called
                // afterwards to keep the marker in line with the new position.
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 20);
                GameScreen2.player.updateMarkerPosition();
            }
        }
    }
}
