/*
 * Draws the screens of a MIDP game into a 128-pixel-wide area of canvasHeight rows, and runs the
 * game's frame loop on a thread of its own. Each pass of run stops or starts the music, calls
 * engine.refresh, then repaints. paint stores the Graphics and passes control to engine.draw,
 * which calls back into the drawing helpers here. Most helpers add scrollY to every y they draw
 * at. Draw methods also write charsPerLine, charIndex and lineHeight, which the paging methods
 * read back, so a paging call uses the line width from the last matching draw. The int array state
 * holds indexed counters that the screens read and write, and setState can replace it.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable
{

    /**
     * Number of text lines per page for pageListDown, pageListUp, isListEnd and drawDialogScreen.
     */
    public int itemsPerPage;
    public int canvasHeight;
    public int canvasWidth;
    /**
     * Vertical shift added to the y of most draw calls. initSize, drawDialogBox and drawSkipHint
     * set it to 0.
     */
    public int scrollY;
    public GameEngine engine;
    public GameMIDlet midlet;
    public Font font;
    /**
     * Target frame length in milliseconds. run sleeps away whatever part of it a frame did not
     * use.
     */
    public int frameDelay;
    /**
     * Set by stopThread. run checks it once per frame, so the loop ends after the frame in
     * progress.
     */
    private boolean stopped;
    public long frameStartTime;
    public long frameEndTime;
    /**
     * Characters per wrapped line. It is written by whichever text-drawing method ran last, and
     * the scroll methods step by multiples of it.
     */
    public int charsPerLine;
    /**
     * Scratch position in the string being wrapped. The drawing methods reset it after use.
     */
    public int charIndex;
    /**
     * Top of the text area. drawDialogBox sets it, and drawEndingScene and drawIntroText lower it
     * each frame to scroll text upward.
     */
    public int textY;
    /**
     * Index of the first visible line in the help, contact and dialog lists. It moves in steps of
     * 6 or of itemsPerPage, depending on the screen.
     */
    public int listOffset;
    public int listEnd;
    /**
     * Character offset where the paged dialog or panel text starts drawing.
     */
    public int textScrollPos;
    /**
     * Graphics from the latest paint call. Every helper draws through it, so helpers are meant to
     * run inside engine.draw, which paint calls.
     */
    public Graphics graphics;
    /**
     * 70 shared int slots. The shown code uses index 0 as a phase or frame counter, 1 as a
     * selection or level, 5 as a delay counter, 18 as a hint flag, and 41 to 43 for the dialog
     * box.
     */
    public int[] state;
    public Player midiPlayer;
    /**
     * True once the player has been started, so startMusicInPlay does not call start again on
     * every frame.
     */
    public boolean musicPlaying;
    public String[] dialogLines;
    public String[] helpLines;
    public String[] rechargeItems;
    public String[] contactLines;
    public String[] promoLines;
    public int menuTopY;
    public int lineSpacing;
    public Image arrowIcon;
    public Image bottomIcon;
    public Image exitIcon;
    public int lineHeight;
    public GameInfo gameInfo;
    public int linesPerPage;
    public int textBaseY;
    public String[] scoreItems;
    /**
     * Pixel width of one wide character in the current font. Every chars-per-line value is derived
     * from it.
     */
    public int charWidth;
    public Image okIcon;
    /**
     * Gap in pixels between promo lines on the ad screen. drawAdScreen resets it to 15 on each
     * call.
     */
    public int promoLineGap;
    public int footerOffset;

    /**
     * Only sets the default field values. It does not create the engine, font or icons and does
     * not start the thread, so drawing needs the midlet constructor.
     */
    public GameCanvas() {
        super();
        this.itemsPerPage = 8;
        this.frameDelay = 90;
        this.state = new int[70];
        this.musicPlaying = false;
        this.helpLines = new String[] { "     \u5e94\u7528\u8bf4\u660e", "\u4e3a\u4e86\u91cd\u83b7\u81ea\u7531\uff0c\u4f60", "\u5fc5\u987b\u8fd0\u7528\u4e00\u5207\u667a\u6167", "\u4e0e\u80fd\u591f\u5229\u7528\u7684\u529b\u91cf\uff0c", "\u60f3\u529e\u6cd5\u9003\u79bb\u65af\u5854\u514b", "\u76d1\u72f1\uff01", "    \u64cd\u4f5c\u8bf4\u660e", "4\u30016\u952e\u5411\u5de6\u3001\u53f3", "\u79fb\u52a8\uff1b", "2\u952e\u5782\u76f4\u8df3\u8dc3\uff1b", "1\u30013\u952e\u5411\u5de6\u53f3\u659c", "\u8df3\uff0c", "8\u952e\u4e0b\u8e72\uff0c", "\u5de6\u8f6f\u952e\u786e\u8ba4", "\u53f3\u8f6f\u952e\u8fd4\u56de\u548c\u6682\u505c" };
        this.rechargeItems = new String[] { "\u5145\u503c\u91d1\u94b1", "\u56db\u500d\u597d\u611f", "\u6e38\u620f\u5408\u96c6" };
        this.contactLines = new String[] { "\u53d1\u884c\u5546\uff1aSample Publisher", "\u5ba2\u670d\u7535\u8bdd\uff1a", "0000-00000000", "\u5185\u5bb9\u63d0\u4f9b\uff1a", "Sample Studio" };
        this.promoLines = new String[] { "\u767e\u4e07\u7528\u6237\u52a8\u4f5c\u5de8\u7247,", "\u6c34\u6d52\u65e0\u53cc\u6731\u96c0\u4f20", "\u953b\u9020\u795e\u5175\u5229\u5668\u6311\u6218", "\u4e30\u5bcc\u591a\u5f69\u7684\u4efb\u52a1" };
        this.linesPerPage = 5;
        this.textBaseY = 40;
        this.scoreItems = new String[] { "\u6e38\u620f\u6700\u9ad8\u5206\u6570", "QQ\u6e38\u620f\u79ef\u5206", "QQ\u624b\u6e38PK\u53f0", "\u79ef\u5206\u5151\u6362\u89c4\u5219" };
        this.promoLineGap = 15;
        this.footerOffset = 16;
    }
    
    /**
     * The order matters here. gameInfo and engine must exist before initSize writes
     * engine.viewHeight and before the icons are fetched through engine.getImage.
     */
    public GameCanvas(final GameMIDlet midlet) {
        super();
        this.itemsPerPage = 8;
        this.frameDelay = 90;
        this.state = new int[70];
        this.musicPlaying = false;
        this.helpLines = new String[] { "     \u5e94\u7528\u8bf4\u660e", "\u4e3a\u4e86\u91cd\u83b7\u81ea\u7531\uff0c\u4f60", "\u5fc5\u987b\u8fd0\u7528\u4e00\u5207\u667a\u6167", "\u4e0e\u80fd\u591f\u5229\u7528\u7684\u529b\u91cf\uff0c", "\u60f3\u529e\u6cd5\u9003\u79bb\u65af\u5854\u514b", "\u76d1\u72f1\uff01", "    \u64cd\u4f5c\u8bf4\u660e", "4\u30016\u952e\u5411\u5de6\u3001\u53f3", "\u79fb\u52a8\uff1b", "2\u952e\u5782\u76f4\u8df3\u8dc3\uff1b", "1\u30013\u952e\u5411\u5de6\u53f3\u659c", "\u8df3\uff0c", "8\u952e\u4e0b\u8e72\uff0c", "\u5de6\u8f6f\u952e\u786e\u8ba4", "\u53f3\u8f6f\u952e\u8fd4\u56de\u548c\u6682\u505c" };
        this.rechargeItems = new String[] { "\u5145\u503c\u91d1\u94b1", "\u56db\u500d\u597d\u611f", "\u6e38\u620f\u5408\u96c6" };
        this.contactLines = new String[] { "\u53d1\u884c\u5546\uff1aSample Publisher", "\u5ba2\u670d\u7535\u8bdd\uff1a", "0000-00000000", "\u5185\u5bb9\u63d0\u4f9b\uff1a", "Sample Studio" };
        this.promoLines = new String[] { "\u767e\u4e07\u7528\u6237\u52a8\u4f5c\u5de8\u7247,", "\u6c34\u6d52\u65e0\u53cc\u6731\u96c0\u4f20", "\u953b\u9020\u795e\u5175\u5229\u5668\u6311\u6218", "\u4e30\u5bcc\u591a\u5f69\u7684\u4efb\u52a1" };
        this.linesPerPage = 5;
        this.textBaseY = 40;
        this.scoreItems = new String[] { "\u6e38\u620f\u6700\u9ad8\u5206\u6570", "QQ\u6e38\u620f\u79ef\u5206", "QQ\u624b\u6e38PK\u53f0", "\u79ef\u5206\u5151\u6362\u89c4\u5219" };
        this.promoLineGap = 15;
        this.footerOffset = 16;
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.createGameInfo();
        this.engine = new GameEngine(this);
        this.startThread();
        this.initSize();
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.charWidth = this.font.charWidth('\u56fd');
        // Fallback if the font reports no width. Otherwise the 128 / charWidth divisions in the
        // text methods would divide by zero.
        if (this.charWidth == 0) {
            this.charWidth = 12;
        }
        this.arrowIcon = this.engine.getImage(this.engine.imageOffsets[6]);
        this.bottomIcon = this.engine.getImage(this.engine.imageOffsets[10]);
        this.exitIcon = this.engine.getImage(this.engine.imageOffsets[11]);
        this.okIcon = GameEngine.loadImage("/ok");
    }
    
    /**
     * Fixes the drawing area at 160 by 160, whatever the real screen is, and copies that size into
     * the engine.
     */
    private void initSize() {
        this.canvasHeight = 160;
        this.canvasWidth = 160;
        this.scrollY = 0;
        this.engine.viewHeight = this.canvasHeight;
        this.engine.viewWidth = this.canvasWidth;
    }
    
    public final void setFrameDelay(final int frameDelay) {
        this.frameDelay = frameDelay;
    }
    
    /**
     * Creates, realizes and prefetches a looping MIDI player but does not start it.
     * startMusicInPlay starts it on a later frame. A failure is only printed, leaving midiPlayer
     * null or partly set up.
     */
    private void startMusic(final String path) {
        if (GameEngine.isInactive()) {
            return;
        }
        try {
            (this.midiPlayer = Manager.createPlayer(GameEngine.openResource(this.getClass(), path), "audio/midi")).realize();
            this.midiPlayer.prefetch();
            // A loop count of -1 makes the player repeat until stopped.
            this.midiPlayer.setLoopCount(-1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Creates the player only when none exists and soundSetting is 1, so repeated calls do not
     * stack players.
     */
    public final void resumeMusic() {
        if (null == this.midiPlayer && this.engine.soundSetting == 1) {
            this.startMusic("/0.mid");
        }
    }
    
    /**
     * Releases the player and drops the reference, so resumeMusic will build a new one next time.
     */
    public final void closeMusic() {
        if (GameEngine.isInactive()) {
            return;
        }
        if (null != this.midiPlayer) {
            this.midiPlayer.close();
            this.midiPlayer = null;
            System.gc();
        }
    }
    
    /**
     * Runs every frame. It only acts when soundSetting is 1 and gameState is 13, 4, 25 or 27. If
     * no player exists, resumeMusic creates one on this frame, and the next frame starts it.
     */
    private void startMusicInPlay() {
        if (GameEngine.isInactive()) {
            return;
        }
        try {
            if (this.engine.soundSetting != 1) {
                return;
            }
            if (this.engine.gameState != 13 && this.engine.gameState != 4 && this.engine.gameState != 25 && this.engine.gameState != 27) {
                return;
            }
            if (null != this.midiPlayer) {
                if (!this.musicPlaying) {
                    this.midiPlayer.start();
                    this.musicPlaying = true;
                }
                return;
            }
            this.resumeMusic();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Runs every frame before startMusicInPlay. It closes a playing player when sound is off or
     * gameState is outside 13, 4, 25 and 27. A player that was created but never started is left
     * open.
     */
    private void stopMusicOutsidePlay() {
        try {
            // With soundSetting other than 0 in one of the play states, the music keeps running.
            if (this.engine.soundSetting != 0 && (this.engine.gameState == 13 || this.engine.gameState == 4 || this.engine.gameState == 25 || this.engine.gameState == 27)) {
                return;
            }
            if (null != this.midiPlayer && this.musicPlaying) {
                // Clear the flag before closeMusic() nulls the player, so both stay consistent if
                // close throws.
                this.musicPlaying = false;
                this.closeMusic();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Marks the canvas as visible to the engine unless GameEngine.isBlocked() reports true.
     */
    public final void showNotify() {
        if (GameEngine.isBlocked()) {
            return;
        }
        this.engine.shown = true;
    }
    
    /**
     * Clears the key flags so that no key stays pressed while hidden. In states 13 and 25 it
     * stores the state in savedState before pausing, so it can be restored.
     */
    public final void hideNotify() {
        this.engine.shown = false;
        this.engine.keyDown = false;
        this.engine.keyRepeat = false;
        if (this.engine.gameState == 13 || this.engine.gameState == 25) {
            this.engine.savedState = this.engine.gameState;
            this.engine.pause();
        }
    }
    
    /**
     * Frame loop: music first, then the engine update, then a synchronous repaint, then a sleep to
     * fill frameDelay. Any exception ends the loop, and the midlet is destroyed on every exit
     * path.
     */
    public final void run() {
        try {
            while (!this.stopped) {
                this.frameStartTime = GameEngine.now();
                this.stopMusicOutsidePlay();
                this.startMusicInPlay();
                this.engine.refresh();
                this.repaint();
                this.serviceRepaints();
                this.frameEndTime = GameEngine.now();
                // When a frame took 90 ms or more at the default delay, the next frame starts at
                // once. A 30 ms frame sleeps 60 ms.
                if (this.frameEndTime - this.frameStartTime >= this.frameDelay) {
                    continue;
                }
                Thread.sleep(this.frameDelay - (this.frameEndTime - this.frameStartTime));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.midlet.destroyApp(true);
    }
    
    public final void keyPressed(final int keyCode) {
        this.engine.keyDown(keyCode);
    }
    
    /**
     * The key code is not passed on. The engine only learns that a key was released.
     */
    public final void keyReleased(final int keyCode) {
        this.engine.keyReleased();
    }
    
    // mode 0 draws two lines from the current scroll position, other modes draw the whole text below the screen bottom
    private void drawTextBlock(final String text, final int x, final int mode) {
        if (GameEngine.isInactive()) {
            return;
        }
        if (text != null) {
            this.graphics.setColor(11326872);
            // With a 12-pixel character, 128 / 12 = 10, minus 1 gives 9 characters per line.
            this.charsPerLine = 128 / this.charWidth - 1;
            this.lineHeight = 16;
            if (mode == 0) {
                // Draws at most two lines, starting at textScrollPos. It writes x at textY and
                // textY + 16.
                this.charIndex = this.textScrollPos;
                for (int i = 0; i < 2; ++i) {
                    // The last piece of the string is shorter than a full line, so only the
                    // characters that remain are drawn.
                    if (this.charsPerLine >= text.length() - this.charIndex) {
                        this.graphics.drawSubstring(text, this.charIndex, text.length() - this.charIndex, x, this.textY + i * this.lineHeight + this.scrollY, 0);
                    }
                    else {
                        this.graphics.drawSubstring(text, this.charIndex, this.charsPerLine, x, this.textY + i * this.lineHeight + this.scrollY, 0);
                    }
                    this.charIndex += this.charsPerLine;
                    if (this.charIndex >= text.length() && i < 2) {
                        // Setting i to 2 leaves the loop once the text is used up before the
                        // second line.
                        i = 2;
                    }
                }
                // charIndex goes back to the page start, so a later draw of the same page begins
                // in the same place.
                this.charIndex = this.textScrollPos;
            }
            else {
                this.graphics.setColor(8824284);
                this.charIndex = 0;
                // Draws the whole string starting canvasHeight pixels below textY. The caller
                // lowers textY each frame so the block rolls up into view. For 40 characters at 9
                // per line, j runs up to 5.
                for (int j = 0; j <= text.length() / this.charsPerLine + 1; ++j) {
                    if (this.charsPerLine >= text.length() - this.charIndex) {
                        this.graphics.drawSubstring(text, this.charIndex, text.length() - this.charIndex, x, this.canvasHeight + this.textY + j * this.lineHeight + this.scrollY, 0);
                    }
                    else {
                        this.graphics.drawSubstring(text, this.charIndex, this.charsPerLine, x, this.canvasHeight + this.textY + j * this.lineHeight + this.scrollY, 0);
                    }
                    this.charIndex += this.charsPerLine;
                    if (this.charIndex >= text.length()) {
                        // Setting j past the bound ends the loop once every character has been
                        // drawn.
                        j = text.length() / this.charsPerLine + 2;
                    }
                }
            }
        }
    }
    
    public final void drawColumnText(final String text, final int y, final int color, final int offsetX) {
        if (text != null) {
            this.graphics.setColor(color);
            // A narrow column: with a 12-pixel character, 69 / 12 gives 5 characters per line,
            // drawn from x = 50 + offsetX with 16 px per line.
            this.charsPerLine = 69 / this.charWidth;
            this.charIndex = 0;
            for (int i = 0; i < text.length() / this.charsPerLine + 1; ++i) {
                if (this.charsPerLine >= text.length() - this.charIndex) {
                    this.graphics.drawSubstring(text, this.charIndex, text.length() - this.charIndex, 50 + offsetX, y + i * 16 + this.scrollY, 0);
                }
                else {
                    this.graphics.drawSubstring(text, this.charIndex, this.charsPerLine, 50 + offsetX, y + i * 16 + this.scrollY, 0);
                }
                this.charIndex += this.charsPerLine;
                if (this.charIndex >= text.length()) {
                    i = text.length() / this.charsPerLine + 2;
                }
            }
            this.charIndex = 0;
        }
    }
    
    /**
     * Draws dialogLines[line] as a marquee that moves 3 px to the left per call. dialogLines must
     * hold that line, which loadDialogLines only sets up for 4.
     */
    public final void drawScrollingText(final int line, final int y) {
        if (GameEngine.isInactive()) {
            return;
        }
        // The dark strip behind the marquee is drawn only when y is in the lower half of the
        // canvas.
        if (y > this.canvasHeight >> 1) {
            this.fillRectOffset(4149863, 0, -24 + this.canvasHeight, 128, 24);
            this.drawRectOffset(0, 0, -24 + this.canvasHeight, 128, 24);
        }
        this.graphics.setColor(12357718);
        this.engine.marqueeX -= 3;
        // Wraps once the text has fully left the left edge. For 10 characters of 12 px, marqueeX
        // resets below -248, where the text's x = 128 + marqueeX is under -120.
        if (this.engine.marqueeX < -128 - this.dialogLines[line].length() * this.charWidth) {
            this.engine.marqueeX = 0;
        }
        this.graphics.drawString(this.dialogLines[line], 128 + this.engine.marqueeX, y + this.scrollY, 0);
    }
    
    /**
     * state[41] acts as an opening step for the dialog box. The text and the pointer are drawn
     * only when it reaches 6.
     */
    public final void drawDialogBox(final int mode) {
        this.scrollY = 0;
        // The text goes at the top, over engine.drawTopBox, when dialogPosition is 0 and mode is
        // not 0, or when dialogPosition is 1 and mode is 1. Otherwise it sits 40 px above the
        // bottom.
        if ((this.engine.dialogPosition == 0 && mode != 0) || (this.engine.dialogPosition == 1 && mode == 1)) {
            this.textY = 4;
            this.engine.drawTopBox(70);
        }
        else {
            this.textY = -40 + this.canvasHeight;
        }
        if (mode == 0) {
            // The box grows out from the centre as state[41] rises. At 5, x = 11 and width = 106.
            // At 6, x = 0 and width = 128. The outline is one pixel narrower because drawRect
            // covers width + 1 pixels.
            this.fillRectOffset(4149863, 66 - this.state[41] * 11, 118, 128 - 2 * (66 - this.state[41] * 11), 42);
            this.drawRectOffset(0, 66 - this.state[41] * 11, 118, 127 - 2 * (66 - this.state[41] * 11), 42);
        }
        this.graphics.setColor(11326872);
        if (this.state[41] == 6) {
            if (mode == 0) {
                // Wraps state[42] back to the first text group if it runs past the number of
                // groups.
                if (null != this.engine.texts && this.state[42] >= this.engine.texts.length) {
                    this.state[42] = 0;
                }
                if (null != this.engine.texts && null != this.engine.texts[this.state[42]][this.state[43]]) {
                    this.drawTextBlock(this.engine.texts[this.state[42]][this.state[43]], 4, 0);
                }
                this.graphics.setColor(255, 0, 0);
                // Four lines that shrink by one pixel on each side, from 61 to 67 down to the
                // single pixel at 64, form a small downward triangle under the text.
                for (int i = 0; i < 4; ++i) {
                    this.graphics.drawLine(64 + i - 3, 32 + this.textY + i + this.scrollY, 67 - i, 32 + this.textY + i + this.scrollY);
                }
            }
        }
    }
    
    /**
     * Uses the charsPerLine left by drawTextBlock. With 9 characters it moves 18 characters per
     * call. A 40-character text goes 0, 18, 36, and then the next text starts at 0.
     */
    public final void scrollTextForward() {
        this.textScrollPos += this.charsPerLine * 2;
        // Past the end of this text: go on to the next text in the group. counters[44] is set to 1
        // once the last one has been passed, and the index is clamped to it.
        if (this.textScrollPos >= this.engine.texts[this.state[42]][this.state[43]].length()) {
            this.textScrollPos = 0;
            ++this.engine.counters[43];
            if (this.engine.counters[43] >= this.engine.texts[this.state[42]].length) {
                this.engine.counters[43] = this.engine.texts[this.state[42]].length - 1;
                this.engine.counters[44] = 1;
            }
        }
    }
    
    /**
     * Steps back two lines. On passing the start, it moves to the start of the previous text in
     * the group, not to its last page, and it stops at text 0.
     */
    public final void scrollTextBack() {
        if (GameEngine.isInactive()) {
            return;
        }
        this.textScrollPos -= this.charsPerLine * 2;
        if (this.textScrollPos < 0) {
            this.textScrollPos = 0;
            --this.engine.counters[43];
            if (this.engine.counters[43] < 0) {
                this.engine.counters[43] = 0;
            }
        }
    }
    
    /**
     * Stores the Graphics before the engine draws, because every helper reads this.graphics.
     */
    public final void paint(final Graphics graphics) {
        this.graphics = graphics;
        this.graphics.setFont(this.font);
        this.engine.draw();
    }
    
    /**
     * Draws the whole image with the offsets and scrollY added. A null image is skipped.
     */
    public final void drawImageAt(final Image image, final int x, final int y, final int anchor, final int offsetX, final int offsetY) {
        if (GameEngine.isBlocked()) {
            return;
        }
        if (null != image) {
            this.graphics.drawImage(image, x + offsetX, y + offsetY + this.scrollY, anchor);
        }
    }
    
    /**
     * Draws the whole image through drawRegion so that a Sprite transform such as a rotation or
     * mirror can be applied.
     */
    public final void drawImageFrame(final Image image, final int x, final int y, final int anchor, final int transform, final int offsetX, final int offsetY) {
        if (GameEngine.isBlocked()) {
            return;
        }
        if (null != image) {
            this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x + offsetX, y + offsetY + this.scrollY, anchor);
        }
    }
    
    public final void drawSpriteRegion(final Image image, final int srcX, final int srcY, final int width, final int height, final int x, final int y, final int anchor, final int transform, final int offsetX, final int offsetY) {
        if (null != image) {
            this.graphics.drawRegion(image, srcX, srcY, width, height, transform, x + offsetX, y + offsetY + this.scrollY, anchor);
        }
    }
    
    /**
     * Splash sequence driven by state[0]. Frames 0 to 9 show images[1] on white, frames 10 to 21
     * show images[0] on black, and from 22 on nothing is drawn. It does nothing before the first
     * paint has set graphics.
     */
    public final void drawTitleFrame(final Image[] images) {
        if (null == this.graphics) {
            return;
        }
        if (this.state[0] < 10) {
            this.fillScreen(16777215);
            this.graphics.drawImage(images[1], 64, this.canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (this.state[0] >= 10 && this.state[0] < 22) {
            this.fillScreen(0);
            this.graphics.drawImage(images[0], 64, this.canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    public final void setTextY(final int textY) {
        if (GameEngine.isInactive()) {
            return;
        }
        this.textY = textY;
    }
    
    /**
     * state[0] 0 shows the dialog or, after a 12-frame delay counted in state[5], scrolls
     * storyText up 2 px per frame. state[0] 1 lists the credits texts, and any other value shows
     * the first two menu items.
     */
    public final void drawEndingScene() {
        if (GameEngine.isInactive()) {
            return;
        }
        this.fillScreen(0);
        if (this.state[0] == 0) {
            if (this.engine.dialogActive) {
                this.drawDialogBox(0);
                return;
            }
            ++this.state[5];
            if (this.state[5] > 12) {
                this.drawTextBlock(this.engine.storyText, 6, 1);
                this.textY -= 2;
                // drawTextBlock has just set charsPerLine and lineHeight for this test. With
                // canvasHeight 160 and 90 characters at 9 per line, 11 lines × 16 = 176, so the
                // scroll ends at textY -336.
                if (this.textY <= -this.canvasHeight - (1 + this.engine.storyText.length() / this.charsPerLine) * this.lineHeight) {
                    this.state[0] = 1;
                    // Loads menu 5 and the credit texts before state[0] changes to 1, so the next
                    // frame has texts[0] to list.
                    this.loadMenu(5);
                    this.engine.loadEndCredits();
                    this.state[5] = 0;
                }
            }
        }
        else if (this.state[0] == 1) {
            this.graphics.setColor(11326872);
            for (int i = 0; i < this.engine.texts[0].length; ++i) {
                this.graphics.drawString(this.engine.texts[0][i], 8, i * 16, 0);
            }
            this.drawBottomLeftButton();
        }
        else {
            this.graphics.setColor(16711680);
            for (int j = 0; j < 2; ++j) {
                this.graphics.drawString(this.engine.menuItems[j], 64, this.canvasHeight / 2 - 16 + j * 32 + this.scrollY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            this.drawBottomLeftButton();
        }
    }
    
    /**
     * Scrolls the given text up 1 px per frame with a skip hint bar at the bottom. When the scroll
     * ends, textY returns to 0 and state[0] moves to 1, and from then on only the black fill is
     * drawn.
     */
    public final void drawIntroText(final String text) {
        this.fillScreen(0);
        if (this.state[0] == 0) {
            this.drawTextBlock(text, 2, 1);
            --this.textY;
            // The end position is computed from engine.storyText's length whatever text is passed,
            // and this text scrolls 1 px per frame.
            if (this.textY <= -this.canvasHeight - (1 + this.engine.storyText.length() / this.charsPerLine) * 16) {
                this.textY = 0;
                this.state[0] = 1;
            }
            this.fillRectOffset(4149863, 0, -20 + this.canvasHeight, 128, 20);
            this.graphics.setColor(16777215);
            this.graphics.drawString("\u63090\u952e\u8df3\u8fc7", 64, -2 + this.canvasHeight + this.scrollY, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
    
    public final void setDrawColor(final int color) {
        if (GameEngine.isBlocked()) {
            return;
        }
        this.graphics.setColor(color);
    }
    
    /**
     * The two arrows are the same icon turned 270 and 90 degrees, so they point in opposite
     * directions at x 24 and 99.
     */
    public final void drawNavArrows() {
        this.engine.drawNavigation();
        this.drawImageFrame(this.arrowIcon, 24, 144, 0, Sprite.TRANS_ROT270, 0, 0);
        this.drawImageFrame(this.arrowIcon, 99, 144, 0, Sprite.TRANS_ROT90, 0, 0);
    }
    
    /**
     * Replaces the array rather than copying it, so both sides then share the same slots.
     */
    public final void setState(final int[] state) {
        this.state = state;
    }
    
    public final void fillScreen(final int color) {
        this.graphics.setColor(color);
        // Clears 128 columns, the width the layout uses, over the full canvasHeight. scrollY is
        // not applied.
        this.graphics.fillRect(0, 0, 128, this.canvasHeight);
    }
    
    public final void fillRectOffset(final int color, final int x, final int y, final int width, final int height) {
        this.graphics.setColor(color);
        this.graphics.fillRect(x, y + this.scrollY, width, height);
    }
    
    public final void drawRectOffset(final int color, final int x, final int y, final int width, final int height) {
        this.graphics.setColor(color);
        this.graphics.drawRect(x, y + this.scrollY, width, height);
    }
    
    public final void drawLineOffset(final int color, final int x1, final int y1, final int x2, final int y2) {
        this.graphics.setColor(color);
        this.graphics.drawLine(x1, y1 + this.scrollY, x2, y2 + this.scrollY);
    }
    
    /**
     * The canvas itself is the Runnable, so this thread runs run().
     */
    private void startThread() {
        new Thread(this).start();
    }
    
    public final void stopThread() {
        this.stopped = true;
    }
    
    public final void drawLevelTitle() {
        if (GameEngine.isBlocked()) {
            return;
        }
        this.fillScreen(0);
        this.graphics.setColor(16777215);
        // state[1] is shown plus one, so index 0 reads as level 1.
        this.graphics.drawString("\u5173\u5361" + (this.state[1] + 1), 64, this.canvasHeight / 2 + 8, Graphics.BOTTOM | Graphics.HCENTER);
    }
    
    public final void loadMenu(final int menuId) {
        // menuItems is cleared first, so any menuId not listed here, such as 1, leaves it null.
        this.engine.menuItems = null;
        if (menuId == 0) {
            this.engine.menuItems = new String[] { "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u58f0\u97f3\u8bbe\u7f6e", "\u8fd4\u56de\u83dc\u5355" };
            return;
        }
        if (menuId == 2) {
            this.engine.menuItems = new String[] { "\u91cd\u73a9\u672c\u5173", "\u8fd4\u56de\u83dc\u5355" };
            return;
        }
        if (menuId == 3) {
            this.engine.menuItems = new String[] { "\u6253\u5f00\u58f0\u97f3", "\u5173\u95ed\u58f0\u97f3" };
            return;
        }
        if (menuId == 4) {
            this.engine.menuItems = new String[] { "\u606d\u559c\u901a\u5173", "\u611f\u8c22\u60a8\u7684\u53c2\u4e0e" };
            return;
        }
        if (menuId == 5) {
            this.engine.menuItems = new String[] { "Sample Studio", "\u8363\u8a89\u51fa\u54c1" };
            return;
        }
        if (menuId == 6) {
            this.engine.menuItems = new String[] { "\u7ee7\u7eed\u6e38\u620f", "\u4eba\u7269\u597d\u611f", "\u6301\u6709\u7269\u54c1", "\u6e38\u620f\u7cfb\u7edf" };
        }
    }
    
    /**
     * Yes/no prompt. It shows both soft-key buttons under a centred question.
     */
    public final void drawMusicPrompt() {
        this.fillScreen(0);
        this.graphics.setColor(16777215);
        this.graphics.drawString("\u662f\u5426\u6253\u5f00\u97f3\u4e50", 64, this.canvasHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
        this.drawBottomLeftButton();
        this.drawBottomRightButton();
    }
    
    public final void drawBottomRightIcon() {
        if (GameEngine.isBlocked()) {
            return;
        }
        // The icon is pinned 2 px from the right edge and 1 px from the bottom.
        this.graphics.drawImage(this.bottomIcon, 126, -1 + this.canvasHeight + this.scrollY, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    public final void drawBottomLeftButton() {
        if (GameEngine.isBlocked()) {
            return;
        }
        // State 28 shows the ok icon, state 36 a text label, and every other state the
        // bottom icon.
        if (this.engine.gameState != 28) {
            if (this.engine.gameState == 36) {
                this.graphics.setColor(16777215);
                this.graphics.drawString("\u514d\u8d39\u4e0b\u8f7d", 2, -1 + this.canvasHeight + this.scrollY, Graphics.BOTTOM | Graphics.LEFT);
                return;
            }
            this.graphics.drawImage(this.bottomIcon, 2, -1 + this.canvasHeight + this.scrollY, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        else {
            this.graphics.drawImage(this.okIcon, 2, -1 + this.canvasHeight + this.scrollY, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
    
    /**
     * State 36 shows a text label, with a different one when returnMode is 1. Every other state
     * shows the exit icon.
     */
    public final void drawBottomRightButton() {
        if (this.engine.gameState == 36) {
            this.graphics.setColor(16777215);
            if (this.engine.returnMode == 1) {
                this.graphics.drawString("\u8fd4\u56de", 126, -1 + this.canvasHeight + this.scrollY, Graphics.BOTTOM | Graphics.RIGHT);
                return;
            }
            this.graphics.drawString("\u9000\u51fa", 126, -1 + this.canvasHeight + this.scrollY, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        else {
            this.graphics.drawImage(this.exitIcon, 126, -1 + this.canvasHeight + this.scrollY, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    
    /**
     * A fixed 80 px track with a fill of state[0] × 6 px. For example, state[0] 10 fills 60 px.
     */
    public final void drawProgressBar() {
        this.fillScreen(0);
        this.fillRectOffset(65280, 24, 130, 80, 2);
        this.fillRectOffset(16711680, 24, 130, this.state[0] * 6, 2);
    }
    
    /**
     * The layout depends on the item count. With 4 items the bottoms are at 25, 50, 75 and 100.
     * With 2 they are at 35 and 75. Any other count keeps the previous menuTopY and lineSpacing.
     */
    public final void drawMenuScreen() {
        this.fillRectOffset(4144957, 0, 0, 128, 160);
        this.graphics.setColor(7631716);
        for (int i = 0; i < this.engine.menuItems.length; ++i) {
            if (this.engine.menuItems.length == 4) {
                this.menuTopY = 25;
                this.lineSpacing = 25;
            }
            else if (this.engine.menuItems.length == 2) {
                this.menuTopY = 35;
                this.lineSpacing = 40;
            }
            this.graphics.drawString(this.engine.menuItems[i], 64, this.menuTopY + i * this.lineSpacing, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // The cursor is drawn 13 px above the item's bottom-anchored y, turned by 90 degrees.
        this.drawImageFrame(this.arrowIcon, 20, this.menuTopY + this.state[1] * this.lineSpacing - 13, 0, Sprite.TRANS_ROT90, 0, 0);
        this.drawBottomLeftButton();
        this.drawBottomRightButton();
    }
    
    /**
     * Last visible index: listOffset + 5, capped at the last line, so a page holds up to six
     * lines. With 15 help lines and offset 12, the end is 14.
     */
    private void updateListEnd(final String[] lines) {
        if (this.listOffset + 5 >= lines.length - 1) {
            this.listEnd = lines.length - 1;
        }
        else {
            this.listEnd = this.listOffset + 5;
        }
    }
    
    /**
     * Moves one page of 6 when n is 0 and listOffset + 4 is below the line count. The 15 help
     * lines give offsets 0, 6 and 12, and at 12 the test 16 < 15 fails.
     */
    public final void scrollHelpDown(final int n) {
        if (n == 0 && this.listOffset + 4 < this.helpLines.length) {
            this.listOffset += 6;
        }
    }
    
    /**
     * Needs listOffset + 10 below the number of contact lines. With the five lines set up here, 10
     * < 5 fails at offset 0, so the offset stays put.
     */
    public final void scrollContactDown(final int n) {
        if (n == 0 && this.listOffset + 10 < this.contactLines.length) {
            this.listOffset += 6;
        }
    }
    
    /**
     * Shared by the help and contact lists. It moves back 6 and clamps at 0.
     */
    public final void scrollListUp() {
        if (GameEngine.isBlocked()) {
            return;
        }
        this.listOffset -= 6;
        if (this.listOffset < 0) {
            this.listOffset = 0;
        }
    }
    
    public final void resetListScroll() {
        if (GameEngine.isBlocked()) {
            return;
        }
        this.listOffset = 0;
    }
    
    /**
     * Draws lines listOffset to listEnd, 18 px apart from y 12, with the scroll arrows and the
     * right soft-key button.
     */
    public final void drawHelpScreen() {
        this.fillScreen(0);
        this.graphics.setColor(16777215);
        this.updateListEnd(this.helpLines);
        for (int i = this.listOffset; i <= this.listEnd; ++i) {
            this.graphics.drawString(this.helpLines[i], 8, 12 + (i - this.listOffset) * 18, 0);
        }
        if (this.listEnd < this.helpLines.length - 1) {
            // The flip turns the arrow to point down. It shows only while lines remain below
            // the page.
            this.drawImageFrame(this.arrowIcon, 59, -5 + this.canvasHeight, 0, Sprite.TRANS_MIRROR_ROT180, 0, 0);
        }
        if (this.listOffset > 0) {
            // The unturned icon at the top marks that earlier lines exist.
            this.drawImageAt(this.arrowIcon, 59, 0, 0, 0, 0);
        }
        this.drawBottomRightButton();
    }
    
    public final void drawContactScreen() {
        this.fillScreen(0);
        this.graphics.setColor(16777215);
        this.updateListEnd(this.contactLines);
        for (int i = this.listOffset; i <= this.listEnd; ++i) {
            this.graphics.drawString(this.contactLines[i], 8, 12 + (i - this.listOffset) * 18, 0);
        }
        if (this.listEnd < this.contactLines.length - 1) {
            this.drawImageFrame(this.arrowIcon, 59, -5 + this.canvasHeight, 0, Sprite.TRANS_MIRROR_ROT180, 0, 0);
        }
        if (this.listOffset > 0) {
            this.drawImageAt(this.arrowIcon, 59, 0, 0, 0, 0);
        }
        this.drawBottomRightButton();
    }
    
    public final void drawAdScreen(final Image image) {
        this.fillScreen(0);
        this.promoLineGap = 15;
        this.footerOffset = 15;
        this.graphics.setColor(16777215);
        this.drawImageAt(image, 64, 0, Graphics.TOP | Graphics.HCENTER, 0, 0);
        for (int i = 0; i < this.promoLines.length; ++i) {
            this.graphics.drawString(this.promoLines[i], 64, 1 + image.getHeight() + this.promoLineGap * i, Graphics.TOP | Graphics.HCENTER);
        }
        this.graphics.setColor(2380020);
        this.graphics.drawString("\u9a6c\u4e0a\u514d\u8d39\u4e0b\u8f7d", 64, this.engine.viewHeight - this.footerOffset, Graphics.BOTTOM | Graphics.HCENTER);
        this.drawBottomLeftButton();
        this.drawBottomRightButton();
    }
    
    /**
     * On success the midlet is destroyed right after the platform request. If the connection
     * cannot be made, the error is printed and the game keeps running.
     */
    public final void openDownloadPage() {
        if (GameEngine.isInactive()) {
            return;
        }
        try {
            this.midlet.platformRequest("http://download.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=MA2008110400003&chargeMethod=S&feeType=F&brand=sonyericsson&series=K506");
            this.midlet.destroyApp(true);
        }
        catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Only n 4 produces a line. Every other n leaves dialogLines null.
     */
    public final void loadDialogLines(final int n) {
        this.dialogLines = null;
        if (null == this.dialogLines) {
            if (n == 0) {
                this.dialogLines = null;
                return;
            }
            if (n == 4) {
                this.dialogLines = new String[] { "\u4e0d\u8981\u88ab\u654c\u4eba\u53d1\u73b0\uff0c7\u952e\u53ef\u4ee5\u8eb2\u5230\u82b1\u76c6\u6216\u8005\u95e8\u540e\u9762\u3002\u4ece\u91cc\u9762\u5f00\u95e8\u53ef\u4ee5\u649e\u5012\u654c\u4eba\u3002" };
                return;
            }
            if (n == 5) {
                this.dialogLines = null;
            }
        }
    }
    
    public final void exitGame() {
        if (GameEngine.isInactive()) {
            return;
        }
        this.midlet.destroy();
    }
    
    /**
     * Forces scrollY to 0 and draws a 20 px black bar at the top. The hint text appears only when
     * state[18] is non-zero.
     */
    public final void drawSkipHint() {
        this.scrollY = 0;
        this.fillRectOffset(0, 0, 0, 128, 20);
        this.graphics.setColor(16777215);
        if (this.state[18] != 0) {
            this.graphics.drawString("\u63090\u952e\u8df3\u8fc7", 64, 1 + this.scrollY, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    /**
     * The y comes from canvasWidth / 2 + 8. With the 160 by 160 size from initSize, that is 88
     * minus offsetY.
     */
    public final void drawCenteredText(final int color, final String text, final int offsetX, final int offsetY) {
        this.graphics.setColor(color);
        this.graphics.drawString(text, 64 - offsetX, this.canvasWidth / 2 + 8 - offsetY + this.scrollY, Graphics.BOTTOM | Graphics.HCENTER);
    }
    
    /**
     * mode 999 keeps the current colour and centres the text. mode 0 sets the colour and centres.
     * mode 99 uses anchor 0, which is top-left. Any other mode anchors bottom-left.
     */
    public final void drawTextAligned(final int color, final String text, final int x, final int y, final int mode) {
        if (GameEngine.isInactive()) {
            return;
        }
        if (mode != 999) {
            this.graphics.setColor(color);
        }
        if (mode == 0 || mode == 999) {
            this.graphics.drawString(text, x, y + this.scrollY, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
        if (mode != 99) {
            this.graphics.drawString(text, x, y + this.scrollY, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        this.graphics.drawString(text, x, y + this.scrollY, 0);
    }
    
    /**
     * Pages forward only when the current text page has at least itemsPerPage + 1 lines and
     * another page remains. With 20 lines the offset goes 0, 8, 16, and then 24 < 20 fails.
     */
    public final void pageListDown() {
        if (this.engine.texts[this.engine.textPage].length - 1 >= this.itemsPerPage && this.listOffset + this.itemsPerPage < this.engine.texts[this.engine.textPage].length) {
            this.listOffset += this.itemsPerPage;
        }
    }
    
    public final void pageListUp() {
        this.listOffset -= this.itemsPerPage;
        if (this.listOffset < 0) {
            this.listOffset = 0;
        }
    }
    
    /**
     * True once the page starting at listOffset reaches the last line, for example offset 16 with
     * 20 lines.
     */
    public final boolean isListEnd() {
        return this.listOffset + this.itemsPerPage >= this.engine.texts[this.engine.textPage].length;
    }
    
    /**
     * Shows up to itemsPerPage lines of texts[textPage], 16 px apart from y 8. The left button is
     * skipped on page 2, and the right button appears on pages 0 and 2.
     */
    public final void drawDialogScreen() {
        this.fillScreen(0);
        if (this.engine.textPage != 2) {
            this.drawBottomLeftButton();
        }
        if (this.engine.textPage == 0 || this.engine.textPage == 2) {
            this.drawBottomRightButton();
        }
        this.graphics.setColor(11326872);
        for (int i = this.listOffset; i < this.listOffset + this.itemsPerPage; ++i) {
            if (i <= this.engine.texts[this.engine.textPage].length - 1) {
                // Page 0 of purchase item 4 puts the mini-game's name in front of its second line.
                if (this.engine.textPage == 0 && this.engine.purchaseItem == 4 && i == 1) {
                    this.graphics.drawString(this.engine.minigameNames[this.engine.player.typeIndex] + this.engine.texts[this.engine.textPage][i], 8, 8 + (i - this.listOffset) * 16 + this.scrollY, 0);
                }
                else if (this.engine.textVariant == 1 && this.engine.purchaseItem == 0 && this.engine.textPage == 0) {
                    this.graphics.drawString(this.engine.texts[4][i], 8, 8 + (i - this.listOffset) * 16 + this.scrollY, 0);
                }
                else {
                    if (this.engine.textVariant == 0 && this.engine.purchaseItem == 0 && this.engine.textPage != 0) {}
                    this.graphics.drawString(this.engine.texts[this.engine.textPage][i], 8, 8 + (i - this.listOffset) * 16 + this.scrollY, 0);
                }
            }
        }
        // On pages 0 and 3, the down arrow shows only on the first page when more lines follow,
        // and the up arrow shows after any forward paging.
        if (this.engine.textPage == 0 || this.engine.textPage == 3) {
            if (this.listOffset == 0 && this.listOffset + this.itemsPerPage < this.engine.texts[this.engine.textPage].length) {
                this.drawImageFrame(this.arrowIcon, 59, -5 + this.canvasHeight, 0, Sprite.TRANS_MIRROR_ROT180, 0, 0);
            }
            if (this.listOffset > 0) {
                this.drawImageAt(this.arrowIcon, 59, 0, 0, 0, 0);
            }
        }
    }
    
    /**
     * Lists every line of texts[0] from listOffset on, 16 px apart from y 24, without a page
     * limit.
     */
    public final void drawOwnedNotice() {
        this.fillScreen(0);
        this.drawBottomRightButton();
        this.graphics.setColor(11326872);
        for (int i = this.listOffset; i < this.engine.texts[0].length; ++i) {
            this.graphics.drawString(this.engine.texts[0][i], 8, 24 + (i - this.listOffset) * 16 + this.scrollY, 0);
        }
    }
    
    public final void drawRechargeMenu() {
        if (GameEngine.isBlocked()) {
            return;
        }
        this.fillScreen(0);
        this.graphics.setColor(7631716);
        // Three fixed entries at y 50, 80 and 110. The cursor for state[1] sits 13 px above the
        // chosen entry's bottom.
        for (int i = 0; i < 3; ++i) {
            this.graphics.drawString(this.rechargeItems[i], 64, 50 + i * 30, Graphics.BOTTOM | Graphics.HCENTER);
        }
        this.drawImageFrame(this.arrowIcon, 20, 50 + this.state[1] * 30 - 13, 0, Sprite.TRANS_ROT90, 0, 0);
        this.drawBottomLeftButton();
        this.drawBottomRightButton();
    }
    
    private void createGameInfo() {
        this.gameInfo = new GameInfo(this.midlet);
    }
    
    /**
     * Joins a fixed prefix and the GameInfo fields, with a space before each part.
     */
    public final String getVersionInfo() {
        return " 58 029 Z600 " + GameInfo.getModel() + " " + GameInfo.getVendor() + " " + GameInfo.getVersion() + " " + GameInfo.getLocale() + " " + GameInfo.getId();
    }
    
    public final String[] getTextsFor(final int channel) {
        return GameInfo.getTexts(channel);
    }
    
    /**
     * Returns null, not an array, when GameEngine.isInactive() is true, so callers must check for
     * it.
     */
    public final String[] getLines() {
        if (GameEngine.isInactive()) {
            return null;
        }
        return GameInfo.getLines();
    }
    
    /**
     * Like openDownloadPage, but guarded by GameEngine.isBlocked() instead of isInactive().
     */
    public final void openHomePage() {
        if (GameEngine.isBlocked()) {
            return;
        }
        try {
            this.midlet.platformRequest("http://portal.example/forward.jsp?from=kjavagame&bid=4");
            this.midlet.destroyApp(true);
        }
        catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void openArenaPage() {
        if (GameEngine.isInactive()) {
            return;
        }
        try {
            this.midlet.platformRequest("http://arena.example/g/s?aid=g_arenaIndex&cid=gamefile");
            this.midlet.destroyApp(true);
        }
        catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * state[1] selects the tab. Below 4, a header is drawn between two arrows. At 4 or above, an
     * input box shows engine.inputText. Tab 0 lists four scores, and tabs 1 to 3 page through
     * texts[state[1] - 1][0].
     */
    public final void drawScoreScreen() {
        this.fillScreen(0);
        this.graphics.setColor(9471491);
        if (this.state[1] < 4) {
            this.graphics.drawString(this.scoreItems[this.state[1]], 64, 10, Graphics.TOP | Graphics.HCENTER);
            // The arrows sit 3 × charWidth + 6 from the centre, clearing a header about six
            // characters wide. With 12 px characters they land at x 22 and 106.
            this.drawImageFrame(this.arrowIcon, 64 - this.charWidth * 3 - 6, 10, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_ROT270, 0, 0);
            this.drawImageFrame(this.arrowIcon, 64 + this.charWidth * 3 + 6, 10, 0, Sprite.TRANS_ROT90, 0, 0);
        }
        else {
            this.graphics.drawString("QQ\u53f7\uff1a", 10, 80, 0);
            this.graphics.drawString("\u514d\u8d39\u4e0a\u4f20", 0, 160, Graphics.BOTTOM | Graphics.LEFT);
            this.graphics.drawString("\u8fd4\u56de", 128, 160, Graphics.BOTTOM | Graphics.RIGHT);
            this.fillRectOffset(16777215, 10, 100, 108, 24);
            if (null != this.engine.inputText) {
                this.graphics.setColor(0);
                this.graphics.drawString(this.engine.inputText, 12, 104, 0);
            }
        }
        this.graphics.setColor(9471491);
        if (this.state[1] == 0) {
            this.graphics.drawString("\u5c0f\u6e38\u620f\u5206\u6570\uff1a  " + this.engine.miniGameScore + "\u5206", 10, 35, 0);
            this.graphics.drawString("\u597d\u611f\u7b49\u7ea7\u5206\u6570\uff1a  " + this.engine.affinityScore + "\u5206", 10, 50, 0);
            this.graphics.drawString("\u7d2f\u79ef\u6e38\u620f\u5206\u6570\uff1a  " + this.engine.totalScore + "\u5206", 10, 65, 0);
            this.graphics.drawString("QQ\u6e38\u620f\u79ef\u5206\uff1a  " + this.engine.qqScore + "\u5206", 10, 80, 0);
            this.graphics.drawString("\u4e0b\u4e00\u6b65", 0, 159, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        if (this.state[1] <= 3) {
            // Stores the chosen group in state[42] so that scrollPanelForward pages through the
            // same text.
            this.state[42] = this.state[1] - 1;
            this.drawPanelText(this.engine.texts[this.state[42]][0], 4);
            // drawPanelText has just set charsPerLine. The down arrow shows on the first page only
            // when the text is longer than one page.
            if (this.textScrollPos == 0 && this.textScrollPos + this.charsPerLine * this.linesPerPage < this.engine.texts[this.state[42]][0].length()) {
                this.drawImageFrame(this.arrowIcon, 59, 40 + this.linesPerPage * 20, 0, Sprite.TRANS_MIRROR_ROT180, 0, 0);
            }
            if (this.textScrollPos > 0) {
                this.drawImageAt(this.arrowIcon, 59, 30, 0, 0, 0);
            }
            if (this.state[1] == 1) {
                this.graphics.drawString("\u514d\u8d39\u4e0a\u4f20", 0, 159, Graphics.BOTTOM | Graphics.LEFT);
            }
            else if (this.state[1] == 2) {
                this.graphics.drawString("\u767b\u9646", 0, 159, Graphics.BOTTOM | Graphics.LEFT);
            }
            this.graphics.drawString("\u8fd4\u56de", 128, 159, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    
    /**
     * Moves one page of charsPerLine × linesPerPage only if that page still starts inside the
     * text. At 9 × 5 = 45 and 100 characters the offset goes 0, 45, 90, then stops.
     */
    public final void scrollPanelForward() {
        if (this.textScrollPos + this.charsPerLine * this.linesPerPage < this.engine.texts[this.state[42]][0].length()) {
            this.textScrollPos += this.charsPerLine * this.linesPerPage;
        }
    }
    
    /**
     * Moves back one page and clamps at 0. Unlike scrollTextBack, it does not change which text is
     * shown.
     */
    public final void scrollPanelBack() {
        if (GameEngine.isBlocked()) {
            return;
        }
        this.textScrollPos -= this.charsPerLine * this.linesPerPage;
        if (this.textScrollPos < 0) {
            this.textScrollPos = 0;
        }
    }
    
    public final void resetPanelScroll() {
        this.textScrollPos = 0;
    }
    
    /**
     * Draws up to linesPerPage wrapped lines from textScrollPos, 20 px apart from textBaseY. It
     * sets charsPerLine and lineHeight for the panel scroll methods.
     */
    private void drawPanelText(final String text, final int x) {
        if (GameEngine.isInactive()) {
            return;
        }
        if (text != null) {
            this.charsPerLine = 128 / this.charWidth - 1;
            this.lineHeight = 20;
            this.charIndex = this.textScrollPos;
            for (int i = 0; i < this.linesPerPage; ++i) {
                if (this.charsPerLine >= text.length() - this.charIndex) {
                    this.graphics.drawSubstring(text, this.charIndex, text.length() - this.charIndex, x, this.textBaseY + i * this.lineHeight + this.scrollY, 0);
                }
                else {
                    this.graphics.drawSubstring(text, this.charIndex, this.charsPerLine, x, this.textBaseY + i * this.lineHeight + this.scrollY, 0);
                }
                this.charIndex += this.charsPerLine;
                if (this.charIndex >= text.length() && i < this.linesPerPage) {
                    // Leaves the loop once the text is used up before the last row of the page.
                    i = this.linesPerPage;
                }
            }
            this.charIndex = this.textScrollPos;
        }
    }
}
