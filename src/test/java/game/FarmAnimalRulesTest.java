package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.FarmRequests;
import server.GameServer;

/**
 * The rules of the animals: a visitor at region 25 may collect for the owner (12) or take one unit
 * (13) into their own bag; on the own farm a growing animal is not sold (91) and feeding needs feed
 * of the animal's kind.
 */
public class FarmAnimalRulesTest {
    @Test
    public void takeOneUnitAsVisitorNoFeedNoSaleWhileGrowing() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        server.register("bob", "abc", "0123456789").avatar = new int[6];
        FarmRequests.Animal laying = new FarmRequests.Animal(FarmRequests.BREEDS[0], 98);
        laying.born -= 130000; // grown (60 s) for 70 s: an egg each 20 s
        laying.flags = 0;
        FarmWalk.farm(server, "bob").animals.add(laying);
        FarmRequests.Farm farm = FarmWalk.farm(server, "alice");
        FarmRequests.Animal young = new FarmRequests.Animal(FarmRequests.BREEDS[0], 99);
        young.born += 240000; // growing for the whole test, however slow the machine: its growing up reloads the farm
        farm.animals.add(young);
        farm.supplies.put(61, 1); // cow feed
        Flow.login("alice", "abc");
        assertTrue(Flow.worldMap());
        FarmWalk.toHub();
        assertTrue(FarmWalk.region(17, 9, () -> FarmWalk.state() == 25));
        Emulator.press(Flow.FIRE);
        assertTrue(FarmWalk.onMap(501));

        assertTrue(FarmWalk.region(11, 5, () -> FarmWalk.state() == 30));
        assertEquals("[12, 13]", FarmWalk.menu());
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.FIRE);
        assertTrue("taken", Emulator.waitFor(() -> Integer.valueOf(1).equals(farm.bag.get(150)), 3000));
        assertEquals(laying.born + (60 + 20) * 1000, laying.since); // its eggs count one period later
        assertEquals(0, laying.flags);
        Emulator.press(Flow.RIGHT_SOFT);
        assertTrue(FarmWalk.region(22, 12, FarmWalk.left(501)));
        assertTrue(FarmWalk.onMap(500));

        assertTrue(FarmWalk.region(9, 9, FarmWalk.left(500)));
        assertTrue(FarmWalk.onMap(501));
        assertTrue(FarmWalk.toAnimal());
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.FIRE);
        assertEquals(Flow.string(99) + Flow.string(84), FarmWalk.message());
        Emulator.press(Flow.RIGHT_SOFT);
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.LEFT);
        Emulator.press(Flow.FIRE);
        assertEquals(Flow.string(91), FarmWalk.message());
        assertEquals(1, farm.animals.size());
        assertEquals(FarmRequests.HUNGRY, young.flags);
    }
}
