import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test helper that runs the real YuGame MIDlet inside the test JVM, headless under MicroEmulator,
 * and drives it with key events. The game lives in statics, so each test class runs in its own JVM
 * and starts the game once.
 */
public final class GameHarness {

	/** Length of one game frame, in milliseconds. */
	public static final int FRAME_MS = 75;
	/** Key code of the up arrow. */
	public static final int UP = -1;
	/** Key code of the down arrow. */
	public static final int DOWN = -2;
	/** Key code of the left arrow. */
	public static final int LEFT = -3;
	/** Key code of the right arrow. */
	public static final int RIGHT = -4;
	/** Key code of the centre (fire) key. */
	public static final int CENTRE = -5;
	/** Key code of the left soft key. */
	public static final int SOFT_LEFT = -6;
	/** Key code of the right soft key. */
	public static final int SOFT_RIGHT = -7;

	/** Whether the game was started in this JVM. */
	private static boolean started;

	/**
	 * Not to be created.
	 */
	private GameHarness() {
	}

	/**
	 * Starts the game, once per JVM, and waits until its frames run. MicroEmulator's Headless
	 * calls startApp on the thread that starts it, so that thread is a daemon, and so is the game
	 * loop that startApp starts.
	 */
	public static synchronized void start() {
		if (started)
			return;
		started = true;
		System.setProperty("java.awt.headless", "true");
		Thread emulator = new Thread(new Runnable() {
			/** Runs the emulator, which returns once startApp has returned. */
			public void run() {
				Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "YuGame" });
			}
		}, "emulator");
		emulator.setDaemon(true);
		emulator.start();
		waitFor(new BooleanSupplier() {
			/** Tells whether the MIDlet and its canvas exist. */
			public boolean getAsBoolean() {
				return GameMidlet.instance != null && GameCanvas.instance != null;
			}
		}, 30000);
		frames(2);
	}

	/**
	 * Presses a key, lets two frames pass so that the game loop takes it, and releases it.
	 * @param keyCode Key code.
	 */
	public static void press(int keyCode) {
		GameCanvas.instance.keyPressed(keyCode);
		frames(2);
		GameCanvas.instance.keyReleased(keyCode);
	}

	/**
	 * Holds a key down for a number of frames, then releases it.
	 * @param keyCode Key code.
	 * @param n Number of frames.
	 */
	public static void hold(int keyCode, int n) {
		GameCanvas.instance.keyPressed(keyCode);
		frames(n);
		GameCanvas.instance.keyReleased(keyCode);
	}

	/**
	 * Waits until n more frames have started, failing if the game loop stalls.
	 * @param n Number of frames.
	 */
	public static void frames(int n) {
		long deadline = System.currentTimeMillis() + 5000 + n * 1000L;
		long last = GameMidlet.frameStartTime;
		while (n > 0) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("No frame ran for seconds; screen " + intField(YuGame.class, "screen"));
			sleep(2);
			if (GameMidlet.frameStartTime != last) {
				last = GameMidlet.frameStartTime;
				n--;
			}
		}
	}

	/**
	 * Sleeps.
	 * @param ms Time, in milliseconds.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits until a condition holds, failing after the timeout.
	 * @param condition Condition, polled every few milliseconds.
	 * @param timeoutMs Timeout, in milliseconds.
	 */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("Condition not met in " + timeoutMs + " ms");
			sleep(5);
		}
	}

	/**
	 * Waits until YuGame shows a screen and has entered it, failing after the timeout.
	 * @param screen Screen number, as YuGame's private screen field holds it.
	 * @param timeoutMs Timeout, in milliseconds.
	 */
	public static void waitForScreen(int screen, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		int now;
		while ((now = intField(YuGame.class, "screen")) != screen) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("Screen " + screen + " not reached in " + timeoutMs + " ms; screen is " + now);
			sleep(5);
		}
		// The screen's entry work runs in the frame that switches to it.
		frames(1);
	}

	/**
	 * Reads a static field of any access by reflection.
	 * @param c Class declaring the field.
	 * @param name Field name.
	 * @return The field's value, boxed.
	 */
	public static Object field(Class c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads a static int field of any access by reflection.
	 * @param c Class declaring the field.
	 * @param name Field name.
	 * @return The field's value.
	 */
	public static int intField(Class c, String name) {
		return ((Integer)field(c, name)).intValue();
	}

	/**
	 * Writes a static field of any access by reflection.
	 * @param c Class declaring the field.
	 * @param name Field name.
	 * @param value New value, boxed.
	 */
	public static void setField(Class c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the game and plays from the first screen through the main menu's New game into stage
	 * 1, as a new player would.
	 */
	public static void newGame() {
		start();
		waitForScreen(16, 10000);
		press(CENTRE);
		waitForScreen(7, 5000);
		press(CENTRE);
		waitForScreen(8, 5000);
		press(CENTRE);
		waitForScreen(14, 5000);
		press(CENTRE);
		waitForScreen(1, 20000);
		frames(3);
	}

	/**
	 * Loads a stage from play, as the stage tally does, and waits until it is played.
	 * @param stage Stage number, 1 to 7.
	 */
	public static void loadStage(int stage) {
		setField(YuGame.class, "stage", new Integer(stage));
		YuGame.nextScreen = 0;
		waitForScreen(0, 5000);
		waitForScreen(1, 20000);
		frames(3);
	}

	/**
	 * Takes the stage's enemies out, for tests of the hero alone.
	 */
	public static void clearEnemies() {
		for (int i = 0; i < YuGame.actors.length; i++)
			YuGame.actors[i].state = 4;
	}

	/**
	 * Puts the hero and the camera at a spot, ready to play, and lets a few frames pass.
	 * @param x Centre X position.
	 * @param y Feet Y position.
	 */
	public static void place(int x, int y) {
		YuGame.hero.posX = x;
		YuGame.hero.posY = y;
		YuGame.hero.state = 0;
		YuGame.hero.facing = 0;
		// The camera jumps with the hero, as on a restart.
		YuGame.scrollX = x;
		YuGame.scrollY = y - 16;
		frames(4);
	}

	/**
	 * Finds the effect slot holding a kind.
	 * @param kind Effect kind.
	 * @return The slot, or -1.
	 */
	public static int effectSlot(int kind) {
		for (int i = 0; i < 10; i++)
			if (YuGame.slotData[272 + 10 * i] == kind)
				return i;
		return -1;
	}

	/**
	 * Finds the state of the jar standing at an X position.
	 * @param x Jar X position.
	 * @return The jar state: 1 intact, 2 cracked, 3 broken, 0 gone.
	 */
	public static int jarState(int x) {
		for (int base = 372; base < 462; base += 6)
			if (YuGame.slotData[base + 2] == x)
				return YuGame.slotData[base];
		throw new AssertionError("No jar at " + x);
	}

}
