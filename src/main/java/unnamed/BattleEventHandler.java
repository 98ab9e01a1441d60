/*
 * Dispatches battle-screen actions, and each one also changes the player's position. Actions 26, 5
 * and 2 send requests 801, 815 and 802, and request 802 carries GameScreen2.playerId. Actions 28
 * and 6 open menu page 2 or the function menu. Action 10 shows string 1, sends request 430 with
 * shopId and steps the player up three times.
 */
package unnamed;

final class BattleEventHandler implements ActionHandler {
    private final GameScreen2 screen;

    BattleEventHandler(GameScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public final void handleEvent(int action) {
        switch (action) {
            case 28: {
                // Here the y shift and the marker refresh come before the menu page opens.
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
                GameScreen2.player.updateMarkerPosition();
                this.screen.openMenuPage(2);
                break;
            }
            case 26: {
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest801();
                // The offset is 15 + 10, so y grows by 25 in total.
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 15 + 10);
                break;
            }
            case 10: {
                this.screen.messageBox.show(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.shopId);
                // Three single steps up take the place of the direct y change used by the other
                // cases.
                GameScreen2.player.moveUp();
                GameScreen2.player.moveUp();
                GameScreen2.player.moveUp();
                break;
            }
            case 5: {
                // The position changes before request 815 is sent.
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
                GameScreen2.player.updateMarkerPosition();
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest815();
                break;
            }
            case 6: {
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
                GameScreen2.player.updateMarkerPosition();
                GameScreen2.openFunctionMenu(this.screen);
                break;
            }
            case 2: {
                ProtocolSender.getInstance();
                // playerId identifies the player in this request. All the other requests in this
                // handler use shopId or carry no argument.
                ProtocolSender.sendRequest802(GameScreen2.playerId);
                // y grows by 15 after the request has been sent.
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 15);
            }
        }
    }

}
