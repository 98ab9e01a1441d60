package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One seat of the mode-333 card room (MatchController.room): the Callout name and balance, the
 * seat's avatar, and the seat's cards in segments. Card 0 lies on top of a stack, so paintItemsUpTo
 * draws from the last card up to the first.
 */
public class ItemPopup extends Callout {

    /**
     * While set, the cards are drawn face down.
     */
    public boolean compactMode = false;

    /**
     * While set, setSegments spreads new cards in a row at once. MenuState clears it for a round,
     * so the dealt cards start stacked and are spread later by layoutItems.
     */
    public static boolean layoutEnabled = true;

    // Set by selectItem after the results and cleared by reset.
    private boolean selected = false;
    private boolean won = false;

    public ItemPopup(String name, long balance, int type, int color, boolean ready, int reserved, int side) {
        super(name, balance, type, color, ready, reserved, side);
    }

    /**
     * Also stands the avatar in the 32 px column at the seat's screen edge, beside the name.
     */
    public void setSide(int side) {
        super.setSide(side);
        if (this.textBox != null) {
            if (this.anchor == 20) {
                this.textBox.setPosition(this.originX + 5, this.originY);
                this.textBox.setFacing(0);
            } else {
                this.textBox.setPosition(this.originX - 32 + 5, this.originY);
                this.textBox.setFacing(2);
            }
        }
    }

    public void setSegments(byte[] values) {
        super.setSegments(values);
        if (layoutEnabled) {
            this.layoutItems();
            return;
        }
        // The local seat stacks its cards in the middle of the screen, between the arrows MenuState
        // draws; the other seats stack them where their row starts.
        int x;
        int y;
        if (this.side == 0) {
            x = (Core.GameEngine.screenWidth < Core.GameEngine.screenHeight ? Core.GameEngine.screenWidth - 8 >> 1 : (Core.GameEngine.screenWidth << 1) / 3) - (AvatarPart.getCachedWidth() >> 1);
            y = MenuState.barX;
        } else {
            x = this.rowX();
            y = this.originY + 32;
        }
        for (int i = 0; i < this.segments.length; ++i) {
            this.segments[i].setPosition(x, y);
        }
    }

    /**
     * Spreads the cards in a row, half a card apart. The local seat's row is centred above the
     * footer; the other rows start beside the name and run away from the screen edge.
     */
    public void layoutItems() {
        if (this.segments == null) {
            return;
        }
        int step = AvatarPart.getCachedWidth() >> 1;
        int x;
        int y;
        if (this.side == 0) {
            x = (Core.GameEngine.screenWidth - AvatarPart.getCachedWidth() - step * (this.segments.length - 1)) >> 1;
            y = Core.GameEngine.screenHeight - AvatarPart.getCachedHeight() - 3 - 20;
        } else {
            x = this.rowX();
            y = this.originY + 32;
        }
        for (int i = 0; i < this.segments.length; ++i) {
            this.segments[i].setPosition(x + i * step, y);
        }
    }

    // Left x of a seat's card row: beside the name on left-edge seats, and ending beside it on
    // right-edge seats.
    private int rowX() {
        int count = this.segments == null ? 1 : this.segments.length;
        int width = AvatarPart.getCachedWidth() + (AvatarPart.getCachedWidth() >> 1) * (count - 1);
        return this.anchor == 20 ? this.originX + 32 + 3 : this.originX - 32 - 3 - width;
    }

    public void draw(Graphics g) {
        super.draw(g);
        if (this.textBox != null) {
            this.textBox.paint(g, 0, 0);
        }
    }

    /**
     * Advances the avatar; called once a frame through ListMenu3.
     */
    public void update() {
        if (this.textBox != null) {
            this.textBox.update();
        }
    }

    /**
     * Draws the first n cards, the last of them first, so card 0 ends on top.
     */
    public void paintItemsUpTo(Graphics g, int n) {
        if (this.segments == null) {
            return;
        }
        for (int i = Math.min(n, this.segments.length) - 1; i >= 0; --i) {
            if (this.compactMode) {
                this.segments[i].drawCached(g, true);
            } else {
                this.segments[i].draw(g);
            }
        }
    }

    /**
     * Marks the seat with the round's outcome until reset.
     */
    public void selectItem(boolean won) {
        this.selected = true;
        this.won = won;
    }

    /**
     * Frames the seat's cards, gold for a win and brown otherwise.
     */
    public void drawSelection(Graphics g) {
        if (!this.selected || this.segments == null || this.segments.length == 0) {
            return;
        }
        int x = this.segments[0].posX;
        int y = this.segments[0].posY;
        int right = x;
        int bottom = y;
        for (int i = 0; i < this.segments.length; ++i) {
            x = Math.min(x, this.segments[i].posX);
            y = Math.min(y, this.segments[i].posY);
            right = Math.max(right, this.segments[i].posX + AvatarPart.getCachedWidth());
            bottom = Math.max(bottom, this.segments[i].posY + AvatarPart.getCachedHeight());
        }
        g.setColor(this.won ? 0xF1A406 : 0x563D27);
        g.drawRect(x - 2, y - 2, right - x + 3, bottom - y + 3);
        g.setColor(0xFFFFFF);
    }

    /**
     * Clears the outcome mark and shows the cards face up again, for a new round.
     */
    public void reset() {
        this.selected = false;
        this.won = false;
        this.compactMode = false;
    }
}
