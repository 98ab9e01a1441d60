package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

/** Log in: the stand-in checks the password; "remember" keeps the user and password for the next start. */
public class LoginTest {
    @Test
    public void aWrongPasswordIsRefusedAndRememberFillsTheFormNextTime() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789");
        Flow.login("alice", "abd");
        assertTrue("wrong password", Flow.shows(226));
        Emulator.press(Flow.RIGHT_SOFT);

        Flow.focus("rememberCheck");
        if (!(Boolean) Emulator.field(Emulator.field(Emulator.currentPage(), "rememberCheck"), "checked")) {
            Emulator.press(Flow.FIRE);
        }
        Flow.login("alice", "abc");
        assertTrue("a first login creates the avatar", Flow.page(18));
        assertEquals("alice", Flow.rms("user"));
        assertNotEquals("abc", Flow.rms("password"));

        // The next start of page 20 (here after the link is lost) fills the form from RMS.
        server.stop();
        assertTrue(Flow.page(20));
        assertTrue(Emulator.waitFor(() -> "alice".equals(Flow.text("userField")) && "abc".equals(Flow.text("passwordField")), 3000));
    }
}
