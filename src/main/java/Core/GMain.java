/*
 * MIDlet entry point: the constructor publishes itself through gMidlet and builds the canvas,
 * startApp shows it, and destroyApp pauses the engine before calling notifyDestroyed.
 */
package Core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import net.sangame.TrackingInstallClient;

public class GMain extends MIDlet  {

    public GameCanvas m_canvas;
    public static GMain gMidlet = null;

    public GMain()
    {
        // This is set before the canvas is built, because the GameCanvas constructor reads
        // gMidlet.getAppProperty.
        gMidlet = this;
        m_canvas = new GameCanvas();
    }

    protected void startApp()
    {
        new TrackingInstallClient(this);
        Display.getDisplay(this).setCurrent(m_canvas);
    }

    protected void pauseApp() {}

    public void destroyApp(boolean unconditional)
    {
        System.out.println("+ DESTROY APP!");
        try
        {
            m_canvas.engine.pauseGame();
            notifyDestroyed();
        } catch (Exception e) {}
    }
}
