import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Main game canvas: stage loading, hero movement and tile/object collision.
public final class GameEngine extends Canvas implements Runnable {

    /* ── Game structure ─────────────────── */
    public int[]        flags;
    public String       statusText;
    public int[]        scores, highScores;
    public int          selectionIndex;
    public int          levelIndex, chapterIndex;

    /* ── Static resources ───────────────── */
    public Image        bigItemImage, mediumDigits, bulletImage, backgroundImage;
    public Image        itemIcons[], iconImages[];
    public Image        backgroundImages[][];
    public Image        iconImages2[], qtImages[], sbjImages[], policeCarImages[];
    public Image        effectImages[], minigameImages[];
    public Image        characterImages[][];
    public GameMenu     menu;

    /* ── Dynamic game state ─────────────── */
    public int[]        counters;
    public int          keyCode;
    public boolean      keyHandled;
    public int[]        playerState;
    public int          fallTimer, lastPlayerY;
    // hero bounding box, filled in by computeHeroBox()
    public int          boxLeft, boxRight, footLeft, footRight, boxTop, boxBottom;
    public int          jumpFacing, baseWidth, jumpTimer;
    public int[]        stageValues;
    public int[][]      stageTable;
    public int          heroWidth, heroHeight;
    public int          leftMargin, rightMargin, innerLeftMargin, innerRightMargin;
    public int[][]      enemies;
    public int          viewOffsetX, viewOffsetY, viewTargetX, viewTargetY;
    public int          cameraX, cameraY;
    public int          cameraMinX, cameraMinY, cameraMaxX, cameraMaxY;
    public int          mapRows, mapColumns;
    public int          mapWidth, mapHeight;
    public short[][][]  tileLayers, layerData;
    public short[][]    objects;
    public int[]        itemKinds, backTileCounts, frontTileCounts;
    // tile ids the hero may walk through
    public int          passableTile1, passableTile2;
    public short        imageWidths[], imageHeights[];
    public int[]        objectWidths, objectHeights;
    public boolean      inAir, dialogShown, heroHurt, shaking, exitRequested, climbing;
    public boolean      onObject, noGround, onLadder, onRope, swimming, pushing;
    public boolean      keyFound, doorOpened, switchOn, bridgeLowered, platformMoving;
    public boolean      trapTriggered, bossAwake, heroVisible, bossDefeated, stageCleared;
    public boolean      helpMode, paused, hintShown, specialStage, carArrived, carLeaving;
    public boolean      itemPicked, itemUsed, invincible, flashing, gameOver, retrying;
    public boolean      timeUp, endingShown, saving, loadingDone, menuOpen, miniGameDone;
    public boolean      scrolling, fading, soundQueued, shopOpen;
    public short[][]    heroFrameWidths, heroFrameHeights;
    public byte[][][]   animations;
    public int          screenId;
    public String[][]   texts;
    public int          dhMapIndex, mode;
    public int[]        stageMarkers;
    public MiniGame     gameData;
    public int          activeSlot;
    public int[]        directions;
    public int          loadingStep, bonusCount, screenHeight;

    /* ── Integrity checks ───────────────── */
    private static String[] guardKeys;
    private static long      guardBase;
    private int              guardState;
    private int              guardStep;
    private static int       expectedHash0  = -1484669029;
    private static int       expectedHash2  = 466154193;
    private static long      expectedHash3  = 1335410065;
    private static int       expectedHash6  = -1357843586;
    private static long      expectedHash7  = 330786884;
    private static int       expectedHash8  = 1335410065;
    private static long      expectedHash11 = 19526;
    private static long      expectedHash15 = 19526;
    private static int       expectedHash16 = 1292715606;
    private static int       expectedHash18 = 325837835;



    ////////////////////////////////////////////////////////////////////////
    //  Resource loaders
    ////////////////////////////////////////////////////////////////////////

    private void loadStageImages() {
        // Like every method here, this does nothing when the check fails. The stage then stays
        // partly loaded.
        if (expectedHash15 != guardHash(guardKeys[15]) - guardBase) return;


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
            if (mode == 0) {
                if (null == backgroundImages[0]) {
                    // Level kinds are 1-based: kind 3 uses count index 2 and files "/b3.bin" and
                    // "/f3.bin". Kind 4 has no front layer.
                    backgroundImages[1] = new Image[backTileCounts[itemKinds[levelIndex]-1]];
                    loadImages(backgroundImages[1], "/b" + itemKinds[levelIndex] + ".bin",0);
                    if (itemKinds[levelIndex] != 4) {
                        backgroundImages[0] = new Image[frontTileCounts[itemKinds[levelIndex]-1]];
                        loadImages(backgroundImages[0], "/f" + itemKinds[levelIndex] + ".bin",3);
                    }
                }
            } else {
                if (bonusCount != 4) {
                    if (directions[activeSlot] != -1
                            && directions[activeSlot] != 4) {
                        if (!specialStage) {
                            // This holds only when directions[activeSlot] is 1, the one direction
                            // that also gets a front layer. Its tile set is index 4, in files
                            // "/b5.bin" and "/f5.bin".
                            if (directions[activeSlot] + 3 + 1 == 5) {
                                backgroundImages[0] = new Image[frontTileCounts[directions[activeSlot] + 3]];
                                loadImages(backgroundImages[0], "/f" + (directions[activeSlot] + 3 + 1) + ".bin", 1);
                            }
                            backgroundImages[1] = new Image[backTileCounts[directions[activeSlot] + 3]];
                            loadImages(backgroundImages[1], "/b" + (directions[activeSlot] + 3 + 1) + ".bin", 0);
                        } else {
                            backgroundImages[1] = new Image[3];
                            loadImages(backgroundImages[1], "/b6.bin", 0);
                        }
                    }
                    // Direction 4 falls outside the +3 mapping and reuses the kind 2 tile sets.
                    if (directions[activeSlot] == 4) {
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

            if (mode == 1) {
                if (null == characterImages[7]) {
                    // Slots 7 to 12 are filled from flags[0] to flags[5], one image each.
                    for (int i = 7; i <= 12; i++) {
                        characterImages[i] = new Image[1];
                        characterImages[i][0] = readImageAt((long) flags[i - 7]);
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
                bulletImage = readImageAt((long) flags[7]);
            }
        } else if (counters[0] == 6) {
            if (null == itemIcons) {
                itemIcons = new Image[13];
                loadImages(itemIcons, "/option.bin", 0);
            }
        } else if (counters[0] == 7) {
            if (null == iconImages2) {
                iconImages2 = new Image[9];
                loadImages(iconImages2, "/daoju.bin", 0);
            }
            if (null == bigItemImage) {
                bigItemImage = readImageAt((long) flags[8]);
                mediumDigits = readImageAt((long) flags[9]);
            }
            if (null == iconImages) {
                iconImages = new Image[8];
                loadImages(iconImages, "/xue.bin", 0);
            }

        } else if (counters[0] == 8) {
            menu.resumeMusic();

        } else if (counters[0] == 12) {
            // Returning the step to 0 also stops the count, because screenId is no longer 2.
            counters[0] = 0;
            // Special stages skip object setup. They also always go to screen 13.
            if (!specialStage) initStageObjects();

            if (dhMapIndex == 0 || specialStage)
                screenId = 13;
            else {
                screenId = 27;
                if (null != enemies) {
                    enemies[0][10] = 1;
                }
            }
        }
    }

    private void updateLoading() {
        if (expectedHash7 != guardHash(guardKeys[7]) - guardBase)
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
        if (screenId == 2) counters[0]++;
    }

    private void updateMiniGameLoading() {
        if (expectedHash0 != guardHash(guardKeys[0]) - guardBase)
            return;

        if (counters[0] == 0) {
            gameData.reset();
            miniGameDone = false;
            menu.loadDialogLines(0);
            minigameImages = null;
        } else if (counters[0] == 1) {
            if (null == minigameImages) {
                // Games 6 and 8 have no image set of their own. They reuse sets 5 and 9.
                if (gameData.gameIndex != 6 && gameData.gameIndex != 8) {
                    minigameImages = new Image[gameData.imageCounts[gameData.gameIndex]];
                    loadImages(minigameImages, "/smallgame" + gameData.gameIndex + ".bin", 0);
                } else if (gameData.gameIndex == 6) {
                    minigameImages = new Image[gameData.imageCounts[5]];
                    loadImages(minigameImages, "/smallgame5.bin", 0);
                } else {
                    minigameImages = new Image[gameData.imageCounts[9]];
                    loadImages(minigameImages, "/smallgame9.bin", 0);
                }
            }
            // Game 8 drives the hero, so it needs the hero images and a player state even when no
            // stage was loaded.
            if (gameData.gameIndex == 8) {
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
                gameData.savedHeroX = playerState[1];
                gameData.savedHeroY = playerState[2];
                gameData.savedCameraX = cameraX;
                // The hero is placed for the mini game only after the stage position has been
                // saved above.
                playerState[4] = 1;
                playerState[1] = 56;
                playerState[2] = screenHeight / 2 + 32;
                cameraX = playerState[3] = 0;
                jumpTimer = 17;
            }

            if (null == qtImages) {
                qtImages = new Image[7];
                loadImages(qtImages, "/qt.bin", 0);
            }
        } else if (counters[0] == 2) {
            if (null == sbjImages) {
                sbjImages = new Image[8];
                loadImages(sbjImages, "/sbj.bin", 0);
            }

        } else if (counters[0] == 3) {
            if (null == bigItemImage) {
                bigItemImage = readImageAt((long) flags[8]);
                mediumDigits = readImageAt((long) flags[9]);
            }

        } else if (counters[0] == 12) {
            counters[0] = 0;
            // Game 2 shows no help dialog. For the others, the help page index in counters[42] is
            // 3, 1 or 2 for games 0, 1 and 3, and the game index itself from 4 upward.
            screenId = 25;
            if (gameData.gameIndex != 2) {
                helpMode = dialogShown = true;
                texts = null;
                new TextLoader(openResource(getClass(), "/helptalk.txt"));
                texts = TextLoader
                        .loadTable("/helptalk.txt");
                if (gameData.gameIndex == 0) counters[42] = 3;
                else if (gameData.gameIndex == 1) counters[42] = 1;
                else if (gameData.gameIndex == 3) counters[42] = 2;
                else if (gameData.gameIndex >= 4) counters[42] = gameData.gameIndex;
            }
        }
        // Same stepping as updateLoading(), but tied to screen 26.
        if (screenId == 26) counters[0]++;
    }

    private void resetStage() {
        if (expectedHash16 != guardHash(guardKeys[16]) - guardBase) return;

        // Character, icon and border images are kept. Only per-stage data is dropped, so the next
        // stage reloads less.
        minigameImages = null;
        sbjImages = null;
        if (backgroundImages != null) {
            backgroundImages[0] = backgroundImages[1] = null;
        }
        backgroundImage = null;
        playerState = null;
        stageValues = null;
        enemies = null;
        stageMarkers = null;
        stageTable = null;
        tileLayers = null;
        // layerData must already hold at least 3 entries, or this throws.
        for (int i = 0; i < 3; i++) {
            layerData[i] = null;
        }
        objects = null;
        inAir = dialogShown = heroHurt = shaking = exitRequested = climbing = false;
        onObject = noGround = onLadder = onRope = swimming = pushing = false;
        // heroVisible is the only flag reset to true. specialStage and carArrived's partner flags
        // are left for the caller to manage where not listed.
        heroVisible = true;
        keyFound = doorOpened = switchOn = bridgeLowered = platformMoving = false;
        trapTriggered = bossAwake = bossDefeated = stageCleared = false;
        paused = hintShown = carLeaving = shopOpen = false;
        itemPicked = itemUsed = invincible = flashing = gameOver = retrying = timeUp = false;
        saving = loadingDone = menuOpen = helpMode = miniGameDone = endingShown = false;
        scrolling = fading = carArrived = soundQueued = false;
        // Only a hint to the VM. The nulling above is what lets the old stage's images be
        // collected.
        System.gc();
    }

    ////////////////////////////////////////////////////////////////////////
    //  Per-frame animation
    ////////////////////////////////////////////////////////////////////////

    public final void advanceAnimation(int[] ids,
                                       int orientation) {
        if (expectedHash3 != guardHash(guardKeys[3]) - guardBase) return;
        // Array layout used here: [0] animation row base, [3] action, [5] frame shown, [6] next
        // frame index, [7] frame index shown, [8] action of the previous call.
        if (ids == playerState && ids[3] == 1) {
            // For the hero, with no key held, action 1 falls back to idle (0) and action 17 to
            // action 9 at frame 2. Screen 27 keeps the current action.
            if (!keyHandled && !exitRequested && !heroHurt && screenId != 27) ids[3] = 0;
        }
        if (ids == playerState && ids[3] == 17) {
            if (!keyHandled && !exitRequested && !heroHurt && screenId != 27) {
                ids[3] = 9;
                ids[6] = 2;
            }
        }
        // A change of action restarts its frames. The exceptions are leaving action 17 and
        // entering action 9, which keep their position.
        if (ids[8] != ids[3] && ids[8] != 17 && ids[3] != 9) {
            ids[6] = ids[9] = 0;
        }
        if (ids[6] >= animations[ids[0] + orientation][ids[3]].length) {
            // Actions 2, 18, 8 and 9 play once and hold their last frame. Other actions loop.
            if (ids[3] == 2 || ids[3] == 18 || ids[3] == 8 || ids[3] == 9)
                ids[6] = animations[ids[0] + orientation][ids[3]].length - 1;
            else ids[6] = 0;
            // Non-hero rows 2 and 3 also hold the last idle frame instead of looping.
            if (ids != playerState && (ids[0] == 2 || ids[0] == 3) && ids[3] == 0)
                ids[6] = animations[ids[0] + orientation][ids[3]].length - 1;
            if ((!keyHandled || ids[3] == 7 || keyCode == -5 || keyCode == 53 || ids[3] == 14) && !exitRequested
                    && ids == playerState && ids[3] != 2
                    || ids != playerState && ids[3] != 1) {
                // A non-hero finishing action 8 sets ids[12] to 11. Otherwise any action that does
                // not play once returns to idle.
                if (ids != playerState && ids[3] == 8)
                    ids[12] = 11;
                else if ((ids == playerState || ids != playerState)
                        && ids[3] != 2 && ids[3] != 18
                        && ids[3] != 8 && ids[3] != 1
                        && ids[3] != 9 && ids[3] != 17
                        && ids[3] != 8) ids[3] = 0;
            }
        }
        // [6] has been clamped above, so this read stays inside the frame list.
        ids[5] = animations[ids[0] + orientation]
                [ids[3]][ids[6]];
        ids[7] = ids[6];
        ++ids[6];
        ids[8] = ids[3];
    }

    ////////////////////////////////////////////////////////////////////////
    //  Object / hero collision
    ////////////////////////////////////////////////////////////////////////

    private boolean overlapsObject(int slot, int heroL, int heroR, int heroB) {
        if (expectedHash15 != guardHash(guardKeys[15]) - guardBase) return false;
        // Edges count as touching. boxTop comes from the last computeHeroBox() call, not from a
        // parameter.
        return heroL <= objects[slot][1] + objectWidths[objects[slot][0]]
                && heroR >= objects[slot][1]
                && heroB >= objects[slot][2]
                && boxTop < objects[slot][2] + objectHeights[objects[slot][0]];
    }

    private void checkObjectLanding() {
        if (expectedHash8 != guardHash(guardKeys[8]) - guardBase) return;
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
                            && jumpTimer - counters[2] * 5 < 0) {
                        if (overlapsObject(s, footLeft, footRight, boxBottom)) {
                            // The hero lands only if the feet were above the object's top on the
                            // previous frame, so rising through it from below does not snap.
                            if (lastPlayerY < objects[s][2]) {
                                lastPlayerY = playerState[2];
                                playerState[2] = objects[s][2];
                                // 49 and 51 are Canvas.KEY_NUM1 and KEY_NUM3. Clearing keyHandled
                                // lets a held key act again after landing.
                                if (keyCode == 49 || keyCode == 51)
                                    keyHandled = false;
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
        if (expectedHash2 != guardHash(guardKeys[2]) - guardBase) return;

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
        if (expectedHash18 != guardHash(guardKeys[18]) - guardBase) return;

        leftMargin = 1;
        rightMargin = 1;
        innerLeftMargin = 2;
        innerRightMargin = 3;
        // Width comes from frame 0 and height from the frame shown. The box itself is always 32
        // tall, or 22 for actions 9 and 17, which also widen it to 17.
        heroWidth = heroFrameWidths[playerState[0]][0];
        baseWidth = heroWidth;
        heroHeight = heroFrameHeights[playerState[0]][playerState[5]];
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
        if (expectedHash11 != guardHash(guardKeys[11]) - guardBase)
            return;

        if (inAir) {
            // jumpTimer - counters[2]*5 < 0 means the hero is descending.
            if (jumpTimer - counters[2] * 5 < 0) {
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
                                if (keyCode == 49 || keyCode == 51)
                                    keyHandled = false;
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
        if (screenId == 27)
            lastPlayerY = playerState[2];
    }

    private void resetPassableTiles() {
        if (expectedHash15 != guardHash(guardKeys[15]) - guardBase) return;

        // Walls in updateHero() already need an id above 2, so these values let no extra tile
        // through.
        passableTile1 = 0;
        passableTile2 = 1;
    }

    private void updateHero() {
        if (expectedHash0 != guardHash(guardKeys[0]) - guardBase)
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
            if (mode == 0) {
                checkFalling();
            }
        }

        // Saved after all movement. It is the start of next frame's landing sweep.
        lastPlayerY = playerState[2];
        checkFallDeath();
    }

    private void checkFalling() {
        if (expectedHash11 != guardHash(guardKeys[11]) - guardBase) return;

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
                fallTimer = 0;
                // Starting counters[2] above jumpTimer/5 makes the descending test true at once.
                // For example, jumpTimer 17 gives 4, and 17 - 20 = -3.
                counters[2] = jumpTimer / 5 + 1;
                playerState[2] = lastPlayerY;
                jumpFacing = playerState[4];
                // Actions 7 and 8 keep their own animation while falling.
                if (playerState[3] != 7
                        && playerState[3] != 8) {
                    if (playerState[3] == 9
                            || playerState[3] == 17) {
                        if (!isPathClear())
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
        if (expectedHash6 != guardHash(guardKeys[6]) - guardBase) return false;

        int i = 0;
        // Rows are searched bottom-up and columns outward from the hero. Row 0 and column 0 are
        // never used.
        for (int j = mapRows - 1; j > 0; j--) {
            for (int col = footLeft / 16 - 1; col > 0; col--) {
                // The target x is the column's centre, e.g. column 5 gives 88.
                i = col * 16 + 8;
                if (tileLayers[i / 16][j][0] != -1) {
                    // This raises the hero from that tile until the top and bottom of the box both
                    // sit in tiles with ids of 0 or below.
                    for (int k = j; k > 0; k--) {
                        playerState[2] = k * 16;
                        computeHeroBox();
                        if (tileLayers[i / 16][boxTop / 16][0] <= 0
                                && tileLayers[i / 16][(boxBottom - 1) / 16][0] <= 0) {
                            resetStance();
                            // The camera moves by the same amount, so the hero keeps its place on
                            // screen.
                            cameraX += i - playerState[1];
                            playerState[1] = i;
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
        if (expectedHash18 != guardHash(guardKeys[18]) - guardBase) return false;

        int i = 0;
        for (int j = mapRows - 1; j > 0; j--) {
            // The search starts beside playerState[1], not beside the feet as on the left side.
            for (int col = playerState[1] / 16 + 1; col < mapColumns; col++) {
                i = col * 16 + 8;
                if (tileLayers[i / 16][j][0] != -1) {
                    for (int k = j; k > 0; k--) {
                        playerState[2] = k * 16;
                        computeHeroBox();
                        if (tileLayers[i / 16][boxTop / 16][0] <= 0
                                && tileLayers[i / 16][(boxBottom - 1) / 16][0] <= 0) {
                            resetStance();
                            cameraX += i - playerState[1];
                            playerState[1] = i;
                            playerState[4] = 0;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
