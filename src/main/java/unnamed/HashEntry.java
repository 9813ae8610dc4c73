/*
 * Chain link of IntHashMap buckets: int key, value, next link.
 */
package unnamed;

class HashEntry {
	int key;
	Object value;
	HashEntry next;
}
