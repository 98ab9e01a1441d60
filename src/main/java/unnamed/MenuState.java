/*
 * Runs the in-room card round: dealing animation, a timed countdown, card arranging, results and
 * the soft-key menus for chat, emoticons and player actions. A singleton (getInstance) holds
 * per-screen fields, but most round state is static, so it lasts across instances. The `mode`
 * field drives the round: setData starts mode 0, tick moves 0 to 5, 5 to 1, 2 to 3, and
 * applyResults leads through showResults to mode 2 and endRound. The `state` field picks which
 * sub-menu onKeyPressed feeds. refreshLabels copies the labels for the current state into
 * GameScreen.instance.labels, and the idle key handler reads those labels back to choose its
 * action.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuState {

    /**
     * Each state gets its own soft-key labels in refreshLabels. Every non-idle state returns
     * control to STATE_IDLE when its list or box is closed.
     */
    private static final byte STATE_IDLE = 0;
    private static final byte STATE_ACTIONS = 1;
    private static final byte STATE_CHAT = 2;
    private static final byte STATE_SELECT = 3;
    private static final byte STATE_CONFIRM = 4;
    private static final byte STATE_ONLINE = 5;
    private static final byte STATE_TRANSFER = 6;
    private static final byte STATE_REDEL = 7;
    private static final byte STATE_TIME = 8;
    /**
     * Set only by applyResults, so all three labels stay blank while results are shown.
     */
    private static final byte STATE_IGNORE = 9;

    private static MenuState instance;

    /**
     * Countdown length in seconds. drawTimer subtracts elapsed seconds from it and scales the bar
     * by it. When it is zero or less and skipPrompt is set, idle keys are ignored except in modes
     * 2 and 3.
     */
    public static long timeLimit = 60;


    public static Vector pendingItems;

    public static Vector pendingTexts;
    /**
     * enter only fills these key defaults while they are still negative, so a value set earlier is
     * kept.
     */
    public static int leftKey = -1;
    public static int rightKey = -1;
    /**
     * Sprite id copied from GameScreen.spriteIdT in enter. onPaint draws it as both the deck and
     * the card in flight.
     */
    private int iconId = -1;
    // Frames per card step of the deal animation
    private static final int ENT_STEP = 3;


    /**
     * Round phase. 0 deals, 5 follows a finished deal, 1 follows 20 s of mode 5 or activate, 2
     * shows results for 10 s, 3 waits (tick and onPaint stop early), 4 is set by finish.
     */
    public static int mode;


    /**
     * Which sub-menu owns key input. refreshLabels must run after each change for the soft keys to
     * match.
     */
    private byte state;
    private String softLeftText = "";
    private String softRightText = "";
    /**
     * setData makes this a one-element array whose slot counts the cards still to fly. totalCount
     * keeps the number dealt, so totalCount - counts[0] is the index of the card in flight.
     */
    private static int[] counts;
    private static int totalCount = 0;
    /**
     * Recomputed on each drawTimer call. When it reaches zero in mode 1, onPaint blanks the left
     * soft key.
     */
    private int timeLeft;
    /**
     * Stamped when a deal ends and mode becomes 5. tick measures the 20 s switch to mode 1 from
     * it, and drawTimer measures elapsed seconds from it.
     */
    public static long startTime;
    /**
     * Stamped by showResults. Mode 2 lasts 10000 ms from this moment.
     */
    private static long lastResultTime;
    private static long lastTickTime;
    /**
     * Deal animation frame in 0..ENT_STEP-1. Each wrap back to 0 lands one card. finish parks it
     * at -1.
     */
    private static int spinFrame;
    private static int idleTicks = 0;

    /**
     * Player name chosen in STATE_TRANSFER or STATE_REDEL, later passed to sendRequest200.
     */
    private String pendingTarget;
    private static String resultText;
    /**
     * Arranging step from 0 to 3. Keys 12 to 15 nudge segments[round] while it is below 3. onPaint
     * shows round + 2 cards of item 0 while it is below 2, and every item's segments from 2 on.
     */
    private static int round = 0;
    private static boolean finished = false;

    /**
     * Worked example: with screenHeight 320 and cached height 30 this is 160 - 60 / 3 = 140. enter
     * recomputes it with the same formula.
     */
    public static  int barX = (Core.GameEngine.screenHeight >> 1) - (AvatarPart.getCachedHeight() << 1) / 3;

    static {
        pendingItems = null;
        pendingTexts = null;
    }

    /**
     * Callers normally go through getInstance so the shared instance is reused.
     */
    public MenuState() {
    }

    /**
     * Resets avatar anchors and turns off ItemPopup layout, then puts the screen in mode 3 and
     * STATE_IDLE. refreshLabels comes last because it reads both fields.
     */
    public final void enter() {
        AvatarPart.refresh();
        ItemPopup.layoutEnabled = false;
        iconId = GameScreen.spriteIdT;
        AvatarPart.anchorX = 6;
        AvatarPart.anchorY = 8;
        AvatarPart.headOffsetX = 6;
        AvatarPart.headOffsetY = 21;

        // Recomputed here, so the value reflects the avatar refreshed above rather than the one at
        // class load.
        barX = (Core.GameEngine.screenHeight >> 1) - (AvatarPart.getCachedHeight() << 1) / 3;
        timeLeft = 60;
        mode = 3;
        state = STATE_IDLE;
        refreshLabels();
        if (leftKey < 0) leftKey = 16;
        if (rightKey < 0) rightKey = 17;
        if (cancelKey < 0) cancelKey = 15;
    }

    public static int cancelKey = -1;

    /**
     * Each branch handles one state and returns, so a key press is only ever seen by a single
     * state. List states pass the code to overlay2 first, so its highlight has moved before code
     * 18 reads the selected text.
     */
    public final void onKeyPressed(int code) {
        if (state == STATE_ACTIONS) {
            GameScreen.instance.overlay2.onKeyReleased(code);
            if (code == 18) {
                GameScreen.instance.overlay2.setVisible(false);
                // The picked entry is matched by text against string-table entries. Each match
                // sets up its overlay or box and moves to the next state.
                if (GameScreen.instance.overlay2.getSelectedText().equals(StringTable.getString(168))) {
                    GameScreen.instance.emoticonPicker.visible = true;
                    state = STATE_CONFIRM;
                }
                if (GameScreen.instance.overlay2.getSelectedText().equals(StringTable.getString(169))) {
                    GameScreen.instance.popupVisible = true;
                    Core.GameEngine.instance.clearPointerBusy();
                    if (GameScreen.instance.popup == null) {
                        GameScreen.instance.popup = new TextBox("", 0, true);
                    }
                    state = STATE_CHAT;
                }
                if (GameScreen.instance.overlay2.getSelectedText().equals(StringTable.getString(353))) {
                    GameScreen.sendBuzz();
                    state = STATE_IDLE;
                }
                if (GameScreen.instance.overlay2.getSelectedText().equals(StringTable.getString(643))) {
                    // Item 0 is skipped by the loop starting at 1, and the selected entry is
                    // skipped by the text check. With room items 0..3 and item 2 selected, names
                    // gets items 1 and 3, size 2.
                    String[] names = new String[MatchController.room.size() - 2];
                    int idx = 0;
                    for (int i = 1; i < MatchController.room.size(); i++) {
                        if (!(MatchController.room.getItem(i)).text.equals(MatchController.room.getSelected())) {
                            names[idx] = (MatchController.room.getItem(i)).text;
                            idx++;
                        }
                    }
                    GameScreen.instance.overlay2.setItems(names);
                    GameScreen.instance.overlay2.setVisible(true);
                    state = STATE_TRANSFER;
                }
                if (GameScreen.instance.overlay2.getSelectedText().equals(StringTable.getString(644))) {
                    String[] names = new String[MatchController.room.size() - 2];
                    int idx = 0;
                    for (int i = 1; i < MatchController.room.size(); i++) {
                        if (!(MatchController.room.getItem(i)).text.equals(MatchController.room.getSelected())) {
                            names[idx] = (MatchController.room.getItem(i)).text;
                            idx++;
                        }
                    }
                    GameScreen.instance.overlay2.setItems(names);
                    GameScreen.instance.overlay2.setVisible(true);
                    state = STATE_REDEL;
                }
                if (GameScreen.instance.overlay2.getSelectedText().equals(StringTable.getString(238))) {
                    // Null slots and the player's own name are left out. With unitCount 4 and the
                    // own name in one slot, the three other names fill the array.
                    String[] names = new String[GameScreen.unitCount - 1];
                    int idx = 0;
                    for (int i = 0; i < GameScreen.unitCount; i++) {
                        if (MatchController.playerNames[i] != null && !MatchController.playerNames[i].equals(GameScreen2.playerName)) {
                            names[idx] = MatchController.playerNames[i];
                            idx++;
                        }
                    }
                    GameScreen.instance.overlay2.setItems(names);
                    GameScreen.instance.overlay2.setVisible(true);
                    state = STATE_SELECT;
                }
                if (GameScreen.instance.overlay2.getSelectedText().equals(StringTable.getString(171))) {
                    // With skipPrompt the confirm dialog is shown instead of sending request 310
                    // at once.
                    if (GameScreen.skipPrompt) {
                        GameScreen.instance.showConfirmDialog();
                    } else {
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest310(GameScreen.slotName, GameScreen2.playerName, GameScreen.screenMode);
                    }
                    state = STATE_IDLE;
                }
            }
            if (code == 20) {
                GameScreen.instance.overlay2.setVisible(false);
                state = STATE_IDLE;
            }
            return;
        }
        // After a name is picked, a TextBox of type 1 asks for a number, and STATE_TIME then sends
        // it.
        if (state == STATE_TRANSFER) {
            GameScreen.instance.overlay2.onKeyReleased(code);
            if (code == 18) {
                GameScreen.instance.overlay2.setVisible(false);
                pendingTarget = GameScreen.instance.overlay2.getSelectedText();
                GameScreen.instance.popupVisible = true;
                Core.GameEngine.instance.clearPointerBusy();
                if (GameScreen.instance.popup == null) {
                    GameScreen.instance.popup = new TextBox("", 1);
                }
                state = STATE_TIME;
            }
            if (code == 20) {
                GameScreen.instance.overlay2.setVisible(false);
                state = STATE_IDLE;
            }
            return;
        }
        // The typed text is read as whole seconds. "30" sends sendRequest200(target, 30, 1).
        // Non-numeric text leaves seconds at 0 and "-5" is not positive, so neither sends
        // anything. Either way the box closes and popup is nulled, so the next chat builds a fresh
        // TextBox.
        if (state == STATE_TIME) {
            GameScreen.instance.popup.handleKey(code, KeyMapper.lastChar);
            if (code == 18) {
                String text = GameScreen.instance.popup.getText();
                if (text.length() > 0) {
                    long seconds = 0;
                    try {
                        seconds = Integer.parseInt(text);
                    } catch (Exception ignored) {
                    }
                    if (seconds > 0) {
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest200(pendingTarget, seconds, (byte) 1);
                    }
                }
                GameScreen.instance.popupVisible = false;
                state = STATE_IDLE;
                GameScreen.instance.popup = null;
            }
            if (code == 19) {
                GameScreen.instance.popupVisible = false;
                state = STATE_IDLE;
                GameScreen.instance.popup = null;
            }
            return;
        }
        // Unlike STATE_TRANSFER, no number is asked for: the request goes out at once with 1 and
        // flag 0.
        if (state == STATE_REDEL) {
            GameScreen.instance.overlay2.onKeyReleased(code);
            if (code == 18) {
                GameScreen.instance.overlay2.setVisible(false);
                pendingTarget = GameScreen.instance.overlay2.getSelectedText();
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest200(pendingTarget, 1L, (byte) 0);
                state = STATE_IDLE;
            }
            if (code == 20) {
                GameScreen.instance.overlay2.setVisible(false);
                state = STATE_IDLE;
            }
            return;
        }
        // The picked emoticon starts a new draft or is appended to the open one. Code 20 returns
        // to chat only when a draft exists, else to idle.
        if (state == STATE_CONFIRM) {
            GameScreen.instance.emoticonPicker.moveCursor(code);
            if (code == 18) {
                GameScreen.instance.emoticonPicker.visible = false;
                GameScreen.instance.popupVisible = true;
                Core.GameEngine.instance.clearPointerBusy();
                if (GameScreen.instance.popup == null) {
                    GameScreen.instance.popup = new TextBox(GameScreen.instance.emoticonPicker.getSelectedItem(), 0, true);
                } else {
                    GameScreen.instance.popup.append2(GameScreen.instance.emoticonPicker.getSelectedItem());
                }
                state = STATE_CHAT;
            }
            if (code == 20) {
                GameScreen.instance.emoticonPicker.visible = false;
                if (GameScreen.instance.popup == null) {
                    state = STATE_IDLE;
                } else {
                    state = STATE_CHAT;
                }
            }
            return;
        }
        // Sends request 401 with the picked name, then returns to idle.
        if (state == STATE_SELECT) {
            GameScreen.instance.overlay2.onKeyReleased(code);
            if (code == 18) {
                GameScreen.instance.overlay2.setVisible(false);
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest401(GameScreen.instance.overlay2.getSelectedText());
                state = STATE_IDLE;
            }
            if (code == 20) {
                GameScreen.instance.overlay2.setVisible(false);
                state = STATE_IDLE;
            }
            return;
        }
        // The box receives every key with KeyMapper.lastChar. Code 18 sends non-empty text with
        // request 308 and discards the box. Code 19 opens a two-entry list without closing the
        // draft.
        if (state == STATE_CHAT) {
            GameScreen.instance.popup.handleKey(code, KeyMapper.lastChar);
            if (code == 18) {
                String text = GameScreen.instance.popup.getText();
                if (text.length() > 0) {
                    ProtocolSender.getInstance();
                    ProtocolSender.sendRequest308(GameScreen.slotName, text, GameScreen.screenMode);
                }
                GameScreen.instance.popupVisible = false;
                state = STATE_IDLE;
                GameScreen.instance.popup = null;
            }
            if (code == 19) {
                GameScreen.instance.overlay2.setItems(new String[]{StringTable.getString(168), StringTable.getString(196)});
                GameScreen.instance.overlay2.setVisible(true);
                state = STATE_ONLINE;
            }
            return;
        }
        // Entry 0 reopens the emoticon picker. Entry 1 discards the draft. Code 20 goes back to
        // chat with the draft kept.
        if (state == STATE_ONLINE) {
            GameScreen.instance.overlay2.onKeyReleased(code);
            if (code == 18) {
                GameScreen.instance.overlay2.setVisible(false);
                if (GameScreen.instance.overlay2.getSelectedIndex() == 0) {
                    GameScreen.instance.emoticonPicker.visible = true;
                    state = STATE_CONFIRM;
                }
                if (GameScreen.instance.overlay2.getSelectedIndex() == 1) {
                    GameScreen.instance.popupVisible = false;
                    state = STATE_IDLE;
                    GameScreen.instance.popup = null;
                }
            }
            if (code == 20) {
                GameScreen.instance.overlay2.setVisible(false);
                state = STATE_CHAT;
            }
            return;
        }
        // No keys are handled while cards are being dealt.
        if (state == STATE_IDLE) {
            if (mode == 0) return;
            if (timeLimit <= 0 && GameScreen.skipPrompt && mode != 2 && mode != 3) return;


            switch (code) {
                // Codes 12 to 15 move the current card of item 0 by one pixel, only in mode 1
                // before round 3.
                case 12:

                    if (round < 3 && mode == 1) {
                        MatchController.room.getItem(0).segments[round].posY--;
                    }
                    break;
                case 13:

                    if (round < 3 && mode == 1) {
                        MatchController.room.getItem(0).segments[round].posY++;
                    }
                    break;
                case 14:

                    if (round < 3 && mode == 1) {
                        MatchController.room.getItem(0).segments[round].posX--;
                    }
                    break;
                case 15:

                    if (round < 3 && mode == 1) {
                        MatchController.room.getItem(0).segments[round].posX++;
                    }
                    break;
                // The action is chosen by the label now in labels[1], which refreshLabels copied
                // from softLeftText. The first label text advances the round. The other label
                // text, set by advanceRound, sends request 309.
                case 18:
                    if (mode == 1) {
                        if (GameScreen.instance.labels[1].equals(" M\u1edf th\u00eam")) {
                            round++;
                            advanceRound();
                        } else if (GameScreen.instance.labels[1].equals("Xong")) {
                            ProtocolSender.getInstance();
                            ProtocolSender.sendRequest309Current();
                        }
                    } else if (mode == 3) {
                        if (!GameScreen.instance.labels[1].equals("sansang")) {
                            if (GameScreen.instance.labels[1].equals("kosansang")) {

                            }
                        }
                    }
                    break;
                // The list always starts with entries 168 and 169 and ends with 171. The buzz and
                // player-list entries need more than one unit. The two literal entries appear only
                // in mode 5, when the room's selected entry is not the player and the room holds
                // more than two items.
                case 19:
                    if (GameScreen.skipPrompt) {
                        GameScreen.instance.overlay2.setItems(new String[]{StringTable.getString(168), StringTable.getString(169)});
                        if (GameScreen.unitCount > 1) {
                            GameScreen.instance.overlay2.addItem(StringTable.getString(353));
                        }
                        if (mode == 5 && !(MatchController.room.getSelected()).equals(GameScreen2.playerName) && MatchController.room.size() > 2) {
                            GameScreen.instance.overlay2.addItem("C\u01b0\u1ee3c bi\u00ean");
                            GameScreen.instance.overlay2.addItem("K\u00e9 c\u1eeda");
                        }
                        if (GameScreen.unitCount > 1) {
                            GameScreen.instance.overlay2.addItem(StringTable.getString(238));
                        }
                        GameScreen.instance.overlay2.addItem(StringTable.getString(171));
                        GameScreen.instance.overlay2.setVisible(true);
                        state = STATE_ACTIONS;
                    }
                    break;
                // Without skipPrompt this sends request 310 directly. With it, the key acts only
                // while labels[2] shows the flip label, jumping round to 3 so advanceRound lays
                // out every card.
                case 20:
                    if (!GameScreen.skipPrompt) {
                        ProtocolSender.getInstance();
                        ProtocolSender.sendRequest310(GameScreen.slotName, GameScreen2.playerName, GameScreen.screenMode);
                    } else {
                        if (GameScreen.instance.labels[2].equals(" L\u1eadt b\u00e0i")) {
                            round = 3;
                            advanceRound();
                        }
                    }
                    break;
                // Any other key opens the chat box, so typing a character in idle starts a
                // message.
                default:
                    GameScreen.instance.popupVisible = true;
                    Core.GameEngine.instance.clearPointerBusy();
                    if (GameScreen.instance.popup == null) {
                        GameScreen.instance.popup = new TextBox("", 0, true);
                    }
                    state = STATE_CHAT;
                    break;
            }
            return;
        }
    }

    public final void tick() {
        // Nothing runs until a room with at least one item exists.
        if (MatchController.room == null || MatchController.room.size() == 0) return;


        // resetAll runs on every tick, before the mode checks.
        MatchController.room.resetAll();


        if (mode == 3) return;

        switch (mode) {
            case 0:
                // When no cards remain and round is not -1, mode becomes 5 and startTime is
                // stamped, starting the 20 s window.
                if (counts[0] == 0) {
                    idleTicks = 0;
                    boolean allDone = true;
                    for (int i = 0; i < counts.length; i++) {
                        if (counts[i] > 0) allDone = false;
                    }
                    if (allDone) {
                        if (round != -1) {
                            if (mode == 0) {
                                mode = 5;
                               MenuState.startTime = System.currentTimeMillis();
                            }
                        }
                        break;
                    }
                }
                long now = System.currentTimeMillis();
                // Steps at most once per 10 ms. With ENT_STEP 3, each card needs three steps, so
                // five cards take at least 150 ms.
                if (now - lastTickTime >= 10) {
                    lastTickTime = now;
                    spinFrame = (spinFrame + 1) % ENT_STEP;
                    if (spinFrame == 0) {
                        counts[0]--;
                        idleTicks = 0;
                    }
                }
                break;
            case 2:
                // Results stay on screen for 10 s before the screen falls back to mode 3.
                if (System.currentTimeMillis() - lastResultTime > 10000) {
                    mode = 3;
                }
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:

                // After 20 s in mode 5, arranging starts: mode 1, both soft keys set, and item 0
                // unfolded.
                if (System.currentTimeMillis() - startTime > 20000) {
                    mode = 1;

                    setSoftLeft(" M\u1edf th\u00eam");
                    setSoftRight(" L\u1eadt b\u00e0i");
                    ((ItemPopup) MatchController.room.getItem(0)).compactMode = false;
                }
                break;
        }
    }

    /**
     * Switches straight to mode 1 without waiting for the 20 s window. Labels and the unfold only
     * happen when skipPrompt is set.
     */
    public final void activate() {
        mode = 1;
        if (GameScreen.skipPrompt) {
            // Only when GameScreen.state is 8 are the labels pushed at once. Otherwise just the
            // fields change, and they show at the next refreshLabels.
            if (GameScreen.state == 8) {
                setSoftLeft(" M\u1edf th\u00eam");
                setSoftRight(" L\u1eadt b\u00e0i");
            } else {
                softLeftText = " M\u1edf th\u00eam";
                softRightText = " L\u1eadt b\u00e0i";
            }
            ((ItemPopup) MatchController.room.getItem(0)).compactMode = false;
        }
    }

    /**
     * Paints the background sprite and room first, then the overlays for the current mode. Mode 3
     * stops after the room.
     */
    public final void onPaint(Graphics g) {
        if (MatchController.room == null || MatchController.room.size() == 0) return;


        if (GameScreen.stage == 3 && GameScreen.spriteIdH > 0) {
            int cx = Core.GameEngine.screenWidth >> 1;
            int cy = Core.GameEngine.screenHeight >> 1;
            SpriteBank.drawImage(g, GameScreen.spriteIdH, cx, cy, 3);
        }
        if (MatchController.room != null) {
            MatchController.room.paint(g);
        }


        if (mode == 3) return;

        // Dealing: cards fly from the deck position to their slots
        if (mode == 0) {
            // Deck position is 28 px left of centre, 30 px down. Anchor 20 is Graphics.TOP |
            // Graphics.LEFT and 3 is HCENTER | VCENTER.
            int targetX = Core.GameEngine.screenWidth / 2 - 28;
            int targetY = 30;
            for (int i = 0; i < MatchController.room.size(); i++) {
                // Only landed cards are shown. With 5 segments and counts[0] at 2, paintItemsUpTo
                // gets 3.
                if (MatchController.room.getItem(i).segments != null) {
                    ((ItemPopup) MatchController.room.getItem(i)).paintItemsUpTo(g, MatchController.room.getItem(i).segments.length - counts[i]);
                }
            }
            SpriteBank.drawImage(g, iconId, targetX, targetY, 20);
            if (counts[0] > 0) {
                // The card in flight is segments[totalCount - counts[0]], so with 5 cards and
                // counts[0] at 5 it is card 0. It moves (spinFrame + 1) / ENT_STEP of the way from
                // the deck to its slot. On a 240-wide screen targetX is 92, so for a slot at posX
                // 20 and spinFrame 0 it is drawn at 92 + (-72 * 1) / 3 = 68.
                int dx = targetX + (MatchController.room.getItem(0).segments[totalCount - counts[0]].posX - targetX) * (spinFrame + 1) / ENT_STEP;
                int dy = targetY + (MatchController.room.getItem(0).segments[totalCount - counts[0]].posY - targetY) * (spinFrame + 1) / ENT_STEP;
                SpriteBank.drawImage(g, iconId, dx, dy, 20);

            }
            return;
        }
        if (mode == 5) {
            drawTimer(g);
        }

        // Before round 2, item 0 shows 2 and then 3 cards. The loop stops after one pass unless
        // mode is 1 with skipPrompt, in which case four arrow regions are drawn around a centre
        // point. From round 2 on, every item draws its own segments.
        for (int i = 0; i < MatchController.room.size(); i++) {
            if (round < 2) {
                ((ItemPopup) MatchController.room.getItem(0)).paintItemsUpTo(g, round + 2);
                if (mode != 1 || !GameScreen.skipPrompt) {
                    break;
                }
                // Portrait centres the arrows, landscape puts them at two thirds of the width. For
                // 240x320, cx = (240 - 8) >> 1 = 116 and cy = 160 - 5 = 155.
                int cx = Core.GameEngine.screenWidth < Core.GameEngine.screenHeight ? Core.GameEngine.screenWidth - 8 >> 1 : (Core.GameEngine.screenWidth << 1) / 3;
                int cy = (Core.GameEngine.screenHeight >> 1) - (Core.GameEngine.screenWidth < Core.GameEngine.screenHeight ? 5 : 20) + (Core.GameEngine.screenWidth < 200 ? 20 : 0);
                // d switches between 45 and 43 with the clock bits, so the arrows pulse around the
                // centre.
                int d = (System.currentTimeMillis() & 0x12) == 0 ? 45 : 43;
                SpriteBank.drawRegion(g, GameScreen.spriteIdV, 0, 0, 8, 16, 0, cx - d + (Core.GameEngine.screenWidth < Core.GameEngine.screenHeight ? 8 : 0), cy, 3);
                SpriteBank.drawRegion(g, GameScreen.spriteIdV, 0, 0, 8, 16, 5, cx, cy - d, 3);
                SpriteBank.drawRegion(g, GameScreen.spriteIdV, 0, 0, 8, 16, 3, cx + d, cy, 3);
                SpriteBank.drawRegion(g, GameScreen.spriteIdV, 0, 0, 8, 16, 6, cx, cy + d, 3);
            } else {
                MatchController.room.getItem(i).drawSegments(g);
            }
        }
        // Once the timer runs out, blanking the left soft key removes the round-advance action
        // from key 18.
        if (mode == 1) {
            drawTimer(g);
            if (timeLeft <= 0) {
                setSoftLeft("");
            }
        }
        // Highlights set by selectItem in showResults are drawn while results show.
        if (mode == 2) {
            for (int i = 0; i < MatchController.room.size(); i++) {
                ((ItemPopup) MatchController.room.getItem(i)).drawSelection(g);
            }
        }
        // GameScreen's notice stays up for 5 s after lastVibrateTime.
        if (System.currentTimeMillis() - GameScreen.lastVibrateTime < 5000) {
            GameScreen.drawNotice(g);
        }
    }

    /**
     * timeLeft is timeLimit minus whole seconds since startTime. With timeLimit 60 and 15.4 s
     * elapsed it is 45. Nothing is drawn once it goes negative.
     */
    private void drawTimer(Graphics g) {
        long now = System.currentTimeMillis();
        int elapsed = (int) ((now - startTime) / 1000);
        timeLeft = (int) (timeLimit - elapsed);
        // Left margin: 70 in portrait and 30 in landscape for screens wider than 200, and 50
        // otherwise.
        int w = Core.GameEngine.screenWidth > 200 ? Core.GameEngine.screenWidth < Core.GameEngine.screenHeight ? 70 : 30 : 50;
        int x = w;
        int y = Core.GameEngine.screenWidth < Core.GameEngine.screenHeight ? (Core.GameEngine.screenHeight >> 1) - AvatarPart.getCachedHeight() - 10 : (Core.GameEngine.screenHeight >> 1) - 28;
        int slotY = y + (Core.GameEngine.screenWidth < 200 ? 25 : 0);
        if (timeLeft >= 0) {
            String label = mode == 5 ? "Th\u1eddi gian c\u01b0\u1ee3c" : "Th\u1eddi gian n\u1eb7n b\u00e0i";
            int labelX = Core.GameEngine.screenWidth < Core.GameEngine.screenHeight ? Core.GameEngine.screenWidth >> 1 : (Core.GameEngine.screenWidth - w) / 4;
            int labelY = slotY - UiUtil.fontTiny.getHeight();
            UiUtil.fontTiny.drawString(g, label, labelX, labelY, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0x563D27);
            // Outer bar width is the screen width in portrait or half of it in landscape, minus
            // 2w. On 240x320 it is 240 - 140 = 100 px wide and 7 tall.
            g.fillRect(x, slotY, (Core.GameEngine.screenWidth < Core.GameEngine.screenHeight ? Core.GameEngine.screenWidth : Core.GameEngine.screenWidth >> 1) - w * 2, 7);
            x += 2;
            slotY += 2;
            g.setColor(0xF1A406);
            // Fill inset by 2 px and scaled by timeLeft / timeLimit. On 240x320, x is 72, so the
            // span is 240 - 144 = 96, and 45 of 60 s fills 72 px.
            g.fillRect(x, slotY, (int) ((float) timeLeft / timeLimit * ((Core.GameEngine.screenWidth < Core.GameEngine.screenHeight ? Core.GameEngine.screenWidth : Core.GameEngine.screenWidth >> 1) - x * 2)), 3);
            g.setColor(0xFFFFFF);

        }
    }

    /**
     * Builds one line per player, marks winners on their room items, enters mode 2, then waits
     * before calling endRound. The five amount arrays come from applyResults.
     */
    private void showResults(String[] names, long[] netGains, long[] gameFees, long[] betIncome, long[] kickoutIncome, long[] depositIncome) {
        // If the player's own name is absent, the listing starts from seat 0.
        int selfIdx = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && names != null && names[i].equals(GameScreen2.playerName)) {
                selfIdx = i;
                break;
            }
        }
        resultText = "";
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                // The listing is rotated to start at the player's own seat. With 4 names and
                // selfIdx 2, the order is 2, 3, 0, 1.
                int idx = (selfIdx + i) % names.length;
                if (names[idx] != null) {
                    // Other seats' names end in the "@" that PacketHandler.normalizeName adds; the text drops it.
                    String name = names[idx].endsWith("@") ? names[idx].substring(0, names[idx].length() - 1) : names[idx];
                    // The first word is picked by the sign of the gain, followed by its absolute
                    // value. The fee clause is added only for a fee above zero, the other three
                    // only for non-zero amounts. A gain of -50 with fee 5 reads the loss wording,
                    // 50, then (-5 and the fee word).
                    resultText += name + (netGains[idx] >= 0 ? " th\u1eafng " : " thua ") + "" + Math.abs(netGains[idx]) + (gameFees[idx] > 0 ? " (-" + gameFees[idx] + " ph\u00ed)" : "") + (betIncome[idx] != 0 ? ", c\u01b0\u1ee3c bi\u00ean " + betIncome[idx] : "") + (kickoutIncome[idx] != 0 ? ", k\u00e9 c\u1eeda " + kickoutIncome[idx] : "") + (depositIncome[idx] != 0 ? ", ti\u1ec1n h\u1ed3 " + depositIncome[idx] : "");
                    resultText += ". ";
                }
                for (int j = 0; j < MatchController.room.size(); j++) {
                    if (names[i].equals((MatchController.room.getItem(j)).text)) {
                        ((ItemPopup) MatchController.room.getItem(j)).selectItem(netGains[i] > 0);
                        break;
                    }
                }
            }
        }

        GameScreen.instance.dialogBox.show(resultText, false, true);
        mode = 2;
        lastResultTime = System.currentTimeMillis();
        long enterTime = System.currentTimeMillis();
        // Blocks for about six seconds, clearing the message after three
        while (true) {
            long now = System.currentTimeMillis();
            int elapsedSec = (int) (now - enterTime) / 1000;
            // The dialog is hidden during the third second, and the loop exits once seven whole
            // seconds have passed.
            if (elapsedSec == 3) {
               GameScreen.instance.dialogBox.hide();
            }
            if (elapsedSec > 6) break;
        }
        endRound();
    }

    /**
     * Loads the dealt card bytes into item 0 as segments, folded, and starts mode 0. With 5 bytes,
     * counts[0] and totalCount are both 5, so cards 0 to 4 fly in order.
     */
    public final void setData(byte[] data) {
        MatchController.room.getItem(0).setSegments(data);
        ((ItemPopup) MatchController.room.getItem(0)).compactMode = true;
        MenuState self = this;
        for (int i = 0; i < MatchController.room.size(); i++) {
            (MatchController.room.getItem(i)).refresh();
        }
        ItemPopup.layoutEnabled = false;
        // Replaced on every deal, so leftover counts from an earlier round never carry over.
        counts = new int[1];
        totalCount = 0;
        self.setSoftLeft("");
        self.setSoftRight("");
        counts[0] = data.length;
        spinFrame = 0;
        totalCount = data.length;
        mode = 0;
    }

    /**
     * For each named player, finds the room item with that text. A null layout is skipped, a
     * one-byte layout folds the item, and a longer one becomes its segments and is laid out open.
     * round 3 then makes onPaint draw every item's segments.
     */
    private void applyLayouts(String[] names, byte[][] layouts) {
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                for (int j = 0; j < MatchController.room.size(); j++) {
                    if (names[i].equals((MatchController.room.getItem(j)).text)) {
                        if (layouts[i] == null) break;
                        if (layouts[i].length == 1) {
                            ((ItemPopup) MatchController.room.getItem(j)).compactMode = true;
                        } else {
                            ((ItemPopup) MatchController.room.getItem(j)).setSegments(layouts[i]);
                            ((ItemPopup) MatchController.room.getItem(j)).layoutItems();
                            ((ItemPopup) MatchController.room.getItem(j)).compactMode = false;
                        }
                    }
                }
            }
        }
        round = 3;
        setSoftLeft("");
        setSoftRight("");
    }

    /**
     * After refreshing every item, mode 4 blanks labels[0] in idle, skipPrompt goes off, and only
     * string 9 is left on the right soft key.
     */
    public final void finish() {
        for (int i = 0; i < MatchController.room.size(); i++) {
            (MatchController.room.getItem(i)).refresh();
        }
        mode = 4;
        GameScreen.skipPrompt = false;
        spinFrame = -1;
        finished = false;
        setSoftRight(StringTable.getString(9));
        setSoftLeft("");
    }

    /**
     * Static so clearAll can use it without an instance. It drops every item's cards and the deal
     * counters, and puts round back to 0.
     */
    static void clearState() {
        if (MatchController.room != null) {
            for (int i = 0; i < MatchController.room.size(); i++) {
                (MatchController.room.getItem(i)).segments = null;
            }
        }
        counts = null;
        totalCount = 0;
        round = 0;

    }

    /**
     * Round 1 moves the first card to bottom centre: on 240x320 with a 30x40 avatar, x = 210 >> 1
     * = 105 and y = 320 - 40 - 23 = 257. From round 2 on, item 0 is laid out and unfolded, and the
     * left label becomes the one key 18 uses to send request 309.
     */
    private void advanceRound() {
        if (round == 1) {
            MatchController.room.getItem(0).segments[0].setPosition(Core.GameEngine.screenWidth - AvatarPart.getCachedWidth() >> 1, Core.GameEngine.screenHeight - AvatarPart.getCachedHeight() - 3 - 20);
        } else if (round >= 2) {
            ((ItemPopup) MatchController.room.getItem(0)).layoutItems();
            ((ItemPopup) MatchController.room.getItem(0)).compactMode = false;
            setSoftLeft("Xong");
            setSoftRight("");
        }
    }

    /**
     * Queues msg for GameScreen. When it equals the player's own name, both soft keys are cleared,
     * so the label-matched idle actions no longer fire.
     */
    public final void addEvent(String msg) {
        GameScreen.events.addElement(msg);
        if (GameScreen2.playerName.equals(msg)) {
            setSoftLeft("");
            setSoftRight("");
        }
    }

    /**
     * Going through this setter refreshes labels at once. activate writes the field directly to
     * defer that until the next refreshLabels.
     */
    private void setSoftLeft(String text) {
        softLeftText = text;
        refreshLabels();
    }

    private void setSoftRight(String text) {
        softRightText = text;
        refreshLabels();
    }

    /**
     * The switch has no default branch, so a state without a case leaves labels unchanged.
     */
    final void refreshLabels() {
        switch (state) {
            case STATE_IDLE:
                // Mode 4, set by finish, hides labels[0].
                if (mode == 4) {
                    GameScreen.instance.labels[0] = "";
                } else {
                    GameScreen.instance.labels[0] = StringTable.getString(10);
                }
                GameScreen.instance.labels[1] = softLeftText;
                GameScreen.instance.labels[2] = softRightText;

                break;
            case STATE_CHAT:
                GameScreen.instance.labels[0] = StringTable.getString(10);
                GameScreen.instance.labels[1] = StringTable.getString(178);
                GameScreen.instance.labels[2] = StringTable.getString(12);

                break;
            case STATE_ACTIONS:
            case STATE_SELECT:
            case STATE_CONFIRM:
            case STATE_ONLINE:
            case STATE_TRANSFER:
            case STATE_REDEL:
                GameScreen.instance.labels[0] = "";
                GameScreen.instance.labels[1] = StringTable.getString(15);
                GameScreen.instance.labels[2] = StringTable.getString(14);

                break;
            case STATE_TIME:
                GameScreen.instance.labels[0] = StringTable.getString(14);
                GameScreen.instance.labels[1] = StringTable.getString(173);
                GameScreen.instance.labels[2] = StringTable.getString(12);

                break;
            case STATE_IGNORE:
                GameScreen.instance.labels[0] = "";
                GameScreen.instance.labels[1] = "";
                GameScreen.instance.labels[2] = "";
        }
    }

    /**
     * Removals queued by applyResults are applied before each remaining item is refreshed and
     * reset, so removed items are not touched. Turning skipPrompt back on re-enables the idle
     * action list and the flip key.
     */
    private void endRound() {
        clearState();
        ItemPopup.layoutEnabled = true;
        GameScreen.muted = false;
        GameScreen.skipPrompt = true;
        pendingItems = null;
        pendingTexts = null;
        MatchController.room.applyRemovals();
        for (int i = 0; i < MatchController.room.size(); i++) {
            (MatchController.room.getItem(i)).refresh();
            ((ItemPopup) MatchController.room.getItem(i)).reset();
        }
        GameScreen.instance.showSummaryScreen();
        state = STATE_IDLE;
    }

    /**
     * Result entry point. Labels are blanked first, and items missing from profiles are queued for
     * removal. Scores are applied, and when count is above zero, layouts and showResults follow,
     * with showResults blocking and then calling endRound. With count 0 neither runs, so state
     * stays STATE_IGNORE.
     */
    public final void applyResults(int count, String[] names, long[] scores, long[] charges,
                                   byte[][] players, long[] repeats, long[] extras,
                                   long[] currencyGains, long[] activeFlags, int profileCount, String[] profiles) {
        state = STATE_IGNORE;
        refreshLabels();
        MatchController.room.labels = profiles;
        // Removal is only checked when fewer profiles than result names came back.
        if (profileCount < count) {
            MatchController.room.pendingRemovals = new Vector();
            for (int i = MatchController.room.size() - 1; i >= 0; i--) {
                int j;
                for (j = 0; j < profiles.length; j++) {
                    if ((MatchController.room.getItem(i)).text.equals(profiles[j])) {
                        break;
                    }
                }
                // j reaching profiles.length means the loop found no profile with this item's
                // text.
                if (j == profiles.length) {
                    MatchController.room.pendingRemovals.addElement((MatchController.room.getItem(i)).text);
                }
            }

        }
        GameScreen.events.removeAllElements();
        applyScores(count, names, charges);
        if (count > 0) {
            applyLayouts(names, players);
            showResults(names, scores, repeats, extras, currencyGains, activeFlags);
        }
    }

    /**
     * Drops the sprite id, the pending vectors and the singleton, so the next getInstance builds a
     * new object. Static round fields such as mode and round are left as they are.
     */
    final void release() {
        if (iconId > 0) {
            iconId = -1;
        }

        if (pendingItems != null) {
            pendingItems.removeAllElements();
            pendingItems = null;
        }
        if (pendingTexts != null) {
            pendingTexts.removeAllElements();
            pendingTexts = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * The room must still exist here, since clear is called on it. Afterwards tick and onPaint
     * return early because the room is null.
     */
    public static void clearAll() {
        clearState();
        finished = false;
        // Also drops the slot name and queued events, and resets the transition and mute flags, so
        // the next room starts from a clean GameScreen state.
        GameScreen.slotName = null;
        GameScreen.events.removeAllElements();
        MatchController.room.clear();
        MatchController.room = null;
        GameScreen.transitioning = false;
        GameScreen.muted = false;
        pendingItems = null;
        pendingTexts = null;
    }

    /**
     * Lazily creates the shared instance, including after release has nulled it.
     */
    public static MenuState getInstance() {
        if (instance == null) {
            instance = new MenuState();
        }
        return instance;
    }

    /**
     * Each room item gets the charge of the first count names that match its text. Any exception
     * for a pair, such as names or charges shorter than count, is caught and the loop goes on.
     */
    private static void applyScores(int count, String[] names, long[] charges) {
        if (MatchController.room == null) return;
        for (int i = 0; i < MatchController.room.size(); i++) {
            for (int j = 0; j < count; j++) {
                try {
                    if ((MatchController.room.getItem(i)).text != null && (MatchController.room.getItem(i)).text.equals(names[j])) {
                        (MatchController.room.getItem(i)).setDetail(charges[j]);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
