package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import server.GameServer;
import unnamed.PasswordHasher;

/** Drives the map page (GameScreen2) for the friends, mail, profile and shop tests. */
final class Social {
    /** Action wheel codes (ActionData): own profile, messages, friends. */
    static final int PROFILE = 2, MAIL = 3, FRIENDS = 4;

    static Object screen() throws Exception {
        return Emulator.get("unnamed.GameScreen2", "instance");
    }

    static int state() throws Exception {
        return (Integer) Emulator.field(screen(), "screenState");
    }

    /** Logs in and walks from the world map into the town, map 300, zone 0. */
    static void enterTown(String user) throws Exception {
        Flow.login(user, "abc");
        if (!Flow.worldMap()) {
            throw new AssertionError("world map");
        }
        for (int key : new int[] {Flow.LEFT, Flow.UP, Flow.RIGHT, Flow.DOWN, Flow.RIGHT, Flow.UP, Flow.FIRE}) {
            Emulator.press(key);
        }
        if (!Emulator.waitFor(() -> Emulator.pageId() == 4 && (Integer) Emulator.get("unnamed.GameScreen2", "shopId") == 30000
                && state() == 1, 10000)) {
            throw new AssertionError("map 300");
        }
    }

    /**
     * Walks onto the region of map cell (column, row), which lies above and right of the entry:
     * right (12 px a press) until the player's probe (x + 11) is in the cell, then up until the
     * region's dialog takes the keys (state 1 ends).
     */
    static void region(int column, int row) throws Exception {
        int cx = column * 24 + 12;
        Emulator.waitFor(() -> state() == 1, 5000);
        for (int i = 0; i < 40 && FarmWalk.x() < cx - 20; i++) {
            Emulator.press(Flow.RIGHT);
        }
        for (int i = 0; i < 40 && FarmWalk.x() >= cx; i++) {
            Emulator.press(Flow.LEFT);
        }
        for (int i = 0; i < 30 && state() == 1; i++) {
            Emulator.press(Flow.UP);
        }
    }

    /** Fire opens the wheel; the arrows turn it to the category; fire chooses it. */
    static void wheel(int code) throws Exception {
        Emulator.press(Flow.FIRE);
        Object wheel = Emulator.get("unnamed.GameScreen2", "chatMenu");
        for (int i = 0; i < 6 && ((int[][]) Emulator.get("unnamed.ActionData", "options"))[(Integer) Emulator.field(wheel, "topIndex")][0] != code; i++) {
            Emulator.press(Flow.DOWN);
        }
        Emulator.press(Flow.FIRE);
    }

    /** Waits for the map's message box to show a text starting with string n. */
    static boolean says(int n) throws Exception {
        final String text = Flow.string(n);
        return Emulator.waitFor(() -> {
            String shown = Flow.shown(Emulator.field(screen(), "messageBox"));
            return shown != null && shown.startsWith(text);
        }, 5000);
    }

    /** Picks the row of the map's pop-up menu (menuList) that shows string n, by the arrows, and fires. */
    static void choose(int n) throws Exception {
        Object menu = Emulator.field(screen(), "menuList");
        String text = Flow.string(n);
        for (int i = 0; i < 5 && !text.equals(Flow.call(menu, "getSelectedText")); i++) {
            Emulator.press(Flow.DOWN);
        }
        Emulator.press(Flow.FIRE);
    }

    /** A second player on a raw socket, logged in. */
    static Socket player(GameServer server, String name) throws Exception {
        Socket socket = new Socket("127.0.0.1", server.port());
        send(socket, 1, 13, PasswordHasher.hash(name), PasswordHasher.hash("abc"), "0 test", 240, 320, 49, 1600);
        return socket;
    }

    /** The title of the next new message (-417: id, sender, sender id, title, ...) a raw-socket player gets. */
    static String nextMail(Socket socket) throws IOException {
        DataInputStream data = reply(socket, -417);
        data.readInt();
        data.skipBytes(2 * data.readInt() + 4);
        return Flow.readString(data);
    }

    /** The body of the next frame of this kind that a raw-socket player gets. */
    static DataInputStream reply(Socket socket, int wanted) throws IOException {
        socket.setSoTimeout((int) Emulator.patience(5000));
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            byte[] body = new byte[in.readInt() - 8];
            int kind = in.readInt();
            in.readInt();
            in.readFully(body);
            if (kind == wanted) {
                return new DataInputStream(new ByteArrayInputStream(body));
            }
        }
    }

    static void send(Socket socket, int kind, int module, Object... fields) throws IOException {
        Flow.send(new DataOutputStream(socket.getOutputStream()), kind, module, fields);
    }
}
