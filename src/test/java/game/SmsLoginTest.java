package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import server.GameServer;

/**
 * SMS from the login page, through the phone's SMS stand-in, which records them and pays nothing:
 * the activation a login answered "activate by SMS" asks for, and the login menu's SMS with a phone
 * number; fn's default numbers and keys until the server's -14 sets others.
 */
public class SmsLoginTest {
    private static String[] sms(int count) throws Exception {
        assertTrue("SMS " + count, Emulator.waitFor(() -> Connection.sent.size() >= count, 3000));
        Thread.sleep(300);
        assertEquals(count, Connection.sent.size());
        return Connection.sent.get(count - 1);
    }

    /** Login menu item 1: types the phone number in the SMS field (cleared first) and sends it with fire. */
    private static void menuSms(String phone) throws Exception {
        Emulator.press(Flow.LEFT_SOFT);
        Object menu = Emulator.field(Emulator.currentPage(), "menu");
        for (int i = 0; i < 5 && (Integer) Flow.call(menu, "getSelectedIndex") != 1; i++) {
            Emulator.press(Flow.DOWN);
        }
        Emulator.press(Flow.FIRE);
        assertEquals("the SMS field", (byte) 5, Emulator.field(Emulator.currentPage(), "dialogState"));
        for (int i = 0; i < 20 && Flow.text("smsField").length() > 0; i++) {
            Emulator.press(Flow.CLEAR);
        }
        Flow.type(phone);
        Emulator.press(Flow.FIRE);
    }

    @Test
    public void activationAndPhoneSmsUseFnNumbersAndTheChannel() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").activated = false;
        Flow.login("alice", "abc");
        assertTrue("activate by SMS", Flow.shows(46));
        Emulator.press(Flow.FIRE);
        assertArrayEquals(new String[] {"6586", "MGAME4 DKY alice 1"}, sms(1));
        Emulator.press(Flow.RIGHT_SOFT);

        menuSms("0912345678");
        assertArrayEquals(new String[] {"6186", "MGAME4 RP 0912345678 1"}, sms(2));
        menuSms("  ");
        sms(2); // a blank phone number sends nothing

        // -14 at a login replaces the numbers and keys; the account that logs in next still activates by SMS.
        server.smsConfig = new String[] {"8701", "GAME ACT", "8702", "8703", "TOP", "", "", "", "", "8709", "GAME PW",
                "8711", "VIP"};
        server.register("bob", "abc", "0123456789").avatar = new int[6];
        Flow.login("bob", "abc");
        assertTrue(Flow.worldMap());
        Flow.menu(3);
        Emulator.press(Flow.FIRE);
        assertTrue(Flow.page(20));
        Flow.login("alice", "abc");
        assertTrue(Flow.shows(46));
        Emulator.press(Flow.FIRE);
        assertArrayEquals(new String[] {"8701", "GAME ACT alice 1"}, sms(3));
        Emulator.press(Flow.RIGHT_SOFT);
        menuSms("0912345678");
        assertArrayEquals(new String[] {"8709", "GAME PW 0912345678 1"}, sms(4));
        assertTrue(!server.account("alice").activated);
    }
}
