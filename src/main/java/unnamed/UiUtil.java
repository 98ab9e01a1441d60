/*
 * Holds the shared font instances used by the widgets, and string helpers for splitting on a
 * separator and zero-padding numbers.
 */
package unnamed;

import java.util.Vector;

public final class UiUtil {
   public static BitmapFont fontSmall = new BitmapFont((byte)0);
   public static BitmapFont fontMedium = new BitmapFont((byte)2);
   public static BitmapFont fontLarge = new BitmapFont((byte)3);
   public static BitmapFont fontTiny = new BitmapFont((byte)1);
   public static BitmapFont fontHighlight = new BitmapFont((byte)4);
   public static OutlinedFont pool5 = new OutlinedFont(5);
   public static OutlinedFont pool1 = new OutlinedFont(1);

   public static String[] split(String source, String separator) {
      Vector parts = new Vector();

      // Splits at every occurrence and always adds the remainder: 'a,,b' on ',' gives a, '', b,
      // 'a,' gives a and '', and text without the separator gives one element.
      for(int index = source.indexOf(separator); index >= 0; index = source.indexOf(separator)) {
         parts.addElement(source.substring(0, index));
         source = source.substring(index + separator.length());
      }

      parts.addElement(source);
      String[] result = new String[parts.size()];
      if(parts.size() > 0) {
         for(int i = 0; i < parts.size(); ++i) {
            result[i] = (String)parts.elementAt(i);
         }
      }

      return result;
   }

   // Left-pads the number with '0' to four characters.
   public static String zeroPad(int value, int reserved) {
      // The second argument is not read and the width is fixed at 4: 7 gives '0007', while 12345
      // comes back unchanged.
      String digits = String.valueOf(value);
      byte width = 4;
      String text = digits;
      int padding;
      if((padding = width - text.length()) <= 0) {
         return text;
      } else {
         char[] zeros = new char[padding];
         int fill = 48;

         for(int i = 0; i < zeros.length; ++i) {
            zeros[i] = (char)fill;
         }

         StringBuffer buffer;
         (buffer = new StringBuffer(width)).append(zeros);
         buffer.append(text);
         return buffer.toString();
      }
   }
}
