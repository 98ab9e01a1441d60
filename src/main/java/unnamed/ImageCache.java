/*
 * Caches images in three ways. A static table holds item images decoded from one stored record.
 * Per-prefix instances decode images from records named prefix plus id and keep them in a sorted,
 * growable key and image array. A fixed 25-slot table holds bundled object images loaded from
 * resources by type and index. getInstance returns one shared instance per prefix, created on
 * first request. findMissingItems joins the first two: ids absent from the item table are passed
 * to the "Item" instance's record check. Decoding failures leave null images instead of
 * propagating exceptions.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    /**
     * One ImageCache per distinct prefix, searched linearly by getInstance; the Vector grows by 2.
     */
    private static Vector instances;
    /**
     * Parallel to frameKeys; the first frameCount keys stay in ascending order, which the binary
     * search in getImage relies on.
     */
    private Image[] frames;
    private int[] frameKeys;
    /**
     * Number of used slots in frames and frameKeys; slots past it are unused.
     */
    private int frameCount;
    private String prefix;
    /**
     * Null until loadItemCache reads a record with a positive count; an entry's image may be null
     * when its bytes did not decode.
     */
    public static ImageEntry[] itemCache = null;
    /**
     * Addressed as a type base plus index: hair 0 or 2, eyes 4, head 6, pants 7 or 9, shirts 11 or
     * 13, emotions 15.
     */
    private static Image[] objImageCache = new Image[25];

    /**
     * Record layout is a count, then for each entry an id, an int that is read and discarded, a
     * byte length, and that many image bytes. A count of zero or less sets itemCache to null, and
     * a missing record leaves it unchanged.
     */
    public static void loadItemCache() {
        ByteBuffer buffer;
        if ((buffer = RecordStorage.readRecordObject("itemimg")) != null) {
            int count;
            if ((count = MessageDialog.readInt(buffer)) <= 0) {
                itemCache = null;
            } else {
                itemCache = new ImageEntry[count];
                for (int i = 0; i < count; i++) {
                    itemCache[i] = new ImageEntry();
                    itemCache[i].index = MessageDialog.readInt(buffer);
                    MessageDialog.readInt(buffer);
                    byte[] data;
                    Image image;
                    try {
                        // Bytes that cannot be decoded throw IllegalArgumentException, which is
                        // caught so one bad entry neither ends the loop nor drops its id.
                        image = Image.createImage(data = buffer.getBytes(MessageDialog.readInt(buffer)), 0, data.length);
                    } catch (IllegalArgumentException e) {
                        image = null;
                    }
                    if (image == null) {
                        Debug.print(new StringBuffer().append("[CACHE IMG] ERROR ID:").append(itemCache[i].index).append(" + IMAGE DATA NULL + ").toString());
                    }
                    itemCache[i].image = image;
                }
                Debug.print(new StringBuffer().append("[CACHE IMG] LOAD RMS SUCESSFULL. TOTAL = ").append(count).toString());
            }
        }
    }

    public static boolean isItemCacheLoaded() {
        return itemCache != null;
    }

    /**
     * Requires itemCache to be non-null, since its length is read without a check. Example: ids
     * {3, 20, 20} with 3 in the table collect 20 twice. The record check then returns {20} if
     * record Item20 is absent, or null if it exists.
     */
    public static int[] findMissingItems(int[] newItems) {
        Debug.print("_____________[static CheckMissingImage] cache");
        Vector missing;
        missing = new Vector();
        int cacheSize;
        cacheSize = itemCache.length;
        for (int i = 0; i < newItems.length; i++) {
            boolean found;
            found = false;
            for (int j = 0; j < cacheSize; j++) {
                if (itemCache[j] != null && newItems[i] == itemCache[j].index) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                missing.addElement(new Integer(newItems[i]));
            }
        }
        int[] result;
        result = new int[missing.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) missing.elementAt(i)).intValue();
        }
        // With nothing missing from the table, an empty array is returned and storage is not read.
        if (result.length > 0) {
            result = getInstance("Item").findMissingImages(result);
        }
        return result;
    }

    /**
     * Linear search that returns null when no table is loaded, the id is unknown, or its image
     * failed to decode; with duplicate ids the first entry wins.
     */
    public static Image getItemImage(int itemId) {
        if (itemCache == null) {
            return null;
        }
        int count;
        count = itemCache.length;
        for (int i = 0; i < count; i++) {
            if (itemCache[i].index == itemId) {
                return itemCache[i].image;
            }
        }
        return null;
    }

    /**
     * Private, so instances come only from getInstance; both arrays start with room for 50
     * entries.
     */
    private ImageCache(String cachePrefix) {
        this.prefix = cachePrefix;
        this.frameCount = 0;
        this.frames = new Image[50];
        this.frameKeys = new int[50];
    }

    /**
     * A new instance is appended and returned again to later calls with an equal prefix string.
     */
    public static ImageCache getInstance(String cachePrefix) {
        if (instances == null) {
            instances = new Vector(2, 2);
        }
        for (int i = 0; i < instances.size(); i++) {
            ImageCache cache;
            if ((cache = (ImageCache) instances.elementAt(i)).prefix.equals(cachePrefix)) {
                return cache;
            }
        }
        ImageCache cache;
        cache = new ImageCache(cachePrefix);
        instances.addElement(cache);
        return cache;
    }

    /**
     * Stores under prefix plus id, e.g. prefix "Item" and id 42 give "Item42", the name that
     * getImage and findMissingImages read; write failures are ignored.
     */
    public final void saveImage(int imageId, byte[] data) {
        try {
            RecordStorage.writeRecord(new StringBuffer().append(this.prefix).append(imageId).toString(), data);
        } catch (Exception ex) {
        }
    }

    /**
     * Shifts entries from index upward by one, working from the end backward so none is
     * overwritten, then fills index. The caller must leave a free slot, which getImage does by
     * growing the arrays first.
     */
    private void insertImage(Image image, int key, int index) {
        for (int j = this.frameCount - 1; j >= index; j--) {
            this.frameKeys[j + 1] = this.frameKeys[j];
            this.frames[j + 1] = this.frames[j];
        }
        this.frameKeys[index] = key;
        this.frames[index] = image;
        this.frameCount++;
    }

    /**
     * Returns each id of 12 or more that has no record under prefix plus id, once each and in
     * first-seen order, or null when there are none or the input is null.
     */
    public final int[] findMissingImages(int[] imageIds) {
        Debug.print("_____________[CheckMissingImage] RMS");
        if (imageIds == null) {
            return null;
        }
        int[] missing;
        missing = new int[imageIds.length];
        int missingCount;
        missingCount = 0;
        for (int i = 0; i < imageIds.length; i++) {
            boolean found;
            found = false;
            // Only ids already found missing are compared, so a repeated id that has a record is
            // looked up in storage again.
            for (int j = 0; j < missingCount; j++) {
                if (missing[j] == imageIds[i]) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                int id;
                id = imageIds[i];
                // ids below 12 never count as missing
                if (id >= 12 && RecordStorage.readRecord(new StringBuffer().append(this.prefix).append(id).toString()) == null) {
                    missing[missingCount] = imageIds[i];
                    missingCount++;
                }
            }
        }
        int[] result = null;
        if (missingCount > 0) {
            result = new int[missingCount];
            System.arraycopy(missing, 0, result, 0, missingCount);
        }
        return result;
    }

    /**
     * On a miss the record prefix plus id is read, decoded, inserted in key order and returned.
     * When the record is absent or does not decode, null is returned and nothing is cached, so the
     * next call reads storage again.
     */
    public final Image getImage(int imageId) {
        int cachedIndex;
        cachedIndex = -1;
        if (this.frameCount > 0) {
            // binary search over the sorted keys
            int searchResult;
            searchResult = -1;
            int low;
            int high;
            int targetKey;
            high = this.frameCount - 1;
            low = 0;
            targetKey = imageId;
            ImageCache cache;
            cache = this;
            int mid;
            // Example: keys {2, 5, 9}, target 9. Mid 1 holds 5, so low becomes 1 and mid stays 1.
            // The loop then checks low (5), then high (9), and returns index 2.
            mid = high >> 1;
            while (true) {
                if (high != low) {
                    if (targetKey != cache.frameKeys[mid]) {
                        if (targetKey < cache.frameKeys[mid]) {
                            high = mid;
                        } else {
                            low = mid;
                        }
                        mid = ((high - low) >> 1) + low;
                        if (mid == low) {
                            if (targetKey != cache.frameKeys[low]) {
                                if (targetKey != cache.frameKeys[high]) {
                                    searchResult = -1;
                                    break;
                                }
                                searchResult = high;
                                break;
                            }
                            searchResult = low;
                            break;
                        }
                    } else {
                        searchResult = mid;
                        break;
                    }
                } else {
                    // A single-entry range can only match that entry.
                    if (targetKey != cache.frameKeys[low]) {
                        searchResult = -1;
                    } else {
                        searchResult = low;
                    }
                    break;
                }
            }
            cachedIndex = searchResult;
        }
        if (cachedIndex == -1) {
            int newIndex;
            newIndex = -1;
            int id;
            id = imageId;
            ImageCache cache;
            cache = this;
            String key;
            byte[] data;
            Image image;
            int position;
            key = new StringBuffer().append(this.prefix).append(id).toString();
            image = null;
            if ((data = RecordStorage.readRecord(key)) != null) {
                try {
                    image = Image.createImage(data, 0, data.length);
                } catch (IllegalArgumentException e) {
                    image = null;
                }
            }
            if (image == null) {
                position = -1;
            } else {
                int j = 0;
                // Full arrays grow by 50 first, so both insertImage and the append below have a
                // free slot.
                if (cache.frameCount == cache.frameKeys.length) {
                    ImageCache cache2;
                    cache2 = cache;
                    Image[] newFrames = new Image[cache.frameCount + 50];
                    int[] newKeys = new int[cache2.frameCount + 50];
                    System.arraycopy(cache2.frames, 0, newFrames, 0, cache2.frames.length);
                    System.arraycopy(cache2.frameKeys, 0, newKeys, 0, cache2.frameKeys.length);
                    cache2.frames = newFrames;
                    cache2.frameKeys = newKeys;
                }
                // keep keys sorted: insert before the first key not smaller than id
                while (true) {
                    // An id larger than every key is appended, and j is set to its index.
                    if (j >= cache.frameCount) {
                        int newKey;
                        newKey = id;
                        Image newImage;
                        newImage = image;
                        ImageCache cache2;
                        cache2 = cache;
                        cache.frameKeys[cache2.frameCount] = newKey;
                        cache2.frames[cache2.frameCount] = newImage;
                        cache2.frameCount++;
                        j = cache.frameCount - 1;
                        break;
                    }
                    // Example: keys {4, 10} and id 7 stop j at 1, and insertImage moves 10 to
                    // index 2.
                    if (cache.frameKeys[j] >= id) {
                        cache.insertImage(image, id, j);
                        break;
                    }
                    j++;
                }
                position = j;
            }
            newIndex = position;
            if (newIndex != -1) {
                cachedIndex = newIndex;
            }
        }
        if (cachedIndex != -1) {
            return this.frames[cachedIndex];
        }
        return null;
    }

    /**
     * Size "f" selects the large variant for hair, pants and shirts, moving the slot base up by 2;
     * the other types ignore size. Each image is loaded from its resource once, then reused. An
     * unknown type returns null. A load failure is logged, and the slot's current content is
     * returned, which is null when the image was never loaded.
     */
    public static Image loadObjImage(int objType, int index, String size) {
        int cacheSlot;
        cacheSlot = 0;
        boolean isLarge;
        isLarge = false;
        if (size.equals("f")) {
            isLarge = true;
        }
        try {
            switch (objType) {
                case 0:
                    cacheSlot = 7;
                    if (isLarge) {
                        cacheSlot = 9;
                    }
                    if (objImageCache[cacheSlot + index] == null) {
                        // The path is directory, index, size suffix, then .png; index 1 with size
                        // "f" loads /obj/Pant/1f.png into slot 10.
                        objImageCache[cacheSlot + index] = Image.createImage(new StringBuffer().append("/obj/Pant/").append(index).append(size).append(".png").toString());
                    }
                    break;
                case 1:
                    cacheSlot = 11;
                    if (isLarge) {
                        cacheSlot = 13;
                    }
                    if (objImageCache[cacheSlot + index] == null) {
                        objImageCache[cacheSlot + index] = Image.createImage(new StringBuffer().append("/obj/Shirt/").append(index).append(size).append(".png").toString());
                    }
                    break;
                case 2:
                    cacheSlot = 6;
                    // Head images use no size suffix and a fixed base of 6.
                    if (objImageCache[index + 6] == null) {
                        objImageCache[index + 6] = Image.createImage(new StringBuffer().append("/obj/Head/").append(index).append(".png").toString());
                    }
                    break;
                case 3:
                    cacheSlot = 4;
                    if (objImageCache[index + 4] == null) {
                        objImageCache[index + 4] = Image.createImage(new StringBuffer().append("/obj/Eyes/").append(index).append(".png").toString());
                    }
                    break;
                case 4:
                    cacheSlot = 15;
                    if (objImageCache[index + 15] == null) {
                        objImageCache[index + 15] = Image.createImage(new StringBuffer().append("/obj/Emotion/").append(index).append(".png").toString());
                    }
                    break;
                case 5:
                    cacheSlot = 0;
                    if (isLarge) {
                        cacheSlot = 2;
                    }
                    if (objImageCache[cacheSlot + index] == null) {
                        objImageCache[cacheSlot + index] = Image.createImage(new StringBuffer().append("/obj/Hair/").append(index).append(size).append(".png").toString());
                    }
                    break;
                default:
                    return null;
            }
        } catch (Exception e) {
            Debug.print("can't load cache OBJ CH");
        }
        return objImageCache[cacheSlot + index];
    }
}
