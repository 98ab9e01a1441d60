package unnamed;

/**
 * Packet of a kind code, a declared size and a byte buffer. Size is never checked against the
 * buffer length.
 */
public final class DataPacket {
   private int kind;
   private int size;
   private PacketBuffer buffer;

   public DataPacket() {
      this.buffer = new PacketBuffer();
   }

   public DataPacket(int kind, int size) {
      this.kind = kind;
      this.size = size;
      this.buffer = new PacketBuffer();
   }

   DataPacket(int kind, int size, byte[] data) {
      this.kind = kind;
      this.size = size;
      this.buffer = new PacketBuffer(data);
   }

   public final int getKind() {
      return this.kind;
   }

   public final PacketBuffer getBuffer() {
      return this.buffer;
   }

   public final int getSize() {
      return this.size;
   }

   /**
    * True while the read position is before the buffer's end, whatever size says.
    */
   public final boolean hasRemaining() {
      return this.buffer.getPosition() < this.buffer.getLength();
   }
}
