/*
 * Animates a two-frame sprite with a speech bubble that reacts to the player. Every tenth update
 * call advances the frame, and update also runs a state machine: idle until the player's 22x34 box
 * overlaps the bounds, then a one-time greeting on first contact, then the dialog line until the
 * player leaves. paint draws the frame and, when idle text exists, the bubble. The static texts
 * come from StringTable at class load, so the table must be initialized before this class is first
 * used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TalkSprite {

    private static String title = StringTable.getString(653);
    /**
     * Shared by all instances; each overlap rewrites it from the player's type.
     */
    private static String status = "";
    // Pairs per sprite type: idle text at type * 2, dialog line at type * 2 + 1
    private static String[] labels = {"", "", StringTable.getString(654),
        "", "", "", StringTable.getString(655),
        StringTable.getString(656),
        StringTable.getString(657),
        StringTable.getString(658),
        StringTable.getString(659),
        "", "", "", "", "", "", "", "", "", StringTable.getString(579),
        "", StringTable.getString(660),
        "", StringTable.getString(285),
        "", StringTable.getString(661),
        StringTable.getString(662), "", "", "", "", "", "", "", "",
        StringTable.getString(663),
        "", StringTable.getString(664),
        "", StringTable.getString(665),
        "", StringTable.getString(666),
        "", StringTable.getString(667), "...", "", "", "", "", "", "", "", "", "", "", "", "",
        StringTable.getString(668), ""};

    private static final byte[] frames = {0, 1};
    private static final byte[] altFrames = {0, 1};

    private Rect bounds;
    private Image image;

    private byte type;
    private byte state;
    private boolean multiFrame;
    private short timer;
    private boolean firstPrompt = true;
    private boolean enabled;
    private boolean visible = true;

    private byte currentFrame;
    private int frameIndex;
    private String idleText;
    private String[] dialogLines;
    private byte lineIndex;
    private SpeechBubble textBox;

    private byte reserved = 0;
    private long lastSwitchTime;
    private byte frameTick = 0;

    public TalkSprite(byte type, Image img, int[][] area) {
        this(type, img, area, 2);
    }

    private TalkSprite(byte type, Image img, int[][] area, int count) {
        this.type = type;
        image = img;

        enabled = false;
        state = 0;

        // labels holds a pair per type; a type past the end of the array gets empty text.
        boolean hasLabels = (this.type << 1) + 1 < labels.length;
        // Example: type 3 takes labels[6] as idle text and labels[7] as its only dialog line.
        idleText = hasLabels ? labels[this.type << 1] : "";
        dialogLines = new String[]{hasLabels ? labels[(this.type << 1) + 1] : ""};

        textBox = new SpeechBubble();
        textBox.setText(idleText);

        // Without idle text the bubble is never painted, though update still drives it.
        if (idleText.equals("")) {
            visible = false;
        }

        // The image holds two frames side by side, so each is half its width; paint takes frame n
        // from source x n * width.
        bounds = new Rect(area[0][0], area[0][1], img.getWidth() / 2, img.getHeight());
        bounds.x = area[0][0];
        bounds.y = area[0][1];

        multiFrame = area.length > 1;
    }

    public final void update(Avatar player) {
        // The frame counter resets at 10, so the shown frame alternates 0 and 1 every 10 updates.
        if (++frameTick == 10) {
            frameTick = 0;
            if (multiFrame) {
                frameIndex = (frameIndex + 1) % altFrames.length;
                currentFrame = altFrames[frameIndex];
            } else {
                frameIndex = (frameIndex + 1) % frames.length;
                currentFrame = frames[frameIndex];
            }
        }

        textBox.updateTimeout();

        // Type 99 ignores the player and moves to the next dialog line every 5 seconds; with one
        // line, lineIndex stays 0 and the same text is set again.
        if (type == 99) {
            if (System.currentTimeMillis() - lastSwitchTime > 5000L) {
                textBox.setVisible(true);
                lineIndex = (byte) ((lineIndex + 1) % dialogLines.length);
                textBox.setText(dialogLines[lineIndex]);
                lastSwitchTime = System.currentTimeMillis();
            }
            return;
        }

        if (state == 0) {
            if (bounds.intersects(player.getX(), player.getY(), 22, 34)) {
                if (player.getType() == 0) {
                    status = StringTable.getString(669);
                } else {
                    status = StringTable.getString(670);
                }

                // Only the first contact shows title plus status, held for 20 updates in state 1
                // before the dialog line; later contacts go straight to state 2.
                if (firstPrompt) {
                    textBox.setVisible(true);
                    textBox.setText(title + " " + status);
                    state = 1;
                    timer = 0;
                } else {
                    textBox.setVisible(true);
                    textBox.setText(status + " " + dialogLines[0]);
                    state = 2;
                    timer = 0;
                }
            } else if (++timer > 100) {
                textBox.setVisible(true);
                timer = 0;
            }
        } else if (state == 1) {
            if (++timer > 20) {
                textBox.setVisible(true);
                textBox.setText(status + " " + dialogLines[0]);
                state = 2;
                timer = 0;
                firstPrompt = false;
            }
        } else if (state == 2) {
            // Leaving restores the idle text and returns to state 0; firstPrompt stays false, so
            // the greeting is not repeated.
            if (!bounds.intersects(player.getX(), player.getY(), 22, 34)) {
                textBox.setText(idleText);
                state = 0;
                timer = 0;
            } else if (++timer > 150) {
                textBox.setVisible(true);
                timer = 0;
            }
        }
    }

    public final void paint(Graphics g, int x, int y) {
        if (image == null) {
            return;
        }

        // Anchor 20 is TOP | LEFT, so the frame's top-left corner sits at the bounds position plus
        // the given offset.
        g.drawRegion(image, currentFrame * bounds.width, 0, bounds.width, bounds.height, 0, bounds.x + x, bounds.y + y, 20);

        if (visible) {
            textBox.paint(g, bounds.x + x, bounds.y + y);
        }
    }

    public final int getY() {
        return bounds.y;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean state) {
        this.enabled = state;
    }
}
