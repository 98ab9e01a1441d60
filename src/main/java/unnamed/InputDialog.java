/*
 * Shows a panel with three stacked text fields, and only one of them has focus at a time. Keys go
 * to the focused field, and keys 12 and 13 then move focus backward or forward, cycling through
 * the three. selectedIndex2 must stay in step with the fields' focused flags. release drops the
 * fields, so it must be the last call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InputDialog extends ItemPanel
{
  private TextInputField firstField;
  private TextInputField secondField;
  private TextInputField thirdField;
  /**
   * Index from 0 to 2 of the focused field. It starts at 0 to match the first field being focused
   * in the constructor.
   */
  private int selectedIndex2;
  
  public InputDialog(String paramString)
  {
    super(GameLayout.infoX - 10, GameLayout.infoY, 220, 171);
    this.selectedIndex2 = 0;
    try
    {
      this.firstField = new TextInputField(paramString, 20, 2);
      this.secondField = new TextInputField(paramString, 20, 2);
      this.thirdField = new TextInputField(paramString, 20, 2);
      this.items.addElement(StringTable.getString(624));
      
      this.firstField.focused = true;
      this.secondField.focused = false;
      this.thirdField.focused = false;
      
      // Each field sits below the previous field's bottom edge with a 10-pixel gap, so the second
      // and third need the field before them to have its bounds set already.
      this.firstField.setBounds(GameLayout.centerX - 25, this.textY, 125, 25, 11154176, GameLayout.screenWidth, GameLayout.screenHeight);
      this.secondField.setBounds(GameLayout.centerX - 25, this.firstField.y + this.firstField.height + 10, 125, 25, 11154176, GameLayout.screenWidth, GameLayout.screenHeight);
      this.thirdField.setBounds(GameLayout.centerX - 25, this.secondField.y + this.secondField.height + 10, 125, 25, 11154176, GameLayout.screenWidth, GameLayout.screenHeight);
    }
    catch (Exception localException)
    {
      Debug.print(localException.toString());
    }
  }
  
  public final void release()
  {
    this.firstField = null;
    this.secondField = null;
    this.thirdField = null;
  }
  
  public final void onShow()
  {
    if (this.firstField.focused) {
      this.firstField.tick();
    }
    if (this.secondField.focused) {
      this.secondField.tick();
    }
    if (this.thirdField.focused) {
      this.thirdField.tick();
    }
  }
  
  public final String[] getFieldValues()
  {
    String[] arrayOfString = new String[3];
    // Values come back in field order, first to third, with leading and trailing whitespace
    // trimmed.
    arrayOfString[0] = this.firstField.getText().trim();
    arrayOfString[1] = this.secondField.getText().trim();
    arrayOfString[2] = this.thirdField.getText().trim();
    return arrayOfString;
  }
  
  protected final void paintOverlay(Graphics paramGraphics)
  {
    paramGraphics.setColor(this.frames[4]);
    // The same rectangle is filled first and then outlined, so the border stays on top. It starts
    // one line height down, leaving room for the title line.
    paramGraphics.fillRoundRect(x + this.padX, y + this.padX + this.lineHeight + 1, width - this.padX * 2, height - this.padY * 2 - this.lineHeight, 8, 8);
    paramGraphics.setColor(this.frames[0]);
    paramGraphics.drawRoundRect(x + this.padX, y + this.padX + this.lineHeight + 1, width - this.padX * 2, height - this.padY * 2 - this.lineHeight, 8, 8);
    
    UiUtil.fontSmall.drawString(paramGraphics, StringTable.getString(678), this.firstField.x - 5, this.firstField.y + 5, 2);
    this.firstField.paint(paramGraphics);
    UiUtil.fontSmall.drawString(paramGraphics, StringTable.getString(679), this.secondField.x - 5, this.secondField.y + 5, 2);
    this.secondField.paint(paramGraphics);
    UiUtil.fontSmall.drawString(paramGraphics, StringTable.getString(680), this.thirdField.x - 5, this.thirdField.y + 5, 2);
    this.thirdField.paint(paramGraphics);
  }
  
  public final void handleKey(int paramInt1, int paramInt2)
  {
    // The key reaches the focused field before any focus change, so a 12 or 13 key is seen by the
    // old field and not the new one.
    if (this.firstField.focused) {
      this.firstField.handleKey(paramInt1, paramInt2);
    }
    if (this.secondField.focused) {
      this.secondField.handleKey(paramInt1, paramInt2);
    }
    if (this.thirdField.focused) {
      this.thirdField.handleKey(paramInt1, paramInt2);
    }
    switch (paramInt1)
    {
    case 12: 
      this.firstField.focused = false;
      this.secondField.focused = false;
      this.thirdField.focused = false;
      // Setting 0 to 3 first keeps the modulo from going negative, since in Java (0 - 1) % 3 is
      // -1. From the first field, (3 - 1) % 3 = 2 moves focus to the third field.
      if (this.selectedIndex2 == 0) {
        this.selectedIndex2 = 3;
      }
      this.selectedIndex2 = ((this.selectedIndex2 - 1) % 3);
      if (this.selectedIndex2 == 0)
      {
        this.firstField.focus();
        return;
      }
      if (this.selectedIndex2 == 1)
      {
        this.secondField.focus();
        return;
      }
      if (this.selectedIndex2 == 2)
      {
        this.thirdField.focus();
      }
      break;
    case 13: 
      this.firstField.focused = false;
      this.secondField.focused = false;
      this.thirdField.focused = false;
      // The forward step wraps at the end: from index 2, (2 + 1) % 3 = 0 gives focus back to the
      // first field.
      this.selectedIndex2 = ((this.selectedIndex2 + 1) % 3);
      if (this.selectedIndex2 == 0)
      {
        this.firstField.focus();
        return;
      }
      if (this.selectedIndex2 == 1)
      {
        this.secondField.focus();
        return;
      }
      if (this.selectedIndex2 == 2)
      {
        this.thirdField.focus();
        return;
      }
      break;
    default: 
      break;
    }
  }
}
