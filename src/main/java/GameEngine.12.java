import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameEngine extends Canvas implements Runnable {
    public int[] tempValues;
    public String message;
    public String caption;
    public String hint;
    public String statusText;
    public String accountName;
    public int accountNumber;
    public int frameCount;
    public int currentLine;
    public int tickCount;
    public int stepCount;
    public GameMidlet midlet;
    public int lastKey;
    public int[] counters;
    public int[] timers;
    public Random random;
    public boolean refreshPending;
    public boolean refreshRequested;
    public int[] player;
    public int hitLeft;
    public int hitRight;
    public int columnCount;
    public int hitTop;
    public int originX;
    public int originY;
    public int depth;
    public int heightLimit;
    public int[][] itemTable;
    public int cameraY;
    public int cameraX;
    public int scrollMin;
    public int scrollMax;
    public int groundRow;
    public int mapWidth;
    public short[][] tileMap;
    public boolean jumping;
    public boolean dialogOpen;
    public boolean eventActive;
    public boolean eventDone;
    public boolean eventShown;
    public boolean fadePending;
    public boolean eventBlocked;
    public boolean guardVisible;
    public boolean atExit;
    public byte[][][] mapLayers;
    public int gameState;
    public int subState;
    public int inputLocked;
    public int[][] actors;
    public int speechId;
    public int speakerId;
    public GameData gameData;
    public int room;
    public int[] roomFlags;
    public int speechTimer;
    public int doorState;
    public int eventVariant;
    public int menuIndex;
    public int menuTop;
    public int menuCount;
    public int[] savedValues;
    public int eventId;
    public int pendingEvent;
    public int messageX;
    public int messageY;
    public int messageWidth;
    public int messageHeight;
    public int scriptIndex;
    public int scriptPos;
    public byte[][] dialogScripts;
    public byte[] unlockFlags;
    public int purchaseId;
    public int purchaseState;
    public byte[] purchased;
    public int returnState;
    public SmsSender smsSender;
    public String[] smsTarget;
    public String[] registerTarget;
    public int smsChannel;
    public int activationCount;
    public int confirmPending;
    public int spawnY;
    // Integrity check data: each method returns early when its stored value no longer matches.
    private static String[] checksumKeys;
    private static long checksumBase;
    private int checksumState;
    private static long checksum1 = 1292715606;
    private static long checksum3 = 1335410065;
    private static long checksum5 = -1042405006;
    private static int checksum6 = -1357843586;
    private static long checksum7 = 330786884;
    private static int checksum8 = 1335410065;
    private static long checksum9 = -157039901;
    private static long checksum11 = 19526;
    private static int checksum12 = -270746416;
    private static long checksum13 = -1538990270;
    private static int checksum16 = 1292715606;
    private static long checksum17 = 163930757;
    private static int checksum18 = 325837835;
    private static long checksum19 = 466737049;

    // Advances the running scripted event step by step.
    private void updateEvent() {
        if (checksum19 != checksumOf(checksumKeys[19]) - checksumBase) {
            return;
        }
        if (eventActive && !dialogOpen && !eventBlocked) {
            if (eventId != 1 && eventId != 2 && eventId != 22) {
                if (eventId == 4) {
                    if (counters[47] == 0) {
                        if (countUp(counters, 48, 8)) {
                            speakerId = 5;
                            speechId = 12;
                            showSpeech();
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
                        player[2] = groundRow * 16 - 32;
                        moveActor(5, 2);
                        if (player[1] <= 192) {
                            walkPlayer(2);
                        } else {
                            player[3] = 0;
                        }
                        if (actors[1][1] > cameraX + 128 && player[1] > 192) {
                            counters[47] = 3;
                            speakerId = 5;
                            speechId = 13;
                            showSpeech();
                            return;
                        }
                        return;
                    }
                    if (counters[47] != 3) {
                        if (counters[47] == 4) {
                            if (countUp(counters, 48, 10)) {
                                speakerId = 5;
                                speechId = 17;
                                showSpeech();
                                counters[47] = 5;
                                return;
                            }
                            return;
                        }
                        if (counters[47] == 5 && countUp(counters, 48, 10)) {
                            itemTable[7][1]++;
                            gameState = 2;
                            inputLocked = 1;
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
                    inputLocked = 0;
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
                                currentLine = dialogScripts[scriptIndex][scriptPos];
                                loadScriptLine();
                                return;
                            }
                        }
                        return;
                    }
                    if (eventId == 8) {
                        if (counters[47] == 0) {
                            if (countUp(counters, 48, 10)) {
                                speakerId = 5;
                                speechId = 18;
                                showSpeech();
                                counters[47] = 1;
                                return;
                            }
                            return;
                        }
                        if (counters[47] == 1) {
                            walkPlayer(3);
                            if (player[1] >= 1136) {
                                counters[47] = 2;
                                player[3] = 0;
                                eventActive = false;
                                actors[5][12] = -1;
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
                        if (countUp(counters, 48, 10)) {
                            speakerId = 5;
                            if (eventId == 10) {
                                speechId = 25;
                            } else if (eventId == 20) {
                                speechId = 24;
                            }
                            showSpeech();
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
                    inputLocked = 0;
                    scriptPos = 0;
                    if (eventId == 10) {
                        scriptIndex = 11;
                    } else if (eventId == 20) {
                        scriptIndex = Math.abs(random.nextInt()) % 3 + 15;
                    }
                }
                currentLine = dialogScripts[scriptIndex][scriptPos];
                gameState = 2;
            } else {
                if (counters[47] == 0) {
                    savedValues[0] = actors[5][1];
                    actors[5][1] = cameraX + 128;
                    counters[47] = 1;
                    actors[5][13] = 100;
                    return;
                }
                if (counters[47] == 1) {
                    moveActor(5, 2);
                    if (actors[5][1] <= player[1] + 36) {
                        actors[5][3] = 0;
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
                        showSpeech();
                        counters[47] = 3;
                        return;
                    }
                    if (counters[47] == 3) {
                        if (eventId == 1) {
                            counters[48]++;
                            if (counters[48] >= 15) {
                                actors[5][4] = 1;
                                moveActor(5, 3);
                                if (actors[5][1] >= cameraX + 128 + 16) {
                                    actors[5][3] = 0;
                                    actors[5][5] = 0;
                                    actors[5][1] = savedValues[0];
                                    eventActive = false;
                                    counters[47] = 0;
                                    eventId = 0;
                                    actors[5][4] = 0;
                                    actors[5][13] = 0;
                                    if (eventVariant == 3) {
                                        fadePending = true;
                                        return;
                                    }
                                }
                            }
                        } else {
                            counters[48]++;
                            if (counters[48] >= 12) {
                                inputLocked = 0;
                                gameState = 2;
                                currentLine = 9;
                                if (eventId == 22) {
                                    pendingEvent = 10;
                                    return;
                                }
                                pendingEvent = 1;
                                return;
                            }
                        }
                    } else if (counters[47] == 4) {
                        walkPlayer(4);
                        actors[5][13] = 100;
                        moveActor(5, 4);
                        if (actors[5][1] >= 464) {
                            counters[47] = 5;
                            speakerId = 5;
                            speechId = 9;
                            showSpeech();
                            player[3] = 0;
                            actors[5][3] = 0;
                            actors[5][4] = 0;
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
                            showSpeech();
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
                            currentLine = dialogScripts[scriptIndex][scriptPos];
                            loadScriptLine();
                            inputLocked = 0;
                            return;
                        }
                    } else if (counters[47] == 8) {
                        if (!dialogOpen) {
                            counters[48]++;
                        }
                        if (counters[48] == 11) {
                            speakerId = 6;
                            speechId = 6;
                            showSpeech();
                            counters[48] = 12;
                            return;
                        }
                        if (counters[48] >= 22) {
                            counters[47] = 9;
                            return;
                        }
                    } else if (counters[47] == 9) {
                        if (countUp(counters, 48, 10)) {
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
                                showSpeech();
                            }
                            showSpeech();
                            counters[47] = 10;
                            return;
                        }
                    } else if (counters[47] == 10) {
                        if (counters[48] == 0) {
                            this.message = null;
                            if (eventId == 22) {
                                if (eventVariant == 1) {
                                    gameData.stats[3] += 10;
                                    this.message = "\u72f1\u8b66\u597d\u611f\u589e\u52a010";
                                } else {
                                    gameData.stats[3] += 20;
                                    this.message = "\u72f1\u8b66\u597d\u611f\u589e\u52a020";
                                }
                            } else {
                                itemTable[6][1] = 1;
                                this.message = "\u83b7\u5f97\u9879\u94fe";
                            }
                            showMessage(-1);
                        }
                        if (countUp(counters, 48, 15)) {
                            gameState = 2;
                            return;
                        }
                    }
                }
            }
        }
    }

    private void fadeThenStep(int step) {
        if (checksum19 != checksumOf(checksumKeys[19]) - checksumBase) {
            return;
        }
        counters[50] = 1;
        counters[25]++;
        if (counters[25] * 2 >= 40) {
            counters[47] = step;
            counters[48] = 0;
        }
    }

    private void fadeThenDialog(int step, int nextLock) {
        if (checksum13 != checksumOf(checksumKeys[13]) - checksumBase) {
            return;
        }
        counters[50] = 1;
        counters[25]++;
        if (counters[25] * 2 >= 40) {
            counters[47] = step;
            counters[48] = 0;
            gameState = 2;
            this.inputLocked = nextLock;
        }
    }

    // Sets up the event queued in pendingEvent.
    private void startPendingEvent() {
        if (checksum3 != checksumOf(checksumKeys[3]) - checksumBase) {
            return;
        }
        if (pendingEvent != 1 && pendingEvent != 10) {
            if (pendingEvent != 2 && pendingEvent != 9) {
                if (pendingEvent != 3 && pendingEvent != 11) {
                    if (pendingEvent == 4) {
                        inputLocked = 1;
                        counters[51] = 2;
                        eventActive = true;
                        eventId = 4;
                        counters[47] = 2;
                        player[1] = -40;
                        player[2] = spawnY - 16;
                        actors[1][13] = 100;
                        actors[2][13] = 100;
                        actors[5][13] = 100;
                    } else if (pendingEvent == 5) {
                        player[0] = 1;
                    } else if (pendingEvent != 6) {
                        if (pendingEvent == 7) {
                            eventId = 5;
                            counters[47] = 8;
                            eventActive = true;
                            inputLocked = 1;
                        } else if (pendingEvent == 8) {
                            eventId = 8;
                            inputLocked = 1;
                            eventActive = true;
                            for (int index = 0; index < actors.length; index++) {
                                if (index != 0 && index != 5) {
                                    actors[index][12] = -1;
                                }
                            }
                            actors[5][1] = 992;
                            player[1] = 960;
                            cameraX = player[1] - 32;
                        }
                    }
                } else {
                    inputLocked = 1;
                    counters[51] = 1;
                    eventActive = true;
                    if (pendingEvent == 3) {
                        eventId = 2;
                    } else {
                        eventId = 22;
                    }
                    counters[47] = 8;
                    actors[5][12] = -1;
                    eventDone = false;
                    dialogOpen = false;
                    eventShown = false;
                }
            } else {
                inputLocked = 1;
                counters[51] = 1;
                eventActive = true;
                if (pendingEvent == 2) {
                    eventId = 2;
                } else {
                    eventId = 22;
                }
                counters[47] = 6;
                actors[5][12] = -1;
                eventDone = false;
                dialogOpen = false;
                eventShown = false;
            }
        } else {
            inputLocked = 1;
            counters[51] = 1;
            eventActive = true;
            if (pendingEvent == 1) {
                eventId = 2;
            } else {
                eventId = 22;
            }
            counters[47] = 4;
            actors[5][12] = 0;
            actors[5][1] = -48;
            player[1] = -90;
            actors[5][2] = player[2];
            actors[5][4] = 1;
            for (int index = 0; index < actors.length; index++) {
                if (index != 5) {
                    actors[index][12] = -1;
                }
            }
        }
        if (pendingEvent != 5 || pendingEvent == 5 && subState == 0) {
            pendingEvent = 0;
        }
    }

    // Moves an actor horizontally in its facing direction and marks it as walking.
    private void moveActor(int actor, int speed) {
        if (checksum8 != checksumOf(checksumKeys[8]) - checksumBase) {
            return;
        }
        if (actors[actor][4] == 0) {
            actors[actor][1] -= speed;
        } else {
            actors[actor][1] += speed;
        }
        actors[actor][3] = 1;
    }

    // Handles the door positions that move the player to another part of the map.
    private void checkDoors() {
        if (checksum6 != checksumOf(checksumKeys[6]) - checksumBase) {
            return;
        }
        if (roomFlags[room] == 1 || room == 7) {
            if (player[4] == 1 && player[1] >= 1036 && player[1] < 1056) {
                if (!eventActive) {
                    eventActive = true;
                    counters[54] = 1;
                }
                counters[53]++;
                counters[50] = 2;
                if (counters[53] >= 6) {
                    scrollMax = mapWidth * 16 - 16;
                    scrollMin = scrollMax - 128;
                    player[1] = scrollMin + 8;
                    player[2] = 160;
                    counters[53] = 0;
                    counters[50] = 0;
                    if (counters[54] == 1) {
                        eventActive = false;
                        counters[54] = 0;
                    }
                }
            } else if (player[4] == 0 && player[1] < 1116 && player[1] >= 1104 && doorState != 1) {
                counters[53]++;
                counters[50] = 2;
                if (counters[53] >= 6) {
                    scrollMax = 1056;
                    scrollMin = 0;
                    player[1] = 1048;
                    player[2] = 176;
                    counters[53] = 0;
                    counters[50] = 0;
                    if (counters[54] == 1) {
                        eventActive = false;
                        counters[54] = 0;
                    }
                }
            }
            if (room == 6 && !eventActive) {
                if (player[1] >= 1184) {
                    atExit = true;
                    return;
                }
                atExit = false;
            }
        }
    }

    public final void restartLevel() {
        if (checksum16 != checksumOf(checksumKeys[16]) - checksumBase) {
            return;
        }
        gameData.resetStage();
        gameState = 2;
        counters[1] = 0;
        inputLocked = 1;
    }

    private void checkRestart() {
        if (checksum18 != checksumOf(checksumKeys[18]) - checksumBase) {
            return;
        }
        if (room == 7 && !eventActive && countUp(timers, 0, 4)) {
            restartLevel();
        }
    }

    private void checkFade() {
        if (checksum18 != checksumOf(checksumKeys[18]) - checksumBase) {
            return;
        }
        if (fadePending) {
            eventActive = true;
            counters[50] = 1;
            counters[25]++;
            if (counters[25] * 2 >= 40) {
                counters[48] = 0;
                gameState = 16;
                midlet.setScreen(0);
                setScene(2);
                counters[50] = 0;
                fadePending = false;
                eventActive = false;
            }
        }
    }

    public final boolean overlapsPlayer(int left, int right, int top, int bottom) {
        if (checksum7 != checksumOf(checksumKeys[7]) - checksumBase) {
            return false;
        }
        if (hitLeft < right && hitRight > left && player[2] > top && hitTop < bottom) {
            return true;
        }
        return false;
    }

    public final void restorePosition() {
        if (checksum11 != checksumOf(checksumKeys[11]) - checksumBase) {
            return;
        }
        player[1] = gameData.savedX;
        player[2] = gameData.savedY;
        cameraX = gameData.savedCameraX;
        jumping = false;
        counters[2] = 0;
    }

    private void syncEventFlag() {
        if (checksum17 != checksumOf(checksumKeys[17]) - checksumBase) {
            return;
        }
        if (eventActive) {
            gameData.stats[17] = 1;
            return;
        }
        gameData.stats[17] = 0;
    }

    private void clearActorMarks() {
        if (checksum13 != checksumOf(checksumKeys[13]) - checksumBase) {
            return;
        }
        for (int index = 0; index < actors.length; index++) {
            actors[index][16] = 0;
        }
    }

    public final void refresh() {
        if (checksum8 != checksumOf(checksumKeys[8]) - checksumBase) {
            return;
        }
        if (refreshPending || refreshRequested || counters[54] != 0 && gameState != 13) {
            resetView();
            refreshRequested = false;
        }
        updateCamera();
    }

    private void initSms() {
        if (checksum9 != checksumOf(checksumKeys[9]) - checksumBase) {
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
        if (checksum5 != checksumOf(checksumKeys[5]) - checksumBase) {
            return;
        }
        this.smsChannel = channel;
        smsTarget = midlet.getSmsTarget(this.smsChannel);
        smsSender.send(smsTarget[1],
                new StringBuffer().append(smsTarget[0]).append(midlet.getChannelCode()).append(" ").append(code).append(" ").append("0")
                .append(item + 1).append(" Z600").toString(), null);
    }

    private void sendRegisterSms() {
        if (checksum3 != checksumOf(checksumKeys[3]) - checksumBase) {
            return;
        }
        registerTarget = midlet.getRegisterTarget();
        String s;
        String s1 = (s = new Codec().encode(new StringBuffer().append("58 029 ").append(accountName).append(" ").append(accountNumber).toString()))
                .substring(0, 2);
        String s2 = s.substring(s.length() - 2, s.length());
        String s3 = new StringBuffer().append(s1).append(s2).toString();
        smsSender.send(registerTarget[1],
                new StringBuffer().append(registerTarget[0]).append(" 58 029 ").append(accountName).append(" ").append(accountNumber).append(" ")
                .append(s3).append("#Z600").toString(), null);
    }

    private void sendSms(int item) {
        if (checksum7 != checksumOf(checksumKeys[7]) - checksumBase) {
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
        if (activationCount == 0 || activationCount == 1) {
            sendPurchaseSms(2, item, "01");
        }
    }

    // Sends the second activation message once the first one has been confirmed.
    private void resendActivation() {
        if (checksum8 != checksumOf(checksumKeys[8]) - checksumBase) {
            return;
        }
        if (purchaseId == 0 && activationCount == 1 && purchaseState == 4 && confirmPending == 1) {
            sendPurchaseSms(2, purchaseId, "01");
            purchaseState = 1;
        }
    }

    private void openPurchase(int itemId) {
        if (checksum1 != checksumOf(checksumKeys[1]) - checksumBase) {
            return;
        }
        if ((itemId == 2 || itemId != 5 && purchased[itemId] == 0 || itemId == 4 || itemId == 5) && (itemId != 4
                || itemId == 4 && (gameData.chapter <= 1 && purchased[gameData.chapter + 4] == 0 || gameData.chapter > 1 && purchased[gameData.chapter + 3] == 0))) {
            if (itemId == 3) {
                returnState = gameState;
            }
            gameState = 30;
            purchaseState = 0;
            confirmPending = 1;
            if (itemId == 5) {
                purchaseState = 1;
                sendSms(5);
            }
            this.purchaseId = itemId;
            preparePurchaseMenu();
            midlet.onPurchaseStart();
        }
    }

    public final void onSmsResult(boolean success) {
        if (checksum12 != checksumOf(checksumKeys[12]) - checksumBase) {
            return;
        }
        if (purchaseState == 1) {
            if (success) {
                purchaseState = 3;
                if (purchaseId != 4) {
                    if (purchaseId == 0) {
                        activationCount++;
                        if (activationCount == 1) {
                            purchaseState = 4;
                        } else if (activationCount == 2) {
                            purchased[purchaseId] = 1;
                        }
                    } else {
                        purchased[purchaseId] = 1;
                    }
                } else if (gameData.chapter <= 1) {
                    purchased[4 + gameData.chapter] = 1;
                } else {
                    purchased[3 + gameData.chapter] = 1;
                }
                if (purchaseId == 1) {
                    gameData.bonusLevel = 2;
                    if (itemTable[2][1] <= 97) {
                        itemTable[2][1] += 2;
                    }
                    if (itemTable[3][1] <= 97) {
                        itemTable[3][1] += 2;
                    }
                    if (itemTable[4][1] <= 97) {
                        itemTable[4][1] += 2;
                    }
                } else if (purchaseId == 2) {
                    gameData.stats[8] += 5000;
                    if (gameData.stats[8] >= 99999) {
                        gameData.stats[8] = 99999;
                    }
                    if (itemTable[2][1] <= 97) {
                        itemTable[2][1] += 2;
                    }
                    if (itemTable[3][1] <= 97) {
                        itemTable[3][1] += 2;
                    }
                    if (itemTable[4][1] <= 97) {
                        itemTable[4][1] += 2;
                    }
                } else if (purchaseId == 3) {
                    for (int index = 0; index < unlockFlags.length; index++) {
                        unlockFlags[index] = 0;
                    }
                }
                try {
                    if (purchaseId == 2 || purchaseId == 1) {
                        saveRecord(0, 0);
                        return;
                    }
                    if (purchaseId != 3) {
                        saveRecord(1, 0);
                        return;
                    }
                    if (purchaseId != 5) {
                        saveRecord(2, 0);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            purchaseState = 2;
        }
    }
}
