package unnamed;

final class SetModeZeroCommand
  implements Action
{
  private final BattleScreen owner;
  
  SetModeZeroCommand(BattleScreen paramBattleScreen)
  {
    this.owner = paramBattleScreen;
  }
  
  public final void execute()
  {
    // subType must be set before the request, because the request sends the current static
    // menuType and subType.
    BattleScreen.subType = 0;
    this.owner.messageBox.showMessage(StringTable.getString(1), true);
    
    ProtocolSender.getInstance();
    ProtocolSender.sendRequest186(BattleScreen.menuType, BattleScreen.subType);
  }
}
