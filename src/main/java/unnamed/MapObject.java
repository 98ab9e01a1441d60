/*
 * Abstract base for drawable items that keep a position and a size in protected fields, which
 * subclasses can read and change directly. Position is set as a pair, height has a setter, width
 * is fixed after construction, and drawing is left to paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable items holding a position and size. Subclasses supply paint, and flags starts
 * at 0.
 */
public abstract class MapObject {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected byte flags;

    public MapObject(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.flags = 0;
    }

    public final int getWidth3() {
        return this.width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getHeight3() {
        return this.height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    /**
     * The caller supplies the offsets, and each subclass decides how to combine them with x and y.
     */
    public abstract void paint(Graphics g, int offsetX, int offsetY);
}
