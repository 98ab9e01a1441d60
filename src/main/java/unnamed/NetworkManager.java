/*
 * Keeps the state of one socket connection in static fields: streams, worker threads, flags, byte
 * counters and a table of Command handlers keyed by integer id. connect starts a ConnectTask on
 * its own thread, and dispatch queues packets on a PacketWriter. Package-level accessors let other
 * classes in the package set and read the socket, output stream, writer and handler table.
 * closeAll clears the flags and closes the socket and streams; disconnect and closeConnection both
 * call it.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.SocketConnection;

public final class NetworkManager {
   private static DataOutputStream output;
   public static InputStream input;
   public static Command activeHandler;
   private static SocketConnection socket;
   public static boolean connected = false;
   public static boolean busy = false;
   private static PacketWriter dispatcher = new PacketWriter();
   private static Thread connectThread;
   public static Thread readThread;
   public static Thread writeThread;
   public static int bytesReceived;
   public static int bytesSent;
   private static int lengthPrefixSize = 4;
   private static Hashtable handlers = new Hashtable();

   public static boolean isConnected() {
      return connected;
   }

   /**
    * The id is boxed into an Integer key; any earlier handler for the same id is replaced.
    */
   public static void registerHandler(int id, Command handler) {
      Integer key = new Integer(id);
      if(handlers.containsKey(key)) {
         handlers.remove(key);
      }

      handlers.put(key, handler);
   }

   public static void connect(String host, String path, int mode, int timeout) {
      // Ignored while connected or busy is set.
      if(!connected && !busy) {
         socket = null;
         connectThread = new Thread(new ConnectTask(host, path, mode, timeout));
         connectThread.start();
      }
   }

   public static void dispatch(DataPacket packet) {
      dispatcher.enqueue(packet);
   }

   public static void disconnect() {
      closeAll();
   }

   private static void closeAll() {
      // The flags are cleared before any close call, so they read false even when a close throws;
      // the exception is printed and the remaining steps are skipped.
      try {
         connected = false;
         busy = false;
         if(socket != null) {
            socket.close();
            socket = null;
         }

         if(output != null) {
            output.close();
            output = null;
         }

         if(input != null) {
            input.close();
            input = null;
         }

         writeThread = null;
         readThread = null;
         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void clearQueue() {
      // Drops queued packets without sending them; does nothing when the writer or its queue is
      // null.
      if(dispatcher != null && PacketWriter.getQueue(dispatcher) != null) {
         PacketWriter.getQueue(dispatcher).removeAllElements();
      }

   }

   // Package-level access to the connection state.
   static Hashtable getHandlers() {
      return handlers;
   }

   static PacketWriter getDispatcher() {
      return dispatcher;
   }

   static SocketConnection setSocket(SocketConnection newSocket) {
      socket = newSocket;
      return newSocket;
   }

   static SocketConnection getSocket() {
      return socket;
   }

   static DataOutputStream setOutput(DataOutputStream stream) {
      output = stream;
      return stream;
   }

   static DataOutputStream getOutput() {
      return output;
   }

   static void closeConnection() {
      closeAll();
   }

   static int getLengthPrefixSize() {
      return lengthPrefixSize;
   }
}
