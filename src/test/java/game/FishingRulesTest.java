/*
 * Sends one account through the lake's refusals and then a lost fish, checking the map screen's
 * message box against entries of the string table. Between steps the test changes server state
 * directly (level, bait counts), while peers connected as extra players fill and free spots. The
 * peer on spot 2 reads the pushes that other players would see. The steps must run in this order,
 * because each refusal depends on the state the step before it left.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import server.FishingRequests;
import server.GameServer;

/**
 * The rules the lake rests on: who may sit (level, bait, a full lake, a taken spot: -1 subs 4, 3, 5,
 * 2), the bait count that runs out, and the gauge, which a wrong arrow drains until the fish is lost.
 */
public class FishingRulesTest {
    /**
     * Looks up string n once, then polls the map screen's message box for up to 5 s until it shows
     * exactly that text; false on timeout.
     */
    private static boolean shows(int n) throws Exception {
        String text = Flow.string(n);
        return Emulator.waitFor(() -> text.equals(Flow.shown(Emulator.field(Maps.screen(), "messageBox"))), 5000);
    }

    @Test
    public void refusedSpotsThenTheBaitAndTheGaugeRunOut() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        FishingRequests lake = Fishing.lake(server);
        Fishing.toLake("alice");

        // At the default level the first try must be refused with string 73, and the client
        // selects no rod (-1).
        Fishing.stepOnto(5);
        assertTrue("below level 10", shows(73));
        assertEquals(-1, Fishing.rod());
        Fishing.level(server, "alice", 10);
        // With level 10 but both bait kinds at zero, the next refusal is the bait one (75).
        lake.bait("alice", 1001, 0);
        lake.bait("alice", 1002, 0);
        Fishing.stepOnto(5);
        assertTrue("no bait", shows(75));

        // Peer i sits on spot i, so spots 0..5 fill the lake.
        Maps.Peer[] peers = new Maps.Peer[6];
        for (int spot = 0; spot < 6; spot++) {
            peers[spot] = Fishing.peer(server, "p" + spot, spot);
        }
        Maps.Peer watcher = peers[2];
        // Waits until spot 5's rod is on screen, so the client knows the lake is full before
        // stepping onto 4.
        assertTrue(Emulator.waitFor(() -> Fishing.rodShown(5), 3000));
        Fishing.stepOnto(4);
        assertTrue("the lake is full", shows(76));
        // Peer 0 leaves (kind 14): the watcher gets a -7 push carrying spot 0, and spot 5 stays
        // taken (78).
        peers[0].send(14, 42);
        assertEquals(0, Fishing.spotOf(watcher, -7));
        assertTrue(Emulator.waitFor(() -> !Fishing.rodShown(0), 3000));
        Fishing.stepOnto(5);
        assertTrue("spot 5 is taken", shows(78));

        peers[5].send(14, 42);
        assertEquals(5, Fishing.spotOf(watcher, -7));
        // Spot 5 is free and one bait is given; with a single bait the client skips the panel and
        // waits in state 0.
        lake.bait("alice", 1001, 1);
        Fishing.stepOnto(5);
        assertTrue("one bait: no panel", Emulator.waitFor(() -> Maps.state() == 23 && Fishing.state() == 0, 5000));
        Emulator.press(Flow.FIRE);
        assertTrue(Emulator.waitFor(() -> Fishing.state() == 3, 8000));
        Set<Object> prompts = new HashSet<Object>();
        Set<Object> zones = new HashSet<Object>();
        // Always presses the arrow after the shown one, recording each prompt and gauge zone seen
        // until the bite ends.
        while (Fishing.state() == 3) {
            int shown = (Integer) Emulator.field(Fishing.game(), "keyIndex");
            prompts.add(shown);
            zones.add(Emulator.field(Fishing.game(), "zoneIndex"));
            Emulator.press(Fishing.ARROWS[(shown + 1) % 4]);
        }
        assertEquals("a wrong arrow keeps the prompt", 1, prompts.size());
        assertTrue("and drains the gauge", zones.contains(1));
        // The result push carries spot 5, then a lost byte 0; no coins are added.
        DataInputStream result = watcher.await(-4);
        assertEquals(5, result.readInt());
        assertEquals("lost", 0, result.readByte());
        assertEquals(0, lake.coins("alice"));

        assertTrue(Emulator.waitFor(() -> Fishing.state() == 0, 5000));
        // The only bait was spent, so fire is refused with 73 again and the server frees spot 5.
        Emulator.press(Flow.FIRE);
        assertTrue("the bait is spent", shows(73));
        assertEquals("and alice leaves the spot", 5, Fishing.spotOf(watcher, -7));
        assertFalse(Fishing.rodShown(5));
    }
}
