/*
 * Shows string table entry 1 on the owner's screen, then sends request 13 through ProtocolSender.
 */
package unnamed;

final class CPlayAction implements Action {
	private final TownEventHandler owner;

	CPlayAction(TownEventHandler owner) {
		this.owner = owner;
	}

	public final void execute() {
		TownEventHandler.getScreen(this.owner).showMessage(StringTable.getString(1), true);
		ProtocolSender.getInstance();
		ProtocolSender.sendRequest13();
	}
}
