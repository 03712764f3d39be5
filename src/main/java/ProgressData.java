/**
 * Plain mutable record with no behaviour; every numeric field starts at zero and both booleans
 * start false.
 */
public class ProgressData
{
  int iconWidth;
  int forCount;
  int tryCount;
  int newCount;
  int intCount;
  int ifCount;
  int doCount = 0;
  long timestamp;
  boolean effectOn;
  int iconHeight;
  boolean active;
  int hits;
  int currentY;
  int homeY;
  int resultTimer = 0;
  int result;
  int kind;
  int y;
  int x;
}
