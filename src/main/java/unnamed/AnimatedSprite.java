/*
 * Map object that counts paint calls to step through animation frames and draws the current frame
 * at its map position shifted by the caller's offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends MapObject {
    /**
     * Index of the frame being shown; it wraps back to 0 after the last frame.
     */
    private int frameIndex;
    /**
     * Paint calls since the last frame step; reset to 0 whenever a step happens.
     */
    private int tickCounter;

    public AnimatedSprite(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        ++this.tickCounter;
        if (((String) null).length() > 0) {
            UiUtil.fontMedium.drawString(g, null, this.x + offsetX, this.y + offsetY, 1);
        }

        boolean advance = false;
        ++this.tickCounter;
        if (this.tickCounter >= 0) {
            this.tickCounter = 0;
            advance = true;
        }

        if (advance) {
            this.frameIndex = (this.frameIndex + 1) % ((Object[]) null).length;
        }

        g.drawRegion(null, ((int[]) null)[0], ((int[]) null)[1], ((int[]) null)[2], ((int[]) null)[3], 0, this.x + offsetX, this.y + offsetY, 0);
    }
}
