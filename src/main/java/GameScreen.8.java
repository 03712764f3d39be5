import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameBase implements Listener
{
    //SpriteSheets
    SpriteSheet sprites;
    boolean forceAdvance;

    Font font = Font.getFont(0, 0, 8);

    /**
     * Settles one column after a fall. Every target row must lie within 0..rows-1 or the array
     * write throws; all tiles in the column leave with their fall state cleared and the column
     * flagged as changed.
     */
    private void compactColumn(int col) {
        int count = 0;
        boolean[] marks = new boolean[super.board.rows];
        byte[] types = new byte[super.board.rows];

        int row;
        for(row = 0; row < types.length; ++row) {
            // 99 marks a row where no tile lands; such rows keep their current type and marked
            // flag.
            types[row] = 99;
        }

        // Collect the tiles that moved and place them at their target rows
        for(row = 0; row < super.board.rows; ++row) {
            if (super.tiles[row][col].fallDistance != 0) {
                int target;
                // A sourceRow of 999 means the tile is already in this column and simply drops
                // fallDistance rows. Otherwise its row is counted back from drops[col], e.g. drops
                // 3 and fallDistance 1 gives row 2.
                if (super.tiles[row][col].sourceRow == 999) {
                    target = row + super.tiles[row][col].fallDistance;
                    types[target] = super.tiles[row][col].type;
                    marks[target] = super.tiles[row][col].marked;
                } else {
                    target = super.board.drops[col] - super.tiles[row][col].fallDistance;
                    types[target] = super.tiles[row][col].type;
                    marks[target] = super.tiles[row][col].marked;
                }
            }
        }

        // Types are written only after every target is known, so a tile is not overwritten before
        // it has been read.
        for(row = 0; row < super.board.rows; ++row) {
            if (types[row] != 99) {
                super.tiles[row][col].type = types[row];
                super.tiles[row][col].marked = marks[row];
            }

            super.tiles[row][col].sourceRow = 999;
            super.tiles[row][col].fallDistance = 0;
            super.tiles[row][col].timer = 0;
            super.tiles[row][col].clearing = false;
            super.board.drops[col] = 0;
        }

        super.board.columnsChanged[col] = true;
    }

    /**
     * Sets state 111 once the current mode's goal is met. forceAdvance only counts when gameType
     * is 0, and it is cleared on every call, so it lasts for one check only.
     */
    private void checkGoal()
    {
        if(super.gameType == 0)
        {
            switch(GameBase.mode)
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
                    if(super.score >= 2500 || forceAdvance)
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
            switch(GameBase.mode)
            {
                case 0:
                    if(super.score >= super.targets[0])
                    {
                        super.state = 111;
                    }
                    break;

                case 1:
                    if(super.score >= super.targets[1])
                    {
                        super.state = 111;
                    }
                    break;

                case 2:
                    if(super.score >= super.targets[2])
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
        // Starts the text one full width left of the screen, e.g. a width of 60 gives -60.
        // textLimit is the 240 pixel screen width.
        super.textX = 0 - font.charsWidth(chars, 0, chars.length);
        super.textLimit = 240;
        // Puts the top of the text one line height above the bottom of the 320 pixel screen.
        super.textY = 320 - font.getHeight();
    }

    /**
     * The argument only picks the divisor table; the index is always GameBase.mode. With integer
     * division, a base of 1200 and a divisor of 4 give a scale of 300 and a limit of 900.
     */
    private void setScale(int mode)
    {
            switch (mode)
            {
                case 0:
                    super.scale = super.scaleBase / super.scaleDivisors[GameBase.mode];
                    break;
                default:
                    super.scale = super.scaleBase / super.digScaleDivisors[GameBase.mode];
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

        // Bubble sort that stops after a pass with no swaps. Equal values are never swapped, so
        // their order stays the same.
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

            // chainDepths is swapped along with the array so that each depth stays paired with its
            // value.
            int tChainDepth = super.chainDepths[i];
            super.chainDepths[i] = super.chainDepths[j];
            super.chainDepths[j] = tChainDepth;
        }
    }

    private void unloadSprites()
    {
        sprites.unload();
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
        // 14 by 18 blocks of 20 pixels cover 280 by 320 or more, so the clip trims them to the
        // screen. A block is filled where p and q have the same parity, which gives a
        // checkerboard.
        for (int p = 0; p < width_blocks; p++) {
            for (int q = 0; q < height_blocks; q++) {
                if ((q % 2 == 0 && p % 2 == 0)|| (q % 2 == 1 && p % 2 == 1)) {
                    g.fillRect(block_width * p - offset, block_height * q - offset, block_width, block_height);
                }
            }
        }
    }
}
