package dante.level;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TreeMap;

import jg.platform.PlatformFacade;

/**
 * Writes a resource pack of pack 1 (base part with RPHe and FSLM chunks, one data part) in memory
 * and serves it through a PlatformFacade, as ResourcePackChunked reads it.
 */
public final class TestPack {

	private final TreeMap<Integer, byte[]> resources = new TreeMap<Integer, byte[]>();

	public void put(int id, byte[] data) {
		resources.put(id & 0x3ff, data);
	}

	/** A gob set of one 8x8 gob cut at 0,0 from image imageId, linked to anim set animId. */
	public void putGobSet(int id, int imageId, int animId) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(imageId & 0x3ff);
		out.writeByte(0);
		out.writeShort(4 + 4);
		// Only fields 2-5 (region x, y, width, height), one byte each.
		out.writeShort(0x1E5);
		out.writeShort(1);
		out.write(new byte[] { 0, 0, 8, 8 });
		out.writeShort(animId);
		put(id, bytes.toByteArray());
	}

	/** An anim set of count anims of one frame each; frame i has no parts and one 8x8 box. */
	public void putAnimSet(int id, int count) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		out.writeShort(count);
		for (int i = 0; i < count; i++) out.writeByte(1);     // frames per anim
		for (int i = 0; i < count; i++) out.writeByte(-1);    // loops forever
		for (int i = 0; i < count; i++) out.writeByte(0);     // duration index
		for (int i = 0; i < count; i++) out.writeByte(i);     // frame def
		for (int i = 0; i < 2 * count; i++) out.writeByte(0); // key x, key y
		out.writeShort(count);
		for (int i = 0; i < count; i++) out.writeByte(0);     // parts
		for (int i = 0; i < count; i++) out.writeByte(1);     // boxes
		for (int i = 0; i < 2 * count; i++) out.writeByte(-4); // box x, y
		for (int i = 0; i < 2 * count; i++) out.writeByte(8);  // box w, h
		for (int i = 0; i < count; i++) out.writeByte(0);     // box type
		out.writeShort(1);
		out.writeByte(100);
		put(id, bytes.toByteArray());
	}

	/** The pack, served by jg.io.resource.TestPack; ids left out are empty. */
	public PlatformFacade facade() throws IOException {
		byte[][] all = new byte[resources.lastKey() + 1][];
		for (int i = 0; i < all.length; i++) {
			all[i] = resources.containsKey(i) ? resources.get(i) : new byte[0];
		}
		return new jg.io.resource.TestPack(all);
	}
}
