/*
 * Models an animated, layered character on a map. Eleven slots each hold an id, and each id's
 * image is loaded through ImageCache. For each animation frame, paint stacks those images in a
 * fixed order onto a 45x52 canvas, caches the result with magenta made transparent, and draws it
 * mirrored when facing left. The posture picks a frame sequence from slotGroups, and update,
 * called once per tick, advances it, runs the hop and floating-gauge animations, counts down
 * emotes 5 and 6, and ticks the follower. Movement, message ids and boost or drive modes feed
 * posture, position and slot ids, and every slot-image change clears the frame cache.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Avatar extends MapObject {

    /**
     * Frame sequences indexed by posture 0..7, where each byte is a frame id into frameOffsets and
     * frameCache; for example, posture 1 alternates frames 0 and 2, and posture 6 uses frame 0 on
     * the ground and frame 6 in the air.
     */
    private static byte[][] slotGroups = { new byte[] { 0, 1 }, new byte[] { 0, 2 }, new byte[] { 0 }, new byte[] { 3 },
            new byte[] { 5 }, new byte[] { 4 }, new byte[] { 0, 6 }, new byte[] { 7 } };
    /**
     * For each frame id there are eleven {cell, dx, dy} triples, one per slot. A cell of -1 hides
     * that slot in the frame (frame 3 hides slots 0 and 10). For slots 0 and 1 the cell picks a
     * regionTable rectangle, and for other slots only the -1 test matters. dx and dy place the
     * slot on the 45x52 canvas.
     */
    private static final short[][][] frameOffsets = {
            { { 0, 6, 26 }, { 0, 3, 19 }, { 0, 0, 0 }, { 0, 7, 10 }, { 0, 4, 9 }, { 0, -6, -6 }, { 0, 0, 0 },
                    { 0, -6, -6 }, { 0, 16, 27 }, { 0, -2, 30 }, { 0, -8, 9 } },
            { { 0, 6, 26 }, { 0, 3, 20 }, { 0, 0, 1 }, { 0, 7, 11 }, { 0, 4, 10 }, { 0, -6, -5 }, { 0, 0, 1 },
                    { 0, -6, -5 }, { 0, 16, 28 }, { 0, -2, 30 }, { 0, -8, 10 } },
            { { 1, 3, 24 }, { 2, 5, 18 }, { 0, 0, -1 }, { 0, 7, 9 }, { 0, 4, 8 }, { 0, -6, -7 }, { 0, 0, -1 },
                    { 0, -6, -7 }, { 0, 14, 21 }, { 0, -2, 32 }, { 0, -8, 7 } },
            { { -1, 0, 0 }, { 3, -6, 26 }, { 0, 0, 12 }, { 0, 7, 22 }, { 0, 4, 21 }, { 0, -6, 6 }, { 0, 0, 12 },
                    { 0, -6, 6 }, { 0, 17, 33 }, { 0, -2, 32 }, { -1, 0, 0 } },
            { { 3, 4, 28 }, { 0, 3, 21 }, { 0, 0, 2 }, { 0, 7, 12 }, { 0, 4, 11 }, { 0, -6, -4 }, { 0, 0, 2 },
                    { 0, -6, -4 }, { 0, 16, 29 }, { 0, -4, 30 }, { 0, -8, 12 } },
            { { 4, 6, 29 }, { 0, 3, 22 }, { 0, 0, 3 }, { 0, 7, 13 }, { 0, 4, 12 }, { 0, -6, -3 }, { 0, 0, 3 },
                    { 0, -6, -3 }, { 0, 16, 30 }, { 0, -2, 30 }, { 0, -8, 15 } },
            { { 3, 4, 24 }, { 1, 0, 16 }, { 0, 0, 0 }, { 0, 7, 10 }, { 0, 4, 9 }, { 0, -6, -6 }, { 0, 0, 0 },
                    { 0, -6, -6 }, { 0, 17, 19 }, { 0, -2, 28 }, { 0, -8, -2 } },
            { { 2, 7, 26 }, { 0, 3, 19 }, { 0, 0, 0 }, { 0, 7, 9 }, { 0, 4, 9 }, { 0, -6, -6 }, { 0, 0, 0 },
                    { 0, -6, -6 }, { 0, 16, 26 }, { 0, -2, 34 }, { 0, -5, 14 } } };
    /**
     * Slot 0 has five source rectangles and slot 1 has four, matching the largest cells (4 and 3)
     * used for those slots in frameOffsets.
     */
    private final int regionTable[][][] = { // 0,1 (sx, sy, width, height)
            { { 16, 0, 12, 8 }, { 28, 0, 16, 8 }, { 44, 0, 13, 8 }, { 57, 0, 11, 8 }, { 68, 0, 11, 8 } },
            { { 16, 0, 15, 10 }, { 31, 0, 19, 10 }, { 50, 0, 11, 10 }, { 61, 0, 26, 10 } } };
    private static int statusSheetId = 102;
    private static int itemSheetId = 109;
    /**
     * Shared by every avatar: when false, no ground marker is drawn for any of them.
     */
    public static boolean showMarker = true;
    /**
     * paint draws the follower only while this is above zero.
     */
    public int visibility = 1;
    /**
     * Above zero, paint draws the name label together with the alert icon and the stack icons.
     */
    public int nameMode = 1;
    public int mode = 0;
    private int pending = 0;
    /**
     * When true, paint alternates between two 11-pixel alert cells at the name's left edge,
     * switching on every fifth paint, since blinkTick must pass 3 first.
     */
    public boolean blinking = false;
    /**
     * When false, update and paint return at once, which freezes the avatar and leaves it undrawn.
     */
    public boolean active = true;

    /**
     * Copies name, rank, type and every slot id except slot 4 (passed as 0) and slot 9; the main
     * constructor then loads the images again from those ids.
     */
    public Avatar(Avatar other) {
        this(other.name, other.rank, other.typeID, other.Slots[0], other.Slots[1], other.Slots[2], other.Slots[5],
                other.Slots[3], (byte) 0, other.Slots[7], other.Slots[8], other.Slots[6], other.Slots[10]);
    }

    /**
     * Every slot id starts at 0, so each slot is loaded through ImageCache.loadObjImage with id 0.
     */
    public Avatar(String name, int level, byte typeID) {
        this(name, level, typeID, 0, 0, 0, 0, 0, (byte) 0, 0, 0, 0, 0);
    }

    public byte actionTimer = 15;
    public String name;
    public int rank; // User id
    private SpeechBubble bubble = null;
    public boolean hidden = false;
    public int targetId = -1;
    // Beat action from +426; handleUserFocus/handleTradeFocus pick the animations by it.
    public int pairRole = 0;

    /**
     * Parameters come in a different order from the slot indices: hand goes to slot 2, feet to 3,
     * me to 5, sword to 6, shadow to 7 and pet to 8. Slot 9 starts at 0 and is only filled by
     * startBoost or startDrive.
     */
    public Avatar(String name, int level, byte typeID, int hair, int body, int hand, int me, int feet, byte emote,
            int shadow, int pet, int sword, int slot10) {
        super(0, 0, 22, 34);
        // Static sheet ids are set lazily on first use; a negative value means not yet set.
        if (alertSheetId < 0)
            alertSheetId = 110;
        Slots = new int[11];
        this.name = name;
        this.rank = level;
        this.typeID = typeID;
        // Type 0 loads object images with no prefix and any other type with "f", so the prefix
        // must be set before reloadSlots runs.
        if (typeID == 0)
            this.slotPrefix = "";
        else
            this.slotPrefix = "f";
        this.Slots[0] = hair;
        this.Slots[1] = body;
        this.Slots[2] = hand;
        this.Slots[5] = me;
        this.Slots[3] = feet;
        this.Slots[4] = emote;
        this.Slots[7] = shadow;
        this.Slots[8] = pet;
        this.Slots[6] = sword;
        this.Slots[10] = slot10;
        bubble = new SpeechBubble();
        reloadSlots();
        // paint and update both index frameSeq, so it must be set before either is called.
        setFrameSeq(slotGroups[0]);
        // Shared by all avatars: the name is drawn this many pixels above posY+3.
        labelOffset = UiUtil.fontTiny.getHeight();
    }

    /**
     * Upper-cases the stored name permanently and switches the label to the large font.
     */
    public final void shoutName(int period) {
        name = name.toUpperCase();
        upperCase = true;
    }

    public final String getName() {
        return name;
    }

    /**
     * Changing the type switches the prefix and reloads every slot except 9, because object images
     * are looked up by prefix.
     */
    public final void setType(byte type) {
        typeID = type;
        if (typeID == 0)
            this.slotPrefix = "";
        else
            this.slotPrefix = "f";
        reloadSlots();
    }

    public final byte getType() {
        return (byte) typeID;
    }

    private byte typeID;

    private int[] Slots;

    private boolean upperCase = false;

    /**
     * Each setSlotN stores the id and loads its image at once, which also clears the frame cache
     * so the next paint recomposes.
     */
    public final void setSlot5(int i) {
        this.Slots[5] = i;
        loadSlotImage((byte) 5, i);
    }

    public final int getSlot5() {
        return this.Slots[5];
    }

    public final void setSlot2(int i) {
        this.Slots[2] = i;
        loadSlotImage((byte) 2, i);
    }

    public final void setSlot1(int i) {
        this.Slots[1] = i;
        loadSlotImage((byte) 1, i);
    }

    public final int getSlot1() {
        return this.Slots[1];
    }

    public final void setSlot0(int i) {
        this.Slots[0] = i;
        loadSlotImage((byte) 0, i);
    }

    public final int getSlot0() {
        return this.Slots[0];
    }

    public final void setSlot3(int i) {
        this.Slots[3] = i;
        loadSlotImage((byte) 3, i);
    }

    public final int getSlot3() {
        return this.Slots[3];
    }

    private byte emote = 0;

    /**
     * Also stores the emote for update and restarts its timer, so a repeated emote 5 or 6 runs its
     * full length again. The emote image always comes from loadObjImage, never from the item
     * cache.
     */
    public final void setSlot4(byte i) { // emote
        emote = i;
        this.Slots[4] = i;
        emoteTimer = 0;
        loadSlotImage((byte) 4, i);
    }

    public final void setSlot7(int i) {
        this.Slots[7] = i;
        loadSlotImage((byte) 7, i);
    }

    public final void setSlot8(int i) {
        this.Slots[8] = i;
        loadSlotImage((byte) 8, i);
    }

    public final void setSlot6(int i) {
        this.Slots[6] = i;
        loadSlotImage((byte) 6, i);
    }

    public final void setSlot10(int i) {
        this.Slots[10] = i;
        loadSlotImage((byte) 10, i);
    }

    /**
     * Lazily sets the static marker, gauge and aux sheet ids, then reloads slots 0 to 8 and 10
     * from their stored ids; slot 9 keeps whatever image it had.
     */
    private void reloadSlots() {
        try {
            if (markerSheetId <= 0)
                markerSheetId = 138;
            if (gaugeSheetId < 0)
                gaugeSheetId = 105;
            if (auxSheetId < 0)
                auxSheetId = 103;
        } catch (Exception e) {
        }
        loadSlotImage((byte) 0, this.Slots[0]);
        loadSlotImage((byte) 1, this.Slots[1]);
        loadSlotImage((byte) 2, this.Slots[2]);
        loadSlotImage((byte) 5, this.Slots[5]);
        loadSlotImage((byte) 3, this.Slots[3]);
        loadSlotImage((byte) 4, this.Slots[4]);
        loadSlotImage((byte) 7, this.Slots[7]);
        loadSlotImage((byte) 8, this.Slots[8]);
        loadSlotImage((byte) 6, this.Slots[6]);
        loadSlotImage((byte) 10, this.Slots[10]);
    }

    /**
     * Ids above minImageId (1) in any slot but 4 come from the item cache. If the cache has no
     * image, the slot falls back to id 0, which takes the else branch, so the recursion stops
     * after one step. Ids 0, 1 and below, and every emote, go through loadObjImage with the type
     * prefix.
     */
    private void loadSlotImage(byte slot, int ID) {
        if (ID > minImageId && slot != 4) {
            Image img = ImageCache.getItemImage(ID);
            if (img != null) {
                Debug.print("****************** LOAD IMG ID = " + ID);
                setSlotImage(slot, img);
            } else {
                Debug.print("****************** LOAD IMG (DEFAULT) WITH  = " + ID);
                loadSlotImage(slot, 0);
            }
        } else {
            try {
                // If this throws, the slot keeps its previous image and the error is only logged.
                slotImages[slot] = ImageCache.loadObjImage(slot, ID, this.slotPrefix);
                // Slot 8 records its full width and half its height here, whereas setSlotImage
                // stores the width minus 16 and half of at least 16.
                if (slot == 8) {
                    Image img = slotImages[8];
                    if (img != null) {
                        slotWidth = img.getWidth();
                        slotHalfHeight = (img.getHeight() >> 1);
                    }
                }
            } catch (Exception e) {
                Debug.print("ERROR : Co loi xay ra khi load Resource cho character \n " + e.toString());
                Debug.print("ERROR : ID = " + slot + " ITEMS ID = " + ID);
            }
        }

        // Runs on every path, including after a logged failure, so a composed frame is never
        // reused after a load attempt.
        clearFrameCache();
    }

    /**
     * Restarts at the first frame of the new sequence; update keeps frameIndex below seq.length by
     * taking it modulo the length.
     */
    private void setFrameSeq(byte[] seq) {
        frameSeq = seq;
        frameIndex = 0;
    }

    private byte[] frameSeq;
    private int frameIndex;
    private int animDuration = 20;

    private boolean loaded = false;

    /**
     * One image per slot index 0..10; a null entry is skipped when composing.
     */
    private Image[] slotImages = { null, null, null, null, null, null, null, null, null, null, null };

    /**
     * A null image leaves the slot unchanged but still clears the cache. For slot 8 the left 16
     * columns are excluded from the width, since paint crops them when drawing it.
     */
    public final void setSlotImage(byte slot, Image img) {
        if (img != null) {
            slotImages[slot] = img;
            if (slot == 8) {
                slotWidth = img.getWidth() - 16;
                slotHalfHeight = (img.getHeight() > 16 ? img.getHeight() : 16) >> 1;
            }
        }
        clearFrameCache();
    }

    /**
     * Drops every composed frame; paint rebuilds only the frame it currently needs.
     */
    private void clearFrameCache() {
        for (int j = 0; j < frameCache.length; j++)
            frameCache[j] = null;
    }

    /**
     * Index into slotGroups (0..7): the move methods use 1 while walking, decodeMessage can set 2
     * for the gauge and 6 for the hop, and paint and update branch on 2, 3, 6 and 7.
     */
    public byte posture = 0;
    private short emoteTimer = 0;

    private int posX, posY;
    /**
     * The value is passed straight to drawRegion as the transform, where 2 is a horizontal mirror.
     */
    private int facing = 0; // 0: right, 2: left (mirrored)

    /**
     * Screen x of the composed frame's anchor, recomputed on each paint from posX and facing.
     */
    private int slotX;
    private Pet follower = null;

    public final int getBonus() {
        return 0;
    }

    public final Pet getFollower() {
        synchronized (this) {
            return follower;
        }
    }

    public final void setFollower(Pet follower) {
        synchronized (this) {
            this.follower = follower;
        }
    }

    /**
     * Blank or whitespace-only text is ignored. Otherwise the bubble shows the text with a timeout
     * of 4000, which update counts down through bubble.updateTimeout.
     */
    public final void sayText(String msg) { // bubble
        if (msg.trim().length() <= 0) {
            return;
        }
        bubble.setText(msg);
        bubble.setTimeout((short) 4000);
        bubble.setVisible(true);
    }

    private void hideBubble() {
        bubble.setVisible(false);
    }

    /**
     * Repeating the current posture is ignored so a running animation is not restarted; a new
     * posture starts at the first frame of its sequence.
     */
    public final void setPosture(byte scheme) {
        if (posture == scheme)
            return;
        posture = scheme;
        actionTimer = 15;
        setFrameSeq(slotGroups[posture]);
    }

    public final void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public final boolean hasFollower() {
        if (follower != null)
            return true;
        return false;
    }

    /**
     * posX and posY shadow the inherited x and y. flags becomes 1 when y decreases and 2 when it
     * increases, and stays unchanged for an equal y, so the comparison must happen before this.y
     * is overwritten.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.posX = x;
        this.posY = y;
        updateMarkerPosition();
        if (this.y > y) {
            this.flags = 1;
        } else if (this.y < y) {
            this.flags = 2;
        }
        this.y = y;
    }

    /**
     * Does not move the marker; the move methods call updateMarkerPosition afterwards.
     */
    public final void setPosX(int x) {
        this.posX = x;
        this.x = x;
    }

    /**
     * Also leaves the marker alone; flags follow the same rule as in setPosition.
     */
    public final void setPosY(int y) {
        this.posY = y;
        // no direction change while jumping
        if (posture != 6) {
            if (this.y > y) {
                this.flags = 1;
            } else if (this.y < y) {
                this.flags = 2;
            }
        }
        this.y = y;
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    /**
     * Only 0 and 2 are accepted. animDuration is passed to drawRegion as the anchor: 24
     * (TOP|RIGHT) when mirrored and 20 (TOP|LEFT) otherwise, which pairs with the slotX choice in
     * paint.
     */
    public final void setFacing(int facing) {
        if (this.facing != facing) {
            if (facing == 0 || facing == 2) {
                this.facing = facing;
                if (this.facing == 2) {
                    this.animDuration = 24;
                } else {
                    this.animDuration = 20;
                }
            }
        }
    }

    public final int getFacing() {
        return facing;
    }

    /**
     * Puts a fixed SpriteBank image in slot 3 without changing Slots[3], so a later reloadSlots
     * replaces it.
     */
    public final void resetSlot3Image() {
        slotImages[3] = SpriteBank.images[103];
        clearFrameCache();
    }

    /**
     * Collects, in slot order, the ids greater than 3; for example, ids {5,0,2,7,0,...} give
     * {5,7}, and with none it returns an empty array.
     */
    public final int[] getVisibleSlots() {
        int slot[] = new int[11];
        int count = 0;
        for (byte i = 0; i < 11; i++) {
            if (Slots[i] > 3) {
                slot[count++] = Slots[i];
            }
        }
        if (count > 0) {
            int result[] = new int[count];
            System.arraycopy(slot, 0, result, 0, count);
            return result;
        } else
            return new int[0];
    }

    public Action owner = null;

    public final void setOwner(Action owner) {
        this.owner = owner;
    }

    private String slotPrefix = "";

    private static int minImageId = 1;
    private int tickCounter = 0;

    /**
     * In normal mode each step walks 4 pixels with posture 1. In boost or drive mode the avatar
     * stays in posture 0 and moves modeStep pixels (6 or 5). pose records the direction: 1 left, 2
     * right, 3 up, 4 down, 0 stopped.
     */
    public final void moveLeft() {
        setFacing(2);
        pose = 1;
        if (this.currentMode == 0) {
            setPosture((byte) 1);
            setPosX(posX - 4);
        } else {
            setPosture((byte) 0);
            setPosX(posX - modeStep);
        }
        updateMarkerPosition();
    }

    public final void moveRight() {
        setFacing(0);
        pose = 2;
        if (this.currentMode == 0) {
            setPosture((byte) 1);
            setPosX(posX + 4);
        } else {
            setPosture((byte) 0);
            setPosX(posX + modeStep);
        }

        updateMarkerPosition();
    }

    /**
     * Vertical moves leave facing unchanged, so the avatar keeps looking left or right.
     */
    public final void moveUp() {
        pose = 3;
        if (this.currentMode == 0) {
            setPosture((byte) 1);
            setPosY(posY - 4);
        } else {
            setPosture((byte) 0);
            setPosY(posY - modeStep);
        }
        updateMarkerPosition();
    }

    public final void moveDown() {
        pose = 4;
        if (this.currentMode == 0) {
            setPosture((byte) 1);
            setPosY(posY + 4);
        } else {
            setPosture((byte) 0);
            setPosY(posY + modeStep);
        }
        updateMarkerPosition();
    }

    /**
     * Returns to posture 0 in any mode without leaving boost or drive mode.
     */
    public final void stopMoving() {
        pose = 0;
        setPosture((byte) 0);
        actionTimer = 15;
    }

    /**
     * Each tick runs the bubble timer, then exactly one posture branch, then the emote countdown
     * and the follower update.
     */
    public final void update() {
        if (!active)
            return;

        bubble.updateTimeout();
        // On entry to the hop the base is set 32 pixels above the current Y. In phase 1 the offset
        // halves each tick while rising (16, 8, 4, 2, 1), then doubles while falling (2 ... 32),
        // which ends back at the starting Y; phase 0 waits before the next hop.
        if (posture == 6) {
            if (jumpBaseY == -1) {
                stepPhase = 1;
                jumpBaseY = posY - jumpOffset;
                ascending = true;
            }
            if (moveSteps[stepPhase] == 1) {
                if (ascending) {
                    jumpOffset >>= 1;
                    if (jumpOffset < 2)
                        ascending = false;
                } else {
                    jumpOffset <<= 1;
                    if (jumpOffset > 16) {
                        ascending = true;
                        stepPhase = 0;
                    }
                }
                setPosY(jumpBaseY + jumpOffset);
            } else {
                // Each finished wait starts another hop and counts it. Starting from jumpCount 0,
                // the sixth count ends the jump, so six hops play in all.
                if (isTimeUp(10)) {
                    stepPhase = 1;
                    jumpCount++;
                    if (jumpCount > 5) {
                        resetJump();
                    }
                }
            }
            // The phase picks the frame directly: index 0 of {0, 6} is the ground frame and index
            // 1 the airborne one.
            frameIndex = moveSteps[stepPhase];
        } else if (posture == 2) {

            // The gauge icon swings 2 pixels a tick between posX+gaugeMin and posX+gaugeMax and
            // rises 1 pixel a tick. After 50 ticks the avatar returns to posture 0 and slot 4 is
            // cleared.
            if (gaugeRising) {
                gaugeX -= 2;
                if (gaugeX < posX + gaugeMin) {
                    gaugeRising = false;
                }
            } else {
                gaugeX += 2;
                if (gaugeX > posX + gaugeMax) {
                    gaugeRising = true;
                }
            }
            gaugeY--;
            if (isTimeUp(50)) {
                stepPhase = 0;
                setPosture((byte) 0);
                setSlot4((byte) 0);
                // Only the field is set here; Slots[4] and its image stay at 0.
                emote = 4;
                jumpCount = 0;
            }
        } else {
            // Other postures advance one frame every 6 ticks, wrapping around the sequence.
            if (isTimeUp(6))
                frameIndex = (frameIndex + 1) % frameSeq.length;
        }

        // Emote 5 lasts 50 ticks and emote 6 lasts 40. While speaking is true, the text is set
        // again each tick, which resets the bubble timeout; at the end the emote is cleared and
        // the bubble hidden.
        if (emote == 5) {
            if (emoteTimer < 50) {
                emoteTimer++;
                if (speaking)
                    sayText("Huhuhu");
            } else {
                setSlot4((byte) 0);
                emoteTimer = 0;
                hideBubble();
            }
        }
        else if (emote == 6) {
            if (emoteTimer < 40) {
                emoteTimer++;
                if (speaking)
                    sayText("Hahaha");
            } else {
                setSlot4((byte) 0);
                emoteTimer = 0;
                hideBubble();
            }
        }

        if (hasFollower())
            follower.update();

    }

    /**
     * One counter is shared by every caller, so this returns true on every frame-th call overall;
     * for example, isTimeUp(6) fires once per 6 ticks, and a partial count carries over when the
     * posture changes.
     */
    private boolean isTimeUp(int frame) {
        tickCounter++;
        if (tickCounter >= frame) {
            tickCounter = 0;
            return true;
        }
        return false;
    }

    // message id -> posture (ids 12..17, 21) or emote (ids 6..11)
    private int[][] poseTable = { { 12, 5 }, { 17, 6 }, { 16, 3 }, { 21, 2 }, { 14, 2 }, { 13, 4 },
            { 7, 2 }, { 11, 1 }, { 10, 6 }, { 8, 3 }, { 9, 4 }, { 6, 5 } };

    /**
     * Looks the id up in poseTable. Ids 12..17 and 21 set a posture (17 starts the hop, 14 and 21
     * the gauge), and ids 6..11 set an emote (6 gives emote 5, 10 gives emote 6). Negative ids are
     * ignored and unknown ids are only logged.
     */
    public final void decodeMessage(int id) {
        boolean check = false;
        if (id < 0) {
            return;
        }
        for (int i = 0; i < poseTable.length; i++) {
            if (id == poseTable[i][0]) {
                if ((id >= 12 && id <= 17) || id == 21) {
                    this.setPosture((byte) poseTable[i][1]);
                }
                if (id >= 6 && id <= 11) {
                    setSlot4((byte) poseTable[i][1]);
                }
                check = true;
            }
        }
        if (check != true) {
            Debug.print("ERROR : DECODE MES =" + id);
        }
        // Runs whenever the avatar is in posture 2 after the lookup, even if it already was. Any
        // message then sets emote 7 and restarts the gauge position, but not the shared tick
        // counter behind its 50-tick limit.
        if (posture == 2) {
            setSlot4((byte) 7);

            // Facing left, the gauge starts at posX and swings roughly 10 to 20 pixels left of it.
            // Facing right, it starts at posX+20 and swings roughly 10 to 20 pixels right.
            if (facing == 2) {
                gaugeRising = true;
                gaugeMin = -20;
                gaugeMax = -10;
                gaugeX = posX;
            } else {
                gaugeRising = false;
                gaugeMin = 10;
                gaugeMax = 20;
                gaugeX = posX + 20;
            }

            gaugeY = posY - 5;
        }

    }

    public int pose = 0;
    public boolean speaking = true;

    /**
     * The marker sits 29 pixels below posY, 5 above the 34-pixel height; a coordinate of -1 leaves
     * that axis unchanged.
     */
    public final void updateMarkerPosition() {
        if (posX != -1) {
            markerX = posX;
        }
        if (posY != -1)
            markerY = posY + 34 - 5;
    }

    private static int markerSheetId = -1;
    private static int gaugeSheetId = -1;
    private static int auxSheetId = -1;

    private static int labelOffset;

    private int markerX = 0;
    private int markerY = 0;

    /**
     * Draws one slot onto the canvas at the current frame's offsets, anchored TOP|LEFT (20). Slots
     * 2, 3 and 4 use their whole image, slots 0 and 1 a regionTable cell, and the rest skip the
     * image's left 16 columns. In posture 7, slot 10 is placed 3 pixels further left and 7 higher.
     */
    private void drawSlot(Graphics g, byte slot) {
        if (slotImages[slot] != null) {
            frameCell = frameOffsets[frameSeq[frameIndex]][slot][0];
            if (frameCell != -1) {
                if (slot == 3 || slot == 4 || slot == 2) {
                    g.drawRegion(slotImages[slot], 0, 0, slotImages[slot].getWidth(), slotImages[slot].getHeight(), 0,
                            frameOffsets[frameSeq[frameIndex]][slot][1] + 6,
                            frameOffsets[frameSeq[frameIndex]][slot][2] + 7, 20);
                } else if (slot == 0 || slot == 1) {
                    g.drawRegion(slotImages[slot], regionTable[slot][frameCell][0], regionTable[slot][frameCell][1],
                            regionTable[slot][frameCell][2], regionTable[slot][frameCell][3], 0,
                            frameOffsets[frameSeq[frameIndex]][slot][1] + 6,
                            frameOffsets[frameSeq[frameIndex]][slot][2] + 7, 20);
                }

                else {
                    if (posture == 7 && slot == 10) {
                        g.drawRegion(slotImages[slot], 16, 0, slotImages[slot].getWidth() - 16,
                                slotImages[slot].getHeight(), 0, frameOffsets[frameSeq[frameIndex]][slot][1] + 3,
                                frameOffsets[frameSeq[frameIndex]][slot][2], 20);
                    } else {
                        g.drawRegion(slotImages[slot], 16, 0, slotImages[slot].getWidth() - 16,
                                slotImages[slot].getHeight(), 0, frameOffsets[frameSeq[frameIndex]][slot][1] + 6,
                                frameOffsets[frameSeq[frameIndex]][slot][2] + 7, 20);
                    }

                }
            }
        }
    }

    private static int[] moveSteps = { 0, 1 };
    private int stepPhase = 0;
    private int jumpCount = 0;

    private boolean ascending;
    /**
     * Distance below the hop base; 32 means on the ground.
     */
    private int jumpOffset = 32;
    /**
     * -1 means no hop is in progress; update sets it when posture 6 first runs.
     */
    private int jumpBaseY = -1;
    /**
     * Screen position of the gauge icon in posture 2, set up by decodeMessage and moved by update.
     */
    private int gaugeX, gaugeY;

    private byte gaugeMin, gaugeMax;

    private boolean gaugeRising = true;

    private short frameCell;

    /**
     * One composed image per frame id 0..7, built by paint and cleared whenever a slot image
     * changes.
     */
    private Image[] frameCache = new Image[8];
    /**
     * Set when the follower was painted behind the avatar, so it is not painted again in front;
     * reset at the end of paint.
     */
    private boolean markerDrawn;
    private int slotWidth, slotHalfHeight;

    /**
     * Order matters. A follower whose bottom lies above the avatar's bottom (posY+34) is painted
     * first so it appears behind, except pet types 3 and 5. Then come the name and icons, the
     * marker, the avatar, the follower if not yet drawn, the gauge and the bubble.
     */
    public final void paint(Graphics g, int x, int y) {
        if (!active || hidden)
            return;
        if (hasFollower() && visibility > 0) {
            if (follower.getY() + follower.getHeight() < posY + 34) {
                if (follower.getPetType() != 3 && follower.getPetType() != 5) {
                    follower.paint(g, x, y);
                    markerDrawn = true;
                }
            }
        }

        // Left edge of a medium-font name centred on posX+11; the alert icon is drawn from there.
        int labelX = posX + 11 + x - (UiUtil.fontMedium.stringWidth(name) >> 1) - 11;
        if (nameMode > 0) {
            if (upperCase)
                UiUtil.fontLarge.drawString(g, name, posX + 11 + x, posY + 3 - labelOffset + y, 1);
            else
                UiUtil.fontMedium.drawString(g, name, posX + 11 + x, posY + 3 - labelOffset + y, 1);
            int backupY = posY + 3 - labelOffset + y;
            int backupX = labelX;
            if (blinking) {
                if (blinkTick++ > 3) {
                    blinkIndex = (blinkIndex + 1) % 2;
                    blinkTick = 0;
                }
                SpriteBank.drawRegion(g, alertSheetId, blinkIndex * 11, 0, 11, 10, 0, backupX, backupY, 0);
            }
            // The icon row is centred on posX+11: stackTotal icons of 16 pixels span
            // stackTotal*16, so the row starts stackTotal*8 left of centre (3 icons start 24
            // left). Icon i uses cell i*16 of the item sheet.
            if (hasStacks) {
                int labelY = backupY - 15;
                drawX = posX + x + 11 - (stackTotal << 3);
                int count = 0;
                int startX = drawX;
                labelY -= 2;
                for (int i = 0; i < stacks.length; i++) {
                    int slot = i << 4;
                    if (stacks[i] > 0) {
                        // icons beyond the fourth go on a second row above
                        if (++count > 4) {
                            SpriteBank.drawRegion(g, itemSheetId, slot, 0, 16, 16, 0, startX, labelY - 16,
                                    g.TOP | g.LEFT);
                            startX += 16;
                        } else {
                            SpriteBank.drawRegion(g, itemSheetId, slot, 0, 16, 16, 0, drawX, labelY, g.TOP | g.LEFT);
                            drawX += 16;
                        }
                    }
                }
            }

        }
        if (showMarker)
            SpriteBank.drawImage(g, markerSheetId, markerX + x, markerY + y, g.TOP | g.LEFT);
        // When mirrored, the 45-pixel frame is anchored by its right edge at posX+28; otherwise
        // its left edge sits at posX-6.
        if (facing == 2) {
            slotX = posX + 22 + 6;
        } else
            slotX = posX - 6;

        // compose the layered frame once and cache it with the key color made transparent
        if (frameCache[frameSeq[frameIndex]] == null) {
            // The magenta fill marks empty pixels. Slots are layered back to front: 10, 9, 0, 1,
            // then slot 8 (bottom-left anchored and left out in posture 3), then 2, 3, 4, 6, 5, 7.
            Image img = Image.createImage(45, 52);
            Graphics g2 = img.getGraphics();
            g2.setColor(0xff00ff); // Transparent color
            g2.fillRect(0, 0, 45, 52);
            drawSlot(g2, (byte) 10);
            drawSlot(g2, (byte) 9);
            drawSlot(g2, (byte) 0);
            drawSlot(g2, (byte) 1);
            if (slotImages[8] != null && posture != 3) {
                g2.drawRegion(slotImages[8], 16, 0, slotImages[8].getWidth() - 16, slotImages[8].getHeight(), 0,
                        frameOffsets[frameSeq[frameIndex]][8][1] + 6, frameOffsets[frameSeq[frameIndex]][8][2] + 7,
                        Graphics.BOTTOM | Graphics.LEFT);
            }
            drawSlot(g2, (byte) 2);
            drawSlot(g2, (byte) 3);
            drawSlot(g2, (byte) 4);
            drawSlot(g2, (byte) 6);
            drawSlot(g2, (byte) 5);
            drawSlot(g2, (byte) 7);
            // Every pixel whose RGB is exactly magenta becomes fully transparent whatever its
            // alpha, and createRGBImage with alpha true keeps that transparency.
            int[] rgb = new int[52 * 45];
            img.getRGB(rgb, 0, 45, 0, 0, 45, 52);
            for (int i = 0; i < rgb.length; i++) {
                if ((rgb[i] & 0x00ffffff) == 0xff00ff) {
                    rgb[i] = 0x00000000;
                }
            }
            frameCache[frameSeq[frameIndex]] = Image.createRGBImage(rgb, 45, 52, true);
        }

        // The cached frame is mirrored when facing is 2 and drawn 7 pixels above posY.
        g.drawRegion(frameCache[frameSeq[frameIndex]], 0, 0, 45, 52, facing, slotX + x, posY + y - 7, animDuration);
        if (!markerDrawn && hasFollower() && visibility > 0) {
            follower.paint(g, x, y);
        }
        // The gauge uses cell 16 until it has risen 10 pixels from posY-5, then cell 0.
        if (posture == 2) {
            if (gaugeY > posY - 15) {
                SpriteBank.drawRegion(g, gaugeSheetId, 16, 0, 16, 16, 0, gaugeX + x, gaugeY + y, g.HCENTER | g.VCENTER);
            } else {
                SpriteBank.drawRegion(g, gaugeSheetId, 0, 0, 16, 16, 0, gaugeX + x, gaugeY + y, g.HCENTER | g.VCENTER);
            }
        }
        bubble.paint(g, posX + x, posY + y);
        markerDrawn = false;
    }

    /**
     * Boost moves 6 pixels a step and stores the id in slot 9. An id of 0 or less still loads slot
     * 9, then returns to normal mode with step 4 and posture 0.
     */
    public final void startBoost(int ID) {
        currentMode = MODE_BOOST;
        modeStep = 6;
        Slots[9] = ID;
        loadSlotImage((byte) 9, ID);
        if (ID <= 0) {
            resetMode();
        }
    }

    public byte currentMode = MODE_NORMAL;

    public static byte MODE_NORMAL = 0;
    public static byte MODE_BOOST = 1;
    public static byte MODE_DRIVE = 2;

    private int modeStep = 4;

    /**
     * Same as startBoost with a step of 5, and it also resets actionTimer to 15.
     */
    public final void startDrive(int ID) {
        currentMode = MODE_DRIVE;
        modeStep = 5;
        Slots[9] = ID;
        loadSlotImage((byte) 9, ID);
        if (ID <= 0) {
            resetMode();
        }
        actionTimer = 15;
    }

    /**
     * jumpBaseY must still hold the jump base here, because the final Y is computed from it before
     * it is cleared to -1. Outside a jump (-1) the Y is kept.
     */
    public final void resetJump() {
        stepPhase = 0;
        setPosture((byte) 0);
        jumpOffset = 32;
        jumpCount = 0;
        // jumpOffset is already back to 32, so Y lands at base+32, the Y the first hop started
        // from. The posture was reset first, so setPosY updates flags.
        if (jumpBaseY != -1)
            setPosY(jumpBaseY + jumpOffset);
        jumpBaseY = -1;
        updateMarkerPosition();
    }

    /**
     * Leaves slot 9's id and image in place; only the mode, step and posture return to normal.
     */
    private void resetMode() {
        setPosture((byte) 0);
        currentMode = 0;
        modeStep = 4;
    }

    public int hair = 0;

    private static int alertSheetId = -1;
    private byte blinkTick = 0;
    private int blinkIndex = 0;
    private int drawX = 0;
    /**
     * Per-icon counts, of which paint only checks whether each entry is above zero.
     */
    private byte[] stacks = new byte[] { 0, 0, 0, 0, 0, 0, 0 };
    private int stackTotal = 0;
    private boolean hasStacks = false;

    /**
     * Copies the counts into the existing seven-entry array, so the input may hold at most seven
     * entries and entries past its length keep earlier values. Null clears them all. stackTotal
     * then counts entries above zero, and hasStacks turns icon drawing on or off.
     */
    public final void setStacks(byte[] stacks) {
        stackTotal = 0;
        if (stacks == null) {
            stackTotal = 0;
            this.stacks = new byte[] { 0, 0, 0, 0, 0, 0, 0 };
        } else {
            System.arraycopy(stacks, 0, this.stacks, 0, stacks.length);
        }
        for (int i = 0; i < this.stacks.length; i++) {
            if (this.stacks[i] > 0) {
                stackTotal++;
            }
        }
        if (stackTotal > 0)
            hasStacks = true;
        else
            hasStacks = false;
    }

}
