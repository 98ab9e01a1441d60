/*
 * Models one farm plot cell: a base sprite, a crop sprite whose frame is derived from remaining
 * and maximum time, a progress bar with a countdown, and floating notice text. Each action sends
 * an 808 request carrying the plot's taskId and an action code from 1 to 7, and most actions also
 * raise a notice flag that paintNotice draws. updatePosition clears those flags once textTimer
 * runs below zero or animation is off. A nonzero level marks the plot occupied and gates crop
 * drawing and the progress bar. screenW, screenH and spriteIndex are static, so all plots share
 * them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FarmPlot {
    /**
     * A nonzero value means the plot holds a crop; it gates the crop drawing, the progress bar,
     * setFertilized and the starting growth frame.
     */
    private int level = 0;
    private int slot;
    /**
     * Crop sprite frame: 1 to 3 while growing, 4 at time 0 or -1, 5 at -2, and 6 at -3 or after a
     * custom notice ends. isDone, isExpired and isFailed test 4, 5 and 6.
     */
    private int frameIndexValue = -1;
    private Sprite iconSprite = null;
    private int width;
    private int height;
    private int remainingTime;
    private int maxTime;
    private boolean isSelected = false;
    private boolean isWatered = false;
    private boolean isFertilized = false;
    private int drawX;
    private int drawY;
    private int shakeCount;
    private int taskId;
    private int frameIndex;
    private int posX;
    private int posY;
    private Sprite baseSprite = null;
    /**
     * Set to 112 by the first constructor call and then used as the SpriteBank image for every
     * plot's base sprite.
     */
    private static int spriteIndex = -1;
    private int counter;
    private int stepCount;
    /**
     * Each constructor overwrites these with its frame size, so they hold the values of the last
     * plot built.
     */
    private static int screenW;
    private static int screenH;
    private String label = "+ ";
    /**
     * Countdown that moves the notice text; reset to 15, or set to 75 for a custom notice.
     */
    private int textTimer;
    private boolean showSuccess;
    private boolean showFailure;
    private boolean showHarvest;
    private boolean showWater;
    private boolean showFertilize;
    private boolean showCustom;
    private boolean isAnimating;
    private boolean isActive;
    private boolean isLocked;

    /**
     * width and height set the base sprite's frame size; the crop sprite always uses 24 by 24
     * frames. A plot built with a nonzero level starts on growth frame 1.
     */
    public FarmPlot(int level, int width, int height, int taskId, int slot) {
        screenW = width;
        screenH = height;
        this.taskId = taskId;
        this.slot = slot;
        if (spriteIndex < 0) {
            spriteIndex = 112;
        }

        this.baseSprite = new Sprite(SpriteBank.images[spriteIndex], screenW, screenH);
        this.baseSprite.setFrame(this.frameIndex);
        this.frameIndex = 0;
        this.counter = 1;
        this.stepCount = 1;
        this.showCustom = false;
        this.isActive = false;
        this.isAnimating = false;
        this.showFertilize = false;
        this.showWater = false;
        this.showHarvest = false;
        this.isLocked = false;
        this.showFailure = false;
        this.showSuccess = false;
        this.textTimer = 15;
        this.level = level;
        if (this.level != 0) {
            this.frameIndexValue = 1;
        }

        this.shakeCount = 0;
        this.maxTime = 0;
        this.remainingTime = 0;
        this.width = this.height = 24;
        this.isFertilized = false;
        this.isWatered = false;
        this.isSelected = false;
    }

    /**
     * While time remains, the frame grows with elapsed time in thirds. maxTime 300 with
     * remainingTime 200 gives 100 / 100 + 1 = 2, and remainingTime 1 gives 299 / 100 = 2.99,
     * truncated to 2, plus 1 = 3. Codes below -3 fall back to frame 1.
     */
    public final void setProgress(int maxTime, int remainingTime) {
        this.maxTime = maxTime;
        this.remainingTime = remainingTime;
        if (remainingTime > 0) {
            this.frameIndexValue = (int)((float)((float)(maxTime - remainingTime) / ((float)maxTime / 3.0F))) + 1;
        } else if (remainingTime == 0) {
            this.frameIndexValue = 4;
        } else if (remainingTime == -1) {
            this.frameIndexValue = 4;
        } else if (remainingTime == -2) {
            this.frameIndexValue = 5;
        } else if (remainingTime == -3) {
            this.frameIndexValue = 6;
        } else {
            this.frameIndexValue = 1;
        }

    }

    public final void setImage(Image image) {
        this.iconSprite = new Sprite(image, this.width, this.height);
    }

    public final boolean isOccupied() {
        return this.level != 0;
    }

    /**
     * At the default 24 px size, the bar origin sits 12 px left of x and 48 px above y, so (100,
     * 200) gives (88, 152). Only paintProgress uses these coordinates; the sprites use posX and
     * posY.
     */
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.drawX = x - (this.width >> 1);
        this.drawY = y - (this.height << 1);
    }

    /**
     * Sends code 5 and raises the notice that shows string 128.
     */
    public final void sendHarvest(int index) {
        this.showFertilize = true;
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest808(index, this.taskId, 5);
    }

    /**
     * Changing the max time also clears the watered flag.
     */
    public final void setMaxTime(int maxTime) {
        this.isWatered = false;
        this.maxTime = maxTime;
    }

    /**
     * Sends code 4 and raises the notice that shows string 127.
     */
    public final void sendWater(int index) {
        this.showWater = true;
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest808(index, this.taskId, 4);
    }

    public final void clearSelected() {
        this.isSelected = false;
    }

    /**
     * Codes 6 and 7 are held back while a custom notice is on screen.
     */
    public final void sendPlant(int index) {
        if (!this.showCustom) {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest808(index, this.taskId, 6);
        }

    }

    public final void sendUproot(int index) {
        if (!this.showCustom) {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest808(index, this.taskId, 7);
        }

    }

    /**
     * The label becomes "+ " followed by the code: 5 gives "+ 5". 75 ticks divided by 5 in
     * paintNotice give the same 15 px travel as the other notices.
     */
    public final void setNotice(int code) {
        this.showCustom = true;
        if (code != -1) {
            this.label = "+ " + code;
            this.textTimer = 75;
        } else {
            this.label = "";
            this.textTimer = 0;
        }

        this.isWatered = false;
        this.isFertilized = false;
        this.isSelected = false;
    }

    /**
     * counter counts calls downward and wraps to -1 once it drops below -10000. The request uses
     * the current player id and code 1, and the notice shows string 124.
     */
    public final void sendRequest() {
        --this.counter;
        if (this.counter < -10000) {
            this.counter = -1;
        }

        this.showSuccess = true;
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest808(GameScreen2.playerId, this.taskId, 1);
    }

    /**
     * Uses the current player id and code 3; the notice shows string 126.
     */
    public final void sendConfirm() {
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest808(GameScreen2.playerId, this.taskId, 3);
        this.showHarvest = true;
    }

    public final boolean isBusy() {
        return this.isActive;
    }

    public final void setActive(boolean active) {
        this.isActive = active;
    }

    /**
     * stepCount starts at 1, so only the first call acts: it drops to 0, shows string 125, sends
     * code 2 and empties the plot (level 0, base frame 1). Later calls return at once.
     */
    public final void advanceStep() {
        if (this.stepCount != 0) {
            if (this.stepCount > 0) {
                --this.stepCount;
                this.showFailure = true;
            }

            if (this.stepCount == 0) {
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest808(GameScreen2.playerId, this.taskId, 2);
                this.frameIndex = 1;
                this.level = 0;
            }

        }
    }

    /**
     * For an occupied plot with a crop sprite, the crop is drawn at its growth frame, then base
     * frame 3 if isSelected and frame 4 if isWatered. The base frame is restored to frameIndex at
     * the start of every call.
     */
    public final void paintUnit(Graphics g) {
        if (this.baseSprite != null) {
            this.baseSprite.setFrame(this.frameIndex);
            this.baseSprite.paint(g);
        }

        if (this.level != 0 && this.iconSprite != null) {
            this.iconSprite.setFrame(this.frameIndexValue);
            this.iconSprite.paint(g);
            if (this.isSelected) {
                this.baseSprite.setFrame(3);
                this.baseSprite.paint(g);
            }

            if (this.isWatered) {
                this.baseSprite.setFrame(4);
                this.baseSprite.paint(g);
            }

        }
    }

    public final void paintProgress(Graphics g, int offsetX, int offsetY) {
        // Skipped for empty plots and for frames 5 and 6.
        if (this.level != 0 && this.frameIndexValue < 5) {
            int x = this.drawX + offsetX;
            int y = this.drawY + offsetY;
            // shakeCount counts the flags that are set on this paint and is reset below.
            if (this.isFertilized) {
                ++this.shakeCount;
            }

            if (this.isSelected) {
                ++this.shakeCount;
            }

            if (this.isWatered) {
                ++this.shakeCount;
            }

            g.setColor(0);
            g.fillRect(x, y + 6, 48, 4);
            g.setColor(65280);
            // The green width shrinks by a third per set flag: 0, 1, 2 or 3 flags give 46, 30, 15
            // or 0 px inside the 48 px black bar.
            g.fillRect(x + 1, y + 1 + 6, (3 - this.shakeCount) * 46 / 3, 2);
            this.shakeCount = 0;
            g.setColor(13500167);
            // A fresh copy is made on each paint, so crop frame 4 can be drawn above the bar
            // without moving or re-framing the shared crop sprite.
            Sprite s = new Sprite(this.iconSprite);
            s.setFrame(4);
            s.setPosition(x - 5, y - (this.height >> 1) - 4);
            s.paint(g);
            BitmapFont font = UiUtil.fontMedium;
            String text;
            if (this.remainingTime < 0) {
                text = "";
            } else {
                // A remainingTime of 125 gives "2:05". When remainingTime / 60 / 24 is positive,
                // that is from 1440 on, the text becomes that quotient followed by string 334;
                // 3000 gives 50 / 24 = 2.
                int seconds = this.remainingTime % 60;
                int minutes = this.remainingTime / 60;
                int days = minutes / 24;
                if (days > 0) {
                    text = days + StringTable.getString(334);
                } else if (seconds < 10) {
                    text = minutes + ":0" + seconds;
                } else {
                    text = minutes + ":" + seconds;
                }
            }

            font.drawString(g, text, x + 24, y - 4, 1);
        }
    }

    /**
     * Shows at most one notice, in the priority order 125, 124, custom label, 126, 127, 128. Each
     * paint lowers textTimer by one, so the text rises from 15 px below the anchor up to it; the
     * custom label uses textTimer / 5.
     */
    public final void paintNotice(Graphics g, int offsetX, int offsetY) {
        if (this.showFailure) {
            UiUtil.fontTiny.drawString(g, StringTable.getString(125), this.posX + offsetX, this.posY + offsetY + this.textTimer--, 0);
        } else if (this.showSuccess) {
            UiUtil.fontTiny.drawString(g, StringTable.getString(124), this.posX + offsetX, this.posY + offsetY + this.textTimer--, 0);
        } else if (this.showCustom) {
            UiUtil.fontTiny.drawString(g, this.label, this.posX + offsetX, this.posY + offsetY + this.textTimer-- / 5, 0);
        } else if (this.showHarvest) {
            UiUtil.fontTiny.drawString(g, StringTable.getString(126), this.posX + offsetX, this.posY + offsetY + this.textTimer--, 0);
        } else if (this.showWater) {
            UiUtil.fontTiny.drawString(g, StringTable.getString(127), this.posX + offsetX, this.posY + offsetY + this.textTimer--, 0);
        } else if (this.showFertilize) {
            UiUtil.fontTiny.drawString(g, StringTable.getString(128), this.posX + offsetX, this.posY + offsetY + this.textTimer--, 0);
        }
    }

    /**
     * Places both sprites at the plot position plus the offset. When the timer has run out or
     * isAnimating is false, every notice flag is cleared and the timer is reset, so notices stay
     * up only while animating. A custom notice that ends sets crop frame 6.
     */
    public final void updatePosition(int offsetX, int offsetY) {
        this.baseSprite.setPosition(this.posX + offsetX, this.posY + offsetY);
        if (this.iconSprite != null) {
            this.iconSprite.setPosition(this.posX + offsetX, this.posY + offsetY);
        }

        if (this.textTimer < 0 || !this.isAnimating) {
            if (this.showCustom) {
                this.frameIndexValue = 6;
            }

            this.showFertilize = false;
            this.showWater = false;
            this.showHarvest = false;
            this.showCustom = false;
            this.showSuccess = false;
            this.showFailure = false;
            this.textTimer = 15;
        }
    }

    public final boolean isDone() {
        return this.frameIndexValue == 4;
    }

    public final boolean isFailed() {
        return this.frameIndexValue == 6;
    }

    public final boolean isExpired() {
        return this.frameIndexValue == 5;
    }

    public final boolean isHarvesting() {
        return this.isSelected;
    }

    public final void setHarvesting(boolean selected) {
        this.isSelected = selected;
    }

    public final boolean isWatered() {
        return this.isWatered;
    }

    public final void setWatered(boolean watered) {
        this.isWatered = watered;
    }

    public final boolean isLockedState() {
        return this.isLocked;
    }

    /**
     * A nonzero level also marks the plot active for isBusy; a zero level leaves the active flag
     * as it was.
     */
    public final void setLevel(int value) {
        this.level = value;
        if (value != 0) {
            this.isActive = true;
        }

    }

    public final boolean isCustomShown() {
        return this.showCustom;
    }

    public final void setLocked(boolean locked) {
        this.isLocked = locked;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final int getFrame() {
        return this.frameIndex;
    }

    public final void setFrame2(int f) {
        this.frameIndex = f;
    }

    public final int getTaskId() {
        return this.taskId;
    }

    public final void setAnimating(boolean animating) {
        this.isAnimating = animating;
    }

    /**
     * Has no effect on an empty plot; turning it on resets the base frame to 0.
     */
    public final void setFertilized(boolean value) {
        if (this.level != 0) {
            this.isFertilized = value;
            if (value) {
                this.frameIndex = 0;
            }

        }
    }

    public final void release() {
        if (this.level != 0) {
            this.baseSprite = null;
        }

        this.baseSprite = null;
        this.label = null;
    }

    /**
     * Cuts the remaining time by a fifth of maxTime, so 300 and 200 give 140.
     */
    public final void decayProgress() {
        this.remainingTime = (int)((float)this.remainingTime - (float)this.maxTime / 5.0F);
    }

    public final int getSlot() {
        return this.slot;
    }
}
