package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.Socket;

import org.junit.Test;

import server.GameServer;

/**
 * Friends (wheel 4): an invitation (401) waits in the other's mailbox as a message of type 1, whose answer
 * ("1", 416) makes the two friends; the list with who is online, add by name with each answer, a
 * friend's profile, private chat, remove.
 */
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

    /** A raw-socket player answers the invitation pushed to him (-417: id, sender, sender id, ...). */
    private static void accept(Socket socket) throws Exception {
        DataInputStream mail = Social.reply(socket, -417);
        int id = mail.readInt();
        Flow.readString(mail);
        Social.send(socket, 416, 8, id, 1, mail.readInt(), "1");
        Social.reply(socket, -416);
    }

    @Test
    public void addByNameListWithOnlineMarksAndRemove() throws Exception {
        GameServer server = Flow.start();
        for (String name : new String[] {"alice", "bob", "carol", "dave", "erin"}) {
            server.register(name, "abc", "0123456789").avatar = new int[6];
        }
        Socket bob = Social.player(server, "bob");
        Socket carol = Social.player(server, "carol");
        Socket dave = Social.player(server, "dave");
        // bob invites alice while she is away; she finds it in her mailbox and agrees (fire).
        Social.send(bob, 401, 8, "alice");
        Social.reply(bob, -401);
        Social.enterTown("alice");
        Social.wheel(Social.MAIL);
        Object box = Emulator.field(Social.screen(), "npcMenu");
        assertTrue(Emulator.waitFor(() -> Social.state() == 10 && (Integer) Flow.call(box, "getGroupCount") == 1, 5000));
        assertEquals("an invitation", 1, Flow.call(box, "getMode"));
        Emulator.press(Flow.FIRE);
        assertTrue(Social.says(267));
        // The timed box would also close the next one shown before its time is up.
        assertTrue(Emulator.waitFor(() -> Flow.shown(Emulator.field(Social.screen(), "messageBox")) == null, 5000));
        Emulator.press(Flow.RIGHT_SOFT);

        int[] answers = {244, 241, 242, 242, 245};
        String[] names = {"bob", "zed", "carol", "dave", "erin"};
        Socket[] invited = {null, null, carol, dave, null};
        for (int i = 0; i < names.length; i++) {
            add(names[i]);
            assertTrue(names[i] + " answers " + answers[i], Social.says(answers[i]));
            Emulator.press(Flow.RIGHT_SOFT);
            if (invited[i] != null) {
                accept(invited[i]);
                invited[i].close();
            }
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
