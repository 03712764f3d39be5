import app.storage.Util;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameBase implements Listener {
    int screenPhase = 0;
    Renderer sprites;
    short[] keyBuffer;

    public void paintScreen(Graphics g) {
		g.setClip(0, 0, 320, 400);
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 400);
		int check = 0;
		int amzTextFont = 0;
		int pendingDrops = 0;
		int spare = 0;
		boolean redraw = false;
        switch(screenState) {
            case 0: {
                setBoxByUseClip(0, true);
                int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * cursorColumn;
                int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * cursorRow;
				int moveX = 0;
				int moveY = 0;
                int oldY = 0;
				int[] offsets = new int[3];
				cellsCleared = false;
				drawFrame(g);
                allSettled = true;
				// allSettled stays true only if every cell has dirty set; a single cell with dirty
				// false keeps drops from advancing this frame.
				for(int _y = 0; _y < cells[0].length; _y++) {
					for(int _x = 0; _x < cells.length; _x++) {
						if(cells[_x][_y].dirty == false) {
							allSettled = false;
						}
					}
				}
				sprites.setClip(layout.boardClip[1], layout.boardClip[2], layout.boardClip[3], layout.boardClip[4]);
                // In this loop _x walks the first index of cells and _y the second. Positions use
                // _y for X and _x for Y, so cells is indexed [row][column] here, as in the other
                // states.
                for(int _y = 0; _y < cells[0].length; _y++) {
                    for(int _x = 0; _x < cells.length; _x++) {
						if(staticBoard == false) {
							cells[_x][_y].intValue = 0;
							X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * _y;
	                        // A falling cell moves its doCount on by ifFlag each frame. It lands,
	                        // with newIndex set, once it has covered its drop distance; newIndex
	                        // then stops any further movement.
	                        if(cells[_x][_y].dirty && cells[_x][_y].fallRows > 0
							&& cells[_x][_y].newIndex == false && allSettled == true) {
								boardMode = 99;
								dropping = true;
								dropPhase = 1;
								cells[_x][_y].doCount += cells[_x][_y].ifFlag;
								// Cells with baseY 999 drop gridRect[4] times fallRows pixels. A
								// height of 30 with fallRows 2 gives 60. Other cells use the
								// column's target from board.columnTargets.
								if(cells[_x][_y].baseY == 999) {
									if(cells[_x][_y].doCount >= layout.gridRect[4] * cells[_x][_y].fallRows) {
										cells[_x][_y].newIndex = true;
										amzTextFont = 1;
									}
								} else {
									Y = layout.gridRect[2] + layout.gridRect[4] * _x + cells[_x][_y].doCount;
									if(cells[_x][_y].doCount >= layout.gridRect[4] * board.columnTargets[_y]) {
										cells[_x][_y].newIndex = true;
										amzTextFont = 1;
									}
								}
							}
							// The column is compacted only by a cell that landed in this pass and
							// whose fallRows equals the column target. amzTextFont is cleared
							// afterwards, so one landing can compact at most once.
							if(dropping == true && amzTextFont == 1 &&
								allSettled == true && cells[_x][_y].fallRows != 0
								&& cells[_x][_y].newIndex == true
								&& cells[_x][_y].fallRows == board.columnTargets[_y]) {
								compactColumn(_y);
								columnCompacted = true;
								amzTextFont = 0;
								columnPending = false;
							}
							// Dirty cells with their own baseY draw from that base. All others
							// draw from their grid row, and both add the drop offset doCount.
							if(cells[_x][_y].baseY != 999 && cells[_x][_y].dirty) {
	                            if(cells[_x][_y].baseY != 999) {
	                                Y = cells[_x][_y].baseY + (cells[_x][_y].doCount);
	                            }
                        	} else {
                            	Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * _x + (cells[_x][_y].doCount);
							}
							// tryLevel 99 is never drawn. tryLevel 10 uses the cell's own
							// charIndex sprite instead of a block frame. The caseLevel overlay is
							// drawn first, so it sits under the block.
							if(cells[_x][_y].tryLevel != 99) {
								if(cells[_x][_y].baseY == 999) {
									if(boardMode == 0) {
										if(highlightOn == true) {
											if((boardMode == 5 || boardMode == 0) &&
												cells[_x][_y].caseLevel) {
												sprites.drawGrandchild(g, null, X, Y, 5, 7, 0, 0);
											}
											if(cells[_x][_y].tryLevel != 10) {
												sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[_x][_y].tryLevel);
											} else {
												sprites.drawAt(g, cells[_x][_y].charIndex, X, Y);
											}
										} else {
											if((boardMode == 5 || boardMode == 0) &&
												cells[_x][_y].caseLevel) {
												sprites.drawGrandchild(g, null, X, Y, 5, 7, 0, 0);
											}
											if(cells[_x][_y].tryLevel != 10) {
												sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[_x][_y].tryLevel);
											} else {
												sprites.drawAt(g, cells[_x][_y].charIndex, X, Y);
											}
										}
									} else {
										if((boardMode == 5 || boardMode == 0)
											&& cells[_x][_y].caseLevel) {
											sprites.drawGrandchild(g, null, X, Y, 5, 7, 0, 0);
										}
										if(cells[_x][_y].tryLevel != 10) {
											sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[_x][_y].tryLevel);
										} else {
											sprites.drawAt(g, cells[_x][_y].charIndex, X, Y);
										}
									}
								} else if(cells[_x][_y].dirty) {
									if((boardMode == 5 || boardMode == 0)
										&& cells[_x][_y].caseLevel) {
										sprites.drawGrandchild(g, null, X, Y, 5, 7, 0, 0);
									}
									if(cells[_x][_y].tryLevel != 10) {
										sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[_x][_y].tryLevel);
									} else {
										sprites.drawAt(g, cells[_x][_y].charIndex, X, Y);
									}
								}
							}
						} else {
							X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * _y;
							Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * _x;
							if(cells[_x][_y].baseY == 999) {
								if((boardMode == 5 || boardMode == 0)
								&& cells[_x][_y].caseLevel) {
									sprites.drawGrandchild(g, null, X, Y, 5, 7, 0, 0);
								}
								if(cells[_x][_y].tryLevel != 10) {
									sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[_x][_y].tryLevel);
								} else {
									sprites.drawAt(g, cells[_x][_y].charIndex, X, Y);
								}
							}
						}
						// A cell whose dirty flag is false is cleared in this pass. It launches a
						// flyer, flashes matching item icons, and is then either refilled or
						// turned into a stage special.
						if(cells[_x][_y].dirty == false) {
							cellsCleared = true;
							// tryLevel 12 to 17 are the specials placed by the stage rules below.
							if(cells[_x][_y].tryLevel >= 12 && cells[_x][_y].tryLevel < 18) {
								specialCleared = true;
							}
							// launch a flying block along a curve through three control points
							if(flyers[flyerIndex].active == false) {
								flyers[flyerIndex].active = true;
								flyers[flyerIndex].kind = cells[_x][_y].tryLevel;
								flyers[flyerIndex].sprite = sprites.createSprite(0, 0, 5, 10, 2, 0, -1, 0);
								flyers[flyerIndex].points[0][0] = X;
								flyers[flyerIndex].points[0][1] = Y;
								// Point 1 is the curve's low control point, at least 320 below the
								// top, on a random side of the start.
								flyers[flyerIndex].points[1][1] = 320 + Util.randomInt(320);
								if(Util.randomInt(2) == 0) {
									flyers[flyerIndex].points[1][0] = X - Util.randomInt(240);
									// Point 2 lies halfway between the start and point 1
									// horizontally. With X 100 and point 1 at 40, it is 40 + (100
									// - 40) / 2 = 70.
									flyers[flyerIndex].points[2][0] = flyers[flyerIndex].points[1][0] + ((flyers[flyerIndex].points[0][0] - flyers[flyerIndex].points[1][0])/2);
								} else {
									flyers[flyerIndex].points[1][0] = X + Util.randomInt(240);
									flyers[flyerIndex].points[2][0] = flyers[flyerIndex].points[0][0] + ((flyers[flyerIndex].points[1][0] - flyers[flyerIndex].points[0][0])/2);
								}
								// Point 2 is raised 106 above the start, so the block first arcs
								// upward before falling.
								flyers[flyerIndex].points[2][1] = flyers[flyerIndex].points[0][1] - 106;
								flyerIndex++;
								// flyerIndex wraps after 99, so slots are reused in order.
								if(flyerIndex > 99) {
									flyerIndex = 0;
								}
							}
							// tryLevel 18 to 23 match item slot values 1 to 6, which is tryLevel
							// minus 17.
							if(cells[_x][_y].tryLevel > 17 && cells[_x][_y].tryLevel < 24) {
								for(int i = 0; i < itemSlots.length; i++) {
									if(itemSlots[i] == (cells[_x][_y].tryLevel - 17)) {
										itemIcons[i].flashing = true;
										itemIcons[i].flashTime = System.currentTimeMillis();
									}
								}
							}
	                        board.itemOrder = itemSlots;
							// A special is placed once itemCounter reaches the stage threshold,
							// and at most twice per stage. Setting dirty keeps the cell instead of
							// refilling it, and itemCounter restarts from 0. Stage 2 needs 20 for
							// the first special and 30 for the second. Stages 5, 7 and 8 place
							// specials only when extraMode is 0.
							if(GameBase.stageIndex == 1) {
								if(board.itemCounter >= 20
								&& specialsPlaced < 2) {
									board.itemCounter = 0;
									cells[_x][_y].tryLevel = 12;
									cells[_x][_y].selected = false;
									cells[_x][_y].dirty = true;
									specialsPlaced++;
								} else {
		                            board.refill(_y, _x);
								}
							} else if(GameBase.stageIndex == 2) {
								if(specialsPlaced == 0
								&& board.itemCounter >= 20) {
									board.itemCounter = 0;
									cells[_x][_y].tryLevel = 13;
									cells[_x][_y].selected = false;
									cells[_x][_y].dirty = true;
									specialsPlaced++;
								} else {
									if(specialsPlaced == 1
									&& board.itemCounter >= 30) {
										board.itemCounter = 0;
										cells[_x][_y].tryLevel = 13;
										cells[_x][_y].selected = false;
										cells[_x][_y].dirty = true;
										specialsPlaced++;
									} else {
										board.refill(_y, _x);
									}
								}
							} else if(GameBase.stageIndex == 4) {
								if(board.itemCounter >= 30
								&& specialsPlaced < 2) {
									board.itemCounter = 0;
									cells[_x][_y].tryLevel = 14;
									cells[_x][_y].selected = false;
									cells[_x][_y].dirty = true;
									specialsPlaced++;
								} else {
			                        board.refill(_y, _x);
								}
							} else if(GameBase.stageIndex == 5 && extraMode == 0) {
								if(board.itemCounter >= 40
								&& specialsPlaced < 2) {
									board.itemCounter = 0;
									specialsPlaced++;
									cells[_x][_y].tryLevel = 15;
									cells[_x][_y].selected = false;
									cells[_x][_y].dirty = true;
								} else {
			                        board.refill(_y, _x);
								}
							} else if(GameBase.stageIndex == 7 && extraMode == 0) {
								if(board.itemCounter >= 50
								&& specialsPlaced < 2) {
									board.itemCounter = 0;
									cells[_x][_y].tryLevel = 16;
									cells[_x][_y].selected = false;
									cells[_x][_y].dirty = true;
									specialsPlaced++;
								} else {
			                        board.refill(_y, _x);
								}
							} else if(GameBase.stageIndex == 8 && extraMode == 0) {
								if(board.itemCounter >= 60
								&& specialsPlaced < 2) {
									board.itemCounter = 0;
									specialsPlaced++;
									cells[_x][_y].tryLevel = 17;
									cells[_x][_y].selected = false;
									cells[_x][_y].dirty = true;
								} else {
			                        board.refill(_y, _x);
								}
							} else {
                            	board.refill(_y, _x);
							}
							cells[_x][_y].caseLevel = false;
                        }
                        if(cells[_x][_y].dirty && cells[_x][_y].selected) {
							sprites.drawChild(g, null, X, Y, 5, 5, 0);
                        }
                    }
                }
				// redraw is never set here, so staticBoard is false after every pass. The static
				// branch runs for at most one frame after it is set.
				staticBoard = redraw;
				drawScorePopups(g);
				sprites.setClip(0, 0, 320, 400);
				// X and Y were reused for every cell above, so the cursor position has to be
				// computed again.
				X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * cursorColumn;
				Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * cursorRow;
				if(boardMode == 0) {
					if(cells[cursorRow][cursorColumn].selected == false
					&& cursorHidden == false) {
						sprites.drawAt(g, cursorSprite, X, Y);
					} else {
						sprites.drawChild(g, null, X, Y, 5, 5, 0);
					}
				} else if(boardMode == 5) {
					sprites.drawChild(g, null, X, Y, 5, 3, 1);
				}
				if(check == 1) {
					dropping = true;
				}
				// The drop moves from phase 1 to 2 only after a column has been compacted and no
				// column is pending.
				if(dropping == true && columnPending == false && pendingDrops == 0 && dropPhase == 1 && columnCompacted) {
					dropPhase = 2;
					dropping = false;
				}
				// The drawing position is read from points[3] after evaluate.
				for(int i = 0; i < flyers.length; i++) {
					if(flyers[i].active) {
						curve.evaluate(flyers[i].points, flyers[i].progress);
						// Flyers advance by speed until progress 50. After that they accelerate,
						// with boost rising by 1 per frame up to 11.
						if(flyers[i].progress < 50) {
							flyers[i].progress += flyers[i].speed;
						} else {
							if(flyers[i].boost < 11) {
								flyers[i].boost++;
							}
							flyers[i].progress += flyers[i].boost;
						}
						if(flyers[i].kind == 10) {
							sprites.drawAt(g, flyers[i].sprite, flyers[i].points[3][0], flyers[i].points[3][1]);
						} else {
	                        sprites.drawGrandchild(g, null, flyers[i].points[3][0], flyers[i].points[3][1], 5, 6, 0, flyers[i].kind);
						}
						// A flyer is freed once it passes y 330 or progress reaches 100. Its boost
						// is reset to speed so the slot starts slow on reuse.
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
            case 1: {
                setBoxByUseClip(0, true);
                drawFrame(g);
				sprites.drawChild(g, null, 0, 0, 11, 0, 2);
                break;
            }
            case 2: {
				setBoxByUseClip(0, true);
				drawFrame(g);
				if(lowerItemTimer > 0) {
					drawLowerItems(g);
					lowerItemTimer--;
				}
				sprites.useClipOverride = true;
				popupsActive = false;
				// popupsActive stays true while any popup is unfinished. scoreValues is indexed in
				// step with popups.
				for(int i = 0; i < popups.length; i++) {
					if(popups[i].finished == false) {
						popupsActive = true;
						popups[i].draw(g, 2, 3, 1, board.scoreValues[i], 1);
					}
				}
				sprites.useClipOverride = false;
				break;
           	}
			case 40: {
				setBoxByUseClip(0, true);
                drawFrame(g);
				sprites.drawChild(g, null, 0, 0, 8, 0, 0);
				break;
			}
			case 71: {
				setBoxByUseClip(0, true);
				sprites.drawChild(g, null, 0, 0, 10, 0, 1);
				switch(levelPage) {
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
				setBoxByUseClip(0, true);
				sprites.drawChild(g, null, 0, 0, 3, 1, 1);
				sprites.setClip(layout.scrollClip[1], layout.scrollClip[2], layout.scrollClip[3], layout.scrollClip[4]);
				sprites.drawChild(g, null, 0, 0 - scrollOffset, 3, 2, GameBase.stageIndex);
				// The scroll clip must be dropped before the overlay, or the overlay would be cut
				// to the scroll area.
				sprites.setClip(0, 0, 240, 320);
				sprites.drawChild(g, null, 0, 0, 3, 3, GameBase.stageIndex);
				drawLevelMarker(g, layout.markerPos[0][0], layout.markerPos[0][1]);
				break;
			}
			case 82: {
				setBoxByUseClip(0, true);
				sprites.drawChild(g, null, 0, 0, 2, 0, 0);
				sprites.drawAndAdvance(g, keyBuffer);
				break;
			}
			case 90: {
				int anyToken = 0;
				sprites.drawChild(g, null, 0, 0, 12, 1, 1);
				for(int i = 0; i < 4; i++) {
					if(runners[i].state == 0) {
						sprites.drawChild(g, null, runners[i].x, runners[i].y, 14, 1, runners[i].frame);
					} else if(runners[i].state == 1) {
						sprites.drawChild(g, null, runners[i].x, runners[i].y, 14, 1, runners[i].frame);
					} else {
						sprites.drawChild(g, null, 0, -15, 12, 5, i);
						if(runners[i].frame >= 2 && runners[i].frame != 5) {
							sprites.drawChild(g, null, 0, -15, 12, 7, i);
						} else {
							sprites.drawChild(g, null, 0, -15, 12, 6, i);
						}
						sprites.drawChild(g, null, runners[i].x, runners[i].y - 15, 14, 1, runners[i].frame);
					}
					// A runner's state falls back to 0 once its timer has run down.
					if(runners[i].timer > 0) {
						runners[i].timer--;
					} else {
						runners[i].state = 0;
					}
				}
				for(int i = 0; i < tokens.length; i++) {
					if(tokens[i].visible) {
						anyToken = 1;
						sprites.drawChild(g, null, tokens[i].x, tokens[i].y, 12, 3, tokens[i].frame);
					}
				}
				sprites.drawChild(g, null, 0, 0, 12, 1, 2);
				if(message != null && !Renderer.isFinished(message)) {
					sprites.drawAndAdvance(g, message);
				}
				drawCounters(g);
				if(anyToken == 0) {
					// This is integer division: score 2500 with scorePerStar 1000 gives 2 stars.
					// scorePerStar must not be 0, or the division throws ArithmeticException.
					starTarget = score / scorePerStar;
					screenState = 91;
				}
				break;
			}
			case 91: {
				sprites.drawChild(g, null, 0, 0, 12, 1, 1);
				for(int i = 0; i < 4; i++) {
					sprites.drawChild(g, null, runners[i].x, runners[i].y, 14, 1, runners[i].frame);
				}
				sprites.drawChild(g, null, 0, 0, 12, 1, 2);
				drawCounters(g);
				sprites.drawGrandchild(g, null, 0, 0, 12, 4, 0, 0);
				sprites.drawGrandchild(g, null, 0, 0, 12, 4, 0, 1);
				sprites.drawGrandchild(g, null, 0, 0, 12, 4, 0, 7);
				// One star is added every 21 frames: starDelay runs from 20 down to 0, and the 0
				// frame adds the star.
				if(starDelay == 0) {
					if(starsShown < starTarget) {
						starsShown++;
					}
					starDelay = 20;
				} else {
					starDelay--;
				}
				// Because the bound is inclusive, frames 2 through starsShown + 2 are drawn.
				for(int i = 0; i <= starsShown; i++) {
					sprites.drawGrandchild(g, null, 0, 0, 12, 4, 0, i+2);
				}
				break;
			}
			case 92: {
				sprites.drawChild(g, null, 0, 0, 12, 1, 1);
				for(int i = 0; i < 4; i++) {
					sprites.drawChild(g, null, runners[i].x, runners[i].y, 14, 1, runners[i].frame);
				}
				sprites.drawChild(g, null, 0, 0, 12, 1, 2);
				sprites.drawChild(g, null, 0, 0, 12, 0, 0);
				break;
			}
			case 93: {
				sprites.drawChild(g, null, 0, 0, 17, 0, 0);
				if(GameBase.stageIndex == 8) {
					sprites.drawChild(g, null, 0, 0, 17, 0, 2);
				}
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
				// The rank title rises 5 pixels per frame until its centre, resultPos[1] plus half
				// the text height, is above limit. Only then do the two delays run, and after them
				// the result panel shows. resultRank must be at least 1, since it indexes with
				// resultRank - 1.
				if(resultPos[1] + layout.textRect[resultRank - 1][7] / 2 < limit) {
					sprites.drawChild(g, null, resultPos[0], resultPos[1], 14, 1, resultRank - 1);
					if(resultDelays[0] > 0) {
						resultDelays[0]--;
					} else if(resultDelays[1] > 0) {
						resultDelays[1]--;
						sprites.drawChild(g, null, resultPos[0], resultPos[1], 17, 1, 0);
					} else if(resultType == 0) {
						if(GameBase.stageIndex < 8) {
							sprites.drawChild(g, null, 0, 0, 7, 0, 1);
							sprites.drawGrandchild(g, null, 0, 0, 7, 0, 3, resultRank - 1);
							sprites.drawGrandchild(g, null, 0, 0, 7, 1, 0, resultRank - 1);
							drawLevelMarker(g, layout.markerPos[3][0], layout.markerPos[3][1]);
						} else {
							sprites.drawChild(g, null, 0, 0, 11, 0, 0);
						}
					} else if(resultType == 2) {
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
			case 94: {
				setBoxByUseClip(0, true);
				drawFrame(g);
				for(int x = 0; x < cells[0].length; x++) {
					for(int y = 0; y < cells.length; y++) {
						int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * x;
						int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * y;
						// The two swapped cells move by the same offset in opposite directions, so
						// they pass each other.
						if(x == swapFromColumn && y == swapFromRow) {
							sprites.drawGrandchild(g, null, X+swapOffset[0], Y+swapOffset[1], 7, 1, 0, cells[y][x].tryLevel);
						} else if(x == swapToColumn && y == swapToRow) {
							sprites.drawGrandchild(g, null, X-swapOffset[0], Y-swapOffset[1], 7, 1, 0, cells[y][x].tryLevel);
						} else {
							sprites.drawGrandchild(g, null, X, Y, 7, 1, 0, cells[y][x].tryLevel);
						}
					}
				}
				break;
			}
			case 95: {
				setBoxByUseClip(0, true);
				drawSubScreen(g);
				break;
			}
			case 98: {
				setBoxByUseClip(0, true);
				drawTransition(g, false);
				// transitionStep 99 marks the end of the transition. Without returnToGame the
				// sequence finishes; otherwise play resumes in state 1 with no selection.
				if(transitionStep == 99) {
					transitionStep = 0;
					if(!returnToGame) {
						finishSequence();
						break;
					}
					selection = -1;
					screenState = 1;
				}
				break;
			}
			case 99: {
				setBoxByUseClip(0, true);
				int settled = 0;
				drawFrame(g);
				sprites.setClip(layout.boardClip[1], layout.boardClip[2], layout.boardClip[3], layout.boardClip[4]);
				for(int row = 0; row < cells.length; row++) {
					for(int col = 0; col < cells[0].length; col++) {
						int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * col;
						// Cells start raised by doCount and sink by ifFlag each frame. doCount is
						// clamped at 0 so they never draw below their grid row.
						int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * row - cells[row][col].doCount;
						if(cells[row][col].tryLevel != 10) {
							sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[row][col].tryLevel);
						} else {
							sprites.drawAt(g, cells[row][col].charIndex, X, Y);
						}
						if(cells[row][col].doCount > 0) {
							cells[row][col].doCount -= cells[row][col].ifFlag;
							if(cells[row][col].doCount < 0) {
								cells[row][col].doCount = 0;
								settled = 1;
							}
						} else {
							settled = 1;
						}
					}
				}
				sprites.setClip(0, 0, 320, 400);
				// settled is set as soon as any single cell has reached 0, and that returns the
				// screen to state 0.
				if(settled == 1) {
					screenState = 0;
				}
				break;
			}
			case 100: {
				setBoxByUseClip(0, true);
				GameBase.stageIndex = 0;
				drawFrame(g);
				if(screenPhase != 13) {
					// blinkCounter[0] counts frames and [1] is the phase length. [3] counts
					// finished on-off cycles and [2] is how many end the sequence. Each phase
					// lasts [1] + 2 frames, so [1] of 5 gives 7 frames.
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
					// stageIndex is forced to 0 on every frame of this state and left at -1 only
					// when the blinking ends.
					if(blinkCounter[3] >= blinkCounter[2]) {
						GameBase.stageIndex = -1;
						finishSequence();
						blinkCounter[3] = 0;
						blinkOn = false;
					}
				}
				break;
			}
			case 111: {
				setBoxByUseClip(0, true);
				drawFrame(g);
				for(int i = 0; i < cells[0].length; i++) {
					for(int j = 0; j < cells.length; j++) {
						int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * i;
						int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * j;
						if(cells[j][i].tryLevel != 10) {
							sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[j][i].tryLevel);
						} else {
							sprites.drawAt(g, cells[j][i].charIndex, X, Y);
						}
					}
				}
				// The three message parts appear 2200 ms after messageStart.
				if(System.currentTimeMillis() - messageStart > 2200) {
					for(int i = 0; i < 3; i++) {
						sprites.drawGrandchild(g, null, 0, 0, 7, 0, 0, i);
					}
				}
				drawLevelMarker(g, layout.markerPos[3][0], layout.markerPos[3][1]);
				sprites.drawAndAdvance(g, clearAnimation);
				break;
			}
			case 112: {
				setBoxByUseClip(0, true);
				// Stage 6 shows the runner and star scene here instead of the board.
				if(GameBase.stageIndex != 6) {
					drawFrame(g);
					for(int j = 0; j < cells[0].length; j++) {
						for(int i = 0; i < cells.length; i++) {
							int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * j;
							int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * i;
							if(cells[i][j].tryLevel != 10) {
								sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[i][j].tryLevel);
							} else {
								sprites.drawAt(g, cells[i][j].charIndex, X, Y);
							}
						}
					}
				} else {
					sprites.drawChild(g, null, 0, 0, 12, 1, 1);
					for(int i = 0; i < 4; i++) {
						sprites.drawChild(g, null, runners[i].x, runners[i].y, 14, 1, runners[i].frame);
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
				// Overlay frames 0 to 7 are drawn, except frame 3.
				for(int i = 0; i < 8; i++) {
					if(i != 3) {
						sprites.drawGrandchild(g, null, 0, 0, 8, 0, blockStyle, i);
					}
				}
				drawLevelMarker(g, layout.markerPos[4][0], layout.markerPos[4][1]);
				break;
			}
			case 113: {
				setBoxByUseClip(0, true);
				drawFrame(g);
				for(int i = 0; i < cells[0].length; i++) {
					for(int j = 0; j < cells.length; j++) {
						int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * i;
						int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * j;
						// Only cells with baseY 999 and tryLevel below 7 are drawn.
						if(cells[j][i].baseY == 999
						&& cells[j][i].tryLevel < 7) {
							sprites.drawGrandchild(g, null, X, Y, 7, 1, 0, cells[j][i].tryLevel);
						}
					}
				}
				sprites.drawChild(g, null, 0, 0, 8, 1, 2);
				sprites.drawGrandchild(g, null, 0, 0, 8, 1, 3, 0);
				sprites.drawGrandchild(g, null, 0, 0, 8, 1, 3, targetIndex+1);
				break;
			}
			case 115: {
				setBoxByUseClip(0, true);
				drawFrame(g);
				sprites.drawAndAdvance(g, introAnimation);
				sprites.drawChild(g, null, 0, 0, 5, 0, 1);
				sprites.drawGrandchild(g, null, layout.markerPos[1][0], layout.markerPos[1][1], 5, 2, 3, GameBase.stageIndex+1);
				break;
			}
			case 116: {
				setBoxByUseClip(0, true);
				drawFrame(g);
				sprites.drawGrandchild(g, null, slideX, 0, 15, 0, 0, 0);
				slideX += slideSpeed;
				// slideX climbs toward 0 and is clamped there. The timer digits show only after
				// slideRepeats has counted down to 0.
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
			case 117: {
				setBoxByUseClip(0, true);
				drawFrame(g);
				for(int i = 0; i < cells[0].length; i++) {
					for(int j = 0; j < cells.length; j++) {
						int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * i;
						int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * j;
						if(cells[j][i].baseY == 999
						&& cells[j][i].tryLevel < 7) {
							sprites.drawGrandchild(g, null, X, Y, 7, 1, 0, cells[j][i].tryLevel);
						}
					}
				}
				sprites.drawChild(g, null, 0, 0, 7, 3, 4);
				sprites.drawChild(g, null, 0, 0, 7, 3, 5 + GameBase.stageIndex);
				break;
			}
			case 118: {
				setBoxByUseClip(0, true);
				drawFrame(g);
				sprites.drawGrandchild(g, null, slideX, 0, 15, 0, 0, 0);
				break;
			}
			case 120: {
				setBoxByUseClip(0, true);
				drawFrame(g);
				for(int i = 0; i < cells[0].length; i++) {
					for(int j = 0; j < cells.length; j++) {
						int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * i;
						int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * j;
						sprites.drawGrandchild(g, null, X, Y, 5, 6, 0, cells[j][i].tryLevel);
					}
				}
				int X = layout.gridRect[1] + (layout.gridRect[3] + cellGap) * cursorColumn;
				int Y = layout.gridRect[2] + (layout.gridRect[4] + cellGap) * cursorRow;
				sprites.drawChild(g, null, X, Y, 5, 3, 1);
				break;
			}
			default:
				break;
		}
	}
}
