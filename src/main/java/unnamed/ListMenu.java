/*
 * Draws a scrollable list panel whose rows are IdName entries in subItems[0], with optional
 * right-hand text, avatar icons, colored boxes, a pair of column headers and a marker sprite. Each
 * add method appends one row and calls rebuildLayout, which picks the row height and resizes the
 * Scroller to fit the wrapped text. Key codes 12 and 13 move the highlighted row, held in
 * scrollOffset, with wrap-around, and center the scroller on it. paintBody draws the frame and
 * title strip, and paintOverlay draws the clipped rows shifted by the scroller's y. rightTexts and
 * itemIcons are read by row index, so when used they must hold one entry per row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListMenu extends ItemPanel {
   /**
    * Row height in pixels, set by rebuildLayout: 38 when rows carry icons, otherwise the tiny
    * font's height.
    */
   private int lineHeight2 = 16;
   /**
    * Right-hand string for each row, or a color key "0" to "2" for rows added by addItemWithColor.
    */
   private Vector rightTexts = null;
   /**
    * One Avatar per row added by addItemWithIcon, with null for a row that came without one.
    */
   private Vector itemIcons = null;
   private Vector extraItems = null;
   public boolean hasRightText = false;
   /**
    * Sprite slot drawn on every row when it is not negative; showMarker sets it.
    */
   private int markerIndex = -1;
   public boolean visible2 = false;
   private boolean hasCheckboxes = false;
   /**
    * Fill colors for the color keys "0", "1" and "2", in that order.
    */
   private int[] checkColors = new int[]{16711680, 16421120, 6618904};
   /**
    * Column headers: index 0 is drawn on the left and index 1 right-aligned.
    */
   private String[] options = null;
   private boolean hasIconItems = false;
   private boolean wrapped = false;
   private Scroller scrollBar = null;

   public ListMenu() {
      // The panel starts at the layout's info position and is 200 by 171 pixels.
      super(GameLayout.infoX, GameLayout.infoY, 200, 171);
      this.inSubMenu = false;
      this.rightTexts = new Vector();
      this.extraItems = new Vector();
      this.itemIcons = new Vector();
      this.rebuildLayout();
   }

   public ListMenu(int x, int y, int width, int height) {
      super(x, y, 220, height);
      this.inSubMenu = false;
      this.rightTexts = new Vector();
      this.extraItems = new Vector();
      this.itemIcons = new Vector();
      this.rebuildLayout();
   }

   /**
    * Must run after any change to the rows or the row type, because the scroller's content height
    * is the wrapped line count times lineHeight2.
    */
   private void rebuildLayout() {
      if (this.hasIconItems) {
         this.lineHeight2 = 38;
      } else {
         this.lineHeight2 = UiUtil.fontTiny.getHeight();
      }

      if (this.scrollBar == null) {
         // countLines wraps each row name to the panel width; e.g. three one-line rows give 1 + 3
         // = 4 lines, so with lineHeight2 at 16 the content is 64 pixels tall.
         this.scrollBar = new Scroller(this.width, this.countLines(this.width) * this.lineHeight2);
      } else {
         this.scrollBar.setViewSize(this.width, this.countLines(this.width) * this.lineHeight2);
      }

      int visibleHeight;
      // The visible height is capped at the panel height minus the title strip and 8 pixels; with
      // height 171 and a lineHeight of 20 the cap is 143.
      if ((visibleHeight = this.countLines(this.width) * this.lineHeight2) > this.height - this.lineHeight - 8) {
         visibleHeight = this.height - this.lineHeight - 8;
      }

      this.scrollBar.setContentBounds(this.textX, this.textY, this.width, visibleHeight, this.width, visibleHeight);
      this.scrollBar.setSpeed(4);
      Scroller scroller = this.scrollBar;
      boolean smooth = true;
      this.scrollBar.smooth = true;
   }

   public final void release() {
      super.release();
   }

   public final void onShow() {
      Avatar icon;
      // Only the highlighted row's icon is updated, and only when it is not null; the scroller
      // animates afterwards.
      if (!this.itemIcons.isEmpty() && (icon = (Avatar)this.itemIcons.elementAt(this.scrollOffset)) != null) {
         icon.update();
      }

      if (this.scrollBar != null) {
         this.scrollBar.animate();
      }

   }

   public final void setOptions(String[] headers) {
      this.options = headers;
      // The headers take one font line above the rows, so textY moves down by the tiny font's
      // height.
      if (headers != null && headers.length != 0) {
         this.textY += UiUtil.fontTiny.getHeight();
      }

      this.rebuildLayout();
   }

   public final int getSelectedValue() {
      // scrollOffset here is the index of the highlighted row within the current sublist, not a
      // pixel offset.
      return ((IdName)this.subItems[this.selectedIndex].elementAt(this.scrollOffset)).getId();
   }

   public final String getSelectedText() {
      return ((IdName)this.subItems[this.selectedIndex].elementAt(this.scrollOffset)).getName();
   }

   public final int getSelectedIndex() {
      return this.selectedIndex;
   }

   private int countLines(int wrapWidth) {
      // Counting starts at 1, so n one-line rows count n + 1 lines; a missing sublist counts 0.
      int lines = 1;
      if (this.subItems[this.selectedIndex] == null) {
         return 0;
      } else {
         int size = this.subItems[this.selectedIndex].size();

         for(int i = 0; i < size; ++i) {
            String name = ((IdName)this.subItems[this.selectedIndex].elementAt(i)).getName();
            lines += UiUtil.fontTiny.wrapText(name, wrapWidth).length;
         }

         return lines;
      }
   }

   private int computeScrollOffset() {
      // Sums the wrapped lines of rows 0 through scrollOffset to get the pixel y of the
      // highlighted row's bottom edge; e.g. one-line rows of height 16 with scrollOffset 2 give 3
      // × 16 = 48.
      int offset = 0;
      int lines = 0;

      for(int i = 0; i <= this.scrollOffset; ++i) {
         String name = ((IdName)this.subItems[this.selectedIndex].elementAt(i)).getName();
         lines += UiUtil.fontTiny.wrapText(name, this.width).length;
         offset = lines * this.lineHeight2;
      }

      return offset;
   }

   /**
    * The first call adds the title and creates sublist 0; after that the title is not stored
    * again, and every row is appended to subItems[0].
    */
   public final void addItem(int index, String title, String text, int id) {
      if (0 >= this.items.size()) {
         this.items.addElement(title);
         this.addSubList();
         this.subItems[0] = new Vector();
      }

      this.subItems[0].addElement(new IdName(this, id, text));
      // Plain rows clear the icon flag, so rebuildLayout goes back to font-height rows.
      this.hasIconItems = false;
      this.rebuildLayout();
   }

   public final void addItemWithValue(int index, String title, String text, String rightText, int id) {
      if (0 >= this.items.size()) {
         this.items.addElement(title);
         this.addSubList();
         this.subItems[0] = new Vector();
      }

      this.subItems[0].addElement(new IdName(this, id, text));
      // rightTexts gains one entry per row here, matching the row index that paintOverlay reads.
      this.rightTexts.addElement(rightText);
      this.hasRightText = true;
      this.rebuildLayout();
   }

   public final void addItemWithIcon(int index, String title, String text, String rightText, int id, Avatar avatar) {
      if (0 >= this.items.size()) {
         this.items.addElement(title);
         this.addSubList();
         this.subItems[0] = new Vector();
      }

      this.subItems[0].addElement(new IdName(this, id, text));
      // The list keeps its own Avatar built from the given one, with nameMode and mode set to 0; a
      // null avatar stores null so itemIcons stays aligned with the rows.
      if (avatar != null) {
         Avatar icon;
         (icon = new Avatar(avatar)).nameMode = 0;
         icon.mode = 0;
         this.itemIcons.addElement(icon);
      } else {
         this.itemIcons.addElement(null);
      }

      // Any icon row switches every row to 38-pixel height at the following rebuildLayout.
      this.hasIconItems = true;
      this.rightTexts.addElement(rightText);
      this.rebuildLayout();
   }

   public final void addItemWithColor(int index, String title, String text, int id, int colorIndex) {
      if (0 >= this.items.size()) {
         this.items.addElement(title);
         this.addSubList();
         this.subItems[0] = new Vector();
      }

      this.subItems[0].addElement(new IdName(this, id, text));
      // The color index is stored as text in rightTexts; paintOverlay maps "0", "1" and "2" to
      // checkColors.
      this.rightTexts.addElement(colorIndex + "");
      this.hasCheckboxes = true;
      this.hasIconItems = false;
      this.rebuildLayout();
   }

   public final void reset(int index) {
      this.scrollOffset = 0;
      // With zero or one row, the highlight stays on row 0 and the scroller is not moved.
      if (1 >= this.subItems[this.selectedIndex].size()) {
         return;
      }

      // The loop body runs once, stepping the highlight to row 1 and centering the scroller there.
      for(int i = 0; i <= 0; ++i) {
         this.handleOtherKey(13);
      }

   }

   protected final void paintBody(Graphics g) {
      // frames supplies the panel colors: 3 for the fill, 0 for outlines, 5 for the title strip, 2
      // for the empty panel and 4 for the row highlight.
      g.setColor(this.frames[3]);
      g.fillRoundRect(this.x, this.y, this.width, this.height, 20, 20);
      g.setColor(this.frames[0]);
      g.drawRoundRect(this.x, this.y, this.width, this.height, 20, 20);
      if (this.items != null && !this.items.isEmpty()) {
         g.setColor(this.frames[5]);
         g.fillRoundRect(this.x + this.padX, this.y + this.padX, this.width - 2 * this.padX, this.lineHeight, 8, 8);
         g.setColor(this.frames[0]);
         g.drawRoundRect(this.x + this.padX, this.y + this.padX, this.width - 2 * this.padX, this.lineHeight, 8, 8);
         // The title uses the highlight font inside a sub menu or when there is only one title,
         // and the tiny font otherwise; both are centered on GameLayout.centerX.
         if (!this.inSubMenu && this.items.size() != 1) {
            UiUtil.fontTiny.drawString(g, (String)this.items.elementAt(this.selectedIndex), GameLayout.centerX, this.y + this.lineHeight / 2 - this.padY - this.padX - 2, 1);
         } else {
            UiUtil.fontHighlight.drawString(g, (String)this.items.elementAt(this.selectedIndex), GameLayout.centerX, this.y + this.lineHeight / 2 - this.padY - this.padX - 2, 1);
         }

         g.setColor(16777215);
         // White body panel below the title strip, filling the remaining height minus padding.
         g.fillRoundRect(this.x + this.padX, this.y + this.padX + this.lineHeight + 1, this.width - 2 * this.padX, this.height - 2 * this.padY - this.lineHeight, 8, 8);
         g.setColor(this.frames[0]);
         g.drawRoundRect(this.x + this.padX, this.y + this.padX + this.lineHeight + 1, this.width - 2 * this.padX, this.height - 2 * this.padY - this.lineHeight, 8, 8);
      } else {
         g.setColor(this.frames[2]);
         g.fillRoundRect(this.x + this.padX, this.y + this.padX, this.width - 2 * this.padX, this.height - 2 * this.padX, 20, 20);
         g.setColor(this.frames[0]);
         g.drawRoundRect(this.x + this.padX, this.y + this.padX, this.width - 2 * this.padX, this.height - 2 * this.padX, 20, 20);
      }

   }

   protected final void paintOverlay(Graphics g) {
      // Rebuilds on demand so that the scroller exists before its y is read for each row.
      if (this.scrollBar == null) {
         this.rebuildLayout();
      }

      if (this.items != null && !this.items.isEmpty()) {
         if (this.subItems[this.selectedIndex] != null && !this.subItems[this.selectedIndex].isEmpty()) {
            if (this.options != null && this.options.length != 0) {
               // Header text sits one font line plus 3 pixels above textY, with a two-pixel rule
               // just above the rows.
               UiUtil.fontTiny.drawString(g, this.options[0], this.textX, this.textY - UiUtil.fontTiny.getHeight() - 3, 0);
               UiUtil.fontTiny.drawString(g, this.options[1], this.x + this.width - this.padX - this.padY - 3, this.textY - UiUtil.fontTiny.getHeight() - 3, 2);
               g.setColor(this.frames[3]);
               g.drawLine(this.textX, this.textY - 3, this.x + this.width - this.padX - this.padY, this.textY - 3);
               g.drawLine(this.textX, this.textY - 2, this.x + this.width - this.padX - this.padY, this.textY - 2);
            }

            // When any icon entry exists, rows start 42 pixels in instead of 7, leaving room for
            // the avatar.
            int textLeft = this.textX + this.padY + 7;
            if (!this.itemIcons.isEmpty()) {
               textLeft = this.textX + this.padY + 42;
            }

            if (this.options != null && this.options.length != 0) {
               // The clip keeps scrolled rows inside the body; headers shorten it by one font
               // line.
               g.setClip(this.textX, this.textY, this.width - 6, this.height - this.lineHeight - 12 - UiUtil.fontTiny.getHeight());
            } else {
               g.setClip(this.textX, this.textY, this.width - 6, this.height - this.lineHeight - 12);
            }

            int size = this.subItems[this.selectedIndex].size();

            for(int i = 0; i < size; ++i) {
               // Centers a 16-pixel text line within the row; 38-pixel icon rows give (38 - 16) /
               // 2 = 11.
               int textOffset = (this.lineHeight2 - 16) / 2;
               if (i == this.scrollOffset) {
                  g.setColor(this.frames[4]);
                  // Row i is drawn at i × lineHeight2 plus the scroller's y, so scrolling shifts
                  // all rows together.
                  g.fillRoundRect(this.textX, i * this.lineHeight2 + this.scrollBar.getY(), this.width - 2 * this.padX - 2 * this.padY, this.lineHeight2 + 2, 5, 5);
                  UiUtil.fontHighlight.drawString(g, ((IdName)this.subItems[this.selectedIndex].elementAt(i)).getName(), textLeft, i * this.lineHeight2 + textOffset + this.scrollBar.getY(), 0);
                  if (this.hasRightText) {
                     UiUtil.fontHighlight.drawString(g, (String)this.rightTexts.elementAt(i), this.x + this.width - this.padX - 17, i * this.lineHeight2 + textOffset + this.scrollBar.getY(), 2);
                  }
               } else {
                  UiUtil.fontTiny.drawString(g, ((IdName)this.subItems[this.selectedIndex].elementAt(i)).getName(), textLeft, i * this.lineHeight2 + textOffset + this.scrollBar.getY(), 0);
                  if (this.hasRightText) {
                     UiUtil.fontTiny.drawString(g, (String)this.rightTexts.elementAt(i), this.x + this.width - this.padX - 17, i * this.lineHeight2 + textOffset + this.scrollBar.getY(), 2);
                  }
               }

               Avatar icon;
               // Icons are not drawn for color-box lists; an icon sits 5 pixels below the top of
               // its row.
               if (!this.hasCheckboxes && !this.itemIcons.isEmpty() && this.itemIcons.elementAt(i) != null) {
                  (icon = (Avatar)this.itemIcons.elementAt(i)).setPosition(this.textX, i * this.lineHeight2 + 5 + this.scrollBar.getY());
                  icon.paint(g, 8, 0);
               }

               if (this.markerIndex >= 0) {
                  SpriteBank.drawImage(g, this.markerIndex, this.x + this.width - this.padX - 15, i * this.lineHeight2 + textOffset + this.scrollBar.getY() + 3, 20);
               }

               String colorKey;
               if (this.hasCheckboxes) {
                  // A key other than "0" to "2" leaves the previous color set, so the box is drawn
                  // in that color.
                  if ((colorKey = (String)this.rightTexts.elementAt(i)).equals("0")) {
                     g.setColor(this.checkColors[0]);
                  } else if (colorKey.equals("1")) {
                     g.setColor(this.checkColors[1]);
                  } else if (colorKey.equals("2")) {
                     g.setColor(this.checkColors[2]);
                  }

                  // A 16 by 12 box placed 22 pixels in from the right edge.
                  g.fillRect(this.x + this.width - this.padX - 22, i * this.lineHeight2 + 3 + this.scrollBar.getY(), 16, 12);
               }
            }

            // Restores the full-screen clip so that later painting is not cut to the list area.
            g.setClip(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
         }
      }
   }

   protected final void handleOtherKey(int key) {
      switch (key) {
         // Key 12 moves up and wraps from row 0 to the last row, key 13 moves down and wraps from
         // the last row to 0; both then center the scroller on the new row's bottom edge.
         case 12:
            --this.scrollOffset;
            if (this.scrollOffset < 0) {
               this.scrollOffset = this.getSubCount() - 1;
            }

            this.scrollBar.centerOn(this.textX, this.computeScrollOffset());
            return;
         case 13:
            ++this.scrollOffset;
            if (this.scrollOffset == this.getSubCount()) {
               this.scrollOffset = 0;
            }

            this.scrollBar.centerOn(this.textX, this.computeScrollOffset());
         default:
      }
   }

   public final void showMarker(boolean show) {
      this.hasRightText = true;
      // Turns on right-hand text and sets markerIndex to sprite slot 127 unless it is already
      // positive; paintOverlay then draws that sprite on each row.
      if (this.markerIndex <= 0) {
         this.markerIndex = 127;
      }

   }
}
