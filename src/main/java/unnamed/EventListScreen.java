/*
 * Panel that lists text lines grouped into tabs. Each ItemGroup in groups sits at the same index
 * as its name in the inherited items vector; selectedIndex picks the shown group and scrollOffset
 * picks the highlighted line within it. addEntry appends a line to the group with matching x and
 * y, or creates a new group. paintOverlay wraps each line with fontTiny and draws the highlighted
 * one over a rounded bar. Lines with a colour index wrap to 180 pixels and get a square marker,
 * while others wrap to 195. Line counts are always recomputed by wrapping again rather than
 * stored. Adding or removing lines and switching groups end with rebuildScroller.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EventListScreen extends ItemPanel {

	/**
	 * Marker colours indexed by an EventLine's index, so that index must lie in 0 to 5.
	 */
	private final int[] typeColors = new int[6];

	public Vector groups = null;

	private Scroller scroller = null;

	/**
	 * Wrapped-line count of the highlighted entry; 0 makes paintOverlay measure it again.
	 */
	private int selectedRows = 0;

	/**
	 * Pixel height of one wrapped line; every vertical position is a line count times this value.
	 */
	private int rowHeight = 18;
	
    /**
     * Wrapped-line position where the highlighted entry starts, as given by lineOffset.
     */
    private int selectedLineOffset = 0;
    
    /**
     * Result of the last getCollectedIds call, rebuilt from empty on each call.
     */
    private int[] collectedIds;

	public EventListScreen() {
		super(GameLayout.buttonX, GameLayout.buttonY, 220, 184);
		this.typeColors[0] = 7764599;
		this.typeColors[1] = 14625335;
		this.typeColors[2] = 16577570;
		this.typeColors[3] = 621047;
		this.typeColors[4] = 3430008;
		this.typeColors[5] = 7903932;
		this.groups = new Vector();
	}

	/**
	 * Sizes the scroll content to all wrapped lines of the selected group plus two spare rows.
	 * Example: 5 lines give (5 + 2) * 18 = 126 pixels. setViewSize gets the full height, but the
	 * height passed to setContentBounds is capped at the panel height minus lineHeight and 8
	 * pixels. When groups is not empty, selectedIndex must point at a group.
	 */
	private void rebuildScroller() {
		int contentHeight = 0;
		ItemGroup currentGroup = null;
		if (!this.groups.isEmpty()) {
			currentGroup = (ItemGroup) this.groups
					.elementAt(this.selectedIndex);
			// Calling lineOffset with the item count totals the wrapped lines of every item in the
			// group.
			int totalLines = this.lineOffset(currentGroup.items.size());
			contentHeight = (totalLines + 2) * this.rowHeight;
		}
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

	/**
	 * selectedIndex is set to 0 before linesOf runs, because linesOf measures inside the group at
	 * selectedIndex.
	 */
	private void resetSelection() {
		this.selectedIndex = 0;
		this.scrollOffset = 0;
		this.selectedRows = this.linesOf(0);
		this.selectedLineOffset = 0;
	}

	/**
	 * Removes lines whose id equals eventId from the selected group, but leaves groups whose y is
	 * 2 untouched. Afterwards the selection goes back to the first group and first line, and the
	 * scroll area is resized.
	 */
	public final void removeEvent(int eventId) {
		ItemGroup group = (ItemGroup) this.groups
				.elementAt(this.selectedIndex);
		if (group.y != 2) {
			for (int i = 0; i < group.items.size(); i++) {
				int itemId = group.getItem(i).id;
				if (itemId == eventId) {
					int removeIdx = i;
					if (removeIdx < group.items.size() && removeIdx >= 0) {
						group.items.removeElementAt(removeIdx);
					}
				}
			}
		}
		this.resetSelection();
		this.rebuildScroller();
	}

	/**
	 * Each removeGroup(0) call also shrinks items, so the two vectors empty together.
	 */
	public final void clear() {
		while (!this.groups.isEmpty()) {
			this.removeGroup(0);
		}
		this.rebuildScroller();
	}

	/**
	 * Removes the group at idx from both items and groups, so the two vectors stay aligned by
	 * index. It then resets the selection and rebuilds the scroller.
	 */
	private void removeGroup(int idx) {
		this.items.removeElementAt(idx);
		ItemGroup group = (ItemGroup) this.groups.elementAt(idx);
		group.items.removeAllElements();
		this.groups.removeElementAt(idx);
		if (this.items.isEmpty()) {
			this.selectedIndex = -1;
		} else {
			this.selectedIndex = idx - 1;
		}
		// With no groups left, linesOf returns 0 without indexing groups, so this reset is valid
		// on an empty panel.
		this.resetSelection();
		this.rebuildScroller();
	}

	/**
	 * Drops the selected group; does nothing when there are no group names.
	 */
	public final void refresh() {
		if (!this.items.isEmpty()) {
			this.removeGroup(this.selectedIndex);
		}
	}

	// Entries with a colour marker wrap narrower to leave room for it
	private int linesOf(int index) {
		if (this.groups.isEmpty()) {
			return 0;
		}
		ItemGroup group = (ItemGroup) this.groups
				.elementAt(this.selectedIndex);
		if (group.items.size() == 0) {
			return 0;
		}
		// index must lie inside the selected group. The widths 180 and 195 must match lineOffset
		// and paintOverlay, or the highlight height will not match the drawn text.
		EventLine event = group.getItem(index);
		String[] lines;
		if (event.index != -1) {
			lines = UiUtil.fontTiny.wrapText(event.name, 180);
		} else {
			lines = UiUtil.fontTiny.wrapText(event.name, 195);
		}
		return lines.length;
	}

	public final int getSenderId() {
		if (!this.groups.isEmpty()) {
			return ((ItemGroup) this
					.groups.elementAt(this.selectedIndex)).x;
		}
		return 0;
	}

	/**
	 * Same as getSenderId but returns the y field. Groups with y equal to 2 are skipped by
	 * removeEvent and getCollectedIds.
	 */
	public final int getMode() {
		if (!this.groups.isEmpty()) {
			return ((ItemGroup) this
					.groups.elementAt(this.selectedIndex)).y;
		}
		return 0;
	}

	/**
	 * Counts the wrapped lines of items 0 to index - 1 in the selected group, which is the line
	 * where item index starts. Example: items that wrap to 2, 1 and 3 lines give lineOffset(2) =
	 * 3.
	 */
	private int lineOffset(int index) {
		int lines = 0;
		if (this.groups != null && !this.groups.isEmpty()) {
			ItemGroup group = (ItemGroup) this.groups
					.elementAt(this.selectedIndex);
			for (int i = 0; i < index; i++) {
				String[] itemLines;
				EventLine event = group.getItem(i);
				if (event.index != -1) {
					itemLines = UiUtil.fontTiny.wrapText(event.name, 180);
				} else {
					itemLines = UiUtil.fontTiny.wrapText(event.name, 195);
				}
				lines += itemLines.length;
			}
		}
		return lines;
	}
    
	/**
	 * Gathers line ids from all groups except those whose y is 2, in group order and then line
	 * order. The array is rebuilt one element larger for each id. Example: groups holding ids 3, 4
	 * and 7 give [3, 4, 7].
	 */
	public final int[] getCollectedIds() {
	    this.collectedIds = new int[0];
	    ItemGroup currentGroup = null;
	    for (int i = 0; i < this.groups.size(); ++i) {
	      currentGroup = (ItemGroup)this.groups.elementAt(i);
	      if (currentGroup.y != 2) {
	        for (int j = 0; j < currentGroup.items.size(); ++j) {
	          int quietBoxId = currentGroup.getItem(j).id;
	          int[] resultArray = new int[this.collectedIds.length];
	          System.arraycopy(this.collectedIds, 0, resultArray, 0, resultArray.length);
	          this.collectedIds = new int[this.collectedIds.length + 1];
	          System.arraycopy(resultArray, 0, this.collectedIds, 0, resultArray.length);
	          this.collectedIds[this.collectedIds.length - 1] = quietBoxId;
	        }
	      }
	    }
	    return this.collectedIds;
	  }

	  /**
	   * Returns the ids of the selected group's lines in order. It returns an empty array when
	   * there are no groups, when the selected slot is null, or when the group has no lines.
	   */
	  public final int[] getSelectedGroupIds()
	  {
	    if (this.groups.isEmpty()) {
	      return new int[0];
	    }
	    if (this.groups.elementAt(this.selectedIndex) == null) {
	      return new int[0];
	    }
	    if (((ItemGroup)this.groups.elementAt(this.selectedIndex)).items.isEmpty()) {
	      return new int[0];
	    }
	    ItemGroup currentGroup = (ItemGroup)this.groups.elementAt(this.selectedIndex);
	    int[] ids = new int[currentGroup.items.size()];
	    for (int i = 0; i < ids.length; ++i) {
	      ids[i] = currentGroup.getItem(i).id;
	    }
	    return ids;
	  }

	  /**
	   * Returns the id of the highlighted line, or -1 when there is no group or no line.
	   * scrollOffset must be a valid index, because Vector.elementAt throws otherwise.
	   */
	  public final int getSelectedId()
	  {
	    int selectedId = -1;
	    if (this.groups.isEmpty()) {
	      return -1;
	    }
	    ItemGroup group = (ItemGroup)this.groups.elementAt(this.selectedIndex);
	    if (group == null) {
	      return -1;
	    }
	    if (group.items.isEmpty()) {
	      return -1;
	    }
	    if (group.items.elementAt(this.scrollOffset) != null) {
	      selectedId = group.getItem(this.scrollOffset).id;
	    }
	    return selectedId;
	  }

	public final int getGroupCount() {
		return this.groups.size();
	}

	public final void addEntry(int groupX, String groupName, String text,
			int colorIndex, int groupY) {
		// This instance is used only for its x and y in the comparison below; a fresh group is
		// built if nothing matches.
		ItemGroup group = new ItemGroup(this, groupX, groupName, groupY);
		boolean found = false;
		for (int i = 0; i < this.groups.size(); ++i) {
			ItemGroup existing = (ItemGroup) this.groups.elementAt(i);
			// groupName is not compared, and if two groups match, both receive the line.
			if (group.x == existing.x && group.y == existing.y) {
				found = true;
				((ItemGroup) this.groups.elementAt(i)).addItem(colorIndex,
						text);
			}
		}
		// New groups go last in both items and groups, so their indexes stay paired.
		if (!found) {
			this.items.addElement(groupName);
			group = new ItemGroup(this, groupX, groupName, groupY);
			group.addItem(colorIndex, text);
			this.groups.addElement(group);
		}
		this.rebuildScroller();
	}

	/**
	 * Advances the scroll animation and clips to the text area. It then draws the highlight bar,
	 * followed by every line of the selected group shifted by scroller.getY.
	 */
	@Override
	protected final void paintOverlay(Graphics g) {
		if (this.scroller != null) {
			this.scroller.animate();
		}
		g.setClip(this.textX, this.textY, this.width - 6, this.height
				- this.lineHeight - 12);
		if (!this.groups.isEmpty()) {
			g.setColor(this.frames[4]);
			// selectedRows is 0 when the line has not been measured yet, such as after switching
			// groups.
			if (this.selectedRows == 0) {
				this.selectedRows = this.linesOf(this.scrollOffset);
			}
			g.fillRoundRect(this.textX, this.selectedLineOffset
					* this.rowHeight + this.scroller.getY(), this.x + this.width
					- this.textX - this.padY - this.padX,
					this.selectedRows * this.rowHeight, 7, 7);
		}
		if (!this.groups.isEmpty()) {
			int totalLines = 0;
			ItemGroup group = (ItemGroup) this.groups
					.elementAt(this.selectedIndex);
			int size = group.items.size();
			for (int i = 0; i < size; i++) {
				EventLine event = group.getItem(i);
				if (event == null) {
					continue;
				}
				String[] lines;
				// totalLines already includes this entry, so totalLines - lines.length is its
				// first line, where the 10-pixel marker is drawn.
				if (event.index != -1) {
					lines = UiUtil.fontTiny.wrapText(event.name, 180);
					totalLines += lines.length;
					g.setColor(this.typeColors[event.index]);
					g.fillRect(this.textX + this.padX,
							(totalLines - lines.length) * this.rowHeight + 3
									+ this.scroller.getY(), 10, 10);
				} else {
					lines = UiUtil.fontTiny.wrapText(event.name, 195);
					totalLines += lines.length;
				}
				for (int j = 0; j < lines.length; ++j) {
					if (event.index != -1) {
						// Marked entries are shifted 15 pixels right so the text clears the marker
						// square.
						UiUtil.fontTiny.drawString(g, lines[j], this.textX
								+ this.padX + 15, 0 + (j + totalLines - lines.length)
								* this.rowHeight
								+ this.scroller.getY(), 0);
						continue;
					}
					UiUtil.fontTiny.drawString(g, lines[j], this.textX
							+ this.padX, 0 + (j + totalLines - lines.length)
							* this.rowHeight
							+ this.scroller.getY(), 0);
				}
			}
		} else {
			// Fixed empty-list message, placed by GameLayout coordinates rather than by the
			// panel's own bounds.
			UiUtil.fontTiny.drawString(g, "           Không có sự kiện !",
					GameLayout.buttonX + 15, GameLayout.panelTopY - 15
							+ 72, 0);
		}
		// Restores a full-screen clip so that later painting is not cut off.
		g.setClip(0, 0, GameLayout.screenWidth, GameLayout.screenHeight);
	}

	/**
	 * Keys 12 and 13 move the highlight up or down one entry within the group, stopping at both
	 * ends. Keys 14 and 15 switch groups through handleSubKey. Unless key 12 returns early on an
	 * empty panel, the scroller is then centred on the highlighted entry's first line.
	 */
	@Override
	public final void handleKey(int keyCode) {
		switch (keyCode) {
		case 12: {
			if (this.groups.isEmpty()) {
				return;
			}
			ItemGroup group = (ItemGroup) this.groups
					.elementAt(this.selectedIndex);
			if (group.items.size() == 0) {
				return;
			}
			this.scrollOffset -= 1;
			if (this.scrollOffset < 0) {
				this.scrollOffset = 0;
			}
			this.selectedLineOffset = this.lineOffset(this.scrollOffset);
			this.selectedRows = this.linesOf(this.scrollOffset);
			break;
		}
		case 13: {
			if (this.groups.isEmpty()) {
				break;
			}
			ItemGroup group = (ItemGroup) this.groups
					.elementAt(this.selectedIndex);
			if (group.items.isEmpty()) {
				break;
			}
			// Clamps at the last entry. Example: with 3 entries, key 13 at offset 2 goes to 3 and
			// then back to 2.
			this.scrollOffset++;
			if (this.scrollOffset == ((ItemGroup) this.groups
					.elementAt(this.selectedIndex)).items.size()) {
				this.scrollOffset--;
			}
			this.selectedLineOffset = this.lineOffset(this.scrollOffset);
			this.selectedRows = this.linesOf(this.scrollOffset);
			break;
		}
		case 14:
		case 15: {
			this.handleSubKey(keyCode);
			break;
		}
		}
		if (this.scroller != null) {
			this.scroller.centerOn(this.textX,
					this.lineOffset(this.scrollOffset) * this.rowHeight);
		}
	}

	/**
	 * Key 14 selects the previous group and stops at 0; key 15 selects the next one and stops at
	 * the last name in items. Either key sets selectedRows to 0, so paintOverlay measures the
	 * first line of the new group again.
	 */
	@Override
protected final void handleSubKey(int keyCode) {
	switch (keyCode) {
		case 14: {
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}
			this.scrollOffset = 0;
			this.selectedRows = 0;
			this.selectedLineOffset = 0;
			this.rebuildScroller();
			break;
		}
		case 15: {
			if (!this.items.isEmpty()) {
				++this.selectedIndex;
				if (this.selectedIndex == this.items.size()) {
					this.selectedIndex = this.items.size() - 1;
				}
				this.scrollOffset = 0;
				this.selectedRows = 0;
				this.selectedLineOffset = 0;
				this.rebuildScroller();
			}
			break;
		}
	}
}
}
