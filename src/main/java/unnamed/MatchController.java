/*
 * Runs a pre-match lobby that keeps the seated players in six parallel static arrays indexed by
 * seat. In screenMode 33 it builds NameTag objects from those arrays, and in screenMode 333 a
 * ListMenu3 of ItemPopup entries. It paints them with a two-digit countdown label. Keys go through
 * onKey, a state machine over the byte state: 0 is idle, 1 the action menu, 2 chat entry, 3
 * play-time entry, 4 and 5 player pickers, 7 the emoticon picker and 8 chat options, and
 * refreshButtons maps each state to three soft-key labels. The constructor must run before tick,
 * paint, leave or start, because they use speechBubble without a null check.
 */
package unnamed;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class MatchController {

    /**
     * Set to the most recently constructed controller.
     */
    public static MatchController instance;
    /**
     * Replaced by a new Timer on every start call.
     */
    public static Timer   timer;
    private  static  TimerTask timerTask;
    /**
     * sessionIds, playerNames, playerTypes, playerLevels, playerColors and playerReady are
     * parallel by seat: sortPlayers and removePlayer always move all six together, and setup and
     * onKey read entries up to GameScreen.unitCount.
     */
    public static long[]  sessionIds;
    public static  String[] playerNames;
    public static  int[]    playerTypes;
    public static int[]    playerLevels;
    public static  int[]    playerColors;
    public static boolean[] playerReady;
    /**
     * Set once at least two units are present while not muted; cleared by leave, by sending
     * request 306, and by the back key with two or more units.
     */
    public static boolean   started       = false;

    /**
     * Copied from GameScreen.refreshInterval in the constructor and passed to every
     * speechBubble.start call.
     */
    public static long      startTime = 0L;
    public static CountdownTimer speechBubble;

    /**
     * Seat views for screenMode 33, allocated once with four slots and reused; setup only creates
     * entries that are still null.
     */
    public static NameTag[] players;
    /**
     * Seat list for screenMode 333, replaced on every setup call in that mode.
     */
    public static ListMenu3 room;

    /**
     * Current onKey state; update resets it to 0 and refreshButtons reads it.
     */
    private byte state;
    /**
     * Middle soft-key label in state 0 when two or more units are present.
     */
    public static   String statusText;

    public MatchController() {
        instance     = this;
        // Resets the shared NameTag flag so a new lobby starts with it off.
        NameTag.timerActive = false;
        startTime  = GameScreen.refreshInterval;
        int bubbleX = Core.GameEngine.screenWidth  / 2;
        // Initial countdown position is 110 px above the bottom edge; update re-centres it before
        // starting.
        int bubbleY = Core.GameEngine.screenHeight - 110;
        speechBubble = new CountdownTimer(bubbleX, bubbleY);
    }

    public final void update() {

        // Every update drops back to idle state 0, abandoning any open menu or text entry state.
        state = 0;

        // In mode 333 the unit count is taken from the existing room list; any other mode goes
        // through setup, which only builds views for mode 33.
        if (GameScreen.screenMode == 333) {
            if (room != null) GameScreen.unitCount = room.size();
        } else {
            setup();
        }

        // muted is cleared here, so the two start checks below reduce to unitCount being at least
        // 2.
        GameScreen.muted = false;
        GameScreen.events.removeAllElements();

        // With one unit the countdown stops and the middle label is emptied; otherwise it shows
        // string 147.
        if (GameScreen.unitCount == 1) {
            if (speechBubble != null) {
                speechBubble.running = false;
            }
            statusText = "";

        } else {
            statusText = StringTable.getString(147);
        }

        if (!started && !GameScreen.muted && GameScreen.unitCount >= 2) {
            started = true;
        }

        if (started && !GameScreen.muted && GameScreen.unitCount >= 2) {

            // Example: width 240 and a label "(30)" 20 px wide give posX = 120 − 10 = 110; posY
            // centres the font height vertically.
            try {
                // Center the countdown label on the screen
                speechBubble.posX = (Core.GameEngine.screenWidth / 2)
                                    - UiUtil.fontTiny.stringWidth("(" + speechBubble.remainingTime + ")") / 2;
                speechBubble.posY = (Core.GameEngine.screenHeight / 2)
                                    - UiUtil.fontTiny.getHeight() / 2;

                // Screens 176 px wide or narrower move the label up 15 px.
                if (Core.GameEngine.screenWidth <= 176) {
                    speechBubble.posY -= 15;
                }
            } catch (Exception e) { }

            // Runs even if positioning threw, since the catch leaves the previous posX and posY in
            // place.
            speechBubble.start(startTime);

        }
    }

    /**
     * Advances the countdown on every call, then refreshes the views of the active mode; null seat
     * views are skipped.
     */
    public static void tick() {

        speechBubble.tick();
        if (GameScreen.screenMode == 33) {
            for (int i = 0; i < GameScreen.unitCount; i++)
                if (players[i] != null) players[i].refresh();
        }
        // Mode 333 resets the room list entries on each tick when a list exists.
        if (GameScreen.screenMode == 333 && room != null) {
            room.resetAll();
        }
    }

    public static void setup() {

        if (GameScreen.screenMode == 33) {

            // Four slots are allocated, so this mode relies on unitCount being at most 4.
            if (players == null) players = new NameTag[4];

            // Selection is cleared on every seat in use before the views are reloaded.
            for (int i = 0; i < GameScreen.unitCount; i++) {
                if (players[i] == null) players[i] = new NameTag();
                players[i].setSelected(false);
            }

            // Rotate the seat order so that the local player comes first
            int[] order = new int[GameScreen.unitCount];
            // Index of the local player; if the name is not found, pos stays 0 and the order is
            // unchanged.
            int pos = 0;
            for (int i = 0; i < GameScreen.unitCount; i++) {
                if (GameScreen2.playerName.equals(playerNames[i])) {
                    pos = i; break;
                }
            }
            // Example: unitCount 4 with the local player at seat 2 gives order 2, 3, 0, 1,
            // wrapping to 0 after the last seat.
            for (int i = 0; i < GameScreen.unitCount; i++) {
                order[i] = pos;
                pos = (pos == GameScreen.unitCount - 1) ? 0 : pos + 1;
            }

            // View i gets the data of seat order[i] and is told its on-screen position i; seats
            // with null names leave the view's previous data.
            for (int i = 0; i < GameScreen.unitCount; i++) {
                int idx = order[i];
                if (playerNames[idx] != null) {
                    players[i].init(playerNames[idx], sessionIds[idx],
                            playerTypes[idx], playerLevels[idx],
                            playerReady[idx],
                            i);
                    if (GameScreen2.playerName.equals(players[i].text)) {
                    }
                }
            }

        } else if (GameScreen.screenMode == 333) {

            // labels is set to the playerNames array itself, so later changes to the seat array
            // show through the list.
            room = new ListMenu3();
            room.labels = playerNames;

            // Same rotation as mode 33, but null names are skipped during the search.
            int pos = 0;
            for (int i = 0; i < GameScreen.unitCount; i++) {
                if (playerNames[i] != null && playerNames[i].equals(GameScreen2.playerName)) {
                    pos = i; break;
                }
            }
            // Example: unitCount 3 with the local player at seat 1 adds seats 1, 2, 0; pos wraps
            // with the modulo.
            for (int i = 0; i < GameScreen.unitCount; i++) {
                // A null seat adds no entry, but i still advances, so later entries keep their
                // rotated position number.
                if (playerNames[pos] != null) {
                    room.add(new ItemPopup(playerNames[pos],
                            sessionIds[pos], playerTypes[pos],
                            playerLevels[pos], playerReady[pos],
                            playerColors[pos], i));
                }
                pos = (pos + 1) % GameScreen.unitCount;
            }
            room.select(null, GameScreen.pendingText);
        }
    }

    public static void paint(Graphics g) {
        // Nothing is drawn, not even the countdown, unless slotName is exactly eight characters
        // long.
        if (GameScreen.slotName == null) return;
        if (GameScreen.slotName.length() != 8) return;

        if (GameScreen.screenMode == 33) {
            for (int i = 0; i < GameScreen.unitCount; i++) {
                if (players[i] != null) players[i].paint(g);
            }
        } else if (GameScreen.screenMode == 333) {
            // Mode 333 expects setup to have built room already.
            room.paint(g);
        }

        // Countdown label, zero-padded to two digits
        if (speechBubble.running) {
            String label;
            // Example: 7 gives "(07)" and 12 gives "(12)"; a negative time still builds a label
            // but the check below skips drawing it.
            if (speechBubble.remainingTime < 10) {
                label = "(0" + speechBubble.remainingTime + ")";
            } else {
                label = "(" + speechBubble.remainingTime + ")";
            }
            if (speechBubble.remainingTime >= 0) {
                UiUtil.fontSmall.drawString(g, label,
                        speechBubble.posX + UiUtil.fontSmall.stringWidth(label) / 2,
                        speechBubble.posY, 1);
            }
        }

        // The notice stays on screen for 5 seconds after GameScreen.lastVibrateTime.
        if ((System.currentTimeMillis() - GameScreen.lastVibrateTime) < 5000L) {
            GameScreen.drawNotice(g);
        }
    }

    /**
     * In the states below, code 18 accepts the current selection or text, 20 closes the overlay or
     * picker, and 19 opens a menu or cancels text entry; other codes go to the open overlay or
     * text box.
     */
    public final void onKey(int i) {

        // State 1 is the action menu built in state 0's case 19; every key is passed to the
        // overlay before the checks below.
        if (state == 1) {
            GameScreen.instance.overlay2.onKey(i);

            if (i == 18) {
                GameScreen.instance.overlay2.setVisible(false);

                String m2 = GameScreen.instance.overlay2.getSelected();

                // Entries are matched by display text, so each string compared here must be the
                // same one added to the menu in state 0.
                if (m2.equals(StringTable.getString(168))) {
                    GameScreen.instance.emoticonPicker.visible = true;
                    state = 7;
                } else if (m2.equals(StringTable.getString(169))) {
                    GameScreen.instance.popupVisible = true;
                    Core.GameEngine.instance.clearPointerBusy();
                    if (GameScreen.instance.popup == null)
                        GameScreen.instance.popup = new TextBox("", 0, true);
                    state = 2;
                } else if (m2.equals(StringTable.getString(353))) {
                    GameScreen.sendBuzz();
                    state = 0;
                } else if (m2.equals(StringTable.getString(173))) {
                    GameScreen.instance.popupVisible = true;
                    Core.GameEngine.instance.clearPointerBusy();
                    if (GameScreen.instance.popup == null) {
                        GameScreen.instance.popup = new TextBox("", 1);
                        // Prefilled with the current totalPlayTime only when a new box is created;
                        // an existing box keeps its text.
                        GameScreen.instance.popup.setText("" + GameScreen.totalPlayTime);
                    }
                    state = 3;
                } else if (m2.equals(StringTable.getString(174))) {
                    ProtocolSender.getInstance().sendRequest120(0, 0, GameScreen.screenMode);
                    state = 0;
                } else if (m2.equals(StringTable.getString(238))) {
                    state = 5;
                    // Sized for every seat except the local one; this entry is only offered when
                    // unitCount is above 1.
                    String[] names = new String[GameScreen.unitCount - 1];
                    int idx = 0;
                    for (int i2 = 0; i2 < GameScreen.unitCount; i2++) {
                        if (playerNames[i2] != null && !playerNames[i2].equals(GameScreen2.playerName))
                            names[idx++] = playerNames[i2];
                    }
                    GameScreen.instance.overlay2.setItems(names);
                    GameScreen.instance.overlay2.setVisible(true);
                } else if (m2.equals(StringTable.getString(172))) {
                    // Lists the other seats that are not ready; with none, the overlay is hidden
                    // and input returns to idle instead of entering state 4.
                    GameScreen.instance.overlay2.clearItems();
                    int cnt = 0;
                    for (int i2 = 0; i2 < GameScreen.unitCount; i2++) {
                        if (playerNames[i2] != null
                                && !playerNames[i2].equals(GameScreen2.playerName)
                                && !playerReady[i2]) {
                            GameScreen.instance.overlay2.addItem(playerNames[i2]);
                            cnt++;
                        }
                    }
                    if (cnt > 0) {
                        GameScreen.instance.overlay2.setVisible(true);
                        state = 4;
                    } else {
                        GameScreen.instance.overlay2.setVisible(false);
                        state = 0;
                    }
                } else if (m2.equals(StringTable.getString(175))) {
                    if (GameScreen2.instance.phoneNumber != null) {
                        // Draws a four-digit code from 1000 to 9999 and sends it as text with
                        // request 122; without a phone number, dialog string 177 is shown for 2
                        // seconds.
                        int code = 1000 + new Random().nextInt(9000);
                        ProtocolSender.getInstance().sendRequest122(
                                GameScreen.slotName, String.valueOf(code), GameScreen.screenMode);
                    } else {
                        GameScreen.instance.dialogBox.showWithTimeout(
                                StringTable.getString(177), 2000L, false, true);
                    }
                    state = 0;
                } else if (m2.equals(StringTable.getString(176))) {
                    // Sends request 122 with a null code; this entry is offered instead of 175
                    // while GameScreen.restartFlag is set.
                    ProtocolSender.getInstance().sendRequest122(
                            GameScreen.slotName, null, GameScreen.screenMode);
                    state = 0;
                }
            }

            // Checked separately from 18 and closes the menu with no action.
            if (i == 20) {
                GameScreen.instance.overlay2.setVisible(false);
                state = 0;
            }

        } else if (state == 7) {
            // The picker cursor moves on every key; on 18 the chosen item seeds a new chat box or
            // is appended to the open one.
            GameScreen.instance.emoticonPicker.moveCursor(i);

            if (i == 18) {
                GameScreen.instance.emoticonPicker.visible = false;
                GameScreen.instance.popupVisible = true;
                Core.GameEngine.instance.clearPointerBusy();
                if (GameScreen.instance.popup == null)
                    GameScreen.instance.popup = new TextBox(
                            GameScreen.instance.emoticonPicker.getSelectedItem(), 0, true);
                else
                    GameScreen.instance.popup.append2(
                            GameScreen.instance.emoticonPicker.getSelectedItem());
                state = 2;
            }
            // Back returns to chat entry only when a chat box is still open.
            if (i == 20) {
                GameScreen.instance.emoticonPicker.visible = false;
                if (GameScreen.instance.popup == null) state = 0;
                else state = 2;
            }

        } else if (state == 4) {
            GameScreen.instance.overlay2.onKey(i);

            // The selected name is looked up among the seats; when it matches, a trailing '@' is
            // removed before request 320, so "abc@" is sent as "abc".
            if (i == 18) {
                GameScreen.instance.overlay2.setVisible(false);
                for (int i2 = 0; i2 < GameScreen.unitCount; i2++) {
                    String m2 = GameScreen.instance.overlay2.getSelected();
                    if (playerNames[i2] != null && playerNames[i2].equals(m2)) {
                        if (m2.endsWith("@")) {
                            m2 = m2.substring(0, m2.length() - 1);
                        }
                        ProtocolSender.getInstance().sendRequest320(
                                GameScreen.slotName, m2, GameScreen.screenMode);
                        state = 0;
                        break;
                    }
                }
            }

            if (i == 20) {
                GameScreen.instance.overlay2.setVisible(false);
                state = 0;
            }

        } else if (state == 5) {
            GameScreen.instance.overlay2.onKey(i);

            if (i == 18) {
                GameScreen.instance.overlay2.setVisible(false);
                String m2 = GameScreen.instance.overlay2.getSelected();
                // Cuts from the first "@1" onward, so "abc@12" becomes "abc"; a name that begins
                // with "@1" is sent whole because idx2 must be above 0.
                int idx2 = m2.indexOf("@1");
                if (idx2 > 0) {
                    m2 = m2.substring(0, idx2);
                }
                ProtocolSender.getInstance().sendRequest401(m2);
                state = 0;
            }

            if (i == 20) {
                GameScreen.instance.overlay2.setVisible(false);
                state = 0;
            }

        } else if (state == 2) {
            // Keys are forwarded with KeyMapper.lastChar so the box can take typed characters.
            GameScreen.instance.popup.handleKey(i, KeyMapper.lastChar);

            // Non-empty text is sent with request 308; either way the box is closed and discarded.
            if (i == 18) {
                String text = GameScreen.instance.popup.getText();
                if (text.length() > 0) {
                    ProtocolSender.getInstance().sendRequest308(
                            GameScreen.slotName, text, GameScreen.screenMode);
                }
                GameScreen.instance.popupVisible = false;
                state = 0;
                GameScreen.instance.popup = null;
            }

            // Opens the chat options menu with strings 168 and 196; state 8 handles the choice.
            if (i == 19) {
                GameScreen.instance.overlay2.setItems(
                        new String[]{StringTable.getString(168),
                                     StringTable.getString(196)});
                GameScreen.instance.overlay2.setVisible(true);
                state = 8;
            }

        } else if (state == 8) {
            GameScreen.instance.overlay2.onKey(i);

            if (i == 18) {
                GameScreen.instance.overlay2.setVisible(false);
                // Index 0 reopens the emoticon picker and keeps the typed text; index 1 discards
                // the chat box.
                if (GameScreen.instance.overlay2.getSelectedIndex() == 0) {
                    GameScreen.instance.emoticonPicker.visible = true;
                    state = 7;
                }
                if (GameScreen.instance.overlay2.getSelectedIndex() == 1) {
                    GameScreen.instance.popupVisible = false;
                    state = 0;
                    GameScreen.instance.popup = null;
                }
            }

            // Back returns to the chat box unchanged.
            if (i == 20) {
                GameScreen.instance.overlay2.setVisible(false);
                state = 2;
            }

        } else if (state == 3) {
            // Play-time entry, opened from the menu's string 173 entry and reached only by the
            // seat 0 player.
            GameScreen.instance.popup.handleKey(i, KeyMapper.lastChar);

            if (i == 18) {
                String text = GameScreen.instance.popup.getText();
                if (text.length() > 0) {
                    // Sent only for a non-negative value that differs from totalPlayTime.
                    // Non-numeric text is not sent.
                    try {
                        long playTime = Long.parseLong(text);
                        // Example: with totalPlayTime 90, "120" is sent but "90" and "-5" are not.
                        if (playTime >= 0L && playTime != GameScreen.totalPlayTime) {
                            ProtocolSender.getInstance().sendRequest305(
                                    GameScreen.score, GameScreen.slotName,
                                    playTime, GameScreen.screenMode);
                        }
                    } catch (NumberFormatException e) { }
                }
                GameScreen.instance.popupVisible = false;
                state = 0;
                GameScreen.instance.popup = null;
            }

            // Code 19 cancels without sending and discards the box.
            if (i == 19) {
                GameScreen.instance.popupVisible = false;
                state = 0;
                GameScreen.instance.popup = null;
            }

        } else if (state == 0) {

            switch (i) {
                // Codes 12 to 15 are ignored while idle, so they do not open chat.
                case 12:
                case 13:
                case 14:
                case 15:
                    return;

                case 18:
                    // Request 306 is only sent while the middle label is non-empty, which in state
                    // 0 needs two or more units; otherwise the key falls through to break and
                    // nothing happens.
                    if (!GameScreen.instance.labels[1].equals("")) {
                        ProtocolSender.getInstance().sendRequest306(
                                GameScreen.score, GameScreen.slotName,
                                !GameScreen.muted, GameScreen.screenMode);
                        speechBubble.running = false;
                        started = false;
                        return;
                    }
                    break;

                // Builds the action menu in a fixed order; state 1 matches the chosen entry by its
                // text.
                case 19:
                    GameScreen.instance.overlay2.setItems(
                            new String[]{StringTable.getString(168),
                                         StringTable.getString(169)});

                    if (GameScreen.unitCount > 1)
                        GameScreen.instance.overlay2.addItem(StringTable.getString(353));

                    // Host-only entries
                    if (GameScreen2.playerName.equals(playerNames[0])) {
                        // Entry 172 is added at most once, as soon as any other seat is found not
                        // ready.
                        for (int k = 1; k < GameScreen.unitCount; k++) {
                            if (!playerReady[k]) {
                                GameScreen.instance.overlay2.addItem(
                                        StringTable.getString(172));
                                break;
                            }
                        }
                    }

                    if (GameScreen.unitCount > 1)
                        GameScreen.instance.overlay2.addItem(StringTable.getString(238));

                    // Entry 174, which sends request 120, is offered only while fewer than four
                    // seats are filled.
                    if (GameScreen.unitCount < 4)
                        GameScreen.instance.overlay2.addItem(StringTable.getString(174));

                    if (GameScreen2.playerName.equals(playerNames[0])) {
                        GameScreen.instance.overlay2.addItem(StringTable.getString(173));
                        if (GameScreen.restartFlag) {
                            GameScreen.instance.overlay2.addItem(StringTable.getString(176));
                        } else {
                            GameScreen.instance.overlay2.addItem(StringTable.getString(175));
                        }
                    }

                    GameScreen.instance.overlay2.setVisible(true);
                    state = 1;
                    return;

                case 20:
                    // While a dialog is active, back does nothing; otherwise message string 1 is
                    // shown first.
                    if (!GameScreen.instance.dialogBox.isActive()) {
                        GameScreen.instance.showMessage(
                                StringTable.getString(1), true);

                        // While transitioning, a confirm dialog is shown instead of leaving.
                        if (GameScreen.transitioning) {
                            GameScreen.instance.showConfirmDialog();
                            return;
                        }

                        // With two or more units, the countdown is stopped before request 310 is
                        // sent.
                        if (GameScreen.unitCount >= 2) {
                            GameScreen.muted = false;
                            started = false;
                            speechBubble.running = false;
                        }

                        ProtocolSender.getInstance().sendRequest310(
                                GameScreen.slotName, GameScreen2.playerName,
                                GameScreen.screenMode);
                        return;
                    }
                    break;

                default:
                    // Any other key opens the chat input
                    GameScreen.instance.popupVisible = true;
                    Core.GameEngine.instance.clearPointerBusy();
                    if (GameScreen.instance.popup == null)
                        GameScreen.instance.popup = new TextBox("", 0, true);
                    state = 2;
                    break;
            }
        }
    }

    /**
     * Leaves like the idle back key, but always stops the countdown and also sets
     * GameScreen.returnPending.
     */
    public static void leave() {
        GameScreen.returnPending = true;
        started = false;
        speechBubble.running = false;
        ProtocolSender.getInstance().sendRequest310(
                GameScreen.slotName, GameScreen2.playerName,
                GameScreen.screenMode);
    }

    /**
     * Moves the room owner (GameScreen.pendingText) to seat 0 in all six arrays, keeping the order
     * of the other seats. Nothing changes when the owner is not seated.
     */
    public static void sortPlayers() {
        // Starts at seat 1, because an owner already in seat 0 needs no move.
        for (int i = 1; i < GameScreen.unitCount; i++) {
            if (playerNames[i] != null && playerNames[i].equals(GameScreen.pendingText)) {
                String name = playerNames[i];
                long id = sessionIds[i];
                int type = playerTypes[i];
                int level = playerLevels[i];
                int color = playerColors[i];
                boolean ready = playerReady[i];
                // Example: owner C in seats A, B, C, D gives C, A, B, D; only seats up to the
                // owner's old seat shift.
                for (int j = i; j > 0; j--) {
                    playerNames[j] = playerNames[j - 1];
                    sessionIds[j]  = sessionIds[j - 1];
                    playerTypes[j] = playerTypes[j - 1];
                    playerLevels[j]= playerLevels[j - 1];
                    playerColors[j]= playerColors[j - 1];
                    playerReady[j] = playerReady[j - 1];
                }
                playerNames[0] = name;
                sessionIds[0]  = id;
                playerTypes[0] = type;
                playerLevels[0]= level;
                playerColors[0]= color;
                playerReady[0] = ready;
                return;
            }
        }
    }

    /**
     * Closes the gap left by the named player by shifting later seats down one; the last used seat
     * keeps its old values and unitCount is not changed here, so A, B, C minus A gives B, C, C.
     */
    public static void removePlayer(String name) {

        // A null name changes nothing.
        if (name == null) return;

        for (int i = 0; i < GameScreen.unitCount; i++) {
            if (name.equals(playerNames[i])) {
                // Only the first seat whose name matches is removed.
                for (int j = i; j < GameScreen.unitCount - 1; j++) {
                    playerNames[j] = playerNames[j + 1];
                    sessionIds[j]  = sessionIds[j + 1];
                    playerTypes[j] = playerTypes[j + 1];
                    playerLevels[j]= playerLevels[j + 1];
                    playerColors[j]= playerColors[j + 1];
                    playerReady[j] = playerReady[j + 1];
                }
                return;
            }
        }
    }

    /**
     * Drops both view sets; the room list is cleared before its reference is released.
     */
    static void release() {
        if (players != null) { players = null; }
        if (room    != null) { room.clear(); room = null; }
    }

    /**
     * Sets the three soft-key labels for the current state; state 0's middle label is the one case
     * 18 checks before sending request 306.
     */
    final void refreshButtons() {

        switch (state) {

            case 0:
                GameScreen.instance.labels[0] = StringTable.getString(10);
                // The middle label shows statusText only with two or more units.
                GameScreen.instance.labels[1] = (GameScreen.unitCount >= 2) ? statusText : "";
                GameScreen.instance.labels[2] = StringTable.getString(9);
                break;

            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                GameScreen.instance.labels[0] = "";
                GameScreen.instance.labels[1] = StringTable.getString(15);
                GameScreen.instance.labels[2] = StringTable.getString(14);
                break;

            case 2:
                GameScreen.instance.labels[0] = StringTable.getString(10);
                GameScreen.instance.labels[1] = StringTable.getString(178);
                GameScreen.instance.labels[2] = StringTable.getString(12);
                break;

            case 3:
                GameScreen.instance.labels[0] = StringTable.getString(14);
                GameScreen.instance.labels[1] = StringTable.getString(173);
                GameScreen.instance.labels[2] = StringTable.getString(12);
                break;
        }
    }

    /**
     * Clears statusText, starts the countdown unless muted, updates the labels, then schedules a
     * StatusTimerTask to run once after 5 seconds on a new Timer.
     */
    public final void start() {

        statusText = "";

        // When muted, a countdown that is already running is stopped instead of starting.
        if (GameScreen.muted) {
            if (started) {
                speechBubble.running = false;
                started = false;
            }
        } else {
            started = true;
            speechBubble.start(startTime);
        }

        refreshButtons();

        timer     = new Timer();
        timerTask = new StatusTimerTask(this);
        timer.schedule(timerTask, 5000L);
    }
}
