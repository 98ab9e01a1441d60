/*
 * Dispatches a built packet of type 13 for each status and code, then checks the login screen's
 * message box against the expected string.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

import org.junit.Test;

/** Each error code of a refused login (-1) or register (-3) shows its own message on page 20. */
public class ErrorCodesTest {
    @Test
    public void eachCodeShowsItsMessage() throws Exception {
        Flow.start();
        Constructor<?> packet = Emulator.type("unnamed.DataPacket").getDeclaredConstructor(int.class, int.class, byte[].class);
        packet.setAccessible(true);
        Object handler = Flow.call(Emulator.type("unnamed.PacketHandler"), "getInstance");
        // Each row is {status, code, string id}: {-1, 2, 226} means a refused login with code 2
        // must show string 226.
        int[][] codes = {{-1, 2, 226}, {-1, 3, 228}, {-1, 5, 227}, {-1, 6, 230}, {-1, 7, 231}, {-1, 8, 399},
            {-1, 9, 400}, {-1, 10, 401}, {-1, 11, 224}, {-3, 0, 223}, {-3, 2, 365}, {-3, 3, 366}, {-3, 4, 368},
            {-3, 5, 367}, {-3, 6, 369}};
        for (int[] code : codes) {
            // The payload is the code as a big-endian four-byte int, ByteBuffer's default order.
            Flow.call(handler, "dispatch", packet.newInstance(code[0], 13, ByteBuffer.allocate(4).putInt(code[1]).array()));
            assertEquals(code[0] + " code " + code[1], Flow.string(code[2]),
                Flow.shown(Emulator.get("unnamed.LoginScreen", "messageBox")));
        }
    }
}
