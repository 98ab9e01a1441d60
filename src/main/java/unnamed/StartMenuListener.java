package unnamed;

/**
 * Start-menu commands. Only 3 and 10 act.
 */
final class StartMenuListener implements ActionHandler {
   private final GameScreen2 owner;

   StartMenuListener(GameScreen2 owner) {
      this.owner = owner;
      
   }

   public final void onCommand(int command) {
      switch(command) {
      
       case 3:
     	 GameScreen2.enterMap(1, 1);
         GameScreen2.setMapFlag();
         GameScreen2.goToTown(this.owner, (short)22);
   	 break;
     // Shows the message, sends request 430 for the current user and refreshes the player.
     case 10:
        this.owner.messageBox.showMessage(StringTable.getString(1), true);
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest430(GameScreen2.currentUserId);

      
        GameScreen2.player.refresh();
        GameScreen2.player.refresh();
        break;    
      }
   }
}
