/*
 * Turns raw key codes into action numbers 0 to 20 and keeps a hold counter for each action. mapKey
 * first rewrites the codes of device types 3, 5 and 6 into one common set. It then maps the result
 * to an action and sets or clears that action's counter. tickKeys grows held counters once per
 * call, isKeyHeld reads them and clearKeys zeroes them all.
 */
package unnamed;

import Core.GameEngine;

import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
   /**
    * Character of the last code given to mapKey, or 0 when that code is below 32, as the negative
    * special codes are.
    */
   public static char lastChar;
   /**
    * One counter per action 0 to 20: 0 when released, otherwise 1 plus the number of tickKeys
    * calls since the press.
    */
   private static short[] keyStates = new short[21];

   /**
    * Returns -1 for codes with no action and leaves every counter unchanged.
    */
   public static int mapKey(int keyCode, short eventType) {
      int action = -1;
      lastChar = keyCode >= 32 ? (char)keyCode : 0;
      int mapped;
      int original;
      // translate device specific key codes to the common ones
      switch(GameEngine.deviceType) {
      // On device type 3, three codes become -6 and three others become -7. Since 35 is among the
      // first three, the pound key there gives action 19, not 10.
      case 3:
         if (keyCode != 113 && keyCode != 35 && keyCode != 81) {
            if (keyCode == 112 || keyCode == 64 || keyCode == 80) {
               keyCode = -7;
            }
         } else {
            keyCode = -6;
         }
      default:
         break;
      case 5:
         original = keyCode;
         mapped = keyCode;
         // Switches on the untouched code, so each code is rewritten once: -6 becomes -2 and is
         // not then turned into -3 by the -2 case.
         switch(original) {
         case -23:
            mapped = -8;
            break;
         case -22:
            mapped = -7;
            break;
         case -21:
            mapped = -6;
            break;
         case -20:
            mapped = -5;
            break;
         case -6:
            mapped = -2;
            break;
         case -5:
            mapped = -4;
            break;
         case -2:
            mapped = -3;
         }

         keyCode = mapped;
         break;
      case 6:
         original = keyCode;
         mapped = keyCode;
         switch(original) {
         case -62:
            mapped = -4;
            break;
         case -61:
            mapped = -3;
            break;
         case -60:
            mapped = -2;
            break;
         case -59:
            mapped = -1;
            break;
         case -26:
            mapped = -5;
            break;
         case -4:
            mapped = -7;
            break;
         case -1:
            mapped = -6;
         }

         keyCode = mapped;
      }

      switch(keyCode) {
      case -11:
         action = 17;
         break;
      case -8:
      case 8:
         action = 16;
         break;
      case -7:
         action = 20;
         break;
      case -6:
         action = 19;
         break;
      case -5:
      case 10:
      case 13:
         action = 18;
         break;
      case -4:
      case 5:
         action = 15;
         break;
      case -3:
      case 2:
         action = 14;
         break;
      case -2:
      case 6:
         action = 13;
         break;
      case -1:
      case 1:
         action = 12;
         break;
      case Canvas.KEY_POUND:
         action = 10;
         break;
      case Canvas.KEY_STAR:
         action = 11;
         break;
      case Canvas.KEY_NUM0:
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
      case Canvas.KEY_NUM9:
         // A digit key gives its own digit, e.g. KEY_NUM7 minus KEY_NUM0 is action 7.
         action = keyCode - Canvas.KEY_NUM0;
      }

      if (action != -1) {
         // Event type -2 marks the action held (1); any other event type releases it.
         keyStates[action] = (short)(eventType == -2 ? 1 : 0);
      }

      return action;
   }

   /**
    * key must be an action 0 to 20, or the array access fails.
    */
   public static boolean isKeyHeld(short key) {
      if (keyStates[key] > 0) {
         return true;
      } else {
         return false;
      }
   }

   public static void clearKeys() {
      for(int index = 0; index < 21; ++index) {
         keyStates[index] = 0;
      }

   }

   public static void tickKeys() {
      for(int index = 0; index < 21; ++index) {
         // Only held counters grow, and they stop at 32767 so the short never wraps negative. A
         // press followed by three ticks reads 4.
         if (keyStates[index] > 0 && keyStates[index] < 32767) {
            ++keyStates[index];
         }
      }

   }
}
