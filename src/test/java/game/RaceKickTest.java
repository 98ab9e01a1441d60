package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** The owner kicks a player: he gets -453 false with the owner's name and is out of the room. */
public class RaceKickTest {
    @Test
    public void theOwnerKicksBobOutOfRoom1() throws Exception {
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
    }
}
