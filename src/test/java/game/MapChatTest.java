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
        bob.socket.close();
    }
}
