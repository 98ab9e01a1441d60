/*
 * Base class for game screens: the engine calls the empty on* hooks, which subclasses override.
 * layout centres a game area of the requested size within the engine's screen, less a bottom
 * margin. drawSoftKeys registers three equal-width hit regions along the bottom bar. Static
 * helpers let subclasses switch page or quit.
 */
package Core;

import javax.microedition.lcdui.Graphics;

import unnamed.HitRegions;
import unnamed.ScreenSizes;

public class Page {

    public short pageId = 0;
    public static int screenW = ScreenSizes.sizes[0];
    public static int screenH = ScreenSizes.sizes[1];
    /**
     * Store game size.
     **/
    private int offsetX = 0;
    private int offsetY = 0;
    public int gameWidth = 0;
    public int gameHeight = 0;
    // page drawn before the current page
    public Page overlay = null;
    public Page parent = null;
    private int margin = 0;
    // height of softkey
    public int barHeight = 24;

    protected static void gotoPage(short pid) {
        GameEngine.instance.changePage(pid, false);
    }

    protected static void quitGame()
    {
        GMain.gMidlet.destroyApp(true);
    }

    /**
     * If the screen is larger, the area keeps the requested size and is centred; otherwise it
     * shrinks to fit with zero offset. For example, a 240x320 screen with a 176x208 request and
     * margin 24 gives width 176 at x 32 and height 208 at y 44.
     */
    public final void layout(int w, int h, int m)
    {
        margin = m;
        screenW = w;
        screenH = h;
        if (GameEngine.screenWidth > w)
        {
            gameWidth = w;
            offsetX = (GameEngine.screenWidth - w) >> 1;
        }
        else
        {
            gameWidth = GameEngine.screenWidth;
            offsetX = 0;
        }

        if (GameEngine.screenHeight - m > h)
        {
            gameHeight = h;
            offsetY = (GameEngine.screenHeight - m - h) / 2;
        }
        else
        {
            gameHeight = GameEngine.screenHeight - m;
            offsetY = 0;
        }
    }
    
    /**
     * This re-runs layout with the stored screenW, screenH and margin, so it picks up a changed
     * engine screen size.
     */
    protected final void logGameSize()
    {
        layout(screenW, screenH, margin);
        System.out.println("[ENGINE] Game Size = (" + offsetX + ", " + offsetY +
                ", " + gameWidth + ", " + gameHeight + ") -  Full =("
                + GameEngine.screenWidth + ", " + GameEngine.screenHeight + ")");

    }    

    public final void drawSoftKeys() 
    {
        // Ids 0 to 2 each take a third of screenW, placed barHeight above screenH.
        HitRegions.addRegion(0, 0, screenH - barHeight, screenW / 3, barHeight);
        HitRegions.addRegion(1, screenW / 3, screenH - barHeight, screenW / 3, barHeight);
        HitRegions.addRegion(2, 2 * screenW / 3, screenH - barHeight, screenW / 3, barHeight);
    }    
    
    public void onShow()
    {
    }
    
    /**
     * The default resets HitRegions; an override that skips super skips that reset.
     */
    public void onLeave()
    {
        HitRegions.reset();
    }    

    public void onResize() {
    }

    public void onUpdate() {
    }

    public void onPaint(Graphics g) {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }
}
