/**
 * intData starts null and must be assigned before it is read.
 */
public class EntityInfo
{
  int forIndex;
  int tryIndex;
  int index;
  int byteOffset;
  boolean doneFlag;
  int ifOffset;
  short[] intData;
  boolean newFlag;
}
