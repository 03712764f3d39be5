import app.storage.PrefStore;
import app.storage.Util;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game screen: loads resources and draws the board, HUD, score and score popups.
public class GameScreen extends GameBase implements Listener {

        /**
         * Sounds are loaded in this order, and entries 0 and 1 share a path.
         */
        public static final String[] SOUND_PATHS = {
            "/snd/2",
            "/snd/2",
            "/snd/no",
            "/snd/passbye",
        };

        int currentState = 0;

        SpriteSheet sprites;
        public static int volumeIndex = 2;
        /**
         * Volume levels are indexed by volumeIndex. Index 0 is silent and also suppresses key
         * sounds.
         */
        int[] volumeLevels = {
            0,
            5,
            20,
            40,
            80,
            100
        };

        PrefStore menu;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        short[] keyBuffer;
        Image splashImage;

        int[] listBuffer1;
        int[] numberSprites2;
        int[] indexBuffer;

        public void drawScorePopups(Graphics g) {
            int i;
            int j;
            int x;
            int y;
            int a;
            byte[] b;
            int stringPosX;
            String string = "";
            for (i = 0; i < popups.count; i++) {
                if (popups.items[i].ticks > 0) {
                    // The column is clamped to 1..6 so popups from edge cells are drawn one cell
                    // in. Column 0 is drawn at column 1 and column 7 at column 6.
                    if (popups.items[i].column <= 1) {
                        a = 1;
                    } else if (popups.items[i].column >= 6) {
                        a = 6;
                    } else {
                        a = popups.items[i].column;
                    }
                    x = layout.grid[1] + (layout.grid[3] + cellGap) * a;
                    y = layout.grid[2] + (layout.grid[4] + cellGap) * popups.items[i].row + popups.items[i].offsetY;
                    // Frame 10 of the digit set is drawn one digit width left of the first digit.
                    sprites.drawGrandchild(g, null, x - layout.nullCount, y, 5, 2, 0, 10);

                    boolean bTimer = false;
                    for (j = 0; j < powerUps.length; j++) {
                        if (powerUps[j].caseFlag) {
                            bTimer = true;
                        }
                    }
                    // While any power-up has caseFlag set, a popup's points are doubled. The
                    // doubled flag stops the same popup from being doubled again on later frames.
                    if ((bTimer) && (!popups.items[i].doubled)) {
                        popups.items[i].points *= 2;
                        popups.items[i].doubled = true;
                    }

                    string = "" + "" + popups.items[i].points;
                    b = string.getBytes();
                    // Digits become sprite frames 0 to 9 by subtracting '0'. Each digit is placed
                    // nullCount pixels right of the previous one, so 250 draws frames 2, 5 and 0
                    // at x, x+n and x+2n.
                    for (j = 0; j < b.length; j++) {
                        b[j] = (byte) (b[j] - '0');
                        stringPosX = x + layout.nullCount * j;
                        sprites.drawGrandchild(g, null, stringPosX, y, 5, 2, 0, b[j]);
                    }

                    // The popup rises by speed pixels per frame while ticks counts down. A popup
                    // whose ticks is 0 is skipped entirely.
                    popups.items[i].offsetY -= popups.items[i].speed;
                    popups.items[i].ticks--;

                    // Points are banked only on the frame where the countdown passes scoreTick -
                    // 1, so each popup adds to totalScore once. The doubled flag is cleared at
                    // that same moment.
                    if (popups.items[i].ticks == popups.items[i].scoreTick - 1) {
                        popups.items[i].doubled = false;
                        totalScore += popups.items[i].points;

                        // Capped at 99999 so the score board, which zero-pads to five digits,
                        // never needs a sixth.
                        if (totalScore > 99999) {
                            totalScore = 99999;
                        }
                    }
                }
            }
        }

        public void renderBackground(Graphics g) {
        }

        public void drawLevelNumber(Graphics g) {
            int i;
            String string = "";
            byte[] b;

            int n = 0;
            string = "" + "" + levelNumbers[levelIndex];
            // Pads to four characters with '-'. Because '-' sorts below '0', the check below skips
            // the padded positions and leaves them blank. Level 37 becomes "--37" and only the
            // last two positions are drawn.
            for (i = string.length(); i < 4; i++) {
                string = "-" + "" + string;
            }
            b = string.getBytes();
            for (i = 0; i < b.length; i++) {
                if (b[i] >= '0') {
                    b[i] = (byte) (b[i] - '0');
                    sprites.drawGrandchild(g, null, layout.directions[i][0], layout.directions[i][1], 5, 2, 3, b[i]);
                }
            }

            // Level indexes 0 to 5 use the first marker frame, and all later levels use the
            // second.
            if (levelIndex < 6) {
                sprites.drawGrandchild(g, null, 0, 0, 10, 0, 2, 0);
            } else {
                sprites.drawGrandchild(g, null, 0, 0, 10, 0, 2, 1);
            }
        }

        public void drawScoreBoard(Graphics g) {
            int i;
            String string = "";
            byte[] b;

            int n = 0;
            string = "" + "" + totalScore;
            // Zero-padded to five digits so every position in layout.nodes[0] gets a frame. A
            // score of 420 draws 0, 0, 4, 2, 0.
            for (i = string.length(); i < 5; i++) {
                string = "0" + "" + string;
            }
            b = string.getBytes();
            for (i = 0; i < b.length; i++) {
                if (b[i] >= '0') {
                    b[i] = (byte) (b[i] - '0');
                    sprites.drawGrandchild(g, null, layout.nodes[0][i][0], layout.nodes[0][i][1], 5, 2, 0, b[i]);
                }
            }

            // The best score shown depends on gameMode and the current slot.
            if (gameMode == 1) {
                string = "" + "" + bestScoresMode1[GameBase.slot];
            } else {
                string = "" + "" + bestScoresMode0[GameBase.slot];
            }
            for (i = string.length(); i < 5; i++) {
                string = "0" + "" + string;
            }
            b = string.getBytes();
            for (i = 0; i < b.length; i++) {
                if (b[i] >= '0') {
                    b[i] = (byte) (b[i] - '0');
                    sprites.drawGrandchild(g, null, layout.nodes[1][i][0], layout.nodes[1][i][1], 5, 2, 1, b[i]);
                }
            }
        }

        private void drawPlaceholder(Graphics g) {}

        public void drawGrid(Graphics g, boolean bDrawBombs) {
            int i;
            int j;
            int x;
            int y;

            drawFrame(g);

            // animFinished is reset every frame and set to 99 when any cell's animation ends. The
            // anim is nulled at the same time, so each finished animation is reported on one frame
            // only.
            animFinished = 0;
            for (i = 0; i < board.length; i++) {
                for (j = 0; j < board[0].length; j++) {
                    x = layout.grid[1] + (layout.grid[3] + cellGap) * j;
                    y = layout.grid[2] + (layout.grid[4] + cellGap) * i;
                    sprites.drawAt(g, board[i][j].anim, x, y);

                    if (SpriteSheet.isAnimationDone(board[i][j].anim)) {
                        board[i][j].anim = null;

                        animFinished = 99;

                    }
                }
            }
        }

        public void drawFade(Graphics g) {
            if (clearScreen) {
                // The black fill covers 240x400, more than the 320-high clip used elsewhere. Both
                // branches draw the same overlay; only the clear differs.
                g.setClip(0, 0, 240, 400);

                g.setColor(0x00000000);
                g.fillRect(0, 0, 240, 400);

                sprites.drawChild(g, null, 0, 0, 11, 0, 1);
            } else {

                sprites.drawChild(g, null, 0, 0, 11, 0, 1);
            }
        }

        private void drawSlidingRows(Graphics g) {
            int i;
            int j;
            int a;
            boolean drawSmall = false;
            int x;
            int y;
            boolean finishedMoving = false;

            drawFrame(g);

            // Clipping to the board hides the parts of moving tiles pushed past its edge.
            sprites.setClip(layout.boardClip[1], layout.boardClip[2], layout.boardClip[3], layout.boardClip[4]);

            for (i = 0; i < board.length; i++) {
                for (j = 0; j < board[0].length; j++) {
                    board[i][j].marked = false;
                    // shiftDir 0 moves row shiftRow left, 1 moves it right, 2 moves column
                    // shiftCol up and 3 moves it down. offset is the cell's pixel displacement
                    // along that axis.
                    switch (shiftDir) {
                        case 0:
                            if (i == shiftRow) {

                                // Marks this cell as part of the moving line so the rest-position
                                // draw below skips it.
                                finishedMoving = true;

                                x = layout.grid[1] + (layout.grid[3] + cellGap) * j + board[i][j].offset;
                                y = layout.grid[2] + (layout.grid[4] + cellGap) * i;
                                // Tile 10 is drawn from its animation instead of a static frame.
                                if (board[i][j].tile != 10) {
                                    sprites.drawGrandchild(g, null, x, y, 5, 6, 0, board[i][j].tile);
                                } else {
                                    sprites.drawAt(g, board[i][j].anim, x, y);

                                }
                                // The first cell is drawn a second time past the right edge of the
                                // board, so it seems to wrap round and re-enter from the right as
                                // the row slides left.
                                if (j == 0) {
                                    x = layout.boardClip[1] + layout.boardClip[3] + board[i][j].offset;
                                    y = layout.grid[2] + (layout.grid[4] + cellGap) * i;
                                    if (board[i][j].tile != 10) {
                                        sprites.drawGrandchild(g, null, x, y, 5, 6, 0, board[i][j].tile);
                                    } else {
                                        sprites.drawAt(g, board[i][j].anim, x, y);
                                    }
                                }

                                board[i][j].offset -= shiftSpeed;

                                a = 0 - board[i][j].offset;
                                // Once the displacement exceeds one cell pitch (cell width plus
                                // cellGap), the line is rotated below and its offsets are reset.
                                // With width 30 and gap 2, this triggers past 32 pixels.
                                if (a > layout.grid[3] + cellGap) {
                                    drawSmall = true;
                                }
                            }
                            break;
                        case 1:
                            if (i == shiftRow) {

                                finishedMoving = true;

                                x = layout.grid[1] + (layout.grid[3] + cellGap) * j + board[i][j].offset;
                                y = layout.grid[2] + (layout.grid[4] + cellGap) * i;
                                if (board[i][j].tile != 10) {
                                    sprites.drawGrandchild(g, null, x, y, 5, 6, 0, board[i][j].tile);
                                } else {
                                    sprites.drawAt(g, board[i][j].anim, x, y);
                                }

                                // As with the left shift, the last cell is also drawn left of the
                                // board, so it re-enters from the left.
                                if (j == board[0].length - 1) {
                                    x = layout.boardClip[1] - layout.grid[3] + cellGap + board[i][j].offset;
                                    y = layout.grid[2] + (layout.grid[4] + cellGap) * i;
                                    if (board[i][j].tile != 10) {
                                        sprites.drawGrandchild(g, null, x, y, 5, 6, 0, board[i][j].tile);
                                    } else {
                                        sprites.drawAt(g, board[i][j].anim, x, y);
                                    }
                                }

                                board[i][j].offset += shiftSpeed;

                                if (board[i][j].offset > layout.grid[3] + cellGap) {
                                    drawSmall = true;
                                }
                            }
                            break;

                        case 2:
                            if (j == shiftCol) {

                                finishedMoving = true;

                                x = layout.grid[1] + (layout.grid[3] + cellGap) * j;
                                y = layout.grid[2] + (layout.grid[4] + cellGap) * i + board[i][j].offset;

                                if (board[i][j].tile != 10) {
                                    sprites.drawGrandchild(g, null, x, y, 5, 6, 0, board[i][j].tile);
                                } else {
                                    sprites.drawAt(g, board[i][j].anim, x, y);
                                }

                                // The top cell is also drawn below the board, so it re-enters from
                                // the bottom.
                                if (i == 0) {
                                    y = layout.boardClip[2] + layout.boardClip[4] + layout.grid[4] + cellGap + board[i][j].offset;
                                    x = layout.grid[1] + (layout.grid[3] + cellGap) * j;
                                    if (board[i][j].tile != 10) {
                                        sprites.drawGrandchild(g, null, x, y, 5, 6, 0, board[i][j].tile);
                                    }
                                }

                                board[i][j].offset -= shiftSpeed;

                                a = 0 - board[i][j].offset;
                                if (a > layout.grid[4] + cellGap) {
                                    drawSmall = true;
                                }
                            }
                            break;
                        case 3:
                            if (j == shiftCol) {

                                finishedMoving = true;

                                x = layout.grid[1] + (layout.grid[3] + cellGap) * j;
                                y = layout.grid[2] + (layout.grid[4] + cellGap) * i + board[i][j].offset;
                                if (board[i][j].tile != 10) {
                                    sprites.drawGrandchild(g, null, x, y, 5, 6, 0, board[i][j].tile);
                                } else {
                                    sprites.drawAt(g, board[i][j].anim, x, y);
                                }

                                // The bottom cell is also drawn above the board, so it re-enters
                                // from the top.
                                if (i == board.length - 1) {
                                    y = layout.boardClip[2] - (layout.grid[4] + cellGap) + board[i][j].offset;
                                    x = layout.grid[1] + (layout.grid[3] + cellGap) * j;
                                    if (board[i][j].tile != 10) {
                                        sprites.drawGrandchild(g, null, x, y, 5, 6, 0, board[i][j].tile);
                                    } else {
                                        sprites.drawAt(g, board[i][j].anim, x, y);
                                    }
                                }
                                board[i][j].offset += shiftSpeed;

                                if (board[i][j].offset > layout.grid[4] + cellGap) {
                                    drawSmall = true;
                                }
                            }
                            break;
                    }

                    // Cells outside the moving line are drawn at their rest position.
                    if (!finishedMoving) {
                        x = layout.grid[1] + (layout.grid[3] + cellGap) * j;
                        y = layout.grid[2] + (layout.grid[4] + cellGap) * i;
                        sprites.drawGrandchild(g, null, x, y, 5, 6, 0, board[i][j].tile);
                    }
                    // finishedMoving applies per cell and must be cleared before the next one.
                    finishedMoving = false;
                }
            }

            // The moving line has travelled a whole cell: rotate its tiles by one
            if (drawSmall == true) {
                byte temp;
                if (shiftDir == 0) {
                    temp = board[shiftRow][0].tile;
                    board[shiftRow][0].offset = 0;
                    for (j = 1; j < board[0].length; j++) {
                        board[shiftRow][j - 1].tile = board[shiftRow][j].tile;
                        board[shiftRow][j].offset = 0;
                    }
                    board[shiftRow][board[0].length - 1].tile = temp;

                    // rowShift and colShift step by one per completed shift and wrap round at the
                    // ends of the board.
                    rowShift--;
                    if (rowShift < 0) {
                        rowShift = board.length - 1;
                    }
                } else if (shiftDir == 1) {
                    temp = board[shiftRow][board[0].length - 1].tile;
                    board[shiftRow][board[0].length - 1].offset = 0;
                    for (j = board[0].length - 2; j >= 0; j--) {
                        board[shiftRow][j + 1].tile = board[shiftRow][j].tile;
                        board[shiftRow][j].offset = 0;
                    }
                    board[shiftRow][0].tile = temp;

                    rowShift++;
                    if (rowShift > board.length - 1) {
                        rowShift = 0;
                    }
                } else if (shiftDir == 2) {
                    temp = board[0][shiftCol].tile;
                    board[0][shiftCol].offset = 0;
                    for (i = 1; i < board.length; i++) {
                        board[i - 1][shiftCol].tile = board[i][shiftCol].tile;
                        board[i][shiftCol].offset = 0;
                    }
                    board[board.length - 1][shiftCol].tile = temp;

                    colShift--;
                    if (colShift < 0) {
                        colShift = board[0].length - 1;
                    }
                } else {
                    temp = board[board.length - 1][shiftCol].tile;
                    board[board[0].length - 1][shiftCol].offset = 0;
                    for (i = board.length - 2; i >= 0; i--) {
                        board[i + 1][shiftCol].tile = board[i][shiftCol].tile;
                        board[i][shiftCol].offset = 0;
                    }
                    board[0][shiftCol].tile = temp;

                    colShift++;
                    if (colShift > board[0].length - 1) {
                        colShift = 0;
                    }
                }
                // A normal move returns to state 0 and starts the score popups. During free moves
                // the state returns to 0 only once freeMovesLeft reaches 0, and no popups are
                // started.
                if (!freeMoves) {
                    gameState = 0;
                    popups.enabled = true;
                    popups.start();
                    stateChanged = true;
                } else {
                    freeMovesLeft--;
                    if (freeMovesLeft <= 0) {
                        gameState = 0;
                        stateChanged = true;
                        freeMoves = false;
                    }
                }
            }
            // Restores the full-screen clip so later drawing is not confined to the board.
            sprites.setClip(0, 0, 240, 320);
        }

        public void drawFrame(Graphics g) {
            int i;
            sprites.setClip(0, 0, 240, 320);
            // In gameMode 1, settings[0] can swap the background frame. gameMode 0 always uses the
            // first.
            if (gameMode == 0) {
                sprites.drawChild(g, null, 0, 0, 4, 0, 0);
            } else {
                if (settings[0] == 0) {
                    sprites.drawChild(g, null, 0, 0, 4, 0, 0);
                } else {
                    sprites.drawChild(g, null, 0, 0, 4, 2, 0);
                }
            }
            sprites.drawChild(g, null, 0, 0, 5, 1, 2);
            sprites.drawGrandchild(g, null, 0, 0, 5, 1, 0, 14);

            // State 112 shows a fixed banner frame and state 111 shows none. Any other state
            // animates the banner unless bannerMode is 99.
            if (gameState == 112) {
                sprites.drawChild(g, null, 0, 0, 15, 3, 0);

            } else if (gameState != 111) {
                if (bannerMode != 99) {
                    sprites.drawAndAdvance(g, banner);
                } else {
                    sprites.drawChild(g, null, 0, 0, 15, 1, 0);
                }
            }

            int offset;
            // This comparison is between constants and is always false, so offset is always 40.
            if (320 < 260) {
                offset = 60;
            } else {
                offset = 40;
            }

            drawScoreBoard(g);

            int displaySize = 0;
            // Only the first three power-up slots have icons. A powerUpIcons[i] of 0 means no
            // icon; otherwise frame powerUpIcons[i] - 1 is shown.
            for (i = 0; i < 3; i++) {
                if (powerUpIcons[i] > 0) {
                    if (i > 0) {
                        // Each later icon is placed relative to the previous one, shifted by
                        // offset minus its byteCount.
                        displaySize = displaySize - powerUps[i].byteCount + offset;
                        sprites.drawChild(g, null, displaySize, 0, 14, 0, powerUpIcons[i] - 1);
                        if (powerUps[i].caseFlag) {
                            sprites.drawChild(g, null, displaySize + 18, layout.health - 20, 5, 9, 1);
                            sprites.drawGrandchild(g, null, displaySize + 15 + 13, layout.health - 15, 5, 6, 0,
                                    powerUpIcons[i] + 17);
                            // An active effect in slots 1 and 2 lasts 20 seconds from its
                            // timestamp, while the first slot's lasts 5 seconds.
                            if (System.currentTimeMillis() - powerUps[i].timestamp > 20000) {
                                powerUps[i].caseFlag = false;
                            }
                        }
                    } else {
                        displaySize = layout.score - powerUps[i].byteCount + offset;
                        sprites.drawChild(g, null, layout.score - powerUps[i].byteCount + offset, 0, 14, 0, powerUpIcons[i] - 1);
                        if (powerUps[i].caseFlag) {
                            sprites.drawChild(g, null, layout.score - powerUps[i].byteCount + offset + 18, layout.health - 20, 5,
                                    9, 1);
                            sprites.drawGrandchild(g, null, layout.score - powerUps[i].byteCount + offset + 18 + 13,
                                    layout.health - 15, 5, 6, 0, powerUpIcons[i] + 17);
                            if (System.currentTimeMillis() - powerUps[i].timestamp > 5000) {
                                powerUps[i].caseFlag = false;
                            }
                        }
                    }
                }
            }
            drawLevelMarker(g, layout.byteTable[2][0], layout.byteTable[2][1]);

            // The clip width is the bar length, so only timeBar[0] pixels of the full bar frame
            // are visible.
            sprites.setClip(layout.zones[2], layout.zones[3], timeBar[0], layout.zones[7]);
            sprites.drawGrandchild(g, null, 0, 0, 5, 1, 0, 15);

            if ((gameState == 0) || (gameState == 95)) {

                // The bar grows by one pixel every timeBar[1] milliseconds. This happens only
                // while gameState is 0 or 95 and only in gameMode 0.
                if ((System.currentTimeMillis() - lastTick) > timeBar[1]) {
                    lastTick = System.currentTimeMillis();

                    if (gameMode == 0) {
                        timeBar[0]++;
                    }

                    // A full bar clears the selection and switches to state 112, which the banner
                    // code above draws as a fixed frame.
                    if (timeBar[0] >= layout.zones[6]) {
                        selectedIndex = -1;
                        gameState = 112;
                    }
                }
            }
            sprites.setClip(0, 0, 240, 320);
        }

        public void initLetterIndexes() {
            int i;
            byte[] bytes;

            bytes = letterTables[0].getBytes();
            firstLetterIndexes = new int[bytes.length];
            for (i = 0; i < bytes.length; i++) {
                // Subtracting 97 ('a') maps lowercase letters to 0..25. Any other byte gives a
                // value outside that range.
                firstLetterIndexes[i] = bytes[i] - (int) (97);
            }

            bytes = letterTables[1].getBytes();
            secondLetterIndexes = new int[bytes.length];
            for (i = 0; i < bytes.length; i++) {
                secondLetterIndexes[i] = bytes[i] - (int) (97);
            }
        }

        public void loadResources() {

            currentState = 0;
            splashImage = Util.loadImage("/png/title.png");

            int progress = 0;
            // Measured from before loading starts, so the minimum title time includes the time
            // spent loading.
            long stopTime = System.currentTimeMillis() + 3000;

            // Runs for progress 0, 10, ..., 100 and reports each step. The order of the steps
            // matters: the sprite sheet and layout (40) must exist before names are fitted (80),
            // and line breaks (90) are computed from the fitted names.
            while (progress <= 100) {
                setProgress(progress);

                if (progress == 10) {
                    GameBase.sound.loadSounds(SOUND_PATHS);

                } else if (progress == 20) {
                    menu = createPrefStore();

                } else if (progress == 40) {
                    sprites = new SpriteSheet(this);
                    sprites.loadFromResource("/png/240x320.jAni");
                    layout = new SpriteData();
                    initLayout();

                } else if (progress == 80) {
                    sprites.groupNames[1] = fitToWidth(font,
                            sprites.groupNames[1], layout.shapeData[3]);
                    sprites.groupNames[2] = fitToWidth(font,
                            sprites.groupNames[2], layout.shapeData[3]);
                    sprites.groupNames[3] = fitToWidth(font,
                            sprites.groupNames[3], layout.shapeData[3]);

                } else if (progress == 90) {
                    listBuffer1 = lineBreaks(font,
                            sprites.groupNames[1], layout.shapeData[3],
                            layout.shapeData[4]);
                    numberSprites2 = lineBreaks(font,
                            sprites.groupNames[2], layout.shapeData[3],
                            layout.shapeData[4]);
                    indexBuffer = lineBreaks(font,
                            sprites.groupNames[3], layout.shapeData[3],
                            layout.shapeData[4]);
                }

                progress += 10;
            }

            // Keep the title up for at least three seconds
            while (stopTime > System.currentTimeMillis()) {

            }
            changeScreen(GameBase.firstScreen);

            sprites.clipHeight = 320;
            sprites.clipWidth = 240;
            inputLocked = false;
            cursorSprite = sprites.createSprite(
                    0, 0, 1, 2, 2, 0, -1, 0);

            keyBuffer = sprites.createSprite(
                    0, 0, 2, 1, 2, 0, -1, 0);

            prepareBoard();
            prepareLevel();
            initLetterIndexes();

            for (int i = 0; i < bullets.length; i++) {
                bullets[i] = new Bullet();
            }

            backgroundSprite = sprites.createSprite(
                    0, 0, 4, 1, 2, 0, -1, 0);

            banner = sprites.createSprite(
                    0, 0, 15, 0, 2, 0, -1, 0);

            effectSprite = sprites.createLayeredSprite(
                    0, 0, 12, 1, 2, 0, -1, 0, 4);

            blinkSprite = sprites.createSprite(
                    0, 0, 15, 2, 2, 0, -1, 0);

            markerSprite = sprites.createSprite(
                    0, 0, 5, 3, 2, 0, -1, 0);
            pointerSprite = sprites.createSprite(
                    0, 0, 5, 4, 2, 0, -1, 0);
            powerUps = new ProgressData[4];
            for (int i = 0; i < powerUps.length; i++) {
                powerUps[i] = new ProgressData();
            }
            powerUpsBackup = new ProgressData[4];
            for (int i = 0; i < powerUps.length; i++) {
                powerUpsBackup[i] = new ProgressData();
            }
            for (int i = 0; i < bullets.length; i++) {
                bullets[i] = new Bullet();
            }

            // Overrides the field default of 2; index 4 selects volume 80 from volumeLevels.
            volumeIndex = 4;
            GameBase.sound.setVolume(volumeLevels[volumeIndex]);
            GameBase.sound.setEnabled(true);

            initMenu();
        }

        private void handleSoftKey(int key) {
            // Key sounds are not considered when sound is off or the volume index is 0.
            if ((!GameBase.sound.isEnabled()) || (volumeIndex == 0)) {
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
}
