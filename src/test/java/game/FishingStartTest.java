package game;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

import server.GameServer;

/**
 * A new account fishes from the start: the stand-in started as the README starts it, with a new
 * account's level of 10 (--level=10), an account registered in the client sits, casts and catches.
 */
public class FishingStartTest {
    /** A free port whose next port is free too (the stand-in serves its server list there). */
    private static int freePorts() {
        while (true) {
            try (ServerSocket game = new ServerSocket(0); ServerSocket list = new ServerSocket(game.getLocalPort() + 1)) {
                return game.getLocalPort();
            } catch (IOException | IllegalArgumentException taken) {
                // try another
            }
        }
    }

    @Test
    public void aNewAccountOfTheStartLevelSitsCastsAndCatches() throws Exception {
        int port = freePorts();
        GameServer.main(new String[] {"" + port, "--level=10"});
        Flow.open(port, port + 1);
        Flow.register("carol", "abc", "abc", "0123456789");
        assertTrue(Flow.shows(222));
        Flow.login("carol", "abc");
        assertTrue(Flow.page(18));
        Emulator.press(Flow.FIRE); // the avatar as offered
        Fishing.toLake();

        Fishing.stepOnto(5);
        assertTrue("seated, the bait panel open", Emulator.waitFor(() -> Maps.state() == 23 && Fishing.state() == 5, 5000));
        Emulator.press(Flow.FIRE);
        Fishing.reel(true);
        assertTrue("caught", Emulator.waitFor(() -> !"".equals(Emulator.get("unnamed.GameScreen2", "gainText")), 5000));
    }
}
