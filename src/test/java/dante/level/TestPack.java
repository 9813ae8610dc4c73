package dante.level;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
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

	/** The pack's files: rp1part0000.rp (header) and rp1part0001.rp (all data). */
	public PlatformFacade facade() throws IOException {
		int count = resources.lastKey() + 1;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ByteArrayOutputStream rphe = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(rphe);
		h.writeByte(1); // sizes are u32
		h.writeShort(count);
		for (int i = 0; i < count; i++) {
			byte[] r = resources.get(i);
			h.writeInt(r == null ? 0 : r.length);
			if (r != null) data.write(r);
		}
		h.write(new byte[count]);
		ByteArrayOutputStream fslm = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(fslm);
		f.writeInt(data.size());
		f.writeInt(1);
		f.writeInt(data.size());
		ByteArrayOutputStream base = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(base);
		b.writeInt(0x25525025);
		b.writeShort(4);
		b.writeShort(2);
		writeChunk(b, "RPHe", rphe.toByteArray());
		writeChunk(b, "FSLM", fslm.toByteArray());
		final byte[] basePart = base.toByteArray();
		final byte[] dataPart = data.toByteArray();
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getResourceAsStream")) {
					String file = (String) args[0];
					if (file.endsWith("rp1part0000.rp")) return new ByteArrayInputStream(basePart);
					if (file.endsWith("rp1part0001.rp")) return new ByteArrayInputStream(dataPart);
					return null;
				}
				Class<?> type = method.getReturnType();
				if (type == boolean.class) return Boolean.FALSE;
				if (type == int.class) return 0;
				return null;
			}
		};
		return (PlatformFacade) Proxy.newProxyInstance(PlatformFacade.class.getClassLoader(),
				new Class<?>[] { PlatformFacade.class }, handler);
	}

	private static void writeChunk(DataOutputStream out, String id, byte[] body) throws IOException {
		out.writeBytes(id);
		out.writeInt(body.length);
		out.writeInt(1);
		out.write(body);
	}
}
