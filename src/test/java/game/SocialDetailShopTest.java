package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/**
 * The shops of maps 700, 800 and 900 (region 5, shops 4 to 6; 102, 105, 104) show one item at a
 * time (ItemDetailPanel, state 31): map 700's wings, reached through map 300's door 7, have an
 * icon and are bought with ngoc from the currency menu, whose arrows only choose, though the player
 * still stands on the shop's square; the player then flies with them.
 */
public class SocialDetailShopTest {
    private static final int WINGS = 26;

    /** A key held for one frame of the game's loop: one step. */
    private static void tap(int key) throws Exception {
        Object canvas = Emulator.field(Emulator.midlet(), "m_canvas");
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, key);
        Emulator.waitFor(() -> (Byte) Emulator.field(canvas, "keyPressedFlag") == 0, 1000);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, key);
        Thread.sleep(120);
    }

    @Test
    public void oneItemAtATimeBoughtWithNgoc() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        Social.enterTown("alice");
        assertTrue("map 700", FarmWalk.region(5, 2, () -> FarmWalk.level() == 700) && FarmWalk.onMap(700));
        // Onto the shop's square (13, 5) from the right by taps, so the dialog's nudge leaves the player on it.
        FarmWalk.walk(330, 360, 93, 101);
        for (int i = 0; i < 20 && Social.state() == 1; i++) {
            tap(Flow.LEFT);
        }
        assertTrue("the shop's dialog", Emulator.waitFor(() -> Social.state() == 47, 3000));
        Emulator.press(Flow.FIRE);
        assertTrue("the shop", Emulator.waitFor(() -> Social.state() == 31, 5000));
        Object panel = Emulator.field(Social.screen(), "storagePanel");
        assertEquals(WINGS, Flow.call(panel, "getSelectedId"));
        assertNotNull("an icon", Emulator.field(((Object[][]) Emulator.field(panel, "itemGrid"))[0][0], "icon"));

        // 500 xu or 10 ngoc: the currency menu's second row is ngoc; its arrow does not walk into the square again.
        Emulator.press(Flow.FIRE);
        assertTrue("the currency menu", Emulator.waitFor(() -> Social.state() == 6, 3000));
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.FIRE);
        assertTrue(Social.says(253));
        assertEquals(WINGS, Emulator.get("unnamed.GameScreen2", "accessory"));
    }
}
