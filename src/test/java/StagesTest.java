import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each of the seven stages loads through its loading bar into play.
 */
public class StagesTest {

	/**
	 * Loads stages 1 to 7 in turn: each has a map, enemies and a hero standing at its start, and
	 * stage 7 alone has the boss. Clearing stage 7 shows the ending.
	 */
	@Test
	public void allStagesLoad() {
		GameHarness.newGame();
		for (int stage = 1; stage <= 7; stage++) {
			GameHarness.loadStage(stage);
			GameHarness.frames(10);
			assertTrue(Renderer.mapWidthTiles * Renderer.mapHeightTiles == Renderer.tileIndices.length);
			assertEquals(159, YuGame.hero.posY);
			assertEquals(0, YuGame.hero.state);
			boolean boss = false;
			for (int i = 0; i < YuGame.actors.length; i++)
				boss |= YuGame.actors[i].type == 3;
			assertEquals("stage " + stage, stage == 7, boss);
			assertTrue(YuGame.actors.length > 1);
		}
		GameHarness.clearEnemies();
		GameHarness.place(Renderer.mapWidthTiles * 16 - 8, 159);
		GameHarness.waitForScreen(15, 5000);
		GameHarness.press('5');
		GameHarness.waitForScreen(6, 2000);
	}

}
