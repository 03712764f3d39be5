/**
 * sprite starts null and must be assigned before it is read.
 */
public class EntityInfo
{
  int speed;
  int tryIndex;
  int x;
  int y;
  boolean active;
  int kind;
  short[] sprite;
  boolean missed;
}
