package unnamed;

// Handles GameScreen2 command actions
final class GameCommandHandler implements ActionHandler {
    private final GameScreen2 owner;

    GameCommandHandler(GameScreen2 owner) {
        this.owner = owner;
    }

    /**
     * Commands 2 and 3 enter maps 201 and 500, send the session in a 420 request, set the map flag
     * and show screen 22. Command 10 shows message 1, sends 430 and adds 20 points locally. Other
     * commands are ignored.
     */
    public final void onCommand(int command) {
        switch (command) {
            case 2:
                GameScreen2.enterMap(201, 1);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.sessionId);
                GameScreen2.setMapFlag();
                GameScreen2.showScreen(owner, (short)22);
                break;
            case 3:
                GameScreen2.enterMap(500, 1);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.sessionId);
                GameScreen2.setMapFlag();
                GameScreen2.showScreenAlt(owner, (short)22);
                break;
            case 10:
                owner.messageBox.show(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.sessionId);
                GameScreen2.player.setPoints(GameScreen2.player.getPoints() + 20);
                GameScreen2.player.applyChanges();
        }
    }
}
