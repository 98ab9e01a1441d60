/*
 * Runs a 12-slot prize wheel whose highlight steps from slot to slot. The highlight slows after a
 * stop press or a 30-second timeout and halts on a slot matching the target from setResult, or on
 * any slot if no target is set. onUpdate drives the stepping through shared static timers. onPaint
 * draws the background, wheel, countdown, dialog and footer, and onKeyPressed acts on footer keys
 * by state. The centre footer label doubles as a mode marker for ready, spinning or slowing.
 */
package unnamed;

import Core.Page;
import javax.microedition.lcdui.Graphics;

public final class WheelScreen extends Page {
   /**
    * Slot labels, indexed by the values in sectorTypes; index 0 is the label of every odd slot.
    */
   public static final String[] sectorLabels;
   /**
    * Label index of each of the 12 slots, going clockwise from the bottom. Odd slots all hold 0,
    * and each even slot holds a distinct index 1 to 6, so a nonzero target matches exactly one
    * slot.
    */
   private static int[] sectorTypes;
   /**
    * Six prize amounts read by the key 19 prize list. This starts null, so setRankValues must be
    * called before that list is shown.
    */
   private static int[] rankValues;
   private static int highlightIcon;
   private static int normalIcon;
   private static int centerIcon;
   private int topIcon;
   private int sideIcon;
   private int bottomIcon;
   private int[] sectorIconsA;
   private int[] sectorIconsB;
   private static int resultValue;
   private static int sectorCount;
   private static int wheelRadius;
   private static int selectedSector;
   /**
    * Milliseconds between highlight steps while spinning, or -1 when idle. It grows from 3 up to
    * maxSpeed as the wheel slows.
    */
   private static int spinTimer;
   /**
    * Milliseconds added to spinTimer per frame. At 0 the wheel keeps full speed until a stop press
    * or the timeout sets it to 3.
    */
   private static int extraSpin;
   private static int maxSpeed;
   /**
    * After each such interval, extraSpin grows by 6 again, so the slowdown itself gets faster.
    */
   private static int extraSpinDelay;
   /**
    * Time of the last highlight step; after a halt, this also marks the start of the one-second
    * wait before the result.
    */
   private static long lastStepTime;
   private static long lastFrameTime;
   private static long lastBoostTime;
   private String title;
   private String[] buttonLabels;
   private int prize;
   private boolean firstAttempt;
   private MessageDialog wheel;
   private int scrollX;
   private int scrollY;
   public static WheelScreen instance;
   private static boolean resultPending;
   /**
    * Screen mode: 1 is a message dialog, 2 the wheel with its buttons, 3 the prize confirmation.
    * setState fills the footer labels to match.
    */
   private static byte state;
   private long spinStartTime;
   /**
    * Slot type the wheel must land on, or -1 for any slot.
    */
   private int targetSector;
   private String resultText;

   static {
      String[] labels = new String[]{"Trượt", "Đặc biệt", "Nhất", "Nhì", "Ba", "Tư", "Khuyến khích"};
      sectorLabels = labels;
      sectorTypes = new int[]{6, 0, 5, 0, 3, 0, 1, 0, 4, 0, 2, 0};
      rankValues = null;
      int[] unusedAmounts = new int[]{1200, 403, 805, 2201};
      highlightIcon = -1;
      normalIcon = -1;
      centerIcon = -1;
      resultValue = -1;
      sectorCount = 12;
      // Portrait screens narrower than 200 pixels get 60, other portrait screens 90, and landscape
      // or square screens 75; e.g. 240 by 320 gives 90.
      wheelRadius = screenW < screenH ? (screenW < 200 ? 60 : 90) : 75;
      selectedSector = -1;
      spinTimer = -1;
      extraSpin = 0;
      maxSpeed = 1024;
      extraSpinDelay = 2000;
      lastStepTime = 0L;
      lastFrameTime = 0L;
      lastBoostTime = 0L;
      resultPending = false;
   }

   public static void setRankValues(int[] values) {
      rankValues = values;
   }

   /**
    * Starts a spin at one step per 3 ms and blanks the side labels, which disables the key 19 and
    * key 20 actions. The centre label is set to the stoppable marker, and the start time feeds the
    * countdown in onPaint.
    */
   public final void beginRound() {
      spinTimer = 3;
      this.buttonLabels[1] = StringTable.getString(281);
      this.buttonLabels[0] = "";
      this.buttonLabels[2] = "";
      instance.spinStartTime = System.currentTimeMillis();
   }

   public WheelScreen() {
      this.topIcon = -1;
      this.sideIcon = -1;
      this.bottomIcon = -1;
      this.firstAttempt = true;
      this.targetSector = -1;
      this.resultText = "";
      instance = this;
   }

   public final void onShow() {
      SpriteBank.loadPack(GameConstants.LUCKY_CYCLE_PACK);
      // The icon tables are rebuilt on each show, so each entry gets its fixed image. The static
      // icons are set only while still negative.
      this.sectorIconsA = new int[]{-1, -1, -1, -1, -1, -1};
      if (this.sectorIconsA[0] < 0) {
         this.sectorIconsA[0] = 154;
      }

      if (this.sectorIconsA[1] < 0) {
         this.sectorIconsA[1] = 156;
      }

      if (this.sectorIconsA[2] < 0) {
         this.sectorIconsA[2] = 157;
      }

      if (this.sectorIconsA[3] < 0) {
         this.sectorIconsA[3] = 145;
      }

      if (this.sectorIconsA[4] < 0) {
         this.sectorIconsA[4] = 158;
      }

      if (this.sectorIconsA[5] < 0) {
         this.sectorIconsA[5] = 155;
      }

      this.sectorIconsB = new int[]{-1, -1, -1, -1, -1, -1};
      if (this.sectorIconsB[0] < 0) {
         this.sectorIconsB[0] = 147;
      }

      if (this.sectorIconsB[1] < 0) {
         this.sectorIconsB[1] = 149;
      }

      if (this.sectorIconsB[2] < 0) {
         this.sectorIconsB[2] = 150;
      }

      if (this.sectorIconsB[3] < 0) {
         this.sectorIconsB[3] = 146;
      }

      if (this.sectorIconsB[4] < 0) {
         this.sectorIconsB[4] = 151;
      }

      if (this.sectorIconsB[5] < 0) {
         this.sectorIconsB[5] = 148;
      }

      if (highlightIcon < 0) {
         highlightIcon = 152;
      }

      if (normalIcon < 0) {
         normalIcon = 153;
      }

      if (centerIcon < 0) {
         centerIcon = highlightIcon;
      }

      if (this.topIcon < 0) {
         this.topIcon = 121;
      }

      if (this.sideIcon < 0) {
         this.sideIcon = 142;
      }

      if (this.bottomIcon < 0) {
         this.bottomIcon = 122;
      }

      this.title = StringTable.getString('Ę');
      this.buttonLabels = new String[3];
      this.wheel = new MessageDialog(screenW, screenH);
      // Resets the spin state, but targetSector and resultText keep the values from any earlier
      // round.
      selectedSector = -1;
      spinTimer = -1;
      extraSpin = 0;
      resultPending = false;
      state = 2;
      this.setState(state);
   }

   public final void onLeave() {
      SpriteBank.freePack(GameConstants.LUCKY_CYCLE_PACK);
      if (this.wheel != null) {
         this.wheel.release();
      }

   }

   public final void onKeyPressed(int key) {
      switch(state) {
      case 1:
         if (key == 18 && this.wheel.isActive()) {
            this.wheel.hide();
            state = 2;
         }

         // Labels are refreshed on every key in this state, not only when the dialog closes.
         this.setState(state);
         break;
      case 2:
         if (key == 19) {
            if (!this.buttonLabels[0].equals("")) {
               this.showMessage(StringTable.getString(478) + CountdownTimer.formatGrouped(rankValues[0]) + StringTable.getString(337) + "|" + StringTable.getString(479) + CountdownTimer.formatGrouped(rankValues[1]) + StringTable.getString(337) + "|" + StringTable.getString(480) + CountdownTimer.formatGrouped(rankValues[2]) + StringTable.getString(337) + "|" + StringTable.getString(481) + CountdownTimer.formatGrouped(rankValues[3]) + StringTable.getString(337) + "|" + StringTable.getString(482) + CountdownTimer.formatGrouped(rankValues[4]) + StringTable.getString(337) + "|" + StringTable.getString(483) + CountdownTimer.formatGrouped(rankValues[5]) + StringTable.getString(337), false);
            }
         } else if (key == 18) {
            // On the ready label, the first press shows the prize confirmation and later presses
            // send the request directly. On the stoppable label, a press starts the slowdown and
            // blanks the label, so a second press does nothing.
            if (!this.buttonLabels[1].equals(StringTable.getString(282))) {
               if (this.buttonLabels[1].equals(StringTable.getString(281))) {
                  extraSpin = 3;
                  this.buttonLabels[1] = "";
               }
            } else if (this.firstAttempt) {
               this.firstAttempt = false;
               this.wheel.show(StringTable.getString(477) + CountdownTimer.formatGrouped(this.prize) + StringTable.getString(337), false);
               state = 3;
               this.setState(state);
            } else {
               ProtocolSender.getInstance();
               ProtocolSender.sendRequest437();
            }
         } else if (key == 20 && spinTimer == -1 && !this.buttonLabels[2].equals("")) {
            GameScreen2.enterMap(0, 27);
            GameScreen2.setMapFlag();
            this.gotoPage((short)22);
         }
         break;
      case 3:
         // Key 19 sends the request before returning to state 2; key 20 only closes the dialog.
         if (key == 19) {
            if (this.wheel.isActive()) {
               this.wheel.hide();
            }

            ProtocolSender.getInstance();
            ProtocolSender.sendRequest437();
            state = 2;
         }

         if (key == 20) {
            if (this.wheel.isActive()) {
               this.wheel.hide();
            }

            state = 2;
         }

         this.setState(state);
      }

   }

   public final void setResult(int sector, String text) {
      // Slot types are compared with the argument plus one, so sector 0 targets type 1 (slot 6)
      // and sector -1 targets type 0 (any odd slot). The target is stored on the shared instance.
      instance.targetSector = sector + 1;
      this.resultText = text;
   }

   public final void onPaint(Graphics graphics) {
      // tile the background image over the whole screen
      this.scrollY = 0;
      this.scrollX = 0;
      // Each tile moves x right by the tile width; once x passes the screen width, it returns to 0
      // and y drops one tile height.
      while (this.scrollY < screenH) {
         SpriteBank.drawImage(graphics, this.topIcon, this.scrollX, this.scrollY, 20);
         this.scrollX += SpriteBank.getWidth2(this.topIcon);
         if (this.scrollX > screenW) {
            this.scrollX = 0;
            this.scrollY += SpriteBank.getHeight2(this.topIcon);
         }
      }

      UiUtil.fontSmall.drawString(graphics, this.title, screenW / 2, (18 - UiUtil.fontTiny.getHeight()) / 2, 1);
      if (centerIcon >= 0) {
         SpriteBank.drawImage(graphics, centerIcon, screenW >> 1, screenH - 18 >> 1, 3);
         if (resultValue != -1) {
            UiUtil.fontSmall.drawString(graphics, resultValue + "", screenW >> 1, (screenH >> 1) + (SpriteBank.getHeight2(centerIcon) >> 1), 17);
         }
      }

      this.drawWheel(graphics);
      if (spinTimer != -1 && this.buttonLabels[1].equals(StringTable.getString(281))) {
         // seconds left of the 30 second limit to start the spin
         int secondsLeft;
         // Integer division truncates toward zero, so the auto stop fires only at 31 seconds.
         // After 30500 ms the value is still 0; after 31000 ms it is -1, which acts like a centre
         // key press.
         if ((secondsLeft = (int)(30000L - (System.currentTimeMillis() - this.spinStartTime)) / 1000) < 0) {
            extraSpin = 3;
            this.buttonLabels[1] = "";
         } else {
            String text = secondsLeft < 0 ? "0" + secondsLeft : secondsLeft + "";
            UiUtil.fontSmall.drawString(graphics, text, screenW >> 1, (screenH - 18 >> 1) - SpriteBank.getHeight2(centerIcon) - 8, 17);
         }
      }

      this.wheel.paint(graphics);
      this.drawLabels(graphics);
   }

   private void drawLabels(Graphics graphics) {
      int tileWidth = SpriteBank.getWidth2(this.bottomIcon);

      // Tiles the footer image along a 20-pixel strip at the bottom, then draws the left, centre
      // and right labels over it.
      for(int tileX = 0; tileX < screenW; tileX += tileWidth) {
         SpriteBank.drawImage(graphics, this.bottomIcon, tileX, screenH - 20, 0);
      }

      UiUtil.fontSmall.drawString(graphics, this.buttonLabels[0], 5, screenH - 20, 0);
      UiUtil.fontSmall.drawString(graphics, this.buttonLabels[1], screenW >> 1, screenH - 20, 1);
      UiUtil.fontSmall.drawString(graphics, this.buttonLabels[2], screenW - 5, screenH - 20, 2);
   }

   public final void onUpdate() {
      if (spinTimer != -1) {
         // advance the highlight one sector per spinTimer milliseconds
         if (System.currentTimeMillis() - lastStepTime >= (long)spinTimer) {
            selectedSector = (selectedSector + 1) % sectorCount;
            lastStepTime = System.currentTimeMillis();
         }

         // slow the wheel down until it reaches maxSpeed
         if (System.currentTimeMillis() - lastFrameTime >= (long)extraSpin && (spinTimer += extraSpin) > maxSpeed) {
            spinTimer = maxSpeed;
         }

         // If the last boost is older than 2000 ms, as on the first spin, the first frame after a
         // stop already raises extraSpin from 3 to 9.
         if (extraSpin != 0 && System.currentTimeMillis() - lastBoostTime > (long)extraSpinDelay) {
            extraSpin += 6;
            lastBoostTime = System.currentTimeMillis();
         }

         lastFrameTime = System.currentTimeMillis();
         // stop once slow enough and on the target sector
         if (spinTimer >= maxSpeed && (this.targetSector == -1 || sectorTypes[selectedSector] == this.targetSector)) {
            spinTimer = -1;
            extraSpin = 0;
            resultPending = true;
            lastStepTime = System.currentTimeMillis();
         }
      }

      // The result dialog shows one second after the halt, using the text from setResult.
      if (resultPending && System.currentTimeMillis() - lastStepTime > 1000L) {
         this.showMessage(this.resultText, false);
         resultPending = false;
      }

   }

   private void drawWheel(Graphics graphics) {
      // Nothing is drawn until onShow has set both plain slot icons.
      if (highlightIcon >= 0 && normalIcon >= 0) {
         int centerY = screenH - 18 >> 1;
         int centerX = screenW >> 1;

         for(int index = 0; index < sectorCount; ++index) {
            // Slot i sits i times 30 degrees clockwise from the bottom: px = cx - r sin θ and py =
            // cy + r cos θ. With radius 90, slot 3 is 90 pixels left of centre and slot 6 is at
            // the top.
            double angle = 1.5707963267948966D + 6.283185307179586D / (double)sectorCount * (double)index;
            int px = centerX + (int)((double)wheelRadius * Math.cos(angle));
            int py = centerY + (int)((double)wheelRadius * Math.sin(1.5707963267948966D - 3.141592653589793D / (double)(sectorCount >> 1) * (double)index));
            // Even slots draw their own sectorIconsA image, plus the matching sectorIconsB image
            // on top when highlighted. Odd slots use the plain or highlight icon.
            switch(index) {
            case 0:
               SpriteBank.drawImage(graphics, this.sectorIconsA[5], px, py, 3);
               if (selectedSector != index) {
                  break;
               }

               SpriteBank.drawImage(graphics, this.sectorIconsB[5], px, py, 3);
               break;
            case 2:
               SpriteBank.drawImage(graphics, this.sectorIconsA[4], px, py, 3);
               if (selectedSector != index) {
                  break;
               }

               SpriteBank.drawImage(graphics, this.sectorIconsB[4], px, py, 3);
               break;
            case 4:
               SpriteBank.drawImage(graphics, this.sectorIconsA[2], px, py, 3);
               if (selectedSector != index) {
                  break;
               }

               SpriteBank.drawImage(graphics, this.sectorIconsB[2], px, py, 3);
               break;
            case 6:
               SpriteBank.drawImage(graphics, this.sectorIconsA[0], px, py, 3);
               if (selectedSector != index) {
                  break;
               }

               SpriteBank.drawImage(graphics, this.sectorIconsB[0], px, py, 3);
               break;
            case 8:
               SpriteBank.drawImage(graphics, this.sectorIconsA[3], px, py, 3);
               if (selectedSector != index) {
                  break;
               }

               SpriteBank.drawImage(graphics, this.sectorIconsB[3], px, py, 3);
               break;
            case 10:
               SpriteBank.drawImage(graphics, this.sectorIconsA[1], px, py, 3);
               if (selectedSector != index) {
                  break;
               }

               SpriteBank.drawImage(graphics, this.sectorIconsB[1], px, py, 3);
               break;
            default:
               SpriteBank.drawImage(graphics, selectedSector == index ? highlightIcon : normalIcon, px, py, 3);
            }

            // Slots with a nonzero type are labelled in the small font and type-0 slots in the
            // tiny font, 10 pixels below the icon centre.
            if (sectorTypes[index] != 0) {
               UiUtil.fontSmall.drawString(graphics, sectorLabels[sectorTypes[index]], px, py + 10, 17);
            } else {
               UiUtil.fontTiny.drawString(graphics, sectorLabels[sectorTypes[index]], px, py + 10, 17);
            }
         }

      }
   }

   /**
    * The flag is ignored; state 1 leaves only the centre label, which closes the dialog.
    */
   public final void showMessage(String message, boolean flag) {
      this.wheel.show(message, false);
      state = 1;
      this.setState(state);
   }

   private void setState(byte newState) {
      switch(newState) {
      case 0:
         this.buttonLabels[0] = "";
         this.buttonLabels[1] = "";
         this.buttonLabels[2] = "";
         break;
      case 1:
         this.buttonLabels[0] = "";
         this.buttonLabels[1] = StringTable.getString(14);
         this.buttonLabels[2] = "";
         break;
      case 2:
         // Restores all three labels, including the side ones that beginRound blanks, and puts
         // back the ready marker in the centre.
         this.buttonLabels[1] = StringTable.getString(282);
         this.buttonLabels[2] = StringTable.getString(9);
         this.buttonLabels[0] = StringTable.getString(283);
         break;
      case 3:
         this.buttonLabels[0] = StringTable.getString(193);
         this.buttonLabels[1] = "";
         this.buttonLabels[2] = StringTable.getString(194);
      }

   }

   public final void setPrize(int value) {
      this.prize = value;
   }
}
