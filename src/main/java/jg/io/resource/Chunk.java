package jg.io.resource;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chunk is a 4-byte id, an int body size, an int version, and then exactly size body bytes.
 */
public class Chunk {

	
	public static final int ID_RP = getId('%','R','P','%');

	public static final int ID_VFSO = getId('V','F','S','O');

	public static final int ID_FSLM = getId('F','S','L','M');

	public static final int ID_RPHE = getId('R','P','H','e');

	
	/**
	 * Return the chunk id in integer format. The integer has these
	 * shifted values:
	 * 
	 * <ul>
	 * 	<li>&lt;&lt; 24 (the first letter of the string).</li>
	 * 	<li>&lt;&lt; 16</li>
	 * 	<li>&lt;&lt; 8</li>
	 * 	<li>&lt;&lt; 0 (the fourth letter of string).</li>
	 * </ul>
	 * 
	 * @param a first char of integral id.
	 * @return the chunk id in integral format.
	 */
	public static int getId(char a, char b, char c, char d) {
		// The first char ends up in the top byte: 'V','F','S','O' gives 0x5646534F.
		int id = a << 24
			| b << 16
			| c << 8
			| d << 0;

		return id;
	}

	
	/**
	 * @param id integral chunk id.
	 * @return the chunk id string.
	 */
	public static String getStringId(int id) {
		byte[] array = new byte[4];

		for(int i=0;i<array.length;i++) {
			// Index i takes bits 8(3-i) to 8(3-i)+7, so index 0 holds the first char that was passed
			// to getId.
			array[i] = (byte) (id >> ((array.length - 1 - i) * 8) & 0xff);
		}

		return new String(array);
	}
	
	
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	
	private final DataOutputStream bodyOut = new DataOutputStream(body);

	private final int id;
	
	protected int version = 1;
	
	
	public Chunk(int id, DataInputStream in) throws IOException {
		this.id = id;
		// The size counts only the body and not the version int. A negative size throws when the
		// array is allocated.
		int size = in.readInt();
		
		version = in.readInt();
		byte[] bytes = new byte[size];
		in.readFully(bytes);
		bodyOut.write(bytes);
	}
	
	
	public byte[] getBytesExcludingChunk() {
		return body.toByteArray();
	}
	
	
	public boolean isId(int id) {
		return this.id == id;
	}
	
	
	
	public static Chunk read(DataInputStream in) throws IOException {
		Chunk chunk;
		int id = in.readInt();

		if(ID_VFSO == id) {
			chunk = new ChunkVirtualFileSystemOrganization(in);
		} else if(ID_RPHE == id) {
			chunk = new Chunk(ID_RPHE, in);
		} else if(ID_FSLM == id) {
			chunk = new Chunk(ID_FSLM, in);
		} else {
			// ID_RP and any other id not listed here end the read with an IOException that names
			// the id.
			throw new IOException("Unknown RP chunk id '"  + getStringId(id) + "'");
		}

		return chunk;
	}

	
}
