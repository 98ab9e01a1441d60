/*
 * A full-screen canvas that runs the game loop on its own thread. Platform callbacks only record
 * input into flags and coordinate slots. Once per frame, run() reads those flags and forwards them
 * to GameEngine in a fixed order: resize, pointer press, pointer release, key press, then key
 * release. It then updates the page and requests a repaint. The loop aims for a 40 ms frame and
 * counts frames per second into engine.fps. The thread starts at most once, on the first
 * showNotify, since gameThread is never reset.
 */
package Core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.KeyMapper;

public final class GameCanvas extends Canvas implements Runnable {

    public GameEngine engine = new GameEngine();
    private Thread gameThread = null;
    private boolean running = false;
    private long frameStart;
    private int frameCount = 0;
    private long fpsTimer = System.currentTimeMillis();
    /**
     * Only the latest code is kept, so two presses within one frame deliver only the last.
     */
    private static int lastKeyCode = 0;
    private static int lastKeyReleased = 0;
    private byte keyPressedFlag = 0;
    private byte keyReleasedFlag = 0;
    private byte pointerPressedFlag = 0;
    private byte pointerDraggedFlag = 0;
    private byte pointerReleasedFlag = 0;
    /**
     * The rows hold the latest press, drag and release coordinates, in that order.
     */
    private int[][] pointerPositions = {{0, 0}, {0, 0}, {0, 0}};
    private byte sizeChangedFlag = 0;
    /**
     * This holds the pending size from sizeChanged, which run() applies on its next frame.
     */
    private int[] screenSize = {240, 320};

    public GameCanvas()
    {
        System.out.println("(*) INIT APP");
        getKeyCode(Canvas.FIRE);
        setFullScreenMode(true);

        // The FIRE key code is passed through; initDevice compares it with -20. The key-name probe
        // result seeds GameEngine.isMaui.
        engine.initDevice(getWidth(), getHeight(), hasPointerEvents(), System.getProperty("microedition.platform"), getKeyCode(Canvas.FIRE), GMain.gMidlet.getAppProperty("MIDlet-Version"), supportsKeyNames());
    }

    /**
     * Calls getKeyName for codes 'A' through 'Z' (65 to 90); any exception makes the result false,
     * otherwise it is true.
     */
    private boolean supportsKeyNames()
    {
        try {
            for (int i = (int) 'A'; i < (int) 'Z' + 1; i++) {
                getKeyName(i);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected final void sizeChanged(int w, int h)
    {
        System.out.println("(*) SIZE CHANGE");
        sizeChangedFlag = 1;
        screenSize[0] = w;
        screenSize[1] = h;
    }

    protected final void paint(Graphics g)
    {
        try
        {
            engine.paintPage(g);
        } catch (Exception e) {
            System.out.println("[PAINT ERROR GAME] HAVE SOME PROBLERM HAPPEND !...." + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The callback only sets a flag, so the actual handling runs later in run() on the game
     * thread.
     */
    public final void keyPressed(int key)
    {
        lastKeyCode = key;
        keyPressedFlag = 1;
    }

    public final void keyReleased(int key)
    {
        lastKeyReleased = key;
        keyReleasedFlag = 1;
    }

    protected final void pointerDragged(int x, int y)
    {
        pointerDraggedFlag = 1;
        pointerPositions[1][0] = x;
        pointerPositions[1][1] = y;
    }

    protected final void pointerPressed(int x, int y)
    {
        pointerPressedFlag = 1;
        pointerPositions[0][0] = x;
        pointerPositions[0][1] = y;
    }
    

    protected final void pointerReleased(int x, int y)
    {
        pointerReleasedFlag = 1;
        pointerPositions[2][0] = x;
        pointerPositions[2][1] = y;
    }
    
    protected final void hideNotify() {}

    protected final void showNotify()
    {
        System.out.println("(*) APP RESUME");
        if (gameThread == null)
        {
            running = true;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Running mainloop.
     */
    public final void run()
    {
        while (running)
        {
            frameStart = System.currentTimeMillis();
            frameCount++;
            try
            {
                if (sizeChangedFlag > 0)
                {
                    engine.handleResize(screenSize[0], screenSize[1]);
                    sizeChangedFlag = 0;
                }
                if (pointerPressedFlag > 0)
                {
                    engine.handlePointerPressed(pointerPositions[0][0], pointerPositions[0][1]);
                    pointerPressedFlag = 0;
                }
                // Drags are recorded but not forwarded; the flag is only cleared.
                if (pointerDraggedFlag > 0)
                {
                    pointerDraggedFlag = 0;
                }
                if (pointerReleasedFlag > 0)
                {
                    engine.handlePointerReleased(pointerPositions[2][0], pointerPositions[2][1]);
                    pointerReleasedFlag = 0;
                }
                if (keyPressedFlag > 0)
                {
                    engine.handleKeyPressed(KeyMapper.mapKey(lastKeyCode, (short) -2));
                    keyPressedFlag = 0;
                }
                if (keyReleasedFlag > 0)
                {
                    engine.handleKeyReleased(KeyMapper.mapKey(lastKeyReleased, (short) -3));
                    keyReleasedFlag = 0;
                }
                // This runs every frame, whether or not there was input, and before the page
                // update.
                KeyMapper.tickKeys();
                engine.updatePage();
            } catch (Exception e) {
                System.out.println("[UPDATE ERROR GAME :] HAVE SOME PROBLERM HAPPEND !...." + e.toString());
                e.printStackTrace();
            }
            repaint();
            // frameStart is reused here to hold how long this frame's work took.
            frameStart = System.currentTimeMillis() - frameStart;
            // Once a second, frameCount becomes the fps figure and restarts at zero.
            if (System.currentTimeMillis() - fpsTimer >= 1000)
            {
                fpsTimer = System.currentTimeMillis();
                engine.fps = frameCount;
                frameCount = 0;
            }

            // The loop sleeps for the rest of a 40 ms budget. For example, 15 ms of work sleeps 25
            // ms, while 40 ms or more still sleeps 1 ms.
            frameStart = frameStart < 40 ? 40 - frameStart : 1;
            try {
                Thread.sleep(frameStart);
            } catch (Exception e) {
                System.out.println("ERROR: ENGINE RUNNING ....!\n");
                System.out.println("ERROR DESCRIPTION:\n" + e.toString());
            }
        }
    }
}
