/*
 * A growable list of primitive longs that shares IntVector's growth rule: it grows by
 * capacityIncrement when that is positive, otherwise doubles, and never grows to less than the
 * needed size. Values can be inserted at any position. sortedInsert uses a binary search to choose
 * that position, so a list built only through sortedInsert stays in ascending order.
 */
package jg.util;

public class LongVector {
    public long[] elements;
    public int elementCount;
    public int capacityIncrement;

    public LongVector() {
        this(16);
    }

    public LongVector(int initialCapacity) {
        this(Math.max(1, initialCapacity), 0);
    }

    public LongVector(int initialCapacity, int capacityIncrement) {
        super();
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        elements = new long[initialCapacity];
        this.elementCount = 0;
        this.capacityIncrement = capacityIncrement;
    }

    public void ensureCapacity(int minCapacity) {
        int oldCacapacity = elements.length;
        if (minCapacity > oldCacapacity) {
            int required = this.capacityIncrement > 0 ? (oldCacapacity + this.capacityIncrement) : (oldCacapacity << 1);
            int newCapacity = required >= minCapacity ? required : minCapacity;
            long[] newArray = new long[newCapacity];
            System.arraycopy(elements, 0, newArray, 0, Math.min(elements.length, newCapacity));
            this.elements = newArray;
        }
    }

    public int size() {
        return elementCount;
    }

    public long get(int i) {
        return elements[i];
    }

    public void add(int i, long index) {
        ensureCapacity(elementCount + 1);
        // Shifts entries from position i onward up one slot before storing index at i; i may equal
        // elementCount, which appends.
        System.arraycopy(elements, i, elements, i + 1, elementCount - i);
        elements[i] = index;
        elementCount++;
    }

    public void sortedInsert(long newValue) {
        int index = 0;
        int low = 0;
        int high = elementCount - 1;
        while (low <= high) {
            index = (low + high) >> 1;
            long midVal = get(index);
            long diff = newValue - midVal;
            if (diff < 0) {
                high = index - 1;
            } else if (diff > 0) {
                // The candidate slot moves just past a smaller element; when an element is equal,
                // the new value goes right after it.
                low = ++index;
            } else {
                ++index;
                break;
            }
        }
        // Example: inserting 25 into [10, 20, 30] probes 20, so low becomes 2, then probes 30, so
        // high becomes 1; the loop ends with index 2, giving [10, 20, 25, 30]. An empty list skips
        // the loop and inserts at 0.
        int newIndex = Math.max(0, Math.min(index, elementCount));
        add(newIndex, newValue);
    }

    public void clear() {
        elementCount = 0;
    }

    @Override
    public boolean equals(Object aVector) {
        boolean result = false;
        if (aVector instanceof LongVector) {
            LongVector iv = (LongVector) aVector;
            result = ArrayHelper.compareLongArray(elements, elementCount, iv.elements, iv.elementCount) == 0;
        }
        return result;
    }

    @Override
    public String toString() {
        if (elementCount == 0) {
            return "[]";
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append('[');

        for (int i = 0; i < elementCount; i++) {
            if (i != 0) {
                buffer.append(", ");
            }
            buffer.append(elements[i]);
        }
        buffer.append(']');
        return buffer.toString();
    }
}
