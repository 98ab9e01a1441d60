/*
 * Checks one client's view of another player in the same map. Bob joins over a raw socket, and the
 * client counts him in its user list. Bob then receives alice's one-cell walk, moves beside her,
 * is focused by right soft, and leaves.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import server.GameServer;

/** Other players in a map: a second client sees the first walk; its arrival, walk and leaving show. */
public class MapPlayersTest {
    @Test
    public void playersArriveWalkAreFocusedAndLeave() throws Exception {
        GameServer server = Maps.enter("alice");
        int alice = server.account("alice").id;
        Maps.Peer bob = new Maps.Peer(server, "bob");
        // 419 with zone 0 at (300, 256) adds bob to the map alice is on.
        bob.send(419, 40, 0, 300, 256);
        assertTrue("bob arrives (-419 sub 2)", Emulator.waitFor(() -> Maps.userCount() == 1, 3000));
        assertEquals("bob", Flow.call(Maps.user(0), "getName"));

        // One step left makes the client report its position; bob gets it as 424 with 0, alice's
        // id, then x and y equal to her new coordinates.
        Emulator.press(Flow.LEFT);
        DataInputStream moved = bob.await(424);
        assertEquals(0, moved.readInt());
        assertEquals(alice, moved.readInt());
        assertEquals(Maps.x(), moved.readInt());
        assertEquals(Maps.y(), moved.readInt());

        // Puts bob one 12 px cell to alice's right; the wait is longer because his avatar walks
        // there instead of jumping.
        bob.send(424, 40, Maps.x() + 12, Maps.y());
        assertTrue("bob walks beside alice", Emulator.waitFor(() -> (Integer) Flow.call(Maps.user(0), "getX") == Maps.x() + 12, 5000));
        Emulator.press(Flow.RIGHT_SOFT);
        // Right soft focuses bob, the only user, so focusUserId holds his id.
        assertEquals(bob.id, Emulator.field(Maps.screen(), "focusUserId"));

        bob.send(420, 40, 0);
        assertTrue("bob leaves (-420)", Emulator.waitFor(() -> Maps.userCount() == 0, 3000));
        bob.socket.close();
    }
}
