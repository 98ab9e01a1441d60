/*
 * Shows string-table message 1 in the owner screen's message box, then sends request 507.
 */
package unnamed;

final class NoCommand implements Action {
   private final MenuEventHandler owner;

   NoCommand(MenuEventHandler owner) {
      this.owner = owner;
   }
   
   public final void execute() {
       MenuEventHandler.getScreen(this.owner).messageBox.show(StringTable.getString(1), true);
       ProtocolSender.getInstance();
       ProtocolSender.sendRequest507();
     }
}
