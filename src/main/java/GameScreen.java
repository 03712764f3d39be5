import app.storage.Util;
import app.storage.PrefStore;
import app.game.GameCanvasBase;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GameScreen extends GameBase implements Listener
{
	static final boolean DEBUG = false;
	public static final String[] SOUND_PATHS = 
	{
		"/snd/2", "/snd/2", "/snd/no", "/snd/passbye"
	};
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
	int currentState = STATE_START;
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
	int selectedOption = 0;
	SpriteSheet sprites;
	public static int volumeIndex = 2;
	int[] volumeLevels = {0, 5, 20, 40, 80, 100};
	static final int KEY_CODE_FIRE = 15;
	static final int KEY_CODE_UP = 16;
	static final int KEY_CODE_DOWN = 17;
	static final int KEY_CODE_LEFT = 18;
	static final int KEY_CODE_RIGHT = 4;
	boolean forceAdvance;
	short[] scoreBuffer;
	PrefStore prefStore;
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	Vector menuItems;
	int cursorIndex;
	int visibleRows;
	int scrollOffset;
	int itemCount;
	long lastTickTime;
	short[] keyBuffer;
	int specialIndex = 0;
	Image splashImage;
	int loadProgress;
	int[] listBuffer1;
	int[] scoreTable;
	int[] rankScores;
	int[] numberSprites2;
	int[] indexBuffer;
	int[] listBuffer;
	int specialOffset = 0;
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

	public GameScreen(MIDlet midlet)
	{
		super(midlet);
		// audioTask exists only when audio is enabled. Every use of it checks audioEnabled first.
		if(super.audioEnabled)
		{
			super.audioTask = null;
			super.audioTask = new Task(midlet);
		}

	}

	public void setProgress(int progress)
	{
		this.loadProgress = progress;
		this.flushGraphics();
	}

	/**
	 * The splash is drawn once and then dropped, so later calls only repaint the bar.
	 */
	public void drawProgress(Graphics graphics)
	{
		if(this.splashImage != null)
		{
			graphics.setColor(0, 0, 0);
			graphics.setClip(0, 0, 240, 320);
			graphics.fillRect(0, 0, 240, 320);
			// Anchor 3 is HCENTER | VCENTER, which centres the image on the 240x320 screen.
			graphics.drawImage(this.splashImage, 120, 160, 3);
			this.splashImage = null;
		}

		int barHeight = 5;
		graphics.setColor(16777215);
		graphics.fillRect(0, 320 - barHeight, 240, barHeight);
		graphics.setColor(16711680);
		// The red fill sits inside a 1-pixel white border: progress 50 gives 240*50/100 - 2 = 118
		// pixels. At 0 the width is -2 and nothing is drawn.
		graphics.fillRect(1, 320 - barHeight + 1, 240 * this.loadProgress / 100 - 2, barHeight - 2);
	}

	/**
	 * Rebuilds the main menu list from scratch on every call. The labels' leading digits drive
	 * drawMenuIcon, and the sound entry's text comes from toggleLabel so it reflects the current
	 * sound state.
	 */
	public void initMenu()
	{
		this.resetState();
		this.onMessage((String)null);
		this.onNotice(null);
		this.currentState = 1;
		this.menuItems = null;
		if(this.menuItems == null)
			this.menuItems = new Vector();
		this.menuItems.addElement(new String(this.sprites.groupNames[0][0]));
		this.menuItems.addElement(new String(this.sprites.groupNames[0][15]));
		this.menuItems.addElement(new String(this.sprites.groupNames[0][19]));
		this.menuItems.addElement(new String(this.sprites.groupNames[0][21]));
		this.menuItems.addElement(new String(this.toggleLabel(this.sprites.groupNames[0][1], GameBase.soundManager.isOn())));
		this.menuItems.addElement(new String(this.sprites.groupNames[0][3]));
		this.menuItems.addElement(new String(this.sprites.groupNames[0][4]));
		this.menuItems.addElement(new String(this.sprites.groupNames[0][5]));
		// Rows that fit in a 320-pixel-high area with the small system font.
		this.visibleRows = 320 / this.font.getHeight();
		this.itemCount = this.menuItems.size();
		// On a first run the cursor starts on the second entry.
		if(!GameBase.firstRun)
			this.cursorIndex = 0;
		else
			this.cursorIndex = 1;

		this.scrollOffset = 0;
	}

	public void refreshScreen2()
	{
		this.flushGraphics();
	}

	public void handleKeyPress2(int keyCode, int gameAction)
	{
		// Any exception thrown while handling the key is swallowed and the key has no effect. This
		// includes the substring prefix checks throwing on a label shorter than the sound prefix.
		try
		{
			// Once cheatCodes contains "1478", locked stays set and processKey is never called
			// again by this method.
			if(!super.locked)
			{
				this.processKey(keyCode);
				if(super.cheatCodes.indexOf("1478") != -1)
					super.locked = true;

				if(super.cheatCodes.indexOf("1479") != -1)
					super.cheatFlag2 = true;
			}

			// Standard MIDP values: 54/5 is key 6 or RIGHT, 52/2 is key 4 or LEFT, 50/1 is key 2
			// or UP, 56/6 is key 8 or DOWN, and 53/8 is key 5 or FIRE. Either the key code or the
			// game action is enough to select a branch.
			if(keyCode != 54 && gameAction != 5)
			{
				if(keyCode != 52 && gameAction != 2)
				{
					if(keyCode != 50 && gameAction != 1)
					{
						if(keyCode != 56 && gameAction != 6)
						{
							if(keyCode == 53 || gameAction == 8 || keyCode == ((GameCanvasBase)this).leftSoftKey)
							{
								String selected = (String)this.menuItems.elementAt(this.cursorIndex);
								if(selected.equals(this.sprites.groupNames[0][5]))
								{
									this.onKeyExit();
								}
								else if(selected.equals(this.sprites.groupNames[0][4]))
								{
									this.specialIndex = 0;
									this.specialOffset = 0;
									this.scoreBuffer = this.sprites.getFrameAt(18, 1, 0, 0);
									this.onMessage(new String("\u9078\u55ae"));
									this.showPlay();
									this.resetState();
								}
								else if(selected.equals(this.sprites.groupNames[0][3]))
								{
									this.onMessage(new String("\u9078\u55ae"));
									super.menuFocus = 0;
									this.resetState();
									this.showOptions();
								}
								else if(selected.equals(this.sprites.groupNames[0][0]))
								{
									this.selectedOption = 2;
									this.onMessage(new String("\u9078\u55ae"));
									super.menuAction = 0;
									super.pendingKey = -1;
									// currentLevel is set to -1 before advanceLevel runs, so the
									// level sequence starts from this value.
									GameBase.currentLevel = -1;
									this.advanceLevel();
									this.onMessage(new String("\u9078\u55ae"));

									for(int i = 0; i < super.selectedItems.length; ++i)
										super.selectedItems[i] = 0;

									this.currentState = 5;
								}
								else if(selected.equals(this.sprites.groupNames[0][19]))
								{
									this.onMessage(new String("\u9078\u55ae"));
									this.selectedOption = 2;
									this.currentState = 5;
									super.nextState = 71;
									this.resetState();
								}
								else if(selected.equals(this.sprites.groupNames[0][16]))
								{
									this.openHelp();
								}
								else if(selected.equals(this.sprites.groupNames[0][21]))
								{
									// This entry only reacts when itemFlags[0] is 9; otherwise the
									// key press does nothing.
									if(super.itemFlags[0] == 9)
									{
										this.onMessage(new String("\u9078\u55ae"));
										this.resetState();
										this.currentState = 31;
										super.modeIndex = 2;
										super.scoreCounter = 0;
										super.progressCounter = 0;
										super.frameData = this.sprites.getFrameAt(13, 3, super.modeIndex, 0);
									}
								}
								else if(selected.equals(this.sprites.groupNames[0][17]))
								{
									this.currentState = 60;
								}
								else if(selected.equals(this.sprites.groupNames[0][15]))
								{
									this.onMessage(new String("\u9078\u55ae"));
									// Resuming applies only when selectedOption is 1. It then
									// re-derives the draw contexts from the stored selectedItems
									// in the same way setLevelItems does.
									if(this.selectedOption == 1)
									{
										super.menuAction = 0;
										super.pendingKey = -1;
										this.advanceLevel();

										for(int i = 0; i < 3; ++i)
										{
											if(super.selectedItems[i] > 0)
											{
												super.drawContexts[i].byteIndex = super.levelData.table[super.selectedItems[i] - 1][0];
												super.drawContexts[i].tileSize = super.levelData.table[super.selectedItems[i] - 1][1];
											}
										}

										this.currentState = 5;
										this.selectedOption = 2;
									}

									if(!super.sessionActive)
									{
										if(GameBase.stateOverride == 5)
											this.currentState = GameBase.stateOverride;

										this.onMessage(new String("\u9078\u55ae"));
										this.pressedFlag = false;
										this.pendingIndex = -1;
										this.resetState();
									}
								}
								else if(selected.substring(0, this.sprites.groupNames[0][1].length()).equals(this.sprites.groupNames[0][1]))
								{
									GameBase.soundManager.setOn(!GameBase.soundManager.isOn());
									this.menuItems.setElementAt(new String(this.toggleLabel(this.sprites.groupNames[0][1], GameBase.soundManager.isOn())), this.cursorIndex);
									this.pressedFlag = false;
									this.pendingIndex = -1;
								}
								else if(selected.equals(this.sprites.groupNames[0][13]))
								{
									this.onMessage(new String("\u9078\u55ae"));
									this.showCredits();
									this.resetState();
								}
							}
						}
						else
						{
							// The cursor is clamped to the last item. The view scrolls once the
							// cursor reaches the second-to-last visible row, and scrollOffset
							// never passes itemCount - visibleRows.
							if(this.cursorIndex < this.itemCount - 1)
								++this.cursorIndex;

							if(this.cursorIndex >= this.scrollOffset + this.visibleRows - 1 && this.scrollOffset < this.itemCount - this.visibleRows)
								++this.scrollOffset;
						}
					}
					else
					{
						// The cursor stops at 0, and the view scrolls back only when the cursor
						// moves above the first visible row.
						if(this.cursorIndex > 0)
							--this.cursorIndex;

						if(this.cursorIndex <= this.scrollOffset - 1 && this.scrollOffset > 0)
							--this.scrollOffset;
					}
				}
				else if(((String)this.menuItems.elementAt(this.cursorIndex)).substring(0, this.sprites.groupNames[0][1].length()).equals(this.sprites.groupNames[0][1]))
				{
					// volumeIndex stays within 0..5 of volumeLevels. Stepping down to 0 turns
					// sound off instead of setting a zero volume.
					if(this.volumeIndex - 1 >= 0)
						--this.volumeIndex;

					if(this.volumeIndex == 0)
					{
						GameBase.soundManager.setOn(false);
						this.selectItem(-1, true);
					}
					else
					{
						GameBase.soundManager.setVolume(this.volumeLevels[this.volumeIndex]);
					}
				}
			}
			else if(((String)this.menuItems.elementAt(this.cursorIndex)).substring(0, this.sprites.groupNames[0][1].length()).equals(this.sprites.groupNames[0][1]))
			{
				// At the top index the volume is set again to 100 without changing the index. Each
				// step up turns sound on, so leaving index 0 (for example 0 to 1) gives volume 5.
				if(this.volumeIndex + 1 < this.volumeLevels.length)
				{
					++this.volumeIndex;
					GameBase.soundManager.setOn(true);
				}

				GameBase.soundManager.setVolume(this.volumeLevels[this.volumeIndex]);
			}
		}
		catch(Throwable ignored)
		{
		}
	}

	public void drawMenuIcon(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 360);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, 240, 360);
		int row = 0;
		String label = "";
		String hint = "";
		int column = 0;
		this.sprites.drawChild(graphics, null, 0, 0, 1, 0, 0);
		// the two leading digits of the selected label pick the icon
		byte[] digits = ((String)this.menuItems.elementAt(this.cursorIndex)).getBytes();
		digits[0] -= 48;
		digits[1] -= 48;
		// The first two label bytes, less 48 each, form a two-digit number: a label starting "20"
		// gives 2*10+0 = 20. Every menu label must be at least two bytes long or this throws, and
		// labels whose first two characters are not digits fall to the default case unless they
		// happen to hit a listed value.
		switch(digits[0] * 10 + digits[1])
		{
		case 1:
			this.sprites.drawGrandchild(graphics, null, 0, 0, 1, 2, 0, 1);
			break;
		case 2:
			if(GameBase.soundManager.isOn() && this.volumeIndex != 0)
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

	public void clearScoreTable()
	{
		this.rankScores[0] = 0;
		this.rankScores[11] = 0;
	}

	public void showOptions()
	{
		this.resetState();
		this.currentState = 2;
		super.innerCursor = 0;
	}

	public void repaintOnly()
	{
		this.flushGraphics();
	}

	public void onKeyAction(int keyCode, int gameAction)
	{
		if(keyCode == ((GameCanvasBase)this).leftSoftKey)
			this.initMenu();
		else if(keyCode == ((GameCanvasBase)this).rightSoftKey)
			this.initMenu();
		else
		{
			// Up clears loopFlag and down sets it. updateTick reads the flag when fire is handled.
			if(keyCode == 50 || gameAction == 1)
				super.loopFlag = false;
			else if(keyCode == 56 || gameAction == 6)
				super.loopFlag = true;

			if(keyCode == 53 || gameAction == 8)
				super.pendingKey = 19;

		}
	}

	public void handleKeyRelease(int keyCode, int gameAction)
	{
		if(keyCode != 50 && gameAction != 1)
			if(keyCode != 56 && gameAction != 6)
			{
				if(keyCode == 53 || gameAction == 8)
					super.nextState = 97;

			}
			else
				this.scrollDown(super.scrollList);
		else
			this.scrollUp(super.scrollList);

	}

	private void moveCursorKey(int keyCode, int gameAction)
	{
		if(keyCode != 50 && gameAction != 1)
		{
			// scrollPos stays within 0..scrollItems.length - visibleCount.
			if((keyCode == 56 || gameAction == 6) && super.scrollPos + super.visibleCount < super.scrollItems.length)
				++super.scrollPos;
		}
		else if(super.scrollPos > 0)
			--super.scrollPos;

	}

	public void onKeyIgnored(int keyCode, int gameAction)
	{
	}

	public void handleMenuKey(int keyCode, int gameAction)
	{
		if(keyCode == ((GameCanvasBase)this).leftSoftKey)
			this.initMenu();
		else if(keyCode == ((GameCanvasBase)this).rightSoftKey)
			this.initMenu();
		else if(keyCode != 50 && gameAction != 1)
		{
			if(keyCode != 56 && gameAction != 6)
			{
				// innerCursor runs from 0 to 7. Fire on the last page returns to the main menu.
				if(keyCode == 53 || gameAction == 8)
					if(super.innerCursor < 7)
						++super.innerCursor;
					else
						this.initMenu();
			}
			else if(super.innerCursor < 7)
				++super.innerCursor;

		}
		else if(super.innerCursor > 0)
			--super.innerCursor;

	}

	public void drawMenuCursor(Graphics graphics)
	{
		this.sprites.drawChild(graphics, null, 0, 0, 16, 0, 0);
		this.sprites.drawChild(graphics, null, 0, 0, 16, 1, super.innerCursor);
	}

	/**
	 * listBuffer must hold at least 12 entries. The same holds for indexBuffer and numberSprites2
	 * below.
	 */
	public void showResults()
	{
		this.currentState = 20;
		this.listBuffer[0] = 0;
		this.listBuffer[11] = 0;
	}

	public void showRanking()
	{
		this.resetState();
		this.currentState = 15;
		this.indexBuffer[0] = 0;
		this.indexBuffer[11] = 0;
	}

	public void showPlay()
	{
		this.resetState();
		this.currentState = 3;
		this.numberSprites2[0] = 0;
		this.numberSprites2[11] = 0;
	}

	/**
	 * running is set before the thread starts, so a repeated call does not start a second audio
	 * thread.
	 */
	public void startBackground()
	{
		if(super.audioEnabled && !super.audioTask.running)
		{
			Thread thread = new Thread(super.audioTask);
			super.audioTask.running = true;
			thread.start();
		}

	}

	public void repaintNow()
	{
		this.flushGraphics();
	}

	public void handleListKey(int keyCode, int gameAction)
	{
		if(keyCode == ((GameCanvasBase)this).leftSoftKey)
			this.initMenu();
		else if(keyCode == ((GameCanvasBase)this).rightSoftKey)
			this.initMenu();
		else if(keyCode != 50 && gameAction != 1)
		{
			if(keyCode != 56 && gameAction != 6)
			{
				if(keyCode == 53 || gameAction == 8)
					this.initMenu();
			}
			else
				this.scrollDown(this.listBuffer);
		}
		else
			this.scrollUp(this.listBuffer);

	}

	public void handleSpecialKey(int keyCode, int gameAction)
	{
		if(keyCode == ((GameCanvasBase)this).leftSoftKey)
			this.initMenu();
		else if(keyCode == ((GameCanvasBase)this).rightSoftKey)
		{
			this.initMenu();
		}
		else if(keyCode != 50 && gameAction != 1)
		{
			if(keyCode != 56 && gameAction != 6)
			{
				// There are two pages, specialIndex 0 and 1. Fire on the second page resets to
				// page 0 and returns to the main menu.
				if(keyCode == 53 || gameAction == 8)
					if(++this.specialIndex == 2)
					{
						this.specialIndex = 0;
						this.initMenu();
					}
					else
					{
						this.specialOffset = 0;
						this.scoreBuffer = this.sprites.getFrameAt(18, 1, 1, 0);
					}
			}
			else
			{
				int left = 0;
				int top = 0;
				// Scrolls down in steps of 20 while frame entries 3 plus 7, less the current
				// offset, still extend past the bottom of the clip area, which is sizes[2] +
				// sizes[4]. drawScrollScreen draws at y = -specialOffset inside that same
				// rectangle.
				if(this.scoreBuffer[3] + this.scoreBuffer[7] - this.specialOffset > super.levelData.sizes[2] + super.levelData.sizes[4])
					this.specialOffset += 20;

			}
		}
		else if(this.specialOffset > 0)
			this.specialOffset -= 20;

	}

	public void drawListScreen(Graphics graphics)
	{
		if(graphics != null)
		{
			graphics.setClip(0, 0, 240, 400);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 240, 400);
			this.sprites.drawChild(graphics, null, 0, 0, 0, 1, 0);
			this.drawTable(graphics, super.labelList, this.listBuffer, false, super.levelData.bounds[1], super.levelData.bounds[2], super.levelData.bounds[4], 16777215);
		}
	}

	public void drawScrollScreen(Graphics graphics)
	{
		this.sprites.drawChild(graphics, null, 0, 0, 18, 0, 0);
		this.sprites.setClip(super.levelData.sizes[1], super.levelData.sizes[2], super.levelData.sizes[3], super.levelData.sizes[4]);
		this.sprites.drawChild(graphics, null, 0, 0 - this.specialOffset, 18, 1, this.specialIndex);
		this.sprites.setClip(0, 0, 240, 320);
	}

	public void showCredits()
	{
		this.currentState = 6;
	}

	public void onNothing()
	{
	}

	public void handleBackKey(int keyCode, int gameAction)
	{
		if(keyCode == ((GameCanvasBase)this).leftSoftKey)
			this.initMenu();
		else if(keyCode == ((GameCanvasBase)this).rightSoftKey)
			this.initMenu();
		if(keyCode == 53 || gameAction == 8)
			this.initMenu();

	}

	public void onIdle()
	{
	}

	/**
	 * Each phase moves the point along one diagonal, and phase 4 moves x twice as fast as y.
	 * Leaving the 240x320 area resets to the level start and advances the phase. Ending phase 5
	 * returns to the main menu; phases above 5 do nothing.
	 */
	public void updateScroll()
	{
		int stepX = 0;
		int stepY = 0;
		switch(super.phaseIndex)
		{
		case 1:
			super.posX -= super.speeds[0];
			super.posY -= super.speeds[0];
			if(super.posX < 0 || super.posY < 0)
			{
				super.posX = super.levelData.startX;
				super.posY = super.levelData.startY;
				++super.phaseIndex;
			}
			break;
		case 2:
			super.posX += super.speeds[1];
			super.posY += super.speeds[1];
			if(super.posX > 240 || super.posY > 320)
			{
				super.posX = super.levelData.startX;
				super.posY = super.levelData.startY;
				++super.phaseIndex;
			}
			break;
		case 3:
			super.posX += super.speeds[2];
			super.posY -= super.speeds[2];
			if(super.posX > 240 || super.posY < 0)
			{
				super.posX = super.levelData.startX;
				super.posY = super.levelData.startY;
				++super.phaseIndex;
			}
			break;
		case 4:
			super.posX -= super.speeds[3] * 2;
			super.posY += super.speeds[3];
			if(super.posX < 0 || super.posY > 320)
			{
				super.posX = super.levelData.startX;
				super.posY = super.levelData.startY;
				++super.phaseIndex;
			}
			break;
		case 5:
			super.posX -= super.speeds[4];
			super.posY += super.speeds[4];
			if(super.posX < 0 || super.posY > 320)
			{
				super.posX = super.levelData.startX;
				super.posY = super.levelData.startY;
				++super.phaseIndex;
				this.initMenu();
			}
			break;
		default:
			break;
		}

	}

	public void toggleSound()
	{
		// Sound can only be flipped while levelCounter is below 2.
		if(super.levelCounter < 2)
		{
			if(!super.soundOn)
				super.soundOn = true;
			else
				super.soundOn = false;

		}
	}

	/**
	 * Consumes the fire request set by onKeyAction (pendingKey 19) once. loopFlag false leads to
	 * showPlay; true stops audio and leads to showResults.
	 */
	public void updateTick()
	{
		if(super.pendingKey == 19)
		{
			super.pendingKey = -1;
			if(!super.loopFlag)
			{
				this.showPlay();
			}
			else
			{
				if(super.audioEnabled)
					super.audioTask.stop();

				this.showResults();
			}
		}

		this.flushGraphics();
	}

	private void setItemText(int group, int position)
	{
		int variant = Util.randomInt(2);
		String text = this.sprites.groupNames[group + GameBase.currentLevel][variant];
		super.textItem.setText(super.levelData.textPositions[position], text, this.font, super.textColor, true, null);
		super.textItem.visible = false;
		super.textItem.enabled = false;
		super.textItem.anchor = -1;
	}

	private void setLevelItems()
	{
		switch(GameBase.currentLevel)
		{
		case 0:
			super.selectedItems[0] = 0;
			super.selectedItems[1] = 0;
			super.selectedItems[2] = 0;
			super.itemMode = 0;
			break;
		case 1:
			super.selectedItems[0] = 1;
			super.selectedItems[1] = 0;
			super.selectedItems[2] = 0;
			super.itemMode = 1;
			break;
		case 2:
			super.selectedItems[0] = 1;
			super.selectedItems[1] = 2;
			super.selectedItems[2] = 0;
			super.itemMode = 2;
			break;
		case 3:
			super.selectedItems[0] = 1;
			super.selectedItems[1] = 2;
			super.selectedItems[2] = 0;
			super.itemMode = 0;
			break;
		case 4:
			super.selectedItems[0] = 1;
			super.selectedItems[1] = 2;
			super.selectedItems[2] = 3;
			super.itemMode = 3;
			break;
		case 5:
		{
			int[] pool = new int[4];
			pool[0] = 1;
			pool[1] = 2;
			pool[2] = 3;
			pool[3] = 4;

			// Each slot i is swapped with a random slot anywhere in the pool. Only the first three
			// entries are kept, so the level gets three distinct values from 1 to 4.
			for(int i = 0; i < 4; ++i)
			{
				int swapIndex = Util.randomInt(pool.length);
				int swapped = pool[swapIndex];
				pool[swapIndex] = pool[i];
				pool[i] = swapped;
			}

			for(int i = 0; i < 3; ++i)
				super.selectedItems[i] = pool[i];

			super.itemMode = 4;
			break;
		}
		// Level 6 leaves selectedItems as they were, so it keeps the previous level's items.
		case 6:
			super.itemMode = 0;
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

			super.itemMode = 5;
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

			super.itemMode = 6;
			break;
		}
		default:
			break;
		}

		// item 5 is always moved into the last slot
		if(super.selectedItems[0] == 5)
		{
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

		for(int i = 0; i < 3; ++i)
			if(super.selectedItems[i] > 0)
			{
				super.drawContexts[i].byteIndex = super.levelData.table[super.selectedItems[i] - 1][0];
				super.drawContexts[i].tileSize = super.levelData.table[super.selectedItems[i] - 1][1];
			}

		// Entries of selectedItems index levelData.table at value - 1, so 0 means an empty slot
		// and is skipped; every nonzero value must be no larger than the table's row count.
		if(GameBase.currentLevel <= 8)
			this.refreshItems();

	}
}
