import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game canvas and frame loop. All game state lives in public fields shared with the story and
 * sound objects, and updateFrame dispatches on screenState every tick.
 */
public final class GameEngine extends Canvas implements Runnable {
    public int[] sharedValues;
    public String promptText;
    public String titleText;
    public String statusText;
    public String[][] itemTable;
    public int enemyGroup;
    public int selection;
    public int subSelection;
    public Image[] qtImages;
    public SoundPlayer sound;
    public int[] counters;
    public int[] fadeState;
    public Random random;
    public boolean introFinished;
    public boolean moving;
    public int[] player;
    public int mapId;
    public int viewLeft;
    public int playerLeft;
    public int playerRight;
    public int viewTop;
    public int viewRight;
    public int viewBottom;
    public int groundLevel;
    public int frameCount;
    public int stepDelay;
    public int hudValue;
    public int[][] questProgress;
    public int returnScene;
    public int mapOffsetX;
    public int mapOffsetY;
    public int mapIndex;
    public int scrollX;
    public int scrollY;
    public int mapWidth;
    public int mapHeight;
    public short[][] tileMap;
    public int shakeX;
    public int shakeY;
    public int fadeLevel;
    public int flashTimer;
    public int backgroundColor;
    public boolean dropping;
    public boolean talking;
    public boolean effectActive;
    public boolean dying;
    public boolean paused;
    public boolean climbing;
    public boolean frozen;
    public boolean cutscene;
    public boolean nearNpc;
    public boolean talkLocked;
    public boolean saveRequested;
    public boolean fightPending;
    public boolean challengePending;
    public boolean battlePending;
    public boolean sceneAnimating;
    public boolean minigamePending;
    public boolean confirmPending;
    public byte[][][] mapLayers;
    public int screenState;
    public String[][] dialogText;
    public int levelNumber;
    public int dialogMode;
    public int zoneType;
    public int[][] npcs;
    public int[][] npcStates;
    public int npcIndex;
    public int eventType;
    public int eventArg;
    public int talkNpc;
    public int talkRequest;
    public StoryManager story;
    public int chapter;
    public int menuCursor;
    public int menuTop;
    public int menuPage;
    public int shopMode;
    public int shopCursor;
    public byte[] npcFrames;
    public byte[] guardFrames;
    public int itemCount;
    public int itemCursor;
    public int effectArg;
    public int battleMode;
    public int challengeLevel;
    public int[] returnPosition;
    public int effectType;
    public int score;
    public int bonus;
    public int savedMapId;
    public int confirmType;
    public int shopPage;
    public int shopTotal;
    public int encounterSet;
    public int encounterIndex;
    public byte[][] encounterTable;
    public int endingStep;
    public int endingTimer;
    public int endingScroll;
    public int screenHeight;
    public int idleTicks;
    private static String[] stringTable;
    private static long keyOffset;
    private int hashSeed;
    private int hashOffset;
    private static long guardKey1 = 1292715606;
    private static int checkAb = 466154193;
    private static long guardKey3 = 1335410065;
    private static int guardKey8 = 1335410065;
    private static long checkAd = 19526;
    private static long guardKey13 = -1538990270;
    private static long guardKey19 = 466737049;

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
        if (screenState != 25 && screenState != 14 && screenState != 30) {
            idleTicks = 0;
        }
        switch (screenState) {
            case 1:
                counters[0]++;
                if (counters[0] > 22) {
                    counters[0] = 0;
                    introFinished = true;
                    screenState = 23;
                    // The image set is loaded once, on the first pass through the intro, and
                    // reused after that.
                    if (null == qtImages) {
                        qtImages = new Image[7];
                        loadImages(qtImages, "/qt.bin", 0);
                    }
                }
                break;
            case 2:
                updateBattle();
                break;
            case 4:
                updateCamera();
                break;
            case 13:
            case 27:
                processKeys();
                if (screenState == 27) {
                    // counters[18] cycles through 0 to 3.
                    counters[18]++;
                    if (counters[18] == 4) {
                        counters[18] = 0;
                    }
                    animateLevel(levelNumber);
                    updateScenery();
                }
                // While dying, the break at the end of this block is skipped and control falls
                // through to the death fade below.
                if (!dying) {
                    counters[59] = 0;
                    stepDelay = 20;
                    updateCamera();
                    updateHeroAnimation();
                    scrollView(0);
                    updateProjectiles();
                    applyState(player, 0);
                    moveHorizontal();
                    moveVertical();
                    checkCollisions();
                    checkItems();
                    // State 27 runs the same field update as 13 but never rolls random encounters.
                    if (!paused && !frozen && screenState != 27) {
                        checkEncounter();
                    }
                    if (!paused && zoneType == 0 && !talking) {
                        checkExits();
                    }
                    if (zoneType == 0) {
                        updateEnemies();
                    } else {
                        // Outside zone 0, only NPCs whose slot 12 is non-negative get their state
                        // applied.
                        for (int i1 = 0; i1 < npcs.length; i1++) {
                            if (npcs[i1][12] >= 0) {
                                applyState(npcs[i1], 2);
                            }
                        }
                    }
                    if (zoneType == 1 && !cutscene) {
                        updateNpcAnimations();
                        moveNpcs();
                        updateNpcTimers();
                        checkNpcContact();
                        checkNpcProximity();
                        story.update();
                        if (!fightPending && !challengePending && !minigamePending && !battlePending && !effectActive) {
                            handleEvent();
                        }
                        processPendingActions();
                        updateTriggers();
                    }
                    updateDialog();
                    if (cutscene) {
                        updateCutscene();
                    }
                    if (zoneType == 0) {
                        updateFieldEffects();
                    }
                    updateHud();
                    // Climbing is dropped as soon as the hero's state in player[3] is anything
                    // other than 7.
                    if (climbing && player[3] != 7) {
                        climbing = false;
                    }
                    updateTimers();
                    checkGameOver();
                    break;
                }
                // death fade-out
                fadeState[fadeState[4] % 4]++;
                // When the fade completes, control moves to state 15 and the return scene is
                // stored before the sound starts.
                if (advanceFade(fadeState, 4, 16)) {
                    dying = false;
                    screenState = 15;
                    storeReturnScene();
                    sound.play(2);
                }
                break;
            case 16:
                scrollView(0);
                break;
            case 22:
                updateEnding(endingStep);
                break;
            case 25:
                // counters[45] stops at 6, and counters[13] alternates between 0 and 1.
                if (sceneAnimating && counters[45] < 6) {
                    counters[45]++;
                }
                counters[13]++;
                if (counters[13] > 1) {
                    counters[13] = 0;
                }
                if (story.mode == 2) {
                    scrollView(1);
                } else {
                    scrollView(0);
                }
                updateCamera();
                updateScriptedScene();
                if (!talking && !sceneAnimating) {
                    // At most one story routine runs per frame, and only after dialog and scene
                    // animation have finished.
                    if (story.mode == 0) {
                        story.playOpening();
                        break;
                    }
                    if (story.mode == 1) {
                        story.playChallenge();
                        break;
                    }
                    if (story.mode == 4) {
                        story.playRescue();
                        break;
                    }
                    if (story.mode == 5) {
                        story.playPursuit();
                        break;
                    }
                    if (story.mode == 9) {
                        story.playFinale();
                        break;
                    }
                    if (story.mode == 8) {
                        applyGravity();
                        applyState(player, 0);
                        moveHorizontal();
                        moveVertical();
                        // Landing clamps the hero to half the screen height plus 32. A 320-pixel
                        // screen, for example, lands at y 192.
                        if (dropping && player[2] >= screenHeight / 2 + 32 && (player[7] >= 1 || player[3] != 2)) {
                            player[2] = screenHeight / 2 + 32;
                            dropping = false;
                            counters[2] = 0;
                            player[3] = 10;
                            applyState(player, 0);
                            moving = false;
                        }
                        updateHeroAnimation();
                        story.playDescent();
                    }
                }
                break;
            case 26:
                updateTransition();
                break;
            case 28:
                if (null == itemTable) {
                    // The loader is built from the opened resource before the static parse of the
                    // same path, so this order must be kept.
                    new TextLoader(openResource(getClass(), "/daoju.txt"));
                    itemTable = TextLoader.parse("/daoju.txt");
                }
                story.update();
                updateNpcAnimations();
                updateShop();
                updateCamera();
                scrollView(0);
                break;
            case 30:
                if (sceneAnimating && counters[45] < 6) {
                    counters[45]++;
                }
                updateMiniGame();
                break;
            case 32:
                scrollView(0);
                updateCredits();
                break;
            case 33:
                updateCamera();
                break;
            default:
                break;
        }
        // Runs for every state, including ones with no case of their own.
        sound.update(counters);
    }

    private void storeReturnScene() {
        if (guardKey3 != hashLookup(stringTable[3]) - keyOffset) {
            return;
        }
        story.sceneVars[8] = returnScene;
    }

    private void restoreMapAndScene() {
        if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) {
            return;
        }
        mapId = savedMapId;
        story.sceneVars[8] = returnScene;
    }

    // Tracks which NPC the player is standing next to
    private void checkNpcProximity() {
        if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) {
            return;
        }
        // Proximity is only tracked in zone 1, with no talk request queued and no dialog open.
        if (zoneType == 1 && null != npcs && talkRequest == 0 && !talking) {
            for (int i1 = 0; i1 < npcs.length; i1++) {
                if (npcs[i1][12] == 0 && !talkLocked) {
                    if (!nearNpc) {
                        // An NPC counts as near while the hero's span overlaps its 16-pixel span.
                        // For an NPC at x 100, that holds while playerRight is at least 100 and
                        // playerLeft is at most 115.
                        if (!effectActive && playerRight >= npcs[i1][1] && playerLeft <= npcs[i1][1] + 15) {
                            nearNpc = true;
                            talkNpc = npcs[i1][10];
                            npcIndex = i1;
                            // The first approach moves the NPC's slot 13 from 1 to 2, or from 3 to
                            // 4. Any other value is left as it is.
                            if (npcs[i1][13] == 1) {
                                npcs[i1][13] = 2;
                            } else if (npcs[i1][13] == 3) {
                                npcs[i1][13] = 4;
                            }
                        }
                    } else if (talkNpc == npcs[i1][10] && (playerRight < npcs[i1][1] || playerLeft > npcs[i1][1] + 15)) {
                        nearNpc = false;
                        talkNpc = -1;
                    }
                }
            }
        }
    }

    private void startNpcTalk() {
        if (checkAb != hashLookup(stringTable[2]) - keyOffset) {
            return;
        }
        talking = true;
        dialogMode = 0;
        talkRequest = 0;
        // eventArg is copied before the dialog loads. Callers that override eventArg must do so
        // before this call.
        counters[42] = eventArg;
        talkLocked = false;
        dialogText = (String[][]) null;
        // The script path is built from talkNpc. For example, talkNpc 5 reads "/t5talk.txt".
        new TextLoader(openResource(getClass(), "/t" + talkNpc + "talk.txt"));
        dialogText = TextLoader.parse("/t" + talkNpc + "talk.txt");
    }

    public final void loadEndingText() {
        if (guardKey19 != hashLookup(stringTable[19]) - keyOffset) {
            return;
        }
        dialogText = (String[][]) null;
        new TextLoader(openResource(getClass(), "/endts.txt"));
        dialogText = TextLoader.parse("/endts.txt");
    }

    private void loadTalkScript(int npc) {
        if (guardKey1 != hashLookup(stringTable[1]) - keyOffset) {
            return;
        }
        dialogText = (String[][]) null;
        // No "t" prefix here, so npc 3 reads "/3talk.txt".
        new TextLoader(openResource(getClass(), "/" + npc + "talk.txt"));
        dialogText = TextLoader.parse("/" + npc + "talk.txt");
    }

    private void syncQuestProgress() {
        if (guardKey13 != hashLookup(stringTable[13]) - keyOffset) {
            return;
        }
        // Progress is narrowed to short, so values outside -32768 to 32767 wrap.
        story.sceneVars[6] = (short) questProgress[5][1];
        story.sceneVars[7] = (short) questProgress[6][1];
        story.sceneVars[10] = (short) questProgress[7][1];
    }

    // Asks the story for the event at the current chapter and reacts to its type
    private void handleEvent() {
        if (checkAd != hashLookup(stringTable[11]) - keyOffset) {
            return;
        }
        syncQuestProgress();
        resetEventState();
        // Both fields are reset so a value from an earlier frame is never acted on. If they are
        // still -1 after the checks, no event applies.
        eventType = -1;
        eventArg = -1;
        // Events are only looked up in state 13, never in state 27.
        if (screenState == 13) {
            if (chapter != 0 && chapter != 4) {
                npcStates[5][2] = 11;
            } else {
                npcStates[5][2] = 10;
            }
            story.checkEvents(chapter);
            if (eventType == -1) {
                // Chapter 8's events serve as a fallback when the current chapter has none.
                story.checkEvents(8);
            }
            // A plain talk with no scripted event loads the NPC's own script in dialog mode 1.
            if (eventType == -1 && talkRequest == 1) {
                talking = true;
                loadTalkScript(talkNpc);
                talkRequest = 0;
                dialogMode = 1;
            }
            if (eventType == 0 && talkNpc == 1 && eventArg == 2) {
                questProgress[3][1] = 0;
            }
            if (story.flags[60] == -1) {
                for (int i1 = 0; i1 < npcStates.length; i1++) {
                    // Empty rows in npcStates are skipped.
                    if (npcStates[i1].length > 0) {
                        if (i1 != 5) {
                            if (npcStates[i1][1] == 12) {
                                npcStates[i1][1] = 1;
                            }
                        } else if (i1 == 5) {
                            if (chapter == 6) {
                                npcStates[i1][1] = 1;
                            } else {
                                npcStates[i1][1] = 12;
                            }
                        }
                    }
                    if (npcStates[1][2] == 6) {
                        npcStates[1][2] = 3;
                    }
                }
            }
            if (story.flags[4] == -1 && npcStates[3][2] == 5) {
                npcStates[3][2] = 2;
            }
            if (story.flags[67] == -1 && npcFrames[1] == 4) {
                npcFrames[1] = 0;
            }
            if (story.flags[68] == -1 && guardFrames[1] == 7) {
                guardFrames[1] = 3;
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
                npcFrames[1] = 9;
                story.flags[66] = -2;
                return;
            }
            if (eventType == 26) {
                challengeLevel = eventArg;
                // challengeLevel keeps the incoming eventArg. For levels above 0 the dialog uses
                // eventArg plus 1, so level 1 talks with argument 2.
                if (challengeLevel == 0) {
                    talkNpc = 5;
                    eventArg = 22;
                    npcFrames[1] = 0;
                } else {
                    talkNpc = 3;
                    if (eventArg == 1) {
                        guardFrames[1] = 3;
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
                story.choice = 0;
                startNpcTalk();
                confirmPending = true;
                confirmType = 0;
                return;
            }
            if (eventType == 30) {
                challengeLevel = 0;
                story.choice = 1;
                startNpcTalk();
                confirmPending = true;
                confirmType = 2;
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
                confirmType = 3;
                return;
            }
            if (eventType == 3) {
                startNpcTalk();
                battleMode = 1;
                questProgress[6][1] = 0;
                confirmPending = true;
                // Confirm type 6 applies only when flag 46 is already -2 from an earlier visit and
                // visitState is not 1. The flag is set to -2 either way.
                if (story.flags[46] == -2 && story.visitState != 1) {
                    confirmType = 6;
                } else {
                    confirmType = 5;
                    story.visitState = 0;
                }
                story.flags[46] = -2;
                return;
            }
            if (eventType == 4) {
                startNpcTalk();
                questProgress[6][1] = 0;
                return;
            }
            if (eventType == 20) {
                startNpcTalk();
                questProgress[5][1] = 0;
                story.flags[65] = -1;
                return;
            }
            if (eventType == 5) {
                if (npcStates[3][2] == 5) {
                    npcStates[3][2] = 2;
                }
                saveRequested = true;
                return;
            }
            if (eventType == 7) {
                questProgress[3][1]++;
                openMenu(3);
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
                openMenu(-1);
                promptText = null;
                promptText = "\u8d2d\u4e70\u548c\u8d60\u4e0e\u5f00\u542f";
                talkNpc = 1;
                eventArg = 9;
                startNpcTalk();
                return;
            }
            // Type 14 opens the shop directly. Every other type is handled in the else branch.
            if (eventType == 14) {
                screenState = 28;
                counters[1] = 5;
                shopMode = 2;
                menuCursor = 0;
                resetKeys();
                if (null == itemTable) {
                    new TextLoader(openResource(getClass(), "/daoju.txt"));
                    itemTable = TextLoader.parse("/daoju.txt");
                    return;
                }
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
                    questProgress[7][1]++;
                    return;
                }
                if (eventType == 23) {
                    battleMode = 0;
                    story.flags[19] = -2;
                    story.flags[54] = -2;
                    story.flags[51] = -2;
                    confirmPending = true;
                    confirmType = 4;
                    return;
                }
                if (eventType == 24) {
                    openMenu(9);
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
                    if (effectArg == 1 && story.flags[80] >= 0) {
                        story.flags[80] = -2;
                    }
                }
            }
        }
    }

    // Runs the actions queued by an event once its dialog has closed
    private void processPendingActions() {
        if (checkAd != hashLookup(stringTable[11]) - keyOffset) {
            return;
        }
        if (confirmPending && !talking) {
            // Confirm types 0 and 2 share one prompt and types 3 to 6 share another. Any other
            // type, 1 included, shows no prompt.
            if (confirmType != 0 && confirmType != 2) {
                if (confirmType >= 3 && confirmType <= 6) {
                    showPrompt("\u662f\u5426\u8fdb\u5165", 1);
                }
            } else {
                showPrompt("\u662f\u5426\u5f00\u59cb", 1);
            }
        }
        // Each pending action below waits until the dialog started by its event has closed.
        if (fightPending && !talking) {
            screenState = 26;
            story.mode = 3;
            fightPending = false;
            // A fight always advances the chapter and clears flag 66.
            chapter++;
            story.flags[66] = 0;
        }
        if (challengePending && !talking) {
            screenState = 26;
            // A challenge level above 2 still advances the chapter but leaves story.mode
            // unchanged.
            if (challengeLevel == 0) {
                story.mode = 1;
            } else if (challengeLevel == 1) {
                story.mode = 5;
            } else if (challengeLevel == 2) {
                story.mode = 6;
            }
            challengePending = false;
            chapter++;
        }
        if (minigamePending && !talking) {
            screenState = 26;
            if (challengeLevel == 0) {
                story.mode = 9;
                story.flags[62] = -1;
            } else if (challengeLevel == 1) {
                story.mode = 7;
            } else if (challengeLevel == 2) {
                story.mode = 8;
            }
            minigamePending = false;
        }
        // Battle mode 1 switches to state 2 and records the return position, but starts no battle
        // here.
        if (!talking && battlePending) {
            zoneType = 0;
            screenState = 2;
            if (battleMode == 0) {
                encounterIndex = 0;
                encounterSet = Math.abs(random.nextInt()) % 3 + 2;
                enemyGroup = encounterTable[encounterSet][encounterIndex];
                startBattle();
            } else if (battleMode == 2) {
                encounterIndex = 0;
                encounterSet = Math.abs(random.nextInt()) % 2 + 12;
                enemyGroup = encounterTable[encounterSet][encounterIndex];
                startBattle();
            }
            // The hero's x, y and map index are saved so the field can be restored after the
            // battle.
            returnPosition[0] = player[1];
            returnPosition[1] = player[2];
            returnPosition[2] = mapIndex;
        }
        // Runs every frame that passes the entry check, whether or not anything was pending.
        finishFrame();
    }
}
