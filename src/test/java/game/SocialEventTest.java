package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import server.GameServer;

/**
 * The event NPC of the lake, map 203 (region 28; 507, 510, 512): the notice; the gift, once, with
 * its pushes, xu (-133) and a level (-431, the banner); the top list by event points, each row's
 * points in its value column, with the request's wait box closed.
 */
public class SocialEventTest {
    private static String shown() throws Exception {
        return Flow.shown(Emulator.field(Social.screen(), "messageBox"));
    }

    private static boolean says(String text) throws Exception {
        return Emulator.waitFor(() -> shown() != null && shown().startsWith(text), 5000);
    }

    /** The dialog opens on row 1; rows 1 to 3 are the notice, the gift and the top list. */
    private static void row(int row) throws Exception {
        Social.region(18, 5);
        assertTrue("the event dialog", Emulator.waitFor(() -> Social.state() == 47, 3000));
        for (int k = 1; k < row; k++) {
            Emulator.press(Flow.DOWN);
        }
        Emulator.press(Flow.FIRE);
    }

    @Test
    public void noticeGiftOnceWithItsPushesAndTheTopList() throws Exception {
        GameServer server = Flow.start();
        server.register("bob", "abc", "0123456789").avatar = new int[6];
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        Fishing.toLake("alice");

        row(1);
        assertTrue(says("Sự kiện: nhận 50 xu và 1 cấp. Điểm của bạn: 0."));
        Emulator.press(Flow.RIGHT_SOFT);
        Emulator.press(Flow.DOWN);

        row(2);
        assertTrue("the xu (-133)", says(Flow.string(392) + "50"));
        assertTrue("the level (-431)", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen2", "positionX") == 2, 3000));
        Emulator.press(Flow.RIGHT_SOFT);
        Emulator.press(Flow.DOWN);
        row(2);
        assertTrue(says("Bạn đã nhận quà rồi."));
        Emulator.press(Flow.RIGHT_SOFT);
        Emulator.press(Flow.DOWN);

        row(3);
        assertTrue("the top list (-512)", Emulator.waitFor(() -> Social.state() == 60, 5000));
        Object list = Emulator.field(Social.screen(), "shopMenu");
        assertEquals(2, Flow.call(list, "getSubCount"));
        assertEquals(server.account("alice").id, Flow.call(list, "getSelectedValue"));
        assertEquals("alice's points in the value column", "10", ((Vector<?>) Emulator.field(list, "rightTexts")).get(0));
        assertEquals("the wait box closed", null, shown());
    }
}
