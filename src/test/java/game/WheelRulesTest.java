package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

import server.GameServer;

/** A spin the account cannot pay for changes nothing; a server error spins the wheel onto a blank sector. */
public class WheelRulesTest {
    @Test
    public void tooLittleMoneyThenAnError() throws Exception {
        GameServer server = WheelTest.openWheel(WheelTest.COST - 1);
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.LEFT_SOFT);
        assertTrue(Emulator.waitFor(() -> Flow.string(378).equals(WheelTest.message()), 3000));
        assertEquals(-1, WheelTest.screen("spinTimer"));
        assertEquals(WheelTest.COST - 1, WheelTest.wheel(server).money(server.account("alice")));
        Emulator.press(Flow.FIRE);

        // The server forgets that this connection opened the wheel; after the first confirmation
        // fire spins at once.
        ((Set<?>) Emulator.field(WheelTest.wheel(server), "open")).clear();
        WheelTest.wheel(server).setMoney(server.account("alice"), WheelTest.START);
        Emulator.press(Flow.FIRE);
        assertTrue("spinning", Emulator.waitFor(() -> Flow.string(281).equals(WheelTest.label(1)), 3000));
        Emulator.press(Flow.FIRE);
        assertTrue(Emulator.waitFor(() -> WheelTest.message() != null, 30000));
        assertEquals(Flow.string(379), WheelTest.message());
        assertEquals("a blank sector", 0, ((int[]) WheelTest.screen("sectorTypes"))[(Integer) WheelTest.screen("selectedSector")]);
        assertEquals(WheelTest.START, WheelTest.wheel(server).money(server.account("alice")));
    }
}
