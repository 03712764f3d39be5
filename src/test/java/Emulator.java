import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test harness: runs a MIDlet inside a headless MicroEmulator 2.0.4 in the test's own JVM
 * (what org.microemu.app.Headless does, with hooks). Run with java.awt.headless=true.
 * The in-memory record store is kept across boots in one JVM, so a second boot() is a
 * "restart of the program" with its records kept; static fields of the game are kept too.
 */
public final class Emulator {
	/** Canvas key codes of the emulated device. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/** URLs passed to MIDlet.platformRequest (nothing is opened; the call returns false). */
	public static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());
	/** Errors reported by the emulator (Message.error) and uncaught exceptions of any thread. */
	public static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());

	private static final MemoryRecordStoreManager RMS = new MemoryRecordStoreManager();
	private static MIDlet midlet;
	private static Display display; // kept: after notifyDestroyed the MIDlet's context is gone
	private static DisplayAccess access;
	private static volatile boolean destroyed;

	static {
		Message.addListener((level, title, text, t) -> {
			if (level == Message.ERROR) errors.add(t != null ? t : new RuntimeException(title + ": " + text));
		});
		Thread.setDefaultUncaughtExceptionHandler((th, t) -> {
			errors.add(t);
			t.printStackTrace();
		});
	}

	private Emulator() {
	}

	/**
	 * Creates the MIDlet (class loaded from the test classpath), calls startApp, waits until the
	 * event thread has handled what the MIDlet queued (its first setCurrent) and returns it.
	 * A MIDlet started before is destroyed first (destroyApp(true)), as the emulator does.
	 */
	public static MIDlet boot(String midletClass) {
		destroyed = false;
		final EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }

			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				platformRequests.add(url);
				return false;
			}
		};
		Common common = new Common(context) {
			public void notifyDestroyed(MIDletContext c) {
				destroyed = true;
				super.notifyDestroyed(c);
			}
		};
		common.setRecordStoreManager(RMS);
		List<String> params = new ArrayList<String>(Arrays.asList(
				"--resizableDevice", "240", "320", "--appclassloader", "system", midletClass));
		common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		common.initMIDlet(true);
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		if (m == null || !m.getClass().getName().equals(midletClass)) {
			throw new AssertionError("MIDlet " + midletClass + " did not start: " + errors);
		}
		midlet = m;
		display = Display.getDisplay(m);
		access = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
		sync(); // setCurrent is queued on the event thread
		return m;
	}

	/** The MIDlet started by the last boot(). */
	public static MIDlet midlet() {
		return midlet;
	}

	/** The MIDlet's current Displayable (e.g. the game's GameCanvas). */
	public static Displayable current() {
		return display.getCurrent();
	}

	/** True once the MIDlet started by the last boot() has called notifyDestroyed(). */
	public static boolean destroyed() {
		return destroyed;
	}

	/** Opens (creating it if needed) a record store of the in-memory RMS; works before the first boot too. */
	public static RecordStore openRecordStore(String name) throws RecordStoreException {
		return RMS.openRecordStore(name, true);
	}

	/** Clears the in-memory record stores (they are otherwise kept across boots in this JVM). */
	public static void clearRecordStores() {
		RMS.deleteStores();
	}

	/** Waits until cond is true (polled every 10 ms); fails with the message after timeoutMillis. */
	public static void waitFor(String what, long timeoutMillis, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + what
						+ (errors.isEmpty() ? "" : "; errors: " + errors));
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until the MIDlet's event thread has handled everything queued before (keys, repaints,
	 * callSerially), or until the MIDlet has called notifyDestroyed (its event thread then stops).
	 */
	public static void sync() {
		final CountDownLatch done = new CountDownLatch(1);
		display.callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		waitFor("the event thread (stuck or dead?)", 5000, () -> done.getCount() == 0 || destroyed);
	}

	/** Key down, as the emulator's keypad sends it (also sets GameCanvas.getKeyStates()); not waited for. */
	public static void keyDown(int keyCode) {
		access.keyPressed(keyCode);
	}

	/** Key up, as the emulator's keypad sends it; not waited for. */
	public static void keyUp(int keyCode) {
		access.keyReleased(keyCode);
	}

	/** Presses and releases a key, and waits until the canvas has handled both (no release once destroyed). */
	public static void press(int keyCode) {
		keyDown(keyCode);
		sync();
		if (!destroyed) {
			keyUp(keyCode);
			sync();
		}
	}

	/** Presses the key of a game action (Canvas.UP, Canvas.FIRE, ...) on the current canvas. */
	public static void pressAction(int gameAction) {
		press(((Canvas) current()).getKeyCode(gameAction));
	}
}
