/*
 * Mutable rectangle with point and rectangle hit tests.
 */
package unnamed;

public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
		this.height = 0;
		this.width = 0;
		this.y = 0;
		this.x = 0;
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Edges count as inside: a 10x10 rect at (0, 0) contains (10, 10).
	 */
	public final boolean contains(int px, int py) {
		return px >= this.x && px <= this.x + this.width && py >= this.y && py <= this.y + this.height;
	}

	/**
	 * Strict comparisons, so rectangles that only share an edge do not intersect.
	 */
	public final boolean intersects(int px, int py, int otherWidth, int otherHeight) {
		return this.x + this.width > px && this.y + this.height > py && this.x < px + otherWidth && this.y < py + otherHeight;
	}
}
