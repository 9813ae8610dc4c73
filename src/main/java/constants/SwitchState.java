package unnamed;

public interface TrapCatalog {
    ImageRef trapSprite0 = new ImageRef(1184,1107,0);
    ImageRef trapSprite1 = new ImageRef(1184,1107,1);
    Effect trapDef1 = new Effect(trapSprite1,null);
    Effect trapDefLeft = EffectFactory.configure(trapDef1,100,-1);
    /**
     * Same arguments as trapSprite0.
     */
    ImageRef trapSprite2 = new ImageRef(1184,1107, 0);
    Effect trapDef2 = new Effect(trapSprite2,null);
    Effect trapDefRight = EffectFactory.configure(trapDef2,100,-1);
    ImageRef trapSprite3 = new ImageRef(1184,1107, 2);
    Effect trapDef3 = new Effect(trapSprite3,null);
    Effect trapDefRight2 = EffectFactory.configure(trapDef3,100,1);
    /**
     * trapDefRight2 fills both the fourth and fifth slots.
     */
    SpriteTemplate basicTrap = new SpriteTemplate(trapSprite0, trapDefLeft, trapDefRight, trapDefRight2,trapDefRight2,"Basic");
    SpriteTemplate traps[] = {basicTrap};
}
