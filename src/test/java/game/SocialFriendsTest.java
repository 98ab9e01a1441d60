package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/** Friends (wheel 4): the list with who is online, add by name with each answer, a friend's profile, private chat, remove. */
public class SocialFriendsTest {
    private static Object list() throws Exception {
        return Emulator.field(Social.screen(), "friendMenu");
    }

    private static void add(String name) throws Exception {
        Social.wheel(Social.FRIENDS);
        assertTrue(Emulator.waitFor(() -> Social.state() == 13, 5000));
        Emulator.press(Flow.LEFT_SOFT);
        Social.choose(272);
        Flow.type(name);
        Emulator.press(Flow.FIRE);
    }

    @Test
    public void addByNameListWithOnlineMarksAndRemove() throws Exception {
        GameServer server = Flow.start();
        for (String name : new String[] {"alice", "bob", "carol", "dave", "erin"}) {
            server.register(name, "abc", "0123456789").avatar = new int[6];
        }
        java.net.Socket bob = Social.player(server, "bob");
        Social.enterTown("alice");

        int[][] answers = {{'b', 242}, {'b', 244}, {'z', 241}, {'c', 242}, {'d', 242}, {'e', 245}};
        String[] names = {"bob", "bob", "zed", "carol", "dave", "erin"};
        for (int i = 0; i < names.length; i++) {
            add(names[i]);
            assertTrue(names[i] + " answers " + answers[i][1], Social.says(answers[i][1]));
            Emulator.press(Flow.RIGHT_SOFT);
        }

        Social.wheel(Social.FRIENDS);
        assertTrue(Emulator.waitFor(() -> Social.state() == 13, 5000));
        Object friends = Emulator.field(list(), "friends");
        assertEquals(3, Flow.call(friends, "size"));
        // bob is logged in: his row shows the filled (online) mark, carol's does not.
        assertEquals(true, Emulator.field(Flow.call(friends, "elementAt", 0), "filled"));
        assertEquals(false, Emulator.field(Flow.call(friends, "elementAt", 1), "filled"));

        // bob's row: his profile (106, 427), read only; then fire opens a private chat with him.
        Emulator.press(Flow.LEFT_SOFT);
        Social.choose(106);
        Object bobId = server.account("bob").id;
        assertTrue(Emulator.waitFor(() -> Social.state() == 11 && Emulator.field(Social.screen(), "inventory") != null
                && "bob".equals(Flow.call(Emulator.field(Social.screen(), "inventory"), "getOwnerName")), 5000));
        Emulator.press(Flow.RIGHT_SOFT);
        Social.wheel(Social.FRIENDS);
        assertTrue(Emulator.waitFor(() -> Social.state() == 13 && Flow.call(list(), "getSelectedId").equals(bobId), 5000));
        Emulator.press(Flow.FIRE);
        assertEquals(49, Social.state());
        assertEquals(bobId, Flow.call(Emulator.get("unnamed.GameScreen2", "conversationPanel"), "getTargetId"));
        Emulator.press(Flow.LEFT_SOFT);
        Social.choose(520);
        Social.wheel(Social.FRIENDS);
        assertTrue(Emulator.waitFor(() -> Social.state() == 13, 5000));
        Object reopened = Emulator.field(list(), "friends");

        Emulator.press(Flow.DOWN);
        assertEquals("carol", ((String) Flow.call(list(), "getSelectedName")).toLowerCase());
        Emulator.press(Flow.LEFT_SOFT);
        Social.choose(273);
        assertTrue(Social.says(268));
        Emulator.press(Flow.LEFT_SOFT);
        assertTrue(Emulator.waitFor(() -> (Integer) Flow.call(reopened, "size") == 2, 5000));
        assertEquals("dave", Emulator.field(Flow.call(reopened, "elementAt", 1), "slotName"));
        bob.close();
    }
}
