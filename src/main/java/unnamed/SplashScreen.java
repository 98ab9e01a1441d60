/*
 * Shows a logo while game resources load, then moves to page 20. onShow loads strings, sprites and
 * the logo and starts the timer; IOExceptions are only printed. onUpdate counts two calls, loads
 * three packs on the third, and switches page once that is done and 2000 ms have passed.
 */
package unnamed;

import java.io.IOException;

import Core.GameEngine;
import Core.Page;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Page {

	private long startTime = 0L;
	private Image logoImage = null;
	private int displayMs = 0;
	private int phase = 0;

	@Override
	public final void onShow() {
		try {
			StringTable.initialize("/String_VN.bin", 687);
			SpriteBank.init(168, GameConstants.GAME_FILES);
			SpriteBank.loadPack(GameConstants.ENG_PACK);
			GameEngine.showFps = false;
			logoImage = Image.createImage("/logo2.png");
			displayMs = 2000;
			GameLayout.selectedSlot = 126;
			startTime = System.currentTimeMillis();
		} catch (IOException e) {
			Debug.print(e.toString());
		}
	}

	@Override
	public final void onLeave() {
		logoImage = null;
	}

	@Override
	public final void onUpdate() {
		if (phase == 2) {
			SpriteBank.loadPack(GameConstants.CHARACTER_PACK);
			SpriteBank.loadPack(GameConstants.SELECT_MAP_PACK);
			SpriteBank.loadPack(GameConstants.GAME_PACK);
			phase++;
		} else if (phase > 2) {
			phase = 3;
		} else {
			phase++;
		}
		// Both conditions are needed, so slow loading or a short wait alone cannot end the splash.
		if (phase >= 3 && System.currentTimeMillis() - startTime > displayMs) {
			gotoPage((short) 20);
		}
	}

	@Override
	public final void onPaint(final Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenW, screenH);
		g.drawImage(logoImage, screenW >> 1, screenH >> 1, Graphics.VCENTER | Graphics.HCENTER);
		// String 505 shows only until the packs have loaded.
		if (phase < 3) {
			UiUtil.pool5.drawString(g, StringTable.getString(505), screenW >> 1, screenH - 24, Graphics.HCENTER);
		}
	}
}
