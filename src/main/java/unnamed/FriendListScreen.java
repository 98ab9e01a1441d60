/*
 * Scrollable panel of friend rows. Each row is an ItemSlot holding an avatar copy, a name and a
 * filled flag that picks one of two icon regions. add appends a row and resizes the scroller,
 * while highlight removes the row with a given slot id and then moves the highlight up.
 * scrollOffset is the highlighted row index, read by getSelectedId, getSelectedName and onShow.
 * Rows are 38 pixels tall, and each y position is the row index times 38 plus scroller.getY and a
 * fixed inset.
 */
package unnamed;

import java.util.Vector;

import Core.GameEngine;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FriendListScreen extends ItemPanel {

	/**
	 * Rows in display order; a row's index is its on-screen position.
	 */
	private Vector friends = null;
	private Scroller scroller = null;
	/**
	 * Sprite index for the status icons; stays -1 if the constructor's try block throws before it
	 * is set.
	 */
	private int iconIndex = -1;

	public FriendListScreen() {
		super(GameLayout.boxX, GameLayout.boxY, GameLayout.boxWidth,
				GameLayout.boxHeight);
		// The panel has a single tab name, taken from the string table.
		addItem(StringTable.getString(429));
		try {
			Image iconRes = SpriteBank.images[141];
			this.friends = new Vector();
			Image.createImage(iconRes, 0, 0, 13, 16, 0);
			Image.createImage(iconRes, 18, 0, 13, 16, 0);
			this.iconIndex = 107;
		} catch (Exception ex) {
			Debug.print(ex.toString());
		}
		this.rebuildScroller();
	}

	private void rebuildScroller() {
		// One 38px row per friend plus one spare row
		int contentHeight = (this.friends.size() + 1) * 38;
		if (this.scroller == null) {
			this.scroller = new Scroller(this.width, contentHeight);
		} else {
			this.scroller.setViewSize(this.width, contentHeight);
		}
		if (contentHeight > this.height - this.lineHeight - 8) {
			contentHeight = this.height - this.lineHeight - 8;
		}
		this.scroller.setContentBounds(this.textX, this.textY, this.width,
				contentHeight, this.width, contentHeight);
		this.scroller.setSpeed(4);
		this.scroller.smooth = true;
	}

	@Override
	public final void release() {
		super.release();
		this.friends = null;
	}

	/**
	 * Does nothing when the list is empty; otherwise needs scrollOffset inside the list, because
	 * elementAt is called without a bounds check.
	 */
	@Override
	public final void onShow() {
		if (!this.friends.isEmpty()) {
			((ItemSlot) this.friends.elementAt(this.scrollOffset)).avatar.update();
		}
	}

	/**
	 * Removes the row whose slotId matches, keeping the last match if several share the id. It
	 * then handles key 12, which moves scrollOffset back by one, not below 0. Example: with 3 rows
	 * and the highlight on the last, removing it moves offset 2 to 1.
	 */
	public final void highlight(int slotId) {
		int removeIdx = -1;
		for (int i = 0; i < this.friends.size(); i++) {
			if (((ItemSlot) this.friends.elementAt(i)).slotId == slotId) {
				removeIdx = i;
			}
		}
		if (removeIdx >= 0) {
			this.friends.removeElementAt(removeIdx);
		}
		this.handleKey(12);
	}

	/**
	 * Wraps the given avatar in a new Avatar and sets that new one's nameMode and mode to 0 before
	 * appending the row.
	 */
	public final void add(Avatar avatar, int slotId, String name,
			int possibility, boolean isMember) {
		ItemSlot friend = new ItemSlot(this, slotId, name, possibility,
				isMember);
		friend.avatar = new Avatar(avatar);
		friend.avatar.nameMode = 0;
		friend.avatar.mode = 0;
		this.friends.addElement(friend);
		this.rebuildScroller();
	}

	@Override
	protected final void paintOverlay(Graphics g) {
		if (this.scroller != null) {
			this.scroller.animate();
		}
		g.setClip(this.textX, this.textY, this.width - 6, this.height
				- this.lineHeight - 12);
		if (!this.friends.isEmpty()) {
			g.setColor(this.frames[3]);
			// The bar starts 12 pixels below the row top; the avatar is placed at +13, and the
			// name and icon at +20.
			g.fillRoundRect(this.textX, this.scrollOffset * 38 + 12
					+ this.scroller.getY(), this.width - 2 * this.padY - 2
					* this.padX + 2, 38, 5, 5);
		}
		for (int i = 0, total = friends.size(); i < total; i++) {
			// Skips positions that are out of range or hold null.
			if (i >= this.friends.size() || this.friends.elementAt(i) == null) {
				continue;
			}
			ItemSlot friend = (ItemSlot) this.friends.elementAt(i);
			if (friend.avatar != null) {
				friend.avatar.setPosition(this.textX + 5,
						i * 38 + 13 + this.scroller.getY());
				friend.avatar.paint(g, 0, 0);
			}
			UiUtil.fontTiny.drawString(g, friend.slotName, GameLayout.boxTextX,
					i * 38 + 20 + this.scroller.getY(), 0);
			// filled picks the icon region at x 0; otherwise the region at x 18 is drawn.
			if (friend.filled) {
				SpriteBank.drawRegion(g, this.iconIndex, 0, 0, 18, 18, 0,
						this.x + this.width - 26,
						i * 38 + 20 + this.scroller.getY(), 0);
			} else {
				SpriteBank.drawRegion(g, this.iconIndex, 18, 0, 18, 18, 0,
						this.x + this.width - 26,
						i * 38 + 20 + this.scroller.getY(), 0);
			}
		}
		if (this.friends.isEmpty()) {
			// Placeholder drawn at x (x + width) / 2 when the list is empty.
			UiUtil.fontTiny.drawString(g, "Không có bạn !", (this.x + this.width) / 2,
					this.textY, 1);
		}
		g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
	}

	public final int getSelectedId() {
		int selectedId = -1;
		if (!this.friends.isEmpty()) {
			selectedId = ((ItemSlot) this.friends.elementAt(this.scrollOffset)).slotId;
		}
		return selectedId;
	}

	public final String getSelectedName() {
		String friendName = "";
		if (!this.friends.isEmpty()) {
			friendName = ((ItemSlot) this.friends.elementAt(this.scrollOffset)).slotName;
		}
		return friendName;
	}

	@Override
	public final void handleKey(int keyCode) {
		switch (keyCode) {
		// Key 13 wraps from the last row to the first, so offset 2 of 3 rows goes to 0. Key 12
		// stops at row 0.
		case 13: {
			if (!this.friends.isEmpty()) {
				this.scrollOffset = (this.scrollOffset + 1)
						% this.friends.size();
			}
			break;
		}
		case 12: {
			--this.scrollOffset;
			if (this.scrollOffset < 0) {
				this.scrollOffset = 0;
			}
			break;
		}
		}
		// Keeps the highlighted row in view by centring on scrollOffset * 38.
		this.scroller.centerOn(this.textX, this.scrollOffset * 38);
	}
}
