/*
 * Turns fishing-game server packets into game and screen updates. process switches on the packet's
 * negative kind code, reads the fields in a fixed order through PacketIo, and passes them to
 * FishingGame, UserManager and GameScreen2; kinds not listed are ignored. One lazily created
 * instance serves all callers, while itemId, itemIndex and the controller are static, so every
 * handler writes to the same fields. Kinds -4 and -3, sub-message 0 of kind -1 and the slot list
 * check the rod slot against the rod or position tables before indexing them. close and open hand
 * off to ProtocolSender to disconnect or to go back to the login screen.
 */
package unnamed;

/**
 * Singleton that dispatches server packets by their negative kind code to fishing rod, user and
 * message updates.
 */
public final class FishingPacketHandler extends Command {
   /**
    * Created on the first getInstance call and reused afterwards.
    */
   private static FishingPacketHandler instance = null;

   /**
    * Last user index read, shared by handleState and handleSlots.
    */
   private static int itemIndex;
   /**
    * Last rod slot read from a packet; each kind that carries one overwrites it.
    */
   private static int itemId;
   private static ProtocolSender controller;

   public static FishingPacketHandler getInstance() {
      if (instance == null) {
         instance = new FishingPacketHandler();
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

   protected final void process(DataPacket packet) {
      switch (packet.getKind()) {
         // Kinds -19 and -13 both list ranked entries followed by a total, and differ only in the
         // message shown when the total is not positive.
         case -19:
            handleResult(packet);
            break;
         case -13:
            DataPacket reader;
            // Layout: a count, then that many entries of name, rank and amount, then a total. Each
            // entry appends a line starting with '|', e.g. rank 1, name X, amount 1200 gives "|1
            // X: " followed by the grouped 1200 and string 337.
            int count = PacketIo.readInt(reader = packet);
            String text = "";

            for(int i = 0; i < count; ++i) {
               String name = PacketIo.readString(reader);
               int rank = PacketIo.readInt(reader);
               int amount = PacketIo.readInt(reader);
               text = text + "|" + rank + " " + name + ": " + CountdownTimer.formatGrouped(amount) + StringTable.getString(337);
            }

            int total;
            // The total line with string 82 is added only when more than one entry was listed; a
            // total of zero or less instead shows string 80 for 2000 and sets screen state 1.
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
            GameScreen2.instance.messageBox.showTimed(StringTable.getString(79), 40, false, false);
            break;
         // Kinds -9, -7 and -2 each carry one int, the rod slot: -9 sets its state to -1, -2 sets
         // it to 0 and -7 removes the rod.
         case -9:
            DataPacket failReader;
            itemId = PacketIo.readInt(failReader = packet);
            FishingGame.getInstance().setRodState(itemId, (byte)-1);
            break;
         case -8:
            handleSlots(packet);
            break;
         case -7:
            DataPacket removeReader;
            itemId = PacketIo.readInt(removeReader = packet);
            FishingGame.getInstance().removeRod(itemId);
            break;
         case -4:
            DataPacket stateReader;
            itemId = PacketIo.readInt(stateReader = packet);
            // Checks the index before the rods array is indexed below.
            if (!isSlotIndex(itemId)) {
               break;
            }

            byte state;
            // The state byte is read straight from the buffer after the slot int; only when it is
            // 1 and bytes remain does an int gain follow, which becomes gainText, otherwise
            // gainText keeps its old value.
            if ((state = (stateReader = packet).getBuffer().readByte()) == 1 && stateReader.hasRemaining()) {
               int gain;
               GameScreen2.gainText = String.valueOf(gain = PacketIo.readInt(stateReader));
            }

            // Sparkle is switched on for every state and switched off again only for state 0;
            // state 2 also shows string 79.
            FishingGame.getInstance().rods[itemId].sparkle = true;
            if (state == 2) {
               GameScreen2.instance.messageBox.showTimed(StringTable.getString(79), 40, false, false);
            }

            if (state == 0) {
               FishingGame.getInstance().rods[itemId].sparkle = false;
            }

            // The rod moves to state 3 with the received byte as its value, e.g. state 1 with gain
            // 50 leaves gainText "50" and sparkle on.
            FishingGame.getInstance().setRodStateAndValue(itemId, (byte)3, state);
            break;
         case -3:
            DataPacket openReader;
            itemId = PacketIo.readInt(openReader = packet);
            if (!isSlotIndex(itemId)) {
               break;
            }

            // The rod is marked as looping before it moves to state 2.
            FishingGame.getInstance().rods[itemId].looping = true;
            FishingGame.getInstance().setRodState(itemId, (byte)2);
            break;
         case -2:
            DataPacket resetReader;
            itemId = PacketIo.readInt(resetReader = packet);
            FishingGame.getInstance().setRodState(itemId, (byte)0);
            break;
         case -1:
            handleState(packet);
      }

   }

   /**
    * True when index is a valid position in FishingGame rods.
    */
   private static boolean isSlotIndex(int index) {
      return index >= 0 && index < FishingGame.getInstance().rods.length;
   }

   private static void handleItems(DataPacket packet) {
      // A negative count is read as zero, so no entries are read and only the image reload runs.
      // Each entry is an item id and a flag, and a nonzero flag is followed by a byte block that
      // is stored in the Item image cache under that id.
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

      // Runs once after the loop, whatever the count.
      FishingGame.loadItemImages();
   }

   private static void handleState(DataPacket packet) {
      // The first int picks sub-message 0 to 5; other values do nothing.
      switch (PacketIo.readInt(packet)) {
         case 0:
            // Both ints are read before the range check, so a slot that fails the check still
            // consumes its fields.
            itemId = PacketIo.readInt(packet);
            itemIndex = PacketIo.readInt(packet);
            // The slot must index both tables, since variant 203 reads hitPositions[itemId][0] and
            // [1] and slotPositions[itemId][2].
            if (itemId < 0 || itemId >= FishingGame.hitPositions.length || itemId >= FishingGame.slotPositions.length) {
               break;
            }

            // Only variant 203 moves the user at itemIndex to the slot's hit position, lifts it
            // and sets its mirroring from column 2; every variant then adds the rod.
            switch (FishingGame.getVariant()) {
               case 203:
                  UserManager.getInstance().setTarget(itemIndex, FishingGame.hitPositions[itemId][0], FishingGame.hitPositions[itemId][1]);
                  UserManager.getInstance().liftUser(itemIndex);
                  UserManager.getInstance().setUserMirror(itemIndex, FishingGame.slotPositions[itemId][2]);
            }

            FishingGame.getInstance().addRod(itemId);
            break;
         case 1:
            // Pauses the game and replaces the catch tables. A negative count is treated as zero,
            // which installs empty arrays and skips loadItems.
            FishingGame.isPaused = true;
            if ((FishingGame.catchCount = Math.max(PacketIo.readInt(packet), 0)) != 0) {
               FishingGame.itemIds = new int[FishingGame.catchCount];
               FishingGame.catchRecords = new int[FishingGame.catchCount][3];
               FishingGame.catchNames = new String[FishingGame.catchCount];

               for(int i = 0; i < FishingGame.catchCount; ++i) {
                  // Each entry is an id, a name and two ints; catchRecords[i] holds {id, first
                  // int, second int} and itemIds keeps the id alone.
                  int entryId = PacketIo.readInt(packet);
                  FishingGame.itemIds[i] = entryId;
                  FishingGame.catchRecords[i][0] = entryId;
                  FishingGame.catchNames[i] = PacketIo.readString(packet);
                  FishingGame.catchRecords[i][1] = PacketIo.readInt(packet);
                  FishingGame.catchRecords[i][2] = PacketIo.readInt(packet);
               }

               FishingGame.getInstance().loadItems();
            } else {
               FishingGame.itemIds = new int[0];
               FishingGame.catchRecords = new int[0][];
               FishingGame.catchNames = new String[0];
            }

            switch (FishingGame.getVariant()) {
               case 203:
                  // A negative selected rod leaves the player where it is instead of indexing the
                  // position tables.
                  if (FishingGame.getInstance().getSelectedRod() >= 0) {
                     GameScreen2.player.setPosition(FishingGame.hitPositions[FishingGame.getInstance().getSelectedRod()][0], FishingGame.hitPositions[FishingGame.getInstance().getSelectedRod()][1]);
                     GameScreen2.player.setFacing(FishingGame.slotPositions[FishingGame.getInstance().getSelectedRod()][2]);
                  }
            }

            // For variant 203 the facing set above is the value changeState receives at the end of
            // this sequence.
            GameScreen2.player.updateMarkerPosition();
            GameScreen2.instance.setStateWait();
            GameScreen2.instance.setStateAlt();
            FishingGame.getInstance().layoutPanel();
            FishingGame.getInstance().changeState((byte)0, GameScreen2.player.getFacing());
            GameScreen2.collisionHandled = false;
            break;
         case 2:
            // For variant 203 the message falls through into finishAction; other variants go
            // straight to finishAction with no message.
            switch (FishingGame.getVariant()) {
               case 203:
                  GameScreen2.instance.messageBox.showTimed(StringTable.getString(78), 40, false, false);
               default:
                  finishAction();
            }
            break;
         case 3:
            GameScreen2.instance.messageBox.showTimed(StringTable.getString(75), 40, false, false);
            finishAction();
            break;
         case 4:
            GameScreen2.instance.messageBox.showTimed(StringTable.getString(73), 40, false, false);
            finishAction();
            break;
         case 5:
            // Same fall-through as sub-message 2, but showing string 76 for 1200 instead of a
            // message box.
            switch (FishingGame.getVariant()) {
               case 203:
                  GameScreen2.instance.showTimedMessage(StringTable.getString(76), 1200, false);
               default:
                  finishAction();
            }
      }
   }

   /**
    * Shared final step of sub-messages 2 to 5; it leaves the screen in state 1 with
    * collisionHandled cleared.
    */
   private static void finishAction() {
      GameScreen2.player.moveDown();
      GameScreen2.collisionHandled = false;
      GameScreen2.resetPlayerPosition();
      GameScreen2.instance.setState(1);
   }

   /**
    * A value's position in the list is its slot, and the value is a user index where 0 means
    * empty. Slots beyond slotPositions are still read so the stream stays aligned.
    */
   private static void handleSlots(DataPacket packet) {
      // Example: a count of 2 with values 5 and 0 adds a rod in slot 0, mirrored for user 5, and
      // removes any rod from slot 1.
      int count = PacketIo.readInt(packet);

      for(int slot = 0; slot < count; ++slot) {
         itemIndex = PacketIo.readInt(packet);
         if (slot >= FishingGame.slotPositions.length) {
            continue;
         }

         if (itemIndex != 0) {
            FishingGame.getInstance().addRod(slot);
            UserManager.getInstance().setUserMirror(itemIndex, FishingGame.slotPositions[slot][2]);
         } else {
            FishingGame.getInstance().removeRod(slot);
         }
      }

   }

   private static void handleResult(DataPacket packet) {
      // Same layout and formatting as kind -13; a non-positive total shows string 346 instead of
      // string 80.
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
