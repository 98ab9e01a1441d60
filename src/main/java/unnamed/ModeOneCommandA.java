/*
 * Menu action: sets the shared GameScreen2.subType to 1, shows string 1 in the owner's message
 * box, then sends request 186 with menuType.
 */
package unnamed;

final class ModeOneCommandA implements Action {
    private final GameScreen2 owner;

    ModeOneCommandA(GameScreen2 owner) {
        this.owner = owner;
    }

    public final void execute() {
        GameScreen2.subType = 1;
        this.owner.messageBox.show(StringTable.getString(1), true);
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest186(GameScreen2.menuType, GameScreen2.subType);
    }
}
