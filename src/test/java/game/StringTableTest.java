package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** The string table, read through StringTable from the built /String_VN.bin once page 20 has opened it. */
public class StringTableTest {
    private static Method getString;

    @BeforeClass
    public static void openLoginPage() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor(() -> Emulator.pageId() == 20, 10000));
        getString = Emulator.type("unnamed.StringTable").getMethod("getString", int.class);
    }

    private static String text(int index) throws Exception {
        return (String) getString.invoke(null, index);
    }

    @Test
    public void everyEntryHasText() throws Exception {
        for (int i = 0; i < 687; i++) {
            assertFalse("entry " + i, text(i) == null || text(i).trim().isEmpty());
        }
    }

    @Test
    public void entriesComparedWithLiteralsHoldThem() throws Exception {
        // MenuState adds these two rows as literals and recognises the choice by the table's text.
        assertEquals("C\u01b0\u1ee3c bi\u00ean", text(643));
        assertEquals("K\u00e9 c\u1eeda", text(644));
        // RaceScreen fills one "{}" per pet into entry 321.
        assertEquals(6, text(321).split("\\{\\}", -1).length - 1);
    }

    @Test
    public void rowsOfOneMenuDiffer() throws Exception {
        int[][] menus = {{168, 169, 353, 238, 171, 643, 644}, {173, 174, 172, 175, 176}, {138, 146},
            {106, 272, 273}, {14, 139}, {261, 343}, {281, 282, 14}, {338, 339}, {193, 194}};
        for (int[] menu : menus) {
            Set<String> rows = new HashSet<>();
            for (int index : menu) {
                assertTrue("entry " + index + " repeats a row of its menu", rows.add(text(index)));
            }
        }
    }
}
