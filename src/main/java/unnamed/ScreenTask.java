package unnamed;

final class ScreenTask implements Action {
    private final MenuCommandListener screen;

    ScreenTask(MenuCommandListener menuScreen) {
        this.screen = menuScreen;
    }

    /**
     * Removes the item in slot 3 for the owner of the captured screen.
     */
    @Override
    public final void run() {
        GameScreen2.removeSlotItem(MenuCommandListener.getOwner(this.screen), 3);
    }
}
