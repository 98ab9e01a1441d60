/*
 * Builds outgoing request packets and passes server results on to the screens. Each send method
 * builds a DataPacket from a request number and a second number. That second number matches the
 * ones the constructor registers handlers for: 1, 13, 33, 333, 40, 41, 42, and also 8 or a number
 * the caller passes in. Fields are written through PacketIo in a fixed order, and the packet is
 * handed to NetworkManager.dispatch. The constructor, run once through getInstance, registers the
 * handlers and binds them to this object; the instance callbacks build view objects and switch
 * pages. dispatchMode is shared static state: a caller sets it before a request, and
 * dispatchUpdates reads it later.
 */
package unnamed;

/**
 * Builds and dispatches request packets, and receives callbacks from the handlers registered in
 * the constructor. Every 8xx request is built with 41, the number registered for FarmPacketHandler.
 */
public final class ProtocolSender
implements Runnable {
    /**
     * Null until getInstance first runs; after that it holds the object whose constructor
     * registered every handler.
     */
    private static ProtocolSender instance = null;
    // Selects how dispatchUpdates applies the ids it receives.
    public static int dispatchMode;

    /**
     * The first call constructs the object, which registers the handlers. Every later call returns
     * that same object, so registration happens once through this path.
     */
    public static ProtocolSender getInstance() {
        if (instance == null) {
            instance = new ProtocolSender();
        }
        return instance;
    }

    public final void run() {
    }

    public ProtocolSender() {
        // PacketHandler is shared by 0, 1, 13, 33, 333 and 40. These are the same second
        // DataPacket arguments the senders below use: for example, 13 for login and register, 40
        // for the 4xx and 5xx requests, and 333 for the 2xx room requests.
        NetworkManager.registerHandler(0, PacketHandler.getInstance());
        NetworkManager.registerHandler(1, PacketHandler.getInstance());
        NetworkManager.registerHandler(13, PacketHandler.getInstance());
        NetworkManager.registerHandler(33, PacketHandler.getInstance());
        NetworkManager.registerHandler(333, PacketHandler.getInstance());
        NetworkManager.registerHandler(40, PacketHandler.getInstance());
        NetworkManager.registerHandler(41, FarmPacketHandler.getInstance());
        NetworkManager.registerHandler(42, FishingPacketHandler.getInstance());
        // All three handlers are given this one object, so callbacks that come through 41 and 42
        // reach the same instance as those from PacketHandler.
        PacketHandler.setSession(this);
        FarmPacketHandler.setSession(this);
        FishingPacketHandler.setController(this);
    }

    /**
     * Both credentials are trimmed before they are stored in NetworkRequests and before they are
     * hashed, so the stored values and the hashes agree. A null username or password throws at
     * trim, before anything is stored or sent. The write order differs from the parameter order:
     * deviceKey comes third, then a byte, then countryInfo and language before deviceModel.
     */
    public static void sendRegister(String username, String password, String deviceKey, String deviceHash, byte deviceType, String deviceModel, String platform, String cityInfo, String countryInfo, String language, String browser) {
        username = username.trim();
        password = password.trim();
        NetworkRequests.username = username;
        NetworkRequests.password = password;
        DataPacket packet = new DataPacket(2, 13);
        PacketIo.writeString(PasswordHasher.hash(username), packet);
        PacketIo.writeString(PasswordHasher.hash(password), packet);
        PacketIo.writeString(deviceKey, packet);
        PacketIo.writeByte((byte)1, packet);
        PacketIo.writeString(countryInfo, packet);
        PacketIo.writeString(language, packet);
        PacketIo.writeString(deviceModel, packet);
        PacketIo.writeString(deviceHash, packet);
        PacketIo.writeString(platform, packet);
        PacketIo.writeString(cityInfo, packet);
        PacketIo.writeString(browser, packet);
        // A constant 49 ends the register packet. sendLogin writes the same 49.
        PacketIo.writeInt(49, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * The three strings go out exactly as given, with no trimming and no hashing, on 8.
     */
    public static void sendChangePassword(String u, String p, String tk) {
        DataPacket packet = new DataPacket(407, 8);
        PacketIo.writeString(u, packet);
        PacketIo.writeString(p, packet);
        PacketIo.writeString(tk, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Unlike sendRegister, the credentials are neither trimmed nor checked for null before being
     * stored and hashed.
     */
    public static void sendLogin(String username, String password) {
        NetworkRequests.username = username;
        NetworkRequests.password = password;
        // Request 1 on 13; register uses request 2 on the same number.
        DataPacket packet = new DataPacket(1, 13);
        PacketIo.writeString(PasswordHasher.hash(username), packet);
        PacketIo.writeString(PasswordHasher.hash(password), packet);
        // The platform is prefixed with "0 ". If System.getProperty returns null, StringBuffer
        // appends the text null, so the field is still written.
        PacketIo.writeString(new StringBuffer().append("0 ").append(System.getProperty("microedition.platform")).toString(), packet);
        // Screen size goes out as two ints, width first, then the two constant ints 49 and 1600.
        PacketIo.writeInt(Core.GameEngine.screenWidth, packet);
        PacketIo.writeInt(Core.GameEngine.screenHeight, packet);
        PacketIo.writeInt(49, packet);
        PacketIo.writeInt(1600, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Shows string 1 as a message before sending. Requests 801, 802, 812 and 815 do this; the
     * other 8xx senders send without a message.
     */
    public static void sendRequest802(int px) {
        GameScreen2.instance.showMessage(StringTable.getString(1), true);
        DataPacket packet = new DataPacket(802, 41);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest801() {
        GameScreen2.instance.showMessage(StringTable.getString(1), true);
        DataPacket packet = new DataPacket(801, 41);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest812() {
        GameScreen2.instance.showMessage(StringTable.getString(1), true);
        DataPacket packet = new DataPacket(812, 41);
        NetworkManager.dispatch(packet);
    }

    /**
     * Three ints in argument order on 41; sendRequest808Room uses the same request number with a
     * different layout.
     */
    public static void sendRequest808(int p1, int p2, int p3) {
        DataPacket packet = new DataPacket(808, 41);
        PacketIo.writeInt(p1, packet);
        PacketIo.writeInt(p2, packet);
        PacketIo.writeInt(p3, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Picks a lobby table: 808 on the room module (33 or 333), unlike the farm's 808 on 41.
     */
    public static void sendRequest808Room(int table, int stage, int mode) {
        // Only table and stage go into the payload. The mode travels as the second DataPacket
        // number, which picks the registered handler.
        DataPacket packet = new DataPacket(808, mode);
        PacketIo.writeInt(table, packet);
        PacketIo.writeInt(stage, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest807(int px1, int px2) {
        DataPacket packet = new DataPacket(807, 41);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest814() {
        DataPacket packet = new DataPacket(814, 41);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest815() {
        GameScreen2.instance.showMessage(StringTable.getString(1), true);
        DataPacket packet = new DataPacket(815, 41);
        NetworkManager.dispatch(packet);
    }

    /**
     * Three ints in argument order; 809 has the same layout on its own request number.
     */
    public static void sendRequest816(int px1, int px2, int px3) {
        DataPacket packet = new DataPacket(816, 41);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        PacketIo.writeInt(px3, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest818(int px) {
        DataPacket packet = new DataPacket(818, 41);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest824() {
        DataPacket packet = new DataPacket(824, 41);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest822(int px) {
        DataPacket packet = new DataPacket(822, 41);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest823(int px) {
        DataPacket packet = new DataPacket(823, 41);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest809(int px1, int px2, int px3) {
        DataPacket packet = new DataPacket(809, 41);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        PacketIo.writeInt(px3, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest811(int px1, int px2) {
        DataPacket packet = new DataPacket(811, 41);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Wire order is px2 first, then px1, then the boolean; callers must pass the arguments in this
     * swapped order.
     */
    public static void sendRequest810(int px1, int px2, boolean px3) {
        DataPacket packet = new DataPacket(810, 41);
        PacketIo.writeInt(px2, packet);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeBoolean(px3, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * currentPage must be a LoginScreen, or the cast throws before the "pisrv" store is deleted.
     * The queue is cleared first, so nothing pending is sent.
     */
    public static void disconnectToServer() {
        // Steps run in a fixed order: toast reset, queue cleared, message shown, record store
        // removed.
        Toast.getInstance().reset();
        NetworkManager.clearQueue();
        ((LoginScreen)Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(224), false);
        RecordStorage.deleteStore("pisrv");
    }

    /**
     * The method does nothing more once page 20 is current. The cast after changePage assumes page
     * 20 is a LoginScreen.
     */
    public static void resetToLoginScreen() {
        Toast.getInstance().reset();
        if (Core.GameEngine.showTimer) {
            Core.GameEngine.setPlayTime(-1);
        }
        // Nothing below runs if page 20 is already current, so a second call while on the login
        // page leaves the map flag and the destroyed flag as they are.
        if (Core.GameEngine.instance.currentPage.pageId != 20) {
            if (GameScreen2.instance != null) {
                // GameScreen2.instance may be null here, for example before the game screen was
                // ever built, so the map flag is reset only when it exists.
                GameScreen2.resetMapFlag();
            }
            // destroyed is cleared before changePage, so it is already false by the time page 20
            // is set up.
            LoginScreen.destroyed = false;
            Core.GameEngine.instance.changePage((short)20, false);
            ((LoginScreen)Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(224), false);
        }
    }

    public static void sendRequest12() {
        DataPacket packet = new DataPacket(12, 1);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest427(int px) {
        DataPacket packet = new DataPacket(427, 8);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest418(int px) {
        DataPacket packet = new DataPacket(418, 8);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest425(int px) {
        DataPacket packet = new DataPacket(425, 40);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest426(int px) {
        DataPacket packet = new DataPacket(426, 40);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest428(int px1, int px2, int px3) {
        DataPacket packet = new DataPacket(428, 40);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        PacketIo.writeInt(px3, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Writes the int before the string, the reverse of the argument order. sendRequest404Checked
     * uses the same 404 on 8 with two strings instead.
     */
    public static void sendRequest404(String px1, int px2) {
        DataPacket packet = new DataPacket(404, 8);
        PacketIo.writeInt(px2, packet);
        PacketIo.writeString(px1, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Order is px1, px2, px4, then the string px3; the fourth argument goes out before the third.
     */
    public static void sendRequest416(int px1, int px2, String px3, int px4) {
        DataPacket packet = new DataPacket(416, 8);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        PacketIo.writeInt(px4, packet);
        PacketIo.writeString(px3, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest405() {
        DataPacket packet = new DataPacket(405, 8);
        NetworkManager.dispatch(packet);
    }

    /**
     * Length-prefixed with only the count: an empty array sends a single 0, and a null array
     * throws before anything is dispatched. sendRequest402 uses the same layout.
     */
    public static void sendRequest406(int[] px) {
        DataPacket packet = new DataPacket(406, 8);
        PacketIo.writeInt(px.length, packet);
        for (int i = 0; i < px.length; ++i) {
            PacketIo.writeInt(px[i], packet);
        }
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest424(int px1, int px2) {
        DataPacket packet = new DataPacket(424, 40);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest419(int px1, int px2, int px3) {
        DataPacket packet = new DataPacket(419, 40);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        PacketIo.writeInt(px3, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Also sent with GameScreen2.shopId by onPlayerListUpdate and onResourceReady, just before
     * each of them changes page.
     */
    public static void sendRequest420(int px) {
        DataPacket packet = new DataPacket(420, 40);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest403() {
        DataPacket packet = new DataPacket(403, 8);
        NetworkManager.dispatch(packet);
    }

    /**
     * Nothing is sent. The arrays are passed on unchanged to GameScreen2.openFriendListEx.
     */
    public static void forwardBulkUpdate(int[] userId, String[] titleText, int[] respawnDelay, byte[] customIds, byte[] characterTypes, int[] prices, int[] positionsX, int[] positionsY, int[] velocities, int[] spawnZones, int[] tileIds, int[] entityTypes, int[] stats1, int[] stats2, boolean[] flags) {
        GameScreen2.instance.openFriendListEx(userId, titleText, respawnDelay, customIds, characterTypes, prices, positionsX, positionsY, velocities, spawnZones, tileIds, entityTypes, stats1, stats2, flags);
    }

    public static void sendRequest401(String px) {
        DataPacket packet = new DataPacket(401, 8);
        PacketIo.writeString(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest402(int[] px) {
        DataPacket packet = new DataPacket(402, 8);
        PacketIo.writeInt(px.length, packet);
        for (int i = 0; i < px.length; ++i) {
            PacketIo.writeInt(px[i], packet);
        }
        NetworkManager.dispatch(packet);
    }

    /**
     * No packet is built; ids go straight to GameScreen2.openFriendList.
     */
    public static void sendIntArray(int[] ids) {
        GameScreen2.instance.openFriendList(ids);
    }

    /**
     * Six ints in argument order on 1.
     */
    public static void sendRequest7(int px1, int px2, int px3, int px4, int px5, int px6) {
        DataPacket packet = new DataPacket(7, 1);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        PacketIo.writeInt(px3, packet);
        PacketIo.writeInt(px4, packet);
        PacketIo.writeInt(px5, packet);
        PacketIo.writeInt(px6, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest422(String px) {
        DataPacket packet = new DataPacket(422, 40);
        PacketIo.writeString(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest104(int px1, int px2) {
        DataPacket packet = new DataPacket(104, 1);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Unlike most 4xx requests, which go on 8 or 40, this one goes on 1.
     */
    public static void sendRequest432(int px) {
        DataPacket packet = new DataPacket(432, 1);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Delegates to NetworkRequests.sendIntPair with 1 as the second value; setFlagOff passes 0.
     */
    public static void setFlagOn(int index) {
        NetworkRequests.sendIntPair(index, 1);
    }

    public static void setFlagOff(int index) {
        NetworkRequests.sendIntPair(index, 0);
    }

    public static void sendRequest102(int px) {
        DataPacket packet = new DataPacket(102, 1);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public final void onServerListUpdate(int uid, int[] mode, int[] type, String[] proName, int[] needLevel, int[] price, int[] sp_ch, int[] sp_dex, int[] sp_hp, int[] sp_ht, String[] sp_inf, String[] sp_sub, int[] sp_weight, int[] sp_wis, int[] v3, int[] v4, int[] v5, int[] v6) {
        // items is sized by type.length, and each index is read from every other array except uid.
        // Any array shorter than type throws ArrayIndexOutOfBoundsException before a panel opens.
        Item[] items = new Item[type.length];
        for (int i = 0; i < items.length; ++i) {
            // Item takes the arrays in its own constructor order, not this parameter order: sp_dex
            // comes before sp_ch, v5 sits after sp_weight, and v3, v6 and v4 come last in that
            // order. Check Item's constructor before reordering anything here.
            items[i] = new Item(mode[i], type[i], proName[i], needLevel[i], price[i], sp_dex[i], sp_ch[i], sp_hp[i], sp_ht[i], sp_inf[i], sp_sub[i], sp_weight[i], v5[i], sp_wis[i], v3[i], v6[i], v4[i]);
        }
        int[] missing;
        // Whatever ids findMissingItems returns are sent together in one 105 request. Null or an
        // empty array sends nothing and leaves dispatchMode unchanged.
        if ((missing = ImageCache.findMissingItems(type)) != null && missing.length > 0) {
            // The mode must be set before the request goes out. The next dispatchUpdates call then
            // takes the refreshItems branch, because the mode is never reset after use.
            ProtocolSender.dispatchMode = 0;
            ProtocolSender.sendRequest105(missing);
        }
        // Both calls receive the same items array reference, so a change made to an Item through
        // one view is visible through the other.
        GameScreen2.instance.openItemPanel(uid, items);
        GameScreen2.instance.setItemSlots(uid, items);
    }

    /**
     * Layout is the count, a constant 0, then each id. For example, {3, 8} is written as the ints
     * 2, 0, 3, 8. Requests 433, 817 and sendRequest12Array write the same count-then-0 header; 402
     * and 406 write only the count.
     */
    public static void sendRequest105(int[] px) {
        DataPacket packet = new DataPacket(105, 1);
        PacketIo.writeInt(px.length, packet);
        PacketIo.writeInt(0, packet);
        for (int i = 0; i < px.length; ++i) {
            PacketIo.writeInt(px[i], packet);
        }
        NetworkManager.dispatch(packet);
    }

    /**
     * px1 goes first, ahead of the count, the 0 and the ids. For example, px1 9 with {4} is
     * written as 9, 1, 0, 4.
     */
    public static void sendRequest433(int px1, int[] px2) {
        DataPacket packet = new DataPacket(433, 1);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2.length, packet);
        PacketIo.writeInt(0, packet);
        for (int i = 0; i < px2.length; ++i) {
            PacketIo.writeInt(px2[i], packet);
        }
        NetworkManager.dispatch(packet);
    }

    /**
     * Same count, 0, ids layout as sendRequest105, on 41.
     */
    public static void sendRequest817(int[] px) {
        DataPacket packet = new DataPacket(817, 41);
        PacketIo.writeInt(px.length, packet);
        PacketIo.writeInt(0, packet);
        for (int i = 0; i < px.length; ++i) {
            PacketIo.writeInt(px[i], packet);
        }
        NetworkManager.dispatch(packet);
    }

    public static void dispatchUpdates(int[] ids) {
        // Modes 0 and 1 make one call per id, modes 3, 5 and 6 pass the whole array, and mode 4
        // ignores ids. A null ids throws in modes 0 and 1, because its length is read there.
        switch (ProtocolSender.dispatchMode) {
            case 0: {
                for (int n = 0; n < ids.length; ++n) {
                    GameScreen2.instance.itemPanel.refreshItems(ids[n]);
                }
                break;
            }
            case 1: {
                for (int n = 0; n < ids.length; ++n) {
                    GameScreen2.instance.getInventory().refreshNames(ids[n]);
                }
                break;
            }
            case 3: {
                FarmMenu.getInstance().harvestItems(ids);
                break;
            }
            case 4: {
                FarmManager.getInstance().loadImages();
                break;
            }
            // 5 and 6 share one branch; since it is the last case, there is nothing for it to fall
            // into.
            case 5: 
            case 6: {
                FarmManager.getInstance().feedDialog(ids);
            }
        }
    }

    /**
     * px is the second DataPacket number, not a field; the packet carries no payload.
     */
    public static void sendRequest318(int px) {
        DataPacket packet = new DataPacket(318, px);
        NetworkManager.dispatch(packet);
    }

    /**
     * Nothing is sent; the four arrays go unchanged to GameScreen2.openHarvestMenu.
     */
    static void forwardIntArrays(int[] idIndex, int[] ids, int[] nodeToShow, int[] y) {
        GameScreen2.instance.openHarvestMenu(idIndex, ids, nodeToShow, y);
    }

    /**
     * px2 picks the handler number. handleStateChange passes its score here, which also went into
     * the formatted code string.
     */
    public static void sendRequest300(String px1, int px2) {
        DataPacket packet = new DataPacket(300, px2);
        PacketIo.writeString(px1, packet);
        NetworkManager.dispatch(packet);
    }

    public final void onPlayerListUpdate(String[] playerName, int[] playerId, long[] records, int[] level) {
        // Ambient tiles are set up only when screenMode is 333, before any entries are built.
        if (GameScreen.screenMode == 333) {
            GameScreen.initAmbientTiles();
        }
        // Each entry takes the current GameScreen.stage. playerId, records and level must each
        // hold at least playerName.length values.
        EntryData[] entries = new EntryData[playerName.length];
        for (int i = 0; i < playerName.length; ++i) {
            entries[i] = new EntryData();
            entries[i].stage = GameScreen.stage;
            entries[i].name = playerName[i];
            entries[i].id = playerId[i];
            entries[i].timestamp = records[i];
            entries[i].count = level[i];
        }
        // Only the first update that arrives away from page 23 sends 420, resets the map flag and
        // changes page. Updates that arrive while page 23 is current just replace the list.
        if (Core.GameEngine.instance.getPageId() != 23) {
            ProtocolSender.sendRequest420(GameScreen2.shopId);
            GameScreen2.resetMapFlag();
            Core.GameEngine.instance.changePage((short)23, false);
        }
        // Set after any page change. Once this is non-null, handleStateChange stops sending
        // request 300.
        TableGrid.items = entries;
        GameScreen.instance.showMenuScreen();
    }

    /**
     * A null or empty rankValue returns without building a packet. score becomes the second
     * DataPacket number.
     */
    public static void sendRequest302(int id, String rankValue, int score) {
        if (rankValue == null || rankValue.length() == 0) {
            return;
        }
        DataPacket packet = new DataPacket(302, score);
        PacketIo.writeInt(id, packet);
        PacketIo.writeString(rankValue, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * For bucket 1, the seats are set up (mode 333's room is built only here), and a table not
     * playing shows its summary. Scores 33 and 333 each open their option only when the matching
     * state is not already active.
     */
    public static void handleStateChange(byte scoreBucketIndex, int score) {
        if (scoreBucketIndex == 1) {
            MatchController.setup();
            if (!GameScreen.transitioning) {
                GameScreen.instance.showSummaryScreen();
                return;
            }
            // For score 33, the 333 check below cannot match, so the method ends after at most one
            // handleOption. For example, bucket 1, transitioning true, score 33 and not in battle
            // state calls handleOption(33) exactly once.
            if (score == 33 && !GameScreen.isBattleState()) {
                GameScreen.instance.handleOption(score);
            }
            if (score == 333 && !GameScreen.isShopState()) {
                GameScreen.instance.handleOption(score);
                return;
            }
        } else {
            // Request 300 is sent only while TableGrid.items is still null. A bucket other than 2,
            // 3 or 4 then shows no message.
            if (TableGrid.items == null) {
                // Called for its side effect: it makes sure the handlers are registered before 300
                // is dispatched.
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest300(EntryListPanel.formatCode(GameScreen.score, score), score);
            }
            switch (scoreBucketIndex) {
                case 2: {
                    GameScreen.instance.showMessage(StringTable.getString(197), false);
                    return;
                }
                case 3: {
                    GameScreen.instance.showMessage(StringTable.getString(199), false);
                    return;
                }
                case 4: {
                    GameScreen.instance.showMessage(StringTable.getString(198), false);
                    return;
                }
            }
        }
    }

    /**
     * Two strings in argument order; px3 is the handler number. Requests 320 and 310 share this
     * layout.
     */
    public static void sendRequest310(String px1, String px2, int px3) {
        DataPacket packet = new DataPacket(310, px3);
        PacketIo.writeString(px1, packet);
        PacketIo.writeString(px2, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest430(int px) {
        DataPacket packet = new DataPacket(430, 40);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest308(String px1, String px2, int px3) {
        DataPacket packet = new DataPacket(308, px3);
        PacketIo.writeString(px1, packet);
        PacketIo.writeString(new StringBuffer().append(GameScreen2.playerName).append("@1").toString(), packet);
        PacketIo.writeString(px2, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Order is int coin, string result, boolean reward; scoreIndex is the handler number, not a
     * field.
     */
    public static void sendRequest306(int coin, String result, boolean reward, int scoreIndex) {
        DataPacket packet = new DataPacket(306, scoreIndex);
        PacketIo.writeInt(coin, packet);
        PacketIo.writeString(result, packet);
        PacketIo.writeBoolean(reward, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest13() {
        // Requests on 42 reuse numbers that are also used on 1 and 13 (1, 2, 7, 12, 13); the
        // second DataPacket number is what separates them.
        DataPacket packet = new DataPacket(13, 42);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest12Array(int[] px) {
        DataPacket packet = new DataPacket(12, 42);
        PacketIo.writeInt(px.length, packet);
        PacketIo.writeInt(0, packet);
        for (int i = 0; i < px.length; ++i) {
            PacketIo.writeInt(px[i], packet);
        }
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest1(int px) {
        DataPacket packet = new DataPacket(1, 42);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest7Empty() {
        DataPacket packet = new DataPacket(7, 42);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest8() {
        DataPacket packet = new DataPacket(8, 42);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest2(int px) {
        DataPacket packet = new DataPacket(2, 42);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * A single byte goes ahead of the int, unlike most senders, which write only ints and strings.
     */
    public static void sendRequest4(byte px1, int px2) {
        DataPacket packet = new DataPacket(4, 42);
        PacketIo.writeByte(px1, packet);
        PacketIo.writeInt(px2, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest3() {
        DataPacket packet = new DataPacket(3, 42);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest9() {
        DataPacket packet = new DataPacket(9, 42);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest303(int scoreIndex) {
        DataPacket packet = new DataPacket(303, scoreIndex);
        NetworkManager.dispatch(packet);
    }

    /**
     * Order is int score, string authCode, long timeMillis, on the caller's scoreIndex.
     */
    public static void sendRequest305(int score, String authCode, long timeMillis, int scoreIndex) {
        DataPacket packet = new DataPacket(305, scoreIndex);
        PacketIo.writeInt(score, packet);
        PacketIo.writeString(authCode, packet);
        PacketIo.writeLong(timeMillis, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest320(String px1, String px2, int px3) {
        DataPacket packet = new DataPacket(320, px3);
        PacketIo.writeString(px1, packet);
        PacketIo.writeString(px2, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Only the second string is hashed with PasswordHasher; the first goes out as given.
     */
    public static void sendRequest122(String px1, String px2, int px3) {
        DataPacket packet = new DataPacket(122, px3);
        PacketIo.writeString(px1, packet);
        PacketIo.writeString(PasswordHasher.hash(px2), packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Payload is px1 followed by a constant 0; px3 is the handler number.
     */
    public static void sendRequest120(int px1, int px2, int px3) {
        DataPacket packet = new DataPacket(120, px3);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(0, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * count drives the loop, so ids and names must hold at least count entries. inviteList.mode
     * stays 1 while the screen is filled and goes back to 0 after showInviteList.
     */
    public static void applyResourceList(int count, int[] ids, String[] names, int[] scores, int[] levels, int[] status, String[] authCodes) {
        GameScreen.instance.inviteList.mode = 1;
        ScoreList inviteList = GameScreen.instance.inviteList;
        int numPlayers = count;
        // The arrays are stored by reference in ScoreList's static fields, so changes the caller
        // makes to them later show up in the list. Only ids and names are indexed here.
        ScoreList.count = numPlayers;
        ScoreList.ids = ids;
        ScoreList.names = names;
        ScoreList.scores = scores;
        ScoreList.details = authCodes;
        ScoreList.colors = status;
        // sprites is replaced on every call with count new Avatars built from the names and ids. A
        // count of 0 leaves an empty array and still shows the list.
        inviteList.sprites = new Avatar[numPlayers];
        for (int i = 0; i < numPlayers; ++i) {
            inviteList.sprites[i] = new Avatar(ScoreList.names[i], ScoreList.ids[i], (byte)0);
            if (inviteList.sprites[i] != null) {
                inviteList.sprites[i].nameMode = 0;
                inviteList.sprites[i].mode = 0;
            }
        }
        GameScreen.instance.showInviteList();
        GameScreen.instance.inviteList.mode = 0;
    }

    /**
     * Writes the string before the int, the reverse of the argument order.
     */
    public static void sendRequest121(int px1, String px2, int px3) {
        DataPacket packet = new DataPacket(121, px3);
        PacketIo.writeString(px2, packet);
        PacketIo.writeInt(px1, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest80(String adid, String imei, String imsi) {
        // adid, imei and imsi go in argument order on 1.
        DataPacket packet = new DataPacket(80, 1);
        PacketIo.writeString(adid, packet);
        PacketIo.writeString(imei, packet);
        PacketIo.writeString(imsi, packet);
        // fn.channelText is appended as a fourth string after the three arguments.
        PacketIo.writeString(fn.channelText, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * A single byte 0 is the only field; sendRequest437 sends the same byte on its own request
     * number.
     */
    public static void sendRequest438() {
        DataPacket packet = new DataPacket(438, 40);
        PacketIo.writeByte((byte)0, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Follows the same sequence onPlayerListUpdate uses for page 23, here for page 24. setPrize
     * and setRankValues run only after changePage returns.
     */
    public final void onResourceReady(int requestCode, int[] users) {
        ProtocolSender.sendRequest420(GameScreen2.shopId);
        GameScreen2.resetMapFlag();
        Core.GameEngine.instance.changePage((short)24, false);
        WheelScreen.instance.setPrize(requestCode);
        WheelScreen.setRankValues(users);
    }

    public static void sendRequest437() {
        DataPacket packet = new DataPacket(437, 40);
        PacketIo.writeByte((byte)0, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest440() {
        // Each of the 44x requests below first records the current time in
        // RaceScreen.raceTime. Requests 452, 458, 461, 462 and 463 do not.
        RaceScreen.raceTime = System.currentTimeMillis();
        DataPacket packet = new DataPacket(440, 40);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest441(int px1, int px2) {
        RaceScreen.raceTime = System.currentTimeMillis();
        DataPacket packet = new DataPacket(441, 40);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest444() {
        RaceScreen.raceTime = System.currentTimeMillis();
        DataPacket packet = new DataPacket(444, 40);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest442() {
        RaceScreen.raceTime = System.currentTimeMillis();
        DataPacket packet = new DataPacket(442, 40);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest461() {
        DataPacket packet = new DataPacket(461, 40);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest443() {
        RaceScreen.raceTime = System.currentTimeMillis();
        DataPacket packet = new DataPacket(443, 40);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest445(String px) {
        RaceScreen.raceTime = System.currentTimeMillis();
        DataPacket packet = new DataPacket(445, 40);
        PacketIo.writeString(px, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Like the other 44x senders, it stamps raceTime first, then writes the string and the
     * boolean.
     */
    public static void sendRequest448(String px1, boolean px2) {
        RaceScreen.raceTime = System.currentTimeMillis();
        DataPacket packet = new DataPacket(448, 40);
        PacketIo.writeString(px1, packet);
        PacketIo.writeBoolean(px2, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest446(String px) {
        RaceScreen.raceTime = System.currentTimeMillis();
        DataPacket packet = new DataPacket(446, 40);
        PacketIo.writeString(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest453(String px1, String px2) {
        RaceScreen.raceTime = System.currentTimeMillis();
        DataPacket packet = new DataPacket(453, 40);
        PacketIo.writeString(px1, packet);
        PacketIo.writeString(px2, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest447(String px, int px2) {
        RaceScreen.raceTime = System.currentTimeMillis();
        DataPacket packet = new DataPacket(447, 40);
        PacketIo.writeString(px, packet);
        PacketIo.writeInt(px2, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * The long is written as is; raceTime is not touched.
     */
    public static void sendRequest452(long px) {
        DataPacket packet = new DataPacket(452, 40);
        PacketIo.writeLong(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest458() {
        DataPacket packet = new DataPacket(458, 40);
        NetworkManager.dispatch(packet);
    }

    /**
     * Same 458 on 40 as sendRequest458, but carrying one int; the handler sees two payload shapes
     * for one request number.
     */
    public static void sendRequest458Int(int px) {
        DataPacket packet = new DataPacket(458, 40);
        PacketIo.writeInt(px, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest462() {
        DataPacket packet = new DataPacket(462, 40);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest463(int px1, int px2, int px3) {
        DataPacket packet = new DataPacket(463, 40);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        PacketIo.writeInt(px3, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest186(int px1, int px2) {
        DataPacket packet = new DataPacket(186, 13);
        PacketIo.writeInt(px1, packet);
        PacketIo.writeInt(px2, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest309Current() {
        String weaponSlot = GameScreen.slotName;
        int selectedIndex = GameScreen.selectedIndex;
        String ammunitionSlot = GameScreen2.playerName;
        DataPacket packet = new DataPacket(309, 333);
        PacketIo.writeInt(selectedIndex, packet);
        PacketIo.writeString(weaponSlot, packet);
        PacketIo.writeString(ammunitionSlot, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * keyFrameCount goes first as a byte, then selectedIndex, slotName, moveCode and the long
     * position.
     */
    public static void sendRequest200(String moveCode, long position, byte keyFrameCount) {
        String weaponSlot = GameScreen.slotName;
        int selectedIndex = GameScreen.selectedIndex;
        DataPacket packet = new DataPacket(200, 333);
        PacketIo.writeByte(keyFrameCount, packet);
        PacketIo.writeInt(selectedIndex, packet);
        PacketIo.writeString(weaponSlot, packet);
        PacketIo.writeString(moveCode, packet);
        PacketIo.writeLong(position, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Order is byte, boolean, int, slotName, recvName, long timestamp, and senderCode last, which
     * differs from the parameter order.
     */
    public static void sendRequest202(String recvName, String senderCode, boolean keepMemory, long timestamp, byte keyFrameCount) {
        String weaponSlot = GameScreen.slotName;
        int selectedIndex = GameScreen.selectedIndex;
        DataPacket packet = new DataPacket(202, 333);
        PacketIo.writeByte(keyFrameCount, packet);
        PacketIo.writeBoolean(keepMemory, packet);
        PacketIo.writeInt(selectedIndex, packet);
        PacketIo.writeString(weaponSlot, packet);
        PacketIo.writeString(recvName, packet);
        PacketIo.writeLong(timestamp, packet);
        PacketIo.writeString(senderCode, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Only selectedIndex and slotName, read from GameScreen at call time.
     */
    public static void sendRequest206() {
        String weaponSlot = GameScreen.slotName;
        int selectedIndex = GameScreen.selectedIndex;
        DataPacket packet = new DataPacket(206, 333);
        PacketIo.writeInt(selectedIndex, packet);
        PacketIo.writeString(weaponSlot, packet);
        NetworkManager.dispatch(packet);
    }

    /**
     * Requests 507, 510, 512 and 513 go on 40 with no payload.
     */
    public static void sendRequest507() {
        DataPacket packet = new DataPacket(507, 40);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest510() {
        DataPacket packet = new DataPacket(510, 40);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest512() {
        DataPacket packet = new DataPacket(512, 40);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest513() {
        DataPacket packet = new DataPacket(513, 40);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest14() {
        DataPacket packet = new DataPacket(14, 42);
        NetworkManager.dispatch(packet);
    }

    /**
     * Layout is int itemId, moveCode, playerName, int success, then all of spriteData from offset
     * 0. A null spriteData throws at its length, before dispatch.
     */
    public static void sendRequest309Bytes(String moveCode, int itemId, int success, byte[] spriteData, int scoreIndex) {
        DataPacket packet = new DataPacket(309, scoreIndex);
        PacketIo.writeInt(itemId, packet);
        PacketIo.writeString(moveCode, packet);
        PacketIo.writeString(GameScreen2.playerName, packet);
        PacketIo.writeInt(success, packet);
        PacketIo.writeBytes(spriteData, 0, spriteData.length, packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest304(String moveCode, int playerId, int scoreIndex) {
        DataPacket packet = new DataPacket(304, scoreIndex);
        PacketIo.writeInt(playerId, packet);
        PacketIo.writeString(moveCode, packet);
        PacketIo.writeString(new StringBuffer().append(GameScreen2.playerName).append("@1").toString(), packet);
        NetworkManager.dispatch(packet);
    }

    public static void sendRequest404Checked(String result, String text) {
        // Only text is checked: an empty text returns without sending, and a null text throws at
        // length. result is not checked.
        if (text.length() == 0) {
            return;
        }
        DataPacket packet = new DataPacket(404, 8);
        PacketIo.writeString(result, packet);
        PacketIo.writeString(text, packet);
        NetworkManager.dispatch(packet);
    }
}
