package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Map tile drawn from one of the images shared in MapLayers, chosen by type.
 */
final class SpriteFrame extends MapObject {
	private Rect region;
	private Rect subRegion;
	private byte type;

	public SpriteFrame(unnamed.MapLayers layers, Rect region, int x, int y, int type) {
		// region must be non-null, because its width and height size the sprite.
		super(x, y, region.width, region.height);
		this.region = region;
		this.type = (byte) type;
	}

	/**
	 * Type 0 draws from tileImageA. Type 1 also overlays subRegion, where set, from tileImageB, offset
	 * by (8, 15). Type 2 draws only once tileImageC is loaded. Other types draw nothing. Anchor 20 is TOP
	 * | LEFT.
	 */
	public final void paint(Graphics g, int offsetX, int offsetY) {
		if (this.type == 0 && this.region != null) {
			g.drawRegion(MapLayers.tileImageA, this.region.x, this.region.y, this.region.width, this.region.height, 0, this.x + offsetX, this.y + offsetY, 20);
		} else if (this.type == 1 && this.region != null) {
			g.drawRegion(MapLayers.tileImageA, this.region.x, this.region.y, this.region.width, this.region.height, 0, this.x + offsetX, this.y + offsetY, 20);
			if (MapLayers.tileImageB != null && this.subRegion != null) {
				g.drawRegion(MapLayers.tileImageB, this.subRegion.x, this.subRegion.y, this.subRegion.width, this.subRegion.height, 0, this.x + offsetX + 8, this.y + offsetY + 15, 20);
			}
		} else if (this.type == 2 && MapLayers.tileImageC != null) {
			g.drawRegion(MapLayers.tileImageC, this.region.x, this.region.y, this.region.width, this.region.height, 0, this.x + offsetX, this.y + offsetY, 20);
		}

	}
}
