/*
 * Growable list of objects whose backing array, count and growth step are public, so callers may
 * read elementData directly. Only the first elementCount slots are live, and removals and clear
 * null out the slots they free. Equality and hashing go through ArrayHelper over that live prefix.
 */
package jg.util;

/**
 * A simple array list representation
 *
 */
public final class ArrayList {

    public int elementCount;

    public Object[] elementData;

    public int capacityIncrement;

    public ArrayList() {
        this(8, 0);
    }

    public ArrayList(int initialCapacity) {
        this(initialCapacity, 0);
    }

    public ArrayList(int initialCapacity, int capacityIncrement) {
        super();
        // Zero capacity is allowed; negative capacity is rejected.
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: "+ initialCapacity);
        }
        this.elementData = new Object[initialCapacity];
        this.capacityIncrement = capacityIncrement;
    }

    public int size() {
        return elementCount;
    }

    public boolean isEmpty() {
        return elementCount == 0;
    }

    /**
     * Checks only against the array bounds, not elementCount, so callers must keep the index below
     * size().
     */
    public Object get(int index) {
        return elementData[index];
    }

    public Object set(int index, Object element) {
        Object oldValue = elementData[index];
        elementData[index] = element;
        return oldValue;
    }

    public void add(Object element) {
        // Grows only when every slot is used.
        if (elementCount == elementData.length) {
            ensureCapacity(elementCount + 1);
        }
        elementData[elementCount++] = element;
    }

    public void addAll(ArrayList c) {
        int numNew = c.size();
        ensureCapacity(elementCount + numNew);

        // Copies only the references in c's live prefix, after its size was read.
        System.arraycopy(c.elementData, 0, elementData, elementCount, numNew);
        elementCount += numNew;
    }

    public Object remove(int index) {
        // Unlike get, this checks the index against elementCount before removing.
        rangeCheck(index);

        Object oldValue = elementData[index];
        fastRemove(index);

        return oldValue;
    }

    public boolean remove(Object o) {
        boolean removed = false;

        // Removes only the first element equal to o; any later duplicates stay.
        int index = indexOf(o);
        if (index >= 0) {
            fastRemove(index);
            removed = true;
        }

        return removed;
    }

    public void clear() {
        // Nulls the live slots so their objects can be collected; the capacity is kept.
        for (int idx=0; idx<elementCount; idx++) {
            elementData[idx] = null;
        }
        elementCount = 0;
    }

    public int indexOf(Object elem) {
        return indexOf(elem, 0);
    }

    /**
     * Starts at the given index; null is found by identity, anything else by equals. A start at or
     * past elementCount returns -1.
     */
    public int indexOf(Object elem, int index) {
        if (elem == null) {
            for (int i=index; i<elementCount; i++) {
                if (elementData[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i=index; i<elementCount; i++) {
                if (elem.equals(elementData[i])) {
                    return i;
                }
            }
        }

        return -1;
    }

    public boolean contains(Object elem) {
        return indexOf(elem, 0) >= 0;
    }

    /**
     * With a positive increment, capacity grows by that step unless minCapacity is larger.
     * Example: capacity 8 and increment 4 grows to 12 for a need of 9, and to 20 for a need of 20.
     */
    public void ensureCapacity(int minCapacity) {
        int oldCapacity = elementData.length;
        if (minCapacity > oldCapacity) {
            Object oldData[] = elementData;
            int newCapacity =
                    (capacityIncrement > 0)
                            ? (oldCapacity + capacityIncrement) : (oldCapacity >> 1);
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            elementData = new Object[newCapacity];
            System.arraycopy(oldData, 0, elementData, 0, elementCount);
        }
    }

    public Object[] toArray(Object[] target) {
        // A null target gets a new array of exactly elementCount slots. A given target must hold
        // at least elementCount, and its slots past that are left unchanged.
        if (target == null) {
            target= new Object[elementCount];
        }
        System.arraycopy(elementData, 0, target, 0, elementCount);
        return target;
    }

    private void rangeCheck(int index) {
        if (index < 0 || index >= elementCount) {
            throw new IndexOutOfBoundsException("Index: "+index+", Size: "+elementCount);
        }
    }

    private void fastRemove(int index) {
        // Example: with 5 elements, removing index 1 moves the 3 elements at 2..4 down to 1..3,
        // then clears slot 4.
        final int numMoved = elementCount - index - 1;
        if (numMoved > 0) {
            System.arraycopy(elementData, index+1, elementData, index, numMoved);
        }
        elementData[--elementCount] = null;
    }


    @Override
    public boolean equals(Object paramObject) {
        boolean ret = this == paramObject;

        if (!ret) {
            ret = paramObject instanceof ArrayList;
            if (ret) {
                ArrayList rhs = (ArrayList)paramObject;
                ret = elementCount == rhs.elementCount;
                if (ret) {
                    ret = ArrayHelper.arraysEquals(elementData, elementCount, rhs.elementData, rhs.elementCount);
                }
            }
        }

        return ret;
    }

    @Override
    public int hashCode() {
        int hashCode = elementData != null ? ArrayHelper.hashCode(elementData, elementCount) : 0;
        hashCode = 31 * hashCode + elementCount;

        return hashCode;
    }

    @Override
    public String toString() {
        String ret;

        // Elements are written through StringBuffer.append, so ["a", null] prints as "[a, null]".
        if (elementCount == 0) {
            ret = "[]";
        } else {
            StringBuffer buf = new StringBuffer();
            buf.append('[');
            for (int idx=0; idx<elementCount; idx++) {
                if (idx != 0) {
                    buf.append(", ");
                }
                buf.append(elementData[idx]);
            }
            buf.append(']');
            ret = buf.toString();
        }

        return ret;
   }

}
