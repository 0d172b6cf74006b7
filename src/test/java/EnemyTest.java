import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The enemies met in play: the soldier of stage 1 (x 280), the archer on its platform (x 520, feet
 * 127) and the boss of stage 7 (x 1544).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemyTest {

	/**
	 * Plays into stage 1.
	 */
	@BeforeClass
	public static void play() {
		GameHarness.newGame();
	}

	/**
	 * Refills the hero's health.
	 */
	@Before
	public void heal() {
		YuGame.health = 3;
	}

	/**
	 * Finds the first actor of a kind.
	 * @param kind 1 archer, 2 soldier, 3 boss.
	 * @return The actor.
	 */
	private static Actor first(int kind) {
		for (int i = 0; i < YuGame.actors.length; i++)
			if (YuGame.actors[i].type == kind)
				return YuGame.actors[i];
		throw new AssertionError("No actor of kind " + kind);
	}

	/**
	 * Waits until an effect kind shows.
	 * @param kind Effect kind.
	 * @param timeoutMs Timeout, in milliseconds.
	 */
	private static void waitForEffect(final int kind, long timeoutMs) {
		GameHarness.waitFor(new BooleanSupplier() {
			/** Tells whether the effect shows. */
			public boolean getAsBoolean() {
				return GameHarness.effectSlot(kind) >= 0;
			}
		}, timeoutMs);
	}

	/**
	 * Waits until the hero has lost health.
	 * @param health Health before.
	 * @param timeoutMs Timeout, in milliseconds.
	 */
	private static void waitForHurt(final int health, long timeoutMs) {
		GameHarness.waitFor(new BooleanSupplier() {
			/** Tells whether the hero was hurt. */
			public boolean getAsBoolean() {
				return YuGame.health < health;
			}
		}, timeoutMs);
	}

	/**
	 * Waits until an actor is gone.
	 * @param actor The actor.
	 */
	private static void waitForGone(final Actor actor) {
		GameHarness.waitFor(new BooleanSupplier() {
			/** Tells whether the actor is gone. */
			public boolean getAsBoolean() {
				return actor.state == 4;
			}
		}, 3000);
	}

	/**
	 * The soldier walks at the hero; on Hard, facing the hero, it takes no damage from a dagger,
	 * which still sparks.
	 */
	@Test
	public void a_hardSoldierBlocksDaggersFromTheFront() {
		Actor soldier = first(2);
		int x = soldier.posX;
		GameHarness.setField(YuGame.class, "difficulty", new Integer(2));
		try {
			GameHarness.place(230, 159);
			assertEquals(0, soldier.facing);
			GameHarness.press('5');
			waitForEffect(5, 2000);
			assertEquals(2, soldier.health);
			assertTrue(soldier.posX < x);
		} finally {
			GameHarness.setField(YuGame.class, "difficulty", new Integer(1));
		}
	}

	/**
	 * The soldier walks up to the hero and strikes; two daggers kill it for 40 points on Normal.
	 */
	@Test
	public void b_soldierStrikesAndDiesToDaggers() {
		Actor soldier = first(2);
		GameHarness.place(240, 159);
		waitForHurt(3, 4000);
		assertEquals(5, YuGame.hero.state);
		int score = YuGame.score;
		// The knock-back takes no input.
		GameHarness.frames(5);
		GameHarness.press('5');
		GameHarness.frames(6);
		GameHarness.press('5');
		waitForGone(soldier);
		assertTrue(soldier.health <= 0);
		assertEquals(score + 40, YuGame.score);
	}

	/**
	 * The archer shoots the hero on its platform, the arrow sparks, and a slash kills it.
	 */
	@Test
	public void c_archerShootsAndSlashKillsIt() {
		Actor archer = first(1);
		GameHarness.place(490, 127);
		waitForHurt(3, 4000);
		assertTrue(GameHarness.effectSlot(5) >= 0);
		assertEquals(0, archer.facing);
		int score = YuGame.score;
		GameHarness.place(498, 127);
		GameHarness.press('6');
		GameHarness.press('6');
		assertEquals(7, YuGame.hero.stance);
		waitForGone(archer);
		assertEquals(score + 60, YuGame.score);
	}

	/**
	 * The boss throws fireballs that burst on the hero, takes no damage from daggers, and falls to
	 * slashes for 1000 points on Normal.
	 */
	@Test
	public void d_bossFireballsDaggersAndSlashes() {
		GameHarness.loadStage(7);
		Actor boss = first(3);
		for (int i = 0; i < YuGame.actors.length; i++)
			if (YuGame.actors[i] != boss)
				YuGame.actors[i].state = 4;
		GameHarness.place(1480, 159);
		waitForEffect(6, 4000);
		waitForHurt(3, 4000);
		GameHarness.place(1500, 159);
		GameHarness.press('5');
		waitForEffect(5, 2000);
		assertEquals(YuGame.maxHealth(3), boss.health);
		int score = YuGame.score;
		for (int i = 0; i < 12 && boss.health > 0; i++) {
			YuGame.health = 9;
			GameHarness.place(1515, 159);
			GameHarness.press('6');
			GameHarness.press('6');
			GameHarness.frames(7);
		}
		waitForGone(boss);
		assertEquals(score + 2000, YuGame.score);
	}

}
