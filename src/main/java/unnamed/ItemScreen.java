/*
 * Shows a four-tab item panel: tab 0 draws a preview copy of the avatar beside label and detail
 * text, and tabs 1 to 3 draw the available, owned and equipped lists as grids of five 35-pixel
 * cells. inSubMenu decides whether keys move between tabs through handleSubKey or move a grid
 * cursor through moveSelection; scrollOffset is the cursor's list index and scrollRow its row.
 * Callers fill the lists through the add and remove methods, and addOwned and addEquipped merge
 * equal ids by raising requiredLevel as a count. After the cursor rests for 20 paints, paintList
 * shows a popup whose size layoutPopup worked out earlier.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemScreen extends ItemPanel {
	private String[][] labels;
	/**
	 * Grid rows to draw for the current tab, set by updateRows.
	 */
	private int rowCount;
	private int scrollRow;
	private String[] details;
	private String[] summary;
	private Vector ownedItems; 
	private Vector equippedItems;
	private Vector availableItems;
	private Scroller gridScroll;
	private Avatar subPanel;
	private Pet infoBox;
	private boolean hasTarget;
	private boolean popupVisible;
	private ImageCache nameTable;
	private int popupX;
	private int popupY;
	private int popupWidth;
	private int popupHeight;
	/**
	 * Slot capacity of the equipped tab, set by setGem; that grid shows at least this many cells
	 * even when fewer items are held.
	 */
	private int equippedCount;
	/**
	 * Holds the number of cells in the current grid, while rowCount holds rows; paintList takes
	 * the width of the last row from it.
	 */
	private int totalRows;
	/**
	 * Slot capacity of the available tab, set by setCoin.
	 */
	private int availableCount;
	private int blinkTicks;
	private int icon3Id;
	private int icon4Id;
	private int icon5Id;

	public ItemScreen(Avatar avatar) {
			// Fixed 195 by 184 panel; layoutPopup tests against the literals 193 and 195 instead
			// of this.width.
			super(GameLayout.panelX, GameLayout.midUpperY, 195, 184);
			this.labels = null;
			this.scrollRow = 0;
			this.details = null;
			this.summary = null;
			this.subPanel = null;
			this.infoBox = null;
			this.hasTarget = false;
			this.popupVisible = false;
			this.popupX = 0;
			this.popupY = 0;
			this.popupWidth = 0;
			this.popupHeight = 0;
			this.equippedCount = 0;
			this.totalRows = 0;
			this.availableCount = 0;
			this.blinkTicks = 0;
			this.icon3Id = -1;
			this.icon4Id = -1;
			this.icon5Id = -1;


		// Any exception during setup is only logged, so construction finishes with later fields
		// null or at the defaults above.
		try {
			this.nameTable = ImageCache.getInstance("Item");
			this.summary = new String[3];
			this.details = new String[6];
			this.ownedItems = new Vector();
			this.equippedItems = new Vector();
			this.availableItems = new Vector();
			// The preview is a separate Avatar built from the passed one, then placed inside the
			// panel with its own name mode and mode.
			this.subPanel = new Avatar(avatar);
			this.subPanel.nameMode = 0;
			this.subPanel.visibility = avatar.visibility;
			this.subPanel.setPosition(GameLayout.panelX + 85, GameLayout.midY + 10);
			this.subPanel.mode = 0;
			// With a follower, summary holds its name, its hp and a visibility string; without
			// one, only summary[0] is set, from the help text.
			this.hasTarget = avatar.hasFollower();
			if (this.hasTarget) {
				this.infoBox = Pet.create(avatar, avatar.getFollower().getPetType());
				this.infoBox.setActive(true);
				this.infoBox.setPosition(GameLayout.panelX + 85, GameLayout.midY);
				this.summary[0] = avatar.getFollower().getName();
				this.summary[1] = "" + avatar.getFollower().getHp();
				// The string chosen when visibility is zero or less is the same one
				// isEquipped treats as not equipped.
				this.summary[2] = avatar.visibility <= 0 ? StringTable.getString(338) : StringTable.getString(339);
			} else {
				this.summary[0] = GameLayout.helpText[0];
			}

			// Tab titles become the panel's items, so items.size() bounds selectedIndex; focus
			// starts on the tab bar.
			this.setItems(GameLayout.tabNames);
			this.inSubMenu = true;
			this.labels = GameLayout.statLabels;
			this.icon4Id = 127;
			this.icon3Id = 125;
			this.icon5Id = 123;
		} catch (Exception e) {
			Debug.print(e.toString());
		}

	}

	/**
	 * Sizes the scroller for the current grid, with content one row taller than rowCount at 35 px
	 * per row, so 3 rows give 140 px. The visible height is capped to the panel height below its
	 * tab line. Called after every tab change.
	 */
	private void initScroll() {
		int contentHeight = (this.rowCount + 1) * 35;
		if (this.gridScroll == null) {
			this.gridScroll = new Scroller(this.width, contentHeight);
		} else {
			this.gridScroll.setViewSize(this.width, contentHeight);
		}

		if (contentHeight > this.height - this.lineHeight - 8) {
			contentHeight = this.height - this.lineHeight - 8;
		}

		this.gridScroll.setContentBounds(GameLayout.textX, GameLayout.midLowerY, this.width, contentHeight, this.width, contentHeight);
		this.gridScroll.setSpeed(4);
		Scroller scroller = this.gridScroll;
		int enabled = 1;
		Scroller target = scroller;
		scroller.smooth = true;
	}

	/**
	 * Id of the item under the cursor on tabs 1 to 3, or -1 on tab 0, on an empty list or with a
	 * negative offset; it assumes scrollOffset lies inside the list.
	 */
	public final int getSelectedId() {
		int id = -1;
		if (this.selectedIndex == 1 && this.availableItems.size() > 0 && this.scrollOffset >= 0) {
			id = ((Item)this.availableItems.elementAt(this.scrollOffset)).itemId;
		}

		if (this.selectedIndex == 2 && this.ownedItems.size() > 0 && this.scrollOffset >= 0) {
			id = ((Item)this.ownedItems.elementAt(this.scrollOffset)).itemId;
		}

		if (this.selectedIndex == 3 && this.equippedItems.size() > 0 && this.scrollOffset >= 0) {
			id = ((Item)this.equippedItems.elementAt(this.scrollOffset)).itemId;
		}

		return id;
	}

	/**
	 * Works like getSelectedId but returns rank, and only for the owned and equipped tabs; tab 1
	 * yields -1.
	 */
	public final int getSelectedType() {
		int count = -1;
		if (this.selectedIndex == 2 && this.ownedItems.size() > 0 && this.scrollOffset >= 0) {
			count = ((Item)this.ownedItems.elementAt(this.scrollOffset)).rank;
		}

		if (this.selectedIndex == 3 && this.equippedItems.size() > 0 && this.scrollOffset >= 0) {
			count = ((Item)this.equippedItems.elementAt(this.scrollOffset)).rank;
		}

		return count;
	}

	/**
	 * Stores the equipped capacity and sizes the grid to the larger of capacity and held items:
	 * capacity 10 with 12 items gives 12 cells in 3 rows. The rows change whichever tab is
	 * showing.
	 */
	public final void setGem(int count) {
		this.equippedCount = count;
		if (this.equippedItems.size() > this.equippedCount) {
			this.updateRows(this.equippedItems.size());
		} else {
			this.updateRows(this.equippedCount);
		}

	}

	/**
	 * The equipped tab gained this many slots (reply to the tab 3 expansion request).
	 */
	public final void addReward(int amount) {
		this.setGem(this.equippedCount + amount);
	}

	/**
	 * The available tab gained this many slots (reply to the tab 1 expansion request).
	 */
	public final void addBonus(int amount) {
		this.setCoin(this.availableCount + amount);
	}

	/**
	 * Same sizing rule as setGem, for the available tab.
	 */
	public final void setCoin(int count) {
		this.availableCount = count;
		if (this.availableItems.size() > this.availableCount) {
			this.updateRows(this.availableItems.size());
		} else {
			this.updateRows(this.availableCount);
		}

	}

	/**
	 * Turns a cell count into rows of five: 12 cells give 12 / 5 = 2 rows plus one for the
	 * remainder, so 3; 10 cells give exactly 2. A zero or negative count clears both fields.
	 */
	private void updateRows(int cells) {
		if (cells <= 0) {
			this.totalRows = 0;
			this.rowCount = 0;
		} else {
			// five cells per row, rounded up
			this.rowCount = cells / 5;
			this.rowCount = cells % 5 != 0 ? this.rowCount + 1 : this.rowCount;
			this.totalRows = cells;
		}
	}

	/**
	 * After this the lists are null, and the paint, key and lookup paths all dereference them.
	 */
	public final void release() {
		super.release();
		this.nameTable = null;
		this.details = null;
		this.subPanel = null;
		this.ownedItems = null;
		this.equippedItems = null;
		this.availableItems = null;
		this.labels = null;
		this.summary = null;
		this.infoBox = null;
	}

	/**
	 * details[0] is also the large heading drawn on tab 0.
	 */
	public final String getOwnerName() {
		return this.details[0];
	}

	public final void setDetails(String detail0, String detail1, String detail2, String detail3, String detail4, String detail5) {
		this.details[0] = detail0;
		this.details[1] = detail1;
		this.details[2] = detail2;
		this.details[3] = detail3;
		this.details[4] = detail4;
		this.details[5] = detail5;
	}

	/**
	 * Adds to the owned list. An id already present is not added again; that entry's requiredLevel
	 * rises by one instead, and paintList draws it as a count above 1. Returns false only for
	 * null.
	 */
	public final boolean addOwned(Item item) {
		if (item == null) {
			return false;
		} else {
			int index = 0;

			while(true) {
				if (index >= this.ownedItems.size()) {
					this.ownedItems.addElement(item);
					return true;
				}

				if (((Item)this.ownedItems.elementAt(index)).itemId == item.itemId) {
					((Item)this.ownedItems.elementAt(index)).requiredLevel++;
					return true;
				}

				++index;
			}
		}
	}

	/**
	 * Takes one unit of an owned id: the returned copy has requiredLevel 1, while the list entry
	 * is decremented or, at 1, removed. If the owned tab is showing and the cursor now lies past
	 * the end, it moves to the last cell and the popup is laid out again. Returns null when the id
	 * is absent.
	 */
	public final Item removeOwned(int itemId) {
		Item removed = null;

		for(int index = 0; index < this.ownedItems.size(); ++index) {
			if (((Item)this.ownedItems.elementAt(index)).itemId == itemId) {
				removed = new Item((Item)this.ownedItems.elementAt(index));
				if (removed.requiredLevel > 1) {
					((Item)this.ownedItems.elementAt(index)).requiredLevel--;
				} else {
					this.ownedItems.removeElementAt(index);
				}

				if (this.scrollOffset >= this.ownedItems.size() && this.ownedItems.size() > 0 && this.selectedIndex == 2) {
					this.scrollOffset = this.ownedItems.size() - 1;
					this.scrollRow = this.scrollOffset / 5;
				}

				if (this.selectedIndex == 2 && this.scrollOffset >= 0 && this.scrollOffset < this.ownedItems.size()) {
					this.layoutPopup((Item)this.ownedItems.elementAt(this.scrollOffset));
				}
				break;
			}
		}

		if (removed != null) {
			removed.requiredLevel = 1;
		}

		return removed;
	}

	/**
	 * Equipped counterpart of removeOwned, adjusting the cursor only while tab 3 shows.
	 */
	public final Item removeEquipped(int itemId) {
		Item removed = null;

		for(int index = 0; index < this.equippedItems.size(); ++index) {
			if (((Item)this.equippedItems.elementAt(index)).itemId == itemId) {
				removed = new Item((Item)this.equippedItems.elementAt(index));
				if (removed.requiredLevel > 1) {
					((Item)this.equippedItems.elementAt(index)).requiredLevel--;
				} else {
					this.equippedItems.removeElementAt(index);
				}

				if (this.scrollOffset >= this.equippedItems.size() && this.equippedItems.size() > 0 && this.selectedIndex == 3) {
					this.scrollOffset = this.equippedItems.size() - 1;
					this.scrollRow = this.scrollOffset / 5;
				}

				if (this.selectedIndex == 3 && this.scrollOffset >= 0 && this.scrollOffset < this.equippedItems.size()) {
					this.layoutPopup((Item)this.equippedItems.elementAt(this.scrollOffset));
				}
				break;
			}
		}

		if (removed != null) {
			removed.requiredLevel = 1;
		}

		return removed;
	}

	/**
	 * Removes the whole equipped entry whatever its count, yet the returned copy still carries
	 * requiredLevel 1.
	 */
	public final Item removeEquippedFully(int itemId) {
		Item removed = null;

		for(int index = 0; index < this.equippedItems.size(); ++index) {
			if (((Item)this.equippedItems.elementAt(index)).itemId == itemId) {
				removed = new Item((Item)this.equippedItems.elementAt(index));
				this.equippedItems.removeElementAt(index);
				if (this.scrollOffset >= this.equippedItems.size() && this.equippedItems.size() > 0 && this.selectedIndex == 3) {
					this.scrollOffset = this.equippedItems.size() - 1;
					this.scrollRow = this.scrollOffset / 5;
				}

				if (this.selectedIndex == 3 && this.scrollOffset >= 0 && this.scrollOffset < this.equippedItems.size()) {
					this.layoutPopup((Item)this.equippedItems.elementAt(this.scrollOffset));
				}
				break;
			}
		}

		if (removed != null) {
			removed.requiredLevel = 1;
		}

		return removed;
	}

	/**
	 * Equipped counterpart of addOwned, merging equal ids into a count.
	 */
	public final boolean addEquipped(Item item) {
		if (item == null) {
			return false;
		} else {
			int index = 0;

			while(true) {
				if (index >= this.equippedItems.size()) {
					this.equippedItems.addElement(item);
					return true;
				}

				if (((Item)this.equippedItems.elementAt(index)).itemId == item.itemId) {
					((Item)this.equippedItems.elementAt(index)).requiredLevel++;
					return true;
				}

				++index;
			}
		}
	}

	public final int getTab() {
		return this.selectedIndex;
	}

	public final void paintWidget(Graphics g) {
		super.paintWidget(g);
	}

	/**
	 * Tab 0 draws the avatar preview and one row per stat label, each 18 px lower, with details[0]
	 * in the large font and icons on rows 3 to 5; the grid tabs hand off to paintList.
	 */
	protected final void paintOverlay(Graphics g) {
		switch (this.selectedIndex) {
			case 0:
				this.subPanel.paint(g, 0, 0);

				for(int line = 0; line < this.labels[this.selectedIndex].length; ++line) {
					UiUtil.fontTiny.drawString(g, this.labels[this.selectedIndex][line], GameLayout.iconX, GameLayout.bottomY + line * 18 - 8, 0);
					if (line == 0) {
						UiUtil.fontLarge.drawString(g, this.details[line], GameLayout.panelX + 95, GameLayout.bottomY + line * 18 - 45, 1);
					} else {
						UiUtil.fontTiny.drawString(g, this.details[line], GameLayout.iconRightX, GameLayout.bottomY + line * 18 - 10, 0);
					}

					if (line == 3) {
						SpriteBank.drawImage(g, this.icon3Id, this.x + this.width - this.padX - this.padY, GameLayout.bottomY + line * 18 - 5, 24);
					}

					if (line == 4) {
						SpriteBank.drawImage(g, this.icon4Id, this.x + this.width - this.padX - this.padY, GameLayout.bottomY + line * 18 - 5, 24);
					}

					if (line == 5) {
						SpriteBank.drawImage(g, this.icon5Id, this.x + this.width - this.padX - this.padY, GameLayout.bottomY + line * 18 - 5, 24);
					}
				}
				break;
			case 1:
				this.paintList(g, this.availableItems);
				break;
			case 2:
				this.paintList(g, this.ownedItems);
				break;
			case 3:
				this.paintList(g, this.equippedItems);
		}

		// While the tab bar has focus on a grid tab, a downward triangle below the tab line shows
		// that the grid can be entered.
		if (this.inSubMenu) {
			Graphics graphics = g;
			ItemScreen screen = this;
			graphics.setColor(16777215);
			if (screen.selectedIndex == 1 || screen.selectedIndex == 2 || screen.selectedIndex == 3) {
				graphics.fillTriangle(GameLayout.centerX, screen.y + screen.lineHeight, GameLayout.centerX - 7, screen.y + screen.lineHeight - 4, GameLayout.centerX + 7, screen.y + screen.lineHeight - 4);
			}

		}
	}

	/**
	 * Draws one grid: it animates the scroller, highlights the cursor cell only while the grid has
	 * focus, frames every cell up to totalRows so empty capacity slots show as blank frames, and
	 * draws each item's 16x16 icon with its count when that is above 1. The clip is reset to the
	 * full screen before the popup is drawn.
	 */
	private void paintList(Graphics g, Vector list) {
		if (this.gridScroll != null) {
			this.gridScroll.animate();
		}

		g.setColor(this.frames[3]);
		g.setClip(GameLayout.textX, GameLayout.midLowerY, this.width - 6, this.height - this.lineHeight - 15);
		if (!this.inSubMenu) {
			g.fillRoundRect(GameLayout.textX + 35 * (this.scrollOffset % 5), this.scrollRow * 35 + this.gridScroll.getY(), 29, 29, 7, 7);
		}

		g.setColor(this.frames[0]);

		int columns = 5;
		for(int row = 0; row < this.rowCount; ++row) {
			// the last row may be only partly filled
			if (row == this.rowCount - 1) {
				if (this.totalRows % 5 == 0) {
					if (this.totalRows > 0) {
						columns = 5;
					} else {
						columns = 0;
					}
				} else if (row + 1 == this.rowCount) {
					// For example, 12 cells leave a last row of 12 % 5 = 2 columns; a multiple of
					// five fills the row.
					columns = this.totalRows % 5;
				}
			}

			for(int column = 0; column < columns; ++column) {
				int index = row * 5 + column;
				g.drawRoundRect(GameLayout.textX + column * 35, row * 35 + this.gridScroll.getY(), 29, 29, 7, 7);
				if (index < list.size() && list.elementAt(index) != null) {
					g.drawRegion(((Item)list.elementAt(index)).icon, 0, 0, 16, 16, 0, GameLayout.textX + 7 + column * 35, 6 + row * 35 + this.gridScroll.getY(), 0);
					if (((Item)list.elementAt(index)).requiredLevel > 1) {
						UiUtil.fontMedium.drawString(g, ((Item)list.elementAt(index)).requiredLevel + "", GameLayout.textX + column * 35 + 35 - 7, row * 35 + 35 - 14 + this.gridScroll.getY(), 2);
					}
				}
			}
		}

		g.setClip(0, 0, GameLayout.screenWidth, GameLayout.screenHeight);
		if (this.scrollOffset >= 0 && this.scrollOffset < list.size()) {
			if (!this.inSubMenu) {
				// the detail popup appears after the selection rests for a while
				int blinkPeriod = 20;
				ItemScreen screen = this;
				// This counts paints, not time, and it keeps counting while the popup shows.
				// moveSelection hides the popup and restarts the counter.
				++this.blinkTicks;
				if (screen.blinkTicks == blinkPeriod) {
					screen.blinkTicks = 0;
					screen.popupVisible = true;
				}

				if (screen.popupVisible) {
					Item selected = (Item)list.elementAt(this.scrollOffset);
					Graphics graphics = g;
					ItemScreen popup = this;
					// Places the popup just under the cursor's row and follows the scroll position
					// each frame; popupX and the size come from layoutPopup.
					this.popupY = (popup.scrollRow + 1) * 35 - 4 + popup.gridScroll.getY();
					int textY = popup.popupY + 5;
					if (selected != null) {
						graphics.setColor(16576847);
						graphics.fillRoundRect(popup.popupX, popup.popupY, popup.popupWidth, popup.popupHeight, 8, 8);
						graphics.setColor(0);
						graphics.drawRoundRect(popup.popupX, popup.popupY, popup.popupWidth, popup.popupHeight, 8, 8);
						UiUtil.fontTiny.drawString(graphics, popup.labels[popup.selectedIndex][0] + " " + selected.effectText, popup.popupX + 5, textY, 0);
						if (selected.description != null) {
							textY += UiUtil.fontTiny.getHeight();
							UiUtil.fontTiny.drawString(graphics, popup.labels[popup.selectedIndex][1] + " " + selected.description, popup.popupX + 5, textY, 0);
						}

						// A stack line appears only for stackCount above 1, matching the extra
						// height layoutPopup reserved for it.
						if (selected.stackCount > 1) {
							int stackY = textY + UiUtil.fontTiny.getHeight();
							UiUtil.fontTiny.drawString(graphics, popup.labels[popup.selectedIndex][2] + " " + selected.stackCount, popup.popupX + 5, stackY, 0);
						}
					}
				}
			}

		}
	}

	/**
	 * With grid focus, keys 12 and 13 move a whole row of 5 cells back or forward and keys 14 and
	 * 15 move one cell, then the scroller recentres on the cursor's row.
	 */
	public final void handleKey(int key) {
		if (this.inSubMenu) {
			this.handleSubKey(key);
		} else {
			switch (key) {
				case 12:
					this.moveSelection(-5);
					break;
				case 13:
					this.moveSelection(5);
					break;
				case 14:
					this.moveSelection(-1);
					break;
				case 15:
					this.moveSelection(1);
			}

			this.gridScroll.centerOn(GameLayout.textX, this.scrollRow * 35);
		}
	}

	/**
	 * Tab bar keys: 13 enters the grid of a non-empty list tab with the cursor on its first item;
	 * 14 and 15 step to the neighbouring tab, clamped to 0 and items.size() - 1, then reset the
	 * cursor and resize the rows and the scroller for that tab. Key 12 does nothing.
	 */
	protected final void handleSubKey(int key) {
		switch (key) {
			case 12:
				return;
			case 13:
				if (this.selectedIndex != 1 && this.selectedIndex != 2 && this.selectedIndex != 3) {
					break;
				}

				if (this.selectedIndex == 1 && this.availableItems.size() > 0) {
					// Called from handleKey while inSubMenu is true, this toggle gives the grid
					// focus.
					this.inSubMenu = !this.inSubMenu;
				} else if (this.selectedIndex == 2 && this.ownedItems.size() > 0) {
					this.inSubMenu = !this.inSubMenu;
				} else if (this.selectedIndex == 3 && this.equippedItems.size() > 0) {
					this.inSubMenu = !this.inSubMenu;
				}

				// The cursor resets even when the list is empty and focus stays on the tab bar.
				this.scrollOffset = 0;
				this.scrollRow = 0;
				if (this.selectedIndex == 1 && !this.availableItems.isEmpty()) {
					this.layoutPopup((Item)this.availableItems.elementAt(this.scrollOffset));
				}

				if (this.selectedIndex == 2 && !this.ownedItems.isEmpty()) {
					this.layoutPopup((Item)this.ownedItems.elementAt(this.scrollOffset));
				}

				if (this.selectedIndex == 3 && !this.equippedItems.isEmpty()) {
					this.layoutPopup((Item)this.equippedItems.elementAt(this.scrollOffset));
					return;
				}
				break;
			case 14:
				this.selectedIndex--;
				this.scrollRow = 0;
				this.scrollOffset = 0;
				if (this.selectedIndex < 0) {
					this.selectedIndex = 0;
				}

				if (this.selectedIndex == 1) {
					if (this.availableItems.size() > this.availableCount) {
						this.updateRows(this.availableItems.size());
					} else {
						this.updateRows(this.availableCount);
					}
				}

				if (this.selectedIndex == 2) {
					// The owned tab has no capacity, so its grid is only as large as its list.
					this.updateRows(this.ownedItems.size());
				}

				if (this.selectedIndex == 3) {
					if (this.equippedItems.size() > this.equippedCount) {
						this.updateRows(this.equippedItems.size());
					} else {
						this.updateRows(this.equippedCount);
					}
				}

				this.initScroll();
				return;
			case 15:
				this.selectedIndex++;
				this.scrollOffset = 0;
				this.scrollRow = 0;
				if (this.selectedIndex == this.items.size()) {
					this.selectedIndex = this.items.size() - 1;
				}

				if (this.selectedIndex == 1) {
					if (this.availableItems.size() > this.availableCount) {
						this.updateRows(this.availableItems.size());
					} else {
						this.updateRows(this.availableCount);
					}
				}

				if (this.selectedIndex == 2) {
					this.updateRows(this.ownedItems.size());
				}

				if (this.selectedIndex == 3) {
					if (this.equippedItems.size() > this.equippedCount) {
						this.updateRows(this.equippedItems.size());
					} else {
						this.updateRows(this.equippedCount);
					}
				}

				this.initScroll();
		}

	}

	/**
	 * Moves the cursor by delta and hides the popup. Going below 0 hands focus back to the tab bar
	 * with the cursor at 0. Past the end it wraps to 0: on tab 1 with 7 items, offset 5 plus 5
	 * gives 10, which resets to 0. Tab 1 also wraps once the cursor reaches availableCount.
	 */
	private void moveSelection(int delta) {
		this.scrollOffset += delta;
		if (this.scrollOffset < 0) {
			this.inSubMenu = true;
			this.scrollOffset = 0;
		}

		this.popupVisible = false;
		this.blinkTicks = 0;
		if (this.scrollOffset < 0) {
			this.inSubMenu = true;
		} else {

			if (this.selectedIndex == 1 && !this.availableItems.isEmpty()) {
				if (this.scrollOffset >= this.availableCount) {
					this.scrollOffset = 0;
				}

				if (this.scrollOffset >= this.availableItems.size()) {
					this.scrollOffset = 0;
				}

				this.scrollRow = this.scrollOffset / 5;
				this.layoutPopup((Item)this.availableItems.elementAt(this.scrollOffset));
			}

			if (this.selectedIndex == 2 && !this.ownedItems.isEmpty()) {
				if (this.scrollOffset >= this.ownedItems.size()) {
					this.scrollOffset = 0;
				}

				this.scrollRow = this.scrollOffset / 5;
				this.layoutPopup((Item)this.ownedItems.elementAt(this.scrollOffset));
			}

			if (this.selectedIndex == 3 && !this.equippedItems.isEmpty()) {
				if (this.scrollOffset >= this.equippedItems.size()) {
					this.scrollOffset = 0;
				}

				this.scrollRow = this.scrollOffset / 5;
				this.layoutPopup((Item)this.equippedItems.elementAt(this.scrollOffset));
			}

		}
	}

	/**
	 * Measures the popup for an item: width is the widest label-plus-value line plus 10, height is
	 * one font line per shown line plus 10, and x starts at the cursor's column. Nothing happens
	 * for a negative offset.
	 */
	private void layoutPopup(Item item) {
		if (this.scrollOffset >= 0) {
			int maxWidth = UiUtil.fontTiny.stringWidth(new StringBuffer().append(this.labels[this.selectedIndex][0]).append(item.effectText).toString());
			this.popupHeight = UiUtil.fontTiny.getHeight();
			int lineWidth;
			if (item.description != null) {
				lineWidth = UiUtil.fontTiny.stringWidth(new StringBuffer().append(this.labels[this.selectedIndex][1]).append(item.description).toString());
				this.popupHeight += UiUtil.fontTiny.getHeight();
				if (lineWidth > maxWidth) {
					maxWidth = lineWidth;
				}
			}

			if (item.stackCount > 1) {
				this.popupHeight += UiUtil.fontTiny.getHeight();
				lineWidth = UiUtil.fontTiny.stringWidth(new StringBuffer().append(this.labels[this.selectedIndex][2]).append(item.stackCount).toString());
				if (lineWidth > maxWidth) {
					maxWidth = lineWidth;
				}
			}

			this.popupX = GameLayout.textX + 35 * (this.scrollOffset % 5);
			this.popupWidth = maxWidth + 10;
			this.popupHeight += 10;
			// shift the popup left by whole cells so it stays inside the panel
			if (this.popupX + this.popupWidth >= 193) {
				// If the right edge reaches 230, the overflow is 35 and the popup moves one cell
				// left; at 194 the overflow is -1, ceil gives 0 and the popup stays put.
				int overflow = this.popupX + this.popupWidth - 195;
				int shiftCells = (int)Math.ceil((double)overflow / 35.0D);
				this.popupX = GameLayout.textX + 35 * (this.scrollOffset % 5 - shiftCells);
			}

		}
	}

	/**
	 * Reloads the icon of every entry with this id, in all three lists, from the Item image cache.
	 */
	public final void refreshNames(int itemId) {
		int index;
		for(index = 0; index < this.availableItems.size(); ++index) {
			if (((Item)this.availableItems.elementAt(index)).itemId == itemId) {
				((Item)this.availableItems.elementAt(index)).icon = this.nameTable.getImage(itemId);
			}
		}

		for(index = 0; index < this.ownedItems.size(); ++index) {
			if (((Item)this.ownedItems.elementAt(index)).itemId == itemId) {
				((Item)this.ownedItems.elementAt(index)).icon = this.nameTable.getImage(itemId);
			}
		}

		for(index = 0; index < this.equippedItems.size(); ++index) {
			if (((Item)this.equippedItems.elementAt(index)).itemId == itemId) {
				((Item)this.equippedItems.elementAt(index)).icon = this.nameTable.getImage(itemId);
			}
		}

	}

	/**
	 * Unlike addOwned, this appends without merging, so a repeated id takes a separate cell.
	 */
	public final boolean addAvailable(Item item) {
		if (item == null) {
			return false;
		} else {
			this.availableItems.addElement(item);
			return true;
		}
	}

	/**
	 * True while focus is on the tab bar.
	 */
	public final boolean isActive() {
		if (this.inSubMenu) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the available list at the current cell whatever tab is showing, so the caller must
	 * have tab 1 selected with a valid cell. An item whose extraInfo equals string 338 is not
	 * equipped.
	 */
	public final boolean isEquipped() {
		if (((Item)this.availableItems.elementAt(this.scrollOffset)).extraInfo.equals(StringTable.getString(338))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Available-list counterpart of removeOwned, adjusting the cursor only while tab 1 shows.
	 */
	public final Item removeById(int itemId) {
		Item removed = null;

		for(int index = 0; index < this.availableItems.size(); ++index) {
			if (((Item)this.availableItems.elementAt(index)).itemId == itemId) {
				removed = new Item((Item)this.availableItems.elementAt(index));
				if (removed.requiredLevel > 1) {
					((Item)this.availableItems.elementAt(index)).requiredLevel--;
				} else {
					this.availableItems.removeElementAt(index);
				}

				if (this.scrollOffset >= this.availableItems.size() && this.availableItems.size() > 0 && this.selectedIndex == 1) {
					this.scrollOffset = this.availableItems.size() - 1;
					this.scrollRow = this.scrollOffset / 5;
				}

				if (this.selectedIndex == 1 && this.scrollOffset >= 0 && this.scrollOffset < this.availableItems.size()) {
					this.layoutPopup((Item)this.availableItems.elementAt(this.scrollOffset));
				}
				break;
			}
		}

		if (removed != null) {
			removed.requiredLevel = 1;
		}

		return removed;
	}

	/**
	 * The item with this id, looked up in the available, owned and equipped lists in that order;
	 * null when none holds it.
	 */
	public final Item getItemAt(int itemId) {
		Item item = this.findItem(this.availableItems, itemId);
		if (item == null) {
			item = this.findItem(this.ownedItems, itemId);
		}
		if (item == null) {
			item = this.findItem(this.equippedItems, itemId);
		}
		return item;
	}

	/**
	 * The item with this id in the equipped list, or null.
	 */
	public final Item getEquippedAt(int itemId) {
		return this.findItem(this.equippedItems, itemId);
	}

	/**
	 * Returns the first entry whose itemId matches, or null.
	 */
	private Item findItem(Vector list, int itemId) {
		for(int index = 0; index < list.size(); ++index) {
			if (((Item)list.elementAt(index)).itemId == itemId) {
				return (Item)list.elementAt(index);
			}
		}
		return null;
	}

	/**
	 * Takes one unit of this item from whichever list holds it, by the rules of removeOwned.
	 */
	public final void removeItem(Item item) {
		// Membership is tested with Vector.contains, that is equals on Item, and the first list
		// that matches decides which remover runs.
		if (this.availableItems.contains(item)) {
			this.removeById(item.itemId);
		} else if (this.ownedItems.contains(item)) {
			this.removeOwned(item.itemId);
		} else if (this.equippedItems.contains(item)) {
			this.removeEquipped(item.itemId);
		}
	}

	/**
	 * Moves the cursor of the current tab onto the item with this id, if that tab lists it.
	 */
	public final void selectItem(int itemId) {
		// Tab 0 has no list, so the cursor does not move.
		Vector list = this.currentList();
		if (list == null) {
			return;
		}
		for(int index = 0; index < list.size(); ++index) {
			if (((Item)list.elementAt(index)).itemId == itemId) {
				this.scrollOffset = index;
				this.scrollRow = index / 5;
				this.popupVisible = false;
				this.layoutPopup((Item)list.elementAt(index));
				return;
			}
		}
	}

	/**
	 * True when the current tab has no item under the cursor (tab 0, or an empty grid).
	 */
	public final boolean hasNoItems() {
		return this.getSelectedId() == -1;
	}

	/**
	 * Returns null for tab 0 and for any index outside 1 to 3.
	 */
	private Vector currentList() {
		switch (this.selectedIndex) {
			case 1:
				return this.availableItems;
			case 2:
				return this.ownedItems;
			case 3:
				return this.equippedItems;
		}
		return null;
	}
}
