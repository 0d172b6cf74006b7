import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The MIDlet from its first screen through the main menu, its pages and settings, to Quit.
 */
public class StartTest {

	/**
	 * Selects the main menu item with a label.
	 * @param label Label of the item.
	 */
	private static void select(String label) {
		moveTo(label);
		GameHarness.press('5');
	}

	/**
	 * Moves down the main menu to the item with a label.
	 * @param label Label of the item.
	 */
	private static void moveTo(String label) {
		for (int i = 0; i < 12 && !label.equals(currentLabel()); i++)
			GameHarness.press('8');
		assertEquals(label, currentLabel());
	}

	/**
	 * Gets the label of the highlighted menu item.
	 * @return The label, without its setting.
	 */
	private static String currentLabel() {
		byte[] items = (byte[])GameHarness.field(YuGame.class, "menuItems");
		String[] labels = {"Main Menu", "Scores", "Instructions", "About", "Sound", "Vibration", "Resume", "Quit", "Difficulty", "New game", "Continue"};
		return labels[items[GameHarness.intField(YuGame.class, "menuIndex")]];
	}

	/**
	 * Shows the logo, reaches the menu, moves and wraps in it, opens each page and leaves it with the soft key,
	 * changes the settings, and quits: the settings are then in the record store.
	 */
	@Test
	public void menuPagesSettingsAndQuit() {
		GameHarness.start();
		assertEquals(17, GameHarness.intField(YuGame.class, "screen"));
		assertEquals(1, ((Image[])GameHarness.field(YuGame.class, "logoImages")).length);
		GameHarness.waitForScreen(16, 10000);
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.waitForScreen(7, 5000);
		assertEquals(3, ((SpriteSheet)GameHarness.field(YuGame.class, "splashSprites")).frameCount);
		GameHarness.press('1');
		GameHarness.waitForScreen(8, 5000);
		assertEquals(1, Renderer.primaryCursor);

		// Up from the first item wraps to the last, and down comes back.
		GameHarness.press(GameHarness.UP);
		assertEquals("Quit", currentLabel());
		GameHarness.press(GameHarness.DOWN);
		assertEquals("New game", currentLabel());

		select("Instructions");
		GameHarness.waitForScreen(13, 5000);
		String[] first = (String[])GameHarness.field(YuGame.class, "helpBodyLines");
		GameHarness.press('5');
		GameHarness.frames(1);
		assertFalse(first == GameHarness.field(YuGame.class, "helpBodyLines"));
		assertEquals(1, GameHarness.intField(YuGame.class, "helpLine"));
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitForScreen(8, 5000);

		select("About");
		GameHarness.waitForScreen(12, 5000);
		assertNotNull(GameHarness.field(YuGame.class, "helpBodyLines"));
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitForScreen(8, 5000);

		select("Scores");
		GameHarness.waitForScreen(11, 5000);
		assertEquals(2, Renderer.primaryCursor);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.waitForScreen(8, 5000);

		select("Difficulty");
		assertEquals(0, GameHarness.intField(YuGame.class, "difficulty"));
		select("Sound");
		assertFalse(GameCanvas.isSoundEnabled());

		// Quit ends the game loop, so no frames follow the press.
		moveTo("Quit");
		GameCanvas.instance.keyPressed('5');
		GameHarness.waitFor(new java.util.function.BooleanSupplier() {
			/** Tells whether the record was written with the sound off. */
			public boolean getAsBoolean() {
				byte[] data = Renderer.loadSaveData();
				return data != null && data[2] == 0;
			}
		}, 5000);
		byte[] data = Renderer.loadSaveData();
		assertEquals('Y', data[0]);
		assertEquals('U', data[1]);
		// Sound off, vibration on, Hard locked, then the difficulty as an int.
		assertEquals(1, data[3]);
		assertEquals(0, data[4]);
		assertEquals(0, data[8]);
	}

}
