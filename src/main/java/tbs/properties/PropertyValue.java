/*
 * Typed value that encodes itself to a compact byte layout and decodes back from it. The layout is
 * a type byte, then for fixed-size types the number in little-endian order, and for strings and
 * arrays a one-byte length or count followed by the data. getBytesUsedByType is the size table
 * that getBytes, getBytesUsed and the numeric readers and writers all depend on, so encoder and
 * decoder stay aligned only while it matches their loops. Properties uses this class both for
 * stored values and for its SHORT-encoded keys.
 */
package tbs.properties;

import jg.util.ArrayHelper;

public class PropertyValue
{
  public static final int INT = 0;
  public static final int BOOLEAN = 1;
  public static final int BYTE = 2;
  public static final int SHORT = 3;
  public static final int STRING = 4;
  public static final int INT_ARRAY = 5;
  public static final int STRING_ARRAY = 6;

  /**
   * One of the seven type constants above; it selects which of the value fields below are encoded.
   */
  int type;
  /**
   * Holds the number for INT, BOOLEAN, BYTE and SHORT values; equals compares it for every type.
   */
  int intValue;
  String stringValue;
  int[] intArrayValue;
  String[] stringArrayValue;
  
  public PropertyValue(int type, String value)
  {
    this.type = type;
    stringValue = value;
  }
  
  public PropertyValue(int type, String[] value)
  {
    this.type = type;
    stringArrayValue = value;
  }
  
  public PropertyValue(int type, int value)
  {
    this.type = type;
    intValue = value;
  }

  public PropertyValue(int type, int[] value)
  {
    this.type = type;
    intArrayValue = value;
  }

  /**
   * custom equality check for this class only
   */
  @Override
  public boolean equals(Object obj)
  {
    boolean isEqual = false;
    if (obj instanceof PropertyValue)
    {
      PropertyValue pv = (PropertyValue)obj;
      // Strings compare by content, with two nulls counted equal; the array fields take part only
      // when the type is INT_ARRAY or STRING_ARRAY.
      isEqual =
      pv.type == type &&
      pv.intValue == intValue && 
      ((pv.stringValue == null && stringValue == null) ||
       (pv.stringValue != null && stringValue != null && pv.stringValue.equals(stringValue))) &&
       ((type != PropertyValue.INT_ARRAY) || 
         type == PropertyValue.INT_ARRAY && 
           ArrayHelper.compareIntArray(pv.intArrayValue, intArrayValue) != 0) &&
            ((type != PropertyValue.STRING_ARRAY) || 
             type == PropertyValue.STRING_ARRAY && 
               compareStringArray(pv.stringArrayValue, stringArrayValue) != 0);
    }
    return isEqual;
  }
  
  // stub: always returns 0
  private int compareStringArray(String[] array1, String[] array2)
  {
    return 0;
  }
  
  public void initPropertyValue(int type, int value)
  {
    // Clearing first drops any previous string value, which equals would otherwise still compare
    // after the switch to a numeric type.
    clearAllValues();
    this.type = type;
    intValue = value;
  }
  
  private void clearAllValues()
  {
    type = -1;
    intValue = -1;
    stringValue = null;
    stringArrayValue = null;
  }
  
  public int getBytesUsed()
  {
    int len = 0;
    // Fixed-size types ignore the length argument; the variable types pass their string length or
    // element count, and STRING_ARRAY also passes the array so each string's length is counted.
    // Any other type reports 0 bytes.
    switch (type)
    {
      case INT:
      case BOOLEAN:
      case BYTE:
      case SHORT:
        len = getBytesUsedByType(type, 0, null);
        break;
      case STRING:
        len = getBytesUsedByType(type, stringValue.length(), null);
        break;
      case INT_ARRAY:
        len = getBytesUsedByType(type, intArrayValue.length, null);
        break;
      case STRING_ARRAY:
        len = getBytesUsedByType(type, stringArrayValue.length, stringArrayValue);
        break;
    }
    return len;
  }
  
  public byte[] getBytes(byte[] buffer)
  {
    return getBytes(buffer, type, intValue, stringValue, intArrayValue, stringArrayValue);
  }

  public static byte[] getBytes(byte[] buffer, 
                                   int type,
                                   int numericValue, 
                                   String stringValue, 
                                   int[] intArrayValue, 
                                   String[] stringArrayValue)
  {
    int size = 0;
    // The size is computed before any writing; for STRING_ARRAY this also replaces null strings
    // with empty ones, so the write loop below can read every entry.
    if (type == STRING)
    {
      size = getBytesUsedByType(type, stringValue.length(), null);
    }
    else if (type == INT_ARRAY)
    {
      size = getBytesUsedByType(type, intArrayValue.length, null);
    }
    else if (type == STRING_ARRAY)
    {
      size = getBytesUsedByType(type, stringArrayValue.length, stringArrayValue);
    }
    else
    {
      //otherwise:  non variable length props
      size = getBytesUsedByType(type, 0, null);
    }
    byte[] buff = buffer;
    // The caller's buffer is reused only when its length matches exactly; otherwise a new one is
    // made, so the caller must keep the returned array.
    if (buffer == null || buffer.length != size)
    {
      buff = new byte[size];
    }
    buff[0] = (byte)type;
    // Byte 1 holds the length or count for the variable types, so their data starts at index 2;
    // the numeric types start writing at index 1 instead.
    int byteArrayIndex = 2;
    
    //NOTE:  getBytesFromNumeric assumes that byteArrayIndex is at the value that needs to set in buff
    
    switch (type)
    {
      case INT:
      case BOOLEAN:
      case BYTE:
      case SHORT:
        // Writes the value's low bytes from index 1, least significant first: 4 bytes for INT, 2
        // for SHORT, 1 for BOOLEAN and BYTE.
        byteArrayIndex = getBytesFromNumeric(buff, numericValue, 1, type);
        break;
      case STRING:
        buff[1] = (byte)stringValue.length();
        for (int i=0, m=size-byteArrayIndex; i<m; i++)
        {
          // Each char is stored as its low 8 bits only, and the length byte likewise keeps only
          // the low 8 bits of the length.
          buff[byteArrayIndex++] = (byte)stringValue.charAt(i);
        }
        break;
      case INT_ARRAY:
        buff[1] = (byte)intArrayValue.length;
        for (int i=0; byteArrayIndex<size; i++)
        {
          // Type 0 (INT) makes each element take 4 bytes; the loop ends when the buffer is full,
          // which matches the element count because the size was derived from it.
          byteArrayIndex = getBytesFromNumeric(buff, intArrayValue[i], byteArrayIndex, 0);
        }
        break;
      case STRING_ARRAY:
        int numStrings = stringArrayValue.length;
        buff[1] = (byte)numStrings;
        
        //[0] type - 1byte
        //[1] numStrings - 1byte
        //[2] length of first string
        //[3] string data
        //[4] string data
        for (int i=0; i < numStrings; i++)
        {
          int len = stringArrayValue[i].length();
          buff[byteArrayIndex++] = (byte)len;
          for (int j=0; j < len; j++)
          {
            buff[byteArrayIndex++] = (byte)stringArrayValue[i].charAt(j);
          }
        }
        break;
    }
    return buff;
  }
  
  private static int getBytesFromNumeric(byte[] buff, int numericValue, int byteArrayIndex, int type)
  {
    // Size from the table minus the type byte: for SHORT, 3 - 1 = 2 bytes, so 300 is written as 44
    // then 1, and the returned index is the next free slot.
    int numMaxBytes = getBytesUsedByType(type, 0, null) - 1;
    int shiftBytes = 0;
    for (int j=0, m=numMaxBytes; j<m; j++)
    {
      buff[byteArrayIndex+j] = (byte)((numericValue>>shiftBytes) & 0xFF);
      shiftBytes += 8;
    }
    byteArrayIndex += numMaxBytes;
    return byteArrayIndex;
  }
  
  public short getShortValue()
  {
    return (short)intValue;
  }
  
  public static PropertyValue getPropertyValueFromRawByteArray(byte[] bytes, int startIndex)
  {
    PropertyValue value = null;
    // Only the type byte's index is checked here; the readers below check their own lengths, and
    // an unknown type prints an error and yields null, which Properties.load treats as the end of
    // the data.
    if (bytes != null && bytes.length >= startIndex + 1)
    {
    int byteArrIndex = startIndex;
    // dataPosition points just past the type byte, at the number or at the length/count byte.
    int dataPosition = ++startIndex;
    byte type = bytes[byteArrIndex];
    int arrLen = 0;
    int int_value = 0;
    switch (type)
    {
      case INT:
      case BOOLEAN:
      case BYTE:
      case SHORT:
        // Numbers are read back unsigned over their byte width, so a SHORT holding -1 returns
        // 65535 and a BYTE holding -1 returns 255; getShortValue recovers the sign for shorts.
        int_value = getNumericValueFromBytes(bytes, dataPosition, type);
        value = new PropertyValue(type, int_value);
        break;
      case STRING:
        StringBuffer sb = new StringBuffer();
        getStringValueFromBytes(bytes, dataPosition, sb);
        value = new PropertyValue(type, sb.toString());
        break;
      case INT_ARRAY:
        // The count byte is read as a signed byte, so counts up to 127 round-trip.
        arrLen = bytes[dataPosition];
        int[] arr = new int[arrLen];
        dataPosition++;
        for (int i=0; i<arrLen; i++)
        {
          int value_to_grab = getNumericValueFromBytes(bytes, dataPosition, 0); 
          arr[i] = value_to_grab;
          // Each element occupies 4 bytes, matching the INT width used when writing.
          dataPosition = dataPosition+4;
        }
        value = new PropertyValue(type, arr);
        break;
      case STRING_ARRAY:
        arrLen = bytes[dataPosition];
        String[] nums = new String[arrLen];
        
        StringBuffer sb_arr = new StringBuffer();
        dataPosition++;
        for (int i=0, m = nums.length; i<m; i++)
        {
          getStringValueFromBytes(bytes, dataPosition, sb_arr);
          nums[i] = sb_arr.toString();
          int stringLength = nums[i].length();
          // Advances past the length byte plus the characters, relying on the decoded string
          // having exactly the stored length.
          dataPosition = dataPosition + stringLength + 1;
        }
        value = new PropertyValue(type, nums);
        break;
      default:
        System.err.println("PropertyValue.getPropertyValueFromRawByteArray INVALID TYPE " + type);
        break;
    }
    }
    return value;
  }
  
  private static void getStringValueFromBytes(byte[] bytes, int startIndex, StringBuffer sb)
  {
    int byteArrIndex = startIndex;
    // The length byte is signed; if fewer bytes remain than it claims, sb is left unchanged and
    // keeps whatever it held before.
    byte len = bytes[byteArrIndex++];
    if (bytes.length >= byteArrIndex + len)
    {
      sb.setLength(0);
      for (int i=0; i<len; i++)
      {
        sb.append((char)bytes[byteArrIndex++]);
      }
    }
  }
  
  private static int getNumericValueFromBytes(byte[] bytes, int startIndex, int type)
  {
    int value = 0;
    int bytesUsedByType = getBytesUsedByType(type, 0, null);
    // Returns -1 unless the data bytes after startIndex are all present, e.g. 4 data bytes for
    // INT.
    if (bytes.length < startIndex + (bytesUsedByType)-1)
    {
      value = -1; 
    }
    else
    {
      int shiftBytes = 0;
      for (int j=0; j<bytesUsedByType-1; j++)
      {
        // Little-endian: byte j is shifted left by 8*j, and masking with 0xFF keeps each byte
        // unsigned before the shift.
        value += (bytes[startIndex+j] & 0xFF)<<shiftBytes;
        shiftBytes += 8;
      }
    }
    return value;
    
  }
  
  /**
   * Total encoded size including the type byte; an unknown type prints an error and returns 1.
   */
  public static int getBytesUsedByType(int type, int arrayLength, String[] value)
  {
    int size = 0;
    switch (type)
    {
      case INT:
        size = 5;
        break;
      case BOOLEAN:
      case BYTE:
        size = 2;
        break;
      case SHORT:
        size = 1 + 2;
        break;
      case STRING:
        // 1 byte for type, 1 byte for string length, 1 byte for each char
        size = 1 + 1 + arrayLength;
        break;
      case INT_ARRAY:
        //1 byte type, 1 byte length, 4 bytes per int
        size = 1 + 1 + (arrayLength*4);
        break;
      case STRING_ARRAY:
        //1 byte type, 1 byte count, then 1 length byte plus the chars of each string
        //null strings are replaced by empty ones
        size = 1 + 1;
        // This case needs a non-null array, and it replaces null entries in the caller's array
        // with empty strings; for example {"ab", null} gives 2 + 3 + 1 = 6 bytes.
        int len = value.length;
        for (int i=0, m=len; i<m; i++)
        {
          if (value[i] == null)
          {
            value[i] = "";
          }
          size = size + (1 + value[i].length());
        }
        break;
      default:
        System.err.println("PropertyValue.getBytesUsedByType ERROR: INVALID TYPE " + type);
        size = 1;
        break;
    }
    return size;
  }
  
}
