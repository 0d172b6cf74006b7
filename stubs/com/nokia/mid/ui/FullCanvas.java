package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia phone API's full-screen canvas, for running under MicroEmulator: a MIDP
 * 2.0 Canvas that turns on full-screen mode.
 */
public abstract class FullCanvas extends Canvas {

	/**
	 * Creates the canvas in full-screen mode.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}

}
