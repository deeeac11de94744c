import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameEngine extends Canvas implements Runnable {
    public int[] intValues;
    public String messageText;
    public String extraText;
    public String[][] textTable;
    public String introText;
    public int[] selectedItem;
    public String statusText;
    public int baseScore;
    public int bonusScore;
    public int totalScore;
    public int rewardPoints;
    public int adMode;
    public short[] progressData;
    public int[] progressFlags;
    public int selectedLevel;
    public int cursorIndex;
    public int cycleCount;
    public Image adImage;
    public Image[] titleImages;
    public GameCanvas gameCanvas;
    public int soundOn;
    public int listLength;
    public int[] menuState;
    public String[] menuItems;
    public int keyCode;
    public boolean inputEnabled;
    public boolean keyPressed;
    public boolean keyHeld;
    public int progressValue;
    public int offsetX;
    public int leftX;
    public int rightX;
    public int offsetY;
    public int bottomY;
    public int topY;
    public int speedX;
    public int speedY;
    public int stepCount;
    public int phaseTime;
    public int waitTime;
    public int markIndex;
    public int holdTime;
    public int blinkTimer;
    public int flashTimer;
    public int[][] shopItems;
    public int targetIndex;
    public Vector inventory;
    public int comboCount;
    public int hitCount;
    public int rowCount;
    public int spanCount;
    public int mapColumns;
    public short[][][] tileMap;
    public short[][] tileLayer;
    public int[] levelTypes;
    public boolean dialogVisible;
    public boolean itemMenuOpen;
    public boolean pausedInGame;
    public boolean hasUnsaved;
    public boolean hintVisible;
    public boolean inputOverride;
    public boolean keyRepeat;
    public boolean confirmActive;
    public boolean messageActive;
    public byte[][][] mapBytes;
    public int gameState;
    public String[][] scoreText;
    public int levelMode;
    public int gameStarted;
    public int[][] currentItems;
    public int[][] initialItems;
    public Player player;
    public int itemMenuMode;
    public int pageIndex;
    public int listScroll;
    public byte[] levelFlags;
    public byte[] stageFlags;
    public byte[] levelFlagsDefault;
    public byte[] stageFlagsDefault;
    public int delayFrames;
    public int continueMode;
    public int dialogAction;
    public int savedSlot;
    public int saveCount;
    public int returnState;
    public int currentStage;
    public byte[] lockedLevels;
    public short[] scoreStats;
    public byte[] unlockFlags;
    public int quantityMode;
    private static String[] stringTable;
    private static long keyOffset;
    private int hashSeed;
    private int hashOffset;
    // Integrity check values; each method returns early when its check fails.
    private static long guardKey1 = 1292715606;
    private static long guardKey3 = 1335410065;
    private static int guardKey4 = 460089801;
    private static int aGuard = -1357843586;
    private static int guardKey8 = 1335410065;
    private static long guardKey9 = -157039901;
    private static int guardKey10 = -1357925320;
    private static long guardKey13 = -1538990270;
    private static long guardKey15 = 19526;
    private static int guardKey16 = 1292715606;
    private static long guardKey17 = 163930757;
    private static long guardKey19 = 466737049;

    public final void drawScreen() {
        if (guardKey1 != (printString(stringTable[1]) - keyOffset)) {
            return;
        }
        switch (gameState) {
            case 1: // '\001'
                gameCanvas.drawTitleFrame(titleImages);
                break;
            case 2: // '\002'
            case 22: // '\026'
            case 26: // '\032'
                gameCanvas.drawProgressBar();
                break;
            case 4: // '\004'
                gameCanvas.drawNavArrows();
                break;
            case 5: // '\005'
                gameCanvas.drawMenuScreen();
                break;
            case 6: // '\006'
                gameCanvas.drawHelpScreen();
                break;
            case 7: // '\007'
                gameCanvas.drawContactScreen();
                break;
            case 12: // '\f'
                gameCanvas.drawLevelTitle();
                break;
            case 13: // '\r'
            case 27: // '\033'
                drawGame();
                break;
            case 14: // '\016'
                gameCanvas.drawMenuScreen();
                break;
            case 15: // '\017'
                gameCanvas.drawMenuScreen();
                break;
            case 16: // '\020'
                gameCanvas.drawIntroScene();
                break;
            case 23: // '\027'
                gameCanvas.drawMusicPrompt();
                break;
            case 24: // '\030'
                gameCanvas.drawRechargeMenu();
                break;
            case 25: // '\031'
                player.drawBackground();
                player.drawMap();
                player.drawEnemies();
                player.drawHero();
                player.drawEffects();
                player.drawHud();
                drawMessages();
                // Dialog layering: in view mode 2 the dialog (style 1) is drawn under the soft
                // keys. Otherwise style 0 is drawn over them.
                if (player.viewMode == 2 && dialogVisible) {
                    gameCanvas.drawDialogBox(1);
                }
                drawSoftKeys();
                if (player.viewMode != 2 && dialogVisible) {
                    gameCanvas.drawDialogBox(0);
                }
                break;
            case 28: // '\034'
            case 33: // '!'
                // States 28 and 33 share the soft keys and dialog overlay and differ only in the
                // list drawn.
                if (gameState == 28) {
                    drawItemList();
                } else {
                    drawLevelSelect();
                }
                drawSoftKeys();
                if (dialogVisible) {
                    gameCanvas.drawDialogBox(0);
                }
                break;
            case 29: // '\035'
                gameCanvas.drawMenuScreen();
                break;
            case 30: // '\036'
                gameCanvas.drawDialogScreen();
                drawMessages();
                break;
            case 31: // '\037'
                drawStatusScreen();
                break;
            case 32: // ' '
                gameCanvas.drawIntroText(introText);
                if (dialogVisible) {
                    gameCanvas.drawDialogBox(0);
                }
                break;
            case 34: // '"'
                gameCanvas.drawLoreText();
                break;
            case 35: // '#'
                gameCanvas.drawScoreScreen();
                break;
            case 36: // '$'
                gameCanvas.drawAdScreen(adImage);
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
        if (aGuard != (printString(stringTable[6]) - keyOffset)) {
            return;
        }
        if (inputEnabled) {
            // While the item menu is open in state 13, keys are dropped unless a dialog or
            // override is active.
            if (itemMenuOpen && !(dialogVisible || inputOverride) && gameState == 13) {
                return;
            }
            keyCode = key;
            keyPressed = true;
            keyHeld = true;
            // Key -11 is handled exactly like -7.
            if (key == -11) {
                keyCode = -7;
            }
        }
    }

    public final void keyUp() {
        if (guardKey17 != (printString(stringTable[17]) - keyOffset)) {
            return;
        }
        if (inputEnabled) {
            keyHeld = false;
            keyPressed = false;
            keyRepeat = false;
            // Releasing a key in state 25 while an action is held ends the hold and sets
            // actionState[0] to 1.
            if (gameState == 25 && player.actionHeld) {
                player.actionHeld = false;
                player.actionState[0] = 1;
            }
        }
    }

    private void handlePauseSelect() {
        if (guardKey9 != (printString(stringTable[9]) - keyOffset)) {
            return;
        }
        // Pause entries: 0 returns to the game, 1 opens state 31, 2 opens the item list in use
        // mode, 3 opens state 29 and loads menu 0, and any other entry opens state 29.
        if (menuState[1] > 0) {
            if (menuState[1] == 2) {
                listScroll = 0;
                gameState = 28;
                itemMenuMode = 1;
                buildInventory();
                return;
            }
            if (menuState[1] == 1) {
                gameState = 31;
            } else {
                gameState = 29;
            }
            if (menuState[1] == 3) {
                gameCanvas.loadMenu(0);
                return;
            }
            return;
        }
        if (returnState == 13) {
            gameState = 13;
        } else if (returnState == 25 || returnState == 33) {
            gameState = 25;
        }
        gameCanvas.restoreView();
    }

    private void handleIntroKeys() {
        if (guardKey16 != (printString(stringTable[16]) - keyOffset)) {
            return;
        }
        if (keyCode == 56 || keyCode == -2 || keyCode == 53 || keyCode == -5) {
            // Scrolling is allowed only once menuState[41] reaches 6. The key is consumed either
            // way.
            if (menuState[41] >= 6) {
                gameCanvas.scrollTextForward();
            }
            keyPressed = false;
        } else if (keyCode == 50 || keyCode == -1) {
            if (menuState[41] >= 6) {
                gameCanvas.scrollTextBack();
            }
            keyPressed = false;
        }
    }

    private void startGame() {
        if (guardKey10 != (printString(stringTable[10]) - keyOffset)) {
            return;
        }
        // Runs for entry 0 (new game), or entry 1 only when savedSlot is non-negative. Otherwise
        // only menuState[0] is reset.
        if (menuState[1] == 0 || (menuState[1] == 1 && savedSlot >= 0)) {
            gameStarted = 1;
            if (menuState[1] == 0) {
                gameState = 32;
                startIntro(3);
            } else {
                gameState = 2;
            }
            if (menuState[1] == 1) {
                continueMode = 1;
            } else {
                continueMode = 0;
                // Failures while clearing saved data are ignored, so a new game starts anyway.
                try {
                    clearSaveData();
                } catch (Exception exception) {
                }
                for (int i1 = 0; i1 < progressData.length; i1++) {
                    progressData[i1] = 0;
                }
                for (int i1 = 0; i1 < progressFlags.length; i1++) {
                    progressFlags[i1] = 0;
                }
                // New-game starting values; progressData must hold at least 109 entries.
                progressFlags[1] = 1;
                progressData[7] = 6;
                progressData[108] = 140;
                initStage(2);
                player.flags[78] = -1;
                delayFrames = 8;
                gameCanvas.setTextY(-20);
                player.stats[18] = 0;
                player.cachedStat18 = 0;
                player.stats[19] = 0;
                player.cachedStat19 = 0;
                player.stats[20] = 0;
                player.cachedStat20 = 0;
            }
            // Both new and continued games restore level flags, stage flags and items from the
            // defaults. Each default array must be at least as long as its live counterpart.
            for (int i1 = 0; i1 < levelFlags.length; i1++) {
                levelFlags[i1] = levelFlagsDefault[i1];
            }
            for (int i1 = 0; i1 < stageFlags.length; i1++) {
                stageFlags[i1] = stageFlagsDefault[i1];
            }
            for (int i1 = 0; i1 < currentItems.length; i1++) {
                for (int j1 = 0; j1 < currentItems[i1].length; j1++) {
                    currentItems[i1][j1] = initialItems[i1][j1];
                }
            }
        }
        menuState[0] = 0;
    }

    /**
     * menuState[54] acts as a press counter. The first select press makes it 1, and because the
     * select branch also runs while it is nonzero, each later call adds one until it passes 3. The
     * chosen action therefore runs on the fourth call and the counter drops back to 0. While it is
     * nonzero, the navigation block below is skipped.
     */
    private void handleMenuKeys() {
        if (guardKey3 != (printString(stringTable[3]) - keyOffset)) {
            return;
        }
        if (gameState == 16 && dialogVisible) {
            handleIntroKeys();
        }
        // 50, 52, 53, 54, 56 and 48 are Canvas KEY_NUM2, 4, 5, 6, 8 and 0. Each is paired with a
        // negative device key code for the same direction or select.
        if (menuState[54] == 0) {
            if (gameState == 6 || gameState == 7) {
                if (keyCode == 56 || keyCode == -2) {
                    if (gameState == 6) {
                        gameCanvas.scrollHelpDown(0);
                    }
                    if (gameState == 7) {
                        gameCanvas.scrollContactDown(0);
                    }
                } else if (keyCode == 50 || keyCode == -1) {
                    gameCanvas.scrollListUp();
                }
            }
            if (gameState == 12 || gameState == 4) {
                if (keyCode == 54 || keyCode == -4) {
                    menuState[1]++;
                    // State 12 cycles through 26 entries (0 to 25). State 4 cycles through
                    // menuItems. Both wrap at each end.
                    if ((menuState[1] > 25 && gameState == 12) || (gameState != 12 && menuState[1] > menuItems.length - 1)) {
                        menuState[1] = 0;
                    }
                } else if (keyCode == 52 || keyCode == -3) {
                    menuState[1]--;
                    if (menuState[1] < 0) {
                        if (gameState == 12) {
                            menuState[1] = 25;
                        } else {
                            menuState[1] = menuItems.length - 1;
                        }
                    }
                }
            } else if (gameState == 14 || gameState == 29 || gameState == 15 || gameState == 5) {
                if (keyCode == 56 || keyCode == -2) {
                    menuState[1]++;
                    if (menuState[1] > menuItems.length - 1) {
                        menuState[1] = 0;
                    }
                } else if (keyCode == 50 || keyCode == -1) {
                    menuState[1]--;
                    if (menuState[1] < 0) {
                        menuState[1] = menuItems.length - 1;
                    }
                }
            }
            if (gameState == 23) {
                if (keyCode == -6) {
                    soundOn = 1;
                    switchScreen(0);
                    // Clearing keyCode stops the -6 and -7 checks further down from acting on the
                    // same press in this call.
                    keyCode = 0;
                } else if (keyCode == -7 || keyCode == -7) {
                    soundOn = 0;
                    switchScreen(0);
                    keyCode = 0;
                } else if (keyCode == -6) {
                    ;
                }
                keyPressed = false;
            }
        }
        if (keyCode == 48 && gameState == 4) {
            if (unlockFlags[3] == 1) {
                gameState = 33;
                resetView();
                player.reset();
            } else if (unlockFlags[3] == 0) {
                requestPurchase(3);
            }
        }
        if (keyCode == -6 || keyCode == 53 || keyCode == -5 || menuState[54] != 0) {
            if (gameState == 4) {
                // Entry 1 continues a game but falls back to entry 0 when there is no progress and
                // stat 0 is zero. Entry 0 asks for confirmation first when saves exist and
                // progress is nonzero. startGame runs only if no confirmation is pending.
                if (menuState[1] == 0 || menuState[1] == 1) {
                    gameCanvas.setFrameDelay(90);
                    if (menuState[1] == 1) {
                        syncRecord(0);
                        if (progressValue == 0 && player.stats[0] == 0) {
                            menuState[1] = 0;
                        }
                    }
                    if (menuState[1] == 0) {
                        checkSaves();
                        if (saveCount > 0 && progressValue != 0) {
                            showDialog("\u662f\u5426\u65b0\u7684\u6e38\u620f", 1);
                            confirmActive = true;
                            dialogAction = 20;
                        }
                    }
                    if (!confirmActive) {
                        startGame();
                    }
                } else if (menuState[1] == 2) {
                    if (unlockFlags[3] == 1) {
                        gameState = 33;
                        resetView();
                        player.reset();
                    } else if (unlockFlags[3] == 0) {
                        requestPurchase(3);
                    }
                } else if (menuState[1] <= 5) {
                    // Entries 3 to 5 map to states 5 to 7 (state = entry + 2). For example, entry
                    // 4 gives state 6.
                    gameState = 5 + menuState[1] - 3;
                    if (gameState == 5) {
                        loadSettings();
                    }
                } else if (menuState[1] == 6) {
                    returnState = 4;
                    gameState = 35;
                    scoreText = (String[][]) null;
                    new TextLoader(openResource(getClass(), "/jf.txt"));
                    scoreText = TextLoader.loadTable("/jf.txt");
                    menuState[42] = 0;
                    // Integer sums. Only scoreStats[2] is divided by 5 before the total is
                    // multiplied by 8. Example: all zero except scoreStats[2] = 12 gives 12/5 = 2,
                    // so baseScore is 16.
                    baseScore = (scoreStats[0] + scoreStats[1] + scoreStats[2] / 5 + scoreStats[3] + scoreStats[4] + scoreStats[5] + scoreStats[6] + scoreStats[7] + scoreStats[8]) * 8;
                    bonusScore = scoreStats[9];
                    totalScore = baseScore + bonusScore;
                    // Truncating division. With baseScore 16 and bonusScore 3, this gives 80/100 =
                    // 0 plus 6, so rewardPoints is 6.
                    rewardPoints = baseScore * 5 / 100 + bonusScore * 2;
                    // Any exception from the view reset or record sync is swallowed, so the score
                    // screen still opens.
                    try {
                        resetView();
                        syncRecord(0);
                    } catch (Exception exception) {
                    }
                } else if (menuState[1] == 7) {
                    gameCanvas.showExtras();
                } else if (menuState[1] == 8) {
                    adMode = 1;
                    gameState = 36;
                } else {
                    adMode = 2;
                    gameState = 36;
                }
            } else if (gameState == 16) {
                // Intro steps: 1 becomes 2 on a press. At 3 the menu items are replaced. At 4 the
                // step resets and the screen switches.
                if (menuState[0] >= 2) {
                    menuState[0]++;
                    if (menuState[0] == 3) {
                        menuItems = null;
                        menuItems = (new String[] {
                            "\u661f\u8fb0\u5de5\u4f5c\u5ba4", "\u8363\u8A89\u51FA\u54C1"
                        });
                    }
                    if (menuState[0] == 4) {
                        menuState[0] = 0;
                        switchScreen(1);
                    }
                } else if (menuState[0] == 1) {
                    menuState[0] = 2;
                }
                keyPressed = false;
            } else if (gameState == 12) {
                gameState = 2;
                selectedLevel = menuState[1];
                // The level mode is recomputed only before a game has started.
                if (gameStarted == 0) {
                    updateLevelMode();
                }
            } else if (gameState == 14) {
                menuState[54]++;
                if (menuState[54] > 3) {
                    handlePauseSelect();
                    menuState[54] = 0;
                }
            } else if (gameState == 29) {
                menuState[54]++;
                if (menuState[54] > 3) {
                    if (menuState[1] == 0) {
                        pausedInGame = false;
                        if (returnState == 13) {
                            gameState = 13;
                        } else if (returnState == 25) {
                            gameState = 25;
                        }
                    } else if (menuState[1] == 1) {
                        gameState = 6;
                    } else if (menuState[1] == 2) {
                        gameState = 5;
                        gameCanvas.loadMenu(3);
                    } else if (menuState[1] == 3) {
                        pausedInGame = false;
                        // Unsaved progress is written before the game is released on quit.
                        if (hasUnsaved) {
                            saveGame();
                        }
                        releaseGame();
                        switchScreen(1);
                    }
                    menuState[54] = 0;
                }
            } else if (gameState == 15) {
                menuState[54]++;
                if (menuState[54] > 3) {
                    if (menuState[1] == 0) {
                        gameState = 2;
                        restartLevel();
                        // Stage 21 gets a longer start delay on retry. progressValue is set to 140
                        // whether the player retries or quits.
                        if (currentStage == 21) {
                            delayFrames = 20;
                        }
                    } else {
                        switchScreen(1);
                    }
                    progressValue = 140;
                    menuState[54] = 0;
                }
            } else if (gameState == 5) {
                menuState[54]++;
                if (menuState[54] > 3) {
                    menuState[54] = 0;
                    if (menuState[1] == 0) {
                        soundOn = 1;
                    } else {
                        soundOn = 0;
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
                gameCanvas.openDownloadPage();
            }
            // After a completed action outside state 4, the cursor returns to the first entry.
            // State 4 keeps its cursor.
            if (menuState[54] == 0 && gameState != 4) {
                menuState[1] = 0;
                return;
            }
        } else if (keyCode == -7) {
            if (menuState[54] == 0) {
                if (gameState == 12 || (gameState >= 5 && gameState < 8)) {
                    menuState[1] = 0;
                    if (!pausedInGame) {
                        releaseGame();
                        switchScreen(1);
                    } else {
                        resumeGame();
                    }
                    continueMode = 0;
                } else if (gameState == 29 || gameState == 31) {
                    gameState = 14;
                    gameCanvas.loadMenu(6);
                } else if (gameState == 14) {
                    if (returnState == 13) {
                        gameState = 13;
                    } else if (returnState == 25 || returnState == 33) {
                        gameState = 25;
                    }
                    gameCanvas.restoreView();
                    pausedInGame = false;
                } else if (gameState == 36) {
                    if (adMode == 1) {
                        menuState[1] = 0;
                        releaseGame();
                        switchScreen(1);
                    } else {
                        gameCanvas.exitGame();
                    }
                }
            }
        } else if (keyCode == -6) {
            return;
        }
    }

    /**
     * Returns false when the guard check fails, so a failed check reads as "blocked". Tiles are 16
     * pixels wide and tall. The row tested is the one holding the pixel 15 above topY. Example:
     * leftX 20, rightX 40, topY 47 gives columns 1 to 2 and row (47-15)/16 = 2.
     */
    private boolean isCeilingClear() {
        if (guardKey19 != printString(stringTable[19]) - keyOffset) {
            return false;
        }
        // Java division truncates toward zero, so leftX from -15 to -1 still maps to column 0.
        // Columns outside 0..mapColumns-1 are skipped and count as open.
        for (int i1 = leftX / 16; i1 <= rightX / 16; i1++) {
            // A negative row counts as clear. topY from 1 to 15 gives topY-15 between -14 and 0,
            // which divides to row 0 and is still tested. Any tile value above 0 in layer 0
            // blocks.
            if (i1 >= 0 && i1 < mapColumns && (topY - 15) / 16 >= 0 && tileMap[i1][(topY - 15) / 16][0] > 0) {
                return false;
            }
        }

        return true;
    }

    private void updateLevelMode() {
        if (guardKey4 != (printString(stringTable[4]) - keyOffset)) {
            return;
        }
        // Level type 2 selects mode 1; every other type selects mode 0.
        if (levelTypes[selectedLevel] == 2) {
            levelMode = 1;
        } else {
            levelMode = 0;
        }
    }

    private void handleGridKeys() {
        if (guardKey8 != (printString(stringTable[8]) - keyOffset)) {
            return;
        }
        // While a confirmation is up, only menuState[45] == 6 passes the key on, and navigation is
        // ignored.
        if (confirmActive) {
            if (menuState[45] == 6) {
                handleConfirm();
            }
        } else {
            // The grid has six cells in two columns of three. Up and down step by one and wrap
            // across 0..5. Left and right jump by 3 without wrapping. For example, 4 moves left to
            // 1, and 1 stays at 1.
            if (keyCode == 50 || keyCode == -1) {
                menuState[1]--;
                if (menuState[1] < 0) {
                    menuState[1] = 5;
                }
                // Any cursor move hides the hint and clears its two state slots.
                if (hintVisible) {
                    menuState[45] = 0;
                    menuState[46] = 0;
                    hintVisible = false;
                }
            } else if (keyCode == 56 || keyCode == -2) {
                menuState[1]++;
                if (menuState[1] > 5) {
                    menuState[1] = 0;
                }
                if (hintVisible) {
                    menuState[45] = 0;
                    menuState[46] = 0;
                    hintVisible = false;
                }
            }
            if (keyCode == 52 || keyCode == -3) {
                if (menuState[1] - 3 >= 0) {
                    menuState[1] -= 3;
                }
                if (hintVisible) {
                    menuState[45] = 0;
                    menuState[46] = 0;
                    hintVisible = false;
                }
            } else if (keyCode == 54 || keyCode == -4) {
                if (menuState[1] + 3 <= 5) {
                    menuState[1] += 3;
                }
                if (hintVisible) {
                    menuState[45] = 0;
                    menuState[46] = 0;
                    hintVisible = false;
                }
            } else if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
                if (!confirmActive) {
                    handleItemSelect();
                }
            } else if (keyCode == -7) {
                switchScreen(1);
                menuState[1] = 0;
                returnState = 4;
            } else if (keyCode == -6) {
                ;
            }
        }
        keyPressed = false;
    }

    private void handleItemListKeys() {
        if (guardKey13 != (printString(stringTable[13]) - keyOffset)) {
            return;
        }
        if (!dialogVisible) {
            if (keyCode == -7) {
                if (!confirmActive && !messageActive && !inputOverride) {
                    // Item mode 1 came from the pause menu, so going back returns there. Other
                    // modes return to state 13. Going back is refused while a confirmation,
                    // message or override is active.
                    if (itemMenuMode != 1) {
                        gameState = 13;
                    } else {
                        gameState = 14;
                    }
                    menuState[1] = 0;
                    textTable = (String[][]) null;
                    itemMenuOpen = false;
                }
            } else if (keyCode == -6) {
                ;
            }
            // Navigation needs a non-empty inventory.
            if (inventory.size() > 0 && gameState == 28) {
                if (confirmActive) {
                    if (menuState[45] == 6) {
                        handleConfirm();
                    }
                } else if (keyCode == 50 || keyCode == -1) {
                    menuState[1]--;
                    if (menuState[1] < 0) {
                        menuState[1] = inventory.size() - 1;
                        listScroll = menuState[1] - 3;
                        if (listScroll < 0) {
                            listScroll = 0;
                        }
                    }
                    if (menuState[1] < listScroll) {
                        listScroll = menuState[1];
                    }
                    if (hintVisible) {
                        menuState[45] = 0;
                        menuState[46] = 0;
                        hintVisible = false;
                    }
                } else if (keyCode == 56 || keyCode == -2) {
                    // Wrapping down past the end returns to 0 and resets the scroll. Otherwise the
                    // window moves so the cursor stays within three rows of listScroll.
                    menuState[1]++;
                    if (menuState[1] >= inventory.size()) {
                        menuState[1] = 0;
                        listScroll = 0;
                    }
                    if (menuState[1] - listScroll > 3) {
                        listScroll = menuState[1] - 3;
                    }
                    if (hintVisible) {
                        menuState[45] = 0;
                        menuState[46] = 0;
                        hintVisible = false;
                    }
                } else if (keyCode == 53 || keyCode == -5) {
                    if (!confirmActive && !hintVisible) {
                        handleItemSelect();
                    }
                } else if (keyCode == 48 && itemMenuMode == 0) {
                    requestPurchase(2);
                }
            }
        }
        keyPressed = false;
    }

    private void handleItemSelect() {
        if (guardKey15 != (printString(stringTable[15]) - keyOffset)) {
            return;
        }
        // State 33 is the level list. Locked levels show a message, and open ones ask to confirm
        // with action 15.
        if (gameState == 33) {
            if (lockedLevels[menuState[1]] == 1) {
                showMessage(-1);
                messageText = null;
                messageText = "\u5C1A\u672A\u5F00\u542F";
                return;
            } else {
                showDialog("\u662F\u5426\u8FDB\u5165", 1);
                dialogAction = 15;
                confirmActive = true;
                return;
            }
        }
        if (itemMenuMode == 0) {
            // The shop quantity is capped at 99. Reaching it shows a message instead of the
            // quantity dialog.
            if (shopItems[menuState[1]][1] < 99) {
                showDialog("\u6570\u91CF", 100);
                dialogAction = 7;
                confirmActive = true;
                quantityMode = 1;
            } else {
                showMessage(-1);
                messageText = null;
                messageText = "\u6570\u91CF\u5DF2\u6EE1";
            }
            return;
        }
        if (itemMenuMode == 1) {
            // Inventory entries whose type (index 0) is 3 or more cannot be used.
            if (((int[]) inventory.elementAt(menuState[1]))[0] >= 3) {
                showMessage(-1);
                messageText = null;
                messageText = "\u6B64\u9053\u5177\u4E0D\u80FD\u4F7F\u7528";
                return;
            } else {
                showDialog("\u662F\u5426\u4F7F\u7528", 1);
                dialogAction = 7;
                confirmActive = true;
            }
        } else if (itemMenuMode == 2) {
            // Only types below 5 can be given. selectedItem refers to the same array held in the
            // inventory.
            if (((int[]) inventory.elementAt(menuState[1]))[0] < 5) {
                showDialog("\u6570\u91CF", 100);
                dialogAction = 7;
                confirmActive = true;
                quantityMode = 1;
                selectedItem = null;
                selectedItem = (int[]) inventory.elementAt(menuState[1]);
            } else {
                showMessage(-1);
                messageText = null;
                messageText = "\u6B64\u9053\u5177\u4E0D\u80FD\u8D60\u4E0E";
            }
        }
    }

}
