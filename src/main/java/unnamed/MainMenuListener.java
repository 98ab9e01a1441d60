/*
 * Handles two main-menu command codes for a GameScreen2; any other code is ignored.
 */
package unnamed;

final class MainMenuListener implements ActionHandler {
   private final GameScreen2 owner;

   MainMenuListener(GameScreen2 owner) {
      this.owner = owner;
   }

   public final void handleEvent(int command) {
      switch(command) {
      // Moves to spawn, shows string-table message 1 and sends request 430 with the current
      // shopId.
      case 10:
    	  GameScreen2.moveToSpawn(10, 4);
          this.owner.messageBox.show(StringTable.getString(1), true);
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest430(GameScreen2.shopId); 
         break;
      // Enters map 1, sends request 420, sets the map flag and opens the trade page.
      case 1: 
     	 GameScreen2.enterMap(1, 3);
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest420(GameScreen2.shopId);
          GameScreen2.setMapFlag();
          GameScreen2.goToTrade(this.owner, (short)22);
    	 break; 
      }

   }
}
