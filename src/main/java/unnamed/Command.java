/*
 * Packet handler base: dispatch runs process and discards any Exception it throws; subclasses
 * supply process, open and close.
 */
package unnamed;

public abstract class Command {
   protected abstract void process(DataPacket packet);

   public final void dispatch(DataPacket packet) {
      try {
         this.process(packet);
      } catch (Exception ignored) {
         ;
      }

   }

   public abstract void open();

   public abstract void close();
}
