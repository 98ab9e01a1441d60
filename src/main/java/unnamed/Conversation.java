/*
 * Keeps a labelled, indexed list of PacketIo items that callers append to in order and read back
 * by position.
 */
package unnamed;

import java.util.Vector;

public final class Conversation {
  public int index;
  public String label;
  public boolean enabled = true;
  public Vector items = new Vector();

  public Conversation(ConversationPanel parent, int index, String label, int width) {
    this.index = index;
    this.label = label;
  }

  public final void addItem(PacketIo value) {
    this.items.addElement(value);
  }

  public final PacketIo getItem(int index) {
    // An index at or past the end returns null, while a negative index still reaches elementAt and
    // throws.
    if (index >= this.items.size())
      return null;
    return (PacketIo) this.items.elementAt(index);
  }

}
