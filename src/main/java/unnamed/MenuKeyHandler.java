/*
 * Handles two key codes for a GameScreen2: code 4 sends the shop request and returns to page 22,
 * code 5 steps the player back and opens dialog panel 16; other codes do nothing.
 */
package unnamed;

final class MenuKeyHandler implements ActionHandler {
   private final GameScreen2 canvas;

   MenuKeyHandler(GameScreen2 canvas) {
      this.canvas = canvas;
   }

   public final void handleEvent(int key) {
      switch(key) {
      case 4:
         // Map 300 is re-entered with 12 before shopId is sent.
         if(MapData.lastMapId == 300) {
            GameScreen2.enterMap(300, 12);
         }

         ProtocolSender.getInstance();
         ProtocolSender.sendRequest420(GameScreen2.shopId);
         GameScreen2.setMapFlag();
         GameScreen2.returnToPage(this.canvas, (short)22);
         break;
      case 5:
         // Moves the player 10 px left and 5 px down before the dialog opens.
         GameScreen2.player.setPosition(GameScreen2.player.getX() - 10, GameScreen2.player.getY() + 5);
         this.canvas.openDialogPanel(16, new ClActionListener(this));
         return;
      default:
         break;
      }

   }

   /**
    * Lets the ClActionListener created in handleEvent reach the canvas field.
    */
   static GameScreen2 getCanvas(MenuKeyHandler handler) {
      return handler.canvas;
   }
}
