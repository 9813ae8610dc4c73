/*
 * Decodes a VFSO chunk body into a flat table of four ints per entry (type, part id, offset,
 * size), looked up by the low ten bits of a resource id. A lazily built static map turns the type
 * codes into file extensions. The constructor reads a flags int and an entry count, then one
 * 12-byte record per entry.
 */
package jg.io.resource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import jg.util.IntHashtable;

public class ChunkVirtualFileSystemOrganization extends Chunk {
	
	
	/**
	 * Maps resource type ids to extension strings.
	 * 
	 * @return the extension mapping.
	 */
	private static IntHashtable getExtByTypeMapping() {

		// Built on the first call and kept in the static field for all later lookups.
		if(extByType == null) {
			extByType = new IntHashtable(128);
			extByType.put(0, "mid");
			extByType.put(1, "wav");
			extByType.put(2, "mp3");
			extByType.put(3, "amr");
			extByType.put(4, "aac");
			extByType.put(5, "au");
			extByType.put(6, "qcp");
			extByType.put(7, "ott");
			extByType.put(8, "jts");
			extByType.put(9, "imy");
			extByType.put(10, "mmf");
			extByType.put(11, "cmx");
			extByType.put(12, "adp");
			extByType.put(14, "3gp");
			extByType.put(15, "3g2");
			extByType.put(16, "263");
			extByType.put(17, "264");
			extByType.put(18, "mpg");
			extByType.put(19, "mp4");
			extByType.put(20, "rv");
			extByType.put(21, "wmv");
			extByType.put(22, "mov");
			extByType.put(23, "wbxml");
			extByType.put(24, "gif");
			extByType.put(25, "caf");
			extByType.put(26, "ogg");
			extByType.put(27, "wma");
			extByType.put(28, "m4a");
			//rp
			extByType.put(-1, RP_EXT);
			extByType.put(-3, "png");
			extByType.put(-4, "jpg");
			extByType.put(-6, "utf");
			extByType.put(-7, "txt");
			//rp part
			extByType.put(-12, RP_EXT);
		}

		return extByType;
	}

	
	private static final String RP_EXT = "rp";

	
	private static IntHashtable extByType;



	private final int flags;
	
	private final int entryCount;
	
	private final int[] entries;


	public ChunkVirtualFileSystemOrganization(DataInputStream in) throws IOException {
		super(ID_VFSO, in);

		// The superclass has already consumed the size, version and body from the outer stream, so
		// the fields are read again from the buffered body bytes.
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(getBytesExcludingChunk()));

		flags = stream.readInt();
		entryCount = stream.readInt();
		// Each entry takes four slots, so the count is shifted left by two.
		entries = new int[entryCount << 2];
		
		int n = 0;

		for(int i=0;i<entryCount;i++) {
			byte type = stream.readByte();
			//reserved
			stream.readByte();
			//part id
			char partId = stream.readChar();

			//offset
			int offset = stream.readInt();

			//size
			int size = stream.readInt();

			// The slot order differs from the read order: 0 is the type, 1 the part id, 2 the
			// offset and 3 the size. The type byte is sign-extended, which lets negative codes
			// such as -3 match their keys in the extension map.
			entries[n + 0] = type;
			//(real data)offset
			entries[n + 2] = offset;
			//part id
			entries[n + 1] = partId;
			//size
			entries[n + 3] = size;

			n += 4;
		}
	}
	
	
	private int getPos(int resourceId) {
		// For id 0x805 the pack bits above bit 9 are dropped, leaving 5, so the entry starts at
		// slot 20; a low part at or beyond the entry count indexes past the array and throws.
		return (resourceId & 0x3ff) << 2;
	}
	
	
	public int getResourceOffset(int id) {
		int pos = getPos(id);
		return entries[pos + 2];
	}
	
	
	
	public int getResourcePartId(int id) {
		int pos = getPos(id);
		return entries[pos + 1];
	}
	
	
	
	public int getResourceExtensionType(int id) {
		int pos = getPos(id);
		return entries[pos + 0];
	}
	
	
	
	public String getResourceExtension(int id) {
		//Get type from mapping
		int type = getResourceExtensionType(id);
		// Type codes with no mapping, such as 13, fall back to the "rp" extension.
		String extension = (String) getExtByTypeMapping().get(type);
		//Return extension string
		return extension == null ? RP_EXT : extension;
	}
	
	
}
