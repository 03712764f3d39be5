/**
 * Cells default to type 99, baseY 999 and 20 hp; byte fields hold at most 127.
 */
public class Cell {
  byte blockType = 99;
  byte blockFlag = 0;
  boolean solid = false;
  boolean visible = true;
  int hitX = 0;
  int hitY = 0;
  int baseY = 999;
  byte blockHp = 20;
  byte blockState = 0;
  short[] blockFrames;
  short[] blockSprites;
  boolean broken;
  boolean wasHit;
  boolean live = true;
  byte dropOrder;
  boolean marked;
  boolean special;
  boolean selected;
  boolean showOverlay;
  boolean landed;
  int dropY;
  int dropSpeed = 10;
  int intValue;
  int offset;
  short[] sprite;
  byte row;
  
}
