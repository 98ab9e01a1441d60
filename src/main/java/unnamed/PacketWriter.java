package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Sends queued packets in FIFO order for as long as NetworkManager reports a connection on the
 * socket that was current when this loop started; a reconnect's writer takes over the queue.
 */
final class PacketWriter implements Runnable {
    private final Vector queue = new Vector();

    public PacketWriter() {
    }

    public final void enqueue(DataPacket packet) {
        this.queue.addElement(packet);
    }

    /**
     * Writes big-endian, so 0x01020304 becomes {1, 2, 3, 4}.
     */
    private static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        for (int idx = 3; idx >= 0; --idx) {
            bytes[idx] = (byte)value;
            value >>= 8;
        }
        return bytes;
    }

    public final void run() {
        Object socket = NetworkManager.getSocket();
        while (NetworkManager.isConnected() && NetworkManager.getSocket() == socket) {
            try {
                while (this.queue.size() > 0 && NetworkManager.getSocket() == socket) {
                    long startTime = System.currentTimeMillis();
                    DataPacket packet = (DataPacket)this.queue.elementAt(0);
                    this.queue.removeElementAt(0);
                    PacketBuffer buffer = packet.getBuffer();
                    int length;
                    // The length prefix counts the kind and size fields and the payload, but not
                    // itself. A 20-byte payload gives a prefix of 28 and puts 32 bytes on the
                    // wire.
                    byte[] header = intToBytes((length = 8 + buffer.getLength()));
                    NetworkManager.getOutput().write(header, 0, 4);
                    NetworkManager.getOutput().write(intToBytes(packet.getKind()), 0, 4);
                    NetworkManager.getOutput().write(intToBytes(packet.getModule()), 0, 4);
                    NetworkManager.getOutput().write(buffer.getData(), 0, length - 8);
                    NetworkManager.bytesSent += length + 4;
                    NetworkManager.getOutput().flush();
                    long wait;
                    // Pads each send to at least 100 ms.
                    if ((wait = 100L - (System.currentTimeMillis() - startTime)) > 0L) {
                        Thread.sleep(wait);
                    }
                }
                Thread.sleep(50L);
            }
            catch (IOException e) {
                // An I/O error disconnects, which ends the loop.
                e.printStackTrace();
                NetworkManager.disconnect();
            }
            catch (Exception e) {
                // Any other error, an interruption included, ends the loop too: it closes this
                // writer's connection, but not one a reconnect has opened since.
                e.printStackTrace();
                if (NetworkManager.getSocket() == socket) {
                    NetworkManager.disconnect();
                }
            }
        }
        // Once the connection is gone, the active handler is opened again.
        if (!NetworkManager.connected && NetworkManager.activeHandler != null) {
            NetworkManager.activeHandler.open();
        }
    }

    static Vector getQueue(PacketWriter writer) {
        return writer.queue;
    }
}
