/*
 * A growable list of primitive ints backed by the public elements array, of which only the first
 * elementCount slots are in use. Adds go through ensureCapacity, which grows by capacityIncrement
 * when it is positive and doubles otherwise. Removals shift the tail left with System.arraycopy
 * and leave capacity unchanged. contains and the value-based removals are linear scans through
 * indexOf.
 */
package jg.util;

public class IntVector {
    public int[] elements;
    public int elementCount;
    public int capacityIncrement;

    public IntVector() {
        this(16);
    }

    public IntVector(int initialCapacity) {
        // A requested capacity below 1 is raised to 1, so doubling always yields room for at least
        // one more element.
        this(Math.max(1, initialCapacity), 0);
    }

    public IntVector(int initialCapacity, int capacityIncrement) {
        super();
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        elements = new int[initialCapacity];
        this.elementCount = 0;
        this.capacityIncrement = capacityIncrement;
    }

    public void ensureCapacity(int minCapacity) {
        int oldCacapacity = elements.length;
        if (minCapacity > oldCacapacity) {
            // Example: 16 slots with increment 0 and minCapacity 17 gives 32; with increment 5 it
            // gives 21; a bulk add needing 40 skips past 32 straight to 40.
            int required = this.capacityIncrement > 0 ? (oldCacapacity + this.capacityIncrement) : (oldCacapacity << 1);
            int newCapacity = required >= minCapacity ? required : minCapacity;
            int[] newArray = new int[newCapacity];
            System.arraycopy(elements, 0, newArray, 0, Math.min(elements.length, newCapacity));
            this.elements = newArray;
        }
    }

    public int size() {
        return elementCount;
    }

    public void addElement(int anObject) {
        add(anObject);
    }

    public void add(int anObject) {
        if (elementCount >= elements.length)
            ensureCapacity(elementCount + 1);
        elements[elementCount++] = anObject;
    }

    public void addAllElements(int elementsToAppend[], int offset, int len) {
        ensureCapacity(elementCount + len);
        System.arraycopy(elementsToAppend, offset, elements, elementCount, len);
        this.elementCount += len;
    }

    public void addAllElements(IntVector otherVector) {
        addAllElements(otherVector.elements, 0, otherVector.elementCount);
    }

    /**
     * Values already present are skipped, including ones added earlier in this same call, so a
     * value repeated in otherVector is added once.
     */
    public void addAllNewElements(IntVector otherVector) {
        for (int i = 0, length = otherVector.elementCount; i < length; i++) {
            int model = otherVector.elements[i];
            if (!contains(model)) {
                addElement(model);
            }
        }
    }

    /**
     * Each value in otherVector removes one occurrence here, the first one; a value listed twice
     * there removes two occurrences.
     */
    public void removeAllElements(IntVector otherVectorToAppend) {
        for (int i = 0, length = otherVectorToAppend.elementCount; i < length; i++) {
            removeElementMatchingValue(otherVectorToAppend.elements[i]);
        }
    }

    public int removeElementAt(int index) {
        return remove(index);
    }

    public int remove(int index) {
        int oldObject = elements[index];
        this.elementCount--;
        // Moves the elementCount - index entries after the removed one down by a slot; e.g.
        // removing index 1 from [5, 6, 7] copies one entry and yields [5, 7].
        System.arraycopy(elements, index + 1, elements, index, (elementCount - index));
        return oldObject;
    }

    public boolean removeElementMatchingValue(int value) {
        return removeValue(value);
    }

    public boolean removeValue(int value) {
        int index = indexOf(value);
        boolean result = index >= 0;
        if (result) {
            removeElementAt(index);
        }
        return result;
    }

    public void removeAllElements() {
        // Only the count is reset; the array keeps its capacity and its old values.
        this.elementCount = 0;
    }

    public void clear() {
        elementCount = 0;
    }

    public boolean contains(int value) {
        return indexOf(value, 0) >= 0;
    }

    public int indexOf(int elem) {
        return indexOf(elem, 0);
    }

    public int indexOf(int value, int index) {
        for (int i = index, count = elementCount; i < count; i++) {
            if (elements[i] == value) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean equals(Object aVector) {
        boolean result = false;
        if (aVector instanceof IntVector) {
            IntVector iv = (IntVector) aVector;
            // Passes only the used lengths, so spare capacity beyond elementCount does not affect
            // equality.
            result = ArrayHelper.compareIntArray(elements, elementCount, iv.elements, iv.elementCount) == 0;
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
