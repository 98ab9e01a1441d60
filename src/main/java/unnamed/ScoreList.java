/*
 * Shows a selectable list of scored entries, read from the first count slots of the static arrays
 * names, ids, scores, colors and details. buildItems turns those slots into framed MenuEntry rows
 * and places one avatar from sprites beside each, so sprites and every array need at least count
 * elements first. handleKey moves the highlight, sends a request for the highlighted id, or opens
 * GameScreen's overlay2 with two choices and stays in state 1 until that overlay is confirmed or
 * closed. paint draws either an empty-list message or the rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScoreList {
	public static String[] names;
	public static int[] ids;
	public static int[] scores;
	public static int[] colors;
	public static String[] details;
	public static int count;
	/**
	 * Index of the highlighted row, shared by all instances and kept in step with the item whose
	 * visible flag is set.
	 */
	public static int selected;
	private MenuEntry[] items;
	private int normalImage = -1;
	private int selectedImage = -1;
	private byte leftMargin = 37;
	/**
	 * 0 while the list takes keys; 1 while overlay2 is open and takes them.
	 */
	byte state;
	public Avatar[] sprites;
	public byte mode = 1;

	public final void buildItems() {
		// With count 0 or less nothing changes, including any items left from an earlier build.
		if(count > 0) {
			this.items = new MenuEntry[count];
			this.normalImage = 20;
			this.selectedImage = 19;
			int itemY = 23;

            for (int i = 0; i < count; ++i) {
                String name = names[i];
                items[i] = new MenuEntry(name);
                items[i].enabled = true;
                MenuEntry entry = items[i];
                int rowHeight = (UiUtil.fontTiny.getHeight() << 1) + 3;
                // MenuEntry fields are used here as slot = left x, column = top y and row = width;
                // paint reads them the same way.
                entry.slot = leftMargin;
                entry.column = itemY;
                // Row width before fitting is the screen width minus the 37 px left margin and 5
                // px on the right.
                entry.row = Core.GameEngine.screenWidth - leftMargin - 5;
                entry.targetId = normalImage;
                entry.selectedTargetId = selectedImage;
                entry.leftWidth = 2;
                entry.middleWidth = 16;
                // The frame image is split into a 2 px left cap, a 16 px tile, and whatever width
                // remains as the right cap.
                entry.rightWidth = SpriteBank.getWidth2(entry.targetId) - entry.leftWidth - entry.middleWidth;
                entry.height = SpriteBank.getHeight2(entry.targetId);
                // shrink the width to a whole number of middle tiles and center it
                int tiles = (entry.row - entry.leftWidth - entry.rightWidth) / entry.middleWidth;
                int fittedWidth = entry.leftWidth + entry.rightWidth + entry.middleWidth * tiles;
                // Example: a 176 px screen gives a width of 134. With a 24 px image the right cap
                // is 6, tiles = 126 / 16 = 7, the fitted width is 120, and slot moves from 37 to
                // 44.
                entry.slot += (entry.row - fittedWidth) / 2;
                entry.row = fittedWidth;
                // Rows are spaced by two tiny-font lines plus 10 px.
                itemY += 10 + (UiUtil.fontTiny.getHeight() << 1);
                // The avatar sits 5 px into the left margin, so slot 44 gives x = 12.
                sprites[i].setPosition(items[i].slot - leftMargin + 5, items[i].column);
            }

            selected = 0;
            (items[selected]).visible = true;
		}
	}

	public final void handleKey(int key) {
		// Every key goes to overlay2 first. Keys 19 and 18 confirm, sending request 120 with 1 for
		// the first option or 0 for the second (any other index sends nothing); key 20 closes
		// without sending.
		if(this.state == 1) {
			GameScreen.instance.overlay2.handleKey(key);
			if(key == 19 || key == 18) {
				GameScreen.instance.overlay2.setVisible(false);
				if(GameScreen.instance.overlay2.getSelectedIndex() == 0) {
					GameScreen.instance.showMessage(StringTable.getString(1), true);
					ProtocolSender.getInstance();
					ProtocolSender.sendRequest120(1, 0, GameScreen.screenMode);
				}

				if(GameScreen.instance.overlay2.getSelectedIndex() == 1) {
					GameScreen.instance.showMessage(StringTable.getString(1), true);
					ProtocolSender.getInstance();
					ProtocolSender.sendRequest120(0, 0, GameScreen.screenMode);
				}

				this.state = 0;
			}

			if(key == 20) {
				GameScreen.instance.overlay2.setVisible(false);
				this.state = 0;
			}
		} else if(this.state == 0) {
			switch(key) {
			case 12:
				if(this.items != null) {
					this.items[selected].visible = false;
					if(selected == 0) {
						// Stepping up from row 0 wraps to the last row: selected becomes length,
						// then (length - 1) % length.
						selected = this.items.length;
					}

					selected = (selected - 1) % this.items.length;
					this.items[selected].visible = true;
				}
				break;
			case 13:
				if(this.items != null) {
					this.items[selected].visible = false;
					selected = (selected + 1) % this.items.length;
					this.items[selected].visible = true;
				}
				break;
			case 18:
				// Sends only when items exist and GameScreen's second label equals string 174.
				if(this.items != null && GameScreen.instance.labels[1].equals(StringTable.getString(174))) {
					ProtocolSender.getInstance();

					int index;
					// Finds the first row whose visible flag is set; if none is, ids[0] is sent
					// instead.
					for(index = 0; index < this.items.length && !this.items[index].visible; ++index) {
						;
					}

					int selectedId = index < this.items.length ? ids[index] : ids[0];
					ProtocolSender.sendRequest121(selectedId, GameScreen.slotName, GameScreen.screenMode);
				}
				break;
			case 19:
				// The answer is handled in state 1, on a later key.
				GameScreen.instance.overlay2.setOptions(new String[]{StringTable.getString(210), StringTable.getString(211)});
				GameScreen.instance.overlay2.setVisible(true);
				this.state = 1;
				break;
			case 20:
				GameScreen.phase = 1;
				GameScreen.state = 2;
			}
		}

	}

	/**
	 * For a non-empty list, mode 1 draws nothing, and neither does any other mode until buildItems
	 * has set items.
	 */
	public final void paint(Graphics g) {
		// An empty list shows string 203, centred horizontally at half the screen height.
		if(count == 0) {
			String message = StringTable.getString(203);
			int messageWidth = UiUtil.fontSmall.stringWidth(message);
			UiUtil.fontSmall.drawString(g, message, (Core.GameEngine.screenWidth - messageWidth) / 2, Core.GameEngine.screenHeight / 2, 0);
		} else {
			if(this.mode == 1 || this.items == null) {
				return;
			}

			for(int i = 0; i < this.items.length; ++i) {
				// item frame: left cap, tiled middle, right cap
				MenuEntry entry = this.items[i];
				int image = entry.targetId;
				// Enabled rows get a square as wide as the frame is high, just left of the frame,
				// with an outline on its left, top and bottom. The highlighted row repaints that
				// square with another fill and switches to the selected frame image.
				if(entry.enabled) {
					g.setColor(2699528);
					g.fillRect(entry.slot - entry.height, entry.column, entry.height, entry.height);
					g.setColor(6304799);
					g.fillRect(entry.slot - entry.height + 1, entry.column + 1, entry.height - 1, entry.height - 2);
				}

				if(entry.visible) {
					if(entry.enabled) {
						g.setColor(2699528);
						g.fillRect(entry.slot - entry.height, entry.column, entry.height, entry.height);
						g.setColor(14741111);
						g.fillRect(entry.slot - entry.height + 1, entry.column + 1, entry.height - 1, entry.height - 2);
					}

					image = entry.selectedTargetId;
				}

				SpriteBank.drawRegion(g, image, 0, 0, entry.leftWidth, entry.height, 0, entry.slot, entry.column, 20);
				int tileX = entry.slot + entry.leftWidth;
				// Uses the same whole-tile count as buildItems, so on a fitted row the tiles end
				// exactly at endX.
				int tiles = (entry.row - entry.leftWidth - entry.rightWidth) / entry.middleWidth;
				for(int t = 0; t < tiles; ++t) {
					SpriteBank.drawRegion(g, image, entry.leftWidth, 0, entry.middleWidth, entry.height, 0, tileX, entry.column, 20);
					tileX += entry.middleWidth;
				}

				int endX = entry.slot + entry.row - entry.rightWidth;
				// One more tile, anchored top-right (24) so it ends at endX, covers any gap the
				// whole tiles leave before the right cap; on a fitted row it simply redraws the
				// last tile.
				SpriteBank.drawRegion(g, image, entry.leftWidth, 0, entry.middleWidth, entry.height, 0, endX, entry.column, 24);
				SpriteBank.drawRegion(g, image, entry.leftWidth + entry.middleWidth, 0, entry.rightWidth, entry.height, 0, endX, entry.column, 20);

				this.sprites[i].paint(g, 0, 0);
				int textX = this.items[i].slot + 5;
				g.setColor(colors[i]);
				g.drawString(this.items[i].name + " - ", textX, this.items[i].column + 2, 20);
				String scoreText = CountdownTimer.addDotSeparators("" + scores[i]);
				// The score, with dot separators added, starts after the measured width of the
				// name and dash in the current font.
				UiUtil.fontMedium.drawString(g, scoreText, textX + g.getFont().stringWidth(this.items[i].name + " - "), this.items[i].column + 6, 0);

				String detail;
				// Drops one character at a time until the detail fits in four fifths of the row
				// width, for example 96 px for a 120 px row. An empty string always fits, so the
				// loop ends.
				for(detail = details[i]; UiUtil.fontTiny.stringWidth(detail) > this.items[i].row * 4 / 5; detail = detail.substring(0, detail.length() - 1)) {
					;
				}

				if(detail.length() < details[i].length()) {
					detail = detail + "...";
				}

				UiUtil.fontTiny.drawString(g, detail, textX, this.items[i].column + 2 + UiUtil.fontTiny.getHeight(), 0);
			}

		}
	}

	public final void clear() {
		// After clear, sprites must be set again before buildItems, which indexes it for each row;
		// paint returns early while items is null.
		this.sprites = null;
		this.items = null;
		this.normalImage = -1;
		this.selectedImage = -1;
	}
}
