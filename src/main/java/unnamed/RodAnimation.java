/*
 * Animates one fishing rod as frames of single pixels, loaded once from /fishing_rod.bin into a
 * static table that all instances share. setAnimState picks a state and its first frame, tick
 * advances frames on every third call, and render plots the current frame plus any result text.
 * The owner polls isFinished to move on to its next state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class RodAnimation {

	private static final byte[] frameA = new byte[] { 10, 11, 12, 11 };
	private static final byte[] frameB = new byte[] { 13, 14, 15, 16, 15, 14 };

	/**
	 * Colours by palette index; a pixel in 0x9ba0a3 also marks where render draws sprite 99.
	 */
	private static final int[] palette = new int[] { 0x87d6, 0x411200, 0xffffff, 0xdb2449, 0x9ba0a3 };
	private static byte[][][] frames = null;

	private boolean finished;
	public boolean looping;
	private int frameIndex;
	public int loopTicks;
	private byte animState;
	private byte animResult;
	private int repeatCount;
	private int sequenceIndex;
	/**
	 * Sprite 99, whose size is cached when the first rod is built; it is -1 after releaseFrames.
	 */
	private static int SOUND_RANGE_ID = -1;
	private static int soundWidth;
	private static int soundHeight;
	private int hookX;
	private int hookY;
	public boolean sparkle;
	private int drawX;
	private int drawY;
	private int partIndex;
	private int waitTicks;

	public RodAnimation() {
		looping = false;
		loopTicks = 0;
		repeatCount = 0;
		animState = -1;
		frameIndex = -1;
		if (frames == null) {
			frames = loadFrames("/fishing_rod.bin");
		}
		if (SOUND_RANGE_ID < 0) {
			SOUND_RANGE_ID = 99;
			soundWidth = SpriteBank.getWidth2(99);
			soundHeight = SpriteBank.getHeight2(SOUND_RANGE_ID);
		}
	}

	// Each frame is a list of (palette index, dx, dy) pixels
	private static byte[][][] loadFrames(final String path) {
		try {
			InputStream stream = "".getClass().getResourceAsStream(path);
			DataInputStream data;
			// Layout: a byte frame count, then per frame a short pixel count and three bytes per
			// pixel. Any read error returns null.
			byte[][][] result = new byte[(data = new DataInputStream(stream)).readByte()][][];
			for (int i = 0; i < result.length; i++) {
				short count = data.readShort();
				result[i] = new byte[count][3];
				for (int j = 0; j < count; j++) {
					result[i][j][0] = data.readByte();
					result[i][j][1] = data.readByte();
					result[i][j][2] = data.readByte();
				}
			}
			stream.close();
			return result;
		} catch (Exception e) {
		}
		return null;
	}

	public final void tick() {
		// Cast runs frames 0 to 12, then holds frame 10 and reports finished.
		if (animState == 0) {
			if (waitTick(2)) {
				frameIndex++;
			}
			if (frameIndex > 12) {
				frameIndex = 10;
				finished = true;
				return;
			}
		} else if (animState == 1) {
			// Waiting cycles frames 10, 11, 12, 11; reeling cycles 13 to 16 and back.
			if (waitTick(2)) {
				sequenceIndex = (sequenceIndex + 1) % frameA.length;
				frameIndex = frameA[sequenceIndex];
			}
		} else if (animState == 2) {
			if (waitTick(2)) {
				sequenceIndex = (sequenceIndex + 1) % frameB.length;
				frameIndex = frameB[sequenceIndex];
			}
			// looping lasts about 21 ticks, and loopTicks also lifts the text that render draws.
			if (looping) {
				if (loopTicks++ > 20) {
					loopTicks = 0;
					looping = false;
				}
			}
		} else if (animState == 3) {
			// loopTicks grows every tick here, raising the result text; frames run from 17 and
			// stop at 25 as finished.
			loopTicks++;
			if (waitTick(2)) {
				frameIndex++;
				repeatCount++;
			}
			if (repeatCount > 8) {
				repeatCount = 0;
			}
			if (frameIndex > 25) {
				frameIndex = 25;
				finished = true;
				loopTicks = 0;
			}
		}
	}

	public final void render(final Graphics g, final int x, final int y, final int transform) {
		if (frameIndex != -1) {
			// A zero-size drawRect plots one pixel; mirroring negates dx.
			for (partIndex = 0; partIndex < frames[frameIndex].length; partIndex++) {
				g.setColor(palette[frames[frameIndex][partIndex][0]]);
				if (transform == Sprite.TRANS_MIRROR) {
					drawX = x - frames[frameIndex][partIndex][1];
				} else {
					drawX = x + frames[frameIndex][partIndex][1];
				}
				drawY = y + frames[frameIndex][partIndex][2];
				if (palette[frames[frameIndex][partIndex][0]] == 0x9ba0a3) {
					hookX = drawX;
					hookY = drawY;
				}
				g.drawRect(drawX, drawY, 0, 0);
			}
		}
		// String 70 shows while looping in state 2; in state 3, string 72 shows for result 0, and
		// string 71 plus sprite 99 at the marked pixel for results 1 or 2.
		if (looping && animState == 2) {
			UiUtil.fontSmall.drawString(g, StringTable.getString(70), x - 5, y - 20 - loopTicks, 0);
		} else if (animState == 3 && animResult == 0) {
			UiUtil.fontSmall.drawString(g, StringTable.getString(72), x - 5, y - 20 - loopTicks, 0);
		}
		if (animState == 3 && (animResult == 1 || animResult == 2)) {
			// sparkle is one-shot and is cleared once its float text is shown.
			if (sparkle) {
				GameScreen2.instance.showFloatText(x + 10, y - 20 - 3);
				sparkle = false;
			}
			UiUtil.fontSmall.drawString(g, StringTable.getString(71), x - 5, y - 20 - loopTicks, 0);
			if (SOUND_RANGE_ID > 0) {
				SpriteBank.drawRegion(g, SOUND_RANGE_ID, 0, 0, soundWidth, soundHeight, transform, hookX, hookY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public final boolean isFinished() {
		return finished;
	}

	/**
	 * Clears finished and sets the first frame. State 3 keeps a frameIndex already at 17 or more,
	 * so 14 becomes 17 while 20 stays 20; any other state hides the rod with frame -1.
	 */
	public final void setAnimState(final byte state) {
		animState = state;
		finished = false;
		if (animState == 0) {
			frameIndex = 0;
			return;
		}
		if (animState == 1) {
			frameIndex = 9;
			return;
		}
		if (animState == 2) {
			frameIndex = 13;
			return;
		}
		if (animState == 3) {
			if (frameIndex < 17) {
				frameIndex = 17;
				return;
			}
		} else {
			frameIndex = -1;
		}
	}

	public final boolean isAnimState(final byte state) {
		if (animState == state) {
			return true;
		}
		return false;
	}

	public final void setAnimResult(final byte result) {
		animResult = result;
	}

	public final byte getAnimResult() {
		return animResult;
	}

	/**
	 * Fires on every third call (counts 1, 2, then 3 resets); the ticks argument is not read.
	 */
	private boolean waitTick(final int ticks) {
		if (++waitTicks > 2) {
			waitTicks = 0;
			return true;
		}
		return false;
	}

	/**
	 * The next constructor reloads both the frames and the sprite size.
	 */
	public static void releaseFrames() {
		if (SOUND_RANGE_ID > 0) {
			SOUND_RANGE_ID = -1;
		}
		if (frames != null) {
			frames = null;
		}
	}

}
