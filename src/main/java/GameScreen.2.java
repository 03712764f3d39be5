import app.storage.Util;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameBase implements Listener {

    SpriteSheet sprites;
    boolean forceAdvance;
    long lastTickTime;

    // Moves to state 111 once the current level's goal is met, or when forced
    private void updateIdleTimer() {
        switch (GameBase.level) {
            case 0:
                // forceAdvance only works for levels 0 to 8; no other level reaches state 111
                // here.
                if (super.board.matchCount > 12 || forceAdvance) {
                    super.state = 111;
                    // stateStart is set with the state change so the 2200 ms wait in state 111
                    // counts from this moment.
                    super.stateStart = System.currentTimeMillis();
                }
                break;
            case 1:
                if (super.waiting || forceAdvance) {
                    super.state = 111;
                    super.stateStart = System.currentTimeMillis();
                }
                break;
            case 2:
                if (super.waiting || forceAdvance) {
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
                if (super.waiting || forceAdvance) {
                    super.stateStart = System.currentTimeMillis();
                    super.state = 111;
                }
                break;
            case 5:
                if (super.waiting || forceAdvance) {
                    super.stateStart = System.currentTimeMillis();
                    super.state = 111;
                }
                break;
            case 6:
                // Level 6 needs both at least 12 spawns and at least 3 in reserve[2].
                if ((super.board.spawnIndex >= 12 && super.board.reserve[2] >= 3) || forceAdvance) {
                    super.stateStart = System.currentTimeMillis();
                    super.state = 111;
                }
                break;
            case 7:
                if (super.waiting || forceAdvance) {
                    super.stateStart = System.currentTimeMillis();
                    super.state = 111;
                }
                break;
            case 8:
                if (super.waiting || forceAdvance) {
                    super.stateStart = System.currentTimeMillis();
                    super.state = 111;
                }
                break;
        }
    }

    public void updateState() {
        // Main state machine update
        switch (super.state) {

            case 0:
                // Count down the running board effects and stop them together
                if (super.clearing || super.shaking || super.flashing) {
                    super.counter++;
                    // Effects stop after frameLimit + 1 counted ticks: with frameLimit 10 the
                    // counter runs 1 to 11 and resets on 11.
                    if (super.counter > super.frameLimit) {
                        super.counter = 0;
                        super.clearing = false;
                        super.shaking = false;
                        super.flashing = false;
                    }
                }

                if (super.keyCode == 20) {}

                if (super.phase == 0) {
                    checkGoal();
                }

                if (super.phase == 0 && !super.frozen && super.lockCount == 0) {
                    // blinkOn flips on every tick that passes the checks above, not every 2
                    // seconds.
                    if (!super.blinkOn) {
                        super.blinkOn = true;
                    } else {
                        super.blinkOn = false;
                    }

                    // Every 2 seconds the timer drops by timerStep; below zero goes to state 96
                    if (!super.dimmed && !super.idleDisabled && System.currentTimeMillis() - super.lastIdleCheck >= 2000) {
                        super.timer -= super.timerStep;
                        if (super.timer < 0) {
                            super.state = 96;
                        }

                        // The check time is reset even when the state has just moved to 96.
                        super.lastIdleCheck = System.currentTimeMillis();

                        // This break ends the whole update for the tick, after the timer step,
                        // even when the timer went below zero. Example: timer 10 and timerStep 3
                        // give 7, 4, 1, then -2 on the fourth check, about 8 seconds in.
                        break;
                    }
                }

                if (super.phase == 2) {
                    super.moveStart = System.currentTimeMillis();
                    super.moveCount = 1;
                    super.board.effectIndex = 0;
                    super.phase = 99;
                    super.canSelect = false;
                    super.board.locked = false;
                    super.boardBusy = true;
                    super.board.checkAllCells();

                    if (!super.board.changed) {
                        // Nothing changed: work out the direction and number of steps
                        // back to the anchor, wrapping around a line of 6
                        super.moveDone = true;
                        super.phase = 0;
                        super.moveSteps = 0;
                        super.prevCol = super.cursorCol;
                        super.prevRow = super.cursorRow;

                        // axisMode 0 or 1 works on rows with directions 0 and 1; anything higher
                        // works on columns with directions 2 and 3, using the same wrap rule.
                        if (super.axisMode < 2) {
                            if (super.cursorRow > super.anchor[1]) {
                                if (super.direction == 0) {
                                    super.direction = 1;
                                    // Wrapping on a line of 6: cursorRow 4 and anchor[1] 1 with
                                    // direction 0 give direction 1 and 6 - 3 = 3 steps the other
                                    // way round; any other direction gives direction 0 and 3 steps
                                    // straight back.
                                    super.moveSteps = 6 - (super.cursorRow - super.anchor[1]);
                                } else {
                                    super.direction = 0;
                                    super.moveSteps = super.cursorRow - super.anchor[1];
                                }
                            } else if (super.direction == 0) {
                                super.direction = 1;
                                super.moveSteps = super.anchor[1] - super.cursorRow;
                            } else {
                                super.direction = 0;
                                super.moveSteps = 6 - (super.anchor[1] - super.cursorRow);
                            }
                        } else if (super.cursorCol > super.anchor[0]) {
                            if (super.direction == 2) {
                                super.direction = 3;
                                super.moveSteps = 6 - (super.cursorCol - super.anchor[0]);
                            } else {
                                super.direction = 2;
                                super.moveSteps = super.cursorCol - super.anchor[0];
                            }
                        } else if (super.direction == 2) {
                            super.direction = 3;
                            super.moveSteps = super.anchor[0] - super.cursorCol;
                        } else {
                            super.direction = 2;
                            super.moveSteps = 6 - (super.anchor[0] - super.cursorCol);
                        }

                        // With zero steps the state stays 0, so the move ends at once.
                        if (super.moveSteps > 0) {
                            super.state = 95;
                        }
                    }
                } else if (super.phase == 99) {
                    // Re-check the board every third tick until nothing changes
                    super.moveStart = System.currentTimeMillis();

                    // The next board check waits until boardBusy, which is set before each check,
                    // has been cleared and selection is still off.
                    if (!super.boardBusy && !super.canSelect) {
                        if (super.holdTimer == 0) {
                            // barLength[0] drops by 2 on each check and never goes below 0.
                            super.barLength[0] -= 2;
                            if (super.barLength[0] < 0) {
                                super.barLength[0] = 0;
                            }

                            super.board.locked = false;
                            super.boardBusy = true;
                            super.board.checkAllCells();

                            if (!super.board.changed) {
                                super.phase = 0;
                                checkGoal();
                            }

                            // Setting 2 here, then counting 2 and 1 down, is what spaces the
                            // checks three ticks apart.
                            super.holdTimer = 2;
                        } else {
                            super.holdTimer--;
                        }
                    }
                }
                break;

            case 1:
                if (super.keyCode == 19) {
                    super.keyCode = -1;
                    // Levels below 9 go to the level-end state; from level 9 on the game-end state
                    // 114 follows.
                    if (GameBase.level < 9) {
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

            case 2:
                if (!super.ready) {
                    reset();
                }
                break;

            case 82:
                // Level 6 restarts the pick round on retry; other levels go through resetForRetry.
                if (System.currentTimeMillis() - lastTickTime > 1500) {
                    if (GameBase.level != 6) {
                        resetForRetry();
                    } else {
                        startRound();
                    }
                }
                break;

            case 90:
                for (int i = 0; i < super.entities.length; i++) {
                    if (super.pickedType > 0 && super.entities[i].doneFlag) {
                        setTarget(super.entities[i].intData, 2, super.entities[i].index, super.entities[i].byteOffset, 0);
                        setTarget(super.probe, 25, -999, -999, 0);
                        if (isHit(super.entities[i].intData, super.probe)) {
                            // Each picked type matches exactly one item kind
                            if (super.pickedType == 1 && super.entities[i].ifOffset == 0) {
                                super.entities[i].doneFlag = false;
                                markItemResult(true, super.entities[i].ifOffset);
                            } else if (super.pickedType == 3 && super.entities[i].ifOffset == 1) {
                                super.entities[i].doneFlag = false;
                                markItemResult(true, super.entities[i].ifOffset);
                            } else if (super.pickedType == 4 && super.entities[i].ifOffset == 2) {
                                super.entities[i].doneFlag = false;
                                markItemResult(true, super.entities[i].ifOffset);
                            } else if (super.pickedType == 6 && super.entities[i].ifOffset == 3) {
                                super.entities[i].doneFlag = false;
                                markItemResult(true, super.entities[i].ifOffset);
                            } else if (super.pickedType == 7 && super.entities[i].ifOffset == 4) {
                                super.entities[i].doneFlag = false;
                                markItemResult(true, super.entities[i].ifOffset);
                            } else if (super.pickedType == 9 && super.entities[i].ifOffset == 5) {
                                super.entities[i].doneFlag = false;
                                markItemResult(true, super.entities[i].ifOffset);
                            } else if (super.pickedType > 0) {
                                // Wrong pick
                                super.entities[i].doneFlag = false;
                                markItemResult(false, super.entities[i].ifOffset);
                            }
                            // Clearing the pick after a hit lets one press score at most one item.
                            super.pickedType = 0;
                        }
                    }
                    // An item that passed the limit without being picked counts as missed, once
                    if (super.entities[i].doneFlag && super.entities[i].index + super.layout.cellSize < super.layout.bottomLimit && !super.entities[i].newFlag) {
                        markItemResult(false, super.entities[i].ifOffset);
                        super.entities[i].newFlag = true;
                    }
                    // Move the item on by its speed until it is out of view
                    if (super.entities[i].index > 0 - (super.layout.cellSize + 5)) {
                        super.entities[i].index -= super.entities[i].forIndex;
                    } else {
                        super.entities[i].doneFlag = false;
                    }
                }
                // Any pick not used this tick is dropped, so it never carries into the next tick.
                super.pickedType = 0;
                break;

            case 91:
                if (super.keyCode == 19) {
                    super.keyCode = -1;

                    if (super.playMode == 0) {
                        if (super.roundCount < 3) {
                            super.state = 112;
                        } else {
                            advanceLevel();
                        }
                    } else {
                        super.needsRedraw = true;
                        // In this mode the higher score is kept, unlike the time record in state
                        // 111 where the lower one wins.
                        if (super.score > super.bestTimes[super.bestIndex]) {
                            super.bestTimes[super.bestIndex] = (short) super.score;
                        }
                        saveScore();
                        super.needsRedraw = true;
                        finishRound();
                    }
                }
                break;

            case 92:
                if (System.currentTimeMillis() - super.phaseStart > 2000) {
                    super.gameStart = System.currentTimeMillis();
                    super.state = 90;
                }
                break;

            case 93:
                // Stage 0 goes to stage 2 on level 8 and to stage 1 otherwise; stage 2 goes to 1
                // on a key press; stage 1 finishes or waits 2000 ms and advances.
                if (super.countdownStage == 0) {
                    if (super.countdown[1] == 0) {
                        triggerEffect(0);
                    }
                    if (super.keyCode == 19) {
                        super.phaseStart = System.currentTimeMillis();
                        if (GameBase.level == 8) {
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
                } else if (GameBase.level >= 8) {
                    super.needsRedraw = true;
                    finishRound();
                } else if (System.currentTimeMillis() - super.phaseStart > 2000) {
                    advanceLevel();
                }
                // The key is cleared every tick in this state, so a press not handled right away
                // is lost.
                super.keyCode = -1;
                break;

            case 94: {
                // Slide the offset to the target cell, then back to zero
                int startX = super.layout.bounds[1] + (super.layout.bounds[3] + super.spacing) * super.startCol;
                int startY = super.layout.bounds[2] + (super.layout.bounds[4] + super.spacing) * super.startRow;
                int endX = super.layout.bounds[1] + (super.layout.bounds[3] + super.spacing) * super.endCol;
                int endY = super.layout.bounds[2] + (super.layout.bounds[4] + super.spacing) * super.endRow;
                // offset[2] holds the direction from 0 to 3 and offset[3] the stage, 0 going out
                // and 1 coming back; the step per tick is cells[0][0].ifOffset.
                if (super.offset[3] == 0) {
                    if (super.offset[2] == 0) {
                        super.offset[0] -= super.cells[0][0].ifOffset;
                        if (startX + super.offset[0] <= endX) {
                            // Clamping to the exact distance keeps an overshooting step from
                            // leaving the offset past the target cell.
                            super.offset[0] = endX - startX;
                            super.offset[3] = 1;
                        }
                    } else if (super.offset[2] == 1) {
                        super.offset[0] += super.cells[0][0].ifOffset;
                        if (startX + super.offset[0] >= endX) {
                            super.offset[0] = endX - startX;
                            super.offset[3] = 1;
                        }
                    } else if (super.offset[2] == 2) {
                        super.offset[1] -= super.cells[0][0].ifOffset;
                        if (startY + super.offset[1] <= endY) {
                            super.offset[1] = endY - startY;
                            super.offset[3] = 1;
                        }
                    } else if (super.offset[2] == 3) {
                        super.offset[1] += super.cells[0][0].ifOffset;
                        if (startY + super.offset[1] >= endY) {
                            super.offset[1] = endY - startY;
                            super.offset[3] = 1;
                        }
                    }
                } else if (super.offset[2] == 0) {
                    super.offset[0] += super.cells[0][0].ifOffset;
                    if (super.offset[0] >= 0) {
                        // The return leg only ends once the offset reaches or passes 0, then hands
                        // back to the normal board state.
                        super.state = 0;
                        super.phase = 0;
                    }
                } else if (super.offset[2] == 1) {
                    super.offset[0] -= super.cells[0][0].ifOffset;
                    if (super.offset[0] <= 0) {
                        super.state = 0;
                        super.phase = 0;
                    }
                } else if (super.offset[2] == 2) {
                    super.offset[1] += super.cells[0][0].ifOffset;
                    if (super.offset[1] >= 0) {
                        super.state = 0;
                        super.phase = 0;
                    }
                } else if (super.offset[2] == 3) {
                    super.offset[1] -= super.cells[0][0].ifOffset;
                    if (super.offset[1] <= 0) {
                        super.state = 0;
                        super.phase = 0;
                    }
                }
                break;
            }

            case 111:
                if (super.keyCode == 19) {
                    super.keyCode = -1;

                    // The key is taken even inside the first 2200 ms after stateStart, so a press
                    // that early is used up and does nothing.
                    if (System.currentTimeMillis() - super.stateStart > 2200) {
                        if (super.playMode == 0) {
                            clearLevel();
                            super.barLength[0] = 0;
                            super.elapsed = 0;
                            setLevelItems();
                            if (super.sectionIndex > 0) {
                                // Only reached with sectionIndex at least 1, so the row lookup
                                // sectionIndex - 1 stays in range; x is centred on 120 using half
                                // of column 6.
                                super.cursorPos[0] = 120 - super.layout.sizeTable[super.sectionIndex - 1][6] / 2;
                                super.cursorPos[1] = 320 + super.layout.sizeTable[super.sectionIndex - 1][7];
                                super.countdown[0] = 3;
                                super.countdown[1] = 20;
                                super.keyCode = -1;
                                redrawScreen();
                                super.state = 93;
                                super.countdownStage = 0;
                                // These breaks leave the switch, so in playMode 0 no time is
                                // saved.
                                break;
                            }
                            advanceLevel();
                            break;
                        }
                        super.needsRedraw = true;
                        // Seconds played, capped at 999; the lowest non-zero value is kept
                        long elapsed = (System.currentTimeMillis() - super.gameStart) / 1000;
                        // The cap keeps the value within the short range of bestTimes.
                        if (elapsed > 999) {
                            elapsed = 999;
                        }
                        // A stored 0 means no time yet; otherwise the lower time wins. Example: 75
                        // seconds played against a stored 90 stores 75.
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

            case 112:
                if (super.keyCode == 19) {
                    super.keyCode = -1;
                    if (super.retryChoice == 0) {
                        if (GameBase.level == 6) {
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

            case 113:
                super.flashing = false;
                super.shaking = false;
                super.clearing = false;
                if (super.keyCode == 19) {
                    super.keyCode = -1;
                    GameBase.soundOn = false;

                    if (super.levelsLeft == 0) {
                        resetForRetry();
                        if (!super.bonusMode) {
                            // These tables are read by level, so each needs an entry for every
                            // level that can reach this state.
                            super.startScore = super.baseScores[GameBase.level];
                            super.targetScore = super.targetScores[GameBase.level];
                        } else {
                            super.startScore = 0;
                            super.targetScore = super.bonusScores[GameBase.level];
                        }
                        redrawScreen();
                        super.state = 40;
                    } else {
                        redrawScreen();
                        returnToMenu();
                    }
                }
                break;

            case 114:
                if (super.keyCode == 19) {
                    super.keyCode = -1;
                    GameBase.soundOn = false;
                    endGame();
                }
                break;

            case 115:
                if (super.keyCode == 19) {
                    super.keyCode = -1;
                    reset();
                }
                break;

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

            case 118:
                super.timeLeft -= super.decay;
                // timeLeft falls by decay each tick and the state moves on once it is below
                // layout.exitY.
                if (super.timeLeft < super.layout.exitY) {
                    super.state = 115;
                }
                break;

            default:
                break;
        }
    }

    public void onEnter() {
    }

    public void refreshScreen() {
        flushGraphics();
    }

    public void repaintScreen() {
        flushGraphics();
    }

    public void handleKey(int keyCode, int action) {
        // Action 8 equals Canvas.FIRE and key code 53 equals Canvas.KEY_NUM5 in MIDP.
        if (action == 8 || keyCode == 53) {
            super.keyPressed = true;
        }
    }

    public void paintOverlay(Graphics graphics) {
    }

    public void returnToMenu() {
        super.running = false;
        super.credits = 0;
        super.comboCount = 0;
        super.streak = 0;
        super.bonus = 0;
        super.flashing = false;
        super.shaking = false;
        super.clearing = false;
        // The board is dropped here, so nothing may read it until a new one is built; state 115
        // waits for a key and then calls reset().
        super.board = null;
        for (int i = 0; i < super.flags.length; i++) {
            super.flags[i] = 0;
        }
        super.state = 115;
        redrawScreen();
    }

    /**
     * Same as returnToMenu, and also clears extra, extraTwo and multiplier.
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
        GameBase.level++;
        super.levelStep = 0;
        super.levelSprite = sprites.getFrameAt(3, 2, GameBase.level, 0);
        // levelStep starts over at 0 and the sprite is picked for the new level number.
        super.state = 81;
        redrawScreen();
    }

    /**
     * Only the first slot whose intData matches is updated; with no match nothing is logged and
     * the score stays the same.
     */
    private void markItemResult(boolean correct, int dressIndex) {
        for (int i = 0; i < super.slots.length; i++) {
            if (super.slots[i].intData == dressIndex) {
                if (!correct) {
                    // Missed or wrong pick
                    super.slots[i].ifOffset = 1;
                    // doneLog and logTable are rings of 20 rows: the index wraps to 0 and
                    // overwrites the oldest entry, while doneCount keeps counting every miss.
                    super.doneLog[super.doneIndex][0] = 1;
                    super.doneLog[super.doneIndex][1] = 1;
                    super.doneLog[super.doneIndex][2] = super.layout.typeTable[1][0][1];
                    super.doneLog[super.doneIndex][3] = 5;
                    super.doneCount++;
                    super.doneIndex++;
                    if (super.doneIndex >= super.doneLog.length) {
                        super.doneIndex = 0;
                    }
                    super.activeSprite = null;
                } else {
                    // Correct pick
                    super.slots[i].ifOffset = 2;
                    super.activeSprite = sprites.createSprite(0, 0, 12, 2, 1, 0, -1, 0);
                    super.score++;
                    super.logTable[super.logIndex][0] = 1;
                    super.logTable[super.logIndex][1] = 1;
                    super.logTable[super.logIndex][2] = super.layout.typeTable[0][0][1];
                    super.logTable[super.logIndex][3] = 5;
                    super.logIndex++;
                    if (super.logIndex >= super.logTable.length) {
                        super.logIndex = 0;
                    }
                    triggerEffect(0);
                }
                super.slots[i].doneFlag = 5;
                return;
            }
        }
    }

    public void startRound() {
        // Each position is swapped with a random one; only the first four values go to slots,
        // giving four different kinds out of 0 to 5.
        int[] indices = { 0, 1, 2, 3, 4, 5 };
        for (int i = 0; i < 6; i++) {
            int r = Util.randomInt(indices.length);
            int tmp = indices[r];
            indices[r] = indices[i];
            indices[i] = tmp;
        }

        super.activeSprite = null;
        super.needsRedraw = false;
        super.focus = -1;
        // State 92 holds for 2000 ms from phaseStart, then sets gameStart and starts the run in
        // state 90.
        super.countdownTicks = 30;
        super.state = 92;
        super.phaseStart = System.currentTimeMillis();

        for (int i = 0; i < 4; i++) {
            super.slots[i].intData = indices[i];
            super.slots[i].tryIndex = super.layout.slotTable[i][1];
            super.slots[i].newFlag = super.layout.slotTable[i][2];
            super.slots[i].ifOffset = 0;
            super.slots[i].doneFlag = 0;
        }

        // Queue length, gaps and speed depend on super.variant
        if (super.variant == 0) {
            super.entities = null;
            super.entities = new EntityInfo[80];
            // rowCount is a fifth of the queue length here: 80 and 16, 40 and 8, 100 and 20.
            super.rowCount = 16;
            for (int i = 0; i < super.entities.length; i++) {
                super.entities[i] = new EntityInfo();
                super.entities[i].doneFlag = true;

                if (i == 0) {
                    // The first item starts at 240 and each later one further on, so they come
                    // into view one by one as index falls.
                    super.entities[i].index = 240;
                } else {
                    // Random gap of a few cells after the previous item
                    int spacing = Util.randomInt(3) + 3;
                    super.entities[i].index = super.entities[i - 1].index + spacing * super.layout.cellSize;
                    int r = Util.randomInt(4);
                    // Every item after the first takes the kind of one of the four slots, so a
                    // matching slot exists for its result.
                    super.entities[i].ifOffset = super.slots[r].intData;
                }

                super.entities[i].byteOffset = super.layout.defaultType;
                super.entities[i].forIndex = 8;
                super.entities[i].intData = sprites.createLayeredSprite(0, 0, 12, 3, 2, 0, -1, 0, 4);
            }
        } else if (super.variant == 1) {
            super.entities = null;
            super.entities = new EntityInfo[40];
            super.rowCount = 8;
            for (int i = 0; i < super.entities.length; i++) {
                super.entities[i] = new EntityInfo();
                super.entities[i].doneFlag = true;

                if (i == 0) {
                    super.entities[i].index = 240;
                } else {
                    // This variant uses fewer items, wider gaps and a slower speed of 6 per tick.
                    int spacing = Util.randomInt(5) + 3;
                    super.entities[i].index = super.entities[i - 1].index + spacing * super.layout.cellSize;
                    int r = Util.randomInt(4);
                    super.entities[i].ifOffset = super.slots[r].intData;
                }

                super.entities[i].byteOffset = super.layout.defaultType;
                super.entities[i].forIndex = 6;
                super.entities[i].intData = sprites.createLayeredSprite(0, 0, 12, 3, 2, 0, -1, 0, 4);
            }
        } else {
            super.entities = null;
            super.entities = new EntityInfo[100];
            super.rowCount = 20;
            for (int i = 0; i < super.entities.length; i++) {
                super.entities[i] = new EntityInfo();
                super.entities[i].doneFlag = true;

                if (i == 0) {
                    super.entities[i].index = 240;
                } else {
                    int spacing = Util.randomInt(3) + 3;
                    super.entities[i].index = super.entities[i - 1].index + spacing * super.layout.cellSize;
                    int r = Util.randomInt(4);
                    super.entities[i].ifOffset = super.slots[r].intData;
                }

                super.entities[i].byteOffset = super.layout.defaultType;
                super.entities[i].forIndex = 10;
                super.entities[i].intData = sprites.createLayeredSprite(0, 0, 12, 3, 2, 0, -1, 0, 4);
            }
        }

        super.score = 0;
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
}
