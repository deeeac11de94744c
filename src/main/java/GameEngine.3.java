import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the world, shops, status panels and the player. Most draw methods first run
 * the same guard comparison as drawActors and return without drawing when it fails.
 */
public final class GameEngine extends Canvas implements Runnable {

    public int[] flags;
    public String hint;
    public String message;
    public String caption;
    public String daojuTable[][];
    public String footer;
    public int levelIndex;
    public int frameCounter;
    public Image bigItemImage;
    public Image mediumDigits;
    public Image cursorImage;
    public Image iconImages2[];
    public Image[][] backgroundImages;
    public Image itemIcons2[];
    public Image buttonImages[];
    public Image[] effectImages;
    public Image[][] characterImages;
    public GameCanvas menu;
    public int counters[];
    public int playerState[];
    public int lastPlayerY;
    public int footRight;
    public int headLeft;
    public int cameraTimer;
    public int fallTimer;
    public int actionTimer;
    public int hitboxOffsetX;
    public int pendingKey;
    public int combo2;
    public int hits;
    public int cardCounts[][];
    public Vector itemList;
    public int cameraX;
    public int cameraY2;
    public int difficulty;
    public int mapRows;
    public int mapColumns;
    public int colorTable[];
    public short tileLayers[][][];
    public short layerData[][][];
    public short objects[][];
    public int itemKinds[];
    public int animFrame;
    public short imageWidths[];
    public short imageHeights[];
    public int enemyWidths[];
    public int enemyHeights[];
    public int activeObjectIndex;
    public int hazardOffsetY;
    public boolean blinkEnabled;
    public boolean frozen2;
    public boolean enterPending;
    public boolean flagB;
    public boolean flagged;
    public boolean dialogOpen;
    public int screenId;
    public int mode;
    public GameData gameData;
    public int activeSlot;
    public int directions[];
    public int menuMode;
    public int priceMode;
    public int savedY;
    public int scrollOffset;
    public int animStep;
    public int priceTable[][];
    public int command;
    public byte itemUnlocked[];
    public String actionNames[];
    public byte actionTypes[];
    public int digitCount;
    public int viewHeight;
    private static String m_st[];
    private static long m_eyeguard7;
    private int guardState;
    private static long guardKey3 = 1335410065;
    private static long checkKey7 = 330786884;
    private static int guardKey8 = 1335410065;
    private static long guardKey9 = -157039901;
    private static int guardKey10 = -1357925320;
    private static long checkAd = 19526;
    private static int checkKey14 = 1788025160;
    private static int checkAc = 325837835;
    private static long guardKey19 = 466737049;

    private void drawActors() {
        // integrity check: skip drawing when the guard value does not match
    	if (checkKey7 != ((packString(m_st[7]) - m_eyeguard7))) {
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
            if(mode == 0 || counters[51] == 1)
            {
                if(itemKinds[levelIndex] == 2)
                {
                    if(i == 1)
                    {
                        animFrame = 2;
                    }
                } else
                if(itemKinds[levelIndex] == 3)
                {
                    if(i == 1)
                    {
                        animFrame = 9;
                    }
                }
            } else
            if(directions[activeSlot] != 1)
            {
                if(directions[activeSlot] == 4 && i == 1)
                {
                    animFrame = 2;
                }
            }
            // The visibility rule depends on the state. In mode 0, or when counters[51] is 1,
            // items are culled to the exact view. In mode 1 with counters[51] at 0, a 16 px margin
            // is added and nothing draws while directions[activeSlot] is -1. When counters[51] is
            // 2, every item is drawn. Slot 2 is the item's lower edge.
            for(int j = 0; j < layerData[i].length; j++)
                if((mode == 0 || counters[51] == 1) && layerData[i][j][1] < cameraX + 128 && layerData[i][j][1] + (int)imageWidths[layerData[i][j][0] + animFrame] > cameraX && layerData[i][j][2] > cameraY2 && layerData[i][j][2] - (int)imageHeights[layerData[i][j][0] + animFrame] < cameraY2 + viewHeight || mode == 1 && counters[51] == 0 && directions[activeSlot] != -1 && layerData[i][j][1] - 16 <= cameraX + 128 && layerData[i][j][1] + (int)imageWidths[layerData[i][j][0] + animFrame] + 16 >= cameraX && layerData[i][j][2] + 16 >= cameraY2 && layerData[i][j][2] - (int)imageHeights[layerData[i][j][0] + animFrame] - 16 <= cameraY2 + viewHeight || counters[51] == 2)
                {
                    if(layerData[i][j][3] != 0) {
                        menu.drawImageFrame(backgroundImages[1][layerData[i][j][0] + animFrame], layerData[i][j][1], layerData[i][j][2], 36, colorTable[layerData[i][j][3]], -cameraX, -cameraY2);
                        continue;
                    } else {
                        menu.drawImageAt(backgroundImages[1][layerData[i][j][0] + animFrame], layerData[i][j][1], layerData[i][j][2], 36, -cameraX, -cameraY2);
                    }
                }

        }

    }

    private void drawWorld() {
    	if (checkAc != (packString(m_st[18]) - m_eyeguard7)) {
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
                for(int row = (cameraY2 + viewHeight) / 16 + 1; row >= cameraY2 / 16; row--) {
                    // A value of -1 in slot 0 marks an empty cell. A non-zero slot 1 selects a
                    // tint from colorTable.
                    if(col >= 0 && col < mapColumns && row >= 0 && row < mapRows && tileLayers[col][row][0] != -1) {
                    	if(tileLayers[col][row][1] == 0)
                        {
                            menu.drawImageAt(backgroundImages[0][tileLayers[col][row][0]], col * 16, row * 16 + 16, 36, -cameraX, -cameraY2);
                        } else
                        {
                            menu.drawImageFrame(backgroundImages[0][tileLayers[col][row][0]], col * 16, row * 16 + 16, 36, colorTable[tileLayers[col][row][1]], -cameraX, -cameraY2);
                        }
                    }
                }

            }

        }
        // When frozen2 is set, the player is drawn here, after the tiles but before the objects,
        // so objects cover the player.
        if(frozen2)
        {
            drawPlayer();
        }
        if(null != objects)
        {
            for(int obj = 0; obj < objects.length; obj++)
            {
                // The right and bottom edges of the culling box are widened by 32 and 16 px so
                // that objects partly in view still draw.
                if(objects[obj][6] == -1 && (objects[obj][0] == 3 || objects[obj][0] == 4) && cameraX <= objects[obj][1] + enemyWidths[objects[obj][0]] && cameraX + 128 + 32 >= objects[obj][1] && cameraY2 <= objects[obj][2] + enemyHeights[objects[obj][0]] && cameraY2 + viewHeight + 16 >= objects[obj][2])
                {
                    menu.drawImageAt(backgroundImages[2][1], objects[obj][1], objects[obj][2], 0, -cameraX, -cameraY2);
                }
                // Objects of type 3 or 4 whose slot 7 is above 22 draw only on even values, which
                // makes them flicker.
                if(objects[obj][3] != -1 && ((objects[obj][0] == 3 || objects[obj][0] == 4) && (objects[obj][7] <= 22 || objects[obj][7] > 22 && objects[obj][7] % 2 == 0) || objects[obj][0] != 3 && objects[obj][0] != 4) && objects[obj][6] > -1 && cameraX <= objects[obj][1] + enemyWidths[objects[obj][0]] && cameraX + 128 + 32 >= objects[obj][1] && cameraY2 <= objects[obj][2] + enemyHeights[objects[obj][0]] && cameraY2 + viewHeight + 16 >= objects[obj][2])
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
                                menu.fillRectOffset(0, objects[obj][1] - cameraX, objects[obj][2] - cameraY2, 46, 70);
                            }
                            if(objects[obj][0] != 2 || objects[obj][0] == 2 && objects[obj][6] != 3)
                            {
                                if(objects[obj][3] != 26)
                                {
                                    menu.drawImageAt(backgroundImages[2][objects[obj][3]], objects[obj][1], objects[obj][2] - hazardOffsetY, 0, -cameraX, -cameraY2);
                                } else
                                {
                                    menu.drawImageAt(backgroundImages[2][objects[obj][3]], objects[obj][1], objects[obj][2] + 16 - hazardOffsetY, 36, -cameraX, -cameraY2);
                                }
                            }
                        } else
                        {
                            // Type 25 is drawn as six copies stacked 16 px apart, with the sprite
                            // one index lower as the cap at +96.
                            for(int k = 0; k < 6; k++)
                            {
                                menu.drawImageAt(backgroundImages[2][objects[obj][3]], objects[obj][1], objects[obj][2] + k * 16, 0, -cameraX, -cameraY2);
                            }

                            menu.drawImageAt(backgroundImages[2][objects[obj][3] - 1], objects[obj][1], objects[obj][2] + 96, 0, -cameraX, -cameraY2);
                        }
                    } else
                    if(objects[obj][0] == 23 || objects[obj][0] == 24)
                    {
                        // Types 23 and 24 choose one of a pair of sprites, stepping by 2 as
                        // counters[33] changes.
                        menu.drawImageAt(backgroundImages[2][objects[obj][3] + 1 + counters[33] * 2], objects[obj][1], objects[obj][2] - hazardOffsetY - 12, 0, -cameraX, -cameraY2);
                    }
                }
            }

            // The effect marker above the active object is shown only in mode 0, and only for
            // types 10 and 11.
            if(mode == 0 && (enterPending && objects[activeObjectIndex][0] == 10 || flagB && objects[activeObjectIndex][0] == 11 || frozen2) && (objects[activeObjectIndex][0] == 10 || objects[activeObjectIndex][0] == 11))
            {
                if(objects[activeObjectIndex][0] == 10)
                {
                    menu.drawImageAt(effectImages[1], objects[activeObjectIndex][1] + enemyWidths[objects[activeObjectIndex][0]] / 2 - 8, objects[activeObjectIndex][2] - 25 + 15, 36, -cameraX, -cameraY2);
                } else
                {
                    if(counters[65] == 1)
                    {
                        menu.drawImageAt(effectImages[2], objects[activeObjectIndex][1] + enemyWidths[objects[activeObjectIndex][0]] / 2 - 8, (objects[activeObjectIndex][2] - 4 + counters[13] * 3) + 18, 36, -cameraX, -cameraY2);
                    }
                    menu.drawImageAt(effectImages[1], objects[activeObjectIndex][1] + enemyWidths[objects[activeObjectIndex][0]] / 2 - 8, objects[activeObjectIndex][2] + 15 + 18, 36, -cameraX, -cameraY2);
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
    	if (checkAc != (packString(m_st[18]) - m_eyeguard7)) {
	        return;
        }
        itemList = null;
        itemList = new Vector();
        if(menuMode != 0)
        {
            // Card mode lists only rows whose count in slot 1 is non-zero.
            for(int i = 0; i < cardCounts.length; i++)
                if(cardCounts[i][1] != 0)
                {
                    itemList.addElement(cardCounts[i]);
                }

        } else
        if(gameData.progressFlags[31] == -1 && gameData.progressFlags[64] != -1)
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
    	if (checkAd != ((packString(m_st[11]) - m_eyeguard7) )) {
	        return 0;
        }
    	
	    int ret ;
    	ret = 1;
        if (  k != 1)
        {
            for(int l = 0; l < k - 1; l++)
            {
                ret *= 10;
            }
        }
        return ret;
    }


    /**
     * True when i has a non-zero digit at any position above j, up to position k (positions count
     * from 1 at the units digit). For example, i=305, j=2, k=5 is true because the hundreds digit
     * is 3. drawNumber uses this to tell a leading zero from an inner zero.
     */
    private boolean hasNonZeroDigit(int i, int j, int k)
    {
    	if (guardKey3 != (packString(m_st[3]) - m_eyeguard7)) {
	        return false;
        }
        int j1 = i;
        int k1 = i;
        // Walks from the highest position down. j1 becomes the digit at l1 and k1 keeps the lower
        // digits for the next step.
        for(int l1 = k; l1 > j; l1--)
        {
            j1 = j1 / powerOfTen(l1);
            k1 %= powerOfTen(l1);
            if(j1 > 0)
            {
                return true;
            }
            j1 = k1;
        }

        return false;
    }

    
    /**
     * Draws i as j digit positions at x=k, y=l in style i1, with leading zeros hidden. The units
     * position (l1 == 1) is always drawn, so 0 shows as "0". i is expected to be non-negative and
     * fit in j digits, because the top quotient is not reduced modulo 10. For example, i=47, j=5
     * in style 1 skips three positions and draws 4 at k+24 and 7 at k+32.
     */
    private void drawNumber(int i, int j, int k, int l, int i1)  {
    	if (guardKey10 != (packString(m_st[10]) - m_eyeguard7)) {
	        return;
        }
        int j1 = i;
        int k1 = i;
        // Style 2 uses digitCount as its pen position, so it must start at 0 on every call.
        digitCount = 0;
        for(int l1 = j; l1 > 0; l1--)
        {
            j1 = j1 / powerOfTen(l1);
            k1 %= powerOfTen(l1);
            if(i1 == 0)
            {
                if(j1 <= 0 && l1 != 1)
                {
                    if(hasNonZeroDigit(i, l1, j))
                    {
                        menu.drawSpriteRegion(bigItemImage, j1 * 5, 0, 5, 7, k + 8 * (j - l1), l, 0, 0, 0, 0);
                    }
                } else
                {
                    menu.drawSpriteRegion(bigItemImage, j1 * 5, 0, 5, 7, k + 8 * (j - l1), l, 0, 0, 0, 0);
                }
            } else
            if(i1 == 1)
            {
                if(j1 <= 0 && l1 != 1)
                {
                    if(hasNonZeroDigit(i, l1, j))
                    {
                        menu.drawSpriteRegion(mediumDigits, j1 * 6, 0, 6, 8, k + 8 * (j - l1), l, 0, 0, 0, 0);
                    }
                } else
                {
                    menu.drawSpriteRegion(mediumDigits, j1 * 6, 0, 6, 8, k + 8 * (j - l1), l, 0, 0, 0, 0);
                }
            } else
            if(i1 == 5)
            {
                if(j1 <= 0 && l1 != 1)
                {
                    if(hasNonZeroDigit(i, l1, j))
                    {
                        menu.drawSpriteRegion(mediumDigits, j1 * 6, 0, 6, 8, k + 8 * (j - l1), l, 0, 0, 0, 0);
                    }
                } else
                {
                    menu.drawSpriteRegion(mediumDigits, j1 * 6, 0, 6, 8, k + 8 * (j - l1), l, 0, 0, 0, 0);
                }
            } else
            if(i1 == 2 || i1 == 3)
            {
                if(j1 <= 0 && l1 != 1)
                {
                    if(hasNonZeroDigit(i, l1, j))
                    {
                        if(i1 == 2)
                        {
                            // Style 2 packs digits left to right at 5 px, so hidden zeros leave no
                            // gap.
                            menu.drawSpriteRegion(iconImages2[5], j1 * 5, 0, 5, 10, k + 5 * digitCount, l, 0, 0, 0, 0);
                            digitCount++;
                        } else
                        {
                            // Style 3 places each digit by position, ending at k-5. Hidden zeros
                            // leave a blank on the left, which keeps the number right-aligned.
                            menu.drawSpriteRegion(iconImages2[5], j1 * 5, 0, 5, 10, k - 5 * l1, l, 0, 0, 0, 0);
                        }
                    }
                } else
                if(i1 == 2)
                {
                    menu.drawSpriteRegion(iconImages2[5], j1 * 5, 0, 5, 10, k + 5 * digitCount, l, 0, 0, 0, 0);
                    digitCount++;
                } else
                {
                	menu.drawSpriteRegion(iconImages2[5], j1 * 5, 0, 5, 10, k - 5 * l1, l, 0, 0, 0, 0);
                }
            }
            j1 = k1;
        }

    }

    private void drawStatusPanel()
    {
        if(guardKey8 != (packString(m_st[8]) - m_eyeguard7) ) {
            return;
        }
        menu.fillScreen(0x7f7668);
        menu.drawTextAligned(0, "\u4EBA\u7269\u597D\u611F\u5EA6", 64, 16, 0);
        // The three level rows sit 40 px apart.
        menu.drawTextAligned(0x363837, "\u72F1\u53CB\uFF1A", 2, 25, 99);
        menu.drawTextAligned(0x363837, "\u72F1\u8B66\uFF1A", 2, 65, 99);
        menu.drawTextAligned(0x363837, "\u53A8\u5E08\uFF1A", 2, 105, 99);
        menu.drawTextAligned(0x363837, (gameData.cellmateLevel + 1) + "\u7EA7", 40, 25, 99);
        menu.drawTextAligned(0x363837, (gameData.guardLevel + 1) + "\u7EA7", 40, 65, 99);
        menu.drawTextAligned(0x363837, (gameData.chefLevel + 1) + "\u7EA7", 40, 105, 99);
        if(gameData.cellmateLevel < 9)
        {
            // Progress is shown as the stat gained since the current level's start, over that
            // level's goal. It is hidden at level 9 and above. The table rows are 1 for cellmate,
            // 0 for guard and 2 for chef; these do not follow the stats order 2, 3, 4.
            menu.drawTextAligned(0x363837, (gameData.stats[2] - gameData.levelStart[1][gameData.cellmateLevel]) + "/" + gameData.levelGoal[1][gameData.cellmateLevel], 70, 25, 99);
        }
        if(gameData.guardLevel < 9)
        {
            menu.drawTextAligned(0x363837, (gameData.stats[3] - gameData.levelStart[0][gameData.guardLevel]) + "/" + gameData.levelGoal[0][gameData.guardLevel], 70, 65, 99);
        }
        if(gameData.chefLevel < 9)
        {
            menu.drawTextAligned(0x363837, (gameData.stats[4] - gameData.levelStart[2][gameData.chefLevel]) + "/" + gameData.levelGoal[2][gameData.chefLevel], 70, 105, 99);
        }
        menu.drawBottomRightButton();
    }


    private void drawSlotGrid()
    {
        if(guardKey19 != (packString(m_st[19]) - m_eyeguard7)) {
            return;
        }
        menu.fillScreen(0x3f3f3d);
        for(int i = 0; i < 2; i++)
        {
            for(int j = 0; j < 3; j++)
            {
                // Entries are laid out column-major in 2 columns of 3, so the index is i*3+j. An
                // itemUnlocked value of 0 draws the entry white; any other value draws it grey.
                if(itemUnlocked[actionTypes[i * 3 + j]] == 0 )
                {
                    menu.drawTextAligned(0xffffff, actionNames[i * 3 + j], 15 + i * 60, 30 + j * 30, 99);
                } else
                {
                    menu.drawTextAligned(0x8d8d8d, actionNames[i * 3 + j], 15 + i * 60, 30 + j * 30, 99);
                }
            }

        }

        // The cursor uses the same layout. For example, counters[1]=4 puts it in column 1 (x=65),
        // row 1 (y=60).
        menu.drawImageFrame(cursorImage, 5 + (counters[1] / 3) * 60, 30 + counters[1] % 3 * 30, 0, 5, 0, 0);
        // The dialog is drawn after the grid and before the buttons, so it sits over the grid.
        if(dialogOpen) {
            if (command == 7 || command == 15) {
                drawDialog();
            }
        }
        menu.drawBottomLeftButton();
        menu.drawBottomRightButton();
    }


    private void drawShop()
    {
        if(checkKey14 != (packString(m_st[14]) - m_eyeguard7) ) {
            return;
        }
        menu.fillScreen(0x7f7668);
        // priceMode is only recomputed on screen 28. On other screens it keeps its last value.
        if(screenId == 28)
        {
            if(menuMode == 0)
            {
                priceMode = 0;
            } else
            {
                priceMode = 1;
            }
        }
        if(priceMode == 1)
        {
            menu.drawLineOffset(0x222933, 43, 16, 43, 127);
            menu.drawLineOffset(0x222933, 43, 99, 128, 99);
            menu.drawLineOffset(0x222933, 48, 19, 48, 88);
            menu.drawLineOffset(0x222933, 48, 88, 124, 88);
            menu.drawLineOffset(0x222933, 48, 19, 124, 19);
            menu.drawLineOffset(0x222933, 124, 19, 124, 88);
            menu.drawLineOffset(0x222933, 43, 93, 127, 93);
            menu.drawLineOffset(0x9e9381, 43, 100, 127, 100);
            menu.drawLineOffset(0x9e9381, 44, 16, 44, 127);
            menu.drawLineOffset(0x9e9381, 44, 94, 127, 94);
            menu.fillRectOffset(0x5a564e, 3, 24, 20, 78);
            menu.fillRectOffset(0x5a564e, 48, 19, 75, 68);
        } else
        {
            menu.drawLineOffset(0x222933, 5, 24, 5, 103);
            menu.drawLineOffset(0x222933, 5, 24, 25, 24);
            menu.drawLineOffset(0x222933, 5, 103, 25, 103);
            menu.drawLineOffset(0x222933, 29, 16, 29, 111);
            menu.drawLineOffset(0x222933, 30, 16, 30, 127);
            menu.drawLineOffset(0x222933, 34, 18, 123, 18);
            menu.drawLineOffset(0x222933, 35, 18, 35, 88);
            menu.drawLineOffset(0x222933, 35, 88, 123, 88);
            menu.drawLineOffset(0x222933, 29, 93, 127, 93);
            menu.drawLineOffset(0x222933, 123, 18, 123, 88);
            menu.drawLineOffset(0x9e9381, 127, 16, 127, 95);
            menu.drawLineOffset(0x9e9381, 26, 24, 26, 103);
            menu.drawLineOffset(0x9e9381, 30, 16, 38, 16);
            menu.drawLineOffset(0x9e9381, 29, 16, 38, 16);
            menu.drawLineOffset(0x9e9381, 92, 16, 127, 16);
            menu.drawLineOffset(0x9e9381, 30, 94, 127, 94);
            menu.fillRectOffset(0x5a564e, 35, 18, 87, 69);
            menu.fillRectOffset(0x5a564e, 3, 24, 20, 78);
        }
        menu.drawLineOffset(0x222933, 1, 1, 128, 1);
        menu.drawLineOffset(0x222933, 39, 16, 92, 16);
        menu.drawLineOffset(0x222933, 92, 15, 128, 15);
        menu.drawLineOffset(0x222933, 1, 1, 1, 128);
        menu.drawLineOffset(0x222933, 92, 15, 128, 15);
        menu.drawLineOffset(0x222933, 1, 15, 38, 15);
        menu.drawLineOffset(0x222933, 128, 1, 128, 111);
        menu.drawLineOffset(0x222933, 1, 128, 128, 128);
        menu.drawLineOffset(0x9e9381, 2, 2, 38, 2);
        menu.drawLineOffset(0x9e9381, 2, 2, 2, 111);
        menu.drawLineOffset(0x9e9381, 93, 2, 127, 2);
        menu.drawLineOffset(0x9e9381, 127, 2, 127, 14);
        menu.drawLineOffset(0x9e9381, 127, 2, 127, 111);
        // savedY becomes the exclusive end index of a window of at most 4 rows. For example, 7
        // items with scrollOffset 2 draw indexes 2 to 5.
        savedY = itemList.size();
        if(savedY - scrollOffset >= 4)
        {
            savedY = 4 + scrollOffset;
        }
        if(menuMode != 0) {
        }
        animStep = 0;
        if(menuMode == 0)
        {
            menu.drawTextAligned(0, "\u5546\u5E97", 64, 14, 0);
        } else
        if(menuMode == 1)
        {
            menu.drawTextAligned(0, "\u9053\u5177", 64, 14, 0);
        } else
        {
            menu.drawTextAligned(0, "\u8D60\u4E8E", 64, 14, 0);
        }
        for(int index = scrollOffset; index < savedY; index++)
        {
            // Rows are spaced 19 px apart starting at y=26. Slot 0 selects the icon and slot 1
            // holds the count or price.
            int array[] = (int[])itemList.elementAt(index);
            menu.drawImageAt(itemIcons2[array[0]], 4 + animStep, 26 + 19 * (index - scrollOffset), 0, 0, 0);
            if(index == counters[1])
            {
                menu.drawRectOffset(0xff00, 4 + animStep, 26 + 19 * (index - scrollOffset), 16, 16);
                menu.drawWrappedLines(daojuTable[array[0]][0], 25, 0x363837, 0);
            }
            if(priceMode != 0)
            {
                // Column 12 of mediumDigits is drawn before the count. The count is drawn as two
                // digits, with the tens digit only when non-zero, so it must stay below 100.
                menu.drawSpriteRegion(mediumDigits, 5 * 12, 0, 6, 8, 24, (26 + 19 * (index - scrollOffset)) + 4, 0, 0, 0, 0);
                if(array[1] / 10 > 0)
                {
                	menu.drawSpriteRegion(mediumDigits, (array[1] / 10) * 6, 0, 6, 8, 30, (26 + 19 * (index - scrollOffset)) + 4, 0, 0, 0, 0);
                }
                menu.drawSpriteRegion(mediumDigits, (array[1] % 10) * 6, 0, 6, 8, 36, (26 + 19 * (index - scrollOffset)) + 4, 0, 0, 0, 0);
            }
        }

        menu.drawImageFrame(buttonImages[6], 8, 105, 0, 0, 0, 0);
        menu.drawImageFrame(buttonImages[6], 8, 17, 0, 1, 0, 0);
        if(menuMode == 0)
        {
            menu.drawTextAligned(0xbeb7ae, "\u91D1\u94B1", 42, 47 + 48, 99);
            menu.drawTextAligned(0xbeb7ae, "\u4EF7\u683C", 42, 64 + 48, 99);
            drawNumber(gameData.stats[8], 5, 80, 47 + 48, 1);
            // This reads priceTable directly by cursor index. That is valid because in menuMode 0,
            // itemList holds priceTable rows in the same order.
            drawNumber(priceTable[counters[1]][1],  5, 60, 65 + 48, 0);
        } else
        {
            menu.drawTextAligned(0xbeb7ae, "\u91D1\u94B1", 46, 54 + 48, 99);
            drawNumber(gameData.stats[8], 5, 80, 55 + 48, 1);
        }
        if(dialogOpen) {
            if (command == 7 || command == 15) {
                drawDialog();
            }
        }
        menu.drawBottomLeftButton();
        menu.drawBottomRightButton();
    }

    /**
     * Draws a box of height i centred near x=64 that widens by 11 px per side for each step of
     * counters[41]. For example, step 2 gives x=44 and width 40, and step 6 covers the full 128
     * px.
     */
    public final void drawFade(int i)
    {
    	if (checkKey14 != (packString(m_st[14]) - m_eyeguard7)) {
	        return;
        }
        menu.fillRectOffset(0x3f5267, 66 - counters[41] * 11, 0, 128 - (66 - counters[41] * 11) * 2, i);
        menu.drawRectOffset(0, 66 - counters[41] * 11, 0, 128 - (66 - counters[41] * 11) * 2, i);
    }

    public final void drawPlayer()
    {
    	if (guardKey9 != (packString(m_st[9]) - m_eyeguard7)) {
	        return;
	    }
        // The hero box is recomputed before drawing, even on frames where blinking hides the
        // player.
        computeHeroBox();
        if(flagged)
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
            if(screenId != 25)
            {
                // Slot 4 equal to 1 draws the frame as is. Any other value goes through
                // drawImageFrame with 2.
                if(playerState[4] == 1)
                {
                    menu.drawImageAt(characterImages[0][playerState[5]], playerState[1], playerState[2], 36, -cameraX + hitboxOffsetX + pendingKey, -cameraY2 + combo2 + hits);
                } else
                {
                    menu.drawImageFrame(characterImages[0][playerState[5]], playerState[1], playerState[2], 36, 2, -cameraX + hitboxOffsetX + pendingKey, -cameraY2 + combo2 + hits);
                }
            } else
            if(playerState[4] == 1)
            {
                menu.drawImageAt(characterImages[0][playerState[5]], playerState[1], playerState[2], 36, 0, 0);
            } else
            {
                menu.drawImageFrame(characterImages[0][playerState[5]], playerState[1], playerState[2], 36, 2, 0, 0);
            }
        }
    }

}
