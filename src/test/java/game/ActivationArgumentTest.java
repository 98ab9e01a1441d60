package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The stand-in started with --activation: an account registered in the client must be activated by SMS, which never pays. */
public class ActivationArgumentTest {
    @Test
    public void aNewAccountIsAskedForTheActivationSmsAtEachLogin() throws Exception {
        Flow.startMain("--activation");
        Flow.register("alice", "abc", "abc", "0123456789");
        assertTrue(Flow.shows(222));
        Flow.login("alice", "abc");
        assertTrue("activate by SMS", Flow.shows(46));
        Emulator.press(Flow.FIRE);
        assertTrue("the activation SMS", Emulator.waitFor(() -> Connection.sent.size() == 1, 3000));
        Emulator.press(Flow.RIGHT_SOFT);
        Flow.login("alice", "abc");
        assertTrue("still not activated", Flow.shows(46));
    }
}
