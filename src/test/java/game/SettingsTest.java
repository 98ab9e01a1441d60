/*
 * Two ordered tests drive the settings dialog of the login page with raw key codes and read
 * RecordStorage by reflection. a_ changes two rows and saves, then checks that showName and
 * showway are 0. It also checks that a newly built SettingsMenu reads both back into its first two
 * selectedIndices. b_ reopens the dialog, changes a value and leaves without saving, and checks
 * that showway keeps a_'s 0. NAME_ASCENDING keeps a_ first, since b_ uses the login page a_ opens.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Login menu, "settings": left/right change a row's value; "save" keeps "show names" and "show way" in RMS. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    /**
     * Calls the static readInt(String) of RecordStorage by reflection and unboxes the result as an
     * Integer.
     */
    private static int stored(String key) throws Exception {
        return (Integer) Emulator.type("unnamed.RecordStorage").getMethod("readInt", String.class).invoke(null, key);
    }

    /** The menu keeps its last choice between openings. */
    private static void openSettings(int downs) throws Exception {
        // downs counts moves from where the menu last stood: a_ moves 2 and b_ moves 0, and both
        // land on the same row.
        Emulator.press(-6);
        for (int i = 0; i < downs; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        assertEquals((byte) 3, Emulator.field(Emulator.currentPage(), "dialogState"));
    }

    @Test
    public void a_savedSettingsAreReadBackOnTheNextStart() throws Exception {
        Emulator.openLoginPage();
        assertEquals("the page's default: names shown", 1, stored("showName"));
        openSettings(2);
        Emulator.press(-4);
        Emulator.press(-2);
        Emulator.press(-3);
        Emulator.press(-7);
        // dialogState 0 after the last key means the dialog has closed.
        assertEquals((byte) 0, Emulator.field(Emulator.currentPage(), "dialogState"));
        assertEquals(0, stored("showName"));
        assertEquals(0, stored("showway"));
        // What the next start builds reads them back.
        Object menu = Emulator.type("unnamed.SettingsMenu").getConstructor().newInstance();
        // Only the first two entries are compared, since the array may hold more rows.
        assertArrayEquals(new int[] {0, 0}, Arrays.copyOf((int[]) Emulator.field(menu, "selectedIndices"), 2));
    }

    @Test
    public void b_leavingWithDoneStoresNothing() throws Exception {
        openSettings(0);
        Emulator.press(-4);
        Emulator.press(-6);
        assertEquals((byte) 0, Emulator.field(Emulator.currentPage(), "dialogState"));
        // Still 0 from a_'s save, so the change made in b_ was not stored.
        assertEquals(0, stored("showway"));
    }
}
