package unnamed;

/**
 * Screen-wide layout: the anchors of the fixed-size panels, worked out from the screen size by
 * setScreenSize (page 20 calls it before it builds its widgets), and the shared UI tables.
 */
public final class GameLayout {
    public static int screenWidth = ScreenSizes.sizes[0];
    public static int screenHeight = ScreenSizes.sizes[1];
    public static int centerX, midY;
    /** Left and top of the 195 x 210 panels (inventory, item detail) and of the 195 x 184 one. */
    public static int panelX, upperY, midUpperY;
    /** Left and top of the 200 x 171 list dialogs. */
    public static int infoX, infoY;
    /** Left and top of the 220 x 184 mail list. */
    public static int buttonX, buttonY;
    /** The friend list box and the x of its texts. */
    public static int boxX, boxY, boxWidth, boxHeight, boxTextX;
    /** Text and icon positions inside the panels above. */
    public static int textX, topY, lowerY, midLowerY, bottomY, leftColumnX, iconX, iconRightX, panelTopY;
    /** The emoticon grid: its box's x and y, the x and y of its first cell. */
    public static int slotCount, footerY, slotStep, footerTextY;
    /** The settings panel: x and y + 40. */
    public static int rowY, listX;
    /** SpriteBank slot of the 18 x 18 emoticon strip. */
    public static int selectedSlot;
    /** Panel colours: 0 outline, 1 text, 2 empty cell, 3 panel fill, 4 selected row, 5 title bar. */
    public static int[] paletteColors = {0x3A2410, 0x000000, 0xE8D8B0, 0xF6EBCB, 0xFFC850, 0x8C5A28};
    /** Emoticon codes, each between two '#'s as they are typed in chat. */
    public static String[] codeNames = {"#vui#", "#buon#", "#khoc#", "#cuoi#", "#gian#", "#yeu#", "#ngu#", "#so#", "#chao#", "#ok#"};
    /** Names of the item categories, indexed by an item's category. */
    public static String[] slotNames = new String[32];
    public static String[] tabNames = {"Th\u00f4ng tin", "T\u00fai \u0111\u1ed3", "\u0110\u1ed3 c\u00f3", "\u0110ang m\u1eb7c"};
    /** Per tab, the labels of the lines of the stats box. */
    public static String[][] statLabels = {
        {"T\u00ean:", "C\u1ea5p:", "Kinh nghi\u1ec7m:", "Ti\u1ec1n:", "V\u00e0ng:", "\u0110i\u1ec3m:"},
        {"T\u00ean:", "H\u1ea1n:", "S\u1ed1 l\u01b0\u1ee3ng:"},
        {"T\u00ean:", "H\u1ea1n:", "S\u1ed1 l\u01b0\u1ee3ng:"},
        {"T\u00ean:", "H\u1ea1n:", "S\u1ed1 l\u01b0\u1ee3ng:"}};
    public static String[] helpText = {""};
    public static String[] menuTitles = {"C\u00e0i \u0111\u1eb7t"};
    public static String[] menuItems = {"Hi\u1ec7n t\u00ean", "Hi\u1ec7n \u0111\u01b0\u1eddng"};
    /** The values each settings row cycles through. */
    public static String[][] pairLabels = {{"T\u1eaft", "B\u1eadt"}, {"T\u1eaft", "B\u1eadt"}};

    static {
        for (int i = 0; i < slotNames.length; i++) {
            slotNames[i] = "Lo\u1ea1i " + i;
        }
        // The farm's: the store's tools for sale, animal supplies, the farm's bag, seeds, animals.
        slotNames[16] = StringTable.getString(364);
        slotNames[17] = StringTable.getString(584);
        slotNames[18] = StringTable.getString(416);
        slotNames[19] = "H\u1ea1t gi\u1ed1ng";
        slotNames[20] = "V\u1eadt nu\u00f4i";
        setScreenSize(screenWidth, screenHeight);
    }

    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        centerX = w >> 1;
        midY = h >> 1;
        panelX = centerX - 97;
        upperY = (h - 210) >> 1;
        midUpperY = (h - 184) >> 1;
        infoX = centerX - 100;
        infoY = (h - 171) >> 1;
        buttonX = centerX - 110;
        buttonY = (h - 184) >> 1;
        boxWidth = 220;
        boxHeight = 200;
        boxX = centerX - 110;
        boxY = (h - boxHeight) >> 1;
        boxTextX = boxX + 40;
        // the 5 x 35 px item grid (169 px) centred in the 195 px panel
        textX = panelX + 13;
        lowerY = upperY + 25;
        // the item detail text runs below the 40 px picker box that starts at lowerY + 20
        topY = lowerY;
        midLowerY = midUpperY + 30;
        bottomY = midUpperY + 80;
        leftColumnX = panelX + 3;
        iconX = panelX + 10;
        iconRightX = panelX + 60;
        panelTopY = buttonY + 30;
        // the grid's outer box is drawn at x 0, 116 wide; the 110 x 141 inner box sits 3 px in
        slotCount = 3;
        footerY = h - 170;
        slotStep = slotCount + 2;
        footerTextY = footerY + 6;
        rowY = centerX - 80;
        listX = ((h - 100) >> 1) + 40;
    }
}
