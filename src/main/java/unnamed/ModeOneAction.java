/*
 * Sets the shared subType to 1 before sending request 186, because the request reads that static
 * field, and shows a message box meanwhile.
 */
package unnamed;

final class ModeOneAction implements Action {
  private final GameScreen2 screen;

  ModeOneAction(GameScreen2 screen) {
    this.screen = screen;
  }

  public final void execute() {
    GameScreen2.subType = 1;
    this.screen.messageBox.show(StringTable.getString(1), true);
    ProtocolSender.getInstance();
    ProtocolSender.sendRequest186(GameScreen2.menuType, GameScreen2.subType);
  }
}
