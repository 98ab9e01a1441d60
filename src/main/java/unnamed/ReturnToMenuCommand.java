/*
 * Shows string 1 as a message on the owner of the given listener, then sends request 13, which
 * takes no arguments.
 */
package unnamed;

final class ReturnToMenuCommand
  implements Action
{
  private final MenuCommandListener owner;
  
  ReturnToMenuCommand(MenuCommandListener paramMenuCommandListener)
  {
    this.owner = paramMenuCommandListener;
  }
  
  public final void execute()
  {
    MenuCommandListener.getOwner(this.owner).showMessage(StringTable.getString(1), true);
    
    ProtocolSender.getInstance();
    ProtocolSender.sendRequest13();
  }
}
