/*
 * Holds app configuration strings as static fields. loadConfig overwrites most of them from a
 * server-supplied array, and loadChannelFiles fills channelText and urlText from two bundled
 * resource files.
 */
package unnamed;

import java.io.InputStream;

public class fn {
    public static String sourceId = null;
    public static String backupId = null;
    public static String channelCode = null;
    public static String portalId = null;
    public static String secretKey = null;
    public static String regionCode = null;
    public static String channelText = "1";
    public static String urlText = null;
    public static String altId = null;
    public static String appId = "6586";
    public static String appKey = "MGAME4 DKY";
    public static String payId = "6186";
    public static String payKey = "MGAME4 RP";
    private static Class configClass;


    /**
     * Needs at least 13 entries; a shorter array throws ArrayIndexOutOfBoundsException after some
     * fields are already set. Entries 5 to 8 are not read.
     */
    public static void loadConfig(String[] serverIds) {

        appId = serverIds[0];
        appKey = serverIds[1];
        channelCode = serverIds[2];
        sourceId = serverIds[3];
        portalId = serverIds[4];
        payId = serverIds[9];
        payKey = serverIds[10];
        secretKey = serverIds[11];
        regionCode = serverIds[12];
    }

    public static void loadChannelFiles() {
        // The class is looked up by its name "unnamed.fn" to load bundled resources
        InputStream inputStream = (configClass == null ? (configClass = classFor("unnamed.fn")) : configClass).getResourceAsStream("/Eway/channel.txt");
        StringBuffer buffer = new StringBuffer();

        try {
            int b;
            // Each byte becomes one char, so only single-byte text keeps its characters.
            while ((b = inputStream.read()) != -1) {
                buffer.append((char)b);
            }

            // Assigned only after the whole file is read. A missing resource yields a null stream,
            // and the resulting exception is caught, so the field keeps its previous value.
            channelText = buffer.toString();
            inputStream.close();
        } catch (Exception e) {
        }

        inputStream = (configClass == null ? (configClass = classFor("unnamed.fn")) : configClass).getResourceAsStream("/Eway/url.txt");
        buffer = new StringBuffer();

        try {
            int b;
            while ((b = inputStream.read()) != -1) {
                buffer.append((char)b);
            }

            urlText = buffer.toString();
            inputStream.close();
        } catch (Exception e) {
        }

    }

    /**
     * Wraps a ClassNotFoundException in an unchecked NoClassDefFoundError.
     */
    private static Class classFor(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
