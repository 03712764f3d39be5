/*
 * A base for MIDP game canvases that drives a fixed-delay loop on its own thread. showNotify
 * starts that thread when the loop is not alive. run calls onInit the first time and onRestart
 * after that, then repeats update and a sleep until m_alive is cleared. requestExit either stops a
 * running loop, which then calls quit, or calls quit at once. Lifecycle flags, the MIDlet and the
 * store are static, so every instance shares them.
 */
package app.game;

import app.storage.PrefStore;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class GameCanvasBase extends GameCanvas implements Runnable {
	
	public static final int WIDTH = 320;
	public int lastKeyCode;
	public int altKeyCode;
	public int selectKeyCode;
	public static final int HEIGHT = 240; 
	public int leftSoftKey = -6; 
	public int rightSoftKey = -7; 
	public static final String VENDOR_NOKIA = "NOKIA";
	public static final String MODEL_N6280 = "N6280";

	/**
	 * Delay in milliseconds between two frames
	 **/
	private static int frameDelay =100 ;
	private static final int TARGET_FPS = 25;

	/**
	 * File extension of music resources
	 */
	public static final String MIDI_EXTENSION = ".mid";

	/**
	 * debugging
	 */
	public static final boolean debugMode = false;

	/**
	 * sound on / off
	 */
	public static final boolean soundEnabled = true;

	/**
	 * fullscreen mode
	 */
	public static final boolean fullScreen = true;

	/**
	 * vibration
	 */
	public static boolean vibrationEnabled = true;

	/**
	 * backlight
	 */
	public static final boolean backlightEnabled = true;
	private static boolean m_started = false;
	private static boolean m_end  = false;
	// true while the game loop thread is inside run()
	private static boolean m_looping = false;
	// true while the game loop is requested to keep running
	private static volatile boolean m_alive;
	private static Thread m_thr;
	public long fps;
	private static MIDlet m_midlet;
	private static PrefStore m_appStore;
	private long lastFrameTime;
	
	/**
	 * 
	 * Constructor
	 * 
	 * @param midlet
	 */
	public GameCanvasBase(final MIDlet midlet){
		// Passing false keeps key events flowing to the key callbacks.
		super(false);
		selectKeyCode = 23;
		altKeyCode = -10;
		lastKeyCode = -99;
		fps = 0L;
		lastFrameTime = 0L;
		this.setFullScreenMode(fullScreen);
		m_midlet = midlet;
	}

	public abstract void pause();
	public abstract void onShutdown();

	private void quit() {
		onShutdown();
		try {
			// Save failures are swallowed so notifyDestroyed is still reached.
			if (m_appStore != null){
				m_appStore.save(true);
			}
		} catch (Exception e) {

		}

		m_midlet.notifyDestroyed();
	}

	public void requestExit() {
		m_end = true;
		// While the loop runs, clearing m_alive only ends it after the current frame. run then
		// sees m_end and calls quit on the loop thread.
		if (m_looping) {
			m_alive = false;
		} else {
			quit();
		}
	}

	public void onLoad() {
	}

	public void onStop() {
	}

	public void onKeyExit() {
		requestExit();
	}

	public void setBacklight(int time) {
		if (time <0){
			time =0;
		}
		getDisplay().flashBacklight(time);
	}
	
	
	/**
	 * Drawing goes through paint and render. serviceRepaints blocks until that paint has finished.
	 */
	public void flushGraphics(){
		this.repaint();
		this.serviceRepaints();
	}

	public abstract void update();

	/**
	 * Get the display of the MIDlet
	 */
	public Display getDisplay() {
		return Display.getDisplay(m_midlet);
	}

	public MIDlet getMidlet(){
		return m_midlet;
	}
	public PrefStore getSession() {
		// Created lazily. On failure it stays null, may be returned as null, and is retried on the
		// next call.
		if (m_appStore == null) {
			try {
				m_appStore = PrefStore
						.getInstance(m_midlet);
			} catch (Exception e) {
			}
		}
		return m_appStore;
	}
	public  abstract  void onRestart() ;
	public void hideNotify() {
		// Pauses only while the loop is running.
		if (m_alive) {
			this.pause();
		}

	}
	public abstract void onInit();
	public void paint(Graphics g) {
		render(g);
	}

	/**
	 * Draws the current frame
	 */
	public abstract void render(Graphics g);

	/**
	 * This is the main loop of the game
	 */
	public void run() {
		m_looping = true;

		if (!m_started) {

			onInit();
			m_started = true;
		} else {
			onRestart();
		}

		while (m_alive) {
			// update states
			update();

			long time = System.currentTimeMillis();
			// Two frames in the same millisecond are treated as 1 ms apart, which avoids dividing
			// by zero.
			if  (lastFrameTime == time){
				lastFrameTime = time - 1;
			}
			
			// Frames 40 ms apart give 1000 / 40 = 25. On the first frame lastFrameTime is 0, so
			// fps comes out near zero.
			fps = 1000 / (time - lastFrameTime);
			lastFrameTime = time;
			try {
				// A delay of 0 or 1 skips sleeping, so the loop runs without pause.
				if (frameDelay  > 1){
					Thread.sleep(frameDelay);
				}
			} catch (Exception e) {
			}
		}

		m_looping = false;

		if (m_end) {
			quit();

		}

	}
	
	public void setFrameDelay(int frameDelay){
		GameCanvasBase.frameDelay = frameDelay;
	}
	public void onMessage(final String message) {

	}

	public void onNotice(final String message) {

	}

	public void showNotify() {
		// m_alive is set before the thread starts, so a second showNotify calls onRestart instead
		// of starting another loop.
		if (!m_alive) {
			m_alive = true;

			new Thread(this).start();
		} else {
			onRestart();
		}
	}
	
	public void vibrate(final int milliSeconds){
		if (!vibrationEnabled){
			return ;
		}
		int diff = milliSeconds;
		// Negative durations are clamped to zero.
		if (diff < 0){
			diff = 0;
		}
		getDisplay().vibrate(diff);
		
	}

}
