import java.io.DataInputStream;

/**
 * An animation read from the archive: frames of a sprite sheet, each with an offset and a time.
 * The playing state lives in the caller's array, so one effect serves many slots.
 */
public final class Effect {

	/** Sum of the frame times, in milliseconds. */
	public int duration;

	/** Sheet the frames come from. */
	private SpriteSheet sheet;
	/** Play mode: 0 loops, 1 plays once and holds the last frame. */
	private int mode;
	/** Sheet frame of each step. */
	private int[] frames;
	/** X offset of each step. */
	private int[] offsetsX;
	/** Y offset of each step. */
	private int[] offsetsY;
	/** Time of each step, in milliseconds. */
	private int[] times;

	/**
	 * Reads an effect from the loaded archive.
	 * @param name Archive entry name.
	 * @param sheet Sheet the frames come from.
	 * @param mode 0 loops, 1 plays once.
	 * @return The effect.
	 */
	public static final Effect load(String name, SpriteSheet sheet, int mode) throws Exception {
		Effect effect = new Effect();
		DataInputStream r = GameCanvas.openEntry(name, true);
		int count = r.readUnsignedByte();
		effect.sheet = sheet;
		effect.mode = mode;
		effect.frames = new int[count];
		effect.offsetsX = new int[count];
		effect.offsetsY = new int[count];
		effect.times = new int[count];
		for (int i = 0; i < count; i++) {
			effect.frames[i] = r.readUnsignedByte();
			effect.offsetsX[i] = r.readByte();
			effect.offsetsY[i] = r.readByte();
			effect.duration += effect.times[i] = r.readUnsignedShort();
		}
		r.close();
		return effect;
	}

	/**
	 * Advances a playing state.
	 * @param data State array: frame step, then time in that step.
	 * @param offset Index of the state.
	 * @param delta Frame duration, in milliseconds.
	 */
	public final void update(int[] data, int offset, int delta) {
		data[offset + 1] += delta;
		while (data[offset + 1] >= times[data[offset]]) {
			if (data[offset] == times.length - 1) {
				// The last step loops back or holds.
				if (mode == 1) {
					data[offset + 1] = times[data[offset]];
					return;
				}
				data[offset + 1] -= times[data[offset]];
				data[offset] = 0;
			} else
				data[offset + 1] -= times[data[offset]++];
		}
	}

	/**
	 * Draws the current frame of a playing state.
	 * @param data State array.
	 * @param offset Index of the state.
	 * @param x X position.
	 * @param y Y position.
	 * @param frameOffset Added to the sheet frame.
	 */
	public final void draw(int[] data, int offset, int x, int y, int frameOffset) {
		int step = data[offset];
		sheet.drawFrame(frames[step] + frameOffset, x + offsetsX[step], y + offsetsY[step]);
	}

	/**
	 * Lets the effect's data go.
	 */
	public final void dispose() {
		sheet = null;
		frames = null;
		offsetsX = null;
		offsetsY = null;
		times = null;
	}

}
