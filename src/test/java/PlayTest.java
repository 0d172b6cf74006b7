import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The hero's moves on stage 1, with the enemies taken out: the tiles, the weapons, the drops, the
 * checkpoint, a lost life, the exit and the stage tally. Stage 1 has a wall at columns 12-13, a
 * gap at 20-22, a one-way platform at 30-34 (row 8), the checkpoint at x 416-431 and the exit at
 * x 928.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	/**
	 * Plays into stage 1.
	 */
	@BeforeClass
	public static void play() {
		GameHarness.newGame();
	}

	/**
	 * Takes the enemies out and refills the hero's health.
	 */
	@Before
	public void clear() {
		GameHarness.clearEnemies();
		YuGame.health = 3;
	}

	/**
	 * Waits until the hero stands on a tile.
	 */
	private static void land() {
		GameHarness.frames(2);
		final int[] last = {-1};
		GameHarness.waitFor(new BooleanSupplier() {
			/** Tells whether the hero stopped moving vertically. */
			public boolean getAsBoolean() {
				int y = YuGame.hero.posY;
				boolean still = y == last[0];
				last[0] = y;
				GameHarness.frames(1);
				return still;
			}
		}, 5000);
	}

	/**
	 * Presses a key and gives the lowest feet Y that the hero reaches in the next second.
	 * @param keys Keys to press in turn.
	 * @return The highest point of the jump.
	 */
	private static int jumpTop(int[] keys) {
		for (int i = 0; i < keys.length; i++)
			GameHarness.press(keys[i]);
		int top = YuGame.hero.posY;
		for (int i = 0; i < 16; i++) {
			GameHarness.frames(1);
			top = Math.min(top, YuGame.hero.posY);
		}
		land();
		return top;
	}

	/**
	 * Walking stops at the wall, and a jump to the right gets past it.
	 */
	@Test
	public void a_wallStopsWalkAndJumpClearsIt() {
		GameHarness.place(60, 159);
		GameHarness.hold('6', 40);
		assertEquals(184, YuGame.hero.posX);
		assertEquals(159, YuGame.hero.posY);
		GameHarness.press('3');
		land();
		GameHarness.hold(GameHarness.RIGHT, 20);
		land();
		assertTrue(YuGame.hero.posX > 230);
		assertEquals(159, YuGame.hero.posY);
	}

	/**
	 * A jump rises through the one-way platform and lands on it, 8+8 drops through it, and the
	 * mega jump rises higher than the jump.
	 */
	@Test
	public void b_oneWayPlatformAndJumps() {
		GameHarness.place(520, 159);
		land();
		int jump = jumpTop(new int[] {'2'});
		assertEquals(127, YuGame.hero.posY);
		GameHarness.press('8');
		GameHarness.press('8');
		land();
		assertEquals(159, YuGame.hero.posY);
		int mega = jumpTop(new int[] {'8', '2'});
		assertTrue("mega " + mega + " jump " + jump, mega < jump - 20);
	}

	/**
	 * Beside the wall, 2+2 jumps off it higher than a jump from the same spot.
	 */
	@Test
	public void b_slashComboOffTheWall() {
		GameHarness.place(184, 159);
		int jump = jumpTop(new int[] {'2'});
		int combo = jumpTop(new int[] {'2', '2'});
		assertTrue("combo " + combo + " jump " + jump, combo < jump - 20);
	}

	/**
	 * Crouching lowers the hero, and holding 8 a second frees the camera until it is let go.
	 */
	@Test
	public void c_crouchAndCameraDown() {
		GameHarness.place(600, 159);
		GameCanvas.instance.keyPressed('8');
		GameHarness.frames(5);
		assertEquals(16, YuGame.hero.getHeight());
		GameHarness.frames(12);
		assertTrue(YuGame.cameraFree);
		GameCanvas.instance.keyReleased('8');
		GameHarness.frames(2);
		assertTrue(!YuGame.cameraFree);
		assertEquals(28, YuGame.hero.getHeight());
	}

	/**
	 * A dagger flies from the hero and turns into a hit spark at the wall; a roll moves the hero
	 * low and fast.
	 */
	@Test
	public void d_daggerHitsWallAndRoll() {
		GameHarness.place(150, 159);
		GameHarness.press('5');
		assertTrue(GameHarness.effectSlot(2) >= 0);
		GameHarness.waitFor(new BooleanSupplier() {
			/** Tells whether the hit spark shows. */
			public boolean getAsBoolean() {
				return GameHarness.effectSlot(5) >= 0;
			}
		}, 2000);
		int x = YuGame.hero.posX;
		GameHarness.press('7');
		assertEquals(4, YuGame.hero.stance);
		assertEquals(16, YuGame.hero.getHeight());
		land();
		GameHarness.frames(6);
		assertTrue(x - YuGame.hero.posX >= 24);
	}

	/**
	 * A bomb uses one of the stock, flies in an arc and explodes where it lands, breaking the jar
	 * there; its drop is picked up.
	 */
	@Test
	public void e_bombExplodesAndDropIsPickedUp() {
		GameHarness.place(630, 159);
		int health = YuGame.health = 2;
		GameHarness.press('0');
		assertEquals(2, YuGame.bombCount);
		assertTrue(GameHarness.effectSlot(1) >= 0);
		GameHarness.waitFor(new BooleanSupplier() {
			/** Tells whether the explosion plays. */
			public boolean getAsBoolean() {
				return GameHarness.effectSlot(4) >= 0;
			}
		}, 3000);
		GameHarness.frames(2);
		assertEquals(3, GameHarness.jarState(696));
		// The jar at x 696 holds one health.
		assertEquals(4, YuGame.slotData[462]);
		GameHarness.hold('6', 20);
		assertEquals(health + 1, YuGame.health);
		assertEquals(0, YuGame.slotData[462]);
	}

	/**
	 * The super power uses one, centres the camera on the hero and breaks the jar in view.
	 */
	@Test
	public void f_superPowerHitsTheWholeView() {
		GameHarness.place(100, 159);
		GameHarness.frames(10);
		GameHarness.press('#');
		assertEquals(0, YuGame.powerCount);
		assertEquals(12, YuGame.hero.stance);
		GameHarness.frames(8);
		assertEquals(3, GameHarness.jarState(136));
		GameHarness.press('#');
		assertEquals(0, YuGame.powerCount);
	}

	/**
	 * Touching the tiger sets the checkpoint; falling into the gap costs a life and brings the
	 * hero back at the checkpoint with full health.
	 */
	@Test
	public void g_checkpointAndLifeLost() {
		GameHarness.place(424, 159);
		assertEquals(0, YuGame.checkpoint);
		YuGame.health = 1;
		int lives = YuGame.lifeCount;
		GameHarness.place(344, 120);
		GameHarness.waitFor(new BooleanSupplier() {
			/** Tells whether the hero is dying. */
			public boolean getAsBoolean() {
				return YuGame.hero.state == 3;
			}
		}, 3000);
		GameHarness.waitFor(new BooleanSupplier() {
			/** Tells whether the hero is back. */
			public boolean getAsBoolean() {
				return YuGame.hero.state == 0;
			}
		}, 3000);
		assertEquals(lives - 1, YuGame.lifeCount);
		assertEquals(YuGame.maxHealth(0), YuGame.health);
		assertEquals(423, YuGame.hero.posX);
		assertEquals(159, YuGame.hero.posY);
		assertTrue(YuGame.fading);
	}

	/**
	 * The exit clears the stage: fade, then the tally adds its bonuses to the score once, with no
	 * PERFECT for 2 jars of 3 and the power used; then stage 2 loads into play.
	 */
	@Test
	public void h_exitClearsStage() {
		int score = YuGame.score;
		GameHarness.place(936, 159);
		GameHarness.waitForScreen(2, 2000);
		GameHarness.waitForScreen(15, 5000);
		assertEquals(2, GameHarness.intField(YuGame.class, "jarsSmashed"));
		// On Normal: level 1 * 500 * 2 and 2 jars * 100 * 2, no power.
		assertEquals(score + 1000 + 400, YuGame.score);
		GameHarness.frames(5);
		assertEquals(score + 1400, YuGame.score);
		GameHarness.press('5');
		GameHarness.waitForScreen(1, 20000);
		assertEquals(2, GameHarness.intField(YuGame.class, "stage"));
		assertEquals(68, Renderer.mapWidthTiles);
	}

}
