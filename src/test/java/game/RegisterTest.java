package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/** Register from the login menu: the stand-in accepts a new name and refuses a taken one. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegisterTest {
    private static GameServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Flow.start();
    }

    @Test
    public void aNewNameIsAcceptedAndATakenOneRefused() throws Exception {
        Flow.register("alice", "abc", "abc", "0123456789");
        assertTrue("back on the login form", Flow.shows(222));
        assertEquals(0, ((Number) Emulator.field(Emulator.currentPage(), "menuMode")).intValue());
        assertEquals("abc", server.account("alice").password);
        assertEquals("0123456789", server.account("alice").phone);

        Flow.register("alice", "xyz", "xyz", "0123456789");
        assertTrue("name taken", Flow.shows(223));
        assertEquals("abc", server.account("alice").password);
        Emulator.press(Flow.RIGHT_SOFT);
        Emulator.press(Flow.LEFT_SOFT);
    }

    /** Threads in the client's packet writer loop. */
    private static long writers() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals("unnamed.PacketWriter") && f.getMethodName().equals("run"))).count();
    }

    /**
     * A login after a registration, and each login after it, connects again at once: the writer of the
     * connection before ends with its socket, so only one writer sends on the new one.
     */
    @Test
    public void eachLoginAfterARegistrationSendsOnOneWriter() throws Exception {
        Flow.register("diana", "abc", "abc", "0123456789");
        assertTrue(Flow.shows(222));
        for (int i = 0; i < 3; i++) {
            Flow.login("diana", "abd");
            assertTrue("wrong password", Flow.shows(226));
            assertTrue("one writer", Emulator.waitFor(() -> writers() == 1, 1000));
            Emulator.press(Flow.RIGHT_SOFT);
        }
    }

    /** Each check of the register form shows its message; nothing is sent. */
    @Test
    public void eachCheckShowsItsMessage() throws Exception {
        Emulator.press(Flow.LEFT_SOFT);
        Emulator.press(Flow.FIRE);
        String[][] changes = {{"36", "userField", "bob"}, {"37", "userField", "admin"}, {"38", "userField", "carol", "passwordField", "ab"},
            {"39", "passwordField", "abc", "confirmField", "abd"}, {"474", "confirmField", "abc", "phoneField", "12345"}};
        for (String[] change : changes) {
            for (int i = 1; i < change.length; i += 2) {
                Flow.focus(change[i]);
                Flow.fill(change[i], change[i + 1]);
            }
            Emulator.press(Flow.FIRE);
            assertTrue(change[0], Flow.shows(Integer.parseInt(change[0])));
            Emulator.press(Flow.RIGHT_SOFT);
        }
        Emulator.press(Flow.LEFT_SOFT);
        assertEquals(null, server.account("carol"));
    }

    /**
     * Sent from the confirm field (focus 2, where an empty one puts it), the form returns to the
     * login form with the name focused, and fire logs the new account in (last: it leaves page 20).
     */
    @Test
    public void theNewAccountLogsInWithFire() throws Exception {
        Flow.register("dave", "abc", "", "0123456789");
        assertTrue(Flow.shows(39));
        Emulator.press(Flow.RIGHT_SOFT);
        Flow.type("abc");
        Emulator.press(Flow.FIRE);
        assertTrue(Flow.shows(222));
        Emulator.press(Flow.FIRE);
        assertTrue("logged in", Flow.page(18));
    }
}
