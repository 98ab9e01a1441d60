/*
 * Shows string-table message 1 in the owner screen's message box, then sends request 510.
 */
package unnamed;

final class YesCommand implements Action {
   private final MenuEventHandler owner;

   YesCommand(MenuEventHandler owner) {
      this.owner = owner;
    }

   public final void execute() {
       MenuEventHandler.getScreen(this.owner).messageBox.show(StringTable.getString(1), true);
       ProtocolSender.getInstance();
       ProtocolSender.sendRequest510();
   }
}
