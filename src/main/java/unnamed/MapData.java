package unnamed;

import java.util.Calendar;

/**
 * Static store of the current map's object layout (slots, zones, labels, collision rects, NPC
 * regions) and of the map-entry state shared between pages. initMap fills the tables; MarkerLayer
 * and MapLayers copy out what they need and then clear them.
 */
public final class MapData {
  /** Number of slots per map; slot n is exit/region code n (the highest code is 31). */
  private static final int SLOT_COUNT = 32;

  /**
   * The slots of each map: the map id, then one (slot, column, row) triple per slot, in the 24 px
   * cells of the map's .dat (28 x 14 cells, blocked border); a slot's point is its cell's centre.
   * Slot n is code n of the map's handler (GameScreen2.onShow). Slot 0 leads back to the world map.
   * Exits to other maps sit at the edges, 1 left, 2 top, 3 right, 4 bottom, where enterMap's spawn
   * offsets put an arriving player beside them, on the map's side; map 300's doors 7, 8, 12, 13
   * are at the top.
   * Regions sit inside. Maps not listed (611) have no slots.
   */
  private static final int[][] LAYOUTS = {
      { 0, 0, 13, 12, 2, 13, 2, 10, 8, 5, 27, 18, 5, 29, 9, 9 },
      { 1, 0, 13, 12, 1, 1, 7, 2, 13, 2, 3, 26, 7, 4, 22, 12, 10, 8, 5, 28, 18, 5 },
      { 2, 0, 13, 12, 3, 26, 7, 10, 8, 5 },
      { 3, 0, 13, 12, 1, 1, 7, 10, 8, 5 },
      { 4, 0, 13, 12, 4, 22, 12, 10, 8, 5 },
      { 5, 0, 13, 12, 1, 1, 7, 4, 22, 12, 10, 8, 5 },
      { 6, 0, 13, 12, 1, 1, 7, 3, 26, 7, 10, 8, 5 },
      { 200, 0, 13, 12, 2, 13, 2, 10, 8, 5, 23, 9, 9, 28, 17, 9, 31, 18, 5 },
      { 201, 0, 13, 12, 2, 13, 2, 4, 22, 12, 10, 8, 5, 23, 9, 9, 31, 18, 5 },
      { 203, 0, 13, 12, 4, 22, 12, 10, 8, 5, 28, 18, 5 },
      { 204, 0, 13, 12, 1, 1, 7, 10, 8, 5 },
      { 206, 0, 13, 12, 1, 1, 7, 3, 26, 7, 10, 8, 5 },
      { 207, 0, 13, 12, 2, 13, 2, 3, 26, 7, 10, 8, 5 },
      { 300, 0, 13, 12, 7, 5, 2, 8, 10, 2, 12, 17, 2, 13, 22, 2, 6, 9, 9, 10, 8, 5, 21, 18, 5,
          29, 17, 9 },
      { 301, 0, 13, 12, 4, 22, 12, 10, 8, 5, 14, 9, 9, 28, 18, 5 },
      { 400, 0, 13, 12 },
      { 401, 0, 13, 12 },
      { 402, 0, 13, 12 },
      { 500, 0, 13, 12, 2, 9, 9, 5, 13, 5, 6, 21, 8, 10, 8, 5, 26, 17, 9, 28, 18, 5 },
      { 501, 0, 13, 12, 4, 22, 12, 18, 19, 6, 24, 8, 5, 25, 11, 5 },
      { 700, 0, 13, 12, 4, 22, 12, 5, 13, 5 },
      { 800, 0, 13, 12, 4, 22, 12, 5, 13, 5 },
      { 900, 0, 13, 12, 4, 22, 12, 5, 13, 5 } };

  // Entry state.
  public static boolean isLoaded = false;
  public static int selectedIndex = 0;
  public static int pendingMapId = -1;
  public static int lastMapId = 0;
  public static int spawnX;
  public static int spawnY;
  // The three arguments of the map view: .dat path, tile .png path, background path.
  public static String mapFile;
  public static String tilesFile;
  public static String backgroundFile;
  // The remembered login name.
  public static String rememberedUser = "";
  public static String defaultPlayerName = "";
  // Copies of the "showName" and "showway" records.
  public static int showNames = 1;
  public static int showWay = 1;
  public static boolean isNight = false;

  // Slot table (MarkerLayer).
  public static Point[] slotPositions;
  public static byte[] slotFlags;
  public static String[] slotTexts;
  public static Rect[] slotRects;
  public static Rect[] collisionRects;

  // Single points; only x and y are used.
  public static Rect focusPoint;
  public static Rect farmLabelPoint;
  public static Rect entryPoint;
  public static Rect exitPoint;

  // Layers (MapLayers.load).
  public static String[] imagePaths;
  public static Rect[] entryZones;
  public static int[][][] entryPoints;
  public static int[] entryTypes;
  public static Rect[] exitZones;
  public static int[][][] exitPoints;
  public static int[] exitTypes;
  public static Rect[] portalZones;
  public static int[][][] portalPoints;
  public static int[] portalTypes;
  public static String[] labelTexts;
  public static int[][][] extraPoints;
  public static NpcManager regions;

  /** Map point used for a slot the layout leaves empty. */
  private static final int DEFAULT_X = 120;
  private static final int DEFAULT_Y = 160;

  private MapData() {}

  public static int getCurrentHour() {
    return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
  }

  /** Night runs from 18:00 to 05:59. */
  public static boolean isNightTime() {
    int hour = getCurrentHour();
    return hour >= 18 || hour < 6;
  }

  /**
   * Returns the night version of an image path at night ("/a/b.png" becomes "/a/b2.png", as with
   * the world map's bando.png and bando2.png), else the path itself. Sets isNight.
   */
  public static String applyNightVariant(String path) {
    isNight = isNightTime();
    int dot = path.lastIndexOf('.');
    if (!isNight || dot < 0) {
      return path;
    }
    return path.substring(0, dot) + "2" + path.substring(dot);
  }

  /**
   * Fills the object tables for map mapId: the slots of LAYOUTS (unlabelled, sized by the marker
   * icon), the lake's (203) event squares, one on each fishing spot of FishingGame.hitPositions,
   * and the farm's (501) points. No object images, zones, labels or NPCs.
   */
  public static void initMap(int mapId) {
    slotPositions = new Point[SLOT_COUNT];
    slotFlags = new byte[SLOT_COUNT];
    slotTexts = new String[SLOT_COUNT];
    slotRects = new Rect[SLOT_COUNT];
    for (int i = 0; i < LAYOUTS.length; ++i) {
      for (int j = 1; LAYOUTS[i][0] == mapId && j < LAYOUTS[i].length; j += 3) {
        slotPositions[LAYOUTS[i][j]] =
            new Point(LAYOUTS[i][j + 1] * 24 + 12, LAYOUTS[i][j + 2] * 24 + 12);
        slotTexts[LAYOUTS[i][j]] = "";
      }
    }
    // The probe of MarkerLayer.findEvent, (x + 11, y + 29), of a player on a spot is inside; one who
    // has left it (5 px lower, GameScreen2.resetPlayerPosition) stands off it, and no step (12 px)
    // passes over it.
    collisionRects = new Rect[mapId == 203 ? FishingGame.hitPositions.length : 0];
    for (int i = 0; i < collisionRects.length; ++i) {
      collisionRects[i] =
          new Rect(FishingGame.hitPositions[i][0] + 3, FishingGame.hitPositions[i][1] + 22, 16, 11);
    }
    focusPoint = null;
    // On the farm: the name sign above the field, the marks of its regions 24 and 25.
    farmLabelPoint = mapId == 501 ? new Rect(288, 40, 0, 0) : new Rect(DEFAULT_X, DEFAULT_Y, 0, 0);
    entryPoint = mapId == 501 ? new Rect(192, 96, 0, 0) : new Rect(DEFAULT_X, DEFAULT_Y, 0, 0);
    exitPoint = mapId == 501 ? new Rect(264, 96, 0, 0) : new Rect(DEFAULT_X, DEFAULT_Y, 0, 0);
    imagePaths = new String[] { "", "", "" };
    entryZones = new Rect[0];
    entryPoints = new int[0][][];
    entryTypes = new int[0];
    exitZones = new Rect[0];
    exitPoints = new int[0][][];
    exitTypes = new int[0];
    portalZones = new Rect[0];
    portalPoints = new int[0][][];
    portalTypes = new int[0];
    labelTexts = new String[0];
    extraPoints = new int[0][][];
    regions = new NpcManager(new int[0][], 0);
  }

  /** Map point of slot index; an empty slot gives the default point. */
  public static Rect getSlotPosition(int index) {
    if (slotPositions != null && index >= 0 && index < slotPositions.length && slotPositions[index] != null) {
      return new Rect(slotPositions[index].column, slotPositions[index].row, 0, 0);
    }
    return new Rect(DEFAULT_X, DEFAULT_Y, 0, 0);
  }

  public static void clearRegions() {
    regions = null;
  }

  public static void clearSlotRects() {
    slotRects = null;
  }

  public static void clearCollisionRects() {
    collisionRects = null;
  }

  /** Drops the layer lists read by MapLayers.load. */
  public static void clearAllLists() {
    imagePaths = null;
    entryZones = null;
    entryPoints = null;
    entryTypes = null;
    exitZones = null;
    exitPoints = null;
    exitTypes = null;
    portalZones = null;
    portalPoints = null;
    portalTypes = null;
    labelTexts = null;
    extraPoints = null;
  }

  /** Drops every table of the map; the entry state is kept. */
  public static void releaseMapData() {
    clearRegions();
    clearSlotRects();
    clearCollisionRects();
    clearAllLists();
    slotPositions = null;
    slotFlags = null;
    slotTexts = null;
    focusPoint = null;
    farmLabelPoint = null;
    entryPoint = null;
    exitPoint = null;
  }
}
