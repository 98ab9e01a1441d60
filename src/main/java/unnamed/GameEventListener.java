/*
 * Maps event codes from a GameScreen2 to map changes, server requests and player moves. Only codes
 * 2, 10, 27 and 29 do anything; any other code is ignored.
 */
package unnamed;

final class GameEventListener implements ActionHandler {
    private final GameScreen2 game;

    GameEventListener(GameScreen2 game) {
        this.game = game;
    }

    public final void handleEvent(int event) {
        switch (event) {
            case 2:
                // Enters the map first, then sends request 420 with the current shop id, then sets
                // the map flag and applies short action 22.
                GameScreen2.enterMap(1, 4);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                GameScreen2.setMapFlag();
                GameScreen2.applyShortAction(this.game, (short)22);
                return;
            case 10:
                // Shows string 1, sends request 430 for the shop, and steps the player up twice.
                this.game.messageBox.show(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.shopId);
                GameScreen2.player.moveUp();
                GameScreen2.player.moveUp();
                return;
            case 27:
                // Moves the player 10 units down in Y and refreshes the marker, then opens dialog
                // panel 10 with a PPlayAction bound to this listener.
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
                GameScreen2.player.updateMarkerPosition();
                this.game.openDialogPanel(10, new PPlayAction(this));
                break;
            case 29:
                // The returned instance is unused; this event only steps the player up twice.
                ProtocolSender.getInstance();
                GameScreen2.player.moveUp();
                GameScreen2.player.moveUp();
                return;
        }
    }

    /**
     * Gives outside code such as the PPlayAction created above access to the screen this listener
     * was built with.
     */
    static GameScreen2 getGame(GameEventListener listener) {
        return listener.game;
    }
}
