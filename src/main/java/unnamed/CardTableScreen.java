/*
 * Runs one player's card table: initGame builds the hand from the codes stored by setDealtCards,
 * update counts down a delay and animates the deal, and paint draws players, table cards, hand,
 * cursor, turn timer and notices. Each card code splits into a rank (code / 4) and a level (code %
 * 4), and the rule checks work on those ranks while comparisons of strength use whole codes.
 * handleKey is a state machine over the STATE_* constants: in the idle state it selects, reorders,
 * validates and sends plays or builds move suggestions, and the other states route keys to the
 * menu overlay, text popup and emoticon picker. onGameStart and onTurnChanged take play and turn
 * updates, rebuild the table, drop played cards from the hand and restart the turn timer through
 * startRound. Most game state lives in static fields, so the instance from getInstance and the
 * static search helpers read and write the same hand, selection and hint cycle.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Card table screen: hand, table cards, turn timer and move hints. */
public final class CardTableScreen
{
    private static CardTableScreen instance = null;
    /**
     * Creates the shared screen on the first call and returns that same object on every later
     * call.
     */
    public static CardTableScreen getInstance() {
        if (instance == null) instance = new CardTableScreen();
        return instance;
    }

    /**
     * Current input state, one of the STATE_* values; handleKey branches on it and refreshButtons
     * picks the soft-key labels from it.
     */
    byte state;

    /**
     * Horizontal gap between neighbouring cards in pixels; initGame sets it to 14 on screens at
     * least 230 pixels wide and otherwise leaves its previous value.
     */
    private static int cardSpacing;
    /**
     * X of the first hand card, recomputed by layoutCards so the row stays centred; paint also
     * places the selection cursor from it.
     */
    private static int handStartX;
    /**
     * Distance from the bottom of the screen to the hand row; layoutCards puts cards at screen
     * height minus this value.
     */
    private static int handBaseY;
    /**
     * Index of the hand card under the cursor, kept in 0 to cardCount - 1 by the wrap-around in
     * handleKey and by the clamps after the hand shrinks.
     */
    private int cursorIndex;

    /**
     * Cards currently on the table; the last entry is the top card whose code a play or a
     * suggestion must beat.
     */
    public AvatarPart[] tableCards;

    /**
     * Y of the selection cursor image, screen height minus 80 on wide screens.
     */
    private int handY;

    /**
     * Number of live cards in handCards; entries at or beyond this index may still hold old
     * references after onGameStart compacts the array.
     */
    private static int cardCount;

    /**
     * The player's hand; each entry carries the card code in slot, the rank in part and the level
     * in level, plus the flipped flag for cards chosen to play and the raised flag for a card
     * being moved.
     */
    private static AvatarPart[] handCards;

    /**
     * Copies of the cards the player last tried to play, built by the play key; validateSelection
     * compares them with tableCards.
     */
    private static AvatarPart[] selectedCards;

    /**
     * Number of flipped hand cards as last counted by countSelected; it chooses between status
     * texts 159 and 160.
     */
    private static int selectedCount;

    /**
     * Card codes stored by setDealtCards and turned into hand cards by initGame; clearHand
     * replaces them with an empty array.
     */
    private byte[] dealtCards;

    /**
     * Codes of a validated selection, passed to ProtocolSender together with comboType.
     */
    private byte[] playedCodes;

    /**
     * When set, the back key in a running game builds a move suggestion.
     */
    private static boolean autoSort = true;

    private Random random = new Random();

    /**
     * Chosen once per instance in the range 0 to 2; paint uses it to pick one of three equal
     * frames stacked in the spriteIdX image.
     */
    private int randomOffset = random.nextInt(3);

    /**
     * Name of the player whose turn it is; comparing it with GameScreen2.playerName decides
     * whether the timer, status text, play key and hints act for this player.
     */
    public static String currentPlayer;

    /** Set while the opening move must contain the lowest card. */
    private boolean firstTurn = false;

    /**
     * Combination type set as a side effect of isValidCombo: 1 single, 2 pair, 5 three of a rank,
     * 10 straight, 18 four of a rank, 16 three consecutive pairs, 17 four consecutive pairs; the
     * play request carries it.
     */
    private static int comboType;

    /**
     * Combination type of the cards on the table, taken from onGameStart; a play must match it
     * unless an override rule in validateSelection applies.
     */
    private int gameMode;

    /**
     * Three sprites drawn with the table cards while spectatorMode is set, the last one with the
     * drawCached flag true.
     */
    private AvatarPart[] menuItems;

    /**
     * Moment startRound armed the turn timer; paint subtracts it from the current time to get the
     * seconds left.
     */
    public static long lastActionTime;

    /** Next kind of combination the hint search tries. */
    private int aiLevel = 10;

    /**
     * Middle soft-key label in a running game; an empty value also makes the play key do nothing.
     */
    private String statusText = "";

    /**
     * Values for state; STATE_LOADING covers initGame until the hand is ready.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_MENU = 1;
    private static final int STATE_SAVE = 2;
    private static final int STATE_PLAYER_PICK = 3;
    private static final int STATE_MSG_PICK = 4;
    private static final int STATE_SAVE_MENU = 5;
    private static final byte STATE_LOADING = 6;

    /**
     * Makes the countText adjustment in paint run once per deal; initGame clears it.
     */
    private static boolean messageShown = false;

    /**
     * Cached sprite ids, -1 until initGame copies them from GameScreen; resetCursors sets them
     * back.
     */
    private static int headerImage = -1;
    private static int footerImage = -1;

    /** Frames left before the deal animation starts. */
    private static int dealDelay = 40;

    /**
     * Text drawn during the pre-deal delay; when non-null, paint passes it to Integer.parseInt the
     * first time it is shown, so it must hold a decimal integer.
     */
    public static String countText = null;

    /**
     * True while update steps the deal animation; paint then draws the animation instead of the
     * table, and idle keys are ignored.
     */
    public static boolean dealAnimating;

    /**
     * Index of the hand card the deal animation is currently moving toward.
     */
    private int animStep;

    /**
     * Half-step of the current card's flight, 0 or 1.
     */
    private int animFrame;

    /**
     * Minimum milliseconds between animation ticks, 5 once the deal starts.
     */
    private long animInterval;

    private long animLastTime;

    private static int bannerImage = -1;

    /**
     * Seconds left in the turn as last computed by paint; the timer bar is two pixels wide per
     * second.
     */
    private int countdownSeconds;

    /**
     * Screen size read once when the object is built.
     */
    private int screenWidth = Core.GameEngine.screenWidth;

    private int screenHeight = Core.GameEngine.screenHeight;

    /**
     * Prepares a new deal: picks layout values, builds three menu sprites and, when
     * GameScreen.skipPrompt is set, builds the hand from dealtCards and restarts the deal
     * countdown; otherwise it only returns to the idle state.
     */
    public final void initGame()
    {
        // Loading state blanks all three soft-key labels until the hand is ready.
        state = STATE_LOADING;
        refreshButtons();
        GameScreen.dirty = false;

        try
        {
            // Layout and sprite lookups run inside the try so a failure keeps earlier values
            // instead of aborting set-up; the catch discards the exception.
            AvatarPart.refresh();

            if (screenWidth >= 230)
            {
                // Sprite ids are copied only while still negative, so a repeated initGame keeps
                // the ones already cached.
                if (headerImage < 0) headerImage = GameScreen.spriteIdO;
                if (footerImage < 0) footerImage = GameScreen.spriteIdP;
                if (bannerImage < 0) bannerImage = GameScreen.spriteIdQ;

                AvatarPart.anchorX = 5;
                AvatarPart.anchorY = 10;
                AvatarPart.headOffsetX = 5;
                AvatarPart.headOffsetY = 20;
                
                cardSpacing = 14;

                handY = Core.GameEngine.screenHeight - 80;
                handBaseY = 90;
            }

            // Centres a row one header-sprite wide plus 12 gaps. Example: screen 240, sprite width
            // 30 and spacing 14 give (240 - (30 + 168)) / 2 = 21.
            handStartX = (screenWidth - (SpriteBank.getWidth2(headerImage) + cardSpacing * 12)) / 2;

            if (cursorImage < 0) cursorImage = GameScreen.spriteIdU;
        }
        catch (Exception e) {}

        menuItems = new AvatarPart[3];

        for (int n = 0; n < menuItems.length; n++)
        {
            menuItems[n] = (new AvatarPart());

            if (screenWidth >= 230)
            {
                // On wide screens the three sprites sit 10 pixels apart, starting 50 pixels left
                // of centre.
                menuItems[n].setPosition(screenWidth / 2 - 50 + n * 10, (Core.GameEngine.screenHeight - 140) / 2 + 10);
            }
        }

        // skipPrompt set means a game is running, so the hand and table are built from the stored
        // deal.
        if (GameScreen.skipPrompt)
        {
            selectedCount = 0;
            countdownSeconds = 15;
            // A missing deal gives an empty hand rather than an exception.
            cardCount = dealtCards != null ? dealtCards.length : 0;

            // Selection and table start as empty arrays so paint and the play code see length 0
            // instead of null.
            selectedCards = new AvatarPart[selectedCount];
            tableCards = new AvatarPart[selectedCount];
            handCards = new AvatarPart[cardCount];

            for (int a = 0; a < selectedCount; a++)
            {
                tableCards[a] = (new AvatarPart());
            }

            for (int b = 0; b < cardCount; b++)
            {
                handCards[b] = (new AvatarPart());
                handCards[b].slot = dealtCards[b];
                // The code splits into rank and level. Example: code 37 gives part 9 and level 1.
                handCards[b].part = (byte)(dealtCards[b] / 4);
                handCards[b].level = (byte)(dealtCards[b] % 4);

                // Centres the actual hand: header width plus cardCount - 1 gaps; layoutCards
                // recomputes the final positions right after.
                int x = (screenWidth - (SpriteBank.getWidth2(headerImage) + cardSpacing * (cardCount - 1))) / 2 + b * cardSpacing;
                // Positions are only set on screens wider than 128 pixels.
                if (screenWidth > 128) handCards[b].setPosition(x, Core.GameEngine.screenHeight - 100);

                if (b == cardCount - 1)
                {
                    // Only the last card starts with mirrored set; updateSelection also sets it on
                    // selected cards.
                    handCards[b].mirrored = true;
                }
            }

            cursorIndex = 0;
            
            layoutCards();

            // Restarting the 40-frame delay makes update count down again and then start the deal
            // animation; clearing messageShown lets paint apply countText once.
            dealDelay = 40;
            messageShown = false;

            countText = null;
        }
        else
        {
            state = STATE_IDLE;
            refreshButtons();
        }
    }

    /** Positions the hand cards; selected ones are lifted, raised ones lowered. */
    private void layoutCards()
    {
        // Recentres for the current card count, so the row stays centred after played cards leave
        // the hand.
        handStartX = (screenWidth - (SpriteBank.getWidth2(headerImage) + cardSpacing * (cardCount - 1))) / 2;

        for (int a = 0; a < cardCount; a++)
        {
            int offset = 0;

            // A selected card is lifted by liftHeight even when it is also raised. Example: screen
            // height 320 and handBaseY 90 put a plain card at 230, a selected one at 210 and a
            // raised one at 240.
            if (handCards[a].flipped)
            {
                offset = -liftHeight;
            }
            else if (handCards[a].raised)
            {
                offset = 10;

            }

            int x = handStartX + cardSpacing * a;
            int y = Core.GameEngine.screenHeight - handBaseY + offset;

            if (screenWidth > 128) handCards[a].setPosition(x, y);
        }

        // Mirrored flags are recomputed after positions change.
        updateSelection();
    }

    /**
     * Draws one frame. During the pre-deal delay or the deal animation it draws the players plus
     * that phase and returns early; otherwise it draws table, hand, cursor, turn timer and
     * notices, and on this player's turn it also detects the timeout.
     */
    public final void paint(Graphics g)
    {
        for (int p = 0; p < GameScreen.unitCount; p++)
        {
            MatchController.players[p].paint(g);
        }

        if (GameScreen.skipPrompt)
        {
            if (dealDelay > 0)
            {
                int x = screenWidth >> 1;
                // Text sits lower while more delay remains: 40 frames left add 20 pixels and 2
                // frames add 1, so it rises as the delay runs out.
                int y = MatchController.players[0].anchorY - 40 + dealDelay / 2;

                g.setColor(0xFFF000);

                if (countText != null)
                {
                    // Runs once per deal because messageShown is set first: each player's
                    // timestamp is moved back by a rounded share of GameScreen.totalPlayTime, 2
                    // percent for the player whose text equals MatchController.playerNames[0] and
                    // 4 percent for the others. Example: a total of 1000 gives 20 and 40.
                    if (messageShown == false)
                    {
                        messageShown = true;

                        int newcount = Integer.parseInt(countText);
                        
                        for (int p = 0; p < GameScreen.unitCount; p++)
                        {
                            // floor(x + 0.5) rounds half up, so 12.5 becomes 13.
                            int counttime = (int)Math.floor(GameScreen.totalPlayTime * 0.04f + 0.5);
                            if (MatchController.players[p].text.equals(MatchController.playerNames[0])) counttime = (int)Math.floor(GameScreen.totalPlayTime * 0.02f + 0.5);
                            if (newcount != counttime) newcount = counttime;

                            long old = MatchController.players[p].getTimestamp();
                            MatchController.players[p].setTimestamp(old - newcount);
                        }
                    }

                    // Anchor 33 is HCENTER | BOTTOM, so the text is centred horizontally above y.
                    g.drawString(countText, x, y, 33);
                }

                return;
            }
            else if (CardTableScreen.dealAnimating == true)
            {
                int ox = screenWidth / 2 - 50;
                int oy = (Core.GameEngine.screenHeight - 140) / 2;

                SpriteBank.drawImage(g, bannerImage, ox, oy, 20);

                if (animStep < cardCount)
                {
                    // animFrame is only 0 or 1, so the flying copy is drawn one third and then two
                    // thirds of the way. Example: origin x 70 and card x 100 give 80 and then 90.
                    int ax = ox + (handCards[animStep].posX - ox) * (animFrame + 1) / 3;
                    int ay = oy + (handCards[animStep].posY - oy) * (animFrame + 1) / 3;
                    SpriteBank.drawImage(g, bannerImage, ax, ay, 20);
                }

                // Cards already reached are drawn; once animStep equals cardCount none are, for
                // the last tick before update ends the animation.
                for (int c = 0; c < animStep; c++)
                {
                    if (!handCards[c].hidden && animStep < cardCount) handCards[c].draw(g);
                }

                return;
            }
        }

        // Table cards are drawn in order, so later ones are drawn over earlier ones; a
        // NullPointerException anywhere in this block is swallowed and skips the rest of it.
        if (tableCards != null && tableCards.length != 0)
        {
            try
            {
                for (int a = 0; a < tableCards.length; a++)
                {
                    if (tableCards[a] != null) tableCards[a].draw(g);
                }

                if (spectatorMode == true)
                {
                    for (int b = 0; b < menuItems.length; b++)
                    {
                        if (menuItems[b] != null)
                        {
                            if (b != menuItems.length - 1)
                            {
                                menuItems[b].drawCached(g, false);
                            }
                            else
                            {
                                menuItems[b].drawCached(g, true);
                            }
                        }
                    }
                }

                if (tableCards != null)
                {
                    // The last table card is the top card; the same test on gameMode and its code
                    // shortens the turn to 3 seconds in startRound.
                    int maxcard = tableCards[tableCards.length-1].slot;

                    if ((gameMode == 10 && maxcard == 59) || (gameMode == 5 && maxcard > 59))
                    {
                        // Landscape screens place the image half the cached AvatarPart height
                        // below the table row, portrait screens 5 pixels above it.
                        if (screenWidth > Core.GameEngine.screenHeight)
                        {
                            SpriteBank.drawImage(g, GameScreen.spriteIdZ, screenWidth / 2, tableCards[0].posY + (AvatarPart.getCachedHeight() >> 1), 33);
                        }
                        else
                        {
                            SpriteBank.drawImage(g, GameScreen.spriteIdZ, screenWidth / 2, tableCards[0].posY - 5, 33);
                        }
                    }
                }
            }
            catch (NullPointerException ex) {}
        }

        if (GameScreen.skipPrompt)
        {
            // Only the first cardCount entries are live, and hidden ones among them are skipped.
            for (int a = 0; a < cardCount; a++)
            {
                if (!handCards[a].hidden) handCards[a].draw(g);
            }

            // The timeout check runs only on this player's turn.
            if (currentPlayer != null && GameScreen2.playerName.equals(currentPlayer))
            {
                if (timerRunning)
                {
                    long time = System.currentTimeMillis();
                    // Whole seconds since startRound. Example: timeLimit 20 and 7.9 seconds
                    // elapsed give difftime 7 and 13 seconds left.
                    int difftime = (int)((time - lastActionTime) / 1000L);

                    countdownSeconds = (int)(timeLimit - difftime);

                    // Exactly 0 is tested, so the timeout needs a paint during that second.
                    // awaitingResult makes it act once per turn: it clears the hint state and
                    // calls GameScreen.sendSelection.
                    if (countdownSeconds == 0 && awaitingResult)
                    {
                        awaitingResult = false;
                        reset();
                        GameScreen.sendSelection();
                    }
                }
            }

            // turn timer bar
            if (currentPlayer != null && GameScreen2.playerName.equals(currentPlayer))
            {
                g.setColor(0xFFFFFF);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));

                int x = 0;
                int y = 0;

                int width = 0;
                int height = 0;

                // A negative count hides the bar. The frame is 42 by 6 pixels and the fill, inset
                // by one pixel, is 2 pixels per second, so 20 seconds fill the whole inner 40
                // pixels.
                if (countdownSeconds >= 0)
                {
                    try
                    {
                        x = MatchController.players[0].anchorX + 32 + 3;
                        y = MatchController.players[0].anchorY - 32 - 6;
                        width = 42;
                        height = 6;
                        g.setColor(0x56402A);
                        g.fillRect(x, y, 42, height);
                        g.setColor(0x008800);
                        x += 1;
                        y += 1;
                        width = countdownSeconds << 1;
                        height = 4;
                    }
                    catch (Exception ex) {}

                    try
                    {
                        // The fill is tiled with whole copies of the spriteIdG image and finished
                        // with a partial copy. Example: width 40 and tile width 16 draw two tiles
                        // and an 8-pixel remainder. A zero tile width throws ArithmeticException,
                        // and the catch draws a plain rectangle instead.
                        while (width / SpriteBank.getWidth2(GameScreen.spriteIdG) > 0)
                        {
                            SpriteBank.drawRegion(g, GameScreen.spriteIdG, 0, 0, SpriteBank.getWidth2(GameScreen.spriteIdG), height, 0, x, y, 20);
                            width -= SpriteBank.getWidth2(GameScreen.spriteIdG);
                            x += SpriteBank.getWidth2(GameScreen.spriteIdG);
                        }

                        SpriteBank.drawRegion(g, GameScreen.spriteIdG, 0, 0, width, height, 0, x, y, 20);
                    }
                    catch (Exception ex)
                    {
                        g.fillRect(x, y, width, height);
                    }

                    g.setColor(0xFFFFFF);
                }
            }

            // The cursor sits under the current card; its offsets switch from 0 and 15 to 10 and
            // 25, together with the cursor image, while a card is raised for moving.
            if (cardCount > 0)
                SpriteBank.drawImage(g, cursorImage, handStartX + cursorIndex * cardSpacing - selectOffsetX, handY + selectOffsetY, 0);

            // Notice 161 shows only while roundCount is -1, which the beat-the-table hint sets
            // when a press finds no answer while roundCount was already 0.
            if (showNotice && roundCount == -1)
            {
                // The box is measured with a trailing space and framed by a one-pixel black
                // border.
                int tx = (screenWidth - UiUtil.fontTiny.stringWidth(StringTable.getString(161))) / 2;
                g.setColor(0x000000);
                g.fillRect(tx - 1, Core.GameEngine.screenHeight / 2 - 18 - 1, UiUtil.fontTiny.stringWidth(StringTable.getString(161) + " ") + 2, UiUtil.fontTiny.getHeight() + 2);
                g.setColor(0xFFFFFF);
                g.fillRect(tx, Core.GameEngine.screenHeight / 2 - 18, UiUtil.fontTiny.stringWidth(StringTable.getString(161) + " "), UiUtil.fontTiny.getHeight());
                UiUtil.fontTiny.drawString(g, StringTable.getString(161), tx + 1, Core.GameEngine.screenHeight / 2 - 18, 0);

                // resetDelay counts paints: starting from 20 the notice stays for 21 paints, then
                // the counter is reloaded and showNotice cleared. While roundCount is not -1 this
                // block does not run and showNotice stays set.
                if (resetDelay > 0)
                {
                    resetDelay--;
                }
                else
                {
                    resetDelay = 20;
                    showNotice = false;
                }
            }
        }

        // spriteIdY is cut into 14 equal frames stacked vertically; a timerValue below 7 draws its
        // frame alone, higher values draw frame 7 with the timerValue frame below it. Anchor 17 is
        // HCENTER | TOP.
        if (NameTag.timerActive)
        {
            int timeindex = NameTag.timerValue;

            if (timeindex < 7)
            {
                SpriteBank.drawRegion(g, GameScreen.spriteIdY, 0, timeindex * (SpriteBank.getHeight2(GameScreen.spriteIdY) / 14), SpriteBank.getWidth2(GameScreen.spriteIdY), SpriteBank.getHeight2(GameScreen.spriteIdY) / 14, 0, screenWidth >> 1, 45, 17);
            }
            else
            {
                SpriteBank.drawRegion(g, GameScreen.spriteIdY, 0, 7 * (SpriteBank.getHeight2(GameScreen.spriteIdY) / 14), SpriteBank.getWidth2(GameScreen.spriteIdY), SpriteBank.getHeight2(GameScreen.spriteIdY) / 14, 0, screenWidth >> 1, 45, 17);
                SpriteBank.drawRegion(g, GameScreen.spriteIdY, 0, timeindex * (SpriteBank.getHeight2(GameScreen.spriteIdY) / 14), SpriteBank.getWidth2(GameScreen.spriteIdY), SpriteBank.getHeight2(GameScreen.spriteIdY) / 14, 0, screenWidth >> 1, 45 + (SpriteBank.getHeight2(GameScreen.spriteIdY) / 14), 17);
            }
        }
        else if ((gameMode == 18 || gameMode == 16 || gameMode == 17) && spectatorMode == false && hintVisible == true)
        {
            // With the NameTag timer off, this image shows while the table holds type 16, 17 or
            // 18, spectatorMode is clear and hintVisible is set.
            SpriteBank.drawRegion(g, GameScreen.spriteIdX, 0, randomOffset * SpriteBank.getHeight2(GameScreen.spriteIdX) / 3, SpriteBank.getWidth2(GameScreen.spriteIdX), SpriteBank.getHeight2(GameScreen.spriteIdX) / 3, 0, screenWidth >> 1, 80, 33);
        }

        // The notice stays for 5 seconds after GameScreen.lastVibrateTime.
        if (System.currentTimeMillis() - GameScreen.lastVibrateTime < 5000)
        {
            GameScreen.drawNotice(g);
        }
    }

    /**
     * Per-frame tick: refreshes the players, counts down the pre-deal delay, steps the deal
     * animation and, when the last card is dealt, starts the turn through startRound.
     */
    public final void update()
    {
        for (int p = 0; p < GameScreen.unitCount; p++)
        {
            MatchController.players[p].refresh();
        }

        if (dealDelay > 0)
        {
            // dealDelay counts frames, not milliseconds; the animation starts only once because
            // the counter then stays at 0.
            dealDelay--;

            if (dealDelay <= 0)
            {
                dealAnimating = true;
                animStep = 0;
                animFrame = 0;
                animInterval = 5;
                animLastTime = System.currentTimeMillis();
            }
        }

        if (dealAnimating)
        {
            long now = System.currentTimeMillis();

            // Each tick toggles animFrame, and animStep advances only when it wraps back to 0, so
            // every card takes two ticks.
            if (now - animLastTime >= animInterval)
            {
                animLastTime = now;
                animFrame = (animFrame + 1) % 2;

                if (animFrame == 0)
                {
                    animStep++;
                    // animStep must pass cardCount, so the animation ends after cardCount + 1
                    // advances. Example: 13 cards need 14 advances, 28 ticks at least 5 ms apart;
                    // an empty hand ends on the first advance.
                    if (animStep > cardCount)
                    {
                        dealAnimating = false;
                        animStep = 0;
                        GameScreen.dirty = true;
                        // GameScreen.sessionToken holds the next player's name, which onGameStart
                        // and onTurnChanged set; the turn starts with 20 seconds.
                        startRound(20 * 1, GameScreen.sessionToken);
                        state = STATE_IDLE;
                        refreshButtons();
                    }
                }
            }
        }
    }

    /**
     * timerRunning lets paint compute the countdown and awaitingResult makes the timeout act once
     * per turn; startRound sets both when the turn is this player's.
     */
    private boolean timerRunning;
    private boolean awaitingResult;

    /**
     * Turn length in seconds, read by paint.
     */
    public static long timeLimit;

    /**
     * Starts a turn for nextplayer: arms the timer when it is this player, chooses the status text
     * and records the start time.
     */
    public final void startRound(long timelimit, String nextplayer)
    {
        // A 3-second limit replaces the given one when the top table card meets the same gameMode
        // and code test that paint uses for the spriteIdZ image, except on the opening turn or in
        // spectatorMode.
        if (!spectatorMode && !firstTurn && tableCards != null && tableCards.length > 0)
        {
            int maxcard = tableCards[tableCards.length - 1].slot;

            if ((gameMode == 10 && maxcard == 59) || (gameMode == 5 && maxcard > 59))
            {
                timelimit = 3;
            }
        }

        // In GameScreen state 3 the status goes through setStatusText so the soft keys refresh;
        // otherwise only the field changes and the labels follow on the next refreshButtons.
        if (GameScreen.state == 3)
        {
            if (GameScreen2.playerName.equals(nextplayer))
            {
                timerRunning = true;
                awaitingResult = true;

                // Status 159 when cards are already selected, otherwise 160, or empty in
                // spectatorMode.
                if (selectedCount > 0)
                    setStatusText(StringTable.getString(159));
                else
                    setStatusText((spectatorMode ? "" : StringTable.getString(160)));
            }
            else
            {
                setStatusText("");
            }
        }
        else
        {
            if (GameScreen2.playerName.equals(nextplayer))
            {
                timerRunning = true;
                awaitingResult = true;

                if (selectedCount > 0)
                    statusText = StringTable.getString(159);
                else
                    statusText = (spectatorMode ? "" : StringTable.getString(160));
            }
            else
            {
                statusText = "";
            }
        }

        // The start time is recorded last; paint measures the countdown from it.
        timeLimit = timelimit;
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * Routes a key code through the state machine. Idle keys 12 to 20 act on the hand; the other
     * states feed the menu overlay, text popup or emoticon picker and move between states mostly
     * on keys 18, 19 and 20.
     */
    public final void handleKey(int key)
    {
        switch (state)
        {
            case STATE_IDLE:

                // Idle keys are ignored while cards are still being dealt.
                if (dealAnimating) return;

                switch (key)
                {
                case 12:

                    // Key 12 selects the card under the cursor, lifting it 20 pixels and raising
                    // highestSelectedIndex; if the card is raised for moving, the key only leaves
                    // move mode.
                    if (GameScreen.skipPrompt && cardCount != 0)
                    {
                        if (handCards[cursorIndex].raised == true)
                        {
                            handCards[cursorIndex].raised = false;
                            handCards[cursorIndex].posY -= 10;

                            cursorImage = GameScreen.spriteIdU;
                            selectOffsetX = 0;
                            selectOffsetY = 15;

                            break;
                        }

                        // Restarts the paint counter for notice 161.
                        resetDelay = 20;

                        if (handCards[cursorIndex].flipped != true)
                        {
                            handCards[cursorIndex].flipped = true;
                            handCards[cursorIndex].posY -= 20;

                            if (cursorIndex > highestSelectedIndex)
                                highestSelectedIndex = cursorIndex;

                            if (GameScreen2.playerName.equals(currentPlayer))
                                setStatusText(StringTable.getString(159));

                            // The count is refreshed only when a card changed; selecting an
                            // already selected card changes nothing.
                            selectedCount = countSelected();
                        }

                        updateSelection();
                    }

                    break;
                case 13:

                    // Key 13 deselects a selected card, or puts an unselected card into move mode
                    // by lowering it 10 pixels and switching the cursor image and offsets.
                    if (GameScreen.skipPrompt && cardCount != 0)
                    {
                        if (handCards[cursorIndex].flipped == true)
                        {
                            handCards[cursorIndex].flipped = false;
                            handCards[cursorIndex].posY += 20;

                            if (cursorIndex != cardCount - 1) handCards[cursorIndex].mirrored = false;

                            // When the deselected card was the rightmost selected one, the scan
                            // from the right finds the new rightmost selected card, or leaves -1
                            // if none remains.
                            if (cursorIndex == highestSelectedIndex)
                            {
                                highestSelectedIndex = -1;

                                for (int a = cardCount - 1; a >= 0; a--)
                                {
                                    if (handCards[a].flipped == true)
                                    {
                                        handCards[a].mirrored = true;
                                        highestSelectedIndex = a;
                                        break;
                                    }
                                }
                            }

                            selectedCount = countSelected();
                        }
                        else if (handCards[cursorIndex].raised != true)
                        {
                            handCards[cursorIndex].raised = true;
                            handCards[cursorIndex].posY += 10;

                            cursorImage = GameScreen.spriteIdV;
                            selectOffsetX = 10;
                            selectOffsetY = 25;
                        }

                        updateSelection();

                        if (GameScreen2.playerName.equals(currentPlayer))
                        {
                            if (selectedCount > 0)
                                setStatusText(StringTable.getString(159));
                            else
                                setStatusText((spectatorMode ? "" : StringTable.getString(160)));
                        }
                    }

                    break;
                case 14:

                    // Key 14 moves left: in move mode the raised card swaps with its left
                    // neighbour, otherwise the cursor wraps from 0 to the last card.
                    if (!GameScreen.skipPrompt || cardCount == 0) break;

                    if (handCards[cursorIndex].raised == true)
                    {
                        if (cursorIndex > 0)
                        {
                            handCards[cursorIndex].raised = false;
                            handCards[cursorIndex].posY -= 10;

                            // Only slot, level and part are exchanged. The AvatarPart objects, their
                            // positions and their selection flags stay in place, and the raised
                            // flag moves with the cursor. A raised card at either end neither
                            // moves nor wraps.
                            AvatarPart temp = new AvatarPart();

                            temp.slot = handCards[cursorIndex].slot;
                            handCards[cursorIndex].slot = handCards[cursorIndex - 1].slot;
                            handCards[cursorIndex - 1].slot = temp.slot;

                            temp.level = handCards[cursorIndex].level;
                            handCards[cursorIndex].level = handCards[cursorIndex - 1].level;
                            handCards[cursorIndex - 1].level = temp.level;

                            temp.part = handCards[cursorIndex].part;
                            handCards[cursorIndex].part = handCards[cursorIndex - 1].part;
                            handCards[cursorIndex - 1].part = temp.part;

                            cursorIndex--;
                            handCards[cursorIndex].raised = true;
                            handCards[cursorIndex].posY += 10;
                        }
                        else
                        {
                            break;
                        }
                    }
                    else
                    {
                        cursorIndex--;
                        // Wrap-around. Example: cursor 0 in a 10-card hand moves to 9.
                        if (cursorIndex < 0) cursorIndex = cardCount - 1;
                    }

                    break;
                case 15:

                    // Key 15 mirrors key 14, swapping with the right neighbour or wrapping from
                    // the last card to 0.
                    if (!GameScreen.skipPrompt || cardCount == 0) break;

                    if (handCards[cursorIndex].raised == true)
                    {
                        if (cursorIndex < cardCount - 1)
                        {
                            handCards[cursorIndex].raised = false;
                            handCards[cursorIndex].posY -= 10;

                            // Same field-by-field exchange as key 14; the flipped flags stay with
                            // their positions.
                            AvatarPart temp = new AvatarPart();

                            temp.slot = handCards[cursorIndex].slot;
                            handCards[cursorIndex].slot = handCards[cursorIndex + 1].slot;
                            handCards[cursorIndex + 1].slot = temp.slot;

                            temp.level = handCards[cursorIndex].level;
                            handCards[cursorIndex].level = handCards[cursorIndex + 1].level;
                            handCards[cursorIndex + 1].level = temp.level;

                            temp.part = handCards[cursorIndex].part;
                            handCards[cursorIndex].part = handCards[cursorIndex + 1].part;
                            handCards[cursorIndex + 1].part = temp.part;

                            cursorIndex++;

                            handCards[cursorIndex].raised = true;
                            handCards[cursorIndex].posY += 10;
                        }
                        else
                        {
                            break;
                        }
                    }
                    else
                    {
                        cursorIndex++;
                        if (cursorIndex > cardCount - 1) cursorIndex = 0;
                    }

                    break;
                case 18: // play the selected cards

                    // An empty statusText, as set on another player's turn, makes the play key do
                    // nothing.
                    if (!statusText.equals(""))
                    {
                        // In move mode the key first ends move mode instead of playing.
                        if (handCards[cursorIndex].raised == true)
                        {
                            handCards[cursorIndex].raised = false;
                            handCards[cursorIndex].posY -= 10;
                            cursorImage = GameScreen.spriteIdU;
                            selectOffsetX = 0;
                            selectOffsetY = 15;
                            break;
                        }

                        if (GameScreen2.playerName.equals(currentPlayer))
                        {
                            selectedCount = countSelected();

                            // With nothing selected, prompt 191 is shown outside spectatorMode and
                            // nothing is sent.
                            if (selectedCount == 0)
                            {
                                if (!spectatorMode)
                                {
                                    GameScreen.instance.showDeletePrompt(StringTable.getString(191), false);
                                }

                                break;
                            }

                            // The selected cards are copied in hand order, left to right.
                            int a = 0;
                            selectedCards = new AvatarPart[selectedCount];
                            playedCodes = new byte[selectedCount];

                            for (int b = 0; b < cardCount; b++)
                            {
                                if (handCards[b].flipped == true)
                                {
                                    selectedCards[a] = (new AvatarPart());
                                    selectedCards[a].slot = handCards[b].slot;
                                    selectedCards[a].part = handCards[b].part;
                                    selectedCards[a].level = handCards[b].level;
                                    a++;
                                }
                            }

                            // validateSelection also sets comboType through isValidCombo, and that
                            // value goes into the request. On success the cards stay selected
                            // until onGameStart removes them from the hand.
                            if (validateSelection(selectedCards))
                            {
                                for (int c = 0; c < selectedCount; c++)
                                {
                                    playedCodes[c] = (byte)selectedCards[c].slot;
                                }

                                sendingMove = true;
                                ProtocolSender.getInstance().sendRequest309Bytes(GameScreen.slotName, GameScreen.selectedIndex, comboType, playedCodes, GameScreen.screenMode);
                            }
                            else
                            {
                                // invalid move: drop the whole selection
                                for (int c = 0; c < cardCount; c++)
                                {
                                    // Only the flags are cleared here; layoutCards below moves the
                                    // cards back according to them.
                                    if (handCards[c].flipped)
                                    {
                                        handCards[c].flipped = false;
                                    }
                                }

                                selectedCount = 0;
                                setStatusText((spectatorMode ? "" : StringTable.getString(160)));

                                reset();

                                layoutCards();

                                if (cursorIndex >= cardCount) cursorIndex = cardCount - 1;
                            }

                            updateSelection();
                        }
                    }

                    break;
                case 19: // options menu

                    if (GameScreen.skipPrompt)
                    {
                        // Menu choices are matched later by label text in STATE_MENU: 168 and 169
                        // always, 353 and 238 only with more than one unit, then 171.
                        GameScreen.instance.overlay2.setItems(new String[] { StringTable.getString(168), StringTable.getString(169)
                        });

                        if (GameScreen.unitCount > 1)
                        {
                            GameScreen.instance.overlay2.addItem(StringTable.getString(353));
                            GameScreen.instance.overlay2.addItem(StringTable.getString(238));
                        }

                        GameScreen.instance.overlay2.addItem(StringTable.getString(171));

                        GameScreen.instance.overlay2.setVisible(true);

                        state = STATE_MENU;
                    }

                    break;
                case 20: // leave, or suggest a move

                    // Outside a running game key 20 shows message 1 and sends request 310; in a
                    // game it builds a move suggestion.
                    if (GameScreen.skipPrompt == false)
                    {
                        GameScreen.instance.showMessage(StringTable.getString(1), true);
                        ProtocolSender.getInstance().sendRequest310(GameScreen.slotName, GameScreen2.playerName, GameScreen.screenMode);
                    }
                    else
                    {
                        if (autoSort)
                        {
                            // The previous selection is dropped first, so each press shows at most
                            // one suggestion.
                            highestSelectedIndex = -1;

                            for (int a = 0; a < cardCount; a++)
                            {
                                if (handCards[a].flipped)
                                {
                                    handCards[a].posY += 20;
                                    handCards[a].flipped = false;
                                    handCards[a].mirrored = a == cardCount - 1;
                                }
                            }

                            if (GameScreen2.playerName.equals(currentPlayer))
                            {
                                // Each press tries the kind named by aiLevel and falls through the
                                // switch to the next kind when that one fails; aiLevel is left at
                                // the kind after the one used, so repeated presses cycle 10, 5, 2,
                                // 16 and 1.
                                if (firstTurn)
                                {
                                    // opening move: every suggestion must contain the lowest card
                                    int[] values = getCardValues();
                                    // sortAscending sorts values in place, so from here indexes
                                    // into values follow sorted order, not hand order, and the
                                    // marking loop below maps back by code. mincard ends as the
                                    // last sorted index holding the minimum.
                                    int minvalue = sortAscending(values)[0];
                                    int mincard = -1;

                                    for (int b = 0; b < cardCount; b++)
                                    {
                                        if (values[b] == minvalue)
                                        {
                                            mincard = b;
                                        }
                                    }

                                    int[] cards = null;

                                    switch (aiLevel)
                                    {
                                    case 10: // straight starting at the lowest card
                                    {
                                        // Walks the sorted codes taking the first card of each
                                        // successive rank from the lowest. Example: codes 4, 5, 9,
                                        // 13, 20 (ranks 1, 1, 2, 3, 5) take 4, 9 and 13 and skip
                                        // rank 5, giving 3 cards; unused slots stay -1.
                                        int n = minvalue / 4;
                                        int a = 0;
                                        cards = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

                                        for (int b = 0; b < cardCount && a < 13; b++)
                                        {
                                            if (values[b] / 4 == n)
                                            {
                                                n++;
                                                cards[a++] = b;
                                            }
                                        }

                                        aiLevel = 5;

                                        // Fewer than three cards make no straight, so cards is
                                        // cleared and control falls into the next case.
                                        if (a > 2) break;
                                        cards = null;
                                    }
                                    case 5: // triple
                                    {
                                        // Three of the lowest rank: mincard plus two others of
                                        // that rank; the last slot is overwritten by each later
                                        // match, so with four of a rank it holds the last one.
                                        int n = countInGroup(values, minvalue / 4);

                                        if (n > 2)
                                        {
                                            cards = new int[3];
                                            cards[0] = mincard;
                                            cards[1] = cards[2] = -1;

                                            for (int a = 0; a < cardCount; a++)
                                            {
                                                if (a != mincard && values[a] / 4 == minvalue / 4)
                                                {
                                                    if (cards[1] == -1) cards[1] = a;
                                                    else cards[2] = a;
                                                }
                                            }
                                        }

                                        aiLevel = 2;

                                        if (cards != null) break;
                                    }
                                    case 2: // pair
                                    {
                                        // Pair: mincard plus the lowest other card of its rank.
                                        int n = countInGroup(values, minvalue / 4);

                                        if (n > 1)
                                        {
                                            cards = new int[2];
                                            cards[0] = mincard;
                                            cards[1] = -1;

                                            for (int a = 0; a < cardCount; a++)
                                            {
                                                if (a != mincard && values[a] / 4 == minvalue / 4)
                                                {
                                                    if (cards[1] == -1 || values[a] < values[cards[1]]) cards[1] = a;
                                                }
                                            }
                                        }

                                        aiLevel = 16;

                                        if (cards != null) break;
                                    }
                                    case 16: // pair sequences or four of a kind
                                    {
                                        // Consecutive pairs or four of a rank from findBestCombo
                                        // with nothing to beat; if that result lacks mincard, the
                                        // single lowest card is offered instead and the cycle
                                        // restarts at 10.
                                        cards = findBestCombo(values, 16, -1);

                                        if (cards != null)
                                        {
                                            int a = 0;

                                            for (; a < cards.length; a++)
                                            {
                                                if (cards[a] == mincard) break;
                                            }

                                            aiLevel = 1;

                                            if (a == cards.length)
                                            {
                                                cards = new int[1];
                                                cards[0] = mincard;
                                                aiLevel = 10;
                                            }

                                            break;
                                        }
                                    }
                                    case 1: // single card
                                        cards = new int[1];
                                        cards[0] = mincard;
                                        aiLevel = 10;
                                        break;
                                    default:
                                        break;
                                    }

                                    // Stops at the first -1, which marks unused straight slots.
                                    // Every value aiLevel can hold leads to cards being set, since
                                    // case 1 always assigns it.
                                    for (int a = 0; a < cards.length; a++)
                                    {
                                        if (cards[a] == -1) break;

                                        for (int b = 0; b < cardCount; b++)
                                        {
                                            // values was sorted, so each suggested code is found
                                            // in the hand by its slot value.
                                            if (handCards[b].slot == values[cards[a]])
                                            {
                                                handCards[b].flipped = true;
                                                handCards[b].posY -= 20;

                                                if (b > highestSelectedIndex)
                                                    highestSelectedIndex = b;

                                                break;
                                            }
                                        }
                                    }

                                    // highestSelectedIndex is valid here because every suggestion
                                    // includes the lowest card.
                                    handCards[highestSelectedIndex].mirrored = true;

                                    setStatusText(StringTable.getString(159));
                                }
                                else
                                {
                                    if (spectatorMode)
                                    {
                                        // free lead: cycle through the kinds of combination
                                        int[] cards = getCardValues();
                                        int[] comb = null;

                                        switch (aiLevel)
                                        {
                                        case 10:
                                            // Tries straights of growing length, starting at
                                            // searchLimit, whose top card beats lastPlayedValue;
                                            // values here are unsorted, so the indexes match the
                                            // hand.
                                            while (searchLimit <= cardCount && (comb = findSequence(cards, lastPlayedValue, searchLimit++)) != null)
                                            {
                                                int first = comb[0];
                                                int a;

                                                // A straight is accepted only if no card below 60
                                                // has the rank just above its top, so it cannot be
                                                // extended; otherwise the loop retries one card
                                                // longer. Example: ranks 3, 4, 5, 6 first find
                                                // 3-4-5, reject it because a 6 exists, then accept
                                                // 3-4-5-6 and store its top code so the next press
                                                // looks higher.
                                                for (a = 0; a < cards.length && (cards[a] >= 60 || cards[a] / 4 != cards[first] / 4 + 1); a++) {}

                                                if (a == cards.length)
                                                {
                                                    lastPlayedValue = cards[first];
                                                    searchLimit = 3;
                                                    break;
                                                }
                                            }

                                            // With no straight left, the straight search is reset
                                            // and control falls through to consecutive pairs, then
                                            // three of a rank, pair and single.
                                            if (comb != null) break;

                                            lastPlayedValue = -1;
                                            searchLimit = 3;
                                            aiLevel = 16;
                                        case 16:
                                            comb = findBestCombo(cards, 16, -1);

                                            // aiLevel moves on whether or not a combination was
                                            // found, so consecutive pairs are offered at most once
                                            // per cycle.
                                            aiLevel = 5;

                                            if (comb != null) break;
                                        case 5:
                                            // selectCards stores the top code of each suggestion
                                            // in lastPlayedValue, so the next press on the same
                                            // kind offers a higher one; when none is left it
                                            // resets lastPlayedValue to -1 and the next kind
                                            // starts from the lowest card.
                                            if ((comb = selectCards(cards, 5, lastPlayedValue, 0)) != null) break;

                                            aiLevel = 2;
                                        case 2:
                                            if ((comb = selectCards(cards, 2, lastPlayedValue, 0)) != null) break;

                                            aiLevel = 1;
                                        case 1:
                                            // When even singles run out, the status becomes empty
                                            // (spectatorMode is set in this branch) and the cycle
                                            // restarts with straights.
                                            if ((comb = selectCards(cards, 1, lastPlayedValue, 0)) == null)
                                            {
                                                setStatusText((spectatorMode ? "" : StringTable.getString(160)));
                                                aiLevel = 10;
                                            }
                                            break;
                                        default:
                                            break;
                                        }

                                        if (comb != null)
                                        {
                                            for (int a = 0; a < comb.length; a++)
                                            {
                                                int index = comb[a];

                                                handCards[index].flipped = true;
                                                handCards[index].posY -= 20;

                                                if (index > highestSelectedIndex)
                                                    highestSelectedIndex = index;
                                            }

                                            // Marks the rightmost suggested card, which the loop
                                            // above tracked.
                                            handCards[highestSelectedIndex].mirrored = true;

                                            setStatusText(StringTable.getString(159));
                                        }
                                    }
                                    else
                                    {
                                        // beat the cards on the table
                                        int[] cards = getCardValues();
                                        // prevcard is the top table card; lastPlayedValue starts
                                        // from it and rises with each suggestion, so repeated
                                        // presses offer stronger answers.
                                        int prevcard = tableCards[tableCards.length - 1].slot;

                                        if (lastPlayedValue == -1)
                                            lastPlayedValue = prevcard;

                                        int[] comb = null;

                                        // bonusState 16 records that the previous press offered a
                                        // findBestCombo answer; this press offers nothing, and the
                                        // miss handling below restarts the cycle from the table
                                        // card.
                                        if (bonusState == 16)
                                        {
                                            bonusState = -1;
                                        }
                                        else
                                        {
                                            // Searches the same kind as the table; for straights
                                            // tableCards.length is the required length.
                                            comb = selectCards(cards, gameMode, lastPlayedValue, tableCards.length);

                                            // With no same-kind answer to one or two table cards
                                            // whose top code is above 59, findBestCombo looks for
                                            // consecutive pairs or four of a rank instead.
                                            if (comb == null && prevcard > 59 && tableCards.length < 3)
                                            {
                                                comb = findBestCombo(cards, gameMode, prevcard);

                                                if (comb != null)
                                                {
                                                    bonusState = 16;
                                                }
                                            }
                                        }

                                        if (comb != null)
                                        {
                                            for (int a = 0; a < comb.length; a++)
                                            {
                                                int index = comb[a];

                                                handCards[index].flipped = true;
                                                handCards[index].posY -= 20;

                                                if (index > highestSelectedIndex)
                                                    highestSelectedIndex = index;
                                            }

                                            handCards[highestSelectedIndex].mirrored = true;

                                            setStatusText(StringTable.getString(159));

                                            // roundCount counts suggestions made since the last
                                            // miss.
                                            roundCount++;
                                        }
                                        else
                                        {
                                            // On a miss the search restarts from the table card;
                                            // roundCount goes from a positive value to 0 and from
                                            // 0 to -1, and -1 makes paint show notice 161.
                                            lastPlayedValue = prevcard;

                                            setStatusText((spectatorMode ? "" : StringTable.getString(160)));

                                            for (int a = 0; a < cardCount; a++)
                                            {
                                                if (handCards[a].flipped)
                                                {
                                                    handCards[a].flipped = false;
                                                    handCards[a].posY += 20;
                                                }
                                            }

                                            if (roundCount > 0)
                                            {
                                                roundCount = 0;
                                            }
                                            else if (roundCount == 0)
                                            {
                                                roundCount = -1;
                                            }
                                        }

                                        // Set on every press; paint clears it after the notice has
                                        // been shown.
                                        showNotice = true;
                                    }
                                }
                            }
                        }
                    }

                    break;
                default: // any other key opens text input

                    // A TextBox is created only if none exists, so text typed earlier is kept.
                    GameScreen.instance.popupVisible = true;

                    Core.GameEngine.instance.clearPointerBusy();

                    if (GameScreen.instance.popup == null)
                    {
                        GameScreen.instance.popup = new TextBox("", 0, true);
                    }

                    state = STATE_SAVE;

                    break;
                }

                break;
            // The choice is matched by label text with independent ifs, so the StringTable labels
            // used in this menu must differ from each other.
            case STATE_MENU:

                GameScreen.instance.overlay2.handleKey(key);

                if (key == 18)
                {
                    GameScreen.instance.overlay2.setVisible(false);

                    if (GameScreen.instance.overlay2.getSelected().equals(StringTable.getString(168)))
                    {
                        GameScreen.instance.emoticonPicker.visible = true;
                        state = STATE_MSG_PICK;
                    }

                    if (GameScreen.instance.overlay2.getSelected().equals(StringTable.getString(169)))
                    {
                        GameScreen.instance.popupVisible = true;

                        Core.GameEngine.instance.clearPointerBusy();

                        if (GameScreen.instance.popup == null) GameScreen.instance.popup = new TextBox("", 0, true);

                        state = STATE_SAVE;
                    }

                    if (GameScreen.instance.overlay2.getSelected().equals(StringTable.getString(353)))
                    {
                        GameScreen.sendBuzz();
                        state = STATE_IDLE;
                    }

                    if (GameScreen.instance.overlay2.getSelected().equals(StringTable.getString(238)))
                    {
                        int a = 0;
                        // Sized for every seat but one, so this player's name must appear exactly
                        // once in MatchController.playerNames.
                        String[] players = new String[GameScreen.unitCount - 1];

                        for (int b = 0; b < GameScreen.unitCount; b++)
                        {
                            if (MatchController.playerNames[b] != null)
                                if (!MatchController.playerNames[b].equals(GameScreen2.playerName))
                                    players[a++] = MatchController.playerNames[b];
                        }

                        GameScreen.instance.overlay2.setItems(players);

                        GameScreen.instance.overlay2.setVisible(true);

                        state = STATE_PLAYER_PICK;
                    }

                    // Choice 171 opens a confirm dialog in a running game, otherwise it sends
                    // request 310 directly.
                    if (GameScreen.instance.overlay2.getSelected().equals(StringTable.getString(171)))
                    {
                        if (GameScreen.skipPrompt)
                        {
                            GameScreen.instance.showConfirmDialog();
                        }
                        else
                        {
                            ProtocolSender.getInstance().sendRequest310(GameScreen.slotName, GameScreen2.playerName, GameScreen.screenMode);
                        }

                        state = STATE_IDLE;
                    }
                }

                if (key == 20)
                {
                    GameScreen.instance.overlay2.setVisible(false);
                    state = STATE_IDLE;
                }

                break;

            // Text entry: the popup gets the key and KeyMapper.lastChar. Key 18 sends non-empty
            // text with request 320 and discards the popup; key 19 opens a two-item menu.
            case STATE_SAVE:

                GameScreen.instance.popup.handleKey(key, KeyMapper.lastChar);

                if (key == 18)
                {
                    String name = GameScreen.instance.popup.getText();

                    if (name.length() > 0)
                    {
                        ProtocolSender.getInstance().sendRequest320(GameScreen.slotName, name, GameScreen.screenMode);
                    }

                    GameScreen.instance.popupVisible = false;

                    state = STATE_IDLE;
                    // Dropping the popup makes the next text entry start empty.
                    GameScreen.instance.popup = null;
                }

                if (key == 19)
                {
                    GameScreen.instance.overlay2.setItems(new String[] { StringTable.getString(168), StringTable.getString(196)
                    });

                    GameScreen.instance.overlay2.setVisible(true);

                    state = STATE_SAVE_MENU;
                }

                break;
            // Key 18 sends request 401 with the chosen player name.
            case STATE_PLAYER_PICK:
                GameScreen.instance.overlay2.handleKey(key);

                if (key == 18)
                {
                    GameScreen.instance.overlay2.setVisible(false);

                    ProtocolSender.getInstance().sendRequest401(GameScreen.instance.overlay2.getSelected());

                    state = STATE_IDLE;
                }

                if (key == 20)
                {
                    GameScreen.instance.overlay2.setVisible(false);
                    state = STATE_IDLE;
                }

                break;

            // Key 18 puts the chosen emoticon text into a new popup or appends it to the text
            // being typed; key 20 returns to text entry if a popup exists, else to idle.
            case STATE_MSG_PICK:

                GameScreen.instance.emoticonPicker.moveCursor(key);

                if (key == 18)
                {
                    GameScreen.instance.emoticonPicker.visible = false;
                    GameScreen.instance.popupVisible = true;

                    Core.GameEngine.instance.clearPointerBusy();

                    if (GameScreen.instance.popup == null)
                    {
                        GameScreen.instance.popup = new TextBox(GameScreen.instance.emoticonPicker.getSelectedItem(), 0, true);
                    }
                    else
                    {
                        GameScreen.instance.popup.append2(GameScreen.instance.emoticonPicker.getSelectedItem());
                    }

                    state = STATE_SAVE;
                }

                if (key == 20)
                {
                    GameScreen.instance.emoticonPicker.visible = false;

                    if (GameScreen.instance.popup == null)
                    {
                        state = STATE_IDLE;
                    }
                    else
                    {
                        state = STATE_SAVE;
                    }
                }

                break;
            // Index 0 opens the emoticon picker and index 1 discards the typed text; key 20
            // returns to text entry.
            case STATE_SAVE_MENU:

                GameScreen.instance.overlay2.handleKey(key);

                if (key == 18)
                {
                    GameScreen.instance.overlay2.setVisible(false);

                    if (GameScreen.instance.overlay2.getSelectedIndex() == 0)
                    {
                        GameScreen.instance.emoticonPicker.visible = true;
                        state = STATE_MSG_PICK;
                    }

                    if (GameScreen.instance.overlay2.getSelectedIndex() == 1)
                    {
                        GameScreen.instance.popupVisible = false;
                        state = STATE_IDLE;
                        GameScreen.instance.popup = null;
                    }
                }

                if (key == 20)
                {
                    GameScreen.instance.overlay2.setVisible(false);
                    state = STATE_SAVE;
                }

                break;
            default:
                return;
            }
    }

    /**
     * Classifies a set of ranks and stores its type in comboType, which keeps its old value when
     * the result is false; the array is sorted in place. Lengths 3 to 12 accept straights, 2 to 4
     * accept equal ranks, and 6 and 8 also accept consecutive pairs; length 0 and lengths above 12
     * are rejected.
     */
    private static boolean isValidCombo(int[] cards)
    {
        cards = sortAscending(cards);

        boolean result = false;

        switch (cards.length)
        {
        case 1:
        {
            comboType = 1;
            result = true;
        }
        break;
        case 2:
        {
            result = cards.length == 2 && cards[0] == cards[1];

            if (result) comboType = 2;
        }
        break;
        case 3:
            result = (isSequence(cards));

            if (result)
            {
                comboType = 10;
                break;
            }

            result = cards.length == 3 && cards[0] == cards[1] && cards[1] == cards[2];

            if (result) comboType = 5;
            break;
        case 4:
        {
            result = (isSequence(cards));

            if (result)
            {
                comboType = 10;
                break;
            }

            // Four of a rank. Example: 7, 7, 7, 7 gives type 18, while 7, 7, 8, 8 is neither a
            // straight nor four equal and fails.
            result = cards.length == 4 && cards[0] == cards[1] && cards[2] == cards[3] && cards[0] == cards[2];

            if (result) comboType = 18;
        }
        break;
        case 5:
        {
            result = (isSequence(cards));

            if (result)
            {
                comboType = 10;
            }
        }
        break;
        case 6:
        {
            result = (isSequence(cards));

            if (result)
            {
                comboType = 10;
            }
            else
            {
                // Example: ranks 3, 3, 4, 4, 5, 5 are no straight but split into 3, 4, 5 twice,
                // giving type 16.
                result = (isDoubleSequence(cards));

                if (result) comboType = 16;
            }
        }
        break;
        case 7:
            result = (isSequence(cards));

            if (result)
            {
                comboType = 10;
            }
            break;
        case 8:
            result = (isSequence(cards));

            if (result)
            {
                comboType = 10;
            }
            else
            {
                result = (isDoubleSequence(cards));

                if (result) comboType = 17;
            }
            break;
        case 9:
            result = (isSequence(cards));

            if (result)
            {
                comboType = 10;
            }
            break;
        case 10:
            result = (isSequence(cards));

            if (result)
            {
                comboType = 10;
            }
            break;
        case 11:
            result = (isSequence(cards));

            if (result)
            {
                comboType = 10;
            }
            break;
        case 12:
            result = (isSequence(cards));

            if (result)
            {
                comboType = 10;
            }
        }

        return result;
    }

    /**
     * Checks a play on this player's turn. On the opening turn the selection must contain the
     * lowest card in the hand and be any valid combination, which clears firstTurn. Later it must
     * be valid and, outside spectatorMode, beat the table by same type and length with a higher
     * top code or by an override rule. Any exception yields false.
     */
    private boolean validateSelection(AvatarPart[] cards)
    {
        boolean result = false;

        try
        {
            int[] temp = new int[cards.length];

            for (int a = 0; a < cards.length; a++)
            {
                // Only ranks are classified; whole codes are compared below.
                temp[a] = cards[a].part;
            }

            if (GameScreen2.playerName.equals(currentPlayer))
            {
                if (firstTurn && minCardValue(cards) == minCardValue(handCards))
                {
                    result = isValidCombo(temp);

                    if (result) firstTurn = false;
                }
                else if (!firstTurn && (result = isValidCombo(temp)))
                {
                    if (!spectatorMode)
                    {
                        int mycombo = comboType;
                        AvatarPart[] mycards = selectedCards;
                        int othercombo = gameMode;
                        AvatarPart[] othercards = tableCards;

                        result = false;

                        // Same type: the highest selected code must beat the last table card's
                        // code with the same card count. Example: pair 41, 42 against 36, 39
                        // passes because 42 > 39.
                        if (mycombo == othercombo)
                        {
                            int myvalue = mycards[0].slot;

                            for (int a = 1; a < mycards.length; a++)
                            {
                                if (mycards[a].slot > myvalue) myvalue = mycards[a].slot;
                            }

                            if (mycards.length == othercards.length && myvalue > othercards[othercards.length - 1].slot) result = true;
                        }
                        else if (othercards[othercards.length - 1].part == 15)
                        {
                            // A top table card of rank 15 is beaten, as a single, by type 16, 17
                            // or 18 and, as a pair, by 17 or 18; otherwise type 16 on the table
                            // yields to 17 or 18, and 18 yields to 17.
                            if (othercards.length == 1 && (mycombo == 16 || mycombo == 18 || mycombo == 17)) result = true;
                            else if (othercards.length == 2 && (mycombo == 18 || mycombo == 17)) result = true;
                        }
                        else if (othercombo == 16 && (mycombo == 17 || mycombo == 18)) result = true;
                        else if (othercombo == 18 && mycombo == 17) result = true;
                    }
                }
            }
        }
        catch (Exception ex) {}

        return result;
    }

    /**
     * Lowest slot code in the array, 0 for an empty array.
     */
    private static int minCardValue(AvatarPart[] cards)
    {
        if (cards.length == 0) return 0;

        int min = cards[0].slot;

        for (int a = 0; a < cards.length; a++)
        {
            if (min > cards[a].slot) min = cards[a].slot;
        }

        return min;
    }

    /**
     * Expects ranks sorted ascending. Even and odd positions must each form a straight starting at
     * the same rank, which means every rank appears exactly twice. Example: 3, 4, 4, 5, 5, 6
     * splits into 3, 4, 5 and 4, 5, 6 and fails on the first values.
     */
    private static boolean isDoubleSequence(int[] cards)
    {
        boolean result = false;

        if (cards.length % 2 == 0)
        {
            int[] temp1 = new int[cards.length >> 1];
            int[] temp2 = new int[cards.length >> 1];

            for (int a = 0; a < temp1.length; a++)
            {
                temp1[a] = cards[a << 1];
                temp2[a] = cards[1 + (a << 1)];
            }

            if (isSequence(temp1) && isSequence(temp2) && temp1[0] == temp2[0])
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Expects ranks sorted ascending; it needs at least three, each exactly one above the one
     * before, with the highest not rank 15. Duplicates fail.
     */
    private static boolean isSequence(int[] cards)
    {
        boolean result = true;

        if (cards.length < 3) return false;

        if (cards[cards.length - 1] == 15) return false;

        for (int a = 0; a < cards.length - 1; a++)
        {
            if (cards[a + 1] - 1 != cards[a]) return false;
        }

        return result;
    }

    /**
     * Sorts its three ranks first, so argument order does not matter; equal ranks fail.
     */
    private static boolean isSequenceTriple(int a, int b, int c)
    {
        int[] cards;
        cards = new int[]{
                a,b,c
        };
        cards = sortAscending(cards);
        return isSequence(cards);
    }

    /**
     * Index of the smallest code strictly above value, or -1; calling it again with the code it
     * found walks the hand in ascending code order.
     */
    private static int findNextHigher(int[] cards, int value)
    {
        int base = -1;

        for (int a = 0; a < cards.length; a++)
        {
            if (cards[a] > value && (base == -1 || cards[a] < cards[base]))
            {
                base = a;
            }
        }

        return base;
    }

    /** Finds a straight of the given length whose top card beats the given value. */
    private static int[] findSequence(int[] cards, int value, int length)
    {
        // Returns hand indexes with the top card first, then one card for each lower rank, taking
        // the lowest code of that rank.
        if (cards.length < length) return null;

        // Candidate tops are tried in ascending code order, and the search stops at the first code
        // of 60 or more since all later ones are at least as high. Example: length 3 and top code
        // 22 (rank 5) need cards of ranks 4 and 3.
        for (int base = findNextHigher(cards, value); base != -1 && cards[base] < 60; base = findNextHigher(cards, cards[base]))
        {
            int[] temp = new int[length];
            int a = 1;
            temp[0] = base;

            int gid = cards[base] / 4;

            for (int b = gid - 1; b > gid - length; b--)
            {
                int i = minCardIndexOfGroup(cards, b);

                if (i >= 0) temp[a++] = i;
            }

            // A missing rank leaves a below length, and the next higher top is tried.
            if (a == length) return temp;
        }

        return null;
    }

    /**
     * Index of the lowest code in rank gid, or -1 when the rank is absent.
     */
    private static int minCardIndexOfGroup(int[] cards, int gid)
    {
        int min = -1;

        for (int i = 0; i < cards.length; i++)
        {
            if (cards[i] / 4 == gid)
            {
                if (min == -1 || cards[i] < cards[min]) min = i;
            }
        }

        return min;
    }

    /**
     * Number of cards whose rank is gid.
     */
    private static int countInGroup(int[] cards, int gid)
    {
        int num = 0;

        for (int i = 0; i < cards.length; i++)
        {
            if (cards[i] / 4 == gid) num++;
        }

        return num;
    }

    /** Finds four consecutive pairs. */
    private static int[] findQuads(int[] cards, int gameMode, int prevcard)
    {
        // Tries every set of four cards, 715 for a 13-card hand, and accepts the first whose ranks
        // form a 4-card straight with at least two cards of each rank. A set passes the table
        // check when prevcard is above 59 or gameMode is 16 or 18; with gameMode 17 one of its
        // codes must exceed prevcard; otherwise it is rejected.
        for (int i = 0; i < cards.length - 3; i++)
        {
            for (int j = i + 1; j < cards.length - 2; j++)
            {
                for (int k = j + 1; k < cards.length - 1; k++)
                {
                    for (int l = k + 1; l < cards.length; l++)
                    {
                        if (prevcard > 59 || gameMode == 16 || gameMode == 18 || (gameMode == 17 && (cards[i] > prevcard || cards[j] > prevcard || cards[k] > prevcard || cards[l] > prevcard)))
                        {
                            int t1 = cards[i] / 4;
                            int t2 = cards[j] / 4;
                            int t3 = cards[k] / 4;
                            int t4 = cards[l] / 4;

                            int[] indexes = new int[]{
                                    t1,t2,t3,t4
                            };
                            indexes = sortAscending(indexes);

                            if (isSequence(indexes) && countInGroup(cards, cards[i] / 4) > 1 && countInGroup(cards, cards[j] / 4) > 1 && countInGroup(cards, cards[k] / 4) > 1 && countInGroup(cards, cards[l] / 4) > 1)
                            {
                                int[] cardindexes = new int[8];
                                int x = 0;
                                int t1c = 0;
                                int t2c = 0;
                                int t3c = 0;
                                int t4c = 0;

                                // Collects the first two hand cards of each of the four ranks in
                                // one pass, so the eight indexes come out in hand order rather
                                // than grouped by rank.
                                for (int a = 0; a < cards.length; a++)
                                {
                                    if (cards[a] / 4 == cards[i] / 4 && t1c < 2)
                                    {
                                        cardindexes[x++] = a;
                                        t1c++;
                                    }

                                    if (cards[a] / 4 == cards[j] / 4 && t2c < 2)
                                    {
                                        cardindexes[x++] = a;
                                        t2c++;
                                    }

                                    if (cards[a] / 4 == cards[k] / 4 && t3c < 2)
                                    {
                                        cardindexes[x++] = a;
                                        t3c++;
                                    }

                                    if (cards[a] / 4 == cards[l] / 4 && t4c < 2)
                                    {
                                        cardindexes[x++] = a;
                                        t4c++;
                                    }
                                }

                                return cardindexes;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /** Finds four cards of one rank. */
    private static int[] findFourCards(int[] cards, int gameMode, int prevcard)
    {
        // Takes the first card passing the table check whose rank has four cards and collects that
        // rank's indexes from it onward. The check passes with prevcard above 59 or gameMode 16;
        // with gameMode 18 the card's code must exceed prevcard; otherwise nothing is returned.
        for (int i = 0; i < cards.length; i++)
        {
            if (prevcard > 59 || gameMode == 16 || (gameMode == 18 && cards[i] > prevcard))
            {
                if (countInGroup(cards, cards[i] / 4) == 4)
                {
                    int[] indexes = new int[4];
                    int a = 0;

                    for (int b = i; b < cards.length; b++)
                    {
                        if (cards[b] / 4 == cards[i] / 4)
                            indexes[a++] = b;
                    }

                    return indexes;
                }
            }
        }

        return null;
    }

    /**
     * Searches combinations that answer strong plays. Types 16 and 1 try four consecutive pairs,
     * then three consecutive pairs, then four of a rank; 18 and 2 try four of a rank, then four
     * consecutive pairs; 17 tries only four consecutive pairs; other types give null.
     */
    private static int[] findBestCombo(int[] cards, int gameMode, int prevcard)
    {
        int[] result = null;

        switch (gameMode)
        {
        case 16:
        case 1:
        {
            result = findQuads(cards, gameMode, prevcard);

            if (result == null)
            {
                // three consecutive pairs
                for (int i = 0; i < cards.length - 2; i++)
                {
                    for (int j = i + 1; j < cards.length - 1; j++)
                    {
                        for (int k = j + 1; k < cards.length; k++)
                        {
                            // Against a table card of 59 or less, triples of cards none of which
                            // beats it are skipped; prevcard -1 skips none.
                            if (prevcard <= 59 &&
                                    cards[i] <= prevcard &&
                                    cards[j] <= prevcard &&
                                    cards[k] <= prevcard) continue;

                            // Three ranks in a straight with at least two cards each; the first
                            // two cards of each rank are returned, six indexes in hand order.
                            if (isSequenceTriple(cards[i] / 4, cards[j] / 4, cards[k] / 4) &&
                                    countInGroup(cards, cards[i] / 4) > 1 &&
                                    countInGroup(cards, cards[j] / 4) > 1 &&
                                    countInGroup(cards, cards[k] / 4) > 1)
                            {
                                int[] cardindexes = new int[6];
                                int x = 0;
                                int t1 = 0;
                                int t2 = 0;
                                int t3 = 0;

                                for (int a = 0; a < cards.length; a++)
                                {
                                    if (cards[a] / 4 == cards[i] / 4 && t1 < 2)
                                    {
                                        cardindexes[x++] = a;
                                        t1++;
                                    }

                                    if (cards[a] / 4 == cards[j] / 4 && t2 < 2)
                                    {
                                        cardindexes[x++] = a;
                                        t2++;
                                    }

                                    if (cards[a] / 4 == cards[k] / 4 && t3 < 2)
                                    {
                                        cardindexes[x++] = a;
                                        t3++;
                                    }
                                }

                                return cardindexes;
                            }
                        }
                    }
                }
            }
            
            if (result != null) return result;
            result = findFourCards(cards, gameMode, prevcard);
            return result;
        }
        case 18:
        case 2:
            result = findFourCards(cards, gameMode, prevcard);

            if (result != null) return result;

            result = findQuads(cards, gameMode, prevcard);
            break;
        case 17:
            result = findQuads(cards, gameMode, prevcard);
            break;
        default:
            break;
        }

        return result;
    }

    /** Picks card indexes of the given combination kind that beat prevcard. */
    private static int[] selectCards(int[] cards, int gameMode, int prevcard, int spare)
    {
        // Besides returning indexes, it sets the static lastPlayedValue to the highest code
        // suggested, or -1 when nothing fits, except when a type 16 to 18 search succeeds and
        // returns early; the hint cycle in handleKey relies on this.
        int[] result = null;

        switch (gameMode)
        {
        // Single: prefers the lowest beating card that does not break a three-rank straight,
        // falling back to the lowest beating card bg.
        case 1:
        {
            int base = -1;
            int bg = -1;

            for (int i = 0; i < cards.length; i++)
            {
                if (cards[i] > prevcard)
                {
                    if (bg == -1 || cards[i] < cards[bg])
                        bg = i;

                    if (base == -1 || cards[i] < cards[base])
                    {
                        int count = countInGroup(cards, cards[i] / 4);
                        int obase = base;

                        // A lone card is dropped again if it forms a straight with two other ranks
                        // of which at least one is also lone; a card from a pair is taken only if
                        // it completes a straight with two lone ranks, one from three of a rank
                        // only with two ranks of two or more, and four of a rank never. Example:
                        // lone ranks 3, 4, 5 and 9 with nothing to beat give the 9.
                        switch (count)
                        {
                        case 1:
                        {
                            base = i;

                            for (int j = 0; j < cards.length; j++)
                            {
                                for (int k = 0; k < cards.length; k++)
                                {
                                    if (isSequenceTriple(cards[i] / 4, cards[j] / 4, cards[k] / 4)
                                            && (countInGroup(cards, cards[j] / 4) == 1 || countInGroup(cards, cards[k] / 4) == 1))
                                        base = obase;
                                }
                            }
                        }
                        break;
                        case 2:
                        {
                            for (int j = 0; j < cards.length; j++)
                            {
                                for (int k = 0; k < cards.length; k++)
                                {
                                    if (isSequenceTriple(cards[i] / 4, cards[j] / 4, cards[k] / 4)
                                            && countInGroup(cards, cards[j] / 4) == 1 && countInGroup(cards, cards[k] / 4) == 1)
                                        base = i;
                                }
                            }
                        }
                        break;
                        case 3:
                        {
                            for (int j = 0; j < cards.length; j++)
                            {
                                for (int k = 0; k < cards.length; k++)
                                {
                                    if (isSequenceTriple(cards[i] / 4, cards[j] / 4, cards[k] / 4)
                                            && countInGroup(cards, cards[j] / 4) > 1 && countInGroup(cards, cards[k] / 4) > 1)
                                        base = i;
                                }
                            }
                        }
                        break;
                        default:
                            break;
                        }
                    }
                }
            }

            if (base == -1)
                base = bg;

            if (base != -1)
            {
                result = new int[1];
                result[0] = base;
            }
        }
        break;
        case 2:
        {
            // Pair: lowest code above prevcard among ranks with two or more cards, joined by the
            // lowest other card of that rank, which may itself be below prevcard.
            int base = -1;

            result = null;

            for (int i = 0; i < cards.length; i++)
            {
                if (countInGroup(cards, cards[i] / 4) > 1 && cards[i] > prevcard)
                {
                    if (base == -1 || cards[i] < cards[base])
                    {
                        base = i;
                    }
                }
            }

            if (base != -1)
            {
                result = new int[2];
                result[0] = base;
                result[1] = -1;

                for (int i = 0; i < cards.length; i++)
                {
                    if (i == base) continue;

                    if (cards[i] / 4 == cards[base] / 4)
                    {
                        if (result[1] == -1 || cards[i] < cards[result[1]])
                        {
                            result[1] = i;
                        }
                    }
                }
            }
        }
        break;
        case 5:
        {
            // Three of a rank: lowest code above prevcard among ranks with three or more cards,
            // joined by the first and the last other card of that rank in hand order.
            int base = -1;

            result = null;

            for (int i = 0; i < cards.length; i++)
            {
                if (countInGroup(cards, cards[i] / 4) > 2 && cards[i] > prevcard)
                {
                    if (base == -1 || cards[i] < cards[base])
                    {
                        base = i;
                    }
                }
            }

            if (base != -1)
            {
                result = new int[3];
                result[0] = base;
                result[1] = result[2] = -1;

                for (int i = 0; i < cards.length; i++)
                {
                    if (i == base) continue;

                    if (cards[i] / 4 == cards[base] / 4)
                    {
                        if (result[1] == -1) result[1] = i;
                        else result[2] = i;
                    }
                }
            }
        }
        break;
        case 10:
            // spare is the straight length, the number of table cards.
            result = findSequence(cards, prevcard, spare);
            break;
        case 16:
        case 17:
        case 18:
        {
            result = findBestCombo(cards, gameMode, prevcard);

            if (result != null) return result;
        }
        default:
            break;
        }

        // remember the highest card of the suggestion
        if (result != null)
        {
            // Example: suggestion codes 22 and 23 store 23, so the next call with it as prevcard
            // only accepts higher answers.
            lastPlayedValue = cards[result[0]];

            for (int k = 0; k < result.length; k++)
            {
                if (cards[result[k]] > lastPlayedValue) lastPlayedValue = cards[result[k]];
            }
        }
        else
        {
            lastPlayedValue = -1;
        }

        return result;
    }

    /**
     * Returns the hint cycle to its start: straights first, no previous suggestion, straight
     * length 3, no suggestions counted and no pending findBestCombo answer.
     */
    public final void reset()
    {
        aiLevel = 10;
        lastPlayedValue = -1;
        searchLimit = 3;
        roundCount = 0;
        bonusState = -1;
    }

    /**
     * Hint-cycle state shared by the static search helpers and the back-key handler; reset
     * restores these initial values.
     */
    private static boolean showNotice = false;
    private static int lastPlayedValue = -1;

    private static int roundCount = 0;

    private static int bonusState = -1;

    private static int searchLimit = 3;

    /**
     * Cursor image offsets; 0 and 15 normally, 10 and 25 while a card is raised for moving.
     */
    private int selectOffsetX = 0;

    private int selectOffsetY = 15;

    /**
     * Paints left before notice 161 disappears.
     */
    private int resetDelay = 20;

    private static int getCardValueByIndex(int index)
    {
        return handCards[index].slot;
    }

    /**
     * Fresh array of the live hand's codes in hand order, so callers may sort it without moving
     * hand cards.
     */
    private static int[] getCardValues()
    {
        int[] cardIndexes = new int[cardCount];

        for (int a = 0; a < cardCount; a++)
        {
            cardIndexes[a] = getCardValueByIndex(a);
        }

        return cardIndexes;
    }

    /** Sorts the array in place and returns it. */
    private static int[] sortAscending(int[] cards)
    {
        // Selection sort: each pass swaps the smallest remaining value into place. Example: 9, 4,
        // 7 becomes 4, 9, 7 and then 4, 7, 9.
        int[] result = cards;

        for (int a = 0; a < cards.length - 1; a++)
        {
            int minIndex = a;

            for (int b = a + 1; b < cards.length; b++)
            {
                if (cards[b] < cards[minIndex])
                {
                    minIndex = b;
                }
            }

            int temp = cards[minIndex];
            cards[minIndex] = cards[a];
            cards[a] = temp;
        }

        return result;
    }

    /**
     * Counts selected cards in the live part of the hand only.
     */
    private static int countSelected()
    {
        int total = 0;

        for (int a = 0; a < cardCount; a++)
        {
            if (handCards[a].flipped == true)
            {
                total++;
            }
        }

        return total;
    }

    /**
     * Also refreshes the soft keys, where statusText is the middle label in a running game.
     */
    public final void setStatusText(String text)
    {
        statusText = text;
        refreshButtons();
    }

    /**
     * Sets mirrored on every selected card, on the last array entry and on the last live card, and
     * clears it on the rest. A null entry after the first stops the pass and marks the entry
     * before it instead.
     */
    private static void updateSelection()
    {
        if (handCards == null) return;

        for (int a = 0; a < handCards.length; a++)
        {
            if (handCards[a] == null && a > 0)
            {
                handCards[a - 1].mirrored = true;
                return;
            }

            handCards[a].mirrored = (handCards[a].flipped || (a == handCards.length - 1) || a == cardCount - 1);
        }

        if (cardCount > 0) handCards[cardCount - 1].mirrored = true;
    }

    /**
     * Applies a play: when this player made it, the played codes leave the hand; then the table is
     * rebuilt from the played codes, its type recorded and the next turn started.
     */
    public final void onGameStart(String player, int mode, byte[] newcards, String nextplayer, boolean special)
    {
        sendingMove = false;

        // Computed before spectatorMode is replaced, so hintVisible reflects the spectatorMode of
        // the previous turn.
        hintVisible = !spectatorMode;

        spectatorMode = special;

        currentPlayer = nextplayer;

        if (player.equals(GameScreen2.playerName))
        {
            // remove the played cards from the hand
            int k = 0;
            // Compacts the hand in place keeping order: played cards are marked hidden and the
            // remaining cards shift left, while entries past the new count keep old references.
            for (int a = 0; a < cardCount; a++)
            {
                boolean havecard = false;

                for (int b = 0; b < newcards.length; b++)
                {
                    if (handCards[a].slot == newcards[b])
                    {
                        handCards[a].hidden = true;
                        havecard = true;

                        break;
                    }
                }

                if (!havecard) handCards[k++] = handCards[a];
            }

            // cardCount drops by the number of played codes, so each of them must have been in the
            // hand.
            cardCount -= newcards.length;

            if (cardCount > 0) handCards[cardCount - 1].mirrored = true;

            for (int a = 0; a < selectedCount; a++)
            {
                int x = (screenWidth - (SpriteBank.getWidth2(headerImage) + cardSpacing * (selectedCount - 1))) / 2 + a * cardSpacing;

                if (screenWidth >= 230) selectedCards[a].setPosition(x, (Core.GameEngine.screenHeight - 140) / 2);

                if (a == selectedCount - 1) selectedCards[a].mirrored = true;
            }

            highestSelectedIndex = -1;

            selectedCount = 0;

            reset();

            layoutCards();

            // An emptied hand leaves cursorIndex at -1; paint draws the cursor only while
            // cardCount is positive.
            if (cursorIndex >= cardCount) cursorIndex = cardCount - 1;
        }

        // sessionToken carries the next player's name to the startRound call in update.
        GameScreen.sessionToken = nextplayer;
        gameMode = mode;
        firstTurn = false;

        // Table cards are centred as a group with the same header-width-plus-gaps formula as the
        // hand.
        tableCards = new AvatarPart[newcards.length];

        int totalwidth = SpriteBank.getWidth2(headerImage) + cardSpacing * (newcards.length - 1);

        for (int a = 0; a < newcards.length; a++)
        {
            tableCards[a] = new AvatarPart();
            tableCards[a].slot = newcards[a];
            tableCards[a].part = newcards[a] / 4;
            tableCards[a].level = newcards[a] % 4;
            tableCards[a].posX = (screenWidth - totalwidth) / 2 + a * cardSpacing;
            if (screenWidth >= 230) tableCards[a].posY = (screenHeight - 140) / 2 - 10;

            if (a == newcards.length - 1)
            {
                tableCards[a].mirrored = true;
            }
        }

        // In spectatorMode every player highlight is cleared.
        if (spectatorMode)
        {
            sendPending = false;

            for (int a = 0; a < GameScreen.unitCount; a++)
            {
                MatchController.players[a].setSelected(false);
            }
        }

        startRound(20 * 1, nextplayer);
    }

    /**
     * Handles a turn update: records the next player, outside spectatorMode highlights the player
     * whose text equals the cards string, and restarts the timer. Exceptions are swallowed, then a
     * garbage collection is requested.
     */
    public final void onTurnChanged(String cards, String nextplayer, boolean special)
    {
        try
        {
            spectatorMode = special;

            currentPlayer = nextplayer;
            GameScreen.sessionToken = nextplayer;
            pendingMessage = cards;

            if (firstTurn) firstTurn = false;

            if (spectatorMode)
            {
                sendPending = false;

                for (int a = 0; a < GameScreen.unitCount; a++)
                {
                    if (MatchController.players[a] != null) MatchController.players[a].setSelected(false);
                }
            }
            else
            {
                for (int a = 0; a < GameScreen.unitCount; a++)
                {
                    // Earlier highlights are not cleared here; only the spectatorMode branch
                    // clears them.
                    if (MatchController.players[a] != null && MatchController.players[a].text.equals(pendingMessage)) MatchController.players[a].setSelected(true);
                }
            }

            startRound(20 * 1, nextplayer);
        }
        catch (Exception ex) {}

        Runtime.getRuntime().gc();
    }

    private String pendingMessage = "";

    /**
     * Joins the parts with "|" and shows the result in the dialog box. Example: "hi", null and "x"
     * give "hi|x"; a non-null value is placed between them.
     */
    public static void sendMessage(String message, String value, String senderName)
    {
        String msg = message;

        if (value != null)
        {
            msg += "|" + value;
        }

        msg += ("|" + senderName);

        GameScreen.instance.dialogBox.show(msg, false);
    }

    /**
     * An empty deal means the next initGame builds no hand.
     */
    public final void clearHand()
    {
        gameMode = 0;

        dealtCards = new byte[0];
    }

    /**
     * Stores a deal for initGame: clockwise becomes firstTurn, which enforces the lowest-card rule
     * on the opening play, and spectatorMode is set, so plays are not compared with table cards.
     */
    public final void setDealtCards(byte[] cards, boolean clockwise, String player)
    {
        firstTurn = clockwise;
        dealtCards = cards;
        currentPlayer = player;
        spectatorMode = true;
        sendPending = false;
    }

    /**
     * Pixels a selected card rises; matches the 20-pixel moves in handleKey.
     */
    private static int liftHeight = 20;

    /**
     * Hand index of the rightmost selected card, -1 when none; it receives the mirrored flag after
     * a suggestion.
     */
    private int highestSelectedIndex = -1;

    /**
     * Set when a play request is sent and cleared by onGameStart.
     */
    public static boolean sendingMove;

    public static boolean sendPending = false;

    /**
     * When set, plays are not checked against the table and hints use the free-lead search;
     * onGameStart, onTurnChanged and setDealtCards assign it.
     */
    public static boolean spectatorMode = false;

    /**
     * Enables the type 16 to 18 hint image in paint.
     */
    private boolean hintVisible = false;

    private static int cursorImage = -1;

    /**
     * Writes the three soft-key labels for the current state.
     */
    final void refreshButtons()
    {
        switch (state)
        {
        case STATE_IDLE:

            if (!GameScreen.skipPrompt)
            {
                GameScreen.instance.labels[1] = GameScreen.instance.labels[0] = "";
                GameScreen.instance.labels[2] = StringTable.getString(9);
            }
            else
            {
                GameScreen.instance.labels[0] = StringTable.getString(10);
                GameScreen.instance.labels[1] = (statusText);
                // Right label 162 appears only on this player's turn.
                GameScreen.instance.labels[2] = GameScreen2.playerName.equals(currentPlayer) ? StringTable.getString(162) : "";
            }

            break;
        case STATE_MSG_PICK:
        case STATE_MENU:
        case STATE_SAVE_MENU:
        case STATE_PLAYER_PICK:
            GameScreen.instance.labels[1] = GameScreen.instance.labels[0] = "";
            GameScreen.instance.labels[2] = StringTable.getString(14);
            // labels[1] is written twice, and the second value, 15, is what remains.
            GameScreen.instance.labels[1] = StringTable.getString(15);
            break;
        case STATE_SAVE:
            GameScreen.instance.labels[0] = StringTable.getString(10);
            GameScreen.instance.labels[1] = StringTable.getString(178);
            GameScreen.instance.labels[2] = StringTable.getString(12);
            break;
        // Loading blanks all labels, then falls into default, which does nothing.
        case STATE_LOADING:
            GameScreen.instance.labels[1] = GameScreen.instance.labels[0] = GameScreen.instance.labels[2] = "";
        default:
            break;
        }
    }

    /**
     * Forgets cached sprite ids so the next initGame copies them again; only ids above 0 are
     * cleared, and bannerImage is not touched.
     */
    static void resetCursors()
    {
        if (headerImage > 0) headerImage = -1;
        if (footerImage > 0) footerImage = -1;
        if (cursorImage > 0) cursorImage = -1;
    }
}
