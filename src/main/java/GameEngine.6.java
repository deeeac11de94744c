import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Game canvas that also runs as a Runnable. The methods below handle shop and gift menus,
 * per-scene keys and yes/no confirmations.
 */
public final class GameEngine extends Canvas implements Runnable
{
    public String message;

    public String statusText;

    public int[] columnHeights;

    public int boardWidth;

    public int footOffset;

    /**
     * counters[1] is the list cursor, counters[42] picks the talk line, and counters[64] is the
     * yes/no choice (0 or 1, flipped by the left and right keys).
     */
    public int[] counters;

    public int keyCode;

    public boolean keyHandled;

    public int[] playerState;

    /**
     * Item use raises this by 60 or 90 and caps it at 140. Confirming command 1 also sets it to
     * 140.
     */
    public int battleCount;

    public int lastPlayerY;

    public int heroHeight;

    public int lastKey;

    public int headLeft;

    public int[][] cardCounts;

    public Vector itemList;

    public int hits;

    public int offsetX;

    public int difficulty;

    public int frameCounter;

    public short[][] objects;

    public boolean moveLocked;

    public boolean isActing;

    public boolean frozen;

    public boolean canInteract;

    public boolean isBridge;

    public boolean bannerVisible;

    public boolean encounterFlag;

    public boolean confirming;

    public boolean done;

    public boolean isHeroDown;

    public boolean dialogOpen;

    public boolean goldShort;

    public boolean busy;

    public int screenId;

    public String[][] textTable;

    public int dialogIndex;

    public int actionType;

    public GameData gameData;

    public int menuMode;

    public int[][] priceTable;

    public int pendingKind;

    public int hoverIndex;

    public int[] levelBase;

    public int command;

    public int pendingScreen;

    public byte[] actionIds;

    public byte[] keyFlags;

    public int bestLevel;

    public int combo;

    private static String[] guardStrings;

    private static long guardOffset;

    private int checkState;

    private int checkCount;

    // Expected checksums; each method returns early when its check string does not match.
    private static long useItemGuard = 1335410065L;

    private static long keyInputGuard = -1042405006L;

    private static int busyStateGuard = 1788025160;

    private static long stateKeysGuard = 466737049L;

    /**
     * Acts on the item at counters[1], bestLevel units at a time. menuMode 0 buys, 1 uses, and 2
     * gives the item to actionType.
     */
    private void useSelectedItem() {
        if (useItemGuard != (checksum(guardStrings[3]) - guardOffset)) {
            return;
        }
        if (menuMode == 0) {
            // Once goldShort is set, purchases here do nothing until it is cleared again.
            if (!goldShort) {
                // The total price is the unit price times the count. With a price of 20 and
                // bestLevel 3, 60 is needed, and exactly 60 is enough.
                if (gameData.stats[8] >= priceTable[counters[1]][1] * bestLevel) {
                    cardCounts[counters[1]][1] += bestLevel;
                    gameData.stats[8] -= priceTable[counters[1]][1] * bestLevel;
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
            // items[0] is the row index into cardCounts.
            int[] items=(int[])itemList.elementAt(counters[1]);
            if (items[0]<3) {
                int[] card=cardCounts[items[0]];
                int i2=1;
                card[i2]=card[i2]-1;
                // Steps the cursor back when the last row's stock reaches zero, in case that row
                // is no longer listed after the rebuild. Row 0 is never stepped below.
                if (cardCounts[items[0]][1] <= 0 && counters[1] == itemList.size() - 1 && counters[1] > 0) {
                    counters[1]--;
                }
                buildShopList();
                
                if(items[0]<2){
                int i4=battleCount;
                // Items 0 and 1 add 60 and item 2 adds 90. For example, 100 + 60 = 160 is capped
                // to 140.
                battleCount=i4+1*60;
                }
                else{
                    int i4=battleCount;
                    battleCount=i4+1*90;
                    }        
                if(battleCount>140){
                    battleCount=140;
                }
            }
        }
        else if (menuMode == 2) {
            int[] items=(int[])itemList.elementAt(counters[1]);
            // Only items 0 to 4 can be given. Anything else shows a message and changes no stock.
            if (items[0]<5) {
                int[] card=cardCounts[items[0]];
                int i2=1;
                // Unlike use, giving removes bestLevel units at once.
                card[i2]=card[i2]-bestLevel;
                if (cardCounts[items[0]][1] <= 0 && counters[1] == itemList.size() - 1 && counters[1] > 0) {
                    counters[1]--;
                }
                buildShopList();
                // actionType 5 gets no gain in this chain. It is handled after the chain by the
                // items[0]==4 check.
                if(actionType == 5){
                    
                }
                else if(actionType==3){
                	if(items[0]<=1){
                		// The gain is 8 × multiplier × count. With multiplier 2 and bestLevel 3,
                		// that is 48.
                		gameData.stats[4]+=8*gameData.multiplier*bestLevel;
                		// The talk line is levelBase for the cheapest items, +1 for item 2 and +2
                		// for the others.
                		counters[42]=levelBase[this.actionType];
                		if(!bannerVisible){
                			setBannerType(-1);
                			message=null;
                			message="\u53a8\u5e08\u597d\u611f\u5ea6\u589e\u52a0"+8*gameData.multiplier*bestLevel;
                		}
                	}
                	else if(items[0]==2){
                		gameData.stats[4]+=12*gameData.multiplier*bestLevel;
                		counters[42]=levelBase[this.actionType]+1;
                		if(!bannerVisible){
                			setBannerType(-1);
                			message=null;
                			message="\u53a8\u5e08\u597d\u611f\u5ea6\u589e\u52a0"+12*gameData.multiplier*bestLevel;
                		}
                	}
                	else{
                		counters[42]=levelBase[this.actionType]+2;
                	}
                }
                else{
                    if(items[0]<2){
                        gameData.stats[2]+=8*gameData.multiplier*bestLevel;
                        counters[42]=levelBase[this.actionType];
                        if(!bannerVisible){
                            setBannerType(-1);
                            message=null;
                            message="\u72f1\u53cb\u597d\u611f\u5ea6\u589e\u52a0"+8*gameData.multiplier*bestLevel;
                        }
                    }
                    else{
                        if(items[0]==2){
                            gameData.stats[2]+=12*gameData.multiplier*bestLevel;
                            if(!bannerVisible){
                                setBannerType(-1);
                                message=null;
                                message="\u72f1\u53cb\u597d\u611f\u5ea6\u589e\u52a0"+12*gameData.multiplier*bestLevel;
                            }
                        }
                        else if(items[0]==3){
                            gameData.stats[2]+=16*gameData.multiplier*bestLevel;
                            if(!bannerVisible){
                                setBannerType(-1);
                                message=null;
                                message="\u72f1\u53cb\u597d\u611f\u5ea6\u589e\u52a0"+16*gameData.multiplier*bestLevel;
                            }
                        }
                        else if(items[0]==4){
                            gameData.stats[2]+=33*gameData.multiplier*bestLevel;
                            if(!bannerVisible){
                                setBannerType(-1);
                                message=null;
                                message="\u72f1\u53cb\u597d\u611f\u5ea6\u589e\u52a0"+33*gameData.multiplier*bestLevel;
                            }
                        }
                        // Items 2 to 4 all use the same line offset, +1. Their gains per unit are
                        // 12, 16 and 33.
                        counters[42]=levelBase[this.actionType]+1;
                    }
                }
                // Item 4 given at actionType 5 adds the count to stats[5] and 33 × multiplier ×
                // count to stats[3].
                if(items[0]==4&&actionType==5){
                    gameData.stats[5]+=bestLevel;
                    gameData.stats[3]+=33*gameData.multiplier*bestLevel;
                    if(!bannerVisible){
                        setBannerType(-1);
                        message=null;
                        message="\u72f1\u8b66\u597d\u611f\u5ea6\u589e\u52a0"+33*gameData.multiplier*bestLevel;
                    }
                    counters[42]=levelBase[this.actionType]+1;
                    // Events 79 and 80 are set to -2 only if their current state is non-negative.
                    // Negative states are left as they are.
                    if(gameData.eventStates[79]>=0){
                        gameData.eventStates[79]=-2;
                    }
                    if(gameData.eventStates[80]>=0){
                        gameData.eventStates[80]=-2;
                    }
                }
                else if(actionType==5){
                    counters[42]=levelBase[this.actionType];
                }
                
                isActing = true;
                dialogIndex = 0;
                // The table is cleared before the reload. The path is built from actionType, so
                // actionType 3 reads "/t3talk.txt".
                textTable = (String[][]) null;
                // The loader is built from the stream before readTable is called with the same
                // path. The new object itself is not kept.
                new TextLoader(openResource(getClass(), new StringBuffer().append("/t").append(this.actionType).append("talk.txt").toString()));
                textTable = TextLoader.readTable(new StringBuffer().append("/t").append(this.actionType).append("talk.txt").toString());	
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
        if (stateKeysGuard != (checksum(guardStrings[19]) - guardOffset)) {
            return;
        }
        if (gameData.sceneId == 0) {
            // isBridge makes this fire only once.
            if ((keyCode == 53 || keyCode == -5) && !isBridge && canInteract == true) {
                gameData.nextState = 33;
                isBridge = true;
                gameData.sceneVars[1] = 1;
            }
        } else if (gameData.sceneId == 1) {
            // progress[6] is only raised to 2, never lowered.
            if (gameData.progress[6] < 2 && (keyCode == 53 || keyCode == -5)) {
                gameData.progress[6] = 2;
            }
        } else if (gameData.sceneId == 4) {
            if (keyCode == 53 || keyCode == -5) {
                gameData.sceneVars[0] = 1;
            }
        } else if (gameData.sceneId == 5) {
            if (gameData.sceneVars[0] != 3 && !busy) {
                if (keyCode == 50 || keyCode == -1) {
                    // Each key press moves the offset by 5. It is blocked while sceneVars[0] is 3
                    // or the engine is busy.
                    gameData.offsets[2] -= 5;
                    done = true;
                    return;
                }
                if (keyCode == 56 || keyCode == -2) {
                    gameData.offsets[2] += 5;
                    done = true;
                    return;
                }
            }
        } else if (gameData.sceneId == 8) {
            if (!busy) {
                if (keyCode == 50 || keyCode == -1) {
                    startAction(0);
                    done = true;
                    return;
                }
                if (keyCode == 56 || keyCode == -2) {
                    if (moveLocked == false) {
                        // The down key leaves done false, while the up key sets it true.
                        playerState[3] = 9;
                        done = false;
                    }
                }
            }
        }
        else if(gameData.sceneId==9){
            if(keyCode==53||keyCode==-5){
                if(gameData.sceneVars[0]==0&&!busy){
                    gameData.confirmed=true;
                }
            }
        }
    }

    /**
     * The 2/8 keys change the count on screen 28. The confirm, cancel and left/right keys drive
     * the yes/no dialog.
     */
    private void handleKeyInput() {
        if (keyInputGuard != (checksum(guardStrings[5]) - guardOffset)) {
            return;
        }
        if (command == 7) {
            if (keyCode == 50 || keyCode == -1) {
                if (screenId == 28) {
                    if (menuMode == 0) {
                        bestLevel++;
                        // When buying, the count runs from 1 to 99 minus the stock, so stock stays
                        // at or below 99. With a stock of 95 it cycles 1 to 4.
                        if (bestLevel > 99 - cardCounts[counters[1]][1]) {
                            bestLevel = 1;
                        }
                    } else if (menuMode==2) {
                        bestLevel++;
                        // When giving, the count runs from 1 to the stock held.
                        if (bestLevel > cardCounts[columnHeights[0]][1]) {
                            bestLevel = 1;
                        }
                    }
                }
            } else if (keyCode == 56 || keyCode == -2) {
                if (screenId == 28) {
                    if (menuMode == 0) {
                        bestLevel--;
                        if (bestLevel < 1) {
                            bestLevel = 99 - cardCounts[counters[1]][1];
                        }
                    } else if (menuMode == 2) {
                        bestLevel--;
                        if (bestLevel < 1) {
                            bestLevel = cardCounts[columnHeights[0]][1];
                        }
                    }
                }
            }
        }

        if (keyCode == 53 || keyCode == -5 || keyCode == -6 || keyCode == -7) {
            // Key -7 always takes the "no" path, even when counters[64] is 0.
            if (counters[64]==0&&keyCode != -7) {

                if (command == 0 || command == 2) {
                    isHeroDown = true;
                } else if (command == 1) {
                    counters[45] = 0;
                    setBannerType(-100);
                    message = null;
                    message = "\u6e38\u620f\u4fdd\u5b58\u4e2d";
                    confirming = false;
                    frozen = true;
                    battleCount=140;
                   // A stats[0] of 2 triggers event 0, and 3 or more triggers event 1.
                   if(gameData.stats[0]==2){
                        this.triggerEvent((int)0);
                    }
                    if(gameData.stats[0]>=3){
                        this.triggerEvent((int)1);
                    }
                } else if (command >= 3 && command <= 6) {
                    encounterFlag = true;
                } else if (command == 7) {
                    useSelectedItem();
                }
				else if(command==15){
                    // Remembers the current screen before switching to 26.
                    pendingScreen=screenId;
                    screenId=26;
                    
                    gameData.sceneId=actionIds[counters[1]];
                    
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
                // "No" on command 0 clears one of events 70 to 72 by hoverIndex. Any hoverIndex
                // above 1 clears 72.
                if(hoverIndex==0){
                    gameData.eventStates[70] = 0;
                }
                else if(hoverIndex==1){
                    gameData.eventStates[71] = 0;
                }
                else{
                    gameData.eventStates[72] = 0;
                }
            } else if (command == 1) {
                counters[45] = 0;
                confirming = false;
                frozen = false;
                keyHandled = false;
            } else if(command==3||command==4){
            	if(command==3){
            		if(pendingKind!=2){
                			gameData.eventStates[19]=4;
                		}
                		else{
                		gameData.eventStates[51]=4;
                		}
            	}else{
            			gameData.eventStates[17]=0;
                		gameData.eventStates[18]=0;
            	}
            }else if (command == 5) {
            	gameData.eventStates[78] = 0;
			} else if (command == 6) {
				gameData.eventStates[46] = 0;
			} else if (command == 2) {
				gameData.pendingFlag = 0;
			} else if(command==30){
				triggerEvent(4);
				// The flag index is 4 + sceneId for scenes 0 and 1, and 3 + sceneId after that.
				// Scene 0 maps to 4, scenes 1 and 2 both map to 5, and scene 3 maps to 6.
				if((gameData.sceneId<=1&&keyFlags[4+gameData.sceneId]==1)||(gameData.sceneId>1&&keyFlags[3+gameData.sceneId]==1)){
					enterBusyState();
				}
			}
            // Both paths close the dialog and reset command to 0, so each confirmation acts only
            // once.
            confirming = false;
            counters[64]=0;
            counters[45] = 0;
            dialogOpen = false;
            command = 0;
            keyHandled = false;
        }

        else if (keyCode == 52 || keyCode == -3 || keyCode == 54 || keyCode == -4) {
            if (counters[64] == 1) {
                counters[64] = 0;
            }
            else
			{
                counters[64] = 1;
            }

        }

        // Cleared on every path, including keys that matched nothing.
        keyHandled = false;
    }

    /**
     * Closes the dialog, sets combo to 1 and marks the scene busy. Scene 1 sets no sceneVars[5].
     * Scene 2 and negative ids leave busy unchanged.
     */
    private void enterBusyState() {
        if (busyStateGuard != (checksum(guardStrings[14]) - guardOffset)) {
            return;
        }
        confirming = false;
        counters[45] = 0;
        combo = 1;
        if (gameData.sceneId == 0) {
            busy = true;
            gameData.sceneVars[5] = 12;
        }
        else if (gameData.sceneId == 1) {
            busy = true;
        }
        else if (gameData.sceneId == 3) {
            busy = true;
            gameData.sceneVars[5] = 14;
        }
        else if (gameData.sceneId >= 4) {
            busy = true;
            gameData.sceneVars[5] = 13;
        }
    }
}
