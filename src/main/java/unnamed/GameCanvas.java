package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so the canvas itself is the body of the game thread that showNotify starts
 * and run drives.
 */
public final class GameCanvas
  extends Canvas
  implements Runnable
{
  /**
   * The owning MIDlet; here only its music player is used, to load, play and stop numbered sound
   * slots.
   */
  public Main midlet;
  /**
   * Last pressed key code. keyPressed stores it, and keyReleased and setState clear it; while it
   * is non-zero, countHeldKey adds one to the matching hold counter on every play frame.
   */
  public int keyCode;
  /**
   * True when the platform already double-buffers the canvas; otherwise the constructor creates
   * backBuffer, and paint draws into it before copying it to the screen in one call.
   */
  private boolean doubleBuffered;
  private Image backBuffer;
  private Graphics bufferGraphics;
  /**
   * Canvas size, measured once in the constructor after the switch to full screen; culling,
   * centring and clamping all compare against these values.
   */
  public static int screenWidth;
  public static int screenHeight;
  public static int centerX;
  public static int centerY;
  /**
   * Volatile so that the loop in run sees a change made by stopGameThread from another thread; the
   * loop keeps going only while this field still refers to the thread running it.
   */
  private volatile Thread gameThread = null;
  /**
   * Target frame length in milliseconds. run sleeps away whatever part of it the frame did not
   * use, so 50 allows at most 20 frames a second. Gravity, blink counters and popup lifetimes all
   * advance once per frame, so changing this changes their speed in real time.
   */
  public int frameDelay = 50;
  /**
   * Serves two roles. In the save record it says whether level progress follows the settings.
   * During play it marks the pause panel as open, which makes updateGame skip the simulation and
   * makes keyPressed handle the pause choices.
   */
  public static boolean hasExtendedSave = false;
  /**
   * Millisecond time taken at the start of each frame by run; the splash timeout and the
   * three-second waits on the end panels compare against it.
   */
  public static long currentTime;
  public long splashStartTime;
  /**
   * Set by setState and by updateGame in the states it handles. paint returns at once while it is
   * false and clears it after drawing, so a repaint with nothing new costs almost nothing.
   */
  public static boolean needsRedraw;
  /**
   * Screen state: 1 shows the splash for three seconds, 2 passes straight on to 3 through
   * setupState, 3 is the menu and 4 is play. Within this class only setState assigns it.
   */
  public static int screenState;
  /**
   * Sub-state of play. updateGame and paintState act in state 4 only when this is 1, which
   * startNewGame and continueGame set before calling setState(4).
   */
  public static int subState;
  public Menu menu;
  public static int counter = 0;
  public boolean soundEnabled = true;
  /**
   * Highest level reached, saved with the settings; loadLevel raises it as later levels are loaded
   * but never stores more than 5.
   */
  public int highestLevel = 0;
  /**
   * World x limits of each level, in half pixels of the full map. There is one more entry than
   * there are levels, so index currentLevel + 1 always gives the end of the current level. Entry 0
   * also serves as the hero's start x, and loadLevel and loadResources patch some limits per
   * level.
   */
  public int[] levelOffsets = new int[] { -98, 4100, 11200, 15700, 19950, 25300, 30900, 35000 };
  /**
   * Index 0 to 6 into levelStartX and levelWidths; level 0 played at difficulty 0 is the tutorial.
   */
  public int currentLevel = 0;
  public boolean loadingScreen = false;
  /**
   * Snapshots taken when play is paused: the animation tick count and the milliseconds since
   * timerStart. Resuming rebuilds both time bases from them so that neither clock counts the time
   * spent paused.
   */
  public int pausedTicks = 0;
  public int pausedElapsed = 0;
  /**
   * Set when the player leaves a paused game for the menu at a difficulty above 0; continueGame
   * then restores the clocks instead of reloading the level.
   */
  public boolean levelSuspended = false;
  /**
   * Set by loadGame when the record holds level progress. While it is set, finishing a dialogue
   * neither schedules the next level nor shows the level-passed panel, and the first dialogue that
   * ends the plain way clears it.
   */
  public boolean resumedFromSave = false;
  /**
   * Width of the loaded level in 8-pixel tiles, copied from levelWidths; it bounds both the
   * decoded map rows and the scroll range.
   */
  public int levelWidth;
  /**
   * Column of the full 2048-column map where each level starts, and, in levelWidths, the level's
   * width in columns. For example, level 1 copies columns 264 to 723.
   */
  public int[] levelStartX = new int[] { 0, 264, 704, 965, 1249, 1561, 1934 };
  public int[] levelWidths = new int[] { 284, 460, 300, 304, 355, 395, 94 };
  public Image tileSheet;
  public Image background;
  public Image[] horizonImages;
  public Actor[] knightSprites;
  public Actor[] enemies;
  public Actor[] coins;
  public Actor defaultSprite;
  public Actor coinSprite;
  public Actor playerSprite;
  public Actor[] nodeSprites;
  public Actor boss;
  public Actor saSprite;
  public Actor[] items;
  public Actor portal;
  public Actor doorSprite;
  public Actor[] cloudSprites;
  public Actor[] soldierSprites;
  public Actor diSprite;
  public Actor flagSprite;
  /**
   * Map y of each of the three horizon rows (8192 is the map's vertical zero) and the speed
   * factors drawBackground uses. A factor of 1, 2 or 5 scrolls its row at 1/8, 2/8 or 5/8 of the
   * map's horizontal speed.
   */
  public int[] parallaxRowY = new int[] { 8740, 8886, 8908 };
  public int[] parallaxFactors = new int[] { 1, 2, 5 };
  /**
   * Tile codes of the loaded level: 64 rows of 512 columns, indexed col + (row << 9) and read as
   * unsigned bytes, with 0 meaning empty. Solidity depends on direction: falls stop on 1-127 and
   * 176 up, rises stop on 1-127 and 160-175, a body moving right is stopped by 1-127 and 144-159,
   * and a body moving left by 1-143.
   */
  public byte[] collisionMap = new byte[32768];
  /**
   * Actors of the loaded level in file order, filled from index 0 with no gaps, so the first null
   * marks the end; the same nodes are then linked into the sprites lists.
   */
  public ListNode[] actors;
  public boolean showHorizon = false;
  /**
   * Pixel distance between the repeating horizon tiles in drawBackground, which is also the wrap
   * length of each parallax row.
   */
  public int horizonTileSpacing = 80;
  /**
   * Millisecond origin of animTime. elapsedTicks measures from it in 10 ms ticks, and setTimeBase
   * moves it so that the clock reads a chosen tick count.
   */
  public long levelStartTime;
  public int transformNone = Sprite.TRANS_NONE;
  public int transformMirror = Sprite.TRANS_MIRROR;
  public int transformRot180 = Sprite.TRANS_ROT180;
  /**
   * Number of 8-pixel tiles in the tileSheet strip; paintWorld draws a tile only when its
   * mapHeader entry lies between 1 and this count.
   */
  public int tileCount = 23;
  /**
   * Key bindings, compared against raw key codes. They are saved as 16-bit values and read back
   * unsigned, and keyName shows them as digits in the hints.
   */
  public int keyLeft = Canvas.KEY_NUM4;
  public int keyRight = Canvas.KEY_NUM6;
  public int keyUp = Canvas.KEY_NUM2;
  public int keyDown = Canvas.KEY_NUM8;
  public int keyUpLeft = Canvas.KEY_NUM1;
  public int keyUpRight = Canvas.KEY_NUM3;
  public int keyPunch = Canvas.KEY_NUM7;
  public int keyKick = Canvas.KEY_STAR;
  public int keyTurnPunch = Canvas.KEY_NUM9;
  public int keyTurnKick = Canvas.KEY_POUND;
  /**
   * Margins that centre a 176x208 layout on the actual screen; they are negative on smaller
   * screens.
   */
  public int offsetX;
  public int offsetY;
  /**
   * Scroll target for the current frame: updateGame sets it from the hero's screen position, adds
   * the smoothed look-ahead and passes the result to clampScroll.
   */
  public int cameraX;
  public int cameraY;
  /**
   * HUD, intro and portrait positions in pixels, laid out for 176x208.
   */
  public int hudX = 65;
  public int introX = 10;
  public int introY = 88;
  public int portraitX = 63;
  public int portraitY = 2;
  public Image[] hudImages;
  /**
   * Health bar scale. (10 - health) * 332 >> 8 pixels of the bar are clipped away from the top, so
   * full health (10) hides 0 pixels, 5 hides 6 and 0 hides 12.
   */
  public int barMax = 332;
  /**
   * Screen y of the blinking tutorial hints; the second and third hint lines sit 15 and 30 pixels
   * lower.
   */
  public int hintY = 50;
  /**
   * Millisecond base of gameState.ticks, which paintState recomputes in tenths of a second.
   * updateDialog resets it for each dialogue line, so script times restart at every line.
   */
  public long timerStart = 0L;
  /**
   * Character count of each line in the current text box. drawScriptText fills one entry per
   * '*'-separated line, so a box holds at most 10 lines.
   */
  public short[] lineLengths = new short[10];
  /**
   * Script of the dialogue line being shown, as read from the text resource; drawScriptText parses
   * it again on every painted frame.
   */
  public String currentText;
  /**
   * Index of the line being shown within the current dialogue; tutorial events set it directly to
   * their own line of dialogue 15.
   */
  public int dialogueLine;
  /**
   * Raised by drawScriptText when the script reaches an entry of kind '9'; updateDialog consumes
   * it on the next frame and moves to the following line.
   */
  public boolean dialogEnded = false;
  /**
   * Set by a key press during dialogue; the next drawScriptText call moves timerStart back so that
   * the current entry ends at once.
   */
  public boolean skipRequested = false;
  /**
   * Dialogue scripts by dialogue index, line by line. Entry 15 stays null because loadTexts stores
   * those lines in tutorialTexts[0].
   */
  public String[][] dialogueTexts;
  public String[][] tutorialTexts;
  /**
   * Number of lines in each of the 18 dialogues, in the order loadTexts reads them from the text
   * resource; the tutorial dialogue at index 15 has 12 lines.
   */
  public byte[] dialogueLineCounts = new byte[] { 2, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 12, 1, 1 };
  /**
   * Interface strings drawn through the bitmap fonts, whose charToGlyph map covers Cyrillic
   * letters, digits passed through as codes, and some punctuation.
   */
  public String okLabel = "OK";
  public String selectLabel = "Выбор";
  public String backLabel = "Назад";
  public String exitLabel = "Выход";
  public String yesLabel = "Да";
  public String noLabel = "Нет";
  public String easyLabel = "Легко";
  public String normalLabel = "Нормально";
  public String hardLabel = "Трудно";
  public String levelPrefix = "Уровень ";
  public String leftLabel = "влево";
  public String rightLabel = "вправо";
  public String jumpLabel = "Прыжок";
  public String sitLabel = "Присест";
  public String jumpLeftLabel = "прыжок влево";
  public String jumpRightLabel = "прыжок вправо";
  public String punchHandLabel = "удар рукой";
  public String kickLegLabel = "удар ногой";
  public String turnHandLabel = "оборот/рукой";
  public String turnLegLabel = "оборот/ногой";
  public String pauseLabel = "пауза";
  public String continueLabel = "Продолжить игру";
  public String newGameLabel = "Новая игра";
  public String tutorialLabel = "Обучение";
  public String scoreLabel = "Счет";
  public String settingsLabel = "Настройки";
  public String authorsLabel = "Автора";
  public String startWithLabel = "Начать с:";
  public String controlsLabel = "Управление";
  public String levelLabel = "Уровень";
  public String soundLabel = "Звук ";
  public String soundQuestionLabel = "Включить звук? ";
  public String helpText = "Добро^пожаловать в^I HATE GUNS!^При первом^запуске игры^рекомендуется ^пройти курс^обучения.^";
  public String andLabel = " и ";
  public String pressLabel = "нажми ";
  public String pressAnyKeyLabel = "нажми любую клавишу";
  public String extraHint = null;
  public String goLeftLabel = "идти влево";
  public String goRightLabel = "идти вправо";
  public String toHint = "чтобы";
  public String goRightWord = "пойти вправо";
  public String toHintB = "чтобы";
  public String goLeftWord = "пойти влево";
  public String jumpToLabel = "чтобы прыгнуть";
  public String forJumpLabel = "для прыжка";
  public String rightHint = "вправо";
  public String forJumpLabel2 = "для прыжка";
  public String leftHint = "влево";
  public String sitHint = "чтобы присесть";
  public String forHandPunchLabel = "для удара рукой";
  public String forLegKickLabel = "для удара ногой";
  public String extraLine = null;
  public String loadingLabel = "загрузка...";
  public String creditsText = "^^Все права^защищены 2006^EXAMPLE STUDIO^^Изготовитель^Олег Смирнов^^" +
    "Версия Сымбян:^Программист^Игорь^Кузнецов^^Художник^Борис Лебедев^" +
    "^Дизайнер^Глеб ^Соколов^^Версия Ява:^SAMPLE SOFT^^^^";
  public String levelLabel2 = "уровень";
  public String passedLabel = "пройден!";
  public String noBonusLabel = "без бонуса";
  public String allLabel = "всего";
  public String gameOverLabel = "конец игры";
  public String allLabel2 = "всего";
  public String endLabel = "конец";
  public String continueGameLabel = "продолжить игру";
  public String exitText = "выход в меню";
  public String newStartLabel = "Начало новой";
  public String sessionsLabel = "игры сотрет";
  public String existingLabel = "существующую";
  /**
   * Record store name prefix; settings and progress live in the store named by this prefix
   * followed by save, in record 1.
   */
  public static String recordPrefix = "ihateguns";
  /**
   * Progress through the scripted tutorial. Steps 1-27 are the hint and demonstration steps that
   * filterScriptedInput and paintState advance; 48 and 49 allow walking only right or only left,
   * 50 marks the jump lessons as done, and 51 waits for any key before returning to the menu.
   */
  public int tutorialStep;
  /**
   * Set when a level-exit dialogue starts; updateDialog handles it on the next frame by scoring
   * the bonuses, loading the next level and saving.
   */
  public boolean nextLevelPending = false;
  /**
   * The hero's node, taken from the head of sprites[12]. updateGame refreshes it on each play
   * frame because loadLevel rebuilds the lists.
   */
  public ListNode player;
  /**
   * Scratch result of computeActorPosition and of the point probes in updateActor and
   * processSpecialActor: a point in screen pixels, usually the centre of a node's current frame.
   */
  public int pointX;
  public int pointY;
  /**
   * Hold counters per action, counted in frames by countHeldKey and cleared by keyReleased;
   * filterScriptedInput and the tutorial demos overwrite them to script moves. Index 2 counts jump
   * frames begun together with a direction, and updateHero uses it to tell a tap from a held jump.
   */
  public int[] actionFlags = new int[14];
  public int idxTurnPunch = 13;
  public int idxTurnKick = 12;
  public int idxJumpRight = 11;
  public int idxJumpLeft = 10;
  public int idxKick = 9;
  public int idxPunch = 8;
  public int idxJump = 7;
  public int idxCrouch = 6;
  public int idxLeft = 5;
  public int idxRight = 4;
  /**
   * Collision results for the hero and for whichever enemy updateEnemy is handling. moveAndCollide
   * fills the probe passed to it, and its final push-out step runs only when that probe is
   * playerProbe.
   */
  public GameCanvas.KeyState playerProbe = new GameCanvas.KeyState();
  public GameCanvas.KeyState enemyProbe = new GameCanvas.KeyState();
  /**
   * Table read from the first 256 bytes of the map resource. For each tile code it gives the
   * tileSheet position plus one, or 0 for a code that is not drawn.
   */
  public byte[] mapHeader;
  /**
   * Play flags: a dialogue is showing, the intro screen holds the world still, and the
   * level-passed, game-over and game-end panels are shown.
   */
  public boolean inDialog;
  public boolean frozen;
  public boolean levelCleared;
  public boolean outOfLives;
  public boolean gameEnded;
  /**
   * Fonts whose glyph width tables loadFonts reads before loading their images.
   */
  public static BitmapFont smallFont = new BitmapFont();
  public static BitmapFont bigFont = new BitmapFont();
  /**
   * Actor record count stated by the map resource, including records that loadResources then
   * drops.
   */
  public int actorCount;
  /**
   * Actor lists by layer, chosen by bits 24-27 of each record's packed position. paintWorld draws
   * lists 4-9 behind the tiles and 10-14 in front, updateSprites runs lists 4-14, and list 12
   * holds the hero first. The drawing walk stops at the first node right of the screen, so each
   * list must be in ascending x, and count caches how many leading nodes lay left of the screen at
   * the last paint.
   */
  public static NodeList[] sprites = new NodeList[16];
  /**
   * Animation clock in 10 ms ticks since levelStartTime, sampled once per play frame by updateGame
   * so that every actor animates against the same value.
   */
  public int animTime;
  /**
   * Top-left corner of the view in level pixels, kept inside the level by clampScroll.
   */
  public int scrollX;
  public int scrollY;
  /**
   * Score, lives, health, physics and event state of the current game; created by setupState(0).
   */
  public GameSession gameState;
  
  /**
   * Binds the canvas to its MIDlet and fixes the screen geometry that all drawing relies on;
   * nothing else is loaded until initGame.
   */
  public GameCanvas(Main main)
  {
    this.midlet = main;
    // Full-screen mode changes the canvas size, so it is switched on before the size is read.
    setFullScreenMode(true);
    screenWidth = queryWidth();
    screenHeight = queryHeight();
    this.doubleBuffered = queryDoubleBuffered();
    if (!this.doubleBuffered)
    {
      // Only needed without platform double-buffering; the image lives as long as the canvas, and
      // paint draws every frame into it.
      this.backBuffer = Image.createImage(screenWidth, screenHeight);
      this.bufferGraphics = this.backBuffer.getGraphics();
    }
    // On a 176x208 screen these come out as 88 and 104, and both margins below as 0.
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;
    // the layout is made for a 176x208 screen and centred on larger ones
    this.offsetX = ((screenWidth - 176) / 2);
    this.offsetY = ((screenHeight - 208) / 2);
    counter = 1;
  }
  
  private int queryWidth()
  {
    return getWidth();
  }
  
  private int queryHeight()
  {
    return getHeight();
  }
  
  private boolean queryDoubleBuffered()
  {
    return isDoubleBuffered();
  }
  
  /**
   * Creates and starts at most one game thread; synchronized so that two quick showNotify calls
   * cannot both see null and start two loops.
   */
  private synchronized void startGameThread()
  {
    if (this.gameThread == null)
    {
      this.gameThread = new Thread(this);
      this.gameThread.start();
    }
  }
  
  /**
   * Does not interrupt the thread: clearing the field makes the loop in run exit after its current
   * frame.
   */
  public final synchronized void stopGameThread()
  {
    this.gameThread = null;
  }
  
  /**
   * Draws only frames marked by needsRedraw; the synchronized lock keeps painting from overlapping
   * updateGame and the key handlers.
   */
  public final synchronized void paint(Graphics screen)
  {
    if (!needsRedraw) {
      return;
    }
    if (this.doubleBuffered) {
      paintState(screen);
    } else {
      // paintState narrows the clip for HUD parts, so the full clip is restored before each frame
      // is drawn into the back buffer.
      this.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
      paintState(this.bufferGraphics);
      screen.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    needsRedraw = false;
  }
  
  /**
   * Result of one moveAndCollide call: the movement actually allowed, and bit masks of the solid
   * tiles found around the body.
   */
  public static final class KeyState
  {
    /**
     * Pixel steps: first velocity >> 9, then overwritten with the snap distance when a tile stops
     * the move.
     */
    public int cellX;
    public int cellY;
    /**
     * Requested velocity in 1/512 pixel per frame; moveAndCollide sets velocityX to 0 when a wall
     * stops the move.
     */
    public int velocityY;
    public int velocityX;
    /**
     * Floor bits under the feet. Bit 3 covers the tiles at x -4 or +4 of the centre, or a landing
     * during this move; bits 4 and 5 need ground 8-16 and 24-40 pixels to the left, and bits 2 and
     * 1 the same distances to the right.
     */
    public int groundFlags;
    /**
     * Ceiling bits above the head: bit 3 for x -4 or +4 (or a ceiling met during this move), bit 4
     * for x -12 and bit 2 for x +12.
     */
    public int ceilingFlags;
    /**
     * Wall bits along the body, from bit 7 at the far left to bit 0 at the far right. Bits 7-5
     * test 24-32, 16 and 8 pixels left of the body, bit 4 its left edge, bit 3 its right edge, and
     * bits 2-0 test 8, 16 and 24-32 pixels to the right.
     */
    public int wallFlags;
  }
  
  /**
   * Zeroes the hold counter of the released action. The jump-direction counter at index 2 is left
   * alone; updateHero resets it when the jump is taken.
   */
  public final synchronized void keyReleased(int key)
  {
    // Clearing keyCode stops countHeldKey from adding to any counter, even while a different key
    // is still held down.
    this.keyCode = 0;
    // Absolute codes 1-4 are accepted as up, down, left and right in addition to the bound keys,
    // so negative codes for those directions are handled as well.
    int absKey = Math.abs(key);
    // the diagonal jump keys clear both a direction and the jump flag
    if (key == this.keyUpLeft)
    {
      this.actionFlags[this.idxLeft] = 0;
      this.actionFlags[this.idxJump] = 0;
      this.actionFlags[this.idxJumpLeft] = 0;
    }
    else if (key == this.keyUpRight)
    {
      this.actionFlags[this.idxRight] = 0;
      this.actionFlags[this.idxJump] = 0;
      this.actionFlags[this.idxJumpRight] = 0;
    }
    else if ((key == this.keyLeft) || (absKey == 3))
    {
      this.actionFlags[this.idxLeft] = 0;
    }
    else if ((key == this.keyRight) || (absKey == 4))
    {
      this.actionFlags[this.idxRight] = 0;
    }
    else if ((key == this.keyUp) || (absKey == 1))
    {
      this.actionFlags[this.idxJump] = 0;
    }
    else if ((key == this.keyDown) || (absKey == 2))
    {
      this.actionFlags[this.idxCrouch] = 0;
    }
    else if (key == this.keyPunch)
    {
      this.actionFlags[this.idxPunch] = 0;
    }
    else if (key == this.keyKick)
    {
      this.actionFlags[this.idxKick] = 0;
    }
    else if (key == this.keyTurnPunch)
    {
      this.actionFlags[this.idxTurnPunch] = 0;
    }
    else if (key == this.keyTurnKick)
    {
      this.actionFlags[this.idxTurnKick] = 0;
    }
  }
  
  /**
   * Before the canvas is hidden, pauses play by replaying key 7 through keyPressed, which opens
   * the pause panel and snapshots the clocks, then stops the game thread.
   */
  public final void hideNotify()
  {
    if (screenState == 4) {
      keyPressed(7);
    }
    this.keyCode = 0;
    stopGameThread();
  }
  
  /**
   * Restarts the loop each time the canvas becomes visible; a pause opened by hideNotify stays
   * open until the player resumes.
   */
  public final void showNotify()
  {
    startGameThread();
  }
  
  /**
   * Frame loop: update, then repaint and serviceRepaints so that the frame is drawn before it is
   * timed. A frame that took 18 ms sleeps 32 ms to keep the 50 ms pace, while a slow frame only
   * yields. The sleep happens while holding the canvas lock, so the synchronized key handlers and
   * paint wait until it ends.
   */
  public final void run()
  {
    Thread thread = Thread.currentThread();
    while (thread == this.gameThread)
    {
      currentTime = System.currentTimeMillis();
      updateGame();
      repaint();
      serviceRepaints();
      long elapsed = System.currentTimeMillis() - currentTime;
      if (elapsed < this.frameDelay) {
        synchronized (this)
        {
          try
          {
            Thread.sleep(this.frameDelay - elapsed);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
      } else {
        Thread.yield();
      }
    }
  }
  
  /**
   * Reads record 1 in exactly the field order saveGame writes: sound settings, the progress flag,
   * highest level, sound toggle, the ten key bindings and, when the flag is set, the level and
   * game-session numbers. Any failure, including a missing store on first run since the store is
   * opened without creating it, is printed and leaves the defaults in place. gameState must
   * already exist.
   */
  private void loadGame()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore(recordPrefix + "save", false);
      byte[] data = store.getRecord(1);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
      this.midlet.music.enabled = in.readBoolean();
      this.midlet.music.volume = in.readInt();
      hasExtendedSave = in.readBoolean();
      this.highestLevel = in.readInt();
      this.soundEnabled = in.readBoolean();
      this.keyLeft = in.readUnsignedShort();
      this.keyRight = in.readUnsignedShort();
      this.keyUp = in.readUnsignedShort();
      this.keyDown = in.readUnsignedShort();
      this.keyUpLeft = in.readUnsignedShort();
      this.keyUpRight = in.readUnsignedShort();
      this.keyPunch = in.readUnsignedShort();
      this.keyKick = in.readUnsignedShort();
      this.keyTurnPunch = in.readUnsignedShort();
      this.keyTurnKick = in.readUnsignedShort();
      if (hasExtendedSave)
      {
        // The saved health, lives and score become both the checkpoint values and the live ones,
        // and resumedFromSave tells updateDialog that this game was restored.
        this.currentLevel = in.readInt();
        this.gameState.savedHealth = in.readInt();
        this.gameState.savedLives = in.readInt();
        this.gameState.savedScore = in.readInt();
        this.gameState.health = this.gameState.savedHealth;
        this.gameState.lives = this.gameState.savedLives;
        this.gameState.score = this.gameState.savedScore;
        this.gameState.difficulty = in.readInt();
        this.gameState.totalItems = in.readInt();
        this.gameState.totalEnemies = in.readInt();
        this.gameState.hiScore = in.readInt();
        this.gameState.playTime = in.readInt();
        this.resumedFromSave = true;
      }
      in.close();
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Rewrites the single save record from scratch; its layout must stay in step with loadGame,
   * field for field.
   */
  public final void saveGame()
  {
    RecordStore store = null;
    try
    {
      // the store is recreated so the save always sits in record 1
      String name = recordPrefix + "save";
      store = RecordStore.openRecordStore(name, true);
      store.closeRecordStore();
      RecordStore.deleteRecordStore(name);
      store = RecordStore.openRecordStore(name, true);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeBoolean(this.midlet.music.enabled);
      out.writeInt(this.midlet.music.volume);
      out.writeBoolean(hasExtendedSave);
      out.writeInt(this.highestLevel);
      out.writeBoolean(this.soundEnabled);
      // Key codes are written as 16-bit values and loadGame reads them back unsigned, so only
      // codes 0 to 65535 come back unchanged.
      out.writeShort(this.keyLeft);
      out.writeShort(this.keyRight);
      out.writeShort(this.keyUp);
      out.writeShort(this.keyDown);
      out.writeShort(this.keyUpLeft);
      out.writeShort(this.keyUpRight);
      out.writeShort(this.keyPunch);
      out.writeShort(this.keyKick);
      out.writeShort(this.keyTurnPunch);
      out.writeShort(this.keyTurnKick);
      if (hasExtendedSave)
      {
        // Health, lives and score are written from the live values, and the item and enemy totals
        // include the counts of the level in progress.
        out.writeInt(this.currentLevel);
        out.writeInt(this.gameState.health);
        out.writeInt(this.gameState.lives);
        out.writeInt(this.gameState.score);
        out.writeInt(this.gameState.difficulty);
        out.writeInt(this.gameState.totalItems + this.gameState.itemsCollected);
        out.writeInt(this.gameState.totalEnemies + this.gameState.levelKills);
        out.writeInt(this.gameState.hiScore);
        out.writeInt(this.gameState.playTime);
      }
      out.flush();
      byte[] data = bytes.toByteArray();
      // The store was just recreated, so this first addRecord gets id 1, the id loadGame reads.
      store.addRecord(data, 0, data.length);
      bytes.close();
      out.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        // Closing in finally keeps the store from staying open when a write fails; errors raised
        // while closing are ignored.
        if (store != null) {
          store.closeRecordStore();
        }
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * The tutorial is level 0 played at difficulty 0, which the map filter, the dialogue code and
   * the script code all treat as the teaching mode.
   */
  public final void startTutorial()
  {
    this.currentLevel = 0;
    this.gameState.difficulty = 0;
    startNewGame();
  }
  
  /**
   * Either reloads the saved level or, after a pause and a trip to the menu, resumes the suspended
   * one; both paths end in play state 4.
   */
  public final void continueGame()
  {
    this.midlet.music.stopSound();
    this.tutorialStep = 0;
    hasExtendedSave = false;
    this.outOfLives = false;
    this.gameEnded = false;
    if (!this.levelSuspended)
    {
      this.inDialog = false;
      this.levelCleared = false;
      this.gameState.eventId = 0;
      this.frozen = false;
      this.gameState.resetStage();
      // savedScore is zeroed during loadLevel so the hero's stored height is not carried over,
      // then put back as the checkpoint score.
      int savedScore = this.gameState.savedScore;
      this.gameState.savedScore = 0;
      this.background = null;
      loadLevel();
      this.gameState.savedScore = savedScore;
    }
    else
    {
      // Rebuilds both clocks from the pause snapshots so that animations and script timing
      // continue where they stopped.
      setTimeBase(this.pausedTicks);
      this.timerStart = (System.currentTimeMillis() - this.pausedElapsed);
    }
    this.levelSuspended = false;
    this.loadingScreen = false;
    subState = 1;
    setState(4);
  }
  
  /**
   * Begins a fresh game on currentLevel with the session reset; the caller sets the difficulty and
   * level beforehand.
   */
  public final void startNewGame()
  {
    this.midlet.music.stopSound();
    this.tutorialStep = 0;
    this.gameState.resetGame();
    this.resumedFromSave = false;
    hasExtendedSave = false;
    this.inDialog = false;
    this.levelCleared = false;
    this.outOfLives = false;
    this.gameEnded = false;
    // A non-tutorial start on level 0 opens on the frozen intro: event 150 shows dialogue 0 over a
    // black screen while the world waits.
    if ((this.currentLevel == 0) && (this.gameState.difficulty != 0))
    {
      this.gameState.eventId = 150;
      this.frozen = true;
    }
    else
    {
      this.gameState.eventId = 0;
      this.frozen = false;
    }
    this.background = null;
    loadLevel();
    // Sound 15 plays only with the intro; other starts play no sound here.
    if (this.frozen) {
      this.midlet.music.playSound(15, 1);
    }
    this.loadingScreen = false;
    subState = 1;
    setState(4);
  }
  
  /**
   * Rebuilds the current level and resets motion and scroll. The hero is placed afterwards because
   * loadResources recreates sprites[12], whose head is the hero.
   */
  private void loadLevel()
  {
    // For example, loading level 4 for the first time stores 4, while loading level 6 stores 5.
    if (this.currentLevel > this.highestLevel) {
      this.highestLevel = (this.currentLevel == 6 ? 5 : this.currentLevel);
    }
    this.gameState.velocityX = 0;
    this.gameState.velocityY = 0;
    this.gameState.accumX = 0;
    this.gameState.accumY = 0;
    this.cameraX = 0;
    this.cameraY = 0;
    // the vertical position survives the reload while a checkpoint value is set
    short heroY = 0;
    if (this.gameState.savedScore != 0) {
      heroY = sprites[12].head.value;
    }
    loadResources();
    // Start x in half pixels, relative to the level: -98 on most levels, 48 further right on
    // levels 4 and 6, and fixed spots with their own heights on levels 3 and 5.
    sprites[12].head.key = this.levelOffsets[0];
    if (this.currentLevel == 3)
    {
      sprites[12].head.key = 250;
      sprites[12].head.value = 8200;
    }
    else if (this.currentLevel == 5)
    {
      sprites[12].head.key = 340;
      sprites[12].head.value = 8250;
    }
    else if ((this.currentLevel == 4) || (this.currentLevel == 6))
    {
      sprites[12].head.key += 48;
    }
    // Restores the height read before the reload, overriding the fixed heights set just above.
    if (this.gameState.savedScore != 0) {
      sprites[12].head.value = heroY;
    }
    // Resets the view to the level's top-left corner; updateGame moves it toward the hero from the
    // next frame on.
    clampScroll(0, 0);
  }
  

   /**
    * Reads frame rectangles and, unless compact, the animation table from a resource. Compact
    * files hold four bytes per frame (x and y unsigned, width and height signed) and no table.
    * Full files hold 16-bit rectangles plus dx, dy and delay bytes per frame, then a record count,
    * count + 1 int offsets whose last value is the table's total length, and the 6-byte animation
    * records.
    */
   private void loadSprite(Actor actor, String path, boolean compact) {
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));

      try {
         actor.frameCount = stream.readShort();
         actor.frames = new SpriteFrame[actor.frameCount];

         int i;
         for(i = 0; i < actor.frameCount; ++i) {
            actor.frames[i] = new SpriteFrame();
            if (compact) {
               actor.frames[i].x = (short)stream.readUnsignedByte();
               actor.frames[i].y = (short)stream.readUnsignedByte();
               actor.frames[i].width = (short)stream.readByte();
               actor.frames[i].height = (short)stream.readByte();
            } else {
               actor.frames[i].x = stream.readShort();
               actor.frames[i].y = stream.readShort();
               actor.frames[i].width = stream.readShort();
               actor.frames[i].height = stream.readShort();
               actor.frames[i].dx = stream.readByte();
               actor.frames[i].dy = stream.readByte();
               actor.frames[i].delay = stream.readByte();
            }
         }

         if (!compact) {
            actor.table = new AnimationTable();
            actor.table.count = stream.readShort();
            actor.table.offsets = new int[actor.table.count + 1];

            int byteCount;
            for(byteCount = 0; byteCount <= actor.table.count; ++byteCount) {
               actor.table.offsets[byteCount] = stream.readInt();
            }

            // Each 6-byte record is a frame index, a duration in ticks, x and y steps, and x and y
            // draw offsets; animation n spans bytes offsets[n] to offsets[n + 1].
            byteCount = actor.table.offsets[actor.table.offsets.length - 1];
            actor.table.data = new byte[byteCount];

            for(i = 0; i < byteCount; i += 6) {
               actor.table.data[i + 0] = stream.readByte();
               actor.table.data[i + 1] = stream.readByte();
               // the third byte of each record belongs to the following record
               if (i != byteCount - 6) {
                  actor.table.data[i + 2 + 6] = stream.readByte();
               } else {
                  stream.skipBytes(1);
               }

               actor.table.data[i + 3] = stream.readByte();
               actor.table.data[i + 4] = stream.readByte();
               actor.table.data[i + 5] = stream.readByte();
            }

            // The hero's animation 2 gets a fixed x step of 16 on every record except its first
            // and last. Example: offsets of 120 and 180 give 10 records and steps = 9, so records
            // 1 to 8 are set.
            if (path.equals("/m.ani")) {
               int startIndex = actor.table.offsets[2];
               int steps = (actor.table.offsets[3] - startIndex) / 6 - 1;

               for(i = 1; i < steps; ++i) {
                  actor.table.data[startIndex + i * 6 + 2] = 16;
               }
            }
         }

         stream.close();
      } catch (IOException error) {
         error.printStackTrace();
      }

   }

   /**
    * For actors drawn as one whole image without frames; drawImageFrame uses these sizes for
    * culling and mirroring.
    */
   private static void setSpriteSize(Actor actor) {
      actor.width = (short)actor.image.getWidth();
      actor.height = (short)actor.image.getHeight();
   }

   /**
    * Keeps the view inside the level. Example: a 284-column level on a screen 176 pixels wide
    * allows scrollX from 0 to 284*8 - 8 - 176 = 2088, and a screen 208 pixels high allows scrollY
    * from 0 to 504 - 208 = 296.
    */
   private void clampScroll(int x, int y) {
      this.scrollX = x;
      this.scrollY = y;
      if (this.scrollX < 0) {
         this.scrollX = 0;
      }

      if (this.scrollY < 0) {
         this.scrollY = 0;
      }

      if (this.scrollX > this.levelWidth * 8 - 8 - screenWidth) {
         this.scrollX = this.levelWidth * 8 - 8 - screenWidth;
      }

      if (this.scrollY > 504 - screenHeight) {
         this.scrollY = 504 - screenHeight;
      }

   }

	/**
	 * Loads images and animation data on first use and keeps them across levels, but drops the
	 * images this level does not need before loading the ones it does, collecting garbage in
	 * between so both sets are not held at once. It then decodes the level's slice of the map
	 * resource into collisionMap, reads and filters its actor records into actors, counts the
	 * enemies and collectable items inside the level's limits, and links every actor into its
	 * sprites list.
	 */
	private void loadResources() {
		if (hudImages == null) {
			// Index 0 is never filled. paintState uses 1 for the HUD frame, 2 for the lives strip
			// and 3 for the health bar, and paintWorld also draws 2 as the heart popup.
			hudImages = new Image[4];

			hudImages[1] = Util.loadImage("/i2");
			hudImages[2] = Util.loadImage("/i3");
			hudImages[3] = Util.loadImage("/i4");
		}

		if (coins == null) {
			coins = new Actor[9];
			for (int i = 0; i < coins.length; i++) {
				coins[i] = new Actor();
				// mirrorWidth is the width, in pixels, of the box within which a mirrored frame is
				// reflected.
				coins[i].mirrorWidth = 50;
			}

			defaultSprite = new Actor();
			defaultSprite.mirrorWidth = 50;
			defaultSprite.image = Util.loadImage("/p0");
			loadSprite(defaultSprite, "/p0.ani", false);
		}

		if (enemies == null) {
			enemies = new Actor[5];

			for (int i = 0; i < enemies.length; i++) {
				enemies[i] = new Actor();
				enemies[i].mirrorWidth = 100;
			}
		}

		if (soldierSprites == null) {
			soldierSprites = new Actor[3];

			for (int i = 0; i < soldierSprites.length; i++) {
				soldierSprites[i] = new Actor();
				soldierSprites[i].mirrorWidth = 64;
			}

			soldierSprites[0].image = Util.loadImage("/t1");
			loadSprite(soldierSprites[0], "/t1.ani", false);

			// Slot 1 shares slot 0's Actor, so soldiers of groups 12 and 17 draw from one sheet,
			// and identity tests against either slot match nodes of both.
			soldierSprites[1] = soldierSprites[0];
			// Slot 2 gets only its animation data here; its image is loaded further down, on level
			// 6 only.
			loadSprite(soldierSprites[2], "/t3.ani", false);
		}

		if (knightSprites == null) {
			knightSprites = new Actor[6];

			for (int i = 0; i < knightSprites.length; i++) {
				knightSprites[i] = new Actor();
				knightSprites[i].mirrorWidth = 35;
			}
		}

		if (saSprite == null) {
			saSprite = new Actor();
			saSprite.mirrorWidth = 79;
		}

		// Releases images by level: coin slot 2 from level 4, slots 0 and 1 from level 5, and
		// slots 3 and 4 on level 6; soldier slot 2 and saSprite on every level except 6; enemy
		// images from level 3; knight images below level 4.
		if (currentLevel >= 4) {
			coins[2].image = null;
		}

		if (currentLevel >= 5) {
			coins[0].image = null;
			coins[1].image = null;
		}

		if (currentLevel == 6) {
			coins[3].image = null;
			coins[4].image = null;
		} else {
			soldierSprites[2].image = null;
			saSprite.image = null;
		}

		if (currentLevel > 2) {
			enemies[0].image = null;
			enemies[1].image = null;
			enemies[2].image = null;
			enemies[3].image = null;
			enemies[4].image = null;
		}

		if (currentLevel < 4) {
			knightSprites[0].image = null;
			knightSprites[1].image = null;
			knightSprites[2].image = null;
			knightSprites[3].image = null;
			knightSprites[4].image = null;
			knightSprites[5].image = null;
		}
		if (actors == null) {
			actors = new ListNode[950];
		}
		// Drops every node of the previous level, detaching stats first, so the collector called
		// below can reclaim them before the map is read.
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null) {
				actors[i].stats = null;
			}
			actors[i] = null;
		}
		System.gc();

		if (flagSprite == null) {
			flagSprite = new Actor();
			flagSprite.image = Util.loadImage("/fr");
			loadSprite(flagSprite, "/fr.txt", true);
		}

		if (playerSprite == null) {
			playerSprite = new Actor();
			playerSprite.mirrorWidth = 64;
			playerSprite.image = Util.loadImage("/m");
			loadSprite(playerSprite, "/m.ani", false);
		}

		if (tileSheet == null) {
			tileSheet = Util.loadImage("/ti");
		}

		if (cloudSprites == null) {
			cloudSprites = new Actor[2];

			for (int i = 0; i < cloudSprites.length; i++) {
				cloudSprites[i] = new Actor();
				cloudSprites[i].mirrorWidth = 35;
			}

			cloudSprites[0].image = Util.loadImage("/c0");
			loadSprite(cloudSprites[0], "/c0.ani", false);

			cloudSprites[1].image = Util.loadImage("/c1");
			setSpriteSize(cloudSprites[1]);
		}

		if (coinSprite == null) {
			coinSprite = new Actor();
			coinSprite.mirrorWidth = 30;
			coinSprite.image = Util.loadImage("/co");
			loadSprite(coinSprite, "/co.ani", false);
		}

		if (diSprite == null) {
			diSprite = new Actor();
			diSprite.mirrorWidth = 26;
			diSprite.image = Util.loadImage("/di");
			loadSprite(diSprite, "/di.ani", false);
		}

		if (nodeSprites == null) {
			nodeSprites = new Actor[3];

			for (int i = 0; i < nodeSprites.length; i++) {
				nodeSprites[i] = new Actor();
				nodeSprites[i].mirrorWidth = 100;
			}

			nodeSprites[0].image = Util.loadImage("/n1");
			nodeSprites[1].image = Util.loadImage("/n2");
			nodeSprites[2].image = Util.loadImage("/n3");
			setSpriteSize(nodeSprites[0]);
			setSpriteSize(nodeSprites[1]);
			setSpriteSize(nodeSprites[2]);

			boss = new Actor();
			boss.mirrorWidth = 100;
			boss.image = Util.loadImage("/ka");
			loadSprite(boss, "/ka.ani", false);
		}

		if (items == null) {
			items = new Actor[3];

			for (int i = 0; i < items.length; i++) {
				items[i] = new Actor();
				items[i].mirrorWidth = 60;
			}

			items[0].image = Util.loadImage("/o1");
			items[1].image = Util.loadImage("/o2");
			items[2].image = Util.loadImage("/o3");
			setSpriteSize(items[0]);
			setSpriteSize(items[1]);
			setSpriteSize(items[2]);
		}

		// Reloads only those released images that this level uses; a non-null image means it is
		// still loaded from the previous level.
		if(currentLevel < 5)
		{
			if(coins[0].image == null)
			{
				coins[0].image = Util.loadImage("/p1");
				setSpriteSize(coins[0]);
			}
			if(coins[1].image == null)
			{
				coins[1].image = Util.loadImage("/p2");
				setSpriteSize(coins[1]);
			}
		}
		if (doorSprite == null) {
			doorSprite = new Actor();
			doorSprite.mirrorWidth = 50;

			doorSprite.image = Util.loadImage("/pu");
			loadSprite(doorSprite, "/pu.ani", false);
		}

		if(currentLevel < 3)
		{
			if(enemies[0].image == null)
			{
				enemies[0].image = Util.loadImage("/s1");
				setSpriteSize(enemies[0]);
			}
			if(enemies[2].image == null)
			{
				enemies[2].image = Util.loadImage("/s3");
				setSpriteSize(enemies[2]);
			}
			if(enemies[3].image == null)
			{
				enemies[3].image = Util.loadImage("/s4");
				setSpriteSize(enemies[3]);
			}
			if(enemies[4].image == null)
			{
				enemies[4].image = Util.loadImage("/s5");
				setSpriteSize(enemies[4]);
			}
		}
		if(currentLevel >= 4)
		{
			if(knightSprites[1].image == null)
			{
				knightSprites[1].image = Util.loadImage("/k2");
				setSpriteSize(knightSprites[1]);
			}
			if(knightSprites[3].image == null)
			{
				knightSprites[3].image = Util.loadImage("/k6");
				setSpriteSize(knightSprites[3]);
			}
		}
		if(currentLevel == 6)
		{
			if(soldierSprites[2].image == null)
			{
				soldierSprites[2].image = Util.loadImage("/t3");
			}
			if(saSprite.image == null)
			{
				saSprite.image = Util.loadImage("/sa");
				setSpriteSize(saSprite);
			}
		}
		int loadedCount = 0;
		// Level start in pixels of the full map, used to turn actor x into level-relative x.
		int scrollOffset = levelStartX[currentLevel] << 3;

		System.gc();

		try {

			DataInputStream dataStream = new DataInputStream(getClass()
					.getResourceAsStream("/mapa"));

			// The header is read on the first load and kept; later loads skip over it.
			if (mapHeader == null) {
				mapHeader = new byte[256];
				dataStream.readFully(mapHeader, 0, 256);
			} else dataStream.skipBytes(256);

			// Everything the decoder does not overwrite stays 1, so tiles outside the level's
			// columns count as solid.
			for (int i = 0; i < collisionMap.length; i++)
				collisionMap[i] = 1;

			levelWidth = levelWidths[currentLevel];

			// run-length coded tile data: a run of empty tiles, then a run of literal tiles;
			// only the columns of the current level are copied into rows of 512 tiles
			int dataLength = dataStream.readInt();
			int mapPos = 0;
			int bytesRead = 0;
			int skip = levelStartX[currentLevel];
			// After each copied row the decoder skips the rest of that 2048-column source row and
			// the start of the next, and mapPos jumps to the next 512-column row. Example: level 1
			// skips 264 tiles, copies 460, then skips 1588 before each following row.
			int rowSkip = 2048 - levelWidth;
			int column = 0;

			while (dataLength > bytesRead) {
				// A run of emptyCount zero tiles is followed by literalCount raw tile bytes;
				// bytesRead counts the count bytes and literals until dataLength is used up.
				int emptyCount = dataStream.readUnsignedByte();
				bytesRead++;
				for (int k = 0; k < emptyCount; k++)
				{
					if (column < levelWidth && skip == 0) {
						collisionMap[mapPos++] = 0;
						column++;
						if (column == levelWidth) {
							column = 0;
							skip = rowSkip;
							mapPos += 512 - levelWidth;
						}
					} else --skip;
				}

				int literalCount = dataStream.readUnsignedByte();
				bytesRead++;
				for (int k = 0; k < literalCount; k++) {
					byte tile = dataStream.readByte();
					bytesRead++;
					if (column < levelWidth && skip == 0) {
						collisionMap[mapPos++] = tile;
						column++;
						if (column == levelWidth) {
							column = 0;
							skip = rowSkip;
							mapPos += 512 - levelWidth;
						}
					} else --skip;
				}
			}

			// Fresh lists on every load; the previous level's nodes were already dropped above.
			for (int i = 0; i < sprites.length; i++)
				sprites[i] = new NodeList();

			actorCount = dataStream.readInt();
			loadedCount = 0;

			// Actors of the enemy and pickup types and of types 48, 54 and 55 lying at or left of
			// this map x, in half pixels, belong to the previous level and are skipped.
			int limitX = levelOffsets[currentLevel];
			if (currentLevel == 3) {
				limitX = 15468;
			} else if (currentLevel == 5) {
				limitX = 24811;
			} else if (currentLevel == 6) {
				limitX = 30840;
			}
			for (int a = 0; a < actorCount; a++) {

				// Each record is a 32-bit packed value whose top byte names the sprites list and
				// whose low 24 bits hold x + 250 in half pixels, then a 16-bit y, a flags byte
				// (bit 7 mirrored, bits 0-6 type), and finally a variant byte and a group byte.
				int packed = dataStream.readInt();
				packed += 250;
				int actorX = (packed & 0xffffff) - 500;
				int actorY = dataStream.readUnsignedShort();
				int flags = dataStream.readByte();
				int type = flags & 0x7f;
				// Level-relative pixel x: the map x is halved and the level's start subtracted.
				int screenX = (actorX >> 1) - scrollOffset;

				int margin = 0;
				if (currentLevel == 1) {
					margin = 140;
				} else if (currentLevel == 2) {
					margin -= 30;
				} else if (currentLevel == 4) {
					margin = 40;
				} else if (currentLevel == 5) {
					margin = 80;
				}

				// Keeps records from 181 pixels left of the level start up to levelWidth*7 + 181
				// pixels, plus a per-level margin, to its right; type 1 is kept wherever it lies.
				// Skipped records still have their two trailing bytes to pass over.
				if (screenX + 104 + 77 >= 0 && screenX - 104 - 77 - margin <= levelWidth * 7 || type == 1)
				{
					int variant = dataStream.readUnsignedByte();
					int group = dataStream.readUnsignedByte();

					// At difficulty 0, enemy types 2-5 and 12-15 are left out. Types 12-15 appear
					// only from difficulty 2, with group 16 excluded at difficulty 2, and are
					// turned into types 2-5 with bit 7 kept; for example, type 14 becomes 4.
					if (gameState.difficulty != 0 || (type < 2 || type >= 6) && (type < 12 || type >= 16))
					{
						if (type >= 12 && type < 16) {
							if (gameState.difficulty < 2 || gameState.difficulty == 2 && group + 1 == 17) {
								continue;
							}
							int newType = type - 10;
							flags = flags & 0x80 | newType;
							type = newType;
						}
						if ((type < 2 || type >= 6) && type != 35 && type != 48 && type != 54 && type != 55
								|| actorX > limitX)
						{
							int storedX;
							// Type 1 is stored at -98, the same value as the hero's default start;
							// every other type is stored at its level-relative x doubled into half
							// pixels. The packed value keeps its top byte and regains the 500 bias
							// that the link loop removes.
							if (type == 1) {
								storedX = -98;
							} else {
								storedX = screenX << 1;
							}
							int packedPos = packed & ~0xffffff | storedX + 500;

							ListNode actor = new ListNode();
							actors[loadedCount] = actor;
							actor.key = packedPos;
							actor.value = (short) actorY;
							actor.flags = (byte) flags;
							// velX temporarily holds the signed variant byte; it becomes the first
							// animation of animated actors and is cleared once the nodes are
							// linked.
							actor.velX = (short) (byte) variant;
							// Group and variant are compared one higher than stored, so raw values
							// of 128 and up appear as 129 and up in the cases below.
							group++;
							variant++;

							// Chooses the Actor by group and variant. Giving a node stats makes it
							// animated through its Actor's table, while a node without stats draws
							// a single frame whose index is kept in velY.
							if (group == 8) {
								switch (variant) {
								case 1:
								case 2:
								case 3:
									actor.actor = defaultSprite;
									actor.stats = new NodeStats();
									break;
								case 129:
									actor.actor = coins[0];
									break;
								case 130:
									actor.actor = coins[1];
									break;
								case 132:
									actor.actor = coins[7];
									break;
								case 133:
								case 134:
								case 135:
									actor.actor = defaultSprite;
									// The shared default sheet is drawn at frame 1 or 2 for these
									// variants; variant 145 also moves 5 pixels right and 2.5
									// pixels down.
									actor.velY = 1;
									break;
								case 141:
									actor.actor = coins[6];
									break;
								case 145:
									actor.actor = defaultSprite;
									actor.velY = 2;
									actor.key += 10;
									actor.value += 5;
									break;
								case 152:
									actor.actor = coins[3];
									break;
								case 153:
									actor.actor = coins[4];
									break;
								default:
									break;
								}
							} else if (group == 22) {
								actor.actor = diSprite;
								actor.stats = new NodeStats();
							} else if (group == 14) {
								switch (variant) {
								case 132:
								case 138:
									actor.actor = items[2];
									break;
								case 137:
									actor.actor = items[1];
									break;
								case 139:
								case 140:
									actor.actor = items[0];
									break;
								default:
									break;
								}
							} else if (group == 4) {
								switch (variant) {
								case 1:
									actor.actor = cloudSprites[0];
									actor.stats = new NodeStats();
									// Height corrections in half pixels: 9 pixels for the animated
									// cloud and 21.5 for the still one, whose flags are cleared so
									// it stays a type 0 actor that updateSprites skips.
									actor.value += 18;
									break;
								case 129:
									actor.actor = cloudSprites[1];
									actor.value += 43;
									actor.flags = 0;
									break;
								default:
									break;
								}
							} else if (group == 15) {
								switch (variant) {
								case 129:
									actor.actor = enemies[0];
									break;
								case 130:
									actor.actor = enemies[0];
									break;
								case 132:
									actor.actor = enemies[2];
									break;
								case 133:
									actor.actor = enemies[3];
									break;
								case 134:
									actor.actor = enemies[4];
									break;
								default:
									break;
								}
							} else if (group == 16) {
								switch (variant) {
								case 11:
								case 23:
								case 28:
									actor.actor = boss;
									actor.stats = new NodeStats();
									break;
								case 133:
									actor.actor = nodeSprites[0];
									break;
								case 180:
								case 181:
									actor.actor = nodeSprites[2];
									break;
								case 182:
									actor.actor = nodeSprites[1];
									break;
								default:
									break;
								}
							} else if (group == 11) {
								switch (variant) {
								case 129:
								case 130:
									actor.actor = portal;
									break;
								default:
									break;
								}
							} else if (group == 1) {
								switch (variant) {
								case 1:
									actor.actor = playerSprite;
									actor.stats = new NodeStats();
									break;
								default:
									break;
								}
							} else if (group == 12) {
								switch (variant) {
								case 1:
									actor.actor = soldierSprites[0];
									actor.stats = new NodeStats();
									break;
								default:
									break;
								}
							} else if (group == 17) {
								switch (variant) {
								case 1:
									actor.actor = soldierSprites[1];
									actor.stats = new NodeStats();
									break;
								default:
									break;
								}
							} else if (group == 20) {
								switch (variant) {
								case 1:
									actor.actor = soldierSprites[2];
									actor.stats = new NodeStats();
									break;
								default:
									break;
								}
							} else if (group == 26) {
								switch (variant) {
								case 2:
									actor.actor = saSprite;
									actor.key += 15;
									break;
								default:
									break;
								}
							} else if (group == 9) {
								switch (variant) {
								case 1:
								case 10:
								case 13:
									actor.actor = doorSprite;
									actor.stats = new NodeStats();
									break;
								default:
									break;
								}
							} else if (group == 3) {
								switch (variant) {
								case 1:
								case 144:
									actor.actor = knightSprites[4];
									break;
								case 4:
								case 138:
								case 141:
								case 169:
									actor.actor = knightSprites[5];
									break;
								case 155:
									actor.actor = knightSprites[1];
									break;
								case 156:
									actor.actor = knightSprites[3];
									// These variants are mirrored and moved 26 or 27 pixels to the
									// left.
									actor.flags |= 0x80;
									actor.key -= 52;
									break;
								case 157:
									actor.actor = knightSprites[3];
									break;
								case 158:
									actor.actor = knightSprites[2];
									actor.flags |= 0x80;
									actor.key -= 54;
									break;
								case 159:
								case 160:
									actor.actor = knightSprites[0];
									break;
								case 161:
									actor.actor = knightSprites[2];
									break;
								default:
									break;
								}
							} else if (group == 2) {
								switch (variant) {
								case 2:
								case 8:
								case 10:
								case 14:
								case 20:
								case 26:
								case 32:
								case 38:
								case 44:
								case 50:
								case 55:
									actor.actor = coinSprite;
									actor.stats = new NodeStats();
									break;
								default:
									break;
								}
							}

							loadedCount++;
						}
					}
				} else {
					dataStream.skipBytes(2);
				}
			}

			dataStream.close();
		}

		catch (IOException ie) {
			ie.printStackTrace();
		}

		gameState.enemyCount = 0;
		gameState.itemTotal = 0;
		// Counting limits in half pixels of the full map, narrowed on some levels; subtracting
		// scrollOffset << 1 makes them comparable with the level-relative keys.
		int rangeStart = levelOffsets[currentLevel];
		int rangeEnd = levelOffsets[currentLevel + 1];
		if (currentLevel == 2) {
			rangeEnd = 15340;
		} else if (currentLevel == 3) {
			rangeStart = 15530;
		} else if (currentLevel == 4) {
			rangeEnd = 24800;
		} else if (currentLevel == 5) {
			rangeStart = 24800;
		}
		int minX = rangeStart - (scrollOffset << 1);
		int maxX = rangeEnd - (scrollOffset << 1);

		for (int i = 0; i < loadedCount; i++) {
			// Enemies of types 2-5, and items of type 35 whose variant is 1, give the totals
			// behind the level-passed percentages. Example for level 1: its limits 4100 and 11200,
			// less 4224, give a range of -124 to 6976.
			int x = (actors[i].key & 0xFFFFFF) - 500;
			if (x >= minX && x < maxX) {
				int type = actors[i].flags & 0x7f;
				if (type >= 2 && type < 6) gameState.enemyCount++;
				else if (type == 35 && actors[i].velX == 1) gameState.itemTotal++;
			}
		}

		// Diagnostic output of the record, item and enemy counts for the loaded level.
		System.out.println("N: " + loadedCount + ", D: " + gameState.itemTotal + ", E: " + gameState.enemyCount);

		// count also drives the skip-ahead in paint and update, so it must restart at 0 with each
		// new list.
		for (int i = 0; i < 16; i++) {
			sprites[i].clear();
			sprites[i].count = 0;
		}

		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null) {
				ListNode actor = actors[i];
				short variant = actor.velX;
				short subType = actor.velY;

				// the top byte of the packed position selects the list the actor belongs to
				sprites[actor.key >> 24 & 0xF].append(actors[i]);

				// From here on, key is a level-relative x in half pixels, the form every draw and
				// physics step uses.
				actor.key &= 0xFFFFFF;
				actor.key -= 500;

				if (actor.stats != null) {
					// Animated actors start the animation named by their variant at tick 10, with
					// no offset.
					initSprite(0, 0, variant, actor.flags, 10, actor);

					// Hit points by difficulty: 3, 4 or 5 for soldier slots 0 and 1, and 15, 20 or
					// 25 for slot 2, which also starts in state 99 and waits until the hero comes
					// near.
					if (actor.actor != soldierSprites[0] && actor.actor != soldierSprites[1]) {
						if (actor.actor == soldierSprites[2]) {
							switch (gameState.difficulty)
							{
							case 0: case 1:
								actor.stats.hits = 15;
								break;
							case 2:
								actor.stats.hits = 20;
								break;
							case 3:
								actor.stats.hits = 25;
								break;
							default:
								break;
							}
							actor.stats.state = 99;
						}
					} else {
						switch (gameState.difficulty)
						{
						case 0: case 1:
							actor.stats.hits = 3;
							break;
						case 2:
							actor.stats.hits = 4;
							break;
						case 3:
							actor.stats.hits = 5;
							break;
						default:
							break;
						}
					}
				}
				// velX and velY become velocities again; only nodes of the default sheet keep velY
				// as their still-frame index.
				actor.velX = 0;
				actor.velY = 0;
				if (actor.actor == defaultSprite) {
					actor.velY = subType;
				}
			}
		}

		// heroX and heroY start as the hero's frame centre, so enemy AI and pickups have a valid
		// target on the first frame.
		player = sprites[12].head;
		computeActorPosition(player);
		gameState.heroX = pointX;
		gameState.heroY = pointY;

		// animTime starts at 21 ticks, already past the tick-10 start given to every animation.
		setTimeBase(21);
	}

	/**
	 * Paints the sky, a horizon strip and three parallax rows when showHorizon is set; otherwise
	 * fills the screen with the sky colour.
	 */
	private void drawBackground(Graphics g) {
		if (showHorizon) {
			// The horizon moves at 1/64 of the vertical scroll.
			int horizonY = centerY - (this.scrollY >> 6);
			g.setColor(43, 145, 255);
			g.fillRect(0, 0, screenWidth, horizonY - this.horizonImages[0].getHeight() + 1);
			g.setColor(220, 163, 94);
			
			g.drawImage(this.horizonImages[0], 0, horizonY, Graphics.BOTTOM | Graphics.LEFT);
			g.fillRect(0, horizonY, screenWidth, screenHeight - horizonY);
			
			for (int i = 0; i < 3; i++) {
				// Row y: the row's height above map zero scaled by 128, minus the scroll scaled by
				// 256, times the factor, over 2048, plus centerY. Example: row 0 (8740) with no
				// scroll and no offset lands 548*128/2048 = 34 pixels below the centre.
				int imageY = (((this.parallaxRowY[i] - 8192 << 7) - (this.scrollY + this.offsetY << 8)) * this.parallaxFactors[i] >> 11) + centerY;
				// Each row starts 333 pixels further left than the one before and slides left by
				// scrollX * factor / 8.
				int tileX = -(333 * i) - ((this.scrollX << 8) * this.parallaxFactors[i] >> 11);
				int tilesScrolled = tileX / this.horizonTileSpacing;
				// Wraps the start into the range -80 to 0 and picks which of the four tiles comes
				// first. Example: a tileX of -250 gives tilesScrolled -3, tileX -10 and tile index
				// 3.
				if (tileX <= -this.horizonTileSpacing) tileX -= tilesScrolled * this.horizonTileSpacing;
				
				if (tilesScrolled < 0) tilesScrolled *= -1;
				
				int index = tilesScrolled % 4;
				while (tileX < screenWidth) {
					g.drawImage(this.horizonImages[1+index],tileX,imageY,Graphics.BOTTOM | Graphics.LEFT);
					tileX += this.horizonTileSpacing;
					index++;
					if (index >= 4) index = 0;
				}
			}
		} else {
			g.setColor(43, 145, 255);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
	}
	/**
	 * Plays node's animation at the current animTime and draws it at the given screen origin.
	 * Records whose time has passed add their steps to offsetX and offsetY, mirrored when bit 7 is
	 * set, and the current record's step is added in proportion to the time spent in it, using 8.8
	 * fixed point.
	 */
	private void drawSpriteChain(Graphics g, int baseX, int baseY, ListNode node) {
		NodeStats stats=node.stats;
		if (stats.activeTime != 0) {
			boolean flipH = (stats.flags & 128) != 0;
			byte[] anims=node.actor.table.data;
			// Catches up over every finished record, so a slow frame still lands on the right
			// record and position.
			while (stats.framesLeft > 0 && animTime >= stats.frameTime + anims[stats.dataOffset+1]) {
				stats.framesLeft -= 1;
				if (!flipH) stats.offsetX += anims[stats.dataOffset+2];
				else stats.offsetX -= anims[stats.dataOffset+2];
				stats.offsetY += anims[stats.dataOffset+3];
				stats.frameTime += anims[stats.dataOffset+1];
				stats.dataOffset += 6;
				if (stats.frameTime>=stats.endTime) stats.frameTime=stats.endTime;
			}
			if (stats.framesLeft == 0) stats.frameTime = stats.endTime;
			stats.left = baseX + stats.offsetX;
			stats.top= baseY + stats.offsetY;
			// Example: a step of 8 pixels over 10 ticks, 4 ticks in, adds 8 * 1024 / 10 >> 8 = 3
			// pixels.
			byte dur = anims[stats.dataOffset+1];
			if (dur > 0) {
				final int t=animTime-stats.frameTime<<8;
				if (!flipH) stats.left += anims[stats.dataOffset+2] * t / dur >> 8;
				else stats.left -= anims[stats.dataOffset+2] * t / dur >> 8;
				stats.top += anims[stats.dataOffset+3] * t / dur >> 8;
			}
			// Only nodes within 150 pixels of the screen are drawn, but their animation still
			// advances.
			if (stats.left > -150 && stats.left < screenWidth + 150)
				drawImageFrame(g, stats.left, stats.top + anims[stats.dataOffset+5], anims[stats.dataOffset+4], node.actor, anims[stats.dataOffset], flipH);
			// At the end, or when endTime lies more than 25 s past frameTime, an animation whose
			// flags have no low bits set restarts; otherwise it stops.
			if (stats.frameTime >= stats.endTime || stats.frameTime + 2500 < stats.endTime) {
				if ((stats.flags & 127) == 0) {
					setAnimation(stats.animation, stats.flags, animTime, node);
				} else stats.activeTime = 0;
	}
		} else {
			// A stopped animation keeps its clock at animTime, so no time piles up for the next
			// setAnimation to catch up on.
			stats.frameTime = stats.endTime = animTime;
		}
	}

/**
 * Moves the clock origin so that elapsedTicks reads ticks right now; ticks * 10 converts the count
 * to milliseconds.
 */
private void setTimeBase(int ticks) {
	levelStartTime = System.currentTimeMillis() - ( ticks * 10);
}
/**
 * Whole 10 ms ticks since levelStartTime; this is the value updateGame copies into animTime.
 */
private int elapsedTicks() {
	int diff=(int)(System.currentTimeMillis() - levelStartTime);
	return diff/10;
	}
	
	/**
	 * Starts animIndex on a node fresh from the map, at startTime with the given offset and flags.
	 * endTime is the sum of the durations of every record after the first; for example, three
	 * records of 5, 4 and 6 ticks end 10 ticks after startTime. The first record's steps are
	 * zeroed in the Actor's table, which every node using that Actor shares.
	 */
	public static void initSprite(int x, int y, int animIndex, int flags, int startTime, ListNode node) {
	    NodeStats stats=node.stats;
		stats.offsetX = x;
	    stats.offsetY = y;
		stats.left = stats.offsetX;
		stats.top = stats.offsetY;
		stats.animation = (byte) animIndex;
		stats.flags = (byte) flags;
		stats.startTime = startTime; stats.activeTime=startTime; stats.frameTime=startTime;
		if (stats.animation < 128) {
			stats.dataOffset = (short) node.actor.table.offsets[animIndex];
			stats.framesLeft = (byte) ((node.actor.table.offsets[animIndex + 1] - stats.dataOffset) / 6 - 1);
			stats.endTime=startTime;
			byte[] anims=node.actor.table.data;
			for (int i=stats.framesLeft; i>0; i--) 
				stats.endTime += anims[stats.dataOffset + 6*i+1];
			anims[stats.dataOffset + 2] = 0;
			anims[stats.dataOffset + 3] = 0;
		}
		stats.baseAnimation = stats.animation;
		stats.state = 0;
	}
	/**
	 * Switches node to newAnim without a jump in position. The unfinished part of the old
	 * animation's current record is added to offsetX and offsetY, and the new animation starts
	 * where the old one ended, clamped to between 25 ticks before and 0 ticks after now - 5. If
	 * the new animation would already be over, all four times shift so that it ends at now - 5.
	 */
	private void setAnimation(int newAnim, int flags, int now, ListNode node) {
		NodeStats stats=node.stats;
		// Works five ticks behind animTime.
		now -= 5;
		if (stats.endTime < now - 25 || stats.endTime > now) stats.endTime = now;
		if (stats.frameTime != stats.endTime) {
			byte[] anims=node.actor.table.data;
			byte dur=anims[stats.dataOffset+1];
			if (dur > 0) {
				final int t=now-stats.frameTime<<8;
				if((stats.flags&128)==0) stats.offsetX+=anims[stats.dataOffset+2]*t/dur>>8;
				else stats.offsetX-=anims[stats.dataOffset+2]*t/dur>>8;
				stats.offsetY+=anims[stats.dataOffset+3]*t/dur>>8;
			}
		}
		stats.animation=(byte)newAnim;
		stats.flags=(byte)flags;
		stats.startTime=stats.endTime;
		stats.activeTime=stats.endTime;
		stats.frameTime=stats.endTime;
		if(stats.animation<128){
			stats.dataOffset=(short)node.actor.table.offsets[newAnim];
			stats.framesLeft=(byte)((node.actor.table.offsets[newAnim+1]-stats.dataOffset)/6-1);
			byte[] anims=node.actor.table.data;
			for(int i=stats.framesLeft;i>0;i--) stats.endTime+=anims[stats.dataOffset+ 6*i+1];
			anims[stats.dataOffset+2]=0;
			anims[stats.dataOffset+3]=0;
			// For the hero's animation 2, the duration byte of its eighth record is set to -15 in
			// the shared table each time that animation starts.
			if(node==player&&node.stats.animation==2) anims[stats.dataOffset+1+42]=-15;
		}
		if (stats.endTime < now) {
			int delta = now - stats.endTime;
			stats.startTime += delta;
			stats.activeTime += delta;
			stats.frameTime += delta;
			stats.endTime += delta;
	}
	}
	/**
	 * Draws one frame rectangle at a fixed screen point, with no offsets or culling; used for HUD,
	 * panel, intro and text-box art.
	 */
	private static void drawFrame(Graphics g, int xPos, int yPos, Actor sprite, int frameIndex, int flipMode) {
		int frameX = sprite.frames[frameIndex].x;
		int frameY = sprite.frames[frameIndex].y;
		int w = sprite.frames[frameIndex].width;
		int h = sprite.frames[frameIndex].height;
		g.drawRegion(sprite.image, frameX, frameY, w, h, flipMode, xPos, yPos, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a frame, or the whole image for actors without frames, adding the record's x offset
	 * and mirroring inside mirrorWidth. A negative frame index draws nothing, and while the hero
	 * is alive and invulnerable he is skipped on 4 of every 8 blink-timer values.
	 */
	private void drawImageFrame(Graphics g, int baseX, int baseY, int adjX, Actor sprite, int frameIndex, boolean flipRequired) {
		if (frameIndex < 0) return;
		if (sprite == playerSprite && gameState.health > 0) {
			if ((gameState.blinkTimer % 8) > 3) return;
		}
		int drawX = baseX + adjX;
		int sourceX = 0, sourceY = 0;
		int drawWidth, drawHeight;
		int transform = transformNone;
		if (sprite.frames != null) {
			drawWidth = sprite.frames[frameIndex].width;
			drawHeight = sprite.frames[frameIndex].height;
			sourceX = sprite.frames[frameIndex].x;
			sourceY = sprite.frames[frameIndex].y;
			if (flipRequired) {
				// Mirrored frames keep the same distance from the far side of the box. Example: in
				// a 64-pixel box, a frame 20 wide with an offset of 10 draws at base + 34 instead
				// of base + 10.
				drawX = (drawX - adjX) + (sprite.mirrorWidth - drawWidth - adjX);
				transform = transformMirror;
			}
		} else {
			drawWidth = sprite.width;
			drawHeight = sprite.height;
			if (flipRequired) {
				drawX += sprite.mirrorWidth - sprite.width;
				transform = transformMirror;
			}
		}
		if (drawX <= screenWidth && baseY <= screenHeight) {
			if ((drawX + drawWidth >= 0 && baseY + drawHeight >= 0)) {
				// A still image that is not flipped is drawn whole with drawImage.
				if (sprite.frames == null && !flipRequired) {
					g.drawImage(sprite.image, drawX, baseY, Graphics.TOP | Graphics.LEFT);
			} else {
					g.drawRegion(sprite.image, sourceX, sourceY, drawWidth, drawHeight, transform, drawX, baseY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * Draws the world back to front: the background, lists 4-9, the tile layer, then lists 10-14.
	 * It ends by refreshing the hero's centre in heroX and heroY for the next update.
	 */
	private void paintWorld(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		drawBackground(g);
		final int mapYOffset = this.scrollY + this.offsetY;
		int layer, j;
		ListNode node;
		for (layer=4; layer<10; layer++) {
			if (sprites[layer].head!=null) {
				node=sprites[layer].head;
				// Starts five nodes before the number of nodes found left of the screen last time
				// and counts them again on the way; the walk stops at the first node past the
				// right edge.
				j=sprites[layer].count-5; if(j<0) j=0;
				for(;j>0&&node!=null;j--) node=node.next;
				j=sprites[layer].count-5; if(j<0) j=0;
				while(node!=null){
					// Keys are in half pixels; the screen x adds a fixed 104.
					int mapX=(node.key>>1)-this.scrollX+104;
					if(mapX>screenWidth) break;
					if(mapX<-100){ node=node.next; j++; continue; }
					int xPos=mapX;
					// Heights are measured from 8192 in half pixels, and the result is placed
					// relative to centerY after subtracting the view's top and the centring
					// margin.
					int yPos=((node.value-8192)>>1)-mapYOffset+centerY;
					if(node.stats==null){
						if(yPos<screenHeight&&yPos>-120)
							drawImageFrame(g,xPos,yPos,0,node.actor,node.velY,(node.flags&128)!=0);
					}else drawSpriteChain(g,xPos,yPos,node); node=node.next;
				}
				sprites[layer].count=j;
			} }
		// One extra column and row are drawn (the loops use <=) to cover the partial tiles that
		// scrolling leaves at the edges.
		final int screenTilesX = (screenWidth >> 3) ;
		final int screenTilesY = (screenHeight >> 3) ;
		final int startTileX=(this.scrollX >> 3) ;
		final int startTileY=(this.scrollY >> 3) ;
		int mapRowStart=startTileY<<9, index, tileScreenX, rowOffset;
		int tileX=startTileX;
		for(int x=0; x<=screenTilesX; x++,tileX++) {
			tileScreenX = -(this.scrollX & 7) + (x << 3) ;
			rowOffset = mapRowStart;
			for(int y=0; y<=screenTilesY; y++, rowOffset+=512) {
				// Tile bytes are read unsigned, and the header turns a code into a sheet index,
				// with 0 meaning not drawn. Example: a stored byte of -56 is code 200, drawn as
				// sheet tile mapHeader[200] - 1.
				index=this.collisionMap[tileX + rowOffset];
				if(index < 0) { index += 256; }
				index=this.mapHeader[index] - 1;
				if(index >= 0 && index < this.tileCount) {
					g.drawRegion(this.tileSheet, (index % this.tileCount) << 3, 0, 8, 8, this.transformNone, tileScreenX, (y << 3) + -(this.scrollY & 7) , Graphics.TOP | Graphics.LEFT);
				}
			} }

		for (layer=10; layer<15; layer++) {
			if (sprites[layer].head!=null) {
				node=sprites[layer].head;
				j=sprites[layer].count-5;
				if (j<0) j=0;
				for(;j>0&&node!=null;j--) node=node.next;
				j=sprites[layer].count-5;
				if (j<0) j=0;
				while(node!=null){
					int mapX=(node.key>>1)-this.scrollX+104;
					// List 12 is walked in full, so the hero and anything else in his list are
					// always considered for drawing.
					if(mapX>350&&layer!=12) break;
					if(mapX<-100&&layer!=12){ j++; node=node.next; continue; }
					int xPos=mapX;
					int yPos=((node.value-8192)>>1)-mapYOffset+centerY;
					if(node.stats==null){
						if(yPos<screenHeight&&yPos>-120)
							drawImageFrame(g,xPos,yPos,0,node.actor,node.velY,(node.flags&128)!=0);
					}else switch(node.flags){
						case 127: bigFont.drawText(g,""+node.velY,0,xPos,yPos,0); break;
						case 126:
							g.drawRegion(this.hudImages[2],0,0,11,10,this.transformNone,xPos,yPos,Graphics.TOP | Graphics.LEFT);
							break;
						default: drawSpriteChain(g,xPos,yPos,node); break;
					} node=node.next;
				} sprites[layer].count=j;
			} }

		g.setClip(0, 0, screenWidth, screenHeight);
		computeActorPosition(player);
		gameState.heroX=pointX;
		gameState.heroY=pointY;
	}
	/**
	 * Draws a hint made of text plus the key's name, or two key names joined by andLabel when
	 * secondKey is not 0.
	 */
	private void drawLabel(Graphics g, String text, int firstKey, int secondKey, int x, int y, int align) {
		String keyText = null;
		if (secondKey == 0) {
			keyText = keyName(firstKey);
			bigFont.drawText(g, text+keyText, 0, x, y, align);
		}else
		{
			keyText = keyName(firstKey)+andLabel+keyName(secondKey);
			bigFont.drawText(g, text+keyText, 0, x, y, align);
	}
	}
	/**
	 * Digit keys show as their digit, because the code minus '0' is 0-9; an unbound key (0) shows
	 * as a question mark.
	 */
	public static String keyName(int key) {
		switch (key) {
			case 0: return "?";
			case Canvas.KEY_POUND: return "#";
			case Canvas.KEY_STAR: return "*";
			default: return key-'0'+"";
			}
		}
	/**
	 * Adds one to each counter of the action bound to the held key, once per play frame. A
	 * diagonal key counts its side, the jump, the diagonal jump and the jump-direction counter at
	 * index 2; up also counts index 2 while a side is already held.
	 */
	private void countHeldKey() {
		int absKey=Math.abs(keyCode);
		if (keyCode == this.keyUpLeft) {this.actionFlags[idxLeft]++; this.actionFlags[idxJump]++; this.actionFlags[idxJumpLeft]++; this.actionFlags[2]++; return;}
		if (keyCode == this.keyUpRight) {this.actionFlags[idxRight]++; this.actionFlags[idxJump]++; this.actionFlags[idxJumpRight]++; this.actionFlags[2]++; return;}
		if (keyCode == keyLeft || absKey == 3) {this.actionFlags[idxLeft]++; return;}
		if (keyCode == keyRight || absKey == 4) {this.actionFlags[idxRight]++; return;}
		if (keyCode == keyUp || absKey == 1) {
			this.actionFlags[idxJump]++;
			if (this.actionFlags[idxLeft] != 0 || this.actionFlags[idxRight] != 0){this.actionFlags[2]++;}
			return;
		}
		if (keyCode == keyDown || absKey == 2) {this.actionFlags[idxCrouch]++; return;}
		if (keyCode == this.keyPunch) {this.actionFlags[idxPunch]++; return;}
		if (keyCode == this.keyKick) {this.actionFlags[idxKick]++; return;}
		if (keyCode == this.keyTurnPunch) {this.actionFlags[idxTurnPunch]++; return;}
		if (keyCode == this.keyTurnKick) {this.actionFlags[idxTurnKick]++;}
	}
	/**
	 * Reads the glyph width tables, small font first, then loads both font images. The width
	 * block's size n covers both tables: the small one has 75 + (n - 124) / 2 entries and the big
	 * one 49 + (n - 124) / 2, so n = 300 gives 163 and 137.
	 */
	private void loadFonts() {
		DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/fnt"));
		try {
			int dataLength = input.readUnsignedShort();
			int numGlyphs = (dataLength - 124) / 2;
			smallFont.glyphWidths = new byte[75+numGlyphs];
			for (int j=0; j<smallFont.glyphWidths.length; j++) {
				smallFont.glyphWidths[j]=input.readByte();
			}
			bigFont.glyphWidths = new byte[49+numGlyphs];
			for (int k=0; k<bigFont.glyphWidths.length; k++) {
				bigFont.glyphWidths[k] =input.readByte();
			}
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		smallFont.load("/f2",2,3,true);
		bigFont.load("/f1",1,6,false);
	}
    
	/**
	 * Order matters: setupState(0) creates gameState, which loadGame fills, and the fonts and
	 * texts are loaded before the menu object is made.
	 */
	public final void initGame() {
		setupState(0);
		loadFonts();
		loadTexts();
		this.menu=new Menu(this.midlet);
		loadGame();
		// Without saved progress the main menu's items start at 1 instead of 0.
		this.menu.mainStage.firstItem=(!hasExtendedSave)?1:0;
		setState(2);
		needsRedraw = true;
	}
    
	/**
	 * State 0 creates the session and loads sound slots 0, 1, 2, 15 and 16; state 3 enters the
	 * menu.
	 */
	private void setupState(int state){ // handles states on game state change
		switch(state){
		case 0:
			gameState = new GameSession();
			this.midlet.music.loadSound(0, "mm");
			this.midlet.music.loadSound(1, "lc");
			this.midlet.music.loadSound(2, "go");
			this.midlet.music.loadSound(15, "05"); this.midlet.music.loadSound(16, "28"); break;
		case 1:break;
		case 2:break;
		case 3:
			setState(3);

			break;
		}
	}
	// handles state on state change specific code
	public final void setState(int state){
		keyCode = 0;
		screenState = state;
		needsRedraw = true;
		switch(state){
		case 3:
			if(this.background == null) {
				this.background = Util.loadImage("/t");
			}
			if (this.menu.soundQuestionPending == 1) {
				break;
			}
			this.midlet.music.playSound(0, 1);
			break;
			case 1:
				setupState(1);
				splashStartTime = System.currentTimeMillis();
				break;
			case 2:
				setupState(3);
				break;
			}
		}
	/**
 * updating inputs according to state (if any)
 * updating game values according to state
 */
	private synchronized void updateGame(){
		switch (screenState) {
			case 1:
				// Any key also ends the splash early through keyPressed.
				int timePassed = (int) (currentTime - splashStartTime);
				if (timePassed >= 3000) {
					setState(2);
				}
				return;
			case 3: this.menu.update(); break;
			case 4:
				if(subState==1){
					this.player=sprites[12].head;
					// While paused or on an end panel nothing moves, but the break still asks for
					// a redraw.
					if(hasExtendedSave|| levelCleared ||outOfLives||gameEnded) break;
					// Key holds are not counted while a dialogue is showing.
					if(!inDialog) countHeldKey();


					this.animTime=elapsedTicks();

					// Script filtering runs after counting so it can overwrite the counters the
					// hero then reads; a frozen intro skips all movement.
					filterScriptedInput(); if(!frozen){

						// The target keeps the hero's frame 58 pixels from the left and 90 from
						// the top of a 176x208 layout.
						cameraX=(this.scrollX+(this.player.stats.left-58))-this.offsetX;
						cameraY=(this.scrollY+(this.player.stats.top-90))-this.offsetY;
						updateHero();
						updateSprites();
					}
					updateDialog();
					if(!frozen){
						// Smoothed look-ahead: accum keeps 3/4 of itself and gains 4 times the
						// velocity each frame, and an eighth of it, in 1/256 pixels, shifts the
						// camera. Example: a steady velocityX of 3000 settles accum at 48000,
						// giving smooth 6000 and a 23-pixel lead.
						gameState.accumX=(gameState.accumX*6>>3)+(gameState.velocityX<<2);
						gameState.smoothX=gameState.accumX>>3;
						gameState.accumY=(gameState.accumY*6>>3)+(gameState.velocityY<<2);
						gameState.smoothY=gameState.accumY>>3;
						cameraX+=gameState.smoothX>>8;
						cameraY+=gameState.smoothY>>8;
						clampScroll(cameraX,cameraY);
					}
				}
				break;
			default:return;
		}
		needsRedraw = true;
	}

    /**
     * Draws the frame for the current state. Only the menu and play states draw; the loading label
     * is added whenever a level change is pending or loadingScreen is set.
     */
    private void paintState(Graphics graphics) {
        switch (screenState) {
            case 3:
                if (background != null) {
                    graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                menu.paint(graphics);
                break;

            case 4:
                if (subState == 1) {
                    int pad = 0;
                    int panelX;
                    int panelY;
                    int barFill;
                    int stripY;
                    // The frozen intro: a black screen, intro frame 4 and the hero's current
                    // animation, with no world drawn.
                    if (frozen) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);

                        drawFrame(graphics, introX, introY, flagSprite, 4, transformNone);
                        drawSpriteChain(graphics, introX + 5, introY, player);
                    } else if (!outOfLives) {
                        paintWorld(graphics);

                        // HUD: the lives strip is clipped to 12 pixels per life, and the health
                        // bar is clipped from the top by barFill.
                        graphics.drawImage(hudImages[1], hudX, 1, Graphics.TOP | Graphics.LEFT);
                        panelX = hudX + 6;
                        graphics.setClip(panelX, 6, 12 * gameState.lives, 10);
                        graphics.drawImage(hudImages[2], panelX, 6, Graphics.TOP | Graphics.LEFT);

                        barFill = barMax * (10 - gameState.health) >> 8;
                        graphics.setClip(hudX + 44, 4 + barFill - 1, 16, 13);
                        graphics.drawImage(hudImages[3], hudX + 44, 3, Graphics.TOP | Graphics.LEFT);

                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        smallFont.drawText(graphics, "" + gameState.score, 1, hudX + 47, 20, Graphics.RIGHT);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                    }

                    // elapsed time in tenths of a second, also drives the hint blinking
                    if (!hasExtendedSave) {
                        gameState.ticks = (int) ((System.currentTimeMillis() - timerStart) / 100L);
                    }

                    // Hints blink through (ticks & 6) > 3, which is true for ticks 4-7 of every 8,
                    // so each hint shows for 0.4 s of every 0.8 s.
                    if (tutorialStep == 48) {
                        if ((gameState.ticks & 6) > 3) {
                            bigFont.drawText(graphics, goRightLabel, pad, centerX, hintY, Graphics.HCENTER);
                        }
                    } else if (tutorialStep == 49) {
                        if ((gameState.ticks & 6) > 3) {
                            bigFont.drawText(graphics, goLeftLabel, pad, centerX, hintY, Graphics.HCENTER);
                        }
                    } else if (tutorialStep == 51 && (gameState.ticks & 6) > 3) {
                        smallFont.drawText(graphics, pressAnyKeyLabel, pad, centerX, hintY + 15, Graphics.HCENTER);
                        smallFont.drawText(graphics, extraHint, pad, centerX, hintY + 26, Graphics.HCENTER);
                    }

                    if (inDialog) {
                        // For the first half second of a dialogue's first line no box is drawn and
                        // the hero returns to animation 0, facing right after events 2, 6 and 78.
                        if (gameState.ticks <= 5 && dialogueLine == 0) {
                            skipRequested = false;
                            if (gameState.lastEventId == 2 || gameState.lastEventId == 6 || gameState.lastEventId == 78) {
                                player.stats.flags = 1;
                            }
                            if (player.stats.frameTime == player.stats.endTime || player.stats.animation != 0) {
                                setAnimation(0, player.stats.flags, animTime, player);
                            }
                        } else {
                            // stripY first picks the hero's pose while talking: 68 when the
                            // portrait shows, otherwise 0.
                            stripY = 0;
                            if (gameState.difficulty != 0 && (gameState.eventId > 100 || dialogueLine != 0) && gameState.eventId != 151) {
                                drawFrame(graphics, portraitX, portraitY, flagSprite, 5, transformNone);
                                stripY = 68;
                            }
                            // The script clock starts half a second into the line. While an entry
                            // is drawn the hero holds the chosen pose, and the tutorial step
                            // restarts at 0.
                            if (drawScriptText(graphics, player.stats.left, player.stats.top, portraitX, portraitY, gameState.ticks - 5, skipRequested) != 0) {
                                if (player.stats.frameTime == player.stats.endTime || player.stats.animation != 68) {
                                    setAnimation(stripY, player.stats.flags, animTime, player);
                                }
                                tutorialStep = 0;
                            }
                        }
                    }

                    // tutorial hints, one sequence per step
                    if (gameState.difficulty == 0 && gameState.eventId == 0) {
                        // Event 1 teaches walking right, walking left and jumping.
                        // filterScriptedInput advances the step as each move is done, and once all
                        // three are done a landing raises event 2.
                        if (gameState.lastEventId == 1) {
                            if (tutorialStep == 0) {
                                tutorialStep = 1;
                            }
                            if (tutorialStep == 1) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyRight, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, toHint, pad, centerX, hintY + 15, Graphics.HCENTER);
                                    bigFont.drawText(graphics, goRightWord, pad, centerX, hintY + 30, Graphics.HCENTER);
                                }
                            } else if (tutorialStep == 2) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyLeft, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, toHintB, pad, centerX, hintY + 15, Graphics.HCENTER);
                                    bigFont.drawText(graphics, goLeftWord, pad, centerX, hintY + 30, Graphics.HCENTER);
                                }
                            } else if (tutorialStep == 3) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyUp, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, jumpToLabel, pad, centerX, hintY + 15, Graphics.HCENTER);
                                }
                            } else {
                                tutorialStep = 50;
                                if (gameState.velocityY == 0) {
                                    gameState.eventId = 2;
                                }
                            }
                        } else if (gameState.lastEventId == 2) {
                            // Events that close a lesson leave the hero free to walk one way only:
                            // step 48 allows right and step 49 left.
                            tutorialStep = 48;
                            gameState.eventId = 0;
                        } else if (gameState.lastEventId == 3) {
                            // Event 3 teaches the jump to the right; once it is done the hero is
                            // turned to face left and event 31 follows with the jump to the left.
                            if (tutorialStep == 0) {
                                tutorialStep = 4;
                            }
                            if (tutorialStep == 4) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyUpRight, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, forJumpLabel, pad, centerX, hintY + 15, Graphics.HCENTER);
                                    bigFont.drawText(graphics, rightHint, pad, centerX, hintY + 30, Graphics.HCENTER);
                                }
                            } else {
                                tutorialStep = 0;
                                player.stats.flags = 1;
                                player.stats.flags |= 0x80;
                                gameState.eventId = 31;
                            }
                        } else if (gameState.lastEventId == 31) {
                            if (tutorialStep == 0) {
                                tutorialStep = 5;
                            }
                            if (tutorialStep == 5) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyUpLeft, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, forJumpLabel2, pad, centerX, hintY + 15, Graphics.HCENTER);
                                    bigFont.drawText(graphics, leftHint, pad, centerX, hintY + 30, Graphics.HCENTER);
                                }
                            } else {
                                tutorialStep = 49;
                                gameState.eventId = 0;
                            }
                        } else if (gameState.lastEventId == 4) {
                            tutorialStep = 49;
                            gameState.eventId = 0;
                        } else if (gameState.lastEventId == 5) {
                            if (tutorialStep == 0) {
                                tutorialStep = 6;
                            }
                            if (tutorialStep == 6) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyDown, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, sitHint, pad, centerX, hintY + 15, Graphics.HCENTER);
                                }
                            } else {
                                tutorialStep = 49;
                                gameState.eventId = 0;
                            }
                        } else if (gameState.lastEventId == 6) {
                            tutorialStep = 48;
                            gameState.eventId = 0;
                        } else if (gameState.lastEventId == 7) {
                            // Event 7 is a demonstration: the hero plays animations 15 and then 17
                            // by himself, after which event 71 starts the punch and kick lessons.
                            if (tutorialStep == 0) {
                                tutorialStep = 10;
                            }
                            if (tutorialStep == 10) {
                                setAnimation(15, 1 + (player.stats.flags & 0x80), animTime, player);
                                tutorialStep++;
                            } else if (tutorialStep == 11) {
                                if (player.stats.animation == 0) {
                                    setAnimation(17, 1 + (player.stats.flags & 0x80), animTime, player);
                                    tutorialStep++;
                                }
                            } else {
                                if (player.stats.animation == 0) {
                                    gameState.eventId = 71;
                                }
                            }
                        } else if (gameState.lastEventId == 71) {
                            if (tutorialStep == 0) {
                                tutorialStep = 12;
                            }
                            if (tutorialStep == 12) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyPunch, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, forHandPunchLabel, pad, centerX, hintY + 15, Graphics.HCENTER);
                                }
                            } else if (tutorialStep == 13) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyKick, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, forLegKickLabel, pad, centerX, hintY + 15, Graphics.HCENTER);
                                    bigFont.drawText(graphics, extraLine, pad, centerX, hintY + 30, Graphics.HCENTER);
                                }
                            } else if (player.stats.animation == 0) {
                                tutorialStep = 0;
                                gameState.eventId = 72;
                            }
                        } else if (gameState.lastEventId == 72) {
                            if (tutorialStep == 0) {
                                tutorialStep = 14;
                                actionFlags[idxPunch] = 0;
                            }
                            if (tutorialStep == 14) {
                                if (gameState.velocityY == 0) {
                                    actionFlags[idxJump] = 5;
                                    actionFlags[2] = 5;
                                } else if (gameState.velocityY < 0 && gameState.velocityY > -1000) {
                                    actionFlags[idxPunch] = 5;
                                } else if (actionFlags[idxPunch] > 0) {
                                    tutorialStep++;
                                }
                            } else if (tutorialStep == 15) {
                                if (gameState.velocityY == 0) {
                                    actionFlags[idxJump] = 5;
                                    actionFlags[2] = 5;
                                } else if (gameState.velocityY < 0 && gameState.velocityY > -1000) {
                                    actionFlags[idxKick] = 5;
                                } else if (actionFlags[idxKick] > 0) {
                                    tutorialStep++;
                                }
                            } else if (tutorialStep == 16) {
                                if (actionFlags[idxKick] > 7) {
                                    actionFlags[idxKick] = 0;
                                }
                                actionFlags[idxJump] = 0;
                                if (gameState.velocityY == 0) {
                                    tutorialStep = 0;
                                    gameState.eventId = 73;
                                }
                            }
                        } else if (gameState.lastEventId == 73) {
                            if (tutorialStep == 0) {
                                tutorialStep = 16;
                            }
                            if (tutorialStep == 16) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyUp, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, jumpToLabel, pad, centerX, hintY + 15, Graphics.HCENTER);
                                }
                            } else if (tutorialStep == 17) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyPunch, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, forHandPunchLabel, pad, centerX, hintY + 15, Graphics.HCENTER);
                                }
                            } else if (player.stats.animation == 0) {
                                tutorialStep = 0;
                                gameState.eventId = 79;
                            }
                        } else if (gameState.lastEventId == 79) {
                            if (tutorialStep == 0) {
                                tutorialStep = 18;
                            }
                            if (tutorialStep == 18) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyUp, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, jumpToLabel, pad, centerX, hintY + 15, Graphics.HCENTER);
                                }
                            } else if (tutorialStep == 19) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyKick, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, forLegKickLabel, pad, centerX, hintY + 15, Graphics.HCENTER);
                                    bigFont.drawText(graphics, extraLine, pad, centerX, hintY + 30, Graphics.HCENTER);
                                }
                            } else if (player.stats.animation == 0) {
                                tutorialStep = 0;
                                gameState.eventId = 74;
                            }
                        } else if (gameState.lastEventId == 74) {
                            if (tutorialStep == 0) {
                                tutorialStep = 20;
                            }
                            if (tutorialStep == 20) {
                                setAnimation(16, 1 + (player.stats.flags & 0x80), animTime, player);
                                tutorialStep++;
                            } else if (tutorialStep == 21) {
                                if (player.stats.animation == 0) {
                                    setAnimation(18, 1 + (player.stats.flags & 0x80), animTime, player);
                                    tutorialStep++;
                                }
                            } else {
                                if (player.stats.animation == 0) {
                                    tutorialStep = 0;
                                    gameState.eventId = 75;
                                }
                            }
                        } else if (gameState.lastEventId == 75) {
                            if (tutorialStep == 0) {
                                tutorialStep = 22;
                                setAnimation(0, 1, animTime, player);
                            }
                            if (tutorialStep == 22) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyTurnPunch, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, forHandPunchLabel, pad, centerX, hintY + 15, Graphics.HCENTER);
                                }
                            } else {
                                if (player.stats.animation == 0) {
                                    tutorialStep = 0;
                                    gameState.eventId = 710;
                                }
                            }
                        } else if (gameState.lastEventId == 710) {
                            if (tutorialStep == 0) {
                                tutorialStep = 23;
                                setAnimation(0, 1, animTime, player);
                            }
                            if (tutorialStep == 23) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyTurnKick, pad, centerX, hintY, Graphics.HCENTER);
                                    bigFont.drawText(graphics, forLegKickLabel, pad, centerX, hintY + 15, Graphics.HCENTER);
                                    bigFont.drawText(graphics, extraLine, pad, centerX, hintY + 30, Graphics.HCENTER);
                                }
                            } else if (player.stats.animation == 0) {
                                tutorialStep = 0;
                                gameState.eventId = 76;
                            }
                        } else if (gameState.lastEventId == 76) {
                            if (tutorialStep == 0) {
                                tutorialStep = 24;
                            }
                            if (tutorialStep == 24) {
                                setAnimation(16, 1 + 128, animTime, player);
                                tutorialStep++;
                            } else if (tutorialStep == 25) {
                                if (player.stats.animation == 0) {
                                    setAnimation(18, 1 + (player.stats.flags & 0x80), animTime, player);
                                    tutorialStep++;
                                }
                            } else {
                                if (player.stats.animation == 0) {
                                    tutorialStep = 0;
                                    gameState.eventId = 77;
                                }
                            }
                        } else if (gameState.lastEventId == 77) {
                            if (tutorialStep == 0) {
                                tutorialStep = 26;
                                setAnimation(0, 1 + 128, animTime, player);
                            }
                            if (tutorialStep == 26) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyTurnPunch, pad, centerX, hintY + 15, Graphics.HCENTER);
                                }
                            } else if (player.stats.animation == 0) {
                                tutorialStep = 0;
                                gameState.eventId = 711;
                            }
                        } else if (gameState.lastEventId == 711) {
                            if (tutorialStep == 0) {
                                tutorialStep = 27;
                                setAnimation(0, 1 + 128, animTime, player);
                            }
                            if (tutorialStep == 27) {
                                if ((gameState.ticks & 6) > 3) {
                                    drawLabel(graphics, pressLabel, keyTurnKick, pad, centerX, hintY + 15, Graphics.HCENTER);
                                }
                            } else if (player.stats.animation == 0) {
                                tutorialStep = 0;
                                gameState.eventId = 78;
                            }
                        } else if (gameState.lastEventId == 78 || gameState.lastEventId == 8) {
                            tutorialStep = 48;
                            gameState.eventId = 0;
                        } else if (gameState.lastEventId == 9) {
                            tutorialStep = 51;
                            gameState.eventId = 0;
                        }
                    }

                    pad = 0;
                    panelX = (screenWidth - 128) / 2;
                    panelY = (screenHeight - 160) / 2;
                    if (levelCleared) {
                        drawPanel(graphics, panelX, panelY, 128, 160, 1);
                    } else if (outOfLives) {
                        drawPanel(graphics, panelX, panelY, 128, 160, 2);
                    } else if (gameEnded) {
                        drawPanel(graphics, panelX, panelY, 128, 160, 3);
                    }

                    if (hasExtendedSave) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        stripY = (screenHeight - 122) / 2;
                        drawPanel(graphics, (screenWidth - 128) / 2, stripY, 128, 122, 4);
                    }
                }

                break;
        }

        if (nextLevelPending || loadingScreen) {
            bigFont.drawText(graphics, loadingLabel, 0, centerX, screenHeight - 50, Graphics.HCENTER);
        }
    }

    // panelType: 1 = level passed, 2 = game over, 3 = end, 4 = pause
    private void drawPanel(Graphics g, int x, int y, int w, int h, int panelType)
    {
        if (panelType == 2)
        {
            g.setColor(0x666666);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        w--;
        h--;
        g.setColor(252, 206, 68);
        g.drawRect(x, y, w, h);
        g.setColor(188, 98, 100);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(188, 170, 100);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(196, 218, 100);
        g.drawRect(x + 3, y + 3, w - 6, h - 6);
        g.setColor(228, 230, 108);
        g.drawRect(x + 4, y + 4, w - 8, h - 8);
        g.setColor(247, 248, 123);
        g.fillRect(x + 5, y + 5, w - 9, h - 9);
        if (panelType == 1)
        {
            g.setClip(21, 0, screenWidth, screenHeight);

            bigFont.drawText(g, levelLabel2, 0, centerX, y + 8, Graphics.HCENTER);

            bigFont.drawText(g, passedLabel, 0, centerX, y + 8 + bigFont.glyphHeight, Graphics.HCENTER);


            drawFrame(g, x + 8, y + 56, this.flagSprite, 7, this.transformNone);
            drawFrame(g, x + 8, y + 81, this.flagSprite, 7, this.transformNone);
            drawFrame(g, x + 8, y + 110, this.flagSprite, 7, this.transformNone);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawFrame(g, x + 9, y + 56 - 14, this.flagSprite, 2, this.transformNone);
            smallFont.drawText(g, "" + gameState.itemsCollected + " / " + gameState.savedItemTotal, 1, centerX - 10, y + 81 - 10, Graphics.HCENTER);
            drawFrame(g, x + 14, y + 81 - 3, this.flagSprite, 3, this.transformNone);
            smallFont.drawText(g, "" + gameState.levelKills + " / " + gameState.savedTargetTotal, 1, centerX - 10, y + 110 - 10, Graphics.HCENTER);
            drawFrame(g, x + 8, y + 110 - 5, this.flagSprite, 0, this.transformNone);

            bigFont.drawText(g, "" + gameState.score, 0, x + w - 6, y + 56 - 4, Graphics.RIGHT);
            bigFont.drawText(g, "" + gameState.itemBonus, 0, x + w - 6, y + 81 - 4, Graphics.RIGHT);
            bigFont.drawText(g, "" + gameState.targetBonus, 0, x + w - 6, y + 110 - 4, Graphics.RIGHT);

            String itemBonusText;
            itemBonusText = noBonusLabel;
            if (gameState.itemBonus == 2000) itemBonusText = "100%";
            else
            if (gameState.itemBonus == 1000) itemBonusText = ">75%";
            else
            if (gameState.itemBonus == 500) itemBonusText = ">50%";
            smallFont.drawText(g, itemBonusText, 1, centerX - 3, y + 81 + 4, Graphics.HCENTER);
            String targetBonusText;
            targetBonusText = noBonusLabel;
            if (gameState.targetBonus == 2000) targetBonusText = "100%";
            else
            if (gameState.targetBonus == 1000) targetBonusText = ">75%";
            else
            if (gameState.targetBonus == 500) targetBonusText = ">50%";


            smallFont.drawText(g, targetBonusText, 1, centerX - 3, y + 110 + 4, Graphics.HCENTER);
            bigFont.drawText(g, allLabel, 0, x + 10, y + 140, Graphics.LEFT);
            bigFont.drawText(g, "" + (gameState.score + gameState.itemBonus + gameState.targetBonus), 0, x + w - 6, y + 140, Graphics.RIGHT);
            return;
        }
        if (panelType == 2)
        {
            bigFont.drawText(g, gameOverLabel, 0, centerX, y + 28, Graphics.HCENTER);

            drawFrame(g, x + (w >> 1) - 36, y + 90, flagSprite, 6, transformNone);
            drawImageFrame(g, x + (w >> 1) - 20, y + 78, 0, soldierSprites[0], 7, true);

            bigFont.drawText(g, allLabel2, 0, x + 10, y + 140 - 7, Graphics.LEFT);
            bigFont.drawText(g, "" + gameState.score, 0, x + w - 12, y + 140 - 7, Graphics.RIGHT);


            g.setClip(30, 0, screenWidth, screenHeight);
            drawFrame(g, x + w - 10 - flagSprite.frames[7].width, y + h - 12, flagSprite, 7, transformNone);
            g.setClip(0, 0, x + w / 2, screenHeight);

            drawFrame(g, x + 10, y + h - 12, flagSprite, 7, transformMirror);

            return;
        }
        if (panelType == 3)
        {
            bigFont.drawText(g, endLabel, 0, centerX, y + 8, Graphics.HCENTER);

            drawFrame(g, x + w / 2 - flagSprite.frames[4].width / 2, y + 32 + 16, this.flagSprite, 4, this.transformNone);
            drawFrame(g, x + w / 2 - flagSprite.frames[8].width / 2 - 2, y + 23 + 16 + 26, flagSprite, 8, transformNone);


            bigFont.drawText(g, allLabel2, 0, x + 10, y + 140 - 7, Graphics.LEFT);

            bigFont.drawText(g, "" + gameState.score, 0, x + w - 12, y + 140 - 7, Graphics.RIGHT);

            g.setClip(30, 0, screenWidth, screenHeight);
            drawFrame(g, x + w - 10 - flagSprite.frames[7].width, y + h - 12, flagSprite, 7, transformNone);
            g.setClip(0, 0, x + w / 2, screenHeight);

            drawFrame(g, x + 10, y + h - 12, flagSprite, 7, transformMirror);

            return;
        }
        if (panelType == 4)
        {
            bigFont.drawText(g, pauseLabel, 0, centerX, y + 18, Graphics.HCENTER);

            if (menu.selectedItem == 0)
            {
                smallFont.drawText(g, continueGameLabel, 1, centerX, y + 72, Graphics.HCENTER);
                smallFont.drawText(g, exitText, 0, centerX, y + 72 + 18, Graphics.HCENTER);
                return;
            }
            smallFont.drawText(g, continueGameLabel, 0, centerX, y + 72, Graphics.HCENTER);
            smallFont.drawText(g, exitText, 1, centerX, y + 72 + 18, Graphics.HCENTER);

        }
    }

    // Maps a character to its glyph index in the bitmap font; other characters map to themselves.
    public static int charToGlyph(int aChar) {
        int res;
        switch ((char)aChar) {
            case ' ':
                res = 254;
                break;

            case '!':
                res = 5;
                break;

            case '"':
                res = 7;
                break;

            case '\'':
                res = 7;
                break;

            case '#':
                res = 12;
                break;
            case '%':
                res = 10;
                break;

            case '(':
                res = 9;
                break;

            case '<':
                res = 9;
                break;

            case ')':
                res = 8;
                break;

            case '>':
                res = 8;
                break;

            case '*':
                res = 11;
                break;

            case ',':
                res = 0;
                break;

            case '-':
                res = 2;
                break;

            case '.':
                res = 1;
                break;

            case '/':
                res = 6;
                break;

            case ':':
                res = 3;
                break;

            case '?':
                res = 4;
                break;

            case 'А':
               res = 46;
                    break;

            case 'Б':
                res = 47;
                break;

            case 'В':
                res = 48;
                break;

            case 'Г':
                res = 49;
                break;

            case 'Д':
                res = 50;
                break;

            case 'Е':
                res = 51;
                break;

            case 'Ё':
                res = 52;
                break;

            case 'Ж':
                res = 53;
                break;

            case 'З':
                res = 54;
                break;

            case 'И':
                res = 55;
                break;

            case 'Й':
                res = 56;
                break;

            case 'К':
                res = 57;
                break;

            case 'Л':
                res = 58;
                break;

            case 'М':
                res = 59;
                break;

            case 'Н':
                res = 60;
                break;

            case 'О':
                res = 61;
                break;

            case 'П':
                res = 62;
                break;

            case 'Р':
                res = 63;
                break;

            case 'С':
                res = 64;
                break;

            case 'Т':
                res = 65;
                break;

            case 'У':
                res = 66;
                break;

            case 'Ф':
                res = 67;
                break;

            case 'Х':
                res = 68;
                break;

            case 'Ц':
                res = 69;
                break;

            case 'Ч':
                res = 70;
                break;

            case 'Ш':
                res = 71;
                break;

            case 'Щ':
                res = 72;
                break;

            case 'Ъ':
             res = 73;
                    break;

            case 'Ы':
                res = 74;
                break;

            case 'Ь':
                res = 75;
                break;

            case 'Э':
                res = 76;
                break;

            case 'Ю':
                res = 77;
                break;

            case 'Я':
                res = 78;
                break;

            case 'а':
                res = 13;
                break;

            case 'б': 
                res = 14;
               break;

            case 'в':
                res = 15;
                break;

            case 'г':
                res = 16;
                break;

            case 'д':
                res = 17;
                break;

            case 'е':
                res = 18;
                break;

            case 'ё':
                res = 19;
                break;

            case 'ж':
                res = 20;
                break;
 
            case 'з':
                res = 21;
                break;

            case 'и':
               res = 22;
                break;

            case 'й':
                res = 23;
                break;

            case 'к':
                res = 24;
                break;

            case 'л':
                res = 25;
                break;

            case 'м':
                res = 26;
                break;

            case 'н':
                res = 27;
                break;

            case 'о':
                res = 28;
                break;

            case 'п':
                res = 29;
                break;

            case 'р':
                res = 30;
                break;

            case 'с':
                res = 31;
                break;

            case 'т':
                res = 32;
               break;

            case 'у':
                res = 33;
                break;

            case 'ф':
                res = 34;
                break;

            case 'х':
                res = 35;
                break;

            case 'ц':
                res = 36;
                break;

            case 'ч':
                res = 37;
                break;

            case 'ш':
                res = 38;
                break;

            case 'щ':
                res = 39;
                break;

            case 'ъ':
                res = 40;
                break;

            case 'ы':
                res = 41;
                break;

            case 'ь':
                res = 42;
              break;

            case 'э':
                res = 43;
                break;

            case 'ю':
                res = 44;
                break;

            case 'я':
                res = 45;
              break;

            default:
                res = aChar;
                break;
        }
        return res;
    }

    // Scripted steps: each step allows only some inputs and advances tutorialStep when the player does the expected move.
    private void filterScriptedInput() {
        if (gameState.eventId == 200) {
        actionFlags[idxJump] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 5;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if ((scrollX + player.stats.left) > 620) {
        gameState.eventId = 151;
        actionFlags[idxRight] = 0;
        }
        }
        if (gameState.difficulty != 0) {
            return;
        }
        if (tutorialStep == 1) {
        actionFlags[idxJump] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (player.stats.animation == 2) {
        actionFlags[idxRight] = 5;
        setAnimation(3, player.stats.flags, animTime, player);
        } else if (player.stats.animation == 3) {
        actionFlags[idxRight] = 5;
        if (player.stats.frameTime + 20 > player.stats.endTime) {
        gameState.idleTimer = 0;
        actionFlags[idxRight] = 0;
        tutorialStep++;
        setAnimation(0, player.stats.flags, animTime, player);
        }
        }
        } else if (tutorialStep == 2) {
        actionFlags[idxJump] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (player.stats.animation == 2) {
        actionFlags[idxLeft] = 5;
        setAnimation(3, player.stats.flags, animTime, player);
        }
        if (player.stats.animation == 3) {
        actionFlags[idxLeft] = 5;
        if (player.stats.frameTime + 20 > player.stats.endTime) {
        actionFlags[idxLeft] = 0;
        gameState.idleTimer = 0;
        tutorialStep++;
        setAnimation(0, player.stats.flags, animTime, player);
        }
        }
        } else if (tutorialStep == 3) {
        actionFlags[idxRight] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (gameState.velocityY != 0) {
        tutorialStep++;
        }
        } else if (tutorialStep == 4) {
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        actionFlags[idxJumpLeft] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (gameState.velocityY > 1000) {
        actionFlags[idxJumpRight] = 0;
        } else if (actionFlags[idxJumpRight] > 0) {
        actionFlags[idxJump] = 5;
        actionFlags[idxRight] = 5;
        }
        if (gameState.velocityY != 0) {
        actionFlags[idxJump] = 0;
        }
        if ((gameState.velocityY == 0) && (actionFlags[idxJump] == 0)) {
        actionFlags[idxRight] = 0;
        }
        if ((gameState.velocityY == 0) && ((scrollY + player.stats.top) < 0x190)) {
        tutorialStep++;
        }
        } else if (tutorialStep == 5) {
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        actionFlags[idxJumpRight] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (gameState.velocityY > 1000) {
        actionFlags[idxJumpLeft] = 0;
        } else if (actionFlags[idxJumpLeft] > 0) {
        actionFlags[idxJump] = 5;
        actionFlags[idxLeft] = 5;
        }
        if (gameState.velocityY != 0) {
        actionFlags[idxJump] = 0;
        }
        if ((gameState.velocityY == 0) && (actionFlags[idxJump] == 0)) {
        actionFlags[idxLeft] = 0;
        }
        if ((gameState.velocityY == 0) && ((scrollY + player.stats.top) < 360)) {
        tutorialStep++;
        }
        if ((gameState.velocityY == 0) && ((scrollY + player.stats.top) > 0x190)) {
        tutorialStep--;
        gameState.eventId = 3;
        }
        } else if (tutorialStep == 6) {
        actionFlags[idxJump] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (player.stats.animation == 22) {
        tutorialStep++;
        }
        } else if (tutorialStep == 0xc) {
        actionFlags[idxJump] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.secondaryActionHeld = false;
        if (player.stats.animation == 15) {
        tutorialStep++;
        }
        } else if (tutorialStep == 0xd) {
        actionFlags[idxJump] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.primaryActionHeld = false;
        if (player.stats.animation == 17) {
        tutorialStep++;
        }
        } else if (tutorialStep == 0xe) {
        actionFlags[idxLeft] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        } else if (tutorialStep == 0xf) {
        actionFlags[idxLeft] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        } else if (tutorialStep == 0x10) {
        actionFlags[idxRight] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        if (actionFlags[idxJump] > 0) {
        actionFlags[idxJump] = 5;
        actionFlags[2] = 5;
        tutorialStep++;
        }
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        } else if (tutorialStep == 0x11) {
        actionFlags[idxJump] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.secondaryActionHeld = false;
        if (player.stats.animation == 10) {
        tutorialStep++;
        actionFlags[idxPunch] = 0;
        } else if (gameState.velocityY == 0) {
        tutorialStep--;
        actionFlags[idxPunch] = 0;
        }
        } else if (tutorialStep == 0x12) {
        actionFlags[idxRight] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        if (actionFlags[idxJump] > 0) {
        actionFlags[idxJump] = 5;
        actionFlags[2] = 5;
        tutorialStep++;
        }
        } else if (tutorialStep == 0x13) {
        actionFlags[idxJump] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.primaryActionHeld = false;
        if (player.stats.animation == 11) {
        tutorialStep++;
        actionFlags[idxKick] = 0;
        } else if (gameState.velocityY == 0) {
        tutorialStep--;
        actionFlags[idxKick] = 0;
        }
        } else if (tutorialStep == 0x16) {
        actionFlags[idxJump] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.secondaryActionHeld = false;
        if (actionFlags[idxTurnPunch] != 0) {
        actionFlags[idxTurnPunch] = 15;
        }
        if (player.stats.animation == 16) {
        actionFlags[idxTurnPunch] = 0;
        tutorialStep++;
        }
        } else if (tutorialStep == 0x17) {
        actionFlags[idxJump] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        gameState.primaryActionHeld = false;
        if (actionFlags[idxTurnKick] != 0) {
        actionFlags[idxTurnKick] = 5;
        }
        if (player.stats.animation == 18) {
        actionFlags[idxTurnKick] = 0;
        tutorialStep++;
        }
        } else if (tutorialStep == 0x1a) {
        actionFlags[idxJump] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.secondaryActionHeld = false;
        if (actionFlags[idxTurnPunch] != 0) {
        actionFlags[idxTurnPunch] = 5;
        }
        if (player.stats.animation == 16) {
        actionFlags[idxTurnPunch] = 0;
        tutorialStep++;
        }
        } else if (tutorialStep == 0x1b) {
        actionFlags[idxJump] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        gameState.primaryActionHeld = false;
        if (actionFlags[idxTurnKick] != 0) {
        actionFlags[idxTurnKick] = 5;
        }
        if (player.stats.animation == 18) {
        actionFlags[idxTurnKick] = 0;
        tutorialStep++;
        }
        } else if (inDialog) {
        actionFlags[idxJump] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        }
        
        if (tutorialStep == 0x30) {
        actionFlags[idxJump] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxLeft] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        actionFlags[2] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        } else if (tutorialStep == 0x31) {
        actionFlags[idxJump] = 0;
        actionFlags[idxCrouch] = 0;
        actionFlags[idxRight] = 0;
        actionFlags[idxPunch] = 0;
        actionFlags[idxKick] = 0;
        actionFlags[idxTurnPunch] = 0;
        actionFlags[idxTurnKick] = 0;
        actionFlags[2] = 0;
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        } else if (tutorialStep == 0x33) {
        gameState.primaryActionHeld = false;
        gameState.secondaryActionHeld = false;
        }
        return;
    }

    // Finishes a completed level, or shows the next dialogue line for the pending event.
    private void updateDialog() {
        if (nextLevelPending) {
            nextLevelPending = false;
            gameState.itemsPending = 0;
            gameState.targetsPending = 0;
            gameState.savedItemTotal = gameState.itemTotal;
            gameState.savedTargetTotal = gameState.enemyCount;

            int percent;
            percent = gameState.itemsCollected * 100 / gameState.itemTotal;
            if (percent == 100) {
                gameState.itemBonus = 2000;
            } else if (percent > 75) {
                gameState.itemBonus = 1000;
            } else if (percent > 50) {
                gameState.itemBonus = 500;
            }

            percent = gameState.levelKills * 100 / gameState.enemyCount;
            if (percent == 100) {
                gameState.targetBonus = 2000;
            } else if (percent > 75) {
                gameState.targetBonus = 1000;
            } else if (percent > 50) {
                gameState.targetBonus = 500;
            }

            currentLevel++;
            loadLevel();
            gameState.savedScore = gameState.score + gameState.itemBonus + gameState.targetBonus;
            gameState.savedLives = gameState.lives;
            gameState.savedHealth = gameState.health;
            saveGame();

            for (int i = 0; i < actors.length; i++) {
                if (actors[i] == null) {
                    break;
                }
                int targetType = actors[i].flags & 127;
                if (targetType != 100) {
                   if (targetType != 101) {
                       continue;
                      }
                }
                actors[i].stats.state = 1;
                break;
            }
        } else if (gameState.eventId != 0 && gameState.eventId != 200) {
            boolean showNextLine = false;
            gameState.lastEventId = gameState.eventId;
            if (dialogEnded) {
                dialogEnded = false;
                showNextLine = true;
                dialogueLine++;
            }
            if (!inDialog) {
                gameState.idleTimer = 0;
                showNextLine = true;
                if (!resumedFromSave && gameState.score != 0 && currentLevel != 6) {
                    if (gameState.eventId == 101 || gameState.eventId == 18 || gameState.eventId == 19 || gameState.eventId == 103 || gameState.eventId == 105 || gameState.eventId == 106) {
                        if (!nextLevelPending) {
                            nextLevelPending = true;
                        }
                    }
                }
            }
            if (showNextLine) {
                int dialogueIndex = -1;
                switch (gameState.eventId) {
                    case 18:
                        dialogueIndex = 2;
                        break;
                    case 19:
                        dialogueIndex = 6;
                        break;
                    case 99:
                        dialogueIndex = 8;
                        break;
                    case 101:
                        dialogueIndex = 1;
                        break;
                    case 103:
                        dialogueIndex = 3;
                        break;
                    case 105:
                        dialogueIndex = 4;
                        break;
                    case 106:
                        dialogueIndex = 5;
                        break;
                    case 150:
                        dialogueIndex = 0;
                        break;
                    case 151:
                        dialogueIndex = 7;
                        break;
                }

                if (gameState.difficulty == 0) {
                    switch (gameState.eventId) {
                        case 1:
                            dialogueIndex = 9;
                            break;

                        case 2:
                            dialogueIndex = 10;
                            break;

                        case 3:
                            if (dialogueLine == 1) {
                                dialogueIndex = -1;
                            } else {
                                dialogueIndex = 11;
                            }
                            break;

                        case 4:
                            dialogueIndex = 12;
                            break;
                        case 5:
                            dialogueIndex = 13;
                            break;

                        case 6:
                            dialogueIndex = 14;
                            break;

                        case 7:
                            if (dialogueLine > 0) {
                                dialogueIndex = -1;
                            } else {
                                dialogueIndex = 15;
                            }
                            break;

                        case 8:
                            dialogueIndex = 16;
                            break;

                        case 9:
                            dialogueIndex = 17;
                            break;

                        case 31:
                            if (dialogueLine == 2) {
                                break;
                            }
                            dialogueIndex = 11;
                            dialogueLine = 1;
                            break;

                        case 71:
                        case 72:
                        case 73:
                        case 74:
                        case 75:
                        case 76:
                        case 77:
                        case 78:
                        case 79: {
                            int tutorialLine = gameState.eventId - 70;
                            if (dialogueLine == 0) {
                                dialogueLine = tutorialLine;
                                dialogueIndex = 15;
                            } else if (dialogueLine > tutorialLine) {
                                dialogueIndex = -1;
                            }
                            break;
                        }

                        case 710:
                        case 711:
                        case 712: {
                            int tutorialLine = gameState.eventId - 700;
                            if (dialogueLine == 0) {
                                dialogueLine = tutorialLine;
                                dialogueIndex = 15;
                            } else if (dialogueLine > tutorialLine) {
                                dialogueIndex = -1;
                            }
                            break;
                        }
                    }
                }

                if (dialogueIndex == 15) {
                    if (dialogueLine < dialogueLineCounts[dialogueIndex]) {
                        currentText = tutorialTexts[0][dialogueLine];
                        inDialog = true;
                    } else {
                        dialogueLine = 0;
                        currentText = null;
                        inDialog = false;
                        frozen = false;
                    }
                    timerStart = System.currentTimeMillis();
                } else if (dialogueIndex >= 0) {
                    if (dialogueLine < dialogueLineCounts[dialogueIndex]) {
                        currentText = dialogueTexts[dialogueIndex][dialogueLine];
                        inDialog = true;
                    } else {
                        dialogueLine = 0;
                        if (gameState.eventId == 99) {
                            gameState.eventId = 200;
                        } else if (gameState.eventId == 151) {
                          midlet.music.playSound(16, 1);
                            gameEnded = true;
                            gameState.eventId = 0;
                        } else if (!resumedFromSave && gameState.score > 0 && gameState.difficulty != 0) {
                            levelCleared = true;
                            midlet.music.playSound(1, 1);
                            gameState.eventId = 0;
                        } else {
                            resumedFromSave = false;
                            gameState.eventId = 0;
                        }
                        currentText = null;
                        inDialog = false;
                        frozen = false;
                    }
                    timerStart = System.currentTimeMillis();
                } else {
                    dialogueLine = 0;
                    gameState.eventId = 0;
                    currentText = null;
                    inDialog = false;
                    frozen = false;
                }
            }
        }
    }

   // Draws the script entry that is active at the given time and returns its type character.
   private int drawScriptText(Graphics graphics, int x, int y, int altX, int altY, int time, boolean syncTimer) {
      if (this.gameState.eventId == 0) {
         return 0;
      }

      char kind = this.currentText.charAt(0);
      int slash = this.currentText.indexOf('/', 2);
      int lineEndTime = Integer.parseInt(this.currentText.substring(2, slash - 1)) * 10;
      int pos = slash;
      pos++;

      // Skip the entries whose end time has already passed.
      while (time > lineEndTime) {
         int cursor = 1 + this.currentText.indexOf('/', pos);
         if ((kind = this.currentText.charAt(cursor++)) == '9') {
            this.dialogEnded = true;
            return 0;
         }

         int nextSlash = this.currentText.indexOf('/', ++cursor);
         lineEndTime += Integer.parseInt(this.currentText.substring(cursor, nextSlash - 1)) * 10;
         pos = 1 + nextSlash;
      }

      if (syncTimer) {
         this.skipRequested = false;
         if (lineEndTime - time > 0) {
            this.timerStart -= (lineEndTime - time) * 100;
         }
      }

      if (kind == ':') {
         return ':';
      }

      // Count the characters of each line; lines are separated by '*' and the text ends at '/'.
      int scan = pos;
      int lineCount = 1;
      this.lineLengths[0] = 0;
      char c;
      while ((c = this.currentText.charAt(scan++)) != '/') {
         if (c == '*') {
            this.lineLengths[lineCount] = 0;
            lineCount++;
            continue;
         }

         this.lineLengths[lineCount - 1]++;
      }

      int boxTop;
      int boxLeft;
      if (kind == '1') {
         boxTop = y - lineCount * 10 - 2;
         boxLeft = 3;
      } else if (kind == '2') {
         boxLeft = altX - 80;
         boxTop = altY + 30;
         boxLeft += 16;
         boxLeft += 8;
      } else {
         boxTop = y - lineCount * 10 - 2;
         boxLeft = screenWidth - 122 - 1;
      }

      int textLeft = boxLeft;
      int lines = lineCount;
      int baseTop = boxTop;
      if (kind == '1') {
         int boxHeight = lines * 10 + 10;
         if (boxTop < 5) {
            boxTop = 5;
         }

         graphics.setColor(11184810);
         graphics.fillRoundRect(boxLeft - 2, boxTop - 5, 122, boxHeight, 7, 7);
         graphics.setColor(16574652);
         graphics.fillRoundRect(boxLeft - 0, boxTop - 5 + 2, 118, boxHeight - 4, 7, 7);
         drawFrame(graphics, x + 39, baseTop + boxHeight - 7, this.flagSprite, 9, this.transformNone);
      }

      if (kind == '2') {
         boxTop += this.flagSprite.frames[9].height + 3;
         int boxHeight = lines * 10 + 10;
         if (boxTop - 5 + boxHeight > screenHeight) {
            boxTop = screenHeight - boxHeight;
         }

         graphics.setColor(11184810);
         graphics.fillRoundRect(boxLeft - 2, boxTop - 5, 122, boxHeight, 7, 7);
         graphics.setColor(16574652);
         graphics.fillRoundRect(boxLeft - 0, boxTop - 5 + 2, 118, boxHeight - 4, 7, 7);
         drawFrame(graphics, altX + 11, altY + 30, this.flagSprite, 9, this.transformRot180);
      }

      if (kind == '3') {
         boxTop += 5;
         int boxHeight = lines * 10 + 10;
         if (boxTop < 5) {
            boxTop = 5;
         }

         graphics.setColor(11184810);
         graphics.fillRoundRect(boxLeft - 2, boxTop - 5, 122, boxHeight, 7, 7);
         graphics.setColor(16574652);
         graphics.fillRoundRect(boxLeft - 0, boxTop - 5 + 2, 118, boxHeight - 4, 7, 7);
         drawFrame(graphics, x + 65 - 16, baseTop + boxHeight - 7, this.flagSprite, 9, this.transformMirror);
      }

      textLeft += 5;
      int textX = textLeft;
      for (int line = 0; line < lineCount; line++) {
         if (this.lineLengths[line] > 0) {
            smallFont.drawText(graphics, this.currentText.substring(pos, pos + this.lineLengths[line]), 1, textX, boxTop, Graphics.TOP | Graphics.LEFT);
            pos += this.lineLengths[line];
         }

         pos++;
         boxTop += 10;
         textX = textLeft;
      }

      return kind;
   }

   public final synchronized void keyPressed(int keyCode) {
      this.keyCode = keyCode;
      int abs = Math.abs(this.keyCode);
      switch (screenState) {
      case 1:
         this.setState(2);
         return;
      case 2:
         return;
      case 3:
         this.menu.handleKey(keyCode);
         return;
      case 4:
         if (!this.outOfLives && !this.gameEnded && (abs == 6 || abs == 7) && !hasExtendedSave) {
            this.midlet.music.stopSound();
            this.pausedTicks = this.elapsedTicks();
            this.pausedElapsed = (int)(System.currentTimeMillis() - this.timerStart);
            this.menu.selectedItem = 0;
            hasExtendedSave = true;
            return;
         }

         if (subState == 1) {
            if (hasExtendedSave) {
               if (abs != 2 && abs != 1 && this.keyCode != Canvas.KEY_NUM2 && this.keyCode != Canvas.KEY_NUM8) {
                  if (abs == 5 || this.keyCode == Canvas.KEY_NUM5) {
                     if (this.menu.selectedItem == 0) {
                        this.levelStartTime = System.currentTimeMillis() - this.pausedTicks * 10;
                        this.timerStart = System.currentTimeMillis() - this.pausedElapsed;
                        hasExtendedSave = false;
                        return;
                     }

                     this.menu.stage = this.menu.mainStage;
                     if (this.gameState.difficulty == 0) {
                        hasExtendedSave = false;
                     } else {
                        this.levelSuspended = true;
                        this.menu.stage.firstItem = 0;
                     }

                     this.setState(3);
                  }
               } else if (++this.menu.selectedItem > 1) {
                  this.menu.selectedItem = 0;
                  return;
               }

               return;
            }

            if (this.inDialog) {
               this.skipRequested = true;
            } else if (this.levelCleared) {
               if (currentTime - this.timerStart > 3000L) {
                  this.gameState.score += this.gameState.itemBonus + this.gameState.targetBonus;
                  this.gameState.totalItems += this.gameState.itemsCollected;
                  this.gameState.totalEnemies += this.gameState.levelKills;
                  this.gameState.itemsCollected = 0;
                  this.gameState.levelKills = 0;
                  this.gameState.itemBonus = 0;
                  this.gameState.targetBonus = 0;
                  this.setAnimation(0, this.player.stats.flags, this.animTime, this.player);
                  this.levelCleared = false;
               }
            } else if ((this.outOfLives || this.gameEnded) && currentTime - this.timerStart > 3000L) {
               this.showResults();
               hasExtendedSave = false;
               this.outOfLives = false;
               this.gameEnded = false;
            }

            if (this.gameState.difficulty == 0 && this.tutorialStep == 51) {
               this.menu.stage = this.menu.mainStage;
               this.setState(3);
            }
         }
         break;
      default:
         break;
      }
   }

   private void showResults() {
      this.menu.enteredName.delete(0, this.menu.enteredName.length());
      this.menu.enteredName.append(Menu.DEFAULT_NAME);
      int rank;
      for (rank = 0; rank < this.menu.highScoreCount && this.gameState.score <= this.menu.highScores[0][rank]; rank++) {
      }

      if (rank < this.menu.highScoreCount) {
         this.menu.setStep(0, this.gameState.score, 0);
         this.menu.newRank = rank;
         this.menu.stage = this.menu.nameEntryStage;
         this.menu.nameCursor = 0;
         this.menu.frameCounter = 0;
         this.menu.startTime = 0L;
      } else {
         this.menu.stage = this.menu.mainStage;
         this.menu.stage.firstItem = 1;
      }

      this.setState(3);
   }

   private void computeActorPosition(ListNode node) {
      byte[] frameMap = node.actor.table.data;
      short frameWidth = node.actor.frames[frameMap[node.stats.dataOffset + 0]].width;
      short frameHeight = node.actor.frames[frameMap[node.stats.dataOffset + 0]].height;
      if ((node.stats.flags & 128) == 0) {
         this.pointX = node.stats.left + (frameWidth + frameMap[node.stats.dataOffset + 4] * 2) / 2;
      } else {
         this.pointX = node.stats.left + (frameWidth + (node.actor.mirrorWidth - frameWidth - frameMap[node.stats.dataOffset + 4]) * 2) / 2;
      }

      this.pointY = node.stats.top + (frameMap[node.stats.dataOffset + 5] * 2 + frameHeight) / 2;
   }

   private void updateHero() {
      if (this.gameState.velocityY != 0 && this.gameState.velocityY != 7000) {
         this.gameState.velocityY += 500;
      }

      this.playerProbe.velocityX = this.gameState.velocityX;
      this.playerProbe.velocityY = this.gameState.velocityY;
      this.moveAndCollide(this.player, this.playerProbe);
      if (this.gameState.velocityY != 0 && this.gameState.velocityY != 7000) {
         this.gameState.velocityY -= 500;
      }

      if (this.gameState.blinkTimer > 0) {
         this.gameState.blinkTimer++;
         if (this.gameState.blinkTimer > 35) {
            this.gameState.blinkTimer = 0;
         }
      }

      if (this.gameState.health > 0) {
         this.player.stats.state = (byte)this.gameState.blinkTimer;
      } else if (this.gameState.lives == 0 && this.gameState.blinkTimer == 0) {
         this.midlet.music.playSound(2, 1);
         this.timerStart = System.currentTimeMillis();
         this.outOfLives = true;
      }

      if ((this.playerProbe.groundFlags >> 3 & 1) == 0 && this.playerProbe.velocityX == 0) {
         this.gameState.velocityX = 0;
      }

      if ((this.playerProbe.ceilingFlags >> 3 & 1) > 0 && this.gameState.velocityY < 0) {
         this.gameState.velocityY = -499;
      }

      if (this.gameState.velocityY != 0 && this.playerProbe.velocityX == 0) {
         this.gameState.velocityX = 0;
      }

      if ((this.playerProbe.groundFlags >> 3 & 1) == 0 && this.gameState.velocityY >= 1000) {
         // Falling fast.
         this.gameState.velocityY += 500;
         if (this.gameState.velocityY > 6400) {
            this.gameState.velocityY = 6400;
         }

         this.player.value += this.gameState.velocityY >> 8;
         if (this.player.stats.animation < 53) {
            if (this.actionFlags[this.idxLeft] != 0) {
               this.player.stats.flags = (byte)(this.player.stats.flags & 127 | 128);
               if ((this.playerProbe.wallFlags & 16) == 0) {
                  this.gameState.velocityX -= 400;
               }
            } else if (this.actionFlags[this.idxRight] != 0) {
               this.player.stats.flags = (byte)(this.player.stats.flags & 127);
               if ((this.playerProbe.wallFlags & 8) == 0) {
                  this.gameState.velocityX += 400;
               }
            }
         }

         this.gameState.velocityX = this.gameState.velocityX * 200 >> 8;
         this.player.key += this.gameState.velocityX >> 8;
         if (this.actionFlags[this.idxPunch] != 0 && this.player.stats.animation == 8) {
            this.setAnimation(10, this.player.stats.flags, this.animTime, this.player);
         } else if (this.actionFlags[this.idxKick] != 0 && this.player.stats.animation == 8) {
            this.setAnimation(11, this.player.stats.flags, this.animTime, this.player);
         }

         if (this.player.stats.animation != 54 && this.player.stats.animation != 53 && this.player.stats.animation != 8 && this.player.stats.animation != 10
               && this.player.stats.animation != 11) {
            this.setAnimation(8, this.player.stats.flags, this.animTime, this.player);
         }

         if (this.player.stats.endTime == this.player.stats.frameTime) {
            if (this.player.stats.animation == 53) {
               this.setAnimation(54, this.player.stats.flags, this.animTime, this.player);
            } else if (this.player.stats.animation == 54) {
               this.setAnimation(54, this.player.stats.flags, this.animTime, this.player);
            } else {
               this.setAnimation(8, this.player.stats.flags, this.animTime, this.player);
            }
         }
      } else if ((this.playerProbe.groundFlags >> 3 & 1) != 0 && this.gameState.velocityY >= 0) {
         // Landed.
         if (this.gameState.velocityY != 0 && this.gameState.velocityY != 7000) {
            if (this.player.stats.animation == 54) {
               if (this.gameState.lives == 0 && this.gameState.health <= 0) {
                  this.setAnimation(66, this.player.stats.flags, this.animTime, this.player);
               } else {
                  this.setAnimation(55, this.player.stats.flags, this.animTime, this.player);
                  if (this.gameState.health <= 0) {
                     this.gameState.lives--;
                     this.gameState.health = 10;
                     this.gameState.blinkTimer++;
                  }
               }
            } else if (this.gameState.velocityY > 5500) {
               this.setAnimation(12, this.player.stats.flags, this.animTime, this.player);
            } else {
               this.setAnimation(0, this.player.stats.flags, this.animTime, this.player);
            }

            this.gameState.velocityX = 0;
            this.gameState.velocityY = 0;
         }
      } else {
         // Airborne.
         this.gameState.velocityY += 500;
         this.player.value += this.gameState.velocityY >> 8;
         if (this.player.stats.animation < 53) {
            if (this.actionFlags[this.idxLeft] != 0) {
               this.player.stats.flags = (byte)(this.player.stats.flags & 127 | 128);
               if ((this.playerProbe.wallFlags & 16) == 0) {
                  this.gameState.velocityX -= 400;
               }
            } else if (this.actionFlags[this.idxRight] != 0) {
               this.player.stats.flags = (byte)(this.player.stats.flags & 127);
               if ((this.playerProbe.wallFlags & 8) == 0) {
                  this.gameState.velocityX += 400;
               }
            }
         }

         this.gameState.velocityX = this.gameState.velocityX * 200 >> 8;
         this.player.key += this.gameState.velocityX >> 8;
         if (this.actionFlags[this.idxPunch] != 0 && this.player.stats.animation == 7) {
            this.setAnimation(10, this.player.stats.flags, this.animTime, this.player);
         } else if (this.actionFlags[this.idxKick] != 0 && this.player.stats.animation == 7) {
            this.setAnimation(11, this.player.stats.flags, this.animTime, this.player);
         }

         if (this.player.stats.animation != 54 && this.player.stats.animation != 53 && this.player.stats.animation != 20 && this.player.stats.animation != 21
               && this.player.stats.animation != 7 && this.player.stats.animation != 10 && this.player.stats.animation != 11) {
            this.setAnimation(7, this.player.stats.flags, this.animTime, this.player);
         }

         if (this.player.stats.endTime == this.player.stats.frameTime) {
            if (this.player.stats.animation == 53) {
               this.setAnimation(54, this.player.stats.flags, this.animTime, this.player);
            } else if (this.player.stats.animation == 54) {
               this.setAnimation(54, this.player.stats.flags, this.animTime, this.player);
            } else {
               this.setAnimation(7, this.player.stats.flags, this.animTime, this.player);
            }
         }
      }

      // Jumping.
      if ((this.actionFlags[2] != 0 || this.actionFlags[this.idxJump] != 0) && (this.playerProbe.groundFlags >> 3 & 1) != 0 && this.player.stats.animation != 66) {
         this.actionFlags[2]++;
         if (this.actionFlags[this.idxJump] == 0 || this.actionFlags[2] > 2) {
            if (this.player.stats.animation < 6 && this.player.stats.animation >= 2) {
               this.gameState.velocityX = 2500;
               if ((this.player.stats.flags & 128) != 0) {
                  this.gameState.velocityX = -this.gameState.velocityX;
               }
            }

            if (this.actionFlags[this.idxJump] == 0) {
               if (this.actionFlags[2] <= 3) {
                  if (this.gameState.velocityY > -3000) {
                     this.gameState.velocityY = -3000;
                  }

                  this.player.value -= 5;
                  this.setAnimation(7, this.player.stats.flags, this.animTime, this.player);
               }

               this.actionFlags[2] = 0;
            } else {
               if (this.gameState.velocityY > -4950) {
                  this.gameState.velocityY = -4950;
               }

               if (this.actionFlags[2] > 100) {
                  this.actionFlags[2] = 100;
               }

               this.setAnimation(7, this.player.stats.flags, this.animTime, this.player);
            }
         }
      }

      if ((this.playerProbe.groundFlags >> 3 & 1) != 0 && this.player.stats.animation > 1 && this.player.stats.animation < 6) {
         if (this.actionFlags[this.idxPunch] != 0) {
            this.gameState.velocityY = -2000;
            this.player.value -= 8;
            this.setAnimation(10, this.player.stats.flags, this.animTime, this.player);
         } else if (this.actionFlags[this.idxKick] != 0) {
            this.gameState.velocityY = -2000;
            this.player.value -= 8;
            this.setAnimation(11, this.player.stats.flags, this.animTime, this.player);
         }
      }

      // Stop when walking into a wall.
      if ((this.playerProbe.wallFlags & 8) != 0 && (this.player.stats.flags & 128) == 0) {
         if (this.player.stats.animation < 6 && this.player.stats.animation != 0) {
            this.setAnimation(0, this.player.stats.flags, this.animTime, this.player);
            this.gameState.velocityX = 0;
         }
      } else if ((this.playerProbe.wallFlags & 16) != 0 && (this.player.stats.flags & 128) != 0 && this.player.stats.animation < 6 && this.player.stats.animation != 0) {
         this.setAnimation(0, this.player.stats.flags, this.animTime, this.player);
         this.gameState.velocityX = 0;
      }

      if (this.player.stats.animation != 0 && this.player.stats.animation != 75) {
         if (this.player.stats.animation < 6) {
            if ((this.player.stats.flags & 128) == 0 && this.actionFlags[this.idxLeft] == 0 && this.actionFlags[this.idxRight] != 0
                  || (this.player.stats.flags & 128) != 0 && this.actionFlags[this.idxLeft] != 0 && this.actionFlags[this.idxRight] == 0) {
               if (this.player.stats.endTime == this.player.stats.frameTime) {
                  this.setAnimation(2, this.player.stats.flags, this.animTime, this.player);
               }

               this.gameState.velocityX = 4000;
               if ((this.player.stats.flags & 128) != 0) {
                  this.gameState.velocityX = -3000;
               }

               this.gameState.velocityY = 0;
            } else {
               if (this.player.stats.animation == 1) {
                  if ((this.player.stats.flags & 128) == 0) {
                     this.setAnimation(0, this.player.stats.flags, this.animTime, this.player);
                     this.player.stats.offsetX += 3;
                  } else {
                     this.setAnimation(0, this.player.stats.flags, this.animTime, this.player);
                     this.player.stats.offsetX -= 3;
                  }
               } else {
                  this.setAnimation(19 + (this.player.stats.animation - 2) * 14, this.player.stats.flags, this.animTime, this.player);
               }

               this.gameState.velocityX = 0;
               this.gameState.velocityY = 0;
            }
         } else if (this.player.stats.animation == 12) {
            if (this.player.stats.endTime == this.player.stats.frameTime) {
               this.setAnimation(0, this.player.stats.flags, this.animTime, this.player);
            }
         } else if (this.player.stats.animation != 19 && this.player.stats.animation != 33 && this.player.stats.animation != 47 && this.player.stats.animation != 61) {
            if (this.player.stats.animation != 22 && this.player.stats.animation != 9) {
               if (this.player.stats.animation == 66) {
                  if (this.player.stats.endTime == this.player.stats.frameTime) {
                     this.setAnimation(66, this.player.stats.flags, this.animTime, this.player);
                  }
               } else if (this.player.stats.endTime == this.player.stats.frameTime) {
                  this.setAnimation(0, this.player.stats.flags, this.animTime, this.player);
                  this.gameState.velocityX = 0;
                  this.gameState.velocityY = 0;
               }
            } else if (this.actionFlags[this.idxCrouch] != 0) {
               if (this.player.stats.endTime == this.player.stats.frameTime) {
                  this.setAnimation(9, this.player.stats.flags, this.animTime, this.player);
               }
            } else {
               this.setAnimation(6, this.player.stats.flags, this.animTime, this.player);
               this.gameState.velocityX = 0;
               this.gameState.velocityY = 0;
            }
         } else if (this.player.stats.endTime == this.player.stats.frameTime) {
            this.setAnimation(0, this.player.stats.flags, this.animTime, this.player);
            this.gameState.velocityX = 0;
            this.gameState.velocityY = 0;
         }
      } else {
         if (this.actionFlags[this.idxPunch] == 0 && this.actionFlags[this.idxTurnPunch] == 0 && !this.gameState.primaryActionHeld) {
            if (this.actionFlags[this.idxKick] == 0 && this.actionFlags[this.idxTurnKick] == 0 && !this.gameState.secondaryActionHeld) {
               if (this.actionFlags[this.idxLeft] != 0 && this.actionFlags[this.idxRight] == 0 && !this.inDialog) {
                  this.gameState.velocityX = 0;
                  if ((this.playerProbe.wallFlags & 16) == 0) {
                     this.setAnimation(1, 129, this.animTime, this.player);
                     this.gameState.velocityX = -3000;
                  } else {
                     this.setAnimation(0, 129, this.animTime, this.player);
                  }

                  this.gameState.velocityY = 0;
               } else if (this.actionFlags[this.idxLeft] == 0 && this.actionFlags[this.idxRight] != 0 && !this.inDialog) {
                  this.gameState.velocityX = 0;
                  if ((this.playerProbe.wallFlags & 8) == 0) {
                     this.gameState.velocityX = 3000;
                     this.setAnimation(1, 1, this.animTime, this.player);
                  } else {
                     this.setAnimation(0, 1, this.animTime, this.player);
                  }

                  this.gameState.velocityY = 0;
               } else if (this.actionFlags[this.idxCrouch] != 0) {
                  this.setAnimation(22, this.player.stats.flags, this.animTime, this.player);
                  this.gameState.velocityX = 0;
                  this.gameState.velocityY = 7000;
               }
            } else {
               if (this.actionFlags[this.idxKick] > 3 || this.actionFlags[this.idxTurnKick] > 3 || this.gameState.secondaryActionHeld) {
                  if (this.actionFlags[this.idxTurnKick] != 0) {
                     this.setAnimation(18, 1 + (this.player.stats.flags & 128), this.animTime, this.player);
                  } else {
                     this.setAnimation(17, 1 + (this.player.stats.flags & 128), this.animTime, this.player);
                  }

                  this.gameState.velocityX = 0;
                  this.gameState.velocityY = 0;
               }

               this.gameState.secondaryActionHeld = true;
            }
         } else {
            if (this.actionFlags[this.idxPunch] > 3 || this.actionFlags[this.idxTurnPunch] > 3 || this.gameState.primaryActionHeld) {
               if (this.actionFlags[this.idxTurnPunch] != 0) {
                  this.setAnimation(16, 1 + (this.player.stats.flags & 128), this.animTime, this.player);
               } else {
                  this.setAnimation(15, 1 + (this.player.stats.flags & 128), this.animTime, this.player);
               }

               this.gameState.velocityX = 0;
               this.gameState.velocityY = 0;
            }

            this.gameState.primaryActionHeld = true;
         }

         if (this.player.stats.endTime <= this.player.stats.frameTime) {
            this.setAnimation(0, this.player.stats.flags, this.animTime, this.player);
            this.gameState.velocityX = 0;
            this.gameState.velocityY = 0;
         }
      }

      if (this.actionFlags[this.idxPunch] == 0 && this.actionFlags[this.idxTurnPunch] == 0) {
         this.gameState.primaryActionHeld = false;
      }

      if (this.actionFlags[this.idxKick] == 0 && this.actionFlags[this.idxTurnKick] == 0) {
         this.gameState.secondaryActionHeld = false;
      }
   }

    private void updateEnemy(int layer, int code, ListNode node)
    {
        // Idle entity outside the screen bounds.
        if ((node.stats.left <= -100 || node.stats.left >= GameCanvas.screenWidth + 100) && node.velY == 0)
        {
            this.setAnimation(0, node.stats.flags, this.animTime, node);
            return;
        }

        if ((node.stats.state & 128) == 0 && this.collides(node, this.player, 50) && this.gameState.blinkTimer == 0 && (this.gameState.health > 0 || this.player.stats.animation != 54 && this.player.stats.animation != 55))
        {
            node.stats.state += 128;
            --this.gameState.health;
            this.knockBack(node.stats.flags & 128, false);
        }

        if (node.stats.animation != 13 && (node.stats.animation != 14 || node.velY > -500))
        {
            if (this.collides(this.player, node, 50) && node.stats.hits > 0)
            {
                node.stats.flags = (byte)((node.stats.flags & 127) + (this.player.stats.flags & 128) + 128);
                --node.stats.hits;
                if (this.player.stats.animation == 16 || this.player.stats.animation == 18)
                {
                    --node.stats.hits;
                }

                int popupX;
                if (node.stats.hits <= 0)
                {
                    popupX = 0;
                    int points;
                    if (node.actor == this.soldierSprites[0])
                    {
                        points = 20;
                    }
                    else if (node.actor == this.soldierSprites[1])
                    {
                        points = 30;
                    }
                    else
                    {
                        points = 5000;
                        this.midlet.music.playSound(14, 1);
                    }

                    this.gameState.score += points * this.gameState.difficulty;
                    byte[] frameData = node.actor.table.data;
                    short partSize = node.actor.frames[frameData[node.stats.dataOffset + 0]].width;
                    if ((node.stats.flags & 128) == 0)
                    {
                        popupX = node.stats.offsetX + frameData[node.stats.dataOffset + 4] + partSize / 2;
                    }
                    else
                    {
                        popupX = node.stats.offsetX + (node.actor.mirrorWidth - partSize - frameData[node.stats.dataOffset + 4]) + partSize / 2;
                    }

                    int popupY = node.stats.offsetY + frameData[node.stats.dataOffset + 5] - 10;
                    // Score popup at the point of the hit.
                    ListNode popup = sprites[14].createNode(node.key + (popupX << 1), node.value + (popupY << 1), 127, null);
                    popup.stats.state = 0;
                    popup.velY = (short)(points * this.gameState.difficulty);
                }
                else
                {
                    this.midlet.music.playSound(4, 1);
                }

                if (node.stats.animation != 17 && node.stats.animation != 14 && this.player.stats.animation != 11 && this.player.stats.animation != 18 && node.stats.hits > 0)
                {
                    this.setAnimation(13, node.stats.flags, this.animTime, node);
                    node.velY = 0;
                }
                else
                {
                    if (node.stats.hits == 0)
                    {
                        node.stats.state = 25;
                    }

                    if (node.actor != this.soldierSprites[2] || node.stats.hits <= 0)
                    {
                        this.setAnimation(14, node.stats.flags, this.animTime, node);
                        node.velX = 2500;
                        if ((node.stats.flags & 128) == 0)
                        {
                            node.velX *= -1;
                        }

                        node.velY = -2500;
                    }
                    else
                    {
                        this.setAnimation(13, node.stats.flags, this.animTime, node);
                    }
                }
            }
        }

        this.enemyProbe.velocityX = node.velX;
        this.enemyProbe.velocityY = node.velY;
        this.moveAndCollide(node, this.enemyProbe);
        if ((this.enemyProbe.groundFlags >> 3 & 1) == 0)
        {
            if (this.enemyProbe.velocityX == 0)
            {
                node.velX = 0;
            }
        }
        else if (node.velY > 0)
        {
            node.velY = 0;
        }

        if ((this.enemyProbe.ceilingFlags >> 3 & 1) > 0 && node.velY < 0)
        {
            node.velY = -499;
        }

        if ((this.enemyProbe.groundFlags >> 3 & 1) != 0 && node.velY >= 0)
        {
            if (node.velY >= 0 && node.stats.animation == 17)
            {
                if (node.stats.hits <= 0)
                {
                    this.setAnimation(19, node.stats.flags, this.animTime, node);
                }
                else
                {
                    this.setAnimation(20, node.stats.flags, this.animTime, node);
                }

                node.velX = 0;
                node.velY = 0;
            }
        }
        else
        {
            node.velY += 500;
            if (node.velY > 6400)
            {
                node.velY = 6400;
            }

            node.value += node.velY >> 8;
            node.velX = (short)(node.velX * 220 >> 8);
            node.key += node.velX >> 8;
            if (node.stats.animation != 13 && node.stats.animation != 14 && node.stats.animation != 21 && node.stats.animation != 20 && node.stats.animation != 19 || node.stats.frameTime == node.stats.endTime)
            {
                this.setAnimation(17, node.stats.flags, this.animTime, node);
            }
        }

        if (node.stats.frameTime != node.stats.endTime)
        {
            return;
        }

        node.stats.state = (byte)(node.stats.state & 127);
        byte openSides = 0;
        this.computeActorPosition(node);
        int nodeX = this.pointX;
        int nodeY = this.pointY;
        if ((node.stats.flags & 128) == 0)
        {
            if ((this.enemyProbe.groundFlags & 6) == 6 && (this.enemyProbe.wallFlags & 14) == 0)
            {
                openSides = 1;
            }

            if ((this.enemyProbe.groundFlags & 48) == 48 && (this.enemyProbe.wallFlags & 48) == 0)
            {
                openSides += 2;
            }
        }
        else
        {
            if ((this.enemyProbe.groundFlags & 48) == 48 && (this.enemyProbe.wallFlags & 112) == 0)
            {
                openSides = 1;
            }

            if ((this.enemyProbe.groundFlags & 6) == 6 && (this.enemyProbe.wallFlags & 12) == 0)
            {
                openSides += 2;
            }
        }

        int dx = this.gameState.heroX - nodeX;
        int dy = Math.abs(this.gameState.heroY + 10 - nodeY);
        int roll = Util.randomInt(0, 640);
        if (node.stats.animation == 11)
        {
            // Spawn a projectile from the attack frame.
            byte[] attackData = node.actor.table.data;
            short partWidth = node.actor.frames[attackData[0]].width;
            int muzzleX;
            if ((node.stats.flags & 128) == 0)
            {
                muzzleX = node.stats.offsetX + attackData[4] + partWidth;
            }
            else
            {
                muzzleX = node.stats.offsetX + (node.actor.mirrorWidth - partWidth - attackData[4]);
            }

            int muzzleY = node.stats.offsetY + attackData[5] + 11;
            int shotType;
            if (node.actor == this.soldierSprites[0])
            {
                shotType = 0;
                muzzleY -= 3;
            }
            else if (node.actor == this.soldierSprites[1])
            {
                shotType = 9;
                muzzleY -= 3;
            }
            else
            {
                shotType = 26;
            }

            ListNode shot = sprites[layer].addAppended(node.key + (muzzleX << 1), node.value + (muzzleY << 1), 65 | node.stats.flags & 128, shotType, this.animTime, this.boss);
            shot.stats.state = 0;
            shot.velX = -5060;
            if (node.actor == this.soldierSprites[2])
            {
                shot.velX = -7060;
            }

            attackData = shot.actor.table.data;
            if ((node.stats.flags & 128) == 0)
            {
                shot.key -= attackData[4] * 2;
                shot.velX *= -1;
            }
            else
            {
                shot.key -= (shot.actor.mirrorWidth - partWidth - attackData[4]) * 2;
            }

            shot.velY = 0;
        }

        if (node.stats.state == 99 && Math.abs(dx) < 50 && Math.abs(dy) < 30)
        {
            node.stats.state = 0;
        }

        if (node.stats.hits <= 0)
        {
            ++this.gameState.levelKills;
            node.stats.flags = (byte)(node.stats.flags & 128);
            node.flags = 0;
            this.setAnimation(21, node.stats.flags & 128, this.animTime, node);
            if (this.currentLevel == 6 && this.gameState.enemyCount == this.gameState.levelKills)
            {
                this.gameState.eventId = 99;
            }
        }
        else if (node.stats.state == 99 && (Math.abs(dx) > 250 || dy > 30))
        {
            this.setAnimation(1, node.stats.flags, this.animTime, node);
        }
        else if ((Math.abs(dx) >= 200 || dy >= 50 || this.gameState.health <= 0) && node.stats.state != 99)
        {
            if (node.stats.state == 0)
            {
                if (roll < 7 && this.gameState.difficulty < 2)
                {
                    this.setAnimation(2, node.stats.flags, this.animTime, node);
                    node.stats.state = 1;
                    return;
                }
                else if (roll < 3 && this.gameState.difficulty > 1)
                {
                    this.setAnimation(2, node.stats.flags, this.animTime, node);
                    node.stats.state = 1;
                    return;
                }
                else if (roll < 150)
                {
                    this.setAnimation(1, node.stats.flags, this.animTime, node);
                    return;
                }
                else if (roll >= 200)
                {
                    node.stats.state = 1;
                    if ((openSides & 1) != 0)
                    {
                        this.setAnimation(6, node.stats.flags, this.animTime, node);
                    }
                    else
                    {
                        this.setAnimation(1, node.stats.flags + 128, this.animTime, node);
                    }

                    return;
                }
            }
            else if (node.stats.state == 1)
            {
                if (roll < 220 && (openSides & 1) != 0)
                {
                    this.setAnimation(4, node.stats.flags, this.animTime, node);
                    return;
                }

                if (roll >= 240)
                {
                    this.setAnimation(0, node.stats.flags + 128, this.animTime, node);
                    return;
                }

                node.stats.state = 0;
                this.setAnimation(1, node.stats.flags, this.animTime, node);
                return;
            }

            this.setAnimation(0, node.stats.flags, this.animTime, node);
        }
        else
        {
            if ((node.stats.flags & 128) != 0)
            {
                dx = -dx;
            }

            if (code > 2 && (code < 5 || dx > 50 || dx < -50 || node.stats.animation == 11))
            {
                if (node.stats.animation == 11)
                {
                    if (code == 3)
                    {
                        node.flags = (byte)(node.flags & 128 | 2);
                    }

                    this.setAnimation(1, node.stats.flags, this.animTime, node);
                    return;
                }

                if (dx > 120 && node.stats.state != 99)
                {
                    if ((openSides & 1) != 0)
                    {
                        this.setAnimation(6, node.stats.flags, this.animTime, node);
                    }
                    else
                    {
                        this.setAnimation(1, node.stats.flags, this.animTime, node);
                    }

                    return;
                }

                if (dx > 40)
                {
                    if (roll < 10 || node.stats.state == 99 && Math.abs(dx) < 250 && dy < 30)
                    {
                        this.setAnimation(11, node.stats.flags, this.animTime, node);
                        if (node.stats.state == 99 && Math.abs(dx) < 250 && dy < 30)
                        {
                            node.stats.state = 0;
                        }

                        return;
                    }

                    this.setAnimation(1, node.stats.flags, this.animTime, node);
                    return;
                }

                if (dx > -40)
                {
                    if (code != 5)
                    {
                        node.flags = (byte)(node.flags & 128 | 2);
                    }

                    this.setAnimation(1, node.stats.flags, this.animTime, node);
                    return;
                }

                this.setAnimation(1, node.stats.flags + 128, this.animTime, node);
                return;
            }

            if (dx > (node.actor == this.soldierSprites[2] ? 70 : 60))
            {
                if ((openSides & 1) != 0 && roll < 100)
                {
                    this.setAnimation(4, node.stats.flags, this.animTime, node);
                }
                else
                {
                    this.setAnimation(0, node.stats.flags, this.animTime, node);
                }

                return;
            }

            if (dx > (node.actor == this.soldierSprites[2] ? 40 : 30))
            {
                if (node.actor != this.soldierSprites[0] && node.actor != this.soldierSprites[1])
                {
                    if ((openSides & 1) != 0 && roll < 100)
                    {
                        this.setAnimation(6, node.stats.flags, this.animTime, node);
                        return;
                    }

                    if (roll < 120)
                    {
                        this.setAnimation(7, node.stats.flags, this.animTime, node);
                        return;
                    }

                    if (roll < 170)
                    {
                        this.setAnimation(9, node.stats.flags, this.animTime, node);
                        return;
                    }

                    if (roll >= 210)
                    {
                        this.setAnimation(1, node.stats.flags, this.animTime, node);
                        return;
                    }
                }
                else
                {
                    if ((openSides & 1) != 0 && roll < 100)
                    {
                        this.setAnimation(6, node.stats.flags, this.animTime, node);
                        return;
                    }

                    if (roll < 120)
                    {
                        this.setAnimation(7, node.stats.flags, this.animTime, node);
                        return;
                    }

                    if (roll < 160)
                    {
                        this.setAnimation(9, node.stats.flags, this.animTime, node);
                        return;
                    }

                    if (roll >= 200)
                    {
                        this.setAnimation(1, node.stats.flags, this.animTime, node);
                        return;
                    }
                }
            }
            else
            {
                if (dx > 10 && node.actor != this.soldierSprites[2] || dx > 0)
                {
                    if (node.actor != this.soldierSprites[0] && node.actor != this.soldierSprites[1])
                    {
                        if ((openSides & 1) != 0 && roll < 25)
                        {
                            this.setAnimation(6, node.stats.flags, this.animTime, node);
                            return;
                        }

                        if (roll < 80)
                        {
                            this.setAnimation(7, node.stats.flags, this.animTime, node);
                            return;
                        }

                        if (roll < 110)
                        {
                            this.setAnimation(9, node.stats.flags, this.animTime, node);
                            return;
                        }

                        this.setAnimation(1, node.stats.flags, this.animTime, node);
                        return;
                    }

                    if ((openSides & 1) != 0 && roll < 25)
                    {
                        this.setAnimation(6, node.stats.flags, this.animTime, node);
                        return;
                    }

                    if (roll < 60)
                    {
                        this.setAnimation(7, node.stats.flags, this.animTime, node);
                        return;
                    }

                    if (roll < 80)
                    {
                        this.setAnimation(9, node.stats.flags, this.animTime, node);
                        return;
                    }

                    this.setAnimation(1, node.stats.flags, this.animTime, node);
                    return;
                }

                if (dx <= -25)
                {
                    this.setAnimation(1, node.stats.flags + 128, this.animTime, node);
                    return;
                }

                if (node.actor != this.soldierSprites[0] && node.actor != this.soldierSprites[1])
                {
                    if ((openSides & 1) != 0 && roll < 50)
                    {
                        this.setAnimation(4, node.stats.flags, this.animTime, node);
                        return;
                    }

                    if (roll >= 100)
                    {
                        if (roll < 200)
                        {
                            this.setAnimation(7, node.stats.flags, this.animTime, node);
                            return;
                        }

                        this.setAnimation(1, node.stats.flags + 128, this.animTime, node);
                        return;
                    }
                }
                else
                {
                    if ((openSides & 1) != 0 && roll < 140)
                    {
                        this.setAnimation(4, node.stats.flags, this.animTime, node);
                        return;
                    }

                    if (roll >= 180)
                    {
                        this.setAnimation(1, node.stats.flags + 128, this.animTime, node);
                        return;
                    }
                }
            }

            this.setAnimation(0, node.stats.flags, this.animTime, node);
        }
    }

    private ListNode processSpecialActor(int index, int code, ListNode node)
    {
        int bodyOffset = node.actor.mirrorWidth - 19 - 40;

        if ((node.stats.flags & 128) == 0) {
            pointX = node.stats.left + 49;
        } else {
            pointX = node.stats.left + (19 + bodyOffset * 2) / 2;
        }

        pointY = node.stats.top + 87;
        int distX = Math.abs(gameState.heroX - pointX);
        if (node.stats.state == 0 && distX < 250 && gameState.heroY + 65 > pointY && animTime > 50 && node.stats.startTime != node.stats.frameTime) {
            node.stats.state = 1;
            setAnimation(node.stats.baseAnimation + 1, node.stats.flags, animTime, node);
            node.velX = -2000;
            if (code == 54) {
                node.velX = -1300;
            }

            if ((node.stats.flags & 128) == 0) {
                node.velX *= -1;
            }
        }

        if (node.stats.state > 0) {
            if (node.stats.state == 1 && collides(node, player, 25) && gameState.blinkTimer == 0) {
                node.stats.state += 10;
                gameState.health -= 2;
                knockBack(node.stats.flags & 128, true);
            }

            int wallMask = 0;
            int reserved = 0;
            pointX = node.stats.left + 50;
            pointY = node.stats.top + 77;
            int leftProbeX;
            if ((node.stats.flags & 128) == 0) {
                leftProbeX = node.stats.left + 40 - 4;
            } else {
                leftProbeX = node.stats.left + bodyOffset - 4;
            }

            int rightProbeX = leftProbeX + 19 + 8;
            int leftWall = 0;

            // tile values are read as unsigned bytes
            for (int dy = 11; leftWall == 0 && dy >= 0; dy -= 8) {
                leftWall = collisionMap[(scrollX + leftProbeX >> 3) + (scrollY + pointY + dy >> 3 << 9)];
                if (leftWall < 0) {
                    leftWall += 256;
                }

                if (leftWall >= 144) {
                    leftWall = 0;
                }
            }

            if (leftWall != 0) {
                leftWall = 1;
            }

            wallMask += leftWall << 6;
            int rightWall = 0;

            for (int dy = 11; rightWall == 0 && dy >= 0; dy -= 8) {
                rightWall = collisionMap[(scrollX + rightProbeX >> 3) + (scrollY + pointY + dy >> 3 << 9)];
                if (rightWall < 0) {
                    rightWall += 256;
                }

                if (rightWall >= 128 && rightWall < 144 || rightWall >= 160) {
                    rightWall = 0;
                }
            }

            if (rightWall != 0) {
                rightWall = 1;
            }

            wallMask += rightWall << 1;
            pointX = node.stats.left + 50;
            pointY = node.stats.top + 94;
            int fallOffset = 0;
            int groundLeft = 0;
            int groundRight = 0;
            int aboveLeft = collisionMap[(scrollX + pointX - 4 >> 3) + (scrollY + pointY - 8 >> 3 << 9)];
            int aboveRight = collisionMap[(scrollX + pointX + 4 >> 3) + (scrollY + pointY - 8 >> 3 << 9)];
            if (aboveLeft < 0) {
                aboveLeft += 256;
            }

            if (aboveRight < 0) {
                aboveRight += 256;
            }

            if (aboveLeft == 0) {
                groundLeft = collisionMap[(scrollX + pointX - 4 >> 3) + (scrollY + pointY >> 3 << 9)];
                if (groundLeft < 0) {
                    groundLeft += 256;
                }
            }

            if (aboveRight == 0) {
                groundRight = collisionMap[(scrollX + pointX + 4 >> 3) + (scrollY + pointY >> 3 << 9)];
                if (groundRight < 0) {
                    groundRight += 256;
                }
            }

            if (groundLeft >= 128 && groundLeft < 176) {
                groundLeft = 0;
            }

            if (groundRight >= 128 && groundRight < 176) {
                groundRight = 0;
            }

            if (groundLeft == 0 && groundRight == 0) {
                // scan downwards along the fall distance for ground
                while (fallOffset < node.velY + 500 >> 8) {
                    aboveLeft = collisionMap[(scrollX + pointX - 4 >> 3) + (scrollY + pointY + fallOffset - 8 >> 3 << 9)];
                    aboveRight = collisionMap[(scrollX + pointX + 4 >> 3) + (scrollY + pointY + fallOffset - 8 >> 3 << 9)];
                    if (aboveLeft < 0) {
                        aboveLeft += 256;
                    }

                    if (aboveRight < 0) {
                        aboveRight += 256;
                    }

                    if (aboveLeft != 0) {
                        groundLeft = 0;
                    } else {
                        groundLeft = collisionMap[(scrollX + pointX - 4 >> 3) + (scrollY + pointY + fallOffset >> 3 << 9)];
                        if (groundLeft < 0) {
                            groundLeft += 256;
                        }
                    }

                    if (aboveRight != 0) {
                        groundRight = 0;
                    } else {
                        groundRight = collisionMap[(scrollX + pointX + 4 >> 3) + (scrollY + pointY + fallOffset >> 3 << 9)];
                        if (groundRight < 0) {
                            groundRight += 256;
                        }
                    }

                    if (groundLeft >= 128 && groundLeft < 176) {
                        groundLeft = 0;
                    }

                    if (groundRight >= 128 && groundRight < 176) {
                        groundRight = 0;
                    }

                    if (groundLeft != 0 || groundRight != 0) {
                        if ((pointY + scrollY + fallOffset & 7) > 0) {
                            node.value -= (pointY + scrollY + fallOffset & 7) << 1;
                        }

                        node.value += fallOffset * 2 - 16;
                        if (code == 55) {
                            node.value += 16;
                        }

                        if (node.velY > 3000) {
                            if (node.velX != 0) {
                                setAnimation(node.stats.baseAnimation + 2, node.stats.flags, animTime, node);
                            }

                            node.stats.state = 127;
                            node.velX = 0;
                        }

                        node.velY = 0;
                        fallOffset = 256;
                    }

                    fallOffset += 8;
                }
            } else {
                if (node.velY > 3000) {
                    if (node.velX != 0) {
                        setAnimation(node.stats.baseAnimation + 2, node.stats.flags, animTime, node);
                    }

                    node.stats.state = 127;
                    node.velX = 0;
                }

                node.velY = 0;
            }

            if (node.stats.state > 1) {
                --node.stats.state;
            }

            if (node.velY == 0 && (groundLeft != 0 || groundRight != 0)) {
                if (node.velX < 0 && (wallMask & 64) != 0 && (node.stats.flags & 128) != 0) {
                    node.stats.flags += 128;
                    if (node.velX != 0) {
                        setAnimation(node.stats.baseAnimation + 2, node.stats.flags, animTime, node);
                    }

                    node.stats.state = 127;
                    node.velX = 0;
                } else if (node.velX > 0 && (wallMask & 2) != 0 && (node.stats.flags & 128) == 0) {
                    node.stats.flags += 128;
                    if (node.velX != 0) {
                        setAnimation(node.stats.baseAnimation + 2, node.stats.flags, animTime, node);
                    }

                    node.stats.state = 127;
                    node.velX = 0;
                }

                node.key += node.velX >> 7;
            } else {
                node.velY += 500;
                if (node.velY > 3500) {
                    node.velY = 3500;
                }

                node.value += node.velY >> 7;
                if (node.velX < 0 && (wallMask & 64) != 0 && (node.stats.flags & 128) != 0) {
                    node.stats.flags += 128;
                    if (node.velX != 0) {
                        setAnimation(node.stats.baseAnimation + 2, node.stats.flags, animTime, node);
                    }

                    node.stats.state = 127;
                    node.velX = 0;
                } else if (node.velX > 0 && (wallMask & 2) != 0 && (node.stats.flags & 128) == 0) {
                    node.stats.flags += 128;
                    if (node.velX != 0) {
                        setAnimation(node.stats.baseAnimation + 2, node.stats.flags, animTime, node);
                    }

                    node.stats.state = 127;
                    node.velX = 0;
                }

                node.key += node.velX >> 7;
            }

            if ((groundLeft != 0 || groundRight != 0) && (pointY + scrollY & 6) != 0) {
                node.value -= 2;
            }
        }

        if (node.stats.frameTime == node.stats.endTime) {
            if (node.stats.state == 0) {
                setAnimation(node.stats.baseAnimation, node.stats.flags, animTime, node);
            } else if (node.stats.state < 20) {
                setAnimation(node.stats.baseAnimation + 1, node.stats.flags, animTime, node);
            } else {
                node = sprites[index].remove(node);
            }
        }
        return node;
    }

	// Runs one update step for an actor and returns the node from which iteration continues.
	private ListNode updateActor(int idx, ListNode n) {
		ListNode next = n;
		int screenX = (n.key>>1)-this.scrollX+104;
		if(screenX > 350) {
			if(idx != 12)
			return n;
		}
		int code = n.flags&127;
		if(code == 35) {
			if(n.stats.state == 0 || n.stats.state == 2 || n.stats.state == 3) {
				byte[] anim = n.actor.table.data;
				int frameHeight = n.actor.frames[anim[n.stats.dataOffset+0]].height;
				this.computeActorPosition(n);
				int dx = Math.abs(this.gameState.heroX-this.pointX);
				int dy = Math.abs(this.gameState.heroY-this.pointY);
				if(dx < 15 && dy < 20) {
					int pickupKind = n.stats.animation;
					if(pickupKind < 7) {
						ListNode popup;
						this.gameState.itemsCollected++;
						this.midlet.music.playSound(7, 1);
						this.gameState.score += 200;
						int popupX = 0;
						int popupY = 0;
						int w = n.actor.frames[anim[n.stats.dataOffset+0]].width;
						if((n.stats.flags&128) == 0)
						popupX = n.stats.offsetX+anim[n.stats.dataOffset+4]+w/2; else
						popupX = n.stats.offsetX+(n.actor.mirrorWidth-w-anim[n.stats.dataOffset+4])+w/2;
						popupY = n.stats.offsetY+anim[n.stats.dataOffset+5]-20;
						popupX<<=1;
						popupY<<=1;
						popup = sprites[14].createNode(n.key+popupX, n.value+popupY, 127, null);
						popup.stats.state = 0;
						popup.velY = 200;
					}
					else
					if(pickupKind < 13) {
						this.gameState.health = 10;
						this.midlet.music.playSound(8, 1);
						int heartX = 0;
						int heartY = 0;
						int frameWidth = n.actor.frames[anim[n.stats.dataOffset+0]].width;
						if((n.stats.flags&128) == 0)
						heartX = n.stats.offsetX+anim[n.stats.dataOffset+4]+frameWidth/2; else
						heartX = n.stats.offsetX+(n.actor.mirrorWidth-frameWidth-anim[n.stats.dataOffset+4])+frameWidth/2;
						heartY = n.stats.offsetY+anim[n.stats.dataOffset+5]+15;
						heartX<<=1;
						heartY<<=1;
						sprites[14].createNode(n.key+heartX, n.value+heartY, 126, null).stats.state = 0;
					}
					else
					if(pickupKind < 19) {
						this.gameState.score += 15;
						this.midlet.music.playSound(6, 1);
					}
					else
					if(pickupKind < 25) {
						this.gameState.score += 25;
						this.midlet.music.playSound(6, 1);
					}
					else
					if(pickupKind < 31) {
						this.gameState.score += 75;
						this.midlet.music.playSound(6, 1);
					}
					else
					if(pickupKind < 37) {
						this.gameState.score += 35;
						this.midlet.music.playSound(6, 1);
					}
					else
					if(pickupKind < 43) {
						this.gameState.score += 50;
						this.midlet.music.playSound(6, 1);
					}
					else
					if(pickupKind < 49) {
						this.gameState.score += 5;
						this.midlet.music.playSound(6, 1);
					}
					else
					if(pickupKind < 55) {
						this.gameState.score += 100;
						this.midlet.music.playSound(6, 1);
					}
					return sprites[idx].remove(n);
				}
				else {
					if(n.stats.state == 2) {
						n.velY += 500;
						if(n.velY > 3500) n.velY = 3500;
						this.pointY = n.stats.top+(2+frameHeight);
						int depth = 0;
						int tile = 0;
						if(n.velY > 2000) {
							// Scan downward through the collision map for ground
							for(; depth <= n.velY>>8; depth += 4) {
								if(tile != 0) break;
								tile = this.collisionMap[(this.scrollX+this.pointX>>3)+(this.scrollY+this.pointY+depth>>3<<9)];
								if(tile < 0) tile += 256;
								if(tile > 0) {
									n.stats.state = 3;
									n.velY = (short) (depth+4);
									{
										if((this.pointY+this.scrollY+n.velY&7) > 0) {
											n.velY += 8-(this.pointY+this.scrollY+n.velY&7);
										}
										n.velY -= 8;
									}
									n.velY <<= 8;
								}
							}
						}
						n.value += n.velY>>7;
					}
				}
			}
			if(n.stats.frameTime == n.stats.endTime) {
				if(n.stats.state == 1) {
					n.stats.state = 2;
					this.setAnimation(n.stats.baseAnimation+1, n.stats.flags, this.animTime, n);
					next = sprites[idx].findPrevious(n);
					sprites[idx].unlink(n);
					sprites[12].append(n);
				}
				else {
					if(n.stats.state == 0) {
						this.setAnimation(n.stats.baseAnimation, n.stats.flags, this.animTime, n);
					}
					else {
						this.setAnimation(n.stats.baseAnimation+1, n.stats.flags, this.animTime, n);
					}
				}
			}
		}
		else {
			if(code >= 57 && code < 61) {
				if(n.stats.frameTime != n.stats.endTime) return next;
				if(n.stats.state == 0) {
					this.computeActorPosition(n);
					int springDx = Math.abs(this.gameState.heroX-this.pointX);
					int springDy = Math.abs(this.gameState.heroY+15-this.pointY);
					if(springDx < 10 && springDy < 10) {
						n.stats.state = 1;
						this.setAnimation(n.stats.baseAnimation+1, n.stats.flags, this.animTime, n);
						this.midlet.music.playSound(9, 1);
						if(code != 57 && code != 59) {
							this.gameState.velocityY = -9050;
							this.setAnimation(7, this.player.stats.flags, this.animTime, this.player);
						}
						else {
							this.gameState.velocityY = -6550;
							this.setAnimation(7, this.player.stats.flags, this.animTime, this.player);
						}
					}
					else {
						this.setAnimation(n.stats.baseAnimation, n.stats.flags, this.animTime, n);
					}
				}
				else {
					if(code < 59) {
						this.setAnimation(n.stats.baseAnimation+2, n.stats.flags&128, this.animTime, n);
					}
					else {
						if(n.stats.state == 1) {
							n.stats.state = 2;
							this.setAnimation(n.stats.baseAnimation+2, n.stats.flags, this.animTime, n);
						}
						else {
							n.stats.state = 0;
							this.setAnimation(n.stats.baseAnimation, n.stats.flags, this.animTime, n);
						}
					}
				}
			}
			else {
				if((code >= 37 && code < 43) || code == 63) {
					if(n.stats.frameTime != n.stats.endTime) return next;
					if(n.stats.state == 0) {
						this.computeActorPosition(n);
						int hazardDx = Math.abs(this.gameState.heroX-this.pointX);
						int hazardDy = Math.abs(this.gameState.heroY+10-this.pointY);
						if(hazardDx < 10 && hazardDy < 15 && this.gameState.health > 0) {
							n.stats.state = 1;
							this.setAnimation(n.stats.baseAnimation+1, n.stats.flags, this.animTime, n);
							this.midlet.music.playSound(10, 1);
							if(this.gameState.blinkTimer == 0) {
								switch(code) {
									case 37:
									case 40:
									case 63: {
										this.gameState.health--;
										if(code == 63) this.knockBack(this.player.stats.flags+128, false);
										break;
									}
									case 38:
									case 41: {
										this.gameState.health -= 2;
										break;
									}
									default: {
										this.gameState.health -= 4;
										break;
									}
								}
							}
							if(this.gameState.health <= 0) {
								this.knockBack(this.player.stats.flags+128, true);
							}
						}
						else {
							this.setAnimation(n.stats.baseAnimation, n.stats.flags, this.animTime, n);
						}
					}
					else {
						if(code < 40) {
							this.setAnimation(n.stats.baseAnimation+2, n.stats.flags&128, this.animTime, n);
						}
						else {
							if(n.stats.state == 1) {
								if(code == 63) {
									this.computeActorPosition(n);
									if(Math.abs(this.gameState.heroX-this.pointX) > 40) {
										n.stats.state = 2;
										this.setAnimation(n.stats.baseAnimation, n.stats.flags, this.animTime, n);
									}
									else {
										this.setAnimation(n.stats.baseAnimation, n.stats.flags, this.animTime, n);
									}
								}
								else {
									n.stats.state = 2;
									this.setAnimation(n.stats.baseAnimation+2, n.stats.flags, this.animTime, n);
								}
							}
							else {
								n.stats.state = 0;
								this.setAnimation(n.stats.baseAnimation, n.stats.flags, this.animTime, n);
							}
						}
					}
				}
				else {
					if(code >= 30 && code < 33) {
						if(n.stats.state != 0) {
							if(n.stats.frameTime == n.stats.endTime) {
								this.setAnimation(n.stats.baseAnimation+2, n.stats.flags&128, this.animTime, n);
							}
							return next;}
						this.computeActorPosition(n);
						int crateDx = Math.abs(this.gameState.heroX-this.pointX);
						int crateDy = Math.abs(this.gameState.heroY-this.pointY);
						if(crateDx < 13 && crateDy < 15 && (this.player.stats.animation == 9||this.player.stats.animation == 22)) {
							byte[] crateAnim = n.actor.table.data;
							int crateWidth = n.actor.frames[crateAnim[n.stats.dataOffset+0]].width;
							int crateHeight = n.actor.frames[crateAnim[n.stats.dataOffset+0]].height;
							int dropX = 0;
							int dropY = 0;
							if((n.stats.flags&128) == 0) dropX = (crateWidth+crateAnim[n.stats.dataOffset+4]*2)/2; else
							dropX = (crateWidth+(n.actor.mirrorWidth-crateWidth-crateAnim[n.stats.dataOffset+4])*2)/2;
							dropY = (crateAnim[n.stats.dataOffset+5]*2+crateHeight)/2;
							int dropCount = 1;
							if(code > 30) dropCount = 2;
							if(code > 31) dropCount = 3;
							for(int i = 0; i < dropCount; i++) {
								int dropKind = 0;
								{
									int roll = Util.randomInt(0, 101);
									if(roll < 45) dropKind = 2; else
										if(roll < 60) dropKind = 3; else
											if(roll < 70) dropKind = 5; else
												if(roll < 80) dropKind = 6; else
													if(roll < 90) dropKind = 4; else
														if(roll < 95) dropKind = 8; else
										dropKind = 1;
								}
								ListNode coin = sprites[idx].addSorted(n.key+(dropX<<1),n.value+(dropY<<1),35,dropKind*6+2*i,this.animTime,this.coinSprite);
								coin.stats.state = 1;
								byte[] coinAnim = coin.actor.table.data;
								int halfWidth = coin.actor.frames[coinAnim[coin.stats.dataOffset+0]].width/2;
								coin.key -= (halfWidth<<1)+6;
								coin.velY = 0;
							}
							n.stats.state = 1;
							this.setAnimation(n.stats.baseAnimation+1, n.stats.flags, this.animTime, n);
							this.midlet.music.playSound(5, 1);
						}
						else {
							if(n.stats.frameTime == n.stats.endTime) this.setAnimation(n.stats.baseAnimation, n.stats.flags, this.animTime, n);
						}
					}
					else {
						if(code == 65) {
							if(n.stats.left == 0 && n.stats.top == 0) return next;
							if(this.collides(n, this.player, 1) && this.gameState.blinkTimer == 0) {
								this.gameState.health--;
								this.knockBack(n.stats.flags&128, false);
								next = sprites[idx].remove(n);
							}
							else {
								if(n.stats.left < -150 || n.stats.left > 350) {
									next = sprites[idx].remove(n);
								}
								else {
									n.key+=n.velX>>9;
									if(this.collides(n, this.player, 1) && this.gameState.blinkTimer == 0) {
										this.gameState.health--;
										this.knockBack(n.stats.flags&128, false);
										next = sprites[idx].remove(n);
									}
									else {
										n.key+=n.velX>>9;
										byte[] shotAnim = n.actor.table.data;
										int shotWidth = n.actor.frames[shotAnim[0]].width;
										int probeX = 0;
										int probeY = 0;
										if((n.stats.flags&128) == 0) probeX = n.stats.left+(shotWidth+shotAnim[4]*2)/2; else
										probeX = n.stats.left+(shotWidth+(n.actor.mirrorWidth-shotWidth-shotAnim[4])*2)/2;
										probeY = n.stats.top+(shotAnim[5]+n.actor.frames[shotAnim[0]].height);
										int leftTile = this.collisionMap[(this.scrollX+probeX-8>>3)+(this.scrollY+probeY>>3<<9)];
										int middleTile = this.collisionMap[(this.scrollX+probeX>>3)+(this.scrollY+probeY>>3<<9)];
										int rightTile = this.collisionMap[(this.scrollX+probeX+8>>3)+(this.scrollY+probeY>>3<<9)];
										if(leftTile < 0) leftTile += 256;
										if(middleTile < 0) middleTile += 256;
										if(rightTile < 0) rightTile += 256;
										if(leftTile+middleTile+rightTile > 0) {
											next = sprites[idx].remove(n);
										}
										else {
											if(n.stats.frameTime == n.stats.endTime) this.setAnimation(n.stats.animation, n.stats.flags, this.animTime, n);
										}
									}
								}
							}
						}
						else {
							if(code == 48) {
								if(n.stats.state < 2) {
									this.computeActorPosition(n);
									int fallX = this.pointX;
									int fallY = this.pointY;
									int fallDx = Math.abs(this.gameState.heroX-fallX);
									int fallDy = Math.abs(this.gameState.heroY-10-fallY);
									if(n.stats.state == 0) {
										int roll = Util.randomInt(0, 256);
										if(fallDx < 50 && this.gameState.heroY+30 > fallY && this.gameState.heroY-130 < fallY && roll < 20) {
											if(this.animTime > 50 && n.stats.frameTime != n.stats.startTime) {
												n.stats.state = 1;
												this.setAnimation(n.stats.baseAnimation+1, n.stats.flags, this.animTime, n);
											}
										}
									}
									else {
										if(fallDx < 12 && fallDy < 20 && this.gameState.blinkTimer == 0) {
											this.setAnimation(n.stats.baseAnimation+2, n.stats.flags, this.animTime, n);
											n.stats.state = 2;
											this.gameState.health--;
											this.knockBack(n.stats.flags+128, false);
										}
										else {
											n.velY += 500;
											if(n.velY > 3500) n.velY = 3500;
											int fallDepth = 0;
											int fallTile = 0;
											// Scan downward through the collision map for ground
											for(; fallDepth <= n.velY>>8; fallDepth += 4) {
												if(fallTile != 0) break;
												fallTile = this.collisionMap[(this.scrollX+fallX>>3)+(this.scrollY+fallY+fallDepth>>3<<9)];
												if(fallTile < 0) fallTile += 256;
												if(fallTile > 0 && fallTile != 176) {
													n.stats.state = 3;
													this.setAnimation(n.stats.baseAnimation+2, n.stats.flags, this.animTime, n);
													n.velY = (short) (fallDepth+4);
													{
														if((fallY+this.scrollY+n.velY&7) > 0) {
															n.velY += 8-(fallY+this.scrollY+n.velY&7);
														}
														n.velY -= 8;
													}
													n.velY <<= 8;
												}
											}
											n.value += n.velY>>7;
											if(n.value >= 9110-192) {
												n.stats.state = 3;
											}
										}
									}
								}
								else {
									if(n.stats.state == 2) {
										this.computeActorPosition(n);
										int breakingX = this.pointX;
										int breakingY = this.pointY;
										n.velY += 500;
										if(n.velY > 3500) n.velY = 3500;
										int breakingDepth = 0;
										int breakingTile = 0;
										for(; breakingDepth <= n.velY>>8; breakingDepth += 4) {
											if(breakingTile != 0) break;
											breakingTile = this.collisionMap[(this.scrollX+breakingX>>3)+(this.scrollY+breakingY+breakingDepth>>3<<9)];
											if(breakingTile < 0) breakingTile += 256;
											if(breakingTile > 0 && breakingTile != 176) {
												n.stats.state = 2;
												n.velY = (short) (breakingDepth+4);
												{
													if((breakingY+this.scrollY+n.velY&7) > 0) {
														n.velY += 8-(breakingY+this.scrollY+n.velY&7);
													}
													n.velY -= 8;
												}
												n.velY <<= 8;
											}
										}
										n.value += n.velY>>7;
									}
								}
								if(n.stats.frameTime == n.stats.endTime) {
									if(n.stats.state == 0) {
										this.setAnimation(n.stats.baseAnimation, n.stats.flags, this.animTime, n);
									}
									else {
										if(n.stats.state == 1) {
											this.setAnimation(n.stats.baseAnimation+1, n.stats.flags, this.animTime, n);
										}
										else {
											next = sprites[idx].remove(n);
										}
									}
								}
							}
							else {
								if(code != 54 && code != 55) {
									if(code == 127) {
										n.value -= 4;
										n.stats.state++;
										if(n.stats.state > 20) {
											next = sprites[14].remove(n);
										}
									}
									else {
										if(code == 126) {
											byte[] playerAnim = this.player.actor.table.data;
											int playerWidth = this.player.actor.frames[playerAnim[this.player.stats.dataOffset+0]].width;
											int heroOffsetX = 0;
											int heroOffsetY = 0;
											if((this.player.stats.flags&128) == 0) heroOffsetX = this.player.stats.offsetX+playerAnim[this.player.stats.dataOffset+4]+playerWidth/2; else
											heroOffsetX = this.player.stats.offsetX+(this.player.actor.mirrorWidth-playerWidth-playerAnim[this.player.stats.dataOffset+4])+playerWidth/2;
											heroOffsetY = this.player.stats.offsetY+playerAnim[this.player.stats.dataOffset+5]+15;
											n.key = this.player.key+(heroOffsetX<<1)+n.velX;
											n.value = (short) (this.player.value+(heroOffsetY<<1)+n.velY);
											n.velX += 8;
											n.velY -= 8;
											n.stats.state++;
											if(n.stats.state > 15) {
												next = sprites[14].remove(n);
											}
										}
										else {
											if(code >= 2 && code < 6) {
												this.updateEnemy(idx, code, n);
											}
											else {
												if(code == 100) {
													this.setAnimation(n.stats.baseAnimation, n.stats.flags, this.animTime, n);
													int triggerWidth = n.actor.mirrorWidth;
													triggerWidth--;
													triggerWidth--;
													if((n.stats.flags&128) == 0) this.pointX = n.stats.left+1; else
													this.pointX = n.stats.left+(1+triggerWidth*2)/2;
													this.pointY = n.stats.top+1;
													int triggerDx = Math.abs(this.gameState.heroX-this.pointX+30);
													int triggerDy = Math.abs(this.gameState.heroY-this.pointY);
													if(n.stats.state == 0 && triggerDx < 50 && triggerDy < 30 && (this.playerProbe.groundFlags>>3&1) != 0) {
														n.stats.state = 1;
														int triggerVariant = n.stats.animation&127;
														this.gameState.eventId = triggerVariant+1;
														{
															if(this.gameState.difficulty != 0 && (n.stats.animation&127) < 10) {
																this.gameState.eventId = 0;
															} else {
																this.tutorialStep = 0;
															}
														}
													}
												}
												else {
													if(code == 101) {
														this.setAnimation(n.stats.baseAnimation, n.stats.flags, this.animTime, n);
														int exitWidth = n.actor.mirrorWidth;
														exitWidth--;
														exitWidth--;
														if((n.stats.flags&128) == 0) this.pointX = n.stats.left+1; else
														this.pointX = n.stats.left+(1+exitWidth*2)/2;
														this.pointY = n.stats.top+1;
														int exitDx = Math.abs(this.gameState.heroX-this.pointX+30);
														int exitDy = Math.abs(this.gameState.heroY-this.pointY);
														if(n.stats.state == 0 && exitDx < 80 && exitDy < 30 && (this.playerProbe.groundFlags>>3&1) != 0) {
															n.stats.state = 1;
															int exitIndex = -1;
															int exitVariant = n.stats.animation&127;
															{
																if(exitVariant == 0) {
																	this.gameState.eventId = 101;
																	exitIndex = 0;
																} else {
																	if(exitVariant == 2) {
																		this.gameState.eventId = 103;
																		exitIndex = 2;
																	} else {
																		if(exitVariant == 4) {
																			this.gameState.eventId = 105;
																			exitIndex = 3;
																		} else {
																			if(exitVariant == 5) {
																				this.gameState.eventId = 106;
																				exitIndex = 4;
																			}
																		}
																	}
																}
															}
															if(exitIndex != -1) {
																this.midlet.music.playSound(15, 1);
															}
														}
													}
												}
											}
										}
									}
								}
								else {
									next = this.processSpecialActor(idx, code, n);
								}
							}
						}
					}
				}
			}
		}
		return next;
	}
	private void updateSprites() {
		ListNode n = null;
		for(int idx = 4; idx < 15; idx++) {
			if(sprites[idx].head == null) continue;
			n = sprites[idx].head;
			int offset = 0;
			offset = sprites[idx].count-5;
			if(offset < 0) offset = 0;
			while((offset--) > 0 && n != null) n = n.next;
			while(n != null) {
				int code = n.flags;
				code&=127;
				if(code != 0) {
					n = this.updateActor(idx, n);
				}
				if(n != null) n = n.next;
			}
		}
	}

    private void moveAndCollide(ListNode node, KeyState probe) {
        short frameWidth = node.actor.frames[0].width;
        short frameHeight = node.actor.frames[0].height;

        // Sprite-specific x offset of the body inside the sprite box
        int bodyOffsetX = 20;
        // Sprite-specific y offset of the body inside the sprite box
        int bodyOffsetY = 22;

        if (node.actor == soldierSprites[0]) {
            bodyOffsetX = 15;
            bodyOffsetY = 23;
        } else if (node.actor == soldierSprites[1]) {
            bodyOffsetX = 14;
            bodyOffsetY = 23;
        } else if (node.actor == soldierSprites[2]) {
            bodyOffsetX = 18;
            bodyOffsetY = 22;
        }

        short spriteWidth = node.actor.mirrorWidth;
        int mirroredOffsetX = spriteWidth - frameWidth - bodyOffsetX;

        // 1 = landed on the floor, 2 = hit the ceiling
        int verticalHit = 0;
        // 1 = blocked on the right, 2 = blocked on the left
        int wallHit = 0;

        int footX = node.stats.left + spriteWidth / 2;

        int actorLeft;
        if ((node.stats.flags & 0x80) == 0) {
            actorLeft = node.stats.left + bodyOffsetX;
        } else {
            actorLeft = node.stats.left + mirroredOffsetX;
        }
        int actorRight = actorLeft + frameWidth;

        probe.cellX = probe.velocityX >> 9;
        probe.cellY = probe.velocityY >> 9;

        // Resolve vertical movement against ceiling and floor
        if (probe.velocityY != 0) {
            int leftCol = scrollX + footX - 4 >> 3;
            int rightCol = scrollX + footX + 4 >> 3;
            if (probe.velocityY < 0) {
                int headY = node.stats.top + bodyOffsetY;
                int dist = 0;
                int row = scrollY + headY - 8 >> 3;
                while (dist >= probe.velocityY + 1100 >> 9) {
                    int leftTile = collisionMap[leftCol + (row << 9)];
                    int rightTile = collisionMap[rightCol + (row << 9)];
                    if (leftTile < 0) {
                        leftTile += 256;
                    }
                    if (rightTile < 0) {
                        rightTile += 256;
                    }
                    if (leftTile > 0 && leftTile < 128 || leftTile >= 160 && leftTile < 176
                            || rightTile > 0 && rightTile < 128 || rightTile >= 160 && rightTile < 176) {
                        probe.cellY = dist - (headY + scrollY & 7);
                        if (probe.cellY < probe.velocityY >> 8) {
                            probe.cellY = probe.velocityY >> 8;
                        }
                        node.value += probe.cellY << 1;
                        verticalHit = 2;
                        break;
                    }
                    dist -= 8;
                    row--;
                }
            } else {
                int feetY = node.stats.top + bodyOffsetY + frameHeight;
                int dist = 0;
                int row = scrollY + feetY >> 3;
                while (dist <= probe.velocityY + 1100 >> 9) {
                    int leftTile = collisionMap[leftCol + (row << 9)];
                    int rightTile = collisionMap[rightCol + (row << 9)];
                    if (leftTile < 0) {
                        leftTile += 256;
                    }
                    if (rightTile < 0) {
                        rightTile += 256;
                    }
                    if (leftTile > 0 && leftTile < 128 || leftTile >= 176
                            || rightTile > 0 && rightTile < 128 || rightTile >= 176) {
                        probe.cellY = dist - (feetY + scrollY & 7) + 4;
                        node.value += probe.cellY << 1;
                        verticalHit = 1;
                        break;
                    }
                    dist += 8;
                    row++;
                }
            }
        }

        int topY = node.stats.top + bodyOffsetY;
        int bodyHeight = frameHeight - 6;
        if (bodyHeight < 0) {
            bodyHeight = 0;
        }
        int bottomRow = scrollY + topY + bodyHeight >> 3;

        // Resolve horizontal movement at half speed
        if (probe.velocityX > 0) {
            int tile = 0;
            int height = bodyHeight;
            int col = scrollX + actorRight + (probe.velocityX >> 10) >> 3;
            int row = bottomRow;
            while (tile == 0 && height >= 0) {
                if ((tile = collisionMap[col + (row << 9)]) < 0) {
                    tile += 256;
                }
                if (tile >= 128 && tile < 144 || tile >= 160) {
                    tile = 0;
                }
                height -= 8;
                row--;
            }
            if (tile > 0) {
                probe.cellX = scrollX + actorRight + (probe.velocityX >> 10) & 7;
                node.key -= probe.cellX - 1 - (probe.velocityX >> 10) << 1;
                probe.velocityX = 0;
                wallHit = 1;
            }
        } else if (probe.velocityX < 0) {
            int tile = 0;
            int height = bodyHeight;
            int col = scrollX + actorLeft + (probe.velocityX >> 10) >> 3;
            int row = bottomRow;
            while (tile == 0 && height >= 0) {
                if ((tile = collisionMap[col + (row << 9)]) < 0) {
                    tile += 256;
                }
                if (tile >= 144) {
                    tile = 0;
                }
                height -= 8;
                row--;
            }
            if (tile > 0) {
                probe.cellX = 8 - (scrollX + actorLeft + (probe.velocityX >> 10) & 7);
                node.key += probe.cellX - 1 + (probe.velocityX >> 10) << 1;
                probe.velocityX = 0;
                wallHit = 2;
            }
        }

        // Resolve horizontal movement at full speed
        if (probe.velocityX > 0) {
            int tile = 0;
            int height = bodyHeight;
            int col = scrollX + actorRight + (probe.velocityX >> 9) >> 3;
            int row = bottomRow;
            while (tile == 0 && height >= 0) {
                if ((tile = collisionMap[col + (row << 9)]) < 0) {
                    tile += 256;
                }
                if (tile >= 128 && tile < 144 || tile >= 160) {
                    tile = 0;
                }
                height -= 8;
                row--;
            }
            if (tile > 0) {
                probe.cellX = scrollX + actorRight + (probe.velocityX >> 9) & 7;
                node.key -= probe.cellX - 1 - (probe.velocityX >> 9) << 1;
                probe.velocityX = 0;
                wallHit = 1;
            }
        } else if (probe.velocityX < 0) {
            int tile = 0;
            int height = bodyHeight;
            int col = scrollX + actorLeft + (probe.velocityX >> 9) >> 3;
            int row = bottomRow;
            while (tile == 0 && height >= 0) {
                if ((tile = collisionMap[col + (row << 9)]) < 0) {
                    tile += 256;
                }
                if (tile >= 144) {
                    tile = 0;
                }
                height -= 8;
                row--;
            }
            if (tile > 0) {
                probe.cellX = 8 - (scrollX + actorLeft + (probe.velocityX >> 9) & 7);
                node.key += probe.cellX - 1 + (probe.velocityX >> 9) << 1;
                probe.velocityX = 0;
                wallHit = 2;
            }
        } else if (wallHit == 0) {
            // Standing still: push out of any wall overlapping the body
            int tile = 0;
            int height = bodyHeight;
            int col = scrollX + actorRight >> 3;
            int row = bottomRow;
            while (tile == 0 && height >= 0) {
                if ((tile = collisionMap[col + (row << 9)]) < 0) {
                    tile += 256;
                }
                if (tile >= 128 && tile < 144 || tile >= 160) {
                    tile = 0;
                }
                height -= 8;
                row--;
            }
            if (tile > 0) {
                probe.cellX = scrollX + actorRight & 7;
                node.key -= probe.cellX - 1 - (probe.velocityX >> 9) << 1;
                probe.velocityX = 0;
            }

            tile = 0;
            height = bodyHeight;
            col = scrollX + actorLeft >> 3;
            row = bottomRow;
            while (tile == 0 && height >= 0) {
                if ((tile = collisionMap[col + (row << 9)]) < 0) {
                    tile += 256;
                }
                if (tile >= 144) {
                    tile = 0;
                }
                height -= 8;
                row--;
            }
            if (tile != 0) {
                tile = 1;
            }
            if (tile > 0) {
                probe.cellX = 8 - (scrollX + actorLeft & 7);
                node.key += probe.cellX - 1 + (probe.velocityX >> 9) << 1;
                probe.velocityX = 0;
            }
        }

        // Floor probes below the feet, one bit each
        int centerX = node.stats.left + spriteWidth / 2;
        int feetY = node.stats.top + bodyOffsetY + frameHeight;
        probe.groundFlags = 0;
        int feetRow = scrollY + feetY >> 3 << 9;
        int hitX = scrollX + centerX;
        int tile;
        int solid;

        if ((tile = collisionMap[(hitX - 32 >> 3) + feetRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        if (solid != 0) {
            if ((tile = collisionMap[(hitX - 24 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        if (solid != 0) {
            if ((tile = collisionMap[(hitX - 40 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        probe.groundFlags += solid << 5;

        if ((tile = collisionMap[(hitX - 16 >> 3) + feetRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        if (solid != 0) {
            if ((tile = collisionMap[(hitX - 8 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        probe.groundFlags += solid << 4;

        if ((tile = collisionMap[(hitX - 4 >> 3) + feetRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        if (solid == 0) {
            if ((tile = collisionMap[(hitX + 4 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        if (verticalHit == 1) {
            solid = 1;
        }
        probe.groundFlags += solid << 3;

        if ((tile = collisionMap[(hitX + 8 >> 3) + feetRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        if (solid != 0) {
            if ((tile = collisionMap[(hitX + 16 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        probe.groundFlags += solid << 2;

        if ((tile = collisionMap[(hitX + 24 >> 3) + feetRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        if (solid != 0) {
            if ((tile = collisionMap[(hitX + 32 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        if (solid != 0) {
            if ((tile = collisionMap[(hitX + 40 >> 3) + feetRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && (tile < 128 || tile >= 176) ? 1 : 0;
        }
        probe.groundFlags += solid << 1;

        // Ceiling probes above the head
        probe.ceilingFlags = 0;
        int headRow = scrollY + topY >> 3 << 9;

        if ((tile = collisionMap[(hitX - 12 >> 3) + headRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && tile < 128 || tile >= 160 && tile < 176 ? 1 : 0;
        probe.ceilingFlags += solid << 4;

        if ((tile = collisionMap[(hitX - 4 >> 3) + headRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && tile < 128 || tile >= 160 && tile < 176 ? 1 : 0;
        if (solid == 0) {
            if ((tile = collisionMap[(hitX + 4 >> 3) + headRow]) < 0) {
                tile += 256;
            }
            solid = tile > 0 && tile < 128 || tile >= 160 && tile < 176 ? 1 : 0;
        }
        if (verticalHit == 2) {
            solid = 1;
        }
        probe.ceilingFlags += solid << 3;

        if ((tile = collisionMap[(hitX + 12 >> 3) + headRow]) < 0) {
            tile += 256;
        }
        solid = tile > 0 && tile < 128 || tile >= 160 && tile < 176 ? 1 : 0;
        probe.ceilingFlags += solid << 2;

        // Wall probes along the body height, left to right
        probe.wallFlags = 0;

        int hit = 0;
        int height = bodyHeight;
        int col = scrollX + actorLeft - 24 >> 3;
        int farCol = scrollX + actorLeft - 32 >> 3;
        int row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 144) {
                hit = 0;
            }
            if (hit == 0 && (hit = collisionMap[farCol + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 144) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        probe.wallFlags += hit << 7;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorLeft - 16 >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 144) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        probe.wallFlags += hit << 6;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorLeft - 8 >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 144) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        probe.wallFlags += hit << 5;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorLeft >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 144) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        if (wallHit == 2) {
            hit = 1;
        }
        probe.wallFlags += hit << 4;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorRight >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 128 && hit < 144 || hit >= 160) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        if (wallHit == 1) {
            hit = 1;
        }
        probe.wallFlags += hit << 3;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorRight + 8 >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 128 && hit < 144 || hit >= 160) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        probe.wallFlags += hit << 2;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorRight + 16 >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 128 && hit < 144 || hit >= 160) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        probe.wallFlags += hit << 1;

        hit = 0;
        height = bodyHeight;
        col = scrollX + actorRight + 24 >> 3;
        farCol = scrollX + actorRight + 32 >> 3;
        row = bottomRow;
        while (hit == 0 && height >= 0) {
            if ((hit = collisionMap[col + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 128 && hit < 144 || hit >= 160) {
                hit = 0;
            }
            if (hit == 0 && (hit = collisionMap[farCol + (row << 9)]) < 0) {
                hit += 256;
            }
            if (hit >= 128 && hit < 144 || hit >= 160) {
                hit = 0;
            }
            height -= 8;
            row--;
        }
        if (hit != 0) {
            hit = 1;
        }
        probe.wallFlags += hit << 0;

        // The player is pushed out of walls in steps of one tile
        if (probe == playerProbe) {
            if ((player.stats.flags & 0x80) != 0) {
                do {
                    hit = 0;
                    height = bodyHeight;
                    col = scrollX + actorLeft + 8 >> 3;
                    row = bottomRow;
                    while (hit == 0 && height >= 0) {
                        if ((hit = collisionMap[col + (row << 9)]) < 0) {
                            hit += 256;
                        }
                        if (hit >= 144) {
                            hit = 0;
                        }
                        height -= 8;
                        row--;
                    }
                    if (hit != 0) {
                        node.key += 16;
                        actorLeft += 8;
                    }
                } while (hit != 0);
            }

            if ((player.stats.flags & 0x80) == 0) {
                do {
                    hit = 0;
                    height = bodyHeight;
                    col = scrollX + actorRight - 8 >> 3;
                    row = bottomRow;
                    while (hit == 0 && height >= 0) {
                        if ((hit = collisionMap[col + (row << 9)]) < 0) {
                            hit += 256;
                        }
                        if (hit >= 128 && hit < 144 || hit >= 160) {
                            hit = 0;
                        }
                        height -= 8;
                        row--;
                    }
                    if (hit != 0) {
                        node.key -= 16;
                        actorRight -= 8;
                    }
                } while (hit != 0);
            }
        }
    }

  // The hero is thrown away from the attacker and turns to face it; bit 7 of the direction pushes him to the left.
  private void knockBack(int direction, boolean strong)
  {
    this.player.stats.flags = (byte)((this.player.stats.flags & 127) | ((direction & 128) ^ 128));
    this.gameState.velocityX = strong ? 3500 : 2500;
    if ((direction & 128) != 0) {
      this.gameState.velocityX = -this.gameState.velocityX;
    }
    this.gameState.velocityY = strong ? -4000 : -2500;
    this.player.value -= 8;
    setAnimation(53, this.player.stats.flags, this.animTime, this.player);
  }
  
  // The attacker's current frame hits when its hit point (dx, dy; a frame with neither does not hit) lies
  // inside the target's current frame as drawn, give or take range pixels up and down.
  private boolean collides(ListNode attacker, ListNode target, int range)
  {
    byte[] data = attacker.actor.table.data;
    SpriteFrame hit = attacker.actor.frames[data[attacker.stats.dataOffset]];
    if ((hit.dx == 0) && (hit.dy == 0)) {
      return false;
    }
    int hitX = attacker.stats.left + data[attacker.stats.dataOffset + 4] + hit.dx;
    if ((attacker.stats.flags & 128) != 0) {
      hitX = attacker.stats.left + attacker.actor.mirrorWidth - data[attacker.stats.dataOffset + 4] - hit.dx;
    }
    int hitY = attacker.stats.top + data[attacker.stats.dataOffset + 5] + hit.dy;
    byte[] body = target.actor.table.data;
    SpriteFrame frame = target.actor.frames[body[target.stats.dataOffset]];
    int left = target.stats.left + body[target.stats.dataOffset + 4];
    if ((target.stats.flags & 128) != 0) {
      left = target.stats.left + target.actor.mirrorWidth - frame.width - body[target.stats.dataOffset + 4];
    }
    int top = target.stats.top + body[target.stats.dataOffset + 5];
    return (hitX >= left) && (hitX < left + frame.width) && (hitY > top - range) && (hitY < top + frame.height + range);
  }
  
  // The dialogue scripts, one a line (UTF-8): the lines of each dialogue in turn; dialogue 15 is the tutorial's.
  private void loadTexts()
  {
    this.dialogueTexts = new String[this.dialogueLineCounts.length][];
    this.tutorialTexts = new String[1][];
    try
    {
      InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/tx"), "UTF-8");
      StringBuffer line = new StringBuffer();
      for (int i = 0; i < this.dialogueLineCounts.length; i++)
      {
        String[] lines = new String[this.dialogueLineCounts[i]];
        for (int j = 0; j < lines.length; j++)
        {
          line.setLength(0);
          int c;
          while (((c = in.read()) >= 0) && (c != 10)) {
            line.append((char)c);
          }
          lines[j] = line.toString();
        }
        if (i == 15) {
          this.tutorialTexts[0] = lines;
        } else {
          this.dialogueTexts[i] = lines;
        }
      }
      in.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
