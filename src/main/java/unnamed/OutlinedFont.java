package unnamed;

/**
 * The light, outlined glyph set drawn straight onto the scene (play timer, soft keys, loading
 * text), in the sizes of BitmapFont's styles.
 */
public class OutlinedFont extends BitmapFont {
    public OutlinedFont(int type) {
        super(type);
        color = 0xFFFFFF;
        outline = 0x000000;
    }
}
