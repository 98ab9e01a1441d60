/*
 * Sets GameScreen2.subType to 2 before the send reads it, shows string 1 in the owner's box, then
 * sends request 186.
 */
package unnamed;

final class ModeTwoCommandB implements Action {
    private final GameScreen2 owner;

    ModeTwoCommandB(GameScreen2 owner) {
        this.owner = owner;
    }

    public final void execute() {
        GameScreen2.subType = 2;
        this.owner.messageBox.show(StringTable.getString(1), true);
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest186(GameScreen2.menuType, GameScreen2.subType);
    }
}
