/*
 * Two ordered tests cover the server list on the login page. The first starts a GameServer listing
 * "Alpha" and "Beta" and checks the names and ports the page holds. It then checks that logging in
 * opens the picker (menuMode 5), that refresh keeps two rows, and that choosing the second row
 * sets selectedServer to 1. The second test feeds a list string straight to parseServerList and
 * checks the parsed arrays and the "srv" record. It also checks that picking a status-0 server
 * shows string 476. NAME_ASCENDING runs a_ before b_, and the static server and alice's login
 * carry across.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/** The server list fetched from the stand-in names it; with several servers, login opens the picker. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerListTest {
    /**
     * Set in a_ and stopped in b_, so b_ run alone fails on a null field.
     */
    private static GameServer server;

    @Test
    public void a_thePickerLogsInOnTheChosenServer() throws Exception {
        server = Flow.start("Alpha", "Beta");
        server.register("alice", "abc", "0123456789");
        Object page = Emulator.currentPage();
        assertArrayEquals(new String[] {"Alpha", "Beta"}, (String[]) Emulator.field(page, "serverNames"));
        // Row 1, "Beta", points at this server's port, so a login through the second row reaches
        // it.
        assertEquals(server.port(), ((int[]) Emulator.field(page, "serverPorts"))[1]);
        Flow.login("alice", "abc");
        assertTrue("the picker", Emulator.waitFor(() -> ((Number) Emulator.field(page, "menuMode")).intValue() == 5, 3000));
        Emulator.press(Flow.LEFT_SOFT); // refresh: the list is read again and replaces the rows
        // Still two rows after refresh, so the re-read list replaced the rows instead of adding to
        // them.
        assertEquals(2, Flow.call(Emulator.field(page, "serverList"), "getSubCount"));
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.FIRE);
        // One DOWN from row 0 and then FIRE chooses row 1.
        assertEquals(1, Emulator.get("unnamed.LoginScreen", "selectedServer"));
        assertTrue(Flow.page(18));
    }

    /** "header;name|host:port:a.b.status;...": the header is skipped, status 0 is a closed server. */
    @Test
    public void b_theListIsParsedAndAClosedServerRefused() throws Exception {
        // b_ no longer relies on the running server: the list it checks comes only from
        // parseServerList.
        server.stop();
        assertTrue(Flow.page(20));
        Emulator.press(Flow.RIGHT_SOFT);
        Object page = Emulator.currentPage();
        // Worked example: after the header "2", "Two|localhost:2000:0.100.0" gives host localhost,
        // port 2000 and status 0, taken from the last dot-separated number; "3.100.1" gives status
        // 1.
        String list = "2;One|127.0.0.1:1000:3.100.1;Two|localhost:2000:0.100.0";
        Flow.call(page, "parseServerList", list);
        assertArrayEquals(new String[] {"One", "Two"}, (String[]) Emulator.field(page, "serverNames"));
        assertArrayEquals(new String[] {"127.0.0.1", "localhost"}, (String[]) Emulator.field(page, "serverIps"));
        assertArrayEquals(new int[] {1000, 2000}, (int[]) Emulator.field(page, "serverPorts"));
        assertArrayEquals(new int[] {1, 0}, (int[]) Emulator.field(page, "serverStatuses"));
        // The raw string is kept unchanged under the record "srv".
        assertEquals(list, Flow.rms("srv"));
        Flow.login("alice", "abc");
        // DOWN selects "Two", the status-0 row, so the login is refused with string 476.
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.FIRE);
        assertTrue("closed", Flow.shows(476));
    }
}
