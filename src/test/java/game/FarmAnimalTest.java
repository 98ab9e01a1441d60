package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.FarmRequests;
import server.GameServer;

/**
 * The farm's animals: bought one at a time in map 500's shop; on map 501 region 24 collects the
 * produce of kind 1, and fire beside an animal feeds, tends or sells it.
 */
public class FarmAnimalTest {
    @Test
    public void buyCollectFeedTendAndSell() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        FarmRequests.Farm farm = FarmWalk.farm(server, "alice");
        Flow.login("alice", "abc");
        assertTrue(Flow.worldMap());
        FarmWalk.toHub();

        // The shop's second tab holds the animals; fire buys one (the next fire is skipped).
        assertTrue(FarmWalk.region(13, 5, () -> FarmWalk.state() == 26));
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.FIRE);
        assertTrue("chicken", Emulator.waitFor(() -> farm.animals.size() == 1, 3000));
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.FIRE);
        assertTrue("cow", Emulator.waitFor(() -> farm.animals.size() == 2, 3000));
        assertEquals(110, farm.money);
        Emulator.press(Flow.RIGHT_SOFT);

        // Grown: the chicken hungry and dirty, the cow with two units of produce waiting.
        FarmRequests.Animal chicken = farm.animals.get(0), cow = farm.animals.get(1);
        chicken.born -= 100000;
        chicken.flags |= FarmRequests.DIRTY;
        cow.born -= 200000;
        cow.flags = 0;
        farm.supplies.put(60, 1); // chicken feed
        farm.supplies.put(63, 1); // soap
        assertTrue(FarmWalk.region(9, 9, FarmWalk.left(500)));
        assertTrue(FarmWalk.onMap(501));

        // Region 24 collects the cow's produce into the bag; the cow gets hungry and dirty.
        assertTrue(FarmWalk.region(8, 5, () -> FarmWalk.state() == 30));
        assertEquals("[12]", FarmWalk.menu());
        Emulator.press(Flow.FIRE);
        assertTrue("collected", Emulator.waitFor(() -> farm.bag.containsKey(151), 3000));
        assertTrue(farm.bag.toString(), farm.bag.get(151) >= 2);
        assertTrue(Emulator.waitFor(() -> ("+" + farm.bag.get(151) + " Sua").equals(FarmWalk.message()), 3000));
        Emulator.press(Flow.RIGHT_SOFT);
        assertEquals(FarmRequests.HUNGRY | FarmRequests.DIRTY, cow.flags);

        // Beside the chicken: feed (8), tend (9), sell (10).
        assertTrue(FarmWalk.toAnimal());
        Emulator.press(Flow.FIRE);
        assertEquals("[8, 9, 10]", FarmWalk.menu());
        Emulator.press(Flow.FIRE);
        assertTrue("fed", Emulator.waitFor(() -> (chicken.flags & FarmRequests.HUNGRY) == 0, 3000));
        assertEquals(Integer.valueOf(0), farm.supplies.get(60));
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.FIRE);
        assertTrue("washed", Emulator.waitFor(() -> chicken.flags == 0, 3000));
        assertEquals(Integer.valueOf(1), farm.supplies.get(63));
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.LEFT);
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.LEFT_SOFT);
        assertTrue("sold", Emulator.waitFor(() -> farm.animals.size() == 1, 3000));
        assertEquals(155, farm.money);
        assertEquals(1, Flow.call(FarmWalk.farmManager(), "getItemCount"));
    }
}
