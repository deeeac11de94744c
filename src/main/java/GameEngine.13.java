import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameEngine extends Canvas implements Runnable
{
  public int[] menuParam;
  public String menuUiMessage;
  public String menuUiValue;

  public String menuUiEffectText;
  public StringBuffer log;
  public String effectListSketchFootText;
  public int[] cheatPos;

  public byte cheatLen;
  public int consumePopupTimer;
  public int canvasW;
  public GameCanvas menu;
  public int menuCooldown;

  public int[] menuConfirmConfig;
  public int menuKeyEvent;
  public boolean menuKeyEventHandled;
  public int reputation;

  public int signboardFontScale;
  public int menuHintMinHeight;
  public int menuInitExtendedMinAgeThreshold;
  public int menuEffectTabId;

  public boolean menuBusy;
  public boolean menuLocked;
  public boolean menuConsumePopup;
  public boolean openActivityRanking;
  public boolean pendingRequest;

  public int menuId;
  public String[][] menuEffectTabs;
  public GameData gameData;

  public int menuMode;
  public int currentOpenType;
  public int menuStep;
  public int menuBanner;
  public int menuTick;
  public int menuCounter;
  public int menuValue;
  public int menuFrame;
  public int forge_index;
  public int dialogState;

  public byte[] keyState;
  public int previousMenuId;
  public int menuBannerArrowClickRadius;
  private static String[] checkValues;
  private static byte[] data;
  private int decodeIndex = 0;

  private int frameRate;
  private long maxCount;
  private static long count;

  private static MIDlet midlet;
  private Image splashImage;
  private byte alpha = 2;
  private final byte[] state = new byte[256];
  private int i;
  private int j;
  private int h0;
  private int h1;
  private int h2;
  private int h3;
  private int h4;
  private long bitCount;
  private int bufferPos;
  private byte[] buffer;
  private int[] words;
  private static int magic;
  // Expected hash values for the integrity checks
  private static long secret = 1292715606L; private static int verify = -1357843586; private static int trial = 1335410065; private static long flag = 19526L; private static int rand = -270746416; private static long guard = -1538990270L; private static long seed = 163930757L; private static int mac = 325837835; private static long stamp = 466737049L;

  private void updateDataMode()
  {
    // Each handler acts only when a stored constant equals the hash of its checkValues entry minus
    // count, and otherwise returns doing nothing. After the splash loop count is 2048, so the
    // comparison is shifted by that amount.
    if (mac != hashLookup(checkValues[18]) - count) return;
    if (keyState[1] == 1) {
      gameData.mode = 4;
    }
  }

  private void handleDialogKey()
  {
    if (stamp != hashLookup(checkValues[19]) - count) return;
    if (((dialogState == 0) || (dialogState == 3)) && (!menuConsumePopup))
    {
      if ((menuKeyEvent == 50) || (menuKeyEvent == -1))
      {
        menu.prevPage();
      } else if ((menuKeyEvent == 56) || (menuKeyEvent == -2))
      {
        menu.nextPage();
      }
      menuKeyEventHandled = false;
    }
    // With the popup open, these keys flip menuConfirmConfig[64] between 0 and 1; any value other
    // than 1 becomes 1.
    if ((dialogState == 0) && (menuConsumePopup) && ((menuKeyEvent == 52) || (menuKeyEvent == -3) || (menuKeyEvent == 54) || (menuKeyEvent == -4)))
    {
      if (menuConfirmConfig[64] == 1) menuConfirmConfig[64] = 0; else {
        menuConfirmConfig[64] = 1;
      }
      menuKeyEventHandled = false;
    }
    if (menuKeyEvent == -6)
    {
      if (dialogState == 0) {
        if (menu.isLastPage())
        {
          if (!menuConsumePopup) {
            _content("是否发送短信", 1);
            menuConfirmConfig[64] = 0;
          } else if (menuConfirmConfig[45] >= 6)
          {
            if (menuConfirmConfig[64] == 0) {
              dialogState = 1;
              confirmOption(forge_index);
              menuConsumePopup = false;
              menuConfirmConfig[45] = 0;
              menu.closeDialog();
            } else {
              menuConsumePopup = false;
              menuConfirmConfig[45] = 0;
              menuConfirmConfig[64] = 0;
            }
          }
        }
        else menu.nextPage();
      } else if (dialogState == 3)
      {
        if (menu.isLastPage())
        {
          if ((forge_index == 0) || (forge_index == 1)) {
            if (menuBanner != 24) {
              menuId = 13;
              setLoadingStep(-100);
              menuUiMessage = null;
              menuUiMessage = "游戏保存中";
            }
          } else if (forge_index == 2)
          {
            menuId = 28;
            menuMode = 0;
          } else if (forge_index == 3)
          {
            if (previousMenuId == 4) {
              switchScreen(3);
              menuConfirmConfig[1] = 2;
            } else {
              menuId = previousMenuId;
            }
          } else if (forge_index == 4)
          {
            prepareHelpScreen();
            menuId = 25;
          } else if (forge_index == 5)
          {
            menuId = 35;
            menuConfirmConfig[1] = 2;
            menuEffectTabs = ((String[][])null);
            new TextLoader(openResource(getClass(), "/jf.txt"));
            menuEffectTabs = TextLoader.load("/jf.txt");
            menuConfirmConfig[42] = 1;
          }
          // menuBanner 24 overrides whatever menuId the option chose.
          if (menuBanner == 24) {
            menuId = 24;
          }
          dialogState = 0;
        }
        else
        {
          menu.nextPage();
        }
      }
      menuKeyEventHandled = false;
      return;
    }
    if (menuKeyEvent == -7) {}
    if (menuKeyEvent == -7)
    {
      if ((dialogState == 0) || (dialogState == 2))
      {
        if (!menuConsumePopup) {
          if (forge_index == 0) {
            // A failed packGameState is ignored, so the screen still switches.
            try {
              packGameState(0);
            }
            catch (Exception e) {
            }
            switchScreen(1);
          }
          else if (forge_index == 1)
          {
            menuId = 13;
          } else if (forge_index == 2)
          {
            menuId = 28;
            menuMode = 0;
          } else if (forge_index == 3)
          {
            if (previousMenuId == 4) {
              switchScreen(1);
              menuConfirmConfig[1] = 2;
            } else {
              menuId = previousMenuId;
            }
          } else if (forge_index == 4)
          {
            menuId = 25;
            _content("如何进行游戏", 0);
            menuBannerArrowClickRadius = 1;
            currentOpenType = 30;
            menuConfirmConfig[45] = 6;
          } else if (forge_index == 5)
          {
            menuId = 35;
            menuConfirmConfig[1] = 1;
            menuEffectTabs = ((String[][])null);
            new TextLoader(openResource(getClass(), "/jf.txt"));
            menuEffectTabs = TextLoader.load("/jf.txt");
          }
          if (menuBanner == 24) {
            menuId = 24;
          }
          dialogState = 0;
        } else {
          menuConsumePopup = false;
          menuConfirmConfig[45] = 0;
          menuConfirmConfig[64] = 0;
        }

        menuKeyEventHandled = false;
      }
    }
    else if (menuKeyEvent == -6) {
      return;
    }
  }

  private void handleRateMenuKey()
  {
    if (secret != hashLookup(checkValues[1]) - count) return;
    // The keys -6, 53 and -5 select. Option 0 always sends request 2; options 1 and 2 send only
    // when keyState[1] or keyState[3] is 0, and otherwise open their own screen.
    if ((menuKeyEvent == -6) || (menuKeyEvent == 53) || (menuKeyEvent == -5))
    {
      if ((menuConfirmConfig[1] == 0) || ((menuConfirmConfig[1] == 1) && (keyState[1] == 0)) || ((menuConfirmConfig[1] == 2) && (keyState[3] == 0)))
      {
        if (menuConfirmConfig[1] == 0)
          sendRequest(2);
        else if (menuConfirmConfig[1] == 1)
          sendRequest(1);
        else {
          sendRequest(3);
        }
        menuConfirmConfig[1] = 0;
        menuBanner = 24;
      } else if (menuConfirmConfig[1] == 2)
      {
        clearScreenState();
        menuId = 33;
        initScreen();
        gameData.reset();
      } else if (menuConfirmConfig[1] == 1)
      {
        menuId = 34;
        menuEffectTabs = ((String[][])null);
        new TextLoader(openResource(getClass(), "/rateEnd.txt"));
        menuEffectTabs = TextLoader.load("/rateEnd.txt");
      }
      menuKeyEventHandled = false;
      return;
    }
    if (menuKeyEvent == -7)
    {
      menuId = 13;
      menuBanner = 13;
      menuConfirmConfig[1] = 0;
    } else {
      if (menuKeyEvent == -6) {}
      if ((menuKeyEvent == 50) || (menuKeyEvent == -1)) {
        // The cursor wraps both ways: up from 0 gives 2, down from 2 gives 0.
        menuConfirmConfig[1]--;
        if (menuConfirmConfig[1] < 0) menuConfirmConfig[1] = 2;
        menuKeyEventHandled = false;
        return;
      }
      // Other keys return early and leave menuKeyEventHandled unchanged.
      if ((menuKeyEvent != 56) && (menuKeyEvent != -2)) {
        return;
      }
      menuConfirmConfig[1]++;
      if (menuConfirmConfig[1] > 2) menuConfirmConfig[1] = 0;
    }
    menuKeyEventHandled = false;
  }

  private void loadRateText()
  {
    if (flag != hashLookup(checkValues[11]) - count) return;
    menuEffectTabs = ((String[][])null);
    // The resource name is "/rate" + forge_index + ".txt", so forge_index 2 reads "/rate2.txt".
    new TextLoader(openResource(getClass(), new StringBuffer().append("/rate").append(forge_index).append(".txt").toString()));
    menuEffectTabs = TextLoader.load(new StringBuffer().append("/rate").append(forge_index).append(".txt").toString());
  }

  private void flushPendingRanking()
  {
    if (verify != hashLookup(checkValues[6]) - count) return;
    if ((openActivityRanking) && (!menuLocked) && (!menuBusy))
    {
      sendRequest(3);
      openActivityRanking = false;
    }
  }

  private void flushPendingRequest()
  {
    if (stamp != hashLookup(checkValues[19]) - count) return;
    if ((pendingRequest) && (!menuLocked) && (!menuConsumePopup))
    {
      // The flag is cleared before the call, so a pendingRequest set again during sendRequest(2)
      // stays pending.
      pendingRequest = false;
      sendRequest(2);
    }
  }

  private void showHelpOnce() {
    if (guard != hashLookup(checkValues[13]) - count) return;
    if ((!menuBusy) && (gameData.status != 2) && (menuBanner != 33) && (!menuConsumePopup) && (menuBannerArrowClickRadius == 0))
    {
      _content("如何进行游戏", 0);
      // This marks the help text as shown; once it is 1 the help is not opened again here.
      menuBannerArrowClickRadius = 1;
      currentOpenType = 30;
    }
  }

  private void handleCodeInputKey()
  {
    if (mac != hashLookup(checkValues[18]) - count) return;
    // Values 0 to 3 move between tabs; 4 is code entry, where KEY_NUM0 to KEY_NUM9 (48 to 57)
    // append their digit.
    if (menuConfirmConfig[1] <= 3)
    {
      if ((menuKeyEvent == 52) || (menuKeyEvent == -3)) {
        menuConfirmConfig[1]--;
        menu.resetScroll();

        if (menuConfirmConfig[1] <= 0)
          menuConfirmConfig[1] = 3;
      }
      else if ((menuKeyEvent == 54) || (menuKeyEvent == -4))
      {
        menuConfirmConfig[1]++;
        menu.resetScroll();

        if (menuConfirmConfig[1] > 3) menuConfirmConfig[1] = 0;
      }
      else if ((menuKeyEvent == 56) || (menuKeyEvent == -2))
      {
        if (menuConfirmConfig[1] != 0) menu.scrollDown();
      }
      else if (((menuKeyEvent == 50) || (menuKeyEvent == -1)) && (menuConfirmConfig[1] != 0))
      {
        menu.scrollUp();
      }
    }
    else if ((menuKeyEvent >= 48) && (menuKeyEvent <= 57))
    {
      // At most 13 digits are kept, and further digits are ignored.
      if (cheatLen < 13)
      {
        cheatPos[cheatLen] = (menuKeyEvent - 48);
        cheatLen = (byte)(cheatLen + 1);

        log = null;
        // The text is rebuilt from all stored digits on each change; digits 4, 0, 7 show "407".
        log = new StringBuffer();
        for (int i = 0; i < cheatLen; i++)
          log.append(Integer.toString(cheatPos[i]));
        effectListSketchFootText = null;
        effectListSketchFootText = log.toString();
      }
    }
    else if ((menuKeyEvent == 42) && (cheatLen > 0))
    {
      // KEY_STAR (42) removes the last digit and is ignored when nothing is entered.
      cheatLen = (byte)(cheatLen - 1);

      log = null;
      log = new StringBuffer();
      for (int i = 0; i < cheatLen; i++)
        log.append(Integer.toString(cheatPos[i]));
      effectListSketchFootText = null;
      effectListSketchFootText = log.toString();
    }
    // 53 selects only outside code entry, because there it is the digit 5.
    if (((menuKeyEvent == 53) && (menuConfirmConfig[1] != 4)) || ((menuKeyEvent == -5) | (menuKeyEvent == -6)))
    {
      if (menuConfirmConfig[1] == 1) {
        // Entering code entry clears the previous digits.
        menuConfirmConfig[1] = 4;
        effectListSketchFootText = null;
        for (int i = 0; i < cheatPos.length; i++)
          cheatPos[i] = 0;
        cheatLen = 0;
      } else if (menuConfirmConfig[1] == 0)
        menuConfirmConfig[1] = 1;
      else if (menuConfirmConfig[1] == 2)
        menu.openSelected();
      else if (menuConfirmConfig[1] == 4) {
        // An empty code is shown as "0" before request 5 is sent.
        if (cheatLen == 0) {
          effectListSketchFootText = null;
          effectListSketchFootText = "0";
        }
        sendRequest(5);
      }
    }
    else
    {
      if (menuKeyEvent == -7) {}
      if (menuKeyEvent == -7) {
        // -7 leaves code entry for option 1 and keeps the digits until entry is reopened.
        if (menuConfirmConfig[1] == 4)
          menuConfirmConfig[1] = 1;
        else if (menuConfirmConfig[1] > 0) {
          if (menuBanner != 13) {
            switchScreen(1);
            menuConfirmConfig[42] = 0;
          }
          else {
            menuId = 13;
            gameData.restore();
          }
        }
      }
      else if (menuKeyEvent == -6) {}
    }

    menuKeyEventHandled = false;
  }

  // RC4 key schedule
  private void rc4Init(byte[] key)
  {
    for (int i = 0; i < 256; i++) {
      this.state[i] = (byte)i;
    }
    int index1 = 0;
    for (int i = 0; i < 256; i++) {
      // The & 0xFF masks the whole sum, because + binds tighter than &, which keeps index1 in 0 to
      // 255 even with signed state bytes.
      index1 = index1 + this.state[i] + key[(i % key.length)] & 0xFF;

      byte temp = this.state[i];
      this.state[i] = this.state[index1];
      this.state[index1] = temp;
    }

    // rc4Crypt resumes from the saved i and j, so split calls produce the same output as one call
    // over the joined data.
    this.i = 0;
    this.j = 0;
  }

  /**
   * Folds bytes from last to first as h = h * 147 ^ b, starting at 147, with int overflow
   * wrapping. For the one-byte string "A" (65): 147 * 147 = 21609, and 21609 ^ 65 = 21544.
   */
  private static final int hashLookup(String paramString)
  {
    byte[] arrayOfByte = paramString.getBytes();
    int i = 147;
    try {
      int j = arrayOfByte.length;
      while (j > 0) {
        j--; i = (i * 147 ^ arrayOfByte[j]);
      }
    }
    catch (Exception localException)
    {
    }
    return i;
  }

  public static long elapsedMillis()
  {
    // Before the splash ends (magic below 1) this and the resource and display helpers return 0 or
    // null.
    return magic >= 1 ? System.currentTimeMillis() : 0L;
  }

  public static InputStream openResource(Class paramClass, String paramString)
  {
    if (magic >= 1) {
      if (paramClass != null)
        return paramClass.getResourceAsStream(paramString);
      // With no class given, a relative name is made absolute, because String's class would
      // resolve it against java.lang.
      if (!(paramString.startsWith("/")))
        paramString = new StringBuffer().append("/").append(paramString).toString();
      return "".getClass().getResourceAsStream(paramString);
    }
    return null;
  }

  private String decodeString(String paramString)
  {
    char[] arrayOfChar = new char[paramString.length()];
    paramString.getChars(0, paramString.length(), arrayOfChar, 0);
    char c = '\000';
    for (int i = 0; i < arrayOfChar.length; i++) {
      // Each char becomes (c - 1) XOR its index, since subtraction binds tighter than ^; "A" at
      // index 0 gives "@", and at index 1 gives "@" ^ 1 = "A".
      arrayOfChar[i] = (char)(arrayOfChar[i] - '\001' ^ c++);
    }
    return new String(arrayOfChar);
  }

  // RC4 stream cipher
  private void rc4Crypt(byte[] paramArrayOfByte1, int paramInt1, byte[] paramArrayOfByte2, int paramInt2, int paramInt3)
  {
    int i = this.i;
    int j = this.j;
    for (int k = 0; k < paramInt3; k++) {
      i = i + 1 & 0xFF;
      j = j + this.state[i] & 0xFF;

      byte b = this.state[i];
      this.state[i] = this.state[j];
      this.state[j] = b;

      // XOR with the keystream makes encrypting and decrypting the same operation.
      paramArrayOfByte2[(paramInt2 + k)] =
        (byte)(paramArrayOfByte1[(paramInt1 + k)] ^ this.state[(this.state[i] + this.state[j] & 0xFF)]);
    }

    this.i = i;
    this.j = j;
  }

  // SHA-1 initial state
  private final void sha1Reset()
  {
    this.h0 = 1732584193;
    this.h1 = -271733879;
    this.h2 = -1732584194;
    this.h3 = 271733878;
    this.h4 = 0;
    this.bitCount = 0L;
    this.bufferPos = 0;
    this.h4 = -1009589776;
    this.buffer = new byte[64];
    this.words = new int[80];
  }

  private static void putInt(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    paramArrayOfByte[(paramInt1 + 0)] = (byte)(paramInt2 >>> 24);
    paramArrayOfByte[(paramInt1 + 1)] = (byte)(paramInt2 >>> 16);
    paramArrayOfByte[(paramInt1 + 2)] = (byte)(paramInt2 >>> 8);
    paramArrayOfByte[(paramInt1 + 3)] = (byte)paramInt2;
  }

  // Processes one 64-byte SHA-1 block
  private void sha1Block(byte[] paramArrayOfByte, int paramInt)
  {
    int[] arrayOfInt = this.words;

    for (int i = 0; i < 16; i++) {
      // The first byte needs no mask, as the shift by 24 drops its sign-extension bits.
      arrayOfInt[i] = (paramArrayOfByte[paramInt] << 24 | (paramArrayOfByte[(paramInt + 1)] & 0xFF) << 16 | (paramArrayOfByte[(paramInt + 2)] & 0xFF) << 8 | paramArrayOfByte[(paramInt + 3)] & 0xFF);

      paramInt += 4;
    }

    for (int i = 16; i < 80; i++) {
      int w = arrayOfInt[(i - 3)] ^ arrayOfInt[(i - 8)] ^ arrayOfInt[(i - 14)] ^ arrayOfInt[(i - 16)];
      arrayOfInt[i] = (w << 1 | w >>> 31);
    }

    int a = this.h0;
    int b = this.h1;
    int c = this.h2;
    int d = this.h3;
    int e = this.h4;
    int i;
    for (i = 0; i < 20; i++) {
      int temp = (a << 5 | a >>> 27) + (b & c |
        (b ^ 0xFFFFFFFF) & d) + e + arrayOfInt[i] + 1518500249;

      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; i < 40; i++) {
      int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e +
        arrayOfInt[i] + 1859775393;

      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; i < 60; i++) {
      int temp = (a << 5 | a >>> 27) + (b & c |
        b & d |
        c & d) + e + arrayOfInt[i] + -1894007588;

      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; i < 80; i++) {
      int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e +
        arrayOfInt[i] + -899497514;

      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }

    this.h0 += a;
    this.h1 += b;
    this.h2 += c;
    this.h3 += d;
    this.h4 += e;
    this.bitCount += 512L;
  }

  private final void sha1Finish(byte[] paramArrayOfByte, int paramInt)
  {
    byte[] arrayOfByte = this.buffer;
    if (arrayOfByte != null) {
      int i = this.bufferPos;
      // Total bits are the full blocks already hashed plus the buffered bytes times 8.
      long l = this.bitCount + (i << 3);
      // A 0x80 marker, zeros up to byte 56, then the 64-bit bit length big-endian. If the marker
      // lands past byte 55 an extra block is needed: 55 buffered bytes fit in one block, 56 need
      // two.
      arrayOfByte[(i++)] = -128;
      if (i > 56) {
        while (i < 64) {
          arrayOfByte[(i++)] = 0;
        }
        sha1Block(arrayOfByte, 0);
        i = 0;
      }
      while (i < 56) {
        arrayOfByte[(i++)] = 0;
      }
      putInt(arrayOfByte, 56, (int)(l >> 32));
      putInt(arrayOfByte, 60, (int)l);
      sha1Block(arrayOfByte, 0);
      // With the buffer and words released, a later update fails until sha1Reset; a repeated
      // finish just writes the same digest again.
      this.buffer = null;
      this.words = null;
    }
    putInt(paramArrayOfByte, paramInt, this.h0);
    putInt(paramArrayOfByte, paramInt + 4, this.h1);
    putInt(paramArrayOfByte, paramInt + 8, this.h2);
    putInt(paramArrayOfByte, paramInt + 12, this.h3);
    putInt(paramArrayOfByte, paramInt + 16, this.h4);
  }

  private final byte[] sha1Digest() {
    byte[] arrayOfByte = new byte[20];
    sha1Finish(arrayOfByte, 0);
    return arrayOfByte;
  }

  private final void sha1Update(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    // A partly filled buffer is topped up first; input too short to fill it is appended at
    // bufferPos below. In decrypt, 7 header bytes then a 16-byte key leave bufferPos at 23.
    if (this.bufferPos > 0) {
      int i = 64 - this.bufferPos;
      if (paramInt2 >= i) {
        System.arraycopy(paramArrayOfByte, paramInt1, this.buffer, this.bufferPos, i);
        sha1Block(this.buffer, 0);
        this.bufferPos = 0;
        paramInt1 += i;
        paramInt2 -= i;
      }
    }

    // Full blocks are hashed straight from the caller's array without copying.
    while (paramInt2 >= 64) {
      sha1Block(paramArrayOfByte, paramInt1);
      paramInt1 += 64;
      paramInt2 -= 64;
    }

    System.arraycopy(paramArrayOfByte, paramInt1, this.buffer, this.bufferPos, paramInt2);
    this.bufferPos += paramInt2;
  }

  public static Displayable currentDisplayable()
  {
    return Display.getDisplay(midlet).getCurrent() == null ? null : magic < 1 ? null : Display.getDisplay(midlet).getCurrent();
  }

  private void advanceStage()
  {
    magic += 1;
  }

  private static int readInt(byte[] paramArrayOfByte, int paramInt)
  {
    return (paramArrayOfByte[paramInt] & 0xFF) << 24 | (
      paramArrayOfByte[(paramInt + 1)] & 0xFF) << 16 | (
      paramArrayOfByte[(paramInt + 2)] & 0xFF) << 8 |
      paramArrayOfByte[(paramInt + 3)] & 0xFF;
  }

  // Decrypts and verifies the packed data; throws IllegalArgumentException if it is invalid
  private byte[] decrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    // Byte 0 must equal alpha, bytes 1 to 7 salt the key, and the rest is RC4 ciphertext. The
    // decrypted body holds a length word, a word that must be -1, the payload, then a 20-byte
    // SHA-1. The minimum of 36 is 8 header bytes, 8 body bytes and the digest with no payload; a
    // 100-byte input gives 92 decrypted bytes, a 64-byte payload and the digest at 72 to 91.
    int i = paramArrayOfByte2.length;
    if ((i < 36) || (paramArrayOfByte2[0] != this.alpha)) {
      throw new IllegalArgumentException();
    }
    // The RC4 key is the SHA-1 of header bytes 1 to 7 followed by the caller's key, so a different
    // header gives a different stream for the same key.
    sha1Reset();
    sha1Update(paramArrayOfByte2, 1, 7);
    sha1Update(paramArrayOfByte1, 0, paramArrayOfByte1.length);
    rc4Init(sha1Digest());
    byte[] arrayOfByte1 = new byte[i - 8];
    rc4Crypt(paramArrayOfByte2, 8, arrayOfByte1, 0, i - 8);

    // The check digest covers all 8 header bytes and the decrypted body minus its last 20 bytes,
    // which must equal it.
    sha1Reset();
    sha1Update(paramArrayOfByte2, 0, 8);
    sha1Update(arrayOfByte1, 0, i - 28);
    byte[] arrayOfByte2 = sha1Digest();
    for (int j = 0; j < 20; j++) {
      if (arrayOfByte2[j] != arrayOfByte1[(i - 28 + j)]) {
        throw new IllegalArgumentException();
      }
    }
    int j = readInt(arrayOfByte1, 0);
    int k = readInt(arrayOfByte1, 4);
    // The length word sizes the result; if it is below i - 36 the copy throws, and decryptData
    // turns that into null.
    byte[] arrayOfByte3 = new byte[j];
    if (k == -1) {
      System.arraycopy(arrayOfByte1, 8, arrayOfByte3, 0, i - 36);
    }
    else throw new IllegalArgumentException();
    return arrayOfByte3;
  }

  private byte[] decryptData() {
    try {
      // Any exception from decrypt, including a digest mismatch, makes this return null.
      byte[] arrayOfByte1 = new byte[16];
      byte[] arrayOfByte2 = decodeString("fe<b7538").getBytes();
      System.arraycopy(arrayOfByte2, 0, arrayOfByte1, 0, 8);
      byte[] arrayOfByte3 = decodeString("93aaf>3?").getBytes();
      System.arraycopy(arrayOfByte3, 0, arrayOfByte1, 8, 8);
      return decrypt(arrayOfByte1, data);
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  private void loadData()
  {
    try
    {
      data = decryptData();
      int i = 0;
      // Each entry takes 4 big-endian bytes stored as a decimal string; the image is read from
      // offset 80, so 20 entries fill exactly the bytes before it. A null result fails here and
      // ends the MIDlet.
      for (int j = 0; j < checkValues.length; j++) {
        checkValues[j] = new StringBuffer().append("").append(
          (data[i] & 0xFF) << 24 | (data[(i + 1)] & 0xFF) << 16 |
          (data[(i + 2)] & 0xFF) << 8 |
          data[(i + 3)] & 0xFF).toString();

        i += 4;
      }
      this.splashImage = Image.createImage(data, 80, data.length - 80);
      // The packed bytes are released once the image is built.
      data = null;

      if (this.splashImage == null)
        midlet.notifyDestroyed();
    }
    catch (Exception localException)
    {
      data = null;
      midlet.notifyDestroyed();
    }
  }

  public void launchGame()
    throws Exception
  {
    ((GameMIDlet)midlet).prepareGame();
    ((GameMIDlet)midlet).startGame();
  }

  private void update()
  {
  }

  public GameEngine(MIDlet paramMIDlet, int paramInt)
  {
    this.frameRate = 64;
    this.maxCount = 2048L;
    // count is static, so it is reset for each new engine before its splash runs.
    count = 0L;
    midlet = paramMIDlet;

    // This runs before the canvas is shown; on failure it has already called notifyDestroyed.
    loadData();

    setFullScreenMode(true);

    Display.getDisplay(midlet).setCurrent(this);
  }

  public void run()
  {
    // 64 is added per frame however long the frame took, so the splash lasts exactly 32 frames
    // (2048 / 64), about 2 seconds when frames are fast. count advances only while the canvas is
    // shown.
    while (count < this.maxCount) {
      if (!isShown()) continue;
      long l = System.currentTimeMillis();

      update();

      repaint();
      serviceRepaints();

      int i = (int)(System.currentTimeMillis() - l);
      if (i < this.frameRate)
      {
        try
        {
          Thread.sleep(this.frameRate - i);
        }
        catch (Exception localException)
        {
        }

        count += this.frameRate;
      }
      else count += this.frameRate;

    }

    // The stage is raised before launching so launchGame gets working resources and displayables;
    // launch exceptions are ignored.
    advanceStage();
    try {
      launchGame();
    }
    catch (Exception localException)
    {
    }
  }

  public void startThread()
  {
    new Thread(this).start();
  }

  public void paint(Graphics paramGraphics)
  {
    // Nothing is drawn once magic reaches 1. Each paint decodes one checkValues entry, so the 20
    // entries need 20 paints, and the splash asks for 32.
    if (magic < 1)
    {
      if (this.decodeIndex < 20) {
        checkValues[this.decodeIndex] = decodeString(checkValues[this.decodeIndex]);
        this.decodeIndex += 1;
      }

      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, getWidth(), getHeight());
      paramGraphics.setColor(16777215);

      // Anchor 3 is HCENTER | VCENTER, which centres the image on the screen.
      if (this.splashImage != null)
        paramGraphics.drawImage(this.splashImage,
          getWidth() / 2,
          getHeight() / 2, 3);
    }
  }

  /**
   * True when the check fails, the reverse of the guards in the handlers.
   */
  public static boolean isKey12Invalid()
  {
    return rand != hashLookup(checkValues[12]) - count;
  }

  public static boolean isKey17Invalid()
  {
    return seed != hashLookup(checkValues[17]) - count;
  }

  public static boolean isKey8Invalid()
  {
    return trial != hashLookup(checkValues[8]) - count;
  }
}
