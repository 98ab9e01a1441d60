package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/**
 * Logging out from the world map (menu, yes) leaves the player on one login page, every time: no
 * second page switch from the connection's ending reader, no "lost connection" message and no key
 * replayed on the login page.
 */
public class LogoutTest {
    @Test
    public void everyLogoutEndsOnTheLoginPage() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        for (int i = 0; i < 4; i++) {
            Flow.login("alice", "abc");
            assertTrue(Flow.worldMap());
            Flow.menu(3);
            Emulator.press(Flow.FIRE);
            assertTrue(Flow.page(20));
            Object page = Emulator.currentPage();
            Thread.sleep(500);
            assertSame("logout " + i + ": one login page", page, Emulator.currentPage());
            assertEquals("logout " + i, null, Flow.shown(Emulator.get("unnamed.LoginScreen", "messageBox")));
        }
    }
}
