import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * A final class, so its painting and threading behaviour cannot be changed by subclassing. As a
 * Canvas, it is shown through the MIDP Display. As a Runnable, it can be handed to a Thread.
 */public final class GameEngine extends Canvas implements Runnable {


    /* ── Game structure ─────────────────── */

  public int[] imageOffsets;
  public String message;
  public String hint;
  public String statusText;
  public String[][] daojuTable;
  public String storyText;
  public int sessionScore;
  public StringBuffer textBuffer;
  public int[] selectedItem;
  public String inputText;
  public int highScore;
  public int miniGameScore;
  public int affinityScore;
  public int totalScore;
  public int qqScore;
  public int returnMode;
  public int[] digits;
  public byte digitCount;
  public int frame;
  public RecordStore dataStore;
  public RecordStore highStore;
  public short[] itemCounts;
  public int[] flagTable;
  public short[] inventory;
  public short[] settings;
  public int level;
  public int chunkLength;
  public int loadedCount;
  public Image smallDigits;
  public Image statusBarImage;
  public Image mediumDigits;
  public Image bulletImage;
  public Image backgroundImage;
  public Image[] optionIcons;
  public Image adImage;
  public Image[] titleImages;
  public Image floorImage;
  public Image cursorImage;
  public Image[] iconImages;
  public Image[][] backgroundImages;
  public Image[] itemIcons;
  public Image[] buttonImages;
  public Image[] sbjImages;
  public Image[] policeCarImages;
  public Image[] effectImages;
  public Image[] minigameImages;
  public Image[][] characterImages;
  public GameCanvas canvas;
  public InputStream mapStream;
  public int soundSetting;
  public int listLength;

    /**
     * counters[1] is the list cursor, counters[42] picks the talk line, and counters[64] is the
     * yes/no choice (0 or 1, flipped by the left and right keys).
     */


    /* ── Dynamic game state ─────────────── */

    // 计数器

  public int[] counters;
  public int[] columnCounters;
  public int[] timers;
  public Random random;
  public String[] menuItems;
  public int keyCode;
  public boolean shown;
  public boolean keyDown;
  public boolean keyRepeat;
  public int[] playerState;
  public int mapId;

    /**
     * Item use raises this by 60 or 90 and caps it at 140. Confirming command 1 also sets it to
     * 140.
     */

  public int health;
  public int jumpKind;
  public int lastPlayerY;
  public int boxLeft;
  public int boxRight;
  public int footLeft;
  public int footRight;
  public int boxTop;
  public int cellX;
  public int cellY;
  public int moveDirection;
  public int climbSpeed;
  public int boxBottom;
  public int hitboxOffsetX;
  public int jumpFacing;
  public int baseWidth;
  public int jumpStepX;
  public int jumpSpeed;
  public int[] mount;
  public int enemyState;
  public int boardHeight;
  public int[][] pickups;
  public int storedStat;
  public int stepCount;
  public int[] enemyStats;
  public int heroWidth;
  public int heroHeight;
  public int leftMargin;
  public int rightMargin;
  public int innerLeftMargin;
  public int innerRightMargin;
  public int heroOffsetX;
  public int heroOffsetY;
  public int heroShakeY;
  public int[][] itemStock;
  public int[] colorTable;
  public int returnScene;
  public int mapOffsetX;
  public int mapOffsetY;
  public int triggerIndex;
  public int touchMarginLeft;
  public int touchMarginRight;
  public int enemyProbeX;
  public int[][] enemies;
  public int enemyWidth;
  public int enemyHeight;
  public int enemyOffsetX;
  public int attackRange;
  public int behindRange;
  public Vector itemList;
  public int cameraInit;
  public int enemyOffsetY;
  public int cameraX;
  public int cameraY;
  public int targetCameraY;
  public int minScrollX;
  public int maxScrollX;
  public int climbStartY;
  public int mapRows;
  public int followOffsetY;
  public int cameraTargetX;
  public int jumpDelay;
  public int mapColumns;
  public int mapWidth;
  public int mapHeight;
  public int spanX;
  public int[] transforms;
  public short[][][] tileLayers;
  public short[][][] layerData;
  public short[][] objects;
  public int[] levelKinds;
  public int[] backTileCounts;
  public int[] frontTileCounts;
  public int passableTile1;
  public int passableTile2;
  public int animFrame;
  public short[] imageWidths;
  public short[] imageHeights;
  public int[] objectWidths;
  public int[] objectHeights;
  public short[] objectSprites;
  public int[] objectOffsets;
  public int activeObjectIndex;
  public int hazardOffsetY;
  public int bannerScale;
  public boolean menuBusy;
  public boolean menuLocked;
  public boolean inAir;
  public boolean dialogActive;
  public boolean sceneLocked;
  public boolean effectActive;
  public boolean frozen;
  public boolean canInteract;
  public boolean scrubbing;
  public boolean dying;
  public boolean exitRequested;
  public boolean climbing;
  public boolean descending;
  public boolean blinkEnabled;
  public boolean isDamageTaken;
  public boolean onObject;
  public boolean noGround;
  public boolean paused;
  public boolean itemMenuOpen;
  public boolean heroHidden;
  public boolean inBattle;
  public boolean enemyDefeated;
  public boolean cancelled;
  public boolean introReady;
  public boolean heroArrived;
  public boolean exitReached;
  public boolean onTrigger;
  public boolean enterPending;
  public boolean atHidingPlace;
  public boolean platformMoving;
  public boolean hasAction;
  public boolean timerRunning;
  public boolean heroVisible;
  public boolean vibrationEnabled;
  public boolean cutscene;
  public boolean nearNpc;
  public boolean autoPlay;
  public boolean eventActive;
  public boolean eventDone;
  public boolean eventShown;
  public boolean fadePending;
  public boolean eventBlocked;
  public boolean guardVisible;
  public boolean atExit;
  public boolean talkLocked;
  public boolean specialStage;
  public boolean enterPending2;
  public boolean saveRequested;
  public boolean fightPending;
  public boolean pausedInGame;
  public boolean confirmMode;
  public boolean challengePending;
  public boolean flashing;
  public boolean hasUnsaved;
  public boolean battlePending;
  public boolean npcMarkerVisible;
  public boolean actionColumnOpen;
  public boolean sceneAnimating;
  public boolean workBoxOpen;
  public boolean bannerVisible;
  public boolean battleAccepted;
  public boolean inputOverride;
  public boolean keyRepeat2;
  public boolean minigamePending;
  public boolean confirmPending;
  public boolean confirming;
  public boolean openActivityRanking;
  public boolean done;
  public boolean minigameAccepted;
  public boolean messageActive;
  public boolean dialogOpen;
  public boolean goldShort;
  public boolean autoMinigame;
  public short[][] frameWidths;
  public short[][] frameHeights;
  public byte[][][] animations;
  public int animDelay;
  public int gameState;
  public int subState;
  public String[][] texts;
  public int dhMapIndex;
  public int dialogMode;
  public int dialogIndex;
  public int areaType;
  public int gameStarted;
  public int[][] npcs;
  public int speechId;
  public int speakerId;
  public int[][] npcActions;
  public int npcIndex;
  public int eventType;
  public int eventArg;
  public int[][] npcActionsDefault;
  public byte[] npcSpriteSets;
  public int[] enemyTargetX;
  public int talkNpc;
  public int talkRequest;
  public GameData player;
  public int chapter;
  public int menuCursor;
  public int menuTop;
  public int currentOpenType;
  public int activeSlot;
  public int menuBanner;
  public int[] areaMaps;
  public int levelTimer;
  public int menuMode;
  public int countMode;
  public int shopRowEnd;
  public int doorState;
  public int eventVariant;
  public int scrollOffset;
  public int shopRowOffsetX;
  public byte[] guardJobs;
  public byte[] chefJobs;
  public byte[] guardJobsDefault;
  public byte[] chefJobsDefault;
  public String[] workNames;
  public int[][] priceTable;
  public byte[] imageOrder;
  public int dayCount;
  public int calendarDay;
  public String[] menuLabels;
  public int pendingKind;
  public int offeredLevel;
  public int effectArg;
  public int battleMode;
  public int challengeLevel;
  public int[] checkpointPos;
  public int effectType;
  public int delayFrames;
  public int[] giftTalkLines;
  public int bannerType;
  public int comboCount;
  public int continueMode;
  public int savedMapId;
  public int command;
  public int savedSlot;
  public int saveCount;
  public int[] savedValues;
  public int eventId;
  public int pendingEvent;
  public int savedState;
  public int currentStage;
  public int bonusCount2;
  public int lastSelection;
  public int scriptIndex;
  public int scriptPos;
  public byte[][] levelSequences;
  public int endingStep;
  public byte[] itemUnlocked;
  public byte[] lockedLevels;
  public String[] actionNames;
  public byte[] actionIds;
  public byte[] actionTypes;
  public int drawnDigitCount;
  public short[] highScores;
  public int purchaseItem;
  public int textPage;
  public byte[] purchased;
  public int quantityMode;
  public int returnState;
  public int playModeAsked;
  public SmsSender smsSender;
  public String[] smsTarget;
  public String[] registerTarget;
  public int smsChannel;
  public int textVariant;
  public int areaState;
  public int returnFlag;
  public int remaining;
  public int purchaseOpened;
  public int playerLevel;
  public int money;
  public int screenHeight;
  public int idleTicks;
  public int viewHeight;
  public int viewLeft;
  public int viewWidth;
  public int bonusCounter;
  public int quantity;
  public int combo;
  public int pageNumber;
  public int dialogStatus;
  public int choiceIndex;
  public int marqueeX;
  public int dialogPosition;
  public String[] minigameNames;
  public int decodeIndex = 0;
  public int frameRate;
  public long maxCount;
  public Image splashImage;
  public byte alpha = 2;
  public byte[] state = new byte[256];
  public int i;
  public int j;
  public int h0;
  public int h1;
  public int h2;
  public int h3;
  public int h4;
  public long bitCount;
  public int bufferPos;
  public byte[] buffer;
  public int[] words;

  /**
   * This is public and unsynchronised. It starts at 0 as an int default. Because the class is
   * Runnable, a thread other than the event thread that paints the Canvas may update it, so a
   * reader on another thread can see a stale value.
   */
  public int frameCounter;

  /**
   * This is shared by all instances. Nothing in this block fills it, so all 20 slots start as null
   * and valid indices run from 0 to 19. A reader must allow for null entries.
   */
  private static String[] stringTable;
  /**
   * This is shared by all instances and has no guard against writes. Any code that changes an
   * entry changes it for every GameEngine in the process.
   */
  private static byte[] data;
  private static long keyOffset;
  private static MIDlet midlet;
  /**
   * This is static, so there is one value for the whole class, not one per canvas.
   */
  private static int activated;
  private static int guardKey0 = -1484669029;
    // Integrity check values; each method returns early when its check fails.

  // Guard values: each method does nothing unless its value matches the string table lookup.

  // Expected hash values for the integrity checks

  private static long guardKey1 = 1292715606L;
  private static int guardKey2 = 466154193;

    // Expected checksums; each method returns early when its check string does not match.

  private static long guardKey3 = 1335410065L;
  private static int guardKey4 = 460089801;
  private static long guardKey5 = -1042405006L;
  private static int guardKey6 = -1357843586;
  private static long guardKey7 = 330786884L;
  private static int guardKey8 = 1335410065;
  private static long guardKey9 = -157039901L;
  private static int guardKey10 = -1357925320;
  private static long guardKey11 = 19526L;
  private static int guardKey12 = -270746416;
  private static long guardKey13 = -1538990270L;
  private static int guardKey14 = 1788025160;
  private static long guardKey15 = 19526L;
  private static int guardKey16 = 1292715606;
  private static long guardKey17 = 163930757L;
  private static int guardKey18 = 325837835;
  private static long guardKey19 = 466737049L;

  static {
    // The size is fixed at 20. An index outside 0..19 throws ArrayIndexOutOfBoundsException
    // instead of growing the array.
    stringTable = new String[20];
    // The array length and the assignments below must stay in step. The last index written is
    // 1027, so length 1028 is the smallest that fits. Writing past the end throws during class
    // initialisation, which surfaces as ExceptionInInitializerError, and every later use of the
    // class then fails with NoClassDefFoundError.
    data = new byte[1028];
    // A static int already defaults to 0, so this line only restates the starting value. The field
    // is still 0 when the first instance exists.
    activated = 0;
    Object o = null;
    // The static block runs once, when the class is first initialised. That happens before any
    // GameEngine is constructed, so every instance sees the same filled table. Each of these
    // stores adds a few bytes of bytecode to the class initialiser, about nine for an index of 128
    // or more. The JVM caps a method at 64 KB, so a table of this shape can grow only to several
    // thousand entries.
    data[0] = 2;
    data[1] = 104;
    data[2] = 0;
    // Each entry is a signed Java byte in -128..127. A reader that needs 0..255 must mask with
    // 0xFF, so (byte) -97 & 0xFF gives 159. Without the mask, the value widens to the int -97.
    data[3] = (byte) -97;
    // A literal in -128..127 fits a byte without a cast. The casts on the negative values are
    // harmless. A literal outside that range wraps once cast, so (byte) 200 stores -56. An edit
    // that brings in such a value changes the stored byte silently.
    data[4] = 11;
    data[5] = (byte) -99;
    data[6] = 95;
    data[7] = 38;
    data[8] = (byte) -71;
    data[9] = (byte) -111;
    data[10] = (byte) -120;
    data[11] = 52;
    data[12] = 15;
    data[13] = 54;
    data[14] = 111;
    data[15] = 105;
    data[16] = 88;
    data[17] = 63;
    data[18] = 24;
    data[19] = 5;
    data[20] = (byte) -12;
    data[21] = (byte) -120;
    data[22] = (byte) -101;
    data[23] = 122;
    data[24] = (byte) -58;
    data[25] = (byte) -92;
    data[26] = (byte) -103;
    data[27] = 34;
    data[28] = 111;
    data[29] = (byte) -115;
    data[30] = 10;
    data[31] = (byte) -105;
    data[32] = 118;
    data[33] = (byte) -26;
    data[34] = (byte) -63;
    data[35] = 84;
    data[36] = 23;
    data[37] = (byte) -102;
    data[38] = (byte) -15;
    data[39] = (byte) -69;
    data[40] = 36;
    data[41] = 119;
    data[42] = 12;
    data[43] = (byte) -53;
    data[44] = (byte) -117;
    data[45] = 20;
    data[46] = (byte) -23;
    data[47] = 67;
    data[48] = (byte) -11;
    data[49] = (byte) -118;
    data[50] = (byte) -37;
    data[51] = (byte) -13;
    data[52] = 66;
    data[53] = (byte) -117;
    data[54] = 120;
    data[55] = 25;
    data[56] = 91;
    data[57] = 60;
    data[58] = 86;
    data[59] = 97;
    data[60] = 67;
    data[61] = 31;
    data[62] = 87;
    data[63] = (byte) -105;
    data[64] = (byte) -50;
    data[65] = 126;
    data[66] = 22;
    data[67] = (byte) -86;
    data[68] = 55;
    data[69] = (byte) -62;
    data[70] = (byte) -6;
    data[71] = 84;
    data[72] = 64;
    data[73] = (byte) -123;
    data[74] = (byte) -30;
    data[75] = (byte) -100;
    data[76] = (byte) -65;
    data[77] = 31;
    data[78] = 99;
    data[79] = 85;
    data[80] = (byte) -101;
    data[81] = (byte) -85;
    data[82] = 17;
    data[83] = 110;
    data[84] = (byte) -84;
    data[85] = 101;
    data[86] = (byte) -81;
    data[87] = 14;
    data[88] = (byte) -124;
    data[89] = 58;
    data[90] = 122;
    data[91] = 105;
    data[92] = 6;
    data[93] = 65;
    data[94] = 63;
    data[95] = 38;
    data[96] = 83;
    data[97] = (byte) -77;
    data[98] = (byte) -94;
    data[99] = 53;
    data[100] = 40;
    data[101] = (byte) -111;
    data[102] = (byte) -22;
    data[103] = 119;
    data[104] = (byte) -90;
    data[105] = (byte) -27;
    data[106] = 21;
    data[107] = 30;
    data[108] = 81;
    data[109] = (byte) -76;
    data[110] = (byte) -11;
    data[111] = 38;
    data[112] = 64;
    data[113] = (byte) -112;
    data[114] = 49;
    data[115] = 84;
    data[116] = 24;
    data[117] = (byte) -2;
    data[118] = 22;
    data[119] = 100;
    data[120] = (byte) -126;
    data[121] = (byte) -124;
    data[122] = (byte) -7;
    data[123] = (byte) -64;
    data[124] = (byte) -66;
    data[125] = 110;
    data[126] = 43;
    data[127] = (byte) -43;
    data[128] = 45;
    data[129] = (byte) -66;
    data[130] = (byte) -53;
    data[131] = 80;
    data[132] = (byte) -17;
    data[133] = 92;
    data[134] = (byte) -73;
    data[135] = 70;
    data[136] = (byte) -45;
    data[137] = 96;
    data[138] = 86;
    data[139] = (byte) -118;
    data[140] = 78;
    data[141] = 8;
    data[142] = 122;
    data[143] = (byte) -97;
    data[144] = (byte) -74;
    data[145] = (byte) -21;
    data[146] = (byte) -117;
    data[147] = (byte) -21;
    data[148] = (byte) -103;
    data[149] = (byte) -6;
    data[150] = 121;
    data[151] = (byte) -58;
    data[152] = 36;
    data[153] = 6;
    data[154] = (byte) -106;
    data[155] = 113;
    data[156] = (byte) -83;
    data[157] = 24;
    data[158] = (byte) -98;
    data[159] = 35;
    data[160] = (byte) -79;
    data[161] = (byte) -113;
    data[162] = 118;
    data[163] = (byte) -69;
    data[164] = 87;
    data[165] = 37;
    data[166] = 41;
    data[167] = (byte) -23;
    data[168] = (byte) -41;
    data[169] = (byte) -16;
    data[170] = (byte) -57;
    data[171] = 98;
    data[172] = (byte) -4;
    data[173] = (byte) -42;
    data[174] = 65;
    data[175] = (byte) -85;
    data[176] = 17;
    data[177] = (byte) -108;
    data[178] = (byte) -12;
    data[179] = 48;
    data[180] = (byte) -51;
    data[181] = (byte) -36;
    data[182] = 119;
    data[183] = 61;
    data[184] = (byte) -50;
    data[185] = 89;
    data[186] = (byte) -104;
    data[187] = 9;
    data[188] = 116;
    data[189] = (byte) -77;
    data[190] = 80;
    data[191] = (byte) -108;
    data[192] = 127;
    data[193] = 22;
    data[194] = 114;
    data[195] = 70;
    data[196] = (byte) -47;
    data[197] = 20;
    data[198] = (byte) -91;
    data[199] = 122;
    data[200] = (byte) -108;
    data[201] = (byte) -83;
    data[202] = 97;
    data[203] = 69;
    data[204] = 110;
    data[205] = 88;
    data[206] = (byte) -110;
    data[207] = (byte) -91;
    data[208] = 52;
    data[209] = (byte) -19;
    data[210] = (byte) -108;
    data[211] = 57;
    data[212] = 54;
    data[213] = 119;
    data[214] = 41;
    data[215] = 7;
    data[216] = 91;
    data[217] = (byte) -79;
    data[218] = 71;
    data[219] = (byte) -37;
    data[220] = 58;
    data[221] = 84;
    data[222] = (byte) -99;
    data[223] = 17;
    data[224] = (byte) -34;
    data[225] = (byte) -16;
    data[226] = 70;
    data[227] = 29;
    data[228] = 90;
    data[229] = (byte) -111;
    data[230] = (byte) -84;
    data[231] = 90;
    data[232] = (byte) -33;
    data[233] = 101;
    data[234] = 26;
    data[235] = 44;
    data[236] = 47;
    data[237] = (byte) -23;
    data[238] = 123;
    data[239] = (byte) -113;
    data[240] = 41;
    data[241] = 28;
    data[242] = (byte) -127;
    data[243] = (byte) -111;
    data[244] = (byte) -39;
    data[245] = (byte) -52;
    data[246] = 31;
    data[247] = 4;
    data[248] = 96;
    data[249] = 87;
    data[250] = (byte) -82;
    data[251] = 38;
    data[252] = (byte) -30;
    data[253] = (byte) -3;
    data[254] = 96;
    data[255] = (byte) -83;
    data[256] = (byte) -118;
    data[257] = 31;
    data[258] = 93;
    data[259] = 95;
    data[260] = (byte) -94;
    data[261] = 24;
    data[262] = (byte) -85;
    data[263] = (byte) -52;
    data[264] = (byte) -106;
    data[265] = 101;
    data[266] = (byte) -41;
    // A zero here is written explicitly, even though a new byte array already holds zeros.
    // Removing the line leaves the same value.
    data[267] = 93;
    data[268] = (byte) -85;
    data[269] = 109;
    data[270] = 100;
    data[271] = 14;
    data[272] = (byte) -126;
    data[273] = 70;
    data[274] = (byte) -99;
    data[275] = (byte) -9;
    data[276] = (byte) -114;
    data[277] = (byte) -55;
    data[278] = 21;
    data[279] = 14;
    data[280] = (byte) -9;
    data[281] = 25;
    data[282] = (byte) -52;
    data[283] = (byte) -114;
    data[284] = 0;
    data[285] = (byte) -37;
    data[286] = (byte) -75;
    data[287] = 123;
    data[288] = 32;
    data[289] = (byte) -33;
    data[290] = 80;
    data[291] = (byte) -49;
    data[292] = (byte) -72;
    data[293] = (byte) -70;
    data[294] = (byte) -103;
    data[295] = (byte) -8;
    data[296] = (byte) -68;
    data[297] = 72;
    data[298] = 51;
    data[299] = 36;
    data[300] = 18;
    data[301] = (byte) -77;
    data[302] = 82;
    data[303] = (byte) -6;
    data[304] = 30;
    data[305] = 40;
    data[306] = (byte) -71;
    data[307] = (byte) -35;
    data[308] = 73;
    data[309] = 111;
    data[310] = 77;
    data[311] = (byte) -91;
    data[312] = (byte) -47;
    data[313] = (byte) -47;
    data[314] = (byte) -105;
    data[315] = 39;
    data[316] = (byte) -59;
    data[317] = (byte) -49;
    data[318] = (byte) -91;
    data[319] = (byte) -22;
    data[320] = 20;
    data[321] = (byte) -73;
    data[322] = 89;
    data[323] = (byte) -11;
    data[324] = (byte) -79;
    data[325] = 106;
    data[326] = (byte) -2;
    data[327] = (byte) -91;
    data[328] = (byte) -50;
    data[329] = 64;
    data[330] = 29;
    data[331] = 25;
    data[332] = 94;
    data[333] = 41;
    data[334] = (byte) -22;
    data[335] = 94;
    data[336] = (byte) -65;
    data[337] = 113;
    data[338] = 72;
    data[339] = (byte) -35;
    data[340] = (byte) -108;
    data[341] = (byte) -35;
    data[342] = 48;
    data[343] = (byte) -29;
    data[344] = (byte) -127;
    data[345] = 69;
    data[346] = 71;
    data[347] = 8;
    data[348] = (byte) -127;
    data[349] = 25;
    data[350] = 48;
    data[351] = 38;
    data[352] = 24;
    data[353] = (byte) -61;
    data[354] = 32;
    data[355] = 85;
    data[356] = (byte) -117;
    data[357] = 81;
    data[358] = (byte) -74;
    data[359] = 117;
    data[360] = (byte) -128;
    data[361] = (byte) -114;
    data[362] = 41;
    data[363] = 110;
    data[364] = (byte) -53;
    data[365] = 120;
    data[366] = (byte) -10;
    data[367] = 54;
    data[368] = (byte) -83;
    data[369] = 60;
    data[370] = 105;
    data[371] = 91;
    data[372] = (byte) -99;
    data[373] = 78;
    data[374] = 10;
    data[375] = 80;
    data[376] = 104;
    data[377] = 82;
    data[378] = (byte) -55;
    data[379] = (byte) -38;
    data[380] = (byte) -110;
    data[381] = 112;
    data[382] = (byte) -59;
    data[383] = 108;
    data[384] = 26;
    data[385] = 2;
    data[386] = 40;
    data[387] = 58;
    data[388] = 89;
    data[389] = (byte) -80;
    data[390] = (byte) -112;
    data[391] = (byte) -16;
    data[392] = 114;
    data[393] = (byte) -11;
    data[394] = (byte) -41;
    data[395] = 87;
    data[396] = 83;
    data[397] = 15;
    data[398] = (byte) -40;
    data[399] = (byte) -102;
    data[400] = 11;
    data[401] = 0;
    data[402] = (byte) -82;
    data[403] = 8;
    data[404] = (byte) -13;
    data[405] = 24;
    data[406] = 71;
    data[407] = 23;
    data[408] = (byte) -18;
    data[409] = (byte) -117;
    data[410] = (byte) -6;
    data[411] = (byte) -29;
    data[412] = 40;
    data[413] = (byte) -83;
    data[414] = 47;
    data[415] = (byte) -90;
    data[416] = 103;
    data[417] = 80;
    data[418] = 89;
    data[419] = (byte) -79;
    data[420] = 28;
    data[421] = (byte) -98;
    data[422] = 21;
    data[423] = 93;
    data[424] = (byte) -24;
    data[425] = (byte) -29;
    data[426] = (byte) -10;
    data[427] = 79;
    data[428] = (byte) -65;
    data[429] = 90;
    data[430] = (byte) -27;
    data[431] = (byte) -92;
    data[432] = 20;
    data[433] = (byte) -35;
    data[434] = (byte) -96;
    data[435] = 101;
    data[436] = 114;
    data[437] = (byte) -64;
    data[438] = (byte) -28;
    data[439] = (byte) -66;
    data[440] = (byte) -41;
    data[441] = (byte) -48;
    data[442] = (byte) -90;
    data[443] = (byte) -104;
    data[444] = 24;
    data[445] = (byte) -98;
    data[446] = 73;
    data[447] = (byte) -64;
    data[448] = 44;
    data[449] = 101;
    data[450] = 45;
    data[451] = 35;
    data[452] = (byte) -10;
    data[453] = 99;
    data[454] = 3;
    data[455] = (byte) -65;
    data[456] = 120;
    data[457] = 82;
    data[458] = 61;
    data[459] = (byte) -127;
    data[460] = 1;
    data[461] = (byte) -37;
    data[462] = 70;
    data[463] = 22;
    data[464] = (byte) -81;
    data[465] = (byte) -51;
    data[466] = 35;
    data[467] = 14;
    data[468] = 55;
    data[469] = 51;
    data[470] = 5;
    data[471] = 11;
    data[472] = 55;
    data[473] = 62;
    data[474] = 73;
    data[475] = 10;
    data[476] = (byte) -35;
    data[477] = 33;
    data[478] = 91;
    data[479] = 61;
    data[480] = (byte) -92;
    data[481] = (byte) -62;
    data[482] = (byte) -76;
    data[483] = (byte) -96;
    data[484] = (byte) -106;
    data[485] = (byte) -98;
    data[486] = (byte) -28;
    data[487] = (byte) -59;
    data[488] = (byte) -84;
    data[489] = 24;
    data[490] = (byte) -78;
    data[491] = 83;
    data[492] = (byte) -114;
    data[493] = (byte) -72;
    data[494] = (byte) -7;
    data[495] = 40;
    data[496] = (byte) -46;
    data[497] = 61;
    data[498] = 78;
    data[499] = 12;
    data[500] = (byte) -55;
    data[501] = (byte) -81;
    data[502] = (byte) -34;
    data[503] = (byte) -112;
    data[504] = (byte) -127;
    data[505] = 47;
    data[506] = 28;
    data[507] = 4;
    data[508] = 7;
    data[509] = (byte) -101;
    data[510] = (byte) -43;
    data[511] = (byte) -80;
    data[512] = 74;
    data[513] = 48;
    data[514] = 30;
    data[515] = (byte) -128;
    data[516] = 73;
    data[517] = (byte) -47;
    data[518] = (byte) -100;
    data[519] = 69;
    data[520] = 59;
    data[521] = 30;
    data[522] = (byte) -126;
    data[523] = 102;
    data[524] = 2;
    data[525] = 110;
    data[526] = 65;
    data[527] = 22;
    data[528] = 22;
    data[529] = 71;
    data[530] = (byte) -27;
    data[531] = (byte) -1;
    data[532] = 78;
    data[533] = (byte) -96;
    data[534] = 72;
    data[535] = 63;
    data[536] = 110;
    data[537] = 88;
    data[538] = 124;
    data[539] = 72;
    data[540] = 112;
    data[541] = 46;
    data[542] = (byte) -32;
    data[543] = (byte) -124;
    data[544] = 98;
    data[545] = (byte) -19;
    data[546] = 44;
    data[547] = 98;
    data[548] = 47;
    data[549] = (byte) -83;
    data[550] = 107;
    data[551] = 16;
    data[552] = (byte) -79;
    data[553] = (byte) -89;
    data[554] = (byte) -21;
    data[555] = (byte) -14;
    data[556] = 118;
    data[557] = 21;
    data[558] = (byte) -2;
    data[559] = (byte) -57;
    data[560] = 79;
    data[561] = (byte) -34;
    data[562] = (byte) -112;
    data[563] = (byte) -81;
    data[564] = (byte) -124;
    data[565] = 56;
    data[566] = 84;
    data[567] = 42;
    data[568] = (byte) -118;
    data[569] = 57;
    data[570] = 101;
    data[571] = 95;
    data[572] = (byte) -82;
    data[573] = (byte) -114;
    data[574] = (byte) -98;
    data[575] = 42;
    data[576] = (byte) -63;
    data[577] = 40;
    data[578] = (byte) -66;
    data[579] = (byte) -12;
    data[580] = 76;
    data[581] = (byte) -82;
    data[582] = (byte) -43;
    data[583] = (byte) -80;
    data[584] = 83;
    data[585] = (byte) -116;
    data[586] = (byte) -105;
    data[587] = 14;
    data[588] = 89;
    data[589] = (byte) -35;
    data[590] = 50;
    data[591] = 102;
    data[592] = 79;
    data[593] = (byte) -6;
    data[594] = (byte) -105;
    data[595] = (byte) -21;
    data[596] = (byte) -123;
    data[597] = 31;
    data[598] = (byte) -62;
    data[599] = (byte) -58;
    data[600] = 4;
    data[601] = (byte) -36;
    data[602] = 33;
    data[603] = (byte) -32;
    data[604] = 103;
    data[605] = (byte) -101;
    data[606] = 112;
    data[607] = 14;
    data[608] = 90;
    data[609] = 31;
    data[610] = (byte) -120;
    data[611] = 26;
    data[612] = (byte) -82;
    data[613] = 95;
    data[614] = (byte) -106;
    data[615] = 126;
    data[616] = 80;
    data[617] = (byte) -45;
    data[618] = (byte) -123;
    data[619] = 106;
    data[620] = 106;
    data[621] = (byte) -29;
    data[622] = 83;
    data[623] = 78;
    data[624] = (byte) -118;
    data[625] = 114;
    data[626] = (byte) -95;
    data[627] = (byte) -127;
    data[628] = 78;
    data[629] = (byte) -73;
    data[630] = 52;
    data[631] = (byte) -126;
    data[632] = (byte) -61;
    data[633] = (byte) -121;
    data[634] = 106;
    data[635] = (byte) -96;
    data[636] = (byte) -65;
    data[637] = (byte) -122;
    data[638] = 70;
    data[639] = (byte) -3;
    data[640] = 11;
    data[641] = 107;
    data[642] = 53;
    data[643] = 41;
    data[644] = (byte) -124;
    data[645] = 7;
    data[646] = (byte) -88;
    data[647] = (byte) -45;
    data[648] = (byte) -34;
    data[649] = 36;
    data[650] = 7;
    data[651] = 58;
    data[652] = (byte) -8;
    data[653] = (byte) -50;
    data[654] = 50;
    data[655] = 3;
    data[656] = 78;
    data[657] = (byte) -36;
    data[658] = (byte) -10;
    data[659] = 39;
    data[660] = (byte) -48;
    data[661] = (byte) -30;
    data[662] = (byte) -92;
    data[663] = 22;
    data[664] = (byte) -52;
    data[665] = 13;
    data[666] = 14;
    data[667] = 49;
    data[668] = 23;
    data[669] = (byte) -114;
    data[670] = 74;
    data[671] = 38;
    data[672] = (byte) -20;
    data[673] = (byte) -49;
    data[674] = (byte) -81;
    data[675] = 23;
    data[676] = 105;
    data[677] = 101;
    data[678] = 108;
    data[679] = (byte) -26;
    data[680] = (byte) -79;
    data[681] = (byte) -17;
    data[682] = (byte) -91;
    data[683] = 54;
    data[684] = 52;
    data[685] = 74;
    data[686] = (byte) -111;
    data[687] = 3;
    data[688] = (byte) -111;
    data[689] = 60;
    data[690] = (byte) -14;
    data[691] = 65;
    data[692] = 104;
    data[693] = 84;
    data[694] = (byte) -32;
    data[695] = 114;
    data[696] = (byte) -108;
    data[697] = 13;
    data[698] = 8;
    data[699] = (byte) -17;
    data[700] = (byte) -125;
    data[701] = (byte) -36;
    data[702] = 54;
    data[703] = (byte) -35;
    data[704] = (byte) -35;
    data[705] = (byte) -69;
    data[706] = (byte) -72;
    data[707] = 4;
    data[708] = 14;
    data[709] = 54;
    data[710] = (byte) -123;
    data[711] = 27;
    data[712] = (byte) -29;
    data[713] = (byte) -55;
    data[714] = 92;
    data[715] = 100;
    data[716] = 127;
    data[717] = 48;
    data[718] = 91;
    data[719] = 92;
    data[720] = (byte) -86;
    data[721] = 6;
    data[722] = 119;
    data[723] = (byte) -123;
    data[724] = (byte) -4;
    data[725] = 85;
    data[726] = 17;
    data[727] = (byte) -101;
    data[728] = 106;
    data[729] = 92;
    data[730] = 105;
    data[731] = (byte) -19;
    data[732] = 101;
    data[733] = 116;
    data[734] = (byte) -65;
    data[735] = (byte) -5;
    data[736] = (byte) -109;
    data[737] = 115;
    data[738] = 46;
    data[739] = (byte) -71;
    data[740] = 36;
    data[741] = 20;
    data[742] = (byte) -58;
    data[743] = (byte) -66;
    data[744] = (byte) -78;
    data[745] = 33;
    data[746] = 104;
    data[747] = 88;
    data[748] = 21;
    data[749] = 19;
    data[750] = 20;
    data[751] = 52;
    data[752] = 70;
    data[753] = (byte) -60;
    data[754] = 112;
    data[755] = 84;
    data[756] = (byte) -7;
    data[757] = (byte) -119;
    data[758] = (byte) -119;
    data[759] = (byte) -68;
    data[760] = (byte) -102;
    data[761] = 92;
    data[762] = 109;
    data[763] = 100;
    data[764] = (byte) -29;
    data[765] = (byte) -40;
    data[766] = (byte) -123;
    data[767] = 86;
    data[768] = (byte) -2;
    data[769] = (byte) -115;
    data[770] = 101;
    data[771] = (byte) -49;
    data[772] = 56;
    data[773] = 104;
    data[774] = 54;
    data[775] = (byte) -13;
    data[776] = 95;
    data[777] = (byte) -125;
    data[778] = 103;
    data[779] = 49;
    data[780] = (byte) -66;
    data[781] = (byte) -19;
    data[782] = 58;
    data[783] = 64;
    data[784] = (byte) -65;
    data[785] = (byte) -71;
    data[786] = 56;
    data[787] = (byte) -18;
    data[788] = 79;
    data[789] = (byte) -67;
    data[790] = (byte) -114;
    data[791] = (byte) -122;
    data[792] = 40;
    data[793] = (byte) -11;
    data[794] = 38;
    data[795] = 60;
    data[796] = 3;
    data[797] = 119;
    data[798] = (byte) -128;
    data[799] = 123;
    data[800] = (byte) -112;
    data[801] = 20;
    data[802] = 89;
    data[803] = (byte) -93;
    data[804] = 120;
    data[805] = (byte) -40;
    data[806] = 56;
    data[807] = (byte) -16;
    data[808] = 15;
    data[809] = 17;
    data[810] = (byte) -119;
    data[811] = 76;
    data[812] = 99;
    data[813] = (byte) -84;
    data[814] = 98;
    data[815] = 55;
    data[816] = (byte) -67;
    data[817] = 99;
    data[818] = 57;
    data[819] = (byte) -63;
    data[820] = 79;
    data[821] = (byte) -13;
    data[822] = 44;
    data[823] = 6;
    data[824] = (byte) -64;
    data[825] = 111;
    data[826] = (byte) -84;
    data[827] = 118;
    data[828] = 46;
    data[829] = (byte) -30;
    data[830] = (byte) -66;
    data[831] = 45;
    data[832] = (byte) -84;
    data[833] = (byte) -81;
    data[834] = (byte) -66;
    data[835] = (byte) -33;
    data[836] = (byte) -25;
    data[837] = 59;
    data[838] = (byte) -94;
    data[839] = 5;
    data[840] = 40;
    data[841] = 11;
    data[842] = 93;
    data[843] = 32;
    data[844] = 71;
    data[845] = (byte) -25;
    data[846] = (byte) -47;
    data[847] = (byte) -37;
    data[848] = 10;
    data[849] = 124;
    data[850] = (byte) -84;
    data[851] = (byte) -54;
    data[852] = 9;
    data[853] = (byte) -34;
    data[854] = (byte) -77;
    data[855] = (byte) -33;
    data[856] = (byte) -30;
    data[857] = 74;
    data[858] = 80;
    data[859] = (byte) -10;
    data[860] = 79;
    data[861] = (byte) -46;
    data[862] = 42;
    data[863] = 38;
    data[864] = (byte) -22;
    data[865] = 17;
    data[866] = (byte) -91;
    data[867] = (byte) -28;
    data[868] = (byte) -103;
    data[869] = 43;
    data[870] = 65;
    data[871] = 33;
    data[872] = 26;
    data[873] = 126;
    data[874] = (byte) -82;
    data[875] = (byte) -33;
    data[876] = 121;
    data[877] = 94;
    data[878] = 29;
    data[879] = (byte) -26;
    data[880] = 13;
    data[881] = (byte) -20;
    data[882] = (byte) -124;
    data[883] = 19;
    data[884] = (byte) -86;
    data[885] = 37;
    data[886] = 82;
    data[887] = 115;
    data[888] = 69;
    data[889] = 48;
    data[890] = 125;
    data[891] = 32;
    data[892] = (byte) -82;
    data[893] = (byte) -28;
    data[894] = 24;
    data[895] = (byte) -94;
    data[896] = 84;
    data[897] = 27;
    data[898] = (byte) -125;
    data[899] = 16;
    data[900] = 12;
    data[901] = (byte) -31;
    data[902] = (byte) -112;
    data[903] = (byte) -42;
    data[904] = (byte) -112;
    data[905] = (byte) -87;
    data[906] = 126;
    data[907] = (byte) -3;
    data[908] = (byte) -26;
    data[909] = 18;
    data[910] = 56;
    data[911] = (byte) -5;
    data[912] = (byte) -34;
    data[913] = (byte) -34;
    data[914] = (byte) -60;
    data[915] = 5;
    data[916] = (byte) -42;
    data[917] = 117;
    data[918] = (byte) -1;
    data[919] = 71;
    data[920] = (byte) -74;
    data[921] = (byte) -35;
    data[922] = (byte) -42;
    data[923] = (byte) -44;
    data[924] = 26;
    data[925] = 96;
    data[926] = (byte) -82;
    data[927] = (byte) -111;
    data[928] = 49;
    data[929] = (byte) -61;
    data[930] = 97;
    data[931] = (byte) -108;
    data[932] = (byte) -95;
    data[933] = 85;
    data[934] = 9;
    data[935] = (byte) -112;
    data[936] = (byte) -2;
    data[937] = 80;
    data[938] = 87;
    data[939] = 53;
    data[940] = 11;
    data[941] = 83;
    data[942] = (byte) -74;
    data[943] = 37;
    data[944] = (byte) -121;
    data[945] = 76;
    data[946] = 89;
    data[947] = (byte) -24;
    data[948] = (byte) -57;
    data[949] = (byte) -55;
    data[950] = 126;
    data[951] = 10;
    data[952] = (byte) -24;
    data[953] = 25;
    data[954] = (byte) -76;
    data[955] = (byte) -10;
    data[956] = 81;
    data[957] = 38;
    data[958] = 113;
    data[959] = 44;
    data[960] = 118;
    data[961] = 57;
    data[962] = 50;
    data[963] = 107;
    data[964] = (byte) -126;
    data[965] = (byte) -50;
    data[966] = 49;
    data[967] = (byte) -46;
    data[968] = (byte) -88;
    data[969] = (byte) -85;
    data[970] = 64;
    data[971] = (byte) -54;
    data[972] = 43;
    data[973] = (byte) -114;
    data[974] = 83;
    data[975] = (byte) -60;
    data[976] = 113;
    data[977] = 40;
    data[978] = (byte) -68;
    data[979] = 64;
    data[980] = (byte) -66;
    data[981] = 100;
    data[982] = (byte) -98;
    data[983] = (byte) -57;
    data[984] = 26;
    data[985] = 110;
    data[986] = (byte) -23;
    data[987] = (byte) -71;
    data[988] = (byte) -70;
    data[989] = (byte) -92;
    data[990] = (byte) -124;
    data[991] = 38;
    data[992] = 61;
    data[993] = (byte) -10;
    data[994] = (byte) -71;
    data[995] = (byte) -105;
    data[996] = 31;
    data[997] = 10;
    data[998] = 105;
    data[999] = 75;
    data[1000] = 11;
    data[1001] = (byte) -34;
    data[1002] = 11;
    data[1003] = 116;
    data[1004] = 62;
    data[1005] = (byte) -100;
    data[1006] = 35;
    data[1007] = (byte) -61;
    data[1008] = 41;
    data[1009] = 5;
    data[1010] = 18;
    data[1011] = (byte) -122;
    data[1012] = 85;
    data[1013] = (byte) -94;
    data[1014] = 24;
    data[1015] = 107;
    data[1016] = 101;
    data[1017] = 89;
    data[1018] = (byte) -89;
    data[1019] = (byte) -87;
    data[1020] = 69;
    data[1021] = 79;
    data[1022] = 101;
    data[1023] = (byte) -3;
    data[1024] = (byte) -41;
    data[1025] = (byte) -31;
    data[1026] = (byte) -126;
    // This is the final write, and its index has to be one less than the length given to new
    // byte[1028]. When entries are added or removed, change that length to match, or the tail is
    // either left at zero or overflows.
    data[1027] = 115;
  }

	public GameEngine(GameCanvas canvas) {
		imageOffsets = new int[]{2208, 1919, 1667, 3152, 2779, 2446, 1540, 1360, 1175, 985, 803, 614, 0};
		textBuffer = new StringBuffer();
		digits = new int[13];
		digitCount = 0;
		frame = 0;
		itemCounts = new short[118];
		flagTable = new int[2];
		inventory = new short[14];
		settings = new short[3];
		characterImages = new Image[13][];
		counters = new int[70];
		columnCounters = new int[10];
		timers = new int[5];
		keyCode = 0;
		shown = false;
		keyDown = false;
		keyRepeat = false;
		health = 140;
		jumpSpeed = 20;
		boardHeight = 90;
		colorTable = new int[]{20};
		transforms = new int[]{0, 2, 1, 5, 3, 6};
		layerData = new short[3][][];
		levelKinds = new int[]{1, 1, 1, 2, 3, 3, 4, 4, 3, 2, 2, 2, 2, 1, 7, 7, 7, 1, 1, 1, 1, 4, 4, 4, 3, 3};
		backTileCounts = new int[]{0, 9, 2, 2, 6, 3, 0, 9};
		frontTileCounts = new int[]{8, 7, 8, -1, 4, -1, 8};
		enemyStats = new int[]{20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
		objectWidths = new int[]{0, 0, 0, 16, 16, 0, 0, 0, 0, 0, 26, 46, 0, 49, 34, 32, 24, 0, 0, 0, 0, 0, 0, 12, 12, 0};
		objectHeights = new int[]{0, 0, 0, 16, 16, 0, 0, 0, 0, 0, 45, 70, 0, 37, 18, 12, 37, 0, 0, 0, 0, 0, 0, 24, 24, 0};
		objectSprites = new short[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 0, 9, 6, 7, 8, 0, 0, 0, 0, 0, 0, 10, 10, 0};
		objectOffsets = new int[]{45, 30};
		bannerScale = 1;
		inAir = false;
		dialogActive = false;
		frozen = false;
		dying = false;
		exitRequested = false;
		blinkEnabled = false;
		onObject = false;
		noGround = false;
		paused = false;
		itemMenuOpen = false;
		heroHidden = false;
		inBattle = false;
		enemyDefeated = false;
		cancelled = false;
		enterPending = false;
		atHidingPlace = false;
		platformMoving = false;
		hasAction = false;
		timerRunning = false;
		heroVisible = true;
		vibrationEnabled = true;
		cutscene = false;
		nearNpc = false;
		autoPlay = false;
		eventActive = false;
		talkLocked = false;
		specialStage = false;
		enterPending2 = false;
		saveRequested = false;
		fightPending = false;
		pausedInGame = false;
		confirmMode = false;
		challengePending = false;
		flashing = false;
		hasUnsaved = false;
		battlePending = false;
		npcMarkerVisible = false;
		actionColumnOpen = false;
		sceneAnimating = false;
		workBoxOpen = false;
		bannerVisible = false;
		minigamePending = false;
		confirmPending = false;
		confirming = false;
		messageActive = false;
		dialogOpen = false;
		animations = new byte[][][]{{{0}, {1, 1, 2, 2, 3, 3}, {4, 5}, new byte[0], new byte[0], new byte[0], new byte[0],
				{8, 8, 8}, {8, 9, 9, 10, 10, 11, 11, 11, 11, 11, 11}, {6, 6}, {0}, new byte[0], new byte[0],
				new byte[0], new byte[0], new byte[0], new byte[0], {6, 6, 7, 7}, {5}}, new byte[0][],
				{{0}, {1, 1, 2, 2, 1, 1, 3, 3}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0],
				{11, 11, 11, 11}, {4, 4, 5, 5, 6, 6, -1, 6, -1, 6, -1, 6, -1, 6, -1, 6}}, new byte[0][], new byte[0][],
				new byte[0][], new byte[0][], {{0}}, {{0}, {1, 1, 2, 2, 1, 1, 3, 3}}, {{0}}, {{0}}, {{0}}, {{0}}};
		animDelay = 1;
		dialogIndex = 0;
		areaType = 0;
		npcs = new int[8][17];
		npcActions = new int[][]{{0, 12, 5, 4}, {0, 12, 6, 4}, {0, 12, 4}, {0, 12, 5, 4}, {0, 12, 4}, {0, 12, 11, 4},
				{0, 12, 5, 4}, new int[0]};
		npcActionsDefault = new int[][]{{0, 12, 5, 4}, {0, 12, 6, 4}, {0, 12, 4}, {0, 12, 5, 4}, {0, 12, 4}, {0, 12, 11, 4},
				{0, 12, 5, 4}, new int[0]};
		npcSpriteSets = new byte[]{5, 9, 8, 10, 7, 0, 6, -1};
		activeSlot = 6;
		areaMaps = new int[]{2, -1, 4, -1, 2, -1, 1, 1};
		guardJobs = new byte[]{1, 4};
		chefJobs = new byte[]{2, 7};
		guardJobsDefault = new byte[]{1, 4};
		chefJobsDefault = new byte[]{2, 7};
		workNames = new String[]{"\u9489\u9489\u5b50", "\u780d\u6728\u5934", "\u6d17\u76d8\u5b50", "\u63a5\u76d8\u5b50"};
		priceTable = new int[][]{{0, 100}, {1, 100}, {2, 150}, {3, 200}, {4, 400}, {5, 3000}};
		imageOrder = new byte[]{6, 6, 7, 7, 8, 8, 9, 9};
		menuLabels = new String[]{"\u86cb\u7cd5", "\u6c49\u5821", "\u725b\u5976", "\u9999\u70df", "\u9152", "\u62c9\u83f2",
				"\u9879\u94fe", "\u5e10\u5355", "\u91d1\u94b150", "\u94a5\u5319"};
		pendingKind = 0;
		offeredLevel = 0;
		checkpointPos = new int[3];
		giftTalkLines = new int[]{15, 7, 6, 4, 7, 19, 2, -1};
		comboCount = 0;
		continueMode = 0;
		scriptIndex = 0;
		scriptPos = 0;
		levelSequences = new byte[][]{new byte[0], new byte[0], {10}, {11}, {12}, new byte[0], new byte[0], {3}, {7}, new byte[0],
				{4}, {4}, {4}, {8}, new byte[0], {21}, {22}, {23}, new byte[0], {10}, {12}, {7}};
		itemUnlocked = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
		lockedLevels = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
		actionNames = new String[]{"\u780d\u6728\u5934", "\u9489\u9489\u5b50", "\u6d17\u76d8\u5b50", "\u63a5\u76d8\u5b50",
				"\u8eb2\u907f\u7403", "\u6253\u7bee\u7403"};
		actionIds = new byte[]{4, 1, 0, 5, 8, 9};
		actionTypes = new byte[]{0, 1, 3, 4, 7, 8};
		highScores = new short[10];
		purchaseItem = 0;
		textPage = 0;
		purchased = new byte[13];
		smsSender = null;
		playerLevel = 1;
		money = 0;
		viewLeft = 0;
		viewWidth = 0;
		quantity = 128;
		pageNumber = 1;
		dialogStatus = 0;
		choiceIndex = 0;
		minigameNames = new String[]{"\u6d17\u76d8\u5b50", "\u9489\u9489\u5b50", "\u8d4c\u535a", "\u6253\u5730\u9f20",
				"\u780d\u6728\u5934", "\u63a5\u76d8\u5b50", "\u63a5\u9762\u5305", "\u4e3e\u91cd", "\u8eb2\u907f\u7403",
				"\u6253\u7bee\u7403"};
		this.canvas = canvas;
		titleImages = new Image[2];
		titleImages[0] = getImage(imageOffsets[12]);
		titleImages[1] = loadImage("/logo1");
		cursorImage = getImage(imageOffsets[6]);
		floorImage = loadImage("/s");
		random = new Random();
		player = new GameData(this);
		itemStock = new int[8][2];
		// Column 0 of each card entry holds its own index. Column 1 holds the count that gets
		// saved.
		for (int i = 0; i < itemStock.length; i++) {
			itemStock[i][0] = i;
		}
		// width and height tables of the sprite frames
		short[][][] tables = new TableReader(openResource(getClass(), "/wh.txt")).readTables();
		frameWidths = tables[0];
		frameHeights = tables[1];
		// Column 10 of each slot row holds that row's own index.
		for (int i = 0; i < npcs.length; i++) {
			npcs[i][10] = i;
		}
		initSms();
		screenHeight = 160;
		gameState = 1;
	}

	public final void saveHighScore(int index) {
		// integrity check: the work is skipped when the check value does not match
		if (guardKey7 != hashLookup(stringTable[7]) - keyOffset) return;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// Index 0 writes the table as it is in memory. Any other index first reloads the
			// stored table, then lets the new total replace only the last entry, and only when it
			// is higher. No other entry moves.
			if (index == 0) {
				for (int i = 0; i < highScores.length; i++) {
					dataOutputStream.writeShort(highScores[i]);
				}
			} else {
				loadHighScore();
				// The sum is cast to short, so a total above 32767 wraps to a negative number and
				// then never beats the last entry.
				sessionScore = (short) (player.stats[19]
						+ player.stats[18]
						+ player.stats[19]);
				if (sessionScore > highScores[9]) {
					highScores[9] = (short) sessionScore;
				}
				// The high score record is always 10 shorts (20 bytes), and loadHighScore reads it
				// back in the same order.
				for (int i = 0; i < highScores.length; i++) {
					dataOutputStream.writeShort(highScores[i]);
				}
			}
			this.highStore = RecordStore.openRecordStore("high", true);
			if (this.highStore.getNumRecords() != 0) {
				highStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0,
						byteArrayOutputStream.toByteArray().length);
			} else {
				highStore.addRecord(byteArrayOutputStream.toByteArray(), 0,
						byteArrayOutputStream.toByteArray().length);
			}
			highStore.closeRecordStore();
			dataOutputStream.close();
			byteArrayOutputStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	public final void loadHighScore() {
		// When the check fails, or the store is empty or unreadable, highScores keeps whatever it
		// held before. Errors are dropped silently.
		if (guardKey14 != hashLookup(stringTable[14]) - keyOffset) return;
		try {
			highStore = RecordStore.openRecordStore("high", true);
			if (highStore.getNumRecords() != 0) {
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						highStore.getRecord(1));
				DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
				for (int i = 0; i < highScores.length; i++) {
					highScores[i] = dataInputStream.readShort();
				}
				dataInputStream.close();
				byteArrayInputStream.close();
			}
			highStore.closeRecordStore();
		} catch (Exception exception) {
		}

	}

	/**
	 * This method and unpackGameState must use the same slot layout. itemCounts 0-2 hold stats
	 * 2-4, 3 holds the story chapter, 5 holds stats 5, 7 holds the active slot, 8-15 hold the
	 * card counts, progress starts at 27, 108 holds health and 109-117 hold the nine unlock
	 * bytes.
	 */
	private void packGameState(int index) throws Exception {
		if (guardKey9 != hashLookup(stringTable[9]) - keyOffset) return;
		flagTable[0] = player.stats[8];
		flagTable[1] = player.stats[0];
		itemCounts[0] = (short) player.stats[2];
		itemCounts[1] = (short) player.stats[3];
		itemCounts[2] = (short) player.stats[4];
		itemCounts[3] = (short) chapter;
		// Slot 4 is written as 0 here and never read back.
		itemCounts[4] = 0;
		itemCounts[5] = (short) player.stats[5];
		itemCounts[7] = (short) this.activeSlot;
		for (int i = 0; i < itemStock.length; i++)
			itemCounts[8 + i] = (short) itemStock[i][1];
		// Progress starts at slot 27 and must end before slot 108, so it can hold at most 81
		// entries without overwriting health.
		for (int i = 0; i < player.flags.length; i++)
			itemCounts[27 + i] = player.flags[i];
		itemCounts[108] = (short) health;
		for (int i = 0; i < itemUnlocked.length; i++)
			itemCounts[109 + i] = itemUnlocked[i];
		// The first 13 inventory slots mirror purchased. The last slot holds money.
		for (int i = 0; i < inventory.length - 1; i++)
			inventory[i] = purchased[i];
		// Money is cast to short, so only its low 16 bits survive a save. For example, 40000 reads
		// back as -25536.
		inventory[13] = (short) money;
		settings[0] = (short) player.guardLevel;
		settings[1] = (short) player.cellmateLevel;
		settings[2] = (short) player.chefLevel;
		writeSaveSlot(index);
	}

	private void writeSaveSlot(int recordNum) throws Exception {
		if (guardKey13 != hashLookup(stringTable[13]) - keyOffset) return;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		// Only record number 0 writes anything. The record is 118 shorts, 2 ints, 14 shorts and 3
		// shorts, which is 278 bytes, and readSaveSlot reads them back in exactly this order.
		if (recordNum == 0) {
			for (int i = 0; i < itemCounts.length; i++) {
				dataOutputStream.writeShort(itemCounts[i]);
			}
			for (int i = 0; i < flagTable.length; i++) {
				dataOutputStream.writeInt(flagTable[i]);
			}
			for (int i = 0; i < inventory.length; i++) {
				dataOutputStream.writeShort(inventory[i]);
			}
			for (int i = 0; i < settings.length; i++) {
				dataOutputStream.writeShort(settings[i]);
			}
			this.dataStore = RecordStore.openRecordStore("yx", true);
			if (this.dataStore.getNumRecords() != 0) {
				this.dataStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0,
						byteArrayOutputStream.toByteArray().length);
			} else {
				this.dataStore.addRecord(byteArrayOutputStream.toByteArray(), 0,
						byteArrayOutputStream.toByteArray().length);
			}
		}
		dataStore.closeRecordStore();
		dataOutputStream.close();
		byteArrayOutputStream.close();
	}

	private void unpackGameState(int index) {
		if (guardKey17 != hashLookup(stringTable[17]) - keyOffset) return;
		player.stats[2] = itemCounts[0];
		player.stats[3] = itemCounts[1];
		player.stats[4] = itemCounts[2];
		chapter = itemCounts[3];
		player.stats[8] = flagTable[0];
		player.stats[5] = itemCounts[5];
		player.stats[0] = flagTable[1];
		activeSlot = itemCounts[7];
		// The second flagTable int is stored both as stats 0 and as dayCount.
		dayCount = flagTable[1];
		// calendarDay is worked out from dayCount before dayCount is reduced. For example, a saved
		// dayCount of 500 gives calendarDay 600, which becomes 240, and dayCount becomes 140.
		computeCalendarDay();
		// The value is reduced only when it is above 360, so exactly 360 is kept as it is.
		if (dayCount > 360)
			dayCount %= 360;
		if (calendarDay > 360)
			calendarDay %= 360;
		for (int i = 0; i < itemStock.length; i++)
			itemStock[i][1] = itemCounts[8 + i];
		for (int i = 0; i < player.flags.length; i++)
			player.flags[i] = itemCounts[27 + i];
		// Index 2 keeps the current unlock bytes and does not replace them with the saved ones.
		if (index != 2) {
			for (int i = 0; i < itemUnlocked.length; i++)
				itemUnlocked[i] = (byte) itemCounts[109 + i];
		}
		health = itemCounts[108];
		for (int i = 0; i < inventory.length - 1; i++)
			purchased[i] = (byte) inventory[i];
		money = inventory[13];
		player.guardLevel = settings[0];
		player.cellmateLevel = settings[1];
		player.chefLevel = settings[2];
	}

	// leaves the store open when it already holds a save
	private boolean hasSaveSlot() {
		// When the check fails this returns false, the same result as an empty store.
		if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) return false;
		try {
			dataStore = RecordStore.openRecordStore("yx", true);
			if (dataStore.getNumRecords() != 0)
				return true;
			dataStore.closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}

	/**
	 * The caller must have dataStore open and holding record 1. This method neither opens nor
	 * closes the store.
	 */
	private void readSaveSlot() throws Exception {
		if (guardKey9 != hashLookup(stringTable[9]) - keyOffset) return;
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				dataStore.getRecord(1));
		DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
		for (int i = 0; i < itemCounts.length; i++) {
			itemCounts[i] = dataInputStream.readShort();
		}
		for (int i = 0; i < flagTable.length; i++) {
			flagTable[i] = dataInputStream.readInt();
		}
		for (int i = 0; i < inventory.length; i++) {
			inventory[i] = dataInputStream.readShort();
		}
		for (int i = 0; i < settings.length; i++) {
			settings[i] = dataInputStream.readShort();
		}
		dataInputStream.close();
		byteArrayInputStream.close();
	}

	private void loadSaveSlot(int index) {
		if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) return;
		try {
			dataStore = RecordStore.openRecordStore("yx", true);
			// Only index 0 loads anything. Other indexes just open and close the store.
			if (index == 0) {
				if (dataStore.getNumRecords() != 0) {
					// lastSelection is -1 when there is no save, 1 when the store holds more than
					// one record, and 0 otherwise. Only record 1 is ever read.
					savedSlot = 0;
					if (dataStore.getNumRecords() > 1)
						savedSlot = 1;

					readSaveSlot();
					unpackGameState(0);
				} else {
					savedSlot = -1;
				}
			}
			dataStore.closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void countSaveRecords() {
		if (guardKey12 != hashLookup(stringTable[12]) - keyOffset) return;
		try {
			dataStore = RecordStore.openRecordStore("yx", true);
			// saveCount is the number of records in "yx", or 0 when the store cannot be opened.
			saveCount = dataStore.getNumRecords();
			dataStore.closeRecordStore();
		} catch (Exception exception) {
			saveCount = 0;
		}
	}

	private void writeSaveData(int kind, int index) {
		if (guardKey16 != hashLookup(stringTable[16]) - keyOffset) return;
		try {
			dataStore = RecordStore.openRecordStore("yx", true);
			// The stored record is loaded first, so every field this call does not refresh is
			// written back with its saved value.
			if (dataStore.getNumRecords() > 0) {
				readSaveSlot();
			}
			dataStore.closeRecordStore();
			// The key flags and money are always refreshed, whatever the kind.
			for (int i = 0; i < inventory.length - 1; i++) {
				inventory[i] = purchased[i];
			}
			inventory[13] = (short) money;
			if (kind == 0) {
				// Kind 0 refreshes only the first six card counts (slots 8-13) and stats 8. The
				// remaining card slots keep their stored values.
				for (int i = 0; i <= 5; i++) {
					itemCounts[8 + i] = (short) itemStock[i][1];
				}
				flagTable[0] = player.stats[8];
			} else if (kind == 2) {
				for (int i = 0; i < itemUnlocked.length; i++) {
					itemCounts[109 + i] = itemUnlocked[i];
				}
			}
			writeSaveSlot(index);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void computeCalendarDay() {
		if (guardKey14 != hashLookup(stringTable[14]) - keyOffset)
			return;
		// For example, a dayCount of 350 gives 450. The caller reduces it modulo 360 when it is
		// above 360.
		calendarDay = dayCount + 100;
	}

    private void drawActors() {
        // integrity check: skip drawing when the guard value does not match
    	if (guardKey7 != ((hashLookup(stringTable[7]) - keyOffset))) {
	        return;
        }
        // Draws layers 0 and 1. Either may be null, in which case it is skipped.
        for(int i = 0; i <= 1; i++) {
            if(null == layerData[i]) {
                continue;
            }
            // animFrame is an offset added to every sprite index in the layer, so layer 1 can use
            // a different sprite set.
            animFrame = 0;
            if(areaType == 0 || counters[51] == 1)
            {
                if(levelKinds[level] == 2)
                {
                    if(i == 1)
                    {
                        animFrame = 2;
                    }
                } else
                if(levelKinds[level] == 3)
                {
                    if(i == 1)
                    {
                        animFrame = 9;
                    }
                }
            } else
            if(areaMaps[activeSlot] != 1)
            {
                if(areaMaps[activeSlot] == 4 && i == 1)
                {
                    animFrame = 2;
                }
            }
            // The visibility rule depends on the state. In mode 0, or when counters[51] is 1,
            // items are culled to the exact view. In mode 1 with counters[51] at 0, a 16 px margin
            // is added and nothing draws while areaMaps[activeSlot] is -1. When counters[51] is
            // 2, every item is drawn. Slot 2 is the item's lower edge.
            for(int j = 0; j < layerData[i].length; j++)
                if((areaType == 0 || counters[51] == 1) && layerData[i][j][1] < cameraX + 128 && layerData[i][j][1] + imageWidths[layerData[i][j][0] + animFrame] > cameraX && layerData[i][j][2] > cameraY && layerData[i][j][2] - imageHeights[layerData[i][j][0] + animFrame] < cameraY + viewHeight || areaType == 1 && counters[51] == 0 && areaMaps[activeSlot] != -1 && layerData[i][j][1] - 16 <= cameraX + 128 && layerData[i][j][1] + imageWidths[layerData[i][j][0] + animFrame] + 16 >= cameraX && layerData[i][j][2] + 16 >= cameraY && layerData[i][j][2] - imageHeights[layerData[i][j][0] + animFrame] - 16 <= cameraY + viewHeight || counters[51] == 2)
                {
                    if(layerData[i][j][3] != 0) {
                        canvas.drawImageFrame(backgroundImages[1][layerData[i][j][0] + animFrame], layerData[i][j][1], layerData[i][j][2], Graphics.BOTTOM | Graphics.LEFT, transforms[layerData[i][j][3]], -cameraX, -cameraY);
                        continue;
                    } else {
                        canvas.drawImageAt(backgroundImages[1][layerData[i][j][0] + animFrame], layerData[i][j][1], layerData[i][j][2], Graphics.BOTTOM | Graphics.LEFT, -cameraX, -cameraY);
                    }
                }

        }

    }

    private void drawWorld() {
    	if (guardKey18 != (hashLookup(stringTable[18]) - keyOffset)) {
	        return;
        }
        drawActors();
        if(null != tileLayers) {
            // The visible width is 128 px of 16 px tiles, with one extra column on each side. For
            // example, cameraX=40 covers columns 1 through 10. Indexes outside the map are skipped
            // by the bounds test below.
            for(int col = cameraX / 16 - 1; col < (cameraX + 128) / 16 + 1; col++) {
                // Rows run from the bottom up. Each tile is placed at row*16+16, so it is
                // positioned by its lower edge.
                for(int row = (cameraY + viewHeight) / 16 + 1; row >= cameraY / 16; row--) {
                    // A value of -1 in slot 0 marks an empty cell. A non-zero slot 1 selects a
                    // tint from colorTable.
                    if(col >= 0 && col < mapColumns && row >= 0 && row < mapRows && tileLayers[col][row][0] != -1) {
                    	if(tileLayers[col][row][1] == 0)
                        {
                            canvas.drawImageAt(backgroundImages[0][tileLayers[col][row][0]], col * 16, row * 16 + 16, Graphics.BOTTOM | Graphics.LEFT, -cameraX, -cameraY);
                        } else
                        {
                            canvas.drawImageFrame(backgroundImages[0][tileLayers[col][row][0]], col * 16, row * 16 + 16, Graphics.BOTTOM | Graphics.LEFT, transforms[tileLayers[col][row][1]], -cameraX, -cameraY);
                        }
                    }
                }

            }

        }
        // When heroHidden is set, the player is drawn here, after the tiles but before the objects,
        // so objects cover the player.
        if(heroHidden)
        {
            drawPlayer();
        }
        if(null != objects)
        {
            for(int obj = 0; obj < objects.length; obj++)
            {
                // The right and bottom edges of the culling box are widened by 32 and 16 px so
                // that objects partly in view still draw.
                if(objects[obj][6] == -1 && (objects[obj][0] == 3 || objects[obj][0] == 4) && cameraX <= objects[obj][1] + objectWidths[objects[obj][0]] && cameraX + 128 + 32 >= objects[obj][1] && cameraY <= objects[obj][2] + objectHeights[objects[obj][0]] && cameraY + viewHeight + 16 >= objects[obj][2])
                {
                    canvas.drawImageAt(backgroundImages[2][1], objects[obj][1], objects[obj][2], 0, -cameraX, -cameraY);
                }
                // Objects of type 3 or 4 whose slot 7 is above 22 draw only on even values, which
                // makes them flicker.
                if(objects[obj][3] != -1 && ((objects[obj][0] == 3 || objects[obj][0] == 4) && (objects[obj][7] <= 22 || objects[obj][7] > 22 && objects[obj][7] % 2 == 0) || objects[obj][0] != 3 && objects[obj][0] != 4) && objects[obj][6] > -1 && cameraX <= objects[obj][1] + objectWidths[objects[obj][0]] && cameraX + 128 + 32 >= objects[obj][1] && cameraY <= objects[obj][2] + objectHeights[objects[obj][0]] && cameraY + viewHeight + 16 >= objects[obj][2])
                {
                    if(objects[obj][0] != 7 && objects[obj][0] != 8 && objects[obj][0] != 6 && objects[obj][0] != 21 && objects[obj][0] != 22 && objects[obj][0] != 23 && objects[obj][0] != 24)
                    {
                        if(objects[obj][0] != 25)
                        {
                            // hazardOffsetY raises sprites 10 and 11 by 8 and 13 px. Types 23 and
                            // 24 skip this block and reuse whatever value the previous object
                            // left.
                            if(objects[obj][3] == 10)
                            {
                                hazardOffsetY = 8;
                            } else
                            if(objects[obj][3] == 11)
                            {
                                hazardOffsetY = 13;
                            } else
                            {
                                hazardOffsetY = 0;
                            }
                            if(objects[obj][0] == 11 && objects[obj][6] != 1)
                            {
                                canvas.fillRectOffset(0, objects[obj][1] - cameraX, objects[obj][2] - cameraY, 46, 70);
                            }
                            if(objects[obj][0] != 2 || objects[obj][0] == 2 && objects[obj][6] != 3)
                            {
                                if(objects[obj][3] != 26)
                                {
                                    canvas.drawImageAt(backgroundImages[2][objects[obj][3]], objects[obj][1], objects[obj][2] - hazardOffsetY, 0, -cameraX, -cameraY);
                                } else
                                {
                                    canvas.drawImageAt(backgroundImages[2][objects[obj][3]], objects[obj][1], objects[obj][2] + 16 - hazardOffsetY, Graphics.BOTTOM | Graphics.LEFT, -cameraX, -cameraY);
                                }
                            }
                        } else
                        {
                            // Type 25 is drawn as six copies stacked 16 px apart, with the sprite
                            // one index lower as the cap at +96.
                            for(int k = 0; k < 6; k++)
                            {
                                canvas.drawImageAt(backgroundImages[2][objects[obj][3]], objects[obj][1], objects[obj][2] + k * 16, 0, -cameraX, -cameraY);
                            }

                            canvas.drawImageAt(backgroundImages[2][objects[obj][3] - 1], objects[obj][1], objects[obj][2] + 96, 0, -cameraX, -cameraY);
                        }
                    } else
                    if(objects[obj][0] == 23 || objects[obj][0] == 24)
                    {
                        // Types 23 and 24 choose one of a pair of sprites, stepping by 2 as
                        // counters[33] changes.
                        canvas.drawImageAt(backgroundImages[2][objects[obj][3] + 1 + counters[33] * 2], objects[obj][1], objects[obj][2] - hazardOffsetY - 12, 0, -cameraX, -cameraY);
                    }
                }
            }

            // The effect marker above the active object is shown only in mode 0, and only for
            // types 10 and 11.
            if(areaType == 0 && (enterPending && objects[activeObjectIndex][0] == 10 || atHidingPlace && objects[activeObjectIndex][0] == 11 || heroHidden) && (objects[activeObjectIndex][0] == 10 || objects[activeObjectIndex][0] == 11))
            {
                if(objects[activeObjectIndex][0] == 10)
                {
                    canvas.drawImageAt(effectImages[1], objects[activeObjectIndex][1] + objectWidths[objects[activeObjectIndex][0]] / 2 - 8, objects[activeObjectIndex][2] - 25 + 15, Graphics.BOTTOM | Graphics.LEFT, -cameraX, -cameraY);
                } else
                {
                    if(counters[65] == 1)
                    {
                        canvas.drawImageAt(effectImages[2], objects[activeObjectIndex][1] + objectWidths[objects[activeObjectIndex][0]] / 2 - 8, (objects[activeObjectIndex][2] - 4 + counters[13] * 3) + 18, Graphics.BOTTOM | Graphics.LEFT, -cameraX, -cameraY);
                    }
                    canvas.drawImageAt(effectImages[1], objects[activeObjectIndex][1] + objectWidths[objects[activeObjectIndex][0]] / 2 - 8, objects[activeObjectIndex][2] + 15 + 18, Graphics.BOTTOM | Graphics.LEFT, -cameraX, -cameraY);
                }
            }
        }
    }

    /**
     * Rebuilds itemList from scratch on every call. The entries are the table rows themselves, not
     * copies.
     */
    private void buildShopList()
    {
    	if (guardKey18 != (hashLookup(stringTable[18]) - keyOffset)) {
	        return;
        }
        itemList = null;
        itemList = new Vector();
        if(menuMode != 0)
        {
            // Card mode lists only rows whose count in slot 1 is non-zero.
            for(int i = 0; i < itemStock.length; i++)
                if(itemStock[i][1] != 0)
                {
                    itemList.addElement(itemStock[i]);
                }

        } else
        if(player.flags[31] == -1 && player.flags[64] != -1)
        {
            for(int i = 0; i < priceTable.length; i++)
            {
                itemList.addElement(priceTable[i]);
            }

        } else
        {
            for(int i = 0; i < priceTable.length - 1; i++)
            {
                itemList.addElement(priceTable[i]);
            }

        }
    }

    /**
     * Returns 10^(k-1); any k of 1 or below gives 1. For example, k=3 gives 100. Returns 0 instead
     * when the guard comparison fails.
     */
    private static int powerOfTen(int k) { 
    	if (guardKey11 != ((hashLookup(stringTable[11]) - keyOffset) )) {
	        return 0;
        }
    	
	    int result = 1;
        if (  k != 1)
        {
            for(int i = 0; i < k - 1; i++)
            {
                result *= 10;
            }
        }
        return result;
    }


    /**
     * True when value has a non-zero digit at any position above lowPlace, up to position highPlace (positions count
     * from 1 at the units digit). For example, value=305, lowPlace=2, highPlace=5 is true because the hundreds digit
     * is 3. drawNumber uses this to tell a leading zero from an inner zero.
     */
    private boolean hasNonZeroDigit(int value, int lowPlace, int highPlace)
    {
    	if (guardKey3 != (hashLookup(stringTable[3]) - keyOffset)) {
	        return false;
        }
        int digit = value;
        int rest = value;
        // Walks from the highest position down. digit becomes the digit at place and rest keeps the lower
        // digits for the next step.
        for(int place = highPlace; place > lowPlace; place--)
        {
            digit = digit / powerOfTen(place);
            rest %= powerOfTen(place);
            if(digit > 0)
            {
                return true;
            }
            digit = rest;
        }

        return false;
    }

    
    /**
     * Draws value as places digit positions at x, y in style style, with leading zeros hidden. The units
     * position (place == 1) is always drawn, so 0 shows as "0". value is expected to be non-negative and
     * fit in places digits, because the top quotient is not reduced modulo 10. For example, value=47, places=5
     * in style 1 skips three positions and draws 4 at x+24 and 7 at x+32.
     */
    private void drawNumber(int value, int places, int x, int y, int style)  {
    	if (guardKey10 != (hashLookup(stringTable[10]) - keyOffset)) {
	        return;
        }
        int digit = value;
        int rest = value;
        // Style 2 uses digitCount as its pen position, so it must start at 0 on every call.
        drawnDigitCount = 0;
        for(int place = places; place > 0; place--)
        {
            digit = digit / powerOfTen(place);
            rest %= powerOfTen(place);
            if(style == 0)
            {
                if(digit <= 0 && place != 1)
                {
                    if(hasNonZeroDigit(value, place, places))
                    {
                        canvas.drawSpriteRegion(smallDigits, digit * 5, 0, 5, 7, x + 8 * (places - place), y, 0, 0, 0, 0);
                    }
                } else
                {
                    canvas.drawSpriteRegion(smallDigits, digit * 5, 0, 5, 7, x + 8 * (places - place), y, 0, 0, 0, 0);
                }
            } else
            if(style == 1)
            {
                if(digit <= 0 && place != 1)
                {
                    if(hasNonZeroDigit(value, place, places))
                    {
                        canvas.drawSpriteRegion(mediumDigits, digit * 6, 0, 6, 8, x + 8 * (places - place), y, 0, 0, 0, 0);
                    }
                } else
                {
                    canvas.drawSpriteRegion(mediumDigits, digit * 6, 0, 6, 8, x + 8 * (places - place), y, 0, 0, 0, 0);
                }
            } else
            if(style == 5)
            {
                if(digit <= 0 && place != 1)
                {
                    if(hasNonZeroDigit(value, place, places))
                    {
                        canvas.drawSpriteRegion(mediumDigits, digit * 6, 0, 6, 8, x + 8 * (places - place), y, 0, 0, 0, 0);
                    }
                } else
                {
                    canvas.drawSpriteRegion(mediumDigits, digit * 6, 0, 6, 8, x + 8 * (places - place), y, 0, 0, 0, 0);
                }
            } else
            if(style == 2 || style == 3)
            {
                if(digit <= 0 && place != 1)
                {
                    if(hasNonZeroDigit(value, place, places))
                    {
                        if(style == 2)
                        {
                            // Style 2 packs digits left to right at 5 px, so hidden zeros leave no
                            // gap.
                            canvas.drawSpriteRegion(iconImages[5], digit * 5, 0, 5, 10, x + 5 * drawnDigitCount, y, 0, 0, 0, 0);
                            drawnDigitCount++;
                        } else
                        {
                            // Style 3 places each digit by position, ending at k-5. Hidden zeros
                            // leave a blank on the left, which keeps the number right-aligned.
                            canvas.drawSpriteRegion(iconImages[5], digit * 5, 0, 5, 10, x - 5 * place, y, 0, 0, 0, 0);
                        }
                    }
                } else
                if(style == 2)
                {
                    canvas.drawSpriteRegion(iconImages[5], digit * 5, 0, 5, 10, x + 5 * drawnDigitCount, y, 0, 0, 0, 0);
                    drawnDigitCount++;
                } else
                {
                	canvas.drawSpriteRegion(iconImages[5], digit * 5, 0, 5, 10, x - 5 * place, y, 0, 0, 0, 0);
                }
            }
            digit = rest;
        }

    }

    private void drawStatusPanel()
    {
        if(guardKey8 != (hashLookup(stringTable[8]) - keyOffset) ) {
            return;
        }
        canvas.fillScreen(0x7f7668);
        canvas.drawTextAligned(0, "\u4EBA\u7269\u597D\u611F\u5EA6", 64, 16, 0);
        // The three level rows sit 40 px apart.
        canvas.drawTextAligned(0x363837, "\u72F1\u53CB\uFF1A", 2, 25, 99);
        canvas.drawTextAligned(0x363837, "\u72F1\u8B66\uFF1A", 2, 65, 99);
        canvas.drawTextAligned(0x363837, "\u53A8\u5E08\uFF1A", 2, 105, 99);
        canvas.drawTextAligned(0x363837, (player.cellmateLevel + 1) + "\u7EA7", 40, 25, 99);
        canvas.drawTextAligned(0x363837, (player.guardLevel + 1) + "\u7EA7", 40, 65, 99);
        canvas.drawTextAligned(0x363837, (player.chefLevel + 1) + "\u7EA7", 40, 105, 99);
        if(player.cellmateLevel < 9)
        {
            // Progress is shown as the stat gained since the current level's start, over that
            // level's goal. It is hidden at level 9 and above. The table rows are 1 for cellmate,
            // 0 for guard and 2 for chef; these do not follow the stats order 2, 3, 4.
            canvas.drawTextAligned(0x363837, (player.stats[2] - player.levelStart[1][player.cellmateLevel]) + "/" + player.levelGoal[1][player.cellmateLevel], 70, 25, 99);
        }
        if(player.guardLevel < 9)
        {
            canvas.drawTextAligned(0x363837, (player.stats[3] - player.levelStart[0][player.guardLevel]) + "/" + player.levelGoal[0][player.guardLevel], 70, 65, 99);
        }
        if(player.chefLevel < 9)
        {
            canvas.drawTextAligned(0x363837, (player.stats[4] - player.levelStart[2][player.chefLevel]) + "/" + player.levelGoal[2][player.chefLevel], 70, 105, 99);
        }
        canvas.drawBottomRightButton();
    }


    private void drawSlotGrid()
    {
        if(guardKey19 != (hashLookup(stringTable[19]) - keyOffset)) {
            return;
        }
        canvas.fillScreen(0x3f3f3d);
        for(int i = 0; i < 2; i++)
        {
            for(int j = 0; j < 3; j++)
            {
                // Entries are laid out column-major in 2 columns of 3, so the index is i*3+j. An
                // itemUnlocked value of 0 draws the entry white; any other value draws it grey.
                if(itemUnlocked[actionTypes[i * 3 + j]] == 0 )
                {
                    canvas.drawTextAligned(0xffffff, actionNames[i * 3 + j], 15 + i * 60, 30 + j * 30, 99);
                } else
                {
                    canvas.drawTextAligned(0x8d8d8d, actionNames[i * 3 + j], 15 + i * 60, 30 + j * 30, 99);
                }
            }

        }

        // The cursor uses the same layout. For example, counters[1]=4 puts it in column 1 (x=65),
        // row 1 (y=60).
        canvas.drawImageFrame(cursorImage, 5 + (counters[1] / 3) * 60, 30 + counters[1] % 3 * 30, 0, Sprite.TRANS_ROT90, 0, 0);
        // The dialog is drawn after the grid and before the buttons, so it sits over the grid.
        if(confirming) {
            if (command == 7 || command == 15) {
                drawDialog();
            }
        }
        canvas.drawBottomLeftButton();
        canvas.drawBottomRightButton();
    }


    private void drawShop()
    {
        if(guardKey14 != (hashLookup(stringTable[14]) - keyOffset) ) {
            return;
        }
        canvas.fillScreen(0x7f7668);
        // countMode is only recomputed on screen 28. On other screens it keeps its last value.
        if(gameState == 28)
        {
            if(menuMode == 0)
            {
                countMode = 0;
            } else
            {
                countMode = 1;
            }
        }
        if(countMode == 1)
        {
            canvas.drawLineOffset(0x222933, 43, 16, 43, 127);
            canvas.drawLineOffset(0x222933, 43, 99, 128, 99);
            canvas.drawLineOffset(0x222933, 48, 19, 48, 88);
            canvas.drawLineOffset(0x222933, 48, 88, 124, 88);
            canvas.drawLineOffset(0x222933, 48, 19, 124, 19);
            canvas.drawLineOffset(0x222933, 124, 19, 124, 88);
            canvas.drawLineOffset(0x222933, 43, 93, 127, 93);
            canvas.drawLineOffset(0x9e9381, 43, 100, 127, 100);
            canvas.drawLineOffset(0x9e9381, 44, 16, 44, 127);
            canvas.drawLineOffset(0x9e9381, 44, 94, 127, 94);
            canvas.fillRectOffset(0x5a564e, 3, 24, 20, 78);
            canvas.fillRectOffset(0x5a564e, 48, 19, 75, 68);
        } else
        {
            canvas.drawLineOffset(0x222933, 5, 24, 5, 103);
            canvas.drawLineOffset(0x222933, 5, 24, 25, 24);
            canvas.drawLineOffset(0x222933, 5, 103, 25, 103);
            canvas.drawLineOffset(0x222933, 29, 16, 29, 111);
            canvas.drawLineOffset(0x222933, 30, 16, 30, 127);
            canvas.drawLineOffset(0x222933, 34, 18, 123, 18);
            canvas.drawLineOffset(0x222933, 35, 18, 35, 88);
            canvas.drawLineOffset(0x222933, 35, 88, 123, 88);
            canvas.drawLineOffset(0x222933, 29, 93, 127, 93);
            canvas.drawLineOffset(0x222933, 123, 18, 123, 88);
            canvas.drawLineOffset(0x9e9381, 127, 16, 127, 95);
            canvas.drawLineOffset(0x9e9381, 26, 24, 26, 103);
            canvas.drawLineOffset(0x9e9381, 30, 16, 38, 16);
            canvas.drawLineOffset(0x9e9381, 29, 16, 38, 16);
            canvas.drawLineOffset(0x9e9381, 92, 16, 127, 16);
            canvas.drawLineOffset(0x9e9381, 30, 94, 127, 94);
            canvas.fillRectOffset(0x5a564e, 35, 18, 87, 69);
            canvas.fillRectOffset(0x5a564e, 3, 24, 20, 78);
        }
        canvas.drawLineOffset(0x222933, 1, 1, 128, 1);
        canvas.drawLineOffset(0x222933, 39, 16, 92, 16);
        canvas.drawLineOffset(0x222933, 92, 15, 128, 15);
        canvas.drawLineOffset(0x222933, 1, 1, 1, 128);
        canvas.drawLineOffset(0x222933, 92, 15, 128, 15);
        canvas.drawLineOffset(0x222933, 1, 15, 38, 15);
        canvas.drawLineOffset(0x222933, 128, 1, 128, 111);
        canvas.drawLineOffset(0x222933, 1, 128, 128, 128);
        canvas.drawLineOffset(0x9e9381, 2, 2, 38, 2);
        canvas.drawLineOffset(0x9e9381, 2, 2, 2, 111);
        canvas.drawLineOffset(0x9e9381, 93, 2, 127, 2);
        canvas.drawLineOffset(0x9e9381, 127, 2, 127, 14);
        canvas.drawLineOffset(0x9e9381, 127, 2, 127, 111);
        // shopRowEnd becomes the exclusive end index of a window of at most 4 rows. For example, 7
        // items with scrollOffset 2 draw indexes 2 to 5.
        shopRowEnd = itemList.size();
        if(shopRowEnd - scrollOffset >= 4)
        {
            shopRowEnd = 4 + scrollOffset;
        }
        if(menuMode != 0) {
        }
        shopRowOffsetX = 0;
        if(menuMode == 0)
        {
            canvas.drawTextAligned(0, "\u5546\u5E97", 64, 14, 0);
        } else
        if(menuMode == 1)
        {
            canvas.drawTextAligned(0, "\u9053\u5177", 64, 14, 0);
        } else
        {
            canvas.drawTextAligned(0, "\u8D60\u4E8E", 64, 14, 0);
        }
        for(int index = scrollOffset; index < shopRowEnd; index++)
        {
            // Rows are spaced 19 px apart starting at y=26. Slot 0 selects the icon and slot 1
            // holds the count or price.
            int array[] = (int[])itemList.elementAt(index);
            canvas.drawImageAt(itemIcons[array[0]], 4 + shopRowOffsetX, 26 + 19 * (index - scrollOffset), 0, 0, 0);
            if(index == counters[1])
            {
                canvas.drawRectOffset(0xff00, 4 + shopRowOffsetX, 26 + 19 * (index - scrollOffset), 16, 16);
                canvas.drawColumnText(daojuTable[array[0]][0], 25, 0x363837, 0);
            }
            if(countMode != 0)
            {
                // Column 12 of mediumDigits is drawn before the count. The count is drawn as two
                // digits, with the tens digit only when non-zero, so it must stay below 100.
                canvas.drawSpriteRegion(mediumDigits, 6 * 12, 0, 6, 8, 24, (26 + 19 * (index - scrollOffset)) + 4, 0, 0, 0, 0);
                if(array[1] / 10 > 0)
                {
                	canvas.drawSpriteRegion(mediumDigits, (array[1] / 10) * 6, 0, 6, 8, 30, (26 + 19 * (index - scrollOffset)) + 4, 0, 0, 0, 0);
                }
                canvas.drawSpriteRegion(mediumDigits, (array[1] % 10) * 6, 0, 6, 8, 36, (26 + 19 * (index - scrollOffset)) + 4, 0, 0, 0, 0);
            }
        }

        canvas.drawImageFrame(buttonImages[6], 8, 105, 0, 0, 0, 0);
        canvas.drawImageFrame(buttonImages[6], 8, 17, 0, Sprite.TRANS_MIRROR_ROT180, 0, 0);
        if(menuMode == 0)
        {
            canvas.drawTextAligned(0xbeb7ae, "\u91D1\u94B1", 42, 47 + 48, 99);
            canvas.drawTextAligned(0xbeb7ae, "\u4EF7\u683C", 42, 64 + 48, 99);
            drawNumber(player.stats[8], 5, 80, 47 + 48, 1);
            // This reads priceTable directly by cursor index. That is valid because in menuMode 0,
            // itemList holds priceTable rows in the same order.
            drawNumber(priceTable[counters[1]][1],  5, 60, 65 + 48, 0);
        } else
        {
            canvas.drawTextAligned(0xbeb7ae, "\u91D1\u94B1", 46, 54 + 48, 99);
            drawNumber(player.stats[8], 5, 80, 55 + 48, 1);
        }
        if(confirming) {
            if (command == 7 || command == 15) {
                drawDialog();
            }
        }
        canvas.drawBottomLeftButton();
        canvas.drawBottomRightButton();
    }

    /**
     * Draws a box of height i centred near x=64 that widens by 11 px per side for each step of
     * counters[41]. For example, step 2 gives x=44 and width 40, and step 6 covers the full 128
     * px.
     */
    public final void drawTopBox(int height)
    {
    	if (guardKey14 != (hashLookup(stringTable[14]) - keyOffset)) {
	        return;
        }
        canvas.fillRectOffset(0x3f5267, 66 - counters[41] * 11, 0, 128 - (66 - counters[41] * 11) * 2, height);
        canvas.drawRectOffset(0, 66 - counters[41] * 11, 0, 128 - (66 - counters[41] * 11) * 2, height);
    }

    public final void drawPlayer()
    {
    	if (guardKey9 != (hashLookup(stringTable[9]) - keyOffset)) {
	        return;
	    }
        // The hero box is recomputed before drawing, even on frames where blinking hides the
        // player.
        computeHeroBox();
        if(heroVisible)
        {
            // while blinking, the player is only drawn on odd frames or in state 7
            if(blinkEnabled)
            {
                if(counters[10] % 2 == 0 && playerState[3] != 7)
                {
                    return;
                }
            }
            // Screen 25 draws the player in screen coordinates. On every other screen, the camera
            // position and the four shake offsets are applied.
            if(gameState != 25)
            {
                // Slot 4 equal to 1 draws the frame as is. Any other value goes through
                // drawImageFrame mirrored.
                if(playerState[4] == 1)
                {
                    canvas.drawImageAt(characterImages[0][playerState[5]], playerState[1], playerState[2], Graphics.BOTTOM | Graphics.LEFT, -cameraX + hitboxOffsetX + heroOffsetX, -cameraY + heroOffsetY + heroShakeY);
                } else
                {
                    canvas.drawImageFrame(characterImages[0][playerState[5]], playerState[1], playerState[2], Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_MIRROR, -cameraX + hitboxOffsetX + heroOffsetX, -cameraY + heroOffsetY + heroShakeY);
                }
            } else
            if(playerState[4] == 1)
            {
                canvas.drawImageAt(characterImages[0][playerState[5]], playerState[1], playerState[2], Graphics.BOTTOM | Graphics.LEFT, 0, 0);
            } else
            {
                canvas.drawImageFrame(characterImages[0][playerState[5]], playerState[1], playerState[2], Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_MIRROR, 0, 0);
            }
        }
    }

    private void drawNpcs() {
        if (guardKey6 != hashLookup(stringTable[6]) - keyOffset) {
            return;
        }
        for (int i = 0; i < npcs.length; i++) {
            // The draw is skipped when column 12 is negative. Horizontal culling keeps x within
            // [cameraX-45, cameraX+128].
            if (npcs[i][12] >= 0 && npcs[i][1] <= cameraX + 128 && npcs[i][1] + 45 >= cameraX) {
                if (npcs[i][4] == 1) {
                    // characterImages rows are offset by 2 from the type stored in column 0.
                    // Column 5 is the frame.
                    canvas.drawImageAt(characterImages[npcs[i][0] + 2][npcs[i][5]], npcs[i][1],
                            npcs[i][2], Graphics.BOTTOM | Graphics.LEFT, -cameraX, -cameraY);
                } else {
                    canvas.drawImageFrame(characterImages[npcs[i][0] + 2][npcs[i][5]], npcs[i][1],
                            npcs[i][2], Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_MIRROR, -cameraX, -cameraY);
                }
                if (npcs[i][16] == 1 && !frozen) {
                    canvas.drawImageAt(buttonImages[0], npcs[i][1] + 8, npcs[i][2] - 50, 0, -cameraX,
                            -cameraY);
                }
            }
        }
    }

    private void drawEnemy(int index) {
        if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) {
            return;
        }
        // Returns early when column 10 is 0, column 5 is -1, or state (column 12) is negative or
        // 11.
        if (enemies[index][10] == 0 || (enemies[index][5] == -1) || enemies[index][12] < 0 || enemies[index][12] == 11) {
            return;
        }
        // Culling uses a 64 px margin on both sides of the 128 px view. Vertically, the sprite's
        // bottom y must lie in the view, allowing 64 px above.
        if ((enemies[index][1] <= cameraX + 128 + 64) && (enemies[index][1] >= cameraX - 64)
                && (enemies[index][2] >= cameraY && enemies[index][2] - 64 <= cameraY + viewHeight)) {
            if (enemies[index][0] >= 0 && enemies[index][10] > 0
                    && (enemies[index][12] != 11) && (enemies[index][5] != -1)) {
                enemyWidth = frameWidths[enemies[index][0] + 2][enemies[index][5]];
                enemyHeight = frameHeights[enemies[index][0] + 2][enemies[index][5]];
            }
            // enemyOffsetY is reset on every call, so the vertical draw offset is cameraY alone.
            enemyOffsetY = 0;
            if ((levelKinds[level] == 2) && (null != enemyTargetX) && (enemies[index][12] != 10)
                    && (enemies[index][12] != 11) && (enemies[index][12] != 5)) {
                computeEnemyRange(index);
                if (enemies[index][4] == 0) {
                    canvas.drawImageAt(bulletImage, enemyTargetX[index], enemies[index][2] + 4,
                            Graphics.BOTTOM | Graphics.LEFT,
                            -cameraX, -cameraY);
                } else {
                    canvas.drawImageFrame(bulletImage, enemyTargetX[index], enemies[index][2] + 4,
                            Graphics.BOTTOM | Graphics.RIGHT,
                            Sprite.TRANS_MIRROR, -cameraX, -cameraY);
                }
            }
            if (enemies[index][4] == 1)// face to right
            {
                canvas.drawImageAt(characterImages[enemies[index][0] + 2][enemies[index][5]], enemies[index][1],
                        enemies[index][2], Graphics.BOTTOM | Graphics.LEFT,
                        -cameraX + enemyOffsetX, -cameraY + enemyOffsetY);
            } else// face to left
            {
                // When mirrored, x is shifted by the frame-0 width minus this frame's width so the
                // right edge stays fixed. Frame 0 at 30 px and this frame at 24 px gives x+6.
                canvas.drawImageFrame(characterImages[enemies[index][0] + 2][enemies[index][5]],
                        enemies[index][1] + frameWidths[enemies[index][0] + 2][0] - enemyWidth, enemies[index][2],
                        Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_MIRROR, -cameraX + enemyOffsetX, -cameraY + enemyOffsetY);
            }
            // The marker sits 5 px above the sprite's top.
            if ((enemies[index][12] == 2 || enemies[index][12] == 9 || (counters[27] == 1)) && enemies[index][0] != 3) {
                canvas.drawImageAt(buttonImages[0], enemies[index][1] + 15, enemies[index][2] - enemyHeight - 5,
                        Graphics.BOTTOM | Graphics.HCENTER, -cameraX + enemyOffsetX, -cameraY + enemyOffsetY);
            }
            if (enemies[index][12] == 5 && enemies[index][16] >= 30 || enemies[index][12] == 6) {
                canvas.drawImageAt(buttonImages[1], enemies[index][1] + 15, enemies[index][2] - enemyHeight - 5,
                        Graphics.BOTTOM | Graphics.HCENTER, -cameraX + enemyOffsetX, -cameraY + enemyOffsetY);
            }
        }
    }

    private void drawPoliceCar() {
        if (guardKey6 != hashLookup(stringTable[6]) - keyOffset) {
            return;
        }
        if (inBattle) {
            canvas.drawImageAt(policeCarImages[2 + mount[3]], mount[1], mount[2], Graphics.BOTTOM | Graphics.LEFT, -cameraX,
                    -cameraY);

            if (enemyState == 0) {
                canvas.drawImageAt(policeCarImages[mount[3]], playerState[1], playerState[2], Graphics.BOTTOM | Graphics.LEFT, -cameraX,
                        -cameraY);
            }
        }
    }

    private void drawPickups() {
        if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) {
            return;
        }
        if (null != pickups) {
            for (int i = 0; i < pickups.length; i++) {
                if (pickups[i][1] + 32 >= cameraX && pickups[i][1] <= cameraX + 128
                        && pickups[i][2] >= cameraY && pickups[i][2] - 32 <= cameraY + viewHeight) {
                    if (pickups[i][0] == 8) { // 跳板
                        // Type 8 is drawn only while column 3 is non-negative.
                        if (pickups[i][3] >= 0) {
                            canvas.drawImageAt(itemIcons[8], pickups[i][1], pickups[i][2],
                                    Graphics.BOTTOM | Graphics.LEFT, -cameraX, -cameraY);
                        }
                    } else if (pickups[i][0] == 23) {
                        canvas.drawImageAt(effectImages[0], pickups[i][1], pickups[i][2],
                                Graphics.BOTTOM | Graphics.LEFT, -cameraX, -cameraY);
                    }
                }
            }
            // The marker is drawn 64 px above the trigger entry. triggerIndex must index
            // pickups.
            if (hasAction && areaType == 0) {
                canvas.drawImageAt(effectImages[0], pickups[triggerIndex][1] + 4, pickups[triggerIndex][2] - 64,
                        0, -cameraX, -cameraY);
            }
        }
    }

    private void drawActionColumn() {
        if (guardKey7 != hashLookup(stringTable[7]) - keyOffset) {
            return;
        }
        if (actionColumnOpen) {
            // Pattern lists of length 3 use a tighter layout. Other lengths start 30 px higher,
            // minus 16. Rows are 16 px apart and the cursor row is columnCounters[1].
            if (npcActions[npcs[talkNpc][10]].length == 3) {
                canvas.drawImageAt(optionIcons[8], npcs[talkNpc][1], npcs[talkNpc][2] - 60 - 3, 0,
                        -cameraX, -cameraY);
                canvas.drawImageFrame(optionIcons[8], npcs[talkNpc][1], npcs[talkNpc][2] - 60 + 48, 0, Sprite.TRANS_MIRROR_ROT180,
                        -cameraX, -cameraY);
                for (int i = 0; i < npcActions[npcs[talkNpc][10]].length; i++) {
                    canvas.drawImageAt(optionIcons[9], npcs[talkNpc][1],
                            npcs[talkNpc][2] - 60 + (i) * 16, 0, -cameraX, -cameraY);
                    canvas.drawImageAt(optionIcons[npcActions[npcs[talkNpc][10]][i]],
                            npcs[talkNpc][1] + 12, npcs[talkNpc][2] - 60 + 3
                                    + (i) * 16,
                            0, -cameraX, -cameraY);
                }
                canvas.drawImageAt(optionIcons[7], npcs[talkNpc][1] + 4,
                        npcs[talkNpc][2] - 60 + (columnCounters[1]) * 16 + 3, 0, -cameraX,
                        -cameraY);
            } else {
                canvas.drawImageAt(optionIcons[8], npcs[talkNpc][1], npcs[talkNpc][2] - 60 - 30 + 16 - 3,
                        0, -cameraX, -cameraY);
                canvas.drawImageFrame(optionIcons[8], npcs[talkNpc][1], npcs[talkNpc][2] - 60 - 30 + 80, 0,
                        Sprite.TRANS_MIRROR_ROT180, -cameraX, -cameraY);
                for (int i = 0; i < npcActions[npcs[talkNpc][10]].length; i++) {
                    canvas.drawImageAt(optionIcons[9], npcs[talkNpc][1], npcs[talkNpc][2] - 60 - 30 + 16
                            + (i) * 16, 0, -cameraX, -cameraY);
                    canvas.drawImageAt(optionIcons[npcActions[npcs[talkNpc][10]][i]],
                            npcs[talkNpc][1] + 12, npcs[talkNpc][2] - 60 - 30 + 16 + 3
                                    + (i) * 16,
                            0, -cameraX, -cameraY);
                }
                canvas.drawImageAt(optionIcons[7], npcs[talkNpc][1] + 4,
                        npcs[talkNpc][2] - 60 - 30 + 16 + (columnCounters[1]) * 16 + 3, 0, -cameraX,
                        -cameraY);
            }
            return;
        }

        if (workBoxOpen) {
            canvas.fillRectOffset(0, 31, viewHeight / 2 - 31, 66, 62);
            canvas.fillRectOffset(0xe3e3e3, 32, viewHeight / 2 - 30, 64, 60);
            if (talkNpc == 5) {
                for (int i = 0; i < 2; i++) {
                    // Values 0-3 are enabled labels drawn in blue. Values 4-7 draw label value-4
                    // in grey as a disabled choice, so labels must hold at least 4 entries. The
                    // fight's 9 leaves its row empty.
                    if (guardJobs[i] < 4) {
                        canvas.drawTextAligned(0xff, workNames[guardJobs[i]], 64, viewHeight / 2 - 8 + i * 30,
                                0);
                    } else if (guardJobs[i] < 8) {
                        canvas.drawTextAligned(0x808080, workNames[guardJobs[i] - 4], 64,
                                viewHeight / 2 - 8 + i * 30, 0);
                    }
                }
            } else {
                for (int i = 0; i < 2; i++) {
                    if (chefJobs[i] < 4) {
                        canvas.drawTextAligned(0xff, workNames[chefJobs[i]], 64, viewHeight / 2 - 8 + i * 30,
                                0);
                    } else {
                        canvas.drawTextAligned(0x808080, workNames[chefJobs[i] - 4], 64,
                                viewHeight / 2 - 8 + i * 30, 0);
                    }
                }
            }
            // The cursor box moves 30 px per choice, matching the row spacing above.
            canvas.drawRectOffset(0xff0000, 35, viewHeight / 2 - 8 - 16 + columnCounters[1] * 30, 56,
                    20);
        }
    }

    private void drawHud() {
        if (guardKey1 != hashLookup(stringTable[1]) - keyOffset) {
            return;
        }
        if (gameState == 13) {
            if (areaType == 1) {
                canvas.drawImageAt(iconImages[1], 0, 0, 0, 0, 0);
                canvas.drawImageAt(iconImages[2], 75, 0, 0, 0, 0);
                canvas.drawImageAt(iconImages[imageOrder[activeSlot] - 2],
                        97, 4, 0, 0, 0);

                // The numbers come from a strip of 5x7 digit glyphs, where glyph d starts at
                // source x d*5. At calendarDay 365, 365/30+1 = 13 gives the digits 1 and 3, and
                // 365%30+1 = 6 gives the glyph at x 30.
                if ((calendarDay / 30 + 1) < 10) {
                    canvas.drawSpriteRegion(smallDigits, (calendarDay / 30 + 1) * 5, 0, 5, 7, 9, 5, 0,
                            0, 0, 0);
                } else {
                    canvas.drawSpriteRegion(smallDigits, ((calendarDay / 30 + 1) / 10) * 5, 0, 5, 7, 24, 5, 0,
                            0, 0, 0);
                    canvas.drawSpriteRegion(smallDigits, ((calendarDay / 30 + 1) % 10) * 5, 0, 5, 7, 10, 5, 0, 0,
                            0, 0);
                }
                if (calendarDay % 30 + 1 < 10) {
                    canvas.drawSpriteRegion(smallDigits, (calendarDay % 30 + 1) * 5, 0, 5, 7, 32, 5, 0, 0, 0,
                            0);
                } else {
                    canvas.drawSpriteRegion(smallDigits, ((calendarDay % 30 + 1) / 10) * 5, 0, 5, 7, 28, 5, 0, 0,
                            0, 0);
                    canvas.drawSpriteRegion(smallDigits, ((calendarDay % 30 + 1) % 10) * 5, 0, 5, 7, 34, 5, 0, 0,
                            0, 0);
                }
            } else {
                canvas.drawImageAt(iconImages[0], 0, 0, 0, 0, 0);
                // The bar width is health/2 pixels.
                canvas.fillRectOffset(0xc01c0e, 3, 8, health / 2, 3);
            }
        }
    }

    private void drawBanner() {
        if (guardKey8 != hashLookup(stringTable[8]) - keyOffset) {
            return;
        }
        if (bannerVisible) {
            //横幅
            if (bannerType != -2 && bannerType != -4) {
                bannerScale = 1;
            } else {
                if (bannerType == -2) {
                    bannerScale = 2;
                } else {
                    bannerScale = 4;
                }
            }
            canvas.drawRectOffset(0, 0, viewHeight / 2 - 5 - counters[45] * 4 * bannerScale, 127, 9 + counters[45] * 8 * bannerScale);
            canvas.fillRectOffset(0x767976, 1, viewHeight / 2 - counters[45] * 4 * bannerScale - 3, 126,
                    7 + counters[45] * 8 * bannerScale);
            // Text is drawn only once the banner is fully open. A non-negative bannerType indexes
            // menuLabels.
            if (counters[45] == 3) {
                if (bannerType >= 0) {
                    canvas.drawCenteredText(0x2a2a2a, "获得" + menuLabels[bannerType], 0, 0);
                } else {
                    if (bannerType == -2 || bannerType == -4) {
                        if (bannerType == -2) {
                            canvas.drawCenteredText(0x2a2a2a, message, 0, 8);
                            canvas.drawCenteredText(0x2a2a2a, hint, 0, -8);
                        } else if (bannerType == -4) {
                            canvas.drawCenteredText(0x2a2a2a, message, 0, 32);
                            canvas.drawCenteredText(0x2a2a2a, hint, 0, 10);
                            canvas.drawCenteredText(0x2a2a2a, statusText, 0, -12);
                            canvas.drawCenteredText(0x2a2a2a, storyText, 0, -34);
                        }
                    } else {
                        canvas.drawCenteredText(0x2a2a2a, message, 0, 0);
                    }
                }
            }
            // 上边框
            canvas.fillRectOffset(0xaea9a9, 1, viewHeight / 2 - 5 - counters[45] * 4 * bannerScale + 1, 127, 2);

            // 下边框
            canvas.fillRectOffset(0xaea9a9, 1, viewHeight / 2 + 4 + counters[45] * 4 * bannerScale - 2, 127, 2);
        }
    }

    private void drawDialog() {
        if (guardKey18 != hashLookup(stringTable[18]) - keyOffset) {
            return;
        }
        if (confirming) {
            canvas.drawRectOffset(0, 3, viewHeight / 2 - 5 - counters[45] * 4, 122,
                    9 + counters[45] * 8);
            canvas.fillRectOffset(0x737973, 4, viewHeight / 2 - counters[45] * 4 - 2, 121, counters[45] * 8 + 4);
            // 左边框
            canvas.fillRectOffset(0xb7b3a6, 4, viewHeight / 2 - counters[45] * 4 - 2, 2,
                    counters[45] * 8 + 4);
            // 右边框
            canvas.fillRectOffset(0xb7b3a6, 122, viewHeight / 2 - counters[45] * 4 - 2, 2,
                    counters[45] * 8 + 4);
            // Text and choices appear only when the dialog is fully open (counters[45] = 6), at a
            // height of 9 + 6*8 = 57.
            if (counters[45] == 6) {
                if (dialogStatus == 100) {
                    canvas.drawCenteredText(0x2a2a2a, message, 10, 10);
                    canvas.drawCenteredText(0x2a2a2a, Integer.toString(quantity), -16, 10);
                    canvas.drawImageAt(buttonImages[6], 76, viewHeight / 2 + 8 - 4, 0, 0, 0);
                    canvas.drawImageFrame(buttonImages[6], 76, viewHeight / 2 + 8 - 32, 0, Sprite.TRANS_ROT180, 0,
                            0);
                } else {
                    canvas.drawCenteredText(0x2a2a2a, message, 0, 13);
                }
                if (choiceIndex != 0 && gameState == 25) {
                    if (choiceIndex == 1 && gameState == 25) {
                        canvas.drawCenteredText(0x2a2a2a, "手动", 35, -14);
                        canvas.drawCenteredText(0x2a2a2a, "自动", -35, -14);
                        // counters[64] (0 or 1) moves the cursor 70 px. Here it sits at x 0 or 70;
                        // for the yes/no choice below it sits at x 5 or 75.
                        canvas.drawImageAt(buttonImages[5], counters[64] * 70, viewHeight / 2 + 8 + 14, Graphics.BOTTOM | Graphics.LEFT, 0, 0);
                    }
                } else {
                    canvas.drawCenteredText(0x2a2a2a, "是", 35, -14);
                    canvas.drawCenteredText(0x2a2a2a, "否", -35, -14);
                    canvas.drawImageAt(buttonImages[5], 29 + counters[64] * 70 - 24, viewHeight / 2 + 8 + 14, Graphics.BOTTOM | Graphics.LEFT, 0, 0);
                }
            }
            canvas.fillRectOffset(0xb7b3a6, 4, viewHeight / 2 - 5 - counters[45] * 4 + 1, 120, 2);
            canvas.fillRectOffset(0xb7b3a6, 4, viewHeight / 2 + 4 + counters[45] * 4 - 2, 120, 2);
        }
    }

    private void showDialog(String message, int status) {
        if (guardKey14 != hashLookup(stringTable[14]) - keyOffset) {
            return;
        }
        confirming = true;
        this.message = message;
        // Only statuses 0 and 100 freeze the game behind the dialog. Other statuses keep it
        // running.
        if (status == 0 || status == 100) {
            frozen = true;
        }
        dialogStatus = status;
    }

    private void updateBanner() {
        if (guardKey13 != hashLookup(stringTable[13]) - keyOffset) {
            return;
        }
        if (bannerVisible) { //横幅开关
            // counters[45] is the open height step and counters[46] the hold timer. The banner
            // opens over 3 ticks to height 3, holds until counters[46] reaches 12 (20 for type
            // -2), then closes one step per tick. It hides when counters[45] returns to 0.
            if (counters[46] == 0) {
                counters[45]++;
                if (counters[45] >= 3) {
                    counters[46] = 1;
                    counters[45] = 3;
                }
            } else {
                counters[46]++;
                // counters[46] keeps growing while the banner closes, so the hold test stays true
                // and counters[45] keeps decreasing.
                if ((bannerType != -2 && counters[46] >= 12) || (bannerType == -2 && counters[46] >= 20)) {
                    counters[45]--;
                    if (counters[45] == 0) {
                        counters[46] = 0;
                        bannerVisible = false; //横幅开关
                        confirmMode = false;
                        if (bannerType == -100) { //游戏结束请求保存分数
                            frozen = false;
                            {
                                // Save failures are swallowed, so the score is still computed and
                                // shown even when saving fails.
                                try {
                                    packGameState(0);
                                    saveHighScore(1);
                                } catch (Exception e) {
                                }
                            }
                            // Sums highScores[0..8], but only highScores[2] is divided by 5
                            // (integer division), then multiplies by 8. The short values are
                            // widened to int. With all nine entries at 10: 10+10+2+60 = 82, and
                            // 82*8 = 656.
                            miniGameScore = (((highScores[0] + highScores[1] + highScores[2] / 5) + highScores[3]
                                    + highScores[4] + highScores[5] + highScores[6]
                                    + highScores[7] + highScores[8])
                                    * 8);
                            affinityScore = highScores[9];
                            totalScore = miniGameScore + affinityScore;
                            // Integer math truncates. With miniGameScore 656 and affinityScore 10, 656*5/100
                            // = 32, plus 10*2 = 52.
                            qqScore = miniGameScore * 5 / 100 + affinityScore * 2;
                            // The record screen (35) is entered only when the new value strictly
                            // beats highScore. A tie or a lower value falls through to
                            // player.finish() below.
                            if (qqScore > highScore) {
                                gameState = 35;
                                // texts is cleared before reloading, so if loading throws it
                                // stays null rather than keeping the previous table.
                                texts = null;
                                // 加载历史最高分提示信息
                                new TextLoader(openResource(getClass(), "/jf.txt"));
                                texts = TextLoader.loadTable("/jf.txt");
                                //第几条信息
                                counters[42] = 0;
                                counters[1] = 0;
                                savedState = 13;
                                highScore = qqScore;
                            }
                            if (gameState != 35) {
                                player.finish();
                            }
                        }
                    }
                }
            }
        }
        // The confirm dialog shares counters[45] with the banner. Here it grows to 6 and is never
        // reduced.
        if (confirming) {
            if (counters[45] < 6) {
                counters[45]++;
            }
        }
    }

    public final void setBannerType(int type) {
        if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) {
            return;
        }
        bannerVisible = true; //横幅
        bannerType = type;
    }

    public final void drawTimeLeft(int limit, int elapsed, int cy) {
        if (guardKey15 != hashLookup(stringTable[15]) - keyOffset) {
            return;
        }
        canvas.drawImageAt(buttonImages[4], 64, 36 + cy, Graphics.BOTTOM | Graphics.HCENTER, 0, 0);
        canvas.drawSpriteRegion(smallDigits, 0, 0, 5, 7, 52, 25 + cy, 0, 0,
                0, 0);
        canvas.drawSpriteRegion(smallDigits, 50, 0, 5, 7, 58, 25 + cy, 0, 0,
                0, 0);

        // Only the hundreds and tens digits of limit - elapsed are drawn. For 345 they are 3
        // (source x 15) and 4 (source x 20). Glyphs 0 and 10 are always drawn first.
        canvas.drawSpriteRegion(smallDigits, (limit - elapsed) / 100 * 5, 0, 5, 7, 64, 25 + cy,
                0, 0, 0, 0);
        canvas.drawSpriteRegion(smallDigits, (limit - elapsed) / 10 % 10 * 5, 0, 5, 7, 72,
                25 + cy, 0, 0, 0, 0);


    }

    private void drawHazards() {
        if (guardKey18 != hashLookup(stringTable[18]) - keyOffset) {
            return;
        }
        if (null != objects) {
            for (int j = 0; j < objects.length; j++) {
                if (objects[j][0] == 23 || objects[j][0] == 24) {
                    // Each hazard has two frames per phase, and counters[33] selects the phase.
                    canvas.drawImageAt(backgroundImages[2][objects[j][3] + (counters[33] * 2)],
                            objects[j][1], objects[j][2] - hazardOffsetY, 0, -cameraX,
                            -cameraY);
                }
            }
        }
    }

    private void paintFrame() {
        if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) {
            return;
        }
        if (areaType == 1 && areaMaps[activeSlot] == 2) {
            canvas.fillScreen(0xdbffff);
        } else {
            canvas.fillScreen(0);
        }
        if (areaType == 0 || (areaType == 1 && areaMaps[activeSlot] != -1)) {

            // Layer order matters here: world, pieces, enemies, players, player, hazards, HUD,
            // panels. After them come the overlays, then banner and dialog.
            drawWorld();
            drawPickups();
            if (null != enemies) {
                // Enemies are drawn from the last index to the first, so lower indices end up on
                // top.
                for (int i = enemies.length - 1; i >= 0; i--) {
                    drawEnemy(i);
                }
            }
            if (areaType == 1 && !eventActive) {
                drawNpcs();
            }
            if (areaType == 1 && !eventActive) {
                if (npcMarkerVisible) {
                    if (!actionColumnOpen) {
                        canvas.drawImageAt(effectImages[0], npcs[talkNpc][1] + 5, npcs[talkNpc][2] - 50, Graphics.BOTTOM | Graphics.LEFT,
                                -cameraX, -cameraY);
                    }
                }
            }
            if (!heroHidden && !inBattle) {
                drawPlayer();
            }

            drawHazards();
            drawHud();
            drawActionColumn();
            if (inBattle) {
                drawPoliceCar();
            }
            if (purchased[0] == 1) {
                canvas.drawImageAt(statusBarImage, 0, screenHeight - 12, 0, 0, 0);
            }
            canvas.drawBottomRightIcon();
            if (flashing) {
                canvas.fillScreen(0);
            }
            drawBanner();
            drawDialog();

            if (gameState == 27 && !exitRequested) {
                canvas.drawSkipHint();
                canvas.drawScrollingText(0, 140);
            }
            // counters[22] drives the top and bottom bars, 4 px per step. It is capped at 2 steps
            // (8 px) when counters[26] is 1 and 4 steps (16 px) otherwise. It shrinks by one step
            // per frame once no condition holds.
            if (counters[26] == 1 || (frozen && comboCount != 0) || (frozen && exitRequested)) {
                // While exitRequested is set the bars hold their size instead of growing.
                if (!exitRequested) {
                    counters[22]++;
                }
                if (counters[26] != 1) {
                    if (counters[22] >= 4) {
                        counters[22] = 4;
                    }
                } else {
                    if (counters[22] >= 2) {
                        counters[22] = 2;
                    }
                }
            } else {
                if (counters[22] > 0) {
                    counters[22]--;
                }
            }
            if (counters[22] > 0) {
                canvas.fillRectOffset(0, 0, 0, 128, 4 * counters[22]);
                canvas.fillRectOffset(0, 0, this.screenHeight - counters[22] * 4, 128, 4 * counters[22]);
            }
            if ((areaType == 1 || autoPlay) && dialogActive) {
                canvas.drawDialogBox(0);
            }
            if ((exitRequested && counters[51] != 10 && !flashing) || counters[50] == 1) {
                // Eight columns 22 px apart each widen by 2 px per counters[25] step.
                for (int i = 0; i < 8; i++) {
                    canvas.fillRectOffset(0, i * 22, 0, counters[25] * 2, screenHeight);
                }
            }

            if (dying) {
                // timers are in 20 px units for the right, top, left and bottom bars.
                canvas.fillRectOffset(0, 128 - timers[0] * 20, 20, timers[0] * 30,
                        this.screenHeight - 20);
                canvas.fillRectOffset(0, 20, 0, 108, timers[1] * 20);
                canvas.fillRectOffset(0, 0, 0, timers[2] * 20,
                        screenHeight - 20);
                canvas.fillRectOffset(0, 0, this.screenHeight - timers[3] * 20, 128,
                        timers[3] * 20);
            }
            if (counters[50] == 2) {
                canvas.fillScreen(0);
            }
        }
    }

    public final void drawNavigation() {
        if (guardKey14 != hashLookup(stringTable[14]) - keyOffset) {
            return;
        }
        canvas.fillScreen(0);
        canvas.drawImageAt(this.backgroundImage, 0, 0, 0, 0, 0);
        canvas.setDrawColor(0x908603);
        // An item is greyed when it is item 1 and no save exists, or item 2 while purchased[3] is
        // 0.
        if (counters[1] == 1 && !hasSaveSlot()) {
            canvas.setDrawColor(0x8d8d8d);
        }
        if (counters[1] == 2 && purchased[3] == 0) {
            canvas.setDrawColor(0x8d8d8d);
        }
        canvas.drawTextAligned(0x908603, menuItems[counters[1]], 64, 155,
                999);
        drawDialog();

    }

    public final void draw() {
        if (guardKey1 != (hashLookup(stringTable[1]) - keyOffset)) {
            return;
        }
        switch (gameState) {
            case 1: // '\001'
                canvas.drawTitleFrame(titleImages);
                break;
            case 2: // '\002'
            case 22: // '\026'
            case 26: // '\032'
                canvas.drawProgressBar();
                break;
            case 4: // '\004'
                canvas.drawNavArrows();
                break;
            case 5: // '\005'
                canvas.drawMenuScreen();
                break;
            case 6: // '\006'
                canvas.drawHelpScreen();
                break;
            case 7: // '\007'
                canvas.drawContactScreen();
                break;
            case 12: // '\f'
                canvas.drawLevelTitle();
                break;
            case 13: // '\r'
            case 27: // '\033'
                paintFrame();
                break;
            case 14: // '\016'
                canvas.drawMenuScreen();
                break;
            case 15: // '\017'
                canvas.drawMenuScreen();
                break;
            case 16: // '\020'
                canvas.drawEndingScene();
                break;
            case 23: // '\027'
                canvas.drawMusicPrompt();
                break;
            case 24: // '\030'
                canvas.drawRechargeMenu();
                break;
            case 25: // '\031'
                player.drawBackground();
                player.drawMap();
                player.drawEnemies();
                player.drawHero();
                player.drawEffects();
                player.drawHud();
                drawDialog();
                // Dialog layering: in view mode 2 the dialog (style 1) is drawn under the soft
                // keys. Otherwise style 0 is drawn over them.
                if (player.typeIndex == 2 && dialogActive) {
                    canvas.drawDialogBox(1);
                }
                drawBanner();
                if (player.typeIndex != 2 && dialogActive) {
                    canvas.drawDialogBox(0);
                }
                break;
            case 28: // '\034'
            case 33: // '!'
                // States 28 and 33 share the soft keys and dialog overlay and differ only in the
                // list drawn.
                if (gameState == 28) {
                    drawShop();
                } else {
                    drawSlotGrid();
                }
                drawBanner();
                if (dialogActive) {
                    canvas.drawDialogBox(0);
                }
                break;
            case 29: // '\035'
                canvas.drawMenuScreen();
                break;
            case 30: // '\036'
                canvas.drawDialogScreen();
                drawDialog();
                break;
            case 31: // '\037'
                drawStatusPanel();
                break;
            case 32: // ' '
                canvas.drawIntroText(storyText);
                if (dialogActive) {
                    canvas.drawDialogBox(0);
                }
                break;
            case 34: // '"'
                canvas.drawOwnedNotice();
                break;
            case 35: // '#'
                canvas.drawScoreScreen();
                break;
            case 36: // '$'
                canvas.drawAdScreen(adImage);
                break;
            case 0: // '\0'
            case 3: // '\003'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
            case 17: // '\021'
            case 18: // '\022'
            case 19: // '\023'
            case 20: // '\024'
            case 21: // '\025'
            default:
                break;
        }
    }

    public final void keyDown(int key) {
        if (guardKey6 != (hashLookup(stringTable[6]) - keyOffset)) {
            return;
        }
        if (shown) {
            // While the item menu is open in state 13, keys are dropped unless a dialog or
            // override is active.
            if (itemMenuOpen && !(dialogActive || inputOverride) && gameState == 13) {
                return;
            }
            keyCode = key;
            keyDown = true;
            keyRepeat = true;
            // Key -11 is handled exactly like -7.
            if (key == -11) {
                keyCode = -7;
            }
        }
    }

    public final void keyReleased() {
        if (guardKey17 != (hashLookup(stringTable[17]) - keyOffset)) {
            return;
        }
        if (shown) {
            keyRepeat = false;
            keyDown = false;
            keyRepeat2 = false;
            // Releasing a key in state 25 while an action is held ends the hold and sets
            // actionState[0] to 1.
            if (gameState == 25 && player.actionHeld) {
                player.actionHeld = false;
                player.actionState[0] = 1;
            }
        }
    }

    private void handlePauseSelect() {
        if (guardKey9 != (hashLookup(stringTable[9]) - keyOffset)) {
            return;
        }
        // Pause entries: 0 returns to the game, 1 opens state 31, 2 opens the item list in use
        // mode, 3 opens state 29 and loads menu 0, and any other entry opens state 29.
        if (counters[1] > 0) {
            if (counters[1] == 2) {
                scrollOffset = 0;
                gameState = 28;
                menuMode = 1;
                buildShopList();
                return;
            }
            if (counters[1] == 1) {
                gameState = 31;
            } else {
                gameState = 29;
            }
            if (counters[1] == 3) {
                canvas.loadMenu(0);
                return;
            }
            return;
        }
        if (savedState == 13) {
            gameState = 13;
        } else if (savedState == 25 || savedState == 33) {
            gameState = 25;
        }
        canvas.resumeMusic();
    }

    private void handleIntroKeys() {
        if (guardKey16 != (hashLookup(stringTable[16]) - keyOffset)) {
            return;
        }
        if (keyCode == KEY_NUM8 || keyCode == -2 || keyCode == KEY_NUM5 || keyCode == -5) {
            // Scrolling is allowed only once counters[41] reaches 6. The key is consumed either
            // way.
            if (counters[41] >= 6) {
                canvas.scrollTextForward();
            }
            keyDown = false;
        } else if (keyCode == KEY_NUM2 || keyCode == -1) {
            if (counters[41] >= 6) {
                canvas.scrollTextBack();
            }
            keyDown = false;
        }
    }

    private void startGame() {
        if (guardKey10 != (hashLookup(stringTable[10]) - keyOffset)) {
            return;
        }
        // Runs for entry 0 (new game), or entry 1 only when savedSlot is non-negative. Otherwise
        // only counters[0] is reset.
        if (counters[1] == 0 || (counters[1] == 1 && savedSlot >= 0)) {
            gameStarted = 1;
            if (counters[1] == 0) {
                gameState = 32;
                loadEndText(3);
            } else {
                gameState = 2;
            }
            if (counters[1] == 1) {
                continueMode = 1;
                // A save is made in the prison area, so a continued game goes on there.
                areaType = 1;
            } else {
                continueMode = 0;
                // Failures while clearing saved data are ignored, so a new game starts anyway.
                try {
                    clearSaveData();
                } catch (Exception exception) {
                }
                for (int i = 0; i < itemCounts.length; i++) {
                    itemCounts[i] = 0;
                }
                for (int i = 0; i < flagTable.length; i++) {
                    flagTable[i] = 0;
                }
                // New-game starting values; player.flags must hold at least 109 entries.
                flagTable[1] = 1;
                itemCounts[7] = 6;
                itemCounts[108] = 140;
                unpackGameState(2);
                player.flags[78] = -1;
                delayFrames = 8;
                canvas.setTextY(-20);
                player.stats[18] = 0;
                player.minigamePoints = 0;
                player.stats[19] = 0;
                player.minigamesWon = 0;
                player.stats[20] = 0;
                player.minigamesPlayed = 0;
            }
            // Both new and continued games restore level flags, stage flags and items from the
            // defaults. Each default array must be at least as long as its live counterpart.
            for (int i = 0; i < guardJobs.length; i++) {
                guardJobs[i] = guardJobsDefault[i];
            }
            for (int i = 0; i < chefJobs.length; i++) {
                chefJobs[i] = chefJobsDefault[i];
            }
            for (int i = 0; i < npcActions.length; i++) {
                for (int j = 0; j < npcActions[i].length; j++) {
                    npcActions[i][j] = npcActionsDefault[i][j];
                }
            }
        }
        counters[0] = 0;
    }

    /**
     * counters[54] acts as a press counter. The first select press makes it 1, and because the
     * select branch also runs while it is nonzero, each later call adds one until it passes 3. The
     * chosen action therefore runs on the fourth call and the counter drops back to 0. While it is
     * nonzero, the navigation block below is skipped.
     */
    private void handleMenuKeys() {
        if (guardKey3 != (hashLookup(stringTable[3]) - keyOffset)) {
            return;
        }
        if (gameState == 16 && dialogActive) {
            handleIntroKeys();
        }
        // The main menu's question (是否新的游戏) takes the keys while it is open.
        if (gameState == 4 && confirming) {
            if (counters[45] == 6) {
                handleKeyInput();
            }
            return;
        }
        // Each number key is paired with a negative device key code for the same direction or select.
        if (counters[54] == 0) {
            if (gameState == 6 || gameState == 7) {
                if (keyCode == KEY_NUM8 || keyCode == -2) {
                    if (gameState == 6) {
                        canvas.scrollHelpDown(0);
                    }
                    if (gameState == 7) {
                        canvas.scrollContactDown(0);
                    }
                } else if (keyCode == KEY_NUM2 || keyCode == -1) {
                    canvas.scrollListUp();
                }
            }
            if (gameState == 12 || gameState == 4) {
                if (keyCode == KEY_NUM6 || keyCode == -4) {
                    counters[1]++;
                    // State 12 cycles through 26 entries (0 to 25). State 4 cycles through
                    // menuItems. Both wrap at each end.
                    if ((counters[1] > 25 && gameState == 12) || (gameState != 12 && counters[1] > menuItems.length - 1)) {
                        counters[1] = 0;
                    }
                } else if (keyCode == KEY_NUM4 || keyCode == -3) {
                    counters[1]--;
                    if (counters[1] < 0) {
                        if (gameState == 12) {
                            counters[1] = 25;
                        } else {
                            counters[1] = menuItems.length - 1;
                        }
                    }
                }
            } else if (gameState == 14 || gameState == 29 || gameState == 15 || gameState == 5) {
                if (keyCode == KEY_NUM8 || keyCode == -2) {
                    counters[1]++;
                    if (counters[1] > menuItems.length - 1) {
                        counters[1] = 0;
                    }
                } else if (keyCode == KEY_NUM2 || keyCode == -1) {
                    counters[1]--;
                    if (counters[1] < 0) {
                        counters[1] = menuItems.length - 1;
                    }
                }
            }
            if (gameState == 23) {
                if (keyCode == -6) {
                    soundSetting = 1;
                    switchScreen(0);
                    // Clearing keyCode stops the -6 and -7 checks further down from acting on the
                    // same press in this call.
                    keyCode = 0;
                } else if (keyCode == -7) {
                    soundSetting = 0;
                    switchScreen(0);
                    keyCode = 0;
                } else if (keyCode == -6) {
                    ;
                }
                keyDown = false;
            }
        }
        if (keyCode == KEY_NUM0 && gameState == 4) {
            if (purchased[3] == 1) {
                gameState = 33;
                initScreen();
                player.reset();
            } else if (purchased[3] == 0) {
                openPurchase(3);
            }
        }
        if (keyCode == -6 || keyCode == KEY_NUM5 || keyCode == -5 || counters[54] != 0) {
            if (gameState == 4) {
                // Entry 1 continues a game but falls back to entry 0 when there is no progress and
                // stat 0 is zero. Entry 0 asks for confirmation first when saves exist and
                // progress is nonzero. startGame runs only if no confirmation is pending.
                if (counters[1] == 0 || counters[1] == 1) {
                    canvas.setFrameDelay(90);
                    if (counters[1] == 1) {
                        loadSaveSlot(0);
                        if (health == 0 && player.stats[0] == 0) {
                            counters[1] = 0;
                        }
                    }
                    if (counters[1] == 0) {
                        countSaveRecords();
                        if (saveCount > 0 && health != 0) {
                            showDialog("\u662f\u5426\u65b0\u7684\u6e38\u620f", 1);
                            confirming = true;
                            command = 20;
                        }
                    }
                    if (!confirming) {
                        startGame();
                    }
                } else if (counters[1] == 2) {
                    if (purchased[3] == 1) {
                        gameState = 33;
                        initScreen();
                        player.reset();
                    } else if (purchased[3] == 0) {
                        openPurchase(3);
                    }
                } else if (counters[1] <= 5) {
                    // Entries 3 to 5 map to states 5 to 7 (state = entry + 2). For example, entry
                    // 4 gives state 6.
                    gameState = 5 + counters[1] - 3;
                    if (gameState == 5) {
                        loadSettings();
                    }
                } else if (counters[1] == 6) {
                    savedState = 4;
                    gameState = 35;
                    texts = null;
                    new TextLoader(openResource(getClass(), "/jf.txt"));
                    texts = TextLoader.loadTable("/jf.txt");
                    counters[42] = 0;
                    // Integer sums. Only highScores[2] is divided by 5 before the total is
                    // multiplied by 8. Example: all zero except highScores[2] = 12 gives 12/5 = 2,
                    // so miniGameScore is 16.
                    miniGameScore = (highScores[0] + highScores[1] + highScores[2] / 5 + highScores[3] + highScores[4] + highScores[5] + highScores[6] + highScores[7] + highScores[8]) * 8;
                    affinityScore = highScores[9];
                    totalScore = miniGameScore + affinityScore;
                    // Truncating division. With miniGameScore 16 and affinityScore 3, this gives 80/100 =
                    // 0 plus 6, so qqScore is 6.
                    qqScore = miniGameScore * 5 / 100 + affinityScore * 2;
                    // Any exception from the view reset or record sync is swallowed, so the score
                    // screen still opens.
                    try {
                        initScreen();
                        loadSaveSlot(0);
                    } catch (Exception exception) {
                    }
                } else if (counters[1] == 7) {
                    canvas.openHomePage();
                } else if (counters[1] == 8) {
                    returnMode = 1;
                    gameState = 36;
                } else {
                    returnMode = 2;
                    gameState = 36;
                }
            } else if (gameState == 16) {
                // Intro steps: 1 becomes 2 on a press. At 3 the menu items are replaced. At 4 the
                // step resets and the screen switches.
                if (counters[0] >= 2) {
                    counters[0]++;
                    if (counters[0] == 3) {
                        menuItems = null;
                        menuItems = (new String[] {
                            "\u661f\u8fb0\u5de5\u4f5c\u5ba4", "\u8363\u8A89\u51FA\u54C1"
                        });
                    }
                    if (counters[0] == 4) {
                        counters[0] = 0;
                        switchScreen(1);
                    }
                } else if (counters[0] == 1) {
                    counters[0] = 2;
                }
                keyDown = false;
            } else if (gameState == 12) {
                gameState = 2;
                level = counters[1];
                // The level mode is recomputed only before a game has started.
                if (gameStarted == 0) {
                    updateLevelMode();
                }
            } else if (gameState == 14) {
                counters[54]++;
                if (counters[54] > 3) {
                    handlePauseSelect();
                    counters[54] = 0;
                }
            } else if (gameState == 29) {
                counters[54]++;
                if (counters[54] > 3) {
                    if (counters[1] == 0) {
                        pausedInGame = false;
                        if (savedState == 13) {
                            gameState = 13;
                        } else if (savedState == 25) {
                            gameState = 25;
                        }
                    } else if (counters[1] == 1) {
                        gameState = 6;
                    } else if (counters[1] == 2) {
                        gameState = 5;
                        canvas.loadMenu(3);
                    } else if (counters[1] == 3) {
                        pausedInGame = false;
                        // Unsaved progress is written before the game is released on quit.
                        if (hasUnsaved) {
                            saveGame();
                        }
                        resetStage();
                        switchScreen(1);
                    }
                    counters[54] = 0;
                }
            } else if (gameState == 15) {
                counters[54]++;
                if (counters[54] > 3) {
                    if (counters[1] == 0) {
                        gameState = 2;
                        restartLevel();
                        // Stage 21 gets a longer start delay on retry. health is set to 140
                        // whether the player retries or quits.
                        if (currentStage == 21) {
                            delayFrames = 20;
                        }
                    } else {
                        switchScreen(1);
                    }
                    health = 140;
                    counters[54] = 0;
                }
            } else if (gameState == 5) {
                counters[54]++;
                if (counters[54] > 3) {
                    counters[54] = 0;
                    if (counters[1] == 0) {
                        soundSetting = 1;
                    } else {
                        soundSetting = 0;
                    }
                    if (!pausedInGame) {
                        if (gameState == 5) {
                            switchScreen(1);
                        }
                    } else {
                        resumeGame();
                    }
                }
            } else if (gameState == 36) {
                canvas.openDownloadPage();
            }
            // After a completed action outside state 4, the cursor returns to the first entry.
            // State 4 keeps its cursor.
            if (counters[54] == 0 && gameState != 4) {
                counters[1] = 0;
                return;
            }
        } else if (keyCode == -7) {
            if (counters[54] == 0) {
                if (gameState == 12 || (gameState >= 5 && gameState < 8)) {
                    counters[1] = 0;
                    // Help and contact open at their first page next time.
                    canvas.resetListScroll();
                    if (!pausedInGame) {
                        resetStage();
                        switchScreen(1);
                    } else {
                        resumeGame();
                    }
                    continueMode = 0;
                } else if (gameState == 29 || gameState == 31) {
                    gameState = 14;
                    canvas.loadMenu(6);
                } else if (gameState == 14) {
                    if (savedState == 13) {
                        gameState = 13;
                    } else if (savedState == 25 || savedState == 33) {
                        gameState = 25;
                    }
                    canvas.resumeMusic();
                    pausedInGame = false;
                } else if (gameState == 36) {
                    if (returnMode == 1) {
                        counters[1] = 0;
                        resetStage();
                        switchScreen(1);
                    } else {
                        canvas.exitGame();
                    }
                }
            }
        } else if (keyCode == -6) {
            return;
        }
    }

    /**
     * Returns false when the guard check fails, so a failed check reads as "blocked". Tiles are 16
     * pixels wide and tall. The row tested is the one holding the pixel 15 above boxTop. Example:
     * boxLeft 20, boxRight 40, boxTop 47 gives columns 1 to 2 and row (47-15)/16 = 2.
     */
    private boolean isCeilingClear() {
        if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) {
            return false;
        }
        // Java division truncates toward zero, so boxLeft from -15 to -1 still maps to column 0.
        // Columns outside 0..mapColumns-1 are skipped and count as open.
        for (int col = boxLeft / 16; col <= boxRight / 16; col++) {
            // A negative row counts as clear. boxTop from 1 to 15 gives boxTop-15 between -14 and 0,
            // which divides to row 0 and is still tested. Any tile value above 0 in layer 0
            // blocks.
            if (col >= 0 && col < mapColumns && (boxTop - 15) / 16 >= 0 && tileLayers[col][(boxTop - 15) / 16][0] > 0) {
                return false;
            }
        }

        return true;
    }

    private void updateLevelMode() {
        if (guardKey4 != (hashLookup(stringTable[4]) - keyOffset)) {
            return;
        }
        // Level type 2 selects mode 1; every other type selects mode 0.
        if (levelKinds[level] == 2) {
            areaType = 1;
        } else {
            areaType = 0;
        }
    }

    private void handleGridKeys() {
        if (guardKey8 != (hashLookup(stringTable[8]) - keyOffset)) {
            return;
        }
        // While a confirmation is up, only counters[45] == 6 passes the key on, and navigation is
        // ignored.
        if (confirming) {
            if (counters[45] == 6) {
                handleKeyInput();
            }
        } else {
            // The grid has six cells in two columns of three. Up and down step by one and wrap
            // across 0..5. Left and right jump by 3 without wrapping. For example, 4 moves left to
            // 1, and 1 stays at 1.
            if (keyCode == KEY_NUM2 || keyCode == -1) {
                counters[1]--;
                if (counters[1] < 0) {
                    counters[1] = 5;
                }
                // Any cursor move hides the hint and clears its two state slots.
                if (bannerVisible) {
                    counters[45] = 0;
                    counters[46] = 0;
                    bannerVisible = false;
                }
            } else if (keyCode == KEY_NUM8 || keyCode == -2) {
                counters[1]++;
                if (counters[1] > 5) {
                    counters[1] = 0;
                }
                if (bannerVisible) {
                    counters[45] = 0;
                    counters[46] = 0;
                    bannerVisible = false;
                }
            }
            if (keyCode == KEY_NUM4 || keyCode == -3) {
                if (counters[1] - 3 >= 0) {
                    counters[1] -= 3;
                }
                if (bannerVisible) {
                    counters[45] = 0;
                    counters[46] = 0;
                    bannerVisible = false;
                }
            } else if (keyCode == KEY_NUM6 || keyCode == -4) {
                if (counters[1] + 3 <= 5) {
                    counters[1] += 3;
                }
                if (bannerVisible) {
                    counters[45] = 0;
                    counters[46] = 0;
                    bannerVisible = false;
                }
            } else if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6) {
                if (!confirming) {
                    handleItemSelect();
                }
            } else if (keyCode == -7) {
                switchScreen(1);
                counters[1] = 0;
                savedState = 4;
            } else if (keyCode == -6) {
                ;
            }
        }
        keyDown = false;
    }

    private void handleItemListKeys() {
        if (guardKey13 != (hashLookup(stringTable[13]) - keyOffset)) {
            return;
        }
        if (!dialogActive) {
            if (keyCode == -7) {
                if (!confirming && !messageActive && !inputOverride) {
                    // Item mode 1 came from the pause menu, so going back returns there. Other
                    // modes return to state 13. Going back is refused while a confirmation,
                    // message or override is active.
                    if (menuMode != 1) {
                        gameState = 13;
                    } else {
                        gameState = 14;
                    }
                    counters[1] = 0;
                    daojuTable = null;
                    itemMenuOpen = false;
                    // The quantity dialog (status 100) froze the field behind the list.
                    frozen = false;
                }
            } else if (keyCode == -6) {
                ;
            }
            // Navigation needs a non-empty inventory.
            if (itemList.size() > 0 && gameState == 28) {
                // The list opens with the cursor of the menu before it (event 14 sets 5).
                if (counters[1] >= itemList.size()) {
                    counters[1] = 0;
                }
                if (confirming) {
                    if (counters[45] == 6) {
                        handleKeyInput();
                    }
                } else if (keyCode == KEY_NUM2 || keyCode == -1) {
                    counters[1]--;
                    if (counters[1] < 0) {
                        counters[1] = itemList.size() - 1;
                        scrollOffset = counters[1] - 3;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                    }
                    if (counters[1] < scrollOffset) {
                        scrollOffset = counters[1];
                    }
                    if (bannerVisible) {
                        counters[45] = 0;
                        counters[46] = 0;
                        bannerVisible = false;
                    }
                } else if (keyCode == KEY_NUM8 || keyCode == -2) {
                    // Wrapping down past the end returns to 0 and resets the scroll. Otherwise the
                    // window moves so the cursor stays within three rows of scrollOffset.
                    counters[1]++;
                    if (counters[1] >= itemList.size()) {
                        counters[1] = 0;
                        scrollOffset = 0;
                    }
                    if (counters[1] - scrollOffset > 3) {
                        scrollOffset = counters[1] - 3;
                    }
                    if (bannerVisible) {
                        counters[45] = 0;
                        counters[46] = 0;
                        bannerVisible = false;
                    }
                } else if (keyCode == KEY_NUM5 || keyCode == -5) {
                    if (!confirming && !bannerVisible) {
                        handleItemSelect();
                    }
                } else if (keyCode == KEY_NUM0 && menuMode == 0) {
                    openPurchase(2);
                }
            }
        }
        keyDown = false;
    }

    private void handleItemSelect() {
        if (guardKey15 != (hashLookup(stringTable[15]) - keyOffset)) {
            return;
        }
        // State 33 is the level list. Locked levels show a message, and open ones ask to confirm
        // with action 15.
        if (gameState == 33) {
            if (lockedLevels[counters[1]] == 1) {
                setBannerType(-1);
                message = null;
                message = "\u5C1A\u672A\u5F00\u542F";
                return;
            } else {
                showDialog("\u662F\u5426\u8FDB\u5165", 1);
                command = 15;
                confirming = true;
                return;
            }
        }
        if (menuMode == 0) {
            // The shop quantity is capped at 99. Reaching it shows a message instead of the
            // quantity dialog.
            if (itemStock[counters[1]][1] < 99) {
                showDialog("\u6570\u91CF", 100);
                command = 7;
                confirming = true;
                quantity = 1;
            } else {
                setBannerType(-1);
                message = null;
                message = "\u6570\u91CF\u5DF2\u6EE1";
            }
            return;
        }
        if (menuMode == 1) {
            // Inventory entries whose type (index 0) is 3 or more cannot be used.
            if (((int[]) itemList.elementAt(counters[1]))[0] >= 3) {
                setBannerType(-1);
                message = null;
                message = "\u6B64\u9053\u5177\u4E0D\u80FD\u4F7F\u7528";
                return;
            } else {
                showDialog("\u662F\u5426\u4F7F\u7528", 1);
                command = 7;
                confirming = true;
            }
        } else if (menuMode == 2) {
            // Only types below 5 can be given. selectedItem refers to the same array held in the
            // inventory.
            if (((int[]) itemList.elementAt(counters[1]))[0] < 5) {
                showDialog("\u6570\u91CF", 100);
                command = 7;
                confirming = true;
                quantity = 1;
                selectedItem = null;
                selectedItem = (int[]) itemList.elementAt(counters[1]);
            } else {
                setBannerType(-1);
                message = null;
                message = "\u6B64\u9053\u5177\u4E0D\u80FD\u8D60\u4E0E";
            }
        }
    }

    /**
     * Acts on the item at counters[1], quantity units at a time. menuMode 0 buys, 1 uses, and 2
     * gives the item to talkNpc.
     */
    private void useSelectedItem() {
        if (guardKey3 != (hashLookup(stringTable[3]) - keyOffset)) {
            return;
        }
        if (menuMode == 0) {
            // Once goldShort is set, purchases here do nothing until it is cleared again.
            if (!goldShort) {
                // The total price is the unit price times the count. With a price of 20 and
                // quantity 3, 60 is needed, and exactly 60 is enough.
                if (player.stats[8] >= priceTable[counters[1]][1] * quantity) {
                    itemStock[counters[1]][1] += quantity;
                    player.stats[8] -= priceTable[counters[1]][1] * quantity;
                }
                else {
                    setBannerType(-1);
                    message = null;
                    message = "\u91d1\u94b1\u4e0d\u8db3";
                    goldShort=true;
                }
            }
        }
        else if (menuMode == 1) {
            // item[0] is the row index into itemStock.
            int[] item=(int[])itemList.elementAt(counters[1]);
            if (item[0]<3) {
                itemStock[item[0]][1]--;
                // Steps the cursor back when the last row's stock reaches zero, in case that row
                // is no longer listed after the rebuild. Row 0 is never stepped below.
                if (itemStock[item[0]][1] <= 0 && counters[1] == itemList.size() - 1 && counters[1] > 0) {
                    counters[1]--;
                }
                buildShopList();
                
                if(item[0]<2){
                // Items 0 and 1 add 60 and item 2 adds 90. For example, 100 + 60 = 160 is capped
                // to 140.
                health+=60;
                }
                else{
                    health+=90;
                    }        
                if(health>140){
                    health=140;
                }
            }
        }
        else if (menuMode == 2) {
            int[] item=(int[])itemList.elementAt(counters[1]);
            // Only items 0 to 4 can be given. Anything else shows a message and changes no stock.
            if (item[0]<5) {
                // Unlike use, giving removes quantity units at once.
                itemStock[item[0]][1]-=quantity;
                if (itemStock[item[0]][1] <= 0 && counters[1] == itemList.size() - 1 && counters[1] > 0) {
                    counters[1]--;
                }
                buildShopList();
                // talkNpc 5 gets no gain in this chain. It is handled after the chain by the
                // items[0]==4 check.
                if(talkNpc == 5){
                    
                }
                else if(talkNpc==3){
                	if(item[0]<=1){
                		// The gain is 8 × multiplier × count. With multiplier 2 and quantity 3,
                		// that is 48.
                		player.stats[4]+=8*player.multiplier*quantity;
                		// The talk line is giftTalkLines for the cheapest items, +1 for item 2 and +2
                		// for the others.
                		counters[42]=giftTalkLines[this.talkNpc];
                		if(!bannerVisible){
                			setBannerType(-1);
                			message=null;
                			message="\u53a8\u5e08\u597d\u611f\u5ea6\u589e\u52a0"+8*player.multiplier*quantity;
                		}
                	}
                	else if(item[0]==2){
                		player.stats[4]+=12*player.multiplier*quantity;
                		counters[42]=giftTalkLines[this.talkNpc]+1;
                		if(!bannerVisible){
                			setBannerType(-1);
                			message=null;
                			message="\u53a8\u5e08\u597d\u611f\u5ea6\u589e\u52a0"+12*player.multiplier*quantity;
                		}
                	}
                	else{
                		counters[42]=giftTalkLines[this.talkNpc]+2;
                	}
                }
                else{
                    if(item[0]<2){
                        player.stats[2]+=8*player.multiplier*quantity;
                        counters[42]=giftTalkLines[this.talkNpc];
                        if(!bannerVisible){
                            setBannerType(-1);
                            message=null;
                            message="\u72f1\u53cb\u597d\u611f\u5ea6\u589e\u52a0"+8*player.multiplier*quantity;
                        }
                    }
                    else{
                        if(item[0]==2){
                            player.stats[2]+=12*player.multiplier*quantity;
                            if(!bannerVisible){
                                setBannerType(-1);
                                message=null;
                                message="\u72f1\u53cb\u597d\u611f\u5ea6\u589e\u52a0"+12*player.multiplier*quantity;
                            }
                        }
                        else if(item[0]==3){
                            player.stats[2]+=16*player.multiplier*quantity;
                            if(!bannerVisible){
                                setBannerType(-1);
                                message=null;
                                message="\u72f1\u53cb\u597d\u611f\u5ea6\u589e\u52a0"+16*player.multiplier*quantity;
                            }
                        }
                        else if(item[0]==4){
                            player.stats[2]+=33*player.multiplier*quantity;
                            if(!bannerVisible){
                                setBannerType(-1);
                                message=null;
                                message="\u72f1\u53cb\u597d\u611f\u5ea6\u589e\u52a0"+33*player.multiplier*quantity;
                            }
                        }
                        // Items 2 to 4 all use the same line offset, +1. Their gains per unit are
                        // 12, 16 and 33.
                        counters[42]=giftTalkLines[this.talkNpc]+1;
                    }
                }
                // Item 4 given at talkNpc 5 adds the count to stats[5] and 33 × multiplier ×
                // count to stats[3].
                if(item[0]==4&&talkNpc==5){
                    player.stats[5]+=quantity;
                    player.stats[3]+=33*player.multiplier*quantity;
                    if(!bannerVisible){
                        setBannerType(-1);
                        message=null;
                        message="\u72f1\u8b66\u597d\u611f\u5ea6\u589e\u52a0"+33*player.multiplier*quantity;
                    }
                    counters[42]=giftTalkLines[this.talkNpc]+1;
                    // Events 79 and 80 are set to -2 only if their current state is non-negative.
                    // Negative states are left as they are.
                    if(player.flags[79]>=0){
                        player.flags[79]=-2;
                    }
                    if(player.flags[80]>=0){
                        player.flags[80]=-2;
                    }
                }
                else if(talkNpc==5){
                    counters[42]=giftTalkLines[this.talkNpc];
                }
                
                dialogActive = true;
                dialogIndex = 0;
                // The table is cleared before the reload. The path is built from talkNpc, so
                // talkNpc 3 reads "/t3talk.txt".
                texts = null;
                // The loader is built from the stream before loadTable is called with the same
                // path. The new object itself is not kept.
                new TextLoader(openResource(getClass(), new StringBuffer().append("/t").append(this.talkNpc).append("talk.txt").toString()));
                texts = TextLoader.loadTable(new StringBuffer().append("/t").append(this.talkNpc).append("talk.txt").toString());	
            }
            else{
                setBannerType(-1);
                message=null;
                message="\u6b64\u9053\u5177\u4e0d\u80fd\u8d60\u4e0e";
            }
        }
    }

    /**
     * Keys for the current scene. Key 5 and -5 confirm, while 2/-1 and 8/-2 move.
     */
    private void handleStateKeys() {
        if (guardKey19 != (hashLookup(stringTable[19]) - keyOffset)) {
            return;
        }
        if (player.typeIndex == 0) {
            // scrubbing makes this fire only once.
            if ((keyCode == KEY_NUM5 || keyCode == -5) && !scrubbing && canInteract) {
                player.scrubTimer = 33;
                scrubbing = true;
                player.sceneVars[1] = 1;
            }
        } else if (player.typeIndex == 1) {
            // progress[6] is only raised to 2, never lowered.
            if (player.phases[6] < 2 && (keyCode == KEY_NUM5 || keyCode == -5)) {
                player.phases[6] = 2;
            }
        } else if (player.typeIndex == 4) {
            if (keyCode == KEY_NUM5 || keyCode == -5) {
                player.sceneVars[0] = 1;
            }
        } else if (player.typeIndex == 5) {
            if (player.sceneVars[0] != 3 && !autoMinigame) {
                if (keyCode == KEY_NUM2 || keyCode == -1) {
                    // Each key press moves the offset by 5. It is blocked while sceneVars[0] is 3
                    // or the engine is busy.
                    player.offsets[2] -= 5;
                    done = true;
                    return;
                }
                if (keyCode == KEY_NUM8 || keyCode == -2) {
                    player.offsets[2] += 5;
                    done = true;
                    return;
                }
            }
        } else if (player.typeIndex == 8) {
            if (!autoMinigame) {
                if (keyCode == KEY_NUM2 || keyCode == -1) {
                    startJump(0);
                    done = true;
                    return;
                }
                if (keyCode == KEY_NUM8 || keyCode == -2) {
                    if (!inAir) {
                        // The down key leaves done false, while the up key sets it true.
                        playerState[3] = 9;
                        done = false;
                    }
                }
            }
        }
        else if(player.typeIndex==9){
            if(keyCode==KEY_NUM5||keyCode==-5){
                if(player.sceneVars[0]==0&&!autoMinigame){
                    player.confirmed=true;
                }
            }
        }
    }

    /**
     * The 2/8 keys change the count on screen 28. The confirm, cancel and left/right keys drive
     * the yes/no dialog.
     */
    private void handleKeyInput() {
        if (guardKey5 != (hashLookup(stringTable[5]) - keyOffset)) {
            return;
        }
        if (command == 7) {
            if (keyCode == KEY_NUM2 || keyCode == -1) {
                if (gameState == 28) {
                    if (menuMode == 0) {
                        quantity++;
                        // When buying, the count runs from 1 to 99 minus the stock, so stock stays
                        // at or below 99. With a stock of 95 it cycles 1 to 4.
                        if (quantity > 99 - itemStock[counters[1]][1]) {
                            quantity = 1;
                        }
                    } else if (menuMode==2) {
                        quantity++;
                        // When giving, the count runs from 1 to the stock held.
                        if (quantity > itemStock[selectedItem[0]][1]) {
                            quantity = 1;
                        }
                    }
                }
            } else if (keyCode == KEY_NUM8 || keyCode == -2) {
                if (gameState == 28) {
                    if (menuMode == 0) {
                        quantity--;
                        if (quantity < 1) {
                            quantity = 99 - itemStock[counters[1]][1];
                        }
                    } else if (menuMode == 2) {
                        quantity--;
                        if (quantity < 1) {
                            quantity = itemStock[selectedItem[0]][1];
                        }
                    }
                }
            }
        }

        if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6 || keyCode == -7) {
            // Key -7 always takes the "no" path, even when counters[64] is 0.
            if (counters[64]==0&&keyCode != -7) {

                if (command == 0 || command == 2) {
                    minigameAccepted = true;
                } else if (command == 1) {
                    counters[45] = 0;
                    setBannerType(-100);
                    message = null;
                    message = "\u6e38\u620f\u4fdd\u5b58\u4e2d";
                    confirming = false;
                    frozen = true;
                    health=140;
                   // A stats[0] of 2 triggers event 0, and 3 or more triggers event 1.
                   if(player.stats[0]==2){
                        this.openPurchase(0);
                    }
                    if(player.stats[0]>=3){
                        this.openPurchase(1);
                    }
                } else if (command >= 3 && command <= 6) {
                    battleAccepted = true;
                } else if (command == 7) {
                    useSelectedItem();
                }
				else if(command==15){
                    // Remembers the current screen before switching to 26.
                    savedState=gameState;
                    gameState=26;
                    
                    player.typeIndex=actionIds[counters[1]];
                    
                }
				else if(command==20){
				    // Resets the cursor before the game starts.
				    counters[1]=0;
				    startGame();
				}
                else if(command==30){
                	confirming = false;
                    counters[45] = 0;
                    combo=0;
                }
            } else if (command == 0) {
                // "No" on command 0 clears one of events 70 to 72 by offeredLevel. Any offeredLevel
                // above 1 clears 72.
                if(offeredLevel==0){
                    player.flags[70] = 0;
                }
                else if(offeredLevel==1){
                    player.flags[71] = 0;
                }
                else{
                    player.flags[72] = 0;
                }
            } else if (command == 1) {
                counters[45] = 0;
                confirming = false;
                frozen = false;
                keyDown = false;
            } else if(command==3||command==4){
            	if(command==3){
            		if(pendingKind!=2){
                			player.flags[19]=4;
                		}
                		else{
                		player.flags[51]=4;
                		}
            	}else{
            			player.flags[17]=0;
                		player.flags[18]=0;
            	}
            }else if (command == 5) {
            	player.flags[78] = 0;
			} else if (command == 6) {
				player.flags[46] = 0;
			} else if (command == 2) {
				player.pendingFlag = 0;
			} else if(command==30){
				openPurchase(4);
				// The flag index is 4 + player.typeIndex for scenes 0 and 1, and 3 + player.typeIndex after that.
				// Scene 0 maps to 4, scenes 1 and 2 both map to 5, and scene 3 maps to 6.
				if((player.typeIndex<=1&&purchased[4+player.typeIndex]==1)||(player.typeIndex>1&&purchased[3+player.typeIndex]==1)){
					startAutoMinigame();
				}
			}
            // Both paths close the dialog and reset command to 0, so each confirmation acts only
            // once.
            confirming = false;
            choiceIndex = 0;
            counters[64]=0;
            counters[45] = 0;
            dialogOpen = false;
            command = 0;
            keyDown = false;
        }

        else if (keyCode == KEY_NUM4 || keyCode == -3 || keyCode == KEY_NUM6 || keyCode == -4) {
            if (counters[64] == 1) {
                counters[64] = 0;
            }
            else
			{
                counters[64] = 1;
            }

        }

        // Cleared on every path, including keys that matched nothing.
        keyDown = false;
    }

    /**
     * Closes the dialog, sets combo to 1 and sets autoMinigame. Game 1 sets no sceneVars[5].
     * Game 2 and negative ids leave autoMinigame unchanged.
     */
    private void startAutoMinigame() {
        if (guardKey14 != (hashLookup(stringTable[14]) - keyOffset)) {
            return;
        }
        confirming = false;
        counters[45] = 0;
        combo = 1;
        if (player.typeIndex == 0) {
            autoMinigame = true;
            player.sceneVars[5] = 12;
        }
        else if (player.typeIndex == 1) {
            autoMinigame = true;
        }
        else if (player.typeIndex == 3) {
            autoMinigame = true;
            player.sceneVars[5] = 14;
        }
        else if (player.typeIndex >= 4) {
            autoMinigame = true;
            player.sceneVars[5] = 13;
        }
    }

    // Reads the tile map and its object layers for the current level or area.
    private void loadMap() throws Exception
    {
        if (guardKey2 != hashLookup(stringTable[2]) - keyOffset) {
            return;
        }
        short[] record = new short[5];
        if (!specialStage) {
            if (areaType == 0) {
                if (dhMapIndex == 0) {
                    mapStream = openResource(getClass(), "/map" + (level + 1) + ".map");
                } else {
                    mapStream = openResource(getClass(), "/dhmap" + dhMapIndex + ".map");
                }
            } else if (areaState != 4) {
                mapStream = openResource(getClass(), "/yc" + areaMaps[activeSlot] + ".map");
            } else {
                mapStream = openResource(getClass(), "/yc3.map");
            }
        } else {
            mapStream = openResource(getClass(), "/yc2.map");
        }
        DataInputStream stream = new DataInputStream(mapStream);
        // Map width is stored in pixels; 16 px per column, so 1600 gives 100 columns, or 101 for
        // the maps this condition selects.
        if (level != 2 && level < 13 && dhMapIndex == 0 && areaType == 0 || areaType == 1) {
            mapColumns = stream.readShort() / 16 + 1;
        } else {
            mapColumns = stream.readShort() / 16;
        }
        // These area maps use one column fewer than the stored width gives.
        if (areaType == 1 && (areaMaps[activeSlot] == 2 || areaMaps[activeSlot] == 4 || areaState == 4)) {
            mapColumns--;
        }
        mapRows = stream.readShort() / 16;
        // The layer count is read as a short and kept only in its low byte.
        byte layerCount = (byte) stream.readShort();
        // These four bytes are read and discarded.
        stream.readInt();
        if (levelKinds[level] != 4 || areaType == 1) {
            tileLayers = new short[mapColumns][mapRows][2];
            for (int col = 0; col < mapColumns; col++) {
                for (int row = 0; row < mapRows; row++) {
                    // A tile id of -1 marks an empty cell; layer 3 overwrites only the cells it
                    // lists.
                    tileLayers[col][row][0] = -1;
                }
            }
        }
        for (int layer = 0; layer < layerCount; layer++) {
            short count;
            // A zero count allocates nothing, so that layer keeps the array from the previous
            // load, and no records are read for it.
            if ((count = stream.readShort()) != 0) {
                if (layer <= 2) {
                    layerData[layer] = new short[count][4];
                } else if (layer == 4) {
                    objects = new short[count][10];
                } else if (layer == 5) {
                    if (areaType == 0) {
                        enemies = new int[count][21];
                        if (levelKinds[level] == 2) {
                            enemyTargetX = new int[count];
                        }
                    } else {
                        // In areas, layer 5 does not allocate; it resets the existing npcs, and
                        // each record below is stored at its own kind index, which must be below
                        // npcs.length.
                        for (int k = 0; k < npcs.length; k++) {
                            npcs[k][12] = -1;
                            npcs[k][13] = 0;
                            npcs[k][10] = k;
                            if (k == 1 || k == 2 || k == 6 || k == 0 && (activeSlot == 0 || activeSlot == 4)) {
                                npcs[k][13] = 1;
                            }
                        }
                    }
                } else if (layer == 6) {
                    pickups = new int[count][6];
                } else if (layer == 7) {
                    // Layer 7 replaces the array read for layer 2, so its records take layer 2's
                    // place.
                    layerData[2] = new short[count][4];
                }
            }
            for (int k = 0; k < count; k++) {
                // Negative leading values carry optional extra fields before x
                short first = stream.readShort();
                // ss is reused for every record, so the extra fields are cleared here; otherwise a
                // record without them would inherit the previous record's values.
                record[3] = 0;
                record[4] = 0;
                if (first < 0) {
                    if (first >= -7) {
                        record[3] = (short) (first + 7);
                        short second;
                        if ((second = stream.readShort()) < 0) {
                            record[4] = (short) Math.abs(second);
                            record[0] = stream.readShort();
                        } else {
                            record[0] = second;
                        }
                    } else {
                        record[4] = (short) Math.abs(first);
                        record[0] = stream.readShort();
                    }
                } else {
                    record[0] = first;
                }
                record[1] = stream.readShort();
                record[2] = stream.readByte();
                if (layer <= 2) {
                    layerData[layer][k][0] = record[2];
                    layerData[layer][k][1] = record[0];
                    layerData[layer][k][2] = record[1];
                    layerData[layer][k][3] = record[3];
                } else if (layer == 7) {
                    layerData[2][k][0] = record[2];
                    layerData[2][k][1] = record[0];
                    layerData[2][k][2] = record[1];
                    layerData[2][k][3] = record[3];
                } else if (layer == 3) {
                    // Row is pixel y / 16 - 1, so y = 32 lands in row 1. Records with y below 16
                    // or past the last row are dropped. x / 16 must be below mapColumns, and tiles
                    // must already exist from this or an earlier load.
                    if (record[1] / 16 - 1 < mapRows && record[1] / 16 - 1 >= 0) {
                        tileLayers[record[0] / 16][record[1] / 16 - 1][0] = record[2];
                        tileLayers[record[0] / 16][record[1] / 16 - 1][1] = record[3];
                    }
                } else if (layer == 4) {
                    objects[k][0] = record[2];
                    objects[k][1] = record[0];
                    // Kinds 0, 1 and 18 are placed 8 px lower than other kinds before the per-kind
                    // offset is taken off.
                    if (objects[k][0] > 1 && objects[k][0] != 18) {
                        objects[k][2] = (short) (record[1] - objectHeights[objects[k][0]]);
                    } else {
                        objects[k][2] = (short) (record[1] + 8 - objectHeights[objects[k][0]]);
                    }
                    objects[k][3] = objectSprites[record[2]];
                    objects[k][4] = record[3];
                    objects[k][5] = record[4];
                    objects[k][7] = 0;
                    objects[k][9] = 0;
                    // Column 8 holds the reference coordinate: y by default, x for kinds 1 and 5.
                    objects[k][8] = objects[k][2];
                    if (objects[k][0] == 1 || objects[k][0] == 5) {
                        objects[k][8] = objects[k][1];
                    }
                    if (objects[k][0] == 5 || objects[k][0] == 1 || objects[k][0] == 0 || objects[k][0] == 18
                            || objects[k][0] == 12 || objects[k][0] == 23 || objects[k][0] == 24) {
                        // Only the last two decimal digits are kept, so 123 becomes 23.
                        objects[k][5] = (short) (record[4] % 100);
                    }
                    objects[k][6] = 0;
                    if (objects[k][0] == 4 || objects[k][0] == 10 || objects[k][0] == 11
                            || objects[k][0] > 14 && objects[k][0] < 18) {
                        objects[k][6] = 1;
                    }
                    // With column 4 set, kind 23's reference y is moved 16 px per unit of column
                    // 5: y = 100 and 3 give 148. Column 4 is then cleared so this happens only at
                    // load.
                    if (objects[k][0] == 23 && objects[k][4] != 0) {
                        objects[k][8] = (short) (objects[k][2] + objects[k][5] * 16);
                        objects[k][4] = 0;
                    }
                    // Kind 24 does the same along x, or keeps x itself when column 4 is 0.
                    if (objects[k][0] == 24) {
                        if (objects[k][4] == 0) {
                            objects[k][8] = objects[k][1];
                        } else {
                            objects[k][8] = (short) (objects[k][1] + objects[k][5] * 16);
                            objects[k][4] = 0;
                        }
                    }
                    // Overrides the 1 set above for kind 4.
                    if (objects[k][0] == 4) {
                        objects[k][6] = -1;
                    }
                    if (objects[k][0] == 11) {
                        objects[k][2] += 9;
                    }
                } else if (layer == 5) {
                    if (areaType == 0) {
                        enemies[k][0] = record[2];
                        enemies[k][1] = record[0];
                        enemies[k][2] = record[1];
                        enemies[k][11] = record[0];
                        enemies[k][12] = 1;
                        if (levelKinds[level] == 2) {
                            // Like objects, only the last two decimal digits of record[4] are kept.
                            enemies[k][20] = record[4] % 100;
                        }
                        enemies[k][13] = enemyStats[enemies[k][0]];
                    } else {
                        npcs[record[2]][10] = record[2];
                        npcs[record[2]][12] = 0;
                        npcs[record[2]][1] = record[0];
                        npcs[record[2]][2] = record[1];
                        npcs[record[2]][0] = npcSpriteSets[record[2]];
                        npcs[record[2]][14] = npcs[record[2]][1];
                        // NPC 4 is marked with -1 in column 12 when these item and area conditions
                        // hold.
                        if (npcs[record[2]][10] == 4
                                && (player.flags[7] != -1 || player.flags[40] != -1 && (activeSlot == 6 || activeSlot == 2) || activeSlot == 4)) {
                            npcs[record[2]][12] = -1;
                        }
                        // A nonzero record[3] gives 0 in column 4, otherwise 1.
                        if (record[3] != 0) {
                            npcs[record[2]][4] = 0;
                        } else {
                            npcs[record[2]][4] = 1;
                        }
                        npcs[record[2]][3] = 0;
                    }
                } else if (layer == 6) {
                    pickups[k][0] = record[2];
                    pickups[k][1] = record[0];
                    pickups[k][2] = record[1];
                    pickups[k][3] = 1;
                    pickups[k][5] = record[3];
                }
            }
        }
        if (areaType == 1 && null != npcs) {
            if (player.flags[40] == -1 && activeSlot == 6) {
                // Swap the positions of NPC 4 and NPC 0
                int x = npcs[4][1];
                npcs[4][1] = npcs[0][1];
                npcs[0][1] = x;
                int y = npcs[4][2];
                npcs[4][2] = npcs[0][2];
                npcs[0][2] = y;
                // After the swap NPC 0 stands where NPC 4 was, so its column 14 copy of x is
                // refreshed.
                npcs[0][13] = 1;
                npcs[0][14] = npcs[0][1];
            }
            if (activeSlot == 2) {
                npcs[0][13] = 1;
            }
        }
        // Reached only when every read succeeds; an exception leaves through the throws clause
        // before this point.
        stream.close();
        mapStream = null;
    }

    private void resetScrollBounds()
    {
        if (guardKey4 != hashLookup(stringTable[4]) - keyOffset) {
            return;
        }
        minScrollX = 0;
        // Scroll limit is the map width in pixels: 100 columns give 1600.
        maxScrollX = mapColumns * 16;
    }

    private void applyReturnPosition()
    {
        if (guardKey6 != hashLookup(stringTable[6]) - keyOffset) {
            return;
        }
        // Runs once per set flag. With 100 columns: maxScrollX 1584, minScrollX and cameraX 1456,
        // a 128 px window at the right end.
        if (returnFlag == 1) {
            maxScrollX = mapColumns * 16 - 16;
            minScrollX = maxScrollX - 128;
            cameraX = maxScrollX - 128;
            playerState[1] = 1184;
            playerState[2] = 160;
            playerState[4] = 1;
            returnFlag = 0;
        }
    }

    private void initLevel()
    {
        if (guardKey13 != hashLookup(stringTable[13]) - keyOffset) {
            return;
        }
        // A failed load is only printed; the setup below then uses the mapRows and mapColumns left
        // from the last read.
        try {
            if (areaType == 0 || areaType == 1 && areaMaps[activeSlot] != -1) {
                loadMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Places the bottom of the view 16 px above the map's bottom edge: 15 rows and viewHeight
        // 208 give 16.
        cameraY = mapRows * 16 - viewHeight - 16;
        targetCameraY = mapRows * 16 - viewHeight - 16;
        cameraX = 0;
        resetScrollBounds();
        levelTimer = 0;
        // The exit walk of the stage before is over.
        exitReached = false;
        remaining = health;
        bonusCounter = 0;
        for (int k = 0; k < counters.length; k++) {
            counters[k] = 0;
        }
        for (int k = 0; k < player.counters.length; k++) {
            player.counters[k] = 0;
        }
        for (int k = 0; k < timers.length; k++) {
            timers[k] = 0;
        }
        for (int k = 0; k < columnCounters.length; k++) {
            columnCounters[k] = 0;
        }
        // hero is created only once and kept across loads; the branches below move it per level.
        if (null == playerState) {
            playerState = new int[11];
            playerState[1] = 32;
            playerState[2] = cameraY + viewHeight - 32;
            playerState[3] = 0;
            playerState[4] = 1;
            playerState[0] = 0;
            playerState[5] = 0;
            playerState[8] = 0;
        }
        if (areaType == 0) {
            if (level != 3 && (level < 9 || level >= 13)) {
                if (level != 4 && level != 8) {
                    if (level == 17) {
                        if (dhMapIndex == 0) {
                            playerState[2] = cameraY + viewHeight - 16;
                            autoPlay = true;
                            dialogActive = true;
                            // The field is cleared before the table is built, then filled by
                            // looking it up by the same path.
                            texts = null;
                            new TextLoader(openResource(getClass(), "/helptalk.txt"));
                            texts = TextLoader.loadTable("/helptalk.txt");
                            counters[42] = 10;
                        }
                    } else if (levelKinds[level] == 4 && (level == 6 || level >= 21 && level <= 23)) {
                        inBattle = true;
                        enemyState = 1;
                        autoPlay = true;
                        dialogActive = true;
                        texts = null;
                        new TextLoader(openResource(getClass(), "/helptalk.txt"));
                        texts = TextLoader.loadTable("/helptalk.txt");
                        counters[42] = 11;
                        cameraY = mapRows * 16 - viewHeight;
                        targetCameraY = mapRows * 16 - viewHeight;
                    } else if (levelKinds[level] == 4 && level == 7) {
                        inBattle = true;
                        enemyState = 0;
                        playerState[1] = viewLeft + viewWidth / 4 - 18 + 6;
                        playerState[2] = mapRows * 16 - 16 - 13;
                        autoPlay = true;
                        dialogActive = true;
                        texts = null;
                        new TextLoader(openResource(getClass(), "/helptalk.txt"));
                        texts = TextLoader.loadTable("/helptalk.txt");
                        counters[42] = 0;
                        cameraY = mapRows * 16 - viewHeight;
                        targetCameraY = mapRows * 16 - viewHeight;
                    }
                } else {
                    playerState[2] = cameraY + viewHeight - 32;
                }
            } else {
                playerState[2] = 144;
                cameraY = mapRows * 16 - viewHeight - 32;
                targetCameraY = mapRows * 16 - viewHeight - 32;
            }
            // Applies after the branch above, which for level 4 has already set hero's y.
            if (level == 4) {
                autoPlay = true;
                dialogActive = true;
                texts = null;
                new TextLoader(openResource(getClass(), "/helptalk.txt"));
                texts = TextLoader.loadTable("/helptalk.txt");
                counters[42] = 10;
            }
        } else {
            if (areaMaps[activeSlot] == 1) {
                if (activeSlot == 0) {
                    playerState[1] = 40;
                }
                playerState[2] = 176;
            } else if (areaMaps[activeSlot] == 2) {
                playerState[1] = 256;
                cameraX = playerState[1] - 8 - 32;
                playerState[2] = 176;
            } else if (areaMaps[activeSlot] == 4) {
                playerState[2] = 144;
                cameraY = mapRows * 16 - viewHeight - 32;
                targetCameraY = mapRows * 16 - viewHeight - 32;
            }
            if (areaMaps[activeSlot] == 1 && areaState != 4) {
                maxScrollX = 1056;
            }
            // Back from a battle sequence (checkStageExit) the new hero stands where it left.
            if (checkpointPos[0] != 0) {
                playerState[1] = checkpointPos[0];
                cameraX = checkpointPos[2];
                checkpointPos[0] = 0;
            }
        }
        // Like playerState, mount is created on the first call only, so its position comes from the
        // first map loaded.
        if (null == mount) {
            mount = new int[4];
            mount[1] = viewLeft + viewWidth / 4 - 18;
            mount[2] = mapRows * 16 - 16;
            if (level == 6) {
                mount[2] = mapRows * 16 - 5;
            }
        }
        // Bonus maps start the hero 32 px left of the map, outside the view.
        if (dhMapIndex != 0) {
            playerState[1] = -32;
            playerState[2] = 144;
            cameraY = mapRows * 16 - viewHeight - 32;
            targetCameraY = mapRows * 16 - viewHeight - 32;
            canvas.loadDialogLines(4);
        }
        if (areaType == 0 && levelKinds[level] <= 3) {
            storedStat = player.stats[8];
        }
        // applyReturnPosition runs only on maps other than the special one.
        if (!specialStage) {
            applyReturnPosition();
            return;
        }
        // The special map starts the hero off-screen and limits scrolling to 0 to 128.
        playerState[1] = -32;
        playerState[2] = 176;
        sceneLocked = true;
        minScrollX = 0;
        maxScrollX = 128;
    }

    // Reads length-prefixed images from a resource until a non-positive length is found.
    private void loadImages(Image[] images, String path, int offset)
    {
        if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) {
            return;
        }
        try {
            DataInputStream stream = new DataInputStream(openResource(getClass(), path));
            // Length is a 4-byte big-endian value: bytes 00 00 01 2C give 300.
            chunkLength = (stream.read() & 0xff) << 24;
            chunkLength |= (stream.read() & 0xff) << 16;
            chunkLength |= (stream.read() & 0xff) << 8;
            chunkLength |= stream.read() & 0xff;
            // A zero length ends the list. At end of stream each read gives -1, whose low byte is
            // 255, so the length is 0xFFFFFFFF, which is -1, and the loop also stops.
            while (chunkLength > 0) {
                byte[] bytes = new byte[chunkLength];
                // A single read may stop short of the chunk; readFully reads on until it is whole.
                stream.readFully(bytes);
                // images must hold offset plus the number of images in the file.
                images[loadedCount + offset] = Image.createImage(bytes, 0, bytes.length);
                loadedCount++;
                chunkLength = (stream.read() & 0xff) << 24;
                chunkLength |= (stream.read() & 0xff) << 16;
                chunkLength |= (stream.read() & 0xff) << 8;
                chunkLength |= stream.read() & 0xff;
            }
            stream.close();
            // Both exit paths reset the counters, so the next call fills from offset again.
            loadedCount = 0;
            chunkLength = 0;
            // Asks for collection of the per-image byte buffers before continuing.
            System.gc();
            Thread.yield();
            return;
        } catch (Exception e) {
            loadedCount = 0;
            chunkLength = 0;
            e.printStackTrace();
            return;
        }
    }

    // Loads one length-prefixed image stored at the given offset in /jh.bin.
    public final Image getImage(long offset)
    {
        // Returns null here and on any failure, so callers must handle a missing image.
        if (guardKey16 != hashLookup(stringTable[16]) - keyOffset) {
            return null;
        }
        try {
            DataInputStream stream = new DataInputStream(openResource(getClass(), "/jh.bin"));
            // offset is the byte position of this image's 4-byte length within the file. skip may
            // pass fewer bytes than asked; skipBytes repeats it until all are passed.
            stream.skipBytes((int) offset);
            int length = (stream.read() & 0xff) << 24
                    | (stream.read() & 0xff) << 16
                    | (stream.read() & 0xff) << 8
                    | stream.read() & 0xff;
            byte[] bytes = new byte[length];
            stream.readFully(bytes);
            stream.close();
            Image image = Image.createImage(bytes, 0, bytes.length);
            System.gc();
            Thread.yield();
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    ////////////////////////////////////////////////////////////////////////
    //  Resource loaders
    ////////////////////////////////////////////////////////////////////////

    private void loadStageImages() {
        // Like every method here, this does nothing when the check fails. The stage then stays
        // partly loaded.
        if (guardKey15 != hashLookup(stringTable[15]) - keyOffset) return;


        // One asset group per loading step, keyed by counters[0]. Steps with no branch load
        // nothing and only pass a frame.
        if (counters[0] == 1) {
            if (null == characterImages[0]) {
                characterImages[0] = new Image[12];
                loadImages(characterImages[0], "/hero.bin", 0);
            }
        } else if (counters[0] == 2) {
            if (null == backgroundImages)
                backgroundImages = new Image[3][];
            if (areaType == 0) {
                if (null == backgroundImages[0]) {
                    // Level kinds are 1-based: kind 3 uses count index 2 and files "/b3.bin" and
                    // "/f3.bin". Kind 4 has no front layer.
                    backgroundImages[1] = new Image[backTileCounts[levelKinds[level]-1]];
                    loadImages(backgroundImages[1], "/b" + levelKinds[level] + ".bin",0);
                    if (levelKinds[level] != 4) {
                        backgroundImages[0] = new Image[frontTileCounts[levelKinds[level]-1]];
                        loadImages(backgroundImages[0], "/f" + levelKinds[level] + ".bin",3);
                    }
                }
            } else {
                if (areaState != 4) {
                    if (areaMaps[activeSlot] != -1
                            && areaMaps[activeSlot] != 4) {
                        if (!specialStage) {
                            // This holds only when areaMaps[activeSlot] is 1, the one map
                            // that also gets a front layer. Its tile set is index 4, in files
                            // "/b5.bin" and "/f5.bin".
                            if (areaMaps[activeSlot] + 3 + 1 == 5) {
                                backgroundImages[0] = new Image[frontTileCounts[areaMaps[activeSlot] + 3]];
                                loadImages(backgroundImages[0], "/f" + (areaMaps[activeSlot] + 3 + 1) + ".bin", 1);
                            }
                            backgroundImages[1] = new Image[backTileCounts[areaMaps[activeSlot] + 3]];
                            loadImages(backgroundImages[1], "/b" + (areaMaps[activeSlot] + 3 + 1) + ".bin", 0);
                        } else {
                            backgroundImages[1] = new Image[3];
                            loadImages(backgroundImages[1], "/b6.bin", 0);
                        }
                    }
                    // Direction 4 falls outside the +3 mapping and reuses the kind 2 tile sets.
                    if (areaMaps[activeSlot] == 4) {
                        backgroundImages[1] = new Image[backTileCounts[1]];
                        loadImages(backgroundImages[1], "/b2.bin", 0);
                        backgroundImages[0] = new Image[frontTileCounts[1]];
                        loadImages(backgroundImages[0], "/f2.bin", 3);
                    }
                } else {
                    backgroundImages[1] = new Image[3];
                    loadImages(backgroundImages[1], "/b6.bin", 0);
                }
            }

            // The border map is loaded once. resetStage() clears only layers 0 and 1, so it
            // survives stage changes.
            if (null == backgroundImages[2]) {
                backgroundImages[2] = new Image[14];
                loadImages(backgroundImages[2], "/bianMap.bin", 0);
            }

            if (null != backgroundImages[1]) {
                // Tile sizes are cached from the back layer, so every image in it must have
                // loaded. A null entry fails here.
                imageWidths = imageHeights = null;
                imageWidths = new short[backgroundImages[1].length];
                imageHeights = new short[backgroundImages[1].length];
                for (int i = 0; i < imageWidths.length; i++) {
                    imageWidths[i] = (short) backgroundImages[1][i].getWidth();
                    imageHeights[i] = (short) backgroundImages[1][i].getHeight();
                }
            }

        } else if (counters[0] == 3) {
            if (null == characterImages[2]) {
                characterImages[2] = new Image[7];
                loadImages(characterImages[2], "/enemy1.bin", 0);
            }

            if (areaType == 1) {
                if (null == characterImages[7]) {
                    // Slots 7 to 12 are filled from flags[0] to flags[5], one image each.
                    for (int i = 7; i <= 12; i++) {
                        characterImages[i] = new Image[1];
                        characterImages[i][0] = getImage(imageOffsets[i - 7]);
                    }
                }
            }
        } else if (counters[0] == 4) {
            if (null == effectImages) {
                effectImages = new Image[3];
                loadImages(effectImages, "/num.bin", 0);
            }
        } else if (counters[0] == 5) {
            if (null == policeCarImages) {
                policeCarImages = new Image[4];
                loadImages(policeCarImages, "/car.bin", 0);
            }
            if (null == bulletImage) {
                bulletImage = getImage(imageOffsets[7]);
            }
        } else if (counters[0] == 6) {
            if (null == optionIcons) {
                optionIcons = new Image[13];
                loadImages(optionIcons, "/option.bin", 0);
            }
        } else if (counters[0] == 7) {
            if (null == itemIcons) {
                itemIcons = new Image[9];
                loadImages(itemIcons, "/daoju.bin", 0);
            }
            if (null == smallDigits) {
                smallDigits = getImage(imageOffsets[8]);
                mediumDigits = getImage(imageOffsets[9]);
            }
            if (null == iconImages) {
                iconImages = new Image[8];
                loadImages(iconImages, "/xue.bin", 0);
            }

        } else if (counters[0] == 8) {
            canvas.resumeMusic();

        } else if (counters[0] == 12) {
            // Returning the step to 0 also stops the count, because gameState is no longer 2.
            counters[0] = 0;
            // Special stages skip object setup. They also always go to screen 13.
            if (!specialStage) startPendingEvent();
            // A stage of the story is in play: quitting from the system menu saves it.
            hasUnsaved = true;

            if (dhMapIndex == 0 || specialStage)
                gameState = 13;
            else {
                gameState = 27;
                if (null != enemies) {
                    enemies[0][10] = 1;
                }
            }
        }
    }

    private void updateLoading() {
        if (guardKey7 != hashLookup(stringTable[7]) - keyOffset)
            return;

        // Step 0 clears the previous stage and sets up the level. Every later step loads one asset
        // group.
        if (counters[0] == 0) {
            resetStage();
            initLevel();
        } else {
            loadStageImages();
        }
        // The step advances only while the loading screen (2) is shown. This spreads the loads
        // over several frames.
        if (gameState == 2) counters[0]++;
    }

    private void updateMiniGameLoading() {
        if (guardKey0 != hashLookup(stringTable[0]) - keyOffset)
            return;

        if (counters[0] == 0) {
            player.reset();
            minigamePending = false;
            canvas.loadDialogLines(0);
            minigameImages = null;
        } else if (counters[0] == 1) {
            if (null == minigameImages) {
                // Games 6 and 8 have no image set of their own. They reuse sets 5 and 9.
                if (player.typeIndex != 6 && player.typeIndex != 8) {
                    minigameImages = new Image[player.imageCounts[player.typeIndex]];
                    loadImages(minigameImages, "/smallgame" + player.typeIndex + ".bin", 0);
                } else if (player.typeIndex == 6) {
                    minigameImages = new Image[player.imageCounts[5]];
                    loadImages(minigameImages, "/smallgame5.bin", 0);
                } else {
                    minigameImages = new Image[player.imageCounts[9]];
                    loadImages(minigameImages, "/smallgame9.bin", 0);
                }
            }
            // Game 8 drives the hero, so it needs the hero images and a player state even when no
            // stage was loaded.
            if (player.typeIndex == 8) {
                if (null == characterImages[0]) {
                    if (null == characterImages[0]) {
                        characterImages[0] = new Image[12];
                        loadImages(characterImages[0], "/hero.bin", 0);
                    }

                }
                if (null == playerState) {
                    playerState = new int[11];
                    // Default hero placement when no stage set one up: x 32, feet 32 above the
                    // bottom of the screen, facing 1.
                    playerState[1] = 32;
                    playerState[2] = screenHeight - 32;
                    playerState[4] = 1;
                    playerState[0] = playerState[5] = playerState[8] = 0;
                }
                // remember where the hero was before the mini game
                player.savedX = playerState[1];
                player.savedY = playerState[2];
                player.savedCameraX = cameraX;
                // The hero is placed for the mini game only after the stage position has been
                // saved above.
                playerState[4] = 1;
                playerState[1] = 56;
                playerState[2] = screenHeight / 2 + 32;
                cameraX = playerState[3] = 0;
                jumpSpeed = 17;
            }

            if (null == buttonImages) {
                buttonImages = new Image[7];
                loadImages(buttonImages, "/qt.bin", 0);
            }
        } else if (counters[0] == 2) {
            if (null == sbjImages) {
                sbjImages = new Image[8];
                loadImages(sbjImages, "/sbj.bin", 0);
            }

        } else if (counters[0] == 3) {
            if (null == smallDigits) {
                smallDigits = getImage(imageOffsets[8]);
                mediumDigits = getImage(imageOffsets[9]);
            }

        } else if (counters[0] == 12) {
            counters[0] = 0;
            // Game 2 shows no help dialog. For the others, the help page index in counters[42] is
            // 3, 1 or 2 for games 0, 1 and 3, and the game index itself from 4 upward.
            gameState = 25;
            if (player.typeIndex != 2) {
                autoPlay = dialogActive = true;
                texts = null;
                new TextLoader(openResource(getClass(), "/helptalk.txt"));
                texts = TextLoader
                        .loadTable("/helptalk.txt");
                if (player.typeIndex == 0) counters[42] = 3;
                else if (player.typeIndex == 1) counters[42] = 1;
                else if (player.typeIndex == 3) counters[42] = 2;
                else if (player.typeIndex >= 4) counters[42] = player.typeIndex;
            }
        }
        // Same stepping as updateLoading(), but tied to screen 26.
        if (gameState == 26) counters[0]++;
    }

    private void resetStage() {
        if (guardKey16 != hashLookup(stringTable[16]) - keyOffset) return;

        // Character, icon and border images are kept. Only per-stage data is dropped, so the next
        // stage reloads less.
        minigameImages = null;
        sbjImages = null;
        if (backgroundImages != null) {
            backgroundImages[0] = backgroundImages[1] = null;
        }
        backgroundImage = null;
        playerState = null;
        mount = null;
        enemies = null;
        enemyTargetX = null;
        pickups = null;
        tileLayers = null;
        // layerData must already hold at least 3 entries, or this throws.
        for (int i = 0; i < 3; i++) {
            layerData[i] = null;
        }
        objects = null;
        inAir = dialogActive = frozen = dying = exitRequested = climbing = false;
        isDamageTaken = onObject = noGround = paused = itemMenuOpen = heroHidden = inBattle = false;
        // heroVisible is the only flag reset to true. specialStage and carArrived's partner flags
        // are left for the caller to manage where not listed.
        heroVisible = true;
        enemyDefeated = cancelled = enterPending = atHidingPlace = platformMoving = false;
        hasAction = timerRunning = vibrationEnabled = nearNpc = false;
        eventActive = talkLocked = saveRequested = dialogOpen = false;
        fightPending = confirmMode = challengePending = flashing = hasUnsaved = battlePending = npcMarkerVisible = false;
        sceneAnimating = workBoxOpen = bannerVisible = autoPlay = minigamePending = actionColumnOpen = false;
        confirmPending = confirming = enterPending2 = messageActive = false;
        // Only a hint to the VM. The nulling above is what lets the old stage's images be
        // collected.
        System.gc();
    }

    ////////////////////////////////////////////////////////////////////////
    //  Per-frame animation
    ////////////////////////////////////////////////////////////////////////

    public final void advanceAnimation(int[] actor,
                                       int rowOffset) {
        if (guardKey3 != hashLookup(stringTable[3]) - keyOffset) return;
        // Array layout used here: [0] animation row base, [3] action, [5] frame shown, [6] next
        // frame index, [7] frame index shown, [8] action of the previous call.
        if (actor == playerState && actor[3] == 1) {
            // For the hero, with no key held, action 1 falls back to idle (0) and action 17 to
            // action 9 at frame 2. Screen 27 keeps the current action.
            if (!keyDown && !exitRequested && !frozen && gameState != 27) actor[3] = 0;
        }
        if (actor == playerState && actor[3] == 17) {
            if (!keyDown && !exitRequested && !frozen && gameState != 27) {
                actor[3] = 9;
                actor[6] = 2;
            }
        }
        // A change of action restarts its frames. The exceptions are leaving action 17 and
        // entering action 9, which keep their position.
        if (actor[8] != actor[3] && actor[8] != 17 && actor[3] != 9) {
            actor[6] = actor[9] = 0;
        }
        if (actor[6] >= animations[actor[0] + rowOffset][actor[3]].length) {
            // Actions 2, 18, 8 and 9 play once and hold their last frame. Other actions loop.
            if (actor[3] == 2 || actor[3] == 18 || actor[3] == 8 || actor[3] == 9)
                actor[6] = animations[actor[0] + rowOffset][actor[3]].length - 1;
            else actor[6] = 0;
            // Non-hero rows 2 and 3 also hold the last idle frame instead of looping.
            if (actor != playerState && (actor[0] == 2 || actor[0] == 3) && actor[3] == 0)
                actor[6] = animations[actor[0] + rowOffset][actor[3]].length - 1;
            if ((!keyDown || actor[3] == 7 || keyCode == -5 || keyCode == KEY_NUM5 || actor[3] == 14) && !exitRequested
                    && actor == playerState && actor[3] != 2
                    || actor != playerState && actor[3] != 1) {
                // A non-hero finishing action 8 sets actor[12] to 11. Otherwise any action that does
                // not play once returns to idle.
                if (actor != playerState && actor[3] == 8)
                    actor[12] = 11;
                else if ((actor == playerState || actor != playerState)
                        && actor[3] != 2 && actor[3] != 18
                        && actor[3] != 8 && actor[3] != 1
                        && actor[3] != 9 && actor[3] != 17
                        && actor[3] != 8) actor[3] = 0;
            }
        }
        // [6] has been clamped above, so this read stays inside the frame list.
        actor[5] = animations[actor[0] + rowOffset]
                [actor[3]][actor[6]];
        actor[7] = actor[6];
        ++actor[6];
        actor[8] = actor[3];
    }

    ////////////////////////////////////////////////////////////////////////
    //  Object / hero collision
    ////////////////////////////////////////////////////////////////////////

    private boolean overlapsObject(int slot, int heroL, int heroR, int heroB) {
        if (guardKey15 != hashLookup(stringTable[15]) - keyOffset) return false;
        // Edges count as touching. boxTop comes from the last computeHeroBox() call, not from a
        // parameter.
        return heroL <= objects[slot][1] + objectWidths[objects[slot][0]]
                && heroR >= objects[slot][1]
                && heroB >= objects[slot][2]
                && boxTop < objects[slot][2] + objectHeights[objects[slot][0]];
    }

    private void checkObjectLanding() {
        if (guardKey8 != hashLookup(stringTable[8]) - keyOffset) return;
        // counters[49] is cleared on every call, before any checks.
        counters[49] = 0;

        if (null != objects && inAir) {
            computeHeroBox();
            for (int s = 0; s < objects.length; s++) {
                // [6] below 0 marks an inactive object. Types 2, 5, 9 to 17, 20 and from 23 up
                // cannot be landed on.
                if (objects[s][6] >= 0
                        && objects[s][0] != 5
                        && objects[s][0] != 2
                        && (objects[s][0] < 9
                        || objects[s][0] >= 18
                        && objects[s][0] != 20
                        && objects[s][0] < 23)) {
                    // Only objects within the 128-pixel-wide view are tested.
                    if (objects[s][1] <= cameraX + 128
                            && objects[s][1] + objectWidths[objects[s][0]] >= cameraX
                            && objects[s][2] <= cameraY + screenHeight
                            && objects[s][2] + 32 >= cameraY
                            // only while falling
                            && jumpSpeed - counters[2] * 5 < 0) {
                        if (overlapsObject(s, footLeft, footRight, boxBottom)) {
                            // The hero lands only if the feet were above the object's top on the
                            // previous frame, so rising through it from below does not snap.
                            if (lastPlayerY < objects[s][2]) {
                                lastPlayerY = playerState[2];
                                playerState[2] = objects[s][2];
                                // Clearing keyDown lets a held key act again after landing.
                                if (keyCode == KEY_NUM1 || keyCode == KEY_NUM3)
                                    keyDown = false;
                                resetStance();
                                // Stops at the first object landed on.
                                s = objects.length;
                            }
                        }
                    }
                }
            }
        }
        // This uses the foot span from the caller's last computeHeroBox() when the hero is not in
        // the air.
        if (null != objects) {
            for (int s = 0; s < objects.length; s++) {
                if (objects[s][6] != -1 && objects[s][0] != 5) {
                    if (!inAir && playerState[2] == objects[s][2]) {
                        if (footLeft <= objects[s][1]
                                + objectWidths[objects[s][0]]
                                && footRight >= objects[s][1])
                            onObject = true;
                    }
                }
            }
        }
    }

    private void resolveWallCollision() {
        if (guardKey2 != hashLookup(stringTable[2]) - keyOffset) return;

        computeHeroBox();
        // Tiles are 16 px and tileLayers is indexed [column][row][layer]. Only the box corners are
        // range-checked.
        if (boxLeft / 16 >= 0
                && boxRight / 16 < mapColumns
                && boxTop / 16 >= 0
                && boxBottom / 16 < mapRows) {
            for (int i = boxTop / 16; i <= (boxBottom - 1) / 16; i++)
                if (i >= 0 && i < mapRows) {
                    // Tile ids -1, 8 and 9 do not block. The right edge is tested before the left.
                    if (tileLayers[boxRight / 16][i][0] != -1
                            && tileLayers[boxRight / 16][i][0] != 8
                            && tileLayers[boxRight / 16][i][0] != 9) {
                        // This puts boxRight one pixel short of the tile. For example, a tile in
                        // column 10 gives boxRight 159.
                        playerState[1] = boxRight / 16 * 16
                                - heroWidth - 1 + rightMargin;
                        i = (boxBottom - 1) / 16 + 1;
                    } else if (tileLayers[boxLeft / 16][i][0] != -1
                            && tileLayers[boxLeft / 16][i][0] != 8
                            && tileLayers[boxLeft / 16][i][0] != 9) {
                        // This puts boxLeft on the first pixel of the column after the tile.
                        playerState[1] = boxLeft / 16 * 16
                                + 16 - leftMargin;
                        i = (boxBottom - 1) / 16 + 1;
                    }
                }
        }
    }

    private void computeHeroBox() {
        if (guardKey18 != hashLookup(stringTable[18]) - keyOffset) return;

        leftMargin = 1;
        rightMargin = 1;
        innerLeftMargin = 2;
        innerRightMargin = 3;
        // Width comes from frame 0 and height from the frame shown. The box itself is always 32
        // tall, or 22 for actions 9 and 17, which also widen it to 17.
        heroWidth = frameWidths[playerState[0]][0];
        baseWidth = heroWidth;
        heroHeight = frameHeights[playerState[0]][playerState[5]];
        if (playerState[3] == 9 || playerState[3] == 17)
            heroWidth = 17;
        boxLeft = playerState[1] + leftMargin;
        boxRight = playerState[1] + heroWidth - rightMargin;
        // The foot span is narrower than the box. For example, at x 100 with width 16, the box is
        // 101 to 115 and the feet are 102 to 113.
        footLeft = playerState[1] + innerLeftMargin;
        footRight = playerState[1] + heroWidth - innerRightMargin;
        boxTop = playerState[2] - 32;
        if (playerState[3] == 9 || playerState[3] == 17)
            boxTop = playerState[2] - 22;
        boxBottom = playerState[2];
    }

    ////////////////////////////////////////////////////////////////////////
    //  Hero physics update
    ////////////////////////////////////////////////////////////////////////

    private void checkTileLanding() {
        if (guardKey11 != hashLookup(stringTable[11]) - keyOffset)
            return;

        if (inAir) {
            // jumpSpeed - counters[2]*5 < 0 means the hero is descending.
            if (jumpSpeed - counters[2] * 5 < 0) {
                // The sweep runs from last frame's y to this frame's y, so a fast fall cannot skip
                // over a floor tile.
                for (int row = lastPlayerY / 16; row <= playerState[2] / 16; row++) {
                    for (int col = footLeft / 16; col <= footRight / 16; col++) {
                        // A tile is landable when it has an id above 0 and the up to three rows
                        // above it hold ids below 2, leaving room for the 32-px box.
                        if (row - 1 >= 0 && row < mapRows
                                && tileLayers[col][row][0] > 0
                                && tileLayers[col][row - 1][0] < 2
                                && (row - 2 < 0 || tileLayers[col][row - 2][0] < 2)
                                && (row - 3 < 0 || tileLayers[col][row - 3][0] < 2)) {
                            if (lastPlayerY <= row * 16) {
                                lastPlayerY = playerState[2];
                                playerState[2] = row * 16;
                                if (keyCode == KEY_NUM1 || keyCode == KEY_NUM3)
                                    keyDown = false;
                                resetStance();
                                // Sets both indices past their ends to leave both loops after the
                                // first landing.
                                row = playerState[2] / 16 + 1;
                                col = footRight / 16 + 1;
                            }
                        }
                    }
                }
            }
        }
        if (gameState == 27)
            lastPlayerY = playerState[2];
    }

    private void resetPassableTiles() {
        if (guardKey15 != hashLookup(stringTable[15]) - keyOffset) return;

        // Walls in updateHero() already need an id above 2, so these values let no extra tile
        // through.
        passableTile1 = 0;
        passableTile2 = 1;
    }

    private void updateHero() {
        if (guardKey0 != hashLookup(stringTable[0]) - keyOffset)
            return;
        // Order matters: landings first, then wall push-out, then the box is recomputed for the
        // fall test with the corrected x.
        computeHeroBox();
        checkObjectLanding();
        checkTileLanding();

        computeHeroBox();
        if (boxLeft / 16 >= 0
                && boxRight / 16 < mapColumns
                && boxTop / 16 >= 0
                && boxBottom / 16 < mapRows) {
            for (int i = boxTop / 16; i <= (boxBottom - 1) / 16; i++) {
                if (i >= 0 && i < mapRows) {
                    if (tileLayers[boxRight / 16][i][0] > 2
                            && tileLayers[boxRight / 16][i][0] != passableTile1
                            && tileLayers[boxRight / 16][i][0] != passableTile2) {
                        playerState[1] = boxRight / 16 * 16
                                - heroWidth - 1 + rightMargin;
                        i = (boxBottom - 1) / 16 + 1;
                    } else if (tileLayers[boxLeft / 16][i][0] > 2
                            && tileLayers[boxLeft / 16][i][0] != passableTile1
                            && tileLayers[boxLeft / 16][i][0] != passableTile2) {
                        playerState[1] = boxLeft / 16 * 16
                                + 16 - leftMargin;
                        i = (boxBottom - 1) / 16 + 1;
                    }
                }
            }
            computeHeroBox();
            if (areaType == 0) {
                checkFalling();
            }
        }

        // Saved after all movement. It is the start of next frame's landing sweep.
        lastPlayerY = playerState[2];
        checkFallDeath();
    }

    private void checkFalling() {
        if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) return;

        if (!inAir) {
            for (int i = footLeft / 16; i <= footRight / 16; i++) {
                if (boxBottom / 16 >= 0
                        && boxBottom / 16 < mapRows
                        && tileLayers[i][boxBottom / 16][0] > 0) {
                    // The hero counts as standing only when the feet sit exactly on a tile top.
                    if (playerState[2] == boxBottom / 16 * 16) {
                        noGround = false;
                        // boxRight/16 + 1 is past footRight/16, which ends the loop.
                        i = boxRight / 16 + 1;
                    }
                }
            }
            // Support must be proven on every frame, because both flags are reset at the end of
            // this method.
            if (noGround && !onObject) {
                inAir = true;
                jumpKind = 0;
                // Starting counters[2] above jumpSpeed/5 makes the descending test true at once.
                // For example, jumpSpeed 17 gives 4, and 17 - 20 = -3.
                counters[2] = jumpSpeed / 5 + 1;
                playerState[2] = lastPlayerY;
                jumpFacing = playerState[4];
                // Actions 7 and 8 keep their own animation while falling.
                if (playerState[3] != 7
                        && playerState[3] != 8) {
                    if (playerState[3] == 9
                            || playerState[3] == 17) {
                        if (!isCeilingClear())
                            playerState[2] += 15;
                    }
                    playerState[3] = 18;
                    advanceAnimation(playerState, 0);
                }
            }
        }
        // Defaults for the next frame. checkObjectLanding() sets onObject and this method clears
        // noGround.
        onObject = false;
        noGround = true;
    }


    ////////////////////////////////////////////////////////////////////////
    //  Teleport helpers
    ////////////////////////////////////////////////////////////////////////

    private boolean teleportLeft() {
        if (guardKey6 != hashLookup(stringTable[6]) - keyOffset) return false;

        int targetX = 0;
        // Rows are searched bottom-up and columns outward from the hero. Row 0 and column 0 are
        // never used.
        for (int row = mapRows - 1; row > 0; row--) {
            for (int col = footLeft / 16 - 1; col > 0; col--) {
                // The target x is the column's centre, e.g. column 5 gives 88.
                targetX = col * 16 + 8;
                if (tileLayers[targetX / 16][row][0] != -1) {
                    // This raises the hero from that tile until the top and bottom of the box both
                    // sit in tiles with ids of 0 or below, with the top in a row of the map.
                    for (int feetRow = row; feetRow > 0; feetRow--) {
                        playerState[2] = feetRow * 16;
                        computeHeroBox();
                        if (boxTop / 16 >= 0 && tileLayers[targetX / 16][boxTop / 16][0] <= 0
                                && tileLayers[targetX / 16][(boxBottom - 1) / 16][0] <= 0) {
                            resetStance();
                            // The camera moves by the same amount, so the hero keeps its place on
                            // screen.
                            cameraX += targetX - playerState[1];
                            playerState[1] = targetX;
                            playerState[4] = 1;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean teleportRight() {
        if (guardKey18 != hashLookup(stringTable[18]) - keyOffset) return false;

        int targetX = 0;
        for (int row = mapRows - 1; row > 0; row--) {
            // The search starts beside playerState[1], not beside the feet as on the left side.
            for (int col = playerState[1] / 16 + 1; col < mapColumns; col++) {
                targetX = col * 16 + 8;
                if (tileLayers[targetX / 16][row][0] != -1) {
                    for (int feetRow = row; feetRow > 0; feetRow--) {
                        playerState[2] = feetRow * 16;
                        computeHeroBox();
                        if (boxTop / 16 >= 0 && tileLayers[targetX / 16][boxTop / 16][0] <= 0
                                && tileLayers[targetX / 16][(boxBottom - 1) / 16][0] <= 0) {
                            resetStance();
                            cameraX += targetX - playerState[1];
                            playerState[1] = targetX;
                            playerState[4] = 0;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

  private void checkFallDeath() {
    if (guardKey18 != hashLookup(stringTable[18]) - keyOffset)
      return;
    // The threshold lies 48 pixels below the map's bottom edge at 16 pixels per row. For example,
    // mapRows 10 gives 208.
    if (playerState[2] >= mapRows * 16 + 48) {
      inAir = false;
      counters[2] = 0;
      shown = false;
      keyDown = false;
      computeHeroBox();
      // Counter 4 wraps every 4 calls, so the respawn runs only on every fourth call made while
      // the player is past the threshold.
      if (advanceCounter(counters, 4, 4)) {
        // jumpFacing holds the playerState[4] value captured by startJump, so this chooses the
        // teleport direction from the state at the start of the action.
        if (jumpFacing == 1) {
          if (!teleportLeft())
            teleportRight();
        } else if (!teleportRight())
          teleportLeft();
        computeHeroBox();
        // Damage is applied before blinkEnabled is set. takeDamage ignores hits while blinkEnabled
        // is true, so swapping these lines would skip the 20-point penalty.
        takeDamage(20);
        shown = true;
        blinkEnabled = true;
      }
    }
  }

  private void resetStance() {
    if (guardKey9 != hashLookup(stringTable[9]) - keyOffset)
      return;
    counters[2] = 0;
    inAir = false;
    // State 8 is left untouched here as well.
    if (playerState[3] != 8) {
      playerState[3] = 10;
      advanceAnimation(playerState, 0);
    }
    computeHeroBox();
  }

  private void clampPlayerX() {
    if (guardKey10 != hashLookup(stringTable[10]) - keyOffset)
      return;
    computeHeroBox();
    // This keeps playerState[1] within minScrollX to maxScrollX - heroWidth - 3 unless frozen.
    if (!frozen) {
      if (playerState[1] < minScrollX)
        playerState[1] = minScrollX;
      else if (playerState[1] + heroWidth + 3 > maxScrollX)
        playerState[1] = maxScrollX - heroWidth - 3;
    }
    if (null != tileLayers)
      updateHero();
    lastPlayerY = playerState[2];
  }

  private void applyJumpStep() {
    if (guardKey5 != hashLookup(stringTable[5]) - keyOffset)
      return;
    if (!inAir || playerState[7] < 1 && playerState[3] == 2)
      return;
    if (jumpKind == 1 || jumpKind == 2) {
      if (!keyDown && jumpStepX > 2)
        jumpStepX--;
      movePlayer(jumpStepX);
    }
    // The vertical step shrinks by 5 per counters[2] tick. For example, with jumpSpeed 30 the
    // step is 30 at tick 0, 0 at tick 6 and -5 at tick 7, where playerState[2] starts increasing.
    playerState[2] -= jumpSpeed - counters[2] * 5;
    // Releasing the key while still rising jumps counters[2] to jumpSpeed / 5 - 2. For jumpSpeed
    // 30 that is 4, which leaves a step of 10 and shortens the jump.
    if (!keyDown)
      if (gameState != 27)
        if (jumpSpeed - counters[2] * 5 > 0)
          if (counters[2] <= jumpSpeed / 5 - 2)
            counters[2] = jumpSpeed / 5 - 2;
  }

  private void advanceJumpTick() {
    if (guardKey16 != hashLookup(stringTable[16]) - keyOffset)
      return;
    if (!inAir || playerState[7] < 1 && playerState[3] == 2)
      return;
    // The counter stops growing once the step is below -30. For example, with jumpSpeed 30 it
    // stops at 13, which gives a step of -35.
    if (jumpSpeed - counters[2] * 5 < 0 && jumpSpeed - counters[2] * 5 < -30)
      return;
    else
      counters[2] = counters[2] + 1;
  }

  private void movePlayer(int amount) {
    if (guardKey4 != hashLookup(stringTable[4]) - keyOffset)
      return;
    // A playerState[4] of 1 moves toward larger x. counters[32] records the side moved, 1 or 2.
    if (playerState[4] == 1) {
      counters[32] = 1;
      playerState[1] += amount;
    } else {
      counters[32] = 2;
      playerState[1] -= amount;
    }
    // States 2 and 7 and an active action keep their state. States 9 and 17 map to 17 and every
    // other state maps to 1.
    if (playerState[3] != 2 && playerState[3] != 7 && !inAir) {
      if (playerState[3] != 9 && playerState[3] != 17)
        playerState[3] = 1;
      else
        playerState[3] = 17;
    }
  }

  private void startJump(int jumpKind) {
    if (guardKey10 != hashLookup(stringTable[10]) - keyOffset)
      return;
    // Only the first call of an action records jumpKind, facing and the starting jumpStepX of 7.
    // applyJumpStep lowers jumpStepX toward 2 while the key is not handled.
    if (!inAir) {
      this.jumpKind = jumpKind;
      inAir = true;
      jumpFacing = playerState[4];
      jumpStepX = 7;
    }
    // State 8 is the state updateDeathTimer sets, so it is never overwritten here.
    if (playerState[3] != 8)
      playerState[3] = 2;
  }

  private void updateObjects() {
    if (guardKey11 != hashLookup(stringTable[11]) - keyOffset)
      return;
    if (null != objects) {
      int idx;
      // counters[65] is cleared every pass and becomes 1 only when an enemy lies within the span
      // of the object at activeObjectIndex.
      counters[65] = 0;
      computeHeroBox();
      for (idx = 0; idx < objects.length; idx++) {
        // Types 3 and 4 toggle field 6 between 0 and -1 every 36 calls.
        if (objects[idx][0] == 3 || objects[idx][0] == 4) {
          if (objects[idx][6] == 0) {
            if (advanceShortCounter(objects[idx], 7, 36))
              objects[idx][6] = -1;
          } else if (objects[idx][6] == -1)
            if (advanceShortCounter(objects[idx], 7, 36))
              objects[idx][6] = 0;
        } else if (objects[idx][0] == 16) {
          if (objects[idx][6] == 1) {
            // Type 16 switches to state 2 once cameraY comes within 60 of its y. From then on it
            // moves 6 per call with no stop condition here.
            if (!cancelled && cameraY <= objects[idx][2] + 60)
              objects[idx][6] = 2;
          } else if (objects[idx][6] == 2)
            objects[idx][2] += 6;
        } else if (objects[idx][0] == 23) {
          // Type 23 moves 2 per call away from its home y in field 8, up to field 5 * 16 pixels,
          // then returns. For example, field 5 set to 3 gives 48 pixels. The equality test relies
          // on the 2-pixel steps starting from field 8.
          if (objects[idx][6] == 0) {
            objects[idx][2] -= 2;
            if ((objects[idx][8] - objects[idx][2]) >= objects[idx][5] * 16)
              objects[idx][6] = 1;
          } else {
            objects[idx][2] += 2;
            if (objects[idx][2] == objects[idx][8])
              objects[idx][6] = 0;
          }
          if (boxRight >= objects[idx][1] + 5 &&
                  boxLeft <= objects[idx][1] + 7 &&
                  objects[idx][2] <= boxBottom &&
                  objects[idx][2] >= boxTop) {
            takeDamage(10);
          }
        } else if (objects[idx][0] == 24) {
          // Type 24 does the same along x.
          if (objects[idx][6] == 0) {
            objects[idx][1] -= 2;
            if ((objects[idx][8] - objects[idx][1]) >= objects[idx][5] * 16)
              objects[idx][6] = 1;
          } else {
            objects[idx][1] += 2;
            if (objects[idx][1] == objects[idx][8])
              objects[idx][6] = 0;
          }
          if (boxRight >= objects[idx][1] + 5 &&
                  boxLeft <= objects[idx][1] + 7 &&
                  objects[idx][2] <= boxBottom &&
                  objects[idx][2] >= boxTop) {
            takeDamage(10);
          }
        } else if (objects[idx][0] == 25) {
          if (activeSlot == 6)
            objects[idx][6] = -1;
        } else if (objects[idx][0] == 10) {
          if (!heroHidden) {
            // The test uses the midpoint boxLeft + heroWidth / 2. Only the object at
            // activeObjectIndex may clear enterPending, so leaving another object's span does not
            // cancel it.
            if (boxLeft + heroWidth / 2 >= objects[idx][1] &&
                    boxLeft + heroWidth / 2 <= objects[idx][1] + objectWidths[objects[idx][0]]) {
              enterPending = true;
              activeObjectIndex = idx;
            } else if (idx == activeObjectIndex) {
              enterPending = false;
            }
          }
        } else if (objects[idx][0] == 11) {
          if (objects[idx][6] == 1) {
            if (!heroHidden) {
              // Here the span is narrowed by 12 on the left and 5 on the right.
              if (boxLeft + heroWidth / 2 >= objects[idx][1] + 12 &&
                      boxLeft + heroWidth / 2 <= objects[idx][1] + objectWidths[objects[idx][0]] - 5) {
                atHidingPlace = true;
                activeObjectIndex = idx;
              } else if (idx == activeObjectIndex) {
                atHidingPlace = false;
              }
            }
          } else if (objects[idx][6] == 2 || objects[idx][6] == 3) {
            // States 2 and 3 raise frame field 3 until it reaches 5, then enter state 4.
            objects[idx][3]++;
            if (objects[idx][6] == 3 && null != enemies) {
              for (int j = 0; j < enemies.length; j++) {
                if (enemies[j][13] > 0) {
                  enemyWidth = frameWidths[enemies[j][0] + 2][enemies[j][5]];
                  if (enemies[j][1] + enemyWidth / 2 >= objects[idx][1] &&
                          enemies[j][1] + enemyWidth / 2 <= objects[idx][1] + objectWidths[objects[idx][0]]) {
                    // State 3 sets field 13 to 0 for every live enemy whose midpoint is within the
                    // object's span.
                    enemies[j][13] = 0;
                  }
                }
              }
            }
            if (objects[idx][3] == 5) {
              if (objects[idx][6] == 2) {
                heroHidden = true;
                heroVisible = false;
              }
              if (objects[idx][6] == 3)
                heroHidden = false;
              objects[idx][6] = 4;
            }
          } else if (objects[idx][6] == 4) {
            // Field 7 is not reset until the frame falls back to 3. After the first 3 calls, the
            // frame therefore drops by one on every call.
            objects[idx][7]++;
            if (objects[idx][7] >= 3) {
              objects[idx][3]--;
              if (objects[idx][3] == 3) {
                objects[idx][6] = 1;
                objects[idx][7] = 0;
              }
            }
          }
          if (!heroVisible &&
                  heroHidden &&
                  idx == activeObjectIndex &&
                  null != enemies) {
            for (int j = 0; j < enemies.length; j++) {
              if (enemies[j][13] > 0) {
                enemyWidth = frameWidths[enemies[j][0] + 2][enemies[j][5]];
                if (enemies[j][1] + enemyWidth / 2 >= objects[idx][1] &&
                        enemies[j][1] + enemyWidth / 2 <= objects[idx][1] + objectWidths[objects[idx][0]]) {
                  counters[65] = 1;
                  // Setting j past the end exits the loop after the first match.
                  j = enemies.length + 1;
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Increments counters[index] and wraps it to 0 at limit, so the result is true on every limit-th
   * call. For example, limit 4 returns true on calls 4, 8 and so on. A value already at or above
   * limit returns true on the next call.
   */
  public static boolean advanceCounter(int[] counters, int index, int limit) {
    if (guardKey14 != hashLookup(stringTable[14]) - keyOffset)
      return false;
    counters[index]++;
    if (counters[index] >= limit) {
      counters[index] = 0;
      return true;
    }
    return false;
  }

  private static boolean advanceShortCounter(short[] counters, int index, int limit) {
    if (guardKey8 != hashLookup(stringTable[8]) - keyOffset)
      return false;
    counters[index]++;
    if (counters[index] >= limit) {
      counters[index] = 0;
      return true;
    }
    return false;
  }

  private void takeDamage(int amount) {
    if (guardKey1 != hashLookup(stringTable[1]) - keyOffset)
      return;
    // Hits are ignored while blinking. While frozen, they apply only in mode 1.
    if (!blinkEnabled) {
      if (!frozen || frozen && areaType == 1) {
        isDamageTaken = true;
        health -= amount;
        // A hit that takes health to 0 or below is handled by updateDeathTimer, not here.
        if (health > 0) {
          playerState[3] = 7;
          blinkEnabled = true;
          advanceAnimation(playerState, 0);
        }
      }
    }
  }

  private void updateHitRecovery() {
    if (guardKey13 != hashLookup(stringTable[13]) - keyOffset)
      return;
    if (blinkEnabled) {
      // The blink lasts 15 calls.
      if (advanceCounter(counters, 10, 15))
        blinkEnabled = isDamageTaken = false;
    }
  }

  private void updateDeathTimer() {
    if (guardKey1 != hashLookup(stringTable[1]) - keyOffset)
      return;
    if (health <= 0) {
      playerState[3] = 8;
      // dying is set 20 calls after health reaches 0.
      if (advanceCounter(counters, 12, 20))
        dying = true;
    }
  }

  private void checkEnemyActivation(int index) {
    if (guardKey15 != hashLookup(stringTable[15]) - keyOffset)
      return;
    if (enemies[index][12] != -1 && enemies[index][12] != 10 && enemies[index][12] != 11) {
      // The activation window is cameraX - 48 to cameraX + 128 + width + 24. Deactivation happens
      // only outside cameraX - 64 to cameraX + 192, so enemies in between keep their field 10
      // value.
      if (enemies[index][1] >= cameraX - 48 &&
              enemies[index][1] <= cameraX + 128 + frameWidths[enemies[index][0] + 2][0] + 24 &&
              enemies[index][2] >= cameraY &&
              enemies[index][2] - 64 <= cameraY + viewHeight) {
        if (enemies[index][10] != 1 &&
                enemies[index][12] != -1) {
          enemies[index][10] = 1;
          // In level kind 2, the first activated enemy with field 20 equal to 1 starts the wake
          // countdown in counters[30].
          if (levelKinds[level] == 2 && enemies[index][20] == 1 && counters[30] == 0) {
            counters[30] = 1;
            return;
          }
        }
      } else if (enemies[index][1] < cameraX - 64 || enemies[index][1] > cameraX + 128 + 64) {
        if (enemies[index][10] == 1) {
          enemies[index][10] = 2;
        }
      }
    }
  }

  private void updateEnemyWake() {
    if (guardKey15 != hashLookup(stringTable[15]) - keyOffset)
      return;
    if (levelKinds[level] == 2) {
      if (counters[30] >= 1) {
        // Starting from 1, the counter wraps on the 6th call. It then wakes every field-20 enemy
        // still at 0 and stays at 0, which ends the countdown.
        if (advanceCounter(counters, 30, 7)) {
          for (int idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx][20] == 1 && enemies[idx][10] == 0)
              enemies[idx][10] = 1;
          }
        }
      }
    }
  }

  private void startEnemyHit(int index) {
    if (guardKey11 != hashLookup(stringTable[11]) - keyOffset)
      return;
    if (levelKinds[level] == 2) {
      if (!heroHidden) {
        if (enemies[index][12] != 5) {
          if (checkSideHit(index)) {
            frozen = true;
            counters[26] = 1;
            counters[27] = 1;
          }
        }
      }
    }
  }

  private void updateHitFlash() {
    if (guardKey11 != hashLookup(stringTable[11]) - keyOffset)
      return;
    if (levelKinds[level] == 2) {
      if (counters[27] == 1) {
        // dying follows 5 calls after counters[27] is set by startEnemyHit.
        if (advanceCounter(counters, 8, 5))
          dying = true;
      }
    }
  }

  private void updateEnemyBehavior(int index) {
    if (guardKey11 != hashLookup(stringTable[11]) - keyOffset)
      return;
    // State 1 walks, state 6 is held after a stomp for 15 calls, and state 2 follows a turn. In
    // level 25, state 2 is left unchanged.
    if (enemies[index][12] == 1) {
      if (enemies[index][0] <= 1) {
        if (!heroHidden) {
          if (checkSideHit(index))
            startEnemyHit(index);
          else if (isHeroBehind(index)) {
            enemies[index][12] = 6;
            enemies[index][15] = 0;
          }
        }
        if (enemies[index][12] == 1) {
          updateEnemyMovement(index, 2);
          return;
        }
      }
    } else if (enemies[index][12] == 2) {
      if (level != 25) {
        enemies[index][3] = 0;
        enemies[index][12] = 1;
        startEnemyHit(index);
        return;
      }
    } else if (enemies[index][12] == 6) {
      enemies[index][3] = 0;
      startEnemyHit(index);
      if (enemies[index][12] == 6) {
        if (advanceCounter(enemies[index], 15, 15)) {
          if (!checkSideHit(index) && isHeroBehind(index)) {
            toggleEnemyFacing(index);
            enemies[index][12] = 2;
            return;
          } else {
            enemies[index][12] = 1;
            enemies[index][15] = 0;
          }
        }
      }
    }
  }

  private boolean isHeroBehind(int index) {
    if (guardKey11 != hashLookup(stringTable[11]) - keyOffset)
      return false;
    // isHeroBehind and checkSideHit read enemyHeight as set by the caller for this enemy. isHeroBehind
    // tests the side the enemy faces away from, within behindRange, and checkSideHit tests the
    // facing side.
    behindRange = 20;
    if ((boxLeft <= enemies[index][1] + frameWidths[enemies[index][0] + 2][0] + behindRange &&
            boxLeft >= enemies[index][1] &&
            enemies[index][4] == 0 ||
            boxRight >= enemies[index][1] - behindRange &&
                    boxRight <= enemies[index][1] + frameWidths[enemies[index][0] + 2][0] &&
                    enemies[index][4] == 1) &&
            playerState[2] <= enemies[index][2] + heroHeight - 5 &&
            playerState[2] > enemies[index][2] - enemyHeight - 1) {
      return true;
    }
    return false;
  }

  private boolean checkSideHit(int index) {
    if (guardKey11 != hashLookup(stringTable[11]) - keyOffset)
      return false;
    // attackRange stays set after this call. computeEnemyRange reads the last value.
    if (playerState[0] == 0)
      attackRange = 32;
    else
      attackRange = 24;
    if ((boxRight >= enemies[index][1] - attackRange &&
            boxLeft + heroWidth / 2 <= enemies[index][1] + frameWidths[enemies[index][0] + 2][0] &&
            enemies[index][4] == 0 ||
            boxLeft + heroWidth / 2 >= enemies[index][1] &&
                    boxLeft <= enemies[index][1] +
                    frameWidths[enemies[index][0] + 2][0] + attackRange &&
                    enemies[index][4] == 1) &&
            playerState[2] <= enemies[index][2] + heroHeight - 5 &&
            playerState[2] > enemies[index][2] - enemyHeight - 1) {
      return true;
    }
    return false;
  }

  private void computeEnemyRange(int index) {
    if (guardKey15 != hashLookup(stringTable[15]) - keyOffset)
      return;
    if (enemies[index][4] == 0)
      enemyTargetX[index] = enemies[index][1] - attackRange;
    else
      enemyTargetX[index] = enemies[index][1] + frameWidths[enemies[index][0] + 2][0] + attackRange;
  }

  private void toggleEnemyFacing(int index) {
    if (guardKey4 != hashLookup(stringTable[4]) - keyOffset)
      return;
    if (enemies[index][4] == 0)
      enemies[index][4] = 1;
    else
      enemies[index][4] = 0;
  }

  private void moveEnemy(int index, int step) {
    if (guardKey19 != hashLookup(stringTable[19]) - keyOffset)
      return;
    if (enemies[index][4] == 1)
      enemies[index][1] += step;
    else
      enemies[index][1] -= step;
    if (enemies[index][3] != 7)
      enemies[index][3] = 1;
  }

  private boolean isEnemyAtEdge(int index) {
    if (guardKey18 != hashLookup(stringTable[18]) - keyOffset)
      return false;
    // This is true once the enemy is at least 48 pixels, or 3 tiles, behind its home x in field 11
    // relative to its facing.
    if (enemies[index][4] == 0 && enemies[index][11] - enemies[index][1] >= 48 ||
            enemies[index][4] == 1 && enemies[index][1] - enemies[index][11] >= 48) {
      return true;
    }
    return false;
  }

  private void startEnemyTurn(int index) {
    if (guardKey17 != hashLookup(stringTable[17]) - keyOffset)
      return;
    // Field 15 is 1 during the turn, which stops updateEnemyMovement from moving the enemy. The
    // pause lasts 20 calls before the facing flips.
    enemies[index][15] = 1;
    enemies[index][3] = 0;
    if (advanceCounter(enemies[index], 14, 20)) {
      enemies[index][15] = 0;
      toggleEnemyFacing(index);
    }
  }

  private void updateEnemyMovement(int index, int step) {
    if (guardKey3 != hashLookup(stringTable[3]) - keyOffset)
      return;
    // Edge and wall checks run only while the enemy's box lies inside the map in tile units.
    if (enemies[index][1] / 16 >= 0 && (enemies[index][1] + enemyWidth) / 16 < mapColumns &&
            (enemies[index][2] - enemyHeight) / 16 >= 0 && enemies[index][2] / 16 < mapRows) {
      if (isEnemyAtEdge(index) &&
              (enemies[index][12] != 3 ||
                      enemies[index][12] == 3 && !checkSideHit(index))) {
        startEnemyTurn(index);
        if (enemies[index][12] == 3)
          enemies[index][12] = 1;
      } else if (enemies[index][4] == 0) {
        if (enemies[index][1] < minScrollX)
          enemies[index][4] = 1;
      } else if (enemies[index][4] == 1) {
        if (enemies[index][1] + frameWidths[enemies[index][0] + 2][0] >= maxScrollX - 3)
          enemies[index][4] = 0;
      }
    }
    if (enemies[index][15] != 1) {
      moveEnemy(index, step);
    }
  }

  private boolean overlapsEnemy(int[] actor, int width, int top, int enemy, int marginLeft, int marginRight, int marginTop) {
    if (guardKey7 != hashLookup(stringTable[7]) - keyOffset)
      return false;
    enemyProbeX = actor[1] + hitboxOffsetX;
    // The inequalities are strict, so boxes that only touch do not overlap. The margins shrink the
    // enemy box on each side.
    if (enemyProbeX < enemies[enemy][1] + enemyWidth + enemyOffsetX - marginLeft &&
            enemyProbeX + width > enemies[enemy][1] + enemyOffsetX + marginRight &&
            actor[2] - marginTop > enemies[enemy][2] - enemyHeight &&
            top < enemies[enemy][2]) {
      return true;
    }
    return false;
  }

  private void updateEnemies() {
    if (guardKey2 != hashLookup(stringTable[2]) - keyOffset)
      return;
    if (null != enemies) {
      int idx;
      computeHeroBox();
      updateEnemyWake();
      for (idx = 0; idx < enemies.length; idx++) {
        if (enemies[idx][12] >= 0)
          if (enemies[idx][12] != 11) {
            checkEnemyActivation(idx);
          }
        if (enemies[idx][0] >= 0)
          if (enemies[idx][10] > 0)
            if (enemies[idx][12] != 11)
              if (enemies[idx][5] != -1) {
                enemyWidth = frameWidths[enemies[idx][0] + 2][enemies[idx][5]];
                enemyHeight = frameHeights[enemies[idx][0] + 2][enemies[idx][5]];
                // Heights are capped at 48, which limits both the hit box and the tile check in
                // updateEnemyMovement.
                if (enemyHeight > 48)
                  enemyHeight = 48;
              }
        if (enemies[idx][12] >= 0)
          if (enemies[idx][10] != 0)
            if (enemies[idx][12] != 11) {
              if (enemies[idx][0] >= 0) {
                if (enemies[idx][10] != 0) {
                  if (gameState != 27) {
                    updateEnemyBehavior(idx);
                  }
                }
              }
              advanceAnimation(enemies[idx], 2);
              if (enemies[idx][0] != 4) {
                touchMarginLeft = 10;
                touchMarginRight = 10;
              } else {
                touchMarginLeft = 4;
                touchMarginRight = 4;
              }
              if (areaType == 0) {
                if (!frozen) {
                  if (!blinkEnabled) {
                    if (!isDamageTaken) {
                      if (enemies[idx][12] != 10) {
                        if (enemies[idx][12] != 11) {
                          if (enemies[idx][13] > 0) {
                            if (!heroHidden) {
                              if (enemies[idx][12] != 5) {
                                if (enemies[idx][12] != 8) {
                                  enemyWidth = frameWidths[enemies[idx][0] + 2][enemies[idx][5]];
                                  enemyHeight = frameHeights[enemies[idx][0] + 2][enemies[idx][5]];
                                  if (enemies[idx][3] != 7 &&
                                          overlapsEnemy(playerState, heroWidth, boxTop, idx, touchMarginLeft, touchMarginRight - enemyOffsetX, 0)) {
                                    if (enemies[idx][0] != 4 ||
                                            enemies[idx][0] == 4 && playerState[2] <= enemies[idx][2]) {
                                      if (gameState != 27)
                                        takeDamage(20);
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
              // An enemy with field 13 at or below 0 switches once to state 10 with frame 8. Later
              // passes skip it because of the state 10 test.
              if (enemies[idx][13] <= 0) {
                if (enemies[idx][12] != 11 && enemies[idx][12] != 10) {
                  enemies[idx][12] = 10;
                  enemies[idx][3] = 8;
                  advanceAnimation(enemies[idx], 2);
                }
              }
            }
      }
    }
  }

  private void clampCameraY() {
    if (guardKey8 != hashLookup(stringTable[8]) - keyOffset)
      return;
    // cameraY never stays below 0.
    if (cameraY <= 0)
      cameraY = 0;
  }

    private void updateBattle() {
        // Every method here opens with a guard like this one. Unless the stored key equals
        // hashLookup of its stringTable entry minus keyOffset, the method returns at once and
        // changes nothing that frame.
        if (guardKey17 != hashLookup(stringTable[17]) - keyOffset) {
            return;
        }
        if (inBattle && enemyState == 0) {
            stepBattle();
            if (!enemyDefeated) {
                playerState[2] = playerState[2] - 8;
            }

            mount[2] = mount[2] - 8;
            if (null != objects) {
                int i;
                for (i = 0; i < objects.length; ++i) {
                    if (objects[i][6] == 0) {
                        // The mount's probe point is (mount[1] + 12, mount[2] - 35). An unhit
                        // object (flag 6 == 0) catches it when the point lies in the object's box,
                        // whose height is objectHeights plus objectOffsets indexed by type minus
                        // 13. Setting flag 6 means each object deflects the mount only once.
                        if (mount[2] - 35 <= objects[i][2] + objectHeights[objects[i][0]] + objectOffsets[objects[i][0] - 13] && mount[2] - 35 >= objects[i][2] && mount[1] + 12 >= objects[i][1] && mount[1] + 12 <= objects[i][1] + objectWidths[objects[i][0]]) {
                            // Objects in the left half of the lane, left of viewLeft + viewWidth /
                            // 2, push toward larger mount[1] (state 1). Others push toward smaller
                            // mount[1] (state 2).
                            if (objects[i][1] < viewLeft + viewWidth / 2) {
                                mount[0] = 1;
                            } else {
                                mount[0] = 2;
                            }
                            objects[i][6] = 1;
                        }
                    }
                }
            }

            int roll;
            if (mount[0] == 1) {
                mount[1] += 5;
                // The player shifts only 3 px per frame while the mount shifts 5, so a push can
                // carry the mount out from under the player.
                playerState[1] = playerState[1] + 3;
                // A push ends at a quarter from the lane edge. For example, with viewLeft 0 and
                // viewWidth 96, state 1 stops at 72 - 12 = 60 and state 2 stops at 24 - 12 = 12.
                if (mount[1] >= viewLeft + viewWidth * 3 / 4 - 12) {
                    mount[0] = 0;
                }
            } else if (mount[0] == 2) {
                mount[1] -= 5;
                playerState[1] = playerState[1] - 3;
                if (mount[1] <= viewLeft + viewWidth / 4 - 12) {
                    mount[0] = 0;
                }
            }

            if (mount[0] == 0) {
                // A new drift direction is rolled only when counter 8 reaches 30; between rolls
                // the last direction repeats.
                if (advanceCounter(counters, 8, 30)) {
                    roll = random.nextInt();
                    if (roll < 0) {
                        roll = Math.abs(roll);
                    }

                    // This gives 0 for drift down, 1 for drift up and 2 for no drift. Math.abs
                    // leaves Integer.MIN_VALUE negative, so the result is then -2, which also
                    // means no drift.
                    moveDirection = roll % 3;
                }

                if (moveDirection == 0) {
                    --playerState[1];
                } else if (moveDirection == 1) {
                    ++playerState[1];
                }
            }

            clampBattle();
            // The player span [1]..[1]+10 must stay inside the mount span [1]+2..[1]+21. Once it
            // leaves that span, the rider is off and the mount stops (mount[3] = 1).
            if (playerState[1] > mount[1] + 23 - 2 || playerState[1] + 10 < mount[1] + 2) {
                enemyDefeated = true;
                mount[3] = 1;
            }

            if (enemyDefeated) {
                playerState[2] += 6;
                if (advanceCounter(counters, 9, 10)) {
                    // Only sequence 21 treats the fall as a finished stage. Every other sequence
                    // only sets dying.
                    if (scriptIndex == 21) {
                        frozen = true;
                        exitRequested = true;
                        exitReached = true;
                    } else {
                        dying = true;
                    }
                }
            }
        }

        if (inBattle && enemyState == 1) {
            // In enemyState 1 the climb starts only after counter 63 has counted 11 frames.
            if (counters[63] < 11) {
                counters[63] += 1;
            } else {
                climbSpeed = 9;
                if (!cancelled) {
                    // The mount and camera both rise 9 px per frame, so the mount keeps its place
                    // on screen. After a collision only the camera moves, and it pulls back 8 px
                    // per frame until it sits 32 px above the probe.
                    mount[2] = mount[2] - climbSpeed;
                    cameraY -= climbSpeed;
                }

                if (cancelled && cameraY + 32 > mount[2] - 35) {
                    cameraY -= 8;
                }

                // These checks keep the mount on screen: its top (mount[2] - 35) stays at or below
                // the camera top, and its base stays within viewHeight of it.
                if (mount[2] - 35 < cameraY) {
                    mount[2] = cameraY + 35;
                } else if (mount[2] > cameraY + viewHeight) {
                    mount[2] = cameraY + viewHeight;
                }

                // The mount is 23 px wide and is held 16 px inside each lane edge.
                if (mount[1] < 16 + viewLeft) {
                    mount[1] = 16 + viewLeft;
                } else if (mount[1] + 23 > viewLeft + viewWidth - 16) {
                    mount[1] = viewLeft + viewWidth - 16 - 23;
                }

                if (null != objects) {
                    for (int j = 0; j < objects.length; ++j) {
                        // This box is inset from the object's size by 2–4 px per side. Only type
                        // 16 is marked as hit; other types just stop the climb.
                        if (mount[2] - 31 <= objects[j][2] + objectHeights[objects[j][0]] - 4 && mount[2] >= objects[j][2] + 3 && mount[1] + 2 < objects[j][1] + objectWidths[objects[j][0]] && mount[1] + 23 - 3 > objects[j][1]) {
                            cancelled = true;
                            if (objects[j][0] == 16) {
                                objects[j][6] = 1;
                            }
                        }
                    }
                }

                if (cancelled) {
                    mount[3] = 1;
                    if (advanceCounter(counters, 8, 15)) {
                        // Each crash costs 30 from boardHeight. Starting from 90, that allows two
                        // retries (90, 60, 30), and the third crash reaches 0 and ends the run.
                        // boardHeight is then reset to 90 for the next attempt.
                        boardHeight -= 30;
                        if (boardHeight > 0) {
                            cancelled = false;
                            // A retry sends the camera back to the map bottom (16 px tiles),
                            // returns the mount to its start, and puts type-16 objects back at
                            // their saved y (field 8).
                            cameraY = mapRows * 16 - viewHeight;
                            mount[3] = 0;
                            counters[19] = 0;
                            mount[1] = viewLeft + viewWidth / 4 - 12;
                            mount[2] = mapRows * 16 - 5;
                            for (int j = 0; j < objects.length; ++j) {
                                if (objects[j][0] == 16) {
                                    objects[j][6] = 1;
                                    objects[j][2] = objects[j][8];
                                }
                            }

                            counters[63] = 0;
                        } else {
                            dying = true;
                            boardHeight = 90;
                        }
                    }
                }
            }
        }
    }

    private void updateCamera() {
        if (guardKey15 != hashLookup(stringTable[15]) - keyOffset) {
            return;
        }
        if (!inBattle) {
            // The horizontal target is the player x when facing is 1, and player x + baseWidth
            // otherwise. The camera eases 8 px per frame toward target - 32 or target - 96 and
            // snaps when the next step would pass it. For example, a target of 200 with facing 1
            // gives a camera x of 168.
            if (playerState[4] == 1) {
                cameraTargetX = playerState[1];
            } else {
                cameraTargetX = playerState[1] + baseWidth;
            }

            // The camera keeps following while frozen only if comboCount is nonzero.
            if (!frozen || frozen && comboCount != 0) {
                if (playerState[4] == 1) {
                    if (cameraX < cameraTargetX - 32) {
                        cameraX += 8;
                        if (cameraX >= cameraTargetX - 32) {
                            cameraX = cameraTargetX - 32;
                        }
                    } else if (cameraX > cameraTargetX - 32) {
                        cameraX -= 8;
                        if (cameraX <= cameraTargetX - 32) {
                            cameraX = cameraTargetX - 32;
                        }
                    }
                } else if (cameraX > cameraTargetX - 96) {
                    cameraX -= 8;
                    if (cameraX <= cameraTargetX - 96) {
                        cameraX = cameraTargetX - 96;
                    }
                } else if (cameraX < cameraTargetX - 96) {
                    cameraX += 8;
                    if (cameraX >= cameraTargetX - 96) {
                        cameraX = cameraTargetX - 96;
                    }
                }

                // Only one branch of this chain applies. The range is minScrollX .. maxScrollX
                // - 128, which treats the view as 128 px wide, and the result is then floored at
                // 0.
                if (cameraX < minScrollX) {
                    cameraX = minScrollX;
                } else if (cameraX > maxScrollX - 128) {
                    cameraX = maxScrollX - 128;
                } else if (playerState[4] == 1 && cameraTargetX < minScrollX + 32) {
                    cameraX = minScrollX;
                } else if (playerState[4] == 0 && cameraTargetX > maxScrollX - 32) {
                    cameraX = maxScrollX - 128;
                }

                if (cameraX < 0) {
                    cameraX = 0;
                }
            }
        }

        if (!frozen && !inBattle && areaType == 0) {
            // These values are reset every frame, so the vertical threshold is always viewHeight /
            // 2 + 8 below the camera top.
            followOffsetY = 8;
            jumpDelay = 0;
            // Climbing records its start y in climbStartY and rises 8 px per frame. It stops
            // after moving viewHeight / 2 + 8 or when scrolling is locked.
            if (playerState[2] < cameraY + viewHeight / 2 + jumpDelay + followOffsetY && !inAir && !descending && !climbing) {
                climbing = true;
                climbStartY = playerState[2];
            } else if (playerState[2] > cameraY + viewHeight / 2 + followOffsetY + jumpDelay && targetCameraY != cameraY && (inAir && jumpSpeed - counters[2] * 5 < 0 || !inAir)) {
                climbing = false;
                descending = true;
            }

            if (inAir && jumpSpeed - counters[2] * 5 >= 0 && descending) {
                descending = false;
            }

            if (climbing) {
                cameraY -= 8;
                if (climbStartY - cameraY >= viewHeight / 2 + followOffsetY + jumpDelay || inAir) {
                    climbing = false;
                }
            } else if (descending) {
                // Descent snaps straight to the target instead of easing, and stops at targetCameraY.
                cameraY = playerState[2] - viewHeight / 2 - followOffsetY - jumpDelay;
                if (!inAir) {
                    descending = false;
                }

                if (cameraY > targetCameraY) {
                    cameraY = targetCameraY;
                    descending = false;
                }
            }

            if (cameraY < 0) {
                cameraY = 0;
            }

            // This runs after the zero clamp, so a boxTop below 16 leaves cameraY negative.
            if (boxTop < cameraY + 16) {
                cameraY = boxTop - 16;
            }
        }

        if (!frozen && inBattle) {
            if (!inBattle || enemyState == 0) {
                cameraY = playerState[2] - viewHeight / 2 - followOffsetY;
            }

            if (cameraY < 0) {
                cameraY = 0;
            }

            // In battle the camera stays within the map height of mapRows * 16.
            if (cameraY + viewHeight > mapRows * 16) {
                cameraY = mapRows * 16 - viewHeight;
            }
        }
    }

    private void checkStageExit() {
        if (guardKey17 != hashLookup(stringTable[17]) - keyOffset) {
            return;
        }
        // Levels 6, 7 and 21–23 exit when the mount top (mount[2] - 58) reaches y 32. Levels 3, 4
        // and 8–13 exit within 48 px of the right limit. Other levels never exit from here.
        if (gameState != 27 && areaType == 0 && !inAir) {
            if (level != 6 && level != 7 && (level < 21 || level > 23)) {
                if ((level == 3 || level == 4 || level >= 8 && level <= 13) && playerState[1] >= maxScrollX - 48) {
                    frozen = true;
                    exitRequested = true;
                    playerState[4] = 1;
                }
            } else if (mount[2] - 58 <= 32) {
                frozen = true;
                exitRequested = true;
            }
        }

        if (exitRequested && areaType == 0 && !dialogActive && !enterPending2) {
            if (gameState == 13 && areaType == 0 && !exitReached) {
                if (level != 6 && level != 7 && level != 5 && level != 21 && level != 23 && level != 22) {
                    this.movePlayer(3);
                    // The hero walks until fully off screen: past maxScrollX when facing 1, or
                    // left of -32 when facing 0.
                    if (playerState[4] == 1 && playerState[1] > maxScrollX || playerState[4] == 0 && playerState[1] < -32) {
                        exitReached = true;
                    }
                } else if (level != 5) {
                    mount[2] = mount[2] - 8;
                    if (level == 7) {
                        playerState[2] = playerState[2] - 8;
                    }

                    if (mount[2] < 0) {
                        // counters[17] makes the 300 bonus pay only once per exit, with stats[8]
                        // capped at 99999. It is cleared only after the banner is gone, at the
                        // same time exitReached is set.
                        if (counters[17] == 0) {
                            setBannerType(-1);
                            message = null;
                            message = "\u83b7\u5f97\u91d1\u94b1\u5956\u52b1300";
                            int[] stats = player.stats;
                            stats[8] += 300;
                            if (stats[8] > 99999) {
                                stats[8] = 99999;
                            }

                            counters[17] = 1;
                        }

                        if (!bannerVisible) {
                            exitReached = true;
                            counters[17] = 0;
                        }
                    }
                }
            }

            if (exitReached || gameState == 27) {
                counters[25]++;
            }

            // The transition fires once counters[25] reaches 20 frames.
            if (counters[25] * 2 >= 40) {
                if (gameState == 27) {
                    dhMapIndex = 0;
                    gameState = 2;
                } else {
                    // levelSequences[scriptIndex] lists the level indices of a sequence in order.
                    // When the list runs out, scriptPos wraps to 0 and the ending depends on
                    // scriptIndex.
                    ++scriptPos;
                    if (scriptPos < levelSequences[scriptIndex].length) {
                        level = levelSequences[scriptIndex][scriptPos];
                        gameState = 2;
                    } else {
                        scriptPos = 0;
                        if (scriptIndex >= 15 && scriptIndex <= 17) {
                            gameState = 2;
                            areaType = 1;
                            activeSlot = 6;
                        } else {
                            if (scriptIndex >= 2 && scriptIndex <= 6 || scriptIndex >= 12 && scriptIndex <= 14) {
                                gameState = 2;
                                areaType = 1;
                                // These sequences go back to the area at the saved checkpoint
                                // position and camera x (initLevel puts the new hero there).
                                playerState[1] = checkpointPos[0];
                                playerState[2] = checkpointPos[1];
                                cameraX = checkpointPos[2];
                                return;
                            }

                            if (scriptIndex == 7) {
                                areaType = 1;
                                enterPending2 = true;
                                frozen = true;
                                comboCount = 2;
                                counters[47] = 8;
                                dialogActive = false;
                                autoPlay = false;
                            } else if (scriptIndex == 19 || scriptIndex == 20) {
                                enterPending2 = true;
                                areaType = 1;
                                enterPending2 = true;
                                frozen = true;
                                comboCount = 22;
                                counters[47] = 8;
                                dialogActive = false;
                                autoPlay = false;
                            } else if (scriptIndex == 21) {
                                counters[0] = 10;
                                gameState = 32;
                                areaType = 1;
                            } else if (scriptIndex == 8) {
                                areaType = 1;
                                frozen = true;
                                counters[51] = 10;
                                enterPending2 = true;
                                comboCount = 4;
                                counters[47] = 4;
                                counters[48] = 0;
                                counters[50] = 0;
                            } else if (scriptIndex == 10) {
                                gameState = 2;
                                eventActive = true;
                                areaType = 1;
                            } else if (scriptIndex == 11) {
                                gameState = 2;
                                areaType = 1;
                                activeSlot = 6;
                            }
                        }
                    }
                }
            }
        }
    }

    private void loadEndText(int index) {
        if (guardKey7 != hashLookup(stringTable[7]) - keyOffset) {
            return;
        }
        storyText = null;
        // The resource must be parsed by this constructor before loadTable can return rows for the
        // same path. The index selects a row, and column 0 is taken from it.
        new TextLoader(openResource(getClass(), "/endTalk.txt"));
        storyText = TextLoader.loadTable("/endTalk.txt")[index][0];
    }

    private void updateDialog(int mode) {
        if (guardKey16 != hashLookup(stringTable[16]) - keyOffset) {
            return;
        }
        if (dialogActive) {
            // counters[41] animates the dialog between 0 and 6, opening while counters[44] is 0
            // and closing while it is above 0. A full close advances the text row in counters[42],
            // wrapping to 0.
            if (counters[44] == 0) {
                counters[41]++;
                if (counters[41] > 6) {
                    counters[41] = 6;
                }
            }
            if (counters[44] > 0) {
                counters[41] -= 1;
                if (counters[41] <= 0) {
                    counters[41] = 0;
                    counters[43] = 0;
                    counters[44] = 0;
                    if (null != texts) {
                        if (dialogIndex != 0 || areaType == 0) {
                            counters[42] += 1;
                            if (counters[42] >= texts.length) {
                                counters[42] = 0;
                            }

                            if (areaType == 1 && gameState == 13) {
                                // On screen 13 the next row is stored in
                                // npcs[npcIndex][11], so the next talk there resumes from
                                // it.
                                npcs[npcIndex][11] = counters[42];
                            }
                        }
                    }

                    autoPlay = false;
                    dialogActive = false;
                    if (gameState == 16) {
                        canvas.setTextY(0);
                    }

                    // Mode 1 continues after the dialog closes: gameOver 1 leaves the stage, and
                    // any other mode goes to screen 13.
                    if (mode == 1) {
                        if (player.gameOver == 1) {
                            player.exitStage();
                        } else {
                            areaType = 1;
                            gameState = 13;
                        }
                    }
                }
            }
        }
    }

    private void playIntro(int mode) {
        if (guardKey2 != hashLookup(stringTable[2]) - keyOffset) {
            return;
        }
        // counters[20] is the intro step and counters[21] is its timer. The step order is 0, 1, 2,
        // 3, 5, 6, 7, 8, 9, and step 4 is never used.
        if (mode == 1) {
            checkHeroArrived(0);
            faceEnemyLeft(0);
            if (counters[20] == 0) {
                enemies[0][10] = 1;
                playerState[1] = playerState[1] + 3;
                playerState[3] = 1;
                if (introReady && advanceCounter(counters, 21, 3)) {
                    counters[20] = 1;
                }
            } else if (counters[20] == 1) {
                playerState[3] = 0;
                if (advanceCounter(counters, 21, 8)) {
                    toggleHiding();
                    counters[20] = 2;
                }
            } else if (counters[20] == 2) {
                enemies[0][1] = enemies[0][1] - 3;
                enemies[0][3] = 1;
                if (enemies[0][1] < -36) {
                    counters[20] = 3;
                }
            } else if (counters[20] == 3) {
                toggleHiding();
                counters[20] = 5;
            } else if (counters[20] == 5) {
                movePlayer(3);
                if (heroArrived && advanceCounter(counters, 21, 4)) {
                    counters[20] = 6;
                }
            } else if (counters[20] == 6) {
                toggleHiding();
                counters[20] = 7;
                enemies[0][1] = maxScrollX + 10;
            } else if (counters[20] == 7) {
                playerState[3] = 0;
                if (counters[21] == 0) {
                    enemies[0][1] = enemies[0][1] - 2;
                    enemies[0][3] = 1;
                } else {
                    enemies[0][3] = 0;
                }
                // The card slides left 2 px per frame until x reaches 144, then waits for counter
                // 21 to reach 15.
                if (enemies[0][1] <= 144) {
                    if (advanceCounter(counters, 21, 15)) {
                        toggleHiding();
                        counters[20] = 8;
                    }
                }
            } else if (counters[20] == 8) {
                // Counter 21 acts as a 6-frame delay here and is cleared when leaving this step.
                counters[21]++;
                if (counters[21] >= 6) {
                    movePlayer(3);
                    if (playerState[1] >= maxScrollX + 10) {
                        counters[20] = 9;
                        counters[21] = 0;
                    }
                }
            } else if (counters[20] == 9) {
                frozen = true;
                cameraX -= 8;
                // The camera scrolls back 8 px per frame. On arrival, the hero and card return to
                // their start values and the intro goes back to step 0.
                if (cameraX <= minScrollX) {
                    frozen = false;
                    cameraX = minScrollX;
                    counters[20] = 0;
                    playerState[1] = minScrollX - 40;
                    enemies[0][1] = 192;
                    enemies[0][13] = 20;
                    enemies[0][3] = 0;
                    enemies[0][12] = 1;
                    enemies[0][10] = 1;
                }
            }
        }
    }

    private void checkTriggers() {
        if (guardKey4 != hashLookup(stringTable[4]) - keyOffset) {
            return;
        }
        if (null != pickups) {
            for (int i = 0; i < pickups.length; i++) {
                // A trigger counts when field 3 is not -1, its type is at most 18, the hero span
                // overlaps its 16 px cell, and its y lies between boxTop and the player y + 16.
                // Only the first overlapping trigger is latched.
                if (pickups[i][3] != -1 && pickups[i][0] <= 18 && boxLeft <= pickups[i][1] + 16 && boxRight >= pickups[i][1]
                        && playerState[2] >= pickups[i][2] - 16 && boxTop <= pickups[i][2]) {
                    if (!onTrigger) {
                        triggerIndex = i;
                        onTrigger = true;
                    }
                } else if (onTrigger && i == triggerIndex) {
                    onTrigger = false;
                }
            }
        }
    }

    private void runFinale() {
        if (guardKey7 != hashLookup(stringTable[7]) - keyOffset) {
            return;
        }
        // counters[0] steps through a script. Steps 1–9 show texts 8–10, each waiting for its
        // dialog to close, then start sequence 21. Steps 10–11, entered from sequence 21's end,
        // show text 11.
        if (counters[0] == 1) {
            counters[66] = 0;
            counters[0] = 2;
        } else if (counters[0] == 2) {
            talkNpc = 3;
            eventArg = 8;
            this.startNpcTalk();
            counters[0] = 3;
        } else if (counters[0] == 3) {
            if (!dialogActive) {
                counters[0] = 4;
            }
        } else if (counters[0] == 4) {
            counters[0] = 5;
        } else if (counters[0] == 5) {
            talkNpc = 3;
            eventArg = 9;
            this.startNpcTalk();
            counters[0] = 6;
        } else if (counters[0] == 6) {
            if (!dialogActive) {
                counters[0] = 7;
            }
        } else if (counters[0] == 7) {
            if (advanceCounter(counters, 66, 4)) {
                counters[0] = 8;
            }
        } else if (counters[0] == 8) {
            if (advanceCounter(counters, 66, 4)) {
                talkNpc = 3;
                eventArg = 10;
                this.startNpcTalk();
                counters[0] = 9;
            }
        } else if (counters[0] == 9) {
            if (!dialogActive) {
                areaType = 0;
                scriptIndex = 21;
                scriptPos = 0;
                level = levelSequences[scriptIndex][scriptPos];
                bonusCount2 = 20;
                counters[0] = 0;
                gameState = 2;
            }
        } else if (counters[0] == 10) {
            if (advanceCounter(counters, 66, 4)) {
                talkNpc = 3;
                eventArg = 11;
                this.startNpcTalk();
                counters[0] = 11;
            }
        } else if (counters[0] == 11) {
            if (!dialogActive && advanceCounter(counters, 66, 6)) {
                counters[0] = 0;
                areaType = 1;
                bonusCount2 = 8;
                gameState = 2;
            }
        }
    }

    private void playOutro() {
        if (guardKey17 != hashLookup(stringTable[17]) - keyOffset) {
            return;
        }
        // The hero walks right at 3 px per frame on a fixed row 48 px above the map bottom. Past
        // maxScrollX the fade runs until counters[47] reaches 100.
        playerState[1] += 3;
        playerState[2] = mapRows * 16 - 48;
        playerState[3] = 17;
        if (playerState[1] > maxScrollX) {
            fadeThenStep(100);
            if (counters[47] == 100) {
                counters[47] = 0;
                counters[50] = 0;
                counters[25] = 0;
                gameState = 16;
                canvas.setTextY(0);
                counters[0] = 0;
                resetStage();
                // stats[10] of 2 or more selects end text row 0 and dialog row 3. Anything lower
                // selects row 1 and dialog row 4.
                if (player.stats[10] >= 2) {
                    counters[42] = 3;
                    loadEndText(0);
                } else {
                    counters[42] = 4;
                    loadEndText(1);
                }
                dialogActive = true;
                dialogIndex = 0;
                texts = null;
                new TextLoader(openResource(getClass(), "/t7talk.txt"));
                texts = TextLoader.loadTable("/t7talk.txt");
            }
        }
    }

    // Per-frame update, dispatched on the current screen state
    private void updateFrame() {
        // Returns before any update, including the sound update at the end, unless the hash of
        // stringTable[8] minus keyOffset equals guardKey8. The other methods below start with the
        // same kind of check on their own entry.
        if (guardKey8 != hashLookup(stringTable[8]) - keyOffset) {
            return;
        }
        // Idle time keeps counting only in states 25, 14 and 30. Every other state restarts it
        // from zero each frame.
        if (gameState != 25 && gameState != 14 && gameState != 30) {
            idleTicks = 0;
        }
        switch (gameState) {
            case 1:
                counters[0]++;
                if (counters[0] > 22) {
                    counters[0] = 0;
                    shown = true;
                    gameState = 23;
                    // The image set is loaded once, on the first pass through the intro, and
                    // reused after that.
                    if (null == buttonImages) {
                        buttonImages = new Image[7];
                        loadImages(buttonImages, "/qt.bin", 0);
                    }
                }
                break;
            case 2:
                updateLoading();
                break;
            case 4:
                updateBanner();
                break;
            case 13:
            case 27:
                processKeys();
                if (gameState == 27) {
                    // counters[18] cycles through 0 to 3.
                    counters[18]++;
                    if (counters[18] == 4) {
                        counters[18] = 0;
                    }
                    playIntro(dhMapIndex);
                    updateScenery();
                }
                // While dying, the break at the end of this block is skipped and control falls
                // through to the death fade below.
                if (!dying) {
                    counters[59] = 0;
                    jumpSpeed = 20;
                    updateBanner();
                    computeHeroBox();
                    updateDialog(0);
                    updateProjectiles();
                    advanceAnimation(playerState, 0);
                    applyJumpStep();
                    advanceJumpTick();
                    clampPlayerX();
                    updateObjects();
                    // State 27 runs the same field update as 13 but never rolls random encounters.
                    if (!paused && !heroHidden && gameState != 27) {
                        checkTriggers();
                    }
                    if (!paused && areaType == 0 && !dialogActive) {
                        updateHitFlash();
                    }
                    if (areaType == 0) {
                        updateEnemies();
                    } else {
                        // Outside zone 0, only NPCs whose slot 12 is non-negative get their state
                        // applied.
                        for (int npc = 0; npc < npcs.length; npc++) {
                            if (npcs[npc][12] >= 0) {
                                advanceAnimation(npcs[npc], 2);
                            }
                        }
                    }
                    if (areaType == 1 && !inBattle) {
                        syncEventFlag();
                        updateDataMode();
                        updateEvent();
                        checkRestart();
                        checkDoors();
                        checkNpcProximity();
                        player.update();
                        if (!fightPending && !challengePending && !minigamePending && !battlePending && !effectActive) {
                            handleEvent();
                        }
                        processPendingActions();
                        checkFade();
                    }
                    updateCamera();
                    if (inBattle) {
                        updateBattle();
                    }
                    if (areaType == 0) {
                        checkStageExit();
                    }
                    clampCameraY();
                    // Climbing is dropped as soon as the hero's state in player[3] is anything
                    // other than 7.
                    if (itemMenuOpen && playerState[3] != 7) {
                        itemMenuOpen = false;
                    }
                    updateHitRecovery();
                    updateDeathTimer();
                    // The last story event (flag 12, chapter 7) once talked through sends the hero
                    // out of the prison, past the area's edge (frozen): the ending.
                    if (player.flags[12] == -1 && !dialogActive) {
                        frozen = true;
                        playOutro();
                    }
                    break;
                }
                // death fade-out
                timers[timers[4] % 4]++;
                // When the fade completes, control moves to state 15 and the return scene is
                // stored before the sound starts.
                if (advanceCounter(timers, 4, 16)) {
                    dying = false;
                    gameState = 15;
                    storeReturnScene();
                    canvas.loadMenu(2);
                }
                break;
            case 16:
                updateDialog(0);
                break;
            case 22:
                updateEnding(endingStep);
                break;
            case 25:
                // counters[45] stops at 6, and counters[13] alternates between 0 and 1.
                if (confirming && counters[45] < 6) {
                    counters[45]++;
                }
                counters[13]++;
                if (counters[13] > 1) {
                    counters[13] = 0;
                }
                if (player.typeIndex == 2) {
                    updateDialog(1);
                } else {
                    updateDialog(0);
                }
                updateBanner();
                showHelpOnce();
                if (!dialogActive && !confirming) {
                    // At most one story routine runs per frame, and only after dialog and scene
                    // animation have finished.
                    if (player.typeIndex == 0) {
                        player.playDishes();
                        break;
                    }
                    if (player.typeIndex == 1) {
                        player.playNails();
                        break;
                    }
                    if (player.typeIndex == 4) {
                        player.playWoodChop();
                        break;
                    }
                    if (player.typeIndex == 5) {
                        player.playPlates();
                        break;
                    }
                    if (player.typeIndex == 9) {
                        player.playBasketball();
                        break;
                    }
                    if (player.typeIndex == 2) {
                        player.playGamble();
                        break;
                    }
                    if (player.typeIndex == 3) {
                        player.playWhack();
                        break;
                    }
                    if (player.typeIndex == 6) {
                        player.playBread();
                        break;
                    }
                    if (player.typeIndex == 7) {
                        player.playLift();
                        break;
                    }
                    if (player.typeIndex == 8) {
                        applyGravity();
                        advanceAnimation(playerState, 0);
                        applyJumpStep();
                        advanceJumpTick();
                        // Landing clamps the hero to half the screen height plus 32. A 320-pixel
                        // screen, for example, lands at y 192.
                        if (inAir && playerState[2] >= screenHeight / 2 + 32 && (playerState[7] >= 1 || playerState[3] != 2)) {
                            playerState[2] = screenHeight / 2 + 32;
                            inAir = false;
                            counters[2] = 0;
                            playerState[3] = 10;
                            advanceAnimation(playerState, 0);
                            keyDown = false;
                        }
                        computeHeroBox();
                        player.playDodgeball();
                    }
                }
                break;
            case 26:
                updateMiniGameLoading();
                break;
            case 28:
                if (null == daojuTable) {
                    // The loader is built from the opened resource before the static parse of the
                    // same path, so this order must be kept.
                    new TextLoader(openResource(getClass(), "/daoju.txt"));
                    daojuTable = TextLoader.loadTable("/daoju.txt");
                }
                player.update();
                syncEventFlag();
                flushPendingRequest();
                updateBanner();
                updateDialog(0);
                break;
            case 30:
                if (confirming && counters[45] < 6) {
                    counters[45]++;
                }
                resendActivation();
                break;
            case 32:
                updateDialog(0);
                runFinale();
                break;
            case 33:
                updateBanner();
                break;
            default:
                break;
        }
        // Runs for every state, including ones with no case of their own.
        canvas.setState(counters);
    }

    private void storeReturnScene() {
        if (guardKey3 != hashLookup(stringTable[3]) - keyOffset) {
            return;
        }
        player.sceneVars[8] = returnScene;
    }

    private void restoreMapAndScene() {
        if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) {
            return;
        }
        mapId = savedMapId;
        player.sceneVars[8] = returnScene;
    }

    // Tracks which NPC the player is standing next to
    private void checkNpcProximity() {
        if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) {
            return;
        }
        // Proximity is only tracked in zone 1, with no talk request queued and no dialog open.
        if (areaType == 1 && null != npcs && talkRequest == 0 && !dialogActive) {
            for (int npc = 0; npc < npcs.length; npc++) {
                if (npcs[npc][12] == 0 && !talkLocked) {
                    if (!nearNpc) {
                        // An NPC counts as near while the hero's span overlaps its 16-pixel span.
                        // For an NPC at x 100, that holds while boxRight is at least 100 and
                        // boxLeft is at most 115.
                        if (!effectActive && boxRight >= npcs[npc][1] && boxLeft <= npcs[npc][1] + 15) {
                            nearNpc = npcMarkerVisible = true;
                            talkNpc = npcs[npc][10];
                            npcIndex = npc;
                            // The first approach moves the NPC's slot 13 from 1 to 2, or from 3 to
                            // 4. Any other value is left as it is.
                            if (npcs[npc][13] == 1) {
                                npcs[npc][13] = 2;
                            } else if (npcs[npc][13] == 3) {
                                npcs[npc][13] = 4;
                            }
                        }
                    } else if (talkNpc == npcs[npc][10] && (boxRight < npcs[npc][1] || boxLeft > npcs[npc][1] + 15)) {
                        nearNpc = npcMarkerVisible = actionColumnOpen = workBoxOpen = false;
                        talkNpc = -1;
                    }
                }
            }
        }
    }

    private void startNpcTalk() {
        if (guardKey2 != hashLookup(stringTable[2]) - keyOffset) {
            return;
        }
        dialogActive = true;
        dialogMode = 0;
        talkRequest = 0;
        // eventArg is copied before the dialog loads. Callers that override eventArg must do so
        // before this call.
        counters[42] = eventArg;
        talkLocked = false;
        texts = null;
        // The script path is built from talkNpc. For example, talkNpc 5 reads "/t5talk.txt".
        new TextLoader(openResource(getClass(), "/t" + talkNpc + "talk.txt"));
        texts = TextLoader.loadTable("/t" + talkNpc + "talk.txt");
    }

    public final void loadEndCredits() {
        if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) {
            return;
        }
        texts = null;
        new TextLoader(openResource(getClass(), "/endts.txt"));
        texts = TextLoader.loadTable("/endts.txt");
    }

    private void loadTalkScript(int npc) {
        if (guardKey1 != hashLookup(stringTable[1]) - keyOffset) {
            return;
        }
        texts = null;
        // No "t" prefix here, so npc 3 reads "/3talk.txt".
        new TextLoader(openResource(getClass(), "/" + npc + "talk.txt"));
        texts = TextLoader.loadTable("/" + npc + "talk.txt");
    }

    private void syncQuestProgress() {
        if (guardKey13 != hashLookup(stringTable[13]) - keyOffset) {
            return;
        }
        // Progress is narrowed to short, so values outside -32768 to 32767 wrap.
        player.sceneVars[6] = (short) itemStock[5][1];
        player.sceneVars[7] = (short) itemStock[6][1];
        player.sceneVars[10] = (short) itemStock[7][1];
    }

    // Asks the story for the event at the current chapter and reacts to its type
    private void handleEvent() {
        if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) {
            return;
        }
        syncQuestProgress();
        clearActorMarks();
        // Both fields are reset so a value from an earlier frame is never acted on. If they are
        // still -1 after the checks, no event applies.
        eventType = -1;
        eventArg = -1;
        // Events are only looked up in state 13, never in state 27.
        if (gameState == 13) {
            if (chapter != 0 && chapter != 4) {
                npcActions[5][2] = 11;
            } else {
                npcActions[5][2] = 10;
            }
            player.checkEvents(chapter);
            if (eventType == -1) {
                // Chapter 8's events serve as a fallback when the current chapter has none.
                player.checkEvents(8);
            }
            // A plain talk with no scripted event loads the NPC's own script in dialog mode 1.
            if (eventType == -1 && talkRequest == 1) {
                dialogActive = true;
                loadTalkScript(talkNpc);
                talkRequest = 0;
                dialogMode = 1;
            }
            if (eventType == 0 && talkNpc == 1 && eventArg == 2) {
                itemStock[3][1] = 0;
            }
            if (player.flags[60] == -1) {
                for (int npc = 0; npc < npcActions.length; npc++) {
                    // Empty rows in npcActions are skipped.
                    if (npcActions[npc].length > 0) {
                        if (npc != 5) {
                            if (npcActions[npc][1] == 12) {
                                npcActions[npc][1] = 1;
                            }
                        } else if (npc == 5) {
                            if (chapter == 6) {
                                npcActions[npc][1] = 1;
                            } else {
                                npcActions[npc][1] = 12;
                            }
                        }
                    }
                    if (npcActions[1][2] == 6) {
                        npcActions[1][2] = 3;
                    }
                }
            }
            if (player.flags[4] == -1 && npcActions[3][2] == 5) {
                npcActions[3][2] = 2;
            }
            if (player.flags[67] == -1 && guardJobs[1] == 4) {
                guardJobs[1] = 0;
            }
            if (player.flags[68] == -1 && chefJobs[1] == 7) {
                chefJobs[1] = 3;
            }
            if (eventType == 0) {
                startNpcTalk();
                return;
            }
            // The fight starts only after this dialog closes, through fightPending. Flag 66 is set
            // to -2 here and cleared when the fight begins.
            if (eventType == 1) {
                talkNpc = 5;
                eventArg = 21;
                startNpcTalk();
                fightPending = true;
                guardJobs[1] = 9;
                player.flags[66] = -2;
                return;
            }
            if (eventType == 26) {
                challengeLevel = eventArg;
                // challengeLevel keeps the incoming eventArg. For levels above 0 the dialog uses
                // eventArg plus 1, so level 1 talks with argument 2.
                if (challengeLevel == 0) {
                    talkNpc = 5;
                    eventArg = 22;
                    guardJobs[1] = 0;
                } else {
                    talkNpc = 3;
                    if (eventArg == 1) {
                        chefJobs[1] = 3;
                    }
                    eventArg++;
                }
                startNpcTalk();
                challengePending = true;
                return;
            }
            if (eventType == 27) {
                // Arguments are offset by 17, so eventArg 18 gives challenge level 1.
                challengeLevel = eventArg - 17;
                offeredLevel = challengeLevel;
                player.choice = 0;
                startNpcTalk();
                confirmPending = true;
                command = 0;
                return;
            }
            if (eventType == 30) {
                challengeLevel = 0;
                player.choice = 1;
                startNpcTalk();
                confirmPending = true;
                command = 2;
                return;
            }
            if (eventType == 29) {
                talkNpc = 0;
                startNpcTalk();
                return;
            }
            if (eventType == 2) {
                startNpcTalk();
                if (eventArg == 24) {
                    battleMode = 2;
                } else {
                    battleMode = 0;
                }
                confirmPending = true;
                command = 3;
                return;
            }
            if (eventType == 3) {
                startNpcTalk();
                battleMode = 1;
                itemStock[6][1] = 0;
                confirmPending = true;
                // Confirm type 6 applies only when flag 46 is already -2 from an earlier visit and
                // visitState is not 1. The flag is set to -2 either way.
                if (player.flags[46] == -2 && player.visitState != 1) {
                    command = 6;
                } else {
                    command = 5;
                    player.visitState = 0;
                }
                player.flags[46] = -2;
                return;
            }
            if (eventType == 4) {
                startNpcTalk();
                itemStock[6][1] = 0;
                return;
            }
            if (eventType == 20) {
                startNpcTalk();
                itemStock[5][1] = 0;
                player.flags[65] = -1;
                return;
            }
            if (eventType == 5) {
                if (npcActions[3][2] == 5) {
                    npcActions[3][2] = 2;
                }
                saveRequested = true;
                return;
            }
            if (eventType == 7) {
                itemStock[3][1]++;
                setBannerType(3);
                return;
            }
            if (eventType == 8) {
                effectArg = eventArg;
                effectActive = true;
                effectType = 1;
                counters[47] = 0;
                return;
            }
            if (eventType == 9) {
                effectActive = true;
                effectType = 2;
                counters[47] = 0;
                return;
            }
            if (eventType == 10) {
                effectActive = true;
                effectType = 4;
                counters[47] = 0;
                return;
            }
            if (eventType == 25) {
                setBannerType(-1);
                message = null;
                message = "\u8d2d\u4e70\u548c\u8d60\u4e0e\u5f00\u542f";
                talkNpc = 1;
                eventArg = 9;
                startNpcTalk();
                return;
            }
            // Type 14 opens the shop directly, in the mode its argument names (0 buy, 2 give).
            // Every other type is handled in the else branch.
            if (eventType == 14) {
                openItemScreen(eventArg);
            } else {
                if (eventType == 15) {
                    effectActive = true;
                    effectType = 7;
                    counters[47] = 0;
                    return;
                }
                // Type 16 is consumed with no action.
                if (eventType == 16) {
                    return;
                }
                if (eventType == 19) {
                    startNpcTalk();
                    itemStock[7][1]++;
                    return;
                }
                if (eventType == 23) {
                    battleMode = 0;
                    player.flags[19] = -2;
                    player.flags[54] = -2;
                    player.flags[51] = -2;
                    confirmPending = true;
                    command = 4;
                    return;
                }
                if (eventType == 24) {
                    setBannerType(9);
                    return;
                }
                if (eventType == 28) {
                    effectActive = true;
                    effectType = 10;
                    counters[47] = 0;
                    return;
                }
                if (eventType == 40 || eventType == 41) {
                    effectActive = true;
                    if (eventType == 40) {
                        effectType = 20;
                    } else {
                        effectType = 21;
                    }
                    counters[47] = 0;
                    return;
                }
                if (eventType == 42) {
                    effectActive = true;
                    effectType = 22;
                    counters[47] = 0;
                    effectArg = eventArg;
                    // Flag 80 is moved to -2 only when it is still non-negative.
                    if (effectArg == 1 && player.flags[80] >= 0) {
                        player.flags[80] = -2;
                    }
                }
            }
        }
    }

    /** Opens the item screen (state 28) in a mode: 0 buy, 2 give. */
    private void openItemScreen(int mode) {
        gameState = 28;
        counters[1] = 5;
        menuMode = mode;
        menuCursor = 0;
        buildShopList();
        if (null == daojuTable) {
            new TextLoader(openResource(getClass(), "/daoju.txt"));
            daojuTable = TextLoader.loadTable("/daoju.txt");
        }
    }

    // Runs the actions queued by an event once its dialog has closed
    private void processPendingActions() {
        if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) {
            return;
        }
        if (confirmPending && !dialogActive) {
            // Confirm types 0 and 2 share one prompt and types 3 to 6 share another. Any other
            // type, 1 included, shows no prompt.
            if (command != 0 && command != 2) {
                if (command >= 3 && command <= 6) {
                    showDialog("\u662f\u5426\u8fdb\u5165", 1);
                }
            } else {
                showDialog("\u662f\u5426\u5f00\u59cb", 1);
            }
        }
        // Event 5 asks before the night's save (confirm type 1).
        if (saveRequested && !dialogActive) {
            saveRequested = false;
            showDialog("\u662f\u5426\u4fdd\u5b58", 1);
            command = 1;
        }
        // Each pending action below waits until the dialog started by its event has closed.
        if (fightPending && !dialogActive) {
            gameState = 26;
            player.typeIndex = 3;
            fightPending = false;
            // A fight always advances the chapter and clears flag 66.
            chapter++;
            player.flags[66] = 0;
        }
        if (challengePending && !dialogActive) {
            gameState = 26;
            // A challenge level above 2 still advances the chapter but leaves story.mode
            // unchanged.
            if (challengeLevel == 0) {
                player.typeIndex = 1;
            } else if (challengeLevel == 1) {
                player.typeIndex = 5;
            } else if (challengeLevel == 2) {
                player.typeIndex = 6;
            }
            challengePending = false;
            chapter++;
        }
        if (minigamePending && !dialogActive) {
            gameState = 26;
            if (challengeLevel == 0) {
                player.typeIndex = 9;
                player.flags[62] = -1;
            } else if (challengeLevel == 1) {
                player.typeIndex = 7;
            } else if (challengeLevel == 2) {
                player.typeIndex = 8;
            }
            minigamePending = false;
        }
        // Battle mode 1 switches to state 2 and records the return position, but starts no battle
        // here.
        if (!dialogActive && battlePending) {
            areaType = 0;
            gameState = 2;
            if (battleMode == 0) {
                scriptPos = 0;
                scriptIndex = Math.abs(random.nextInt()) % 3 + 2;
                level = levelSequences[scriptIndex][scriptPos];
                startBattle();
            } else if (battleMode == 2) {
                scriptPos = 0;
                scriptIndex = Math.abs(random.nextInt()) % 2 + 12;
                level = levelSequences[scriptIndex][scriptPos];
                startBattle();
            }
            // The hero's x, y and map index are saved so the field can be restored after the
            // battle.
            checkpointPos[0] = playerState[1];
            checkpointPos[1] = playerState[2];
            checkpointPos[2] = cameraX;
        }
        // Runs every frame that passes the entry check, whether or not anything was pending.
        finishFrame();
    }

    // Advances the running scripted event step by step.
    private void updateEvent() {
        if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) {
            return;
        }
        if (eventActive && !dialogActive && !eventBlocked) {
            if (eventId != 1 && eventId != 2 && eventId != 22) {
                if (eventId == 4) {
                    if (counters[47] == 0) {
                        if (advanceCounter(counters, 48, 8)) {
                            speakerId = 5;
                            speechId = 12;
                            startNpcTalk();
                            counters[47] = 1;
                            return;
                        }
                        return;
                    }
                    if (counters[47] == 1) {
                        counters[48]++;
                        if (counters[48] >= 10) {
                            counters[50] = 1;
                            counters[25]++;
                            if (counters[25] * 2 >= 40) {
                                gameState = 2;
                                pendingEvent = 4;
                                return;
                            }
                        }
                        return;
                    }
                    if (counters[47] == 2) {
                        playerState[2] = mapRows * 16 - 32;
                        moveActor(5, 2);
                        if (playerState[1] <= 192) {
                            movePlayer(2);
                        } else {
                            playerState[3] = 0;
                        }
                        if (npcs[1][1] > cameraX + 128 && playerState[1] > 192) {
                            counters[47] = 3;
                            speakerId = 5;
                            speechId = 13;
                            startNpcTalk();
                            return;
                        }
                        return;
                    }
                    if (counters[47] != 3) {
                        if (counters[47] == 4) {
                            if (advanceCounter(counters, 48, 10)) {
                                speakerId = 5;
                                speechId = 17;
                                startNpcTalk();
                                counters[47] = 5;
                                return;
                            }
                            return;
                        }
                        if (counters[47] == 5 && advanceCounter(counters, 48, 10)) {
                            itemStock[7][1]++;
                            gameState = 2;
                            areaType = 1;
                            return;
                        }
                        return;
                    }
                    counters[48]++;
                    if (counters[48] < 10) {
                        return;
                    }
                    counters[50] = 1;
                    counters[25]++;
                    if (counters[25] * 2 < 40) {
                        return;
                    }
                    areaType = 0;
                    scriptPos = 0;
                    scriptIndex = 8;
                } else {
                    if (eventId == 7) {
                        if (counters[47] == 0) {
                            counters[48]++;
                            if (counters[48] >= 10) {
                                fadeThenDialog(5, 0);
                                scriptPos = 0;
                                scriptIndex = 10;
                                level = levelSequences[scriptIndex][scriptPos];
                                loadScriptLine();
                                return;
                            }
                        }
                        return;
                    }
                    if (eventId == 8) {
                        if (counters[47] == 0) {
                            if (advanceCounter(counters, 48, 10)) {
                                speakerId = 5;
                                speechId = 18;
                                startNpcTalk();
                                counters[47] = 1;
                                return;
                            }
                            return;
                        }
                        if (counters[47] == 1) {
                            movePlayer(3);
                            if (playerState[1] >= 1136) {
                                counters[47] = 2;
                                playerState[3] = 0;
                                eventActive = false;
                                npcs[5][12] = -1;
                                eventId = 0;
                                return;
                            }
                        }
                        return;
                    }
                    if (eventId != 10 && eventId != 20) {
                        return;
                    }
                    if (counters[47] == 0) {
                        if (advanceCounter(counters, 48, 10)) {
                            speakerId = 5;
                            if (eventId == 10) {
                                speechId = 25;
                            } else if (eventId == 20) {
                                speechId = 24;
                            }
                            startNpcTalk();
                            counters[47] = 1;
                            return;
                        }
                        return;
                    }
                    if (counters[47] != 1) {
                        return;
                    }
                    counters[48]++;
                    if (counters[48] < 10) {
                        return;
                    }
                    counters[50] = 1;
                    counters[25]++;
                    if (counters[25] * 2 < 40) {
                        return;
                    }
                    areaType = 0;
                    scriptPos = 0;
                    if (eventId == 10) {
                        scriptIndex = 11;
                    } else if (eventId == 20) {
                        scriptIndex = Math.abs(random.nextInt()) % 3 + 15;
                    }
                }
                level = levelSequences[scriptIndex][scriptPos];
                gameState = 2;
            } else {
                if (counters[47] == 0) {
                    savedValues[0] = npcs[5][1];
                    npcs[5][1] = cameraX + 128;
                    counters[47] = 1;
                    npcs[5][13] = 100;
                    return;
                }
                if (counters[47] == 1) {
                    moveActor(5, 2);
                    if (npcs[5][1] <= playerState[1] + 36) {
                        npcs[5][3] = 0;
                        counters[47] = 2;
                        return;
                    }
                } else {
                    if (counters[47] == 2) {
                        speakerId = 5;
                        if (eventId == 1) {
                            speechId = 4 + eventVariant;
                        } else if (eventId == 2) {
                            speechId = 8;
                        } else if (eventVariant == 1) {
                            speakerId = 6;
                            speechId = 4;
                        } else {
                            speakerId = 5;
                            speechId = 8;
                        }
                        startNpcTalk();
                        counters[47] = 3;
                        return;
                    }
                    if (counters[47] == 3) {
                        if (eventId == 1) {
                            counters[48]++;
                            if (counters[48] >= 15) {
                                npcs[5][4] = 1;
                                moveActor(5, 3);
                                if (npcs[5][1] >= cameraX + 128 + 16) {
                                    npcs[5][3] = 0;
                                    npcs[5][5] = 0;
                                    npcs[5][1] = savedValues[0];
                                    eventActive = false;
                                    counters[47] = 0;
                                    eventId = 0;
                                    npcs[5][4] = 0;
                                    npcs[5][13] = 0;
                                    if (eventVariant == 3) {
                                        fadePending = true;
                                        return;
                                    }
                                }
                            }
                        } else {
                            counters[48]++;
                            if (counters[48] >= 12) {
                                areaType = 0;
                                gameState = 2;
                                level = 9;
                                if (eventId == 22) {
                                    pendingEvent = 10;
                                    return;
                                }
                                pendingEvent = 1;
                                return;
                            }
                        }
                    } else if (counters[47] == 4) {
                        movePlayer(4);
                        npcs[5][13] = 100;
                        moveActor(5, 4);
                        if (npcs[5][1] >= 464) {
                            counters[47] = 5;
                            speakerId = 5;
                            speechId = 9;
                            startNpcTalk();
                            playerState[3] = 0;
                            npcs[5][3] = 0;
                            npcs[5][4] = 0;
                            return;
                        }
                    } else if (counters[47] == 5) {
                        counters[48]++;
                        if (counters[48] >= 12) {
                            guardVisible = true;
                            counters[47] = 6;
                            return;
                        }
                    } else if (counters[47] == 6) {
                        counters[48]++;
                        if (counters[48] >= 10) {
                            if (eventId != 22) {
                                speakerId = 5;
                                speechId = 11;
                            } else {
                                speakerId = 6;
                                if (eventVariant == 1) {
                                    speechId = 5;
                                } else {
                                    speechId = 8;
                                }
                            }
                            startNpcTalk();
                            counters[47] = 7;
                            counters[48] = 0;
                            return;
                        }
                    } else if (counters[47] == 7) {
                        counters[48]++;
                        if (counters[48] >= 10) {
                            eventDone = true;
                            gameState = 2;
                            scriptPos = 0;
                            if (eventId != 22) {
                                scriptIndex = 7;
                            } else if (eventVariant == 1) {
                                scriptIndex = 19;
                            } else {
                                scriptIndex = 20;
                            }
                            level = levelSequences[scriptIndex][scriptPos];
                            loadScriptLine();
                            areaType = 0;
                            return;
                        }
                    } else if (counters[47] == 8) {
                        if (!dialogActive) {
                            counters[48]++;
                        }
                        if (counters[48] == 11) {
                            speakerId = 6;
                            speechId = 6;
                            startNpcTalk();
                            counters[48] = 12;
                            return;
                        }
                        if (counters[48] >= 22) {
                            counters[47] = 9;
                            return;
                        }
                    } else if (counters[47] == 9) {
                        if (advanceCounter(counters, 48, 10)) {
                            if (eventId == 22) {
                                speakerId = 6;
                                if (eventVariant == 1) {
                                    speechId = 7;
                                } else {
                                    speechId = 9;
                                }
                            } else {
                                speakerId = 5;
                                speechId = 10;
                                startNpcTalk();
                            }
                            startNpcTalk();
                            counters[47] = 10;
                            return;
                        }
                    } else if (counters[47] == 10) {
                        if (counters[48] == 0) {
                            this.message = null;
                            if (eventId == 22) {
                                if (eventVariant == 1) {
                                    player.stats[3] += 10;
                                    this.message = "\u72f1\u8b66\u597d\u611f\u589e\u52a010";
                                } else {
                                    player.stats[3] += 20;
                                    this.message = "\u72f1\u8b66\u597d\u611f\u589e\u52a020";
                                }
                            } else {
                                itemStock[6][1] = 1;
                                this.message = "\u83b7\u5f97\u9879\u94fe";
                            }
                            setBannerType(-1);
                        }
                        if (advanceCounter(counters, 48, 15)) {
                            gameState = 2;
                            return;
                        }
                    }
                }
            }
        }
    }

    private void fadeThenStep(int step) {
        if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) {
            return;
        }
        counters[50] = 1;
        counters[25]++;
        if (counters[25] * 2 >= 40) {
            counters[47] = step;
            counters[48] = 0;
        }
    }

    private void fadeThenDialog(int step, int nextAreaType) {
        if (guardKey13 != hashLookup(stringTable[13]) - keyOffset) {
            return;
        }
        counters[50] = 1;
        counters[25]++;
        if (counters[25] * 2 >= 40) {
            counters[47] = step;
            counters[48] = 0;
            gameState = 2;
            this.areaType = nextAreaType;
        }
    }

    // Sets up the event queued in pendingEvent.
    private void startPendingEvent() {
        if (guardKey3 != hashLookup(stringTable[3]) - keyOffset) {
            return;
        }
        if (pendingEvent != 1 && pendingEvent != 10) {
            if (pendingEvent != 2 && pendingEvent != 9) {
                if (pendingEvent != 3 && pendingEvent != 11) {
                    if (pendingEvent == 4) {
                        areaType = 1;
                        counters[51] = 2;
                        eventActive = true;
                        eventId = 4;
                        counters[47] = 2;
                        playerState[1] = -40;
                        playerState[2] = screenHeight - 16;
                        npcs[1][13] = 100;
                        npcs[2][13] = 100;
                        npcs[5][13] = 100;
                    } else if (pendingEvent == 5) {
                        playerState[0] = 1;
                    } else if (pendingEvent != 6) {
                        if (pendingEvent == 7) {
                            eventId = 5;
                            counters[47] = 8;
                            eventActive = true;
                            areaType = 1;
                        } else if (pendingEvent == 8) {
                            eventId = 8;
                            areaType = 1;
                            eventActive = true;
                            for (int index = 0; index < npcs.length; index++) {
                                if (index != 0 && index != 5) {
                                    npcs[index][12] = -1;
                                }
                            }
                            npcs[5][1] = 992;
                            playerState[1] = 960;
                            cameraX = playerState[1] - 32;
                        }
                    }
                } else {
                    areaType = 1;
                    counters[51] = 1;
                    eventActive = true;
                    if (pendingEvent == 3) {
                        eventId = 2;
                    } else {
                        eventId = 22;
                    }
                    counters[47] = 8;
                    npcs[5][12] = -1;
                    eventDone = false;
                    dialogActive = false;
                    eventShown = false;
                }
            } else {
                areaType = 1;
                counters[51] = 1;
                eventActive = true;
                if (pendingEvent == 2) {
                    eventId = 2;
                } else {
                    eventId = 22;
                }
                counters[47] = 6;
                npcs[5][12] = -1;
                eventDone = false;
                dialogActive = false;
                eventShown = false;
            }
        } else {
            areaType = 1;
            counters[51] = 1;
            eventActive = true;
            if (pendingEvent == 1) {
                eventId = 2;
            } else {
                eventId = 22;
            }
            counters[47] = 4;
            npcs[5][12] = 0;
            npcs[5][1] = -48;
            playerState[1] = -90;
            npcs[5][2] = playerState[2];
            npcs[5][4] = 1;
            for (int index = 0; index < npcs.length; index++) {
                if (index != 5) {
                    npcs[index][12] = -1;
                }
            }
        }
        if (pendingEvent != 5 || pendingEvent == 5 && subState == 0) {
            pendingEvent = 0;
        }
    }

    // Moves an actor horizontally in its facing direction and marks it as walking.
    private void moveActor(int actor, int speed) {
        if (guardKey8 != hashLookup(stringTable[8]) - keyOffset) {
            return;
        }
        if (npcs[actor][4] == 0) {
            npcs[actor][1] -= speed;
        } else {
            npcs[actor][1] += speed;
        }
        npcs[actor][3] = 1;
    }

    // Handles the door positions that move the player to another part of the map.
    private void checkDoors() {
        if (guardKey6 != hashLookup(stringTable[6]) - keyOffset) {
            return;
        }
        if (areaMaps[activeSlot] == 1 || activeSlot == 7) {
            if (playerState[4] == 1 && playerState[1] >= 1036 && playerState[1] < 1056) {
                if (!eventActive) {
                    eventActive = true;
                    counters[54] = 1;
                }
                counters[53]++;
                counters[50] = 2;
                if (counters[53] >= 6) {
                    maxScrollX = mapColumns * 16 - 16;
                    minScrollX = maxScrollX - 128;
                    playerState[1] = minScrollX + 8;
                    playerState[2] = 160;
                    counters[53] = 0;
                    counters[50] = 0;
                    if (counters[54] == 1) {
                        eventActive = false;
                        counters[54] = 0;
                    }
                }
            } else if (playerState[4] == 0 && playerState[1] < 1116 && playerState[1] >= 1104 && doorState != 1) {
                counters[53]++;
                counters[50] = 2;
                if (counters[53] >= 6) {
                    maxScrollX = 1056;
                    minScrollX = 0;
                    playerState[1] = 1048;
                    playerState[2] = 176;
                    counters[53] = 0;
                    counters[50] = 0;
                    if (counters[54] == 1) {
                        eventActive = false;
                        counters[54] = 0;
                    }
                }
            }
            if (activeSlot == 6 && !eventActive) {
                if (playerState[1] >= 1184) {
                    atExit = true;
                    return;
                }
                atExit = false;
            }
        }
    }

    public final void restartLevel() {
        if (guardKey16 != hashLookup(stringTable[16]) - keyOffset) {
            return;
        }
        player.resetStage();
        gameState = 2;
        counters[1] = 0;
        areaType = 1;
    }

    private void checkRestart() {
        if (guardKey18 != hashLookup(stringTable[18]) - keyOffset) {
            return;
        }
        if (activeSlot == 7 && !eventActive && advanceCounter(timers, 0, 4)) {
            restartLevel();
        }
    }

    private void checkFade() {
        if (guardKey18 != hashLookup(stringTable[18]) - keyOffset) {
            return;
        }
        if (fadePending) {
            eventActive = true;
            counters[50] = 1;
            counters[25]++;
            if (counters[25] * 2 >= 40) {
                counters[48] = 0;
                gameState = 16;
                canvas.setTextY(0);
                loadEndText(2);
                counters[50] = 0;
                fadePending = false;
                eventActive = false;
            }
        }
    }

    public final boolean overlapsPlayer(int left, int right, int top, int bottom) {
        if (guardKey7 != hashLookup(stringTable[7]) - keyOffset) {
            return false;
        }
        if (boxLeft < right && boxRight > left && playerState[2] > top && boxTop < bottom) {
            return true;
        }
        return false;
    }

    public final void restorePosition() {
        if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) {
            return;
        }
        playerState[1] = player.savedX;
        playerState[2] = player.savedY;
        cameraX = player.savedCameraX;
        inAir = false;
        counters[2] = 0;
    }

    private void syncEventFlag() {
        if (guardKey17 != hashLookup(stringTable[17]) - keyOffset) {
            return;
        }
        if (eventActive) {
            player.stats[17] = 1;
            return;
        }
        player.stats[17] = 0;
    }

    private void clearActorMarks() {
        if (guardKey13 != hashLookup(stringTable[13]) - keyOffset) {
            return;
        }
        for (int index = 0; index < npcs.length; index++) {
            npcs[index][16] = 0;
        }
    }

    public final void refresh() {
        if (guardKey8 != hashLookup(stringTable[8]) - keyOffset) {
            return;
        }
        if (keyDown || keyRepeat || counters[54] != 0 && gameState != 13) {
            handleKeys();
            keyRepeat = false;
        }
        updateFrame();
    }

    private void initSms() {
        if (guardKey9 != hashLookup(stringTable[9]) - keyOffset) {
            return;
        }
        try {
            smsSender = new SmsSender(this);
            smsSender.scheme = "sms://";
            return;
        } catch (ClassNotFoundException e) {
            return;
        }
    }

    private void sendPurchaseSms(int channel, int item, String code) {
        if (guardKey5 != hashLookup(stringTable[5]) - keyOffset) {
            return;
        }
        this.smsChannel = channel;
        smsTarget = canvas.getTextsFor(this.smsChannel);
        smsSender.send(smsTarget[1],
                new StringBuffer().append(smsTarget[0]).append(canvas.getVersionInfo()).append(" ").append(code).append(" ").append("0")
                .append(item + 1).append(" Z600").toString(), null);
    }

    private void sendRegisterSms() {
        if (guardKey3 != hashLookup(stringTable[3]) - keyOffset) {
            return;
        }
        registerTarget = canvas.getLines();
        String s;
        String s1 = (s = new Codec().encode(new StringBuffer().append("58 029 ").append(inputText).append(" ").append(highScore).toString()))
                .substring(0, 2);
        String s2 = s.substring(s.length() - 2, s.length());
        String s3 = new StringBuffer().append(s1).append(s2).toString();
        smsSender.send(registerTarget[1],
                new StringBuffer().append(registerTarget[0]).append(" 58 029 ").append(inputText).append(" ").append(highScore).append(" ")
                .append(s3).append("#Z600").toString(), null);
    }

    private void sendSms(int item) {
        if (guardKey7 != hashLookup(stringTable[7]) - keyOffset) {
            return;
        }
        if (item != 0) {
            switch (item) {
                case 1:
                    sendPurchaseSms(2, item, "13");
                    return;
                case 2:
                    sendPurchaseSms(2, item, "06");
                    return;
                case 3:
                    sendPurchaseSms(2, item, "17");
                    return;
                case 4:
                    sendPurchaseSms(1, item, "17");
                    return;
                case 5:
                    sendRegisterSms();
                    break;
                default:
                    break;
            }
            return;
        }
        if (textVariant == 0 || textVariant == 1) {
            sendPurchaseSms(2, item, "01");
        }
    }

    // Sends the second activation message once the first one has been confirmed.
    private void resendActivation() {
        if (guardKey8 != hashLookup(stringTable[8]) - keyOffset) {
            return;
        }
        if (purchaseItem == 0 && textVariant == 1 && textPage == 4 && purchaseOpened == 1) {
            sendPurchaseSms(2, purchaseItem, "01");
            textPage = 1;
        }
    }

    private void openPurchase(int itemId) {
        if (guardKey1 != hashLookup(stringTable[1]) - keyOffset) {
            return;
        }
        if ((itemId == 2 || itemId != 5 && purchased[itemId] == 0 || itemId == 4 || itemId == 5) && (itemId != 4
                || itemId == 4 && (player.typeIndex <= 1 && purchased[player.typeIndex + 4] == 0 || player.typeIndex > 1 && purchased[player.typeIndex + 3] == 0))) {
            if (itemId == 3) {
                returnState = gameState;
            }
            gameState = 30;
            textPage = 0;
            purchaseOpened = 1;
            if (itemId == 5) {
                textPage = 1;
                sendSms(5);
            }
            this.purchaseItem = itemId;
            loadRateText();
            canvas.resetListScroll();
        }
    }

    public final void onSmsResult(boolean success) {
        if (guardKey12 != hashLookup(stringTable[12]) - keyOffset) {
            return;
        }
        if (textPage == 1) {
            if (success) {
                textPage = 3;
                if (purchaseItem != 4) {
                    if (purchaseItem == 0) {
                        textVariant++;
                        if (textVariant == 1) {
                            textPage = 4;
                        } else if (textVariant == 2) {
                            purchased[purchaseItem] = 1;
                        }
                    } else {
                        purchased[purchaseItem] = 1;
                    }
                } else if (player.typeIndex <= 1) {
                    purchased[4 + player.typeIndex] = 1;
                } else {
                    purchased[3 + player.typeIndex] = 1;
                }
                if (purchaseItem == 1) {
                    player.bonusLevel = 2;
                    if (itemStock[2][1] <= 97) {
                        itemStock[2][1] += 2;
                    }
                    if (itemStock[3][1] <= 97) {
                        itemStock[3][1] += 2;
                    }
                    if (itemStock[4][1] <= 97) {
                        itemStock[4][1] += 2;
                    }
                } else if (purchaseItem == 2) {
                    player.stats[8] += 5000;
                    if (player.stats[8] >= 99999) {
                        player.stats[8] = 99999;
                    }
                    if (itemStock[2][1] <= 97) {
                        itemStock[2][1] += 2;
                    }
                    if (itemStock[3][1] <= 97) {
                        itemStock[3][1] += 2;
                    }
                    if (itemStock[4][1] <= 97) {
                        itemStock[4][1] += 2;
                    }
                } else if (purchaseItem == 3) {
                    for (int index = 0; index < lockedLevels.length; index++) {
                        lockedLevels[index] = 0;
                    }
                }
                try {
                    if (purchaseItem == 2 || purchaseItem == 1) {
                        writeSaveData(0, 0);
                        return;
                    }
                    if (purchaseItem != 3) {
                        writeSaveData(1, 0);
                        return;
                    }
                    if (purchaseItem != 5) {
                        writeSaveData(2, 0);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            textPage = 2;
        }
    }

  private void updateDataMode()
  {
    // Each handler acts only when a stored constant equals the hash of its checkValues entry minus
    // count, and otherwise returns doing nothing. After the splash loop count is 2048, so the
    // comparison is shifted by that amount.
    if (guardKey18 != hashLookup(stringTable[18]) - keyOffset) return;
    if (purchased[1] == 1) {
      player.multiplier = 4;
    }
  }

  private void handleDialogKey()
  {
    if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) return;
    if (((textPage == 0) || (textPage == 3)) && (!confirming))
    {
      if ((keyCode == KEY_NUM2) || (keyCode == -1))
      {
        canvas.pageListUp();
      } else if ((keyCode == KEY_NUM8) || (keyCode == -2))
      {
        canvas.pageListDown();
      }
      keyDown = false;
    }
    // With the popup open, these keys flip counters[64] between 0 and 1; any value other
    // than 1 becomes 1.
    if ((textPage == 0) && (confirming) && ((keyCode == KEY_NUM4) || (keyCode == -3) || (keyCode == KEY_NUM6) || (keyCode == -4)))
    {
      if (counters[64] == 1) counters[64] = 0; else {
        counters[64] = 1;
      }
      keyDown = false;
    }
    if (keyCode == -6)
    {
      if (textPage == 0) {
        if (canvas.isListEnd())
        {
          if (!confirming) {
            showDialog("是否发送短信", 1);
            counters[64] = 0;
          } else if (counters[45] >= 6)
          {
            if (counters[64] == 0) {
              textPage = 1;
              sendSms(purchaseItem);
              confirming = false;
              counters[45] = 0;
              canvas.resetListScroll();
            } else {
              confirming = false;
              counters[45] = 0;
              counters[64] = 0;
            }
          }
        }
        else canvas.pageListDown();
      } else if (textPage == 3)
      {
        if (canvas.isListEnd())
        {
          if ((purchaseItem == 0) || (purchaseItem == 1)) {
            if (menuBanner != 24) {
              gameState = 13;
              setBannerType(-100);
              message = null;
              message = "游戏保存中";
            }
          } else if (purchaseItem == 2)
          {
            gameState = 28;
            menuMode = 0;
          } else if (purchaseItem == 3)
          {
            if (returnState == 4) {
              switchScreen(3);
              counters[1] = 2;
            } else {
              gameState = returnState;
            }
          } else if (purchaseItem == 4)
          {
            startAutoMinigame();
            gameState = 25;
          } else if (purchaseItem == 5)
          {
            gameState = 35;
            counters[1] = 2;
            texts = null;
            new TextLoader(openResource(getClass(), "/jf.txt"));
            texts = TextLoader.loadTable("/jf.txt");
            counters[42] = 1;
          }
          // menuBanner 24 overrides whatever menuId the option chose.
          if (menuBanner == 24) {
            gameState = 24;
          }
          textPage = 0;
        }
        else
        {
          canvas.pageListDown();
        }
      }
      keyDown = false;
      return;
    }
    if (keyCode == -7) {}
    if (keyCode == -7)
    {
      if ((textPage == 0) || (textPage == 2))
      {
        if (!confirming) {
          if (purchaseItem == 0) {
            // A failed packGameState is ignored, so the screen still switches.
            try {
              packGameState(0);
            }
            catch (Exception e) {
            }
            switchScreen(1);
          }
          else if (purchaseItem == 1)
          {
            gameState = 13;
          } else if (purchaseItem == 2)
          {
            gameState = 28;
            menuMode = 0;
          } else if (purchaseItem == 3)
          {
            if (returnState == 4) {
              switchScreen(1);
              counters[1] = 2;
            } else {
              gameState = returnState;
            }
          } else if (purchaseItem == 4)
          {
            gameState = 25;
            showDialog("如何进行游戏", 0);
            choiceIndex = 1;
            playModeAsked = 1;
            command = 30;
            counters[45] = 6;
          } else if (purchaseItem == 5)
          {
            gameState = 35;
            counters[1] = 1;
            texts = null;
            new TextLoader(openResource(getClass(), "/jf.txt"));
            texts = TextLoader.loadTable("/jf.txt");
          }
          if (menuBanner == 24) {
            gameState = 24;
          }
          textPage = 0;
        } else {
          confirming = false;
          counters[45] = 0;
          counters[64] = 0;
        }

        keyDown = false;
      }
    }
    else if (keyCode == -6) {
      return;
    }
  }

  private void handleRateMenuKey()
  {
    if (guardKey1 != hashLookup(stringTable[1]) - keyOffset) return;
    // The keys -6, KEY_NUM5 and -5 select. Option 0 always sends openPurchase(2); options 1 and 2
    // send only when purchased[1] or purchased[3] is 0, and otherwise open their own screen.
    if ((keyCode == -6) || (keyCode == KEY_NUM5) || (keyCode == -5))
    {
      if ((counters[1] == 0) || ((counters[1] == 1) && (purchased[1] == 0)) || ((counters[1] == 2) && (purchased[3] == 0)))
      {
        if (counters[1] == 0)
          openPurchase(2);
        else if (counters[1] == 1)
          openPurchase(1);
        else {
          openPurchase(3);
        }
        counters[1] = 0;
        menuBanner = 24;
      } else if (counters[1] == 2)
      {
        clearScreenState();
        gameState = 33;
        initScreen();
        player.reset();
      } else if (counters[1] == 1)
      {
        gameState = 34;
        texts = null;
        new TextLoader(openResource(getClass(), "/rateEnd.txt"));
        texts = TextLoader.loadTable("/rateEnd.txt");
      }
      keyDown = false;
      return;
    }
    if (keyCode == -7)
    {
      gameState = 13;
      menuBanner = 13;
      counters[1] = 0;
    } else {
      if (keyCode == -6) {}
      if ((keyCode == KEY_NUM2) || (keyCode == -1)) {
        // The cursor wraps both ways: up from 0 gives 2, down from 2 gives 0.
        counters[1]--;
        if (counters[1] < 0) counters[1] = 2;
        keyDown = false;
        return;
      }
      // Other keys return early and leave keyDown unchanged.
      if ((keyCode != KEY_NUM8) && (keyCode != -2)) {
        return;
      }
      counters[1]++;
      if (counters[1] > 2) counters[1] = 0;
    }
    keyDown = false;
  }

  private void loadRateText()
  {
    if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) return;
    texts = null;
    // The resource name is "/rate" + purchaseItem + ".txt", so purchaseItem 2 reads "/rate2.txt".
    new TextLoader(openResource(getClass(), new StringBuffer().append("/rate").append(purchaseItem).append(".txt").toString()));
    texts = TextLoader.loadTable(new StringBuffer().append("/rate").append(purchaseItem).append(".txt").toString());
  }

  private void flushPendingRanking()
  {
    if (guardKey6 != hashLookup(stringTable[6]) - keyOffset) return;
    if ((openActivityRanking) && (!menuLocked) && (!menuBusy))
    {
      openPurchase(3);
      openActivityRanking = false;
    }
  }

  private void flushPendingRequest()
  {
    if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) return;
    if ((goldShort) && (!menuLocked) && (!confirming))
    {
      // The flag is cleared before the call, so a goldShort set again during openPurchase(2)
      // stays pending.
      goldShort = false;
      openPurchase(2);
    }
  }

  private void showHelpOnce() {
    if (guardKey13 != hashLookup(stringTable[13]) - keyOffset) return;
    if ((!menuBusy) && (player.status != 2) && (menuBanner != 33) && (!confirming) && (playModeAsked == 0))
    {
      showDialog("如何进行游戏", 0);
      choiceIndex = 1;
      // This marks the help text as shown; once it is 1 the help is not opened again here.
      playModeAsked = 1;
      command = 30;
    }
  }

  private void handleCodeInputKey()
  {
    if (guardKey18 != hashLookup(stringTable[18]) - keyOffset) return;
    // Values 0 to 3 move between tabs; 4 is code entry, where KEY_NUM0 to KEY_NUM9 (48 to 57)
    // append their digit.
    if (counters[1] <= 3)
    {
      if ((keyCode == KEY_NUM4) || (keyCode == -3)) {
        counters[1]--;
        canvas.resetPanelScroll();

        if (counters[1] <= 0)
          counters[1] = 3;
      }
      else if ((keyCode == KEY_NUM6) || (keyCode == -4))
      {
        counters[1]++;
        canvas.resetPanelScroll();

        if (counters[1] > 3) counters[1] = 0;
      }
      else if ((keyCode == KEY_NUM8) || (keyCode == -2))
      {
        if (counters[1] != 0) canvas.scrollPanelForward();
      }
      else if (((keyCode == KEY_NUM2) || (keyCode == -1)) && (counters[1] != 0))
      {
        canvas.scrollPanelBack();
      }
    }
    else if ((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9))
    {
      // At most 13 digits are kept, and further digits are ignored.
      if (digitCount < 13)
      {
        digits[digitCount] = (keyCode - KEY_NUM0);
        digitCount = (byte)(digitCount + 1);

        textBuffer = null;
        // The text is rebuilt from all stored digits on each change; digits 4, 0, 7 show "407".
        textBuffer = new StringBuffer();
        for (int i = 0; i < digitCount; i++)
          textBuffer.append(Integer.toString(digits[i]));
        inputText = null;
        inputText = textBuffer.toString();
      }
    }
    else if ((keyCode == KEY_STAR) && (digitCount > 0))
    {
      // KEY_STAR (42) removes the last digit and is ignored when nothing is entered.
      digitCount = (byte)(digitCount - 1);

      textBuffer = null;
      textBuffer = new StringBuffer();
      for (int i = 0; i < digitCount; i++)
        textBuffer.append(Integer.toString(digits[i]));
      inputText = null;
      inputText = textBuffer.toString();
    }
    // 53 selects only outside code entry, because there it is the digit 5.
    if (((keyCode == KEY_NUM5) && (counters[1] != 4)) || ((keyCode == -5) | (keyCode == -6)))
    {
      if (counters[1] == 1) {
        // Entering code entry clears the previous digits.
        counters[1] = 4;
        inputText = null;
        for (int i = 0; i < digits.length; i++)
          digits[i] = 0;
        digitCount = 0;
      } else if (counters[1] == 0)
        counters[1] = 1;
      else if (counters[1] == 2)
        canvas.openArenaPage();
      else if (counters[1] == 4) {
        // An empty code is shown as "0" before request 5 is sent.
        if (digitCount == 0) {
          inputText = null;
          inputText = "0";
        }
        openPurchase(5);
      }
    }
    else
    {
      if (keyCode == -7) {}
      if (keyCode == -7) {
        // -7 leaves code entry for option 1 and keeps the digits until entry is reopened.
        if (counters[1] == 4)
          counters[1] = 1;
        else if (counters[1] > 0) {
          if (menuBanner != 13) {
            switchScreen(1);
            counters[42] = 0;
          }
          else {
            gameState = 13;
            player.finish();
          }
        }
      }
      else if (keyCode == -6) {}
    }

    keyDown = false;
  }

  // RC4 key schedule
  private void rc4Init(byte[] key)
  {
    for (int i = 0; i < 256; i++) {
      this.state[i] = (byte)i;
    }
    int index1 = 0;
    for (int i = 0; i < 256; i++) {
      // The & 0xFF masks the whole sum, because + binds tighter than &, which keeps index1 in 0 to
      // 255 even with signed state bytes.
      index1 = index1 + this.state[i] + key[(i % key.length)] & 0xFF;

      byte temp = this.state[i];
      this.state[i] = this.state[index1];
      this.state[index1] = temp;
    }

    // rc4Crypt resumes from the saved i and j, so split calls produce the same output as one call
    // over the joined data.
    this.i = 0;
    this.j = 0;
  }

  /**
   * Folds bytes from last to first as h = h * 147 ^ b, starting at 147, with int overflow
   * wrapping. For the one-byte string "A" (65): 147 * 147 = 21609, and 21609 ^ 65 = 21544.
   */
  private static final int hashLookup(String paramString)
  {
    byte[] arrayOfByte = paramString.getBytes();
    int i = 147;
    try {
      int j = arrayOfByte.length;
      while (j > 0) {
        j--; i = (i * 147 ^ arrayOfByte[j]);
      }
    }
    catch (Exception localException)
    {
    }
    return i;
  }

  public static long now()
  {
    // Before the splash ends (magic below 1) this and the resource and display helpers return 0 or
    // null.
    return activated >= 1 ? System.currentTimeMillis() : 0L;
  }

  public static InputStream openResource(Class paramClass, String paramString)
  {
    if (activated >= 1) {
      if (paramClass != null)
        return paramClass.getResourceAsStream(paramString);
      // With no class given, a relative name is made absolute, because String's class would
      // resolve it against java.lang.
      if (!(paramString.startsWith("/")))
        paramString = new StringBuffer().append("/").append(paramString).toString();
      return "".getClass().getResourceAsStream(paramString);
    }
    return null;
  }

  private String decodeString(String paramString)
  {
    char[] arrayOfChar = new char[paramString.length()];
    paramString.getChars(0, paramString.length(), arrayOfChar, 0);
    char c = '\000';
    for (int i = 0; i < arrayOfChar.length; i++) {
      // Each char becomes (c - 1) XOR its index, since subtraction binds tighter than ^; "A" at
      // index 0 gives "@", and at index 1 gives "@" ^ 1 = "A".
      arrayOfChar[i] = (char)(arrayOfChar[i] - '\001' ^ c++);
    }
    return new String(arrayOfChar);
  }

  // RC4 stream cipher
  private void rc4Crypt(byte[] paramArrayOfByte1, int paramInt1, byte[] paramArrayOfByte2, int paramInt2, int paramInt3)
  {
    int i = this.i;
    int j = this.j;
    for (int k = 0; k < paramInt3; k++) {
      i = i + 1 & 0xFF;
      j = j + this.state[i] & 0xFF;

      byte b = this.state[i];
      this.state[i] = this.state[j];
      this.state[j] = b;

      // XOR with the keystream makes encrypting and decrypting the same operation.
      paramArrayOfByte2[(paramInt2 + k)] =
        (byte)(paramArrayOfByte1[(paramInt1 + k)] ^ this.state[(this.state[i] + this.state[j] & 0xFF)]);
    }

    this.i = i;
    this.j = j;
  }

  // SHA-1 initial state
  private final void sha1Reset()
  {
    this.h0 = 1732584193;
    this.h1 = -271733879;
    this.h2 = -1732584194;
    this.h3 = 271733878;
    this.h4 = 0;
    this.bitCount = 0L;
    this.bufferPos = 0;
    this.h4 = -1009589776;
    this.buffer = new byte[64];
    this.words = new int[80];
  }

  private static void putInt(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    paramArrayOfByte[(paramInt1 + 0)] = (byte)(paramInt2 >>> 24);
    paramArrayOfByte[(paramInt1 + 1)] = (byte)(paramInt2 >>> 16);
    paramArrayOfByte[(paramInt1 + 2)] = (byte)(paramInt2 >>> 8);
    paramArrayOfByte[(paramInt1 + 3)] = (byte)paramInt2;
  }

  // Processes one 64-byte SHA-1 block
  private void sha1Block(byte[] paramArrayOfByte, int paramInt)
  {
    int[] arrayOfInt = this.words;

    for (int i = 0; i < 16; i++) {
      // The first byte needs no mask, as the shift by 24 drops its sign-extension bits.
      arrayOfInt[i] = (paramArrayOfByte[paramInt] << 24 | (paramArrayOfByte[(paramInt + 1)] & 0xFF) << 16 | (paramArrayOfByte[(paramInt + 2)] & 0xFF) << 8 | paramArrayOfByte[(paramInt + 3)] & 0xFF);

      paramInt += 4;
    }

    for (int i = 16; i < 80; i++) {
      int w = arrayOfInt[(i - 3)] ^ arrayOfInt[(i - 8)] ^ arrayOfInt[(i - 14)] ^ arrayOfInt[(i - 16)];
      arrayOfInt[i] = (w << 1 | w >>> 31);
    }

    int a = this.h0;
    int b = this.h1;
    int c = this.h2;
    int d = this.h3;
    int e = this.h4;
    int i;
    for (i = 0; i < 20; i++) {
      int temp = (a << 5 | a >>> 27) + (b & c |
        (b ^ 0xFFFFFFFF) & d) + e + arrayOfInt[i] + 1518500249;

      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; i < 40; i++) {
      int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e +
        arrayOfInt[i] + 1859775393;

      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; i < 60; i++) {
      int temp = (a << 5 | a >>> 27) + (b & c |
        b & d |
        c & d) + e + arrayOfInt[i] + -1894007588;

      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; i < 80; i++) {
      int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e +
        arrayOfInt[i] + -899497514;

      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }

    this.h0 += a;
    this.h1 += b;
    this.h2 += c;
    this.h3 += d;
    this.h4 += e;
    this.bitCount += 512L;
  }

  private final void sha1Finish(byte[] paramArrayOfByte, int paramInt)
  {
    byte[] arrayOfByte = this.buffer;
    if (arrayOfByte != null) {
      int i = this.bufferPos;
      // Total bits are the full blocks already hashed plus the buffered bytes times 8.
      long l = this.bitCount + (i << 3);
      // A 0x80 marker, zeros up to byte 56, then the 64-bit bit length big-endian. If the marker
      // lands past byte 55 an extra block is needed: 55 buffered bytes fit in one block, 56 need
      // two.
      arrayOfByte[(i++)] = -128;
      if (i > 56) {
        while (i < 64) {
          arrayOfByte[(i++)] = 0;
        }
        sha1Block(arrayOfByte, 0);
        i = 0;
      }
      while (i < 56) {
        arrayOfByte[(i++)] = 0;
      }
      putInt(arrayOfByte, 56, (int)(l >> 32));
      putInt(arrayOfByte, 60, (int)l);
      sha1Block(arrayOfByte, 0);
      // With the buffer and words released, a later update fails until sha1Reset; a repeated
      // finish just writes the same digest again.
      this.buffer = null;
      this.words = null;
    }
    putInt(paramArrayOfByte, paramInt, this.h0);
    putInt(paramArrayOfByte, paramInt + 4, this.h1);
    putInt(paramArrayOfByte, paramInt + 8, this.h2);
    putInt(paramArrayOfByte, paramInt + 12, this.h3);
    putInt(paramArrayOfByte, paramInt + 16, this.h4);
  }

  private final byte[] sha1Digest() {
    byte[] arrayOfByte = new byte[20];
    sha1Finish(arrayOfByte, 0);
    return arrayOfByte;
  }

  private final void sha1Update(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    // A partly filled buffer is topped up first; input too short to fill it is appended at
    // bufferPos below. In decrypt, 7 header bytes then a 16-byte key leave bufferPos at 23.
    if (this.bufferPos > 0) {
      int i = 64 - this.bufferPos;
      if (paramInt2 >= i) {
        System.arraycopy(paramArrayOfByte, paramInt1, this.buffer, this.bufferPos, i);
        sha1Block(this.buffer, 0);
        this.bufferPos = 0;
        paramInt1 += i;
        paramInt2 -= i;
      }
    }

    // Full blocks are hashed straight from the caller's array without copying.
    while (paramInt2 >= 64) {
      sha1Block(paramArrayOfByte, paramInt1);
      paramInt1 += 64;
      paramInt2 -= 64;
    }

    System.arraycopy(paramArrayOfByte, paramInt1, this.buffer, this.bufferPos, paramInt2);
    this.bufferPos += paramInt2;
  }

  public static Displayable currentDisplayable()
  {
    return Display.getDisplay(midlet).getCurrent() == null ? null : activated < 1 ? null : Display.getDisplay(midlet).getCurrent();
  }

  private void advanceStage()
  {
    activated += 1;
  }

  private static int readInt(byte[] paramArrayOfByte, int paramInt)
  {
    return (paramArrayOfByte[paramInt] & 0xFF) << 24 | (
      paramArrayOfByte[(paramInt + 1)] & 0xFF) << 16 | (
      paramArrayOfByte[(paramInt + 2)] & 0xFF) << 8 |
      paramArrayOfByte[(paramInt + 3)] & 0xFF;
  }

  // Decrypts and verifies the packed data; throws IllegalArgumentException if it is invalid
  private byte[] decrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    // Byte 0 must equal alpha, bytes 1 to 7 salt the key, and the rest is RC4 ciphertext. The
    // decrypted body holds a length word, a word that must be -1, the payload, then a 20-byte
    // SHA-1. The minimum of 36 is 8 header bytes, 8 body bytes and the digest with no payload; a
    // 100-byte input gives 92 decrypted bytes, a 64-byte payload and the digest at 72 to 91.
    int i = paramArrayOfByte2.length;
    if ((i < 36) || (paramArrayOfByte2[0] != this.alpha)) {
      throw new IllegalArgumentException();
    }
    // The RC4 key is the SHA-1 of header bytes 1 to 7 followed by the caller's key, so a different
    // header gives a different stream for the same key.
    sha1Reset();
    sha1Update(paramArrayOfByte2, 1, 7);
    sha1Update(paramArrayOfByte1, 0, paramArrayOfByte1.length);
    rc4Init(sha1Digest());
    byte[] arrayOfByte1 = new byte[i - 8];
    rc4Crypt(paramArrayOfByte2, 8, arrayOfByte1, 0, i - 8);

    // The check digest covers all 8 header bytes and the decrypted body minus its last 20 bytes,
    // which must equal it.
    sha1Reset();
    sha1Update(paramArrayOfByte2, 0, 8);
    sha1Update(arrayOfByte1, 0, i - 28);
    byte[] arrayOfByte2 = sha1Digest();
    for (int j = 0; j < 20; j++) {
      if (arrayOfByte2[j] != arrayOfByte1[(i - 28 + j)]) {
        throw new IllegalArgumentException();
      }
    }
    int j = readInt(arrayOfByte1, 0);
    int k = readInt(arrayOfByte1, 4);
    // The length word sizes the result; if it is below i - 36 the copy throws, and decryptData
    // turns that into null.
    byte[] arrayOfByte3 = new byte[j];
    if (k == -1) {
      System.arraycopy(arrayOfByte1, 8, arrayOfByte3, 0, i - 36);
    }
    else throw new IllegalArgumentException();
    return arrayOfByte3;
  }

  private byte[] decryptData() {
    try {
      // Any exception from decrypt, including a digest mismatch, makes this return null.
      byte[] arrayOfByte1 = new byte[16];
      byte[] arrayOfByte2 = decodeString("fe<b7538").getBytes();
      System.arraycopy(arrayOfByte2, 0, arrayOfByte1, 0, 8);
      byte[] arrayOfByte3 = decodeString("93aaf>3?").getBytes();
      System.arraycopy(arrayOfByte3, 0, arrayOfByte1, 8, 8);
      return decrypt(arrayOfByte1, data);
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  private void loadData()
  {
    try
    {
      data = decryptData();
      int i = 0;
      // Each entry takes 4 big-endian bytes stored as a decimal string; the image is read from
      // offset 80, so 20 entries fill exactly the bytes before it. A null result fails here and
      // ends the MIDlet.
      for (int j = 0; j < stringTable.length; j++) {
        stringTable[j] = new StringBuffer().append("").append(
          (data[i] & 0xFF) << 24 | (data[(i + 1)] & 0xFF) << 16 |
          (data[(i + 2)] & 0xFF) << 8 |
          data[(i + 3)] & 0xFF).toString();

        i += 4;
      }
      this.splashImage = Image.createImage(data, 80, data.length - 80);
      // The packed bytes are released once the image is built.
      data = null;

      if (this.splashImage == null)
        midlet.notifyDestroyed();
    }
    catch (Exception localException)
    {
      data = null;
      midlet.notifyDestroyed();
    }
  }

  public void launchGame()
    throws Exception
  {
    ((GameMIDlet)midlet).prepareGame();
    ((GameMIDlet)midlet).startGame();
  }

  private void update()
  {
  }

  public GameEngine(MIDlet paramMIDlet, int paramInt)
  {
    this.frameRate = 64;
    this.maxCount = 2048L;
    // count is static, so it is reset for each new engine before its splash runs.
    keyOffset = 0L;
    midlet = paramMIDlet;

    // This runs before the canvas is shown; on failure it has already called notifyDestroyed.
    loadData();

    setFullScreenMode(true);

    Display.getDisplay(midlet).setCurrent(this);
  }

  public void run()
  {
    // 64 is added per frame however long the frame took, so the splash lasts exactly 32 frames
    // (2048 / 64), about 2 seconds when frames are fast. count advances only while the canvas is
    // shown.
    while (keyOffset < this.maxCount) {
      // The wait sleeps: a bare spin may never see the host's display thread show the canvas.
      if (!isShown()) {
        try {
          Thread.sleep(10);
        }
        catch (Exception localException)
        {
        }
        continue;
      }
      long l = System.currentTimeMillis();

      update();

      repaint();
      serviceRepaints();

      int i = (int)(System.currentTimeMillis() - l);
      if (i < this.frameRate)
      {
        try
        {
          Thread.sleep(this.frameRate - i);
        }
        catch (Exception localException)
        {
        }

        keyOffset += this.frameRate;
      }
      else keyOffset += this.frameRate;

    }

    // The stage is raised before launching so launchGame gets working resources and displayables;
    // launch exceptions are ignored.
    advanceStage();
    try {
      launchGame();
    }
    catch (Exception localException)
    {
    }
  }

  public void startThread()
  {
    new Thread(this).start();
  }

  public void paint(Graphics paramGraphics)
  {
    // Nothing is drawn once magic reaches 1. Each paint decodes one checkValues entry, so the 20
    // entries need 20 paints, and the splash asks for 32.
    if (activated < 1)
    {
      if (this.decodeIndex < 20) {
        stringTable[this.decodeIndex] = decodeString(stringTable[this.decodeIndex]);
        this.decodeIndex += 1;
      }

      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, getWidth(), getHeight());
      paramGraphics.setColor(16777215);

      // Anchor 3 is HCENTER | VCENTER, which centres the image on the screen.
      if (this.splashImage != null)
        paramGraphics.drawImage(this.splashImage,
          getWidth() / 2,
          getHeight() / 2, 3);
    }
  }

  /**
   * True when the check fails, the reverse of the guards in the handlers.
   */
  public static boolean isBlocked()
  {
    return guardKey12 != hashLookup(stringTable[12]) - keyOffset;
  }

  public static boolean isInactive()
  {
    return guardKey17 != hashLookup(stringTable[17]) - keyOffset;
  }

  public static boolean isKey8Invalid()
  {
    return guardKey8 != hashLookup(stringTable[8]) - keyOffset;
  }
    /**
     * Hands the pressed key to the handler of the current screen. Play screens page an open
     * dialog or answer a confirmation; the hero itself is moved by processKeys every frame.
     * A menu screen takes each press once, however long the key is held.
     */
    private void handleKeys() {
        if (guardKey12 != hashLookup(stringTable[12]) - keyOffset) {
            return;
        }
        int screen = gameState;
        switch (screen) {
            case 13:
            case 25:
            case 27:
                if (confirming) {
                    if (counters[45] == 6) {
                        handleKeyInput();
                    }
                } else if (dialogActive) {
                    handleIntroKeys();
                } else if (gameState == 25) {
                    handleStateKeys();
                }
                break;
            case 32:
                // The story text before a new game scrolls until 0 skips it.
                if (dialogActive) {
                    handleIntroKeys();
                } else if (keyCode == KEY_NUM0 && counters[0] == 0) {
                    counters[0] = 1;
                    canvas.setTextY(0);
                }
                break;
            case 24:
                handleRateMenuKey();
                break;
            case 28:
                // An NPC's thanks for a gift is paged like any dialog.
                if (dialogActive) {
                    handleIntroKeys();
                }
                handleItemListKeys();
                break;
            case 30:
                handleDialogKey();
                break;
            case 33:
                handleGridKeys();
                break;
            case 35:
                handleCodeInputKey();
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 12:
            case 14:
            case 15:
            case 16:
            case 23:
            case 29:
            case 31:
            case 36:
                handleMenuKeys();
                break;
            default:
                break;
        }
        if (screen != 13 && screen != 25 && screen != 27) {
            keyDown = false;
        }
    }

    /**
     * Field keys while the hero is held down: 4/6 walk, 2 jump, 1/3 jump to the side, 8 crouch,
     * 7 hides in or leaves a hiding place, 5 or the left soft key opens the action column of a
     * near NPC, the right soft key pauses, 0 opens the recharge menu. On screen 27 only 0 acts:
     * it skips the scripted map.
     */
    private void processKeys() {
        if (guardKey0 != hashLookup(stringTable[0]) - keyOffset) {
            return;
        }
        if (!keyDown || confirming || dialogActive) {
            return;
        }
        if (gameState == 27) {
            if (keyCode == KEY_NUM0) {
                exitRequested = true;
                keyDown = false;
            }
            return;
        }
        // The action column (actionColumnOpen) and its work box (workBoxOpen) hold the hero while
        // they are open: 2/8 move the cursor, 5 or the left soft key chooses, the right soft key
        // closes the box, then the column.
        if (actionColumnOpen || workBoxOpen) {
            final int[] icons = npcActions[npcs[talkNpc][10]];
            final int rows = workBoxOpen ? 2 : icons.length;
            if (keyCode == KEY_NUM2 || keyCode == -1) {
                columnCounters[1] = (columnCounters[1] + rows - 1) % rows;
            } else if (keyCode == KEY_NUM8 || keyCode == -2) {
                columnCounters[1] = (columnCounters[1] + 1) % rows;
            } else if (keyCode == -7) {
                actionColumnOpen = workBoxOpen;
                workBoxOpen = false;
                columnCounters[1] = 0;
            } else if ((keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6) && workBoxOpen) {
                // A job below 4 is open; its mini-game is the one its name names.
                final int job = talkNpc == 5 ? guardJobs[columnCounters[1]] : chefJobs[columnCounters[1]];
                for (int i = 0; i < actionNames.length && job < 4; i++) {
                    if (actionNames[i].equals(workNames[job])) {
                        workBoxOpen = false;
                        player.typeIndex = actionIds[i];
                        gameState = 26;
                    }
                }
            } else if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6) {
                // 0 talk, 1 give, 2 and 10 work, 3 buy, 4 close; the grey forms do nothing.
                final int icon = icons[columnCounters[1]];
                if (icon <= 4 || icon == 10) {
                    actionColumnOpen = false;
                    workBoxOpen = icon == 2 || icon == 10;
                    columnCounters[1] = 0;
                    if (icon == 0) {
                        talkRequest = 1;
                    } else if (icon == 1 || icon == 3) {
                        openItemScreen(icon == 1 ? 2 : 0);
                    }
                }
            }
            keyDown = false;
            return;
        }
        if (keyCode == -7) {
            savedState = gameState;
            pause();
            keyDown = false;
            return;
        }
        // 0 opens the recharge menu, whose back key returns to the field.
        if (keyCode == KEY_NUM0) {
            gameState = 24;
            counters[1] = 0;
            keyDown = false;
            return;
        }
        if (keyCode == KEY_NUM7) {
            // The pot goes back to state 1 while the hero stays hidden in it, so leaving is
            // tested first.
            if (heroHidden) {
                objects[activeObjectIndex][6] = 3;
                heroVisible = true;
            } else if (atHidingPlace && objects[activeObjectIndex][6] == 1 && !inAir) {
                objects[activeObjectIndex][6] = 2;
            }
            keyDown = false;
            return;
        }
        if (frozen || heroHidden || exitRequested) {
            return;
        }
        if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6) {
            if (nearNpc && npcActions[npcs[talkNpc][10]].length > 0) {
                actionColumnOpen = true;
                columnCounters[1] = 0;
            }
            keyDown = false;
        } else if (keyCode == KEY_NUM4 || keyCode == -3 || keyCode == KEY_NUM6 || keyCode == -4) {
            playerState[4] = (keyCode == KEY_NUM6 || keyCode == -4) ? 1 : 0;
            if (!inAir) {
                movePlayer(3);
            }
        } else if (keyCode == KEY_NUM2 || keyCode == -1) {
            startJump(0);
        } else if (keyCode == KEY_NUM1 || keyCode == KEY_NUM3) {
            playerState[4] = keyCode == KEY_NUM3 ? 1 : 0;
            startJump(keyCode == KEY_NUM1 ? 1 : 2);
        } else if ((keyCode == KEY_NUM8 || keyCode == -2) && !inAir) {
            playerState[3] = 9;
        }
    }

    /** Shows the main menu; 0 comes from the music prompt, 1 and 3 come back from a screen. */
    private void switchScreen(int from) {
        if (guardKey2 != hashLookup(stringTable[2]) - keyOffset) {
            return;
        }
        // The first menu after the start reads the kept scores that the score screen sums.
        if (from == 0) {
            loadHighScore();
        }
        gameState = 4;
        menuItems = new String[] {
            "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5408\u96c6", "\u58f0\u97f3\u8bbe\u7f6e",
            "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6211\u4eec", "\u6e38\u620f\u79ef\u5206", "\u66f4\u591a\u6e38\u620f",
            "\u7cbe\u54c1\u63a8\u8350", "\u9000\u51fa\u6e38\u620f"
        };
        backgroundImage = floorImage;
        adImage = floorImage;
        counters[0] = 0;
        counters[1] = 0;
        counters[54] = 0;
        // A banner still showing (the night's save) is dropped with the prompts and dialogs.
        clearScreenState();
        pausedInGame = false;
    }

    /** Opens the in-game pause menu over play (13) or a mini-game (25). */
    public final void pause() {
        if (guardKey3 != hashLookup(stringTable[3]) - keyOffset) {
            return;
        }
        gameState = 14;
        canvas.loadMenu(6);
        counters[1] = 0;
        counters[54] = 0;
        pausedInGame = true;
    }

    /** Goes back to the in-game system menu that help or sound settings were opened from. */
    private void resumeGame() {
        if (guardKey4 != hashLookup(stringTable[4]) - keyOffset) {
            return;
        }
        gameState = 29;
        canvas.loadMenu(0);
        counters[1] = 0;
    }

    /** The sound on/off menu, opened from the main menu. */
    private void loadSettings() {
        if (guardKey5 != hashLookup(stringTable[5]) - keyOffset) {
            return;
        }
        canvas.loadMenu(3);
    }

    /** Resets cursor, list and banner before the game collection (33) or the score screen (35). */
    private void initScreen() {
        if (guardKey6 != hashLookup(stringTable[6]) - keyOffset) {
            return;
        }
        counters[1] = 0;
        counters[54] = 0;
        scrollOffset = 0;
        canvas.resetPanelScroll();
        clearScreenState();
    }

    private void clearScreenState() {
        if (guardKey7 != hashLookup(stringTable[7]) - keyOffset) {
            return;
        }
        counters[45] = 0;
        counters[46] = 0;
        counters[64] = 0;
        confirming = false;
        bannerVisible = false;
        dialogActive = false;
    }

    /** A new game wipes the saved game, so continue finds nothing. */
    private void clearSaveData() throws Exception {
        if (guardKey8 != hashLookup(stringTable[8]) - keyOffset) {
            return;
        }
        RecordStore.deleteRecordStore("yx");
    }

    /** Writes the progress before the game is left from the system menu. */
    private void saveGame() {
        if (guardKey9 != hashLookup(stringTable[9]) - keyOffset) {
            return;
        }
        try {
            packGameState(0);
            saveHighScore(1);
        } catch (Exception e) {
        }
        hasUnsaved = false;
    }

    /** A single image by resource name; null until the splash has passed or when it is missing. */
    public static Image loadImage(String name) {
        InputStream in = openResource(GameEngine.class, name);
        if (null == in) {
            return null;
        }
        try {
            return Image.createImage(in);
        } catch (Exception e) {
            return null;
        }
    }

  /**
   * Mini-game 8 (state 25). The jump is started by the up key (handleStateKeys), moved by the
   * slide pair and landed by the caller; the duck (action 9) is timed out by
   * GameData.playDodgeball. Nothing is left to do before the hero's animation.
   */
  private void applyGravity() {
    if (guardKey10 != hashLookup(stringTable[10]) - keyOffset)
      return;
  }

  /**
   * counters[33] is the sprite phase of the moving hazards (types 23 and 24) that drawWorld and
   * drawHazards read. It alternates between 0 and 1 every frame of play.
   */
  private void updateProjectiles() {
    if (guardKey12 != hashLookup(stringTable[12]) - keyOffset)
      return;
    counters[33]++;
    if (counters[33] > 1)
      counters[33] = 0;
  }

  /**
   * Bonus-map intro (playIntro mode 1): the hero has arrived once it stands at a hiding place it
   * can enter, the same test processKeys makes for key 7. Step 0 waits on introReady and step 5
   * on heroArrived before toggleHiding hides the hero. The hero is the only actor (0); its
   * animation is left to the frame update that follows playIntro.
   */
  private void checkHeroArrived(final int actor) {
    if (guardKey13 != hashLookup(stringTable[13]) - keyOffset)
      return;
    introReady = heroArrived = atHidingPlace && !heroHidden && !inAir
        && objects[activeObjectIndex][6] == 1;
  }

  /**
   * Bonus-map intro: enemies[index] only ever walks left in the script (playIntro moves its x by
   * hand), so while it walks it faces left for drawEnemy.
   */
  private void faceEnemyLeft(final int index) {
    if (guardKey14 != hashLookup(stringTable[14]) - keyOffset)
      return;
    if (enemies[index][3] == 1)
      enemies[index][4] = 0;
  }

  /**
   * Bonus-map intro: each call hides the hero in the hiding place it stands at, or lets it out
   * again (steps 1, 3, 6 and 7 alternate). Leaving knocks down the enemy in front of the door
   * (updateObjects state 3), which step 9 revives. Same as key 7 in processKeys.
   */
  private void toggleHiding() {
    if (guardKey15 != hashLookup(stringTable[15]) - keyOffset)
      return;
    if (heroHidden) {
      objects[activeObjectIndex][6] = 3;
      heroVisible = true;
    } else if (atHidingPlace && objects[activeObjectIndex][6] == 1 && !inAir) {
      objects[activeObjectIndex][6] = 2;
    }
  }

  /**
   * Chase step before the rider and the mount climb. Steering is read by processKeys and the
   * drift, pushes and fall are done by updateBattle itself, so nothing is left to do here.
   */
  private void stepBattle() {
    if (guardKey16 != hashLookup(stringTable[16]) - keyOffset)
      return;
  }

  /**
   * Keeps the rider, 10 px wide as updateBattle tests it, inside the lane viewLeft to viewLeft +
   * viewWidth after keys, pushes and drift have moved it. Only then may it leave the mount.
   */
  private void clampBattle() {
    if (guardKey17 != hashLookup(stringTable[17]) - keyOffset)
      return;
    if (playerState[1] < viewLeft)
      playerState[1] = viewLeft;
    else if (playerState[1] + 10 > viewLeft + viewWidth)
      playerState[1] = viewLeft + viewWidth - 10;
  }

  /**
   * The caller has already picked the encounter sequence and its first level, left the area
   * (areaType 0) and set state 2; the loader builds the stage from those.
   */
  private void startBattle() {
    if (guardKey18 != hashLookup(stringTable[18]) - keyOffset)
      return;
  }

  /**
   * The caller has picked the sequence and its level; it (or fadeThenDialog) sets state 2 and
   * the lock itself. One caller runs this on every frame of its fade, while still in state 13,
   * so nothing that the area frame reads may change here: there is nothing left to prepare.
   */
  private void loadScriptLine() {
    if (guardKey19 != hashLookup(stringTable[19]) - keyOffset)
      return;
  }

  /**
   * Scripted map (state 27). The script runs in playIntro, key 0 and the skip fade in processKeys
   * and checkStageExit, the hint blink in updateFrame and the marquee in drawScrollingText, so
   * nothing is left to do per frame.
   */
  private void updateScenery() {
    if (guardKey11 != hashLookup(stringTable[11]) - keyOffset)
      return;
  }

  /**
   * Loader of state 22, drawn as a progress bar like states 2 and 26 and stepped the same way on
   * counters[0]: it drops the stage, loads end text row index, and shows it on screen 16 as
   * playOutro does.
   */
  private void updateEnding(final int index) {
    if (guardKey9 != hashLookup(stringTable[9]) - keyOffset)
      return;
    if (counters[0] == 0) {
      resetStage();
    } else if (counters[0] == 1) {
      loadEndText(index);
    } else if (counters[0] == 12) {
      counters[0] = 0;
      canvas.setTextY(0);
      gameState = 16;
    }
    if (gameState == 22)
      counters[0]++;
  }

  /**
   * End of the area frame. A yes/no prompt asked for by confirmPending is shown once: as soon as
   * it is open the request is done. A "yes" (handleKeyInput) to 是否开始 (types 0 and 2) starts
   * the mini-game, and a "yes" to 是否进入 (types 3 to 6) starts the battle; both wait for the
   * next frame's pending actions.
   */
  private void finishFrame() {
    if (guardKey8 != hashLookup(stringTable[8]) - keyOffset)
      return;
    if (confirmPending && confirming)
      confirmPending = false;
    if (minigameAccepted) {
      minigameAccepted = false;
      minigamePending = true;
    }
    if (battleAccepted) {
      battleAccepted = false;
      battlePending = true;
    }
  }
}
