/*
 * Seats alice at table 1 of room 1 after bob has claimed it, has bob's connection send the kick,
 * and checks that the kick text appears while her slot name clears, then that the text is still
 * there after a pause.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/** Bob owns table 1 and kicks alice (320): she is back in the lobby and the kick message (192) stays shown. */
public class TableKickTest {
    @Test
    public void theOwnerKicksAlice() throws Exception {
        GameServer server = TableTest.hall();
        TablePeer bob = TableTest.bobAtTable(server);
        TableTest.lobby();
        TableTest.seat();
        // Waiting for two seated units makes sure bob's seat is known before he kicks.
        assertTrue(Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen", "unitCount") == 2, 5000));
        bob.send(320, 33, "TL000100", "alice");
        Object dialog = Emulator.field(Emulator.get("unnamed.GameScreen", "instance"), "dialogBox");
        String kicked = Flow.string(192);
        assertTrue("told", Emulator.waitFor(() -> kicked.equals(Flow.shown(dialog)) && Emulator.get("unnamed.GameScreen", "slotName") == null, 5000));
        Thread.sleep(Emulator.patience(500));
        assertEquals("still shown over the lobby", kicked, Flow.shown(dialog));
        bob.close();
    }
}
