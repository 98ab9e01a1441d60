/*
 * Shows a centred box with a title and one option from a list, bracketed by parentheses. handleKey
 * moves the current index through the list with wraparound, and paintOverlay draws the option at
 * that index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionPicker extends ItemPanel {
   private String title = "";
   private String[] options;

   /**
    * Both sizes are ignored: the box is always 200 by 60 and centred, e.g. x is 20 on a
    * 240-pixel-wide screen.
    */
   private OptionPicker(int w, int h) {
      this.width = 200;
      this.height = 60;
      this.x = (GameLayout.screenWidth - this.width) / 2;
      this.y = (GameLayout.screenHeight - this.height) / 2;
   }

   public OptionPicker(String title, String[] values) {
      this(200, 60);
      this.title = title;
      this.options = new String[values.length];
      // The list needs at least one entry, because painting indexes it and stepping forward takes
      // the index modulo its length.
      System.arraycopy(values, 0, this.options, 0, values.length);
   }

   protected final void paintOverlay(Graphics graphics) {
      int lineHeight = UiUtil.fontTiny.getHeight();
      UiUtil.fontTiny.drawString(graphics, this.title, GameLayout.centerX, this.y + this.padX + this.padY, 1);
      graphics.setColor(this.frames[3]);
      graphics.fillRect(this.x + this.padX + 1, this.y + lineHeight + 10, this.width - 2 * this.padX - 1, UiUtil.fontTiny.getHeight() + 4);
      // Each bracket sits 5 pixels beyond half the option's width, so the brackets hug the centred
      // text.
      UiUtil.fontTiny.drawString(graphics, "(", GameLayout.centerX - UiUtil.fontTiny.stringWidth(this.options[this.subIndex]) / 2 - 5, this.y + lineHeight + 12, 1);
      UiUtil.fontTiny.drawString(graphics, this.options[this.subIndex], GameLayout.centerX, this.y + lineHeight + 12, 1);
      UiUtil.fontTiny.drawString(graphics, ")", GameLayout.centerX + UiUtil.fontTiny.stringWidth(this.options[this.subIndex]) / 2 + 5, this.y + lineHeight + 12, 1);
   }

   public final void handleKey(int key) {
      switch(key) {
      case 12:
      case 14:
         // Stepping back from the first option wraps to the last one.
         if (this.subIndex == 0) {
            this.subIndex = this.options.length - 1;
         } else {
            --this.subIndex;
         }

         return;
      case 13:
      case 15:
         this.subIndex = (this.subIndex + 1) % this.options.length;
      default:
      }
   }
}
