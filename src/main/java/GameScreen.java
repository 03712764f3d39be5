/*
 * Runs a J2ME puzzle game on one canvas: a loading screen, menus and text pages, a board whose
 * rows and columns slide with wrap-around, a timed round in which passing items are picked by key,
 * and the stored rankings and stage progress. Two integers steer everything: m_menuMode picks the
 * screen, and keyPressed, updateScreen and drawScreen each branch on it to a key handler, a
 * per-tick update and a painter; inside mode 5, GameBase's state picks the game phase for
 * handleInput, updateState and paintScreen. Key handlers mostly record intent in shared fields
 * (keyCode 19 for a pending fire, phase, direction, pickedType), and the next update tick consumes
 * them and resets them to -1 or 0. paintScreen also advances drops, flyers, timers and the time
 * bar, so painting is part of the simulation. onInit must run first, because loadResources builds
 * the sprite sheet, layout and text tables every other method reads and creates prefStore before
 * the stored records are loaded.
 */
import app.storage.Util;
import app.storage.PrefStore;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Game fields used through super or by bare name, such as state, phase, cells, board, layout,
 * slots and timeBar, are inherited from GameBase; every handler in this class reads and writes
 * that one shared set.
 */
public class GameScreen extends GameBase implements Listener
{
	static final boolean DEBUG = false;
	/**
	 * The state and m_menuMode checks in this class compare against literal numbers rather than
	 * these names.
	 */
	static final int STATE_START = 0;
	static final int STATE_MENU_MAIN = 1;
	static final int STATE_OPTIONS = 2;
	static final int STATE_SCORES = 3;
	static final int STATE_HELP = 4;
	static final int STATE_PAUSE = 5;
	static final int STATE_OVER = 6;
	static final int STATE_CREDITS = 60;
	Player musicPlayer;
	Player sfxPlayer;
	static final int ITEM_NEW_GAME = 0;
	static final int ITEM_CONTINUE = 1;
	static final int ITEM_RANKING_TOP = 19;
	static final int ITEM_RANKING_BOTTOM = 20;
	static final int ITEM_SOUND_ON = 2;
	static final int ITEM_SOUND_OFF = 3;
	static final int ITEM_BACK = 5;
	static final int ITEM_SELECT = 6;
	static final int ITEM_HELP = 8;
	static final int ITEM_EXIT = 15;
	static final int ITEM_CHOICE_A = 13;
	static final int ITEM_CHOICE_B = 14;
	static final int ITEM_CHOICE_C = 18;
	static final int ITEM_PAGE_FIRST = 30;
	static final int ITEM_PAGE_LAST = 31;
	static final int MODE_DEFAULT = 0;
	static final int MODE_FOUR = 4;
	static final int MODE_ONE = 1;
	static final int MODE_TWO = 2;
	static final int LEVEL_FIRST = 0;
	static final int LEVEL_DEFAULT = 0;
	static final int LEVEL_SEVEN = 7;
	static final int LEVEL_THREE = 3;
	static final int LEVEL_FOUR = 4;
	static final int LEVEL_FIVE = 5;
	static final int LEVEL_SIX = 6;
	static final int LEVEL_SEVEN_ALT = 7;
	static final int SPEED_ONE = 1;
	static final int SPEED_TWO = 2;
	static final int SPEED_THIRTEEN = 13;
	static final int SPEED_TWENTY_ONE = 21;
	static final int CELL_EMPTY = 0;
	static final int CELL_ONE = 1;
	static final int CELL_TWO = 2;
	static final int CELL_THREE = 3;
	static final int CELL_FOUR = 4;
	static final int CELL_FIVE = 5;
	static final int CELL_SIX = 6;
	static final int CELL_SEVEN = 7;
	static final int CELL_EIGHT = 8;
	static final int CELL_NINE = 9;
	static final int CELL_TEN = 10;
	static final int CELL_ELEVEN = 11;
	static final int CELL_TWELVE = 12;
	static final String SND_DIR = "snd";
	static final String VAB_DIR = "vab";
	static final String RANK_DIR = "rank";
	static final String RANK_FILE_1 = "rank1";
	static final String RANK_FILE_2 = "rank2";
	boolean menuLoaded;
	/**
	 * A value of 1 means loadRankData found a resumable stage record, which makes the menu's
	 * continue branch start that stage; starting play from the menu sets 2, and reset() and
	 * handleKeyPress set 0.
	 */
	int selectedOption = 0;
	//SpriteSheets
	SpriteSheet sprites;
	/**
	 * Index into volumeLevels. drawMainMenu and triggerEffect treat 0 as muted, and the main
	 * menu's left key switches sound off on reaching it. loadResources starts it at 4, volume 80.
	 */
	public static int volumeIndex = 2;
	static final int KEY_CODE_FIRE = 15;
	static final int KEY_CODE_UP = 16;
	static final int KEY_CODE_DOWN = 17;
	static final int KEY_CODE_LEFT = 18;
	static final int KEY_CODE_RIGHT = 4;
	/**
	 * Set by key 1 during play once GameBase.locked is on; checkGoal treats it as a met goal for a
	 * single check in story mode and then clears it.
	 */
	boolean forceAdvance;
	/**
	 * Frame data of the info page being shown; handleInfoKey reads its entries 3 and 7 to decide
	 * whether the page still reaches below the clip area.
	 */
	short[] infoFrame;
	/**
	 * Small system font; initMenu divides the screen height by its height, and loadResources wraps
	 * and paginates the text tables with it.
	 */
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Menu system state
	 */
	Vector menuItems;
	/**
	 * Index into menuItems of the highlighted entry, shared by the main menu and the level list
	 * handled by handleMenuKey2.
	 */
	int cursorIndex;
	/**
	 * Rows that fit on screen, 320 divided by the font height; the scroll rules keep cursorIndex
	 * between scrollOffset and scrollOffset + visibleRows - 1.
	 */
	int visibleRows;
	/**
	 * First menu row on screen; it can only move when itemCount exceeds visibleRows.
	 */
	int scrollOffset;
	int itemCount;
	/**
	 * Stamped when fire leaves the stage intro (state 81); updateState's state 82 starts the level
	 * 1500 ms later.
	 */
	long lastTickTime;
	/**
	 * Animation record created in loadResources and stepped by drawAndAdvance while state 82 is
	 * painted.
	 */
	short[] keyBuffer;
	/**
	 * Which of the two info pages is shown, 0 or 1.
	 */
	int infoPage = 0;
	/**
	 * Title image loaded in loadResources and drawn once by drawProgress, which then drops it.
	 */
	Image splashImage;
	/**
	 * Loading percentage from 0 to 100 in steps of 10, read by drawProgress for the bar width.
	 */
	int loadProgress;
	/**
	 * linkLines, listBuffer, infoLines and indexBuffer hold 12-entry layout arrays returned by
	 * lineBreaks, where entry 0 is a cursor line and entry 11 the first visible line; after
	 * loading, listBuffer is the same array as linkLines.
	 */
	int[] linkLines;
	int[] scoreTable;
	int[] rankScores;
	int[] infoLines;
	int[] indexBuffer;
	int[] listBuffer;
	/**
	 * Vertical scroll of the info page in pixels, kept at multiples of 20 by handleInfoKey.
	 */
	int infoScroll = 0;
	int[] labelWidths;
	String[] menuLabels;
	static final int MAX_LIST_ITEMS = 5;
	int[] pageBuffer;
	String[] pageLabels;
	boolean confirmed;
	boolean pressedFlag;
	int pendingIndex = -1;
	static final byte BYTE_MODE_A = 0;
	static final byte BYTE_MODE_B = 1;
	static final byte BYTE_MODE_C = 2;
	static final byte BYTE_MODE_D = 3;
	static final byte BYTE_MODE_E = 4;
	/**
	 * Set by cursor moves in handleInput when the row or column now under the cursor holds a
	 * marked cell.
	 */
	boolean needsRepaint = false;
	int tickCount = 0;
	/**
	 * savedSpawn, savedFill, savedMoves and savedReserve carry the board generator's counters
	 * across reset(), which builds a new board and copies them into it.
	 */
	int roundTimer = 0;
	boolean roundOver = false;
	int frameCounter = 0;
	int savedSpawn = 0;
	int savedFill = 0;
	int savedMoves = 0;
	int[] savedReserve = new int[3];
	/**
	 * Passed to every BoardGenerator that reset() builds.
	 */
	byte[] colorCount;
	/**
	 * Passed to the next BoardGenerator and cleared right after that board is built.
	 */
	boolean boardDirty = false;
	boolean isHinting = false;
	boolean showHelp = false;
	boolean fastMode = false;
	boolean cursorMoved = false;
	int animDelay = 0;
	int pendingTurns = 0;
	boolean blinking = false;
	boolean busy = false;
	boolean showAll = false;
	boolean leaving = false;
	boolean isMoving = false;
	boolean swapping = false;
	boolean moveBlocked = false;
	boolean animating = false;
	int moveProgress = 0;
	int waitFrames = 0;
	int swapRow = 0;
	int swapCol = 0;
	int fromRow = 0;
	int fromCol = 0;
	int pendingSound = 0;
	int soundRight = 0;
	int soundLeft = 0;
	int soundUp = 0;
	int soundDown = 0;
	/**
	 * Entry highlighted in the free-play level list of state 71, from 0 to 8. Values below 6 start
	 * a board level at that stage; 6, 7 and 8 start the pick round with bonusLevel 0, 1 and 2.
	 */
	int levelNum = 0;
	/**
	 * Two random values drawn when a free-play level starts; drawFrame uses entry 0 to choose
	 * between two background frames in gameMode 1.
	 */
	int[] spinDir = new int[2];
	/**
	 * Stars revealed so far on the pick round's result screens; handleInput passes fire on in
	 * state 91 only once it equals starTarget.
	 */
	int starsShown = 0;
	/**
	 * Counts and colour frames for the HUD rows drawn by paintHud; drawItemCounts also reads the
	 * counts by piece position.
	 */
	int[] itemCounts = new int[7];
	int[] itemColors = new int[7];
	String firstLabel = "";
	String secondLabel = "";
	int firstValue = 0;
	int firstValueX = 0;
	int secondValue = 0;
	int secondValueX = 0;
	int lineHeight = 0;
	int menuX = 0;
	/**
	 * drawLevelMarker draws the stage number only while this is 0.
	 */
	int markerMode = 0;
	boolean blinkHidden = false;
	/**
	 * Top-left corner of the three text lines on the mode 19 screen, set by centerLabels.
	 */
	int[] menuPos = new int[2];
	/**
	 * Position of the moving picture on the transition screen (mode 30); beginTransition moves it
	 * until it reaches layout.slideTarget.
	 */
	int[] slidePos = new int[2];
	boolean cellsCleared = false;
	boolean allSettled = false;
	boolean staticBoard = false;
	boolean columnCompacted = false;
	boolean columnPending = false;
	boolean highlightOn = false;
	boolean cursorHidden = false;
	int dropPhase = 0;
	/**
	 * Next slot of the 100-entry flyers ring that a cleared cell may use; it wraps from 99 back to
	 * 0.
	 */
	int flyerIndex = 0;
	/**
	 * Specials placed in the current stage, at most two under the placement rules in paintScreen;
	 * reset() clears it.
	 */
	int specialsPlaced = 0;
	int lowerItemTimer = 0;
	/**
	 * Frames left before the next star may appear on the result screens; it restarts at 20 after
	 * each reveal check.
	 */
	int starDelay = 0;
	/**
	 * Used by state 116: slideSpeed is the banner's pixels per frame and slideRepeats the extra
	 * frames held at x 0 before the timer digits are drawn.
	 */
	int slideRepeats = 0;
	int slideSpeed = 0;
	boolean returnToGame = false;
	int selection = -1;
	int[] blinkFrames;
	short[] clearAnimation;
	short[] introAnimation;
	short[] cursorSprite;
	Curve curve = new Curve();
	/**
	 * Points across a whole story game, added from score popups and capped at 99999; submitScore
	 * ranks it and restoreSavedGame can preload it.
	 */
	int totalScore = 0;
	/**
	 * Six-entry high score tables. The last entry of ranking is scratch space that submitScore
	 * fills with totalScore before sorting; saveRanks writes the first five entries of ranking and
	 * ranking2, and loadRanks reads the first five of all three.
	 */
	int[] ranking = new int[6];
	int[] ranking1 = new int[6];
	int[] ranking2 = new int[6];
	/**
	 * Set to 99 by drawGrid on a frame where a cell animation ends; paintScreen's state 98 reacts
	 * to it.
	 */
	int animFinished = 0;
	boolean clearScreen = false;
	/**
	 * Row (shiftRow) or column (shiftCol) that drawSlidingRows moves, copied from the cursor when
	 * a slide starts; shiftSpeed is the pixels moved per frame.
	 */
	int shiftRow = 0;
	int shiftCol = 0;
	int shiftSpeed = 10;
	boolean stateChanged = false;
	/**
	 * 99 makes drawFrame draw a fixed banner frame instead of stepping the banner animation.
	 */
	int bannerMode = 0;
	short[] banner;
	int selectedIndex = -1;
	int[] firstLetterIndexes;
	int[] secondLetterIndexes;
	/**
	 * While set, keyPressed drops keys in modes 5 and 8.
	 */
	boolean input_disabled = false;
	short[] backgroundSprite;
	short[] markerSprite;
	ProgressData[] powerUpsBackup;
	int slideDir = 0;
	int slideStep = 0;
	/**
	 * drawScreen sets errorCode to 16 when painting the game screen throws while errorLevel is 0.
	 */
	int errorLevel = 0;
	int errorCode = 0;
	boolean keyFailed = false;
	int pendingX = 0;
	int pendingY = 0;
	boolean pendingFlag = false;
	boolean pendingActive = false;
	boolean bln_ReadCount = false;
	/**
	 * Blink sequencer for state 100: [0] counts frames in the current on or off phase, [1] is the
	 * phase limit, [2] the number of on-off cycles wanted and [3] the cycles finished.
	 */
	int[] blinkCounter = new int[4];
	Emitter[] popups;
	/**
	 * Ring of 100 flying blocks launched by cleared cells; the objects are created in
	 * loadResources and reused once a flight ends.
	 */
	Bullet[] flyers = new Bullet[100];
	/**
	 * Three lines drawn on the mode 19 screen; centerLabels measures the first.
	 */
	String[] menuLines = helpTitles;
	/**
	 * Time of the last time bar step; drawFrame adds a pixel once more than timeBar[1] ms have
	 * passed since it.
	 */
	long lastTick;
	Overlay helpPanel = overlay;
	/**
	 * Two strings that initLetterIndexes turns into letter index tables.
	 */
	String[] letterTables = startPass;

	/**
	 * Only wires the platform link helper; sprites, tables and records are loaded later by onInit
	 * through loadResources.
	 */
	public GameScreen(MIDlet midlet)
	{
		super(midlet);
		// linkTask exists only when audio is enabled. Every use of it checks audioEnabled first.
		if(GameBase.audioEnabled)
		{
			super.linkTask = null;
			super.linkTask = new PlatformLinkLauncher(midlet);
		}

	}

	/**
	 * Stores the percentage and flushes at once, so each loading step in loadResources shows on
	 * the bar before the next one runs.
	 */
	public void setProgress(int progress)
	{
		this.loadProgress = progress;
		this.flushGraphics();
	}

	/**
	 * Loading-screen painter for mode 0. drawScreen does not clear the screen in this mode, so
	 * after the first frame only the bar is painted over the picture left from before.
	 */
	public void drawProgress(Graphics graphics)
	{
		if(this.splashImage != null)
		{
			graphics.setColor(0, 0, 0);
			graphics.setClip(0, 0, 240, 320);
			graphics.fillRect(0, 0, 240, 320);
			// The image is centred on the 240x320 screen.
			graphics.drawImage(this.splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			// With the image gone, every later call skips the full-screen clear and only repaints
			// the bar.
			this.splashImage = null;
		}

		// A 5-pixel white strip along the bottom holds a red fill 1 pixel inside it: at 50% the
		// fill is 240 * 50 / 100 - 2 = 118 pixels wide, at 100% it is 238, and at 0 the width is
		// -2, which fillRect draws as nothing.
		int barHeight = 5;
		graphics.setColor(16777215);
		graphics.fillRect(0, 320 - barHeight, 240, barHeight);
		graphics.setColor(16711680);
		graphics.fillRect(1, 320 - barHeight + 1, 240 * this.loadProgress / 100 - 2, barHeight - 2);
	}

	/**
	 * Rebuilds the main menu list from scratch on every call. The labels' leading digits drive
	 * drawMainMenu, and the sound entry's text comes from toggleLabel so it reflects the current
	 * sound state.
	 */
	public void initMenu()
	{
		this.resetState();
		this.onMessage(null);
		this.onNotice(null);
		// Mode 1 is the main menu: keyPressed sends keys to handleMainMenuKey and drawScreen
		// paints drawMainMenu.
		this.m_menuMode = 1;
		// The old Vector is discarded, so entries never pile up across calls and the sound label
		// is rebuilt from the current sound state.
		this.menuItems = null;
		if(this.menuItems == null)
			this.menuItems = new Vector();
		// The eight entries are groupNames[0] items 0, 15, 19 and 21, then item 1 with its sound
		// word, then 3, 4 and 5. handleMainMenuKey finds a choice by comparing against these same
		// strings, so their order only changes the display.
		this.menuItems.addElement(this.sprites.groupNames[0][0]);
		this.menuItems.addElement(this.sprites.groupNames[0][15]);
		this.menuItems.addElement(this.sprites.groupNames[0][19]);
		this.menuItems.addElement(this.sprites.groupNames[0][21]);
		this.menuItems.addElement(this.toggleLabel(this.sprites.groupNames[0][1], GameBase.soundManager.isOn()));
		this.menuItems.addElement(this.sprites.groupNames[0][3]);
		this.menuItems.addElement(this.sprites.groupNames[0][4]);
		this.menuItems.addElement(this.sprites.groupNames[0][5]);
		// With a 16-pixel font this gives 20 rows, more than the eight entries, and the scroll
		// rules in handleMainMenuKey then never move scrollOffset.
		this.visibleRows = 320 / this.font.getHeight();
		this.itemCount = this.menuItems.size();
		// When GameBase.firstRun is set the cursor starts on entry 1, the item from
		// groupNames[0][15]; otherwise on entry 0.
		if(!GameBase.firstRun)
			this.cursorIndex = 0;
		else
			this.cursorIndex = 1;

		this.scrollOffset = 0;
	}

	public void refreshScreen()
	{
		this.flushGraphics();
	}

	/**
	 * Main menu keys. Fire, key 5 or the left soft key acts on the highlighted label, up and down
	 * move the cursor, and left and right change the volume only while the sound entry is
	 * highlighted. Branches open screens by setting m_menuMode, mostly 5 for play.
	 */
	public void handleMainMenuKey(int keyCode, int gameAction)
	{
		// Any exception or error thrown by a branch is swallowed and the key has no further
		// effect; fields changed before the throw keep their new values.
		try
		{
			// Once codeBuffer contains "1478", locked stays set and recordCodeKey is never called
			// again by this method.
			if(!super.locked)
			{
				this.recordCodeKey(keyCode);
				if(super.codeBuffer.indexOf("1478") != -1)
					super.locked = true;

				if(super.codeBuffer.indexOf("1479") != -1)
					super.cheatFlag2 = true;
			}

			// Either the key code or the game action is enough to select a branch.
			if(keyCode != Canvas.KEY_NUM6 && gameAction != Canvas.RIGHT)
			{
				if(keyCode != Canvas.KEY_NUM4 && gameAction != Canvas.LEFT)
				{
					if(keyCode != Canvas.KEY_NUM2 && gameAction != Canvas.UP)
					{
						if(keyCode != Canvas.KEY_NUM8 && gameAction != Canvas.DOWN)
						{
							if(keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || keyCode == this.leftSoftKey)
							{
								// The choice is found by label text, not by position, so initMenu
								// can reorder entries without changes here.
								String selected = (String)this.menuItems.elementAt(this.cursorIndex);
								if(selected.equals(this.sprites.groupNames[0][5]))
								{
									this.onKeyExit();
								}
								else if(selected.equals(this.sprites.groupNames[0][4]))
								{
									this.onMessage("\u9078\u55ae");
									this.showInfoPages();
									this.resetState();
								}
								else if(selected.equals(this.sprites.groupNames[0][3]))
								{
									this.onMessage("\u9078\u55ae");
									// The help entry restarts menuIndex and opens page 0 of the
									// help pages in mode 2.
									super.menuIndex = 0;
									this.resetState();
									this.showHelpPages();
								}
								else if(selected.equals(this.sprites.groupNames[0][0]))
								{
									// New story game (gameMode 0) from the first stage: the item
									// slots and running total are cleared after advanceLevel, and
									// play mode 5 starts on the intro state that advanceLevel set.
									this.selectedOption = 2;
									this.onMessage("\u9078\u55ae");
									super.gameMode = 0;
									// keyCode -1 discards a fire request still pending from
									// earlier play, so updateState does not act on it.
									super.keyCode = -1;
									// stageIndex is set to -1 before advanceLevel runs, so the
									// level sequence starts from this value.
									GameBase.stageIndex = -1;
									this.advanceLevel();
									this.onMessage("\u9078\u55ae");

									for(int i = 0; i < super.selectedItems.length; ++i)
										super.selectedItems[i] = 0;
									// A new game's points start from zero.
									this.totalScore = 0;

									this.m_menuMode = 5;
								}
								else if(selected.equals(this.sprites.groupNames[0][19]))
								{
									this.onMessage("\u9078\u55ae");
									this.selectedOption = 2;
									this.m_menuMode = 5;
									// State 71 is the free-play level list; handleInput's case 71
									// moves levelNum and starts the chosen level.
									super.state = 71;
									this.resetState();
								}
								else if(selected.equals(this.sprites.groupNames[0][16]))
								{
									this.openGamezone();
								}
								else if(selected.equals(this.sprites.groupNames[0][21]))
								{
									// This entry only reacts when stageMarks[0] is 9; otherwise the
									// key press does nothing.
									if(super.stageMarks[0] == 9)
									{
										this.onMessage("\u9078\u55ae");
										this.resetState();
										this.m_menuMode = 31;
										super.selectMode = 2;
										super.scrollX = 0;
										super.orderIndex = 0;
										// Opens mode 31 on selection page 2 at the top of the
										// scroll; frameInfo comes from that page so
										// handleGalleryKey can limit scrolling.
										super.frameInfo = this.sprites.getFrameAt(13, 3, super.selectMode, 0);
									}
								}
								else if(selected.equals(this.sprites.groupNames[0][17]))
								{
									this.m_menuMode = 60;
								}
								else if(selected.equals(this.sprites.groupNames[0][15]))
								{
									this.onMessage("\u9078\u55ae");
									// selectedOption 1 is set by loadRankData when a stored stage
									// was found. The stored value is the stage whose clear saved
									// it, so advanceLevel moves to the stage after it, and the
									// restored item slots get their icon sizes.
									if(this.selectedOption == 1)
									{
										super.gameMode = 0;
										super.keyCode = -1;
										this.advanceLevel();

										for(int i = 0; i < 3; ++i)
										{
											if(super.selectedItems[i] > 0)
											{
												// Item values 1 to 6 index itemIconSizes at value -
												// 1; a slot holding 0 is empty and keeps its
												// previous size.
												super.powerUps[i].iconWidth = super.layout.itemIconSizes[super.selectedItems[i] - 1][0];
												super.powerUps[i].iconHeight = super.layout.itemIconSizes[super.selectedItems[i] - 1][1];
											}
										}

										this.m_menuMode = 5;
										this.selectedOption = 2;
									}

									// While a game is unfinished, this entry goes back to play
									// only if stateOverride is 5, which pause() and handleInput's
									// soft-key path set; the music fields are reset so
									// updateScreen restarts the track.
									if(!GameBase.gameOver)
									{
										if(GameBase.stateOverride == 5)
											this.m_menuMode = GameBase.stateOverride;

										this.onMessage("\u9078\u55ae");
										this.musicLoops = false;
										this.musicTrack = -1;
										this.resetState();
									}
								}
								else if(selected.substring(0, this.sprites.groupNames[0][1].length()).equals(this.sprites.groupNames[0][1]))
								{
									// Fire on the sound entry flips the sound flag and rewrites
									// this entry's label in place with the matching word;
									// resetting musicTrack makes the next setMusic call count as a
									// change.
									GameBase.soundManager.setOn(!GameBase.soundManager.isOn());
									this.menuItems.setElementAt(this.toggleLabel(this.sprites.groupNames[0][1], GameBase.soundManager.isOn()), this.cursorIndex);
									this.musicLoops = false;
									this.musicTrack = -1;
								}
								else if(selected.equals(this.sprites.groupNames[0][13]))
								{
									this.onMessage("\u9078\u55ae");
									this.showCredits();
									this.resetState();
								}
							}
						}
						else
						{
							// Down stops at the last entry and scrolls once the cursor reaches the
							// last visible row: with 8 entries and 5 rows, reaching index 4 moves
							// scrollOffset from 0 to 1, and it never exceeds 3.
							if(this.cursorIndex < this.itemCount - 1)
								++this.cursorIndex;

							if(this.cursorIndex >= this.scrollOffset + this.visibleRows - 1 && this.scrollOffset < this.itemCount - this.visibleRows)
								++this.scrollOffset;
						}
					}
					else
					{
						// Up scrolls back when the cursor moves above the first visible row, and
						// scrollOffset never drops below 0.
						if(this.cursorIndex > 0)
							--this.cursorIndex;

						if(this.cursorIndex <= this.scrollOffset - 1 && this.scrollOffset > 0)
							--this.scrollOffset;
					}
				}
				else if(((String)this.menuItems.elementAt(this.cursorIndex)).substring(0, this.sprites.groupNames[0][1].length()).equals(this.sprites.groupNames[0][1]))
				{
					// Left on the sound entry lowers the volume index by one, stopping at 0;
					// reaching 0 switches sound off and asks for track -1 so updateScreen stops
					// the music.
					if(GameScreen.volumeIndex - 1 >= 0)
						--GameScreen.volumeIndex;

					if(GameScreen.volumeIndex == 0)
					{
						GameBase.soundManager.setOn(false);
						this.setMusic(-1, true);
					}
					else
					{
						// Indexes 1 to 5 map to the volumeLevels values 5, 20, 40, 80 and 100.
						GameBase.soundManager.setVolume(this.volumeLevels[GameScreen.volumeIndex]);
					}
				}
			}
			else if(((String)this.menuItems.elementAt(this.cursorIndex)).substring(0, this.sprites.groupNames[0][1].length()).equals(this.sprites.groupNames[0][1]))
			{
				// Key 6 or RIGHT on the sound entry raises the index up to the last one, 5,
				// switching sound back on at each step; at 5 the volume 100 is simply set again.
				if(GameScreen.volumeIndex + 1 < this.volumeLevels.length)
				{
					++GameScreen.volumeIndex;
					GameBase.soundManager.setOn(true);
				}

				GameBase.soundManager.setVolume(this.volumeLevels[GameScreen.volumeIndex]);
			}
		}
		catch(Throwable ignored)
		{
		}
	}

	/**
	 * Paints the main menu: the menu background child and one icon chosen by the two leading
	 * digits of the highlighted label, not by its position. Labels whose first two characters give
	 * none of the listed numbers draw no icon.
	 */
	public void drawMainMenu(Graphics graphics)
	{
		// The clear covers 240x360, taller than the 320-pixel screen used by most painters.
		graphics.setClip(0, 0, 240, 360);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, 240, 360);
		this.sprites.drawChild(graphics, null, 0, 0, 1, 0, 0);
		// the two leading digits of the selected label pick the icon
		byte[] digits = ((String)this.menuItems.elementAt(this.cursorIndex)).getBytes();
		digits[0] -= 48;
		digits[1] -= 48;
		switch(digits[0] * 10 + digits[1])
		{
		case 1:
			this.sprites.drawGrandchild(graphics, null, 0, 0, 1, 2, 0, 1);
			break;
		case 2:
			// The sound icon uses frame 5 only while sound is on and the volume index is above 0;
			// otherwise frame 4.
			if(GameBase.soundManager.isOn() && GameScreen.volumeIndex != 0)
				this.sprites.drawGrandchild(graphics, null, 0, 0, 1, 2, 0, 5);
			else
				this.sprites.drawGrandchild(graphics, null, 0, 0, 1, 2, 0, 4);
			break;
		case 4:
			this.sprites.drawGrandchild(graphics, null, 0, 0, 1, 2, 0, 6);
			break;
		case 5:
			this.sprites.drawGrandchild(graphics, null, 0, 0, 1, 2, 0, 7);
			break;
		case 6:
			this.sprites.drawGrandchild(graphics, null, 0, 0, 1, 2, 0, 8);
			break;
		case 16:
			this.sprites.drawGrandchild(graphics, null, 0, 0, 1, 2, 0, 0);
			break;
		case 20:
			this.sprites.drawGrandchild(graphics, null, 0, 0, 1, 2, 0, 2);
			break;
		case 22:
			this.sprites.drawGrandchild(graphics, null, 0, 0, 1, 2, 0, 3);
			break;
		default:
			break;
		}

	}

	/**
	 * Entries 0 and 11 are the cursor line and first visible line of a lineBreaks layout array, so
	 * rankScores needs at least 12 entries; zeroing them puts the list back at its top.
	 */
	public void clearScoreTable()
	{
		this.rankScores[0] = 0;
		this.rankScores[11] = 0;
	}

	/**
	 * Mode 2 pages are drawn by drawHelpPage and turned by handleHelpKey, starting from page 0.
	 */
	public void showHelpPages()
	{
		this.resetState();
		this.m_menuMode = 2;
		super.helpPage = 0;
	}

	public void repaintOnly()
	{
		this.flushGraphics();
	}

	/**
	 * Mode 19 keys: soft keys go back to the main menu, up and down choose the upper or lower
	 * line, and fire only records keyCode 19 for updateGamezone to act on in the next tick.
	 */
	public void handleGamezoneKey(int keyCode, int gameAction)
	{
		if(keyCode == this.leftSoftKey)
			this.initMenu();
		else if(keyCode == this.rightSoftKey)
			this.initMenu();
		else
		{
			// Up clears linkSelected and down sets it. updateGamezone reads the flag when fire is
			// handled.
			if(keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP)
				super.linkSelected = false;
			else if(keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
				super.linkSelected = true;

			if(keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
				super.keyCode = 19;

		}
	}

	/**
	 * Up and down scroll GameBase.scrollList one line through scrollUp and scrollDown, and fire
	 * sets state 97.
	 */
	public void handleKeyRelease(int keyCode, int gameAction)
	{
		if(keyCode != Canvas.KEY_NUM2 && gameAction != Canvas.UP)
			if(keyCode != Canvas.KEY_NUM8 && gameAction != Canvas.DOWN)
			{
				if(keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
					super.state = 97;

			}
			else
				this.scrollDown(super.scrollList);
		else
			this.scrollUp(super.scrollList);

	}

	/**
	 * Keeps scrollPos between 0 and scrollItems.length - visibleCount: with 10 items and 4
	 * visible, down stops at 6.
	 */
	private void moveCursorKey(int keyCode, int gameAction)
	{
		if(keyCode != Canvas.KEY_NUM2 && gameAction != Canvas.UP)
		{
			if((keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) && super.scrollPos + super.visibleCount < super.scrollItems.length)
				++super.scrollPos;
		}
		else if(super.scrollPos > 0)
			--super.scrollPos;

	}

	public void onKeyIgnored(int keyCode, int gameAction)
	{
	}

	/**
	 * Help keys: soft keys go back to the main menu, up turns back a page down to 0, and down
	 * turns forward up to page 7 and stays there.
	 */
	public void handleHelpKey(int keyCode, int gameAction)
	{
		if(keyCode == this.leftSoftKey)
			this.initMenu();
		else if(keyCode == this.rightSoftKey)
			this.initMenu();
		else if(keyCode != Canvas.KEY_NUM2 && gameAction != Canvas.UP)
		{
			if(keyCode != Canvas.KEY_NUM8 && gameAction != Canvas.DOWN)
			{
				// helpPage runs from 0 to 7. Fire on the last page returns to the main menu.
				if(keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
					if(super.helpPage < 7)
						++super.helpPage;
					else
						this.initMenu();
			}
			else if(super.helpPage < 7)
				++super.helpPage;

		}
		else if(super.helpPage > 0)
			--super.helpPage;

	}

	/**
	 * The help background is child 0 of group 16, and the page picture is child 1 at index
	 * helpPage.
	 */
	public void drawHelpPage(Graphics graphics)
	{
		this.sprites.drawChild(graphics, null, 0, 0, 16, 0, 0);
		this.sprites.drawChild(graphics, null, 0, 0, 16, 1, super.helpPage);
	}

	/**
	 * listBuffer must hold at least 12 entries. The same holds for indexBuffer and infoLines
	 * below.
	 */
	public void showLinkPage()
	{
		this.m_menuMode = 20;
		this.listBuffer[0] = 0;
		this.listBuffer[11] = 0;
	}

	/**
	 * Mode 15 shows the indexBuffer text through drawTitleScreen, with keys handled by
	 * handleKeyPress.
	 */
	public void showRanking()
	{
		this.resetState();
		this.m_menuMode = 15;
		this.indexBuffer[0] = 0;
		this.indexBuffer[11] = 0;
	}

	public void showInfoPages()
	{
		this.resetState();
		this.m_menuMode = 3;
		this.infoLines[0] = 0;
		this.infoLines[11] = 0;
		this.infoPage = 0;
		this.infoScroll = 0;
		// Page 0's frame; its entries 3 and 7 give the page's extent for the scroll limit in
		// handleInfoKey.
		this.infoFrame = this.sprites.getFrameAt(18, 1, 0, 0);
	}

	/**
	 * active is set before the thread starts, so a repeated call does not start a second link
	 * thread.
	 */
	public void startBackground()
	{
		if(GameBase.audioEnabled && !super.linkTask.active)
		{
			Thread thread = new Thread(super.linkTask);
			super.linkTask.active = true;
			thread.start();
		}

	}

	public void repaintNow()
	{
		this.flushGraphics();
	}

	/**
	 * Mode 20 keys: up and down scroll the listBuffer text one line at a time, and fire or a soft
	 * key returns to the main menu.
	 */
	public void handleListKey(int keyCode, int gameAction)
	{
		if(keyCode == this.leftSoftKey)
			this.initMenu();
		else if(keyCode == this.rightSoftKey)
			this.initMenu();
		else if(keyCode != Canvas.KEY_NUM2 && gameAction != Canvas.UP)
		{
			if(keyCode != Canvas.KEY_NUM8 && gameAction != Canvas.DOWN)
			{
				if(keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
					this.initMenu();
			}
			else
				this.scrollDown(this.listBuffer);
		}
		else
			this.scrollUp(this.listBuffer);

	}

	public void handleInfoKey(int keyCode, int gameAction)
	{
		if(keyCode == this.leftSoftKey)
			this.initMenu();
		else if(keyCode == this.rightSoftKey)
		{
			this.initMenu();
		}
		else if(keyCode != Canvas.KEY_NUM2 && gameAction != Canvas.UP)
		{
			if(keyCode != Canvas.KEY_NUM8 && gameAction != Canvas.DOWN)
			{
				// There are two pages, infoPage 0 and 1. Fire on the second page resets to
				// page 0 and returns to the main menu.
				if(keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
					if(++this.infoPage == 2)
					{
						this.infoPage = 0;
						this.initMenu();
					}
					else
					{
						this.infoScroll = 0;
						// Page 1's frame replaces infoFrame, so the scroll limit follows the page
						// now shown.
						this.infoFrame = this.sprites.getFrameAt(18, 1, 1, 0);
					}
			}
			else
			{
				// Scrolls down in steps of 20 while frame entries 3 plus 7, less the current
				// offset, still extend past the bottom of the clip area, which is infoClip[2] +
				// infoClip[4]. drawInfoPage draws at y = -infoScroll inside that same
				// rectangle.
				if(this.infoFrame[3] + this.infoFrame[7] - this.infoScroll > super.layout.infoClip[2] + super.layout.infoClip[4])
					this.infoScroll += 20;

			}
		}
		else if(this.infoScroll > 0)
			this.infoScroll -= 20;

	}

	/**
	 * Paints mode 20: a black screen, the page background, then the lines of labelList from
	 * listBuffer's first visible line inside layout.textArea.
	 */
	public void drawListScreen(Graphics graphics)
	{
		if(graphics != null)
		{
			graphics.setClip(0, 0, 240, 400);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 240, 400);
			this.sprites.drawChild(graphics, null, 0, 0, 0, 1, 0);
			// textArea[1] and [2] are the top-left of the text and textArea[4] the height after
			// which drawTextLines stops.
			this.drawTextLines(graphics, super.labelList, this.listBuffer, false, super.layout.textArea[1], super.layout.textArea[2], super.layout.textArea[4], 16777215);
		}
	}

	public void drawInfoPage(Graphics graphics)
	{
		this.sprites.drawChild(graphics, null, 0, 0, 18, 0, 0);
		// Clipping the sprite sheet to layout.infoClip cuts the scrolled page to its window; the
		// full 240x320 clip is restored right after, otherwise every later sprite would stay
		// clipped.
		this.sprites.setClip(super.layout.infoClip[1], super.layout.infoClip[2], super.layout.infoClip[3], super.layout.infoClip[4]);
		this.sprites.drawChild(graphics, null, 0, 0 - this.infoScroll, 18, 1, this.infoPage);
		this.sprites.setClip(0, 0, 240, 320);
	}

	/**
	 * Mode 6 runs updateCredits each tick, and drawScreen paints it with drawCredits.
	 */
	public void showCredits()
	{
		this.m_menuMode = 6;
	}

	public void onNothing()
	{
	}

	/**
	 * Soft keys and fire all return to the main menu; any other key is ignored.
	 */
	public void handleCreditsKey(int keyCode, int gameAction)
	{
		if(keyCode == this.leftSoftKey)
			this.initMenu();
		else if(keyCode == this.rightSoftKey)
			this.initMenu();
		if(keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
			this.initMenu();

	}

	public void onIdle()
	{
	}

	/**
	 * Credits motion: each phase from 1 to 5 moves (posX, posY) diagonally by speeds[phaseIndex -
	 * 1] per tick until the point leaves the 240x320 screen, then puts it back at layout.startX
	 * and startY and moves to the next phase. The last phase ends in initMenu, and other
	 * phaseIndex values do nothing.
	 */
	public void updateCredits()
	{
		switch(super.phaseIndex)
		{
		case 1:
			super.posX -= super.speeds[0];
			super.posY -= super.speeds[0];
			if(super.posX < 0 || super.posY < 0)
			{
				super.posX = super.layout.startX;
				super.posY = super.layout.startY;
				++super.phaseIndex;
			}
			break;
		case 2:
			super.posX += super.speeds[1];
			super.posY += super.speeds[1];
			if(super.posX > 240 || super.posY > 320)
			{
				super.posX = super.layout.startX;
				super.posY = super.layout.startY;
				++super.phaseIndex;
			}
			break;
		case 3:
			super.posX += super.speeds[2];
			super.posY -= super.speeds[2];
			if(super.posX > 240 || super.posY < 0)
			{
				super.posX = super.layout.startX;
				super.posY = super.layout.startY;
				++super.phaseIndex;
			}
			break;
		case 4:
			// This phase moves x twice as fast as y: with speeds[3] at 3, x falls by 6 and y rises
			// by 3 per tick.
			super.posX -= super.speeds[3] * 2;
			super.posY += super.speeds[3];
			if(super.posX < 0 || super.posY > 320)
			{
				super.posX = super.layout.startX;
				super.posY = super.layout.startY;
				++super.phaseIndex;
			}
			break;
		case 5:
			super.posX -= super.speeds[4];
			super.posY += super.speeds[4];
			if(super.posX < 0 || super.posY > 320)
			{
				super.posX = super.layout.startX;
				super.posY = super.layout.startY;
				++super.phaseIndex;
				this.initMenu();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Flips GameBase.soundOn only while levelCounter is below 2; otherwise the call changes
	 * nothing.
	 */
	public void toggleSound()
	{
		if(super.levelCounter < 2)
		{
			if(!GameBase.soundOn)
				GameBase.soundOn = true;
			else
				GameBase.soundOn = false;

		}
	}

	/**
	 * Consumes the fire request set by handleGamezoneKey (keyCode 19) once. linkSelected false
	 * leads to showInfoPages; true resets the link task and leads to showLinkPage.
	 */
	public void updateGamezone()
	{
		if(super.keyCode == 19)
		{
			super.keyCode = -1;
			if(!super.linkSelected)
			{
				this.showInfoPages();
			}
			else
			{
				if(GameBase.audioEnabled)
					super.linkTask.reset();

				this.showLinkPage();
			}
		}

		this.flushGraphics();
	}

	/**
	 * Takes column Util.randomInt(2) of row group + stageIndex in groupNames, so each stage reads
	 * its own row: group 4 at stage 3 uses row 7. The text is laid out into textBox at glyph
	 * position position, and its progress flags are cleared so it shows from the first line.
	 */
	private void setItemText(int group, int position)
	{
		int variant = Util.randomInt(2);
		String text = this.sprites.groupNames[group + GameBase.stageIndex][variant];
		super.textBox.layout(super.layout.glyphs[position], text, this.font, super.textColor, true, null);
		super.textBox.finished = false;
		super.textBox.pageDone = false;
		super.textBox.lineCursor = -1;
	}

	/**
	 * Gives each story stage its three item slots and resultRank, which picks the result-screen
	 * row resultRank - 1 in states 93 and 111 and is 0 when no result screen follows. Stages 0 to
	 * 4 use fixed items; 5, 7 and 8 draw three items at random from pools of 4, 5 and 6; stage 6
	 * keeps the previous slots.
	 */
	private void setLevelItems()
	{
		switch(GameBase.stageIndex)
		{
		case 0:
			super.selectedItems[0] = 0;
			super.selectedItems[1] = 0;
			super.selectedItems[2] = 0;
			super.resultRank = 0;
			break;
		case 1:
			super.selectedItems[0] = 1;
			super.selectedItems[1] = 0;
			super.selectedItems[2] = 0;
			super.resultRank = 1;
			break;
		case 2:
			super.selectedItems[0] = 1;
			super.selectedItems[1] = 2;
			super.selectedItems[2] = 0;
			super.resultRank = 2;
			break;
		case 3:
			super.selectedItems[0] = 1;
			super.selectedItems[1] = 2;
			super.selectedItems[2] = 0;
			super.resultRank = 0;
			break;
		case 4:
			super.selectedItems[0] = 1;
			super.selectedItems[1] = 2;
			super.selectedItems[2] = 3;
			super.resultRank = 3;
			break;
		case 5:
		{
			int[] pool = new int[4];
			pool[0] = 1;
			pool[1] = 2;
			pool[2] = 3;
			pool[3] = 4;

			// Each position swaps with a random position of the whole pool, so the pool stays a
			// permutation of 1 to 4 and its first three entries are three different items.
			for(int i = 0; i < 4; ++i)
			{
				int swapIndex = Util.randomInt(pool.length);
				int swapped = pool[swapIndex];
				pool[swapIndex] = pool[i];
				pool[i] = swapped;
			}

			for(int i = 0; i < 3; ++i)
				super.selectedItems[i] = pool[i];

			super.resultRank = 4;
			break;
		}
		// Stage 6 is the pick round; the item slots keep whatever the previous stage left.
		case 6:
			super.resultRank = 0;
			break;
		case 7:
		{
			int[] pool = new int[5];
			pool[0] = 1;
			pool[1] = 2;
			pool[2] = 3;
			pool[3] = 4;
			pool[4] = 5;

			for(int i = 0; i < 5; ++i)
			{
				int swapIndex = Util.randomInt(pool.length);
				int swapped = pool[swapIndex];
				pool[swapIndex] = pool[i];
				pool[i] = swapped;
			}

			for(int i = 0; i < 3; ++i)
				super.selectedItems[i] = pool[i];

			super.resultRank = 5;
			break;
		}
		case 8:
		{
			int[] pool = new int[6];
			pool[0] = 1;
			pool[1] = 2;
			pool[2] = 3;
			pool[3] = 4;
			pool[4] = 5;
			pool[5] = 6;

			for(int i = 0; i < 6; ++i)
			{
				int swapIndex = Util.randomInt(pool.length);
				int swapped = pool[swapIndex];
				pool[swapIndex] = pool[i];
				pool[i] = swapped;
			}

			for(int i = 0; i < 3; ++i)
				super.selectedItems[i] = pool[i];

			super.resultRank = 6;
			break;
		}
		default:
			break;
		}

		// item 5 is always moved into the last slot
		if(super.selectedItems[0] == 5)
		{
			// For example {5, 2, 3} becomes {3, 2, 5}; with the distinct values these stages
			// produce, 5 ends in slot 2 whenever it is drawn.
			int swapped = super.selectedItems[2];
			super.selectedItems[2] = super.selectedItems[0];
			super.selectedItems[0] = swapped;
		}

		if(super.selectedItems[1] == 5)
		{
			int swapped = super.selectedItems[2];
			super.selectedItems[2] = super.selectedItems[1];
			super.selectedItems[1] = swapped;
		}

		// An item value v uses itemIconSizes[v - 1], so nonzero values must lie between 1 and the
		// 6 rows that loadSpriteData fills.
		for(int i = 0; i < 3; ++i)
			if(super.selectedItems[i] > 0)
			{
				super.powerUps[i].iconWidth = super.layout.itemIconSizes[super.selectedItems[i] - 1][0];
				super.powerUps[i].iconHeight = super.layout.itemIconSizes[super.selectedItems[i] - 1][1];
			}

		// Entries of selectedItems index layout.itemIconSizes at value - 1, so 0 means an empty slot
		// and is skipped; every nonzero value must be no larger than the table's row count.
		if(GameBase.stageIndex <= 8)
			this.refreshItems();

	}


    // Moves to state 111 once the current level's goal is met, or when forced
    private void updateIdleTimer() {
        // Differs from checkGoal: stage 0 needs more than 12 lines rather than 12, stage 3 tests
        // elapsed rather than the score, stage 6 waits for spawnIndex 12 and reserve[2] 3, and
        // each hit also stamps stateStart, from which state 111 times its 2200 ms wait. Stages
        // outside 0 to 8 never advance here.
        switch (GameBase.stageIndex) {
            case 0:
                if (super.board.lines > 12 || forceAdvance) {
                    super.state = 111;
                    super.stateStart = System.currentTimeMillis();
                }
                break;
            case 1:
                if (super.goalReached || forceAdvance) {
                    super.state = 111;
                    super.stateStart = System.currentTimeMillis();
                }
                break;
            case 2:
                if (super.goalReached || forceAdvance) {
                    super.state = 111;
                    super.stateStart = System.currentTimeMillis();
                }
                break;
            case 3:
                if (super.elapsed >= 2500 || forceAdvance) {
                    super.stateStart = System.currentTimeMillis();
                    super.state = 111;
                }
                break;
            case 4:
                if (super.goalReached || forceAdvance) {
                    super.stateStart = System.currentTimeMillis();
                    super.state = 111;
                }
                break;
            case 5:
                if (super.goalReached || forceAdvance) {
                    super.stateStart = System.currentTimeMillis();
                    super.state = 111;
                }
                break;
            case 6:
                if ((super.board.spawnIndex >= 12 && super.board.reserve[2] >= 3) || forceAdvance) {
                    super.stateStart = System.currentTimeMillis();
                    super.state = 111;
                }
                break;
            case 7:
                if (super.goalReached || forceAdvance) {
                    super.stateStart = System.currentTimeMillis();
                    super.state = 111;
                }
                break;
            case 8:
                if (super.goalReached || forceAdvance) {
                    super.stateStart = System.currentTimeMillis();
                    super.state = 111;
                }
                break;
        }
    }

    /**
     * Per-tick game logic for mode 5, run by updateScreen before the frame is flushed. Most states
     * wait for keyCode 19, the fire request handleInput records, and set keyCode back to -1 when
     * they take it so one press acts once; timed states compare the clock with a stored start
     * time.
     */
    public void updateState() {
        // Main state machine update
        switch (super.state) {

            // State 0 is play on the board. Phase 0 waits for input, phase 5 is choosing a slide
            // in handleInput, phase 2 is a confirmed move, and phase 99 repeats board checks until
            // nothing changes.
            case 0:
                // Count down the running board effects and stop them together
                if (super.clearing || super.shaking || super.flashing) {
                    // With frameLimit 10, the three effects all stop on the 11th counted tick.
                    super.counter++;
                    if (super.counter > super.frameLimit) {
                        super.counter = 0;
                        super.clearing = false;
                        super.shaking = false;
                        super.flashing = false;
                    }
                }

                if (super.keyCode == 20) {}

                // Goals are tested only while the board is idle, so a goal met during resolution
                // takes effect once phase returns to 0.
                if (super.phase == 0) {
                    checkGoal();
                }

                if (super.phase == 0 && !super.frozen && super.lockCount == 0) {
                    // blinkOn flips on every idle tick; drawAvailableItems reads it to choose the
                    // on or off frame.
                    if (!super.blinkOn) {
                        super.blinkOn = true;
                    } else {
                        super.blinkOn = false;
                    }

                    // Every 2 seconds the timer drops by timerStep; below zero goes to state 96
                    if (!super.dimmed && !super.idleDisabled && System.currentTimeMillis() - super.lastIdleCheck >= 2000) {
                        GameBase.timer -= super.timerStep;
                        if (GameBase.timer < 0) {
                            super.state = 96;
                        }

                        super.lastIdleCheck = System.currentTimeMillis();

                        break;
                    }
                }

                if (super.phase == 2) {
                    // A confirmed move: stamp its time, restart the board's effect list, turn
                    // selection off and run one board check; board.changed then tells whether
                    // anything matched.
                    super.moveStart = System.currentTimeMillis();
                    super.moveCount = 1;
                    super.board.effectIndex = 0;
                    super.phase = 99;
                    super.canSelect = false;
                    super.board.locked = false;
                    super.dropping = true;
                    super.board.checkAllCells();

                    if (!super.board.changed) {
                        // Nothing changed: work out the direction and number of steps
                        // back to moveFrom, wrapping around a line of 6
                        super.freeMoves = true;
                        super.phase = 0;
                        super.moveSteps = 0;
                        super.prevX = super.cursorX;
                        super.prevY = super.cursorY;

                        // firstDir 0 or 1 works on rows with directions 0 and 1; anything higher
                        // works on columns with directions 2 and 3, using the same wrap rule.
                        if (super.firstDir < 2) {
                            if (super.cursorY > super.moveFrom[1]) {
                                if (super.direction == 0) {
                                    super.direction = 1;
                                    // Wrapping on a line of 6: cursorY 4 and moveFrom[1] 1 with
                                    // direction 0 give direction 1 and 6 - 3 = 3 steps the other
                                    // way round; any other direction gives direction 0 and 3 steps
                                    // straight back.
                                    super.moveSteps = 6 - (super.cursorY - super.moveFrom[1]);
                                } else {
                                    super.direction = 0;
                                    super.moveSteps = super.cursorY - super.moveFrom[1];
                                }
                            } else if (super.direction == 0) {
                                super.direction = 1;
                                super.moveSteps = super.moveFrom[1] - super.cursorY;
                            } else {
                                super.direction = 0;
                                super.moveSteps = 6 - (super.moveFrom[1] - super.cursorY);
                            }
                        } else if (super.cursorX > super.moveFrom[0]) {
                            if (super.direction == 2) {
                                super.direction = 3;
                                super.moveSteps = 6 - (super.cursorX - super.moveFrom[0]);
                            } else {
                                super.direction = 2;
                                super.moveSteps = super.cursorX - super.moveFrom[0];
                            }
                        } else if (super.direction == 2) {
                            super.direction = 3;
                            super.moveSteps = super.moveFrom[0] - super.cursorX;
                        } else {
                            super.direction = 2;
                            super.moveSteps = 6 - (super.moveFrom[0] - super.cursorX);
                        }

                        // moveSteps 0 means there is nothing to slide back, so play stays in phase
                        // 0.
                        if (super.moveSteps > 0) {
                            super.state = 95;
                        }
                    }
                } else if (super.phase == 99) {
                    // Re-check the board every third tick until nothing changes
                    super.moveStart = System.currentTimeMillis();

                    // The next board check waits until dropping, which is set before each check,
                    // has been cleared and selection is still off.
                    if (!super.dropping && !super.canSelect) {
                        // holdTimer counts the ticks skipped between two board checks.
                        if (super.holdTimer == 0) {
                            // timeBar[0] drops by 2 on each check and never goes below 0.
                            super.timeBar[0] -= 2;
                            if (super.timeBar[0] < 0) {
                                super.timeBar[0] = 0;
                            }

                            super.board.locked = false;
                            super.dropping = true;
                            super.board.checkAllCells();

                            if (!super.board.changed) {
                                super.phase = 0;
                                checkGoal();
                            }

                            super.holdTimer = 2;
                        } else {
                            super.holdTimer--;
                        }
                    }
                }
                break;

            // State 1 waits for fire, then lays out the stage's message with setItemText and goes
            // to state 111 for stages below 9, or to state 114, the ranking, beyond that.
            case 1:
                if (super.keyCode == 19) {
                    super.keyCode = -1;
                    if (GameBase.stageIndex < 9) {
                        setItemText(4, 0);
                        redrawScreen();
                        super.state = 111;
                    } else {
                        setItemText(15, 2);
                        redrawScreen();
                        super.state = 114;
                    }
                }
                break;

            // Waits until paintScreen's state 2 pass finds no popup left to update, then builds a
            // new board.
            case 2:
                if (!super.popupsActive) {
                    reset();
                }
                break;

            case 82:
                if (System.currentTimeMillis() - lastTickTime > 1500) {
                    // Stage 6 is the pick round and starts through startRound; other stages go
                    // through resetForRetry to state 115, where fire builds the board.
                    if (GameBase.stageIndex != 6) {
                        resetForRetry();
                    } else {
                        startRound();
                    }
                }
                break;

            // The pick round: items move left across the screen and a number key picks a kind;
            // overlap with the probe sprite decides which item a pick applies to.
            case 90:
                for (int i = 0; i < super.entities.length; i++) {
                    if (super.pickedType > 0 && super.entities[i].active) {
                        // The item's box is placed at its own position; the probe keeps its
                        // position because x is -999.
                        setTarget(super.entities[i].sprite, 2, super.entities[i].x, super.entities[i].y, 0);
                        setTarget(super.probe, 25, -999, -999, 0);
                        if (overlaps(super.entities[i].sprite, super.probe)) {
                            // Each picked type matches exactly one item kind
                            if (super.pickedType == 1 && super.entities[i].kind == 0) {
                                super.entities[i].active = false;
                                markItemResult(true, super.entities[i].kind);
                            } else if (super.pickedType == 3 && super.entities[i].kind == 1) {
                                super.entities[i].active = false;
                                markItemResult(true, super.entities[i].kind);
                            } else if (super.pickedType == 4 && super.entities[i].kind == 2) {
                                super.entities[i].active = false;
                                markItemResult(true, super.entities[i].kind);
                            } else if (super.pickedType == 6 && super.entities[i].kind == 3) {
                                super.entities[i].active = false;
                                markItemResult(true, super.entities[i].kind);
                            } else if (super.pickedType == 7 && super.entities[i].kind == 4) {
                                super.entities[i].active = false;
                                markItemResult(true, super.entities[i].kind);
                            } else if (super.pickedType == 9 && super.entities[i].kind == 5) {
                                super.entities[i].active = false;
                                markItemResult(true, super.entities[i].kind);
                            } else if (super.pickedType > 0) {
                                // Wrong pick
                                super.entities[i].active = false;
                                markItemResult(false, super.entities[i].kind);
                            }
                            // The pick is spent on the first overlapping item, right or wrong, so
                            // one key press resolves one item.
                            super.pickedType = 0;
                        }
                    }
                    // An item that passed the limit without being picked counts as missed, once
                    if (super.entities[i].active && super.entities[i].x + super.layout.cellSize < super.layout.bottomLimit && !super.entities[i].missed) {
                        markItemResult(false, super.entities[i].kind);
                        super.entities[i].missed = true;
                    }
                    // Move the item on by its speed until it is out of view
                    if (super.entities[i].x > 0 - (super.layout.cellSize + 5)) {
                        super.entities[i].x -= super.entities[i].speed;
                    } else {
                        super.entities[i].active = false;
                    }
                }
                // A pick that met no overlapping item is dropped at the end of the tick.
                super.pickedType = 0;
                break;

            // State 91 is the pick round's result screen; handleInput passes fire on only after
            // every star is shown.
            case 91:
                if (super.keyCode == 19) {
                    super.keyCode = -1;

                    if (super.gameMode == 0) {
                        // In story mode fewer than 3 stars lead to the retry prompt of state 112;
                        // 3 or more go to the next stage.
                        if (super.starTarget < 3) {
                            super.state = 112;
                        } else {
                            advanceLevel();
                        }
                    } else {
                        super.needsRedraw = true;
                        // In free play the bestTimes entry of a pick level holds its best score,
                        // stored as a short.
                        if (GameBase.score > super.bestTimes[super.bestIndex]) {
                            super.bestTimes[super.bestIndex] = (short) GameBase.score;
                        }
                        saveScore();
                        super.needsRedraw = true;
                        finishRound();
                    }
                }
                break;

            // Two seconds after startRound the round begins, and gameStart marks that moment.
            case 92:
                if (System.currentTimeMillis() - super.phaseStart > 2000) {
                    super.gameStart = System.currentTimeMillis();
                    super.state = 90;
                }
                break;

            // Result pages: countdownStage 0 waits for fire; from stage 8 fire first shows an
            // extra page at countdownStage 2, and fire there moves to 1. At countdownStage 1 the
            // game ends from stage 8 on, and otherwise the next stage starts after 2 s.
            case 93:
                if (super.countdownStage == 0) {
                    if (super.resultDelays[1] == 0) {
                        triggerEffect(0);
                    }
                    if (super.keyCode == 19) {
                        super.phaseStart = System.currentTimeMillis();
                        if (GameBase.stageIndex == 8) {
                            super.countdownStage = 2;
                        } else {
                            super.countdownStage = 1;
                        }
                    }
                } else if (super.countdownStage == 2) {
                    if (super.keyCode == 19) {
                        super.phaseStart = System.currentTimeMillis();
                        super.countdownStage = 1;
                    }
                } else if (GameBase.stageIndex >= 8) {
                    super.needsRedraw = true;
                    finishRound();
                } else if (System.currentTimeMillis() - super.phaseStart > 2000) {
                    advanceLevel();
                }
                // Cleared every tick, so a fire request counts only on the tick after it is
                // recorded.
                super.keyCode = -1;
                break;

            // State 94 animates a swap between (swapFromRow, swapFromColumn) and (swapToRow,
            // swapToColumn): offset moves the first cell onto the second, then back to 0, and play
            // returns to state 0, phase 0.
            case 94: {
                // Slide the offset to the target cell, then back to zero
                int startX = super.layout.gridRect[1] + (super.layout.gridRect[3] + super.cellGap) * super.swapFromColumn;
                int startY = super.layout.gridRect[2] + (super.layout.gridRect[4] + super.cellGap) * super.swapFromRow;
                int endX = super.layout.gridRect[1] + (super.layout.gridRect[3] + super.cellGap) * super.swapToColumn;
                int endY = super.layout.gridRect[2] + (super.layout.gridRect[4] + super.cellGap) * super.swapToRow;
                // offset[2] holds the direction from 0 to 3 and offset[3] the stage, 0 going out
                // and 1 coming back; the step per tick is cells[0][0].dropSpeed.
                if (super.offset[3] == 0) {
                    if (super.offset[2] == 0) {
                        super.offset[0] -= super.cells[0][0].dropSpeed;
                        // The offset is clamped to the exact distance, so an overshoot of up to
                        // dropSpeed pixels does not carry into the return stage.
                        if (startX + super.offset[0] <= endX) {
                            super.offset[0] = endX - startX;
                            super.offset[3] = 1;
                        }
                    } else if (super.offset[2] == 1) {
                        super.offset[0] += super.cells[0][0].dropSpeed;
                        if (startX + super.offset[0] >= endX) {
                            super.offset[0] = endX - startX;
                            super.offset[3] = 1;
                        }
                    } else if (super.offset[2] == 2) {
                        super.offset[1] -= super.cells[0][0].dropSpeed;
                        if (startY + super.offset[1] <= endY) {
                            super.offset[1] = endY - startY;
                            super.offset[3] = 1;
                        }
                    } else if (super.offset[2] == 3) {
                        super.offset[1] += super.cells[0][0].dropSpeed;
                        if (startY + super.offset[1] >= endY) {
                            super.offset[1] = endY - startY;
                            super.offset[3] = 1;
                        }
                    }
                } else if (super.offset[2] == 0) {
                    super.offset[0] += super.cells[0][0].dropSpeed;
                    if (super.offset[0] >= 0) {
                        super.state = 0;
                        super.phase = 0;
                    }
                } else if (super.offset[2] == 1) {
                    super.offset[0] -= super.cells[0][0].dropSpeed;
                    if (super.offset[0] <= 0) {
                        super.state = 0;
                        super.phase = 0;
                    }
                } else if (super.offset[2] == 2) {
                    super.offset[1] += super.cells[0][0].dropSpeed;
                    if (super.offset[1] >= 0) {
                        super.state = 0;
                        super.phase = 0;
                    }
                } else if (super.offset[2] == 3) {
                    super.offset[1] -= super.cells[0][0].dropSpeed;
                    if (super.offset[1] <= 0) {
                        super.state = 0;
                        super.phase = 0;
                    }
                }
                break;
            }

            // State 111 is a cleared stage. Fire counts only 2200 ms after stateStart, the same
            // delay after which paintScreen starts drawing the message.
            case 111:
                if (super.keyCode == 19) {
                    super.keyCode = -1;

                    if (System.currentTimeMillis() - super.stateStart > 2200) {
                        if (super.gameMode == 0) {
                            // setLevelItems runs while stageIndex still holds the cleared stage,
                            // so it applies that stage's items and resultRank, and clearLevel then
                            // saves that stage's mark and point.
                            setLevelItems();
                            clearLevel();
                            super.timeBar[0] = 0;
                            super.elapsed = 0;
                            if (super.resultRank > 0) {
                                // Only reached with resultRank at least 1, so the row lookup
                                // resultRank - 1 stays in range; x is centred on 120 using half
                                // of column 6.
                                super.resultPos[0] = 120 - super.layout.textRect[super.resultRank - 1][6] / 2;
                                super.resultPos[1] = 320 + super.layout.textRect[super.resultRank - 1][7];
                                super.resultDelays[0] = 3;
                                super.resultDelays[1] = 20;
                                super.keyCode = -1;
                                redrawScreen();
                                super.state = 93;
                                super.countdownStage = 0;
                                // These breaks leave the switch, so in gameMode 0 no time is
                                // saved.
                                break;
                            }
                            // With resultRank 0 there is no result screen: go straight to the next
                            // stage's intro.
                            advanceLevel();
                            break;
                        }
                        super.needsRedraw = true;
                        // Seconds played, capped at 999; the lowest non-zero value is kept
                        long elapsed = (System.currentTimeMillis() - super.gameStart) / 1000;
                        if (elapsed > 999) {
                            elapsed = 999;
                        }
                        // For example 1234 s is stored as 999; a best of 120 is replaced by 95 but
                        // not by 130, and a stored 0 means no time yet and is always replaced.
                        if (super.bestTimes[super.bestIndex] != 0) {
                            if (elapsed < super.bestTimes[super.bestIndex]) {
                                super.bestTimes[super.bestIndex] = (short) elapsed;
                            }
                        } else {
                            super.bestTimes[super.bestIndex] = (short) elapsed;
                        }
                        saveScore();
                        finishRound();
                    }
                }
                break;

            // State 112 follows a full time bar or too few stars. Left (hintMode 0) retries the
            // stage, right (hintMode 1) ends the game through finishRound.
            case 112:
                if (super.keyCode == 19) {
                    super.keyCode = -1;
                    if (super.hintMode == 0) {
                        if (GameBase.stageIndex == 6) {
                            startRound();
                        } else {
                            reset();
                        }
                        break;
                    }
                    super.needsRedraw = true;
                    finishRound();
                }
                break;

            // State 113 offers subMode 0 or 1, chosen with left and right; the board effects are
            // switched off on every tick while it shows.
            case 113:
                super.flashing = false;
                super.shaking = false;
                super.clearing = false;
                if (super.keyCode == 19) {
                    super.keyCode = -1;
                    GameBase.soundOn = false;

                    if (super.subMode == 0) {
                        resetForRetry();
                        // A retry restarts the stage's score range: baseScores and targetScores
                        // for the stage, or 0 and bonusScores in bonusMode.
                        if (!super.bonusMode) {
                            super.startScore = super.baseScores[GameBase.stageIndex];
                            super.targetScore = super.targetScores[GameBase.stageIndex];
                        } else {
                            super.startScore = 0;
                            super.targetScore = super.bonusScores[GameBase.stageIndex];
                        }
                        redrawScreen();
                        super.state = 40;
                    } else {
                        redrawScreen();
                        returnToMenu();
                    }
                }
                break;

            // State 114 enters totalScore into the rankings through submitScore.
            case 114:
                if (super.keyCode == 19) {
                    super.keyCode = -1;
                    GameBase.soundOn = false;
                    submitScore();
                }
                break;

            // State 115 shows the stage intro; fire builds the board with reset(), which then
            // drops in through state 99.
            case 115:
                if (super.keyCode == 19) {
                    super.keyCode = -1;
                    reset();
                }
                break;

            // States 116 and 117 each wait for fire: 116 moves to the slide-out state 118 and 117
            // back to play.
            case 116:
                if (super.keyCode == 19) {
                    super.keyCode = -1;
                    super.state = 118;
                }
                break;

            case 117:
                if (super.keyCode == 19) {
                    super.keyCode = -1;
                    super.state = 0;
                }
                break;

            // The banner moves left by decay each tick until slideX is below layout.exitY, then
            // state 115 follows.
            case 118:
                super.slideX -= super.decay;
                if (super.slideX < super.layout.exitY) {
                    super.state = 115;
                }
                break;

            default:
                break;
        }
    }

    public void onEnter() {
    }

    public void redrawScreen() {
        flushGraphics();
    }

    public void repaintScreen() {
        flushGraphics();
    }

    /**
     * Mode 8 keys: fire or key 5 only set GameBase.keyPressed.
     */
    public void handleKey(int keyCode, int action) {
        if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            super.keyPressed = true;
        }
    }

    public void paintOverlay(Graphics graphics) {
    }

    /**
     * Stops play and goes to state 115, dropping the board and clearing the counters and the
     * shared flags array.
     */
    public void returnToMenu() {
        super.running = false;
        super.credits = 0;
        super.comboCount = 0;
        super.streak = 0;
        super.bonus = 0;
        super.flashing = false;
        super.shaking = false;
        super.clearing = false;
        // With board null, the next reset() cannot copy counters from it and reuses the saved
        // values kept from the board before.
        super.board = null;
        for (int i = 0; i < super.flags.length; i++) {
            super.flags[i] = 0;
        }
        super.state = 115;
        redrawScreen();
    }

    /**
     * Same as returnToMenu, but extra, extraTwo and multiplier are cleared too.
     */
    public void resetForRetry() {
        super.running = false;
        super.credits = 0;
        super.extra = 0;
        super.extraTwo = 0;
        super.comboCount = 0;
        super.streak = 0;
        super.bonus = 0;
        super.multiplier = 0;
        super.flashing = false;
        super.shaking = false;
        super.clearing = false;
        super.board = null;
        for (int i = 0; i < super.flags.length; i++) {
            super.flags[i] = 0;
        }
        super.state = 115;
        redrawScreen();
    }

    public void advanceLevel() {
        // The increment comes first, so callers aim at stage n by setting n - 1 beforehand, as a
        // new game does with -1 and restoreSavedGame does by stepping the stored stage back.
        GameBase.stageIndex++;
        super.textScroll = 0;
        super.textFrame = sprites.getFrameAt(3, 2, GameBase.stageIndex, 0);
        // textScroll starts over at 0 and the picture is picked for the new level number.
        super.state = 81;
        redrawScreen();
    }

    /**
     * Only the first slot whose kind matches is updated; with no match nothing is logged and
     * the score stays the same.
     */
    private void markItemResult(boolean correct, int kind) {
        // Slots are searched in order; startRound gives them distinct kinds, so at most one slot
        // matches.
        for (int i = 0; i < super.slots.length; i++) {
            if (super.slots[i].kind == kind) {
                if (!correct) {
                    // Missed or wrong pick
                    super.slots[i].result = 1;
                    // A log row holds two flags in [0] and [1], the popup's y in [2] starting at
                    // the layout position, and frames left in [3]; drawCounters lifts it 4 pixels
                    // per frame for 5 frames, 20 pixels in all.
                    super.doneLog[super.doneIndex][0] = 1;
                    super.doneLog[super.doneIndex][1] = 1;
                    super.doneLog[super.doneIndex][2] = super.layout.popupPos[1][0][1];
                    super.doneLog[super.doneIndex][3] = 5;
                    super.doneCount++;
                    super.doneIndex++;
                    // Both logs are rings of 20 rows, so the oldest row is overwritten when more
                    // than 20 results are still showing.
                    if (super.doneIndex >= super.doneLog.length) {
                        super.doneIndex = 0;
                    }
                    super.activeSprite = null;
                } else {
                    // Correct pick
                    super.slots[i].result = 2;
                    // paintScreen's state 90 plays this correct-pick animation until it reports
                    // done.
                    super.activeSprite = sprites.createSprite(0, 0, 12, 2, 1, 0, -1, 0);
                    // Each correct pick scores one point; state 90 later turns the total into
                    // stars as score / scorePerStar.
                    GameBase.score++;
                    super.logTable[super.logIndex][0] = 1;
                    super.logTable[super.logIndex][1] = 1;
                    super.logTable[super.logIndex][2] = super.layout.popupPos[0][0][1];
                    super.logTable[super.logIndex][3] = 5;
                    super.logIndex++;
                    if (super.logIndex >= super.logTable.length) {
                        super.logIndex = 0;
                    }
                    triggerEffect(0);
                }
                // The slot shows its result for 5 frames, which paintScreen counts down before the
                // slot returns to result 0.
                super.slots[i].resultTimer = 5;
                return;
            }
        }
    }

    /**
     * Sets up a pick round: four of six item kinds for the slots, a queue of items whose length,
     * spacing and speed depend on bonusLevel, a zeroed score and logs, then state 92 for a 2 s
     * pause.
     */
    public void startRound() {
        int[] indices = { 0, 1, 2, 3, 4, 5 };
        // Each position swaps with a random one, so indices stays a permutation of 0 to 5 and the
        // first four entries give the slots four different kinds.
        for (int i = 0; i < 6; i++) {
            int r = Util.randomInt(indices.length);
            int tmp = indices[r];
            indices[r] = indices[i];
            indices[i] = tmp;
        }

        super.activeSprite = null;
        super.needsRedraw = false;
        super.focus = -1;
        starsShown = 0;
        super.countdownTicks = 30;
        super.state = 92;
        super.phaseStart = System.currentTimeMillis();

        for (int i = 0; i < 4; i++) {
            super.slots[i].kind = indices[i];
            super.slots[i].x = super.layout.slotTable[i][1];
            super.slots[i].y = super.layout.slotTable[i][2];
            super.slots[i].result = 0;
            super.slots[i].resultTimer = 0;
        }

        // Queue length, gaps and speed depend on super.bonusLevel
        if (super.bonusLevel == 0) {
            super.entities = null;
            super.entities = new EntityInfo[80];
            // scorePerStar is a fifth of the queue length here: 80 and 16, 40 and 8, 100 and 20.
            super.scorePerStar = 16;
            for (int i = 0; i < super.entities.length; i++) {
                super.entities[i] = new EntityInfo();
                super.entities[i].active = true;

                if (i == 0) {
                    // The first item starts at 240 and each later one further on, so they come
                    // into view one by one as x falls.
                    super.entities[i].x = 240;
                } else {
                    // Random gap of a few cells after the previous item
                    int spacing = Util.randomInt(3) + 3;
                    // Items sit a whole number of cells apart: with cellSize 20 and a gap of 4, an
                    // item starts 80 pixels after the one before it.
                    super.entities[i].x = super.entities[i - 1].x + spacing * super.layout.cellSize;
                    // Each later item takes the kind of a randomly chosen slot, so its kind is one
                    // of the four the slots show.
                    int r = Util.randomInt(4);
                    super.entities[i].kind = super.slots[r].kind;
                }

                super.entities[i].y = super.layout.defaultType;
                // Speed 8 here, 6 for bonusLevel 1 and 10 otherwise; the slower queue is also the
                // shorter one, 40 items, with gaps of randomInt(5) + 3 cells.
                super.entities[i].speed = 8;
                super.entities[i].sprite = sprites.createLayeredSprite(0, 0, 12, 3, 2, 0, -1, 0, 4);
            }
        } else if (super.bonusLevel == 1) {
            super.entities = null;
            super.entities = new EntityInfo[40];
            super.scorePerStar = 8;
            for (int i = 0; i < super.entities.length; i++) {
                super.entities[i] = new EntityInfo();
                super.entities[i].active = true;

                if (i == 0) {
                    super.entities[i].x = 240;
                } else {
                    int spacing = Util.randomInt(5) + 3;
                    super.entities[i].x = super.entities[i - 1].x + spacing * super.layout.cellSize;
                    int r = Util.randomInt(4);
                    super.entities[i].kind = super.slots[r].kind;
                }

                super.entities[i].y = super.layout.defaultType;
                super.entities[i].speed = 6;
                super.entities[i].sprite = sprites.createLayeredSprite(0, 0, 12, 3, 2, 0, -1, 0, 4);
            }
        } else {
            super.entities = null;
            super.entities = new EntityInfo[100];
            super.scorePerStar = 20;
            for (int i = 0; i < super.entities.length; i++) {
                super.entities[i] = new EntityInfo();
                super.entities[i].active = true;

                if (i == 0) {
                    super.entities[i].x = 240;
                } else {
                    int spacing = Util.randomInt(3) + 3;
                    super.entities[i].x = super.entities[i - 1].x + spacing * super.layout.cellSize;
                    int r = Util.randomInt(4);
                    super.entities[i].kind = super.slots[r].kind;
                }

                super.entities[i].y = super.layout.defaultType;
                super.entities[i].speed = 10;
                super.entities[i].sprite = sprites.createLayeredSprite(0, 0, 12, 3, 2, 0, -1, 0, 4);
            }
        }

        // A round scores from 0, and doneCount counts misses and wrong picks.
        GameBase.score = 0;
        super.doneCount = 0;
        // Result logs for recent correct and missed picks
        super.logTable = null;
        super.logTable = new int[20][4];
        super.doneLog = null;
        super.doneLog = new int[20][4];
        super.logIndex = 0;
        super.doneIndex = 0;

        redrawScreen();
    }



	/**
	 * Builds a fresh board for stageIndex and puts play into state 99, where the new cells drop in
	 * before play starts. Per-level flags, timers and scores are cleared, counters from the
	 * previous board are carried into the new one, and the time bar's step comes from the stage's
	 * cooldown.
	 */
	public void reset()
	{		
		phase = 2;
		needsRepaint = false;
		tickCount = 0;
		roundTimer = 0;
		subMode = 0;
		comboCount = 0;
		roundOver = false;
		gameStart = System.currentTimeMillis();
		lastTick = System.currentTimeMillis();
		stateStart = System.currentTimeMillis();
		hintShown = false;
		selectedOption = 0;
		// paintScreen's state 99 runs the drop-in and switches to state 0 when cells settle.
		state = 99;
		goalReached = false;
		specialsPlaced = 0;
		bonusLevel = 0;
		roundOver = false;
		phase = 0;
		cursorX = 0;
		cursorY = 0;



		cells = null;

		// Indexed cells[row][col], with gridRows rows of gridCols cells.
		cells = new Cell[gridRows][gridCols];
		{
			int	row = 0;
			for (int r = 0; r < cells.length; r++)
			{
				for (int c = 0; c < cells[0].length; c++)
				{
					cells[r][c] = new Cell();
					cells[r][c].row = (byte)row;
					// Each cell starts gridRect[2] + gridRect[4] pixels above its row for the
					// drop-in: with gridRect[2] 60 and gridRect[4] 30 that is 90 pixels.
					cells[r][c].dropY = layout.gridRect[4] + layout.gridRect[2];

					cells[r][c].sprite = sprites.createSprite(
						0, 0, 5, 10, 2, 0, -1, 0);
				}
				row++;
			}

		}

		frameCounter = 0;
		// The previous board's spawn, fill, move and reserve counters carry into the next board,
		// so they continue across a rebuild instead of starting at 0.
		if (board != null)
		{
			savedSpawn = board.spawnIndex;
			savedFill = board.fillIndex;
			savedMoves = board.moveCount;
			for (int i = 0; i < 3; i++)
				savedReserve[i] = board.reserve[i];
		}
		board = null;

		// Built from the new cells for stageIndex; fillBoard then places that stage's blocks.
		board = new BoardGenerator(cells, null, stageIndex, layout, cellGap, colorCount, boardDirty);
		board.mode = gameMode;
		board.spawnIndex = savedSpawn;
		board.fillIndex = savedFill;
		board.moveCount = savedMoves;
		for (int i = 0; i < 3; i++)
			board.reserve[i] = savedReserve[i];
		board.fillBoard(stageIndex);
		boardDirty = false;
		gameOver = false;
		isHinting = false;
		showHelp = false;
		fastMode = false;
		animDelay = 40;
		cursorMoved = false;
		pendingTurns = 0;
		flashing = false;
		blinking = false;
		// Drops any fire request left over from the previous screen.
		keyCode = -1;
		timeBar[0] = 0;

		// Milliseconds per pixel of the time bar: cooldown seconds times 1000 over the bar width.
		// A 90 s stage with a 180-pixel bar steps every 500 ms, so drawFrame fills it in 90 s.
		timeBar[1] = cooldownTable[stageIndex] * 1000 / layout.timeBarRect[6];
		score = 0;
		bonus = 0;

		// Each slot goes inactive with no hits and back to its home height; initSlots then reloads
		// positions from the layout.
		for (int i = 0; i < slots.length; i++)
		{
			slots[i].active = false;
			slots[i].hits = 0;
			slots[i].currentY = slots[i].homeY;
		}

		initSlots();

		// Power-up effects end with the old board.
		for (int i = 0; i < powerUps.length; i++)
			powerUps[i].effectOn = false;
	}

	/**
	 * Only the right soft key leaves pause mode 13, returning to the mode kept in stateOverride,
	 * which is 5 when pause() froze a game.
	 */
	public void handlePauseKey(int keyCode, int keyAction)
	{
		if (keyCode == rightSoftKey)
		{
			musicStarted = false;
			// musicTrack -1 makes the next setMusic(0, true) from paintScreen a change, which
			// rearms the track start in updateScreen.
			musicTrack = -1;

			musicLoops = false;
			m_menuMode = stateOverride;
		}
	}

	/**
	 * Handles key input on the level selection menu.
	 */
	public void handleMenuKey2(int keyCode, int keyAction)
	{
		// A match on either the key code or the game action counts.
		if (keyCode != Canvas.KEY_NUM2 && keyAction != Canvas.UP)
		{
			if (keyCode != Canvas.KEY_NUM8 && keyAction != Canvas.DOWN)
			{
				// The right soft key leaves the list; the left soft key acts like fire.
				if (keyCode == rightSoftKey)
				{
					busy = false;
					initMenu();
				}
				else if (keyCode == Canvas.KEY_NUM5 || keyAction == Canvas.FIRE || keyCode == leftSoftKey)
				{
					final String	s = (String)menuItems.elementAt(cursorIndex);
					// The two checks are independent. A label matching none of them leaves
					// stageIndex unchanged.
					if (s.equals(sprites.groupNames[7][2]))
					{
						stageIndex = -1;
					}
					else if (s.equals(sprites.groupNames[7][3]))
						stageIndex = 0;

					if (s.equals(sprites.groupNames[7][4]))
					{
						stageIndex = 1;
					}
					else if (s.equals(sprites.groupNames[7][5]))
						stageIndex = 2;

					// advanceLevel adds one, so the label that sets 1 starts stage 2 and the label
					// that sets -1 starts stage 0; play mode 5 then shows that stage's intro.
					advanceLevel();
					m_menuMode = 5;
				}
			}
			else
			{
				if (cursorIndex < itemCount - 1)
					cursorIndex++;
				if (cursorIndex >= scrollOffset + visibleRows - 1 && scrollOffset < itemCount - visibleRows)
					scrollOffset++;
			}
		}
		else
		{
			if (cursorIndex > 0)
				cursorIndex--;
			if (cursorIndex <= scrollOffset - 1 && scrollOffset > 0)
				scrollOffset--;
		}
	}


	/**
	 * Soft keys return to the menu, up/down shift the index order,
	 * fire starts a new game.
	 */
	public void handleKeyPress(int keyCode, int keyAction)
	{

		if (keyCode == leftSoftKey)
		{
			initMenu();
		}
		else if (keyCode == rightSoftKey)
		{
			initMenu();
		}
		else if (keyCode != Canvas.KEY_NUM2 && keyAction != Canvas.UP)
		{
			// Down moves the indexBuffer cursor with cursorDown, which scrolls when the cursor
			// reaches the last visible row; up uses cursorUp.
			if (keyCode != Canvas.KEY_NUM8 && keyAction != Canvas.DOWN)
			{
				if (keyCode == Canvas.KEY_NUM5
					|| keyAction == Canvas.FIRE)
				{
					onMessage("選單");
					onNotice("暫停");
					// Fire starts a story game from stage 0 by setting stageIndex to -1 before
					// advanceLevel, then switches to play mode 5.
					selectedOption = 0;
					blinkCounter[0] = 0;

					{										

						stageIndex = -1;

						showAll = false;
						advanceLevel();
						m_menuMode = 5;
					}

				}
			}
			else
				cursorDown(indexBuffer);
		}
		else
			cursorUp(indexBuffer);
	}

	/**
	 * Up/down scroll, left/right pick the selection mode, fire cycles the
	 * piece order in mode 2 and returns to the menu otherwise.
	 */
	private void handleGalleryKey(int keyCode, int keyAction)
	{
		// There is no else here, so after a soft key calls initMenu the same key is still tested
		// against the branches below.
		if (keyCode == leftSoftKey || keyCode == rightSoftKey)
			initMenu();
		if (keyCode != Canvas.KEY_NUM2 && keyAction != Canvas.UP)
		{
			if (keyCode != Canvas.KEY_NUM8 && keyAction != Canvas.DOWN)
			{
				if (keyCode == Canvas.KEY_NUM4 || keyAction == Canvas.LEFT)
				{
					// Left and right switch the selection page between 1 and 2; fire on page 2
					// steps orderIndex, and fire on page 1 returns to the main menu.
					selectMode = 1;
				}
				else if (keyCode == Canvas.KEY_NUM6 || keyAction == Canvas.RIGHT)
				{
					selectMode = 2;
				}
				else if (keyCode == Canvas.KEY_NUM5 || keyAction == Canvas.FIRE)
				{
					if (selectMode == 2)
					{
						scrollX = 0;
						orderIndex++;
						if (orderIndex > 5)
							orderIndex = 0;
						// Searches forward, wrapping from 5 to 0, for the next stageMarks entry
						// marked 9. It needs at least one such entry among 0 to 5; the main menu
						// opens mode 31 only when stageMarks[0] is 9.
						while (stageMarks[orderIndex] != 9)
						{
							orderIndex++;
							if (orderIndex > 5)
								orderIndex = 0;
						}
						// frameInfo is reloaded so the scroll limit matches the page.
						frameInfo = sprites.getFrameAt(13, 3, selectMode, 0);
					}
					else
						initMenu();
				}
			}
			else
			{
				// Scrolls down in steps of 20 while the frame's bottom (entries 3 plus 7, less
				// scrollX) lies more than 50 pixels below the clip bottom.
				if (frameInfo[3] + frameInfo[7] - scrollX > layout.galleryClip[2] + layout.galleryClip[4] - 50)
					scrollX += 20;

			}
		}
		else
		{
			// Up steps back 20 and clamps at 0.
			if (scrollX > 0)
			{
				scrollX -= 20;

			}
			if (scrollX < 0)
				scrollX = 0;
		}
	}

	/**
	 * Main input handler; what a key does depends on state.
	 */
	public void handleInput(int keyCode, int keyAction)
	{
		// Cleared for each key; only cursor moves over marked cells set it again.
		needsRepaint = false;

		// No return here, so the key is also handled by the current state below.
		if (keyCode == leftSoftKey || keyCode == rightSoftKey)
		{
			// A soft key saves the current mode so the main menu can come back to it, then shows
			// the menu; the key still goes through the state switch below.
			stateOverride = m_menuMode;
			leaving = true;
			initMenu();
		}
		// Only states 90 and 91 leave this switch with break; every other case returns, so the
		// number-key picking after the switch applies to those two states alone.
		switch (state)
		{
			case 0:
				// Key 1 sets forceAdvance only once GameBase.locked is set, which
				// handleMainMenuKey does from its key sequence.
				if (keyCode == Canvas.KEY_NUM1)
				{
					if (locked)
						forceAdvance = true;
				}
				isMoving = false;
				// In phase 0 the arrows move the cursor and fire begins a slide. cursorX is the
				// row index and cursorY the column, so left and right change cursorY and up and
				// down change cursorX.
				if (phase == 0)
				{

					// Key 9 is ignored unless cheatFlag2 is set, and key 0 is always ignored.
					if (keyCode == Canvas.KEY_NUM9 && !cheatFlag2 || keyCode == Canvas.KEY_NUM0)
					{
						return;
					}
					else if (keyAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
					{
						// Direction codes are shared with drawSlidingRows: 0 left, 1 right, 2 up,
						// 3 down.
						direction = 1;
						moveProgress = 0;
						swapping = false;
						moveBlocked = false;
						animating = false;
						dropping = false;
						prevY = cursorY;
						prevX = cursorX;
						// cursorY counts columns but is bounded by cells.length, the row count, so
						// the bound holds on a square board.
						if (cursorY < cells.length - 1)
							cursorY++;

						// needsRepaint is set when the row or the column at the new cursor holds a
						// marked cell; both loops use cells.length as the length of a row too.
						for (int i = 0; i < cells.length; i++)
						{
							if (cells[cursorX][i].marked)
							{
								needsRepaint = true;
							}
						}
						for (int i = 0; i < cells.length; i++)
						{
							if (cells[i][cursorY].marked)
							{
								needsRepaint = true;
							}
						}
					}
					else if (keyAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
					{
						direction = 0;
						moveProgress = 0;
						swapping = false;
						moveBlocked = false;
						animating = false;
						dropping = false;
						prevY = cursorY;
						prevX = cursorX;
						if (cursorY > 0)
							cursorY--;

						for (int i = 0; i < cells.length; i++)
						{
							if (cells[cursorX][i].marked)
							{
								needsRepaint = true;
							}
						}
						for (int i = 0; i < cells.length; i++)
						{
							if (cells[i][cursorY].marked)
							{
								needsRepaint = true;
							}
						}
					}
					else if (keyAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
					{
						direction = 2;
						moveProgress = 0;
						moveBlocked = false;
						animating = false;
						swapping = false;
						dropping = false;
						prevY = cursorY;
						prevX = cursorX;
						if (cursorX > 0)
							cursorX--;
						for (int i = 0; i < cells.length; i++)
						{
							if (cells[i][cursorY].marked)
							{
								needsRepaint = true;
							}
						}
						for (int i = 0; i < cells.length; i++)
						{
							if (cells[cursorX][i].marked)
							{
								needsRepaint = true;
							}
						}
					}
					else if (keyAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
					{
						direction = 3;
						moveBlocked = false;
						animating = false;
						moveProgress = 0;
						swapping = false;
						dropping = false;
						prevY = cursorY;
						prevX = cursorX;
						if (cursorX < cells.length - 1)
							cursorX++;
						for (int i = 0; i < cells.length; i++)
						{
							if (cells[i][cursorY].marked)
							{
								needsRepaint = true;
							}
						}
						for (int i = 0; i < cells.length; i++)
						{
							if (cells[cursorX][i].marked)
							{
								needsRepaint = true;
							}
						}
					}
					else if (keyAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
					{

						moveBlocked = false;
						animating = false;
						moveProgress = 0;
						swapping = false;
						dropping = false;
						// Fire begins a slide only when neither the cursor's cell nor any cell in
						// its row or column is marked; otherwise isMoving is set and the key does
						// nothing more.
						if (cells[cursorX][cursorY].marked)
						{
							isMoving = true;
						}
						else
						{
							for (int i = 0; i < cells.length; i++)
							{
								if (cells[i][cursorY].marked)
								{
									isMoving = true;
								}
							}
							if (!isMoving)
							{
								for (int i = 0; i < cells[0].length; i++)
								{
									if (cells[cursorX][i].marked)
									{
										isMoving = true;
									}
								}
							}
						}
						if (!isMoving)
						{
							moveFrom[0] = cursorX;
							moveFrom[1] = cursorY;
							// Phase 5 starts with no axis chosen (firstDir -1), and moveFrom keeps
							// the starting cell so updateState can slide back to it.
							firstDir = -1;
							phase = 5;
						}

					}
					return;
				}
				// Phase 5: the first arrow fixes the axis in firstDir (0 or 1 for the row, 2 or 3
				// for the column). An arrow on that axis starts a one-cell slide in state 95; an
				// arrow on the other axis only updates direction. Fire confirms the position
				// reached and hands it to updateState as phase 2.
				if (phase == 5)
				{
					if (keyAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
					{
						waitFrames = 0;
						phase = 2;
						return;
					}
					if (keyAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
					{
						if (firstDir == -1)
						{
							firstDir = 1;
						}
						direction = 1;

					}
					else if (keyAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
					{
						if (firstDir == -1)
						{
							firstDir = 0;
						}
						direction = 0;
					}
					else if (keyAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
					{
						if (firstDir == -1)
						{
							firstDir = 2;
						}
						direction = 2;
					}
					else if (keyAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
					{
						if (firstDir == -1)
						{
							firstDir = 3;
						}
						direction = 3;
					}

					// The slide moves the cursor's row (shiftRow = cursorX) or its column
					// (shiftCol = cursorY).
					shiftRow = cursorX;
					shiftCol = cursorY;
					if (firstDir < 2)
					{
						if (direction < 2)
						{
							state = 95;
						}
					}
					else
					{
						if (direction >= 2)
						{
							state = 95;
						}
					}
					return;
				}
				// Phase 1 records a neighbour of the cursor to swap with and moves on to phase 2;
				// a neighbour outside the board becomes -1, and keys other than arrows leave both
				// at -1.
				if (phase == 1)
				{
					phase = 2;
					swapRow = -1;
					swapCol = -1;
					if (keyAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
					{
						fromRow = cursorY;
						fromCol = cursorX;
						// swapRow and fromRow take column indexes (cursorY) and swapCol and
						// fromCol row indexes, following the cursor's axes.
						swapRow = cursorY;
						swapCol = cursorX;
						swapRow++;
						if (swapRow > cells.length - 1)
							swapRow = -1;

						pendingSound = soundRight;

					}
					else if (keyAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
					{
						fromRow = cursorY;
						fromCol = cursorX;
						swapRow = cursorY;
						swapCol = cursorX;
						swapRow--;
						if (swapRow < 0)
							swapRow = -1;

						pendingSound = soundLeft;

					}
					else if (keyAction == Canvas.UP || keyCode == Canvas.KEY_NUM2)
					{
						fromRow = cursorY;
						fromCol = cursorX;
						swapRow = cursorY;
						swapCol = cursorX;
						swapCol--;
						if (swapCol < 0)
							swapCol = -1;

						pendingSound = soundUp;

					}
					else if (keyAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
					{
						fromRow = cursorY;
						fromCol = cursorX;
						swapRow = cursorY;
						swapCol = cursorX;
						swapCol++;
						if (swapCol > cells.length - 1)
							swapCol = -1;

						pendingSound = soundDown;
					}
				}
				return;
			// Free-play level list: up and down move levelNum from 0 to 8, and fire starts it in
			// gameMode 1 with bestIndex pointing at that level's best entry.
			case 71:
				if (keyCode == Canvas.KEY_NUM2 || keyAction == Canvas.UP)
				{

					if (levelNum > 0)
						levelNum--;
				}
				else if (keyCode == Canvas.KEY_NUM8 || keyAction == Canvas.DOWN)
				{
					if (levelNum < 8)
						levelNum++;
				}
				else if (keyCode == Canvas.KEY_NUM5 || keyAction == Canvas.FIRE)
				{
					gameMode = 1;
					bestIndex = levelNum;
					// Board levels 0 to 5 use the stage of the same number, rebuild the board and
					// give slot 0 one random item from 1 to 6.
					if (levelNum < 6)
					{
						stageIndex = levelNum;
						reset();
						final int[] order = new int[6];
						order[0] = 1;
						order[1] = 2;
						order[2] = 3;
						order[3] = 4;
						order[4] = 5;
						order[5] = 6;
						for (int i = 0; i < 6; i++)
						{
							final int j = Util.randomInt(order.length);
							final int temp = order[j];
							order[j] = order[i];
							order[i] = temp;
						}

						// Only selectedItems[0] is refilled. Entries 1 and 2 keep their old values,
						// and a button is updated only for a positive entry. Values 1..6 index
						// layout.itemIconSizes at value - 1.
						for (int i = 0; i < 1; i++)
							selectedItems[i] = order[i];

						for (int i = 0; i < 3; i++)
						{
							if (selectedItems[i] > 0)
							{
								powerUps[i].iconWidth = layout.itemIconSizes[selectedItems[i] - 1][0];
								powerUps[i].iconHeight = layout.itemIconSizes[selectedItems[i] - 1][1];
							}
						}
					}
					else
					{
						// Levels 6 to 8 are the pick round at bonusLevel 0 to 2.
						bonusLevel = levelNum - 6;
						startRound();
					}
					// Drawn after either start; drawFrame reads spinDir[0] to choose the
					// background in free play.
					spinDir[0] = Util.randomInt(2);
					spinDir[1] = Util.randomInt(2);
				}
				return;
			// State 81 scrolls the stage intro text in 20-pixel steps inside layout.scrollClip;
			// fire moves on to state 82.
			case 81:
				if (keyCode == Canvas.KEY_NUM2 || keyAction == Canvas.UP)
				{
					if (textScroll > 0)
						textScroll -= 20;
				}
				else if (keyCode == Canvas.KEY_NUM8 || keyAction == Canvas.DOWN)
				{
					// As on the info page, down scrolls only while the frame still reaches past
					// the clip bottom.
					if (textFrame[3] + textFrame[7] - textScroll > layout.scrollClip[2] + layout.scrollClip[4])
						textScroll += 20;
				}
				else if (keyCode == Canvas.KEY_NUM5 || keyAction == Canvas.FIRE)
				{
					lastTickTime = System.currentTimeMillis();
					state = 82;
				}
				return;
			// In these states fire becomes keyCode 19 for updateState to act on in its next tick.
			case 1:

				if (keyCode == Canvas.KEY_NUM5
					|| keyAction == Canvas.FIRE)
				{
					super.keyCode = 19;
				}
				return;
			case 111:
				if (keyCode == Canvas.KEY_NUM5
					|| keyAction == Canvas.FIRE)
				{
					super.keyCode = 19;
				}
				return;
			case 40:
				if (keyCode == Canvas.KEY_NUM5
					|| keyAction == Canvas.FIRE)
				{
					super.keyCode = 19;
				}
				return;
			// Left and right choose subMode 0 or 1 for updateState's state 113 and the highlight
			// paintScreen draws.
			case 113:
				if (keyAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
				{
					subMode = 1;
				}
				else if (keyAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
				{
					subMode = 0;
				}
				else if (keyCode == Canvas.KEY_NUM5
					|| keyAction == Canvas.FIRE)
				{
					super.keyCode = 19;
				}
				return;
			// Left and right choose hintMode for state 112; paintScreen draws that hint frame set.
			case 112:
				if (keyAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
				{
					hintMode = 1;
				}
				else if (keyAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
				{
					hintMode = 0;
				}
				else if (keyCode == Canvas.KEY_NUM5
					|| keyAction == Canvas.FIRE)
				{
					super.keyCode = 19;
				}
				return;
			case 115:
				if (keyCode == Canvas.KEY_NUM5
					|| keyAction == Canvas.FIRE)
				{
					super.keyCode = 19;
				}
				return;
			case 116:
				if (keyCode == Canvas.KEY_NUM5
					|| keyAction == Canvas.FIRE)
				{
					super.keyCode = 19;
				}
				return;
			// The first fire opens helpPanel and sets its frame index to the last frame; later
			// fires call reset() on it until its finished flag is set, and then fire passes
			// through to submitScore.
			case 114:
				if (keyCode == Canvas.KEY_NUM5
					|| keyAction == Canvas.FIRE)
				{
					if (!helpPanel.open)
					{
						helpPanel.open = true;
						helpPanel.animating = true;
						helpPanel.frameIndex = helpPanel.frameCount - 1;
					}
					else if (helpPanel.open)
					{
						helpPanel.animating = false;
						if (!helpPanel.finished)
							helpPanel.reset();
						else
							super.keyCode = 19;
					}
				}
				return;

			// Any key counts as fire in this state.
			case 117:
				super.keyCode = 19;
				return;
			// Fire is accepted only once resultDelays[1] has counted down to 0 in paintScreen.
			case 93:
				if ((keyCode == Canvas.KEY_NUM5
					|| keyAction == Canvas.FIRE))
				{
					if (resultDelays[1] == 0)
						super.keyCode = 19;
				}
				return;
			// Fire leaves the result screen only after the last star is shown; the number keys
			// still reach pickedType below.
			case 91:
				if ((keyCode == Canvas.KEY_NUM5
					|| keyAction == Canvas.FIRE))
				{
					if (starsShown == starTarget)
						super.keyCode = 19;
				}
				break;
			case 90:
				break;

			// State 120 lets the cursor's tile travel: each arrow swaps it with its neighbour in
			// that direction, wrapping at the board edges, and the marked flag moves with it; fire
			// returns to play.
			case 120:
				{

					if (keyCode == Canvas.KEY_NUM4 || keyAction == Canvas.LEFT)
					{
						final int o = cursorY;

						final byte tmp = cells[cursorX][cursorY].blockType;
						cells[cursorX][cursorY].marked = false;
						cursorY--;
						// For example, from column 0 left wraps to the last column and swaps the
						// first and last tiles of the row.
						if (cursorY < 0)
							cursorY = cells.length - 1;
						cells[cursorX][o].blockType = cells[cursorX][cursorY].blockType;
						cells[cursorX][cursorY].blockType = tmp;
						cells[cursorX][cursorY].marked = true;

					}
					else if (keyCode == Canvas.KEY_NUM6 || keyAction == Canvas.RIGHT)
					{
						final int o = cursorY;

						final byte tmp = cells[cursorX][cursorY].blockType;
						cells[cursorX][cursorY].marked = false;
						cursorY++;
						if (cursorY > cells.length - 1)
							cursorY = 0;
						cells[cursorX][o].blockType = cells[cursorX][cursorY].blockType;
						cells[cursorX][cursorY].blockType = tmp;
						cells[cursorX][cursorY].marked = true;

					}
					else if (keyCode == Canvas.KEY_NUM2 || keyAction == Canvas.UP)
					{
						final int o = cursorX;

						final byte tmp = cells[cursorX][cursorY].blockType;
						cells[cursorX][cursorY].marked = false;
						cursorX--;
						if (cursorX < 0)
							cursorX = cells.length - 1;
						cells[o][cursorY].blockType = cells[cursorX][cursorY].blockType;
						cells[cursorX][cursorY].blockType = tmp;
						cells[cursorX][cursorY].marked = true;

					}
					else if (keyCode == Canvas.KEY_NUM8 || keyAction == Canvas.DOWN)
					{
						final int o = cursorX;

						final byte tmp = cells[cursorX][cursorY].blockType;
						cells[cursorX][cursorY].marked = false;
						cursorX++;
						if (cursorX > cells.length - 1)
							cursorX = 0;
						cells[o][cursorY].blockType = cells[cursorX][cursorY].blockType;
						cells[cursorX][cursorY].blockType = tmp;
						cells[cursorX][cursorY].marked = true;
					}
					else if (keyCode == Canvas.KEY_NUM5
						|| keyAction == Canvas.FIRE)
					{
						state = 0;

					}
					return;
				}
			default:
				return;
		}
		{


			// Keys 1, 3, 4, 6, 7 and 9 pick a type that updateState's case 90 matches to kinds 0,
			// 1, 2, 3, 4 and 5 in that order. A new pick is taken only after the last one was used
			// or dropped.
			if (pickedType == 0)
			{
				if (keyCode == Canvas.KEY_NUM1)
				{
					pickedType = 1;


				}
				else if (keyCode == Canvas.KEY_NUM3)
				{
					pickedType = 3;


				}
				else if (keyCode == Canvas.KEY_NUM4)
				{
					pickedType = 4;


				}
				else if (keyCode == Canvas.KEY_NUM6)
				{
					pickedType = 6;


				}
				else if (keyCode == Canvas.KEY_NUM7)
				{
					pickedType = 7;

				}
				else if (keyCode == Canvas.KEY_NUM9)
				{
					pickedType = 9;


				}

			}
		}
	}

	/**
	 * Draws the HUD frames and, for the counter rows, the nonzero itemCounts from index 5 down to
	 * 0 with their colour icons; index 6 is not drawn.
	 */
	public void paintHud(Graphics graphics)
	{


		sprites.drawChild(graphics, null, 0, 0, 1, 0, 0);

		sprites.drawChild(graphics, null, 0, 0, 1, 0, 1);

		sprites.drawChild(graphics, null, 0, 0, 1, 0, 2);

		sprites.drawChild(graphics, null, 0, 0, 9, 0, 0);

		for (int i = itemCounts.length - 2; i >= 0; i--)
		{
			// Row positions step by rowLayout[3] from rowLayout[1].
			final int x = layout.rowLayout[1] + i * layout.rowLayout[3];

			if (itemCounts[i] > 0)
			{
				drawNumber(graphics, x, itemCounts[i]);
				sprites.drawGrandchild(graphics, null, layout.itemSlots[i][1], layout.itemSlots[i][2], 9, 0, 2, itemColors[i]);
			}
		}
	}





    /**
     * Draws two value lines and four option labels over a checkered background. With menuIndex 0
     * or 1 that value vanishes on frames where blinkHidden is set; menuIndex 2 to 5 draws that
     * option in yellow.
     */
    public void drawMenuText(Graphics g)
    {
        drawBackground(g);

        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 0);

        g.drawString(firstLabel, 0, 0, Graphics.TOP | Graphics.LEFT);

        // The selected value is hidden while blinking
        if (menuIndex == 0 && !blinkHidden)
        {
            g.drawString(String.valueOf(firstValue), firstValueX, 0, Graphics.TOP | Graphics.LEFT);

        } else if (menuIndex != 0)
            {
            g.drawString(String.valueOf(firstValue), firstValueX, 0, Graphics.TOP | Graphics.LEFT);
            }

        // The second line sits lineHeight below the first.
        g.drawString(secondLabel, 0, lineHeight, Graphics.TOP | Graphics.LEFT);

        if (menuIndex == 1 && !blinkHidden)
        {
            g.drawString(String.valueOf(secondValue), secondValueX, lineHeight, Graphics.TOP | Graphics.LEFT);

        } else if (menuIndex != 1)
            {
                g.drawString(String.valueOf(secondValue), secondValueX, lineHeight, Graphics.TOP | Graphics.LEFT);
            }

        if (menuIndex == 2)
        {
            g.setColor(255, 255, 0);

        } 

        // The four options stack upward from the bottom: with lineHeight 16 they sit at y 256,
        // 272, 288 and 304. The colour set before each call applies to it, so the first option is
        // black unless menuIndex is 2.
        g.drawString(sprites.groupNames[19][3], menuX, 320 - (lineHeight * 4), Graphics.TOP | Graphics.LEFT); 

        if (menuIndex != 3)
        {
            g.setColor(0, 0, 0);

        } else
            {
                g.setColor(255, 255, 0);
            }

        g.drawString(sprites.groupNames[19][4], menuX, 320 - (lineHeight * 3), Graphics.TOP | Graphics.LEFT); 

        if (menuIndex != 4)
        {
            g.setColor(0, 0, 0);

        } else
            {
                g.setColor(255, 255, 0);
            }

        g.drawString(sprites.groupNames[19][5], menuX, 320 - (lineHeight * 2), Graphics.TOP | Graphics.LEFT); 

        if (menuIndex != 5)
        {
            g.setColor(0, 0, 0);

        } else
            {
                g.setColor(255, 255, 0);
            }

        g.drawString(sprites.groupNames[19][6], menuX, 320 - lineHeight, Graphics.TOP | Graphics.LEFT);
    } 
 
    /**
     * Draws the round's score and miss count as up to five right-aligned digits at fixed layout
     * positions, then moves and draws the rising popups of both result logs.
     */
    private void drawCounters(Graphics g)
    {
        String s = "";
        int length = 0;
        s = String.valueOf(score);
        length = s.length();
        // Left padding with '-' to five characters fixes each digit's slot: 42 becomes "---42",
        // which draws 4 and 2 in slots 3 and 4.
        for (int pad = length; pad < 5; pad++)
        {
            s = "-" + s;
        }

        // '-' is 45, below '0', so padding characters are skipped.
        byte digits[] = s.getBytes();
        for (int index = 0; index < digits.length; index++)
        {
            // Skip the '-' padding
            if (digits[index] < 48)
            {
                continue;
            }
            digits[index] -= 48;
            sprites.drawGrandchild(g, null, layout.counterDigits[0][index][0], layout.counterDigits[0][index][1], 5, 2, 0, digits[index]);
        } 
   
        s = "";
        length = 0;
        s = String.valueOf(doneCount);
        length = s.length();
        for (int pad = length; pad < 5; pad++)
        {
            s = "-" + s;
        }

        digits = s.getBytes();
        for (int index = 0; index < digits.length; index++)
        {
            if (digits[index] < 48)
            {
                continue;
            }
            digits[index] -= 48;
            sprites.drawGrandchild(g, null, layout.counterDigits[1][index][0], layout.counterDigits[1][index][1], 5, 2, 1, digits[index]);
        } 
   
        // Rising popups: [2] is the y position, [3] the remaining frames
        for(int i = 0; i < logTable.length; i ++)
        {
            // A popup lives while [3] is positive; each frame lowers [2] by 4 and draws two frames
            // at the log's x positions.
            if(logTable[i][3] > 0)
            {
                logTable[i][2] -= 4;
                logTable[i][3] --;
                sprites.drawGrandchild(g, null, layout.popupPos[0][0][0], logTable[i][2], 5, 2, 0, 10);
                sprites.drawGrandchild(g, null, layout.popupPos[0][1][0], logTable[i][2], 5, 2, 0, 1);
            }
        }

        for(int i = 0; i < doneLog.length; i ++)
        {
            if(doneLog[i][3] > 0)
            {
                doneLog[i][2] -= 4;
                doneLog[i][3] --;
                sprites.drawGrandchild(g, null, layout.popupPos[1][0][0], doneLog[i][2], 5, 2, 1, 10);
                sprites.drawGrandchild(g, null, layout.popupPos[1][1][0], doneLog[i][2], 5, 2, 1, 1);
            }
        }
    }

    /**
     * Draws stage number stageIndex + 1 at (x, y), or nothing when markerMode is not 0.
     */
    private void drawLevelMarker(Graphics g, int x, int y)  
    {
        if (markerMode == 0)
        {
            sprites.drawGrandchild(g, null, x, y, 5, 2, 3, stageIndex + 1);
        } 
    }

    /**
     * Draws value, capped at 9999, right-aligned so its last digit sits at numberPos[0]: 305 puts
     * 5 at that x, 0 one numberPos[2] step to the left and 3 two steps left.
     */
    private void drawNumber(Graphics g, int y, int value)
    {
        String s = "";
        if (value > 9999)
        {
            value = 9999;
        }
        s = String.valueOf(value);
        int rightX = layout.numberPos[0];
        byte digits[] = s.getBytes();
        int offset = 0;
        // Digits are drawn right to left
        for (int index = digits.length - 1; index >= 0; index--)
        {
            digits[index] -= 48;
            sprites.drawGrandchild(g, null, rightX - (offset * layout.numberPos[2]), y, 7, 4, 0, digits[index]);
            offset++;
        }
    }

    /**
     * Mode 15 painter: a background, then the visible lines of groupNames[3] from indexBuffer's
     * first visible line.
     */
    public void drawTitleScreen(Graphics g) 
    {
        sprites.drawChild(g, null, 0, 0, 0, 1, 0);
        drawTextLines(g, sprites.groupNames[3], indexBuffer, false, layout.textArea[1], layout.textArea[2], layout.textArea[4], 0xffffff);
    }
    
    /**
     * Mode 19 painter: a background picture and the three menuLines at menuPos, one font height
     * apart.
     */
    public void drawGamezone(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        sprites.drawGrandchild(g, null, 0, 0, 0, 0, 0, 0);

        // linkSelected swaps the colours. When false, the first line is red and the other two are
        // white; when true, it is the reverse.
        if (!linkSelected)
        {
            sprites.draw(g, menuLines[0], menuPos[0], menuPos[1], 32, 1, 0xff0000, 0, Graphics.TOP | Graphics.LEFT);

        } else
            {
                sprites.draw(g, menuLines[0], menuPos[0], menuPos[1], 32, 1, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
            } 

        if (!linkSelected)
        {
            sprites.draw(g, menuLines[1], menuPos[0], menuPos[1] + font.getHeight(), 32, 1, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
            sprites.draw(g, menuLines[2], menuPos[0], menuPos[1] + (font.getHeight() * 2), 32, 1, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);

        } else
            {
                sprites.draw(g, menuLines[1], menuPos[0], menuPos[1] + font.getHeight(), 32, 1, 0xff0000, 0, Graphics.TOP | Graphics.LEFT);
                sprites.draw(g, menuLines[2], menuPos[0], menuPos[1] + (font.getHeight() * 2), 32, 1, 0xff0000, 0, Graphics.TOP | Graphics.LEFT);
            } 
    }

    public void drawHeader(Graphics g)
    {
        sprites.drawChild(g, null, 0, 0, 18, 0, 0);
    }

    public void drawOverlay(Graphics g) 
    {
        
    }

    /**
     * Draws one icon per allowed type; the layout row depends on the count (length - 2, so 4 types
     * use row 2), and slotState -1 selects the other frame set.
     */
    private void drawLowerItems(Graphics g)
    {
        int row = board.allowedTypes.length - 2;
        for (int index = 0; index < board.allowedTypes.length; index++)
        {
            int x = layout.blinkPos[row][index][0];
            int y = layout.blinkPos[row][index][1];
            if (board.slotState[index] == -1)
            {
                sprites.drawChild(g, null, x, y, 3, 2, board.allowedTypes[index]);

            } else
                {
                    sprites.drawChild(g, null, x, y, 3, 1, board.allowedTypes[index]);
                }
        } 
    }

    /**
     * Like drawLowerItems with the row offset by 3, then the stage marker: stages below 20 use
     * child 1 at stageIndex, later ones child 2 at stageIndex - 20, so stage 23 draws frame 3 of
     * child 2.
     */
    private void drawUpperItems(Graphics g)
    {
        int row = board.allowedTypes.length - 3;
        for (int index = 0; index < board.allowedTypes.length; index++)
        {
            int x = layout.upperSlots[row][index][0];
            int y = layout.upperSlots[row][index][1];
            sprites.drawChild(g, null, x, y, 2, board.allowedTypes[index] + 10, 0);
        } 
        
        int markerX = layout.upperSlots[row][0][2];
        int markerY = layout.upperSlots[row][0][3];
        if (stageIndex < 20)
        {
            sprites.drawChild(g, null, markerX, markerY, 8, 1, stageIndex);

        } else
            {
                sprites.drawChild(g, null, markerX, markerY, 8, 2, stageIndex - 20);
            } 
    }

    private void drawAvailableItems(Graphics g)
    {
        // The layout row and the loop count both come from the length of blinkFrames.
        int row = blinkFrames.length - 2;
        for (int index = 0; index < blinkFrames.length; index++)
        {
            int x = layout.blinkPos[row][index][0];
            int y = layout.blinkPos[row][index][1];

            if (!blinkOn)
            {
                sprites.drawChild(g, null, x, y, 3, 2, blinkFrames[index]);

            } else
                {
                    sprites.drawChild(g, null, x, y, 3, 1, blinkFrames[index]);
                }
        } 
    }

    /**
     * Mode 30 painter; the third picture follows slidePos, which beginTransition moves.
     */
    public void drawTransition(Graphics g)
    {
        sprites.drawChild(g, null, 0, 0, 0, 0, 0);
        sprites.drawChild(g, null, 0, 0, 0, 2, 0);
        sprites.drawChild(g, null, slidePos[0], slidePos[1], 0, 3, 0);
    }

    /**
     * For each piece type of the stage, draws its icon and the stage's cooldown as two digits; the
     * layout row is the number of types minus 4. A cooldown of 7 draws "07" beside every icon.
     */
    private void drawTimerDigits(Graphics g)
    {
        int row = 0;
        row = board.alternateTypes[stageIndex].length;
        row -= 4;
        sprites.drawChild(g, null, 0, 0, 15, 5, 0);
        for (int index = 0; index < board.alternateTypes[stageIndex].length; index++)
        {
            sprites.drawChild(g, null, layout.pieceIconPos[row][index][0], layout.pieceIconPos[row][index][1], 2, board.alternateTypes[stageIndex][index], 0);
        } 

        String s = "";
        int length = 0;
        s = String.valueOf(cooldownTable[stageIndex]);
        length = s.length();
        for (int pad = length; pad < 2; pad++)
        {
            s = "0" + s;
        }

        byte digits[] = s.getBytes();
        for (int index = 0; index < board.alternateTypes[stageIndex].length; index++)
        {
            for (int digit = 0; digit < digits.length; digit++)
            {
                // Convert from ASCII only once, on the first pass
                if (index == 0)
                {
                    digits[digit] -= 48;
                }
                sprites.drawChild(g, null, layout.pieceDigitPos[row][index][digit][0], layout.pieceDigitPos[row][index][digit][1], 15, 4, digits[digit]);
            } 
    
        }
    }

    /**
     * Like drawTimerDigits, but each icon gets its own zero-padded count from itemCounts at the
     * same position.
     */
    private void drawItemCounts(Graphics g)
    {
        int row = 0;
        row = board.alternateTypes[stageIndex].length;
        row -= 4;
        sprites.drawChild(g, null, 0, 0, 15, 5, 1);
        for (int index = 0; index < board.alternateTypes[stageIndex].length; index++)
        {
            sprites.drawChild(g, null, layout.pieceIconPos[row][index][0], layout.pieceIconPos[row][index][1], 2, board.alternateTypes[stageIndex][index], 0);
        } 

        String s = "";
        for (int index = 0; index < board.alternateTypes[stageIndex].length; index++)
        {
            s = String.valueOf(itemCounts[index]);
            int length = s.length();
            for (int pad = length; pad < 2; pad++)
            {
                s = "0" + s;
            }

            byte digits[] = s.getBytes();
            for (int digit = 0; digit < digits.length; digit++)
            {
                digits[digit] -= 48;
                sprites.drawChild(g, null, layout.pieceDigitPos[row][index][digit][0], layout.pieceDigitPos[row][index][digit][1], 15, 4, digits[digit]);
            } 
        } 
    } 

    /**
     * Mode 31 painter: the page background, the scrolled content clipped to layout.galleryClip,
     * then the picture for orderIndex.
     */
    public void drawGallery(Graphics g)
    {
        sprites.drawChild(g, null, 0, 0, 13, 0, 0);
        sprites.drawChild(g, null, 0, 0, 13, 1, selectMode);
        sprites.drawChild(g, null, 0, 0, 13, 4, selectMode);

        sprites.setClip(layout.galleryClip[1], layout.galleryClip[2], layout.galleryClip[3], layout.galleryClip[4]);

        // The content is shifted up by scrollX inside the clip.
        sprites.drawChild(g, null, 0, 0 - scrollX, 13, 3, selectMode);
        sprites.setClip(0, 0, 240, 320);
        
        sprites.drawChild(g, null, 0, 0, 13, 0, orderIndex);
    }
    int screenPhase = 0;

    /**
     * Paints mode 5 for the current state and advances the frame-driven parts of play: falling and
     * compacting columns, flying blocks, special placement, power-up flags, result timers, star
     * reveals and the drop-in.
     */
    public void paintScreen(Graphics g) {
		g.setClip(0, 0, 320, 400);
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 400);
		int check = 0;
		int justLanded = 0;
		int pendingDrops = 0;
		boolean redraw = false;
        switch(state) {
            case 0: {
                setMusic(0, true);
                // X follows cursorY and Y follows cursorX, since cursorY is the column and cursorX
                // the row.
                int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * cursorY;
                int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * cursorX;
				cellsCleared = false;
				drawFrame(g);
                allSettled = true;
				// allSettled stays true only if every cell has live set; a single cell with live
				// false keeps drops from advancing this frame.
				for(int _y = 0; _y < cells[0].length; _y++) {
					for(int _x = 0; _x < cells.length; _x++) {
						if(cells[_x][_y].live == false) {
							allSettled = false;
						}
					}
				}
				// Board cells are clipped to layout.boardClip, so tiles outside it while falling
				// or sliding are hidden.
				sprites.setClip(layout.boardClip[1], layout.boardClip[2], layout.boardClip[3], layout.boardClip[4]);
                for(int _y = 0; _y < cells[0].length; _y++) {
                    for(int _x = 0; _x < cells.length; _x++) {
						// With staticBoard false the full per-cell update below runs; when true
						// only cells at rest (baseY 999) are drawn at their grid positions.
						if(staticBoard == false) {
							cells[_x][_y].intValue = 0;
							X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * _y;
	                        // A falling cell moves its dropY on by dropSpeed each frame. It lands,
	                        // with landed set, once it has covered its drop distance; landed
	                        // then stops any further movement.
	                        if(cells[_x][_y].live && cells[_x][_y].dropOrder > 0
							&& cells[_x][_y].landed == false && allSettled == true) {
								phase = 99;
								dropping = true;
								dropPhase = 1;
								cells[_x][_y].dropY += cells[_x][_y].dropSpeed;
								// Cells with baseY 999 drop gridRect[4] times dropOrder pixels. A
								// height of 30 with dropOrder 2 gives 60. Other cells use the
								// column's target from board.pieceCounts.
								if(cells[_x][_y].baseY == 999) {
									if(cells[_x][_y].dropY >= layout.gridRect[4] * cells[_x][_y].dropOrder) {
										cells[_x][_y].landed = true;
										justLanded = 1;
									}
								} else {
									Y = layout.gridRect[2] + layout.gridRect[4] * _x + cells[_x][_y].dropY;
									if(cells[_x][_y].dropY >= layout.gridRect[4] * board.pieceCounts[_y]) {
										cells[_x][_y].landed = true;
										justLanded = 1;
									}
								}
							}
							// The column is compacted only by a cell that landed in this pass and
							// whose dropOrder equals the column target. justLanded is cleared
							// afterwards, so one landing can compact at most once.
							if(dropping == true && justLanded == 1 &&
								allSettled == true && cells[_x][_y].dropOrder != 0
								&& cells[_x][_y].landed == true
								&& cells[_x][_y].dropOrder == board.pieceCounts[_y]) {
								compactColumn(_y);
								columnCompacted = true;
								justLanded = 0;
								columnPending = false;
							}
							// Live cells with their own baseY draw from that base. All others
							// draw from their grid row, and both add the drop offset dropY.
							if(cells[_x][_y].baseY != 999 && cells[_x][_y].live) {
	                            if(cells[_x][_y].baseY != 999) {
	                                Y = cells[_x][_y].baseY + (cells[_x][_y].dropY);
	                            }
                        	} else {
                            	Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * _x + (cells[_x][_y].dropY);
							}
							// blockType 99 is never drawn. blockType 10 uses the cell's own
							// sprite instead of a block frame. The showOverlay frame is
							// drawn first, so it sits under the block.
							if(cells[_x][_y].blockType != 99) {
								if(cells[_x][_y].baseY == 999) {
									if(phase == 0) {
										if(highlightOn == true) {
											if((phase == 5 || phase == 0) &&
												cells[_x][_y].showOverlay) {
												sprites.drawGrandchild(g, null, X, Y, 5, 7, 0, 0);
											}
											if(cells[_x][_y].blockType != 10) {
												sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[_x][_y].blockType);
											} else {
												sprites.drawAt(g, cells[_x][_y].sprite, X, Y);
											}
										} else {
											if((phase == 5 || phase == 0) &&
												cells[_x][_y].showOverlay) {
												sprites.drawGrandchild(g, null, X, Y, 5, 7, 0, 0);
											}
											if(cells[_x][_y].blockType != 10) {
												sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[_x][_y].blockType);
											} else {
												sprites.drawAt(g, cells[_x][_y].sprite, X, Y);
											}
										}
									} else {
										if((phase == 5 || phase == 0)
											&& cells[_x][_y].showOverlay) {
											sprites.drawGrandchild(g, null, X, Y, 5, 7, 0, 0);
										}
										if(cells[_x][_y].blockType != 10) {
											sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[_x][_y].blockType);
										} else {
											sprites.drawAt(g, cells[_x][_y].sprite, X, Y);
										}
									}
								} else if(cells[_x][_y].live) {
									if((phase == 5 || phase == 0)
										&& cells[_x][_y].showOverlay) {
										sprites.drawGrandchild(g, null, X, Y, 5, 7, 0, 0);
									}
									if(cells[_x][_y].blockType != 10) {
										sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[_x][_y].blockType);
									} else {
										sprites.drawAt(g, cells[_x][_y].sprite, X, Y);
									}
								}
							}
						} else {
							X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * _y;
							Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * _x;
							if(cells[_x][_y].baseY == 999) {
								if((phase == 5 || phase == 0)
								&& cells[_x][_y].showOverlay) {
									sprites.drawGrandchild(g, null, X, Y, 5, 7, 0, 0);
								}
								if(cells[_x][_y].blockType != 10) {
									sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[_x][_y].blockType);
								} else {
									sprites.drawAt(g, cells[_x][_y].sprite, X, Y);
								}
							}
						}
						// A cell whose live flag is false is cleared in this pass. It launches a
						// flyer, flashes matching item icons, and is then either refilled or
						// turned into a stage special.
						if(cells[_x][_y].live == false) {
							cellsCleared = true;
							// blockType 12 to 17 are the specials placed by the stage rules below.
							if(cells[_x][_y].blockType >= 12 && cells[_x][_y].blockType < 18) {
								goalReached = true;
							}
							// launch a flying block along a curve through three control points
							if(flyers[flyerIndex].active == false) {
								// A flyer is launched only if the ring slot at flyerIndex is free;
								// otherwise this cell's block gets no flyer.
								flyers[flyerIndex].active = true;
								flyers[flyerIndex].kind = cells[_x][_y].blockType;
								flyers[flyerIndex].sprite = sprites.createSprite(0, 0, 5, 10, 2, 0, -1, 0);
								flyers[flyerIndex].points[0][0] = X;
								flyers[flyerIndex].points[0][1] = Y;
								// The curve runs from the cell (point 0) through a point below the
								// screen (point 1, y from 320 down) to point 2, halfway in x and
								// 106 pixels above the start: a cell at (100, 150) whose point 1
								// lands at x 40 gives point 2 at (70, 44).
								flyers[flyerIndex].points[1][1] = 320 + Util.randomInt(320);
								if(Util.randomInt(2) == 0) {
									flyers[flyerIndex].points[1][0] = X - Util.randomInt(240);
									flyers[flyerIndex].points[2][0] = flyers[flyerIndex].points[1][0] + ((flyers[flyerIndex].points[0][0] - flyers[flyerIndex].points[1][0])/2);
								} else {
									flyers[flyerIndex].points[1][0] = X + Util.randomInt(240);
									flyers[flyerIndex].points[2][0] = flyers[flyerIndex].points[0][0] + ((flyers[flyerIndex].points[1][0] - flyers[flyerIndex].points[0][0])/2);
								}
								flyers[flyerIndex].points[2][1] = flyers[flyerIndex].points[0][1] - 106;
								flyerIndex++;
								if(flyerIndex > 99) {
									flyerIndex = 0;
								}
							}
							// blockType 18 to 23 match item slot values 1 to 6, which is blockType
							// minus 17.
							if(cells[_x][_y].blockType > 17 && cells[_x][_y].blockType < 24) {
								// Every slot holding that item value switches its effect on and
								// restarts the timestamp that drawFrame checks.
								for(int i = 0; i < selectedItems.length; i++) {
									if(selectedItems[i] == (cells[_x][_y].blockType - 17)) {
										powerUps[i].effectOn = true;
										powerUps[i].timestamp = System.currentTimeMillis();
									}
								}
							}
	                        // Hands the board the selectedItems array itself, not a copy.
	                        board.bonusTable = selectedItems;
							// A special is placed once itemCounter reaches the stage threshold,
							// and at most twice per stage. Setting live keeps the cell instead of
							// refilling it, and itemCounter restarts from 0. Stage 2 needs 20 for
							// the first special and 30 for the second. Stages 5, 7 and 8 place
							// specials only when gameMode is 0.
							if(GameBase.stageIndex == 1) {
								if(board.itemCounter >= 20
								&& specialsPlaced < 2) {
									board.itemCounter = 0;
									cells[_x][_y].blockType = 12;
									cells[_x][_y].selected = false;
									cells[_x][_y].live = true;
									specialsPlaced++;
								} else {
		                            board.refill(_y, _x);
								}
							} else if(GameBase.stageIndex == 2) {
								if(specialsPlaced == 0
								&& board.itemCounter >= 20) {
									board.itemCounter = 0;
									cells[_x][_y].blockType = 13;
									cells[_x][_y].selected = false;
									cells[_x][_y].live = true;
									specialsPlaced++;
								} else {
									if(specialsPlaced == 1
									&& board.itemCounter >= 30) {
										board.itemCounter = 0;
										cells[_x][_y].blockType = 13;
										cells[_x][_y].selected = false;
										cells[_x][_y].live = true;
										specialsPlaced++;
									} else {
										board.refill(_y, _x);
									}
								}
							} else if(GameBase.stageIndex == 4) {
								if(board.itemCounter >= 30
								&& specialsPlaced < 2) {
									board.itemCounter = 0;
									cells[_x][_y].blockType = 14;
									cells[_x][_y].selected = false;
									cells[_x][_y].live = true;
									specialsPlaced++;
								} else {
			                        board.refill(_y, _x);
								}
							} else if(GameBase.stageIndex == 5 && gameMode == 0) {
								if(board.itemCounter >= 40
								&& specialsPlaced < 2) {
									board.itemCounter = 0;
									specialsPlaced++;
									cells[_x][_y].blockType = 15;
									cells[_x][_y].selected = false;
									cells[_x][_y].live = true;
								} else {
			                        board.refill(_y, _x);
								}
							} else if(GameBase.stageIndex == 7 && gameMode == 0) {
								if(board.itemCounter >= 50
								&& specialsPlaced < 2) {
									board.itemCounter = 0;
									cells[_x][_y].blockType = 16;
									cells[_x][_y].selected = false;
									cells[_x][_y].live = true;
									specialsPlaced++;
								} else {
			                        board.refill(_y, _x);
								}
							} else if(GameBase.stageIndex == 8 && gameMode == 0) {
								if(board.itemCounter >= 60
								&& specialsPlaced < 2) {
									board.itemCounter = 0;
									specialsPlaced++;
									cells[_x][_y].blockType = 17;
									cells[_x][_y].selected = false;
									cells[_x][_y].live = true;
								} else {
			                        board.refill(_y, _x);
								}
							} else {
                            	board.refill(_y, _x);
							}
							// The cell's overlay is removed once the cell has been handled.
							cells[_x][_y].showOverlay = false;
                        }
                        // Live selected cells get the selection frame drawn over them.
                        if(cells[_x][_y].live && cells[_x][_y].selected) {
							sprites.drawChild(g, null, X, Y, 5, 5, 0);
                        }
                    }
                }
				staticBoard = redraw;
				drawScorePopups(g);
				sprites.setClip(0, 0, 320, 400);
				X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * cursorY;
				Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * cursorX;
				// Phase 0 draws the cursor sprite, or the selection frame when the cell under it
				// is selected or the cursor is hidden; phase 5 draws the frame marking a slide in
				// progress.
				if(phase == 0) {
					if(cells[cursorX][cursorY].selected == false
					&& cursorHidden == false) {
						sprites.drawAt(g, cursorSprite, X, Y);
					} else {
						sprites.drawChild(g, null, X, Y, 5, 5, 0);
					}
				} else if(phase == 5) {
					sprites.drawChild(g, null, X, Y, 5, 3, 1);
				}
				if(check == 1) {
					dropping = true;
				}
				// Once a column has been compacted and no drops are pending, dropPhase moves to 2
				// and dropping is cleared, which lets updateState's phase 99 run its next board
				// check.
				if(dropping == true && columnPending == false && pendingDrops == 0 && dropPhase == 1 && columnCompacted) {
					dropPhase = 2;
					dropping = false;
				}
				for(int i = 0; i < flyers.length; i++) {
					if(flyers[i].active) {
						curve.evaluate(flyers[i].points, flyers[i].progress);
						// A flyer moves by speed along its curve until progress 50, then by boost,
						// which grows by one per frame up to 11; it ends at progress 100 or once
						// below y 330, and its boost goes back to speed for reuse.
						if(flyers[i].progress < 50) {
							flyers[i].progress += flyers[i].speed;
						} else {
							if(flyers[i].boost < 11) {
								flyers[i].boost++;
							}
							flyers[i].progress += flyers[i].boost;
						}
						// Kind 10 uses the flyer's own animated sprite, other kinds a block frame.
						if(flyers[i].kind == 10) {
							sprites.drawAt(g, flyers[i].sprite, flyers[i].points[3][0], flyers[i].points[3][1]);
						} else {
	                        sprites.drawGrandchild(g, null, flyers[i].points[3][0], flyers[i].points[3][1], 5, 6, 0, flyers[i].kind);
						}
						if(flyers[i].points[3][1] > 330 ||
							flyers[i].progress >= 100) {
							flyers[i].active = false;
							flyers[i].progress = 0;
							flyers[i].boost = flyers[i].speed;
						}
					}
				}
                break;
            }
            // State 1 shows the board frame under a message frame.
            case 1: {
                setMusic(0, true);
                drawFrame(g);
				sprites.drawChild(g, null, 0, 0, 11, 0, 2);
                break;
            }
            case 2: {
				setMusic(0, true);
				drawFrame(g);
				// lowerItemTimer shows the lower item row for that many frames.
				if(lowerItemTimer > 0) {
					drawLowerItems(g);
					lowerItemTimer--;
				}
				sprites.useClipOverride = true;
				popupsActive = false;
				// Each popup whose active flag is false is updated this frame and keeps
				// popupsActive true; updateState's case 2 calls reset() on the tick after a frame
				// where none was updated.
				for(int i = 0; i < popups.length; i++) {
					if(popups[i].active == false) {
						popupsActive = true;
						popups[i].update(g, 2, 3, 1, board.scoreValues[i], 1);
					}
				}
				sprites.useClipOverride = false;
				break;
           	}
			case 40: {
				setMusic(0, true);
                drawFrame(g);
				sprites.drawChild(g, null, 0, 0, 8, 0, 0);
				break;
			}
			// Free-play list: up to four level labels from levelNum on, so levelNum 7 shows only 7
			// and 8; drawLevelNumber then shows the best value of the highlighted level.
			case 71: {
				setMusic(0, true);
				sprites.drawChild(g, null, 0, 0, 10, 0, 1);
				switch(levelNum) {
					case 0:
						sprites.drawGrandchild(g, null, layout.labelPos[0][2], layout.labelPos[0][3], 10, 1, 0, 0);
						sprites.drawGrandchild(g, null, layout.labelPos[1][2], layout.labelPos[1][3], 10, 1, 0, 1);
						sprites.drawGrandchild(g, null, layout.labelPos[2][2], layout.labelPos[2][3], 10, 1, 0, 2);
						sprites.drawGrandchild(g, null, layout.labelPos[3][2], layout.labelPos[3][3], 10, 1, 0, 3);
						break;
					case 1:
						sprites.drawGrandchild(g, null, layout.labelPos[0][2], layout.labelPos[0][3], 10, 1, 0, 1);
						sprites.drawGrandchild(g, null, layout.labelPos[1][2], layout.labelPos[1][3], 10, 1, 0, 2);
						sprites.drawGrandchild(g, null, layout.labelPos[3][2], layout.labelPos[2][3], 10, 1, 0, 3);
						sprites.drawGrandchild(g, null, layout.labelPos[3][2], layout.labelPos[3][3], 10, 1, 0, 4);
						break;
					case 2:
						sprites.drawGrandchild(g, null, layout.labelPos[0][2], layout.labelPos[0][3], 10, 1, 0, 2);
						sprites.drawGrandchild(g, null, layout.labelPos[3][2], layout.labelPos[1][3], 10, 1, 0, 3);
						sprites.drawGrandchild(g, null, layout.labelPos[3][2], layout.labelPos[2][3], 10, 1, 0, 4);
						sprites.drawGrandchild(g, null, layout.labelPos[3][2], layout.labelPos[3][3], 10, 1, 0, 5);
						break;
					case 3:
						sprites.drawGrandchild(g, null, layout.labelPos[3][2], layout.labelPos[0][3], 10, 1, 0, 3);
						sprites.drawGrandchild(g, null, layout.labelPos[3][2], layout.labelPos[1][3], 10, 1, 0, 4);
						sprites.drawGrandchild(g, null, layout.labelPos[3][2], layout.labelPos[2][3], 10, 1, 0, 5);
						sprites.drawGrandchild(g, null, layout.labelPos[0][2], layout.labelPos[3][3], 10, 1, 0, 6);
						break;
					case 4:
						sprites.drawGrandchild(g, null, layout.labelPos[3][2], layout.labelPos[0][3], 10, 1, 0, 4);
						sprites.drawGrandchild(g, null, layout.labelPos[3][2], layout.labelPos[1][3], 10, 1, 0, 5);
						sprites.drawGrandchild(g, null, layout.labelPos[0][2], layout.labelPos[2][3], 10, 1, 0, 6);
						sprites.drawGrandchild(g, null, layout.labelPos[0][2], layout.labelPos[3][3], 10, 1, 0, 7);
						break;
					case 5:
						sprites.drawGrandchild(g, null, layout.labelPos[3][2], layout.labelPos[0][3], 10, 1, 0, 5);
						sprites.drawGrandchild(g, null, layout.labelPos[0][2], layout.labelPos[1][3], 10, 1, 0, 6);
						sprites.drawGrandchild(g, null, layout.labelPos[0][2], layout.labelPos[2][3], 10, 1, 0, 7);
						sprites.drawGrandchild(g, null, layout.labelPos[0][2], layout.labelPos[3][3], 10, 1, 0, 8);
						break;
					case 6:
						sprites.drawGrandchild(g, null, layout.labelPos[0][2], layout.labelPos[0][3], 10, 1, 0, 6);
						sprites.drawGrandchild(g, null, layout.labelPos[1][2], layout.labelPos[1][3], 10, 1, 0, 7);
						sprites.drawGrandchild(g, null, layout.labelPos[2][2], layout.labelPos[2][3], 10, 1, 0, 8);
						break;
					case 7:
						sprites.drawGrandchild(g, null, layout.labelPos[0][2], layout.labelPos[0][3], 10, 1, 0, 7);
						sprites.drawGrandchild(g, null, layout.labelPos[1][2], layout.labelPos[1][3], 10, 1, 0, 8);
						break;
					case 8:
						sprites.drawGrandchild(g, null, layout.labelPos[0][2], layout.labelPos[0][3], 10, 1, 0, 8);
						break;
					default:
						break;
				}
				drawLevelNumber(g);
				break;
			}
			case 81: {
				setMusic(0, true);
				sprites.drawChild(g, null, 0, 0, 3, 1, 1);
				// The intro text is clipped to layout.scrollClip and shifted up by textScroll,
				// which handleInput changes.
				sprites.setClip(layout.scrollClip[1], layout.scrollClip[2], layout.scrollClip[3], layout.scrollClip[4]);
				sprites.drawChild(g, null, 0, 0 - textScroll, 3, 2, GameBase.stageIndex);
				sprites.setClip(0, 0, 240, 320);
				sprites.drawChild(g, null, 0, 0, 3, 3, GameBase.stageIndex);
				drawLevelMarker(g, layout.markerPos[0][0], layout.markerPos[0][1]);
				break;
			}
			case 82: {
				setMusic(0, true);
				sprites.drawChild(g, null, 0, 0, 2, 0, 0);
				sprites.drawAndAdvance(g, keyBuffer);
				break;
			}
			// Draws the slots, with result 2 adding highlight pictures, then every active item.
			// When no item is active the round is over: starTarget becomes score / scorePerStar
			// and state 91 follows; with 80 items and 16 per star, 50 correct picks give 3 stars.
			case 90: {
				int anyToken = 0;
				sprites.drawChild(g, null, 0, 0, 12, 1, 1);
				for(int i = 0; i < 4; i++) {
					if(slots[i].result == 0) {
						sprites.drawChild(g, null, slots[i].x, slots[i].y, 14, 1, slots[i].kind);
					} else if(slots[i].result == 1) {
						sprites.drawChild(g, null, slots[i].x, slots[i].y, 14, 1, slots[i].kind);
					} else {
						sprites.drawChild(g, null, 0, -15, 12, 5, i);
						if(slots[i].kind >= 2 && slots[i].kind != 5) {
							sprites.drawChild(g, null, 0, -15, 12, 7, i);
						} else {
							sprites.drawChild(g, null, 0, -15, 12, 6, i);
						}
						sprites.drawChild(g, null, slots[i].x, slots[i].y - 15, 14, 1, slots[i].kind);
					}
					// resultTimer, set to 5 by markItemResult, counts down before the slot returns
					// to its plain picture.
					if(slots[i].resultTimer > 0) {
						slots[i].resultTimer--;
					} else {
						slots[i].result = 0;
					}
				}
				for(int i = 0; i < entities.length; i++) {
					if(entities[i].active) {
						anyToken = 1;
						sprites.drawChild(g, null, entities[i].x, entities[i].y, 12, 3, entities[i].kind);
					}
				}
				sprites.drawChild(g, null, 0, 0, 12, 1, 2);
				// The correct-pick animation plays until it reports done.
				if(activeSprite != null && !SpriteSheet.isAnimationDone(activeSprite)) {
					sprites.drawAndAdvance(g, activeSprite);
				}
				drawCounters(g);
				if(anyToken == 0) {
					starTarget = score / scorePerStar;
					state = 91;
				}
				break;
			}
			// One star more appears every 21 frames, 20 waiting frames plus the frame that reveals
			// it, until starsShown reaches starTarget; star frames start at 2, and frame 2 is
			// drawn even with no stars.
			case 91: {
				sprites.drawChild(g, null, 0, 0, 12, 1, 1);
				for(int i = 0; i < 4; i++) {
					sprites.drawChild(g, null, slots[i].x, slots[i].y, 14, 1, slots[i].kind);
				}
				sprites.drawChild(g, null, 0, 0, 12, 1, 2);
				drawCounters(g);
				sprites.drawGrandchild(g, null, 0, 0, 12, 4, 0, 0);
				sprites.drawGrandchild(g, null, 0, 0, 12, 4, 0, 1);
				sprites.drawGrandchild(g, null, 0, 0, 12, 4, 0, 7);
				if(starDelay == 0) {
					if(starsShown < starTarget) {
						starsShown++;
					}
					starDelay = 20;
				} else {
					starDelay--;
				}
				for(int i = 0; i <= starsShown; i++) {
					sprites.drawGrandchild(g, null, 0, 0, 12, 4, 0, i+2);
				}
				break;
			}
			case 92: {
				sprites.drawChild(g, null, 0, 0, 12, 1, 1);
				for(int i = 0; i < 4; i++) {
					sprites.drawChild(g, null, slots[i].x, slots[i].y, 14, 1, slots[i].kind);
				}
				sprites.drawChild(g, null, 0, 0, 12, 1, 2);
				sprites.drawChild(g, null, 0, 0, 12, 0, 0);
				break;
			}
			// The result row of textRect enters from below at resultPos, set by updateState, and
			// rises 5 pixels per frame until its centre is above limit. Then resultDelays[0] waits
			// 3 frames, resultDelays[1] shows an overlay for 20 frames, and the countdownStage
			// pages follow.
			case 93: {
				sprites.drawChild(g, null, 0, 0, 17, 0, 0);
				if(GameBase.stageIndex == 8) {
					sprites.drawChild(g, null, 0, 0, 17, 0, 2);
				}
				// limit is derived from textRect[6][3], shifted by an amount that depends on
				// resultRank.
				int limit;
				if(resultRank >= 3 && resultRank != 6) {
					limit = layout.textRect[6][3] + 5;
				} else if(320 == 320) {
					limit = layout.textRect[6][3] - 25;
				} else if(320 == 260) {
					limit = layout.textRect[6][3] - 5;
				} else {
					limit = layout.textRect[6][3] + 8;
				}
				if(resultPos[1] + layout.textRect[resultRank - 1][7] / 2 < limit) {
					sprites.drawChild(g, null, resultPos[0], resultPos[1], 14, 1, resultRank - 1);
					if(resultDelays[0] > 0) {
						resultDelays[0]--;
					} else if(resultDelays[1] > 0) {
						resultDelays[1]--;
						sprites.drawChild(g, null, resultPos[0], resultPos[1], 17, 1, 0);
					} else if(countdownStage == 0) {
						if(GameBase.stageIndex < 8) {
							sprites.drawChild(g, null, 0, 0, 7, 0, 1);
							sprites.drawGrandchild(g, null, 0, 0, 7, 0, 3, resultRank - 1);
							sprites.drawGrandchild(g, null, 0, 0, 7, 1, 0, resultRank - 1);
							drawLevelMarker(g, layout.markerPos[3][0], layout.markerPos[3][1]);
						} else {
							sprites.drawChild(g, null, 0, 0, 11, 0, 0);
						}
					} else if(countdownStage == 2) {
						sprites.drawChild(g, null, 0, 0, 11, 0, 1);
					} else {
						sprites.drawChild(g, null, 0, 0, 7, 0, 2);
						sprites.drawGrandchild(g, null, 0, 0, 7, 2, 0, resultRank - 1);
						drawLevelMarker(g, layout.markerPos[3][0], layout.markerPos[3][1]);
					}
				} else {
					sprites.drawChild(g, null, resultPos[0], resultPos[1], 14, 1, resultRank - 1);
					resultPos[1] -= 5;
				}
				sprites.drawChild(g, null, 0, 0, 17, 0, 1);
				break;
			}
			// State 94 draws every cell, with the two swapping cells moved by offset in opposite
			// directions.
			case 94: {
				setMusic(0, true);
				drawFrame(g);
				for(int x = 0; x < cells[0].length; x++) {
					for(int y = 0; y < cells.length; y++) {
						int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * x;
						int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * y;
						// Here x is the column and y the row.
						if(x == swapFromColumn && y == swapFromRow) {
							sprites.drawGrandchild(g, null, X+offset[0], Y+offset[1], 7, 1, 0, cells[y][x].blockType);
						} else if(x == swapToColumn && y == swapToRow) {
							sprites.drawGrandchild(g, null, X-offset[0], Y-offset[1], 7, 1, 0, cells[y][x].blockType);
						} else {
							sprites.drawGrandchild(g, null, X, Y, 7, 1, 0, cells[y][x].blockType);
						}
					}
				}
				break;
			}
			case 95: {
				setMusic(0, true);
				drawSlidingRows(g);
				break;
			}
			case 98: {
				setMusic(0, true);
				drawGrid(g, false);
				// animFinished 99 marks the end of the transition. Without returnToGame the
				// sequence finishes; otherwise play resumes in state 1 with no selection.
				if(animFinished == 99) {
					animFinished = 0;
					if(!returnToGame) {
						finishSequence();
						break;
					}
					selection = -1;
					state = 1;
				}
				break;
			}
			// State 99 is the drop-in that follows reset().
			case 99: {
				setMusic(0, true);
				int settled = 0;
				drawFrame(g);
				sprites.setClip(layout.boardClip[1], layout.boardClip[2], layout.boardClip[3], layout.boardClip[4]);
				for(int row = 0; row < cells.length; row++) {
					for(int col = 0; col < cells[0].length; col++) {
						int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * col;
						// Cells start raised by dropY and sink by dropSpeed each frame. dropY is
						// clamped at 0 so they never draw below their grid row.
						int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * row - cells[row][col].dropY;
						if(cells[row][col].blockType != 10) {
							sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[row][col].blockType);
						} else {
							sprites.drawAt(g, cells[row][col].sprite, X, Y);
						}
						if(cells[row][col].dropY > 0) {
							cells[row][col].dropY -= cells[row][col].dropSpeed;
							if(cells[row][col].dropY < 0) {
								cells[row][col].dropY = 0;
								settled = 1;
							}
						} else {
							settled = 1;
						}
					}
				}
				sprites.setClip(0, 0, 320, 400);
				// settled is set as soon as one cell is at 0 on this frame, and play starts in
				// state 0 from that frame.
				if(settled == 1) {
					state = 0;
				}
				break;
			}
			// State 100 blinks the available-item icons: each on or off phase lasts
			// blinkCounter[1] + 2 frames (5 frames when the limit is 3), and after blinkCounter[2]
			// on-off cycles finishSequence enters stage 0.
			case 100: {
				setMusic(0, true);
				// stageIndex is held at 0 while this state draws and set to -1 just before
				// finishSequence, so advanceLevel lands on 0.
				GameBase.stageIndex = 0;
				drawFrame(g);
				if(screenPhase != 13) {
					int row = blinkFrames.length - 2;
					for(int i = 0; i < blinkFrames.length; i++) {
						int X = layout.blinkPos[row][i][0];
						int Y = layout.blinkPos[row][i][1];
						if(!blinkOn) {
							sprites.drawChild(g, null, X, Y, 3, 2, blinkFrames[i]);
						} else {
							sprites.drawChild(g, null, X, Y, 3, 1, blinkFrames[i]);
						}
					}
					if(!blinkOn) {
						if(blinkCounter[0] > blinkCounter[1]) {
							blinkOn = true;
							blinkCounter[0] = 0;
						} else {
							blinkCounter[0]++;
						}
					} else if(blinkCounter[0] > blinkCounter[1]) {
						blinkOn = false;
						blinkCounter[0] = 0;
						blinkCounter[3]++;
					} else {
						blinkCounter[0]++;
					}
					if(blinkCounter[3] >= blinkCounter[2]) {
						GameBase.stageIndex = -1;
						finishSequence();
						blinkCounter[3] = 0;
						blinkOn = false;
					}
				}
				break;
			}
			// State 111 shows the board at rest, adds the message parts 2200 ms after stateStart
			// and plays clearAnimation.
			case 111: {
				setMusic(0, true);
				drawFrame(g);
				for(int i = 0; i < cells[0].length; i++) {
					for(int j = 0; j < cells.length; j++) {
						int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * i;
						int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * j;
						if(cells[j][i].blockType != 10) {
							sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[j][i].blockType);
						} else {
							sprites.drawAt(g, cells[j][i].sprite, X, Y);
						}
					}
				}
				// The three message parts appear 2200 ms after stateStart.
				if(System.currentTimeMillis() - stateStart > 2200) {
					for(int i = 0; i < 3; i++) {
						sprites.drawGrandchild(g, null, 0, 0, 7, 0, 0, i);
					}
				}
				drawLevelMarker(g, layout.markerPos[3][0], layout.markerPos[3][1]);
				sprites.drawAndAdvance(g, clearAnimation);
				break;
			}
			// State 112 draws either the board at rest or, for stage 6, the pick round's result
			// screen, then hint frames 0 to 7 except 3 from the set chosen by hintMode.
			case 112: {
				setMusic(0, true);
				if(GameBase.stageIndex != 6) {
					drawFrame(g);
					for(int j = 0; j < cells[0].length; j++) {
						for(int i = 0; i < cells.length; i++) {
							int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * j;
							int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * i;
							if(cells[i][j].blockType != 10) {
								sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[i][j].blockType);
							} else {
								sprites.drawAt(g, cells[i][j].sprite, X, Y);
							}
						}
					}
				} else {
					sprites.drawChild(g, null, 0, 0, 12, 1, 1);
					for(int i = 0; i < 4; i++) {
						sprites.drawChild(g, null, slots[i].x, slots[i].y, 14, 1, slots[i].kind);
					}
					sprites.drawChild(g, null, 0, 0, 12, 1, 2);
					drawCounters(g);
					sprites.drawGrandchild(g, null, 0, 0, 12, 4, 0, 0);
					sprites.drawGrandchild(g, null, 0, 0, 12, 4, 0, 1);
					sprites.drawGrandchild(g, null, 0, 0, 12, 4, 0, 7);
					if(starDelay == 0) {
						if(starsShown < starTarget) {
							starsShown++;
						}
						starDelay = 20;
					} else {
						starDelay--;
					}
					for(int i = 0; i <= starsShown; i++) {
						sprites.drawGrandchild(g, null, 0, 0, 12, 4, 0, i+2);
					}
				}
				for(int i = 0; i < 8; i++) {
					if(i != 3) {
						sprites.drawGrandchild(g, null, 0, 0, 8, 0, hintMode, i);
					}
				}
				drawLevelMarker(g, layout.markerPos[4][0], layout.markerPos[4][1]);
				break;
			}
			// State 113 shows resting cells with types below 7, the choice frames and the
			// highlight for subMode + 1.
			case 113: {
				setMusic(0, true);
				drawFrame(g);
				for(int i = 0; i < cells[0].length; i++) {
					for(int j = 0; j < cells.length; j++) {
						int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * i;
						int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * j;
						// Only cells with baseY 999 and blockType below 7 are drawn.
						if(cells[j][i].baseY == 999
						&& cells[j][i].blockType < 7) {
							sprites.drawGrandchild(g, null, X, Y, 7, 1, 0, cells[j][i].blockType);
						}
					}
				}
				sprites.drawChild(g, null, 0, 0, 8, 1, 2);
				sprites.drawGrandchild(g, null, 0, 0, 8, 1, 3, 0);
				sprites.drawGrandchild(g, null, 0, 0, 8, 1, 3, subMode+1);
				break;
			}
			// State 115 plays introAnimation and shows stage number stageIndex + 1.
			case 115: {
				setMusic(0, true);
				drawFrame(g);
				sprites.drawAndAdvance(g, introAnimation);
				sprites.drawChild(g, null, 0, 0, 5, 0, 1);
				sprites.drawGrandchild(g, null, layout.markerPos[1][0], layout.markerPos[1][1], 5, 2, 3, GameBase.stageIndex+1);
				break;
			}
			// State 116 moves the banner right by slideSpeed per frame; at x 0 it holds for
			// slideRepeats frames and then draws the timer digits on every later frame.
			case 116: {
				setMusic(0, true);
				drawFrame(g);
				sprites.drawGrandchild(g, null, slideX, 0, 15, 0, 0, 0);
				slideX += slideSpeed;
				if(slideX >= 0) {
					slideX = 0;
					if(slideRepeats != 0) {
						slideRepeats--;
					} else {
						drawTimerDigits(g);
					}
				}
				break;
			}
			// State 117 shows the message frame 5 + stageIndex over the resting cells.
			case 117: {
				setMusic(0, true);
				drawFrame(g);
				for(int i = 0; i < cells[0].length; i++) {
					for(int j = 0; j < cells.length; j++) {
						int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * i;
						int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * j;
						if(cells[j][i].baseY == 999
						&& cells[j][i].blockType < 7) {
							sprites.drawGrandchild(g, null, X, Y, 7, 1, 0, cells[j][i].blockType);
						}
					}
				}
				sprites.drawChild(g, null, 0, 0, 7, 3, 4);
				sprites.drawChild(g, null, 0, 0, 7, 3, 5 + GameBase.stageIndex);
				break;
			}
			case 118: {
				setMusic(0, true);
				drawFrame(g);
				sprites.drawGrandchild(g, null, slideX, 0, 15, 0, 0, 0);
				break;
			}
			// State 120 shows the whole board and the cursor frame for the tile that handleInput
			// moves.
			case 120: {
				setMusic(0, true);
				drawFrame(g);
				for(int i = 0; i < cells[0].length; i++) {
					for(int j = 0; j < cells.length; j++) {
						int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * i;
						int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * j;
						sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[j][i].blockType);
					}
				}
				int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * cursorY;
				int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * cursorX;
				sprites.drawChild(g, null, X, Y, 5, 3, 1);
				break;
			}
			default:
				break;
		}
	}

        /**
         * Tracks loaded by soundManager.loadTracks during loading; setMusic's track number indexes
         * this list, so track 0 is the first path.
         */
        public static final String[] SOUND_PATHS = {
            "/snd/2",
            "/snd/2",
            "/snd/no",
            "/snd/passbye",
        };


        /**
         * Volume for each volumeIndex; the menu treats index 0 as sound off.
         */
        int[] volumeLevels = {
            0,
            5,
            20,
            40,
            80,
            100
        };




        /**
         * Draws each live score popup of the board: its points in digit frames above the cell's
         * row, rising by its speed each frame. Points are doubled once while any power-up effect
         * is on, and the popup's points are added to totalScore and score on one frame of its
         * life.
         */
        public void drawScorePopups(Graphics g) {
            int i;
            int j;
            int x;
            int y;
            int a;
            byte[] b;
            int stringPosX;
            String string = "";
            for (i = 0; i < board.effectIndex; i++) {
                if (board.effects[i].ticks > 0) {
                    // Columns below 1 draw at 1 and columns above 6 at 6; frame 10 is drawn one
                    // digitWidth to the left of the digits.
                    if (board.effects[i].column <= 1) {
                        a = 1;
                    } else if (board.effects[i].column >= 6) {
                        a = 6;
                    } else {
                        a = board.effects[i].column;
                    }
                    x = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * a;
                    y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * board.effects[i].row + board.effects[i].offsetY;
                    sprites.drawGrandchild(g, null, x - layout.digitWidth, y, 5, 2, 0, 10);

                    boolean bTimer = false;
                    for (j = 0; j < powerUps.length; j++) {
                        if (powerUps[j].effectOn) {
                            bTimer = true;
                        }
                    }
                    // While any power-up has effectOn set, a popup's points are doubled. The
                    // doubled flag stops the same popup from being doubled again on later frames.
                    if ((bTimer) && (!board.effects[i].doubled)) {
                        board.effects[i].points *= 2;
                        board.effects[i].doubled = true;
                    }

                    string = "" + board.effects[i].points;
                    b = string.getBytes();
                    // Digits become sprite frames 0 to 9 by subtracting '0'. Each digit is placed
                    // digitWidth pixels right of the previous one, so 250 draws frames 2, 5 and 0
                    // at x, x+n and x+2n.
                    for (j = 0; j < b.length; j++) {
                        b[j] = (byte) (b[j] - '0');
                        stringPosX = x + layout.digitWidth * j;
                        sprites.drawGrandchild(g, null, stringPosX, y, 5, 2, 0, b[j]);
                    }

                    board.effects[i].offsetY -= board.effects[i].speed;
                    board.effects[i].ticks--;

                    // ticks is lowered before this test, so with scoreTick 10 the points are added
                    // on the frame that takes ticks from 10 to 9.
                    if (board.effects[i].ticks == board.effects[i].scoreTick - 1) {
                        board.effects[i].doubled = false;
                        totalScore += board.effects[i].points;
                        // The level's own points, which the score goals read, count with the total.
                        score += board.effects[i].points;

                        // The five digits drawScoreBoard shows hold at most 99999.
                        if (totalScore > 99999) {
                            totalScore = 99999;
                        }
                    }
                }
            }
        }

        public void renderBackground(Graphics g) {
        }

        /**
         * Draws bestTimes of the highlighted free-play level as up to four right-aligned digits
         * ('-' padding is not drawn), plus a frame that tells board levels (below 6) from pick
         * levels.
         */
        public void drawLevelNumber(Graphics g) {
            int i;
            String string = "";
            byte[] b;

            string = "" + bestTimes[levelNum];
            for (i = string.length(); i < 4; i++) {
                string = "-" + string;
            }
            b = string.getBytes();
            for (i = 0; i < b.length; i++) {
                if (b[i] >= '0') {
                    b[i] = (byte) (b[i] - '0');
                    sprites.drawGrandchild(g, null, layout.timeDigits[i][0], layout.timeDigits[i][1], 5, 2, 3, b[i]);
                }
            }

            if (levelNum < 6) {
                sprites.drawGrandchild(g, null, 0, 0, 10, 0, 2, 0);
            } else {
                sprites.drawGrandchild(g, null, 0, 0, 10, 0, 2, 1);
            }
        }

        public void drawScoreBoard(Graphics g) {
            int i;
            String string = "";
            byte[] b;

            string = "" + totalScore;
            // Zero-padded to five digits so every position in layout.scoreDigits[0] gets a frame.
            // A score of 420 draws 0, 0, 4, 2, 0.
            for (i = string.length(); i < 5; i++) {
                string = "0" + string;
            }
            b = string.getBytes();
            for (i = 0; i < b.length; i++) {
                if (b[i] >= '0') {
                    b[i] = (byte) (b[i] - '0');
                    sprites.drawGrandchild(g, null, layout.scoreDigits[0][i][0], layout.scoreDigits[0][i][1], 5, 2, 0, b[i]);
                }
            }

            // The second number is the best for GameBase.slot: ranking1 in free play, ranking in
            // story mode.
            if (gameMode == 1) {
                string = "" + ranking1[GameBase.slot];
            } else {
                string = "" + ranking[GameBase.slot];
            }
            for (i = string.length(); i < 5; i++) {
                string = "0" + string;
            }
            b = string.getBytes();
            for (i = 0; i < b.length; i++) {
                if (b[i] >= '0') {
                    b[i] = (byte) (b[i] - '0');
                    sprites.drawGrandchild(g, null, layout.scoreDigits[1][i][0], layout.scoreDigits[1][i][1], 5, 2, 1, b[i]);
                }
            }
        }

        private void drawPlaceholder(Graphics g) {}

        /**
         * State 98 painter: the frame plus every cell's own animated sprite at its grid position.
         */
        public void drawGrid(Graphics g, boolean bDrawBombs) {
            int i;
            int j;
            int x;
            int y;

            drawFrame(g);

            // animFinished is reset every frame and set to 99 when any cell's animation ends. The
            // sprite is nulled at the same time, so each finished animation is reported on one
            // frame only.
            animFinished = 0;
            for (i = 0; i < cells.length; i++) {
                for (j = 0; j < cells[0].length; j++) {
                    x = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * j;
                    y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * i;
                    sprites.drawAt(g, cells[i][j].sprite, x, y);

                    if (SpriteSheet.isAnimationDone(cells[i][j].sprite)) {
                        cells[i][j].sprite = null;

                        animFinished = 99;

                    }
                }
            }
        }

        /**
         * Mode 13 painter. drawScreen does not clear in this mode, so unless clearScreen is set
         * the pause picture is drawn over the last game frame.
         */
        public void drawPause(Graphics g) {
            if (clearScreen) {
                g.setClip(0, 0, 240, 400);

                g.setColor(0x00000000);
                g.fillRect(0, 0, 240, 400);

                sprites.drawChild(g, null, 0, 0, 11, 0, 1);
            } else {

                sprites.drawChild(g, null, 0, 0, 11, 0, 1);
            }
        }

        /**
         * State 95 painter and slide logic: the moving row or column is drawn shifted by each
         * cell's offset, with the wrapping cell drawn again at the far side. Once it has moved a
         * whole cell the tiles rotate by one place, the cursor follows and the offsets go back to
         * 0.
         */
        private void drawSlidingRows(Graphics g) {
            int i;
            int j;
            int a;
            boolean drawSmall = false;
            int x;
            int y;
            boolean finishedMoving = false;

            drawFrame(g);

            sprites.setClip(layout.boardClip[1], layout.boardClip[2], layout.boardClip[3], layout.boardClip[4]);

            for (i = 0; i < cells.length; i++) {
                for (j = 0; j < cells[0].length; j++) {
                    // Marks are cleared on every cell on each frame of a slide.
                    cells[i][j].marked = false;
                    // direction 0 moves row shiftRow left, 1 moves it right, 2 moves column
                    // shiftCol up and 3 moves it down. offset is the cell's pixel displacement
                    // along that axis.
                    switch (direction) {
                        case 0:
                            if (i == shiftRow) {

                                // Here finishedMoving means the switch drew this cell, so the
                                // plain draw below skips it.
                                finishedMoving = true;

                                x = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * j + cells[i][j].offset;
                                y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * i;
                                if (cells[i][j].blockType != 10) {
                                    sprites.drawGrandchild(g, null, x, y, 5, 6, 0, cells[i][j].blockType);
                                } else {
                                    sprites.drawAt(g, cells[i][j].sprite, x, y);

                                }
                                // The first cell is also drawn past the right edge, so the row
                                // looks continuous while it wraps; the clip hides whatever leaves
                                // the board.
                                if (j == 0) {
                                    x = layout.boardClip[1] + layout.boardClip[3] + cells[i][j].offset;
                                    y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * i;
                                    if (cells[i][j].blockType != 10) {
                                        sprites.drawGrandchild(g, null, x, y, 5, 6, 0, cells[i][j].blockType);
                                    } else {
                                        sprites.drawAt(g, cells[i][j].sprite, x, y);
                                    }
                                }

                                // With shiftSpeed 10 and a cell pitch of 30 + 2, the offset
                                // reaches -40 on the fourth frame, passing 32, so one step takes
                                // four frames; the extra 8 pixels are dropped when offsets reset.
                                cells[i][j].offset -= shiftSpeed;

                                a = 0 - cells[i][j].offset;
                                if (a > layout.gridRect[3] + cellGap) {
                                    drawSmall = true;
                                }
                            }
                            break;
                        case 1:
                            if (i == shiftRow) {

                                finishedMoving = true;

                                x = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * j + cells[i][j].offset;
                                y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * i;
                                if (cells[i][j].blockType != 10) {
                                    sprites.drawGrandchild(g, null, x, y, 5, 6, 0, cells[i][j].blockType);
                                } else {
                                    sprites.drawAt(g, cells[i][j].sprite, x, y);
                                }

                                // Moving right, the last cell is drawn again one pitch to the left
                                // of the board.
                                if (j == cells[0].length - 1) {
                                    x = layout.boardClip[1] - (layout.gridRect[3] + cellGap) + cells[i][j].offset;
                                    y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * i;
                                    if (cells[i][j].blockType != 10) {
                                        sprites.drawGrandchild(g, null, x, y, 5, 6, 0, cells[i][j].blockType);
                                    } else {
                                        sprites.drawAt(g, cells[i][j].sprite, x, y);
                                    }
                                }

                                cells[i][j].offset += shiftSpeed;

                                if (cells[i][j].offset > layout.gridRect[3] + cellGap) {
                                    drawSmall = true;
                                }
                            }
                            break;

                        case 2:
                            if (j == shiftCol) {

                                finishedMoving = true;

                                x = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * j;
                                y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * i + cells[i][j].offset;

                                if (cells[i][j].blockType != 10) {
                                    sprites.drawGrandchild(g, null, x, y, 5, 6, 0, cells[i][j].blockType);
                                } else {
                                    sprites.drawAt(g, cells[i][j].sprite, x, y);
                                }

                                if (i == 0) {
                                    y = layout.boardClip[2] + layout.boardClip[4] + cells[i][j].offset;
                                    x = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * j;
                                    if (cells[i][j].blockType != 10) {
                                        sprites.drawGrandchild(g, null, x, y, 5, 6, 0, cells[i][j].blockType);
                                    }
                                }

                                cells[i][j].offset -= shiftSpeed;

                                a = 0 - cells[i][j].offset;
                                if (a > layout.gridRect[4] + cellGap) {
                                    drawSmall = true;
                                }
                            }
                            break;
                        case 3:
                            if (j == shiftCol) {

                                finishedMoving = true;

                                x = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * j;
                                y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * i + cells[i][j].offset;
                                if (cells[i][j].blockType != 10) {
                                    sprites.drawGrandchild(g, null, x, y, 5, 6, 0, cells[i][j].blockType);
                                } else {
                                    sprites.drawAt(g, cells[i][j].sprite, x, y);
                                }

                                if (i == cells.length - 1) {
                                    y = layout.boardClip[2] - (layout.gridRect[4] + cellGap) + cells[i][j].offset;
                                    x = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * j;
                                    if (cells[i][j].blockType != 10) {
                                        sprites.drawGrandchild(g, null, x, y, 5, 6, 0, cells[i][j].blockType);
                                    } else {
                                        sprites.drawAt(g, cells[i][j].sprite, x, y);
                                    }
                                }
                                cells[i][j].offset += shiftSpeed;

                                if (cells[i][j].offset > layout.gridRect[4] + cellGap) {
                                    drawSmall = true;
                                }
                            }
                            break;
                    }

                    if (!finishedMoving) {
                        x = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * j;
                        y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * i;
                        sprites.drawGrandchild(g, null, x, y, 5, 6, 0, cells[i][j].blockType);
                    }
                    finishedMoving = false;
                }
            }

            // The moving line has travelled a whole cell: rotate its tiles by one
            if (drawSmall == true) {
                byte temp;
                if (direction == 0) {
                    // Rotating left, the first tile goes to the end and every other tile moves
                    // down one place.
                    temp = cells[shiftRow][0].blockType;
                    cells[shiftRow][0].offset = 0;
                    for (j = 1; j < cells[0].length; j++) {
                        cells[shiftRow][j - 1].blockType = cells[shiftRow][j].blockType;
                        cells[shiftRow][j].offset = 0;
                    }
                    cells[shiftRow][cells[0].length - 1].blockType = temp;

                    // cursorY and cursorX step by one per completed shift and wrap round at the
                    // ends of the board.
                    cursorY--;
                    if (cursorY < 0) {
                        cursorY = cells.length - 1;
                    }
                } else if (direction == 1) {
                    temp = cells[shiftRow][cells[0].length - 1].blockType;
                    cells[shiftRow][cells[0].length - 1].offset = 0;
                    for (j = cells[0].length - 2; j >= 0; j--) {
                        cells[shiftRow][j + 1].blockType = cells[shiftRow][j].blockType;
                        cells[shiftRow][j].offset = 0;
                    }
                    cells[shiftRow][0].blockType = temp;

                    cursorY++;
                    if (cursorY > cells.length - 1) {
                        cursorY = 0;
                    }
                } else if (direction == 2) {
                    temp = cells[0][shiftCol].blockType;
                    cells[0][shiftCol].offset = 0;
                    for (i = 1; i < cells.length; i++) {
                        cells[i - 1][shiftCol].blockType = cells[i][shiftCol].blockType;
                        cells[i][shiftCol].offset = 0;
                    }
                    cells[cells.length - 1][shiftCol].blockType = temp;

                    cursorX--;
                    if (cursorX < 0) {
                        cursorX = cells[0].length - 1;
                    }
                } else {
                    temp = cells[cells.length - 1][shiftCol].blockType;
                    cells[cells[0].length - 1][shiftCol].offset = 0;
                    for (i = cells.length - 2; i >= 0; i--) {
                        cells[i + 1][shiftCol].blockType = cells[i][shiftCol].blockType;
                        cells[i][shiftCol].offset = 0;
                    }
                    cells[0][shiftCol].blockType = temp;

                    cursorX++;
                    if (cursorX > cells[0].length - 1) {
                        cursorX = 0;
                    }
                }
                // A normal move returns to state 0 and starts the score popups. During free moves
                // the state returns to 0 only once moveSteps reaches 0, and no popups are
                // started.
                if (!freeMoves) {
                    state = 0;
                    board.enabled = true;
                    board.start();
                    stateChanged = true;
                } else {
                    // During a slide back each completed step lowers moveSteps, and play resumes
                    // at 0.
                    moveSteps--;
                    if (moveSteps <= 0) {
                        state = 0;
                        stateChanged = true;
                        freeMoves = false;
                    }
                }
            }
            sprites.setClip(0, 0, 240, 320);
        }

        /**
         * Paints the frame shared by the board states: background, HUD pictures, banner, scores,
         * power-up icons with their effect timers, the stage marker and the time bar; in states 0
         * and 95 it also grows the time bar.
         */
        public void drawFrame(Graphics g) {
            int i;
            sprites.setClip(0, 0, 240, 320);
            // In gameMode 1, spinDir[0] can swap the background frame. gameMode 0 always uses the
            // first.
            if (gameMode == 0) {
                sprites.drawChild(g, null, 0, 0, 4, 0, 0);
            } else {
                if (spinDir[0] == 0) {
                    sprites.drawChild(g, null, 0, 0, 4, 0, 0);
                } else {
                    sprites.drawChild(g, null, 0, 0, 4, 2, 0);
                }
            }
            sprites.drawChild(g, null, 0, 0, 5, 1, 2);
            sprites.drawGrandchild(g, null, 0, 0, 5, 1, 0, 14);

            // State 112 shows a fixed frame, state 111 no banner, and every other state the
            // banner.
            if (state == 112) {
                sprites.drawChild(g, null, 0, 0, 15, 3, 0);

            } else if (state != 111) {
                if (bannerMode != 99) {
                    sprites.drawAndAdvance(g, banner);
                } else {
                    sprites.drawChild(g, null, 0, 0, 15, 1, 0);
                }
            }

            int offset;
            if (320 < 260) {
                offset = 60;
            } else {
                offset = 40;
            }

            // The scoreboard is drawn first, so the item icons sit over it.
            drawScoreBoard(g);

            int displaySize = 0;
            // Only the first three power-up slots have icons. A selectedItems[i] of 0 means no
            // icon; otherwise frame selectedItems[i] - 1 is shown.
            for (i = 0; i < 3; i++) {
                // Slot 0 sits at layout.score - iconWidth + 40; each later slot is placed from the
                // previous position, less its own iconWidth, plus 40.
                if (selectedItems[i] > 0) {
                    if (i > 0) {
                        // Each later icon is placed relative to the previous one, shifted by
                        // offset minus its iconWidth.
                        displaySize = displaySize - powerUps[i].iconWidth + offset;
                        sprites.drawChild(g, null, displaySize, 0, 14, 0, selectedItems[i] - 1);
                        if (powerUps[i].effectOn) {
                            sprites.drawChild(g, null, displaySize + 18, layout.health - 20, 5, 9, 1);
                            sprites.drawGrandchild(g, null, displaySize + 15 + 13, layout.health - 15, 5, 6, 0,
                                    selectedItems[i] + 17);
                            // An effect in slots 1 and 2 ends 20 s after its timestamp; slot 0's
                            // ends after 5 s.
                            if (System.currentTimeMillis() - powerUps[i].timestamp > 20000) {
                                powerUps[i].effectOn = false;
                            }
                        }
                    } else {
                        displaySize = layout.score - powerUps[i].iconWidth + offset;
                        sprites.drawChild(g, null, layout.score - powerUps[i].iconWidth + offset, 0, 14, 0, selectedItems[i] - 1);
                        if (powerUps[i].effectOn) {
                            sprites.drawChild(g, null, layout.score - powerUps[i].iconWidth + offset + 18, layout.health - 20, 5,
                                    9, 1);
                            sprites.drawGrandchild(g, null, layout.score - powerUps[i].iconWidth + offset + 18 + 13,
                                    layout.health - 15, 5, 6, 0, selectedItems[i] + 17);
                            if (System.currentTimeMillis() - powerUps[i].timestamp > 5000) {
                                powerUps[i].effectOn = false;
                            }
                        }
                    }
                }
            }
            drawLevelMarker(g, layout.markerPos[2][0], layout.markerPos[2][1]);

            // The bar picture is clipped to timeBar[0] pixels wide, so only the elapsed part
            // shows.
            sprites.setClip(layout.timeBarRect[2], layout.timeBarRect[3], timeBar[0], layout.timeBarRect[7]);
            sprites.drawGrandchild(g, null, 0, 0, 5, 1, 0, 15);

            if ((state == 0) || (state == 95)) {

                // The bar grows by one pixel every timeBar[1] milliseconds. This happens only
                // while state is 0 or 95 and only in gameMode 0.
                if ((System.currentTimeMillis() - lastTick) > timeBar[1]) {
                    lastTick = System.currentTimeMillis();

                    if (gameMode == 0) {
                        timeBar[0]++;
                    }

                    // A full bar ends the attempt: state 112 offers retry or quit.
                    if (timeBar[0] >= layout.timeBarRect[6]) {
                        selectedIndex = -1;
                        state = 112;
                    }
                }
            }
            sprites.setClip(0, 0, 240, 320);
        }

        /**
         * Turns each byte of the two letterTables strings into its offset from 'a' (97), so 'c'
         * becomes 2.
         */
        public void initLetterIndexes() {
            int i;
            byte[] bytes;

            bytes = letterTables[0].getBytes();
            firstLetterIndexes = new int[bytes.length];
            for (i = 0; i < bytes.length; i++) {
                firstLetterIndexes[i] = bytes[i] - 97;
            }

            bytes = letterTables[1].getBytes();
            secondLetterIndexes = new int[bytes.length];
            for (i = 0; i < bytes.length; i++) {
                secondLetterIndexes[i] = bytes[i] - 97;
            }
        }

        /**
         * Loading for onInit. Each step is tied to a progress value and shown on the bar before it
         * runs; then the title is held for at least 3 s, sprites, flyers and power-ups are
         * created, the volume is set and the main menu opens.
         */
        public void loadResources() {

            m_menuMode = 0;
            splashImage = Util.loadImage("/png/title.png");

            int progress = 0;
            long stopTime = System.currentTimeMillis() + 3000;

            // Eleven passes, progress 0 to 100 in steps of 10; only 10, 20, 40, 80 and 90 do work.
            while (progress <= 100) {
                setProgress(progress);

                if (progress == 10) {
                    // Sound tracks load before anything that could request music.
                    GameBase.soundManager.loadTracks(SOUND_PATHS);

                } else if (progress == 20) {
                    // prefStore comes from getSession here; loadRanks and loadBestTimes read it
                    // after loadResources returns.
                    prefStore = getSession();

                } else if (progress == 40) {
                    // The sprite sheet and layout come before step 80, which needs
                    // layout.textArea.
                    sprites = new SpriteSheet(this);
                    sprites.loadFromResource(GameBase.RESOURCE_PATH);
                    layout = new SpriteData();
                    loadSpriteData();

                } else if (progress == 80) {
                    // Wrapping at step 80 comes before lineBreaks at step 90, which counts the
                    // wrapped lines.
                    sprites.groupNames[1] = fitToWidth(font,
                            sprites.groupNames[1], layout.textArea[3]);
                    sprites.groupNames[2] = fitToWidth(font,
                            sprites.groupNames[2], layout.textArea[3]);
                    sprites.groupNames[3] = fitToWidth(font,
                            sprites.groupNames[3], layout.textArea[3]);

                } else if (progress == 90) {
                    linkLines = lineBreaks(font,
                            sprites.groupNames[1], layout.textArea[3],
                            layout.textArea[4]);
                    // The link page (mode 20) reads its text as labelList and listBuffer.
                    listBuffer = linkLines;
                    labelList = sprites.groupNames[1];
                    infoLines = lineBreaks(font,
                            sprites.groupNames[2], layout.textArea[3],
                            layout.textArea[4]);
                    indexBuffer = lineBreaks(font,
                            sprites.groupNames[3], layout.textArea[3],
                            layout.textArea[4]);
                }

                progress += 10;
            }

            // Keep the title up for at least three seconds
            while (stopTime > System.currentTimeMillis()) {

            }
            // The mode set here from firstScreen is replaced by mode 1 when initMenu runs at the
            // end.
            changeScreen(GameBase.firstScreen);

            sprites.clipHeight = 320;
            sprites.clipWidth = 240;
            input_disabled = false;
            cursorSprite = sprites.createSprite(
                    0, 0, 1, 2, 2, 0, -1, 0);

            keyBuffer = sprites.createSprite(
                    0, 0, 2, 1, 2, 0, -1, 0);

            prepareBoard();
            prepareLevel();
            initLetterIndexes();

            for (int i = 0; i < flyers.length; i++) {
                flyers[i] = new Bullet();
            }

            backgroundSprite = sprites.createSprite(
                    0, 0, 4, 1, 2, 0, -1, 0);

            banner = sprites.createSprite(
                    0, 0, 15, 0, 2, 0, -1, 0);

            // The probe sprite's box is what pick-round items are tested against in updateState's
            // case 90.
            probe = sprites.createLayeredSprite(
                    0, 0, 12, 1, 2, 0, -1, 0, 4);

            clearAnimation = sprites.createSprite(
                    0, 0, 15, 2, 2, 0, -1, 0);

            markerSprite = sprites.createSprite(
                    0, 0, 5, 3, 2, 0, -1, 0);
            introAnimation = sprites.createSprite(
                    0, 0, 5, 4, 2, 0, -1, 0);
            // Four power-up entries; drawFrame shows the first three.
            powerUps = new ProgressData[4];
            for (int i = 0; i < powerUps.length; i++) {
                powerUps[i] = new ProgressData();
            }
            powerUpsBackup = new ProgressData[4];
            for (int i = 0; i < powerUps.length; i++) {
                powerUpsBackup[i] = new ProgressData();
            }
            for (int i = 0; i < flyers.length; i++) {
                flyers[i] = new Bullet();
            }

            // Volume index 4 maps to 80, and sound starts switched on.
            volumeIndex = 4;
            GameBase.soundManager.setVolume(volumeLevels[volumeIndex]);
            GameBase.soundManager.setOn(true);

            // Opens the main menu, mode 1.
            initMenu();
        }

        private void triggerEffect(int key) {
            // Returns at once when sound is off or the volume index is 0.
            if ((!GameBase.soundManager.isOn()) || (volumeIndex == 0)) {
                return;
            }

            boolean playSound = false;
            switch (key) {
                case 0:
                case 1:
                case 5:
                    playSound = true;
            }

        }

        public void onStart() {

        }

        public void onStop() {

        }

  /**
   * Current screen: 0 loading, 1 main menu, 2 help pages, 3 info pages, 5 play, 6 credits, 13
   * pause, 15 indexBuffer list, 19 the three-line screen, 20 link list, 30 transition, 31
   * selection pages, 60 a message box over the menu; modes 8 and 14 are dispatched as well.
   */
  int m_menuMode = 0;
  
  /**
   * Created at loading step 20; saveStageMarks, saveStagePoint, saveScore, saveRanks and the load
   * methods use it.
   */
  PrefStore prefStore;
  /**
   * The music request: musicTrack (-1 for none) and musicLoops, set by setMusic; musicStarted
   * records that updateScreen has already acted on the request.
   */
  boolean musicLoops;
  boolean musicStarted;
  int musicTrack = -1;
  
  //////////////////////////////////////////////////////////////////////////
  private void beginTransition()
   {
    if (this.slideDir == 0)
     {
      // Direction 0 slides the second coordinate up to its target, 1 slides the first up, and any
      // other value slides the first down. Each clamps to the exact target, and initMenu runs on
      // every tick that reaches or passes it.
      this.slidePos[1] += this.slideStep;
      if (this.slidePos[1] >= this.layout.slideTarget[1])
       {
        this.slidePos[1] = this.layout.slideTarget[1];
        this.initMenu();
       }
     }
    else
    if (this.slideDir == 1)
     {
      this.slidePos[0] += this.slideStep;
      if (this.slidePos[0] >= this.layout.slideTarget[0])
       {
        this.slidePos[0] = this.layout.slideTarget[0];
        this.initMenu();
       }
     }
    else
     {
      this.slidePos[0] -= this.slideStep;
      if (this.slidePos[0] <= this.layout.slideTarget[0])
       {
        this.slidePos[0] = this.layout.slideTarget[0];
        this.initMenu();
       }
     }
   }
  //////////////////////////////////////////////////////////////////////////
  private void blackTransition()
   {
   }
  ///////////////////////////////////////////////////////////////////////////////
  public void updateScreen()
   {
    // Per-tick update for the current mode; several modes only keep music track 0 requested and
    // flush.
    if (m_menuMode == 1)
     {
      this.setMusic(0, true);
      refreshScreen();
     }
    else if (m_menuMode == 60)
     {
      blackTransition();
     }
    else if (m_menuMode == 30)
     {
      // The transition moves on each tick and is shown at once.
      this.beginTransition();
      this.flushGraphics();
     }
    else if (m_menuMode == 5)
     {
      // Play: game logic first, then the frame is shown.
      this.updateState();
      this.flushGraphics();
     }
    else if (m_menuMode == 15)
     {
      setMusic(0, true);
      flushGraphics();
     }
    else if (m_menuMode == 2)
     {
      setMusic(0, true);
      repaintOnly();
     }
    // This chain is separate from the one above, so modes 1, 2, 5, 15, 30 and 60 also reach its
    // last branch and flush once more.
    if (m_menuMode == 3)
     {
      this.setMusic(0, true);
      this.repaintNow();
     }
    else if (m_menuMode == 20)
     {
      startBackground();
      flushGraphics();
     }
    else if (m_menuMode == 19)
     {
      // updateGamezone flushes by itself.
      updateGamezone();

     }
    else if (m_menuMode == 6)
     {
      updateCredits();
      this.flushGraphics();
     }
    else if (m_menuMode == 31)
     {
      setMusic(0, true);
      this.flushGraphics();
     }
    else if (m_menuMode != 8)
     {
      if (m_menuMode == 13)
       {
        this.flushGraphics();
       }
      else
       {
        this.flushGraphics();
       }
     }
    // The track starts once after each change made through setMusic; musicStarted blocks restarts
    // until the track or loop flag changes. While musicTrack is -1, the music only stops.
    if (soundManager.isOn())
     {
      // A request for no track stops the music once.
      if (musicTrack == -1)
       {
        if (!musicStarted)
         soundManager.stop();
        musicStarted = true;
       }
      else
       {
        if (!musicStarted)
         {
          // The current track is stopped before the requested one starts, looping or once.
          soundManager.stop();
          if (musicLoops)
           soundManager.playTrack(musicTrack, 0, true);
          else
           soundManager.play(musicTrack);
         }
        musicStarted = true;
       }
     }
   }
  /////////////////////////////////////////////////////////////////////////////////
  public void setMusic(int track, boolean loop)
   {
    // Only a change of track or flag rearms the music start in updateScreen. Callers that pass the
    // same arguments every tick leave musicStarted set.
    if ((track != musicTrack) || (musicLoops != loop))
     {
      musicTrack = track;
      musicLoops = loop;
      musicStarted = false;
     }
   }
  //////////////////////////////////////////////////////////////////////////
  public void q_repaint()
   {
   }
  /////////////////////////////////////////////////////////////////////////////////
  public void drawScreen(Graphics graphics)
   {
    // Exceptions from painting are caught here, so a failing frame does not end the paint call.
    try
     {
      // Modes 0 and 13 paint over the previous screen; every other mode starts from black.
      if ((m_menuMode != 13) && (m_menuMode != 0))
       {
        graphics.setClip(0, 0, 320, 400);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 320, 400);
       }
     
      graphics.setFont(font);
      if (font == null)
       font = graphics.getFont();

      if (m_menuMode == 0)
       {
        drawProgress(graphics);
       }
      else if (m_menuMode == 1)
       {
        drawMainMenu(graphics);
       }
      else if (m_menuMode == 5)
       {
        paintScreen(graphics);
       }
      else if (m_menuMode == 15)
       {
        drawTitleScreen(graphics);
       }
      else if (m_menuMode == 31)
       {
        drawGallery(graphics);
       }
      else if (m_menuMode == 2)
       {
        drawHelpPage(graphics);
       }
      else if (m_menuMode == 6)
       {
        drawCredits(graphics);
       }
      else if (m_menuMode == 3)
       {
        drawInfoPage(graphics);
       }
      else if (m_menuMode == 20)
       {
        drawListScreen(graphics);
       }
      else if (m_menuMode == 13)
       {
        drawPause(graphics);
       }
      else if (m_menuMode == 8)
       {
        paintOverlay(graphics);
       }
      else if (m_menuMode == 14)
       {
        this.drawMainMenu(graphics);
       }
      else if (m_menuMode == 19)
       {
        this.drawGamezone(graphics);
       }
      else if (m_menuMode == 30)
       {
        this.drawTransition(graphics);
       }
      else if (m_menuMode == 60)
       {
        drawSaveDone(graphics);
       }
     }
    catch (Exception e)
     {
      // errorCode 16 records a failure in the game painter while errorLevel is 0.
      if ((m_menuMode == 5) && (errorLevel == 0))
       errorCode = 16;
     }
   }
  //////////////////////////////////////////////////////////////////////////
  private void drawSaveDone(Graphics graphics)
   {
    // Mode 60 painter: the main menu with a red box four characters wide, measured with one wide
    // character, centred horizontally and ending at y 160, holding a fixed string; with charW 12
    // the box is 48 wide at x 96.
    drawMainMenu(graphics);
    int charW = font.charWidth('\u6211');
    graphics.setColor(0xFF, 0, 0);
    graphics.setClip(0, 0, 240, 320);
    graphics.fillRect((240 - (4 * charW)) / 2, 160 - font.getHeight(), 4 * charW, font.getHeight());
    sprites.draw(graphics, "\u5132\u5b58\u5b8c\u7562", (240 - (4 * charW)) / 2, 160 - font.getHeight(), 32, 1, 0xFFFFFF, 0xFF, Graphics.TOP | Graphics.LEFT);
   }
  //////////////////////////////////////////////////////////////////////////
  private void n_idle()
   {
   }
  //////////////////////////////////////////////////////////////////////////
  public void keyPressed(int key)
   {
    try
     {
      // action stays 0 if getGameAction throws.
      int action = 0;
      try
       {
        action = getGameAction(key);
        // The star and pound keys are treated here as the left and right soft keys. If
        // getGameAction throws, action stays 0 and this remapping is skipped.
        if (key == Canvas.KEY_STAR)
         key = leftSoftKey;
        if (key == Canvas.KEY_POUND)
         key = rightSoftKey;
       }
      catch (Exception e) { }
      if ((key == leftSoftKey) || (key == rightSoftKey))
       {
       }
      // Keys go to the handler of the current mode; modes without a branch here ignore keys.
      if (m_menuMode == 1)
       {
        this.handleMainMenuKey(key, action);
       }
      else if (m_menuMode == 2)
       {
        handleHelpKey(key, action);
       }
      else if (m_menuMode == 3)
       {
        handleInfoKey(key, action);
       }
      else if (m_menuMode == 20)
       {
        handleListKey(key, action);
       }
      else if (m_menuMode == 31)
       {
        handleGalleryKey(key, action);
       }
      else if (m_menuMode == 6)
       {
        handleCreditsKey(key, action);
       }
      else if (m_menuMode == 15)
       {
        handleKeyPress(key, action);
       }
      else if (m_menuMode == 8)
       {
        // Modes 8 and 5 ignore keys while input_disabled is set.
        if (!input_disabled)
         handleKey(key, action);
       }
      else if (m_menuMode == 5)
       {

        if (!input_disabled)
         {
          handleInput(key, action);

         }
       }
      else if (m_menuMode == 13)
       {
        handlePauseKey(key, action);
       }
      else if (m_menuMode == 19)
       {
        this.handleGamezoneKey(key, action);
       }
     }
    catch (Exception exc)
     {
      // Any exception from a mode handler sets keyFailed and drops the pending position and flags.
      keyFailed = true;
      pendingX = 0;
      pendingFlag = false;
      pendingY = 0;
      pendingActive = false;
     }
   }
  //////////////////////////////////////////////////////////////////////////
  public void keyReleased(int n)
   {
    try
     {
      // Only the game action is queried on release; no handler runs.
      this.getGameAction(n);
     }
    catch (Exception ex) { }

   }
  //////////////////////////////////////////////////////////////////////////
  public void drawTextLines(Graphics graphics, String[] lines, int[] mtx, boolean flag, int x, int y, int w, int color)
   {
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(color);
    int lineY = y;
    for (int i = 0; i < mtx[10]; i++)
     {
      if (i + mtx[11] < lines.length)
       {
        sprites.draw(graphics, lines[i + mtx[11]], x, lineY, 32, 1, 0xFF0000, 0, Graphics.TOP | Graphics.LEFT);
        lineY += mtx[5];
        if (lineY > y + w)
         break;
       }
      else
       break;
     }

   }
  //////////////////////////////////////////////////////////////////////////
  public void recordCodeKey(int key)
   {
    // Keys 1, 4, 7, 8 and 9 map to their MIDP key codes, which are the character codes of the
    // digits, so (char) code appends '1' for KEY_NUM1; any other key appends character 0.
    int code = 0;
    String s = "1478";
    String s2 = "1479";
    switch (key)
     {
      case KEY_NUM1:
       code = KEY_NUM1;
       break;

      case KEY_NUM4:
       code = KEY_NUM4;
       break;
      case KEY_NUM7:
       code = KEY_NUM7;
       break;
      case KEY_NUM8:
       code = KEY_NUM8;
       break;
      case KEY_NUM9:
       code = KEY_NUM9;
       break;

     }
    // Keys are appended only while at least one of the two sequences is still missing from
    // codeBuffer.
    if ((codeBuffer.indexOf("1478") == -1) || (codeBuffer.indexOf("1479") == -1))
     {
      codeBuffer += (char) code;
      if (s.indexOf(codeBuffer) == 1 && s2.indexOf(codeBuffer) == 1)
       {
        codeBuffer = "";
       }
     }
   }
  //////////////////////////////////////////////////////////////////////////
  private void centerLabels()
   {
    // Centres the first line horizontally: a 120-pixel line starts at x 60.
    char[] chars = (menuLines[0]).toCharArray();
    int w = font.charsWidth(chars, 0, chars.length);
    menuPos[0] = (240 - w) / 2;

    // (画面高 - 栏位高*3) / 2
    int y = (this.getHeight() - (font.getHeight() * 3)) / 2;

    // With a 320-pixel canvas and a 16-pixel font the three lines start at (320 - 48) / 2 = 136.
    menuPos[1] = y;
   }
  //////////////////////////////////////////////////////////////////////////
  public boolean setTarget(short[] s, int w, int x, int y, int h)
   {
    // s is a sprite record: [0] and [1] its position, [2] and [3] the frame group it shows, and
    // [15] to [18] its box as left, right, top and bottom, filled here. x -999 keeps the current
    // position, and a null record returns false.
    if (s != null)
     {
      if (x != -999)
       {
        s[0] = (short) x;
        s[1] = (short) y;
       }
      short[] data = sprites.getFrameAt(s[2], s[3], h, w);
      // Only a frame whose first resolved value is 0x11 gives a box; otherwise left 32767 and
      // right -32768 make an empty box that overlaps() rejects against ordinary boxes.
      if (sprites.resolveValue(data, 0) == 0x11)
       {
        //影像上x+
        s[15] = (short) (s[0] + sprites.resolveValue(data, 1));
        //影像带x + 影像右x
        s[16] = (short) (s[15] + sprites.resolveValue(data, 3));
        //影像上y+
        s[17] = (short) (s[1] + sprites.resolveValue(data, 2));
        //影像带y + 影像下y
        s[18] = (short) (s[17] + sprites.resolveValue(data, 4));
        return true;
       }
      else
       {
        s[15] = 0x7FFF;
        s[16] = (short) 0x8000;
        s[17] = 0x7FFF;
        s[18] = (short) 0x8000;
        return false;
       }
     }
    return false;
   }
  //////////////////////////////////////////////////////////////////////////
  public boolean overlaps(short[] s1, short s2[])
   {
    // Inclusive axis-aligned test: boxes spanning x 0 to 10 and 10 to 20 overlap because they
    // share the edge at 10.
    if ((s1[15] <= s2[16]) && (s1[16] >= s2[15]) && (s1[17] <= s2[18]) && (s1[18] >= s2[17]))
     return true;
    return false;
   }
  /////////////////////////////////////////////////////////////////////////////////////
  private void loadSpriteData()
   {
    // Copies layout positions from the sprite data into layout, mostly entries 2 and 3 of a frame
    // as x and y. It runs at loading step 40, right after the sprite sheet loads, and every
    // painter that uses layout positions depends on it.
    layout.infoClip = sprites.getFrameAt(0x12, 0, 0, 1);
    layout.galleryClip = sprites.getFrameAt(0x0D, 0, 0, 7);
    short[] data = sprites.getFrameAt(5, 9, 0, 0);
    layout.k_c7 = data[2];
    layout.timeBarRect = sprites.getFrameAt(5, 1, 0, 15);
    layout.scrollClip = sprites.getFrameAt(3, 1, 0, 5);
    data = sprites.getFrameAt(3, 1, 0, 8);
    // markerPos rows are used by the intro (row 0, state 81), state 115 (row 1), drawFrame (row
    // 2), states 93 and 111 (row 3) and state 112 (row 4).
    layout.markerPos[0][0] = data[2];
    layout.markerPos[0][1] = data[3];
    data = sprites.getFrameAt(5, 0, 0, 3);
    layout.markerPos[1][0] = data[2];
    layout.markerPos[1][1] = data[3];
    data = sprites.getFrameAt(5, 1, 0, 17);
    layout.markerPos[2][0] = data[2];
    layout.markerPos[2][1] = data[3];
    data = sprites.getFrameAt(7, 0, 0, 3);
    layout.markerPos[3][0] = data[2];
    layout.markerPos[3][1] = data[3];
    data = sprites.getFrameAt(8, 0, 0, 3);
    layout.markerPos[4][0] = data[2];
    layout.markerPos[4][1] = data[3];
    data = sprites.getFrameAt(11, 0, 0, 3);
    layout.markerPos[5][0] = data[2];
    layout.markerPos[5][1] = data[3];
    data = sprites.getFrameAt(12, 3, 0, 0);
    // cellSize sets the pick round's item spacing and the x at which an item counts as gone.
    layout.cellSize = data[6];
    data = sprites.getFrameAt(12, 1, 1, 7);
    layout.l_bw1 = data[2];
    data = sprites.getFrameAt(12, 1, 0, 17);
    layout.f_numStage = data[1];
    for (int i = 0; i < 4; i++)
     layout.slotTable[i] = sprites.getFrameAt(12, 5, i, 0);
    // gridRect[1] and [2] are the board's top-left and [3] and [4] the cell width and height; a
    // cell sits at gridRect[1] + (gridRect[3] + cellGap) * column, and likewise for rows.
    layout.gridRect = sprites.getFrameAt(5, 1, 1, 0);
    layout.boardClip = sprites.getFrameAt(5, 1, 0, 20);
    layout.textArea = sprites.getFrameAt(16, 0, 0, 8);

    for (int i = 0; i < 4; i++)
     {
      data = sprites.getFrameAt(1, 0, 0, 15 + i);
      layout.c_selectX[i][0] = data[2];
      layout.c_selectX[i][1] = data[3];
     }

    for (int i = 0; i < 5; i++)
     {
      data = sprites.getFrameAt(5, 1, 0, 3 + i);
      layout.scoreDigits[0][i][0] = data[2];
      layout.scoreDigits[0][i][1] = data[3];
     }

    for (int i = 0; i < 5; i++)
     {
      data = sprites.getFrameAt(5, 1, 0, 9 + i);
      layout.scoreDigits[1][i][0] = data[2];
      layout.scoreDigits[1][i][1] = data[3];
     }
    data = sprites.getFrameAt(5, 2, 0, 0);
    layout.digitWidth = data[6];
    layout.scrollClip = sprites.getFrameAt(3, 1, 0, 5);

    for (int i = 0; i < 6; i++)
     {
      data = sprites.getFrameAt(14, 0, i, 0);
      layout.itemIconSizes[i][0] = data[6];
      layout.itemIconSizes[i][1] = data[7];
     }
    data = sprites.getFrameAt(5, 1, 0, 18);
    layout.v2_gridSize = data[2];
    for (int i = 0; i < 5; i++)
     {
      data = sprites.getFrameAt(12, 1, 0, 5 + i);
      layout.counterDigits[0][i][0] = data[2];
      layout.counterDigits[0][i][1] = data[3];
     }
    for (int i = 0; i < 5; i++)
     {
      data = sprites.getFrameAt(12, 1, 0, 10 + i);
      layout.counterDigits[1][i][0] = data[2];
      layout.counterDigits[1][i][1] = data[3];
     }
    for (int i = 0; i < 2; i++)
     {
      data = sprites.getFrameAt(12, 1, 0, 21 + i);
      layout.popupPos[0][i][0] = data[2];
      layout.popupPos[0][i][1] = data[3];
     }
    for (int i = 0; i < 2; i++)
     {
      data = sprites.getFrameAt(12, 1, 0, 23 + i);
      layout.popupPos[1][i][0] = data[2];
      layout.popupPos[1][i][1] = data[3];
     }
    for (int i = 0; i < 6; i++)
     {
      layout.textRect[i] = sprites.getFrameAt(0x0E, 1, i, 0);
     }
    layout.textRect[6] = sprites.getFrameAt(17, 0, 1, 0);

    for (int i = 0; i < 4; i++)
     {
      layout.labelPos[i] = sprites.getFrameAt(10, 0, 0, 11 + i);
     }
    for (int i = 0; i < 4; i++)
     {
      data = sprites.getFrameAt(10, 0, 0, i + 17);
      layout.timeDigits[i][0] = data[2];
      layout.timeDigits[i][1] = data[3];
     }
   }
  //////////////////////////////////////////////////////////////////////////
  public void submitScore()
   {
    // The current total goes into the last slot before Util.sortDescending runs over the whole
    // array.
    ranking[ranking.length - 1] = totalScore;
    Util.sortDescending(ranking);
    saveRanks();
    GameBase.f_ml = 0;
    showAd();
   }
  //////////////////////////////////////////////////////////////////////////
  private void loadRankData()
   {
    byte[] rankData;
    rankData = PrefStore.readRecord("gamerank");
    byte[] stageData = PrefStore.readRecord("Stagepoint");
    if (rankData != null)
     {
      // A record shorter than stageMarks leaves the remaining entries unchanged; a longer one is
      // cut to stageMarks' length.
      for (int i = 0; i < stageMarks.length; i++)
       {
        if (i < rankData.length)
         stageMarks[i] = rankData[i];
       }
     }
   
    // A saved stage 8, the last, is a finished story and is not resumed.
    if (stageData != null && stageData[0] < 8)
     {
      // The record holds the stage and then three items, the same layout saveStagePoint writes.
      // selectedOption 1 marks that a saved stage was found.
      GameBase.stageIndex = stageData[0];
      selectedItems[0] = stageData[1];
      selectedItems[1] = stageData[2];
      selectedItems[2] = stageData[3];
      selectedOption = 1;
     }
   }
  //////////////////////////////////////////////////////////////////////////
  public void saveStageMarks()
   {
    // Stages 1, 2, 4, 5, 7 and 8 map to slots 0 to 5 and mark that slot with 9; other stages mark
    // nothing but still rewrite the record. The marks merge into stageMarks, whose first six
    // entries are written back, so stageMarks needs at least six entries.
    byte[] rankData = new byte[6];
    if (GameBase.stageIndex == 1) //第初关
     rankData[0] = 9;
    if (GameBase.stageIndex == 2)
     rankData[1] = 9;
    if (GameBase.stageIndex == 4)
     rankData[2] = 9;
    if (GameBase.stageIndex == 5)
     rankData[3] = 9;
    if (GameBase.stageIndex == 7)
     rankData[4] = 9;
    if (GameBase.stageIndex == 8)
     rankData[5] = 9;
    for (int i = 0; i < rankData.length; i++)
     {
      if (rankData[i] == 9)
       {
        stageMarks[i] = rankData[i];
       }
     }
    for (int i = 0; i < rankData.length; i++)
     {
      rankData[i] = (byte) stageMarks[i];
     }
    try
     {
      prefStore.writeRecord("gamerank", rankData);
     }
    catch (Exception e) { }
   }
  //////////////////////////////////////////////////////////////////////////

  private void loadBestTimes()
   {
    short[] times;
    times = prefStore.readShorts("timerank");
    if (times == null) {}
    else
     {
      // bestTimes must be at least as long as the stored array.
      for (int i = 0; i < times.length; i++)
       {
        bestTimes[i] = times[i];
       }
     }
   }
  //////////////////////////////////////////////////////////////////////////
  public void saveStagePoint()
   {
    byte[] stageData = new byte[6];
    try
     {
      stageData[0] = (byte) GameBase.stageIndex;
      // Items are stored as single signed bytes, so values above 127 wrap: 200 comes back as -56.
      stageData[1] = (byte) selectedItems[0];
      stageData[2] = (byte) selectedItems[1];
      stageData[3] = (byte) selectedItems[2];

      prefStore.writeRecord("Stagepoint", stageData);
     
     }
    catch (Exception e) { }
   }
  //////////////////////////////////////////////////////////////////////////
  public void saveScore()
   {
    try
     {
      prefStore.writeShorts("timerank", bestTimes);
      
     }
    catch (Exception e) { }
   }
  //////////////////////////////////////////////////////////////////////////
  public void saveRanks()
   {
    try
     {
      for (int i = 0; i < ranking.length - 1; i++)
       prefStore.putInt("rank" + i, ranking[i]);
      for (int i = 0; i < ranking2.length - 1; i++)
       prefStore.putInt("rank2" + i, ranking2[i]);
      
      prefStore.save(true);
      
     }
    catch (Exception e) { }
   }
  //////////////////////////////////////////////////////////////////////////
  private void loadRanks()
   {
    try
     {
      // The last slot of each array is skipped. For ranking, submitScore fills that slot from
      // totalScore.
      for (int i = 0; i < ranking.length - 1; i++)
       {
        ranking[i] = prefStore.getInt("rank" + i, 0);
        ranking1[i] = prefStore.getInt("rank1" + i, 0);
       }
      for (int i = 0; i < ranking2.length - 1; i++)
       {
        ranking2[i] = prefStore.getInt("rank2" + i, 0);
       }
     }
    catch (Exception e) { }
   }
  //////////////////////////////////////////////////////////////////////////
  private void restoreSavedGame()
   {
    try
     {
      byte[] record = PrefStore.readRecord("Gametotal");
      if (record != null)
       {
        int total = 0;
        int m = 0;
        for (int i = 0; i < record.length - 1; i++)
         {
          if (i == 1)
           m = 10;
          else
           {
            m = m * 10;
           }
          total += record[i] * m;
         }
        GameBase.stageIndex = record[record.length - 1];
   
        totalScore = total;
        // The stored stage is stepped back by one before advanceLevel() steps it on again and the
        // screen switches to mode 5.
        GameBase.stageIndex--;
        onMessage("\u9078\u55ae");
        onNotice("\u66ab\u505c");
        advanceLevel();
        blinkCounter[3] = 0;
        bln_ReadCount = false;
        m_menuMode = 5;
       }
     
     }
    catch (Exception e) { }
   }
  //////////////////////////////////////////////////////////////////////////
  public String[] fitToWidth(Font font, String[] arr, int w)
   {
    Vector v = new Vector();
    int width = 0;
    for (int i = 0; i < arr.length; i++)
     {
      String str = arr[i];
      
    //////////////////////////////////////////////////////////////////////////  
      int index = 0;
      while (index < str.length())
       {
        int charW = 0;
        String line = "";
        
      //////////////////////////////////////////////////////////////////////////
        for (; index < str.length(); index++)
         {
          char ch = str.charAt(index);
          width = font.charWidth(ch);
          if ((charW + width) > w)
           {
            break;
           }
          else 
           {
            line += ch;
            charW += width;
           }
         }
      //////////////////////////////////////////////////////////////////////////    
        v.addElement(line);
       }
     }
    arr = new String[v.size()];
    
    for (int i = 0; i < arr.length; i++)
     arr[i] = (String) v.elementAt(i);
    return arr;
   }
  /////////////////////////////////////////////////////////////////////////////////
  public int[] lineBreaks(Font font, String[] arr, int width, int height)
   {
    int w = 0;
    for (int i = 0; i < arr.length; i++)
     {
      int tw = font.stringWidth(arr[i]);
      if (tw > w)
       w = tw;
     }
    int totalLines = arr.length;
    int n = height / font.getHeight();
    int w2 = n * font.getHeight();
    int[] mtx = new int[12];
    mtx[0] = 0;
    mtx[11] = 0;
    mtx[1] = 0;
    // With fewer lines than rows this is negative, and scrollDown and cursorDown then never scroll.
    mtx[2] = (totalLines - n);
    mtx[8] = totalLines;
    mtx[3] = w;
    mtx[4] = w2;
    mtx[6] = (width - w) / 2;
    mtx[7] = (height - w2) / 2;
    mtx[9] = (totalLines - 1) / n + 1;
    mtx[10] = n;
    mtx[5] = font.getHeight();
    return mtx;
   }
  ////////////////////////////////////////////////////////////////////////
  // 滚轴up一格
  public void scrollUp(int[] mtx)
   {
    if (mtx[11] > mtx[1])
     mtx[11]--;
   }
   
  ////////////////////////////////////////////////////////////////////////
  // 滚轴down一格
  public void scrollDown(int[] mtx)
   {
    if (mtx[11] < mtx[2])
     mtx[11]++;
   }
  ////////////////////////////////////////////////////////////////////////
  // 光标上移一格,必要时滚轴跟随
  public void cursorUp(int[] mtx)
   {
    if (mtx[0] > mtx[1])
     {
      mtx[0]--;
      if (mtx[0] <= mtx[11])
       if (mtx[11] > mtx[1])
        mtx[11]--;
     }
   }
  ////////////////////////////////////////////////////////////////////////
  // 光标下移一格,必要时滚轴跟随
  public void cursorDown(int[] mtx)
   {
    if (mtx[0] < mtx[8] - 1)
     {
      mtx[0]++;
      if (mtx[0] >= mtx[11] + mtx[10] - 1)
       {
        if (mtx[11] < mtx[2])
         mtx[11]++;
       }
     }
   }

  ////////////////////////////////////////////////////////////////////////
  public String toggleLabel(String s, boolean b)
   {
    return s + " " + (b ? sprites.groupNames[0][6] : sprites.groupNames[0][7]);
   }
  //////////////////////////////////////////////////////////////////////////
  public void drawMarkedSprite(Graphics graphics, short[] sa, int x, int y, int w, int h, int n3, int n4)
   {
   }
  //////////////////////////////////////////////////////////////////////////
  public void drawBoundedSprite(Graphics graphics, short[] sa, int x, int y, int w, int h, int n3, int n4, int n5, int clip)
   {
   }
  //////////////////////////////////////////////////////////////////////////
  public void drawOverlaySprite(Graphics graphics, short[] ssArr, int x, int y, int w, int h, int idx)
   {
   }
  //////////////////////////////////////////////////////////////////////////
  public void drawSpecialSprite(Graphics graphics, short[] ssArr, int x, int y, int w, int h, int idx)
   {
   }
  ////////////////////////////////////////////////////////////////////////// 
  public void drawLinkedTile(Graphics graphics, int idx, short[] frame, int x, int y, int w, int h, int n9, int n10, int n11, int n12, int n13, int n14, int n15)
   {
   }


    private void compactColumn(int col) {
        boolean[] marks = new boolean[super.board.gridLimit];
        byte[] types = new byte[super.board.gridLimit];

        int row;
        for(row = 0; row < types.length; ++row) {
            types[row] = 99;
        }

        // Collect the tiles that moved and place them at their target rows
        for(row = 0; row < super.board.gridLimit; ++row) {
            if (super.cells[row][col].dropOrder != 0) {
                int target;
                // A baseY of 999 means the tile is already in this column and simply drops
                // dropOrder rows. Otherwise its row is counted back from board.pieceCounts[col],
                // e.g. 3 and dropOrder 1 gives row 2.
                if (super.cells[row][col].baseY == 999) {
                    target = row + super.cells[row][col].dropOrder;
                    types[target] = super.cells[row][col].blockType;
                    marks[target] = super.cells[row][col].marked;
                } else {
                    target = super.board.pieceCounts[col] - super.cells[row][col].dropOrder;
                    types[target] = super.cells[row][col].blockType;
                    marks[target] = super.cells[row][col].marked;
                }
            }
        }

        for(row = 0; row < super.board.gridLimit; ++row) {
            if (types[row] != 99) {
                super.cells[row][col].blockType = types[row];
                super.cells[row][col].marked = marks[row];
            }

            super.cells[row][col].baseY = 999;
            super.cells[row][col].dropOrder = 0;
            super.cells[row][col].dropY = 0;
            super.cells[row][col].landed = false;
            super.board.pieceCounts[col] = 0;
        }

        super.board.columnsChanged[col] = true;
    }

    /**
     * Sets state 111 once the current mode's goal is met. forceAdvance only counts when gameMode
     * is 0, and it is cleared on every call, so it lasts for one check only.
     */
    private void checkGoal()
    {
        if(super.gameMode == 0)
        {
            switch(GameBase.stageIndex)
            {
                case 0:
                    if(super.board.lines >= 12 || forceAdvance)
                    {
                        super.state = 111;
                    }
                    break;

                case 1:
                    if(super.goalReached || forceAdvance)
                    {
                        super.state = 111;
                    }
                    break;

                case 2:
                    if(super.goalReached || forceAdvance)
                    {
                        super.state = 111;
                    }
                    break;

                case 3:
                    if(GameBase.score >= 2500 || forceAdvance)
                    {
                        super.state = 111;
                    }
                    break;

                case 4:
                    if(super.goalReached || forceAdvance)
                    {
                        super.state = 111;
                    }
                    break;

                case 5:
                    if(super.goalReached || forceAdvance)
                    {
                        super.state = 111;
                    }
                    break;

                case 6:
                    if(super.goalReached || forceAdvance)
                    {
                        super.state = 111;
                    }
                    break;

                case 7:
                    if(super.goalReached || forceAdvance)
                    {
                        super.state = 111;
                    }
                    break;

                case 8:
                    if(super.goalReached || forceAdvance)
                    {
                        super.state = 111;
                    }
                    break;
            }
        }
        else
        {
            switch(GameBase.stageIndex)
            {
                case 0:
                    if(GameBase.score >= super.targets[0])
                    {
                        super.state = 111;
                    }
                    break;

                case 1:
                    if(GameBase.score >= super.targets[1])
                    {
                        super.state = 111;
                    }
                    break;

                case 2:
                    if(GameBase.score >= super.targets[2])
                    {
                        super.state = 111;
                    }
                    break;

                case 3:
                    if(super.board.lines >= super.targets[3])
                    {
                        super.state = 111;
                    }
                    break;

                case 4:
                    if(super.board.lines >= super.targets[4])
                    {
                        super.state = 111;
                    }
                    break;

                case 5:
                    if(super.board.lines >= super.targets[5])
                    {
                        super.state = 111;
                    }
                    break;

                case 6:
                    if(super.goalReached)
                    {
                        super.state = 111;
                    }
                    break;

                case 7:
                    if(super.goalReached)
                    {
                        super.state = 111;
                    }
                    break;

                case 8:
                    if(super.goalReached)
                    {
                        super.state = 111;
                    }
                    break;
            }
        }

        forceAdvance = false;
    }

    private void layoutText()
    {
        super.textX = 0; //current x location of text to display
        String text = super.message; //text to display
        char[] chars =  text.toCharArray();
        super.textX = 0 - font.charsWidth(chars, 0, chars.length);
        super.textLimit = 240;
        super.textY = 320 - font.getHeight();
    }

    private void setScale(int mode)
    {
            switch (mode)
            {
                case 0:
                    super.scale = super.scaleBase / super.scaleDivisors[GameBase.stageIndex];
                    break;
                default:
                    super.scale = super.scaleBase / super.digScaleDivisors[GameBase.stageIndex];
                    break;
            }
            super.scalePending = false;
            super.scaleValue = super.scaleBase;
            super.scaleLimit = super.scale * 3;
    }

    void sortDescending(int array[]) {
        int n = array.length;
        // Boolean variable used to check
        // if any shuffles happened
        boolean flag = false;

        for (int i = 0; i <= n - 2 && !flag; i++) {
            flag = true;
            for (int j = 0; j <= n - i - 2; j++) {
                if (array[j] < array[j + 1]) {
                    flag = false;
                    swap(j, j + 1, array, n);
                }
            }
        }
    }

    void swap(int i, int j, int array[], int n) {
        if (i < n && i >= 0 && j < n && j >= 0) {
            int tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;

            int tChainDepth = super.chainDepths[i];
            super.chainDepths[i] = super.chainDepths[j];
            super.chainDepths[j] = tChainDepth;
        }
    }

    private void unloadSprites()
    {
        sprites.unloadAllImages();
    }

    private void drawBackground(Graphics g)
    {
        int offset=0;
        //Background
        g.setClip(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);

        int block_width = 20;
        int block_height = 20;
        int width_blocks = 14;
        int height_blocks = 18;
        // Paint all of the blocks for the background
        g.setClip(0, 0, 240, 320);
        g.setColor(200 + 20, 200 + 20, 200);
        for (int p = 0; p < width_blocks; p++) {
            for (int q = 0; q < height_blocks; q++) {
                if ((q % 2 == 0 && p % 2 == 0)|| (q % 2 == 1 && p % 2 == 1)) {
                    g.fillRect(block_width * p - offset, block_height * q - offset, block_width, block_height);
                }
            }
        }
    }

	// Joins the loop of GameCanvasBase to the screen: loading and the stored records first.
	public void onInit()
	{
		loadResources();
		loadRanks();
		loadBestTimes();
		loadRankData();
	}

	public void update()
	{
		updateScreen();
	}

	public void render(Graphics g)
	{
		drawScreen(g);
	}

	// A running game is frozen under the pause overlay (mode 13); handlePauseKey resumes it.
	public void pause()
	{
		if (m_menuMode == 5)
		{
			GameBase.stateOverride = 5;
			m_menuMode = 13;
		}
		GameBase.soundManager.stop();
	}

	public void onRestart()
	{
	}

	public void onShutdown()
	{
		GameBase.soundManager.close();
	}

	public void onPause()
	{
		pause();
	}

	public void onDestroy()
	{
		onShutdown();
	}

	void resetState()
	{
	}

	void openGamezone()
	{
		centerLabels();
		linkSelected = false;
		m_menuMode = 19;
	}

	void refreshItems()
	{
		for (int i = 0; i < powerUps.length; i++)
			powerUps[i].effectOn = false;
	}

	void changeScreen(int screen)
	{
		m_menuMode = screen;
	}

	void prepareBoard()
	{
		for (int i = 0; i < slots.length; i++)
			slots[i] = new ProgressData();
	}

	void prepareLevel()
	{
	}

	// Each runner goes back to its home position of the catch level.
	void initSlots()
	{
		for (int i = 0; i < slots.length; i++)
		{
			slots[i].x = layout.slotTable[i][1];
			slots[i].y = layout.slotTable[i][2];
			slots[i].homeY = slots[i].y;
			slots[i].currentY = slots[i].homeY;
		}
	}

	// The game is over: Continue no longer resumes it (handleMainMenuKey tests gameOver). A story
	// game ends as state 114 does, with its total ranked; free play goes back to the menu.
	void finishRound()
	{
		gameOver = true;
		if (gameMode == 0)
			submitScore();
		else
			initMenu();
	}

	void finishSequence()
	{
		advanceLevel();
	}

	// A cleared story level is stored: its mark in "gamerank", the stage and items in "Stagepoint".
	void clearLevel()
	{
		saveStageMarks();
		saveStagePoint();
	}

	void showAd()
	{
		gameOver = true;
		openGamezone();
	}

	void drawCredits(Graphics g)
	{
	}
}
