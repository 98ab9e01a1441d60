/*
 * Shows a scrollable list of numbered entries of types 1 to 4 in a framed panel, five rows at a
 * time, with a highlight band on the cursor row. The constructor picks a title from
 * GameScreen.screenMode, files each input index into the EntryRegistry with a level from its
 * current/max ratio, adds one text entry per type that occurred, and lets the registry build
 * visibleEntries. draw, handleKey and the selection getters all read visibleEntries through
 * cursorRow and firstRow, where cursorRow can briefly equal visibleRows after a downward scroll
 * until draw clamps it. Rows whose visible flag is set are drawn flush left and can be toggled by
 * the left and right keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EntryListPanel {
    private int[] colors;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private String title;
    private int textX;
    private int textY;
    /**
     * Five rows of 30 px make the panel 30*5+20 = 170 px high.
     */
    private int visibleRows = 5;
    private int firstRow = 0;
    private int iconId = -1;
    private int cursorRow = 0;
    /**
     * Counts rows actually drawn, so skipped null slots leave no gaps.
     */
    private int drawnRows;
    private int rowHeight = 30;
    /**
     * Per-type counts; a type's text entry is added only when its count is above zero.
     */
    private int countType1;
    private int countType2;
    private int countType3;
    private int countType4;
    /**
     * Sprite ids for rows without the visible flag: iconForType1 and iconForType2 for types 1 and
     * 2, defaultIcon for the rest.
     */
    private int defaultIcon = -1;
    private int iconForType2 = -1;
    private int iconForType1 = -1;
    private EntryRegistry itemList;

    public EntryListPanel(int[] entryValues, int[] types, int[] currentValues, int[] maxValues) {
        // Modes 33 and 333 are the same two that formatCode gives a prefix.
        if (GameScreen.screenMode == 33) {
            this.title = StringTable.getString(207);
        } else if (GameScreen.screenMode == 333) {
            this.title = StringTable.getString(374);
        } else {
            this.title = StringTable.getString(133);
        }

        try {
            this.iconForType2 = 136;
            this.defaultIcon = 135;
            this.iconForType1 = 137;
            this.iconId = 141;
        } catch (Exception e) {
            Debug.print(e.toString());
        }

        this.itemList = new EntryRegistry(this);
        this.colors = GameLayout.paletteColors;
        this.panelHeight = this.rowHeight * this.visibleRows + 20;
        this.panelWidth = 180;
        // On a 240x320 screen: panelX = 120-90-20 = 10, panelY = 160-85+20 = 95, textX =
        // 10+(213>>2) = 63 and textY = 88.
        this.panelX = (GameLayout.screenWidth >> 1) - (this.panelWidth >> 1) - 20;
        this.panelY = (GameLayout.screenHeight >> 1) - (this.panelHeight >> 1) + 20;
        this.textX = this.panelX + (this.panelWidth + 33 >> 2);
        this.textY = this.panelY - 7;
        this.countType4 = 0;
        this.countType3 = 0;
        this.countType2 = 0;
        this.countType1 = 0;

        for(int i = 0; i < entryValues.length; ++i) {
            // 0 below 40%, 2 above 70%, 1 otherwise
            int level = 1;
            // Compares by cross-multiplying to avoid integer division: 30 of 100 gives 3000 <
            // 4000, level 0; 71 of 100 gives 7100 > 7000, level 2; exactly 70 stays level 1.
            // types, currentValues and maxValues must be at least as long as entryValues.
            if (currentValues[i] * 100 < 40 * maxValues[i]) {
                level = 0;
            } else if (currentValues[i] * 100 > 70 * maxValues[i]) {
                level = 2;
            }

            // Entry id is type*100 plus the index, and the label uses the 1-based index; types
            // outside 1 to 4 are skipped and counted nowhere.
            if (types[i] == 1) {
                ++this.countType1;
                this.itemList.addNumberEntry(1, i + 100, (new StringBuffer()).append(StringTable.getString(134)).append(" ").append(Integer.toString(i + 1)).toString(), entryValues[i], types[i], currentValues[i], maxValues[i], level);
            } else if (types[i] == 2) {
                ++this.countType2;
                this.itemList.addNumberEntry(2, i + 200, (new StringBuffer()).append(StringTable.getString(134)).append(" ").append(Integer.toString(i + 1)).toString(), entryValues[i], types[i], currentValues[i], maxValues[i], level);
            } else if (types[i] == 3) {
                ++this.countType3;
                this.itemList.addNumberEntry(3, i + 300, (new StringBuffer()).append(StringTable.getString(134)).append(" ").append(Integer.toString(i + 1)).toString(), entryValues[i], types[i], currentValues[i], maxValues[i], level);
            } else if (types[i] == 4) {
                ++this.countType4;
                this.itemList.addNumberEntry(4, i + 400, (new StringBuffer()).append(StringTable.getString(134)).append(" ").append(Integer.toString(i + 1)).toString(), entryValues[i], types[i], currentValues[i], maxValues[i], level);
            }
        }

        // Text entries go in after every number entry, in type order 1, 2, 3, 4.
        if (this.countType1 > 0) {
            this.itemList.addTextEntry(1, StringTable.getString(136));
        }

        if (this.countType2 > 0) {
            this.itemList.addTextEntry(2, StringTable.getString(137));
        }

        if (this.countType3 > 0) {
            this.itemList.addTextEntry(3, StringTable.getString(135));
        }

        if (this.countType4 > 0) {
            this.itemList.addTextEntry(4, StringTable.getString(354));
        }

        // Must follow all adds, since visibleEntries is what draw and handleKey read.
        this.itemList.rebuildVisible();
    }

    /**
     * Leaves itemList in place; with colors null, draw must not run again.
     */
    public final void release() {
        this.colors = null;
        this.defaultIcon = -1;
        this.iconForType2 = -1;
        this.iconForType1 = -1;
    }

    public final void draw(Graphics g) {
        g.setColor(this.colors[3]);
        g.fillRoundRect(this.panelX, this.panelY - 40, this.panelWidth + 40, this.panelHeight + 20, 20, 20);
        g.setColor(this.colors[0]);
        g.drawRoundRect(this.panelX, this.panelY - 40, this.panelWidth + 40, this.panelHeight + 20, 20, 20);
        g.setColor(this.colors[2]);
        g.fillRoundRect(this.panelX + 3, this.panelY - 37, this.panelWidth + 34 >> 1, this.panelHeight - 6, 15, 15);
        g.setColor(this.colors[0]);
        g.drawRoundRect(this.panelX + 3, this.panelY - 37, this.panelWidth + 34 >> 1, this.panelHeight - 6, 15, 15);
        g.setColor(this.colors[2]);
        g.fillRoundRect(this.panelX + 3, this.panelY - 17, this.panelWidth + 34, this.panelHeight - 6, 15, 15);
        g.setColor(10703104);
        g.drawRoundRect(this.panelX + 3, this.panelY - 17, this.panelWidth + 34, this.panelHeight - 6, 15, 15);
        g.setColor(this.colors[2]);
        g.fillRoundRect(this.panelX + 4, this.panelY - 24, this.panelWidth + 33 >> 1, 19, 15, 15);
        UiUtil.fontSmall.drawString(g, this.title, this.textX, this.panelY - 35, 1);
        // Pulls a cursor left at visibleRows by a downward scroll back to the last row before
        // painting the highlight band.
        if (this.cursorRow >= this.visibleRows - 1) {
            this.cursorRow = this.visibleRows - 1;
        }

        g.setColor(this.colors[3]);
        g.fillRoundRect(this.panelX + 4, this.panelY - 15 + this.cursorRow * this.rowHeight, this.panelWidth + 33, this.rowHeight, 0, 0);
        this.drawnRows = 0;

        // Walks the window of rows starting at firstRow; rows beyond the list or null are skipped.
        for(int row = this.firstRow; row < this.firstRow + this.visibleRows; ++row) {
            if (row < this.itemList.visibleEntries.length && this.itemList.visibleEntries[row] != null) {
                // Flagged rows get sprite region x 32 and text at +35; others get a type icon on
                // the right, region x 16 and indented text at +45.
                if (((RecordInfo)this.itemList.visibleEntries[row]).visible) {
                    SpriteBank.drawRegion(g, this.iconId, 32, 0, 16, 16, 0, this.panelX + 15, this.textY + this.drawnRows * this.rowHeight, 0);
                    UiUtil.fontTiny.drawString(g, ((RecordInfo)this.itemList.visibleEntries[row]).label, this.panelX + 35, this.textY + this.drawnRows * this.rowHeight, 0);
                } else {
                    int icon = this.defaultIcon;
                    if (((SizedWidget)this.itemList.visibleEntries[row]).height2 == 1) {
                        icon = this.iconForType1;
                    } else if (((SizedWidget)this.itemList.visibleEntries[row]).height2 == 2) {
                        icon = this.iconForType2;
                    }

                    SpriteBank.drawImage(g, icon, this.panelX + 170, this.textY + 1 + this.drawnRows * this.rowHeight, 0);
                    SpriteBank.drawRegion(g, this.iconId, 16, 0, 16, 16, 0, this.panelX + 25, this.textY + this.drawnRows * this.rowHeight, 0);
                    UiUtil.fontTiny.drawString(g, ((RecordInfo)this.itemList.visibleEntries[row]).label, this.panelX + 45, this.textY + this.drawnRows * this.rowHeight, 0);
                }

                ++this.drawnRows;
            }
        }

    }

    public final void handleKey(int code) {
        switch(code) {
            case 12:
                // Moving up past the top row scrolls the window up one instead, never below 0.
                --this.cursorRow;
                if (this.cursorRow < 0) {
                    --this.firstRow;
                }

                if (this.cursorRow < 0) {
                    this.cursorRow = 0;
                }

                if (this.firstRow < 0) {
                    this.firstRow = 0;
                }
                break;
            case 13:
                // The modulo wraps the cursor to the top on short lists: with 3 entries, down from
                // row 2 goes to row 0. On a long list, stepping past row 4 scrolls firstRow by
                // one.
                this.cursorRow = (this.cursorRow + 1) % this.itemList.visibleEntries.length;
                if (this.cursorRow > this.visibleRows - 1) {
                    ++this.firstRow;
                }

                // Undoes the scroll when the window would run past the end of a list longer than
                // the window.
                if (this.firstRow + this.visibleRows > this.itemList.visibleEntries.length && this.itemList.visibleEntries.length > this.visibleRows) {
                    --this.firstRow;
                }
                break;
            case 14:
                // Left toggles a flagged row only when countMatches finds something for it.
                if (((RecordInfo)this.itemList.visibleEntries[this.absoluteIndex()]).visible && this.itemList.countMatches(this.absoluteIndex()) > 0) {
                    this.itemList.toggleEntry(this.absoluteIndex());
                }
                break;
            case 15:
            case 18:
                if (((RecordInfo)this.itemList.visibleEntries[this.absoluteIndex()]).visible && this.itemList.countMatches(this.absoluteIndex()) > 0) {
                    this.itemList.toggleEntry(this.absoluteIndex());
                }

                // After toggling, a cursor on the last visible row scrolls the window and moves up
                // together, so the same entry stays selected.
                if (this.cursorRow == this.visibleRows - 1) {
                    ++this.firstRow;
                    --this.cursorRow;
                }
        }

    }

    /**
     * Example: cursor 4, firstRow 0, then down sets cursorRow 5 and firstRow 1; subtracting 1
     * gives index 5, the same entry draw shows once it clamps cursorRow back to 4 (4+1 = 5).
     */
    private int absoluteIndex() {
        return this.cursorRow == this.visibleRows ? this.cursorRow + this.firstRow - 1 : this.cursorRow + this.firstRow;
    }

    /**
     * Uses the same index as absoluteIndex and returns the selected entry's width2.
     */
    public final int getSelectedId() {
        return this.cursorRow == this.visibleRows ? ((SizedWidget)this.itemList.visibleEntries[this.cursorRow + this.firstRow - 1]).width2 : ((SizedWidget)this.itemList.visibleEntries[this.cursorRow + this.firstRow]).width2;
    }

    /**
     * Reads the same width2 field as getSelectedId.
     */
    public final int getSelectedValue() {
        return this.cursorRow == this.visibleRows ? ((SizedWidget)this.itemList.visibleEntries[this.cursorRow + this.firstRow - 1]).width2 : ((SizedWidget)this.itemList.visibleEntries[this.cursorRow + this.firstRow]).width2;
    }

    /**
     * Type (1 to 4) of the selected entry, the group it is listed under.
     */
    public final int getStage() {
        return this.cursorRow == this.visibleRows ? ((SizedWidget)this.itemList.visibleEntries[this.cursorRow + this.firstRow - 1]).height2 : ((SizedWidget)this.itemList.visibleEntries[this.cursorRow + this.firstRow]).height2;
    }

    /**
     * Returns the selected entry's visible flag, the one draw and handleKey branch on.
     */
    public final boolean isSelectedGroup() {
        return this.cursorRow == this.visibleRows ? ((RecordInfo)this.itemList.visibleEntries[this.cursorRow + this.firstRow - 1]).visible : ((RecordInfo)this.itemList.visibleEntries[this.cursorRow + this.firstRow]).visible;
    }

    /**
     * Prefix comes from the mode, and numbers below 10 get an extra 0: mode 33 and 7 give
     * "TL0007", 12 gives "TL0012", and any other mode with 7 gives "07".
     */
    public static String formatCode(int number, int mode) {
        String code = "";
        if (mode == 33) {
            code = "TL00";
        } else if (mode == 333) {
            code = "BC00";
        }

        if (number < 10) {
            code = (new StringBuffer()).append(code).append("0").toString();
        }

        code = (new StringBuffer()).append(code).append(Integer.toString(number)).toString();
        return code;
    }
}
