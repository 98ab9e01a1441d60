/*
 * Decodes server reply packets and applies their fields to the client's static game state and
 * screens. process reads the command kind and the packet's module field, which it stores in mode.
 * A switch then handles short replies inline or passes the packet to one of the private handle
 * methods. Each reader pulls fields with PacketIo or packet.getBuffer() in a fixed order, so the
 * read order must match the server's write order exactly. Handlers share state through static
 * fields of GameScreen, GameScreen2, RaceScreen, MatchController and MenuState, and several of
 * them branch on mode, so mode must be set before dispatch.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Processes incoming network packets from the game server.
 * 
 * <pre>
 * Parses the data fields of every incoming command and updates
 * the matching game state and screens in response.
 * </pre>
 */
public final class PacketHandler extends Command {

	/** Singleton instance */
	private static PacketHandler instance = null;

	/** Reference to the protocol sender */
	private static ProtocolSender session;

	/** Size field of the packet being processed; also tells the room type (33 or 333) */
	private static int mode;

	/**
	 * Written by the -121 handler from the packet's module field, the same value process stores in
	 * mode; public so other classes can read it.
	 */
	public static int lastValue;
	/**
	 * Holds the first string of a -121 invitation (result 2); it is passed to
	 * CountdownTimer.parseLevelLabel when the invitation text is built.
	 */
	public static String lastName;

	/**
	 * Returns the singleton instance, creating it if necessary.
	 * 
	 * @return the PacketHandler instance
	 */
	public static PacketHandler getInstance() {
		// The instance is created on the first call, and every later call returns that same
		// object.
		if (instance == null) {
			instance = new PacketHandler();
		}
		return instance;
	}

	/**
	 * Hands the close straight to ProtocolSender's static disconnect routine; this object keeps no
	 * connection state of its own.
	 */
	public final void close() {
		ProtocolSender.disconnectToServer();
	}

	/**
	 * Opening does not connect here; it only asks ProtocolSender to return the client to its login
	 * screen.
	 */
	public final void open() {
		ProtocolSender.resetToLoginScreen();
	}

	/**
	 * Sets the protocol sender session reference.
	 * 
	 * @param newSession the ProtocolSender instance
	 */
	public static void setSession(ProtocolSender newSession) {
		// The reference is static, so the last call replaces it for every handler.
		session = newSession;
	}

	/**
	 * Main packet processor. Dispatches incoming commands to appropriate handlers.
	 * 
	 * @param packet The incoming data packet
	 */
	protected final void process(DataPacket packet) {
		// Both values are read before the switch; mode is kept in a static field because helpers
		// such as handleChatUpdate and handleGameResult read it instead of taking it as an
		// argument.
		int command = packet.getKind();
		mode = packet.getModule();
		Debug.print("[NETWORK - RECIEVED] : Command = " + command);
		// Any exception thrown while reading fields or updating screens ends up in the catch at
		// the bottom, which logs the message and drops the rest of the packet, so state already
		// written before the failure stays as it was.
		try {
			switch (command) {
				case -899:
					handleImageCache(packet);
					return;
				case -522:
					handleBonusResult(packet);
					return;
				case -513:
					handleRedeemResult(packet);
					return;
				case -512:
					handleTopList(packet);
					return;
				case -510:
					handleGiftResult(packet);
					return;
				case -507:
					handleNoticeResult(packet);
					return;
				case -501:
					handlePetRelease(packet);
					return;
				case -498:
					handleTicketResult(packet);
					return;
				case -497:
					handleEventAward(packet);
					return;
				case -495:
					handleEventTop(packet);
					return;
				case -489:
					handlePetStatus(packet);
					return;
				// A boolean success flag comes first. On success an int of seconds follows and is
				// shown between strings 386 and 337, for example 30 gives string 386, then "30",
				// then string 337; on failure string 387 is shown. Both paths go back to race
				// state 0.
				case -463: {
					boolean success = PacketIo.readBoolean(packet);
					// The getInstance() result is discarded here and throughout the race handlers;
					// it comes before each static RaceScreen call, so only its side effects
					// matter.
					RaceScreen.getInstance();
					RaceScreen.hideMessage();
					if (success) {
						int seconds = PacketIo.readInt(packet);
						RaceScreen.getInstance();
						RaceScreen.showTimedMessage(-1, StringTable.getString(386) + seconds + StringTable.getString(337), false, false);
						RaceScreen.getInstance();
						RaceScreen.queueState(0);
						// Breaking out of the switch reaches the return after it, so this has the
						// same effect as returning.
						break;
					}
					RaceScreen.getInstance().showMessageText(-1, StringTable.getString(387), false);
					RaceScreen.getInstance();
					RaceScreen.queueState(0);
					return;
				}
				// A result of -1 means the race could not start and string 385 is shown; any other
				// value is handed to startRace as is.
				case -462: {
					RaceScreen.getInstance();
					RaceScreen.hideMessage();
					int result;
					if ((result = PacketIo.readInt(packet)) == -1) {
						RaceScreen.getInstance().showMessageText(-1, StringTable.getString(385), false);
						break;
					}
					RaceScreen.getInstance().startRace(result);
					return;
				}
				case -461:
					RaceScreen.getInstance().setTimer(PacketIo.readLong(packet));
					return;
				case -459:
					handleRaceRankings(packet);
					return;
				case -458:
					handleRaceRoster(packet);
					return;
				// On failure the server's own text is shown under message id 192 and the screen is
				// queued to state 2. Both paths then recompute raceTime and refresh the balance.
				case -453: {
					boolean success = PacketIo.readBoolean(packet);
					if (!success) {
						String message = PacketIo.readString(packet);
						RaceScreen.getInstance().showMessageText(192, message, false);
						RaceScreen.getInstance();
						RaceScreen.queueState(2);
					}
					// raceTime becomes the current clock minus its previous value. For example, a
					// stored 1,000 with a clock of 5,000 gives 4,000, which showBalance then
					// receives. The same three-line step follows several race replies below.
					RaceScreen.raceTime = System.currentTimeMillis() - RaceScreen.raceTime;
					RaceScreen.getInstance();
					RaceScreen.showBalance(RaceScreen.raceTime);
					return;
				}
				case -451: {
					String name = PacketIo.readString(packet);
					RaceScreen.getInstance().markOwned(name);
					return;
				}
				case -449: {
					// The wire field is a 32-bit int; it is widened to long only because
					// showTimeout takes a long.
					long value = PacketIo.readInt(packet);
					RaceScreen.getInstance().showTimeout(value);
					return;
				}
				// On success a code follows: code 1 replays RaceScreen.lastTimeout, and code 2
				// reads a name, shows it between strings 381 and 382, and resets the odds display.
				// On failure a name and a picked flag follow. The flag is stored for that entry
				// either way, but the timed message (name plus string 383) appears only when the
				// flag is true.
				case -448: {
					boolean success = PacketIo.readBoolean(packet);
					if (success) {
						int code;
						if ((code = PacketIo.readInt(packet)) == 1) {
							RaceScreen.getInstance().showTimeout(RaceScreen.lastTimeout);
						}
						if (code == 2) {
							String name = PacketIo.readString(packet);
							String message = StringTable.getString(381) + name + StringTable.getString(382);
							RaceScreen.getInstance().showMessageText(-1, message, false);
							RaceScreen.getInstance();
							RaceScreen.resetShowOdds(true);
						}
					} else {
						String name = PacketIo.readString(packet);
						boolean picked;
						if (picked = PacketIo.readBoolean(packet)) {
							RaceScreen.getInstance();
							RaceScreen.showTimedMessage(-1, name + StringTable.getString(383), false, true);
						}
						RaceScreen.getInstance();
						RaceScreen.setEntryFlag(name, picked);
					}
					RaceScreen.raceTime = System.currentTimeMillis() - RaceScreen.raceTime;
					RaceScreen.getInstance();
					RaceScreen.showBalance(RaceScreen.raceTime);
					return;
				}
				// On success the sub-code picks a message: 1 gives 189, 3 gives 311, and any other
				// code shows nothing. On failure a long amount follows; it is shown under id 312
				// and stored in RaceScreen.betAmount.
				case -447: {
					boolean success = PacketIo.readBoolean(packet);
					if (success) {
						switch (PacketIo.readInt(packet)) {
							case 1:
								RaceScreen.getInstance().showMessage(189, false);
								break;
							case 3:
								RaceScreen.getInstance().showMessage(311, false);
								break;
							default:
								break;
						}
					} else {
						long amount = PacketIo.readLong(packet);
						RaceScreen.getInstance().showMessageText(312, "" + amount, false);
						RaceScreen.betAmount = amount;
					}
					RaceScreen.raceTime = System.currentTimeMillis() - RaceScreen.raceTime;
					RaceScreen.getInstance();
					RaceScreen.showBalance(RaceScreen.raceTime);
					return;
				}
				// On success, code 1 queues race state 2 and code 2 shows message 308. On failure
				// the named entry is removed from the race list before the timed notice (name plus
				// string 384) appears.
				case -446: {
					RaceScreen.getInstance();
					RaceScreen.hideMessage();
					boolean success = PacketIo.readBoolean(packet);
					if (success) {
						int code;
						if ((code = PacketIo.readInt(packet)) == 1) {
							RaceScreen.getInstance();
							RaceScreen.queueState(2);
						}
						if (code == 2) {
							RaceScreen.getInstance().showMessage(308, false);
						}
					} else {
						String name = PacketIo.readString(packet);
						RaceScreen.getInstance();
						RaceScreen.removeEntry(name);
						RaceScreen.getInstance();
						RaceScreen.showTimedMessage(-1, name + StringTable.getString(384), false, true);
					}
					RaceScreen.raceTime = System.currentTimeMillis() - RaceScreen.raceTime;
					RaceScreen.getInstance();
					RaceScreen.showBalance(RaceScreen.raceTime);
					return;
				}
				case -445:
					handleRacePlayers(packet);
					return;
				case -444:
					handleRaceIds(packet);
					return;
				case -443:
					handleRaceHistory(packet);
					return;
				case -442:
					handleRaceResults(packet);
					return;
				case -441:
					handleRaceChoices(packet);
					return;
				// Any value other than -1 is a pet kind. It is narrowed to byte, so a value above
				// 127 wraps (200 becomes -56), and the screen moves to race state 8. A value of -1
				// shows message 290.
				case -440: {
					RaceScreen.getInstance();
					RaceScreen.hideMessage();
					int kind;
					if ((kind = PacketIo.readInt(packet)) != -1) {
						RaceScreen.setPetKind((byte) kind);
						RaceScreen.getInstance();
						RaceScreen.queueState(8);
						break;
					}
					RaceScreen.getInstance().showMessage(290, false);
					return;
				}
				// These two commands are accepted without reading any fields or changing any
				// state.
				case -439:
				case -8:
					return;
				case -438:
					handleStats(packet);
					return;
				// A status byte decides the outcome. -1 records result -1 with string 379 and
				// starts a new round. 0 only shows string 378. Any other status is followed by a
				// slot byte and an int amount.
				case -437: {
					switch (PacketIo.readByte(packet)) {
						case -1:
							WheelScreen.instance.setResult(-1, StringTable.getString(379));
							WheelScreen.instance.beginRound();
							break;
						case 0:
							WheelScreen.instance.showMessage(StringTable.getString(378), false);
							break;
						default: {
							byte slot = PacketIo.readByte(packet);
							int amount = PacketIo.readInt(packet);
							// Labels are indexed at slot + 1, so slot 0 uses sectorLabels[1] and a
							// slot of -1 would use entry 0. The amount is formatted by
							// CountdownTimer.formatGrouped and framed by strings 380, 377 and 337.
							WheelScreen.instance.setResult(slot, StringTable.getString(380) + WheelScreen.sectorLabels[slot + 1]
									+ StringTable.getString(377) + CountdownTimer.formatGrouped(amount) + StringTable.getString(337));
							WheelScreen.instance.beginRound();
							return;
						}
					}
					break;
				}
				// A non-zero result byte means success. If a row is selected while the inventory
				// is on tab 3, that item is selected again so the panel reflects the change. A
				// zero byte shows the generic message 246.
				case -432: {
					byte result;
					if ((result = PacketIo.readByte(packet)) != 0) {
						int selected;
						if ((selected = GameScreen2.instance.getSelectedIndex()) != -1 && GameScreen2.instance.getInventory().getTab() == 3) {
							GameScreen2.instance.getInventory().selectItem(selected);
						}
						GameScreen2.instance.showTimedMessage(StringTable.getString(265), 3000, false);
						break;
					}
					GameScreen2.instance.showMessage(StringTable.getString(246), false);
					return;
				}
				// GameScreen2.positionX is used here as the stored level. The banner and the
				// update only happen when the new level is higher: with positionX 4, a level of 5
				// shows the banner and stores 5, and a second packet with level 5 only refreshes
				// the info text.
				case -431: {
					int level = PacketIo.readInt(packet);
					GameScreen2.positionY = PacketIo.readInt(packet);
					if (level > GameScreen2.positionX) {
						Debug.print("level up to " + level);
						GameScreen2.positionX = level;
						GameScreen2.instance.startBanner(level);
					}
					GameScreen2.instance.setInfoText(level, GameScreen2.positionY);
					return;
				}
				case -430:
					handleItemList(packet);
					return;
				// The record is user id, result, item id, category and status. A status above 0
				// equips itemId; otherwise the slot is set to 0. Categories 7, 14 and 20 share
				// slot 8, 12 drives startBoost and 13 drives startDrive.
				case -429: {
					int userId = PacketIo.readInt(packet);
					int result = PacketIo.readInt(packet);
					int itemId = PacketIo.readInt(packet);
					int category = PacketIo.readInt(packet);
					int status = PacketIo.readInt(packet);
					Debug.print(userId + " update item status " + status + " item " + itemId);
					// For another player only the avatar is updated. If the user is not found or
					// the category is not listed, nothing happens.
					if (userId != GameScreen2.playerId) {
						Avatar avatar;
						if ((avatar = UserManager.getInstance().getUserById(userId)) != null) {
							switch (category) {
								case 2:
									avatar.setSlot1(status > 0 ? itemId : 0);
									return;
								case 3:
									avatar.setSlot0(status > 0 ? itemId : 0);
									return;
								case 4:
									avatar.setSlot5(status > 0 ? itemId : 0);
									return;
								case 7:
								case 14:
								case 20:
									avatar.setSlot8(status > 0 ? itemId : 0);
									return;
								case 12:
									avatar.startBoost(status > 0 ? itemId : 0);
									return;
								case 13:
									avatar.startDrive(status > 0 ? itemId : 0);
									return;
								case 17:
									avatar.setSlot10(status > 0 ? itemId : 0);
									break;
								case 21:
									avatar.setSlot6(status > 0 ? itemId : 0);
									return;
								case 22:
									avatar.setSlot7(status > 0 ? itemId : 0);
									return;
								default:
									break;
							}
						}
						break;
					}
					// For the own player the result decides the outcome: 0 shows the generic
					// failure 246, 2 shows 266, 1 updates the inventory panel and the equipped
					// fields below, and any other value is ignored.
					switch (result) {
						case 0:
							GameScreen2.instance.showMessage(StringTable.getString(246), false);
							break;
						case 1: {
							int selected;
							// The panel is updated only when a row is selected. On tab 2 the
							// selected item is removed from the list. On tab 3 the selected
							// equipped item goes back to the available list, and the item
							// previously stored for the same category is removed first.
							if ((selected = GameScreen2.instance.getSelectedIndex()) != -1) {
								int panelMode;
								if ((panelMode = GameScreen2.instance.getInventory().getTab()) == 2) {
									Item item = GameScreen2.instance.getInventory().getItemAt(selected);
									GameScreen2.instance.getInventory().removeItem(item);
								} else if (panelMode == 3) {
									Item item = GameScreen2.instance.getInventory().getEquippedAt(selected);
									int equippedId = 0;
									// Maps the category to the GameScreen2 field that holds the
									// item id currently equipped in that slot; unknown categories
									// leave equippedId at 0.
									switch (category) {
										case 2:
											equippedId = GameScreen2.hairColor;
											break;
										case 3:
											equippedId = GameScreen2.bodyStyle;
											break;
										case 4:
											equippedId = GameScreen2.currentMapId;
											break;
										case 7:
										case 14:
										case 20:
											equippedId = GameScreen2.headStyle;
											break;
										case 12:
											equippedId = GameScreen2.accessory;
											break;
										case 13:
											equippedId = GameScreen2.accessory2;
											break;
										case 17:
											equippedId = GameScreen2.noseStyle;
											break;
										case 21:
											equippedId = GameScreen2.eyeStyle;
											break;
										case 22:
											equippedId = GameScreen2.shoeStyle;
											break;
										default:
											break;
									}
									// The previous item is looked up only when a slot had one
									// (equippedId != 0). getItemAt receives that stored id, not
									// the selected row index.
									if (category != 0) {
										if (equippedId != 0) {
											Item previous = GameScreen2.instance.getInventory().getItemAt(equippedId);
											GameScreen2.instance.getInventory().removeItem(previous);
										}
										GameScreen2.instance.getInventory().addAvailable(item);
									}
								}
							}
							// Status 1 means equip: the item id goes both into the GameScreen2
							// field that tracks the slot and onto the player's avatar. Message 264
							// confirms it.
							if (status == 1) {
								switch (category) {
									case 2:
										GameScreen2.hairColor = itemId;
										GameScreen2.player.setSlot1(itemId);
										break;
									case 3:
										GameScreen2.bodyStyle = itemId;
										GameScreen2.player.setSlot0(itemId);
										break;
									case 4:
										GameScreen2.currentMapId = itemId;
										GameScreen2.player.setSlot5(itemId);
										break;
									case 7:
									case 14:
									case 20:
										GameScreen2.player.setSlot8(itemId);
										GameScreen2.headStyle = itemId;
										break;
									case 12:
										GameScreen2.accessory = itemId;
										GameScreen2.player.startBoost(itemId);
										break;
									case 13:
										GameScreen2.accessory2 = itemId;
										GameScreen2.player.startDrive(itemId);
										break;
									case 17:
										GameScreen2.player.setSlot10(itemId);
										GameScreen2.noseStyle = itemId;
										break;
									case 21:
										GameScreen2.player.setSlot6(itemId);
										GameScreen2.eyeStyle = itemId;
										break;
									case 22:
										GameScreen2.player.setSlot7(itemId);
										GameScreen2.shoeStyle = itemId;
										break;
									default:
										break;
								}
								GameScreen2.instance.messageBox.showTimed(StringTable.getString(264), 50, false, false);
								break;
							}
							// Any other status means unequip. Only the categories listed here are
							// reset to 0, so categories 2, 3 and 4 keep their current item on the
							// avatar. Message 263 confirms.
							switch (category) {
								case 7:
								case 14:
								case 20:
									GameScreen2.player.setSlot8(0);
									GameScreen2.headStyle = 0;
									break;
								case 12:
									GameScreen2.player.startBoost(0);
									GameScreen2.accessory = 0;
									break;
								case 13:
									GameScreen2.player.startDrive(0);
									GameScreen2.accessory2 = 0;
									break;
								case 17:
									GameScreen2.player.setSlot10(0);
									GameScreen2.noseStyle = 0;
									break;
								case 21:
									GameScreen2.player.setSlot6(0);
									GameScreen2.eyeStyle = 0;
									break;
								case 22:
									GameScreen2.player.setSlot7(0);
									GameScreen2.shoeStyle = 0;
									break;
								default:
									break;
							}
							GameScreen2.instance.messageBox.showTimed(StringTable.getString(263), 50, false, false);
							break;
						}
						case 2:
							GameScreen2.instance.showMessage(StringTable.getString(266), false);
							return;
						default:
							return;
					}
					break;
				}
				// The result and a flag are both read before branching. The flag is only consulted
				// for result 4, where 1 selects string 250 and any other value selects 251.
				case -428: {
					int result = PacketIo.readInt(packet);
					int flag = PacketIo.readInt(packet);
					switch (result) {
						case 0:
							GameScreen2.instance.showMessage(StringTable.getString(246), false);
							break;
						case 1:
							GameScreen2.instance.showTimedMessage(StringTable.getString(247), 3000, false);
							break;
						// A name follows only for result 2. The notice (strings 248 and 249, then
						// the name) goes to the toast when Settings.useToast is set, and to
						// GameScreen2's quick message otherwise.
						case 2: {
							String name = PacketIo.readString(packet);
							String message = StringTable.getString(248) + StringTable.getString(249) + name;
							if (Settings.useToast) {
								Toast.getInstance().reset();
								Toast.getInstance().show(message);
								break;
							}
							GameScreen2.instance.showQuickMessage(message, false, true);
							break;
						}
						case 3:
							GameScreen2.instance.showTimedMessage(StringTable.getString(252), 3000, false);
							break;
						case 4:
							if (flag == 1) {
								GameScreen2.instance.messageBox.showTimed(StringTable.getString(250), 50, false, true);
								break;
							}
							GameScreen2.instance.messageBox.showTimed(StringTable.getString(251), 50, false, true);
							return;
						default:
							return;
					}
					break;
				}
				case -427:
					handleOtherProfile(packet);
					return;
				// The leading int is read and discarded. When the departing name is the own
				// player's, shopId is set to -1, so later map-scoped packets, which compare their
				// map id against shopId, stop matching. For anyone else the user is removed, and
				// the nearest player and the selection are recomputed.
				case -420: {
					PacketIo.readInt(packet);
					String name = PacketIo.readString(packet);
					Debug.print(name + " leave map");
					if (name.equals(GameScreen2.getPlayer().getName())) {
						GameScreen2.shopId = -1;
						return;
					}
					UserManager.getInstance().removeUser(name);
					GameScreen2.instance.findNearestPlayer();
					UserManager.getInstance().showSelected();
					return;
				}
				case -419:
					handleMapJoin(packet);
					return;
				// The action value is applied only when the packet's map id equals the current
				// shopId; packets for other maps are dropped after being read.
				case -418: {
					int mapId = PacketIo.readInt(packet);
					int userId = PacketIo.readInt(packet);
					int action = PacketIo.readInt(packet);
					Debug.print("action: " + action);
					if (GameScreen2.shopId == mapId) {
						UserManager.getInstance().setUserValue(userId, action);
						return;
					}
					break;
				}
				// All fields of the new message are read before branching. When toasts are enabled
				// only a toast (string 330 plus the sender) is shown, and the message is not added
				// to GameScreen2's list.
				case -417: {
					Debug.print(".............................doResponseNewMessage ................");
					int messageId = PacketIo.readInt(packet);
					String senderName = PacketIo.readString(packet);
					int senderId = PacketIo.readInt(packet);
					String title = PacketIo.readString(packet);
					int type = PacketIo.readInt(packet);
					ServerDate date = PacketIo.readStats(packet);
					GameScreen2.instance.clearHelp();
					if (!Settings.useToast) {
						GameScreen2.instance.addMessage(messageId, senderName, senderId, title, type, date);
						break;
					}
					String message = StringTable.getString(330) + senderName;
					Toast.getInstance().reset();
					Toast.getInstance().show(message);
					return;
				}
				// These two commands share one layout, a single boolean: true shows confirmation
				// 267 for 3000 ms, false shows the generic 246.
				case -416:
				case -404:
					if (PacketIo.readBoolean(packet)) {
						GameScreen2.instance.showTimedMessage(StringTable.getString(267), 3000, false);
						return;
					}
					GameScreen2.instance.showMessage(StringTable.getString(246), false);
					return;
				case -407:
					MapSelectScreen.onConfirm(PacketIo.readInt(packet));
					return;
				case -406:
					handleMessageList(packet);
					return;
				// Reads cnt records into parallel arrays, one entry per record, and forwards them
				// together, so index i in every array describes the same item. A negative cnt
				// makes the array allocation throw, and the catch in process then drops the
				// packet.
				case -403: {
					int cnt = PacketIo.readInt(packet);
					int[] ids = new int[cnt];
					String[] names = new String[cnt];
					int[] mapIDs = new int[cnt];
					byte[] categories = new byte[cnt];
					byte[] rarities = new byte[cnt];
					int[] values = new int[cnt];
					int[] weight = new int[cnt];
					int[] hp = new int[cnt];
					int[] attack = new int[cnt];
					int[] defense = new int[cnt];
					int[] speed = new int[cnt];
					int[] hit = new int[cnt];
					int[] avoid = new int[cnt];
					int[] critHit = new int[cnt];
					boolean[] ableRide = new boolean[cnt];
					for (int i = 0; i < cnt; i++) {
						ids[i] = PacketIo.readInt(packet);
						names[i] = PacketIo.readString(packet);
						mapIDs[i] = PacketIo.readInt(packet);
						categories[i] = PacketIo.readByte(packet);
						rarities[i] = PacketIo.readByte(packet);
						values[i] = PacketIo.readInt(packet);
						weight[i] = PacketIo.readInt(packet);
						hp[i] = PacketIo.readInt(packet);
						attack[i] = PacketIo.readInt(packet);
						defense[i] = PacketIo.readInt(packet);
						speed[i] = PacketIo.readInt(packet);
						hit[i] = PacketIo.readInt(packet);
						avoid[i] = PacketIo.readInt(packet);
						critHit[i] = PacketIo.readInt(packet);
						ableRide[i] = PacketIo.readBoolean(packet);
					}
					ProtocolSender.getInstance();
					ProtocolSender.forwardBulkUpdate(ids, names, mapIDs, categories, rarities, values, weight, hp, attack, defense, speed, hit, avoid, critHit, ableRide);
					return;
				}
				// Only a leading 1 is followed by a count and a list of ids, which are passed to
				// sendIntArray. Any other value ends the packet.
				case -402: {
					if (PacketIo.readInt(packet) == 1) {
						int count = PacketIo.readInt(packet);
						int[] ids = new int[count];
						for (int i = 0; i < count; i++) {
							ids[i] = PacketIo.readInt(packet);
						}
						ProtocolSender.getInstance();
						ProtocolSender.sendIntArray(ids);
						return;
					}
					break;
				}
				// The code picks a message: 0 reads a name and appends it to string 242, 1 to 3
				// use strings 241, 244 and 245, and anything else uses 246. When page 23 is
				// showing, the message goes to GameScreen's dialog with a 2000 ms timeout;
				// otherwise GameScreen2 shows it.
				case -401: {
					switch (PacketIo.readInt(packet)) {
						case 0: {
							String name = PacketIo.readString(packet);
							if (Core.GameEngine.instance.getPageId() == 23) {
								GameScreen.instance.dialogBox.showWithTimeout(StringTable.getString(242) + name, 2000L, false, true);
								break;
							}
							GameScreen2.instance.showMessage(StringTable.getString(242) + name, false);
							break;
						}
						case 1:
							if (Core.GameEngine.instance.getPageId() == 23) {
								GameScreen.instance.dialogBox.showWithTimeout(StringTable.getString(241), 2000L, false, true);
								break;
							}
							GameScreen2.instance.showMessage(StringTable.getString(241), false);
							break;
						case 2:
							if (Core.GameEngine.instance.getPageId() == 23) {
								GameScreen.instance.dialogBox.showWithTimeout(StringTable.getString(244), 2000L, false, true);
								break;
							}
							GameScreen2.instance.showMessage(StringTable.getString(244), false);
							break;
						case 3:
							if (Core.GameEngine.instance.getPageId() == 23) {
								GameScreen.instance.dialogBox.showWithTimeout(StringTable.getString(245), 2000L, false, true);
								break;
							}
							GameScreen2.instance.showMessage(StringTable.getString(245), false);
							break;
						default:
							if (Core.GameEngine.instance.getPageId() == 23) {
								GameScreen.instance.dialogBox.showWithTimeout(StringTable.getString(246), 2000L, false, true);
								break;
							}
							GameScreen2.instance.showMessage(StringTable.getString(246), false);
							return;
					}
					break;
				}
				// Acts only when the named room is the one in GameScreen.slotName. It cancels the
				// match timer and speech bubble, clears MenuState for mode 333, and resets the
				// room flags and slot name. Then it either returns to the cached menu, when
				// TableGrid.items is set, or asks for the room list with a code built from score
				// and mode. Message 192 is shown last.
				case -320: {
					String roomName;
					if ((roomName = PacketIo.readString(packet)).equals(GameScreen.slotName)) {
						if (MatchController.timer != null) {
							MatchController.timer.cancel();
						}
						if (MatchController.speechBubble != null) {
							MatchController.speechBubble.stop();
						}
						if (mode == 333) {
							MenuState.getInstance();
							MenuState.clearAll();
						}
						GameScreen.transitioning = false;
						GameScreen.muted = false;
						MatchController.started = false;
						GameScreen.slotName = null;
						if (TableGrid.items != null) {
							GameScreen.instance.showMenuScreen();
						} else {
							ProtocolSender.getInstance();
							ProtocolSender.sendRequest300(EntryListPanel.formatCode(GameScreen.score, mode), mode);
						}
						GameScreen.instance.showMessage(StringTable.getString(192), false);
					}
					return;
				}
				case -318:
					handleRoomList(packet);
					return;
				case -186:
					handleRanking(packet);
					return;
				case -133:
					handleCoinNotice(packet);
					return;
				// A toggle byte comes first, then a text that is shown only when it is non-null
				// and non-empty. A toggle of 1 inverts restartFlag, so two such packets restore
				// the original value.
				case -122: {
					byte toggle = PacketIo.readByte(packet);
					String message;
					if ((message = PacketIo.readString(packet)) != null && message.length() > 0) {
						GameScreen.instance.dialogBox.showWithTimeout(message, 2000L, false, true);
					}
					if (toggle == 1) {
						GameScreen.restartFlag = !GameScreen.restartFlag;
						return;
					}
					break;
				}
				// The result picks a message: 0 shows string 202, 1 shows string 204, and 2 is an
				// invitation. The game label comes from mode: 33 uses string 207, 333 uses string
				// 374, and any other mode leaves it empty.
				case -121: {
					int result = PacketIo.readInt(packet);
					PacketHandler.lastValue = packet.getModule();
					if (result == 0) {
						GameScreen.instance.dialogBox.showWithTimeout(StringTable.getString(202), 1000L, false, false);
						break;
					}
					if (result == 1) {
						GameScreen.instance.dialogBox.showWithTimeout(StringTable.getString(204), 1000L, false, true);
						break;
					}
					if (result == 2) {
						String gameName = "";
						switch (mode) {
							case 33:
								gameName = StringTable.getString(207);
								break;
							case 333:
								gameName = StringTable.getString(374);
								break;
							default:
								break;
						}
						// The invitation's name and title are read only inside whichever branch
						// shows them. The notice goes to GameScreen when page 23 is in menu state,
						// otherwise to GameScreen2 when its level id is 301; if neither holds,
						// both strings stay unread and nothing is shown. Each "|" separates parts
						// of the notice text.
						if (GameScreen.instance != null && Core.GameEngine.instance.getPageId() == 23 && GameScreen.isMenuState()) {
							PacketHandler.lastName = PacketIo.readString(packet);
							String title = PacketIo.readString(packet);
							GameScreen.instance.showNotice(title + StringTable.getString(205) + "|" + gameName
									+ StringTable.getString(209) + CountdownTimer.parseLevelLabel(PacketHandler.lastName) + "|"
									+ StringTable.getString(206), false);
							break;
						}
						if (GameScreen2.instance != null && GameScreen2.instance.levelId == 301) {
							PacketHandler.lastName = PacketIo.readString(packet);
							String title = PacketIo.readString(packet);
							GameScreen2.instance.showExitPrompt(title + StringTable.getString(205) + "|" + gameName
									+ StringTable.getString(209) + CountdownTimer.parseLevelLabel(PacketHandler.lastName) + "|"
									+ StringTable.getString(206), false);
							return;
						}
					}
					return;
				}
				case -120:
					handleFriendList(packet);
					return;
				case -119:
					handleAlert(packet);
					return;
				case -118:
					GameScreen2.instance.showMessage(PacketIo.readString(packet), false);
					break;
				case -105:
					handleItemImages(packet);
					return;
				// A shop reply carries action, result, user id, item id, category and a pet-kind
				// byte, read in that order. For the own player the action picks the outcome: 0 is
				// a result notice (1 gives 250, otherwise 251), 1 equips the bought item, and 2, 3
				// and 4 show strings 255, 372 and 254.
				case -104: {
					int action = PacketIo.readInt(packet);
					int result = PacketIo.readInt(packet);
					int userId = PacketIo.readInt(packet);
					int itemId = PacketIo.readInt(packet);
					int category = PacketIo.readInt(packet);
					Debug.print("___________________________ SHOP: CATELOGY = " + category);
					byte petKind = PacketIo.readByte(packet);
					if (userId == GameScreen2.playerId) {
						switch (action) {
							case 0:
								if (result == 1) {
									GameScreen2.instance.messageBox.showTimed(StringTable.getString(250), 50, false, true);
									return;
								}
								GameScreen2.instance.messageBox.showTimed(StringTable.getString(251), 50, false, true);
								return;
							case 1:
								// For action 1 the category decides which GameScreen2 field and
								// avatar slot receive itemId; 7, 14 and 20 share slot 8. Category
								// 11 is a pet: petIndex becomes 1, the follower is created from
								// petKind and placed 20 units below the player.
								switch (category) {
									case 2:
										GameScreen2.hairColor = itemId;
										GameScreen2.player.setSlot1(itemId);
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(253), 50, false, false);
										return;
									case 3:
										GameScreen2.bodyStyle = itemId;
										GameScreen2.player.setSlot0(itemId);
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(253), 50, false, false);
										return;
									case 4:
										GameScreen2.currentMapId = itemId;
										GameScreen2.player.setSlot5(itemId);
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(256), 50, false, false);
										return;
									case 5:
										GameScreen2.hairStyle = itemId;
										GameScreen2.player.setSlot3(itemId);
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(257), 50, false, false);
										return;
									case 6:
										GameScreen2.avatarSlot = itemId;
										GameScreen2.player.setSlot2(itemId);
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(258), 50, false, false);
										return;
									case 7:
									case 14:
									case 20:
										GameScreen2.headStyle = itemId;
										GameScreen2.player.setSlot8(itemId);
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(253), 50, false, false);
										return;
									case 11:
										GameScreen2.petIndex = 1;
										GameScreen2.petType = petKind;
										GameScreen2.player.setFollower(Pet.create(GameScreen2.player, petKind));
										GameScreen2.player.getFollower().setActive(true);
										GameScreen2.player.getFollower().setPosition(GameScreen2.player.getX(), GameScreen2.player.getY() + 20);
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(253), 50, false, false);
										return;
									case 12:
										GameScreen2.accessory = itemId;
										GameScreen2.player.startBoost(itemId);
										Debug.print("BUY ITEM: FLYING ITEMS .................. ID = " + itemId);
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(253), 50, false, false);
										return;
									case 13:
										GameScreen2.accessory2 = itemId;
										GameScreen2.player.startDrive(itemId);
										Debug.print("BUY ITEM: SLIDING ITEMS ................. ID = " + itemId);
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(253), 50, false, false);
										return;
									case 17:
										GameScreen2.noseStyle = itemId;
										GameScreen2.player.setSlot10(itemId);
										Debug.print("BUY ITEM: BODY ITEMS ................. ID = " + itemId);
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(253), 50, false, false);
										return;
									case 21:
										GameScreen2.eyeStyle = itemId;
										GameScreen2.player.setSlot6(itemId);
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(253), 50, false, false);
										return;
									case 22:
										GameScreen2.shoeStyle = itemId;
										GameScreen2.player.setSlot7(itemId);
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(253), 50, false, false);
										return;
									default:
										GameScreen2.instance.messageBox.showTimed(StringTable.getString(253), 50, false, false);
										return;
								}
							case 2:
								GameScreen2.instance.messageBox.showTimed(StringTable.getString(255), 50, false, false);
								return;
							case 3:
								GameScreen2.instance.messageBox.showTimed(StringTable.getString(372), 50, false, false);
								return;
							case 4:
								GameScreen2.instance.messageBox.showTimed(StringTable.getString(254), 50, false, false);
								break;
							default:
								break;
						}
						break;
					}
					// another player bought a pet: show it following that player
					Avatar avatar;
					if (action == 1 && category == 11 && (avatar = UserManager.getInstance().getUserById(userId)) != null) {
						avatar.setFollower(Pet.create(avatar, petKind));
						avatar.getFollower().setActive(true);
						avatar.getFollower().setPosition(avatar.getX(), avatar.getY() + 20);
					}
					return;
				}
				case -102:
					handleShopItems(packet);
					return;
				case -80: {
					String message = PacketIo.readString(packet);
					GameScreen2.instance.showQuickMessage(message, false, true);
					return;
				}
				case -14:
					handleFlags(packet);
					return;
				// The int after the text is read and discarded; only the text reaches the toast,
				// and any earlier toast is reset first.
				case -13: {
					String message = PacketIo.readString(packet);
					PacketIo.readInt(packet);
					Toast.getInstance().reset();
					Toast.getInstance().show(message);
					return;
				}
				case -12:
					handleOwnProfile(packet);
					return;
				// The character was created. If ImageCache.loadItemCache fills the item cache, the
				// client moves to page 21; otherwise it sends sendRequestOne. handleImageCache,
				// run for command -899, also ends by moving to page 21.
				case -7:
					Debug.print("[ Create Character ]  ::Dang Ky Thanh Cong");
					ImageCache.loadItemCache();
					if (ImageCache.isItemCacheLoaded()) {
						Core.GameEngine.instance.changePage((short) 21, false);
						break;
					}
					NetworkRequests.sendRequestOne();
					return;
				case -6:
					handleCharacterInfo(packet);
					return;
				// Login details are stored in the order they arrive: player id, map flag, play
				// time, timer flag, points, one ignored int, and the SMS slot. A final true keeps
				// the login screen with message 47; false moves on to page 18.
				case -5: {
					GameScreen2.playerId = PacketIo.readInt(packet);
					GameScreen2.mapFlag = PacketIo.readBoolean(packet);
					int playTime = PacketIo.readInt(packet);
					Core.GameEngine.setPlayTime(playTime);
					Core.GameEngine.showTimer = PacketIo.readBoolean(packet);
					GameScreen2.points = PacketIo.readInt(packet);
					PacketIo.readInt(packet);
					GameScreen2.smsSlot = PacketIo.readInt(packet);
					if (PacketIo.readBoolean(packet)) {
						LoginScreen.getInstance().showMessage(StringTable.getString(47), true);
						return;
					}
					Core.GameEngine.instance.changePage((short) 18, false);
					return;
				}
				// Codes 0 and 2 to 6 map to fixed login messages; other codes show nothing. The
				// current page is cast to LoginScreen, so a different page makes the cast throw,
				// and the catch in process drops the packet.
				case -3: {
					switch (PacketIo.readInt(packet)) {
						case 0:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(223), false);
							break;
						case 2:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(365), false);
							break;
						case 3:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(366), false);
							break;
						case 4:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(368), false);
							break;
						case 5:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(367), false);
							break;
						case 6:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(369), false);
							return;
						default:
							return;
					}
					break;
				}
				// The password field comes before the username on the wire. Each is then replaced
				// in NetworkRequests by its PasswordHasher.hash result, so those fields hold
				// hashed text, not the received strings, before the login screen is reset.
				case -2:
					NetworkRequests.password = PacketIo.readString(packet);
					NetworkRequests.username = PacketIo.readString(packet);
					NetworkRequests.password = PasswordHasher.hash(NetworkRequests.password);
					NetworkRequests.username = PasswordHasher.hash(NetworkRequests.username);
					GameScreen2.playerId = PacketIo.readInt(packet);
					((LoginScreen) Core.GameEngine.instance.currentPage).resetToLogin();
					return;
				// The status code picks the login outcome. 1 reads two strings, discards the
				// second, and sets fn.altId to string 225 when the first is non-empty before
				// showing the update prompt. 4 stores the player id and asks for confirmation. The
				// other listed codes show fixed strings, and any unlisted code shows 224.
				case -1: {
					switch (PacketIo.readInt(packet)) {
						case 1: {
							String updateUrl = PacketIo.readString(packet);
							PacketIo.readString(packet);
							if (updateUrl.length() > 0) {
								fn.altId = StringTable.getString(225);
							}
							((LoginScreen) Core.GameEngine.instance.currentPage).showUpdatePrompt();
							break;
						}
						case 2:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(226), false);
							break;
						case 3:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(228), false);
							break;
						case 4:
							GameScreen2.playerId = PacketIo.readInt(packet);
							((LoginScreen) Core.GameEngine.instance.currentPage).showConfirmDialog();
							break;
						case 5:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(227), false);
							break;
						case 6:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(230), false);
							break;
						case 7:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(231), false);
							break;
						case 8:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(399), false);
							break;
						case 9:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(400), false);
							break;
						case 10:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(401), false);
							break;
						default:
							((LoginScreen) Core.GameEngine.instance.currentPage).showMessage(StringTable.getString(224), false);
							return;
					}
					break;
				}
				case 201:
					handleReward(packet);
					return;
				case 203:
					handleInvite(packet);
					return;
				// After an ignored int and string, the rank text comes before the user name on the
				// wire, but select takes the name first.
				case 207: {
					PacketIo.readInt(packet);
					PacketIo.readString(packet);
					String chatRank = PacketIo.readString(packet);
					String userName = PacketIo.readString(packet);
					MatchController.room.select(userName, chatRank);
					return;
				}
				// Stores the new MenuState mode with the current time as its start, then refreshes
				// the labels so they show it.
				case 213:
					MenuState.mode = PacketIo.readInt(packet);
					MenuState.startTime = System.currentTimeMillis();
					MenuState.getInstance().refreshLabels();
					return;
				case 301:
					handleLobbyList(packet);
					return;
				// The leading int and room string are skipped. Both names are normalised the same
				// way as every other player name before the card table receives them.
				case 304: {
					PacketIo.readInt(packet);
					PacketIo.readString(packet);
					String localUserName = normalizeName(PacketIo.readString(packet));
					String userName = normalizeName(PacketIo.readString(packet));
					boolean turnFlag = PacketIo.readBoolean(packet);
					CardTableScreen.getInstance().onTurnChanged(localUserName, userName, turnFlag);
					return;
				}
				case 307:
					handleChatUpdate(packet);
					return;
				// Texts that start with "@@" are treated as control messages and never reach the
				// chat display. A fee message such as "@@FEE:120" keeps everything from index 6,
				// here "120", and only in mode 33. "@@BUZZ" vibrates the device.
				case 308: {
					String roomName = PacketIo.readString(packet);
					String sender = normalizeName(PacketIo.readString(packet));
					String text = PacketIo.readString(packet);
					Debug.print("sender: " + sender);
					// "@@" prefixed texts are control messages, not chat
					if (text.startsWith("@@")) {
						if (text.startsWith("@@FEE")) {
							Debug.print("fee: " + text);
							if (mode == 33) {
								CardTableScreen.countText = text.substring(6);
								return;
							}
							break;
						}
						if (text.equals("@@BUZZ")) {
							GameScreen.vibrate();
							return;
						}
						// In mode 33 other control texts carry a digit at index 2 and a name from
						// index 4. For example "@@0:abc" gives kind 0 and the name "abc@", which
						// is queued in pendingMessages; kinds 1 and 2 go to reports. A non-digit
						// at index 2 makes parseInt throw, and the catch in process drops the
						// packet.
						if (mode == 33) {
							int kind = Integer.parseInt(text.substring(2, 3));
							String userName = normalizeName(text.substring(4));
							switch (kind) {
								case 0:
									GameScreen.pendingMessages.addElement(userName);
									return;
								case 1:
								case 2:
									GameScreen.reports.addElement(userName);
									break;
								default:
									break;
							}
						}
						break;
					}
					System.currentTimeMillis();
					// Plain chat is shown only for the room currently held in slotName; the sender
					// becomes the focused name before the text is set.
					if (roomName.equals(GameScreen.slotName)) {
						GameScreen.focusedName = sender;
						GameScreen.instance.setText(text);
					}
					return;
				}
				// What follows the skipped int and string depends on mode: mode 33 reads a full
				// start-of-game record for the card table, and mode 333 reads a single name that
				// becomes a MenuState event.
				case 309: {
					PacketIo.readInt(packet);
					PacketIo.readString(packet);
					if (mode == 33) {
						String localUserName = normalizeName(PacketIo.readString(packet));
						int grid = PacketIo.readInt(packet);
						byte[] items = PacketIo.readBytes(packet);
						String userName = normalizeName(PacketIo.readString(packet));
						boolean mine = PacketIo.readBoolean(packet);
						CardTableScreen.getInstance().onGameStart(localUserName, grid, items, userName, mine);
					}
					if (mode == 333) {
						String slotName = normalizeName(PacketIo.readString(packet));
						MenuState.getInstance().addEvent(slotName);
					}
					return;
				}
				case 310:
					handleChatLeave(packet);
					return;
				case 311:
					handleGameResult(packet);
					return;
				// On success the room time is stored, the event list cleared and the summary
				// shown; message 189 is added unless the own player is first in playerNames. On
				// failure an int is skipped and the server's text is shown. In both cases a muted
				// room restarts the match controller.
				case 312: {
					PacketIo.readInt(packet);
					PacketIo.readString(packet);
					boolean success = PacketIo.readBoolean(packet);
					long roomTime = PacketIo.readLong(packet);
					if (success) {
						GameScreen.totalPlayTime = roomTime;
						GameScreen.events.removeAllElements();
						GameScreen.instance.showSummaryScreen();
						if (!GameScreen2.playerName.equals(MatchController.playerNames[0])) {
							GameScreen.instance.dialogBox.showWithTimeout(StringTable.getString(189), 2000L, false, true);
						}
					} else {
						PacketIo.readInt(packet);
						String message = PacketIo.readString(packet);
						GameScreen.instance.dialogBox.showWithTimeout(message, 2000L, false, true);
					}
					if (GameScreen.muted) {
						MatchController.instance.start();
					}
					return;
				}
				// Deals a round after three skipped fields. Mode 33 reads the deck, the active
				// player and the own-turn flag. Mode 333 reads item bytes and then the MenuState
				// mode. Both set skipPrompt, which lets handleGameResult apply the next results
				// once.
				case 313: {
					PacketIo.readInt(packet);
					PacketIo.readString(packet);
					PacketIo.readString(packet);
					if (mode == 33) {
						byte[] deck = PacketIo.readBytes(packet);
						String userName = normalizeName(PacketIo.readString(packet));
						boolean myTurn = PacketIo.readBoolean(packet);
						GameScreen.skipPrompt = true;
						GameScreen.sessionToken = userName;
						GameScreen.reports.removeAllElements();
						CardTableScreen.getInstance().setDealtCards(deck, myTurn, userName);
						GameScreen.instance.showGameScreen();
					}
					if (mode == 333) {
						byte[] items = PacketIo.readBytes(packet);
						GameScreen.instance.showMenuStateScreen();
						MenuState.getInstance().setData(items);
						GameScreen.skipPrompt = true;
						MenuState.mode = PacketIo.readInt(packet);
						MenuState.startTime = System.currentTimeMillis();
						GameScreen.reports.removeAllElements();
					}
					return;
				}
				case 315:
					handleChatRoomEntry(packet);
					return;
				// A player left the room. The match flags are reset and the speech bubble stopped
				// whatever the outcome. On success the room list is requested again, and if the
				// own player was the one leaving, its slot, queues, entry and hand are cleared
				// first. On failure string 150 is shown.
				case 316: {
					PacketIo.readString(packet);
					String userName = normalizeName(PacketIo.readString(packet));
					boolean success = PacketIo.readBoolean(packet);
					GameScreen.transitioning = false;
					GameScreen.muted = false;
					MatchController.started = false;
					Avatar.showMarker = true;
					if (MatchController.speechBubble != null) {
						MatchController.speechBubble.stop();
					}
					if (success) {
						if (GameScreen2.playerName.equals(userName)) {
							GameScreen.slotName = null;
							GameScreen.reports.removeAllElements();
							GameScreen.pendingMessages.removeAllElements();
							removeEntry(userName);
							if (mode == 333) {
								MenuState.getInstance();
								MenuState.clearAll();
							}
							GameScreen.events.removeElement(userName);
							if (mode == 33) {
								CardTableScreen.getInstance().clearHand();
							}
						}
						GameScreen.restartFlag = false;
						ProtocolSender.getInstance();
						ProtocolSender.sendRequest300(EntryListPanel.formatCode(GameScreen.score, mode), mode);
					} else {
						GameScreen.instance.showMessage(StringTable.getString(150), false);
					}
					// Asks the runtime for garbage collection after the room data has been
					// dropped; the JVM may ignore the request.
					Runtime.getRuntime().gc();
					return;
				}
				// Text sent on the current map: for another user it goes to
				// UserManager.setUserName, for the own player to the avatar's sayText. Packets for
				// other maps are ignored.
				case 422: {
					int mapId = PacketIo.readInt(packet);
					int userId = PacketIo.readInt(packet);
					String text = PacketIo.readString(packet);
					if (GameScreen2.shopId == mapId) {
						if (userId != GameScreen2.playerId) {
							UserManager.getInstance().setUserName(userId, text);
							return;
						}
						if (GameScreen2.player != null) {
							GameScreen2.player.sayText(text);
							return;
						}
					}
					break;
				}
				case 423:
					handleFriendRequest(packet);
					return;
				// Positions are applied only on the current map and for user ids above 0. When the
				// moved user is the focused one, the nearest player is searched again.
				case 424: {
					int mapId = PacketIo.readInt(packet);
					int userId = PacketIo.readInt(packet);
					int x = PacketIo.readInt(packet);
					int y = PacketIo.readInt(packet);
					if (GameScreen2.shopId == mapId && userId > 0) {
						Debug.print("[NETWORK] New position for UserID= " + userId + ": " + x + ", " + y);
						UserManager.getInstance().setTarget(userId, x, y);
						if (userId == GameScreen2.instance.focusUserId) {
							GameScreen2.instance.findNearestPlayer();
							return;
						}
					}
					return;
				}
				case 425: {
					int mapId = PacketIo.readInt(packet);
					int userId = PacketIo.readInt(packet);
					int value = PacketIo.readInt(packet);
					if (GameScreen2.shopId == mapId) {
						UserManager.getInstance().handleHit(userId, value);
					}
					return;
				}
				// The wire order is map, acting user, value, target, but handleBeat takes the
				// target first.
				case 426: {
					int mapId = PacketIo.readInt(packet);
					int userId = PacketIo.readInt(packet);
					int value = PacketIo.readInt(packet);
					int targetId = PacketIo.readInt(packet);
					if (GameScreen2.shopId == mapId) {
						UserManager.getInstance().handleBeat(targetId, userId, value);
					}
					return;
				}
				// Unknown command codes are ignored without reading any of their fields.
				default:
					break;
			}
			return;
		} catch (Exception ex) {
			Debug.print("EXCEPTION: " + ex.getMessage());
			return;
		}
	}

	/**
	 * Sub-code 0 does nothing. 1 is a full join: it stores the new map and rebuilds the user list
	 * from a count of records. 2 adds one arriving user, but only when that user's map matches the
	 * current one.
	 */
	private static void handleMapJoin(DataPacket packet) {
		switch (PacketIo.readInt(packet)) {
			case 0:
				return;
			case 1: {
				GameScreen2.shopId = PacketIo.readInt(packet);
				// On level 203, request 8 is sent as soon as the new map id is stored.
				if (GameScreen2.instance.levelId == 203) {
					ProtocolSender.getInstance();
					ProtocolSender.sendRequest8();
				}
				// The zone number is the map id's last two digits plus one; for example map 305
				// gives 305 % 100 + 1 = 6.
				GameScreen2.points = GameScreen2.shopId % 100 + 1;
				Debug.print("[ RESPONSE ]   ZONE = " + GameScreen2.points);
				GameScreen2.updatePointsLabel();
				Debug.print("[ RESPONSE ]   JOIN map: " + GameScreen2.shopId);
				// Every known user is dropped before the list is read, so the list below replaces
				// the old one.
				UserManager.getInstance().removeAll();
				int count = PacketIo.readInt(packet);
				for (int i = 0; i < count; i++) {
					boolean flag = PacketIo.readBoolean(packet);
					String name = PacketIo.readString(packet);
					int userId = PacketIo.readInt(packet);
					int x = PacketIo.readInt(packet);
					int y = PacketIo.readInt(packet);
					// Each record holds two single bytes, read directly from the buffer between
					// the int fields. addUser takes the equipment ids in the order equip5, equip4,
					// equip2, equip1, equip3, then bodyType and equip6 to equip8, so any change to
					// the wire layout must keep this mapping in step.
					byte faceType = packet.getBuffer().readByte();
					byte bodyType = packet.getBuffer().readByte();
					int equip1 = PacketIo.readInt(packet);
					int equip2 = PacketIo.readInt(packet);
					int equip3 = PacketIo.readInt(packet);
					int equip4 = PacketIo.readInt(packet);
					int equip5 = PacketIo.readInt(packet);
					int equip6 = PacketIo.readInt(packet);
					int equip7 = PacketIo.readInt(packet);
					int equip8 = PacketIo.readInt(packet);
					int driveId = PacketIo.readInt(packet);
					byte petKind = packet.getBuffer().readByte();
					int petStatus = PacketIo.readInt(packet);
					byte[] attributes = PacketIo.readBytes(packet);
					int badgeId = PacketIo.readInt(packet);
					Avatar avatar;
					if ((avatar = UserManager.getInstance().addUser(flag, name, userId, x, y, faceType, equip5, equip4, equip2,
							equip1, equip3, bodyType, equip6, equip7, equip8, badgeId)) != null) {
						avatar.startDrive(driveId);
						avatar.setStacks(attributes);
						// A pet-kind byte of 0 means the user has no pet; otherwise a follower is
						// created and placed 20 units below the avatar.
						if (petKind != 0) {
							avatar.setFollower(Pet.create(avatar, petKind));
							avatar.setVisibility(petStatus);
							avatar.getFollower().setActive(true);
							avatar.getFollower().setPosition(avatar.getX(), avatar.getY() + 20);
						}
						int[] missing;
						// Item ids that have no cached image are requested for this user with
						// request 433; the request is sent only when at least one is missing.
						if ((missing = ImageCache.findMissingItems(avatar.getVisibleSlots())) != null && missing.length > 0) {
							ProtocolSender.getInstance();
							ProtocolSender.sendRequest433(userId, missing);
						}
						Debug.print("old user: " + name);
					}
				}
				// A pending trade-done flag is consumed here, making the own avatar blink once the
				// map is joined.
				if (GameScreen2.tradeDone) {
					GameScreen2.tradeDone = false;
					GameScreen2.player.blinking = true;
				}
				GameScreen2.instance.resetFocus();
				return;
			}
			// The whole record is read before the map check, so the packet is fully consumed even
			// when the user is on another map and is ignored.
			case 2: {
				int mapId = PacketIo.readInt(packet);
				boolean flag = PacketIo.readBoolean(packet);
				String name = PacketIo.readString(packet);
				int userId = PacketIo.readInt(packet);
				int x = PacketIo.readInt(packet);
				int y = PacketIo.readInt(packet);
				byte faceType = packet.getBuffer().readByte();
				byte bodyType = packet.getBuffer().readByte();
				int equip1 = PacketIo.readInt(packet);
				int equip2 = PacketIo.readInt(packet);
				int equip3 = PacketIo.readInt(packet);
				int equip4 = PacketIo.readInt(packet);
				int equip5 = PacketIo.readInt(packet);
				int equip6 = PacketIo.readInt(packet);
				int equip7 = PacketIo.readInt(packet);
				int equip8 = PacketIo.readInt(packet);
				int driveId = PacketIo.readInt(packet);
				byte petKind = packet.getBuffer().readByte();
				int petStatus = PacketIo.readInt(packet);
				byte[] attributes = PacketIo.readBytes(packet);
				int badgeId = PacketIo.readInt(packet);
				Debug.print("case 2 Pet status:" + petStatus);
				if (GameScreen2.shopId == mapId) {
					Debug.print("new user: " + name);
					Avatar avatar;
					if ((avatar = UserManager.getInstance().addUser(flag, name, userId, x, y, faceType, equip5, equip4, equip2,
							equip1, equip3, bodyType, equip6, equip7, equip8, badgeId)) != null) {
						avatar.startDrive(driveId);
						avatar.setStacks(attributes);
						int[] missing;
						if ((missing = ImageCache.findMissingItems(avatar.getVisibleSlots())) != null && missing.length > 0) {
							ProtocolSender.getInstance();
							ProtocolSender.sendRequest433(userId, missing);
						}
						if (petKind != 0) {
							avatar.setFollower(Pet.create(avatar, petKind));
							avatar.setVisibility(petStatus);
							avatar.getFollower().setActive(true);
							avatar.getFollower().setPosition(avatar.getX(), avatar.getY() + 20);
						}
					}
					UserManager.getInstance().showSelected();
					GameScreen2.instance.findNearestPlayer();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * A leading 0 means the profile could not be loaded and string 246 is shown. Otherwise the
	 * header, nine equipment ids, an item list and a record list follow. Item ids, slots and
	 * counts, and record ids and start dates, are read only to move past them; they are not passed
	 * to showProfile.
	 */
	private static void handleOtherProfile(DataPacket packet) {
		if (PacketIo.readInt(packet) == 0) {
			GameScreen2.instance.showMessage(StringTable.getString(246), false);
			return;
		}
		String name = PacketIo.readString(packet);
		int level = PacketIo.readInt(packet);
		int experience = PacketIo.readInt(packet);
		int gold = PacketIo.readInt(packet);
		int coins = PacketIo.readInt(packet);
		int fame = PacketIo.readInt(packet);
		byte faceType = packet.getBuffer().readByte();
		byte bodyType = packet.getBuffer().readByte();
		int equip1 = PacketIo.readInt(packet);
		int equip2 = PacketIo.readInt(packet);
		int equip3 = PacketIo.readInt(packet);
		int equip4 = PacketIo.readInt(packet);
		int equip5 = PacketIo.readInt(packet);
		int equip6 = PacketIo.readInt(packet);
		int equip7 = PacketIo.readInt(packet);
		int equip8 = PacketIo.readInt(packet);
		int equip9 = PacketIo.readInt(packet);
		int itemCount = PacketIo.readInt(packet);
		int[] itemIds = new int[itemCount];
		byte[] itemSlots = new byte[itemCount];
		int[] itemCounts = new int[itemCount];
		byte[] itemLevels = new byte[itemCount];
		int[] itemValues = new int[itemCount];
		String[] itemNames = new String[itemCount];
		for (int i = 0; i < itemCount; i++) {
			itemIds[i] = PacketIo.readInt(packet);
			itemSlots[i] = packet.getBuffer().readByte();
			itemCounts[i] = PacketIo.readInt(packet);
			itemLevels[i] = packet.getBuffer().readByte();
			itemValues[i] = PacketIo.readInt(packet);
			itemNames[i] = PacketIo.readString(packet);
		}
		int rankValue = PacketIo.readInt(packet);
		int rankLevel = PacketIo.readInt(packet);
		int recordCount = PacketIo.readInt(packet);
		int[] recordIds = new int[recordCount];
		int[] recordTypes = new int[recordCount];
		String[] recordNames = new String[recordCount];
		int[] recordLevels = new int[recordCount];
		int[] recordCounts = new int[recordCount];
		ServerDate[] recordStarts = new ServerDate[recordCount];
		ServerDate[] recordEnds = new ServerDate[recordCount];
		int[] recordValues = new int[recordCount];
		int[] recordBonuses = new int[recordCount];
		int[] recordStates = new int[recordCount];
		for (int i = 0; i < recordCount; i++) {
			recordIds[i] = PacketIo.readInt(packet);
			recordTypes[i] = PacketIo.readInt(packet);
			recordNames[i] = PacketIo.readString(packet);
			recordLevels[i] = PacketIo.readInt(packet);
			recordCounts[i] = PacketIo.readInt(packet);
			recordStarts[i] = PacketIo.readStats(packet);
			recordEnds[i] = PacketIo.readStats(packet);
			recordValues[i] = PacketIo.readInt(packet);
			recordBonuses[i] = PacketIo.readInt(packet);
			recordStates[i] = PacketIo.readInt(packet);
		}
		GameScreen2.instance.showProfile(name, level, experience, gold, coins, fame, faceType, bodyType, equip1, equip2,
				equip3, equip4, equip5, equip6, equip7, equip8, equip9, itemLevels, itemValues, itemNames, rankValue, rankLevel,
				recordTypes, recordNames, recordLevels, recordCounts, recordEnds, recordValues, recordBonuses, recordStates);
	}

	/**
	 * The own profile has the same layout as another player's, but without the leading status and
	 * name. Gem and coin counts are also inserted between the two rank fields and stored straight
	 * into GameScreen2; the display name comes from GameScreen2.playerName.
	 */
	private static void handleOwnProfile(DataPacket packet) {
		int level = PacketIo.readInt(packet);
		int experience = PacketIo.readInt(packet);
		int gold = PacketIo.readInt(packet);
		int coins = PacketIo.readInt(packet);
		int fame = PacketIo.readInt(packet);
		byte faceType = packet.getBuffer().readByte();
		byte bodyType = packet.getBuffer().readByte();
		int equip1 = PacketIo.readInt(packet);
		int equip2 = PacketIo.readInt(packet);
		int equip3 = PacketIo.readInt(packet);
		int equip4 = PacketIo.readInt(packet);
		int equip5 = PacketIo.readInt(packet);
		int equip6 = PacketIo.readInt(packet);
		int equip7 = PacketIo.readInt(packet);
		int equip8 = PacketIo.readInt(packet);
		int equip9 = PacketIo.readInt(packet);
		int itemCount = PacketIo.readInt(packet);
		int[] itemIds = new int[itemCount];
		byte[] itemSlots = new byte[itemCount];
		int[] itemCounts = new int[itemCount];
		byte[] itemLevels = new byte[itemCount];
		int[] itemValues = new int[itemCount];
		String[] itemNames = new String[itemCount];
		for (int i = 0; i < itemCount; i++) {
			itemIds[i] = PacketIo.readInt(packet);
			itemSlots[i] = packet.getBuffer().readByte();
			itemCounts[i] = PacketIo.readInt(packet);
			itemLevels[i] = packet.getBuffer().readByte();
			itemValues[i] = PacketIo.readInt(packet);
			itemNames[i] = PacketIo.readString(packet);
		}
		int rankValue = PacketIo.readInt(packet);
		GameScreen2.gemCount = PacketIo.readInt(packet);
		int rankLevel = PacketIo.readInt(packet);
		GameScreen2.coinCount = PacketIo.readInt(packet);
		int recordCount = PacketIo.readInt(packet);
		int[] recordIds = new int[recordCount];
		int[] recordTypes = new int[recordCount];
		String[] recordNames = new String[recordCount];
		int[] recordLevels = new int[recordCount];
		int[] recordCounts = new int[recordCount];
		ServerDate[] recordStarts = new ServerDate[recordCount];
		ServerDate[] recordEnds = new ServerDate[recordCount];
		int[] recordValues = new int[recordCount];
		int[] recordBonuses = new int[recordCount];
		int[] recordStates = new int[recordCount];
		for (int i = 0; i < recordCount; i++) {
			recordIds[i] = PacketIo.readInt(packet);
			recordTypes[i] = PacketIo.readInt(packet);
			recordNames[i] = PacketIo.readString(packet);
			recordLevels[i] = PacketIo.readInt(packet);
			recordCounts[i] = PacketIo.readInt(packet);
			recordStarts[i] = PacketIo.readStats(packet);
			recordEnds[i] = PacketIo.readStats(packet);
			recordValues[i] = PacketIo.readInt(packet);
			recordBonuses[i] = PacketIo.readInt(packet);
			recordStates[i] = PacketIo.readInt(packet);
		}
		GameScreen2.instance.showProfile(GameScreen2.playerName, level, experience, gold, coins, fame, faceType, bodyType,
				equip1, equip2, equip3, equip4, equip5, equip6, equip7, equip8, equip9, itemLevels, itemValues, itemNames,
				rankValue, rankLevel, recordTypes, recordNames, recordLevels, recordCounts, recordEnds, recordValues,
				recordBonuses, recordStates);
	}

	/**
	 * Reads count shop entries into parallel arrays and forwards them to
	 * ProtocolSender.onServerListUpdate. The pet-kind byte of each entry is read to keep later
	 * fields aligned but is not forwarded.
	 */
	private static void handleShopItems(DataPacket packet) {
		int shopId = PacketIo.readInt(packet);
		int count = PacketIo.readInt(packet);
		int[] indexes = new int[count];
		int[] itemIds = new int[count];
		String[] names = new String[count];
		int[] prices = new int[count];
		int[] coinPrices = new int[count];
		int[] minLevels = new int[count];
		int[] kinds = new int[count];
		int[] durations = new int[count];
		int[] quantities = new int[count];
		String[] expiryDates = new String[count];
		String[] descriptions = new String[count];
		int[] attack = new int[count];
		int[] defense = new int[count];
		int[] speed = new int[count];
		int[] luck = new int[count];
		int[] weight = new int[count];
		byte[] petKinds = new byte[count];
		int[] flags = new int[count];
		for (int i = 0; i < count; i++) {
			indexes[i] = PacketIo.readInt(packet);
			itemIds[i] = PacketIo.readInt(packet);
			names[i] = PacketIo.readString(packet);
			prices[i] = PacketIo.readInt(packet);
			coinPrices[i] = PacketIo.readInt(packet);
			minLevels[i] = PacketIo.readInt(packet);
			kinds[i] = PacketIo.readInt(packet);
			durations[i] = PacketIo.readInt(packet);
			quantities[i] = PacketIo.readInt(packet);
			ServerDate date;
			// An expiry day above 0 is formatted as day/month/year with no zero padding, so day 5
			// of month 3 begins "5/3/". A day of 0 or less stores null in expiryDates.
			if ((date = PacketIo.readStats(packet)).getDay() > 0) {
				expiryDates[i] = date.getDay() + "/" + date.getMonth() + "/" + date.getYear();
			} else {
				expiryDates[i] = null;
			}
			descriptions[i] = PacketIo.readString(packet);
			attack[i] = PacketIo.readInt(packet);
			defense[i] = PacketIo.readInt(packet);
			speed[i] = PacketIo.readInt(packet);
			luck[i] = PacketIo.readInt(packet);
			weight[i] = PacketIo.readInt(packet);
			petKinds[i] = packet.getBuffer().readByte();
			flags[i] = PacketIo.readInt(packet);
			Debug.print("shop item id: " + itemIds[i]);
		}
		ProtocolSender.getInstance().onServerListUpdate(shopId, indexes, itemIds, names, prices, coinPrices, minLevels, kinds,
				durations, quantities, expiryDates, descriptions, attack, defense, speed, luck, weight, flags);
	}

	/**
	 * Each entry is an id followed by a flag int; image bytes follow only when the flag is
	 * non-zero and are saved in the "Item" cache. dispatchUpdates receives every id, including
	 * those that came without data.
	 */
	private static void handleItemImages(DataPacket packet) {
		int count = PacketIo.readInt(packet);
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = PacketIo.readInt(packet);
			if (PacketIo.readInt(packet) != 0) {
				byte[] data = PacketIo.readBytes(packet);
				ImageCache.getInstance("Item").saveImage(ids[i], data);
			}
		}
		ProtocolSender.getInstance();
		ProtocolSender.dispatchUpdates(ids);
	}

	/**
	 * A result byte of 0 or less shows string 639 and reads nothing more. A positive result
	 * carries map id, user id, status and pet kind.
	 */
	private static void handlePetStatus(DataPacket packet) {
		byte result;
		if ((result = packet.getBuffer().readByte()) <= 0) {
			GameScreen2.instance.showTimedMessageOpt(StringTable.getString(639), 3000, false, false);
		}
		if (result > 0) {
			int mapId = PacketIo.readInt(packet);
			int userId = PacketIo.readInt(packet);
			int status = PacketIo.readInt(packet);
			byte petKind = packet.getBuffer().readByte();
			// When the map id does not match the current map, only map id -1 is acted on. Status 1
			// then creates and places the own pet; other statuses only update visibility and the
			// stored pet fields.
			if (GameScreen2.shopId != mapId) {
				// map id -1 refers to the own player
				if (mapId == -1) {
					GameScreen2.player.setVisibility(status);
					GameScreen2.petType = petKind;
					GameScreen2.petIndex = status;
					if (status == 1) {
						GameScreen2.player.setFollower(Pet.create(GameScreen2.player, petKind));
						GameScreen2.player.getFollower().setActive(true);
						GameScreen2.player.getFollower().setPosition(GameScreen2.player.getX(), GameScreen2.player.getY() + 20);
					}
				}
				return;
			}
			// On the current map the pet change is forwarded to UserManager, but only once the own
			// player exists.
			if (GameScreen2.player != null) {
				UserManager.getInstance().setPet(userId, status, petKind);
			}
		}
	}

	/**
	 * Fills the own character's fields in wire order, then any pending popups with their types,
	 * then an update string. A read failure stops filling at that point, is logged, and the code
	 * continues with whatever was stored.
	 */
	private static void handleCharacterInfo(DataPacket packet) {
		try {
			GameScreen2.positionX = PacketIo.readInt(packet);
			GameScreen2.positionY = PacketIo.readInt(packet);
			GameScreen2.playerType = packet.getBuffer().readByte();
			GameScreen2.playerDirection = packet.getBuffer().readByte();
			GameScreen2.currentMapId = PacketIo.readInt(packet);
			GameScreen2.avatarSlot = PacketIo.readInt(packet);
			GameScreen2.hairStyle = PacketIo.readInt(packet);
			GameScreen2.hairColor = PacketIo.readInt(packet);
			GameScreen2.bodyStyle = PacketIo.readInt(packet);
			GameScreen2.shoeStyle = PacketIo.readInt(packet);
			GameScreen2.headStyle = PacketIo.readInt(packet);
			GameScreen2.eyeStyle = PacketIo.readInt(packet);
			GameScreen2.noseStyle = PacketIo.readInt(packet);
			GameScreen2.accessory2 = PacketIo.readInt(packet);
			GameScreen2.petType = packet.getBuffer().readByte();
			GameScreen2.petIndex = PacketIo.readInt(packet);
			GameScreen2.statBonus = PacketIo.readBytes(packet);
			int count;
			// Popup arrays are replaced only when the count is positive; a count of 0 leaves any
			// earlier popups in place.
			if ((count = PacketIo.readInt(packet)) > 0) {
				MapSelectScreen.pendingPopups = new String[count];
				MapSelectScreen.popupTypes = new int[count];
				for (int i = 0; i < count; i++) {
					MapSelectScreen.pendingPopups[i] = PacketIo.readString(packet);
					MapSelectScreen.popupTypes[i] = PacketIo.readInt(packet);
				}
			}
			String updateUrl = PacketIo.readString(packet);
			PacketIo.readString(packet);
			if (updateUrl.length() > 0) {
				fn.altId = StringTable.getString(225);
			}
		} catch (Exception ex) {
			Debug.print("Exception In GetCharacterInfo");
		}
		// With the timer shown and at least 3 minutes played, MapSelectScreen is marked over its
		// limit.
		if (Core.GameEngine.showTimer && Core.GameEngine.minutes >= 3L) {
			Debug.print("time: " + Core.GameEngine.minutes);
			MapSelectScreen.overLimit = true;
		}
		// Same cache check as command -7: a loaded item cache moves the client to page 21,
		// otherwise sendRequestOne is sent.
		ImageCache.loadItemCache();
		if (!ImageCache.isItemCacheLoaded()) {
			NetworkRequests.sendRequestOne();
			return;
		}
		Core.GameEngine.instance.changePage((short) 21, false);
	}

	/**
	 * A count of -1 means the list could not be loaded. In each record, type and state come before
	 * the date on the wire. The states are read but not passed to addMessages.
	 */
	private static void handleMessageList(DataPacket packet) {
		Debug.print(".............................doResponseGetMessageList ................");
		int count;
		if ((count = PacketIo.readInt(packet)) == -1) {
			GameScreen2.instance.showMessage(StringTable.getString(246), false);
			return;
		}
		int[] ids = new int[count];
		String[] senders = new String[count];
		int[] senderIds = new int[count];
		String[] titles = new String[count];
		ServerDate[] dates = new ServerDate[count];
		int[] types = new int[count];
		int[] states = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = PacketIo.readInt(packet);
			senders[i] = PacketIo.readString(packet);
			senderIds[i] = PacketIo.readInt(packet);
			titles[i] = PacketIo.readString(packet);
			types[i] = PacketIo.readInt(packet);
			states[i] = PacketIo.readInt(packet);
			dates[i] = PacketIo.readStats(packet);
		}
		GameScreen2.instance.addMessages(ids, senders, senderIds, titles, types, dates);
	}

	/**
	 * Page and total come before the id list and are passed to showItemList in the order ids,
	 * page, total.
	 */
	private static void handleItemList(DataPacket packet) {
		int page = PacketIo.readInt(packet);
		int total = PacketIo.readInt(packet);
		int count = PacketIo.readInt(packet);
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = PacketIo.readInt(packet);
		}
		GameScreen2.instance.showItemList(ids, page, total);
	}

	/**
	 * Each room code is parsed as a decimal number from index 2 on; for example "AB0042" gives 42.
	 * A code shorter than two characters or with non-digits there throws, and the catch in process
	 * drops the packet.
	 */
	private static void handleRoomList(DataPacket packet) {
		int count = PacketIo.readInt(packet);
		int[] ids = new int[count];
		int[] types = new int[count];
		int[] players = new int[count];
		int[] limits = new int[count];
		for (int i = 0; i < count; i++) {
			String roomCode = PacketIo.readString(packet);
			ids[i] = Integer.parseInt(roomCode.substring(2), 10);
			types[i] = PacketIo.readInt(packet);
			players[i] = PacketIo.readInt(packet);
			limits[i] = PacketIo.readInt(packet);
			Debug.print("roomCode: " + roomCode);
			Debug.print("roomType: " + types[i]);
		}
		ProtocolSender.getInstance();
		ProtocolSender.forwardIntArrays(ids, types, players, limits);
	}

	/**
	 * Each record is name, level, a 64-bit balance and a state, collected into parallel arrays for
	 * onPlayerListUpdate.
	 */
	private static void handleLobbyList(DataPacket packet) {
		int count = PacketIo.readInt(packet);
		String[] names = new String[count];
		int[] levels = new int[count];
		long[] balances = new long[count];
		int[] states = new int[count];
		for (int i = 0; i < count; i++) {
			names[i] = PacketIo.readString(packet);
			levels[i] = PacketIo.readInt(packet);
			balances[i] = PacketIo.readLong(packet);
			states[i] = PacketIo.readInt(packet);
		}
		ProtocolSender.getInstance().onPlayerListUpdate(names, levels, balances, states);
	}

	/**
	 * Records the current mode as the screen mode, then reads the room header and sizes every
	 * MatchController player array to the received count before reading any player.
	 * handleStateChange receives the joined byte whether or not the player list was read.
	 */
	private void handleChatRoomEntry(DataPacket packet) {
		GameScreen.screenMode = mode;
		byte joined = packet.getBuffer().readByte();
		String roomCode = PacketIo.readString(packet);
		long playTime = PacketIo.readLong(packet);
		int count;
		MatchController.playerNames = new String[count = PacketIo.readInt(packet)];
		MatchController.sessionIds = new long[count];
		MatchController.playerTypes = new int[count];
		MatchController.playerLevels = new int[count];
		MatchController.playerColors = new int[count];
		MatchController.playerReady = new boolean[count];
		GameScreen.transitioning = PacketIo.readBoolean(packet);
		GameScreen.slotName = roomCode;
		GameScreen.unitCount = count;
		GameScreen.totalPlayTime = playTime;
		// Characters 2 to 5 of the room code give the score; for "AB0100123" that is 100. The tail
		// from index 6 is parsed only as a check. If either parse fails, or the code is too short,
		// score keeps its previous value.
		try {
			Integer.parseInt(roomCode.substring(6), 10);
			GameScreen.score = Integer.parseInt(roomCode.substring(2, 6), 10);
		} catch (Exception ex) {}
		// Player records follow only when joined is 1. When the last listed player is the first
		// name in reports, reports is cleared. In mode 333 a pending name follows the selected
		// index and the players are sorted.
		if (joined == 1) {
			for (int i = 0; i < count; i++) {
				MatchController.playerNames[i] = normalizeName(PacketIo.readString(packet));
				if (i == count - 1 && !GameScreen.reports.isEmpty() && MatchController.playerNames[i].equals(GameScreen.reports.firstElement())) {
					GameScreen.reports.removeAllElements();
				}
				MatchController.sessionIds[i] = PacketIo.readLong(packet);
				MatchController.playerTypes[i] = PacketIo.readInt(packet);
				MatchController.playerLevels[i] = PacketIo.readInt(packet);
				MatchController.playerColors[i] = PacketIo.readInt(packet);
				MatchController.playerReady[i] = PacketIo.readBoolean(packet);
			}
			GameScreen.selectedIndex = PacketIo.readInt(packet);
			if (mode == 333) {
				GameScreen.pendingText = normalizeName(PacketIo.readString(packet));
				MatchController.sortPlayers();
			}
		}
		ProtocolSender.getInstance();
		ProtocolSender.handleStateChange(joined, mode);
	}

	/**
	 * Takes a player out of the room's lists and lowers unitCount by one. A null name is a no-op.
	 */
	private static void removeEntry(String name) {
		if (name == null) {
			return;
		}
		if (GameScreen.screenMode == 33) {
			int i;
			// In mode 33 the first slot holding the name is searched up to unitCount; if none is
			// found the method returns without touching unitCount.
			for (i = 0; i < GameScreen.unitCount && !name.equals(MatchController.players[i].text); i++) {}
			if (i == GameScreen.unitCount) {
				return;
			}
			// Later players shift left one place and are renumbered with setSide, and the last
			// slot is cleared. For example, with four players, removing index 1 moves players 2
			// and 3 into slots 1 and 2 and leaves slot 3 null.
			for (int j = i; j < GameScreen.unitCount - 1; j++) {
				MatchController.players[j] = MatchController.players[j + 1];
				MatchController.players[j].setSide(j);
			}
			MatchController.players[GameScreen.unitCount - 1] = null;
		} else if (GameScreen.screenMode == 333) {
			for (int i = 0; i < MatchController.room.size(); i++) {
				if (MatchController.room.getItem(i).text.equals(name)) {
					MatchController.room.removeAt(i);
					break;
				}
			}
		}
		// In mode 333 or any other mode, removePlayer runs and unitCount drops even when the name
		// was not found in the list.
		MatchController.removePlayer(name);
		GameScreen.unitCount--;
	}

	/**
	 * In mode 333 a leading boolean is read first, and false means a plain server message. Mode 33
	 * packets have no such field. The rest is an int, a string, an ended flag and, depending on
	 * that flag, either end-of-game data or the list of players still to act.
	 */
	private void handleChatUpdate(DataPacket packet) {
		if (mode == 333 && !PacketIo.readBoolean(packet)) {
			String message = PacketIo.readString(packet);
			GameScreen.instance.showMessageEx(message, false, true);
			return;
		}
		PacketIo.readInt(packet);
		PacketIo.readString(packet);
		boolean ended;
		// A second ended packet that arrives while the room is already transitioning is ignored.
		if ((ended = PacketIo.readBoolean(packet)) && GameScreen.transitioning) {
			return;
		}
		GameScreen.transitioning = ended;
		if (ended) {
			if (mode == 33) {
				PacketIo.readString(packet);
				PacketIo.readInt(packet);
				// Moves lastActionTime 210000 ms (210 s) into the past; with a clock of 1,000,000
				// it becomes 790,000.
				CardTableScreen.lastActionTime = System.currentTimeMillis() - 210000L;
				GameScreen.muted = false;
				GameScreen.events.removeAllElements();
				if (MatchController.timer != null) {
					MatchController.timer.cancel();
				}
				if (MatchController.speechBubble != null) {
					MatchController.speechBubble.running = false;
				}
			}
			if (mode == 333) {
				if (MatchController.timer != null) {
					MatchController.timer.cancel();
				}
				GameScreen.muted = false;
				GameScreen.events.removeAllElements();
				return;
			}
		} else if (GameScreen.unitCount > 1) {
			// The list of acting players replaces events only when more than one unit is seated.
			// When the own player's presence in that list differs from muted, muted is flipped and
			// the controller restarted, and nothing more is read.
			int count = PacketIo.readInt(packet);
			GameScreen.events.removeAllElements();
			for (int i = 0; i < count; i++) {
				String name = normalizeName(PacketIo.readString(packet));
				GameScreen.events.addElement(name);
			}
			if (GameScreen.events.contains(GameScreen2.playerName) != GameScreen.muted) {
				GameScreen.muted = !GameScreen.muted;
				MatchController.instance.start();
				return;
			}
			// An optional trailer (an int and a message) is read only while not muted and only if
			// bytes remain. It shows the message and starts the speech bubble from
			// MatchController.startTime.
			if (!GameScreen.muted && packet.hasRemaining()) {
				PacketIo.readInt(packet);
				String message = PacketIo.readString(packet);
				GameScreen.instance.dialogBox.showWithTimeout(message, 2000L, false, true);
				MatchController.started = true;
				MatchController.speechBubble.start(MatchController.startTime);
			}
		}
	}

	/**
	 * The room string is skipped. In mode 333 the new pending name is read and selected in the
	 * room list. If turnPassed is false the player simply left: reports is cleared when that
	 * player heads it, the entry is removed, and the summary shows unless the room is
	 * transitioning.
	 */
	private void handleChatLeave(DataPacket packet) {
		PacketIo.readString(packet);
		String name = normalizeName(PacketIo.readString(packet));
		boolean turnPassed = PacketIo.readBoolean(packet);
		GameScreen.events.removeAllElements();
		if (mode == 333) {
			GameScreen.pendingText = PacketIo.readString(packet);
			MatchController.room.select(null, GameScreen.pendingText);
		}
		if (!turnPassed) {
			if (!GameScreen.reports.isEmpty() && name.equals(GameScreen.reports.firstElement())) {
				GameScreen.reports.removeAllElements();
			}
			removeEntry(name);
			if (!GameScreen.transitioning) {
				GameScreen.instance.showSummaryScreen();
			}
		} else {
			// When the turn passed in mode 33, the next player's name and a lock flag follow. The
			// round restarts with 20 when the departing player held the turn. A locked table
			// clears every seat's selection and pending send, and the own player being next shows
			// string 160.
			if (mode == 33) {
				String nextName = normalizeName(PacketIo.readString(packet));
				boolean locked = PacketIo.readBoolean(packet);
				if (mode == 33) {
					if (name.equals(CardTableScreen.currentPlayer)) {
						CardTableScreen.getInstance().startRound(20L, nextName);
					}
					CardTableScreen.currentPlayer = nextName;
					CardTableScreen.spectatorMode = locked;
					GameScreen.sessionToken = nextName;
					if (CardTableScreen.spectatorMode) {
						CardTableScreen.sendPending = false;
						for (int i = 0; i < GameScreen.unitCount; i++) {
							MatchController.players[i].setSelected(false);
						}
					}
					if (GameScreen2.playerName.equals(nextName)) {
						CardTableScreen.getInstance().setStatusText(StringTable.getString(160));
					}
				}
			}
			removeEntry(name);
		}
		Runtime.getRuntime().gc();
	}

	/**
	 * Results follow a skipped int and string. The name, score, gain and leaver arrays hold four
	 * entries, so a mode 33 packet must list at most four players and four leavers.
	 */
	private void handleGameResult(DataPacket packet) {
		String[] names = new String[4];
		long[] scores = new long[4];
		long[] gains = new long[4];
		String[] leavers = new String[4];
		PacketIo.readInt(packet);
		PacketIo.readString(packet);
		if (mode == 33) {
			int winner = PacketIo.readInt(packet);
			int count;
			int[] ranks = new int[count = PacketIo.readInt(packet)];
			byte[][] hands = new byte[count][];
			// The six-byte rows allocated here are replaced by whatever readBytes returns.
			byte[][] cards = new byte[count][6];
			for (int i = 0; i < count; i++) {
				names[i] = normalizeName(PacketIo.readString(packet));
				scores[i] = PacketIo.readLong(packet);
				gains[i] = PacketIo.readLong(packet);
				cards[i] = PacketIo.readBytes(packet);
				ranks[i] = PacketIo.readInt(packet);
				hands[i] = PacketIo.readBytes(packet);
			}
			int leaverCount = PacketIo.readInt(packet);
			for (int i = 0; i < leaverCount; i++) {
				leavers[i] = normalizeName(PacketIo.readString(packet));
			}
			// Results are applied only once per deal: skipPrompt is set by command 313 and cleared
			// here. When reports holds exactly two names, the second is dropped.
			if (GameScreen.skipPrompt) {
				GameScreen.skipPrompt = false;
				GameScreen.applyResults(winner, count, names, scores, gains, cards, hands, leaverCount, leavers);
			}
			if (GameScreen.reports.size() == 2) {
				GameScreen.reports.removeElementAt(1);
			}
			GameScreen.transitioning = false;
			GameScreen.muted = false;
			GameScreen.pendingMessages.removeAllElements();
		}
		// Mode 333 reads one record per player, a leavers list, and a host name that becomes the
		// room's pending selection. MenuState.applyResults then receives it all.
		if (mode == 333) {
			GameScreen.transitioning = false;
			GameScreen.muted = false;
			int count;
			String[] playerNames = new String[count = PacketIo.readInt(packet)];
			long[] balances = new long[count];
			long[] gainList = new long[count];
			long[] winCounts = new long[count];
			long[] lossCounts = new long[count];
			long[] levels = new long[count];
			byte[][] items = new byte[count][];
			long[] bets = new long[count];
			for (int i = 0; i < count; i++) {
				playerNames[i] = normalizeName(PacketIo.readString(packet));
				balances[i] = PacketIo.readLong(packet);
				gainList[i] = PacketIo.readLong(packet);
				items[i] = PacketIo.readBytes(packet);
				bets[i] = PacketIo.readLong(packet);
				winCounts[i] = PacketIo.readLong(packet);
				lossCounts[i] = PacketIo.readLong(packet);
				levels[i] = PacketIo.readLong(packet);
			}
			int leaverCount;
			String[] leftNames = new String[leaverCount = PacketIo.readInt(packet)];
			for (int i = 0; i < leaverCount; i++) {
				leftNames[i] = normalizeName(PacketIo.readString(packet));
			}
			String host = normalizeName(PacketIo.readString(packet));
			MatchController.room.setPendingSelection(host);
			MenuState.getInstance().applyResults(count, playerNames, balances, gainList, items, bets, winCounts, lossCounts,
					levels, leaverCount, leftNames);
		}
		// An optional trailer, present only when bytes remain and its flag is true, is read and
		// discarded so nothing is left in the packet.
		if (packet.hasRemaining() && PacketIo.readBoolean(packet)) {
			PacketIo.readString(packet);
			PacketIo.readInt(packet);
			PacketIo.readString(packet);
		}
	}

	/**
	 * A count of -1 shows error 202. A count of 0 resets the pager to page 0 of 0 and shows the
	 * empty list. Otherwise each record is read, then the page count, which arrives after the
	 * list. Genders are read but not forwarded.
	 */
	private static void handleFriendList(DataPacket packet) {
		int count;
		if ((count = PacketIo.readInt(packet)) == -1) {
			GameScreen.instance.showMessage(StringTable.getString(202), false);
			return;
		}
		if (count == 0) {
			ListPager.currentPage = 0;
			ListPager.pageCount = 0;
			GameScreen.instance.showEmptyList();
			return;
		}
		String[] names = new String[count];
		int[] ids = new int[count];
		int[] states = new int[count];
		int[] ranks = new int[count];
		int[] levels = new int[count];
		int[] genders = new int[count];
		String[] statusTexts = new String[count];
		for (int i = 0; i < count; i++) {
			ids[i] = PacketIo.readInt(packet);
			names[i] = PacketIo.readString(packet);
			levels[i] = PacketIo.readInt(packet);
			states[i] = PacketIo.readInt(packet);
			ranks[i] = PacketIo.readInt(packet);
			statusTexts[i] = PacketIo.readString(packet);
			genders[i] = PacketIo.readInt(packet);
		}
		ListPager.pageCount = PacketIo.readInt(packet);
		ProtocolSender.getInstance();
		ProtocolSender.applyResourceList(count, ids, names, levels, states, ranks, statusTexts);
	}

	/**
	 * One value followed by exactly six ints; the stat array's length sets how many are read.
	 */
	private static void handleStats(DataPacket packet) {
		int value = PacketIo.readInt(packet);
		int[] stats = new int[6];
		for (int i = 0; i < stats.length; i++) {
			stats[i] = PacketIo.readInt(packet);
		}
		ProtocolSender.getInstance().onResourceReady(value, stats);
	}

	/**
	 * A count of -1 shows message 378 and -2 shows 290; both send the screen back to state 0.
	 * Otherwise the ids replace RaceScreen.petOdds and sub-state 1 is queued.
	 */
	private static void handleRaceChoices(DataPacket packet) {
		RaceScreen.getInstance();
		RaceScreen.hideMessage();
		int count;
		if ((count = PacketIo.readInt(packet)) == -1) {
			RaceScreen.getInstance().showMessage(378, false);
			RaceScreen.getInstance();
			RaceScreen.queueState(0);
			return;
		}
		if (count == -2) {
			RaceScreen.getInstance().showMessage(290, false);
			RaceScreen.getInstance();
			RaceScreen.queueState(0);
			return;
		}
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = PacketIo.readInt(packet);
		}
		RaceScreen.petOdds = ids;
		RaceScreen.getInstance();
		RaceScreen.queueSubState(1);
	}

	/**
	 * Replaces petOdds with the received ids without changing the race state.
	 */
	private static void handleRaceIds(DataPacket packet) {
		RaceScreen.getInstance();
		RaceScreen.hideMessage();
		int count = PacketIo.readInt(packet);
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = PacketIo.readInt(packet);
		}
		RaceScreen.petOdds = ids;
	}

	/**
	 * Ids give the finishing order, and each value is stored at the index named by its id. For
	 * example, pairs (2,10), (0,7), (1,4) give finishOrder {2,0,1} and laneWeights {7,4,10}. An id
	 * outside 0 to count-1 is skipped, leaving that weight at 0. If the flag is false, message 296
	 * is shown instead.
	 */
	private static void handleRaceResults(DataPacket packet) {
		RaceScreen.getInstance();
		RaceScreen.hideMessage();
		int kind = PacketIo.readInt(packet);
		if (PacketIo.readBoolean(packet)) {
			int count = PacketIo.readInt(packet);
			int[] ids = new int[count];
			int[] values = new int[count];
			for (int i = 0; i < count; i++) {
				ids[i] = PacketIo.readInt(packet);
				int value = PacketIo.readInt(packet);
				if (ids[i] >= 0 && ids[i] < count) {
					values[ids[i]] = value;
				}
			}
			RaceScreen.setPetKind((byte) kind);
			RaceScreen.finishOrder = ids;
			RaceScreen.laneWeights = values;
			RaceScreen.getInstance().generateLaneCells();
			RaceScreen.getInstance();
			RaceScreen.queueState(7);
			return;
		}
		RaceScreen.getInstance().showMessage(296, false);
	}

	/**
	 * A count of 0 returns at once, leaving rooms and raceTime unchanged. Each row is an Object[4]
	 * of String, Integer, Long and Integer, matching the wire types.
	 */
	private static void handleRaceHistory(DataPacket packet) {
		int count;
		if ((count = PacketIo.readInt(packet)) == 0) {
			return;
		}
		Vector history = new Vector();
		for (int i = 0; i < count; i++) {
			Object[] row;
			(row = new Object[4])[0] = PacketIo.readString(packet);
			row[1] = new Integer(PacketIo.readInt(packet));
			row[2] = new Long(PacketIo.readLong(packet));
			row[3] = new Integer(PacketIo.readInt(packet));
			history.addElement(row);
		}
		RaceScreen.rooms = history;
		RaceScreen.raceTime = System.currentTimeMillis() - RaceScreen.raceTime;
		RaceScreen.getInstance();
		RaceScreen.showBalance(RaceScreen.raceTime);
	}

	/**
	 * With the flag set, sub-code 1 replaces the player list with rows of name, Integer and two
	 * Booleans, queues state 3 and passes the owner flag to setCanBuy; codes 2 to 6 show messages
	 * 301 to 305. Without it, one row with both flags false is appended to the existing
	 * RaceScreen.players, which must already exist.
	 */
	private static void handleRacePlayers(DataPacket packet) {
		RaceScreen.getInstance();
		RaceScreen.hideMessage();
		if (PacketIo.readBoolean(packet)) {
			switch (PacketIo.readInt(packet)) {
				case 1: {
					Vector players = new Vector();
					PacketIo.readInt(packet);
					boolean owner = PacketIo.readBoolean(packet);
					int count = PacketIo.readInt(packet);
					for (int i = 0; i < count; i++) {
						Object[] row;
						(row = new Object[4])[0] = PacketIo.readString(packet);
						row[1] = new Integer(PacketIo.readInt(packet));
						row[2] = PacketIo.readBoolean(packet) ? Boolean.TRUE : Boolean.FALSE;
						row[3] = PacketIo.readBoolean(packet) ? Boolean.TRUE : Boolean.FALSE;
						players.addElement(row);
					}
					RaceScreen.players = players;
					RaceScreen.getInstance();
					RaceScreen.queueState(3);
					RaceScreen.getInstance().setCanBuy(owner);
					break;
				}
				case 2:
					RaceScreen.getInstance().showMessage(301, false);
					break;
				case 3:
					RaceScreen.getInstance().showMessage(302, false);
					break;
				case 4:
					RaceScreen.getInstance().showMessage(303, false);
					break;
				case 5:
					RaceScreen.getInstance().showMessage(304, false);
					break;
				case 6:
					RaceScreen.getInstance().showMessage(305, false);
					break;
				default:
					break;
			}
		} else {
			String name = PacketIo.readString(packet);
			int value = PacketIo.readInt(packet);
			Object[] row;
			(row = new Object[4])[0] = name;
			row[1] = new Integer(value);
			row[2] = Boolean.FALSE;
			row[3] = Boolean.FALSE;
			RaceScreen.players.addElement(row);
		}
		RaceScreen.raceTime = System.currentTimeMillis() - RaceScreen.raceTime;
		RaceScreen.getInstance();
		RaceScreen.showBalance(RaceScreen.raceTime);
	}

	/**
	 * On failure showRanking receives null ids and amounts; on success both arrays have one entry
	 * per ranked id.
	 */
	private static void handleRaceRankings(DataPacket packet) {
		RaceScreen.getInstance();
		RaceScreen.hideMessage();
		boolean success = PacketIo.readBoolean(packet);
		long[] amounts = null;
		int[] ids = null;
		if (success) {
			int count;
			ids = new int[count = PacketIo.readInt(packet)];
			amounts = new long[count];
			for (int i = 0; i < count; i++) {
				ids[i] = PacketIo.readInt(packet);
				amounts[i] = PacketIo.readLong(packet);
			}
		}
		RaceScreen.getInstance().showRanking(success, ids, amounts);
	}

	/**
	 * Fifteen strings are read first and later handed to fn.loadConfig. The int after them is a
	 * bit mask: bit values 1, 2, 4, 8, 16, 32 and 64 set the mail, friend request, notice, bonus,
	 * update, event and trial flags. For example, 19 (16+2+1) sets mail, friend request and
	 * update.
	 */
	private static void handleFlags(DataPacket packet) {
		String[] texts = new String[15];
		for (int i = 0; i < 15; i++) {
			texts[i] = PacketIo.readString(packet);
		}
		int flags;
		GameScreen2.hasMail = ((flags = PacketIo.readInt(packet)) & 1) == 1;
		GameScreen2.hasFriendReq = (flags & 2) == 2;
		GameScreen2.hasNotice = (flags & 4) == 4;
		GameScreen2.hasBonus = (flags & 8) == 8;
		GameScreen2.hasUpdate = (flags & 0x10) == 16;
		GameScreen2.hasEvent = (flags & 0x20) == 32;
		GameScreen2.hasTrial = (flags & 0x40) == 64;
		fn.loadConfig(texts);
	}

	/**
	 * A positive count delivers roster records with two single bytes after the balance; a count of
	 * 0 or less shows string 390.
	 */
	private static void handleRaceRoster(DataPacket packet) {
		RaceScreen.getInstance();
		RaceScreen.hideMessage();
		int count;
		if ((count = PacketIo.readInt(packet)) > 0) {
			int[] ids = new int[count];
			String[] names = new String[count];
			long[] balances = new long[count];
			byte[] faceTypes = new byte[count];
			byte[] bodyTypes = new byte[count];
			int[] levels = new int[count];
			int[] weights = new int[count];
			int[] hp = new int[count];
			int[] attack = new int[count];
			int[] defense = new int[count];
			int[] speed = new int[count];
			int[] hit = new int[count];
			int[] avoid = new int[count];
			int[] critHit = new int[count];
			for (int i = 0; i < count; i++) {
				ids[i] = PacketIo.readInt(packet);
				names[i] = PacketIo.readString(packet);
				balances[i] = PacketIo.readLong(packet);
				faceTypes[i] = packet.getBuffer().readByte();
				bodyTypes[i] = packet.getBuffer().readByte();
				levels[i] = PacketIo.readInt(packet);
				weights[i] = PacketIo.readInt(packet);
				hp[i] = PacketIo.readInt(packet);
				attack[i] = PacketIo.readInt(packet);
				defense[i] = PacketIo.readInt(packet);
				speed[i] = PacketIo.readInt(packet);
				hit[i] = PacketIo.readInt(packet);
				avoid[i] = PacketIo.readInt(packet);
				critHit[i] = PacketIo.readInt(packet);
			}
			RaceScreen.getInstance().showResults(ids, names, balances, faceTypes, bodyTypes, levels, weights, hp, attack,
					defense, speed, hit, avoid, critHit);
			return;
		}
		RaceScreen.getInstance().showMessageText(-1, StringTable.getString(390), false);
	}

	/**
	 * Fewer than one entry shows string 390 for 2000 ms. Ranks are read per record but not passed
	 * on; page and total come after the list.
	 */
	private static void handleRanking(DataPacket packet) {
		GameScreen2.instance.clearHelp();
		int count;
		if ((count = PacketIo.readInt(packet)) <= 0) {
			GameScreen2.instance.showTimedMessageOpt(StringTable.getString(390), 2000, false, true);
			return;
		}
		String[] names = new String[count];
		int[] ids = new int[count];
		int[] levels = new int[count];
		int[] ranks = new int[count];
		byte[] faceTypes = new byte[count];
		byte[] bodyTypes = new byte[count];
		int[] weights = new int[count];
		int[] hp = new int[count];
		int[] attack = new int[count];
		int[] defense = new int[count];
		int[] speed = new int[count];
		int[] hit = new int[count];
		int[] avoid = new int[count];
		int[] critHit = new int[count];
		int[] critAvoid = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = PacketIo.readInt(packet);
			names[i] = PacketIo.readString(packet);
			levels[i] = PacketIo.readInt(packet);
			ranks[i] = PacketIo.readInt(packet);
			faceTypes[i] = packet.getBuffer().readByte();
			bodyTypes[i] = packet.getBuffer().readByte();
			weights[i] = PacketIo.readInt(packet);
			hp[i] = PacketIo.readInt(packet);
			attack[i] = PacketIo.readInt(packet);
			defense[i] = PacketIo.readInt(packet);
			speed[i] = PacketIo.readInt(packet);
			hit[i] = PacketIo.readInt(packet);
			avoid[i] = PacketIo.readInt(packet);
			critHit[i] = PacketIo.readInt(packet);
			critAvoid[i] = PacketIo.readInt(packet);
		}
		int page = PacketIo.readInt(packet);
		int total = PacketIo.readInt(packet);
		GameScreen2.instance.messageBox.hide();
		GameScreen2.instance.openTradeDialog(ids, names, levels, faceTypes, bodyTypes, weights, hp, attack, defense, speed, hit,
				avoid, critHit, critAvoid, page, total);
	}

	/**
	 * The first byte is stored as GameScreen.soundMode before the result byte is read. Result 0
	 * shows the server text and 1 shows string 640. Result 2 reads the prompt fields: soundMode 1
	 * shows the long value followed by "$", and other modes show the target name after string 394.
	 */
	private static void handleReward(DataPacket packet) {
		GameScreen.soundMode = packet.getBuffer().readByte();
		byte result;
		if ((result = packet.getBuffer().readByte()) == 0) {
			String message = PacketIo.readString(packet);
			GameScreen.instance.showMessageEx(message, false, true);
			return;
		}
		if (result == 1) {
			GameScreen.instance.showMessage(StringTable.getString(640), false);
			return;
		}
		if (result == 2) {
			PacketIo.readInt(packet);
			PacketIo.readString(packet);
			GameScreen.playerName = PacketIo.readString(packet);
			GameScreen.sessionTime = PacketIo.readLong(packet);
			GameScreen.targetName = PacketIo.readString(packet);
			if (GameScreen.soundMode == 1) {
				GameScreen.instance.showLoadPrompt(GameScreen.playerName + StringTable.getString(393) + GameScreen.sessionTime + "$", false, true);
				return;
			}
			GameScreen.instance.showLoadPrompt(GameScreen.playerName + StringTable.getString(394) + GameScreen.targetName, false, true);
		}
	}

	/**
	 * A type byte and a result byte come first, and only result 1 carries invite data. For type 1
	 * the sender is queued in MenuState.pendingTexts, which is created on first use. Otherwise the
	 * item is queued in pendingItems, unless the own player is the room's selected entry, in which
	 * case only message 397 is shown.
	 */
	private static void handleInvite(DataPacket packet) {
		byte type = packet.getBuffer().readByte();
		byte result;
		if ((result = packet.getBuffer().readByte()) == 0) {
			String message = PacketIo.readString(packet);
			GameScreen.instance.showMessageEx(message, false, true);
			return;
		}
		if (result == 1) {
			PacketIo.readInt(packet);
			PacketIo.readString(packet);
			String sender = PacketIo.readString(packet);
			long amount = PacketIo.readLong(packet);
			String item = PacketIo.readString(packet);
			if (type == 1) {
				if (MenuState.pendingTexts == null) {
					MenuState.pendingTexts = new Vector();
				}
				MenuState.pendingTexts.addElement(sender);
				GameScreen.instance.showMessageEx(StringTable.getString(395) + sender + StringTable.getString(396) + amount + "$", false, true);
				return;
			}
			if (GameScreen2.playerName.equals(MatchController.room.getSelected())) {
				GameScreen.instance.showMessageEx(sender + StringTable.getString(397) + item, false, true);
				return;
			}
			if (MenuState.pendingItems == null) {
				MenuState.pendingItems = new Vector();
			}
			MenuState.pendingItems.addElement(item);
			GameScreen.instance.showMessageEx(sender + StringTable.getString(398) + item, false, true);
		}
	}

	/**
	 * The line goes into the conversation as outgoing (0) when the own player sent it and as
	 * incoming (1) when the own player is the target; if both names match, both entries are added.
	 * The help icon is raised for incoming lines, unless GameScreen2 is in its shop state.
	 */
	private static void handleFriendRequest(DataPacket packet) {
		int senderId = PacketIo.readInt(packet);
		String senderName = PacketIo.readString(packet);
		int targetId = PacketIo.readInt(packet);
		String targetName = PacketIo.readString(packet);
		String text = PacketIo.readString(packet);
		if (GameScreen2.playerName.equals(senderName)) {
			GameScreen2.conversationPanel.addMessage(targetId, targetName, text, 0);
		}
		if (GameScreen2.playerName.equals(targetName)) {
			GameScreen2.conversationPanel.addMessage(senderId, senderName, text, 1);
			GameScreen2.showHelpIcon = true;
			if (GameScreen2.instance != null && GameScreen2.instance.isInShopState()) {
				GameScreen2.showHelpIcon = false;
			}
		}
	}

	/**
	 * Result 0 shows string 402 and 2 shows 403. Result 1 shows the server text, and if the flag
	 * is 0, stat bonus bytes follow; they are stored and applied to the own avatar.
	 */
	private static void handleEventAward(DataPacket packet) {
		Debug.print("doResponseGetTopEventAward");
		int result = PacketIo.readInt(packet);
		int flag = PacketIo.readInt(packet);
		switch (result) {
			case 0:
				GameScreen2.instance.showQuickMessage(StringTable.getString(402), false, true);
				return;
			case 1: {
				String message = PacketIo.readString(packet);
				GameScreen2.instance.showQuickMessage(message, false, true);
				if (flag == 0) {
					GameScreen2.statBonus = PacketIo.readBytes(packet);
					GameScreen2.player.setStacks(GameScreen2.statBonus);
					return;
				}
				break;
			}
			case 2:
				GameScreen2.instance.showQuickMessage(StringTable.getString(403), false, true);
				break;
			default:
				break;
		}
	}

	/**
	 * Result 0 shows string 387 and 2 shows 344. Result 1 adds the received amount with addReward
	 * and reports it between strings 404 and 405.
	 */
	private static void handleTicketResult(DataPacket packet) {
		switch (PacketIo.readInt(packet)) {
			case 0:
				GameScreen2.instance.showTimedMessageOpt(StringTable.getString(387), 1500, false, true);
				return;
			case 1: {
				int amount = PacketIo.readInt(packet);
				GameScreen2.instance.getInventory().addReward(amount);
				GameScreen2.instance.showTimedMessageOpt(StringTable.getString(404) + amount + StringTable.getString(405), 1500, false, true);
				return;
			}
			case 2:
				GameScreen2.instance.showTimedMessageOpt(StringTable.getString(344), 3000, false, true);
				break;
			default:
				break;
		}
	}

	/**
	 * The item id and pet kind are ints here, unlike the pet bytes elsewhere, and a result byte
	 * follows. On success the item is removed only while the inventory is on tab 1, and the active
	 * pet is cleared only if its kind matches the released one.
	 */
	private static void handlePetRelease(DataPacket packet) {
		int itemId = PacketIo.readInt(packet);
		int petKind = PacketIo.readInt(packet);
		switch (packet.getBuffer().readByte()) {
			case 0:
				GameScreen2.instance.showTimedMessage(StringTable.getString(406), 3000, false);
				return;
			case 1: {
				if (GameScreen2.instance.getInventory().getTab() == 1) {
					GameScreen2.instance.getInventory().removeById(itemId);
				}
				if (GameScreen2.petType == petKind) {
					GameScreen2.petType = 0;
					GameScreen2.petIndex = 0;
					GameScreen2.player.setFollower((Pet) null);
				}
				GameScreen2.instance.showTimedMessage(StringTable.getString(407), 3000, false);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Result 0 shows string 387. Result 1 adds the amount with addBonus and reports it between
	 * strings 404 and 413.
	 */
	private static void handleBonusResult(DataPacket packet) {
		switch (PacketIo.readInt(packet)) {
			case 0:
				GameScreen2.instance.showTimedMessageOpt(StringTable.getString(387), 1500, false, true);
				return;
			case 1: {
				int amount = PacketIo.readInt(packet);
				GameScreen2.instance.getInventory().addBonus(amount);
				GameScreen2.instance.showTimedMessageOpt(StringTable.getString(404) + amount + StringTable.getString(413), 1500, false, true);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Replaces the whole item image cache with the received entries. The same data is written into
	 * a buffer that starts with the count, followed by each id, version and image bytes, and is
	 * saved as the "itemimg" record before moving to page 21.
	 */
	private static void handleImageCache(DataPacket packet) {
		int count;
		ImageCache.itemCache = new ImageEntry[count = PacketIo.readInt(packet)];
		ByteBuffer buffer = new ByteBuffer();
		MessageDialog.writeInt(count, buffer);
		for (int i = 0; i < count; i++) {
			int id = PacketIo.readInt(packet);
			int version = PacketIo.readInt(packet);
			int length = PacketIo.readInt(packet);
			byte[] data = PacketIo.readBytes(packet);
			ImageCache.itemCache[i] = new ImageEntry();
			ImageCache.itemCache[i].index = id;
			Debug.print("[CACHE IMG] ID =  " + id);
			Image image = null;
			try {
				// Only the first length bytes are decoded. If decoding throws
				// IllegalArgumentException the entry keeps a null image, but its bytes are still
				// written to the stored record.
				image = Image.createImage(data, 0, length);
			} catch (IllegalArgumentException e) {
			}
			ImageCache.itemCache[i].image = image;
			MessageDialog.writeInt(id, buffer);
			MessageDialog.writeInt(version, buffer);
			MessageDialog.writeBytes(data, 0, length, buffer);
		}
		Debug.print("[CACHE IMG] CACHE IMG SUCESSFULL ! TOTAL = " + count);
		RecordStorage.writeRecordObject("itemimg", buffer);
		Debug.print("[CACHE IMG] SAVE RMS SUCESSFULL ! TOTAL = " + count);
		Core.GameEngine.instance.changePage((short) 21, false);
	}

	/**
	 * An empty text means failure and shows string 246 after a 2000 ms delay; any other text is
	 * shown as it came.
	 */
	private static void handleNoticeResult(DataPacket packet) {
		String message;
		if ((message = PacketIo.readString(packet)).length() > 0) {
			GameScreen2.instance.showQuickMessage(message, false, true);
			return;
		}
		GameScreen2.instance.showDelayedMessage(StringTable.getString(246), 2000, false, true);
	}

	/**
	 * Same rule as the notice reply: a non-empty server text is shown directly, and an empty one
	 * falls back to string 246 after 2000 ms.
	 */
	private static void handleGiftResult(DataPacket packet) {
		String message;
		if ((message = PacketIo.readString(packet)).length() > 0) {
			GameScreen2.instance.showQuickMessage(message, false, true);
			return;
		}
		GameScreen2.instance.showDelayedMessage(StringTable.getString(246), 2000, false, true);
	}

	/**
	 * Fewer than one entry shows string 390. In each record the name comes before the id, and
	 * ranks and points are read last. openShopMenu takes the arrays in its own order (ids, names,
	 * ranks, levels, hp, attack, critHit, critAvoid, hit, speed, defense, points), and avoid is
	 * not passed.
	 */
	private static void handleTopList(DataPacket packet) {
		GameScreen2.instance.clearHelp();
		int count;
		if ((count = PacketIo.readInt(packet)) <= 0) {
			GameScreen2.instance.showTimedMessageOpt(StringTable.getString(390), 2000, false, true);
			return;
		}
		String[] names = new String[count];
		int[] ids = new int[count];
		int[] levels = new int[count];
		int[] hp = new int[count];
		int[] attack = new int[count];
		int[] defense = new int[count];
		int[] speed = new int[count];
		int[] hit = new int[count];
		int[] avoid = new int[count];
		int[] critHit = new int[count];
		int[] critAvoid = new int[count];
		int[] ranks = new int[count];
		int[] points = new int[count];
		for (int i = 0; i < count; i++) {
			names[i] = PacketIo.readString(packet);
			ids[i] = PacketIo.readInt(packet);
			levels[i] = PacketIo.readInt(packet);
			hp[i] = PacketIo.readInt(packet);
			attack[i] = PacketIo.readInt(packet);
			defense[i] = PacketIo.readInt(packet);
			speed[i] = PacketIo.readInt(packet);
			hit[i] = PacketIo.readInt(packet);
			avoid[i] = PacketIo.readInt(packet);
			critHit[i] = PacketIo.readInt(packet);
			critAvoid[i] = PacketIo.readInt(packet);
			ranks[i] = PacketIo.readInt(packet);
			points[i] = PacketIo.readInt(packet);
		}
		GameScreen2.instance.messageBox.hide();
		GameScreen2.instance.openShopMenu(ids, names, ranks, levels, hp, attack, critHit, critAvoid, hit, speed, defense, points);
	}

	/**
	 * Same rule as the notice and gift replies: a non-empty server text is shown, and an empty one
	 * falls back to string 246 after 2000 ms.
	 */
	private static void handleRedeemResult(DataPacket packet) {
		String message;
		if ((message = PacketIo.readString(packet)).length() > 0) {
			GameScreen2.instance.showQuickMessage(message, false, true);
			return;
		}
		GameScreen2.instance.showDelayedMessage(StringTable.getString(246), 2000, false, true);
	}

	/**
	 * The record layout differs from handleTopList: the rank comes after avoid, before critHit and
	 * critAvoid. A count of 0 or less sets state 1 and shows a fixed literal message, not a
	 * StringTable entry.
	 */
	private static void handleEventTop(DataPacket packet) {
		int count;
		if ((count = PacketIo.readInt(packet)) > 0) {
			String[] names = new String[count];
			int[] ids = new int[count];
			int[] levels = new int[count];
			int[] hp = new int[count];
			int[] attack = new int[count];
			int[] defense = new int[count];
			int[] speed = new int[count];
			int[] hit = new int[count];
			int[] avoid = new int[count];
			int[] critHit = new int[count];
			int[] critAvoid = new int[count];
			int[] ranks = new int[count];
			int[] points = new int[count];
			for (int i = 0; i < count; i++) {
				names[i] = PacketIo.readString(packet);
				ids[i] = PacketIo.readInt(packet);
				levels[i] = PacketIo.readInt(packet);
				hp[i] = PacketIo.readInt(packet);
				attack[i] = PacketIo.readInt(packet);
				defense[i] = PacketIo.readInt(packet);
				speed[i] = PacketIo.readInt(packet);
				hit[i] = PacketIo.readInt(packet);
				avoid[i] = PacketIo.readInt(packet);
				ranks[i] = PacketIo.readInt(packet);
				critHit[i] = PacketIo.readInt(packet);
				critAvoid[i] = PacketIo.readInt(packet);
				points[i] = PacketIo.readInt(packet);
			}
			GameScreen2.instance.openShopList(count, ids, names, levels, hp, attack, critHit, critAvoid, hit, speed, defense, ranks, points);
			return;
		}
		GameScreen2.instance.setState(1);
		GameScreen2.instance.showTimedMessageOpt("Ch\u01b0a c\u00f3 d\u1eef li\u1ec7u ho\u1eb7c s\u1ef1 ki\u1ec7n \u0111\u00e3 k\u1ebft th\u00fac",
				3000, false, true);
	}

	/**
	 * The amount is shown right after string 392.
	 */
	private static void handleCoinNotice(DataPacket packet) {
		int amount = PacketIo.readInt(packet);
		GameScreen2.instance.showMessage(StringTable.getString(392) + amount, false);
	}

	/**
	 * Strips the "@1" suffix from the own player's name; other names without it get a trailing "@".
	 */
	private static String normalizeName(String name) {
		int index;
		// Only the first "@1" counts, and anything after it is dropped. With playerName "abc",
		// "abc@1" becomes "abc", while "xyz@1" is returned unchanged and "xyz" becomes "xyz@". A
		// null name throws.
		if ((index = name.indexOf("@1")) >= 0) {
			if (name.substring(0, index).equals(GameScreen2.playerName)) {
				name = name.substring(0, index);
			}
		} else {
			name = name + "@";
		}
		return name;
	}

	/**
	 * Page 23 routes the server text to GameScreen; any other page routes it to GameScreen2.
	 */
	private static void handleAlert(DataPacket packet) {
		if (Core.GameEngine.instance.getPageId() == 23) {
			GameScreen.instance.showMessage(PacketIo.readString(packet), false);
			return;
		}
		GameScreen2.instance.showMessage(PacketIo.readString(packet), false);
	}
}
