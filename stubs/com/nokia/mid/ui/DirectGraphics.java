package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia phone API's direct graphics, for running under MicroEmulator. It draws
 * flipped and turned images through MIDP 2.0's Graphics.drawRegion.
 */
public class DirectGraphics {

	/** Mirror the image left to right. */
	public static final int FLIP_HORIZONTAL = 0x2000;
	/** Mirror the image top to bottom. */
	public static final int FLIP_VERTICAL = 0x4000;
	/** Turn the image a quarter anticlockwise. */
	public static final int ROTATE_90 = 90;
	/** Turn the image half way round. */
	public static final int ROTATE_180 = 180;
	/** Turn the image three quarters anticlockwise. */
	public static final int ROTATE_270 = 270;

	/**
	 * MIDP transforms by mirror (4) plus clockwise quarter turns (0 to 3), for example index 5
	 * mirrors and then turns a quarter clockwise.
	 */
	private static final int[] TRANSFORMS = {
		Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270,
		Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270
	};

	/** Graphics drawn on. */
	private final Graphics graphics;

	/**
	 * Wraps a Graphics.
	 * @param g Graphics to draw on.
	 */
	DirectGraphics(Graphics g) {
		graphics = g;
	}

	/**
	 * Draws a whole image flipped and turned. The flips come first, then the turn, and the anchor
	 * places the result as Graphics.drawImage would.
	 * @param img Image to draw.
	 * @param x X position.
	 * @param y Y position.
	 * @param anchor MIDP anchor.
	 * @param manipulation FLIP_ flags plus at most one ROTATE_ value.
	 */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
		// A vertical flip is a left-right mirror turned half way round, so two flips cancel out.
		boolean mirror = ((manipulation & FLIP_HORIZONTAL) != 0) != flipV;
		// Nokia turns anticlockwise and MIDP clockwise: ROTATE_90 is a three-quarter clockwise turn.
		int angle = (360 - (manipulation & 0x1FF) + (flipV ? 180 : 0)) % 360;
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[(mirror ? 4 : 0) + angle / 90], x, y, anchor);
	}

}
