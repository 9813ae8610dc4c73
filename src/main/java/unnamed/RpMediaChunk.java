/*
 * Parses a media directory chunk. Its payload holds a format int and an entry count, then 12-byte
 * entries: a type byte, a skipped byte, 16-bit flags, a page count and a start page, stored flat
 * as four ints each. Accessors mask the index to its low 10 bits before reading, and getMimeType
 * maps the type code to a file extension through a lazily built static table, falling back to
 * "rp".
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class RpMediaChunk extends RpChunk {
   /**
    * Created on the first getMimeType call and shared by all instances.
    */
   private static IntHashtable typeNames = null;
   private final int format;
   private final int entryCount;
   private final int[] entries;

   public RpMediaChunk(DataInputStream in) throws IOException {
      super(RpChunk.ID_VFSO, in);
      DataInputStream in2 = new DataInputStream(new ByteArrayInputStream(this.getData()));
      this.format = in2.readInt();
      this.entryCount = in2.readInt();
      // Four ints per entry: type, flags, pageCount, startPage.
      this.entries = new int[this.entryCount << 2];
      int offset = 0;

      for(int i = 0; i < this.entryCount; ++i) {
         byte type = in2.readByte();
         // The second byte of each entry is read and discarded.
         in2.readByte();
         char flags = in2.readChar();
         int pageCount = in2.readInt();
         int startPage = in2.readInt();
         this.entries[offset + 0] = type;
         this.entries[offset + 1] = flags;
         this.entries[offset + 2] = pageCount;
         this.entries[offset + 3] = startPage;
         offset += 4;
      }

   }

   private int entryBase(int index) {
      // Masking lets archive-style ids carry upper bits: 1029 & 1023 = 5, so the base is 20. An
      // index at or beyond entryCount throws ArrayIndexOutOfBoundsException.
      return (index & 1023) << 2;
   }

   private static IntHashtable buildTypeNames() {
      // Code 13 has no entry. Negative codes come from type bytes read as signed values.
      if (typeNames == null) {
         typeNames = new IntHashtable(128);
         typeNames.put(0, "mid");
         typeNames.put(1, "wav");
         typeNames.put(2, "mp3");
         typeNames.put(3, "amr");
         typeNames.put(4, "aac");
         typeNames.put(5, "au");
         typeNames.put(6, "qcp");
         typeNames.put(7, "ott");
         typeNames.put(8, "jts");
         typeNames.put(9, "imy");
         typeNames.put(10, "mmf");
         typeNames.put(11, "cmx");
         typeNames.put(12, "adp");
         typeNames.put(14, "3gp");
         typeNames.put(15, "3g2");
         typeNames.put(16, "263");
         typeNames.put(17, "264");
         typeNames.put(18, "mpg");
         typeNames.put(19, "mp4");
         typeNames.put(20, "rv");
         typeNames.put(21, "wmv");
         typeNames.put(22, "mov");
         typeNames.put(23, "wbxml");
         typeNames.put(24, "gif");
         typeNames.put(25, "caf");
         typeNames.put(26, "ogg");
         typeNames.put(27, "wma");
         typeNames.put(28, "m4a");
         typeNames.put(-1, "rp");
         typeNames.put(-3, "png");
         typeNames.put(-4, "jpg");
         typeNames.put(-6, "utf");
         typeNames.put(-7, "txt");
         typeNames.put(-12, "rp");
      }

      return typeNames;
   }

   public int getValue(int index) {
      int base = this.entryBase(index);
      // Slot 2 holds the page count.
      return this.entries[base + 2];
   }

   public int getFlags(int index) {
      int base = this.entryBase(index);
      return this.entries[base + 1];
   }

   public int getKind(int index) {
      int base = this.entryBase(index);
      return this.entries[base + 0];
   }

   public String getMimeType(int index) {
      int kind = this.getKind(index);
      String type = (String)buildTypeNames().get(kind);
      // Codes missing from the table fall back to "rp".
      return type == null ? "rp" : type;
   }
}
