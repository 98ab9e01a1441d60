/*
 * Writes debug text to standard output, but only while the shared enabled flag, which any caller
 * can switch off, is true.
 */
package unnamed;

public final class Debug {
   public static boolean enabled = true;

   public static void print(String message) {
      if (enabled) {
         System.out.println(message);
      }
   }

   public static void printStep(String step, String detail) {
      if (enabled) {
         System.out.println("DEBUG : " + step + "   ---> " + detail + " .....(OK) ");
      }
   }
}
