package unnamed;

// Handles GameScreen2 command actions
final class GameCommandHandler implements ActionHandler {
    private final GameScreen2 owner;

    GameCommandHandler(GameScreen2 owner) {
        this.owner = owner;
    }

    /**
     * Commands 2 and 3 enter maps 201 and 500, send the session in a 420 request, set the map flag
     * and show screen 22. Command 10 shows message 1, sends 430 and moves the player 20 px down. Other
     * commands are ignored.
     */
    public final void handleEvent(int command) {
        switch (command) {
            case 2:
                GameScreen2.enterMap(201, 1);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                GameScreen2.setMapFlag();
                GameScreen2.showScreen(owner, (short)22);
                break;
            case 3:
                GameScreen2.enterMap(500, 1);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                GameScreen2.setMapFlag();
                GameScreen2.showScreenAlt(owner, (short)22);
                break;
            case 10:
                owner.messageBox.show(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.shopId);
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 20);
                GameScreen2.player.updateMarkerPosition();
        }
    }
}
