package unnamed;

/**
 * Packet of a kind code, a module (the key of the handler it is for) and a byte buffer.
 */
public final class DataPacket {
   private int kind;
   private int module;
   private PacketBuffer buffer;

   public DataPacket() {
      this.buffer = new PacketBuffer();
   }

   public DataPacket(int kind, int module) {
      this.kind = kind;
      this.module = module;
      this.buffer = new PacketBuffer();
   }

   DataPacket(int kind, int module, byte[] data) {
      this.kind = kind;
      this.module = module;
      this.buffer = new PacketBuffer(data);
   }

   public final int getKind() {
      return this.kind;
   }

   public final PacketBuffer getBuffer() {
      return this.buffer;
   }

   public final int getModule() {
      return this.module;
   }

   /**
    * True while the read position is before the buffer's end.
    */
   public final boolean hasRemaining() {
      return this.buffer.getPosition() < this.buffer.getLength();
   }
}
