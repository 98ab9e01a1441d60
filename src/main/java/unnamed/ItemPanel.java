/*
 * Shows a rounded panel that pages through a list of titles, each paired with its own sub-list.
 * items holds the titles and subItems keeps one Vector slot per title at the same index; setItems,
 * addItem, removeItem and addSubList each reshape subItems to stay in step with items. paintWidget
 * draws the frame, the selected title and side arrows through paintBody, then calls paintOverlay.
 * handleKey sends keys to handleSubKey while inSubMenu is set and to handleOtherKey otherwise;
 * paintOverlay and handleOtherKey are empty here, left for subclasses.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemPanel extends Element {
  
    /**
     * Header height: the tiny font's height plus 6 px.
     */
    protected int lineHeight;
  
    /**
     * Only ever reset here, by resetScroll.
     */
    protected int scrollOffset;
  
    /**
     * Index into items and subItems of the title currently shown.
     */
    protected int selectedIndex;
  
    protected boolean inSubMenu;
  
    protected Vector items;
  
    /**
     * Parallel to items; a slot may be null, which getSubCount reports as -1.
     */
    protected Vector[] subItems;
  
    /**
     * Set back to 0 when handleSubKey leaves sub-menu mode.
     */
    protected int subIndex;
  
    /**
     * Text origin, computed once in initialize from x, y and the padding.
     */
    protected int textX;
  
    protected int textY;
  
    public ItemPanel() {
        initialize();
    }
  
    public ItemPanel(int x, int y, int width, int height) {
        super(x, y, width, height);
        initialize();
    }
  
    private void initialize() {
        this.lineHeight = UiUtil.fontTiny.getHeight() + 6;
        this.selectedIndex = 0;
        this.inSubMenu = false;
        this.textX = this.x + this.padX + this.padY;
        // Places text below the header: y plus two padY, one padX and the line height.
        this.textY = this.y + (this.padY << 1) + this.lineHeight + this.padX;
        this.items = new Vector();
        // A single null slot while items is empty, so the first addItem has an array for
        // addSubList to copy from.
        this.subItems = new Vector[1];
    }
  
    public final void setItems(String[] items) {
        if (this.items != null) {
            this.items.removeAllElements();
        }
        // A null or empty array leaves the list empty with a single empty sub-list slot.
        if (items == null || items.length <= 0) {
            this.subItems = new Vector[1];
            this.selectedIndex = 0;
            return;
        }
        for (int i = 0; i < items.length; i++) {
            this.items.addElement(items[i]);
        }
        // Every slot starts null, so getSubCount returns -1 for each title until a sub-list is
        // stored; {"A", "B"} gives two null slots.
        this.subItems = new Vector[items.length];
        // A selection past the new end falls back to 0.
        if (this.selectedIndex >= items.length) {
            this.selectedIndex = 0;
        }
    }
  
    // always removes the first entry; the argument is not used
    public final void removeItem(int index) {
        if (0 >= this.items.size()) {
            return;
        }
        if (this.subItems[0] != null) {
            this.subItems[0].removeAllElements();
        }
        this.items.removeElementAt(0);
        // The array shrinks by one but never below one slot; three slots keep the former slots 1
        // and 2, and one slot becomes a single null slot.
        Vector[] newArr = new Vector[Math.max(this.subItems.length - 1, 1)];
        System.arraycopy(this.subItems, 1, newArr, 0, this.subItems.length - 1);
        this.subItems = newArr;
    }
  
    public final void resetScroll() {
        this.scrollOffset = 0;
    }
  
    public final int getSubIndex() {
        return this.subIndex;
    }
  
    /**
     * Size of the selected title's sub-list, or -1 when that slot is null.
     */
    public final int getSubCount() {
        if (this.subItems[this.selectedIndex] == null) {
            return -1;
        }
        return this.subItems[this.selectedIndex].size();
    }
  
    public final void addItem(String item) {
        this.items.addElement(item);
        // Must follow addElement, since addSubList sizes the new array from items.size().
        addSubList();
    }
  
    public void release() {
        // After release, paintBody sees items as null and draws only the empty frame.
        this.subItems = null;
        this.items = null;
        this.inSubMenu = false;
    }
  
    public final void addSubList() {
        // Grows subItems to one slot per item, keeping existing slots and putting a new empty
        // Vector in the last; from the slot set up by initialize, the first addItem yields one
        // slot holding an empty Vector.
        Vector[] newArr = new Vector[this.items.size()];
        System.arraycopy(this.subItems, 0, newArr, 0, this.subItems.length);
        this.subItems = new Vector[newArr.length];
        System.arraycopy(newArr, 0, this.subItems, 0, newArr.length - 1);
        this.subItems[newArr.length - 1] = new Vector();
    }
  
    public void onShow() {
    }
  
    public void paintWidget(Graphics g) {
        paintBody(g);
        paintOverlay(g);
    }
  
    protected void paintBody(Graphics g) {
        // panel frame
        g.setColor(this.frames[3]);
        g.fillRoundRect(this.x, this.y, this.width, this.height, 16, 16);
        g.setColor(this.frames[0]);
        g.drawRoundRect(this.x, this.y, this.width, this.height, 16, 16);
        // With no titles only the outer frame and an inner box are drawn, with no title or content
        // area.
        if (this.items == null || this.items.isEmpty()) {
            // empty panel
            g.setColor(this.frames[2]);
            g.fillRoundRect(this.x + this.padX, this.y + this.padX,
                    this.width - (this.padX << 1), this.height - (this.padX << 1),
                    16, 16);
            g.setColor(this.frames[0]);
            g.drawRoundRect(this.x + this.padX, this.y + this.padX,
                    this.width - (this.padX << 1), this.height - (this.padX << 1),
                    16, 16);
            return;
        }
        // title bar
        g.setColor(this.frames[5]);
        g.fillRoundRect(this.x + this.padX, this.y + this.padX,
                this.width - (this.padX << 1), this.lineHeight, 8, 8);
        g.setColor(this.frames[0]);
        g.drawRoundRect(this.x + this.padX, this.y + this.padX,
                this.width - (this.padX << 1), this.lineHeight, 8, 8);
        // title text
        if (this.inSubMenu || this.items.size() == 1) {
            UiUtil.fontSmall.drawString(g, (String) this.items.elementAt(this.selectedIndex),
                    GameLayout.centerX,
                    this.y + this.lineHeight / 2 - this.padY - this.padX - 2, 1);
        } else {
            UiUtil.fontTiny.drawString(g, (String) this.items.elementAt(this.selectedIndex),
                    GameLayout.centerX,
                    this.y + this.lineHeight / 2 - this.padY - this.padX - 2, 1);
        }
        // content area
        g.setColor(0xFFFFFF);
        g.fillRoundRect(this.x + this.padX, this.y + this.padX + this.lineHeight + 1,
                this.width - (this.padX << 1),
                this.height - (this.padY << 1) - this.lineHeight, 8, 8);
        g.setColor(this.frames[0]);
        g.drawRoundRect(this.x + this.padX, this.y + this.padX + this.lineHeight + 1,
                this.width - (this.padX << 1),
                this.height - (this.padY << 1) - this.lineHeight, 8, 8);
        // tab arrows
        if (this.items.size() > 1) {
            g.setColor(0xFFFFFF);
            if (this.selectedIndex > 0) {
                g.fillTriangle(this.x + this.padX + this.padY,
                        this.y + this.padX + this.lineHeight / 2 - 1,
                        this.x + this.padX + this.padY + 5,
                        this.y + this.padX + this.padY,
                        this.x + this.padX + this.padY + 5,
                        this.y + this.padX + this.lineHeight - this.padY);
            }
            if (this.selectedIndex < this.items.size() - 1) {
                g.fillTriangle(this.x + this.width - this.padX - this.padY,
                        this.y + this.padX + this.lineHeight / 2 - 1,
                        this.x + this.width - this.padX - this.padY - 5,
                        this.y + this.padX + this.padY,
                        this.x + this.width - this.padX - this.padY - 5,
                        this.y + this.padX + this.lineHeight - this.padY);
            }
        }
    }
  
    protected void paintOverlay(Graphics g) {
    }
  
    public void handleKey(int key) {
        if (this.inSubMenu) {
            handleSubKey(key);
        } else {
            handleOtherKey(key);
        }
    }
  
    protected void handleSubKey(int key) {
        switch (key) {
        // Key codes 12 and 14 both step back, wrapping from 0 to the last title; 12 first returns
        // when the list is empty.
        case 12:
            if (this.items.isEmpty()) {
                return;
            }
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
                return;
            }
            break;
        case 13:
            // Key code 13 clears sub-menu mode and rewinds subIndex only when the selected title
            // has a non-empty sub-list.
            if (this.subItems[this.selectedIndex] == null
                    || this.subItems[this.selectedIndex].isEmpty()) {
                return;
            }
            this.inSubMenu = false;
            this.subIndex = 0;
            return;
        case 14:
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }
            break;
        case 15:
            // Key code 15 steps forward and wraps: with three titles, index 2 becomes 3 and then
            // 0.
            this.selectedIndex++;
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = 0;
                return;
            }
            break;
        }
    }
  
    protected void handleOtherKey(int key) {
    }
  
}
