/*
 * Runs the login screen: a scrolling park map with two animated avatars and a sliding banner sits
 * behind a login form, a registration form, a settings panel, an SMS entry box and a server list.
 * Two byte fields drive it: menuMode picks what onPaint draws, and dialogState picks how
 * onKeyPressed reads keys; each state change is followed by setSoftKeys, which relabels the three
 * soft keys. onShow builds the widgets and reads saved credentials and options from RecordStorage.
 * On the tenth update, onUpdate loads the server list from storage or the network through
 * parseServerList. Logging in or registering ends in connectToServer, which picks a host before
 * ProtocolSender sends the request.
 */
package unnamed;

import Core.GMain;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance is reached through getInstance, and the constructor also records itself there, so
 * parseServerList's getInstance() calls land on the live screen.
 */
public final class LoginScreen extends Core.Page {
	/**
	 * Values used here: 0 form input, 1 popup menu open, 3 settings panel, 4 message shown, 5 SMS
	 * entry, 6 exit choice, 8 confirm prompt, 9 update prompt, 10 server list.
	 */
	private byte dialogState = 0;
	/**
	 * Values used here: 0 login form, 1 registration form, 3 settings panel, 4 SMS box, 5 server
	 * list.
	 */
	private byte menuMode = 0;
	/**
	 * Names that registration refuses; the check compares the typed name with equals, so a name
	 * that differs only in letter case passes.
	 */
	private static String[] reservedNames = { "admin", "administrator", "root", "system", "vivoo", "hochiminh", "dang",
			"congsan", "dangcongsan", "chinhtri", "dadao", "hoangsa", "truongsa", "nguyentandung", "truongtansang",
			"nongducmanh", "nguyenphutrong", "vovankiet", "vonguyengiap", "nguyenaiquoc", "chutich", "dadang",
			"thutuong", "chutichnuoc", "nguyengiap", "hocamdao", "obamama", "binladen", "avatar" };
	private String[] menuLabels = new String[3];
	private String[] softKeyLabels = { ".", ".", ".", };
	private static String appVersion = "";
	private TextInputField userField;
	private TextInputField passwordField;
	private TextInputField confirmField;
	private TextInputField smsField;
	private TextInputField phoneField;
	private CheckBox rememberCheck;

	private static MessageDialog messageBox;
	private PopupMenu menu = null;
	private boolean menuVisible = false;
	private SettingsMenu infoPanel;
	/**
	 * Number of focus rows that keys 12 and 13 cycle through: 3 on the login form (user, password,
	 * remember box) and 4 on the registration form. setSoftKeys(0) sets it from menuMode.
	 */
	private int modeCount = 3;
	private int selectedIndex = 0;
	private int boxX = 0;
	private int boxY = 0;
	private int boxWidth = 0;
	private int boxHeight = 0;
	private int extBoxHeight = 0;
	private int listBoxY = 0;
	private int dialogX = 0;
	private int dialogY = 0;
	private int dialogBarX = 0;
	private int dialogTextX = 0;
	private int dialogTextY = 0;
	private String dialogTitle = "";
	private String[] dialogOptions = null;
	private String savedUser = "";
	private String savedPassword = "";
	private int[] colors;
	private int loadStep;
	private int dialogOptionIndex = 0;
	private int tickCount = 0;
	/**
	 * Index into the parsed server arrays, or -1 so that connectToServer falls back to the first
	 * ServerConfig host.
	 */
	private static int selectedServer = -1;
	private ListMenu serverList = null;
	private static LoginScreen instance;

	private TileMapView mapView;
	private Image objectImage = null;
	private boolean bannerVisible = true;
	/**
	 * The banner starts just past the right screen edge and slides left from there.
	 */
	private int bannerX = LoginScreen.screenW;
	private int pendingCount = 0;
	private long bannerTimer = System.currentTimeMillis();
	/**
	 * Becomes 1 once the map view's x is zero or below; the banner only moves and hides while it
	 * is 1.
	 */
	private byte scrollDirection = 0;
	private int frameCounter = 0;
	private int mapOffsetX = 0;
	private int mapOffsetY = 0;
	/**
	 * Set by onLeave; onUpdate and onPaint skip all map and sprite work while it is true, because
	 * onLeave nulls mapView and both sprites.
	 */
	public static boolean destroyed = false;
	private Avatar playerSprite;
	private Avatar mascotSprite;
	private String[] serverNames;
	private String[] serverIps;
	private int[] serverPorts;
	/**
	 * Set while a server list fetch is pending, so parseServerList knows to rebuild the open list
	 * and close the fetch message.
	 */
	private boolean refreshPending;
	private String[] serverAddresses;
	/**
	 * Status parsed from the last dotted part of each entry's address; handleServerListKey refuses
	 * a server whose status is 0.
	 */
	private int[] serverStatuses;

	LoginScreen() {
		instance = this;
	}

	public static LoginScreen getInstance() {
		if (instance == null) {
			instance = new LoginScreen();
		}
		return instance;
	}

	public final void onShow() {
		LoginScreen self = this;
		mapView = new TileMapView("/map/sinhthai.dat", "/map/sinhthai.png",
				MapData.applyNightVariant("/mapobj/congvien/bgcongvien.png"));
		self.mapView.setShowMarker(true);
		MapData.initMap(611);
		self.layout(screenW, screenH, 0);
		self.mapView.setViewport(0, 0, self.gameWidth, self.gameHeight, screenW, screenH);
		MapLayers.getInstance().load();
		self.mapView.setSmoothScroll(true);
		// Aims the view at the middle of the map's bottom edge; with smooth scrolling on,
		// updateScroll moves it a step each frame.
		self.mapView.centerOn(self.mapView.getMapPixelWidth() >> 1, self.mapView.getMapPixelHeight());
		TileMapView.useOffscreen = false;
		self.loadSprites();
		loadStep = 0;
		ImageCache.getInstance("Item");
		// The table must be initialised before any of the getString calls that follow.
		StringTable.initialize("/String_VN.bin", 687);
		StringTable.preload(new int[] { 2, 10, 9, 14, 12, 15, 7, 1, 202, 193, 194, 329, 215, 414, 106, 415, 417, 416,
				159, 272, 418, 419, 314, 420, 421, 416, 422, 168, 423, 424, 425, 426, 427, 428, 429, 430, 232, 414,
				320, 526, 527, 283 });
		RecordStorage.setPrefix("pi");
		Debug.enabled = false;
		dialogTitle = StringTable.getString(329);
		dialogOptions = new String[2];
		dialogOptions[0] = StringTable.getString(193);
		dialogOptions[1] = StringTable.getString(194);
		menuLabels[0] = StringTable.getString(10);
		menuLabels[1] = StringTable.getString(11);
		menuLabels[2] = StringTable.getString(12);
		appVersion = GMain.gMidlet.getAppProperty("MIDlet-Version");
		// The shared layout is recomputed for this page's size before any widget below is placed.
		GameLayout.setScreenSize(screenW, screenH);
		menu = new PopupMenu();
		GameScreen2.slotItems = null;
		colors = GameLayout.paletteColors;
		dialogState = 0;
		self.setSoftKeys(dialogState);
		messageBox = new MessageDialog(screenW, screenH);
		menu.addItem(StringTable.getString(0));
		menu.addItem(StringTable.getString(5));
		menu.addItem(StringTable.getString(7));
		menu.addItem(StringTable.getString(8));
		menu.addItem(StringTable.getString(325));
		menu.addItem(StringTable.getString(9));
		userField = new TextInputField("", 10, 0);
		passwordField = new TextInputField("", 20, 2);
		confirmField = new TextInputField("", 20, 2);
		smsField = new TextInputField("", 20, 0);
		phoneField = new TextInputField("", 15, 1);
		Core.GameEngine.instance.clearPointerBusy();
		LoginScreen screen = this;
		// Saved credentials fill the fields only when they are not blank; the password record
		// holds PasswordHasher's encoded form, which is decoded here.
		String user = RecordStorage.readString("user");
		String pass = RecordStorage.readString("password");
		if (user != null && user.trim().length() != 0) {
			screen.userField.setText(user);
		}

		if (pass != null && pass.trim().length() != 0) {
			screen.passwordField.setText(PasswordHasher.decode(pass));
		}

		MapData.rememberedUser = user;
		// A negative read means the option was never stored, so the default 1 is used and written
		// back; the showway read below works the same way.
		if ((MapData.showNames = RecordStorage.readInt("showName")) < 0) {
			MapData.showNames = 1;
			RecordStorage.writeInt("showName", 1);
		}

		if ((MapData.showWay = RecordStorage.readInt("showway")) < 0) {
			MapData.showWay = 1;
			RecordStorage.writeInt("showway", 1);
		}

		userField.focus();
		// onResize needs the text fields built above and is where rememberCheck is created;
		// computeLayout then reads their sizes, so these calls must keep this order.
		self.onResize();
		self.computeLayout();
		infoPanel = new SettingsMenu();
		ProtocolSender.getInstance();
		fn.loadChannelFiles();
	}

	public final void onLeave() {
		LoginScreen self = this;
		// Set before anything is released, so the update and paint code skips the map, layers and
		// sprites that are nulled below.
		destroyed = true;
		self.mapView.releaseImages();
		self.mapView = null;
		Debug.printStep("DESTROY", "MAP");
		MapLayers.getInstance().reset();
		Debug.printStep("DESTROY", "MAPLAYER");
		LoginScreen screen = self;
		if (self.objectImage != null) {
			screen.objectImage = null;
		}

		screen.playerSprite = null;
		screen.mascotSprite = null;
		Debug.printStep("DESTROY", "ANI");
		passwordField = null;
		userField = null;
		menu.dispose();
		infoPanel.release();
		messageBox = null;
		System.gc();
	}

	public final void onUpdate() {
		// The server list is loaded on the tenth update, not in onShow; tickCount stops at 10, so
		// this runs once per instance.
		if (tickCount < 10) {
			tickCount++;
			if (tickCount == 10) {
				LoginScreen self = this;
				String srv;
				// A missing or empty "srv" record means no cached list, so a fetch message is
				// shown and refreshPending lets parseServerList close it afterwards.
				if ((srv = RecordStorage.readString("srv")) == null || srv.length() <= 0) {
					Debug.print("Server List is unavailable in RMS");
					refreshPending = true;
					self.showMessage(StringTable.getString(475), false);
					srv = NetworkRequests.fetchNetworkText();
				}

				Debug.print(new StringBuffer().append("Server List: ").append(srv).toString());
				self.parseServerList(srv);
			}
		}

		LoginScreen self = this;
		if (!destroyed) {
			self.mapView.updateScroll();
			self.mapOffsetX = self.mapView.getViewX();
			self.mapOffsetY = self.mapView.getViewY();
			// The test holds whenever the view x is zero or negative; nothing in this class sets
			// scrollDirection back to 0.
			if (self.mapOffsetX <= -1 * self.mapOffsetX) {
				self.scrollDirection = 1;
			}

			LoginScreen screen = self;
			// The mascot animates on every third update: the counter goes 1, 2, then at 3 it
			// updates and resets to 0. The player sprite updates every call.
			if (++self.frameCounter > 2) {
				screen.mascotSprite.update();
				screen.frameCounter = 0;
			}

			screen.playerSprite.update();
			if (screen.scrollDirection == 1) {
				// The banner moves 5 px left per update while any of its 193 px width is still on
				// screen. When its right edge reaches x 0 it hides and the timer starts. On a 240
				// px screen it starts at 240 and is gone after about (240 + 193) / 5, which is 87
				// updates.
				if (screen.bannerX + GameData.banner.width > 0 || screen.bannerVisible) {
					screen.bannerX -= 5;
					if (screen.bannerX + GameData.banner.width <= 0) {
						screen.bannerTimer = System.currentTimeMillis();
						screen.bannerVisible = false;
					}
				} else if (System.currentTimeMillis() - screen.bannerTimer >= 3500L) {
					screen.bannerVisible = true;
					screen.bannerX = LoginScreen.screenW;
					screen.bannerTimer = System.currentTimeMillis();
				}
			}
		}

		if (messageBox != null) {
			messageBox.update();
		}

		// Only focused fields get their per-frame tick, and only while the form takes input.
		if (dialogState == 0) {
			if (userField.focused) {
				userField.tick();
			}

			if (passwordField.focused) {
				passwordField.tick();
			}

			if (confirmField.focused) {
				confirmField.tick();
			}

			if (phoneField.focused) {
				phoneField.tick();
			}
		}

		if (dialogState == 5) {
			smsField.tick();
		}

		// The open server list gets its onShow call on every frame.
		if (dialogState == 10) {
			serverList.onShow();
		}
	}

	public final void onPaint(Graphics graphics) {
		graphics.setColor(7695423);
		graphics.fillRect(0, 0, screenW, screenH);
		Graphics canvas = graphics;
		LoginScreen self = this;
		if (!destroyed) {
			// Paint order sets the overlap: tiles, back layer, objects, the two avatars, then the
			// front layer over them.
			self.mapView.paint(canvas);
			MapLayers.getInstance().paintBack(canvas, self.mapOffsetX, self.mapOffsetY);
			MapLayers.getInstance().paintObjects(canvas, self.mapOffsetX, self.mapOffsetY);
			self.mascotSprite.paint(canvas, self.mapOffsetX, self.mapOffsetY);
			self.playerSprite.paint(canvas, self.mapOffsetX, self.mapOffsetY);
			MapLayers.getInstance().paintFront(canvas, self.mapOffsetX, self.mapOffsetY);
			Graphics drawer = canvas;
			LoginScreen screen = self;
			// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the banner's lower edge sits on the
			// map's bottom edge in screen coordinates. The source region matches GameData.banner.
			// Before scrolling starts it is drawn on every frame.
			if (self.bannerVisible || screen.scrollDirection != 1) {
				drawer.drawRegion(screen.objectImage, 0, 128, 193, 72, 0, screen.bannerX,
						screen.mapView.getViewY() + screen.mapView.getMapPixelHeight(), 36);
			}
		}

		UiUtil.fontTiny.drawString(graphics, new StringBuffer().append(StringTable.getString(4)).append(appVersion).toString(),
				screenW - 10, 5, 2);
		switch (menuMode) {
		case 0:
			graphics.setColor(colors[3]);
			// Each box is two nested rounded rectangles using GameLayout.paletteColors: index 3
			// fills the outer box, 2 fills the inner one, and 0 outlines both.
			graphics.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 20, 20);
			graphics.setColor(colors[0]);
			graphics.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 20, 20);
			graphics.setColor(colors[2]);
			graphics.fillRoundRect(boxX + 3, boxY + 3, boxWidth - 6, boxHeight - 6, 15, 15);
			graphics.setColor(colors[0]);
			graphics.drawRoundRect(boxX + 3, boxY + 3, boxWidth - 6, boxHeight - 6, 15, 15);
			// Labels end 5 px left of their fields; computeLayout makes the box reach 65 px left
			// of the fields to hold them.
			UiUtil.fontSmall.drawString(graphics, StringTable.getString(20), userField.x - 5, userField.y + 5, 2);
			UiUtil.fontSmall.drawString(graphics, StringTable.getString(22), passwordField.x - 5, passwordField.y + 5, 2);
			userField.paint(graphics);
			passwordField.paint(graphics);
			rememberCheck.paint(graphics);
			break;
		case 1:
			graphics.setColor(colors[3]);
			graphics.fillRoundRect(boxX, boxY, boxWidth, extBoxHeight, 20, 20);
			graphics.setColor(colors[0]);
			graphics.drawRoundRect(boxX, boxY, boxWidth, extBoxHeight, 20, 20);
			graphics.setColor(colors[2]);
			graphics.fillRoundRect(boxX + 3, boxY + 3, boxWidth - 6, extBoxHeight - 6, 15, 15);
			graphics.setColor(colors[0]);
			graphics.drawRoundRect(boxX + 3, boxY + 3, boxWidth - 6, extBoxHeight - 6, 15, 15);
			UiUtil.fontSmall.drawString(graphics, StringTable.getString(20), userField.x - 5, userField.y + 5, 2);
			UiUtil.fontSmall.drawString(graphics, StringTable.getString(22), passwordField.x - 5, passwordField.y + 5, 2);
			UiUtil.fontSmall.drawString(graphics, StringTable.getString(19), confirmField.x - 5, confirmField.y + 5, 2);
			UiUtil.fontSmall.drawString(graphics, StringTable.getString(33), phoneField.x - 5, phoneField.y + 5, 2);
			// Two note lines, centred under the phone field.
			UiUtil.fontSmall.drawString(graphics, StringTable.getString(340), passwordField.x + 35, phoneField.y + 30, 1);
			UiUtil.fontSmall.drawString(graphics, StringTable.getString(341), passwordField.x + 38, phoneField.y + 43, 1);
			userField.paint(graphics);
			passwordField.paint(graphics);
			confirmField.paint(graphics);
			phoneField.paint(graphics);
			break;
		case 3:
			infoPanel.paintWidget(graphics);
			break;
		case 4:
			graphics.setColor(colors[3]);
			// The SMS box sits just above the soft-key bar. computeLayout puts it 80 px above the
			// bar and places the field 30 px below the box's top.
			graphics.fillRoundRect(boxX, listBoxY, boxWidth, 75, 20, 20);
			graphics.setColor(colors[0]);
			graphics.drawRoundRect(boxX, listBoxY, boxWidth, 75, 20, 20);
			graphics.setColor(colors[2]);
			graphics.fillRoundRect(boxX + 3, listBoxY + 3, boxWidth - 6, 69, 15, 15);
			graphics.setColor(colors[0]);
			graphics.drawRoundRect(boxX + 3, listBoxY + 3, boxWidth - 6, 69, 15, 15);
			UiUtil.fontSmall.drawString(graphics, StringTable.getString(21), boxX + (boxWidth >> 1), listBoxY + 10, 1);
			smsField.paint(graphics);
			break;
		case 5:
			if (serverList != null) {
				serverList.paintWidget(graphics);
			}
			break;
		}
		// The labels are refreshed on each painted frame in state 0, which also sets modeCount for
		// the current form. When the remember box is focused, the centre label follows the box's
		// state.
		if (dialogState == 0) {
			if (selectedIndex == 2 && menuMode == 0) {
				self.setSoftKeys((byte) 2);
			} else {
				self.setSoftKeys((byte) 0);
			}
		}

		Graphics canvas2 = graphics;
		self = this;
		UiUtil.pool1.drawString(canvas2, self.softKeyLabels[0], 5, screenH - self.barHeight + 5, 0);
		UiUtil.pool1.drawString(canvas2, self.softKeyLabels[1], screenW >> 1, screenH - self.barHeight + 5, 1);
		UiUtil.pool1.drawString(canvas2, self.softKeyLabels[2], screenW - 5, screenH - self.barHeight + 5, 2);
		if (messageBox != null) {
			messageBox.paint(graphics);
		}

		if (menuVisible) {
			menu.paint(graphics);
		}

		// Exit choice: the current option is drawn between brackets, and keys 14 and 15 step
		// through the options.
		if (dialogState == 6) {
			graphics.setColor(colors[3]);
			graphics.fillRoundRect(dialogX, dialogY, 200, 60, 20, 20);
			graphics.setColor(colors[0]);
			graphics.drawRoundRect(dialogX, dialogY, 200, 60, 20, 20);
			graphics.setColor(colors[2]);
			graphics.fillRoundRect(dialogX + 3, dialogY + 3, 194, 54, 15, 15);
			graphics.setColor(colors[0]);
			graphics.drawRoundRect(dialogX + 3, dialogY + 3, 194, 54, 15, 15);
			UiUtil.fontTiny.drawString(graphics, dialogTitle, screenW >> 1, dialogTextY - 20, 1);
			graphics.setColor(colors[3]);
			graphics.fillRoundRect(dialogBarX, dialogTextY, 193, 20, 0, 0);
			UiUtil.fontTiny.drawString(graphics, "(", dialogTextX, dialogTextY, 1);
			UiUtil.fontTiny.drawString(graphics, dialogOptions[dialogOptionIndex], screenW >> 1, dialogTextY, 1);
			UiUtil.fontTiny.drawString(graphics, ")", dialogTextX + 40, dialogTextY, 1);
		}
	}

	public final void onKeyPressed(int key) {
		keys: switch (dialogState) {
		case 0: {
			int code = key;
			LoginScreen self = this;
			// parseServerList returns to state 0 while the server list is still open, so keys in
			// that case go to the list and its labels are restored.
			if (self.menuMode == 5) {
				self.setSoftKeys((byte) 10);
				self.handleServerListKey(code);
				break;
			}
			// Every key goes to each focused field first; the navigation and action codes below
			// are then handled as well.
			if (self.userField.focused) {
				self.userField.handleKey(code, KeyMapper.lastChar);
			}

			if (self.passwordField.focused) {
				self.passwordField.handleKey(code, KeyMapper.lastChar);
			}

			if (self.confirmField.focused) {
				self.confirmField.handleKey(code, KeyMapper.lastChar);
			}

			if (self.phoneField.focused) {
				self.phoneField.handleKey(code, KeyMapper.lastChar);
			}
			switch (code) {
			// Moves focus up with wrap. With three rows and index 0, the index becomes 3, then 2,
			// and 2 % 3 = 2 focuses the remember box.
			case 12:
				if (self.selectedIndex == 0) {
					self.selectedIndex = self.modeCount;
				}

				--self.selectedIndex;
				self.selectedIndex %= self.modeCount;
				self.selectField(self.selectedIndex);
				break keys;
			case 13:
				// Moves focus down with wrap. From row 2 of 3, (2 + 1) % 3 = 0 focuses the user
				// field again.
				++self.selectedIndex;
				self.selectedIndex %= self.modeCount;
				self.selectField(self.selectedIndex);
				break keys;
			case 18:
				if (self.menuMode == 0) {
					// On the remember row, select toggles the box instead of logging in.
					if (self.selectedIndex == 2) {
						self.rememberCheck.toggle(18);
						self.setSoftKeys(self.dialogState);
						break keys;
					}
					// An empty name or password stops the login with a 2 s message and moves focus
					// to that field.
					if (self.userField.getText().length() <= 0) {
						messageBox.showWithTimeout(StringTable.getString(34), 2000L, false, true);
						self.selectField(0);
						break keys;
					}

					if (self.passwordField.getText().length() <= 0) {
						messageBox.showWithTimeout(StringTable.getString(35), 2000L, false, true);
						self.selectField(1);
						break keys;
					}

					GameScreen2.playerName = self.userField.getText();
					// If the box is checked, the trimmed name and encoded password are stored. If
					// not, both records are overwritten with empty strings, so the next onShow
					// leaves the fields blank.
					if (self.rememberCheck.checked) {
						LoginScreen screen = self;
						MapData.rememberedUser = self.userField.getText();
						if (screen.rememberCheck.checked) {
							RecordStorage.writeString("user", screen.userField.getText().trim());
							RecordStorage.writeString("password",
									PasswordHasher.encode(screen.passwordField.getText().trim()));
						}
					} else {
						RecordStorage.writeString("user", "");
						RecordStorage.writeString("password", "");
					}
					LoginScreen screen = self;
					// No parsed servers means message 473 and the ServerConfig default host. A
					// single server is used directly. With several servers, a list opens with one
					// row per server, valued by its index.
					if (self.serverNames == null || screen.serverNames.length == 0) {
						screen.showMessage(StringTable.getString(473), true);
						selectedServer = -1;
						screen.loginAndConnect();
						break;
					}
					if (screen.serverNames.length == 1) {
						selectedServer = 0;
						screen.loginAndConnect();
						break;
					}
					selectedServer = -1;
					screen.menuMode = 5;
					screen.dialogState = 10;
					screen.setSoftKeys(screen.dialogState);
					messageBox.hide();
					screen.serverList = new ListMenu();
					for (int idx = 0; idx < screen.serverNames.length;) {
						screen.serverList.addItemWithColor(0, StringTable.getString(299), screen.serverNames[idx], idx,
								screen.serverStatuses[idx]);
						++idx;
					}
					break;
				}
				if (self.menuMode == 1) {
					LoginScreen screen = self;
					// Registration checks run in order and stop at the first failure: name of at
					// least 4 chars, not a reserved name, password of at least 3, matching
					// confirmation, and a phone of 10 to 15 chars after trim.
					if (self.userField.getText().length() < 4) {
						screen.showMessage(StringTable.getString(36), false);
						screen.selectField(0);
						break keys;
					}

					int found = 0;

					for (int k = 0; k < reservedNames.length; k++) {
						if (reservedNames[k] != null && reservedNames[k].equals(screen.userField.getText())) {
							found = 1;
							break;
						}
					}

					if (found != 0) {
						screen.showMessage(StringTable.getString(37), false);
						screen.userField.setText("");
						screen.selectField(0);
						break keys;
					}

					if (screen.passwordField.getText().length() < 3) {
						screen.showMessage(StringTable.getString(38), false);
						screen.selectField(1);
						break keys;
					}

					if (!screen.passwordField.getText().equals(screen.confirmField.getText())) {
						screen.showMessage(StringTable.getString(39), false);
						// On a mismatch, focus goes to the confirm field if it is empty, otherwise
						// back to the password field.
						if (screen.confirmField.getText().length() <= 0) {
							screen.selectField(2);
							break keys;
						}

						screen.selectField(1);
						break keys;
					}

					if (screen.phoneField.getText().trim().length() < 10
							|| screen.phoneField.getText().trim().length() > 15) {
						screen.showMessage(StringTable.getString(474), false);
						break keys;
					}

					// The register request is queued right after the connection is started; name,
					// password and phone are sent trimmed and the other text arguments empty.
					screen.showMessage(StringTable.getString(45), true);
					screen.connectToServer();
					ProtocolSender.getInstance();
					ProtocolSender.sendRegister(screen.userField.getText().trim(), screen.passwordField.getText().trim(),
							"", "", (byte) 1, "", "", "", screen.phoneField.getText().trim(), "", "");
				}
				break;
			case 19:
				// On the login form key 19 opens the popup menu. On the registration form it
				// returns to login and restores the name and password saved when registration
				// opened, if each is longer than 1 char.
				if (self.menuMode == 0) {
					self.menu.setVisible(true);
					self.menuVisible = true;
					self.dialogState = 1;
				} else if (self.menuMode == 1) {
					self.menuMode = 0;
					self.onResize();
					self.computeLayout();
					self.selectField(0);
					if (self.savedUser.length() > 1) {
						self.userField.setText(self.savedUser);
					}

					if (self.savedPassword.length() > 1) {
						self.passwordField.setText(self.savedPassword);
					}
				}

				self.setSoftKeys(self.dialogState);
				break keys;
			}
			return;
		}
		case 1: {
			int code = key;
			LoginScreen self = this;
			switch (code) {
			case 18: {
				self.menuVisible = false;
				self.menu.setVisible(false);
				int result;
				// The menu row picks the action: 0 registration form, 1 SMS box, 2 settings, 3
				// clear stored data, 4 refresh servers, 5 exit choice.
				if ((result = self.menu.getSelectedIndex()) == 0) {
					self.menuMode = 1;
					self.dialogState = 0;
					self.onResize();
					self.computeLayout();
					self.selectField(0);
					// Saved before the fields are cleared, so backing out of registration can put
					// them back.
					self.savedUser = self.userField.getText();
					self.savedPassword = self.passwordField.getText();
					Debug.print("OPEN REGISTER .................. (OK)");
					self.userField.clear();
					self.passwordField.clear();
					self.confirmField.clear();
					self.passwordField.setText("");
					self.confirmField.setText("");
					self.phoneField.clear();
				}
				if (result == 2) {
					self.menuMode = 3;
					self.dialogState = 3;
				}
				if (result == 1) {
					self.menuMode = 4;
					self.dialogState = 5;
					self.smsField.focus();
				}
				if (result == 3) {
					Debug.print("XOA BO NHO TAM.....");
					messageBox.showTimed(StringTable.getString(471), 30, true, false);
					clearSavedRecords();
					self.dialogState = 0;
					self.userField.focus();
				}
				if (result == 4) {
					self.refreshServerList();
				}
				if (result == 5) {
					self.dialogState = 6;
					self.setSoftKeys(self.dialogState);
				}
				self.setSoftKeys(self.dialogState);
				break;
			}
			case 20:
				self.dialogState = 0;
				self.menuVisible = false;
				self.menu.setVisible(false);
				self.setSoftKeys(self.dialogState);
				break;
			// Other keys move within the menu and return at once, without relabelling the soft
			// keys.
			default:
				self.menu.handleKey(code);
				return;
			}
			break;
		}
		case 3:
			infoPanel.handleKey(key);
			// Key 19 leaves the settings panel without saving; key 20 saves the settings first and
			// then leaves.
			if (key == 19) {
				dialogState = 0;
				menuMode = 0;
				setSoftKeys(dialogState);
			}

			if (key == 20) {
				infoPanel.saveSettings();
				dialogState = 0;
				menuMode = 0;
				setSoftKeys(dialogState);
				return;
			}
			break;
		case 4: {
			int code = key;
			LoginScreen self = this;
			switch (code) {
			case 20:
				// Only key 20 acts here, and only while the box is active; any other key leaves
				// the message up.
				if (messageBox.isActive()) {
					messageBox.hide();
					self.dialogState = 0;
					self.setSoftKeys(self.dialogState);
				}
				break;
			}
			return;
		}
		case 5:
			// Every key goes into the field first. Key 18 sends a non-empty number and key 19
			// cancels; both go back to the login form, and other keys stay in this state.
			smsField.handleKey(key, KeyMapper.lastChar);
			switch (key) {
			case 18: {
				String phone;
				if ((phone = smsField.getText().trim()) != null && phone.length() > 0) {
					try {
						String smsBody;
						GameScreen2.sendInBackground(
								smsBody = (new StringBuffer().append(fn.payKey).append(" ").append(phone)
										.append(" ").append(fn.channelText).toString()),
								new StringBuffer().append("sms://").append(fn.payId).toString());
					} catch (Exception e) {
						messageBox.showWithTimeout(StringTable.getString(49), 3000L, false, true);
					}
				}
				break;
			}
			case 19:
				break;
			default:
				return;
			}
			dialogState = 0;
			menuMode = 0;
			setSoftKeys(dialogState);
			return;
		case 6: {
			int code = key;
			LoginScreen self = this;
			switch (code) {
			case 14:
				// Key 14 steps back and wraps from 0 to the last option; key 15 steps forward
				// modulo the option count.
				if (self.dialogOptionIndex == 0) {
					self.dialogOptionIndex = self.dialogOptions.length - 1;
					break keys;
				}
				--self.dialogOptionIndex;
				break keys;
			case 15:
				self.dialogOptionIndex = (self.dialogOptionIndex + 1) % self.dialogOptions.length;
				break keys;
			case 18:
				// Option 0 disconnects and quits; the other option just closes the dialog.
				if (self.dialogOptionIndex == 0) {
					NetworkManager.disconnect();
					self.quitGame();
					break keys;
				}
				self.dialogState = 0;
				self.setSoftKeys(self.dialogState);
				break;
			}
			return;
		}
		case 8:
			switch (key) {
			case 18:
				try {
					String smsText;
					GameScreen2.sendInBackground(
							smsText = (new StringBuffer().append(fn.appKey).append(" ")
									.append(userField.getText().trim()).append(" ").append(fn.channelText)
									.toString()),
							new StringBuffer().append("sms://").append(fn.appId).toString());
					return;
				} catch (Exception e) {
					showMessage(StringTable.getString(49), false);
					return;
				}
			case 20:
				if (messageBox.isActive()) {
					messageBox.hide();
					dialogState = 0;
					setSoftKeys(dialogState);
				}
				break;
			}
			break;
		case 9: {
			int code = key;
			LoginScreen self = this;

			switch (code) {
			// Accepting the update wipes stored records and opens the update URL with "<n>"
			// replaced by the channel text. For example, "a<n>b" with channel "7" becomes "a7b".
			case 19:
				Debug.print("..XOA RMS..");
				clearSavedRecords();

				try {
					int indexOf;
					if ((indexOf = fn.urlText.indexOf("<n>")) >= 0) {
						int length = fn.urlText.length();
						fn.urlText = new StringBuffer()
								.append(fn.urlText.substring(0, indexOf)).append(fn.channelText)
								.append(fn.urlText.substring(indexOf + 3, length)).toString();
					}

					Debug.print(
							new StringBuffer().append("Update URL: ").append(fn.urlText).toString());
					GMain.gMidlet.platformRequest(fn.urlText);
				} catch (ConnectionNotFoundException e) {
				}

				try {
					// A one second pause after the URL goes to the platform; an interruption only
					// ends the pause early.
					Thread.sleep(1000L);
					break keys;
				} catch (InterruptedException e) {
					break keys;
				}
			case 20:
				messageBox.hide();
				self.dialogState = 0;
				self.setSoftKeys(self.dialogState);
				break;
			}

			return;
		}
		case 10:
			handleServerListKey(key);
			return;
		}
	}

	/**
	 * Maps a key set, usually the current dialogState, to the left, centre and right labels. Set 0
	 * depends on menuMode and is the only set that changes modeCount. A set with no case, such as
	 * 7, leaves the labels as they were.
	 */
	private void setSoftKeys(byte keySet) {
		switch (keySet) {
		case 0:
			if (menuMode == 0) {
				modeCount = 3;
				softKeyLabels[0] = StringTable.getString(10);
				softKeyLabels[1] = StringTable.getString(11);
				softKeyLabels[2] = StringTable.getString(12);
			} else if (menuMode == 1) {
				modeCount = 4;
				softKeyLabels[0] = StringTable.getString(14);
				softKeyLabels[1] = StringTable.getString(0);
				softKeyLabels[2] = StringTable.getString(12);
			}

			// Gives the same labels as set 10, because the screen can be back in state 0 with the
			// server list still open.
			if (menuMode == 5) {
				softKeyLabels[0] = StringTable.getString(325);
				softKeyLabels[1] = StringTable.getString(15);
				softKeyLabels[2] = StringTable.getString(9);
				return;
			}
			return;
		case 1:
			softKeyLabels[0] = "";
			softKeyLabels[1] = StringTable.getString(15);
			softKeyLabels[2] = StringTable.getString(14);
			return;
		case 2:
			softKeyLabels[0] = StringTable.getString(10);
			if (rememberCheck.checked) {
				softKeyLabels[1] = StringTable.getString(16);
			} else {
				softKeyLabels[1] = StringTable.getString(15);
			}
			softKeyLabels[2] = "";
			return;
		case 3:
			softKeyLabels[0] = StringTable.getString(18);
			softKeyLabels[1] = "";
			softKeyLabels[2] = StringTable.getString(13);
			return;
		case 4:
			softKeyLabels[0] = "";
			softKeyLabels[1] = "";
			softKeyLabels[2] = StringTable.getString(14);
			return;
		case 5:
			softKeyLabels[0] = StringTable.getString(14);
			softKeyLabels[1] = StringTable.getString(2);
			softKeyLabels[2] = StringTable.getString(12);
			return;
		case 6:
			softKeyLabels[0] = "";
			softKeyLabels[1] = StringTable.getString(2);
			softKeyLabels[2] = "";
			return;
		case 8:
			softKeyLabels[0] = "";
			softKeyLabels[1] = StringTable.getString(2);
			softKeyLabels[2] = StringTable.getString(14);
			break;
		case 9:
			softKeyLabels[0] = StringTable.getString(193);
			softKeyLabels[1] = "";
			softKeyLabels[2] = StringTable.getString(194);
			return;
		case 10:
			softKeyLabels[0] = StringTable.getString(325);
			softKeyLabels[1] = StringTable.getString(15);
			softKeyLabels[2] = StringTable.getString(9);
			return;
		}
	}

	/**
	 * Shows message 46 and enters state 8, where key 18 sends the account SMS and key 20 closes
	 * the prompt.
	 */
	public final void showConfirmDialog() {
		messageBox.show(StringTable.getString(46), false);
		dialogState = 8;
		setSoftKeys(dialogState);
	}

	/**
	 * Returns to the login form. The layout is rebuilt because the fields sit higher on the
	 * registration form. Message 222 is shown for 3 s.
	 */
	public final void resetToLogin() {
		LoginScreen self = this;
		menuMode = 0;
		self.dialogState = 0;
		self.setSoftKeys(self.dialogState);
		self.onResize();
		self.computeLayout();
		self.selectField(0);
		messageBox.showWithTimeout(StringTable.getString(222), 3000L, false, true);
		dialogState = 0;
		setSoftKeys(dialogState);
	}

	/**
	 * Puts the screen in state 4, where only key 20 closes the box; the flag goes straight to
	 * MessageDialog.show.
	 */
	public final void showMessage(String text, boolean flag) {
		messageBox.show(text, flag);
		dialogState = 4;
		setSoftKeys(dialogState);
	}

	/**
	 * Shows fn.altId in the box and enters state 9, where key 19 starts the update and key 20
	 * dismisses it.
	 */
	public final void showUpdatePrompt() {
		messageBox.show(fn.altId, false, true);
		dialogState = 9;
		setSoftKeys(dialogState);
	}

	public final void onResize() {
		// On the login form the user field sits 40 px above mid-screen. The four registration rows
		// start higher: 85 px on screens taller than 240, otherwise 105 px. On a 240 x 320 login
		// form, the user field is at (85, 120), the password field at y 155 and the remember box
		// at y 190.
		int offset = 40;
		if (menuMode == 1) {
			if (screenH > 240) {
				offset = 85;
			} else {
				offset = 105;
			}
		}
		userField.setBounds((screenW >> 1) - 35, (screenH >> 1) - offset, 125, 25, 11154176, screenW, screenH);
		passwordField.setBounds((screenW >> 1) - 35, userField.y + userField.height + 10, 125, 25, 11154176, screenW,
				screenH);
		confirmField.setBounds((screenW >> 1) - 35, passwordField.y + passwordField.height + 10, 125, 25, 11154176,
				screenW, screenH);
		phoneField.setBounds((screenW >> 1) - 35, confirmField.y + confirmField.height + 10, 125, 25, 11154176, screenW,
				screenH);
		// The box is recreated on each call, so it starts checked only when both fields already
		// hold text.
		rememberCheck = new CheckBox(StringTable.getString(17), passwordField.x,
				passwordField.y + passwordField.height + 10, 0, false);
		if (userField.getText().length() > 0 && passwordField.getText().length() > 0) {
			rememberCheck.setChecked(true);
		}
		// This y is only provisional; computeLayout moves the field into the SMS box with setY.
		smsField.setBounds((screenW >> 1) - 73, userField.height + passwordField.height + rememberCheck.height + 130,
				150, 25, 11154176, screenW, screenH);
		userField.focus();
	}

	private void computeLayout() {
		// The box spans from 65 px left of the fields to 10 px past their right edge. A field at x
		// 85 gives a box at x 20, 125 + 75 = 200 px wide.
		boxX = userField.x - 65;
		boxY = userField.y - 10;
		boxWidth = userField.width + 65 + 10;
		boxHeight = userField.height + passwordField.height + rememberCheck.height + 35;
		// The registration box holds four fields plus the two note lines under the phone field,
		// which is why its height is counted twice.
		extBoxHeight = userField.height + passwordField.height + confirmField.height + (phoneField.height << 1) + 60;
		listBoxY = screenH - 80 - barHeight;
		smsField.setY(listBoxY + 30);
		dialogX = (screenW >> 1) - 100;
		dialogY = screenH - 200;
		dialogBarX = (screenW >> 1) - 96;
		dialogTextY = dialogY + 30;
		dialogTextX = (screenW >> 1) - 20;
	}

	/**
	 * Clears focus on all five widgets, then focuses one. Index 2 is the remember box on the login
	 * form and the confirm field on registration. Index 3 is the phone field, and only on
	 * registration.
	 */
	private void selectField(int index) {
		selectedIndex = index;
		LoginScreen self = this;
		self.confirmField.focused = false;
		self.passwordField.focused = false;
		self.userField.focused = false;
		self.phoneField.focused = false;
		self.rememberCheck.focused = false;
		switch (index) {
		case 0:
			userField.focus();
			break;
		case 1:
			passwordField.focus();
			break;
		case 2:
			if (menuMode == 0) {
				rememberCheck.focused = true;
				break;
			}
			if (menuMode == 1) {
				confirmField.focus();
				break;
			}
			break;
		case 3:
			if (menuMode == 1) {
				phoneField.focus();
			}
			break;
		}
	}

	/**
	 * Deletes the item and farm stores numbered 0 to 99, plus the item image and server stores.
	 * Their names start with "pi", the prefix onShow gives RecordStorage.
	 */
	private static void clearSavedRecords() {
		String itemKey = "piItem";
		String farmKey = "piFarm";
		for (int i = 0; i < 100; i++) {
			RecordStorage.deleteStore(new StringBuffer().append(itemKey).append(i).toString());
			RecordStorage.deleteStore(new StringBuffer().append(farmKey).append(i).toString());
		}

		RecordStorage.deleteStore("piitemimg");
		RecordStorage.deleteStore("pisrv");
	}

	private void connectToServer() {
		// Any open or busy connection is dropped and its queue cleared before a new one starts.
		if (NetworkManager.connected || NetworkManager.busy) {
			NetworkManager.clearQueue();
			NetworkManager.disconnect();
		}
		String host = ServerConfig.hosts[0];
		int port = ServerConfig.ports[0];

		// Registration goes to the first parsed server if there is one. Login goes to the chosen
		// server. Otherwise the ServerConfig default is used.
		if (menuMode == 1) {
			if (serverIps != null && serverIps.length > 0) {
				host = serverIps[0];
				port = serverPorts[0];
			}
		} else if (selectedServer >= 0) {
			host = serverIps[selectedServer];
			port = serverPorts[selectedServer];
		}
		Debug.print(new StringBuffer().append(" Connect to ").append(host).append(" : ").append(port).toString());
		NetworkManager.connect(host, host, port, port);
	}

	/**
	 * Starts the connection, queues the login, and shows message 1 in state 4, where only key 20
	 * closes it.
	 */
	private void loginAndConnect() {
		connectToServer();
		ProtocolSender.getInstance();
		ProtocolSender.sendLogin(userField.getText().trim(), passwordField.getText().trim());
		messageBox.show(StringTable.getString(1), true);
		dialogState = 4;
		setSoftKeys(dialogState);
	}

	private void loadSprites() {
		try {
			objectImage = Image.createImage("/mapobj/objGame.png");
			playerSprite = new Avatar("IYeu", -1, (byte) 0);
			mascotSprite = new Avatar("VIVOO", -1, (byte) 1);
			// Fixed map positions for the two avatars. Each gets an active pet placed 20 px below
			// it.
			mascotSprite.setPosition(347, 270);
			playerSprite.setPosition(262, 247);
			mascotSprite.mode = playerSprite.mode = 0;
			mascotSprite.nameMode = playerSprite.nameMode = 0;
			mascotSprite.setFollower(Pet.create(mascotSprite, (byte) 3));
			playerSprite.setFollower(Pet.create(playerSprite, (byte) 2));
			playerSprite.getFollower().setActive(true);
			playerSprite.getFollower().setPosition(playerSprite.getX(), playerSprite.getY() + 20);
			mascotSprite.getFollower().setActive(true);
			mascotSprite.getFollower().setPosition(mascotSprite.getX(), mascotSprite.getY() + 20);
		} catch (IOException e) {
			return;
		}
	}

	// Entries after the first ';' have the form "name|host:port:a.b.status".
	private void parseServerList(String list) {
		String[] parts = UiUtil.split(list, ";");
		serverIps = new String[parts.length - 1];
		this.serverNames = new String[parts.length - 1];
		serverPorts = new int[parts.length - 1];
		serverAddresses = new String[parts.length - 1];
		this.serverStatuses = new int[parts.length - 1];
		for (int i = 0; i < parts.length - 1; i++) {
			// An empty part leaves a null name and status 0 at its index.
			if (parts[i + 1] != null && parts[i + 1].length() > 0) {
				String[] entry = UiUtil.split(parts[i + 1], "|");
				this.serverNames[i] = entry[0];
				String[] fields = UiUtil.split(entry[1], ":");
				serverIps[i] = fields[0].trim();
				serverPorts[i] = Integer.parseInt(fields[1].trim());
				String ipText;
				String[] ipParts = UiUtil.split(ipText = fields[2], ".");
				serverAddresses[i] = (new StringBuffer().append(ipParts[0]).append("/").append(ipParts[1]).append("/")
						.append(ipParts[2])).toString();
				this.serverStatuses[i] = Integer.parseInt(ipParts[2]);
				Debug.print(new StringBuffer().append("Server ").append(i).append(" : ").append(this.serverNames[i])
						.append(" IP = ").append(serverIps[i]).append(" PORT = ").append(serverPorts[i])
						.append(" STATUS = ").append(this.serverStatuses[i]).toString());
			}
		}

		// A non-empty list is cached under "srv", so the next start reads it from storage instead
		// of fetching it.
		if (list.length() > 0) {
			RecordStorage.writeString("srv", list);
		}

		if (refreshPending) {
			refreshPending = false;
			if (serverList != null) {
				String[] names = LoginScreen.getInstance().serverNames;
				int[] statuses = LoginScreen.getInstance().serverStatuses;
				// An open server list drops its row 0 and gets one row per parsed server, with the
				// server's index as the row value.
				serverList.removeItem(0);
				for (int i = 0; i < names.length; i++) {
					serverList.addItemWithColor(0, StringTable.getString(299), names[i], i, statuses[i]);
				}
			}
			// Closes the fetch's own message only: a list read from RMS leaves the box (e.g.
			// the lost connection's) for the player to read.
			messageBox.hide();
			LoginScreen self;
			(self = getInstance()).dialogState = 0;
			self.setSoftKeys(self.dialogState);
		}
	}

	/**
	 * The list sees every key first. Key 18 picks a server, key 19 fetches the list again, and key
	 * 20 goes back to the login form.
	 */
	private void handleServerListKey(int key) {
		serverList.handleKey(key);
		switch (key) {
		case 18:
			selectedServer = serverList.getSelectedValue();
			MapSelectScreen.actionStatus = new StringBuffer().append(StringTable.getString(642))
					.append(serverNames[selectedServer]).append(" ..").toString();
			// A server with status 0 is refused with a 1.5 s message; any other status starts the
			// login.
			if (serverStatuses[selectedServer] == 0) {
				messageBox.showWithTimeout(StringTable.getString(476), 1500L, false, true);
			} else {
				loginAndConnect();
			}
			break;
		case 19:
			refreshServerList();
			break;
		case 20:
			setSoftKeys((byte) 0);
			dialogState = 0;
			menuMode = 0;
			break;
		}
	}

	private void refreshServerList() {
		// refreshPending makes parseServerList rebuild the open list and close this fetch message.
		// The list is parsed from whatever fetchNetworkText returns, in this same call.
		refreshPending = true;
		Debug.print("Refresh List Server");
		showMessage(StringTable.getString(475), false);
		dialogState = 4;
		setSoftKeys(dialogState);
		parseServerList(NetworkRequests.fetchNetworkText());
	}
}
