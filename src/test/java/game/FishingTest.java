/*
 * Alice, set to level 10, fishes beside bob, who is seated on spot 0 as a peer. Each server step
 * is confirmed by the push bob receives: seat (-1), cast (-2), bite (-3), result (-4), idle (-9)
 * and leave (-7), each carrying alice's spot 5. She then walks back to map 201 and opens the top
 * list, whose text must hold her gain.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import server.GameServer;

/**
 * From map 201 into the lake (203), onto a spot beside another angler, cast, the bite, the
 * arrows that fill the gauge, the catch; leaving the spot and the lake; the fishing top list on 201.
 */
public class FishingTest {
    @Test
    public void fishACatchThenSeeItOnTheTopList() throws Exception {
        GameServer server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        Fishing.level(server, "alice", 10);
        Maps.Peer bob = Fishing.peer(server, "bob", 0);

        Fishing.toLake("alice");
        assertTrue("bob's rod on spot 0 (-8)", Emulator.waitFor(() -> Fishing.rodShown(0), 3000));
        Fishing.stepOnto(5);
        // The seat push reads sub 0, spot 5, then alice's account id.
        DataInputStream seat = bob.await(-1);
        assertEquals("the others see alice sit (-1 sub 0)", 0, seat.readInt());
        assertEquals(5, seat.readInt());
        assertEquals(server.account("alice").id, seat.readInt());
        assertTrue("seated, the bait panel (two baits) open", Emulator.waitFor(() -> Maps.state() == 23 && Fishing.state() == 5, 5000));
        assertEquals(5, Fishing.rod());
        // Both bait images must be loaded before the cast.
        assertTrue("bait images (12)", Emulator.waitFor(() -> {
            Object[] images = (Object[]) Emulator.get("unnamed.FishingGame", "itemImages");
            return images != null && images[0] != null && images[1] != null;
        }, 3000));

        Emulator.press(Flow.FIRE);
        assertEquals("cast (2)", 5, Fishing.spotOf(bob, -2));
        Fishing.reel(true);
        assertEquals("bite (3)", 5, Fishing.spotOf(bob, -3));
        // The result reads spot, byte 1 for caught, then the gain; the server's coins and the
        // client's gain text must both equal it.
        DataInputStream result = bob.await(-4);
        assertEquals(5, result.readInt());
        assertEquals("caught", 1, result.readByte());
        int gain = result.readInt();
        assertEquals(gain, Fishing.lake(server).coins("alice"));
        assertTrue(Emulator.waitFor(() -> ("" + gain).equals(Emulator.get("unnamed.GameScreen2", "gainText")), 3000));
        assertEquals("idle (9)", 5, Fishing.spotOf(bob, -9));

        Emulator.press(Flow.RIGHT_SOFT);
        assertEquals("left the spot (14)", 5, Fishing.spotOf(bob, -7));
        assertEquals(1, Maps.state());
        // Steps right until x is at least 528 (at most 8 presses), then walks down until the map
        // turns to 201.
        for (int i = 0; i < 8 && Maps.x() < 528; i++) {
            Emulator.press(Flow.RIGHT);
        }
        Fishing.walk(Flow.DOWN, 203, 201);

        // The top list sits on region 31 of map 201 (cell 18, 5).
        for (int i = 0; i < 12 && Maps.x() < 432; i++) {
            Emulator.press(Flow.RIGHT);
        }
        // Presses down until the map screen reaches state 47.
        for (int i = 0; i < 10 && Maps.state() != 47; i++) {
            Emulator.press(Flow.DOWN);
        }
        assertEquals("dialog 13", 47, Maps.state());
        Emulator.press(Flow.FIRE);
        // The expected text joins string 81, the rank line with the gain grouped by formatGrouped,
        // and string 337.
        String list = Flow.string(81) + "|1 alice: " + Flow.call(Emulator.type("unnamed.CountdownTimer"), "formatGrouped", (long) gain)
                + Flow.string(337);
        assertTrue(list, Emulator.waitFor(() -> list.equals(Flow.shown(Emulator.field(Maps.screen(), "messageBox"))), 5000));
    }
}
