/*
 * RecordInfo entry with a dismissed flag; both boolean arguments are ignored and the superclass
 * gets true.
 */
package unnamed;

public final class MessageItem extends RecordInfo {
   boolean dismissed = false;

   public MessageItem(EntryListPanel panel, int first, int second, String text, boolean flag, boolean otherFlag) {
      super(panel, first, second, text, true);
      this.dismissed = false;
   }
}
