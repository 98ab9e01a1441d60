package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * The owner kicks a player: he gets -453 false with the owner's name and is out of the room. Then bob
 * owns the room and kicks alice: she is told so (192) on the room list.
 */
public class RaceKickTest {
    @Test
    public void theOwnerKicksBobOutOfRoom1ThenBobKicksAlice() throws Exception {
        server.GameServer server = Race.enter();
        Race.joinRoom1();
        TablePeer bob = Race.bobJoins(server);
        Emulator.press(Flow.LEFT_SOFT);
        assertTrue(Race.inState(4));
        Race.row(1);
        Emulator.press(Flow.FIRE); // the players' list
        Emulator.press(Flow.FIRE); // bob
        assertTrue(Race.inState(3));
        assertEquals(0, Race.players().size());
        DataInputStream kicked = bob.packet(-453, 0);
        assertFalse(kicked.readBoolean());
        assertEquals("alice", Flow.readString(kicked));
        // the room list bob asks for: alice alone in room 1
        bob.send(443, 40);
        DataInputStream rooms = bob.packet(-443, 0);
        assertEquals(12, rooms.readInt());
        Flow.readString(rooms);
        rooms.readInt();
        rooms.readLong();
        assertEquals(1, rooms.readInt());
        Emulator.press(Flow.RIGHT_SOFT); // alice leaves: bob is in first
        assertTrue(Race.inState(2) && Emulator.waitFor(() -> Emulator.get("unnamed.RaceScreen", "rooms") != null, 5000));
        bob.send(445, 40, "1");
        assertTrue(bob.packet(-445, 1) != null);
        Emulator.press(Flow.FIRE);
        assertTrue(Race.inState(3));
        Object list = Emulator.get("unnamed.RaceScreen", "rooms");
        bob.send(453, 40, "1", "alice");
        assertTrue(Race.inState(2) && Emulator.waitFor(() -> Emulator.get("unnamed.RaceScreen", "rooms") != null
                && Emulator.get("unnamed.RaceScreen", "rooms") != list, 5000));
        assertTrue("the kick message over the room list", Race.says(192));
    }
}
