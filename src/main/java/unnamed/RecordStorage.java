/*
 * Persists small values in MIDP record stores, naming each store by the shared prefix plus the key
 * and keeping the value in record 1. Every access opens and closes the store and turns failures
 * into null or a silent no-op; the string, int and byte helpers sit on top, so a missing key reads
 * as "" or -1.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {

    /**
     * Prepended to the key by every read and write method, so setPrefix redirects all later
     * accesses to other stores.
     */
    private static String prefix = "rms";

    public static void setPrefix(String p) {
        prefix = p;
    }

    public static byte[] readRecord(String name) {
        try {
            // Passing false makes a missing store throw, which the catch turns into null instead
            // of creating an empty store.
            RecordStore rs = RecordStore.openRecordStore(prefix + name, false);
            try {
                byte[] data = rs.getRecord(1);
                return data;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static ByteBuffer readRecordObject(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(prefix + name, false);
            try {
                byte[] data = rs.getRecord(1);

                ByteBuffer buffer = new ByteBuffer(data);

                return buffer;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeRecord(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(prefix + name, true);
            try {
                // A new store holds no records, so the first write adds what becomes record 1 and
                // later writes overwrite it in place.
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, data, 0, data.length);
                } else {
                    rs.addRecord(data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static void writeRecordObject(String name, ByteBuffer buffer) {
        writeRecord(name, buffer.toBytes());
    }

    public static void deleteStore(String name) {
        try {
            // Uses the name as given, without the prefix, so callers pass the full store name.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            System.out.println("ERROR: Record Name : " + name + " does not exist");
        }
    }

    // --- String helpers ---
    public static void writeString(String key, String value) {
        // The key is trimmed and lower-cased before writing, while readString uses its key
        // unchanged.
        key = key.trim();
        key = key.toLowerCase();
        writeRecord(key, value.getBytes());
    }

    public static String readString(String key) {
        byte[] data = readRecord(key);
        if (data == null) return "";
        return new String(data);
    }

    // --- Int helpers (little-endian) ---
    public static int readInt(String key) {
        byte[] data = readRecord(key);
        // A missing record, a record shorter than 4 bytes and a stored -1 all return -1.
        if (data == null || data.length < 4) return -1;

        int val = 0;
        val |= data[0] & 0xFF;
        val |= (data[1] & 0xFF) << 8;
        val |= (data[2] & 0xFF) << 16;
        val |= (data[3] & 0xFF) << 24;
        return val;
    }

    public static void writeInt(String key, int val) {
        byte[] data = new byte[4];
        data[0] = (byte) val;
        data[1] = (byte) (val >> 8);
        data[2] = (byte) (val >> 16);
        // Little-endian: 0x12345678 is stored as 78 56 34 12, and readInt ORs the bytes back at
        // shifts 0, 8, 16 and 24.
        data[3] = (byte) (val >>> 24);
        writeRecord(key, data);
    }

    public static byte readByte(String key) {
        byte[] data = readRecord(key);
        if (data == null || data.length <= 0) return -1;
        return data[0];
    }
}
