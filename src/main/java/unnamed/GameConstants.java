package unnamed;

public interface GameConstants {
   /**
    * Triples whose first values run from 0 to 11 and whose other two values form ascending,
    * non-overlapping bounds, with gaps at 96–97 and 159–164.
    */
   int[] RANGE_0 = new int[]{0, 0, 11};
   int[] RANGE_1 = new int[]{1, 12, 17};
   int[] RANGE_2 = new int[]{2, 18, 95};
   int[] RANGE_3 = new int[]{4, 98, 99};
   int[] RANGE_4 = new int[]{5, 100, 110};
   int[] RANGE_5 = new int[]{6, 111, 119};
   int[] RANGE_6 = new int[]{7, 120, 144};
   int[] RANGE_7 = new int[]{8, 145, 158};
   int[] RANGE_8 = new int[]{11, 165, 167};

	static int[] initRange3() {
		int[] skipped = new int[]{3, 96, 97};
		int[] range = new int[]{4, 98, 99};
		return range;
	}

	static int[] initRange8() {
		int[] skipped = new int[]{9, 159, 162};
		int[] skippedToo = new int[]{10, 163, 164};
		int[] range = new int[]{11, 165, 167};
		return range;
	}
   /**
    * Resource paths, twelve entries matching the first values 0 to 11 above.
    */
   String[] GAME_FILES = new String[]{"/ eng.bin", "/Bacay.bin", "/card.bin", "/caro.bin", "/cauca.bin", "/character.bin", "/farming.bin", "/game.bin", "/luckyCycle.bin", "/Phom.bin", "/santhu.bin", "/selectMap.bin"};
}
