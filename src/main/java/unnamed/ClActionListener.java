package unnamed;

final class ClActionListener implements Action {
	private final MenuKeyHandler handler;

	ClActionListener(MenuKeyHandler handler) {
		this.handler = handler;
	}

	/**
	 * Opens slot 6 on the handler's canvas, only when the last map id is 300.
	 */
	public final void execute() {
		if (MapData.lastMapId == 300) {
			GameScreen2.openSlot(MenuKeyHandler.getCanvas(this.handler), 6);
		}

	}
}
