/*
 * Keeps a Vector of strings with a selected index and a scroll offset. Every change to the items,
 * size, row limit or row height calls layout, which refits the size unless setSize was called and
 * re-places the box unless setPosition was called. handleKey moves the selection, then shifts the
 * scroll offset so the selection stays among visibleRows. paint draws only while visible, clips
 * the rows to the box, and restores the caller's clip before drawing the scroll arrows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Popup list of strings: a box of rows, 10 px below its top, with the selected row highlighted
 * while focused. Keys 12/13 move the selection (wrapping); the owner reads the choice on its
 * confirm key. Until setSize is called the box fits its rows, and until setPosition is called it
 * sits at the bottom-left, above the soft-key bar.
 */
public class PopupMenu {
    /**
     * Space kept free below an auto-placed box.
     */
    private static final int BAR_HEIGHT = 20;

    public int x;
    public int y;
    public int width;
    public int height;
    public int mode;
    /**
     * Only controls the highlight in paint; handleKey moves the selection either way.
     */
    public boolean focused = true;

    private Vector items = new Vector();
    private int selectedIndex;
    private int scrollOffset;
    private int maxVisible = 8;
    /**
     * Rows sit between 10 px of padding above and below, which is where the 20 in layout and
     * visibleRows comes from.
     */
    private int itemHeight = 20;
    private boolean visible;
    /**
     * Cleared by clearItems, so a new item list returns the box to fitting its rows.
     */
    private boolean sized;
    private boolean positioned;

    public PopupMenu() {
        layout();
    }

    public void setItems(String[] items) {
        clearItems();
        for (int i = 0; i < items.length; i++) {
            this.items.addElement(items[i]);
        }
        layout();
    }

    /** Same as setItems. */
    public void setOptions(String[] options) {
        setItems(options);
    }

    public void addItem(String item) {
        items.addElement(item);
        layout();
    }

    public void clearItems() {
        items.removeAllElements();
        selectedIndex = 0;
        scrollOffset = 0;
        sized = false;
        layout();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedText() {
        if (items.isEmpty()) {
            return "";
        }
        return (String) items.elementAt(selectedIndex);
    }

    public String getSelected() {
        return getSelectedText();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        // Nothing clears positioned, so after this layout never moves the box again.
        positioned = true;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        sized = true;
        layout();
    }

    public void setMaxVisible(int maxVisible) {
        this.maxVisible = maxVisible;
        layout();
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        layout();
    }

    /** Rows that fit in the box. */
    private int visibleRows() {
        // For example, height 100 and itemHeight 20 give (100-20)/20 = 4 rows, capped by
        // maxVisible; a box shorter than its padding still counts 1 row.
        return Math.min(maxVisible, Math.max(1, (height - 20) / itemHeight));
    }

    private void layout() {
        if (!sized) {
            // The width is at least 100 px, or the widest text plus 30; with 3 rows of 20 px the
            // height is 3*20+20 = 80, and an empty list still gets one row, giving 40.
            int w = 100;
            for (int i = 0; i < items.size(); i++) {
                w = Math.max(w, UiUtil.fontTiny.stringWidth((String) items.elementAt(i)) + 30);
            }
            width = w;
            height = Math.min(Math.max(items.size(), 1), maxVisible) * itemHeight + 20;
        }
        if (!positioned) {
            x = 2;
            // The screen height is read at each layout, so with a 320 px screen and an 80 px box y
            // is 320-20-80 = 220.
            y = GameLayout.screenHeight - BAR_HEIGHT - height;
        }
    }

    public void handleKey(int key) {
        if (items.isEmpty()) {
            return;
        }
        if (key == 12) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
        } else if (key == 13) {
            selectedIndex++;
            if (selectedIndex >= items.size()) {
                selectedIndex = 0;
            }
        } else {
            return;
        }
        // With 4 visible rows and offset 0, moving to index 4 sets the offset to 1; wrapping from
        // 0 to the last of 10 items sets it to 6.
        int rows = visibleRows();
        if (selectedIndex < scrollOffset) {
            scrollOffset = selectedIndex;
        } else if (selectedIndex >= scrollOffset + rows) {
            scrollOffset = selectedIndex - rows + 1;
        }
    }

    /** Same as handleKey. */
    public void onKey(int key) {
        handleKey(key);
    }

    /** Same as handleKey. */
    public void onKeyReleased(int key) {
        handleKey(key);
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        int[] colors = GameLayout.paletteColors;
        g.setColor(colors[3]);
        g.fillRoundRect(x, y, width, height, 10, 10);
        g.setColor(colors[0]);
        g.drawRoundRect(x, y, width, height, 10, 10);
        // clipRect only narrows the current clip, so the clip is saved here and restored after the
        // rows.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, width, height);
        int rows = visibleRows();
        int fontHeight = UiUtil.fontTiny.getHeight();
        for (int i = scrollOffset; i < items.size() && i < scrollOffset + rows; i++) {
            int rowY = y + 10 + (i - scrollOffset) * itemHeight;
            if (focused && i == selectedIndex) {
                g.setColor(colors[4]);
                g.fillRect(x + 4, rowY, width - 8, itemHeight);
            }
            // A text wider than the box goes on as many lines as it needs.
            String[] lines = UiUtil.fontTiny.wrapText((String) items.elementAt(i), width - 20);
            for (int j = 0; j < lines.length; j++) {
                // The first line is centred in its row, since the shift binds after the
                // subtraction (20 px rows and a 12 px font give 4). Each further line goes one
                // font height lower, and the box clip cuts off anything past its edge.
                UiUtil.fontTiny.drawString(g, lines[j], x + 10,
                        rowY + (itemHeight - fontHeight >> 1) + j * fontHeight, 0);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
        // arrows where more rows lie above or below
        g.setColor(colors[0]);
        int cx = x + (width >> 1);
        if (scrollOffset > 0) {
            g.fillTriangle(cx, y + 2, cx - 4, y + 7, cx + 4, y + 7);
        }
        // This arrow shows while rows remain below the last one visible.
        if (scrollOffset + rows < items.size()) {
            g.fillTriangle(cx, y + height - 2, cx - 4, y + height - 7, cx + 4, y + height - 7);
        }
    }

    /**
     * The size and position flags and the current width and height stay as they are, because
     * layout is not called here.
     */
    public void release() {
        items.removeAllElements();
        selectedIndex = 0;
        scrollOffset = 0;
        visible = false;
    }

    /** Same as release. */
    public void dispose() {
        release();
    }
}
