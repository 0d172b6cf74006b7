/**
 * An enemy of the stage: kind 1 archer, 2 soldier, 3 boss. States: 0 waiting, 1 acting, 2 hurt,
 * 3 dying, 4 gone.
 */
public final class Actor {

	/** Box width of each kind. */
	private static final int[] widths = new int[] {0, 14, 14, 28};
	/** Box height of each kind. */
	private static final int[] heights = new int[] {0, 28, 30, 40};

	/** Kind: 1 archer, 2 soldier, 3 boss. */
	public int type;
	/** State: 0 waiting, 1 acting, 2 hurt, 3 dying, 4 gone. */
	public int state;
	/** Time spent in the current state, in milliseconds. */
	public int age;
	/** Whether the actor is inside the cull box this frame. */
	public boolean active;
	/** Facing: 0 left, 1 right. */
	public int facing;
	/** Centre X position. */
	public int posX;
	/** Feet Y position. */
	public int posY;
	/** Health left. */
	public int health;
	/** Drop left on death, 7 for random. */
	public int dropType;

	/** Sheet of the kind. */
	private SpriteSheet sheet;
	/** Time since the last shot or strike, in milliseconds. */
	private int attackTime;
	/** Knock-back direction: -1, 0 or 1. */
	private int pushDirection;

	/**
	 * Creates the first actor of a kind.
	 * @param kind 1 archer, 2 soldier, 3 boss.
	 * @param index Index in the actor list (unused).
	 * @param param Drop type.
	 * @param x Centre X position.
	 * @param y Feet Y position.
	 */
	public Actor(int kind, int index, int param, int x, int y) {
		type = kind;
		sheet = kind == 1 ? YuGame.archerSprites : kind == 2 ? YuGame.soldierSprites : YuGame.bossSprites;
		init(param, x, y);
	}

	/**
	 * Creates a later actor of a kind, sharing the first one's set-up.
	 * @param first First actor of the kind.
	 * @param index Index in the actor list (unused).
	 * @param param Drop type.
	 * @param x Centre X position.
	 * @param y Feet Y position.
	 */
	public Actor(Actor first, int index, int param, int x, int y) {
		type = first.type;
		sheet = first.sheet;
		init(param, x, y);
	}

	/**
	 * Sets the fields that each actor has of its own.
	 * @param param Drop type.
	 * @param x Centre X position.
	 * @param y Feet Y position.
	 */
	private void init(int param, int x, int y) {
		health = YuGame.maxHealth(type);
		dropType = param;
		posX = x;
		posY = y;
	}

	/**
	 * Gets the box width.
	 * @return The width, in pixels.
	 */
	public final int getWidth() {
		return widths[type];
	}

	/**
	 * Gets the box height.
	 * @return The height, in pixels.
	 */
	public final int getHeight() {
		return heights[type];
	}

	/**
	 * Changes state.
	 * @param s New state.
	 */
	public final void setState(int s) {
		state = s;
		age = 0;
	}

	/**
	 * Takes a hit.
	 * @param damage Health lost.
	 * @param push Knock-back direction, by its sign.
	 */
	public final void takeHit(int damage, int push) {
		health -= damage;
		pushDirection = push > 0 ? 1 : push < 0 ? -1 : 0;
	}

	/**
	 * Puts the actor's box in Renderer.bounds.
	 */
	private void setBounds() {
		int width = getWidth();
		Renderer.boundsLeft = posX - (width - 1) / 2;
		Renderer.boundsRight = posX + width / 2;
		Renderer.boundsTop = posY - getHeight() + 1;
		Renderer.boundsBottom = posY;
	}

	/**
	 * Moves sideways unless a wall, or a ledge when walking, is in the way.
	 * @param dx Move, in pixels.
	 * @param walking Whether ledges stop the move.
	 */
	private void step(int dx, boolean walking) {
		setBounds();
		int edge = dx > 0 ? Renderer.boundsRight + dx : Renderer.boundsLeft + dx;
		if (Renderer.tryMove(1, dx) != 0 || walking && Renderer.probeSolid(edge, posY + 1, edge, 7) == 0)
			return;
		posX += dx;
	}

	/**
	 * Updates the actor.
	 * @param delta Frame duration, in milliseconds.
	 */
	public final void update(int delta) {
		age += delta;
		setBounds();
		active = Renderer.boundsRight >= YuGame.cullLeft && Renderer.boundsLeft <= YuGame.cullRight
				&& Renderer.boundsBottom >= YuGame.cullTop && Renderer.boundsTop <= YuGame.cullBottom;
		if (!active)
			return;
		// Actors stand on the tiles and fall off ledges.
		if (Renderer.tryMoveVertical(7, 4) != 0)
			Renderer.moveVertical(4);
		else {
			Renderer.boundsBottom += 4;
			if (Renderer.boundsBottom >= Renderer.mapHeightTiles * 16)
				setState(4);
		}
		posY = Renderer.boundsBottom;
		Hero hero = YuGame.hero;
		int dx = hero.posX - posX;
		switch (state) {
		case 0:
			setState(1);
			break;
		case 1:
			facing = dx < 0 ? 0 : 1;
			attackTime += delta;
			act(hero, dx, delta);
			break;
		case 2:
			// Knocked back for the first 200 ms, acting again after 400 ms.
			if (age < 200)
				step(pushDirection * 3, false);
			else if (age >= 400)
				setState(1);
			break;
		case 3:
			if (age >= 600)
				setState(4);
			break;
		}
	}

	/**
	 * Acts by kind: the archer shoots, the soldier walks and strikes, the boss throws fireballs.
	 * @param hero The hero.
	 * @param dx Hero's X offset from the actor.
	 * @param delta Frame duration, in milliseconds.
	 */
	private void act(Hero hero, int dx, int delta) {
		int dy = hero.posY - posY;
		switch (type) {
		case 1:
			setBounds();
			// The hero's health cap falls with the difficulty, so the archer shoots every 2.5 s
			// on Easy, 1.5 s on Normal and 1 s on Hard.
			if (attackTime >= 500 * YuGame.maxHealth(0) && YuGame.isVisible() && dy > -16 && dy < 16) {
				attackTime = 0;
				YuGame.addEffect(3, 1, facing == 1 ? posX + 8 : posX - 28, posY - 18, facing == 1 ? 6 : -6, 0, -1);
			}
			break;
		case 2:
			if (dx > 20 || dx < -20) {
				step(facing == 1 ? 2 : -2, true);
			} else if (attackTime >= 1000 && dy > -24 && dy < 24) {
				// The strike is a shot in front, pushing away from the soldier.
				attackTime = 0;
				YuGame.spawnShot(facing == 1 ? posX + 4 : posX - 20, posY - 24, 16, 20, 1, 1, posX, 0, -1);
			}
			break;
		case 3:
			// The fireball leaves the boss's chest for the hero's middle.
			dy += 6;
			int distance = Math.max(Math.abs(dx), Math.abs(dy));
			if (attackTime >= 2000 && distance > 0) {
				attackTime = 0;
				YuGame.addEffect(6, 1, posX, posY - 20, dx * 5 / distance, dy * 5 / distance, -1);
			}
			break;
		}
	}

	/**
	 * Draws the frame for the state and facing; the sheet's mirrored frames face left.
	 */
	public final void render() {
		int frame = 0;
		switch (state) {
		case 1:
			// The attack frame shows for 300 ms after a shot or strike; soldiers walk on 0 and 1.
			if (attackTime < 300 && age >= 300)
				frame = type == 2 ? 2 : 1;
			else if (type == 2)
				frame = age / 200 % 2;
			break;
		case 2:
			frame = type == 2 ? 3 : 2;
			break;
		case 3:
			// A dying actor blinks.
			if (age / 100 % 2 != 0)
				return;
			frame = 3;
			break;
		}
		if (facing == 0)
			frame += sheet.frameCount / 2;
		sheet.drawFrame(frame, posX - (sheet.getFrameWidth(frame) >> 1) - YuGame.cameraX,
				posY - sheet.getFrameHeight(frame) + 1 - YuGame.cameraY);
	}

	/**
	 * Lets the actor's set-up go.
	 */
	public final void release() {
		sheet = null;
	}

}
