import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A plain stage and the last one load through their loading bars into play, and the last one's
 * tally leads to the ending.
 */
public class StagesTest {

	/**
	 * Tells whether the stage has the boss.
	 * @return Whether an actor is the boss.
	 */
	private static boolean hasBoss() {
		boolean boss = false;
		for (int i = 0; i < YuGame.actors.length; i++)
			boss |= YuGame.actors[i].type == 3;
		return boss;
	}

	/**
	 * Stage 1 has enemies but no boss and the hero at its start; stage 7 has its wider map and
	 * the boss. Cleared with every jar smashed and the power kept, stage 7's tally is PERFECT and
	 * doubles the bonuses; the score then crosses 10000 and 15000, which earns a life and a
	 * credit. The ending follows.
	 */
	@Test
	public void plainStageAndPerfectLastStage() {
		GameHarness.newGame();
		assertEquals(159, YuGame.hero.posY);
		assertEquals(0, YuGame.hero.state);
		assertTrue(YuGame.actors.length > 1);
		assertTrue(!hasBoss());

		GameHarness.loadStage(7);
		assertEquals(108, Renderer.mapWidthTiles);
		assertTrue(hasBoss());
		GameHarness.clearEnemies();
		GameHarness.setField(YuGame.class, "jarsSmashed", GameHarness.field(YuGame.class, "jarTotal"));
		assertEquals(1, YuGame.powerCount);
		YuGame.score = 5000;
		YuGame.credits = 5;
		int lives = YuGame.lifeCount;
		GameHarness.place(Renderer.mapWidthTiles * 16 - 8, 159);
		GameHarness.waitForScreen(15, 5000);
		// On Normal: level 7 * 500 * 2, 5 jars * 100 * 2 and the power's 200, doubled.
		assertEquals(5000 + 2 * (7000 + 1000 + 200), YuGame.score);
		assertEquals(lives + 1, YuGame.lifeCount);
		assertEquals(6, YuGame.credits);
		GameHarness.press('5');
		GameHarness.waitForScreen(6, 2000);
	}

}
