import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameEngine extends Canvas implements Runnable {

	public int[] flags;
	public String messageText;
	public String titleText;
	public String[][] textPages;
	public String hintText;
	public int bonusCount;
	public StringBuffer logBuffer;
	public String statusText;
	public int[] digits;
	public byte digitCount;
	public int frame;
	public RecordStore dataStore;
	public RecordStore highStore;
	public short[] itemCounts;
	public int[] flagTable;
	public short[] inventory;
	public short[] settings;
	public int viewX;
	public int viewY;
	public Image[] iconImages;
	public Image floorImage;
	public Image cursorImage;
	public Image[][] frameImages;
	public GameCanvas menu;
	public int stage;
	public int[] counters;
	public int[] counters2;
	public int[] timers;
	public Random random;
	public int keyCode;
	public boolean active;
	public boolean keyHandled;
	public boolean gameOver;
	public int difficulty;
	public int boardWidth;
	public int boardHeight;
	public int[][] cardCounts;
	public int[] colorTable;
	public int[] orderTable;
	public short[][][] layerData;
	public short[][] mapLayer;
	public int[] itemKinds;
	public int[] costTable;
	public int[] frameCountTable2;
	public int[] enemyWidths;
	public int[] enemyHeights;
	public short[] bonusTable;
	public int[] objectOffsets;
	public int blinkTimer;
	public boolean isActing;
	public boolean showHelp;
	public boolean frozen;
	public boolean bordersVisible;
	public boolean exitRequested;
	public boolean blinkEnabled;
	public boolean optionSelected;
	public boolean autoPlay;
	public boolean paused;
	public boolean menuOpen;
	public boolean shopOpen;
	public boolean dialogOpen;
	public boolean levelCleared;
	public boolean levelFailed;
	public boolean loading;
	public boolean scrolling;
	public boolean confirming;
	public boolean messageShown;
	public boolean timerRunning;
	public boolean soundEnabled;
	public boolean vibrationEnabled;
	public boolean tutorialShown;
	public boolean rewardShown;
	public boolean bonusActive;
	public boolean comboActive;
	public boolean hitFlash;
	public boolean playerMoving;
	public boolean playerJumping;
	public boolean playerFalling;
	public boolean itemPicked;
	public boolean doorOpen;
	public boolean keyFound;
	public boolean shakeScreen;
	public boolean fadeIn;
	public boolean fadeOut;
	public boolean newRecord;
	public boolean saveRequested;
	public boolean loadRequested;
	public boolean gameStarted;
	public boolean inputLocked;
	public boolean cursorVisible;
	public boolean helpPageShown;
	public boolean aboutShown;
	public boolean quitConfirm;
	public boolean refreshNeeded;
	public boolean continueAllowed;
	public short[][] itemSizes;
	public short[][] heroFrameHeights;
	public byte[][][] animFrames;
	public int animDelay;
	public int animIndex;
	public int animCounter;
	public int[][] slotData;
	public int[][] indexTable;
	public int[][] itemPatterns;
	public byte[] priorityList;
	public GameData gameData;
	public int activeSlot;
	public int[] directions;
	public byte[] flagTable2;
	public byte[] flagBytes2;
	public byte[] flagBackup;
	public byte[] tableBackup;
	public String[] workNames;
	public int[][] priceTable;
	public byte[] imageOrder;
	public int angle;
	public int frameTick;
	public String[] menuLabels;
	public int pendingKind;
	public int hoverIndex;
	public int[] checkpointPos;
	public int[] levelBase;
	public int comboCount;
	public int frameTick2;
	public int actionTick;
	public int lastSelection;
	public int pendingAux;
	public int selectTick;
	public int scrollTick;
	public byte[][] spriteIndexes;
	public byte[] itemUnlocked;
	public byte[] skillXp;
	public String[] actionNames;
	public byte[] actionIds;
	public byte[] actionTypes;
	public short[] highScores;
	public int scoreRow;
	public int animStep2;
	public byte[] keyFlags;
	public ItemTable itemTable;
	public int playerLevel;
	public int money;
	public int floorY;
	public int floorHeight;
	public int bestLevel;
	public int pageNumber;
	public int pageOffset;
	public int pageTimer;
	public String[] eventNames;
	private static String[] stringTable;
	private static long keyOffset;
	private int guardState;
	private int guardStateAux;
	private static long checkKey7 = 330786884;
	private static long guardKey9 = -157039901;
	private static long guardKey11 = 19526;
	private static int hashCheck12 = -270746416;
	private static long guardKey13 = -1538990270;
	private static int checkKey14 = 1788025160;
	private static int guardKey16 = 1292715606;
	private static long guardKey17 = 163930757;
	private static long guardKey19 = 466737049;

	public GameEngine(GameCanvas menu) {
		flags = new int[]{2208, 1919, 1667, 3152, 2779, 2446, 1540, 1360, 1175, 985, 803, 614, 0};
		logBuffer = new StringBuffer();
		digits = new int[13];
		digitCount = 0;
		frame = 0;
		itemCounts = new short[118];
		flagTable = new int[2];
		inventory = new short[14];
		settings = new short[3];
		frameImages = new Image[13][];
		counters = new int[70];
		counters2 = new int[10];
		timers = new int[5];
		int[] colors = {532028, 532028, 0, 0, 852738};
		keyCode = 0;
		active = false;
		keyHandled = false;
		gameOver = false;
		difficulty = 140;
		boardWidth = 20;
		boardHeight = 90;
		colorTable = new int[]{20};
		orderTable = new int[]{0, 2, 1, 5, 3, 6};
		layerData = new short[3][][];
		itemKinds = new int[]{1, 1, 1, 2, 3, 3, 4, 4, 3, 2, 2, 2, 2, 1, 7, 7, 7, 1, 1, 1, 1, 4, 4, 4, 3, 3};
		costTable = new int[]{0, 9, 2, 2, 6, 3, 0, 9};
		frameCountTable2 = new int[]{0, 7, 8, -1, 4, -1};
		enemyWidths = new int[]{0, 0, 0, 16, 16, 0, 0, 0, 0, 0, 26, 46, 0, 49, 34, 32, 24, 0, 0, 0, 0, 0, 0, 12, 12, 0};
		enemyHeights = new int[]{0, 0, 0, 16, 16, 0, 0, 0, 0, 0, 45, 70, 0, 37, 18, 12, 37, 0, 0, 0, 0, 0, 0, 24, 24, 0};
		bonusTable = new short[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 0, 9, 6, 7, 8, 0, 0, 0, 0, 0, 0, 10, 10, 0};
		objectOffsets = new int[]{45, 30};
		int[] pair = {0, 1};
		blinkTimer = 1;
		isActing = false;
		showHelp = false;
		frozen = false;
		bordersVisible = false;
		exitRequested = false;
		blinkEnabled = false;
		optionSelected = false;
		autoPlay = false;
		paused = false;
		menuOpen = false;
		shopOpen = false;
		dialogOpen = false;
		levelCleared = false;
		levelFailed = false;
		loading = false;
		scrolling = false;
		confirming = false;
		messageShown = false;
		timerRunning = false;
		soundEnabled = true;
		vibrationEnabled = true;
		tutorialShown = false;
		rewardShown = false;
		bonusActive = false;
		comboActive = false;
		hitFlash = false;
		playerMoving = false;
		playerJumping = false;
		playerFalling = false;
		itemPicked = false;
		doorOpen = false;
		keyFound = false;
		shakeScreen = false;
		fadeIn = false;
		fadeOut = false;
		newRecord = false;
		saveRequested = false;
		loadRequested = false;
		gameStarted = false;
		inputLocked = false;
		cursorVisible = false;
		helpPageShown = false;
		aboutShown = false;
		quitConfirm = false;
		refreshNeeded = false;
		continueAllowed = false;
		animFrames = new byte[][][]{{{0}, {1, 1, 2, 2, 3, 3}, {4, 5}, new byte[0], new byte[0], new byte[0], new byte[0],
				{8, 8, 8}, {8, 9, 9, 10, 10, 11, 11, 11, 11, 11, 11}, {6, 6}, {0}, new byte[0], new byte[0],
				new byte[0], new byte[0], new byte[0], new byte[0], {6, 6, 7, 7}, {5}}, new byte[0][],
				{{0}, {1, 1, 2, 2, 1, 1, 3, 3}, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0],
				{11, 11, 11, 11}, {4, 4, 5, 5, 6, 6, -1, 6, -1, 6, -1, 6, -1, 6, -1, 6}}, new byte[0][], new byte[0][],
				new byte[0][], new byte[0][], {{0}}, {{0}, {1, 1, 2, 2, 1, 1, 3, 3}}, {{0}}, {{0}}, {{0}}, {{0}}};
		animDelay = 1;
		animIndex = 0;
		animCounter = 0;
		slotData = new int[8][17];
		indexTable = new int[][]{{0, 12, 5, 4}, {0, 12, 6, 4}, {0, 12, 4}, {0, 12, 5, 4}, {0, 12, 4}, {0, 12, 11, 4},
				{0, 12, 5, 4}, new int[0]};
		itemPatterns = new int[][]{{0, 12, 5, 4}, {0, 12, 6, 4}, {0, 12, 4}, {0, 12, 5, 4}, {0, 12, 4}, {0, 12, 11, 4},
				{0, 12, 5, 4}, new int[0]};
		priorityList = new byte[]{5, 9, 8, 10, 7, 0, 6, -1};
		activeSlot = 6;
		directions = new int[]{2, -1, 4, -1, 2, -1, 1, 1};
		flagTable2 = new byte[]{1, 4};
		flagBytes2 = new byte[]{2, 7};
		flagBackup = new byte[]{1, 4};
		tableBackup = new byte[]{2, 7};
		workNames = new String[]{"\u9489\u9489\u5b50", "\u780d\u6728\u5934", "\u6d17\u76d8\u5b50", "\u63a5\u76d8\u5b50"};
		priceTable = new int[][]{{0, 100}, {1, 100}, {2, 150}, {3, 200}, {4, 400}, {5, 3000}};
		imageOrder = new byte[]{6, 6, 7, 7, 8, 8, 9, 9};
		menuLabels = new String[]{"\u86cb\u7cd5", "\u6c49\u5821", "\u725b\u5976", "\u9999\u70df", "\u9152", "\u62c9\u83f2",
				"\u9879\u94fe", "\u5e10\u5355", "\u91d1\u94b150", "\u94a5\u5319"};
		pendingKind = 0;
		hoverIndex = 0;
		checkpointPos = new int[3];
		levelBase = new int[]{15, 7, 6, 4, 7, 19, 2, -1};
		comboCount = 0;
		frameTick2 = 0;
		selectTick = 0;
		scrollTick = 0;
		spriteIndexes = new byte[][]{new byte[0], new byte[0], {10}, {11}, {12}, new byte[0], new byte[0], {3}, {7}, new byte[0],
				{4}, {4}, {4}, {8}, new byte[0], {21}, {22}, {23}, new byte[0], {10}, {12}, {7}};
		itemUnlocked = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
		skillXp = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
		actionNames = new String[]{"\u780d\u6728\u5934", "\u9489\u9489\u5b50", "\u6d17\u76d8\u5b50", "\u63a5\u76d8\u5b50",
				"\u8eb2\u907f\u7403", "\u6253\u7bee\u7403"};
		actionIds = new byte[]{4, 1, 0, 5, 8, 9};
		actionTypes = new byte[]{0, 1, 3, 4, 7, 8};
		highScores = new short[10];
		scoreRow = 0;
		animStep2 = 0;
		keyFlags = new byte[13];
		itemTable = null;
		playerLevel = 1;
		money = 0;
		floorY = 0;
		floorHeight = 0;
		bestLevel = 128;
		pageNumber = 1;
		pageOffset = 0;
		pageTimer = 0;
		eventNames = new String[]{"\u6d17\u76d8\u5b50", "\u9489\u9489\u5b50", "\u8d4c\u535a", "\u6253\u5730\u9f20",
				"\u780d\u6728\u5934", "\u63a5\u76d8\u5b50", "\u63a5\u9762\u5305", "\u4e3e\u91cd", "\u8eb2\u907f\u7403",
				"\u6253\u7bee\u7403"};
		this.menu = menu;
		iconImages = new Image[2];
		iconImages[0] = loadPackedImage((long) flags[12]);
		iconImages[1] = loadImage("/logo1");
		cursorImage = loadPackedImage((long) flags[6]);
		floorImage = loadImage("/s");
		random = new Random();
		gameData = new GameData(this);
		cardCounts = new int[8][2];
		// Column 0 of each card entry holds its own index. Column 1 holds the count that gets
		// saved.
		for (int i = 0; i < cardCounts.length; i++) {
			cardCounts[i][0] = i;
		}
		// width and height tables of the sprite frames
		short[][][] tables = new TableReader(openResource(getClass(), "/wh.txt")).readTables();
		itemSizes = tables[0];
		heroFrameHeights = tables[1];
		// Column 10 of each slot row holds that row's own index.
		for (int i = 0; i < slotData.length; i++) {
			slotData[i][10] = i;
		}
		initState();
	}

	public final void saveHighScore(int index) {
		// integrity check: the work is skipped when the check value does not match
		if (checkKey7 != hashLookup(stringTable[7]) - keyOffset) return;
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
				bonusCount = (short) (gameData.stats[19]
						+ gameData.stats[18]
						+ gameData.stats[19]);
				if (bonusCount > highScores[9]) {
					highScores[9] = (short) bonusCount;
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
		if (checkKey14 != hashLookup(stringTable[14]) - keyOffset) return;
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
	 * 2-4, 5 holds stats 5, 7 holds the active slot, 8-15 hold the card counts, progress starts at
	 * 27, 108 holds difficulty and 109-117 hold the nine unlock bytes.
	 */
	private void packGameState(int index) throws Exception {
		if (guardKey9 != hashLookup(stringTable[9]) - keyOffset) return;
		flagTable[0] = gameData.stats[8];
		flagTable[1] = gameData.stats[0];
		itemCounts[0] = (short) gameData.stats[2];
		itemCounts[1] = (short) gameData.stats[3];
		itemCounts[2] = (short) gameData.stats[4];
		// Slot 4 is written as 0 here and never read back.
		itemCounts[4] = 0;
		itemCounts[5] = (short) gameData.stats[5];
		itemCounts[7] = (short) this.activeSlot;
		for (int i = 0; i < cardCounts.length; i++)
			itemCounts[8 + i] = (short) cardCounts[i][1];
		// Progress starts at slot 27 and must end before slot 108, so it can hold at most 81
		// entries without overwriting difficulty.
		for (int i = 0; i < gameData.progress.length; i++)
			itemCounts[27 + i] = gameData.progress[i];
		itemCounts[108] = (short) difficulty;
		for (int i = 0; i < itemUnlocked.length; i++)
			itemCounts[109 + i] = (short) itemUnlocked[i];
		// The first 13 inventory slots mirror keyFlags. The last slot holds money.
		for (int i = 0; i < inventory.length - 1; i++)
			inventory[i] = (short) keyFlags[i];
		// Money is cast to short, so only its low 16 bits survive a save. For example, 40000 reads
		// back as -25536.
		inventory[13] = (short) money;
		settings[0] = (short) gameData.firstSetting;
		settings[1] = (short) gameData.secondSetting;
		settings[2] = (short) gameData.thirdSetting;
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
		gameData.stats[2] = itemCounts[0];
		gameData.stats[3] = itemCounts[1];
		gameData.stats[4] = itemCounts[2];
		gameData.stats[8] = flagTable[0];
		gameData.stats[5] = itemCounts[5];
		gameData.stats[0] = flagTable[1];
		activeSlot = itemCounts[7];
		// The second flagTable int is stored both as stats 0 and as the angle.
		angle = flagTable[1];
		// frameTick is worked out from the angle before the angle is reduced. For example, a saved
		// angle of 500 gives frameTick 600, which becomes 240, and the angle becomes 140.
		computeLimitAngle();
		// The value is reduced only when it is above 360, so exactly 360 is kept as it is.
		if (angle > 360)
			angle %= 360;
		if (frameTick > 360)
			frameTick %= 360;
		for (int i = 0; i < cardCounts.length; i++)
			cardCounts[i][1] = itemCounts[8 + i];
		for (int i = 0; i < gameData.progress.length; i++)
			gameData.progress[i] = itemCounts[27 + i];
		// Index 2 keeps the current unlock bytes and does not replace them with the saved ones.
		if (index != 2) {
			for (int i = 0; i < itemUnlocked.length; i++)
				itemUnlocked[i] = (byte) itemCounts[109 + i];
		}
		difficulty = itemCounts[108];
		for (int i = 0; i < inventory.length - 1; i++)
			keyFlags[i] = (byte) inventory[i];
		money = inventory[13];
		gameData.firstSetting = settings[0];
		gameData.secondSetting = settings[1];
		gameData.thirdSetting = settings[2];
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
					lastSelection = 0;
					if (dataStore.getNumRecords() > 1)
						lastSelection = 1;

					readSaveSlot();
					unpackGameState(0);
				} else {
					lastSelection = -1;
				}
			}
			dataStore.closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void countSaveRecords() {
		if (hashCheck12 != hashLookup(stringTable[12]) - keyOffset) return;
		try {
			dataStore = RecordStore.openRecordStore("yx", true);
			// pendingAux is the number of records in "yx", or 0 when the store cannot be opened.
			pendingAux = dataStore.getNumRecords();
			dataStore.closeRecordStore();
		} catch (Exception exception) {
			pendingAux = 0;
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
				inventory[i] = (short) keyFlags[i];
			}
			inventory[13] = (short) money;
			if (kind == 0) {
				// Kind 0 refreshes only the first six card counts (slots 8-13) and stats 8. The
				// remaining card slots keep their stored values.
				for (int i = 0; i <= 5; i++) {
					itemCounts[8 + i] = (short) cardCounts[i][1];
				}
				flagTable[0] = gameData.stats[8];
			} else if (kind == 2) {
				for (int i = 0; i < itemUnlocked.length; i++) {
					itemCounts[109 + i] = (short) itemUnlocked[i];
				}
			}
			writeSaveSlot(index);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void computeLimitAngle() {
		if (checkKey14 != hashLookup(stringTable[14]) - keyOffset)
			return;
		// For example, an angle of 350 gives 450. The caller reduces it modulo 360 when it is
		// above 360.
		frameTick = angle + 100;
	}

}
