/*
 * Seven accounts are given experience by reflection, then alice walks to the farm hub. For each of
 * the ranking menu's three rows in turn, the test opens that row's list and checks that the
 * highest-experience player is selected first and that the arrows wrap within one page.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import server.GameServer;

/**
 * The farm ranking of map 500 (region 28, list type 2; 186): each of its three rows brings a list
 * of one page, the highest first, that the arrows wrap round, with the request's wait box closed.
 */
public class SocialRankingTest {
    private static Object list() throws Exception {
        return Emulator.field(Social.screen(), "tradeMenu");
    }

    @Test
    public void eachRowBringsOnePageHighestFirst() throws Exception {
        GameServer server = Flow.start();
        String[] names = {"alice", "bob", "cara", "dan", "eve", "finn", "gina"};
        Field exp = GameServer.Account.class.getDeclaredField("exp");
        exp.setAccessible(true);
        // Experience rises with the index, from 10 for alice to 70 for gina, so the expected
        // ranking runs in the reverse order of the names array.
        for (int i = 0; i < names.length; i++) {
            server.register(names[i], "abc", "0123456789").avatar = new int[6];
            exp.setInt(server.account(names[i]), 10 * (i + 1));
        }
        Flow.login("alice", "abc");
        assertTrue(Flow.worldMap());
        FarmWalk.toHub();
        for (int row = 0; row < 3; row++) {
            Social.region(18, 5);
            assertTrue("the ranking menu", Emulator.waitFor(() -> Social.state() == 47, 3000));
            Object menu = Emulator.field(Social.screen(), "actionMenu");
            // Presses down until the menu's scrollOffset reaches this row, stopping after three
            // presses so that a menu which never gets there fails at the wait below.
            for (int k = 0; k < 3 && (Integer) Emulator.field(menu, "scrollOffset") != row; k++) {
                Emulator.press(Flow.DOWN);
            }
            Emulator.press(Flow.FIRE);
            // The lambda needs an effectively final copy of the changing loop counter.
            final int sent = row;
            assertTrue("row " + row + "'s list", Emulator.waitFor(() -> Social.state() == 24
                    && (Integer) Emulator.get("unnamed.GameScreen2", "subType") == sent, 5000));
            assertEquals("the farm list still", 2, Emulator.get("unnamed.GameScreen2", "menuType"));
            assertEquals("the wait box closed", null, Flow.shown(Emulator.field(Social.screen(), "messageBox")));
            assertEquals("one page of 7 players", 5, Flow.call(list(), "getSubCount"));
            assertEquals(server.account("gina").id, Flow.call(list(), "getSelectedValue"));
            // Four presses walk from gina (70) past finn, eve and dan to cara (30), the fifth and
            // last row, so one more press must wrap back to gina.
            for (int k = 0; k < 4; k++) {
                Emulator.press(Flow.DOWN);
            }
            assertEquals(server.account("cara").id, Flow.call(list(), "getSelectedValue"));
            Emulator.press(Flow.DOWN);
            assertEquals("wraps to the top", server.account("gina").id, Flow.call(list(), "getSelectedValue"));
            Emulator.press(Flow.RIGHT_SOFT);
            Emulator.press(Flow.DOWN);
        }
    }
}
