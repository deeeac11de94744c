/** Keys that take a new game to the prison area and walk its NPCs (helpers for the story tests). */
final class Prison {

    static GameEngine engine() {
        return Harness.engine;
    }

    /** Pages every open dialog with key 5. */
    static void closeDialogs() throws Exception {
        for (int i = 0; i < 60 && engine().dialogActive; i++) {
            Harness.press(53);
        }
    }

    /** New game from the main menu: the story, the climb of level 7, then the prison area. */
    static void enter() throws Exception {
        Harness.toMainMenu();
        Harness.press(-6);
        Harness.check("new-game story", Harness.state(32));
        Harness.press(48);
        for (int i = 0; i < 40 && engine().gameState != 13; i++) {
            Harness.press(53);
        }
        Harness.check("first level", Harness.state(13));
        closeDialogs();
        Harness.canvas.keyPressed(54);
        Harness.check("climbed", new Harness.Condition() {
            public boolean holds() {
                return engine().gameState != 13;
            }
        });
        Harness.canvas.keyReleased(54);
        for (int i = 0; i < 40 && !(engine().gameState == 13 && engine().areaType == 1 && !engine().dialogActive); i++) {
            Harness.press(53);
        }
        Harness.check("prison area", new Harness.Condition() {
            public boolean holds() {
                return engine().gameState == 13 && engine().areaType == 1 && !engine().dialogActive;
            }
        });
    }

    /** Walks to NPC row n and talks (key 5). */
    static void talk(final int n) throws Exception {
        if (!(engine().nearNpc && engine().actionType == n)) {
            final int key = engine().npcs[n][1] > engine().playerState[1] ? 54 : 52;
            Harness.canvas.keyPressed(key);
            Harness.check("next to npc " + n, new Harness.Condition() {
                public boolean holds() {
                    return engine().nearNpc && engine().actionType == n;
                }
            });
            Harness.canvas.keyReleased(key);
            Thread.sleep(200);
        }
        Harness.press(53);
    }

    /** Waits until the open prompt takes keys. */
    static void prompt() throws Exception {
        Harness.check("prompt", new Harness.Condition() {
            public boolean holds() {
                return engine().confirming && engine().values[45] == 6;
            }
        });
    }

    /** Answers the open yes/no prompt with key 5 (yes). */
    static void yes() throws Exception {
        prompt();
        Harness.press(53);
    }

    /** Talks to NPC 2 until item row 3 holds count. */
    static void collectItems(final int count) throws Exception {
        while (engine().cardCounts[3][1] < count) {
            final int next = engine().cardCounts[3][1] + 1;
            talk(2);
            Harness.check("item " + next, new Harness.Condition() {
                public boolean holds() {
                    return engine().cardCounts[3][1] == next && !engine().bannerVisible;
                }
            });
        }
    }

    /** Gives the first listed item to Xiao Li (NPC 6), count units, and pages the thanks. */
    static void give(final int count) throws Exception {
        talk(6);
        Harness.check("gift list", Harness.state(28));
        Harness.press(53);
        prompt();
        while (engine().bestLevel != count) {
            Harness.press(50);
        }
        Harness.press(53);
        Harness.check("thanks", new Harness.Condition() {
            public boolean holds() {
                return engine().dialogActive;
            }
        });
        closeDialogs();
    }
}
