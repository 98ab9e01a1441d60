/*
 * Holds a slot's id, name and filled flag, with an avatar reference that starts as null.
 */
package unnamed;

public final class ItemSlot {
	public String slotName;
	public int slotId;
	public boolean filled;
	Avatar avatar = null;

	public ItemSlot(FriendListScreen customPortraitSelectionPage,
					int slotId, String slotName, int width, boolean filled)
	{
		this.slotId = slotId;
		this.slotName = slotName;
		this.filled = filled;
	}
}
