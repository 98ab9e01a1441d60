/*
 * Holds two screen dimensions, 240 and 320, in one shared array.
 */
package unnamed;

public interface ScreenSizes {
    public static final int[] sizes = { 240, 320 };
}
