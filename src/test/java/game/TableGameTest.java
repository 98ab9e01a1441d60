package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import server.GameServer;

/**
 * Mode 33 at a table of two: when every seat is ready the stand-in deals 13 cards each, the holder
 * of the lowest card leads (alice's opening must hold it), and a play reaches the other seat with the
 * turn passed on.
 */
public class TableGameTest {
    @Test
    public void readySeatsAreDealtAndTheLowestCardLeads() throws Exception {
        GameServer server = TableTest.hall();
        TablePeer bob = TableTest.bobAtTable(server);
        TableTest.lobby();
        TableTest.seat();
        DataInputStream deal = bob.readyAndDealt();
        byte[] bobs = Flow.readBytes(deal);
        String leader = Flow.readString(deal);
        assertEquals(13, bobs.length);
        Object game = Flow.call(Emulator.type("unnamed.CardTableScreen"), "getInstance");
        assertTrue("alice's hand", Emulator.waitFor(() -> (Integer) Emulator.field(game, "cardCount") == 13, 5000));
        Object[] hand = (Object[]) Emulator.field(game, "handCards");
        int alicesLowest = 64;
        for (int k = 0; k < 13; k++) {
            int card = ((Number) Emulator.field(hand[k], "slot")).intValue();
            alicesLowest = Math.min(alicesLowest, card);
            for (byte b : bobs) {
                assertTrue("one deck", b != card);
            }
        }
        assertEquals(alicesLowest < bobs[0] ? "alice" : "bob@1", leader);
        if (leader.equals("bob@1")) {
            bob.send(309, 33, 1, "TL000100", "bob", 0, new byte[] {bobs[0]});
            assertTrue("alice's turn", Emulator.waitFor(() -> "alice".equals(Emulator.get("unnamed.CardTableScreen", "currentPlayer")), 5000));
        } else {
            // The deal is over once the screen leaves its loading state (6), after the 40-frame delay and the animation.
            assertTrue("dealt out", Emulator.waitFor(() -> ((Number) Emulator.field(game, "state")).intValue() == 0
                    && !(Boolean) Emulator.field(game, "dealAnimating"), 10000));
            Emulator.press(Flow.RIGHT);
            Emulator.press(Flow.UP);
            assertTrue(Emulator.waitFor(() -> (Integer) Emulator.field(game, "selectedCount") == 1, 3000));
            Emulator.press(Flow.FIRE); // the opening play holds her lowest card: her second alone is dropped
            assertTrue("refused", Emulator.waitFor(() -> (Integer) Emulator.field(game, "selectedCount") == 0, 3000));
            assertFalse((Boolean) Emulator.get("unnamed.CardTableScreen", "sendingMove"));
            Emulator.press(Flow.LEFT);
            Emulator.press(Flow.UP);
            Emulator.press(Flow.FIRE);
            DataInputStream play = bob.packet(309, 0);
            assertTrue("alice's play", play != null);
            play.readInt();
            Flow.readString(play);
            assertEquals("alice", Flow.readString(play));
            play.readInt();
            assertEquals(alicesLowest, Flow.readBytes(play)[0]);
            assertEquals("bob@1", Flow.readString(play));
        }
        bob.close();
    }
}
