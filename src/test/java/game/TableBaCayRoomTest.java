package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import server.GameServer;

/**
 * Mode 333 from map 301's region 14: the room list holds the three-card rooms (4..6) beside the
 * others; alice sits at table 1 of room 4 and her table turns to mode 333; from there she invites bob,
 * in the room's lobby, who accepts; both ready, the three cards are dealt.
 */
public class TableBaCayRoomTest {
    @Test
    public void aliceSitsAtAThreeCardTableAndInvitesBob() throws Exception {
        GameServer server = TableTest.hall();
        TableTest.lobby(4);
        Emulator.press(Flow.FIRE); // table 1
        assertTrue("alice at table 1 of room 4", Emulator.waitFor(() -> "BC000400".equals(Emulator.get("unnamed.GameScreen", "slotName")), 5000));
        assertEquals(333, Emulator.get("unnamed.GameScreen", "screenMode"));

        TablePeer bob = new TablePeer(server.port(), "bob", "abc");
        bob.send(300, 33, "TL0004"); // as his client names room 4 from the list
        assertTrue(bob.packet(301, 0) != null);
        Emulator.press(Flow.LEFT_SOFT);
        TableRoundTest.choose(Flow.string(174)); // invite: the lobby's players
        assertTrue("bob listed", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.ScoreList", "count") == 1, 5000));
        Emulator.press(Flow.FIRE);
        DataInputStream invited = bob.packet(-121, 0);
        assertTrue("bob is invited", invited != null);
        assertEquals(2, invited.readInt());
        assertEquals("BC000400", Flow.readString(invited));
        bob.send(302, 333, 0, "BC000400"); // he accepts
        assertTrue("bob sits at alice's table", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen", "unitCount") == 2, 5000));

        bob.send(306, 333, 1, "BC000400", true);
        assertTrue(bob.packet(307, 0) != null);
        Emulator.press(Flow.FIRE); // ready
        DataInputStream deal = bob.packet(313, 0);
        assertTrue("dealt", deal != null);
        deal.readInt();
        Flow.readString(deal);
        Flow.readString(deal);
        assertEquals(3, Flow.readBytes(deal).length);
        assertTrue("alice's betting time", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.MenuState", "mode") == 5, 5000));
        bob.close();
    }
}
