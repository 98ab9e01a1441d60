/*
 * Sets GameScreen2.subType to 1, shows message string 1 through the owner's message box, and sends
 * request 186 with menuType and the new subType.
 */
package unnamed;

final class ConfirmListener implements Action {

    private final GameScreen2 owner;

    ConfirmListener(GameScreen2 owner) {
        this.owner = owner;
    }

    public final void execute() {
        GameScreen2.subType = 1;
        owner.messageBox.show(
            StringTable.getString(1), true);
        ProtocolSender.getInstance().sendRequest186(
                    GameScreen2.menuType, GameScreen2.subType);
    }
}
