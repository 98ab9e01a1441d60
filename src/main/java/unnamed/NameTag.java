/*
 * Draws one player's corner badge: an avatar, the name in bold, a formatted time value, and status
 * icons whose presence depends on shared lists and flags held by GameScreen, MatchController and
 * CardTableScreen. init stores the name, time, colour and side, builds the avatar, and then calls
 * setSide, which picks one of four screen corners and places the avatar there. setSide and paint
 * rely on values that init sets, so init must run first. paint draws everything relative to the
 * anchorX/anchorY corner point, using the Graphics anchor kept in labelHeight, and refresh
 * forwards per-frame updates to the avatar.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class NameTag {
	private boolean selected = false;
	private Avatar avatar;
	/**
	 * Corner index set by setSide: 0 is at the left edge and 1 at the right edge, both at height
	 * baseY; 2 is at the right edge and 3 at the left edge, both at y 39. paint switches on it for
	 * every element it draws.
	 */
	private int side;
	public String text;
	/**
	 * Formatted form of timestamp, and the string paint actually draws, so timestamp changes go
	 * through init or setTimestamp to keep the two in step.
	 */
	private String timeText;
	private String drawText;
	private long timestamp;
	private int color = 0xFFFFFF;
	public boolean visible = false;
	/**
	 * Despite its name, holds the Graphics anchor passed to drawString and SpriteBank.drawImage.
	 * setSide sets it to 36 (BOTTOM|LEFT), 40 (BOTTOM|RIGHT), 24 (TOP|RIGHT) or 20 (TOP|LEFT), so
	 * text and icons extend inward from the corner.
	 */
	private int labelHeight;
	/**
	 * Corner point chosen by setSide; every offset in paint, such as anchorX + 32 + 3, is measured
	 * from it.
	 */
	int anchorX;
	int anchorY;
	/**
	 * Y of the corners for sides 0 and 1; it is computed in init and read by setSide.
	 */
	private int baseY;

	/**
	 * Shared by every tag; setTimer switches it on and sets timerValue at the same time.
	 */
	public static boolean timerActive = false;
	public static int timerValue = 0;

	static {
		new NameTag();
	}

	public NameTag() {
		// timestamp is still 0 here, so a fresh tag holds the formatted zero until init or
		// setTimestamp replaces it.
		timeText = CountdownTimer.formatGrouped(timestamp);
	}

	public final void init(String name, long time, int unused, int textColor, boolean isVisible, int newSide) {
		// A null name becomes the empty string, so text is not null after init, while the avatar
		// below still receives the raw argument.
		if(name == null) {
			this.text = "";
		} else {
			this.text = name;
		}

		this.timestamp = time;
		this.timeText = CountdownTimer.formatGrouped(this.timestamp);
		this.color = textColor;
		this.visible = isVisible;
		this.side = newSide;
		// baseY changes only in screen mode 33, the one mode that calls init. Otherwise it keeps
		// its earlier value, which is 0 on a fresh tag.
		if(GameScreen.screenMode == 33) {
			this.baseY = Core.GameEngine.screenHeight - 20 - GameScreen.arrowImage.getHeight();
		}

		// Each init discards the old avatar and builds a new one from the raw name. It must exist
		// before setSide runs, because setSide moves it without a null check.
		this.avatar = new Avatar(name, 0, (byte)0, 0, 0, 0, 0, 0, (byte)0, 0, 0, 0, 0);
		this.avatar.nameMode = 0;
		this.setSide(newSide);
	}

	public final void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}

	public final void paint(Graphics g) {
		long now;
		int secondsLeft;
		int elapsed;
		byte reportIndex;
		// A fresh tag has null text until init runs, so it paints nothing.
		if(this.text != null) {
			g.setColor(16777215);
			g.setFont(Font.getFont(0, 0, 8));
			// The time bar is drawn only for the unselected tag whose text matches
			// GameScreen.sessionToken, and only while GameScreen.transitioning is set.
			if(!this.selected && this.text.equals(GameScreen.sessionToken) && GameScreen.transitioning) {
				now = System.currentTimeMillis();
				// Outside screen mode 33, secondsLeft stays 0, so the bar frame is drawn with an
				// empty fill; a negative count skips the bar entirely.
				secondsLeft = 0;
				if(GameScreen.screenMode == 33) {
					// Elapsed milliseconds since the last action are cut to whole seconds: with a
					// limit of 20 and 5500 ms elapsed, 20 - 5 = 15 seconds are left.
					now = now - CardTableScreen.lastActionTime;
					elapsed = (int)(now / 1000L);
					secondsLeft = (int)(CardTableScreen.timeLimit - elapsed);
				}

				if(secondsLeft >= 0) {
                    // Only sides 1, 2 and 3 have a bar; side 0 draws nothing here. Each case draws
                    // a 42x6 frame and then fills inside it, starting one pixel in.
                    switch (this.side) {
                        case 1: {
                            g.setColor(5652522);
                            int screenHeight = Core.GameEngine.screenHeight;
                            // For side 1 the frame ends 36 px left of anchorX and its top sits 38
                            // px above anchorY.
                            int barX = this.anchorX - 32 - 40 - 6;
                            int barY = this.anchorY - 32 - 6;
                            g.fillRect(barX, barY, 42, 6);
                            g.setColor(65535);
                            ++barX;
                            ++barY;

                            // Two pixels per second, so 15 seconds left fills 30 px of the 42 px
                            // frame.
                            int remaining = secondsLeft << 1;

                            try {
                                // Tiles the bar sprite: whole sprite widths are drawn while
                                // remaining holds at least one, then the leftover width. With a 10
                                // px sprite and 30 px, three full pieces are drawn, then a
                                // zero-width piece.
                                do {
									if(!(remaining / SpriteBank.getWidth2(GameScreen.spriteIdG) > 0)) {
										SpriteBank.drawRegion(g, GameScreen.spriteIdG, 0, 0, remaining, 4, 0, barX, barY, 20);
										break;
                                    }

                                    SpriteBank.drawRegion(g, GameScreen.spriteIdG, 0, 0, SpriteBank.getWidth2(GameScreen.spriteIdG), 4, 0, barX, barY, 20);
                                    remaining -= SpriteBank.getWidth2(GameScreen.spriteIdG);
                                    barX += SpriteBank.getWidth2(GameScreen.spriteIdG);
                                } while(true);
                            } catch (Exception e) {
                                // Reached if sprite drawing throws, for instance an
                                // ArithmeticException when the sprite width is 0. The rest of the
                                // bar then becomes a plain rectangle, in the colour set above,
                                // starting at the current barX.
                                g.fillRect(barX, barY, remaining, 4);
                            }

                            // Restores white for the drawing that follows.
                            g.setColor(16777215);
                            break;
                        }
                        case 2: {
                            g.setColor(5652522);
                            int barX = this.anchorX - 32 - 40 - 6;
                            // Side 2 puts the frame 35 px below anchorY, at the same horizontal
                            // place as side 1.
                            int barY = this.anchorY + 32 + 3;
                            g.fillRect(barX, barY, 42, 6);
                            g.setColor(16711680);
                            ++barX;
                            ++barY;

                            int remaining = secondsLeft << 1;

                            try {
                                do {
									if(!(remaining / SpriteBank.getWidth2(GameScreen.spriteIdG) > 0)) {
										SpriteBank.drawRegion(g, GameScreen.spriteIdG, 0, 0, remaining, 4, 0, barX, barY, 20);
										break;
                                    }

                                    SpriteBank.drawRegion(g, GameScreen.spriteIdG, 0, 0, SpriteBank.getWidth2(GameScreen.spriteIdG), 4, 0, barX, barY, 20);
                                    remaining -= SpriteBank.getWidth2(GameScreen.spriteIdG);
                                    barX += SpriteBank.getWidth2(GameScreen.spriteIdG);
                                } while(true);
                            } catch (Exception e) {
                                g.fillRect(barX, barY, remaining, 4);
                            }

                            g.setColor(16777215);
                            break;
                        }
                        case 3: {
                            g.setColor(5652522);
                            // Side 3 starts the frame 35 px to the right of anchorX, on the same
                            // row as side 2.
                            int barX = this.anchorX + 32 + 3;
                            int barY = this.anchorY + 32 + 3;
                            g.fillRect(barX, barY, 42, 6);
                            g.setColor(255);
                            ++barX;
                            ++barY;

                            int remaining = secondsLeft << 1;

                            try {
                                do {
									if(!(remaining / SpriteBank.getWidth2(GameScreen.spriteIdG) > 0)) {
										SpriteBank.drawRegion(g, GameScreen.spriteIdG, 0, 0, remaining, 4, 0, barX, barY, 20);
										break;
                                    }

                                    SpriteBank.drawRegion(g, GameScreen.spriteIdG, 0, 0, SpriteBank.getWidth2(GameScreen.spriteIdG), 4, 0, barX, barY, 20);
                                    remaining -= SpriteBank.getWidth2(GameScreen.spriteIdG);
                                    barX += SpriteBank.getWidth2(GameScreen.spriteIdG);
                                } while(true);
                            } catch (Exception e) {
                                g.fillRect(barX, barY, remaining, 4);
                            }

                            g.setColor(16777215);
                            break;
                        }
                    }
				}
			}

			// spriteIdI marks selected tags that are neither in pendingMessages nor the session
			// token's own tag. It is skipped on screens 120 px wide or less, and on screens under
			// 200 px the 32 px horizontal step is dropped for sides 0 and 1.
			if(this.selected && GameScreen.pendingMessages != null && !GameScreen.pendingMessages.contains(this.text) && !this.text.equals(GameScreen.sessionToken)) {
                switch (this.side) {
                    case 0:
                        if (Core.GameEngine.screenWidth > 120) {
                            SpriteBank.drawImage(g, GameScreen.spriteIdI, this.anchorX + (Core.GameEngine.screenWidth < 200 ? 0 : 32) + 3, this.anchorY - 32, this.labelHeight);
                        }
                        break;
                    case 1:
                        if (Core.GameEngine.screenWidth > 120) {
                            SpriteBank.drawImage(g, GameScreen.spriteIdI, this.anchorX - (Core.GameEngine.screenWidth < 200 ? 0 : 32) - 3, this.anchorY - 32, this.labelHeight);
                        }
                        break;
                    case 2:
                        if (Core.GameEngine.screenWidth > 120) {
                            SpriteBank.drawImage(g, GameScreen.spriteIdI, this.anchorX - 32 - 3, this.anchorY + 32, this.labelHeight);
                        }
                        break;
                    case 3:
                        if (Core.GameEngine.screenWidth > 120) {
                            SpriteBank.drawImage(g, GameScreen.spriteIdI, this.anchorX + 32 + 3, this.anchorY + 32, this.labelHeight);
                        }
                }
			}

			// The tag's position in GameScreen.reports picks the icon: index 0 uses spriteIdJ and
			// any later index uses spriteIdK. The tag of playerNames[0] shows it only when
			// GameScreen.skipPrompt is set.
			if((reportIndex = (byte)GameScreen.reports.indexOf(this.text)) >= 0 && (GameScreen.skipPrompt || !this.text.equals(MatchController.playerNames[0]))) {
                switch (this.side) {
                    case 0:
                        SpriteBank.drawImage(g, reportIndex == 0 ? GameScreen.spriteIdJ : GameScreen.spriteIdK, this.anchorX + 32 + 3, this.anchorY - 32, this.labelHeight);
                        break;
                    case 1:
                        SpriteBank.drawImage(g, reportIndex == 0 ? GameScreen.spriteIdJ : GameScreen.spriteIdK, this.anchorX - 32 - 3, this.anchorY - 32, this.labelHeight);
                        break;
                    case 2:
                        SpriteBank.drawImage(g, reportIndex == 0 ? GameScreen.spriteIdJ : GameScreen.spriteIdK, this.anchorX - 32 - 3, this.anchorY + 32, this.labelHeight);
                        break;
                    case 3:
                        SpriteBank.drawImage(g, reportIndex == 0 ? GameScreen.spriteIdJ : GameScreen.spriteIdK, this.anchorX + 32 + 3, this.anchorY + 32, this.labelHeight);
                }
			}

			// Names with pending messages get spriteIdL at the same corner offsets as the report
			// icon; because it is drawn later, it covers that icon when both apply.
			if(GameScreen.pendingMessages != null && GameScreen.pendingMessages.contains(this.text)) {
                switch (this.side) {
                    case 0:
                        SpriteBank.drawImage(g, GameScreen.spriteIdL, this.anchorX + 32 + 3, this.anchorY - 32, this.labelHeight);
                        break;
                   case 1:
                        SpriteBank.drawImage(g, GameScreen.spriteIdL, this.anchorX - 32 - 3, this.anchorY - 32, this.labelHeight);
                        break;
                    case 2:
                        SpriteBank.drawImage(g, GameScreen.spriteIdL, this.anchorX - 32 - 3, this.anchorY + 32, this.labelHeight);
                        break;
                    case 3:
                        SpriteBank.drawImage(g, GameScreen.spriteIdL, this.anchorX + 32 + 3, this.anchorY + 32, this.labelHeight);
                }
			}

			// The avatar is drawn after the icons, so it paints over any that overlap it.
			if(this.avatar != null) {
				this.avatar.paint(g, 0, 0);
			}

			this.drawText = this.text;
			g.setColor(this.color);
            switch (this.side) {
                case 0:
                    // Bold proportional small font (FACE_PROPORTIONAL 64, STYLE_BOLD 1, SIZE_SMALL
                    // 8) for the name. On sides 0 and 1 the time text sits two medium-font heights
                    // above anchorY; on sides 2 and 3 it sits 16 px below it.
                    g.setFont(Font.getFont(64, 1, 8));
                    g.drawString(this.drawText, this.anchorX + 32 + 3, this.anchorY - 16, this.labelHeight);
                    UiUtil.fontMedium.drawString(g, this.timeText, this.anchorX + 32 + 3, this.anchorY - 2 * UiUtil.fontMedium.getHeight(), 0);
                    break;
                case 1:
                    g.setFont(Font.getFont(64, 1, 8));
                    g.drawString(this.drawText, this.anchorX - 32 - 3, this.anchorY - 16, this.labelHeight);
                    UiUtil.fontMedium.drawString(g, this.timeText, this.anchorX - 32 - 3, this.anchorY - 2 * UiUtil.fontMedium.getHeight(), 2);
                    break;
                case 2:
                    g.setFont(Font.getFont(64, 1, 8));
                    g.drawString(this.drawText, this.anchorX - 32 - 3, this.anchorY, this.labelHeight);
                    UiUtil.fontMedium.drawString(g, this.timeText, this.anchorX - 32 - 3, this.anchorY + 16, 2);
                    break;
                case 3:
                    g.setFont(Font.getFont(64, 1, 8));
                    g.drawString(this.drawText, this.anchorX + 32 + 3, this.anchorY, this.labelHeight);
                    UiUtil.fontMedium.drawString(g, this.timeText, this.anchorX + 32 + 3, this.anchorY + 16, 0);
                    break;
            }

			g.setColor(16777215);
			// Event and marker icons need transitioning to be off, while the time bar needs it on,
			// so the two never appear in the same paint.
			if(!GameScreen.transitioning) {
				if(GameScreen.events != null && GameScreen.events.contains(this.text)) {
                    int iconX;
                    int iconY;
                    int offset;
                    switch (this.side) {
                        case 0:
                            // The event icon sits one spriteIdF width beyond the marker, which is
                            // drawn below at 35 px from anchorX, so the two stand side by side.
                            iconX = this.anchorX + 32 + 6 + SpriteBank.getWidth2(GameScreen.spriteIdF);
                            iconY = this.anchorY - 32;
                            // On screens narrower than 200 px, the icon moves 9 px down on sides 0
                            // and 1 and 6 px up on sides 2 and 3; wider screens keep the plain
                            // corner offset.
                            offset = 9;
                            if (Core.GameEngine.screenWidth >= 200) {
                                offset = 0;
                            }

                            iconY += offset;
                            SpriteBank.drawImage(g, GameScreen.spriteIdN, iconX, iconY, this.labelHeight);
                            break;
                        case 1:
                            iconX = this.anchorX - 32 - 6 - SpriteBank.getWidth2(GameScreen.spriteIdF);
                            iconY = this.anchorY - 32;
                            offset = 9;
                            if (Core.GameEngine.screenWidth >= 200) {
                                offset = 0;
                            }

                            iconY += offset;
                            SpriteBank.drawImage(g, GameScreen.spriteIdN, iconX, iconY, this.labelHeight);
                            break;
                        case 2:
                            iconX = this.anchorX - 32 - 6 - SpriteBank.getWidth2(GameScreen.spriteIdF);
                            iconY = this.anchorY + 32;
                            offset = -6;
                            if (Core.GameEngine.screenWidth >= 200) {
                                offset = 0;
                            }

                            iconY += offset;
                            SpriteBank.drawImage(g, GameScreen.spriteIdN, iconX, iconY, this.labelHeight);
                            break;
                        case 3:
                            iconX = this.anchorX + 32 + 6 + SpriteBank.getWidth2(GameScreen.spriteIdF);
                            iconY = this.anchorY + 32;
                            offset = -6;
                            if (Core.GameEngine.screenWidth >= 200) {
                                offset = 0;
                            }

                            iconY += offset;
                            SpriteBank.drawImage(g, GameScreen.spriteIdN, iconX, iconY, this.labelHeight);
                            break;
                    }
				}

				// spriteIdF marks the tag of MatchController.playerNames[0].
				if(this.text.equals(MatchController.playerNames[0])) {
                    switch (this.side) {
                        case 0:
                            SpriteBank.drawImage(g, GameScreen.spriteIdF, this.anchorX + 32 + 3, this.anchorY - 32, this.labelHeight);
                            break;
                        case 1:
                            SpriteBank.drawImage(g, GameScreen.spriteIdF, this.anchorX - 32 - 3, this.anchorY - 32, this.labelHeight);
                            break;
                        case 2:
                            SpriteBank.drawImage(g, GameScreen.spriteIdF, this.anchorX - 32 - 3, this.anchorY + 32, this.labelHeight);
                            break;
                        case 3:
                            SpriteBank.drawImage(g, GameScreen.spriteIdF, this.anchorX + 32 + 3, this.anchorY + 32, this.labelHeight);
                    }
				}
			}

		}
	}

	public static void setTimer(int value) {
		timerActive = true;
		timerValue = value;
	}

	/**
	 * Does nothing until init has created an avatar.
	 */
	public final void refresh() {
		if(this.avatar != null) {
			this.avatar.update();
		}

	}

	/**
	 * Needs the avatar from init and, for sides 0 and 1, the baseY that init computes. A side
	 * outside 0 to 3 is stored, but the anchors and avatar stay where they were.
	 */
	public final void setSide(int newSide) {
		this.side = newSide;
		switch(this.side) {
		case 0:
			this.anchorX = 0;
			this.anchorY = this.baseY;
			this.labelHeight = 36;
			// On sides 0 and 1 the avatar is lifted 35 px above anchorY; on sides 2 and 3 it is
			// placed at anchorY itself.
			this.avatar.setPosition(this.anchorX + 5, this.anchorY - 35);
			this.avatar.setFacing(0);
			return;
		case 1:
			this.anchorX = Core.GameEngine.screenWidth;
			this.anchorY = this.baseY;
			this.labelHeight = 40;
			// On the right edge the avatar starts 27 px in from the screen edge (screenWidth - 32
			// + 5), against a 5 px margin on the left edge.
			this.avatar.setPosition(this.anchorX - 32 + 5, this.anchorY - 35);
			this.avatar.setFacing(2);
			return;
		case 2:
			this.anchorX = Core.GameEngine.screenWidth;
			this.anchorY = 39;
			this.labelHeight = 24;
			this.avatar.setPosition(this.anchorX - 32 + 5, this.anchorY);
			this.avatar.setFacing(2);
			return;
		case 3:
			this.anchorX = 0;
			this.anchorY = 39;
			this.labelHeight = 20;
			this.avatar.setPosition(this.anchorX + 5, this.anchorY);
			this.avatar.setFacing(0);
		default:
		}
	}

	/**
	 * Keeps timeText in step with timestamp, since paint draws only the text.
	 */
	public final void setTimestamp(long time) {
		this.timestamp = time;
		this.timeText = CountdownTimer.formatGrouped(this.timestamp);
	}

	public final long getTimestamp() {
		return this.timestamp;
	}
}
