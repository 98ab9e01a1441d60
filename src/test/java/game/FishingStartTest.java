package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A new account fishes from the start: the stand-in started as the README starts it, with a new
 * account's level of 10 (--level=10), an account registered in the client sits, casts and catches.
 */
public class FishingStartTest {
    @Test
    public void aNewAccountOfTheStartLevelSitsCastsAndCatches() throws Exception {
        Flow.startMain("--level=10");
        Flow.register("carol", "abc", "abc", "0123456789");
        assertTrue(Flow.shows(222));
        Flow.login("carol", "abc");
        assertTrue(Flow.page(18));
        Emulator.press(Flow.FIRE); // the avatar as offered
        Fishing.toLake();

        Fishing.stepOnto(5);
        assertTrue("seated, the bait panel open", Emulator.waitFor(() -> Maps.state() == 23 && Fishing.state() == 5, 5000));
        Emulator.press(Flow.FIRE);
        Fishing.reel(true);
        assertTrue("caught", Emulator.waitFor(() -> !"".equals(Emulator.get("unnamed.GameScreen2", "gainText")), 5000));
    }
}
