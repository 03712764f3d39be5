/*
 * Holds the state of a game canvas built on GameCanvasBase as fields with starting values; the
 * constructor only passes the MIDlet up and stores a new MidiPlayer in soundManager. Static fields
 * such as score, stage, paused, gameOver, timer and lastKey exist once for the whole program, so
 * each instance sees the last values written, while instance fields start over with every new
 * object. Instance initializers run in declaration order, after GameCanvasBase's constructor and
 * before the rest of this one, which the derived fields below depend on.
 */
import app.game.GameCanvasBase;
import app.audio.MidiPlayer;

import javax.microedition.midlet.MIDlet;

public abstract class GameBase extends GameCanvasBase {
	public static final String RESOURCE_PATH = "/png/240x320.jAni";
	/**
	 * A compile-time constant, 3 * 10 = 30.
	 */
	static final int MAX_LEVEL_FRAMES = 3 * 10;
	static final int SOME_LIMIT = 5;
	/**
	 * Replaced on every GameBase construction, so all instances share the MidiPlayer made last.
	 */
	public static MidiPlayer soundManager;

	public static int score = 0;
	public static int frameRate = 100;
	static int[] tiles;
	public static int lastKey = -1;
  byte unusedE = 0x5e;
	public static int stage = 0;
	public static boolean paused = false;
	public static boolean gameOver = false;
	public static int timer = 0;

	public static boolean soundOn = false;

	/**
	 * KEY_STOP_TEXT, KEY_STOP and KEY_MENU are compile-time String constants, so equal literals
	 * elsewhere refer to the same interned object.
	 */
	static final String KEY_STOP_TEXT = "gunmaxstagenm";
	static final String KEY_STOP = "keystop";
	static final String KEY_MENU = "keymenu";
	public boolean flagA = false;
	/**
	 * message, cutsceneText, statusText, hintText and codeBuffer start as empty strings rather
	 * than null; debugText has no initializer and starts null.
	 */
	public String message = "";

	public byte mode = 0;

  boolean introDone = false;
  int unusedM = 0;
	int comboBonus = 0;
	int comboStep = 0;
  int hitBonus = 0;
	int bonusLeft = 0;
	int bonusStep = 1;
	int bonusTimer = 0;
	SpriteData player;

	byte stepCounter;
	byte cursorLevel = 0;
	BoardGenerator menu;

	int comboTotal = 0;
	int comboMax = 1;
	int comboHits = 2;
	int comboLimit = 3;
	int comboRate = 2;
	int comboRate2 = 0;

	boolean wonLevel = false;
	boolean cutscenePlaying = false;
	String cutsceneText = "";
	int cutsceneStep = 0;
  int unusedB = 0;

	int maxHp = 6;
	int hpLeft = 2;
	int hpStep = 1;
  int unusedD = 0;

	boolean hasMap = false;
	boolean hasBomb = false;
	int bombTimer = 0;
	boolean hasShield = false;
	boolean hasWeapon = false;
	boolean isSelected = false;
	boolean isCursorOn = false;
	byte[] saveBuffer = new byte[15];
	boolean isDone = false;
  
	byte moveDir = 0;
	byte speed = 1;
	short[] foregroundTiles;
	int curTile = 0;
	int tileOffset = 0;
	/**
	 * activeIndex here and cursorIndex, cursorMax, lastHitId, bossTimer, focus, firstDir and
	 * selectedStage below start at -1, a value no array index takes, unlike the 0 default.
	 */
	int activeIndex = -1;
	int menuIndex = 0;
	int menuCount = 0;
	int menuTimer = 0;
	boolean menuOpen = false;
	byte stepMin = 10;
	byte stepMax = 20;
	byte stepIndex = 0;
	int frameIndex = 0;
	int frameTotal = 0;
	boolean frameReady = false;
	int[] frameTable;
	String[] textLines;
	int textIndex = 0;
	int textCount;
	int  unusedF = 5;
	String[] hintLines;
	int bossFrame = 0;
	int bossStep = 3;
	boolean bossAttack = false;
	byte difficulty = 1;
	byte bossDir = 1;
	int bulletCount = 0;
	int spawnDelay = 0;
	/**
	 * Five entries of 20; a byte holds at most 127, and an increment past that wraps to -128.
	 */
	byte[] weaponAmmo = { 20, 20, 20, 20, 20 };
	int lastSpawn = 0;
	int nextSpawn = 0;
	int nextEnemy = 0;
	int enemyCount = 0;
	int extraCount = 0;
	int extraTimer = 0;
	int extraMax = 0;
	int itemCount = 0;
	int itemSpawnTimer = 0;
	int itemMax = 0;
	String statusText = "";
	String hintText = "";
	byte hintStep = 0;
	boolean hintShown = false;
	int hintTimer = 0;
	boolean hintDone = false;
	int hintMax = 5;
	/**
	 * walkFrames and jumpFrames have ten entries each, so indices run 0 to 9.
	 */
	byte[] walkFrames =  { 12, 12, 12, 8, 8, 8, 6, 6, 6, 6 };
	byte[] jumpFrames =  { 12, 12, 12, 12, 12, 12, 8, 8, 8, 8 };
	int keyCount = 0;
	int keyTimer = 0;
	int keyMax = 120;
	int comboTimer2 = 0;
	long startTime = 0;
	boolean flashing = false;
	byte flashStep = 0;
	boolean shaking = false;
	boolean damaged = false;
	byte deathStep = 0;
	int ammoLeft = 0;
	int reloadTimer = 0;
	boolean hasKey = false;
	boolean onGround = false;
	boolean shielded = false;
	int comboCount = 0;
	int lastHitId = -1;
	boolean bulletFired = false;
	int[] spawnCounts = new int[4];
	int pauseX = 0;
	int pauseY = 0;
	boolean isHit = false;
	int flashLimit = 19;
	boolean isAlive = false;
	int hitCount;
	boolean isGuarded = false;
	int[] enemyX;
	int[] enemyY;
	int[] enemyHp;
	int[] enemyState;
	short[] enemyData;
	boolean canMove = true;
	boolean jumping = false;
	int[] deltas = new int[2];
	
	PlatformLinkLauncher launcher;
	String[] helpTitles = { "客服資訊", "到Gamezone", "遊戲城" };
	String[] helpText = { "更多便宜好玩的遊戲，盡在Gamezone遊戲城！手機上網至http://wap.gamezone.example/m/index.jsp" };
	int helpSelection;
	boolean isRunning;
	/**
	 * ammoCounts, ammoLimits and flags further down have six entries each.
	 */
	int[] ammoCounts = new int[6];
	int[] ammoLimits = new int[6];
	int fontSize = 12;
	int cutsceneIndex;
	boolean cutsceneDone;
	/**
	 * emitters, actors, powerUps, enemyX and the other arrays without an initializer start null
	 * and must be created before they are indexed.
	 */
	Emitter[] emitters;
	int cutsceneMax = 100;
	int maxLives = 3;
	boolean isLocked = false;
	String[] startPass = { "start", "pass" };
	int[] enemyTimers;
	int[] enemyOffsets;
	boolean bossX = false;
	int[] levelMap = { 0, 1, 5, 0 };
	int bossTimer = -1;
	boolean bossSpawned = false;
	boolean bossActive;
	int[] ranks = new int[4];
  int bossHits = 0;
	int bossStepX = 0;
	int bossStepY = 0;
	int bossCounter = 0;
	boolean bossFlag = false;
	short[] bossData;
	
	int bossY = 50;
	/**
	 * scoreSteps and scoreDelays are parallel ten-entry tables; the last delay is 0.
	 */
	int[] scoreSteps = {1000, 2500, 4000, 5500, 7500, 9000, 11500, 14000, 17500, 21000};
	int[] scoreDelays = {500, 500, 500, 1000, 1000, 1000, 1000, 2000, 2000, 0};
	/**
	 * Each GameBase builds its own TypewriterText, whose constructor also creates a DrawContext.
	 */
	TypewriterText textBox = new TypewriterText();
	/**
	 * Computed per object from the static frameRate at construction: 1000 / 100 gives 10. A
	 * frameRate of 0 at that moment throws ArithmeticException, and later changes to frameRate do
	 * not reach this field.
	 */
	int frameDelay2 = 1000 / GameBase.frameRate;
	/**
	 * Ten entries, like scoreSteps, walkFrames, speedTable, hitDelays and weaponCosts.
	 */
	int[] frameCounts = {5, 5, 5, 4, 4, 4, 4, 3, 3, 3};
	
	long start2;
	int[] lastTimes = new int[2];
	long startedAt;
	short[] stageData;

  int collisionTimer;
  int[] lastPositions = new int[2];
  int offsetY = 20;
  int offsetX = 10;
  boolean isLoading = false;
  boolean isAnimating;
  int shotDelay = 12;
  int hintIndex = 0;
  /**
   * SOME_LIMIT is 5, so shotCount starts at 5 and stats below has 7 entries.
   */
  int shotCount = SOME_LIMIT;
  int[] weaponCosts = {15, 10, 10, 11, 12, 13, 14, 15, 10, 10};
  int[] stats = new int[SOME_LIMIT+2];
  boolean fadeFlag;
  /**
   * A hundred slots, each null until a Bullet is stored.
   */
  Bullet[] enemies = new Bullet[100];
  int cursorIndex = -1;
  int cursorMax = -1;
  Overlay overlay = new Overlay();
  short[] cursorData;
  int cursorStep = 2;
  int gridCols = 6;
  int gridRows = 6;
  int cameraIndex;
  /**
   * gridRows / 2 gives 3 entries. This works only because gridRows is declared above; Java rejects
   * an initializer that reads a later field by simple name.
   */
  int[] cameraOffsets = new int[gridRows / 2];
  int startFrame;
  int endFrame;
  boolean isTimed = false;
  
  int[] hitDelays = { 30, 60, 40, 50, 70, 80, 200, 200, 40, 150 };
  /**
   * Four entries, against ten in hitDelays above.
   */
  int[] pauseDelays = { 60, 90, 120, 180 };
  int perfectCount = 0;
  int killCount = 0;
  int missCount = 0;
  int levelTime;
  int[] ammo = new int[10];
  short[] ammoData;
  boolean musicOn;
  int gridOffset = 0;
  int gridTime;
  boolean isFading = false;
  int fadeLevel;
  int[] speedTable = new int[] { 5, 4, 3, 3, 4, 4, 3, 3, 2, 2 };
  /**
   * 6 by 6 with every Cell null until filled; cells further down is a separate array of the same
   * shape.
   */
  Cell[][] gridCells = new Cell[gridCols][gridRows];
  boolean isPaused2 = false;
  boolean isDying = false;
  int pauseCount = 5;
  int pauseTimer;
  int screenHeight = 240 + 50;
  int inputTimer;
  boolean waitingInput = false;
  short[] inputData;
  int phase = 0;
  int phaseTimer;
  
  boolean isCollided;
  boolean isUnlocked = false;
  boolean isPaused = false;
  int collisionIndex;
  int[] rects = new int[2];
  int shakeTimer = 0;
  int shakeIndex;
  short[] shakeData;
  int blinkCount = 0;
  int blinkTimer = 0;
  int blinkIndex;
  short[] blinkData;
  boolean isPlayingMusic = false;
  int[] hitFlags = new int[3];
  EntityInfo[] actors;
  EntityInfo[] actorPool;
  int bulletCount2;
  PlayerState[] effects;
  short[] effectData;
  int selectedStage = -1;
  short[] bonusData;
  int bonusIndex;
  int bonusDelay;
  /**
   * hitboxes and hurtboxes each hold 20 rows of four ints.
   */
  int[][] hitboxes = new int[20][4];
  int[][] hurtboxes = new int[20][4];
  int viewX;
  int viewY;
  int viewWidth;
  int viewHeight;
  int viewStep;
  int viewTimer;
  int viewIndex;
  long endedAt;
  int elapsed;
  int timeScore = 0;
  int[] positions = new int[2];
  int[] velocities = new int[2];
  short[] scoreData;
  /**
   * stageBonus, bonusTable and cooldownTable have nine entries, the same count as baseScores,
   * targetScores, bonusScores and bestTimes.
   */
  int[] stageBonus = { 0, 0, 0, 2500, 0, 0, 0, 3500, 5000 };
  int bonusPoints;
  int extraLives;
  int[] bonusTable = { 3000, 5000, 8000, 150, 300, 600, 0, 3500, 5000 };
  short[] tableData;
  int[] counters = new int[4];
  int[] cooldownTable = { 90, 120, 150, 180, 210, 240, 60, 300, 300 };
  long invincibleStart;
  boolean isInvincible = false;
  int invincibleTimer;
  short[] scratch = new short[9];
  long lastUpdate;
  int shakeCount = 0;
  int score2;
  int timeLeft;
  int bossPhase = 0;
  short[] soundData;
  boolean soundEffectOn;
  int soundIndex;
  int collisionCount = 0;
  int[] timers = new int[2];
  String debugText;
  short[] hudData;
  short[] hudFrames;
  int hudX;
  int[] flags = new int [6];

  int shakeX;
  boolean hudVisible;
  
  static int stateOverride = 0;
  /**
   * firstRun, firstScreen, slot and stageIndex are static, so they outlive any one GameBase
   * object.
   */
  static boolean firstRun = false;
  static int firstScreen = 0;
  static int slot = 0;
  static int f_ml = 0;
  static int stageIndex = 0;
  /**
   * A static final copy of soundEnabled taken once at class initialization, so it does not follow
   * later changes.
   */
  static final boolean audioEnabled = soundEnabled;
  BoardGenerator board;
  SpriteData layout;
  int state = 0;
  int keyCode = -1;
  int[] selectedItems = new int[4];
  ProgressData[] powerUps;
  /**
   * Four ProgressData slots, each null until assigned.
   */
  ProgressData[] slots = new ProgressData[4];
  EntityInfo[] entities;
  int[] stageMarks = new int[6];
  int selectMode = 0;
  int scrollX = 0;
  int orderIndex = 0;
  short[] frameInfo;
  int helpPage = 0;
  boolean linkSelected = false;
  int[] scrollList;
  int scrollPos = 0;
  int visibleCount = 0;
  String[] scrollItems;
  String[] labelList;
  int phaseIndex = 0;
  int posX = 0;
  int posY = 0;
  int levelCounter = 0;
  int textColor = 0;
  boolean locked = false;
  boolean cheatFlag2 = false;
  String codeBuffer = "";
  long stateStart = 0;
  boolean goalReached = false;
  int counter = 0;
  boolean frozen = false;
  int lockCount = 0;
  boolean blinkOn = false;
  boolean dimmed = false;
  boolean idleDisabled = false;
  long lastIdleCheck = 0;
  int timerStep = 0;
  long moveStart = 0;
  int moveCount = 0;
  boolean canSelect = false;
  boolean dropping = false;
  boolean freeMoves = false;
  int moveSteps = 0;
  int prevX = 0;
  int prevY = 0;
  int cursorX = 0;
  int cursorY = 0;
  int firstDir = -1;
  int[] moveFrom = new int[2];
  int holdTimer = 0;
  int[] timeBar = new int[2];
  boolean popupsActive = false;
  int pickedType = 0;
  short[] probe;
  int starTarget = 0;
  boolean needsRedraw = false;
  short[] bestTimes = new short[9];
  int bestIndex = 0;
  long phaseStart = 0;
  int countdownStage = 0;
  int[] resultDelays = new int[2];
  int resultRank = 0;
  int[] resultPos = new int[2];
  int cellGap = 0;
  int swapFromColumn = 0;
  int swapFromRow = 0;
  int swapToColumn = 0;
  int swapToRow = 0;
  int[] offset = new int[4];
  int hintMode = 0;
  int subMode = 0;
  boolean bonusMode = false;
  int startScore = 0;
  int targetScore = 0;
  int[] baseScores = new int[9];
  int[] targetScores = new int[9];
  int[] bonusScores = new int[9];
  int decay = 0;
  boolean keyPressed = false;
  boolean running = false;
  int credits = 0;
  int streak = 0;
  int extra = 0;
  int extraTwo = 0;
  int multiplier = 0;
  int bonus = 0;
  int textScroll = 0;
  short[] textFrame;
  int[][] logTable;
  int[][] doneLog;
  int logIndex = 0;
  int doneIndex = 0;
  int doneCount = 0;
  short[] activeSprite;
  int focus = -1;
  int countdownTicks = 0;
  int bonusLevel = 0;
  int scorePerStar = 0;
  boolean clearing = false;
  int textX = 0;
  int textLimit = 0;
  int textY = 0;
  int scale = 0;
  int scaleBase = 0;
  int[] scaleDivisors = new int[9];
  int[] digScaleDivisors = new int[9];
  boolean scalePending = false;
  int scaleValue = 0;
  int scaleLimit = 0;
  int[] chainDepths;
  /**
   * Same array object as bonusTable, not a copy, so a write through either name shows through the
   * other; speeds and speedTable share one array the same way.
   */
  int[] targets = bonusTable;
  int frameLimit = 19;
  Cell[][] cells = new Cell[gridCols][gridRows];
  PlatformLinkLauncher linkTask;
  byte gameMode = 0;
  byte direction = 0;
  int[] speeds = speedTable;
  long gameStart = 0;
  int slideX;

	/**
	 * super(midlet) runs GameCanvasBase's constructor, then the instance initializers above, and
	 * only then is soundManager replaced.
	 */
	public GameBase(MIDlet midlet) {
		super(midlet);
		soundManager = new MidiPlayer();
	}

}
