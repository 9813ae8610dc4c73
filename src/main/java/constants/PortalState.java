package unnamed;

public interface WeaponCatalog {
    ImageRef basicSprite0 = new ImageRef(1177, 1100, 0);
    Effect basicDef0 = new Effect(basicSprite0, null);
    /**
     * All six frames use 540. Frames 0 and 5 pass -1, and the rest pass 1.
     */
    Effect basicDefLeft0 = EffectFactory.configure(basicDef0, 540, -1);
    ImageRef basicSprite1 = new ImageRef(1177, 1100, 1);
    Effect basicDef1 = new Effect(basicSprite1, null);
    Effect basicDefRight1 = EffectFactory.configure(basicDef1, 540, 1);
    ImageRef basicSprite2 = new ImageRef(1177, 1100, 2);
    Effect basicDef2 = new Effect(basicSprite2, null);
    Effect basicDefRight2 = EffectFactory.configure(basicDef2, 540, 1);
    ImageRef basicSprite3 = new ImageRef(1177, 1100, 3);
    Effect basicDef3 = new Effect(basicSprite3, null);
    Effect basicDefRight3 = EffectFactory.configure(basicDef3, 540, 1);
    ImageRef basicSprite4 = new ImageRef(1177, 1100, 4);
    Effect basicDef4 = new Effect(basicSprite4, null);
    Effect basicDefRight4 = EffectFactory.configure(basicDef4, 540, 1);
    ImageRef basicSprite5 = new ImageRef(1177, 1100, 5);
    Effect basicDef5 = new Effect(basicSprite5, null);
    Effect basicDefLeft5 = EffectFactory.configure(basicDef5, 540, -1);
    /**
     * Arguments go in frame order 0, 3, 4, 1, 2, 5 rather than sprite order, so reordering changes
     * which frame fills each slot.
     */
    StateSetTemplate basicWeapon = new StateSetTemplate(basicDefLeft0, basicDefRight3, basicDefRight4, basicDefRight1,basicDefRight2,basicDefLeft5,"Basic");
    StateSetTemplate weapons[] = {basicWeapon};
}
