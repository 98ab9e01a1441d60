/*
 * Runs a farm map. It turns the public static arrays into plots (FarmPlot) laid out cell by cell
 * and into map objects (FarmAnimal), tracks the plot or object beside the player, and offers an
 * action menu for that target. Chosen actions become ProtocolSender requests or inventory dialogs.
 * initialize must run first: it fills farmSpots and farmItems, collects every image id through
 * indexOfItemId, then loads the images at once or requests the missing ones before loadImages
 * attaches them. updateSelection recomputes the selection that paint, startAction, handleActionKey
 * and paintMenu read. The option 2 dialog is driven by onDialogKey, the openStockDialog dialog by
 * onDialogAction, and onStateChange releases everything and drops the singleton.
 */
package unnamed;

import Core.GameEngine;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FarmManager {
    /**
     * Single shared instance; getInstance creates it lazily and onStateChange sets it back to
     * null, so the next getInstance call builds a fresh, uninitialised object.
     */
    private static FarmManager instance = null;
    /**
     * Capacity of farmItems; itemGroups, whose length becomes itemCount in initialize, must not be
     * longer, or the array store throws.
     */
    public static int maxItems = 30;
    /**
     * Number shown in the speech bubble over the add-spot button, followed by four spaces.
     */
    public static int bubbleValue = 200;
    /**
     * Per-object parallel arrays, all indexed like itemGroups and read by initialize. A level of
     * -2 makes initialize skip that index, which leaves a null hole in farmItems.
     */
    public static int[] itemIds = null;
    public static int[] itemTypes = null;
    public static int[] itemGroups = null;
    public static int[] itemStates = null;
    public static int[] itemLevels = null;
    /**
     * itemAmounts only feeds the slot-sprite choice for types 1 and 3 in initialize.
     */
    public static int[] itemProgress = null, itemTimers = null, itemAmounts = null;
    /**
     * Number of used positions in farmItems, null holes included; it shrinks by one when key 19
     * removes an object in handleActionKey.
     */
    private int itemCount = 0;
    /**
     * Per-plot parallel arrays. A spotTypes value of 0 is an empty plot; any other value is passed
     * to FarmPlot as its type and also used as an image id. spotFlags bits are decoded in
     * initialize, and spotOffsetX/Y feed setProgress.
     */
    public static int[] spotTypes = null, spotFlags = null, spotOffsetX = null, spotOffsetY = null;
    /**
     * Stock list, with ids, names and counts in parallel. Entries with a count above zero appear
     * in the option 2 dialog and in openStockDialog as type 19 items, and plantItem takes one unit
     * from the planted id's count.
     */
    public static int[] stockIds = null;
    public static String[] stockNames = null;
    public static int[] stockCounts = null;
    /**
     * Bag list. Menu options 5, 4 and 3 each search it for the first entry of type 6, 5 or 7 with
     * a positive count and take one unit from it.
     */
    public static int[] bagIds = null;
    public static String[] bagNames = null;
    public static int[] bagTypes = null, bagCounts = null;
    /**
     * extraIds and extraNames are listed in openStockDialog with counts from consumableCounts at
     * the same index, while countConsumable and applyConsumable look counts up by position in
     * consumableIds.
     */
    public static int[] extraIds = null;
    public static String[] extraNames = null;
    public static int[] consumableIds = null, consumableCounts = null;
    /**
     * Objects built from the item arrays, at the same index as those arrays until a removal at key
     * 19 shifts the later entries down.
     */
    public FarmAnimal[] farmItems;
    /**
     * Sprite ids for four fixed map decorations, with two choices each; slotIndex[i] picks column
     * 0 or 1, and paint skips any choice that is not above zero.
     */
    private int[][] slotIds;
    private int[] slotIndex;
    /**
     * inItemMode makes the menu and cursor target farmItems[selectedItem] instead of a plot.
     * inSpecialMode yields only options 12 and 13, and actionType is sent with them in request
     * 810.
     */
    public boolean inItemMode;
    public boolean inSpecialMode;
    public int actionType;
    public int selectedItem;
    /**
     * Plots in layout order; index i was built with number i + 1.
     */
    private FarmPlot[] farmSpots;
    private int spotCount;
    /**
     * selectedSpot is the plot index beside the player, -1 for none or -2 for the add-spot button.
     * activeSpot is the copy used by the *ActiveSpot methods. buttonX/Y are the button's map
     * position, or both -1 when there is no button.
     */
    private int selectedSpot, activeSpot, animTick, buttonX, buttonY, cellWidth, cellHeight;
    private int cursorSpriteId = -1;
    private Sprite cursorSprite = null;
    /**
     * Option codes 0-13 for the current menu; only the first menuSize entries are valid, and
     * menuIndex is the highlighted one.
     */
    private int[] menuOptions;
    private int menuSize, menuIndex;
    /**
     * True while the option menu is up. startAction sets it; it is cleared when an option runs,
     * when the menu is cancelled, or when updateSelection sees the target change.
     */
    private boolean actionPending;
    /**
     * Holds either the stock dialog opened by option 2 (keys through onDialogKey) or the combined
     * dialog from openStockDialog (keys through onDialogAction); only one at a time, since both
     * are stored here.
     */
    private InventoryScreen dialog;
    /**
     * pendingItemId is the id chosen in the option 2 dialog and later used by plantItem.
     * pendingSelection and pendingIndex hold the ids sent with requests 818 and 822, for
     * confirmDialog and consumePendingItem. dialogState is the type of the selected entry.
     */
    private int pendingItemId, pendingSelection, pendingIndex, dialogState;
    /**
     * dialogOpen marks the openStockDialog dialog, and dialogBusy and promptShown mark the option
     * 2 dialog. isBlocked is true while a type 16 entry is selected, and bubbleShown keeps the
     * bubble text from being set again every frame.
     */
    private boolean dialogOpen, isBlocked, promptShown, bubbleShown = false, dialogBusy = false, loaded;
    /**
     * Cache obtained for the key "Farm", the same string passed to every Item built here.
     */
    private static ImageCache imageCache = ImageCache.getInstance("Farm");
    private static int bubbleIconId = -1;
    /**
     * usedItemIds lists each image id once, in first-seen order. Once loadImages has run,
     * loadedImages holds the image for each id at the same index, so one index addresses both
     * lists.
     */
    private Vector usedItemIds, loadedImages;
    /**
     * Each flag marks a yes/no messageBox prompt in progress: harvestPending and confirmPending in
     * onDialogAction, sellPending in handleActionKey. While a flag is set, keys 19 and 20 answer
     * the prompt.
     */
    public boolean harvestPending = false, confirmPending = false, sellPending = false;
    /**
     * Layout regions as {first row, first column, rows, columns}; findAdjacentCell walks them in
     * order, giving 12 + 9 + 9 = 30 cells in all.
     */
    private int[][] spotGrid = new int[][]{{10, 17, 3, 4}, {10, 24, 3, 3}, {10, 10, 3, 3}};
    /**
     * Text for the caller to show, read through getMessage; this is separate from the string that
     * handleActionKey returns.
     */
    private String message = null;
    /**
     * Bubble over the add-spot button; initialize sets its timeout to -1.
     */
    private SpeechBubble speechBubble;

    private FarmManager() {
    }

    /**
     * Synchronized so that two threads cannot both see null and create two instances.
     */
    public static synchronized FarmManager getInstance() {
        if (instance == null) {
            instance = new FarmManager();
        }
        return instance;
    }

    /**
     * Rebuilds all per-map state from the static arrays, so it must run before any other instance
     * method. cellWidth and cellHeight come from the map's tiles, or are 24 when there is no map
     * view.
     */
    public final void initialize() {
        SpriteBank.loadPack(GameConstants.FARMING_PACK);
        farmItems = new FarmAnimal[maxItems];
        slotIds = new int[][]{{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
        slotIndex = new int[4];
        farmSpots = new FarmPlot[60];
        animTick = 0;
        spotCount = 0;
        activeSpot = -1;
        selectedSpot = -1;
        menuOptions = new int[14];
        pendingItemId = -1;
        menuIndex = -1;
        menuSize = 0;
        loaded = false;
        inSpecialMode = false;
        promptShown = false;
        dialogBusy = false;
        dialogOpen = false;
        actionPending = false;
        if (GameScreen2.instance.mapView != null) {
            cellWidth = GameScreen2.instance.mapView.getTileWidth();
            cellHeight = GameScreen2.instance.mapView.getTileHeight();
        } else {
            cellWidth = 24;
            cellHeight = 24;
        }
        // Fixed sprite ids from the farming pack loaded above. The cursor sprite cuts image 113
        // into cell-sized frames, which paint and paintMenu select.
        cursorSpriteId = 113;
        slotIds[0][0] = 114;
        slotIds[0][1] = 115;
        slotIds[1][0] = 116;
        slotIds[1][1] = 117;
        slotIds[2][0] = -1;
        slotIds[2][1] = 111;
        slotIds[3][0] = 118;
        slotIds[3][1] = 119;
        bubbleIconId = 125;
        cursorSprite = new Sprite(SpriteBank.images[cursorSpriteId], cellWidth, cellHeight);
        usedItemIds = new Vector();
        loadedImages = new Vector();
        speechBubble = new SpeechBubble();
        speechBubble.setTimeout((short) -1);
        // Default slot choices before the item scan: slots 0 and 2 show their second sprite, slots
        // 1 and 3 their first.
        if (itemGroups != null) {
            int threeSum = 0;
            int oneSum = 0;
            // itemCount covers every index, skipped ones included, so later loops over farmItems
            // must check for null.
            this.itemCount = this.itemGroups.length;
            this.slotIndex[3] = 0;
            this.slotIndex[1] = 0;
            this.slotIndex[2] = 1;
            this.slotIndex[0] = 1;
            for (int k = 0; k < this.itemCount; k++) {

                if (this.itemLevels[k] == -2) {
                    continue;
                }

                // The item id doubles as its image id. Its position from indexOfItemId is passed
                // as the FarmAnimal constructor's last argument.
                int j = this.itemIds[k];

                int idx = indexOfItemId(j);

                // Create FarmAnimal
                if (this.itemTypes[k] == 4) {
                    // Types 4, 11 and 3 each get their own fixed pair of values here; the else
                    // branch gives every other type 103 and 136.
                    this.farmItems[k] = new FarmAnimal(null, itemGroups[k], 400, 190, 20, 30, (byte) this.itemTypes[k], j, idx);
                } else if (this.itemTypes[k] == 11) {
                    this.farmItems[k] = new FarmAnimal(null, itemGroups[k], 60, 256, 20, 30, (byte) this.itemTypes[k], j, idx);
                } else if (this.itemTypes[k] == 3) {
                    this.farmItems[k] = new FarmAnimal(null, itemGroups[k], 600, 168, 20, 30, (byte) this.itemTypes[k], j, idx);
                } else {
                    this.farmItems[k] = new FarmAnimal(null, itemGroups[k], 103, 136, 20, 30, (byte) this.itemTypes[k], j, idx);
                }

                // The state bits and the three timer values are restored from the parallel arrays
                // before the object joins MapLayers.
                this.farmItems[k].setFlags((byte) this.itemStates[k]);
                this.farmItems[k].setPrimaryTimer(this.itemLevels[k]);
                this.farmItems[k].setSecondaryTimer(this.itemProgress[k]);
                this.farmItems[k].setTertiaryTimer(this.itemTimers[k]);

                MapLayers.getInstance().addObject(this.farmItems[k]);

                // Slot choice: a positive running sum of amounts for type 1 or type 3 switches
                // slot 1 or slot 3 to its second sprite. Bit 0 of a type 3 or type 2 state
                // switches slot 2 or slot 0 to its first. For example, type 1 amounts 0 then 3
                // give sums 0 and 3, so slot 1 switches at the second item.
                if (this.itemTypes[k] == 1) {

                    oneSum += this.itemAmounts[k];

                    if (oneSum > 0) {
                        this.slotIndex[1] = 1;
                    }

                } else if (this.itemTypes[k] == 3) {

                    threeSum += this.itemAmounts[k];

                    if (threeSum > 0) {
                        this.slotIndex[3] = 1;
                    }

                    if ((this.itemStates[k] & 0x1) == 1) {
                        this.slotIndex[2] = 0;
                    }

                } else if (this.itemTypes[k] == 2) {

                    if ((this.itemStates[k] & 0x1) == 1) {
                        this.slotIndex[0] = 0;
                    }
                }
            }
        }
        // {0, -1} is the seed that findAdjacentCell turns into the first cell. After the loops,
        // cell holds the last cell used, which decides where the add-spot button goes.
        int[] cell = new int[]{0, -1};
        if (spotTypes != null) {

            for (int k = 0; k < spotTypes.length; k++) {

                // Each plot takes the next cell before it is built, so plot k sits on the k-th of
                // the 30 layout cells; once the cells run out, the rest of spotTypes is ignored.
                cell = findAdjacentCell(cell[0], cell[1]);
                if (cell == null) {
                    break;
                }

                int type = spotTypes[k];

                // Empty plot: bit 8 of the flags chooses frame 0, otherwise frame 1.
                if (type == 0) {

                    farmSpots[spotCount] = new FarmPlot(0, cellWidth, cellHeight, spotCount + 1, -1);

                    if (((byte) spotFlags[k] & 0x8) == 8) {
                        farmSpots[spotCount].setFrame2(0);
                    } else {
                        farmSpots[spotCount].setFrame2(1);
                    }

                } else {

                    // Planted plot: the spot type is used as the image id and the plot shows frame
                    // 2. Flag bits map to state: 4 harvesting, 1 or 2 watered, 8 fertilized, 16
                    // active.
                    int idx = indexOfItemId(type);

                    farmSpots[spotCount] = new FarmPlot(type, cellWidth, cellHeight, spotCount + 1, idx);

                    farmSpots[spotCount].setFrame2(2);

                    farmSpots[spotCount].setProgress(spotOffsetX[k], spotOffsetY[k]);

                    byte flags = (byte) spotFlags[k];

                    farmSpots[spotCount].setHarvesting((flags & 0x4) == 4);
                    farmSpots[spotCount].setWatered((flags & 0x1) == 1 || (flags & 0x2) == 2);
                    farmSpots[spotCount].setFertilized((flags & 0x8) == 8);
                    farmSpots[spotCount].setActive((flags & 0x10) == 16);
                }

                // cell[0] is the row and cell[1] the column. For example, cell {10, 17} with
                // 24-pixel tiles gives x 408 and y 245; the +5 lowers every plot by five pixels.
                farmSpots[spotCount++].setPosition(0 + cell[1] * cellWidth, 0 + cell[0] * cellHeight + 5);
            }

        } else {
            // With no plot data, four empty plots fill the first four cells.
            for (int i = 0; i < 4; i++) {
                cell = findAdjacentCell(cell[0], cell[1]);
                if (cell == null) {
                    break;
                }
                this.farmSpots[this.spotCount] = new FarmPlot(0, this.cellWidth, this.cellHeight, this.spotCount + 1, -1);
                this.farmSpots[this.spotCount++].setPosition(0 + cell[1] * this.cellWidth, 0 + cell[0] * this.cellHeight + 5);
            }
        }

        // The add-spot button exists only when FarmMenu.isIdle holds and a free cell follows the
        // last plot; otherwise both coordinates are -1, which paint treats as no button. With an
        // empty spotTypes, cell is still the seed, so the button takes the first cell.
        if (FarmMenu.isIdle && (cell != null)) {
            int[] next = findAdjacentCell(cell[0], cell[1]);
            if (next != null) {
                this.buttonX = 0 + next[1] * this.cellWidth;
                this.buttonY = 0 + next[0] * this.cellHeight + 5;
            } else {
                this.buttonY = (this.buttonX = -1);
            }
        } else {
            this.buttonY = (this.buttonX = -1);
        }
        // Runs last so that every image id from objects and plots is already in usedItemIds.
        loadOrFetchImages();
    }

    /**
     * Linear search over usedItemIds that appends the id when it is absent, so each id gets one
     * stable index. A new id's index equals the list's previous size, which plantItem compares
     * with loadedImages.size().
     */
    private int indexOfItemId(int id) {
        for (int i = 0; i < this.usedItemIds.size(); i++) {
            if (((Integer) this.usedItemIds.elementAt(i)).intValue() == id) {
                return i;
            }
        }
        this.usedItemIds.addElement(new Integer(id));
        return this.usedItemIds.size() - 1;
    }

    /**
     * If the cache lacks any id, request 817 is sent with dispatchMode 4 and loadImages is not
     * called here; otherwise the images are attached at once.
     */
    private void loadOrFetchImages() {
        int size = this.usedItemIds.size();
        int[] ids = new int[size];
        for (int i = 0; i < size; i++) {
            ids[i] = ((Integer) this.usedItemIds.elementAt(i)).intValue();
        }

        int[] missing = this.imageCache.findMissingImages(ids);
        if (missing != null) {
            ProtocolSender.dispatchMode = 4;
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest817(missing);
        } else {
            loadImages();
        }
    }

    /**
     * Appends one image per used id in list order. This keeps loadedImages index-aligned with
     * usedItemIds only if loadedImages starts empty. Plots and objects then pick their image by
     * index.
     */
    public final void loadImages() {
        // Load all needed sprites from Cache
        for (int i = 0; i < this.usedItemIds.size(); i++) {
            int id = ((Integer) this.usedItemIds.elementAt(i)).intValue();
            Image img = this.imageCache.getImage(id);
            this.loadedImages.addElement(img);
        }

        if (this.farmSpots != null) {
            for (int i = 0; i < this.farmSpots.length; i++) {
                if (this.farmSpots[i] != null && this.farmSpots[i].getSlot() != -1) {
                    this.farmSpots[i].setImage((Image) this.loadedImages.elementAt(this.farmSpots[i].getSlot()));
                }
            }
        }
        // Objects are looked up by getCost(); initialize passes each object's indexOfItemId result
        // as the constructor's last argument.
        if (this.farmItems != null) {
            for (int i = 0; i < this.itemCount; i++) {
                if (this.farmItems[i] != null) {
                    this.farmItems[i].setSprite(
                            (Image) this.loadedImages.elementAt(this.farmItems[i].getCost()));
                }
            }
        }
    }

    /**
     * activeSpot must be a valid plot index, which holds only after an option has run on a
     * selected plot; at its initial -1 the array access throws.
     */
    public final void resetActiveSpot() {
        this.farmSpots[this.activeSpot].setFertilized(false);
        this.farmSpots[this.activeSpot].setFrame2(2);
    }

    /**
     * Removes the entry whose id is pendingIndex from slot 14 and from the dialog, closing the
     * dialog when removeSelectedItem reports true. It then zeroes that id's count in the first
     * list that holds it: stock first, then bag, then extras.
     */
    public final void consumePendingItem() {
        if (this.dialog != null) {

            GameScreen2.removeSlotItem(14, this.pendingIndex);

            if (this.dialog.removeSelectedItem()) {
                this.dialog = null;
                this.dialogOpen = false;
            }

            int found = 0;
            int len = stockIds == null ? 0 : stockIds.length;

            for (int i = 0; i < len; i++) {
                if (stockIds[i] == this.pendingIndex) {
                    stockCounts[i] = 0;
                    found = 1;
                    break;
                }
            }

            if (found == 0) {

                len = bagIds == null ? 0 : bagIds.length;

                for (int i = 0; i < len; i++) {
                    if (bagIds[i] == this.pendingIndex) {
                        bagCounts[i] = 0;
                        found = 1;
                        break;
                    }
                }

                if (found == 0) {

                    len = extraIds == null ? 0 : extraIds.length;

                    // consumableCounts is indexed by position in extraIds here, the same pairing
                    // openStockDialog uses.
                    for (int i = 0; i < len; i++) {
                        if (extraIds[i] == this.pendingIndex) {
                            consumableCounts[i] = 0;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes planting pendingItemId on activeSpot, with id passed as both progress values.
     * stockIds must be non-null. loadedImages must be index-aligned with usedItemIds, or the image
     * chosen will not match the id.
     */
    public final void plantItem(int id) {

        this.farmSpots[this.activeSpot].setLevel(this.pendingItemId);

        int idx = indexOfItemId(this.pendingItemId);

        // a newly seen item has no image loaded yet
        if (idx == this.loadedImages.size()) {

            int spriteId = ((Integer) this.usedItemIds.elementAt(idx)).intValue();

            Image img = this.imageCache.getImage(spriteId);

            this.loadedImages.addElement(img);
        }

        this.farmSpots[this.activeSpot].setImage(
                (Image) this.loadedImages.elementAt(idx)
        );

        this.farmSpots[this.activeSpot].setFrame2(2);
        this.farmSpots[this.activeSpot].setProgress(id, id);

        // Only the first stock entry with this id loses a unit.
        for (int i = 0; i < this.stockIds.length; i++) {
            if (this.stockIds[i] == this.pendingItemId) {
                this.stockCounts[i]--;
                break;
            }
        }

        // Clearing dialogBusy ends the planting step that began when option 2 opened the dialog.
        this.dialogBusy = false;
    }

    /**
     * Drops the selected group from the dialog, closing it when clearSelectedGroup reports true;
     * item slot 14 is emptied in either case.
     */
    public final void cancelDialog() {
        if (this.dialog != null) {
            if (this.dialog.clearSelectedGroup()) {
                this.dialog = null;
                this.dialogOpen = false;
            }
            GameScreen2.clearSlotItems(14);
        }
    }

    /**
     * Pairs with request 818: removes the entry whose id onDialogAction saved in pendingSelection
     * from both the dialog and slot 14. The dialog stays open.
     */
    public final void confirmDialog() {
        if (this.dialog != null) {
            this.dialog.removeSelectedItem();
            GameScreen2.removeSlotItem(14, this.pendingSelection);
        }
    }

    /**
     * Resets activeSpot to an empty, unlocked, active plot at frame 1, the frame for which
     * buildMenu offers option 2 when idle.
     */
    public final void clearActiveSpot() {
        this.farmSpots[this.activeSpot].setLevel(0);
        this.farmSpots[this.activeSpot].setLocked(false);
        this.farmSpots[this.activeSpot].setActive(true);
        this.farmSpots[this.activeSpot].setFrame2(1);
    }

    /**
     * A locked plot decays inside FarmPlot. Otherwise one fifth of spotOffsetX, truncated, is
     * subtracted from spotOffsetY and both values are reapplied; for example, X 7 and Y 100 give
     * 100 - 1 = 99. The static arrays are indexed by activeSpot, so they must be at least that
     * long.
     */
    public final void updateActiveSpot() {
        if (this.farmSpots[this.activeSpot].isLockedState()) {
            this.farmSpots[this.activeSpot].decayProgress();
        } else {
            this.spotOffsetY[this.activeSpot] -= (int) (this.spotOffsetX[this.activeSpot] / 5.0F);
            this.farmSpots[this.activeSpot].setProgress(this.spotOffsetX[this.activeSpot], this.spotOffsetY[this.activeSpot]);
        }
    }

    public final void activateSpot() {
        this.farmSpots[this.activeSpot].clearSelected();
    }

    /**
     * The state value goes to setMaxTime and, in the next method, the stage goes to setNotice;
     * both act on activeSpot.
     */
    public final void setActiveSpotState(int state) {
        this.farmSpots[this.activeSpot].setMaxTime(state);
    }

    public final void setActiveSpotStage(int stage) {
        this.farmSpots[this.activeSpot].setNotice(stage);
    }

    /**
     * x is checked against the row bounds and y against the column bounds. The result is the next
     * cell in the region: the column advances first, the row advances at the last column, and
     * after the region's last cell comes the next region's first cell. Returns null after the
     * final cell or for a cell outside every region. Example: {10, 20} in {10, 17, 3, 4} is the
     * last column but not the last row, so the answer is {11, 17}.
     */
    private int[] findAdjacentCell(int x, int y) {
        // A y of -1 is the start marker and yields the first region's first cell.
        if (y == -1) {
            return new int[]{this.spotGrid[0][0], this.spotGrid[0][1]};
        }
        for (int i = 0; i < this.spotGrid.length; i++) {
            if ((x >= this.spotGrid[i][0]) && (x < this.spotGrid[i][0] + this.spotGrid[i][2]) && (y >= this.spotGrid[i][1]) && (y < this.spotGrid[i][1] + this.spotGrid[i][3])) {
                if (y == this.spotGrid[i][1] + this.spotGrid[i][3] - 1) {
                    if (x == this.spotGrid[i][0] + this.spotGrid[i][2] - 1) {
                        if (i == this.spotGrid.length - 1) {
                            return null;
                        }
                        return new int[]{this.spotGrid[(i + 1)][0], this.spotGrid[(i + 1)][1]};
                    }
                    return new int[]{x + 1, this.spotGrid[i][1]};
                }
                return new int[]{x, y + 1};
            }
        }
        return null;
    }

    /**
     * Fills menuOptions with codes for task and the current mode. The idle branch can leave the
     * menu empty, for a locked frame-1 plot or an empty plot on any frame other than 0 or 1. The
     * non-idle branch accepts the null task that startAction passes in item or special mode.
     */
    private void buildMenu(FarmPlot task) {
        this.menuSize = 0;
        this.menuIndex = 0;
        // In the idle branch, special and item modes return before task is read, so a null task is
        // only harmless there.
        if (FarmMenu.isIdle) {
            if (this.inSpecialMode) {
                this.menuOptions[(this.menuSize++)] = 12;
                return;
            }
            if (this.inItemMode) {
                this.menuOptions[(this.menuSize++)] = 8;
                this.menuOptions[(this.menuSize++)] = 9;
                // Option 10 is withheld for objects of kind 4.
                if (this.farmItems[this.selectedItem].getKind() != 4) {
                    this.menuOptions[(this.menuSize++)] = 10;
                }
                return;
            }
            // An occupied plot always ends with options 1 and 11. Before those, a done plot adds
            // 5, 4 and 6 by its state, a failed or expired plot adds only 0, and any other
            // occupied plot adds 3, 5 and 4 by its state.
            if (task.isOccupied()) {
                if (task.isDone()) {
                    if (task.isHarvesting()) {
                        this.menuOptions[(this.menuSize++)] = 5;
                    }
                    if (task.isWatered()) {
                        this.menuOptions[(this.menuSize++)] = 4;
                    }
                    if (!task.isCustomShown()) {
                        this.menuOptions[(this.menuSize++)] = 6;
                    }
                } else if ((task.isFailed()) || (task.isExpired())) {
                    this.menuOptions[(this.menuSize++)] = 0;
                } else {
                    if (task.isBusy()) {
                        this.menuOptions[(this.menuSize++)] = 3;
                    }
                    if (task.isHarvesting()) {
                        this.menuOptions[(this.menuSize++)] = 5;
                    }
                    if (task.isWatered()) {
                        this.menuOptions[(this.menuSize++)] = 4;
                    }
                }
                this.menuOptions[(this.menuSize++)] = 1;
                this.menuOptions[(this.menuSize++)] = 11;
            } else if (task.getFrame() == 0) {
                this.menuOptions[(this.menuSize++)] = 0;
            } else if ((task.getFrame() == 1) && (!task.isLockedState())) {
                this.menuOptions[(this.menuSize++)] = 2;
            }
        } else {
            // The non-idle branch uses at most six of the fourteen slots: 12, 13, 6, 7, 5 and 4.
            if (this.inSpecialMode) {
                this.menuOptions[(this.menuSize++)] = 12;
                this.menuOptions[(this.menuSize++)] = 13;
            }
            if (task != null) {
                if (task.isDone()) {
                    this.menuOptions[(this.menuSize++)] = 6;
                    this.menuOptions[(this.menuSize++)] = 7;
                }
                if (task.isHarvesting()) {
                    this.menuOptions[(this.menuSize++)] = 5;
                }
                if (task.isWatered()) {
                    this.menuOptions[(this.menuSize++)] = 4;
                }
            }
        }
    }

    /**
     * Treats the add-spot button (-2) as no selection, unlike hasActiveTarget. When this returns
     * true, the plot lookup in startAction is in range.
     */
    public final boolean hasSelection() {
        if ((this.selectedSpot != -1) && (this.selectedSpot != -2) || (this.inItemMode) || (this.inSpecialMode)) {
            return true;
        }
        return false;
    }

    public final boolean isActionPending() {
        return this.actionPending;
    }

    /**
     * Outside both modes, selectedSpot is used as an index, so hasSelection must be true before
     * calling.
     */
    public final void startAction() {
        this.actionPending = true;
        if ((!this.inItemMode) && (!this.inSpecialMode)) {
            buildMenu(this.farmSpots[this.selectedSpot]);
        } else {
            buildMenu((FarmPlot) null);
        }
    }

    /**
     * Drives the open menu. Keys 14/4 and 15/6 move the highlight with wraparound, 18 runs the
     * highlighted option, 19 confirms the sell prompt, and 20 dismisses that prompt or closes the
     * menu. Returns text to show, or null; option 2 writes its text to the message field instead.
     */
    public final String handleActionKey(int key) {
        String message = null;
        if (this.menuOptions == null) {
            return null;
        }
        if (this.menuOptions.length == 0) {
            return null;
        }
        // Moving back from index 0 wraps to menuSize - 1, e.g. 2 for three options. Both kinds of
        // move are frozen while the sell prompt is up.
        if ((key == 14) || (key == 4)) {
            if (!this.sellPending && this.menuSize > 0) {
                this.menuIndex -= 1;
                if (this.menuIndex < 0) {
                    this.menuIndex = (this.menuSize - 1);
                }
            }
        } else if ((key == 15) || (key == 6)) {
            // With menuSize 0 the index becomes 1 and wraps straight back to 0.
            if (!this.sellPending) {
                this.menuIndex += 1;
                if (this.menuIndex > this.menuSize - 1) {
                    this.menuIndex = 0;
                }
            }
        } else if (key == 19) {
            // Confirms the prompt raised by option 10. If the object's primary timer is still -1,
            // request 811 is sent and the first object with the same owner id is removed: later
            // entries shift down one place and itemCount shrinks.
            if (this.sellPending) {
                GameScreen2.instance.messageBox.hide();
                this.sellPending = false;

                FarmAnimal item = this.farmItems[this.selectedItem];
                if (item.getPrimaryTimer() == -1) {

                    ProtocolSender.getInstance();
                    ProtocolSender.sendRequest811((int) item.getKind(), item.getOwnerId());

                    int ownerId = item.getOwnerId();

                    for (int j = 0; j < this.itemCount; j++) {

                        if (this.farmItems[j] != null && this.farmItems[j].getOwnerId() == ownerId) {

                            FarmAnimal removed = this.farmItems[j];

                            for (int k = j; k < this.itemCount - 1; k++) {
                                this.farmItems[k] = this.farmItems[k + 1];
                            }

                            this.itemCount--;

                            MapLayers.getInstance().removeObject(removed);
                            break;
                        }
                    }

                    this.inItemMode = false;

                } else {
                    message = StringTable.getString(91);
                }

                this.actionPending = false;
                // activeSpot keeps the spot this action was for, because updateSelection reassigns
                // selectedSpot every frame. The *ActiveSpot methods all work on it.
                this.activeSpot = this.selectedSpot;
                this.inSpecialMode = false;
            }

        } else if (key == 20) {
            // When the sell prompt is up, key 20 dismisses it and leaves the menu open; otherwise
            // it closes the menu.
            if (this.sellPending) {
                GameScreen2.instance.messageBox.hide();
                this.sellPending = false;
            } else {
                this.actionPending = false;
                this.inSpecialMode = false;
            }
        } else if (key == 18) {
            // An empty menu (menuSize 0) runs no option but still closes below.
            switch (this.menuSize > 0 ? this.menuOptions[this.menuIndex] : -1) {
                case 0:
                    this.farmSpots[this.selectedSpot].advanceStep();
                    break;
                // Needs the first bag entry of type 6 with a positive count. For example, types
                // {5, 6, 6} with counts {2, 0, 4} pick index 2, which loses one unit after
                // sendWater.
                case 5: {
                    int len = bagIds == null ? 0 : bagIds.length;
                    int k;
                    for (k = 0; (k < len) && (bagTypes[k] != 6 || bagCounts[k] <= 0); k++);
                    if (k < len) {
                        // The request names the player when idle and FarmMenu.selectedId
                        // otherwise. Options 4, 6, 12 and 13 choose the same way; option 7 always
                        // uses selectedId.
                        int chelpId = FarmMenu.isIdle ? GameScreen2.playerId : FarmMenu.selectedId;
                        this.farmSpots[this.selectedSpot].sendWater(chelpId);
                        bagCounts[k]--;
                    } else {
                        message = StringTable.getString(117);
                    }
                    break;
                }
                // Same search as option 5, but for bag type 5, before sendHarvest.
                case 4: {
                    int i = 0;
                    int k;
                    for (k = bagIds == null ? 0 : bagIds.length; (i < k) && (bagTypes[i] != 5 || bagCounts[i] <= 0); i++);
                    if (i < k) {
                        int chelpId = FarmMenu.isIdle ? GameScreen2.playerId : FarmMenu.selectedId;
                        this.farmSpots[this.selectedSpot].sendHarvest(chelpId);
                        bagCounts[i]--;
                    } else {
                        message = StringTable.getString(118);
                    }
                    break;
                }
                case 6: {
                    int chelpId = FarmMenu.isIdle ? GameScreen2.playerId : FarmMenu.selectedId;
                    this.farmSpots[this.selectedSpot].sendPlant(chelpId);
                    break;
                }
                case 7: {
                    int LId = FarmMenu.selectedId;
                    this.farmSpots[this.selectedSpot].sendUproot(LId);
                    break;
                }
                case 13:
                // Options 12 and 13 share one request; the last argument is true only for 13.
                case 12: {
                    int chelpId = FarmMenu.isIdle ? GameScreen2.playerId : FarmMenu.selectedId;
                    ProtocolSender.getInstance();
                    ProtocolSender.sendRequest810(this.actionType, chelpId, this.menuOptions[this.menuIndex] == 13);
                    break;
                }
                case 1:
                    this.farmSpots[this.selectedSpot].sendRequest();
                    break;
                case 11:
                    ProtocolSender.getInstance();
                    ProtocolSender.sendRequest823(this.farmSpots[this.selectedSpot].getTaskId());
                    break;
                // Requests any missing stock images with dispatchMode 5, then lists stock entries
                // with a positive count as type 19 items. Trailing array slots stay null when some
                // counts are zero. With no usable entry, text 113 goes to the message field rather
                // than the returned string.
                case 2: {
                    int[] missing;
                    if ((missing = imageCache.findMissingImages(stockIds)) != null) {
                        ProtocolSender.dispatchMode = 5;
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest817(missing);
                    }

                    if (stockIds == null) {
                        this.message = StringTable.getString(113);
                        break;
                    }

                    int k = stockIds.length;

                    Item[] items = new Item[k];
                    int idx = 0;

                    for (int s = 0; s < k; s++) {

                        if (stockCounts[s] > 0) {
                            items[idx++] = new Item(
                                    stockIds[s],
                                    stockNames[s],
                                    19,
                                    -1, -1, -1, -1, -1,
                                    null,
                                    null,
                                    -1, -1, -1, -1,
                                    stockCounts[s],
                                    "Farm",
                                    false
                            );
                        }
                    }

                    if (idx == 0) {
                        this.message = StringTable.getString(113);
                        break;
                    }

                    // dialogBusy and promptShown mark this dialog until onDialogKey or plantItem
                    // clears them, and pendingItemId is reset until a choice is made.
                    dialogBusy = true;
                    promptShown = true;
                    pendingItemId = 0;

                    dialog = new InventoryScreen(0, items, true);
                    break;
                }
                // Needs a bag entry of type 7. After sendConfirm the plot is set inactive and that
                // bag entry loses one unit.
                case 3: {

                    int i = 0;
                    int k;
                    for (k = bagIds == null ? 0 : bagIds.length; (i < k) && (bagTypes[i] != 7 || bagCounts[i] <= 0); i++);
                    if (i < k) {
                        this.farmSpots[this.selectedSpot].sendConfirm();
                        bagCounts[i]--;
                        this.farmSpots[this.selectedSpot].setActive(false);
                    } else {
                        message = StringTable.getString(119);
                    }
                    break;
                }
                // Requires bit 1 of the object's flags, else text 92. A positive consumable count
                // for the object's kind then lets applyConsumable send request 809 with code 1.
                // countConsumable returns -1 for an unknown kind, which fails the test just as
                // zero does.
                case 8: {

                    FarmAnimal item9 = this.farmItems[this.selectedItem];

                    if ((item9.getFlags() & 0x1) != 1) {
                        message = StringTable.getString(92);
                    } else {

                        switch (item9.getKind()) {
                            case 4:

                                if (countConsumable(4) > 0) {
                                    applyConsumable(item9);
                                } else {
                                    message = StringTable.getString(99)
                                            + StringTable.getString(85);
                                }
                                break;
                            case 1:

                                if (countConsumable(1) > 0) {
                                    applyConsumable(item9);
                                    message = null;
                                } else {
                                    message = StringTable.getString(97);
                                }
                                break;
                            case 3:

                                // For kinds 3 and 2, success also switches slot 2 or slot 0 back
                                // to its second sprite in paint.
                                if (countConsumable(3) > 0) {
                                    applyConsumable(item9);
                                    this.slotIndex[2] = 1;
                                    message = null;
                                } else {
                                    message = StringTable.getString(99)
                                            + StringTable.getString(84);
                                }
                                break;
                            case 11:

                                if (countConsumable(11) > 0) {
                                    applyConsumable(item9);
                                } else {
                                    message = StringTable.getString(98);
                                }
                                break;
                            case 2:

                                if (countConsumable(2) > 0) {
                                    applyConsumable(item9);
                                    this.slotIndex[0] = 1;
                                    message = null;
                                } else {
                                    message = StringTable.getString(99)
                                            + StringTable.getString(86);
                                }
                                break;
                            default:
                                message = StringTable.getString(99);
                                break;
                        }
                    }
                    break;
                }
                // Checks bits 4, 8 and 2 in turn. Each set bit independently needs a positive
                // count of consumable kind 8, 9 or 10; on success it clears that bit and sends
                // request 809 with code 2, 3 or 4. Several can run in one press, and the returned
                // text comes from the last branch; with none set the text is 96.
                case 9: {

                    FarmAnimal item8 = this.farmItems[this.selectedItem];

                    boolean executed = false;

                    if ((item8.getFlags() & 0x4) == 4) {

                        FarmAnimal item = this.farmItems[this.selectedItem];

                        // Re-check state (safety)
                        if ((item.getFlags() & 0x4) != 0x4) {
                            message = StringTable.getString(93);
                        } else if (countConsumable(8) > 0) {

                            item.clearFlagFor(FarmAnimal.BIT_FOUR);

                            ProtocolSender.getInstance();
                            ProtocolSender.sendRequest809(
                                    item.getKind(),
                                    item.getOwnerId(),
                                    2
                            );

                            message = null;

                        } else {
                            message = StringTable.getString(100);
                        }

                        executed = true;
                    }
                    if ((item8.getFlags() & 0x8) == 8) {

                        FarmAnimal item = this.farmItems[this.selectedItem];

                        // Re-check state (safety)
                        if ((item.getFlags() & 0x8) != 0x8) {
                            message = StringTable.getString(95);
                        } else if (countConsumable(9) > 0) {

                            item.clearFlagFor(FarmAnimal.BIT_EIGHT);

                            ProtocolSender.getInstance();
                            ProtocolSender.sendRequest809(
                                    item.getKind(),
                                    item.getOwnerId(),
                                    3
                            );

                            message = null;

                        } else {
                            message = StringTable.getString(101);
                        }

                        executed = true;
                    }
                    if ((item8.getFlags() & 0x2) == 2) {

                        FarmAnimal item = this.farmItems[this.selectedItem];

                        // Re-check state (safety)
                        if ((item.getFlags() & 0x2) != 0x2) {
                            message = StringTable.getString(94);
                        } else if (countConsumable(10) > 0) {

                            item.clearFlagFor(FarmAnimal.BIT_TWO);

                            ProtocolSender.getInstance();
                            ProtocolSender.sendRequest809(
                                    item.getKind(),
                                    item.getOwnerId(),
                                    4
                            );

                            message = null;

                        } else {
                            message = StringTable.getString(102);
                        }

                        executed = true;
                    }
                    if (!executed) {
                        message = StringTable.getString(96);
                    }
                    break;
                }
                // Only an object whose primary timer is -1 can be offered. The prompt keeps the
                // menu open through sellPending until key 19 or 20.
                case 10: {

                    FarmAnimal item7 = this.farmItems[this.selectedItem];

                    if (item7.getPrimaryTimer() == -1) {
                        GameScreen2.instance.messageBox.show(StringTable.getString(104), false);
                        this.sellPending = true;
                    } else {
                        message = StringTable.getString(91);
                    }
                    break;
                }
            }
            // Unless the sell prompt is now up, running any option closes the menu and leaves
            // special mode, as key 19 does.
            if (!this.sellPending) {
                this.actionPending = false;
                this.activeSpot = this.selectedSpot;
                this.inSpecialMode = false;
            }
        }
        return message;
    }

    /**
     * Draws the option row centred horizontally, 150 pixels above the screen bottom. x =
     * (screenWidth - menuSize × cellWidth) >> 1, because the subtraction binds before the shift:
     * (240 - 3 × 24) >> 1 = 84. Four stacked rounded rectangles form the frame, each option is a
     * cursorSprite frame, and an outline marks menuIndex.
     */
    public final void paintMenu(Graphics g) {
        if (this.menuOptions == null) {
            return;
        }
        if (this.menuOptions.length == 0) {
            return;
        }
        int x = (GameEngine.screenWidth - this.menuSize * this.cellWidth >> 1);
        int y = GameEngine.screenHeight - 150;
        g.setColor(10703104);
        g.fillRoundRect(x - 10, y - 10, this.menuSize * this.cellWidth + 20, this.cellHeight + 20, 15, 15);
        g.setColor(16750865);
        g.fillRoundRect(x - 9, y - 9, this.menuSize * this.cellWidth + 18, this.cellHeight + 18, 15, 15);
        g.setColor(16777215);
        g.fillRoundRect(x - 6, y - 6, this.menuSize * this.cellWidth + 12, this.cellHeight + 12, 15, 15);
        g.fillRoundRect(x - 5, y - 5, this.menuSize * this.cellWidth + 10, this.cellHeight + 10, 15, 15);
        // Option 13 shares frame 7 with option 7, and option 12 shares frame 6 with option 6.
        // paint sets the sprite's frame and position again before each draw, so the changes made
        // here do not carry over.
        for (int i = 0; i < this.menuSize; i++) {
            switch (this.menuOptions[i]) {
                case 0:
                    this.cursorSprite.setFrame(3);
                    break;
                case 5:
                    this.cursorSprite.setFrame(8);
                    break;
                case 4:
                    this.cursorSprite.setFrame(5);
                    break;
                case 6:
                case 12:
                    this.cursorSprite.setFrame(6);
                    break;
                case 7:
                case 13:
                    this.cursorSprite.setFrame(7);
                    break;
                case 2:
                    this.cursorSprite.setFrame(10);
                    break;
                case 1:
                    this.cursorSprite.setFrame(4);
                    break;
                case 3:
                    this.cursorSprite.setFrame(9);
                    break;
                case 8:
                    this.cursorSprite.setFrame(11);
                    break;
                case 9:
                    this.cursorSprite.setFrame(12);
                    break;
                case 10:
                    this.cursorSprite.setFrame(13);
                    break;
                case 11:
                    this.cursorSprite.setFrame(14);
            }
            this.cursorSprite.setPosition(x + i * this.cellWidth, y);
            this.cursorSprite.paint(g);
        }
        x += this.menuIndex * this.cellWidth;
        g.setColor(11162880);
        g.drawRoundRect(x, y, this.cellWidth, this.cellHeight, 5, 5);
    }

    public final boolean isDialogOpen() {
        return this.dialogOpen;
    }

    /**
     * Any exception while drawing the dialog is printed and swallowed, so the rest of the frame
     * still draws.
     */
    public final void paintDialog(Graphics g) {
        try {
            if (this.dialog != null) {
                this.dialog.paintWidget(g);
            }
        } catch (Exception e) {
            Debug.print(e.getMessage());
        }
    }

    /**
     * Passes each id to refreshItems on the open dialog; does nothing when no dialog is open.
     */
    public final void feedDialog(int[] itemIds) {
        if (this.dialog == null) {
            return;
        }
        for (int i = 0; i < itemIds.length; i++) {
            this.dialog.refreshItems(itemIds[i]);
        }
    }

    /**
     * Keys for the option 2 dialog. Navigation keys go to the dialog. Key 18 stores the choice in
     * pendingItemId, sends it in request 807 and locks the plot, leaving the dialog in place. Key
     * 20 releases the dialog and clears both flags.
     */
    public final void onDialogKey(int key) {
        if (this.dialog == null) {
            return;
        }
        if ((key == 14) || (key == 4) || (key == 15)
                || (key == 6) || (key == 12) || (key == 2)
                || (key == 13) || (key == 8)) {
            this.dialog.handleKey(key);
            return;
        }
        if (key == 18) {
            this.pendingItemId = this.dialog.getSelectedItemId();
            ProtocolSender.getInstance();
            // sendRequest807 takes the 1-based spot number, the same number each FarmPlot is built with.
            ProtocolSender.sendRequest807(this.selectedSpot + 1, this.pendingItemId);
            this.farmSpots[this.selectedSpot].setLocked(true);
            this.promptShown = false;
            return;
        }
        if (key == 20) {
            this.promptShown = false;
            this.dialogBusy = false;
            this.dialog.release();
            this.dialog = null;
        }
    }

    /**
     * Switches slot 1 or slot 3 back to its first sprite when actionType is 1 or 3; other values
     * change nothing.
     */
    public final void resetSlotUse() {
        if (this.actionType == 1) {
            this.slotIndex[1] = 0;
        } else if (this.actionType == 3) {
            this.slotIndex[3] = 0;
        }
    }

    /**
     * Keys for the openStockDialog dialog; navigation is ignored while the 818 prompt is up. Every
     * call re-reads the selected entry's type into dialogState, and type 16, used for the entries
     * built from openStockDialog's itemIds, sets isBlocked.
     */
    public final void onDialogAction(int key) {
        if (this.dialog == null) {
            this.dialogOpen = false;
            // With no dialog left, this call only closes and moves the player 20 px down.
            GameScreen2.player.setPosY(GameScreen2.player.getY() + 20);
            return;
        }
        if (((key == 14) || (key == 4) || (key == 15) || (key == 6) || (key == 12) || (key == 2) || (key == 13) || (key == 8)) && (!this.harvestPending)) {
            this.dialog.handleKey(key);
        }
        this.dialogState = this.dialog.getSelectedItemType();
        this.isBlocked = this.dialogState == 16;
        // Key 19 answers the first pending prompt: harvestPending sends request 818 for the
        // selected id, and confirmPending shows string 1 and sends 824. With no prompt pending, a
        // type 16 entry raises the fixed question text and sets confirmPending.
        if (key == 19) {
            if (this.harvestPending) {
                GameScreen2.instance.messageBox.hide();
                this.harvestPending = false;

                this.pendingSelection = this.dialog.getSelectedItemId();
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest818(this.pendingSelection);
            } else if (this.confirmPending) {
                GameScreen2.instance.messageBox.hide();
                this.confirmPending = false;

                GameScreen2.instance.showMessage(StringTable.getString(1), true);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest824();
            } else if (this.isBlocked) {
                Debug.print("Ban het - Press");
                GameScreen2.instance.messageBox.show("B\u1ea1n c\u00f3 mu\u1ed1n b\u00e1n h\u1ebft n\u00f4ng s\u1ea3n kh\u00f4ng?", false);
                this.confirmPending = true;
            }
        } else {
            // On a non-16 entry, key 18 sells the item and remembers it in pendingIndex for
            // consumePendingItem, which takes it off the lists. On a type-16 entry it asks first,
            // and key 19 then sends the purchase.
            if (key == 18) {
                if (!this.isBlocked) {
                    this.pendingIndex = this.dialog.getSelectedItemId();
                    ProtocolSender.getInstance();
                    ProtocolSender.sendRequest822(this.pendingIndex);
                    return;
                }

                GameScreen2.instance.messageBox.show(StringTable.getString(105), false);
                this.harvestPending = true;
            } else {

                // Key 20 dismisses a pending prompt, checking harvestPending first; with no prompt
                // it closes and releases the dialog.
                if (key == 20) {
                    if (this.harvestPending) {
                        GameScreen2.instance.messageBox.hide();
                        this.harvestPending = false;
                    } else if (this.confirmPending) {
                        GameScreen2.instance.messageBox.hide();
                        this.confirmPending = false;
                    } else {
                        this.dialogOpen = false;
                        this.dialog.release();
                        this.dialog = null;
                    }

                }
            }
        }
    }

    /**
     * True for any selection, the add-spot button included, and in item or special mode.
     */
    public final boolean hasActiveTarget() {
        if ((this.selectedSpot == -1) && (!this.inItemMode) && (!this.inSpecialMode)) {
            return false;
        }
        return true;
    }

    /**
     * Draws only for a real plot; -1 and -2 draw nothing.
     */
    public final void paintActiveSpot(Graphics g) {
        if (this.selectedSpot >= 0) {
            this.farmSpots[this.selectedSpot].paintNotice(g, GameScreen2.instance.mapView.getOffsetX(), GameScreen2.instance.mapView.getOffsetY());
        }
    }

    /**
     * Recomputes the selection. Plots get the current map offset, and the probe point (player x +
     * 11, y + 34) is tested against the button, then each plot. The result also decides whether
     * the menu stays, whether the cursor animates and whether the bubble shows.
     */
    public final void updateSelection() {
        if (this.farmSpots != null) {
            for (int i = 0; i < this.spotCount; i++) {
                this.farmSpots[i].updatePosition(GameScreen2.instance.mapView.getOffsetX(), GameScreen2.instance.mapView.getOffsetY());
            }
        }
        int x = GameScreen2.getPlayer().getX() + 11;
        int y = GameScreen2.getPlayer().getY() + 34;
        // -2 is the add-spot button, -1 is nothing under the cursor
        int hit = -1;
        if (this.farmSpots != null) {
            // A hit is a half-cell strip beside a cell, not the cell itself. With cellWidth 24 and
            // left edge 408, x must lie strictly within 396..408 or 432..444, and y within the
            // cell's height. The button is tested first and wins over any plot.
            if (x < this.buttonX && x > this.buttonX - (this.cellWidth >> 1) && y > this.buttonY && y < this.buttonY + this.cellHeight
                    || x < this.buttonX + (3 * this.cellWidth >> 1) && x > this.buttonX + this.cellWidth && y > this.buttonY
                    && y < this.buttonY + this.cellHeight) {
                hit = -2;
            } else {
                for (int i = 0; i < this.spotCount; i++) {
                    if (x < this.farmSpots[i].getPosX() && x > this.farmSpots[i].getPosX() - (this.cellWidth >> 1)
                            && y > this.farmSpots[i].getPosY() && y < this.farmSpots[i].getPosY() + this.cellHeight
                            || x < this.farmSpots[i].getPosX() + (3 * this.cellWidth >> 1)
                            && x > this.farmSpots[i].getPosX() + this.cellWidth && y > this.farmSpots[i].getPosY()
                            && y < this.farmSpots[i].getPosY() + this.cellHeight) {
                        hit = i;
                        break;
                    }
                }
            }
        }
        // Stops the old plot's animation once the player moves off it.
        if (this.selectedSpot >= 0 && hit != this.selectedSpot) {
            this.farmSpots[this.selectedSpot].setAnimating(false);
        }
        // Outside item and special modes, the menu closes whenever the hit changes or is -1 or -2,
        // so it survives only beside the same plot.
        if (!this.inItemMode && !this.inSpecialMode && (hit != -1 && hit != this.selectedSpot || hit == -1 || hit == -2)) {
            this.actionPending = false;
        }
        this.selectedSpot = hit;
        // When not idle, a plot stays selected only if it is occupied and also done, harvesting or
        // watered; any other plot becomes -1.
        if (!FarmMenu.isIdle && this.selectedSpot >= 0
                && (!this.farmSpots[this.selectedSpot].isOccupied() || !this.farmSpots[this.selectedSpot].isDone()
                && !this.farmSpots[this.selectedSpot].isHarvesting() && !this.farmSpots[this.selectedSpot].isWatered())) {
            this.selectedSpot = -1;
        }
        if (this.selectedSpot != -1 || this.inItemMode) {
            // animTick drives the cursor blink in paint and wraps to 0 after 10005.
            this.animTick++;
            if (this.animTick > 10005) {
                this.animTick = 0;
            }
            if (this.selectedSpot >= 0) {
                this.farmSpots[this.selectedSpot].setAnimating(true);
            }
        }
        if (this.farmItems != null) {
            for (int i = 0; i < this.itemCount; i++) {
                if (this.farmItems[i] != null) {
                    this.farmItems[i].update(GameScreen2.instance.mapView);
                }
            }
        }
        // The bubble text is set once on reaching the button; bubbleShown stops it from being set
        // again every frame.
        if (this.selectedSpot == -2) {
            if (!this.bubbleShown) {
                this.bubbleShown = true;
                this.speechBubble.setVisible(true);
                this.speechBubble.setText(bubbleValue + "    ");
            }
        } else {
            this.bubbleShown = false;
            this.speechBubble.setVisible(false);
        }
    }

    /**
     * Draws the plots, the button, the blinking cursor over the selection and the four slot
     * sprites, in that order.
     */
    public final void paint(Graphics g) {
        int k;
        if (this.farmSpots != null) {
            for (k = 0; k < this.spotCount; k++) {
                if (this.farmSpots[k] != null) {
                    this.farmSpots[k].paintUnit(g);
                }
            }
        }
        if (this.cursorSprite != null) {
            if ((this.buttonX != -1) && (this.buttonY != -1)) {
                this.cursorSprite.setPosition(this.buttonX + GameScreen2.instance.mapView.getOffsetX(), this.buttonY + GameScreen2.instance.mapView.getOffsetY());
                this.cursorSprite.setFrame(0);
                this.cursorSprite.paint(g);
            }
            // Cursor target: the button raised 10 px; otherwise, in item mode, the selected
            // object, centred and 30 px above it; otherwise the plot raised 10 px.
            if ((this.selectedSpot != -1) || (this.inItemMode)) {
                if ((this.selectedSpot == -2)) {
                    this.cursorSprite.setPosition(this.buttonX + GameScreen2.instance.mapView.getOffsetX(), this.buttonY + GameScreen2.instance.mapView.getOffsetY() - 10);
                    if (this.bubbleShown) {
                        this.speechBubble.paint(g, this.buttonX + GameScreen2.instance.mapView.getOffsetX(), this.buttonY + GameScreen2.instance.mapView.getOffsetY() - this.cellHeight);
                        SpriteBank.drawImage(g, bubbleIconId, this.buttonX + GameScreen2.instance.mapView.getOffsetX() + this.speechBubble.width / 2 - 5, this.buttonY + GameScreen2.instance.mapView.getOffsetY() - (this.cellHeight << 1) - 4, 0);
                    }
                } else if (this.inItemMode) {
                    if (this.farmItems != null) {
                        if (this.farmItems[this.selectedItem] != null) {
                            this.cursorSprite.setPosition(this.farmItems[this.selectedItem].getX() + GameScreen2.instance.mapView.getOffsetX() + (this.farmItems[this.selectedItem].getWidth3() >> 1) - 10, this.farmItems[this.selectedItem].getY() + GameScreen2.instance.mapView.getOffsetY() - 30);
                        }
                    }
                } else {
                    this.cursorSprite.setPosition(this.farmSpots[this.selectedSpot].getPosX() + GameScreen2.instance.mapView.getOffsetX(), this.farmSpots[this.selectedSpot].getPosY() + GameScreen2.instance.mapView.getOffsetY() - 10);
                }
                // Ticks 5-9 of every ten use frame 1 and ticks 0-4 use frame 2; for example, tick
                // 17 gives frame 1 and tick 12 gives frame 2.
                if (this.animTick % 10 >= 5) {
                    this.cursorSprite.setFrame(1);
                } else if (this.animTick % 10 < 5) {
                    this.cursorSprite.setFrame(2);
                }
                this.cursorSprite.paint(g);
                if (this.selectedSpot >= 0) {
                    this.farmSpots[this.selectedSpot].paintProgress(g, GameScreen2.instance.mapView.getOffsetX(), GameScreen2.instance.mapView.getOffsetY());
                }
            }
            if (!this.bubbleShown) {
                this.speechBubble.paint(g, this.buttonX + GameScreen2.instance.mapView.getOffsetX(), this.buttonY + GameScreen2.instance.mapView.getOffsetY());
            }
        }
        // Each slot draws the sprite chosen by slotIndex, and a value of 0 or less, such as
        // slotIds[2][0], draws nothing. Slots 0 and 2 sit at fixed map coordinates, slots 1 and 3
        // at MapData's entry and exit points.
        if (this.slotIds[0][this.slotIndex[0]] > 0) {
            SpriteBank.drawImage(g, this.slotIds[0][this.slotIndex[0]], 471 + GameScreen2.instance.mapView.getOffsetX(), 150 + GameScreen2.instance.mapView.getOffsetY(), 0);
        }
        if (this.slotIds[1][this.slotIndex[1]] > 0) {
            SpriteBank.drawImage(g, this.slotIds[1][this.slotIndex[1]], MapData.entryPoint.x + GameScreen2.instance.mapView.getOffsetX(), MapData.entryPoint.y + GameScreen2.instance.mapView.getOffsetY(), 0);
        }
        if (this.slotIds[2][this.slotIndex[2]] > 0) {
            SpriteBank.drawImage(g, this.slotIds[2][this.slotIndex[2]], 624 + GameScreen2.instance.mapView.getOffsetX(), 96 + GameScreen2.instance.mapView.getOffsetY(), 0);
        }
        if (this.slotIds[3][this.slotIndex[3]] > 0) {
            SpriteBank.drawImage(g, this.slotIds[3][this.slotIndex[3]], MapData.exitPoint.x + GameScreen2.instance.mapView.getOffsetX(), MapData.exitPoint.y + GameScreen2.instance.mapView.getOffsetY(), 0);
        }
    }

    public final boolean isOnButton() {
        if (this.selectedSpot == -2) {
            return true;
        }
        return false;
    }

    /**
     * Answers a refused -814 (no new spot was added): the text goes to the field read by
     * getMessage, which GameScreen2 shows on the farm. String 103 is the only unused id in the
     * farm action block 91-105.
     */
    public final void showEmptyMessage() {
        this.message = StringTable.getString(103);
    }

    /**
     * Puts an empty frame-0 plot at the button and moves the button to the next cell, or to -1
     * when the cells are used up; does nothing at 60 plots. The button's row is recovered as
     * buttonY / cellHeight, which holds while the +5 is smaller than cellHeight: with 24, 245 / 24
     * = 10.
     */
    public final void addSpot() {
        if (this.spotCount >= 60) {
            return;
        }
        this.farmSpots[this.spotCount] = new FarmPlot(0, this.cellWidth, this.cellHeight, this.spotCount + 1, -1);
        this.farmSpots[this.spotCount].setFrame2(0);
        this.farmSpots[this.spotCount++].setPosition(this.buttonX, this.buttonY);
        int[] cell = findAdjacentCell(this.buttonY / this.cellHeight, this.buttonX / this.cellWidth);
        if (cell != null) {
            this.buttonX = (0 + cell[1] * this.cellWidth);
            this.buttonY = (0 + cell[0] * this.cellHeight + 5);
        } else {
            this.buttonY = (this.buttonX = -1);
        }
    }

    /**
     * Merges the stock, bag and extra entries with the items passed in. All their ids go into one
     * missing-image request (dispatchMode 6), and the entries become Items typed 19, 18, 18 and
     * 16. Entries with a zero count are left out, except the passed-in ones, whose cost and
     * perhour fill the Item. names, cost and perhour must be at least as long as itemIds.
     */
    public final void openStockDialog(int[] itemIds, String[] names, int[] cost, int[] perhour) {
        int k = itemIds == null ? 0 : itemIds.length;

        int m = stockIds == null ? 0 : stockIds.length;
        int n = bagIds == null ? 0 : bagIds.length;
        int p = extraIds == null ? 0 : extraIds.length;

        // allIds keeps the order stock, bag, extras, passed-in: m 2, n 1, p 0, k 3 gives 6 ids,
        // with the passed ones at 3..5. items has the same size, so null slots trail when some
        // counts are zero.
        int t = m + n + p + k;

        if (t == 0) {
            message = StringTable.getString(114);
            return;
        }

        int[] allIds = new int[t];

        if (m > 0) {
            System.arraycopy(stockIds, 0, allIds, 0, m);
        }

        if (n > 0) {
            System.arraycopy(bagIds, 0, allIds, m, n);
        }

        if (p > 0) {
            System.arraycopy(extraIds, 0, allIds, m + n, p);
        }

        if (k > 0) {
            System.arraycopy(itemIds, 0, allIds, m + n + p, k);
        }

        int[] missing;
        if ((missing = imageCache.findMissingImages(allIds)) != null) {
            ProtocolSender.dispatchMode = 6;
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest817(missing);
        }

        Item[] items = new Item[t];
        int idx = 0;

        for (int i = 0; i < m; i++) {
            if (stockCounts[i] > 0) {
                items[idx++] = new Item(
                        stockIds[i],
                        stockNames[i],
                        19,
                        -1, -1, -1, -1, -1,
                        null,
                        null,
                        -1, -1, -1, -1,
                        stockCounts[i],
                        "Farm",
                        false
                );
            }
        }

        for (int i = 0; i < n; i++) {
            if (bagCounts[i] > 0) {
                items[idx++] = new Item(
                        bagIds[i],
                        bagNames[i],
                        18,
                        -1, -1, -1, -1, -1,
                        null,
                        null,
                        -1, -1, -1, -1,
                        bagCounts[i],
                        "Farm",
                        false
                );
            }
        }

        for (int i = 0; i < p; i++) {
            if (consumableCounts[i] > 0) {
                items[idx++] = new Item(
                        extraIds[i],
                        extraNames[i],
                        18,
                        -1, -1, -1, -1, -1,
                        null,
                        null,
                        -1, -1, -1, -1,
                        consumableCounts[i],
                        "Farm",
                        false
                );
            }
        }

        for (int i = 0; i < k; i++) {
            items[idx++] = new Item(
                    itemIds[i],
                    names[i],
                    16,
                    -1, -1, -1, -1, -1,
                    null,
                    null,
                    -1, -1,
                    perhour[i],
                    -1,
                    cost[i],
                    "Farm",
                    false
            );
        }

        if (idx == 0) {
            message = StringTable.getString(114);
            return;
        }

        // The dialog and GameScreen2's slot 14 get the same items array, and dialogOpen routes
        // keys to onDialogAction.
        dialog = new InventoryScreen(14, items, true);

        GameScreen2.instance.setItemSlots(14, items);

        dialogOpen = true;
    }

    /**
     * Only stores string 116 as the message; nothing is freed here.
     */
    public final void releaseResources() {
        message = StringTable.getString(116);
    }

    public final int getItemCount() {
        return this.itemCount;
    }

    public final boolean hasItemAt(int index) {
        if (this.farmItems[index] != null) {
            return true;
        }
        return false;
    }

    public final FarmAnimal getItemAt(int index) {
        return this.farmItems[index];
    }

    /**
     * Sends request 809 with code 1, clears BIT_ONE and takes one unit from the first consumable
     * whose id equals the object's kind.
     */
    private static void applyConsumable(FarmAnimal animal) {

        ProtocolSender.getInstance();
        ProtocolSender.sendRequest809(
                animal.getKind(),
                animal.getOwnerId(),
                1
        );

        animal.clearFlagFor(FarmAnimal.BIT_ONE);

        int len = (consumableIds == null) ? 0 : consumableIds.length;

        for (int idx = 0; idx < len; idx++) {

            if (animal.getKind() == consumableIds[idx]) {

                consumableCounts[idx] -= 1;

                break;
            }
        }
    }

    /**
     * type must be 0..3; returns true when that slot shows its second sprite.
     */
    public final boolean isSlotActive(byte type) {
        if (this.slotIndex[type] == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the count stored for kind, or -1 when no consumable has that id or the list is null.
     */
    private static int countConsumable(int kind) {

        int len = (consumableIds == null) ? 0 : consumableIds.length;

        for (int i = 0; i < len; i++) {

            if (kind == consumableIds[i]) {
                return consumableCounts[i];
            }
        }

        return -1;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    /**
     * Frees the farming pack and releases every object, all 60 plot slots and the dialog. It then
     * empties the image lists, nulls the static data and drops the singleton. initialize must have
     * run before, because both vectors are emptied without a null check.
     */
    public final void onStateChange() {
        SpriteBank.freePack(GameConstants.FARMING_PACK);
        // The pack is freed before this check, so that happens even when instance is already null.
        if (this.instance == null) {
            return;
        }
        int k;
        if (this.farmItems != null) {
            for (k = 0; k < this.itemCount; k++) {
                if (this.farmItems[k] != null) {
                    this.farmItems[k].release();
                }
            }
        }
        this.farmItems = null;
        this.slotIds = null;
        this.slotIndex = null;
        if (this.farmSpots != null) {
            for (k = 0; k < 60; k++) {
                if (this.farmSpots[k] != null) {
                    this.farmSpots[k].release();
                }
            }
        }
        this.farmSpots = null;
        this.cursorSprite = null;
        this.menuOptions = null;
        if (this.dialog != null) {
            this.dialog.release();
        }
        this.dialog = null;
        this.usedItemIds.removeAllElements();
        this.usedItemIds = null;
        this.loadedImages.removeAllElements();
        this.loadedImages = null;
        this.message = null;
        this.speechBubble = null;
        this.itemIds = null;
        this.itemTypes = null;
        this.itemGroups = null;
        this.itemStates = null;
        this.itemLevels = null;
        this.itemAmounts = null;
        this.spotTypes = null;
        this.spotFlags = null;
        this.spotOffsetX = null;
        this.spotOffsetY = null;
        this.stockIds = null;
        this.stockNames = null;
        this.stockCounts = null;
        this.bagIds = null;
        this.bagNames = null;
        this.bagTypes = null;
        this.bagCounts = null;
        this.extraIds = null;
        this.extraNames = null;
        this.consumableIds = null;
        this.consumableCounts = null;
        this.instance = null;
    }

    public final boolean isFrozen() {
        return false;
    }

    public final boolean isDialogBusy() {
        return this.dialogBusy;
    }

    public final boolean isBlocked() {
        return this.isBlocked;
    }

    public final boolean isPromptShown() {
        return this.promptShown;
    }
}
