/*
 * Holds two public static int lookup tables; stepTable stops rising at 5.
 */
package unnamed;

public final class IndexTable {

    public static final int[] stepTable = {
        0, 1, 2, 3, 4, 5, 5, 5, 5, 5
    };

    public static final int[] offsetTable = {
        0, 0, 0, 0, 1, -1, -1, 2, 3, 4, 5, 6
    };
}
