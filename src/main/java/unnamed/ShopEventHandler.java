/*
 * Turns shop action codes into screen steps. Actions 1 and 3 enter map 201 or map 400, send
 * request 420 for the current shopId, set the map flag, and then open the buy view or the sell
 * view. Action 10 shows string 1, sends request 430 and subtracts 20 from the player's y.
 */
package unnamed;

final class ShopEventHandler
implements ActionHandler {
    private final GameScreen2 screen;

    ShopEventHandler(GameScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public final void handleEvent(int action) {
        // Action codes not listed here do nothing.
        switch (action) {
            case 1: {
                GameScreen2.enterMap(201, 3);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                GameScreen2.setMapFlag();
                GameScreen2.openShopBuy(this.screen, (short)22);
                break;
            }
            case 3: {
                GameScreen2.enterMap(400, 1);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                GameScreen2.setMapFlag();
                GameScreen2.openShopSell(this.screen, (short)22);
                break;
            }
            case 10: {
                this.screen.messageBox.show(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.shopId);
                // Unlike the other handlers, this shift subtracts from y. The marker is refreshed
                // afterwards so that it follows the player.
                GameScreen2.player.setPosY(GameScreen2.player.getY() - 20);
                GameScreen2.player.updateMarkerPosition();
            }
        }
    }
}
