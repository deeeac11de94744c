import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Player data and the mini-games. Holds the stats, affinity levels and story flags that the save
 * code writes and reads, picks the story event for the NPC being talked to, and runs and draws the
 * ten mini-games of state 25 (0 wash dishes, 1 nails, 2 gambling, 3 whack-a-mole, 4 chop wood,
 * 5 catch plates, 6 catch bread, 7 weightlifting, 8 dodgeball, 9 basketball).
 */
public final class GameData
{

    public GameEngine engine;
    // [0] day counter, [2] cellmate, [3] guard and [4] chef affinity points, [5] count of item 4
    // given to the guard, [8] money, [10] ending selector, [17] mirror of the engine's scripted
    // event flag, [18] mini-game points, [19] mini-games won, [20] mini-games played.
    public int[] stats;
    public int minigamePoints;
    public int minigamesWon;
    public int minigamesPlayed;
    // Affinity levels 0..9. Level n of a row runs from levelStart[row][n] points for
    // levelGoal[row][n] points. Row 0 is the guard, row 1 the cellmate and row 2 the chef.
    public int guardLevel;
    public int cellmateLevel;
    public int chefLevel;
    public int[][] levelStart;
    public int[][] levelGoal;
    // Gain factor for gifts and mini-game rewards; 4 once the four-fold affinity purchase is owned.
    public int multiplier;
    public int bonusLevel;
    // Story event table, saved as 81 shorts: -1 done, -2 pending, 0 off, other values sub-states.
    public short[] flags;
    // Index of the current mini-game (see the class comment).
    public int typeIndex;
    public int[] imageCounts;
    // Field position of the hero before the mini-game, put back by the engine's restorePosition.
    public int savedX;
    public int savedY;
    public int savedCameraX;
    // Mini-game state: 2 once the game is over (no help popup then).
    public int status;
    // 1 while the closing of a finished mini-game is shown; closing it leaves the stage.
    public int gameOver;
    // Input written by the engine's key handlers: sceneVars[0] phase (1 chop, 3 over),
    // sceneVars[1] wash stroke, sceneVars[5] frames per automatic action; sceneVars[6], [7], [10]
    // and [8] are item counts and the return scene kept by the engine.
    public int[] sceneVars;
    public int scrubTimer;
    public int[] offsets;
    // phases[6] is the hammer of game 1: 2 strike, 1 lifting, 0 ready.
    public int[] phases;
    public boolean confirmed;
    public boolean actionHeld;
    public int[] actionState;
    public int pendingFlag;
    public int choice;
    public int visitState;
    // Per-stage scratch values, cleared by the engine at every level start.
    public int[] counters;

    // Frames a game lasts (the clock shows tenths as seconds), and the successes it needs to win.
    private static final int[] TIME_LIMITS = {200, 200, 0, 200, 200, 200, 200, 0, 200, 0};
    private static final int[] GOALS = {4, 6, 3, 10, 6, 5, 5, 3, 0, 5};
    // {chapter, npc, flag, flag that must be done first (-1 none), event type, event argument}.
    // A flagged event runs once (its flag goes from 0 to -1); an event without a flag (-1) runs
    // on every talk. Chapter 8 holds the events shared by every chapter.
    // The jobs that a challenge opens mark flags 67 (nails) and 68 (plates), and buying and
    // giving (event 25) flag 60, as the engine reads them. A fight or a challenge ends a chapter.
    private static final short[][] EVENTS = {
        {0, 1, 1, -1, 0, 0},
        {0, 5, 67, 1, 26, 0},
        {1, 5, 3, -1, 1, 21},
        {1, 0, 71, -1, 27, 18},
        // Fights: 是否进入 leads into a battle level and back to the prison area.
        {1, 2, 19, -1, 2, 24},
        {2, 3, 68, -1, 26, 1},
        {2, 6, 51, -1, 2, 23},
        {3, 3, 6, -1, 26, 2},
        {3, 2, 17, -1, 23, 0},
        {4, 1, 8, -1, 0, 1},
        {4, 5, 13, 8, 26, 0},
        {5, 1, 9, -1, 0, 2},
        {5, 3, 14, 9, 26, 1},
        {6, 1, 10, -1, 0, 3},
        {6, 5, 15, 10, 1, 21},
        {7, 1, 11, -1, 0, 4},
        // The old prisoner's last word; then the hero walks out (the ending).
        {7, 0, 12, 11, 0, 14},
        {8, 1, 60, -1, 25, 9},
        // The old prisoner asks to save for the night and the inmate with the map hands over item 3.
        {8, 0, -1, -1, 5, 0},
        {8, 2, -1, -1, 7, 0}
    };

    private boolean fromList;
    private int timer;
    private int score;
    private int misses;
    private int rounds;
    private int target;
    private int anim;
    private int autoTimer;
    private int resultTimer;
    private boolean won;
    private boolean keyWasHeld;
    private int[] dice;

    public GameData(final GameEngine engine) {
        super();
        this.engine = engine;
        this.stats = new int[21];
        this.flags = new short[81];
        this.multiplier = 1;
        this.levelStart = new int[3][10];
        this.levelGoal = new int[3][10];
        for (int row = 0; row < 3; row++) {
            for (int level = 0; level < 10; level++) {
                this.levelGoal[row][level] = 40 * (level + 1);
                if (level > 0) {
                    this.levelStart[row][level] = this.levelStart[row][level - 1] + this.levelGoal[row][level - 1];
                }
            }
        }
        // Images per game in /smallgameN.bin. Games 6 and 8 use the sets of 5 and 9.
        this.imageCounts = new int[] {4, 4, 2, 4, 4, 4, 0, 4, 0, 4};
        this.sceneVars = new int[12];
        this.offsets = new int[4];
        this.phases = new int[8];
        this.actionState = new int[1];
        this.counters = new int[8];
        this.dice = new int[2];
    }

    /* ── Stats and story ─────────────────── */

    // Each frame in the prison area and in the shop: the affinity levels follow the points (a new
    // game zeroes the points but not the saved levels).
    public final void update() {
        this.guardLevel = this.levelOf(0, this.stats[3]);
        this.cellmateLevel = this.levelOf(1, this.stats[2]);
        this.chefLevel = this.levelOf(2, this.stats[4]);
    }

    private int levelOf(final int row, final int points) {
        int level = 0;
        while (level < 9 && points - this.levelStart[row][level] >= this.levelGoal[row][level]) {
            level++;
        }
        return level;
    }

    /**
     * Marks the NPCs that have an event in this chapter and, when the player talks to one of them,
     * hands the event to the engine through eventType and eventArg.
     */
    public final void checkEvents(final int chapter) {
        for (int i = 0; i < EVENTS.length; i++) {
            final short[] event = EVENTS[i];
            if (event[0] != chapter || !this.isOpen(event)) {
                continue;
            }
            final int npc = event[1];
            final boolean present = null != this.engine.npcs && npc < this.engine.npcs.length && this.engine.npcs[npc][12] >= 0;
            if (present && event[2] >= 0) {
                this.engine.npcs[npc][16] = 1;
            }
            if (present && this.engine.talkRequest == 1 && this.engine.talkNpc == npc && this.engine.eventType == -1) {
                this.engine.eventType = event[4];
                this.engine.eventArg = event[5];
                this.engine.talkRequest = 0;
                if (event[2] >= 0) {
                    this.flags[event[2]] = -1;
                }
            }
        }
    }

    private boolean isOpen(final short[] event) {
        if (event[2] >= 0 && this.flags[event[2]] != 0) {
            return false;
        }
        return event[3] < 0 || this.flags[event[3]] == -1;
    }

    /* ── Lifecycle ─────────────────── */

    // Before a mini-game is loaded and when the game collection opens. Saved data is kept.
    public final void reset() {
        this.clearPlay();
        // A game started from the collection list goes back to it; a game from the story goes
        // back to the field position saved here.
        this.fromList = this.engine.savedState == 33;
        // The manual/automatic question is asked once for each game.
        this.engine.playModeAsked = 0;
        if (null != this.engine.playerState) {
            this.savedX = this.engine.playerState[1];
            this.savedY = this.engine.playerState[2];
            this.savedCameraX = this.engine.cameraX;
        }
    }

    // Retry of the current stage.
    public final void resetStage() {
        this.clearPlay();
        for (int i = 0; i < this.counters.length; i++) {
            this.counters[i] = 0;
        }
    }

    // Leaves the mini-game once its closing has been shown.
    public final void exitStage() {
        this.clearPlay();
        // The help question of the game (a status 0 dialog) froze the field behind it.
        this.engine.frozen = false;
        if (this.fromList) {
            this.fromList = false;
            this.engine.savedState = 0;
            this.engine.gameState = 33;
        } else {
            this.engine.restorePosition();
            this.engine.gameState = 13;
        }
    }

    // After a save (or the score screen that follows it) the night is over; its callers are in play.
    public final void finish() {
        this.stats[0]++;
        this.engine.calendarDay = this.stats[0] + 100;
        if (this.engine.calendarDay > 360) {
            this.engine.calendarDay %= 360;
        }
    }

    private void clearPlay() {
        this.status = 0;
        this.gameOver = 0;
        this.sceneVars[0] = 0;
        this.sceneVars[1] = 0;
        this.sceneVars[5] = 0;
        this.scrubTimer = 0;
        for (int i = 0; i < this.offsets.length; i++) {
            this.offsets[i] = 0;
        }
        for (int i = 0; i < this.phases.length; i++) {
            this.phases[i] = 0;
        }
        this.offsets[2] = 90;
        this.confirmed = false;
        this.actionHeld = false;
        this.actionState[0] = 0;
        this.timer = 0;
        this.score = 0;
        this.misses = 0;
        this.rounds = 0;
        this.target = -1;
        this.anim = 0;
        this.autoTimer = 0;
        this.resultTimer = 0;
        this.won = false;
        this.keyWasHeld = true;
        this.dice[0] = 0;
        this.dice[1] = 0;
        this.engine.autoMinigame = false;
        this.engine.canInteract = false;
        this.engine.scrubbing = false;
    }

    /* ── Mini-game frame updates ─────────────────── */

    // Common start of every game frame. False while the result is shown or the manual/auto
    // question is open.
    private boolean begin() {
        if (this.status == 2) {
            this.resultTimer++;
            if (this.resultTimer >= 30) {
                this.exitStage();
            }
            return false;
        }
        if (this.engine.confirming) {
            return false;
        }
        this.status = 1;
        this.timer++;
        if (this.engine.autoMinigame) {
            this.autoTimer++;
        }
        return true;
    }

    // In automatic play (bought and chosen), one action every sceneVars[5] frames.
    private boolean autoReady() {
        if (!this.engine.autoMinigame || this.autoTimer < this.sceneVars[5]) {
            return false;
        }
        this.autoTimer = 0;
        return true;
    }

    private boolean timeUp() {
        return TIME_LIMITS[this.typeIndex] > 0 && this.timer >= TIME_LIMITS[this.typeIndex];
    }

    // Key code of a key pressed since the last frame, or 0. Used by the games the engine's key
    // handler has no case for.
    private int newKey() {
        final boolean held = this.engine.keyDown;
        final boolean fresh = held && !this.keyWasHeld;
        this.keyWasHeld = held;
        return fresh ? this.engine.keyCode : 0;
    }

    // Game 0, wash dishes: key 5 scrubs the dish in the sink (scrubTimer frames); count the clean
    // dishes before the time runs out.
    public final void playDishes() {
        if (!this.begin()) {
            return;
        }
        if (!this.engine.canInteract && !this.engine.scrubbing) {
            this.anim++;
            if (this.anim >= 6) {
                this.anim = 0;
                this.engine.canInteract = true;
            }
        }
        if (this.engine.canInteract && !this.engine.scrubbing && this.autoReady()) {
            this.scrubTimer = 33;
            this.engine.scrubbing = true;
            this.sceneVars[1] = 1;
        }
        if (this.sceneVars[1] == 1) {
            this.scrubTimer--;
            if (this.scrubTimer <= 0) {
                this.scrubTimer = 0;
                this.sceneVars[1] = 0;
                this.score++;
                this.engine.scrubbing = false;
                this.engine.canInteract = false;
            }
        }
        if (this.timeUp()) {
            this.end();
        }
    }

    // Game 1, nails: key 5 strikes (phases[6] = 2); three strikes drive a nail.
    public final void playNails() {
        if (!this.begin()) {
            return;
        }
        if (this.phases[6] == 0 && this.autoReady()) {
            this.phases[6] = 2;
        }
        if (this.phases[6] == 2) {
            this.target++;
            if (this.target >= 2) {
                this.target = -1;
                this.score++;
            }
            this.phases[6] = 1;
            this.anim = 4;
        } else if (this.phases[6] == 1) {
            this.anim--;
            if (this.anim <= 0) {
                this.phases[6] = 0;
            }
        }
        if (this.timeUp()) {
            this.end();
        }
    }

    // Game 2, gambling: five rounds of two dice. Key 2 bets on big (7 or more), key 8 on small;
    // each round stakes 100 money.
    public final void playGamble() {
        if (!this.begin()) {
            return;
        }
        final int key = this.newKey();
        if (this.anim > 0) {
            this.anim--;
            return;
        }
        if (this.rounds >= 5 || this.stats[8] < 100) {
            this.end();
            return;
        }
        if (key == Canvas.KEY_NUM2 || key == -1 || key == Canvas.KEY_NUM8 || key == -2) {
            this.dice[0] = this.roll(6) + 1;
            this.dice[1] = this.roll(6) + 1;
            final boolean big = this.dice[0] + this.dice[1] >= 7;
            if (big == (key == Canvas.KEY_NUM2 || key == -1)) {
                this.score++;
                this.addMoney(100);
            } else {
                this.addMoney(-100);
            }
            this.rounds++;
            this.anim = 15;
        }
    }

    // Game 3, whack-a-mole: a mole shows in one of nine holes; keys 1..9 hit the hole.
    public final void playWhack() {
        if (!this.begin()) {
            return;
        }
        final int key = this.newKey();
        if (this.target < 0) {
            this.anim++;
            if (this.anim >= 5) {
                this.target = this.roll(9);
                this.anim = 16;
            }
        } else {
            if (key == Canvas.KEY_NUM1 + this.target || this.autoReady()) {
                this.score++;
                this.target = -1;
                this.anim = 0;
            } else {
                this.anim--;
                if (this.anim <= 0) {
                    this.target = -1;
                }
            }
        }
        if (this.timeUp()) {
            this.end();
        }
    }

    // Game 4, chop wood: key 5 chops (sceneVars[0] = 1); three chops split a log.
    public final void playWoodChop() {
        if (!this.begin()) {
            return;
        }
        if (this.sceneVars[0] == 0 && this.autoReady()) {
            this.sceneVars[0] = 1;
        }
        if (this.sceneVars[0] == 1) {
            this.sceneVars[0] = 0;
            this.anim = 3;
            this.target++;
            if (this.target >= 2) {
                this.target = -1;
                this.score++;
            }
        } else if (this.anim > 0) {
            this.anim--;
        }
        if (this.timeUp()) {
            this.end();
        }
    }

    // Game 5, catch plates: keys 2 and 8 move the catcher (offsets[2]); three dropped plates end it.
    public final void playPlates() {
        if (!this.begin()) {
            return;
        }
        this.playCatch();
    }

    // Game 6, catch bread: the rules of game 5; this game reads its keys itself.
    public final void playBread() {
        if (!this.begin()) {
            return;
        }
        final int key = this.newKey();
        if (this.sceneVars[0] != 3 && !this.engine.autoMinigame) {
            if (key == Canvas.KEY_NUM2 || key == -1) {
                this.offsets[2] -= 5;
            } else if (key == Canvas.KEY_NUM8 || key == -2) {
                this.offsets[2] += 5;
            }
        }
        this.playCatch();
    }

    // offsets[0], offsets[1]: the flying item; offsets[2]: the catcher's height at x 104.
    private void playCatch() {
        if (this.offsets[2] < 40) {
            this.offsets[2] = 40;
        }
        if (this.offsets[2] > 130) {
            this.offsets[2] = 130;
        }
        if (this.target < 0) {
            this.target = 0;
            this.offsets[0] = 0;
            this.offsets[1] = 40 + this.roll(10) * 10;
        }
        if (this.engine.autoMinigame) {
            if (this.offsets[2] < this.offsets[1]) {
                this.offsets[2] += 5;
            } else if (this.offsets[2] > this.offsets[1]) {
                this.offsets[2] -= 5;
            }
        }
        this.offsets[0] += 4;
        if (this.offsets[0] >= 104) {
            if (Math.abs(this.offsets[1] - this.offsets[2]) <= 12) {
                this.score++;
            } else {
                this.misses++;
                this.anim = 6;
            }
            this.target = -1;
        }
        if (this.anim > 0) {
            this.anim--;
        }
        if (this.misses >= 3 || this.timeUp()) {
            this.end();
        }
    }

    // Game 7, weightlifting: hold key 5 to build power, let go to lift; a lift counts when the
    // power is in the green band (70..90 of 100). Five tries.
    public final void playLift() {
        if (!this.begin()) {
            return;
        }
        if (this.anim > 0) {
            this.anim--;
            if (this.anim == 0 && this.rounds >= 5) {
                this.end();
            }
            return;
        }
        final boolean holding = this.engine.keyDown && (this.engine.keyCode == Canvas.KEY_NUM5 || this.engine.keyCode == -5);
        if (this.engine.autoMinigame) {
            this.actionHeld = this.target < 80;
            if (!this.actionHeld) {
                this.actionState[0] = 1;
            }
        } else if (holding && this.actionState[0] == 0) {
            this.actionHeld = true;
        }
        if (this.actionHeld) {
            this.target += 4;
            if (this.target > 100) {
                this.target = 0;
            }
        }
        if (this.actionState[0] == 1) {
            this.actionState[0] = 0;
            this.actionHeld = false;
            this.won = this.target >= 70 && this.target <= 90;
            if (this.won) {
                this.score++;
            }
            this.target = 0;
            this.rounds++;
            this.anim = 15;
        }
    }

    // Game 8, dodgeball: balls fly low (jump with key 2) or high (duck with key 8); the engine moves
    // the hero. Three hits end it, lasting the time wins.
    public final void playDodgeball() {
        if (!this.begin()) {
            return;
        }
        final int[] hero = this.engine.playerState;
        final int ground = this.engine.screenHeight / 2 + 32;
        if (this.target < 0) {
            this.target = this.roll(2);
            this.offsets[0] = 136;
            this.offsets[1] = this.target == 0 ? ground - 6 : ground - 26;
        }
        this.offsets[0] -= 5;
        if (null != hero && hero[3] == 9) {
            this.anim++;
            if (this.anim >= 10) {
                this.anim = 0;
                hero[3] = 0;
            }
        }
        if (null != hero && this.offsets[0] <= hero[1] + 8 && this.offsets[0] >= hero[1] - 8 && this.target >= 0) {
            final boolean dodged = this.target == 0 ? hero[2] < ground - 10 : hero[3] == 9;
            if (!dodged && !this.engine.autoMinigame) {
                this.misses++;
            } else {
                this.score++;
            }
            this.target = -1;
        } else if (this.offsets[0] < -8) {
            this.target = -1;
        }
        if (this.misses >= 3 || this.timeUp()) {
            this.end();
        }
    }

    // Game 9, basketball: the aim marker swings; key 5 shoots (confirmed) and scores when the
    // marker is in the middle (8..12 of 20). Ten shots.
    public final void playBasketball() {
        if (!this.begin()) {
            return;
        }
        if (this.sceneVars[0] == 0) {
            this.anim++;
            this.target = this.anim % 40 < 20 ? this.anim % 40 : 40 - this.anim % 40;
            if (this.engine.autoMinigame && this.target == 10) {
                this.confirmed = true;
            }
            if (this.confirmed) {
                this.confirmed = false;
                this.sceneVars[0] = 1;
                this.offsets[0] = 12;
                this.won = this.target >= 8 && this.target <= 12;
            }
        } else if (this.sceneVars[0] == 1) {
            this.offsets[0]--;
            if (this.offsets[0] <= 0) {
                this.sceneVars[0] = 0;
                this.rounds++;
                if (this.won) {
                    this.score++;
                }
                this.won = false;
                if (this.rounds >= 10) {
                    this.end();
                }
            }
        }
    }

    // The game is over: pay out, then show the result before leaving. Dodgeball is won by lasting
    // the time, every other game by reaching its goal.
    private void end() {
        this.won = this.score >= GOALS[this.typeIndex] && (this.typeIndex != 8 || this.misses < 3);
        this.status = 2;
        this.gameOver = 1;
        this.sceneVars[0] = 3;
        this.resultTimer = 0;
        this.actionHeld = false;
        this.engine.autoMinigame = false;
        this.stats[18] = Math.min(this.stats[18] + this.score, 9999);
        this.stats[20]++;
        if (this.won) {
            this.stats[19]++;
        }
        this.minigamePoints = this.stats[18];
        this.minigamesWon = this.stats[19];
        this.minigamesPlayed = this.stats[20];
        // A game won in the story raises the affinity of the NPC who set it and pays money.
        if (this.won && !this.fromList && this.typeIndex != 2) {
            final int npc = this.engine.talkNpc;
            final int stat = npc == 5 ? 3 : (npc == 3 ? 4 : 2);
            this.stats[stat] += 10 * this.multiplier;
            this.addMoney(100);
        }
    }

    private void addMoney(final int amount) {
        this.stats[8] += amount;
        if (this.stats[8] > 99999) {
            this.stats[8] = 99999;
        }
        if (this.stats[8] < 0) {
            this.stats[8] = 0;
        }
    }

    private int roll(final int n) {
        return Math.abs(this.engine.random.nextInt()) % n;
    }

    /* ── Mini-game drawing (state 25) ─────────────────── */

    private Image image(final int index) {
        final Image[] images = this.engine.minigameImages;
        if (null == images || index < 0 || index >= images.length) {
            return null;
        }
        return images[index];
    }

    // Draws mini-game image index centred at x, y, or a coloured box when the image is missing.
    private void sprite(final int index, final int x, final int y, final int w, final int h, final int color) {
        final Image img = this.image(index);
        if (null != img) {
            this.engine.canvas.drawImageAt(img, x, y, Graphics.HCENTER | Graphics.VCENTER, 0, 0);
        } else {
            this.engine.canvas.fillRectOffset(color, x - w / 2, y - h / 2, w, h);
        }
    }

    public final void drawBackground() {
        this.engine.canvas.fillScreen(0x303840);
        final Image img = this.image(0);
        if (null != img) {
            this.engine.canvas.drawImageAt(img, 0, 0, Graphics.TOP | Graphics.LEFT, 0, 0);
        }
    }

    // The fixed parts: sink, board, holes, chopping block, catcher's line, hoop.
    public final void drawMap() {
        final int game = this.typeIndex;
        if (game == 0) {
            this.sprite(-1, 64, 100, 80, 30, 0x5a6e78);
        } else if (game == 1) {
            this.sprite(1, 64, 112, 90, 12, 0x7a5a3a);
        } else if (game == 4) {
            this.sprite(2, 64, 112, 40, 12, 0x7a5a3a);
        } else if (game == 3) {
            for (int i = 0; i < 9; i++) {
                this.sprite(1, 32 + i % 3 * 32, 50 + i / 3 * 32, 20, 8, 0x201810);
            }
        } else if (game == 5 || game == 6) {
            this.engine.canvas.drawLineOffset(0x808080, 104, 40, 104, 130);
        } else if (game == 9) {
            this.sprite(2, 64, 30, 24, 16, 0xc04020);
        } else if (game == 8) {
            final int ground = this.engine.screenHeight / 2 + 32;
            this.engine.canvas.fillRectOffset(0x506030, 0, ground, 128, 4);
        }
    }

    // The moving things: dishes, nails, moles, logs, plates or bread, dice, barbell, balls.
    public final void drawEnemies() {
        final int game = this.typeIndex;
        if (game == 0) {
            if (this.engine.canInteract) {
                this.sprite(this.sceneVars[1] == 1 ? 1 : 2, 64, 92, 24, 10, this.sceneVars[1] == 1 ? 0xe0e0e0 : 0x8a7a50);
            }
        } else if (game == 1) {
            this.sprite(2, 64, 100 + 4 * (this.target + 1), 4, 16, 0xc0c0c0);
        } else if (game == 2) {
            if (this.dice[0] > 0) {
                for (int i = 0; i < 2; i++) {
                    this.engine.canvas.fillRectOffset(0xffffff, 40 + i * 32, 60, 18, 18);
                    this.engine.canvas.drawTextAligned(0, "" + this.dice[i], 49 + i * 32, 76, 0);
                }
            } else {
                this.sprite(1, 64, 70, 24, 24, 0x804020);
            }
        } else if (game == 3) {
            if (this.target >= 0) {
                this.sprite(2, 32 + this.target % 3 * 32, 44 + this.target / 3 * 32, 14, 14, 0x8a6040);
            }
        } else if (game == 4) {
            this.sprite(1, 64, 96 + (this.target + 1) * 2, 30 - (this.target + 1) * 6, 20, 0x9a7040);
        } else if ((game == 5 || game == 6) && this.status != 2) {
            this.sprite(1, this.offsets[0], this.offsets[1], 12, 6, game == 5 ? 0xf0f0f0 : 0xd0a050);
        } else if (game == 7) {
            this.sprite(1, 64, this.anim > 0 && this.won ? 60 : 90, 60, 6, 0x404040);
        } else if (game == 8) {
            if (this.target >= 0) {
                this.sprite(1, this.offsets[0], this.offsets[1], 8, 8, 0xe07020);
            }
        } else if (game == 9) {
            if (this.sceneVars[0] == 1) {
                this.sprite(1, 64, 30 + this.offsets[0] * 8, 10, 10, 0xe07020);
            }
        }
    }

    // The player's part: hands, hammer, axe, catcher, lifter, the hero, the aim marker.
    public final void drawHero() {
        final int game = this.typeIndex;
        if (game == 8) {
            final int[] hero = this.engine.playerState;
            if (null == hero) {
                return;
            }
            final Image[] frames = this.engine.characterImages[0];
            final Image frame = null != frames && hero[5] >= 0 && hero[5] < frames.length ? frames[hero[5]] : null;
            if (hero[4] == 1) {
                this.engine.canvas.drawImageAt(frame, hero[1], hero[2], Graphics.BOTTOM | Graphics.LEFT, 0, 0);
            } else {
                this.engine.canvas.drawImageFrame(frame, hero[1], hero[2], Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_MIRROR, 0, 0);
            }
            if (null == frame) {
                final int h = hero[3] == 9 ? 12 : 24;
                this.engine.canvas.fillRectOffset(0x3060c0, hero[1] - 6, hero[2] - h, 12, h);
            }
        } else if (game == 0) {
            this.sprite(3, 64 + (this.scrubTimer % 6 < 3 ? -6 : 6), 80, 12, 8, 0xf0d0b0);
        } else if (game == 1) {
            this.sprite(3, 74, this.phases[6] == 1 ? 96 : 80, 20, 8, 0x606060);
        } else if (game == 3) {
            this.sprite(3, 108, 140, 14, 8, 0x606060);
        } else if (game == 4) {
            this.sprite(3, 80, this.anim > 0 ? 96 : 76, 10, 20, 0x909090);
        } else if (game == 5 || game == 6) {
            this.sprite(2, 110, this.offsets[2], 8, 24, 0x3060c0);
        } else if (game == 7) {
            this.sprite(2, 64, 110, 16, 30, 0x3060c0);
        } else if (game == 9) {
            this.engine.canvas.fillRectOffset(0x808080, 24, 120, 80, 6);
            this.engine.canvas.fillRectOffset(0x40c040, 24 + 8 * 4, 120, 5 * 4, 6);
            this.sprite(3, 24 + this.target * 4, 123, 4, 10, 0xffffff);
        }
    }

    // Flashes: a dropped plate, a hit in dodgeball, the power bar of weightlifting.
    public final void drawEffects() {
        final int game = this.typeIndex;
        if ((game == 5 || game == 6) && this.anim > 0 && this.anim % 2 == 0) {
            this.engine.canvas.fillRectOffset(0xc02020, 0, 36, 128, 2);
        } else if (game == 7) {
            this.engine.canvas.fillRectOffset(0x808080, 10, 40, 8, 100);
            this.engine.canvas.fillRectOffset(0x40c040, 10, 40 + 10, 8, 20);
            this.engine.canvas.fillRectOffset(0xf0f040, 10, 140 - this.target, 8, 3);
        }
    }

    // Time left, successes and, at the end, the result.
    public final void drawHud() {
        if (TIME_LIMITS[this.typeIndex] > 0) {
            this.engine.drawTimeLeft(TIME_LIMITS[this.typeIndex], Math.min(this.timer, TIME_LIMITS[this.typeIndex]), 0);
        }
        // 得分 (score)
        this.engine.canvas.drawTextAligned(0xffffff, "\u5f97\u5206 " + this.score, 4, 4, 99);
        if (this.typeIndex == 2) {
            // 金钱 (money)
            this.engine.canvas.drawTextAligned(0xffffff, "\u91d1\u94b1 " + this.stats[8], 4, 20, 99);
        }
        if (this.status == 2) {
            // 成功 (success) or 失败 (failure)
            this.engine.canvas.drawTextAligned(0xffff00, this.won ? "\u6210\u529f" : "\u5931\u8d25", 64, 80, 0);
        }
    }
}
