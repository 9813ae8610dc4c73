/*
 * Holds a fixed array of up to 16 regions; get returns null for any index outside 0 to count minus
 * 1.
 */
package tbs.input.touch;

public class TouchRegionList {
	int count = 0;
	TouchRegion[] regions = new TouchRegion[16];

	public TouchRegion get(int index) {
		return index < this.count && index >= 0 ? this.regions[index] : null;
	}

	public int size() {
		return this.count;
	}
}
