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
    public int groupId;

    /**
     * Starts hidden and disabled, with target and group set to -1. The no-argument constructor
     * leaves Java defaults instead.
     */
    public MenuEntry(String name) {
        visible = false;
        enabled = false;
        targetId = -1;
        groupId = -1;
        this.name = name;
    }

    public MenuEntry() {
    }
}
