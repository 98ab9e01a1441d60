/*
 * Handles item actions. Action 1 enters map 201 and opens the item-use view without sending a
 * request. Action 10 shows string 1, sends request 430 and steps the player up twice.
 */
package unnamed;

final class ItemEventHandler
implements ActionHandler {
    private final GameScreen2 screen;

    ItemEventHandler(GameScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public final void handleEvent(int action) {
        switch (action) {
            case 1: {
                // Unlike the shop and inn handlers, this path sends no request 420 before opening
                // the view.
                GameScreen2.enterMap(201, 3);
                GameScreen2.setMapFlag();
                GameScreen2.openItemUse(this.screen, (short)22);
                break;
            }
            case 10: {
                this.screen.messageBox.show(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.shopId);
                GameScreen2.player.moveUp();
                GameScreen2.player.moveUp();
            }
        }
    }
}
