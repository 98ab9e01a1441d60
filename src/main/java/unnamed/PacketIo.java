/*
 * Reads and writes values on a DataPacket's buffer in big-endian order: ints take 4 bytes, longs
 * 8, chars 2 and booleans 1. Byte arrays and strings carry a 4-byte count first, of bytes or of
 * characters. The public writers reserve buffer space with ensureCapacity before writing. Readers
 * consume bytes in sequence, so fields must be read in the same order they were written. Instances
 * just hold a text and a count.
 */
package unnamed;

public class PacketIo {


	public String text = null;
	public int count;

	public PacketIo(ConversationPanel parent, int count, String text, int str)
	{
		this.text = text;
		this.count = str;
	}

	public PacketIo() {
	}

	// Writes a 32-bit value big-endian without reserving buffer space first.
	private static void writeIntBytes(int str, DataPacket packet)
	{
		for (int i = 3; i >= 0; i--)
			packet.getBuffer().writeByte((byte) (str >> (i << 3)));
	}	
	
	/**
	 * Java evaluates constructor arguments left to right, so the first int read from the packet
	 * becomes the first argument.
	 */
	public static ServerDate readStats(DataPacket packet) {
		return new ServerDate(readInt(packet), readInt(packet), readInt(packet),
			readInt(packet), readInt(packet), readInt(packet), readInt(packet));
	}

	public static byte readByte(DataPacket packet) {
		return packet.getBuffer().readByte();
	}
	
	/**
	 * Reads a 4-byte length, then exactly that many bytes.
	 */
	public static byte[] readBytes(DataPacket packet) {
	    int len = readInt(packet);
		return packet.getBuffer().readBytes(len);
	}
	
	public static void writeBytes(byte[] bytes, int offset, int len, DataPacket packet) {
		packet.getBuffer().ensureCapacity(len + 4);
		writeIntBytes(len, packet);
		packet.getBuffer().writeBytes(bytes, offset, len);
	}
	
	public static void writeByte(byte value, DataPacket packet) {
		packet.getBuffer().ensureCapacity(1);
		packet.getBuffer().writeByte(value);
	}
	
	
	/**
	 * Only a byte of exactly 1 reads as true; any other value reads as false.
	 */
	public static boolean readBoolean(DataPacket packet) {
		byte b = packet.getBuffer().readByte();
		if (b == 1)
			return true;
		else
			return false;
	}
	
	public static void writeBoolean(boolean b, DataPacket packet) {
		packet.getBuffer().ensureCapacity(1);
		if (b)
			packet.getBuffer().writeByte((byte) 1);
		else
			packet.getBuffer().writeByte((byte) 0);
	}
	
	/**
	 * Masking each byte with 0xff stops sign extension from setting the high bits. For example,
	 * bytes 00 00 01 FF give 511.
	 */
	public static int readInt(DataPacket packet) {
		int ret = 0;
		int temp;
		for (int i = 0; i < 4; i++) {
			ret = ret << 8;
			temp = (int) packet.getBuffer().readByte() & 0xff;
			ret = ret | temp;
		}
		return ret;
	}
	
	public static void writeInt(int len, DataPacket packet) {
		packet.getBuffer().ensureCapacity(4);
		// i << 3 gives shifts of 24, 16, 8 and 0, so the most significant byte goes first; 511 is
		// written as 00 00 01 FF.
		for (int i = 3; i >= 0; i--)
			packet.getBuffer().writeByte((byte) (len >> (i << 3)));
	}
	
	public static long readLong(DataPacket packet) {
		long ret = 0;
		int temp;
		for (int i = 0; i < 8; i++) {
			ret = ret << 8;
			temp = (int) packet.getBuffer().readByte() & 0xff;
			ret = ret | temp;
		}
		return ret;
	}
	
	public static void writeLong(long num, DataPacket packet) {
		packet.getBuffer().ensureCapacity(8);
		for (int i = 7; i >= 0; i--)
			packet.getBuffer().writeByte((byte) (num >> (i << 3)));
	}
	
	/**
	 * Combines two bytes, high byte first, masking each to avoid sign extension.
	 */
	public static char readChar(DataPacket packet) {
		short ret = 0;
		short temp;
		for (int i = 0; i < 2; i++) {
			ret = (short)(ret << 8);
			temp = (short) ((short) packet.getBuffer().readByte() & 0xff);
			ret = (short) (ret | temp);
		}
		return (char) ret;
	}
	
	// Length-prefixed string of big-endian 16-bit characters.
	public static String readString(DataPacket packet) {
		int len = readInt(packet);
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < len; i++) {
			char c = readChar(packet);
			ret.append(c);
		}
		return ret.toString();
	}
	
	/**
	 * A null string is written as an empty one, with a zero length prefix. Space for the 4-byte
	 * prefix plus 2 bytes per character is reserved in one call.
	 */
	public static void writeString(String str, DataPacket packet) {
		if (str == null)
			str = "";
		int len = str.length();
		packet.getBuffer().ensureCapacity(4 + len * 2);
		writeIntBytes(len, packet);
		for (int i = 0; i < len; i++){
			short ch16 = (short) str.charAt(i);
			writeChar(ch16, packet);
		}
	}

	private static void writeChar(short s, DataPacket packet) {
		for (int i = 1; i >= 0; i--)
			packet.getBuffer().writeByte((byte)(s >> (i << 3)));
	}	
	
}
