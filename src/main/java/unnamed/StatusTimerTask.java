/*
 * On each timer run, sets the shared status text to one of two strings depending on
 * GameScreen.muted, then refreshes the controller's buttons.
 */
package unnamed;

import java.util.TimerTask;

final class StatusTimerTask extends TimerTask {
  private final MatchController controller;

  StatusTimerTask(MatchController controller) {
    this.controller = controller;
  }

  public final void run() {
    if (GameScreen.muted) {
      MatchController.statusText = StringTable.getString(148);
      controller.refreshButtons();
    } else {
      MatchController.statusText = StringTable.getString(147);
      controller.refreshButtons();
    }
  }
}
