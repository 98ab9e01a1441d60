/*
 * Runs the in-map play page. onShow builds the scrolling TileMapView, the player's Avatar, the
 * MarkerLayer and a per-level ActionHandler from the static player fields and MapData. After that,
 * onUpdate, onPaint and the key callbacks drive them every frame. One int, screenState, decides
 * which panel or menu is ticked, painted and handed keys; setState records the state it leaves in
 * previousState and relabels the three soft keys through updateSoftKeys. Public methods such as
 * showProfile, openItemPanel, addMessages and openShopList take parallel arrays of values, build a
 * panel from them and switch screenState to it. onLeave releases the panels, the map and the
 * shared singletons and sets destroyed, after which the frame methods return at once.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * screenW, screenH, gameWidth, gameHeight, barHeight, layout and gotoPage are inherited from
 * Core.Page. Many fields are reached only through the numbered states, so each panel field below
 * is noted with the screenState values that paint it or pass it keys.
 */
public final class GameScreen2 extends Core.Page {
  /**
   * previousState is written by setState, setStateAlt, setStateWait and openMenu. Cancel paths
   * return to it, so direct writes to screenState leave it pointing at an older state.
   */
  private int screenState = 1;
  private int previousState = 1;
  /**
   * Set by onLeave and cleared by onShow. onUpdate, onPaint and handleCollision check it, so a
   * frame that runs after release touches none of the nulled map objects. onUpdate checks it a
   * second time after npcManager.update, so a release during that call stops the frame.
   */
  private boolean destroyed = false;
  /**
   * The screen most recently constructed. onUpdate reads its levelId for the weather switch-off,
   * and state 22 reaches its messageBox through it.
   */
  public static GameScreen2 instance;
  /**
   * Created in onShow at full screen size. onUpdate advances it every frame except in state 45,
   * and onPaint draws it above the panels but below the popup lists and the input box.
   */
  public MessageDialog messageBox = null;
  /**
   * Index into UserManager of the avatar the player is aimed at. findNearestPlayer and setFocus
   * write it. The chat wheel, the item panels and the travel check in onUpdate read the avatar at
   * this index, so it has to match UserManager's current order.
   */
  public int focusIndex = 0;
  /**
   * Shows the points value at MapData.focusPoint offset by 14 and 16; updatePointsLabel finds the
   * same object again by that position.
   */
  private LabelWidget floatingLabel = null;
  /**
   * The local player's avatar, rebuilt on every onShow from the static appearance fields below.
   * Most methods assume it is non-null once onShow has run.
   */
  public static Avatar player;
  /**
   * Copied into player.blinking when the avatar is built.
   */
  public static boolean mapFlag;
  public static String playerName;
  public static int playerId;
  public static byte playerType;
  public static byte playerDirection;
  public static int currentMapId;
  public static int positionX = 0;
  public static int positionY = 0;
  /**
   * avatarSlot through noseStyle are passed, in a fixed order, to the Avatar constructor in
   * onShow, together with playerName, playerId, playerType, currentMapId and playerDirection.
   */
  public static int avatarSlot;
  public static int hairStyle;
  public static int hairColor;
  public static int bodyStyle;
  public static int shoeStyle;
  public static int headStyle;
  public static int eyeStyle;
  public static int noseStyle;
  /**
   * A positive value starts the avatar's boost with that value, and a positive accessory2 starts
   * drive in the same way. handleCollision and onKeyReleased then branch on the avatar's
   * MODE_BOOST and MODE_DRIVE.
   */
  public static int accessory = 0;
  public static int accessory2 = 0;
  /**
   * A nonzero type gives the player a Pet follower, and petIndex is passed to setVisibility after
   * it.
   */
  public static byte petType;
  public static int petIndex;
  /**
   * Sent with request 420 whenever the map is left. In state 3 it is combined with the teleport
   * grid's choice as shopId / 100 * 100 + seedSelection.
   */
  public static int shopId;
  /**
   * Must be above zero before function-menu rows 7, 8 and 10 send an SMS. It is also written into
   * the text of those messages and of state 38's.
   */
  public static int smsSlot;
  /**
   * Read once in onShow: 1 and 3 start the two particle effects, and any other value leaves the
   * effect as it was.
   */
  public static int weatherMode;
  // Written by CustomizeScreen when a new character is confirmed.
  public static int startFlag;
  public static int extraA;
  public static int extraB;
  public static int extraC;
  /**
   * Seven bytes handed to the avatar's setStacks when it is built.
   */
  public static byte[] statBonus = new byte[7];
  public TileMapView mapView;
  private NpcManager npcManager;
  /**
   * Copied from MapData.selectedIndex on each onShow. It picks the map entry, the event handler
   * and whether markers show. It also selects the fishing logic (202 to 204), the farm logic (500,
   * 501) and the levels where isBusy always holds (205, 401, 402).
   */
  public int levelId = 0;
  /**
   * Screen centre, taken as half of screenW and screenH in onShow. moveCell scrolls the view when
   * the player gets within 4 pixels of it.
   */
  private int centerX;
  private int centerY;
  /**
   * Static and created only when null, so the same wheel and its selection carry over from one
   * visit to the next. State 2 paints it next to the player and passes it keys.
   */
  private static ActionWheel chatMenu = null;
  /**
   * True while a TextBox owns the typed keys. onUpdate updates inputBox and onPaint paints it only
   * while this holds, so inputBox must be non-null whenever this is true.
   */
  private boolean chatOpen = false;
  private TextBox inputBox = null;
  /**
   * Sprite id 104, set in onShow; onPaint blinks it over hidden avatars.
   */
  private static int markerImageId = -1;
  /**
   * Static marker layer for the current level. handleCollision asks it for the event square and
   * the exit square under the player. onLeave releases it and sets it to null.
   */
  public static MarkerLayer tileMap = null;
  /**
   * The grid shown in state 3. showItemList creates it only when null, and the back key in state 3
   * releases it, so the next list builds a new grid.
   */
  private CellGridPanel cellGrid = null;
  /**
   * Item panel for state 4, kept until the back key releases it. openItemPanel reuses an existing
   * panel, and the new array then goes unused.
   */
  public InventoryScreen itemPanel = null;
  /**
   * Storage-style panel for state 31, and for states 67 and 68 when present. onUpdate calls its
   * onShow every frame while it exists. State 6 paints it behind the mode menu when state 31
   * opened that menu.
   */
  private ItemDetailPanel storagePanel = null;
  /**
   * Two-option picker painted and handled in state 59. Its options are strings 193 and 194.
   */
  private OptionPicker optionPicker;
  /**
   * Profile and inventory panel for states 11, 34, 55 and 56. onShow builds it for the player and
   * showProfile replaces it, so it may hold another player's items. State 11 acts only when its
   * owner name equals playerName.
   */
  public ItemScreen inventory = null;
  private int selectedIndex = -1;
  /**
   * Message list for states 10, 17 and 33, created on each onShow and filled by addMessages,
   * addMessage and addSystemMessage.
   */
  private EventListScreen npcMenu = null;
  /**
   * Friend list for states 13, 15, 16, 18 and 70. The back key in state 13 releases it and sets it
   * to null. openFriendList creates one only when it is missing, while openFriendListEx always
   * builds a new one.
   */
  private FriendListScreen friendMenu = null;
  /**
   * menuList is the shared popup for the character, friend, message, conversation and inventory
   * option menus; which menu it holds is known only from screenState. Both popups are painted
   * every frame and appear only when set visible.
   */
  private PopupMenu menuList = null;
  private PopupMenu secondList = null;
  private PopupMenu thirdList = null;
  private InventoryScreen inventoryB = null;
  private ListMenu unusedMenu = null;
  private ListMenu functionMenu = null;
  /**
   * Two-row menu that openMenu builds once. In state 6 the row with value 1 picks mode 1 and the
   * other row picks mode 0.
   */
  private ListMenu modeMenu = null;
  /**
   * User list for states 54 and 58, built by openShopList and released by the back key.
   */
  private ListMenu userListMenu;
  /**
   * List for state 60, built by openShopMenu.
   */
  private ListMenu shopMenu;
  /**
   * List for states 24 and 69, built by openTradeDialog.
   */
  private ListMenu tradeMenu;
  /**
   * Menu for states 82 to 84. It is set only through setMenu. The back key in state 82, and both
   * exits from states 83 and 84, set it to null.
   */
  private ListMenu subMenu;
  private PopupMenu listBox = null;
  /**
   * The text entered in state 36, kept so that state 37 can send it together with the second
   * entry.
   */
  String phoneNumber = null;
  /**
   * menuType is written by openMenuPage and openTradeDialog with their n; subType is written by
   * openTradeDialog.
   */
  public static int menuType = 0;
  public static int subType = 0;
  /**
   * Balances shown by the option menu in state 56: coinCount on tab 3 and gemCount on tab 1.
   */
  public static int coinCount = 0;
  public static int gemCount = 0;
  private InventoryScreen inventoryC = null;
  private SettingsMenu settingsMenu = null;
  private EntryListPanel harvestMenu = null;
  /**
   * Static chat panel shared across visits. onShow binds it to the new player, state 49 paints it
   * and sends its text, and state 50 removes conversations from it.
   */
  public static ConversationPanel conversationPanel = new ConversationPanel();
  /**
   * Destination for travel toward another avatar, copied from that avatar when the chat wheel's
   * move option is chosen.
   */
  private static int targetX;
  private static int targetY;
  /**
   * While isTravelling holds and no direction key is held, onUpdate steps the player toward
   * targetX and targetY. pendingMove marks a travel started from the chat wheel. When both hold
   * and the focused avatar is close, onUpdate ends the travel with request 425. Any key press
   * clears both flags.
   */
  public static boolean isTravelling = false;
  private static boolean pendingMove = false;
  /**
   * Set on the first touch of a qualifying fishing spot on levels 202 to 204. While it is true,
   * later touches skip the bump and request 1.
   */
  public static boolean collisionHandled = false;
  /**
   * Text painted after "+" in the rising float text, followed by string 219.
   */
  public static String gainText = "";
  private boolean showFloatText = false;
  private int floatTimer = 0;
  private int floatX;
  private int floatY;
  /**
   * Set to true by setLocked and cleared when the message in state 7 is dismissed with key 20.
   */
  private boolean waitingAck = false;
  /**
   * Shown by floatingLabel; updatePointsLabel copies the current value into it.
   */
  public static int points = 0;
  /**
   * Each of these seven flags adds one row (values 0 to 6) to the function menu, but only when
   * openFunctionMenu builds that menu for the first time.
   */
  public static boolean hasMail = false;
  public static boolean hasFriendReq = false;
  public static boolean hasNotice = false;
  public static boolean hasUpdate = false;
  public static boolean hasBonus = false;
  public static boolean hasEvent = false;
  public static boolean hasTrial = false;
  /**
   * Set after a teleport request is sent from state 3.
   */
  public static boolean tradeDone = false;
  /**
   * Twenty item lists, allocated in onShow when null and static, so they outlive the page.
   * setItemSlots fills a slot; openSlot opens a filled slot's panel or asks for an empty one with
   * request 102.
   */
  public static Vector[] slotItems;
  /**
   * The chat wheel's result for the current key; -1 when nothing is chosen.
   */
  private int menuSelection = -1;
  /**
   * The teleport grid's chosen cell; -1 when none.
   */
  private int seedSelection = -1;
  /**
   * Rising text started by startBanner. bannerY goes up one pixel per onUpdate until it passes
   * bannerMinY, 20 pixels above where it started.
   */
  private boolean bannerActive;
  private int bannerY;
  private int bannerX;
  private int bannerMinY;
  private String bannerText;
  /**
   * Player position saved at the start of each handleCollision. The movement tests and the event
   * lookups use it, and onPaint draws the player's hidden-state marker there.
   */
  private int playerX = 0;
  private int playerY = 0;
  /**
   * True only on level 401; there a blocked move does not slide sideways along the wall.
   */
  private boolean isSpecialMap = false;
  /**
   * Entry and exit banner state for screen states 73 and 74. transitionX is the banner's left edge
   * and transitionTimer counts the slow frames at mid-screen. transitionPhase is 1 during those
   * slow frames, and transitionStarted stops the mid-screen step from starting twice.
   */
  private int transitionX = 0;
  private byte transitionTimer = 0;
  private byte transitionPhase = 0;
  private boolean transitionStarted = false;
  /**
   * Results of the last MarkerLayer lookups in handleCollision; a negative value means no square.
   */
  private int exitEventIndex = -1;
  private int eventIndex = -1;
  /**
   * Handler chosen in onShow by levelId. handleCollision passes it every exit index other than 0.
   */
  private ActionHandler stateHandler;
  /**
   * Blink frame (0 or 1) and a paint count, shared by every hidden avatar and the player. Once the
   * count passes 20, the avatar being drawn at that moment is shown again.
   */
  private int blinkFrame = 0;
  private int blinkCounter = 0;
  /**
   * When true, onShow sends request 318 with GameScreen.screenMode; openHarvestMenu clears it.
   */
  public static boolean pendingRestart = false;
  /**
   * Sprite for the marker above the focused avatar, set to 141 in onShow when it is not yet
   * positive.
   */
  private static int focusIconId = -1;
  /**
   * hasFocusTarget gates the marker in onPaint and the chat wheel's user options. focusX and
   * focusY are the target's map coordinates. focusUserId is its rank, which requests 425, 426 and
   * 427 send.
   */
  public boolean hasFocusTarget = false;
  public int focusX = -1;
  public int focusY = -1;
  public int focusUserId = -1;
  /**
   * Left, centre and right soft-key texts, drawn every frame in onPaint. They are static, so the
   * last labels persist; updateSoftKeys and a few direct writes replace them.
   */
  public static String[] softKeyLabels = { ".", ".", "." };
  /**
   * Shared by every timerTick call.
   */
  private int frameCounter = 0;
  /**
   * Text built by setInfoText and drawn at the top right every frame.
   */
  private String positionText = "";
  private Image overlayImage = null;
  private ListMenu tempMenu = null;
  private AnimatedSprite animSprite = null;
  /**
   * Row list for state 47, refilled by openMenuPage and openDialogPanel; each row's value indexes
   * menuPanels.
   */
  private ListMenu actionMenu = new ListMenu();
  /**
   * Text wrapped into infoLines for the info box that row 0 in state 47 can open.
   */
  private String menuTitle = "";
  /**
   * While true, state 47 paints the info box instead of the action menu.
   */
  private boolean infoBoxShown = false;
  /**
   * Nine command slots indexed by the action menu's row value. Both openers clear all nine before
   * filling some of them.
   */
  protected Action[] menuPanels = new Action[9];
  /**
   * Wrapped lines of menuTitle, drawn in the info box 15 pixels apart.
   */
  private String[] infoLines = new String[5];
  /**
   * Box 20 pixels in from each side and 171 tall, centred vertically. On a 240 by 320 screen it
   * sits at (20, 74) and is 200 wide. The help page and the info box both use it.
   */
  private Rect helpBox = new Rect(20, (GameScreen2.screenH - 171) >> 1, GameScreen2.screenW - 40,
      171);
  /**
   * Drawn height of the help box or info box. It starts at 15 and grows by 10 per paint until it
   * reaches helpBox.height.
   */
  private int boxHeight = 15;
  private String focusUserName = "";
  private int flashFrame = 0;
  private int flashCounter = 0;
  /**
   * Sprite 132, used for the flashing help icon at the top right.
   */
  private static int iconImageId = -1;
  /**
   * Shows that icon; entering state 49 turns it off.
   */
  public static boolean showHelpIcon = false;
  /**
   * Current help text page: helpLines holds its wrapped lines, helpPage its index from 0 to 3 and
   * helpIconIndex the sprite for the page arrows.
   */
  private String[] helpLines = new String[0];
  private int helpPage = 0;
  private int helpIconIndex = -1;
  /**
   * Weather state shared by all screens. effectType 0 is off, 1 draws line strokes and 3 draws
   * image flakes.
   */
  private static byte effectType = 0;
  /**
   * -1 makes particles fall straight down; 0.5 and -0.5 are the two slanted directions that effect
   * 1 uses.
   */
  private static float windDirection = 0f;
  /**
   * Pixels added to each particle's y per frame: 5 for effect 1 and 1 for effect 3.
   */
  private static float fallSpeed;
  private static Image effectImage;
  private static int particleCount;
  /**
   * Up to 500 live particles, each [x, y, extra]. Only x and y are set here; the off-screen test
   * adds three times the third value to y.
   */
  private static float[][] particles = new float[500][3];
  private static short particleIndex;
  /**
   * Frames since the last spawn, and the count that must be passed before the next one.
   */
  private static short spawnTimer = 0;
  private static short spawnInterval = 0;
  /**
   * Last clock reading; its value modulo 10, and modulo the screen size, picks spawn positions.
   */
  private static long currentTime;
  private static int randomDigit;
  /**
   * Snow spawn counter. After its first use it cycles 1, 2, 3; on phase 2 the new flake's x is
   * shifted instead of chosen.
   */
  private static int snowPhase;

  /**
   * Registers itself as instance and formats the position text from the static positionX and
   * positionY. The map, player and panels are built later, in onShow.
   */
  public GameScreen2(final int n) {
    GameScreen2.instance = this;
    this.setInfoText(GameScreen2.positionX, GameScreen2.positionY);
  }

  /**
   * Builds everything the page needs each time it is shown, in an order the later steps rely on.
   * The map view comes before the player, whose start position reads the view. The player comes
   * before the inventory and the layers, and the event handler comes after levelId is known.
   * MapData.isLoaded tells whether enterMap prepared a spawn point and file names; without it the
   * level is looked up in GameData.MAP_TABLE and the entry banner (state 73) runs first.
   */
  public final void onShow() {
    // weatherMode picks the weather: 1 starts effect 1 with wind -0.5, and 3 starts the snow effect
    // falling straight (-1).
    switch (GameScreen2.weatherMode) {
    case 1:
      initEffect((byte) 1, -0.5f, (byte) 1);
      break;
    case 3:
      initEffect((byte) 3, -1f, (byte) 1);
      break;
    default:
      break;
    }

    // Clears the last focus name and the destroyed flag so the frame methods run again.
    this.focusUserName = "";
    this.destroyed = false;
    this.menuList = new PopupMenu();
    this.secondList = new PopupMenu();
    this.settingsMenu = new SettingsMenu();
    this.messageBox = new MessageDialog(GameScreen2.screenW,
        GameScreen2.screenH);
    // Two-option picker for state 59, titled with string 518.
    this.optionPicker = new OptionPicker(StringTable.getString(518), new String[] {
        StringTable.getString(193), StringTable.getString(194) });
    this.npcMenu = new EventListScreen();
    // The marker layer's state comes from the saved showway value, which state 9 later replaces
    // from the settings menu; a negative read is replaced with 1.
    this.levelId = MapData.selectedIndex;
    (GameScreen2.tileMap = new MarkerLayer(this.levelId)).state = RecordStorage
        .readInt("showway");
    if (GameScreen2.tileMap.state < 0) {
      GameScreen2.tileMap.state = 1;
    }
    // With isLoaded, the file names come from MapData as enterMap set them. Otherwise the level is
    // looked up in MAP_TABLE: columns 1 and 2 go to the view unchanged and column 3 passes through
    // applyNightVariant. findMapIndex returns -1 for an unknown level, so levelId must be in the
    // table.
    if (MapData.isLoaded) {
      this.mapView = new TileMapView(MapData.mapFile, MapData.tilesFile,
          MapData.backgroundFile);
    } else {
      final int b;
      final String applyNightVariant;
      applyNightVariant = MapData.applyNightVariant(
          GameData.MAP_TABLE[b = findMapIndex(this.levelId)][3]);
      this.mapView = new TileMapView(GameData.MAP_TABLE[b][1], GameData.MAP_TABLE[b][2],
          applyNightVariant);
    }
    // Marker frame 133. Markers are hidden on levels 800, 700, 900, 301, 402 and 401, and at
    // night.
    this.mapView.setMarkerFrame(133);
    if (this.levelId == 800 || this.levelId == 700 || this.levelId == 900
        || this.levelId == 301 || this.levelId == 402 || this.levelId == 401
        || MapData.isNight) {
      this.mapView.setShowMarker(false);
    } else {
      this.mapView.setShowMarker(true);
    }
    // The shared layer set is loaded before the player is added to it further down.
    MapLayers.getInstance().load();
    // A prepared spawn starts in plain play (state 1). Otherwise state 73 slides the entry banner
    // across before the player can move.
    if (MapData.isLoaded) {
      this.screenState = 1;
    } else {
      this.screenState = 73;
    }
    // Takes the region set MapData built for this map before MapData.clearRegions runs.
    this.npcManager = MapData.regions;
    MapData.clearRegions();
    // layout runs first because setViewport reads gameWidth and gameHeight. Scrolling then moves 4
    // pixels per step.
    this.layout(GameScreen2.screenW, GameScreen2.screenH, 0);
    this.mapView.setViewport(0, 0, this.gameWidth,
        this.gameHeight, GameScreen2.screenW, GameScreen2.screenH);
    this.mapView.setScrollStep(4);
    this.mapView.setScrollSpeed(4);
    // The view starts on the prepared spawn or, without one, on the map centre.
    if (MapData.isLoaded) {
      this.mapView.scrollTo(MapData.spawnX, MapData.spawnY);
    } else {
      this.mapView.scrollToCenter();
    }
    // Local copies of the static appearance fields. Only the map id, the type and the name are
    // adjusted before use.
    final GameScreen2 gameScreen2 = this;
    byte playerType = GameScreen2.playerType;
    String s = GameScreen2.playerName;
    final int playerId = GameScreen2.playerId;
    int currentMapId = GameScreen2.currentMapId;
    final int avatarSlot = GameScreen2.avatarSlot;
    final int bodyStyle = GameScreen2.bodyStyle;
    final int hairColor = GameScreen2.hairColor;
    final byte direction = GameScreen2.playerDirection;
    final int hairStyle = GameScreen2.hairStyle;
    final int eyeStyle = GameScreen2.eyeStyle;
    final int noseStyle = GameScreen2.noseStyle;
    final int headStyle = GameScreen2.headStyle;
    final int shoeStyle = GameScreen2.shoeStyle;
    final int accessory = GameScreen2.accessory;
    final int accessory2 = GameScreen2.accessory2;
    // Negative map ids and types are clamped to 0. An empty name falls back to
    // MapData.rememberedUser, and playerName must not be null.
    if (currentMapId < 0) {
      currentMapId = 0;
    }
    if (playerType < 0) {
      playerType = 0;
    }
    if (s.length() <= 0) {
      s = MapData.rememberedUser;
    }
    // Argument order: name, id, type, body, hair colour, slot, map, hair style, direction, shoe,
    // head, eye, nose. openFriendListEx and the list openers fill the same positions from their
    // own arrays.
    GameScreen2.player = new Avatar(s, playerId, playerType, bodyStyle, hairColor,
        avatarSlot, currentMapId, hairStyle, direction, shoeStyle, headStyle,
        eyeStyle, noseStyle);
    if (accessory > 0) {
      GameScreen2.player.startBoost(accessory);
    }
    if (accessory2 > 0) {
      GameScreen2.player.startDrive(accessory2);
    }
    GameScreen2.player.blinking = GameScreen2.mapFlag;
    GameScreen2.player.shoutName(1);
    GameScreen2.player.setStacks(GameScreen2.statBonus);
    // Asks the server (request 433, with the player id) for any item images of the visible slots
    // that ImageCache lacks.
    final int[] missing;
    if ((missing = ImageCache.findMissingItems(GameScreen2.player.getVisibleSlots())) != null
        && missing.length > 0) {
      ProtocolSender.getInstance();
      ProtocolSender.sendRequest433(GameScreen2.playerId, missing);
    }
    // The owner is the callback that onKeyReleased runs after a step ends.
    GameScreen2.player.setOwner(new NearbyTargetUpdater(gameScreen2));
    if (GameScreen2.petType != 0) {
      GameScreen2.player
          .setFollower(Pet.create(GameScreen2.player, GameScreen2.petType));
      GameScreen2.player.setVisibility(GameScreen2.petIndex);
    }
    // Name display mode comes from the saved showName value and defaults to 1 when negative; state
    // 9 overwrites it from the settings.
    GameScreen2.player.nameMode = RecordStorage.readInt("showName");
    if (GameScreen2.player.nameMode < 0) {
      GameScreen2.player.nameMode = 1;
    }
    this.isSpecialMap = (this.levelId == 401);

    // The inventory panel always starts as the player's own.
    if (GameScreen2.player != null) {
      this.inventory = new ItemScreen(GameScreen2.player);
    }

    // A prepared spawn puts the player there and the pet 20 pixels below.
    if (MapData.isLoaded) {
      GameScreen2.player.setPosition(MapData.spawnX, MapData.spawnY);
      if (GameScreen2.player.hasFollower()) {
        GameScreen2.player.getFollower().setActive(true);
        GameScreen2.player.getFollower().setPosition(GameScreen2.player.getX(),
            GameScreen2.player.getY() + 20);
      }
    } else {
      // Without a spawn, the player is centred at the bottom of the screen above the banner
      // height, converted to map coordinates by subtracting the view offset. With screenW 240 and
      // viewX -100, x is 120 + 100 = 220.
      GameScreen2.player.setPosition((GameScreen2.screenW >> 1) - this.mapView.getViewX(),
          GameScreen2.screenH - GameData.banner.height - this.mapView.getViewY());
    }

    // The player becomes a layer object, so MapLayers paints it in order with the other objects.
    if (GameScreen2.player != null) {
      MapLayers.getInstance().addObject(GameScreen2.player);
    }
    if (GameScreen2.player != null) {
      GameScreen2.conversationPanel.setPlayer(GameScreen2.player);
    }
    // Keys still held from the previous page are dropped, so they do not move the new player.
    KeyMapper.clearKeys();

    // The entry banner starts at the right edge with the player inactive; state 73 in onUpdate
    // reactivates and places it.
    if (!MapData.isLoaded)
      try {
        this.transitionX = GameScreen2.screenW;
        this.transitionTimer = 0;
        this.transitionPhase = 0;
        GameScreen2.player.active = false;
      } catch (final Exception ex2) {
        Debug.print(ex2.toString());
      }

    if (chatMenu == null) {
      chatMenu = new ActionWheel();
      ActionWheel.resetIcons();
    }

    // Sprite ids for the help icon and the hidden marker.
    iconImageId = 132;
    markerImageId = 104;
    this.centerX = GameScreen2.screenW >> 1;
    this.centerY = GameScreen2.screenH >> 1;
    this.updateSoftKeys(this.screenState);
    // slotItems keeps its contents across visits and is allocated only the first time.
    if (slotItems == null) {
      slotItems = new Vector[20];
    }

    if (focusIconId <= 0) {
      focusIconId = 141;
    }

    // Each listed level gets its own handler; any other level leaves stateHandler as it was.
    switch (this.levelId) {
    case 0:
      this.stateHandler = new GameEventListener(this);
      break;
    case 1:
      this.stateHandler = new ResultMenuListener(this);
      break;
    case 2:
      this.stateHandler = new StartMenuListener(this);
      break;
    case 3:
      this.stateHandler = new MainMenuListener(this);
      break;
    case 4:
      this.stateHandler = new CommandHandler(this);
      break;
    case 5:
      this.stateHandler = new InnEventHandler(this);
      break;
    case 6:
      this.stateHandler = new ArenaEventHandler(this);
      break;
    case 200:
      this.stateHandler = new TownEventHandler(this);
      break;
    case 201:
      this.stateHandler = new MenuCommandListener(this);
      break;
    case 203:
      this.stateHandler = new MenuEventHandler(this);
      break;
    case 204:
      this.stateHandler = new ItemEventHandler(this);
      break;
    case 206:
      this.stateHandler = new ShopEventHandler(this);
      break;
    case 207:
      this.stateHandler = new GameCommandHandler(this);
      break;
    case 300:
      this.stateHandler = new WorldEventHandler(this);
      break;
    case 301:
      this.stateHandler = new ExchangeCommandHandler(this);
      break;
    case 500:
      this.stateHandler = new BattleEventHandler(this);
      break;
    case 501:
      this.stateHandler = new StageKeyHandler(this);
      break;
    case 700:
      this.stateHandler = new OptionsKeyHandler(this);
      break;
    case 800:
      this.stateHandler = new RetryCommandHandler(this);
      break;
    case 900:
      this.stateHandler = new MenuKeyHandler(this);
      break;
    default:
      break;
    }

    // Levels up to 500, except 402, announce the entry with request 419, carrying levelId * 100
    // and the position (20300 on level 203, for example).
    if (this.levelId <= 500 && this.levelId != 402) {
      ProtocolSender.getInstance();
      ProtocolSender.sendRequest419(this.levelId * 100, GameScreen2.player.getX(),
          GameScreen2.player.getY());
    }
    // The fishing levels start the fishing game, and level 501 sets up the farm.
    if (this.levelId == 203 || this.levelId == 202 || this.levelId == 204) {
      FishingGame.getInstance().start(6);
    }
    if (this.levelId == 501) {
      FarmManager.getInstance().initialize();
    }
    // When the map has a focus point, a label showing points sits 14 pixels right of it and 16
    // down.
    if (MapData.focusPoint != null) {
      this.floatingLabel = new LabelWidget("" + GameScreen2.points,
          MapData.focusPoint.x + 14, MapData.focusPoint.y + 16, 1, 30);
      MapLayers.getInstance().addObject(this.floatingLabel);
    }
    // A restart flag left by an earlier screen is answered here with request 318; openHarvestMenu
    // clears it.
    if (GameScreen2.pendingRestart) {
      ProtocolSender.getInstance();
      ProtocolSender.sendRequest318(GameScreen.screenMode);
    }
  }

  /**
   * Replaces the contents of slot n with the items in array order, creating the slot's Vector the
   * first time. An out-of-range n or a null array leaves everything unchanged. slotItems must
   * already exist, which onShow ensures.
   */
  public final void setItemSlots(final int n, final Item[] array) {
    // the range check reads the requested slot index
    if (n < GameScreen2.slotItems.length && n >= 0 && array != null) {
      if (GameScreen2.slotItems[n] == null) {
        GameScreen2.slotItems[n] = new Vector();
      }
      GameScreen2.slotItems[n].removeAllElements();
      final int length = array.length;
      for (int i = 0; i < length; ++i) {
        GameScreen2.slotItems[n].addElement(array[i]);
      }
    }
  }

  /**
   * Searches slot 14 whatever n is, removes the first item whose itemId matches and returns true;
   * returns false when no item matches. Slot 14 must hold a Vector. The length test passes
   * whenever slotItems has the 20 slots that onShow allocates.
   */
  public static boolean removeSlotItem(final int n, final int itemId) {
    if (14 > GameScreen2.slotItems.length) {
      return false;
    }
    final int size = GameScreen2.slotItems[14].size();
    for (int i = 0; i < size; ++i) {
      if (itemId == ((Item) GameScreen2.slotItems[14].elementAt(i)).itemId) {
        GameScreen2.slotItems[14].removeElementAt(i);
        return true;
      }
    }
    return false;
  }

  /**
   * Empties slot 14 whatever i is; the result is false on both paths.
   */
  public static boolean clearSlotItems(final int i) {
    if (14 > GameScreen2.slotItems.length) {
      return false;
    }
    GameScreen2.slotItems[14].removeAllElements();
    return false;
  }

  /**
   * One game frame, in this order: the banner and message box, other users and the view, the
   * player and the travel-to-user check, level minigames, the per-state widget, layers and NPCs,
   * movement from held keys or travel, the chat box, weather particles and the farm logic. States
   * 73 and 74 return after their banner step, so nothing else moves while a banner runs.
   */
  public final void onUpdate() {
    if (this.destroyed) {
      return;
    }
    try {
      // The banner rises one pixel per frame and switches off on the 21st frame, when it is more
      // than 20 pixels above its start.
      if (this.bannerActive && --this.bannerY < this.bannerMinY) {
        this.bannerActive = false;
      }
      // In state 45 the message box is not advanced.
      if (this.screenState != 45) {
        this.messageBox.update();
      }
      UserManager.getInstance().updatePositions();
      this.mapView.updateScroll();
      GameScreen2.player.update();
      // Travel started from the chat wheel ends once the player is within 22 pixels horizontally
      // and 3 vertically of the focused avatar. With the player at x 100, an avatar at 115
      // qualifies and one at 130 does not. Both then play message 14, the avatar turns toward the
      // player (2 when the player is to its left, else 0), and request 425 names the target.
      if (GameScreen2.pendingMove && GameScreen2.isTravelling) {
        final Avatar user = UserManager.getInstance().getUser(this.focusIndex);
        if (user != null && user.getX() > GameScreen2.player.getX() - 22
            && user.getX() < GameScreen2.player.getX() + 22
            && user.getY() > GameScreen2.player.getY() - 3
            && user.getY() < GameScreen2.player.getY() + 3) {
          GameScreen2.player.decodeMessage(14);
          user.decodeMessage(14);
          if (GameScreen2.player.getX() < user.getX()) {
            user.setFacing(2);
          } else {
            user.setFacing(0);
          }
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest425(this.focusUserId);
          GameScreen2.isTravelling = false;
          GameScreen2.pendingMove = false;
        }
      } else if (!GameScreen2.isTravelling) {
        // Travel that ended any other way drops the pending flag.
        GameScreen2.pendingMove = false;
      }
      if (this.storagePanel != null) {
        this.storagePanel.onShow();
      }
      // On the fishing levels the soft keys follow the fishing game's state each frame: states 5,
      // 1 and 4 map to layouts 19, 78 and 79. This is skipped while the chat box (state 5) or
      // state 43 is up.
      if (this.levelId == 203 || this.levelId == 202 || this.levelId == 204) {
        FishingGame.getInstance().update();
        if (this.screenState != 5 && this.screenState != 43) {
          if (FishingGame.getInstance().isState((byte) 5)) {
            this.updateSoftKeys(19);
          }
          if (FishingGame.getInstance().isState((byte) 1)) {
            this.updateSoftKeys(78);
          }
          if (FishingGame.getInstance().isState((byte) 4)) {
            this.updateSoftKeys(79);
          }
        }
      }
      // Per-state widgets that need a tick. List states not named here are only painted and handed
      // keys.
      switch (this.screenState) {
      case 6: {
        this.modeMenu.onShow();
        break;
      }
      case 13: {
        this.friendMenu.onShow();
        break;
      }
      case 24: {
        this.tradeMenu.onShow();
        break;
      }
      case 35: {
        this.functionMenu.onShow();
        break;
      }
      case 49: {
        if (GameScreen2.conversationPanel != null) {
          GameScreen2.conversationPanel.onShow();
        }
        break;
      }
      case 54:
      case 58: {
        this.userListMenu.onShow();
        break;
      }
      case 60: {
        this.shopMenu.onShow();
        break;
      }
      case 61: {
        this.tempMenu.onShow();
        break;
      }
      case 66: {
        this.tempMenu.onShow();
        break;
      }
      // Entry banner. It slides left 10 pixels per frame until its left edge reaches mid-screen,
      // then 1 pixel per frame while transitionTimer counts to 41. On that frame the player is
      // activated and placed 44 pixels above slot 0, its position goes out with request 424, and
      // the pet is put 20 pixels below. The banner then speeds up again; once bannerImage's width
      // plus transitionX drops below 0, the page goes to state 1. With screenW 240, the fast part
      // from 240 to 120 takes 12 frames.
      case 73: {
        final GameScreen2 gameScreen3 = this;
        KeyMapper.clearKeys();
        if (gameScreen3.transitionX <= GameScreen2.screenW >> 1
            && !gameScreen3.transitionStarted) {
          gameScreen3.transitionPhase = 1;
          gameScreen3.transitionStarted = true;
        }
        if (gameScreen3.transitionPhase == 1) {
          --gameScreen3.transitionX;
          ++gameScreen3.transitionTimer;
          if (gameScreen3.transitionTimer > 40) {
            gameScreen3.transitionPhase = 0;
            GameScreen2.player.active = true;
            Debug.print("------- [JOIN MAP]---------");
            GameScreen2.player.setPosition(
                MapData.getSlotPosition(0).x,
                MapData.getSlotPosition(0).y - 34 - 10);
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest424(GameScreen2.player.getX(), GameScreen2.player.getY());
            if (GameScreen2.player.hasFollower()) {
              GameScreen2.player.getFollower()
                  .setPosition(GameScreen2.player.getX(),
                      GameScreen2.player.getY() + 20);
              GameScreen2.player.getFollower().setActive(true);
            }
          }
        } else {
          gameScreen3.transitionX -= 10;
        }
        if (MapLayers.bannerImage.getWidth() + gameScreen3.transitionX < 0) {
          gameScreen3.transitionStarted = false;
          gameScreen3.screenState = 1;
          gameScreen3.updateSoftKeys(gameScreen3.screenState);
        }
        return;
      }
      // Exit banner, started from handleCollision. At mid-screen the player and pet are
      // deactivated and the banner slows for 31 frames. Once its left edge is past 0, the map is
      // marked not loaded and page 21 opens.
      case 74: {
        final GameScreen2 gameScreen2b = this;
        KeyMapper.clearKeys();
        if (gameScreen2b.transitionX <= GameScreen2.screenW >> 1
            && !gameScreen2b.transitionStarted) {
          gameScreen2b.transitionStarted = true;
          gameScreen2b.transitionPhase = 1;
          GameScreen2.player.active = false;
          if (GameScreen2.player.hasFollower()) {
            GameScreen2.player.getFollower().setActive(false);
          }
        }
        if (gameScreen2b.transitionPhase == 1) {
          --gameScreen2b.transitionX;
          ++gameScreen2b.transitionTimer;
          if (gameScreen2b.transitionTimer > 30) {
            gameScreen2b.transitionPhase = 0;
          }
        } else {
          gameScreen2b.transitionX -= 10;
        }
        if (gameScreen2b.transitionX < 0) {
          gameScreen2b.transitionStarted = false;
          MapData.isLoaded = false;
          gotoPage((short) 21);
        }
        return;
      }
      case 82: {
        this.subMenu.onShow();
        break;
      }
      default: {
        break;
      }
      }
      // Layers and NPCs tick after the state widget; destroyed is checked again afterwards in case
      // onLeave ran during the NPC update.
      MapLayers.getInstance().tick();
      this.npcManager.update(GameScreen2.player);
      if (this.destroyed) {
        return;
      }
      // Held direction keys take priority over travel, and only one key moves the player per
      // frame, checked in the order 15, 14, 13, 12 (right, left, down, up).
      if (KeyMapper.isKeyHeld((short) 15)) {
        this.handleCollision((short) 15);
      } else if (KeyMapper.isKeyHeld((short) 14)) {
        this.handleCollision((short) 14);
      } else if (KeyMapper.isKeyHeld((short) 13)) {
        this.handleCollision((short) 13);
      } else if (KeyMapper.isKeyHeld((short) 12)) {
        this.handleCollision((short) 12);
      } else if (GameScreen2.isTravelling) {
        // Travel steps toward the target on each axis that is off by more than 2 pixels, so one
        // frame can move both across and down. With the player at (190, 150) and the target at
        // (200, 151), only key 15 fires. When no axis is off by more than 2, travel ends.
        int n = 0;
        if (GameScreen2.player.getX() < GameScreen2.targetX - 2) {
          this.handleCollision((short) 15);
          n = 1;
        }
        if (GameScreen2.player.getX() > GameScreen2.targetX + 2) {
          this.handleCollision((short) 14);
          n = 1;
        }
        if (GameScreen2.player.getY() < GameScreen2.targetY - 2) {
          this.handleCollision((short) 13);
          n = 1;
        }
        if (GameScreen2.player.getY() > GameScreen2.targetY + 2) {
          this.handleCollision((short) 12);
          n = 1;
        }
        if (n == 0) {
          GameScreen2.isTravelling = false;
        }
      }
      if (this.chatOpen && this.inputBox != null) {
        this.inputBox.update();
      }
      final int x = GameScreen2.player.getX();
      // On levels 301, 401, 900, 700 and 800 the effect is switched off (type 0), though this
      // frame's spawn and move steps still run.
      if (GameScreen2.effectType != 0) {
        if (GameScreen2.instance.levelId == 301 | GameScreen2.instance.levelId == 401
            | GameScreen2.instance.levelId == 900
            | GameScreen2.instance.levelId == 700 | GameScreen2.instance.levelId == 800) {
          initEffect((byte) 0, -1f, (byte) 1);
        }
        short n2;
        // A spawn happens when the timer passes spawnInterval: every frame for effect 1 (interval
        // 0) and every 16th frame for snow (interval 15). No more than 500 particles live at once.
        if (++GameScreen2.spawnTimer > (n2 = GameScreen2.spawnInterval)) {
          GameScreen2.spawnTimer = 0;
          n2 = 1;
        } else {
          n2 = 0;
        }
        if (n2 != 0 && GameScreen2.particleCount < 500) {
          // Snow flakes start at the top, at x = clock milliseconds mod (screenWidth + 100), minus
          // 100; on a 240-wide screen that is -100 to 239. On phase 2 the player's x is instead
          // added to whatever x that slot already held.
          if (GameScreen2.effectType == 3) {
            GameScreen2.currentTime = System.currentTimeMillis();
            GameScreen2.randomDigit = (int) Math
                .abs(GameScreen2.currentTime % 10L);
            if (GameScreen2.snowPhase == 2) {
              GameScreen2.particles[GameScreen2.particleCount][0] += x;
            } else {
              GameScreen2.particles[GameScreen2.particleCount][0] = (short) (int) Math
                  .abs(GameScreen2.currentTime
                      % (Core.GameEngine.screenWidth + 100)) - 100;
            }
            GameScreen2.particles[GameScreen2.particleCount][1] = 0;
            if (++GameScreen2.snowPhase > 3) {
              GameScreen2.snowPhase = 1;
            }
          } else if (GameScreen2.effectType == 1) {
            // Effect 1: when the clock's last digit is below 3 and the wind is slanted, the
            // particle starts on the side the wind comes from (left for 0.5, right for -0.5),
            // somewhere in the upper half of the screen. Otherwise it starts on the top row at a
            // clock-derived x. In both cases the player's x is added.
            GameScreen2.currentTime = System.currentTimeMillis();
            if ((GameScreen2.randomDigit = (int) Math
                .abs(GameScreen2.currentTime % 10L)) < 3
                && GameScreen2.windDirection != -1f) {
              if (GameScreen2.windDirection == 0.5f) {
                GameScreen2.particles[GameScreen2.particleCount][0] = 0;
                GameScreen2.particles[GameScreen2.particleCount][1] = (short) (int) Math
                    .abs(GameScreen2.currentTime
                        % (Core.GameEngine.screenHeight >> 1));
              } else if (GameScreen2.windDirection == -0.5f) {
                GameScreen2.particles[GameScreen2.particleCount][0] = Core.GameEngine.screenWidth;
                GameScreen2.particles[GameScreen2.particleCount][1] = (short) (int) Math
                    .abs(GameScreen2.currentTime
                        % (Core.GameEngine.screenHeight >> 1));
              }
            } else {
              GameScreen2.particles[GameScreen2.particleCount][0] = (short) (int) Math
                  .abs(GameScreen2.currentTime
                      % (Core.GameEngine.screenWidth + 100)) - 100;
              GameScreen2.particles[GameScreen2.particleCount][1] = 0;
            }
            GameScreen2.particles[GameScreen2.particleCount][0] += x;
          }
          ++GameScreen2.particleCount;
        }
        // Movement pass. Particles fall straight when the wind is -1; otherwise they also step
        // sideways, by a fixed 3 pixels for effect 1. A particle below the screen is removed by
        // shifting the later ones down one slot (x and y only). The index is not advanced after a
        // removal, so the particle shifted in is moved in the same pass.
        GameScreen2.particleIndex = 0;
        while (GameScreen2.particleIndex < GameScreen2.particleCount) {
          if (GameScreen2.windDirection == -1f) {
            GameScreen2.particles[GameScreen2.particleIndex][1] += GameScreen2.fallSpeed;
          } else {
            if (GameScreen2.effectType != 1) {
              GameScreen2.particles[GameScreen2.particleIndex][0] += GameScreen2.windDirection;
            } else {
              GameScreen2.particles[GameScreen2.particleIndex][0] += ((GameScreen2.windDirection == -0.5f)
                  ? -3f : 3f);
            }
            GameScreen2.particles[GameScreen2.particleIndex][1] += GameScreen2.fallSpeed;
          }
          if (GameScreen2.particles[GameScreen2.particleIndex][1] + GameScreen2.particles[GameScreen2.particleIndex][2]
              * 3f > Core.GameEngine.screenHeight) {
            for (int j = GameScreen2.particleIndex; j < GameScreen2.particleCount
                - 1; ++j) {
              GameScreen2.particles[j][0] = GameScreen2.particles[j + 1][0];
              GameScreen2.particles[j][1] = GameScreen2.particles[j + 1][1];
            }
            --GameScreen2.particleCount;
          } else {
            ++GameScreen2.particleIndex;
          }
        }
      }
      // Farm level 501: a pending farm message is shown for 1500 ms and cleared, special mode
      // forces state 30, and an open farm dialog holds state 29 with soft keys chosen by the
      // blocked and pending flags. Each of these ends the frame.
      if (this.levelId == 501) {
        FarmManager.getInstance().updateSelection();
        if (FarmManager.getInstance().getMessage() != null) {
          if (this.messageBox.isActive()) {
            this.closeMessage();
          }
          this.showTimedMessage(FarmManager.getInstance().getMessage(), 1500, false);
          FarmManager.getInstance().setMessage((String) null);
          return;
        }
        if (FarmManager.getInstance().inSpecialMode
            && this.screenState != 30) {
          this.setState(30);
          return;
        }
        if (FarmManager.getInstance().isDialogOpen()) {
          // Written directly, so previousState keeps the state before the dialog and the soft-key
          // layout comes from the lines below rather than from state 29.
          this.screenState = 29;
          if (FarmManager.getInstance().isBlocked()) {
            if (!FarmManager.getInstance().harvestPending
                && !FarmManager.getInstance().confirmPending) {
              this.updateSoftKeys(80);
              return;
            }
            this.updateSoftKeys(45);
            return;
          }
          this.updateSoftKeys(75);
          return;
        }
      } else if (this.levelId == 500) {
        // Level 500: while a farm is loaded, its status message, an input error (state 27) and
        // state 25 are kept in step each frame. The layout is 81 while FarmMenu is not idle and 35
        // when it is buyable.
        FarmMenu.getInstance().update();
        if (FarmMenu.getInstance().isLoaded()) {
          if (FarmMenu.getInstance().getStatusMessage() != null) {
            this.showTimedMessage(FarmMenu.getInstance().getStatusMessage(), 1500,
                false);
            FarmMenu.getInstance().setInput("");
            FarmMenu.getInstance().clearStatus((String) null);
            return;
          }
          if (this.screenState != 7
              && FarmMenu.getInstance().hasInputError()) {
            this.setState(27);
            return;
          }
          if (this.screenState != 7) {
            if (!this.chatOpen) {
              this.setState(25);
            }
            if (!FarmMenu.isIdle) {
              this.updateSoftKeys(81);
              return;
            }
            if (FarmMenu.getInstance().isBuyable()) {
              this.updateSoftKeys(35);
              return;
            }
          }
        } else {
          // Without a loaded farm, a status message first closes any open message. An open farm
          // view forces state 26, and screenState is then overwritten with 80 when the farm is
          // buyable, keeping the previousState that setState(26) recorded.
          if (FarmMenu.getInstance().getStatusMessage() != null) {
            if (this.messageBox.isActive()) {
              this.closeMessage();
            }
            this.showTimedMessageOpt(
                FarmMenu.getInstance().getStatusMessage(), 1500, false,
                true);
            FarmMenu.getInstance().setInput("");
            FarmMenu.getInstance().clearStatus((String) null);
            return;
          }
          if (FarmMenu.getInstance().isFarmOpen()
              && this.screenState != 6) {
            if (FarmMenu.getInstance().getStatusMessage() != null) {
              this.showTimedMessage(FarmMenu.getInstance().getStatusMessage(), 1500,
                  false);
              FarmMenu.getInstance().clearStatus((String) null);
              FarmMenu.getInstance().setInput("");
              return;
            }
            if (this.screenState != 7
                && FarmMenu.getInstance().hasInputError()) {
              this.setState(27);
              return;
            }
            if (this.screenState != 7) {
              this.setState(26);
              if (FarmMenu.getInstance().isBuyable()) {
                this.screenState = 80;
              } else {
                this.screenState = 26;
              }
              this.updateSoftKeys(this.screenState);
            }
          }
        }
      }
    } catch (final Exception ex) {
      // a frame that fails is skipped
    }
  }

  /**
   * Draws one frame back to front: black fill, map, back layer objects, markers, NPC backs, farm
   * spots, layer objects, hidden-avatar markers, the focus marker, the front layer, NPCs, the
   * marker layer, level labels and the current state's panel. After those come soft keys, farm
   * panels, the help icon, position text, the message box, popups, the chat box, the banner, float
   * text, weather and the info box. Map coordinates plus getViewX and getViewY give screen
   * positions throughout.
   */
  public final void onPaint(final Graphics graphics) {
    if (this.destroyed) {
      return;
    }
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameScreen2.screenW, GameScreen2.screenH);
    this.mapView.paint(graphics);
    MapLayers.getInstance().paintBack(graphics, this.mapView.getViewX(),
        this.mapView.getViewY());
    GameScreen2.tileMap.paintObjects(graphics, this.mapView.getViewX(),
        this.mapView.getViewY());
    this.npcManager.paintBack(graphics, this.mapView.getViewX(),
        this.mapView.getViewY());
    if (this.destroyed) {
      return;
    }
    // On level 501 FarmManager paints its farm spots before the layer objects, so the avatars
    // stand over them.
    switch (this.levelId) {
    case 501: {
      if (FarmManager.getInstance() != null) {
        FarmManager.getInstance().paint(graphics);
        break;
      }
      FarmMenu.getInstance();
      break;
    }
    default:
      break;
    }
    MapLayers.getInstance().paintObjects(graphics, this.mapView.getViewX(),
        this.mapView.getViewY());
    // Hidden avatars get a blinking 56 by 39 marker. The blink frame flips when timerTick(5)
    // fires. blinkCounter is shared, so whichever avatar pushes it past 20 is shown again, and
    // handleTradeFocus resolves the pairing with its target.
    for (int i = 0; i < UserManager.getInstance().getCount(); ++i) {
      final Avatar user = UserManager.getInstance().getUser(i);
      if (user != null && user.hidden) {
        final int x = user.getX();
        final int y = user.getY();
        if (this.timerTick(5)) {
          this.blinkFrame = (this.blinkFrame + 1) % 2;
        }
        SpriteBank.drawRegion(graphics, GameScreen2.markerImageId,
            this.blinkFrame * 56, 0, 56, 39, 0,
            x + this.mapView.getViewX(), y + this.mapView.getViewY(), 0);
        this.blinkCounter++;
        if (this.blinkCounter > 20) {
          user.hidden = false;
          this.blinkCounter = 0;
          handleTradeFocus(user.hidden, user.rank, user.targetId);
        }
      }
    }
    // The player's marker is drawn at playerX and playerY from the last handleCollision, not at
    // the avatar's current position. When it ends, handleUserFocus resolves the pairing for the
    // player's target.
    if (GameScreen2.player.hidden) {
      if (this.timerTick(5)) {
        this.blinkFrame = (this.blinkFrame + 1) % 2;
      }
      SpriteBank.drawRegion(
          graphics,
          GameScreen2.markerImageId,
          this.blinkFrame * 56,
          0,
          56,
          39,
          0,
          this.playerX + this.mapView.getViewX(),
          this.playerY + this.mapView.getViewY(), 0);
      this.blinkCounter++;
      if (this.blinkCounter > 20) {
        GameScreen2.player.hidden = false;
        this.blinkCounter = 0;
        handleUserFocus(GameScreen2.player.hidden, GameScreen2.player.targetId);
      }
    }
    // The 16 by 16 region at x 80 of the focus sprite, drawn 2 pixels right of and 30 pixels above
    // the target.
    if (this.hasFocusTarget) {
      SpriteBank.drawRegion(graphics, GameScreen2.focusIconId, 80, 0, 16, 16,
          0, this.focusX + this.mapView.getViewX() + 2,
          this.focusY + this.mapView.getViewY() - 30, 0);
    }
    MapLayers.getInstance().paintFront(graphics, this.mapView.getViewX(),
        this.mapView.getViewY());
    this.npcManager.paint(graphics, this.mapView.getViewX(),
        this.mapView.getViewY());
    GameScreen2.tileMap.paint(graphics, this.mapView.getViewX(),
        this.mapView.getViewY());
    // Level 203 draws the fishing game. Level 501 writes a name centred over the name box at
    // farmLabelPoint: the player's own name while FarmMenu is idle, otherwise FarmMenu.shortName.
    switch (this.levelId) {
    case 203: {
      FishingGame.getInstance().render(graphics, this.mapView.getViewX(),
          this.mapView.getViewY());
      break;
    }
    case 501:
      if (FarmMenu.isIdle) {
        UiUtil.fontMedium.drawString(graphics, GameScreen2.player.getName(),
            MapData.farmLabelPoint.x + this.mapView.getViewX()
                + (GameData.nameBox.width >> 1),
            MapData.farmLabelPoint.y + this.mapView.getViewY(), 1);
        break;
      }
      UiUtil.fontMedium.drawString(graphics, FarmMenu.shortName,
          MapData.farmLabelPoint.x + this.mapView.getViewX()
              + (GameData.nameBox.width >> 1),
          MapData.farmLabelPoint.y + this.mapView.getViewY(), 1);
      break;
    default:
      break;
    }
    // The panel for the current state; states not listed draw nothing here.
    switch (this.screenState) {
    case 2: {
      GameScreen2.chatMenu.paint(graphics, GameScreen2.player.getX() + 11
          + this.mapView.getViewX(), GameScreen2.player.getY() + 15
          + this.mapView.getViewY());
      break;
    }
    case 3: {
      if (this.cellGrid != null) {
        this.cellGrid.draw(graphics);
      }
      break;
    }
    case 4: {
      this.itemPanel.paintWidget(graphics);
      break;
    }
    // The mode menu is drawn over the panel that opened it, read from previousState (4 for the
    // item panel, 31 for storage).
    case 6: {
      if (this.previousState == 4 && this.itemPanel != null) {
        this.itemPanel.paintWidget(graphics);
      } else if (this.previousState == 31 && this.storagePanel != null) {
        this.storagePanel.paintWidget(graphics);
        graphics.setClip(0, 0, GameScreen2.screenW, GameScreen2.screenH);
      }
      this.modeMenu.paintWidget(graphics);
      break;
    }
    case 9: {
      this.settingsMenu.paintWidget(graphics);
      break;
    }
    case 10:
    case 17:
    case 33: {
      this.npcMenu.paintWidget(graphics);
      break;
    }
    case 11:
    case 34:
    case 55:
    case 56: {
      this.inventory.paintWidget(graphics);
      break;
    }
    case 12: {
      this.harvestMenu.draw(graphics);
      break;
    }
    case 13:
    case 15:
    case 16:
    case 18:
    case 70: {
      this.friendMenu.paintWidget(graphics);
      break;
    }
    case 20: {
      this.tempMenu.paintWidget(graphics);
      break;
    }
    case 21: {
      this.inventoryB.paintWidget(graphics);
      break;
    }
    case 22: {
      this.inventoryC.paintWidget(graphics);
      break;
    }
    case 24:
    case 69: {
      this.tradeMenu.paintWidget(graphics);
      break;
    }
    case 31: {
      this.storagePanel.paintWidget(graphics);
      graphics.setClip(0, 0, GameScreen2.screenW, GameScreen2.screenH);
      break;
    }
    case 35:
    case 36:
    case 37:
    case 38: {
      this.functionMenu.paintWidget(graphics);
      graphics.setClip(0, 0, GameScreen2.screenW, GameScreen2.screenH);
      break;
    }
    case 47: {
      if (!this.infoBoxShown) {
        this.actionMenu.paintWidget(graphics);
      }
      break;
    }
    case 49: {
      GameScreen2.conversationPanel.paintWidget(graphics);
      break;
    }
    case 51: {
      this.tempMenu.paintWidget(graphics);
      break;
    }
    // Help box: the height grows by 10 per paint from 15 while it is below 171, giving 15, 25, ...
    // 165, 175, and the next paint sets it to 171. Text is clipped to the inner box, so lines past
    // its bottom are cut off.
    case 52: {
      if (this.boxHeight < this.helpBox.height) {
        this.boxHeight += 10;
      } else {
        this.boxHeight = this.helpBox.height;
      }
      graphics.setColor(8574739);
      graphics.fillRoundRect(this.helpBox.x, this.helpBox.y,
          this.helpBox.width, this.boxHeight, 15, 15);
      graphics.setColor(0);
      graphics.drawRoundRect(this.helpBox.x, this.helpBox.y,
          this.helpBox.width, this.boxHeight, 15, 15);
      graphics.setColor(13553358);
      graphics.fillRoundRect(this.helpBox.x + 3, this.helpBox.y + 3,
          this.helpBox.width - 6, this.boxHeight - 6, 15, 15);
      graphics.setColor(0);
      graphics.drawRoundRect(this.helpBox.x + 3, this.helpBox.y + 3,
          this.helpBox.width - 6, this.boxHeight - 6, 15, 15);
      graphics.setClip(this.helpBox.x + 3, this.helpBox.y + 3,
          this.helpBox.width - 6, this.boxHeight - 6);
      for (int n = 0; n < this.helpLines.length; ++n) {
        UiUtil.fontTiny.drawString(graphics, this.helpLines[n],
            this.helpBox.x + 10, n * 15 + (this.helpBox.y + 10),
            0);
      }
      // Page arrows from sprite helpIconIndex: each 11 by 18 arrow switches to its pressed region
      // while key 15 or key 14 is held.
      int n2;
      if (KeyMapper.isKeyHeld((short) 15)) {
        n2 = 22;
      } else {
        n2 = 0;
      }
      SpriteBank.drawRegion(graphics, this.helpIconIndex, n2, 0, 11, 18, 0,
          this.helpBox.x + this.helpBox.width - 5,
          this.helpBox.y + this.helpBox.height - 5, 40);
      int n3;
      if (KeyMapper.isKeyHeld((short) 14)) {
        n3 = 33;
      } else {
        n3 = 11;
      }
      SpriteBank.drawRegion(graphics, this.helpIconIndex, n3, 0, 11, 18, 0,
          this.helpBox.x + 5,
          this.helpBox.y + this.helpBox.height - 5, 36);
      graphics.setClip(0, 0, GameScreen2.screenW, GameScreen2.screenH);
      break;
    }
    case 54:
    case 58: {
      this.userListMenu.paintWidget(graphics);
      break;
    }
    case 57: {
      this.tempMenu.paintWidget(graphics);
      break;
    }
    case 59: {
      this.optionPicker.paintWidget(graphics);
      break;
    }
    case 60: {
      this.shopMenu.paintWidget(graphics);
      break;
    }
    case 61: {
      this.tempMenu.paintWidget(graphics);
      break;
    }
    case 66:
    case 71:
    case 72: {
      this.tempMenu.paintWidget(graphics);
      break;
    }
    // There is no break here, so after the storage panel, states 67 and 68 go on to the sub menu's
    // painting below.
    case 67:
    case 68: {
      if (this.storagePanel != null) {
        this.storagePanel.paintWidget(graphics);
        graphics.setClip(0, 0, GameScreen2.screenW,
            GameScreen2.screenH);
      }
    }
    case 82:
    case 83:
    case 84: {
      if (this.subMenu != null) {
        this.subMenu.paintWidget(graphics);
      }
      break;
    }
    // The banner region is drawn with its left-bottom corner (anchor 36, LEFT | BOTTOM) at
    // transitionX and at the map's lower edge on screen.
    case 73:
    case 74: {
      graphics.drawRegion(MapLayers.bannerImage,
          GameData.banner.x, GameData.banner.y, GameData.banner.width,
          GameData.banner.height, 0,
          this.transitionX,
          this.mapView.getViewY() + this.mapView.getMapPixelHeight(),
          36);
      break;
    }
    default:
      break;
    }
    // Soft-key labels sit 5 pixels below the top of the bottom bar, at the left edge, the centre
    // and the right edge.
    UiUtil.pool1.drawString(graphics, GameScreen2.softKeyLabels[0], 5, GameScreen2.screenH
        - this.barHeight + 5, 0);
    UiUtil.pool1.drawString(graphics, GameScreen2.softKeyLabels[1], GameScreen2.screenW >> 1,
        GameScreen2.screenH - this.barHeight + 5, 1);
    UiUtil.pool1.drawString(graphics, GameScreen2.softKeyLabels[2], GameScreen2.screenW - 5,
        GameScreen2.screenH - this.barHeight + 5, 2);
    if (this.destroyed) {
      return;
    }
    // Farm panels are painted after the soft keys, so they appear on top of them.
    if (this.levelId == 501) {
      if (FarmManager.getInstance().isActionPending()) {
        FarmManager.getInstance().paintMenu(graphics);
      } else if (FarmManager.getInstance().isDialogOpen()
          || FarmManager.getInstance().isPromptShown()) {
        FarmManager.getInstance().paintDialog(graphics);
      }
      FarmManager.getInstance().paintActiveSpot(graphics);
    } else if (this.levelId == 500) {
      if (FarmMenu.getInstance().isLoaded()) {
        FarmMenu.getInstance().paint(graphics);
        if (FarmMenu.getInstance().hasInputError()) {
          FarmMenu.getInstance().paintPanel(graphics);
        }
      } else if (FarmMenu.getInstance().isFarmOpen()) {
        FarmMenu.getInstance().paintGrid(graphics);
        if (FarmMenu.getInstance().hasInputError()) {
          FarmMenu.getInstance().paintPanel(graphics);
        } else if (this.screenState == 6) {
          this.modeMenu.paintWidget(graphics);
        }
      }
    }
    // The help icon alternates between its 16-wide and 20-wide regions every 5 paints.
    if (GameScreen2.showHelpIcon) {
      if (this.flashFrame == 0) {
        SpriteBank.drawRegion(graphics, GameScreen2.iconImageId, 0, 0, 16, 14,
            0, GameScreen2.screenW - 25, 18, 0);
      } else {
        SpriteBank.drawRegion(graphics, GameScreen2.iconImageId, 16, 0, 20,
            14, 0, GameScreen2.screenW - 25, 18, 0);
      }
      ++this.flashCounter;
      if (this.flashCounter == 5) {
        this.flashFrame = (this.flashFrame + 1) % 2;
        this.flashCounter = 0;
      }
    }
    UiUtil.pool1.drawString(graphics, this.positionText,
        GameScreen2.screenW - 5, 0, 2);
    this.messageBox.paint(graphics);
    this.menuList.paint(graphics);
    this.secondList.paint(graphics);
    // The chat box is drawn after the popups, so it sits over them.
    if (this.chatOpen) {
      this.inputBox.paint(graphics);
    }
    // The banner's map position becomes a screen position through the view offset, shifted 10
    // pixels to the right.
    if (this.bannerActive) {
      final int viewX = this.mapView.getViewX();
      final int viewY = this.mapView.getViewY();
      UiUtil.fontSmall.drawString(graphics, this.bannerText,
          this.bannerX + viewX + 10, this.bannerY
              + viewY, 1);
    }
    // timerTick(1) is true on every call and resets the shared counter, so the text rises one
    // pixel per paint. On the 29th paint floatTimer is reset and the text is hidden.
    if (this.showFloatText && this.timerTick(1)) {
      if (this.floatTimer++ > 27) {
        this.showFloatText = false;
        this.floatTimer = 0;
      }
      UiUtil.fontMedium.drawString(
          graphics,
          new StringBuffer().append("+").append(GameScreen2.gainText)
              .append(StringTable.getString(219)).toString(),
          this.floatX, this.floatY - this.floatTimer, 1);
    }
    // Weather is drawn above the map and panels but below the info box.
    paintEffects(graphics, this.mapView.getViewX(), this.mapView.getViewY());
    if (this.screenState == 47 && this.infoBoxShown) {
      this.drawInfoBox(graphics);
    }
  }

  /**
   * Releases the page. destroyed is set first so that a late update or paint returns at once. Then
   * the panels, the other users, the map view and map data, the static marker layer, the grids and
   * the shared singletons are released; the farm is released only on level 501. menuPanels,
   * infoLines and helpBox end up null, and onShow does not rebuild them, so methods that use them
   * need a fresh GameScreen2.
   */
  public final void onLeave() {
    this.destroyed = true;
    this.floatingLabel = null;
    UserManager.getInstance();
    UserManager.resetCycle();
    if (this.messageBox != null) {
      this.messageBox.release();
    }
    if (this.menuList != null) {
      this.menuList.release();
    }
    if (this.secondList != null) {
      this.secondList.release();
    }
    if (this.inventory != null) {
      this.inventory.release();
    }
    if (this.npcMenu != null) {
      this.npcMenu.release();
    }
    if (this.friendMenu != null) {
      this.friendMenu.release();
    }
    if (this.harvestMenu != null) {
      this.harvestMenu.release();
    }
    if (this.settingsMenu != null) {
      this.settingsMenu.release();
    }
    UserManager.getInstance().removeAll();
    Debug.printStep("MAIN GAME", "SEVER");
    this.mapView.releaseImages();
    this.mapView = null;
    MapData.releaseMapData();
    Debug.printStep("MAIN GAME", "MAP");
    GameScreen2.tileMap.release();
    GameScreen2.tileMap = null;
    Debug.printStep("MAIN GAME", "EVENPOS");
    if (this.cellGrid != null) {
      this.cellGrid.release();
      this.cellGrid = null;
    }
    Debug.printStep("MAIN GAME", "TELEPOS");
    if (this.itemPanel != null) {
      this.itemPanel.release();
      this.itemPanel = null;
    }
    if (this.storagePanel != null) {
      this.storagePanel.release();
      this.storagePanel = null;
    }
    if (this.functionMenu != null) {
      this.functionMenu.release();
      this.functionMenu = null;
    }
    FishingGame.getInstance().release();
    MapLayers.getInstance().reset();
    FarmMenu.getInstance().release();
    if (this.npcManager != null) {
      this.npcManager.release();
    }
    if (this.levelId == 501) {
      Debug.printStep("MAIN GAME", "nong trai top ok");
      FarmManager.getInstance().releaseResources();
    }
    Debug.printStep("INFO BOX NPC", "DESTROY");
    if (this.menuPanels != null) {
      for (int i = 0; i < this.menuPanels.length; ++i) {
        this.menuPanels[i] = null;
      }
      this.menuPanels = null;
    }
    if (this.actionMenu != null) {
      this.actionMenu = null;
    }
    for (int j = 0; j < this.infoLines.length; ++j) {
      this.infoLines[j] = null;
    }
    this.infoLines = null;
    this.menuTitle = null;
    this.helpBox = null;
    Debug.printStep("MAIN GAME", "DESTROY");
  }

  /**
   * Ends a step when a key is let go, but only in plain play (state 1) and never during the
   * banners. Key 20 stops the player unless it is in posture 7 or isBusy holds. Releasing any
   * other key while walking, in posture 7, or idle in drive mode runs the owner callback set in
   * onShow, stops the walk unless the player is in posture 7, and reports the position with
   * request 424.
   */
  public final void onKeyReleased(final int n) {
    if (this.screenState != 74 && this.screenState != 73) {
      if (this.screenState == 1 && GameScreen2.player != null) {
        final byte posture = GameScreen2.player.posture;
        if (n == 20 || n == 20) {
          if (posture != 7 && !this.isBusy()) {
            GameScreen2.player.stopMoving();
          }
          return;
        }
        if (GameScreen2.player.currentMode == 0 && posture == 1 || posture == 7
            || GameScreen2.player.currentMode == Avatar.MODE_DRIVE && posture == 0) {
          GameScreen2.player.owner.execute();
          if (posture != 7) {
            GameScreen2.player.stopMoving();
          }
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest424(GameScreen2.player.getX(), GameScreen2.player.getY());
        }
      }
    }
  }

  /**
   * Routes a key to the current state. Across the states, 18 confirms, 19 and 20 are the side
   * actions that updateSoftKeys labels on the left and right, and 12 to 15 are up, down, left and
   * right. Any key first cancels travel toward another avatar.
   */
  public final void onKeyPressed(final int n) {
    if (GameScreen2.player != null && GameScreen2.isTravelling) {
      GameScreen2.isTravelling = false;
      GameScreen2.pendingMove = false;
    }
    switch (this.screenState) {
    case 1: {
      // On the farm, key 18 acts on the farm target: request 814 on its button, or the selected
      // action (state 30) unless a dialog is busy. With no target, and on other levels, it opens
      // the chat wheel (state 2).
      if (n == 18) {
        if (this.levelId == 501) {
          if (FarmManager.getInstance().hasActiveTarget()) {
            if (FarmManager.getInstance().isOnButton()) {
              ProtocolSender.getInstance();
              ProtocolSender.sendRequest814();
            } else if (FarmManager.getInstance().hasSelection()
                && !FarmManager.getInstance().isDialogBusy()) {
              FarmManager.getInstance().startAction();
              this.setState(30);
            }
          } else {
            this.setState(2);
          }
        } else {
          this.setState(2);
        }
      }
      // Key 20: on level 205 it plays message 12 and sends requests 418 and 513; on the farm it
      // cycles the selected farm item; elsewhere it moves focus to the next user unless isBusy
      // holds.
      if (n == 20) {
        if (this.levelId == 205) {
          GameScreen2.player.decodeMessage(12);
          this.setState(1);
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest418(12);
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest513();
        } else if (this.levelId != 501) {
          if (!this.isBusy()) {
            UserManager.getInstance().cycleNext();
          }
        } else {
          cycleFarmItem();
        }
      }
      // Any key that is not a soft key or a direction opens the chat box (state 5) with that key's
      // character already typed.
      if (n != 18 && n != 19 && n != 20 && n != 15 && n != 12 && n != 14
          && n != 13 && !this.chatOpen && this.screenState != 74
          && this.screenState != 73) {
        this.chatOpen = true;
        this.inputBox = new TextBox();
        this.inputBox.handleKey(n, KeyMapper.lastChar);
        this.setState(5);
        return;
      }
      // Key 19 opens the five-row character menu that state 8 handles.
      if (n == 19) {
        Debug.print("MENU CHARACTER");
        final String[] options = {
            StringTable.getString(232), StringTable.getString(414), StringTable.getString(527),
            StringTable.getString(283), StringTable.getString(9) };
        this.menuList.setItems(options);
        this.menuList.setVisible(true);
        this.setState(8);
      }
      return;
    }
    case 2: {
      // The wheel returns a selection for every key, and on 18 that selection is acted on. Values
      // 2, 3 and 4 ask the server for lists (requests 12, 405 and 403) and wait in state 7, except
      // that 3 opens the message list directly when it already has items. Values 18 to 23 and 14
      // need a focused user. Any other value is an action the player plays and broadcasts with
      // request 418.
      this.menuSelection = GameScreen2.chatMenu.navigate(n);
      if (n == 18) {
        if (this.menuSelection == 4) {
          this.messageBox.show(StringTable.getString(1), true);
          this.setState(7);
          this.chatOpen = false;
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest403();
          return;
        }
        if (this.menuSelection == 3) {
          if (this.npcMenu == null || this.npcMenu.items.isEmpty()) {
            this.setState(7);
            this.chatOpen = false;
            this.messageBox.show(StringTable.getString(1), true);
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest405();
            return;
          }
          this.setState(10);
          return;
        } else if (this.menuSelection == 2) {
          this.messageBox.show(StringTable.getString(1), true);
          this.setState(7);
          this.chatOpen = false;
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest12();
          return;
        } else if (this.menuSelection == 19 && this.hasFocusTarget) {
          // Request 401 carries the focused avatar's name.
          final Avatar user = UserManager.getInstance().getUser(
              this.focusIndex);
          if (user != null) {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest401(user.name);
            this.setState(1);
          }
          return;
        } else if (this.menuSelection == 18 && this.hasFocusTarget) {
          // Opens a conversation with the focused avatar in state 49.
          final Avatar user2 = UserManager.getInstance().getUser(
              this.focusIndex);
          if (user2 != null) {
            GameScreen2.conversationPanel.addMessage(user2.rank, user2.getName(), "", 0);
            this.setState(49);
          }
          return;
        } else if (this.menuSelection == 23 && this.hasFocusTarget) {
          this.setState(7);
          this.chatOpen = false;
          this.messageBox.show(StringTable.getString(1), true);
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest427(this.focusUserId);
          return;
        } else if (this.menuSelection == 22 && this.hasFocusTarget) {
          this.showMessage(StringTable.getString(1), true);
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest102(0);
          return;
        } else if ((this.menuSelection == 21 && this.hasFocusTarget)
            || (this.menuSelection == 14 && this.hasFocusTarget)) {
          // Travel toward the focused avatar is allowed only when its type differs from the
          // player's; otherwise string 235 is shown. onUpdate then walks the player there and
          // sends request 425 on arrival.
          final Avatar user3 = UserManager.getInstance().getUser(
              this.focusIndex);
          if (user3 != null && user3.getType() != GameScreen2.player.getType()) {
            GameScreen2.isTravelling = true;
            GameScreen2.pendingMove = true;
            GameScreen2.targetX = user3.getX();
            GameScreen2.targetY = user3.getY();
            this.setState(1);
            return;
          }
          this.messageBox.show(StringTable.getString(235), false);
          this.setState(7);
          this.chatOpen = false;
          return;
        } else if (this.menuSelection == 20 && this.hasFocusTarget) {
          // The player's targetId becomes the focused index, and request 426 names the target.
          GameScreen2.player.targetId = this.focusIndex;
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest426(this.focusUserId);
          this.setState(1);
          return;
        } else if (this.menuSelection != -1) {
          Debug.print(new StringBuffer().append("GAME ACTION MSG=")
              .append(this.menuSelection).toString());
          GameScreen2.player.decodeMessage(this.menuSelection);
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest418(this.menuSelection);
          this.setState(1);
          // Action 12 on level 205 also sends request 513, as key 20 does in state 1.
          if (this.menuSelection == 12 && this.levelId == 205) {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest513();
          }
          this.menuSelection = -1;
          return;
        }
      }
      // Key 20 resets the wheel and returns to play.
      if (n == 20) {
        GameScreen2.chatMenu.reset();
        this.setState(1);
      }
      this.updateSoftKeys(this.screenState);
      return;
    }
    // Teleport grid: the chosen cell becomes the target shopId / 100 * 100 + cell, so shop 305
    // with cell 2 requests 302. A result of -1 means no valid cell and shows string 284.
    case 3: {
      this.cellGrid.handleKey(n);
      if (n == 18) {
        this.seedSelection = this.cellGrid.teleport();
        if (this.seedSelection == -1) {
          this.messageBox.show(StringTable.getString(284), false);
          this.setState(7);
          this.chatOpen = false;
        } else {
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest419(GameScreen2.shopId / 100 * 100 + this.seedSelection,
              GameScreen2.player.getX(), GameScreen2.player.getY());
          GameScreen2.tradeDone = true;
          this.setState(1);
        }
      }
      if (n == 20) {
        this.setState(1);
        if (this.cellGrid != null) {
          this.cellGrid.release();
          this.cellGrid = null;
        }
      }
      return;
    }
    // Item panel. An item with both a positive getSelectedItemPrice and a positive
    // getSelectedItemWeight asks for a mode first (state 6). Otherwise the mode is 0 when the
    // price is positive and 1 when it is not. Category 0 items go to the focused user with request
    // 428; other categories use request 104.
    case 4: {
      if (this.messageBox.isActive()) {
        this.messageBox.hide();
      }
      this.itemPanel.handleKey(n);
      if (n == 18) {
        final int count = this.itemPanel.getSelectedItemPrice();
        final int selectedValue = this.itemPanel.getSelectedItemWeight();
        if (count > 0 && selectedValue > 0) {
          this.openMenu(4);
        } else {
          int n2;
          if (count > 0) {
            n2 = 0;
          } else {
            n2 = 1;
          }
          if (this.itemPanel.getCategory() == 0) {
            final Avatar user4 = UserManager.getInstance().getUser(
                this.focusIndex);
            if (user4 != null) {
              ProtocolSender.getInstance();
              ProtocolSender.sendRequest428(this.itemPanel.getSelectedItemId(),
                  user4.rank, n2);
            }
          } else {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest104(this.itemPanel.getSelectedItemId(), n2);
          }
        }
      }
      // Leaving a panel of a nonzero category moves the player down twice before the panel is
      // released.
      if (n == 20) {
        if (this.itemPanel.getCategory() != 0) {
          GameScreen2.player.moveDown();
          GameScreen2.player.moveDown();
        }
        this.setState(1);
        this.itemPanel.release();
        this.itemPanel = null;
      }
      return;
    }
    // Chat box: 18 sends non-empty text with request 422 unless handleCheatCode consumes it, and
    // 19 discards it. Both return to the state before the box.
    case 5: {
      this.inputBox.handleKey(n, KeyMapper.lastChar);
      if (n == 18) {
        final String text;
        if ((text = this.inputBox.getText()).length() > 0
            && !this.handleCheatCode(text)) {
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest422(text);
        }
        this.chatOpen = false;
        this.setState(this.previousState);
        this.inputBox.dispose();
        this.inputBox = null;
        this.afterSend();
      }
      if (n == 19) {
        this.chatOpen = false;
        this.setState(this.previousState);
        this.inputBox.dispose();
        this.inputBox = null;
      }
      return;
    }
    // Mode menu over an item or storage panel; on an open farm the choice goes to FarmMenu
    // instead. Both keys return to previousState with layout 4, which has the same labels as
    // layout 31.
    case 6: {
      this.modeMenu.handleKey(n);
      switch (n) {
      case 18: {
        if (FarmMenu.getInstance().isFarmOpen()) {
          FarmMenu.getInstance().sendAction(this.modeMenu.getSelectedIndex());
        } else {
          int mode;
          // Only the row with id 1 selects mode 1. The item comes from the panel that opened the
          // menu, which openMenu recorded in previousState.
          if (this.modeMenu.getSelectedValue() == 1) {
            mode = 1;
          } else {
            mode = 0;
          }
          int n5;
          if (this.previousState == 4) {
            n5 = this.itemPanel.getSelectedItemId();
          } else {
            n5 = this.storagePanel.getSelectedId();
          }
          if (this.previousState == 4
              && this.itemPanel.getCategory() == 0) {
            final Avatar user5 = UserManager.getInstance().getUser(
                this.focusIndex);
            if (user5 != null) {
              ProtocolSender.getInstance();
              ProtocolSender.sendRequest428(this.itemPanel.getSelectedItemId(),
                  user5.rank, mode);
            }
          } else {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest104(n5, mode);
          }
        }
        this.setState(this.previousState);
        this.updateSoftKeys(4);
        break;
      }
      case 20: {
        this.setState(this.previousState);
        this.updateSoftKeys(4);
        return;
      }
      default:
        break;
      }
      return;
    }
    // Dismissing the message with 20 returns to play and clears waitingAck.
    case 7: {
      if (n == 20) {
        this.messageBox.hide();
        if (this.waitingAck) {
          this.waitingAck = false;
        }
        this.setState(1);
      }
      return;
    }
    // Character menu rows: 0 settings, 1 conversations, 2 a text box captioned 536 (state 65), 3
    // help, 4 leave the map. Row 1 passes through state 1 first, so previousState is 1 when state
    // 50 later restores it.
    case 8: {
      this.menuList.handleKey(n);
      if (n == 18) {
        this.menuList.setVisible(false);
        final int selectedIndex2;
        if ((selectedIndex2 = this.menuList.getSelectedIndex()) == 0) {
          this.setState(9);
        }
        if (selectedIndex2 == 1) {
          if (GameScreen2.conversationPanel.conversations.size() > 0) {
            this.setState(1);
            this.setState(49);
          } else {
            this.setState(1);
          }
        }
        if (selectedIndex2 == 2) {
          Debug.print("Tang game");
          this.chatOpen = true;
          if (this.inputBox == null) {
            (this.inputBox = new TextBox("", 1, 11))
                .setCaption(StringTable.getString(536));
          }
          this.setState(65);
        }
        if (selectedIndex2 == 3) {
          Debug.print("Huong dan");
          // openHelp sets the soft keys itself, and screenState is written directly, so
          // previousState stays 8.
          this.openHelp();
          this.screenState = 52;
        }
        // Leaving marks the map not loaded, reports the shop id with request 420 and opens page
        // 21.
        if (selectedIndex2 == 4) {
          resetMapFlag();
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest420(GameScreen2.shopId);
          gotoPage((short) 21);
        }
      }
      // The popup's mode is set to 2 before it closes.
      if (n == 20) {
        this.menuList.setVisible(false);
        this.menuList.mode = 2;
        this.setState(1);
      }
      return;
    }
    // Settings: 19 closes without saving. 20 saves, then applies the first choice to the name
    // display and the second to the marker layer.
    case 9: {
      this.settingsMenu.handleKey(n);
      if (n == 19) {
        this.setState(1);
      }
      if (n == 20) {
        this.settingsMenu.saveSettings();
        GameScreen2.player.nameMode = this.settingsMenu.selectedIndices[0];
        GameScreen2.tileMap.state = this.settingsMenu.selectedIndices[1];
        Debug.print(new StringBuffer().append("SHOW WAY = ")
            .append(this.settingsMenu.selectedIndices[1]).toString());
        this.setState(1);
      }
      return;
    }
    // Message list. 18 on a mode-0 entry opens a reply box (state 17); on other modes it answers
    // with request 416 and the text "1". 19 offers the delete menu of state 33. 20 deletes the
    // selected entry with request 406 unless the mode is 2, refreshing when its group is empty and
    // leaving when nothing is collected. With mode 2, or with no groups, 20 just leaves.
    case 10: {
      this.npcMenu.handleKey(n);
      switch (n) {
      case 18: {
        if (this.npcMenu.getMode() == 0) {
          this.chatOpen = true;
          Core.GameEngine.instance.clearPointerBusy();
          if (this.inputBox == null) {
            this.inputBox = new TextBox();
          }
          this.setState(17);
          return;
        }
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest416(this.npcMenu.getSelectedId(),
            this.npcMenu.getMode(), "1",
            this.npcMenu.getSenderId());
        this.npcMenu.refresh();
        return;
      }
      case 19: {
        this.menuList.setItems(new String[] { StringTable.getString(12),
            StringTable.getString(139) });
        this.menuList.setVisible(true);
        this.setState(33);
        return;
      }
      case 20: {
        if (this.npcMenu.getGroupCount() > 0) {
          if (this.npcMenu.getMode() != 2) {
            final int messageId;
            if ((messageId = this.npcMenu.getSelectedId()) >= 0) {
              this.npcMenu.removeEvent(messageId);
              ProtocolSender.getInstance();
              ProtocolSender.sendRequest406(new int[] { messageId });
              if (this.npcMenu.getSelectedGroupIds().length == 0) {
                this.npcMenu.refresh();
                if (this.npcMenu.getCollectedIds().length == 0) {
                  this.setState(1);
                }
              }
            }
            return;
          }
          if (this.npcMenu.getMode() != 2) {
            break;
          }
        }
        this.setState(1);
        break;
      }
      default:
        break;
      }
      return;
    }
    // Inventory; keys act only when it shows the player's own items.
    case 11: {
      this.inventory.handleKey(n);
      switch (n) {
      case 18: {
        if (this.inventory.getOwnerName().equals(GameScreen2.playerName)) {
          final int tab;
          // Tab 2: types 12 and 13 need the 22 by 34 box around the player clear on all four
          // sides; otherwise string 519 shows for 2000 ms and nothing is sent. Types 2, 3 and 4
          // are never sent; other types go out with request 432.
          if ((tab = this.inventory.getTab()) == 2) {
            this.selectedIndex = this.inventory.getSelectedId();
            if (this.selectedIndex != -1) {
              final int type;
              if ((type = this.inventory.getSelectedType()) == 13
                  || type == 12) {
                boolean free = false;
                final int n6 = type;
                if (n6 == 13 || n6 == 12) {
                  free = !this.mapView.blockedLeft(
                      GameScreen2.player.getX(), GameScreen2.player.getY(), 34)
                      && !this.mapView.blockedRight(GameScreen2.player.getX(),
                          GameScreen2.player.getY(), 22, 34)
                      && !this.mapView.blockedUp(GameScreen2.player.getX(),
                          GameScreen2.player.getY(), 22, 34)
                      && !this.mapView.blockedDown(GameScreen2.player.getX(),
                          GameScreen2.player.getY(), 22, 34);
                }
                if (!free) {
                  this.showTimedMessage(StringTable.getString(519), 2000, false);
                  break;
                }
              }
              if (type != 2 && type != 3 && type != 4) {
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest432(this.selectedIndex);
              }
            }
            break;
          }
          // Tab 3: only the listed types are flagged with setFlagOn.
          if (tab == 3) {
            this.selectedIndex = this.inventory.getSelectedId();
            if (this.selectedIndex != -1) {
              switch (this.inventory.getSelectedType()) {
              case 0:
              case 2:
              case 3:
              case 4:
              case 7:
              case 12:
              case 13:
              case 14:
              case 17:
              case 20:
              case 21:
              case 22: {
                ProtocolSender.getInstance();
                ProtocolSender.setFlagOn(this.selectedIndex);
                break;
              }
              default:
                break;
              }
            }
            break;
          }
          // Tab 1 toggles: an equipped item is sent with 0 and an unequipped one with 1.
          if (tab == 1 && this.inventory.getSelectedId() != -1) {
            if (this.inventory.isEquipped()) {
              NetworkRequests.sendIntPair(this.inventory.getSelectedId(), 0);
            } else {
              NetworkRequests.sendIntPair(this.inventory.getSelectedId(), 1);
            }
            this.setState(1);
          }
        }
        break;
      }
      // 19 on tab 1 or 3 of the player's own inventory opens options: string 343 always, plus 261
      // when something is selected (state 56).
      case 19: {
        final int tab2;
        if (this.inventory.getOwnerName().equals(GameScreen2.playerName)
            && ((tab2 = this.inventory.getTab()) == 1 || tab2 == 3)) {
          if (this.inventory.getSelectedId() == -1) {
            this.menuList.setItems(new String[] { StringTable.getString(343) });
          } else {
            this.menuList.setItems(new String[] {
                StringTable.getString(343), StringTable.getString(261) });
          }
          this.menuList.setVisible(true);
          this.setState(56);
        }
        break;
      }
      case 20: {
        this.setState(1);
        break;
      }
      default:
        break;
      }
      this.updateSoftKeys(this.screenState);
      return;
    }
    // Harvest list: 18 on an entry for which isSelectedGroup is false stores the id and stage in
    // GameScreen and sends request 300 with the formatted code.
    case 12: {
      this.harvestMenu.handleKey(n);
      if (n == 18 && !this.harvestMenu.isSelectedGroup()) {
        this.messageBox.show(StringTable.getString(1), true);
        this.setState(7);
        this.chatOpen = false;
        GameScreen.score = this.harvestMenu.getSelectedId();
        GameScreen.stage = this.harvestMenu.getStage();
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest300(
            EntryListPanel.formatCode(this.harvestMenu.getSelectedId(),
                GameScreen.screenMode), GameScreen.screenMode);
      }
      if (n == 20) {
        this.harvestMenu.release();
        this.setState(1);
      }
      return;
    }
    // Friend list. 18 opens a conversation only when the centre label is string 169, which
    // updateSoftKeys sets only while a friend is selected.
    case 13: {
      this.friendMenu.handleKey(n);
      switch (n) {
      case 18: {
        if (GameScreen2.softKeyLabels[1].equals(StringTable.getString(169))) {
          GameScreen2.conversationPanel.addMessage(this.friendMenu.getSelectedId(),
              this.friendMenu.getSelectedName(), "", 0);
          GameScreen2.conversationPanel.selectConversation(this.friendMenu.getSelectedId());
          this.setState(49);
          return;
        }
        break;
      }
      // 19 opens the options: 106, 272 and 273 when a friend is selected, 272 alone when none is.
      case 19: {
        if (this.friendMenu.getSelectedId() == -1) {
          this.menuList.setItems(new String[] { StringTable.getString(272) });
        } else {
          this.menuList.setItems(new String[] {
              StringTable.getString(106), StringTable.getString(272),
              StringTable.getString(273) });
        }
        this.menuList.setVisible(true);
        this.setState(15);
        return;
      }
      case 20: {
        this.setState(1);
        this.friendMenu.release();
        this.friendMenu = null;
        break;
      }
      default:
        break;
      }
      return;
    }
    // Message box for one recipient, chosen by where the box was opened: the selected friend (13),
    // the focused user (1) or the farm owner (25). Opened from state 8, it returns to play
    // instead.
    case 14: {
      this.inputBox.handleKey(n, KeyMapper.lastChar);
      if (n == 18) {
        final String text2;
        if ((text2 = this.inputBox.getText()) != null && text2.length() > 0
            && !this.handleCheatCode(text2)) {
          if (this.previousState == 13) {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest404(text2, this.friendMenu.getSelectedId());
          } else if (this.previousState == 1) {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest404(text2, this.focusUserId);
          } else if (this.previousState != 24 && this.previousState == 25) {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest404(text2, FarmMenu.getInstance().getTargetId());
          }
        }
        this.chatOpen = false;
        if (this.previousState == 8) {
          this.setState(1);
        } else {
          this.setState(this.previousState);
        }
        this.inputBox.dispose();
        this.inputBox = null;
      }
      if (n == 19) {
        this.chatOpen = false;
        if (this.previousState == 8) {
          this.setState(1);
        } else {
          this.setState(this.previousState);
        }
        this.inputBox.dispose();
        this.inputBox = null;
      }
      return;
    }
    // Friend options, matched by text: 106 sends request 427 for the friend, 272 opens the name
    // box (state 18), and 273 asks for confirmation (state 16).
    case 15: {
      this.menuList.handleKey(n);
      if (n == 19 || n == 18) {
        this.menuList.setVisible(false);
        if (this.menuList.getSelectedText().equals(StringTable.getString(106))) {
          this.setState(7);
          this.chatOpen = false;
          this.messageBox.show(StringTable.getString(1), true);
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest427(this.friendMenu.getSelectedId());
        }
        if (this.menuList.getSelectedText().equals(StringTable.getString(272))) {
          this.chatOpen = true;
          Core.GameEngine.instance.clearPointerBusy();
          if (this.inputBox == null) {
            this.inputBox = new TextBox();
          }
          this.setState(18);
        }
        if (this.menuList.getSelectedText().equals(StringTable.getString(273))) {
          this.messageBox.show(StringTable.getString(268), false);
          this.setState(16);
        }
      }
      if (n == 20) {
        this.menuList.setVisible(false);
        this.setState(13);
      }
      return;
    }
    // 19 confirms the removal with request 402 for the selected friend; 20 returns to the list.
    case 16: {
      if (n == 19) {
        this.messageBox.hide();
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest402(new int[] { this.friendMenu.getSelectedId() });
        this.messageBox.show(StringTable.getString(1), false);
        this.setState(7);
        this.chatOpen = false;
        this.afterSend();
      }
      if (n == 20) {
        this.messageBox.hide();
        this.setState(13);
      }
      return;
    }
    // Reply text for a message entry, sent with request 416 in place of the fixed "1".
    case 17: {
      this.inputBox.handleKey(n, KeyMapper.lastChar);
      if (n == 18) {
        final String text3;
        if ((text3 = this.inputBox.getText()).length() > 0
            && !this.handleCheatCode(text3)) {
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest416(this.npcMenu.getSelectedId(),
              this.npcMenu.getMode(), text3,
              this.npcMenu.getSenderId());
        }
        this.chatOpen = false;
        this.setState(10);
        this.inputBox.dispose();
        this.inputBox = null;
        this.afterSend();
      }
      if (n == 19) {
        this.chatOpen = false;
        this.setState(10);
        this.inputBox.dispose();
        this.inputBox = null;
      }
      return;
    }
    // A name typed here goes out with request 401.
    case 18: {
      this.inputBox.handleKey(n, KeyMapper.lastChar);
      if (n == 18) {
        final String text4;
        if ((text4 = this.inputBox.getText()).length() > 0
            && !this.handleCheatCode(text4)) {
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest401(text4);
        }
        this.chatOpen = false;
        this.setState(13);
        this.inputBox.dispose();
        this.inputBox = null;
        this.afterSend();
      }
      if (n == 19) {
        this.chatOpen = false;
        this.setState(13);
        this.inputBox.dispose();
        this.inputBox = null;
      }
      return;
    }
    // Fishing states, active only on levels 202 to 204. When the fishing game rejects the key,
    // string 73 shows if the player's bonus is below 10; otherwise string 77 shows on level 203.
    // The fishing state is then reset.
    case 19:
    case 23: {
      if (this.levelId != 203 && this.levelId != 202 && this.levelId != 204) {
        break;
      }
      if (!FishingGame.getInstance().handleKey(n)) {
        if (GameScreen2.player.getBonus() < 10) {
          this.showMessage(StringTable.getString(73), false);
        } else {
          switch (this.levelId) {
          case 203: {
            this.showMessage(StringTable.getString(77), false);
            break;
          }
          default:
            break;
          }
        }
        resetPlayerPosition();
      }
      // 20 first tells a running fishing game to switch to state 4 with the player's facing. Only
      // from fishing states 0 and 5 does it leave to play.
      if (n == 20) {
        if (!FishingGame.getInstance().isState((byte) 0)
            && !FishingGame.getInstance().isState((byte) 5)) {
          FishingGame.getInstance();
          FishingGame.getInstance().changeState((byte) 4,
              GameScreen2.player.getFacing());
          return;
        }
        this.setState(1);
        resetPlayerPosition();
        return;
      }
      // Other keys open the chat box, as in state 1.
      if (n != 18 && n != 19 && n != 20 && n != 15 && n != 12 && n != 14
          && n != 13 && !this.chatOpen) {
        this.chatOpen = true;
        this.inputBox = new TextBox();
        this.inputBox.handleKey(n, KeyMapper.lastChar);
        this.setState(5);
        return;
      }
      break;
    }
    // Closing this panel moves the player down twice before releasing it.
    case 22: {
      if (GameScreen2.instance.messageBox.isActive()) {
        GameScreen2.instance.messageBox.hide();
      }
      this.inventoryC.handleKey(n);
      if (n == 20) {
        GameScreen2.player.moveDown();
        GameScreen2.player.moveDown();
        this.setState(1);
        this.inventoryC.release();
        this.inventoryC = null;
      }
      return;
    }
    case 24: {
      this.tradeMenu.handleKey(n);
      switch (n) {
      case 20:
        this.setState(1);
        break;
      default:
        break;
      }
      return;
    }
    // Farm visit: FarmMenu sees the key first. 18, when not idle, opens the message box (state
    // 14). 19 sends request 401 with the owner's name and closes the farm. Once FarmMenu is no
    // longer loaded, the page returns to play.
    case 25: {
      FarmMenu.getInstance().handleAction(n);
      switch (n) {
      case 18: {
        if (FarmMenu.isIdle) {
          return;
        }
        this.chatOpen = true;
        Core.GameEngine.instance.clearPointerBusy();
        if (this.inputBox == null) {
          this.inputBox = new TextBox();
        }
        this.setState(14);
        break;
      }
      case 19: {
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest401(FarmMenu.getInstance().getOwnerName());
        this.setState(1);
        FarmMenu.getInstance().setLoaded(false);
        break;
      }
      default:
        break;
      }
      if (!FarmMenu.getInstance().isLoaded()) {
        this.setState(1);
      }
      return;
    }
    // States 26 to 30 hand keys to FarmMenu or FarmManager and return to play when their panel
    // closes.
    case 26: {
      FarmMenu.getInstance().onAction(n);
      if (!FarmMenu.getInstance().isFarmOpen()) {
        this.setState(1);
      }
      return;
    }
    // After an input error clears: back to state 25 with layout 26 when the farm is loaded, to
    // state 26 when the farm view is open, otherwise to play.
    case 27: {
      FarmMenu.getInstance().handleInput(n);
      if (!FarmMenu.getInstance().hasInputError()
          && this.screenState != 6) {
        if (FarmMenu.getInstance().isLoaded()) {
          this.screenState = 25;
          this.updateSoftKeys(26);
          return;
        }
        if (FarmMenu.getInstance().isFarmOpen()) {
          this.setState(26);
          return;
        }
        this.setState(1);
      }
      return;
    }
    case 28: {
      FarmManager.getInstance().onDialogKey(n);
      if (!FarmManager.getInstance().isPromptShown()) {
        this.setState(1);
      }
      return;
    }
    case 29: {
      FarmManager.getInstance().onDialogAction(n);
      if (!FarmManager.getInstance().isDialogOpen()) {
        this.setState(1);
      }
      return;
    }
    // A message from the action key is shown in state 7. A pending sell keeps the state with
    // layout 45, a prompt moves to state 28, and otherwise play resumes.
    case 30: {
      final String message;
      if ((message = FarmManager.getInstance().handleActionKey(n)) != null) {
        this.showMessage(message, false);
        return;
      }
      if (FarmManager.getInstance().isActionPending()) {
        if (FarmManager.getInstance().sellPending) {
          this.updateSoftKeys(45);
          return;
        }
      } else {
        if (FarmManager.getInstance().isPromptShown()) {
          this.setState(28);
          return;
        }
        this.setState(1);
      }
      return;
    }
    // Storage panel, handled like state 4: when both count and value are positive it asks for a
    // mode; otherwise it sends request 104 with mode 0 when the count is positive and 1 when it is
    // not.
    case 31: {
      if (this.messageBox.isActive()) {
        this.messageBox.hide();
      }
      this.storagePanel.handleKey(n);
      if (n == 18) {
        final int count2 = this.storagePanel.getCount();
        final int value = this.storagePanel.getValue();
        if (count2 > 0 && value > 0) {
          this.openMenu(31);
        } else {
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest104(this.storagePanel.getSelectedId(),
              count2 > 0 ? 0 : 1);
        }
      }
      // Closing moves the player down twice.
      if (n == 20) {
        GameScreen2.player.moveDown();
        GameScreen2.player.moveDown();
        this.setState(1);
        this.storagePanel.release();
        this.storagePanel = null;
      }
      return;
    }
    case 32: {
      if (n == 20 || n == 19) {
        this.messageBox.hide();
        this.setState(1);
      }
      return;
    }
    case 33: {
      this.menuList.handleKey(n);
      switch (n) {
      case 18: {
        // Matched by text against the options set in state 10: string 12 deletes the selected
        // messages, and the other option deletes all of them.
        if (this.menuList.getSelectedText().equals(
            StringTable.getString(12))) {
          if (this.npcMenu.getMode() != 2) {
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest406(this.npcMenu.getSelectedGroupIds());
            this.npcMenu.refresh();
            if (this.npcMenu.getGroupCount() > 0) {
              this.setState(10);
            } else {
              this.setState(1);
            }
          } else {
            this.setState(1);
          }
        } else {
          ProtocolSender.getInstance();
          ProtocolSender.sendRequest406(this.npcMenu.getCollectedIds());
          this.npcMenu.clear();
          this.setState(1);
        }
        this.menuList.setVisible(false);
        return;
      }
      case 20: {
        this.menuList.setVisible(false);
        this.setState(10);
        break;
      }
      default:
        break;
      }
      return;
    }
    // Confirmation from state 56: 19 sends tab 1's selection with sendIndexed or clears tab 3's
    // flag with setFlagOff, then returns to the inventory.
    case 34: {
      switch (n) {
      case 19: {
        this.messageBox.hide();
        this.messageBox.show(StringTable.getString(1), true);
        this.selectedIndex = this.getInventory().getSelectedId();
        final int tab3;
        if ((tab3 = this.getInventory().getTab()) == 1) {
          NetworkRequests.sendIndexed(this.selectedIndex);
        }
        if (tab3 == 3) {
          ProtocolSender.getInstance();
          ProtocolSender.setFlagOff(this.inventory.getSelectedId());
        }
        this.setState(11);
        return;
      }
      case 20: {
        this.messageBox.hide();
        this.setState(11);
        break;
      }
      default:
        break;
      }
      return;
    }
    // Function menu, by row value: 0 to 6 ask for a number (state 36), 9 asks for a text (state
    // 38), and 7, 8 and 10 send an SMS at once. The SMS text is the row's field, the player name,
    // smsSlot and fn.channelText, sent on a background thread to the row's address. When smsSlot
    // is not positive, string 202 shows instead.
    case 35: {
      this.functionMenu.handleKey(n);
      switch (n) {
      case 18: {
        final int option;
        switch (option = this.functionMenu.getSelectedValue()) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6: {
          this.chatOpen = true;
          Core.GameEngine.instance.clearPointerBusy();
          if (this.inputBox == null) {
            (this.inputBox = new TextBox("", 0))
                .setCaption(StringTable.getString(69));
          }
          this.setState(36);
          this.updateSoftKeys(this.screenState);
          return;
        }
        case 9: {
          this.chatOpen = true;
          Core.GameEngine.instance.clearPointerBusy();
          if (this.inputBox == null) {
            (this.inputBox = new TextBox("", 0))
                .setCaption(StringTable.getString(66));
          }
          this.setState(38);
          this.updateSoftKeys(this.screenState);
          return;
        }
        default: {
          String s = "";
          String s2 = "";
          switch (option) {
          case 7: {
            s2 = fn.channelCode;
            s = fn.portalId;
            break;
          }
          case 8: {
            s2 = fn.sourceId;
            s = null;
            break;
          }
          case 10: {
            s2 = fn.secretKey;
            s = fn.regionCode;
            break;
          }
          default:
            break;
          }
          // Any exception while sending shows string 49 for 3000 ms.
          try {
            String s3 = new StringBuffer().append(s).append(" ")
                .append(GameScreen2.playerName).toString();
            if (GameScreen2.smsSlot > 0) {
              s3 = new StringBuffer().append(s3).append(" ")
                  .append(GameScreen2.smsSlot).append(" ")
                  .append(fn.channelText)
                  .toString();
              sendInBackground(
                  s3,
                  new StringBuffer().append("sms://").append(s2)
                      .toString());
            } else {
              this.showTimedMessageOpt(StringTable.getString(202),
                  3000, false, true);
            }
          } catch (final Exception ex) {
            this.showTimedMessage(StringTable.getString(49), 3000,
                false);
          }
          this.setState(35);
          this.updateSoftKeys(this.screenState);
          return;
        }
        }
      }
      case 20: {
        this.setState(1);
        break;
      }
      default:
        break;
      }
      this.updateSoftKeys(this.screenState);
      return;
    }
    // First entry: the text is kept in phoneNumber, and a new box captioned 68 asks for the second
    // entry (state 37).
    case 36: {
      this.inputBox.handleKey(n, KeyMapper.lastChar);
      if (n == 18) {
        this.phoneNumber = this.inputBox.getText();
        if (this.phoneNumber != null && this.phoneNumber.length() > 0
            && !this.handleCheatCode(this.phoneNumber)) {
          this.inputBox = new TextBox("", 1);
          this.inputBox.setCaption(StringTable.getString(68));
          this.setState(37);
        }
      }
      if (n == 19) {
        this.chatOpen = false;
        this.setState(35);
        this.inputBox.dispose();
        this.inputBox = null;
      }
      return;
    }
    // Second entry. 19 returns to state 35 and falls through into the 18 block, where only the box
    // cleanup runs. 18 with text sends request 80 with a code picked by the function menu's row (0
    // to 6), the first entry and this text. Empty text returns to state 35.
    case 37: {
      this.inputBox.handleKey(n, KeyMapper.lastChar);
      switch (n) {
      case 19: {
        this.setState(35);
      }
      case 18: {
        if (n == 18) {
          final String text5;
          if ((text5 = this.inputBox.getText()) != null
              && text5.length() > 0) {
            if (!this.handleCheatCode(text5)) {
              String s4 = "";
              switch (this.functionMenu.getSelectedValue()) {
              case 0: {
                s4 = "VMS";
                break;
              }
              case 1: {
                s4 = "VNP";
                break;
              }
              case 2: {
                s4 = "VTT";
                break;
              }
              case 3: {
                s4 = "VTC";
                break;
              }
              case 4: {
                s4 = "FPT";
                break;
              }
              case 5: {
                s4 = "VNN";
                break;
              }
              case 6: {
                s4 = "MGC";
                break;
              }
              default:
                break;
              }
              ProtocolSender.getInstance();
              ProtocolSender.sendRequest80(s4,
                  this.phoneNumber, text5);
              this.showMessage(StringTable.getString(1), true);
            }
          } else {
            this.setState(35);
          }
        }
        this.chatOpen = false;
        this.inputBox.dispose();
        this.inputBox = null;
        break;
      }
      default: {
        break;
      }
      }
      return;
    }
    // Text box for row 9: the text is sent by SMS to fn.channelCode, together with fn.portalId,
    // smsSlot and fn.channelText; 19 just closes the box.
    case 38: {
      this.inputBox.handleKey(n, KeyMapper.lastChar);
      switch (n) {
      case 18:
      case 19: {
        final String text6;
        if (n == 18 && (text6 = this.inputBox.getText()) != null
            && text6.length() > 0) {
          final String s5 = new StringBuffer()
              .append(fn.portalId)
              .append(" ").append(text6).append(" ")
              .append(GameScreen2.smsSlot).append(" ")
              .append(fn.channelText)
              .toString();
          try {
            sendInBackground(
                s5,
                new StringBuffer()
                    .append("sms://")
                    .append(fn.channelCode)
                    .toString());
          } catch (final Exception ex2) {
            this.showTimedMessage(StringTable.getString(49), 3000, false);
          }
        }
        this.chatOpen = false;
        this.setState(35);
        this.inputBox.dispose();
        this.inputBox = null;
        break;
      }
      default:
        break;
      }
      return;
    }
    // 20 writes state 48 directly and uses layout 44.
    case 44: {
      if (n == 20) {
        this.screenState = 48;
        this.updateSoftKeys(44);
      }
      return;
    }
    case 45: {
      if (n == 19) {
        this.showMessage(StringTable.getString(1), true);
      }
      if (n == 20) {
        this.messageBox.hide();
        this.setState(1);
      }
      return;
    }
    // Exit prompt shown by showExitPrompt. 19 reports the shop id, switches to page 23 and sends
    // request 302 with PacketHandler's last name and value.
    case 46: {
      if (n == 19) {
        this.messageBox.hide();
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest420(GameScreen2.shopId);
        resetMapFlag();
        Core.GameEngine.instance.changePage((short) 23, false);
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest302(0, PacketHandler.lastName,
            PacketHandler.lastValue);
        this.setState(1);
      }
      if (n == 20) {
        this.messageBox.hide();
        this.setState(1);
      }
      return;
    }
    // Action menu. Key 20 held while the info box is open only hides the box; any other key also
    // hides it first. A nonzero row returns to play and runs its command.
    case 47: {
      if (this.infoBoxShown && KeyMapper.isKeyHeld((short) 20)) {
        this.infoBoxShown = false;
        this.updateSoftKeys(35);
        return;
      }
      this.infoBoxShown = false;
      this.updateSoftKeys(35);
      this.actionMenu.handleKey(n);
      if (n == 18) {
        final int selectedIndex3;
        if ((selectedIndex3 = this.actionMenu.getSelectedValue()) != 0) {
          this.setState(1);
          if (this.menuPanels[selectedIndex3] != null) {
            this.menuPanels[selectedIndex3].execute();
          }
          return;
        }
        // Row 0 without a command (as openDialogPanel leaves it) switches to the info box instead of
        // closing the menu.
        if (this.menuPanels[0] != null) {
          this.setState(1);
          this.menuPanels[0].execute();
        } else {
          this.updateSoftKeys(73);
          this.infoBoxShown = true;
          GameScreen2.softKeyLabels[2] = StringTable.getString(14);
        }
      } else if (n == 20) {
        this.setState(1);
      }
      return;
    }
    // Conversation panel. 18 sends a packet of type 423 holding the target id, the target name and
    // the text, but only when the centre label is string 178, which updateSoftKeys sets while the
    // panel can send. 19 opens the options (state 50) by a direct write, so previousState still
    // holds the state before 49.
    case 49: {
      GameScreen2.showHelpIcon = false;
      GameScreen2.conversationPanel.handleKey(n, KeyMapper.lastChar);
      switch (n) {
      case 18: {
        final String text7;
        if (GameScreen2.softKeyLabels[1].equals(StringTable.getString(178))
            && (text7 = GameScreen2.conversationPanel.getText()).length() > 0) {
          final int targetId = GameScreen2.conversationPanel.getTargetId();
          final String targetName = GameScreen2.conversationPanel.getTargetName();
          final DataPacket dataPacket = new DataPacket(423, 40);
          PacketIo.writeInt(targetId, dataPacket);
          PacketIo.writeString(targetName, dataPacket);
          PacketIo.writeString(text7, dataPacket);
          NetworkManager.dispatch(dataPacket);
        }
        break;
      }
      case 19: {
        this.menuList.setItems(new String[] {
            StringTable.getString(520), StringTable.getString(338) });
        this.menuList.setVisible(true);
        this.screenState = 50;
        this.updateSoftKeys(50);
        break;
      }
      default:
        break;
      }
      this.updateSoftKeys(this.screenState);
      return;
    }
    // Row 0 removes the current conversation and leaves when none remain. Row 1 goes back to
    // previousState. 20 returns to the panel.
    case 50: {
      this.menuList.handleKey(n);
      if (n == 19 || n == 18) {
        this.menuList.setVisible(false);
        final int choice;
        if ((choice = this.menuList.getSelectedIndex()) == 0) {
          GameScreen2.conversationPanel.removeCurrent();
          if (GameScreen2.conversationPanel.conversations.size() <= 0) {
            this.setState(1);
          } else {
            this.setState(49);
          }
        }
        if (choice == 1) {
          this.screenState = this.previousState;
          this.updateSoftKeys(this.screenState);
          Debug.print(new StringBuffer()
              .append("PreFocus gia tri:  ").append(this.previousState)
              .toString());
        }
      }
      if (n == 20) {
        this.menuList.setVisible(false);
        this.screenState = 49;
        this.updateSoftKeys(this.screenState);
      }
      return;
    }
    case 51: {
      return;
    }
    // Help pages: the arrow keys turn the page, and 20 clears the text and leaves.
    case 52: {
      this.updateHelpPage(n);
      if (n == 20) {
        this.clearHelp();
        this.setState(1);
      }
      return;
    }
    // User list: 20 releases the list and leaves.
    case 54: {
      this.userListMenu.handleKey(n);
      if (n == 20) {
        if (this.userListMenu != null) {
          this.userListMenu.release();
          this.userListMenu = null;
        }
        this.setState(1);
      }
      return;
    }
    // Confirmation after the balance message: 19 sends tab 3's request with sendSingleInt(1) or
    // tab 1's with sendFlag(1).
    case 55: {
      switch (n) {
      case 19: {
        this.messageBox.hide();
        this.showMessage(StringTable.getString(1), true);
        final int tab4;
        if ((tab4 = this.getInventory().getTab()) == 3) {
          NetworkRequests.sendSingleInt(1);
        }
        if (tab4 == 1) {
          NetworkRequests.sendFlag(1);
        }
        this.setState(11);
        return;
      }
      case 20: {
        this.messageBox.hide();
        this.setState(11);
        break;
      }
      default:
        break;
      }
      return;
    }
    // Inventory options, matched by text. 261 with a selected id above 0 warns with string 262
    // (tab 3) or 521 (tab 1) and asks in state 34. 343 shows the coin or gem balance and asks in
    // state 55.
    case 56: {
      this.menuList.handleKey(n);
      if (n == 19 || n == 18) {
        this.menuList.setVisible(false);
        final int tab5 = this.getInventory().getTab();
        if (this.menuList.getSelectedText().equals(
            StringTable.getString(261))) {
          if (this.getInventory().getSelectedId() > 0) {
            if (tab5 == 3) {
              this.showMessage(StringTable.getString(262), false);
            }
            if (tab5 == 1) {
              this.showMessage(StringTable.getString(521), false);
            }
            this.setState(34);
          }
        } else if (this.menuList.getSelectedText().equals(
            StringTable.getString(343))) {
          if (tab5 == 3) {
            this.showQuickMessage(new StringBuffer()
                .append(StringTable.getString(522))
                .append(GameScreen2.coinCount)
                .append(StringTable.getString(524)).toString(),
                false, true);
          }
          if (tab5 == 1) {
            this.showQuickMessage(new StringBuffer()
                .append(StringTable.getString(523))
                .append(GameScreen2.gemCount)
                .append(StringTable.getString(524)).toString(),
                false, true);
          }
          this.setState(55);
        }
      }
      if (n == 20) {
        this.menuList.setVisible(false);
        this.setState(11);
      }
      return;
    }
    case 58: {
      this.userListMenu.handleKey(n);
      if (n == 20) {
        if (this.userListMenu != null) {
          this.userListMenu.release();
          this.userListMenu = null;
        }
        this.setState(1);
      }
      return;
    }
    // The picker's first option runs onConfirm; the second returns to play.
    case 59: {
      this.optionPicker.handleKey(n);
      if (n == 18) {
        if (this.optionPicker.getSubIndex() == 0) {
          this.onConfirm();
          return;
        }
        this.screenState = 1;
        this.updateSoftKeys(1);
        return;
      }
      break;
    }
    // 18 and 19 send requests 513 and 510 and show string 1 without changing state.
    case 60: {
      this.shopMenu.handleKey(n);
      switch (n) {
      case 18: {
        this.messageBox.show(StringTable.getString(1), true);
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest513();
        return;
      }
      case 19: {
        this.messageBox.show(StringTable.getString(1), true);
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest510();
        return;
      }
      case 20: {
        this.setState(1);
        break;
      }
      default:
        break;
      }
      return;
    }
    // 18 sends an SMS to the typed number, which must be 1 to 11 characters long; the body is the
    // player's name and string 525 followed by a fixed text. Longer or empty input is dropped.
    // Both keys close the box.
    case 65: {
      this.inputBox.handleKey(n, KeyMapper.lastChar);
      if (n == 18) {
        final String text8;
        if ((text8 = this.inputBox.getText()).length() > 0
            && text8.length() < 12) {
          sendInBackground(
              new StringBuffer().append(GameScreen2.playerName)
                  .append(StringTable.getString(525))
                  .append("http://download.example/?p=app").toString(),
              new StringBuffer().append("sms://").append(text8)
                  .toString());
        }
        this.chatOpen = false;
        this.setState(1);
        this.inputBox.dispose();
        this.inputBox = null;
      }
      if (n == 19) {
        this.chatOpen = false;
        this.setState(1);
        this.inputBox.dispose();
        this.inputBox = null;
      }
      this.updateSoftKeys(this.screenState);
      return;
    }
    case 73:
    case 74: {
      return;
    }
    // Sub menu: a row with a value opens an amount box in a fresh TextBox; 20 leaves and drops the
    // menu.
    case 82: {
      this.subMenu.handleKey(n);
      switch (n) {
      case 18: {
        if (this.subMenu.getSelectedValue() != -1) {
          this.chatOpen = true;
          Core.GameEngine.instance.clearPointerBusy();
          this.inputBox = new TextBox("", 1);
          // Row id 2 asks for the amount of one currency (state 83) and other rows for the other
          // (state 84). -1 requests the exchange list instead.
          if (this.subMenu.getSelectedValue() == 2) {
            this.inputBox.setCaption("Nh\u1eadp s\u1ed1 ng\u1ecdc b\u1ea1n mu\u1ed1n \u0111\u1ed5i");
            this.setState(83);
            return;
          }
          this.inputBox.setCaption("Nh\u1eadp s\u1ed1 xu b\u1ea1n mu\u1ed1n \u0111\u1ed5i");
          this.setState(84);
          return;
        }
        this.showMessage(StringTable.getString(1), true);
        NetworkRequests.sendRequestTwo();
        return;
      }
      case 20: {
        this.setState(1);
        this.subMenu = null;
        break;
      }
      default:
        break;
      }
      return;
    }
    // Amount box: 18 always returns to play and drops the menu; 19 goes back to the sub menu.
    case 83:
    case 84: {
      this.inputBox.handleKey(n, KeyMapper.lastChar);
      switch (n) {
      case 18: {
        final String text9;
        if ((text9 = this.inputBox.getText()).length() > 0) {
          // State 84 sends kind 0 and state 83 kind 2. Input that is not decimal digits fitting
          // an int is not sent.
          final int kind = (this.screenState == 84) ? 0 : 2;
          try {
            final int amount = Integer.parseInt(text9);
            this.showMessage(StringTable.getString(1), true);
            NetworkRequests.sendByteInt((byte) kind, amount);
          } catch (final NumberFormatException ex3) {
          }
        }
        this.setState(1);
        this.chatOpen = false;
        this.subMenu = null;
        this.inputBox = null;
        return;
      }
      case 19: {
        this.setState(82);
        this.chatOpen = false;
        this.inputBox = null;
        break;
      }
      default: {
        break;
      }
      }
      return;
    }
    default:
      break;
    }
  }

  /**
   * Starts the rising text (string 220, then i, then "!!!") at the player's position. onUpdate
   * moves it, and onPaint shifts it by the view.
   */
  public final void startBanner(final int i) {
    this.bannerActive = true;
    this.bannerText = new StringBuffer().append(StringTable.getString(220)).append(i)
        .append("!!!").toString();
    this.bannerX = GameScreen2.player.getX();
    this.bannerY = GameScreen2.player.getY();
    this.bannerMinY = this.bannerY - 20;
  }

  /**
   * Moves the player one step for direction key n (12 to 15) and then checks event and exit
   * squares. It returns at once during the entry and exit banners, after onLeave, and while the
   * player is hidden or in posture 2. Posture 7 accepts only key 13, and posture 6 turns any key
   * into resetJump without moving. The actionTimer bits act as movement permissions: 0x1 left, 0x2
   * right, 0x4 up and 0x8 down.
   */
  private void handleCollision(final short n) {
    if (this.screenState == 74 || this.screenState == 73 || this.destroyed) {
      return;
    }
    if (GameScreen2.player.posture == 6) {
      GameScreen2.player.resetJump();
      return;
    }
    if ((GameScreen2.player.posture == 7 && n != 13) || GameScreen2.player.posture == 2
        || GameScreen2.player.hidden) {
      return;
    }
    // On the fishing levels the player does not move in states 19 and 23.
    if ((this.levelId != 203 && this.levelId != 202 && this.levelId != 204)
        || (this.screenState != 23 && this.screenState != 19)) {
      this.playerX = GameScreen2.player.getX();
      this.playerY = GameScreen2.player.getY();
      // In boost mode each key moves one step with no wall check and no permission check.
      if (GameScreen2.player.currentMode == Avatar.MODE_BOOST
          && this.screenState == 1) {
        switch (n) {
        case 12: {
          this.moveCell(3);
          return;
        }
        case 13: {
          this.moveCell(4);
          break;
        }
        case 14: {
          this.moveCell(1);
          return;
        }
        case 15: {
          this.moveCell(2);
          return;
        }
        default:
          break;
        }
        return;
      }
      // Leaving posture 7 undoes its 5-pixel lift before the step.
      if (GameScreen2.player.posture == 7) {
        GameScreen2.player.setPosture((byte) 0);
        GameScreen2.player.setPosY(GameScreen2.player.getY() + 5);
        GameScreen2.player.setHeight(GameScreen2.player.getHeight3() - 5);
      }
      // Left: step if bit 0x1 allows it and the box is clear. When blocked, the player slides up
      // or down if allowed, so pressing into a wall follows it. -5 is ~0x4 and -9 is ~0x8: a slide
      // down clears the up bit, and every blocked left press clears the down bit, so 0xF becomes
      // 0x7 after one blocked press with up allowed.
      if (n == 14) {
        if ((GameScreen2.player.actionTimer & 0x1) != 0x0 && this.screenState == 1
            && !this.mapView.blockedLeft(this.playerX, this.playerY, 34)) {
          this.moveCell(1);
        } else {
          if (this.isSpecialMap) {
            return;
          }
          if ((GameScreen2.player.actionTimer & 0x4) != 0x0
              && this.screenState == 1
              && !this.mapView.blockedUp(this.playerX, this.playerY, 22, 34)) {
            this.moveCell(3);
          } else if ((GameScreen2.player.actionTimer & 0x8) != 0x0
              && this.screenState == 1
              && !this.mapView.blockedDown(this.playerX, this.playerY, 22, 34)) {
            this.moveCell(4);
            GameScreen2.player.actionTimer &= -5;
          }
          GameScreen2.player.actionTimer &= -9;
          Debug.print(" <!> Collision LEFT");
        }
      } else if (n == 15) {
        // Right works the same way, with bit 0x2.
        if ((GameScreen2.player.actionTimer & 0x2) != 0x0
            && this.screenState == 1
            && !this.mapView.blockedRight(this.playerX, this.playerY, 22, 34)) {
          this.moveCell(2);
        } else {
          if (this.isSpecialMap) {
            return;
          }
          if ((GameScreen2.player.actionTimer & 0x4) != 0x0
              && this.screenState == 1
              && !this.mapView.blockedUp(this.playerX, this.playerY, 22, 34)) {
            this.moveCell(3);
          } else if ((GameScreen2.player.actionTimer & 0x8) != 0x0
              && this.screenState == 1
              && !this.mapView.blockedDown(this.playerX, this.playerY, 22, 34)) {
            this.moveCell(4);
            GameScreen2.player.actionTimer &= -5;
          }
          GameScreen2.player.actionTimer &= -9;
          Debug.print(" <!> Collision RIGHT");
        }
      } else if (n == 12) {
        // Up tries the full box first, then a box half a cell higher (8 pixels higher with
        // 16-pixel cells). When both fail, the player slides right or left. -3 is ~0x2 and -2 is
        // ~0x1, so a left slide clears the right bit and every blocked up press clears the left
        // bit.
        if ((GameScreen2.player.actionTimer & 0x4) != 0x0
            && this.screenState == 1
            && !this.mapView.blockedUp(this.playerX, this.playerY, 22, 34)) {
          this.moveCell(3);
        } else if ((GameScreen2.player.actionTimer & 0x4) != 0x0
            && this.screenState == 1
            && !this.mapView.blockedUp(this.playerX, this.playerY - this.mapView.getCellSize()
                / 2, 22, 34)) {
          this.moveCell(3);
        } else {
          if (this.isSpecialMap) {
            return;
          }
          if ((GameScreen2.player.actionTimer & 0x2) != 0x0
              && this.screenState == 1
              && !this.mapView.blockedRight(this.playerX, this.playerY, 22, 34)) {
            this.moveCell(2);
          } else if ((GameScreen2.player.actionTimer & 0x1) != 0x0
              && this.screenState == 1
              && !this.mapView.blockedLeft(this.playerX, this.playerY, 34)) {
            this.moveCell(1);
            GameScreen2.player.actionTimer &= -3;
          }
          GameScreen2.player.actionTimer &= -2;
          Debug.print(" <!> Collision UP");
        }
      } else if (n == 13) {
        // Down mirrors up, using bit 0x8 and a box half a cell lower.
        if ((GameScreen2.player.actionTimer & 0x8) != 0x0
            && this.screenState == 1
            && !this.mapView.blockedDown(this.playerX, this.playerY, 22, 34)) {
          this.moveCell(4);
        } else if ((GameScreen2.player.actionTimer & 0x8) != 0x0
            && this.screenState == 1
            && !this.mapView.blockedDown(this.playerX, this.playerY + this.mapView.getCellSize()
                / 2, 22, 34)) {
          this.moveCell(4);
        } else {
          if (this.isSpecialMap) {
            return;
          }
          if ((GameScreen2.player.actionTimer & 0x2) != 0x0
              && this.screenState == 1
              && !this.mapView.blockedRight(this.playerX, this.playerY, 22, 34)) {
            this.moveCell(2);
          } else if ((GameScreen2.player.actionTimer & 0x1) != 0x0
              && this.screenState == 1
              && !this.mapView.blockedLeft(this.playerX, this.playerY, 34)) {
            this.moveCell(1);
            GameScreen2.player.actionTimer &= -3;
          }
          GameScreen2.player.actionTimer &= -2;
          Debug.print(" <!> Collision DOWN");
        }
      }
      final int x = this.playerX;
      final int y = this.playerY;
      // Event and exit squares react only on the map (state 1) while standing or walking (posture 0
      // or 1). Both lookups use the same 22x34 box as the movement tests.
      if (this.screenState == 1 && (GameScreen2.player.posture == 0
          || GameScreen2.player.posture == 1)) {
        this.eventIndex = GameScreen2.tileMap.findEvent(x, y, 22, 34);
        if (this.eventIndex >= 0) {
          // On level 204 event 0, and on level 202 events 0 and 1, only set posture 7 with 5 more
          // height. Other non-fishing levels also lift the player 5 pixels. The remaining fishing
          // events act on the first touch only: they set posture 7, report the position, select
          // the rod with that index and send request 1.
          if (this.levelId == 204 && this.eventIndex <= 0) {
            bumpPlayerBack();
          } else if (this.levelId == 202 && this.eventIndex < 2) {
            bumpPlayerBack();
          } else if (this.levelId != 203 && this.levelId != 202 && this.levelId != 204) {
            GameScreen2.player.setPosY(GameScreen2.player.getY() - 5);
            GameScreen2.player.setPosture((byte) 7);
            GameScreen2.player.setHeight(GameScreen2.player.getHeight3() + 5);
          } else if (!GameScreen2.collisionHandled) {
            GameScreen2.collisionHandled = true;
            bumpPlayerBack();
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest424(GameScreen2.player.getX(), GameScreen2.player.getY());
            FishingGame.getInstance().selectRod(this.eventIndex);
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest1(this.eventIndex);
          }
        }
        // Exit 0 leaves the map: the banner is reset, request 420 is sent and state 74 is written
        // directly, so onUpdate runs the exit banner. Other exits go to stateHandler.
        this.exitEventIndex = GameScreen2.tileMap.findExit(x, y, 22, 34);
        if (this.exitEventIndex >= 0) {
          if (this.exitEventIndex == 0 && this.screenState == 1) {
            Debug.print("TOUCH EXIT EVENTS");
            this.resetTransition();
            ProtocolSender.getInstance();
            ProtocolSender.sendRequest420(GameScreen2.shopId);
            this.screenState = 74;
            MapData.isLoaded = false;
            return;
          }
          this.stateHandler.handleEvent(this.exitEventIndex);
        }
      }
    }
  }

  /**
   * Moves the player one step (1 left, 2 right, 3 up, 4 down). The view scrolls in the same frame
   * once the player's screen position is within 4 pixels of centre on the side it is moving
   * toward. With centreX 120 and viewX -200, stepping left to x 322 gives 122, which is at most
   * 124, so the view scrolls. Moving down calls mapView.moveUp and moving up calls moveDown.
   */
  private void moveCell(final int n) {
    if (n == 1) {
      GameScreen2.player.moveLeft();
      if (GameScreen2.player.getX() + this.mapView.getViewX() <= this.centerX + 4) {
        this.mapView.moveLeft();
        return;
      }
    } else if (n == 2) {
      GameScreen2.player.moveRight();
      if (GameScreen2.player.getX() + this.mapView.getViewX() >= this.centerX - 4) {
        this.mapView.moveRight();
        return;
      }
    } else if (n == 4) {
      GameScreen2.player.moveDown();
      if (GameScreen2.player.getY() + this.mapView.getViewY() >= this.centerY - 4) {
        this.mapView.moveUp();
        return;
      }
    } else if (n == 3) {
      GameScreen2.player.moveUp();
      if (GameScreen2.player.getY() + this.mapView.getViewY() <= this.centerY + 4) {
        this.mapView.moveDown();
      }
    }
  }

  /**
   * Aims at the nearest other avatar by squared distance, with ties going to the earlier index.
   * The target is kept only when its squared distance is below 1000, about 31 pixels (31 squared
   * is 961, 32 squared is 1024); otherwise the target and the right label are cleared. Every index
   * below getCount must return an avatar.
   */
  public final void findNearestPlayer() {
    final int count = UserManager.getInstance().getCount();
    int n = 0;
    if (count > 0) {
      for (int i = 0; i < count; ++i) {
        final Avatar user = UserManager.getInstance().getUser(i);
        final int dx = GameScreen2.player.getX() - user.getX();
        final int dy = GameScreen2.player.getY() - user.getY();
        final int distance = dx * dx + dy * dy;
        if (i == 0) {
          n = distance;
          this.focusIndex = i;
        } else if (n > distance) {
          n = distance;
          this.focusIndex = i;
        }
      }
      if (n < 1000 && !UserManager.getInstance().isEmpty()) {
        final Avatar user2 = UserManager.getInstance().getUser(this.focusIndex);
        if (user2 != null) {
          this.hasFocusTarget = true;
          this.focusUserId = user2.rank;
          this.focusX = user2.getX();
          this.focusY = user2.getY();
          this.setFocusName(user2.name);
        }
        return;
      }
      this.hasFocusTarget = false;
      this.clearFocusName();
      return;
    }
    this.clearFocusName();
    this.hasFocusTarget = false;
  }

  /**
   * The yes of the state-59 picker (title 518). No key or reply enters state 59 in this tree, so
   * what it confirms can't be told: yes closes the picker like no.
   */
  private void onConfirm() {
    this.setState(1);
  }

  /**
   * Puts the banner back at the right edge with the timer and phase cleared, ready for state 73 or
   * 74.
   */
  private void resetTransition() {
    try {
      this.transitionX = GameScreen2.screenW;
      this.transitionTimer = 0;
      this.transitionPhase = 0;
    } catch (final Exception ex) {
      Debug.print(ex.toString());
    }
  }

  /**
   * Builds the mode menu the first time and opens it over the calling panel. setState then writes
   * the current state into previousState again, so n takes effect only when the page is already in
   * state 6; callers pass their own state, so the two values agree.
   */
  public final void openMenu(final int n) {
    if (this.modeMenu == null) {
      this.modeMenu = new ListMenu();
      this.modeMenu.addItem(0, StringTable.getString(335),
          new StringBuffer().append(StringTable.getString(20)).append(" ")
              .append(StringTable.getString(337)).toString(), 1);
      this.modeMenu.addItem(0, StringTable.getString(335),
          new StringBuffer().append(StringTable.getString(20)).append(" ")
              .append(StringTable.getString(336)).toString(), 0);
    }
    this.previousState = n;
    this.setState(6);
  }

  /**
   * Console codes typed into any text box, matched regardless of case. Three toggle the engine's
   * timer, frame-rate and memory displays, and the fourth makes the player say the current hour. A
   * true result means the text was consumed and is not sent.
   */
  private boolean handleCheatCode(final String s) {
    if (s.toLowerCase().equals("000clk")) {
      Core.GameEngine.showTimer = !Core.GameEngine.showTimer;
      return true;
    }
    if (s.toLowerCase().equals("000fps")) {
      Core.GameEngine.showFps = !Core.GameEngine.showFps;
      return true;
    }
    if (s.toLowerCase().equals("000mem")) {
      Core.GameEngine.showMemory = !Core.GameEngine.showMemory;
      return true;
    }
    if (s.toLowerCase().equals("000clk2")) {
      GameScreen2.player.sayText(new StringBuffer().append(StringTable.getString(537))
          .append(MapData.getCurrentHour()).append(" h").toString());
      return true;
    }
    return false;
  }

  public static Avatar getPlayer() {
    return GameScreen2.player;
  }

  /**
   * Finds the MAP_TABLE row whose column 0 equals UiUtil.zeroPad(n, 4), or -1 when there is none.
   * Callers index the table with the result directly, so the id must be present.
   */
  private static int findMapIndex(final int n) {
    final String zeroPad = UiUtil.zeroPad(n, 4);
    for (int i = 0; i < GameData.MAP_TABLE.length; ++i) {
      if (zeroPad.equals(GameData.MAP_TABLE[i][0])) {
        return i;
      }
    }
    return -1;
  }

  public static void resetMapFlag() {
    MapData.isLoaded = false;
  }

  public static void setMapFlag() {
    MapData.isLoaded = true;
  }

  /**
   * Prepares a map for onShow: MapData gets the level, its initialised data, the file names from
   * MAP_TABLE and a spawn point beside slot iPos. Slot 1 puts the player 27 pixels right (22 plus
   * 5) and 34 up, 2 puts it 10 down, 3 puts it 27 left and 34 up, 4 puts it 44 up, and any other
   * slot uses the point itself. From a slot at (100, 200) with iPos 1, the spawn is (127, 166). On
   * level 300, slot 7 is read at slot 7 but offset as slot 2.
   */
  public static void enterMap(final int selectedIndex,
                              int iPos) {
    MapData.selectedIndex = selectedIndex;
    MapData.isLoaded = true;
    MapData.initMap(selectedIndex);
    int xPos = MapData.getSlotPosition(iPos).x;
    int yPos = MapData.getSlotPosition(iPos).y;
    if (selectedIndex == 300 && iPos == 7) {
      iPos = 2;
    }
    if (iPos == 1) {
      xPos = xPos + 22 + 5;
      yPos -= 34;
    }
    if (iPos == 2) {
      yPos += 10;
    }
    if (iPos == 3) {
      xPos = xPos - 22 - 5;
      yPos -= 34;
    }
    if (iPos == 4) {
      yPos = yPos - 34 - 10;
    }
    final int index = findMapIndex(selectedIndex);
    final String applyNightVariant = MapData.applyNightVariant(GameData.MAP_TABLE[index][3]);
    MapData.mapFile = GameData.MAP_TABLE[index][1];
    MapData.tilesFile = GameData.MAP_TABLE[index][2];
    MapData.backgroundFile = applyNightVariant;
    MapData.spawnX = xPos;
    MapData.spawnY = yPos;
  }

  /**
   * Moving to a new state records the old one and relabels the soft keys. Asking for the current
   * state changes nothing, so callers that need fresh labels then call updateSoftKeys themselves.
   */
  public final void setState(final int screenState) {
    if (this.screenState != screenState) {
      this.previousState = this.screenState;
      this.screenState = screenState;
      this.updateSoftKeys(this.screenState);
    }
  }

  /**
   * Enters state 23 like setState, but leaves the soft keys as they are.
   */
  public final void setStateAlt() {
    if (this.screenState != 23) {
      this.previousState = this.screenState;
      this.screenState = 23;
    }
  }

  /**
   * Enters state 76, whose layout shows strings 277 and 276.
   */
  public final void setStateWait() {
    if (this.screenState != 76) {
      this.previousState = this.screenState;
      this.screenState = 76;
      this.updateSoftKeys(this.screenState);
    }
  }

  /**
   * Ends fishing: sends request 14, clears the game's caught and pause flags, rod and state, and
   * drops the player out of posture 7 by 5 pixels. The height shrinks by 5 only while it is above
   * 34, so 39 becomes 34 and 34 stays 34.
   */
  public static void resetPlayerPosition() {
    ProtocolSender.getInstance();
    ProtocolSender.sendRequest14();
    FishingGame.getInstance().caught = false;
    FishingGame.isPaused = false;
    FishingGame.getInstance().deselectRod();
    FishingGame.getInstance().changeState((byte) (-1), 0);
    GameScreen2.player.setPosture((byte) 0);
    GameScreen2.player.setPosY(GameScreen2.player.getY() + 5);
    GameScreen2.player.resetJump();
    if (GameScreen2.player.getHeight3() > 34) {
      GameScreen2.player.setHeight(GameScreen2.player.getHeight3() - 5);
    }
  }

  /**
   * Starts the rising gain text at a screen position; onPaint moves it and hides it after 29
   * paints.
   */
  public final void showFloatText(final int floatX, final int floatY) {
    this.floatX = floatX;
    this.floatY = floatY;
    this.showFloatText = true;
  }

  /**
   * Places the player beside slot n along one axis: direction 1 puts it 32 pixels left, 2 puts it
   * 39 up, 3 puts it 22 right and 4 puts it 15 up. The other axis is kept, and any other direction
   * keeps both. The walk is then stopped.
   */
  static void moveToSpawn(final int n, final int direction) {
    switch (direction) {
    case 1: {
      GameScreen2.player.setPosX(MapData.getSlotPosition(n).x - 22 - 10);
      break;
    }
    case 2: {
      GameScreen2.player.setPosY(MapData.getSlotPosition(n).y - 34 - 5);
      break;
    }
    case 3: {
      GameScreen2.player.setPosX(MapData.getSlotPosition(n).x + 22);
      break;
    }
    case 4: {
      GameScreen2.player.setPosY(MapData.getSlotPosition(n).y - 15);
      break;
    }
    default:
      break;
    }
    GameScreen2.player.stopMoving();
  }

  /**
   * Prepares level 501 at slot 4 and switches to page 22; enterMap has already set
   * MapData.isLoaded.
   */
  public final void enterFarm() {
    enterMap(501, 4);
    MapData.isLoaded = true;
    gotoPage((short) 22);
  }

  /**
   * Sets posture 7 and adds 5 to the height without moving the player, unlike the event branch in
   * handleCollision, which also lifts it 5 pixels.
   */
  private static void bumpPlayerBack() {
    GameScreen2.player.setPosture((byte) 7);
    GameScreen2.player.setHeight(GameScreen2.player.getHeight3() + 5);
  }

  /**
   * Resolves the pairing of the player with the avatar whose rank is n. If no such avatar is
   * found, the player is reactivated; when b holds, both are frozen. Otherwise both are
   * reactivated, the player returns to posture 0, and the player's pairRole decides the slot4
   * values: role 0 gives both 5, role 1 gives the player 6, role 2 gives the partner 6. Each side
   * given 5 has its slot3 image reset.
   */
  public static void handleUserFocus(final boolean b, final int n) {
    Avatar partner = null;
    final int size = UserManager.getInstance().users.size();
    for (int i = 0; i < size; ++i) {
      final Avatar user;
      if ((user = UserManager.getInstance().getUser(i)).rank == n) {
        partner = user;
        break;
      }
    }
    if (partner == null) {
      if (!GameScreen2.player.active) {
        GameScreen2.player.active = true;
      }
      return;
    }
    if (b) {
      GameScreen2.player.active = false;
      partner.active = false;
      return;
    }
    switch (GameScreen2.player.pairRole) {
    case 0: {
      GameScreen2.player.active = true;
      GameScreen2.player.setPosture((byte) 0);
      GameScreen2.player.setSlot4((byte) 5);
      GameScreen2.player.resetSlot3Image();
      partner.active = true;
      partner.setSlot4((byte) 5);
      partner.resetSlot3Image();
      return;
    }
    case 1: {
      GameScreen2.player.active = true;
      GameScreen2.player.setPosture((byte) 0);
      GameScreen2.player.setSlot4((byte) 6);
      partner.active = true;
      partner.setSlot4((byte) 5);
      partner.resetSlot3Image();
      return;
    }
    case 2: {
      GameScreen2.player.active = true;
      GameScreen2.player.setPosture((byte) 0);
      GameScreen2.player.setSlot4((byte) 5);
      GameScreen2.player.resetSlot3Image();
      partner.active = true;
      partner.setSlot4((byte) 6);
      break;
    }
    default:
      break;
    }
  }

  /**
   * The same pairing between two other avatars: first has rank n and second has rank n2, and the
   * player counts as second when its rank is n2. When only one is found, that one is reactivated;
   * when second is missing, first must exist. The first avatar's pairRole picks the slot4 values
   * as in handleUserFocus.
   */
  public static void handleTradeFocus(final boolean b, final int n,
                                      final int n2) {
    Avatar first = null;
    Avatar second = null;
    final int size = UserManager.getInstance().users.size();
    for (int i = 0; i < size; ++i) {
      final Avatar user;
      if ((user = UserManager.getInstance().getUser(i)).rank == n) {
        first = user;
      } else if (user.rank == n2) {
        second = user;
      }
    }
    if (GameScreen2.player.rank == n2) {
      second = GameScreen2.player;
    }
    if (second == null) {
      if (!first.active) {
        first.active = true;
      }
      return;
    }
    if (first == null) {
      if (!second.active) {
        second.active = true;
      }
      return;
    }
    if (b) {
      first.active = false;
      second.active = false;
      return;
    }
    switch (first.pairRole) {
    case 0: {
      first.active = true;
      first.setSlot4((byte) 5);
      first.resetSlot3Image();
      second.active = true;
      second.setSlot4((byte) 5);
      second.resetSlot3Image();
      return;
    }
    case 1: {
      first.active = true;
      first.setSlot4((byte) 6);
      second.active = true;
      second.setSlot4((byte) 5);
      second.resetSlot3Image();
      return;
    }
    case 2: {
      first.active = true;
      first.setSlot4((byte) 5);
      first.resetSlot3Image();
      second.active = true;
      second.setSlot4((byte) 6);
      break;
    }
    default:
      break;
    }
  }

  /**
   * Modal message: clears the chat flag and enters state 7, where key 20 dismisses it.
   */
  public final void showMessage(final String s, final boolean b) {
    this.messageBox.show(s, b, false);
    this.chatOpen = false;
    this.setState(7);
  }

  /**
   * Timed message that leaves screenState unchanged.
   */
  public final void showTimedMessage(final String s, final int milliSeconds,
      final boolean b) {
    this.messageBox.showWithTimeout(s, (long) milliSeconds, false, false);
  }

  /**
   * Modal like showMessage, but with the message box's third flag set.
   */
  public final void showQuickMessage(final String s, final boolean b,
      final boolean b2) {
    this.messageBox.show(s, false, true);
    this.chatOpen = false;
    this.setState(7);
  }

  /**
   * Always shows for 2000 ticks whatever n is.
   */
  public final void showDelayedMessage(final String s, final int n,
      final boolean b, final boolean b2) {
    this.messageBox.showTimed(s, 2000, false, true);
  }

  /**
   * As showTimedMessage, passing b2 as the last flag.
   */
  public final void showTimedMessageOpt(final String s, final int milliSeconds,
      final boolean b, final boolean b2) {
    this.messageBox.showWithTimeout(s, (long) milliSeconds, false, b2);
  }

  /**
   * Hides the message and returns to play.
   */
  public final void closeMessage() {
    this.messageBox.hide();
    this.setState(1);
  }

  /**
   * Shows the prompt that state 46 answers.
   */
  public final void showExitPrompt(final String s, final boolean b) {
    this.messageBox.show(s, false);
    this.setState(46);
  }

  /**
   * Builds the harvest list from four parallel arrays and opens state 12. Clearing pendingRestart
   * stops the next onShow from sending request 318.
   */
  public final void openHarvestMenu(final int[] array,
      final int[] array2, final int[] array3,
      final int[] array4) {
    if (this.messageBox.isActive()) {
      this.messageBox.hide();
    }
    this.harvestMenu = new EntryListPanel(array, array2, array3,
        array4);
    this.setState(12);
    GameScreen2.pendingRestart = false;
  }

  /**
   * Builds a new friend list from parallel arrays, one avatar per entry of array. The avatar
   * fields come from array2 (name), array (id), array4 (type), array10 (body), array9 (hair
   * colour), array7 (slot), array6 (map), array8 (hair style), array5 (direction) and array11 to
   * array14 (shoe, head, eye, nose). array3 and array15 go to the list. Missing item images are
   * requested per avatar with request 433.
   */
  public final void openFriendListEx(final int[] array,
      final String[] array2, final int[] array3,
      final byte[] array4, final byte[] array5,
      final int[] array6, final int[] array7,
      final int[] array8, final int[] array9,
      final int[] array10, final int[] array11,
      final int[] array12, final int[] array13,
      final int[] array14, final boolean[] array15) {
    if (this.messageBox.isActive()) {
      this.messageBox.hide();
    }
    this.friendMenu = new FriendListScreen();
    for (int i = 0; i < array.length; ++i) {
      final Avatar avatar = new Avatar(array2[i], array[i],
          array4[i], array10[i], array9[i], array7[i],
          array6[i], array8[i], array5[i], array11[i],
          array12[i], array13[i], array14[i]);
      final int[] missing;
      if ((missing = ImageCache
          .findMissingItems(avatar.getVisibleSlots())) != null
          && missing.length > 0) {
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest433(avatar.rank, missing);
      }

      this.friendMenu.add(avatar, array[i], array2[i],
          array3[i], array15[i]);
    }
    this.setState(13);
  }

  /**
   * Sets the three labels for a state's layout, starting from all empty, so a state not listed
   * shows no labels and a layout that sets two leaves the third empty. In state 1 the right label
   * is the focus name, written through setFocusName, which does nothing while isBusy holds. Levels
   * 205 and 402 show a fixed label instead, so on level 401 the right label stays empty.
   */
  private void updateSoftKeys(final int state) {
    GameScreen2.softKeyLabels[0] = "";
    GameScreen2.softKeyLabels[1] = "";
    GameScreen2.softKeyLabels[2] = "";
    switch (state) {
    case 1:
      GameScreen2.softKeyLabels[0] = StringTable.getString(10);
      GameScreen2.softKeyLabels[1] = StringTable.getString(15);
      if (this.levelId == 205) {
        GameScreen2.softKeyLabels[2] = StringTable.getString(559);
        return;
      }
      if (this.levelId == 402) {
        GameScreen2.softKeyLabels[2] = StringTable.getString(560);
        return;
      }
      this.setFocusName(this.focusUserName);
      return;
    case 2:
    case 6:
    case 8:
    case 20:
    case 28:
    case 30:
    case 33:
    case 35:
    case 47:
    case 51:
    case 67:
    case 68:
    case 69:
    case 71:
    case 82:
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = StringTable.getString(15);
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    case 3:
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = StringTable.getString(15);
      GameScreen2.softKeyLabels[2] = StringTable.getString(9);
      return;
    case 4:
    case 21:
    case 22:
    case 26:
    case 31:
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = StringTable.getString(132);
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    case 5:
      GameScreen2.softKeyLabels[0] = StringTable.getString(14);
      GameScreen2.softKeyLabels[1] = StringTable.getString(15);
      GameScreen2.softKeyLabels[2] = StringTable.getString(12);
      return;
    case 7:
    case 44:
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = "";
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    case 9:
      GameScreen2.softKeyLabels[0] = StringTable.getString(18);
      GameScreen2.softKeyLabels[2] = StringTable.getString(13);
      return;
    case 10: {
      GameScreen2.softKeyLabels[0] = StringTable.getString(10);
      if (this.npcMenu.items.size() > 0) {
        switch (this.npcMenu.getMode()) {
        case 0:
          GameScreen2.softKeyLabels[1] = StringTable.getString(270);
          GameScreen2.softKeyLabels[2] = StringTable.getString(12);
          return;
        case 1:
        case 4:
          GameScreen2.softKeyLabels[1] = StringTable.getString(221);
          GameScreen2.softKeyLabels[2] = StringTable.getString(271);
          return;
        default:
          GameScreen2.softKeyLabels[1] = "";
          GameScreen2.softKeyLabels[2] = StringTable.getString(14);
          return;
        }
      }
      GameScreen2.softKeyLabels[1] = "";
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    }
    case 11: {
      if (this.inventory.getOwnerName().equals(GameScreen2.playerName)) {
        final int tab = this.inventory.getTab();
        GameScreen2.softKeyLabels[2] = StringTable.getString(14);
        if (tab == 2) {
          GameScreen2.softKeyLabels[0] = "";
          GameScreen2.softKeyLabels[1] = StringTable.getString(260);
          return;
        }
        if (tab == 3) {
          GameScreen2.softKeyLabels[0] = StringTable.getString(10);
          GameScreen2.softKeyLabels[1] = StringTable.getString(259);
          GameScreen2.softKeyLabels[2] = StringTable.getString(14);
          return;
        }
        if (tab == 1) {
          GameScreen2.softKeyLabels[0] = StringTable.getString(10);
          if (this.inventory.hasNoItems()) {
            GameScreen2.softKeyLabels[1] = "";
            return;
          }
          if (this.inventory.isEquipped()) {
            GameScreen2.softKeyLabels[1] = StringTable.getString(623);
            return;
          }
          GameScreen2.softKeyLabels[1] = StringTable.getString(339);
        }
        return;
      }
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = "";
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    }
    case 12:
      GameScreen2.softKeyLabels[0] = "";
      if (!this.harvestMenu.isSelectedGroup()) {
        GameScreen2.softKeyLabels[1] = StringTable.getString(15);
      } else {
        GameScreen2.softKeyLabels[1] = "";
      }
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    case 13:
      GameScreen2.softKeyLabels[0] = StringTable.getString(10);
      GameScreen2.softKeyLabels[1] = StringTable.getString(169);
      if (this.friendMenu.getSelectedId() == -1) {
        GameScreen2.softKeyLabels[1] = "";
      }
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    case 14:
    case 17:
    case 18:
    case 36:
    case 37:
    case 38:
    case 65:
    case 83:
    case 84:
      GameScreen2.softKeyLabels[0] = StringTable.getString(14);
      GameScreen2.softKeyLabels[1] = StringTable.getString(2);
      GameScreen2.softKeyLabels[2] = StringTable.getString(12);
      return;
    case 15:
    case 50:
    case 56:
      GameScreen2.softKeyLabels[0] = StringTable.getString(15);
      GameScreen2.softKeyLabels[1] = "";
      GameScreen2.softKeyLabels[2] = StringTable.getString(9);
      return;
    case 16:
    case 32:
    case 34:
    case 45:
    case 46:
    case 55:
      GameScreen2.softKeyLabels[0] = StringTable.getString(193);
      GameScreen2.softKeyLabels[2] = StringTable.getString(194);
      return;
    case 19:
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = StringTable.getString(275);
      GameScreen2.softKeyLabels[2] = StringTable.getString(276);
      return;
    case 24:
    case 25:
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = "";
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    case 27:
      GameScreen2.softKeyLabels[0] = StringTable.getString(14);
      GameScreen2.softKeyLabels[1] = StringTable.getString(178);
      GameScreen2.softKeyLabels[2] = StringTable.getString(12);
      return;
    case 40:
    case 42:
    case 43:
      GameScreen2.softKeyLabels[1] = StringTable.getString(2);
      return;
    case 41:
      GameScreen2.softKeyLabels[1] = StringTable.getString(193);
      GameScreen2.softKeyLabels[2] = StringTable.getString(194);
      return;
    case 49:
      GameScreen2.softKeyLabels[0] = StringTable.getString(10);
      if (GameScreen2.conversationPanel.canSend()) {
        GameScreen2.softKeyLabels[1] = StringTable.getString(178);
        GameScreen2.softKeyLabels[2] = StringTable.getString(12);
        return;
      }
      GameScreen2.softKeyLabels[1] = "";
      GameScreen2.softKeyLabels[2] = "";
      return;
    case 54:
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = "";
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    case 60:
      GameScreen2.softKeyLabels[0] = StringTable.getString(352);
      GameScreen2.softKeyLabels[1] = StringTable.getString(325);
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    case 61:
      GameScreen2.softKeyLabels[1] = StringTable.getString(15);
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    case 70:
      GameScreen2.softKeyLabels[1] = StringTable.getString(286);
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      break;
    case 73:
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = "";
      GameScreen2.softKeyLabels[2] = "";
      return;
    case 75:
      GameScreen2.softKeyLabels[1] = StringTable.getString(261);
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    case 76:
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = StringTable.getString(277);
      GameScreen2.softKeyLabels[2] = StringTable.getString(276);
      return;
    case 78:
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = "";
      GameScreen2.softKeyLabels[2] = StringTable.getString(278);
      return;
    case 79:
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = StringTable.getString(279);
      GameScreen2.softKeyLabels[2] = StringTable.getString(276);
      return;
    case 80:
      GameScreen2.softKeyLabels[0] = "B\u00e1n h\u1ebft";
      GameScreen2.softKeyLabels[1] = StringTable.getString(216);
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    case 81:
      if (FarmMenu.getInstance().isBuyable()) {
        GameScreen2.softKeyLabels[0] = "";
        GameScreen2.softKeyLabels[1] = StringTable.getString(218);
        GameScreen2.softKeyLabels[2] = StringTable.getString(14);
        return;
      }
      GameScreen2.softKeyLabels[0] = "";
      GameScreen2.softKeyLabels[1] = StringTable.getString(217);
      GameScreen2.softKeyLabels[2] = StringTable.getString(14);
      return;
    default:
      break;
    }
  }

  /**
   * Shared frame counter: returns true once the increment reaches i, then resets. Callers pass
   * different i values against one counter, so a call may fire early after another caller's ticks.
   */
  private boolean timerTick(final int i) {
    this.frameCounter++;
    if (this.frameCounter >= i) {
      this.frameCounter = 0;
      return true;
    }
    return false;
  }

  /**
   * Adds parallel arrays of messages to the message list and opens it; every array must be as long
   * as ids. Type-0 entries are prefixed with the server time as (day/month/year -
   * hour:minute:second), with the numbers unpadded. Other types show the sender followed by string
   * 240.
   */
  public final void addMessages(final int[] ids, final String[] senders,
      final int[] senderIds, final String[] texts, final int[] types,
      final ServerDate[] times) {
    for (int i = 0; i < ids.length; ++i) {
      if (types[i] == 0) {
        final String stamp = new StringBuffer().append("(").append(times[i].getDay())
            .append("/").append(times[i].getMonth()).append("/")
            .append(times[i].getYear()).append(" - ").append(times[i].getHour())
            .append(":").append(times[i].getMinute()).append(":")
            .append(times[i].getSecond()).append(") ").toString();
        this.npcMenu.addEntry(senderIds[i], senders[i],
            new StringBuffer().append(stamp).append(texts[i]).toString(), ids[i], types[i]);
      } else {
        this.npcMenu.addEntry(senderIds[i], senders[i],
            new StringBuffer().append(senders[i]).append(StringTable.getString(240)).toString(),
            ids[i], types[i]);
      }
    }
    this.setState(10);
    this.chatOpen = false;
    this.messageBox.hide();
  }

  /**
   * Single-message form of addMessages; unlike it, this leaves the message box up.
   */
  public final void addMessage(final int id, final String sender,
      final int senderId, final String text, final int type, final ServerDate time) {
    if (type == 0) {
      final String stamp = new StringBuffer().append("(").append(time.getDay())
          .append("/").append(time.getMonth()).append("/")
          .append(time.getYear()).append(" - ").append(time.getHour())
          .append(":").append(time.getMinute()).append(":")
          .append(time.getSecond()).append(") ").toString();
      this.npcMenu.addEntry(senderId, sender,
          new StringBuffer().append(stamp).append(text).toString(), id, type);
    } else {
      this.npcMenu.addEntry(senderId, sender,
          new StringBuffer().append(sender).append(StringTable.getString(240)).toString(), id, type);
    }
    this.setState(10);
    this.chatOpen = false;
  }

  /**
   * Adds an entry with sender id -1, sender name string 239 and type 2, without changing the
   * state.
   */
  public final void addSystemMessage(final String title, final String text) {
    this.npcMenu.addEntry(-1, StringTable.getString(239),
        new StringBuffer().append(title).append(": ").append(text).toString(), -1, 2);
  }

  /**
   * Prepares fishing level 203 at slot 4 and switches to page 22, whatever n and n2 are.
   */
  public final void openScreen(final int n, final int n2) {
    enterMap(203, 4);
    MapData.isLoaded = true;
    gotoPage((short) 22);
  }

  /**
   * Fills the inventory panel with a profile and opens state 11. The player's own name reuses the
   * player's avatar; another name builds a new one with id 0. Negative money and gold show as 0.
   * Missing images are requested with one request 105 per list, with dispatchMode 1. Worn items
   * are labelled 339 when equipFlags is 1 and 338 otherwise. Stored items get an expiry text when
   * the day is nonzero and go to the equipped or owned list according to equippedFlags.
   */
  public final void showProfile(final String name, final int level,
      final int experience, int money, int gold, final int score,
      final byte type, final byte direction, final int currentMap,
      final int avatarSlot, final int hairStyle, final int hairColor,
      final int bodyStyle, final int shoeStyle, final int headStyle,
      final int eyeStyle, final int noseStyle, final byte[] equipFlags,
      final int[] itemIds, final String[] itemNames, final int coins,
      final int gems, final int[] storedIds, final String[] storedNames,
      final int[] storedCounts, final int[] storedPrices,
      final ServerDate[] expiry, final int[] storedTypes,
      final int[] equippedFlags, final int[] storedAmounts) {
    Avatar avatar = GameScreen2.player;
    if (!name.equals(GameScreen2.playerName)) {
      avatar = new Avatar(name, 0, type, bodyStyle, hairColor, avatarSlot,
          currentMap, hairStyle, direction, shoeStyle, headStyle, eyeStyle,
          noseStyle);
    }
    if (this.inventory == null) {
      this.inventory = new ItemScreen(avatar);
    } else {
      this.inventory.release();
      this.inventory = new ItemScreen(avatar);
    }
    if (money < 0) {
      money = 0;
    }
    if (gold < 0) {
      gold = 0;
    }
    this.inventory.setDetails(name, Integer.toString(level),
        Integer.toString(experience), CountdownTimer.formatGrouped(money),
        CountdownTimer.formatGrouped(gold), CountdownTimer.formatGrouped(score));
    final int[] missing;
    if ((missing = ImageCache.getInstance("Item").findMissingImages(itemIds)) != null) {
      for (int i = 0; i < missing.length; ++i) {
        Debug.print(new StringBuffer().append("").append(missing[i]).toString());
      }
      ProtocolSender.dispatchMode = 1;
      ProtocolSender.getInstance();
      ProtocolSender.sendRequest105(missing);
    }
    for (int i = 0; i < itemIds.length; ++i) {
      final Item item = new Item(itemIds[i], 0, itemNames[i], 0, null,
          equipFlags[i] == 1 ? StringTable.getString(339) : StringTable.getString(338), 0, 0, 1);
      this.inventory.addAvailable(item);
    }
    final int[] missingStored;
    if ((missingStored = ImageCache.getInstance("Item").findMissingImages(storedIds)) != null) {
      for (int i = 0; i < missingStored.length; ++i) {
        Debug.print(new StringBuffer().append("").append(missingStored[i]).toString());
      }
      ProtocolSender.dispatchMode = 1;
      ProtocolSender.getInstance();
      ProtocolSender.sendRequest105(missingStored);
    }
    for (int i = 0; i < storedIds.length; ++i) {
      String date = null;
      if (expiry[i].getDay() != 0) {
        date = new StringBuffer().append(expiry[i].getDay()).append("/")
            .append(expiry[i].getMonth()).append("/")
            .append(expiry[i].getYear()).toString();
      }
      final Item item = new Item(storedIds[i], 0, storedNames[i],
          storedCounts[i], date, null, storedTypes[i], storedPrices[i],
          storedAmounts[i]);
      if (equippedFlags[i] == 1) {
        this.inventory.addEquipped(item);
      } else {
        this.inventory.addOwned(item);
      }
    }
    this.inventory.setCoin(coins);
    this.inventory.setGem(gems);
    this.setState(11);
    this.messageBox.hide();
  }

  /**
   * Opens a panel by kind n: 4, 5 and 6 use the storage panel (compact for 4 and 5), 9 builds a
   * new storage panel without the player, and any other kind uses the item panel. An existing
   * storage or item panel is kept, so its old items stay and array is not used.
   */
  public final void openItemPanel(final int n,
                                 final Item[] array) {
    if (n == 6 || n == 4 || n == 5) {
      if (this.storagePanel == null) {
        this.storagePanel = new ItemDetailPanel(array,
            GameScreen2.player);
        if (n == 4 || n == 5) {
          this.storagePanel.compactMode = true;
        }
      }
      this.setState(31);
    } else if (n == 3 || n == 8) {
      if (this.itemPanel == null) {
        this.itemPanel = new InventoryScreen(n, array, false);
      }
      this.setState(4);
    } else if (n == 9) {
      this.storagePanel = new ItemDetailPanel(array, null, true);
      this.setState(31);
    } else {
      if (this.itemPanel == null) {
        this.itemPanel = new InventoryScreen(n, array, false);
      }
      this.setState(4);
    }
    if (this.messageBox.isActive()) {
      this.messageBox.hide();
    }
    this.updateSoftKeys(this.screenState);
  }

  /**
   * Called after text is sent from states 5, 16, 17 and 18; it has no body.
   */
  private void afterSend() {
  }

  /**
   * Marks the given ids in the friend list, creating the list if it is missing, shows notice 274
   * and opens state 13.
   */
  public final void openFriendList(final int[] array) {
    if (this.messageBox.isActive()) {
      this.messageBox.hide();
    }
    if (this.friendMenu == null) {
      this.friendMenu = new FriendListScreen();
    }
    for (int i = 0; i < array.length; ++i) {
      this.friendMenu.highlight(array[i]);
    }
    // The notice closes after 10 ticks.
    this.messageBox.showTimed(StringTable.getString(274), 10, false, false);
    this.setState(13);
  }

  /**
   * Starts the selected farm action in state 30 unless a farm dialog is busy, and resets the
   * player's jump.
   */
  public final void tryStartSession() {
    if (FarmManager.getInstance().isDialogBusy()) {
      return;
    }
    FarmManager.getInstance().startAction();
    this.setState(30);
    GameScreen2.player.resetJump();
  }

  /**
   * Formats "n+n2%", so 3 and 45 give "3+45%", and also hands the text to fontTiny.
   */
  public final void setInfoText(final int n, final int n2) {
    this.positionText = new StringBuffer().append(n).append("+")
        .append(n2).append("%").toString();
    UiUtil.fontTiny.setText(this.positionText);
  }

  /**
   * Sends the SMS on a new thread so the key handler does not wait. SmsSender takes the address
   * first and the text second, the reverse of this method's order.
   */
  public static void sendInBackground(final String s, final String s2) {
    new Thread(new SmsSender(s2, s)).start();
  }

  public final int getSelectedIndex() {
    return this.selectedIndex;
  }

  public final ItemScreen getInventory() {
    return this.inventory;
  }

  /**
   * Opens state 3 before the grid exists; the grid is built from cells, n, n2 and the bar height
   * only when no grid is kept.
   */
  public final void showItemList(final int[] cells, final int n, final int n2) {
    if (this.messageBox.isActive()) {
      this.messageBox.hide();
    }
    this.setState(3);
    if (this.cellGrid == null) {
      this.cellGrid = new CellGridPanel(cells, n, n2, this.barHeight);
    }
  }

  /**
   * Finds the label at the same offset onShow used and sets it to points; the object found there
   * must be that LabelWidget.
   */
  public static void updatePointsLabel() {
    if (MapData.focusPoint != null) {
      ((LabelWidget) MapLayers.getInstance().findObjectAt(MapData.focusPoint.x + 14,
          MapData.focusPoint.y + 16)).setLabel(new StringBuffer().append("")
          .append(GameScreen2.points).toString());
    }
  }

  /**
   * Fills the action menu with three rows (strings 567 to 569) for menu n, where n is 0 to 4, and
   * each row runs its own command from menuPanels. Any other n leaves array null, which the row
   * loop cannot take, so n must be 0 to 4.
   */
  public final void openMenuPage(final int n) {
    String[] array = null;
    String s = "";
    for (int i = 0; i < this.menuPanels.length; ++i) {
      this.menuPanels[i] = null;
    }
    GameScreen2.menuType = n;
    switch (n) {
    case 0: {
      s = StringTable.getString(563);
      array = new String[] { StringTable.getString(567),
          StringTable.getString(568), StringTable.getString(569) };
      this.menuPanels[0] = new ModeZeroCommandB(this);
      this.menuPanels[1] = new ModeOneCommandB(this);
      this.menuPanels[2] = new ModeTwoCommandB(this);
      break;
    }
    case 1: {
      s = StringTable.getString(562);
      array = new String[] { StringTable.getString(567),
          StringTable.getString(568), StringTable.getString(569) };
      this.menuPanels[0] = new ModeZeroCommandA(this);
      this.menuPanels[1] = new ModeOneCommandA(this);
      this.menuPanels[2] = new ModeTwoCommandA(this);
      break;
    }
    case 2: {
      s = StringTable.getString(564);
      array = new String[] { StringTable.getString(567),
          StringTable.getString(568), StringTable.getString(569) };
      this.menuPanels[0] = new ModeZeroCommandC(this);
      this.menuPanels[1] = new StartGameCallback(this);
      this.menuPanels[2] = new ResumeModeTwoCommand(this);
      break;
    }
    case 3: {
      s = StringTable.getString(566);
      array = new String[] { StringTable.getString(567),
          StringTable.getString(568), StringTable.getString(569) };
      this.menuPanels[0] = new ModeZeroAction(this);
      this.menuPanels[1] = new ModeOneAction(this);
      this.menuPanels[2] = new ModeTwoAction(this);
      break;
    }
    case 4: {
      s = StringTable.getString(565);
      array = new String[] { StringTable.getString(567),
          StringTable.getString(568), StringTable.getString(569) };
      this.menuPanels[0] = new SetModeZeroCommand(this);
      this.menuPanels[1] = new ConfirmListener(this);
      this.menuPanels[2] = new SetModeTwoCommand(this);
      break;
    }
    default:
      break;
    }
    if (this.actionMenu == null) {
      this.actionMenu = new ListMenu();
    } else {
      this.actionMenu.resetScroll();
      this.actionMenu.removeItem(0);
    }
    for (int j = 0; j < array.length; ++j) {
      this.actionMenu.addItem(0, s, array[j], j);
    }
    this.setState(47);
  }

  /**
   * Fills the action menu for prompt n. Only menuPanels[1] gets a command (the default case uses
   * NoOpAction), so choosing row 0 in state 47 opens the info box with menuTitle instead of
   * running anything.
   */
  public final void openDialogPanel(final int n,
                                 final Action command) {
    for (int i = 0; i < this.menuPanels.length; ++i) {
      this.menuPanels[i] = null;
    }
    this.menuPanels[1] = command;
    String s;
    String[] array;
    switch (n) {
    case 3: {
      this.menuTitle = StringTable.getString(599);
      s = StringTable.getString(581);
      array = new String[] { StringTable.getString(357), StringTable.getString(215) };
      break;
    }
    case 4: {
      this.menuTitle = StringTable.getString(597);
      s = StringTable.getString(587);
      array = new String[] { StringTable.getString(357), StringTable.getString(215) };
      break;
    }
    case 9: {
      this.menuTitle = StringTable.getString(600);
      s = StringTable.getString(582);
      array = new String[] { StringTable.getString(357), StringTable.getString(360) };
      break;
    }
    case 10: {
      this.menuTitle = StringTable.getString(596);
      s = StringTable.getString(579);
      array = new String[] { StringTable.getString(357), StringTable.getString(358) };
      break;
    }
    case 13: {
      this.menuTitle = StringTable.getString(598);
      s = StringTable.getString(588);
      array = new String[] { StringTable.getString(357), StringTable.getString(215) };
      break;
    }
    case 15: {
      this.menuTitle = StringTable.getString(603);
      s = StringTable.getString(584);
      array = new String[] { StringTable.getString(357), StringTable.getString(215) };
      this.menuPanels[1] = command;
      break;
    }
    case 16: {
      this.menuTitle = StringTable.getString(604);
      s = StringTable.getString(585);
      array = new String[] { StringTable.getString(357), StringTable.getString(215) };
      this.menuPanels[1] = command;
      break;
    }
    case 17: {
      this.menuTitle = StringTable.getString(605);
      s = StringTable.getString(586);
      array = new String[] { StringTable.getString(357), StringTable.getString(215) };
      this.menuPanels[1] = command;
      break;
    }
    case 18: {
      this.menuTitle = StringTable.getString(606);
      s = StringTable.getString(589);
      array = new String[] { StringTable.getString(357), StringTable.getString(215) };
      this.menuPanels[1] = command;
      break;
    }
    case 19: {
      this.menuTitle = StringTable.getString(607);
      s = StringTable.getString(581);
      array = new String[] { StringTable.getString(357), StringTable.getString(215) };
      this.menuPanels[1] = command;
      break;
    }
    case 20: {
      this.menuTitle = StringTable.getString(601);
      s = StringTable.getString(580);
      array = new String[] { StringTable.getString(357), StringTable.getString(359) };
      this.menuPanels[1] = command;
      break;
    }
    case 21: {
      this.menuTitle = StringTable.getString(610);
      s = StringTable.getString(592);
      array = new String[] { StringTable.getString(357), StringTable.getString(361) };
      this.menuPanels[1] = command;
      break;
    }
    case 22: {
      this.menuTitle = StringTable.getString(609);
      s = StringTable.getString(593);
      array = new String[] {
          StringTable.getString(362), StringTable.getString(363),
          StringTable.getString(359) };
      this.menuPanels[1] = command;
      break;
    }
    case 23: {
      this.menuTitle = StringTable.getString(608);
      s = StringTable.getString(591);
      array = new String[] {
          StringTable.getString(357), StringTable.getString(360),
          StringTable.getString(359), "S\u1ed1 \u0111i\u1ec3m c\u1ee7a b\u1ea1n" };
      this.menuPanels[1] = command;
      break;
    }
    case 29: {
      this.menuTitle = StringTable.getString(646);
      s = StringTable.getString(648);
      array = new String[] {
          StringTable.getString(357), StringTable.getString(647),
          StringTable.getString(649), StringTable.getString(359) };
      break;
    }
    case 50: {
      this.menuTitle = StringTable.getString(602);
      s = StringTable.getString(583);
      array = new String[] { StringTable.getString(357), StringTable.getString(215) };
      break;
    }
    default: {
      this.menuTitle = StringTable.getString(594);
      s = StringTable.getString(594);
      array = new String[] { StringTable.getString(594),
          StringTable.getString(594) };
      this.menuPanels[1] = new NoOpAction(this);
      break;
    }
    }
    if (this.actionMenu == null) {
      this.actionMenu = new ListMenu();
    } else {
      this.actionMenu.resetScroll();
      this.actionMenu.removeItem(0);
    }
    for (int j = 0; j < array.length; ++j) {
      this.actionMenu.addItem(0, s, array[j], j);
    }
    this.actionMenu.reset(1);
    // Lines are wrapped to 30 pixels less than the box width for drawInfoBox, and the box height
    // restarts at 15 so it grows open again.
    this.infoLines = UiUtil.fontTiny.wrapText(
        this.menuTitle, this.helpBox.width - 30, "|", 20);
    this.boxHeight = 15;
    this.setState(47);
  }

  private void drawInfoBox(final Graphics graphics) {
    if (this.boxHeight < this.helpBox.height) {
      this.boxHeight += 10;
    } else {
      this.boxHeight = this.helpBox.height;
    }
    graphics.setColor(8574739);
    graphics.fillRoundRect(this.helpBox.x, this.helpBox.y, this.helpBox.width,
        this.boxHeight, 15, 15);
    graphics.setColor(0);
    graphics.drawRoundRect(this.helpBox.x, this.helpBox.y, this.helpBox.width,
        this.boxHeight, 15, 15);
    graphics.setColor(16777215);
    graphics.fillRoundRect(this.helpBox.x + 3, this.helpBox.y + 3,
        this.helpBox.width - 6, this.boxHeight - 6, 15, 15);
    graphics.setColor(0);
    graphics.drawRoundRect(this.helpBox.x + 3, this.helpBox.y + 3,
        this.helpBox.width - 6, this.boxHeight - 6, 15, 15);
    graphics.setClip(this.helpBox.x + 3, this.helpBox.y + 3,
        this.helpBox.width - 6, this.boxHeight - 6);
    for (int i = 0; i < this.infoLines.length; ++i) {
      UiUtil.fontTiny
          .drawString(graphics, this.infoLines[i],
              this.helpBox.x + 10,
              i * 15 + (this.helpBox.y + 10), 0);
    }
    graphics.setClip(0, 0, GameScreen2.screenW, GameScreen2.screenH);
  }

  /**
   * True only in state 49, the conversation panel.
   */
  public final boolean isInShopState() {
    return this.screenState == 49;
  }

  /**
   * True on levels 205, 401 and 402 and in every state except 1. Focus changes and key-20 stops
   * are blocked while it holds.
   */
  public final boolean isBusy() {
    return this.levelId == 205 || this.levelId == 401
        || this.levelId == 402 || this.screenState != 1;
  }

  /**
   * Writes the right label and syncs UserManager.cycleIndex with focusIndex, but only in plain
   * play.
   */
  public final void setFocusName(final String s) {
    if (this.isBusy()) {
      return;
    }
    if (this.screenState == 1) {
      UserManager.cycleIndex = this.focusIndex;
      GameScreen2.softKeyLabels[2] = s;
    }
  }

  public final void clearFocusName() {
    if (this.isBusy()) {
      return;
    }
    if (this.screenState == 1) {
      GameScreen2.softKeyLabels[2] = "";
    }
  }

  /**
   * Clears UserManager's focus, restarts its cycle and moves to the first user.
   */
  public final void resetFocus() {
    if (this.isBusy()) {
      return;
    }
    UserManager.getInstance().clearFocus();
    UserManager.getInstance();
    UserManager.resetCycle();
    UserManager.getInstance().cycleNext();
  }

  /**
   * Aims at a user when focus is not blocked; the right label becomes the user's name.
   */
  public final void setFocus(final int userId, final String focusUserName,
      final int x, final int y, final int focusIndex) {
    if (this.isBusy()) {
      return;
    }
    this.focusUserName = focusUserName;
    this.focusUserId = userId;
    this.focusIndex = focusIndex;
    this.hasFocusTarget = true;
    this.focusX = x;
    this.focusY = y;
    GameScreen2.softKeyLabels[2] = this.focusUserName;
    Debug.print(new StringBuffer().append("[FOCUS LIST]:: UserName = ")
        .append(this.focusUserName).append("User ID Focus = ")
        .append(this.focusIndex).toString());
  }

  /**
   * Advances the farm selection round the item list to the next item whose kind suits where the
   * player stands. Kind 3 applies in the box x 525 to 630, y 119 to 194; kind 11 in x 20 to 180, y
   * 170 to 280; kinds 1, 2 or 4 elsewhere. The search stops at the first match or when it is back
   * at the start, so with 5 items and item 1 selected it tries 2, 3, 4 and 0. Nothing changes when
   * no other item matches.
   */
  private static void cycleFarmItem() {
    int index = FarmManager.getInstance().selectedItem;
    final int selectedItem = FarmManager.getInstance().selectedItem;
    final int count;
    if ((count = FarmManager.getInstance().getItemCount()) != 0) {
      if (GameScreen2.player.getX() >= 525
          && GameScreen2.player.getX() <= 630
          && GameScreen2.player.getY() >= 119
          && GameScreen2.player.getY() <= 194) {
        while ((index = (index + 1) % count) != selectedItem) {
          if (FarmManager.getInstance().farmItems[index].getKind() == 3) {
            break;
          }
        }
      } else if (GameScreen2.player.getX() >= 20
          && GameScreen2.player.getX() <= 180
          && GameScreen2.player.getY() >= 170
          && GameScreen2.player.getY() <= 280) {
        while ((index = (index + 1) % count) != selectedItem) {
          if (FarmManager.getInstance().farmItems[index].getKind() == 11) {
            break;
          }
        }
      } else {
        while ((index = (index + 1) % count) != selectedItem) {
          if (FarmManager.getInstance().farmItems[index].getKind() == 2
              || FarmManager.getInstance().farmItems[index].getKind() == 1
              || FarmManager.getInstance().farmItems[index].getKind() == 4) {
            break;
          }
        }
      }
      if (index != selectedItem) {
        FarmManager.getInstance().inItemMode = true;
        FarmManager.getInstance().selectedItem = index;
      }
    }
  }

  /**
   * Opens page 0 of help (string 575), wrapped to the box width less 20. It sets the soft keys
   * directly and restarts the box height; the caller then writes state 52.
   */
  private void openHelp() {
    final String string = StringTable.getString(575);
    final String string2 = StringTable.getString(14);
    final String string3 = "";
    GameScreen2.softKeyLabels[0] = "";
    GameScreen2.softKeyLabels[1] = string3;
    GameScreen2.softKeyLabels[2] = string2;
    this.helpLines = UiUtil.fontTiny.wrapText(string,
        this.helpBox.width - 20, "|", 20);
    this.helpPage = 0;
    this.boxHeight = 15;
    this.helpIconIndex = 120;
  }

  /**
   * Keys 12 and 14 go back a page and stop at 0; keys 13 and 15 go forward and wrap, so page 3
   * goes to 0. The page's string (575 to 578) is wrapped again on every key.
   */
  private void updateHelpPage(final int n) {
    switch (n) {
    case 12:
    case 14: {
      --this.helpPage;
      if (this.helpPage < 0) {
        this.helpPage = 0;
      }
      break;
    }
    case 13:
    case 15: {
      this.helpPage = (this.helpPage + 1) % 4;
      break;
    }
    default:
      break;
    }
    final String[] array = { StringTable.getString(575),
        StringTable.getString(576), StringTable.getString(577),
        StringTable.getString(578) };
    this.helpLines = UiUtil.fontTiny.wrapText(
        array[this.helpPage], this.helpBox.width - 20, "|", 20);
  }

  /**
   * Drops the help lines; updateHelpPage builds new ones on the next key.
   */
  final void clearHelp() {
    for (int i = 0; this.helpLines != null && i < this.helpLines.length; ++i) {
      this.helpLines[i] = null;
    }
    this.helpLines = null;
  }

  /**
   * Builds a user list from the first n entries of the parallel arrays and opens state 54, closing
   * any message first. The list is 220 wide, centred on GameLayout.centerX. In landscape it starts
   * 5 pixels from the top and is 25 shorter than the screen; in portrait it starts at 50 and is
   * 110 shorter, so a 320-high screen gives 210. array12 is shown grouped in the right column.
   */
  public final void openShopList(final int n, final int[] array,
      final String[] array2, final int[] array3,
      final int[] array4, final int[] array5,
      final int[] array6, final int[] array7, final int[] array8,
      final int[] array9, final int[] array10,
      final int[] array11, final int[] array12) {
    this.closeMessage();
    if (GameScreen2.screenW > GameScreen2.screenH) {
      this.userListMenu = new ListMenu(GameLayout.centerX - 110, 5, 220,
          Core.GameEngine.screenHeight - 25);
    } else {
      this.userListMenu = new ListMenu(GameLayout.centerX - 110, 50,
          220, Core.GameEngine.screenHeight - 110);
    }
    this.userListMenu.setOptions(new String[] { StringTable.getString(20), "\u0110i\u1ec3m" });
    for (int i = 0; i < n; ++i) {
      final Avatar avatar = new Avatar(array2[i], array[i],
          (byte) 0, array7[i], array6[i], array4[i],
          array3[i], array5[i], (byte) 0, array8[i],
          array9[i], array10[i], array11[i]);
      final int[] missing;
      if ((missing = ImageCache
          .findMissingItems(avatar.getVisibleSlots())) != null
          && missing.length > 0) {
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest433(avatar.rank, missing);
      }

      final String formatGrouped = CountdownTimer.formatGrouped(array12[i]);
      this.userListMenu.addItemWithIcon(0, StringTable.getString(359),
          array2[i], formatGrouped, array[i], avatar);
      this.userListMenu.hasRightText = true;
    }
    this.setState(54);
  }

  /**
   * Builds the trade list and opens state 24. n picks the title and the right column's heading; 2
   * and 4 also show a marker, and 4 hides visible2. n and n2 are kept in menuType and subType.
   * array3 is shown grouped in the right column.
   */
  public final void openTradeDialog(final int[] array,
      final String[] array2, final int[] array3,
      final byte[] array4, final byte[] array5,
      final int[] array6, final int[] array7,
      final int[] array8, final int[] array9,
      final int[] array10, final int[] array11,
      final int[] array12, final int[] array13,
      final int[] array14, final int n,
      final int n2) {
    GameScreen2.menuType = n;
    GameScreen2.subType = n2;
    if (GameScreen2.screenW > GameScreen2.screenH) {
      this.tradeMenu = new ListMenu(GameLayout.centerX - 110, 5, 220,
          Core.GameEngine.screenHeight - 25);
    } else {
      this.tradeMenu = new ListMenu(GameLayout.centerX - 110, 50,
          220, Core.GameEngine.screenHeight - 110);
    }
    String string = "";
    String string2 = "";
    switch (n) {
    case 0: {
      string = StringTable.getString(563);
      string2 = StringTable.getString(570);
      break;
    }
    case 1: {
      string = StringTable.getString(562);
      string2 = StringTable.getString(571);
      break;
    }
    case 2: {
      string = StringTable.getString(564);
      string2 = StringTable.getString(131);
      this.tradeMenu.showMarker(true);
      break;
    }
    case 3: {
      string = StringTable.getString(566);
      string2 = StringTable.getString(572);
      break;
    }
    case 4: {
      string = StringTable.getString(565);
      string2 = StringTable.getString(131);
      this.tradeMenu.visible2 = false;
      this.tradeMenu.showMarker(true);
      break;
    }
    default:
      break;
    }
    this.tradeMenu.setOptions(new String[] { StringTable.getString(20), string2 });
    for (int i = 0; i < array.length; ++i) {
      final Avatar avatar = new Avatar(array2[i], array[i],
          array4[i], array10[i], array9[i], array7[i],
          array6[i], array8[i], array5[i], array11[i],
          array12[i], array13[i], array14[i]);
      final int[] missing;
      if ((missing = ImageCache
          .findMissingItems(avatar.getVisibleSlots())) != null
          && missing.length > 0) {
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest433(avatar.rank, missing);
      }

      final String formatGrouped = CountdownTimer.formatGrouped(array3[i]);
      this.tradeMenu.addItemWithIcon(0, string, array2[i],
          formatGrouped, array[i], avatar);
      this.tradeMenu.hasRightText = true;
    }
    this.setState(24);
  }

  /**
   * Builds the list for state 60 with the same layout as openShopList, titled with string 563;
   * array3 is shown grouped in the right column.
   */
  public final void openShopMenu(final int[] array,
      final String[] array2, final int[] array3,
      final int[] array4, final int[] array5,
      final int[] array6, final int[] array7,
      final int[] array8, final int[] array9,
      final int[] array10, final int[] array11,
      final int[] array12) {
    if (GameScreen2.screenW > GameScreen2.screenH) {
      this.shopMenu = new ListMenu(GameLayout.centerX - 110, 5, 220,
          Core.GameEngine.screenHeight - 25);
    } else {
      this.shopMenu = new ListMenu(GameLayout.centerX - 110, 50,
          220, Core.GameEngine.screenHeight - 110);
    }
    this.shopMenu.setOptions(new String[] { StringTable.getString(20), StringTable.getString(570) });
    for (int i = 0; i < array.length; ++i) {
      final Avatar avatar = new Avatar(array2[i], array[i],
          (byte) 0, array8[i], array7[i], array5[i],
          array4[i], array6[i], (byte) 0, array9[i],
          array10[i], array11[i], array12[i]);
      final int[] missing;
      if ((missing = ImageCache
          .findMissingItems(avatar.getVisibleSlots())) != null
          && missing.length > 0) {
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest433(avatar.rank, missing);
      }

      final String formatGrouped = CountdownTimer.formatGrouped(array3[i]);
      this.shopMenu.addItemWithIcon(0, StringTable.getString(563),
          array2[i], formatGrouped, array[i], avatar);
      this.shopMenu.hasRightText = true;
    }
    this.setState(60);
  }

  /**
   * Starts weather b. Effect 1 uses a blank 5 by 5 image, spawns every frame and falls 5 pixels;
   * effect 3 loads the snow image, spawns every 16th frame and falls 1 pixel. Any other b keeps
   * the image and interval and only sets the type, so 0 turns drawing off. The particle count
   * restarts each time. If the image fails to load, the catch leaves the type and wind as they
   * were.
   */
  private static void initEffect(final byte b, final float n, final byte b2) {
    try {
      switch (b) {
      case 1: {
        GameScreen2.effectImage = Image.createImage(5, 5);
        GameScreen2.spawnInterval = 0;
        GameScreen2.fallSpeed = 5f;
        break;
      }
      case 3: {
        GameScreen2.effectImage = Image.createImage("/events/snow.png");
        GameScreen2.fallSpeed = 1f;
        GameScreen2.spawnInterval = 15;
        break;
      }
      default:
        break;
      }
      GameScreen2.particleCount = 0;
      GameScreen2.effectType = b;
      GameScreen2.windDirection = n;
    } catch (final Exception ex) {
    }
  }

  /**
   * Effect 1 draws each particle as two white strokes, 22 pixels apart and slanted with the wind;
   * setColor(-1) keeps the low 24 bits, all of them set. Effect 3 draws four snow regions per
   * particle at offsets (-25, -35), (0, 0), (-25, 15) and (25, -35), so each particle appears as a
   * small cluster.
   */
  private static void paintEffects(final Graphics graphics, final int n,
      final int n2) {
    if (GameScreen2.effectType == 0) {
      return;
    }
    switch (GameScreen2.effectType) {
    case 1: {
      graphics.setColor(-1);
      GameScreen2.particleIndex = 0;
      while (GameScreen2.particleIndex < GameScreen2.particleCount) {
        final int n3 = (int) GameScreen2.particles[GameScreen2.particleIndex][0]
            + n;
        final int n4 = (int) GameScreen2.particles[GameScreen2.particleIndex][1]
            + n2;
        if (GameScreen2.windDirection == -0.5f) {
          graphics.drawLine(n3, n4, n3 - 3, n4 + 6);
          graphics.drawLine(n3 + 10, n4 + 22, n3 + 7, n4 + 28);
        } else {
          graphics.drawLine(n3, n4, n3 + 3, n4 + 6);
          graphics.drawLine(n3 + 10, n4 + 22, n3 + 13, n4 + 28);
        }
        ++GameScreen2.particleIndex;
      }
      break;
    }
    case 3: {
      for (GameScreen2.particleIndex = 0; GameScreen2.particleIndex < GameScreen2.particleCount; ++GameScreen2.particleIndex) {
        graphics.drawRegion(GameScreen2.effectImage, 3, 0, 4, 4, 0,
            (int) GameScreen2.particles[GameScreen2.particleIndex][0] + n - 25,
            (int) GameScreen2.particles[GameScreen2.particleIndex][1] + n2 - 35,
            0);
        graphics.drawRegion(GameScreen2.effectImage, 0, 0, 2, 3, 0,
            (int) GameScreen2.particles[GameScreen2.particleIndex][0] + n,
            (int) GameScreen2.particles[GameScreen2.particleIndex][1] + n2, 0);
        graphics.drawRegion(GameScreen2.effectImage, 3, 0, 4, 4, 0,
            (int) GameScreen2.particles[GameScreen2.particleIndex][0] + n - 25,
            (int) GameScreen2.particles[GameScreen2.particleIndex][1] + n2 + 15,
            0);
        graphics.drawRegion(GameScreen2.effectImage, 8, 0, 5, 5, 0,
            (int) GameScreen2.particles[GameScreen2.particleIndex][0] + n + 25,
            (int) GameScreen2.particles[GameScreen2.particleIndex][1] + n2 - 35,
            0);
      }
      break;
    }
    default:
      break;
    }
  }

  /**
   * Each page-switch callback goes to page 22 whatever its arguments are.
   */
  static void applyShortAction(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void showScreen(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void showScreenAlt(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void changeState(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void returnToPage(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void returnToPageB(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void returnToPageC(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void returnTo(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  /**
   * Opens item slot n, but only from play. The wait message appears in state 7; an empty or
   * missing slot is then requested with request 102, and a filled slot is copied into an array and
   * opened with openItemPanel, which replaces state 7.
   */
  static void openSlot(final GameScreen2 inst, final int slot) {
    final int n = slot;
    final GameScreen2 screen = inst;
    if (inst.screenState == 1) {
      screen.showMessage(StringTable.getString(1), true);
      if (GameScreen2.slotItems[n] == null || GameScreen2.slotItems[n].isEmpty()) {
        ProtocolSender.getInstance();
        ProtocolSender.sendRequest102(n);
        return;
      }
      Item[] array;
      if (GameScreen2.slotItems[n] != null
          && !GameScreen2.slotItems[n].isEmpty()) {
        final int size = GameScreen2.slotItems[n].size();
        final Item[] array2 = new Item[size];
        for (int i = 0; i < size; ++i) {
          array2[i] = (Item) GameScreen2.slotItems[n].elementAt(i);
        }
        array = array2;
      } else {
        array = null;
      }
      screen.openItemPanel(n, array);
    }
  }

  static void openItemUse(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void openTown(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void openInnRest(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void openInnStay(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void openArenaMatch(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void openArenaLobby(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void openRank(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void openShopBuy(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void openShopSell(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void openWorldA(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void openWorldB(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void openWorldC(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void openWorldD(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void goToTown(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void goToTrade(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  /**
   * Builds the function menu the first time and opens state 35. Rows 0 to 6 follow the has flags,
   * rows 7 and 9 need fn.channelCode, row 8 needs fn.sourceId and row 10 needs fn.secretKey. Flags
   * set after the first build add nothing.
   */
  static void openFunctionMenu(final GameScreen2 inst) {
    final GameScreen2 gameScreen2 = inst;
    if (inst.functionMenu == null) {
      gameScreen2.functionMenu = new ListMenu();
      if (GameScreen2.hasMail) {
        gameScreen2.functionMenu.addItem(0, StringTable.getString(50),
            StringTable.getString(51), 0);
      }
      if (GameScreen2.hasFriendReq) {
        gameScreen2.functionMenu.addItem(0, StringTable.getString(50),
            StringTable.getString(52), 1);
      }
      if (GameScreen2.hasNotice) {
        gameScreen2.functionMenu.addItem(0, StringTable.getString(50),
            StringTable.getString(53), 2);
      }
      if (GameScreen2.hasBonus) {
        gameScreen2.functionMenu.addItem(0, StringTable.getString(50),
            StringTable.getString(54), 3);
      }
      if (GameScreen2.hasUpdate) {
        gameScreen2.functionMenu.addItem(0, StringTable.getString(50),
            StringTable.getString(55), 4);
      }
      if (GameScreen2.hasEvent) {
        gameScreen2.functionMenu.addItem(0, StringTable.getString(50),
            StringTable.getString(56), 5);
      }
      if (GameScreen2.hasTrial) {
        gameScreen2.functionMenu.addItem(0, StringTable.getString(50),
            StringTable.getString(57), 6);
      }
      if (fn.channelCode != null
          && fn.channelCode.length() > 0) {
        gameScreen2.functionMenu.addItem(0, StringTable.getString(50),
            StringTable.getString(60), 7);
      }
      if (fn.sourceId != null
          && fn.sourceId.length() > 0) {
        gameScreen2.functionMenu.addItem(0, StringTable.getString(50),
            StringTable.getString(59), 8);
      }
      if (fn.channelCode != null
          && fn.channelCode.length() > 0) {
        gameScreen2.functionMenu.addItem(0, StringTable.getString(50),
            StringTable.getString(65), 9);
      }
      if (fn.secretKey != null
          && fn.secretKey.length() > 0) {
        gameScreen2.functionMenu.addItem(0, StringTable.getString(50),
            StringTable.getString(67), 10);
      }
    }
    gameScreen2.setState(35);
  }

  static void goToHome(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void goToShop(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void goToFarm(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  static void navigateTo(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

  /**
   * Accessors that let other classes read and replace the state-82 sub menu; setMenu returns its
   * argument.
   */
  static ListMenu getMenu(final GameScreen2 gameScreen2) {
    return gameScreen2.subMenu;
  }

  static ListMenu setMenu(final GameScreen2 gameScreen2, final ListMenu
      subMenu) {
    gameScreen2.subMenu = subMenu;
    return subMenu;
  }

  /**
   * Sets waitingAck to true whatever the argument is, and returns true.
   */
  static boolean setLocked(final GameScreen2 gameScreen2, final boolean
      waitingAck) {
    gameScreen2.waitingAck = true;
    return true;
  }

  static void switchScene(final GameScreen2 this1, final short n) {
    gotoPage((short) 22);
  }

}
