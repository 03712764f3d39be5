/**
 * Holds public fields only: width, height, boost and speed default to 3, and slots and points are
 * 4x2 int tables.
 */
public class Bullet {
	public int[][] slots = new int[4][2];
	public int width = 3;
	public int height = 3;
	public int count;
	public boolean flag = false;
	public short[] data;
	int index;
	public int progress;
	public short[] sprite;
	public boolean active = false;
	public int boost = 3;
	public int kind;
	public int[][] points = new int[4][2];
	public int speed = 3;

}
