package unnamed;

/**
 * A touch area registered in HitRegions under an id.
 */
final class HitRegion {
    final int id, x, y, width, height;

    HitRegion(int id, int x, int y, int width, int height) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
