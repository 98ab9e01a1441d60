/*
 * Drives the world map's menu through a password change, a text and a log-out, checking the
 * server's state after each step. The field helper moves focus down and then types, and the same
 * text field is typed into again after each error message. The last step logs out and logs in
 * again to prove the stored password really changed.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/** The world map's menu: change the password, send a text, log out. */
public class WorldMenuTest {
    private static final int CHANGE_PASSWORD = 1, SEND_TEXT = 2, LOG_OUT = 3;

    /**
     * Moves focus down the form `down` times, then types into the field that then has focus.
     */
    private static void field(int down, String text) throws Exception {
        for (int i = 0; i < down; i++) {
            Emulator.press(Flow.DOWN);
        }
        Flow.type(text);
    }

    @Test
    public void changePasswordSendATextAndLogOut() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        Flow.login("alice", "abc");
        assertTrue(Flow.worldMap());

        Flow.menu(CHANGE_PASSWORD);
        field(0, "abd");
        Emulator.press(Flow.FIRE);
        assertTrue("the old password must match", Flow.shows(628));
        Emulator.press(Flow.CLEAR);
        // Typing c into the same field turns the rejected abd into abc, which holds only if the
        // CLEAR above dropped the last letter. The same applies to the z that turns xyw into xyz.
        field(0, "c");
        field(1, "xyz");
        field(1, "xyw");
        Emulator.press(Flow.FIRE);
        assertTrue("new and confirm must agree", Flow.shows(631));
        Emulator.press(Flow.CLEAR);
        field(0, "z");
        Emulator.press(Flow.FIRE);
        assertTrue(Flow.shows(632));
        assertEquals("xyz", server.account("alice").password);
        // The phone's record store must hold the new password too, read back through the client's
        // own decode.
        assertEquals("xyz", Flow.call(Emulator.type("unnamed.PasswordHasher"), "decode", Flow.rms("password")));

        Flow.menu(SEND_TEXT);
        Flow.type("hello");
        Emulator.press(Flow.FIRE);
        // The sender is the name the map's avatar shows (upper case).
        assertTrue(Emulator.waitFor(() -> server.texts.contains("ALICE: hello"), 3000));

        Flow.menu(LOG_OUT);
        Emulator.press(Flow.FIRE);
        assertTrue(Flow.page(20));
        Flow.login("alice", "abc");
        assertTrue("the old password no longer works", Flow.shows(226));
        // Leaves the rejection message before logging in again with the new password.
        Emulator.press(Flow.RIGHT_SOFT);
        Flow.login("alice", "xyz");
        assertTrue(Flow.worldMap());
    }
}
