/*
 * Enters the race page and joins room 1, where the stake starts at 1 000 and alice, as owner, may
 * bet with no other players. It then leaves with the right soft key and waits for the refreshed
 * list.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The room list from state 0's menu: join room 1 (alice owns it), then leave it. */
public class RaceRoomTest {
    @Test
    public void theMenuOpensTheRoomListWhereARoomIsJoinedAndLeft() throws Exception {
        Race.enter();
        Race.joinRoom1();
        assertEquals(1000L, Emulator.get("unnamed.RaceScreen", "betAmount"));
        assertTrue("the owner", (Boolean) Emulator.field(Emulator.currentPage(), "canBet"));
        assertEquals(0, Race.players().size());
        Emulator.press(Flow.RIGHT_SOFT);
        assertTrue(Race.inState(2));
        assertTrue("room 1 is empty again", Emulator.waitFor(() -> {
            java.util.Vector rooms = (java.util.Vector) Emulator.get("unnamed.RaceScreen", "rooms");
            // Element 3 of each room's row holds its player count.
            return rooms != null && (Integer) ((Object[]) rooms.elementAt(0))[3] == 0;
        }, 5000));
    }
}
