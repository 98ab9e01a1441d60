package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

import server.GameServer;

/** Drives the login-flow pages by key presses against the stand-in server started in this JVM. */
final class Flow {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    /** Starts the stand-in on free loopback ports, points the client at it and waits for page 20 with the server list read. */
    static GameServer start(String... serverNames) throws Exception {
        GameServer server = new GameServer(0, 0, serverNames).start();
        open(server.port(), server.listPort());
        return server;
    }

    /** Starts the stand-in as its start command does (GameServer.main: a free port, then the arguments), then as start(). */
    static void startMain(String... arguments) throws Exception {
        for (int attempt = 0;; attempt++) {
            int port;
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = probe.getLocalPort();
            }
            String[] args = new String[arguments.length + 1];
            args[0] = "" + port;
            System.arraycopy(arguments, 0, args, 1, arguments.length);
            try {
                GameServer.main(args);
            } catch (BindException taken) { // port + 1, the server list's, is in use
                if (attempt < 5) {
                    continue;
                }
                throw taken;
            }
            open(port, port + 1);
            return;
        }
    }

    /** Points the client at a stand-in on these ports and waits for page 20 with the server list read. */
    private static void open(int port, int listPort) throws Exception {
        System.setProperty("game.host", "127.0.0.1");
        System.setProperty("game.port", "" + port);
        System.setProperty("game.serverlist", "socket://127.0.0.1:" + listPort);
        Emulator.start();
        if (!Emulator.waitFor(() -> Emulator.pageId() == 20 && Emulator.field(Emulator.currentPage(), "serverNames") != null
                && ((Byte) Emulator.field(Emulator.currentPage(), "dialogState")) == 0, 20000)) {
            throw new AssertionError("page 20 with the server list");
        }
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static String string(int index) throws Exception {
        return (String) call(Emulator.type("unnamed.StringTable"), "getString", index);
    }

    static String rms(String key) throws Exception {
        return (String) call(Emulator.type("unnamed.RecordStorage"), "readString", key);
    }

    /** The text of a MessageDialog while it is shown, else null. */
    static String shown(Object dialog) throws Exception {
        return dialog != null && ((Number) Emulator.field(dialog, "state")).intValue() != 0
                ? (String) Emulator.field(dialog, "text") : null;
    }

    /** Waits for the page's message box (page 20) or dialog (page 21) to show string n. */
    static boolean shows(int n) throws Exception {
        final String text = string(n);
        return Emulator.waitFor(() -> text.equals(shown(Emulator.get("unnamed.LoginScreen", "messageBox")))
                || text.equals(shown(Emulator.get("unnamed.MapSelectScreen", "dialog"))), 5000);
    }

    static void type(String text) throws Exception {
        for (char c : text.toCharArray()) {
            Emulator.press(c);
        }
    }

    static String text(String field) throws Exception {
        return (String) call(Emulator.field(Emulator.currentPage(), field), "getText");
    }

    /** Clears the focused field of page 20 with the clear key and types the text. */
    static void fill(String field, String text) throws Exception {
        while (text(field).length() > 0) {
            Emulator.press(CLEAR);
        }
        type(text);
    }

    /** Login menu item 0 opens the register form; fire sends it. */
    static void register(String user, String password, String confirm, String phone) throws Exception {
        Emulator.press(LEFT_SOFT);
        Emulator.press(FIRE);
        fill("userField", user);
        Emulator.press(DOWN);
        fill("passwordField", password);
        Emulator.press(DOWN);
        fill("confirmField", confirm);
        Emulator.press(DOWN);
        fill("phoneField", phone);
        Emulator.press(FIRE);
    }

    /** Moves the focus down to a field (or "rememberCheck") of page 20. */
    static void focus(String field) throws Exception {
        for (int i = 0; i < 5 && !(Boolean) Emulator.field(Emulator.field(Emulator.currentPage(), field), "focused"); i++) {
            Emulator.press(DOWN);
        }
    }

    /** Fills the login form and sends it, once page 20 has read its server list (its tenth update). */
    static void login(String user, String password) throws Exception {
        Emulator.waitFor(() -> (Integer) Emulator.field(Emulator.currentPage(), "tickCount") == 10, 3000);
        focus("userField");
        fill("userField", user);
        Emulator.press(DOWN);
        fill("passwordField", password);
        Emulator.press(FIRE);
    }

    /** Page 21 once its intro has ended and it takes the arrow keys (STATE_MAP). */
    static boolean worldMap() throws Exception {
        return page(21) && Emulator.waitFor(() -> ((Byte) Emulator.get("unnamed.MapSelectScreen", "pageState")) == 0, 8000);
    }

    /** World map menu (left soft) item 0..3: settings, change password, send a text, log out. */
    static void menu(int item) throws Exception {
        Emulator.press(LEFT_SOFT);
        Object menu = Emulator.field(Emulator.currentPage(), "optionsMenu");
        for (int i = 0; i < 4 && (Integer) call(menu, "getSelectedIndex") != item; i++) {
            Emulator.press(DOWN);
        }
        Emulator.press(FIRE);
    }

    /** The page is shown and takes keys (the engine drops them while it changes pages). */
    static boolean page(int id) throws Exception {
        return Emulator.waitFor(() -> Emulator.pageId() == id
                && !(Boolean) Emulator.field(Emulator.get("Core.GameEngine", "instance"), "paused"), 8000);
    }

    /** Writes one packet as the client frames it: strings, ints, booleans and byte arrays in its encoding. */
    static void send(DataOutputStream out, int kind, int module, Object... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(body);
        for (Object field : fields) {
            if (field instanceof String) {
                data.writeInt(((String) field).length());
                data.writeChars((String) field);
            } else if (field instanceof Boolean) {
                data.writeBoolean((Boolean) field);
            } else if (field instanceof byte[]) {
                data.writeInt(((byte[]) field).length);
                data.write((byte[]) field);
            } else {
                data.writeInt((Integer) field);
            }
        }
        synchronized (out) {
            out.writeInt(8 + body.size());
            out.writeInt(kind);
            out.writeInt(module);
            out.write(body.toByteArray());
            out.flush();
        }
    }

    /** Reads a string as the client encodes it: a char count, then the chars. */
    static String readString(DataInputStream in) throws IOException {
        char[] chars = new char[in.readInt()];
        for (int k = 0; k < chars.length; k++) {
            chars[k] = in.readChar();
        }
        return new String(chars);
    }

    /** Reads a byte array as the client encodes it: a length, then the bytes. */
    static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }
}
