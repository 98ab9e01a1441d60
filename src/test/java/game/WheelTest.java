/*
 * Drives the wheel of fortune end to end and offers helpers that WheelRulesTest reuses. openWheel
 * sets alice's balance in the server's wheel area before login, walks her onto region 27 and opens
 * page 24; the test then confirms the cost, spins, slows, checks the stopped sector against the
 * server's target and the new balance, opens the prize table and leaves. Client state is read
 * through Emulator reflection, the server's through the area that wheel finds.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

import server.GameServer;
import server.WheelRequests;

/** The wheel of fortune (page 24): map 0's region 27 opens it; fire confirms the cost and spins, fire again slows it. */
public class WheelTest {
    /**
     * COST appears as 2.000 in the cost prompt; PRIZES is indexed by target sector minus one,
     * target 0 being a blank sector worth nothing.
     */
    static final int COST = 2000, START = 50000;
    static final int[] PRIZES = {100000, 50000, 20000, 10000, 5000, 1000};

    static WheelRequests wheel(GameServer server) throws Exception {
        // GameServer keeps its areas in a private list, so reflection finds the first one that
        // handles wheel requests; none at all fails the test.
        Field areas = GameServer.class.getDeclaredField("areas");
        areas.setAccessible(true);
        for (Object area : (List<?>) areas.get(server)) {
            if (area instanceof WheelRequests) {
                return (WheelRequests) area;
            }
        }
        throw new AssertionError("no wheel area");
    }

    static Object screen(String field) throws Exception {
        return Emulator.get("unnamed.WheelScreen", field);
    }

    /** The wheel's message while shown, else null. */
    static String message() throws Exception {
        return Flow.shown(Emulator.field(Emulator.currentPage(), "wheel"));
    }

    static String label(int i) throws Exception {
        return ((String[]) Emulator.field(Emulator.currentPage(), "buttonLabels"))[i];
    }

    /** Logs in, enters map 0 from the world map, walks onto region 27 and picks row 1 of its dialog. */
    static GameServer openWheel(int money) throws Exception {
        GameServer server = Flow.start();
        GameServer.Account alice = server.register("alice", "abc", "0123456789");
        alice.avatar = new int[6];
        wheel(server).setMoney(alice, money);
        Flow.login("alice", "abc");
        assertTrue(Flow.worldMap());
        Emulator.press(Flow.FIRE);
        assertTrue(Flow.page(4));
        Object player = Emulator.get("unnamed.GameScreen2", "player");
        // Region 27 is the square around (444, 132); the player's probe is (x + 11, y + 34).
        for (int i = 0; i < 30 && (Integer) Flow.call(player, "getX") < 432; i++) {
            Emulator.press(Flow.RIGHT);
        }
        for (int i = 0; i < 30 && (Integer) Emulator.field(Emulator.currentPage(), "screenState") != 47; i++) {
            Emulator.press(Flow.UP);
        }
        // The dialog opens on row 1.
        Emulator.press(Flow.FIRE);
        assertTrue(Flow.page(24));
        return server;
    }

    @Test
    public void confirmTheCostSpinSlowAndStopOnTheSectorWonThenPrizeTableAndBack() throws Exception {
        GameServer server = openWheel(START);
        Emulator.press(Flow.FIRE);
        assertEquals(Flow.string(477) + "2.000" + Flow.string(337), message());
        Emulator.press(Flow.LEFT_SOFT);
        assertTrue("spinning", Emulator.waitFor(() -> Flow.string(281).equals(label(1)), 3000));
        assertEquals("at full speed", 3, screen("spinTimer"));
        Emulator.press(Flow.FIRE);
        // A second fire raises spinTimer above its full-speed 3 and empties the button label.
        assertTrue("a second fire slows the wheel", (Integer) screen("spinTimer") > 3);
        assertEquals("", label(1));
        assertTrue("the result", Emulator.waitFor(() -> message() != null, 30000));
        int target = (Integer) Emulator.field(Emulator.currentPage(), "targetSector");
        int[] types = (int[]) screen("sectorTypes");
        assertEquals("stopped on the sector won", target, types[(Integer) screen("selectedSector")]);
        // For example target 2 pays PRIZES[1], 50000, and the balance becomes 50000 - 2000 + 50000
        // = 98000; a blank sector leaves 48000.
        int amount = target == 0 ? 0 : PRIZES[target - 1];
        String[] labels = (String[]) screen("sectorLabels");
        assertEquals(Flow.string(380) + labels[target] + Flow.string(377) + Flow.call(Emulator.type("unnamed.CountdownTimer"),
                "formatGrouped", (long) amount) + Flow.string(337), message());
        assertEquals(START - COST + amount, wheel(server).money(server.account("alice")));
        Emulator.press(Flow.FIRE);
        assertEquals(Flow.string(282), label(1));

        Emulator.press(Flow.LEFT_SOFT);
        // The prize table lists lines separated by |, starting with the two largest prizes.
        assertTrue(message().startsWith(Flow.string(478) + "100.000" + Flow.string(337) + "|" + Flow.string(479) + "50.000"));
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.RIGHT_SOFT);
        assertTrue(Flow.page(4));
        assertEquals(0, Emulator.field(Emulator.currentPage(), "levelId"));
    }
}
