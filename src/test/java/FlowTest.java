import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game around play on stage 1: the pause menu and Continue from the main menu, a pause tried
 * while the hero dies, then losing the last life: Continue with a credit, then Game Over, a name
 * typed with the keys, and the Hall of Fame with the new score, written to the record store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowTest {

	/**
	 * Plays into stage 1, with the enemies taken out.
	 */
	@BeforeClass
	public static void play() {
		GameHarness.newGame();
		GameHarness.clearEnemies();
	}

	/**
	 * Drops the hero into the gap of stage 1.
	 */
	private static void fall() {
		GameHarness.clearEnemies();
		GameHarness.place(344, 120);
	}

	/**
	 * Waits until the hero is in a state.
	 * @param state Hero state.
	 */
	private static void waitForHero(final int state) {
		GameHarness.waitFor(new BooleanSupplier() {
			/** Tells whether the hero is in the state. */
			public boolean getAsBoolean() {
				return YuGame.hero.state == state;
			}
		}, 3000);
	}

	/**
	 * Resume goes back to play where it was; Sound and Vibration switch; Main Menu keeps the game,
	 * and Continue from the main menu brings back its stage, score, lives, bombs, power, credits
	 * and checkpoint, even once the game's values are gone.
	 */
	@Test
	public void a_pauseMenuAndContinue() {
		GameHarness.place(424, 159);
		YuGame.score = 1234;
		YuGame.lifeCount = 5;
		YuGame.bombCount = 2;
		YuGame.powerCount = 4;
		YuGame.credits = 7;
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.waitForScreen(9, 2000);
		GameHarness.press('5');
		GameHarness.waitForScreen(1, 2000);
		assertEquals(424, YuGame.hero.posX);

		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.waitForScreen(9, 2000);
		boolean sound = GameCanvas.isSoundEnabled(), vibration = GameCanvas.isVibrationEnabled();
		GameHarness.press('8');
		GameHarness.press('5');
		assertEquals(!sound, GameCanvas.isSoundEnabled());
		GameHarness.press('8');
		GameHarness.press('5');
		assertEquals(!vibration, GameCanvas.isVibrationEnabled());
		GameHarness.press('8');
		GameHarness.press('5');
		GameHarness.waitForScreen(8, 2000);

		// As after a restart, Continue has only the record to go on.
		GameHarness.setField(YuGame.class, "stage", new Integer(5));
		YuGame.score = YuGame.lifeCount = YuGame.bombCount = YuGame.powerCount = YuGame.credits = 0;
		YuGame.checkpoint = -1;
		GameHarness.press('5');
		GameHarness.waitForScreen(1, 20000);
		assertEquals(1, GameHarness.intField(YuGame.class, "stage"));
		assertEquals(1234, YuGame.score);
		assertEquals(5, YuGame.lifeCount);
		assertEquals(2, YuGame.bombCount);
		assertEquals(4, YuGame.powerCount);
		assertEquals(7, YuGame.credits);
		assertEquals(0, YuGame.checkpoint);
		assertEquals(423, YuGame.hero.posX);
	}

	/**
	 * The pause key does nothing while the hero dies, so the life is spent before any pause.
	 */
	@Test
	public void b_noPauseWhileDying() {
		int lives = YuGame.lifeCount;
		fall();
		waitForHero(3);
		GameHarness.press(GameHarness.SOFT_LEFT);
		waitForHero(0);
		assertEquals(1, GameHarness.intField(YuGame.class, "screen"));
		assertEquals(lives - 1, YuGame.lifeCount);
		assertEquals(YuGame.maxHealth(0), YuGame.health);
	}

	/**
	 * Continue spends a credit and replays the stage; without credits the game ends, and the
	 * name entered lands in the Hall of Fame and the record.
	 */
	@Test
	public void c_continueGameOverAndNameEntry() {
		int credits = YuGame.credits;
		YuGame.lifeCount = 0;
		fall();
		GameHarness.waitForScreen(3, 5000);
		GameHarness.press('5');
		GameHarness.waitForScreen(5, 2000);
		assertEquals(credits - 1, YuGame.credits);
		assertEquals(3, YuGame.lifeCount);
		GameHarness.press('5');
		GameHarness.waitForScreen(1, 20000);

		YuGame.credits = 0;
		YuGame.score = 20000;
		YuGame.lifeCount = 0;
		fall();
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
