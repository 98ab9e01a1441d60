/*
 * Holds Callout objects in a Vector: size and getItem read it, clear empties it, and paint draws
 * each Callout in index order, so later items are drawn over earlier ones where they overlap.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemList {
   public String[] labels;
   protected Vector items = new Vector();
   public static int instanceCount = 0;
   private boolean changed = false;

   public final int size() {
      return this.items.size();
   }

   public final Callout getItem(int index) {
      return (Callout)this.items.elementAt(index);
   }

   public void clear() {
      this.items.removeAllElements();
   }

   public void paint(Graphics graphics) {
      for(int index = 0; index < this.items.size(); ++index) {
         ((Callout)this.items.elementAt(index)).draw(graphics);
      }

   }
}
