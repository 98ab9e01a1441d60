package unnamed;

/**
 * Start-menu commands. Only 3 and 10 act.
 */
final class StartMenuListener implements ActionHandler {
   private final GameScreen2 owner;

   StartMenuListener(GameScreen2 owner) {
      this.owner = owner;
      
   }

   public final void handleEvent(int command) {
      switch(command) {
      
       case 3:
     	 GameScreen2.enterMap(1, 1);
         GameScreen2.setMapFlag();
         GameScreen2.goToTown(this.owner, (short)22);
   	 break;
     // Shows the message, sends request 430 for the current room and moves the player up twice.
     case 10:
        this.owner.messageBox.show(StringTable.getString(1), true);
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest430(GameScreen2.shopId);

      
        GameScreen2.player.moveUp();
        GameScreen2.player.moveUp();
        break;    
      }
   }
}
