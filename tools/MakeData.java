import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the placeholder data of the game into src/main/resources: the archive bigfile.mbf, one
 * flat-coloured PNG per sprite sheet, the logo and the level files lvl01.area to lvl07.area. Run
 * it from the repository root with "java tools/MakeData.java"; every run writes the same bytes.
 */
public class MakeData {

	/** The folder that receives every file. */
	static final Path OUT = Path.of("src", "main", "resources");

	/** The flat colour of each image, one per sheet, all different. */
	static final Map<String, Integer> COLOURS = new LinkedHashMap<>();

	/** The frame sizes of each sheet as runs of (count, width, height). */
	static final Map<String, int[]> SHEETS = new LinkedHashMap<>();

	/** The sky colour of each stage, stage 1 first. */
	static final int[] SKIES = {0x88C8F0, 0xF0B070, 0x6080C0, 0xA0D8E8, 0xD09060, 0x304070, 0x502030};

	static {
		// Each sheet is named by its image, and its frames all sit at the image's top-left corner.
		sheet("splash", 0x3050A0, 2, 100, 40, 1, 6, 8);
		sheet("yu", 0xE0C040, 40, 16, 28, 12, 16, 16, 12, 28, 28);
		sheet("archer", 0x40A040, 4, 16, 28);
		sheet("soldier", 0xA04040, 2, 16, 30, 1, 26, 30, 1, 16, 30);
		sheet("items", 0xC08040, 4, 14, 28, 6, 10, 18);
		sheet("boss", 0x802080, 7, 32, 40, 1, 12, 12);
		sheet("interface", 0xE0E0E0, 7, 4, 4, 2, 5, 6, 3, 4, 4, 10, 3, 5, 3, 4, 4, 1, 10, 8);
		sheet("weap", 0xF08020, 4, 32, 32, 1, 8, 8, 2, 11, 3, 2, 8, 8, 3, 10, 10, 5, 8, 8, 2, 20, 3, 2, 8, 8);
		sheet("tiles", 0x806040, 4, 16, 16);
	}

	/**
	 * Registers a sheet with its image colour and frame runs.
	 * @param name Image name, without "/" and ".png".
	 * @param colour The image's RGB colour.
	 * @param runs Frame runs as (count, width, height) triples.
	 */
	static void sheet(String name, int colour, int... runs) {
		COLOURS.put(name, colour);
		SHEETS.put(name, runs);
	}

	/**
	 * Writes every file.
	 * @param args Unused.
	 * @throws IOException A file could not be written.
	 */
	public static void main(String[] args) throws IOException {
		Files.createDirectories(OUT);
		Map<String, byte[]> entries = new LinkedHashMap<>();

		// The sounds come first, each a short tune of its own.
		entries.put("select.ott", tone(2, 10, 4));
		entries.put("intro.ott", tone(1, 1, 3, 5, 3, 8, 3, 1, 1));
		entries.put("dead.ott", tone(1, 8, 3, 6, 3, 3, 3, 1, 1));
		entries.put("level.ott", tone(2, 1, 2, 5, 2, 8, 2, 5, 2, 1, 1));
		entries.put("impact.ott", tone(0, 3, 4));
		entries.put("bonus.ott", tone(2, 5, 4, 8, 4, 12, 3));

		// Each sheet but the tiles is archived as "b<name>.t<name>.ts".
		for (String name : SHEETS.keySet())
			if (!name.equals("tiles"))
				entries.put("b" + name + ".t" + name + ".ts", sheetBytes(name));

		// The effects draw frames of the weap sheet.
		entries.put("wexplo", effect(-16, -40, 100, 0, 1, 2, 3));
		entries.put("wbomb", effect(-4, -4, 150, 7, 8));
		entries.put("whit", effect(-5, -5, 80, 9, 10, 11));
		Files.write(OUT.resolve("bigfile.mbf"), archive(entries));

		// Each image is just large enough for its largest frame.
		for (String name : SHEETS.keySet()) {
			int[] runs = SHEETS.get(name);
			int w = 0, h = 0;
			for (int i = 0; i < runs.length; i += 3) {
				w = Math.max(w, runs[i + 1]);
				h = Math.max(h, runs[i + 2]);
			}
			image(name, w, h, COLOURS.get(name));
		}
		// The logo screen shows one logo, centred on white.
		image("logo0", 100, 40, 0x204060);

		for (int stage = 1; stage <= 7; stage++)
			Files.write(OUT.resolve(String.format("lvl%02d.area", stage)), level(stage));
	}

	/**
	 * Writes a PNG of one flat colour.
	 * @param name Image name, without "/" and ".png".
	 * @param w Width in pixels.
	 * @param h Height in pixels.
	 * @param colour The image's RGB colour.
	 * @throws IOException The file could not be written.
	 */
	static void image(String name, int w, int h, int colour) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, colour);
		ImageIO.write(image, "png", OUT.resolve(name + ".png").toFile());
	}

	/**
	 * Builds the archive: a header of names, sizes and offsets, then the entries' bytes.
	 * @param entries Entry bytes by name, in archive order.
	 * @return The archive's bytes.
	 * @throws IOException Never, as everything stays in memory.
	 */
	static byte[] archive(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		// The first offset is 4, as the int D takes the first 4 bytes after the header.
		int offset = 4;
		h.writeInt(entries.size());
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			h.writeUTF(e.getKey());
			h.writeInt(e.getValue().length);
			h.writeInt(offset);
			offset += e.getValue().length;
			body.write(e.getValue());
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(file);
		// H counts its own 4 bytes, and D = file length - H + 4 comes to the final offset plus 4.
		f.writeInt(header.size() + 4);
		header.writeTo(f);
		f.writeInt(offset + 4);
		body.writeTo(f);
		return file.toByteArray();
	}

	/**
	 * Describes a sheet as SpriteSheet.readFromStream reads it.
	 * @param name Image name.
	 * @return The description's bytes.
	 * @throws IOException Never, as everything stays in memory.
	 */
	static byte[] sheetBytes(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		writeSheet(d, name);
		return bytes.toByteArray();
	}

	/**
	 * Writes a sheet's image name, frame count and positions (x and y are always 0).
	 * @param d Output stream.
	 * @param name Image name.
	 * @throws IOException The stream failed.
	 */
	static void writeSheet(DataOutputStream d, String name) throws IOException {
		int[] runs = SHEETS.get(name);
		int n = 0;
		for (int i = 0; i < runs.length; i += 3)
			n += runs[i];
		d.writeUTF(name);
		d.writeByte(n);
		for (int i = 0; i < runs.length; i += 3)
			for (int j = 0; j < runs[i]; j++)
				d.writeInt(runs[i + 1] << 8 | runs[i + 2]);
	}

	/**
	 * Builds an effect whose frames share one offset and one time.
	 * @param dx Horizontal offset of each frame.
	 * @param dy Vertical offset of each frame.
	 * @param ms Time of each frame in milliseconds.
	 * @param frames Sheet frames in playing order.
	 * @return The effect's bytes.
	 * @throws IOException Never, as everything stays in memory.
	 */
	static byte[] effect(int dx, int dy, int ms, int... frames) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.writeByte(frames.length);
		for (int frame : frames) {
			d.writeByte(frame);
			d.writeByte(dx);
			d.writeByte(dy);
			d.writeShort(ms);
		}
		return bytes.toByteArray();
	}

	/**
	 * Builds a Smart Messaging ringing tone of one pattern: a scale, then the notes.
	 * @param scale Scale code, 0 to 3.
	 * @param notes Pairs of (note 1-12 from C, duration code 0 whole to 5 thirty-second).
	 * @return The tone's bytes.
	 */
	static byte[] tone(int scale, int... notes) {
		StringBuilder bits = new StringBuilder();
		// The command part: two commands, ringing tone programming (padded) and sound.
		bits(bits, 2, 8);
		bits(bits, 0x25, 7);
		bits(bits, 0, 1);
		bits(bits, 0x1D, 7);
		// A basic song with no title and one pattern that plays once.
		bits(bits, 1, 3);
		bits(bits, 0, 4);
		bits(bits, 1, 8);
		bits(bits, 0, 3 + 2 + 4);
		bits(bits, 1 + notes.length / 2, 8);
		bits(bits, 2, 3);
		bits(bits, scale, 2);
		for (int i = 0; i < notes.length; i += 2) {
			bits(bits, 1, 3);
			bits(bits, notes[i], 4);
			bits(bits, notes[i + 1], 3);
			bits(bits, 0, 2);
		}
		// Pad to a whole byte, then end the commands.
		while (bits.length() % 8 != 0)
			bits.append('0');
		bits(bits, 0, 8);
		byte[] out = new byte[bits.length() / 8];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte)Integer.parseInt(bits.substring(8 * i, 8 * i + 8), 2);
		return out;
	}

	/**
	 * Appends a value's low bits, highest first.
	 * @param bits Bit string to extend.
	 * @param value Value to append.
	 * @param count Number of bits.
	 */
	static void bits(StringBuilder bits, int value, int count) {
		for (int i = count - 1; i >= 0; i--)
			bits.append((value >> i & 1) != 0 ? '1' : '0');
	}

	/**
	 * Builds a level: a floor with a gap, a wall, a one-way platform, an animated tile, jars,
	 * enemies, checkpoints and the exit, longer and busier with each stage.
	 * @param stage Stage number, 1 to 7.
	 * @return The level's bytes.
	 * @throws IOException Never, as everything stays in memory.
	 */
	static byte[] level(int stage) throws IOException {
		int w = 60 + 8 * (stage - 1), h = 12;
		byte[] map = new byte[w * h];
		// The floor fills rows 10 and 11, except for the gap in columns 20 to 22.
		for (int x = 0; x < w; x++)
			if (x < 20 || x > 22)
				map[10 * w + x] = map[11 * w + x] = 1;
		// The wall is 2 tiles high, the platform 2 tiles above the floor, and 2 animated tiles
		// stand on the floor.
		for (int x = 12; x <= 13; x++)
			map[8 * w + x] = map[9 * w + x] = 1;
		for (int x = 30; x <= 34; x++)
			map[8 * w + x] = 2;
		map[9 * w + 40] = map[9 * w + 41] = 3;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.writeShort(w);
		d.writeShort(h);
		d.writeByte(16);
		d.writeByte(16);
		// The header: tile size, tile sheet and tile flags (solid, one-way, animated, animated).
		d.writeByte(16);
		writeSheet(d, "tiles");
		d.write(new byte[] {1, 2, 8, 8});
		d.write(map);

		// The sky covers the map, with a darker band of hills above the floor.
		d.writeByte(2);
		int sky = SKIES[stage - 1];
		for (int[] fill : new int[][] {{0, 0, w * 16, h * 16, sky}, {0, 128, w * 16, 32, sky >> 1 & 0x7F7F7F}}) {
			for (int i = 0; i < 4; i++)
				d.writeShort(fill[i]);
			d.writeInt(fill[4]);
		}

		// Objects stand on the floor at a column's centre, except the archer on the platform.
		int archers = Math.min(3, 1 + (stage - 1) / 2), soldiers = Math.min(3, 1 + stage / 2);
		int[] jarColumns = {8, 25, 43, 50, 57}, archerColumns = {46, w - 26};
		int[] soldierColumns = {17, 37, w - 20};
		ByteArrayOutputStream objects = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(objects);
		int jars = 3 + (stage - 1) / 3;
		// The hero starts at x 24, in column 1.
		object(o, map, w, 1, 15, 1);
		for (int i = 0; i < jars; i++)
			// The second jar drops at random, the others a type that changes with the stage.
			object(o, map, w, jarColumns[i], i == 1 ? 0 : ((stage + i) % 6 + 1) << 4, 1);
		o.writeShort(32 * 16 + 8);
		o.writeShort(127);
		o.writeByte(1);
		for (int i = 0; i < archers - 1; i++)
			object(o, map, w, archerColumns[i], 1, 16);
		for (int i = 0; i < soldiers; i++)
			object(o, map, w, soldierColumns[i], 2, 16);
		if (stage == 7)
			object(o, map, w, w - 12, 3, 16);
		d.writeByte(1 + jars + archers + soldiers + (stage == 7 ? 1 : 0));
		objects.writeTo(d);

		// One checkpoint past the gap, a second on longer stages, and the exit over the last 2 columns.
		d.writeByte(stage >= 4 ? 3 : 2);
		rect(d, 26 * 16, 112, 16, 48, 0);
		if (stage >= 4)
			rect(d, 54 * 16, 112, 16, 48, 0);
		rect(d, (w - 2) * 16, 0, 32, 160, 1);
		return bytes.toByteArray();
	}

	/**
	 * Writes an object standing on the floor at a column's centre, after checking the spot.
	 * @param o Output stream.
	 * @param map Tiles of the level.
	 * @param w Level width in tiles.
	 * @param column Column of the object.
	 * @param kind Kind in the low nibble, parameter in the high nibble.
	 * @param first Lowest column allowed.
	 * @throws IOException The stream failed.
	 */
	static void object(DataOutputStream o, byte[] map, int w, int column, int kind, int first)
			throws IOException {
		// The spot must have floor under it and be free of wall, platform and animated tiles.
		if (column < first || column >= w - 2 || map[10 * w + column] != 1
				|| map[9 * w + column] != 0 || map[8 * w + column] != 0)
			throw new IllegalStateException("bad spot for kind " + kind + " at column " + column);
		o.writeShort(column * 16 + 8);
		o.writeShort(159);
		o.writeByte(kind);
	}

	/**
	 * Writes a checkpoint or exit rectangle.
	 * @param d Output stream.
	 * @param x Left edge in pixels.
	 * @param y Top edge in pixels.
	 * @param w Width in pixels.
	 * @param h Height in pixels.
	 * @param group 0 for a checkpoint, 1 for the exit.
	 * @throws IOException The stream failed.
	 */
	static void rect(DataOutputStream d, int x, int y, int w, int h, int group) throws IOException {
		d.writeShort(x);
		d.writeShort(y);
		d.writeShort(w);
		d.writeShort(h);
		d.writeByte(group);
	}

}
