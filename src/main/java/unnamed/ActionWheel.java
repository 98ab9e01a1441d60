/*
 * Runs a two-level selection wheel. navigate turns key codes into rotations of a ring of icons
 * taken from ActionData, opens a category's secondary ring, or returns the chosen option value.
 * paint draws the ring for the current state. A static frame counter, shared by every instance,
 * plays a three-frame opening animation before the ring appears, and reset restarts it along with
 * the wheel state. paint also reveals the current label one character per call, and navigate
 * zeroes that count so each move retypes the label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionWheel {
   private int topIndex = 0;
   private int categoryIndex = 0;
   private boolean isShowingSecondaryOptions = false;
   /**
    * Opening animation frame, 0 to 3; paint draws frames 0 to 2, one per call, and draws the full
    * wheel only once the counter reaches 3.
    */
   private static byte countResetAnimIcon = 0;
   /**
    * Number of label characters shown so far; grows by one per paint call up to the label length.
    */
   private int characterCount = 0;
   private static int id_bg_animIconSelect = -1;
   private static int id_animIcon = -1;
   private String currentText = "Action";
   private int actionResult = 0;
   private int iconBaseX = 0;
   private int iconBaseY = 0;

   /**
    * Sets both sprite ids; reset later restores only the icon id.
    */
   public static void resetIcons() {
      id_bg_animIconSelect = 100;
      id_animIcon = 101;
   }

   /**
    * Returns -1 while the user is only moving or has just opened a secondary ring; otherwise
    * returns the chosen option value.
    */
   public final int navigate(int keyCode) {
      int optionCount = ActionData.optionCount;
      switch(keyCode) {
      case 14:
      case 12:
         // Java's remainder keeps the sign, so from 0 this gives -1 and the next line wraps it:
         // with 5 options, 0 becomes 4.
         this.topIndex = (this.topIndex - 1) % optionCount;
         if(this.topIndex < 0) {
            this.topIndex = optionCount - 1;
         }

         this.characterCount = 0;
         Debug.print(" Checking return: SUB =" + this.isShowingSecondaryOptions + " MainSubIndex=" + this.categoryIndex + " Index=" + this.topIndex);
         break;
      case 15:
      case 13:
         // Wraps forward: with 5 options, index 4 becomes 0. The secondary ring wraps with the
         // same count.
         this.topIndex = (this.topIndex + 1) % optionCount;
         this.characterCount = 0;

         Debug.print(" Checking return: SUB =" + this.isShowingSecondaryOptions + " MainSubIndex=" + this.categoryIndex + " Index=" + this.topIndex);

         break;
      case 18:
         if(this.isShowingSecondaryOptions) {
            // The result is taken before reset clears the indices that compute reads.
            this.actionResult = compute();
            this.reset();
            return this.actionResult;
         }

         // Categories with more than one sub-option open the secondary ring
         if(ActionData.options[this.topIndex].length > 2) {
            this.isShowingSecondaryOptions = true;
            // Column 0 of a row is the category's own icon and the columns from 1 on are its
            // sub-options, so the ring restarts on the first sub-option.
            this.categoryIndex = this.topIndex;
            this.characterCount = 0;
            this.topIndex = 0;
            break;
         }
         // A category without sub-options returns its value directly and skips reset, so the wheel
         // stays where it is.
         return compute();
      default:
         break;
      }
      return -1;
   }

   public final void paint(Graphics g, int x, int y) {
      if(countResetAnimIcon != 3) {
             // Frames are 75x77 cells side by side in the sprite, picked by multiplying the frame
             // number by 75.
             SpriteBank.drawRegion(g, id_bg_animIconSelect, countResetAnimIcon * 75, 0, 75, 77, 0, x, y, 3);
            countResetAnimIcon = (byte) ++countResetAnimIcon;
      } else {
      // Subtracting about half the 75x77 frame turns the centre point into its top-left corner;
      // the label box sits 25 pixels above that.
      this.iconBaseX = x - 37;
      this.iconBaseY = y - 38;
      int baseX = this.iconBaseX;
      int baseY = this.iconBaseY;
      Graphics gfx = g;
      int boxX = baseX;
      int boxY = baseY - 25;
      g.setColor(16750099);
      gfx.fillRoundRect(boxX, baseY - 25, 75, 25, 10, 10);
      gfx.setColor(10703104);
      gfx.drawRoundRect(boxX, boxY, 75, 25, 10, 10);
      gfx.setColor(8377077);
      gfx.fillRoundRect(boxX + 2, boxY + 2, 71, 21, 10, 10);
      gfx.setColor(10703104);
      gfx.drawRoundRect(boxX + 2, boxY + 2, 71, 21, 10, 10);
      // Draws the last frame, at source offset 225, behind the icons.
      SpriteBank.drawRegion(g, id_bg_animIconSelect, countResetAnimIcon * 75, 0, 75, 77, 0, x, y, 3);
      int slot;
      if(this.isShowingSecondaryOptions) {
         for(slot = 0; slot < ActionData.positions.length; ++slot) {
         // Icon values index 16-pixel cells, hence the shift by 4; slot s shows sub-option 1 + (s
         // + topIndex) mod optionCount of the open category.
         SpriteBank.drawRegion(g, id_animIcon, ActionData.options[this.categoryIndex][1 + (slot + this.topIndex) % ActionData.optionCount] << 4, 0, 16, 16, 0, this.iconBaseX + ActionData.positions[slot][0], this.iconBaseY + ActionData.positions[slot][1], 3);
         }

         this.currentText = ActionData.labels[this.categoryIndex][this.topIndex + 1];
      } else {
         for(slot = 0; slot < ActionData.positions.length; ++slot) {
        	 // Slot s shows the icon of row (s + topIndex) mod optionCount: with 5 options and
        	 // topIndex 3, slot 2 shows row 0.
        	 SpriteBank.drawRegion(g, id_animIcon, ActionData.options[(slot + this.topIndex) % ActionData.optionCount][0] << 4, 0, 16, 16, 0, this.iconBaseX + ActionData.positions[slot][0], this.iconBaseY + ActionData.positions[slot][1], 3);
         }

         this.currentText = ActionData.labels[this.topIndex][0];
      }

      // Reveal the label one character per frame
      if(this.characterCount < this.currentText.length()) {
         ++this.characterCount;
      }

      UiUtil.fontTiny.drawString(g, this.currentText.substring(0, this.characterCount), x, this.iconBaseY - 20, 1);
     }
   }

   public final void reset() {
      try {
         id_animIcon = 101;
         this.isShowingSecondaryOptions = false;
         this.categoryIndex = 0;
         this.characterCount = 0;
         this.topIndex = 0;
         // Restarts the opening animation, whose counter is shared by all wheels.
         countResetAnimIcon = 0;
      } catch (Exception ignored) {
      }

   }

   /**
    * Reads the cell the ring is centred on: the sub-option after topIndex in secondary mode, else
    * column 0 of the current row.
    */
   private int compute() {
      if(this.isShowingSecondaryOptions) {
         this.actionResult = ActionData.options[this.categoryIndex][this.topIndex + 1];
      } else {
         this.actionResult = ActionData.options[this.topIndex][0];
      }
      Debug.print("Ket qua Actions = " + this.actionResult);
      return this.actionResult;
   }
}
