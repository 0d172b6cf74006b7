package com.nokia.mid.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Stand-in for the Nokia phone API's direct utilities, for running under MicroEmulator. Its images
 * are MicroEmulator mutable images that keep an alpha channel.
 */
public class DirectUtils {

	/**
	 * Gets the direct graphics for a Graphics.
	 * @param g Graphics to draw on.
	 * @return Direct graphics drawing on g.
	 */
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}

	/**
	 * Creates a mutable image filled with one colour, which may be transparent.
	 * @param width Image width.
	 * @param height Image height.
	 * @param argb Fill colour, with alpha in the high byte: 0 is fully transparent.
	 * @return The new image.
	 */
	public static Image createImage(int width, int height, int argb) {
		return new ArgbImage(width, height, argb);
	}

	/**
	 * A mutable image whose pixels keep their alpha. MicroEmulator draws mutable images through
	 * getImage(), so drawing one shows what is behind its transparent pixels.
	 */
	private static final class ArgbImage extends J2SEMutableImage {

		/** Pixels, with alpha. */
		private final BufferedImage pixels;

		/**
		 * Creates the image.
		 * @param width Image width.
		 * @param height Image height.
		 * @param argb Fill colour.
		 */
		ArgbImage(int width, int height, int argb) {
			super(width, height);
			pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = pixels.createGraphics();
			// Src replaces the pixels, alpha included, rather than blending onto them.
			g.setComposite(AlphaComposite.Src);
			g.setColor(new Color(argb, true));
			g.fillRect(0, 0, width, height);
			g.dispose();
		}

		/**
		 * Gets the pixels, for MicroEmulator to draw.
		 * @return The ARGB image.
		 */
		public java.awt.Image getImage() {
			return pixels;
		}

		/**
		 * Gets a new Graphics that draws on the pixels, black and clipped to the image.
		 * @return The Graphics.
		 */
		public Graphics getGraphics() {
			Graphics2D g = pixels.createGraphics();
			g.setClip(0, 0, pixels.getWidth(), pixels.getHeight());
			J2SEDisplayGraphics dg = new J2SEDisplayGraphics(g, this);
			dg.setColor(0);
			return dg;
		}

	}

}
