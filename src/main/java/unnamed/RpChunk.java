/*
 * Reads tagged chunks: readChunk takes a four-byte id and builds a media chunk, a plain chunk, or
 * throws an IOException naming an unknown id. Each chunk then reads a payload length, a version
 * int, and exactly that many payload bytes, which it buffers for getData.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RpChunk {
   public static final int MAGIC_RP = fourCc('%', 'R', 'P', '%');
   public static final int ID_VFSO = fourCc('V', 'F', 'S', 'O');
   public static final int ID_FSLM = fourCc('F', 'S', 'L', 'M');
   public static final int ID_RPHE = fourCc('R', 'P', 'H', 'e');
   private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
   private final DataOutputStream bufferOut;
   protected int version;
   private final int id;

   /**
    * The fields are read in a fixed order: length, version, payload. The length counts only the
    * payload, not the version field.
    */
   public RpChunk(int id, DataInputStream in) throws IOException {
      this.bufferOut = new DataOutputStream(this.buffer);
      this.version = 1;
      this.id = id;
      int length = in.readInt();
      this.version = in.readInt();
      byte[] bytes = new byte[length];
      in.readFully(bytes);
      this.bufferOut.write(bytes);
   }

   public static int fourCc(char a, char b, char c, char d) {
      // Packs the chars big-endian, with the first char in the top byte.
      return a << 24 | b << 16 | c << 8 | d;
   }

   public static String idToString(int id) {
      byte[] bytes = new byte[4];

      // same byte order as fourCc
      for(int i = 0; i < 4; ++i) {
         bytes[i] = (byte)(id >> (3 - i) * 8 & 255);
      }

      return new String(bytes);
   }

   public static RpChunk readChunk(DataInputStream in) throws IOException {
      int id = in.readInt();
      if (ID_VFSO == id) {
         return new RpMediaChunk(in);
      } else if (ID_RPHE == id) {
         return new RpChunk(ID_RPHE, in);
      } else if (ID_FSLM == id) {
         return new RpChunk(ID_FSLM, in);
      } else {
         throw new IOException("Unknown RP chunk id '" + idToString(id) + "'");
      }
   }

   public boolean hasId(int id) {
      return this.id == id;
   }

   /**
    * Returns a new array on every call.
    */
   public byte[] getData() {
      return this.buffer.toByteArray();
   }
}
