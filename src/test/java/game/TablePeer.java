package game;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.PasswordHasher;

/** A second player at a card table: a raw socket speaking the protocol, keeping what it receives. */
final class TablePeer {
    private final Socket socket;
    private final DataOutputStream out;
    /** Received packets as {kind, body}. */
    final List<Object[]> received = new CopyOnWriteArrayList<Object[]>();

    TablePeer(int port, String user, String password) throws IOException {
        socket = new Socket("127.0.0.1", port);
        out = new DataOutputStream(socket.getOutputStream());
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    byte[] body = new byte[in.readInt() - 8];
                    int kind = in.readInt();
                    in.readInt();
                    in.readFully(body);
                    received.add(new Object[] {kind, body});
                }
            } catch (IOException closed) {
                // done
            }
        });
        reader.setDaemon(true);
        reader.start();
        send(1, 13, PasswordHasher.hash(user), PasswordHasher.hash(password), "0 test", 240, 320, 49, 1600);
    }

    /** Strings, ints, booleans and byte arrays in the client's encoding. */
    void send(int kind, int module, Object... fields) throws IOException {
        Flow.send(out, kind, module, fields);
    }

    /**
     * Bob readies at table 1 of room 1, then alice (the game) does: returns the deal (313) bob
     * receives, read up to his hand.
     */
    DataInputStream readyAndDealt() throws Exception {
        send(306, 33, 1, "TL000100", true);
        assertTrue(packet(307, 0) != null);
        Emulator.press(Flow.FIRE); // ready
        DataInputStream deal = packet(313, 0);
        assertTrue("dealt", deal != null);
        deal.readInt();
        Flow.readString(deal);
        Flow.readString(deal);
        return deal;
    }

    /** The body of the n-th packet of this kind received (0 = first), waiting up to 5 s (times the slowness); null if none. */
    DataInputStream packet(int kind, int n) throws Exception {
        long end = System.currentTimeMillis() + Emulator.patience(5000);
        while (System.currentTimeMillis() < end) {
            int seen = 0;
            for (Object[] p : received) {
                if ((Integer) p[0] == kind && seen++ == n) {
                    return new DataInputStream(new ByteArrayInputStream((byte[]) p[1]));
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    void close() throws IOException {
        socket.close();
    }
}
