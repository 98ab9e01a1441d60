package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import server.GameServer;

/** Public chat over the speakers' heads, the code's own commands, an emote of the wheel, private chat tabs. */
public class MapChatTest {
    private static String said(Object avatar) throws Exception {
        return (String) Emulator.field(Emulator.field(avatar, "bubble"), "text");
    }

    private static void say(String text) throws Exception {
        Flow.type(text);
        assertEquals("typing opens the chat box", 5, Maps.state());
        Emulator.press(Flow.FIRE);
    }

    /** The texts of the conversation tab with the user id, in order. */
    private static String tab(int id) throws Exception {
        StringBuilder texts = new StringBuilder();
        for (Object tab : (java.util.Vector<?>) Emulator.field(Emulator.get("unnamed.GameScreen2", "conversationPanel"), "conversations")) {
            if ((Integer) Emulator.field(tab, "index") == id) {
                for (Object message : (java.util.Vector<?>) Emulator.field(tab, "items")) {
                    texts.append(Emulator.field(message, "text")).append('|');
                }
            }
        }
        return texts.toString();
    }

    @Test
    public void chatCommandsEmotesAndPrivateChat() throws Exception {
        GameServer server = Maps.enter("alice");
        int alice = server.account("alice").id;
        Maps.Peer bob = new Maps.Peer(server, "bob");
        bob.send(419, 40, 0, Maps.x() + 12, Maps.y());
        assertTrue(Emulator.waitFor(() -> Maps.userCount() == 1, 3000));

        say("hi");
        DataInputStream chat = bob.await(422);
        assertEquals(0, chat.readInt());
        assertEquals(alice, chat.readInt());
        assertEquals("hi", Flow.readString(chat));
        assertTrue("over alice's head too", Emulator.waitFor(() -> "hi".equals(said(Maps.player())), 3000));
        // 000fps is the code's own command: it shows the frame rate and is not sent.
        say("000fps");
        assertEquals(true, Emulator.get("Core.GameEngine", "showFps"));
        say("yo");
        chat = bob.await(422);
        chat.readInt();
        chat.readInt();
        assertEquals("yo", Flow.readString(chat));
        // A '-' typed after letters stays a '-': only a second '-' right after one makes '_'.
        say("a-b-c");
        chat = bob.await(422);
        chat.readInt();
        chat.readInt();
        assertEquals("a-b-c", Flow.readString(chat));
        bob.send(422, 40, "hey");
        assertTrue("over bob's head", Emulator.waitFor(() -> "hey".equals(said(Maps.user(0))), 3000));

        // Fire opens the wheel; fire on the emotes' ring and on its first entry plays emote 6 (418).
        for (int i = 0; i < 3; i++) {
            Emulator.press(Flow.FIRE);
        }
        DataInputStream emote = bob.await(-418);
        assertEquals(0, emote.readInt());
        assertEquals(alice, emote.readInt());
        assertEquals(6, emote.readInt());
        assertEquals(1, Maps.state());

        // Bob re-enters the map far away: nobody is focused. The wheel's third ring, fourth entry (21) is then
        // the plain action 418, not a walk toward the user the old focus index names.
        int far = Maps.x() + 100;
        bob.send(419, 40, 0, far, Maps.y());
        assertTrue(Emulator.waitFor(() -> Maps.userCount() == 1 && (Integer) Flow.call(Maps.user(0), "getX") == far
                && !(Boolean) Emulator.field(Maps.screen(), "hasFocusTarget"), 3000));
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.FIRE);
        for (int i = 0; i < 3; i++) {
            Emulator.press(Flow.DOWN);
        }
        Emulator.press(Flow.FIRE);
        assertEquals(false, Emulator.get("unnamed.GameScreen2", "isTravelling"));
        assertEquals("the plain action, no message 235", 1, Maps.state());
        DataInputStream action = bob.await(-418);
        action.readInt();
        assertEquals(alice, action.readInt());
        assertEquals(21, action.readInt());

        // Private chat: bob's message opens a tab; the wheel's third ring, first entry: chat (18) with the focused bob.
        bob.send(423, 40, alice, "alice", "psst");
        bob.await(423); // bob's own copy
        assertTrue(Emulator.waitFor(() -> tab(bob.id).equals("psst|"), 3000));
        Emulator.press(Flow.RIGHT_SOFT);
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.FIRE);
        assertEquals(49, Maps.state());
        Emulator.press(Flow.DOWN); // from the tabs to the input box
        Flow.type("ok");
        Emulator.press(Flow.FIRE);
        DataInputStream whisper = bob.await(423);
        assertEquals(alice, whisper.readInt());
        assertEquals("alice", Flow.readString(whisper));
        assertEquals(bob.id, whisper.readInt());
        assertEquals("bob", Flow.readString(whisper));
        assertEquals("ok", Flow.readString(whisper));
        assertTrue("the sender's tab too", Emulator.waitFor(() -> tab(bob.id).startsWith("psst|") && tab(bob.id).endsWith("|ok|"), 3000));

        // Carol's message opens a second, shorter tab; right to it, down to the input box, up: the view is laid
        // out for carol's one message, not for bob's three.
        Maps.Peer carol = new Maps.Peer(server, "carol");
        carol.send(423, 40, alice, "alice", "hello");
        assertTrue(Emulator.waitFor(() -> tab(carol.id).equals("hello|"), 3000));
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.UP);
        assertEquals(49, Maps.state());
        Object panel = Emulator.get("unnamed.GameScreen2", "conversationPanel");
        assertEquals(0, Emulator.field(panel, "scrollOffset"));
        assertEquals("the content height", Flow.call(panel, "messageHeight", 0), Emulator.field(panel, "contentHeight"));
        carol.socket.close();
        bob.socket.close();
    }
}
