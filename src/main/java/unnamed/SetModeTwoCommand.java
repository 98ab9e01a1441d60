/*
 * Sets the static subType to 2 before showing string 1 in the owner's message box, so the request
 * 186 that follows carries 2.
 */
package unnamed;

final class SetModeTwoCommand
  implements Action
{
  private final GameScreen2 owner;
  
  SetModeTwoCommand(GameScreen2 paramBattleScreen)
  {
    this.owner = paramBattleScreen;
  }
  
  public final void execute()
  {
    GameScreen2.subType = 2;
    this.owner.messageBox.show(StringTable.getString(1), true);
    
    ProtocolSender.getInstance();
    ProtocolSender.sendRequest186(GameScreen2.menuType, GameScreen2.subType);
  }
}
