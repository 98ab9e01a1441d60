package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import server.GameServer;

/**
 * The shop of map 300 (region 21, shop 2; 102, 105, 104): the list gets its icons; a pet bought
 * with xu follows the player; an item with two prices asks for the currency and is bought with
 * ngoc; then too little xu is refused; the bought items are in the profile, where the pet is
 * taken off and stops following.
 */
public class SocialShopTest {
    private static final int COAT = 20, JEANS = 21, CAT = 29;

    private static Object panel() throws Exception {
        return Emulator.field(Social.screen(), "itemPanel");
    }

    @Test
    public void iconsPetCurrencyChoiceTooLittleMoneyTheProfileAndThePetTakenOff() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        Social.enterTown("alice");
        Social.region(18, 5);
        // The dialog opens on its row 1, the shop.
        assertTrue("the shop's dialog", Emulator.waitFor(() -> Social.state() == 47, 3000));
        Emulator.press(Flow.FIRE);
        assertTrue("the shop's list", Emulator.waitFor(() -> Social.state() == 4 && panel() != null, 5000));
        Vector<?> items = (Vector<?>) Emulator.field(((Vector<?>) Emulator.field(panel(), "groups")).elementAt(0), "entries");
        assertEquals(3, items.size());
        Object images = Flow.call(Emulator.type("unnamed.ImageCache"), "getInstance", "Item");
        assertTrue("each item's icon (-105)", Emulator.waitFor(() -> {
            for (Object item : items) {
                Object icon = Emulator.field(item, "icon");
                if (icon == null || !Arrays.asList((Object[]) Emulator.field(images, "frames")).contains(icon)) {
                    return false;
                }
            }
            return true;
        }, 5000));

        // 500 xu, 20 ngoc. The cat costs 450 xu and nothing else: bought at once, it follows.
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.RIGHT);
        assertEquals(CAT, Flow.call(panel(), "getSelectedItemId"));
        Emulator.press(Flow.FIRE);
        assertTrue(Social.says(253));
        Object player = Emulator.get("unnamed.GameScreen2", "player");
        assertTrue("the pet follows", Emulator.waitFor(() -> Flow.call(player, "getFollower") != null, 3000));

        // Jeans: 60 xu or 4 ngoc; the currency menu's second row is ngoc.
        Emulator.press(Flow.LEFT);
        Emulator.press(Flow.FIRE);
        assertTrue("the currency menu", Emulator.waitFor(() -> Social.state() == 6, 3000));
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.FIRE);
        assertTrue(Social.says(253));
        assertEquals(JEANS, ((int[]) Emulator.field(player, "Slots"))[1]);

        // The coat's 100 xu is more than the 50 left.
        Emulator.press(Flow.LEFT);
        Emulator.press(Flow.FIRE);
        assertTrue(Social.says(250));

        Emulator.press(Flow.RIGHT_SOFT);
        Social.wheel(Social.PROFILE);
        assertTrue(Emulator.waitFor(() -> Social.state() == 11, 5000));
        Object inventory = Emulator.field(Social.screen(), "inventory");
        assertNotNull(Flow.call(inventory, "getItemAt", CAT));
        assertNotNull(Flow.call(inventory, "getItemAt", JEANS));
        assertNull(Flow.call(inventory, "getItemAt", COAT));

        // Taken off in the worn tab (429), the cat stops following (-489).
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.DOWN);
        assertEquals(CAT, Flow.call(inventory, "getSelectedId"));
        Emulator.press(Flow.FIRE);
        assertTrue("the pet hidden", Emulator.waitFor(() -> (Integer) Emulator.field(player, "visibility") == 0, 3000));
    }
}
