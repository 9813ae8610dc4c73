/*
 * Singly linked entry pairing an int key with a value and the next node.
 */
package unnamed;

public class Node {
	public Object value;
	public int key;
	public Node next;

	public Node() {
	}

}
