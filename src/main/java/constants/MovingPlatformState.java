package unnamed;

public interface LevelCatalog {
    /**
     * Each stage has three layouts. The third ImageRef value 0x01 is labelled 1x3, 0x00 is 3x1 and
     * 0x02 is 3x3. All three layouts of a stage share the first two values.
     */
    SpriteLayer Limbo13Data = new SpriteLayer(new ImageRef(1158, 1087, 0x01));
    ObjectTemplate Limbo13Option = new ObjectTemplate(Limbo13Data,"Limbo 1x3");
    SpriteLayer Limbo31Data = new SpriteLayer(new ImageRef(1158, 1087, 0x00));
    ObjectTemplate Limbo31Option = new ObjectTemplate(Limbo31Data,"Limbo 3x1");
    SpriteLayer Limbo33Data = new SpriteLayer(new ImageRef(1158, 1087, 0x02));
    ObjectTemplate Limbo33Option = new ObjectTemplate(Limbo33Data,"Limbo 3x3");

    /**
     * Same pattern as Limbo, with this stage's own first two ImageRef values.
     */
    SpriteLayer Gluttony13Data = new SpriteLayer(new ImageRef(1151, 1081, 0x01));
    ObjectTemplate Gluttony13Option = new ObjectTemplate(Gluttony13Data,"Gluttony 1x3");
    SpriteLayer Gluttony31Data = new SpriteLayer(new ImageRef(1151, 1081, 0x00));
    ObjectTemplate Gluttony31Option = new ObjectTemplate(Gluttony31Data,"Gluttony 3x1");
    SpriteLayer Gluttony33Data = new SpriteLayer(new ImageRef(1151, 1081, 0x02));
    ObjectTemplate Gluttony33Option = new ObjectTemplate(Gluttony33Data,"Gluttony 3x3");

    SpriteLayer FirePits13Data = new SpriteLayer(new ImageRef(1144, 1074, 0x01));
    ObjectTemplate FirePits13Option = new ObjectTemplate(FirePits13Data,"FirePits 1x3");
    SpriteLayer FirePits31Data = new SpriteLayer(new ImageRef(1144, 1074, 0x00));
    ObjectTemplate FirePits31Option = new ObjectTemplate(FirePits31Data,"FirePits 3x1");
    SpriteLayer FirePits33Data = new SpriteLayer(new ImageRef(1144, 1074, 0x02));
    ObjectTemplate FirePits33Option = new ObjectTemplate(FirePits33Data,"FirePits 3x3");

    SpriteLayer Forest13Data = new SpriteLayer(new ImageRef(1147, 1077, 0x01));
    ObjectTemplate Forest13Option = new ObjectTemplate(Forest13Data,"Forest 1x3");
    SpriteLayer Forest31Data = new SpriteLayer(new ImageRef(1147, 1077, 0x00));
    ObjectTemplate Forest31Option = new ObjectTemplate(Forest31Data,"Forest 3x1");
    SpriteLayer Forest33Data = new SpriteLayer(new ImageRef(1147, 1077, 0x02));
    ObjectTemplate Forest33Option = new ObjectTemplate(Forest33Data,"Forest 3x3");

    SpriteLayer Cocytus13Data = new SpriteLayer(new ImageRef(1127, 1058, 0x01));
    ObjectTemplate Cocytus13Option = new ObjectTemplate(Cocytus13Data,"Cocytus 1x3");
    SpriteLayer Cocytus31Data = new SpriteLayer(new ImageRef(1127, 1058, 0x00));
    ObjectTemplate Cocytus31Option = new ObjectTemplate(Cocytus31Data,"Cocytus 3x1");
    SpriteLayer Cocytus33Data = new SpriteLayer(new ImageRef(1127, 1058, 0x02));
    ObjectTemplate Cocytus33Option = new ObjectTemplate(Cocytus33Data,"Cocytus 3x3");

    /**
     * Ordered by stage (as in StageData.stageNames), then 1x3, 3x1, 3x3. So index = stage * 3 +
     * layout; for example, Forest 3x3 is 3 * 3 + 2 = 11.
     */
    ObjectTemplate allOptions[] = {
            Limbo13Option,
            Limbo31Option,
            Limbo33Option,
            Gluttony13Option,
            Gluttony31Option,
            Gluttony33Option,
            FirePits13Option,
            FirePits31Option,
            FirePits33Option,
            Forest13Option,
            Forest31Option,
            Forest33Option,
            Cocytus13Option,
            Cocytus31Option,
            Cocytus33Option
    };

}
