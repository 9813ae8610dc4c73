package jg.util;

/**
 * Clone of MIDP's java/util/Vector class adapted for using bytes primitive type.
 */
public class ByteVector {

  /**
   * The array buffer into which the components of the vector are stored. The capacity of the vector
   * is the length of this array buffer, and is at least large enough to contain all the vector's
   * elements.
   */
  public byte[] elements;

  /**
   * The number of valid components in the vector.
   */
  public int elementCount;

  /**
   * The amount by which the capacity of the vector is automatically incremented when its size
   * becomes greater than its capacity. If the capacity increment is less than or equal to zero, the
   * capacity of the vector is doubled each time it needs to grow.
   */
  public int capacityIncrement;

  public ByteVector() {
    this(16);
  }

  public ByteVector(int initialCapacity) {
    // The capacity is at least 1, so doubling in ensureCapacity never starts from zero.
    this(Math.max(1, initialCapacity), 0);
  }

  public ByteVector(int initialCapacity, int capacityIncrement) {
    // Constructs an empty vector with the specified initial capacity and
    // capacity increment.
    super();
    if (initialCapacity < 0)
      throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
    this.elements = new byte[initialCapacity];
    this.elementCount = 0;
    this.capacityIncrement = capacityIncrement;
  }

  public void ensureCapacity(int minCapacity) {
    // Increases the capacity of this vector, if necessary, to ensure that it
    // can hold at least the number of components specified by the minimum
    // capacity argument.
    int oldCapacity = this.elements.length;
    // Example with capacity 16: if the increment is 0 and minCapacity is 17, the new capacity is
    // 32. An increment of 10 gives 26. A minCapacity of 40 gives 40 either way.
    if (minCapacity > oldCapacity) {
      int newCapacity;
      if (capacityIncrement > 0) {
        newCapacity = oldCapacity + capacityIncrement;
      } else {
        newCapacity = (oldCapacity << 1);
      }
      if (newCapacity < minCapacity) {
        newCapacity = minCapacity;
      }

      byte[] newElements = new byte[newCapacity];

      // newCapacity is always greater than the old length here, so all old bytes are copied.
      System.arraycopy(this.elements, 0, newElements, 0, Math.min(this.elements.length, newCapacity));
      this.elements = newElements;
    }
  }

  public boolean isEmpty() {
    // Tests if this vector has no components.
    // returns true if and only if this vector has no components, that is, its size is zero; false
    // otherwise.
    return this.elementCount == 0;
  }

  public void addElement(byte obj) {
    // Adds the specified component to the end of this vector,
    // increasing its size by one. The capacity of this vector is
    // increased if its size becomes greater than its capacity.
    if (this.elementCount >= this.elements.length) {
      this.ensureCapacity(this.elementCount + 1);
      // The recursion goes one level deep at most, because the capacity now exceeds elementCount.
      this.addElement(obj);
    } else {
      this.elements[this.elementCount++] = obj;
    }
  }

  public void addAllElements(byte[] elements, int offset, int count) {
    // offset and count are checked only by System.arraycopy. A count of 0 changes nothing.
    this.ensureCapacity(this.elementCount + count);
    System.arraycopy(elements, offset, this.elements, this.elementCount, count);
    this.elementCount += count;
  }

  public void addAllElements(ByteVector elements) {
    this.addAllElements(elements.elements, 0, elements.elementCount);
  }

  public void clear() {
    // Removes all components from this vector and sets its size
    // to zero.
    this.elementCount = 0;
  }

  public boolean contains(byte elem) {
    // Tests if the specified object is a component in this vector.
    return indexOf(elem, 0) >= 0;
  }

  public int indexOf(byte elem, int index) {
    // Searches for the first occurence of the given argument, starting
    // at the given index.
    int result = -1;
    // A negative index throws ArrayIndexOutOfBoundsException, unless the vector is empty.
    for (int i = index; i < this.elementCount; i++) {
      if (this.elements[i] == elem) {
        result = i;
        break;
      }
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    final boolean result;

    if (obj instanceof ByteVector) {
      final ByteVector otherObj = (ByteVector)obj;
      boolean same = this.elementCount == otherObj.elementCount;
      for (int i = 0; same && i < this.elementCount; i++) {
        same = this.elements[i] == otherObj.elements[i];
      }
      result = same;
    } else {
      result = false;
    }

    return result;
  }

  @Override
  public int hashCode() {
    int hash = 1;
    for (int i = 0; i < this.elementCount; i++) {
      hash = 31 * hash + this.elements[i];
    }
    return hash;
  }

  static private int compareByteArray(byte[] estArray, byte[] obtArray) {
    // Sorting order: null first, then shorter byte[] before longer byte[];
    // byte[] of the same length are compared element by element
    int result;

    if (estArray == obtArray) {
      result = 0;
    } else if (estArray == null)
      result = -1;
    else if (obtArray == null)
      result = 1;
    else
      // both estArray and obtArray reference to byte[]
      if ((result = (estArray.length - obtArray.length)) == 0) {
        int diff;
        for (int i = 0; i < estArray.length; i++) {
          if ((diff = estArray[i] - obtArray[i]) != 0) {
            if (diff < 0) {
              result = -1;
              break;
            } else {
              result = 1;
              break;
            }
          }
        }
      }
    return result;
  }

  @Override
  public String toString() {
    if (elementCount != 0) {
      StringBuffer sb = new StringBuffer();
      sb.append('[');
      for (int i = 0; i < elementCount; i++) {
        if (i != 0)
          sb.append(", ");
        // Bytes print as signed values, for example [-1, 2].
        sb.append(this.elements[i]);
      }
      sb.append(']');
      return sb.toString();
    } else {
      return "[]";
    }
  }

}
