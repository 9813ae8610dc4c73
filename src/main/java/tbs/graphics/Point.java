package tbs.graphics;

/**
 * A location (x, y) in integer coordinates.
 */
public class Point {

	public int x;
	public int y;

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

}
