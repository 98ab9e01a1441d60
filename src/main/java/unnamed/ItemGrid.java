/*
 * Shows a grid of 18x18 icons, five per row, one per GameLayout.codeNames entry, cut from one
 * sprite strip, with a highlighted cursor cell. moveCursor moves the cursor by key code and
 * getSelectedItem returns the name at column + 5 * row; paint draws only while visible and reads
 * colors, which releaseColors clears.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemGrid {
	public boolean visible = false;
	private int[] colors;
	private int row = 0;
	private int column = 0;
	private int rowCount;
	private int imageId;

	public ItemGrid() {
		try {
			this.imageId = GameLayout.selectedSlot;
			this.colors = GameLayout.paletteColors;
		} catch (Exception e) {
			Debug.print(e.toString());
		}

		// Rows round up: 12 names give 2 full rows plus 1, so 3.
		this.rowCount = GameLayout.codeNames.length / 5;
		if (GameLayout.codeNames.length % 5 > 0) {
			++this.rowCount;
		}

	}

	public final String getSelectedItem() {
		return GameLayout.codeNames[this.column + 5 * this.row];
	}

	public final void releaseColors() {
		this.colors = null;
	}

	public final void paint(Graphics g) {
		if (this.visible) {
			g.setColor(this.colors[3]);
			g.fillRoundRect(0, GameLayout.footerY - 3, 116, 147, 20, 20);
			g.setColor(this.colors[0]);
			g.drawRoundRect(0, GameLayout.footerY - 3, 116, 147, 20, 20);
			g.setColor(this.colors[2]);
			g.fillRoundRect(GameLayout.slotCount, GameLayout.footerY, 110, 141, 15, 15);
			g.setColor(this.colors[0]);
			g.drawRoundRect(GameLayout.slotCount, GameLayout.footerY, 110, 141, 15, 15);
			// Clamps the cursor row to 5, the last of the six rows drawn.
			if (this.row >= 5) {
				this.row = 5;
			}

			g.setColor(this.colors[3]);
			g.fillRoundRect(GameLayout.slotStep + 22 * this.column, GameLayout.footerTextY + this.row * 22, 18, 18, 0, 0);
			g.setColor(this.colors[0]);

			for (int rowIndex = 0; rowIndex < 6; ++rowIndex) {
				for (int columnIndex = 0; columnIndex < 5; ++columnIndex) {
					if (columnIndex + rowIndex * 5 < GameLayout.codeNames.length) {
						// Cells sit 22 px apart; item n is the 18 px slice at x = 18 * n in the
						// strip.
						SpriteBank.drawRegion(g, this.imageId, 18 * (columnIndex + 5 * rowIndex), 0, 18, 18, 0, GameLayout.slotStep + columnIndex * 22, GameLayout.footerTextY + rowIndex * 22, 0);
					}
				}
			}

		}
	}

	public final void moveCursor(int key) {
		switch(key) {
		case 12:
			--this.row;
			if (this.row < 0) {
				this.row = 0;
			}
			break;
		case 13:
			// Moving down wraps to row 0 after the last row.
			this.row = (this.row + 1) % this.rowCount;
			if (this.row > 5) {
				--this.row;
			}
			break;
		case 14:
			if (this.column > 0) {
				--this.column;
			}
			break;
		case 15:
			// Moving right wraps from column 4 to 0, while up and left stop at 0.
			this.column = (this.column + 1) % 5;
		}

		// Past the last name the cursor resets: with 12 names, row 2 column 2 is index 12 and goes
		// to (0, 0).
		if (this.column + 5 * this.row >= GameLayout.codeNames.length) {
			this.column = 0;
			this.row = 0;
		}

	}
}
