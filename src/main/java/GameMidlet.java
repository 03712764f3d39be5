/*
 * Creates a GameScreen and makes it the current display at construction; startApp does nothing,
 * while pauseApp and destroyApp forward to the screen's onPause and onDestroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
	GameScreen screen;

	public GameMidlet() {
		screen = new GameScreen(this);
		Display.getDisplay(this).setCurrent(screen);
	}

	@Override
	protected void startApp() throws MIDletStateChangeException {

	}

	@Override
	protected void pauseApp() {
		screen.onPause();
	}

	@Override
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		screen.onDestroy();
	}

}
