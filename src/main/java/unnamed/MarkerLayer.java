/*
 * Keeps a set of map marker slots, each with a position, a flag byte, a label and a bounding
 * rectangle, plus a packed list of hit boxes. The map-id constructor pulls slot and collision data
 * from MapData and then clears MapData's rect tables, while the no-argument one starts blank for
 * setEntry to fill. findEvent tests the hit boxes and findExit the slot bounds, each probing a
 * point offset from the caller's x and y. The three paint methods draw slots with non-negative
 * coordinates and share one tick counter that drives a three-step bob. release drops the slot
 * arrays and MapData's data, and paintAll alone checks for that afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarkerLayer {
   /**
    * Selects the paint style: zero or below draws only a small frame tile per slot, while above
    * zero adds the icon, a bobbing tile and the label.
    */
   public int state = 0;
   private Point[] positions;
   private byte[] flags;
   private String[] labels;
   private int count = 0;
   private int frameImage = -1;
   private int iconImage = -1;
   /**
    * Vertical bob offset, cycling 0, 1, 2, shared by all slots.
    */
   private int bobPhase = 0;
   private Rect[] bounds;
   private Rect[] hitBoxes;
   private int drawX = 0;
   private int drawY = 0;
   /**
    * Number of leading hitBoxes entries that hold real rectangles; findEvent scans only these.
    */
   private int hitBoxCount = 0;
   private int tickCounter = 0;

   /**
    * Sizes the slots one past MapData.slotPositions, so the last slot stays blank. Positioned
    * slots without a rect get an icon-sized box; slots with a rect get a box of that rect's size
    * centred on the position.
    */
   private void loadFromSource(int mapId) {
      MapData.initMap(mapId);
      this.allocate(MapData.slotPositions.length + 1);

      int index;
      for(index = 0; index < MapData.slotPositions.length; ++index) {
         if(MapData.slotPositions[index] != null) {
            this.flags[index] = MapData.slotFlags[index];
         }

         // Example: an icon 20 px wide at column 100 gives bounds.x = 100 - 10 - 1 = 89, and the
         // width set in allocate is 24, so the box spans 89 to 113.
         if(MapData.slotRects[index] == null && MapData.slotPositions[index] != null) {
            Point position = MapData.slotPositions[index];
            String label = MapData.slotTexts[index];
            if(index >= 0) {
               this.positions[index].column = position.column;
               this.positions[index].row = position.row;
               this.labels[index] = label;
               this.bounds[index].x = position.column - (SpriteBank.getWidth2(this.iconImage) >> 1) - 1;
               this.bounds[index].y = position.row - (SpriteBank.getHeight2(this.iconImage) >> 1) - 1;
               ++this.count;
            }
         }
      }

      for(index = 0; index < MapData.slotRects.length; ++index) {
         if(MapData.slotRects[index] != null) {
            // Each non-null rect needs a non-null position at the same index, and slotRects must
            // be no longer than the slot arrays.
            Point position = MapData.slotPositions[index];
            int width = MapData.slotRects[index].width;
            int height = MapData.slotRects[index].height;
            String label = MapData.slotTexts[index];
            if(index >= 0) {
               this.positions[index].column = position.column;
               this.positions[index].row = position.row;
               this.labels[index] = label;
               this.bounds[index].x = position.column - (width >> 1);
               this.bounds[index].y = position.row - (height >> 1);
               this.bounds[index].width = width;
               this.bounds[index].height = height;
               ++this.count;
            }
         }
      }

      if(MapData.collisionRects != null) {
         int length = MapData.collisionRects.length;
         this.hitBoxes = new Rect[length];

         int rectIndex;
         for(rectIndex = 0; rectIndex < length; ++rectIndex) {
            this.hitBoxes[rectIndex] = new Rect(0, 0, 0, 0);
         }

         Rect[] collisionRects = MapData.collisionRects;

         // Null entries are skipped, so hitBoxes is packed at the front: for {A, null, B} it holds
         // A and B, hitBoxCount is 2, and the last entry stays a zero rect.
         for(rectIndex = 0; rectIndex < collisionRects.length; ++rectIndex) {
            if(collisionRects[rectIndex] != null) {
               this.hitBoxes[this.hitBoxCount] = collisionRects[rectIndex];
               ++this.hitBoxCount;
            }
         }
      }

      // Runs after the loops above have read these tables; hitBoxes holds the same Rect objects
      // that were in collisionRects.
      MapData.clearSlotRects();
      MapData.clearCollisionRects();
   }

   /**
    * Replaces all slot arrays and resets count, so any earlier slots are lost. Each slot starts at
    * (-1, -1), which the paint methods skip, with flag 0, label "." and bounds 4 px wider and
    * taller than the icon.
    */
   private void allocate(int size) {
      this.positions = new Point[size];
      this.flags = new byte[size];
      this.labels = new String[size];
      this.bounds = new Rect[size];
      this.count = 0;

      try {
         this.frameImage = 141;
         this.iconImage = 138;
      } catch (Exception e) {
         System.out.print("IMAGE NOT FOUND");
      }

      for(int index = 0; index < size; ++index) {
         this.positions[index] = new Point(-1, -1);
         this.flags[index] = 0;
         this.labels[index] = ".";
         this.bounds[index] = new Rect(-1, -1, SpriteBank.getWidth2(this.iconImage) + 4, SpriteBank.getHeight2(this.iconImage) + 4);
      }
   }

   public MarkerLayer(int mapId) {
      this.loadFromSource(mapId);
   }

   public MarkerLayer() {
      // Ten empty slots and no hit boxes. hitBoxes stays null, but hitBoxCount is 0, so
      // findEvent() never reads it.
      this.allocate(10);
   }

   /**
    * After this, call only paintAll, which checks for the null positions array; the other slot
    * methods read it directly.
    */
   public final void release() {
      for(int index = 0; index < this.positions.length; ++index) {
         this.positions[index] = null;
         this.bounds[index] = null;
         this.labels[index] = null;
      }

      this.positions = null;
      this.bounds = null;
      this.labels = null;
      MapData.releaseMapData();
   }

   /**
    * Returns an index into the packed hitBoxes, not a slot index, for the first box containing (x
    * + 11, y + 29); width and height are not read.
    */
   public final int findEvent(int x, int y, int width, int height) {
        for(int index = 0; index < this.hitBoxCount; ++index) {
            if (this.hitBoxes[index].contains(x + 11, y + 34 - 5)) {
                return index;
            }
        }

        return -1;
   }

   /**
    * An index at or past the slot count throws. The box is centred on the point as for an icon
    * slot, keeping the width and height set by allocate. count rises on every call, including
    * repeat calls for one slot.
    */
   public final void setEntry(int index, int column, int row, String label) {
      if(index < 0) {
         return;
      }

      this.positions[index].column = column;
      this.positions[index].row = row;
      this.labels[index] = label;
      this.bounds[index].x = column - (SpriteBank.getWidth2(this.iconImage) >> 1) - 1;
      this.bounds[index].y = row - (SpriteBank.getHeight2(this.iconImage) >> 1) - 1;
      ++this.count;
   }

   /**
    * Probes (x + 11, y + 34), 5 px lower than findEvent(). All slots are scanned, empty ones
    * included.
    */
   public final int findExit(int x, int y, int width, int height) {
        for(int i = 0; i < this.positions.length; ++i) {
            if (this.bounds[i].contains(x + 11, y + 34)) {
                return i;
            }
        }

      return -1;
   }

   public final void paint(Graphics graphics, int offsetX, int offsetY) {
      for(int index = 0; index < this.positions.length; ++index) {
         this.drawX = this.positions[index].column;
         this.drawY = this.positions[index].row;
         // Only slots with flag > 0 are drawn here; paintObjects draws the rest.
         if(this.drawX >= 0 && this.drawY >= 0 && this.flags[index] > 0) {
            this.drawX += offsetX;
            this.drawY += offsetY;
            if(this.state <= 0) {
               SpriteBank.drawRegion(graphics, this.frameImage, 64, 0, 16, 16, 0, this.drawX, this.drawY, 3);
            } else {
               // tickCounter is shared by every slot drawn and by all paint methods, so the phase
               // advances per slot drawn, not per frame: with 4 slots drawn each frame, it steps
               // every 2 frames.
               if(this.tickEvery(8)) {
                  this.bobPhase = (this.bobPhase + 1) % 3;
               }

               SpriteBank.drawImage(graphics, this.iconImage, this.drawX, this.drawY, 3);
               SpriteBank.drawRegion(graphics, this.frameImage, 48, 0, 16, 16, 0, this.drawX, this.drawY + this.bobPhase - 20, 3);
               UiUtil.fontMedium.drawString(graphics, this.labels[index], this.drawX, this.drawY + this.bobPhase - 40, 1);
            }
         }
      }
   }

   /**
    * Same as paint(), but for slots whose flag is <= 0.
    */
   public final void paintObjects(Graphics graphics, int offsetX, int offsetY) {
      for(int index = 0; index < this.positions.length; ++index) {
         this.drawX = this.positions[index].column;
         this.drawY = this.positions[index].row;
         if(this.drawX >= 0 && this.drawY >= 0 && this.flags[index] <= 0) {
            this.drawX += offsetX;
            this.drawY += offsetY;
            if(this.state <= 0) {
               SpriteBank.drawRegion(graphics, this.frameImage, 64, 0, 16, 16, 0, this.drawX, this.drawY, 3);
            } else {
               if(this.tickEvery(8)) {
                  this.bobPhase = (this.bobPhase + 1) % 3;
               }

               SpriteBank.drawImage(graphics, this.iconImage, this.drawX, this.drawY, 3);
               SpriteBank.drawRegion(graphics, this.frameImage, 48, 0, 16, 16, 0, this.drawX, this.drawY + this.bobPhase - 20, 3);
               UiUtil.fontMedium.drawString(graphics, this.labels[index], this.drawX, this.drawY + this.bobPhase - 40, 1);
            }
         }
      }
   }

   public final void paintAll(Graphics graphics, int offsetX, int offsetY) {
      if (this.positions == null) {
         return;
      }
        // Draws every positioned slot whatever its flag or the state, advancing the bob every 4
        // ticks; the label here stays fixed at 40 px above.
        for(int index = 0; index < this.positions.length; ++index) {
            this.drawX = this.positions[index].column;
            this.drawY = this.positions[index].row;
            if (this.drawX >= 0 && this.drawY >= 0) {
                this.drawX += offsetX;
                this.drawY += offsetY;
                if (this.tickEvery(4)) {
                    this.bobPhase = (this.bobPhase + 1) % 3;
                }
                SpriteBank.drawImage(graphics, this.iconImage, this.drawX, this.drawY, 3);
                SpriteBank.drawRegion(graphics, this.frameImage, 48, 0, 16, 16, 0, this.drawX, this.drawY + this.bobPhase - 20, 3);
                UiUtil.fontMedium.drawString(graphics, this.labels[index], this.drawX, this.drawY - 40, 1);
            }
        }
    }

   // Returns true once every "period" calls.
   private boolean tickEvery(int period) {
      ++this.tickCounter;
      if(this.tickCounter >= period) {
         this.tickCounter = 0;
         return true;
      } else {
         return false;
      }
   }
}
