/*
 * Maps result-menu command codes to screen changes for a GameScreen2. Cases 1, 3 and 4 enter a
 * map, set the map flag and open the home, shop or farm page. Case 2 sends request 420, clears the
 * flag and switches the engine to page 25. Case 10 shows a message, sends request 430 and moves
 * the player up twice, and case 28 opens menu page 4.
 */
package unnamed;

final class ResultMenuListener implements ActionHandler  {
   private final GameScreen2 owner;

   ResultMenuListener(GameScreen2 owner) {
      this.owner = owner;
   }
   
   public final void handleEvent(int command) {
      switch(command) {
      case 1:
         GameScreen2.enterMap(2, 3);
         GameScreen2.setMapFlag();
         GameScreen2.goToHome(this.owner, (short)22);
         break;
      case 2:
         ProtocolSender.getInstance();
         ProtocolSender.sendRequest420(GameScreen2.shopId);
         GameScreen2.resetMapFlag();
         Core.GameEngine.instance.changePage((short)25, false);
         break;
      case 3:
         GameScreen2.enterMap(3, 1);
         GameScreen2.setMapFlag();
         GameScreen2.goToShop(this.owner, (short)22);
         break;
      case 4:
         GameScreen2.enterMap(0, 2);
         GameScreen2.setMapFlag();
         GameScreen2.goToFarm(this.owner, (short)22);
         break;
         
      case 10:
         this.owner.messageBox.show(StringTable.getString(1), true);
         ProtocolSender.getInstance();
         ProtocolSender.sendRequest430(GameScreen2.shopId);

       
         GameScreen2.player.moveUp();
         GameScreen2.player.moveUp();
         break;
      case 28:
         GameScreen2.moveToSpawn(28, 4);
         Debug.print("Xep hang");
         this.owner.openMenuPage(4);
      }

   }
}
