/**
 * Container of arrays and counters with no methods, so nothing enforces the order in which fields
 * are filled or read. Most nested int arrays are preallocated with fixed shapes that set their
 * index ranges: frameBuffer is 6×8×2, orbitCells 5×8×4, and pieceDigitPos 4×7×2×2, so its first
 * index runs from 0 to 3. The plain short[] fields start null, and so do xs and itemSlots. The
 * inner rows of glyphs, doTable, rows, palette, frames, slotTable, textRect and labelPos also
 * start null, so each must be assigned before it is indexed. Every int field starts at zero.
 */
public class SpriteData {
    public int[][] charSlots = new int[3][2];
    public int ticks;
    public int timer;
    public short[] gridRect;
    public int[][] gotoTable = new int[15][2];
    public int[][] elseTable = new int[15][2];
    int[][] longTable = new int[4][2];
    public short[] ifTable;
    public short[] mapData;
    public int level = 0;
    public int keyState = 0;
    public int digitWidth = 0;
    public short[] forData;
    public int[][][] frameBuffer = new int[6][8][2];
    public int[][][] orbitCells = new int[5][8][4];
    short[] textArea;
    int[] voidSlots = new int[4];
    int[] trySlots = new int[2];
    short[][] glyphs = new short[3][];
    int[] indices = new int[4];
    int[] flags = new int[3];
    int newCount;
    int[][][] pieceIconPos = new int[4][7][2];
    int[][][][] pieceDigitPos = new int[4][7][2][2];
    int[] widths = new int[2];
    int[] xs;
    short[][] doTable = new short[6][];
    int jumpCount;
    int[][] edges = new int[4][2];
    short[][][] scoreDigits = new short[2][5][2];
    short[] units;
    int[][] itemIconSizes = new int[6][2];
    int score;
    int energy;
    short[][] rows = new short[4][];
    int bonus;
    int count;
    int[][][] counterDigits = new int[2][5][2];
    int[][][] yLinks = new int[2][2][2];
    int[][] byteTable = new int[8][2];
    short[][] palette = new short[7][];
    short[] data;
    short[][] frames = new short[4][];
    short[] timeBarRect;
    int[][] timeDigits = new int[4][2];
    int health;
    short[] cells;
    short[] caseTable;
    short[] boardClip;
    short[] infoClip;
    short[] galleryClip;
    short[] scrollClip;
    short[] rowLayout;
    short[] numberPos;
    short[][] itemSlots;
    int cellSize;
    int bottomLimit;
    int defaultType;
    int exitY;
    int startX;
    int startY;
    int k_c7;
    int l_bw1;
    int f_numStage;
    int v2_gridSize;
    int[][] c_selectX = new int[4][2];
    int[] slideTarget = new int[2];
    int[][] markerPos = new int[8][2];
    int[][][] blinkPos = new int[6][8][2];
    short[][] slotTable = new short[4][];
    int[][][] upperSlots = new int[5][8][4];
    short[][] textRect = new short[7][];
    short[][] labelPos = new short[4][];
    int[][][] popupPos = new int[2][2][2];
}
