/*
 * Growable byte array with one cursor, position, that both reads and writes move forward, and a
 * limit that records the furthest write. put and putBytes write at the cursor and raise the limit,
 * while get and getBytes read at the cursor without changing the limit. Writers call
 * ensureCapacity first, because put and putBytes never grow the array. toBytes copies out bytes 0
 * up to limit.
 */
package unnamed;

public final class ByteBuffer {

   private byte[] data = null;
   // Highest position written so far
   private int limit = 0;
   /**
    * Shared read and write cursor; no method here moves it backwards.
    */
   private int position = 0;

   public ByteBuffer() {
      this.data = new byte[32];
      this.position = 0;
   }

   public ByteBuffer(byte[] data) {
      this.data = data;
      this.position = 0;
      this.limit = data.length;
   }

   public final void put(byte value) {
      this.data[this.position++] = value;
      this.updateLimit();
   }

   private void updateLimit() {
      if(this.position > this.limit) {
         this.limit = this.position;
      }

   }

   /**
    * Grows to exactly position + extra and keeps the first limit bytes. Example: position 30,
    * extra 8 and a 32-byte array give a new 38-byte array.
    */
   public final void ensureCapacity(int extra) {
      int required = this.position + extra;
      if(required > this.data.length) {
         byte[] grown = new byte[required];
         System.arraycopy(this.data, 0, grown, 0, this.limit);
         this.data = grown;
      }

   }

   public final void putBytes(byte[] src, int offset, int length) {
      System.arraycopy(src, offset, this.data, this.position, length);
      this.position += length;
      this.updateLimit();
   }

   public final byte get() {
      return this.data[this.position++];
   }

   public final byte[] getBytes(int length) {
      byte[] result = new byte[length];
      System.arraycopy(this.data, this.position, result, 0, length);
      this.position += length;
      return result;
   }

   public final byte[] array() {
      return this.data;
   }

   /** Returns a copy of the first limit bytes. */
   public final byte[] toBytes() {
      byte[] result = new byte[this.limit];
      System.arraycopy(this.data, 0, result, 0, this.limit);
      return result;
   }
}
