import javax.microedition.lcdui.Canvas;

public final class GameEngine extends Canvas implements Runnable {
  public int[] intBuffer;
  public String statusText;
  public String messageText;
  public int selection;
  public StringBuffer textBuffer;
  public int[] valueTable;
  public int cursor;
  public int offset;
  public int levelIndex;
  public int index;
  public int step;
  public int total;
  public int[] counters;
  public int delay;
  public boolean active;
  public boolean keyHandled;
  public int[] playerState;
  public int difficulty;
  public int fallTimer;
  public int lastPlayerY;
  public int cameraTimer;
  public int footRight;
  public int phase;
  public int viewTop;
  public int heroRight;
  public int hitboxOffsetX;
  public int jumpSpeed;
  public int hitCount;
  public int boardWidth;
  public int heroWidth;
  public int heroHeight;
  public int attackReachX;
  public int attackReachY;
  public int enemyProbeX;
  public int[][] enemies;
  public int enemyWidth;
  public int enemyHeight;
  public int enemyOffsetX;
  public int attackRange;
  public int stompRange;
  public int cameraX;
  public int cameraY2;
  public int ceilingLimit;
  public int rightLimit;
  public int mapRows;
  public int mapColumns;
  public int tick;
  public int limit;
  public int spanX;
  public short[][][] tileLayers;
  public short[][] objects;
  public int[] itemKinds;
  public int spanY;
  public int originX;
  public int originY;
  public int[] enemyWidths;
  public int activeObjectIndex;
  public int targetX;
  public int targetY;
  public boolean isActing;
  public boolean frozen;
  public boolean bordersVisible;
  public boolean blinkEnabled;
  public boolean isDamageTaken;
  public boolean frozen2;
  public boolean cancelled;
  public boolean enterPending;
  public boolean switchInRange;
  public boolean flagged;
  public short[][] itemSizes;
  public short[][] heroFrameHeights;
  public int screenId;
  public int stepX;
  public int stepY;
  public int mode;
  public int[] enemyTargetX;
  public int activeSlot;
  public int viewHeight;
  private static String[] stringTable;
  private static long keyOffset;
  private int checkState;
  // Guard values: each method does nothing unless its value matches the string table lookup.
  private static long guardKey1 = 1292715606;
  private static int guardKey2 = 466154193;
  private static long guardKey3 = 1335410065;
  private static int guardKey4 = 460089801;
  private static long guardKey5 = -1042405006;
  private static long guardKey7 = 330786884;
  private static int guardKey8 = 1335410065;
  private static long guardKey9 = -157039901;
  private static int guardKey10 = -1357925320;
  private static long guardKey11 = 19526;
  private static long guardKey13 = -1538990270;
  private static int guardKey14 = 1788025160;
  private static long guardKey15 = 19526;
  private static int guardKey16 = 1292715606;
  private static long guardKey17 = 163930757;
  private static int guardKey18 = 325837835;
  private static long guardKey19 = 466737049;

  private void checkFallDeath() {
    if (guardKey18 != hashLookup(stringTable[18]) - keyOffset)
      return;
    // The threshold lies 48 pixels below the map's bottom edge at 16 pixels per row. For example,
    // mapRows 10 gives 208.
    if (playerState[2] >= mapRows * 16 + 48) {
      isActing = false;
      counters[2] = 0;
      active = false;
      keyHandled = false;
      computeHeroBox();
      // Counter 4 wraps every 4 calls, so the respawn runs only on every fourth call made while
      // the player is past the threshold.
      if (advanceCounter(counters, 4, 4)) {
        // jumpSpeed holds the playerState[4] value captured by startAction, so this chooses the
        // teleport direction from the state at the start of the action.
        if (jumpSpeed == 1) {
          if (!teleportLeft())
            teleportRight();
          teleportLeft();
        } else if (!teleportRight())
          teleportLeft();
        computeHeroBox();
        // Damage is applied before blinkEnabled is set. takeDamage ignores hits while blinkEnabled
        // is true, so swapping these lines would skip the 20-point penalty.
        takeDamage(20);
        active = true;
        blinkEnabled = true;
      }
    }
  }

  private void resetStance() {
    if (guardKey9 != hashLookup(stringTable[9]) - keyOffset)
      return;
    counters[2] = 0;
    isActing = false;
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
    // This keeps playerState[1] within ceilingLimit to rightLimit - heroWidth - 3 unless frozen.
    if (!frozen) {
      if (playerState[1] < ceilingLimit)
        playerState[1] = ceilingLimit;
      else if (playerState[1] + heroWidth + 3 > rightLimit)
        playerState[1] = rightLimit - heroWidth - 3;
    }
    if (null != tileLayers)
      updateHero();
    lastPlayerY = playerState[2];
  }

  private void applyHorizontalSlide() {
    if (guardKey5 != hashLookup(stringTable[5]) - keyOffset)
      return;
    if (!isActing || playerState[7] < 1 && playerState[3] == 2)
      return;
    if (fallTimer == 1 || fallTimer == 2) {
      if (!keyHandled && hitCount > 2)
        hitCount--;
      movePlayer(hitCount);
    }
    // The vertical step shrinks by 5 per counters[2] tick. For example, with boardWidth 30 the
    // step is 30 at tick 0, 0 at tick 6 and -5 at tick 7, where playerState[2] starts increasing.
    playerState[2] -= boardWidth - counters[2] * 5;
    // Releasing the key while still rising jumps counters[2] to boardWidth / 5 - 2. For boardWidth
    // 30 that is 4, which leaves a step of 10 and shortens the jump.
    if (!keyHandled)
      if (screenId != 27)
        if (boardWidth - counters[2] * 5 > 0)
          if (counters[2] <= boardWidth / 5 - 2)
            counters[2] = boardWidth / 5 - 2;
  }

  private void advanceSlideTimer() {
    if (guardKey16 != hashLookup(stringTable[16]) - keyOffset)
      return;
    if (!isActing || playerState[7] < 1 && playerState[3] == 2)
      return;
    // The counter stops growing once the step is below -30. For example, with boardWidth 30 it
    // stops at 13, which gives a step of -35.
    if (boardWidth - counters[2] * 5 < 0 && boardWidth - counters[2] * 5 < -30)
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
    if (playerState[3] != 2 && playerState[3] != 7 && !isActing) {
      if (playerState[3] != 9 && playerState[3] != 17)
        playerState[3] = 1;
      else
        playerState[3] = 17;
    }
  }

  private void startAction(int fallTimer) {
    if (guardKey10 != hashLookup(stringTable[10]) - keyOffset)
      return;
    // Only the first call of an action records fallTimer, facing and the starting hitCount of 7.
    // applyHorizontalSlide lowers hitCount toward 2 while the key is not handled.
    if (!isActing) {
      this.fallTimer = fallTimer;
      isActing = true;
      jumpSpeed = playerState[4];
      hitCount = 7;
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
            // Type 16 switches to state 2 once cameraY2 comes within 60 of its y. From then on it
            // moves 6 per call with no stop condition here.
            if (!cancelled && cameraY2 <= objects[idx][2] + 60)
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
          if (footRight >= objects[idx][1] + 5 &&
                  cameraTimer <= objects[idx][1] + 7 &&
                  objects[idx][2] <= heroRight &&
                  objects[idx][2] >= viewTop) {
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
          if (footRight >= objects[idx][1] + 5 &&
                  cameraTimer <= objects[idx][1] + 7 &&
                  objects[idx][2] <= heroRight &&
                  objects[idx][2] >= viewTop) {
            takeDamage(10);
          }
        } else if (objects[idx][0] == 25) {
          if (activeSlot == 6)
            objects[idx][6] = -1;
        } else if (objects[idx][0] == 10) {
          if (!frozen2) {
            // The test uses the midpoint cameraTimer + heroWidth / 2. Only the object at
            // activeObjectIndex may clear enterPending, so leaving another object's span does not
            // cancel it.
            if (cameraTimer + heroWidth / 2 >= objects[idx][1] &&
                    cameraTimer + heroWidth / 2 <= objects[idx][1] + enemyWidths[objects[idx][0]]) {
              enterPending = true;
              activeObjectIndex = idx;
            } else if (idx == activeObjectIndex) {
              enterPending = false;
            }
          }
        } else if (objects[idx][0] == 11) {
          if (objects[idx][6] == 1) {
            if (!frozen2) {
              // Here the span is narrowed by 12 on the left and 5 on the right.
              if (cameraTimer + heroWidth / 2 >= objects[idx][1] + 12 &&
                      cameraTimer + heroWidth / 2 <= objects[idx][1] + enemyWidths[objects[idx][0]] - 5) {
                switchInRange = true;
                activeObjectIndex = idx;
              } else if (idx == activeObjectIndex) {
                switchInRange = false;
              }
            }
          } else if (objects[idx][6] == 2 || objects[idx][6] == 3) {
            // States 2 and 3 raise frame field 3 until it reaches 5, then enter state 4.
            objects[idx][3]++;
            if (objects[idx][6] == 3 && null != enemies) {
              for (int j = 0; j < enemies.length; j++) {
                if (enemies[j][13] > 0) {
                  enemyWidth = itemSizes[enemies[j][0] + 2][enemies[j][5]];
                  if (enemies[j][1] + enemyWidth / 2 >= objects[idx][1] &&
                          enemies[j][1] + enemyWidth / 2 <= objects[idx][1] + enemyWidths[objects[idx][0]]) {
                    // State 3 sets field 13 to 0 for every live enemy whose midpoint is within the
                    // object's span.
                    enemies[j][13] = 0;
                  }
                }
              }
            }
            if (objects[idx][3] == 5) {
              if (objects[idx][6] == 2) {
                frozen2 = true;
                flagged = false;
              }
              if (objects[idx][6] == 3)
                frozen2 = false;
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
          if (!flagged &&
                  frozen2 &&
                  idx == activeObjectIndex &&
                  null != enemies) {
            for (int j = 0; j < enemies.length; j++) {
              if (enemies[j][13] > 0) {
                enemyWidth = itemSizes[enemies[j][0] + 2][enemies[j][5]];
                if (enemies[j][1] + enemyWidth / 2 >= objects[idx][1] &&
                        enemies[j][1] + enemyWidth / 2 <= objects[idx][1] + enemyWidths[objects[idx][0]]) {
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
   * Increments values[index] and wraps it to 0 at limit, so the result is true on every limit-th
   * call. For example, limit 4 returns true on calls 4, 8 and so on. A value already at or above
   * limit returns true on the next call.
   */
  public static boolean advanceCounter(int[] values, int index, int limit) {
    if (guardKey14 != hashLookup(stringTable[14]) - keyOffset)
      return false;
    values[index]++;
    if (values[index] >= limit) {
      values[index] = 0;
      return true;
    }
    return false;
  }

  private static boolean advanceShortCounter(short[] values, int index, int limit) {
    if (guardKey8 != hashLookup(stringTable[8]) - keyOffset)
      return false;
    values[index]++;
    if (values[index] >= limit) {
      values[index] = 0;
      return true;
    }
    return false;
  }

  private void takeDamage(int amount) {
    if (guardKey1 != hashLookup(stringTable[1]) - keyOffset)
      return;
    // Hits are ignored while blinking. While frozen, they apply only in mode 1.
    if (!blinkEnabled) {
      if (!frozen || frozen && mode == 1) {
        isDamageTaken = true;
        difficulty -= amount;
        // A hit that takes difficulty to 0 or below is handled by updateDeathTimer, not here.
        if (difficulty > 0) {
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
        blinkEnabled = false;
    }
  }

  private void updateDeathTimer() {
    if (guardKey1 != hashLookup(stringTable[1]) - keyOffset)
      return;
    if (difficulty <= 0) {
      playerState[3] = 8;
      // bordersVisible is set 20 calls after difficulty reaches 0.
      if (advanceCounter(counters, 12, 20))
        bordersVisible = true;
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
              enemies[index][1] <= cameraX + 128 + itemSizes[enemies[index][0] + 2][0] + 24 &&
              enemies[index][2] >= cameraY2 &&
              enemies[index][2] - 64 <= cameraY2 + viewHeight) {
        if (enemies[index][10] != 1 &&
                enemies[index][12] != -1) {
          enemies[index][10] = 1;
          // In level kind 2, the first activated enemy with field 20 equal to 1 starts the wake
          // countdown in counters[30].
          if (itemKinds[levelIndex] == 2 && enemies[index][20] == 1 && counters[30] == 0) {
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
    if (itemKinds[levelIndex] == 2) {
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
    if (itemKinds[levelIndex] == 2) {
      if (!frozen2) {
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
    if (itemKinds[levelIndex] == 2) {
      if (counters[27] == 1) {
        // bordersVisible follows 5 calls after counters[27] is set by startEnemyHit.
        if (advanceCounter(counters, 8, 5))
          bordersVisible = true;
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
        if (!frozen2) {
          if (checkSideHit(index))
            startEnemyHit(index);
          else if (checkStomp(index)) {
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
      if (levelIndex != 25) {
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
          if (!checkSideHit(index) && checkStomp(index)) {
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

  private boolean checkStomp(int index) {
    if (guardKey11 != hashLookup(stringTable[11]) - keyOffset)
      return false;
    // checkStomp and checkSideHit read enemyHeight as set by the caller for this enemy. checkStomp
    // tests the side the enemy faces away from, within stompRange, and checkSideHit tests the
    // facing side.
    stompRange = 20;
    if ((cameraTimer <= enemies[index][1] + itemSizes[enemies[index][0] + 2][0] + stompRange &&
            cameraTimer >= enemies[index][1] &&
            enemies[index][4] == 0 ||
            footRight >= enemies[index][1] - stompRange &&
                    footRight <= enemies[index][1] + itemSizes[enemies[index][0] + 2][0] &&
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
    if ((footRight >= enemies[index][1] - attackRange &&
            cameraTimer + heroWidth / 2 <= enemies[index][1] + itemSizes[enemies[index][0] + 2][0] &&
            enemies[index][4] == 0 ||
            cameraTimer + heroWidth / 2 >= enemies[index][1] &&
                    cameraTimer <= enemies[index][1] +
                    itemSizes[enemies[index][0] + 2][0] + attackRange &&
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
      enemyTargetX[index] = enemies[index][1] + itemSizes[enemies[index][0] + 2][0] + attackRange;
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
        if (enemies[index][1] < ceilingLimit)
          enemies[index][4] = 1;
      } else if (enemies[index][4] == 1) {
        if (enemies[index][1] + itemSizes[enemies[index][0] + 2][0] >= rightLimit - 3)
          enemies[index][4] = 0;
      }
    }
    if (enemies[index][15] != 1) {
      moveEnemy(index, step);
    }
  }

  private boolean overlapsEnemy(int[] values, int width, int top, int enemy, int marginLeft, int marginRight, int marginTop) {
    if (guardKey7 != hashLookup(stringTable[7]) - keyOffset)
      return false;
    enemyProbeX = values[1] + hitboxOffsetX;
    // The inequalities are strict, so boxes that only touch do not overlap. The margins shrink the
    // enemy box on each side.
    if (enemyProbeX < enemies[enemy][1] + enemyWidth + enemyOffsetX - marginLeft &&
            enemyProbeX + width > enemies[enemy][1] + enemyOffsetX + marginRight &&
            values[2] - marginTop > enemies[enemy][2] - enemyHeight &&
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
                enemyWidth = itemSizes[enemies[idx][0] + 2][enemies[idx][5]];
                enemyHeight = heroFrameHeights[enemies[idx][0] + 2][enemies[idx][5]];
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
                  if (screenId != 27) {
                    updateEnemyBehavior(idx);
                  }
                }
              }
              advanceAnimation(enemies[idx], 2);
              if (enemies[idx][0] != 4) {
                attackReachX = 10;
                attackReachY = 10;
              } else {
                attackReachX = 4;
                attackReachY = 4;
              }
              if (mode == 0) {
                if (!frozen) {
                  if (!blinkEnabled) {
                    if (!isDamageTaken) {
                      if (enemies[idx][12] != 10) {
                        if (enemies[idx][12] != 11) {
                          if (enemies[idx][13] > 0) {
                            if (!frozen2) {
                              if (enemies[idx][12] != 5) {
                                if (enemies[idx][12] != 8) {
                                  enemyWidth = itemSizes[enemies[idx][0] + 2][enemies[idx][5]];
                                  enemyHeight = heroFrameHeights[enemies[idx][0] + 2][enemies[idx][5]];
                                  if (enemies[idx][3] != 7 &&
                                          overlapsEnemy(playerState, heroWidth, viewTop, idx, attackReachX, attackReachY - enemyOffsetX, 0)) {
                                    if (enemies[idx][0] != 4 ||
                                            enemies[idx][0] == 4 && playerState[2] <= enemies[idx][2]) {
                                      if (screenId != 27)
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

  private void clampScrollX() {
    if (guardKey8 != hashLookup(stringTable[8]) - keyOffset)
      return;
    // cameraY2 never stays below 0.
    if (cameraY2 <= 0)
      cameraY2 = 0;
  }
}
