/*
 * Maps int keys to object values using separate chaining. Each table slot holds a singly linked
 * list of Entry nodes. get, put and the traversals all find a key's slot the same way: they clear
 * the sign bit and take the remainder by the table length. put grows the table through rehash once
 * count reaches threshold, which is three quarters of the capacity, and then retries. clear
 * empties the slots but keeps the current capacity.
 */
package jg.util;

/**
 A simple hashtable where the key is an int and the value is an object.

 Use this class to avoid wrapping int keys when using java.util.Hashtable.

 @see java.util.Hashtable
 */
public class IntHashtable {

    /**
     * One chain node; next links to the entry inserted before it in the same slot, or is null at
     * the end of the chain.
     */
    public static class Entry {
        public int key;
        public Object value;
        public Entry next;

        @Override
        public final String toString() {
            return key + "=" + value;
        }
    }

    public Entry[] table;
    private int threshold;
    public int count;

    public IntHashtable(int initialCapacity) {
        if (initialCapacity <= 0) {
            initialCapacity = 1;
        }
        table = new Entry[initialCapacity];
        // A requested capacity of 1 gives threshold 0, so the very first put already grows the
        // table to 3 slots.
        threshold = (initialCapacity * 3) >> 2;
    }

    public int size() {
        return count;
    }

    public Object get(int key) {
        Entry[] localTable = table;
        // Masking with 0x7FFFFFFF keeps the index non-negative for negative keys; e.g. key -1 in
        // 11 slots gives 2147483647 % 11 = 1.
        for (Entry e = localTable[(key & 0x7FFFFFFF) % localTable.length]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    private void rehash() {
        int oldCapacity = table.length;
        Entry[] oldMap = table;

        // Capacity goes from n to 2n + 1, e.g. 11 to 23, and threshold follows at three quarters
        // of that: 69 >> 2 = 17.
        int newCapacity = (oldCapacity << 1) + 1;
        Entry[] newMap = new Entry[newCapacity];

        threshold = (newCapacity * 3) >> 2;
        table = newMap;

        for (int i = oldCapacity; i-- > 0; ) {
            for (Entry old = oldMap[i]; old != null; ) {
                Entry e = old;
                old = old.next;

                int index = (e.key & 0x7FFFFFFF) % newCapacity;
                // Each entry is pushed onto the front of its new chain, so order within a chain
                // can change; no new Entry objects are created.
                e.next = newMap[index];
                newMap[index] = e;
            }
        }
    }

    public Object put(int key, Object value) {
        Entry[] tab = table;
        int index = (key & 0x7FFFFFFF) % tab.length;

        for (Entry e = tab[index]; e != null; e = e.next) {
            if (e.key == key) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        // Growth is checked only for a key not yet present; replacing the value of an existing key
        // never resizes.
        if (count >= threshold) {
            // The index is stale after rehashing, so grow the table and retry.
            rehash();
            return put(key, value);
        }

        // Creates the new entry.
        Entry e = new Entry();
        e.key = key;
        e.value = value;

        // Adds the entry.
        e.next = tab[index];
        tab[index] = e;

        count++;
        return null;
    }

    public void clear() {
        // Clears references to objects in the table.
        if (count != 0) {
            count = 0;
            Entry[] tab = table;
            for (int i = tab.length; --i >= 0; ) {
                tab[i] = null;
            }
        }
    }

    /**
     * The caller's array must hold at least count ints; keys are written in slot order from the
     * last slot down, not in insertion or numeric order.
     */
    public void getKeys(int array[]) {
        int i = 0;
        int j = this.table.length;
        while (j-- > 0) {
            for (Entry e = table[j]; e != null; e = e.next) {
                array[i++] = e.key;
            }
        }
    }

    @Override
    public String toString() {
        if (count == 0) return "[]";
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        for (int i = 0; i < table.length; ++i) {
            for (Entry entry = table[i]; entry != null; entry = entry.next) {
                if (sb.length() > 1) sb.append(", ");
                sb.append(entry);
            }
        }
        sb.append(']');
        return sb.toString();
    }
}
