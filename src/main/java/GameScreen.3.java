import app.storage.Util;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameBase implements ScreenHandler
{
	int	currentState = 0;

	SpriteSheet	sprites;

	boolean	forceAdvance;

	/**
	 * Menu system state
	 */
	Vector	menuItems;
	int		cursorIndex;
	int		visibleRows;
	int		scrollOffset;
	int		itemCount;
	long	lastTickTime;

	int[]	indexBuffer;

	boolean	confirmed;

	int pendingIndex = -1;



	public void reset()
	{		
		phase = 2;
		needsRepaint = false;
		tickCount = 0;
		roundTimer = 0;
		subMode = 0;
		comboCount = 0;
		roundOver = false;
		startTime = System.currentTimeMillis();
		lastUpdate = System.currentTimeMillis();
		stateStart = System.currentTimeMillis();
		hintShown = false;
		selectedOption = 0;
		screenState = 99;
		waiting = false;
		bonusLevel = 0;
		roundOver = false;
		moveStage = 0;
		cursorX = 0;
		cursorY = 0;



		cells = null;

		cells = new Cell[rowCount][colCount];
		{
			int	row = 0;
			for (int r = 0; r < cells.length; r++)
			{
				for (int c = 0; c < cells[0].length; c++)
				{
					cells[r][c] = new Cell();
					cells[r][c].row = (byte)row;
					cells[r][c].frame = settings.frames[4] + settings.frames[2];

					cells[r][c].spriteId = sprites.createSprite(
						0, 0, 5, 10, 2, 0, -1, 0);
				}
				row++;
			}

		}

		frameCounter = 0;
		if (boardGen != null)
		{
			// Carries the old generator's spawn, fill and move counters and reserve over to the
			// new board. On a first reset with no generator, the saved fields keep whatever they
			// held before.
			savedSpawn = boardGen.spawnIndex;
			savedFill = boardGen.fillIndex;
			savedMoves = boardGen.moveCount;
			for (int i = 0; i < 3; i++)
				savedReserve[i] = boardGen.reserve[i];
		}
		boardGen = null;

		boardGen = new BoardGenerator(cells, null, levelChoice, settings, gridSeed, colorCount, boardDirty);
		boardGen.mode = mode;
		boardGen.spawnIndex = savedSpawn;
		boardGen.fillIndex = savedFill;
		boardGen.moveCount = savedMoves;
		for (int i = 0; i < 3; i++)
			boardGen.reserve[i] = savedReserve[i];
		boardGen.fillBoard(levelChoice);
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
		nextScreen = -1;
		timeLimits[0] = 0;

		// Level time in seconds turned into milliseconds, then divided by the timing step.
		// Multiplying first keeps precision, e.g. 90 * 1000 / 40 = 2250, where 90 / 40 * 1000
		// would give 2000.
		timeLimits[1] = levelTimes[levelChoice] * 1000 / settings.timings[6];
		score = 0;
		bonus = 0;

		for (int i = 0; i < slots.length; i++)
		{
			// Slots go back to inactive at their home position before initSlots() runs.
			slots[i].active = false;
			slots[i].hits = 0;
			slots[i].currentY = slots[i].homeY;
		}

		initSlots();

		for (int i = 0; i < buttons.length; i++)
			buttons[i].selected = false;
	}

	public void handleBack(int keyCode, int keyAction)
	{
		if (keyCode == rightSoftKey)
		{
			confirmed = false;
			pendingIndex = -1;

			keyHeld = false;
			currentState = returnState;
		}
	}

	/**
	 * Handles key input on the level selection menu.
	 */
	public void handleMenuKey2(int keyCode, int keyAction)
	{
		// 50, 56 and 53 are the Canvas codes for keys 2, 8 and 5. A match on either the code or
		// the game action counts.
		if (keyCode != 50 && keyAction != Canvas.UP)
		{
			if (keyCode != 56 && keyAction != Canvas.DOWN)
			{
				if (keyCode == rightSoftKey)
				{
					busy = false;
					initMenu();
				}
				else if (keyCode == 53 || keyAction == Canvas.FIRE || keyCode == leftSoftKey)
				{
					final String	s = (String)menuItems.elementAt(cursorIndex);
					// The two checks are independent. A label matching none of them leaves
					// levelChoice unchanged.
					if (s.equals(sprites.groupNames[7][2]))
					{
						levelChoice = -1;
					}
					else if (s.equals(sprites.groupNames[7][3]))
						levelChoice = 0;

					if (s.equals(sprites.groupNames[7][4]))
					{
						levelChoice = 1;
					}
					else if (s.equals(sprites.groupNames[7][5]))
						levelChoice = 2;

					reset();
					currentState = 5;
				}
			}
			else
			{
				if (cursorIndex < itemCount - 1)
					cursorIndex++;
				// Scrolls once the cursor reaches the last visible row, and never past itemCount -
				// visibleRows. E.g. with 5 rows, offset 0 and 10 items, moving to index 4 shifts
				// the offset to 1.
				if (cursorIndex >= scrollOffset + visibleRows - 1 && scrollOffset < itemCount - visibleRows)
					scrollOffset++;
			}
		}
		else
		{
			if (cursorIndex > 0)
				cursorIndex--;
			// Scrolls up when the cursor moves above the first visible row.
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
		else if (keyCode != 50 && keyAction != Canvas.UP)
		{
			if (keyCode != 56 && keyAction != Canvas.DOWN)
			{
				if (keyCode == 53
					|| keyAction == Canvas.FIRE)
				{
					onMessage(new String("選單"));
					onNotice(new String("暫停"));
					selectedOption = 0;
					pressCount[0] = 0;

					{										

						levelChoice = -1;

						showAll = false;
						reset();
						currentState = 5;
					}

				}
			}
			else
				advanceIndexes(indexBuffer);
		}
		else
			shiftIndexes(indexBuffer);
	}

	/**
	 * Up/down scroll, left/right pick the selection mode, fire cycles the
	 * piece order in mode 2 and returns to the menu otherwise.
	 */
	private void handleCursorKey(int keyCode, int keyAction)
	{
		if (keyCode != 50 && keyAction != Canvas.UP)
		{
			if (keyCode != 56 && keyAction != Canvas.DOWN)
			{
				if (keyCode == 52 || keyAction == Canvas.LEFT)
				{
					selectMode = 1;
				}
				else if (keyCode == 54 || keyAction == Canvas.RIGHT)
				{
					selectMode = 2;
				}
				else if (keyCode == 53 || keyAction == Canvas.FIRE)
				{
					if (selectMode == 2)
					{
						scrollX = 0;
						orderIndex++;
						if (orderIndex > 5)
							orderIndex = 0;
						// Stops only on an entry equal to 9, wrapping over indexes 0..5, so at
						// least one of pieceOrder[0..5] must be 9 or this loop never ends.
						while (pieceOrder[orderIndex] != 9)
						{
							orderIndex++;
							if (orderIndex > 5)
								orderIndex = 0;
						}
						frameInfo = sprites.getFrameAt(13, 3, selectMode, 0);
					}
					else
						initMenu();
				}
			}
			else
			{
				final int	_w = 0;
				final int	_h = 0;
				{
					// Scrolls 20 pixels at a time, and only while the frame's bottom edge, less
					// the scroll, is still more than 50 pixels past the bottom of the layout area.
					if (frameInfo[_w + 3] + frameInfo[_w + 7] - scrollX > settings.layoutX[2] + settings.layoutX[4] - 50)
						scrollX += 20;
				}

			}
		}
		else
		{
			if (scrollX > 0)
			{
				scrollX -= 20;

			}
			// Keeps the scroll from going below zero when it was not a multiple of 20.
			if (scrollX < 0)
				scrollX = 0;
		}
	}

	/**
	 * Main input handler; what a key does depends on screenState.
	 */
	public void handleInput(int keyCode, int keyAction)
	{
		needsRepaint = false;

		// No return here, so the key is also handled by the current screenState below.
		if (keyCode == leftSoftKey || keyCode == rightSoftKey)
		{
			returnState = currentState;
			leaving = true;
			initMenu();
		}
		switch (screenState)
		{
			case 0:
				if (keyCode == 49)
				{
					if (canForce)
						forceAdvance = true;
				}
				isMoving = false;
				if (moveStage == 0)
				{

					// Key 9 is ignored unless extraKeys is set, and key 0 is always ignored.
					if (keyCode == 57 && !extraKeys || keyCode == 48)
					{
						return;
					}
					else if (keyAction == Canvas.RIGHT || keyCode == 54)
					{
						moveDir = 1;
						moveProgress = 0;
						swapping = false;
						moveBlocked = false;
						animating = false;
						dropping = false;
						prevY = cursorY;
						prevX = cursorX;
						// Left/right move cursorY (the second index) and up/down move cursorX (the
						// first). Both bounds use cells.length, so this relies on the board being
						// square.
						if (cursorY < cells.length - 1)
							cursorY++;

						// Repaint is needed when any marked cell lies in the cursor's row or
						// column.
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
					else if (keyAction == Canvas.LEFT || keyCode == 52)
					{
						moveDir = 0;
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
					else if (keyAction == Canvas.UP || keyCode == 50)
					{
						moveDir = 2;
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
					else if (keyAction == Canvas.DOWN || keyCode == 56)
					{
						moveDir = 3;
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
					else if (keyAction == Canvas.FIRE || keyCode == 53)
					{

						moveBlocked = false;
						animating = false;
						moveProgress = 0;
						swapping = false;
						dropping = false;
						// A marked cell at the cursor or in its line blocks a new move. Otherwise
						// the origin is stored and stage 5 waits for directions with no first
						// direction yet.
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
							firstDir = -1;
							moveStage = 5;
						}

					}
					return;
				}
				if (moveStage == 5)
				{
					if (keyAction == Canvas.FIRE || keyCode == 53)
					{
						waitFrames = 0;
						moveStage = 2;
						return;
					}
					if (keyAction == Canvas.RIGHT || keyCode == 54)
					{
						if (firstDir == -1)
						{
							firstDir = 1;
						}
						moveDir = 1;

					}
					else if (keyAction == Canvas.LEFT || keyCode == 52)
					{
						if (firstDir == -1)
						{
							firstDir = 0;
						}
						moveDir = 0;
					}
					else if (keyAction == Canvas.UP || keyCode == 50)
					{
						if (firstDir == -1)
						{
							firstDir = 2;
						}
						moveDir = 2;
					}
					else if (keyAction == Canvas.DOWN || keyCode == 56)
					{
						if (firstDir == -1)
						{
							firstDir = 3;
						}
						moveDir = 3;
					}

					originX = cursorX;
					originY = cursorY;
					// Moves 0/1 are left/right and 2/3 are up/down, so state 95 is entered only
					// when the latest direction lies on the same axis as the first one. A firstDir
					// still at -1 counts as the left/right axis here.
					if (firstDir < 2)
					{
						if (moveDir < 2)
						{
							screenState = 95;
						}
					}
					else
					{
						if (moveDir >= 2)
						{
							screenState = 95;
						}
					}
					return;
				}
				if (moveStage == 1)
				{
					// Any key ends stage 1. A neighbour that would fall off the board is stored as
					// -1 instead of a coordinate.
					moveStage = 2;
					swapRow = -1;
					swapCol = -1;
					if (keyAction == Canvas.RIGHT || keyCode == 54)
					{
						fromRow = cursorY;
						fromCol = cursorX;
						swapRow = cursorY;
						swapCol = cursorX;
						swapRow++;
						if (swapRow > cells.length - 1)
							swapRow = -1;

						pendingSound = soundRight;

					}
					else if (keyAction == Canvas.LEFT || keyCode == 52)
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
					else if (keyAction == Canvas.UP || keyCode == 50)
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
					else if (keyAction == Canvas.DOWN || keyCode == 56)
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
			case 71:
				if (keyCode == 50 || keyAction == Canvas.UP)
				{

					if (levelNum > 0)
						levelNum--;
				}
				else if (keyCode == 56 || keyAction == Canvas.DOWN)
				{
					// levelNum is kept within 0..8.
					if (levelNum < 8)
						levelNum++;
				}
				else if (keyCode == 53 || keyAction == Canvas.FIRE)
				{
					mode = 1;
					// Levels 0..5 are normal levels. Levels 6..8 map to bonus levels 0..2.
					if (levelNum < 6)
					{
						levelChoice = levelNum;
						// reset() runs before the shuffle, so buttons are cleared before their
						// icons are set.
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

						// Only pickedSlots[0] is refilled. Entries 1 and 2 keep their old values,
						// and a button is updated only for a positive entry. Values 1..6 index
						// levelData at value - 1.
						for (int i = 0; i < 1; i++)
							pickedSlots[i] = order[i];

						for (int i = 0; i < 3; i++)
						{
							if (pickedSlots[i] > 0)
							{
								buttons[i].iconId = settings.levelData[pickedSlots[i] - 1][0];
								buttons[i].iconFrame = settings.levelData[pickedSlots[i] - 1][1];
							}
						}
					}
					else
					{
						bonusLevel = levelNum - 6;
						startRound();
					}
					spinDir[0] = Util.randomInt(2);
					spinDir[1] = Util.randomInt(2);
				}
				return;
			case 81:
				if (keyCode == 50 || keyAction == Canvas.UP)
				{
					if (textScroll > 0)
						textScroll -= 20;
				}
				else if (keyCode == 56 || keyAction == Canvas.DOWN)
				{
					final int	_w = 0;
					final int	_h = 0;
					if (textFrame[3] + textFrame[7] - textScroll > settings.textLayout[2] + settings.textLayout[4])
						textScroll += 20;
				}
				else if (keyCode == 53 || keyAction == Canvas.FIRE)
				{
					lastTickTime = System.currentTimeMillis();
					screenState = 82;
				}
				return;
			case 1:

				if (keyCode == 53
					|| keyAction == Canvas.FIRE)
				{
					nextScreen = 19;
				}
				return;
			case 111:
				if (keyCode == 53
					|| keyAction == Canvas.FIRE)
				{
					nextScreen = 19;
				}
				return;
			case 40:
				if (keyCode == 53
					|| keyAction == Canvas.FIRE)
				{
					nextScreen = 19;
				}
				return;
			case 113:
				if (keyAction == Canvas.RIGHT || keyCode == 54)
				{
					subMode = 1;
				}
				else if (keyAction == Canvas.LEFT || keyCode == 52)
				{
					subMode = 0;
				}
				else if (keyCode == 53
					|| keyAction == Canvas.FIRE)
				{
					nextScreen = 19;
				}
				return;
			case 112:
				if (keyAction == Canvas.RIGHT || keyCode == 54)
				{
					hintMode = 1;
				}
				else if (keyAction == Canvas.LEFT || keyCode == 52)
				{
					hintMode = 0;
				}
				else if (keyCode == 53
					|| keyAction == Canvas.FIRE)
				{
					nextScreen = 19;
				}
				return;
			case 115:
				if (keyCode == 53
					|| keyAction == Canvas.FIRE)
				{
					nextScreen = 19;
				}
				return;
			case 116:
				if (keyCode == 53
					|| keyAction == Canvas.FIRE)
				{
					nextScreen = 19;
				}
				return;
			case 114:
				if (keyCode == 53
					|| keyAction == Canvas.FIRE)
				{
					if (!helpPanel.open)
					{
						helpPanel.open = true;
						helpPanel.animating = true;
						// Opening starts the animation from the last frame. Fire while open resets
						// an unfinished panel and leaves once it has finished.
						helpPanel.frameIndex = helpPanel.frameCount - 1;
					}
					else if (helpPanel.open)
					{
						helpPanel.animating = false;
						if (!helpPanel.finished)
							helpPanel.reset();
						else
							nextScreen = 19;
					}
				}
				return;

			case 117:
				nextScreen = 19;
				return;
			case 93:
				if ((keyCode == 53
					|| keyAction == Canvas.FIRE))
				{
					// Fire is ignored until the second countdown reaches 0.
					if (countdowns[1] == 0)
						nextScreen = 19;
				}
				return;
			case 91:
				if ((keyCode == 53
					|| keyAction == Canvas.FIRE))
				{
					// Fire is ignored until every item is done.
					if (doneCount == totalCount)
						nextScreen = 19;
				}
				// Only cases 91 and 90 break instead of returning, so only they reach the digit
				// handling after the switch.
				break;
			case 90:
				break;

			case 120:
				{

					final int	_w = 0;
					final int	_h = 0;

					if (keyCode == 52 || keyAction == Canvas.LEFT)
					{
						final int o = cursorY;

						// Swaps the piece with its neighbour, wrapping to the opposite edge. The
						// marked flag moves with the piece, so the cursor keeps following it.
						final byte tmp = cells[cursorX][cursorY].piece;
						cells[cursorX][cursorY].marked = false;
						cursorY--;
						if (cursorY < 0)
							cursorY = cells.length - 1;
						cells[cursorX][o].piece = cells[cursorX][cursorY].piece;
						cells[cursorX][cursorY].piece = tmp;
						cells[cursorX][cursorY].marked = true;

					}
					else if (keyCode == 54 || keyAction == Canvas.RIGHT)
					{
						final int o = cursorY;

						final byte tmp = cells[cursorX][cursorY].piece;
						cells[cursorX][cursorY].marked = false;
						cursorY++;
						if (cursorY > cells.length - 1)
							cursorY = 0;
						cells[cursorX][o].piece = cells[cursorX][cursorY].piece;
						cells[cursorX][cursorY].piece = tmp;
						cells[cursorX][cursorY].marked = true;

					}
					else if (keyCode == 50 || keyAction == Canvas.UP)
					{
						final int o = cursorX;

						final byte tmp = cells[cursorX][cursorY].piece;
						cells[cursorX][cursorY].marked = false;
						cursorX--;
						if (cursorX < 0)
							cursorX = cells.length - 1;
						cells[o][cursorY].piece = cells[cursorX][cursorY].piece;
						cells[cursorX][cursorY].piece = tmp;
						cells[cursorX][cursorY].marked = true;

					}
					else if (keyCode == 56 || keyAction == Canvas.DOWN)
					{
						final int o = cursorX;

						final byte tmp = cells[cursorX][cursorY].piece;
						cells[cursorX][cursorY].marked = false;
						cursorX++;
						if (cursorX > cells.length - 1)
							cursorX = 0;
						cells[o][cursorY].piece = cells[cursorX][cursorY].piece;
						cells[cursorX][cursorY].piece = tmp;
						cells[cursorX][cursorY].marked = true;
					}
					else if (keyCode == 53
						|| keyAction == Canvas.FIRE)
					{
						screenState = 0;

					}
					return;
				}
			default:
				return;
		}
		{


			// A digit key is taken only while no level is pending. Digits 1, 3, 4, 6, 7 and 9 map
			// to the same number, and any other key leaves it at 0.
			if (pendingLevel == 0)
			{
				if (keyCode == 49)
				{
					pendingLevel = 1;


				}
				else if (keyCode == 51)
				{
					pendingLevel = 3;


				}
				else if (keyCode == 52)
				{
					pendingLevel = 4;


				}
				else if (keyCode == 54)
				{
					pendingLevel = 6;


				}
				else if (keyCode == 55)
				{
					pendingLevel = 7;

				}
				else if (keyCode == 57)
				{
					pendingLevel = 9;


				}

			}
		}
	}

	public void paintHud(Graphics graphics)
	{
		int n = 1;
		int n2 = 0;


		sprites.drawChild(graphics, null, 0, 0, 1, 0, 0);

		sprites.drawChild(graphics, null, 0, 0, 1, 0, 1);

		sprites.drawChild(graphics, null, 0, 0, 1, 0, 2);

		sprites.drawChild(graphics, null, 0, 0, 9, 0, 0);

		// Starts at length - 2, so the last count is never drawn. Zero counts draw nothing.
		for (int i = itemCounts.length - 2; i >= 0; i--)
		{
			final int x = settings.rowLayout[1] + i * settings.rowLayout[3];

			if (itemCounts[i] > 0)
			{
				drawNumber(graphics, x, itemCounts[i]);
				sprites.drawGrandchild(graphics, null, settings.itemSlots[i][1], settings.itemSlots[i][2], 9, 0, 2, itemColors[i]);
			}
		}
	}

}
