package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import server.GameServer;

/**
 * The SMS rows after login, with the numbers, keys and rows (-14) and the SMS slot (-5) the stand-in
 * sends at login, through the phone's SMS stand-in, which pays nothing: the top-up and VIP popups -6
 * carries, the invitation of the map's character menu and the town's top-up menu, whose scratch
 * cards the stand-in server refuses.
 */
public class SmsWorldTest {
    private static String[] sms(int count) throws Exception {
        assertTrue("SMS " + count, Emulator.waitFor(() -> Connection.sent.size() >= count, 3000));
        Thread.sleep(300);
        assertEquals(count, Connection.sent.size());
        return Connection.sent.get(count - 1);
    }

    private static int popupState() throws Exception {
        return (Byte) Emulator.get("unnamed.MapSelectScreen", "pageState");
    }

    private static int[] at() throws Exception {
        Object player = Emulator.get("unnamed.GameScreen2", "player");
        return new int[] {(Integer) Flow.call(player, "getX"), (Integer) Flow.call(player, "getY")};
    }

    /** Holds an arrow key until the player has gone the distance along that axis (or 5 s). */
    private static void walk(int key, int axis, int distance) throws Exception {
        Object canvas = Emulator.field(Emulator.midlet(), "m_canvas");
        Method down = canvas.getClass().getMethod("keyPressed", int.class);
        Method up = canvas.getClass().getMethod("keyReleased", int.class);
        int target = at()[axis] + distance;
        down.invoke(canvas, key);
        Emulator.waitFor(() -> distance > 0 ? at()[axis] >= target : at()[axis] <= target, 5000);
        up.invoke(canvas, key);
        Thread.sleep(200);
    }

    @Test
    public void popupsInvitationAndTopUpMenu() throws Exception {
        GameServer server = Flow.start();
        GameServer.Account alice = server.register("alice", "abc", "0123456789");
        alice.avatar = new int[6];
        alice.popups.put("News", 0);
        alice.popups.put("Top up", 1);
        alice.popups.put("Be VIP", 2);
        Flow.login("alice", "abc");
        assertTrue(Flow.page(21));
        assertTrue(Emulator.waitFor(() -> popupState() == 12, 8000));
        Emulator.press(Flow.LEFT_SOFT); // a plain popup has no SMS
        Emulator.press(Flow.RIGHT_SOFT);
        Emulator.press(Flow.LEFT_SOFT);
        assertArrayEquals(new String[] {"8702", "TOP alice 1 1"}, sms(1));
        Emulator.press(Flow.LEFT_SOFT);
        assertArrayEquals(new String[] {"8711", "VIP alice 1"}, sms(2));

        assertTrue(Flow.worldMap());
        Emulator.press(Flow.LEFT);
        Emulator.press(Flow.UP);
        Emulator.press(Flow.RIGHT); // the town, map 300
        Emulator.press(Flow.FIRE);
        assertTrue("in map 300", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen2", "shopId") == 30000, 8000));
        assertTrue(Flow.page(4));
        assertTrue("the map takes keys after its banner", Emulator.waitFor(() -> state() == 1, 15000));
        invite();
        Emulator.press(Flow.FIRE); // no number, no SMS
        assertEquals(1, state());
        invite();
        Flow.type("0987654321");
        Emulator.press(Flow.FIRE);
        assertArrayEquals(new String[] {"0987654321", "alice" + Flow.string(525) + "http://download.example/?p=app"}, sms(3));

        // Walking onto the town's region 6 opens the top-up menu; with bit 0 of -14 its rows are ids 0 (a VMS
        // card), 7 and 8 (SMS top-up), 9 (top up another account) and 10 (VIP).
        walk(Flow.LEFT, 0, -107);
        walk(Flow.UP, 1, -62);
        assertTrue("the top-up menu", Emulator.waitFor(() -> state() == 35, 3000));
        row(1); // id 7: the SMS top-up, with the SMS slot of the login (-5)
        assertArrayEquals(new String[] {"8702", "TOP alice 1 1"}, sms(4));
        row(3); // id 9: the account typed gets the top-up
        Flow.type("bob");
        Emulator.press(Flow.FIRE);
        assertArrayEquals(new String[] {"8702", "TOP bob 1 1"}, sms(5));
        row(4); // id 10: VIP
        assertArrayEquals(new String[] {"8711", "VIP alice 1 1"}, sms(6));
        row(0); // the VMS card: serial, then PIN; the stand-in server refuses it
        Flow.type("12345");
        Emulator.press(Flow.FIRE);
        Flow.type("67890");
        Emulator.press(Flow.FIRE);
        assertTrue(Emulator.waitFor(() -> String.valueOf(Flow.shown(Emulator.field(Emulator.currentPage(), "messageBox")))
                .equals("The VMS card 12345 is refused: the stand-in charges no cards."), 3000));
        assertEquals(6, Connection.sent.size());
    }

    /** The map's character menu (left soft), row 2: invite a friend. */
    private static void invite() throws Exception {
        Emulator.press(Flow.LEFT_SOFT);
        Object menu = Emulator.field(Emulator.currentPage(), "menuList");
        for (int i = 0; i < 5 && (Integer) Flow.call(menu, "getSelectedIndex") != 2; i++) {
            Emulator.press(Flow.DOWN);
        }
        Emulator.press(Flow.FIRE);
        assertEquals(65, state());
    }

    private static int state() throws Exception {
        return (Integer) Emulator.field(Emulator.currentPage(), "screenState");
    }

    /** Highlights row n of the top-up menu and fires. */
    private static void row(int n) throws Exception {
        Object menu = Emulator.field(Emulator.currentPage(), "functionMenu");
        for (int i = 0; i < 6 && (Integer) Emulator.field(menu, "scrollOffset") != n; i++) {
            Emulator.press(Flow.DOWN);
        }
        Emulator.press(Flow.FIRE);
    }
}
