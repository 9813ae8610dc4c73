/*
 * Callback that receives the new boolean whenever a two-option ChoicePanel changes its value.
 */
package unnamed;

public interface ChoiceListener {
   void onChoice(boolean value);
}
