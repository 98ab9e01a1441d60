/*
 * Shows string 1 in the owner screen's message box, then calls sendRequest512 on the protocol
 * sender.
 */
package unnamed;

final class CloseAction implements Action
{
  private final MenuEventHandler owner;
  
  CloseAction(MenuEventHandler owner) {
    this.owner = owner;
  }
  
  public final void execute()
  {
    MenuEventHandler.getScreen(owner).messageBox.show(StringTable.getString(1), true);
    ProtocolSender.getInstance();ProtocolSender.sendRequest512();
  }
}
