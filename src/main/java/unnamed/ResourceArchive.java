/*
 * Serves raw resources under /res/raw by ids that pack an archive number above bit 10 and an entry
 * index in the low 10 bits. selectBlock switches archives on demand: it resets, opens the archive
 * through openArchive, and readBlockTable parses the size table, the type bytes and, in bulk mode,
 * all entry data into one array. Entries are then returned as copies, streams or decoded images,
 * located by summing the sizes before them. The active archive number is static and shared; the
 * tables belong to each instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public class ResourceArchive {
   /**
    * -1 means no table is loaded; readBlockTable sets it to 0 until selectBlock records the real
    * number.
    */
   protected static int currentBlock = -1;
   /**
    * Shared scratch buffer: buildPath and openResource both clear it before use.
    */
   private static StringBuffer nameBuilder = new StringBuffer(8);
   protected boolean streaming;
   protected boolean bulkLoaded;
   protected boolean ready;
   protected int[] blockSizes;
   protected byte[] bulkData;
   protected byte[] blockTypes;

   protected String resourcePath(int resourceId, int blockIndex) {
      return this.buildPath(resourceId, blockIndex, (String)null);
   }

   /**
    * Indices below 1000, 100 and 10 get one, two or three leading '0' characters respectively. -1
    * omits the part segment, and a null ext gives the "rp" suffix.
    */
   protected String buildPath(int resourceId, int blockIndex, String ext) {
      nameBuilder.setLength(0);
      nameBuilder.append("/res/raw");
      nameBuilder.append('/');
      nameBuilder.append("rp");
      GameCanvas.appendInt(nameBuilder, resourceId);
      if (blockIndex != -1) {
         nameBuilder.append("part");
         if (blockIndex < 1000) {
            nameBuilder.append('0');
            if (blockIndex < 100) {
               nameBuilder.append('0');
               if (blockIndex < 10) {
                  nameBuilder.append('0');
               }
            }
         }

         GameCanvas.appendInt(nameBuilder, blockIndex);
      }

      nameBuilder.append('.');
      String suffix = ext == null ? "rp" : ext;
      nameBuilder.append(suffix);
      return nameBuilder.toString();
   }

   public DataInputStream openBlock(int id) {
      this.selectBlock(id);
      // The low 10 bits select the entry, 0 to 1023.
      int blockIndex = id & 1023;
      byte[] bytes = this.getBlockBytes(blockIndex);
      int offset = this.blockOffset(blockIndex);
      return ResourceLoader.streamOf(bytes, offset, this.blockSizes[blockIndex]);
   }

   /**
    * In bulk mode the offset is the sum of all earlier sizes, so sizes 5, 8, 3 put entry 2 at 13.
    * Otherwise it is 0 because each entry comes back as its own array.
    */
   public int blockOffset(int blockIndex) {
      this.selectBlock(blockIndex);
      int target = blockIndex & 1023;
      if (this.bulkLoaded) {
         int accumulated = 0;

         do {
            --target;
            if (target < 0) {
               break;
            }

            accumulated += this.blockSizes[target];
         } while(true);

         return accumulated;
      } else {
         return 0;
      }
   }

   public byte[] getBlockBytes(int blockIndex) {
      this.selectBlock(blockIndex);
      return this.bulkLoaded ? this.bulkData : this.getBytes(blockIndex);
   }

   /**
    * Archive number 0 keeps the current state, and the same number does not reload. Load failures
    * are swallowed, yet currentBlock still records the number, so a missing archive is not retried
    * on the next call.
    */
   public void selectBlock(int blockIndex) {
      int blockNumber = blockIndex >> 10;
      if (blockNumber != 0 && blockNumber != currentBlock) {
         this.reset();
         if (blockNumber > 0) {
            try {
               DataInputStream stream = this.openArchive(blockNumber);
               if (stream != null) {
                  this.readBlockTable(stream);
                  stream.close();
               }
            } catch (Exception e) {
            }
         }

         currentBlock = blockNumber;
      }

   }

   public String getBlockName(int blockIndex) {
      if (!this.bulkLoaded) {
         int resourceId = blockIndex >> 10;
         int entryIndex = blockIndex & 1023;
         return this.resourcePath(resourceId, entryIndex);
      } else {
         return null;
      }
   }

   /**
    * Bulk and streaming are set before opening so readBlockTable also reads all entry data;
    * returns null if the resource is absent.
    */
   public DataInputStream openArchive(int resourceId) {
      this.bulkLoaded = true;
      this.streaming = true;
      return this.openResource(this.resourcePath(resourceId, -1));
   }

   /**
    * Layout: one flag byte whose low bit picks 2-byte (0) or 4-byte (1) sizes, an unsigned 16-bit
    * count, big-endian sizes, one type byte per entry, then in bulk mode the concatenated data. A
    * flag of 1 gives (1+1)<<1 = 4 bytes per size.
    */
   public boolean readBlockTable(DataInputStream stream) {
      this.reset();
      currentBlock = 0;

      boolean ok;
      try {
         int b = stream.read();
         // each size is stored in 2 or 4 bytes
         int width = (b & 1) + 1;
         width <<= 1;
         char count = stream.readChar();
         byte[] table = new byte[width * count];
         stream.readFully(table);
         this.blockSizes = new int[count];
         int pos = 0;
         int total = 0;

         for(int i = 0; i < count; ++i) {
            for(int shift = width - 1; shift >= 0; --shift) {
               // Accumulates big-endian: the first byte goes to the highest shift (width-1)*8, the
               // last to shift 0.
               this.blockSizes[i] = (table[pos] & 255) << (shift << 3) | this.blockSizes[i];
               ++pos;
            }

            total += this.blockSizes[i];
         }

         this.blockTypes = new byte[count];
         stream.readFully(this.blockTypes);
         if (this.bulkLoaded) {
            this.bulkData = new byte[total];
            stream.readFully(this.bulkData);
         }
         return true;
      } catch (Exception e) {
         // On any read failure the tables are cleared and currentBlock returns to -1.
         this.reset();
         ok = false;
      }

      return ok;
   }

   public GameImage decodeImage(int id, byte[] bytes) {
      this.selectBlock(id);
      int internal = id & 1023;
      byte[] blob = this.getBlockBytes(internal);
      int offset = this.blockOffset(internal);
      // swapPalette runs on either side of createImage with identical arguments.
      ResourceLoader.swapPalette(blob, offset, bytes);
      GameImage image = ResourceLoader.createImage(blob, offset, this.blockSizes[internal]);
      ResourceLoader.swapPalette(blob, offset, bytes);
      return image;
   }

   public void reset() {
      this.blockSizes = null;
      this.blockTypes = null;
      this.bulkData = null;
      currentBlock = -1;
   }

   protected void readBlockInto(int blockIndex, byte[] buffer) {
      // Reads the part file of the current archive; readFully throws if the file is shorter than
      // the buffer.
      DataInputStream in = this.openResource(this.resourcePath(currentBlock, blockIndex));

      try {
         in.readFully(buffer, 0, buffer.length);
      } catch (Exception e) {
         throw new RuntimeException(e.toString());
      } finally {
         try {
            in.close();
         } catch (Exception e) {
         }

      }

   }

   /**
    * Always returns a new array sized from the table, copied from bulkData in bulk mode or read
    * from the part file otherwise.
    */
   public byte[] getBytes(int id) {
      this.selectBlock(id);
      int internal = id & 1023;
      byte[] data = new byte[this.blockSizes[internal]];
      if (this.bulkLoaded) {
         System.arraycopy(this.bulkData, this.blockOffset(internal), data, 0, data.length);
      } else {
         this.readBlockInto(internal, data);
      }

      return data;
   }

   public DataInputStream openResource(String path) {
      // Lookup uses the lowercased path, and paths lacking the prefix gain it: "Foo.png" becomes
      // "/res/raw/foo.png". The method returns null when the resource is not found.
      String lower = path.toLowerCase();
      if (!lower.startsWith("/res/raw")) {
         StringBuffer builder = nameBuilder;
         builder.setLength(0);
         builder.append("/res/raw");
         if (!lower.startsWith("/")) {
            builder.append('/');
         }

         lower = builder.append(lower).toString();
      }

      InputStream stream = this.getClass().getResourceAsStream(lower);
      return stream != null ? new DataInputStream(stream) : null;
   }
}
