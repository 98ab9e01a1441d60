/*
 * Drives the login page through the emulator and checks it by reading fields by reflection. The
 * splash comes first, then the focused form, and then key presses that type, move focus, toggle
 * and submit. The three tests share the static page and the emulator's state, and they run in name
 * order (a, b, c). So b and c start from the form that the test before them left behind, and none
 * of them can run on its own.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The splash opens page 20, the login page, whose fields take the phone's keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginPageTest {
    /**
     * Set only in the first test; the later tests read the page's fields through it, so they need
     * that test to have run first.
     */
    private static Object page;

    private static String text(int index) throws Exception {
        // Static lookup into the string table (null receiver), used to compare messages by index
        // instead of by literal text.
        return (String) Emulator.type("unnamed.StringTable").getMethod("getString", int.class).invoke(null, index);
    }

    private static Object field(String name) throws Exception {
        return Emulator.field(page, name);
    }

    private static String typed(String field) throws Exception {
        // Reads the text held by the page field of that name, which is what the keys have typed
        // into it.
        return (String) Emulator.field(field(field), "text");
    }

    @Test
    public void a_splashOpensTheLoginPageWithItsFieldsSceneAndVersion() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor(() -> Emulator.pageId() == 0, 5000));
        // Read before the login page is opened, so the assertion below can require that the splash
        // stayed up for at least 2000 ms.
        long shown = (Long) Emulator.field(Emulator.currentPage(), "startTime");
        assertEquals("the splash's loading text", "\u0110ang t\u1ea3i...", text(505));
        page = Emulator.openLoginPage();
        assertTrue(System.currentTimeMillis() - shown >= 2000);
        assertEquals("1.0.0", Emulator.get("unnamed.LoginScreen", "appVersion"));
        assertTrue((Boolean) Emulator.field(field("userField"), "focused"));
        assertTrue((Boolean) Emulator.field(field("passwordField"), "isPassword"));
        assertFalse((Boolean) Emulator.field(field("rememberCheck"), "checked"));
        Object map = field("mapView");
        // 20 tiles wide at 24 px each gives 480.
        assertEquals("sinhthai.dat's 20 x 14 tiles", 480, map.getClass().getMethod("getMapPixelWidth").invoke(map));
        assertNotNull(Emulator.field(map, "background"));
        assertNotNull(Emulator.field(field("playerSprite"), "follower"));
        assertNotNull(Emulator.field(field("mascotSprite"), "follower"));
        // The first reading is the baseline; waiting up to 1000 ms for a smaller value shows the
        // banner moving left.
        int bannerX = (Integer) field("bannerX");
        assertTrue("the banner scrolls", Emulator.waitFor(() -> (Integer) field("bannerX") < bannerX, 1000));
        // The whole page paints: scene, form, version and soft keys.
        Class<?> image = Emulator.type("javax.microedition.lcdui.Image");
        // A 240 x 320 offscreen image; the paint passes if onPaint throws nothing.
        Object offscreen = image.getMethod("createImage", int.class, int.class).invoke(null, 240, 320);
        page.getClass().getMethod("onPaint", Emulator.type("javax.microedition.lcdui.Graphics"))
            .invoke(page, image.getMethod("getGraphics").invoke(offscreen));
    }

    @Test
    public void b_keysTypeMoveFocusToggleAndAnEmptyUserIsRefused() throws Exception {
        // With the user field focused, keys 2 and 3 type their first letters, giving "ad".
        Emulator.press('2');
        Emulator.press('3');
        assertEquals("ad", typed("userField"));
        Emulator.press(-2);
        Emulator.press('4');
        Emulator.press('5');
        assertEquals("gj", typed("passwordField"));
        // Masking is awaited for up to 1500 ms because it shows only after a delay.
        assertTrue("masked", Emulator.waitFor(() -> "**".equals(Emulator.field(field("passwordField"), "maskedText")), 1500));
        Emulator.press(-2);
        Emulator.press(-5);
        assertTrue((Boolean) Emulator.field(field("rememberCheck"), "checked"));
        // Two -1 presses bring focus back to the user field, and two -7 presses delete "ad", so -5
        // submits an empty user.
        Emulator.press(-1);
        Emulator.press(-1);
        Emulator.press(-7);
        Emulator.press(-7);
        Emulator.press(-5);
        assertEquals(text(34), Emulator.field(Emulator.get("unnamed.LoginScreen", "messageBox"), "text"));
        assertTrue((Boolean) Emulator.field(field("userField"), "focused"));
    }

    @Test
    public void c_anEmptyPasswordIsRefusedAndFocused() throws Exception {
        Emulator.press('2');
        Emulator.press(-2);
        // Deletes until empty instead of a fixed number of times, so the loop does not depend on
        // what test b left in the field.
        while (!typed("passwordField").isEmpty()) {
            Emulator.press(-7);
        }
        // Back on the non-empty user field ("a"); the refusal must then move focus down to the
        // password, index 1.
        Emulator.press(-1);
        Emulator.press(-5);
        assertEquals(text(35), Emulator.field(Emulator.get("unnamed.LoginScreen", "messageBox"), "text"));
        assertEquals(1, field("selectedIndex"));
        assertTrue((Boolean) Emulator.field(field("passwordField"), "focused"));
    }
}
