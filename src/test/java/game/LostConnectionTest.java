package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/** Stopping the stand-in returns the client from the world map to page 20 with its message, until dismissed. */
public class LostConnectionTest {
    @Test
    public void stoppingTheServerReturnsToTheLoginPage() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        Flow.login("alice", "abc");
        assertTrue(Flow.worldMap());
        server.stop();
        assertTrue(Flow.page(20));
        assertTrue("lost connection", Flow.shows(224));
        // The new page reads its server list at its tenth update; the message stays for the player to read.
        assertTrue(Emulator.waitFor(() -> (Integer) Emulator.field(Emulator.currentPage(), "tickCount") == 10, 3000));
        Thread.sleep(300);
        assertEquals(Flow.string(224), Flow.shown(Emulator.get("unnamed.LoginScreen", "messageBox")));
        Emulator.press(Flow.RIGHT_SOFT);
        assertEquals(null, Flow.shown(Emulator.get("unnamed.LoginScreen", "messageBox")));
    }
}
