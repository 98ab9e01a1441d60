package unnamed;

/**
 * Confirm callback that opens slot 2 on the owner's screen.
 */
final class MenuActionHandler implements Action {
   private final WorldEventHandler owner;

   MenuActionHandler(WorldEventHandler owner) {
      this.owner = owner;
   }

   public final void execute() {
      GameScreen2.openSlot(WorldEventHandler.getScreen(this.owner), 2);
   }
}
