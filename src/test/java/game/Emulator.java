package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Core.GMain in MicroEmulator without a window, as the README's start command does, and
 * reaches into the running game. The emulator loads the game's classes through its own class
 * loader, so they are reached by name.
 */
public final class Emulator {
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            // The game server's fixed address is never called: without a test's own setting the
            // client looks for its server on this machine.
            if (System.getProperty("game.host") == null) {
                System.setProperty("game.host", "127.0.0.1");
            }
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--propertiesjad", "src/main/jad/GMain.jad", "Core.GMain"});
        }
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != null;
            }
        }, 20000);
    }

    /**
     * How many times its nominal time each wait for the game or the server allows: a machine that
     * other programs keep busy slows both, and a wait only lasts that long when it fails.
     */
    static final int SLOWNESS = Integer.getInteger("test.slowness", 4);

    static long patience(long millis) {
        return millis * SLOWNESS;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls every 10 ms; false if the condition did not hold within the time (times the slowness). */
    public static boolean waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + patience(millis);
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    public static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, midlet().getClass().getClassLoader());
    }

    /** A static field of a game class. */
    public static Object get(String className, String field) throws Exception {
        Field f = type(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** A field of a game object, looked up through its superclasses. */
    public static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The page the engine shows now; null while it switches pages. */
    public static Object currentPage() throws Exception {
        Object engine = get("Core.GameEngine", "instance");
        return engine == null || (Boolean) field(engine, "paused") ? null : field(engine, "currentPage");
    }

    public static int pageId() throws Exception {
        Object page = currentPage();
        return page == null ? -1 : ((Short) field(page, "pageId")).intValue();
    }

    /**
     * Starts the game with no server list to fetch (its socket refuses at once), waits for the login
     * page's tenth update, where the fetch fails and shows its network message, and dismisses that
     * message with the right soft key.
     */
    public static Object openLoginPage() throws Exception {
        System.setProperty("game.serverlist", "socket://127.0.0.1:1");
        start();
        if (!waitFor(() -> pageId() == 20 && (Integer) field(currentPage(), "tickCount") == 10
                && (Byte) field(currentPage(), "dialogState") == 4, 10000)) {
            throw new AssertionError("the login page did not open");
        }
        press(-7);
        return currentPage();
    }

    /**
     * Presses and releases a key on the game's canvas, as the phone's keypad does, each held until
     * the game's loop has taken it.
     */
    public static void press(int keyCode) throws Exception {
        final Object canvas = field(midlet(), "m_canvas");
        Method down = canvas.getClass().getMethod("keyPressed", int.class);
        Method up = canvas.getClass().getMethod("keyReleased", int.class);
        down.invoke(canvas, keyCode);
        Thread.sleep(120);
        waitFor(() -> (Byte) field(canvas, "keyPressedFlag") == 0, 1000);
        up.invoke(canvas, keyCode);
        Thread.sleep(120);
        waitFor(() -> (Byte) field(canvas, "keyReleasedFlag") == 0, 1000);
    }
}
