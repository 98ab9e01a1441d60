package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A room's stake: from 1 to 100 000 (the client), and no more than a player in the room holds (the server). */
public class RaceStakeTest {
    @Test
    public void theStakeIsLimited() throws Exception {
        Race.enter();
        Race.joinRoom1();
        Emulator.press(Flow.LEFT_SOFT);
        Emulator.press(Flow.FIRE);
        assertTrue(Race.inState(5));
        Flow.type("0");
        Emulator.press(Flow.FIRE);
        assertTrue(Race.says(122));
        Flow.type("100001");
        Emulator.press(Flow.FIRE);
        assertTrue(Race.says(123));
        assertEquals(5, Race.state());
        // 60 000 is more than alice's 50 000: the stake stays 1 000
        Flow.type("60000");
        Emulator.press(Flow.FIRE);
        assertTrue(Race.says(312));
        assertTrue(Emulator.waitFor(() -> (Long) Emulator.get("unnamed.RaceScreen", "betAmount") == 1000L, 5000));
        assertEquals(3, Race.state());
    }
}
