/*
 * Holds ItemPopup entries, each placed on a numbered side, next to an inherited labels array of
 * names. Removal shifts the matching label left and may renumber the sides above the one removed
 * so no gap is left. Names queued in pendingRemovals are applied in a batch by applyRemovals. That
 * method then clears the queue and shows a prompt if the pending selection equals the player's
 * name.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListMenu3 extends ItemList {
    private int selectedIndex = 0;
    /**
     * Names of popups still to be removed; null means none are queued.
     */
    public Vector pendingRemovals = null;
    /**
     * Set only when it differs from the label currently selected; checked and cleared in
     * applyRemovals.
     */
    private String pendingSelection = null;
    private boolean dirty = false;

    /**
     * Advances each popup's avatar, once a frame; the entries stay in the list.
     */
    public final void resetAll() {
        for (int i = 0; i < items.size(); ++i) {
            if (items.elementAt(i) != null) {
                ((ItemPopup)items.elementAt(i)).update();
            }
        }
    }

    /**
     * Walks from the end so that removing index i does not shift entries not yet visited. Once a
     * name has matched it leaves pendingRemovals, so of several popups with the same text, only
     * the one at the highest index is removed.
     */
    public final void applyRemovals() {
        if (this.pendingRemovals != null) {
            for (int i = items.size() - 1; i >= 0; --i) {
                String name = ((ItemPopup)items.elementAt(i)).text;
                if (this.pendingRemovals.contains(name)) {
                    int idx = 0;
                    // Shifts the labels after the match one place left; the last slot keeps its
                    // old value.
                    while (idx < this.labels.length) {
                        if (this.labels[idx] != null && this.labels[idx].equals(name)) {
                            for (int j = idx; j < this.labels.length - 1; ++j) {
                                this.labels[j] = this.labels[j + 1];
                            }
                            break;
                        }
                        ++idx;
                    }
                    int side = ((ItemPopup)items.elementAt(i)).getSide();
                    items.setElementAt(null, i);
                    items.removeElementAt(i);
                    // Sides above the removed one move down by one, e.g. sides 0, 1, 2 with 1
                    // removed become 0, 1. The loop starts at index 1, so the first entry's side
                    // is left as it is.
                    for (int j = 1; j < items.size(); ++j) {
                        int otherSide;
                        if ((otherSide = ((ItemPopup)items.elementAt(j)).getSide()) > side) {
                            ((ItemPopup)items.elementAt(j)).setSide(otherSide - 1);
                        }
                    }
                    this.pendingRemovals.removeElement(name);
                }
            }
        }
        // The queue is cleared even when some names matched no popup.
        this.pendingRemovals = null;
        if (this.pendingSelection != null && this.pendingSelection.equals(GameScreen2.playerName)) {
            GameScreen.instance.showConfirmPrompt(StringTable.getString(444), false);
            this.pendingSelection = null;
        }
    }

    public final String getSelected() {
        // Gives "" when labels is null or the stored index lies past its end.
        if (this.labels != null && this.labels.length > this.selectedIndex) {
            return this.labels[this.selectedIndex];
        }
        return "";
    }

    public final void setPendingSelection(String name) {
        // Needs labels to be set and the index to be valid. Passing the name already selected
        // leaves the pending selection unchanged.
        if (name.equals(this.labels[this.selectedIndex])) {
            return;
        }
        this.pendingSelection = name;
    }

    public final void select(String title, String label) {
        if (title != null) {
            GameScreen.instance.showMessage(new StringBuffer().append(title).append(StringTable.getString(445)).append(label).toString(), false);
        }
        // If no label matches, the selected index stays where it was.
        for (int i = 0; i < this.labels.length; ++i) {
            if (this.labels[i] != null && this.labels[i].equals(label)) {
                this.selectedIndex = i;
                return;
            }
        }
    }

    public final void add(ItemPopup ord) {
        // A popup that already has a side is appended unchanged.
        if (ord.getSide() != -1) {
            items.addElement(ord);
            return;
        }
        int side;
        // Takes the lowest side from 0 to 5 that no entry uses; e.g. with sides 0 and 2 in use it
        // picks 1. If all six are taken, the side becomes 6.
        for (side = 0; side < 6; ++side) {
            int idx;
            for (idx = 0; idx < items.size(); ++idx) {
                if (((ItemPopup)items.elementAt(idx)).getSide() == side) {
                    break;
                }
            }
            if (idx == items.size()) {
                break;
            }
        }
        ord.setSide(side);
        items.addElement(ord);
    }

    public final void removeAt(int index) {
        int i1 = 0;
        while (i1 < this.labels.length) {
            if (this.labels[i1] != null && this.labels[i1].equals(((ItemPopup)items.elementAt(index)).text)) {
                for (int j = i1; j < this.labels.length - 1; ++j) {
                    this.labels[j] = this.labels[j + 1];
                }
                break;
            }
            ++i1;
        }
        // Sides are renumbered only while MenuState.mode is 3.
        if (MenuState.mode != 3) {
            items.setElementAt(null, index);
            items.removeElementAt(index);
            return;
        }
        // Same renumbering as in applyRemovals, again skipping index 0.
        int side = ((ItemPopup)items.elementAt(index)).getSide();
        items.setElementAt(null, index);
        items.removeElementAt(index);
        for (int j = 1; j < items.size(); ++j) {
            int otherSide;
            if ((otherSide = ((ItemPopup)items.elementAt(j)).getSide()) > side) {
                ((ItemPopup)items.elementAt(j)).setSide(otherSide - 1);
            }
        }
    }

    public final void clear() {
        // Only the index and the popups are reset; labels is left as it is.
        this.selectedIndex = 0;
        items.removeAllElements();
    }

    public final void paint(Graphics graphics) {
        // Draws in list order, so later popups are painted over earlier ones.
        for (int i = 0; i < items.size(); ++i) {
            if (items.elementAt(i) != null) {
                ((ItemPopup)items.elementAt(i)).draw(graphics);
            }
        }
    }
}
