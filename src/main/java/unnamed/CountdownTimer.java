/*
 * Counts seconds down from the value passed to start, updated each time tick is called, and calls
 * MatchController.leave() when it reaches zero. Also holds static helpers: dot-grouping of digit
 * strings, filling a boolean array, and turning a level code into a "p.. b.." label.
 */
package unnamed;

public class CountdownTimer {

    public int posX;
    public int posY;
    private long timer;
    private long startTime;
    public int remainingTime;
    public boolean running;

    public CountdownTimer(int x, int y) {
        posX = x;
        posY = y;
    }

    public final void stop() {
        running = false;
    }

    public final void start(long delay) {
        running = true;
        timer = delay;
        
        startTime = System.currentTimeMillis();
    }

    public final void tick() {
        if (running) {
            long now = System.currentTimeMillis();
            long elapsed = now - startTime;
            
            // Only whole elapsed seconds count, e.g. start(30) then 12.5 s later gives 30 - 12 =
            // 18.
            remainingTime = (int)(timer - (elapsed / 1000));
            
            if (remainingTime == 0) {
                long m = System.currentTimeMillis();
                
                while (System.currentTimeMillis() - m <= 1000);

                running = false;
                MatchController.leave();
            }
        }
    }

    //number separator
    public static String addDotSeparators(String numberString) {
        String formatted = numberString;

        // Walks leftwards from three places before the end, so earlier insert positions stay
        // valid; e.g. "1234567" becomes "1234.567" then "1.234.567", and the bound keeps a dot
        // from following a leading minus.
        for (int i = numberString.length() - 3; i > (numberString.startsWith("-") ? 1 : 0); i -= 3) {
            formatted = formatted.substring(0, i)
                      + "."
                      + formatted.substring(i);
        }

        return formatted;
    }

    
    
    public static String formatGrouped(long n) {
        String s = n + "";
        return addDotSeparators(s);
    }
    

           public static void setAll(boolean[] arr, boolean tf)
    {
        for (int i = 0; i < arr.length; i++)
        {
            arr[i] = tf;
        }
    }

    public CountdownTimer() {
    }   
    
    public static String parseLevelLabel(String level) {
    // Needs at least eight characters with digits at 2 to 7, e.g. "xx001203" gives "p12 b4";
    // shorter or non-numeric input throws.
    String page = "";

    // First 2 chars -> prefix (ignored)
    String tl = level.substring(0, 2);

    // Next 4 chars -> number after "p"
    int book = Integer.parseInt(level.substring(2, 6));

    page +=  "p" + book;

    // Next 2 chars -> number after " b", shown one higher

    int page2 = Integer.parseInt(level.substring(6, 8));
   
    page += " b"+(page2+1);

    return page;
}
    
}
