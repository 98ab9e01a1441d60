package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/**
 * The first login of an account creates its avatar on page 18 and fetches the item images once;
 * a later login goes straight to the world map with the avatar the stand-in kept, and the next new
 * account of the same run creates its own.
 */
public class AvatarTest {
    private static int slot(Object avatar, String getter) throws Exception {
        return ((Number) Flow.call(avatar, getter)).intValue();
    }

    @Test
    public void theFirstLoginCreatesTheAvatarAndALaterOneKeepsIt() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789");
        Flow.login("alice", "abc");
        assertTrue(Flow.page(18));
        Object preview = Emulator.field(Emulator.currentPage(), "avatar");
        Emulator.press(Flow.RIGHT); // body type 1
        assertEquals(1, slot(preview, "getType"));
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.RIGHT); // eyes 1
        assertEquals(1, slot(preview, "getSlot5"));
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.RIGHT); // trousers 1
        assertEquals(1, slot(preview, "getSlot1"));
        Emulator.press(Flow.FIRE);
        assertTrue(Flow.worldMap());
        assertArrayEquals("type, eyes, face, shirt, trousers, shoes", new int[] {1, 1, 0, 0, 1, 0},
            server.account("alice").avatar);
        assertNotNull("the item images are stored", Flow.call(Emulator.type("unnamed.RecordStorage"), "readRecord", "itemimg"));

        // Log out from the world map's menu ("yes"), then log in again.
        Flow.menu(3);
        Emulator.press(Flow.FIRE);
        assertTrue(Flow.page(20));
        Flow.login("alice", "abc");
        assertTrue(Flow.page(21));
        Object cursor = Emulator.field(Emulator.currentPage(), "mapCursor");
        assertEquals(1, slot(cursor, "getType"));
        assertEquals(1, slot(cursor, "getSlot5"));
        assertEquals(1, slot(cursor, "getSlot1"));

        // Another new account in the same run opens page 18 again.
        server.register("bob", "abc", "0123456789");
        assertTrue(Flow.worldMap());
        Flow.menu(3);
        Emulator.press(Flow.FIRE);
        assertTrue(Flow.page(20));
        Flow.login("bob", "abc");
        assertTrue("page 18 a second time", Flow.page(18));
    }
}
