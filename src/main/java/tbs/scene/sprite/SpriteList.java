/*
 * Keeps an ordered, growable array of sprites plus a second array of equal capacity that
 * updateCopy fills with a snapshot of the live entries. Only the first elementCount slots of
 * elements are in use, and lookups compare by reference.
 */
package tbs.scene.sprite;

public final class SpriteList {

	public Sprite[] elements;

	/**
	 * Reallocated empty whenever elements grows, so it holds no entries until updateCopy runs
	 * again.
	 */
	public Sprite[] elementsCopy;

	public int elementCount;

	/**
	 * Growth step; zero or less means the capacity doubles instead.
	 */
	public int capacityIncrement;

	public SpriteList() {
		this(8, 0);
	}

	public SpriteList(int initialCapacity, int capacityIncrement) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		}

		elements = new Sprite[initialCapacity];
		elementsCopy = new Sprite[initialCapacity];
		this.capacityIncrement = capacityIncrement;
	}

	public int size() {
		return elementCount;
	}

	public Sprite get(int index) {
		return elements[index];
	}

	public void add(Sprite element) {
		ensureCapacity(elementCount + 1);
		elements[elementCount++] = element;
	}

	public void add(int index, Sprite element) {
		ensureCapacity(elementCount + 1);

		int moveCount = elementCount - index;
		if (moveCount > 0) {
			System.arraycopy(elements, index, elements, index + 1, moveCount);
		}

		elements[index] = element;
		elementCount++;
	}

	public void fastRemove(int index) {
		// Shifts the tail left over the removed slot, then nulls the old last slot so the array
		// keeps no reference to the removed sprite.
		int moveCount = elementCount - index - 1;
		elementCount--;
		if (moveCount > 0) {
			System.arraycopy(elements, index + 1, elements, index, moveCount);
		}

		elements[elementCount] = null;
	}

	public int indexOf(Sprite element) {
		return indexOf(element, 0);
	}

	public int indexOf(Sprite element, int i) {
		for (; i < elementCount; i++) {
			if (element == elements[i]) {
				return i;
			}
		}

		return -1;
	}

	public void ensureCapacity(int minCapacity) {
		int oldCapacity = elements.length;
		if (minCapacity > oldCapacity) {
			Sprite[] oldElements = elements;
			// Capacity 8 with increment 0 gives 16, and with increment 5 gives 13. A capacity of 0
			// doubles to 0, so the check below raises it to minCapacity.
			int newCapacity = (capacityIncrement > 0) ? (oldCapacity + capacityIncrement) : (oldCapacity * 2);

			// If the grown capacity is not enough, the capacity is exactly
			// suited to the elements' need.
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}

			elements = new Sprite[newCapacity];
			elementsCopy = new Sprite[newCapacity];
			System.arraycopy(oldElements, 0, elements, 0, elementCount);
		}
	}

	public void updateCopy() {
		System.arraycopy(elements, 0, elementsCopy, 0, elementCount);
	}

}
