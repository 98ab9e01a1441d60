package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text renderer, one per style (UiUtil): 0 small, 1 tiny, 2 medium, 3 large, 4 the
 * highlighted tiny rows, 5 small bold. Glyphs come from the device's lcdui fonts. A '|' in a text
 * starts a new line. Anchors: bit 0 (1, HCENTER) centres, bit 1 (2) or Graphics.RIGHT right-aligns,
 * anything else is left; y is always the top.
 */
public class BitmapFont {
    private static final int[] SIZES = {Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE, Font.SIZE_SMALL, Font.SIZE_SMALL};
    private static final int[] STYLES = {Font.STYLE_PLAIN, Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_BOLD, Font.STYLE_BOLD, Font.STYLE_BOLD};
    private static final int[] COLORS = {0xFFFFFF, 0x000000, 0xFFFFFF, 0xFFFF00, 0xC00000, 0xFFFFFF};
    /** Outline colour per style, -1 for none: light text gets a dark rim so it reads on any scene. */
    private static final int[] OUTLINES = {0x000000, -1, 0x000000, 0x000000, -1, 0x000000};

    private final Font font;
    protected int color;
    protected int outline;

    public BitmapFont(int type) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, STYLES[type], SIZES[type]);
        color = COLORS[type];
        outline = OUTLINES[type];
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        int lineTop = y;
        int start = 0;
        while (true) {
            int end = text.indexOf('|', start);
            String line = end < 0 ? text.substring(start) : text.substring(start, end);
            drawLine(g, line, x, lineTop, anchor);
            if (end < 0) {
                return;
            }
            lineTop += getHeight();
            start = end + 1;
        }
    }

    private void drawLine(Graphics g, String line, int x, int y, int anchor) {
        int lcduiAnchor = Graphics.TOP | ((anchor & Graphics.HCENTER) != 0 ? Graphics.HCENTER
                : (anchor & (2 | Graphics.RIGHT)) != 0 ? Graphics.RIGHT : Graphics.LEFT);
        Font previous = g.getFont();
        int previousColor = g.getColor();
        g.setFont(font);
        if (outline >= 0) {
            g.setColor(outline);
            g.drawString(line, x - 1, y, lcduiAnchor);
            g.drawString(line, x + 1, y, lcduiAnchor);
            g.drawString(line, x, y - 1, lcduiAnchor);
            g.drawString(line, x, y + 1, lcduiAnchor);
        }
        g.setColor(color);
        g.drawString(line, x, y, lcduiAnchor);
        g.setFont(previous);
        g.setColor(previousColor);
    }

    /** Width of the widest '|'-separated line. */
    public int stringWidth(String text) {
        if (text == null) {
            return 0;
        }
        int widest = 0;
        String[] lines = UiUtil.split(text, "|");
        for (int i = 0; i < lines.length; i++) {
            widest = Math.max(widest, font.stringWidth(lines[i]));
        }
        return widest;
    }

    public int getHeight() {
        return font.getHeight();
    }

    /** Breaks at '|' and between words so that no line is wider than width. */
    public String[] wrapText(String text, int width) {
        return wrapText(text, width, "|", Integer.MAX_VALUE);
    }

    /** Breaks at separator and between words, keeping at most maxLines lines. */
    public String[] wrapText(String text, int width, String separator, int maxLines) {
        Vector lines = new Vector();
        String[] paragraphs = UiUtil.split(text == null ? "" : text, separator);
        for (int p = 0; p < paragraphs.length && lines.size() < maxLines; p++) {
            String line = "";
            String[] words = UiUtil.split(paragraphs[p], " ");
            for (int w = 0; w < words.length; w++) {
                String candidate = line.length() == 0 ? words[w] : line + " " + words[w];
                if (line.length() > 0 && font.stringWidth(candidate) > width) {
                    lines.addElement(line);
                    line = words[w];
                } else {
                    line = candidate;
                }
            }
            lines.addElement(line);
        }
        while (lines.size() > maxLines) {
            lines.removeElementAt(lines.size() - 1);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** A bitmap font readies the glyphs of a text it is about to draw; lcdui fonts need nothing. */
    public void setText(String text) {
    }
}
