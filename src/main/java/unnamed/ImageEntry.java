/*
 * Pairs a mutable image reference with an integer index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageEntry {
    public Image image;
    public int index;
}
