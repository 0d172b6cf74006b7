import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Master canvas and input manager.
 */
public final class GameCanvas extends FullCanvas {

	/** Master canvas. */
	public static GameCanvas instance;
	/** Application graphics object. */
	public static Graphics graphics;
	/** Application direct graphics object. */
	public static DirectGraphics directGraphics;

	/** Back buffer graphics source. */
	private static Graphics backBuffer;
	/** Back buffer image, if double buffering is not supported. */
	private static Image backImage;
	/** Whether double-buffering is supported. */
	private static boolean doubleBuffered;

	/** Screen width. */
	public static int width;
	/** Screen height. */
	public static int height;
	/** Application graphics offset (viewport). */
	public static int originX, originY;
	/** Application graphics clip size. */
	public static int clipWidth, clipHeight;

	/** Frame completion flag. */
	public static boolean frameDone;
	/** Whether a key is pending. */
	public static boolean keyPending;
	/** Whether a key is down. */
	public static boolean keyDown;
	/** Last key pressed. */
	public static int lastKey;
	/** Previous key pressed. */
	public static int previousKey;
	/** Set while the key status is being updated. */
	public static boolean inKeyEvent;

	/** Vibration enable state. */
	private static boolean vibrationEnabled = true;
	/** Loaded sounds. */
	private static Sound[] sounds = new Sound[10];
	/** Sound enable state. */
	private static boolean soundEnabled = true;

	/** Current archive entry size. */
	public static int entrySize;
	/** Entire archive. */
	private static byte[] archiveData;

	/**
	 * Constructor.
	 */
	public GameCanvas() {
		instance = this;

		width = getWidth();
		height = getHeight();

		// When the platform double-buffers, paint draws straight onto its own Graphics. Otherwise
		// one screen-sized back image is allocated here and reused every frame.
		doubleBuffered = isDoubleBuffered();
		// Initialise double buffering if necessary.
		if (!doubleBuffered) {
			backImage = Image.createImage(width, height);
			backBuffer = backImage.getGraphics();
		}
	}

	/**
	 * Redraw the canvas display.
	 */
	public final void paint(Graphics g) {
		DirectGraphics dg;

		// Only draw while the game loop is waiting for a frame.
		if (!GameMidlet.rendering)
			return;

		// Begin drawing.
		// The Graphics passed to paint is only used within this call, so it is captured again on
		// every paint.
		if (doubleBuffered) {
			// No back buffering, capture the incoming graphics object.
			dg = DirectUtils.getDirectGraphics(g);
			backBuffer = g;
		} else {
			// Back buffering, create a direct graphics object around the back image.
			dg = DirectUtils.getDirectGraphics(backBuffer);
		}
		// These are published for the duration of renderFrame only. SpriteSheet.drawFrame and
		// setViewport depend on them.
		graphics = backBuffer;
		directGraphics = dg;

		// Draw the loaded game scene.
		GameMidlet.instance.renderFrame();

		// If back buffering, draw the back image to the screen.
		if (!doubleBuffered)
			g.drawImage(backImage, 0, 0, 0);

		// Finished drawing.
		graphics = null;
		directGraphics = null;
		// With double buffering, the captured Graphics belongs to this paint call and is dropped.
		if (doubleBuffered)
			backBuffer = null;

		// Set the frame to be ready.
		frameDone = true;
	}

	/**
	 * Handles key presses.
	 */
	public final void keyPressed(int keyCode) {
		// Mark the key status as being updated.
		inKeyEvent = true;

		previousKey = lastKey;
		lastKey = keyCode;
		keyDown = true;
		keyPending = true;

		inKeyEvent = false;
	}

	/** 
	 * Handles key releases.
	 */
	public final void keyReleased(int keyCode) {
		// Mark the key status as being updated.
		inKeyEvent = true;

		// Releasing any key other than the latest one leaves keyDown set.
		if (keyCode == lastKey)
			keyDown = false;

		inKeyEvent = false;
	}

	/**
	 * Function called when the application is made visible again.
	 */
	public final void showNotify() {
		// Resume and reload any content that is not kept across hiding.
		GameMidlet.paused = false;
		// This runs on every show, including the first, and it unpauses without the delay that
		// startApp uses.
		GameMidlet.instance.loadContent();
	}

	/**
	 * Function called when the application is no longer displayed.
	 */
	public final void hideNotify() {
		GameMidlet.paused = true;
	}

	/**
	 * Function called to alter the graphics translation offset.
	 * @param x Viewport X position.
	 * @param y Viewport Y position.
	 * @param w Viewport width.
	 * @param h Viewport height.
	 */
	public static final void setViewport(int x, int y, int w, int h) {
		// Set the viewport position.
		originX = x;
		originY = y;
		clipWidth = w;
		clipHeight = h;

		// Update the Graphics object.
		if (graphics != null) {
			// translate is relative, so the current translation is cancelled first to land on the
			// absolute origin. For example, from (10, 5) to (20, 30) the call is translate(10,
			// 25).
			graphics.translate(-graphics.getTranslateX() + x, -graphics.getTranslateY() + y);
			// The clip is in translated coordinates, so (0, 0) is the viewport's corner. When
			// graphics is null, only the statics are recorded.
			graphics.setClip(0, 0, clipWidth, clipHeight);
		}
	}

	/**
	 * Tests if vibration is supported.
	 * @return Whether vibration is supported.
	 */
	public static final boolean hasVibration() {
		// A zero-length start is used as a probe, and any exception is taken to mean there is no
		// vibration support.
		try {
			DeviceControl.startVibra(0, 0);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Gets whether vibrate is enabled.
	 * @return Whether vibrate is enabled.
	 */
	public static final boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	/**
	 * Sets whether vibrate is enabled.
	 * @param state Whether vibrate is enabled.
	 */
	public static final void setVibrationEnabled(boolean state) {
		try {
			vibrationEnabled = state;
			if (!state)
				DeviceControl.stopVibra();
		} catch (Exception e) {
		}
	}

	/**
	 * Perform a vibrate effect, if possible.
	 * @param time Duration, in milliseconds.
	 */
	public static final void vibrate(int time) {
		try {
			if (vibrationEnabled) {
				DeviceControl.startVibra(1, time);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Tests if sound is supported.
	 * @return Whether sound is supported.
	 */
	public static final boolean isSoundSupported() {
		return true;
	}

	/**
	 * Gets whether sound is enabled.
	 * @return Whether sound is enabled.
	 */
	public static final boolean isSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * Sets whether sound is enabled.
	 * @param state Whether sound is enabled.
	 */
	public static final void setSoundEnabled(boolean state) {
		try {
			soundEnabled = state;
			if (!state)
				for (int i = 0; i < sounds.length; i++)
					if (sounds[i] != null)
						sounds[i].stop();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads a sound.
	 * @param fileName Archive entry name, minus the ".ott" extension.
	 * @param index Sound index.
	 */
	public static final void loadSound(String fileName, int index) {
		try {
			// Stop the sound first (which will dispose of the loaded sound).
			if (sounds[index] != null)
				stopSound(index);

			// Load the sound.
			DataInputStream r = openEntry(fileName + ".ott", true);
			// entrySize is set by openEntry as a side effect, so it must be read before any other
			// entry is opened.
			byte[] data = new byte[entrySize];
			readFully(r, data);
			r.close();
			sounds[index] = new Sound(data, Sound.FORMAT_TONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Plays a sound.
	 * @param index Sound index.
	 */
	public static final void playSound(int index) {
		// An empty slot or out-of-range index throws, and the exception is swallowed, so nothing
		// plays.
		try {
			// Start the sound.
			if (soundEnabled)
				sounds[index].play(1);
		} catch (Exception e) {
		}
	}

	/**
	 * Stops a sound.
	 * @param index Sound index.
	 */
	public static final void stopSound(int index) {
		try {
			// Stop the sound.
			if (sounds[index] != null) {
				sounds[index].stop();
				sounds[index] = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads all bytes from the given stream.
	 * @param is Stream to read.
	 * @param out Data array to write to.
	 */
	public static final void readFully(InputStream is, byte[] out) throws IOException, EOFException {
		// Make sure all bytes are read.
		int readBytes, totalBytes;
		// A zero-length array returns after one read of 0 bytes. On end of stream, -1 is added
		// before the exception is thrown.
		totalBytes = 0;
		do {
			// Continue reading bytes into the current array. 
			totalBytes += (readBytes = is.read(out, totalBytes, out.length - totalBytes));
			// Make sure the end of stream was not reached.
			if (readBytes == -1)
				throw new EOFException();
			// If the data has been completely read, stop reading bytes.
			if (totalBytes == out.length)
				break;
		} while (totalBytes <= out.length);
		// Throw exception if too many bytes were read.
		if (totalBytes > out.length)
			throw new IOException();
	}

	/**
	 * Performs the given action on the archive.
	 * @param operation Archive operation: 0 loads, 1 unloads.
	 */
	public static final void setArchiveState(int operation) throws Exception {
		InputStream srcStream;
		DataInputStream r;
		int size;

		// Any other operation code does nothing.
		switch (operation) {
		case 0:
			// Stop if the archive is already loaded.
			if (archiveData != null)
				return;

			// Dispose of unused memory.
			GameMidlet.settleMemory();

			// Read the BigFile's master information.
			if ((srcStream = GameMidlet.instance.getClass().getResourceAsStream("/bigfile.mbf")) == null)
				throw new IOException();
			// The archive starts with a header size H that counts its own 4 bytes. The int D
			// stored at offset H sets the loaded length to H + D - 4. For example, H = 100 and D =
			// 5000 loads 5096 bytes.
			size = (r = new DataInputStream(srcStream)).readInt();
			r.skipBytes(size - 4);
			size += r.readInt();
			size -= 4;
			r.close();

			// Load the entire data.
			if ((srcStream = GameMidlet.instance.getClass().getResourceAsStream("/bigfile.mbf")) == null)
				throw new IOException();
			// The whole archive stays in memory until operation 1 clears it.
			archiveData = new byte[size];
			GameCanvas.readFully(srcStream, archiveData);
			srcStream.close();

			// Dispose of loading memory.
			GameMidlet.settleMemory();
			break;

		case 1:
			// Unload the direct data array.
			archiveData = null;

			// Dispose of unused memory.
			GameMidlet.settleMemory();
			break;
		}
	}

	/**
	 * Opens one of the archived entries.
	 * @param fileName Filename.
	 * @param direct Whether to read from the loaded BigFile rather than a separate resource.
	 * @return The stream to the requested data.
	 * @throws Exception The requested entry could not be found.
	 */
	public static final DataInputStream openEntry(String fileName, boolean direct) throws Exception {
		InputStream srcStream;
		DataInputStream r;
		int size, count, offset;
		String name;

		// Loading may be from the BigFile, or from the flat category files.
		if (!direct) {
			// Open the separate resource.
			srcStream = GameMidlet.instance.getClass().getResourceAsStream("/" + fileName);
			// entrySize is not updated on this path.
			return new DataInputStream(srcStream);
		}
		// Dispose of unused memory.
		GameMidlet.settleMemory();

		// Read the BigFile's master information from the data.
		r = new DataInputStream(new ByteArrayInputStream(archiveData));
		// Direct opens need the archive loaded by setArchiveState(0).
		GameMidlet.settleMemory();
		// Track the remaining header bytes, so entries can be located after it.
		size = r.readInt();
		size -= 4;
		count = r.readInt();
		size -= 4;
		// Find the correct entry in the BigFile.
		for (int i = 0; i < count; i++) {
			// Read the current entry's information.
			name = r.readUTF();
			// The 2 bytes are the UTF length prefix. The count holds only when every name
			// character takes one byte, which means ASCII names.
			size -= 2 + name.length();
			// This is set for every entry scanned, so after a miss it holds the last entry's size.
			entrySize = r.readInt();
			size -= 4;
			offset = r.readInt();
			// For example, with H = 40 and the first entry "a.ott", 17 header bytes remain with
			// the stream at 23, so skipping 17 + offset lands at 40 + offset. The stream runs on
			// past the entry, so readers must stop at entrySize.
			size -= 4;
			// Return the entry if it is the correct one.
			if (name.compareTo(fileName) == 0) {
				// Skip to the start of the entry.
				r.skipBytes(size + offset);

				// Return the stream.
				return r;
			}
		}

		// Throw entry-not-found exception.
		throw new Exception();
	}

}
