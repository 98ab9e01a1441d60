/*
 * Holds an x, y position and an ordered Vector of EventLine entries, each built with the shared
 * EventListScreen. getItem returns null for an index at or past the end, and a negative index
 * throws from Vector.elementAt.
 */
package unnamed;

import java.util.Vector;

public final class ItemGroup {
   public int x;
   public int y;
   public Vector items;
   private final EventListScreen context;

   public ItemGroup(EventListScreen context, int x, String title, int y) {
      this.context = context;
      this.items = new Vector();
      this.x = x;
      this.y = y;
   }

   public final void addItem(int id, String text) {
      this.items.addElement(new EventLine(this.context, id, text));
   }

   public final EventLine getItem(int index) {
      return index >= this.items.size()?null:(EventLine)this.items.elementAt(index);
   }
}
