/*
 * Holds a fixed table of 168 image slots filled from resource pack files. init records the pack
 * file names and must run before loadPack, which decodes a pack's entries into a range of slots.
 * The free methods clear slots, so a later loadPack reads the file again. Each slot's width and
 * height are cached beside its image and read 0 once freed, and drawing passes the slot's image
 * straight to Graphics.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteBank {
   /**
    * Entry bytes of the pack being loaded; cleared once its images have been created.
    */
   private static byte[][] packData = (byte[][])null;
   public static Image[] images = null;
   /**
    * Width and height for each slot, kept in step with images.
    */
   private static int[][] imgLimit = (int[][])null;
   private static String[] packageNames = null;

   static {
      int[] order = new int[]{0, 2, 1, 3, 5, 7, 4, 6};
   }

   public static void init(int count, String[] fileNames) {
      // The table size is fixed at 168 slots.
      images = new Image[168];
      imgLimit = new int[168][2];
      packageNames = fileNames;
      Debug.print("[ ENGINE PSPRITE ] TotalImage = " + 168 + " File Len Packages = " + fileNames.length);
   }

   public static void loadPack(int[] pack) {
      // pack holds the pack file index, then the first and last slot, both inclusive.
      int packIndex = pack[0];
      int first = pack[1];
      int last = pack[2];
      String fileName = packageNames[packIndex];
      boolean loaded = true;

      // the pack only needs loading if one of its slots is still empty
      for(int slot = first; slot <= last; ++slot) {
         if (images[slot] == null) {
            loaded = false;
            // Setting slot past last ends the scan at the first empty slot.
            slot = last + 1;
         }
      }

      if (loaded != true) {
         loading: {
            // Entry i fills slot first + i, and the loop ends at the pack's entry count; e.g. pack
            // {2, 10, 12} with three entries fills whichever of slots 10 to 12 are empty.
            packData = readPack(fileName);
            int slot = first;
            int entry = 0;

            while(true) {
               if (entry >= packData.length) {
                  break loading;
               }

               // The slot and the entry move on together; a slot that already holds an image is
               // kept.
               if (images[slot] == null) {
                  images[slot] = Image.createImage(packData[entry], 0, packData[entry].length);
                  imgLimit[slot][0] = images[slot].getWidth();
                  imgLimit[slot][1] = images[slot].getHeight();
               }

               ++slot;
               ++entry;
            }
         }

         // The raw bytes are dropped once the images have been created from them.
         packData = (byte[][])null;
      }

      Debug.print("[PSprite] LOAD PACK - " + packageNames[packIndex] + " - ....... (Successfull)");
   }

   public static void freePack(int[] pack) {
      int packIndex = pack[0];
      int first = pack[1];
      int last = pack[2];

      // Clears the whole inclusive range, so the next loadPack for it reads the file again.
      for(int slot = first; slot <= last; ++slot) {
         images[slot] = null;
         imgLimit[slot][0] = 0;
         imgLimit[slot][1] = 0;
      }

      Debug.print("[PSprite] FREE PACK - " + packIndex + " - ....... (Successfull)");
   }

   public static void freeImage(int slot) {
      images[slot] = null;
      imgLimit[slot][0] = 0;
      imgLimit[slot][1] = 0;
      Debug.print("[PSprite] FREE IMAGE ....... (Successfull)");
   }

   private static byte[][] readPack(String fileName) {
      try {
         InputStream input = fileName.getClass().getResourceAsStream(fileName);
         DataInputStream stream;
         // Masking makes each short unsigned, from 0 to 65535. The layout is a magic short, an
         // entry count, and then for each entry a length followed by that many bytes; a wrong
         // magic returns null.
         if (((stream = new DataInputStream(input)).readShort() & '\uffff') != 'ª') {
            return (byte[][])null;
         } else {
            byte[][] entries = new byte[stream.readShort() & '\uffff'][];

            for(int i = 0; i < entries.length; ++i) {
               entries[i] = new byte[stream.readShort() & '\uffff'];
               stream.readFully(entries[i], 0, entries[i].length);
            }

            input.close();
            return entries;
         }
      } catch (Exception e) {
         // Any read failure, including a missing resource, logs the file name and returns null.
         Debug.print("[FILE] Can't load file " + fileName);
         return (byte[][])null;
      }
   }

   public static int getWidth2(int slot) {
      // Returns 0 for a slot that was freed or never loaded.
      return imgLimit[slot][0];
   }

   public static int getHeight2(int slot) {
      return imgLimit[slot][1];
   }

   public static void drawImage(Graphics g, int slot, int x, int y, int anchor) {
      g.drawImage(images[slot], x, y, anchor);
   }

   public static void drawRegion(Graphics g, int slot, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      g.drawRegion(images[slot], srcX, srcY, width, height, transform, x, y, anchor);
   }
}
