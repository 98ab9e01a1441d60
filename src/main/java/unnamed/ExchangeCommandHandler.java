/*
 * ActionHandler bound to one GameScreen2 that maps event codes to game actions. Code 4 enters map
 * 300 and sends a request for the current shop before switching scene. Code 10 shows a message,
 * sends another shop request and moves the player up twice. Code 14 locks the screen and sends the
 * new screen mode. Code 28 builds a three-entry exchange menu if none exists and then sets state
 * 82. Other codes do nothing.
 */
package unnamed;

final class ExchangeCommandHandler implements ActionHandler{

    private final GameScreen2 screen;
    
    ExchangeCommandHandler(GameScreen2 screen) {
        this.screen = screen;
    }
    
    public final void handleEvent(int n) {
        switch (n) {
            case 4 : {
                GameScreen2.enterMap(300, 13);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                GameScreen2.setMapFlag();
                GameScreen2.switchScene(this.screen, (short)22);
                break;
            }
            case 10 : {
                this.screen.messageBox.show(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.shopId);
                GameScreen2.player.moveUp();
                GameScreen2.player.moveUp();
                break;
            }
            case 14 : {
                GameScreen2.setLocked(this.screen, true);
                this.screen.showMessage(StringTable.getString(1), true);
                // screenMode is set first because sendRequest318 is passed the new value.
                GameScreen.screenMode = 33;
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest318(GameScreen.screenMode);
                // A null player skips only the position update; the request has already been sent.
                if (GameScreen2.player == null) break;
                GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
                GameScreen2.player.updateMarkerPosition();
                break;
            }
            case 28 : {
                GameScreen2.moveToSpawn(28, 1);
                // The menu is built once per screen and reused by later events.
                if (GameScreen2.getMenu(this.screen) == null) {
                    GameScreen2.setMenu(this.screen, new ListMenu());
                    GameScreen2.getMenu(this.screen).addItem(0, "Đổi tiền", "Đổi xu", 2);
                    GameScreen2.getMenu(this.screen).addItem(0, "Đổi tiền", "Đổi ngọc", 0);
                    GameScreen2.getMenu(this.screen).addItem(0, "Đổi tiền", "Tỷ giá", -1);
                }
                this.screen.setState(82);
                break;
            }
        }
    }
}
