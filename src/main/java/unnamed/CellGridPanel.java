/*
 * Shows a panel of coloured dots, one per input value, and a cursor the player moves over them.
 * Each value is classed against the target: equal gives state 2, from target-range up to target-1
 * gives state 1, anything else state 0, and the state picks both the dot colour and the status
 * text. The constructor copies and classes the values, then fits them into 19 px cells across the
 * screen and shrinks the panel when the rows need less height. handleKey moves the cursor and
 * recomputes selectedIndex row-major, which draw and teleport read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CellGridPanel {
    /**
     * Dot colours indexed by cell state 0, 1 and 2.
     */
    private int[] palette = new int[]{1139656, 16366920, 11141130};
    /**
     * Panel colours: [1] outer fill, [0] inner fill, [2] both borders.
     */
    private int[] colorsByState;
    private int targetValue;
    private int rangeWidth;
    private int selectedIndex;
    private byte[] cellStates;
    private int gridX;
    private int gridY;
    private int gridWidth;
    private int gridHeight;
    private int cellCount;
    private int columns;
    private int rows;
    private int selectedCol;
    private int selectedRow;
    private int drawX;
    private int drawY;
    private int offsetX;
    private int[] cellValues;

    public CellGridPanel(int[] values, int target, int range, int footerHeight) {
        int[] unusedColor = new int[]{5373952};
        this.colorsByState = new int[]{GameLayout.paletteColors[2], GameLayout.paletteColors[3], GameLayout.paletteColors[0]};
        // Placeholder values; the arguments and layout code below overwrite all of these.
        this.targetValue = 10;
        this.rangeWidth = 2;
        this.selectedIndex = 0;
        this.gridX = 0;
        this.gridY = 0;
        this.gridWidth = 0;
        this.gridHeight = 0;
        this.cellCount = 0;
        this.columns = 0;
        this.rows = 0;
        this.selectedCol = 0;
        this.selectedRow = 0;
        this.drawX = 0;
        this.drawY = 0;
        this.cellValues = null;
        this.cellValues = new int[values.length];
        // Works on a private copy, so later changes to the caller's array do not reach the grid.
        System.arraycopy(values, 0, this.cellValues, 0, this.cellValues.length);
        this.targetValue = target;
        this.rangeWidth = range;
        this.cellStates = new byte[this.cellValues.length];

        for(int i = 0; i < this.cellValues.length; ++i) {
            this.cellStates[i] = 0;
        }

        this.classifyCells();
        this.gridWidth = GameLayout.screenWidth - 40;
        this.gridHeight = GameLayout.screenHeight - footerHeight - 20;
        this.gridX = GameLayout.screenWidth - this.gridWidth >> 1;
        this.gridY = 20;
        // Cells are 19 px apart with 18 px taken by insets; a 240 px wide screen gives gridWidth
        // 200 and (200-18)/19 = 9 columns.
        this.columns = (this.gridWidth - 10 - 8) / 19;
        this.rows = (this.gridHeight - 10 - 8) / 19;
        this.cellCount = this.cellValues.length;
        // With room for every cell the grid is one row exactly cellCount wide; otherwise rows is
        // the ceiling of cellCount/columns, e.g. 20 cells in 9 columns gives 1 + 11/9 + 1 = 3
        // rows.
        if (this.columns >= this.cellCount) {
            this.columns = this.cellCount;
            this.rows = 1;
        } else {
            this.rows = 1 + (this.cellCount - this.columns) / this.columns + ((this.cellCount - this.columns) % this.columns == 0 ? 0 : 1);
        }

        int rowWidth = this.columns * 19;
        // Centres the used columns horizontally rather than the whole panel width.
        this.offsetX = (GameLayout.screenWidth - rowWidth) / 2 - 4;
        this.selectedCol = 0;
        this.selectedRow = 0;
        int contentHeight;
        // Example: screen height 320, footer 40 and 3 rows give gridHeight 260 and contentHeight
        // 20+5+57 = 82, so the panel becomes 112 high at y 320-40-112-20 = 148; the 30 extra
        // pixels leave room for the status bar.
        if ((contentHeight = this.gridY + 5 + this.rows * 19) < this.gridHeight) {
            // shrink the panel to its content and keep it above the footer
            this.gridHeight = contentHeight + 30;
            this.gridY = GameLayout.screenHeight - footerHeight - this.gridHeight - 20;
        }

    }

    /**
     * With target 10 and range 2, value 10 gets state 2, 8 and 9 get state 1, and 7 or 11 get
     * state 0; values above the target never reach state 1.
     */
    private void classifyCells() {
        for(int i = 0; i < this.cellValues.length; ++i) {
            if (this.cellValues[i] == this.targetValue) {
                this.cellStates[i] = 2;
            } else {
                int value = this.cellValues[i];
                if (value >= this.targetValue - this.rangeWidth && value < this.targetValue) {
                    this.cellStates[i] = 1;
                } else {
                    this.cellStates[i] = 0;
                }
            }
        }

    }

    /**
     * Returns -1 when the selected cell equals the target, otherwise the selected index.
     */
    public final int teleport() {
        int target = -1;
        if (this.cellStates[this.selectedIndex] != 2) {
            target = this.selectedIndex;
        }

        Debug.print((new StringBuffer()).append("DEBUG: TELEPORT : KQ=").append(target).toString());
        return target;
    }

    private void moveUp() {
        int row = this.selectedRow - 1;
        this.selectedRow = row < 0 ? 0 : row;
    }

    /**
     * Undoes the step when it leaves the grid or lands past the last cell of a short final row:
     * with 20 cells in 9 columns, moving down from column 5 of row 1 would reach index 23 and is
     * refused.
     */
    private void moveDown() {
        ++this.selectedRow;
        if (this.selectedRow > this.rows) {
            --this.selectedRow;
        } else if (this.columns * this.selectedRow + this.selectedCol >= this.cellCount) {
            --this.selectedRow;
        }

    }

    /**
     * Codes 12 to 15 move up, down, left and right; any other code only recomputes selectedIndex.
     */
    public final void handleKey(int code) {
        switch(code) {
            case 12:
                this.moveUp();
                break;
            case 13:
                this.moveDown();
                break;
            case 14:
                // Left from column 0 wraps to the last column one row up; on row 0 moveUp clamps,
                // leaving the cursor at the end of the same row.
                --this.selectedCol;
                if (this.selectedCol < 0) {
                    this.selectedCol = this.columns - 1;
                    this.moveUp();
                }
                break;
            case 15:
                // Right stops at the last cell; at a row's end it wraps to column 0 of the next
                // row.
                ++this.selectedCol;
                if (this.columns * this.selectedRow + this.selectedCol >= this.cellCount) {
                    --this.selectedCol;
                } else if (this.selectedCol == this.columns) {
                    this.selectedCol = 0;
                    this.moveDown();
                }
        }

        this.selectedIndex = this.columns * this.selectedRow + this.selectedCol;
    }

    public final void draw(Graphics g) {
        g.setColor(this.colorsByState[1]);
        g.fillRoundRect(this.gridX, this.gridY, this.gridWidth, this.gridHeight, 5, 5);
        g.setColor(this.colorsByState[2]);
        g.drawRoundRect(this.gridX, this.gridY, this.gridWidth, this.gridHeight, 5, 5);
        g.setColor(this.colorsByState[0]);
        g.fillRoundRect(this.gridX + 5, this.gridY + 5, this.gridWidth - 10, this.gridHeight - 10, 5, 5);
        g.setColor(this.colorsByState[2]);
        g.drawRoundRect(this.gridX + 5, this.gridY + 5, this.gridWidth - 10, this.gridHeight - 10, 5, 5);
        int cell = 0;
        g.setColor(16747377);

        // Cells are filled row-major and stop at cellCount, so a short last row leaves its
        // trailing slots empty.
        for(int row = 0; row < this.rows; ++row) {
            int col = 0;

            for(; col < this.columns && cell < this.cellCount; ++col) {
                this.drawX = this.offsetX + col * 19 + 5;
                this.drawY = this.gridY + 5 + row * 19 + 3;
                g.setColor(this.palette[this.cellStates[cell]]);
                g.fillArc(this.drawX, this.drawY, 15, 15, 1, 360);
                ++cell;
            }
        }

        g.setColor(3552822);
        // The cursor box uses the same position formula as the dots, so it frames the selected
        // dot.
        g.drawRect(this.offsetX + this.selectedCol * 19 + 5, this.gridY + 5 + this.selectedRow * 19 + 3, 15, 15);
        g.setColor(17359);
        g.fillRect(this.gridX + 5 + 1, this.gridY + this.gridHeight - 25, this.gridWidth - 10 - 1, 20);
        String status;
        // Status text follows the selected cell's state, prefixed by string 684 and the 1-based
        // cell number.
        if (this.cellStates[this.selectedIndex] == 2) {
            status = StringTable.getString(681);
        } else if (this.cellStates[this.selectedIndex] == 1) {
            status = StringTable.getString(682);
        } else {
            status = StringTable.getString(683);
        }

        UiUtil.fontSmall.drawString(g, (new StringBuffer()).append(StringTable.getString(684)).append(this.selectedIndex + 1).append(" : ").append(status).toString(), this.gridX + 7, this.gridY + this.gridHeight - 5 - 20, 0);
    }

    /**
     * Drops both arrays; draw and teleport index cellStates, so neither may run after this.
     */
    public final void release() {
        if (this.cellStates != null) {
            this.cellStates = null;
        }

        if (this.cellValues != null) {
            this.cellValues = null;
        }

    }
}
