package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import server.FarmRequests;
import server.GameServer;

/**
 * Map 500, the farm hub: region 26 lists the farms, left soft befriends an owner and fire visits
 * one, where a visitor may pick from a ripe plot; region 4 of the farm comes back; region 5 is the
 * seed shop, bought by quantity, its images kept in RMS.
 */
public class FarmHubTest {
    private static boolean shows(String text) throws Exception {
        return Emulator.waitFor(() -> text.equals(FarmWalk.message()), 3000);
    }

    private static void quantity(String text) throws Exception {
        while (((String) Flow.call(Emulator.field(FarmWalk.farmMenu(), "inputField"), "getText")).length() > 0) {
            Emulator.press(Flow.CLEAR);
        }
        Flow.type(text);
        Emulator.press(Flow.FIRE);
    }

    @Test
    public void visitAFarmPickComeBackAndBuySeeds() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        server.register("bob", "abc", "0123456789").avatar = new int[6];
        FarmRequests.Plot ripe = FarmWalk.farm(server, "bob").plots.get(0);
        ripe.seed = 40;
        ripe.seconds = 4;
        ripe.left = 5;
        ripe.planted = System.currentTimeMillis() - 10000;
        for (int id = 1; id <= 2; id++) {
            FarmWalk.farm(server, "bob").animals.add(new FarmRequests.Animal(FarmRequests.BREEDS[1], id));
        }
        FarmRequests.Farm farm = FarmWalk.farm(server, "alice");
        Flow.login("alice", "abc");
        assertTrue(Flow.worldMap());
        FarmWalk.toHub();

        // The list of farms: left soft adds the owner as a friend (401) and closes it; fire visits.
        assertTrue(FarmWalk.region(17, 9, () -> FarmWalk.state() == 25));
        assertEquals("bob", Flow.call(FarmWalk.farmMenu(), "getOwnerName"));
        assertTrue("its rows are drawn", FarmWalk.drawn(FarmWalk.farmMenu(), "paint").contains("bob"));
        Emulator.press(Flow.LEFT_SOFT);
        assertTrue(shows(Flow.string(242) + "bob"));
        Emulator.press(Flow.RIGHT_SOFT);
        assertTrue(FarmWalk.region(17, 9, () -> FarmWalk.state() == 25));
        Emulator.press(Flow.FIRE);
        assertTrue(FarmWalk.onMap(501));
        assertFalse((Boolean) Emulator.get("unnamed.FarmMenu", "isIdle"));
        // On another's farm a ripe plot offers harvest for the owner (6) and picking (7).
        int x = 17 * 24;
        FarmWalk.walk(x - 22, x - 11, 212, 235);
        Emulator.press(Flow.FIRE);
        Object manager = FarmWalk.farmManager();
        assertEquals(2, Emulator.field(manager, "menuSize"));
        assertEquals(7, ((int[]) Emulator.field(manager, "menuOptions"))[1]);
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.FIRE);
        assertTrue("picked", Emulator.waitFor(() -> Integer.valueOf(1).equals(farm.bag.get(140)), 3000));
        assertEquals(4, ripe.left);
        // Right soft picks one of bob's cows, which offers a visitor nothing: left moves no
        // highlight, fire closes the empty menu.
        Emulator.press(Flow.RIGHT_SOFT);
        Emulator.press(Flow.FIRE);
        assertEquals("[]", FarmWalk.menu());
        Emulator.press(Flow.LEFT);
        Emulator.press(Flow.FIRE);
        assertEquals("the empty menu closes", 1, FarmWalk.state());
        assertTrue(FarmWalk.region(22, 12, FarmWalk.left(501)));
        assertTrue(FarmWalk.onMap(500));
        assertTrue((Boolean) Emulator.get("unnamed.FarmMenu", "isIdle"));

        // The seed shop: fire on a seed asks its quantity (state 27): more than 0, money enough.
        assertTrue(FarmWalk.region(13, 5, () -> FarmWalk.state() == 26));
        // The images of the farm and the shop come by 817 and are kept in RMS as Farm<id>.
        assertTrue(Emulator.waitFor(() -> Flow.call(Emulator.type("unnamed.RecordStorage"), "readRecord", "Farm40") != null, 3000));
        Object grid = Emulator.field(FarmWalk.farmMenu(), "farmGrid");
        assertEquals("the seeds' tab", "H\u1ea1t gi\u1ed1ng", ((List<?>) Emulator.field(grid, "items")).get(0));
        Emulator.press(Flow.FIRE);
        assertEquals(27, FarmWalk.state());
        assertTrue("the quantity box", FarmWalk.drawn(FarmWalk.farmMenu(), "paintPanel").contains(Flow.string(464)));
        quantity("0");
        assertTrue(shows(Flow.string(122) + 0));
        quantity("100");
        assertTrue(shows(Flow.string(250)));
        assertEquals(200, farm.money);
        assertTrue(Emulator.waitFor(() -> FarmWalk.state() == 26, 3000));
        Emulator.press(Flow.FIRE);
        quantity("3");
        assertTrue(shows(Flow.string(253)));
        assertEquals(Integer.valueOf(3), farm.stock.get(40));
        assertEquals(170, farm.money);
        // The most the box takes, 1000, is asked for too: more than the money left (250).
        assertTrue(Emulator.waitFor(() -> FarmWalk.state() == 26, 3000));
        Emulator.press(Flow.FIRE);
        quantity("1000");
        assertTrue("1000 is asked for", shows(Flow.string(250)));
        assertEquals(170, farm.money);
    }
}
