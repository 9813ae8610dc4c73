/*
 * Steps an animation by a time delta; a true result from advance means getValue should be read
 * again.
 */
package unnamed;

public interface Advanceable {

	boolean advance(int delta);

	int getValue();

	boolean isFinished();
	
}
