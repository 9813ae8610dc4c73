/*
 * Typed values with a compact binary form: a one-byte type code followed by a payload. Types 0 to
 * 3 are integers written low byte first in 4, 1, 1 and 2 bytes; type 4 is a string with a one-byte
 * length; type 5 is an int array with a one-byte count and 4-byte elements; type 6 is a string
 * array with a count and length-prefixed strings. sizeOf gives the encoded length, encode writes
 * it and readTag parses it back. Each character is stored as one byte, so only its low 8 bits
 * survive.
 */
package unnamed;

public class Tag {
    int type;
    int intValue;
    String stringValue;
    int[] intArray;
    String[] stringArray;

    public Tag(int type, int value) {
        this.type = type;
        this.intValue = value;
    }

    public Tag(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    public Tag(int type, int[] values) {
        this.type = type;
        this.intArray = values;
    }

    public Tag(int type, String[] values) {
        this.type = type;
        this.stringArray = values;
    }
    
    /**
     * Example: type 5 with length 3 gives 1 + 1 + 12 = 14 bytes, and type 6 with {"ab", "c"} gives
     * 2 + 3 + 2 = 7 bytes. Unknown types count as 1.
     */
    public static int sizeOf(int type, int length, String[] strings) {
        int size = 1;
        switch(type) {
        case 0:
            size = 1 + 4;
            break;
        case 1:
            size = 1 + 1;
            break;
        case 2:
            size = 1 + 1;
            break;
        case 3:
            size = 1 + 2;
            break;
        case 4:
            size = 1 + 1 + length;
            break;
        case 5:
            size = 1 + 1 + length * 4;
            break;
        case 6:
            int count = strings.length;
            size = 1 + 1;

            for(int i = 0; i < count; ++i) {
                if (strings[i] == null) {
                    // Null entries are replaced with "" inside the caller's array, so later
                    // encoding sees an empty string.
                    strings[i] = "";
                }

                size += 1 + strings[i].length();
            }
        }

        return size;
    }

    public static Tag readTag(byte[] data, int offset) {
        Tag object;
        // Returns null for null data, an offset past the end, or an unknown type code.
        if (data != null && data.length >= offset + 1) {
            int pos = offset + 1;
            byte type = data[offset];
            StringBuffer buffer = new StringBuffer();

            switch(type) {
            case 0:
            // Types 1 to 3 are masked to unsigned, so they read back in 0..255 or 0..65535; only
            // type 0 keeps its sign.
            case 1:
            case 2:
            case 3:
                int value = readInt(data, pos, type);
                object = new Tag(type, value);
                break;
            case 4:
                readString(data, pos, buffer);
                object = new Tag(type, buffer.toString());
                break;
            case 5:
                int[] ints = new int[data[pos]];
                int intCount = ints.length;
                ++pos;

                for(int i = 0; i < intCount; ++i) {
                    ints[i] = readInt(data, pos, 0);
                    pos += 4;
                }

                object = new Tag(type, ints);
                break;
            case 6:
                String[] strings = new String[data[pos]];
                int stringCount = strings.length;

                for(int i = 0; i < stringCount; ++i) {
                    // Stepping forward first moves pos onto each string's length byte, and adding
                    // the length leaves pos on that string's last character. Example: for {"ab",
                    // "c"} at offset 0, pos goes 2, then 4, then 5, then 6.
                    ++pos;
                    readString(data, pos, buffer);
                    strings[i] = buffer.toString();
                    pos += strings[i].length();
                }

                object = new Tag(type, strings);
                break;
            default:
                object = null;
            }
        } else {
            object = null;
        }

        return object;
    }

    private static void readString(byte[] data, int offset, StringBuffer buffer) {
        int pos = offset + 1;
        byte length = data[offset];
        // When fewer bytes remain than the length claims, the buffer is left as it was.
        if (data.length >= pos + length) {
            buffer.setLength(0);

            for(int i = 0; i < length; ++i) {
                buffer.append((char)(data[pos++] & 255));
            }
        }

    }

    public static byte[] encode(byte[] bytes, int type, int value, String text, int[] ints, String[] strings) {
        int size;
        if (type == 4) {
            size = sizeOf(type, text.length(), (String[])null);
        } else if (type == 5) {
            size = sizeOf(type, ints.length, (String[])null);
        } else if (type == 6) {
            size = sizeOf(type, strings.length, strings);
        } else {
            size = sizeOf(type, 0, (String[])null);
        }

        // A caller's buffer is reused only when its length equals the encoded size exactly.
        if (bytes == null || bytes.length != size) {
            bytes = new byte[size];
        }

        bytes[0] = (byte) type;
        int pos = 2;
        switch(type) {
        case 0:
        case 1:
        case 2:
        case 3:
            writeInt(bytes, value, 1, type);
            break;
        case 4:
            bytes[1] = (byte)text.length();

            for(int i = 0; i < size - 2; ++i) {
                bytes[i + 2] = (byte)text.charAt(i);
            }
            break;
        case 5:
            bytes[1] = (byte)ints.length;

            // writeInt returns the offset just past the four bytes it wrote. Example: {1, 2} has
            // size 10, and pos goes 2, 6, 10.
            for(int index = 0; pos < size; pos = writeInt(bytes, ints[index++], pos, 0)) {
                ;
            }
            break;
        case 6:
            int count = strings.length;
            bytes[1] = (byte)count;

            int index = 0;
            while (index < count) {
                int length = strings[index].length();
                int charPos = pos + 1;
                bytes[pos] = (byte)length;

                for(int i = 0; i < length; ++i) {
                    bytes[charPos++] = (byte)strings[index].charAt(i);
                }

                ++index;
                pos = charPos;
            }
        }

        return bytes;
    }

    private static int writeInt(byte[] data, int value, int offset, int type) {
        // The byte count comes from sizeOf minus the type byte: 4 for type 0, 1 for types 1 and 2,
        // 2 for type 3.
        int byteCount = sizeOf(type, 0, (String[])null) - 1;
        int shift = 0;

        for(int i = 0; i < byteCount; ++i) {
            data[offset + i] = (byte)(value >> shift & 255);
            shift += 8;
        }

        return byteCount + offset;
    }

    private static int readInt(byte[] data, int offset, int type) {
        int result = -1;
        // The check amounts to offset + byteCount <= data.length; if it fails, -1 is returned.
        if (data.length >= sizeOf(type, 0, (String[])null) + offset - 1) {
            int shift = 0;
            result = 0;

            for(int i = 0; i < sizeOf(type, 0, (String[])null) - 1; ++i) {
                // Example: type 3 with bytes 0x34 then 0x12 gives 0x1234.
                result += (data[offset + i] & 255) << shift;
                shift += 8;
            }
        }

        return result;
    }

    private void clear() {
        this.type = -1;
        this.intValue = -1;
        this.stringValue = null;
        this.stringArray = null;
    }

    public void set(int type, int value) {
        this.clear();
        this.type = type;
        this.intValue = value;
    }

    /**
     * Matches sizeOf for the stored payload; unknown types give 0.
     */
    public int getSize() {
        int size;
        switch(this.type) {
        case 0:
        case 1:
        case 2:
        case 3:
            size = sizeOf(this.type, 0, (String[])null);
            break;
        case 4:
            size = sizeOf(this.type, this.stringValue.length(), (String[])null);
            break;
        case 5:
            size = sizeOf(this.type, this.intArray.length, (String[])null);
            break;
        case 6:
            size = sizeOf(this.type, this.stringArray.length, this.stringArray);
            break;
        default:
            size = 0;
        }

        return size;
    }

    /**
     * Keeps only the low 16 bits, so 65535 comes back as -1.
     */
    public short getShortValue() {
        return (short)this.intValue;
    }

    public byte[] toBytes(byte[] bytes) {
        return encode(bytes, this.type, this.intValue, this.stringValue, this.intArray, this.stringArray);
    }
}
