package jg.io.resource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import jg.io.Resources;
import jg.platform.PlatformFacade;
import jg.util.text.StringHelper;

import tbs.graphics.Palette;
import tbs.graphics.RGBFilter;

/**
 * Resource Pack (RP) file accessor class.
 * 
 */
public class ResourcePack {
	
	
	/**
	 * Shared name buffer.
	 */  
	public static StringBuffer nameBuffer = new StringBuffer(8);
	
	
	/**
	 * Whether or not the resource pack is active.
	 */
	protected boolean packActive;

	
	/**
	 * Sizes of loaded resources.
	 */
	protected int[] resourceSizes;

	
	/**
	 * Contents of the pack loaded into memory.
	 */
	protected byte[] packData;
	
	
	/**
	 * Types of loaded resources.
	 */
	protected byte[] resourceTypes;

	
	/**
	 * If true, the pack data is read from the pack stream after 
	 * its header.
	 */
	protected boolean hasPackData;

	
	/**
	 * Whether or not the resource pack is loaded in memory.
	 */
	protected boolean inMemory;

	
	/**
	 * The id of the last pack loaded or activated temporarily.
	 */
	protected int activePackId = -1;

	
	/**
	 * Resource ids carry the pack id in bits 10 and up and the file index in the low 10 bits. Only
	 * one pack is active at a time.
	 */
	private final PlatformFacade platform;
	
	
	/**
	 * Creates a new object.
	 * 
	 * @param platform
	 */
	public ResourcePack(PlatformFacade platform) {
		this.platform = platform;
	}
	
	
	/**
	 * Load an image from the resource pack.
	 * 
	 * @param id the id of the image to load.
	 * @return an image.
	 */
	public Image getImage(int id, RGBFilter filter, Palette replacePalette) {
		/* Ensure correct pack */
		activatePack(id);

		int fileId = id & 0x3ff;
		byte[] backingByteArray = getBackingByteArray(fileId);
		int resourceOffset = getResourceOffsetInBackingArray(fileId);

		/* For a palettized PNG, filter the palette instead of 
		   the decoded image */
		if(filter != null) {
			ByteArrayInputStream stream = new ByteArrayInputStream(backingByteArray, resourceOffset, getSize(fileId));
			DataInputStream dataStream = new DataInputStream(stream);
			
			if(Palette.isPalettizedPng(dataStream)) {
				// Rewinds to the first byte so the palette reader sees the whole PNG again.
				stream.reset();
				replacePalette = Palette.getPaletteFromImage(fileId, dataStream);
				replacePalette.filterPaletteAndUpdateCrc(filter);
				// The filter is cleared so it is not applied a second time to the decoded pixels.
				filter = null;
			}
		}
		
		if(replacePalette != null) {
			// In memory the backing array is the shared pack data. The palette is swapped in only
			// for the decode and swapped back right after, by the same call.
			replacePalette.swapPalettes(backingByteArray, resourceOffset);
		}
		
		Image image = Resources.getImage(backingByteArray, resourceOffset, resourceSizes[fileId]);

		if(replacePalette != null) {
			replacePalette.swapPalettes(backingByteArray, resourceOffset);
		}

		return filter == null ? image : Resources.getImageFiltered(image, filter);
	}
	
	
	/**
	 * Create a byte array and fill it with the bytes of the given 
	 * resource.
	 * 
	 * @param resourceId
	 * @return
	 */
	public byte[] getBytes(int resourceId) { 
		activatePack(resourceId);

		int fileId = resourceId & 0x3ff;
		byte[] bytes;
		
		try {
			// This also fails when no pack is loaded and resourceSizes is null. The ids are logged
			// and the method throws.
			bytes = new byte[resourceSizes[fileId]];
		} catch(Exception e) {
			System.err.println("lastActiveResourcePackId:" + activePackId + ", resourceId:" + fileId);
			throw new RuntimeException();
		}
		
		if(inMemory) {
			System.arraycopy(packData, getResourceOffsetInBackingArray(fileId), bytes, 0, bytes.length);
		} else {
			readFileBytes(fileId, bytes);
		}

		return bytes;
	}



	protected void readFileBytes(int fileId, byte[] bytes) {
		// The part name comes from activePackId and not from any pack bits in fileId.
		String name = getResourcePackPartName(activePackId, fileId);

		DataInputStream stream = getStreamFromFile(name);

		try {
			stream.readFully(bytes, 0, bytes.length);
		} catch(Exception e) {
			throw new RuntimeException(e.toString());
		} finally {
			try {
				stream.close();
			} catch(Exception e) {
			}
		}
	}
	
	
	/**
	 * Create a data input stream for the specified resource id.
	 * 
	 * @param resourceId resource file id.
	 * @return an open data input stream.
	 */
	public DataInputStream getStream(int resourceId) {
		activatePack(resourceId);

		int fileId = resourceId & 0x3ff;
		byte[] backingByteArray = getBackingByteArray(fileId);
		int resourceOffset = getResourceOffsetInBackingArray(fileId);
		
		return new DataInputStream(new ByteArrayInputStream(backingByteArray, resourceOffset, resourceSizes[fileId]));
	}


	public int getResourceOffsetInBackingArray(int resourceId) { 
		activatePack(resourceId);

		int resourceOffset = 0;
		int fileId = resourceId & 0x3ff;
		
		/* resourceOffset only used for in-memory packs */
		if(inMemory) {
			// A file's offset is the sum of the sizes of all earlier files. With sizes 100, 250
			// and 40, file 2 starts at 350. The cost is linear in the file index on every call.
			int earlierFileId = fileId;
			
			while(--earlierFileId >= 0) {
				resourceOffset += resourceSizes[earlierFileId];
			}
		}
		
		return resourceOffset;
	}
	

	/**
	 * Read the size of the given resource.
	 * 
	 * @param id the id of the resource to query its size.
	 * @return size of resource.
	 */
	public int getSize(int id) {
		activatePack(id);

		return resourceSizes[id & 0x3ff];
	}


	public String debugGetPackIdResourceIdAndFileId(int resourceId) {
		// A bare file id below 1024 gets the active pack id folded in for the message. Pack 0
		// prints the resource id alone.
		if(activePackId != -1 && resourceId < 1024) {
			/* Assume active pack already set - mainly if using a file stream */
			resourceId |= activePackId << 10;
		}

		int packId = resourceId >> 10;

		String string = " resourceId:" + resourceId;

		return packId == 0 ? string : string + " (pack:" + packId + ", file:" + (resourceId & 0x3ff) + ")";
	}
	
	
	public byte[] getBackingByteArray(int resourceId) {
		activatePack(resourceId);

		// When the pack is not in memory, this returns a new per-file copy of the data, with
		// offset 0.
		return inMemory ? packData : getBytes(resourceId);
	}


	/**
	 * Loads the pack that holds the given resource, unless it is 
	 * already active.
	 */
	public void activatePack(int resourceId) {
		int packId = resourceId >> 10;

		// Pack bits of 0 never switch packs; whatever pack is active is used.
		if(packId != 0) {
			if(packId != activePackId) {
				freeActivePack();

				if(packId > 0) {
					try {
						DataInputStream stream = getResourcePackStream(packId);

						if(stream != null) {
							activatePackStream(stream);
							stream.close();
						}
					} catch(Exception e) {
					}
				}

				// This is set even when loading failed or the stream was missing, so the same pack
				// is not retried until another pack is activated.
				activePackId = packId;
			}
		}
	}
	
	
	/**
	 * Activate a resource pack given an open and ready input stream.
	 * The stream is not closed by this method.
	 * 
	 * @param rp stream from which to load the resource pack.
	 * @return <code>true</code> if the pack was loaded, <code>false</code> otherwise.
	 */
	public boolean activatePackStream(DataInputStream rp) {
		boolean loaded = false;
		
		freeActivePack();
		// 0 marks a pack loaded straight from a stream. activatePack overwrites it afterwards with
		// the real id.
		activePackId = 0;
		
		try {
			int packVersion = rp.read();
			
			// An unsigned 16-bit count, so a pack holds at most 65535 resources.
			int resourceCount = rp.readChar();
			
			checkResourcePackVersion(packVersion, resourceCount);
			

			
			/* Each size takes two bytes, or four if bit 0 of the 
			   version is set */
			int pow = ((packVersion & 1) + 1) << 1;
			
			/* Buffer holding all sizes of the header */
			byte[] data = new byte[resourceCount * pow];
			
			rp.readFully(data);

			/* Load sizes */
			resourceSizes = new int[resourceCount];

			int totalSize = 0;
			int currentPos = 0;
			
			for(int n=0;n<resourceCount;n++) {
				for(int shift=pow-1;shift>=0;shift--) {
					// Sizes are big-endian, and shift << 3 gives the bit shift: the bytes 0x01,
					// 0x2C make 300.
					resourceSizes[n] |= (data[currentPos++] & 0xff) << (shift << 3);
				}

				int resourceSize = resourceSizes[n];
				totalSize += resourceSize;
				
				checkSizes(totalSize, resourceSize);
			}
			
			resourceTypes = new byte[resourceCount];
			rp.readFully(resourceTypes);

			if(hasPackData) {
				// The pack data is prefixed by its length as an int.
				packData = new byte[rp.readInt()];
				rp.readFully(packData);
			}

			loaded = true;

		} catch(Exception e) {
			e.printStackTrace();

			// On any failure no part of the header is kept, and false is returned.
			freeActivePack();
		}

		return loaded;
	}



		
	private void checkSizes(int totalSize, int resourceSize) {
	}


	
	private void checkResourcePackVersion(int packVersion, int resourceCount) {
	}
	
	
	/**
	 * Free the memory allocated for the active resource pack, 
	 * and sets the corresponding <code>activePackId</code> to -1.
	 */
	public void freeActivePack() {
		// inMemory and hasPackData are left unchanged.
		resourceSizes = null;
		resourceTypes = null;
		packData = null;
		
		activePackId = -1;
	}
	
	
	public void checkResourceType(int resourceId, int type) {
	}
	
	
	/**
	 * Constructs a valid file name for the resource {@code id}, 
	 * or returns {@code null} if this resource pack has been 
	 * serialized (to RAM).
	 * 
	 * @param resourceId
	 * @return
	 */
	public String getResourceFileName(int resourceId) {
		return !inMemory
			? getResourcePackPartName(resourceId >> 10, resourceId & 0x3ff)
			: null;
	}
	
	
	public DataInputStream getStreamFromFile(String fileName) {
		InputStream in = platform.getResourceAsStream(fileName);

		return in != null ? new DataInputStream(in) : null;
	}
	
	
	/**
	 * Returns the stream for the resource pack file.
	 * 
	 * @return the stream for the resource pack file, or 
	 * <code>null</code> if not found.
	 */
	public DataInputStream getResourcePackStream(int resourcePackId) {
		// Side effect: every pack opened through this method is treated as in-memory with its data
		// appended.
		inMemory = true;
		hasPackData = true;

        return getStreamFromFile(
        	getResourcePackPartName(resourcePackId, -1)
        );
	}
	
	
	protected String getResourcePackPartName(int resourcePackId, int partId) {
		return getResourcePackPartName(resourcePackId, partId, null);
	}
	
	
	/**
	 * Constructs and returns the resource pack part name given an 
	 * id for a resource pack, and a part relative to that resource 
	 * pack. If {@code packExt} is non-null, this is used and 
	 * appended, else {@link ResourcePack#RESOURCE_PACK_EXT_DEFAULT} 
	 * shall be used as the resource pack extension.
	 * 
	 * @param resourcePackId
	 * @param partId
	 * @param packExt
	 * @return
	 */
	protected String getResourcePackPartName(int resourcePackId, int partId, String packExt) {
		// nameBuffer is static and shared by all instances. Each call overwrites it, and the
		// returned String is a separate copy.
		nameBuffer.setLength(0);
		
		/* Pack-relative part */
		
		//append resource pack prefix
		platform.appendResourcePackPrefix(nameBuffer);
		nameBuffer.append('/');

		nameBuffer
			.append(ResourcePack.RESOURCE_PACK_PREFIX);
		StringHelper.appendInt(nameBuffer, resourcePackId);
		
		// A part id of -1 names the pack file itself, e.g. "rp3.rp" after the platform prefix.
		// Part 7 gives "rp3part0007.rp". Ids of 1000 and up are not padded.
		if(partId != -1) {
			/* Append short form of part id */
			
			nameBuffer
				.append(ResourcePack.RESOURCE_PACK_PART_PREFIX);

			//add padding
			if(partId < 1000) {
				nameBuffer.append('0');
			
				if(partId < 100) {
					nameBuffer.append('0');
					
					if(partId < 10) {
						nameBuffer.append('0');
					}
				}
			}
			
			StringHelper.appendInt(nameBuffer, partId);
		}
		
		/* Suffix:  resource pack extension */
		
		//append period
		nameBuffer.append('.');

		String ext = packExt == null ? RESOURCE_PACK_EXT_DEFAULT : packExt;

		nameBuffer.append(ext);
		
		return nameBuffer.toString();
	}


	
	private static final String RESOURCE_PACK_EXT_DEFAULT = "rp";


	
	private static final String RESOURCE_PACK_PART_PREFIX = "part";

	
	/**
	 * Prefixes all resource files.
	 */
	private static final String RESOURCE_PACK_PREFIX = "rp";
	
	
}
