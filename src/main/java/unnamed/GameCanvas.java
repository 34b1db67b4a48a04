package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  public Main midlet;
  public int keyCode;
  private boolean doubleBuffered;
  private Image backBuffer;
  private Graphics graphics;
  public static int screenWidth;
  public static int screenHeight;
  public static int centerX;
  public static int centerY;
  private volatile Thread gameThread = null;
  public int frameDelay = 50;
  public static boolean hasExtendedSave = false;
  public static long currentTime;
  public long frameElapsed;
  public static boolean needsRedraw;
  public static int gameState2;
  public static int subState;
  public Menu menu;
  public static int counter = 0;
  public boolean soundEnabled = true;
  public int phase = 0;
  public int[] levelOffsets = new int[] { -98, 4100, 11200, 15700, 19950, 25300, 30900, 35000 };
  public int currentLevel = 0;
  public boolean loadingScreen = false;
  public int savedLevel = 0;
  public int elapsedTicks = 0;
  public boolean isGameOver = false;
  public boolean isPaused = false;
  public int bonusScore;
  public int[] levelStartX = new int[] { 0, 264, 704, 965, 1249, 1561, 1934 };
  public int[] levelWidths = new int[] { 284, 460, 300, 304, 355, 395, 94 };
  public Image backgroundImage;
  public Image background;
  public Image[] horizonImages;
  public NodeList.Actor[] knightSprites;
  public NodeList.Actor[] enemies;
  public NodeList.Actor[] coins;
  public NodeList.Actor hero;
  public NodeList.Actor coinSprite;
  public NodeList.Actor bullet;
  public NodeList.Actor[] nodeSprites;
  public NodeList.Actor boss;
  public NodeList.Actor saSprite;
  public NodeList.Actor[] items;
  public NodeList.Actor portal;
  public NodeList.Actor doorSprite;
  public NodeList.Actor[] cloudSprites;
  public NodeList.Actor[] sprites2;
  public NodeList.Actor diSprite;
  public NodeList.Actor flagSprite;
  public int[] parallaxScale = new int[] { 8740, 8886, 8908 };
  public int[] difficultyLevels = new int[] { 1, 2, 5 };
  public byte[] collisionMap = new byte[32768];
  public NodeList.ListNode[] actors;
  public boolean gameOver = false;
  public int groundY = 80;
  public long lastTickTime;
  public int bonusCount = 0;
  public int altColorScheme = 2;
  public int keyCodeB = 3;
  public int keyFire = 23;
  public int keyLeft = 52;
  public int keyRight = 54;
  public int keyUp = 50;
  public int keyDown = 56;
  public int frameSitA = 49;
  public int frameWalkA = 51;
  public int frameHitA = 55;
  public int keyStar = 42;
  public int frameDownA = 57;
  public int frameRiseA = 35;
  public int offsetX;
  public int offsetY;
  public int cameraX;
  public int cameraY;
  public int hudX = 65;
  public int hudY = 10;
  public int barY = 88;
  public int fightX = 63;
  public int fightY = 2;
  public Image[] digitImages;
  public int barMax = 332;
  public int levelTimer = 50;
  public long lastTime = 0L;
  public short[] lineWidths = new short[10];
  public String currentText;
  public int hitCount;
  public boolean dialogEnded = false;
  public boolean comboReset = false;
  public String[][] dialogueTexts;
  public String[][] menuItemsB;
  public byte[] animFrames = new byte[] { 2, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 12, 1, 1 };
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
  public static String recordPrefix = "ihateguns";
  public int bonusCollected;
  public boolean isPaused2 = false;
  public NodeList.ListNode player;
  public int cameraX2;
  public int cameraY2;
  public int[] actionFlags = new int[14];
  public int idx9 = 13;
  public int idxJumpLow = 12;
  public int idx3 = 11;
  public int idx1 = 10;
  public int idxLeftSide = 9;
  public int idx7 = 8;
  public int idxAir = 7;
  public int idxCrouch = 6;
  public int idxLeft = 5;
  public int idxRight = 4;
  public GameCanvas.KeyState keyState = new GameCanvas.KeyState();
  public GameCanvas.KeyState motion = new GameCanvas.KeyState();
  public byte[] saveData;
  public boolean blocked;
  public boolean frozen;
  public boolean isBossLevel;
  public boolean isTimedLevel;
  public boolean isBossLevel2;
  public static BitmapFont musicPlayer = new BitmapFont();
  public static BitmapFont bigText = new BitmapFont();
  public int lives;
  public static NodeList[] sprites = new NodeList[16];
  public int cameraY3;
  public int scrollX;
  public int scrollY;
  public Main.PlayerStats gameState;
  
  public GameCanvas(Main paramMain)
  {
    this.midlet = paramMain;
    setFullScreenMode(true);
    screenWidth = queryWidth();
    screenHeight = queryHeight();
    this.doubleBuffered = queryDoubleBuffered();
    if (!this.doubleBuffered)
    {
      this.backBuffer = Image.createImage(screenWidth, screenHeight);
      this.graphics = this.backBuffer.getGraphics();
    }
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
  
  private synchronized void startGameThread()
  {
    if (this.gameThread == null)
    {
      this.gameThread = new Thread(this);
      this.gameThread.start();
    }
  }
  
  public final synchronized void stopGameThread()
  {
    this.gameThread = null;
  }
  
  public final synchronized void paint(Graphics screen)
  {
    if (!needsRedraw) {
      return;
    }
    if (this.doubleBuffered) {
      paintState(screen);
    } else {
      this.graphics.setClip(0, 0, screenWidth, screenHeight);
      paintState(this.graphics);
      screen.drawImage(this.backBuffer, 0, 0, 20);
    }
    needsRedraw = false;
  }
  
  public static class KeyState
  {
    public int cellX;
    public int cellY;
    public int keyUp;
    public int keyDown;
    public int hitSides;
    public int keyFire;
    public int contactSides;
  }
  
  public final synchronized void keyReleased(int key)
  {
    this.keyCode = 0;
    int abs = Math.abs(key);
    // the diagonal jump keys clear both a direction and the jump flag
    if (key == this.frameSitA)
    {
      this.actionFlags[this.idxLeft] = 0;
      this.actionFlags[this.idxAir] = 0;
      this.actionFlags[this.idx1] = 0;
    }
    else if (key == this.frameWalkA)
    {
      this.actionFlags[this.idxRight] = 0;
      this.actionFlags[this.idxAir] = 0;
      this.actionFlags[this.idx3] = 0;
    }
    else if ((key == this.keyLeft) || (abs == 3))
    {
      this.actionFlags[this.idxLeft] = 0;
    }
    else if ((key == this.keyRight) || (abs == 4))
    {
      this.actionFlags[this.idxRight] = 0;
    }
    else if ((key == this.keyUp) || (abs == 1))
    {
      this.actionFlags[this.idxAir] = 0;
    }
    else if ((key == this.keyDown) || (abs == 2))
    {
      this.actionFlags[this.idxCrouch] = 0;
    }
    else if (key == this.frameHitA)
    {
      this.actionFlags[this.idx7] = 0;
    }
    else if (key == this.keyStar)
    {
      this.actionFlags[this.idxLeftSide] = 0;
    }
    else if (key == this.frameDownA)
    {
      this.actionFlags[this.idx9] = 0;
    }
    else if (key == this.frameRiseA)
    {
      this.actionFlags[this.idxJumpLow] = 0;
    }
  }
  
  public final void hideNotify()
  {
    if (gameState2 == 4) {
      keyPressed(7);
    }
    this.keyCode = 0;
    stopGameThread();
  }
  
  public final void showNotify()
  {
    startGameThread();
  }
  
  public final void run()
  {
    Thread localThread = Thread.currentThread();
    while (localThread == this.gameThread)
    {
      currentTime = System.currentTimeMillis();
      updateGame();
      repaint();
      serviceRepaints();
      long l = System.currentTimeMillis() - currentTime;
      if (l < this.frameDelay) {
        synchronized (this)
        {
          try
          {
            Thread.sleep(this.frameDelay - l);
          }
          catch (InterruptedException localInterruptedException)
          {
            localInterruptedException.printStackTrace();
          }
        }
      } else {
        Thread.yield();
      }
    }
  }
  
  private void loadGame()
  {
    try
    {
      RecordStore localRecordStore = RecordStore.openRecordStore(recordPrefix + "save", false);
      byte[] arrayOfByte = localRecordStore.getRecord(1);
      DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(arrayOfByte, 0, arrayOfByte.length));
      this.midlet.music.enabled = localDataInputStream.readBoolean();
      this.midlet.music.volume = localDataInputStream.readInt();
      hasExtendedSave = localDataInputStream.readBoolean();
      this.phase = localDataInputStream.readInt();
      this.soundEnabled = localDataInputStream.readBoolean();
      this.keyLeft = localDataInputStream.readUnsignedShort();
      this.keyRight = localDataInputStream.readUnsignedShort();
      this.keyUp = localDataInputStream.readUnsignedShort();
      this.keyDown = localDataInputStream.readUnsignedShort();
      this.frameSitA = localDataInputStream.readUnsignedShort();
      this.frameWalkA = localDataInputStream.readUnsignedShort();
      this.frameHitA = localDataInputStream.readUnsignedShort();
      this.keyStar = localDataInputStream.readUnsignedShort();
      this.frameDownA = localDataInputStream.readUnsignedShort();
      this.frameRiseA = localDataInputStream.readUnsignedShort();
      if (hasExtendedSave)
      {
        this.currentLevel = localDataInputStream.readInt();
        this.gameState.savedHealth = localDataInputStream.readInt();
        this.gameState.savedLives = localDataInputStream.readInt();
        this.gameState.savedCheckpoint = localDataInputStream.readInt();
        this.gameState.health = this.gameState.savedHealth;
        this.gameState.lives = this.gameState.savedLives;
        this.gameState.checkpoint = this.gameState.savedCheckpoint;
        this.gameState.loopCount = localDataInputStream.readInt();
        this.gameState.score = localDataInputStream.readInt();
        this.gameState.kills = localDataInputStream.readInt();
        this.gameState.hiScore = localDataInputStream.readInt();
        this.gameState.playTime = localDataInputStream.readInt();
        this.isPaused = true;
      }
      localDataInputStream.close();
      localRecordStore.closeRecordStore();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  public final void saveGame()
  {
    try
    {
      // the store is recreated so the save always sits in record 1
      String str = recordPrefix + "save";
      RecordStore localRecordStore = RecordStore.openRecordStore(str, true);
      localRecordStore.closeRecordStore();
      RecordStore.deleteRecordStore(str);
      localRecordStore = RecordStore.openRecordStore(str, true);
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream;
      (localDataOutputStream = new DataOutputStream(localByteArrayOutputStream)).writeBoolean(this.midlet.music.enabled);
      localDataOutputStream.writeInt(this.midlet.music.volume);
      localDataOutputStream.writeBoolean(hasExtendedSave);
      localDataOutputStream.writeInt(this.phase);
      localDataOutputStream.writeBoolean(this.soundEnabled);
      localDataOutputStream.writeShort(this.keyLeft);
      localDataOutputStream.writeShort(this.keyRight);
      localDataOutputStream.writeShort(this.keyUp);
      localDataOutputStream.writeShort(this.keyDown);
      localDataOutputStream.writeShort(this.frameSitA);
      localDataOutputStream.writeShort(this.frameWalkA);
      localDataOutputStream.writeShort(this.frameHitA);
      localDataOutputStream.writeShort(this.keyStar);
      localDataOutputStream.writeShort(this.frameDownA);
      localDataOutputStream.writeShort(this.frameRiseA);
      if (hasExtendedSave)
      {
        localDataOutputStream.writeInt(this.currentLevel);
        localDataOutputStream.writeInt(this.gameState.health);
        localDataOutputStream.writeInt(this.gameState.lives);
        localDataOutputStream.writeInt(this.gameState.checkpoint);
        localDataOutputStream.writeInt(this.gameState.loopCount);
        localDataOutputStream.writeInt(this.gameState.score + this.gameState.levelScore);
        localDataOutputStream.writeInt(this.gameState.kills + this.gameState.levelKills);
        localDataOutputStream.writeInt(this.gameState.hiScore);
        localDataOutputStream.writeInt(this.gameState.playTime);
      }
      localDataOutputStream.flush();
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      localByteArrayOutputStream.close();
      localDataOutputStream.close();
      localRecordStore.closeRecordStore();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  public final void restartGame()
  {
    this.currentLevel = 0;
    this.gameState.loopCount = 0;
    startNewGame();
  }
  
  public final void advanceLevel()
  {
    this.midlet.music.stopSound();
    this.bonusCollected = 0;
    hasExtendedSave = false;
    this.isTimedLevel = false;
    this.isBossLevel2 = false;
    if (!this.isGameOver)
    {
      this.blocked = false;
      this.isBossLevel = false;
      this.gameState.introTimer = 0;
      this.frozen = false;
      this.gameState.resetForLevel();
      int i = this.gameState.savedCheckpoint;
      this.gameState.savedCheckpoint = 0;
      this.background = null;
      loadLevel();
      this.gameState.savedCheckpoint = i;
    }
    else
    {
      setTimeBase(this.savedLevel);
      this.lastTime = (System.currentTimeMillis() - this.elapsedTicks);
    }
    this.isGameOver = false;
    this.loadingScreen = false;
    subState = 1;
    setState(4);
  }
  
  public final void startNewGame()
  {
    this.midlet.music.stopSound();
    this.bonusCollected = 0;
    this.gameState.reset();
    this.isPaused = false;
    hasExtendedSave = false;
    this.blocked = false;
    this.isBossLevel = false;
    this.isTimedLevel = false;
    this.isBossLevel2 = false;
    if ((this.currentLevel == 0) && (this.gameState.loopCount != 0))
    {
      this.gameState.introTimer = 150;
      this.frozen = true;
    }
    else
    {
      this.gameState.introTimer = 0;
      this.frozen = false;
    }
    this.background = null;
    loadLevel();
    if (this.frozen) {
      this.midlet.music.playSound(15, 1);
    }
    this.loadingScreen = false;
    subState = 1;
    setState(4);
  }
  
  private void loadLevel()
  {
    if (this.currentLevel > this.phase) {
      this.phase = (this.currentLevel == 6 ? 5 : this.currentLevel);
    }
    this.gameState.velX = 0;
    this.gameState.velY = 0;
    this.gameState.pushX = 0;
    this.gameState.pushY = 0;
    this.cameraX = 0;
    this.cameraY = 0;
    // the vertical position survives the reload while a checkpoint value is set
    short s1 = 0;
    if (this.gameState.savedCheckpoint != 0) {
      s1 = sprites[12].head.y;
    }
    loadResources();
    sprites[12].head.x = this.levelOffsets[0];
    if (this.currentLevel == 3)
    {
      sprites[12].head.x = 250;
      sprites[12].head.y = 8200;
    }
    else if (this.currentLevel == 5)
    {
      sprites[12].head.x = 340;
      sprites[12].head.y = 8250;
    }
    else if ((this.currentLevel == 4) || (this.currentLevel == 6))
    {
      sprites[12].head.x += 48;
    }
    if (this.gameState.savedCheckpoint != 0) {
      sprites[12].head.y = s1;
    }
    clampScroll(0, 0);
  }
  
}
