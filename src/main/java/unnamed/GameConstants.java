package unnamed;

public interface GameConstants {
   /**
    * Sprite packs, each named after its file: the index in GAME_FILES, then the first and last
    * SpriteBank slots. The bounds ascend without overlap, with gaps at 96–97 and 159–164.
    */
   int[] ENG_PACK = new int[]{0, 0, 11};
   int[] BACAY_PACK = new int[]{1, 12, 17};
   int[] CARD_PACK = new int[]{2, 18, 95};
   int[] CAUCA_PACK = new int[]{4, 98, 99};
   int[] CHARACTER_PACK = new int[]{5, 100, 110};
   int[] FARMING_PACK = new int[]{6, 111, 119};
   int[] GAME_PACK = new int[]{7, 120, 144};
   int[] LUCKY_CYCLE_PACK = new int[]{8, 145, 158};
   int[] SELECT_MAP_PACK = new int[]{11, 165, 167};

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
