/*
 * Callback that receives the index of the button chosen in a SelectorBar.
 */
package unnamed;

public interface SelectionListener {
   void onSelected(int index);
}
