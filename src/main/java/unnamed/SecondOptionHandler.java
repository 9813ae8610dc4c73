/*
 * Click action for the panel's right button: marks it selected, clears the left button, and sets
 * value to false, calling the listener only if value was true.
 */
package unnamed;

class SecondOptionHandler implements Runnable {
   final ChoicePanel panel;

   SecondOptionHandler(ChoicePanel panel) {
      this.panel = panel;
   }

   @Override
   public void run() {
      panel.rightButton.setState(true);
      panel.leftButton.setState(false);
      if(panel.value) {
         panel.value = false;
         if(panel.listener != null) {
            panel.listener.onChoice(false);
         }
      }

   }
}
