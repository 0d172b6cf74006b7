/**
 * The player's character. States: 0 playing, 1 slash combo (enemy shots don't land), 3 dying, 4
 * stage exit reached, 5 just hurt. Stances (the current move): 0 stand, 1 walk, 2 jump, 3 crouch,
 * 4 roll, 5 dagger, 6 bomb, 7 slash, 8 slash combo, 9 hurt, 10 dying, 11 mega jump, 12 super
 * power.
 */
public final class Hero {

	/** First yu sheet frame of each stance. */
	private static final byte[] stanceFrames = new byte[] {0, 1, 5, 40, 41, 8, 9, 52, 54, 10, 11, 7, 12};
	/** Number of frames each stance cycles through, one every 100 ms. */
	private static final byte[] stanceFrameCounts = new byte[] {1, 4, 1, 1, 4, 1, 1, 2, 2, 1, 1, 1, 1};

	/** Centre X position. */
	public int posX;
	/** Feet Y position. */
	public int posY;
	/** State: 0 playing, 1 slash combo, 3 dying, 4 exit reached, 5 just hurt. */
	public int state;
	/** Current move; 12 is the super power. */
	public int stance;
	/** Facing: 0 right, 64 left (the offset of the mirrored frames). */
	public int facing;

	/** Time spent in the current state, in milliseconds. */
	private int age;
	/** Time spent in the current stance, in milliseconds. */
	private int stanceTime;
	/** Time left in a move that takes no input, in milliseconds. */
	private int lockTime;
	/** Time since the last dagger, in milliseconds. */
	private int throwTime;
	/** Time 8 has been held, in milliseconds. */
	private int crouchTime;
	/** Horizontal speed, in pixels an update. */
	private int speedX;
	/** Vertical speed, in pixels an update. */
	private int speedY;
	/** Whether the hero stood on a tile after the last update. */
	private boolean onGround;
	/** Knock-back direction of the last hit: -1, 0 or 1. */
	private int pushDirection;
	/** Whether the stage's start point has been taken. */
	private boolean started;
	/** Start point X of the stage. */
	private int startX;
	/** Start point Y of the stage. */
	private int startY;

	/**
	 * Maps the arrows and centre onto the digit keys they act as.
	 * @param code Key code.
	 * @return The key, as a digit character where it is one.
	 */
	private static int key(int code) {
		switch (code) {
		case -1:
			return '2';
		case -2:
			return '8';
		case -3:
			return '4';
		case -4:
			return '6';
		case -5:
			return '5';
		}
		return code;
	}

	/**
	 * Tests whether a key was pressed this frame.
	 * @param c Key.
	 * @return Whether it was pressed.
	 */
	private static boolean pressed(int c) {
		return GameMidlet.accumulatedTime == 0 && key(GameMidlet.lastKeyPressed) == c;
	}

	/**
	 * Tests whether a key is held.
	 * @param c Key.
	 * @return Whether it is the latest key and still down.
	 */
	private static boolean held(int c) {
		return GameMidlet.keySnapshot && key(GameMidlet.lastKeyPressed) == c;
	}

	/**
	 * Tests whether key b was pressed this frame within 400 ms of key a.
	 * @param a First key.
	 * @param b Second key.
	 * @return Whether the pair was pressed.
	 */
	private static boolean combo(int a, int b) {
		return pressed(b) && GameMidlet.keyPressTime <= 400 && key(GameCanvas.previousKey) == a;
	}

	/**
	 * Gets the box height.
	 * @return The height, lower when crouching or rolling.
	 */
	public final int getHeight() {
		return stance == 3 || stance == 4 ? 16 : 28;
	}

	/**
	 * Puts the hero's box in Renderer.bounds.
	 */
	private void setBounds() {
		Renderer.boundsLeft = posX - 7;
		Renderer.boundsRight = posX + 7;
		Renderer.boundsTop = posY - getHeight() + 1;
		Renderer.boundsBottom = posY;
	}

	/**
	 * Changes stance.
	 * @param s New stance.
	 * @param lock Time the move takes no input, in milliseconds.
	 */
	private void setStance(int s, int lock) {
		if (stance != s)
			stanceTime = 0;
		stance = s;
		lockTime = lock;
	}

	/**
	 * Changes state.
	 * @param s New state.
	 */
	private void setState(int s) {
		state = s;
		age = 0;
	}

	/**
	 * Starts an action: 6 (re)starts the hero, 1 applies this frame's hits.
	 * @param action Action.
	 */
	public final void setAction(int action) {
		switch (action) {
		case 1:
			if (YuGame.health <= 0) {
				die();
				return;
			}
			// Knocked back, then blinking and safe for a while.
			setState(5);
			setStance(9, 300);
			speedX = 3 * pushDirection;
			speedY = -4;
			break;
		case 6:
			if (!started) {
				started = true;
				startX = posX;
				startY = posY;
			}
			posX = startX;
			posY = startY;
			if (YuGame.checkpoint >= 0) {
				int i = 228 + 4 * YuGame.checkpoint;
				posX = (YuGame.slotData[i] + YuGame.slotData[i + 2]) / 2;
				posY = YuGame.slotData[i + 3];
			}
			setState(0);
			setStance(0, 0);
			facing = 0;
			speedX = 0;
			speedY = 0;
			YuGame.cameraFree = false;
			YuGame.scrollX = posX;
			YuGame.scrollY = posY - 16;
			YuGame.hudDirty = true;
			break;
		}
	}

	/**
	 * Starts dying, with the game view wiping out over the 1500 ms, so that no pause is taken
	 * before the life is spent.
	 */
	private void die() {
		setState(3);
		setStance(10, 0);
		YuGame.cameraFree = false;
		YuGame.fading = true;
		YuGame.fadeAngle = 0;
		YuGame.fadeStep = 16;
		YuGame.fadeUsesView = false;
		GameCanvas.playSound(2);
	}

	/**
	 * Takes a hit.
	 * @param damage Health lost.
	 * @param push Knock-back direction, by its sign.
	 */
	public final void takeHit(int damage, int push) {
		YuGame.health -= damage;
		pushDirection = push > 0 ? 1 : push < 0 ? -1 : 0;
		YuGame.hudDirty = true;
		GameCanvas.playSound(3);
		GameCanvas.vibrate(200);
	}

	/**
	 * Picks up a drop.
	 * @param type 1 bomb, 2 life, 3 full health, 4 one health, 5 super power, 6 100 points.
	 */
	public final void pickUp(int type) {
		switch (type) {
		case 1:
			if (YuGame.bombCount < 9)
				YuGame.bombCount++;
			break;
		case 2:
			if (YuGame.lifeCount < 9)
				YuGame.lifeCount++;
			break;
		case 3:
			YuGame.health = YuGame.maxHealth(0);
			break;
		case 4:
			if (YuGame.health < YuGame.maxHealth(0))
				YuGame.health++;
			break;
		case 5:
			if (YuGame.powerCount < 9)
				YuGame.powerCount++;
			break;
		case 6:
			YuGame.addScore(100, true);
			break;
		}
		GameCanvas.playSound(4);
		YuGame.hudDirty = true;
	}

	/**
	 * Updates the hero: input, moves, gravity, checkpoints, the exit and death.
	 * @param delta Frame duration, in milliseconds.
	 */
	public final void update(int delta) {
		age += delta;
		stanceTime += delta;
		throwTime += delta;
		if (lockTime > 0)
			lockTime -= delta;
		switch (state) {
		case 3:
			if (age < 1500)
				return;
			// A life left restarts the hero with a fade; none left ends the game.
			if (YuGame.lifeCount > 0) {
				YuGame.lifeCount--;
				YuGame.health = YuGame.maxHealth(0);
				YuGame.clearEffects();
				YuGame.clearDrops();
				setAction(6);
				YuGame.fading = true;
				YuGame.fadeAngle = 256;
				YuGame.fadeStep = -16;
				YuGame.fadeUsesView = false;
			} else
				YuGame.nextScreen = YuGame.credits > 0 ? 3 : 4;
			return;
		case 5:
			if (age >= 1500)
				setState(0);
			break;
		case 1:
			// The combo ends at the top of its jump.
			if (speedY >= 0)
				setState(0);
			break;
		}
		if (state != 4 && lockTime <= 0 && stance != 8)
			input(delta);
		// The super power hits the whole view while it lasts.
		if (stance == 12 && lockTime > 0)
			YuGame.spawnShot(YuGame.cameraX, YuGame.cameraY, YuGame.viewportWidth, YuGame.viewportHeight, 0, 2, posX, 0, -1);
		move();
		if (posY >= Renderer.mapHeightTiles * 16) {
			die();
			return;
		}
		touchRects();
	}

	/**
	 * Reads the keys into moves.
	 * @param delta Frame duration, in milliseconds.
	 */
	private void input(int delta) {
		int direction = facing == 0 ? 1 : -1;
		boolean crouched = stance == 3;
		speedX = onGround ? 0 : speedX;
		if (onGround && combo('8', '2')) {
			speedY = -12;
			setStance(11, 0);
		} else if (onGround && combo('8', '8')) {
			// Dropping through a one-way tile: the feet go inside it, so it no longer stops them.
			setBounds();
			if (Renderer.tryMoveVertical(7, 1) != 0 && Renderer.tryMoveVertical(1, 1) == 0)
				posY += 2;
		} else if (combo('4', '4') || combo('6', '6')) {
			facing = pressed('4') ? 64 : 0;
			direction = facing == 0 ? 1 : -1;
			setStance(7, 300);
			YuGame.spawnShot(direction > 0 ? posX + 4 : posX - 27, posY - 24, 24, 24, 0, 2, posX, 0, -1);
		} else if ((combo('2', '2') || combo('1', '1') || combo('3', '3')) && besideWall()) {
			// The combo jumps higher off the wall with a slash around the hero.
			setState(1);
			setStance(8, 0);
			speedY = -11;
			speedX = pressed('1') ? -4 : pressed('3') ? 4 : 0;
			YuGame.spawnShot(posX - 16, posY - 28, 33, 28, 0, 2, posX, 0, -1);
		} else if (onGround && (pressed('2') || pressed('1') || pressed('3'))) {
			speedY = -9;
			speedX = pressed('1') ? -4 : pressed('3') ? 4 : 0;
			if (speedX != 0)
				facing = speedX < 0 ? 64 : 0;
			setStance(2, 0);
		} else if (onGround && (pressed('7') || pressed('9'))) {
			facing = pressed('7') ? 64 : 0;
			speedX = pressed('7') ? -6 : 6;
			setStance(4, 500);
		} else if (pressed('5') && throwTime >= 250) {
			throwTime = 0;
			YuGame.addEffect(2, 0, direction > 0 ? posX + 8 : posX - 18, posY - (crouched ? 10 : 18), 8 * direction, 0, -1);
			setStance(crouched ? 3 : 5, 200);
		} else if (pressed('0') && YuGame.bombCount > 0) {
			YuGame.bombCount--;
			YuGame.hudDirty = true;
			YuGame.addEffect(1, 0, posX + 8 * direction, posY - 20, 6 * direction, -8, -1);
			setStance(6, 200);
		} else if (pressed('#') && YuGame.powerCount > 0) {
			YuGame.powerCount--;
			YuGame.hudDirty = true;
			setStance(12, 1000);
		} else if (held('4') || held('6')) {
			facing = held('4') ? 64 : 0;
			speedX = held('4') ? -4 : 4;
		}
		// Holding 8 crouches, and after a second looks down.
		if (onGround && held('8') && lockTime <= 0) {
			setStance(3, 0);
			crouchTime += delta;
		} else
			crouchTime = 0;
		YuGame.cameraFree = crouchTime > 1000;
	}

	/**
	 * Tests whether a solid tile touches either side of the hero.
	 * @return Whether a wall is beside the hero.
	 */
	private boolean besideWall() {
		setBounds();
		return Renderer.tryMove(1, -2) != 0 || Renderer.tryMove(1, 2) != 0;
	}

	/**
	 * Moves the hero through the tiles with gravity, and picks the stance.
	 */
	private void move() {
		setBounds();
		if (speedX != 0) {
			if (Renderer.tryMove(1, speedX) != 0)
				Renderer.undoMove(speedX);
			else {
				Renderer.boundsLeft += speedX;
				Renderer.boundsRight += speedX;
			}
			posX = Renderer.boundsLeft + 7;
		}
		speedY = Math.min(speedY + 1, 10);
		// Rising meets only solid tiles; falling lands on one-way tiles too.
		int met = Renderer.tryMoveVertical(speedY < 0 ? 1 : 7, speedY);
		onGround = false;
		if (met != 0) {
			Renderer.moveVertical(speedY);
			onGround = speedY > 0;
			speedY = 0;
		} else {
			Renderer.boundsTop += speedY;
			Renderer.boundsBottom += speedY;
		}
		posY = Renderer.boundsBottom;
		if (lockTime > 0)
			return;
		if (!onGround) {
			if (stance != 8 && stance != 11)
				setStance(2, 0);
		} else if (stance != 3 || !held('8'))
			setStance(speedX != 0 ? 1 : 0, 0);
	}

	/**
	 * Takes the checkpoints and the exit the hero touches.
	 */
	private void touchRects() {
		setBounds();
		Renderer.rectLeft = Renderer.boundsLeft;
		Renderer.rectTop = Renderer.boundsTop;
		Renderer.rectRight = Renderer.boundsRight;
		Renderer.rectBottom = Renderer.boundsBottom;
		for (int i = 0, j = 228; i < YuGame.checkpointCount + YuGame.exitCount; i++, j += 4) {
			if (i == YuGame.checkpointCount)
				j = 268;
			Renderer.boundsLeft = YuGame.slotData[j];
			Renderer.boundsTop = YuGame.slotData[j + 1];
			Renderer.boundsRight = YuGame.slotData[j + 2];
			Renderer.boundsBottom = YuGame.slotData[j + 3];
			if (!Renderer.intersects())
				continue;
			if (j == 268) {
				// The exit clears the stage, and input stops.
				setState(4);
				speedX = 0;
				YuGame.nextScreen = 2;
			} else if (i > YuGame.checkpoint) {
				YuGame.checkpoint = i;
				GameCanvas.playSound(4);
			}
		}
	}

	/**
	 * Draws the frame for the stance and facing; a hurt hero blinks.
	 */
	public final void draw() {
		if (state == 5 && age / 100 % 2 != 0)
			return;
		int frame = stanceFrames[stance] + stanceTime / 100 % stanceFrameCounts[stance];
		// A jump shows its rising frame, then its falling one.
		if (stance == 2 && speedY >= 0)
			frame++;
		frame += facing;
		SpriteSheet sheet = YuGame.heroSprites;
		sheet.drawFrame(frame, posX - (sheet.getFrameWidth(frame) >> 1) - YuGame.cameraX,
				posY - sheet.getFrameHeight(frame) + 1 - YuGame.cameraY);
	}

	/**
	 * Lets the hero go; it holds no resources of its own.
	 */
	public final void dispose() {
	}

}
