package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile-map viewport: loads a map .dat, draws its tiles from the .png sheet over the background
 * image, scrolls and clamps the view, and answers the collision tests.
 *
 * .dat layout (big-endian):
 * <pre>
 *   u16 columns, u16 rows          map size in tiles
 *   u8  tileWidth, u8 tileHeight   tile size in pixels (24 x 24 in the game's sheets)
 *   columns*rows x u8 tile         row-major; 0 = no tile, n = tile n-1 of the sheet, counted
 *                                  row-major in tileWidth x tileHeight cells
 *   columns*rows x u8 collision    row-major; 0 = walkable, anything else blocks
 * </pre>
 * The background image (may be "") is drawn at the map origin, under the tiles, and scrolls with
 * them. getViewX/getViewY (also named getOffsetX/getOffsetY) give the offset to add to map
 * coordinates to get screen coordinates.
 */
public final class TileMapView {
  /**
   * When true, paint draws the background and tiles once into a map-sized image and then copies
   * it; when false, paint draws the visible tiles directly every frame.
   */
  public static boolean useOffscreen = true;

  private int columns;
  private int rows;
  private int tileWidth = 24;
  private int tileHeight = 24;
  private byte[] tiles;
  private byte[] collision;
  private Image tileSheet;
  private Image background;
  private Image buffer;

  private int viewX;
  private int viewY;
  private int viewWidth;
  private int viewHeight;
  private int screenWidth;
  private int screenHeight;

  private int offsetX;
  private int offsetY;
  private int targetX;
  private int targetY;
  private int scrollStep = 4;
  private int scrollSpeed = 4;
  private boolean smoothScroll = false;
  private boolean showMarker = false;
  private int markerFrame = -1;

  public TileMapView(String datPath, String tilePath, String backgroundPath) {
    try {
      InputStream in = this.getClass().getResourceAsStream(datPath);
      DataInputStream data = new DataInputStream(in);
      this.columns = data.readUnsignedShort();
      this.rows = data.readUnsignedShort();
      this.tileWidth = data.readUnsignedByte();
      this.tileHeight = data.readUnsignedByte();
      this.tiles = new byte[this.columns * this.rows];
      this.collision = new byte[this.columns * this.rows];
      data.readFully(this.tiles);
      data.readFully(this.collision);
      data.close();
    } catch (Exception e) {
      Debug.print("MAP NOT FOUND " + datPath);
      this.columns = 0;
      this.rows = 0;
      this.tiles = new byte[0];
      this.collision = new byte[0];
    }
    try {
      this.tileSheet = Image.createImage(tilePath);
    } catch (Exception e) {
      this.tileSheet = null;
    }
    try {
      if (backgroundPath != null && backgroundPath.length() > 0) {
        this.background = Image.createImage(backgroundPath);
      }
    } catch (Exception e) {
      this.background = null;
    }
  }

  public final void setViewport(int x, int y, int width, int height, int screenW, int screenH) {
    this.viewX = x;
    this.viewY = y;
    this.viewWidth = width;
    this.viewHeight = height;
    this.screenWidth = screenW;
    this.screenHeight = screenH;
    this.offsetX = this.targetX = this.clampX(this.offsetX);
    this.offsetY = this.targetY = this.clampY(this.offsetY);
  }

  /** Pixels moved by one moveLeft/Right/Up/Down call. */
  public final void setScrollStep(int step) {
    this.scrollStep = step;
  }

  /** Pixels per updateScroll frame while smooth scrolling. */
  public final void setScrollSpeed(int speed) {
    this.scrollSpeed = speed;
  }

  public final void setSmoothScroll(boolean smooth) {
    this.smoothScroll = smooth;
  }

  public final void setShowMarker(boolean show) {
    this.showMarker = show;
  }

  public final void setMarkerFrame(int frame) {
    this.markerFrame = frame;
  }

  /** Centres the view on map point (x, y) at once. */
  public final void scrollTo(int x, int y) {
    this.targetX = this.offsetX = this.clampX(this.viewX + (this.viewWidth >> 1) - x);
    this.targetY = this.offsetY = this.clampY(this.viewY + (this.viewHeight >> 1) - y);
  }

  public final void scrollToCenter() {
    this.scrollTo(this.getMapPixelWidth() >> 1, this.getMapPixelHeight() >> 1);
  }

  /** Centres the view on map point (x, y); with smooth scroll updateScroll glides there. */
  public final void centerOn(int x, int y) {
    this.targetX = this.clampX(this.viewX + (this.viewWidth >> 1) - x);
    this.targetY = this.clampY(this.viewY + (this.viewHeight >> 1) - y);
    if (!this.smoothScroll) {
      this.offsetX = this.targetX;
      this.offsetY = this.targetY;
    }
  }

  /** Called once per frame. */
  public final void updateScroll() {
    if (!this.smoothScroll) {
      this.offsetX = this.targetX;
      this.offsetY = this.targetY;
      return;
    }
    this.offsetX = approach(this.offsetX, this.targetX, this.scrollSpeed);
    this.offsetY = approach(this.offsetY, this.targetY, this.scrollSpeed);
  }

  private static int approach(int value, int target, int speed) {
    if (value < target) {
      return Math.min(value + speed, target);
    }
    return Math.max(value - speed, target);
  }

  /** The view moves left one step (the map shifts right on screen). */
  public final void moveLeft() {
    this.move(this.scrollStep, 0);
  }

  /** The view moves right one step (the map shifts left on screen). */
  public final void moveRight() {
    this.move(-this.scrollStep, 0);
  }

  /** The map shifts up on screen one step (the view moves down). */
  public final void moveUp() {
    this.move(0, -this.scrollStep);
  }

  /** The map shifts down on screen one step (the view moves up). */
  public final void moveDown() {
    this.move(0, this.scrollStep);
  }

  private void move(int dx, int dy) {
    this.targetX = this.clampX(this.targetX + dx);
    this.targetY = this.clampY(this.targetY + dy);
    if (!this.smoothScroll) {
      this.offsetX = this.targetX;
      this.offsetY = this.targetY;
    }
  }

  public final boolean canMoveLeft() {
    return this.offsetX < this.clampX(Integer.MAX_VALUE);
  }

  public final boolean canMoveRight() {
    return this.offsetX > this.clampX(Integer.MIN_VALUE);
  }

  public final boolean canMoveUp() {
    return this.offsetY > this.clampY(Integer.MIN_VALUE);
  }

  public final boolean canMoveDown() {
    return this.offsetY < this.clampY(Integer.MAX_VALUE);
  }

  // A map narrower than the viewport is centred in it; otherwise the view stays on the map.
  private int clampX(int x) {
    int mapWidth = this.getMapPixelWidth();
    if (mapWidth <= this.viewWidth) {
      return this.viewX + ((this.viewWidth - mapWidth) >> 1);
    }
    return Math.max(this.viewX + this.viewWidth - mapWidth, Math.min(this.viewX, x));
  }

  private int clampY(int y) {
    int mapHeight = this.getMapPixelHeight();
    if (mapHeight <= this.viewHeight) {
      return this.viewY + ((this.viewHeight - mapHeight) >> 1);
    }
    return Math.max(this.viewY + this.viewHeight - mapHeight, Math.min(this.viewY, y));
  }

  public final int getViewX() {
    return this.offsetX;
  }

  public final int getViewY() {
    return this.offsetY;
  }

  public final int getOffsetX() {
    return this.offsetX;
  }

  public final int getOffsetY() {
    return this.offsetY;
  }

  public final int getMapPixelWidth() {
    return this.columns * this.tileWidth;
  }

  public final int getMapPixelHeight() {
    return this.rows * this.tileHeight;
  }

  public final int getTileWidth() {
    return this.tileWidth;
  }

  public final int getTileHeight() {
    return this.tileHeight;
  }

  /** Size of a collision cell; collision uses the tile grid. */
  public final int getCellSize() {
    return this.tileWidth;
  }

  // Cells outside the map count as blocked, so nothing walks off the map.
  private boolean isBlockedAt(int px, int py) {
    if (px < 0 || py < 0 || this.tileWidth <= 0 || this.tileHeight <= 0) {
      return true;
    }
    int column = px / this.tileWidth;
    int row = py / this.tileHeight;
    if (column >= this.columns || row >= this.rows) {
      return true;
    }
    return this.collision[row * this.columns + column] != 0;
  }

  private boolean columnBlocked(int px, int y, int height) {
    for (int py = y; py < y + height; py += this.tileHeight) {
      if (this.isBlockedAt(px, py)) {
        return true;
      }
    }
    return this.isBlockedAt(px, y + height - 1);
  }

  private boolean rowBlocked(int x, int py, int width) {
    for (int px = x; px < x + width; px += this.tileWidth) {
      if (this.isBlockedAt(px, py)) {
        return true;
      }
    }
    return this.isBlockedAt(x + width - 1, py);
  }

  /** Whether the pixel column just left of the box (x, y, height) touches a blocked cell. */
  public final boolean blockedLeft(int x, int y, int height) {
    return this.columnBlocked(x - 1, y, height);
  }

  /** Whether the pixel column just right of the box touches a blocked cell. */
  public final boolean blockedRight(int x, int y, int width, int height) {
    return this.columnBlocked(x + width, y, height);
  }

  /** Whether the pixel row just above the box touches a blocked cell. */
  public final boolean blockedUp(int x, int y, int width, int height) {
    return this.rowBlocked(x, y - 1, width);
  }

  /** Whether the pixel row just below the box touches a blocked cell. */
  public final boolean blockedDown(int x, int y, int width, int height) {
    return this.rowBlocked(x, y + height, width);
  }

  public final void paint(Graphics g) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    g.clipRect(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
    if (useOffscreen && this.buffer == null && this.getMapPixelWidth() > 0 && this.getMapPixelHeight() > 0) {
      try {
        this.buffer = Image.createImage(this.getMapPixelWidth(), this.getMapPixelHeight());
        this.drawMap(this.buffer.getGraphics(), 0, 0, 0, 0, this.columns, this.rows);
      } catch (Throwable e) {
        this.buffer = null;
      }
    }
    if (useOffscreen && this.buffer != null) {
      g.drawImage(this.buffer, this.offsetX, this.offsetY, Graphics.TOP | Graphics.LEFT);
    } else if (this.tileWidth > 0 && this.tileHeight > 0) {
      int firstColumn = Math.max(0, (this.viewX - this.offsetX) / this.tileWidth);
      int firstRow = Math.max(0, (this.viewY - this.offsetY) / this.tileHeight);
      int lastColumn = Math.min(this.columns, (this.viewX + this.viewWidth - this.offsetX) / this.tileWidth + 1);
      int lastRow = Math.min(this.rows, (this.viewY + this.viewHeight - this.offsetY) / this.tileHeight + 1);
      this.drawMap(g, this.offsetX, this.offsetY, firstColumn, firstRow, lastColumn, lastRow);
    }
    g.setClip(clipX, clipY, clipW, clipH);
  }

  // Draws the background and the tiles in columns [firstColumn, lastColumn) and rows
  // [firstRow, lastRow) with the map origin at (x, y).
  private void drawMap(Graphics g, int x, int y, int firstColumn, int firstRow, int lastColumn, int lastRow) {
    if (this.background != null) {
      g.drawImage(this.background, x, y, Graphics.TOP | Graphics.LEFT);
    }
    if (this.tileSheet == null) {
      return;
    }
    int sheetColumns = this.tileSheet.getWidth() / this.tileWidth;
    if (sheetColumns <= 0) {
      return;
    }
    for (int row = firstRow; row < lastRow; ++row) {
      for (int column = firstColumn; column < lastColumn; ++column) {
        int tile = (this.tiles[row * this.columns + column] & 0xFF) - 1;
        if (tile >= 0) {
          g.drawRegion(this.tileSheet, tile % sheetColumns * this.tileWidth, tile / sheetColumns * this.tileHeight,
              this.tileWidth, this.tileHeight, 0, x + column * this.tileWidth, y + row * this.tileHeight,
              Graphics.TOP | Graphics.LEFT);
        }
      }
    }
  }

  public final void releaseImages() {
    this.tileSheet = null;
    this.background = null;
    this.buffer = null;
  }

  public final void dispose() {
    this.releaseImages();
    this.tiles = null;
    this.collision = null;
  }
}
