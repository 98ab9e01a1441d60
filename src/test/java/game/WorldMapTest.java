/*
 * Checks navigation on the world map and entry into one of its areas, with a second player already
 * inside. Bob logs in over a raw socket and joins the map, then alice logs in through the emulator
 * and walks the node selection with the arrow keys. Pressing fire should show the curtain page and
 * load map 300. Bob should then be the only other user alice's client lists.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.junit.Test;

import server.GameServer;
import unnamed.PasswordHasher;

/** The world map: the arrow keys move between the areas; fire on one starts its map with the players there. */
public class WorldMapTest {
    private static int node() throws Exception {
        return (Integer) Emulator.field(Emulator.currentPage(), "selectedNode");
    }

    @Test
    public void arrowsMoveBetweenAreasAndFireEntersOneWithThePlayersThere() throws Exception {
        GameServer server = Flow.start();
        // Alice is given a six-slot avatar, and the test expects the world map straight after her
        // login.
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        server.register("bob", "abc", "0123456789");
        // bob, on a second connection, is already in the town's map 300 (zone 0).
        Socket bob = new Socket("127.0.0.1", server.port());
        DataOutputStream out = new DataOutputStream(bob.getOutputStream());
        // Bob logs in with his name and password hashed the way the client sends them.
        Flow.send(out, 1, 13, PasswordHasher.hash("bob"), PasswordHasher.hash("abc"), "0 test", 240, 320, 49, 1600);
        Flow.send(out, 419, 40, 30000, 100, 200);

        Flow.login("alice", "abc");
        assertTrue(Flow.worldMap());
        assertEquals(0, node());
        // Each pair is a key and the node expected after it. Node 0 with RIGHT stays at 0, so a
        // key with no neighbour leaves the selection unchanged.
        int[][] moves = {{Flow.LEFT, 5}, {Flow.UP, 2}, {Flow.RIGHT, 3}, {Flow.DOWN, 0}, {Flow.RIGHT, 0}, {Flow.UP, 3}};
        for (int[] move : moves) {
            Emulator.press(move[0]);
            assertEquals(move[1], node());
        }
        Emulator.press(Flow.FIRE);
        assertTrue("the curtain", Emulator.waitFor(() -> Emulator.pageId() == 22, 3000));
        assertEquals(300, Emulator.get("unnamed.MapData", "selectedIndex"));
        assertTrue("joined map 300 zone 0", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen2", "shopId") == 30000, 8000));
        Object users = Emulator.field(Flow.call(Emulator.type("unnamed.UserManager"), "getInstance"), "users");
        // Alice's client lists exactly one other user and does not count herself.
        assertEquals(1, Flow.call(users, "size"));
        assertEquals("bob", Flow.call(Flow.call(users, "elementAt", 0), "getName"));
        bob.close();
    }
}
