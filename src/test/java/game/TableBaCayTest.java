package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Mode 333 (Ba cay) by an invitation: bob owns table 1 of room BC0004 and
 * invites alice while she walks in map 301 (-121, state 46); no leaves her walking, yes takes her
 * to page 23 and the table. Then a round with carol in a third seat: three cards each, bob asks her a side bet
 * (201) which she takes (202), she asks carol one (200) from her menu, all are done (309), and the
 * results (311) settle from the hands: the last digit of
 * the card points (ace 1, ten and faces 10) against the bank (bob, seat 0) and the side bet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableBaCayTest {
    private static final long BET = 1000, SIDE = 500;
    private static TablePeer bob, carol;

    @BeforeClass
    public static void bobOwnsATable() throws Exception {
        GameServer server = TableTest.walking();
        server.register("carol", "abc", "0").avatar = new int[6];
        bob = new TablePeer(server.port(), "bob", "abc");
        bob.send(300, 333, "BC0004");
        bob.send(808, 333, 1, 0);
        assertTrue(bob.packet(315, 0) != null);
        carol = new TablePeer(server.port(), "carol", "abc");
    }

    /** Bob invites alice (the n-th -121 he receives is the answer); she sees the prompt (state 46). */
    private static void invite(int n) throws Exception {
        bob.send(121, 333, "BC000400", (Integer) Emulator.get("unnamed.GameScreen2", "playerId"));
        assertEquals("sent", 1, bob.packet(-121, n).readInt());
        assertTrue("the prompt", Emulator.waitFor(() -> (Integer) Emulator.field(TableTest.screen(), "screenState") == 46, 5000));
        assertTrue("room 4, table 1", Flow.shown(Emulator.field(TableTest.screen(), "messageBox")).contains("p4 b1|"));
    }

    @Test
    public void a_anInvitationWhileWalkingBringsAliceToTheTable() throws Exception {
        invite(0);
        Emulator.press(Flow.RIGHT_SOFT); // no: she walks on
        assertTrue(Emulator.waitFor(() -> (Integer) Emulator.field(TableTest.screen(), "screenState") == 1, 5000));
        assertEquals("still in the map", 4, Emulator.pageId()); // yes would change the page in the same key press
        invite(1);
        Emulator.press(Flow.LEFT_SOFT); // yes
        assertTrue("alice at bob's table", Flow.page(23) && Emulator.waitFor(() -> "BC000400".equals(Emulator.get("unnamed.GameScreen", "slotName"))
                && (Integer) Emulator.get("unnamed.GameScreen", "unitCount") == 2, 5000));
        assertEquals(333, Emulator.get("unnamed.GameScreen", "screenMode"));
    }

    private static int points(byte[] hand) {
        int sum = 0;
        for (byte card : hand) {
            sum += Math.min(card / 4, 10);
        }
        return sum % 10;
    }

    @Test
    public void b_aRoundSettlesFromTheHands() throws Exception {
        carol.send(300, 333, "BC0004");
        carol.send(808, 333, 1, 0); // a third seat: alice may ask her a side bet
        assertTrue(Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen", "unitCount") == 3, 5000));
        carol.send(306, 333, 1, "BC000400", true);
        bob.send(306, 333, 1, "BC000400", true);
        assertTrue(bob.packet(307, 1) != null);
        Emulator.press(Flow.FIRE); // ready
        assertTrue("dealt", bob.packet(313, 0) != null);
        assertTrue("betting time", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.MenuState", "mode") == 5, 5000));
        bob.send(200, 333, true, 1, "BC000400", "alice", 0, (int) SIDE); // a side bet with alice
        assertTrue("asked", Emulator.waitFor(() -> (Byte) Emulator.get("unnamed.GameScreen", "state") == 9, 5000));
        Emulator.press(Flow.LEFT_SOFT); // she takes it
        assertTrue("taken", bob.packet(203, 0) != null);
        assertTrue("she is told", Emulator.waitFor(() -> (Byte) Emulator.get("unnamed.GameScreen", "state") == 1, 5000));
        Emulator.press(Flow.RIGHT_SOFT); // closes the message
        Emulator.press(Flow.LEFT_SOFT);
        TableRoundTest.choose(Flow.string(643)); // a side bet: the seats but the bank and her own
        TableRoundTest.choose("carol@");
        Flow.type("300");
        Emulator.press(Flow.FIRE);
        DataInputStream asked = carol.packet(201, 0);
        assertTrue("carol is asked", asked != null);
        assertEquals(1, asked.readByte());
        asked.skipBytes(5);
        Flow.readString(asked);
        assertEquals("alice", Flow.readString(asked));
        assertEquals(300, asked.readLong());

        assertTrue("arranging time, after 20 s of betting", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.MenuState", "mode") == 1, 25000));
        Emulator.press(Flow.RIGHT_SOFT); // flip all
        Emulator.press(Flow.FIRE); // done
        assertTrue("alice is done", bob.packet(309, 0) != null);
        bob.send(309, 333, 1, "BC000400", "bob");
        carol.send(309, 333, 1, "BC000400", "carol");
        DataInputStream results = bob.packet(311, 0);
        assertTrue("results", results != null);
        results.readInt();
        Flow.readString(results);
        assertEquals(3, results.readInt());
        long[] gains = new long[3];
        byte[][] hands = new byte[3][];
        for (int s = 0; s < 3; s++) { // bob (the bank), alice, carol: name, gain, balance, cards, fee, side bet, on hands, pot
            Flow.readString(results);
            gains[s] = results.readLong();
            results.readLong();
            hands[s] = Flow.readBytes(results);
            results.skipBytes(32);
        }
        long won = (BET + SIDE) * Integer.signum(points(hands[1]) - points(hands[0]));
        assertEquals(won, gains[1]);
        assertEquals("carol did not take alice's bet", BET * Integer.signum(points(hands[2]) - points(hands[0])), gains[2]);
        assertEquals(-won - gains[2], gains[0]);
        assertTrue("alice reads her result first", Emulator.waitFor(() -> String.valueOf(Emulator.get("unnamed.MenuState", "resultText"))
                .startsWith("alice" + (won >= 0 ? " th\u1eafng " : " thua ") + Math.abs(won)), 5000));
        String others = String.valueOf(Emulator.get("unnamed.MenuState", "resultText"));
        assertTrue(others, others.contains(". bob th") && !others.contains("@"));
        bob.close();
    }
}
