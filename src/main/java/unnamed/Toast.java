/*
 * A single shared banner that scrolls a message leftwards along a 20-pixel strip at the top of the
 * screen. show starts the text at the right edge, tick moves it one pixel per call, and paint
 * draws strip and text only while active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import Core.GameEngine;

public final class Toast
{
  private int framesLeft = 0;
  private String message = "";
  private byte active = 0;
  
  private byte step = 0;
  
  private int textWidth = 0;
  private static Toast instance = null;
  
  public static Toast getInstance()
  {
    if (instance == null) {
      instance = new Toast();
    }
    return instance;
  }
  
  public final void reset()
  {
    this.active = 0;
    this.framesLeft = 0;
    this.step = 0;
    this.message = "";
  }
  
  public final void show(String msg)
  {
    this.framesLeft = GameEngine.screenWidth;
    this.active = 1;
    this.step = 0;
    this.message = msg;
    
    this.textWidth = UiUtil.fontTiny.stringWidth(msg);
  }
  
  public final void tick()
  {
    if (this.active > 0)
    {
      this.framesLeft -= 1;
      
      // The pass ends once the text's right edge is within 10 pixels of the left edge; e.g. screen
      // 240 and text 60 wide end after 290 ticks, and one pass deactivates it.
      if (this.framesLeft + this.textWidth <= 10)
      {

        this.step = ((byte)(this.step + 1));
        this.framesLeft = GameEngine.screenWidth;
        if (this.step == 1) {
          this.active = 0;
        }
      }
    }
  }
  
  public final void paint(Graphics paramGraphics)
  {
    if (this.active > 0)
    {
      paramGraphics.setColor(0xA8DBEF);
      paramGraphics.fillRect(0, 0, GameEngine.screenWidth, 20);
      paramGraphics.setColor(0x2D8DBD);
      paramGraphics.drawLine(0, 20, GameEngine.screenWidth, 20);
      
      UiUtil.fontTiny.drawString(paramGraphics, this.message, this.framesLeft, 2, 0);
    }
  }
}
