/*
 * Carries drawing state for a Graphics target: setDrawState records the origin, size, flags and
 * clip count in one call, while tileSize, caseIndex, charIndex, byteIndex, elseIndex and
 * finishDelay are public fields it never sets.
 */
import javax.microedition.lcdui.Graphics;

public class DrawContext
{
  public int clipCount;
  public int elseIndex;
  public int flags;
  /**
   * Stays null until setDrawState runs, so nothing may draw through it before then.
   */
  public Graphics graphics;
  public int height;
  public int originX;
  public int originY;
  public int tileSize;
  public int width;
  public int caseIndex;
  public int charIndex;
  public int byteIndex;
  public int finishDelay;

  // Only some of the arguments are stored; the rest are accepted but ignored.
  public void setDrawState(Graphics graphics, int originX, int originY, int scale, int[] points, int column, int row, int width, int height, int offsetX, int offsetY, int flags, int clipCount, int mode)
  {
    this.graphics = graphics;
    this.originX = originX;
    this.originY = originY;
    this.width = width;
    this.height = height;
    this.flags = flags;
    this.clipCount = clipCount;
  }
}
