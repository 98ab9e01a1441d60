/*
 * Shows string table entry 1 in the game's message box, then sends request 438 through
 * ProtocolSender.
 */
package unnamed;

final class PPlayAction implements Action {
   private final GameEventListener listener;

   PPlayAction(GameEventListener listener) {
      this.listener = listener;
   }

   public final void execute() {
      GameEventListener.getGame(this.listener).messageBox.show(StringTable.getString(1), true);
      ProtocolSender.getInstance();
      ProtocolSender.sendRequest438();
   }
}
