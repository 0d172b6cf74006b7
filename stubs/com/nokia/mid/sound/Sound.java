package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia phone API's sound, for running under MicroEmulator. It has no speaker to
 * drive, so it keeps its data and whether it plays.
 */
public class Sound {

	/** Format of a ringing tone (Smart Messaging) sound. */
	public static final int FORMAT_TONE = 1;

	/** Sound data, as given. */
	public final byte[] data;
	/** Whether the sound was played and not stopped since. */
	public boolean playing;

	/**
	 * Creates a sound from its data.
	 * @param data Sound data.
	 * @param type Data format, such as FORMAT_TONE.
	 */
	public Sound(byte[] data, int type) {
		this.data = data;
	}

	/**
	 * Starts playing the sound.
	 * @param loops Number of times to play it, 0 for ever.
	 */
	public void play(int loops) {
		playing = true;
	}

	/**
	 * Stops the sound.
	 */
	public void stop() {
		playing = false;
	}

}
