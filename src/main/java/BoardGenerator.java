/*
 * Builds and runs a match-three board held as a Cell grid indexed [row][col], where blockType 99
 * marks an empty cell. fillBoard picks a pool of six types and plants two to four gapped runs. It
 * then fills every empty cell through resolveCell so that no line of three is formed, and
 * fillNextCell and refill supply later pieces. movePiece swaps a piece with a neighbour only when
 * wouldMatch finds a line of three for the piece or for the neighbour. It then calls checkMatches,
 * which records score popups through addEffect and clears runs through markMatch, and markMatch
 * gives each cleared cell a drop target via computeScore. The locked flag switches clearing to
 * marking only, and effectIndex, lines and changed carry results back to callers.
 */
import app.storage.Util;

// 棋盘生成、交换与匹配判定
public class BoardGenerator {
    public static final int STATE_EMPTY = 0;

    public static final int STATE_SELECTED = 1;

    public static final int STATE_SWAP = 2;

    public static final int STATE_CHAIN = 3;

    public boolean paused = false;

    // 棋盘相关变量

    /**
     * 棋盘列数
     */
    public int gridSize = 8;

    /**
     * 棋盘行数（用于边界检查）
     */
    public int gridLimit = 8;

    /**
     * 每列记录的下落序号
     */
    public byte[] pieceCounts = new byte[gridLimit];

    /**
     * Field initializers run in order before the constructor body, so this array and
     * columnsChanged take length 8 from the initial value of gridSize, as pieceCounts does from
     * gridLimit; the constructor does not resize any of them.
     */
    public boolean[] columnFlags = new boolean[gridSize];

    public boolean[] columnsChanged = new boolean[gridSize];

    public int stage = 1;
    /**
     * The grid is indexed grid[row][col]. A blockType of 99 means an empty cell, a baseY of 999
     * means the cell has no drop target yet, and live marks a cell still in play for matching and
     * effects.
     */
    private Cell[][] grid;
    String[] animalNames = {"fish", "rabbit", "sheep", "hawk", "duck", "wolf", "chicken", "horse",
            "deer", "snake", "bird", "lion", "cattle", "mouse", "bear", "monkey", "tiger",
            "penguin", "leopard", "hippo", "swan", "donkey", "turtle", "ostrich", "shark",
            "turkey", "dolphin", "whale", "crab", "lizard", "camel", "octopus", "loach",
            "llama", "squid", "zebra", "pigeon", "giraffe", "hooter", "koala"};
    /**
     * Ten candidate rows of six type slots, each slot starting at 99 (empty). fillBoard writes six
     * distinct types into row poolIndex, and fillNextCell draws from the same row.
     */
    private byte[][] typePool = { {99, 99, 99, 99, 99, 99}, {99, 99, 99, 99, 99, 99},
            {99, 99, 99, 99, 99, 99}, {99, 99, 99, 99, 99, 99}, {99, 99, 99, 99, 99, 99},
            {99, 99, 99, 99, 99, 99}, {99, 99, 99, 99, 99, 99}, {99, 99, 99, 99, 99, 99},
            {99, 99, 99, 99, 99, 99}, {99, 99, 99, 99, 99, 99},};
    /**
     * One byte per type number 0 to 33, written by applySpecials from the kinds that fillBoard
     * found in the pool.
     */
    private byte[] specialSlots = new byte[34];
    /**
     * Selects the typePool row; the constructor sets it to 0 and no method here changes it.
     */
    private int poolIndex = 0;
    /**
     * Row index into defaultTypes or alternateTypes when the constructor builds allowedTypes; the
     * constructor assigns the level argument and then 0, so the first row is the one read.
     */
    private int levelIndex = 0;
    /**
     * Keeps the level argument passed to the constructor.
     */
    private int initialLevel = 0;

    /**
     * 游戏生成器配置
     */
    public SpriteData config;

    /**
     * 当前填充列位置
     */
    public int cursorCol = 0;

    /**
     * 当前填充行位置
     */
    public int cursorRow = 0;

    /**
     * 发生改变标志
     */
    public boolean changed = false;

    /**
     * 效果计数
     */
    public int itemCounter;

    int spawnIndex;
    int fillIndex;

    /**
     * 移动计数
     */
    int moveCount;

    /**
     * 匹配计数
     */
    int lines;

    /**
     * 当前游戏级别
     */
    int level;

    /**
     * 保留数组
     */
    int[] reserve = new int[3];

    /**
     * 各类棋子的配额计数
     */
    int[][] quota = new int[4][1];

    /**
     * 奖励棋子表
     */
    int[] bonusTable;

    /**
     * 下落位置计算用的间距
     */
    public int cellGap;

    public byte[] randomBytes;

    /**
     * 进度
     */
    public int progress;

    /**
     * 最近一次匹配的方块类型
     */
    public int currentCat = -1;

    /**
     * 效果对象列表
     */
    public PlayerState[] effects = new PlayerState[40];

    /**
     * 下一个效果对象的序号
     */
    public byte effectIndex = 0;

    /**
     * When true, markMatch only sets marked on the run cells and addEffect records nothing; when
     * false, cells lose live, get a drop target, and effects are written.
     */
    boolean locked;
    int[] spare;
    boolean enabled;
    int[] scoreValues;
    int[] slotState = new int[7];
    int[] history;
    /**
     * The constructor fills this with 0 to 33 and then shuffles it.
     */
    int[] shuffleOrder = new int[34];
    /**
     * The constructor replaces this with a copy of one row of defaultTypes or alternateTypes,
     * chosen by mode.
     */
    int[] allowedTypes = new int[5];
    /**
     * The constructor permutes this with twenty random swaps.
     */
    int[] pieceOrder = {0, 1, 2, 3, 4, 5};

    /**
     * 生成模式
     */
    int mode;
    /**
     * Ten rows of type numbers selected by levelIndex, used when mode is 0; alternateTypes is used
     * for any other mode.
     */
    int[][] defaultTypes = { {0, 1, 2, 3}, {0, 1, 2, 3}, {2, 3, 4}, {2, 3, 4}, {2, 3, 4}, {3, 4, 5},
            {3, 4, 5}, {10, 3, 5}, {10, 4, 5}, {3, 4, 5}};
    int[][] alternateTypes = { {0, 2, 3, 4, 1}, {0, 2, 3, 4, 1, 5}, {0, 2, 3, 4, 1, 5, 10},
            {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4, 5}, {0, 2, 3, 4, 1, 5, 10}, {0, 1, 2, 3, 4, 5},
            {0, 10, 3, 4, 5}, {0, 10, 3, 4, 5}, {0, 1, 2, 3, 4, 5}};

    int threshold = 20;

    /**
     * 构造函数
     *
     * @param grid    格子数组
     * @param flags   未使用
     * @param level   关卡序号
     * @param config  配置
     * @param cellGap 下落位置计算用的间距
     * @param data    数据
     * @param restore 未使用
     */
    public BoardGenerator(Cell[][] grid, boolean[][] flags, int level, SpriteData config, int cellGap, byte[] data, boolean restore) {
        // The array is kept by reference, so every change this class makes to the board is visible
        // to the code that built it.
        this.grid = grid;

        // 设置格子尺寸
        this.gridSize = this.grid.length;
        // Both sizes come from grid.length, which is the row count; column bounds throughout the
        // class also use grid.length, so the board is treated as square.
        this.gridLimit = this.gridSize;

        this.levelIndex = level;
        this.poolIndex = 0;
        this.levelIndex = 0;
        this.initialLevel = level;
        this.config = config;
        this.cellGap = cellGap;
        this.randomBytes = data;

        this.itemCounter = 0;

        // Identity order 0 to 33 before shuffling; because the shuffle only swaps entries, the
        // array stays a permutation of these values.
        for (int i = 0; i < this.shuffleOrder.length; ++i) {
            this.shuffleOrder[i] = i;
        }

        // Every slot must hold an object before addEffect writes fields into it, so all 40 are
        // created here.
        this.effects = null;
        this.effects = new PlayerState[40];

        for (int i = 0; i < this.effects.length; ++i) {
            this.effects[i] = new PlayerState();
        }

        // Thirty-four passes of thirty-four swaps each, 1156 swaps in all; each swap exchanges
        // position j with a random position.
        for (int i = 0; i < this.shuffleOrder.length; ++i) {
            for (int j = 0; j < this.shuffleOrder.length; ++j) {
                int other = Util.randomInt(this.shuffleOrder.length);
                int temp = this.shuffleOrder[j];
                this.shuffleOrder[j] = this.shuffleOrder[other];
                this.shuffleOrder[other] = temp;
            }
        }

        // Twenty swaps of two random positions; when both draws hit the same position that swap
        // changes nothing, and the result is still a permutation of 0 to 5.
        for (int i = 0; i < 20; ++i) {
            int first = Util.randomInt(this.pieceOrder.length);
            int second = Util.randomInt(this.pieceOrder.length);
            int temp = this.pieceOrder[first];
            this.pieceOrder[first] = this.pieceOrder[second];
            this.pieceOrder[second] = temp;
        }

        // mode has no initializer and nothing earlier in the constructor sets it, so it holds its
        // default 0 here and the defaultTypes branch is taken; with levelIndex 0 that copies {0,
        // 1, 2, 3}.
        this.allowedTypes = null;
        if (this.mode == 0) {
            this.allowedTypes = new int[this.defaultTypes[this.levelIndex].length];
        } else {
            this.allowedTypes = new int[this.alternateTypes[this.levelIndex].length];
        }

        for (int i = 0; i < this.allowedTypes.length; ++i) {
            if (this.mode == 0) {
                this.allowedTypes[i] = this.defaultTypes[this.levelIndex][i];
            } else {
                this.allowedTypes[i] = this.alternateTypes[this.levelIndex][i];
            }
        }

        this.progress = 0;

        // Resets the four category counters that pickPiece fills toward 20, 12, 6 and 2.
        for (int i = 0; i < 4; ++i) {
            this.quota[i][0] = 0;
        }

    }

    /**
     * 填充棋盘方法
     *
     * @param level 游戏级别
     */
    public void fillBoard(int level) {
        // placing and filling act as loop flags, where 1 keeps the loop running and 0 ends it;
        // lastSlot is the index of the last written pool slot and starts before slot 0.
        int placing = 1;
        int filling = 1;
        int lastSlot = -1;
        // 记录池子里出现过的种类
        boolean[] kinds = new boolean[4];
        // Stored so that generatePiece can choose its probability table from this.level.
        this.level = level;

        // Draws type numbers until six distinct ones are written. The scan below rejects a
        // duplicate by comparing it against all six slots of the row, including slots still at 99.
        while (filling != 0) {
            int type = Util.randomInt(34);
            int slot;

            // 检查是否已存在
            for (slot = 0; slot < 6 && this.typePool[this.poolIndex][slot] != type; ++slot) {
            }

            // A slot count of 6 means no slot held this type. The kinds flags feed applySpecials:
            // index 0 is set for any type below 12, index 1 for type 12, and indexes 2 and 3 both
            // for type 13.
            if (slot >= 6) {
                lastSlot++;
                this.typePool[this.poolIndex][lastSlot] = (byte) type;
                if (type < 12) {
                    kinds[0] = true;
                }

                if (type == 12) {
                    kinds[1] = true;
                }

                if (type == 13) {
                    kinds[2] = true;
                }

                if (type == 13) {
                    kinds[3] = true;
                }
            }

            // Six writes take lastSlot from -1 to 5, which ends the loop.
            if (lastSlot >= 5) {
                filling = 0;
            }
        }

        this.applySpecials(kinds);
        // Sets the group count: a draw of 0 or 1 becomes 3, so the counts left are 2, 3 and 4. For
        // example, a draw of 1 yields three groups.
        int groups = Util.randomInt(5);
        if (groups < 2) {
            groups = 3;
        }

        // 放置若干组 X X _ X 形状的同色棋子
        for (int group = 0; group < groups; ++group) {
            // Retries random spots until all three cells needed are empty (99). Cells at row + 3
            // or col + 3 are read, so the draw is bounded by grid.length - 3.
            while (placing != 0) {
                int col = Util.randomInt(this.grid.length - 3);
                int row = Util.randomInt(this.grid.length - 3);
                int orientation = Util.randomInt(2);
                // The group type is always 0 to 3, from randomChoice.
                byte type = (byte) this.randomChoice();

                // Orientation 0 uses rows row, row + 1 and row + 3 of one column; otherwise it
                // uses columns col, col + 1 and col + 3 of one row. The cell at offset 2 is left
                // empty, so swapping it with the piece at offset 3 would line up three.
                if (orientation == 0) {
                    byte first = this.grid[row][col].blockType;
                    byte second = this.grid[row + 1][col].blockType;
                    byte fourth = this.grid[row + 3][col].blockType;
                    if (first == 99 && second == 99 && fourth == 99) {
                        placing = 0;
                    }

                    if (placing == 0) {
                        // Each cell is written and resolved before the next one, so resolveCell
                        // sees the cells already placed. A non-empty type is kept unless it would
                        // complete a line of three with its neighbours.
                        this.grid[row][col].blockType = type;
                        this.resolveCell(col, row);
                        this.grid[row + 1][col].blockType = type;
                        this.resolveCell(col, row + 1);
                        this.grid[row + 3][col].blockType = type;
                        this.resolveCell(col, row + 3);
                    }
                } else {
                    byte first = this.grid[row][col].blockType;
                    byte second = this.grid[row][col + 1].blockType;
                    byte fourth = this.grid[row][col + 3].blockType;

                    if (first == 99 && second == 99 && fourth == 99) {
                        placing = 0;
                    }

                    if (placing == 0) {
                        this.grid[row][col].blockType = type;
                        this.resolveCell(col, row);
                        this.grid[row][col + 1].blockType = type;
                        this.resolveCell(col + 1, row);
                        this.grid[row][col + 3].blockType = type;
                        this.resolveCell(col + 3, row);
                    }
                }
            }

            // Re-arms the flag so that the next group searches again.
            placing = 1;
        }

        // Every cell still empty gets a type from 0 to 3 that forms no line of three. The walk is
        // row-major, so each choice sees the cells already set above it and to its left.
        for (int row = 0; row < this.grid.length; ++row) {
            for (int col = 0; col < this.grid[0].length; ++col) {
                if (this.grid[row][col].blockType == 99) {
                    this.resolveCell(col, row);
                }
            }
        }

        // In mode 0, levels 1, 2, 4, 5, 7 and 8 overwrite one random cell with types 12, 13, 14,
        // 15, 16 and 17 in that order and flag it special; other levels and other modes add
        // nothing. This write bypasses resolveCell.
        int specialRow = Util.randomInt(this.grid.length);
        int specialCol = Util.randomInt(this.grid[0].length);
        if (this.mode == 0) {
            if (level == 1) {
                this.grid[specialRow][specialCol].blockType = 12;
                this.grid[specialRow][specialCol].special = true;
            } else if (level == 2) {
                this.grid[specialRow][specialCol].blockType = 13;
                this.grid[specialRow][specialCol].special = true;
            } else if (level == 4) {
                this.grid[specialRow][specialCol].blockType = 14;
                this.grid[specialRow][specialCol].special = true;
            } else if (level == 5) {
                this.grid[specialRow][specialCol].blockType = 15;
                this.grid[specialRow][specialCol].special = true;
            } else if (level == 7) {
                this.grid[specialRow][specialCol].blockType = 16;
                this.grid[specialRow][specialCol].special = true;
            } else if (level == 8) {
                this.grid[specialRow][specialCol].blockType = 17;
                this.grid[specialRow][specialCol].special = true;
            }
        }
    }

    /**
     * 移动棋子方法
     *
     * @param col       当前列
     * @param row       当前行
     * @param direction 移动方向（0上 1下 2左 3右）
     */
    public void movePiece(int col, int row, int direction) {
        // checkCol, checkRow and checkDirection start as the moving piece; if the first test fails
        // they are switched to the neighbour.
        int checkDirection = direction;
        int checkCol = col;
        int checkRow = row;
        this.moveCount = 0;
        // Directions are 0 up, 1 down, 2 left and 3 right. A move off the board returns before
        // anything changes. The right and bottom limits both use grid.length.
        if (direction == 0 && row <= 0) {
            return;
        }

        if (direction == 1 && row >= this.grid.length - 1) {
            return;
        }

        if (direction == 2 && col <= 0) {
            return;
        }

        if (direction == 3 && col >= this.grid.length - 1) {
            return;
        }

        // The first test asks whether the piece at (col, row) completes a line of three once
        // moved. effectIndex is reset after this test, so effects recorded by this move start at
        // slot 0.
        boolean matched = this.wouldMatch(checkCol, checkRow, checkDirection);
        this.effectIndex = 0;
        // The second test uses the neighbour moving the opposite way. For example, moving (3, 4)
        // up with no match checks (3, 3) moving down. The bound checks inside always pass here,
        // because the early returns already kept the neighbour on the board.
        if (!matched) {
            // 换成检查被交换的邻格反向移动
            if (direction == 0) {
                if (checkRow > 0) {
                    --checkRow;
                }
                checkDirection = 1;
            } else if (direction == 1) {
                if (checkRow < this.grid.length - 1) {
                    ++checkRow;
                }
                checkDirection = 0;
            } else if (direction == 2) {
                if (checkCol > 0) {
                    --checkCol;
                }
                checkDirection = 3;
            } else if (direction == 3) {
                if (checkCol < this.grid.length - 1) {
                    ++checkCol;
                }
                checkDirection = 2;
            }
            matched = this.wouldMatch(checkCol, checkRow, checkDirection);
        }

        // The swap happens only when a line will form; otherwise the board is left as it was and
        // nothing is recorded. Both swapped cells are checked afterwards, since either one may now
        // sit in a run.
        if (matched) {
            byte type = this.grid[row][col].blockType;
            if (direction == 0) {
                this.grid[row][col].blockType = this.grid[row - 1][col].blockType;
                this.grid[row - 1][col].blockType = type;
                this.checkMatches(col, row);
                this.checkMatches(col, row - 1);
            } else if (direction == 1) {
                this.grid[row][col].blockType = this.grid[row + 1][col].blockType;
                this.grid[row + 1][col].blockType = type;
                this.checkMatches(col, row);
                this.checkMatches(col, row + 1);
            } else if (direction == 2) {
                this.grid[row][col].blockType = this.grid[row][col - 1].blockType;
                this.grid[row][col - 1].blockType = type;
                this.checkMatches(col, row);
                this.checkMatches(col - 1, row);
            } else if (direction == 3) {
                this.grid[row][col].blockType = this.grid[row][col + 1].blockType;
                this.grid[row][col + 1].blockType = type;
                this.checkMatches(col, row);
                this.checkMatches(col + 1, row);
            }
        }

    }

    /**
     * 生成棋子方法
     *
     * @param col 列
     * @param row 行
     */
    public void refill(int col, int row) {
        // generatePiece can return 12 to 17 through bonus entries; those become type 0 here, while
        // other values, including 18 and above, are stored as returned. The cell is set live so
        // that checkMatches and addEffect treat it as in play.
        int type = this.generatePiece();
        if (type > 11 && type < 18) {
            type = 0;
        }

        this.grid[row][col].blockType = (byte) type;
        this.grid[row][col].live = true;
    }

    /**
     * 必要时把方块重新随机成 0-3 中不构成三连的类型
     *
     * @param col 列
     * @param row 行
     */
    public void resolveCell(int col, int row) {
        // Reads the types of the two cells on each side, then tests six patterns: the cell plus
        // the two above, the two below, the two left or the two right, plus one above with one
        // below, and one left with one right.
        int searching = 1;
        int type = this.grid[row][col].blockType;

        // 越界的邻格使用互不相同的占位值
        byte up = 91;
        byte down = 92;
        byte left = 93;
        byte right = 94;
        byte up2 = 95;
        byte down2 = 96;
        byte left2 = 97;
        byte right2 = 98;
        // Each *Match variable holds 0 when its pattern is found and 99 when it is not.
        int upMatch = 99;
        int downMatch = 99;
        int leftMatch = 99;
        int rightMatch = 99;
        int verticalMatch = 99;
        int horizontalMatch = 99;
        if (col > 0) {
            left = this.grid[row][col - 1].blockType;
            if (col > 1) {
                left2 = this.grid[row][col - 2].blockType;
            }
        }

        if (col < this.grid.length - 1) {
            right = this.grid[row][col + 1].blockType;
            if (col < this.grid.length - 2) {
                right2 = this.grid[row][col + 2].blockType;
            }
        }

        if (row > 0) {
            up = this.grid[row - 1][col].blockType;
            if (row > 1) {
                up2 = this.grid[row - 2][col].blockType;
            }
        }

        if (row < this.grid.length - 1) {
            down = this.grid[row + 1][col].blockType;
            if (row < this.grid.length - 2) {
                down2 = this.grid[row + 2][col].blockType;
            }
        }

        // For example, type 2 with up and up2 both 2 sets upMatch, and type 2 with left and right
        // both 2 sets horizontalMatch even when left2 differs.
        if (type == up && type == up2) {
            upMatch = 0;
        }

        if (type == down && type == down2) {
            downMatch = 0;
        }

        if (type == left && type == left2) {
            leftMatch = 0;
        }

        if (type == right && type == right2) {
            rightMatch = 0;
        }

        if (type == up && type == down) {
            verticalMatch = 0;
        }

        if (type == left && type == right) {
            horizontalMatch = 0;
        }

        // An empty cell (99) or any found pattern forces a reroll among 0 to 3. The reroll repeats
        // until a type hits none of the six patterns; otherwise the existing type is kept
        // unchanged.
        if (type == 99 || upMatch == 0 || downMatch == 0 || leftMatch == 0 || rightMatch == 0
                || verticalMatch == 0 || horizontalMatch == 0) {
            while (searching != 0) {
                int newUpMatch = 99;
                int newDownMatch = 99;
                int newLeftMatch = 99;
                int newRightMatch = 99;
                int newVerticalMatch = 99;
                int newHorizontalMatch = 99;
                type = Util.randomInt(4);
                if (type == up && type == up2) {
                    newUpMatch = 0;
                }

                if (type == down && type == down2) {
                    newDownMatch = 0;
                }

                if (type == left && type == left2) {
                    newLeftMatch = 0;
                }

                if (type == right && type == right2) {
                    newRightMatch = 0;
                }

                if (type == up && type == down) {
                    newVerticalMatch = 0;
                }

                if (type == left && type == right) {
                    newHorizontalMatch = 0;
                }

                if (newUpMatch != 0 && newDownMatch != 0 && newLeftMatch != 0 && newRightMatch != 0
                        && newVerticalMatch != 0 && newHorizontalMatch != 0) {
                    searching = 0;
                }
            }

            // Only the chosen type is written; the neighbouring cells are never changed here.
            this.grid[row][col].blockType = (byte) type;
        }

    }

    /**
     * 判断方块向指定方向移动后是否能构成三连
     *
     * @param col       列
     * @param row       行
     * @param direction 方向
     * @return 是否能构成三连
     */
    private boolean wouldMatch(int col, int row, int direction) {
        // Each placeholder value is distinct, so two neighbours that are both off the board never
        // count as a matching pair.
        byte straight1 = 91;
        byte straight2 = 92;
        byte before1 = 93;
        byte before2 = 94;
        byte after1 = 95;
        byte after2 = 96;
        byte around1 = 90;
        byte around2 = 89;
        // type is the moving piece, and every lookup below reads the cells around its destination,
        // not around (col, row).
        byte type = this.grid[row][col].blockType;
        // For direction 0 the destination is (col, row - 1). straight reads rows row - 2 and row -
        // 3 of the same column, before reads the two cells left of the destination, after reads
        // the two cells right of it, and around reads one cell on each side. The other directions
        // mirror this layout.
        if (direction == 0) {
            // row > 2 keeps row - 3 on the board.
            if (row > 2) {
                straight1 = this.grid[row - 2][col].blockType;
                straight2 = this.grid[row - 3][col].blockType;
            }

            if (row > 0) {
                if (col >= 2) {
                    before1 = this.grid[row - 1][col - 1].blockType;
                    before2 = this.grid[row - 1][col - 2].blockType;
                }

                // col <= grid.length - 3 keeps col + 2 on the board.
                if (col <= this.grid.length - 3) {
                    after1 = this.grid[row - 1][col + 1].blockType;
                    after2 = this.grid[row - 1][col + 2].blockType;
                }

                if (col > 0) {
                    around1 = this.grid[row - 1][col - 1].blockType;
                }

                if (col < this.grid.length - 1) {
                    around2 = this.grid[row - 1][col + 1].blockType;
                }
            }
        } else if (direction == 1) {
            if (row < this.grid.length - 3) {
                straight1 = this.grid[row + 2][col].blockType;
                straight2 = this.grid[row + 3][col].blockType;
            }

            if (row < this.grid.length - 1) {
                if (col >= 2) {
                    before1 = this.grid[row + 1][col - 1].blockType;
                    before2 = this.grid[row + 1][col - 2].blockType;
                }

                if (col <= this.grid.length - 3) {
                    after1 = this.grid[row + 1][col + 1].blockType;
                    after2 = this.grid[row + 1][col + 2].blockType;
                }

                if (col > 0) {
                    around1 = this.grid[row + 1][col - 1].blockType;
                }

                if (col < this.grid.length - 1) {
                    around2 = this.grid[row + 1][col + 1].blockType;
                }
            }
        } else if (direction == 2) {
            if (col > 2) {
                straight1 = this.grid[row][col - 2].blockType;
                straight2 = this.grid[row][col - 3].blockType;
            }

            if (col > 0) {
                if (row >= 2) {
                    before1 = this.grid[row - 1][col - 1].blockType;
                    before2 = this.grid[row - 2][col - 1].blockType;
                }

                if (row <= this.grid.length - 3) {
                    after1 = this.grid[row + 1][col - 1].blockType;
                    after2 = this.grid[row + 2][col - 1].blockType;
                }

                if (row > 0) {
                    around1 = this.grid[row - 1][col - 1].blockType;
                }

                if (row < this.grid.length - 1) {
                    around2 = this.grid[row + 1][col - 1].blockType;
                }
            }
        } else if (direction == 3) {
            if (col < this.grid.length - 3) {
                straight1 = this.grid[row][col + 2].blockType;
                straight2 = this.grid[row][col + 3].blockType;
            }

            if (col < this.grid.length - 1) {
                if (row >= 2) {
                    before1 = this.grid[row - 1][col + 1].blockType;
                    before2 = this.grid[row - 2][col + 1].blockType;
                }

                if (row <= this.grid.length - 3) {
                    after1 = this.grid[row + 1][col + 1].blockType;
                    after2 = this.grid[row + 2][col + 1].blockType;
                }

                if (row > 0) {
                    around1 = this.grid[row - 1][col + 1].blockType;
                }

                if (row < this.grid.length - 1) {
                    around2 = this.grid[row + 1][col + 1].blockType;
                }
            }
        }

        // 判定
        int straightMatch = 99;
        int beforeMatch = 99;
        int afterMatch = 99;
        int aroundMatch = 99;
        if (type == straight1 && type == straight2) {
            straightMatch = 0;
        }

        if (type == before1 && type == before2) {
            beforeMatch = 0;
        }

        if (type == after1 && type == after2) {
            afterMatch = 0;
        }

        if (type == around1 && type == around2) {
            aroundMatch = 0;
        }

        // Any one of the four pairs matching the moving type is enough. For example, moving type 3
        // up from (4, 5) with the cells (3, 4) and (5, 4) both 3 sets aroundMatch, so the result
        // is true.
        if (straightMatch != 0 && beforeMatch != 0 && afterMatch != 0 && aroundMatch != 0) {
            return false;
        }

        return true;
    }

    /**
     * 检查匹配后的处理
     *
     * @param col 列
     * @param row 行
     */
    public void checkMatches(int col, int row) {
        // 获取当前方块
        byte type = this.grid[row][col].blockType;
        // These are the run lengths of the same type beside (col, row), not counting the cell
        // itself.
        int right = 0;
        int left = 0;
        int up = 0;
        int down = 0;
        // 检查方向
        for (int dir = 0; dir < 4; ++dir) {
            // 检查距离限制
            for (int dist = 1; dist <= this.gridLimit; ++dist) {
                // A cell that is not live scans nothing, so all four counts stay 0 and nothing
                // below fires.
                if (this.grid[row][col].live) {
                    switch (dir) {
                        case 0:
                            if (row - dist >= 0) {
                                if (type == this.grid[row - dist][col].blockType) {
                                    ++up;
                                } else {
                                    // Setting dist past gridLimit ends the inner loop at the first
                                    // cell of another type or at the board edge.
                                    dist = this.gridLimit + 1;
                                }
                            } else {
                                dist = this.gridLimit + 1;
                            }
                            break;
                        case 1:
                            if (row + dist <= this.gridLimit - 1) {
                                if (type == this.grid[row + dist][col].blockType) {
                                    ++down;
                                } else {
                                    dist = this.gridLimit + 1;
                                }
                            } else {
                                dist = this.gridLimit + 1;
                            }
                            break;
                        case 2:
                            if (col - dist >= 0) {
                                if (type == this.grid[row][col - dist].blockType) {
                                    ++left;
                                } else {
                                    dist = this.gridLimit + 1;
                                }
                            } else {
                                dist = this.gridLimit + 1;
                            }
                            break;
                        case 3:
                            if (col + dist <= this.gridSize - 1) {
                                if (type == this.grid[row][col + dist].blockType) {
                                    ++right;
                                } else {
                                    dist = this.gridLimit + 1;
                                }
                            } else {
                                dist = this.gridLimit + 1;
                            }
                    }
                }
            }
        }

        // 上下匹配
        if (up + down >= 4) {
            // All three branches apply one rule: the effect goes one cell toward the longer side,
            // or onto the cell itself on a tie, with value 50 + 100 * (total - 2). For example, up
            // 2 and down 1 give a total of 3, value 150, placed at row - 1. A total below 2
            // records nothing.
            if (up > down) {
                this.addEffect(col, row - 1, 50 + 100 * (up + down - 2));
            } else if (up < down) {
                this.addEffect(col, row + 1, 50 + 100 * (up + down - 2));
            } else {
                this.addEffect(col, row, 50 + 100 * (up + down - 2));
            }
        } else if (up + down == 3) {
            if (up > down) {
                this.addEffect(col, row - 1, 50 + 100 * (up + down - 2));
            } else if (up < down) {
                this.addEffect(col, row + 1, 50 + 100 * (up + down - 2));
            } else {
                this.addEffect(col, row, 50 + 100 * (up + down - 2));
            }
        } else if (up + down >= 2) {
            if (up > down) {
                this.addEffect(col, row - 1, 50 + 100 * (up + down - 2));
            } else if (up < down) {
                this.addEffect(col, row + 1, 50 + 100 * (up + down - 2));
            } else {
                this.addEffect(col, row, 50 + 100 * (up + down - 2));
            }
        }

        // 左右匹配
        if (left + right >= 4) {
            // The same rule applies across the row: left 0 and right 2 give value 50 at col + 1,
            // and left 2 and right 2 give value 250 on the cell itself.
            if (left > right) {
                this.addEffect(col - 1, row, 50 + 100 * (left + right - 2));
            } else if (left < right) {
                this.addEffect(col + 1, row, 50 + 100 * (left + right - 2));
            } else {
                this.addEffect(col, row, 50 + 100 * (left + right - 2));
            }
        } else if (left + right == 3) {
            if (left > right) {
                this.addEffect(col - 1, row, 50 + 100 * (left + right - 2));
            } else if (left < right) {
                this.addEffect(col + 1, row, 50 + 100 * (left + right - 2));
            } else {
                this.addEffect(col, row, 50 + 100 * (left + right - 2));
            }
        } else if (left + right >= 2) {
            if (left > right) {
                this.addEffect(col - 1, row, 50 + 100 * (left + right - 2));
            } else if (left < right) {
                this.addEffect(col + 1, row, 50 + 100 * (left + right - 2));
            } else {
                this.addEffect(col, row, 50 + 100 * (left + right - 2));
            }
        }

        int[] axes = new int[2];
        // markMatch clears a side only when that side holds at least two matches. With the cell
        // between single matches, such as up 1 and down 1, the effect above is recorded but this
        // call clears no cells.
        if (up >= 2) {
            axes[0] = 1;
            this.markMatch(col, row, 0, type);
        }

        if (down >= 2) {
            axes[0] = 1;
            this.markMatch(col, row, 1, type);
        }

        if (left >= 2) {
            axes[1] = 1;
            this.markMatch(col, row, 2, type);
        }

        if (right >= 2) {
            axes[1] = 1;
            this.markMatch(col, row, 3, type);
        }

    }

    /**
     * 标记匹配方块
     *
     * @param col       列
     * @param row       行
     * @param direction 方向
     * @param type      方块类型
     */
    private void markMatch(int col, int row, int direction, int type) {
        int[] axes = new int[2];
        // When unlocked, cleared cells get a drop target through computeScore and lose their
        // live flag. When locked, cells are only flagged as marked and get no target.
        if (!this.locked) {
            // The origin gets its target before the run cells; its own live flag is cleared
            // last, below.
            this.computeScore(col, row);
        }

        switch (direction) {
            case 0:
                // Walks away from the origin and stops at the first cell of another type or at the
                // board edge. Each matching cell is cleared or marked as it is reached, so cells
                // nearer the origin get their drop target first.
                for (int dist = 1; dist <= this.gridLimit && row - dist >= 0; ++dist) {
                    if (this.grid[row - dist][col].blockType != type) {
                        break;
                    }

                    if (!this.locked) {
                        axes[0] = 1;
                        if (this.grid[row - dist][col].live) {
                            this.grid[row - dist][col].live = false;
                        }

                        this.computeScore(col, row - dist);
                    } else {
                        this.grid[row - dist][col].marked = true;
                    }
                }
                break;
            case 1:
                for (int dist = 1; dist <= this.gridLimit && row + dist <= this.gridLimit - 1; ++dist) {
                    if (this.grid[row + dist][col].blockType != type) {
                        break;
                    }

                    if (!this.locked) {
                        axes[0] = 1;
                        // Only this downward case calls onCellMatched, whose body is empty.
                        this.onCellMatched(col, row + dist);
                        if (this.grid[row + dist][col].live) {
                            this.grid[row + dist][col].live = false;
                        }

                        this.computeScore(col, row + dist);
                    } else {
                        this.grid[row + dist][col].marked = true;
                    }
                }
                break;
            case 2:
                // The sideways walks are bounded by gridSize and the vertical walks by gridLimit;
                // both equal grid.length after construction.
                for (int dist = 1; dist <= this.gridSize && col - dist >= 0; ++dist) {
                    if (this.grid[row][col - dist].blockType != type) {
                        break;
                    }

                    if (!this.locked) {
                        axes[1] = 1;
                        if (this.grid[row][col - dist].live) {
                            this.grid[row][col - dist].live = false;
                        }

                        this.computeScore(col - dist, row);
                    } else {
                        this.grid[row][col - dist].marked = true;
                    }
                }
                break;
            case 3:
                for (int dist = 1; dist <= this.gridSize && col + dist <= this.gridSize - 1; ++dist) {
                    if (this.grid[row][col + dist].blockType != type) {
                        break;
                    }

                    if (!this.locked) {
                        axes[1] = 1;
                        if (this.grid[row][col + dist].live) {
                            this.grid[row][col + dist].live = false;
                        }

                        this.computeScore(col + dist, row);
                    } else {
                        this.grid[row][col + dist].marked = true;
                    }
                }
                break;
            default:
                break;
        }

        // currentCat takes the type of the origin. Nothing here changes the origin's blockType, so
        // this is the type that was matched.
        if (this.currentCat != this.grid[row][col].blockType) {
            this.currentCat = this.grid[row][col].blockType;
        }

        if (!this.locked) {
            this.grid[row][col].live = false;
        } else {
            this.grid[row][col].marked = true;
        }

    }

    // 计算被消除方块的下落目标位置与序号
    private void computeScore(int col, int row) {
        // order starts at 1 for this cell, and the count below adds one for each other cell in the
        // column that already holds a target.
        byte order = 1;
        // 999 marks a cell that has no drop target yet. Each cell is handled only once, because
        // baseY is overwritten with the target below.
        if (this.grid[row][col].baseY == 999) {
            // 统计本列其余未消除的方块
            for (int r = 0; r < this.gridLimit; ++r) {
                if (row != r && this.grid[r][col].baseY != 999) {
                    ++order;
                }
            }

            // Every cell above this one that still has no target has its dropOrder raised by one,
            // so a waiting cell gains one step for each cell below it that is given a target
            // first.
            for (int r = row - 1; r >= 0; --r) {
                if (this.grid[r][col].baseY == 999) {
                    this.grid[r][col].dropOrder++;
                }
            }

            // Drop target is gridRect[2] minus one step of (gridRect[4] + cellGap) per order. For
            // example, with gridRect[2] = 400, gridRect[4] = 40, cellGap = 5 and order 3, the
            // target is 400 - 45 * 3 = 265.
            int target = this.config.gridRect[2] - (this.config.gridRect[4] + this.cellGap) * order;
            this.grid[row][col].baseY = target;
            this.grid[row][col].dropOrder = order;
            // pieceCounts keeps the most recent order assigned in this column.
            this.pieceCounts[col] = order;
        }

    }

    /**
     * 填充下一个单元格
     */
    public void fillNextCell() {
        // Handles one cell per call and advances a row-major cursor; after the last cell it wraps
        // to (0, 0), so repeated calls sweep the board again and again. Cells that are already
        // filled are skipped but still advance the cursor.
        if (this.grid[this.cursorRow][this.cursorCol].blockType == 99) {
            // Picks any of the six slots of the current pool row; resolveCell then rerolls among 0
            // to 3 only if the pick is empty or would complete a line of three.
            byte slot = (byte) Util.randomInt(this.typePool[this.poolIndex].length);
            this.grid[this.cursorRow][this.cursorCol].blockType = this.typePool[this.poolIndex][slot];
            this.resolveCell(this.cursorCol, this.cursorRow);
        }

        ++this.cursorCol;
        if (this.cursorCol > this.grid.length - 1) {
            this.cursorCol = 0;
            ++this.cursorRow;
            if (this.cursorRow > this.grid.length - 1) {
                this.cursorRow = 0;
            }
        }

    }

    // 空实现
    private void onCellMatched(int col, int row) {
    }

    /**
     * 记录一个消除效果
     *
     * @param col   列
     * @param row   行
     * @param value 效果值
     */
    private void addEffect(int col, int row, int value) {
        // Nothing is counted while locked or when the target cell is not live. Because
        // checkMatches places the effect one cell toward the longer run, the target can be a
        // neighbour rather than the cell that was checked.
        if (!this.locked && this.grid[row][col].live) {
            ++this.lines;
            this.changed = true;
            // lines and changed are already updated at this point. An effect entry is written
            // only when the cell holds a type below 99.
            if (this.grid[row][col].blockType < 99) {
                // Entries reuse the PlayerState objects made in the constructor, so no objects are
                // allocated per match.
                this.effects[this.effectIndex].row = row;
                this.effects[this.effectIndex].column = col;
                this.effects[this.effectIndex].ticks = 10;
                this.effects[this.effectIndex].offsetY = 0;
                this.effects[this.effectIndex].points = value;
                this.effects[this.effectIndex].blockType = this.grid[row][col].blockType;
                this.effects[this.effectIndex].scoreTick = 1;
                ++this.itemCounter;
                // effectIndex stops at the last slot, so once all 40 entries are used each further
                // effect overwrites slot 39 until movePiece resets the index.
                if (this.effectIndex < this.effects.length - 1) {
                    ++this.effectIndex;
                }
            }

        }
    }

    /**
     * 检查所有格子
     */
    public void checkAllCells() {
        // changed is cleared first, so afterwards it shows whether this sweep counted any effect.
        // The sweep covers columns 0 to 5 and rows 0 to 5 only.
        this.changed = false;

        for (int col = 0; col < 6; ++col) {
            for (int row = 0; row < 6; ++row) {
                this.checkMatches(col, row);
            }
        }

    }

    /**
     * 应用特殊效果
     *
     * @param kinds 池子中出现的种类标志
     */
    private void applySpecials(boolean[] kinds) {
        // Later flags overwrite earlier ones: with kinds 0 and 1 both set, every slot becomes 1
        // except slots 3 and 6, which become 2. Slots not written keep whatever value an earlier
        // call left.
        if (kinds[0]) {
            for (int i = 0; i < this.specialSlots.length; ++i) {
                this.specialSlots[i] = 1;
            }
        }

        if (kinds[1]) {
            this.specialSlots[3] = 2;
            this.specialSlots[6] = 2;
        }

        if (kinds[2]) {
            this.specialSlots[2] = 3;
        }

        if (kinds[3]) {
            this.specialSlots[5] = 4;
        }

    }

    /**
     * 随机选择
     *
     * @return 0-3 之间的随机数
     */
    private int randomChoice() {
        return Util.randomInt(4);
    }

    /**
     * 按配额选择棋子类型
     *
     * @param preferred 优先的类型
     * @return 选出的类型
     */
    private int pickPiece(int preferred) {
        // Four counters share one cycle of 40 picks: category 0 (types 0 to 3) up to 20, type 4 up
        // to 12, type 5 up to 6 and type 6 up to 2. The preferred category is used while it has
        // room; otherwise the first other category with room is used, in the order each branch
        // lists.
        int choice = 0;
        // When preferred is below 4, category 0 returns preferred itself; when another preference
        // falls back to category 0, Util.randomInt(4) is drawn instead. For example, preferred 2
        // with counter 0 at 20 and counter 1 at 5 returns 4 and raises counter 1 to 6.
        if (preferred < 4) {
            if (this.quota[0][0] < 20) {
                this.quota[0][0]++;
                choice = preferred;
            } else if (this.quota[1][0] < 12) {
                this.quota[1][0]++;
                choice = 4;
            } else if (this.quota[2][0] < 6) {
                this.quota[2][0]++;
                choice = 5;
            } else if (this.quota[3][0] < 2) {
                this.quota[3][0]++;
                choice = 6;
            }
        } else if (preferred == 4) {
            if (this.quota[1][0] < 12) {
                this.quota[1][0]++;
                choice = 4;
            } else if (this.quota[0][0] < 20) {
                this.quota[0][0]++;
                choice = Util.randomInt(4);
            } else if (this.quota[2][0] < 6) {
                this.quota[2][0]++;
                choice = 5;
            } else if (this.quota[3][0] < 2) {
                this.quota[3][0]++;
                choice = 6;
            }
        } else if (preferred == 5) {
            if (this.quota[2][0] < 6) {
                this.quota[2][0]++;
                choice = 5;
            } else if (this.quota[0][0] < 20) {
                this.quota[0][0]++;
                choice = Util.randomInt(4);
            } else if (this.quota[1][0] < 12) {
                this.quota[1][0]++;
                choice = 4;
            } else if (this.quota[3][0] < 2) {
                this.quota[3][0]++;
                choice = 6;
            }
        } else if (preferred == 6) {
            if (this.quota[3][0] < 2) {
                this.quota[3][0]++;
                choice = 6;
            } else if (this.quota[0][0] < 20) {
                this.quota[0][0]++;
                choice = Util.randomInt(4);
            } else if (this.quota[1][0] < 12) {
                this.quota[1][0]++;
                choice = 4;
            } else if (this.quota[2][0] < 6) {
                this.quota[2][0]++;
                choice = 5;
            }
        }

        // Once all four counters are full, the cycle restarts, so every call starts with some
        // category that has room and any preferred value from 0 to 6 gets a type. A preferred
        // value above 6 matches no branch and returns 0 without counting.
        if (this.quota[0][0] >= 20 && this.quota[1][0] >= 12 && this.quota[2][0] >= 6
                && this.quota[3][0] >= 2) {
            for (int i = 0; i < 4; ++i) {
                this.quota[i][0] = 0;
            }
        }

        return choice;
    }

    // 按模式和级别的概率生成下一个棋子类型
    private int generatePiece() {
        // A roll picks a band in the table for this.mode and this.level. Each band maps to a fixed
        // type, and roll values outside the bands go to the bonus branch. A level with no table
        // here, such as level 6 in mode 0, returns 0.
        int roll = 0;
        int slot = 0;
        int type = 0;
        if (this.mode == 0) {
            roll = Util.randomInt(100);
            if (this.level < 2) {
                // Four bands of width 25 give types 0 to 3 in turn; for example, roll 60 falls in
                // the band 50 to 74 and returns type 2.
                if (roll < 25) {
                    type = 0;
                } else if (roll >= 25 && roll < 50) {
                    type = 1;
                } else if (roll >= 50 && roll < 75) {
                    type = 2;
                } else if (roll >= 75 && roll <= 100) {
                    type = 3;
                } else {
                    type = Util.randomInt(4);
                }
            } else if (this.level == 2) {
                // Rolls up to 80 alternate between types 2 and 3 in bands of 20, and roll 80
                // itself still gives type 3; rolls above 80 give type 4.
                if (roll < 20) {
                    type = 2;
                } else if (roll >= 20 && roll < 40) {
                    type = 3;
                } else if (roll >= 40 && roll < 60) {
                    type = 2;
                } else if (roll >= 60 && roll <= 80) {
                    type = 3;
                } else {
                    type = 4;
                }
            } else if (this.level == 3 || this.level == 4) {
                // Bands of 16 give types 2, 3, 2, 3 and 4 for rolls below 80; rolls of 80 and
                // above go to the bonus branch.
                if (roll < 16) {
                    type = 2;
                } else if (roll >= 16 && roll < 32) {
                    type = 3;
                } else if (roll >= 32 && roll < 48) {
                    type = 2;
                } else if (roll >= 48 && roll < 64) {
                    type = 3;
                } else if (roll >= 64 && roll < 80) {
                    type = 4;
                } else {
                    // In the bonus branch one of four bonusTable entries is read. An entry of 0
                    // gives a random type from Util.randomInt(5), and any other value v gives type
                    // v + 17; for example, an entry of 2 gives type 19.
                    slot = Util.randomInt(4);
                    if (this.bonusTable[slot] == 0) {
                        type = Util.randomInt(5);
                    } else {
                        type = this.bonusTable[slot] + 17;
                    }
                }
            } else if (this.level == 5) {
                // Bands of 15 give types 3, 4, 3, 4 and 5 for rolls up to 74; rolls of 75 and
                // above go to the bonus branch.
                if (roll < 15) {
                    type = 3;
                } else if (roll >= 15 && roll < 30) {
                    type = 4;
                } else if (roll >= 30 && roll < 45) {
                    type = 3;
                } else if (roll >= 45 && roll < 60) {
                    type = 4;
                } else if (roll >= 60 && roll < 75) {
                    type = 5;
                } else {
                    slot = Util.randomInt(4);
                    if (this.bonusTable[slot] == 0) {
                        type = Util.randomInt(5);
                    } else {
                        type = this.bonusTable[slot] + 17;
                    }
                }
            } else if (this.level == 7) {
                // Rolls below 30 give type 10, rolls from 30 to 59 give type 3 here and type 4 at
                // level 8, rolls from 60 to 74 give type 5, and rolls of 75 and above go to the
                // bonus branch.
                if (roll < 15) {
                    type = 10;
                } else if (roll >= 15 && roll < 30) {
                    type = 10;
                } else if (roll >= 30 && roll < 45) {
                    type = 3;
                } else if (roll >= 45 && roll < 60) {
                    type = 3;
                } else if (roll >= 60 && roll < 75) {
                    type = 5;
                } else {
                    slot = Util.randomInt(4);
                    if (this.bonusTable[slot] == 0) {
                        type = Util.randomInt(5);
                    } else {
                        type = this.bonusTable[slot] + 17;
                    }
                }
            } else if (this.level == 8) {
                if (roll < 15) {
                    type = 10;
                } else if (roll >= 15 && roll < 30) {
                    type = 10;
                } else if (roll >= 30 && roll < 45) {
                    type = 4;
                } else if (roll >= 45 && roll < 60) {
                    type = 4;
                } else if (roll >= 60 && roll < 75) {
                    type = 5;
                } else {
                    slot = Util.randomInt(4);
                    if (this.bonusTable[slot] == 0) {
                        type = Util.randomInt(5);
                    } else {
                        type = this.bonusTable[slot] + 17;
                    }
                }
            }
        } else {
            // In this mode some tables leave gaps between bands, and rolls inside a gap fall
            // through to the bonus branch. For example, at level 0 a roll from 60 to 74 gets no
            // fixed type.
            roll = Util.randomInt(100);
            if (this.level == 0) {
                if (roll < 15) {
                    type = 3;
                } else if (roll >= 15 && roll < 30) {
                    type = 2;
                } else if (roll >= 30 && roll < 45) {
                    type = 3;
                } else if (roll >= 45 && roll < 60) {
                    type = 4;
                } else if (roll >= 75 && roll < 90) {
                    type = 4;
                } else {
                    slot = Util.randomInt(4);
                    if (this.bonusTable[slot] == 0) {
                        type = Util.randomInt(5);
                    } else {
                        type = this.bonusTable[slot] + 17;
                    }
                }
            } else if (this.level == 1) {
                // A roll from 36 to 47 matches no band, so it goes to the bonus branch along with
                // rolls of 82 and above.
                if (roll < 12) {
                    type = 0;
                } else if (roll >= 12 && roll < 24) {
                    type = 2;
                } else if (roll >= 24 && roll < 36) {
                    type = 3;
                } else if (roll >= 48 && roll < 60) {
                    type = 4;
                } else if (roll >= 60 && roll < 72) {
                    type = 1;
                } else if (roll >= 72 && roll < 82) {
                    type = 5;
                } else {
                    slot = Util.randomInt(4);
                    if (this.bonusTable[slot] == 0) {
                        type = Util.randomInt(5);
                    } else {
                        type = this.bonusTable[slot] + 17;
                    }
                }
            } else if (this.level == 2) {
                if (roll < 10) {
                    type = 0;
                } else if (roll >= 10 && roll < 20) {
                    type = 2;
                } else if (roll >= 20 && roll < 30) {
                    type = 3;
                } else if (roll >= 30 && roll < 40) {
                    type = 4;
                } else if (roll >= 40 && roll < 50) {
                    type = 1;
                } else if (roll >= 50 && roll < 60) {
                    type = 5;
                } else if (roll >= 60 && roll < 70) {
                    type = 10;
                } else {
                    slot = Util.randomInt(4);
                    if (this.bonusTable[slot] == 0) {
                        type = Util.randomInt(5);
                    } else {
                        type = this.bonusTable[slot] + 17;
                    }
                }
            } else if (this.level == 3) {
                // Levels 3 and 4 redraw with a bound of 120 and level 5 with a bound of 110, so a
                // larger share of rolls ends in the bonus branch than at levels 0 to 2.
                roll = Util.randomInt(120);
                if (roll < 15) {
                    type = 0;
                } else if (roll >= 15 && roll < 30) {
                    type = 2;
                } else if (roll >= 30 && roll < 45) {
                    type = 3;
                } else if (roll >= 60 && roll < 75) {
                    type = 4;
                } else if (roll >= 75 && roll < 90) {
                    type = 1;
                } else {
                    slot = Util.randomInt(4);
                    if (this.bonusTable[slot] == 0) {
                        type = Util.randomInt(5);
                    } else {
                        type = this.bonusTable[slot] + 17;
                    }
                }
            } else if (this.level == 4) {
                roll = Util.randomInt(120);
                // The gaps at 24 to 35 and 48 to 59 send those rolls to the bonus branch, as well
                // as rolls of 96 and above.
                if (roll < 12) {
                    type = 0;
                } else if (roll >= 12 && roll < 24) {
                    type = 2;
                } else if (roll >= 36 && roll < 48) {
                    type = 3;
                } else if (roll >= 60 && roll < 72) {
                    type = 4;
                } else if (roll >= 72 && roll < 84) {
                    type = 1;
                } else if (roll >= 84 && roll < 96) {
                    type = 5;
                } else {
                    slot = Util.randomInt(4);
                    if (this.bonusTable[slot] == 0) {
                        type = Util.randomInt(5);
                    } else {
                        type = this.bonusTable[slot] + 17;
                    }
                }
            } else if (this.level == 5) {
                roll = Util.randomInt(110);
                if (roll < 10) {
                    type = 0;
                } else if (roll >= 10 && roll < 20) {
                    type = 2;
                } else if (roll >= 20 && roll < 30) {
                    type = 3;
                } else if (roll >= 30 && roll < 40) {
                    type = 4;
                } else if (roll >= 40 && roll < 50) {
                    type = 1;
                } else if (roll >= 50 && roll < 60) {
                    type = 5;
                } else if (roll >= 60 && roll < 70) {
                    type = 10;
                } else {
                    slot = Util.randomInt(4);
                    if (this.bonusTable[slot] == 0) {
                        type = Util.randomInt(5);
                    } else {
                        type = this.bonusTable[slot] + 17;
                    }
                }
            }
        }

        return type;
    }

    // The score popups need no start of their own: addEffect arms each one when it is written.
    public void start() {
    }
}
