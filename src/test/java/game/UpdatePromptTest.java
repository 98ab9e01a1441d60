package game;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

import server.GameServer;

/**
 * A login from a build the stand-in no longer takes is answered with code 1 and a URL: the client
 * asks to update, and "yes" opens /Eway/url.txt's address with its <n> replaced by the channel.
 * Once a login is taken, the world map asks again; "no" there shows the player on the map.
 */
public class UpdatePromptTest {
    @Test
    public void yesOpensTheDownloadAddressOfTheChannel() throws Exception {
        GameServer server = Flow.start().minVersion(50);
        server.register("alice", "abc", "0123456789");
        List<String> requests = new CopyOnWriteArrayList<String>();
        Message.addListener((level, title, text, error) -> requests.add(title + " " + text));
        Flow.login("alice", "abc");
        assertTrue("the update prompt", Flow.shows(225));
        Emulator.press(Flow.LEFT_SOFT);
        assertTrue(Emulator.waitFor(() -> requests.toString().contains("http://download.example/app1.jad"), 3000));
        Emulator.press(Flow.RIGHT_SOFT);
        server.minVersion(0);
        server.account("alice").avatar = new int[6];
        Flow.login("alice", "abc");
        assertTrue("the world map asks again", Flow.page(21) && Flow.shows(225));
        Emulator.press(Flow.RIGHT_SOFT);
        assertTrue(Flow.worldMap());
        assertTrue("the player", Emulator.waitFor(() -> (Integer) Emulator.field(Emulator.currentPage(), "scrollFlag") == 1, 3000));
    }
}
