import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Losing the last life: Continue with a credit, then Game Over, a name typed with the keys, and
 * the Hall of Fame with the new score, written to the record store.
 */
public class FlowTest {

	/**
	 * Drops the hero into the gap of stage 1 with no life left.
	 */
	private static void loseLastLife() {
		GameHarness.clearEnemies();
		YuGame.daggerCount = 0;
		GameHarness.place(344, 120);
	}

	/**
	 * Continue spends a credit and replays the stage; without credits the game ends, and the
	 * name entered lands in the Hall of Fame and the record.
	 */
	@Test
	public void continueGameOverAndNameEntry() {
		GameHarness.newGame();
		loseLastLife();
		GameHarness.waitForScreen(3, 5000);
		GameHarness.press('5');
		GameHarness.waitForScreen(5, 2000);
		assertEquals(8, YuGame.credits);
		assertEquals(3, YuGame.daggerCount);
		GameHarness.press('5');
		GameHarness.waitForScreen(1, 20000);

		YuGame.credits = 0;
		YuGame.score = 20000;
		loseLastLife();
		GameHarness.waitForScreen(4, 5000);
		GameHarness.press('5');
		GameHarness.waitForScreen(10, 2000);
		// Up changes the letter, right and left move between letters, select confirms.
		GameHarness.press(GameHarness.UP);
		GameHarness.press('6');
		GameHarness.press('2');
		GameHarness.press('2');
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press('2');
		GameHarness.press('5');
		GameHarness.press(GameHarness.CENTRE);
		// Down from A wraps to Z.
		GameHarness.press('8');
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.waitForScreen(11, 2000);
		String[] names = (String[])GameHarness.field(YuGame.class, "highScoreNames");
		assertEquals("CCZ", names[2]);
		assertEquals(20000, YuGame.slotData[592]);
		assertEquals(10000, YuGame.slotData[593]);
		assertTrue(new String(Renderer.loadSaveData()).indexOf("CCZ") > 0);
		GameHarness.press('5');
		GameHarness.waitForScreen(7, 2000);
	}

}
