package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Login menu, "quit": a yes/no picker; "no" goes back to the form, "yes" disconnects and ends the MIDlet. */
public class QuitTest {
    /** The menu keeps its last choice between openings. */
    private static void openPicker(int ups) throws Exception {
        Emulator.press(-6);
        for (int i = 0; i < ups; i++) {
            Emulator.press(-1);
        }
        Emulator.press(-5);
        assertEquals((byte) 6, Emulator.field(Emulator.currentPage(), "dialogState"));
    }

    @Test
    public void noReturnsToTheFormAndYesEndsTheMidlet() throws Exception {
        Emulator.openLoginPage();
        openPicker(1);
        Emulator.press(-4);
        Emulator.press(-5);
        assertEquals((byte) 0, Emulator.field(Emulator.currentPage(), "dialogState"));
        assertEquals("Core.GMain", Emulator.midlet().getClass().getName());
        openPicker(0);
        Emulator.press(-3);
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(() -> Emulator.midlet() == null || !"Core.GMain".equals(Emulator.midlet().getClass().getName()), 3000));
    }
}
