/*
 * Draws a two-state check box: a box sprite, its label in the tiny font, and a rounded two-tone
 * highlight while focused. toggle and setChecked keep checked and frame in step, and paint draws
 * IMAGE_IDS[frame]; the static block fills IMAGE_IDS before a constructor reads it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBox {
	public boolean checked = false;
	private String label;
	/**
	 * Sprite ids by frame: index 0 for unchecked, index 1 for checked.
	 */
	private static int[] IMAGE_IDS;
	private int frame;
	private int x;
	private int y;
	private int width;
	public int height;
	public boolean focused;
	private int colorIndex;
	private int[][] colorPalettes;

	public CheckBox() {
		this.frame = 0;
		this.focused = false;
		this.colorIndex = 0;
		this.colorPalettes = new int[][]{{10542066, 5618661, 3057109}, {10857471, 6055423, 3555561}, {15183348, 13855977, 12073939}, {16769186, 16765835, 16762482}, {10547916, 5629347, 2603638}};
	}

	public CheckBox(String label, int x, int y, int tag, boolean option) {
		this.frame = 0;
		this.focused = false;
		this.colorIndex = 0;
		this.colorPalettes = new int[][]{{10542066, 5618661, 3057109}, {10857471, 6055423, 3555561}, {15183348, 13855977, 12073939}, {16769186, 16765835, 16762482}, {10547916, 5629347, 2603638}};
		this.label = label;
		this.x = x;
		this.y = y;
		this.focused = false;
		this.checked = false;
		// Width is the label plus 20 px for the box and gap; height is the unchecked sprite's, or
		// 0 when SpriteBank reports none.
		this.width = UiUtil.fontTiny.stringWidth(label) + 20;
		if (0 < SpriteBank.getHeight2(IMAGE_IDS[0])) {
			this.height = SpriteBank.getHeight2(IMAGE_IDS[0]);
		} else {
			this.height = 0;
		}

	}

	public final void paint(Graphics g) {
		if (this.focused) {
			// Two-tone highlight behind the box, then a rounded outline.
			int left = this.x - 4;
			int top = this.y - 4;
			// The highlight reaches 4 px past the box on the left and top and 2 px on the right
			// and bottom: a 40x16 box at (10, 20) gives 46x22 from (6, 16).
			int boxWidth = this.width + 6;
			int boxHeight = this.height + 4 + 2;
			int topColor = this.getColor(0);
			int bottomColor = this.getColor(1);
			int fillHeight = boxHeight;
			g.setColor(topColor);
			// Odd heights round up so the halves match: 23 gives halves of 12.
			if (fillHeight % 2 != 0) {
				++fillHeight;
			}

			int half = fillHeight >> 1;

			int line;
			for (line = 0; line <= 0; ++line) {
				g.drawLine(left + 1, top, left + boxWidth - 1 - 1, top);
			}

			g.fillRect(left, top + 1, boxWidth, half - 1);
			g.setColor(bottomColor);

			for (line = 0; line <= 0; ++line) {
				g.drawLine(left + 1, top - 1 + fillHeight, left + boxWidth - 2, top - 1 + fillHeight);
			}

			g.fillRect(left, top + half, boxWidth, half - 1);
			g.setColor(this.getColor(2));
			int outlineX = this.x - 4;
			int outlineY = this.y - 4;
			int outlineWidth = this.width + 6;
			int outlineHeight = this.height + 4 + 2;
			// The outline is 1 px larger than the highlight, with sides inset 2 px and single
			// pixels at the corners.
			++outlineWidth;
			++outlineHeight;
			g.fillRect(outlineX + 2, outlineY, outlineWidth - 4, 1);
			g.fillRect(outlineX + 2, outlineY + outlineHeight - 1, outlineWidth - 4, 1);
			g.fillRect(outlineX, outlineY + 2, 1, outlineHeight - 4);
			g.fillRect(outlineX + outlineWidth - 1, outlineY + 2, 1, outlineHeight - 4);
			g.fillRect(outlineX + 1, outlineY + 1, 1, 1);
			g.fillRect(outlineX + 1, outlineY + outlineHeight - 2, 1, 1);
			g.fillRect(outlineX + outlineWidth - 2, outlineY + 1, 1, 1);
			g.fillRect(outlineX + outlineWidth - 2, outlineY + outlineHeight - 2, 1, 1);
		}

		// Anchor 20 is TOP | LEFT; the label starts 3 px right of the sprite and is centred on the
		// box's height.
		SpriteBank.drawImage(g, IMAGE_IDS[this.frame], this.x, this.y, 20);
		UiUtil.fontTiny.drawString(g, this.label, this.x + SpriteBank.getWidth2(IMAGE_IDS[this.frame]) + 3, this.y - (UiUtil.fontTiny.getHeight() >> 1) + (this.height >> 1), 0);
	}

	/**
	 * Ignores the key and always returns false.
	 */
	public final boolean toggle(int key) {
		this.checked = !this.checked;
		this.frame = (this.frame + 1) % 2;
		return false;
	}

	public final void setChecked(boolean value) {
		this.checked = value;
		this.frame = value ? 1 : 0;
	}

	/**
	 * Reads only the first palette: 0 for the upper fill, 1 for the lower fill, 2 for the outline.
	 */
	private int getColor(int index) {
		return this.colorPalettes[0][index];
	}

	static {
		try {
			IMAGE_IDS = new int[2];
			IMAGE_IDS[0] = 1;
			IMAGE_IDS[1] = 2;
		} catch (Exception e) {
			System.out.println("error load checkBoxImage");
		}

	}
}
