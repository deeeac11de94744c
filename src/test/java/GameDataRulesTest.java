import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameDataRulesTest {

    /** Level n of a row starts at levelStart and lasts levelGoal = 40 (n + 1) points; 9 is the top. */
    @Test
    public void levelsFollowThePointsAcrossTheThresholds() {
        final GameData d = new GameData(null);
        final int[][] pointsAndLevel = { { 0, 0 }, { 39, 0 }, { 40, 1 }, { 119, 1 }, { 120, 2 }, { 1799, 8 },
                { 1800, 9 }, { 9999, 9 } };
        for (int i = 0; i < pointsAndLevel.length; i++) {
            d.stats[2] = pointsAndLevel[i][0];
            d.stats[3] = pointsAndLevel[i][0];
            d.stats[4] = pointsAndLevel[i][0];
            d.update();
            assertEquals("cellmate at " + pointsAndLevel[i][0], pointsAndLevel[i][1], d.cellmateLevel);
            assertEquals("guard at " + pointsAndLevel[i][0], pointsAndLevel[i][1], d.guardLevel);
            assertEquals("chef at " + pointsAndLevel[i][0], pointsAndLevel[i][1], d.chefLevel);
        }
        // A new game zeroes the points; the levels loaded from an older save follow them down.
        d.stats[2] = 0;
        d.update();
        assertEquals(0, d.cellmateLevel);
    }

    private static void talk(final GameEngine e, final GameData d, final int chapter, final int npc) {
        e.eventType = -1;
        e.eventArg = -1;
        e.talkRequest = 1;
        e.talkNpc = npc;
        d.checkEvents(chapter);
        if (e.eventType == -1) {
            d.checkEvents(8);
        }
    }

    /**
     * A flagged event waits for the flag before it, marks its NPC, runs once and then gives way
     * to the shared chapter-8 events; an unflagged one runs on every talk; an absent NPC and a
     * walk past (no talk request) start nothing.
     */
    @Test
    public void eventsRunOnceInOrderAndOnlyOnATalk() throws Exception {
        Harness.start();
        final GameEngine e = Harness.engine;
        final GameData d = new GameData(e);
        for (int i = 0; i < e.npcs.length; i++) {
            e.npcs[i][12] = i == 4 ? -1 : 0;
            e.npcs[i][16] = 0;
        }
        e.eventType = -1;
        e.talkRequest = 0;
        e.talkNpc = 1;
        d.checkEvents(0);
        assertEquals("walking past", -1, e.eventType);
        assertEquals("vendor marked", 1, e.npcs[1][16]);
        assertEquals("guard waits for flag 1", 0, e.npcs[5][16]);
        talk(e, d, 0, 5);
        assertEquals("guard before flag 1: plain talk", -1, e.eventType);
        talk(e, d, 0, 1);
        assertEquals(0, e.eventType);
        assertEquals(0, e.eventArg);
        assertEquals(-1, d.flags[1]);
        assertEquals(0, e.talkRequest);
        talk(e, d, 0, 1);
        assertEquals("then the shared purchase-and-gift event", 25, e.eventType);
        assertEquals(9, e.eventArg);
        talk(e, d, 0, 1);
        assertEquals("which also runs once", -1, e.eventType);
        talk(e, d, 0, 5);
        assertEquals("the guard's job", 26, e.eventType);
        assertEquals(0, e.eventArg);
        talk(e, d, 1, 5);
        assertEquals("chapter 1: the guard's fight", 1, e.eventType);
        assertEquals(21, e.eventArg);
        for (int i = 0; i < 2; i++) {
            talk(e, d, 2, 2);
            assertEquals("an item on every talk", 7, e.eventType);
        }
        e.npcs[0][12] = -1;
        talk(e, d, 2, 0);
        assertEquals("absent NPC", -1, e.eventType);
    }
}
