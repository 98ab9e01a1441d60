/*
 * Runs a fishing minigame as a singleton state machine that is driven each frame by update,
 * handleKey and render. The player picks an item slot from a panel built from catchRecords (state
 * 5) and casts (1). After waiting that record's seconds (2), the player must keep pressing a
 * randomly chosen key to fill a three-cell gauge (3). The reel-in then plays (4) and play returns
 * to idle (0). Each state change goes through changeState, which sets the selected RodAnimation's
 * state and sends a ProtocolSender request; other active rods are ticked and drawn alongside.
 * start must run before update or render because it allocates the rod arrays, and release frees
 * them along with the shared static data.
 */
package unnamed;

import Core.GameEngine;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FishingGame {

	private int offsetX = 5;

	/**
	 * Per rod slot: x, y and the transform to draw it with; slots 0-2 are mirrored and 3-5 are
	 * not, and render adds its x and y to both.
	 */
	public static final int[][] slotPositions = new int[][] { { 137, 170, Sprite.TRANS_MIRROR }, { 137, 218, Sprite.TRANS_MIRROR }, { 137, 266, Sprite.TRANS_MIRROR }, { 507, 170, Sprite.TRANS_NONE }, { 507, 218, Sprite.TRANS_NONE }, { 507, 266, Sprite.TRANS_NONE } };
	public static final int[][] hitPositions = new int[][] { { 145, 157 }, { 145, 205 }, { 145, 253 }, { 478, 157 }, { 478, 205 }, { 478, 253 } };
	/**
	 * Source rects (x, y, w, h) in the fontId sprite for the three background cells drawn under
	 * the gauge.
	 */
	private static final int[][] markerRects = new int[][] { { 1, 55, 10, 10 }, { 12, 55, 10, 10 }, { 23, 55, 10, 10 } };

	/**
	 * One row per zoneIndex, with three source rects each drawn 10 px apart; row 0 is empty and
	 * row 4 is full. offsetX is read once here, when the object is built, so these partial cells
	 * keep width 5 however offsetX moves later.
	 */
	private final int[][] gaugeRects = new int[][] { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 1, 44, offsetX, 10, 0, 0, 0, 0, 0, 0, 0, 0 }, { 1, 44, 10, 10, 12, 44, offsetX, 10, 0, 0, 0, 0 }, { 1, 44, 10, 10, 12, 44, 10, 10, 23, 44, offsetX, 10 }, { 1, 44, 10, 10, 12, 44, 10, 10, 23, 44, 10, 10 } };
	/**
	 * Key prompt sprite per keyIndex; render uses the first four values of a row.
	 */
	private final int[][] labelRects = new int[][] { { 52, 54, 18, 11, 75, 34, 18, 11 }, { 33, 53, 18, 11, 56, 34, 18, 11 }, { 83, 47, 11, 18, 45, 34, 11, 18 }, { 71, 47, 11, 18, 33, 34, 11, 18 } };
	/**
	 * Prompt drawn over the normal one while keyHeld, lifted by holdTicks pixels.
	 */
	private final int[][] labelRectsAlt = new int[][] { { 52, 21, 18, 11 }, { 32, 20, 18, 11 }, { 83, 14, 11, 18 }, { 71, 14, 11, 18 } };
	/**
	 * Key codes the player must press in state 3; keyIndex picks the current one.
	 */
	private final int[] keyCodes = new int[] { 13, 12, 14, 15 };

	private static short variant;
	private static Random random;
	private static int fontId = -1;
	private static Image[] itemImages;

	/**
	 * 0 idle, 1 casting, 2 waiting, 3 reeling, 4 reel-in, 5 slot panel; it stays -1 until
	 * changeState first runs.
	 */
	private byte state;
	public RodAnimation rods[];
	private boolean[] rodActive;
	private int selectedRod;
	private static boolean keyHeld;
	/**
	 * Counts updates in state 3; the gauge is evaluated on every 31st one.
	 */
	private int tickCounter;
	private int holdTicks;
	/**
	 * Gauge level from -1 to 4: reaching 4 catches, reaching -1 loses. offsetX carries the fill
	 * inside the current cell.
	 */
	private int zoneIndex;

	/**
	 * Transform passed to the selected rod's render; only changeState(0, param) changes it.
	 */
	private int stateParam;
	private int panelX;
	private int panelY;
	private int slotWidth;
	private int panelWidth;
	private int panelHeight;
	private int selectedSlot;
	private int timeoutMs;
	private int keyIndex;
	private long stateStartTime;
	private byte resultCode;
	public boolean caught;
	private int fishId;
	private int loopIndex;
	public static int catchCount;
	public static boolean isPaused;
	/**
	 * Index into itemIds of the first occurrence of each distinct id, one panel slot each.
	 */
	private static int[] uniqueSlots;
	public static int[] itemIds;
	/**
	 * Rows are {item id, remaining count, wait seconds}; catchCount is the number of rows in use,
	 * and itemIds mirrors column 0 row for row.
	 */
	public static int[][] catchRecords;
	public static String[] catchNames;
	private static FishingGame instance;
	private int labelOffset;

	private FishingGame() {
		this.holdTicks = 0;
		this.zoneIndex = 2;
		this.stateParam = 0;
		this.slotWidth = 19;
		this.panelWidth = 0;
		this.panelHeight = 28;
		this.selectedSlot = 0;
		this.timeoutMs = 130;
		this.stateStartTime = 0L;
		this.resultCode = -1;
		this.fishId = 0;
		this.labelOffset = 0;
		this.selectedRod = -1;
		this.state = -1;
	}

	public static synchronized FishingGame getInstance() {
		if (instance == null) {
			instance = new FishingGame();
		}
		return instance;
	}

	/**
	 * mode is not read. This must precede update and render, which index rods and rodActive.
	 */
	public final void start(int mode) {
		SpriteBank.loadPack(GameConstants.CAUCA_PACK);
		if (fontId < 0) {
			fontId = 98;
		}
		random = new Random();
		rods = new RodAnimation[6];
		rodActive = new boolean[6];
		keyIndex = random.nextInt(4);
		selectedRod = -1;
	}

	/**
	 * Needs loadItems first. With 3 slots the width is 3 * 19 + 9 = 66, so on a 240 px screen
	 * panelX = 120 - 33 = 87; the panel sits 50 px above the bottom.
	 */
	public final void layoutPanel() {
		panelWidth = uniqueSlots.length * slotWidth + 9;
		panelX = (GameEngine.screenWidth >> 1) - (panelWidth >> 1);
		panelY = GameEngine.screenHeight - 50;
		selectedSlot = 0;
	}

	/**
	 * Keeps the first index of each distinct id, so {5, 7, 5, 9} gives uniqueSlots {0, 1, 3}.
	 * Images load only when ImageCache reports none missing; otherwise the missing ids are
	 * requested and itemImages is left unchanged here.
	 */
	public final void loadItems() {
		Vector seenIds = new Vector();
		Vector firstIndices = new Vector();
		for (int i = 0; i < itemIds.length; i++) {
			Integer id = new Integer(itemIds[i]);
			if (seenIds.indexOf(id) != -1) {
				continue;
			}
			seenIds.addElement(id);
			firstIndices.addElement(new Integer(i));
		}

		uniqueSlots = new int[firstIndices.size()];
		for (int j = 0; j < firstIndices.size(); j++) {
			uniqueSlots[j] = ((Integer) firstIndices.elementAt(j)).intValue();
		}

		int missing[];
		if ((missing = ImageCache.getInstance("Item").findMissingImages(itemIds)) != null) {
			ProtocolSender.getInstance().sendRequest12Array(missing);
			return;
		}
		loadItemImages();
	}

	/**
	 * One image per itemIds entry, so uniqueSlots values index it directly.
	 */
	public static void loadItemImages() {
		itemImages = new Image[itemIds.length];
		for (int i = 0; i < itemIds.length; i++) {
			itemImages[i] = ImageCache.getInstance("Item").getImage(itemIds[i]);
		}

	}

	public final void update() {
		// Idle switches to the slot panel only while caught is false and more than one record
		// remains.
		if (state == 0 && !caught && catchCount > 1 && !caught) {
			setState((byte) 5);
		}
		// The selected rod advances in every state except idle and the panel.
		if ((state != 0 && state != 5) && selectedRod != -1) {
			rods[selectedRod].tick();
		}
		loopIndex = 0;
		while (loopIndex < rods.length) {
			// Other active rods run by themselves: a finished cast (0) moves on to waiting (1),
			// and a finished reel-in (3) hides the rod (-1).
			if (rodActive[loopIndex] && loopIndex != selectedRod && rods[loopIndex] != null) {
				if (rods[loopIndex].isFinished()) {
					if (rods[loopIndex].isAnimState((byte) 0)) {
						rods[loopIndex].setAnimState((byte) 1);
					} else if (rods[loopIndex].isAnimState((byte) 3)) {
						rods[loopIndex].setAnimState((byte) -1);
					}
				}
				rods[loopIndex].tick();
			}
			loopIndex++;
		}
		switch (state) {
			case 1:
				// When the cast finishes, the wait lasts the chosen record's column 2 in seconds.
				if (selectedRod >= 0 && rods[selectedRod].isFinished()) {
					setState((byte) 2);
					timeoutMs = catchRecords[uniqueSlots[selectedSlot]][2] * 1000;
					stateStartTime = System.currentTimeMillis();
					return;
				}
				break;
			case 2:
				if (selectedRod >= 0 && System.currentTimeMillis() - stateStartTime > timeoutMs) {
					rods[selectedRod].looping = true;
					setState((byte) 3);
					return;
				}
				break;
			case 3:
				// animResult stays -1 until the gauge empties or fills; after that the else branch
				// waits 21 updates and moves to state 4.
				if (selectedRod >= 0 && rods[selectedRod].getAnimResult() == -1) {
					int i = 30;
					if (++tickCounter > i) {
						tickCounter = 0;
						// A correct key press fills the gauge, a missed one drains it
						if (keyHeld) {
							keyIndex = random.nextInt(keyCodes.length);
							// variant is always 203 through setVariant, so a hit adds 11 and a
							// miss subtracts 8.
							switch (variant) {
								case 202:
									offsetX += 9;
									break;
								case 203:
									offsetX += 11;
									break;
								case 204:
									offsetX += 9;
									break;
							}
						} else {
							switch (variant) {
								case 202:
									offsetX -= 7;
									break;
								case 203:
									offsetX -= 8;
									break;
								case 204:
									offsetX -= 5;
									break;
							}
							keyHeld = false;
						}
						int offset = offsetX;
						boolean held = keyHeld;
						if (held) {
							// Example with zoneIndex 2 and offsetX 5: a hit makes 16 > 10, so
							// zoneIndex becomes 3 and offsetX 6. Another hit gives 17 and
							// zoneIndex 4, which is held at gaugeRects.length - 1 and counts as a
							// catch.
							if (offset > 10) {
								zoneIndex++;
								if (zoneIndex < 4) {
									offsetX -= 10;
								} else {
									zoneIndex = gaugeRects.length - 1;
								}
							}
							keyHeld = false;
						} else if (offset < 0) {
							// A miss borrows from the cell below: zoneIndex 3 with offsetX -2
							// becomes zoneIndex 2 with offsetX 8. At zoneIndex 1 or lower the
							// gauge empties instead.
							if (zoneIndex > 1) {
								offsetX = 10 - Math.abs(offsetX);
								zoneIndex--;
							} else {
								zoneIndex = -1;
							}
						}
						// Empty gauge loses the fish, full gauge catches it
						if (zoneIndex < 0 || zoneIndex == 0 && offsetX < 0) {
							rods[selectedRod].setAnimResult((byte) 0);
							resultCode = 0;
							// The next reel starts from the middle level again.
							zoneIndex = 2;
						} else if (zoneIndex >= gaugeRects.length - 1) {
							rods[selectedRod].setAnimResult((byte) 3);
							// resultCode (1 caught, 0 lost) is sent by changeState(4).
							resultCode = 1;
						}
					}
				} else if (selectedRod >= 0 && ++rods[selectedRod].loopTicks > 20) {
					rods[selectedRod].loopTicks = 0;
					setState((byte) 4);
				}
				// A correct press expires after 31 updates if no evaluation has used it.
				if (keyHeld) {
					holdTicks++;
					if (holdTicks > 30) {
						holdTicks = 0;
						keyHeld = false;
					}
				}
				break;
			case 4:
				// changeState(0) reports the return to idle through sendRequest9.
				if (selectedRod >= 0 && rods[selectedRod].isFinished()) {
					setState((byte) 0);
					return;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns false only when key 18 uses up and removes the selected record; otherwise it returns
	 * true, whether or not the key was used.
	 */
	public final boolean handleKey(int key) {
		if ((state == 0 || state == 5) && key == 18) {
			// Key 18 in idle or the panel spends one from column 1; going below zero removes the
			// record instead of casting.
			if (--catchRecords[uniqueSlots[selectedSlot]][1] < 0) {
				int i = uniqueSlots[selectedSlot];
				if (catchCount == 1) {
					catchRecords = new int[0][];
					catchNames = new String[0];
					catchCount = 0;
				} else {
					// Shifts later rows down by copying their three values into the existing row
					// arrays, then clears the last row.
					if (i < catchCount - 1) {
						for (loopIndex = i; loopIndex < catchCount - 1; loopIndex++) {
							System.arraycopy(catchRecords[loopIndex + 1], 0, catchRecords[loopIndex], 0, 3);
							catchNames[loopIndex] = catchNames[loopIndex + 1];
						}
						catchRecords[catchCount - 1] = null;
						catchNames[catchCount - 1] = null;
					}
					// Shrinks the panel by one slot width while panelX stays where it was.
					panelWidth -= slotWidth;
					catchCount--;
					// The slots and images follow the remaining rows, whose column 0 is the id.
					itemIds = new int[catchCount];
					for (loopIndex = 0; loopIndex < catchCount; loopIndex++) {
						itemIds[loopIndex] = catchRecords[loopIndex][0];
					}
					loadItems();
				}
				// The old index may be past the end of the shorter list.
				selectedSlot = 0;
				return false;
			}
			// Keeps the item id for the cast and result requests.
			fishId = catchRecords[uniqueSlots[selectedSlot]][0];
			setState((byte) 1);
			caught = true;
		}
		if (state == 5) {
			if (key == 15) {
				// Keys 15 and 14 step the selection forward and back, wrapping at both ends.
				if (++selectedSlot >= uniqueSlots.length) {
					selectedSlot = 0;
				}
			} else if (key == 14 && --selectedSlot < 0) {
				selectedSlot = uniqueSlots.length - 1;
			}
		} else if (state == 3) {
			// Only the prompted key counts; any other key cancels a pending press.
			if (key == keyCodes[keyIndex]) {
				keyHeld = true;
				holdTicks = 0;
			} else {
				keyHeld = false;
			}
		}
		return true;
	}

	/**
	 * x and y offset only the rods; the gauge and prompts are placed from the screen size and the
	 * panel from panelX and panelY.
	 */
	public final void render(final Graphics g, final int x, final int y) {
		loopIndex = 0;
		while (loopIndex < rods.length) {
			if (rodActive[loopIndex] && loopIndex != selectedRod && rods[loopIndex] != null) {
				switch (getInstance().getVariant()) {
					case 203:
						rods[loopIndex].render(g, slotPositions[loopIndex][0] + x, slotPositions[loopIndex][1] + y, slotPositions[loopIndex][2]);
						break;
				}
			}
			loopIndex++;
		}
		// The selected rod uses stateParam as its transform, not its slot's.
		if (state != 0 && selectedRod != -1) {
			switch (getInstance().getVariant()) {
				case 203:
					rods[selectedRod].render(g, slotPositions[selectedRod][0] + x, slotPositions[selectedRod][1] + y, stateParam);
					break;
			}
			if (state == 3 && rods[selectedRod].getAnimResult() == -1) {
				labelOffset = 0;
				loopIndex = 0;
				while (loopIndex < markerRects.length) {
					// Three background cells, 10 px apart, starting at the centre, 30 px above the
					// bottom.
					SpriteBank.drawRegion(g, fontId, markerRects[loopIndex][0], markerRects[loopIndex][1], markerRects[loopIndex][2], markerRects[loopIndex][3], Sprite.TRANS_NONE, (GameEngine.screenWidth >> 1) + labelOffset, GameEngine.screenHeight - 30, Graphics.TOP | Graphics.LEFT);
					labelOffset += 10;
					loopIndex++;
				}
				SpriteBank.drawRegion(g, fontId, labelRects[keyIndex][0], labelRects[keyIndex][1], labelRects[keyIndex][2], labelRects[keyIndex][3], Sprite.TRANS_NONE, (GameEngine.screenWidth >> 1) + 7, GameEngine.screenHeight - 50, Graphics.TOP | Graphics.LEFT);
				if (keyHeld) {
					SpriteBank.drawRegion(g, fontId, labelRectsAlt[keyIndex][0], labelRectsAlt[keyIndex][1], labelRectsAlt[keyIndex][2], labelRectsAlt[keyIndex][3], Sprite.TRANS_NONE, (GameEngine.screenWidth >> 1) + 7, GameEngine.screenHeight - 50 - holdTicks, Graphics.TOP | Graphics.LEFT);
				}
				// zoneIndex -1 draws no gauge; otherwise the row's three rects overlay the
				// background cells.
				if (zoneIndex >= 0) {
					SpriteBank.drawRegion(g, fontId, gaugeRects[zoneIndex][0], gaugeRects[zoneIndex][1], gaugeRects[zoneIndex][2], gaugeRects[zoneIndex][3], Sprite.TRANS_NONE, GameEngine.screenWidth >> 1, GameEngine.screenHeight - 30, Graphics.TOP | Graphics.LEFT);
					SpriteBank.drawRegion(g, fontId, gaugeRects[zoneIndex][4], gaugeRects[zoneIndex][5], gaugeRects[zoneIndex][6], gaugeRects[zoneIndex][7], Sprite.TRANS_NONE, (GameEngine.screenWidth >> 1) + 10, GameEngine.screenHeight - 30, Graphics.TOP | Graphics.LEFT);
					SpriteBank.drawRegion(g, fontId, gaugeRects[zoneIndex][8], gaugeRects[zoneIndex][9], gaugeRects[zoneIndex][10], gaugeRects[zoneIndex][11], Sprite.TRANS_NONE, (GameEngine.screenWidth >> 1) + 20, GameEngine.screenHeight - 30, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		if (state == 5) {
			// Three nested rounded rects (dark, light, white), then a dark outline.
			g.setColor(0xa35100);
			g.fillRoundRect(panelX, panelY, panelWidth, panelHeight, 15, 15);
			g.setColor(0xff9911);
			g.fillRoundRect(panelX + 1, panelY + 1, panelWidth - 2, panelHeight - 2, 15, 15);
			g.setColor(0xffffff);
			g.fillRoundRect(panelX + 2, panelY + 2, panelWidth - 5, panelHeight - 5, 15, 15);
			g.setColor(0xa35100);
			g.drawRoundRect(panelX + 2, panelY + 2, panelWidth - 5, panelHeight - 5, 15, 15);
			g.setColor(0, 0, 0);
			loopIndex = 0;
			while (loopIndex < uniqueSlots.length) {
				// Icons can be absent while images are being requested, so null entries are
				// skipped.
				if (itemImages != null && itemImages[uniqueSlots[loopIndex]] != null) {
					g.drawImage(itemImages[uniqueSlots[loopIndex]], panelX + 6 + slotWidth * loopIndex, panelY + 5, Graphics.TOP | Graphics.LEFT);
				}
				loopIndex++;
			}
			UiUtil.fontTiny.drawString(g, catchNames[uniqueSlots[selectedSlot]], GameEngine.screenWidth >> 1, panelY - 15, Graphics.HCENTER);
			g.setColor(0xaa5500);
			// Ring around the selected icon; icons are 19 px apart.
			g.drawRoundRect(panelX + 4 + slotWidth * selectedSlot, panelY + 4, 19, 19, 17, 17);
		}

	}

	/**
	 * Keeps the current stateParam.
	 */
	private void setState(final byte newState) {
		changeState(newState, stateParam);
	}

	/**
	 * Every case except 5 dereferences rods[selectedRod], so a rod must be selected first. Each
	 * state sets its rod anim state (idle -1, cast 0, wait 1, reel 2, reel-in 3), and states 0, 1,
	 * 3 and 4 send a request.
	 */
	public final void changeState(byte newState, int param) {
		state = newState;
		switch (state) {
			case 0:
				rods[selectedRod].setAnimResult((byte) -1);
				stateParam = param;
				rods[selectedRod].setAnimState((byte) -1);
				ProtocolSender.getInstance().sendRequest9();
				break;
			case 1:
				rods[selectedRod].setAnimState((byte) 0);
				ProtocolSender.getInstance().sendRequest2(fishId);
				break;
			case 2:
				rods[selectedRod].setAnimState((byte) 1);
				break;
			case 3:
				rods[selectedRod].setAnimState((byte) 2);
				ProtocolSender.getInstance().sendRequest3();
				break;
			case 4:
				rods[selectedRod].setAnimState((byte) 3);
				ProtocolSender.getInstance().sendRequest4(resultCode, fishId);
				// Reset only after they have been sent, ready for the next cast.
				zoneIndex = 2;
				resultCode = -1;
				break;
		}
	}

	public final boolean isState(byte value) {
		if (state == value) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when the index is too large or the slot is already active; negative indexes
	 * are not checked.
	 */
	public final boolean addRod(final int index) {
		if (index >= rodActive.length) {
			return false;
		}
		if (rodActive[index]) {
			return false;
		}
		rodActive[index] = true;
		rods[index] = new RodAnimation();
		return true;
	}

	public final void removeRod(final int index) {
		if (index >= rodActive.length) {
			return;
		}
		rodActive[index] = false;
		rods[index] = null;
	}

	public final boolean setRodState(final int index, final byte animState) {
		return setRodStateAndValue(index, animState, (byte) -2);
	}

	/**
	 * animResult -2 leaves the rod's result unchanged.
	 */
	public final boolean setRodStateAndValue(final int index, final byte animState, final byte animResult) {
		if (index >= rodActive.length) {
			return false;
		}
		if (!rodActive[index]) {
			return false;
		}
		rods[index].setAnimState(animState);
		if (animResult != -2) {
			rods[index].setAnimResult(animResult);
		}
		return true;
	}

	/**
	 * Like addRod, but also makes this slot the player's rod, with no result yet.
	 */
	public final boolean selectRod(final int index) {
		if (index >= rodActive.length) {
			return false;
		}
		if (rodActive[index]) {
			return false;
		}
		selectedRod = index;
		rodActive[index] = true;
		rods[index] = new RodAnimation();
		rods[selectedRod].setAnimResult((byte) -1);
		return true;
	}

	public final int getSelectedRod() {
		return selectedRod;
	}

	public final void deselectRod() {
		if (selectedRod >= 0) {
			rodActive[selectedRod] = false;
			rods[selectedRod] = null;
			selectedRod = -1;
		}
	}

	/**
	 * Clears fontId and the shared rod frames, so the next start and RodAnimation constructor load
	 * them again.
	 */
	public final void release() {
		SpriteBank.freePack(GameConstants.CAUCA_PACK);
		if (fontId > 0) {
			fontId = -1;
		}
		if (itemImages != null) {
			itemImages = null;
		}
		if (catchRecords != null) {
			catchRecords = null;
		}
		if (catchNames != null) {
			catchNames = null;
		}
		if (itemIds != null) {
			itemIds = null;
		}
		if (random != null) {
			random = null;
		}
		if (rods != null) {
			for (loopIndex = 0; loopIndex < rods.length; loopIndex++) {
				if (rods[loopIndex] != null) {
					rods[loopIndex] = null;
				}
			}
			rods = null;
			RodAnimation.releaseFrames();
		}
		if (rodActive != null) {
			rodActive = null;
		}
	}

	/**
	 * value is not read; variant is always 203, the only value for which render draws rods.
	 */
	public static void setVariant(final short value) {
		variant = 203;
	}

	public static short getVariant() {
		return variant;
	}

}
