/*
 * Lists setting rows, each showing a value chosen from that row's own label set; keys move between
 * rows and cycle the values. The constructor loads the values of rows 0 and 1 from record storage.
 * handleOtherKey edits selectedRow and selectedIndices, paintOverlay draws each row, and
 * saveSettings writes the same two values back under the same keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SettingsMenu extends ItemPanel {
   /**
    * Holds one chosen label index per row. Five rows are allocated, and painting indexes this
    * array for every menuItems row.
    */
   public int[] selectedIndices = null;
   private String[][] optionValues = null;
   private int selectedRow = 0;

   public SettingsMenu() {
      super(GameLayout.rowY, GameLayout.listX - 40, 160, 100);
      this.setItems(GameLayout.menuTitles);
      this.inSubMenu = false;
      // Same array as GameLayout.pairLabels, which the value keys index directly.
      this.optionValues = GameLayout.pairLabels;
      this.selectedIndices = new int[]{0, 0, 0, 0, 0};

      try {
         int showName = RecordStorage.readInt("showName");
         // Stored values become label indices without a range check, so they must lie inside that
         // row's label set. A stored -1 means no value and keeps the default 0.
         int showWay = RecordStorage.readInt("showway");
         if (showName != -1) {
            this.selectedIndices[0] = showName;
         }

         if (showWay != -1) {
            this.selectedIndices[1] = showWay;
         }
      } catch (Exception e) {
         Debug.print(e.toString());
      }
   }

   public final void release() {
      super.release();
      this.selectedIndices = null;
      this.optionValues = null;
   }

   public final void paintWidget(Graphics graphics) {
      super.paintWidget(graphics);
   }

   protected final void paintOverlay(Graphics graphics) {
      if (!this.inSubMenu) {
         graphics.setColor(this.frames[4]);
         // The highlight bar is 18 pixels tall while rows are spaced by the tiny font's height.
         // The bar is hidden while inSubMenu is set.
         graphics.fillRect(this.textX, this.textY + this.selectedRow * UiUtil.fontTiny.getHeight(), this.width - 2 * this.padX - 2 * this.padY, 18);
      }

      for(int row = 0; row < GameLayout.menuItems.length; ++row) {
         // The selected row uses the small font and the others the tiny font. All rows share the
         // same spacing and value columns 52, 35 and 18 pixels from the right edge.
         if (row == this.selectedRow) {
            UiUtil.fontSmall.drawString(graphics, GameLayout.menuItems[row], this.textX + this.padY + 5, this.textY + row * UiUtil.fontTiny.getHeight(), 0);
            UiUtil.fontSmall.drawString(graphics, "(", this.x + this.width - 52, this.textY + row * UiUtil.fontTiny.getHeight(), 1);
            UiUtil.fontSmall.drawString(graphics, this.optionValues[row][this.selectedIndices[row]], this.x + this.width - 35, this.textY + row * UiUtil.fontTiny.getHeight(), 1);
            UiUtil.fontSmall.drawString(graphics, ")", this.x + this.width - 18, this.textY + row * UiUtil.fontTiny.getHeight(), 1);
         } else {
            UiUtil.fontTiny.drawString(graphics, GameLayout.menuItems[row], this.textX + this.padY + 5, this.textY + row * UiUtil.fontTiny.getHeight(), 0);
            UiUtil.fontTiny.drawString(graphics, "(", this.x + this.width - 52, this.textY + row * UiUtil.fontTiny.getHeight(), 1);
            UiUtil.fontTiny.drawString(graphics, this.optionValues[row][this.selectedIndices[row]], this.x + this.width - 35, this.textY + row * UiUtil.fontTiny.getHeight(), 1);
            UiUtil.fontTiny.drawString(graphics, ")", this.x + this.width - 18, this.textY + row * UiUtil.fontTiny.getHeight(), 1);
         }
      }

   }

   public final void saveSettings() {
      for(int row = 0; row < this.selectedIndices.length; ++row) {
         int value = this.selectedIndices[row];
         // Only rows 0 and 1 are persisted; the other rows' choices last only as long as this
         // object.
         if (row == 0) {
            RecordStorage.writeInt("showName", value);
         }

         if (row == 1) {
            RecordStorage.writeInt("showway", value);
         }
      }

   }

   protected final void handleOtherKey(int key) {
      switch(key) {
      case 12:
         // Moving up from the top wraps by the pairLabels count, while moving down wraps by the
         // menuItems count. The two wrap points agree only when both tables have the same length.
         if (this.selectedRow <= 0) {
            this.selectedRow = this.optionValues.length - 1;
         } else {
            --this.selectedRow;
         }
         break;
      case 13:
         this.selectedRow = (this.selectedRow + 1) % GameLayout.menuItems.length;
         break;
      case 14:
         if (this.selectedIndices[this.selectedRow] == 0) {
            this.selectedIndices[this.selectedRow] = GameLayout.pairLabels[this.selectedRow].length - 1;
         } else {
            --this.selectedIndices[this.selectedRow];
         }
         break;
      case 15:
         // Cycles the current row's value forward, e.g. index 1 of two labels becomes (1 + 1) % 2
         // = 0.
         this.selectedIndices[this.selectedRow] = (this.selectedIndices[this.selectedRow] + 1) % GameLayout.pairLabels[this.selectedRow].length;
      }

   }
}
