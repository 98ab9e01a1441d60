package unnamed;

import java.util.Calendar;

/**
 * Static store of the current map's object layout (slots, zones, labels, collision rects, NPC
 * regions) and of the map-entry state shared between pages. initMap fills the tables; MarkerLayer
 * and MapLayers copy out what they need and then clear them.
 */
public final class MapData {
  /** Number of slots per map; slot n is exit/region code n. */
  private static final int SLOT_COUNT = 16;

  // Entry state.
  public static boolean isLoaded = false;
  public static int selectedIndex = 0;
  public static int pendingMapId = -1;
  public static int lastMapId = 0;
  public static int spawnX;
  public static int spawnY;
  // The three arguments of the map view: .dat path, tile .png path, background path.
  public static String statusText;
  public static String infoText;
  public static String message;
  // The remembered login name.
  public static String defaultText = "";
  public static String defaultPlayerName = "";
  // Copies of the "showName" and "showway" records.
  public static int multiplier = 1;
  public static int speed = 1;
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
   * Fills the object tables for map mapId. For now every map gets the plain layout: no object
   * images, zones, labels, NPCs or collision rects, and empty slots.
   */
  public static void initMap(int mapId) {
    slotPositions = new Point[SLOT_COUNT];
    slotFlags = new byte[SLOT_COUNT];
    slotTexts = new String[SLOT_COUNT];
    slotRects = new Rect[SLOT_COUNT];
    collisionRects = new Rect[0];
    focusPoint = null;
    farmLabelPoint = new Rect(DEFAULT_X, DEFAULT_Y, 0, 0);
    entryPoint = new Rect(DEFAULT_X, DEFAULT_Y, 0, 0);
    exitPoint = new Rect(DEFAULT_X, DEFAULT_Y, 0, 0);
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
