/*
 * Growable byte array used as a small key set: add appends and doubles the backing array when
 * full, contains scans only the used prefix, and clear zeroes the whole backing array before
 * resetting the length.
 */
package unnamed;

/**
 * Simple dynamic array type
 */
class ByteList {
  byte[] data;
  int length;
  public ByteList() {
    data = new byte[16];
    length = 0;
  }

  private void grow() {
    int capacity = data.length;
    byte[] storage = new byte[capacity << 1];
    System.arraycopy(data, 0, storage, 0, capacity);
    data = storage;
  }

  public void addAll(ByteList collection) {
    // Grows until the combined size is strictly below capacity; for example 10 used plus 6
    // incoming against 16 slots doubles once to 32.
    while ((collection.size() + length) >= data.length) {
      grow();
    }
    System.arraycopy(collection.data, 0, data, length, collection.size());
    length += collection.size();
  }

  public void clear() {
    int capacity = data.length;
    for (int i = 0; i < capacity; i++) {
      data[i] = 0;
    }
    length = 0;
  }

  public boolean isEmpty() {
    return length == 0;
  }

  public void add(byte value) {
    if (length >= data.length) {
      grow();
    }
    data[length] = value;
    length++;
  }

  public boolean contains(byte cell) {
    for (int i = 0; i < length; i++) {
      if (data[i] == cell) {
        return true;
      }
    }
    return false;
  }

  public int size() {
    return length;
  }
}
