package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/** The race: bet limits, betting closed while racing, the race run with its results, the winnings in the rankings. */
public class RaceResultTest {
    private static int[] odds() throws Exception {
        return (int[]) Emulator.get("unnamed.RaceScreen", "petOdds");
    }

    @Test
    public void betsAreLimitedTheRaceRunsAndTheWinnerIsPaidThePool() throws Exception {
        GameServer server = Race.enter();
        // no race has run yet
        Race.npc(false);
        assertTrue(Race.says(296));
        Emulator.press(Flow.RIGHT_SOFT);
        // 100 000 is more than the 50 000 held: refused, back to state 0
        Race.bet(0, 4);
        assertTrue(Race.says(378));
        assertTrue(Race.inState(0));
        Emulator.press(Flow.RIGHT_SOFT);
        // 5 000 on each pet: the winner's stake takes the whole pool of 30 000
        for (int pet = 0; pet < 6; pet++) {
            final int placed = pet;
            Race.bet(pet, 1);
            assertTrue(Emulator.waitFor(() -> odds().length == 12 && odds()[2 * placed + 1] == 5000 && Race.subState() == 1, 5000));
            Emulator.press(Flow.RIGHT_SOFT);
            assertTrue(Race.inState(0));
        }
        Race.closeBetting(server);
        Race.npc(true);
        assertTrue("betting is closed while racing", Race.says(290));
        Emulator.press(Flow.RIGHT_SOFT);
        Thread.sleep(1500);
        Race.npc(false);
        assertTrue("the race", Race.inState(7));
        int[] order = (int[]) Emulator.get("unnamed.RaceScreen", "finishOrder");
        assertEquals(6, order.length);
        assertTrue("the results", Emulator.waitFor(() -> Race.state() == 9, 40000));
        assertArrayEquals(order, (int[]) Emulator.get("unnamed.RaceScreen", "finishOrder"));
        assertTrue(Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.RaceScreen", "revealY") < (Integer) Emulator.get("unnamed.RaceScreen", "resultY"), 10000));
        Emulator.press(Flow.RIGHT_SOFT);
        assertTrue(Race.inState(0));
        // the all-time winners: alice
        Emulator.press(Flow.LEFT_SOFT);
        Race.row(2);
        Emulator.press(Flow.FIRE);
        assertTrue(Race.inState(11));
        Object menu = Emulator.get("unnamed.RaceScreen", "resultMenu");
        Object row = ((java.util.Vector) ((java.util.Vector[]) Emulator.field(menu, "subItems"))[0]).elementAt(0);
        assertEquals(server.account("alice").id, Emulator.field(row, "id"));
    }
}
