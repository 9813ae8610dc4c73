/*
 * A margin whose four sides are all zero, so both summed sizes always return 0.
 */
package tbs.graphics;

public class Margin {
	public static final Margin EMPTY = new Margin();

	public int getHorizontalSize() {
		return 0;
	}

	public int getVerticalSize() {
		return 0;
	}

	public String toString() {
		return "Margin top:" + 0 + ", left:" + 0 + ", bottom:" + 0 + ", right:" + 0;
	}
}
