/*
 * Base for rectangular UI elements: position and size, 3 px padding on each axis, and the shared
 * layout palette in frames.
 */
package unnamed;

public abstract class Element {
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected int[] frames = GameLayout.paletteColors;
	protected int padX = 3;
	protected int padY = 3;
	private boolean visible = true;

	public Element() {
	}

	public Element(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
