/*
 * Helpers that read the map screen (GameScreen2) and its user list through the emulator's
 * reflection. enter() chains the steps a map test needs. It starts the server, registers an
 * account with an avatar, logs in, waits for the world map, and fires into map 0. Peer is a second
 * client on a raw socket. A reader thread queues each length-prefixed frame, and await() takes
 * frames off that queue until one of the asked kind arrives.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.GameServer;
import unnamed.PasswordHasher;

/** Drives the map page (GameScreen2) for the walking, players, chat and menu tests. */
final class Maps {
    static Object screen() throws Exception {
        return Emulator.get("unnamed.GameScreen2", "instance");
    }

    static int state() throws Exception {
        return (Integer) Emulator.field(screen(), "screenState");
    }

    static Object player() throws Exception {
        return Emulator.get("unnamed.GameScreen2", "player");
    }

    static int x() throws Exception {
        return (Integer) Flow.call(player(), "getX");
    }

    static int y() throws Exception {
        return (Integer) Flow.call(player(), "getY");
    }

    /** Page 4 on map id level, past its entry banner (state 1). */
    static boolean on(int level) throws Exception {
        // All three must hold together within 10 s. Page 4 alone is not enough, because the level
        // can still be loading or its banner can still be showing.
        return Emulator.waitFor(() -> Emulator.pageId() == 4 && (Integer) Emulator.field(screen(), "levelId") == level
                && state() == 1, 10000);
    }

    /** Logs in (a new account with an avatar) and enters world-map node 0, map 0. */
    static GameServer enter(String user) throws Exception {
        GameServer server = Flow.start();
        // Giving the account an avatar array makes the login lead to the world map and not to
        // avatar creation.
        server.register(user, "abc", "0123456789").avatar = new int[6];
        Flow.login(user, "abc");
        if (!Flow.worldMap()) {
            throw new AssertionError("world map");
        }
        // Fire on the world map enters its node 0, which is map 0.
        Emulator.press(Flow.FIRE);
        if (!on(0)) {
            throw new AssertionError("map 0");
        }
        return server;
    }

    static Object users() throws Exception {
        return Emulator.field(Flow.call(Emulator.type("unnamed.UserManager"), "getInstance"), "users");
    }

    static int userCount() throws Exception {
        return (Integer) Flow.call(users(), "size");
    }

    static Object user(int i) throws Exception {
        return Flow.call(users(), "elementAt", i);
    }

    /** A second player on a raw socket: logged in, reading every push into a queue. */
    static final class Peer {
        final Socket socket;
        final int id;
        private final DataOutputStream out;
        /**
         * Filled by the reader thread and drained by await on the test thread; the blocking queue
         * hands each frame across safely.
         */
        private final LinkedBlockingQueue<byte[]> packets = new LinkedBlockingQueue<byte[]>();

        Peer(GameServer server, String name) throws IOException {
            id = server.register(name, "abc", "0123456789").id;
            server.account(name).avatar = new int[6];
            socket = new Socket("127.0.0.1", server.port());
            out = new DataOutputStream(socket.getOutputStream());
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            new Thread(() -> {
                try {
                    while (true) {
                        // Each frame is an int length followed by that many bytes. A closed socket
                        // ends the loop through the IOException.
                        byte[] packet = new byte[in.readInt()];
                        in.readFully(packet);
                        packets.add(packet);
                    }
                } catch (IOException closed) {
                    // the test closed the socket
                }
            }).start();
            // Sent only after the reader thread is running, so the server's replies to this login
            // are already being queued.
            send(1, 13, PasswordHasher.hash(name), PasswordHasher.hash("abc"), "0 test", 240, 320, 49, 1600);
        }

        void send(int kind, int module, Object... fields) throws IOException {
            Flow.send(out, kind, module, fields);
        }

        /** The body of the next packet of this kind (others are skipped); null after 5 s (times the slowness). */
        DataInputStream await(int kind) throws Exception {
            // The 5 s limit is scaled by the emulator's patience; the deadline is fixed once, so
            // skipped packets do not extend it.
            long end = System.currentTimeMillis() + Emulator.patience(5000);
            byte[] packet;
            // Waits only for the time still left. Packets of other kinds are dropped from the
            // queue, so a later await cannot see them.
            while ((packet = packets.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                DataInputStream data = new DataInputStream(new ByteArrayInputStream(packet));
                if (data.readInt() == kind) {
                    // The body starts with the kind and then one more int; both are consumed here,
                    // so callers read from the third int on.
                    data.readInt();
                    return data;
                }
            }
            // Reached when no packet of that kind arrived before the deadline.
            return null;
        }
    }
}
