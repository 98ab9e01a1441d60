/*
 * Draws two black bars that grow from the top and bottom edges by 10 px per update, then switches
 * to page 4 once they pass half the screen height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CurtainEffect extends Core.Page {
    private int maxHeight;
    private int barWidth;
    private int barHeight3;

    public final void onShow() {
        this.barHeight3 = 0;
        this.barWidth = screenW;
        this.maxHeight = screenH >> 1;
    }

    public final void onUpdate() {
        this.barHeight3 += 10;
        // With screenH 320 the limit is 160, so the 17th update reaches 170 and switches.
        if (this.barHeight3 > this.maxHeight) {
            this.gotoPage((short)4);
        }

    }

    public final void onPaint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.barWidth, this.barHeight3);
        g.fillRect(0, screenH - this.barHeight3, this.barWidth, this.barHeight3);
    }

    public final void onLeave() {
        this.barHeight3 = 0;
    }
}
