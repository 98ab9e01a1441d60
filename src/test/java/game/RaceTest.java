package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pet race from map 1's exit 2: the banner's timer, betting, the rankings, help and back to map 1. */
public class RaceTest {
    @Test
    public void betOnAPetThenRankingsHelpAndBackToMap1() throws Exception {
        Race.enter();
        assertTrue("the timer", Emulator.waitFor(() -> !"".equals(Emulator.field(Emulator.currentPage(), "timerText")), 3000));
        // left NPC: the round's six pets (kind 2) with the bets on each
        Race.npc(true);
        assertTrue(Race.inState(8));
        assertTrue(Emulator.waitFor(() -> Race.subState() == 1 && ((int[]) Emulator.get("unnamed.RaceScreen", "petOdds")).length == 12, 5000));
        assertEquals(Flow.string(611), ((java.util.Vector) Emulator.field(Emulator.get("unnamed.RaceScreen", "menu"), "items")).elementAt(0));
        Race.row(3);
        Emulator.press(Flow.FIRE);
        assertTrue(Emulator.waitFor(() -> Race.subState() == 2, 3000));
        Race.row(1);
        Emulator.press(Flow.FIRE);
        assertTrue("5 000 on pet 3", Emulator.waitFor(() -> ((int[]) Emulator.get("unnamed.RaceScreen", "petOdds"))[7] == 5000 && Race.subState() == 1, 5000));
        Emulator.press(Flow.RIGHT_SOFT);
        assertTrue(Race.inState(0));
        // menu: all-time winners (none yet), then help's three pages
        Emulator.press(Flow.LEFT_SOFT);
        assertTrue(Race.inState(1));
        assertTrue("the menu's five rows on the screen, above the bottom bar", Emulator.waitFor(() -> {
            Object menu = Emulator.get("unnamed.RaceScreen", "menu");
            return ((java.util.Vector) Emulator.field(menu, "items")).size() == 5 && (Integer) Emulator.field(menu, "y") > 0;
        }, 3000));
        Race.row(2);
        Emulator.press(Flow.FIRE);
        assertTrue(Race.says(390));
        Emulator.press(Flow.RIGHT_SOFT);
        Race.row(3);
        Emulator.press(Flow.FIRE);
        assertTrue(Race.inState(10));
        for (int page = 1; page <= 4; page++) { // fire turns the page, the third back to the first
            final int shown = (page - 1) % 3 + 1;
            assertTrue("help page " + shown, Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.RaceScreen", "helpPage") == shown, 3000));
            Emulator.press(Flow.FIRE);
        }
        Emulator.press(Flow.RIGHT_SOFT);
        assertTrue(Race.inState(0));
        Emulator.press(Flow.RIGHT_SOFT);
        assertTrue("back on map 1", Emulator.waitFor(() -> Emulator.pageId() == 4 && (Integer) Emulator.get("unnamed.MapData", "selectedIndex") == 1, 8000));
    }
}
