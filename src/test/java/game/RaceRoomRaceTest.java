package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import server.GameServer;

/**
 * Alice and bob race in room 1 at a stake of 3 000, each with the pet bought in a shop: each pays it
 * and one takes the pool of 6 000. Alice's pet in, the item shop opens, and her purchase shows her
 * balance.
 */
public class RaceRoomRaceTest {
    @Test
    public void bothReadyTheRaceRunsThePoolIsPaidAndTheShopOpens() throws Exception {
        GameServer server = Race.enter();
        // the free race takes bets all along: its shop opens after the room race (462)
        java.lang.reflect.Field bets = Class.forName("server.RaceRequests").getField("betMillis");
        bets.setAccessible(true);
        bets.set(null, 600000L);
        Race.joinRoom1();
        TablePeer bob = Race.bobJoins(server);
        Emulator.press(Flow.LEFT_SOFT);
        Emulator.press(Flow.FIRE); // the stake
        assertTrue(Race.inState(5));
        Flow.type("3000");
        Emulator.press(Flow.FIRE);
        assertTrue(Race.says(189));
        Emulator.press(Flow.RIGHT_SOFT);
        bob.send(448, 40, "1", true);
        assertTrue(Emulator.waitFor(() -> ((Object[]) Race.players().elementAt(0))[3] == Boolean.TRUE
                && !(Boolean) Emulator.get("unnamed.RaceScreen", "messageShown"), 5000));
        Emulator.press(Flow.FIRE); // alice ready: the race
        assertTrue(Race.inState(6));
        assertTrue("bob's puppy and alice's cat run", Emulator.waitFor(() -> {
            Object[] pets = (Object[]) Emulator.get("unnamed.RaceScreen", "pets");
            return pets.length == 2 && pets[0] != null && pets[1] != null;
        }, 3000));
        assertTrue(bob.packet(-449, 0) != null);
        assertTrue("alice's pet is in: the shop", Emulator.waitFor(() -> Race.state() == 14, 40000));
        Emulator.press(Flow.FIRE); // pet 1
        assertTrue(Race.inState(12));
        Thread.sleep(1000);
        assertEquals("462 went out once: no later reply reopens the shop", 12, Race.state());
        Emulator.press(Flow.FIRE); // item 1, 200
        assertTrue(Race.inState(13));
        Flow.type("1");
        Emulator.press(Flow.FIRE);
        bob.send(463, 40, 0, 1, 1);
        DataInputStream bought = bob.packet(-463, 0);
        assertTrue(bought.readBoolean());
        int bobs = bought.readInt();
        assertTrue("one of them won", bobs == 46800 || bobs == 52800);
        String alices = Flow.string(386) + (99600 - bobs);
        assertTrue(Emulator.waitFor(() -> {
            String shown = Flow.shown(Emulator.get("unnamed.RaceScreen", "messageDialog"));
            return shown != null && shown.contains(alices);
        }, 5000));
    }
}
