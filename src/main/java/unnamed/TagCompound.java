/*
 * Map from int keys to Tags, stored as one record. The record starts with a header byte, followed
 * by each entry as a type-3 key Tag and then its value Tag. writeTo sums the sizes, fills one
 * array and hands it to the canvas under a record id; readFrom reads a block back and walks it
 * entry by entry. Ints are stored as type-0 Tags and booleans as type-1 Tags holding 1 or 0.
 */
package unnamed;

public class TagCompound {
    public static int headerSize = 1;
    public static byte defaultByte = 0;
    /**
     * Keys use type 3: three bytes each, with a two-byte value read back through getShortValue. So
     * only keys from -32768 to 32767 come back unchanged.
     */
    public static int intType = 3;
    IntHashtable entries = new IntHashtable(20);

    public boolean writeTo(GameCanvas canvas, int recordId) {
        int[] keys = new int[this.entries.size()];
        this.entries.copyKeys(keys);
        int totalSize = headerSize;
        int count = keys.length;

        for (int i = 0; i < count; i++) {
            int keySize = Tag.sizeOf(intType, 0, (String[])null);
            // Example: one int entry takes 1 header byte + 3 key bytes + 5 value bytes = 9 bytes.
            totalSize = ((Tag) this.entries.get(keys[i])).getSize() + keySize + totalSize;
        }

        byte[] data = new byte[totalSize];
        data[0] = 0;
        byte[] valueBytes = null;
        int offset = 1;
        byte[] keyBytes = null;

        // each entry is written as a key tag followed by its value tag
        for(int j = 0; j < count; ++j) {
            // keyBytes is the same size every time, so encode reuses it after the first entry;
            // valueBytes is reused only when consecutive values have the same size.
            keyBytes = Tag.encode(keyBytes, intType, keys[j], null, null, null);
            int keyLength = keyBytes.length;
            int k = 0;

            while (k < keyLength) {
                data[offset++] = keyBytes[k];
                k++;
            }

            valueBytes = ((Tag) this.entries.get(keys[j])).toBytes(valueBytes);
            int valueLength = valueBytes.length;
            int m = 0;

            while (m < valueLength) {
                data[offset++] = valueBytes[m];
                m++;
            }
        }

        return canvas.checkData(recordId, data);
    }

    public void setInt(int key, int value) {
        Object entry = this.entries.get(key);
        if (entry == null) {
            this.entries.put(key, new Tag(0, value));
        } else {
            ((Tag) entry).set(0, value);
        }
    }

    public boolean readFrom(GameCanvas host, int id) {
        byte[] data = host.readBlock(id);
        int length = data == null ? 0 : data.length;
        if (length != 0) {
            int offset = 1;
            byte header = data[0];

            // each entry is a key tag followed by its value tag
            while (offset < length) {
                short key = Tag.readTag(data, offset).getShortValue();
                // Assumes well-formed data: the value starts right after the three key bytes, and
                // the next key starts after the value's size.
                int valueOffset = offset + Tag.sizeOf(intType, 0, (String[])null);
                Tag value = Tag.readTag(data, valueOffset);
                offset = valueOffset + value.getSize();
                this.entries.put(key, value);
            }

            return true;
        } else {
            return false;
        }
    }

    public int getInt(int key) {
        Object entry = this.entries.get(key);
        // Missing keys give -1, which getBool treats as false.
        return entry != null ? ((Tag) entry).intValue : -1;
    }

    public boolean getBool(int key) {
        return this.getInt(key) == 1;
    }

    public void setBool(int key, boolean value) {
        Object entry = this.entries.get(key);
        if (entry == null) {
            this.entries.put(key, new Tag(1, value ? 1 : 0));
        } else {
            ((Tag) entry).set(1, value ? 1 : 0);
        }
    }
}
