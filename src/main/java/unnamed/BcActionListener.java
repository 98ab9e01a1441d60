package unnamed;

final class BcActionListener implements Action {
   private final RetryCommandHandler handler;

   BcActionListener(RetryCommandHandler handler) {
      this.handler = handler;
   }

   /**
    * Opens slot 5 on the handler's owner, only when the last map id is 300.
    */
   public final void execute() {
      if(MapData.lastMapId == 300) {
         GameScreen2.openSlot(RetryCommandHandler.getScreen(this.handler), 5);
      }

   }
}
