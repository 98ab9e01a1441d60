package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import server.FarmRequests;
import server.GameServer;

/**
 * Map 501, the own farm: fire on a plot opens its task menu; water, clear, harvest, plant, plough,
 * buy a plot; the store (region 18): sell an entry, buy a tool, sell the harvest; and region 4 back
 * to map 500.
 */
public class FarmTest {
    /** Onto plot i of the first block (row 10, columns 17..20), from its left strip. */
    private static void plot(int i) throws Exception {
        int x = (17 + i) * 24;
        FarmWalk.walk(x - 22, x - 11, 212, 235);
    }

    private static int selected() throws Exception {
        return (Integer) Emulator.field(FarmWalk.farmManager(), "selectedSpot");
    }

    @Test
    public void tendTheFarmBuyAPlotSellAndLeave() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        FarmRequests.Farm farm = FarmWalk.farm(server, "alice");
        farm.stock.put(40, 2);
        farm.bag.put(51, 1); // a watering can
        FarmRequests.Plot ripe = farm.plots.get(0), dry = farm.plots.get(2);
        ripe.seed = 40;
        ripe.seconds = 4;
        ripe.left = 5;
        ripe.flags = FarmRequests.DRY; // untended: one unit less
        ripe.planted = System.currentTimeMillis() - 10000;
        dry.seed = 41;
        dry.seconds = 120;
        dry.left = 4;
        dry.flags = FarmRequests.DRY;
        dry.planted = System.currentTimeMillis();
        dry.ploughed = true;
        Flow.login("alice", "abc");
        assertTrue(Flow.worldMap());
        FarmWalk.toHub();
        assertTrue(FarmWalk.region(9, 9, FarmWalk.left(500))); // my farm
        assertTrue(FarmWalk.onMap(501));

        // The growing dry plot: booster (3), water (5), weed (1), clear (11); right, fire waters it.
        plot(2);
        assertEquals(2, selected());
        Emulator.press(Flow.FIRE);
        assertEquals("[3, 5, 1, 11]", FarmWalk.menu());
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.FIRE);
        assertTrue("watered", Emulator.waitFor(() -> (dry.flags & FarmRequests.DRY) == 0, 3000));
        assertEquals(Integer.valueOf(0), farm.bag.get(51));
        // Fire again: booster (3), weed (1), clear (11); clear takes the crop off the plot (823).
        Emulator.press(Flow.FIRE);
        assertEquals("[3, 1, 11]", FarmWalk.menu());
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.FIRE);
        assertTrue("cleared", Emulator.waitFor(() -> dry.seed == 0, 3000));

        // The ripe plot, left dry, offers water (5), harvest (6), weed (1), clear (11). With the can
        // used up, water is refused on the client (string 117); right, fire harvests.
        plot(0);
        assertEquals(0, selected());
        Emulator.press(Flow.FIRE);
        assertEquals(30, FarmWalk.state());
        assertEquals("[5, 6, 1, 11]", FarmWalk.menu());
        Emulator.press(Flow.FIRE);
        assertEquals(Flow.string(117), FarmWalk.message());
        Emulator.press(Flow.RIGHT_SOFT);
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.FIRE);
        assertTrue("harvested", Emulator.waitFor(() -> Integer.valueOf(4).equals(farm.bag.get(140)), 3000));

        // The empty ploughed plot: plant (2) opens the seed list; fire plants the first seed.
        plot(1);
        assertEquals(1, selected());
        Emulator.press(Flow.FIRE);
        assertEquals("[2]", FarmWalk.menu());
        Emulator.press(Flow.FIRE);
        assertEquals(28, FarmWalk.state());
        Emulator.press(Flow.FIRE);
        assertTrue("planted", Emulator.waitFor(() -> farm.plots.get(1).seed == 40, 3000));
        assertEquals(Integer.valueOf(1), farm.stock.get(40));
        // It ripens (4 s) while the player stays: the farm comes again (-802), entered anew.
        assertTrue("ripe on screen", Emulator.waitFor(() -> {
            Object[] spots = (Object[]) Emulator.field(FarmWalk.farmManager(), "farmSpots");
            return spots != null && spots[1] != null && (Boolean) Flow.call(spots[1], "isDone");
        }, 5000));
        assertTrue(FarmWalk.onMap(501));

        // The unploughed plot offers plough (0) only.
        plot(3);
        Emulator.press(Flow.FIRE);
        assertEquals("[0]", FarmWalk.menu());
        Emulator.press(Flow.FIRE);
        assertTrue("ploughed", Emulator.waitFor(() -> farm.plots.get(3).ploughed, 3000));

        // The button on the cell after the last plot (row 11, column 17) buys a plot for its price
        // (100); it moves on a cell, and the next plot (200) is refused (103).
        FarmWalk.walk(386, 397, 236, 259);
        assertEquals(-2, selected());
        Emulator.press(Flow.FIRE);
        assertTrue("bought", Emulator.waitFor(() -> farm.plots.size() == 5, 3000));
        assertEquals(100, farm.money);
        assertTrue(Emulator.waitFor(() -> (Integer) Emulator.field(FarmWalk.farmManager(), "spotCount") == 5, 3000));
        FarmWalk.walk(410, 421, 236, 259);
        assertEquals(-2, selected());
        Emulator.press(Flow.FIRE);
        assertTrue(Emulator.waitFor(() -> Flow.string(103).equals(FarmWalk.message()), 3000));
        assertEquals(5, farm.plots.size());

        // Region 18, the store: fire on the first entry (the seed left) sells it at half its price.
        assertTrue(FarmWalk.region(19, 6, () -> FarmWalk.state() == 29));
        Emulator.press(Flow.FIRE);
        assertTrue("sold", Emulator.waitFor(() -> !farm.stock.containsKey(40), 3000));
        assertEquals(105, farm.money);
        // It leaves the list; right past the harvest in the bag (it came with the farm) to the first
        // tool: fire asks (105), left soft buys it (818).
        Object dialog = Emulator.field(FarmWalk.farmManager(), "dialog");
        assertTrue(Emulator.waitFor(() -> !Integer.valueOf(40).equals(Flow.call(dialog, "getSelectedItemId")), 3000));
        for (int i = 0; i < 3 && !Integer.valueOf(50).equals(Flow.call(dialog, "getSelectedItemId")); i++) {
            Emulator.press(Flow.RIGHT);
        }
        assertEquals(50, Flow.call(dialog, "getSelectedItemId"));
        Emulator.press(Flow.FIRE);
        assertEquals(Flow.string(105), FarmWalk.message());
        Emulator.press(Flow.LEFT_SOFT);
        assertTrue("bought", Emulator.waitFor(() -> Integer.valueOf(1).equals(farm.bag.get(50)), 3000));
        assertEquals(97, farm.money);
        // The tools' tab (the store's) offers left soft "sell all": it asks, left soft again sells the
        // whole harvest (824), 4 at 4, and clears the tools' tab, the list's last.
        assertEquals(Flow.string(364), ((List<?>) Emulator.field(dialog, "items")).get((Integer) Emulator.field(dialog, "selectedIndex")));
        assertEquals("B\u00e1n h\u1ebft", ((String[]) Emulator.get("unnamed.GameScreen2", "softKeyLabels"))[0]);
        Emulator.press(Flow.LEFT_SOFT);
        assertEquals("B\u1ea1n c\u00f3 mu\u1ed1n b\u00e1n h\u1ebft n\u00f4ng s\u1ea3n kh\u00f4ng?", FarmWalk.message());
        Emulator.press(Flow.LEFT_SOFT);
        assertTrue(Emulator.waitFor(() -> "+16".equals(FarmWalk.message()), 3000));
        assertEquals(113, farm.money);
        assertFalse(farm.bag.containsKey(140));
        Emulator.press(Flow.RIGHT_SOFT);
        assertFalse((Boolean) Flow.call(FarmWalk.farmManager(), "isDialogOpen"));

        assertTrue(FarmWalk.region(22, 12, FarmWalk.left(501)));
        assertTrue(FarmWalk.onMap(500));
    }
}
