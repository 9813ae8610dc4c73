package unnamed;

public interface Sprites {
   OptionsPanel sprite5 = new OptionsPanel(5, 183, 205);
   OptionsPanel sprite6 = new OptionsPanel(6, 191, 206);
   OptionsPanel sprite7 = new OptionsPanel(7, 192, 207);
   OptionsPanel sprite8 = new OptionsPanel(8, 193, 208);
   OptionsPanel sprite1 = new OptionsPanel(1, 195, 210);
   OptionsPanel sprite3 = new OptionsPanel(3, 196, 211);
   OptionsPanel sprite2 = new OptionsPanel(2, 197, 212);
   OptionsPanel sprite4 = new OptionsPanel(4, 198, 213);
   OptionsPanel sprite0 = new OptionsPanel(0, 199, 214);
   OptionsPanel sprite10 = new OptionsPanel(10, 200, 215);
   OptionsPanel sprite12 = new OptionsPanel(12, 201, 216);
   OptionsPanel sprite11 = new OptionsPanel(11, 202, 217);
   OptionsPanel sprite9 = new OptionsPanel(9, 203, 218);
   OptionsPanel sprite13 = new OptionsPanel(13, 204, 219);
   /**
    * The order here differs from the numeric ids and from the field order.
    */
   OptionsPanel[] allSprites = new OptionsPanel[]{sprite5, sprite6, sprite7, sprite8, sprite1, sprite3, sprite2, sprite4, sprite10, sprite9, sprite11, sprite12, sprite13, sprite0};
   /**
    * Indexed by slot - 1 in Stage.advanceLevel. That method grants the id found here when a new
    * slot is entered.
    */
   int[] levelSteps = new int[]{0, 1, 2, 3};
   /**
    * These are the first four panels of allSprites.
    */
   OptionsPanel[] menuSprites = new OptionsPanel[]{sprite5, sprite6, sprite7, sprite8};
}
