/*
 * Shows a list of items as a grid of five slots per row, split into groups that appear as labels
 * in the inherited ItemPanel menu. The groups Vector, the inherited items labels and the subItems
 * lists are kept in the same order, so selectedIndex picks the matching entry in all three.
 * handleKey moves a row/column cursor and the selected group, recomputes the tooltip layout and
 * scrolls the Scroller. paintOverlay draws the grid and, after the cursor rests on one slot for a
 * while, a tooltip built from the item's tags. The getters and remove methods all use the item at
 * column + 5 × row of the selected group.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen extends ItemPanel {
   /**
    * Number of five-slot grid rows, rounded up: 12 items give 12 / 5 = 2 plus one for the
    * remainder, so 3 rows.
    */
   private int rowCount;
   /**
    * Cursor position in the grid; the selected entry index is selectedColumn + 5 * selectedRow, so
    * row 1, column 3 is entry 8.
    */
   private int selectedRow = 0;
   private int selectedColumn = 0;
   /**
    * Frames painted since the last arrow key; reaching 20 turns on showDetails.
    */
   private int animationTick = 0;
   /**
    * Whether the tooltip for the selected slot is drawn; each arrow key clears it.
    */
   private boolean showDetails = false;
   private int category;
   private boolean dirty = false;
   /**
    * MenuNode groups, one per menu label, in the same order as items and subItems; null after
    * release().
    */
   private Vector groups;
   /**
    * Widest tag line in pixels plus 9, set by updateLayout and used for the tooltip box width.
    */
   private int nameWidth = 0;
   /**
    * Tooltip base x, moved left by updateLayout when the box would run past the screen edge.
    */
   private int startX = 0;
   /**
    * Selects the tooltip style; set only in the constructor.
    */
   private boolean compact;
   private Avatar scrollPane = null;
   private int scrollOffset2 = 0;
   /**
    * Scrolls the grid vertically; its getY() is added to every slot's y when painting.
    */
   private Scroller scrollBar = null;

   public final int getCategory() {
      return this.category;
   }

   /**
    * With groupByType each item joins a group keyed by its rank; otherwise all items share one
    * group. At least one item is needed, because the last line reads the first entry of the first
    * group.
    */
   public InventoryScreen(int category, Item[] itemList, boolean groupByType) {
      super(GameLayout.panelX, GameLayout.upperY, 195, 210);
      this.category = category;
      this.groups = new Vector();
      this.compact = true;

      for (int i = 0; i < itemList.length; ++i) {
         Item item = itemList[i];
         if (groupByType) {
            this.addItemToGroup(item);
         } else {
            this.addItemToDefaultGroup(item);
         }
      }

      // five slots per row
      this.rowCount = itemList.length / 5;
      if (itemList.length % 5 > 0) {
         ++this.rowCount;
      }

      // The menu label level is enabled only when there is more than one group to switch between.
      if (this.items.size() > 1) {
         super.inSubMenu = true;
      } else {
         super.inSubMenu = false;
      }

      // Each row is 35 pixels tall, so 3 rows make a 105-pixel content height.
      int viewHeight = this.rowCount * 35;
      if (this.scrollBar == null) {
         this.scrollBar = new Scroller(this.width, viewHeight);
      } else {
         this.scrollBar.setViewSize(this.width, viewHeight);
      }

      // The visible area is clamped to the panel height minus a label line and an 8-pixel margin;
      // taller content is scrolled.
      if (viewHeight > this.height - this.lineHeight - 8) {
         viewHeight = this.height - this.lineHeight - 8;
      }

      this.scrollBar.setContentBounds(GameLayout.textX, GameLayout.lowerY, this.width, viewHeight, this.width, viewHeight);
      this.scrollBar.setSpeed(4);
      this.scrollBar.smooth = true;
      // Sizes the tooltip for the first item so startX and nameWidth are valid before the first
      // paint.
      this.updateLayout((Item)((MenuNode)this.groups.elementAt(0)).entries.elementAt(0));
   }

   /**
    * Null items are skipped. The labels come from GameLayout.slotNames by rank, so rank must be a
    * valid index there.
    */
   private void addItemToGroup(Item item) {
      if (item != null) {
         MenuNode group = new MenuNode(this, item.rank, GameLayout.slotNames[item.rank]);
         boolean found = false;

         // The loop does not stop at a match; it relies on each code appearing in only one group,
         // which holds because a group is added only when none matched.
         for (int i = 0; i < this.groups.size(); ++i) {
            MenuNode existing = (MenuNode)this.groups.elementAt(i);
            // Index i of groups is also the index of the matching subItems list, so the item is
            // added to both.
            if (group.code == existing.code) {
               ((MenuNode)this.groups.elementAt(i)).entries.addElement(item);
               this.subItems[i].addElement(item);
               found = true;
            }
         }

         if (!found) {
            group.entries.addElement(item);
            // addItem appends a label, so items.size() - 1 is the new group's index in subItems.
            this.addItem(GameLayout.slotNames[item.rank]);
            this.subItems[this.items.size() - 1].addElement(item);
            this.groups.addElement(group);
         }
      }

   }

   /**
    * Uses a group with code 0 and the label from StringTable entry 584. Unlike addItemToGroup, it
    * does not skip null items.
    */
   private void addItemToDefaultGroup(Item item) {
      MenuNode group = new MenuNode(this, 0, StringTable.getString(584));
      boolean found = false;

      for (int i = 0; i < this.groups.size(); ++i) {
         MenuNode existing;
         if ((existing = (MenuNode)this.groups.elementAt(i)).code == 0) {
            ((MenuNode)this.groups.elementAt(i)).entries.addElement(item);
            this.subItems[i].addElement(item);
            found = true;
         }
      }

      if (!found) {
         this.addItem(StringTable.getString(584));
         this.subItems[this.items.size() - 1].addElement(item);
         group.entries.addElement(item);
         this.groups.addElement(group);
      }

   }

   /**
    * After this, paintOverlay, handleKey and drawItemTooltip do nothing, because each checks
    * groups for null.
    */
   public final void release() {
      super.release();
      if (this.groups != null) {
         this.groups.removeAllElements();
      }

      this.groups = null;
   }

   /**
    * Returns the selected item's amount field.
    */
   public final int getSelectedItemWeight() {
      return ((Item)((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.elementAt(this.selectedColumn + 5 * this.selectedRow)).amount;
   }

   public final int getSelectedItemId() {
      return ((Item)((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.elementAt(this.selectedColumn + 5 * this.selectedRow)).itemId;
   }

   /**
    * Returns getDefenseBonus() of the selected item.
    */
   public final int getSelectedItemLevel() {
      return ((Item)((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.elementAt(this.selectedColumn + 5 * this.selectedRow)).getDefenseBonus();
   }

   /**
    * Returns getAttackBonus() of the selected item.
    */
   public final int getSelectedItemPrice() {
      return ((Item)((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.elementAt(this.selectedColumn + 5 * this.selectedRow)).getAttackBonus();
   }

   /**
    * Removes the selected entry. If that empties its group, the group and its label are dropped
    * and the selection steps back one group, staying at 0 if already there. Returns true once no
    * labels remain. The cursor always returns to the first slot.
    */
   public final boolean removeSelectedItem() {
      boolean empty = false;
      ((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.removeElementAt(this.selectedColumn + 5 * this.selectedRow);
      if (((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.isEmpty()) {
         this.groups.removeElementAt(this.selectedIndex);
         this.items.removeElementAt(this.selectedIndex);
         if (this.items.isEmpty()) {
            empty = true;
         }

         if (this.selectedIndex != 0) {
            --this.selectedIndex;
         }
      }

      this.selectedColumn = this.scrollOffset2 = this.selectedRow = 0;
      return empty;
   }

   /**
    * Empties the whole selected group, so the isEmpty test always passes: the group and its label
    * are always removed, and the result is true when it was the last one.
    */
   public final boolean clearSelectedGroup() {
      boolean empty = false;
      ((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.removeAllElements();
      if (((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.isEmpty()) {
         this.groups.removeElementAt(this.selectedIndex);
         this.items.removeElementAt(this.selectedIndex);
         if (this.items.isEmpty()) {
            empty = true;
         }

         if (this.selectedIndex != 0) {
            --this.selectedIndex;
         }
      }

      this.selectedColumn = this.scrollOffset2 = this.selectedRow = 0;
      return empty;
   }

   /**
    * Returns the rank of the selected item, which is also its group key when grouping by type.
    */
   public final int getSelectedItemType() {
      return ((Item)((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.elementAt(this.selectedColumn + 5 * this.selectedRow)).rank;
   }

   /**
    * Places the box one slot left of the cursor and just below its row. Example: column 2, row 0
    * gives x = startX + 30 and y = 33 + scroll y.
    */
   private void drawItemTooltip(Graphics g, Item item) {
      if (this.groups != null) {
         if (this.showDetails) {
            g.setColor(super.frames[0]);
         }

         int x = this.startX + 35 * (this.selectedColumn - 1) - 5;
         int y;
         // If the box would start above the visible list area (scrolled off the top), nothing is
         // drawn.
         if ((y = (this.selectedRow + 1) * 35 + this.scrollBar.getY() - 2) < GameLayout.lowerY) {
            return;
         }

         if (x < 0) {
            x = this.startX;
         }

         // The first and last columns are shifted by one slot so the box stays near the grid
         // instead of going past its edge.
         if (this.selectedColumn == 0) {
            x += 35;
         } else if (this.selectedColumn == 4) {
            x -= 35;
         }

         if (!this.compact) {
            g.fillRoundRect(x - 2, y - 2, this.nameWidth + 15, 18 * (item.tags.length - 2) + 3, 16, 16);
            g.setColor(16576847);
            g.fillRoundRect(x - 1, y - 1, this.nameWidth + 13, 18 * (item.tags.length - 2) + 1, 16, 16);
         } else {
            g.fillRoundRect(x - 2, y - 2, this.nameWidth + 15, 18 * (item.tags.length - 1) + 3, 16, 16);
            g.setColor(16576847);
            g.fillRoundRect(x - 1, y - 1, this.nameWidth + 13, 18 * (item.tags.length - 1) + 1, 16, 16);
         }

         for (int line = 0; line < item.tags.length; ++line) {
            String text = item.tags[line];
            StringBuffer buffer = new StringBuffer();
            // '$' and '@' mark where an icon is drawn inside the line
            int dollarIndex = text.indexOf(36);
            int atIndex = text.indexOf(64);
            if (!this.compact) {
               if (line > 1) {
                  UiUtil.fontTiny.drawString(g, text, x + 4, y, 0);
               }

               if (line == 0) {
                  UiUtil.fontTiny.drawString(g, text, x + 4, y, 0);
               }
            } else {
               int iconX;
               // The text before '$' is measured to find the x where the icon at Item.maxStack
               // goes, and that text is kept in the buffer.
               if (dollarIndex != -1) {
                  if (atIndex != -1) {
                     buffer.append(text.substring(0, dollarIndex));
                  } else {
                     buffer.append(text.substring(0, dollarIndex));
                  }

                  iconX = x + 4 + UiUtil.fontTiny.stringWidth(buffer.toString());
                  SpriteBank.drawImage(g, Item.maxStack, iconX, y + line * 18 + 3, 0);
               }

               // With '$', seven spaces leave room for the first icon, then the text after '$' is
               // added; without '$', the text is added from the start. The last character is
               // dropped in both cases, and the icon at Item.maxCount is drawn after the result.
               if (atIndex != -1) {
                  if (dollarIndex != -1) {
                     buffer.append("       ").append(text.substring(dollarIndex + 1, text.length() - 1));
                  } else {
                     buffer.append(text.substring(0, text.length() - 1));
                  }

                  iconX = x + 4 + UiUtil.fontTiny.stringWidth(buffer.toString());
                  SpriteBank.drawImage(g, Item.maxCount, iconX, y + line * 18 + 3, 0);
               }

               UiUtil.fontTiny.drawString(g, buffer.toString(), x + 4, y + line * 18, 0);
               // The first tag is drawn again at the top of the box on every pass.
               UiUtil.fontTiny.drawString(g, item.tags[0], x + 4, y, 0);
               // A line with neither marker leaves the buffer empty, so the raw line is drawn
               // instead.
               if (buffer.toString().equals("")) {
                  UiUtil.fontTiny.drawString(g, text, x + 4, y + line * 18, 0);
               }
            }
         }

      }
   }

   /**
    * Advances the scroller animation every frame, even after release, then clips drawing to the
    * text area so scrolled rows do not spill outside the panel.
    */
   protected final void paintOverlay(Graphics g) {
      this.scrollBar.animate();
      if (this.groups != null) {
         g.setClip(super.textX, super.textY, this.width - 6, this.height - this.lineHeight - 12);
         g.setColor(super.frames[3]);
         // The highlight is drawn only when the cursor index is inside the selected group, for
         // example below 7 for a group of 7 items.
         if (!this.groups.isEmpty() && this.groups.elementAt(this.selectedIndex) != null && !((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.isEmpty() && this.selectedColumn + 5 * this.selectedRow < ((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.size()) {
            g.fillRect(GameLayout.textX + 35 * this.selectedColumn, this.selectedRow * 35 + this.scrollBar.getY(), 29, 29);
         }

         g.setColor(super.frames[0]);
         if (!this.groups.isEmpty() && this.groups.elementAt(this.selectedIndex) != null && !((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.isEmpty()) {
            int size = ((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.size();

            // Slots are 29 × 29 pixels on a 35-pixel pitch; the 16 × 16 icon sits 7 pixels in from
            // the left and 5 down.
            for (int row = 0; row < this.rowCount; ++row) {
               for (int column = 0; column < 5; ++column) {
                  if (column + row * 5 < size) {
                     g.drawRect(GameLayout.textX + column * 35, row * 35 + this.scrollBar.getY(), 29, 29);
                     Item item;
                     if ((item = (Item)((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.elementAt(column + row * 5)).icon != null) {
                        // If the icon region cannot be drawn, the slot is left without an icon and
                        // painting goes on.
                        try {
                           g.drawRegion(item.icon, 0, 0, 16, 16, 0, GameLayout.textX + 7 + column * 35, 5 + row * 35 + this.scrollBar.getY(), 0);
                        } catch (Exception e) {
                        }
                     }

                     // A required level of 1 or less is not shown; higher values are drawn near
                     // the slot's lower right corner.
                     if (item.requiredLevel > 1) {
                        UiUtil.fontMedium.drawString(g, item.requiredLevel + "", GameLayout.textX + column * 35 + 35 - 7, row * 35 + 35 - 14 + this.scrollBar.getY(), 2);
                     }
                  }
               }
            }
         } else {
            // Drawn when the selected group has no entries.
            UiUtil.fontTiny.drawString(g, "           Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m !", GameLayout.textX + 7, 75, 0);
         }

         // Clears the clip so the tooltip can extend outside the grid area.
         g.setClip(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
         // the tooltip appears after 20 frames on the same slot
         ++this.animationTick;
         if (this.animationTick == 20) {
            this.animationTick = 0;
            this.showDetails = true;
         }

         if (this.showDetails && !this.groups.isEmpty() && this.groups.elementAt(this.selectedIndex) != null && !((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.isEmpty() && this.selectedColumn + 5 * this.selectedRow < ((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.size()) {
            // If the tooltip fails to draw, the rest of this frame's overlay is skipped.
            try {
               this.drawItemTooltip(g, (Item)((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.elementAt(this.selectedColumn + 5 * this.selectedRow));
            } catch (Exception e) {
               return;
            }
         }

      }
   }

   /**
    * Keys 12 and 13 move the row up and down, 14 and 15 move the column left and right and switch
    * groups at the edges, and other keys only refresh the layout and scrolling. The selected group
    * must have entries, because the item under the cursor is read at the end.
    */
   public final void handleKey(int key) {
      if (this.groups != null) {
         switch(key) {
         case 12:
            --this.selectedRow;
            if (this.selectedRow < 0) {
               this.selectedRow = 0;
            }

            this.showDetails = false;
            break;
         case 13:
            this.rowCount = ((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.size() / 5;
            if (((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.size() % 5 > 0) {
               ++this.rowCount;
            }

            if (this.rowCount != 0) {
               // Moving down wraps to the top. Example: 12 items give 3 rows, so row 2 goes to row
               // 0. If the new index is past the end (row 2, column 3 gives 13 ≥ 12), the cursor
               // goes back to the first slot.
               this.selectedRow = (this.selectedRow + 1) % this.rowCount;
               if (this.selectedColumn + 5 * this.selectedRow >= ((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.size()) {
                  this.selectedRow = this.selectedColumn = 0;
               }

               this.showDetails = false;
            }
            break;
         case 14:
            // Moving left from column 0 goes to the previous group (it stops at the first group)
            // and starts at its first slot.
            if (this.selectedColumn > 0) {
               --this.selectedColumn;
            } else {
               if (this.selectedIndex > 0) {
                  --this.selectedIndex;
               }

               this.selectedRow = this.selectedColumn = 0;
            }

            this.showDetails = false;
            break;
         case 15:
            if (((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.size() > 0) {
               // Moving right counts the column up to 5; reaching 5 moves to the next group,
               // wrapping to the first.
               this.selectedColumn = (this.selectedColumn + 1) % 6;
               if (this.selectedColumn == 5) {
                  this.selectedIndex = (this.selectedIndex + 1) % this.groups.size();
                  this.selectedRow = this.selectedColumn = 0;
               }
            }

            // A cursor past the end of a short row also moves to the next group. Example: with 7
            // items at row 1, column 1 (entry 6), moving right gives entry 7 ≥ 7, so the next
            // group is selected.
            if (this.selectedColumn + 5 * this.selectedRow >= ((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.size()) {
               this.selectedRow = this.selectedColumn = 0;
               this.selectedIndex = (this.selectedIndex + 1) % this.groups.size();
               this.showDetails = false;
            }

            this.showDetails = false;
         }

         if (key >= 12 && key <= 15) {
            this.animationTick = 0;
         }
         // Ceiling division: (7 + 4) / 5 = 2 rows for a group of 7.
         this.rowCount = (((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.size() + 4) / 5;
         this.updateLayout((Item)((MenuNode)this.groups.elementAt(this.selectedIndex)).entries.elementAt(this.selectedColumn + 5 * this.selectedRow));
         // Scrolls so the selected row, at y = row × 35, is brought into view.
         this.scrollBar.centerOn(GameLayout.textX, this.selectedRow * 35);
      }
   }

   /**
    * nameWidth is the widest tag plus 9. If the box's right edge plus a 15-pixel margin runs past
    * the screen, startX is moved left by the overshoot. Example: a right edge of 250 on a 240-wide
    * screen gives startX = textX - 10.
    */
   private void updateLayout(Item item) {
      int maxWidth = -1;
      int count = item.tags.length;

      for (int i = 0; i < count; ++i) {
         if (UiUtil.fontTiny.stringWidth(item.tags[i]) > maxWidth) {
            maxWidth = UiUtil.fontTiny.stringWidth(item.tags[i]);
         }
      }

      this.nameWidth = maxWidth + 9;
      int right;
      if ((right = GameLayout.textX + 35 * (this.selectedColumn - 1) + this.nameWidth + 22) + 15 > GameLayout.screenWidth) {
         this.startX = GameLayout.textX - (right - GameLayout.screenWidth);
      } else {
         this.startX = GameLayout.textX;
      }
   }

   /**
    * Reloads the icon of every entry with this itemId in every group, including duplicates.
    */
   public final void refreshItems(int itemId) {
      for (int i = 0; i < this.groups.size(); ++i) {
         for (int j = 0; j < ((MenuNode)this.groups.elementAt(i)).entries.size(); ++j) {
            if (((Item)((MenuNode)this.groups.elementAt(i)).entries.elementAt(j)).itemId == itemId) {
               ((Item)((MenuNode)this.groups.elementAt(i)).entries.elementAt(j)).reloadIcon();
            }
         }
      }

   }
}
