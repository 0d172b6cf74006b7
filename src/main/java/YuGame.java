/*
 * Runs a side-scrolling action game as a set of numbered screens. updateLogic switches screens
 * only when nextScreen is not -1, resets the per-screen timers and lets each case do its setup on
 * the first frame. renderFrame draws that screen and, while a switch is pending, frees what the
 * old screen held. During play, the hero, actors, effects, jars and drops meet only through fixed
 * regions of the slotData int pool and through Renderer's bounds and rect fields, which intersects
 * and isVisible read as implicit arguments. Levels load one step per frame, and settings, high
 * scores and a resume snapshot persist through saveRecords and loadRecords.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all game state in static fields shared by every method; initGame stores the created object
 * in instance.
 */
public final class YuGame
	extends GameMidlet {
    public static YuGame instance;
    /**
     * Id of the screen that updateLogic and renderFrame dispatch on; it changes only at the top of
     * updateLogic, by copying nextScreen.
     */
    private static int screen;
    /**
     * Sum of the delta passed to updateLogic since the current screen was entered, while
     * stateElapsed sums the inherited frameDelta; both are zeroed on each switch and drive
     * timeouts and blinking.
     */
    private static int stateTicks;
    private static int stateElapsed;
    /**
     * Pending screen, or -1 for none. Cases set it and usually return, so renderFrame sees it
     * first and frees the old screen's resources, and the switch itself happens at the start of
     * the next update.
     */
    public static int nextScreen;
    /**
     * True only during the first update after a switch and the render that follows it, so each
     * case does its one-time setup there.
     */
    private static boolean screenEntered;
    /**
     * Lets renderFrame draw the fade one more time after fading turns off, so the final angle
     * still reaches the screen.
     */
    private static boolean fadeRedraw;
    public static boolean fading;
    /**
     * Fade progress on a 0 to 256 scale; renderFrame turns it into degrees with angle*360>>8, so
     * 128 gives a half circle.
     */
    public static int fadeAngle;
    public static int fadeStep;
    /**
     * Chooses whether the fade covers the screen area (true) or the game area (false).
     */
    public static boolean fadeUsesView;
    private static int stage;
    /**
     * Number of loadNextStep calls made so far; loading ends at 8, and the loading bar grows by
     * one eighth per step.
     */
    private static int loadStep;
    /**
     * Actors counted while the level file is read, so that step 2 can size the actors array before
     * creating them.
     */
    private static int actorCount;
    private static int objectCount;
    /**
     * Object x,y pairs at 2i and 2i+1, kept only from load step 1 to the end of step 2.
     */
    private static short[] objectPositions;
    /**
     * The low nibble holds the object kind and the high nibble the drop type, where 0 is read as
     * 7.
     */
    private static byte[] objectTypes;
    private static int heroStartX;
    private static int heroStartY;
    public static SpriteSheet archerSprites;
    public static SpriteSheet soldierSprites;
    public static SpriteSheet bossSprites;
    public static SpriteSheet heroSprites;
    private static SpriteSheet interfaceSprites;
    private static SpriteSheet splashSprites;
    private static SpriteSheet itemSprites;
    public static SpriteSheet weaponSprites;
    private static Image[] logoImages;
    private static int logoIndex;
    /**
     * Backdrop rectangles stored five ints each from slotData[0]: left, top, inclusive right,
     * inclusive bottom and fill colour.
     */
    private static int backdropCount;
    /**
     * Set whenever a HUD value changes; the HUD body is redrawn only on frames where it is set.
     */
    public static boolean hudDirty;
    private static int screenX;
    private static int screenY;
    private static int screenWidth;
    private static int screenHeight;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static int hudX;
    private static int hudY;
    private static int hudWidth;
    private static int hudHeight;
	public static int gameX;
	public static int gameY;
	public static int gameWidth;
	public static int gameHeight;
    /**
     * Camera rectangle widened by 32 pixels on every side.
     */
    public static int cullLeft;
    public static int cullTop;
    public static int cullRight;
    public static int cullBottom;
    /**
     * Top-left of the view in map pixels. cameraRight and cameraBottom are inclusive edges, and
     * scrollX and scrollY hold the view centre that updateCamera eases toward its target.
     */
    public static int cameraX;
    public static int cameraY;
    public static int viewportWidth;
    public static int viewportHeight;
    public static int cameraRight;
    public static int cameraBottom;
    public static int scrollX;
    public static int scrollY;
    /**
     * Vertical scroll to return to after the free camera is released, or -1 for none; lockedHeroY
     * is the hero height when it was saved.
     */
    public static int lockedScrollY = -1;
    public static int lockedHeroY;
    public static boolean cameraFree = false;
    /**
     * Shots queued this frame for each side; spawnShot caps each count at 8.
     */
    private static int heroShotCount;
    private static int enemyShotCount;
    public static int checkpointCount;
    public static int exitCount;
    public static Effect explosionEffect;
    public static Effect bombEffect;
    public static Effect hitEffect;
    /**
     * Number of live effect slots out of 10, so the per-frame effect work is skipped when it is 0.
     */
    private static int activeEffectCount;
    /**
     * Jars placed in this level (at most 15) and how many have been broken and cleared; both feed
     * the stage-clear bonus.
     */
    private static int jarTotal;
    private static int jarsSmashed;
    private static int dropCount;
    /**
     * Entry ids of the open menu; getMenuLabel and handleMenuSelection give each id its text and
     * its action.
     */
    private static byte[] menuItems;
    private static int menuIndex;
    private static int splashX;
    private static int splashY;
    /**
     * Set on reaching stage 7; from then on the difficulty cycle includes 2.
     */
    private static boolean hardUnlocked;
    /**
     * Ranges from 0 to 2. Scaled score gains are multiplied by difficulty+1, and it picks the
     * column of maxHealthTable.
     */
    private static int difficulty = 1;
    /**
     * Progress snapshot written by saveState(0) and restored by resetState(3); savedStage 0 means
     * there is nothing to continue.
     */
    private static int savedStage;
    private static int savedDifficulty;
    private static int savedCheckpoint;
    private static int savedScore;
    private static int savedNextLifeScore;
    private static int savedNextCreditScore;
    private static int savedLifeCount;
    private static int savedHealth;
    private static int savedBombCount;
    private static int savedPowerCount;
    private static int savedCredits;
    /**
     * Row just written by recordScore, or -1. The score table blinks that row and uses it to
     * choose where to go next.
     */
    private static int highScoreSlot;
    private static String[] highScoreNames;
    public static Actor[] actors;
    /**
     * Three entries per kind, one per difficulty, read by maxHealth at kind*3+difficulty.
     */
    private static final int[] maxHealthTable = new int[] {5,
        3,
        2,
        1,
        2,
        3,
        1,
        2,
        2,
        6,
        8,
        12};
    public static Hero hero;
    public static int bombCount;
    public static int lifeCount;
    public static int powerCount;
    public static int score;
    public static int credits;
    public static int checkpoint;
    public static int health;
    /**
     * Score that awards the next life; nextCreditScore does the same for credits. Each threshold
     * doubles once it is crossed.
     */
    private static int nextLifeScore;
    private static int nextCreditScore;
    /**
     * Wrapped lines of the scrolling intro text; introScrollY is their top y, which falls one
     * pixel per update.
     */
    private static String[] introLines;
    private static int introScrollY;
    private static String[] helpTitleLines;
    private static String[] helpBodyLines;
    /**
     * Help body scrolling. Velocity is 0 while paused, direction is the sign to use after the
     * pause, the timer counts the pause and the offset is the body's y shift.
     */
    private static int scrollVelocity;
    private static int scrollDirection;
    private static int scrollTimer;
    private static int scrollOffset;
    /**
     * Current page and entry on the instructions screen.
     */
    private static int helpPage;
    private static int helpLine;
    private static String[] helpTitles;
    private static String[][] helpTexts;
    // shared int pool: backdrops, shots, effects, jars, drops and high scores at fixed offsets
    public static int[] slotData = new int[595];

    /**
     * Creates the Renderer, restores settings and scores, loads the shared select sound and starts
     * at logo screen 17. A failure loading the sound is swallowed, so the game still starts. Asset
     * loads in this class sit between setArchiveState(0) and setArchiveState(1).
     */
    public final void initGame() {
        instance = this;
        new Renderer();
        loadRecords();
        try {
            GameCanvas.setArchiveState(0);
            GameCanvas.loadSound("select", 0);
            GameCanvas.setArchiveState(1);
        } catch (Exception ex) {
        }
		nextScreen = 17;
	}

    /**
     * Writes settings and scores, then asks the midlet loop to exit.
     */
    public final void destroyApp(boolean uncond) {
		saveRecords();
		exitRequested = true;
	}

    public final void loadContent() {
		hudDirty = true;
	}

    /**
     * Advances one frame. It applies any pending screen switch, steps the fade, updates the
     * Renderer and then runs the current screen's case.
     */
    public final void updateLogic(int delta) throws Exception {
		screenEntered = false;
		stateTicks += delta;
		stateElapsed += frameDelta;
		if (nextScreen != -1) {
			screen = nextScreen;
			nextScreen = -1;
			stateTicks = 0;
			stateElapsed = 0;
			screenEntered = true;
		}
		// The fade adds twice the step, tests the end and then takes one step back, so the test
		// looks one step ahead. With step 16 from 0, the angle reaches 224, the next test sees 256
		// and stops, and the angle is left at 240.
		if (fading) {
			fadeRedraw = true;
			fadeAngle += fadeStep * 2;
			if (fadeAngle <= 0 || fadeAngle >= 256) {
				fading = false;
			}
			fadeAngle -= fadeStep;
		}
		Renderer.update();
		switch (screen) {
		case 17:
			if (screenEntered) {
				// load /logo0.png, /logo1.png, ... until one is missing
				Image[] image = new Image[3];
				int sizeImg = 0;
				while (sizeImg < 3) {
					try {
						image[sizeImg] = Image.createImage("/logo" + sizeImg + ".png");
						sizeImg++;
						continue;
					} catch (Exception ex) {
					}
					break;
				}
				logoImages = new Image[sizeImg];
				for (int i = 0; i < sizeImg; i++) {
					logoImages[i] = image[i];
				}
				return;
			}
			// Each logo stays up for 2000 ms of stateElapsed. With two logos, logoIndex becomes 1
			// at 2000 ms and the screen leaves after 4000 ms. If no logo was found, it leaves on
			// the next update.
			if (stateElapsed > 2000 * logoImages.length) {
				nextScreen = 16;
				return;
			}
			int limit = (logoIndex + 1) * 2000;
			if (stateElapsed >= limit) {
				logoIndex++;
			}
			break;
		case 16:
		case 14:
			Renderer.setFont(0);
			if (screenEntered) {
				// The text starts at the bottom of a viewport that excludes the top text line.
				// Screen 14 carries the story and screen 16 the sponsor line.
				Renderer.setCursor(1, -1);
				GameCanvas.setViewport(screenX, screenY + Renderer.lineHeight,
						screenWidth, screenHeight - Renderer.lineHeight);
				introLines = Renderer
						.wrapText(
								screen == 14 ? "In these ancient times, while China awaits its supreme sovereign, only the Cosmic Mirror can confer on whom deserves it, the capacity to reign and pacify the Kingdom.\n\nNow that the Great Heir of Hia is born, he must win the battle against the forces of Evil and achieve his destiny.\n\n-Parchment of Zao-"
										: "Sponsored by the french National Centre for Cinematography and the ministry of Economics, Finances and Industry");
				introScrollY = screenHeight - Renderer.lineHeight;
			}
			int stringHeight = 0;
			if (introLines != null) {
				stringHeight = introLines.length * Renderer.lineHeight;
			}
			// Ends once the last line has risen above the top, or on action 0. The story then goes
			// to loading (screen 0) and the sponsor text to the title (screen 7).
			if (introScrollY + stringHeight <= 0 || 0 == Renderer.inputAction) {
				nextScreen = screen == 14 ? 0 : 7;
				return;
			}
			introScrollY--;
			break;
		case 0:
			if (screenEntered) {
				// Entering stage 7 unlocks hard difficulty. The snapshot taken here makes Continue
				// restart at the beginning of this stage with the values held now.
				if (stage == 7) {
					hardUnlocked = true;
				}
				saveState(0);
				saveRecords();
				loadStep = 0;
				GameCanvas.setArchiveState(0);
				return;
			}
			// One load step per update keeps each frame short. When all eight steps are done, the
			// hero gets action 6 and play starts with the level sound.
			if (loadStep < 8) {
				loadNextStep();
				return;
			}
			GameCanvas.setArchiveState(1);
			hero.setAction(6);
			nextScreen = 1;
			GameCanvas.playSound(5);
			break;
		case 9:
			if (screenEntered) {
				Renderer.setCursor(1, -1);
				menuIndex = 0;
				// Pause menu: Resume, then Sound and Vibration where the device supports them,
				// then Main Menu. Actions 1 and 2 stop at the ends here, while the main menu
				// wraps.
				int count = 2 + (GameCanvas.isSoundSupported() ? 1 : 0)
						+ (GameCanvas.hasVibration() ? 1 : 0);
				menuItems = new byte[count];
				count = 0;
				menuItems[count++] = 6;
				if (GameCanvas.isSoundSupported()) {
					menuItems[count++] = 4;
				}
				if (GameCanvas.hasVibration()) {
					menuItems[count++] = 5;
				}
				menuItems[count] = 0;
				GameCanvas.playSound(0);
			}
			switch (Renderer.inputAction) {
			case 1:
				if (menuIndex > 0) {
					menuIndex--;
				}
				GameCanvas.playSound(0);
				break;
			case 2:
				if (menuIndex < menuItems.length - 1) {
					menuIndex++;
				}
				GameCanvas.playSound(0);
				break;
			case 0:
				handleMenuSelection();
				GameCanvas.playSound(0);
				break;
			}
			break;
		case 1:
			if (screenEntered) {
				Renderer.setCursor(0, -1);
			}
			// Pausing is refused while a fade runs.
			if (!fading && 3 == Renderer.inputAction) {
				nextScreen = 9;
			}
			Renderer.updateTiles(slotData, 575, delta);
			// Shot lists are rebuilt every frame. Counts are cleared before the hero and actors
			// spawn shots, effects add theirs in queueEffectShots, and only then are hits
			// resolved. Moving the resets or the hit checks would test stale or missing shots.
			heroShotCount = 0;
			enemyShotCount = 0;
			hero.update(delta);
			updateCamera();
			for (int i = 0; i < actors.length; i++) {
				Actor actor;
				// Actors in state 4 are neither updated nor drawn.
				if ((actor = actors[i]).state != 4) {
					actor.update(delta);
				}
			}
			if (activeEffectCount > 0) {
				updateEffects(delta);
				queueEffectShots();
			}
			if (dropCount > 0) {
				updateDrops(delta);
			}
			updateJars(delta);
			if (heroShotCount > 0) {
				checkActorHits();
			}
			// Enemy shots are applied only while the hero is in state 0.
			if (enemyShotCount > 0 && hero.state == 0) {
				applyEnemyShots();
			}
			break;
		case 10:
			if (screenEntered) {
				Renderer.setCursor(1, -1);
				Renderer.openNameInput();
				return;
			}
			// Once the name is confirmed it goes into the table, the table is saved and the table
			// screen follows.
			if (Renderer.isNameInputDone()) {
				recordScore(Renderer.getNameInput(), score);
				saveRecords();
				nextScreen = 11;
				return;
			}
			break;
		case 11:
			if (screenEntered) {
				if (highScoreSlot >= 0) {
					Renderer.setCursor(1, -1);
				} else {
					Renderer.setCursor(2, -1);
				}
			}
			// Leaves on action 4 or 0, or after 10 s. A table reached after name entry (slot 0 or
			// more) returns to the title. One opened from the menu, where handleMenuSelection set
			// the slot to -1, returns to the main menu.
			if (4 != Renderer.inputAction && 0 != Renderer.inputAction
					&& stateElapsed < 10000) {
				break;
			}
			if (highScoreSlot >= 0) {
				nextScreen = 7;
				return;
			}
			nextScreen = 8;
			return;
		case 2:
			// A stage end starts a fade over the screen area with step 16, and the tally screen
			// follows once the fade finishes.
			if (screenEntered) {
				fading = true;
				fadeAngle = 0;
				fadeStep = 16;
				fadeUsesView = true;
			}
			if (!fading) {
				nextScreen = 15;
				return;
			}
			break;
		case 15:
			if (screenEntered) {
				Renderer.setCursor(1, -1);
			}
			// Leaves after 3 s or on action 0. Before stage 7 it goes through a refill to the next
			// stage's loading screen; after stage 7 it goes to the ending.
			if (0 != Renderer.inputAction && stateElapsed < 3000) {
				break;
			}
			if (stage < 7) {
				stage++;
				resetState(1);
				nextScreen = 0;
				return;
			}
			nextScreen = 6;
			return;
		case 3:
			if (screenEntered) {
				Renderer.setCursor(1, -1);
			}
			// Without action 0 within 10 s of stateElapsed, the game is over; renderFrame shows
			// the remaining seconds.
			if (stateElapsed > 10000) {
				nextScreen = 4;
				return;
			}
			if (0 == Renderer.inputAction) {
				// Spends a credit and refills health, bombs and lives.
				resetState(2);
				nextScreen = 5;
				return;
			}
			break;
		case 4:
			if (screenEntered) {
				Renderer.setCursor(1, -1);
				// saveState(1) clears the resume snapshot, so Continue is gone from the main menu
				// after a game over.
				saveState(1);
				saveRecords();
				GameCanvas.setArchiveState(0);
				GameCanvas.loadSound("dead", 2);
				GameCanvas.setArchiveState(1);
				GameCanvas.playSound(2);
			}
			if (0 != Renderer.inputAction && stateElapsed <= 4000) {
				break;
			}
			// Only a score at least equal to the lowest table entry leads to name entry. With 1000
			// at the bottom, 999 returns to the title and 1000 asks for a name.
			if (score < slotData[594]) {
				nextScreen = 7;
				return;
			}
			nextScreen = 10;
			return;
		case 5:
			if (screenEntered) {
				Renderer.setCursor(1, -1);
			}
			if (0 != Renderer.inputAction && stateElapsed <= 4000) {
				break;
			}
			resetState(1);
			nextScreen = 0;
			return;
		case 6:
			if (screenEntered) {
				saveState(1);
				saveRecords();
				GameCanvas.setArchiveState(0);
				GameCanvas.loadSound("intro", 1);
				GameCanvas.setArchiveState(1);
				GameCanvas.playSound(1);
			}
			// The ending waits 10 s of stateTicks and cannot be skipped.
			if (stateTicks < 10000) {
				break;
			}
			if (score < slotData[594]) {
				nextScreen = 7;
				return;
			}
			nextScreen = 10;
			return;
		case 7:
			if (screenEntered) {
				GameCanvas.setArchiveState(0);
				splashSprites = SpriteSheet.readFromStream(GameCanvas
						.openEntry("bsplash.tsplash.ts", true), null, null, false,
						false);
				GameCanvas.loadSound("intro", 1);
				GameCanvas.setArchiveState(1);
				GameCanvas.playSound(1);
				return;
			}
			// Moves on to the main menu on the first update where the inherited accumulatedTime is
			// 0.
			if (accumulatedTime == 0) {
				nextScreen = 8;
				return;
			}
			break;
		case 8:
			if (screenEntered) {
				Renderer.setCursor(1, -1);
				GameCanvas.setArchiveState(0);
				// The splash sheet is read again with a frame map that adds frame 3 as source
				// frame 2 with flag 4, for the two selection markers. splashX and splashY keep the
				// values computed by the title screen's last render.
				splashSprites = SpriteSheet.readFromStream(GameCanvas
						.openEntry("bsplash.tsplash.ts", true), new byte[] {0,
						1,
						2,
						2}, new byte[] {0,
						0,
						0,
						4}, false, false);
				GameCanvas.setArchiveState(1);
				menuIndex = 0;
				// Six fixed entries, plus Continue when a snapshot exists and Sound or Vibration
				// where supported. The order is Continue, New game, Scores, Instructions,
				// Difficulty, Sound, Vibration, About, Quit.
				int img = 6 + (savedStage == 0 ? 0 : 1)
						+ (GameCanvas.isSoundSupported() ? 1 : 0)
						+ (GameCanvas.hasVibration() ? 1 : 0);
				menuItems = new byte[img];
				img = 0;
				if (savedStage > 0) {
					menuItems[img++] = 10;
				}
				menuItems[img++] = 9;
				menuItems[img++] = 1;
				menuItems[img++] = 2;
				menuItems[img++] = 8;
				if (GameCanvas.isSoundSupported()) {
					menuItems[img++] = 4;
				}
				if (GameCanvas.hasVibration()) {
					menuItems[img++] = 5;
				}
				menuItems[img++] = 3;
				menuItems[img] = 7;
				GameCanvas.playSound(0);
			}
			// Actions 1 and 2 wrap around the list; action 1 on the first entry selects the last.
			switch (Renderer.inputAction) {
			case 1:
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = menuItems.length - 1;
				}
				GameCanvas.playSound(0);
				break;
			case 2:
				menuIndex++;
				menuIndex %= menuItems.length;
				GameCanvas.playSound(0);
				break;
			case 0:
				handleMenuSelection();
				GameCanvas.playSound(0);
				break;
			}
			break;
		case 12:
		case 13:
			Renderer.setFont(0);
			GameCanvas.setViewport(screenX, screenY, screenWidth, screenHeight);
			if (screenEntered) {
				// Screen 13 is the paged instructions and screen 12 is the single About text; both
				// use setHelpText and drawHelp.
				if (screen == 13) {
					Renderer.setCursor(2, 1);
					helpTitles = new String[] {
							"Moves",
							"Hits",
							"Notes",
							"Miscellaneous"};
					helpTexts = new String[][] {
							new String[] {
									(new StringBuffer()).append('2')
											.append(": Jump\n").append('8')
											.append(": Crouch\n").append('4')
											.append(": Left\n").append('6')
											.append(": Right").toString(),
									(new StringBuffer()).append('1')
											.append(": Jump Left\n").append('3')
											.append(": Jump Right\n").append('7')
											.append(": Roll Left\n").append('9')
											.append(": Roll Right").toString(),
									(new StringBuffer()).append('8').append('+')
											.append('2').append(": Mega Jump\n")
											.append('8').append('+').append('8')
											.append(": Jump Down").toString()},
							new String[] {
									(new StringBuffer()).append('5')
											.append(": Throw Dagger\n")
											.append('0').append(": Throw Bomb\n")
											.append('#').append(": Super Power")
											.toString(),
									(new StringBuffer()).append('4').append('+')
											.append('4').append(": Slash Left\n")
											.append('6').append('+').append('6')
											.append(": Slash Right\n")
											.append('2').append('+').append('2')
											.append("+Wall: Slash Combo")
											.toString(),
									(new StringBuffer())
											.append('1')
											.append('+')
											.append('1')
											.append("+Wall: Slash Combo Left\n")
											.append('3')
											.append('+')
											.append('3')
											.append("+Wall: Slash Combo Right")
											.toString()},
							new String[] {
									"Slash allows the hero to kill enemies that dagger cannot",
									"The hero must be in front of a wall, pillar or rock to perform a Slash Combo",
									"Slash Combo allows the hero to jump higher than regular jumps and avoid missiles such as arrows"},
							new String[] {
									(new StringBuffer()).append('8')
											.append("+Wait: Camera Down")
											.toString(),
									"Tigers are used as checkpoints",
									"Extra lives can be obtained by reaching score thresholds"}};
					helpPage = 0;
					helpLine = 0;
					setHelpText(helpTitles[0], helpTexts[0][0]);
				} else {
					Renderer.setCursor(2, -1);
					setHelpText("About", "Yu\n1.1.10\n(c)2005 Sample Studio\n\nURL:\nwww.\ngamesite\n.example");
				}
			}
			switch (Renderer.inputAction) {
			case 4:
				nextScreen = 8;
				return;
			case 0:
			case 2:
				// On instructions, action 0 or 2 moves to the next entry and rolls into the next
				// page after the last one, stopping at the final entry of the final page. Action 1
				// walks back the same way. On About these actions scroll instead.
				if (screen == 13) {
					if (helpPage == helpTitles.length - 1
							&& helpLine == helpTexts[helpPage].length - 1) {
						break;
					}
					helpLine++;
					if (helpLine == helpTexts[helpPage].length) {
						helpLine = 0;
						helpPage++;
					}
					setHelpText(helpTitles[helpPage], helpTexts[helpPage][helpLine]);
					break;
				}
				scrollHelp();
				break;
			case 1:
				if (screen == 13) {
					if (helpPage != 0 || helpLine != 0) {
						helpLine--;
						if (helpLine < 0) {
							helpPage--;
							helpLine = helpTexts[helpPage].length - 1;
						}
						setHelpText(helpTitles[helpPage], helpTexts[helpPage][helpLine]);
						break;
					}
					break;
				}
				scrollHelp();
				break;
			// Any other action value runs scrollHelp, which advances its pause timer and scroll
			// offset.
			default:
				scrollHelp();
				break;
			}
			break;
		}
	}

    /**
     * Draws the current screen and then the fade overlay. When a switch is pending, it frees the
     * outgoing screen's assets and calls Renderer.endFrame and settleMemory, so the next update
     * starts without them.
     */
    public final void renderFrame() {
		switch (screen) {
		case 17: {
			GameCanvas.setViewport(0, 0, GameCanvas.width,
					GameCanvas.height);
			GameCanvas.graphics
					.setColor(0xffffff);
			GameCanvas.graphics.fillRect(0, 0, GameCanvas.width,
					GameCanvas.height);
			if (logoImages == null || logoIndex >= logoImages.length) {
				break;
			}
			Image image = logoImages[logoIndex];
			// These offsets centre the logo on the full canvas.
			GameCanvas.graphics.drawImage(image,
					GameCanvas.clipWidth - image.getWidth() >> 1,
					GameCanvas.clipHeight - image.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
			break;
		}
		case 16:
		case 14:
			drawFrame();
			GameCanvas.setViewport(screenX, screenY + Renderer.lineHeight,
					screenWidth, screenHeight - Renderer.lineHeight);
			Renderer.drawTextLines(introLines, screenWidth >> 1, introScrollY,
					Graphics.TOP | Graphics.HCENTER);
			break;
		case 0: {
			drawFrame();
			int barWidth = screenWidth - 2;
			// The bar grows by one eighth of the inner width per step, using integer division.
			// With a 126-pixel inner width, each step adds 15, so the bar ends at 120.
			int barLength = barWidth / 8 * loadStep;
			GameCanvas.graphics.setColor(0xcb0500);
			GameCanvas.graphics.fillRect(1, 1, barLength, 4);
			int centreX = screenWidth >> 1;
			int centreY = screenHeight >> 1;
			GameCanvas.graphics.setColor(0xffdd00);
			Renderer.setFont(1);
			Renderer.drawLabel("STAGE " + stage, centreX, centreY, Graphics.BOTTOM | Graphics.HCENTER);
			GameCanvas.graphics.setColor(0xffffff);
			Renderer.setFont(0);
			String[] stageNames = new String[] {
					"Misty Forest",
					"Darkness",
					"Old Village",
					"Dark Woods",
					"Waterfalls",
					"Great City",
					"Inferno"};
			// Names are indexed by stage-1, so stage must be between 1 and 7 here.
			Renderer.drawLabel(stageNames[stage - 1], centreX, centreY, Graphics.TOP | Graphics.HCENTER);
			GameCanvas.graphics.setColor(0x6d9973);
			Renderer.drawLabel("Please wait", centreX, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
			break;
		}
		case 9: {
			GameCanvas.setViewport(gameX, gameY, gameWidth, gameHeight);
			Renderer.setFont(0);
			// The box is as tall as its entries plus 4 pixels and is centred vertically in the
			// game area; the selected entry is drawn yellow.
			int boxHeight = menuItems.length * Renderer.lineHeight + 4;
			int y = gameHeight - boxHeight >> 1;
			GameCanvas.graphics.setColor(
							0);
			GameCanvas.graphics.fillRect(0, y, gameWidth, boxHeight);
			int centreX = gameWidth >> 1;
			y += 2;
			for (int i = 0; i < menuItems.length; i++) {
				if (i == menuIndex) {
					GameCanvas.graphics
							.setColor(0xffdd00);
				} else {
					GameCanvas.graphics
							.setColor(0xffffff);
				}
				Renderer.drawText(getMenuLabel(menuItems[i]), centreX, y, Graphics.TOP | Graphics.HCENTER);
				y += Renderer.lineHeight;
			}
			break;
		}
		case 1: {
			GameCanvas.setViewport(gameX, gameY, gameWidth, gameHeight);
			// Copying the camera into bounds lets intersects and clipToRect test each backdrop
			// against the view. Rectangles hold inclusive edges, which is why the fill size adds
			// 1.
			Renderer.boundsLeft = cameraX;
			Renderer.boundsTop = cameraY;
			Renderer.boundsRight = cameraRight;
			Renderer.boundsBottom = cameraBottom;
			int base = 0;
			// Backdrops outside the camera are skipped, and the rest are clipped before filling.
			for (int i = 0; i < backdropCount; base += 5, i++) {
				Renderer.rectLeft = slotData[base + 0];
				Renderer.rectTop = slotData[base + 1];
				Renderer.rectRight = slotData[base + 2];
				Renderer.rectBottom = slotData[base + 3];
				if (Renderer.intersects()) {
					Renderer.clipToRect();
					GameCanvas.graphics.setColor(slotData[base + 4]);
					GameCanvas.graphics.fillRect(Renderer.rectLeft - cameraX,
							Renderer.rectTop - cameraY, Renderer.rectRight
									- Renderer.rectLeft + 1, Renderer.rectBottom
									- Renderer.rectTop + 1);
				}
			}

			Renderer.drawTiles(slotData, 575, cameraX, cameraY, viewportWidth,
					viewportHeight, false);
			drawJars();
			for (int i = 0; i < actors.length; i++) {
				Actor actor;
				// Actors are drawn only when active and in neither state 0 nor 4. Drops, the hero
				// and effects are drawn afterwards, so they appear over jars and actors.
				if ((actor = actors[i]).state != 4 && actor.active
						&& actor.state != 0) {
					actor.render();
				}
			}
			if (dropCount > 0) {
				drawDrops();
			}
			hero.draw();
			if (activeEffectCount > 0) {
				drawEffects();
			}
			Renderer.setFont(0);
			GameCanvas.graphics.setColor(0xffffff);
			drawCursors();
			// The HUD strip sits under the game area. Its top line is drawn every frame, but the
			// rest only when hudDirty is set.
			GameCanvas.setViewport(hudX, hudY, hudWidth, hudHeight);
			GameCanvas.graphics.setColor(0);
			GameCanvas.graphics.drawLine(0, 0, hudWidth, 0);
			if (hudDirty) {
				drawHud();
				hudDirty = false;
			}
			break;
		}
		case 10: {
			drawFrame();
			int centreY = screenHeight >> 1;
			int centreX = screenWidth >> 1;
			Renderer.drawLabel("Enter your name:", centreX, centreY, Graphics.BOTTOM | Graphics.HCENTER);
			Renderer.setFont(2);
			Renderer.drawNameInput(-1, 0xffffdd00, centreX, centreY, Graphics.TOP | Graphics.HCENTER);
			break;
		}
		case 11: {
			drawFrame();
			GameCanvas.graphics
					.setColor(0xffdd00);
			String titleLines[] = Renderer.wrapText("HALL OF FAME");
			int y = 0;
			if (titleLines != null) {
				y = titleLines.length * Renderer.lineHeight;
				Renderer.drawTextLines(titleLines, screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
			}
			// Centres the five rows in the space left under the title. Each row is 4 font advances
			// plus 7 digit widths wide, with names drawn one character per advance and scores
			// right-aligned. The marked row is skipped in alternate 100-tick periods, so it
			// blinks.
			y = y + (screenHeight - 5 * Renderer.lineHeight - y >> 1);
			int rowWidth = 4 * Renderer.fontAdvance() + 7 * Renderer.charWidth('0');
			GameCanvas.graphics.setColor(0xffffff);
			for (int row = 0; row < 5; row++) {
				if (highScoreSlot != row || stateTicks / 100 % 2 != 0) {
					int cellX = screenWidth - rowWidth >> 1;
					for (int i = 0; i < 3; i++) {
						GameCanvas.graphics.drawSubstring(highScoreNames[row], i,
								1, cellX, y, Graphics.TOP | Graphics.LEFT);
						cellX += Renderer.fontAdvance();
					}

					Renderer.drawText(String.valueOf(slotData[590 + row]),
							screenWidth - (screenWidth - rowWidth >> 1), y, Graphics.TOP | Graphics.RIGHT);
				}
				y += Renderer.lineHeight;
			}

			break;
		}
		case 3:
		case 4:
		case 5: {
			drawFrame();
			int centreX = screenWidth >> 1;
			int centreY = screenHeight >> 1;
			if (screen == 3) {
				Renderer.setFont(1);
				Renderer.drawLabel("Continue?", centreX, centreY, Graphics.BOTTOM | Graphics.HCENTER);
				GameCanvas.graphics
						.setColor(0xffdd00);
				// Shows whole seconds left, clamped at 0. At 3500 ms elapsed it shows 9 - 3 = 6.
				int seconds = 9 - stateElapsed / 1000;
				if (seconds < 0) {
					seconds = 0;
				}
				Renderer.drawLabel(Integer.toString(seconds), centreX, centreY, Graphics.TOP | Graphics.HCENTER);
			} else if (screen == 4) {
				Renderer.setFont(2);
				GameCanvas.graphics
						.setColor(0xffdd00);
				Renderer.drawLabel("Game Over", centreX, centreY, Graphics.VCENTER | Graphics.HCENTER);
			} else {
				Renderer.setFont(1);
				GameCanvas.graphics
						.setColor(0xffdd00);
				Renderer.drawLabel("Get Ready!", centreX, centreY, Graphics.VCENTER | Graphics.HCENTER);
			}
			Renderer.setFont(0);
			GameCanvas.graphics
					.setColor(0xcb0500);
			String creditsLabel = (new StringBuffer()).append("Credit(s) ")
					.append(credits).toString();
			Renderer.drawLabel(creditsLabel, centreX, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
			break;
		}
		case 6: {
			drawFrame();
			Renderer.drawLabel("Congratulations!\nYou have defeated the forces of Evil and achieved your destiny",
					screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
			break;
		}
		case 7: {
			drawFrame();
			int titleWidth = splashSprites.getFrameWidth(0);
			int titleHeight = splashSprites.getFrameHeight(0);
			splashX = screenWidth - titleWidth >> 1;
			splashY = Renderer.lineHeight;
			int titleBottom = splashY + titleHeight;
			int pictureWidth = splashSprites.getFrameWidth(1);
			int pictureHeight = splashSprites.getFrameHeight(1);
			int pictureX = screenWidth - pictureWidth >> 1;
			int pictureY = screenHeight - Renderer.lineHeight - pictureHeight;
			// When the title would touch the picture, both move apart by half the overlap, but by
			// at most one line height. For example, a title bottom of 70 and a picture top of 65
			// give overlap 6 and shift 3, leaving the title bottom at 67 and the picture top at
			// 68.
			int overlap = titleBottom + 1 - pictureY;
			if (overlap > 0) {
				int shift = overlap <= 2 * Renderer.lineHeight ? overlap >> 1
						: Renderer.lineHeight;
				splashY -= shift;
				titleBottom -= shift;
				pictureY += shift;
			}
			splashSprites.drawFrame(0, splashX, splashY);
			splashSprites.drawFrame(1, pictureX, pictureY);
			// The prompt shows in alternate 200-tick periods, centred in the gap between title and
			// picture.
			if (stateTicks / 200 % 2 == 0) {
				Renderer.drawLabel("Press any key", screenWidth >> 1, titleBottom + (pictureY - titleBottom >> 1),
						Graphics.VCENTER | Graphics.HCENTER);
			}
			break;
		}
		case 8: {
			drawFrame();
			splashSprites.drawFrame(0, splashX, splashY);
			GameCanvas.graphics
					.setColor(0xffdd00);
			String labelLines[] = Renderer.wrapText(getMenuLabel(menuItems[menuIndex]));
			// The markers sit one label width plus five marker widths apart, around the centre,
			// and move 2 pixels inward in alternate 300-tick periods.
			int span = Renderer.stringWidth(labelLines[labelLines.length - 1])
					+ 5 * splashSprites.getFrameWidth(2);
			int inset = stateTicks / 300 % 2 != 0 ? 2 : 0;
			int arrowY = (GameCanvas.clipHeight - 1 - (Renderer.lineHeight
					+ splashSprites.getFrameHeight(2) >> 1));
			int centreX = screenWidth >> 1;
			splashSprites.drawFrame(3, centreX - (span >> 1) + inset, arrowY);
			splashSprites.drawFrame(2, (centreX + (span >> 1))
					- splashSprites.getFrameWidth(2) - inset, arrowY);
			Renderer.drawTextLines(labelLines, centreX, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
			break;
		}
		case 12:
		case 13:
			drawFrame();
			drawHelp();
			break;
		case 15: {
			// Draws only in the render right after entering, because screenEntered is cleared by
			// the next update. The addScore at the end therefore adds the bonus once.
			if (!screenEntered) {
				break;
			}
			drawFrame();
			GameCanvas.graphics
					.setColor(0xffdd00);
			String label = (new StringBuffer()).append("Stage").append(' ').append(stage)
					.append(' ').append("Clear").toString();
			Renderer.drawLabel(label, screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
			GameCanvas.graphics
					.setColor(0xffffff);
			int levelY = screenHeight - 4 * Renderer.lineHeight >> 1;
			Renderer.drawLabel("Level", 2, levelY, Graphics.TOP | Graphics.LEFT);
			// At stage 2 on difficulty 1, the level bonus is 2*500*2 = 2000. Five jars add 100*5*2
			// = 1000, and any remaining power adds 200, for a total of 3200.
			int bonus = stage * 500 * (difficulty + 1);
			Renderer.drawText(String.valueOf(bonus), screenWidth - 2, levelY, Graphics.TOP | Graphics.RIGHT);
			int jarsY = levelY + Renderer.lineHeight;
			label = (new StringBuffer()).append("Jars").append(' ')
					.append(jarsSmashed).append('/').append(jarTotal)
					.toString();
			Renderer.drawLabel(label, 2, jarsY, Graphics.TOP | Graphics.LEFT);
			int jarBonus = 100 * jarsSmashed * (difficulty + 1);
			bonus = bonus + jarBonus;
			Renderer.drawText(String.valueOf(jarBonus), screenWidth - 2, jarsY, Graphics.TOP | Graphics.RIGHT);
			int powerY = jarsY + Renderer.lineHeight;
			Renderer.drawText("Power", 2, powerY, Graphics.TOP | Graphics.LEFT);
			int powerBonus = powerCount <= 0 ? 0 : 100 * (difficulty + 1);
			int total = bonus + powerBonus;
			Renderer.drawText(String.valueOf(powerBonus), screenWidth - 2, powerY, Graphics.TOP | Graphics.RIGHT);
			GameCanvas.graphics
					.setColor(0xffdd00);
			// All jars broken with powerCount exactly 1 doubles the total; 3200 becomes 6400. The
			// total is added unscaled.
			if (jarTotal == jarsSmashed && powerCount == 1) {
				Renderer.drawText("PERFECT", screenWidth >> 1, powerY + Renderer.lineHeight, Graphics.TOP | Graphics.HCENTER);
				total *= 2;
			}
			int totalY = screenHeight - 2;
			Renderer.drawText("Total", 2, totalY, Graphics.BOTTOM | Graphics.LEFT);
			Renderer.drawText(String.valueOf(total), screenWidth - 2, totalY, Graphics.BOTTOM | Graphics.RIGHT);
			addScore(total, false);
			break;
		}
		}
		// The arc's box is twice the view size and starts half a view up and left, so it is
		// centred on the view and its black sector reaches the corners.
		if (fading || fadeRedraw) {
			fadeRedraw = fading;
			int width;
			int height;
			if (fadeUsesView) {
				GameCanvas.setViewport(screenX, screenY, screenWidth,
						screenHeight);
				width = screenWidth;
				height = screenHeight;
			} else {
				GameCanvas.setViewport(gameX, gameY, gameWidth, gameHeight);
				width = gameWidth;
				height = gameHeight;
			}
			GameCanvas.graphics.setColor(0);
			GameCanvas.graphics.fillArc(-width >> 1, -height >> 1, width << 1, height << 1, 0,
					fadeAngle * 360 >> 8);
		}
		// Frees what the outgoing screen loaded. Switching between play (1) and pause (9) keeps
		// the level loaded; leaving either for any other screen unloads it.
		if (nextScreen != -1) {
			switch (screen) {
			case 17:
				logoImages = null;
				break;
			case 7:
				splashSprites = null;
				GameCanvas.stopSound(1);
				break;
			case 8:
				splashSprites = null;
				break;
			case 6:
				GameCanvas.stopSound(1);
				break;
			case 4:
				GameCanvas.stopSound(2);
				break;
			case 14:
			case 16:
				introLines = null;
				break;
			case 1:
				if (nextScreen != 9) {
					unloadLevel();
				}
				break;
			case 9:
				if (nextScreen != 1) {
					unloadLevel();
				}
				break;
			case 12:
			case 13:
				helpTitles = null;
				helpTexts = null;
				clearHelp();
				break;
			}
			Renderer.endFrame();
			GameMidlet.settleMemory();
		}
	}

	/**
	 * Clears the whole canvas to black and draws the cursor labels in the one-line menu strip. It
	 * then leaves the viewport on the screen area, with font 0 in white, for the caller's content.
	 */
	private static void drawFrame() {
		GameCanvas.setViewport(0, 0, GameCanvas.width,
				GameCanvas.height);
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(0, 0, GameCanvas.width,
				GameCanvas.height);
		GameCanvas.setViewport(menuX, menuY, menuWidth, menuHeight);
		Renderer.setFont(0);
		GameCanvas.graphics
				.setColor(0xffdd00);
		drawCursors();
		GameCanvas.setViewport(screenX, screenY, screenWidth,
				screenHeight);
		Renderer.setFont(0);
		GameCanvas.graphics.setColor(0xffffff);
	}

    private static void drawCursors() {
		drawCursor(Renderer.primaryCursor);
		drawCursor(Renderer.secondaryCursor);
	}

    /**
     * A negative cursor draws nothing. Cursor 0 uses interface frame 25 once that sheet is loaded,
     * raised by one pixel in alternate 300-tick periods. Otherwise the cursor's text label is
     * drawn in a bottom corner, on the right when its align is 1.
     */
    private static void drawCursor(int cursor) {
		if (cursor < 0) {
			return;
		}
		int align = Renderer.cursorAlign[cursor];
		if (cursor == 0 && interfaceSprites != null) {
			int left = 1;
			if (align == 1) {
				left = GameCanvas.clipWidth - 1
						- interfaceSprites.getFrameWidth(25);
			}
			int top = GameCanvas.clipHeight - 1
					- interfaceSprites.getFrameHeight(25);
			interfaceSprites.drawFrame(25, left, top - stateTicks / 300 % 2);
			return;
		}
		int anchor = Graphics.BOTTOM | Graphics.LEFT;
		int x = 1;
		if (align == 1) {
			anchor = Graphics.BOTTOM | Graphics.RIGHT;
			x = GameCanvas.clipWidth - 1;
		}
		int y = GameCanvas.clipHeight - 1;
		Renderer.drawText(Renderer.menuLabels[cursor], x, y, anchor);
	}

	/**
	 * Performs the step named by loadStep and then increments it, so a call for step 4 or any
	 * unlisted value only moves on. Steps depend on each other: step 2 needs the object lists from
	 * step 1, and step 3 needs the hero start found in step 2.
	 */
	private static void loadNextStep()
			throws Exception {
		switch (loadStep) {
		default:
			break;
		case 0: {
			// Each sprite stream is closed before the next one is opened.
			DataInputStream is = GameCanvas
					.openEntry("byu.tyu.ts", true);
			heroSprites = SpriteSheet.readFromStream(is,
					null, null, false, true);
			is.close();
			is = GameCanvas.openEntry("barcher.tarcher.ts", true);
			archerSprites = SpriteSheet.readFromStream(is,
					null, null, false, true);
			is.close();
			is = GameCanvas.openEntry("bsoldier.tsoldier.ts", true);
			soldierSprites = SpriteSheet.readFromStream(is,
					null, null, false, true);
			is.close();
			is = GameCanvas.openEntry("bitems.titems.ts", true);
			itemSprites = SpriteSheet.readFromStream(is,
					null, null, false, false);
			is.close();
			break;
		}
		case 1: {
			// Builds a two-digit level name, so stage 3 opens "lvl03.area".
			String s = (new StringBuffer()).append("lvl").append(stage / 10 % 10).append(stage % 10)
					.append(".area").toString();
			DataInputStream is = GameCanvas
					.openEntry(s, false);
			// File order: map width and height in tiles, two skipped bytes, the Renderer header,
			// one tile index per map cell, then backdrops, objects and zones. Reading must follow
			// this exact order.
			int i = is.readUnsignedShort();
			int k = is.readUnsignedShort();
			is.readUnsignedByte();
			is.readUnsignedByte();
			Renderer.readLevelHeader(is);
			Renderer.initLevel(i, k, Renderer.tileSize );
			for (int j1 = 0; j1 < Renderer.tileIndices.length; j1++) {
				Renderer.tileIndices[j1] = (byte) is.readUnsignedByte();
			}
			
			backdropCount = is.readUnsignedByte();
			int i2 = 0;
			for (int i1 = 0; i1 < backdropCount; i2 += 5, i1++) {
				slotData[i2 + 0] = is.readShort();
				slotData[i2 + 1] = is.readShort();
				// Width and height become inclusive edges: x 10 with width 20 gives right 29.
				slotData[i2 + 2] = (slotData[i2 + 0] + is.readShort()) - 1;
				slotData[i2 + 3] = (slotData[i2 + 1] + is.readShort()) - 1;
				slotData[i2 + 4] = is.readInt();
			}

			objectCount = is.readUnsignedByte();
			objectPositions = new short[objectCount << 1];
			objectTypes = new byte[objectCount];
			actorCount = 0;
			for (int j2 = 0; j2 < objectCount; j2++) {
				objectPositions[j2 << 1] = is.readShort();
				objectPositions[(j2 << 1) + 1] = is.readShort();
				objectTypes[j2] = (byte) is.readUnsignedByte();
				// Only kinds 1 to 3 become actors, so only they are counted here for the array
				// size.
				switch (objectTypes[j2] & 0xf) {
				default:
					break;
				case 1:
				case 2:
				case 3:
					actorCount++;
					break;
				}
			}

			int j3 = is.readUnsignedByte();
			checkpointCount = 0;
			exitCount = 0;
			for (int k2 = 0; k2 < j3; k2++) {
				int zoneX = is.readShort();
				int zoneY = is.readShort();
				int zoneWidth = is.readShort();
				int zoneHeight = is.readShort();
				int group = is.readUnsignedByte();
				addZone(zoneX, zoneY, zoneWidth, zoneHeight, group);
			}

			is.close();
			break;
		}
		// Creates jars, actors and the hero start from the object lists, then drops those lists.
		// Jar counts restart at 0 before any jar is placed.
		case 2: {
			heroStartX = 0;
			heroStartY = 0;
			jarTotal = 0;
			jarsSmashed = 0;
			actors = new Actor[actorCount];
			int k = 0;
			Actor actor = null;
			Actor a = null;
			for (int l2 = 0; l2 < objectCount; l2++) {
				int k3 = objectPositions[l2 << 1];
				int l3 = objectPositions[(l2 << 1) + 1];
				int i4;
				// A high nibble of 0 becomes drop type 7, which spawnDrop turns into a random
				// drop.
				if ((i4 = (objectTypes[l2] & 0xf0) >> 4) == 0) {
					i4 = 7;
				}
				switch (objectTypes[l2] & 0xf) {
				case 0:
					addJar(k3, l3, i4);
					break;
				case 15:
					heroStartX = k3;
					heroStartY = l3;
					break;
				// The first kind-1 object is built from its kind, and later ones are built from
				// that first actor through the other constructor; kind 2 works the same way.
				case 1:
					if (actor == null) {
						actor = new Actor(1, k, i4, k3, l3);
						actors[k++] = actor;
						break;
					}
					actors[k++] = new Actor(actor, k, i4, k3, l3);
					break;
				case 2:
					if (a == null) {
						a = new Actor(2, k, i4, k3, l3);
						actors[k++] = a;
						break;
					}
					actors[k++] = new Actor(a, k, i4, k3, l3);
					break;
				// The boss sheet is loaded only when a kind-3 object appears in the level.
				case 3:
					DataInputStream bossStream = GameCanvas
							.openEntry("bboss.tboss.ts", true);
					bossSprites = SpriteSheet.readFromStream(bossStream,
							null, null, false, true);
					bossStream.close();
					actors[k++] = new Actor(3, k, i4, k3, l3);
					break;
				}
			}

			objectPositions = null;
			objectTypes = null;
			break;
		}
		case 3:
			hero = new Hero();
			hero.posX = heroStartX;
			hero.posY = heroStartY;
			break;
		// Frames 26 to 30 repeat source frames 0, 1, 2, 3 and 5 with flag 4. drawHud uses 26, 28
		// and 30.
		case 5: {
			byte[] frameMap;
			int currentIndex = 0;
			frameMap = new byte[26 + 5];

			for (int i6 = 0; i6 < 26; i6++) {
				frameMap[currentIndex + i6] = (byte) i6;
			}
			
			currentIndex += 26;
			frameMap[currentIndex] = 0;
			currentIndex++;
			frameMap[currentIndex] = 1;
			currentIndex++;
			frameMap[currentIndex] = 2;
			currentIndex++;
			frameMap[currentIndex] = 3;
			currentIndex++;
			frameMap[currentIndex] = 5;
			byte[] frameFlags = new byte[frameMap.length];
			frameFlags[26] = 4;
			frameFlags[27] = 4;
			frameFlags[28] = 4;
			frameFlags[29] = 4;
			frameFlags[30] = 4;
			DataInputStream is = GameCanvas
					.openEntry("binterface.tinterface.ts", true);
			interfaceSprites = SpriteSheet.readFromStream(is,
					frameMap, frameFlags, false, false);
			is.close();
			break;
		}
		// Frames 21 and 22 repeat source frames 19 and 20 with flag 4. The three effects are then
		// loaded against this sheet.
		case 6: {
			int currentIndex = 0;
			byte[] frameMap = new byte[16 + 5 + 2];
			for (int i5 = 0; i5 < 21; i5++) {
				frameMap[currentIndex + i5] = (byte) i5;
			}
			currentIndex += 21;
			frameMap[currentIndex] = 19;
			currentIndex++;
			frameMap[currentIndex] = 20;
			byte[] frameFlags = new byte[frameMap.length];
			frameFlags[21] = 4;
			frameFlags[22] = 4;
			DataInputStream is = GameCanvas
					.openEntry("bweap.tweap.ts", true);
			weaponSprites = SpriteSheet.readFromStream(is,
					frameMap, frameFlags, false, false);
			is.close();
			explosionEffect = Effect.load("wexplo", weaponSprites, 1);
			bombEffect = Effect.load("wbomb", weaponSprites, 0);
			hitEffect = Effect.load("whit", weaponSprites, 1);
			break;
		}
		case 7:
			// Sound ids 5, 2, 3 and 4 are the ones unloadLevel stops.
			GameCanvas.loadSound("level", 5);
			GameCanvas.loadSound("dead", 2);
			GameCanvas.loadSound("impact", 3);
			GameCanvas.loadSound("bonus", 4);
			break;
		}
		loadStep++;
	}

    /**
     * Releases everything loaded by loadNextStep. It expects a complete load, since it calls
     * methods on actors, hero and all three effects.
     */
    private static void unloadLevel() {
		for (int i = 0; i < actors.length; i++) {
			actors[i].release();
			actors[i] = null;
		}

		actors = null;
		hero.dispose();
		hero = null;
		heroSprites = null;
		archerSprites = null;
		soldierSprites = null;
		bossSprites = null;
		itemSprites = null;
		interfaceSprites = null;
		Renderer.releaseLevel();
		Renderer.tileIndices = null;
		explosionEffect.dispose();
		explosionEffect = null;
		hitEffect.dispose();
		hitEffect = null;
		bombEffect.dispose();
		bombEffect = null;
		weaponSprites = null;
		GameCanvas.stopSound(5);
		GameCanvas.stopSound(2);
		GameCanvas.stopSound(3);
		GameCanvas.stopSound(4);
	}

    /**
     * Paints the HUD at fixed pixel positions within a strip 24 pixels high. Counts and score
     * digits use frames 12+n, so each value must be a single digit from 0 to 9.
     */
    private static void drawHud() {
		Graphics g;
		(g = GameCanvas.graphics).fillRect(0, 0, hudWidth, hudHeight);
		g.setColor(0x9f2007);
		g.drawRect(1, 1, hudWidth - 3, hudHeight - 3);
		interfaceSprites.drawFrame(4, 1, 1);
		interfaceSprites.drawFrame(0, 5, 1);
		interfaceSprites.drawFrame(2, 1, 5);
		interfaceSprites.drawFrame(4, hudWidth - 5, 1);
		interfaceSprites.drawFrame(26, hudWidth - 21, 1);
		interfaceSprites.drawFrame(28, hudWidth - 5, 5);
		interfaceSprites.drawFrame(24, 14, 6);
		int i = 13;
		int j;
		// One pip per point of maximum health, 7 pixels apart, starting at x 6 for five or more
		// pips and at x 13 otherwise. Five pips sit at 6, 13, 20, 27 and 34.
		if ((j = maxHealth(0)) >= 5) {
			i = 6;
		}
		for (int k = 0; k < j; k++) {
			if (health > k) {
				interfaceSprites.drawFrame(7, i, 13);
			} else {
				interfaceSprites.drawFrame(8, i, 13);
			}
			i += 7;
		}

		interfaceSprites.drawFrame(5, 41, 3);
		interfaceSprites.drawFrame(30, 81, 3);
		interfaceSprites.drawFrame(10, 47, 2);
		interfaceSprites.drawFrame(22, 47, 16);
		interfaceSprites.drawFrame(12 + lifeCount, 51, 14);
		interfaceSprites.drawFrame(6, 56, 7);
		interfaceSprites.drawFrame(11, 60, 2);
		interfaceSprites.drawFrame(22, 61, 16);
		interfaceSprites.drawFrame(12 + powerCount, 65, 14);
		interfaceSprites.drawFrame(6, 70, 7);
		interfaceSprites.drawFrame(9, 74, 3);
		interfaceSprites.drawFrame(22, 74, 16);
		interfaceSprites.drawFrame(12 + bombCount, 78, 14);
		interfaceSprites.drawFrame(23, 91, 6);
		// The score's seven digits run right to left, 4 pixels apart. A 128-pixel HUD gives i =
		// 123 and j = 35, so the units digit is at 123-4-4 = 115 and the highest digit is at 91.
		i = hudWidth - 5;
		j = i - 88;
		int l = 112;
		if (j > 27) {
			l = i - 4 - (j - 27 >> 1);
		}
		i = score;
		for (j = 0; j < 7; j++) {
			interfaceSprites.drawFrame(12 + i % 10, l, 14);
			i /= 10;
			l -= 4;
		}

	}

    /**
     * Caps the play area at 128x152 and centres it, then splits it into a game area and a 24-pixel
     * HUD. A 176x208 display gives screen x 24 and y 28, game 128x128, and HUD at y 156.
     * screenHeight then loses one text line, which becomes the menu strip.
     */
    public final void setScreenSize(int width, int height) {
		screenX = width > 128 ? width - 128 >> 1 : 0;
		screenY = height > 152 ? height - 152 >> 1 : 0;
		screenWidth = width < 128 ? width : 128;
		screenHeight = height < 152 ? height : 152;
		gameX = screenX;
		gameY = screenY;
		gameWidth = screenWidth;
		gameHeight = screenHeight - 24;
		hudX = screenX;
		hudY = screenY + gameHeight;
		hudWidth = screenWidth;
		hudHeight = 24;
		viewportWidth = gameWidth;
		viewportHeight = gameHeight;
		Renderer.setFont(0);
		screenHeight -= Renderer.lineHeight;
		menuX = screenX;
		menuY = screenY + screenHeight;
		menuWidth = screenWidth;
		menuHeight = Renderer.lineHeight;
	}

    /**
     * Eases the view toward the hero and clamps it to the map, then derives the camera and cull
     * rectangles. It does nothing while the hero is in state 3.
     */
    private static void updateCamera() {
		if (hero.state == 3) {
			return;
		}
		int i = hero.posX;
		int j = (hero.posY - 16);
		int k = viewportWidth >> 1;
		int l = viewportHeight >> 1;
		int i1 = Renderer.mapWidthTiles * 16;
		int j1 = Renderer.mapHeightTiles * 16;
		int k1 = viewportWidth / 3;
		int l1 = viewportHeight / 3;
		int i2 = 0;
		// With a 128-pixel view, facing 64 puts the centre 22 pixels left of the hero, and any
		// other facing 22 pixels right. Stance 12 centres on the hero.
		i2 = hero.stance == 12 ? i
				: hero.facing == 64 ? (i + k1) - k
						: (i - k1) + k;
		int j2 = i2 - scrollX;
		int k2 = 7;
		if (j2 < 0) {
			k2 = -7;
		}
		// Moves an eighth of the distance, biased by 7 so any non-zero distance moves at least one
		// pixel. Distance 1 gives 1, distance -1 gives -1, and distance 9 gives 2.
		scrollX += (j2 + k2) >> 3;
		// Entering the free camera remembers the current scroll and hero height so the view can
		// return afterwards.
		if (cameraFree && lockedScrollY == -1) {
			lockedScrollY = scrollY;
			lockedHeroY = j;
		}
		i2 = scrollY;
		if (!cameraFree) {
			// After release, the view heads back to the saved scroll until the hero's height
			// changes. Otherwise the hero gets a dead zone of a third of the last view: crossing
			// its top or bottom targets a centre that puts the hero exactly a third in from that
			// edge.
			if (lockedScrollY != -1) {
				i2 = lockedScrollY;
				if (lockedHeroY != j) {
					lockedScrollY = -1;
					i2 = scrollY;
				}
			} else if (j < cameraY + l1) {
				i2 = (j - l1) + l;
			} else if (j > cameraBottom - l1) {
				i2 = (j + l1) - l;
			}
		} else {
			// The free camera targets a third of the view below the hero, or the hero itself in
			// stance 12, without letting the view pass the map bottom.
			i2 = l1 + j;
			if (hero.stance == 12) {
				i2 = j;
			}
			if (i2 + l >= j1) {
				i2 = j1 - l;
			}
		}
		int j3 = i2 - scrollY;
		int k3 = 3;
		if (j3 < 0) {
			k3 = -3;
		}
		// Moves a quarter of the distance, biased by 3: distance 1 gives 1, 4 gives 1, and 5 gives
		// 2.
		scrollY += (j3 + k3) >> 2;
		if (scrollY == lockedScrollY) {
			lockedScrollY = -1;
		}
		// The parity terms keep odd-sized views inside the map. With a 640-pixel map and a
		// 128-pixel view, scrollX stays within 64 to 576, so cameraX stays within 0 to 512.
		int l3 = viewportWidth & 1;
		int i4 = viewportHeight & 1;
		if (scrollX - k < 0) {
			scrollX = k;
		} else if (scrollX + k + l3 > i1) {
			scrollX = (i1 - k) - l3;
		}
		if (scrollY - l < 0) {
			scrollY = l;
		} else if (scrollY + l + i4 > j1) {
			scrollY = (j1 - l) - i4;
		}
		cameraX = scrollX - k;
		cameraY = scrollY - l;
		cameraRight = (cameraX + viewportWidth) - 1;
		cameraBottom = (cameraY + viewportHeight) - 1;
		cullLeft = cameraX - 32;
		cullTop = cameraY - 32;
		cullRight = cameraRight + 32;
		cullBottom = cameraBottom + 32;
	}

    /**
     * Tests the rectangle in Renderer's bounds fields against the camera, with all edges
     * inclusive.
     */
    public static final boolean isVisible() {
		if (Renderer.boundsLeft <= cameraRight
				&& Renderer.boundsRight >= cameraX
				&& Renderer.boundsTop <= cameraBottom
				&& Renderer.boundsBottom >= cameraY) {
			return true;
		}
		return false;
	}

    /**
     * Queues a shot box for this frame's hit tests. Hero shots (owner 0) go from slotData[100] and
     * others from slotData[164], eight ints each: left, top, inclusive right, inclusive bottom,
     * damage, source x, x velocity and effect slot. A ninth shot per side in one frame is dropped.
     */
    public static final void spawnShot(int x, int y, int width, int height, int owner, int damage, int sourceX, int velocityX, int effectSlot) {
		int base;
		if (owner == 0) {
			if (heroShotCount >= 8) {
				return;
			}
			base = 100 + 8 * (heroShotCount++);
		} else {
			if (enemyShotCount >= 8) {
				return;
			}
			base = 164 + 8 * (enemyShotCount++);
		}
		slotData[base + 0] = x;
		slotData[base + 1] = y;
		slotData[base + 2] = (x + width) - 1;
		slotData[base + 3] = (y + height) - 1;
		slotData[base + 4] = damage;
		slotData[base + 5] = sourceX;
		slotData[base + 6] = velocityX;
		slotData[base + 7] = effectSlot;
	}

    /**
     * Tests every hero shot against each actor that can be hit. That is any actor in state 1, plus
     * non-boss actors in state 2 whose age is at least 200. Hits add damage, spawn impacts and
     * finish with a state change or a kill.
     */
    private static void checkActorHits() {
		for (int index = 0; index < actors.length; index++) {
			Actor a;
			if (((a = actors[index]).state != 1
					&& (a.state != 2 || a.age < 200) || (a.type == 3 && a.state != 1))) {
				continue;
			}
			int k;
			// The box is centred on posX. A width of 14 gives left posX-6 and right posX+7.
			Renderer.boundsLeft = a.posX - ((k = a.getWidth()) - 1) / 2;
			Renderer.boundsRight = a.posX + k / 2;
			Renderer.boundsTop = (a.posY - a.getHeight()) + 1;
			Renderer.boundsBottom = a.posY;
			boolean flag = false;
			for (int k1 = 0, l1 = 100; k1 < heroShotCount; k1++, l1 += 8) {
				Renderer.rectLeft = slotData[l1 + 0];
				Renderer.rectTop = slotData[l1 + 1];
				Renderer.rectRight = slotData[l1 + 2];
				Renderer.rectBottom = slotData[l1 + 3];
				if (!Renderer.intersects()) {
					continue;
				}
				int effIndex = slotData[l1 + 7];
				int exIndex = 272 + 10 * effIndex;
				boolean canDamage = true;
				switch (a.type) {
				case 2: // '\002'
					int speedX;
					// On hard, kind-2 actors take no damage from kind-2 effects that move in the
					// direction matched with their facing (velocity above 0 with facing 0, or
					// below 0 with facing 1). Bosses ignore kind-2 effects on every difficulty.
					if (difficulty == 2
							&& effIndex >= 0
							&& slotData[exIndex + 0] == 2
							&& ((speedX = slotData[l1 + 6]) > 0 && a.facing == 0 || speedX < 0 && a.facing == 1)) {
						canDamage = false;
					}
					break;
				case 3: // '\003'
					if (effIndex >= 0 && slotData[exIndex + 0] == 2) {
						canDamage = false;
					}
					break;
				}
				int i2 = slotData[l1 + 4];
				if (canDamage && i2 > 0) {
					int push;
					// Knockback uses the shot's x velocity or, when that is 0, the actor's offset
					// from the shot source.
					if ((push = slotData[(l1 + 6)]) == 0) {
						push = a.posX - slotData[(l1 + 5)];
					}
					a.takeHit(i2, push);
					flag = true;
				}
				// The impact happens even without damage, which is how a bomb with 0 damage turns
				// into an explosion dealing 2.
				if (effIndex >= 0) {
					spawnImpact(effIndex, 2);
				}
			}

			// A kill scores 30, 20 or 1000 by kind, times difficulty+1, and non-boss actors leave
			// their drop. A surviving actor enters state 2, which keeps it out of hit tests until
			// its age is 200.
			if (flag) {
				if (a.health <= 0) {
					int sc = 0;
					a.setState(3);
					if (a.type != 3) {
						spawnDrop(a.dropType, a.posX, a.posY);
					}
					switch (a.type) {
					case 1: // '\001'
						sc = 30;
						break;
					case 2: // '\002'
						sc = 20;
						break;
					case 3: // '\003'
						sc = 1000;
						break;
					}
					addScore(sc, true);
				} else {
					a.setState(2);
				}
			}
		}

	}

    private static void applyEnemyShots() {
		// The roles are swapped compared with checkActorHits. The hero box goes in rect and each
		// shot in bounds, which is why spawnImpact is called with trigger type 1 below.
		Renderer.rectLeft = (hero.posX + -7);
		Renderer.rectRight = (hero.posX + 7);
		Renderer.rectTop = (hero.posY - hero.getHeight()) + 1;
		Renderer.rectBottom = hero.posY;
		int j2 = 164;
		boolean flag = false;
		for (int l2 = 0; l2 < enemyShotCount; l2++, j2 += 8) {
			Renderer.boundsLeft = slotData[j2 + 0];
			Renderer.boundsTop = slotData[j2 + 1];
			Renderer.boundsRight = slotData[j2 + 2];
			Renderer.boundsBottom = slotData[j2 + 3];
			if (!Renderer.intersects()) {
				continue;
			}
			int i3 = 0;
			if ((i3 = slotData[j2 + 4]) > 0) {
				int j3;
				if ((j3 = slotData[(j2 + 6)]) == 0) {
					j3 = hero.posX - slotData[(j2 + 5)];
				}
				hero.takeHit(i3, j3);
				flag = true;
			}
			if ((i3 = slotData[(j2 + 7)]) >= 0) {
				spawnImpact(i3, 1);
			}
		}

		// The hit action is set once per frame, however many shots landed.
		if (flag) {
			hero.setAction(1);
		}
	}

    /**
     * Stores a zone as inclusive edges. Group 0 adds one of up to 10 checkpoints from
     * slotData[228], and group 1 adds the single exit at slotData[268]. Any zone past a cap is
     * dropped.
     */
    public static final void addZone(int x, int y, int width, int height,
			int group) {
		int ptr = 0;

		switch (group) {
		case 0:
			if (checkpointCount >= 10) {
				return;
			}

			ptr = (228 + 4 * checkpointCount++);
			break;

		case 1: // '\001'
			if (exitCount >= 1) {
				return;
			}
			ptr = 268 + 4 * exitCount++;
			break;
		}
		slotData[ptr++] = x;
		slotData[ptr++] = y;
		slotData[ptr++] = (x + width) - 1;
		slotData[ptr] = (y + height) - 1;
	}

    /**
     * Writes an effect of ten ints from slotData[272]: kind, owner, remaining ms, x and y
     * velocity, x and y, and three ints of animation state. A slot of 0 or more rewrites that slot
     * without changing activeEffectCount. A negative slot takes the first free one and counts it,
     * or does nothing when all 10 are used.
     */
    public static final void addEffect(int kind, int owner, int posX,
			int posY, int velocityX, int velocityY, int slot) {
		int index = 272 + slot * 10;
		if (slot < 0) {
			// find the first free effect slot
			index = 272;
			int j ;
			for (j = 0; j < 10; j++) {
				if (slotData[index] == 0) {
					break;
				}
				index += 10;
			}

			if (j == 10) {
				return;
			}
			activeEffectCount++;
		}
		switch (kind) {
		case 1: // '\001'
			slotData[index + 2] = 2000;
			break;

		case 2: // '\002'
		case 3: // '\003'
			slotData[index + 2] = 2000;
			break;

		case 4: // '\004'
			slotData[index + 2] = explosionEffect.duration;
			break;

		case 5: // '\005'
			slotData[index + 2] = hitEffect.duration;
			break;

		case 6: // '\006'
			slotData[index + 2] = 4000;
			break;
		}
		slotData[index + 0] = kind;
		slotData[index + 1] = owner;
		slotData[index + 3] = velocityX;
		slotData[index + 4] = velocityY;
		slotData[index + 5] = posX;
		slotData[index + 6] = posY;
		slotData[index + 7] = 0;
		slotData[index + 7 + 1] = 0;
		slotData[index + 7 + 2] = 0;
	}

    /**
     * Kind 0 marks a slot free, so zeroing each kind frees all ten.
     */
    public static final void clearEffects() {
		int slot = 272;
		for (int i = 0; i < 10; i++) {
			slotData[slot] = 0;
			slot += 10;
		}
		activeEffectCount = 0;
	}

    /**
     * Turns the effect in the given slot into its impact, placed on the projectile's own box.
     * Trigger 2 reads the shot from rect (checkActorHits, updateJars); trigger 1 reads bounds
     * (applyEnemyShots, updateEffects). Bombs and kind 6 become explosions, kinds 2 and 3 become
     * hits on the edge they were moving toward, and the impact keeps the owner and starts still.
     */
    private static void spawnImpact(int slot, int triggerType) {
		int boundsLeft;
		int boundsRight;
		int boundsBottom;
		switch (triggerType) {
		default:
			boundsLeft = Renderer.rectLeft;
			boundsRight = Renderer.rectRight;
			boundsBottom = Renderer.rectBottom;
			break;

		case 1: // '\001'
			boundsLeft = Renderer.boundsLeft;
			boundsRight = Renderer.boundsRight;
			boundsBottom = Renderer.boundsBottom;
			break;
		}
		int i = 272 + slot * 10;
		int j = 0;
		int k = 0;
		int l = 0;
		switch (slotData[i]) {
		default:
			break;
		case 1: // '\001'
			j = boundsRight - 4;
			k = boundsBottom;
			l = 4;
			break;

		case 2: // '\002'
			if (slotData[i + 3] > 0) {
				j = boundsRight;
			} else {
				j = boundsLeft;
			}
			k = boundsBottom - 1;
			l = 5;
			break;

		case 3: // '\003'
			if (slotData[i + 3] > 0) {
				j = boundsRight;
			} else {
				j = boundsLeft;
			}
			k = boundsBottom - 1;
			l = 5;
			break;

		case 6: // '\006'
			j = boundsRight - 6;
			k = boundsBottom;
			l = 4;
			break;
		}
		addEffect(l, slotData[i + 1], j, k, 0, 0, slot);
	}

    /**
     * Every live effect except kind 5 puts a shot box on its owner's side each frame. Damage is 0
     * for kinds 1 and 6, 1 for kinds 2 and 3, and 2 for kind 4. The shot carries its slot index so
     * a hit can convert the effect.
     */
    private static void queueEffectShots() {
		int i = 272;
		for (int k = 0; k < 10; k++) {
			int l;
			if ((l = slotData[i]) == 0 || l == 5) {
				i += 10;
				continue;
			}
			int i1 = slotData[i + 1];
			int j1 = slotData[i + 5];
			int k1 = slotData[i + 6];
			int l1 = slotData[i + 3];
			switch (slotData[i]) {
			default:
				break;
			case 1: // '\001'
				spawnShot(j1 - 3, k1 - 3, 8, 8, i1, 0, j1, l1, k);
				break;
			case 2: // '\002'
				spawnShot(j1, k1, 11, 3, i1, 1, j1, l1, k);
				break;
			case 3: // '\003'
				spawnShot(j1, k1, 20, 3, i1, 1, j1, l1, k);
				break;
			case 4: // '\004'
				spawnShot(j1 - 14, (k1 - 32) + 1, 30, 32, i1, 2, j1, l1, k);
				break;
			case 6: // '\006'
				spawnShot(j1 - 5, k1 - 5, 12, 12, i1, 0, j1, l1, k);
				break;
			}
			i += 10;
		}

	}

    /**
     * Ages each effect, frees expired ones, moves the rest and advances their animations. Kinds 1
     * to 3 also collide with the map and become impacts on contact.
     */
    private static void updateEffects(int delta) {
		int base = 272;
		for (int k1 = 0; k1 < 10; k1++) {
			int l1;
			if ((l1 = slotData[base]) == 0) {
				base += 10;
				continue;
			}
			int remaining;
			if ((remaining = slotData[base + 2] - delta) <= 0) {
				slotData[base] = 0;
				activeEffectCount--;
				base += 10;
				continue;
			}
			int i2 = slotData[base + 5];
			int j2 = slotData[base + 6];
			switch (l1) {
			case 1: // '\001'
				Renderer.boundsLeft = i2 - 3;
				Renderer.boundsRight = i2 + 4;
				Renderer.boundsTop = j2 - 3;
				Renderer.boundsBottom = j2 + 4;
				break;
			case 2: // '\002'
				Renderer.boundsLeft = i2;
				Renderer.boundsRight = (i2 + 11) - 1;
				Renderer.boundsTop = j2;
				Renderer.boundsBottom = (j2 + 3) - 1;
				break;
			case 3: // '\003'
				Renderer.boundsLeft = i2;
				Renderer.boundsRight = (i2 + 20) - 1;
				Renderer.boundsTop = j2;
				Renderer.boundsBottom = (j2 + 3) - 1;
				break;
			case 4: // '\004'
				Renderer.boundsLeft = (i2 - 14);
				Renderer.boundsRight = (i2 + 15);
				Renderer.boundsTop = (j2 - 32) - 1;
				Renderer.boundsBottom = j2;
				break;
			case 5: // '\005'
				Renderer.boundsLeft = (i2 - 4);
				Renderer.boundsRight = (i2 + 5);
				Renderer.boundsTop = (j2 - 4);
				Renderer.boundsBottom = (j2 + 5);
				break;
			case 6: // '\006'
				Renderer.boundsLeft = (i2 - 5);
				Renderer.boundsRight = (i2 + 6);
				Renderer.boundsTop = (j2 - 5);
				Renderer.boundsBottom = (j2 + 6);
				break;
			}
			// Effects are freed as soon as they leave the camera view itself, not the wider cull
			// rectangle.
			if (!isVisible()) {
				slotData[base] = 0;
				activeEffectCount--;
				base += 10;
				continue;
			}
			int k3 = slotData[base + 3];
			int l3 = slotData[base + 4];
			boolean flag = false;
			switch (l1) {
			case 1: // '\001'
				bombEffect.update(slotData, base + 7, delta);
				// A bomb gains 2 of downward speed per frame, up to 10.
				l3 += 2;
				if (l3 > 10) {
					l3 = 10;
				}
				flag = true;
				break;

			case 2: // '\002'
			case 3: // '\003'
				flag = true;
				break;

			case 4: // '\004'
				explosionEffect.update(slotData, base + 7, delta);
				break;

			case 5: // '\005'
				hitEffect.update(slotData, base + 7, delta);
				break;
			}
			if (flag) {
				// A non-zero tryMove result counts as a horizontal hit, after which the move is
				// undone and the effect becomes an impact.
				if (Renderer.tryMove(1, k3) > 0) {
					Renderer.undoMove(k3);
					spawnImpact(k1, 1);
					base += 10;
					// The slot was rewritten by spawnImpact, so the store-back below must be
					// skipped or it would overwrite the impact.
					continue;
				}
				Renderer.boundsLeft += k3;
				Renderer.boundsRight += k3;
				boolean blocked = true;
				int l4;
				// Vertical contact stops the effect unless the result is 0, or the effect is
				// rising and the result has bit 2 or 4 set.
				if ((l4 = Renderer.tryMoveVertical(7, l3)) == 0) {
					blocked = false;
				} else if ((l4 & 2 | l4 & 4) != 0 && l3 < 0) {
					blocked = false;
				}
				if (blocked) {
					Renderer.moveVertical(l3);
					spawnImpact(k1, 1);
					base += 10;
					continue;
				}
			}
			// Only an effect that neither expired nor collided reaches this store-back of its
			// moved position, speeds and time.
			i2 += k3;
			j2 += l3;
			slotData[base + 3] = k3;
			slotData[base + 4] = l3;
			slotData[base + 2] = remaining;
			slotData[base + 5] = i2;
			slotData[base + 6] = j2;
			base += 10;
		}

	}

    /**
     * Draws each live effect at its camera-relative position. Projectile frames follow the sign of
     * the x velocity, and explosions are drawn 8 pixels lower.
     */
    private static void drawEffects() {
		int base = 272;
		for (int index = 0; index < 10; index++) {
			int kind;
			if ((kind = slotData[base]) == 0) {
				base += 10;
				continue;
			}
			int drawX = slotData[base + 5] - cameraX;
			int drawY = slotData[base + 6] - cameraY;
			switch (kind) {
			case 1: // '\001'
				bombEffect.draw(slotData, base + 7, drawX, drawY, 0);
				break;

			case 2: // '\002'
				int frame = (slotData[base + 3] < 0 ? 6 : 5);
				weaponSprites.drawFrame(frame, drawX, drawY);
				break;

			case 3: // '\003'
				int frame2 = (slotData[base + 3] < 0 ? 18 : 17);
				weaponSprites.drawFrame(frame2, drawX, drawY);
				break;

			case 4: // '\004'
				explosionEffect.draw(slotData, base + 7, drawX, drawY + 8, 0);
				break;

			case 5: // '\005'
				hitEffect.draw(slotData, base + 7, drawX, drawY, 0);
				break;

			case 6: // '\006'
				bossSprites.drawFrame(7, drawX - 6, drawY - 6);
				break;
			}
			base += 10;
		}

	}

    /**
     * Adds one of up to 15 jars from slotData[372], six ints each: state (1 to 3), drop type, x,
     * bottom y, timer and visible flag.
     */
    private static void addJar(int x, int y, int dropType) {
		if (jarTotal >= 15) {
			return;
		}
		int base = 372 + 6 * (jarTotal++);
		slotData[base + 0] = 1;
		slotData[base + 1] = dropType;
		slotData[base + 2] = x;
		slotData[base + 3] = y;
		slotData[base + 4] = 0;
	}

    /**
     * Advances jar timers, frees broken jars after 2000 ms and applies hero shots to visible jars.
     * Shot damage adds to the state; reaching 3 clamps it and spawns the drop. A jar ignores hits
     * until 200 ms after its last one, and a 0-damage shot still resets its timer.
     */
    private static void updateJars(int delta) {
		int base = 372;
		for (int index = 0; index < jarTotal;) {
			int i1;
			if ((i1 = slotData[base]) != 0) {
				int timer;
				if ((timer = slotData[base + 4] += delta) > 2000
						&& i1 == 3) {
					slotData[base] = 0;
					jarsSmashed++;
				} else {
					int jarX = slotData[base + 2];
					int jarY = slotData[base + 3];
					Renderer.boundsLeft = (jarX + -7);
					Renderer.boundsRight = (jarX + 7);
					Renderer.boundsBottom = jarY;
					Renderer.boundsTop = (jarY - 20) + 1;
					boolean flag = isVisible();
					slotData[base + 5] = flag ? 1 : 0;
					if (heroShotCount != 0 && flag && i1 != 3
							&& timer >= 200) {
						for (int k = 0, l = 100; k < heroShotCount; k++, l += 8) {
							Renderer.rectLeft = slotData[l + 0];
							Renderer.rectTop = slotData[l + 1];
							Renderer.rectRight = slotData[l + 2];
							Renderer.rectBottom = slotData[l + 3];
							if (Renderer.intersects()) {
								slotData[base + 4] = 0;
								// A state-1 jar hit by damage 1 goes to 2, and 200 ms later
								// another hit takes it to 3 and leaves its drop. After 2000 more
								// ms it is freed and jarsSmashed grows.
								if ((i1 += slotData[(l + 4)]) >= 3) {
									i1 = 3;
									spawnDrop(slotData[(base + 1)], jarX,
											jarY);
								}
								slotData[base] = i1;
								int slot = slotData[(l + 7)];
								if (slot >= 0) {
									spawnImpact(slot, 2);
								}
								// One shot a frame lands, so the next waits out the 200 too.
								break;
							}
						}

					}
				}
			}
			base += 6;
			index++;
		}
	}

    /**
     * Draws only jars marked visible by the last updateJars. States 1 to 3 use frames 0 to 2,
     * frame 3 shows for 200 ms after a hit, and a broken jar blinks once its timer passes 1000 ms.
     */
    private static void drawJars() {
		int modId = 0;
		int base = 372;
		for (int i = 0; i < jarTotal;) {
			int type;
			if ((type = slotData[base]) != 0 && slotData[base + 5] != 0) {
				int timer;
				if ((timer = slotData[base + 4]) < 1000 || type != 3
						|| 0 != slotData[base + 4] / 100 % 2) {
					switch (type) {
					case 1: // '\001'
						modId = 0;
						break;

					case 2: // '\002'
						if (timer <= 200) {
							modId = 3;
						} else {
							modId = 1;
						}
						break;

					case 3: // '\003'
						if (timer <= 200) {
							modId = 3;
						} else {
							modId = 2;
						}
						break;
					}
					itemSprites.drawFrame(
							modId,
							slotData[(base + 2)]
									- (itemSprites.getFrameWidth(modId) >> 1)
									- cameraX,
							(slotData[(base + 3)]
									- itemSprites.getFrameHeight(modId) + 8)
									- cameraY);
				}
			}
			base += 6;
			i++;
		}

	}

    /**
     * Places a drop in one of five slots from slotData[462], seven ints each: type, x, y,
     * remaining ms, visible flag, y velocity and rest y. Type 0, or no free slot, places nothing.
     */
    public static final void spawnDrop(int dropType, int posX, int posY) {
    	if(dropType == 0)
    		return;
		int base = 462;
		int e;
		for (e = 0; e < 5 && slotData[base] != 0; e++) {
			base += 7;
		}

		if (e == 5) {
			return;
		}
		// type 7 picks a random drop, or none
		if (dropType == 7) {
			int randomValue;
			// A roll above 95 gives type 2, 91 to 95 gives 5, 76 to 90 gives 1, 51 to 75 gives 4,
			// 21 to 50 gives 6, and 20 or less gives no drop.
			if ((randomValue = Renderer.randomInt(1, 100)) > 95) {
				dropType = 2;
			} else if (randomValue > 90) {
				dropType = 5;
			} else if (randomValue > 75) {
				dropType = 1;
			} else if (randomValue > 50) {
				dropType = 4;
			} else {
				if (randomValue <= 20) {
					return;
				}
				dropType = 6;
			}
		} 
		slotData[base + 0] = dropType;
		slotData[base + 1] = posX;
		slotData[base + 2] = posY;
		slotData[base + 3] = 8000;
		int left = posX - 5;
		int k = posX + 5;
		posY -= 16;
		int i2 = Renderer.mapHeightTiles * 16;
		// Probes for solid tiles every 16 pixels from 16 above the drop and rests just above the
		// first hit tile. From y 100, the probe at 116 finding ground gives (116/16)*16-1 = 111.
		for (; posY < i2; posY += 16) {
			if (Renderer.probeSolid(left, posY, k, 7) > 0) {
				break;
			}
		}

		int j2;
		int tileRow = (j2 = (posY / 16) * 16) - 1;
		slotData[base + 6] = tileRow;
		slotData[base + 5] = -8;
		dropCount++;
	}

    public static final void clearDrops() {
		int base = 462;
		for (int index = 0; index < 5; index++) {
			slotData[base] = 0;
			base += 7;
		}

		dropCount = 0;
	}

    /**
     * The pickup box is set into rect once before the loop because intersects reads it for every
     * drop. Pickup works only while the hero is in state 0 or 5.
     */
    private static void updateDrops(int delta) {
		int base = 462;
		boolean canPickUp;
		if (hero.state == 0 || hero.state == 5) {
			canPickUp = true;
		} else {
			canPickUp = false;
		}
		if (canPickUp) {
			Renderer.rectLeft = (hero.posX + -7);
			Renderer.rectRight = (hero.posX + 7);
			Renderer.rectBottom = hero.posY;
			Renderer.rectTop = (hero.posY - hero.getHeight()) + 1;
		}
		for (int index = 0; index < 5; index++) {
			int kind;
			if ((kind = slotData[base]) != 0) {
				int remaining;
				if ((remaining = slotData[(base + 3)] -= delta) < 0) {
					slotData[base] = 0;
					dropCount--;
				} else {
					int dropX = slotData[base + 1];
					int dropY = slotData[base + 2];
					int restY = slotData[base + 6];
					// Starting at -8, velocity grows by 2 before each move, so the drop moves -6,
					// -4, -2, 0 and then falls until it rests. A drop lasts 8000 ms.
					int velocityY = slotData[base + 5] + 2;
					if ((dropY += velocityY) > restY) {
						dropY = restY;
					}
					slotData[base + 2] = dropY;
					slotData[base + 5] = velocityY;
					Renderer.boundsLeft = (dropX + -5);
					Renderer.boundsRight = (dropX + 5);
					Renderer.boundsBottom = dropY;
					Renderer.boundsTop = (dropY - 10) + 1;
					boolean flag = isVisible();
					slotData[base + 4] = flag ? 1 : 0;
					if (canPickUp && flag && Renderer.intersects()) {
						hero.pickUp(slotData[base]);
						slotData[base] = 0;
						dropCount--;
					}
				}
			}
			base += 7;
		}

	}

    /**
     * Draws visible drops with a frame per type, centred on x with the bottom 8 pixels below y.
     */
    private static void drawDrops() {
		int frame = 0;
		int j2 = 462;
		for (int index = 0; index < 5; index++) {
			int type;
			if ((type = slotData[j2]) != 0 && slotData[j2 + 4] != 0) {
				switch (type) {
				default:
					break;
				case 1: // '\001'
					frame = 8;
					break;
				case 3: // '\003'
					frame = 4;
					break;
				case 5: // '\005'
					frame = 5;
					break;
				case 6: // '\006'
					frame = 9;
					break;
				case 4: // '\004'
					frame = 7;
					break;
				case 2: // '\002'
					frame = 6;
					break;
				}
				itemSprites.drawFrame(frame,
						slotData[j2 + 1]
								- (itemSprites.getFrameWidth(frame) >> 1) - cameraX,
						(slotData[j2 + 2] - itemSprites.getFrameHeight(frame) + 8)
								- cameraY);
			}
			j2 += 7;
		}

	}

    /**
     * Runs the selected menu entry. Most entries only set nextScreen, so the switch and any
     * unloading happen on the following frames.
     */
    private static void handleMenuSelection() {
		switch (menuItems[menuIndex]) {
		case 0: // '\0'
			// Leaving play through the pause menu snapshots current progress, so Continue resumes
			// at this stage.
			saveState(0);
			saveRecords();
			nextScreen = 8;
			break;

		case 1: // '\001'
			highScoreSlot = -1;
			nextScreen = 11;
			break;

		case 2: // '\002'
			nextScreen = 13;
			break;

		case 3: // '\003'
			nextScreen = 12;
			break;

		case 4: // '\004'
			GameCanvas.setSoundEnabled(!GameCanvas.isSoundEnabled());
			break;

		case 5: // '\005'
			GameCanvas.setVibrationEnabled(!GameCanvas.isVibrationEnabled());
			break;

		case 6: // '\006'
			nextScreen = 1;
			break;

		case 7: // '\007'
			exitRequested = true;
			break;

		// Cycles 0, 1 while hard is locked and 0, 1, 2 once unlocked; from 1 while locked the next
		// value is 0.
		case 8: // '\b'
			difficulty++;
			if (hardUnlocked) {
				difficulty %= 3;
			} else {
				difficulty %= 2;
			}
			break;

		case 9: // '\t'
			resetState(0);
			nextScreen = 14;
			break;

		case 10: // '\n'
			// Rereads the stored snapshot; an empty one (stage 0) starts a fresh game instead.
			loadRecords();
			if (savedStage == 0) {
				resetState(0);
			} else {
				resetState(3);
			}
			nextScreen = 0;
			break;
		}
	}

    /**
     * Builds the display text for a menu entry id; settings entries show their current value.
     */
    private static String getMenuLabel(int item) {
		StringBuffer stringbuffer = new StringBuffer();
		switch (item) {
		case 9: // '\t'
			stringbuffer.append("New game");
			break;

		case 10: // '\n'
			stringbuffer.append("Continue");
			break;

		case 1: // '\001'
			stringbuffer.append("Scores");
			break;

		case 2: // '\002'
			stringbuffer.append("Instructions");
			break;

		case 3: // '\003'
			stringbuffer.append("About");
			break;

		case 0: // '\0'
			stringbuffer.append("Main Menu");
			break;

		case 6: // '\006'
			stringbuffer.append("Resume");
			break;

		case 8: // '\b'
			stringbuffer.append("Difficulty:").append(' ');
			switch (difficulty) {
			case 0: // '\0'
				stringbuffer.append("Easy");
				break;

			case 1: // '\001'
				stringbuffer.append("Normal");
				break;

			case 2: // '\002'
				stringbuffer.append("Hard");
				break;
			}
			break;

		case 4: // '\004'
			stringbuffer.append("Sound:").append(' ');
			if (GameCanvas.isSoundEnabled()) {
				stringbuffer.append("ON");
			} else {
				stringbuffer.append("OFF");
			}
			break;

		case 5: // '\005'
			stringbuffer.append("Vibration:").append(' ');
			if (GameCanvas.isVibrationEnabled()) {
				stringbuffer.append("ON");
			} else {
				stringbuffer.append("OFF");
			}
			break;

		case 7: // '\007'
			stringbuffer.append("Quit");
			break;
		}
		return stringbuffer.toString();
	}

    /**
     * Mode 0 copies live progress into the snapshot; any other mode sets savedStage to 0, which
     * hides Continue.
     */
    private static void saveState(int mode) {
		if (mode == 0) {
			savedStage = stage;
			savedDifficulty = difficulty;
			savedCheckpoint = checkpoint;
			savedScore = score;
			savedNextLifeScore = nextLifeScore;
			savedNextCreditScore = nextCreditScore;
			savedLifeCount = lifeCount;
			savedHealth = health;
			savedBombCount = bombCount;
			savedPowerCount = powerCount;
			savedCredits = credits;
		} else {
			savedStage = 0;
		}
	}

    /**
     * Reads settings, the score table and the snapshot in the order saveRecords writes them. The
     * two leading marker bytes must match, or defaults are written. A read failure part way is
     * swallowed, keeping whatever fields were read before it.
     */
    private static void loadRecords() {
		byte data[];
		if ((data = Renderer.loadSaveData()) != null && data[0] == 89
				&& data[1] == 85) {
			highScoreNames = new String[5];
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
					data);
			DataInputStream datainputstream = new DataInputStream(
					bytearrayinputstream);
			try {
				datainputstream.readByte();
				datainputstream.readByte();
				GameCanvas
						.setSoundEnabled(datainputstream.readBoolean());
				GameCanvas
						.setVibrationEnabled(datainputstream.readBoolean());
				hardUnlocked = datainputstream.readBoolean();
				difficulty = datainputstream.readInt();
				for (int j = 0; j < 5; j++) {
					highScoreNames[j] = datainputstream.readUTF();
					slotData[590 + j] = datainputstream.readInt();
				}

				savedStage = datainputstream.readInt();
				savedDifficulty = datainputstream.readInt();
				savedCheckpoint = datainputstream.readInt();
				savedScore = datainputstream.readInt();
				savedNextLifeScore = datainputstream.readInt();
				savedNextCreditScore = datainputstream.readInt();
				savedLifeCount = datainputstream.readInt();
				savedHealth = datainputstream.readInt();
				savedBombCount = datainputstream.readInt();
				savedPowerCount = datainputstream.readInt();
				savedCredits = datainputstream.readInt();
			} catch (Exception ex) {
			}
			return;
		} else {
			// Default table runs from 50000 down to 1000, and the new record is saved at once
			// without a snapshot.
			slotData[590] = 50000;
			slotData[591] = 30000;
			slotData[592] = 10000;
			slotData[593] = 5000;
			slotData[594] = 1000;
			highScoreNames = new String[] {
					"AAA",
					"BBB",
					"CCC",
					"DDD",
					"EEE"};
			saveState(1);
			saveRecords();
		}
	}

    /**
     * Serialises the same fields, in the same order, that loadRecords reads. A write failure
     * stores nothing.
     */
    private static void saveRecords() {
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream(
				bytearrayoutputstream);
		try {
			dataoutputstream.writeByte(89);
			dataoutputstream.writeByte(85);
			dataoutputstream.writeBoolean(GameCanvas.isSoundEnabled());
			dataoutputstream.writeBoolean(GameCanvas.isVibrationEnabled());
			dataoutputstream.writeBoolean(hardUnlocked);
			dataoutputstream.writeInt(difficulty);
			for (int j = 0; j < 5; j++) {
				dataoutputstream.writeUTF(highScoreNames[j]);
				dataoutputstream.writeInt(slotData[590 + j]);
			}

			dataoutputstream.writeInt(savedStage);
			dataoutputstream.writeInt(savedDifficulty);
			dataoutputstream.writeInt(savedCheckpoint);
			dataoutputstream.writeInt(savedScore);
			dataoutputstream.writeInt(savedNextLifeScore);
			dataoutputstream.writeInt(savedNextCreditScore);
			dataoutputstream.writeInt(savedLifeCount);
			dataoutputstream.writeInt(savedHealth);
			dataoutputstream.writeInt(savedBombCount);
			dataoutputstream.writeInt(savedPowerCount);
			dataoutputstream.writeInt(savedCredits);
		} catch (Exception ex) {
			return;
		}
		Renderer.storeSaveData(bytearrayoutputstream.toByteArray());
	}

    /**
     * Inserts the score into the descending table and shifts lower rows down, dropping the last
     * one. Equal scores place the new entry below the old one. With 50000, 30000, 10000, 5000,
     * 1000, a score of 12000 lands in row 2, 10000 and 5000 move down and 1000 falls out. Below
     * the last entry, the slot stays -1.
     */
    private static void recordScore(String name, int points) {
		highScoreSlot = -1;
		if (points < slotData[594]) {
			return;
		}
		for (highScoreSlot = 0; highScoreSlot < 5
				&& points < slotData[590 + highScoreSlot]; highScoreSlot++) {
		}
		int i = slotData[590 + highScoreSlot];
		String s = highScoreNames[highScoreSlot];
		for (int k = highScoreSlot + 1; k < 5; k++) {
			int l = slotData[590 + k];
			slotData[590 + k] = i;
			i = l;
			String s1 = highScoreNames[k];
			highScoreNames[k] = s;
			s = s1;
		}

		slotData[590 + highScoreSlot] = points;
		highScoreNames[highScoreSlot] = name;
	}

    public static final int maxHealth(int kind) {
		// For the hero (kind 0), this gives 5, 3 and 2 pips on difficulties 0 to 2.
		return maxHealthTable[kind * 3 + difficulty];
	}

    /**
     * Mode 0 starts a new game, 1 refills before a stage, 2 spends a credit on continuing and 3
     * restores the saved snapshot.
     */
    private static void resetState(int mode) {
		switch (mode) {
		case 0: // '\0'
			health = maxHealth(0);
			stage = 1;
			bombCount = 3;
			lifeCount = 3;
			powerCount = 1;
			score = 0;
			credits = 9;
			nextLifeScore = 10000;
			nextCreditScore = 15000;
			checkpoint = -1;
			break;

		case 1: // '\001'
			health = maxHealth(0);
			powerCount = 1;
			checkpoint = -1;
			break;

		case 2: // '\002'
			health = maxHealth(0);
			bombCount = 3;
			lifeCount = 3;
			credits--;
			break;

		case 3: // '\003'
			stage = savedStage;
			difficulty = savedDifficulty;
			checkpoint = savedCheckpoint;
			score = savedScore;
			nextLifeScore = savedNextLifeScore;
			nextCreditScore = savedNextCreditScore;
			lifeCount = savedLifeCount;
			health = savedHealth;
			bombCount = savedBombCount;
			powerCount = savedPowerCount;
			credits = savedCredits;
			break;
		}
	}

    /**
     * scaled applies the difficulty factor. Each threshold doubles after it is crossed (10000,
     * 20000, 40000), giving at most one award of each kind per call. Both counts stop at 9.
     */
    public static final void addScore(int points, boolean scaled) {
		// At 9800 with nextLifeScore 10000, adding 300 gives 10100, one more life and a next
		// threshold of 20000. Reaching the 9999990 cap returns at once, skipping awards and the
		// HUD refresh.
		if (scaled) {
			points *= difficulty + 1;
		}
		int oldScore = score;
		score += points;
		if (score > 9999990) {
			score = 9999990;
			return;
		}
		if (oldScore < nextLifeScore && score >= nextLifeScore) {
			if (lifeCount < 9) {
				lifeCount++;
			}
			nextLifeScore *= 2;
		}
		if (oldScore < nextCreditScore && score >= nextCreditScore) {
			if (credits < 9) {
				credits++;
			}
			nextCreditScore *= 2;
		}
		hudDirty = true;
	}

    /**
     * Wraps both texts and restarts scrolling with a pause before the first upward move.
     */
    private static void setHelpText(String title, String body) {
		helpTitleLines = Renderer.wrapText(title);
		helpBodyLines = Renderer.wrapText(body);
		scrollVelocity = 0;
		scrollDirection = -1;
		scrollTimer = 0;
		scrollOffset = 0;
	}

    /**
     * Scrolls only when title and body are taller than the view. After each 2000 ms pause, the
     * body moves one pixel per call until its bottom passes the area under the title, then back to
     * offset 0. With clip 140, a 12-pixel title and a 240-pixel body, it stops at offset -113.
     */
    private static void scrollHelp() {
		int i = helpTitleLines.length * Renderer.lineHeight;
		int j = helpBodyLines.length * Renderer.lineHeight;
		if (i + j > GameCanvas.clipHeight) {
			if (scrollVelocity == 0) {
				scrollTimer += frameDelta;
				if (scrollTimer > 2000) {
					scrollTimer = 0;
					scrollVelocity = scrollDirection;
				}
			} else {
				scrollOffset += scrollVelocity;
				int k = GameCanvas.clipHeight - i;
				if (scrollVelocity < 0 && scrollOffset + j < k) {
					scrollVelocity = 0;
					scrollDirection = 1;
					return;
				}
				if (scrollVelocity > 0 && scrollOffset >= 0) {
					scrollVelocity = 0;
					scrollDirection = -1;
					return;
				}
			}
		}
	}

    /**
     * Draws the title at the top, then narrows the viewport to the area below it. A body that fits
     * is centred there; a taller body is drawn at the scroll offset.
     */
    private static void drawHelp() {
		GameCanvas.graphics
				.setColor(0xffdd00);
		int centreX = GameCanvas.clipWidth >>> 1;
		Renderer.drawTextLines(helpTitleLines, centreX, 0, Graphics.TOP | Graphics.HCENTER);
		GameCanvas.graphics
				.setColor(0xffffff);
		int j = helpTitleLines.length * Renderer.lineHeight;
		int k = helpBodyLines.length * Renderer.lineHeight;
		GameCanvas.setViewport(GameCanvas.originX, GameCanvas.originY + j,
				GameCanvas.clipWidth, GameCanvas.clipHeight - j);
		if (j + k > GameCanvas.clipHeight) {
			Renderer.drawTextLines(helpBodyLines, centreX, scrollOffset, Graphics.TOP | Graphics.HCENTER);
			return;
		} else {
			Renderer.drawTextLines(helpBodyLines, centreX,
					GameCanvas.clipHeight >>> 1, Graphics.VCENTER | Graphics.HCENTER);
			return;
		}
	}

    /**
     * Drops the wrapped help lines once a help screen is left.
     */
    private static void clearHelp() {
		helpTitleLines = null;
		helpBodyLines = null;
	}
}
