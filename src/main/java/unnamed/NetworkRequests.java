/*
 * Builds outgoing packets. Each one is a DataPacket with a fixed id and size, filled through
 * PacketIo with the values in argument order and then passed to NetworkManager.dispatch.
 * fetchNetworkText instead reads text from ServerFetcher.
 */
package unnamed;

public final class NetworkRequests
{
  public static String password;
  public static String username;
  
  public static void sendIntPair(int value1, int value2)
  {
    DataPacket pkt = new DataPacket(429, 8);
    PacketIo.writeInt(value1, pkt);
    PacketIo.writeInt(value2, pkt);
    NetworkManager.dispatch(pkt);
  }
  
  public static String fetchNetworkText()
  {
    try
    {
      ServerFetcher.getInstance();
      String text = ServerFetcher.fetchServerText().trim();
      return text;
    }
    catch (Exception e)
    {
      // Any failure during the fetch shows a network error message on the login screen and returns
      // null, so callers must check for null before using the text.
      LoginScreen.getInstance().showMessage("Không thể kết nối mạng !", false);
      return null;
    }
  }
  
  public static void sendWideIntPair(int value1, int value2)
  {
    DataPacket pkt = new DataPacket(489, 40);
    PacketIo.writeInt(value1, pkt);
    PacketIo.writeInt(value2, pkt);
    NetworkManager.dispatch(pkt);
  }
  
  public static void sendSingleInt(int value)
  {
    DataPacket pkt = new DataPacket(498, 8);
    PacketIo.writeInt(value, pkt);
    NetworkManager.dispatch(pkt);
  }
  
  public static void sendIndexed(int value)
  {
    DataPacket pkt = new DataPacket(501, 1);
    PacketIo.writeInt(value, pkt);
    NetworkManager.dispatch(pkt);
  }
  
  public static void sendFlag(int value)
  {
    DataPacket pkt = new DataPacket(522, 8);
    PacketIo.writeInt(1, pkt);
    NetworkManager.dispatch(pkt);
  }
  
  public static void sendRequestOne()
  {
    // No payload is written, so the packet id alone carries the request.
    DataPacket pkt = new DataPacket(899, 40);
    NetworkManager.dispatch(pkt);
  }
  
  public static void sendByteInt(byte flag, int value)
  {
    DataPacket pkt = new DataPacket(119, 8);
    PacketIo.writeByte(flag, pkt);
    PacketIo.writeInt(value, pkt);
    NetworkManager.dispatch(pkt);
  }
  
  public static void sendRequestTwo()
  {
    DataPacket pkt = new DataPacket(118, 8);
    NetworkManager.dispatch(pkt);
  }
}
