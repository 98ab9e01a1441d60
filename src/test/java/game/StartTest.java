package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet starts in MicroEmulator and shows the splash page with its sprite packs loaded. */
public class StartTest {
    @Test
    public void splashShowsWithItsPacksLoaded() throws Exception {
        Emulator.start();
        assertTrue("the splash page is shown", Emulator.waitFor(() -> Emulator.pageId() == 0, 5000));
        assertEquals("SplashScreen", Emulator.currentPage().getClass().getSimpleName());
        final Object[] images = (Object[]) Emulator.get("unnamed.SpriteBank", "images");
        for (int slot = 0; slot <= 11; slot++) {
            assertTrue("pack 0 slot " + slot, images[slot] != null);
        }
        // The character, selectMap and game packs load on the splash's third update.
        assertTrue(Emulator.waitFor(() -> images[100] != null && images[165] != null && images[120] != null, 2000));
        assertEquals(0, Emulator.pageId());
    }
}
