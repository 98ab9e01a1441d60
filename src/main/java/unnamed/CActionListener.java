package unnamed;

final class CActionListener implements Action {
	private final TownEventHandler handler;

	CActionListener(TownEventHandler handler) {
		this.handler = handler;
	}

	/**
	 * Opens slot 3 on the handler's screen, with no map check.
	 */
	public final void execute() {
		GameScreen2.openSlot(TownEventHandler.getScreen(this.handler), 3);
	}
}
