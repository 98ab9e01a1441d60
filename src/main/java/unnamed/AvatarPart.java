/*
 * Draws one avatar slot element from sprite-bank images: a base image, an item image chosen from
 * part and level, a head image chosen from level, optionally a reflected copy of each, and then
 * either one centred level image or a set of marker images placed from a per-layout coordinate
 * table. The static refresh chooses the base and cached image ids that every instance draws with,
 * from the screen mode and width. Draw reads these ids, which start at -1 until refresh assigns
 * them. The static anchor and head offsets are shared by all instances and added to each
 * instance's own position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AvatarPart {

    public int slot;

    public int part;

    public int level;

    public boolean mirrored;

    public boolean flipped;

    public boolean raised;

    public boolean hidden;

    public int posX;

    public int posY;

    /**
     * Shared offset from posX and posY where the item image is drawn; the reflected copy uses base
     * width and height minus these offsets instead.
     */
    public static int anchorX;

    public static int anchorY;

    public static int headOffsetX;

    public static int headOffsetY;

    private static int baseImageId;

    /**
     * Set true by refresh only in screen mode '!' with a screen width of at least 230; mode 333
     * clears it, and other modes leave it unchanged.
     */
    private static boolean useNewLayout;

    /**
     * Drawn directly by drawCached when the renderer flag is false; cachedImageId is the
     * sprite-bank id used otherwise and by drawFallback.
     */
    private static Image cachedImage;

    private static int cachedImageId;

    // x, y pairs of draw positions, one row per layout index
    private static int[][] layoutPoints;

    static {
        useNewLayout = false;
        cachedImageId = -1;
        baseImageId = -1;
        // Row index comes from draw: part minus 1 in mode '!' (parts 14 and 15 map to rows 0 and
        // 1), rows 11 and 12 for parts 1 and 2 in mode 333, and row 0 in all other cases.
        layoutPoints = new int[][]{new int[]{27, 36}, new int[]{27, 14}, new int[]{27, 14, 27, 36}, new int[]{17, 13, 37, 13}, new int[]{17, 13, 37, 13, 27, 36}, new int[]{17, 13, 37, 13, 17, 36, 37, 36}, new int[]{17, 13, 37, 13, 17, 36, 37, 36, 27, 26}, new int[]{17, 13, 37, 13, 17, 28, 37, 28}, new int[]{17, 13, 37, 13, 17, 28, 37, 28, 27, 35}, new int[]{17, 13, 37, 13, 17, 28, 37, 28, 27, 20}, new int[]{27, 36}, new int[]{27, 36}, new int[]{27, 36}};
    }

    public AvatarPart() {
        this.mirrored = false;
        this.flipped = false;
        this.raised = false;
        this.hidden = false;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * An exception while reading GameScreen state is swallowed, keeping whichever fields were
     * already assigned.
     */
    public static void refresh() {
        try {
            if (GameScreen.screenMode == '!') {
                useNewLayout = Core.GameEngine.screenWidth >= 230;
            } else if (GameScreen.screenMode == 333) {
                useNewLayout = false;
            }
            if (useNewLayout) {
                cachedImage = GameScreen.arrowImage;
                cachedImageId = GameScreen.spriteIdQ;
                baseImageId = GameScreen.spriteIdO;
            } else {
                cachedImage = GameScreen.buttonImage;
                cachedImageId = GameScreen.spriteIdT;
                baseImageId = GameScreen.spriteIdR;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws in a fixed order so later images overlap earlier ones, and any exception silently
     * skips the remaining steps.
     */
    public final void draw(Graphics g) {
        int offsetY;
        try {
            if (this.slot != -1) {
                if (GameScreen.screenMode == '!') {
                    offsetY = 0;
                } else {
                    // Outside mode '!' the whole element moves down 10 when raised and up 10 when
                    // flipped, so both or neither give 0; the shift by 0 leaves the value
                    // unchanged.
                    offsetY = ((this.raised ? 10 : 0) - (this.flipped ? 10 : 0)) << 0;
                }
                SpriteBank.drawImage(g, baseImageId, this.posX, this.posY + offsetY, 20);
                int[] items = GameScreen.toolItemIds;
                // Defaults to part minus 3, so part 5 uses entry 2; parts 14 and 15 in mode '!'
                // and parts 1 and 2 in mode 333 are remapped to entries 11 and 12.
                int itemIndex = this.part - 3;
                // Level 0 or 1 takes the image from the panel list instead of the tool list, using
                // the same index.
                if (this.level <= 1) {
                    items = GameScreen.panelItemIds;
                }
                if (GameScreen.screenMode == '!') {
                    if (this.part == 14) {
                        itemIndex = 11;
                    } else if (this.part == 15) {
                        itemIndex = 12;
                    }
                }
                if (GameScreen.screenMode == 333) {
                    if (this.part == 1) {
                        itemIndex = 11;
                    } else if (this.part == 2) {
                        itemIndex = 12;
                    }
                }
                SpriteBank.drawImage(g, items[itemIndex], this.posX + anchorX, this.posY + offsetY + anchorY, 3);
                if (this.mirrored) {
                    // The x expression reduces to posX + baseWidth - anchorX, which reflects the
                    // item centre through the base image's centre; with base width 54 and anchorX
                    // 10, the original sits at posX + 10 and the copy at posX + 44.
                    SpriteBank.drawRegion(g, items[itemIndex], 0, 0, SpriteBank.getWidth2(items[itemIndex]), SpriteBank.getHeight2(items[itemIndex]), 3, (((this.posX + SpriteBank.getWidth2(baseImageId)) - this.posX) - anchorX) + this.posX, SpriteBank.getHeight2(baseImageId) + this.posY + offsetY - anchorY, 3);
                }
                // The head image is entry level + 4, so level 0 uses entry 4.
                SpriteBank.drawImage(g, GameScreen.menuItemIds[this.level + 4], this.posX + headOffsetX, this.posY + offsetY + headOffsetY, 3);
                if (this.mirrored) {
                    SpriteBank.drawRegion(g, GameScreen.menuItemIds[this.level + 4], 0, 0, SpriteBank.getWidth2(GameScreen.menuItemIds[this.level + 4]), SpriteBank.getHeight2(GameScreen.menuItemIds[this.level + 4]), 3, SpriteBank.getWidth2(baseImageId) - headOffsetX + this.posX, SpriteBank.getHeight2(baseImageId) - headOffsetY + this.posY + offsetY, 3);
                }
                if (this.mirrored || CardTableScreen.dealAnimating) {
                    // On narrow screens or with the old layout, one level image is drawn at the
                    // base image's centre and the method returns before the marker loop.
                    if (Core.GameEngine.screenWidth < 230 || !useNewLayout) {
                        SpriteBank.drawImage(g, GameScreen.menuItemIds[this.level], this.posX + (SpriteBank.getWidth2(baseImageId) / 2), this.posY + offsetY + (SpriteBank.getHeight2(baseImageId) / 2), 3);
                        return;
                    }
                    int pointIdx = 0;
                    if (GameScreen.screenMode == '!') {
                        if (this.part == 14) {
                            pointIdx = 0;
                        } else if (this.part == 15) {
                            pointIdx = 1;
                        } else {
                            pointIdx = this.part - 1;
                        }
                    } else if (GameScreen.screenMode == 333) {
                        if (this.part == 1) {
                            pointIdx = 11;
                        } else if (this.part == 2) {
                            pointIdx = 12;
                        }
                    }
                    // Each row is a flat list of x, y pairs, so k advances by two per point and
                    // ends just past the pair it read.
                    for (int k = 0; k < layoutPoints[pointIdx].length; ) {
                        int px = layoutPoints[pointIdx][k];
                        int k2 = k + 1;
                        int py = layoutPoints[pointIdx][k2];
                        k = k2 + 1;
                        // Part 14 at level 0 draws entry 11 at each point, parts 11 to 13 draw
                        // entry part minus 3, other parts up to 15 draw the level image, and parts
                        // above 15 draw nothing.
                        if (this.part == 14 && this.level == 0) {
                            SpriteBank.drawImage(g, GameScreen.menuItemIds[11], this.posX + px, this.posY + offsetY + py, 3);
                        } else if (this.part < 11 || this.part > 13) {
                            if (this.part <= 10 || this.part == 14 || this.part == 15) {
                                SpriteBank.drawImage(g, GameScreen.menuItemIds[this.level], this.posX + px, this.posY + offsetY + py, 3);
                                // Points with y below 30 also get a copy at base height minus y.
                                // Part 7's fifth point (k is 10 after reading it, row 6 point 27,
                                // 26) is excluded, so it is drawn only once.
                                if (py < 30 && (this.part != 7 || k != 10)) {
                                    SpriteBank.drawRegion(g, GameScreen.menuItemIds[this.level], 0, 0, SpriteBank.getWidth2(GameScreen.menuItemIds[this.level]), SpriteBank.getHeight2(GameScreen.menuItemIds[this.level]), 3, px + this.posX, (SpriteBank.getHeight2(baseImageId) - py) + this.posY + offsetY, 3);
                                }
                            }
                        } else {
                            SpriteBank.drawImage(g, GameScreen.menuItemIds[this.part - 3], this.posX + px, this.posY + offsetY + py, 3);
                        }
                    }
                }
            } else {
                drawFallback(g);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both sources are set by the same refresh call; Graphics anchor 20 is TOP | LEFT.
     */
    public final void drawCached(Graphics g, boolean useNewRenderer) {
        if (useNewRenderer) {
            SpriteBank.drawImage(g, cachedImageId, this.posX, this.posY, 20);
        } else {
            g.drawImage(cachedImage, this.posX, this.posY, 20);
        }
    }

    /**
     * Used by draw when slot is -1, passing anchor 0 rather than 20.
     */
    public final void drawFallback(Graphics g) {
        SpriteBank.drawImage(g, cachedImageId, this.posX, this.posY, 0);
    }

    /**
     * Reflects the image chosen by the most recent refresh.
     */
    public static int getCachedWidth() {
        return SpriteBank.getWidth2(cachedImageId);
    }

    public static int getCachedHeight() {
        return SpriteBank.getHeight2(cachedImageId);
    }
}
