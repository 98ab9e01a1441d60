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
    public static String[][] statLabels = new String[4][0];
    public static String[] helpText = {""};
    public static String[] menuTitles = {"C\u00e0i \u0111\u1eb7t"};
    public static String[] menuItems = {"Hi\u1ec7n t\u00ean", "Hi\u1ec7n \u0111\u01b0\u1eddng"};
    /** The values each settings row cycles through. */
    public static String[][] pairLabels = {{"T\u1eaft", "B\u1eadt"}, {"T\u1eaft", "B\u1eadt"}};

    static {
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
        textX = panelX + 5;
        topY = upperY + 5;
        lowerY = upperY + 30;
        midLowerY = midUpperY + 30;
        bottomY = midUpperY + 120;
        leftColumnX = panelX + 3;
        iconX = panelX + 10;
        iconRightX = panelX + 60;
        panelTopY = buttonY + 30;
        slotCount = centerX - 55;
        footerY = h - 170;
        slotStep = slotCount + 3;
        footerTextY = footerY + 5;
        rowY = centerX - 80;
        listX = ((h - 100) >> 1) + 40;
    }
}
