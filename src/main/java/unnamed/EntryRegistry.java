/*
 * Keeps two growing lists for a host panel, text entries and number entries, and derives from them
 * the flat list the panel shows. A number entry belongs to the text entry whose width field it
 * shares. rebuildVisible lists each text entry and, when its dismissed flag is set, its matching
 * number entries right after it. toggleEntry flips that flag and rebuilds the list, so
 * visibleEntries must be rebuilt before any index into it is used.
 */
package unnamed;

public class EntryRegistry {
   private MessageItem[] textEntries;
   private SizedWidget[] numberEntries;
   RecordInfo[] visibleEntries;
   private EntryListPanel host;

   public EntryRegistry(EntryListPanel host) {
      this.host = host;
      this.textEntries = new MessageItem[0];
      this.numberEntries = new SizedWidget[0];
      this.visibleEntries = new RecordInfo[0];
   }

   /**
    * Each add grows the array by exactly one and copies the old contents twice, so adding n
    * entries costs time quadratic in n.
    */
   public final void addTextEntry(int id, String text) {
      MessageItem entry;
      entry = new MessageItem(this.host, id, id, text, true, false);
      MessageItem[] copy = new MessageItem[this.textEntries.length];
      System.arraycopy(this.textEntries, 0, copy, 0, copy.length);
      this.textEntries = new MessageItem[this.textEntries.length + 1];
      System.arraycopy(copy, 0, this.textEntries, 0, copy.length);
      this.textEntries[this.textEntries.length - 1] = entry;
   }

   public final void addNumberEntry(int id, int groupId, String text, int arg1, int arg2, int arg3, int arg4, int arg5) {
      SizedWidget entry;
      entry = new SizedWidget(this.host, id, groupId, text, false, arg1, arg2, arg3, arg4, arg5);
      SizedWidget[] copy = new SizedWidget[this.numberEntries.length];
      System.arraycopy(this.numberEntries, 0, copy, 0, copy.length);
      this.numberEntries = new SizedWidget[this.numberEntries.length + 1];
      System.arraycopy(copy, 0, this.numberEntries, 0, copy.length);
      this.numberEntries[this.numberEntries.length - 1] = entry;
   }

   private void addVisible(RecordInfo entry) {
      RecordInfo[] copy = new RecordInfo[this.visibleEntries.length];
      System.arraycopy(this.visibleEntries, 0, copy, 0, copy.length);
      this.visibleEntries = new RecordInfo[this.visibleEntries.length + 1];
      System.arraycopy(copy, 0, this.visibleEntries, 0, copy.length);
      this.visibleEntries[this.visibleEntries.length - 1] = entry;
   }

   // Lists every text entry, followed by its number entries when it is toggled open
   public final void rebuildVisible() {
      // Starts from an empty list each time, so earlier calls leave nothing behind.
      this.visibleEntries = new RecordInfo[0];

      for(int i = 0; i < this.textEntries.length; ++i) {
         this.addVisible(this.textEntries[i]);
         if(this.textEntries[i].dismissed) {
            for(int j = 0; j < this.numberEntries.length; ++j) {
               if(this.numberEntries[j].width == this.textEntries[i].width) {
                  this.addVisible(this.numberEntries[j]);
               }
            }
         }
      }

   }

   /**
    * Counts the number entries in the same group as visible entry index, whether or not they are
    * shown; index must lie within visibleEntries.
    */
   public final int countMatches(int index) {
      int count = 0;

      for(int i = 0; i < this.numberEntries.length; ++i) {
         SizedWidget entry;
         if((entry = this.numberEntries[i]).width == this.visibleEntries[index].width) {
            ++count;
         }
      }
      return count;
   }

   /**
    * Finds the first text entry that shares the visible entry's width, flips its flag, rebuilds
    * the list and returns the new flag; indexes taken before the call may point at other entries
    * afterwards.
    */
   public final boolean toggleEntry(int index) {
      int found = 0;

      for(int i = 0; i < this.textEntries.length; ++i) {
         MessageItem entry;
         if((entry = this.textEntries[i]).width == this.visibleEntries[index].width) {
            found = i;
            break;
         }
      }

      this.textEntries[found].dismissed = !this.textEntries[found].dismissed;
      this.rebuildVisible();
      return this.textEntries[found].dismissed;
   }

   public EntryRegistry() {}

    public static int abs(int a) {
        return (a < 0) ? -a : a;
    }

}
