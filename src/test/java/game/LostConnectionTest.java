package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/** Stopping the stand-in returns the client from the world map to page 20 with its message. */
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
    }
}
