/*
 * Keeps one static list of rectangular hit regions, each tagged with an id. findRegion looks a
 * point up against the list, and clearRegions or reset empty it.
 */
package unnamed;

import java.util.Vector;

public final class HitRegions {
    public static int lastHitId = -1;
    public static int pressedId = -1;
    public static int hoverId = 0;
    public static int regionX = 0;
    public static int regionY = 0;
    private static Vector regions = new Vector();

    public static void clearRegions() {
        // Swaps in a new empty list, whereas reset empties the same list in place.
        regions = new Vector();
    }

    public static void addRegion(int id, int x, int y, int width, int height) {
        regions.addElement(new HitRegion(id, x, y, width, height));
    }

    /**
     * Edges count as inside, so a region at x 10 with width 20 covers x 10 through 30. Where
     * regions overlap, the one added first wins, and a point outside all of them gives -1.
     */
    public static int findRegion(int x, int y) {
        for (int idx = 0; idx < regions.size(); ++idx) {
            HitRegion region = (HitRegion)regions.elementAt(idx);
            if (x >= region.x && x <= region.x + region.width && y >= region.y && y <= region.y + region.height) {
                return region.id;
            }
        }
        return -1;
    }

    public static void reset() {
        for (int idx = 0; idx < regions.size(); ++idx) {
            regions.elementAt(idx);
        }
        // Empties the current list in place and then asks for a garbage collection.
        regions.removeAllElements();
        System.gc();
    }
}
