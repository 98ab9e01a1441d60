package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.junit.Test;

import server.GameServer;

/** Mailbox (wheel 3): the list by sender (a private message to an offline player among them), reply, delete one, delete the selected sender's, delete all, a new message pushed. */
public class SocialMailTest {
    private static Object box() throws Exception {
        return Emulator.field(Social.screen(), "npcMenu");
    }

    private static int groups() throws Exception {
        return (Integer) Flow.call(box(), "getGroupCount");
    }

    @Test
    public void listReplyDeleteAndNewMessage() throws Exception {
        GameServer server = Flow.start();
        for (String name : new String[] {"alice", "bob", "carol"}) {
            server.register(name, "abc", "0123456789").avatar = new int[6];
        }
        int alice = server.account("alice").id;
        Socket bob = Social.player(server, "bob");
        Socket carol = Social.player(server, "carol");
        // Sent while alice is away: a private message (423) and a reply (416) to no message of hers
        // are new ones for her; bob's first.
        Social.send(bob, 423, 40, alice, "alice", "one");
        Social.send(bob, 416, 8, 0, 0, alice, "two");
        Social.reply(bob, 423);
        Social.reply(bob, -416);
        Social.send(carol, 416, 8, 0, 0, alice, "three");
        Social.enterTown("alice");

        Social.wheel(Social.MAIL);
        assertTrue(Emulator.waitFor(() -> Social.state() == 10, 5000));
        assertTrue("two senders", Emulator.waitFor(() -> groups() == 2, 5000));
        assertEquals(2, ((int[]) Flow.call(box(), "getSelectedGroupIds")).length);

        Emulator.press(Flow.FIRE);
        Flow.type("ok");
        Emulator.press(Flow.FIRE);
        assertEquals("ok", Social.nextMail(bob));

        Emulator.press(Flow.RIGHT_SOFT);
        assertEquals("the current message deleted", 1, ((int[]) Flow.call(box(), "getSelectedGroupIds")).length);
        Emulator.press(Flow.LEFT_SOFT);
        Social.choose(12);
        assertEquals("bob's deleted", 1, groups());
        assertEquals(10, Social.state());
        Emulator.press(Flow.LEFT_SOFT);
        Social.choose(139);
        assertEquals(1, Social.state());
        assertEquals(0, ((int[]) Flow.call(box(), "getCollectedIds")).length);

        Social.send(carol, 416, 8, 0, 0, alice, "four");
        assertTrue("pushed and shown", Emulator.waitFor(() -> Social.state() == 10 && groups() == 1, 5000));
        bob.close();
        carol.close();
    }
}
