/*
 * A single-line text entry box for keypad phones. Digit keys 0 to 9 either multi-tap through
 * letter groups or insert the digit itself, while character codes passed as handleKey's second
 * argument are inserted directly once any letter code has been seen. text holds the content and
 * cursor the insertion point. In password fields maskedText shadows text with asterisks and
 * briefly reveals the last typed character. updateDisplay keeps scrollOffset so the cursor stays
 * inside the visible width, and paint draws the box, mode tag, text and cursor. tick must run once
 * per frame to count down the reveal and blink timers and to end a multi-tap sequence.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInputField
{
	/**
	 * Letter table used by multi-tap, either lowerKeys or upperKeys depending on mode; stays null
	 * when constructed with inputMode 1 until the mode key selects mode 0 or 1.
	 */
	private java.lang.String currentKeys[];
	/**
	 * Indexed by keypad digit; repeated presses walk the string, which ends with the digit itself,
	 * so key 0 gives space then '0'.
	 */
	private java.lang.String lowerKeys[] = {
		" 0", ".,?!\"1-()@/:*+<=>;_$%&", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
	};
	private java.lang.String upperKeys[] = {
		" 0", ".,?!\"1-()@/:*+<=>;_$%&", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
	};
	/**
	 * Mode tag labels indexed by mode; the drawn label's width also narrows the text area in
	 * updateDisplay and paint.
	 */
	private java.lang.String modeNames[] = {
		"abc", "ABC", "123"
	};
	/**
	 * 0 lowercase, 1 uppercase, 2 digits; key code 10 advances it cyclically.
	 */
	private int mode = 0;
	/**
	 * inputMode restored when the mode key returns to mode 0 or 1.
	 */
	private int initialMode = 0;
	private java.lang.String text;
	private boolean isPassword;
	private java.lang.String maskedText;
	private java.lang.String displayText;
	/**
	 * Insertion index into text, kept between 0 and text.length().
	 */
	private int cursor;
	/**
	 * Frame counter driving the blink: the cursor shows while tick/5 is even, so 5 ticks on and 5
	 * off.
	 */
	private int tick;
	private int maxLength;
	/**
	 * Horizontal pixel offset added to the text's x position; updateDisplay keeps it at 0 or
	 * below.
	 */
	private int scrollOffset;
	/**
	 * Last digit key pressed, compared by multi-tap; the negative sentinels never equal a digit or
	 * '-', so the next press starts a new character.
	 */
	private int lastKey;
	/**
	 * Ticks left, set to 14, during which a password's last character stays visible and the cursor
	 * stays solid; when it reaches zero, tick ends the multi-tap sequence.
	 */
	private int showCharTimer;
	private int multiTapIndex;
	private int cursorBlink;
	/**
	 * 0 for multi-tap letters, 1 for digits only; a constructor value of 2 marks a password field
	 * and is stored as 0.
	 */
	private int inputMode;
	public int height;
	public int width;
	public int x;
	public int y;
	public boolean focused;
	/**
	 * Static, so shared by every field: once any code from 65 to 122 arrives, all fields insert
	 * typed characters directly.
	 */
	private static boolean alphaTyped;
	private int clipWidth;
	private int clipHeight;
	public boolean showModeIcon;
	private int textOffset;
	/**
	 * Focused fill, unfocused fill, focused border, unfocused border and mode tag background, in
	 * that order.
	 */
	private int colors[] = {
		0xf9e4cd, 0xffffff, 0xaa000a, 0x050505, 0xfa9100
	};
	
	/**
	 * The box height is fixed at 25 pixels whatever is passed; clipW and clipH are the clip that
	 * paint restores when it finishes.
	 */
	public final void setBounds(int x, int y, int width, int height, int direction, int clipW, int clipH)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = 25;
		this.clipWidth = clipW;
		this.clipHeight = clipH;
	}
	
	public final void focus()
	{
		focused = true;
	}
	
	public final void setY(int n)
	{
		this.y = n;
	}
	
	/**
	 * inputMode 1 starts in digit mode 2; inputMode 2 builds a password field that uses multi-tap
	 * letters. text must not be null, since its length becomes the cursor.
	 */
	public TextInputField(java.lang.String text, int maxLength, int inputMode)
	{
		currentKeys = null;
		this.text = "";
		isPassword = false;
		maskedText = "";
		displayText = "";
		cursor = 0;
		tick = 0;
		this.maxLength = 255;
		scrollOffset = 0;
		lastKey = -1983;
		showCharTimer = 0;
		multiTapIndex = 0;
		cursorBlink = 10;
		this.inputMode = 0;
		height = 0;
		width = 0;
		x = 0;
		y = 0;
		focused = false;
		clipWidth = 0;
		clipHeight = 0;
		showModeIcon = true;
		textOffset = 0;
		if(inputMode != 1)
			currentKeys = lowerKeys;
		this.text = text;
		this.maxLength = maxLength;
		initialMode = inputMode;
		this.inputMode = inputMode;
		if(inputMode == 1)
			mode = 2;
		if(inputMode == 2)
		{
			initialMode = 0;
			this.inputMode = 0;
			isPassword = true;
			// cursor and showCharTimer are still 0 here, so the mask is all asterisks.
			updateMask();
			displayText = maskedText;
			System.out.println((new StringBuffer()).append("setpass ").append(text).append(" >> ").append(displayText).append(">>").append(maskedText).toString());
		}
		cursor = text.length();
	}
	
	/**
	 * Removes the character before the cursor from text and from maskedText at the same index,
	 * keeping the mask in step without rebuilding it; does nothing at cursor 0.
	 */
	private void deleteChar()
	{
		if(cursor > 0 && text.length() > 0)
		{
			text = (new StringBuffer()).append(text.substring(0, cursor - 1)).append(text.substring(cursor, text.length())).toString();
			if(isPassword)
				maskedText = (new StringBuffer()).append(maskedText.substring(0, cursor - 1)).append(maskedText.substring(cursor, maskedText.length())).toString();
			cursor--;
			updateDisplay();
		}
	}
	
	public final void clear()
	{
		text = "";
		cursor = 0;
		scrollOffset = 0;
		// Ends any pending multi-tap; updateMask empties the mask, and paint recomputes
		// displayText.
		lastKey = -43;
		updateMask();
	}
	
	private void updateDisplay()
	{
		if(isPassword)
		{
			displayText = maskedText;
		} else
		{
			displayText = text;
		} 
		// Visible text width: box width minus a 7 px left pad, the mode label and a 7 px right
		// pad; width 100 with an 18 px label gives 68.
		int n = width - 7 - UiUtil.fontTiny.stringWidth(modeNames[mode]) - 7;
		int stringWidth = UiUtil.fontTiny.stringWidth(displayText);
		int cw = UiUtil.fontTiny.stringWidth(displayText.substring(0, cursor));
		// When scrolled and the text's end sits left of the right edge, shift right so the end
		// lines up with it.
		if(scrollOffset < 0 && stringWidth + scrollOffset < n)
			scrollOffset = n - stringWidth;
		// Keep the cursor's pixel position between 0 and n. Text 120 px wide with the cursor at
		// the end and an offset of 0 gives 120 ≥ 68, so the offset becomes -52.
		if(scrollOffset + cw <= 0)
			scrollOffset = -cw;
		else
		if(scrollOffset + cw >= n)
			scrollOffset = n - cw;
		if(scrollOffset > 0)
			scrollOffset = 0;
	}
	
	private void insertChar(int n)
	{
		try
		{
			// Does nothing when the field is full; any exception is swallowed and drops the
			// character.
			if(text.length() < maxLength)
			{
				java.lang.String text = (new StringBuffer()).append(this.text.substring(0, cursor)).append((char)n).toString();
				if(cursor < this.text.length())
					text += this.text.substring(cursor, this.text.length());
				this.text = text;
				cursor++;
				updateMask();
				updateDisplay();
			} 
		}
		catch(Exception e)
		{
			return;
		}
	}
	
	/**
	 * n is a key code and lastKey a character code. Returns true for the mode key and for
	 * non-digit keys, and false after character or digit input.
	 */
	public final boolean handleKey(int n, int lastKey)
	{
		// Mode 2 switches to digit input and saves the current inputMode; modes 0 and 1 restore it
		// and choose the letter case.
		if(n == 10)
		{
			System.out.println((new StringBuffer()).append("Mode=").append(modeNames[mode]).toString());
			mode++;
			if(mode >= modeNames.length)
				mode = 0;
			int newMode = mode;
			if(newMode == 0)
			{
				inputMode = initialMode;
				currentKeys = lowerKeys;
			} else
			if(newMode == 1)
			{
				inputMode = initialMode;
				currentKeys = upperKeys;
			} else
			if(newMode == 2 && (inputMode == 0 || isPassword))
			{
				initialMode = inputMode;
				inputMode = 1;
			}
			mode = newMode;
			return true;
		}
		if(n == 11)
			return true;
		// A letter code A to z turns direct typing on for good; this path runs even when the field
		// is not focused.
		if(lastKey >= 65 && lastKey <= 122)
			alphaTyped = true;
		if(alphaTyped)
		{
			if(lastKey == 45)
			{
				// a second '-' in quick succession becomes '_'
				if(lastKey == this.lastKey && showCharTimer > 0 && cursor > 0 && text.charAt(cursor - 1) == '-')
				{
					text = (new StringBuffer()).append(text.substring(0, cursor - 1)).append('_').append(text.substring(cursor, text.length())).toString();
					displayText = text;
					updateMask();
					updateDisplay();
					// After the underscore, a third '-' inserts a fresh '-'.
					this.lastKey = -1984;
					return false;
				}
				// Records '-' and opens a 14-tick window for the underscore substitution.
				this.lastKey = 45;
				showCharTimer = 14;
			}
			if(lastKey >= 32)
			{
				if(isPassword)
					showCharTimer = 14;
				// Digit mode accepts only '0' to '9'; other codes are dropped but still reported
				// as handled input.
				if(inputMode == 1)
				{
					if(lastKey >= 48 && lastKey <= 57)
						insertChar(lastKey);
					return false;
				}
				// Modes 0 and 1 force the case of the typed letter.
				if(mode == 0)
					lastKey = (new StringBuffer()).append("").append((char)lastKey).toString().toLowerCase().charAt(0);
				else
				if(mode == 1)
					lastKey = (new StringBuffer()).append("").append((char)lastKey).toString().toUpperCase().charAt(0);
				insertChar(lastKey);
				return false;
			}
		}
		if(!focused)
			return false;
		if(n >= 0 && n <= 9)
		{
			if(inputMode == 0)
			{
				int n2 = n;
				// A full field with the cursor at the start accepts nothing.
				if(cursor == 0 && text.length() == maxLength)
				{
					this.lastKey = -43;
				} else
				if(n2 == this.lastKey)
				{
					// repeated key press cycles through the letters of that key
					multiTapIndex = (multiTapIndex + 1) % currentKeys[n2].length();
					// Replaces the character before the cursor with the next one in the group: key
					// 2 in lowercase gives a, b, c, 2, then a again.
					java.lang.String text = (new StringBuffer()).append(this.text.substring(0, cursor - 1)).append(currentKeys[n2].charAt(multiTapIndex)).toString();
					if(cursor < this.text.length())
						text += this.text.substring(cursor, this.text.length());
					this.text = text;
					showCharTimer = 14;
					updateMask();
				} else
				if(text.length() <= maxLength)
				{
					multiTapIndex = 0;
					boolean full = this.text.length() == maxLength;
					// On a full field the new character overwrites the one before the cursor, and
					// the cursor stays. With maxLength 3, "abc", the cursor at 3 and key 5, the
					// result is "abj".
					java.lang.String text = (new StringBuffer()).append(this.text.substring(0, cursor - (this.text.length() != maxLength ? 0 : 1))).append(currentKeys[n2].charAt(multiTapIndex)).toString();
					if(cursor < this.text.length())
						text += this.text.substring(cursor, this.text.length());
					this.text = text;
					showCharTimer = 14;
					if(!full)
						cursor++;
					updateMask();
					updateDisplay();
				}
				// Remembers the digit so that pressing the same key again continues the cycle.
				this.lastKey = n2;
			} else
			if(inputMode == 1)
			{
				int n2 = n;
				if(text.length() <= maxLength && (cursor > 0 || text.length() < maxLength))
				{
					boolean full = this.text.length() == maxLength;
					// Applies the same full-field overwrite rule, using the digit itself.
					java.lang.String text = (new StringBuffer()).append(this.text.substring(0, cursor - (this.text.length() != maxLength ? 0 : 1))).append(String.valueOf(n2)).toString();
					if(cursor < this.text.length())
						text += this.text.substring(cursor, this.text.length());
					this.text = text;
					showCharTimer = 14;
					if(!full)
						cursor++;
					updateMask();
					updateDisplay();
				}
			}
		} else
		{
			// Key 18 returns without ending a multi-tap sequence; every other non-digit key ends
			// it.
			if(n == 18)
				return true;
			multiTapIndex = 0;
			this.lastKey = -43;
			if(n == 14)
			{
				if(cursor <= 0)
					return true;
				cursor--;
				updateDisplay();
				cursorBlink = 10;
			}
			else if(n == 15)
			{
				if(cursor >= text.length())
					return true;
				cursor++;
				updateDisplay();
				cursorBlink = 10;
			}
			else if(n == 16)
			{
				// Keys 16 and 20 both delete the character before the cursor.
				deleteChar();
				return true;
			}
			else if(n == 20)
			{
				deleteChar();
				return true;
			}
			else if(n != 19)
			{
				// Any unlisted key is stored as the last key; key 19 falls through and returns
				// false.
				this.lastKey = n;
				return true;
			}
		}
		return false;
	}
	
	public final void paint(Graphics graphics)
	{
		if(isPassword)
		{
			// displayText is rebuilt every frame, so changes made by setText or clear appear here.
			displayText = maskedText;
		} else
		{
			displayText = text;
		} 
		Graphics graphics2 = graphics;
		if(focused)
			graphics2.setColor(colors[0]);
		else
			graphics2.setColor(colors[1]);
		graphics2.fillRoundRect(x, y, width, height, 10, 10);
		if(focused)
		{
			graphics2.setColor(0xffe696);
			graphics2.drawRoundRect(x + 1, y + 1, width - 2, height - 2, 6, 6);
		}
		if(focused && showModeIcon)
		{
			graphics2.setColor(colors[4]);
			graphics2.fillRect((x + width - 5) - UiUtil.fontTiny.stringWidth(modeNames[mode]), y, UiUtil.fontTiny.stringWidth(modeNames[mode]) + 3, height);
			UiUtil.fontTiny.drawString(graphics2, modeNames[mode], ((x + width) - 3) - UiUtil.fontTiny.stringWidth(modeNames[mode]), y + (height - UiUtil.fontTiny.getHeight()) / 2, 0);
		}
		if(focused)
			graphics2.setColor(colors[2]);
		else
			graphics2.setColor(colors[3]);
		graphics2.drawRoundRect(x, y, width, height, 10, 10);
		// While focused, the clip excludes the mode tag. Unfocused, the full width is used and the
		// offset is clamped to 0, so the text's beginning shows.
		graphics2.setClip(x + 7, y + 2, (width - 15) - UiUtil.fontTiny.stringWidth(modeNames[mode]), height - 2);
		textOffset = scrollOffset;
		if(!focused)
		{
			if(textOffset < 0)
				textOffset = 0;
			graphics.setClip(x + 7, y + 2, width - 15, height - 2);
		}
		UiUtil.fontTiny.drawString(graphics, displayText, (x + 7) + textOffset, y + (height - UiUtil.fontTiny.getHeight()) / 2, 0);
		if(focused && (showCharTimer > 0 || cursorBlink > 0 || tick / 5 % 2 == 0))
		{
			graphics.setColor(255);
			// A 6×2 bar below the text at the cursor's pixel position, drawn with the same offset
			// as the text.
			graphics.fillRect((7 + scrollOffset + x) + UiUtil.fontTiny.stringWidth(displayText.substring(0, cursor)), y + (height + UiUtil.fontTiny.getHeight()) / 2, 6, 2);
		}
		// Restores the clip given to setBounds; before setBounds runs this is an empty 0×0 clip.
		graphics.setClip(0, 0, clipWidth, clipHeight);
	}
	
	private void updateMask()
	{
		if(isPassword)
		{
			if(text.equals(""))
			{
				maskedText = "";
				return;
			}
			maskedText = "";
			for(int i = 0; i < text.length(); i++)
				maskedText = (new StringBuffer()).append(maskedText).append("*").toString();
			
			// While the reveal timer runs, the character before the cursor shows through: "abc"
			// with the cursor at 3 masks to "**c".
			if(showCharTimer > 0 && cursor > 0)
				maskedText = (new StringBuffer()).append(maskedText.substring(0, cursor - 1)).append(text.charAt(cursor - 1)).append(maskedText.substring(cursor, maskedText.length())).toString();
		}
	}
	
	public final void tick()
	{
		tick++;
		if(showCharTimer > 0)
		{
			showCharTimer--;
			// When the timer expires, the multi-tap sequence ends and the revealed character is
			// masked again.
			if(showCharTimer == 0)
			{
				multiTapIndex = 0;
				lastKey = -43;
				updateMask();
			}
		}
		if(cursorBlink > 0)
			cursorBlink--;
	}
	
	public final java.lang.String getText()
	{
		return text;
	}
	
	public final void setText(java.lang.String text)
	{
		this.text = text;
		// The cursor moves to the end; only password fields rebuild the mask here.
		cursor = text.length();
		if(isPassword)
		{
			updateMask();
			displayText = maskedText;
		}
	}

}
