/*
 * ActionHandler bound to a GameScreen2. Code 4 enters map 300 again if it was the last map, sends
 * a shop request and returns to screen 22. Code 5 moves the player and opens dialog panel 17 with
 * a listener built from this handler.
 */
package unnamed;

final class RetryCommandHandler implements ActionHandler{

    private final GameScreen2 screen;
    
    RetryCommandHandler(GameScreen2 screen) {
        this.screen = screen;
    }
    
    public final void handleEvent(int n) {
        switch (n) {
            case 4 : {
                // For any other last map, enterMap is skipped, but the request and the screen
                // change still happen.
                if (MapData.lastMapId == 300) {
                    GameScreen2.enterMap(300, 8);
                }
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest420(GameScreen2.shopId);
                GameScreen2.setMapFlag();
                GameScreen2.returnTo(this.screen, (short)22);
                break;
            }
            case 5 : {
                GameScreen2.player.setPosition(GameScreen2.player.getX() - 10, GameScreen2.player.getY() + 5);
                this.screen.openDialogPanel(17, new BcActionListener(this));
                break;
            }
        }
    }

	/**
	 * Gives BcActionListener access to the private screen field.
	 */
	static GameScreen2 getScreen(RetryCommandHandler handler) {
		return handler.screen;
	}
}
