/*
 * Runs a menu command by code against the game screen: 2 sets FishingGame's variant to 203 and
 * opens screen 203, 4 enters map 200, sends request 420 with the shop id and moves the owner to
 * state 22, 10 shows a message and sends request 430, and 23 and 31 open dialog panels 4 and 13.
 * Other codes do nothing.
 */
package unnamed;

final class MenuCommandListener implements ActionHandler {
   private final GameScreen2 owner;

   MenuCommandListener(GameScreen2 owner) {
      this.owner = owner;
   }

   public final void handleEvent(int command) {
      switch(command) {
      case 2:
         FishingGame.getInstance();
         FishingGame.setVariant((short)203);
         GameScreen2.instance.openScreen(203, 4);
         return;
      case 4:
         GameScreen2.enterMap(200, 2);
         ProtocolSender.getInstance();
         ProtocolSender.sendRequest420(GameScreen2.shopId);
         GameScreen2.setMapFlag();
         GameScreen2.changeState(this.owner, (short)22);
         return;
      case 10:
         this.owner.messageBox.show(StringTable.getString(1), true);
         ProtocolSender.getInstance();
         ProtocolSender.sendRequest430(GameScreen2.shopId);
         // Each nudge moves the local player 10 px down and is followed by updateMarkerPosition().
         GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
         GameScreen2.player.updateMarkerPosition();
         return;
      case 23:
         GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
         GameScreen2.player.updateMarkerPosition();
         // The callbacks take this listener and reach the owner through getOwner.
         this.owner.openDialogPanel(4, new ScreenTask(this));
         return;
      case 31:
         GameScreen2.player.setPosY(GameScreen2.player.getY() + 10);
         // In this case the marker update follows opening the dialog, and control falls into the
         // empty default.
         this.owner.openDialogPanel(13, new ReturnToMenuCommand(this));
         GameScreen2.player.updateMarkerPosition();
      default:
      }
   }

   // Gives the callbacks created here access to the owning screen.
   static GameScreen2 getOwner(MenuCommandListener listener) {
      return listener.owner;
   }
}
