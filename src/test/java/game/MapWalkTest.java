package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walking a map (page 4): the arrows move the avatar a cell a key, the view follows, the exits lead on. */
public class MapWalkTest {
    @Test
    public void arrowsWalkTheViewFollowsAndExitsLeadToTheirMaps() throws Exception {
        Maps.enter("alice");
        Object view = Emulator.field(Maps.screen(), "mapView");
        int x = Maps.x(), y = Maps.y(), viewY = (Integer) Flow.call(view, "getViewY");
        Emulator.press(Flow.LEFT);
        assertEquals(x - 12, Maps.x());
        // Exit 2 at the top of map 0 leads through the curtain (page 22) to map 1, beside its exit 4.
        for (int i = 0; i < 8; i++) {
            Emulator.press(Flow.UP);
        }
        assertTrue("the view follows", viewY < (Integer) Flow.call(view, "getViewY"));
        for (int i = 0; i < 20 && Emulator.pageId() == 4; i++) {
            Emulator.press(Flow.UP);
        }
        assertTrue(Maps.on(1));
        assertTrue("joined map 1 (419)", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen2", "shopId") == 100, 3000));
        // Exit 4 of map 1 leads back to map 0, beside its exit 2.
        for (int i = 0; i < 5 && Emulator.pageId() == 4; i++) {
            Emulator.press(Flow.DOWN);
        }
        assertTrue(Maps.on(0));
        assertTrue(Maps.y() < y);
        // Exit 0 (the way in, at the bottom) leaves the map (420) for the world map.
        Emulator.press(Flow.LEFT);
        for (int i = 0; i < 25 && Emulator.pageId() == 4; i++) {
            Emulator.press(Flow.DOWN);
        }
        assertTrue(Flow.worldMap());
    }
}
