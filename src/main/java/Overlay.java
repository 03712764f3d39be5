/**
 * The help panel shown over a finished game. Nothing animates it, so it starts finished and
 * reset() only closes it.
 */
public class Overlay {
	boolean open;
	boolean animating;
	boolean finished = true;
	int frameIndex;
	int frameCount;

	public void reset() {
		open = false;
		animating = false;
		finished = true;
		frameIndex = 0;
	}
}
