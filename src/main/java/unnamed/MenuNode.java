/*
 * Holds an integer code and an initially empty vector of entries.
 */
package unnamed;

import java.util.Vector;

public final class MenuNode {
	public int code;
	public Vector entries;

	public MenuNode(InventoryScreen screen, int code, String label) {
		this.code = code;
		this.entries = new Vector();
	}
}
