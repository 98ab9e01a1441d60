/*
 * Opens each row of the map's character menu and checks the screen state it leads to. It then
 * checks that Leave both tells another player and returns to the world map. Bob is placed in the
 * map first, so the leave message has someone to receive it.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import server.GameServer;

/** The character menu (left soft on the map): settings, conversations, invite, help, leave the map. */
public class MapMenuTest {
    /**
     * Row positions, which are also the number of DOWN presses below the top row.
     */
    private static final int SETTINGS = 0, CONVERSATIONS = 1, INVITE = 2, HELP = 3, LEAVE = 4;

    /**
     * Left soft must open the menu (state 8); the cursor then starts on row 0, so item presses of
     * DOWN reach the row.
     */
    private static void menu(int item) throws Exception {
        Emulator.press(Flow.LEFT_SOFT);
        assertEquals(8, Maps.state());
        for (int i = 0; i < item; i++) {
            Emulator.press(Flow.DOWN);
        }
        Emulator.press(Flow.FIRE);
    }

    @Test
    public void eachRowOpensItsPageAndLeaveReturnsToTheWorldMap() throws Exception {
        GameServer server = Maps.enter("alice");
        Maps.Peer bob = new Maps.Peer(server, "bob");
        bob.send(419, 40, 0, 100, 200);
        assertTrue(Emulator.waitFor(() -> Maps.userCount() == 1, 3000));
        // Each row is {menu row, state it opens, key that closes it}. Key 0 means no key is
        // pressed, as for Conversations, whose expected state is already 1.
        int[][] rows = {{SETTINGS, 9, Flow.LEFT_SOFT}, {CONVERSATIONS, 1, 0}, {INVITE, 65, Flow.LEFT_SOFT}, {HELP, 52, Flow.RIGHT_SOFT}};
        for (int[] row : rows) {
            menu(row[0]);
            assertEquals("row " + row[0], row[1], Maps.state());
            if (row[2] != 0) {
                Emulator.press(row[2]);
            }
            assertEquals(1, Maps.state());
        }
        menu(LEAVE);
        // Bob receives the leave as -420 carrying 0 and alice's name.
        DataInputStream left = bob.await(-420);
        assertEquals(0, left.readInt());
        assertEquals("alice", Flow.readString(left));
        assertTrue(Flow.worldMap());
        bob.socket.close();
    }
}
