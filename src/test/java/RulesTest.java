import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, checked on stage 1 with the game loop paused: tiles, boxes, text,
 * soft keys, effects and records. Stage 1 has the floor in rows 10-11 with a gap at columns 20-22,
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
	 * Map edges, gaps, one-way and animated tiles, and the moves that touch a wall or land.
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

		bounds(170, 132, 184, 159);
		assertEquals(1, Renderer.tryMove(1, 10));
		Renderer.undoMove(10);
		assertEquals(177, Renderer.boundsLeft);
		assertEquals(191, Renderer.boundsRight);
		bounds(230, 132, 244, 159);
		Renderer.undoMove(-10);
		assertEquals(224, Renderer.boundsLeft);
		bounds(100, 123, 114, 150);
		assertEquals(1, Renderer.tryMoveVertical(7, 10));
		Renderer.moveVertical(10);
		assertEquals(132, Renderer.boundsTop);
		assertEquals(159, Renderer.boundsBottom);
	}

	/**
	 * The tile layer paints the tiles of the view and leaves the empty ones alone.
	 */
	@Test
	public void tilesDraw() {
		Image image = Image.createImage(32, 128);
		int[] pixels = new int[32 * 128];
		GameCanvas.graphics = image.getGraphics();
		Renderer.drawObjects(YuGame.slotData, 575, 0, 64, 32, 128, false);
		GameCanvas.graphics = null;
		image.getRGB(pixels, 0, 32, 0, 0, 32, 128);
		// The view starts at map row 4, so the floor (row 10) begins at view row 96.
		assertEquals(0xffffff, pixels[95 * 32] & 0xffffff);
		assertTrue((pixels[96 * 32] & 0xffffff) != 0xffffff);
		assertEquals(pixels[96 * 32], pixels[127 * 32 + 31]);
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
		int[] actions = new int[4];
		int[] keys = {-6, -7, -6, -7};
		for (int i = 0; i < 4; i++) {
			Renderer.setCursor(i < 2 ? 2 : 0, i < 2 ? 1 : -1);
			GameMidlet.accumulatedTime = 0;
			GameMidlet.lastKeyPressed = keys[i];
			Renderer.update();
			actions[i] = Renderer.inputAction;
		}
		assertArrayEquals(new int[] {0, 4, 3, -1}, actions);
		GameMidlet.accumulatedTime = 75;
		GameMidlet.lastKeyPressed = '5';
		Renderer.update();
		assertEquals(-1, Renderer.inputAction);
	}

	/**
	 * An explosion plays once and holds its last frame; the bomb loops.
	 */
	@Test
	public void effects() {
		int[] state = new int[3];
		YuGame.explosionEffect.update(state, 0, YuGame.explosionEffect.duration + 300);
		assertEquals(3, state[0]);
		state = new int[3];
		YuGame.bombEffect.update(state, 0, YuGame.bombEffect.duration);
		assertEquals(0, state[0]);
		assertEquals(0, state[1]);
	}

	/**
	 * A stored record replaces the one before; random numbers reach both ends.
	 */
	@Test
	public void recordsAndRandom() {
		byte[] saved = Renderer.loadSaveData();
		Renderer.storeSaveData(new byte[] {1, 2});
		Renderer.storeSaveData(new byte[] {3});
		assertArrayEquals(new byte[] {3}, Renderer.loadSaveData());
		Renderer.storeSaveData(saved);
		boolean low = false, high = false;
		for (int i = 0; i < 300; i++) {
			int n = Renderer.randomInt(1, 3);
			assertTrue(n >= 1 && n <= 3);
			low |= n == 1;
			high |= n == 3;
		}
		assertTrue(low && high);
	}

}
