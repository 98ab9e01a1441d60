package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * The wheel's actions on the focused player: his profile, read only (23, 427), a gift (22, 428), add
 * as a friend (19, 401); what he puts on and takes off (429) seen in its slot;
 * and discarding a pet from the own profile (501). Alice has 500 xu; the gift and the cat take 490.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the discard walks away from bob: last
public class SocialProfileTest {
    private static GameServer server;
    private static Maps.Peer bob;

    /** Alice in map 300, bob beside her. */
    @BeforeClass
    public static void start() throws Exception {
        server = Flow.start();
        server.register("alice", "abc", "0123456789").avatar = new int[6];
        Social.enterTown("alice");
        bob = new Maps.Peer(server, "bob");
        bob.send(419, 40, 30000, Maps.x() + 12, Maps.y());
        assertTrue(Emulator.waitFor(() -> Maps.userCount() == 1, 3000));
        Emulator.press(Flow.RIGHT_SOFT);
        assertEquals(bob.id, Emulator.field(Maps.screen(), "focusUserId"));
    }

    /**
     * Fire opens the wheel; the third ring (the focused player's actions); the arrows to code, whose
     * row shows string label; fire.
     */
    private static void action(int code, int label) throws Exception {
        Emulator.press(Flow.FIRE);
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.DOWN);
        Emulator.press(Flow.FIRE);
        for (int i = 18; i < code; i++) {
            Emulator.press(Flow.DOWN);
        }
        String text = Flow.string(label);
        assertTrue("row " + code + " reads " + text, Emulator.waitFor(() -> text.equals(
                Emulator.field(Emulator.get("unnamed.GameScreen2", "chatMenu"), "currentText")), 3000));
        Emulator.press(Flow.FIRE);
    }

    private static Object inventory() throws Exception {
        return Emulator.field(Social.screen(), "inventory");
    }

    @Test
    public void anotherPlayersProfileIsReadOnly() throws Exception {
        bob.send(104, 1, 23, 1); // bob buys a red hat (80 xu), worn at once
        assertEquals(1, bob.await(-104).readInt());
        bob.send(104, 1, 24, 1); // and a bread (20 xu), kept in his bag
        assertEquals(1, bob.await(-104).readInt());

        action(23, 423);
        assertTrue(Emulator.waitFor(() -> Social.state() == 11 && inventory() != null
                && "bob".equals(Flow.call(inventory(), "getOwnerName")), 5000));
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.DOWN);
        assertEquals("bob's worn hat in tab 1", 23, Flow.call(inventory(), "getSelectedId"));
        assertEquals("one bread (Số lượng)", 1, Emulator.field(Flow.call(inventory(), "getItemAt", 24), "stackCount"));
        Emulator.press(Flow.LEFT_SOFT);
        assertEquals("no menu on another's profile", 11, Social.state());
        Emulator.press(Flow.RIGHT_SOFT);
        assertEquals(1, Social.state());
    }

    @Test
    public void aGiftToTheFocusedPlayer() throws Exception {
        action(22, 422);
        assertTrue("the gift shop", Emulator.waitFor(() -> Social.state() == 4, 5000));
        Object rose = ((Vector<?>) Emulator.field(((Vector<?>) Emulator.field(Emulator.field(Social.screen(), "itemPanel"),
                "groups")).elementAt(0), "entries")).elementAt(0);
        assertTrue("its gift price, 40 xu", Arrays.asList((String[]) Emulator.field(rose, "tags"))
                .contains(Flow.string(466) + "40@"));
        Emulator.press(Flow.FIRE); // the first row: a rose, 40 xu
        assertTrue(Social.says(247));
        Emulator.press(Flow.RIGHT_SOFT);
        assertEquals(1, Social.state());
    }

    @Test
    public void addingTheFocusedPlayerAsAFriend() throws Exception {
        action(19, 238);
        assertTrue(Social.says(242));
        Emulator.press(Flow.RIGHT_SOFT);
        assertEquals(1, Social.state());
    }

    /** Bob (who bought the hat above) puts on and takes off: alice sees each in its slot by category. */
    @Test
    public void anotherPlayersWearIsSeenInItsSlot() throws Exception {
        bob.send(104, 1, 21, 1); // jeans, 60 xu
        assertEquals(1, bob.await(-104).readInt());
        int[][] wear = {{21, 1}, {23, 8}}; // jeans (category 2) in slot 1, the hat (7) in slot 8
        for (int[] item : wear) {
            for (int on : new int[] {1, 0}) {
                bob.send(429, 8, item[0], on);
                assertTrue(Emulator.waitFor(() -> ((int[]) Emulator.field(Maps.user(0), "Slots"))[item[1]] == item[0] * on, 3000));
            }
        }
    }

    @Test
    public void discardingAPetReleasesIt() throws Exception {
        Social.region(18, 5);
        assertTrue("the shop's dialog", Emulator.waitFor(() -> Social.state() == 47, 3000));
        Emulator.press(Flow.FIRE);
        assertTrue(Emulator.waitFor(() -> Social.state() == 4, 5000));
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.FIRE); // the cat, 450 xu: it follows
        assertTrue(Social.says(253));
        Object player = Emulator.get("unnamed.GameScreen2", "player");
        assertTrue(Emulator.waitFor(() -> Flow.call(player, "getFollower") != null, 3000));
        Emulator.press(Flow.RIGHT_SOFT);

        Social.wheel(Social.PROFILE);
        assertTrue(Emulator.waitFor(() -> Social.state() == 11, 5000));
        Emulator.press(Flow.RIGHT);
        Emulator.press(Flow.DOWN);
        assertEquals(29, Flow.call(inventory(), "getSelectedId"));
        Emulator.press(Flow.LEFT_SOFT);
        Social.choose(261);
        assertTrue(Social.says(521));
        Emulator.press(Flow.LEFT_SOFT);
        assertTrue(Social.says(407));
        assertEquals(null, Flow.call(player, "getFollower"));
        assertEquals(null, Flow.call(inventory(), "getItemAt", 29));
    }
}
