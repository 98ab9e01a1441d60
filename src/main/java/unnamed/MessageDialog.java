/*
 * Centred message box, plus static helpers that read and write big-endian integers on a
 * ByteBuffer. show counts lines by '|' separators, or wraps the text with fontSmall when multiLine
 * is set, and sizes the box from that count. update advances the icon animation and closes the box
 * when a millisecond timeout or a tick budget runs out. paint draws two nested rounded rectangles,
 * an optional animated icon and the text. A state above 0 means visible; otherwise update and
 * paint return at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MessageDialog {
	/**
	 * Index 0 is the inner fill and index 1 the outer fill; show overwrites index 0.
	 */
	private int[] palette;
	private String text;
	private boolean hasIcon;
	private int iconIndex;
	private int iconFrame;
	/**
	 * 0 means hidden and 1 means shown; only show sets it to 1.
	 */
	private byte state;
	private int lineCount;
	private int screenWidth;
	private int screenHeight;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	private boolean multiLine;
	private String[] lines;
	private int textY;
	private int frameCounter;
	private int elapsedTicks;
	/**
	 * Number of update calls after which the box closes; 0 disables this limit.
	 */
	private int tickLimit;
	private long startTime;
	/**
	 * Milliseconds after startTime at which the box closes; 0 disables this limit.
	 */
	private long timeoutMs;

	public MessageDialog(int screenWidth, int screenHeight) {
		this.palette = new int[] { 11141130, 4747898, 5519922 };
		this.text = "";
		this.hasIcon = false;
		this.iconIndex = -1;
		this.iconFrame = 0;
		this.state = 0;
		this.lineCount = 1;
		this.screenWidth = 0;
		this.screenHeight = 0;
		this.multiLine = false;
		this.lines = null;
		this.textY = 0;
		this.frameCounter = 0;
		this.elapsedTicks = 0;
		this.tickLimit = 0;
		this.startTime = 0L;
		this.timeoutMs = 0L;
		this.iconIndex = 0;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// Subtraction binds before >>, so the box is centred. Example: a 240x320 screen gives
		// width 200 at x 20, and height 60 at y 130.
		this.boxWidth = this.screenWidth - 40;
		this.boxHeight = 60;
		this.boxX = this.screenWidth - this.boxWidth >> 1;
		this.boxY = this.screenHeight - this.boxHeight >> 1;
		this.state = 0;
		this.multiLine = false;
	}

	public final void clearIcon() {
		this.iconIndex = -1;
	}

	public final void hide() {
		this.state = 0;
	}

	// Closes the box and drops the wrapped lines when the owning page is left.
	public final void release() {
		this.state = 0;
		this.lines = null;
	}

	// Lines are separated by '|'
	private static int countLines(String text) {
		// Example: "a|b|c" has two separators and gives 3, and an empty string gives 1.
		int lines = 0;
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == '|') {
				++lines;
			}
		}
		return lines + 1;
	}

	/**
	 * With isSystem true, the text is wrapped by fontSmall to boxWidth - 20 and paint draws those
	 * lines; otherwise it is counted by '|' and drawn as one string. The height grows by one font
	 * height per extra line, so 3 lines with a 14-pixel font give 60 + 28 = 88. boxY then centres
	 * the box again.
	 */
	public final void show(String text, boolean hasIcon, boolean isSystem) {
		this.hasIcon = hasIcon;
		this.palette[0] = 7715271;
		this.state = 1;
		this.text = text;
		this.multiLine = isSystem;
		if (this.multiLine) {
			this.lines = null;
			// A one-character text skips wrapping and becomes a single line.
			if (text.length() == 1) {
				this.lines = (new String[] { text });
				this.lineCount = 1;
			} else {
				this.lines = UiUtil.fontSmall.wrapText(text,
						this.boxWidth - 20);
				this.lineCount = this.lines.length;
			}
		} else {
			this.lineCount = countLines(text);
		}
		this.boxHeight = 60 + (this.lineCount - 1)
				* UiUtil.fontSmall.getHeight();
		this.boxY = this.screenHeight - this.boxHeight >> 1;
	}

	public final void show(String text, boolean hasIcon) {
		this.hasIcon = hasIcon;
		this.palette[0] = 7715271;
		this.state = 1;
		this.text = text;
		this.multiLine = false;
		this.lineCount = countLines(text);
		this.boxHeight = 60 + (this.lineCount - 1)
				* UiUtil.fontSmall.getHeight();
		this.boxY = this.screenHeight - this.boxHeight >> 1;
	}

	/**
	 * The tick budget is set before show; the box closes on the ticks-th update call after this.
	 */
	public final void showTimed(String text, int ticks, boolean hasIcon,
			boolean isSystem) {
		this.tickLimit = ticks;
		this.elapsedTicks = 0;
		this.show(text, hasIcon, isSystem);
	}

	/**
	 * The box closes on the first update call that comes more than timeoutMs milliseconds after
	 * this call.
	 */
	public final void showWithTimeout(String text, long timeoutMs,
			boolean hasIcon, boolean isSystem) {
		this.timeoutMs = timeoutMs;
		this.startTime = System.currentTimeMillis();
		this.show(text, hasIcon, isSystem);
	}

	public final boolean isActive() {
		if (this.state > 0) {
			return true;
		}
		return false;
	}

	public final void update() {
		boolean tick;
		if (this.state <= 0) {
			return;
		}
		// frameCounter resets as soon as it reaches 1, so tick is true on every update and
		// iconFrame cycles from 0 to 7.
		++this.frameCounter;
		if (this.frameCounter == 1) {
			this.frameCounter = 0;
			tick = true;
		} else {
			tick = false;
		}
		if (tick) {
			this.iconFrame = (this.iconFrame + 1) % 8;
		}
		// The timeout is checked before the tick budget, and both its fields are cleared when it
		// fires.
		if (this.timeoutMs > 0L && System.currentTimeMillis() - this.startTime > this.timeoutMs) {
			this.state = 0;
			this.timeoutMs = 0L;
			this.startTime = 0L;
			return;
		}
		if (this.tickLimit > 0) {
			boolean expired;
			++this.elapsedTicks;
			if (this.elapsedTicks == this.tickLimit) {
				this.elapsedTicks = 0;
				expired = true;
			} else {
				expired = false;
			}
			if (expired) {
				this.state = 0;
				this.tickLimit = 0;
				return;
			}
		}
	}

	/**
	 * The icon is the 16-pixel cell at x iconFrame * 16 in sprite iconIndex. Text starts 30 pixels
	 * below the box top with an icon and 20 pixels without one.
	 */
	public final void paint(Graphics g) {
		if (this.state <= 0) {
			return;
		}
		g.setColor(this.palette[1]);
		g.fillRoundRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight,
				24, 24);
		g.setColor(8026746);
		g.drawRoundRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight, 24, 24);
		g.setColor(this.palette[0]);
		g.fillRoundRect(this.boxX + 5, this.boxY + 5, this.boxWidth - 10,
				this.boxHeight - 10, 16, 16);
		g.setColor(6989747);
		g.drawRoundRect(this.boxX + 5, this.boxY + 5, this.boxWidth - 10,
				this.boxHeight - 10, 16, 16);
		if (!this.multiLine) {
			if (this.hasIcon) {
				SpriteBank.drawRegion(g, this.iconIndex,
						this.iconFrame * 16, 0, 16, 16, 0,
						this.screenWidth >> 1, this.boxY + 15, 3);
				UiUtil.fontSmall.drawString(g, this.text,
						this.screenWidth >> 1, this.boxY + 30, 1);
			} else {
				UiUtil.fontSmall.drawString(g, this.text,
						this.screenWidth >> 1, this.boxY + 20, 1);
			}
		}
		if (this.multiLine) {
			if (this.hasIcon) {
				SpriteBank.drawRegion(g, this.iconIndex,
						this.iconFrame * 16, 0, 16, 16, 0,
						this.screenWidth >> 1, this.boxY + 15, 3);
				this.textY = this.boxY + 30;
			} else {
				this.textY = this.boxY + 20;
			}
			// multiLine is set only by show with isSystem true, which also fills lines. Each line
			// is drawn one font height below the previous one.
			for (int i = 0; i < this.lines.length; ++i) {
				UiUtil.fontSmall.drawString(g, this.lines[i],
						this.screenWidth >> 1, this.textY, 1);
				this.textY += UiUtil.fontSmall.getHeight();
			}
		}
	}

	/**
	 * Leaves every other field at its Java default; paint and update return at once because state
	 * is 0.
	 */
	public MessageDialog() {
		this.palette = new int[] { 11141130, 4747898, 5519922 };
	}

	// Reads a big-endian 32-bit integer
	public static int readInt(ByteBuffer buffer) {
		// Example: bytes 00 00 01 02 give 258. The mask with 255 keeps negative bytes from
		// sign-extending into the result.
		int result = 0;
		for (int i = 0; i < 4; ++i) {
			result <<= 8;
			result |= 255 & buffer.get();
		}
		return result;
	}

	// Writes a big-endian length prefix followed by the bytes
	public static void writeBytes(byte[] src, int offset, int length,
			ByteBuffer buffer) {
		// Reserves room for the 4-byte prefix and the payload in one call, because put and
		// putBytes do not grow the array.
		buffer.ensureCapacity(4 + length);
		// Shifts of 24, 16, 8 and 0 emit the most significant byte first, so length 300 writes 00
		// 00 01 2C.
		for (int i = 3; i >= 0; --i) {
			buffer.put((byte) (length >> (i << 3)));
		}
		buffer.putBytes(src, offset, length);
	}

	/**
	 * Writes value in the byte order that readInt expects, reserving 4 bytes first.
	 */
	public static void writeInt(int value, ByteBuffer buffer) {
		buffer.ensureCapacity(4);
		for (int i = 3; i >= 0; --i) {
			buffer.put((byte) (value >> (i << 3)));
		}
	}
}
