package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia phone API's device control, for running under MicroEmulator. It has no
 * motor to drive, so it only records the last vibration asked for.
 */
public class DeviceControl {

	/** Frequency of the last vibration started. */
	public static int vibraFrequency;
	/** Duration of the last vibration started, in milliseconds. */
	public static long vibraDuration;
	/** Whether a vibration was started and not stopped since. */
	public static boolean vibrating;

	/**
	 * Records the start of a vibration.
	 * @param freq Frequency, 0 to 100.
	 * @param duration Duration, in milliseconds.
	 */
	public static void startVibra(int freq, long duration) {
		vibraFrequency = freq;
		vibraDuration = duration;
		vibrating = true;
	}

	/**
	 * Records the end of the vibration.
	 */
	public static void stopVibra() {
		vibrating = false;
	}

}
