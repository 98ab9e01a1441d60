package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/**
 * The exchange of map 301 (region 28; 118, 119): the rates row, xu to ngoc, and ngoc to xu where
 * the amount's box takes digits only, so a letter typed is refused.
 */
public class SocialExchangeTest {
    private static String shown() throws Exception {
        return Flow.shown(Emulator.field(Social.screen(), "messageBox"));
    }

    private static void row(int index) throws Exception {
        Social.region(18, 5);
        assertTrue("the exchange menu", Emulator.waitFor(() -> Social.state() == 82, 3000));
        for (int i = 0; i < 3 && (Integer) Emulator.field(Emulator.field(Social.screen(), "subMenu"), "scrollOffset") != index; i++) {
            Emulator.press(Flow.DOWN);
        }
        Emulator.press(Flow.FIRE);
    }

    private static boolean says(String text) throws Exception {
        return Emulator.waitFor(() -> shown() != null && shown().startsWith(text), 5000);
    }

    @Test
    public void ratesXuToNgocAndDigitsOnlyNgocToXu() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        Social.enterTown("alice");
        // Region 13 of map 300, cell (22, 2), is the door of the hall, map 301.
        for (int i = 0; i < 40 && FarmWalk.x() < 22 * 24 - 8; i++) {
            Emulator.press(Flow.RIGHT);
        }
        for (int i = 0; i < 30 && (Integer) Emulator.field(Social.screen(), "levelId") == 300; i++) {
            Emulator.press(Flow.UP);
        }
        assertTrue("map 301", Maps.on(301));

        row(2);
        assertTrue("the rates (-118)", says("1 ngọc = 10 xu|Xu: 500|Ngọc: 20"));
        Emulator.press(Flow.RIGHT_SOFT);
        Emulator.press(Flow.DOWN);

        row(1);
        assertEquals(84, Social.state());
        Flow.type("120");
        Emulator.press(Flow.FIRE);
        assertTrue(says("Đã đổi 120 xu lấy 12 ngọc."));
        Emulator.press(Flow.RIGHT_SOFT);
        Emulator.press(Flow.DOWN);

        row(0);
        assertEquals(83, Social.state());
        Flow.type("x5");
        assertEquals("5", Flow.call(Emulator.field(Social.screen(), "inputBox"), "getText"));
        Emulator.press(Flow.FIRE);
        assertTrue(says("Đã đổi 5 ngọc lấy 50 xu."));
        Emulator.press(Flow.RIGHT_SOFT);
        Emulator.press(Flow.DOWN);

        // An amount past an int is not sent: the box closes onto the map, the balance as it was.
        row(1);
        Flow.type("99999999999");
        Emulator.press(Flow.FIRE);
        assertTrue("back on the map", Emulator.waitFor(() -> Social.state() == 1, 3000));
        Emulator.press(Flow.DOWN);
        row(2);
        assertTrue(says("1 ngọc = 10 xu|Xu: 430|Ngọc: 27"));
    }
}
