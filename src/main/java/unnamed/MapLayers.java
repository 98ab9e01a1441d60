/*
 * Keeps the drawable layers of the current map in one shared instance: front and back sprite
 * arrays built from MapData entry and exit zones, and an object list kept ordered by bottom edge
 * for back-to-front drawing. load fills all three from MapData and then clears MapData's lists, so
 * it runs once per map, after any reset. Portals, labels and other objects added through addObject
 * go into the ordered list. tick re-sorts objects whose flags mark them as moved. The paint
 * methods draw each layer with a scroll offset.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapLayers {
   public static Image tileImageA = null;
   public static Image tileImageB = null;
   public static Image tileImageC = null;
   // Holds the entry/exit banner (GameData.banner is its region).
   public static Image bannerImage = null;
   /**
    * Filled by initSprites from entry zones; load allocates room for 30.
    */
   private SpriteFrame[] frontSprites;
   /**
    * Filled by initSprites from exit zones; load allocates room for 30.
    */
   private SpriteFrame[] backSprites;
   /**
    * The first objectCount slots are sorted by y + height, smallest first, so later objects are
    * drawn on top.
    */
   private MapObject[] objects;
   private short frontCount = 0;
   private short backCount = 0;
   private short objectCount = 0;
   private static MapLayers instance;

   private MapLayers() {}

   public static MapLayers getInstance() {
      if (MapLayers.instance == null) {
         instance = new MapLayers();
      }

      return instance;
   }

   /**
    * Creates empty layers, then fills them. Sprites and objects are only added after the arrays
    * exist, so addObject and initSprites depend on this being called first.
    */
   public final void load() {
      this.objects = new MapObject[30];
      this.frontSprites = new SpriteFrame[30];
      this.backSprites = new SpriteFrame[30];

      try {
         // The banner is loaded only once, because reset does not clear it; if loading fails it
         // stays null.
         if (bannerImage == null) {
            bannerImage = Image.createImage("/mapobj/objGame.png");
         }
      } catch (IOException e) {
      }

      int index;
      // A path of length 0 or 1 leaves that tile image unset. One try covers the whole loop, so a
      // failure on one image stops the later ones from loading.
      try {
         for (index = 0; index < MapData.imagePaths.length; ++index) {
            if (MapData.imagePaths[index].length() > 1) {
               if (index == 0) {
                  tileImageA = Image.createImage(MapData.imagePaths[0]);
               }

               if (index == 1) {
                  tileImageB = Image.createImage(MapData.imagePaths[1]);
               }

               if (index == 2) {
                  tileImageC = Image.createImage(MapData.imagePaths[2]);
               }
            }
         }
      } catch (IOException e) {
      }

      if (MapData.entryZones != null) {
         for (index = 0; index < MapData.entryZones.length; ++index) {
            if (MapData.entryZones[index] != null) {
               this.initSprites(this.frontSprites, true, MapData.entryZones[index], MapData.entryPoints[index], MapData.entryTypes[index]);
            }
         }
      }

      if (MapData.exitZones != null) {
         for (index = 0; index < MapData.exitZones.length; ++index) {
            if (MapData.exitZones[index] != null) {
               this.initSprites(this.backSprites, false, MapData.exitZones[index], MapData.exitPoints[index], MapData.exitTypes[index]);
            }
         }
      }

      Debug.printStep("MAPLAYER", "BEHIND OBJ");
      // Adds one sprite object for each point of each portal zone. A zone with null points or a
      // null zone adds nothing.
      if (MapData.portalZones != null) {
         for (index = 0; index < MapData.portalZones.length; ++index) {
            if (MapData.portalPoints[index] != null) {
               for (int point = 0; point < MapData.portalPoints[index].length; ++point) {
                  if (MapData.portalZones[index] != null) {
                     this.addObject(new SpriteFrame(this, MapData.portalZones[index], MapData.portalPoints[index][point][0], MapData.portalPoints[index][point][1], MapData.portalTypes[index]));
                  }
               }
            }
         }
      }

      // Adds one label object for each point of each label text, using the matching extraPoints
      // entry.
      if (MapData.labelTexts != null) {
         for (index = 0; index < MapData.labelTexts.length; ++index) {
            if (MapData.extraPoints[index] != null) {
               for (int point = 0; point < MapData.extraPoints[index].length; ++point) {
                  if (MapData.labelTexts[index] != null) {
                     this.addObject(new LabelWidget(MapData.labelTexts[index], MapData.extraPoints[index][point][0], MapData.extraPoints[index][point][1], 1, 40));
                  }
               }
            }
         }
      }

      // Clears the MapData lists once everything has been copied into these layers.
      MapData.clearAllLists();
   }

   /**
    * Each point becomes a sprite that shares the same zone and type. The front flag decides which
    * counter is advanced.
    */
   private void initSprites(SpriteFrame[] target, boolean front, Rect zone, int[][] points, int type) {
      for (int i = 0; i < points.length; ++i) {
         if (front) {
            target[this.frontCount++] = new SpriteFrame(this, zone, points[i][0], points[i][1], type);
         } else {
            target[this.backCount++] = new SpriteFrame(this, zone, points[i][0], points[i][1], type);
         }
      }

   }

   /**
    * Drops the tile images and layer arrays but keeps bannerImage. load must run again before
    * adding or painting.
    */
   public final void reset() {
      tileImageA = null;
      tileImageB = null;
      tileImageC = null;
      this.frontSprites = null;
      this.backSprites = null;
      this.objects = null;
      this.frontCount = 0;
      this.backCount = 0;
      this.objectCount = 0;
   }

   /**
    * Insertion sort by bottom edge. Example: with bottoms [10, 30, 50], a new object with bottom
    * 30 goes to index 1, before the existing 30, because the test is <=. When the array is full it
    * grows by 10 slots. Null objects are ignored.
    */
   public final void addObject(MapObject object) {
      if (object != null) {
         if (this.objectCount == 0) {
            this.objects[0] = object;
            ++this.objectCount;
         } else {
            if (this.objectCount == this.objects.length) {
               MapObject[] grown = new MapObject[this.objectCount + 10];
               System.arraycopy(this.objects, 0, grown, 0, this.objects.length);
               this.objects = grown;
            }

            int index;
            for (index = 0; index < this.objectCount; ++index) {
               // objects stay ordered by their bottom edge
               if (object.y + object.height <= this.objects[index].y + this.objects[index].height) {
                  for (int i = this.objectCount - 1; i >= index; --i) {
                     this.objects[i + 1] = this.objects[i];
                  }

                  this.objects[index] = object;
                  ++this.objectCount;
                  return;
               }
            }

            this.objects[index] = object;
            ++this.objectCount;
         }
      }

   }

   /**
    * Removes only the first match found by equals, shifts the rest down to keep the order, and
    * clears the freed last slot.
    */
   public final void removeObject(MapObject object) {
      for (int i = 0; i < this.objectCount; ++i) {
         if (object.equals(this.objects[i])) {
            for (int j = i; j < this.objectCount - 1; ++j) {
               this.objects[j] = this.objects[j + 1];
            }

            --this.objectCount;
            this.objects[this.objectCount] = null;
            return;
         }
      }

   }

   /**
    * Needs an exact x and y match; returns the first such object in draw order, or null.
    */
   public final MapObject findObjectAt(int x, int y) {
      for (int i = 0; i < this.objectCount; ++i) {
         if (this.objects[i].x == x && this.objects[i].y == y) {
            return this.objects[i];
         }
      }

      return null;
   }

   /**
    * Re-sorts objects whose bottom edge changed, in a single pass over the list.
    */
   public final void tick() {
      int index = 0;

      while (index < this.objectCount) {
         // flag 1: move the object backwards, flag 2: move it forwards
         if (this.objects[index].flags == 1) {
            // Moves the object toward the start of the list while it sits higher than an earlier
            // one. Example: bottoms [20, 40, 30] with the last flagged 1 become [20, 30, 40]. The
            // flag is then cleared.
            int current = index;
            for (int i = index - 1; i >= 0; --i) {
               if (this.objects[current].y + this.objects[current].height < this.objects[i].y + this.objects[i].height) {
                  MapObject swap = this.objects[current];
                  this.objects[current] = this.objects[i];
                  this.objects[i] = swap;
                  current = i;
               }
            }

            this.objects[current].flags = 0;
            ++index;
            continue;
         }

         // Moves the object toward the end of the list past lower-bottomed ones and clears its
         // flag. The index is not advanced, so the object now at this index is checked next.
         if (this.objects[index].flags == 2) {
            int current = index;
            for (int i = index + 1; i < this.objectCount; ++i) {
               if (this.objects[current].y + this.objects[current].height > this.objects[i].y + this.objects[i].height) {
                  MapObject swap = this.objects[current];
                  this.objects[current] = this.objects[i];
                  this.objects[i] = swap;
                  current = i;
               }
            }

            this.objects[current].flags = 0;
            continue;
         }

         ++index;
      }
   }

   /**
    * Skips a sprite only when its right edge is left of the screen after applying offsetX; no
    * other culling is done.
    */
   public final void paintFront(Graphics g, int offsetX, int offsetY) {
      for (int i = 0; i < this.frontCount; ++i) {
         if (this.frontSprites[i].x + this.frontSprites[i].width + offsetX >= 0) {
            this.frontSprites[i].paint(g, offsetX, offsetY);
         }
      }

   }

   public final void paintBack(Graphics g, int offsetX, int offsetY) {
      for (int i = 0; i < this.backCount; ++i) {
         if (this.backSprites[i].x + this.backSprites[i].width + offsetX >= 0) {
            this.backSprites[i].paint(g, offsetX, offsetY);
         }
      }

   }

   /**
    * Draws in list order, so objects with larger bottom edges are drawn last and appear in front.
    */
   public final void paintObjects(Graphics g, int offsetX, int offsetY) {
      for (int i = 0; i < this.objectCount; ++i) {
         if (this.objects[i].x + this.objects[i].width + offsetX >= 0) {
            this.objects[i].paint(g, offsetX, offsetY);
         }
      }

   }
}
