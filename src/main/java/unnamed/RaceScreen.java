/*
 * Runs a pet-race minigame as a single page driven by numbered states. The screen covers a lobby
 * with two NPCs, an options menu, a room list and room details, stake entry, room and local races,
 * the results reveal, help pages and a pet shop. Key handlers and server callbacks never switch
 * state directly: they call queueState or queueSubState, and onUpdate applies the change on the
 * next update and runs enterState or enterSubState once. onPaint then draws by state and
 * onKeyPressed routes input by state. Both read the same static fields (pets, menu, scroll
 * offsets, race flags), so which state sets each field up decides what the others can safely
 * touch.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all state sits in static fields, so values outlive the instance until onLeave clears
 * them. canBet, the shop choices and the avatar live on the singleton itself.
 */
public final class RaceScreen extends Core.Page {
    /**
     * Fixed stakes offered in bet substate 2. The key handler for state 8 indexes this array with
     * the menu's selected row, so the menu rows must be built in the same order.
     */
    private static final int[] betAmounts = {2000, 5000, 20000, 50000, 100000};
    /**
     * Height of the room-list scroll track, centred vertically. For example, screenH = 320 gives a 270
     * px track starting at y 25.
     */
    private static final int SCROLL_BAR_HEIGHT = screenH - 50;
    /**
     * One palette row per pet. recolor swaps row 0's colours for row i's colours by position, so
     * each row must have as many entries as row 0 (four in this set).
     */
    private static final int[][] SKIN_COLORS_A = {{16312512, 16304264, 12615744, 5775368}, {16645371, 12171448, 6710886, 3552822},
            {7303023, 4737096, 6710886, 197379}, {16687618, 16608516, 16596741, 197379},
            {189438, 168582, 85344, 197379}, {9284606, 5146878, 4218878, 197379}};
    /**
     * Palettes used when setPetKind gets kind 1. They follow the same positional rule as the other
     * set, with two colours per row.
     */
    private static final int[][] SKIN_COLORS_B = {{12508660, 16711422}, {16749538, 16768502}, {16231787, 16768962},
            {9356599, 16775838}, {7597959, 13238233}, {11700465, 15588607}};
    /**
     * One name per pet index. The pet list shows them, and drawFinishScreen reads them through
     * finishOrder, so there must be as many as there are palette rows (six).
     */
    private static final String[] PET_NAMES_A = {StringTable.getString(611), StringTable.getString(612), StringTable.getString(613), StringTable.getString(614), StringTable.getString(615), StringTable.getString(616)};
    private static final String[] PET_NAMES_B = {StringTable.getString(617), StringTable.getString(618), StringTable.getString(619), StringTable.getString(620), StringTable.getString(621), StringTable.getString(622)};
    /**
     * Set by showInviteMenu. While set, key 18 in state 4 reads the menu selection as a player
     * index instead of as one of the two actions. It is cleared once an invite is sent.
     */
    private static boolean choosingInvitee = false;
    public static long raceTime = 0L;
    public static long lastTimeout = 0L;
    private static String[] runnerNames;
    /**
     * Flipped on each key 18 in state 3. The value before the flip goes with request 448, and the
     * current value picks the centre status text of state 3.
     */
    private static boolean readyState = true;
    private static boolean resultsShown = false;
    private static byte petKind;
    private static int[][] skinColors;
    /**
     * Flat pairs: an even index holds a pet's row in the list, the next index holds its odds.
     * drawBetMenu and drawOdds step by 2, so the length must be even. onShow starts it empty so
     * nothing is drawn until odds arrive.
     */
    public static int[] petOdds;
    private static String[] petNames;
    /**
     * Pet indices in finishing order, set from outside. updateRace reads entries 0 to 2 after 15
     * s, and state 9 lays the pets out in this order.
     */
    public static int[] finishOrder;
    /**
     * Kept in track coordinates: openFinishLine subtracts scrollX, and drawing adds it back. The
     * line therefore moves left with the track while the view scrolls.
     */
    private static int finishLineX;
    private static int helpPage;
    private static int scrollX;
    private static int scrollY;
    /**
     * Drops by 1 per scrolling update, while scrollX drops by 2, so the sky moves at half the
     * speed of the ground.
     */
    private static int backgroundScroll;
    private static int resultX;
    private static int resultY;
    /**
     * Top of the clip on the finish screen. It starts below the last result row and moves up 25 px
     * per second, uncovering rows from the bottom.
     */
    private static int revealY;
    public static long betAmount;
    private static int selectedPet;
    private static int selectedBet;
    private static int prevState;
    private static int state;
    /**
     * -1 means no change is pending. Any other value is moved into state by onUpdate, which then
     * calls enterState once.
     */
    private static int nextState;
    private static int prevSubState;
    private static int subState;
    /**
     * -1 means no pending substate. enterState can set it, and onUpdate applies it in the same
     * update right after the state change.
     */
    private static int nextSubState;
    /**
     * Serves two clocks: the 200 ms speed rerolls in the races, and the 1 s row reveals in state
     * 9.
     */
    private static long lastSpeedChange;
    private static long raceStartTime;
    /**
     * Three StringTable ids for the left, centre and right texts of the status bar. Only setStatus
     * writes them, and onShow must create the array before any state is entered.
     */
    private static int[] statusArgs;
    private static boolean showStatusBar;
    private static boolean finishLineVisible;
    private static boolean racing;
    private static boolean finishing;
    private static boolean scrolling;
    /**
     * While set, onPaint draws into offBuffer and then copies the whole buffer to the screen at
     * once. showPetMenu sets it.
     */
    private static boolean offScreen;
    private static boolean messageShown;
    /**
     * Gates both actions of the state-4 menu. markOwned sets it for the local player and setCanBuy
     * sets it directly.
     */
    private boolean canBet;
    private static Image skyImage;
    private static Image fenceImage;
    private static Image laneImage;
    private static Image groundTile;
    private static Image groundTileAlt;
    private static Image offBuffer;
    private static Image bannerImage;
    /**
     * -1 means no frame chosen yet. onShow assigns a frame only while the value is negative, so a
     * frame set earlier is kept.
     */
    private int statusBarFrame = -1;
    private int altBarFrame = -1;
    private int pillarFrame = -1;
    private int arrowFrame;
    private static Pet[] pets;
    private static MessageDialog messageDialog;
    private static PopupMenu menu;
    private static Random random;
    /**
     * Created fresh each time state 13 is entered. onUpdate updates it whenever it is non-null,
     * even in other states.
     */
    private TextBox inputDialog = null;
    private Graphics graphics;
    private Graphics screenGraphics;
    /**
     * Filled from outside after request 443. Each entry is an Object[]: [0] is the room name, [2]
     * a Long stake and [3] an Integer count of filled seats.
     */
    public static Vector rooms = null;
    /**
     * Each entry is an Object[]: [0] is the name, [1] an Integer pet type, and [2] and [3] are
     * Boolean flags that drawRoomInfo marks with tags.
     */
    public static Vector players = null;
    private static Image negativeImage;
    private static int coinFrame;
    private static int selectedRoom = 0;
    private static long messageTime = 0L;
    private static TextInputField textInputField;
    /**
     * onUpdate calls onShow on it every update while it is non-null. showResults builds it.
     */
    private static ListMenu resultMenu = null;
    private ListMenu shopMenu = null;
    private NpcManager npcManager;
    private Avatar avatar = new Avatar("VIVOO", -1, (byte) 1);
    private boolean leftSelected = true;
    /**
     * Static finals computed from screenH and screenW when the class initialises, so the NPC
     * layout keeps the sizes from load time.
     */
    private static final int NPC_Y = screenH - 80;
    private static final int RIGHT_NPC_X = screenW - 70;
    private String timerText = "";
    /**
     * -1 means no countdown. setTimer loads it and onUpdate lowers it once per second while it
     * stays positive.
     */
    private int remainingSeconds = -1;
    private long lastTick = -1L;
    /**
     * -1 until a pet is picked in state 14. It is sent as the first argument of request 463.
     */
    private int shopPet = -1;
    private int shopItem;
    private int shopQuantity;
    /**
     * Set from outside before generateLaneCells runs. It needs at least six entries, one per lane.
     */
    public static int[] laneWeights;
    /**
     * Track x positions of items in each lane, ascending within a lane. They are drawn at x +
     * scrollX.
     */
    private int[][] laneCells;
    private Image itemImage = null;
    /**
     * Parallel to laneCells. Value 0 or 1 picks that 24 px column of itemImage, and any other
     * value picks the third column.
     */
    private int[][] laneCellTypes;
    private static RaceScreen instance;

    private RaceScreen() {
    }

    /**
     * Builds the page lazily. onLeave nulls instance, so the next call makes a new object with
     * fresh instance fields while the static fields keep whatever onLeave did not clear.
     */
    public static synchronized RaceScreen getInstance() {
        if (instance == null) {
            instance = new RaceScreen();
        }
        return instance;
    }

    /**
     * Loads images inside a try whose exceptions are swallowed, so a resource that fails to load
     * leaves it and every later image null. Setup after the try still runs. It then resets the
     * race flags and enters state 0 through a direct enterState call, so nothing waits for
     * onUpdate.
     */
    public final void onShow() {
        try {
            arrowFrame = 124;
            coinFrame = 127;
            skyImage = Image.createImage(MapData.applyNightVariant(GameData.MAP_TABLE[0][3]));
            if (statusBarFrame < 0) {
                statusBarFrame = 122;
            }
            if (altBarFrame < 0) {
                altBarFrame = 121;
            }
            negativeImage = Image.createImage("/obj/pet_negative.png");
            bannerImage = Image.createImage("/mapobj/bannerpet.png");
            pillarFrame = 138;
            itemImage = Image.createImage("/obj/item_nem_thu.png");
            // One tile sheet provides every piece. groundTile and groundTileAlt are the 24x24
            // tiles at x 96 and x 192 of its top row, and drawGround alternates them.
            Image tiles = Image.createImage(GameData.MAP_TABLE[0][2]);
            groundTile = Image.createImage(tiles, 96, 0, 24, 24, 0);
            groundTileAlt = Image.createImage(tiles, 192, 0, 24, 24, 0);
            // A 24x48 strip made of two stacked sheet tiles. drawSky repeats it across the screen
            // at y 120.
            fenceImage = Image.createImage(24, 48);
            laneImage = Image.createImage(24, 144);
            Graphics fenceGraphics = fenceImage.getGraphics();
            fenceGraphics.drawImage(Image.createImage(tiles, 168, 48, 24, 24, 0), 0, 0, 0);
            fenceGraphics.drawImage(Image.createImage(tiles, 264, 48, 24, 24, 0), 0, 24, 0);
            Graphics laneGraphics = laneImage.getGraphics();
            // tile column/row in the tile sheet for each lane strip
            int[][] laneTiles = {{8, 0}, {8, 0}, {8, 0}, {10, 0}, {0, 0}, {0, 0}, {0, 0}};
            // Each laneTiles entry is a tile column and row, scaled by 24 into sheet pixels and
            // drawn one below the other down the lane strip.
            for (int i = 0; i < laneTiles.length; i++) {
                laneGraphics.drawImage(Image.createImage(tiles, 24 * laneTiles[i][0], 24 * laneTiles[i][1], 24, 24, 0), 0, i * 24, 0);
            }
            // Two 2 px bands across the lane strip, at y 23 and y 47, straddling the joins between
            // its first three tiles.
            laneGraphics.setColor(16777215);
            laneGraphics.fillRect(0, 23, 24, 2);
            laneGraphics.fillRect(0, 47, 24, 2);
            ProtocolSender.getInstance();
            // Request 461 is sent only while the loading above has not thrown. An earlier failure
            // skips it.
            ProtocolSender.sendRequest461();
        } catch (Exception e) {
        }
        // Built after the try block, so the dialog, menu, random source and status array exist
        // even if image loading failed.
        messageDialog = new MessageDialog(screenW, screenH);
        random = new Random();
        menu = new PopupMenu();
        statusArgs = new int[3];
        petOdds = new int[0];
        // Places two NPCs at (40, NPC_Y) and (RIGHT_NPC_X, NPC_Y). The pillar and arrow positions
        // in onPaint are offsets from the same two points.
        npcManager = new NpcManager(new int[][]{{11, 40, NPC_Y}, {12, RIGHT_NPC_X, NPC_Y}}, 5);
        avatar.setPosition(0, 0);
        // Three fixed shop rows. State 12 paints this list, and its key handler reads the chosen
        // row's value into shopItem.
        shopMenu = new ListMenu();
        shopMenu.addItemWithValue(0, StringTable.getString(364), StringTable.getString(484), "200", 1);
        shopMenu.addItemWithValue(0, StringTable.getString(364), StringTable.getString(485), "380", 2);
        shopMenu.addItemWithValue(0, StringTable.getString(364), StringTable.getString(486), "550", 3);
        shopMenu.showMarker(true);
        messageShown = false;
        racing = false;
        state = 0;
        nextSubState = -1;
        nextState = -1;
        offScreen = false;
        // Called directly rather than queued, so state 0's status text and scroll reset are in
        // place before the first paint.
        enterState(state);
    }

    /**
     * Sets up a state: menus, status texts, scroll resets and server requests. onUpdate calls it
     * after a queued change, and some key handlers call it directly to rebuild the current state.
     * Cases end in return, so nothing follows the switch.
     */
    private void enterState(int newState) {
        switch (newState) {
            case 0:
                setStatus(10, 2, 196);
                nextSubState = -1;
                showStatusBar = true;
                scrollY = 0;
                scrollX = 0;
                return;
            case 1:
                // A fresh menu each time, placed just above the status bar: y = screenH − status bar
                // height − menu height.
                menu = null;
                menu = new PopupMenu();
                // Row 4 (the room list, state 2) was added: nothing else leads to state 2.
                menu.setItems(new String[]{StringTable.getString(319), StringTable.getString(318), StringTable.getString(306), StringTable.getString(283), StringTable.getString(317)});
                menu.setVisible(true);
                menu.setPosition(2, screenH - SpriteBank.getHeight2(statusBarFrame) - menu.height);
                showStatusBar = true;
                setStatus(-1, 2, 14);
                return;
            case 2:
                // Both lists are cleared before request 443 goes out. rooms stays null until a
                // reply fills it, and state 2 draws only its heading meanwhile.
                players = null;
                rooms = null;
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest443();
                showStatusBar = true;
                setStatus(-1, 15, 196);
                return;
            case 3:
                showStatusBar = true;
                if (readyState) {
                    setStatus(10, 147, 9);
                    return;
                }
                setStatus(10, 148, 9);
                return;
            case 4:
                menu = null;
                menu = new PopupMenu();
                menu.setItems(new String[]{StringTable.getString(310), StringTable.getString(172)});
                menu.setVisible(true);
                menu.setPosition(2, screenH - SpriteBank.getHeight2(statusBarFrame) - menu.height);
                showStatusBar = true;
                setStatus(-1, 2, 14);
                return;
            case 5:
                if (textInputField == null) {
                    textInputField = new TextInputField("", 20, 1);
                }
                textInputField.setBounds((screenW - 210 >> 1) + 10, 150, 125, 25, 11154176, screenW, screenH);
                textInputField.setText("");
                textInputField.focus();
                showStatusBar = true;
                setStatus(-1, 221, 196);
                return;
            case 6: {
                // one runner per joined player plus the local player last
                int size = players.size();
                // One more slot than players, for the local player.
                pets = new Pet[size + 1];
                runnerNames = new String[size + 1];
                for (int i = 0; i < size; i++) {
                    Object[] entry = (Object[]) players.elementAt(i);
                    runnerNames[i] = (String) entry[0];
                    pets[i] = Pet.create(null, (byte) ((Integer) entry[1]).intValue());
                    pets[i].kill();
                    pets[i].moveRight();
                    // Lane i's top is 168 + i*24, and each pet sits on a 19 px baseline with its
                    // right edge at x 35. Example: a pet 15 px tall in lane 1 gets y 168 + 4 + 24
                    // = 196.
                    pets[i].setPosition(35 - pets[i].getWidth(), 168 + (19 - pets[i].getHeight()) + i * 24);
                    pets[i].setActive(true);
                }
                // The local player's runner uses GameScreen2.petType and takes the last index.
                // updatePreview relies on that index when it reports the finish.
                pets[size] = Pet.create(null, GameScreen2.petType);
                pets[size].kill();
                pets[size].moveRight();
                pets[size].setPosition(35 - pets[size].getWidth(), 168 + (19 - pets[size].getHeight()) + size * 24);
                pets[size].setActive(true);
                runnerNames[size] = GameScreen2.playerName;
                // Six empty lanes: a room race has no lane items, but onPaint draws them as in state 7.
                laneCells = new int[6][0];
                setStatus(-1, 314, -1);
                showStatusBar = true;
                return;
            }
            case 7: {
                // Local race: six pets of petKind. Pet 0 keeps its own colours because its palette
                // row is the source of every swap.
                pets = new Pet[6];
                for (int i = 0; i < pets.length; i++) {
                    pets[i] = Pet.create(null, petKind);
                    pets[i].kill();
                    pets[i].moveRight();
                    pets[i].setPosition(35 - pets[i].getWidth(), 168 + (19 - pets[i].getHeight()) + i * 24);
                    pets[i].setActive(true);
                    if (i != 0) {
                        pets[i].setImage(recolor(pets[i].getImage(), skinColors[0], skinColors[i]));
                    }
                }
                setStatus(-1, -1, 196);
                showStatusBar = true;
                // Substate 4 is the start countdown, timed from raceStartTime. updateRace leaves
                // it after 4 s.
                nextSubState = 4;
                raceStartTime = System.currentTimeMillis();
                racing = false;
                finishing = false;
                scrolling = false;
                scrollX = 0;
                // With scrollX 0 the line sits at track x 35, the pets' right edges. updateScroll
                // hides it once it scrolls past the left edge.
                openFinishLine(35);
                return;
            }
            case 8:
                ProtocolSender.getInstance();
                // Requests 444 and opens the pet list in substate 1, where the player picks a
                // runner before choosing a stake.
                ProtocolSender.sendRequest444();
                nextSubState = 1;
                return;
            case 9:
                menu = null;
                menu = new PopupMenu();
                menu.setVisible(true);
                menu.focused = false;
                menu.setSize(170, 180);
                menu.setPosition(20, screenH - SpriteBank.getHeight2(statusBarFrame) - menu.height - 50);
                showStatusBar = true;
                setStatus(-1, -1, 196);
                scrollY = 0;
                scrollX = 0;
                // `>>` binds looser than `-`, so this is (screenW − 150) / 2, which centres a 150 px
                // block. screenW = 240 gives 45.
                resultX = screenW - 150 >> 1;
                resultY = screenH - 150 >> 1;
                lastSpeedChange = 0L;
                for (int i = 0; i < finishOrder.length; i++) {
                    pets[finishOrder[i]].setPosition(resultX + 100, resultY + i * 25);
                    pets[finishOrder[i]].setSpeed(0);
                }
                // Starts the clip just below the last row. Example: six pets with resultY 85 gives
                // revealY 235, so every row is hidden at first.
                revealY = resultY + finishOrder.length * 25;
                return;
            case 10:
                showStatusBar = true;
                // Help view. Substate 6 shows page 1, and key 18 moves through pages 2 and 3.
                menu.focused = false;
                nextSubState = 6;
                return;
            case 11:
                setStatus(-1, -1, 196);
                return;
            case 12:
                setStatus(-1, 15, 14);
                return;
            case 13:
                // A new box each time state 13 is entered, so any quantity typed earlier is
                // dropped.
                inputDialog = new TextBox("", 1);
                setStatus(196, 15, 12);
                break;
            default:
                break;
        }
    }

    /**
     * Sets up a substate inside states 8 and 10: the pet list (1 and 3), the stake list (2) and
     * help pages 1 to 3 (6 to 8). Each help page replaces the menu's contents with one long text
     * item.
     */
    private void enterSubState(int newSubState) {
        switch (newSubState) {
            case 1:
                menu.focused = true;
                setStatus(-1, 2, 196);
                showPetMenu();
                return;
            case 2:
                offScreen = false;
                menu.focused = true;
                menu.clearItems();
                // One stake per row, in betAmounts order, formatted with dot separators. The key
                // handler maps the row index straight back into betAmounts.
                for (int i = 0; i < betAmounts.length; i++) {
                    menu.addItem(CountdownTimer.addDotSeparators(betAmounts[i] + ""));
                }
                menu.setVisible(true);
                // Centres the menu: (screenW − width) / 2 and (screenH − height) / 2, since >>
                // binds looser than −.
                menu.setPosition(screenW - menu.width >> 1, screenH - menu.height >> 1);
                return;
            case 3:
                setStatus(-1, -1, 196);
                menu.focused = false;
                offScreen = false;
                showPetMenu();
                return;
            case 6:
                helpPage = 1;
                menu.clearItems();
                menu.setSize(screenW - 50, screenH - 50);
                menu.setMaxVisible(10);
                menu.addItem(StringTable.getString(293));
                menu.setPosition(screenW - menu.width >> 1, screenH - menu.height >> 1);
                setStatus(-1, 3, 14);
                return;
            case 7:
                helpPage = 2;
                menu.clearItems();
                menu.setSize(screenW - 50, screenH - 50);
                menu.addItem(StringTable.getString(294));
                menu.setPosition(screenW - menu.width >> 1, screenH - menu.height >> 1);
                setStatus(-1, 3, 14);
                return;
            case 8:
                helpPage = 3;
                menu.clearItems();
                menu.setSize(screenW - 50, screenH - 50);
                menu.addItem(StringTable.getString(295));
                menu.setPosition(screenW - menu.width >> 1, screenH - menu.height >> 1);
                setStatus(-1, 196, 14);
                break;
            default:
                break;
        }
    }

    /**
     * Lists the players' names in a fresh menu with three rows visible, and sets choosingInvitee
     * so the next key 18 in state 4 picks a player instead of an action.
     */
    private static void showInviteMenu() {
        menu = null;
        menu = new PopupMenu();
        for (int i = 0; i < players.size(); i++) {
            String name = (String) ((Object[]) players.elementAt(i))[0];
            menu.addItem(name);
        }
        menu.setVisible(true);
        menu.setMaxVisible(3);
        menu.setSize(150, menu.height);
        menu.setPosition(screenW - menu.width >> 1, screenH - menu.height >> 1);
        choosingInvitee = true;
    }

    /**
     * Fills the shared menu with the six pet names in 25 px rows and places one pet per row at the
     * menu's right edge, so pet i lines up with row i. Each pet is stopped and updated once to
     * show a still frame, and every pet but 0 is recoloured. It replaces pets and allocates a
     * full-screen offBuffer, and it sets offScreen so later frames are drawn through that buffer.
     */
    private static void showPetMenu() {
        offScreen = true;
        selectedPet = 0;
        offBuffer = Image.createImage(screenW, screenH);
        menu.clearItems();
        menu.setItems(petNames);
        menu.setVisible(true);
        menu.setMaxVisible(6);
        menu.setItemHeight(25);
        menu.setSize(200, menu.height);
        menu.setPosition(screenW - menu.width >> 1, screenH - menu.height >> 1);
        pets = new Pet[6];
        for (int i = 0; i < pets.length; i++) {
            pets[i] = Pet.create(null, petKind);
            // Right edge 10 px inside the menu, top at menu.y + 10 + i*25. Odds text and coins are
            // drawn on the same rows at menu.y + 15 + i*25.
            pets[i].setPosition(menu.x + menu.width - pets[i].getWidth() - 10, menu.y + 15 - 5 + i * 25);
            pets[i].setActive(true);
            pets[i].setSpeed(0);
            pets[i].kill();
            pets[i].stop();
            pets[i].update();
            if (i != 0) {
                pets[i].setImage(recolor(pets[i].getImage(), skinColors[0], skinColors[i]));
            }
        }
    }

    public final void startRace(int kind) {
        // setPetKind also sets petNames and skinColors, which the pet list reads. The room race's
        // names go, as drawRunners would draw them over the six shop pets.
        setPetKind((byte) kind);
        runnerNames = null;
        showPetMenu();
        // The shop flow starts at the pet list in state 14. Key 18 there stores the pet index in
        // shopPet and moves on to the shop list.
        queueState(14);
        setStatus(-1, 15, 196);
    }

    /**
     * Runs once per update. Order matters: pending state first, then pending substate, so a
     * substate that enterState queues (such as 4 in state 7) takes effect in the same update. Then
     * come the one-second timer tick, the per-state logic and the message dialog's lifetime.
     */
    public final void onUpdate() {
        if (inputDialog != null) {
            inputDialog.update();
        }
        if (resultMenu != null) {
            resultMenu.onShow();
        }
        if (nextState != -1) {
            Debug.print("+++++++++++++++++++++++++m_iNextState: " + nextState);
            prevState = state;
            state = nextState;
            nextState = -1;
            enterState(state);
        }
        if (nextSubState != -1) {
            prevSubState = subState;
            subState = nextSubState;
            nextSubState = -1;
            enterSubState(subState);
        }
        // lastTick starts at -1, so the first decrement comes on the first update after setTimer.
        // Example: setTimer(65000) shows 1 minute 5 seconds, and the next update shows 1 minute 4
        // seconds.
        if (System.currentTimeMillis() - lastTick >= 1000L && remainingSeconds > 0) {
            remainingSeconds--;
            lastTick = System.currentTimeMillis();
            timerText = formatTime(remainingSeconds);
        }
        switch (state) {
            case 0:
            case 1:
                npcManager.update(avatar);
                break;
            case 5:
                textInputField.tick();
                break;
            case 6:
                updateScroll();
                updatePreview();
                break;
            case 7:
                updateScroll();
                updateRace();
                break;
            case 8:
                updateBetMenu();
                break;
            case 9:
                updateResults();
                break;
            // Only the pet on the highlighted row animates. The others keep the still frame that
            // showPetMenu gave them.
            case 14:
                for (int i = 0; i < pets.length; i++) {
                    if (i == menu.getSelectedIndex()) {
                        pets[i].update();
                    }
                }
                break;
            default:
                break;
        }
        if (messageShown) {
            messageDialog.update();
            // messageShown is cleared once the dialog deactivates on its own, which lets key
            // handling resume.
            if (!messageDialog.isActive()) {
                messageShown = false;
            }
        }
    }

    /**
     * Draws each lane's items at their track x plus scrollX, vertically tied to that lane's pet.
     * Lanes 0 to 5 need a pet each and matching lengths in laneCells and laneCellTypes. The room
     * race sets six empty lanes, so nothing is drawn there.
     */
    private void drawLaneItems() {
        for (int lane = 0; lane < 6; lane++) {
            for (int cell = 0; cell < laneCells[lane].length; cell++) {
                // Only items overlapping the screen (x from −24 to screenW) are drawn.
                if (laneCells[lane][cell] + scrollX + 24 > 0 && laneCells[lane][cell] + scrollX < screenW) {
                    int offX;
                    int offY;
                    // items next to the pet shake
                    if ((laneCells[lane][cell] - pets[lane].getX()) / 24 == 0) {
                        // The shake jitters up to 4 px right and 1 px down, with a new offset each
                        // frame.
                        offX = random.nextInt(5);
                        offY = random.nextInt(2);
                    } else {
                        offX = 0;
                        offY = 0;
                    }
                    switch (laneCellTypes[lane][cell]) {
                        case 0:
                            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the
                            // item's top-left corner.
                            graphics.drawRegion(itemImage, 0, 0, 24, 24, 0, laneCells[lane][cell] + scrollX + offX,
                                    pets[lane].getY() + scrollY + 4 + offY, 20);
                            break;
                        case 1:
                            graphics.drawRegion(itemImage, 24, 0, 24, 24, 0, laneCells[lane][cell] + scrollX + offX,
                                    pets[lane].getY() + scrollY + 4 + offY, 20);
                            break;
                        default:
                            graphics.drawRegion(itemImage, 48, 0, 24, 24, 0, laneCells[lane][cell] + scrollX + offX,
                                    pets[lane].getY() + scrollY + 4 + offY, 20);
                            break;
                    }
                }
            }
        }
    }

    private static void updateScroll() {
        // The track is 336 px tall (from 0 to 168 + 168). If it overshoots the screen, the view
        // moves up by half the overshoot each update and then snaps. With screenH = 320, scrollY goes 0
        // → −8 → −12 → −14 → −16.
        if (336 + scrollY > screenH) {
            int overflow = 336 + scrollY - screenH;
            scrollY -= overflow >> 1;
            if (336 + scrollY - screenH < 2) {
                scrollY = screenH - 336;
            }
        }
        // The ground scrolls 2 px per update while scrolling is set. startRaceRun sets it, and
        // reaching the finish phase or the x-700 stop clears it.
        if (scrolling) {
            backgroundScroll--;
            scrollX -= 2;
        }
        // The line is 4 px wide, so it is hidden once its right edge has scrolled past x 0.
        if (finishLineX + scrollX + 4 < 0) {
            finishLineVisible = false;
        }
    }

    /**
     * Drives the room race in state 6. After the first 200 ms it re-rolls speeds by screen
     * position: behind screen x 60 gets 4, from 60 to 150 gets 3, and anywhere else gets a random
     * 1 to 3. A pet exactly at 60 takes the random branch. While racing, every pet moves until
     * track x 700.
     */
    private void updatePreview() {
        if (!finishing && System.currentTimeMillis() - lastSpeedChange > 200L) {
            for (int i = 0; i < pets.length; i++) {
                // nextInt(3) yields 0 to 2, so the result is 1 to 3.
                int speed = random.nextInt(3) + 2 - 1;
                if (pets[i].getX() + scrollX - 60 < 0) {
                    pets[i].setSpeed(4);
                } else if (pets[i].getX() + scrollX - 60 > 0 && pets[i].getX() + scrollX - 150 < 0) {
                    pets[i].setSpeed(3);
                } else {
                    pets[i].setSpeed(speed);
                }
            }
        }
        if (racing) {
            for (int i = 0; i < pets.length; i++) {
                pets[i].update();
                // Runners stop at world x 700. The last index is the local player (see state 6),
                // and its arrival is reported to the server once, on the move that reaches 700.
                if (pets[i].getX() >= 700) {
                    pets[i].stop();
                    scrolling = false;
                } else {
                    pets[i].moveRight();
                    if (pets[i].getX() >= 700 && i == runnerNames.length - 1) {
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest462();
                    }
                }
                // Pet index 2 passing the finish line ends the race and queues the results.
                // finishing is never set in this path, so the test does not fire here.
                if (finishing && finishOrder != null && 2 == i && pets[i].getX() > finishLineX) {
                    racing = false;
                    queueState(9);
                }
            }
        }
    }

    /**
     * Drives the local race in state 7. After the 4 s countdown, speeds are re-rolled every 200
     * ms, with catch-up for pets near the left edge and bias toward finishOrder after 15 s. The
     * finish line opens by distance or time. Once it reaches screen x screenW − 50, scrolling
     * stops and the final sprint begins.
     */
    private void updateRace() {
        if (subState == 4) {
            // countdown before the start
            if (System.currentTimeMillis() - raceStartTime > 4000L) {
                startRaceRun();
                raceStartTime = System.currentTimeMillis();
                nextSubState = 5;
            }
            return;
        }
        if (!finishing) {
            // leaderX starts at 0, so pet 0 stays the leader unless some pet is past track x 0.
            int leaderX = 0;
            int leader = 0;
            int speed = 0;
            if (System.currentTimeMillis() - lastSpeedChange > 200L) {
                for (int i = 0; i < pets.length; i++) {
                    if (pets[i].getX() > leaderX) {
                        leaderX = pets[i].getX();
                        leader = i;
                    }
                    speed = random.nextInt(3) + 2 - 1;
                    // A pet less than 20 px from the left screen edge gets speed 3 to catch up.
                    // This check comes before the finishOrder bias.
                    if (pets[i].getX() + scrollX - 20 < 0) {
                        pets[i].setSpeed(3);
                    } else if (System.currentTimeMillis() - raceStartTime > 15000L) {
                        // late in the race the final order takes over
                        if (finishOrder[0] != i && finishOrder[1] != i) {
                            if (finishOrder[2] == i) {
                                if (speed < 2) {
                                    speed++;
                                }
                            } else if (speed > 2) {
                                speed = 2;
                            }
                        } else if (speed <= 2) {
                            speed++;
                        }
                        pets[i].setSpeed(speed);
                    } else {
                        pets[i].setSpeed(speed);
                    }
                }
                // After 7.5 s, a leader that is not among the first three in finishOrder is slowed
                // to 2. speed here holds the value from the last pet in the loop, not the leader's
                // own.
                if (leaderX == pets[leader].getX() && System.currentTimeMillis() - raceStartTime > 7500L && speed > 2
                        && (finishOrder[0] != leader && finishOrder[1] != leader && finishOrder[2] != leader)) {
                    pets[leader].setSpeed(2);
                }
                lastSpeedChange = System.currentTimeMillis();
            }
            if (!finishLineVisible) {
                // The finish line opens at the right screen edge once the leader passes two thirds
                // of the screen (160 when screenW = 240), or after 20 s.
                if (leaderX + scrollX > (screenW << 1) / 3 || System.currentTimeMillis() - raceStartTime > 20000L) {
                    openFinishLine(screenW);
                }
            } else if (Math.abs(finishLineX + scrollX + 50 - screenW) < 2) {
                // The line opens at screen x screenW and moves 2 px per update, so the gap to screenW − 50
                // runs 50, 48, ..., 0. The test below 2 matches exactly once, and then scrolling
                // stops and the finish phase begins.
                scrolling = false;
                finishing = true;
                // Only when finishOrder names every pet: the expected winner sprints at 3 and the
                // rest run at 2, which lets it pull ahead over the last stretch.
                if (finishOrder.length == pets.length) {
                    for (int i = 0; i < pets.length; i++) {
                        if (pets[i] != null) {
                            if (finishOrder[0] == i) {
                                pets[i].setSpeed(3);
                            } else {
                                pets[i].setSpeed(2);
                            }
                        }
                    }
                }
            }
        }
        // Pet index 2 crossing the line ends the race once finishing is set. The results state
        // then lays the pets out by finishOrder.
        if (racing) {
            for (int i = 0; i < pets.length; i++) {
                pets[i].update();
                pets[i].moveRight();
                if (finishing && finishOrder != null && 2 == i && pets[i].getX() > finishLineX) {
                    racing = false;
                    queueState(9);
                }
            }
        }
    }

    /**
     * In substate 1 only the highlighted pet walks. When the highlight moves, the previous pet is
     * stopped and updated once so it freezes. In substate 3 every pet walks.
     */
    private static void updateBetMenu() {
        if (subState == 1) {
            int previous = selectedPet;
            selectedPet = menu.getSelectedIndex();
            if (previous != selectedPet) {
                pets[previous].stop();
                pets[previous].update();
            }
            pets[selectedPet].moveLeft();
            pets[selectedPet].update();
            return;
        }
        if (subState == 3) {
            for (int i = 0; i < pets.length; i++) {
                pets[i].moveLeft();
                pets[i].update();
            }
        }
    }

    /**
     * Reveals one row per second while revealY is at or below resultY. Example with six rows:
     * revealY goes resultY+150, +125, ..., resultY, then resultY−25. That is seven steps, and key
     * 20 in state 9 works after the sixth.
     */
    private static void updateResults() {
        for (int i = 0; i < pets.length; i++) {
            pets[i].moveLeft();
            pets[i].update();
        }
        if (revealY >= resultY && System.currentTimeMillis() - lastSpeedChange > 1000L) {
            revealY -= 25;
            lastSpeedChange = System.currentTimeMillis();
        }
    }

    /**
     * Keeps the first Graphics it is given in this.graphics and draws through that field. When
     * offScreen is set, it swaps in the buffer's Graphics, draws the state, copies the buffer to
     * the screen and swaps back. The status bar and message dialog come after the copy, so they
     * are drawn straight to the screen.
     */
    public final void onPaint(Graphics g) {
        if (this.graphics == null) {
            this.graphics = g;
        }
        if (offScreen) {
            Graphics bufferGraphics = offBuffer.getGraphics();
            screenGraphics = this.graphics;
            this.graphics = bufferGraphics;
        }
        switch (state) {
            case 0:
            case 1:
                drawBackground();
                npcManager.paintBack(graphics, 0, 0);
                npcManager.paint(graphics, 0, 0);
                SpriteBank.drawImage(graphics, pillarFrame, 65, NPC_Y + 28, 0);
                SpriteBank.drawImage(graphics, pillarFrame, RIGHT_NPC_X - 20, NPC_Y + 28, 0);
                // The arrow marks the NPC that key 5 or 18 will use. It bobs 2 px, switching every
                // 400 ms over an 800 ms cycle.
                if (leftSelected) {
                    if (System.currentTimeMillis() % 800L < 400L) {
                        SpriteBank.drawImage(graphics, arrowFrame, 70, NPC_Y + 5, 0);
                    } else {
                        SpriteBank.drawImage(graphics, arrowFrame, 70, NPC_Y + 7, 0);
                    }
                } else if (System.currentTimeMillis() % 800L < 400L) {
                    SpriteBank.drawImage(graphics, arrowFrame, RIGHT_NPC_X - 15, NPC_Y + 5, 0);
                } else {
                    SpriteBank.drawImage(graphics, arrowFrame, RIGHT_NPC_X - 15, NPC_Y + 7, 0);
                }
                if (state == 1) {
                    menu.paint(graphics);
                }
                break;
            case 2:
                graphics.setColor(44700);
                graphics.fillRect(0, 0, screenW, screenH);
                graphics.setColor(16777215);
                UiUtil.fontSmall.drawString(graphics, StringTable.getString(317), 75, 1, 0);
                if (rooms != null) {
                    // rooms are laid out three per row
                    int size = rooms.size();
                    // Shows a window of four grid rows, three rooms per row. A selection past row
                    // 2 keeps the window at rows (row − 2) to (row + 1), and a selection near the
                    // end pins the window to the last four rows. rows counts a partial last row too.
                    int row = selectedRoom / 3;
                    int rows = (size + 2) / 3;
                    // Examples: 20 rooms give rows = 7. Selecting room 19 (row 6) shows rows 3 to
                    // 6, and selecting room 10 (row 3) shows rows 1 to 4. Five rooms give rows =
                    // 2, so the window is rows 0 to 1.
                    int firstRow = row > 2 ? row >= rows - 1 ? rows - 3 - 1 : row - 2 : 0;
                    int lastRow = row > 2 ? row >= rows - 1 ? rows - 1 : row + 1 : Math.min(3, rows - 1);
                    for (int r = firstRow; r <= lastRow; r++) {
                        // Grid cells are 68 px apart vertically from y 45 and 83 px apart
                        // horizontally from x 32. cx and cy mark the centre of a room's 40 px
                        // square.
                        int cy = 45 + (r - firstRow) * 68;
                        // Only the last row of the list can be partial, and it holds size % 3 rooms.
                        int columns = r == rows - 1 && size % 3 != 0 ? size % 3 : 3;
                        for (int col = 0; col < columns; col++) {
                            int cx = 32 + col * 83;
                            graphics.setColor(16711680);
                            graphics.fillRect(cx - 20, cy, 40, 2);
                            graphics.fillRect(cx, cy - 20, 2, 40);
                            graphics.setColor(16317888);
                            int index = r * 3 + col;
                            Object[] room = (Object[]) rooms.elementAt(index);
                            int seats = ((Integer) room[3]).intValue();
                            // Four seat markers at the square's corners, in the order top-left,
                            // top-right, bottom-left, bottom-right. The first room[3] of them get
                            // the image, and the rest get a dash.
                            for (int seat = 0; seat < 4; seat++) {
                                int sx = seat % 2 == 0 ? cx - 20 : cx + 20 - 12;
                                int sy = seat < 2 ? cy - 20 : cy + 20 - 12;
                                if (seat < seats) {
                                    graphics.drawImage(negativeImage, sx, sy, 0);
                                } else {
                                    graphics.drawString("-", sx, sy, 0);
                                }
                            }
                            if (index == selectedRoom) {
                                graphics.setColor(255);
                                graphics.drawRect(cx - 20 - 6, cy - 20 - 6, 52, 52);
                            }
                            graphics.setColor(16777215);
                            UiUtil.fontSmall.drawString(graphics, ((Long) room[2]).longValue() + "hào", cx - 20, cy + 20 + 3, 0);
                        }
                    }
                    graphics.setColor(16777215);
                    UiUtil.fontSmall.drawString(graphics, "" + (selectedRoom + 1), screenW - 12,
                            (screenH - SCROLL_BAR_HEIGHT >> 1) - 20, 0);
                    graphics.setColor(255);
                    graphics.fillRect(screenW - 12, screenH - SCROLL_BAR_HEIGHT >> 1, 6, SCROLL_BAR_HEIGHT);
                    // The thumb moves with firstRow over rows − 3 steps, and max(1, …) keeps the
                    // divisor positive for short lists. Example: screenH 320 (track 270 px from y
                    // 25) and rows 7 with firstRow 3 gives 25 + 810 / 4 = 227.
                    int barY = (screenH - SCROLL_BAR_HEIGHT >> 1) + firstRow * SCROLL_BAR_HEIGHT / Math.max(1, rows - 3);
                    graphics.setColor(16711935);
                    graphics.fillRect(screenW - 11, barY, 4, 37);
                }
                break;
            case 3:
                drawRoomInfo();
                break;
            case 4:
                drawRoomInfo();
                menu.paint(graphics);
                break;
            case 5: {
                // A 210 px wide box centred horizontally, drawn 2 px larger in the outer colour to
                // form a border. The clip keeps the text field inside it.
                int left = screenW - 210 >> 1;
                graphics.setClip(left - 2, 118, 214, 94);
                graphics.setColor(11162880);
                graphics.fillRoundRect(left - 2, 118, 214, 94, 15, 15);
                graphics.setColor(9631231);
                graphics.fillRoundRect(left, 120, 210, 90, 15, 15);
                UiUtil.fontTiny.drawString(graphics, StringTable.getString(487), (screenW - 210 >> 1) + 10, 125, 0);
                textInputField.paint(graphics);
                break;
            }
            case 6:
            case 7:
                drawSky();
                drawGround();
                drawLaneItems();
                drawRunners();
                if (4 == subState && 5 != nextSubState) {
                    // The cast applies before /1000. Example: elapsed 500 or 1000 shows 3, 1001 to
                    // 2000 shows 2, and 3001 and later shows the start text. At 4 s updateRace
                    // queues substate 5, and the 5 != nextSubState test hides both at once.
                    int countdown = 3 - (int) (System.currentTimeMillis() - raceStartTime - 1L) / 1000;
                    if (countdown > 0) {
                        UiUtil.fontSmall.drawString(graphics, String.valueOf(countdown), screenW >> 1, screenH >> 1, 0);
                        break;
                    }
                    if (countdown == 0) {
                        UiUtil.fontSmall.drawString(graphics, StringTable.getString(686), screenW >> 1, screenH >> 1, 0);
                    }
                }
                break;
            case 8:
                drawBackground();
                drawBetMenu();
                break;
            case 9:
                drawBackground();
                drawFinishScreen();
                break;
            case 10:
                drawBackground();
                UiUtil.fontSmall.drawString(graphics, StringTable.getString(283) + " " + helpPage, screenW >> 1, 1, 1);
                menu.paint(graphics);
                break;
            case 11:
                drawBackground();
                if (resultsShown) {
                    resultMenu.paintWidget(graphics);
                }
                break;
            case 12:
                drawBackground();
                shopMenu.paintWidget(graphics);
                break;
            case 13:
                drawBackground();
                shopMenu.paintWidget(graphics);
                inputDialog.paint(graphics);
                break;
            case 14:
                drawBackground();
                menu.paint(graphics);
                drawRunners();
                break;
            default:
                break;
        }
        if (offScreen) {
            this.graphics = screenGraphics;
            screenGraphics.drawImage(offBuffer, 0, 0, 0);
        }
        if (showStatusBar) {
            drawStatusBar();
        }
        // Shown while messageShown holds, or for 1 s after messageTime. The validation messages of
        // state 5 use the timed path because they do not set messageShown. Otherwise the dialog is
        // hidden.
        if (messageDialog.isActive()) {
            if (messageShown || System.currentTimeMillis() - messageTime < 1000L) {
                messageDialog.paint(g);
                return;
            }
            messageDialog.hide();
        }
    }

    /**
     * Draws the bar frame at each x from 0 to screenW with anchor TOP | LEFT at screenH − 20, then
     * the three statusArgs texts at the left edge, the centre and the right edge.
     */
    private void drawStatusBar() {
        int x = 0;
        while (x <= screenW) {
            SpriteBank.drawImage(graphics, statusBarFrame, x++, screenH - 20, 20);
        }
        UiUtil.fontSmall.drawString(graphics, StringTable.getString(statusArgs[0]), 5, screenH - 20, 0);
        UiUtil.fontSmall.drawString(graphics, StringTable.getString(statusArgs[1]), screenW >> 1, screenH - 20, 1);
        UiUtil.fontSmall.drawString(graphics, StringTable.getString(statusArgs[2]), screenW - 5, screenH - 20, 2);
    }

    /**
     * scrollX only ever decreases from 0, so scrollX % 24 is between −23 and 0 and the first lane
     * tile always covers the left edge. The banner sits centred above the track top at y 168 and
     * carries a fixed text and timerText.
     */
    private void drawBackground() {
        drawSky();
        for (int x = scrollX % 24; x < screenW; x += 24) {
            graphics.drawImage(laneImage, x, 168 + scrollY, 0);
        }
        int bannerY = 168 - bannerImage.getHeight();
        graphics.drawImage(bannerImage, screenW - bannerImage.getWidth() >> 1, bannerY - 12, 0);
        UiUtil.fontSmall.drawString(graphics, StringTable.getString(322), screenW >> 1, bannerY - 5, 1);
        UiUtil.fontSmall.drawString(graphics, timerText, screenW >> 1, bannerY + 10, 1);
    }

    /**
     * Draws the room heading (selectedRoom + 1), the joined stake from betAmount and the local
     * name. Then it lists one player per line from y 100, with a tag after the name when flag [3]
     * is set and a tag at x 70 when flag [2] is set.
     */
    private void drawRoomInfo() {
        graphics.setColor(44700);
        graphics.fillRect(0, 0, screenW, screenH);
        graphics.setColor(16777215);
        UiUtil.fontSmall.drawString(graphics, StringTable.getString(323) + (selectedRoom + 1), 75, 1, 0);
        UiUtil.fontSmall.drawString(graphics, StringTable.getString(316) + betAmount + " hào", 115, 21, 0);
        UiUtil.fontSmall.drawString(graphics, GameScreen2.playerName, 40, 21, 0);
        if (players == null) {
            return;
        }
        for (int i = 0; i < players.size(); i++) {
            Object[] entry = (Object[]) players.elementAt(i);
            UiUtil.fontTiny.drawString(graphics, (String) entry[0], 100, i * UiUtil.fontTiny.getHeight() + 100, 0);
            if (((Boolean) entry[3]).booleanValue()) {
                UiUtil.fontSmall.drawString(graphics, StringTable.getString(147), UiUtil.fontTiny.stringWidth((String) entry[0]) + 107,
                        i * UiUtil.fontTiny.getHeight() + 100, 0);
            }
            if (((Boolean) entry[2]).booleanValue()) {
                UiUtil.fontSmall.drawString(graphics, StringTable.getString(685), 70, i * UiUtil.fontTiny.getHeight() + 100, 0);
            }
        }
    }

    /**
     * In substates 1 and 3 it draws the pet list with runners and grouped odds. In substate 2 it
     * draws the last buffered pet list from offBuffer behind the stake menu, with a coin on each
     * stake row 25 px apart.
     */
    private void drawBetMenu() {
        if (subState != 1 && subState != 3) {
            if (subState == 2) {
                graphics.drawImage(offBuffer, 0, 0, 0);
                menu.paint(graphics);
                for (int i = 0; i < betAmounts.length; i++) {
                    SpriteBank.drawImage(graphics, coinFrame, menu.x + 50, menu.y + 15 + i * 25 + 3, 20);
                }
            }
        } else {
            menu.paint(graphics);
            drawRunners();
            // petOdds holds pairs of pet index and odds
            for (int i = 0; i < petOdds.length; i += 2) {
                UiUtil.fontTiny.drawString(graphics, CountdownTimer.addDotSeparators(petOdds[i + 1] + ""),
                        menu.x + (menu.width >> 1) + 30, menu.y + 15 + petOdds[i] * 25, 2);
                SpriteBank.drawImage(graphics, coinFrame, menu.x + (menu.width >> 1) + 35, menu.y + 15 + petOdds[i] * 25 + 3, 20);
            }
            if (subState == 3) {
                drawOdds();
            }
        }
    }

    /**
     * Repeats the odds under a heading, with unformatted numbers, only when at least one pair
     * exists.
     */
    private void drawOdds() {
        if (petOdds.length <= 0) {
            return;
        }
        UiUtil.pool1.drawString(graphics, StringTable.getString(106), screenW >> 1, 10, 1);
        for (int i = 0; i < petOdds.length; i += 2) {
            UiUtil.fontTiny.drawString(graphics, petOdds[i + 1] + "", menu.x + (menu.width >> 1) + 30,
                    menu.y + 15 + petOdds[i] * 25, 2);
            SpriteBank.drawImage(graphics, coinFrame, menu.x + (menu.width >> 1) + 35, menu.y + 15 + petOdds[i] * 25 + 3, 20);
        }
    }

    /**
     * Draws every non-null pet shifted by the scroll offsets. When runnerNames is non-empty, it
     * draws the name 25 px above each pet, in the larger font for the local player's name. It then
     * needs at least as many names as pets, which is why startRace clears runnerNames before the
     * six shop pets are drawn.
     */
    private void drawRunners() {
        for (int i = 0; i < pets.length; i++) {
            if (pets[i] != null) {
                pets[i].paint(graphics, scrollX, scrollY);
            }
            if (runnerNames != null && runnerNames.length > 0) {
                if (runnerNames[i].equals(GameScreen2.playerName)) {
                    UiUtil.fontMedium.drawString(graphics, runnerNames[i], scrollX + pets[i].getX(), pets[i].getY() - 25, 0);
                } else {
                    UiUtil.fontTiny.drawString(graphics, runnerNames[i], scrollX + pets[i].getX(), pets[i].getY() - 25, 0);
                }
            }
        }
    }

    /**
     * Moves the shared menu to frame the list, then clips from revealY down. Rows above revealY
     * stay hidden, so places appear from last to first. The full-screen clip is restored at the
     * end.
     */
    private void drawFinishScreen() {
        UiUtil.pool1.drawString(graphics, StringTable.getString(288), screenW >> 1, 10, 1);
        menu.x = resultX - 20;
        menu.y = resultY - 10;
        menu.paint(graphics);
        graphics.setClip(0, revealY, screenW, screenH);
        for (int i = 0; i < finishOrder.length; i++) {
            int rowY = resultY + i * 25;
            UiUtil.fontMedium.drawString(graphics, (i + 1) + "", resultX, rowY + 10, 0);
            UiUtil.fontTiny.drawString(graphics, petNames[finishOrder[i]], resultX + 10, rowY + 5, 0);
        }
        drawRunners();
        graphics.setClip(0, 0, screenW, screenH);
    }

    /**
     * The sky repeats every 144 px using backgroundScroll. The fence repeats every 24 px using
     * scrollX, so the fence moves at track speed.
     */
    private void drawSky() {
        for (int x = backgroundScroll % 144; x < screenW; x += 144) {
            graphics.drawImage(skyImage, x, scrollY, 0);
        }
        for (int x = scrollX % 24; x < screenW; x += 24) {
            graphics.drawImage(fenceImage, x, 120 + scrollY, 0);
        }
    }

    /**
     * Fills from the track top (168 + scrollY) to the bottom of the screen with a checkerboard of
     * the two ground tiles. Each row ends with a 2 px band at its top, and the starting tile flips
     * every row. The finish line is filled last in the current colour.
     */
    private void drawGround() {
        int x = scrollX % 24;
        int y = 168 + scrollY;
        int useFirst;
        // The tile parity follows scrollX / 24, so the pattern stays attached to the track while
        // scrolling. Example: scrollX −30 gives −1, and −1 % 2 = −1, so the row starts with
        // groundTileAlt; scrollX −50 gives −2, so it starts with groundTile.
        int rowStart = useFirst = scrollX / 24 % 2 == 0 ? 1 : 0;
        // checkerboard of two ground tiles, alternating per row
        while (y < screenH) {
            if (useFirst != 0) {
                graphics.drawImage(groundTile, x, y, 0);
            } else {
                graphics.drawImage(groundTileAlt, x, y, 0);
            }
            x += 24;
            useFirst = useFirst == 0 ? 1 : 0;
            // A row ends once x passes screenW. x then returns to the scroll phase and y moves
            // down one 24 px row.
            if (x > screenW) {
                graphics.setColor(-1);
                graphics.fillRect(0, y, screenW, 2);
                x = scrollX % 24;
                y += 24;
                useFirst = rowStart = rowStart == 0 ? 1 : 0;
            }
        }
        if (finishLineVisible) {
            graphics.fillRect(finishLineX + scrollX, 168 + scrollY, 4, 168);
        }
    }

    /**
     * Routes a key by state. While a message is open, only key 20 acts: it closes the message and
     * re-enters the current state directly. That restores the status texts and menus, which
     * showMessageText had overwritten.
     */
    public final void onKeyPressed(int key) {
        if (messageShown) {
            if (key == 20) {
                hideMessage();
                enterState(state);
            }
            return;
        }
        switch (state) {
            case 0:
                switch (key) {
                    case 4:
                    case 14:
                        leftSelected = true;
                        break;
                    case 5:
                    case 18:
                        // Key 5 or 18 asks the server through the NPC under the arrow, 440 for the
                        // left and 442 for the right, and shows message 1 until a reply changes
                        // things.
                        if (leftSelected) {
                            ProtocolSender.getInstance();
                            ProtocolSender.sendRequest440();
                        } else {
                            ProtocolSender.getInstance();
                            ProtocolSender.sendRequest442();
                        }
                        showMessage(1, true);
                        break;
                    case 6:
                    case 15:
                        leftSelected = false;
                        break;
                    case 19:
                        queueState(1);
                        break;
                    case 20:
                        if (key == 20) {
                            GameScreen2.enterMap(1, 2);
                            GameScreen2.setMapFlag();
                            // Key 20 leaves the minigame: it enters map 1 at position 2 and
                            // switches to page 22.
                            gotoPage((short) 22);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 1: {
                // The menu handles movement keys first, so getSelectedIndex already reflects this
                // key.
                menu.handleKey(key);
                int selected = menu.getSelectedIndex();
                if (key == 18) {
                    switch (selected) {
                        case 0:
                            menu.setVisible(false);
                            ProtocolSender.getInstance();
                            ProtocolSender.sendRequest458Int(0);
                            showMessage(1, true);
                            break;
                        case 1:
                            menu.setVisible(false);
                            ProtocolSender.getInstance();
                            ProtocolSender.sendRequest458Int(1);
                            showMessage(1, true);
                            break;
                        case 2:
                            ProtocolSender.getInstance();
                            ProtocolSender.sendRequest458();
                            showMessage(1, true);
                            break;
                        case 3:
                            queueState(10);
                            break;
                        case 4:
                            queueState(2);
                            break;
                        default:
                            break;
                    }
                }
                if (key == 20) {
                    // The argument is read before queueState overwrites prevState, so this returns
                    // to the state shown before the menu.
                    queueState(prevState);
                }
                return;
            }
            case 2:
                if (key == 20) {
                    queueState(0);
                }
                if (rooms != null) {
                    // Keys 12 or 8 and 13 or 2 move a whole grid row of three, and 14 or 4 and 15
                    // or 6 move one room. Moving down needs selectedRoom < size − 3. Example: with
                    // 8 rooms, room 4 moves to 7, but room 5 stays.
                    if (key == 12 || key == 8) {
                        if (selectedRoom >= 3) {
                            selectedRoom -= 3;
                        }
                    } else if (key == 13 || key == 2) {
                        if (selectedRoom < rooms.size() - 3) {
                            selectedRoom += 3;
                        }
                    } else if (key == 14 || key == 4) {
                        if (selectedRoom > 0) {
                            selectedRoom--;
                        }
                    } else if (key == 15 || key == 6) {
                        if (selectedRoom < rooms.size() - 1) {
                            selectedRoom++;
                        }
                    } else if ((key == 18 || key == 5) && selectedRoom != rooms.size() - 1) {
                        Object[] room = (Object[]) rooms.elementAt(selectedRoom);
                        String roomName = (String) room[0];
                        // Remembers the room's stake for drawRoomInfo before asking to join with
                        // request 445.
                        betAmount = ((Long) room[2]).longValue();
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest445(roomName);
                    }
                }
                return;
            case 3:
                switch (key) {
                    case 18:
                        ProtocolSender.getInstance();
                        // Sends the value before the toggle, then flips it and re-enters state 3
                        // so the status text follows the new value.
                        ProtocolSender.sendRequest448((String) ((Object[]) rooms.elementAt(selectedRoom))[0], readyState);
                        readyState = !readyState;
                        enterState(state);
                        break;
                    case 19:
                        queueState(4);
                        break;
                    case 20:
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest446((String) ((Object[]) rooms.elementAt(selectedRoom))[0]);
                        break;
                    default:
                        break;
                }
                return;
            case 4: {
                menu.handleKey(key);
                int selected = menu.getSelectedIndex();
                if (key == 18) {
                    if (choosingInvitee) {
                        if (players.size() <= 0) {
                            showMessageText(-1, StringTable.getString(324), false);
                            return;
                        }
                        // The invited player is taken out of the local list before request 453, so
                        // a later invite menu no longer offers them.
                        String playerName = (String) ((Object[]) players.elementAt(selected))[0];
                        String roomName = (String) ((Object[]) rooms.elementAt(selectedRoom))[0];
                        players.removeElementAt(selected);
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest453(roomName, playerName);
                        menu.setVisible(false);
                        queueState(3);
                        choosingInvitee = false;
                        enterState(state);
                        return;
                    }
                    switch (selected) {
                        case 0:
                            // Both actions need canBet. Without it the first shows message 313 and
                            // the second message 309.
                            if (!canBet) {
                                showMessage(313, false);
                                return;
                            }
                            queueState(5);
                            break;
                        case 1:
                            if (!canBet) {
                                showMessage(309, false);
                                break;
                            }
                            if (players.size() <= 0) {
                                showMessageText(-1, StringTable.getString(324), false);
                                break;
                            }
                            showInviteMenu();
                            break;
                        default:
                            break;
                    }
                }
                if (key == 20) {
                    queueState(prevState);
                }
                return;
            }
            case 5: {
                String message = null;
                switch (key) {
                    // Checks in order: empty text, not a number (an int overflow also throws
                    // here), at most 0, above 100000. Each failure clears the field and leaves the
                    // switch without changing state. Example: "12a" hits the parse error, and
                    // "250000" hits the upper limit.
                    case 18: {
                        if ("".equals(textInputField.getText())) {
                            message = StringTable.getString(121);
                            textInputField.setText("");
                            break;
                        }
                        int amount;
                        try {
                            amount = Integer.parseInt(textInputField.getText());
                        } catch (NumberFormatException e) {
                            message = StringTable.getString(123) + 100000 + "|và lớn hơn 0";
                            textInputField.setText("");
                            break;
                        }
                        if (amount <= 0) {
                            message = StringTable.getString(122) + 0;
                            textInputField.setText("");
                            break;
                        }
                        if (amount > 100000) {
                            message = StringTable.getString(123) + 100000;
                            textInputField.setText("");
                            break;
                        }
                        String roomName = (String) ((Object[]) rooms.elementAt(selectedRoom))[0];
                        // A valid stake is kept in betAmount for drawRoomInfo and sent with
                        // request 447 before the screen returns to state 3.
                        betAmount = amount;
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest447(roomName, amount);
                        queueState(3);
                    }
                    // falls through
                    case 20:
                        queueState(3);
                        // falls through
                    default:
                        textInputField.handleKey(key, KeyMapper.lastChar);
                        break;
                }
                // These messages set messageTime but not messageShown, so onPaint keeps them up
                // for 1 s and keys stay live.
                if (message != null) {
                    messageDialog.show(message, false);
                    messageTime = System.currentTimeMillis();
                }
                return;
            }
            case 6:
                return;
            case 7:
                switch (key) {
                    case 20:
                        // Leaving the local race drops the runners and asks for garbage collection
                        // before going back to state 0.
                        pets = null;
                        System.gc();
                        queueState(0);
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                menu.handleKey(key);
                if (key == 18) {
                    // In substate 1, key 18 stores the highlighted pet and opens the stake list.
                    // In substate 2, it sends request 441 with that pet index and the chosen
                    // stake.
                    if (subState != 1) {
                        if (subState == 2) {
                            selectedBet = betAmounts[menu.getSelectedIndex()];
                            ProtocolSender.getInstance();
                            ProtocolSender.sendRequest441(selectedPet, selectedBet);
                            showMessage(1, true);
                        }
                        return;
                    }
                    selectedPet = menu.getSelectedIndex();
                    nextSubState = 2;
                } else if (key == 20) {
                    if (subState == 1) {
                        queueState(0);
                    } else {
                        // Key 20 from substate 2 or 3 always returns to substate 1, whichever path
                        // is taken. Substate 1 leaves to state 0, and other substates ignore the
                        // key.
                        if (subState != 2) {
                            if (subState != 3) {
                                return;
                            }
                            if (prevSubState == 1) {
                                nextSubState = prevSubState;
                                return;
                            }
                        }
                        nextSubState = 1;
                    }
                }
                return;
            case 9:
                // Key 20 is accepted only once the reveal has uncovered the first row.
                if (key == 20 && revealY <= resultY) {
                    queueState(0);
                }
                return;
            case 10:
                // Key 18 cycles the help pages 6 → 7 → 8 → 6. Key 20 leaves from any page.
                if (subState == 6) {
                    if (key == 18) {
                        nextSubState = 7;
                    }
                } else if (subState == 7) {
                    if (key == 18) {
                        nextSubState = 8;
                    }
                } else if (subState == 8 && key == 18) {
                    nextSubState = 6;
                }
                if (key == 20) {
                    queueState(0);
                }
                return;
            case 11:
                resultMenu.handleKey(key);
                switch (key) {
                    case 20:
                        resultsShown = false;
                        queueState(0);
                        break;
                    default:
                        break;
                }
                return;
            case 12:
                shopMenu.handleKey(key);
                switch (key) {
                    case 18:
                        queueState(13);
                        // The selected row's value becomes shopItem for request 463, and state 13
                        // then asks for a quantity.
                        shopItem = shopMenu.getSelectedValue();
                        break;
                    case 20:
                        queueState(0);
                        break;
                    default:
                        break;
                }
                return;
            case 13:
                // The dialog gets every key first, so a typed character is in the text before key
                // 18 is checked.
                inputDialog.handleKey(key, KeyMapper.lastChar);
                switch (key) {
                    case 18:
                        try {
                            // Surrounding spaces are trimmed. Text that is not a number is
                            // silently ignored and the dialog stays open.
                            shopQuantity = Integer.parseInt(inputDialog.getText().trim());
                        } catch (NumberFormatException e) {
                            break;
                        }
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest463(shopPet, shopItem, shopQuantity);
                        showMessage(1, true);
                        break;
                    case 19:
                        queueState(12);
                        return;
                    default:
                        break;
                }
                break;
            case 14:
                menu.handleKey(key);
                switch (key) {
                    case 18:
                        queueState(12);
                        shopPet = menu.getSelectedIndex();
                        break;
                    case 20:
                        queueState(0);
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Releases images, lists and the singleton. The next getInstance builds a new page, and onShow
     * must run before any update or paint, since menu, messageDialog, random and statusArgs stay
     * null until then.
     */
    public final void onLeave() {
        groundTileAlt = null;
        groundTile = null;
        bannerImage = null;
        skyImage = null;
        negativeImage = null;
        laneImage = null;
        fenceImage = null;
        offBuffer = null;
        petOdds = null;
        statusArgs = null;
        finishOrder = null;
        rooms = null;
        textInputField = null;
        pets = null;
        menu = null;
        screenGraphics = null;
        graphics = null;
        instance = null;
        random = null;
        messageDialog = null;
        npcManager = null;
        avatar = null;
    }

    // replaces each source color with the matching target color, keeping alpha
    private static Image recolor(Image image, int[] sourceColors, int[] targetColors) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            for (int c = 0; c < sourceColors.length; c++) {
                if (sourceColors[c] == (pixels[i] & 0xffffff)) {
                    pixels[i] = targetColors[c] | pixels[i] & ~0xffffff;
                    break;
                }
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Kind 1 selects the second name and palette set, and any other value the first. petKind is
     * also what Pet.create uses for the local race and the pet list.
     */
    public static void setPetKind(byte kind) {
        RaceScreen.petKind = kind;
        switch (kind) {
            case 1:
                petNames = PET_NAMES_B;
                skinColors = SKIN_COLORS_B;
                return;
            default:
                petNames = PET_NAMES_A;
                skinColors = SKIN_COLORS_A;
                return;
        }
    }

    /**
     * Needs statusArgs, which onShow creates and onLeave clears.
     */
    private static void setStatus(int left, int center, int right) {
        statusArgs[0] = left;
        statusArgs[1] = center;
        statusArgs[2] = right;
    }

    /**
     * Turns a screen x into a track x. Example: scrollX −400 with screenW 240 gives finishLineX
     * 640, which is drawn at screen x 240.
     */
    private static void openFinishLine(int x) {
        finishLineVisible = true;
        finishLineX = x - scrollX;
    }

    private static void startRaceRun() {
        // Sets the race in motion: the ground scrolls and the pets move on each update, and the
        // finish phase is reset.
        scrolling = true;
        racing = true;
        finishing = false;
    }

    public static void queueSubState(int subState) {
        RaceScreen.nextSubState = subState;
    }

    /**
     * Records the current state as prevState at once. onUpdate records it again when it applies
     * the change. A second call before the next update replaces the first target.
     */
    public static void queueState(int newState) {
        prevState = state;
        RaceScreen.nextState = newState;
    }

    public final void setCanBuy(boolean flag) {
        this.canBet = flag;
    }

    /**
     * The flag is not read. The ready toggle always resets to its starting value.
     */
    public static void resetShowOdds(boolean flag) {
        readyState = true;
    }

    /**
     * Updates flag [3] of the first player with that name. Removing and reinserting at the same
     * index keeps the order. It needs players to be loaded, and no match leaves the list
     * unchanged.
     */
    public static void setEntryFlag(String name, boolean flag) {
        for (int i = 0; i < players.size(); i++) {
            Object[] entry = (Object[]) players.elementAt(i);
            if (((String) entry[0]).equals(name)) {
                if (flag) {
                    entry[3] = Boolean.TRUE;
                } else {
                    entry[3] = Boolean.FALSE;
                }
                players.removeElementAt(i);
                players.insertElementAt(entry, i);
                return;
            }
        }
    }

    public static void removeEntry(String name) {
        for (int i = 0; i < players.size(); i++) {
            Object[] entry = (Object[]) players.elementAt(i);
            if (((String) entry[0]).equals(name)) {
                players.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * For the local player it enables both state-4 actions, resets the ready toggle and sets the
     * state-3 status text. The matching list entry gets flag [2] set and flag [3] cleared.
     */
    public final void markOwned(String name) {
        if (name.equals(GameScreen2.playerName)) {
            canBet = true;
            readyState = true;
            setStatus(10, 147, 9);
        }
        for (int i = 0; i < players.size(); i++) {
            Object[] entry = (Object[]) players.elementAt(i);
            if (((String) entry[0]).equals(name)) {
                entry[2] = Boolean.TRUE;
                entry[3] = Boolean.FALSE;
                players.removeElementAt(i);
                players.insertElementAt(entry, i);
                return;
            }
        }
    }

    public static void showBalance(long value) {
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest452(value);
    }

    /**
     * Queues the room race and starts scrolling and racing now, so the runners move as soon as
     * state 6 is entered. It shows message 315 for 2 s and keeps the value in lastTimeout.
     */
    public final void showTimeout(long value) {
        queueState(6);
        startRaceRun();
        showTimedMessage(-1, StringTable.getString(315), true, true);
        RaceScreen.lastTimeout = value;
    }

    public final void setTimer(long millis) {
        // Truncates to whole seconds. Example: 90500 ms gives 90, shown as 1 minute 30 seconds.
        remainingSeconds = (int) (millis / 1000L);
        timerText = formatTime(remainingSeconds);
    }

    /**
     * Negative input gives an empty string. Once there is at least one hour, only the whole hours
     * are shown. Examples: 3725 gives 1 hour, 125 gives 2 minutes 5 seconds, 45 gives 45 seconds.
     */
    private static String formatTime(int seconds) {
        if (seconds < 0) {
            return "";
        }
        int minutes = seconds / 60;
        int restSeconds = seconds % 60;
        int hours = minutes / 60;
        if (hours > 0) {
            return hours + " " + StringTable.getString(331);
        }
        if (minutes > 0) {
            return minutes + " " + StringTable.getString(332) + " " + restSeconds + " " + StringTable.getString(333);
        }
        return restSeconds + " " + StringTable.getString(333);
    }

    /**
     * Builds the winners list: one Avatar per id from the parallel arrays, so every array must be
     * at least ids.length long. Item ids reported by ImageCache.findMissingItems go out with
     * request 433. In landscape the list fills nearly the whole height; otherwise it leaves 50 px
     * above and below. With no names, message 390 is shown and the state does not change.
     */
    public final void showResults(int[] ids, String[] names, long[] amounts, byte[] byteParts1, byte[] byteParts2, int[] parts1, int[] parts2, int[] parts3,
            int[] parts4, int[] parts5, int[] parts6, int[] parts7, int[] parts8, int[] parts9) {
        if (names != null && names.length != 0) {
            if (screenW > screenH) {
                resultMenu = new ListMenu(GameLayout.centerX - 110, 5, 220, screenH - 5);
            } else {
                resultMenu = new ListMenu(GameLayout.centerX - 110, 50, 220, screenH - 100);
            }
            resultMenu.setOptions(new String[]{StringTable.getString(20), "Số tiền đã thắng"});
            int length = ids.length;
            for (int i = 0; i < length; i++) {
                Avatar winner = new Avatar(names[i], ids[i], byteParts1[i], parts5[i], parts4[i], parts2[i], parts1[i], parts3[i], byteParts2[i],
                        parts6[i], parts7[i], parts8[i], parts9[i]);
                int[] missing = ImageCache.findMissingItems(winner.getVisibleSlots());
                if (missing != null && missing.length > 0) {
                    ProtocolSender.getInstance();
                    ProtocolSender.sendRequest433(winner.rank, missing);
                }
                resultMenu.addItemWithIcon(0, StringTable.getString(488), names[i], CountdownTimer.formatGrouped(amounts[i]), ids[i], winner);
            }
            resultsShown = true;
            resultMenu.visible2 = false;
            resultMenu.showMarker(true);
            queueState(11);
            return;
        }
        showMessageText(-1, StringTable.getString(390), false);
    }

    public final void showRanking(boolean success, int[] ids, long[] values) {
        if (!success) {
            showMessageText(-1, StringTable.getString(370), false);
            return;
        }
        if (ids != null && values != null) {
            // Each value is placed, in order, into the next "{}" of template 321. Values left over
            // after the last placeholder are dropped, and unused placeholders stay as written.
            // Example: "A {} B {}" with 3 and 7 gives "A 3 B 7". When ids or values is null,
            // nothing is shown.
            String[] texts = new String[values.length];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = String.valueOf(values[i]);
            }
            // fill each "{}" placeholder of the template in order
            String template = StringTable.getString(321);
            StringBuffer buffer = new StringBuffer("");
            int start = 0;
            int length = template.length();
            for (int i = 0; i < texts.length; i++) {
                int index = template.indexOf("{}", start);
                if (index != -1) {
                    buffer.append(template.substring(start, index));
                    buffer.append(texts[i]);
                    start = index + 2;
                }
            }
            buffer.append(template.substring(start, length));
            messageDialog.show(buffer.toString(), false);
            messageShown = true;
            setStatus(-1, -1, 14);
        }
    }

    public static void hideMessage() {
        messageShown = false;
        messageDialog.hide();
    }

    /**
     * Passes an empty text, so the dialog shows the looked-up string followed by two spaces.
     */
    public final void showMessage(int textId, boolean flag) {
        showMessageText(textId, "", flag);
    }

    /**
     * Replaces the status bar with only right-hand text 14. Key 20 later re-enters the state to
     * restore its own status texts.
     */
    public final void showMessageText(int textId, String text, boolean flag) {
        messageDialog.show(StringTable.getString(textId) + "  " + text, flag);
        messageShown = true;
        setStatus(-1, -1, 14);
    }

    /**
     * textId is not read: the text is prefixed with StringTable entry −1 and shown for 2 s. The
     * status bar is left as it is.
     */
    public static void showTimedMessage(int textId, String text, boolean flag, boolean flag2) {
        messageDialog.showWithTimeout(StringTable.getString(-1) + text, 2000L, flag, flag2);
        messageShown = true;
    }

    /**
     * Lays out items in six lanes. The heaviest lane gets 10 items and a lane with weight w gets
     * 10*w/max. Spacing is max*60/w plus 0 to 99 px, so heavier lanes get more and denser items.
     * Example with max 4: weight 2 gives 5 items about 120 px apart, and weight 4 gives 10 items
     * about 60 px apart.
     */
    public final void generateLaneCells() {
        // Starts at 1, so all-zero weights give zero items per lane. A lane with weight 0 gets
        // count 0, so its spacing division never runs.
        int maxWeight = 1;
        for (int i = 0; i < laneWeights.length; i++) {
            if (laneWeights[i] > maxWeight) {
                maxWeight = laneWeights[i];
            }
        }
        laneCells = new int[6][];
        laneCellTypes = new int[6][];
        Random cellRandom = new Random();
        for (int lane = 0; lane < laneCells.length; lane++) {
            int count = 10 * laneWeights[lane] / maxWeight;
            laneCells[lane] = new int[count];
            laneCellTypes[lane] = new int[count];
            int x = 0;
            for (int cell = 0; cell < count; cell++) {
                x += maxWeight * 60 / laneWeights[lane] + cellRandom.nextInt(100);
                // Odd positions are rounded up by one, so every item sits on an even x: 131
                // becomes 132.
                if (x % 2 != 0) {
                    x++;
                }
                laneCells[lane][cell] = x;
                // Item types come from the shared random, which onShow creates, while positions
                // use the local cellRandom.
                int type = random.nextInt(3);
                laneCellTypes[lane][cell] = type;
            }
        }
    }
}
