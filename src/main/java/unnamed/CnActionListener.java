package unnamed;

final class CnActionListener implements Action {
	private final OptionsKeyHandler handler;

	CnActionListener(OptionsKeyHandler handler) {
		this.handler = handler;
	}

	/**
	 * Opens slot 4 on the handler's canvas, only when the last map id is 300.
	 */
	public final void execute() {
		if (MapData.lastMapId == 300) {
			GameScreen2.openSlot(OptionsKeyHandler.getCanvas(handler), 4);
		}

	}
}
