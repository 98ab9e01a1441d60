package unnamed;

/**
 * Singleton that dispatches server packets by their negative kind code to farm slot, user and
 * message updates.
 */
public final class GameMessageHandler extends Command {
   private static GameMessageHandler instance = null;

   private static int itemIndex;
   private static int itemId;
   private static ProtocolSender controller;

   public static GameMessageHandler getInstance() {
      if (instance == null) {
         instance = new GameMessageHandler();
      }

      return instance;
   }

   public final void close() {
      ProtocolSender.disconnectToServer();
   }

   public final void open() {
      ProtocolSender.resetToLoginScreen();
   }

   public static void setController(ProtocolSender sender) {
      controller = sender;
   }

   /**
    * Each case reads fields in the order the server writes them. Reading one field out of order
    * misaligns every field after it.
    */
   protected final void process(DataPacket packet) {
      switch (packet.getKind()) {
         case -19:
            handleResult(packet);
            break;
         // Same layout as handleResult; only the text shown for a non-positive total differs.
         case -13:
            DataPacket reader;
            int count = PacketIo.readInt(reader = packet);
            String text = "";

            for(int i = 0; i < count; ++i) {
               String name = PacketIo.readString(reader);
               int rank = PacketIo.readInt(reader);
               int amount = PacketIo.readInt(reader);
               text = text + "|" + rank + " " + name + ": " + CountdownTimer.formatGrouped(amount) + StringTable.getString(337);
            }

            int total;
            // A total line is appended only when more than one row was listed. A total of zero or
            // less shows a 2-second notice and returns to state 1.
            if ((total = PacketIo.readInt(reader)) > 0) {
               if (count > 1) {
                  text = text + StringTable.getString(82) + CountdownTimer.formatGrouped(total) + StringTable.getString(337);
               }

               GameScreen2.instance.showMessage(StringTable.getString(81) + text, false);
            } else {
               GameScreen2.instance.showTimedMessage(StringTable.getString(80), 2000, false);
               GameScreen2.instance.setState(1);
            }
            break;
         case -12:
            handleItems(packet);
            break;
         case -11:
            GameScreen2.instance.messageBox.showDelayedMessage(StringTable.getString(79), 40, false, false);
            break;
         case -9:
            DataPacket failReader;
            itemId = PacketIo.readInt(failReader = packet);
            FarmManager.getInstance().setSlotState(itemId, (byte)-1);
            break;
         case -8:
            handleSlots(packet);
            break;
         case -7:
            DataPacket removeReader;
            itemId = PacketIo.readInt(removeReader = packet);
            FarmManager.getInstance().removeSlot(itemId);
            break;
         case -4:
            DataPacket stateReader;
            itemId = PacketIo.readInt(stateReader = packet);
            // Checks the index before the slots array is indexed below.
            if (!isSlotIndex(itemId)) {
               break;
            }

            byte state;
            // The state comes from the packet buffer, not from the field stream. A gain value
            // follows only for state 1, and only when data remains.
            if ((state = (stateReader = packet).getBuffer().getState()) == 1 && stateReader.hasRemaining()) {
               int gain;
               GameScreen2.gainText = String.valueOf(gain = PacketIo.readInt(stateReader));
            }

            // Every state marks the slot busy; state 0 clears the flag again below.
            FarmManager.getInstance().slots[itemId].busy = true;
            if (state == 2) {
               GameScreen2.instance.messageBox.showDelayedMessage(StringTable.getString(79), 40, false, false);
            }

            if (state == 0) {
               FarmManager.getInstance().slots[itemId].busy = false;
            }

            FarmManager.getInstance().setSlotState(itemId, (byte)3, state);
            break;
         case -3:
            DataPacket openReader;
            itemId = PacketIo.readInt(openReader = packet);
            if (!isSlotIndex(itemId)) {
               break;
            }

            FarmManager.getInstance().slots[itemId].opened = true;
            FarmManager.getInstance().setSlotState(itemId, (byte)2);
            break;
         case -2:
            DataPacket resetReader;
            itemId = PacketIo.readInt(resetReader = packet);
            FarmManager.getInstance().setSlotState(itemId, (byte)0);
            break;
         case -1:
            handleState(packet);
      }

   }

   /**
    * True when index is a valid position in FarmManager slots.
    */
   private static boolean isSlotIndex(int index) {
      return index >= 0 && index < FarmManager.getInstance().slots.length;
   }

   /**
    * Each item is an id, a flag, and image bytes only when the flag is non-zero. A negative count
    * is read as zero.
    */
   private static void handleItems(DataPacket packet) {
      int count = Math.max(PacketIo.readInt(packet), 0);
      int[] itemIds = new int[count];

      for(int i = 0; i < count; ++i) {
         itemIds[i] = PacketIo.readInt(packet);
         int hasImage;
         if ((hasImage = PacketIo.readInt(packet)) != 0) {
            byte[] imageData = PacketIo.readBytes(packet);
            ImageCache.getInstance("Item").saveImage(itemIds[i], imageData);
         }
      }

      FarmManager.getInstance().refreshAll();
   }

   /**
    * The first int picks a sub-message. Codes outside 0 to 5 are ignored and their remaining
    * fields are left unread.
    */
   private static void handleState(DataPacket packet) {
      switch (PacketIo.readInt(packet)) {
         case 0:
            itemId = PacketIo.readInt(packet);
            itemIndex = PacketIo.readInt(packet);
            // Both position and item tables must cover itemId before it is used.
            if (itemId < 0 || itemId >= FarmManager.positions.length || itemId >= FarmManager.itemValues.length) {
               break;
            }

            // Only screen 203 moves, lifts and mirrors the user.
            switch (FarmManager.getInstance().getScreenId()) {
               case 203:
                  UserManager.getInstance().setTarget(itemIndex, FarmManager.positions[itemId][0], FarmManager.positions[itemId][1]);
                  UserManager.getInstance().liftUser(itemIndex);
                  UserManager.getInstance().setUserMirror(itemIndex, FarmManager.itemValues[itemId][2]);
            }

            FarmManager.getInstance().selectItem(itemId);
            break;
         case 1:
            FarmManager.dataReceived = true;
            // A negative count becomes zero. An empty list still replaces the arrays with empty
            // ones, so no stale entries remain.
            if ((FarmManager.entryCount = Math.max(PacketIo.readInt(packet), 0)) != 0) {
               FarmManager.entryIds = new int[FarmManager.entryCount];
               FarmManager.entryData = new int[FarmManager.entryCount][3];
               FarmManager.entryNames = new String[FarmManager.entryCount];

               // Each row is an id, a name and two ints. The ints go to columns 1 and 2, and
               // column 0 repeats the id.
               for(int i = 0; i < FarmManager.entryCount; ++i) {
                  int entryId = PacketIo.readInt(packet);
                  FarmManager.entryIds[i] = entryId;
                  FarmManager.entryData[i][0] = entryId;
                  FarmManager.entryNames[i] = PacketIo.readString(packet);
                  FarmManager.entryData[i][1] = PacketIo.readInt(packet);
                  FarmManager.entryData[i][2] = PacketIo.readInt(packet);
               }

               FarmManager.getInstance().refreshEntries();
            } else {
               FarmManager.entryIds = new int[0];
               FarmManager.entryData = new int[0][];
               FarmManager.entryNames = new String[0];
            }

            switch (FarmManager.getInstance().getScreenId()) {
               case 203:
                  // Only screen 203 repositions the player, and only while a selection exists.
                  if (FarmManager.getInstance().getSelectedIndex() >= 0) {
                     GameScreen2.player.setPosition(FarmManager.positions[FarmManager.getInstance().getSelectedIndex()][0], FarmManager.positions[FarmManager.getInstance().getSelectedIndex()][1]);
                     GameScreen2.player.setFacing(FarmManager.itemValues[FarmManager.getInstance().getSelectedIndex()][2]);
                  }
            }

            GameScreen2.player.updateMarkerPosition();
            GameScreen2.instance.setStateAlt();
            GameScreen2.instance.setStateWait();
            FarmManager.getInstance().reload();
            FarmManager.getInstance().setMode((byte)0, GameScreen2.player.getFacing());
            GameScreen2.collisionHandled = false;
            break;
         case 2:
            switch (FarmManager.getInstance().getScreenId()) {
               // Screen 203 falls through, so finishAction runs on every screen.
               case 203:
                  GameScreen2.instance.messageBox.showDelayedMessage(StringTable.getString(78), 40, false, false);
               default:
                  finishAction();
            }
            break;
         case 3:
            GameScreen2.instance.messageBox.showDelayedMessage(StringTable.getString(75), 40, false, false);
            finishAction();
            break;
         case 4:
            GameScreen2.instance.messageBox.showDelayedMessage(StringTable.getString(73), 40, false, false);
            finishAction();
            break;
         case 5:
            switch (FarmManager.getInstance().getScreenId()) {
               // Falls through as well, so finishAction always runs.
               case 203:
                  GameScreen2.instance.showTimedMessage(StringTable.getString(76), 1200, false);
               default:
                  finishAction();
            }
      }
   }

   /**
    * Shared by sub-messages 2 to 5 to put the player back and return the screen to state 1.
    */
   private static void finishAction() {
      GameScreen2.player.moveDown();
      GameScreen2.collisionHandled = false;
      GameScreen2.resetPlayerPosition();
      GameScreen2.instance.setState(1);
   }

   /**
    * A value's position in the list is its slot, and the value is a user index where 0 means
    * empty. Slots beyond itemValues are still read so the stream stays aligned.
    */
   private static void handleSlots(DataPacket packet) {
      int count = PacketIo.readInt(packet);

      for(int slot = 0; slot < count; ++slot) {
         itemIndex = PacketIo.readInt(packet);
         if (slot >= FarmManager.itemValues.length) {
            continue;
         }

         if (itemIndex != 0) {
            FarmManager.getInstance().selectItem(slot);
            UserManager.getInstance().setUserMirror(itemIndex, FarmManager.itemValues[slot][2]);
         } else {
            FarmManager.getInstance().removeSlot(slot);
         }
      }

   }

   /**
    * Differs from case -13 only in the text shown when the total is not positive.
    */
   private static void handleResult(DataPacket packet) {
      int count = PacketIo.readInt(packet);
      String text = "";

      for(int i = 0; i < count; ++i) {
         String name = PacketIo.readString(packet);
         int rank = PacketIo.readInt(packet);
         int amount = PacketIo.readInt(packet);
         text = text + "|" + rank + " " + name + ": " + CountdownTimer.formatGrouped(amount) + StringTable.getString(337);
      }

      int total;
      if ((total = PacketIo.readInt(packet)) > 0) {
         if (count > 1) {
            text = text + StringTable.getString(82) + CountdownTimer.formatGrouped(total) + StringTable.getString(337);
         }

         GameScreen2.instance.showMessage(StringTable.getString(81) + text, false);
      } else {
         GameScreen2.instance.showTimedMessage(StringTable.getString(346), 2000, false);
         GameScreen2.instance.setState(1);
      }

   }
}
