/*
 * Keeps a table from integer keys to typed values and serializes it to a platform save slot. The
 * layout is one format byte, then for each entry the key encoded as a SHORT value followed by the
 * value's own encoding from PropertyValue. load parses a slot back into the same table, and the
 * int and boolean accessors read and change entries between loads and saves.
 */
package tbs.properties;

import jg.Oracle;
import jg.platform.DataPersistence;
import jg.util.IntHashtable;

public class Properties
{
  public static int headerLength = 1;
  public static byte formatVersion = 1;
  public static int keyType = PropertyValue.SHORT;
  
  private byte versionNumber;
  IntHashtable values = new IntHashtable(20);
 
  public byte getVersionNumber()
  {
    return versionNumber;
  }
     
  public boolean save(int slot)
  {
    // The first pass over these keys sizes the output exactly, so the second pass can fill a
    // single array without growing it.
    int[] keys = new int[values.size()];
    values.getKeys(keys);
    int actualLength = headerLength;
    int len = keys.length;
    for (int i=0; i<len; i++)
    {
      // Each key is written as a SHORT value: one type byte plus two little-endian bytes.
      actualLength += PropertyValue.getBytesUsedByType(keyType, 0, null);
      actualLength += ((PropertyValue)values.get(keys[i])).getBytesUsed();
    }
    
    byte[] bytes = new byte[actualLength];
    
    byte[] keyBytes = null;
    byte[] valueBytes = null;
    int byteArrayIndex = 1;
    // Example: one INT property with key 7 and value 300 gives 9 bytes: the format byte, key bytes
    // 3, 7, 0 and value bytes 0, 44, 1, 0, 0.
    bytes[0] = formatVersion;
    for (int i=0; i<len; i++)
    {
      // keyBytes is reused for every key because all keys encode to the same size; valueBytes is
      // replaced whenever the sizes differ.
      keyBytes = PropertyValue.getBytes(keyBytes, keyType, keys[i], null, null, null);
      for (int j=0, blen = keyBytes.length; j<blen; j++)
      {
        bytes[byteArrayIndex++] = keyBytes[j];
      }
      
      valueBytes = ((PropertyValue)values.get(keys[i])).getBytes(valueBytes);
      for (int j=0, blen = valueBytes.length; j<blen; j++)
      {
        bytes[byteArrayIndex++] = valueBytes[j];
      }
    }
    
    DataPersistence dp = Oracle.getDataPersistence();
    boolean saved = dp.saveSlot(slot, bytes);
    if (saved)
    {
      // The shared slot is written only after the primary save succeeds, and its result does not
      // affect the returned value.
      dp.saveSharedSlot("com.evsazo.danteinferno", 0, bytes);
    }
    return saved;
  }
 		 
  public boolean load(int slot)
  {
    boolean loaded = false;
    byte[] bytes = Oracle.getDataPersistence().loadSlot(slot);
    int len = 0;
    if (bytes != null)
    {
      len = bytes.length;
    }
    if (len != 0)
    {
      versionNumber = bytes[0];
      int startIndex = 1;
      PropertyValue keyValue = null;
      PropertyValue value = null;
      while (startIndex < len)
      {
        // Decoding stops at the first key or value that cannot be read; entries read before that
        // are kept, and load still reports true.
        keyValue = PropertyValue.getPropertyValueFromRawByteArray(bytes, startIndex);
        if (keyValue == null)
        {
          break;
        }
        // The key comes back as an unsigned 16-bit number, and the cast to short restores its
        // sign.
        short shortKey = keyValue.getShortValue();
        startIndex = startIndex + PropertyValue.getBytesUsedByType(keyType, 0, null);
        value = PropertyValue.getPropertyValueFromRawByteArray(bytes, startIndex);
        if (value == null)
        {
          break;
        }
        startIndex = startIndex + value.getBytesUsed();
        // The table is not cleared before loading, so loaded keys overwrite matching entries and
        // all other entries stay.
        values.put(shortKey, value);
      }
      loaded = true;
    }
    return loaded;
  }

  public int getIntProperty(int key)
  {
    Object o = values.get(key);
    // A missing key reads as -1, which getBoolProperty treats as false; only a stored 1 counts as
    // true.
    return o != null ? ((PropertyValue)o).intValue : -1;
  }

  public boolean getBoolProperty(int key)
  {
    return getIntProperty(key) == 1;
  }
  
  public void setIntProperty(int key, int value)
  {
    Object o = values.get(key);
    if (o == null)
    {
      // An existing value object is reused and retyped in place, so a key that held another type
      // becomes INT.
      values.put(key, new PropertyValue(PropertyValue.INT, value));
    }
    else
    {
      ((PropertyValue)o).initPropertyValue(PropertyValue.INT, value);
    }
  }
  
  public void setBoolProperty(int key, boolean value)
  {
    Object o = values.get(key);
    if (o == null)
    {
      values.put(key, new PropertyValue(PropertyValue.BOOLEAN, value ? 1 : 0));
    }
    else
    {
      ((PropertyValue)o).initPropertyValue(PropertyValue.BOOLEAN, value ? 1 : 0);
    }
  }
  
}
