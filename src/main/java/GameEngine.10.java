import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameEngine extends Canvas implements Runnable {
    public int[] flags;
    public String message;
    public String statusText;
    public String label;
    public int animStep;
    public StringBuffer logBuffer;
    public int levelIndex;
    public int frameCounter;
    public GameCanvas menu;
    public int hitCounter;
    // 计数器
    public int[] counters;
    public Random random;
    public int[] playerState3;
    public int heroLeft;
    public int heroRight;
    public int footLeft;
    public int footRight;
    public int viewTop;
    public int cellX;
    public int cellY;
    public int moveDirection;
    public int dialogTimer;
    public int baseWidth;
    public int boardWidth;
    public int[] mount;
    public int enemyState;
    public int boardHeight;
    public int[][] triggers;
    public int triggerIndex;
    public int cellRow;
    public int[][] cardTable;
    public int cameraX;
    public int cameraY2;
    public int cameraMaxY;
    public int actionTimer;
    public int ceilingLimit;
    public int encounterCount;
    public int mapRows;
    public int battleTick;
    public int actionTimer2;
    public int jumpDelay;
    public short[][] objects;
    public int[] enemyWidths;
    public int[] enemyHeights;
    public int[] objectOffsets;
    public boolean scrollLocked;
    public boolean showHelp;
    public boolean frozen;
    public boolean bordersVisible;
    public boolean exitRequested;
    public boolean climbing;
    public boolean descending;
    public boolean inBattle;
    public boolean enemyDefeated;
    public boolean cancelled;
    public boolean introReady;
    public boolean heroArrived;
    public boolean isOption22;
    public boolean onTrigger;
    public boolean autoPlay;
    public boolean eventActive;
    public boolean enterPending;
    public boolean bannerVisible;
    public byte[][][] tileData;
    public int screenId;
    public String[][] textTable;
    public int dhMapIndex;
    public int dialogIndex;
    public int playerState;
    public int[][] indexTable;
    public int cellIndex;
    public int dialogLine;
    public int actionId;
    public int actionType;
    public int dialogPage;
    public GameData gameData;
    public int activeSlot;
    public int stageCount;
    public int stageIndex;
    public int[] checkpointPos;
    public int comboCount;
    public int bonusCount;
    public int frameTick;
    public int actionTick;
    public byte[][] spriteIndexes;
    public int viewHeight;
    public int floorY;
    public int floorHeight;
    // 校验用数据
    private static String[] stringTable;
    private static long checkOffset;
    private int checkState;
    private int checkCount;
    private static int checkAb = 466154193;
    private static int guardKey4 = 460089801;
    private static long checkKey7 = 330786884;
    private static long guardKey15 = 19526;
    private static int guardKey16 = 1292715606;
    private static long guardKey17 = 163930757;

    private void updateBattle() {
        // Every method here opens with a guard like this one. Unless the stored key equals
        // hashLookup of its stringTable entry minus checkOffset, the method returns at once and
        // changes nothing that frame.
        if (guardKey17 != hashLookup(stringTable[17]) - checkOffset) {
            return;
        }
        if (inBattle && enemyState == 0) {
            stepBattle();
            if (!enemyDefeated) {
                playerState3[2] = playerState3[2] - 8;
            }

            mount[2] = mount[2] - 8;
            if (null != objects) {
                int i;
                for (i = 0; i < objects.length; ++i) {
                    if (objects[i][6] == 0) {
                        // The mount's probe point is (mount[1] + 12, mount[2] - 35). An unhit
                        // object (flag 6 == 0) catches it when the point lies in the object's box,
                        // whose height is enemyHeights plus objectOffsets indexed by type minus
                        // 13. Setting flag 6 means each object deflects the mount only once.
                        if (mount[2] - 35 <= objects[i][2] + enemyHeights[objects[i][0]] + objectOffsets[objects[i][0] - 13] && mount[2] - 35 >= objects[i][2] && mount[1] + 12 >= objects[i][1] && mount[1] + 12 <= objects[i][1] + enemyWidths[objects[i][0]]) {
                            // Objects in the lower half of the lane, below floorY + floorHeight /
                            // 2, push toward larger mount[1] (state 1). Others push toward smaller
                            // mount[1] (state 2).
                            if (objects[i][1] < floorY + floorHeight / 2) {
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
                playerState3[1] = playerState3[1] + 3;
                // A push ends at a quarter from the lane edge. For example, with floorY 0 and
                // floorHeight 96, state 1 stops at 72 - 12 = 60 and state 2 stops at 24 - 12 = 12.
                if (mount[1] >= floorY + floorHeight * 3 / 4 - 12) {
                    mount[0] = 0;
                }
            } else if (mount[0] == 2) {
                mount[1] -= 5;
                playerState3[1] = playerState3[1] - 3;
                if (mount[1] <= floorY + floorHeight / 4 - 12) {
                    mount[0] = 0;
                }
            }

            if (mount[0] == 0) {
                // A new drift direction is rolled only when counter 8 reaches 30; between rolls
                // the last direction repeats.
                if (countReached(counters, 8, 30)) {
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
                    --playerState3[1];
                } else if (moveDirection == 1) {
                    ++playerState3[1];
                }
            }

            clampBattle();
            // The player span [1]..[1]+10 must stay inside the mount span [1]+2..[1]+21. Once it
            // leaves that span, the rider is off and the mount stops (mount[3] = 1).
            if (playerState3[1] > mount[1] + 23 - 2 || playerState3[1] + 10 < mount[1] + 2) {
                enemyDefeated = true;
                mount[3] = 1;
            }

            if (enemyDefeated) {
                playerState3[2] += 6;
                if (countReached(counters, 9, 10)) {
                    // Only sequence 21 treats the fall as a finished stage. Every other sequence
                    // only sets bordersVisible.
                    if (frameTick == 21) {
                        frozen = true;
                        exitRequested = true;
                        isOption22 = true;
                    } else {
                        bordersVisible = true;
                    }
                }
            }
        }

        if (inBattle && enemyState == 1) {
            // In enemyState 1 the climb starts only after counter 63 has counted 11 frames.
            if (counters[63] < 11) {
                counters[63] += 1;
            } else {
                dialogTimer = 9;
                if (!cancelled) {
                    // The mount and camera both rise 9 px per frame, so the mount keeps its place
                    // on screen. After a collision only the camera moves, and it pulls back 8 px
                    // per frame until it sits 32 px above the probe.
                    mount[2] = mount[2] - dialogTimer;
                    cameraY2 -= dialogTimer;
                }

                if (cancelled && cameraY2 + 32 > mount[2] - 35) {
                    cameraY2 -= 8;
                }

                // These checks keep the mount on screen: its top (mount[2] - 35) stays at or below
                // the camera top, and its base stays within viewHeight of it.
                if (mount[2] - 35 < cameraY2) {
                    mount[2] = cameraY2 + 35;
                } else if (mount[2] > cameraY2 + viewHeight) {
                    mount[2] = cameraY2 + viewHeight;
                }

                // The mount is 23 px wide and is held 16 px inside each lane edge.
                if (mount[1] < 16 + floorY) {
                    mount[1] = 16 + floorY;
                } else if (mount[1] + 23 > floorY + floorHeight - 16) {
                    mount[1] = floorY + floorHeight - 16 - 23;
                }

                if (null != objects) {
                    for (int j = 0; j < objects.length; ++j) {
                        // This box is inset from the object's size by 2–4 px per side. Only type
                        // 16 is marked as hit; other types just stop the climb.
                        if (mount[2] - 31 <= objects[j][2] + enemyHeights[objects[j][0]] - 4 && mount[2] >= objects[j][2] + 3 && mount[1] + 2 < objects[j][1] + enemyWidths[objects[j][0]] && mount[1] + 23 - 3 > objects[j][1]) {
                            cancelled = true;
                            if (objects[j][0] == 16) {
                                objects[j][6] = 1;
                            }
                        }
                    }
                }

                if (cancelled) {
                    mount[3] = 1;
                    if (countReached(counters, 8, 15)) {
                        // Each crash costs 30 from boardHeight. Starting from 90, that allows two
                        // retries (90, 60, 30), and the third crash reaches 0 and ends the run.
                        // boardHeight is then reset to 90 for the next attempt.
                        boardHeight -= 30;
                        if (boardHeight > 0) {
                            cancelled = false;
                            // A retry sends the camera back to the map bottom (16 px tiles),
                            // returns the mount to its start, and puts type-16 objects back at
                            // their saved y (field 8).
                            cameraY2 = mapRows * 16 - viewHeight;
                            mount[3] = 0;
                            counters[19] = 0;
                            mount[1] = floorY + floorHeight / 4 - 12;
                            mount[2] = mapRows * 16 - 5;
                            for (int j = 0; j < objects.length; ++j) {
                                if (objects[j][0] == 16) {
                                    objects[j][6] = 1;
                                    objects[j][2] = objects[j][8];
                                }
                            }

                            counters[63] = 0;
                        } else {
                            bordersVisible = true;
                            boardHeight = 90;
                        }
                    }
                }
            }
        }
    }

    private void updateCamera() {
        if (guardKey15 != hashLookup(stringTable[15]) - checkOffset) {
            return;
        }
        if (!inBattle) {
            // The horizontal target is the player x when facing is 1, and player x + baseWidth
            // otherwise. The camera eases 8 px per frame toward target - 32 or target - 96 and
            // snaps when the next step would pass it. For example, a target of 200 with facing 1
            // gives a camera x of 168.
            if (playerState3[4] == 1) {
                actionTimer2 = playerState3[1];
            } else {
                actionTimer2 = playerState3[1] + baseWidth;
            }

            // The camera keeps following while frozen only if comboCount is nonzero.
            if (!frozen || frozen && comboCount != 0) {
                if (playerState3[4] == 1) {
                    if (cameraX < actionTimer2 - 32) {
                        cameraX += 8;
                        if (cameraX >= actionTimer2 - 32) {
                            cameraX = actionTimer2 - 32;
                        }
                    } else if (cameraX > actionTimer2 - 32) {
                        cameraX -= 8;
                        if (cameraX <= actionTimer2 - 32) {
                            cameraX = actionTimer2 - 32;
                        }
                    }
                } else if (cameraX > actionTimer2 - 96) {
                    cameraX -= 8;
                    if (cameraX <= actionTimer2 - 96) {
                        cameraX = actionTimer2 - 96;
                    }
                } else if (cameraX < actionTimer2 - 96) {
                    cameraX += 8;
                    if (cameraX >= actionTimer2 - 96) {
                        cameraX = actionTimer2 - 96;
                    }
                }

                // Only one branch of this chain applies. The range is actionTimer .. ceilingLimit
                // - 128, which treats the view as 128 px wide, and the result is then floored at
                // 0.
                if (cameraX < actionTimer) {
                    cameraX = actionTimer;
                } else if (cameraX > ceilingLimit - 128) {
                    cameraX = ceilingLimit - 128;
                } else if (playerState3[4] == 1 && actionTimer2 < actionTimer + 32) {
                    cameraX = actionTimer;
                } else if (playerState3[4] == 0 && actionTimer2 > ceilingLimit - 32) {
                    cameraX = ceilingLimit - 128;
                }

                if (cameraX < 0) {
                    cameraX = 0;
                }
            }
        }

        if (!frozen && !inBattle && playerState == 0) {
            // These values are reset every frame, so the vertical threshold is always viewHeight /
            // 2 + 8 below the camera top.
            battleTick = 8;
            jumpDelay = 0;
            // Climbing records its start y in encounterCount and rises 8 px per frame. It stops
            // after moving viewHeight / 2 + 8 or when scrolling is locked.
            if (playerState3[2] < cameraY2 + viewHeight / 2 + jumpDelay + battleTick && !scrollLocked && !descending && !climbing) {
                climbing = true;
                encounterCount = playerState3[2];
            } else if (playerState3[2] > cameraY2 + viewHeight / 2 + battleTick + jumpDelay && cameraMaxY != cameraY2 && (scrollLocked && boardWidth - counters[2] * 5 < 0 || !scrollLocked)) {
                climbing = false;
                descending = true;
            }

            if (scrollLocked && boardWidth - counters[2] * 5 >= 0 && descending) {
                descending = false;
            }

            if (climbing) {
                cameraY2 -= 8;
                if (encounterCount - cameraY2 >= viewHeight / 2 + battleTick + jumpDelay || scrollLocked) {
                    climbing = false;
                }
            } else if (descending) {
                // Descent snaps straight to the target instead of easing, and stops at cameraMaxY.
                cameraY2 = playerState3[2] - viewHeight / 2 - battleTick - jumpDelay;
                if (!scrollLocked) {
                    descending = false;
                }

                if (cameraY2 > cameraMaxY) {
                    cameraY2 = cameraMaxY;
                    descending = false;
                }
            }

            if (cameraY2 < 0) {
                cameraY2 = 0;
            }

            // This runs after the zero clamp, so a viewTop below 16 leaves cameraY2 negative.
            if (viewTop < cameraY2 + 16) {
                cameraY2 = viewTop - 16;
            }
        }

        if (!frozen && inBattle) {
            if (!inBattle || enemyState == 0) {
                cameraY2 = playerState3[2] - viewHeight / 2 - battleTick;
            }

            if (cameraY2 < 0) {
                cameraY2 = 0;
            }

            // In battle the camera stays within the map height of mapRows * 16.
            if (cameraY2 + viewHeight > mapRows * 16) {
                cameraY2 = mapRows * 16 - viewHeight;
            }
        }
    }

    private void checkStageExit() {
        if (guardKey17 != hashLookup(stringTable[17]) - checkOffset) {
            return;
        }
        // Levels 6, 7 and 21–23 exit when the mount top (mount[2] - 58) reaches y 32. Levels 3, 4
        // and 8–13 exit within 48 px of the right limit. Other levels never exit from here.
        if (screenId != 27 && playerState == 0 && !scrollLocked) {
            if (levelIndex != 6 && levelIndex != 7 && (levelIndex < 21 || levelIndex > 23)) {
                if ((levelIndex == 3 || levelIndex == 4 || levelIndex >= 8 && levelIndex <= 13) && playerState3[1] >= ceilingLimit - 48) {
                    frozen = true;
                    exitRequested = true;
                    playerState3[4] = 1;
                }
            } else if (mount[2] - 58 <= 32) {
                frozen = true;
                exitRequested = true;
            }
        }

        if (exitRequested && playerState == 0 && !showHelp && !enterPending) {
            if (screenId == 13 && playerState == 0 && !isOption22) {
                if (levelIndex != 6 && levelIndex != 7 && levelIndex != 5 && levelIndex != 21 && levelIndex != 23 && levelIndex != 22) {
                    this.walk(3);
                    // The hero walks until fully off screen: past ceilingLimit when facing 1, or
                    // left of -32 when facing 0.
                    if (playerState3[4] == 1 && playerState3[1] > ceilingLimit || playerState3[4] == 0 && playerState3[1] < -32) {
                        isOption22 = true;
                    }
                } else if (levelIndex != 5) {
                    mount[2] = mount[2] - 8;
                    if (levelIndex == 7) {
                        playerState3[2] = playerState3[2] - 8;
                    }

                    if (mount[2] < 0) {
                        // counters[17] makes the 300 bonus pay only once per exit, with stats[8]
                        // capped at 99999. It is cleared only after the banner is gone, at the
                        // same time isOption22 is set.
                        if (counters[17] == 0) {
                            updateHud(-1);
                            message = null;
                            message = "\u83b7\u5f97\u91d1\u94b1\u5956\u52b1300";
                            int[] stats = gameData.stats;
                            stats[8] += 300;
                            if (stats[8] > 99999) {
                                stats[8] = 99999;
                            }

                            counters[17] = 1;
                        }

                        if (!bannerVisible) {
                            isOption22 = true;
                            counters[17] = 0;
                        }
                    }
                }
            }

            if (isOption22 || screenId == 27) {
                counters[25]++;
            }

            // The transition fires once counters[25] reaches 20 frames.
            if (counters[25] * 2 >= 40) {
                if (screenId == 27) {
                    dhMapIndex = 0;
                    screenId = 2;
                } else {
                    // spriteIndexes[frameTick] lists the level indices of a sequence in order.
                    // When the list runs out, actionTick wraps to 0 and the ending depends on
                    // frameTick.
                    ++actionTick;
                    if (actionTick < spriteIndexes[frameTick].length) {
                        levelIndex = spriteIndexes[frameTick][actionTick];
                        screenId = 2;
                    } else {
                        actionTick = 0;
                        if (frameTick >= 15 && frameTick <= 17) {
                            screenId = 2;
                            playerState = 1;
                            activeSlot = 6;
                        } else {
                            if (frameTick >= 2 && frameTick <= 6 || frameTick >= 12 && frameTick <= 14) {
                                screenId = 2;
                                playerState = 1;
                                // These sequences restore the saved checkpoint position and camera
                                // x, then return immediately.
                                playerState3[1] = checkpointPos[0];
                                playerState3[2] = checkpointPos[1];
                                cameraX = checkpointPos[2];
                                return;
                            }

                            if (frameTick == 7) {
                                playerState = 1;
                                enterPending = true;
                                frozen = true;
                                comboCount = 2;
                                counters[47] = 8;
                                showHelp = false;
                                autoPlay = false;
                            } else if (frameTick == 19 || frameTick == 20) {
                                enterPending = true;
                                playerState = 1;
                                enterPending = true;
                                frozen = true;
                                comboCount = 22;
                                counters[47] = 8;
                                showHelp = false;
                                autoPlay = false;
                            } else if (frameTick == 21) {
                                counters[0] = 10;
                                screenId = 32;
                                playerState = 1;
                            } else if (frameTick == 8) {
                                playerState = 1;
                                frozen = true;
                                counters[51] = 10;
                                enterPending = true;
                                comboCount = 4;
                                counters[47] = 4;
                                counters[48] = 0;
                                counters[50] = 0;
                            } else if (frameTick == 10) {
                                screenId = 2;
                                eventActive = true;
                                playerState = 1;
                            } else if (frameTick == 11) {
                                screenId = 2;
                                playerState = 1;
                                activeSlot = 6;
                            }
                        }
                    }
                }
            }
        }
    }

    private void loadEndText(int index) {
        if (checkKey7 != hashLookup(stringTable[7]) - checkOffset) {
            return;
        }
        label = null;
        Class type = getClass();
        String path = "/endTalk.txt";
        // The resource must be parsed by this constructor before getTable can return rows for the
        // same path. The index selects a row, and column 0 is taken from it.
        new TextLoader(openResource(type, path));
        label = TextLoader.getTable("/endTalk.txt")[index][0];
    }

    private void updateDialog(int mode) {
        if (guardKey16 != hashLookup(stringTable[16]) - checkOffset) {
            return;
        }
        if (showHelp) {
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
                    if (null != textTable) {
                        if (dialogIndex != 0 || playerState == 0) {
                            counters[42] += 1;
                            if (counters[42] >= textTable.length) {
                                counters[42] = 0;
                            }

                            if (playerState == 1 && screenId == 13) {
                                // On screen 13 the next row is stored in
                                // indexTable[cellIndex][11], so the next talk there resumes from
                                // it.
                                indexTable[cellIndex][11] = counters[42];
                            }
                        }
                    }

                    autoPlay = false;
                    showHelp = false;
                    if (screenId == 16) {
                        menu.select(0);
                    }

                    // Mode 1 continues after the dialog closes: gameMode 1 leaves the stage, and
                    // any other mode goes to screen 13.
                    if (mode == 1) {
                        if (gameData.gameMode == 1) {
                            gameData.exitStage();
                        } else {
                            playerState = 1;
                            screenId = 13;
                        }
                    }
                }
            }
        }
    }

    private void playIntro(int mode) {
        if (checkAb != hashLookup(stringTable[2]) - checkOffset) {
            return;
        }
        // counters[20] is the intro step and counters[21] is its timer. The step order is 0, 1, 2,
        // 3, 5, 6, 7, 8, 9, and step 4 is never used.
        if (mode == 1) {
            updateHero(0);
            updateCard(0);
            if (counters[20] == 0) {
                cardTable[0][10] = 1;
                playerState3[1] = playerState3[1] + 3;
                playerState3[3] = 1;
                if (introReady && countReached(counters, 21, 3)) {
                    counters[20] = 1;
                }
            } else if (counters[20] == 1) {
                playerState3[3] = 0;
                if (countReached(counters, 21, 8)) {
                    nextScene();
                    counters[20] = 2;
                }
            } else if (counters[20] == 2) {
                cardTable[0][1] = cardTable[0][1] - 3;
                cardTable[0][3] = 1;
                if (cardTable[0][1] < -36) {
                    counters[20] = 3;
                }
            } else if (counters[20] == 3) {
                nextScene();
                counters[20] = 5;
            } else if (counters[20] == 5) {
                walk(3);
                if (heroArrived && countReached(counters, 21, 4)) {
                    counters[20] = 6;
                }
            } else if (counters[20] == 6) {
                nextScene();
                counters[20] = 7;
                cardTable[0][1] = ceilingLimit + 10;
            } else if (counters[20] == 7) {
                playerState3[3] = 0;
                if (counters[21] == 0) {
                    cardTable[0][1] = cardTable[0][1] - 2;
                    cardTable[0][3] = 1;
                } else {
                    cardTable[0][3] = 0;
                }
                // The card slides left 2 px per frame until x reaches 144, then waits for counter
                // 21 to reach 15.
                if (cardTable[0][1] <= 144) {
                    if (countReached(counters, 21, 15)) {
                        nextScene();
                        counters[20] = 8;
                    }
                }
            } else if (counters[20] == 8) {
                // Counter 21 acts as a 6-frame delay here and is cleared when leaving this step.
                counters[21]++;
                if (counters[21] >= 6) {
                    walk(3);
                    if (playerState3[1] >= ceilingLimit + 10) {
                        counters[20] = 9;
                        counters[21] = 0;
                    }
                }
            } else if (counters[20] == 9) {
                frozen = true;
                cameraX -= 8;
                // The camera scrolls back 8 px per frame. On arrival, the hero and card return to
                // their start values and the intro goes back to step 0.
                if (cameraX <= actionTimer) {
                    frozen = false;
                    cameraX = actionTimer;
                    counters[20] = 0;
                    playerState3[1] = actionTimer - 40;
                    cardTable[0][1] = 192;
                    cardTable[0][13] = 20;
                    cardTable[0][3] = 0;
                    cardTable[0][12] = 1;
                    cardTable[0][10] = 1;
                }
            }
        }
    }

    private void checkTriggers() {
        if (guardKey4 != hashLookup(stringTable[4]) - checkOffset) {
            return;
        }
        if (null != triggers) {
            for (int i = 0; i < triggers.length; i++) {
                // A trigger counts when field 3 is not -1, its type is at most 18, the hero span
                // overlaps its 16 px cell, and its y lies between viewTop and the player y + 16.
                // Only the first overlapping trigger is latched.
                if (triggers[i][3] != -1 && triggers[i][0] <= 18 && heroLeft <= triggers[i][1] + 16 && heroRight >= triggers[i][1]
                        && playerState3[2] >= triggers[i][2] - 16 && viewTop <= triggers[i][2]) {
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
        if (checkKey7 != hashLookup(stringTable[7]) - checkOffset) {
            return;
        }
        // counters[0] steps through a script. Steps 1–9 show texts 8–10, each waiting for its
        // dialog to close, then start sequence 21. Steps 10–11, entered from sequence 21's end,
        // show text 11.
        if (counters[0] == 1) {
            counters[66] = 0;
            counters[0] = 2;
        } else if (counters[0] == 2) {
            actionType = 3;
            actionId = 8;
            this.copyShopPrices();
            counters[0] = 3;
        } else if (counters[0] == 3) {
            if (!showHelp) {
                counters[0] = 4;
            }
        } else if (counters[0] == 4) {
            counters[0] = 5;
        } else if (counters[0] == 5) {
            actionType = 3;
            actionId = 9;
            this.copyShopPrices();
            counters[0] = 6;
        } else if (counters[0] == 6) {
            if (!showHelp) {
                counters[0] = 7;
            }
        } else if (counters[0] == 7) {
            if (countReached(counters, 66, 4)) {
                counters[0] = 8;
            }
        } else if (counters[0] == 8) {
            if (countReached(counters, 66, 4)) {
                actionType = 3;
                actionId = 10;
                this.copyShopPrices();
                counters[0] = 9;
            }
        } else if (counters[0] == 9) {
            if (!showHelp) {
                playerState = 0;
                frameTick = 21;
                actionTick = 0;
                levelIndex = spriteIndexes[frameTick][actionTick];
                bonusCount = 20;
                counters[0] = 0;
                screenId = 2;
            }
        } else if (counters[0] == 10) {
            if (countReached(counters, 66, 4)) {
                actionType = 3;
                actionId = 11;
                this.copyShopPrices();
                counters[0] = 11;
            }
        } else if (counters[0] == 11) {
            if (!showHelp && countReached(counters, 66, 6)) {
                counters[0] = 0;
                playerState = 1;
                bonusCount = 8;
                screenId = 2;
            }
        }
    }

    private void playOutro() {
        if (guardKey17 != hashLookup(stringTable[17]) - checkOffset) {
            return;
        }
        // The hero walks right at 3 px per frame on a fixed row 48 px above the map bottom. Past
        // ceilingLimit the fade runs until counters[47] reaches 100.
        playerState3[1] += 3;
        playerState3[2] = mapRows * 16 - 48;
        playerState3[3] = 17;
        if (playerState3[1] > ceilingLimit) {
            fadeStep(100);
            if (counters[47] == 100) {
                counters[47] = 0;
                counters[50] = 0;
                counters[25] = 0;
                screenId = 16;
                menu.select(0);
                counters[0] = 0;
                resetScene();
                // stats[10] of 2 or more selects end text row 0 and dialog row 3. Anything lower
                // selects row 1 and dialog row 4.
                if (gameData.stats[10] >= 2) {
                    counters[42] = 3;
                    loadEndText(0);
                } else {
                    counters[42] = 4;
                    loadEndText(1);
                }
                showHelp = true;
                dialogIndex = 0;
                textTable = null;
                Class type = getClass();
                String path = "/t7talk.txt";
                new TextLoader(openResource(type, path));
                textTable = TextLoader.getTable("/t7talk.txt");
            }
        }
    }

}
