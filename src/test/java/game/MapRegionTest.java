package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/** Region 10 of a map lists its zones (430); fire on another zone moves there (419). Snow of weatherMode 3. */
public class MapRegionTest {
    @Test
    public void regionTenListsTheZonesAndFireMovesToOne() throws Exception {
        GameServer server = Maps.enter("alice");
        // bob is in zone 1 of map 0 (code 1).
        Maps.Peer bob = new Maps.Peer(server, "bob");
        bob.send(419, 40, 1, 100, 200);
        // Region 10 of map 0 is cell (8, 5): walk left and up onto it.
        for (int i = 0; i < 12 && Maps.x() > 192; i++) {
            Emulator.press(Flow.LEFT);
        }
        for (int i = 0; i < 20 && Maps.state() == 1; i++) {
            Emulator.press(Flow.UP);
        }
        assertTrue("the zone grid (-430)", Emulator.waitFor(() -> Maps.state() == 3 && Emulator.field(Maps.screen(), "cellGrid") != null, 3000));
        int[] zones = (int[]) Emulator.field(Emulator.field(Maps.screen(), "cellGrid"), "cellValues");
        assertEquals(10, zones.length);
        assertEquals(1, zones[0]);
        assertEquals(1, zones[1]);
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.FIRE);
        assertTrue("zone 2 of map 0 with bob", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen2", "shopId") == 1
                && Maps.userCount() == 1, 3000));
        bob.socket.close();
    }
}
