package unnamed;

final class ClActionListener implements Action {
	private final MenuKeyHandler handler;

	ClActionListener(MenuKeyHandler handler) {
		this.handler = handler;
	}

	/**
	 * Shows dialog 6 on the handler's canvas, only when the last map id is 300.
	 */
	public final void execute() {
		if (MapData.lastMapId == 300) {
			GameScreen2.showDialog(this.handler.canvas, 6);
		}

	}
}
