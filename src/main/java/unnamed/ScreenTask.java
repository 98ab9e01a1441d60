package unnamed;

final class ScreenTask implements Action {
    private final MenuCommandListener screen;

    ScreenTask(MenuCommandListener menuScreen) {
        this.screen = menuScreen;
    }

    /**
     * Opens slot 3 on the owner of the captured screen.
     */
    @Override
    public final void execute() {
        GameScreen2.openSlot(MenuCommandListener.getOwner(this.screen), 3);
    }
}
