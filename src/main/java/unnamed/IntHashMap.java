/*
 * Maps int keys to objects with chained buckets and offers only put and get. A key's bucket is the
 * key with its sign bit cleared, modulo the table length, so negative keys still get valid
 * indices. When an insert finds count already at three quarters of the capacity, the table grows
 * to 2n + 1 buckets and every entry is relinked. get returns null both for a missing key and for a
 * key stored with a null value.
 */
package unnamed;

public class IntHashMap {
    private int count;
    private HashEntry[] table;
    private int threshold;

    public IntHashMap(int initialCapacity) {
        // Capacity is at least 1, so the modulo never divides by zero. The threshold is 3/4 of
        // capacity; for example, 16 gives 12.
        int max = Math.max(1, initialCapacity);
        table = new HashEntry[max];
        threshold = max * 3 >> 2;
    }

    private void rehash() {
        int oldCapacity = table.length;
        HashEntry[] oldTable = table;
        int newCapacity = oldCapacity * 2 + 1;
        HashEntry[] newTable = new HashEntry[newCapacity];
        threshold = newCapacity * 3 >> 2;
        table = newTable;

        while (oldCapacity-- > 0) {
            HashEntry entry = oldTable[oldCapacity];
            while (entry != null) {
                HashEntry next = entry.next;
                // Each entry is pushed onto the head of its new bucket, so chains may come out in
                // reverse order.
                int index = (entry.key & Integer.MAX_VALUE) % newCapacity;
                entry.next = newTable[index];
                newTable[index] = entry;
                entry = next;
            }
        }
    }

    public Object put(int key, Object value) {
        HashEntry[] table = this.table;
        int index = (Integer.MAX_VALUE & key) % table.length;
        HashEntry entry = table[index];

        while (entry != null) {
            if (entry.key == key) {
                Object previous = entry.value;
                entry.value = value;
                return previous;
            }
            entry = entry.next;
        }

        if (count >= threshold) {
            rehash();
            // The recursive call recomputes the bucket against the new table, because the local
            // table and index still refer to the old one.
            return put(key, value);
        }

        entry = new HashEntry();
        entry.key = key;
        entry.value = value;
        entry.next = table[index];
        table[index] = entry;
        count++;

        return null;
    }

    public Object get(int key) {
        HashEntry[] table = this.table;
        HashEntry entry = table[(Integer.MAX_VALUE & key) % table.length];

        while (entry != null) {
            if (entry.key == key) {
                return entry.value;
            }
            entry = entry.next;
        }

        return null;
    }
}
