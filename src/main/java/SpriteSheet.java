import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Container for a set of sprite frames cut from a packed image.
 */
public final class SpriteSheet {

	/**
	 * Equals the length of the allocation list, so with mirroring it is twice the entries read
	 * from the stream, and it can differ from the number of atlas images.
	 */
	public int frameCount;

	/** Drawn frame sizes, width in the high byte and height in the low byte. */
	private int[] frameSizes;
	/** Transform for each frame. */
	private int[] rotations;
	/** Frame image indices. */
	private byte[] frameIndices;
	/** Loaded frames. */
	private Image[] frames;

	/**
	 * Creates a sprite sheet from an image file.
	 * @param fileName Input file name.
	 * @param positions Frame position data.
	 * @param allocationIndices Frame allocation indices.
	 * @param rotationIndices Frame rotation indices.
	 * @param fast Render mode flag (unused).
	 * @return The created sprite sheet.
	 */
	public final static SpriteSheet createFromImage(String fileName, int[] positions, byte[] allocationIndices, byte[] rotationIndices, boolean fast) throws IOException {
		SpriteSheet spriteSheet;
		int i, j;

		// Initialise sheet.
		(spriteSheet = new SpriteSheet()).frameCount = allocationIndices.length;
		// The array is kept by reference, so later writes to the caller's array change which image
		// each frame draws.
		spriteSheet.frameIndices = allocationIndices;
		spriteSheet.rotations = new int[spriteSheet.frameCount];
		spriteSheet.frameSizes = new int[spriteSheet.frameCount];
		for (i = 0; i < spriteSheet.frameCount; i++) {
			int position, width, height;

			// Determine the rotation.
			j = 0;
			// Codes outside 1 to 7, including 0, leave the transform at 0 and draw the frame
			// untransformed. Codes 4 to 7 all include a flip, which readFromStream relies on when
			// it maps code c to (c + 4) % 8 for mirror frames.
			switch (rotationIndices[i]) {
			case 1:
				j = DirectGraphics.ROTATE_90;
				break;
			case 2:
				j = DirectGraphics.ROTATE_180;
				break;
			case 3:
				j = DirectGraphics.ROTATE_270;
				break;
			case 4:
				j = DirectGraphics.FLIP_HORIZONTAL;
				break;
			case 5:
				j = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
				break;
			case 6:
				j = DirectGraphics.FLIP_VERTICAL;
				break;
			case 7:
				j = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
				break;
			}
			spriteSheet.rotations[i] = j;

			// Store the frame size, swapping width and height for quarter turns.
			position = positions[allocationIndices[i] & 0xFF];
			// Each position packs x, y, width and height into one byte each, from high to low. For
			// example, 0x10203040 gives x 16, y 32, width 48 and height 64, so every value is
			// limited to 0 to 255.
			height = position & 0xFF;
			width = (position >>> 8) & 0xFF;
			// Odd codes (1, 3, 5, 7) are the ones containing ROTATE_90 or ROTATE_270.
			if (rotationIndices[i] % 2 != 0) {
				j = width;
				width = height;
				height = j;
			}
			// With a 48 by 64 source and code 1, this stores 64 << 8 | 48.
			spriteSheet.frameSizes[i] = width << 8 | height;

		}

		// Load full image structures.
		Image atlasImage = Image.createImage(fileName);
		// Images are indexed by atlas position, not by frame, so frames that share an allocation
		// index share one image and differ only by transform.
		spriteSheet.frames = new Image[positions.length];
		for (i = 0; i < positions.length; i++) {
			int ix, iy, iw, ih;
			ih = positions[i] & 0xFF;
			iw = (positions[i] >>> 8) & 0xFF;
			iy = (positions[i] >>> 16) & 0xFF;
			ix = (positions[i] >>> 24) & 0xFF;
			// Copy the frame's area of the atlas into a new transparent image.
			spriteSheet.frames[i] = DirectUtils.createImage(iw, ih, 0);
			// The negative offset puts the atlas point (ix, iy) at the new image's origin. The new
			// image's bounds clip off the rest of the atlas.
			spriteSheet.frames[i].getGraphics().drawImage(atlasImage, -ix, -iy, Graphics.TOP | Graphics.LEFT);
		}

		// Return the created sprite sheet.
		return spriteSheet;
	}

	/**
	 * Reads a sprite sheet description from a stream and creates the sheet.
	 * @param r Stream to read from.
	 * @param allocationOverrides Allocation index overrides.
	 * @param rotationOverrides Rotation index overrides.
	 * @param fast Render mode flag (unused).
	 * @param mirror Key to add mirror image frames.
	 * @return The created sprite sheet.
	 */
	public final static SpriteSheet readFromStream(DataInputStream r, byte[] allocationOverrides, byte[] rotationOverrides, boolean fast, boolean mirror) throws IOException {
		int[] positions;
		String fileName;

		// Read frame position data.
		fileName = "/" + r.readUTF() + ".png";
		// A single unsigned byte holds the count, so a sheet has at most 255 positions.
		positions = new int[r.readUnsignedByte()];
		for (int i = 0; i < positions.length; i++)
			positions[i] = r.readInt();

		// Initialise frame allocations, if necessary.
		if (allocationOverrides == null) {
			// With no overrides, frame i draws atlas image i with no transform.
			allocationOverrides = new byte[positions.length];
			for (int i = 0; i < allocationOverrides.length; i++)
				allocationOverrides[i] = (byte)i;
		}

		// Initialise frame rotations, if necessary.
		if (rotationOverrides == null)
			rotationOverrides = new byte[allocationOverrides.length];

		// Process the mirror flag.
		if (mirror) {
			byte[] newAllocationOverrides, newRotationOverrides;
			int i;

			// Double the frame lists so they look at the mirror frames.
			newAllocationOverrides = new byte[allocationOverrides.length * 2];
			// The second half reuses the same images with a flipped code. Supplied rotation
			// overrides must be at least as long as the allocation overrides.
			newRotationOverrides = new byte[allocationOverrides.length * 2];
			for (i = 0; i < allocationOverrides.length; i++) {
				newAllocationOverrides[i] = allocationOverrides[i];
				newAllocationOverrides[i + allocationOverrides.length] = allocationOverrides[i];
				newRotationOverrides[i] = rotationOverrides[i];
				// Code 1 becomes 5, and code 5 becomes 9 % 8 = 1.
				newRotationOverrides[i + allocationOverrides.length] = (byte)((rotationOverrides[i] + 4) % 8);
			}
			// Fresh arrays are used, so the caller's override arrays are left unchanged in the
			// mirror case.
			allocationOverrides = newAllocationOverrides;
			rotationOverrides = newRotationOverrides;
		}

		// Create the sprite sheet normally.
		return createFromImage(fileName, positions, allocationOverrides, rotationOverrides, fast);
	}

	/**
	 * Gets the drawn width of a frame (the source height for quarter turns).
	 * @param frame Frame index.
	 * @return The drawn width.
	 */
	public final int getFrameWidth(int frame) {
		// The high byte, which was already swapped at creation for odd rotation codes.
		return (frameSizes[frame] >>> 8) & 0xFF;
	}

	/**
	 * Gets the drawn height of a frame (the source width for quarter turns).
	 * @param frame Frame index.
	 * @return The drawn height.
	 */
	public final int getFrameHeight(int frame) {
		return frameSizes[frame] & 0xFF;
	}

	/**
	 * Draws the given frame at the given position.
	 * @param frame Frame index.
	 * @param x Screen X position.
	 * @param y Screen Y position.
	 */
	public final void drawFrame(int frame, int x, int y) {
		Image img = frames[frameIndices[frame] & 0xFF];
		int trans;
		// The statics are only set while paint is running, so this must be called from
		// renderFrame. Outside paint they are null.
		if ((trans = rotations[frame]) == 0)
			GameCanvas.graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		else
			GameCanvas.directGraphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT, trans);
	}

}
