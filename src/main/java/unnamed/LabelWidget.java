/*
 * Holds one text label as a map object and draws it with the shared medium font at the object's
 * position, shifted by the offsets given to paint; setLabel swaps the text and rejects null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelWidget extends MapObject {
	private String label;

	public LabelWidget(String text, int x, int y, int width, int height) {
		super(x, y, 1, height);
		this.label = text;
	}

	/**
	 * Throws NullPointerException whenever the argument is null.
	 */
	public final void setLabel(String text) {
		if(text != null) {
			this.label = text;
		} else {
			throw new NullPointerException();
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		UiUtil.fontMedium.drawString(g, this.label, this.x + offsetX, this.y + offsetY, 1);
	}
}
