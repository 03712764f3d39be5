import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameBase implements Listener
{

    SpriteSheet sprites;

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    int[] indexBuffer;

    public void drawMenuText(Graphics g)
    {
        drawBackground(g);

        // Drawing assumes a 240x320 screen, so any clip left by drawBackground is reset before the
        // text is drawn.
        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 0);

        // The value after each label is drawn only when its row is not selected, or when it is
        // selected and the blink is in its visible phase. So the selected value flashes while the
        // others stay steady.
        g.drawString(firstLabel, 0, 0, Graphics.TOP | Graphics.LEFT);

        // The selected value is hidden while blinking
        if (menuIndex == 0 && !blinkHidden)
        {
            g.drawString("".concat(String.valueOf(String.valueOf(firstValue))), firstValueX, 0, Graphics.TOP | Graphics.LEFT);

        } else if (menuIndex != 0)
            {
            g.drawString("".concat(String.valueOf(String.valueOf(firstValue))), firstValueX, 0, Graphics.TOP | Graphics.LEFT);
            }

        g.drawString(secondLabel, 0, lineHeight, Graphics.TOP | Graphics.LEFT);

        if (menuIndex == 1 && !blinkHidden)
        {
            g.drawString("".concat(String.valueOf(String.valueOf(secondValue))), secondValueX, lineHeight, Graphics.TOP | Graphics.LEFT);

        } else if (menuIndex != 1)
            {
                g.drawString("".concat(String.valueOf(String.valueOf(secondValue))), secondValueX, lineHeight, Graphics.TOP | Graphics.LEFT);
            }

        // The colour set here carries over to the next label. Each colour is set before its
        // string, so reordering these steps would highlight the wrong row.
        if (menuIndex == 2)
        {
            g.setColor(255, 255, 0);

        } 

        // The four option rows are anchored to the bottom edge. For example, with lineHeight 20
        // they sit at y = 240, 260, 280 and 300.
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
 
    private void drawCounters(Graphics g)
    {
        String s = "";
        int length = 0;
        s = "".concat(String.valueOf(String.valueOf(leftScore)));
        length = s.length();
        // The score is left-padded with '-' to five characters so each digit keeps a fixed slot,
        // keeping the number right-aligned. For example, 42 becomes "---42" and is drawn in slots
        // 3 and 4.
        for (int pad = length; pad < 5; pad++)
        {
            s = "-".concat(String.valueOf(String.valueOf(s)));
        }

        byte digits[] = s.getBytes();
        for (int index = 0; index < digits.length; index++)
        {
            // Skip the '-' padding
            if (digits[index] < 48)
            {
                continue;
            }
            // ASCII '0' is 48, so this turns the character into the frame index 0-9.
            digits[index] -= 48;
            sprites.draw(g, null, layout.scoreDigitPos[0][index][0], layout.scoreDigitPos[0][index][1], 5, 2, 0, digits[index]);
        } 
   
        s = "";
        length = 0;
        s = "".concat(String.valueOf(String.valueOf(rightScore)));
        length = s.length();
        for (int pad = length; pad < 5; pad++)
        {
            s = "-".concat(String.valueOf(String.valueOf(s)));
        }

        digits = s.getBytes();
        for (int index = 0; index < digits.length; index++)
        {
            if (digits[index] < 48)
            {
                continue;
            }
            digits[index] -= 48;
            sprites.draw(g, null, layout.scoreDigitPos[1][index][0], layout.scoreDigitPos[1][index][1], 5, 2, 1, digits[index]);
        } 
   
        // Rising popups: [2] is the y position, [3] the remaining frames
        for(int i = 0; i < leftPopups.length; i ++)
        {
            if(leftPopups[i][3] > 0)
            {
                // The popup state is advanced inside the draw call. Each draw moves a popup up 4
                // pixels and uses one of its frames, so the speed depends on how often this runs.
                leftPopups[i][2] -= 4;
                leftPopups[i][3] --;
                sprites.draw(g, null, layout.popupPos[0][0][0], leftPopups[i][2], 5, 2, 0, 10);
                sprites.draw(g, null, layout.popupPos[0][1][0], leftPopups[i][2], 5, 2, 0, 1);
            }
        }

        for(int i = 0; i < rightPopups.length; i ++)
        {
            if(rightPopups[i][3] > 0)
            {
                rightPopups[i][2] -= 4;
                rightPopups[i][3] --;
                sprites.draw(g, null, layout.popupPos[1][0][0], rightPopups[i][2], 5, 2, 1, 10);
                sprites.draw(g, null, layout.popupPos[1][1][0], rightPopups[i][2], 5, 2, 1, 1);
            }
        }
    }

    private void drawLevelMarker(Graphics g, int x, int y)  
    {
        if (markerMode == 0)
        {
            sprites.draw(g, null, x, y, 5, 2, 3, currentLevel + 1);
        } 
    }

    private void drawNumber(Graphics g, int y, int value)
    {
        String s = "";
        // The value is clamped so at most four digits are drawn.
        if (value > 9999)
        {
            value = 9999;
        }
        s = "".concat(String.valueOf(String.valueOf(value)));
        int length = s.length();
        // numberPos[0] is the x of the rightmost digit and numberPos[2] the step between digits.
        // For example, 123 puts '3' at rightX, '2' at rightX - step and '1' at rightX - 2*step.
        int rightX = layout.numberPos[0];
        byte digits[] = s.getBytes();
        int offset = 0;
        // Digits are drawn right to left
        for (int index = digits.length - 1; index >= 0; index--)
        {
            digits[index] -= 48;
            sprites.draw(g, null, rightX - (offset * layout.numberPos[2]), y, 7, 4, 0, digits[index]);
            offset++;
        }
    }

    public void drawTitleScreen(Graphics g) 
    {
        sprites.draw(g, null, 0, 0, 0, 1, 0);
        drawLabels(g, sprites.groupNames[3], indexBuffer, false, layout.labelArea[1], layout.labelArea[2], layout.labelArea[4], 0xffffff);
    }
    
    public void drawMainMenu(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        sprites.draw(g, null, 0, 0, 0, 0, 0, 0);

        // menuHighlight swaps the colours. When false, the first line is red and the other two are
        // white; when true, it is the reverse.
        if (!menuHighlight)
        {
            sprites.draw(g, menuLines[0], menuPos[0], menuPos[1], 32, 1, 0xff0000, 0, 20);

        } else
            {
                sprites.draw(g, menuLines[0], menuPos[0], menuPos[1], 32, 1, 0xffffff, 0, 20);
            } 

        if (!menuHighlight)
        {
            sprites.draw(g, menuLines[1], menuPos[0], menuPos[1] + font.getHeight(), 32, 1, 0xffffff, 0, 20);
            sprites.draw(g, menuLines[2], menuPos[0], menuPos[1] + (font.getHeight() * 2), 32, 1, 0xffffff, 0, 20);

        } else
            {
                sprites.draw(g, menuLines[1], menuPos[0], menuPos[1] + font.getHeight(), 32, 1, 0xff0000, 0, 20);
                sprites.draw(g, menuLines[2], menuPos[0], menuPos[1] + (font.getHeight() * 2), 32, 1, 0xff0000, 0, 20);
            } 
    }

    public void drawHeader(Graphics g)
    {
        sprites.draw(g, null, 0, 0, 18, 0, 0);
    }

    public void drawOverlay(Graphics g) 
    {
        
    }

    private void drawLowerItems(Graphics g)
    {
        // The layout row is chosen by piece count, so itemSlots row 0 serves two pieces.
        int row = puzzle.pieces.length - 2;
        for (int index = 0; index < puzzle.pieces.length; index++)
        {
            int x = layout.itemSlots[row][index][0];
            int y = layout.itemSlots[row][index][1];
            // A slot state of -1 selects the frame variant 2 of the piece, any other state variant
            // 1.
            if (puzzle.slotState[index] == -1)
            {
                sprites.draw(g, null, x, y, 3, 2, puzzle.pieces[index]);

            } else
                {
                    sprites.draw(g, null, x, y, 3, 1, puzzle.pieces[index]);
                }
        } 
    }

    private void drawUpperItems(Graphics g)
    {
        // upperSlots row 0 serves three pieces. Element [0] also holds the marker position in
        // fields [2] and [3].
        int row = puzzle.pieces.length - 3;
        for (int index = 0; index < puzzle.pieces.length; index++)
        {
            int x = layout.upperSlots[row][index][0];
            int y = layout.upperSlots[row][index][1];
            sprites.draw(g, null, x, y, 2, puzzle.pieces[index] + 10, 0);
        } 
        
        int markerX = layout.upperSlots[row][0][2];
        int markerY = layout.upperSlots[row][0][3];
        // Level markers are split over two frame sets. For example, level 23 draws frame 3 of set
        // 2.
        if (currentLevel < 20)
        {
            sprites.draw(g, null, markerX, markerY, 8, 1, currentLevel);

        } else
            {
                sprites.draw(g, null, markerX, markerY, 8, 2, currentLevel - 20);
            } 
    }

    private void drawAvailableItems(Graphics g)
    {
        // The layout row comes from availablePieces, but the loop count comes from availableSlots,
        // so the two lengths must agree.
        int row = availablePieces.length - 2;
        for (int index = 0; index < availableSlots.length; index++)
        {
            int x = layout.itemSlots[row][index][0];
            int y = layout.itemSlots[row][index][1];

            if (!selectionActive)
            {
                sprites.draw(g, null, x, y, 3, 2, availablePieces[index]);

            } else
                {
                    sprites.draw(g, null, x, y, 3, 1, availablePieces[index]);
                }
        } 
    }

    public void drawCursor(Graphics g)
    {
        sprites.draw(g, null, 0, 0, 0, 0, 0);
        sprites.draw(g, null, 0, 0, 0, 2, 0);
        sprites.draw(g, null, cursorPos[0], cursorPos[1], 0, 3, 0);
    }

    private void drawTimerDigits(Graphics g)
    {
        int row = 0;
        row = puzzle.levelPieces[currentLevel].length;
        row -= 4;
        sprites.draw(g, null, 0, 0, 15, 5, 0);
        for (int index = 0; index < puzzle.levelPieces[currentLevel].length; index++)
        {
            sprites.draw(g, null, layout.iconPos[row][index][0], layout.iconPos[row][index][1], 2, puzzle.levelPieces[currentLevel][index], 0);
        } 

        String s = "";
        int length = 0;
        s = "".concat(String.valueOf(String.valueOf(levelTimes[currentLevel])));
        length = s.length();
        // Times are zero-padded to two digits. For example, 7 becomes "07" and is drawn as frames
        // 0 and 7.
        for (int pad = length; pad < 2; pad++)
        {
            s = "0".concat(String.valueOf(String.valueOf(s)));
        }

        // The same two digits are drawn next to every piece icon, and the byte array is reused
        // across icons.
        byte digits[] = s.getBytes();
        for (int index = 0; index < puzzle.levelPieces[currentLevel].length; index++)
        {
            for (int digit = 0; digit < digits.length; digit++)
            {
                // Convert from ASCII only once, on the first pass
                if (index == 0)
                {
                    digits[digit] -= 48;
                }
                sprites.draw(g, null, layout.countDigitPos[row][index][digit][0], layout.countDigitPos[row][index][digit][1], 15, 4, digits[digit]);
            } 
    
        }
    }

    private void drawItemCounts(Graphics g)
    {
        int row = 0;
        row = puzzle.levelPieces[currentLevel].length;
        row -= 4;
        sprites.draw(g, null, 0, 0, 15, 5, 1);
        for (int index = 0; index < puzzle.levelPieces[currentLevel].length; index++)
        {
            sprites.draw(g, null, layout.iconPos[row][index][0], layout.iconPos[row][index][1], 2, puzzle.levelPieces[currentLevel][index], 0);
        } 

        String s = "";
        for (int index = 0; index < puzzle.levelPieces[currentLevel].length; index++)
        {
            s = "".concat(String.valueOf(String.valueOf(itemCounts[index])));
            int length = s.length();
            for (int pad = length; pad < 2; pad++)
            {
                s = "0".concat(String.valueOf(String.valueOf(s)));
            }

            // Each count gets fresh bytes from getBytes, so here every pass converts from ASCII,
            // unlike the shared array in drawTimerDigits.
            byte digits[] = s.getBytes();
            for (int digit = 0; digit < digits.length; digit++)
            {
                digits[digit] -= 48;
                sprites.draw(g, null, layout.countDigitPos[row][index][digit][0], layout.countDigitPos[row][index][digit][1], 15, 4, digits[digit]);
            } 
        } 
    } 

    public void drawBackdrop(Graphics g)
    {
        sprites.draw(g, null, 0, 0, 13, 0, 0);
        sprites.draw(g, null, 0, 0, 13, 1, backdropFrame);
        sprites.draw(g, null, 0, 0, 13, 4, backdropFrame);

        // Only the scrolling layer is limited to scrollClip. The full screen clip must be restored
        // before the overlay is drawn.
        sprites.setClip(layout.scrollClip[1], layout.scrollClip[2], layout.scrollClip[3], layout.scrollClip[4]);

        sprites.draw(g, null, 0, 0 - scrollOffset, 13, 3, backdropFrame);
        sprites.setClip(0, 0, 240, 320);
        
        // The overlay is drawn last so that it sits above the scrolling layer.
        sprites.draw(g, null, 0, 0, 13, 0, overlayFrame);
    }
}
