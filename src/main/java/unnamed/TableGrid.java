/*
 * Shows the static items array as a grid of icon cells with a cursor, vertical scrolling and a
 * two-option context menu. Cell geometry is derived from the screen size. initItems must run after
 * items is set, to count the grid rows. paint draws the cells under the current scroll, and onKey
 * moves the cursor or drives the overlay menu and sends server requests. updateScroll eases the
 * scroll offset towards the target that cursor moves set. The cursor is stored as a pixel centre,
 * and the item index is recomputed from it each time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TableGrid {

    // Grid dimensions calculated based on screen size
    // Example: 320x480 screen / 60px per cell = 5 cols x 8 rows

    // Columns - How many cells per row (e.g., 5)
    private static int columns = Core.GameEngine.screenWidth / 60;
    // Rows - How many visible rows at once (e.g., 8)
    private static int rows = Core.GameEngine.screenHeight / 60;

    // Calculate spacing between cells
    // Formula: (Screen Width - All Cells Width) / Gaps
    private int marginX = (Core.GameEngine.screenWidth - (columns * 50)) / (columns + 1);
    /**
     * With a 320-pixel width there are 5 columns and a margin of (320 - 250) / 6 = 11, so cell
     * centres fall at 36, 97, 158, 219 and 280, one columnStep of 61 apart. Each initializer uses
     * the ones above it, and the static sizes are read once when the class is initialised.
     */
    private int firstCellX = marginX + 25;
    private int columnStep = 50 + marginX;

    /**
     * For a 480-pixel height with 8 rows: (480 - 40 - 400) / 8 = 5, so rows are 61 pixels apart,
     * starting at y 51.
     */
    private int rowGap = (Core.GameEngine.screenHeight - 40 - (rows * 50)) / rows;
    private int firstCellY = 51;
    private int rowStep = 56 + rowGap;
    /**
     * The cursor holds the pixel centre of the selected cell and starts on the first cell.
     */
    private int cursorX = firstCellX;
    private int cursorY = firstCellY;

    // Inventory - Arrays to store item data
    // itemValues copies each item's value
    private int[] itemValues;
    // items array holds the actual EntryData objects that have data
    public static EntryData[] items;

    // Pagination - Total number of rows needed
    // Example: If 15 items / 5 columns = 3 rows (Pages)
    private int pageCount;
    // Selected index - Index of the currently selected item
    private int selectedIndex;
    private int selected = 0;
    // Label string for item count display
    private String label = "0";
    /**
     * Scroll state: offset is the applied vertical shift, target is where the offset is heading,
     * and speed carries the remainder between updates.
     */
    private int scrollOffset;
    private int scrollSpeed;
    private int scrollTarget;
    private int scrollAccel;
    /**
     * Set by initItems: cellHeight is the top margin and scrollLimit is the lowest cursor y,
     * measured from the scroll top, before the view scrolls down; a 480 height gives 409.
     */
    private static int cellHeight;
    private static int scrollLimit;

    // State - Current menu state
    // 0 = Grid Selection, 1 = Context Menu
    private byte state;
    /**
     * Only vertical moves adjust the scroll target.
     */
    private boolean horizontalMove = true;

    /**
     * Needs items set beforehand. pageCount is the number of grid rows, rounded up: 15 items over
     * 5 columns give 3 rows, 16 give 4.
     */
    public final void initItems() {
        state = 0;
        itemValues = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            itemValues[i] = items[i].value;
        }
        if (items.length % columns == 0) {
            pageCount = items.length / columns;
        } else {
            pageCount = items.length / columns + 1;
        }
        cellHeight = firstCellY;
        scrollLimit = Core.GameEngine.screenHeight - cellHeight - 20;
    }

    public final void paint(Graphics g) {
        if (items == null) {
            return;
        }
        // Scrolling applies only when there are more rows than fit, and the same test undoes the
        // translation at the end, so both tests must stay in step.
        if (pageCount > rows) {
            g.translate(0, -scrollOffset);
        }
        // Evaluation multiplies before dividing, and the cursor y is always a whole number of
        // rowSteps below the first row, so this is row times columns plus column: cursor (158,
        // 112) gives 5 + 2 = 7.
        selected = selectedIndex = columns * (this.cursorY - firstCellY) / rowStep + (this.cursorX - firstCellX)
                / columnStep;
        // Highlights only a cell that holds an item; the box is sprite A's size less 2 pixels,
        // centred on the cursor.
        if (this.selected < items.length) {
            g.setColor(3133648);
            g.fillRoundRect(this.cursorX - SpriteBank.getWidth2(GameScreen.spriteIdA) / 2 + 1,
                    this.cursorY - SpriteBank.getHeight2(GameScreen.spriteIdA) / 2 + 1,
                    SpriteBank.getWidth2(GameScreen.spriteIdA) - 2, SpriteBank.getHeight2(GameScreen.spriteIdA) - 2, 5,
                    5);
            g.setColor(16777215);
            g.drawRoundRect(this.cursorX - SpriteBank.getWidth2(GameScreen.spriteIdA) / 2 + 1,
                    this.cursorY - SpriteBank.getHeight2(GameScreen.spriteIdA) / 2 + 1,
                    SpriteBank.getWidth2(GameScreen.spriteIdA) - 2, SpriteBank.getHeight2(GameScreen.spriteIdA) - 2, 5,
                    5);
        }
        int i = 0;
        while (i < items.length) {
            int ii = i / columns;
            int jj = i % columns;
            int imageId;
            // Mode 333 takes the icon from ambientTileIds by kind; other modes map kinds 1 to 4 to
            // fixed sprites and any other kind to sprite A.
            if (GameScreen.screenMode != 333) {
                switch (items[i].kind) {
                    case 1:
                        imageId = GameScreen.spriteIdB;
                        break;
                    case 2:
                        imageId = GameScreen.spriteIdC;
                        break;
                    case 3:
                        imageId = GameScreen.spriteIdD;
                        break;
                    case 4:
                        imageId = GameScreen.spriteIdE;
                        break;
                    default:
                        imageId = GameScreen.spriteIdA;
                        break;
                }
            } else {
                imageId = GameScreen.ambientTileIds[items[i].kind];
            }

            // An id of 0 or less draws no icon.
            if (imageId > 0) {
                SpriteBank.drawImage(g, imageId, firstCellX + jj * columnStep, firstCellY + ii * rowStep, 3);
            }
            // A marker is drawn over an item of value 6 in mode 33, or of value 10 in mode 333.
            if (items[i].value == 6 && GameScreen.screenMode == 33
                    || items[i].value == 10 && GameScreen.screenMode == 333) {
                SpriteBank.drawImage(g, GameScreen.spriteIdM, firstCellX + jj * columnStep, firstCellY + ii * rowStep,
                        3);
            }

            // A non-zero count is shown with dot separators and a trailing $ near the cell's lower
            // right: the centre plus half the cell size minus 2, lifted by one font height.
            if (items[i].count != 0) {
                this.label = String.valueOf(new StringBuffer().append("").append(items[i].count).toString());
                this.label = String.valueOf(new StringBuffer().append(CountdownTimer.addDotSeparators(this.label))
                        .append("$").toString());
                UiUtil.fontMedium.drawString(g, this.label, firstCellX + jj * columnStep
                        + SpriteBank.getWidth2(GameScreen.spriteIdA) / 2 - 2,
                        firstCellY + ii * rowStep + SpriteBank.getHeight2(GameScreen.spriteIdA) / 2 - 2
                                - UiUtil.fontMedium.getHeight(),
                        2);
            }
            i++;
        }
        if (pageCount > rows) {
            g.translate(0, scrollOffset);
        }
    }

    public final void onKey(int keyCode) {
        // Context-menu state: each key goes to the overlay first. Key 18 or 19 closes the overlay
        // and sends request 303 or 300, depending on which string-table label is selected. Key 20
        // closes it and returns to the grid.
        if (this.state == 1) {
            GameScreen.instance.overlay2.onKeyReleased(keyCode);
            if (keyCode == 18 || keyCode == 19) {
                GameScreen.instance.overlay2.setVisible(false);
                if (GameScreen.instance.overlay2.getSelected().equals(StringTable.getString(138))) {
                    ProtocolSender.getInstance();
                    ProtocolSender.sendRequest303(GameScreen.screenMode);
                }
                if (GameScreen.instance.overlay2.getSelected().equals(StringTable.getString(146))) {
                    ProtocolSender.getInstance();
                    ProtocolSender.sendRequest300(EntryListPanel.formatCode(GameScreen.score, GameScreen.screenMode),
                            GameScreen.screenMode);
                }
            }
            if (keyCode == 20) {
                GameScreen.instance.overlay2.setVisible(false);
                this.state = 0;
            }
            return;
        }
        if (this.state == 0) {
            int i = this.cursorX;
            int j = this.cursorY;
            switch (keyCode) {
                // Moving up from the first row wraps to the last row, pageCount - 1 steps down.
                case 12:
                    int by2 = j - rowStep;
                    if (by2 < firstCellY) {
                        by2 = firstCellY + (pageCount - 1) * rowStep;
                    }
                    this.horizontalMove = false;
                    moveCursor(i, by2);
                    return;
                case 13:
                    // Moving down past the last row wraps to the first row.
                    int by1 = j + rowStep;
                    if (by1 > firstCellY + (pageCount - 1) * rowStep) {
                        by1 = firstCellY;
                    }
                    this.horizontalMove = false;
                    moveCursor(i, by1);
                    return;
                case 14:
                    // Moving left from the first column wraps to the last column.
                    int bx2 = i - columnStep;
                    if (bx2 < firstCellX) {
                        bx2 = firstCellX + (columns - 1) * columnStep;
                    }
                    this.horizontalMove = true;
                    moveCursor(bx2, j);
                    return;
                case 15:
                    int bx1 = i + columnStep;
                    // Moving right wraps once the next centre would pass the screen edge: 280 + 61
                    // = 341 exceeds 320, so the cursor returns to 36.
                    if (bx1 > Core.GameEngine.screenWidth) {
                        bx1 = firstCellX;
                    }
                    this.horizontalMove = true;
                    moveCursor(bx1, j);
                    return;
                case 18:
                    // Records the selected item's id and sends request 808 with the id, the item's
                    // stage and the screen mode.
                    GameScreen.selectedIndex = currentItem().id;
                    ProtocolSender.getInstance();
                    ProtocolSender.sendRequest808Room(currentItem().id, currentItem().stage, GameScreen.screenMode);
                    return;
                case 19:
                    // Opens the two-option menu; later keys go to the state 1 branch.
                    GameScreen.instance.overlay2
                            .setOptions(new String[]{StringTable.getString(138), StringTable.getString(146)});
                    GameScreen.instance.overlay2.setVisible(true);
                    this.state = 1;
                    return;
                case 20:
                    GameScreen.instance.exitToMap();
                    return;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * A target past the last item, which can happen in a partly filled last row, snaps to the last
     * item: with 12 items in 5 columns, index 13 becomes 11, at column 1 of row 2, so the centre
     * is (97, 173).
     */
    private void moveCursor(int x, int j) {
        int idx = columns * (j - firstCellY) / rowStep + (x - firstCellX) / columnStep;
        if (idx >= items.length) {
            idx = items.length - 1;
            this.cursorX = firstCellX + idx % columns * columnStep;
            this.cursorY = firstCellY + idx / columns * rowStep;
        } else {
            this.cursorX = x;
            this.cursorY = j;
        }
        if (!this.horizontalMove) {
            // Keeps the cursor between scrollTarget + cellHeight and scrollTarget + scrollLimit:
            // with a limit of 409 and the cursor at y 478 the target becomes 69, and moving back
            // to y 51 brings it to 0.
            if (this.scrollTarget > this.cursorY - cellHeight) {
                this.scrollTarget = this.cursorY - cellHeight;
            }
            if (this.scrollTarget < this.cursorY - scrollLimit) {
                this.scrollTarget = this.cursorY - scrollLimit;
            }
        }
    }

    private EntryData currentItem() {
        // Uses the same index formula as paint and stores the result in selectedIndex as well.
        selectedIndex = columns * (this.cursorY - firstCellY) / rowStep + (this.cursorX - firstCellX) / columnStep;
        return items[selectedIndex];
    }

    // Eases scrollOffset towards scrollTarget
    public final void updateScroll() {
        if (this.scrollOffset != this.scrollTarget) {
            // Subtraction binds before the shift, so the step is four times the distance, and
            // speed keeps only its low four bits as carry. From offset 0 towards 69 the offset
            // goes 34, 52, 60, 65, 68, then 69.
            this.scrollAccel = this.scrollTarget - this.scrollOffset << 2;
            this.scrollSpeed += this.scrollAccel;
            this.scrollOffset += this.scrollSpeed >> 3;
            this.scrollSpeed &= 15;
            // Caps the target at firstCellY + pageCount × rowStep − screenHeight + 10; with 10
            // rows of 61 on a 480 screen that is 51 + 610 − 480 + 10 = 191.
            if (this.scrollTarget > this.firstCellY + this.pageCount * this.rowStep - Core.GameEngine.screenHeight
                    + 10) {
                this.scrollTarget = this.firstCellY + this.pageCount * this.rowStep - Core.GameEngine.screenHeight + 10;
            }
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }
    }

    /**
     * paint draws nothing while items is null.
     */
    public static void clearItems() {
        if (items != null) {
            items = null;
        }
    }

    /**
     * Writes the three soft-key labels for the current state; the context menu leaves the middle
     * label empty.
     */
    final void updateSoftKeys() {
        switch (state) {
            case 0:
                GameScreen.instance.labels[0] = StringTable.getString(10);
                GameScreen.instance.labels[1] = StringTable.getString(15);
                GameScreen.instance.labels[2] = StringTable.getString(9);
                return;
            case 1:
                GameScreen.instance.labels[0] = StringTable.getString(15);
                GameScreen.instance.labels[1] = "";
                GameScreen.instance.labels[2] = StringTable.getString(14);
                return;
            default:
                return;
        }
    }
}
