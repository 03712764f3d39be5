/**
 * Every field starts at zero or false; the doCount initializer adds nothing.
 */
public class ProgressData
{
  int byteCount;
  int forCount;
  int tryCount;
  int newCount;
  int intCount;
  int ifCount;
  int doCount = 0;
  long timestamp;
  boolean caseFlag;
  int tileSize;
  boolean active;
  int hits;
  int currentY;
  int homeY;
  int doneFlag = 0;
  int ifOffset;
  int intData;
  int newFlag;
  int tryIndex;
}
