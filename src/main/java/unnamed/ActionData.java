package unnamed;

/**
 * Option tables of the action wheel. Each code is both the icon index in strip 101 and the value
 * navigate() returns to GameScreen2: 2 items, 3 messages, 4 friends, 6..11 emotes, 12..17
 * postures, 18..23 actions on the focused user.
 */
final class ActionData {
   /** Main categories; also the number of sub-options in every ring. */
   static int optionCount = 6;

   /** [cat][0] is the category code; longer rows hold the optionCount sub-codes of a ring. */
   static int[][] options = {
      {6, 6, 7, 8, 9, 10, 11},
      {12, 12, 13, 14, 15, 16, 17},
      {18, 18, 19, 20, 21, 22, 23},
      {4, 4},
      {3, 3},
      {2, 2}
   };

   /** Icon centres {dx, dy} inside the 75x77 wheel, clockwise from the top slot (the chosen one). */
   static int[][] positions = {
      {37, 12}, {60, 25}, {60, 51}, {37, 64}, {14, 51}, {14, 25}
   };

   /** [cat][0] is the category label, then the sub-option labels. */
   static String[][] labels = {
      {StringTable.getString(417), "Biểu cảm 1", "Biểu cảm 2", "Biểu cảm 3", "Biểu cảm 4", "Biểu cảm 5", "Biểu cảm 6"},
      {StringTable.getString(418), "Hành động 1", "Hành động 2", StringTable.getString(424), "Hành động 4", "Hành động 5",
            "Hành động 6"},
      {"Người chơi", StringTable.getString(419), StringTable.getString(238), StringTable.getString(420),
            StringTable.getString(421), StringTable.getString(422), StringTable.getString(423)},
      {StringTable.getString(415)},
      {StringTable.getString(414)},
      {StringTable.getString(416)}
   };
}
