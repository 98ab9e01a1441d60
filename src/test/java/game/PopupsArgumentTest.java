package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The stand-in started with --popups: a login with an avatar brings the world map's three kinds of popup. */
public class PopupsArgumentTest {
    @Test
    public void theLoginSendsAPlainATopUpAndAVipPopup() throws Exception {
        Flow.startMain("--popups");
        Flow.register("alice", "abc", "abc", "0123456789");
        assertTrue(Flow.shows(222));
        Flow.login("alice", "abc");
        assertTrue(Flow.page(18));
        Emulator.press(Flow.FIRE); // the avatar
        assertTrue(Flow.worldMap());
        Flow.menu(3);
        Emulator.press(Flow.FIRE);
        assertTrue(Flow.page(20));
        Flow.login("alice", "abc");
        assertTrue("the popups", Emulator.waitFor(() -> (Byte) Emulator.get("unnamed.MapSelectScreen", "pageState") == 12, 8000));
        assertArrayEquals(new int[] {0, 1, 2}, (int[]) Emulator.get("unnamed.MapSelectScreen", "popupTypes"));
        Emulator.press(Flow.RIGHT_SOFT); // closes the plain one
        Emulator.press(Flow.LEFT_SOFT); // top up by SMS
        Emulator.press(Flow.LEFT_SOFT); // VIP by SMS
        assertTrue("two SMS", Emulator.waitFor(() -> Connection.sent.size() == 2, 3000));
        assertTrue(Flow.worldMap());
    }
}
