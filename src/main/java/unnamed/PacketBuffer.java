/*
 * Byte buffer with a single cursor shared by reads and writes; length records the furthest
 * position written, or the whole array when wrapping existing bytes. Writes do not grow the array,
 * so callers call ensureCapacity first. getData returns the backing array, which may be longer
 * than length.
 */
package unnamed;

public final class PacketBuffer {
    private byte[] data;
    private int length;
    private int position;

    public PacketBuffer() {
        this.data = new byte[32];
        this.position = 0;
    }

    public PacketBuffer(byte[] data) {
        this.data = data;
        this.position = 0;
        this.length = this.data.length;
    }

    public final void writeByte(byte value) {
        this.data[this.position++] = value;
        this.updateLength();
    }

    private void updateLength() {
        if (this.position > this.length) {
            this.length = this.position;
        }

    }

    /**
     * Grows to exactly position+extra, copying the first length bytes: 32 bytes at position 30
     * with extra 8 becomes 38.
     */
    public final void ensureCapacity(int extra) {
        int required;
        if ((required = this.position + extra) > this.data.length) {
            byte[] grown = new byte[required];
            System.arraycopy(this.data, 0, grown, 0, this.length);
            this.data = grown;
        }

    }

    public final void writeBytes(byte[] source, int offset, int count) {
        System.arraycopy(source, offset, this.data, this.position, count);
        this.position += count;
        this.updateLength();
    }

    /**
     * Reads check only array bounds, not length.
     */
    public final byte readByte() {
        return this.data[this.position++];
    }

    public final byte[] readBytes(int count) {
        byte[] result = new byte[count];
        System.arraycopy(this.data, this.position, result, 0, count);
        this.position += count;
        return result;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final int getLength() {
        return this.length;
    }

    public final int getPosition() {
        return this.position;
    }
}
