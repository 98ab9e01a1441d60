/*
 * Routes key codes from a GameScreen2 to farm actions, using FarmMenu.isIdle and FarmManager's
 * frozen state to decide whether each key acts; unhandled codes are ignored.
 */
package unnamed;

final class StageKeyHandler implements ActionHandler {
   private final GameScreen2 canvas;

   StageKeyHandler(GameScreen2 canvas) {
      this.canvas = canvas;
   }

   public final void handleEvent(int key) {
      switch(key) {
      case 4:
         // The first code-4 press while isIdle is false enters map 500 with 26 and sets the flag,
         // so later presses enter with 2.
         if(!FarmMenu.isIdle) {
            GameScreen2.enterMap(500, 26);
            FarmMenu.isIdle = true;
         } else {
            GameScreen2.enterMap(500, 2);
         }

         GameScreen2.setMapFlag();
         GameScreen2.returnToPageB(this.canvas, (short)22);
         return;
      case 18:
         // Only while idle: sends request 812 and moves the player 15 px down.
         if(FarmMenu.isIdle) {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest812();
            GameScreen2.player.setPosY(GameScreen2.player.getY() + 15);
            return;
         }
         break;
      case 24:
         // Codes 24 and 25 do nothing while frozen; otherwise they act only if slot 1 or 3 is
         // active, storing that slot number as actionType before tryStartSession.
         if(FarmManager.getInstance().isFrozen()) {
            return;
         }

         if(FarmManager.getInstance().isSlotActive((byte)1)) {
            GameScreen2.player.setPosY(GameScreen2.player.getY() + 15);
            FarmManager.getInstance().inSpecialMode = true;
            FarmManager.getInstance().actionType = 1;
            this.canvas.tryStartSession();
            return;
         }
         break;
      case 25:
         if(FarmManager.getInstance().isFrozen()) {
            return;
         }

         if(FarmManager.getInstance().isSlotActive((byte)3)) {
            GameScreen2.player.setPosY(GameScreen2.player.getY() + 15);
            FarmManager.getInstance().inSpecialMode = true;
            FarmManager.getInstance().actionType = 3;
            this.canvas.tryStartSession();
         }
         break;
      default:
         break;
      }

   }
}
