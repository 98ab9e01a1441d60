/*
 * Singleton controller for a farm feature with two views: a player list built by loadItems and an
 * item grid of seeds and products built by initGrid, plus a quantity input panel. Action codes 18,
 * 19 and 20 drive both views and send protocol requests: the list sends 404 or 802, and the grid
 * sends 816 through checkCrop and sendAction. The static fields isIdle, shortName, selectedId and
 * showMessage expose list state to other code. Many steps store a StringTable message in
 * statusMessage for callers to read and clear. skipNext blocks a second 816 request until a later
 * grid action 18 clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FarmMenu {
    /**
     * getInstance returns this object until release clears it; the next call then builds a fresh
     * menu.
     */
    private static FarmMenu instance = null;
    private ListMenu cropList = null;
    private boolean isLoaded = false;
    private boolean canBuy = false;
    private boolean pendingHarvest = false;
    private boolean farmOpen = false;
    private String statusMessage = null;
    private TextInputField inputField;
    /**
     * Static and computed once, when the class loads, from the screen height at that time: 20 px
     * above the vertical centre, so a height of 300 gives 130.
     */
    private static int panelY = (Core.GameEngine.screenHeight >> 1) - 20;
    private int panelX = 0;

    private ImageCache bundle;

    /**
     * Cleared by loadItems; the buy path of action 18 and action 20 set it again.
     */
    public static boolean isIdle = true;
    public static String shortName = null;
    /**
     * Id of the entry last picked on the non-buy path of action 18, which is also sent in the 802
     * request.
     */
    public static int selectedId = -1;
    public static boolean showMessage = false;
    private InventoryScreen farmGrid;
    private int selectedIndex;
    private int quantity;
    private boolean inputError;
    private static int remainingSeconds;
    /**
     * Set once an 816 request is sent; while it is set, neither handleInput nor the fixed-quantity
     * path of onAction calls checkCrop.
     */
    private boolean skipNext;

    public static synchronized FarmMenu getInstance() {
        if (instance == null) {
            instance = new FarmMenu();
        }

        return instance;
    }

    private FarmMenu() {
        this.bundle = ImageCache.getInstance("Farm");
        this.skipNext = false;
        this.isLoaded = false;
        this.canBuy = false;
        this.pendingHarvest = false;
        this.farmOpen = false;
        this.inputField = new TextInputField("", 20, 1);
        // Subtraction binds tighter than the shift, so this is (screenWidth - 180) >> 1, the left
        // edge of the centred 180 px panel, plus 10. A width of 240 puts the panel at 30 and the
        // field at x 40, 30 px below panelY, 160 by 25.
        this.inputField.setBounds((Core.GameEngine.screenWidth - 180 >> 1) + 10, panelY + 30, 160, 25, 11154176, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
        this.quantity = 0;
    }

    /**
     * Runs each frame; the list's onShow is repeated only while a list is built and loaded.
     */
    public final void update() {
        this.inputField.tick();
        if (this.cropList != null && this.isLoaded) {
            this.cropList.onShow();
        }

    }

    /**
     * Takes parallel arrays indexed like ids, and every array read in the loop must be at least
     * ids.length long. Any previous list is released first, so a reload replaces it.
     */
    public final void loadItems(int[] ids, String[] names, byte[] genders, byte[] directions, int[] heads, int[] hairs, int[] faces, int[] bodies, int[] legs, int[] hats, int[] wings, int[] pets, int[] weapons, int[] auras, String[] reqMoneys, int[] reqLevels, byte[] statuses, byte[] sellPrices, int[] xs, int[] ys, int[] moneys, int[] golds, int[] expPoints, int[] healths, int[] mana, int[] ranks, int[] scores) {
        if (this.cropList != null) {
            this.cropList.release();
        }

        // A null id array stores message 115 and keeps the list view hidden.
        if (ids == null) {
            this.statusMessage = StringTable.getString(115);
            this.isLoaded = false;
        } else {
            isIdle = false;
            this.canBuy = false;
            this.cropList = new ListMenu();
            int[] missingItems;
            if (ids != null) {
                for(int i = 0; i < ids.length; ++i) {
                    Avatar avatar = new Avatar(names[i], ids[i], genders[i], legs[i], bodies[i], hairs[i], heads[i], faces[i], directions[i], hats[i], wings[i], pets[i], weapons[i]);
                    // Item images that the cache lacks for this avatar's visible slots are
                    // requested in a 433 request keyed by the avatar's rank. Nothing is sent when
                    // none are missing.
                    if ((missingItems = ImageCache.findMissingItems(avatar.getVisibleSlots())) != null && missingItems.length > 0) {
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest433(avatar.rank, missingItems);
                    }

                    // The entry value is the id, which getSelectedValue and getTargetId return later.
                    this.cropList.addItemWithIcon(0, StringTable.getString(107), names[i], "", ids[i], avatar);
                }
            }

            // Set only after all entries are added; paint and update check it before touching the
            // list.
            this.isLoaded = true;
        }
    }

    /**
     * Action 18 is ignored while isIdle and otherwise sends a 404 or 802 request for the selected
     * entry. Action 19 and unknown codes go to the list as navigation, and action 20 hides the
     * list.
     */
    public final void handleAction(int action) {
        switch (action) {
            case 18:
                if (isIdle) {
                    return;
                } else {
                    // canBuy here means the list cursor is on index 1, as set by the navigation
                    // branch below.
                    if (this.canBuy) {
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest404(this.cropList.getSelectedText() + StringTable.getString(109), this.cropList.getSelectedValue());
                        isIdle = true;
                    } else {
                        shortName = this.cropList.getSelectedText();
                        // Names longer than 7 characters are cut and marked, so "abcdefghij"
                        // becomes "abcdefg...".
                        if (shortName.length() > 7) {
                            shortName = shortName.substring(0, 7) + "...";
                        }

                        selectedId = this.cropList.getSelectedValue();
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest802(selectedId);
                    }

                    showMessage = true;
                    return;
                }
            case 19:
            default:
                this.cropList.handleKey(action);
                // Recomputed after every key so that canBuy follows the cursor; any index other
                // than 1 clears it.
                if (this.cropList.getSelectedIndex() == 1) {
                    this.canBuy = true;
                } else {
                    this.canBuy = false;
                }
                break;
            // Only hides the list; cropList is kept until loadItems or release frees it.
            case 20:
                this.isLoaded = false;
                isIdle = true;
        }
    }

    /**
     * Exceptions thrown while painting the list are swallowed so the caller's frame continues.
     */
    public final void paint(Graphics g) {
        try {
            if (this.cropList != null && this.isLoaded) {
                this.cropList.paintWidget(g);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Both getters read the list's current selection and need a list built by loadItems.
     */
    public final String getOwnerName() {
        return this.cropList.getSelectedText();
    }

    public final int getTargetId() {
        return this.cropList.getSelectedValue();
    }

    /**
     * Refreshes the grid once per id; without a grid the call has no effect.
     */
    public final void harvestItems(int[] ids) {
        if (this.farmGrid != null) {
            for(int i = 0; i < ids.length; ++i) {
                this.farmGrid.refreshItems(ids[i]);
            }
        }

    }

    /**
     * Joins ids and damages into one id list, ids first. For example, 3 ids and 2 damages give 5
     * entries with damages at positions 3 and 4. Items from ids (seeds) get type 19. Of the damages
     * items, the first productCount (animals) get type 20 and the rest get type 17.
     */
    public final void initGrid(int[] ids, String[] names, int[] prices, int[] quantities, int[] levels, int[] durations, int productCount, int[] damages, String[] descriptions, int[] splashRates, int[] ranges, int[] attackTimes, int[] statusRates, int[] originators, int[] reqLevels, int[] reqMoneys, int[] attackRanges, String[] reqIsBuffs) {
        if (ids == null && damages == null) {
            this.statusMessage = StringTable.getString(114);
        } else {
            // A null array counts as length 0, so either list may be absent on its own. When both
            // are null, message 114 is stored above instead.
            int len1 = ids == null ? 0 : ids.length;
            int len2 = damages == null ? 0 : damages.length;
            int[] allIds = new int[len1 + len2];
            if (ids != null) {
                System.arraycopy(ids, 0, allIds, 0, len1);
            }
            if (damages != null) {
                System.arraycopy(damages, 0, allIds, len1, len2);
            }
            int[] missingImages;
            Item[] items;
            // Images that the cache lacks for any of the combined ids are requested with
            // dispatchMode 3 before the items are built.
            if ((missingImages = this.bundle.findMissingImages(allIds)) != null) {
                ProtocolSender.dispatchMode = 3;
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest817(missingImages);
            }

            items = new Item[len1 + len2];
            int num = 0;

            int i;
            for(i = 0; i < len1; ++i) {
                items[num++] = new Item(ids[i], names[i], 19, prices[i], levels[i], quantities[i], durations[i], -1, null, null, -1, -1, -1, -1, -1, "Farm", true);
            }

            for(i = 0; i < len2; ++i) {
                items[num++] = new Item(damages[i], descriptions[i], i < productCount ? 20 : 17, statusRates[i], reqLevels[i], originators[i], reqMoneys[i], -1, null, reqIsBuffs[i], -1, -1, attackRanges[i], -1, attackTimes[i], splashRates[i], ranges[i], "Farm");
            }

            // The same items back a grid of kind 13 here and GameScreen2's slot set 13.
            this.farmGrid = new InventoryScreen(13, items, true);
            GameScreen2.instance.setItemSlots(13, items);
            this.canBuy = false;
            this.farmOpen = true;
        }
    }

    /**
     * Resets the quantity and stores message 253. The selected grid item is removed only if
     * onAction's fixed-quantity path set pendingHarvest, and the flag is then cleared.
     */
    public final void confirmHarvest() {
        this.quantity = 0;
        this.statusMessage = StringTable.getString(253);
        if (this.pendingHarvest) {
            this.farmGrid.removeSelectedItem();
            this.pendingHarvest = false;
        }

    }

    /**
     * Always resets the quantity; only type 1 changes the message, to string 250.
     */
    public final void setMode(int type) {
        this.quantity = 0;
        if (type == 1) {
            this.statusMessage = type == 1 ? StringTable.getString(250) : StringTable.getString(251);
        }

    }

    public final void paintGrid(Graphics g) {
        try {
            if (this.farmGrid != null) {
                this.farmGrid.paintWidget(g);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Without a grid, this only marks the grid closed. Before each action it records the selected
     * item's id and sets canBuy when that item's type is 15 or 16.
     */
    public final void onAction(int action) {
        if (this.farmGrid == null) {
            this.farmOpen = false;
        } else {
            this.selectedIndex = this.farmGrid.getSelectedItemId();
            if (this.farmGrid.getSelectedItemType() != 16 && this.farmGrid.getSelectedItemType() != 15) {
                this.canBuy = false;
            } else {
                this.canBuy = true;
            }

            switch (action) {
                // Codes 12 to 15 move the grid cursor; 16, 17, 19 and unknown codes do nothing.
                case 12:
                case 13:
                case 14:
                case 15:
                    this.farmGrid.handleKey(action);
                    return;
                case 16:
                case 17:
                default:
                    return;
                case 18:
                    // Items with id 15, 35 or 36 use a fixed quantity of 1 and go straight to
                    // checkCrop with dialog 26. If a request is already pending, skipNext is
                    // cleared instead.
                    if (this.selectedIndex == 15 || this.selectedIndex == 35 || this.selectedIndex == 36) {
                        this.quantity = 1;
                        this.pendingHarvest = true;
                        if (!this.skipNext) {
                            this.checkCrop(26);
                            return;
                        }
                    } else {
                        // Any other item needs a typed quantity: the field is emptied and focused,
                        // and hasInputError reports that input is under way.
                        this.inputError = true;
                        this.inputField.setText("");
                        this.inputField.focus();
                    }

                    this.skipNext = false;
                    return;
                case 19:
                    return;
                // Closes and frees the grid; a later initGrid builds a new one.
                case 20:
                    this.farmOpen = false;
                    this.farmGrid.release();
                    this.farmGrid = null;
            }
        }

    }

    /**
     * When both the price and the level are positive, GameScreen2 menu dialogId is opened.
     * Otherwise the request goes out at once, with subAction 0 if only the price is positive and 1
     * if the price is 0 or less. For example, price 50 with level 0 sends subAction 0.
     */
    private void checkCrop(int dialogId) {
        remainingSeconds = this.farmGrid.getSelectedItemPrice();
        int level = this.farmGrid.getSelectedItemLevel();
        if (remainingSeconds > 0 && level > 0) {
            GameScreen2.instance.openMenu(dialogId);
        } else {
            this.sendAction(remainingSeconds > 0 ? 0 : 1);
        }

    }

    /**
     * Sends the selected item id, the current quantity and subAction in an 816 request, then sets
     * skipNext.
     */
    public final void sendAction(int subAction) {
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest816(this.selectedIndex, this.quantity, subAction);
        this.skipNext = true;
    }

    public final void setInput(String text) {
        if (this.inputField != null) {
            this.inputField.setText(text);
        }

    }

    /**
     * Key 18 parses and checks the typed quantity, key 19 only clears inputError, and other keys
     * are typed into the field using KeyMapper.lastChar.
     */
    public final void handleInput(int key) {
        if (key == 18) {
            if ("".equals(this.inputField.getText())) {
                this.statusMessage = StringTable.getString(121);
            }

            try {
                // Text that is not numeric makes parseInt throw; the field and quantity are then
                // reset and message 123 is shown with the limit 1000.
                this.quantity = Integer.parseInt(this.inputField.getText());
            } catch (NumberFormatException e) {
                this.statusMessage = StringTable.getString(123) + 1000 + "|" + "và lớn hơn 0";
                this.inputField.setText("");
                this.quantity = 0;
                return;
            }

            // A value of 0 or below shows message 122 followed by 0, and a value over 1000 shows
            // 123 followed by 1000. For "1500", quantity stays 1500 and checkCrop is not reached.
            if (this.quantity <= 0) {
                this.statusMessage = StringTable.getString(122) + 0;
                return;
            }

            if (this.quantity > 1000) {
                this.statusMessage = StringTable.getString(123) + 1000;
                return;
            }

            this.inputError = false;
            // Only 1 to 1000 reach checkCrop.
            if (this.quantity <= 0 || this.quantity > 1000) {
                return;
            }

            // A request already sent since the last grid action 18 prevents a second one.
            if (this.skipNext) {
                return;
            }

            this.checkCrop(27);
        } else if (key == 19) {
            this.inputError = false;
        } else {
            this.inputField.handleKey(key, KeyMapper.lastChar);
        }

    }

    /**
     * Draws the 180 by 65 panel, centred horizontally at panelY, with title string 464 and the
     * field. The clip is 2 px larger on each side (184 by 69) so the outline is not cut off.
     */
    public final void paintPanel(Graphics g) {
        // Recomputed on each paint, so it follows the current screen width, while panelY does not.
        this.panelX = Core.GameEngine.screenWidth - 180 >> 1;
        g.setClip(this.panelX - 2, panelY - 2, 184, 69);
        g.setColor(8575972);
        g.fillRoundRect(this.panelX, panelY, 180, 65, 15, 15);
        g.setColor(0);
        g.drawRoundRect(this.panelX, panelY, 180, 65, 15, 15);
        UiUtil.fontTiny.drawString(g, StringTable.getString(464), (Core.GameEngine.screenWidth - 180 >> 1) + 10, panelY + 5, 0);
        this.inputField.paint(g);
    }

    public final String getStatusMessage() {
        return this.statusMessage;
    }

    /**
     * Sets the message back to null, so getStatusMessage returns null until a later step stores
     * one.
     */
    public final void clearStatus(String msg) {
        this.statusMessage = null;
    }

    public final boolean hasInputError() {
        return this.inputError;
    }

    public final boolean isFarmOpen() {
        return this.farmOpen;
    }

    public final boolean isLoaded() {
        return this.isLoaded;
    }

    public final void setLoaded(boolean loaded) {
        this.isLoaded = false;
    }

    public final boolean isBuyable() {
        return this.canBuy;
    }

    /**
     * Frees both widgets, drops the input field and clears the singleton. It checks the static
     * instance, so a second call does nothing, and getInstance then builds a new menu with a fresh
     * input field.
     */
    public final void release() {
        if (instance != null) {
            if (this.cropList != null) {
                this.cropList.release();
            }

            this.cropList = null;
            if (this.farmGrid != null) {
                this.farmGrid.release();
            }

            this.farmGrid = null;
            this.statusMessage = null;
            this.inputField = null;
            instance = null;
        }
    }
}
