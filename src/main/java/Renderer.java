import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Shared services of the screens: text, soft keys and input, name entry, records, boxes and the
 * stage's tile map. Everything is static; the constructor does the one-time set-up.
 */
public final class Renderer {

	/** Height of a text line in the current font. */
	public static int lineHeight;
	/** Current font. */
	private static Font font;

	/** Soft-key cursor shown first, or -1 for none. */
	public static int primaryCursor = -1;
	/** Soft-key cursor shown second, or -1 for none. */
	public static int secondaryCursor = -1;
	/** Bottom corner of each cursor: 0 left, 1 right. */
	public static int[] cursorAlign = new int[] {0, 0, 1};
	/** Label of each cursor. */
	public static String[] menuLabels = new String[] {"Pause", "Select", "Back"};
	/** Input action given by the soft key under each cursor. */
	private static final int[] cursorActions = new int[] {3, 0, 4};
	/** Input action of this frame: -1 none, 0 select, 1 up, 2 down, 3 pause, 4 back. */
	public static int inputAction = -1;

	/** Letters of the name being entered. */
	private static char[] nameLetters = new char[3];
	/** Index of the letter being edited. */
	private static int nameIndex;
	/** Whether a name entry is open. */
	private static boolean nameOpen;

	/** Random number source. */
	private static Random random;

	/** Left edge of the first box, inclusive. */
	public static int boundsLeft;
	/** Top edge of the first box, inclusive. */
	public static int boundsTop;
	/** Right edge of the first box, inclusive. */
	public static int boundsRight;
	/** Bottom edge of the first box, inclusive. */
	public static int boundsBottom;
	/** Left edge of the second box, inclusive. */
	public static int rectLeft;
	/** Top edge of the second box, inclusive. */
	public static int rectTop;
	/** Right edge of the second box, inclusive. */
	public static int rectRight;
	/** Bottom edge of the second box, inclusive. */
	public static int rectBottom;

	/** Tile size, in pixels. */
	public static int tileSize = 16;
	/** Map width, in tiles. */
	public static int mapWidthTiles;
	/** Map height, in tiles. */
	public static int mapHeightTiles;
	/** Map tiles, rows top down: 0 empty, i draws sheet frame i - 1. */
	public static byte[] tileIndices;
	/** Tile sheet of the stage. */
	private static SpriteSheet tileSheet;
	/** Flags of each tile sheet frame: 1 solid, 2 and 4 one-way, 8 animated. */
	private static byte[] tileFlags;

	/**
	 * Does the one-time set-up.
	 */
	public Renderer() {
		random = new Random();
		setFont(0);
	}

	/**
	 * Selects a system font.
	 * @param index 0 small plain, 1 medium bold, 2 large bold.
	 */
	public static final void setFont(int index) {
		font = Font.getFont(Font.FACE_SYSTEM, index == 0 ? Font.STYLE_PLAIN : Font.STYLE_BOLD,
				index == 0 ? Font.SIZE_SMALL : index == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
		lineHeight = font.getHeight();
		if (GameCanvas.graphics != null)
			GameCanvas.graphics.setFont(font);
	}

	/**
	 * Gets the width of a string in the current font.
	 * @param s String to measure.
	 * @return The width, in pixels.
	 */
	public static final int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/**
	 * Gets the width of a character in the current font.
	 * @param c Character to measure.
	 * @return The width, in pixels.
	 */
	public static final int charWidth(char c) {
		return font.charWidth(c);
	}

	/**
	 * Gets the width of the widest capital letter, one cell of a name.
	 * @return The width, in pixels.
	 */
	public static final int fontAdvance() {
		int widest = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			if (font.charWidth(c) > widest)
				widest = font.charWidth(c);
		return widest;
	}

	/**
	 * Breaks a string into lines no wider than the clip, at line feeds and between words.
	 * @param s String to break.
	 * @return The lines.
	 */
	public static final String[] wrapText(String s) {
		Vector lines = new Vector();
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf('\n', start);
			if (end < 0)
				end = s.length();
			// Each paragraph is filled greedily; a word wider than the clip gets a line of its own.
			String line = null;
			int i = start;
			while (i < end) {
				int j = s.indexOf(' ', i);
				if (j < 0 || j > end)
					j = end;
				String word = s.substring(i, j);
				if (line == null)
					line = word;
				else if (font.stringWidth(line + ' ' + word) <= GameCanvas.clipWidth)
					line = line + ' ' + word;
				else {
					lines.addElement(line);
					line = word;
				}
				i = j + 1;
			}
			lines.addElement(line == null ? "" : line);
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws one line of text.
	 * @param s Text.
	 * @param x X position.
	 * @param y Y position.
	 * @param anchor MIDP anchor, where VCENTER centres the line on y.
	 */
	public static final void drawText(String s, int x, int y, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= lineHeight >> 1;
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
		}
		GameCanvas.graphics.drawString(s, x, y, anchor);
	}

	/**
	 * Draws a string as a wrapped block of lines.
	 * @param s Text.
	 * @param x X position.
	 * @param y Y position.
	 * @param anchor MIDP anchor of the whole block.
	 */
	public static final void drawLabel(String s, int x, int y, int anchor) {
		drawTextLines(wrapText(s), x, y, anchor);
	}

	/**
	 * Draws a block of lines.
	 * @param lines Lines of text.
	 * @param x X position.
	 * @param y Y position.
	 * @param anchor MIDP anchor of the whole block: BOTTOM ends it at y, VCENTER centres it on y.
	 */
	public static final void drawTextLines(String[] lines, int x, int y, int anchor) {
		int height = lines.length * lineHeight;
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= height;
		else if ((anchor & Graphics.VCENTER) != 0)
			y -= height >> 1;
		anchor = anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER) | Graphics.TOP;
		for (int i = 0; i < lines.length; i++)
			GameCanvas.graphics.drawString(lines[i], x, y + i * lineHeight, anchor);
	}

	/**
	 * Sets the soft-key cursors.
	 * @param primary First cursor, or -1.
	 * @param secondary Second cursor, or -1.
	 */
	public static final void setCursor(int primary, int secondary) {
		primaryCursor = primary;
		secondaryCursor = secondary;
	}

	/**
	 * Reads this frame's key press into an input action, and edits an open name entry.
	 */
	public static final void update() {
		inputAction = -1;
		// A press is taken only on the frame that consumed it.
		if (GameMidlet.accumulatedTime != 0)
			return;
		int key = GameMidlet.lastKeyPressed;
		switch (key) {
		case '2':
		case -1:
			inputAction = 1;
			break;
		case '8':
		case -2:
			inputAction = 2;
			break;
		case '5':
		case -5:
			inputAction = 0;
			break;
		case -6:
		case -7:
			// The soft key gives the action of the cursor in its corner.
			int side = key == -6 ? 0 : 1;
			if (primaryCursor >= 0 && cursorAlign[primaryCursor] == side)
				inputAction = cursorActions[primaryCursor];
			else if (secondaryCursor >= 0 && cursorAlign[secondaryCursor] == side)
				inputAction = cursorActions[secondaryCursor];
			break;
		}
		if (!nameOpen || nameIndex > 2)
			return;
		if (inputAction == 1)
			nameLetters[nameIndex] = nameLetters[nameIndex] == 'Z' ? 'A' : (char)(nameLetters[nameIndex] + 1);
		else if (inputAction == 2)
			nameLetters[nameIndex] = nameLetters[nameIndex] == 'A' ? 'Z' : (char)(nameLetters[nameIndex] - 1);
		else if (inputAction == 0)
			nameIndex++;
		else if ((key == '4' || key == -3) && nameIndex > 0)
			nameIndex--;
		else if ((key == '6' || key == -4) && nameIndex < 2)
			nameIndex++;
	}

	/**
	 * Forgets the soft keys, the input and the name entry of the screen being left.
	 */
	public static final void endFrame() {
		primaryCursor = -1;
		secondaryCursor = -1;
		inputAction = -1;
		nameOpen = false;
	}

	/**
	 * Opens a fresh three-letter name entry.
	 */
	public static final void openNameInput() {
		nameLetters[0] = nameLetters[1] = nameLetters[2] = 'A';
		nameIndex = 0;
		nameOpen = true;
	}

	/**
	 * Tells whether the name entry has been confirmed.
	 * @return Whether all three letters are confirmed.
	 */
	public static final boolean isNameInputDone() {
		return nameOpen && nameIndex > 2;
	}

	/**
	 * Gets the entered name.
	 * @return The three letters.
	 */
	public static final String getNameInput() {
		return new String(nameLetters);
	}

	/**
	 * Draws the name entry, one cell a letter.
	 * @param index Letter to highlight, or -1 for the one being edited.
	 * @param colour Colour of the highlighted letter.
	 * @param x X position.
	 * @param y Y position.
	 * @param anchor MIDP anchor of the whole name.
	 */
	public static final void drawNameInput(int index, int colour, int x, int y, int anchor) {
		Graphics g = GameCanvas.graphics;
		int cell = fontAdvance();
		int plain = g.getColor();
		if (index < 0)
			index = nameIndex;
		if ((anchor & Graphics.HCENTER) != 0)
			x -= 3 * cell >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= 3 * cell;
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= lineHeight;
		else if ((anchor & Graphics.VCENTER) != 0)
			y -= lineHeight >> 1;
		for (int i = 0; i < 3; i++) {
			g.setColor(i == index ? colour & 0xffffff : plain);
			g.drawChar(nameLetters[i], x + i * cell + (cell >> 1), y, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(plain);
	}

	/**
	 * Reads the game's record.
	 * @return The record, or null when there is none.
	 */
	public static final byte[] loadSaveData() {
		try {
			RecordStore store = RecordStore.openRecordStore("YuGame", true);
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Replaces the game's record.
	 * @param data New record.
	 */
	public static final void storeSaveData(byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore("YuGame", true);
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Gets a random number.
	 * @param lo Lowest value.
	 * @param hi Highest value, included.
	 * @return A number from lo to hi.
	 */
	public static final int randomInt(int lo, int hi) {
		return lo + random.nextInt(hi - lo + 1);
	}

	/**
	 * Tests whether the bounds and rect boxes overlap.
	 * @return Whether they overlap.
	 */
	public static final boolean intersects() {
		return rectLeft <= boundsRight && rectRight >= boundsLeft && rectTop <= boundsBottom && rectBottom >= boundsTop;
	}

	/**
	 * Clips the rect box to the bounds box.
	 */
	public static final void clipToRect() {
		if (rectLeft < boundsLeft)
			rectLeft = boundsLeft;
		if (rectTop < boundsTop)
			rectTop = boundsTop;
		if (rectRight > boundsRight)
			rectRight = boundsRight;
		if (rectBottom > boundsBottom)
			rectBottom = boundsBottom;
	}

	/**
	 * Reads the tile size, the tile sheet and its flags.
	 * @param in Level stream.
	 */
	public static final void readLevelHeader(DataInputStream in) throws IOException {
		tileSize = in.readUnsignedByte();
		tileSheet = SpriteSheet.readFromStream(in, null, null, false, false);
		tileFlags = new byte[tileSheet.frameCount];
		in.readFully(tileFlags);
	}

	/**
	 * Creates an empty map.
	 * @param width Width, in tiles.
	 * @param height Height, in tiles.
	 * @param size Tile size, in pixels.
	 */
	public static final void initLevel(int width, int height, int size) {
		mapWidthTiles = width;
		mapHeightTiles = height;
		tileSize = size;
		tileIndices = new byte[width * height];
	}

	/**
	 * Lets the stage's tile sheet go.
	 */
	public static final void releaseLevel() {
		tileSheet = null;
		tileFlags = null;
	}

	/**
	 * Gets the tile column or row holding a map coordinate.
	 * @param p Map coordinate, in pixels.
	 * @return The tile coordinate, rounded down.
	 */
	private static int tileOf(int p) {
		return p >= 0 ? p / tileSize : (p + 1) / tileSize - 1;
	}

	/**
	 * Gets the flags met in a block of tiles. Columns outside the map are solid; rows outside it
	 * are empty.
	 * @param mask Flags that count.
	 * @param left First column.
	 * @param top First row.
	 * @param right Last column.
	 * @param bottom Last row.
	 * @return The flags met, 0 for none.
	 */
	private static int flagsIn(int mask, int left, int top, int right, int bottom) {
		int flags = 0;
		for (int ty = top; ty <= bottom; ty++)
			for (int tx = left; tx <= right; tx++) {
				if (tx < 0 || tx >= mapWidthTiles)
					flags |= 1;
				else if (ty >= 0 && ty < mapHeightTiles) {
					int tile = tileIndices[ty * mapWidthTiles + tx] & 0xff;
					if (tile != 0)
						flags |= tileFlags[tile - 1];
				}
			}
		return flags & mask;
	}

	/**
	 * Gets the flags of the tiles under a horizontal strip.
	 * @param left Left end of the strip.
	 * @param y Strip row, in pixels.
	 * @param right Right end of the strip.
	 * @param mask Flags that count.
	 * @return The flags met, 0 for none.
	 */
	public static final int probeSolid(int left, int y, int right, int mask) {
		return flagsIn(mask, tileOf(left), tileOf(y), tileOf(right), tileOf(y));
	}

	/**
	 * Gets the flags of the tile columns the bounds would enter if moved sideways. Bounds stay.
	 * @param mask Flags that count.
	 * @param dx Move, in pixels.
	 * @return The flags met, 0 for none.
	 */
	public static final int tryMove(int mask, int dx) {
		int top = tileOf(boundsTop), bottom = tileOf(boundsBottom);
		if (dx > 0)
			return flagsIn(mask, tileOf(boundsRight) + 1, top, tileOf(boundsRight + dx), bottom);
		return flagsIn(mask, tileOf(boundsLeft + dx), top, tileOf(boundsLeft) - 1, bottom);
	}

	/**
	 * Moves the bounds sideways into the column they hit, then back out of it to touch it.
	 * @param dx Move, in pixels.
	 */
	public static final void undoMove(int dx) {
		int shift;
		if (dx > 0)
			shift = tileOf(boundsRight + dx) * tileSize - 1 - boundsRight;
		else
			shift = (tileOf(boundsLeft + dx) + 1) * tileSize - boundsLeft;
		boundsLeft += shift;
		boundsRight += shift;
	}

	/**
	 * Gets the flags of the tile rows the bounds would enter if moved vertically. Bounds stay.
	 * @param mask Flags that count.
	 * @param dy Move, in pixels.
	 * @return The flags met, 0 for none.
	 */
	public static final int tryMoveVertical(int mask, int dy) {
		int left = tileOf(boundsLeft), right = tileOf(boundsRight);
		if (dy > 0)
			return flagsIn(mask, left, tileOf(boundsBottom) + 1, right, tileOf(boundsBottom + dy));
		return flagsIn(mask, left, tileOf(boundsTop + dy), right, tileOf(boundsTop) - 1);
	}

	/**
	 * Moves the bounds vertically, stopping on the surface met, or under it when rising.
	 * @param dy Move, in pixels.
	 */
	public static final void moveVertical(int dy) {
		int shift;
		if (dy > 0)
			shift = tileOf(boundsBottom + dy) * tileSize - 1 - boundsBottom;
		else
			shift = (tileOf(boundsTop + dy) + 1) * tileSize - boundsTop;
		boundsTop += shift;
		boundsBottom += shift;
	}

	/**
	 * Advances the tile layer's animation clock.
	 * @param data State array.
	 * @param offset Index of the clock.
	 * @param delta Frame duration, in milliseconds.
	 */
	public static final void updateTiles(int[] data, int offset, int delta) {
		data[offset] = (data[offset] + delta) % 500;
	}

	/**
	 * Draws the tiles of a view.
	 * @param data State array.
	 * @param offset Index of the animation clock.
	 * @param x Map X of the view's left edge.
	 * @param y Map Y of the view's top edge.
	 * @param w View width.
	 * @param h View height.
	 * @param flag Unused.
	 */
	public static final void drawTiles(int[] data, int offset, int x, int y, int w, int h, boolean flag) {
		int left = Math.max(tileOf(x), 0), right = Math.min(tileOf(x + w - 1), mapWidthTiles - 1);
		int top = Math.max(tileOf(y), 0), bottom = Math.min(tileOf(y + h - 1), mapHeightTiles - 1);
		for (int ty = top; ty <= bottom; ty++)
			for (int tx = left; tx <= right; tx++) {
				int frame = (tileIndices[ty * mapWidthTiles + tx] & 0xff) - 1;
				if (frame < 0)
					continue;
				// An animated tile alternates with the next frame every 250 ms.
				if ((tileFlags[frame] & 8) != 0)
					frame += data[offset] / 250;
				tileSheet.drawFrame(frame, tx * tileSize - x, ty * tileSize - y);
			}
	}

}
