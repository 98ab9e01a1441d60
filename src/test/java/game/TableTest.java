/*
 * Drives alice through map 301's card rooms while bob, on a raw connection, acts as the second
 * player. The helpers run in a fixed order that the other table tests reuse: walking registers
 * both accounts and places alice on the map, hall steps her onto the room list, bobAtTable seats
 * bob first so he owns table 1, lobby opens a room and seat sits alice down. The test then checks
 * the lobby grid, seating, chat and buzz both ways, leaving, refreshing and rejoining, reading the
 * client through Emulator reflection and bob's side through the packets he has kept.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import server.GameServer;

/**
 * Card tables: map 301's region 14 lists the rooms, a room opens its lobby of tables on page 23,
 * fire takes a seat; chat reaches the table ("@@BUZZ" vibrates the phone, the menu's buzz sends it),
 * right soft leaves it; the lobby's menu refreshes (303) and rejoins (300) it, right soft leaves it.
 */
public class TableTest {
    /** Logs alice in, brings her to map 301 (as leaving a table does) and steps onto region 14. */
    static GameServer hall() throws Exception {
        GameServer server = walking();
        // At most six presses of up, 300 ms apart; if state 12 is never reached the server is
        // still returned and lobby's own wait fails instead.
        for (int k = 0; k < 6 && (Integer) Emulator.field(screen(), "screenState") != 12; k++) {
            Emulator.press(Flow.UP);
            Thread.sleep(300);
        }
        return server;
    }

    /** Logs alice in and brings her to map 301, walking beside region 14. */
    static GameServer walking() throws Exception {
        GameServer server = Flow.start();
        // Both accounts share one password; bob's is logged in by the raw connection, not the
        // emulator.
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        server.register("bob", "abc", "0123456789").avatar = new int[6];
        Flow.login("alice", "abc");
        assertTrue(Flow.worldMap());
        Flow.call(Emulator.type("unnamed.GameScreen2"), "enterMap", 301, 14);
        Flow.call(Emulator.currentPage(), "gotoPage", (short) 22);
        // The integer division accepts any shopId from 30100 to 30199, so only the map part is
        // checked.
        assertTrue(Emulator.waitFor(() -> (Integer) Emulator.get("unnamed.GameScreen2", "shopId") / 100 == 301, 8000));
        assertTrue(Flow.page(4) && Emulator.waitFor(() -> (Integer) Emulator.field(screen(), "screenState") == 1, 8000));
        return server;
    }

    /** Bob on a second connection sits at table 1 of room 1 first (its owner). */
    static TablePeer bobAtTable(GameServer server) throws Exception {
        // Bob joins room 1's lobby and sits, and the first 315 he keeps confirms it; later reads
        // of 315 use indexes 1 and 2 because the kept list counts from this connection's start.
        TablePeer bob = new TablePeer(server.port(), "bob", "abc");
        bob.send(300, 33, "TL0001");
        bob.send(808, 33, 1, 0);
        assertTrue(bob.packet(315, 0) != null);
        return bob;
    }

    static Object screen() throws Exception {
        return Emulator.currentPage();
    }

    static void lobby() throws Exception {
        lobby(1);
    }

    /** From region 14: the room list (state 12), fire opens group 1, down to the room and fire enter its lobby. */
    static void lobby(int room) throws Exception {
        assertTrue("room list", Emulator.waitFor(() -> (Integer) Emulator.field(screen(), "screenState") == 12, 5000));
        Emulator.press(Flow.FIRE);
        // One down per room: room 1 needs a single press after fire opens the group.
        for (int k = 0; k < room; k++) {
            Emulator.press(Flow.DOWN);
        }
        Emulator.press(Flow.FIRE);
        assertTrue("lobby", Flow.page(23) && Emulator.waitFor(() -> Emulator.get("unnamed.TableGrid", "items") != null, 5000));
    }

    static void seat() throws Exception {
        // Fire sits at the table under the lobby cursor, which the test below shows on table 1;
        // the seat counts as taken once slotName is table 1's id.
        Emulator.press(Flow.FIRE);
        assertTrue(Emulator.waitFor(() -> "TL000100".equals(Emulator.get("unnamed.GameScreen", "slotName")), 5000));
    }

    /** The colour at (x, y) of the lobby's grid painted on a blank image. */
    private static int lobbyPixel(int x, int y) throws Exception {
        // A fresh 240 by 320 image keeps other drawing out; getRGB reads one pixel and the mask
        // drops the alpha byte.
        Object image = Flow.call(Emulator.type("javax.microedition.lcdui.Image"), "createImage", 240, 320);
        Flow.call(Emulator.field(screen(), "tableGrid"), "paint", Flow.call(image, "getGraphics"));
        int[] rgb = new int[1];
        Flow.call(image, "getRGB", rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    private static int table1() throws Exception {
        return (Integer) Emulator.field(((Object[]) Emulator.get("unnamed.TableGrid", "items"))[0], "count");
    }

    @Test
    public void aSeatInTheLobbyChatsWithTheTableAndLeaves() throws Exception {
        GameServer server = hall();
        TablePeer bob = bobAtTable(server);
        lobby();
        Object[] tables = (Object[]) Emulator.get("unnamed.TableGrid", "items");
        assertEquals(6, tables.length);
        assertEquals("bob is at table 1", 1, Emulator.field(tables[0], "count"));
        // The same colour must be at (33, 51) and absent 62 pixels lower at (33, 113), so the box
        // is on table 1's cell, not the one below.
        assertTrue("the cursor box holds table 1's cell, not table 5's below it", lobbyPixel(33, 51) == 3133648
                && lobbyPixel(33, 113) != 3133648);
        seat();
        assertTrue("the header names table 1", Emulator.waitFor(() -> String.valueOf(Emulator.field(screen(), "statusText"))
                .contains(Flow.string(143) + "1 "), 5000));
        // Names follow seat order, so bob, who sat first, comes before alice.
        assertArrayEquals(new String[] {"bob@", "alice"}, (String[]) Emulator.get("unnamed.MatchController", "playerNames"));
        // Bob's second 315 describes the table after alice joined; the byte and the long are
        // skipped and the seat count must be 2.
        DataInputStream seats = bob.packet(315, 1);
        seats.readByte();
        assertEquals("TL000100", Flow.readString(seats));
        seats.readLong();
        assertEquals(2, seats.readInt());

        Flow.type("hhi"); // the first key opens the chat box
        Emulator.press(Flow.FIRE);
        DataInputStream chat = bob.packet(308, 0);
        assertEquals("TL000100", Flow.readString(chat));
        assertEquals("alice", Flow.readString(chat));
        assertEquals("hi", Flow.readString(chat));
        bob.send(308, 33, "TL000100", "bob@1", "yo");
        assertTrue(Emulator.waitFor(() -> "bob@".equals(Emulator.get("unnamed.GameScreen", "focusedName")), 3000));
        // slotY[1] above 160 puts bob's bubble in the lower half of the 320-pixel screen.
        assertTrue("bob's bubble by his seat at the bottom", ((int[]) Emulator.field(screen(), "slotY"))[1] > 160);
        Device device = DeviceFactory.getDevice(); // MicroEmulator's phone, its vibrate calls kept
        List<Object> vibrations = new CopyOnWriteArrayList<Object>();
        // The proxy records each vibrate duration and forwards every call to the real device,
        // which is put back once the 2000 ms buzz is seen.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations.add(args[0]);
                    }
                    return method.invoke(device, args);
                }));
        bob.send(308, 33, "TL000100", "bob@1", "@@BUZZ");
        assertTrue("2 s", Emulator.waitFor(() -> vibrations.contains(2000), 3000));
        DeviceFactory.setDevice(device);
        Emulator.press(Flow.LEFT_SOFT);
        TableRoundTest.choose(Flow.string(353)); // buzz
        // Bob receives his own chats back, so his 308 list holds hi, yo and his buzz before
        // alice's buzz at index 3.
        DataInputStream buzz = bob.packet(308, 3); // after "hi" and bob's own two
        assertTrue("buzzed", buzz != null);
        Flow.readString(buzz);
        assertEquals("alice", Flow.readString(buzz));
        assertEquals("@@BUZZ", Flow.readString(buzz));

        Emulator.press(Flow.RIGHT_SOFT);
        DataInputStream left = bob.packet(310, 0);
        Flow.readString(left);
        assertEquals("alice", Flow.readString(left));
        assertTrue("back in the lobby", Emulator.waitFor(() -> Emulator.get("unnamed.GameScreen", "slotName") == null
                && Emulator.get("unnamed.TableGrid", "items") != null, 5000));
        assertNull(Emulator.get("unnamed.GameScreen", "slotName"));
        // Bob leaves too and waits for 316, so a refresh must then show table 1 empty.
        bob.send(310, 33, "TL000100", "bob");
        assertTrue(bob.packet(316, 0) != null);
        Emulator.press(Flow.LEFT_SOFT);
        TableRoundTest.choose(Flow.string(138)); // refresh
        assertTrue("table 1 empty", Emulator.waitFor(() -> table1() == 0, 5000));
        // Bob sits again, his third 315, so rejoining the lobby must show one player at table 1.
        bob.send(808, 33, 1, 0);
        assertTrue(bob.packet(315, 2) != null);
        Emulator.press(Flow.LEFT_SOFT);
        TableRoundTest.choose(Flow.string(146)); // rejoin
        assertTrue("bob back at table 1", Emulator.waitFor(() -> table1() == 1, 5000));

        // Right soft from the lobby returns to map 301 with the room list open again.
        Emulator.press(Flow.RIGHT_SOFT);
        assertTrue("map 301 lists the rooms again", Flow.page(4) && Emulator.waitFor(
                () -> (Integer) Emulator.field(screen(), "levelId") == 301 && (Integer) Emulator.field(screen(), "screenState") == 12, 8000));
        bob.close();
    }
}
