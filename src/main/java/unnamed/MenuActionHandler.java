package unnamed;

/**
 * Confirm callback that removes slot 2 from the owner's screen.
 */
final class MenuActionHandler implements Action {
   private final WorldEventHandler owner;

   MenuActionHandler(WorldEventHandler owner) {
      this.owner = owner;
   }

   public final void onAction() {
      GameScreen2.removeSlotItem(WorldEventHandler.getScreen(this.owner), 2);
   }
}
