/*
 * Click action for the panel's left button: marks it selected, clears the right button, and sets
 * value to true, calling the listener only if value was false.
 */
package unnamed;

class FirstOptionHandler implements Runnable {
   final ChoicePanel panel;

   FirstOptionHandler(ChoicePanel panel) {
      this.panel = panel;
   }

   @Override
   public void run() {
      panel.leftButton.setState(true);
      panel.rightButton.setState(false);
      if(!panel.value) {
         panel.value = true;
         if(panel.listener != null) {
            panel.listener.onChoice(true);
         }
      }

   }
}
