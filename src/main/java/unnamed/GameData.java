package unnamed;

/**
 * Static map table and the fixed source regions of the map page.
 */
public final class GameData {
  /**
   * One row per map: id zero-padded to 4 digits, map .dat path, tile .png path (a 24x24 sheet),
   * background path (MapData.applyNightVariant gives its night version, e.g. bg2.png).
   */
  public static final String[][] MAP_TABLE = {
      { "0000", "/map/m0000.dat", "/map/m0000.png", "/mapobj/m0000/bg.png" },
      { "0001", "/map/m0001.dat", "/map/m0001.png", "/mapobj/m0001/bg.png" },
      { "0002", "/map/m0002.dat", "/map/m0002.png", "/mapobj/m0002/bg.png" },
      { "0003", "/map/m0003.dat", "/map/m0003.png", "/mapobj/m0003/bg.png" },
      { "0004", "/map/m0004.dat", "/map/m0004.png", "/mapobj/m0004/bg.png" },
      { "0005", "/map/m0005.dat", "/map/m0005.png", "/mapobj/m0005/bg.png" },
      { "0006", "/map/m0006.dat", "/map/m0006.png", "/mapobj/m0006/bg.png" },
      { "0200", "/map/m0200.dat", "/map/m0200.png", "/mapobj/m0200/bg.png" },
      { "0201", "/map/m0201.dat", "/map/m0201.png", "/mapobj/m0201/bg.png" },
      { "0203", "/map/m0203.dat", "/map/m0203.png", "/mapobj/m0203/bg.png" },
      { "0204", "/map/m0204.dat", "/map/m0204.png", "/mapobj/m0204/bg.png" },
      { "0206", "/map/m0206.dat", "/map/m0206.png", "/mapobj/m0206/bg.png" },
      { "0207", "/map/m0207.dat", "/map/m0207.png", "/mapobj/m0207/bg.png" },
      { "0300", "/map/m0300.dat", "/map/m0300.png", "/mapobj/m0300/bg.png" },
      { "0301", "/map/m0301.dat", "/map/m0301.png", "/mapobj/m0301/bg.png" },
      { "0400", "/map/m0400.dat", "/map/m0400.png", "/mapobj/m0400/bg.png" },
      { "0401", "/map/m0401.dat", "/map/m0401.png", "/mapobj/m0401/bg.png" },
      { "0402", "/map/m0402.dat", "/map/m0402.png", "/mapobj/m0402/bg.png" },
      { "0500", "/map/m0500.dat", "/map/m0500.png", "/mapobj/m0500/bg.png" },
      { "0501", "/map/m0501.dat", "/map/m0501.png", "/mapobj/m0501/bg.png" },
      { "0700", "/map/m0700.dat", "/map/m0700.png", "/mapobj/m0700/bg.png" },
      { "0800", "/map/m0800.dat", "/map/m0800.png", "/mapobj/m0800/bg.png" },
      { "0900", "/map/m0900.dat", "/map/m0900.png", "/mapobj/m0900/bg.png" } };

  /** Entry/exit banner region inside MapLayers.bannerImage ("/mapobj/objGame.png"). */
  public static final Rect banner = new Rect(0, 128, 193, 72);

  /** Farm name box; only its width is used, to centre the farm label. */
  public static final Rect nameBox = new Rect(0, 0, 80, 16);
}
