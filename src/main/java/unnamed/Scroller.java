/*
 * Keeps a scroll offset per axis that animate moves toward a target on each call, either eased or
 * by a fixed speed. setContentBounds and centerOn only set targets, clamped to the range the view
 * and content sizes allow, and getX and getY add the offset to the content origin. An axis whose
 * content is at least as large as the view is centred once and then left alone.
 */
package unnamed;

/**
 * Smooth scrolling calculator with eased or fixed-step motion.
 */
public final class Scroller {

    // Animation
    private int frameLimit = 30;
    private int shiftBits = 3;
    private int roundingBias = 1 << shiftBits;
    private int speed = 3;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private boolean snapping = false;
    /**
     * Chooses eased motion in animate; when false the offset moves by speed per call.
     */
    public boolean smooth = false;
    private boolean wasClamped = false;
    private int offsetX = 0;
    private int offsetY = 0;

    // Scroll state
    private int targetX = 0;
    private int targetY = 0;
    private int baseX = 0;
    private int baseY = 0;
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * True when the view is no larger than the content on that axis; animate and centerOn then
     * leave that axis alone.
     */
    private boolean fitsX = false;
    private boolean fitsY = false;
    private boolean fixed = false;

    public Scroller(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public final void setViewSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setContentBounds(int x, int y, int width, int height, int wrapWidth, int wrapHeight) {
        if (viewWidth <= width) {
            // Subtraction binds before the shift, so this is half the size difference: width 320
            // and view 240 give 40, set on both target and offset so no animation follows.
            targetX = offsetX = width - viewWidth >> 1;
        } else if (contentWidth != 0) {
            contentWidth = width;
            int deltaX = baseX - x;
            clampOffsetX(deltaX);
        }

        if (viewHeight <= height) {
            targetY = offsetY = height - viewHeight >> 1;
        } else if (contentHeight != 0) {
            contentHeight = height;
            int deltaY = baseY - y;
            clampOffsetY(deltaY);
        }

        fitsX = viewWidth <= width;
        fitsY = viewHeight <= height;

        this.baseX = x;
        this.baseY = y;
        this.contentWidth = width;
        this.contentHeight = height;
    }

    private void clampOffsetY(int dy) {
        // The allowed range runs from -(viewHeight - contentHeight) to 0: with view 400 and
        // content 240, -200 becomes -160 and 10 becomes 0.
        int newY = targetY + dy;
        if (newY > 0) {
            targetY = 0;
        } else if (newY < -(viewHeight - contentHeight)) {
            targetY = -(viewHeight - contentHeight);
        } else {
            targetY = newY;
        }
    }

    private void clampOffsetX(int dx) {
        int newX = targetX + dx;
        if (newX > 0) {
            newX = 0;
        } else if (newX < -(viewWidth - contentWidth)) {
            newX = -(viewWidth - contentWidth);
        }
        targetX = newX;
    }

    public final void centerOn(int x, int y) {
        int adjustX = 0;
        int adjustY = 0;

        // Subtracting half the content size puts point x mid-content, and points in the first half
        // need no shift: content width 240 and x 300 give -180.
        if (x - (contentWidth >> 1) <= 0) {
            adjustX = 0;
        } else {
            adjustX = -(x - (contentWidth >> 1));
        }

        if (y - (contentHeight >> 1) <= 0) {
            adjustY = 0;
        } else {
            adjustY = -(y - (contentHeight >> 1));
        }

        if (viewWidth > contentWidth) {
            // Passing -targetX + adjustX makes the clamped target adjustX itself, so with view 400
            // the -180 above becomes -160.
            clampOffsetX(-targetX + adjustX);
        }

        if (viewHeight > contentHeight) {
            clampOffsetY(-targetY + adjustY);
        }
    }

    public final int getX() {
        return offsetX + baseX;
    }

    public final int getY() {
        return offsetY + baseY;
    }

    public final void animate() {
        if (smooth) {
            if (!fitsX) {
                if (offsetX < targetX) {
                    // The step is (distance + 8) >> 3, that is floor(distance / 8) + 1: distance
                    // 80 moves 11 and 7 moves 1, so each call moves at least 1 and never past the
                    // target.
                    offsetX += targetX - offsetX + roundingBias >> shiftBits;
                } else if (offsetX > targetX) {
                    offsetX -= offsetX - targetX + roundingBias >> shiftBits;
                }
            }

            if (!fitsY) {
                if (offsetY < targetY) {
                    offsetY += targetY - offsetY + roundingBias >> shiftBits;
                } else if (offsetY > targetY) {
                    offsetY -= offsetY - targetY + roundingBias >> shiftBits;
                }
            }
        } else {
            if (!fitsX) {
                if (offsetX < targetX) {
                    // Capping at the target means a speed larger than the remaining distance lands
                    // exactly on it.
                    offsetX += speed;
                    if (offsetX > targetX) {
                        offsetX = targetX;
                    }
                } else if (offsetX > targetX) {
                    offsetX -= speed;
                    if (offsetX < targetX) {
                        offsetX = targetX;
                    }
                }
            }

            if (!fitsY) {
                if (offsetY < targetY) {
                    offsetY += speed;
                    if (offsetY > targetY) {
                        offsetY = targetY;
                    }
                } else if (offsetY > targetY) {
                    offsetY -= speed;
                    if (offsetY < targetY) {
                        offsetY = targetY;
                    }
                }
            }
        }
    }
}
