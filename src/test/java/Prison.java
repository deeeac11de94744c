/** Keys that take a new game to the prison area and walk its NPCs (helpers for the story tests). */
final class Prison {

    static GameEngine engine() {
        return Harness.engine;
    }

    /**
     * Pages every open dialog with key 5, each press once the box stands open: a press while the
     * box closes reaches the field and opens the column of a near NPC.
     */
    static void closeDialogs() throws Exception {
        for (int i = 0; i < 60 && engine().dialogActive; i++) {
            Harness.waitFor(new Harness.Condition() {
                public boolean holds() {
                    return !engine().dialogActive || engine().counters[41] == 6;
                }
            }, 2000);
            if (engine().dialogActive) {
                Harness.press(53);
            }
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

    /** The story's start: the vendor's talk, then the guard's nails job played back to the field. */
    static void guardsJob() throws Exception {
        talk(1);
        closeDialogs();
        talk(5);
        closeDialogs();
        Harness.check("guard's job", Harness.state(25));
        play();
        Harness.check("field", Harness.state(13));
    }

    /** Puts the story where it stands once the chapters before chapter have been played. */
    static void chapter(final int chapter, final int[] doneFlags) {
        engine().chapter = chapter;
        for (int i = 0; i < doneFlags.length; i++) {
            engine().player.flags[doneFlags[i]] = -1;
        }
    }

    /** Walks to NPC row n, opens its action column with key 5 and takes its first icon, talk. */
    static void talk(final int n) throws Exception {
        choose(n, 0);
    }

    /** Walks to NPC row n, opens its action column and takes the icon in row (8 moves down). */
    static void choose(final int n, final int row) throws Exception {
        column(n);
        for (int i = 0; i < row; i++) {
            Harness.press(56);
        }
        Harness.press(53);
    }

    /** Walks to NPC row n and opens its action column (key 5). */
    static void column(final int n) throws Exception {
        if (!(engine().nearNpc && engine().talkNpc == n)) {
            final int key = engine().npcs[n][1] > engine().playerState[1] ? 54 : 52;
            Harness.canvas.keyPressed(key);
            // The walk across the whole area takes about 30 s.
            final boolean near = Harness.waitFor(new Harness.Condition() {
                public boolean holds() {
                    return engine().nearNpc && engine().talkNpc == n;
                }
            }, 60000);
            Harness.canvas.keyReleased(key);
            if (!near) {
                throw new AssertionError("next to npc " + n + " not reached");
            }
            Thread.sleep(200);
        }
        Harness.press(53);
        Harness.check("column of npc " + n, new Harness.Condition() {
            public boolean holds() {
                return engine().actionColumnOpen;
            }
        });
    }

    /** Waits until the open prompt takes keys. */
    static void prompt() throws Exception {
        Harness.check("prompt", new Harness.Condition() {
            public boolean holds() {
                return engine().confirming && engine().counters[45] == 6;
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
        while (engine().itemStock[3][1] < count) {
            final int next = engine().itemStock[3][1] + 1;
            talk(2);
            Harness.check("item " + next, new Harness.Condition() {
                public boolean holds() {
                    return engine().itemStock[3][1] == next && !engine().bannerVisible;
                }
            });
        }
    }

    /**
     * Gives the first listed item to Xiao Li (NPC 6) through the give icon of her column, count
     * units, and pages the thanks.
     */
    static void give(final int count) throws Exception {
        choose(6, 1);
        Harness.check("gift list", Harness.state(28));
        Harness.press(53);
        prompt();
        while (engine().quantity != count) {
            Harness.press(50);
        }
        Harness.press(53);
        Harness.check("thanks", Harness.DIALOG);
        closeDialogs();
    }

    /** Plays the running mini-game with its keys until its result shows. */
    static void play() throws Exception {
        final GameEngine e = engine();
        final GameData d = e.player;
        final long end = System.currentTimeMillis() + 90000;
        while (d.status != 2 && e.gameState == 25 && System.currentTimeMillis() < end) {
            if (e.confirming || e.dialogActive) {
                Thread.sleep(100);
                Harness.press(53);
            } else if (d.typeIndex == 5 || d.typeIndex == 6) {
                // The catcher follows the plate or the bread.
                if (d.offsets[2] > d.offsets[1] + 4) {
                    Harness.press(50);
                } else if (d.offsets[2] < d.offsets[1] - 4) {
                    Harness.press(56);
                } else {
                    Thread.sleep(100);
                }
            } else if (d.typeIndex == 8) {
                Harness.press(50);
            } else if (d.typeIndex == 7) {
                // Power builds while 5 is held and lifts on release.
                Harness.hold(53, 2000);
                Thread.sleep(1600);
            } else if (d.typeIndex == 3) {
                final int[] hole = new int[1];
                if (Harness.waitFor(new Harness.Condition() {
                    public boolean holds() {
                        hole[0] = moleHole();
                        return hole[0] >= 0;
                    }
                }, 1000)) {
                    Harness.press(49 + hole[0]);
                }
            } else {
                Harness.press(53);
            }
        }
    }

    private static int moleHole() {
        try {
            final java.lang.reflect.Field f = GameData.class.getDeclaredField("target");
            f.setAccessible(true);
            return f.getInt(engine().player);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }
}
