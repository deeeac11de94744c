import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every method here starts by comparing a guardKey field with hashLookup(stringTable[n]) -
 * keyOffset and returns without drawing or changing state when they differ. Several methods share
 * one slot (6, 11, 14 or 18), so changing a table entry or keyOffset silences all of them
 * together.
 */
public final class GameEngine extends Canvas implements Runnable {
    public int[] values;
    public String message;
    public String hint;
    public String statusText;
    public String footnote;
    public String caption;
    public int highScore;
    public int combatPower;
    public int bonus;
    public int totalPower;
    public int criticalPower;
    public int stageIndex;
    public int selectedIndex;
    public int pageIndex;
    public Image bigItemImage;
    public Image statusBarImage;
    public Image bulletImage;
    public Image backdrop;
    public Image[] itemIcons;
    public Image[] iconImages2;
    public Image[][] backgroundImages;
    public Image[] itemIcons2;
    public Image[] buttonImages;
    public Image[] carImages;
    public Image[] effectImages;
    public Image[][] characterImages;
    public GameCanvas menu;
    public int[] counters;
    public int[] counters2;
    public int[] borderSizes;
    public String[] menuItems;
    public int[] carBasePos;
    public int difficulty;
    public int worldOffset;
    public int pendingIndex;
    public int scrollX;
    public int scrollY;
    public int targetX;
    public int targetY;
    public int viewWidth;
    public int spawnX;
    public int spawnY;
    public int spawnTimer;
    public int animFrame;
    public int animTimer;
    public int animDelay;
    public int[] enemyPos;
    public int carBaseState;
    public int[][] cardTable;
    public int activeZone;
    public int[][] enemies;
    public int enemyWidth;
    public int enemyHeight;
    public int cameraInit;
    public int cameraY;
    public int cameraX;
    public int cameraY2;
    public short[][] objects;
    public int[] itemKinds;
    public int hazardOffsetY;
    public int blinkTimer;
    public boolean showHelp;
    public boolean frozen;
    public boolean bordersVisible;
    public boolean exitRequested;
    public boolean frozen2;
    public boolean inBattle;
    public boolean hasAction;
    public boolean isAutoPlay;
    public boolean eventActive;
    public boolean confirmMode;
    public boolean flashing;
    public boolean attackRequested;
    public boolean isLadder;
    public boolean flagL;
    public boolean bannerVisible;
    public boolean confirming;
    public short[][] itemSizes;
    public short[][] heroFrameHeights;
    public int screenId;
    public String[][] textTable;
    public int mode;
    public int[][] indexTable;
    public int[][] itemPatterns;
    public int[] enemyTargetX;
    public int actionType;
    public GameData gameData;
    public int activeSlot;
    public int[] directions;
    public byte[] flagTable2;
    public byte[] flagBytes2;
    public String[] choiceLabels;
    public byte[] imageOrder;
    public int frameTick;
    public String[] menuLabels;
    public int bannerType;
    public int comboCount;
    public int pendingScreen;
    public short[] highScores;
    public byte[] keyFlags;
    public int screenHeight;
    public int viewHeight;
    public int bestLevel;
    public int menuMode2;
    public int choiceIndex;
    private static String[] stringTable;
    private static long keyOffset;
    private int lookupState;
    private int resourceState;
    private static long guardKey1 = 1292715606;
    private static int guardKey6 = -1357843586;
    private static long guardKey7 = 330786884;
    private static int guardKey8 = 1335410065;
    private static long guardKey11 = 19526;
    private static long guardKey13 = -1538990270;
    private static int guardKey14 = 1788025160;
    private static long guardKey15 = 19526;
    private static int guardKey18 = 325837835;
    private static long guardKey19 = 466737049;

    private void drawPlayers() {
        if (guardKey6 != hashLookup(stringTable[6]) - keyOffset) {
            return;
        }
        for (int i = 0; i < indexTable.length; i++) {
            // The draw is skipped when column 12 is negative. Horizontal culling keeps x within
            // [cameraX-45, cameraX+128]. Anchor 36 is Graphics.BOTTOM | Graphics.LEFT.
            if (indexTable[i][12] >= 0 && indexTable[i][1] <= cameraX + 128 && indexTable[i][1] + 45 >= cameraX) {
                if (indexTable[i][4] == 1) {
                    // characterImages rows are offset by 2 from the type stored in column 0.
                    // Column 5 is the frame.
                    menu.drawImageAt(characterImages[indexTable[i][0] + 2][indexTable[i][5]], indexTable[i][1],
                            indexTable[i][2], 36, -cameraX, -cameraY2);
                } else {
                    menu.drawImageFrame(characterImages[indexTable[i][0] + 2][indexTable[i][5]], indexTable[i][1],
                            indexTable[i][2], 36, 2, -cameraX, -cameraY2);
                }
                if (indexTable[i][16] == 1 && !frozen) {
                    menu.drawImageAt(buttonImages[0], indexTable[i][1] + 8, indexTable[i][2] - 50, 0, -cameraX,
                            -cameraY2);
                }
            }
        }
    }

    private void drawItem(int ehj) {
        if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) {
            return;
        }
        // Returns early when column 10 is 0, column 5 is -1, or state (column 12) is negative or
        // 11.
        if (enemies[ehj][10] == 0 || (enemies[ehj][5] == -1) || enemies[ehj][12] < 0 || enemies[ehj][12] == 11) {
            return;
        }
        // Culling uses a 64 px margin on both sides of the 128 px view. Vertically, the sprite's
        // bottom y must lie in the view, allowing 64 px above.
        if ((enemies[ehj][1] <= cameraX + 128 + 64) && (enemies[ehj][1] >= cameraX - 64)
                && (enemies[ehj][2] >= cameraY2 && enemies[ehj][2] - 64 <= cameraY2 + viewHeight)) {
            if (enemies[ehj][0] >= 0 && enemies[ehj][10] > 0
                    && (enemies[ehj][12] != 11) && (enemies[ehj][5] != -1)) {
                enemyWidth = itemSizes[enemies[ehj][0] + 2][enemies[ehj][5]];
                enemyHeight = heroFrameHeights[enemies[ehj][0] + 2][enemies[ehj][5]];
            }
            // cameraY is reset on every call, so the vertical draw offset is cameraY2 alone.
            cameraY = 0;
            if ((itemKinds[stageIndex] == 2) && (null != enemyTargetX) && (enemies[ehj][12] != 10)
                    && (enemies[ehj][12] != 11) && (enemies[ehj][12] != 5)) {
                computeEnemyRange(ehj);
                if (enemies[ehj][4] == 0) {
                    menu.drawImageAt(bulletImage, enemyTargetX[ehj], enemies[ehj][2] + 4,
                            Graphics.BOTTOM | Graphics.LEFT,
                            -cameraX, -cameraY2);
                } else {
                    menu.drawImageFrame(bulletImage, enemyTargetX[ehj], enemies[ehj][2] + 4,
                            Graphics.BOTTOM | Graphics.RIGHT,
                            2, -cameraX, -cameraY2);
                }
            }
            if (enemies[ehj][4] == 1)// face to right
            {
                menu.drawImageAt(characterImages[enemies[ehj][0] + 2][enemies[ehj][5]], enemies[ehj][1],
                        enemies[ehj][2], Graphics.BOTTOM | Graphics.LEFT,
                        -cameraX + cameraInit, -cameraY2 + cameraY);
            } else// face to left
            {
                // When mirrored, x is shifted by the frame-0 width minus this frame's width so the
                // right edge stays fixed. Frame 0 at 30 px and this frame at 24 px gives x+6.
                menu.drawImageFrame(characterImages[enemies[ehj][0] + 2][enemies[ehj][5]],
                        enemies[ehj][1] + itemSizes[enemies[ehj][0] + 2][0] - enemyWidth, enemies[ehj][2],
                        Graphics.BOTTOM | Graphics.LEFT, 2, -cameraX + cameraInit, -cameraY2 + cameraY);
            }
            // Anchor 33 is Graphics.BOTTOM | Graphics.HCENTER. The marker sits 5 px above the
            // sprite's top.
            if ((enemies[ehj][12] == 2 || enemies[ehj][12] == 9 || (counters[27] == 1)) && enemies[ehj][0] != 3) {
                menu.drawImageAt(buttonImages[0], enemies[ehj][1] + 15, enemies[ehj][2] - enemyHeight - 5,
                        Graphics.BOTTOM | Graphics.HCENTER, -cameraX + cameraInit, -cameraY2 + cameraY);
            }
            if (enemies[ehj][12] == 5 && enemies[ehj][16] >= 30 || enemies[ehj][12] == 6) {
                menu.drawImageAt(buttonImages[1], enemies[ehj][1] + 15, enemies[ehj][2] - enemyHeight - 5,
                        Graphics.BOTTOM | Graphics.HCENTER, -cameraX + cameraInit, -cameraY2 + cameraY);
            }
        }
    }

    private void drawSpecialPiece() {
        if (guardKey6 != hashLookup(stringTable[6]) - keyOffset) {
            return;
        }
        if (inBattle == true) {
            menu.drawImageAt(carImages[2 + enemyPos[3]], enemyPos[1], enemyPos[2], 36, -cameraX,
                    -cameraY2);

            if (carBaseState == 0) {
                menu.drawImageAt(carImages[0 + enemyPos[3]], carBasePos[1], carBasePos[2], 36, -cameraX,
                        -cameraY2);
            }
        }
    }

    private void drawEnemies() {
        if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) {
            return;
        }
        if (null != cardTable) {
            for (int i = 0; i < cardTable.length; i++) {
                if (cardTable[i][1] + 32 >= cameraX && cardTable[i][1] <= cameraX + 128
                        && cardTable[i][2] >= cameraY2 && cardTable[i][2] - 32 <= cameraY2 + viewHeight) {
                    if (cardTable[i][0] == 8) { // 跳板
                        // Type 8 is drawn only while column 3 is non-negative.
                        if (cardTable[i][3] >= 0) {
                            menu.drawImageAt(itemIcons2[8], cardTable[i][1], cardTable[i][2],
                                    Graphics.BOTTOM | Graphics.LEFT, -cameraX, -cameraY2);
                        }
                    } else if (cardTable[i][0] == 23) {
                        menu.drawImageAt(effectImages[0], cardTable[i][1], cardTable[i][2],
                                Graphics.BOTTOM | Graphics.LEFT, -cameraX, -cameraY2);
                    }
                }
            }
            // The marker is drawn 64 px above the active zone entry. activeZone must index
            // cardTable.
            if (hasAction && mode == 0) {
                menu.drawImageAt(effectImages[0], cardTable[activeZone][1] + 4, cardTable[activeZone][2] - 64,
                        0, -cameraX, -cameraY2);
            }
        }
    }

    private void drawMenuPanel() {
        if (guardKey7 != hashLookup(stringTable[7]) - keyOffset) {
            return;
        }
        if (isLadder) {
            // Pattern lists of length 3 use a tighter layout. Other lengths start 30 px higher,
            // minus 16. Rows are 16 px apart and the cursor row is counters2[1].
            if (itemPatterns[indexTable[actionType][10]].length == 3) {
                menu.drawImageAt(itemIcons[8], indexTable[actionType][1], indexTable[actionType][2] - 60 - 3, 0,
                        -cameraX, -cameraY2);
                menu.drawImageFrame(itemIcons[8], indexTable[actionType][1], indexTable[actionType][2] - 60 + 48, 0, 1,
                        -cameraX, -cameraY2);
                for (int i = 0; i < itemPatterns[indexTable[actionType][10]].length; i++) {
                    menu.drawImageAt(itemIcons[9], indexTable[actionType][1],
                            indexTable[actionType][2] - 60 + (i) * 16, 0, -cameraX, -cameraY2);
                    menu.drawImageAt(itemIcons[itemPatterns[indexTable[actionType][10]][i]],
                            indexTable[actionType][1] + 12, indexTable[actionType][2] - 60 + 3
                                    + (i) * 16,
                            0, -cameraX, -cameraY2);
                }
                menu.drawImageAt(itemIcons[7], indexTable[actionType][1] + 4,
                        indexTable[actionType][2] - 60 + (counters2[1]) * 16 + 3, 0, -cameraX,
                        -cameraY2);
            } else {
                menu.drawImageAt(itemIcons[8], indexTable[actionType][1], indexTable[actionType][2] - 60 - 30 + 16 - 3,
                        0, -cameraX, -cameraY2);
                menu.drawImageFrame(itemIcons[8], indexTable[actionType][1], indexTable[actionType][2] - 60 - 30 + 80, 0,
                        1, -cameraX, -cameraY2);
                for (int i = 0; i < itemPatterns[indexTable[actionType][10]].length; i++) {
                    menu.drawImageAt(itemIcons[9], indexTable[actionType][1], indexTable[actionType][2] - 60 - 30 + 16
                            + (i) * 16, 0, -cameraX, -cameraY2);
                    menu.drawImageAt(itemIcons[itemPatterns[indexTable[actionType][10]][i]],
                            indexTable[actionType][1] + 12, indexTable[actionType][2] - 60 - 30 + 16 + 3
                                    + (i) * 16,
                            0, -cameraX, -cameraY2);
                }
                menu.drawImageAt(itemIcons[7], indexTable[actionType][1] + 4,
                        indexTable[actionType][2] - 60 - 30 + 16 + (counters2[1]) * 16 + 3, 0, -cameraX,
                        -cameraY2);
            }
            return;
        }

        if (flagL) {
            menu.fillRectOffset(0, 31, viewHeight / 2 - 31, 66, 62);
            menu.fillRectOffset(0xe3e3e3, 32, viewHeight / 2 - 30, 64, 60);
            if (actionType == 5) {
                for (int i = 0; i < 2; i++) {
                    // Values 0-3 are enabled labels drawn in blue. Values of 4 or more draw label
                    // value-4 in grey as a disabled choice, so labels must hold at least 4
                    // entries.
                    if (flagTable2[i] < 4) {
                        menu.drawTextAligned(0xff, choiceLabels[flagTable2[i]], 64, viewHeight / 2 - 8 + i * 30,
                                0);
                    } else {
                        menu.drawTextAligned(0x808080, choiceLabels[flagTable2[i] - 4], 64,
                                viewHeight / 2 - 8 + i * 30, 0);
                    }
                }
            } else {
                for (int i = 0; i < 2; i++) {
                    if (flagBytes2[i] < 4) {
                        menu.drawTextAligned(0xff, choiceLabels[flagBytes2[i]], 64, viewHeight / 2 - 8 + i * 30,
                                0);
                    } else {
                        menu.drawTextAligned(0x808080, choiceLabels[flagBytes2[i] - 4], 64,
                                viewHeight / 2 - 8 + i * 30, 0);
                    }
                }
            }
            // The cursor box moves 30 px per choice, matching the row spacing above.
            menu.drawRectOffset(0xff0000, 35, viewHeight / 2 - 8 - 16 + counters2[1] * 30, 56,
                    20);
        }
    }

    private void drawHud() {
        if (guardKey1 != hashLookup(stringTable[1]) - keyOffset) {
            return;
        }
        if (screenId == 13) {
            if (mode == 1) {
                menu.drawImageAt(iconImages2[1], 0, 0, 0, 0, 0);
                menu.drawImageAt(iconImages2[2], 75, 0, 0, 0, 0);
                menu.drawImageAt(iconImages2[imageOrder[activeSlot] - 2],
                        97, 4, 0, 0, 0);

                // The numbers come from a strip of 5x7 digit glyphs, where glyph d starts at
                // source x d*5. At frameTick 365, 365/30+1 = 13 gives the digits 1 and 3, and
                // 365%30+1 = 6 gives the glyph at x 30.
                if ((frameTick / 30 + 1) < 10) {
                    menu.drawSpriteRegion(bigItemImage, (frameTick / 30 + 1) * 5, 0, 5, 7, 9, 5, 0,
                            0, 0, 0);
                } else {
                    menu.drawSpriteRegion(bigItemImage, ((frameTick / 30 + 1) / 10) * 5, 0, 5, 7, 24, 5, 0,
                            0, 0, 0);
                    menu.drawSpriteRegion(bigItemImage, ((frameTick / 30 + 1) % 10) * 5, 0, 5, 7, 10, 5, 0, 0,
                            0, 0);
                }
                if (frameTick % 30 + 1 < 10) {
                    menu.drawSpriteRegion(bigItemImage, (frameTick % 30 + 1) * 5, 0, 5, 7, 32, 5, 0, 0, 0,
                            0);
                } else {
                    menu.drawSpriteRegion(bigItemImage, ((frameTick % 30 + 1) / 10) * 5, 0, 5, 7, 28, 5, 0, 0,
                            0, 0);
                    menu.drawSpriteRegion(bigItemImage, ((frameTick % 30 + 1) % 10) * 5, 0, 5, 7, 34, 5, 0, 0,
                            0, 0);
                }
            } else {
                menu.drawImageAt(iconImages2[0], 0, 0, 0, 0, 0);
                // The bar width is difficulty/2 pixels.
                menu.fillRectOffset(0xc01c0e, 3, 8, difficulty / 2, 3);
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
                blinkTimer = 1;
            } else {
                if (bannerType == -2) {
                    blinkTimer = 2;
                } else {
                    blinkTimer = 4;
                }
            }
            menu.drawRectOffset(0, 0, viewHeight / 2 - 5 - counters[45] * 4 * blinkTimer, 127, 9 + counters[45] * 8 * blinkTimer);
            menu.fillRectOffset(0x767976, 1, viewHeight / 2 - counters[45] * 4 * blinkTimer - 3, 126,
                    7 + counters[45] * 8 * blinkTimer);
            // Text is drawn only once the banner is fully open. A non-negative bannerType indexes
            // menuLabels.
            if (counters[45] == 3) {
                if (bannerType >= 0) {
                    menu.drawCenteredText(0x2a2a2a, "获得" + menuLabels[bannerType], 0, 0);
                } else {
                    if (bannerType == -2 || bannerType == -4) {
                        if (bannerType == -2) {
                            menu.drawCenteredText(0x2a2a2a, message, 0, 8);
                            menu.drawCenteredText(0x2a2a2a, hint, 0, -8);
                        } else if (bannerType == -4) {
                            menu.drawCenteredText(0x2a2a2a, message, 0, 32);
                            menu.drawCenteredText(0x2a2a2a, hint, 0, 10);
                            menu.drawCenteredText(0x2a2a2a, statusText, 0, -12);
                            menu.drawCenteredText(0x2a2a2a, footnote, 0, -34);
                        }
                    } else {
                        menu.drawCenteredText(0x2a2a2a, message, 0, 0);
                    }
                }
            }
            // 上边框
            menu.fillRectOffset(0xaea9a9, 1, viewHeight / 2 - 5 - counters[45] * 4 * blinkTimer + 1, 127, 2);

            // 下边框
            menu.fillRectOffset(0xaea9a9, 1, viewHeight / 2 + 4 + counters[45] * 4 * blinkTimer - 2, 127, 2);
        }
    }

    private void drawDialog() {
        if (guardKey18 != hashLookup(stringTable[18]) - keyOffset) {
            return;
        }
        if (confirming) {
            menu.drawRectOffset(0, 3, viewHeight / 2 - 5 - counters[45] * 4, 122,
                    9 + counters[45] * 8);
            menu.fillRectOffset(0x737973, 4, viewHeight / 2 - counters[45] * 4 - 2, 121, counters[45] * 8 + 4);
            // 左边框
            menu.fillRectOffset(0xb7b3a6, 4, viewHeight / 2 - counters[45] * 4 - 2, 2,
                    counters[45] * 8 + 4);
            // 右边框
            menu.fillRectOffset(0xb7b3a6, 122, viewHeight / 2 - counters[45] * 4 - 2, 2,
                    counters[45] * 8 + 4);
            // Text and choices appear only when the dialog is fully open (counters[45] = 6), at a
            // height of 9 + 6*8 = 57.
            if (counters[45] == 6) {
                if (menuMode2 == 100) {
                    menu.drawCenteredText(0x2a2a2a, message, 10, 10);
                    menu.drawCenteredText(0x2a2a2a, Integer.toString(bestLevel), -16, 10);
                    menu.drawImageAt(buttonImages[6], 76, viewHeight / 2 + 8 - 4, 0, 0, 0);
                    menu.drawImageFrame(buttonImages[6], 76, viewHeight / 2 + 8 - 32, 0, 3, 0,
                            0);
                } else {
                    menu.drawCenteredText(0x2a2a2a, message, 0, 13);
                }
                if (choiceIndex != 0 && screenId == 25) {
                    if (choiceIndex == 1 && screenId == 25) {
                        menu.drawCenteredText(0x2a2a2a, "手动", 35, -14);
                        menu.drawCenteredText(0x2a2a2a, "自动", -35, -14);
                        // counters[64] (0 or 1) moves the cursor 70 px. Here it sits at x 0 or 70;
                        // for the yes/no choice below it sits at x 5 or 75.
                        menu.drawImageAt(buttonImages[5], 24 + counters[64] * 70 - 24, viewHeight / 2 + 8 + 14, 36, 0, 0);
                    }
                } else {
                    menu.drawCenteredText(0x2a2a2a, "是", 35, -14);
                    menu.drawCenteredText(0x2a2a2a, "否", -35, -14);
                    menu.drawImageAt(buttonImages[5], 29 + counters[64] * 70 - 24, viewHeight / 2 + 8 + 14, 36, 0, 0);
                }
            }
            menu.fillRectOffset(0xb7b3a6, 4, viewHeight / 2 - 5 - counters[45] * 4 + 1, 120, 2);
            menu.fillRectOffset(0xb7b3a6, 4, viewHeight / 2 + 4 + counters[45] * 4 - 2, 120, 2);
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
        menuMode2 = status;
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
                            combatPower = (((highScores[0] + highScores[1] + highScores[1 + 1] / 5) + highScores[2 + 1]
                                    + highScores[3 + 1] + highScores[4 + 1] + highScores[5 + 1]
                                    + highScores[6 + 1] + highScores[7 + 1])
                                    * 8);
                            bonus = highScores[9];
                            totalPower = combatPower + bonus;
                            // Integer math truncates. With combatPower 656 and bonus 10, 656*5/100
                            // = 32, plus 10*2 = 52.
                            criticalPower = combatPower * 5 / 100 + bonus * 2;
                            // The record screen (35) is entered only when the new value strictly
                            // beats highScore. A tie or a lower value falls through to
                            // gameData.finish() below.
                            if (criticalPower > highScore) {
                                screenId = 35;
                                // textTable is cleared before reloading, so if loading throws it
                                // stays null rather than keeping the previous table.
                                textTable = null;
                                // 加载历史最高分提示信息
                                new TextLoader(openResource(getClass(), "/jf.txt"));
                                textTable = TextLoader.loadTable("/jf.txt");
                                //第几条信息
                                counters[42] = 0;
                                counters[1] = 0;
                                pendingScreen = 13;
                                highScore = criticalPower;
                            }
                            if (screenId != 35) {
                                gameData.finish();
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

    public final void drawScoreBox(int width, int viewableW2, int cy) {
        if (guardKey15 != hashLookup(stringTable[15]) - keyOffset) {
            return;
        }
        menu.drawImageAt(buttonImages[4], 64, 36 + cy, 33, 0, 0);
        menu.drawSpriteRegion(bigItemImage, 0, 0, 5, 7, 52, 25 + cy, 0, 0,
                0, 0);
        menu.drawSpriteRegion(bigItemImage, 50, 0, 5, 7, 58, 25 + cy, 0, 0,
                0, 0);

        // Only the hundreds and tens digits of width - viewableW2 are drawn. For 345 they are 3
        // (source x 15) and 4 (source x 20). Glyphs 0 and 10 are always drawn first.
        menu.drawSpriteRegion(bigItemImage, (width - viewableW2) / 100 * 5, 0, 5, 7, 64, 25 + cy,
                0, 0, 0, 0);
        menu.drawSpriteRegion(bigItemImage, (width - viewableW2) / 10 % 10 * 5, 0, 5, 7, 72,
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
                    menu.drawImageAt(backgroundImages[2][objects[j][3] + (counters[33] * 2)],
                            objects[j][1], objects[j][2] - hazardOffsetY, 0, -cameraX,
                            -cameraY2);
                }
            }
        }
    }

    private void paintFrame() {
        if (guardKey11 != hashLookup(stringTable[11]) - keyOffset) {
            return;
        }
        if (mode == 1 && directions[activeSlot] == 2) {
            menu.clearScreen(0xdbffff);
        } else {
            menu.clearScreen(0);
        }
        if (mode == 0 || (mode == 1 && directions[activeSlot] != -1)) {

            // Layer order matters here: world, pieces, enemies, players, player, hazards, HUD,
            // panels. After restoreClip come the overlays, then banner and dialog.
            drawWorld();
            drawEnemies();
            if (null != enemies) {
                // Enemies are drawn from the last index to the first, so lower indices end up on
                // top.
                for (int i = enemies.length - 1; i >= 0; i--) {
                    drawItem(i);
                }
            }
            if (mode == 1 && !eventActive) {
                drawPlayers();
            }
            if (mode == 1 && !eventActive) {
                if (attackRequested) {
                    if (!isLadder) {
                        menu.drawImageAt(effectImages[0], indexTable[actionType][1] + 5, indexTable[actionType][2] - 50, 36,
                                -cameraX, -cameraY2);
                    }
                }
            }
            if (frozen2 == false && inBattle == false) {
                drawPlayer();
            }

            drawHazards();
            drawHud();
            drawMenuPanel();
            if (inBattle == true) {
                drawSpecialPiece();
            }
            if (keyFlags[0] == 1) {
                menu.drawImageAt(statusBarImage, 0, screenHeight - 12, 0, 0, 0);
            }
            menu.restoreClip();
            if (flashing) {
                menu.clearScreen(0);
            }
            drawBanner();
            drawDialog();

            if (screenId == 27 && !exitRequested) {
                menu.resetScroll();
                menu.drawScrollingText(0, 140);
            }
            // counters[22] drives the top and bottom bars, 4 px per step. It is capped at 2 steps
            // (8 px) when counters[26] is 1 and 4 steps (16 px) otherwise. It shrinks by one step
            // per frame once no condition holds.
            if (counters[26] == 1 || (frozen && comboCount != 0) || (frozen && exitRequested == true)) {
                // While exitRequested is set the bars hold their size instead of growing.
                if (exitRequested == false) {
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
                menu.fillRectOffset(0, 0, 0, 128, 4 * counters[22]);
                menu.fillRectOffset(0, 0, this.screenHeight - counters[22] * 4, 128, 4 * counters[22]);
            }
            if ((mode == 1 || isAutoPlay) && showHelp) {
                menu.drawHelpOverlay(0);
            }
            if ((exitRequested && counters[51] != 10 && flashing == false) || counters[50] == 1) {
                // Eight columns 22 px apart each widen by 2 px per counters[25] step.
                for (int i = 0; i < 8; i++) {
                    menu.fillRectOffset(0, i * 22, 0, counters[25] * 2, screenHeight);
                }
            }

            if (bordersVisible) {
                // borderSizes are in 20 px units for the right, top, left and bottom bars.
                menu.fillRectOffset(0, 128 - borderSizes[0] * 20, 20, borderSizes[0] * 30,
                        this.screenHeight - 20);
                menu.fillRectOffset(0, 20, 0, 108, borderSizes[1] * 20);
                menu.fillRectOffset(0, 0, 0, borderSizes[2] * 20,
                        screenHeight - 20);
                menu.fillRectOffset(0, 0, this.screenHeight - borderSizes[3] * 20, 128,
                        borderSizes[3] * 20);
            }
            if (counters[50] == 2) {
                menu.clearScreen(0);
            }
        }
    }

    public final void paintStatus() {
        if (guardKey14 != hashLookup(stringTable[14]) - keyOffset) {
            return;
        }
        menu.clearScreen(0);
        menu.drawImageAt(this.backdrop, 0, 0, 0, 0, 0);
        menu.setHighlightColor(0x908603);
        // An item is greyed when it is item 1 and no save exists, or item 2 while keyFlags[3] is
        // 0.
        if (counters[1] == 1 && !hasSaveFile()) {
            menu.setHighlightColor(0x8d8d8d);
        }
        if (counters[1] == 2 && keyFlags[3] == 0) {
            menu.setHighlightColor(0x8d8d8d);
        }
        menu.drawTextAligned(0x908603, menuItems[counters[1]], 64, 155,
                999);
        drawDialog();

    }

}
