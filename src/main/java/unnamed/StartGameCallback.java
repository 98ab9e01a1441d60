/*
 * Action that sets GameScreen2's subType to 1, shows string 1 in the owner's message box, and then
 * sends request 186 with the current menuType and the new subType.
 */
package unnamed;

final class StartGameCallback implements Action {
    private final GameScreen2 owner;

    StartGameCallback(GameScreen2 owner) {
        this.owner = owner;
    }

    public final void execute() {
        // Set before the send so that the request carries subType 1.
        GameScreen2.subType = 1;
        this.owner.messageBox.show(StringTable.getString(1), true);
        ProtocolSender.getInstance();
            ProtocolSender.sendRequest186(GameScreen2.menuType, GameScreen2.subType);
    }
}
