import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameEngine extends Canvas implements Runnable
{
    public int[] values;
    public String message;
    public String title;
    public int level;
    public int chunkLength;
    public int loadedCount;
    public GameController controller;
    public InputStream mapStream;
    public int[] states;
    public int[] counters;
    public int[] timers;
    public int[] hero;
    public int baseValue;
    public int status;
    public int[] exitPoint;
    public int tutorialType;
    public int[][] pickups;
    public int storedStat;
    public int stepCount;
    public int[] enemyStats;
    public int[][] enemies;
    public int tick;
    public int offsetX;
    public int offsetY;
    public int cameraX;
    public int cameraY;
    public int targetCameraY;
    public int minScrollX;
    public int maxScrollX;
    public int mapRows;
    public int mapColumns;
    public short[][][] tiles;
    public short[][][] layers;
    public short[][] objects;
    public int[] levelTypes;
    public int[] objectOffsets;
    public short[] objectDefaults;
    public boolean talking;
    public boolean sceneLocked;
    public boolean tutorial;
    public boolean dialogActive;
    public boolean specialMap;
    public String[][] dialogTexts;
    public int bonusMapIndex;
    public int areaType;
    public int[][] npcs;
    public byte[] npcKinds;
    public int[] enemyExtras;
    public PlayerState playerState;
    public int areaIndex;
    public int[] areaMaps;
    public int levelTimer;
    public int areaState;
    public int returnFlag;
    public int remaining;
    public int viewHeight;
    public int viewLeft;
    public int viewWidth;
    public int bonusCounter;
    private static String[] stringTable;
    private static long keyOffset;
    private int checkValue;
    private int checkCount;
    private static int checkAb = 466154193;
    private static int guardKey4 = 460089801;
    private static int aGuard = -1357843586;
    private static long checkAd = 19526;
    private static long guardKey13 = -1538990270;
    private static int guardKey16 = 1292715606;

    // Reads the tile map and its object layers for the current level or area.
    private void loadMap() throws Exception
    {
        if (checkAb != keyOf(stringTable[2]) - keyOffset) {
            return;
        }
        short[] ss = new short[5];
        if (!specialMap) {
            if (areaType == 0) {
                if (bonusMapIndex == 0) {
                    mapStream = openResource(getClass(), "/map" + (level + 1) + ".map");
                } else {
                    mapStream = openResource(getClass(), "/dhmap" + bonusMapIndex + ".map");
                }
            } else if (areaState != 4) {
                mapStream = openResource(getClass(), "/yc" + areaMaps[areaIndex] + ".map");
            } else {
                mapStream = openResource(getClass(), "/yc3.map");
            }
        } else {
            mapStream = openResource(getClass(), "/yc2.map");
        }
        DataInputStream stream = new DataInputStream(mapStream);
        // Map width is stored in pixels; 16 px per column, so 1600 gives 100 columns, or 101 for
        // the maps this condition selects.
        if (level != 2 && level < 13 && bonusMapIndex == 0 && areaType == 0 || areaType == 1) {
            mapColumns = stream.readShort() / 16 + 1;
        } else {
            mapColumns = stream.readShort() / 16;
        }
        // These area maps use one column fewer than the stored width gives.
        if (areaType == 1 && (areaMaps[areaIndex] == 2 || areaMaps[areaIndex] == 4 || areaState == 4)) {
            mapColumns--;
        }
        mapRows = stream.readShort() / 16;
        // The layer count is read as a short and kept only in its low byte.
        byte layerCount = (byte) stream.readShort();
        // These four bytes are read and discarded.
        stream.readInt();
        if (levelTypes[level] != 4 || areaType == 1) {
            tiles = new short[mapColumns][mapRows][2];
            for (int col = 0; col < mapColumns; col++) {
                for (int row = 0; row < mapRows; row++) {
                    // A tile id of -1 marks an empty cell; layer 3 overwrites only the cells it
                    // lists.
                    tiles[col][row][0] = -1;
                }
            }
        }
        for (int layer = 0; layer < layerCount; layer++) {
            short count;
            // A zero count allocates nothing, so that layer keeps the array from the previous
            // load, and no records are read for it.
            if ((count = stream.readShort()) != 0) {
                if (layer <= 2) {
                    layers[layer] = new short[count][4];
                } else if (layer == 4) {
                    objects = new short[count][10];
                } else if (layer == 5) {
                    if (areaType == 0) {
                        enemies = new int[count][21];
                        if (levelTypes[level] == 2) {
                            enemyExtras = new int[count];
                        }
                    } else {
                        // In areas, layer 5 does not allocate; it resets the existing npcs, and
                        // each record below is stored at its own kind index, which must be below
                        // npcs.length.
                        for (int k = 0; k < npcs.length; k++) {
                            npcs[k][12] = -1;
                            npcs[k][13] = 0;
                            npcs[k][10] = k;
                            if (k == 1 || k == 2 || k == 6 || k == 0 && (areaIndex == 0 || areaIndex == 4)) {
                                npcs[k][13] = 1;
                            }
                        }
                    }
                } else if (layer == 6) {
                    pickups = new int[count][6];
                } else if (layer == 7) {
                    // Layer 7 replaces the array read for layer 2, so its records take layer 2's
                    // place.
                    layers[2] = new short[count][4];
                }
            }
            for (int k = 0; k < count; k++) {
                // Negative leading values carry optional extra fields before x
                short first = stream.readShort();
                // ss is reused for every record, so the extra fields are cleared here; otherwise a
                // record without them would inherit the previous record's values.
                ss[3] = 0;
                ss[4] = 0;
                if (first < 0) {
                    if (first >= -7) {
                        ss[3] = (short) (first + 7);
                        short second;
                        if ((second = stream.readShort()) < 0) {
                            ss[4] = (short) Math.abs(second);
                            ss[0] = stream.readShort();
                        } else {
                            ss[0] = second;
                        }
                    } else {
                        ss[4] = (short) Math.abs(first);
                        ss[0] = stream.readShort();
                    }
                } else {
                    ss[0] = first;
                }
                ss[1] = stream.readShort();
                ss[2] = (short) stream.readByte();
                if (layer <= 2) {
                    layers[layer][k][0] = ss[2];
                    layers[layer][k][1] = ss[0];
                    layers[layer][k][2] = ss[1];
                    layers[layer][k][3] = ss[3];
                } else if (layer == 7) {
                    layers[2][k][0] = ss[2];
                    layers[2][k][1] = ss[0];
                    layers[2][k][2] = ss[1];
                    layers[2][k][3] = ss[3];
                } else if (layer == 3) {
                    // Row is pixel y / 16 - 1, so y = 32 lands in row 1. Records with y below 16
                    // or past the last row are dropped. x / 16 must be below mapColumns, and tiles
                    // must already exist from this or an earlier load.
                    if (ss[1] / 16 - 1 < mapRows && ss[1] / 16 - 1 >= 0) {
                        tiles[ss[0] / 16][ss[1] / 16 - 1][0] = ss[2];
                        tiles[ss[0] / 16][ss[1] / 16 - 1][1] = ss[3];
                    }
                } else if (layer == 4) {
                    objects[k][0] = ss[2];
                    objects[k][1] = ss[0];
                    // Kinds 0, 1 and 18 are placed 8 px lower than other kinds before the per-kind
                    // offset is taken off.
                    if (objects[k][0] > 1 && objects[k][0] != 18) {
                        objects[k][2] = (short) (ss[1] - objectOffsets[objects[k][0]]);
                    } else {
                        objects[k][2] = (short) (ss[1] + 8 - objectOffsets[objects[k][0]]);
                    }
                    objects[k][3] = objectDefaults[ss[2]];
                    objects[k][4] = ss[3];
                    objects[k][5] = ss[4];
                    objects[k][7] = 0;
                    objects[k][9] = 0;
                    // Column 8 holds the reference coordinate: y by default, x for kinds 1 and 5.
                    objects[k][8] = objects[k][2];
                    if (objects[k][0] == 1 || objects[k][0] == 5) {
                        objects[k][8] = objects[k][1];
                    }
                    if (objects[k][0] == 5 || objects[k][0] == 1 || objects[k][0] == 0 || objects[k][0] == 18
                            || objects[k][0] == 12 || objects[k][0] == 23 || objects[k][0] == 24) {
                        // Only the last two decimal digits are kept, so 123 becomes 23.
                        objects[k][5] = (short) (ss[4] % 100);
                    }
                    objects[k][6] = 0;
                    if (objects[k][0] == 4 || objects[k][0] == 10 || objects[k][0] == 11
                            || objects[k][0] > 14 && objects[k][0] < 18) {
                        objects[k][6] = 1;
                    }
                    // With column 4 set, kind 23's reference y is moved 16 px per unit of column
                    // 5: y = 100 and 3 give 148. Column 4 is then cleared so this happens only at
                    // load.
                    if (objects[k][0] == 23 && objects[k][4] != 0) {
                        objects[k][8] = (short) (objects[k][2] + objects[k][5] * 16);
                        objects[k][4] = 0;
                    }
                    // Kind 24 does the same along x, or keeps x itself when column 4 is 0.
                    if (objects[k][0] == 24) {
                        if (objects[k][4] == 0) {
                            objects[k][8] = objects[k][1];
                        } else {
                            objects[k][8] = (short) (objects[k][1] + objects[k][5] * 16);
                            objects[k][4] = 0;
                        }
                    }
                    // Overrides the 1 set above for kind 4.
                    if (objects[k][0] == 4) {
                        objects[k][6] = -1;
                    }
                    if (objects[k][0] == 11) {
                        objects[k][2] += 9;
                    }
                } else if (layer == 5) {
                    if (areaType == 0) {
                        enemies[k][0] = ss[2];
                        enemies[k][1] = ss[0];
                        enemies[k][2] = ss[1];
                        enemies[k][11] = ss[0];
                        enemies[k][12] = 1;
                        if (levelTypes[level] == 2) {
                            // Like objects, only the last two decimal digits of ss[4] are kept.
                            enemies[k][20] = ss[4] % 100;
                        }
                        enemies[k][13] = enemyStats[enemies[k][0]];
                    } else {
                        npcs[ss[2]][10] = ss[2];
                        npcs[ss[2]][12] = 0;
                        npcs[ss[2]][1] = ss[0];
                        npcs[ss[2]][2] = ss[1];
                        npcs[ss[2]][0] = npcKinds[ss[2]];
                        npcs[ss[2]][14] = npcs[ss[2]][1];
                        // NPC 4 is marked with -1 in column 12 when these item and area conditions
                        // hold.
                        if (npcs[ss[2]][10] == 4
                                && (playerState.items[7] != -1 || playerState.items[40] != -1 && (areaIndex == 6 || areaIndex == 2) || areaIndex == 4)) {
                            npcs[ss[2]][12] = -1;
                        }
                        // A nonzero ss[3] gives 0 in column 4, otherwise 1.
                        if (ss[3] != 0) {
                            npcs[ss[2]][4] = 0;
                        } else {
                            npcs[ss[2]][4] = 1;
                        }
                        npcs[ss[2]][3] = 0;
                    }
                } else if (layer == 6) {
                    pickups[k][0] = ss[2];
                    pickups[k][1] = ss[0];
                    pickups[k][2] = ss[1];
                    pickups[k][3] = 1;
                    pickups[k][5] = ss[3];
                }
            }
        }
        if (areaType == 1 && null != npcs) {
            if (playerState.items[40] == -1 && areaIndex == 6) {
                // Swap the positions of NPC 4 and NPC 0
                int x = npcs[4][1];
                npcs[4][1] = npcs[0][1];
                npcs[0][1] = x;
                int y = npcs[4][2];
                npcs[4][2] = npcs[0][2];
                npcs[0][2] = y;
                // After the swap NPC 0 stands where NPC 4 was, so its column 14 copy of x is
                // refreshed.
                npcs[0][13] = 1;
                npcs[0][14] = npcs[0][1];
            }
            if (areaIndex == 2) {
                npcs[0][13] = 1;
            }
        }
        // Reached only when every read succeeds; an exception leaves through the throws clause
        // before this point.
        stream.close();
        mapStream = null;
    }

    private void resetScrollBounds()
    {
        if (guardKey4 != keyOf(stringTable[4]) - keyOffset) {
            return;
        }
        minScrollX = 0;
        // Scroll limit is the map width in pixels: 100 columns give 1600.
        maxScrollX = mapColumns * 16;
    }

    private void applyReturnPosition()
    {
        if (aGuard != keyOf(stringTable[6]) - keyOffset) {
            return;
        }
        // Runs once per set flag. With 100 columns: maxScrollX 1584, minScrollX and cameraX 1456,
        // a 128 px window at the right end.
        if (returnFlag == 1) {
            maxScrollX = mapColumns * 16 - 16;
            minScrollX = maxScrollX - 128;
            cameraX = maxScrollX - 128;
            hero[1] = 1184;
            hero[2] = 160;
            hero[4] = 1;
            returnFlag = 0;
        }
    }

    private void initLevel()
    {
        if (guardKey13 != keyOf(stringTable[13]) - keyOffset) {
            return;
        }
        // A failed load is only printed; the setup below then uses the mapRows and mapColumns left
        // from the last read.
        try {
            if (areaType == 0 || areaType == 1 && areaMaps[areaIndex] != -1) {
                loadMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Places the bottom of the view 16 px above the map's bottom edge: 15 rows and viewHeight
        // 208 give 16.
        cameraY = mapRows * 16 - viewHeight - 16;
        targetCameraY = mapRows * 16 - viewHeight - 16;
        cameraX = 0;
        resetScrollBounds();
        levelTimer = 0;
        remaining = baseValue;
        bonusCounter = 0;
        for (int k = 0; k < states.length; k++) {
            states[k] = 0;
        }
        for (int k = 0; k < playerState.counters.length; k++) {
            playerState.counters[k] = 0;
        }
        for (int k = 0; k < timers.length; k++) {
            timers[k] = 0;
        }
        for (int k = 0; k < counters.length; k++) {
            counters[k] = 0;
        }
        // hero is created only once and kept across loads; the branches below move it per level.
        if (null == hero) {
            hero = new int[11];
            hero[1] = 32;
            hero[2] = cameraY + viewHeight - 32;
            hero[3] = 0;
            hero[4] = 1;
            hero[0] = 0;
            hero[5] = 0;
            hero[8] = 0;
        }
        if (areaType == 0) {
            if (level != 3 && (level < 9 || level >= 13)) {
                if (level != 4 && level != 8) {
                    if (level == 17) {
                        if (bonusMapIndex == 0) {
                            hero[2] = cameraY + viewHeight - 16;
                            dialogActive = true;
                            talking = true;
                            // The field is cleared before the table is built, then filled by
                            // looking it up by the same path.
                            dialogTexts = (String[][]) null;
                            new TextTable(openResource(getClass(), "/helptalk.txt"));
                            dialogTexts = TextTable.get("/helptalk.txt");
                            states[42] = 10;
                        }
                    } else if (levelTypes[level] == 4 && (level == 6 || level >= 21 && level <= 23)) {
                        tutorial = true;
                        tutorialType = 1;
                        dialogActive = true;
                        talking = true;
                        dialogTexts = (String[][]) null;
                        new TextTable(openResource(getClass(), "/helptalk.txt"));
                        dialogTexts = TextTable.get("/helptalk.txt");
                        states[42] = 11;
                        cameraY = mapRows * 16 - viewHeight;
                        targetCameraY = mapRows * 16 - viewHeight;
                    } else if (levelTypes[level] == 4 && level == 7) {
                        tutorial = true;
                        tutorialType = 0;
                        hero[1] = viewLeft + viewWidth / 4 - 18 + 6;
                        hero[2] = mapRows * 16 - 16 - 13;
                        dialogActive = true;
                        talking = true;
                        dialogTexts = (String[][]) null;
                        new TextTable(openResource(getClass(), "/helptalk.txt"));
                        dialogTexts = TextTable.get("/helptalk.txt");
                        states[42] = 0;
                        cameraY = mapRows * 16 - viewHeight;
                        targetCameraY = mapRows * 16 - viewHeight;
                    }
                } else {
                    hero[2] = cameraY + viewHeight - 32;
                }
            } else {
                hero[2] = 144;
                cameraY = mapRows * 16 - viewHeight - 32;
                targetCameraY = mapRows * 16 - viewHeight - 32;
            }
            // Applies after the branch above, which for level 4 has already set hero's y.
            if (level == 4) {
                dialogActive = true;
                talking = true;
                dialogTexts = (String[][]) null;
                new TextTable(openResource(getClass(), "/helptalk.txt"));
                dialogTexts = TextTable.get("/helptalk.txt");
                states[42] = 10;
            }
        } else {
            if (areaMaps[areaIndex] == 1) {
                if (areaIndex == 0) {
                    hero[1] = 40;
                }
                hero[2] = 176;
            } else if (areaMaps[areaIndex] == 2) {
                hero[1] = 256;
                cameraX = hero[1] - 8 - 32;
                hero[2] = 176;
            } else if (areaMaps[areaIndex] == 4) {
                hero[2] = 144;
                cameraY = mapRows * 16 - viewHeight - 32;
                targetCameraY = mapRows * 16 - viewHeight - 32;
            }
            if (areaMaps[areaIndex] == 1 && areaState != 4) {
                maxScrollX = 1056;
            }
        }
        // Like hero, exitPoint is created on the first call only, so its position comes from the
        // first map loaded.
        if (null == exitPoint) {
            exitPoint = new int[4];
            exitPoint[1] = viewLeft + viewWidth / 4 - 18;
            exitPoint[2] = mapRows * 16 - 16;
            if (level == 6) {
                exitPoint[2] = mapRows * 16 - 5;
            }
        }
        // Bonus maps start the hero 32 px left of the map, outside the view.
        if (bonusMapIndex != 0) {
            hero[1] = -32;
            hero[2] = 144;
            cameraY = mapRows * 16 - viewHeight - 32;
            targetCameraY = mapRows * 16 - viewHeight - 32;
            controller.setMode(4);
        }
        if (areaType == 0 && levelTypes[level] <= 3) {
            storedStat = playerState.attributes[8];
        }
        // applyReturnPosition runs only on maps other than the special one.
        if (!specialMap) {
            applyReturnPosition();
            return;
        }
        // The special map starts the hero off-screen and limits scrolling to 0 to 128.
        hero[1] = -32;
        hero[2] = 176;
        sceneLocked = true;
        minScrollX = 0;
        maxScrollX = 128;
    }

    // Reads length-prefixed images from a resource until a non-positive length is found.
    private void loadImages(Image[] images, String path, int offset)
    {
        if (checkAd != keyOf(stringTable[11]) - keyOffset) {
            return;
        }
        try {
            InputStream stream = openResource(getClass(), path);
            // Length is a 4-byte big-endian value: bytes 00 00 01 2C give 300.
            chunkLength = (stream.read() & 0xff) << 24;
            chunkLength |= (stream.read() & 0xff) << 16;
            chunkLength |= (stream.read() & 0xff) << 8;
            chunkLength |= stream.read() & 0xff;
            // A zero length ends the list. At end of stream each read gives -1, whose low byte is
            // 255, so the length is 0xFFFFFFFF, which is -1, and the loop also stops.
            while (chunkLength > 0) {
                byte[] bs = new byte[chunkLength];
                stream.read(bs, 0, bs.length);
                // images must hold offset plus the number of images in the file.
                images[loadedCount + offset] = Image.createImage(bs, 0, bs.length);
                loadedCount++;
                chunkLength = (stream.read() & 0xff) << 24;
                chunkLength |= (stream.read() & 0xff) << 16;
                chunkLength |= (stream.read() & 0xff) << 8;
                chunkLength |= stream.read() & 0xff;
            }
            stream.close();
            // Both exit paths reset the counters, so the next call fills from offset again.
            loadedCount = 0;
            chunkLength = 0;
            // Asks for collection of the per-image byte buffers before continuing.
            System.gc();
            Thread.yield();
            return;
        } catch (Exception e) {
            loadedCount = 0;
            chunkLength = 0;
            e.printStackTrace();
            return;
        }
    }

    // Loads one length-prefixed image stored at the given offset in /jh.bin.
    public final Image loadPackedImage(long offset)
    {
        // Returns null here and on any failure, so callers must handle a missing image.
        if (guardKey16 != keyOf(stringTable[16]) - keyOffset) {
            return null;
        }
        try {
            InputStream stream = openResource(getClass(), "/jh.bin");
            // offset is the byte position of this image's 4-byte length within the file.
            stream.skip(offset);
            int length = (stream.read() & 0xff) << 24
                    | (stream.read() & 0xff) << 16
                    | (stream.read() & 0xff) << 8
                    | stream.read() & 0xff;
            byte[] bs = new byte[length];
            stream.read(bs, 0, bs.length);
            stream.close();
            Image image = Image.createImage(bs, 0, bs.length);
            System.gc();
            Thread.yield();
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
