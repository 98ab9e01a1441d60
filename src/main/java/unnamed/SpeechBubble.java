/*
 * Draws a rounded speech bubble with a small tail pointing down at a given point, holding one row
 * of text segments. setText sizes the box from the text's '|' sections and splits the text into
 * segments at each '#'. paint lays the segments out left to right; in icon mode, a segment that
 * names a GameLayout.codeNames entry is drawn as an 18 px icon from the iconImage strip instead.
 * setVisible records the time, and updateTimeout, when called, hides the bubble once timeout
 * milliseconds have passed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpeechBubble {
	private String text;
	public int width;
	private int height;
	private int lineStart = 0;
	private int lineEnd = 0;
	private boolean visible;
	private Vector lines;
	private int bubbleX;
	private int bubbleY;
	private int textX = 0;
	/**
	 * Milliseconds before updateTimeout hides the bubble; -1 keeps it shown. Being a short, it
	 * holds at most 32767.
	 */
	private short timeout = 2000;
	private long shownAt;
	private boolean iconMode = false;
	/**
	 * Index 0 is the outline and text colour; index 1 is the fill.
	 */
	private int[] colors = new int[]{0, 16777215};
	private int iconImage;

	public SpeechBubble() {
		try {
			// Sprite id of the icon strip, read once at construction.
			this.iconImage = GameLayout.selectedSlot;
		} catch (Exception e) {
			Debug.print(e.toString());
		}

		this.text = "";
		this.height = 0;
		this.width = 0;
		this.bubbleX = this.bubbleY = 0;
	}

	public SpeechBubble(boolean withIcons) {
		// Differs from the no-argument constructor only in turning on icon mode for paint.
		this.iconMode = true;

		try {
			this.iconImage = GameLayout.selectedSlot;
		} catch (Exception e) {
			Debug.print(e.toString());
		}

		this.text = "";
		this.height = 0;
		this.width = 0;
		this.bubbleX = this.bubbleY = 0;
	}

	public final void updateTimeout() {
		// Hides the bubble only when a timeout is set, the bubble is shown, and more than timeout
		// ms have passed since the last setVisible.
		if(this.timeout != -1 && this.visible && System.currentTimeMillis() - this.shownAt > (long)this.timeout) {
			this.visible = false;
		}

	}

	public final void setTimeout(short timeout) {
		this.timeout = timeout;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
		// Every call restarts the timeout clock, including one that hides the bubble.
		this.shownAt = System.currentTimeMillis();
	}

	/**
	 * value must not be null. The width is the widest '|' section plus 10, and the height is one
	 * tiny-font line per section plus 10. Each measured section keeps its trailing '|', and a '|'
	 * as the last character does not start a new line.
	 */
	public final void setText(String value) {
		int start = 0;
		byte lineCount = 1;
		int maxWidth = 0;

		int separator;
		int lineWidth;
		// For "ab|cd" the loop measures "ab|", moves start to 3 and counts 2 lines; the tail "cd"
		// is measured after the loop.
		while((separator = value.indexOf('|', start)) != -1 && ++separator < value.length()) {
			lineWidth = UiUtil.fontTiny.stringWidth(value.substring(start, separator));
			if(maxWidth < lineWidth) {
				maxWidth = lineWidth;
			}

			start = separator;
			++lineCount;
		}

		lineWidth = (short)UiUtil.fontTiny.stringWidth(value.substring(start, value.length()));
		if(maxWidth < lineWidth) {
			maxWidth = lineWidth;
		}

		this.text = value;
		this.height = UiUtil.fontTiny.getHeight() * lineCount + 10;
		this.width = maxWidth + 10;
		value = this.text;
		this.lines = new Vector();

        // split the text into segments at each '#'
        for (int i = 0; i < value.length(); ++i) {
            String segment;
            // lineEnd marks where the previous segment ended, and a segment that begins with the
            // '#' that closed it loses that character, so "ab#cd" yields "ab" and "cd". A '#' at
            // index 0 is not a split point, yet the segment it starts is still stripped of it.
            if (value.charAt(i) == '#' && i != 0) {
                this.lineStart = this.lineEnd;
                this.lineEnd = i;
                if (this.lineEnd - this.lineStart > 0) {
                    String part = value.substring(this.lineStart, this.lineEnd);
                    if (part.charAt(0) == '#') {
                        part = part.substring(1);
                        if (part.length() > 0) {
                            this.lines.addElement(part);
                        }
                    } else if (part.length() > 0) {
                        this.lines.addElement(part);
                    }
                }
            } else if (i == value.length() - 1) {
                // The last character closes the final segment, unless it is itself a '#', which
                // the branch above handles, leaving nothing after it.
                segment = value.substring(this.lineEnd);
                if (segment.charAt(0) == '#') {
                    segment = segment.substring(1);
                    if (segment.length() > 0) {
                        this.lines.addElement(segment);
                    }

                    continue;
                }

                if (segment.length() > 0) {
                    this.lines.addElement(segment);
                }
            }
        }

		// Resets the split markers so the next setText starts from index 0, since the loop reads
		// lineEnd as the start of each segment.
		this.lineStart = 0;
		this.lineEnd = 0;
	}

	/**
	 * Compares code case-insensitively with each codeNames entry minus its first and last
	 * characters, so entries need at least two characters. Returns the last match, or
	 * codeNames.length when nothing matches.
	 */
	private static int findIconIndex(String code) {
		int index = GameLayout.codeNames.length;

		for(int i = 0; i < GameLayout.codeNames.length; ++i) {
			String name;
			if((name = GameLayout.codeNames[i].substring(1, GameLayout.codeNames[i].length() - 1)).toLowerCase().equals(code.toLowerCase())) {
				index = i;
			}
		}

		return index;
	}

	/**
	 * lines is built by setText, so setText must run before a visible bubble is painted.
	 */
	public final void paint(Graphics g, int x, int y) {
		if(this.visible) {
			// The box is centred 10 px right of x and ends 10 px above y: a 60x30 bubble at (100,
			// 200) starts at (80, 160).
			this.bubbleX = x + 10 - (this.width >> 1);
			this.bubbleY = y - this.height - 10;
			g.setColor(this.colors[1]);
			g.fillRoundRect(this.bubbleX, this.bubbleY, this.width, this.height, 10, 10);
			g.setColor(this.colors[0]);
			g.drawRoundRect(this.bubbleX, this.bubbleY, this.width, this.height, 10, 10);
			g.setColor(this.colors[1]);
			// The tail's top row at y - 11 paints over the box's bottom outline so the tail joins
			// the fill, and it narrows to (x + 10, y - 5); the two lines then outline its slanted
			// sides.
			g.fillTriangle(x + 5, y - 11, x + 15, y - 11, x + 10, y - 5);
			g.setColor(0);
			g.drawLine(x + 5, y - 10, x + 10, y - 5);
			g.drawLine(x + 15, y - 10, x + 10, y - 5);
			g.setColor(this.colors[0]);
			this.textX = this.bubbleX + 5;
			if(this.iconMode) {
				for(int i = 0; i < this.lines.size(); ++i) {
					// Segments with no matching code name are drawn as text; matches draw the icon
					// at x = 18 * index in the strip, all on the same row.
					if(findIconIndex((String)this.lines.elementAt(i)) >= GameLayout.codeNames.length) {
						UiUtil.fontTiny.drawString(g, (String)this.lines.elementAt(i), this.textX, this.bubbleY + 5, 0);
						this.textX += UiUtil.fontTiny.stringWidth((String)this.lines.elementAt(i));
					} else {
						SpriteBank.drawRegion(g, this.iconImage, 18 * findIconIndex((String)this.lines.elementAt(i)), 0, 18, 18, 0, this.textX, this.bubbleY + 5, 0);
						this.textX += 18;
					}
				}

			} else {
				for(int i = 0; i < this.lines.size(); ++i) {
					UiUtil.fontTiny.drawString(g, (String)this.lines.elementAt(i), this.textX, this.bubbleY + 5, 0);
					this.textX += UiUtil.fontTiny.stringWidth((String)this.lines.elementAt(i));
				}

			}
		}
	}
}
