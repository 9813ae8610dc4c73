/*
 * Keeps recently held pattern keys, newest first and without duplicates, in a fixed-length ring.
 * head is the next write slot, so peek(0) reads the slot before it; push drops any earlier copy
 * first, and removeKey blanks a slot that compact then closes up.
 */
package unnamed;

/**
 * Tracks a sequence of input events as a sliding window.
 */
public class KeySequence {
  byte[] ring;
  int head;
  int count;
  final byte nullKey = 0;
  InputHandler input;
  byte[] pattern;

  public KeySequence(InputHandler input, byte[][] patterns, int length) {
    ring = new byte[length];
    this.input = input;

    //create the sequence from the collection of input sequences
    int groupCount = 0;
    // Flattens the groups in order, e.g. {{1, -6}, {4, -7}} becomes {1, -6, 4, -7}.
    int numGroups = patterns.length;
    for (int i = 0; i < numGroups; i++) {
      groupCount += patterns[i].length;
    }
    pattern = new byte[groupCount];
    int p = 0;
    for (int i = 0; i < numGroups; i++) {
      byte[] group = patterns[i];
      int numGroupKeys = group.length;
      for (int j = 0; j < numGroupKeys; j++) {
        pattern[p++] = group[j];
      }
    }

  }

  private void swap(int one, int two)  {
    byte tmp = ring[one];
    ring[one] = ring[two];
    ring[two] = tmp;
  }

  private void rotate(int start, int end) {
    int index = start;
    while (index != end) {
      int nextIndex = (index == ring.length - 1 ? 0 : index + 1);
      swap(index, nextIndex);
      index = nextIndex;
    }
  }

  private int indexBack(int val) {
    int index = head - val;
    while (index < 0) {
      index += ring.length;
    }
    return index;
  }

  private void compact() {
    int index = 0;
    int length = count;
    while (index < length) {
      byte key = peek(index);
      if (key == nullKey) {
        // The blank is swapped forward until it sits just behind head and head steps back over it;
        // index stays put to recheck the entry moved into its place. After pushing A, B, C and
        // removing B, slots 0 and 1 hold A and C and head is 2.
        int tail = indexBack(index + 1);
        int swapIndex = indexBack(1);
        rotate(tail, swapIndex);
        head = indexBack(1);
      } else {
        index++;
      }
    }
  }

  private int indexOf(byte key) {
    int stackLength = ring.length;
    int keyIndex = -1;
    int index = 0;
    while (keyIndex == -1 && index < stackLength) {
      if (ring[index] == key) {
        keyIndex = index;
      }
      index++;
    }
    return keyIndex;
  }

  public byte peek(int index) {
    byte value = nullKey;
    if (count != 0 && index < count) {
      int readIndex = head;
      int readOffset = -1;
      while (readOffset < index) {
        if (readIndex == 0) {
          readIndex = ring.length - 1;
        } else {
          readIndex--;
        }
        readOffset++;
      }
      value = ring[readIndex];
    }
    return value;

  }

  public void clear() {
    count = 0;
    int stackLength = ring.length;
    int index = 0;
    while (index < stackLength) {
      ring[index++] = nullKey;
    }
  }

  public byte latest() {
    return peek(0);
  }

  public void push(byte value) {
    removeKey(value);
    this.ring[head] = value;
    this.count++;
    head = (head == ring.length - 1 ? 0 : ++head);
  }

  public void removeKey(byte value) {
    int index = indexOf(value);
    if (count > 0 && value != nullKey && index != -1) {
      // Removing the last entry zeroes the whole ring but leaves head where it was.
      if (count == 1) {
        clear();
      } else {
        ring[index] = nullKey;
        this.count--;
        compact();
      }
    }
  }

  public void update() {
    // While any pattern key was newly pressed, held keys move to the front and keys neither held
    // nor just pressed drop out; a frame with no new press empties the sequence.
    if (input.anyWasPressedLoop(pattern)) {
      int seqLength = pattern.length;
      for (int i = 0; i < seqLength; i++) {
        byte key = pattern[i];
        if(input.isPressed(key)) {
          push(key);
        } else if (!input.wasPressed(key)){
          removeKey(key);
        }
      }
    } else {
      clear();
    }
  }

}
