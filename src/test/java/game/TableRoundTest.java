package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Mode 33 past the first play: two cards do not answer bob's single (the client drops them), alice
 * passes on it (fire with nothing selected, left soft confirms), a card is not played out of turn,
 * bob leads and plays out his hand, and the results (+311) reach alice's seats. The
 * table menu (left soft): the owner kicks a seat not ready (320, -320), and invites a player from
 * the lobby (120, 121), who accepts (302) and sits at her table. One emulator a class: the steps
 * run in order on one session, alice owning table 1 of room 1 and bob on a second connection.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableRoundTest {
    private static GameServer server;
    private static TablePeer bob;

    @BeforeClass
    public static void aliceOwnsTable1() throws Exception {
        server = TableTest.hall();
        TableTest.lobby();
        TableTest.seat(); // alice sits first: table 1 is hers
        bob = new TablePeer(server.port(), "bob", "abc");
        bob.send(300, 33, "TL0001"); // bob in room 1's lobby
        assertTrue(bob.packet(301, 0) != null);
    }

    /** Bob and alice at table 1, both ready: returns bob's dealt hand. */
    private static byte[] dealt() throws Exception {
        return Flow.readBytes(bob.readyAndDealt());
    }

    private static boolean onTable(Object game, int card) throws Exception {
        Object[] table = (Object[]) Emulator.field(game, "tableCards");
        return table != null && table.length > 0 && ((Number) Emulator.field(table[table.length - 1], "slot")).intValue() == card;
    }

    @Test
    public void c_alicePassesAndBobPlaysOutTheRound() throws Exception {
        byte[] bobs = dealt();
        Object game = Flow.call(Emulator.type("unnamed.CardTableScreen"), "getInstance");
        assertTrue("alice's hand", Emulator.waitFor(() -> (Integer) Emulator.field(game, "cardCount") == 13, 5000));
        assertTrue("dealt out", Emulator.waitFor(() -> ((Number) Emulator.field(game, "state")).intValue() == 0
                && !(Boolean) Emulator.field(game, "dealAnimating"), 10000)); // idle once the deal is drawn
        if ("alice".equals(Emulator.get("unnamed.CardTableScreen", "currentPlayer"))) {
            Emulator.press(Flow.UP);
            Emulator.press(Flow.FIRE); // alice leads her lowest card
            assertTrue("alice's play", bob.packet(309, 0) != null);
        }
        bob.send(309, 33, 1, "TL000100", "bob", 0, new byte[] {bobs[0]});
        assertTrue("bob's card faces alice", Emulator.waitFor(() -> onTable(game, bobs[0])
                && "alice".equals(Emulator.get("unnamed.CardTableScreen", "currentPlayer")), 5000));
        int alicesLeft = (Integer) Emulator.field(game, "cardCount");
        select(game, 2); // two cards do not answer a single: dropped, not sent
        Emulator.press(Flow.FIRE);
        assertTrue("refused", Emulator.waitFor(() -> (Integer) Emulator.field(game, "selectedCount") == 0, 3000));
        assertFalse((Boolean) Emulator.get("unnamed.CardTableScreen", "sendingMove"));

        Emulator.press(Flow.FIRE); // nothing selected: the pass prompt
        Emulator.press(Flow.LEFT_SOFT);
        DataInputStream pass = bob.packet(304, 0);
        assertTrue("alice passed", pass != null);
        pass.readInt();
        Flow.readString(pass);
        assertEquals("alice", Flow.readString(pass));
        assertEquals("bob@1", Flow.readString(pass));
        assertTrue("bob leads again", pass.readBoolean());
        assertTrue(Emulator.waitFor(() -> "bob@".equals(Emulator.get("unnamed.CardTableScreen", "currentPlayer")), 5000));
        select(game, 1); // bob's turn: fire neither sends nor drops alice's card
        Emulator.press(Flow.FIRE);
        assertEquals(1, Emulator.field(game, "selectedCount"));
        assertFalse((Boolean) Emulator.get("unnamed.CardTableScreen", "sendingMove"));

        bob.send(309, 33, 1, "TL000100", "bob", 0, Arrays.copyOfRange(bobs, 1, 13)); // the rest of his hand
        DataInputStream results = bob.packet(311, 0);
        assertTrue("results", results != null);
        results.readInt();
        Flow.readString(results);
        assertEquals(0, results.readInt());
        assertEquals(2, results.readInt());
        assertEquals("the winner first", "bob@1", Flow.readString(results));
        long gain = BET * alicesLeft / 13;
        assertEquals(gain, results.readLong());
        long[] balances = {100000 - gain, 100000 + gain}; // alice, bob in seat order
        assertTrue("alice's seats show the new balances", Emulator.waitFor(
                () -> Arrays.equals(balances, (long[]) Emulator.get("unnamed.MatchController", "sessionIds"))
                        && ((byte[]) Emulator.field(game, "dealtCards")).length == 0, 10000)); // and her hand is cleared
        String[] seats = (String[]) Emulator.get("unnamed.MatchController", "playerNames"); // the client's 4-name array
        assertArrayEquals(new String[] {"alice", "bob@"}, Arrays.copyOf(seats, 2));
    }

    private static final long BET = 1000;

    /** Selects alice's first n cards (up selects, right moves on). */
    private static void select(Object game, int n) throws Exception {
        for (int k = 0; k < n; k++) {
            Emulator.press(Flow.UP);
            Emulator.press(Flow.RIGHT);
        }
        assertTrue(Emulator.waitFor(() -> (Integer) Emulator.field(game, "selectedCount") == n, 3000));
    }

    /** Down through the open list menu to the entry with this text, then fire. */
    static void choose(String text) throws Exception {
        Object menu = Emulator.field(Emulator.get("unnamed.GameScreen", "instance"), "overlay2");
        assertTrue("menu", Emulator.waitFor(() -> (Boolean) Emulator.field(menu, "visible"), 3000));
        for (int k = 0; k < 12 && !text.equals(Flow.call(menu, "getSelected")); k++) {
            Emulator.press(Flow.DOWN);
        }
        assertEquals(text, Flow.call(menu, "getSelected"));
        Emulator.press(Flow.FIRE);
    }

    private static String text(int id) throws Exception {
        return (String) Flow.call(Emulator.type("unnamed.StringTable"), "getString", id);
    }

    @Test
    public void a_theOwnerKicksBobFromHerTable() throws Exception {
        bob.send(808, 33, 1, 0);
        assertTrue(bob.packet(315, 0) != null);
        assertTrue(Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen", "unitCount") == 2, 5000));

        Emulator.press(Flow.LEFT_SOFT); // the table menu
        choose(text(172)); // kick: the seats not ready
        choose("bob@");
        DataInputStream kicked = bob.packet(-320, 0);
        assertTrue("bob is told", kicked != null);
        assertEquals("TL000100", Flow.readString(kicked));
        assertTrue("alice sits alone", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen", "unitCount") == 1
                && "alice".equals(((String[]) Emulator.get("unnamed.MatchController", "playerNames"))[0]), 5000));
    }

    @Test
    public void b_aliceInvitesBobFromTheLobbyAndHeAccepts() throws Exception {
        Emulator.press(Flow.LEFT_SOFT);
        choose(text(174)); // invite: the lobby's players
        assertTrue("players listed", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.ScoreList", "count") == 1
                && text(174).equals(((String[]) Emulator.field(Emulator.get("unnamed.GameScreen", "instance"), "labels"))[1]), 5000));
        assertEquals("bob", ((String[]) Emulator.get("unnamed.ScoreList", "names"))[0]);
        Emulator.press(Flow.FIRE);
        DataInputStream invited = bob.packet(-121, 0);
        assertTrue("bob is invited", invited != null);
        assertEquals(2, invited.readInt());
        assertEquals("TL000100", Flow.readString(invited));
        assertEquals("alice", Flow.readString(invited));
        bob.send(302, 33, 0, "TL000100"); // bob accepts
        assertTrue(bob.packet(315, 1) != null);
        assertTrue("bob sits at alice's table", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen", "unitCount") == 2, 5000));
        assertArrayEquals(new String[] {"alice", "bob@"}, Arrays.copyOf((String[]) Emulator.get("unnamed.MatchController", "playerNames"), 2));
    }
}
