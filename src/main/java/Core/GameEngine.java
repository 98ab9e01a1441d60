/*
 * Holds the current Page and routes the canvas thread's input, update and paint calls to it. A
 * paused flag gates input, update and paint, and it is raised while changePage swaps pages.
 * Pointer and key releases are dropped if the page id changed since the matching press. The engine
 * also keeps a static play timer drawn as two zero-padded fields, and it sets deviceType and
 * isMaui from the platform property at startup.
 */
package Core;

import javax.microedition.lcdui.Graphics;

import unnamed.CommandHandler;
import unnamed.HitRegions;
import unnamed.KeyMapper;
import unnamed.Toast;
import unnamed.UiUtil;

public final class GameEngine   {

    // device ( type , screenSize )
    public static int deviceType = 0;
    public static int screenWidth, screenHeight;
    // fps
    public int fps = 0;
    public static boolean showFps = false;
    public static boolean showTimer = true;
    public static boolean showMemory = false;
    public static boolean isMaui = false;
    // instance for use other class(es)
    public static GameEngine instance = null;
    public boolean pointerBusy = false;
    // current page
    public Page currentPage = null;
    private Page previousPage = null;
    /**
     * Records the page id on each key or pointer press; a release is ignored unless the current
     * page still has this id.
     */
    private short lastPageId = -3;
    private boolean paused = false;
    private long pointerTime = 0;
    // play time, shown as hh:mm
    private static long timerBase = System.currentTimeMillis();
    public static long minutes = 0;
    /**
     * While this is negative, the timer is neither advanced nor drawn; setPlayTime with a
     * non-negative value enables it.
     */
    private static long seconds = -1;
    private static long elapsedSeconds = 0;
    private String timeText = "00:00:00";
    private int[] colors = {0x5ebd00, 0xe48600, 0xe40000};

    public GameEngine()
    {
        instance = this;
    }

    /**
     * Called from destroyApp. It leaves paused set, so later input, update and paint calls return
     * at once.
     */
    protected final void pauseGame()
    {
        paused = true;
        HitRegions.clearRegions();
        releasePage();
    }

    /**
     * The parent page is left before the page itself.
     */
    private void releasePage()
    {
        if (currentPage != null)
        {
            if (currentPage.parent != null) {
                currentPage.parent.onLeave();
            }
            currentPage.onLeave();
        }
    }

    /**
     * Change page
     *
     * @param id:
     *            Page id
     **/
    public final void changePage(short id, boolean canBack)
    {
        // paused stays true through the whole swap, so the canvas thread skips the page until
        // setup finishes at the end. If createPage returns null, the method returns with paused
        // still true and currentPage null.
        paused = true;
        previousPage = currentPage;
        releasePage();
        currentPage = CommandHandler.createPage(id);
        if (currentPage == null)
        {
            System.out.println("[ PAGE ID ] INVALID PAGE ID ...!");
            return;
        }
        // Ids 5 and 6 are stored as 4, so getPageId and release matching treat those pages as page
        // 4.
        if (id == 6 || id == 5) {
            id = 4;
        }
        currentPage.pageId = id;

        GameEngine engine = this;
        // Key state and hit regions from the old page are cleared before the new page lays out,
        // runs onShow and adds its softkey regions.
        KeyMapper.clearKeys();
        
        HitRegions.reset();
        
        engine.currentPage.logGameSize();
        
        engine.pointerBusy = false;

        currentPage.onShow();
        
        currentPage.drawSoftKeys();
        
        engine.paused = false;
    }

    public final int getPageId()
    {
        return currentPage.pageId;
    }

    /**
     * Init device.
     *
     * @param w:
     *            screen width
     * @param h:
     *            screen height
     * @param supportsPointer:
     *            support pointer?
     * @param platform
     * @param fullScreenType
     * @param buildInfo
     * @param supportsKeyNames
     **/
    protected final void initDevice(int w, int h,
            boolean supportsPointer, String platform, int fullScreenType,
            String buildInfo, boolean supportsKeyNames)
    {
        // isMaui starts as the key-name probe result and may be forced true by the platform check
        // below.
        isMaui = supportsKeyNames;
        String asciiPlatform = platform;
        // A FIRE code of -20 sets type 5, but the platform checks below can overwrite it: a null
        // or empty platform resets it to 0, and any match replaces it.
        if (fullScreenType == -20) {
            deviceType = 5;
        }

        // check device type
        if ((asciiPlatform == null) || (asciiPlatform.length() == 0)) {
            deviceType = 0;
        } else {
            // The first match wins, so a string containing several of these substrings gets the
            // earliest type listed.
            if (asciiPlatform.indexOf("Nokia") != -1) {
                deviceType = 1;
            } else if (asciiPlatform.indexOf("Samsung") != -1) {
                deviceType = 7;
            } else if (asciiPlatform.indexOf("Sony") != -1) {
                deviceType = 2;
            } else if (asciiPlatform.indexOf("RIM") != -1) {
                deviceType = 3;
            } else if (asciiPlatform.indexOf("SIE-EL71") != -1) {
                deviceType = 6;
            } else if (asciiPlatform.indexOf("MAUI") != -1) {
                deviceType = 4;
                isMaui = true;
            }
        }
        screenWidth = w;
        screenHeight = h;
        Page.screenW = w;
        Page.screenH = h;
        // Page 0 is shown last, after the screen size is stored, because layout reads it.
        changePage((short) 0, false);
    }

    public final void clearPointerBusy()
    {
        pointerBusy = false;
    }

    public final void handleKeyPressed(int key)
    {
        if (paused) {
            return;
        }
        lastPageId = currentPage.pageId;
        currentPage.onKeyPressed(key);
    }

    protected final void handleKeyReleased(int key)
    {
        if (paused) {
            return;
        }
        if (lastPageId != currentPage.pageId) {
            return;
        }
        currentPage.onKeyReleased(key);
    }

    protected final void handlePointerPressed(int x, int y)
    {
        if (paused) {
            return;
        }
        lastPageId = currentPage.pageId;
        pointerTime = System.currentTimeMillis();
        HitRegions.regionX = x;
        HitRegions.regionY = y;
        // The region under the press is kept in pressedId; the release handler stores its own
        // region separately in lastHitId.
        HitRegions.pressedId =HitRegions.findRegion(x, y);
    }

    protected final void handlePointerReleased(int x, int y)
    {
        if (paused) {
            return;
        }
        if (lastPageId != currentPage.pageId) {
            return;
        }
        HitRegions.lastHitId = HitRegions.findRegion(x, y);
        Math.abs(x - HitRegions.regionX);
        Math.abs(y - HitRegions.regionY);
        // hoverId receives the time between press and release in milliseconds, measured from
        // pointerTime.
        HitRegions.hoverId = (int) (System.currentTimeMillis() - pointerTime);
    }

    /**
     * Unlike the other handlers, this one is not gated by paused. HitRegions.reset runs both
     * before and after the page's onResize, and the softkey regions are added after the second
     * reset.
     */
    protected final void handleResize(int w, int h)
    {
        System.out.println("[ENGINE] RESIZE...");
        screenWidth = w;
        screenHeight = h;
        if (currentPage != null)
        {
            if (currentPage.overlay != null)
            {
                currentPage.overlay.logGameSize();
                currentPage.overlay.onResize();
            }            
            
            HitRegions.reset();        
            
            currentPage.logGameSize();
            currentPage.onResize();
            
            HitRegions.reset();            
            
            currentPage.drawSoftKeys();
        }

    }

    protected final void paintPage(Graphics canvas)
    {
        if (paused) {
            return;
        }
        // The overlay is painted first, so the current page draws over it.
        if (currentPage.overlay != null) {
            currentPage.overlay.onPaint(canvas);
        }
        // repaint screen ..
        currentPage.onPaint(canvas);
        if (showTimer) {
            if (seconds >= 0) {
                UiUtil.pool1.drawString(canvas, timeText, 5, 0, 0);
            }
        }
        // The toast advances once per paint, not once per update.
        Toast.getInstance().tick();
        Toast.getInstance().paint(canvas);
        if (showFps) {
            canvas.setColor(0x0000ff);
            canvas.fillRect(100, 0, 70, 15);
            canvas.setColor(0xff00ff);
            canvas.drawString("FPS: " + fps, 105, 0, 0);
        }
        if (showMemory) {
            Graphics g = canvas;
            g.setColor(0xaa000a);
            g.fillRect(0, 0, screenWidth, 50);
            g.setColor(0xfa9100);
            // Dividing by 1000 gives approximate kilobytes.
            g.drawString("* Total Mem : " + Runtime.getRuntime().totalMemory() / 1000 + " KB(s)", 0, 2, 0);
            g.drawString("* Free Mem : " + Runtime.getRuntime().freeMemory() / 1000 + " KB(s)", 0, 20, 0);
        }
    }

    /**
     * Update current page and play timer
     */
    protected final void updatePage()
    {
        if (paused) {
            return;
        }

        currentPage.onUpdate();
        if (showTimer) {
            if (seconds >= 0) {
                // Once more than 59 real seconds have passed, the seconds field advances by one
                // and the base restarts. So seconds counts whole minutes of play and minutes
                // counts hours; for example, 3725 s reads 01:02.
                elapsedSeconds = (System.currentTimeMillis() - timerBase) / 1000;
                if (elapsedSeconds > 59) {
                    seconds++;
                    elapsedSeconds = 0;
                    timerBase = System.currentTimeMillis();
                }
                if (seconds > 59) {
                    minutes++;
                    seconds = 0;
                }

                // Each field is zero-padded to two digits; for example, 3 and 7 give 03:07.
                if (minutes < 10) {
                    timeText = "0" + minutes + ":";
                } else {
                    timeText = minutes + ":";
                }
                if (seconds < 10) {
                    timeText += "0" + seconds;
                } else {
                    timeText += seconds;
                }
            }
        }
    }

    /**
     * Splits time across the two fields; for example, 125 gives minutes 2 and seconds 5, which
     * displays as 02:05. A negative value leaves seconds negative and hides the timer.
     */
    public static void setPlayTime(int time)
    {
        seconds = time;
        minutes = 0;
        if (seconds >= 60)
        {
            minutes = seconds / 60;
            seconds = seconds % 60;
           
        }
    }
   
}
