/*
 * Click action for one SelectorBar button. It walks the first count buttons, switches on the one
 * that is the clicked instance, and switches off the rest. It calls the listener with that index
 * before storing it in state, and does so even when the button was already selected.
 */
package unnamed;

class SelectorClickHandler implements Runnable {
   final SelectorBar owner;
   private final int count;
   private final TitledButton button;

   SelectorClickHandler(SelectorBar owner, int count, TitledButton button) {
      this.owner = owner;
      this.count = count;
      this.button = button;
   }

   @Override
   public void run() {
      int i = 0;

      for(int n = count; i < n; ++i) {
         TitledButton b = owner.buttons[i];
         if(b.equals(button)) {
            b.setState(true);
            if(owner.listener2 != null) {
               owner.listener2.onSelected(i);
            }

            owner.state = i;
         } else {
            b.setState(false);
         }
      }

   }
}
