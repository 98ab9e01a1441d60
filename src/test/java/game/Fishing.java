package game;

import java.io.DataInputStream;
import java.util.List;

import server.FishingRequests;
import server.GameServer;

/** Drives the lake (map 203, FishingGame) for the fishing tests. */
final class Fishing {
    /** FishingGame's arrow keys (keyCodes) as the phone's key codes: 13 down, 12 up, 14 left, 15 right. */
    static final int[] ARROWS = {Flow.DOWN, Flow.UP, Flow.LEFT, Flow.RIGHT};

    static Object game() throws Exception {
        return Flow.call(Emulator.type("unnamed.FishingGame"), "getInstance");
    }

    static int state() throws Exception {
        return (Byte) Emulator.field(game(), "state");
    }

    static int rod() throws Exception {
        return (Integer) Flow.call(game(), "getSelectedRod");
    }

    static boolean rodShown(int spot) throws Exception {
        return ((boolean[]) Emulator.field(game(), "rodActive"))[spot];
    }

    static FishingRequests lake(GameServer server) throws Exception {
        for (Object area : (List<?>) Emulator.field(server, "areas")) {
            if (area instanceof FishingRequests) {
                return (FishingRequests) area;
            }
        }
        throw new AssertionError("no fishing area");
    }

    static void level(GameServer server, String name, int level) throws Exception {
        java.lang.reflect.Field field = GameServer.Account.class.getDeclaredField("level");
        field.setAccessible(true);
        field.setInt(server.account(name), level);
    }

    /** A second player at the lake, on the given spot (-1: none). */
    static Maps.Peer peer(GameServer server, String name, int spot) throws Exception {
        Maps.Peer peer = new Maps.Peer(server, name);
        level(server, name, 10);
        peer.send(419, 40, 20300, 100, 100);
        if (spot >= 0) {
            peer.send(1, 42, spot);
            peer.await(-1);
        }
        return peer;
    }

    /** The next int of a packet of this kind the peer receives (its spot, for most fishing pushes). */
    static int spotOf(Maps.Peer peer, int kind) throws Exception {
        DataInputStream data = peer.await(kind);
        return data == null ? -100 : data.readInt();
    }

    /** Logs in and walks from world-map node 2 (map 200) up to 201, left to its top exit and up into the lake. */
    static void toLake(String user) throws Exception {
        Flow.login(user, "abc");
        toLake();
    }

    /** From the world map, the same way into the lake. */
    static void toLake() throws Exception {
        if (!Flow.worldMap()) {
            throw new AssertionError("world map");
        }
        Emulator.press(Flow.LEFT);
        Emulator.press(Flow.UP);
        Emulator.press(Flow.FIRE);
        walk(Flow.UP, 200, 201);
        for (int i = 0; i < 30 && Maps.x() > 324; i++) {
            Emulator.press(Flow.LEFT);
        }
        walk(Flow.UP, 201, 203);
    }

    /** Presses the key until the map changes from one to the other. */
    static void walk(int key, int from, int to) throws Exception {
        if (!Maps.on(from)) {
            throw new AssertionError("map " + from);
        }
        for (int i = 0; i < 30 && Emulator.get("unnamed.MapData", "selectedIndex").equals(from); i++) {
            Emulator.press(key);
        }
        if (!Maps.on(to)) {
            throw new AssertionError("map " + to);
        }
    }

    /**
     * Walks onto a spot of the right bank (3, 4 or 5; FishingGame.hitPositions): to its row from the
     * right of the bank, then left until the step is taken (the player's probe is in the spot's square).
     */
    static void stepOnto(int spot) throws Exception {
        int top = 157 + 48 * (spot - 3);
        Emulator.waitFor(() -> Flow.shown(Emulator.field(Maps.screen(), "messageBox")) == null, 5000);
        // Taken: the player sits or waits for the answer, or has been turned away with a message.
        for (int i = 0; i < 16 && !(Boolean) Emulator.get("unnamed.GameScreen2", "collisionHandled") && Maps.state() != 23
                && Flow.shown(Emulator.field(Maps.screen(), "messageBox")) == null; i++) {
            int x = Maps.x(), y = Maps.y();
            boolean onRow = y <= top + 4 && y >= top - 7;
            Emulator.press(!onRow ? (x < 490 ? Flow.RIGHT : y < top ? Flow.DOWN : Flow.UP) : x >= 470 ? Flow.LEFT : Flow.RIGHT);
        }
    }

    /** While the fish bites (state 3), presses the shown arrow (right) or another one, until the reel (4). */
    static void reel(boolean right) throws Exception {
        if (!Emulator.waitFor(() -> state() == 3, 8000)) {
            throw new AssertionError("no bite");
        }
        while (state() == 3) {
            int shown = (Integer) Emulator.field(game(), "keyIndex");
            Emulator.press(ARROWS[right ? shown : (shown + 1) % 4]);
        }
    }
}
