/*
 * Seeds cache and non-cache record stores, clears the cache from the login page's menu and checks
 * which record stores are left.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

/** Login menu, "clear cache": deletes the item, farm, item-image and server-list stores and says so. */
public class ClearCacheTest {
    @Test
    public void clearCacheDeletesTheCacheStoresOnly() throws Exception {
        Emulator.openLoginPage();
        Method write = Emulator.type("unnamed.RecordStorage").getMethod("writeRecord", String.class, byte[].class);
        // Each store gets a one-byte record through the game's own class, loaded by the emulator's
        // class loader, so the clear has real stores to delete.
        for (String store : new String[] {"Item0", "Item99", "Farm7", "itemimg", "srv", "user"}) {
            write.invoke(null, store, new byte[] {1});
        }
        // This key sequence reaches the clear-cache entry; a change to the menu's order or length
        // breaks the test.
        Emulator.press(-6);
        for (int i = 0; i < 3; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        Object messageBox = Emulator.get("unnamed.LoginScreen", "messageBox");
        assertEquals("\u0110\u00e3 x\u00f3a b\u1ed9 nh\u1edb \u0111\u1ec7m.", Emulator.field(messageBox, "text"));
        // The TreeSet sorts the names, so the order listRecordStores returns does not matter.
        String[] left = (String[]) Emulator.type("javax.microedition.rms.RecordStore").getMethod("listRecordStores").invoke(null);
        assertEquals("[pishowName, pishowway, piuser]", new TreeSet<>(Arrays.asList(left)).toString());
    }
}
