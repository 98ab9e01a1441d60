/*
 * Runs one card-game page with several sub-views. onShow fills the static sprite ids and item-id
 * tables with defaults, loads two sprite packs and builds the widgets; onLeave releases them and
 * frees both packs. Two static bytes steer the page: phase picks the sub-view onPaint draws (0
 * table grid, 1 MatchController, 2 CardTableScreen, 3 invite list, 4 MenuState), and state picks
 * where onKeyPressed and onUpdate send their work, with states 1, 5, 7, 9, 10 and 11 holding a
 * dialog prompt. Every state change ends with dispatchState, which refills the three captions
 * drawn along the bottom edge.
 */
package unnamed;

import Core.GMain;
import Core.GameEngine;
import Core.Page;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One live page is expected: the constructor stores itself in the static instance, and most data
 * sits in static fields that keep their values between one onShow/onLeave cycle and the next.
 */
public final class GameScreen extends Page {
    public static long refreshInterval = 30L;
    /**
     * A negative id means unassigned. onShow replaces only negative ids with their defaults, so an
     * id set before the first show is kept.
     */
    private static int bgTileId = -1;
    private static int fgTileId = -1;
    private static int borderTileId = -1;
    public static int spriteIdA = -1;
    public static int spriteIdB = -1;
    public static int spriteIdC = -1;
    public static int spriteIdD = -1;
    public static int spriteIdE = -1;
    public static int spriteIdF = -1;
    public static int spriteIdG = -1;
    public static int spriteIdH = -1;
    public static int spriteIdI = -1;
    public static int spriteIdJ = -1;
    public static int spriteIdK = -1;
    public static int spriteIdL = -1;
    /**
     * Unlike the other ids this starts at 0, and onShow tests it with <= 0, so both 0 and negative
     * values receive the default 131.
     */
    public static int spriteIdM = 0;
    public static int spriteIdN = -1;
    public static int spriteIdO = -1;
    public static int spriteIdP = -1;
    /**
     * Read from SpriteBank.images in onShow. Only when that slot is null, and spriteIdQ was still
     * unset, does onShow cut a 14-pixel-wide region from sprite 36 instead.
     */
    public static Image arrowImage = null;
    public static int spriteIdQ = -1;
    public static int spriteIdR = -1;
    private static int spriteIdS = -1;
    public static int spriteIdT = -1;
    /**
     * Filled the same way as arrowImage, with a 10-pixel-wide fallback cut from sprite 38.
     */
    public static Image buttonImage = null;
    public static int spriteIdU = -1;
    public static int spriteIdV = -1;
    private static int spriteIdW = -1;
    public static int spriteIdX = -1;
    public static int spriteIdY = -1;
    public static int spriteIdZ = -1;
    private static int spriteIdAA = -1;
    /**
     * The three id tables are built in onShow only while null, and onLeave sets them back to null,
     * so each show rebuilds them (12 menu entries, 13 tool and 13 panel entries).
     */
    public static int[] menuItemIds = null;
    public static int[] toolItemIds = null;
    public static int[] panelItemIds = null;
    // UI widgets
    private TableGrid tableGrid;
    /**
     * The MatchController view shown in phase 1; its refreshButtons, onKey and update are called
     * from dispatchState, onKeyPressed and showSummaryScreen.
     */
    private MatchController summaryScreen;
    public ScoreList inviteList;
    /**
     * onPaint draws this whenever popupVisible is true without a null test, so popupVisible may
     * only be set once popup is assigned; resetHud clears the flag.
     */
    public TextBox popup;
    public boolean popupVisible;
    /**
     * Cursor for the background tiling loop in onPaint, reset to 0 at the start of every paint.
     */
    private int drawX;
    private int drawY;
    public MessageDialog dialogBox;
    public PopupMenu overlay2;
    public ItemGrid emoticonPicker;
    /**
     * Sub-view drawn by onPaint: 0 table grid, 1 MatchController, 2 CardTableScreen, 3 invite
     * list, 4 MenuState. isMenuState, isBattleState and isShopState read it, and closing a message
     * dialog uses it to choose the state to return to.
     */
    public static byte phase = 0;
    /**
     * Input state: 0, 2, 3, 6 and 8 send keys to the matching sub-view, while 1, 5, 7, 9, 10 and
     * 11 are dialog prompts whose keys 19 and 20 are handled here and which then return to a
     * content state.
     */
    public static byte state = 0;
    /**
     * Six bubbles, one per seat. Mode 33 uses the first four and mode 333 all six. The array is
     * created in onShow and set to null in onLeave, so onUpdate, onPaint and setText need onShow
     * to have run first in those modes.
     */
    private SpeechBubble[] unitSlots;
    /**
     * Bubble positions per seat, written by setText and read by onPaint.
     */
    private int[] slotX;
    private int[] slotY;
    // Text overlays
    private String statusText;
    /**
     * Left, centre and right captions drawn along the bottom strip; dispatchState rewrites them
     * after each state change.
     */
    public String[] labels;
    public static int score;
    public static byte soundMode;
    public static String sessionToken;
    /**
     * The show methods parse the characters from index 6 onward as the seat number and add one, so
     * this must hold digits from index 6 onward or parseInt throws.
     */
    public static String slotName;
    /**
     * Number of valid entries in the MatchController player arrays. applyResults relies on it and
     * sets it to the new player count.
     */
    public static int unitCount;
    public static int stage;
    public static String pendingText;
    public static String playerName;
    /**
     * Only 33 and 331 are not used; the code acts on 33 (four seats, MatchController.players) and
     * 333 (up to six seats, MatchController.room). Other values skip all seat and bubble handling.
     */
    public static int screenMode;
    /**
     * The page created last. Static code such as applyResults reaches the live widgets through
     * this.
     */
    public static GameScreen instance;
    /**
     * Shown in the header after CountdownTimer.addDotSeparators, followed by a "$".
     */
    public static long totalPlayTime = 0L;
    public static boolean skipPrompt = false;
    /**
     * Recreated in every onShow and emptied at the end of applyResults. Whether it is empty
     * decides which message text rank 0 gets in applyResults.
     */
    public static Vector pendingMessages;
    public static int selectedIndex;
    public static Vector reports;
    public static int[] ambientTileIds;
    public static boolean transitioning = false;
    /**
     * When set, showMenuScreen shows message 145 once and then clears the flag.
     */
    public static boolean returnPending;
    public static long sessionTime;
    public static String targetName;
    public static String focusedName;
    static boolean dirty = false;
    public static Vector events;
    private static long idleTimer = 0L;
    /**
     * Time of the last vibration; vibrate allows at most one every 30 seconds.
     */
    public static long lastVibrateTime = 0L;
    /**
     * Time of the last buzz request; sendBuzz sends at most one every 30 seconds.
     */
    private static long lastBuzzTime = 0L;
    /**
     * vibrate multiplies this by 20, so the default 100 gives a 2000 ms vibration.
     */
    private static int vibrateDuration = 100;
    public static boolean muted = false;
    public static boolean restartFlag = false;
    /**
     * These three ids are assigned after BACAY_PACK is loaded in onShow.
     */
    public static int hudIconA = -1;
    public static int hudIconB = -1;
    public static int hudIconC = -1;

    /**
     * A later construction replaces the static reference, so static callers always reach the page
     * built last.
     */
    public GameScreen() {
        instance = this;
    }

    /**
     * Builds the objects needed for each show, then assigns defaults inside a try block. An
     * exception part way stops the remaining default assignments and is ignored; the code after
     * the block still runs, so the widgets exist but the ids not yet reached stay negative.
     */
    public final void onShow() {
        // Six bubbles cover the largest layout (mode 333); mode 33 uses the first four.
        this.unitSlots = new SpeechBubble[6];

        for(int i = 0; i < 6; ++i) {
            this.unitSlots[i] = new SpeechBubble(true);
        }

        this.emoticonPicker = new ItemGrid();
        this.slotX = new int[6];
        this.slotY = new int[6];
        transitioning = false;
        // Fresh vectors on every show drop any queued messages, reports or events left from the
        // last visit.
        pendingMessages = new Vector();
        reports = new Vector();
        events = new Vector();
        // The dialog is sized to the full screen.
        this.dialogBox = new MessageDialog(screenW, screenH);
        this.overlay2 = new PopupMenu();

        try {
            // Each default applies only when the id is still negative, so the defaults take effect
            // on the first show or after an id is reset to a negative value.
            if(bgTileId < 0) {
                bgTileId = 121;
            }

            if(fgTileId < 0) {
                fgTileId = 142;
            }

            if(borderTileId < 0) {
                borderTileId = 122;
            }

            // CARD_PACK must be loaded before SpriteBank.images is read below.
            SpriteBank.loadPack(GameConstants.CARD_PACK);
            // These ids refer to sprites in the card pack loaded just above.
            if(spriteIdA < 0) {
                spriteIdA = 84;
            }

            if(spriteIdB < 0) {
                spriteIdB = 86;
            }

            if(spriteIdC < 0) {
                spriteIdC = 88;
            }

            if(spriteIdD < 0) {
                spriteIdD = 90;
            }

            if(spriteIdE < 0) {
                spriteIdE = 92;
            }

            if(spriteIdF < 0) {
                spriteIdF = 80;
            }

            if(spriteIdG < 0) {
                spriteIdG = 76;
            }

            if(spriteIdH < 0) {
                spriteIdH = 78;
            }

            if(spriteIdI < 0) {
                spriteIdI = 44;
            }

            if(spriteIdJ < 0) {
                spriteIdJ = 59;
            }

            if(spriteIdK < 0) {
                spriteIdK = 83;
            }

            if(spriteIdL < 0) {
                spriteIdL = 43;
            }

            if(spriteIdM <= 0) {
                spriteIdM = 131;
            }

            if(spriteIdN < 0) {
                spriteIdN = 81;
            }

            if(spriteIdO < 0) {
                spriteIdO = 41;
            }

            if(spriteIdP < 0) {
                spriteIdP = 42;
            }

            // A ready image from the bank slot is preferred; the createImage fallbacks below run
            // only if this stays null.
            if(arrowImage == null) {
                arrowImage = SpriteBank.images[35];
            }

            if(buttonImage == null) {
                buttonImage = SpriteBank.images[37];
            }

            if(spriteIdQ < 0) {
                spriteIdQ = 36;
                if(arrowImage == null) {
                    // Crops the left 14 pixels of sprite spriteIdQ at full height with transform 0
                    // (no rotation or mirroring).
                    arrowImage = Image.createImage(SpriteBank.images[spriteIdQ], 0, 0, 14, SpriteBank.getHeight2(spriteIdQ), 0);
                }
            }

            if(spriteIdR < 0) {
                spriteIdR = 40;
            }

            if(spriteIdS < 0) {
                spriteIdS = 39;
            }

            if(spriteIdT < 0) {
                spriteIdT = 38;
                if(buttonImage == null) {
                    // Same crop as the arrow fallback, but 10 pixels wide from sprite spriteIdT.
                    buttonImage = Image.createImage(SpriteBank.images[spriteIdT], 0, 0, 10, SpriteBank.getHeight2(spriteIdT), 0);
                }
            }

            if(spriteIdU < 0) {
                spriteIdU = 75;
            }

            if(spriteIdV < 0) {
                spriteIdV = 79;
            }

            if(spriteIdW < 0) {
                spriteIdW = 22;
            }

            if(spriteIdX < 0) {
                spriteIdX = 60;
            }

            if(spriteIdY < 0) {
                spriteIdY = 82;
            }

            if(spriteIdZ < 0) {
                spriteIdZ = 21;
            }

            if(spriteIdAA < 0) {
                spriteIdAA = 18;
            }

            // The id order does not follow the numbers: slots 10 and 11 hold 25 and 26, placed
            // after 27 to 34.
            if(menuItemIds == null) {
                menuItemIds = new int[12];
                menuItemIds[0] = 23;
                menuItemIds[1] = 24;
                menuItemIds[2] = 27;
                menuItemIds[3] = 28;
                menuItemIds[4] = 29;
                menuItemIds[5] = 30;
                menuItemIds[6] = 31;
                menuItemIds[7] = 32;
                menuItemIds[8] = 33;
                menuItemIds[9] = 34;
                menuItemIds[10] = 25;
                menuItemIds[11] = 26;
            }

            if(toolItemIds == null) {
                toolItemIds = new int[13];
                toolItemIds[0] = 61;
                toolItemIds[1] = 62;
                toolItemIds[2] = 67;
                toolItemIds[3] = 68;
                toolItemIds[4] = 69;
                toolItemIds[5] = 70;
                toolItemIds[6] = 71;
                toolItemIds[7] = 72;
                toolItemIds[8] = 73;
                toolItemIds[9] = 74;
                toolItemIds[10] = 63;
                toolItemIds[11] = 64;
                toolItemIds[12] = 65;
            }

            if(panelItemIds == null) {
                panelItemIds = new int[13];
                panelItemIds[0] = 45;
                panelItemIds[1] = 46;
                panelItemIds[2] = 51;
                panelItemIds[3] = 52;
                panelItemIds[4] = 53;
                panelItemIds[5] = 54;
                panelItemIds[6] = 55;
                panelItemIds[7] = 56;
                panelItemIds[8] = 57;
                panelItemIds[9] = 58;
                panelItemIds[10] = 47;
                panelItemIds[11] = 48;
                panelItemIds[12] = 49;
            }

            // BACAY_PACK is loaded second. onLeave frees both packs.
            SpriteBank.loadPack(GameConstants.BACAY_PACK);
            if(hudIconA < 0) {
                hudIconA = 12;
            }

            if(hudIconB < 0) {
                hudIconB = 13;
            }

            if(hudIconC < 0) {
                hudIconC = 14;
            }
        } catch (Exception e) {
            ;
        }

        // The layout values are assigned after refresh() so they are the ones in effect for this
        // screen.
        AvatarPart.refresh();
        AvatarPart.anchorX = 5;
        AvatarPart.anchorY = 10;
        AvatarPart.headOffsetX = 5;
        AvatarPart.headOffsetY = 20;
        // Three captions: left, centre and right, drawn in onPaint at x 5, screenW / 2 and screenW
        // - 5.
        this.labels = new String[3];
        // The sub-view objects are created last, after the sprite ids and the AvatarPart layout
        // they may read are in place.
        this.tableGrid = new TableGrid();
        this.inviteList = new ScoreList();
        this.summaryScreen = new MatchController();
    }

    /**
     * Fills the seven-entry ambient tile table once. A table of length 7 returns at once, and any
     * other non-null table is left unchanged because only a null table is filled.
     */
    public static void initAmbientTiles() {
        if(ambientTileIds != null && ambientTileIds.length == 7) {
            return;
        }

        if (ambientTileIds == null) {
            ambientTileIds = new int[7];
            ambientTileIds[0] = 85;
            ambientTileIds[1] = 87;
            ambientTileIds[2] = 89;
            ambientTileIds[3] = 91;
            ambientTileIds[4] = 93;
            ambientTileIds[5] = 94;
            ambientTileIds[6] = 95;
        }
    }

    /**
     * Sets the captions for a state. States 0, 2, 3 and 8 let the active sub-view set its own
     * buttons, the dialog states write captions directly, and state 4 or any other value leaves
     * them as they are. Every key handler and show method calls this last so the captions follow
     * the new state.
     */
    private void dispatchState(byte stateId) {
        switch (stateId) {
            case 0:
                this.tableGrid.updateSoftKeys();
                return;
            // A plain message shows only a right caption (string 14); left and centre are blanked.
            case 1:
                this.labels[0] = "";
                this.labels[1] = "";
                this.labels[2] = StringTable.getString(14);
                return;
            case 2:
                this.summaryScreen.refreshButtons();
                return;
            case 3:
                CardTableScreen.getInstance().refreshButtons();
                break;
            // All yes/no prompt states share left caption 193, right caption 194 and an empty
            // centre.
            case 5:
            case 7:
            case 9:
            case 10:
            case 11:
                this.labels[0] = StringTable.getString(193);
                this.labels[1] = "";
                this.labels[2] = StringTable.getString(194);
                return;
            case 6:
                // Captions depend on the list's own state. In state 0 the centre caption 174
                // appears only while ScoreList.count is above 0; state 1 uses 15 and 14; any other
                // list state keeps the previous captions.
                switch(this.inviteList.state) {
                    case 0:
                        instance.labels[0] = StringTable.getString(10);
                        if(ScoreList.count > 0) {
                            instance.labels[1] = StringTable.getString(174);
                        } else {
                            instance.labels[1] = "";
                        }

                        instance.labels[2] = StringTable.getString(14);
                        return;
                    case 1:
                        instance.labels[0] = StringTable.getString(15);
                        instance.labels[1] = "";
                        instance.labels[2] = StringTable.getString(14);
                        break;
                    default:
                        return;
                }

                return;
            case 8:
                MenuState.getInstance().refreshLabels();
                return;
            default:
                return;
        }
    }

    /**
     * Undoes onShow: releases each widget, nulls unitSlots and events, and frees both sprite
     * packs. menuItemIds, toolItemIds and panelItemIds are set to null so the next onShow rebuilds
     * them.
     */
    public final void onLeave() {
        if (this.tableGrid != null) {
            TableGrid.clearItems();
        }

        if (this.summaryScreen != null) {
            MatchController.release();
        }

        if (this.inviteList != null) {
            this.inviteList.clear();
        }

        if (CardTableScreen.getInstance() != null) {
            // The returned instance is unused; resetCursors is called on the class.
            CardTableScreen.getInstance();
            CardTableScreen.resetCursors();
        }

        if (MenuState.getInstance() != null) {
            MenuState.getInstance().release();
        }

        if (this.unitSlots != null) {
            this.unitSlots = null;
        }

        if (this.emoticonPicker != null) {
            this.emoticonPicker.releaseColors();
        }

        if (this.dialogBox != null) {
            this.dialogBox.release();
        }

        if (this.overlay2 != null) {
            this.overlay2.release();
        }

        if (events != null) {
            events.removeAllElements();
            events = null;
        }

        SpriteBank.freePack(GameConstants.CARD_PACK);
        menuItemIds = null;
        toolItemIds = null;
        panelItemIds = null;
        SpriteBank.freePack(GameConstants.BACAY_PACK);
    }

    /**
     * Per-frame tick. Times out the seat bubbles for the current mode, updates an open popup,
     * ticks only the sub-view tied to the current state, then updates the dialog.
     */
    public final void onUpdate() {
        // Case 33 falls through to default's break, so mode 33 ticks four bubbles, mode 333 six,
        // and any other mode none.
        switch(screenMode) {
            case 33:
                for(int _panIndex = 0; _panIndex < 4; ++_panIndex) {
                    this.unitSlots[_panIndex].updateTimeout();
                }
            default:
                break;
            case 333:
                for (int _panIndex = 0; _panIndex < 6; ++_panIndex) {
                    this.unitSlots[_panIndex].updateTimeout();
                }
        }

        ScoreList inviteList;
        if(this.popupVisible && this.popup != null) {
            this.popup.update();
        }

        if(state == 0) {
            this.tableGrid.updateScroll();
        }

        // Invite-list sprites animate only while the list has a sprite array and is not in mode 1;
        // null entries are skipped.
        if(state == 6 && this.inviteList.mode != 1 && this.inviteList.sprites != null) {
            inviteList = this.inviteList;

            for(int spriteIndex = 0; spriteIndex < inviteList.sprites.length; ++spriteIndex) {
                if(inviteList.sprites[spriteIndex] != null) {
                    inviteList.sprites[spriteIndex].update();
                }
            }
        }

        if(state == 2) {
            MatchController.tick();
        }

        if(state == 3) {
            CardTableScreen.getInstance().update();
        }

        if(state == 8) {
            MenuState.getInstance().tick();
        }

        this.dialogBox.update();
        if(this.dialogBox.isActive() && 0L != 0L && System.currentTimeMillis() >= 0L) {
            this.onKeyPressed(18);
        }

    }

    /**
     * Routes one key by state. Dialog states act on keys 19 and 20 and ignore others; content
     * states pass every key to their sub-view. Each branch ends with dispatchState so the captions
     * match any state the handler set; state 4 and unknown states ignore the key.
     */
    public final void onKeyPressed(int keyCode) {
        if (state == 1) {
            // Only key 20 closes a plain message, and only while the dialog is still active. The
            // state to return to follows phase: 0→0, 1→2, 2→3, 3→6, 4→8. Any other key keeps state
            // 1 and only refreshes captions.
            if(keyCode == 20 && this.dialogBox.isActive()) {
                this.dialogBox.hide();
                switch(phase) {
                    case 0:
                        state = 0;
                        break;
                    case 1:
                        state = 2;
                        break;
                    case 2:
                        state = 3;
                        break;
                    case 3:
                        state = 6;
                        break;
                    case 4:
                        state = 8;
                        break;
                    default:
                        break;
                }
            }

            this.dispatchState(state);
            return;
        }

        if(state == 5) {
            // Key 19 sends request 310 with the seat name, the player name from GameScreen2 and
            // the mode, then returns to state 3 in phase 2 or state 8 in phase 4; other phases
            // leave state at 5 with the dialog hidden.
            if(keyCode == 19 && this.dialogBox.isActive()) {
                this.dialogBox.hide();
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest310(slotName, GameScreen2.playerName, screenMode);
                if(phase == 2) {
                    state = 3;
                }

                if(phase == 4) {
                    state = 8;
                }
            }

            // Key 20 makes the same return without sending anything.
            if(keyCode == 20 && this.dialogBox.isActive()) {
                this.dialogBox.hide();
                if(phase == 2) {
                    state = 3;
                }

                if(phase == 4) {
                    state = 8;
                }
            }

            this.dispatchState(state);
            return;
        }

        if(state == 7) {
            // Key 19 sends request 302 with the name and value PacketHandler last stored, and
            // returns to state 0 only when phase is 0. Key 20 always returns to state 0. Neither
            // key checks isActive here.
            if(keyCode == 19) {
                this.dialogBox.hide();
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest302(0, PacketHandler.lastName, PacketHandler.lastValue);
                if(phase == 0) {
                    state = 0;
                }
            }

            if(keyCode == 20) {
                this.dialogBox.hide();
                state = 0;
            }

            this.dispatchState(state);
            return;
        }

        if(state == 9) {
            // Both keys send request 202 with the same arguments apart from the flag: true for key
            // 19, false for key 20. Both return to state 8.
            if(keyCode == 19) {
                this.dialogBox.hide();
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest202(playerName, targetName, true, sessionTime, soundMode);
                state = 8;
            }

            if(keyCode == 20) {
                this.dialogBox.hide();
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest202(playerName, targetName, false, sessionTime, soundMode);
                state = 8;
            }

            this.dispatchState(state);
            return;
        }

        if(state == 10) {
            // Only key 19 sends request 206; either key returns to state 8.
            if(keyCode == 19) {
                this.dialogBox.hide();
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest206();
                state = 8;
            }

            if(keyCode == 20) {
                this.dialogBox.hide();
                state = 8;
            }

            this.dispatchState(state);
            return;
        }

        if(state == 11) {
            // Key 19 sends request 304 with the current selectedIndex, as sendSelection does, and
            // resets the card table; key 20 only returns to state 3.
            if(keyCode == 19) {
                this.dialogBox.hide();
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest304(slotName, selectedIndex, screenMode);
                state = 3;
                CardTableScreen.getInstance().reset();
            }

            if(keyCode == 20) {
                this.dialogBox.hide();
                state = 3;
            }

            this.dispatchState(state);
            return;
        }

        // Content states: the sub-view handles the key and may change state itself, which the
        // dispatchState that follows then reflects.
        if(state == 0) {
            this.tableGrid.onKey(keyCode);
            this.dispatchState(state);
            return;
        }

        if(state == 6) {
            this.inviteList.handleKey(keyCode);
            this.dispatchState(state);
            return;
        }

        if(state == 2) {
            this.summaryScreen.onKey(keyCode);
            this.dispatchState(state);
            return;
        }

        if(state == 3) {
            CardTableScreen.getInstance().handleKey(keyCode);
            this.dispatchState(state);
            return;
        }

        if(state == 8) {
            MenuState.getInstance().onKeyPressed(keyCode);
            this.dispatchState(state);
            return;
        }
    }

    /**
     * Shows text 200 in mode 33 or 201 in mode 333, then enters state 5, whose key 19 sends
     * request 310. In any other mode show is not called, but state still becomes 5.
     */
    public final void showConfirmDialog() {
        switch(screenMode) {
            case 33:
                this.dialogBox.show(StringTable.getString(200), false);
            default:
                break;
            case 333:
                this.dialogBox.show(StringTable.getString(201), false);
        }

        state = 5;
        this.dispatchState(state);
    }

    /**
     * Paints back to front: tiled background, the centred spriteIdH in some cases, the phase's
     * sub-view, the top strip with the header, seat bubbles, popup, overlay, dialog and emoticon
     * picker. The bottom strip and its captions come last, so they sit above everything else.
     */
    public final void onPaint(Graphics g) {
        Graphics gfx = g;
        GameScreen self = this;
        self.drawY = 0;
        drawX = 0;
        // Tiles bgTileId across and down. A row ends only once drawX passes screenW, so the last
        // tile can overhang the edge: with a 40-pixel tile and screenW 176, tiles go at 0, 40, 80,
        // 120 and 160, and then 200 > 176 starts the next row. Anchor 20 is TOP|LEFT.
        while(self.drawY < screenH) {
            SpriteBank.drawImage(gfx, bgTileId, self.drawX, self.drawY, 20);
            self.drawX += SpriteBank.getWidth2(bgTileId);
            if(self.drawX > screenW) {
                self.drawX = 0;
                self.drawY += SpriteBank.getHeight2(bgTileId);
            }
        }

        // The condition reduces to stage 3 in phase 1. Anchor 3 is HCENTER|VCENTER, applied at x
        // screenW / 2 and y (screenH - height) / 2.
        if(stage == 3 && spriteIdH > 0 && phase != 0 && phase == 1) {
            SpriteBank.drawImage(g, spriteIdH, screenW / 2, (screenH - SpriteBank.getHeight2(spriteIdH)) / 2, 3);
        }

        // In any phase other than 0 and 1, the same sprite is drawn while the first seat is marked
        // ready in MatchController.playerReady.
        if(spriteIdH > 0 && phase != 0 && MatchController.playerReady[0] && phase != 1) {
            SpriteBank.drawImage(g, spriteIdH, screenW / 2, (screenH - SpriteBank.getHeight2(spriteIdH)) / 2, 3);
        }

        if(phase == 0) {
            this.tableGrid.paint(g);
        }

        if(phase == 1) {
            MatchController.paint(g);
        }

        if(phase == 3) {
            this.inviteList.paint(g);
        }

        if(phase == 2) {
            CardTableScreen.getInstance().paint(g);
        }

        if(phase == 4) {
            MenuState.getInstance().onPaint(g);
        }

        Graphics gfx2 = g;
        GameScreen self2 = this;
        // Top strip: fgTileId repeated across the width at y 0. The header is centred in an
        // 18-pixel band, so a 12-pixel font is drawn at y (18 - 12) / 2 = 3.
        int stepX = SpriteBank.getWidth2(fgTileId);

        for(int i = 0; i < screenW; i += stepX) {
            SpriteBank.drawImage(gfx2, fgTileId, i, 0, 0);
        }

        UiUtil.fontSmall.drawString(gfx2, self2.statusText, screenW / 2, (18 - UiUtil.fontSmall.getHeight()) / 2, 1);
        // Bubbles are drawn outside phase 0 only. As in onUpdate, mode 33 falls through to the
        // break after four seats, mode 333 draws six and other modes none.
        if(phase != 0) {
            switch(screenMode) {
                case 33:
                    for(int slotIndex = 0; slotIndex < 4; ++slotIndex) {
                        this.unitSlots[slotIndex].paint(g, this.slotX[slotIndex], this.slotY[slotIndex]);
                    }
                default:
                    break;
                case 333:
                    for (int slotIndex = 0; slotIndex < 6; ++slotIndex) {
                        this.unitSlots[slotIndex].paint(g, this.slotX[slotIndex], this.slotY[slotIndex]);
                    }
            }
        }

        if(this.popupVisible) {
            this.popup.paint(g);
        }

        this.overlay2.paint(g);
        this.dialogBox.paint(g);
        this.emoticonPicker.paint(g);
        Graphics gfx3 = g;
        GameScreen self3 = this;
        // Bottom strip: borderTileId tiled across the last 20 pixels, and all three captions drawn
        // at its top edge.
        int stepX2 = SpriteBank.getWidth2(borderTileId);

        for(int i = 0; i < screenW; i += stepX2) {
            SpriteBank.drawImage(gfx3, borderTileId, i, screenH - 20, 0);
        }

        UiUtil.fontSmall.drawString(gfx3, self3.labels[0], 5, screenH - 20, 0);
        UiUtil.fontSmall.drawString(gfx3, self3.labels[1], screenW >> 1, screenH - 20, 1);
        UiUtil.fontSmall.drawString(gfx3, self3.labels[2], screenW - 5, screenH - 20, 2);
    }

    /**
     * Switches to the MatchController view. Already in phase 1, it only moves a plain message
     * (state 1) on to state 2 and keeps any other state, so an open prompt stays open; from
     * another phase it forces phase 1 and state 2.
     */
    public final void showSummaryScreen() {
        resetHud();
        this.summaryScreen.update();
        int _heroIndex = Integer.parseInt(slotName.substring(6)) + 1;
        // Header: string 142, score, " - ", string 143, seat number, a space, string 144, the play
        // time through addDotSeparators, then "$". The seat is slotName from index 6 plus one:
        // "abcdef3" gives 3 + 1 = 4.
        this.statusText = new StringBuffer().append(StringTable.getString(142)).append(score).append(" - ").append(StringTable.getString(143)).append(_heroIndex).append(" ").append(StringTable.getString(144)).append(CountdownTimer.addDotSeparators(new StringBuffer().append("").append(totalPlayTime).toString())).append("$").toString();
        if(phase == 1) {
            if(state == 1) {
                state = 2;
            }

            this.dispatchState(state);
        } else {
            phase = 1;
            state = 2;
            this.dispatchState(state);
        }
    }

    /**
     * Returns to the table grid (phase 0, state 0) with a shorter header: string 134 and the
     * score. With returnPending set, it hides the overlay and shows message 145, which moves state
     * to 1; the flag is then cleared so this happens once.
     */
    public final void showMenuScreen() {
        resetHud();
        this.tableGrid.initItems();
        this.statusText = new StringBuffer().append(StringTable.getString(134)).append(" ").append(String.valueOf(score)).toString();
        phase = 0;
        state = 0;
        this.dispatchState(state);
        if(returnPending) {
            this.overlay2.setVisible(false);
            this.showMessage(StringTable.getString(145), false);
            returnPending = false;
        }

    }

    /**
     * Only the dialog is hidden here, not the rest of the HUD. The list is rebuilt before phase 3
     * and state 6 are set, so dispatchState sees the new ScoreList.count.
     */
    public final void showInviteList() {
        this.dialogBox.hide();
        this.inviteList.buildItems();
        int _idx = Integer.parseInt(slotName.substring(6)) + 1;
        this.statusText = new StringBuffer().append(StringTable.getString(142)).append(score).append(" - ").append(StringTable.getString(143)).append(_idx).append(" ").append(StringTable.getString(144)).append(CountdownTimer.addDotSeparators(new StringBuffer().append("").append(totalPlayTime).toString())).append("$").toString();
        phase = 3;
        state = 6;
        this.dispatchState(state);
    }

    /**
     * Shows the player list with no rows, so ScoreList draws its empty-list message (203).
     */
    public final void showEmptyList() {
        ScoreList.count = 0;
        this.showInviteList();
    }

    /**
     * Opens a plain message in state 1 and leaves phase as it is, so closing it with key 20
     * returns to the state that matches the current phase.
     */
    public final void showMessage(String text, boolean isRoomMessage) {
        this.dialogBox.show(text, isRoomMessage);
        state = 1;
        this.dispatchState(state);
    }

    /**
     * Uses the three-argument dialog show with false and true, then enters state 1 like
     * showMessage.
     */
    public final void showMessageEx(String message, boolean param2, boolean param3) {
        this.dialogBox.show(message, false, true);
        state = 1;
        this.dispatchState(state);
    }

    /**
     * A set CardTableScreen.sendingMove absorbs one call: it is cleared and nothing is sent.
     */
    public static void sendSelection() {
        if(CardTableScreen.sendingMove) {
            CardTableScreen.sendingMove = false;
        } else {
            // Same request as key 19 in state 11: seat name, selectedIndex and mode.
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest304(slotName, selectedIndex, screenMode);
        }
    }

    /**
     * Starts the card table: initialises the CardTableScreen game, builds the standard header and
     * enters phase 2, state 3.
     */
    public final void showGameScreen() {
        resetHud();
        CardTableScreen.getInstance().initGame();
        int _idx = Integer.parseInt(slotName.substring(6)) + 1;
        this.statusText = new StringBuffer().append(StringTable.getString(142)).append(score).append(" - ").append(StringTable.getString(143)).append(_idx).append(" ").append(StringTable.getString(144)).append(CountdownTimer.addDotSeparators(new StringBuffer().append("").append(totalPlayTime).toString())).append("$").toString();
        phase = 2;
        state = 3;
        this.dispatchState(state);
    }

    /**
     * Builds text for a six-entry bonus array. The first non-zero entry picks the prefix: 180 if
     * positive, 179 if negative; all zeros give null. Each non-zero entry then adds its absolute
     * value and a unit (182, 181, 152, 153, 151, 183 in order), joined by ", ". {2, 0, -3, 0, 0,
     * 0} gives 180, "2", 182, ", ", "3", 152. Once any entry is non-zero, the array needs six
     * entries.
     */
    private static String formatStatBonus(byte[] values) {
        String result = null;

        for(int i = 0; i < values.length; ++i) {
            if (values[i] > 0) {
                result = StringTable.getString(180);
                break;
            }

            if (values[i] < 0) {
                result = StringTable.getString(179);
                break;
            }
        }

        if(result == null) {
            return null;
        }

        if(values[0] != 0) {
            result = new StringBuffer().append(result).append(Math.abs(values[0])).append(StringTable.getString(182)).toString();
        }

        if(values[1] != 0) {
            if(values[0] != 0) {
                result = new StringBuffer().append(result).append(", ").toString();
            }

            result = new StringBuffer().append(result).append(Math.abs(values[1])).append(StringTable.getString(181)).toString();
        }

        if(values[2] != 0) {
            if (values[0] != 0 || values[1] != 0) {
                result = new StringBuffer().append(result).append(", ").toString();
            }

            result = new StringBuffer().append(result).append(Math.abs(values[2])).append(StringTable.getString(152)).toString();
        }

        if(values[3] != 0) {
            if (values[0] != 0 || values[1] != 0 || values[2] != 0) {
                result = new StringBuffer().append(result).append(", ").toString();
            }

            result = new StringBuffer().append(result).append(Math.abs(values[3])).append(StringTable.getString(153)).toString();
        }

        if(values[4] != 0) {
            if (values[0] != 0 || values[1] != 0 || values[2] != 0 || values[3] != 0) {
                result = new StringBuffer().append(result).append(", ").toString();
            }

            result = new StringBuffer().append(result).append(Math.abs(values[4])).append(StringTable.getString(151)).toString();
        }

        if(values[5] != 0) {
            if (values[0] != 0 || values[1] != 0 || values[2] != 0 || values[3] != 0 || values[4] != 0) {
                result = new StringBuffer().append(result).append(", ").toString();
            }

            result = new StringBuffer().append(result).append(Math.abs(values[5])).append(StringTable.getString(183)).toString();
        }

        return result;
    }

    /**
     * Applies a round's results in order: it sets each seat's shown value by name, posts the local
     * player's result by eventType, rebuilds the player arrays to match newPlayerNames, waits
     * about five seconds, then installs the new arrays and shows the summary. count bounds names
     * and the per-result arrays, newUnitCount bounds newPlayerNames, and unitCount bounds the old
     * MatchController arrays.
     */
    public static void applyResults(int eventType, int count, String[] names, long[] deltas, long[] grantedValues, byte[][] statBonuses, byte[][] tableCards, int newUnitCount, String[] newPlayerNames) {
        // The card table is held in its state 6 while results are applied and set back to 0 at the
        // end.
        CardTableScreen.getInstance().state = 6;
        CardTableScreen.getInstance().refreshButtons();
        long[] targetGrantedValues = grantedValues;
        String[] resultPlayerNames = names;
        int resultCount = count;

        int unitIndex;
        int resultIndex;
        // Matching is by name across every current unit and result. MatchController.players and
        // playerNames need at least unitCount entries.
        for(unitIndex = 0; unitIndex < unitCount; ++unitIndex) {
            for(resultIndex = 0; resultIndex < resultCount; ++resultIndex) {
                // A seat whose label matches a result name takes that result's granted value and
                // is deselected; separately, a matching entry in playerNames updates the same
                // seat's session id.
                if(MatchController.players[unitIndex] != null && MatchController.players[unitIndex].text.equals(resultPlayerNames[resultIndex])) {
                    MatchController.players[unitIndex].setTimestamp(targetGrantedValues[resultIndex]);
                    MatchController.players[unitIndex].setSelected(false);
                }

                if(MatchController.playerNames[unitIndex] != null && MatchController.playerNames[unitIndex].equals(resultPlayerNames[resultIndex])) {
                    MatchController.sessionIds[unitIndex] = targetGrantedValues[resultIndex];
                }
            }
        }

        int ownIndex = -1;
        switch (eventType) {
            // The local player is found by GameScreen2.playerName; if no result carries that name,
            // nothing is posted for this event.
            case 0:
                for(resultIndex = 0; resultIndex < count; ++resultIndex) {
                    if(GameScreen2.playerName.equals(names[resultIndex])) {
                        ownIndex = resultIndex;
                        break;
                    }
                }

                if(ownIndex != -1) {
                    for(resultIndex = 0; resultIndex < count; ++resultIndex) {
                        // Only seats 0 to count - 1 are checked for the local player's label.
                        if(MatchController.players[resultIndex] != null && GameScreen2.playerName.equals(MatchController.players[resultIndex].text)) {
                            MatchController.players[resultIndex].setTimestamp(grantedValues[ownIndex]);
                            break;
                        }
                    }

                    String bonusText = formatStatBonus(statBonuses[ownIndex]);
                    // Prefix 186 for a delta of zero or more, 187 for a negative one; the delta is
                    // then appended as a signed number, so a negative one keeps its minus sign.
                    String sign = deltas[ownIndex] >= 0L ? StringTable.getString(186) : StringTable.getString(187);
                    // Rank 0 gets timer 0 and text 164, or 190 while pendingMessages has entries,
                    // then falls into the break. For ranks 1 to 3, a 13-card hand gives timer 4
                    // and text 163, the last rank (count - 1) timer 3 and text 167, and others
                    // their rank with 165 or 166. So with count 4, rank 2 and 5 cards: timer 2,
                    // text 166. Ranks 4 and up post nothing.
                    switch(ownIndex) {
                        case 0:
                            NameTag.setTimer(0);
                            CardTableScreen.getInstance();
                            CardTableScreen.sendMessage((new StringBuffer()).append(names[ownIndex]).append(pendingMessages.isEmpty()? StringTable.getString(164) : StringTable.getString(190)).toString(), bonusText, new StringBuffer().append(sign).append(deltas[ownIndex]).toString());
                        default:
                            break;
                        case 1:
                        case 2:
                        case 3:
                            NameTag.setTimer(tableCards[ownIndex].length == 13? 4 : (ownIndex == count - 1? 3 : ownIndex));
                            String suffix = ownIndex == 1? StringTable.getString(165) : (ownIndex == 2? StringTable.getString(166) : StringTable.getString(167));
                            CardTableScreen.getInstance();
                            CardTableScreen.sendMessage(new StringBuffer().append(names[ownIndex]).append(tableCards[ownIndex].length == 13? StringTable.getString(163) : (ownIndex == count - 1? StringTable.getString(167) : suffix)).toString(), bonusText, new StringBuffer().append(sign).append(deltas[ownIndex]).toString());
                    }
                }
                break;
            // Two outcomes only: rank 0 gets timer 5, text 184 and prefix 186; every other rank
            // gets timer 6, text 185 and prefix 187, whatever the delta's sign.
            case 2:
                for (resultIndex = 0; resultIndex < count; ++resultIndex) {
                    if (GameScreen2.playerName.equals(names[resultIndex])) {
                        ownIndex = resultIndex;
                        break;
                    }
                }

                if(ownIndex != -1) {
                    for(resultIndex = 0; resultIndex < count; ++resultIndex) {
                        if(MatchController.players[resultIndex] != null && GameScreen2.playerName.equals(MatchController.players[resultIndex].text)) {
                            MatchController.players[resultIndex].setTimestamp(grantedValues[ownIndex]);
                            break;
                        }
                    }

                    String bonusText = formatStatBonus(statBonuses[ownIndex]);
                    switch(ownIndex) {
                        case 0:
                            NameTag.setTimer(5);
                            CardTableScreen.getInstance();
                            CardTableScreen.sendMessage(new StringBuffer().append(names[ownIndex]).append(StringTable.getString(184)).toString(), bonusText, new StringBuffer().append(StringTable.getString(186)).append(deltas[ownIndex]).toString());
                            break;
                        default:
                            NameTag.setTimer(6);
                            CardTableScreen.getInstance();
                            CardTableScreen.sendMessage(new StringBuffer().append(names[ownIndex]).append(StringTable.getString(185)).toString(), bonusText, new StringBuffer().append(StringTable.getString(187)).append(deltas[ownIndex]).toString());
                    }
                }
                break;
            // For each result carrying the local name, the timer is eventType - 3 (8 to 13), and
            // the message starts with names[0] rather than the local name, then text 188, with no
            // bonus text. Other event types post nothing.
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                for(resultIndex = 0; resultIndex < count; ++resultIndex) {
                    if(GameScreen2.playerName.equals(names[resultIndex])) {
                        String sign = deltas[resultIndex] >= 0L ? StringTable.getString(186) : StringTable.getString(187);
                        NameTag.setTimer(eventType - 3);
                        CardTableScreen.getInstance();
                        CardTableScreen.sendMessage(new StringBuffer().append(names[0]).append(StringTable.getString(188)).toString(), null, new StringBuffer().append(sign).append(deltas[resultIndex]).toString());
                    }
                }
        }

        // The new arrays are sized to newUnitCount. removed marks every old seat via setAll, and
        // the loop below clears the mark for each seat whose name reappears.
        long[] grantedSessions = new long[newUnitCount];
        int[] playerTypes = new int[newUnitCount];
        int[] playerResources = new int[newUnitCount];
        int[] playerScores = new int[newUnitCount];
        boolean[] playerLocks = new boolean[newUnitCount];
        boolean[] removed = new boolean[unitCount];
        CountdownTimer.setAll(removed, true);
        for(resultIndex = 0; resultIndex < newUnitCount; ++resultIndex) {
            String name = newPlayerNames[resultIndex];

            for(int slot = 0; slot < unitCount; ++slot) {
                // Here playerNames must be non-null up to unitCount, as it is not null-checked as
                // in the loop above. A new name with no old match keeps 0 or false in the new
                // arrays.
                if(MatchController.playerNames[slot].equals(name)) {
                    removed[slot] = false;
                    grantedSessions[resultIndex] = MatchController.sessionIds[slot];
                    playerTypes[resultIndex] = MatchController.playerTypes[slot];
                    playerResources[resultIndex] = MatchController.playerLevels[slot];
                    playerScores[resultIndex] = MatchController.playerColors[slot];
                    playerLocks[resultIndex] = MatchController.playerReady[slot];
                    break;
                }
            }
        }

        int removedIndex;
        // For each removed seat, later entries of the old arrays move down one place.
        for(removedIndex = 0; removedIndex < unitCount; ++removedIndex) {
            if(removed[removedIndex]) {
                for(int removeIndex = removedIndex; removeIndex < unitCount - 1; ++removeIndex) {
                    MatchController.playerNames[removeIndex] = MatchController.playerNames[removeIndex + 1];
                    MatchController.sessionIds[removeIndex] = MatchController.sessionIds[removeIndex + 1];
                    MatchController.playerTypes[removeIndex] = MatchController.playerTypes[removeIndex + 1];
                    MatchController.playerLevels[removeIndex] = MatchController.playerLevels[removeIndex + 1];
                    MatchController.playerColors[removeIndex] = MatchController.playerColors[removeIndex + 1];
                    MatchController.playerReady[removeIndex] = MatchController.playerReady[removeIndex + 1];
                }
            }
        }

        // The loop below recomputes whole elapsed seconds and stops once they exceed 4, that is
        // after 5000 ms, keeping the calling thread busy the whole time.
        long startMs = System.currentTimeMillis();

        // Busy-waits for about five seconds before applying the new player list
        for(removedIndex = (int)(System.currentTimeMillis() - startMs) / 1000; removedIndex <= 4; removedIndex = (int)(System.currentTimeMillis() - startMs) / 1000) {
            ;
        }

        // The new arrays replace the old ones; newPlayerNames is installed by reference, so the
        // caller's array becomes MatchController.playerNames.
        unitCount = newUnitCount;
        MatchController.playerNames = newPlayerNames;
        MatchController.sessionIds = grantedSessions;
        MatchController.playerTypes = playerTypes;
        MatchController.playerLevels = playerResources;
        MatchController.playerColors = playerScores;
        MatchController.playerReady = playerLocks;
        // Stops the name-tag timer, clears queued messages and the hand, and shows the summary,
        // which enters phase 1 and state 2 unless phase 1 already had an open prompt.
        NameTag.timerActive = false;
        pendingMessages.removeAllElements();
        CardTableScreen.getInstance().clearHand();
        instance.showSummaryScreen();
        CardTableScreen.getInstance().state = 0;
    }

    /**
     * Places a speech bubble holding text beside the seat whose name equals focusedName, and shows
     * it. x is the anchor plus or minus half the text width with a 3-pixel margin, and 16 more
     * pixels for seats placed on the left. Nothing happens when no seat matches or when text is
     * null.
     */
    public final void setText(String text) {
        if(screenMode == 33) {
            if(MatchController.players != null && MatchController.players[0] != null && focusedName != null && focusedName.equals(MatchController.players[0].text)) {
                // Seat 0 sits right of its anchor and 35 above: anchorX 50 with a 40-pixel text
                // gives 50 + 20 - 3 = 67.
                slotX[0] = MatchController.players[0].anchorX + UiUtil.fontTiny.stringWidth(text) / 2 - 3;
                if(slotX[0] < 0) {
                    slotX[0] = 0;
                }

                slotY[0] = MatchController.players[0].anchorY - 35;
                setSlotLabel(0, text);
            } else if(MatchController.players != null && MatchController.players[1] != null && focusedName != null && focusedName.equals(MatchController.players[1].text)) {
                // Seats 1 and 2 move left by half the text plus 19: anchorX 30 with a 40-pixel
                // text gives 30 - 20 - 19 = -9, clamped to 0.
                slotX[1] = MatchController.players[1].anchorX - UiUtil.fontTiny.stringWidth(text) / 2 - 16 - 3;
                if(slotX[1] < 0) {
                    slotX[1] = 0;
                }

                slotY[1] = MatchController.players[1].anchorY - 35;
                setSlotLabel(1, text);
            } else if(MatchController.players != null && MatchController.players[2] != null && focusedName != null && focusedName.equals(MatchController.players[2].text)) {
                slotX[2] = MatchController.players[2].anchorX - UiUtil.fontTiny.stringWidth(text) / 2 - 16 - 3;
                if(slotX[2] < 0) {
                    slotX[2] = 0;
                }

                // Seat 2's bubble is at the anchor's height rather than 35 above.
                slotY[2] = MatchController.players[2].anchorY;
                setSlotLabel(2, text);
            } else if(MatchController.players != null && MatchController.players[3] != null && focusedName != null && focusedName.equals(MatchController.players[3].text)) {
                // Seat 3 uses the seat 0 offset at anchor height, with no clamp at 0.
                slotX[3] = MatchController.players[3].anchorX + UiUtil.fontTiny.stringWidth(text) / 2 - 3;
                slotY[3] = MatchController.players[3].anchorY;
                setSlotLabel(3, text);
            }
        } else if(screenMode == 333 && MatchController.room != null && focusedName != null) {
            for(int i = 0; i < MatchController.room.size(); ++i) {
                if(MatchController.room.getItem(i).text.equals(focusedName)) {
                    String label = text;
                    int index = i;
                    GameScreen self;
                    // Portrait screens (narrower than tall): every bubble is 35 above its origin;
                    // seats 0, 3 and 5 sit right of it, and seats 1, 2 and 4 left by the extra 19
                    // pixels, all clamped at 0.
                    if(screenW < screenH) {
                        self = this;
                        switch (index) {
                            case 0:
                                self.slotX[0] = MatchController.room.getItem(index).originX + UiUtil.fontTiny.stringWidth(label) / 2 - 3;
                                if(self.slotX[0] < 0) {
                                    self.slotX[0] = 0;
                                }

                                self.slotY[0] = MatchController.room.getItem(index).originY - 35;
                                instance.setSlotLabel(0, label);
                                return;
                            case 1:
                                self.slotX[1] = MatchController.room.getItem(index).originX - UiUtil.fontTiny.stringWidth(label) / 2 - 16 - 3;
                                if(self.slotX[1] < 0) {
                                    self.slotX[1] = 0;
                                }

                                self.slotY[1] = MatchController.room.getItem(index).originY - 35;
                                instance.setSlotLabel(1, label);
                                return;
                            case 2:
                                self.slotX[2] = MatchController.room.getItem(index).originX - UiUtil.fontTiny.stringWidth(label) / 2 - 16 - 3;
                                if(self.slotX[2] < 0) {
                                    self.slotX[2] = 0;
                                }

                                self.slotY[2] = MatchController.room.getItem(index).originY - 35;
                                instance.setSlotLabel(2, label);
                                return;
                            case 3:
                                self.slotX[3] = MatchController.room.getItem(index).originX + UiUtil.fontTiny.stringWidth(label) / 2 - 3;
                                if(self.slotX[3] < 0) {
                                    self.slotX[3] = 0;
                                }

                                self.slotY[3] = MatchController.room.getItem(index).originY - 35;
                                instance.setSlotLabel(3, label);
                                return;
                            case 4:
                                self.slotX[4] = MatchController.room.getItem(index).originX - UiUtil.fontTiny.stringWidth(label) / 2 - 16 - 3;
                                if(self.slotX[4] < 0) {
                                    self.slotX[4] = 0;
                                }

                                self.slotY[4] = MatchController.room.getItem(index).originY - 35;
                                instance.setSlotLabel(4, label);
                                return;
                            case 5:
                                self.slotX[5] = MatchController.room.getItem(index).originX + UiUtil.fontTiny.stringWidth(label) / 2 - 3;
                                if(self.slotX[5] < 0) {
                                    self.slotX[5] = 0;
                                }

                                self.slotY[5] = MatchController.room.getItem(index).originY - 35;
                                instance.setSlotLabel(5, label);
                        }

                        // An index above 5 matches no case and returns without placing a bubble.
                        return;
                    }

                    // Square or landscape screens: seats 0 to 3 as in portrait, while seats 4 and
                    // 5 sit 3 pixels left of their origin with no width offset or clamp.
                    switch(index) {
                        case 0:
                            self = this;
                            self.slotX[0] = MatchController.room.getItem(index).originX + UiUtil.fontTiny.stringWidth(label) / 2 - 3;
                            if(self.slotX[0] < 0) {
                                self.slotX[0] = 0;
                            }

                            self.slotY[0] = MatchController.room.getItem(index).originY - 35;
                            instance.setSlotLabel(0, label);
                            return;
                        case 1:
                            self = this;
                            self.slotX[1] = MatchController.room.getItem(index).originX - UiUtil.fontTiny.stringWidth(label) / 2 - 16 - 3;
                            if(self.slotX[1] < 0) {
                                self.slotX[1] = 0;
                            }

                            self.slotY[1] = MatchController.room.getItem(index).originY - 35;
                            instance.setSlotLabel(1, label);
                            return;
                        case 2:
                            self = this;
                            self.slotX[2] = MatchController.room.getItem(index).originX - UiUtil.fontTiny.stringWidth(label) / 2 - 16 - 3;
                            if(self.slotX[2] < 0) {
                                self.slotX[2] = 0;
                            }

                            self.slotY[2] = MatchController.room.getItem(index).originY - 35;
                            instance.setSlotLabel(2, label);
                            return;
                        case 3:
                            self = this;
                            self.slotX[3] = MatchController.room.getItem(index).originX + UiUtil.fontTiny.stringWidth(label) / 2 - 3;
                            if(self.slotX[3] < 0) {
                                self.slotX[3] = 0;
                            }

                            self.slotY[3] = MatchController.room.getItem(index).originY - 35;
                            instance.setSlotLabel(3, label);
                            return;
                        case 4:
                            self = this;
                            self.slotX[4] = MatchController.room.getItem(index).originX - 3;
                            self.slotY[4] = MatchController.room.getItem(index).originY - 35;
                            instance.setSlotLabel(4, label);
                            return;
                        case 5:
                            self = this;
                            self.slotX[5] = MatchController.room.getItem(index).originX - 3;
                            self.slotY[5] = MatchController.room.getItem(index).originY - 35;
                            instance.setSlotLabel(5, label);
                    }

                    return;
                }
            }
        }

    }

    /**
     * A null text leaves the bubble's text and visibility as they were.
     */
    private void setSlotLabel(int index, String text) {
        if(text != null) {
            this.unitSlots[index].setText(text);
            this.unitSlots[index].setVisible(true);
        }

    }

    public static boolean isBattleState() {
        return phase == 2;
    }

    public static boolean isMenuState() {
        return phase == 0;
    }

    /**
     * Acts only when mode equals the current screenMode. Mode 33 opens the card table and then
     * clears its tableCards set during initGame; mode 333 opens MenuState and clears its state.
     * Timed message 195 follows for any matching mode, including ones that switch nothing.
     */
    public final void handleOption(int mode) {
        if(mode == screenMode) {
            switch (mode) {
                case 33:
                    skipPrompt = false;
                    this.showGameScreen();
                    CardTableScreen.getInstance().tableCards = null;
                    break;
                default:
                    break;
                case 333:
                    this.showMenuStateScreen();
                    MenuState.getInstance().clearState();
            }

            String message = StringTable.getString(195);
            this.dialogBox.showTimed(message, 20, false, false);
        }
    }

    /**
     * Enters state 7, where key 19 sends request 302 with the name and value PacketHandler last
     * stored.
     */
    public final void showNotice(String text, boolean isRoomMessage) {
        this.dialogBox.show(text, false);
        state = 7;
        this.dispatchState(state);
    }

    /**
     * Tells GameScreen2 which map to enter (301 with 14 in mode 33, 17 in 333) before moving to
     * page 22. Other modes skip enterMap but still set the map flag and pendingRestart and change
     * page.
     */
    public final void exitToMap() {
        switch (screenMode) {
            case 33:
                GameScreen2.enterMap(301, 14);
            default:
                break;
            case 333:
                GameScreen2.enterMap(301, 17);
        }

        GameScreen2.setMapFlag();
        GameScreen2.pendingRestart = true;
        gotoPage((short)22);
    }

    /**
     * Enters MenuState (phase 4, state 8) with the standard header.
     */
    public final void showMenuStateScreen() {
        resetHud();
        MenuState.getInstance().enter();
        int _idx = Integer.parseInt(slotName.substring(6)) + 1;
        this.statusText = new StringBuffer().append(StringTable.getString(142)).append(score).append(" - ").append(StringTable.getString(143)).append(_idx).append(" ").append(StringTable.getString(144)).append(CountdownTimer.addDotSeparators(new StringBuffer().append("").append(totalPlayTime).toString())).append("$").toString();
        phase = 4;
        state = 8;
        this.dispatchState(state);
    }

    public static boolean isShopState() {
        return phase == 4;
    }

    /**
     * Enters state 9, where both keys send request 202 and differ only in its flag.
     */
    public final void showLoadPrompt(String text, boolean isRoomMessage, boolean param3) {
        this.dialogBox.show(text, false, true);
        state = 9;
        this.dispatchState(state);
    }

    /**
     * Enters state 10, where only key 19 sends request 206.
     */
    final void showConfirmPrompt(String message, boolean isSpecial) {
        this.dialogBox.show(message, false);
        state = 10;
        this.dispatchState(state);
    }

    /**
     * Enters state 11, where key 19 sends request 304 and resets the card table.
     */
    final void showDeletePrompt(String text, boolean isRoomMessage) {
        this.dialogBox.show(text, false);
        state = 11;
        this.dispatchState(state);
    }

    /**
     * Hides every layer drawn above the sub-view. The screen-switching methods call this first so
     * a dialog or popup from the previous view is not carried over.
     */
    private void resetHud() {
        this.popupVisible = false;
        this.dialogBox.hide();
        this.overlay2.setVisible(false);
        this.emoticonPicker.visible = false;
    }

    /**
     * Draws string 353 in a box with a white one-pixel frame and a black fill, centred across the
     * screen. The x shifts one pixel either way as bit 6 of the clock flips, so the box shakes
     * every 64 ms. y is 50 on portrait screens at least 200 wide, 28 otherwise. A 100-pixel text
     * on a 240 screen gives a 120 box at (240 - 120) >> 1 = 60, plus or minus 1.
     */
    public static void drawNotice(Graphics g) {
        String text = StringTable.getString(353);
        int w = UiUtil.fontSmall.stringWidth(text) + 20;
        int h2 = UiUtil.fontSmall.getHeight() + 3;
        int pulse = (System.currentTimeMillis() & 64L) == 0L? 1 : -1;
        int px = (GameEngine.screenWidth - w >> 1) + pulse;
        int py = GameEngine.screenWidth >= 200 && GameEngine.screenWidth <= GameEngine.screenHeight? 50 : 28;
        g.setClip(px, py, w, h2);
        g.setColor(16777215);
        g.fillRect(px, py, w, h2);
        g.setColor(0);
        g.fillRect(px + 1, py + 1, w - 2, h2 - 2);
        UiUtil.fontSmall.drawString(g, StringTable.getString(353), (GameEngine.screenWidth >> 1) + pulse, py, 17);
        // The clip is reset to the full screen so later drawing is not confined to the box.
        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
    }

    /**
     * Sends the buzz marker through request 308 at most once per 30 seconds; calls inside that
     * window are dropped, not queued.
     */
    public static void sendBuzz() {
        if(System.currentTimeMillis() - lastBuzzTime > 30000L) {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest308(slotName, "@@BUZZ", screenMode);
            lastBuzzTime = System.currentTimeMillis();
        }
    }

    /**
     * Vibrates at most once per 30 seconds for vibrateDuration × 20 ms; the time is stored before
     * the call, so a failing vibrate still starts the window.
     */
    public static void vibrate() {
        if(System.currentTimeMillis() - lastVibrateTime > 30000L) {
            lastVibrateTime = System.currentTimeMillis();
            Display.getDisplay(GMain.gMidlet).vibrate(vibrateDuration * 20);
        }
    }
}
