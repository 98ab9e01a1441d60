/*
 * Runs one PacketReader on the test thread against two proxy SocketConnections that only record
 * their close calls. The first proxy is installed as NetworkManager's socket. On the first read,
 * the input stream swaps in the second proxy and then reports end of stream, so the reader ends
 * after the swap. The test checks that the second proxy was never closed and is still the socket
 * NetworkManager holds.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.SocketConnection;

import org.junit.Test;

import unnamed.NetworkManager;

/**
 * Logging in again from page 20 closes the connection and opens the next at once: the reader of
 * the old one, ending after that, must leave the new connection open.
 */
public class ReconnectTest {
    @Test
    public void anEndingReaderClosesOnlyItsOwnConnection() throws Exception {
        final List<Object> closed = new ArrayList<Object>();
        Method setSocket = NetworkManager.class.getDeclaredMethod("setSocket", SocketConnection.class);
        setSocket.setAccessible(true);
        SocketConnection[] sockets = new SocketConnection[2];
        for (int i = 0; i < 2; i++) {
            sockets[i] = (SocketConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SocketConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("close")) {
                        closed.add(proxy);
                    }
                    // hashCode is 0 and equals compares identity, so contains and assertEquals can
                    // tell the two proxies apart; every other method returns null.
                    return method.getName().equals("hashCode") ? 0 : method.getName().equals("equals") ? proxy == args[0] : null;
                });
        }
        setSocket.invoke(null, sockets[0]);
        NetworkManager.connected = true;
        Constructor<?> make = Class.forName("unnamed.PacketReader").getDeclaredConstructor();
        make.setAccessible(true);
        Runnable reader = (Runnable) make.newInstance();
        // The old stream ends only after the next connection has taken its place.
        NetworkManager.input = new ByteArrayInputStream(new byte[0]) {
            public int read(byte[] b, int off, int len) {
                try {
                    // The switch happens inside the reader's read, before it sees the end of the
                    // stream.
                    setSocket.invoke(null, sockets[1]);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return -1;
            }
        };
        // Runs on this thread and returns once the stream ends, so the assertions see the reader's
        // final state.
        reader.run();
        assertFalse("the new connection stays open", closed.contains(sockets[1]));
        Method getSocket = NetworkManager.class.getDeclaredMethod("getSocket");
        getSocket.setAccessible(true);
        assertEquals(sockets[1], getSocket.invoke(null));
    }
}
