package game;

import server.GameServer;

/** Drives the pet race (page 25, RaceScreen) for the race tests. */
final class Race {
    static int state() throws Exception {
        return (Integer) Emulator.get("unnamed.RaceScreen", "state");
    }

    static int subState() throws Exception {
        return (Integer) Emulator.get("unnamed.RaceScreen", "subState");
    }

    static boolean inState(int state) throws Exception {
        return Emulator.waitFor(() -> Emulator.pageId() == 25 && state() == state, 8000);
    }

    /** Waits for the race page's message to show a text holding string n. */
    static boolean says(int n) throws Exception {
        final String text = Flow.string(n);
        return Emulator.waitFor(() -> {
            String shown = Flow.shown(Emulator.get("unnamed.RaceScreen", "messageDialog"));
            return shown != null && shown.contains(text);
        }, 5000);
    }

    /**
     * Starts the stand-in, logs alice in (she bought the cat, pet 1, in an earlier session) and walks
     * from map 1's slot 2 into its exit 2: page 25, state 0.
     */
    static GameServer enter() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        buysAPet(server, "alice", "abc", 29).close();
        Flow.login("alice", "abc");
        if (!Flow.worldMap()) {
            throw new AssertionError("world map");
        }
        Flow.call(Emulator.type("unnamed.GameScreen2"), "enterMap", 1, 2);
        Flow.call(Emulator.currentPage(), "gotoPage", (short) 22);
        if (!Flow.page(4)) {
            throw new AssertionError("map 1");
        }
        for (int k = 0; k < 8 && Emulator.pageId() == 4; k++) {
            Emulator.press(Flow.UP);
        }
        if (!inState(0)) {
            throw new AssertionError("page 25");
        }
        return server;
    }

    /** From state 0, the menu's row 4: the room list (state 2) with its rooms; then fire joins room 1. */
    static void joinRoom1() throws Exception {
        Emulator.press(Flow.LEFT_SOFT);
        row(4);
        Emulator.press(Flow.FIRE);
        if (!inState(2) || !Emulator.waitFor(() -> Emulator.get("unnamed.RaceScreen", "rooms") != null, 5000)) {
            throw new AssertionError("the room list");
        }
        Emulator.press(Flow.FIRE);
        if (!inState(3)) {
            throw new AssertionError("room 1");
        }
    }

    /** A player logged in as a raw-socket peer who buys a pet in a shop (104): the cat 29 or the puppy 22. */
    static TablePeer buysAPet(GameServer server, String name, String password, int item) throws Exception {
        TablePeer peer = new TablePeer(server.port(), name, password);
        peer.send(104, 1, item, 1);
        if (peer.packet(-104, 0) == null) {
            throw new AssertionError(name + "'s pet");
        }
        return peer;
    }

    /** Bob (registered, the puppy bought: pet 2) logged in as a raw-socket peer, in room 1 with alice. */
    static TablePeer bobJoins(GameServer server) throws Exception {
        server.register("bob", "pw", "0");
        TablePeer bob = buysAPet(server, "bob", "pw", 22);
        bob.send(445, 40, "1");
        if (!Emulator.waitFor(() -> players().size() == 1, 5000)) {
            throw new AssertionError("bob in room 1");
        }
        return bob;
    }

    static java.util.Vector players() throws Exception {
        return (java.util.Vector) Emulator.get("unnamed.RaceScreen", "players");
    }

    /** The stand-in's race: its bets close now and the race ends in a second. */
    static void closeBetting(GameServer server) throws Exception {
        java.lang.reflect.Field areas = GameServer.class.getDeclaredField("areas");
        areas.setAccessible(true);
        for (Object area : (java.util.List<?>) areas.get(server)) {
            if (area.getClass().getSimpleName().equals("RaceRequests")) {
                java.lang.reflect.Field start = area.getClass().getDeclaredField("roundStart");
                start.setAccessible(true);
                java.lang.reflect.Field bet = area.getClass().getDeclaredField("betMillis");
                bet.setAccessible(true);
                java.lang.reflect.Field race = area.getClass().getDeclaredField("raceMillis");
                race.setAccessible(true);
                start.set(area, System.currentTimeMillis() - (Long) bet.get(null) - (Long) race.get(null) + 1000);
            }
        }
    }

    /** In state 0, the left NPC: pet row pet, amount row amount (2 000 ... 100 000). */
    static void bet(int pet, int amount) throws Exception {
        npc(true);
        if (!Emulator.waitFor(() -> state() == 8 && subState() == 1, 5000)) {
            throw new AssertionError("bet menu");
        }
        row(pet);
        Emulator.press(Flow.FIRE);
        Emulator.waitFor(() -> subState() == 2, 3000);
        row(amount);
        Emulator.press(Flow.FIRE);
    }

    /** In state 0: fire on the left (bet) or right (race) NPC. */
    static void npc(boolean left) throws Exception {
        Emulator.press(left ? Flow.LEFT : Flow.RIGHT);
        Emulator.press(Flow.FIRE);
    }

    /** The selected row of the race page's menu, moved by the arrows to row n. */
    static void row(int n) throws Exception {
        Object menu = Emulator.get("unnamed.RaceScreen", "menu");
        while ((Integer) Flow.call(menu, "getSelectedIndex") < n) {
            Emulator.press(Flow.DOWN);
        }
    }
}
