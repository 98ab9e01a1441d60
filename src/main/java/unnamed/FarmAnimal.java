/*
 * A map object for a wandering animal: update picks a random direction at random intervals and
 * moves it, clamped either to a fixed pen or by tile map checks and per-kind limits. paint draws a
 * status bubble, a bar whose fill shrinks with each set status bit, one timer text and the current
 * sprite frame. setFlags and clearFlagFor keep the bubble text and bar width in step with the
 * status bits, and setSprite supplies the frame strip and the real size.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmAnimal
  extends MapObject
{
  /**
   * Selector codes for clearFlagFor, not bit masks: code 1 clears bit 1, 2 clears bit 4, 3 clears
   * bit 8 and 4 clears bit 2.
   */
  public static byte BIT_ONE = 1;
  public static byte BIT_FOUR = 2;
  
  public static byte BIT_EIGHT = 3;
  public static byte BIT_TWO = 4;
  private SpeechBubble icon;
  private int ownerId;
  private int cost;
  private byte kind;
  private byte dir;
  private byte prevDir;
  private byte speed;
  private byte flags2;
  private int primaryTimer;
  private int secondaryTimer;
  private int tertiaryTimer;
  private String timerText;
  private String secondaryText;
  private String tertiaryText;
  private Image sprite;
  private byte frame;
  private byte delayIndex;
  private byte animFrame;
  private boolean redecide;
  
  
  
  private int drawX;
  private int drawY;
  private int barWidth;
  /**
   * Milliseconds to wait before the next direction choice; delayIndex picks one at random.
   */
  private static short[] TIMER_DELAYS = { 1000, 2000, 3000, 4000, 5000, 5500 };
  
  private static Random rng = new Random();
  private long lastChange;
  private int stepCount = 0;
  private byte moving;
  
  
	
  /**
   * Size starts at 20 by 30 until setSprite; primaryTimer starts at 100, shown as "1:40", and the
   * bubble gets timeout -1.
   */
  public FarmAnimal(Image image,int ownerID, int x, int y, int time1, int time2, byte kind,int param_6,int cost) {
	    super(x, y, 20, 30);
	    this.sprite = null;
	    this.ownerId = ownerID;
	    this.cost = cost;
	    this.kind = kind;
	    this.speed = 1;
	    this.primaryTimer = 100;
	    this.timerText = formatTime(this.primaryTimer);
	    this.icon = new SpeechBubble();
	    this.icon.setTimeout((short)-1);
  }
  
  public final void release()
  {
    this.secondaryText = null;
    this.tertiaryText = null;
    this.timerText = null;
    this.icon = null;
    this.sprite = null;
  }
  
  public final void update(TileMapView tilemap)
  {
    // A new decision is due when the chosen delay has passed or an earlier step asked for one; a
    // fresh random delay is drawn each time.
    if ((this.redecide) || (System.currentTimeMillis() - this.lastChange > TIMER_DELAYS[this.delayIndex]))
    {
      this.lastChange = System.currentTimeMillis();
      int rng16 = Math.abs(rng.nextInt()) % TIMER_DELAYS.length;
      this.delayIndex = ((byte)rng16);
      this.redecide = true;
    }
    if (this.redecide)
    {
      this.prevDir = this.dir;
      // Directions 0 to 4, with 4 meaning stay; a repeat of the previous one is bumped by one mod
      // 5, so prev 4 rolled again becomes 0.
      this.dir = ((byte)(Math.abs(rng.nextInt()) % 5));
      if (this.dir == this.prevDir) {
        this.dir = ((byte)((this.prevDir + 1) % 5));
      }
      if (this.dir == 4) {
        moving = 0;
      }else {
	moving = 1;
      }
      this.redecide = false;
    }
    // Kind 11 walks inside the fixed box x 28..143, y 225..279 with no tile checks; frame 2
    // mirrors the sprite in drawRegion when walking left.
    if (kind == 11) {
      
          switch (this.dir)
          {//0->left 1->right 2->up 3->down 4-> stay
          case 0: 
            this.x -= this.speed;
            this.frame = 2;
            if(this.x < 28)this.x=28;

            break;
          case 1: 
            this.x += this.speed;
            this.frame = 0;
             if(this.x > 143)this.x=143;

            break;
          case 2: 
            this.y -= this.speed;
            this.flags = 1;
             if(this.y < 225)this.y=225;

            break;
          case 3: 
            this.y += this.speed;
            this.flags = 2;
             if(this.y > 279)this.y=279;

            break;
          case 4: 
            // Standing still requests a new direction on the next update.
            this.redecide = true;
          }
      

    } else if ((this.dir == 0) && (!tilemap.blockedLeft(this.x, this.y, this.height)))
    {
      this.x -= this.speed;
      this.frame = 2;
      if ((this.x < 537) && (3 == this.kind)) {
        this.x = 537;
      }
    }
    else if ((this.dir == 1) && (!tilemap.blockedRight(this.x, this.y, this.width, this.height)))
    {
      this.x += this.speed;
      this.frame = 0;
      if ((this.x > 264) && (4 != this.kind) && (3 != this.kind))
        this.x = 264;
    }
    else if ((this.dir == 2) && (!tilemap.blockedUp(this.x, this.y, this.width, this.height)))
    {
      this.y -= this.speed;
      this.flags = 1;
    }
    else if ((this.dir == 3) && (!tilemap.blockedDown(this.x, this.y, this.width, this.height)))
    {
      this.y += this.speed;
      this.flags = 2;
      if ((this.y > 192) && (3 == this.kind)) {
        this.y = 192;
      } else if ((this.y > 216) && (4 != this.kind)) {
        this.y = 216;
      }
    }
    else if (this.dir != 4) {
      this.redecide = true;
    }
    if (moving!= 0)
    {
      int frameSpeed = 6;
      boolean updateFrame = false;
      // While moving, animFrame flips between 0 and 1 once every seven updates, since stepCount
      // must exceed 6 before it resets.
      if (++this.stepCount > frameSpeed)
      {
        this.stepCount = 0;
        updateFrame = true;
      }
      if (updateFrame)
      {
	  this.animFrame = ((byte)((this.animFrame + 1) % 2));
	  return;
      }
    }
    // A stationary animal shows frame 0.
    if ((moving == 0) && (this.animFrame != 0)) this.animFrame = 0;
  }  
  /**
   * Text priority is bit 4, then bit 8, then bit 2; any other non-zero flags, such as bit 1 alone,
   * show string 87.
   */
  private void updateIcon() {
    if (this.flags2 != 0) {
      this.icon.setVisible(true);
      String txt;
      if ((this.flags2 & 0x4) == 4) {
        txt = StringTable.getString(88);
      } else if ((this.flags2 & 0x8) == 8) {
        txt = StringTable.getString(89);
      } else {
        if ((this.flags2 & 0x2) == 2) {
          txt = StringTable.getString(90);
        } else
          txt = StringTable.getString(87);
      }
      this.icon.setText(txt);
    } else {
      this.icon.setVisible(false);
    }
    // E.g. width 20 with flags 0x5 gives 50 percent, so a 10-pixel fill.
    this.barWidth = (this.width * flagsToPercent(this.flags2) / 100);
  }
  
  
  
  
  public final void paint(Graphics g, int camX, int camY)
  {
    // --- 1. POSITION ---
    // Screen position of the animal
    this.drawX = this.x + camX;
    this.drawY = this.y + camY;

    // --- 2. ICON RENDERING ---
    // Draw the icon centred above the head
    this.icon.paint(g, drawX+(this.width>>1), drawY - 20);

    // --- 3. STATUS BAR RENDERING ---
    
    // Draw Background: 0xDB7C7C
    g.setColor(0xDB7C7C);
    // The bar sits 13 pixels above the top of the animal, 3 high; its border is drawn one pixel
    // higher.
    g.fillRect(drawX, this.drawY - 10 - 3, this.width, 3);

    // Draw Fill: 0xCDFF07, width depends on the flags
    g.setColor(0xCDFF07);
    g.fillRect(this.drawX, this.drawY - 10 - 3, this.barWidth, 3);

    // Draw Border: Black
    g.setColor(0x000000);
    g.drawRect(this.drawX, this.drawY - 10 - 3 - 1, this.width, 3);

    // --- 4. TEXT RENDERING ---
    // Timers use the bar fill colour
    g.setColor(0xCDFF07);

    // Only one timer text is drawn, chosen in the order primary, secondary, tertiary.
    if (this.primaryTimer > 0)
    {
      // Primary timer
  UiUtil.fontMedium.drawString(g, this.timerText, drawX+(this.width>>1), this.drawY - 5-4, 1);
    }
    else if (this.secondaryTimer > 0)
    {
      UiUtil.fontSmall.drawString(g, this.secondaryText, drawX+(this.width>>1), this.drawY - 10-5, 1);
    }
    else if (this.tertiaryTimer > 0)
    {
      UiUtil.fontTiny.drawString(g, this.tertiaryText, drawX+(this.width>>1), this.drawY - 10-5, 1);
    }

    // --- 5. SPRITE RENDERING ---
    if (this.sprite != null)
    {
      // The source x skips a 16-pixel leading column and selects frame 0 or 1, matching the width
      // worked out in setSprite; anchor 20 is TOP|LEFT.
      if (kind == 1)
      {
        // Kind 1 is drawn 5 pixels lower
        g.drawRegion(this.sprite, 16 + (this.animFrame * this.width), 0, this.width, this.height, this.frame, this.x + camX, this.y + camY + 5, 20);
          }
      else
      {
        g.drawRegion(this.sprite, 16 + (this.animFrame * this.width), 0, this.width, this.height, this.frame, this.x + camX, this.y + camY, 20);
      }
    }
  }
  
  public final void setSprite(Image img)
  {
    this.sprite = img;
    // The image holds a 16-pixel column plus two frames side by side, so a 56-pixel image gives
    // width 20.
    this.width = ((img.getWidth() - 16) >> 1);
    this.height = img.getHeight();
    
    this.barWidth = (this.width * flagsToPercent(this.flags2) / 100);
  }
  

  public final byte getKind() {
    return this.kind;
  }
  
  public final int getOwnerId() {
    return this.ownerId;
  }
    
  public final int getPrimaryTimer()
  {
    return this.primaryTimer;
  }
  
  public final void setPrimaryTimer(int paramInt)
  {
    this.primaryTimer = paramInt;
    // Each timer caches its text so paint need not reformat it each frame.
    this.timerText = formatTime(this.primaryTimer);
  }
  

  public final void setSecondaryTimer(int paramInt)
  {
    this.secondaryTimer = paramInt;
    this.secondaryText = formatTime(this.secondaryTimer);
  }
  
  public final void setTertiaryTimer(int paramInt)
  {
    this.tertiaryTimer = paramInt;
    this.tertiaryText = formatTime(this.tertiaryTimer);
  }
  
  public final int getFlags()
  {
    return this.flags2;
  }
  
  public final void setFlags(byte paramInt)
  {
    this.flags2 = paramInt;
    updateIcon();
  }
  
  
  private void clearFlagBits(byte flags)
  {
    // XOR with all ones is a bitwise NOT, so only the given bits are cleared, e.g. 0x0D clearing 4
    // leaves 0x09.
    this.flags2 = ((byte)(this.flags2 & (flags ^ 0xFFFFFFFF)));
    updateIcon();
  }
  
  
  public final void clearFlagFor(byte paramByte)
  {

    if (paramByte == BIT_ONE) {
      clearFlagBits((byte)1);
    } else if (paramByte == BIT_FOUR) {
      clearFlagBits((byte)4);
    } else if (paramByte == BIT_EIGHT) {
      clearFlagBits((byte)8);
    } else if (paramByte == BIT_TWO) {
      clearFlagBits((byte)2);
    }
  }
  
  /**
   * Each of bits 1, 2, 4 and 8 takes off 25 percent, so 0x0F gives 0; other bits have no effect.
   */
  private static int flagsToPercent(byte flags)
  {
    int pct = 100;
    if (flags != 0)
    {
      if ((flags & 0x1) == 1) {
        pct -= 25;
      }
      if ((flags & 0x4) == 4) {
        pct -= 25;
      }
      if ((flags & 0x8) == 8) {
        pct -= 25;
      }
      
      if ((flags & 0x2) == 2) {
        pct -= 25;
      }
    }
    
    return pct;
  }
  
  /**
   * Negative input gives an empty string; 100 gives "1:40", 65 gives "1:05", and 1500 has quotient
   * 25, so one day followed by string 334.
   */
  private static String formatTime(int time_left)
  {
    if (time_left < 0) return "";
    int j = time_left % 60;
    int i= time_left / 60;
    int days = i/24;
    String str;
    if(days>0)
     str = new StringBuffer().append(days).append(StringTable.getString(334)).toString(); 
    else if (j < 10) {
      str = new StringBuffer().append(i).append(":0").append(j).toString();
    } else {
      str = new StringBuffer().append(i).append(":").append(j).toString();
    }

    return str;
  }
  
  public final int getCost()
  {
    return this.cost;
  }
}
