/*
 * Holds the NPC sprites of a scene, built from rows of data. Each update splits them into two
 * groups by comparing with the avatar's Y, so a caller can draw one group with paintBack and the
 * other with paint. The index field is a loop counter shared by every method.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcManager
{
  private TalkSprite[] npcs;
  private int npcCount;
  private int index;
  
  public NpcManager(int[][] npcData, int count)
  {
    this.npcs = new TalkSprite[count];
    // The array is sized by count, but npcData.length entries are filled, so count must be at
    // least the number of rows.
    this.npcCount = npcData.length;
    this.index = 0;
    while (this.index < this.npcCount)
    {
      // Each row holds type, x and y. The type is cast to a byte, so 200 becomes -56 and is used
      // that way in the image path.
      this.npcs[this.index] = loadNpc((byte)npcData[this.index][0], new int[][] { { npcData[this.index][1], npcData[this.index][2] } });
      this.index += 1;
    }
  }
  
  private static TalkSprite loadNpc(byte type, int[][] positions)
  {
    try
    {
      Image image = Image.createImage("/NPC/" + type + ".png");
      return new TalkSprite(type, image, positions);
    }
    catch (Exception e) {}
    // A missing image still yields a sprite, with a null image, so one missing file does not stop
    // the list from loading.
    return new TalkSprite(type, null, positions);
  }
  
  public final void update(Avatar avatar)
  {
    this.index = 0;
    while (this.index < this.npcCount)
    {
      // NPCs with Y at or below the avatar's Y are disabled and the rest enabled, so paint
      // and paintBack each paint a disjoint group.
      if (this.npcs[this.index].getY() <= avatar.getY()) {
        this.npcs[this.index].setEnabled(false);
      } else {
        this.npcs[this.index].setEnabled(true);
      }
      this.npcs[this.index].update(avatar);
      this.index += 1;
    }
  }
  
  public final void paint(Graphics g, int offsetX, int offsetY)
  {
    this.index = 0;
    while (this.index < this.npcCount)
    {
      if (this.npcs[this.index].isEnabled()) {
        this.npcs[this.index].paint(g, offsetX, offsetY);
      }
      this.index += 1;
    }
  }
  
  public final void paintBack(Graphics g, int offsetX, int offsetY)
  {
    this.index = 0;
    while (this.index < this.npcCount)
    {
      if (!this.npcs[this.index].isEnabled()) {
        this.npcs[this.index].paint(g, offsetX, offsetY);
      }
      this.index += 1;
    }
  }
  
  public final void release()
  {
    if (this.npcs != null) {
      this.npcs = null;
    }
  }
}
