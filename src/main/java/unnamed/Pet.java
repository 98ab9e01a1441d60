/*
 * A pet sprite that follows its owner Avatar along a trail of the owner's recorded positions, and
 * otherwise idles, wanders or plays a looping animation. create picks the frame count of the
 * sprite strip for each type. The constructor loads the image, the shadow, the animation rows and
 * the offsets. Each update records the owner's position as x,y pairs, chases the oldest pair once
 * enough pairs are stored, and otherwise switches between idle, wander (state 3) and state 4.
 * nextFrame sets the frame that paint draws. setActive(true) clears the trail, and paint draws
 * nothing while the pet is inactive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pet 
{
    /**
     * A horizontal strip of equal-width frames. bounds.width is the width of one frame.
     */
    private Image image;
    /**
     * When not null, it is drawn centred just under the pet's frame. loadSharedImage returns null
     * for some types.
     */
    private Image shadowImage;
    
    /**
     * The column in the strip that paint draws. It is set by each call to nextFrame.
     */
    private int frameIndex = 0;
    
    /**
     * x and y are the pet's top-left corner in map space. width and height are the size of one
     * frame.
     */
    private Rect bounds = null;
    
    /**
     * Pixels moved per move call. It is 3 unless setSpeed changes it.
     */
    private int speed;
    private boolean active;
    private int hp;
    /**
     * Once set, update only advances the animation and never moves the pet again.
     */
    private boolean dead;
    private byte petType;
    private String name;
    /**
     * 0 means idle, 1 chasing the trail, 3 wandering between two points, and 4 looping row 3.
     */
    private byte state = 0;
    /**
     * Added to the trail's y while chasing. It is -30 for types 3, 5 and 10 and 20 for the other
     * types.
     */
    private byte yOffset;
    
    /**
     * The row of frames that nextFrame reads: 0 idle, 1 run, 2 eat, 3 attack. Row 3 exists only
     * for types 8 and 11, and update only enters state 4 for those two types.
     */
    private byte moveState;
    private static final byte M_RUN = 1;
    private static final byte M_EAT = 2;
    private static final byte M_ATTACK = 3;
    
    /**
     * The drawRegion transform: 0 after a move left and 2 (mirror) after a move right.
     */
    private byte transform = 0;
    
    /**
     * The index of the x of the newest pair in trail, in ints. It steps by 2, so 0 means at most
     * one pair is stored.
     */
    private byte trailLength = 0;
    /**
     * Updates per animation frame. It is 6 by default and 3 for types 2, 3, 5 and 10.
     */
    private byte stepDelay = 6;
    
    /**
     * 60 ints holding x,y pairs. Indexes 0 and 1 hold the oldest point, the one the pet walks to.
     * A zero pair there counts as an empty trail.
     */
    private int[] trail;
    private byte[][] frames;
    /**
     * The position within the current row of frames.
     */
    private int frameCursor = 0;
    /**
     * Set when trailLength reaches detectRange and cleared only when trailLength is 0 again. The
     * pet therefore keeps walking until one point is left.
     */
    private boolean chasing = false;
    /**
     * Restarted at each state change. Idle waits 3000 ms from this time before wandering, and a
     * wandering pet waits 3000 ms at a point before turning.
     */
    private long lastActionTime;
    /**
     * Time the type-2 eat animation last started. Eating starts again once 5000 ms have passed.
     */
    private long lastWanderTime;
    /**
     * Indexed by type, then by row (moveState), then by frame. Each entry is a column in the image
     * and must stay below that type's frame count from create. Index 0 is empty, and create
     * rejects type 0.
     */
    private static final byte[][][] animationFrames = {
        { },
        { {0, 0, 1, 1, 1, 1, 1, 1, 1, 1}, {2, 3}, {1, 1} },
        { {1, 2, 3}, {5, 6, 7}, {4} },
        { {0, 1}, {0, 1}, {0, 1} },
        { {0, 1}, {2, 3}, {0, 1} },
        { {0, 1}, {0, 1}, {0, 1} },
        { {0, 1}, {2, 3, 4}, {0, 1} },
        { {0, 1}, {0, 2}, {0, 1} },
        { {0, 1}, {2, 3}, {0, 1}, {4, 5} },
        { {0, 1}, {2, 3, 4}, {0, 1} },
        { {0, 1}, {2}, {0, 1} },
        { {0, 1}, {2, 3}, {0, 1}, {4, 5} }
    };
    /**
     * Display names by type, taken from StringTable. Index 0 is the empty string.
     */
    private static String[] petNames = {"", StringTable.getString(453), StringTable.getString(85), StringTable.getString(454), StringTable.getString(456), StringTable.getString(457), StringTable.getString(462), StringTable.getString(455), StringTable.getString(458), StringTable.getString(459), StringTable.getString(460), StringTable.getString(461)};
    private Avatar owner = null;
    private int targetX;
    private int targetY;
    /**
     * While wandering this is 0 or 2, choosing which of the two stored points the pet heads for.
     */
    private byte trailIndex;
    
    private byte frameTick = 0;
    /**
     * Counts updates spent in the eat row. When it reaches frameRepeat, the pet goes back to row
     * 0.
     */
    private byte loopTick = 0;
    
    private static byte frameRepeat = 3;
    /**
     * Zeroes every trail entry, which makes trail[0] and trail[1] read as empty, so the next
     * update starts a new trail at index 0. It uses the field index as its loop counter.
     */
    private void reset() {
        trailLength = 0;
        for (index = 0; index < trail.length; ++index)
            trail[index] = 0;
        return;
    }
    
    public final void kill() {
        dead = true;
        return;
    }
    
    /**
     * Returns the SpriteBank shadow for the type. Types 3, 5 and 10 and any unknown type get null,
     * and so does any exception while reading SpriteBank.
     */
    private static Image loadSharedImage(byte type) {
        Image res;
        try {
            switch (type) {
                case 1:
                case 2:
                case 9:
                case 7:
                case 6:
                case 11:
                case 8: {
                    res = SpriteBank.images[139];
                    break;
                }
                case 4: {
                    res = SpriteBank.images[138];
                    break;
                }
                default: {
                    res = null;
                }
            }
            return res;
        }
        catch (final Exception e) {
            return null;
        }
    }
    
    /**
     * If any step throws, for example because the image is missing, the error is logged and the
     * fields after that step keep their defaults.
     */
    private Pet(final Avatar owner, final byte type, final int reserved, final int frameCount, final boolean reservedFlag) {
        this.trail = new int[60];
        this.frameCursor = 0;
        this.chasing = false;
        this.trailIndex = 0;
        this.frameTick = 0;
        this.loopTick = 0;
        try {
            String imageName = null;
            switch (type) {
                case 1: {
                    imageName = "/obj/pet_rabbit.png";
                    break;
                }
                case 2: {
                    imageName = "/obj/pet_dog.png";
                    break;
                }
                case 3: {
                    imageName = "/obj/pet_butterfly.png";
                    break;
                }
                case 9: {
                    imageName = "/obj/pet_drowlithe.png";
                    break;
                }
                case 7: {
                    imageName = "/obj/pet_chicken.png";
                    break;
                }
                case 6: {
                    imageName = "/obj/pet_pikachu.png";
                    break;
                }
                case 5: {
                    imageName = "/obj/pet_tinker.png";
                    break;
                }
                case 4: {
                    imageName = "/obj/pet_panda.png";
                    break;
                }
                case 11: {
                    imageName = "/obj/pet_shaymin.png";
                    break;
                }
                case 10: {
                    imageName = "/obj/pet_castform.png";
                    break;
                }
                case 8: {
                    imageName = "/obj/pet_teddiursa.png";
                    break;
                }
            }
            this.image = Image.createImage(imageName);
            this.shadowImage = loadSharedImage(type);
            // One frame's width is the strip width divided by frameCount. For example, a 160-pixel
            // strip with 8 frames gives 20-pixel frames.
            this.bounds = new Rect(0, 0, this.image.getWidth() / frameCount, this.image.getHeight());
            this.petType = type;
            this.frames = Pet.animationFrames[type];
            this.speed = 3;
            this.active = false;
            // A type outside petNames gets an empty name instead of an index error.
            this.name = ((type < Pet.petNames.length) ? Pet.petNames[type] : "");
            this.hp = 100;
            this.owner = owner;
            this.dead = false;
            // Types 3, 5 and 10 follow 30 pixels above the trail and animate every 3 updates. Type
            // 2 keeps the 20-pixel offset but also animates every 3 updates.
            if (type == 3 || type == 5 || type == 10) {
                this.yOffset = -30;
                this.stepDelay = 3;
            }
            else {
                if (type == 2) {
                    this.stepDelay = 3;
                }
                this.yOffset = 20;
            }
            // Starts the idle timer, so the first wander begins 3000 ms after creation.
            this.lastActionTime = System.currentTimeMillis();
        }
        catch (final Exception e) {
            Debug.print(" CAN NOT CREATE NEW PET ----> NOT EXIST - " + e.toString());
        }
    }
    
    /**
     * Picks the number of frames in the strip for each type: 8 for 1 and 2, 2 for 3 and 5, 4 for
     * 4, 5 for 6 and 9, 3 for 7 and 10, and 6 for 8 and 11. Any other type throws
     * NullPointerException.
     */
    public static Pet create(final Avatar avatar, final byte type) {
        switch (type) {
            case 1:
            case 2: {
                return new Pet(avatar, type, 3, 8, false);
            }
            case 3:
            case 5: {
                return new Pet(avatar, type, 3, 2, false);
            }
            case 4: {
                return new Pet(avatar, type, 3, 4, false);
            }
            case 6:
            case 9: {
                return new Pet(avatar, type, 3, 5, false);
            }
            case 7:
            case 10: {
                return new Pet(avatar, type, 3, 3, false);
            }
            case 8:
            case 11: {
                return new Pet(avatar, type, 3, 6, false);
            }
            default: {
                throw new NullPointerException("CAN NOT CREATE PET!");
            }
        }
    }
    
    public final void setPosition(final int x, final int y) {
        this.bounds.x = x;
        this.bounds.y = y;
    }
    
    /**
     * Turning the pet on clears any old trail, so it does not walk to stale positions.
     */
    public final void setActive(final boolean active) {
        this.active = active;
        if (this.active) {
            this.reset();
        }
    }
    
    public final void setImage(final Image image) {
        this.image = image;
    }
    
    public final Image getImage() {
        return this.image;
    }
    
    public final int getX() {
        return this.bounds.x;
    }
    
    public final int getY() {
        return this.bounds.y;
    }
    
    public final int getWidth() {
        return this.bounds.width;
    }
    
    public final int getHeight() {
        return this.bounds.height;
    }
    
    public final byte getPetType() {
        return this.petType;
    }
    
    public final int getHp() {
        return this.hp;
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final void setSpeed(final int speed) {
        this.speed = speed;
    }
    
    /**
     * Each move call also selects the run row, so the pet animates as running for as long as it
     * keeps moving.
     */
    public final void moveLeft() {
        this.transform = 0;
        this.moveState = Pet.M_RUN;
        this.bounds.x -= this.speed;
    }
    
    private void moveUp() {
        this.moveState = Pet.M_RUN;
        this.bounds.y -= this.speed;
    }
    
    public final void moveRight() {
        this.transform = 2;
        this.moveState = Pet.M_RUN;
        this.bounds.x += this.speed;
    }
    
    private void moveDown() {
        this.moveState = Pet.M_RUN;
        this.bounds.y += this.speed;
    }
    
    /**
     * Returns both the animation row and the behaviour state to idle.
     */
    public final void stop() {
        this.moveState = 0;
        this.state = 0;
    }
    
    /**
     * Wraps the cursor first, because the row may have changed to a shorter one. The cursor then
     * advances once every stepDelay calls. For example, with stepDelay 3 on row {2,3}, calls one
     * and two return column 2 and call three returns column 3.
     */
    private int nextFrame() {
        boolean advance = false;
        if (this.frameCursor >= this.frames[this.moveState].length) {
            this.frameCursor = 0;
        }
        if (++this.frameTick >= this.stepDelay) {
            this.frameTick = 0;
            advance = true;
        }
        if (advance) {
            this.frameCursor = (this.frameCursor + 1) % this.frames[this.moveState].length;
        }
        return this.frames[this.moveState][this.frameCursor];
    }
    /**
     * A loop counter shared by reset and by the trail shift in update.
     */
    private int index;
    /**
     * The trailLength that starts a chase. A value of 20 means 11 stored pairs.
     */
    private static byte detectRange = 20;
    
    /**
     * A live pet without an owner, or an inactive one, returns without changing its frame. A dead
     * pet only animates.
     */
    public final void update() {
        if (!this.dead) {
            if (this.owner != null) {
                if (this.active) {
                    final Avatar owner = this.owner;
                    this.targetX = this.owner.getX();
                    this.targetY = owner.getY();
                    // Records only while idle or chasing. The first point goes to index 0, and
                    // later points are appended only when the owner has moved.
                    if (this.state == 0 || this.state == 1) {
                        if (this.trail[0] == 0 && this.trail[1] == 0) {
                            this.trail[this.trailLength] = this.targetX;
                            this.trail[this.trailLength + 1] = this.targetY;
                        }
                        else if (this.trail[this.trailLength] != this.targetX || this.trail[this.trailLength + 1] != this.targetY) {
                            // Appending stops at trailLength 58, so the owner's positions are
                            // dropped once 30 pairs are stored.
                            if (this.trailLength < 60 && this.trailLength + 2 < this.trail.length) {
                                this.trailLength += 2;
                                this.trail[this.trailLength] = this.targetX;
                                this.trail[this.trailLength + 1] = this.targetY;
                            }
                        }
                    }
                    else if (owner.pose != 0) {
                        this.state = 0;
                        this.reset();
                    }
                    if (this.state == 0 || this.state == 1) {
                        if (this.trailLength >= Pet.detectRange) {
                            this.chasing = true;
                            this.state = 1;
                        }
                        else if (this.trailLength == 0) {
                            this.chasing = false;
                        }
                        if (this.chasing) {
                            // Moves along one axis per update, x first, toward the oldest point
                            // with yOffset added. The 2-pixel margin keeps it from stepping back
                            // and forth.
                            if (this.trail[0] < this.bounds.x - 2) {
                                this.moveLeft();
                            }
                            else if (this.trail[0] > this.bounds.x + 2) {
                                this.moveRight();
                            }
                            else if (this.trail[1] + this.yOffset < this.bounds.y - 2) {
                                this.moveUp();
                            }
                            else if (this.trail[1] + this.yOffset > this.bounds.y + 2) {
                                this.moveDown();
                            }
                            // Within 4 pixels on both axes the point counts as reached, so every
                            // pair shifts down by one. For example, 100,50,110,50 with trailLength
                            // 2 becomes 110,50 with trailLength 0.
                            if (Math.abs(this.bounds.x - this.trail[0]) <= 4 && Math.abs(this.bounds.y - (this.trail[1] + this.yOffset)) <= 4) {
                                for (this.index = 0; this.index < 58; ++this.index) {
                                    this.trail[this.index] = this.trail[this.index + 2];
                                }
                                this.trailLength -= 2;
                            }
                        }
                        else if (this.state != 0) {
                            this.stop();
                            this.lastActionTime = System.currentTimeMillis();
                        }
                        else if (System.currentTimeMillis() - this.lastActionTime > 3000L) {
                            if (this.petType != 8 && this.petType != 11) {
                                this.state = 3;
                                final int x = this.bounds.x;
                                final int y = this.bounds.y;
                                final int x2 = x;
                                int wanderDistance;
                                if (this.petType == 3 || this.petType == 5 || this.petType == 10) {
                                    wanderDistance = 35;
                                }
                                else {
                                    wanderDistance = 20;
                                }
                                this.trailLength = 0;
                                this.trail[this.trailLength] = x2;
                                this.trail[this.trailLength + 1] = y;
                                this.trailLength += 2;
                                this.trail[this.trailLength] = x2 + wanderDistance;
                                this.trail[this.trailLength + 1] = y;
                                this.lastWanderTime = System.currentTimeMillis();
                            }
                            else {
                                this.state = 4;
                            }
                            this.lastActionTime = System.currentTimeMillis();
                        }
                    }
                    else {
                        // During wander, type 2 starts eating after 5000 ms in row 0 and then
                        // stays in the eat row for frameRepeat more updates. While eating it does
                        // not move.
                        if (this.state == 3) {
                            if (this.petType == 2) {
                                if (this.moveState == 0 && System.currentTimeMillis() - this.lastWanderTime > 5000L) {
                                    this.moveState = Pet.M_EAT;
                                    this.lastWanderTime = System.currentTimeMillis();
                                    this.frameIndex = this.nextFrame();
                                    return;
                                }
                                if (this.moveState == Pet.M_EAT) {
                                    if (++this.loopTick >= Pet.frameRepeat) {
                                        this.loopTick = 0;
                                        this.moveState = 0;
                                    }
                                    this.frameIndex = this.nextFrame();
                                    return;
                                }
                            }
                            // Walks to trail[trailIndex] without yOffset. Once there, it waits
                            // 3000 ms and then toggles trailIndex between 0 and 2.
                            if (this.trail[this.trailIndex] < this.bounds.x - 2) {
                                this.moveLeft();
                            }
                            else if (this.trail[this.trailIndex] > this.bounds.x + 2) {
                                this.moveRight();
                            }
                            else if (this.trail[this.trailIndex + 1] < this.bounds.y - 2) {
                                this.moveUp();
                            }
                            else if (this.trail[this.trailIndex + 1] > this.bounds.y + 2) {
                                this.moveDown();
                            }
                            else {
                                this.moveState = 0;
                                if (System.currentTimeMillis() - this.lastActionTime > 3000L) {
                                    this.trailIndex += 2;
                                    if (this.trailIndex >= 4) {
                                        this.trailIndex = 0;
                                    }
                                    this.lastActionTime = System.currentTimeMillis();
                                }
                            }
                        }
                        else if (this.state == 4) {
                            // State 4 keeps looping row 3 and keeps lastActionTime current.
                            this.moveState = Pet.M_ATTACK;
                            this.lastActionTime = System.currentTimeMillis();
                        }
                    }
                    this.frameIndex = this.nextFrame();
                }
            }
            return;
        }
        // Only a dead pet reaches this call.
        this.frameIndex = this.nextFrame();
    }
    
    /**
     * The offsets turn map coordinates into screen coordinates. A NullPointerException during
     * drawing skips the pet for this paint.
     */
    public final void paint(final Graphics graphics, final int offsetX, final int offsetY) {
        if (!this.active) {
            return;
        }
        try {
            if (this.shadowImage != null) {
                // Anchor 3 is HCENTER|VCENTER, so the shadow is centred on the pet's middle, 3
                // pixels above the bottom of the frame.
                graphics.drawImage(this.shadowImage, (this.bounds.width >> 1) + this.bounds.x + offsetX, this.bounds.y + this.bounds.height + offsetY - 3, 3);
            }
            // The source x is frameIndex * width, so column 2 of 20-pixel frames starts at x 40.
            // Anchor 20 is TOP|LEFT.
            graphics.drawRegion(this.image, this.frameIndex * this.bounds.width, 0, this.bounds.width, this.bounds.height, this.transform, offsetX + this.bounds.x, offsetY + this.bounds.y, 20);
        }
        catch (final NullPointerException t) {}
    }
}
