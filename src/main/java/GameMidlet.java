import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Master application object, with fixed frame rate despatching.
 */
public abstract class GameMidlet extends MIDlet implements Runnable {

	/** Master instance. */
	public static GameMidlet instance;
	/** Whether the application has started. */
	private static boolean started;

	/** Display canvas. */
	public static GameCanvas canvas;

	/** Game loop thread. */
	private static Thread gameThread;
	/** Quit flag. */
	public static boolean exitRequested;
	/** Paused status. */
	public static boolean paused = true;

	/** Frame start time. */
	public static long frameStartTime;
	/** Last frame start time. */
	private static long lastFrameTime;
	/** Frame time. */
	public static int frameDelta;
	/** Key snapshot. */
	public static boolean keySnapshot;
	/** Last key pressed. */
	public static int lastKeyPressed;
	/** Time accumulated since the last key press, in milliseconds. */
	public static int accumulatedTime;
	/** Time between the last two key presses, in milliseconds. */
	public static int keyPressTime;

	/** Rendering state. */
	public static boolean rendering;

	/** Display reference. */
	private static Display display;

	/**
	 * Ensures that memory is ready for the next allocations using the garbage collector.
	 */
	public static final void settleMemory() {
		// The short sleep gives the collector time to run before large allocations that follow.
		System.gc();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Starts the application.
	 */
	public final void startApp() {
		// Initialise once only.
		if (!started) {
			// Initialise variables.
			instance = this;
			display = Display.getDisplay(this);

			// Initialise elements.
			canvas = new GameCanvas();
			// The canvas is built first so its size is known, and setScreenSize runs before
			// initGame, which relies on the dimensions.
			setScreenSize(GameCanvas.width, GameCanvas.height);
			initGame();

			// Start game loop and enable display functions.
			gameThread = new Thread(this);
			// The started guard keeps a second startApp call after pauseApp from creating another
			// canvas or loop thread.
			gameThread.start();
			started = true;
		}

		// Display the default canvas.
		display.setCurrent(canvas);

		// Wait two seconds before unpausing.
		try {
			// startApp blocks here, and meanwhile the loop spins in its pause wait. showNotify may
			// already have unpaused it.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}

		// Disable pause.
		paused = false;
	}

	/**
	 * Called when the midlet is paused.
	 */
	public final void pauseApp() {
		paused = true;
	}

	/**
	 * Initialise game data and various assets, assuming the screen dimensions have been initialised.
	 */
	public abstract void initGame();

	/**
	 * Destroys the application.
	 */
	public abstract void destroyApp(boolean uncond);

	/**
	 * Loads any content which cannot be loaded upon initialisation, such as map resources.
	 */
	public abstract void loadContent();

	/**
	 * Main game loop.
	 */
	public final void run() {
		// Initialise loop variables.
		lastFrameTime = System.currentTimeMillis();
		try {
			// The exit flag is only checked once per frame, never inside the pause wait.
			while (!exitRequested) {
				// Block game loop when paused.
				while (paused)
					Thread.yield();

				// Update the current time values.
				frameDelta = (int)((frameStartTime = System.currentTimeMillis()) - lastFrameTime);
				lastFrameTime = frameStartTime;
				// Cap the logic time jump between frames.
				if (frameDelta > 200)
					frameDelta = 200;

				// Mark the key status as being read.
				GameCanvas.inKeyEvent = true;

				// Capture the current "last key pressed" status, storing the time since the previous key press.
				accumulatedTime += frameDelta;
				// Only the latest press per frame survives. keyPressTime is the time since the
				// previous consumed press, for example 225 ms for presses three 75 ms frames
				// apart.
				if (GameCanvas.keyPending) {
					lastKeyPressed = GameCanvas.lastKey;
					keyPressTime = accumulatedTime;
					accumulatedTime = 0;
					GameCanvas.keyPending = false;
				}

				// Copy the current key status, to allow a constant view which is not interrupted by the Canvas key events.
				keySnapshot = GameCanvas.keyDown;

				GameCanvas.inKeyEvent = false;

				// Perform game logic.
				updateLogic(100);

				// Perform rendering on the Canvas thread.
				rendering = true;
				// This is cleared before repaint so that a true left by an earlier paint isn't
				// taken as completion. rendering must be set first, or paint draws nothing.
				GameCanvas.frameDone = false;
				canvas.repaint();
				// Wait for the Canvas thread to let know that it has completed the frame.
				while (!GameCanvas.frameDone)
					Thread.yield();
				rendering = false;

				// Sleep if necessary in order to reach the target frame rate.
				long waitTime;
				// Each frame targets 75 ms. For example, 30 ms of work sleeps for 45 ms.
				// updateLogic is always passed 100, and frameDelta only feeds the key timing.
				if ((waitTime = 75 - (System.currentTimeMillis() - frameStartTime)) > 0)
					Thread.sleep(waitTime);

				// Wait for the rest of the frame time.
				while ((System.currentTimeMillis() - frameStartTime) < 75)
					Thread.yield();
			}
		} catch (Exception e) {
		}

		// Destroy the application.
		destroyApp(true);
		// Any exception from updateLogic ends the loop and lands here too.
		notifyDestroyed();
	}

	/**
	 * Function called by the master class after the graphics dimensions have been determined.
	 * @param width Canvas width.
	 * @param height Canvas height.
	 */
	public abstract void setScreenSize(int width, int height);

	/**
	 * Update game data.
	 * @param delta Frame duration, in milliseconds.
	 */
	public abstract void updateLogic(int delta) throws Exception;

	/**
	 * Render the game scene, using GameCanvas.graphics calls.
	 */
	public abstract void renderFrame();

}
