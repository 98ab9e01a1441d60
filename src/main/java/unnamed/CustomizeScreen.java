/*
 * Lets the player edit an avatar's look and submit it. onShow reads the saved choices from
 * RecordStorage into static style fields, builds an Avatar from them, loads two images per option
 * layer and lays out the panel, preview and five option rows. onLeave drops those objects again,
 * so onUpdate, onPaint and onKeyPressed depend on onShow having run first. Keys move the row
 * selection or change the style on the selected row, writing both the static field and the
 * matching avatar slot. The confirm key copies the static fields into GameScreen2 and passes them
 * to ProtocolSender.sendRequest7.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CustomizeScreen extends Core.Page {
  
    private int backgroundId = -1;
  
    private int spriteId = -1;
  
    private Avatar avatar = null;
  
    /**
     * Row labels, one per row, drawn in row order by onPaint; there are as many as rowCount.
     */
    private String[] menuLabels = { StringTable.getString(500), StringTable.getString(501),
            StringTable.getString(502), StringTable.getString(503), StringTable.getString(504) };
  
    /**
     * Index of the highlighted row, kept in 0 to rowCount - 1 by the wrapping arithmetic in
     * onKeyPressed.
     */
    private int selectedRow = 0;
  
    /**
     * One rectangle per option row, built by layoutRects; onPaint indexes it both by selectedRow
     * and by label index.
     */
    private Rect[] rowRects;
  
    private int rowCount = 5;
  
    private int rowHeight = 35;
  
    /**
     * The style choices are static, so every instance shares them and they keep their values after
     * onLeave until the next onShow reloads them from storage.
     */
    private static int hairStyle = 0;
  
    private static int eyeStyle = 0;
  
    private static int faceStyle = 0;
  
    private static int shoeStyle = 0;
  
    private static int pantStyle = 0;
  
    private static int hairColor = 0;
  
    private static int shirtStyle = 0;
  
    private static int eyeColor = 0;
  
    private static int shirtColor = 0;
  
    private static int pantColor = 0;
  
    private String playerName = "";
  
    private MessageDialog softKeys;
  
    /**
     * Number of background tiles needed to span the screen width, set in onShow.
     */
    private int tileCount = 0;
  
    // panel colors
    private int[] palette = { 0x1D71B6, 0x00D2FF, 0x3993DE, 0xB2DCFF, 0x8FCCFF };
  
    /**
     * Outer panel bounds, 220 by 200, centred by layoutRects.
     */
    private Rect panelRect;
  
    /**
     * Area inside the panel on the left where the avatar preview is drawn.
     */
    private Rect previewRect;
  
    /**
     * Image folder per layer; layer l is shown as the thumbnail on row l + 1 in onPaint.
     */
    private String[] layerFolders = { "/obj/Hair/", "/obj/Eyes/", "/obj/Shirt/", "/obj/Pant/" };
  
    /**
     * Per layer, two images indexed by the row's option value 0 or 1; drawn when the avatar type
     * is 0.
     */
    private Image[][] layerImages = null;
  
    /**
     * Same shape as layerImages but loaded from the files with an "f" suffix, drawn when the
     * avatar type is 1.
     */
    private Image[][] layerFocusImages = null;
  
    public final void onShow() {
        // The dialog is recreated on every show because onLeave clears it.
        this.softKeys = new MessageDialog(screenW, screenH);
        // Each value is read as a byte under a key taken from StringTable; negatives are replaced
        // with 0 below.
        hairStyle = (int) RecordStorage.readByte(StringTable.getString(489));
        this.playerName = RecordStorage.readString(StringTable.getString(490));
        eyeStyle = (int) RecordStorage.readByte(StringTable.getString(491));
        faceStyle = (int) RecordStorage.readByte(StringTable.getString(492));
        shoeStyle = (int) RecordStorage.readByte(StringTable.getString(493));
        pantStyle = (int) RecordStorage.readByte(StringTable.getString(494));
        hairColor = (int) RecordStorage.readByte(StringTable.getString(495));
        shirtStyle = (int) RecordStorage.readByte(StringTable.getString(496));
        eyeColor = (int) RecordStorage.readByte(StringTable.getString(497));
        shirtColor = (int) RecordStorage.readByte(StringTable.getString(498));
        pantColor = (int) RecordStorage.readByte(StringTable.getString(499));
        // Bounds-check with defaults
        if (hairStyle < 0) {
            hairStyle = 0;
        }
        if (this.playerName.length() <= 0) {
            this.playerName = MapData.rememberedUser;
        }
        if (eyeStyle < 0) {
            eyeStyle = 0;
        }
        if (faceStyle < 0) {
            faceStyle = 0;
        }
        if (shoeStyle < 0) {
            shoeStyle = 0;
        }
        if (pantStyle < 0) {
            pantStyle = 0;
        }
        if (hairColor < 0) {
            hairColor = 0;
        }
        if (shirtStyle < 0) {
            shirtStyle = 0;
        }
        if (eyeColor < 0) {
            eyeColor = 0;
        }
        if (shirtColor < 0) {
            shirtColor = 0;
        }
        if (pantColor < 0) {
            pantColor = 0;
        }
        // hairStyle becomes the avatar type, which getOptionValue reports for row 0 and which
        // picks the image set in onPaint.
        this.avatar = new Avatar(this.playerName, -1, (byte) hairStyle);
        this.avatar.setSlot3(shirtStyle);
        this.avatar.setSlot5(eyeStyle);
        this.avatar.setSlot0(shoeStyle);
        this.avatar.setSlot1(pantStyle);
        this.avatar.mode = 0;
        this.spriteId = 108;
        this.backgroundId = 106;
        // One extra tile covers the remainder; for example a 240 px wide screen with 50 px tiles
        // gives 240 / 50 + 1 = 5 tiles, 250 px in all.
        this.tileCount = (screenW / SpriteBank
                .getWidth2(this.backgroundId)) + 1;
        // Load layer image pairs (normal + "f" variant for layers 0,2,3)
        this.layerImages = new Image[4][2];
        this.layerFocusImages = new Image[4][2];
        try {
            for (int layer = 0; layer < this.layerFolders.length; layer++) {
                for (int frame = 0; frame < 2; frame++) {
                    // Files are named by frame number, e.g. folder + "0.png" and, for the focus
                    // set, folder + "0f.png".
                    this.layerImages[layer][frame] = Image.createImage(this.layerFolders[layer] + "" + frame + ".png");
                    // Layer 1 has no focus variant, so its focus slot reuses the normal image and
                    // both avatar types draw the same picture.
                    if (layer != 1) {
                        this.layerFocusImages[layer][frame] = Image.createImage(this.layerFolders[layer] + "" + frame + "f.png");
                    } else {
                        this.layerFocusImages[layer][frame] = this.layerImages[layer][frame];
                    }
                }
            }
        } catch (IOException e) {
            Debug.print("ERROR: cannot load image ...");
        }
        // Layout has to come after the avatar is created, because it positions the avatar.
        layoutRects();
    }
  
    public final void onLeave() {
        this.rowRects = null;
        // Sprites 106 and 108 stay loaded: only the splash page loads their pack.
        this.softKeys = null;
        this.layerFolders = null;
        this.layerImages = null;
        this.layerFocusImages = null;
        this.avatar = null;
    }
  
    public final void onUpdate() {
        // Advances the avatar and the dialog once per frame.
        this.avatar.update();
        this.softKeys.update();
    }
  
    public final void onPaint(Graphics g) {
        // Paint order matters: background, panel, preview, avatar, highlight, rows and hint bar,
        // with the dialog last so it covers everything else.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenW, screenH);
        for (int t = 0; t < this.tileCount; t++) {
            SpriteBank.drawImage(g, this.backgroundId,
                    t * SpriteBank.getWidth2(this.backgroundId), 0, 0);
        }
        // main panel fill + border
        g.setColor(this.palette[1]);
        g.fillRoundRect(this.panelRect.x, this.panelRect.y, this.panelRect.width,
                this.panelRect.height, 15, 15);
        g.setColor(this.palette[0]);
        g.drawRoundRect(this.panelRect.x, this.panelRect.y, this.panelRect.width,
                this.panelRect.height, 15, 15);
        g.setColor(this.palette[2]);
        g.fillRoundRect(this.panelRect.x + 3, this.panelRect.y + 3, this.panelRect.width - 6,
                this.panelRect.height - 6, 15, 15);
        g.setColor(this.palette[2]);
        g.drawRoundRect(this.panelRect.x + 3, this.panelRect.y + 3, this.panelRect.width - 6,
                this.panelRect.height - 6, 15, 15);
        // preview area
        g.setColor(this.palette[4]);
        g.fillRoundRect(this.previewRect.x, this.previewRect.y, this.previewRect.width,
                this.previewRect.height, 15, 15);
        g.setColor(this.palette[3]);
        g.drawRoundRect(this.previewRect.x, this.previewRect.y, this.previewRect.width,
                this.previewRect.height, 15, 15);
        // The avatar already holds its position from layoutRects, so it is drawn with no extra
        // offset.
        this.avatar.paint(g, 0, 0);
        // highlight bar
        g.setColor(0x57AD00);
        // The bar is the panel width minus the preview width minus 15, which with 220 and 80 px is
        // 125 px, and the row height less 5 tall.
        g.fillRoundRect(this.rowRects[this.selectedRow].x + 5,
                this.rowRects[this.selectedRow].y - 5, this.panelRect.width - this.previewRect.width
                        - 15,
                this.rowRects[this.selectedRow].height - 5, 15, 15);
        // rows
        for (int i = 0; i < this.menuLabels.length; i++) {
            UiUtil.fontSmall.drawString(g, this.menuLabels[i], this.rowRects[i].x + 60,
                    this.rowRects[i].y + 2, 2);
            SpriteBank.drawRegion(g, this.spriteId, 5, 0, 5, 10, 0,
                    this.rowRects[i].x + 70, this.rowRects[i].y + 5, 0);
            SpriteBank.drawRegion(g, this.spriteId, 0, 0, 5, 10, 0,
                    this.rowRects[i].x + 120, this.rowRects[i].y + 5, 0);
            // Row 0 shows one of two regions of sprite 108 depending on whether the avatar type is
            // 0.
            if (i == 0) {
                if (getOptionValue(i) == 0) {
                    SpriteBank.drawRegion(g, this.spriteId, 10, 0, 16, 16, 0,
                            this.rowRects[i].x + 95, this.rowRects[i].y, 17);
                } else {
                    SpriteBank.drawRegion(g, this.spriteId, 26, 0, 11, 16, 0,
                            this.rowRects[i].x + 95, this.rowRects[i].y, 17);
                }
            }
            // Rows 1 to 4 show a thumbnail from layer i - 1, choosing the image set by the avatar
            // type and the frame by that row's own value.
            if (i > 0) {
                int optionA = getOptionValue(0);
                int optionB = getOptionValue(i);
                int cx = this.rowRects[i].x + 95;
                int cy = this.rowRects[i].y + 10;
                int j = optionB;
                int layer = i - 1;
                int level = optionA;
                // Anchor 3 is HCENTER | VCENTER, so each thumbnail is centred on (x, y).
                byte anchor = 3;
                int y = cy;
                int x = cx;
                int index = j;
                int l = layer;
                int phase = level;
                Graphics rowGraphics = g;
                CustomizeScreen screen = this;
                if (phase == 0) {
                    if (l == 0) {
                        // Layer 0 skips the image's leftmost 16 px columns, layers 2 and 3 show
                        // only the top-left 16 by 16 square, and layer 1 is drawn whole.
                        rowGraphics.drawRegion(screen.layerImages[l][index], 16, 0,
                                screen.layerImages[l][index].getWidth() - 16,
                                screen.layerImages[l][index].getHeight(), 0, x, y, anchor);
                    } else if (l == 2 || l == 3) {
                        rowGraphics.drawRegion(screen.layerImages[l][index], 0, 0, 16, 16, 0, x, y,
                                anchor);
                    } else {
                        rowGraphics.drawImage(screen.layerImages[l][index], x, y, anchor);
                    }
                }
                // An avatar type other than 0 or 1 draws no thumbnail.
                if (phase == 1) {
                    if (l == 0) {
                        rowGraphics.drawRegion(screen.layerFocusImages[l][index], 16, 0,
                                screen.layerFocusImages[l][index].getWidth() - 16,
                                screen.layerFocusImages[l][index].getHeight(), 0, x, y, anchor);
                    } else if (l == 2 || l == 3) {
                        rowGraphics.drawRegion(screen.layerFocusImages[l][index], 0, 0, 16, 16, 0, x, y,
                                anchor);
                    } else {
                        rowGraphics.drawImage(screen.layerFocusImages[l][index], x, y, anchor);
                    }
                }
            }
        }
        // bottom hint bar
        g.setColor(0x55E5);
        // The hint bar is the bottom 20 px of the screen, with its text centred at half the screen
        // width.
        g.fillRect(0, screenH - 20, screenW, 20);
        UiUtil.pool1.drawString(g, StringTable.getString(2), screenW >> 1,
                screenH - 18, 1);
        this.softKeys.paint(g);
    }
  
    /**
     * Changing the type resets eye, shirt, pant and shoe styles to 0 in both the static fields and
     * the avatar; faceStyle is left alone.
     */
    private void resetAvatar() {
        this.avatar.setType((byte) hairStyle);
        eyeStyle = 0;
        shoeStyle = 0;
        pantStyle = 0;
        shirtStyle = 0;
        this.avatar.setSlot3(shirtStyle);
        this.avatar.setSlot5(eyeStyle);
        this.avatar.setSlot0(shoeStyle);
        this.avatar.setSlot1(pantStyle);
    }
  
    public final void onKeyPressed(int key) {
        switch (key) {
        case 12:
            // This wraps from row 0 to the last row.
            this.selectedRow = (this.selectedRow - 1 + this.rowCount) % this.rowCount;
            break;
        case 13:
            // Moving past the last row wraps to the first: (4 + 1) % 5 = 0.
            this.selectedRow = (this.selectedRow + 1) % this.rowCount;
            break;
        // Key code 14 toggles the type on row 0; on the other rows it lowers the value by one and
        // stops at 0 instead of wrapping, so 1 becomes 0 and a second press leaves 0.
        case 14:
            if (this.selectedRow == 0) {
                hairStyle = (hairStyle + 1) % 2;
                resetAvatar();
                break;
            }
            if (this.selectedRow == 1) {
                if (--eyeStyle < 0) {
                    eyeStyle = 0;
                }
                this.avatar.setSlot5(eyeStyle);
                break;
            }
            if (this.selectedRow == 2) {
                if (--shirtStyle < 0) {
                    shirtStyle = 0;
                }
                this.avatar.setSlot3(shirtStyle);
                break;
            }
            if (this.selectedRow == 3) {
                if (--pantStyle < 0) {
                    pantStyle = 0;
                }
                this.avatar.setSlot1(pantStyle);
                break;
            }
            if (this.selectedRow == 4) {
                if (--shoeStyle < 0) {
                    shoeStyle = 0;
                }
                this.avatar.setSlot0(shoeStyle);
            }
            break;
        // Key code 15 toggles each row between 0 and 1; rows 1 to 4 start from the avatar's
        // current slot, so 1 becomes (1 + 1) % 2 = 0.
        case 15:
            if (this.selectedRow == 0) {
                hairStyle = (hairStyle + 1) % 2;
                resetAvatar();
            }
            if (this.selectedRow == 1) {
                eyeStyle = (this.avatar.getSlot5() + 1) % 2;
                this.avatar.setSlot5(eyeStyle);
            } else if (this.selectedRow == 2) {
                shirtStyle = (this.avatar.getSlot3() + 1) % 2;
                this.avatar.setSlot3(shirtStyle);
            } else if (this.selectedRow == 3) {
                pantStyle = (this.avatar.getSlot1() + 1) % 2;
                this.avatar.setSlot1(pantStyle);
            } else if (this.selectedRow == 4) {
                shoeStyle = (this.avatar.getSlot0() + 1) % 2;
                this.avatar.setSlot0(shoeStyle);
            }
            break;
        case 18:
            // While the confirmation dialog is up, this key only hides it, so the choices are
            // neither stored nor sent again until it is closed.
            if (this.softKeys.isActive()) {
                this.softKeys.hide();
                break;
            }
            // Confirm customization: store the choices and send them
            GameScreen2.startFlag = 1;
            GameScreen2.playerType = (byte) hairStyle;
            // Values land in GameScreen2 fields under that class's own names, e.g. eyeStyle into
            // currentMapId and shirtStyle into hairStyle, while playerDirection and extraA to
            // extraC are cleared.
            GameScreen2.currentMapId = (byte) eyeStyle;
            GameScreen2.avatarSlot = faceStyle;
            GameScreen2.hairStyle = shirtStyle;
            GameScreen2.playerDirection = 0;
            GameScreen2.hairColor = pantStyle;
            GameScreen2.bodyStyle = shoeStyle;
            GameScreen2.extraA = 0;
            GameScreen2.extraB = 0;
            GameScreen2.extraC = 0;
            ProtocolSender.getInstance();
            // Argument order is hair, eye, face, shirt, pant, then shoe style.
            ProtocolSender.sendRequest7(
                    hairStyle, eyeStyle, faceStyle,
                    shirtStyle, pantStyle, shoeStyle);
            this.softKeys.show(StringTable.getString(1), true);
            break;
        }
    }
  
    /**
     * Maps a row to the avatar value it edits: 0 the type, 1 slot 5, 2 slot 3, 3 slot 1, 4 slot 0;
     * any other index gives -1.
     */
    private int getOptionValue(int index) {
        if (index == 0) {
            return this.avatar.getType();
        }
        if (index == 1) {
            return this.avatar.getSlot5();
        }
        if (index == 2) {
            return this.avatar.getSlot3();
        }
        if (index == 3) {
            return this.avatar.getSlot1();
        }
        if (index == 4) {
            return this.avatar.getSlot0();
        }
        return -1;
    }
  
    private void layoutRects() {
        // center the 220x200 panel
        int topY = (screenH < 320) ? 10 : 0;
        this.panelRect = new Rect((screenW - 220) >> 1,
                ((screenH - 200) >> 1) - topY, 220, 200);
        // preview area on left
        this.previewRect = new Rect(this.panelRect.x + 6, this.panelRect.y + 6, 80,
                this.panelRect.height - 12);
        // place avatar inside preview area
        this.avatar.setPosition(this.previewRect.x + 24,
                this.previewRect.y + 14 + 83);
        // 5 option rows
        this.rowRects = new Rect[this.rowCount];
        for (int i = 0; i < this.rowCount; i++) {
            // Rows start 1 px right of the preview and 35 px apart; with the preview at y 66 they
            // sit at y 71, 106, 141, 176 and 211.
            this.rowRects[i] = new Rect(this.previewRect.x + this.previewRect.width + 1,
                    this.previewRect.y + i * this.rowHeight + 5,
                    screenW - 20,
                    this.rowHeight);
        }
    }
}
