/*
 * A full-width row with a title at the left and two buttons aligned to the right edge; the left
 * button stands for true and the right button for false. Clicks run FirstOptionHandler or
 * SecondOptionHandler, which switch the button states and call the listener only when value
 * actually changes. set updates the buttons without calling the listener. The one-argument
 * constructor only builds the title label and adds no children, so subclasses such as SelectorBar
 * do their own layout.
 */
package unnamed;

public class ChoicePanel extends SpriteContainer {
   public boolean value;
   protected ChoiceListener listener;
   int textureId = Game.textIdPrimary;
   int panelHeight = 1153;
   int textInset = 10;
   int buttonSpacing = 10;
   protected final Label titleLabel;
   TitledButton leftButton;
   TitledButton rightButton;

   public ChoicePanel(String title) {
      titleLabel = new Label(TextureLibrary.getSheet(textureId), title, 0, 0);
   }

   public ChoicePanel(String title, String optionA, String optionB) {
      this(title);
      leftButton = TitledButton.createSecondary(optionA);
      rightButton = TitledButton.createSecondary(optionB);
      // Buttons are laid out from right to left with buttonSpacing between them. For example,
      // screen width 480 and two 100-wide buttons put the right button at 370 and the left at 260.
      rightButton.setLocation(StateManager.getWidth() - rightButton.width.getWholeInt() - buttonSpacing, 0);
      leftButton.setLocation(rightButton.x.getWholeInt() - leftButton.width.getWholeInt() - buttonSpacing, 0);
      setSize(StateManager.getWidth(), leftButton.height.getWholeInt());
      titleLabel.setAnchor(0.0F, 0.5F);
      // Anchor 0.5 on y with a location at half the row height centres the title vertically.
      titleLabel.setLocation(textInset, height.getWholeInt() / 2);
      addChild(titleLabel);
      addChild(leftButton);
      addChild(rightButton);
      leftButton.setOnClick(new FirstOptionHandler(this));
      rightButton.setOnClick(new SecondOptionHandler(this));
   }

   public void setListener(ChoiceListener listener) {
      this.listener = listener;
   }

   /**
    * Does not call the listener, unlike the click handlers. rightButton and leftButton exist only
    * after the three-argument constructor.
    */
   public void set(boolean val) {
      value = val;
      rightButton.setState(!val);
      leftButton.setState(val);
   }
}
