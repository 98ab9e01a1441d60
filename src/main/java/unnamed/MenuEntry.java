package unnamed;

public class MenuEntry {
    public String name;
    public int slot;
    public int column;
    public int row;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public boolean visible;
    public boolean enabled;
    public int targetId;
    public int selectedTargetId;
    // Three-slice image caps: left cap, tiled middle and right cap widths
    public int leftWidth;
    public int middleWidth;
    public int rightWidth;

    /**
     * Starts hidden and disabled, with target and selected target set to -1. The no-argument constructor
     * leaves Java defaults instead.
     */
    public MenuEntry(String name) {
        visible = false;
        enabled = false;
        targetId = -1;
        selectedTargetId = -1;
        this.name = name;
    }

    public MenuEntry() {
    }
}
