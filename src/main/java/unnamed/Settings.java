package unnamed;

/**
 * Client display options. When useToast is set, some server notices (new mail, an item used on
 * the player) scroll by as a Toast instead of opening a dialog on the map page. Nothing in the
 * client sets it, so those notices open as dialogs.
 */
public final class Settings {
	public static boolean useToast = false;
}
