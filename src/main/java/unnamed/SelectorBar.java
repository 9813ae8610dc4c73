/*
 * A title row above a right-aligned row of option buttons, with at most one selected. It uses only
 * ChoicePanel's title constructor, so the two-button layout and the boolean listener play no part.
 * It keeps its own listener2 and the selected index in state. Clicks go through
 * SelectorClickHandler; set changes the selection without calling the listener.
 */
package unnamed;

public class SelectorBar extends ChoicePanel {
   protected SelectionListener listener2;
   public int state;
   public final TitledButton[] buttons;

   public SelectorBar(String title, String[] options, int selected) {
      super(title);
      // Null or empty options give an empty array, and then nothing is added, not even the title.
      buttons = new TitledButton[options != null?options.length:0];
      if(options != null && buttons.length > 0) {
         int count = options.length;
         for(int i = 0; i < count; ++i)
            buttons[i] = TitledButton.createPrimary(options[i]);

         // Every button is laid out using the first button's size.
         int buttonWidth = buttons[0].width.getInt();
         int buttonHeight = buttons[0].height.getInt();
         setSize(StateManager.getWidth(), buttonHeight + titleLabel.height.getWholeInt() + 4);
         titleLabel.setLocation(buttonSpacing, 10);
         titleLabel.setAnchor(0.0F, 0.0F);
         addChild(titleLabel);
         // Example: screen 480, spacing 10, button width 60, three buttons gives total 210 and
         // start 270, so the buttons sit at 270, 340 and 410, with the last ending at 470.
         int totalWidth = (buttonSpacing + buttonWidth) * count;
         int startX = StateManager.getWidth() - totalWidth;

         for(int i = 0; i < count; ++i) {
            boolean isSelected = i == selected;
            TitledButton b = buttons[i];
            b.setLocation(startX, titleLabel.height.getWholeInt() + 4);
            b.setAnchor(0.0F, 0.5F);
            startX += buttonSpacing + buttonWidth;
            addChild(b);
            if(isSelected) {
               b.setState(true);
               // If selected matches no index, no button is switched on and state keeps its
               // default of 0.
               state = i;
            }

            b.setOnClick(new SelectorClickHandler(this, count, b));
         }
      }

   }

   public void setListener(SelectionListener listener) {
      listener2 = listener;
   }

   public void set(int choice) {
      for(int i = 0; i < buttons.length; ++i) {
         TitledButton b = buttons[i];
         if(i == choice) {
            b.setState(true);
            state = i;
         } else {
            b.setState(false);
         }
      }

   }
}
