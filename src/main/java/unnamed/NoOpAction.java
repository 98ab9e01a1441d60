package unnamed;

// PACKAGE-PRIVATE ACTION STRATEGY CLASSES

final class NoOpAction implements Action {
  @SuppressWarnings("unused")
  NoOpAction(GameScreen2 screen) {
  }

  public final void execute() {
  }
}
