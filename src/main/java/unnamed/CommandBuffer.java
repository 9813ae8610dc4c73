/*
 * Fixed-capacity ring of key/value pairs read in arrival order: enqueue writes at writeIndex and
 * wraps, and advance takes the pair at readIndex only while the sprite reports no repeats left,
 * keeping it in currentKey/currentValue until the next advance or clear. When full, count stays at
 * capacity and the next enqueue overwrites the slot at writeIndex without moving readIndex.
 */
package unnamed;

public class CommandBuffer {
	AnimatedSprite sprite;
	int[] keys;
	int[] values;
	int currentKey;
	int currentValue;
	int readIndex;
	int writeIndex;
	public int count;
	
	public CommandBuffer(AnimatedSprite animSprite, int cap) {
		keys = new int[cap];
		values = new int[cap];
		sprite = animSprite;
	}
	
	private int lastIndex() {
		return writeIndex == 0 ? keys.length - 1 : writeIndex - 1;
	}
	
	public boolean advance() {
		currentKey = -1;
		currentValue = -1;
		
		if (count > 0 && sprite.getRepeatsLeft() == 0) {
			currentKey = keys[readIndex];
			currentValue = values[readIndex];
			readIndex = readIndex == keys.length - 1 ? 0 : readIndex + 1;
			count = Math.max(0, count - 1);
		}
		
		return hasCurrent();
	}
	
	/**
	 * Reports the newest pair, the slot just behind writeIndex, not the one advance would read
	 * next.
	 */
	public int peekKey() {
		return count > 0 ? keys[lastIndex()] : -1;
	}
	
	public int peekValue() {
		return count > 0 ? values[lastIndex()] : -1;
	}
	
	public int getCurrentKey() {
		return currentKey;
	}
	
	public int getCurrentValue() {
		return currentValue;
	}
	
	public boolean hasCurrent() {
		return currentKey != -1;
	}
	
	public void clear() {
		writeIndex = readIndex;
		count = 0;
		currentKey = -1;
		currentValue = -1;
	}
	
	public void enqueue(int key, int value) {
		keys[writeIndex] = key;
		values[writeIndex] = value;
		writeIndex = writeIndex == keys.length - 1 ? 0 : writeIndex + 1;
		count = Math.min(keys.length, count + 1);
	}
}
