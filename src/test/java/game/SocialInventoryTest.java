package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.junit.Test;

import server.GameServer;

/**
 * Own profile (wheel 2) with gifts another player sent (428): wear from the wardrobe tab (429),
 * use from the bag tab (432), expand the bag (498) until the server's cap refuses, and the pet
 * slots from the worn tab (522) until the ngoc run out.
 */
public class SocialInventoryTest {
    private static final int HAT = 23, BREAD = 24;

    private static Object inventory() throws Exception {
        return Emulator.field(Social.screen(), "inventory");
    }

    /** Opens the profile on tab n, in its grid. */
    private static void open(int tab) throws Exception {
        Social.wheel(Social.PROFILE);
        assertTrue(Emulator.waitFor(() -> Social.state() == 11, 5000));
        for (int i = 0; i < tab; i++) {
            Emulator.press(Flow.RIGHT);
        }
        Emulator.press(Flow.DOWN);
        assertEquals(tab, Flow.call(inventory(), "getTab"));
    }

    /** The menu's expansion (343), its price (string asked), confirmed, each time answered in turn. */
    private static void expand(int asked, int... answers) throws Exception {
        for (int answer : answers) {
            Emulator.press(Flow.LEFT_SOFT);
            Social.choose(343);
            assertTrue(Social.says(asked));
            Emulator.press(Flow.LEFT_SOFT);
            assertTrue(Social.says(answer));
        }
    }

    @Test
    public void wearUseAndExpandTheBagAndThePetSlots() throws Exception {
        GameServer server = Flow.start();
        for (String name : new String[] {"alice", "bob"}) {
            server.register(name, "abc", "0123456789").avatar = new int[6];
        }
        Socket bob = Social.player(server, "bob");
        Social.enterTown("alice");
        int alice = server.account("alice").id;
        Social.send(bob, 428, 40, HAT, alice, 1);
        Social.send(bob, 428, 40, BREAD, alice, 1);
        Social.reply(bob, -428);
        Social.reply(bob, -428);
        Thread.sleep(1000);
        assertNull("the giver's notice (248) is not the receiver's", Flow.shown(Emulator.field(Social.screen(), "messageBox")));

        open(3);
        assertEquals(HAT, Flow.call(inventory(), "getSelectedId"));
        Emulator.press(Flow.FIRE);
        assertTrue(Social.says(264));
        Object player = Emulator.get("unnamed.GameScreen2", "player");
        assertEquals("a hat (category 7) goes in slot 8", HAT, ((int[]) Emulator.field(player, "Slots"))[8]);
        Emulator.press(Flow.RIGHT_SOFT);

        open(2);
        assertEquals(BREAD, Flow.call(inventory(), "getSelectedId"));
        Emulator.press(Flow.FIRE);
        assertTrue(Social.says(265));
        Emulator.press(Flow.RIGHT_SOFT);
        open(3);

        // 500 xu, 100 an expansion of 5 slots from 10 up to 20: two are sold, the third refused.
        expand(522, 404, 404, 344);
        // The pet slots: 20 ngoc, 10 an expansion; the third finds too little ngoc.
        Emulator.press(Flow.RIGHT_SOFT);
        open(1);
        expand(523, 404, 404, 387);
        bob.close();
    }
}
