/*
 * Wraps a TextInputField in a framed box near the bottom of the screen, with an optional caption
 * above it. In icon mode the text may hold '#'-separated tags that match GameLayout.codeNames:
 * handleKey rebuilds the text around them on key 20, refresh turns them into blanks plus icon
 * positions, and paint shows that blanked text with icons over the gaps. refresh has to run after
 * the text changes for displayText and the icons to follow it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBox {
	private int x;
	private int y;
	private int width;
	private int height;
	private String text;
	private TextInputField field;
	private int maxLength;
	private int mode;
	private Vector tags;
	private int iconImageId;
	private int[] iconX;
	private int[] iconFrames;
	private boolean iconMode;
	private String displayText;
	private String caption;
	private boolean hasCaption;
	private int boxY;
	private int boxHeight;

	public TextBox() {
		this.maxLength = 20;
		this.mode = 0;
		this.iconImageId = -1;
		this.iconMode = false;
		this.caption = "";
		this.hasCaption = false;
		this.boxY = 0;
		this.boxHeight = 0;
		this.text = "";
		this.init();
	}

	public TextBox(String text, int mode) {
		this.maxLength = 20;
		this.mode = 0;
		this.iconImageId = -1;
		this.iconMode = false;
		this.caption = "";
		this.hasCaption = false;
		this.boxY = 0;
		this.boxHeight = 0;
		this.text = text;
		this.mode = mode;
		this.init();
	}

	/**
	 * Icon mode whatever style and withIcons hold; displayText is the raw text, with no icons,
	 * until refresh.
	 */
	public TextBox(String text, int style, boolean withIcons) {
		this.maxLength = 20;
		this.mode = 0;
		this.iconImageId = -1;
		this.iconMode = false;
		this.caption = "";
		this.hasCaption = false;
		this.boxY = 0;
		this.boxHeight = 0;
		this.text = text;
		this.displayText = text;
		this.mode = 0;
		this.iconMode = true;
		this.init();
	}

	/**
	 * Field mode 1 with an 11-character limit, whatever style and variant hold.
	 */
	public TextBox(String text, int style, int variant) {
		this.maxLength = 20;
		this.mode = 0;
		this.iconImageId = -1;
		this.iconMode = false;
		this.caption = "";
		this.hasCaption = false;
		this.boxY = 0;
		this.boxHeight = 0;
		this.text = text;
		this.mode = 1;
		this.maxLength = 11;
		this.init();
	}

	public final void setCaption(String caption) {
		this.caption = caption;
		this.hasCaption = true;
	}

	public final void setText(String text) {
		this.text = text;
		this.field.setText(text);
	}

	private void init() {
		// The field starts empty whatever text was passed; setText, append2 or an icon-mode paint
		// copies text into it.
		this.field = new TextInputField("", this.maxLength, this.mode);
		this.field.setBounds(0, 0, 0, 25, 0xFFFFFF, GameLayout.screenWidth, GameLayout.screenHeight);
		this.field.showModeIcon = false;
		this.field.focus();
		this.iconImageId = GameLayout.selectedSlot;
		this.x = 10;
		// The box bottom lands 28 px above the screen bottom: with screen height 320 and field
		// height 25, y is 247 and the box is 45 px tall, with the field 10 px inside on every
		// side.
		this.y = GameLayout.screenHeight - (this.field.height + 20 + 18 + 10);
		this.width = GameLayout.screenWidth - 20;
		this.height = this.field.height + 20;
		this.field.x = this.x + 10;
		this.field.y = this.y + 10;
		this.field.width = this.width - 20;
	}

	public final void dispose() {
		if (this.field != null) {
			this.field = null;
		}

	}

	public final void append2(String suffix) {
		String combined = this.text;
		// The whole suffix is added only if the result stays under maxLength: with the default 20,
		// adding 3 characters to 17 gives 20 and nothing changes.
		if ((combined = new StringBuffer().append(combined).append(suffix).toString()).length() < this.maxLength) {
			this.text = new StringBuffer().append(this.text).append(suffix).toString();
			this.field.setText(this.text);
		}

	}

	public final void handleKey(int key, int state) {
		this.field.handleKey(key, state);
		if (this.iconMode) {
			this.text = this.field.getText();
			// Key 20 is applied to the tag list only when the text is non-empty; a text of only '#'
			// gives no tags, so the list is checked before lastElement.
			if (key == 20 && !this.text.equals("")) {
				this.parseTags(this.text);
				// If the last tag is a known code name it is dropped from the list.
				if (!this.tags.isEmpty() && indexOfTag(this.tags.lastElement().toString()) < GameLayout.codeNames.length) {
					this.tags.removeElementAt(this.tags.size() - 1);
				}

				// Text is rebuilt from the remaining tags, rewrapping known names in '#' and
				// joining the rest as they are: 'hi#smile#', with smile a known name, becomes
				// 'hi'. The field keeps its old text until the next icon-mode paint copies this
				// one in.
				this.text = "";

				for (int index = 0; index < this.tags.size(); ++index) {
					if (indexOfTag(this.tags.elementAt(index).toString()) < GameLayout.codeNames.length) {
						this.text = new StringBuffer().append(this.text).append("#").toString();
						this.text = new StringBuffer().append(this.text).append(this.tags.elementAt(index)).toString();
						this.text = new StringBuffer().append(this.text).append("#").toString();
					} else {
						this.text = new StringBuffer().append(this.text).append(this.tags.elementAt(index)).toString();
					}
				}
			}
		}

	}

	public final void refresh() {
		// Clearing the field leaves text untouched; in icon mode text is re-parsed to rebuild
		// displayText and the icon slots.
		this.field.clear();
		if (this.iconMode) {
			this.parseTags(this.text);
			String shown = "";

			// Known tags are replaced by blanks; their icons are drawn over the gap.
			for (int index = 0; index < this.tags.size(); ++index) {
				if (indexOfTag((String) this.tags.elementAt(index)) >= GameLayout.codeNames.length) {
					shown = new StringBuffer().append(shown).append((String) this.tags.elementAt(index)).toString();
				} else {
					shown = new StringBuffer().append(shown).append("      ").toString();
				}
			}

			this.displayText = shown;
			int iconCount = 0;

			int index;
			for (index = 0; index < this.tags.size(); ++index) {
				if (indexOfTag(this.tags.elementAt(index).toString()) < GameLayout.codeNames.length) {
					++iconCount;
				}
			}

			// Counting first sizes the arrays; the layout pass then starts 5 px into the field and
			// advances six blanks' width per icon or the tag's own width for plain text, matching
			// displayText.
			this.iconX = new int[iconCount];
			this.iconFrames = new int[iconCount];
			int cursorX = this.field.x + 5;
			iconCount = 0;

			for (index = 0; index < this.tags.size(); ++index) {
				if (indexOfTag(this.tags.elementAt(index).toString()) < GameLayout.codeNames.length) {
					this.iconFrames[iconCount] = indexOfTag(this.tags.elementAt(index).toString());
					this.iconX[iconCount] = cursorX;
					cursorX += UiUtil.fontTiny.stringWidth("      ");
					++iconCount;
				} else {
					cursorX += UiUtil.fontTiny.stringWidth(this.tags.elementAt(index).toString());
				}
			}

		}
	}

	public final String getText() {
		return this.field.getText();
	}

	/**
	 * Per-frame hook: runs the field's cursor and multi-tap timers.
	 */
	public final void update() {
		this.field.tick();
	}

	public final void paint(Graphics g) {
		if (this.hasCaption) {
			// A caption grows the box 20 px upward while the field stays put; the caption is
			// centred 10 px above y.
			this.boxHeight = this.height + 20;
			this.boxY = this.y - 20;
		} else {
			this.boxHeight = this.height;
			this.boxY = this.y;
		}

		g.setColor(16750099);
		g.fillRoundRect(this.x, this.boxY, this.width, this.boxHeight, 10, 10);
		g.setColor(10703104);
		g.drawRoundRect(this.x, this.boxY, this.width, this.boxHeight, 10, 10);
		g.setColor(5192975);
		g.fillRoundRect(this.x + 2, this.boxY + 2, this.width - 4, this.boxHeight - 4, 10, 10);
		g.setColor(10703104);
		g.drawRoundRect(this.x + 2, this.boxY + 2, this.width - 4, this.boxHeight - 4, 10, 10);
		if (this.hasCaption) {
			UiUtil.fontSmall.drawString(g, this.caption, this.x + (this.width >> 1), this.y - 10, 1);
		}

		if (this.iconMode) {
			// The field holds displayText only while drawing, so getText afterwards returns the
			// tagged text.
			this.field.setText(this.displayText);
			this.field.paint(g);
			this.field.setText(this.text);
			if (this.iconX != null) {
				for (int index = 0; index < this.iconX.length; ++index) {
					SpriteBank.drawRegion(g, this.iconImageId, 18 * this.iconFrames[index], 0, 18, 18, 0, this.iconX[index], this.field.y + 3, 0);
				}

			}
		} else {
			this.field.paint(g);
		}
	}

	// Index of the code name matching the tag, ignoring case and the enclosing characters; codeNames.length if none.
	private static int indexOfTag(String tag) {
		int found = GameLayout.codeNames.length;

		for (int index = 0; index < GameLayout.codeNames.length; ++index) {
			// First and last characters of each code name are stripped before a case-insensitive
			// compare, so '#abc#' matches 'ABC'; with duplicates the last match wins.
			String name = GameLayout.codeNames[index].substring(1, GameLayout.codeNames[index].length() - 1);
			if (tag.toLowerCase().equals(name.toLowerCase())) {
				found = index;
			}
		}

		return found;
	}

	// Splits the text at '#' characters into tags.
	private void parseTags(String source) {
		// A '#' at index 0 never splits; each later '#' ends the piece begun at the previous '#',
		// whose leading '#' is dropped, and the tail is taken at the last character: 'hi#smile#x'
		// gives hi, smile, x. A final '#' only splits, and empty pieces and empty text give no
		// tags.
		int start = 0;
		this.tags = new Vector();

		for (int index = 0; index < source.length(); ++index) {
			int previous;
			String part;
			if (source.charAt(index) == '#' && index != 0) {
				previous = start;
				start = index;
				if (index - previous > 0) {
					part = source.substring(previous, start);
					if (part.charAt(0) == '#') {
						part = part.substring(1);
						if (part.length() > 0) {
							this.tags.addElement(part);
						}
					} else if (part.length() > 0) {
						this.tags.addElement(part);
					}
				}
			} else if (index == source.length() - 1) {
				part = source.substring(start);
				if (part.charAt(0) == '#') {
					part = part.substring(1);
					if (part.length() > 0) {
						this.tags.addElement(part);
					}
				} else if (part.length() > 0) {
					this.tags.addElement(part);
				}
			}
		}

	}
}
