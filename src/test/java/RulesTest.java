import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, checked on stage 1 with the game loop paused: tiles, boxes, text,
 * soft keys and effects. Stage 1 has the floor in rows 10-11 with a gap at columns 20-22,
 * a wall at columns 12-13 (rows 8-9), a one-way platform at 30-34 (row 8) and animated tiles at
 * 40-41 (row 9).
 */
public class RulesTest {

	/**
	 * Plays into stage 1, then pauses the game loop so its statics hold still.
	 */
	@BeforeClass
	public static void play() {
		GameHarness.newGame();
		GameMidlet.paused = true;
		GameHarness.sleep(300);
	}

	/**
	 * Puts a box in Renderer.bounds.
	 * @param left Left edge.
	 * @param top Top edge.
	 * @param right Right edge.
	 * @param bottom Bottom edge.
	 */
	private static void bounds(int left, int top, int right, int bottom) {
		Renderer.boundsLeft = left;
		Renderer.boundsTop = top;
		Renderer.boundsRight = right;
		Renderer.boundsBottom = bottom;
	}

	/**
	 * Map edges, gaps, one-way and animated tiles, and the leftward move that touches a wall.
	 */
	@Test
	public void tiles() {
		bounds(0, 132, 14, 159);
		assertEquals(1, Renderer.tryMove(7, -2));
		assertEquals(0, Renderer.probeSolid(330, 170, 340, 7));
		assertEquals(0, Renderer.probeSolid(100, 200, 110, 7));
		assertEquals(1, Renderer.probeSolid(100, 165, 110, 7));
		assertEquals(8, Renderer.probeSolid(640, 150, 650, 15));
		assertEquals(0, Renderer.probeSolid(640, 150, 650, 7));

		// A fall onto the platform meets it; the solid mask does not; a box inside it falls on.
		bounds(500, 100, 514, 127);
		assertEquals(2, Renderer.tryMoveVertical(7, 4));
		assertEquals(0, Renderer.tryMoveVertical(1, 4));
		bounds(500, 103, 514, 130);
		assertEquals(0, Renderer.tryMoveVertical(7, 4));
		bounds(500, 150, 514, 177);
		assertEquals(0, Renderer.tryMoveVertical(1, -20));
		assertEquals(2, Renderer.tryMoveVertical(7, -20));

		bounds(230, 132, 244, 159);
		Renderer.undoMove(-10);
		assertEquals(224, Renderer.boundsLeft);
	}

	/**
	 * The tile layer paints each tile's own frame, an animated tile the next frame in turn, and
	 * leaves the empty ones alone. The tile sheet is read again with frames of other heights (16
	 * solid, 8 one-way, 4 and 12 the animated pair), so that the painted height tells the frame.
	 */
	@Test
	public void tilesDraw() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(16);
		out.writeUTF("tiles");
		out.writeByte(4);
		int[] heights = {16, 8, 4, 12};
		for (int i = 0; i < 4; i++)
			out.writeInt(16 << 8 | heights[i]);
		out.write(new byte[] {1, 2, 8, 8});
		Renderer.readLevelHeader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// Map rows 8 to 11 at column 40: empty, animated, then the floor.
		assertArrayEquals(new int[] {0, 4, 16, 16}, paintedHeights(0));
		assertArrayEquals(new int[] {0, 12, 16, 16}, paintedHeights(250));
	}

	/**
	 * A sheet of more than 127 positions reads and draws its last frame, and one with more
	 * allocation overrides than positions needs no rotation overrides.
	 */
	@Test
	public void sheets() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("tiles");
		out.writeByte(200);
		for (int i = 0; i < 200; i++)
			out.writeInt(i < 199 ? 1 << 8 | 1 : 4 << 8 | 6);
		SpriteSheet sheet = SpriteSheet.readFromStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null, null, false, false);
		assertEquals(4, sheet.getFrameWidth(199));
		assertEquals(6, sheet.getFrameHeight(199));
		Image image = Image.createImage(8, 8);
		int[] pixels = new int[64];
		GameCanvas.graphics = image.getGraphics();
		sheet.drawFrame(199, 0, 0);
		GameCanvas.graphics = null;
		image.getRGB(pixels, 0, 8, 0, 0, 8, 8);
		assertTrue((pixels[5 * 8 + 3] & 0xffffff) != 0xffffff);
		assertEquals(0xffffff, pixels[6 * 8 + 4] & 0xffffff);
		sheet = SpriteSheet.readFromStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), new byte[201], null, false, true);
		assertEquals(402, sheet.frameCount);
	}

	/**
	 * Paints the tiles of the view at map (640, 128), 16 wide and 64 high, at an animation time.
	 * @param time Animation clock, in milliseconds.
	 * @return The painted height in each of the view's four tile rows.
	 */
	private static int[] paintedHeights(int time) {
		Image image = Image.createImage(16, 64);
		int[] pixels = new int[16 * 64];
		YuGame.slotData[575] = time;
		GameCanvas.graphics = image.getGraphics();
		Renderer.drawTiles(YuGame.slotData, 575, 640, 128, 16, 64, false);
		GameCanvas.graphics = null;
		image.getRGB(pixels, 0, 16, 0, 0, 16, 64);
		int[] painted = new int[4];
		for (int y = 0; y < 64; y++)
			if ((pixels[y * 16] & 0xffffff) != 0xffffff)
				painted[y / 16]++;
		return painted;
	}

	/**
	 * Inclusive boxes overlap when they share an edge pixel; the rect clips to the bounds.
	 */
	@Test
	public void boxes() {
		bounds(0, 0, 9, 9);
		Renderer.rectLeft = 9;
		Renderer.rectTop = -5;
		Renderer.rectRight = 20;
		Renderer.rectBottom = 0;
		assertTrue(Renderer.intersects());
		Renderer.clipToRect();
		assertEquals(9, Renderer.rectLeft);
		assertEquals(0, Renderer.rectTop);
		assertEquals(9, Renderer.rectRight);
		Renderer.rectLeft = 10;
		assertFalse(Renderer.intersects());
	}

	/**
	 * Wrapping breaks at line feeds and between words, within the clip width.
	 */
	@Test
	public void text() {
		int width = GameCanvas.clipWidth;
		GameCanvas.clipWidth = Renderer.stringWidth("one two");
		String[] lines = Renderer.wrapText("one two three\n\nfour");
		GameCanvas.clipWidth = width;
		assertArrayEquals(new String[] {"one two", "three", "", "four"}, lines);
	}

	/**
	 * A soft key gives the action of the cursor in its corner, and only on the frame of a press.
	 */
	@Test
	public void softKeys() {
		int[] actions = new int[3];
		int[] keys = {-6, -6, -7};
		for (int i = 0; i < 3; i++) {
			Renderer.setCursor(i < 1 ? 2 : 0, i < 1 ? 1 : -1);
			GameMidlet.accumulatedTime = 0;
			GameMidlet.lastKeyPressed = keys[i];
			Renderer.update();
			actions[i] = Renderer.inputAction;
		}
		assertArrayEquals(new int[] {0, 3, -1}, actions);
		GameMidlet.accumulatedTime = 75;
		GameMidlet.lastKeyPressed = '5';
		Renderer.update();
		assertEquals(-1, Renderer.inputAction);
	}

	/**
	 * An explosion plays once and holds its last frame, where a loop would be back at its first;
	 * the bomb loops.
	 */
	@Test
	public void effects() {
		int[] state = new int[3];
		YuGame.explosionEffect.update(state, 0, YuGame.explosionEffect.duration + 50);
		assertEquals(3, state[0]);
		state = new int[3];
		YuGame.bombEffect.update(state, 0, YuGame.bombEffect.duration);
		assertEquals(0, state[0]);
		assertEquals(0, state[1]);
	}

}
