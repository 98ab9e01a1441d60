/*
 * Decodes farm-module packets by their negative kind code and hands the decoded fields to
 * FarmManager, FarmMenu, GameScreen2 or ImageCache. Each case reads its fields from the packet in
 * sequence through PacketIo, so the order of reads in a case is that packet's wire layout. Counts
 * taken from the wire pass through boundedCount before any array is sized. Any exception inside a
 * case is caught and only its message printed, so whatever state that case had already written
 * stays in place. open and close only delegate to ProtocolSender's static calls.
 */
package unnamed;

public final class FarmPacketHandler extends Command {
    /**
     * Created on the first getInstance call and kept for every later call.
     */
    private static FarmPacketHandler instance = null;
    /**
     * Written only by setSession; process never reads it.
     */
    private static ProtocolSender session;

    /**
     * Builds the handler lazily on first use and returns the same object after that.
     */
    public static FarmPacketHandler getInstance() {
        if (instance == null) {
            instance = new FarmPacketHandler();
        }
        return instance;
    }

    public final void open() {
        ProtocolSender.resetToLoginScreen();
    }

    public final void close() {
        ProtocolSender.disconnectToServer();
    }

    public static void setSession(ProtocolSender session) {
        FarmPacketHandler.session = session;
    }

    /**
     * A kind with no case reads nothing and is ignored. Cases that end in return behave the same
     * as those that break, since nothing follows the switch.
     */
    protected final void process(DataPacket packet) {
        int kind = packet.getKind();
        try {
            switch (kind) {
                // Shows the server's text for 3000 ms and cancels the open farm dialog; kind -818
                // below does the same but confirms the dialog instead.
                case -824:
                    GameScreen2.instance.showTimedMessageOpt(PacketIo.readString(packet), 3000, false, true);
                    FarmManager.getInstance().cancelDialog();
                    break;
                case -823:
                    FarmManager.getInstance().clearActiveSpot();
                    break;
                case -822:
                    FarmManager.getInstance().consumePendingItem();
                    break;
                // Reads nothing from the packet and sets a fixed string-table message.
                case -821:
                    FarmManager.getInstance().setMessage(StringTable.getString(214));
                    return;
                case -818:
                    GameScreen2.instance.showTimedMessageOpt(PacketIo.readString(packet), 3000, false, true);
                    FarmManager.getInstance().confirmDialog();
                    break;
                case -817:
                    loadFarmData(packet);
                    break;
                case -816:
                    int mode;
                    // Mode 1 confirms a harvest. Mode 0 reads a second int as the menu mode. Any
                    // other mode reads a new item limit and reports it, e.g. a limit of 20 gives
                    // string 130, then "|20 ", then string 129.
                    if ((mode = PacketIo.readInt(packet)) == 1) {
                        FarmMenu.getInstance().confirmHarvest();
                    } else if (mode == 0) {
                        FarmMenu.getInstance().setMode(PacketIo.readInt(packet));
                    } else {
                        // This limit later caps the item arrays that kind -802 allocates.
                        FarmManager.maxItems = PacketIo.readInt(packet);
                        GameScreen2.instance.showTimedMessage(new StringBuffer().append(StringTable.getString(130)).append("|").append(FarmManager.maxItems).append(" ").append(StringTable.getString(129)).toString(), 1500, false);
                    }
                    break;
                // Layout: one skipped int, then the first-list count, a value count2, and a second
                // int that is added to count2 to give the second-list size.
                case -815:
                    GameScreen2.instance.closeMessage();
                    DataPacket body = packet;
                    PacketIo.readInt(packet);
                    // Only the first count and the sum are checked, e.g. count2 5 plus 3 gives a
                    // total of 8. count2 also goes to initGrid on its own.
                    int count = boundedCount(body, PacketIo.readInt(body));
                    int count2 = PacketIo.readInt(body);
                    int total = boundedCount(body, count2 + PacketIo.readInt(body));
                    int[] ids = null;
                    String[] names = null;
                    int[] types = null;
                    int[] levels = null;
                    int[] timers = null;
                    int[] amounts = null;
                    // A count of zero or less leaves all six arrays null, and initGrid receives
                    // the nulls. Each record is an int, a string and four ints.
                    if (count > 0) {
                        ids = new int[count];
                        names = new String[count];
                        types = new int[count];
                        levels = new int[count];
                        timers = new int[count];
                        amounts = new int[count];
                        for (int idx = 0; idx < count; ++idx) {
                            ids[idx] = PacketIo.readInt(body);
                            names[idx] = PacketIo.readString(body);
                            types[idx] = PacketIo.readInt(body);
                            levels[idx] = PacketIo.readInt(body);
                            timers[idx] = PacketIo.readInt(body);
                            amounts[idx] = PacketIo.readInt(body);
                        }
                    }
                    int[] ids2 = null;
                    String[] names2 = null;
                    int[] vals1 = null;
                    int[] vals2 = null;
                    int[] vals3 = null;
                    int[] vals4 = null;
                    int[] vals5 = null;
                    int[] vals6 = null;
                    int[] vals7 = null;
                    int[] vals8 = null;
                    String[] names3 = null;
                    // Each second-list record is an int, a string, eight ints and a closing
                    // string. All eleven arrays stay null when total is zero or less.
                    if (total > 0) {
                        ids2 = new int[total];
                        names2 = new String[total];
                        vals1 = new int[total];
                        vals2 = new int[total];
                        vals3 = new int[total];
                        vals4 = new int[total];
                        vals5 = new int[total];
                        vals6 = new int[total];
                        vals7 = new int[total];
                        vals8 = new int[total];
                        names3 = new String[total];
                        for (int idx = 0; idx < total; ++idx) {
                            ids2[idx] = PacketIo.readInt(body);
                            names2[idx] = PacketIo.readString(body);
                            vals1[idx] = PacketIo.readInt(body);
                            vals2[idx] = PacketIo.readInt(body);
                            vals3[idx] = PacketIo.readInt(body);
                            vals4[idx] = PacketIo.readInt(body);
                            vals5[idx] = PacketIo.readInt(body);
                            vals6[idx] = PacketIo.readInt(body);
                            vals7[idx] = PacketIo.readInt(body);
                            vals8[idx] = PacketIo.readInt(body);
                            names3[idx] = PacketIo.readString(body);
                        }
                    }
                    FarmMenu.getInstance().initGrid(ids, names, types, levels, timers, amounts, count2, ids2, names2, vals1, vals2, vals3, vals4, vals5, vals6, vals7, vals8, names3);
                    break;
                case -814:
                    // Mode 1 reads a bubble value and then adds a spot. Any other mode reads
                    // nothing more and shows the empty message.
                    if ((mode = PacketIo.readInt(packet)) == 1) {
                        FarmManager.bubbleValue = PacketIo.readInt(packet);
                        FarmManager.getInstance().addSpot();
                    } else {
                        FarmManager.getInstance().showEmptyMessage();
                    }
                    break;
                // Stock list: a count, then records of an int, a string and two ints.
                // openStockDialog gets null arrays when the count is zero or less.
                case -812:
                    body = packet;
                    GameScreen2.instance.closeMessage();
                    count = boundedCount(body, PacketIo.readInt(body));
                    ids = null;
                    names = null;
                    types = null;
                    levels = null;
                    if (count > 0) {
                        ids = new int[count];
                        names = new String[count];
                        types = new int[count];
                        levels = new int[count];
                        for (int idx = 0; idx < count; ++idx) {
                            ids[idx] = PacketIo.readInt(body);
                            names[idx] = PacketIo.readString(body);
                            types[idx] = PacketIo.readInt(body);
                            levels[idx] = PacketIo.readInt(body);
                        }
                    }
                    FarmManager.getInstance().openStockDialog(ids, names, types, levels);
                    break;
                case -811:
                    // A leading int is read and dropped before the text, which is shown for 2000
                    // ms.
                    body = packet;
                    PacketIo.readInt(packet);
                    String text = PacketIo.readString(body);
                    GameScreen2.instance.showTimedMessageOpt(text, 2000, false, true);
                    break;
                case -810:
                    // The slot-use reset runs before the server text is shown.
                    FarmManager.getInstance().resetSlotUse();
                    GameScreen2.instance.showQuickMessage(PacketIo.readString(packet), false, true);
                    break;
                case -808:
                    // Modes 5, 6 and 7 read one more int for the active spot. Mode 2 and unknown
                    // modes change nothing.
                    switch (mode = PacketIo.readInt(packet)) {
                        default:
                            break;
                        case 1:
                            FarmManager.getInstance().resetActiveSpot();
                            break;
                        case 2:
                            return;
                        case 3:
                            FarmManager.getInstance().updateActiveSpot();
                            return;
                        case 4:
                            FarmManager.getInstance().activateSpot();
                            return;
                        case 5:
                            FarmManager.getInstance().setActiveSpotState(PacketIo.readInt(packet));
                            return;
                        case 6:
                        case 7:
                            FarmManager.getInstance().setActiveSpotStage(PacketIo.readInt(packet));
                            return;
                    }
                    break;
                case -807:
                    FarmManager.getInstance().plantItem(PacketIo.readInt(packet));
                    break;
                case -802:
                    GameScreen2.instance.closeMessage();
                    // Mode 1 loads the whole farm state and then enters the farm. Mode 0 and any
                    // other mode show string 111 or 112 for 1500 ms instead.
                    if ((mode = PacketIo.readInt(packet)) == 1) {
                        body = packet;
                        FarmManager.bubbleValue = PacketIo.readInt(packet);
                        // The item count is cut to 16 bits. A value whose low half reads as
                        // negative makes the item block below be skipped.
                        short itemCount = (short) PacketIo.readInt(body);
                        int spotCount = PacketIo.readInt(body);
                        // These three counts pass boundedCount, but the item and spot counts do
                        // not. The extra count is the sum of two wire ints.
                        int stockCount = boundedCount(body, PacketIo.readInt(body));
                        int bagCount = boundedCount(body, PacketIo.readInt(body));
                        int extraCount = boundedCount(body, PacketIo.readInt(body) + PacketIo.readInt(body));
                        if (itemCount > 0) {
                            int len;
                            // The arrays are capped at maxItems, but the loop still runs over
                            // every record on the wire. For example, with 25 items and a cap of
                            // 20, records 20 to 24 are read as nine ints each and dropped.
                            FarmManager.itemIds = new int[len = itemCount >= FarmManager.maxItems ? FarmManager.maxItems : (int)itemCount];
                            FarmManager.itemTypes = new int[len];
                            FarmManager.itemGroups = new int[len];
                            FarmManager.itemStates = new int[len];
                            FarmManager.itemLevels = new int[len];
                            FarmManager.itemProgress = new int[len];
                            FarmManager.itemTimers = new int[len];
                            FarmManager.itemAmounts = new int[len];
                            for (int idx = 0; idx < itemCount; ++idx) {
                                if (idx >= len) {
                                    for (int skip = 0; skip < 9; ++skip) {
                                        PacketIo.readInt(body);
                                    }
                                    continue;
                                }
                                FarmManager.itemIds[idx] = PacketIo.readInt(body);
                                FarmManager.itemTypes[idx] = PacketIo.readInt(body);
                                FarmManager.itemGroups[idx] = PacketIo.readInt(body);
                                FarmManager.itemStates[idx] = PacketIo.readInt(body);
                                // The fifth field of each item record is read and thrown away.
                                // That makes a stored record nine ints long, the same as a skipped
                                // one.
                                PacketIo.readInt(body);
                                FarmManager.itemLevels[idx] = PacketIo.readInt(body);
                                FarmManager.itemProgress[idx] = PacketIo.readInt(body);
                                FarmManager.itemTimers[idx] = PacketIo.readInt(body);
                                FarmManager.itemAmounts[idx] = PacketIo.readInt(body);
                            }
                        }
                        if (spotCount > 0) {
                            int len;
                            // Spot arrays are capped at 60 entries. Each record is five ints whose
                            // first is dropped, and records past the cap are read as five ints and
                            // discarded.
                            FarmManager.spotTypes = new int[len = spotCount >= 60 ? 60 : spotCount];
                            FarmManager.spotFlags = new int[len];
                            FarmManager.spotOffsetX = new int[len];
                            FarmManager.spotOffsetY = new int[len];
                            for (int idx = 0; idx < spotCount; ++idx) {
                                if (idx >= len) {
                                    for (int skip = 0; skip < 5; ++skip) {
                                        PacketIo.readInt(body);
                                    }
                                    continue;
                                }
                                PacketIo.readInt(body);
                                FarmManager.spotTypes[idx] = PacketIo.readInt(body);
                                FarmManager.spotFlags[idx] = PacketIo.readInt(body);
                                FarmManager.spotOffsetX[idx] = PacketIo.readInt(body);
                                FarmManager.spotOffsetY[idx] = PacketIo.readInt(body);
                            }
                        }
                        // Each of the three lists below is replaced only when its count is
                        // positive. With a count of zero, FarmManager keeps the arrays from the
                        // previous load.
                        if (stockCount > 0) {
                            FarmManager.stockIds = new int[stockCount];
                            FarmManager.stockNames = new String[stockCount];
                            FarmManager.stockCounts = new int[stockCount];
                            for (int idx = 0; idx < stockCount; ++idx) {
                                FarmManager.stockIds[idx] = PacketIo.readInt(body);
                                FarmManager.stockNames[idx] = PacketIo.readString(body);
                                FarmManager.stockCounts[idx] = PacketIo.readInt(body);
                            }
                        }
                        if (bagCount > 0) {
                            FarmManager.bagIds = new int[bagCount];
                            FarmManager.bagNames = new String[bagCount];
                            FarmManager.bagTypes = new int[bagCount];
                            FarmManager.bagCounts = new int[bagCount];
                            for (int idx = 0; idx < bagCount; ++idx) {
                                FarmManager.bagIds[idx] = PacketIo.readInt(body);
                                FarmManager.bagNames[idx] = PacketIo.readString(body);
                                FarmManager.bagTypes[idx] = PacketIo.readInt(body);
                                FarmManager.bagCounts[idx] = PacketIo.readInt(body);
                            }
                        }
                        if (extraCount > 0) {
                            FarmManager.extraIds = new int[extraCount];
                            FarmManager.extraNames = new String[extraCount];
                            FarmManager.consumableIds = new int[extraCount];
                            FarmManager.consumableCounts = new int[extraCount];
                            for (int idx = 0; idx < extraCount; ++idx) {
                                FarmManager.extraIds[idx] = PacketIo.readInt(body);
                                FarmManager.extraNames[idx] = PacketIo.readString(body);
                                FarmManager.consumableIds[idx] = PacketIo.readInt(body);
                                FarmManager.consumableCounts[idx] = PacketIo.readInt(body);
                            }
                        }
                        // The farm view is entered only after every list has been filled.
                        GameScreen2.instance.enterFarm();
                    } else if (mode == 0) {
                        GameScreen2.instance.closeMessage();
                        GameScreen2.instance.showTimedMessage(StringTable.getString(111), 1500, false);
                    } else {
                        GameScreen2.instance.closeMessage();
                        GameScreen2.instance.showTimedMessage(StringTable.getString(112), 1500, false);
                    }
                    break;
                // Item list for the menu: a count, then records of a string, an int, two raw bytes
                // and nine ints.
                case -801:
                    GameScreen2.instance.closeMessage();
                    body = packet;
                    count = boundedCount(packet, PacketIo.readInt(packet));
                    ids = null;
                    names = null;
                    vals1 = null;
                    vals2 = null;
                    vals3 = null;
                    vals4 = null;
                    vals5 = null;
                    vals6 = null;
                    vals7 = null;
                    vals8 = null;
                    int[] vals9 = null;
                    byte[] bytes1 = null;
                    byte[] bytes2 = null;
                    if (count > 0) {
                        ids = new int[count];
                        names = new String[count];
                        vals1 = new int[count];
                        vals2 = new int[count];
                        vals3 = new int[count];
                        vals4 = new int[count];
                        vals5 = new int[count];
                        vals6 = new int[count];
                        vals7 = new int[count];
                        vals8 = new int[count];
                        vals9 = new int[count];
                        bytes1 = new byte[count];
                        bytes2 = new byte[count];
                        for (int idx = 0; idx < count; ++idx) {
                            names[idx] = PacketIo.readString(body);
                            ids[idx] = PacketIo.readInt(body);
                            DataPacket copy1 = body;
                            // The two bytes are read one at a time straight from the packet
                            // buffer, not through PacketIo.
                            bytes1[idx] = body.getBuffer().readByte();
                            DataPacket copy2 = body;
                            bytes2[idx] = body.getBuffer().readByte();
                            vals1[idx] = PacketIo.readInt(body);
                            vals2[idx] = PacketIo.readInt(body);
                            // The order of reads here is vals1, vals2, vals5, vals4, vals3.
                            // loadItems receives the arrays in that same order, followed by
                            // fourteen nulls.
                            vals5[idx] = PacketIo.readInt(body);
                            vals4[idx] = PacketIo.readInt(body);
                            vals3[idx] = PacketIo.readInt(body);
                            vals6[idx] = PacketIo.readInt(body);
                            vals7[idx] = PacketIo.readInt(body);
                            vals8[idx] = PacketIo.readInt(body);
                            vals9[idx] = PacketIo.readInt(body);
                        }
                    }
                    FarmMenu.getInstance().loadItems(ids, names, bytes1, bytes2, vals1, vals2, vals5, vals4, vals3, vals6, vals7, vals8, vals9, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                    break;
            }
        }
        catch (Exception e) {
            // Only the message is printed. The rest of the packet is not read, and nothing already
            // stored is rolled back.
            Debug.print(e.getMessage());
        }
    }

    /**
     * Throws IllegalArgumentException, which process catches, when a wire count exceeds the packet
     * buffer's length. A negative count passes. Array-sizing sites then either skip their block on
     * count <= 0, or throw NegativeArraySizeException, as in loadFarmData, which process also
     * catches.
     */
    private static int boundedCount(DataPacket packet, int count) {
        if (count > packet.getBuffer().getLength()) {
            throw new IllegalArgumentException("count " + count);
        }
        return count;
    }

    /**
     * Each record is an id and a flag. A nonzero flag is followed by a byte block, saved in the
     * "Farm" image cache under that id. Every id, with an image or without, is then passed to
     * dispatchUpdates.
     */
    private static void loadFarmData(DataPacket packet) {
        int count;
        int[] ids = new int[count = boundedCount(packet, PacketIo.readInt(packet))];
        for (int idx = 0; idx < count; ++idx) {
            ids[idx] = PacketIo.readInt(packet);
            int flag;
            if ((flag = PacketIo.readInt(packet)) != 0) {
                byte[] data = PacketIo.readBytes(packet);
                ImageCache.getInstance("Farm").saveImage(ids[idx], data);
            }
        }
        // The instance returned here is not used; dispatchUpdates is called statically.
        ProtocolSender.getInstance();
        ProtocolSender.dispatchUpdates(ids);
    }
}
