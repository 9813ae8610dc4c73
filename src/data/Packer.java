import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Writes the game's resource pack from the readable sources beside this file (texts.txt,
 * story.json, sets.txt, levels.txt). Run: java src/data/Packer.java OUTDIR [SRCDIR]
 * Output: OUTDIR/res/raw and OUTDIR/classes/res/raw, files rp1part0000.rp .. rp1partNNNN.ext.
 * Part 0000 is the pack header (%RP% v4, chunks RPHe + VFSO); resource index i (id 1024 + i)
 * is alone in part i + 1, so a sound with index f is raw file rp1part(f+1).
 * All art is generated: one plain solid shape per gob, glyphs rendered from DejaVu.
 */
public class Packer {

	static final int TILE = 32;
	static final int ANIM_FIRST_FREE = 1414;
	static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu/";

	static final TreeMap<Integer, byte[]> data = new TreeMap<>();
	static final TreeMap<Integer, Integer> types = new TreeMap<>();
	static int nextFree = ANIM_FIRST_FREE;
	static Path src;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Path out = Path.of(args.length > 0 ? args[0] : "target").toAbsolutePath();
		src = args.length > 1 ? Path.of(args[1]) : out.getParent().resolve("src/data");
		if (!Files.isDirectory(src)) {
			src = Path.of("src/data");
		}
		Sounds.build();
		put(1413, -1, Texts.build(read("texts.txt")));
		put(1291, -7, read("story.json").getBytes(StandardCharsets.UTF_8));
		put(1124, -1, MapPath.build());
		Images.build();
		Fonts.build();
		Sets.build(read("sets.txt"));
		Levels.build(read("levels.txt"));
		write(out.resolve("res/raw"));
		write(out.resolve("classes/res/raw"));
		System.out.println("Packer: " + data.size() + " resources, last id " + data.lastKey() + " -> " + out);
	}

	static String read(String name) throws IOException {
		return Files.readString(src.resolve(name), StandardCharsets.UTF_8);
	}

	static void put(int id, int type, byte[] bytes) {
		if (data.containsKey(id)) {
			throw new IllegalStateException("resource id " + id + " written twice");
		}
		data.put(id, bytes);
		types.put(id, type);
	}

	/** A free id for resources that the code never names (anim sets, gob images). */
	static int alloc() {
		while (data.containsKey(nextFree)) {
			nextFree++;
		}
		return nextFree++;
	}

	static String ext(int type) {
		switch (type) {
		case 1: return "wav";
		case -3: return "png";
		case -7: return "txt";
		default: return "rp";
		}
	}

	static void write(Path dir) throws IOException {
		Files.createDirectories(dir);
		File[] old = dir.toFile().listFiles();
		if (old != null) {
			for (File f : old) {
				if (f.getName().startsWith("rp1part")) {
					f.delete();
				}
			}
		}
		int count = data.lastKey() - 1024 + 1;
		ByteArrayOutputStream rphe = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(rphe);
		ByteArrayOutputStream vfso = new ByteArrayOutputStream();
		DataOutputStream v = new DataOutputStream(vfso);
		h.writeByte(1); // sizes as u32
		h.writeShort(count);
		v.writeInt(0);
		v.writeInt(count);
		for (int i = 0; i < count; i++) {
			byte[] b = data.get(1024 + i);
			if (b == null) {
				// Unused index: a 1-byte part keeps the raw names contiguous.
				b = new byte[] {0};
			}
			h.writeInt(b.length);
		}
		for (int i = 0; i < count; i++) {
			h.writeByte(types.getOrDefault(1024 + i, -1));
		}
		for (int i = 0; i < count; i++) {
			int type = types.getOrDefault(1024 + i, -1);
			v.writeByte(type);
			v.writeByte(0);
			v.writeShort(i + 1);
			v.writeInt(0);
			byte[] b = data.get(1024 + i);
			v.writeInt(b == null ? 1 : b.length);
			Files.write(dir.resolve(partName(i + 1, ext(type))), b == null ? new byte[] {0} : b);
		}
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(head);
		o.writeInt(0x25525025);
		o.writeShort(4);
		o.writeShort(2);
		chunk(o, 0x52504865, rphe.toByteArray());
		chunk(o, 0x5646534F, vfso.toByteArray());
		Files.write(dir.resolve(partName(0, "rp")), head.toByteArray());
	}

	static String partName(int part, String ext) {
		return String.format("rp1part%04d.%s", part, ext);
	}

	static void chunk(DataOutputStream o, int id, byte[] body) throws IOException {
		o.writeInt(id);
		o.writeInt(body.length);
		o.writeInt(1);
		o.write(body);
	}

	static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			return b.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static final Map<Boolean, Font> FONT_FILES = new HashMap<>();

	/** DejaVu Sans (bold or regular) at a pixel size. */
	static Font font(boolean bold, float size) {
		return FONT_FILES.computeIfAbsent(bold, b -> {
			try {
				return Font.createFont(Font.TRUETYPE_FONT, new File(FONT_DIR + (b ? "DejaVuSans-Bold.ttf" : "DejaVuSans.ttf")));
			} catch (Exception e) {
				throw new RuntimeException("DejaVu fonts missing (apt-get install fonts-dejavu-core)", e);
			}
		}).deriveFont(size);
	}

	static Graphics2D graphics(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	// ---------------------------------------------------------------- colours and shapes

	/** Colour of each kind of thing; shapes: 0 rectangle, 1 oval, 2 diamond, 3 frame (outlined panel). */
	static final Map<String, int[]> KINDS = new LinkedHashMap<>();
	static {
		kind("player", 0x30d040, 1);
		kind("enemy", 0xe02020, 2);
		kind("soul", 0x80e0ff, 1);
		kind("item", 0xb050ff, 2);
		kind("relic", 0xffd700, 2);
		kind("exit", 0xe8e040, 0);
		kind("wall", 0x6a4a30, 0);
		kind("floor", 0x303040, 0);
		kind("hazard", 0xff6a00, 2);
		kind("safe", 0x3070ff, 0);
		kind("portal", 0xff40c0, 1);
		kind("switch", 0x00c0b0, 0);
		kind("platform", 0x909090, 0);
		kind("shot", 0xff3030, 1);
		kind("deco", 0x506050, 0);
		kind("water", 0x2050a0, 0);
		kind("button", 0x8a2a1a, 0);
		kind("panel", 0x2a1a14, 3);
		kind("hud", 0x4a4a60, 0);
		kind("icon", 0xd0d0d0, 1);
		kind("actor", 0xa08060, 0);
		kind("back", 0x1a0a08, 0);
		kind("none", 0x000000, -1);
	}

	static void kind(String name, int rgb, int shape) {
		KINDS.put(name, new int[] {rgb, shape});
	}

	static int shade(int rgb, int shade) {
		int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
		switch (shade) {
		case 1: // highlighted / selected
			r = Math.min(255, r + 90); g = Math.min(255, g + 90); b = Math.min(255, b + 90);
			break;
		case 2: // pressed
			r = r * 3 / 5; g = g * 3 / 5; b = b * 3 / 5;
			break;
		case 3: // disabled
			int m = (r + g + b) / 3;
			r = g = b = m / 2 + 40;
			break;
		}
		return r << 16 | g << 8 | b;
	}

	/** Draws one shape with its optional word into the sheet at (x, y). */
	static void drawShape(Graphics2D g, int x, int y, int w, int h, int rgb, int form, String label) {
		if (form < 0 || w <= 0 || h <= 0) {
			return;
		}
		Color c = new Color(rgb);
		Color edge = new Color(shade(rgb, 2));
		g.setColor(c);
		switch (form) {
		case 1:
			g.fillOval(x, y, w, h);
			g.setColor(edge);
			g.drawOval(x, y, w - 1, h - 1);
			break;
		case 2:
			int[] px = {x + w / 2, x + w - 1, x + w / 2, x};
			int[] py = {y, y + h / 2, y + h - 1, y + h / 2};
			g.fillPolygon(px, py, 4);
			g.setColor(edge);
			g.drawPolygon(px, py, 4);
			break;
		case 3:
			g.setColor(new Color(rgb | 0xE0000000, true));
			g.fillRect(x, y, w, h);
			g.setColor(new Color(0xc09050));
			g.setStroke(new BasicStroke(2));
			g.drawRect(x + 1, y + 1, w - 3, h - 3);
			g.setStroke(new BasicStroke(1));
			break;
		default:
			g.fillRect(x, y, w, h);
			g.setColor(edge);
			g.drawRect(x, y, w - 1, h - 1);
		}
		if (label != null && !label.isEmpty()) {
			float size = Math.min(h * 0.6f, 20f);
			Font f = font(true, Math.max(8f, size));
			FontMetrics fm = g.getFontMetrics(f);
			while (fm.stringWidth(label) > w - 4 && f.getSize2D() > 7) {
				f = f.deriveFont(f.getSize2D() - 1);
				fm = g.getFontMetrics(f);
			}
			g.setFont(f);
			int lum = ((rgb >> 16 & 255) * 3 + (rgb >> 8 & 255) * 6 + (rgb & 255)) / 10;
			g.setColor(lum > 140 ? Color.BLACK : Color.WHITE);
			g.drawString(label, x + (w - fm.stringWidth(label)) / 2, y + (h - fm.getHeight()) / 2 + fm.getAscent());
		}
	}

	// ---------------------------------------------------------------- gob and anim set writers

	/** One gob: a region of the set's image drawn at an offset. */
	static final class Gob {
		int originX, originY, imageX, imageY, width, height, frameX, frameY, frameW, frameH;
	}

	/**
	 * Gob set file (the layout that tbs.graphics.GobSet.readGobs reads): u16 image index
	 * (image id = (set id & 0xFC00) | index), u8 0, s16 length (data bytes + 4), u16 field-type
	 * bits (0: every field present, two bytes each), u16 gob count, then ten columns of count
	 * u16 values (originX, originY, imageX, imageY, width, height, frameX, frameY, frameW, frameH),
	 * then u16 anim-set id (0xFFFF for none).
	 */
	static byte[] gobSet(int imageId, int animId, List<Gob> gobs) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			int n = gobs.size();
			o.writeShort(imageId & 0x3ff);
			o.writeByte(0);
			o.writeShort(n * 20 + 4);
			o.writeShort(0);
			o.writeShort(n & 0xfff);
			for (int f = 0; f < 10; f++) {
				for (Gob g : gobs) {
					int[] v = {g.originX, g.originY, g.imageX, g.imageY, g.width, g.height, g.frameX, g.frameY, g.frameW, g.frameH};
					o.writeShort(v[f]);
				}
			}
			o.writeShort(animId);
			return b.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A frame definition: parts (gob, x, y) and collision boxes (x, y, w, h, type). */
	static final class FrameDef {
		final List<int[]> parts = new ArrayList<>();
		final List<int[]> boxes = new ArrayList<>();
	}

	/** An animation: frame definition indices, each shown for one duration; loops (<0 forever). */
	static final class AnimDef {
		int[] frames;
		int loops;
		int duration;
	}

	/** Anim set file, as tbs.graphics.AnimSet.load reads it. */
	static byte[] animSet(List<AnimDef> anims, List<FrameDef> frames) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			List<Integer> durations = new ArrayList<>();
			o.writeByte(0);
			o.writeShort(anims.size());
			for (AnimDef a : anims) {
				u(o, a.frames.length);
			}
			for (AnimDef a : anims) {
				s(o, a.loops);
			}
			for (AnimDef a : anims) {
				int d = durations.indexOf(a.duration);
				if (d < 0) {
					d = durations.size();
					durations.add(a.duration);
				}
				for (int k = 0; k < a.frames.length; k++) {
					u(o, d);
				}
			}
			for (AnimDef a : anims) {
				for (int f : a.frames) {
					u(o, f);
				}
			}
			for (int pass = 0; pass < 2; pass++) {
				for (AnimDef a : anims) {
					for (int k = 0; k < a.frames.length; k++) {
						s(o, 0);
					}
				}
			}
			o.writeShort(frames.size());
			int parts = 0;
			for (FrameDef f : frames) {
				u(o, f.parts.size());
				parts += f.parts.size();
			}
			for (int k = 0; k < (parts + 3) / 4; k++) {
				u(o, 0);
			}
			for (int c = 0; c < 3; c++) {
				for (FrameDef f : frames) {
					for (int[] p : f.parts) {
						if (c == 0) {
							u(o, p[0]);
						} else {
							s(o, p[c]);
						}
					}
				}
			}
			for (FrameDef f : frames) {
				u(o, f.boxes.size());
			}
			for (int c = 0; c < 5; c++) {
				for (FrameDef f : frames) {
					for (int[] x : f.boxes) {
						if (c < 2) {
							s(o, x[c]);
						} else {
							u(o, x[c]);
						}
					}
				}
			}
			o.writeShort(durations.size());
			for (int d : durations) {
				u(o, d);
			}
			return b.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Unsigned: a byte, 255 escapes to a u16. */
	static void u(DataOutputStream o, int v) throws IOException {
		if (v < 0 || v > 0xffff) {
			throw new IllegalArgumentException("unsigned value " + v);
		}
		if (v < 255) {
			o.writeByte(v);
		} else {
			o.writeByte(255);
			o.writeShort(v);
		}
	}

	/** Signed: a byte, -128 escapes to an s16. */
	static void s(DataOutputStream o, int v) throws IOException {
		if (v > -128 && v < 128) {
			o.writeByte(v);
		} else {
			o.writeByte(-128);
			o.writeShort(v);
		}
	}

	/**
	 * Builds a gob set of plain shapes: each distinct shape (size, colour, form, word) becomes one
	 * gob in one image, packed in rows.
	 */
	static final class SheetBuilder {
		final List<int[]> shapes = new ArrayList<>(); // w, h, rgb, form
		final List<String> labels = new ArrayList<>();
		final Map<String, Integer> index = new HashMap<>();
		/** Gob i shows shape gobShape[i] with origin gobOrigin[i]. */
		final List<Integer> gobShape = new ArrayList<>();
		final List<int[]> gobOrigin = new ArrayList<>();

		int shape(int w, int h, int rgb, int form, String label) {
			String key = w + "," + h + "," + rgb + "," + form + "," + label;
			Integer i = index.get(key);
			if (i == null) {
				i = gobShape.size();
				shapes.add(new int[] {w, h, rgb, form});
				labels.add(label);
				gobShape.add(shapes.size() - 1);
				gobOrigin.add(new int[2]);
				index.put(key, i);
			}
			return i;
		}

		/** A gob of its own at the next index (not shared with frames). */
		void fixed(int w, int h, int rgb, int form, String label, int ox, int oy) {
			shapes.add(new int[] {w, h, rgb, Math.max(form, 0)});
			labels.add(label);
			gobShape.add(shapes.size() - 1);
			gobOrigin.add(new int[] {ox, oy});
		}

		/** One more gob showing the same region as gob g. */
		void repeat(int g) {
			gobShape.add(gobShape.get(g));
			gobOrigin.add(gobOrigin.get(g));
		}

		int gobCount() {
			return gobShape.size();
		}

		/** Writes the image under a new id and returns the gobs. */
		List<Gob> write(int[] imageIdOut) {
			int maxW = 16;
			for (int[] s : shapes) {
				maxW = Math.max(maxW, s[0]);
			}
			int sheetW = Math.max(maxW, 256);
			int x = 0, y = 0, rowH = 0;
			List<Gob> regions = new ArrayList<>();
			for (int[] s : shapes) {
				if (x + s[0] > sheetW) {
					x = 0;
					y += rowH;
					rowH = 0;
				}
				Gob g = new Gob();
				g.imageX = x;
				g.imageY = y;
				g.width = s[0];
				g.height = s[1];
				g.frameW = s[0];
				g.frameH = s[1];
				regions.add(g);
				x += s[0];
				rowH = Math.max(rowH, s[1]);
			}
			List<Gob> gobs = new ArrayList<>();
			for (int i = 0; i < gobShape.size(); i++) {
				Gob r = regions.get(gobShape.get(i));
				Gob g = new Gob();
				g.imageX = r.imageX;
				g.imageY = r.imageY;
				g.width = r.width;
				g.height = r.height;
				g.frameW = r.frameW;
				g.frameH = r.frameH;
				g.originX = gobOrigin.get(i)[0];
				g.originY = gobOrigin.get(i)[1];
				gobs.add(g);
			}
			BufferedImage img = new BufferedImage(sheetW, Math.max(1, y + rowH), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = graphics(img);
			for (int i = 0; i < shapes.size(); i++) {
				int[] s = shapes.get(i);
				Gob gob = regions.get(i);
				drawShape(g, gob.imageX, gob.imageY, s[0], s[1], s[2], s[3], labels.get(i));
			}
			g.dispose();
			int id = alloc();
			put(id, -3, png(img));
			imageIdOut[0] = id;
			return gobs;
		}
	}

	// ---------------------------------------------------------------- sounds

	/** Sound index f (id 1024 + f) is raw file rp1part(f+1): each id gets a short plain tone. */
	static final class Sounds {
		/** Music (dante.Audio.circleMusicIds, menu 1034, ending 1037, taunts 1045-1050); the rest are effects. */
		static final int[] MUSIC = {1029, 1030, 1034, 1035, 1037, 1045, 1046, 1047, 1048, 1049, 1050};

		static void build() {
			for (int id = 1027; id <= 1052; id++) {
				boolean music = false;
				for (int m : MUSIC) {
					music |= m == id;
				}
				double base = 110 * Math.pow(2, (id - 1027) / 12.0);
				put(id, 1, music ? wav(new double[] {base, base * 1.26, base * 1.5, base * 1.26}, 0.5, 0.25) : wav(new double[] {300 + (id - 1027) * 40}, 0.12, 0.3));
			}
		}

		/** 8 kHz 8-bit mono PCM: each note for the given seconds, at the given volume. */
		static byte[] wav(double[] notes, double seconds, double volume) {
			int rate = 8000;
			int per = (int) (rate * seconds);
			byte[] pcm = new byte[per * notes.length];
			for (int n = 0; n < notes.length; n++) {
				for (int i = 0; i < per; i++) {
					double env = Math.min(1, Math.min(i, per - i) / (rate * 0.01));
					pcm[n * per + i] = (byte) (128 + 127 * volume * env * Math.sin(2 * Math.PI * notes[n] * i / rate));
				}
			}
			try {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				DataOutputStream o = new DataOutputStream(b);
				o.writeBytes("RIFF");
				o.writeInt(Integer.reverseBytes(36 + pcm.length));
				o.writeBytes("WAVEfmt ");
				o.writeInt(Integer.reverseBytes(16));
				o.writeShort(Short.reverseBytes((short) 1));
				o.writeShort(Short.reverseBytes((short) 1));
				o.writeInt(Integer.reverseBytes(rate));
				o.writeInt(Integer.reverseBytes(rate));
				o.writeShort(Short.reverseBytes((short) 1));
				o.writeShort(Short.reverseBytes((short) 8));
				o.writeBytes("data");
				o.writeInt(Integer.reverseBytes(pcm.length));
				o.write(pcm);
				return b.toByteArray();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	// ---------------------------------------------------------------- texts, map path

	/** texts.txt: "ID text" per line ("\n" for a line break); written as u16 count, s16 len + UTF-8. */
	static final class Texts {
		static byte[] build(String source) throws IOException {
			TreeMap<Integer, String> texts = new TreeMap<>();
			for (String line : source.split("\n")) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				int sp = line.indexOf(' ');
				String text = sp < 0 ? "" : line.substring(sp + 1);
				int id = Integer.parseInt(sp < 0 ? line.trim() : line.substring(0, sp));
				if (texts.put(id, text.replace("\\n", "\n")) != null) {
					throw new IllegalStateException("text " + id + " twice");
				}
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			int count = texts.lastKey() + 1;
			o.writeShort(count);
			for (int i = 0; i < count; i++) {
				byte[] t = texts.getOrDefault(i, "").getBytes(StandardCharsets.UTF_8);
				o.writeShort(t.length);
				o.write(t);
			}
			return b.toByteArray();
		}
	}

	/**
	 * 117 points (s16 x, s16 y) round the screen centre, over the rings of the map image 1257 (ring
	 * c: Images.map, radii 220 - 40c by 140 - 24c). MapScene walks circle c's points
	 * OFFSETS[c]..OFFSETS[c + 1] - 1 and leaves the marker on the last: point 0 lies in ring 0, and
	 * each later stretch winds from ring c - 1 down into ring c (ring 4: the centre), so every circle
	 * ends on the middle of its own ring at its own angle.
	 */
	static final class MapPath {
		static final int[] OFFSETS = {0, 1, 44, 76, 100, 117};

		static byte[] build() throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			for (int i = 0; i < 117; i++) {
				int c = 0;
				while (i >= OFFSETS[c + 1]) {
					c++;
				}
				// f runs from just after the previous ring (c - 1) to 1 at the last point of circle c
				double f = c == 0 ? 1 : (i - OFFSETS[c] + 1) / (double) (OFFSETS[c + 1] - OFFSETS[c]);
				double ring = c == 0 ? 0 : c - 1 + f;
				double a = Math.PI + ring * Math.PI * 0.8;
				double rx = 200 - 40 * ring, ry = 128 - 24 * ring;
				o.writeShort((int) Math.round(Math.cos(a) * rx));
				o.writeShort((int) Math.round(Math.sin(a) * ry));
			}
			return b.toByteArray();
		}
	}

	// ---------------------------------------------------------------- plain images and tilesets

	static final class Images {
		/** Tileset image id of circle c. */
		static final int[] TILESETS = new int[5];
		static final int[] CIRCLE_FLOOR = {0x3a3a48, 0x3a4a2a, 0x5a2a1a, 0x2a3a2a, 0x4a5a70};
		static final int[] CIRCLE_WALL = {0x70605a, 0x6a5a30, 0x8a3a10, 0x3a5a30, 0xa0c0e0};

		static void build() {
			put(1227, -3, png(backdrop(480, 320, 0x201010, "THE END")));
			put(1247, -3, png(backdrop(160, 240, 0x402020, "DANTE")));
			put(1257, -3, png(map()));
			put(1259, -3, png(backdrop(480, 320, 0x1a0a08, null)));
			put(1275, -3, png(backdrop(160, 320, 0x302018, "BEATRICE")));
			for (int c = 0; c < 5; c++) {
				TILESETS[c] = alloc();
				put(TILESETS[c], -3, png(tileset(c)));
			}
		}

		static BufferedImage backdrop(int w, int h, int rgb, String word) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = graphics(img);
			g.setColor(new Color(rgb));
			g.fillRect(0, 0, w, h);
			g.setColor(new Color(shade(rgb, 1)));
			g.drawRect(2, 2, w - 5, h - 5);
			if (word != null) {
				drawShape(g, w / 8, h / 2 - 20, w * 3 / 4, 40, shade(rgb, 1), 0, word);
			}
			g.dispose();
			return img;
		}

		/** The inferno map: five rings, one per circle, round the centre. */
		static BufferedImage map() {
			BufferedImage img = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = graphics(img);
			g.setColor(new Color(0x100404));
			g.fillRect(0, 0, 480, 320);
			for (int c = 0; c < 5; c++) {
				int rx = 220 - c * 40, ry = 140 - c * 24;
				g.setColor(new Color(CIRCLE_WALL[c]));
				g.fillOval(240 - rx, 160 - ry, rx * 2, ry * 2);
				g.setColor(new Color(CIRCLE_FLOOR[c]));
				g.fillOval(240 - rx + 6, 160 - ry + 6, rx * 2 - 12, ry * 2 - 12);
			}
			g.dispose();
			return img;
		}

		/** Tiles: 0 unused, 1 floor, 2 wall, 3 floor (second shade). Value v in a level draws tile v-1. */
		static BufferedImage tileset(int c) {
			BufferedImage img = new BufferedImage(TILE * 4, TILE, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = graphics(img);
			drawShape(g, 0, 0, TILE, TILE, 0, 0, null);
			drawShape(g, TILE, 0, TILE, TILE, CIRCLE_FLOOR[c], 0, null);
			drawShape(g, TILE * 2, 0, TILE, TILE, CIRCLE_WALL[c], 0, null);
			g.setColor(new Color(shade(CIRCLE_WALL[c], 2)));
			g.fillRect(TILE * 2 + 4, 4, TILE - 8, TILE - 8);
			drawShape(g, TILE * 3, 0, TILE, TILE, CIRCLE_FLOOR[c] + 0x101010, 0, null);
			g.dispose();
			return img;
		}
	}

	// ---------------------------------------------------------------- fonts

	/**
	 * A font is a gob set (RichFont conventions): gobs 0..6 are chars 1..7 with no image and carry
	 * the metrics in frameH (0 line height, 1 baseline, 2 default advance, 3 255 = not yet decoded,
	 * 6 monospace advance, 0 = proportional); then one gob per glyph, ascending. Each gob's
	 * originX/originY hold the char code step from the previous gob ((originX << 8) + originY),
	 * frameX/frameY the draw offset and frameW the advance.
	 */
	static final class Fonts {
		/** id, bold, pixel size, colour. */
		static final Object[][] FONTS = {
			{1175, true, 18f, 0xf0e0c0}, // primary: menu items
			{1176, true, 18f, 0xf0e0c0}, // primary (second host)
			{1177, true, 18f, 0xffc040}, // secondary: selected items, headings
			{1178, true, 18f, 0xffc040}, // secondary (second host)
			{1182, false, 12f, 0xffffff}, // tertiary: body text, icons, notifications
			{1199, true, 24f, 0xff8040}, // titles
		};

		/** Empty pixels between glyph cells: a glyph that reaches out of its cell (the hook of J,
		 * an accent) must not show in its neighbour's. */
		static final int GLYPH_GAP = 4;

		static void build() {
			for (Object[] f : FONTS) {
				build((Integer) f[0], (Boolean) f[1], (Float) f[2], (Integer) f[3]);
			}
		}

		static void build(int id, boolean bold, float size, int rgb) {
			Font font = font(bold, size);
			BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			FontMetrics fm = probe.createGraphics().getFontMetrics(font);
			List<Character> chars = new ArrayList<>();
			for (char c = 32; c < 127; c++) {
				chars.add(c);
			}
			for (char c = 0xc0; c <= 0xff; c++) {
				chars.add(c);
			}
			int lineH = fm.getAscent() + fm.getDescent() + 2;
			int sheetW = 256;
			List<Gob> gobs = new ArrayList<>();
			int prev = 0;
			for (int i = 0; i < 7; i++) {
				Gob g = new Gob();
				g.originY = 1;
				prev++;
				gobs.add(g);
			}
			gobs.get(0).frameH = lineH;
			gobs.get(1).frameH = fm.getAscent() + 1;
			gobs.get(2).frameH = fm.charWidth(' ');
			gobs.get(3).frameH = 255;
			int x = 0, y = 0;
			for (char c : chars) {
				int adv = fm.charWidth(c);
				int w = adv + 2;
				if (x + w > sheetW) {
					x = 0;
					y += lineH + GLYPH_GAP;
				}
				Gob g = new Gob();
				int step = c - prev;
				prev = c;
				g.originX = step >> 8;
				g.originY = step & 0xff;
				g.imageX = x;
				g.imageY = y;
				g.width = w;
				g.height = lineH;
				g.frameX = 0;
				g.frameY = 0;
				g.frameW = adv;
				g.frameH = 0;
				gobs.add(g);
				x += w + GLYPH_GAP;
			}
			BufferedImage img = new BufferedImage(sheetW, y + lineH, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = graphics(img);
			g.setFont(font);
			for (int i = 0; i < chars.size(); i++) {
				Gob gob = gobs.get(7 + i);
				String s = String.valueOf(chars.get(i));
				g.setColor(new Color(0x000000));
				g.drawString(s, gob.imageX + 2, gob.imageY + fm.getAscent() + 2);
				g.setColor(new Color(rgb));
				g.drawString(s, gob.imageX + 1, gob.imageY + fm.getAscent() + 1);
			}
			g.dispose();
			int imageId = alloc();
			put(imageId, -3, png(img));
			put(id, -1, gobSet(imageId, 0xffff, gobs));
		}
	}

	// ---------------------------------------------------------------- gob + anim sets from sets.txt

	/**
	 * sets.txt lines (words split on blanks, '_' in a word stands for a blank, '#' starts a comment):
	 * <pre>
	 * set ID KIND [anims=64] [frames=224] [w=24] [h=24] [at=c|t|l] [shades=1] [loop=1] [dur=100] [label=] [anim=ID] [gobs=40]
	 * f ID FROM[-TO] [w=] [h=] [x=] [y=] [kind=] [shade=] [label=] [gob=K] [noparts] [nobox]
	 * p ID FRAME X Y W H [kind=] [shade=] [label=]
	 * g ID INDEX W H [kind=] [shade=] [label=] [ox=] [oy=]
	 * b ID FRAME X Y W H TYPE
	 * a ID ANIM FRAME,FRAME... [loop=] [dur=]
	 * </pre>
	 * A set gets anims anims (anim i shows frame i % frames, plays loop times, each frame dur ms)
	 * and frames frames; frame i is one solid shape of the set's kind (shade i % shades: 0 normal,
	 * 1 lit, 2 pressed, 3 disabled) with one collision box (type 0) round it, placed by at: c
	 * centred on the entity's point, t inside a 32 px tile from its top-left corner, l from the
	 * top-left. f changes frames, p gives a frame its own parts instead, b gives a frame explicit
	 * boxes instead of the default one, a sets an anim's frames. g puts a gob of its own at an
	 * index (for code that picks gobs by index, with origin ox, oy); a set has at least gobs gobs.
	 * anim=ID fixes the anim set's id (else a free id from 1414 up).
	 */
	static final class Sets {
		static final class SetSpec {
			int id, anims = 64, frames = 224, w = 24, h = 24, shades = 1, loop = 1, dur = 100, animId = -1, minGobs = 40;
			String kind, at = "c", label;
			final TreeMap<Integer, Map<String, String>> frameOpts = new TreeMap<>();
			final TreeMap<Integer, List<int[]>> boxes = new TreeMap<>();
			final TreeMap<Integer, AnimDef> animOpts = new TreeMap<>();
			final TreeMap<Integer, List<Map<String, String>>> parts = new TreeMap<>();
			final TreeMap<Integer, Map<String, String>> gobs = new TreeMap<>();
		}

		static void build(String source) {
			LinkedHashMap<Integer, SetSpec> sets = new LinkedHashMap<>();
			for (String line : source.split("\n")) {
				line = line.replaceAll("#.*", "").trim();
				if (line.isEmpty()) {
					continue;
				}
				String[] w = line.split("\\s+");
				int id = Integer.parseInt(w[1]);
				Map<String, String> opts = new HashMap<>();
				for (String word : w) {
					int eq = word.indexOf('=');
					if (eq > 0) {
						opts.put(word.substring(0, eq), word.substring(eq + 1).replace('_', ' '));
					} else {
						opts.put(word, "");
					}
				}
				switch (w[0]) {
				case "set": {
					SetSpec s = new SetSpec();
					s.id = id;
					s.kind = w[2];
					s.anims = num(opts, "anims", s.anims);
					s.frames = num(opts, "frames", s.frames);
					s.w = num(opts, "w", s.w);
					s.h = num(opts, "h", s.h);
					s.shades = num(opts, "shades", s.shades);
					s.loop = num(opts, "loop", s.loop);
					s.dur = num(opts, "dur", s.dur);
					s.animId = num(opts, "anim", -1);
					s.minGobs = num(opts, "gobs", s.minGobs);
					s.at = opts.getOrDefault("at", s.at);
					s.label = opts.get("label");
					if (sets.put(id, s) != null) {
						throw new IllegalStateException("set " + id + " twice");
					}
					break;
				}
				case "f": {
					String[] r = w[2].split("-");
					int from = Integer.parseInt(r[0]), to = Integer.parseInt(r[r.length - 1]);
					for (int i = from; i <= to; i++) {
						sets.get(id).frameOpts.computeIfAbsent(i, k -> new HashMap<>()).putAll(opts);
					}
					break;
				}
				case "b":
					sets.get(id).boxes.computeIfAbsent(Integer.parseInt(w[2]), k -> new ArrayList<>()).add(new int[] {
						Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]), Integer.parseInt(w[6]), Integer.parseInt(w[7])});
					break;
				case "p": {
					// p ID FRAME X Y W H [kind=] [shade=] [label=]
					Map<String, String> part = new HashMap<>(opts);
					part.put("x", w[3]);
					part.put("y", w[4]);
					part.put("w", w[5]);
					part.put("h", w[6]);
					sets.get(id).parts.computeIfAbsent(Integer.parseInt(w[2]), k -> new ArrayList<>()).add(part);
					break;
				}
				case "g": {
					// g ID INDEX W H [kind=] [shade=] [label=] [ox=] [oy=]
					Map<String, String> gob = new HashMap<>(opts);
					gob.put("w", w[3]);
					gob.put("h", w[4]);
					sets.get(id).gobs.put(Integer.parseInt(w[2]), gob);
					break;
				}
				case "a": {
					AnimDef a = new AnimDef();
					String[] fr = w[3].split(",");
					a.frames = new int[fr.length];
					for (int i = 0; i < fr.length; i++) {
						a.frames[i] = Integer.parseInt(fr[i]);
					}
					a.loops = num(opts, "loop", Integer.MIN_VALUE);
					a.duration = num(opts, "dur", 0);
					sets.get(id).animOpts.put(Integer.parseInt(w[2]), a);
					break;
				}
				default:
					throw new IllegalArgumentException("sets.txt: " + line);
				}
			}
			for (SetSpec s : sets.values()) {
				build(s);
			}
		}

		static int num(Map<String, String> opts, String key, int def) {
			String v = opts.get(key);
			return v == null || v.isEmpty() ? def : Integer.parseInt(v);
		}

		static int[] kind(String name) {
			int[] kind = KINDS.get(name);
			if (kind == null) {
				throw new IllegalArgumentException("unknown kind " + name);
			}
			return kind;
		}

		static void build(SetSpec s) {
			SheetBuilder sheet = new SheetBuilder();
			int[] base = kind(s.kind);
			// explicit gobs first, at their indices; the gaps hold the set's plain shape
			int explicit = s.gobs.isEmpty() ? 0 : s.gobs.lastKey() + 1;
			for (int i = 0; i < explicit; i++) {
				Map<String, String> g = s.gobs.getOrDefault(i, Map.of());
				int[] k = kind(g.getOrDefault("kind", s.kind));
				sheet.fixed(num(g, "w", s.w), num(g, "h", s.h), shade(k[0], num(g, "shade", i % s.shades)), k[1],
					g.containsKey("label") ? g.get("label") : s.label, num(g, "ox", 0), num(g, "oy", 0));
			}
			List<FrameDef> frames = new ArrayList<>();
			for (int i = 0; i < s.frames; i++) {
				Map<String, String> o = s.frameOpts.getOrDefault(i, Map.of());
				int w = num(o, "w", s.w), h = num(o, "h", s.h);
				int[] kind = kind(o.getOrDefault("kind", s.kind));
				int shadeIndex = num(o, "shade", i % s.shades);
				String label = o.containsKey("label") ? o.get("label") : s.label;
				int x, y;
				if (s.at.equals("t")) {
					x = (TILE - w) / 2;
					y = (TILE - h) / 2;
				} else if (s.at.equals("l")) {
					x = 0;
					y = 0;
				} else {
					x = -w / 2;
					y = -h / 2;
				}
				x = num(o, "x", x);
				y = num(o, "y", y);
				FrameDef f = new FrameDef();
				if (s.parts.containsKey(i)) {
					for (Map<String, String> p : s.parts.get(i)) {
						int[] k = kind(p.getOrDefault("kind", o.getOrDefault("kind", s.kind)));
						if (p.containsKey("gob")) {
							f.parts.add(new int[] {num(p, "gob", 0), num(p, "x", 0), num(p, "y", 0)});
						} else if (k[1] >= 0) {
							f.parts.add(new int[] {sheet.shape(num(p, "w", w), num(p, "h", h), shade(k[0], num(p, "shade", shadeIndex)), k[1],
								p.containsKey("label") ? p.get("label") : label), num(p, "x", 0), num(p, "y", 0)});
						}
					}
				} else if (o.containsKey("gob")) {
					f.parts.add(new int[] {num(o, "gob", 0), x, y});
				} else if (kind[1] >= 0 && !o.containsKey("noparts")) {
					f.parts.add(new int[] {sheet.shape(w, h, shade(kind[0], shadeIndex), kind[1], label), x, y});
				}
				if (s.boxes.containsKey(i)) {
					f.boxes.addAll(s.boxes.get(i));
				} else if (!o.containsKey("nobox")) {
					f.boxes.add(new int[] {x, y, w, h, 0});
				}
				frames.add(f);
			}
			// sets whose gobs the code picks by index get at least minGobs (extra ones repeat gob 0's shape)
			while (sheet.gobCount() < s.minGobs) {
				sheet.repeat(base[1] < 0 ? sheet.shape(1, 1, 0, -1, null) : sheet.shape(s.w, s.h, base[0], base[1], s.label));
			}
			List<AnimDef> anims = new ArrayList<>();
			for (int i = 0; i < s.anims; i++) {
				AnimDef a = new AnimDef();
				AnimDef o = s.animOpts.get(i);
				a.frames = o != null ? o.frames : new int[] {i % s.frames};
				a.loops = o != null && o.loops != Integer.MIN_VALUE ? o.loops : s.loop;
				a.duration = o != null && o.duration > 0 ? o.duration : s.dur;
				anims.add(a);
			}
			int[] imageId = new int[1];
			List<Gob> gobs = sheet.write(imageId);
			int animId = s.animId >= 0 ? s.animId : alloc();
			put(animId, -1, animSet(anims, frames));
			put(s.id, -1, gobSet(imageId[0], animId, gobs));
		}
	}

	// ---------------------------------------------------------------- levels from levels.txt

	/** MSB-first bit writer, the mirror of tbs.graphics.level.LevelLoader's reader. */
	static final class Bits {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int cur, used;

		void u(int bits, long v) {
			if (bits < 32 && (v < 0 || v >= 1L << bits)) {
				throw new IllegalArgumentException(v + " does not fit in " + bits + " bits");
			}
			for (int i = bits - 1; i >= 0; i--) {
				cur = cur << 1 | (int) (v >> i & 1);
				if (++used == 8) {
					out.write(cur);
					cur = used = 0;
				}
			}
		}

		void s(int bits, int v) {
			if (v < -(1 << bits - 1) || v >= 1 << bits - 1) {
				throw new IllegalArgumentException(v + " does not fit in " + bits + " signed bits");
			}
			u(bits, v & ((1L << bits) - 1));
		}

		void b(boolean v) {
			u(1, v ? 1 : 0);
		}

		byte[] bytes() {
			while (used != 0) {
				u(1, 0);
			}
			return out.toByteArray();
		}
	}

	/**
	 * levels.txt: "L FROM[-TO] token..." lines (later lines add to earlier ones). Every level is a
	 * walled room (size=WxH, default 15x10) with a persistent safe zone at (1,1) where the player
	 * starts, souls (souls=N, default 3) and an exit at (W-2,H-2). Tokens add one entity each:
	 * enemy=T1,T2,CENTER(0/1),ORBITERS  drop=T  platform=T  portals  switch  turret=T,P  item=I
	 * deco=TYPE,ANIM (anim 3: frames 0-2 of the circle props are platforms)  scroll=T  water  camera  pillars  trigger (the drop tile, platform, enemy and
	 * portals of the level listen to the switch)  auto (a mix chosen from the level number).
	 * Entity types are indices into the tables in constants.* (EnemyState.enemyTypes,
	 * DropTileState.types, MovingPlatformState.PLATFORM_TYPES, TurretState.turretTypes,
	 * ProjectileState.projectileTypes, ItemState.ITEM_TYPES, WaterConstants.scrollAnimationTypes).
	 */
	static final class Levels {
		static final int[] CIRCLE_LEVELS = {23, 27, 25, 21, 25};
		static final int[][] SOULS = {{3, 4}, {7, 2}, {11, 5}, {5, 7}, {9, 8}, {12, 2}, {2, 6}, {8, 6}};
		/** Tiles for the first, second... entity of a kind in a level. */
		static final Map<String, int[][]> SLOTS = Map.of("enemy", new int[][] {{5, 4}, {9, 6}}, "drop", new int[][] {{4, 2}, {8, 3}, {6, 6}},
			"platform", new int[][] {{10, 3}, {3, 6}}, "turret", new int[][] {{13, 4}, {7, 8}}, "item", new int[][] {{10, 1}, {2, 2}, {12, 7}});
		/** Decoration type -> bits of its anim index (Decoration.loadEntity). */
		static final Map<Integer, Integer> DECO_BITS = Map.of(0, 2, 2, 7, 6, 8, 7, 7, 9, 7, 11, 6, 13, 4);
		/** Decoration type -> its tile in the room. */
		static final Map<Integer, int[]> DECO_AT = Map.of(0, new int[] {4, 8}, 2, new int[] {3, 1}, 6, new int[] {2, 3},
			7, new int[] {12, 6}, 9, new int[] {11, 8}, 11, new int[] {6, 8}, 13, new int[] {8, 8});

		static void build(String source) {
			List<List<String>> tokens = new ArrayList<>();
			for (int n = 0; n <= 120; n++) {
				tokens.add(new ArrayList<>());
			}
			for (String line : source.split("\n")) {
				line = line.replaceAll("#.*", "").trim();
				if (line.isEmpty()) {
					continue;
				}
				String[] w = line.split("\\s+");
				String[] r = w[1].split("-");
				for (int n = Integer.parseInt(r[0]); n <= Integer.parseInt(r[r.length - 1]); n++) {
					for (int i = 2; i < w.length; i++) {
						tokens.get(n).add(w[i]);
					}
				}
			}
			for (int n = 0; n <= 120; n++) {
				List<String> t = tokens.get(n);
				if (t.remove("auto")) {
					auto(n, t);
				}
				put(1292 + n, -1, level(n, t));
			}
		}

		static int circle(int n) {
			for (int c = 0; c < 5; c++) {
				if (n < CIRCLE_LEVELS[c]) {
					return c;
				}
				n -= CIRCLE_LEVELS[c];
			}
			return 4;
		}

		/** A mix of entities for the later levels, chosen from the level number. */
		static void auto(int n, List<String> t) {
			int c = circle(n);
			t.add("souls=" + (2 + n % 5));
			t.add("enemy=" + (n * 7 % 17) + "," + (n * 7 % 17) + ",1," + (n % 4 == 0 ? 3 : 0));
			if (n % 3 == 0) {
				t.add("drop=" + (n / 3 % 8));
			}
			if (n % 4 == 1) {
				t.add("turret=" + (n / 4 % 12) + "," + (n % 3));
			}
			if (n % 5 == 2) {
				t.add("platform=" + (c * 3 + n % 3));
			}
			if (n % 6 == 3) {
				t.add("portals");
			}
			if (n % 7 == 4) {
				t.add("item=" + (1 + n % 8));
			}
			if (n % 8 == 5) {
				t.add("switch");
				t.add("trigger");
			}
			if (n % 2 == 0) {
				t.add("pillars");
			}
			if (n % 10 == 6) {
				t.add("water");
			}
		}

		static final class Entity {
			final int type, x, y;
			final List<long[]> raw = new ArrayList<>();

			Entity(int type, int col, int row) {
				this.type = type;
				this.x = col * TILE;
				this.y = row * TILE;
			}

			Entity u(int bits, long v) {
				raw.add(new long[] {0, bits, v});
				return this;
			}

			Entity s(int bits, int v) {
				raw.add(new long[] {1, bits, v});
				return this;
			}

			Entity b(boolean v) {
				return u(1, v ? 1 : 0);
			}
		}

		static byte[] level(int n, List<String> t) {
			int w = 15, h = 10, souls = 3;
			boolean water = false, trigger = t.contains("trigger");
			List<Entity> es = new ArrayList<>();
			List<int[]> walls = new ArrayList<>();
			Map<String, Integer> used = new HashMap<>();
			for (String tok : t) {
				String[] kv = tok.split("=", 2);
				int[] slot = SLOTS.containsKey(kv[0]) ? SLOTS.get(kv[0])[used.merge(kv[0], 1, Integer::sum) - 1] : null;
				int[] a = new int[0];
				if (kv.length > 1 && !kv[0].equals("size")) {
					String[] p = kv[1].split(",");
					a = new int[p.length];
					for (int i = 0; i < p.length; i++) {
						a[i] = Integer.parseInt(p[i]);
					}
				}
				switch (kv[0]) {
				case "size":
					w = Integer.parseInt(kv[1].split("x")[0]);
					h = Integer.parseInt(kv[1].split("x")[1]);
					break;
				case "souls":
					souls = a[0];
					break;
				case "enemy": {
					// type 1 (centre), type 2 (orbiters), centre shown, orbiter count; patrols 4 tiles right and back
					Entity e = new Entity(4, slot[0], slot[1]).u(5, a[0]).u(5, a.length > 1 ? a[1] : a[0]).u(16, 60).b(true)
						.s(16, 2).s(16, slot[1] == 4 ? 4 : 0).s(16, slot[1] == 4 ? 0 : -3);
					int orbiters = a.length > 3 ? a[3] : 0;
					e.u(16, orbiters > 0 ? 40 : 0).b(false).s(16, 0).s(16, 360).s(16, orbiters > 0 ? 90 : 0)
						.u(16, orbiters).u(16, orbiters > 0 ? 1 : 0).u(16, 0).u(16, 0)
						.b(a.length <= 2 || a[2] != 0).b(false).b(false).u(16, 0).u(16, 0).u(16, 0)
						.u(8, 0).b(trigger).u(8, trigger ? 1 : 0).u(1, 0).u(1, 1);
					es.add(e);
					break;
				}
				case "drop":
					es.add(new Entity(3, slot[0], slot[1]).u(3, a[0]).u(16, 500).u(16, 1500).u(3, 0).u(16, 2000)
						.b(trigger).u(8, trigger ? 1 : 0).u(1, 0).u(1, 0));
					break;
				case "platform":
					es.add(new Entity(12, slot[0], slot[1]).u(4, a[0]).u(16, 40).b(false).u(16, 2).s(16, 0).s(16, 2)
						.b(trigger).u(8, trigger ? 1 : 0).u(1, 0).u(1, 1));
					break;
				case "portals":
					es.add(new Entity(14, 2, 8).u(2, 0).b(true).u(16, 1).u(16, 2).b(false).u(8, 0).u(1, 0).u(1, 0));
					es.add(new Entity(14, 12, 1).u(2, 0).b(true).u(16, 2).u(16, 1).b(false).u(8, 0).u(1, 0).u(1, 0));
					break;
				case "switch":
					es.add(new Entity(16, 6, 1).b(false).u(16, 1));
					break;
				case "turret":
					// sight radius 0: the turret always sees the player (a radius is in unscaled pixels)
					es.add(new Entity(18, slot[0], slot[1]).u(4, a[0]).u(2, a.length > 1 ? a[1] : 0).u(16, 2).s(16, 1500).s(16, 1000)
						.s(16, 0).u(16, 22 * 10).s(16, 100).b(true).b(false).b(false).u(8, 0).u(1, 0).u(1, 0));
					break;
				case "item":
					es.add(new Entity(10, slot[0], slot[1]).u(4, a[0]));
					break;
				case "deco": {
					int type = a[0];
					int[] at = DECO_AT.get(type);
					Entity e = new Entity(type, at[0], at[1]).u(DECO_BITS.get(type), a.length > 1 ? a[1] : 0);
					if (type == 0) {
						e.s(16, 0).u(16, 0);
					}
					es.add(e.u(8, 0));
					break;
				}
				case "scroll":
					es.add(new Entity(19, 1, h - 2).u(3, a[0]).u(16, TILE * 3).u(16, TILE).s(16, 0).s(16, 0).s(16, 20).s(16, 0));
					break;
				case "water":
					water = true;
					break;
				case "camera":
					es.add(new Entity(1, 0, 0).u(8, w).u(8, h));
					break;
				case "pillars":
					walls.add(new int[] {4, 5});
					walls.add(new int[] {10, 6});
					break;
				case "trigger":
					break;
				default:
					throw new IllegalArgumentException("levels.txt: level " + n + ": " + tok);
				}
			}
			es.add(new Entity(15, 1, 1).u(1, 0).u(2, 1).b(true));
			es.add(new Entity(5, w - 2, h - 2));
			for (int i = 0; i < souls && i < SOULS.length; i++) {
				es.add(new Entity(10, Math.min(SOULS[i][0], w - 2), Math.min(SOULS[i][1], h - 2)).u(4, 0));
			}

			Bits o = new Bits();
			o.u(8, 0x41);
			// global: the water scroll over the whole screen
			o.b(water);
			if (water) {
				o.u(10, 8);
				o.b(true);
				o.s(16, 10);
				o.s(16, 5);
			}
			// tiles: values 1..4 draw image tiles 0..3 (1 void, 2 floor, 3 wall, 4 floor); solid: 1 and 3
			o.b(true);
			o.u(8, 0);
			o.u(12, 4);
			o.s(17, Images.TILESETS[circle(n)]);
			o.u(10, TILE);
			o.u(10, TILE);
			o.b(false);
			o.u(12, 4);
			o.u(4, 3);
			for (int v = 1; v <= 4; v++) {
				o.u(3, v);
			}
			o.b(true);
			o.b(false);
			o.b(true);
			o.b(false);
			o.u(12, w);
			o.u(12, h);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					boolean wall = x == 0 || y == 0 || x == w - 1 || y == h - 1;
					for (int[] p : walls) {
						wall |= p[0] == x && p[1] == y;
					}
					o.u(3, wall ? 3 : (x + y) % 2 == 0 ? 2 : 4);
				}
			}
			// local entities, grouped by type, positions ascending in each group
			int rowWidth = 1024;
			TreeMap<Integer, List<Entity>> groups = new TreeMap<>();
			for (Entity e : es) {
				groups.computeIfAbsent(e.type, k -> new ArrayList<>()).add(e);
			}
			o.b(true);
			o.u(16, rowWidth);
			o.u(10, 0);
			o.u(10, 0);
			o.u(10, groups.size());
			o.u(5, 20);
			for (Map.Entry<Integer, List<Entity>> g : groups.entrySet()) {
				List<Entity> list = g.getValue();
				list.sort((p, q) -> Integer.compare(p.y * rowWidth + p.x, q.y * rowWidth + q.x));
				o.u(10, g.getKey());
				o.u(12, list.size());
				int last = 0;
				for (Entity e : list) {
					int pos = e.y * rowWidth + e.x;
					o.u(20, pos - last);
					last = pos;
				}
				for (Entity e : list) {
					for (long[] f : e.raw) {
						if (f[0] == 0) {
							o.u((int) f[1], f[2]);
						} else {
							o.s((int) f[1], (int) f[2]);
						}
					}
				}
			}
			return o.bytes();
		}
	}
}
