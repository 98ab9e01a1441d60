package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import server.GameServer;

/** The rules walking, chat and the wheel rest on: blocked border, view bounds, local commands, the wheel's user codes, snow. */
public class MapRulesTest {
    @Test
    public void borderCommandsWheelCodesAndSnow() throws Exception {
        GameServer server = Maps.enter("alice");
        int alice = server.account("alice").id;
        // The border cells (x 648 on) are blocked: the walk stops once the box touches them, and the view stays inside the 672 px map.
        for (int i = 0; i < 30; i++) {
            Emulator.press(Flow.RIGHT);
        }
        int x = Maps.x();
        Emulator.press(Flow.RIGHT);
        assertEquals(x, Maps.x());
        assertTrue("x " + x, x < 648 && x + 22 < 648 + 12);
        int viewX = (Integer) Flow.call(Emulator.field(Maps.screen(), "mapView"), "getViewX");
        assertTrue("view x " + viewX, viewX <= 0 && viewX >= 240 - 672);

        Maps.Peer bob = new Maps.Peer(server, "bob");
        server.account("bob").avatar[0] = 1; // the other type: only those pair (21)
        bob.send(419, 40, 0, x - 12, Maps.y());
        assertTrue(Emulator.waitFor(() -> Maps.userCount() == 1, 3000));
        // The local commands, in any case, are never sent.
        boolean timer = (Boolean) Emulator.get("Core.GameEngine", "showTimer");
        for (String command : new String[] {"000CLK", "000mem", "000clk2"}) {
            Flow.type(command);
            Emulator.press(Flow.FIRE);
        }
        assertEquals(!timer, Emulator.get("Core.GameEngine", "showTimer"));
        assertEquals(true, Emulator.get("Core.GameEngine", "showMemory"));
        assertTrue("000clk2 says the hour", ((String) Emulator.field(Emulator.field(Maps.player(), "bubble"), "text")).startsWith(Flow.string(537)));
        Flow.type("x");
        Emulator.press(Flow.FIRE);
        DataInputStream chat = bob.await(422);
        chat.readInt();
        chat.readInt();
        assertEquals("x", Flow.readString(chat));

        // Wheel ring 3 (codes 18..23) on the focused bob: 20 beats him (426), 21 walks to him and pairs (425).
        Emulator.press(Flow.RIGHT_SOFT);
        int[][] picks = {{20, 426}, {21, 425}};
        for (int[] pick : picks) {
            Emulator.press(Flow.FIRE);
            Emulator.press(Flow.DOWN);
            Emulator.press(Flow.DOWN);
            Emulator.press(Flow.FIRE);
            for (int i = 18; i < pick[0]; i++) {
                Emulator.press(Flow.DOWN);
            }
            Emulator.press(Flow.FIRE);
            DataInputStream push = bob.await(pick[1]);
            assertNotNull("code " + pick[0], push);
            assertEquals(0, push.readInt());
            assertEquals(bob.id, push.readInt());
            assertEquals(alice, push.readInt());
        }

        // weatherMode 3 snows (/events/snow.png) on the next map: leave (menu row 4) and enter again.
        Emulator.type("unnamed.GameScreen2").getField("weatherMode").setInt(null, 3);
        Emulator.press(Flow.LEFT_SOFT);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Flow.DOWN);
        }
        Emulator.press(Flow.FIRE);
        assertTrue(Flow.worldMap());
        Emulator.press(Flow.FIRE);
        assertTrue(Maps.on(0));
        assertEquals((byte) 3, Emulator.get("unnamed.GameScreen2", "effectType"));
        assertNotNull(Emulator.get("unnamed.GameScreen2", "effectImage"));
        assertTrue("flakes fall", Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen2", "particleCount") > 0, 3000));
        bob.socket.close();
    }
}
