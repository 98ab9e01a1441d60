/*
 * Lazily fills a fixed 687-slot string cache from one resource, reopening it for each load;
 * initialize must run before any lookup.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class StringTable {

    private static String resourcePath;
    private static String[] strings;

    public static void initialize(String path, int ignored) {
        resourcePath = path;
        strings = new String[687];
    }

    public static void preload(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            loadString(indices[i]);
        }
    }

    private static void loadString(int index) {
        try {
            // The resource starts with 4-byte big-endian absolute offsets, one per index, each
            // pointing at a readUTF string.
            InputStream resource = "".getClass().getResourceAsStream(resourcePath);
            // For index 3: skip 12, read an offset such as 3000 and, now at 16, skip 2984 to land
            // on it.
            DataInputStream stream = new DataInputStream(resource);

            // Skip to this string's entry in the offset table
            stream.skipBytes(index << 2);

            // Jump from just past the entry to the string's data
            stream.skipBytes(stream.readInt() - (index << 2) - 4);

            // Read and store the string
            strings[index] = stream.readUTF();

            resource.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(int index) {
        try {
            // An out-of-range index, or a call before initialize, ends in the catch and yields "";
            // a failed load leaves the slot null, returns null and retries next time.
            if (strings[index] == null) {
                loadString(index);
                Debug.print("String at index " + index + " : " + strings[index]);
            }
            return strings[index];
        } catch (Exception e) {
        }
        return "";
    }
}
