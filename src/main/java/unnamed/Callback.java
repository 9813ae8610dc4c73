/*
 * Frame and completion hooks that do nothing; subclasses override only the ones they need.
 */
package unnamed;

public class Callback {
	
	public void onFrame(int frame) {}
	
	public void onComplete(int number) {}

}
