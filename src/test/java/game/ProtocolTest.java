/*
 * Checks that requests from ProtocolSender and NetworkRequests reach an in-process GameServer over
 * a loopback socket, and that each reply decodes field by field. connect hands the socket's output
 * to NetworkManager through setOutput, sets its input and connected fields, runs the dispatcher on
 * a new thread and builds a PacketReader. The test calls that reader's readPacket itself, so
 * replies are consumed on the test thread in arrival order.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;
import unnamed.DataPacket;
import unnamed.NetworkManager;
import unnamed.NetworkRequests;
import unnamed.PacketIo;
import unnamed.PasswordHasher;
import unnamed.ProtocolSender;

/**
 * The client's own request builders, writer thread and reader, on a socket to the stand-in: frames
 * and field encodings go across both ways, and each reply reads back in PacketHandler's order.
 */
public class ProtocolTest {
    private static GameServer server;
    private static Socket socket;
    /**
     * Created by reflection and never started as a thread here, so only calls to reply take input
     * from the socket.
     */
    private static Object reader;
    private static Method readPacket;

    @BeforeClass
    public static void connect() throws Exception {
        server = new GameServer(0, 0).start();
        socket = new Socket("127.0.0.1", server.port());
        Method setOutput = NetworkManager.class.getDeclaredMethod("setOutput", DataOutputStream.class);
        setOutput.setAccessible(true);
        setOutput.invoke(null, new DataOutputStream(socket.getOutputStream()));
        NetworkManager.input = socket.getInputStream();
        NetworkManager.connected = true;
        Method dispatcher = NetworkManager.class.getDeclaredMethod("getDispatcher");
        dispatcher.setAccessible(true);
        // The dispatcher thread is never joined; close only clears connected and closes the
        // socket.
        new Thread((Runnable) dispatcher.invoke(null)).start();
        Constructor<?> make = Class.forName("unnamed.PacketReader").getDeclaredConstructor();
        make.setAccessible(true);
        reader = make.newInstance();
        readPacket = reader.getClass().getDeclaredMethod("readPacket");
        readPacket.setAccessible(true);
    }

    @AfterClass
    public static void close() throws Exception {
        NetworkManager.connected = false;
        socket.close();
        server.stop();
    }

    /**
     * Reads the next whole packet and fails unless its kind matches and its module is 0, 1, 13 or
     * 40. The body comes back unread, so callers take the fields in the server's order.
     */
    private static DataPacket reply(int kind) throws Exception {
        DataPacket packet = (DataPacket) readPacket.invoke(reader);
        assertEquals(kind, packet.getKind());
        assertTrue("a module the client registers", Arrays.asList(0, 1, 13, 40).contains(packet.getModule()));
        return packet;
    }

    @Test
    public void requestsAndRepliesReadBackInOrder() throws Exception {
        // Longer than the packet buffer's first 32 bytes, and not ASCII.
        String name = "người chơi số một";
        ProtocolSender.sendRegister(name, "mật khẩu", "", "", (byte) 1, "", "", "", "0123456789", "", "");
        DataPacket registered = reply(-2);
        // The password comes first, then the name, both hashed; hashing again gives the text back,
        // as hash is its own inverse.
        assertEquals("mật khẩu", PasswordHasher.hash(PacketIo.readString(registered)));
        assertEquals(name, PasswordHasher.hash(PacketIo.readString(registered)));
        int id = PacketIo.readInt(registered);
        assertFalse(registered.hasRemaining());

        ProtocolSender.sendLogin(name, "mật khẩu");
        reply(-14); // the SMS numbers, before each login's reply
        DataPacket login = reply(-5);
        assertEquals(id, PacketIo.readInt(login));
        // These six fields are read only to move past them. With the id they fill 22 bytes (five
        // 4-byte ints and two 1-byte booleans), which is what the skip after the second login
        // relies on.
        PacketIo.readBoolean(login);
        PacketIo.readInt(login);
        PacketIo.readBoolean(login);
        PacketIo.readInt(login);
        PacketIo.readInt(login);
        PacketIo.readInt(login);
        assertFalse("no avatar yet", PacketIo.readBoolean(login));
        assertFalse(login.hasRemaining());

        // Once this request is answered the avatar is kept, so the next login's flag is true and a
        // -6 character packet follows.
        ProtocolSender.sendRequest7(1, 0, 1, 0, 1, 1);
        assertFalse(reply(-7).hasRemaining());
        ProtocolSender.sendLogin(name, "mật khẩu");
        reply(-14);
        DataPacket again = reply(-5);
        again.getBuffer().readBytes(22);
        assertTrue("the avatar is kept", PacketIo.readBoolean(again));
        DataPacket character = reply(-6);
        assertEquals(1, PacketIo.readInt(character));
        PacketIo.readInt(character);
        int[] avatar = {PacketIo.readByte(character), PacketIo.readByte(character), PacketIo.readInt(character),
            PacketIo.readInt(character), PacketIo.readInt(character), PacketIo.readInt(character), PacketIo.readInt(character)};
        assertArrayEquals("type, direction, eyes, face, shirt, trousers, shoes", new int[] {1, 0, 0, 1, 0, 1, 1}, avatar);
        // Five ints, a byte and an int are skipped; the packet then ends with an empty byte array,
        // a zero and two empty strings.
        for (int i = 0; i < 5; i++) {
            PacketIo.readInt(character);
        }
        PacketIo.readByte(character);
        PacketIo.readInt(character);
        assertEquals(0, PacketIo.readBytes(character).length);
        assertEquals(0, PacketIo.readInt(character));
        assertEquals("", PacketIo.readString(character));
        assertEquals("", PacketIo.readString(character));
        assertFalse(character.hasRemaining());

        NetworkRequests.sendRequestOne();
        // Each entry is two ints, a declared length, and a byte array of exactly that length that
        // starts with the PNG signature.
        DataPacket bundle = reply(-899);
        int count = PacketIo.readInt(bundle);
        assertTrue(count >= 1);
        for (int i = 0; i < count; i++) {
            PacketIo.readInt(bundle);
            PacketIo.readInt(bundle);
            int length = PacketIo.readInt(bundle);
            byte[] png = PacketIo.readBytes(bundle);
            assertEquals(length, png.length);
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        }
        assertFalse(bundle.hasRemaining());

        // The password is one character short, so -1 with code 2 comes back alone, with no -14
        // before it.
        ProtocolSender.sendLogin(name, "mật khẩ");
        DataPacket refused = reply(-1);
        assertEquals("wrong password", 2, PacketIo.readInt(refused));
        assertFalse(refused.hasRemaining());
    }
}
