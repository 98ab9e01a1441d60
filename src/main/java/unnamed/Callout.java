/*
 * Draws a corner label: a bold name line with a grouped number beneath it, placed at one of four
 * screen corners chosen by side (0 bottom-left, 1 bottom-right, 2 top-right, 3 top-left). setSide
 * turns the side into an origin and a text anchor from the current screen size, and draw reads
 * those fields, so refresh must run again after the screen size changes. The constructor also
 * builds an Avatar for the name and, through ProtocolSender, requests any of its visible slots
 * that ImageCache reports missing. A separate row of AvatarPart segments can be decoded from bytes
 * and drawn, clipped for the top corners.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Callout {
    public String text;
    protected String detailText;
    protected int originX;
    protected int originY;
    protected int anchor;
    protected int side;
    public int textColor = 16777215;
    /**
     * Shared by every callout; draw shows the extra sprite only for a callout on side 0.
     */
    public static boolean showHighlight = false;
    /**
     * Stays null until setSegments is called; drawSegments does nothing while it is null.
     */
    public AvatarPart[] segments = null;
    public Avatar textBox;

    public final void setDetail(long detail) {
        this.detailText = CountdownTimer.formatGrouped(detail);
    }

    public Callout() {}

    /**
     * A null text is stored as an empty string, but the Avatar is built from the argument as
     * given. lineColor replaces the white default for the name and number.
     */
    public Callout(String text, long detail, int labelIdx, int lineColor, boolean accent, int reserved, int side) {
        if (text == null) {
            this.text = "";
        } else {
            this.text = text;
        }
        this.setDetail(detail);
        this.textColor = lineColor;
        this.side = side;
        this.textBox = new Avatar(text, 0, (byte)0, 0, 0, 0, 0, 0, (byte)0, 0, 0, 0, 0);
        this.textBox.speaking = false;
        int[] missing;
        // Only a non-empty list of missing slots triggers request 433, keyed by the avatar's rank.
        if ((missing = ImageCache.findMissingItems(this.textBox.getVisibleSlots())) != null && missing.length > 0) {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest433(this.textBox.rank, missing);
        }

        if (this.textBox != null) {
            this.textBox.nameMode = 0;
            this.textBox.mode = 0;
        }

        // Computes originX, originY and anchor; without it the origin would stay at 0,0.
        this.setSide(side);
    }

    public void draw(Graphics g) {
        if (this.text != null) {
            // Start point for the status sprites: 3 px in from the corner edge and 32 px below the
            // origin; left corners move right from it, right corners move left.
            int numPosX = 0;
            int numPosY = 0;
            switch(this.side) {
                case 0:
                case 3:
                    numPosX = this.originX + 3;
                    numPosY = this.originY + 32;
                    break;
                case 1:
                case 2:
                    numPosX = this.originX - 3;
                    numPosY = this.originY + 32;
            }

            g.setColor(this.textColor);
            // Left corners use anchor 20 (TOP|LEFT) and right corners 24 (TOP|RIGHT), so the name
            // starts 35 px in from the edge on either side; the number goes 16 px lower.
            switch(this.side) {
                case 0:
                case 3:
                    g.setFont(Font.getFont(64, 1, 8));
                    g.drawString(this.text, this.originX + 32 + 3, this.originY, this.anchor);
                    UiUtil.fontMedium.drawString(g, this.detailText, this.originX + 32 + 3, this.originY + 16, 3);
                    break;
                case 1:
                case 2:
                    g.setFont(Font.getFont(64, 1, 8));
                    g.drawString(this.text, this.originX - 32 - 3, this.originY, this.anchor);
                    UiUtil.fontMedium.drawString(g, this.detailText, this.originX - 32 - 3, this.originY + 16, 2);
            }

            g.setColor(16777215);
            // The event sprite appears only when GameScreen.events holds this callout's text;
            // numPosX then moves past its width plus 3 px so the next sprite sits beside it
            // instead of on top.
            if (GameScreen.events != null && GameScreen.events.contains(this.text)) {
                switch(this.side) {
                    case 0:
                    case 3:
                        SpriteBank.drawImage(g, GameScreen.spriteIdN, numPosX, numPosY, this.anchor);
                        numPosX += SpriteBank.getWidth2(GameScreen.spriteIdN) + 3;
                        break;
                    case 1:
                    case 2:
                        SpriteBank.drawImage(g, GameScreen.spriteIdN, numPosX, numPosY, this.anchor);
                        numPosX -= SpriteBank.getWidth2(GameScreen.spriteIdN) + 3;
                }
            }

            // Needs both the static flag and side 0, so only the bottom-left callout ever shows
            // this sprite.
            if (showHighlight && this.side == 0) {
                switch(this.side) {
                    case 0:
                    case 3:
                        SpriteBank.drawImage(g, GameScreen.spriteIdF, numPosX, numPosY, this.anchor);
                        break;
                    case 1:
                    case 2:
                        SpriteBank.drawImage(g, GameScreen.spriteIdF, numPosX, numPosY, this.anchor);
                }
            }
        }

    }

    public final int getSide() {
        return this.side;
    }

    public void setSide(int side) {
        this.side = side;
        // Bottom corners sit 95 px above the bottom, plus 32 px more on portrait screens: 240x320
        // gives 320-20-32-75 = 193, while 320x240 gives 240-20-3-75 = 142.
        int bottomY = Core.GameEngine.screenHeight - 20 - (Core.GameEngine.screenWidth < Core.GameEngine.screenHeight ? 32 : 3) - 75;
        switch(this.side) {
            case 0:
                this.originX = 0;
                this.originY = bottomY;
                this.anchor = 20;
                break;
            case 1:
                this.originX = Core.GameEngine.screenWidth;
                this.originY = bottomY;
                this.anchor = 24;
                break;
            case 2:
                this.originX = Core.GameEngine.screenWidth;
                // Top corners use y 6, or -9 on screens narrower than 200 px.
                this.originY = 6 - (Core.GameEngine.screenWidth < 200 ? 15 : 0);
                this.anchor = 24;
                break;
            case 3:
                this.originX = 0;
                this.originY = 6 - (Core.GameEngine.screenWidth < 200 ? 15 : 0);
                this.anchor = 20;
        }

    }

    /**
     * Recomputes the position from the current screen size without changing the side.
     */
    public final void refresh() {
        this.setSide(this.side);
    }

    public void setSegments(byte[] values) {
        this.segments = new AvatarPart[values.length];

        for(int i = 0; i < values.length; ++i) {
            this.segments[i] = new AvatarPart();
            this.segments[i].slot = values[i];
            // Each byte packs a part and a level: 13 gives part 3 and level 1 (13/4, 13%4).
            this.segments[i].part = values[i] / 4;
            this.segments[i].level = values[i] % 4;
            // Only the last segment is flagged mirrored.
            if (i == values.length - 1) {
                this.segments[i].mirrored = true;
            }
        }

    }

    public void drawSegments(Graphics g) {
        if (this.segments != null) {
            // Top corners clip to a band starting at the first segment's posY, 90 px high on
            // portrait screens wider than 200 px and 70 px otherwise; this reads segments[0], so
            // the array must not be empty.
            if (this.side > 1) {
                g.setClip(0, this.segments[0].posY, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight > Core.GameEngine.screenWidth && Core.GameEngine.screenWidth > 200 ? 90 : 70);
            }

            for(int i = 0; i < this.segments.length; ++i) {
                this.segments[i].draw(g);
            }

            // Restores a full-screen clip so drawing after this is not cut off.
            if (this.side > 1) {
                g.setClip(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
            }

        }
    }
}
