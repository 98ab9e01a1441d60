/*
 * Runs a world-map page on which the player picks one of six map nodes and enters it, with an
 * options menu, password change, chat, quit prompt and queued popup messages laid over the map.
 * One static byte, pageState, decides what onUpdate animates, what onPaint draws over the map and
 * how onKeyPressed reads each key, and each state change is followed by refreshHints so the three
 * bottom hints match the new state. onShow builds every helper and must run before the other
 * callbacks, which use those helpers; onLeave releases them. The static onConfirm and advancePopup
 * finish a password change or step through the popup queue using the same static dialog.
 */
package unnamed;

import Core.GMain;
import Core.Page;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class MapSelectScreen extends Page {
    /**
     * Image ids handed to SpriteBank: the first is the sheet that holds the landmark frames, and
     * the other two are the icons drawn during the intro in STATE_BUTTONS.
     */
    private static final short ILLUS_DATA      = 165;
    private static final short BUOC2_ILLUS1   = 166;
    private static final short BUOC2_ILLUS2   = 167;

    /**
     * onUpdate counts animTicks up once per update in STATE_ENTERING_MAP, so the map is entered on
     * the 11th update, when the count first exceeds this value.
     */
    private static final short LOADING_TICKS = 10;
    private static final String MAP_DATA_URL    = "/map/bando.dat";
    private static final String MAP_IMG_DAY     = "/map/bando.png";
    private static final String MAP_IMG_NIGHT   = "/map/bando2.png";

    /**
     * State 7 is unused. STATE_DIALOG only selects hints in refreshHints and has no key or paint
     * handling here.
     */
    private static final byte STATE_MAP = 0;
    private static final byte STATE_OPTIONS = 1;
    private static final byte STATE_DIALOG = 2;
    private static final byte STATE_CHAT = 3;
    private static final byte STATE_ACCOUNT_EDIT = 4;
    private static final byte STATE_INPUT = 5;
    private static final byte STATE_SETTINGS = 6;
    private static final byte STATE_ENTERING_MAP = 8;
    private static final byte STATE_COMPLETE = 9;
    private static final byte STATE_BUTTONS = 10;
    private static final byte STATE_PENDING_MSG = 11;
    private static final byte STATE_SHOW_POPUPS = 12;

    // marks an empty cell in the navigation grid
    private static final int SPRITE_AUTO = -1;
    /**
     * Source rectangles for the landmark animation, one row per frame, indexed by frameIndex (0 or
     * 1). Set A is drawn at node 3, B at node 2 and C at node 5, all from the spriteId sheet.
     */
    private int[][] spriteRectsA = {
        { 0, 0, 100, 74},{ 0, 74, 100, 73}	};
	private int[][] spriteRectsB = {
			   { 101, 0, 26, 24},
			   { 128, 0, 26, 24}
			};
	private int[][] spriteRectsC = {
			   { 101, 25, 28, 29},
			   { 132, 25, 24, 29}
	};
    /**
     * Node numbers that cannot be entered. isLevelBlocked compares them with mapId / 100, so the
     * entry 1 blocks node 1 (map id 100).
     */
    private int[] blockedLevels = { 1 };

    /**
     * One row of labels, read as nodeLabels[0][node] when the node markers are built in onShow.
     */
    private String[][] nodeLabels = {{"","","","","",""}};

    /**
     * Indexed by selectedNode; onPaint types the current entry out above the selected node in
     * STATE_MAP.
     */
    private String[] regionNames = {
        StringTable.getString(634), StringTable.getString(637),
        StringTable.getString(635), StringTable.getString(636),
        StringTable.getString(638), StringTable.getString(633)
    };
    /**
     * Indexed by node number (selectedNode), in map coordinates. nodeLabels[0] and regionNames must
     * have at least as many entries as this array.
     */
    private int[][] nodePositions = {
        { 320, 271}, {  -1,  -1}, {  75, 104}, { 158, 144}, { 302,  99}, {  74, 268}
    };
    // node indices laid out by row and column for directional navigation
    private final int[][] nodeGrid = {
        {  2,   3,  SPRITE_AUTO },
		{  5,   0,  SPRITE_AUTO }
    };
    /**
     * Queued popup texts and a parallel array of their types, filled by other code before the page
     * is shown. popupTypes must be at least as long as pendingPopups, because refreshHints and the
     * key handler read popupTypes[popupIndex].
     */
    public static String[] pendingPopups = null;
    public static int[] popupTypes = null;
    /**
     * Index of the popup on screen, or -1 when none is being shown.
     */
    private static int popupIndex = -1;
    private static final int POPUP_TYPE_DEFAULT = 0;
    private static final int POPUP_TYPE_TOPUP = 1;
    private static final int POPUP_TYPE_VIP = 2;
    /**
     * How many characters of regionName are painted so far. It grows by one per paint up to the
     * name's length.
     */
    private int typedChars = 0;
    private String regionName;
    private String quitQuestion = StringTable.getString(329);
    private String[] yesNoLabels = { StringTable.getString(193),
        StringTable.getString(194) };
    private OptionPicker quitPicker;
    private int selectedNode = 0;

    private TileMapView mapView = null;
    private SettingsMenu settingsMenu = null;
    private EventListScreen eventList = null;
    private InputDialog passwordDialog = null;
    private PopupMenu optionsMenu = null;

    public static boolean overLimit = false;

    /**
     * Static, so the state outlives the instance and is read by the static helpers refreshHints,
     * onConfirm and advancePopup.
     */
    private static byte pageState = STATE_MAP;

    private int nodeCol = 0;
    private int nodeRow = 0;
    /**
     * Three columns and two rows, taken from nodeGrid at construction.
     */
    private final int nodeCols = nodeGrid[0].length;
    private final int nodeRows = nodeGrid.length;

    private int spriteId = -1;

    private MarkerLayer nodeButtons;

    private TextBox chatInput = null;

    /**
     * True while the chat text box is open in STATE_INPUT. onPaint draws the box only when this
     * flag is set.
     */
    private static boolean chatOpen = false;

    /**
     * New password kept after a change request is sent, so that onConfirm can store its hash once
     * the result arrives.
     */
    private static String newPassword = null;

    private static MessageDialog dialog = null;

    /**
     * Left, centre and right bottom-bar hints, rebuilt by refreshHints and drawn last in onPaint.
     */
    private static String[] actionHints = { ".", ".", "." };
    /**
     * Text shown in the centre hint slot during STATE_BUTTONS.
     */
    public static String actionStatus = "";

    private Avatar mapCursor = null;

    private int animTicks = 0;
    private int buttonIconA = -1;
    private int buttonIconB = -1;
    private int cursorX = 0;
    /**
     * The intro icon starts at the bottom edge, and onUpdate raises it by 10 per update.
     */
    private int cursorY = screenH;
    /**
     * Set to 1 by onUpdate once the intro cursor starts to move. onPaint draws mapCursor only when
     * it is 1.
     */
    private int scrollFlag = 0;
    /**
     * Baseline of the hint bar, 19 pixels above the bottom edge.
     */
    private int hintY = screenH - 24 + 5;

    private int frameIndex = 0;

    private int frameCounter = 0;


    /**
     * Reads the player's look and position from GameScreen2, clamping a negative map id or type to
     * 0 and replacing an empty name with the default.
     */
    public final void onShow() {
        byte playerType = GameScreen2.playerType;
        String playerName = GameScreen2.playerName;
        int playerId = GameScreen2.playerId;
        int currentMapId = GameScreen2.currentMapId;
        int avatarBody = GameScreen2.avatarSlot;
        int avatarHair = GameScreen2.bodyStyle;
        int avatarFace = GameScreen2.hairColor;
        byte playerDirection = GameScreen2.playerDirection;
        int avatarLegs = GameScreen2.hairStyle;
        int avatarPants = GameScreen2.eyeStyle;
        int avatarShirt = GameScreen2.headStyle;
        int avatarHat = GameScreen2.shoeStyle;
        int avatarShoes = GameScreen2.noseStyle;
        if (currentMapId < 0) {
            currentMapId = 0;
        }
        if (playerType < 0) {
            playerType = 0;
        }
        if (playerName.length() <= 0) {
            playerName = MapData.defaultPlayerName;
        }

        mapCursor = new Avatar(playerName, playerId,
                playerType, avatarHair,
                avatarFace, avatarBody,
                currentMapId, avatarLegs,
                playerDirection, avatarHat,
                avatarShirt, avatarPants,
                avatarShoes);

        // The 100,100 position is temporary. It is replaced below once the selected node is known.
        mapCursor.blinking = GameScreen2.mapFlag;
        mapCursor.setPosition(100, 100);
        mapCursor.posture = 0;
        mapCursor.shoutName(1);
        mapCursor.setStacks(GameScreen2.statBonus);

        // Starts in the intro animation. The popup queue or an update notice below may replace
        // this state before the first frame.
        pageState = STATE_BUTTONS;
        cursorX = 0;
        cursorY = screenH;

        dialog = new MessageDialog(screenW, screenH);
        quitPicker = new OptionPicker(quitQuestion, yesNoLabels);
        eventList = new EventListScreen();
        chatInput = new TextBox();
        // refreshHints must run after pageState is set, since the hints depend on the state.
        refreshHints();

        selectedNode = MapData.selectedIndex;

        if (selectedNode < 0) {
            selectedNode = 0;
        }

        optionsMenu = new PopupMenu();
        optionsMenu.setItems(
                new String[] { StringTable.getString(7), StringTable.getString(624),
                        StringTable.getString(625), StringTable.getString(9) }
        );
        optionsMenu.setVisible(false);

        settingsMenu = new SettingsMenu();
        passwordDialog = new InputDialog("");

        // This replaces the value taken from MapData.selectedIndex above. selectedNode ends up as
        // pendingMapId, or 0 when it is -1.
        if (MapData.pendingMapId != -1) {
            // pendingMapId is used directly as an index into nodePositions below, so it must lie
            // between 0 and 5.
            selectedNode = MapData.pendingMapId;
        } else {
            selectedNode = 0;
        }

        // The day or night image is chosen once, at show time.
        String img1 = MapData.isNightTime() ? MAP_IMG_NIGHT : MAP_IMG_DAY;
        mapView = new TileMapView(MAP_DATA_URL, img1, "");

        mapView.setSmoothScroll(true);
        mapView.setShowMarker(false);
        mapView.setScrollStep(5);
        // Turned back on in onLeave.
        TileMapView.useOffscreen = false;

        layout(screenW, screenH, 0);
        mapView.setViewport(0, 0, gameWidth, gameHeight, screenW, screenH);

        nodeButtons = new MarkerLayer();
        // Places one marker per node at its map position. Node 3's marker is moved 50 pixels down,
        // for example from (158,144) to (158,194).
        for (int check = 0; check < nodePositions.length; check++) {
            if (check == 3) {
                nodeButtons.setEntry(check, nodePositions[check][0],
                        nodePositions[check][1] + 50, nodeLabels[0][check]);
            } else {
                nodeButtons.setEntry(check, nodePositions[check][0],
                        nodePositions[check][1], nodeLabels[0][check]);
            }
        }
        // Scrolls to the chosen node and puts the cursor 30 pixels right of it and 30 above it.
        // The intro in onUpdate then moves the cursor down 2 pixels at a time until it reaches the
        // node's y.
        mapView.scrollTo(nodePositions[selectedNode][0], nodePositions[selectedNode][1]);
        mapCursor.setPosition(nodePositions[selectedNode][0] + 30, nodePositions[selectedNode][1] - 30);
        cursorX = nodePositions[selectedNode][0];

        try {
            buttonIconA = BUOC2_ILLUS1;
            buttonIconB = BUOC2_ILLUS2;
            spriteId = ILLUS_DATA;
        } catch (Exception e) {
            Debug.print(e.toString());
        }

        // Queued popups take precedence over an update notice. advancePopup shows fn.altId after
        // the last popup is closed.
        if (pendingPopups != null) {
            popupIndex = 0;
            pageState = STATE_SHOW_POPUPS;
            refreshHints();
            dialog.show(pendingPopups[popupIndex], false, true);
        } else if (fn.altId != null && fn.altId.length() > 0) {
            pageState = STATE_COMPLETE;
            refreshHints();
            dialog.show(fn.altId, false, true);
        }

        Debug.print("is over 3h: " + overLimit);
        // One-shot flag. It is cleared here so the timed 3000 ms message appears only once per
        // setting.
        if (overLimit) {
            overLimit = false;
            dialog.showWithTimeout(StringTable.getString(399), 3000L, false, false);
        }
    }


    /**
     * Releases the helpers and nulls the node and sprite arrays. Those arrays are set only by
     * field initializers, so an instance cannot be shown again after this. Restores TileMapView's
     * offscreen mode, which onShow turned off.
     */
    public final void onLeave() {
        mapCursor = null;

        dialog.release();
        dialog = null;

        nodePositions = null;
        nodeButtons.release();

        nodeLabels = null;

        mapView.dispose();
        mapView = null;

        optionsMenu.dispose();
        optionsMenu = null;

        passwordDialog.release();
        passwordDialog = null;

        settingsMenu.release();
        settingsMenu = null;

        eventList.release();
        eventList = null;

        chatInput = null;

        spriteRectsC = null;
        spriteRectsB = null;
        spriteRectsA = null;

        TileMapView.useOffscreen = true;
        Debug.printStep("CHOISE MAP", "FREE");
    }

    /**
     * Advances the cursor and the state-specific animation, then the map scroll and the dialog.
     */
    public final void onUpdate() {
        mapCursor.update();
        {
            switch (pageState) {
            case STATE_ACCOUNT_EDIT:
                // Called on every update while the password form is open.
                passwordDialog.onShow();
                break;
            case STATE_ENTERING_MAP:
                animTicks++;
                if (animTicks > LOADING_TICKS) {
                    pageState = STATE_MAP;
                    // Enters the map through the normal key path. animTicks is non-zero by now, so
                    // the first check in onKeyPressed is skipped and the STATE_MAP branch loads
                    // the page for the selected node.
                    onKeyPressed(18);
                }
                break;
            case STATE_BUTTONS:
                // Centres the intro icon horizontally on the node's screen x, using half of the
                // icon's width.
                cursorX = nodePositions[selectedNode][0] + mapView.getViewX()
                        - (SpriteBank.getWidth2(buttonIconA) >> 1);
                // When the map cannot scroll in any direction, the method returns here, before the
                // scroll and dialog updates below.
                if (!mapView.canMoveUp()
                        && !mapView.canMoveDown()
                        && !mapView.canMoveLeft()
                        && !mapView.canMoveRight()) {
                    return;
                }

                // The cursor begins to descend only after the rising icon reaches 60 pixels above
                // the node's screen y.
                if (cursorY <= nodePositions[selectedNode][1] + mapView.getViewY() - 60) {
                    scrollFlag = 1;
                    mapCursor.setPosY(mapCursor.getY() + 2);
                }
                cursorY -= 10;

                // The intro ends as soon as the icon has left the top of the screen or the cursor
                // has passed the node's y. The cursor is then placed exactly on the node, 30
                // pixels to the right.
                if (cursorY + SpriteBank.getHeight2(buttonIconA) < 0
                        || mapCursor.getY() > nodePositions[selectedNode][1]) {
                    mapCursor.setPosition(nodePositions[selectedNode][0] + 30, nodePositions[selectedNode][1]);
                    pageState = STATE_MAP;
                    refreshHints();
                }
                break;
            }

            if (mapView != null) {
                mapView.updateScroll();
            }
            if (dialog != null) {
                dialog.update();
            }
        }
    }


    /**
     * Label baseline offsets. Node 3 gets y + 70 - 70, the node's own y, and the other nodes get y
     * + 20 - 70, for example 104 - 50 = 54 for node 2, each plus the view offset.
     */
    private static final int ARROW_OFFSET_Y_3 = 70;
    private static final int ARROW_OFFSET_Y = 70;
    private static final int ARROW_OFFSET_Y_2 = 20;


    /**
     * Paints back to front: white background, map, node markers, landmark sprites, cursor, state
     * overlay, dialog and, last, the hint bar, so the hints stay on top.
     */
    public final void onPaint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenW, screenH);

        if (mapView != null) {
            mapView.paint(g);
        }

        nodeButtons.paintAll(g, mapView.getViewX(), mapView.getViewY());

        // the landmark sprites switch frames every 10 paints
        frameCounter++;
        boolean useLoop = false;
        if (frameCounter == 10) {
            frameCounter = 0;
            useLoop = true;
        }

        if (useLoop) {
            frameIndex = (frameIndex + 1) % 2;
        }

        // Each landmark is drawn at its node's map position, offset by the view so it scrolls with
        // the map. 20 is TOP | LEFT in MIDP Graphics anchors.
        SpriteBank.drawRegion(g, spriteId, spriteRectsA[frameIndex][0],
        		spriteRectsA[frameIndex][1],
        		spriteRectsA[frameIndex][2],
        		spriteRectsA[frameIndex][3],
        		0,
        		nodePositions[3][0] + mapView.getViewX(),
        		nodePositions[3][1] + mapView.getViewY(),
        		20);

        SpriteBank.drawRegion(g, spriteId, spriteRectsB[frameIndex][0],
        		spriteRectsB[frameIndex][1],
        		spriteRectsB[frameIndex][2],
        		spriteRectsB[frameIndex][3],
        		0,
        		nodePositions[2][0] + mapView.getViewX(),
        		nodePositions[2][1] + mapView.getViewY(),
        		20);


        SpriteBank.drawRegion(g, spriteId, spriteRectsC[frameIndex][0],
        		spriteRectsC[frameIndex][1],
        		spriteRectsC[frameIndex][2],
        		spriteRectsC[frameIndex][3],
        		0,
        		nodePositions[5][0] + mapView.getViewX(),
        		nodePositions[5][1] + mapView.getViewY(),
        		20);
        if (scrollFlag == 1) {
            mapCursor.paint(g, mapView.getViewX(), mapView.getViewY());
        }

        switch (pageState) {
        case STATE_MAP:
            // regionNames is indexed by selectedNode, so it needs an entry for every node that
            // selection can reach.
            regionName = regionNames[selectedNode];
            // Typewriter effect, one more character per paint. Any key in STATE_MAP resets typedChars to
            // 0.
            if (typedChars < regionName.length()) {
                typedChars++;
            }
            int ay;

            if (selectedNode == 3) {
                ay = nodePositions[selectedNode][1] + ARROW_OFFSET_Y_3
                        + mapView.getViewY() - ARROW_OFFSET_Y;
                UiUtil.pool1.drawString(g, regionName.substring(0, typedChars),
                        nodePositions[selectedNode][0] + mapView.getViewX(),
                        ay, 1);

            } else {
                ay = nodePositions[selectedNode][1] + ARROW_OFFSET_Y_2
                        + mapView.getViewY() - ARROW_OFFSET_Y;
                UiUtil.pool1.drawString(g, regionName.substring(0, typedChars),
                        nodePositions[selectedNode][0] + mapView.getViewX(),
                        ay, 1);
            }


            break;
        case STATE_OPTIONS:
            optionsMenu.paint(g);
            break;
        case STATE_CHAT:
            settingsMenu.paintWidget(g);
            break;
        case STATE_ACCOUNT_EDIT:
            passwordDialog.paintWidget(g);
            break;
        case STATE_INPUT:
            // The text box is drawn only while chatOpen is true, even when the state is
            // STATE_INPUT.
            if (chatInput != null && chatOpen) {
                chatInput.paint(g);
            }
            break;
        case STATE_SETTINGS:
            quitPicker.paintWidget(g);
            break;
        case STATE_BUTTONS:
            SpriteBank.drawImage(g, buttonIconA, cursorX, cursorY, 0);
            SpriteBank.drawImage(g, buttonIconB, cursorX + 20, cursorY + 50, 0);
            break;
        }

        if (dialog != null) {
            dialog.paint(g);
        }

        UiUtil.pool1.drawString(g, actionHints[0], 5, hintY, 0);
        UiUtil.pool1.drawString(g, actionHints[1], screenW >> 1, hintY, 1);
        UiUtil.pool1.drawString(g, actionHints[2], screenW - 5, hintY, 2);
    }



    /**
     * Key 18 is checked before the state switch. In STATE_MAP, on a node that is not blocked and
     * before any entering animation, it starts the animation and moves to STATE_ENTERING_MAP,
     * which the switch below does not handle. For a blocked node the state stays STATE_MAP and the
     * switch shows the blocked message.
     */
    public final void onKeyPressed(int keyCode) {
        if (keyCode == 18) {
            if (pageState == STATE_MAP) {
                if (animTicks == 0 && !isLevelBlocked(selectedNode * 100)) {
                    mapCursor.setPosture((byte) 6);
                    pageState = STATE_ENTERING_MAP;
                }
            }
        }

        switch (pageState) {
        case STATE_MAP:
            // Any key in this state restarts the region name's typewriter effect.
            typedChars = 0;
			if (keyCode == 19) {
				optionsMenu.setVisible(true);
				pageState = STATE_OPTIONS;
				refreshHints();
				return;
			}
            if (keyCode == 18) {
                int mapId = selectedNode * 100;

                // pendingMapId keeps the node, while selectedIndex gets the node times 100, for
                // example node 3 becomes 300.
                MapData.pendingMapId = selectedNode;
                if (isLevelBlocked(mapId)) {
                    dialog.showWithTimeout(StringTable.getString(626), 1500L, true, false);
                } else {
                    MapData.selectedIndex = mapId;
                    gotoPage((short) 22);
                }
                return;
            }
            int index = keyCode;
            int savedLevel = selectedNode;

            // Finds the selected node's grid cell. If the node is not in nodeGrid, such as node 4,
            // nodeRow and nodeCol keep their values from the last search.
            for (int row = 0; row < nodeRows; row++) {
                for (int col = 0; col < nodeCols; col++) {
                    if (nodeGrid[row][col] == selectedNode) {
                        nodeCol = col;
                        nodeRow = row;
                    }
                }
            }

            // Keys 12 and 13 move one row and keys 14 and 15 one column, each clamped to the grid
            // edge.
            switch (index) {
            case 12:
                nodeRow--;
                if (nodeRow < 0) {
                    nodeRow = 0;
                }
                break;
            case 13:
                nodeRow++;
                if (nodeRow > nodeRows - 1) {
                    nodeRow = nodeRows - 1;
                }
                break;
            case 14:
                nodeCol--;
                if (nodeCol < 0) {
                    nodeCol = 0;
                }
                break;
            case 15:
                nodeCol++;
                if (nodeCol > nodeCols - 1) {
                    nodeCol = nodeCols - 1;
                }
                break;
            }

            selectedNode = nodeGrid[nodeRow][nodeCol];
            // Moving onto an empty cell keeps the old node. From node 0 at row 1, column 1, key 15
            // reaches column 2, which holds -1, so selection stays on 0.
            if (selectedNode < 0) {
                selectedNode = savedLevel;
            }
            mapView.centerOn(nodePositions[selectedNode][0],
                    nodePositions[selectedNode][1]);

            mapCursor.setPosition(nodePositions[selectedNode][0] + 30, nodePositions[selectedNode][1]);
            break;
        case STATE_OPTIONS:
            if (keyCode == 18) {
                optionsMenu.setVisible(false);
                int selIdx = optionsMenu.getSelectedIndex();

                // Menu indices 0 to 3 open the settings widget, the password form, chat input and
                // the quit prompt.
                if (selIdx == 0) {
                    pageState = STATE_CHAT;
                    refreshHints();
                }
                if (selIdx == 1) {
                    pageState = STATE_ACCOUNT_EDIT;
                    refreshHints();
                }
                if (selIdx == 2) {
                    pageState = STATE_INPUT;
                    chatOpen = true;
                    refreshHints();
                }
                if (selIdx == 3) {
                    pageState = STATE_SETTINGS;
                    refreshHints();
                }
                return;
            }
            if (keyCode == 20) {
                optionsMenu.setVisible(false);
                pageState = STATE_MAP;
                refreshHints();
                return;
            }
            optionsMenu.handleKey(keyCode);
            break;
        case STATE_CHAT:
            // The widget gets every key first. Key 19 leaves without saving, and key 20 saves and
            // leaves.
            settingsMenu.handleKey(keyCode);
            if (keyCode == 19) {
                pageState = STATE_MAP;
                refreshHints();
            }
            if (keyCode == 20) {
                settingsMenu.saveSettings();
                pageState = STATE_MAP;
                refreshHints();
                return;
            }
            break;
        case STATE_ACCOUNT_EDIT:
            // Checked in order, and the first failure shows its message and stays in this state.
            // The field values[0] must equal NetworkRequests.password. The two passwords must be
            // non-empty and equal, and at least 3 characters long.
            passwordDialog.handleKey(keyCode, KeyMapper.lastChar);
            if (keyCode == 19) {
                pageState = STATE_MAP;
                refreshHints();
            }
            if (keyCode == 18) {
                String[] values = passwordDialog.getFieldValues();
                if (values[0] == null || values[0].length() == 0) {
                    dialog.showWithTimeout(StringTable.getString(627), 3000L, false, true);
                    break;
                }
                if (!values[0].equals(NetworkRequests.password)) {
                    dialog.showWithTimeout(StringTable.getString(628), 3000L, false, true);
                    break;
                }
                if (values[1] == null || values[1].length() == 0) {
                    dialog.showWithTimeout(StringTable.getString(629), 3000L, false, true);
                    break;
                }
                if (values[2] == null || values[2].length() == 0) {
                    dialog.showWithTimeout(StringTable.getString(630), 3000L, false, true);
                    break;
                }
                if (!values[1].equals(values[2])) {
                    dialog.showWithTimeout(StringTable.getString(631), 3000L, false, true);
                    break;
                }
                if (values[1].length() < 3) {
                    dialog.showWithTimeout(StringTable.getString(38), 3000L, false, true);
                    break;
                }
                // newPassword is kept for onConfirm, which stores its hash once the server
                // answers. The dialog then stays in STATE_PENDING_MSG until key 20 or onConfirm.
                newPassword = values[1];


                ProtocolSender.getInstance().sendChangePassword(
                        values[0], values[1], values[2]);
                dialog.show(StringTable.getString(1), true);
                pageState = STATE_PENDING_MSG;
                refreshHints();
            }
            break;
        case STATE_INPUT:
            if (chatInput != null) {
                chatInput.handleKey(keyCode, KeyMapper.lastChar);
            }
            // Only non-empty text is sent, and only then are chatOpen and the box cleared. With
            // empty text the state still returns to the map.
            if (keyCode == 18) {
                String chatText = chatInput.getText();
                if (chatText.length() > 0) {

                    ProtocolSender.getInstance().sendRequest404Checked(
                            mapCursor.getName(), chatText);
                    chatOpen = false;
                    chatInput.setText("");
                }
                pageState = STATE_MAP;
                refreshHints();
            }
            if (keyCode == 19) {
                chatOpen = false;
                chatInput.setText("");
                pageState = STATE_MAP;
                refreshHints();
                return;
            }
            break;
        case STATE_SETTINGS:
            // The picker gets every key first; only key 18 acts on its choice.
            quitPicker.handleKey(keyCode);
            if (keyCode == 18) {
                // Option 0 clears GameScreen2 state, goes to page 20 unless that page is already
                // current, and then disconnects, so that the ending reader's resetToLoginScreen
                // finds page 20 and switches no page of its own. Any other option returns to the map.
                if (quitPicker.getSubIndex() == 0) {
                    GameScreen2.pendingRestart = false;
                    GameScreen2.mapFlag = false;
                    GameScreen2.instance = null;
                    Toast.getInstance().reset();
                    if (Core.GameEngine.showTimer) {
                        Core.GameEngine.setPlayTime(-1);
                    }

                    if (Core.GameEngine.instance.currentPage.pageId != 20) {
                        LoginScreen.destroyed = false;
                        Core.GameEngine.instance.changePage((short) 20, false);
                    }
                    NetworkManager.disconnect();
                    break;
                }
                pageState = STATE_MAP;
                refreshHints();
                return;
            }
            break;
        case STATE_COMPLETE:
            // Key 19 opens the update link and key 20 dismisses it. Any other key returns without
            // changing state.
            switch (keyCode) {
            case 19:
                try {
                    // Replaces the first "<n>" in the link with fn.channelText, for example
                    // "a<n>b" with "X" becomes "aXb". A ConnectionNotFoundException from
                    // platformRequest is ignored.
                    int pos = fn.urlText.indexOf("<n>");
                    if (pos >= 0) {
                        int size = fn.urlText.length();
                        fn.urlText = fn.urlText
                                .substring(0, pos) + fn.channelText
                                + fn.urlText.substring(pos + 3,  size);
                    }
                    Debug.print("Update URL: " + fn.urlText);

                    GMain.gMidlet.platformRequest(fn.urlText);
                } catch (ConnectionNotFoundException cnfe) {}

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ie) {}
                // falls through to close the update prompt
            case 20:
                // Clearing altId keeps advancePopup and onShow from showing the notice again.
                fn.urlText = null;
                fn.altId = null;
                dialog.hide();
                pageState = STATE_BUTTONS;
                refreshHints();
                break;
            default:
                return;
            }
            break;
        case STATE_PENDING_MSG:
            switch (keyCode) {
            case 20:
                dialog.hide();
                pageState = STATE_BUTTONS;
                refreshHints();
                return;
            }
            break;
        case STATE_SHOW_POPUPS:
            switch (keyCode) {
            case 19:
                // Key 19 acts only on non-default popups. Top-up and VIP popups send an SMS
                // through GameScreen2.sendInBackground; any other type enters map 301 and loads
                // page 22 with no SMS. Default popups ignore key 19 and close with key 20.
                if (popupTypes[popupIndex] != POPUP_TYPE_DEFAULT) {
                    String mobile = null;
                    String content = null;
                    if (popupTypes[popupIndex] == POPUP_TYPE_TOPUP) {
                        Debug.print("TOPUP");
                        mobile = fn.channelCode;
                        content = fn.portalId + " "
                                + GameScreen2.playerName + " "
                                + GameScreen2.smsSlot;
                    } else if (popupTypes[popupIndex] == POPUP_TYPE_VIP) {
                        Debug.print("VIP");
                        mobile = fn.secretKey;
                        content = fn.regionCode + " "
                                + GameScreen2.playerName;
                    } else {
                        GameScreen2.enterMap(301, 4);
                        gotoPage((short) 22);
                    }
                    if (content != null) {
                        GameScreen2.sendInBackground(
                                content + " " + fn.channelText,
                                "sms://" + mobile);
                    }
                    advancePopup();
                }
                break;
            case 20:
                advancePopup();
                break;
            }
            break;
        }
    }


    /**
     * Clears all three slots, then fills them for the current state. STATE_SETTINGS and
     * STATE_BUTTONS set only the centre slot and return early.
     */
    private static void refreshHints() {
        actionHints[0] = "";
        actionHints[1] = "";
        actionHints[2] = "";
        if (pageState == STATE_SETTINGS) {
            String l0 = StringTable.getString(15);
            String l2 = "";
            String l1 = l0;
            actionHints[0] = "";
            actionHints[1] = l1;
            actionHints[2] = l2;
            return;
        }
        if (pageState == STATE_BUTTONS) {
            actionHints[1] = actionStatus;
            return;
        }
        if (pageState == STATE_MAP) {
            actionHints[0] = StringTable.getString(10);
            actionHints[1] = StringTable.getString(15);
        } else if (pageState == STATE_OPTIONS) {
            actionHints[1] = StringTable.getString(15);
            actionHints[2] = StringTable.getString(14);
        } else if (pageState == STATE_DIALOG) {
            actionHints[0] = StringTable.getString(14);
        } else if (pageState == STATE_CHAT) {
            actionHints[0] = StringTable.getString(18);
            actionHints[2] = StringTable.getString(13);
        } else if (pageState == STATE_ACCOUNT_EDIT) {
            actionHints[0] = StringTable.getString(14);
            actionHints[1] = StringTable.getString(18);
            actionHints[2] = StringTable.getString(12);
        } else if (pageState == STATE_INPUT) {
            actionHints[0] = StringTable.getString(14);
            actionHints[1] = StringTable.getString(178);
            actionHints[2] = StringTable.getString(12);
        } else if (pageState == STATE_PENDING_MSG) {
            actionHints[2] = StringTable.getString(14);
        } else if (pageState == STATE_SHOW_POPUPS) {
            Debug.print("SET COMMAND FOCUS_ADMIN_MSG");
            // popupIndex must be valid here, so this runs only while a popup is on screen.
            if (popupTypes[popupIndex] == POPUP_TYPE_DEFAULT) {
                actionHints[2] = StringTable.getString(14);
            } else {
                actionHints[0] = StringTable.getString(193);
                actionHints[2] = StringTable.getString(194);
            }
        } else if (pageState == STATE_COMPLETE) {
            actionHints[0] = StringTable.getString(193);
            actionHints[2] = StringTable.getString(194);
        }
    }

    /**
     * Blocks by the hundreds part of the id, so 100 to 199 all map to node 1. A null list blocks
     * nothing.
     */
    private boolean isLevelBlocked(int mapId) {
        if (blockedLevels == null)
            return false;
        for (int i = 0; i < blockedLevels.length; i++) {
            if (blockedLevels[i] == mapId / 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes a password change. Zero shows one timed message; any other value shows success and
     * stores the hash of newPassword under "password". dialog is static and exists only between
     * onShow and onLeave, so this must be called in that window. The state always returns to the
     * map.
     */
    public static void onConfirm(int confirmId) {
        if (confirmId == 0) {
            dialog.showWithTimeout(StringTable.getString(202), 3000L, false, true);
        } else {
            dialog.showWithTimeout(StringTable.getString(632), 3000L, false, true);
            RecordStorage.writeString(
                    "password", PasswordHasher.hash(newPassword));
        }
        pageState = STATE_MAP;
        refreshHints();
    }

    /**
     * Shows the next queued popup. After the last one it clears the queue and index, then shows
     * the update notice when fn.altId is set, or goes to STATE_BUTTONS otherwise.
     */
    private static void advancePopup() {
        popupIndex++;
        if (popupIndex < pendingPopups.length) {
            Debug.print("NEXT POPUP: " + pendingPopups[popupIndex]);
            pageState = STATE_SHOW_POPUPS;
            refreshHints();
            dialog.show(pendingPopups[popupIndex], false, true);
        } else {
            popupIndex = -1;
            pendingPopups = null;
            popupTypes = null;
            if (dialog != null) {
                dialog.hide();
            }
            if (fn.altId != null && fn.altId.length() > 0) {
                pageState = STATE_COMPLETE;
                dialog.show(fn.altId, false, true);
            } else {
                pageState = STATE_BUTTONS;
            }
            refreshHints();
        }
    }

}
