package unnamed;

/**
 * Interface constants are public static final and are initialised in declaration order. Each
 * SpawnType therefore follows the parts it is built from, and stageTypes comes last.
 */
public interface SpawnDefs {

    ImageRef plateKey = new ImageRef(1133, 1064, 0);
    Effect plateNormal = EffectFactory.create(1133, 1064, 0, 100, -1);
    Effect plateRush = EffectFactory.create(1133, 1064, 1, 200, -1);
    Effect plateBurst = EffectFactory.create(1133, 1064, 2, 545, 1);
    Effect plateAlt = EffectFactory.create(1133, 1064, 4, 545, 1);
    /**
     * All four effects of a type take the ImageRef's first two arguments. Only the third argument,
     * one index per effect, differs.
     */
    SpawnType plateType = new SpawnType(plateKey, plateNormal, plateRush, plateBurst, plateAlt, null, 3, "Plate");

    ImageRef cocytusKey = new ImageRef(1134, 1065, 0);
    Effect cocytusNormal = EffectFactory.create(1134, 1065, 0, 100, 1);
    Effect cocytusRush = EffectFactory.create(1134, 1065, 1, 200, -1);
    Effect cocytusBurst = EffectFactory.create(1134, 1065, 2, 545, 1);
    Effect cocytusAlt = EffectFactory.create(1134, 1065, 3, 545, 1);
    SpawnType cocytusType = new SpawnType(cocytusKey, cocytusNormal, cocytusRush, cocytusBurst, cocytusAlt, null, 3, "Cocytus");

    ImageRef firePitsKey1 = new ImageRef(1135, 1066, 10);
    Effect firePits1Normal = EffectFactory.create(1135, 1066, 0, 100, 1);
    Effect firePits1Rush = EffectFactory.create(1135, 1066, 1, 201, -1);
    Effect firePits1Burst = EffectFactory.create(1135, 1066, 2, 545, 1);
    Effect firePits1Alt = EffectFactory.create(1135, 1066, 4, 545, 1);
    SpawnType firePits1Type = new SpawnType(firePitsKey1, firePits1Normal, firePits1Rush, firePits1Burst, firePits1Alt, null, 2, "Fire Pits 1");

    /**
     * Same arguments as firePitsKey1, but a separate instance. The two stages differ in their
     * effect indices: 5, 6, 7, 9 against 0, 1, 2, 4.
     */
    ImageRef firePitsKey2 = new ImageRef(1135, 1066, 10);
    Effect firePits2Normal = EffectFactory.create(1135, 1066, 5, 100, 1);
    Effect firePits2Rush = EffectFactory.create(1135, 1066, 6, 200, -1);
    Effect firePits2Burst = EffectFactory.create(1135, 1066, 7, 545, 1);
    Effect firePits2Alt = EffectFactory.create(1135, 1066, 9, 467, 1);
    SpawnType firePits2Type = new SpawnType(firePitsKey2, firePits2Normal, firePits2Rush, firePits2Burst, firePits2Alt, null, 2, "Fire Pits 2");

    ImageRef forestKey1 = new ImageRef(1136, 1067, 0);
    Effect forest1Normal = EffectFactory.create(1136, 1067, 0, 100, 1);
    Effect forest1Rush = EffectFactory.create(1136, 1067, 1, 200, -1);
    Effect forest1Burst = EffectFactory.create(1136, 1067, 2, 545, 1);
    Effect forest1Alt = EffectFactory.create(1136, 1067, 4, 545, 1);
    SpawnType forest1Type = new SpawnType(forestKey1, forest1Normal, forest1Rush, forest1Burst, forest1Alt, null, 2, "Forest 1");

    ImageRef forestKey2 = new ImageRef(1136, 1067, 0);
    Effect forest2Normal = EffectFactory.create(1136, 1067, 5, 100, 1);
    Effect forest2Rush = EffectFactory.create(1136, 1067, 6, 200, -1);
    Effect forest2Burst = EffectFactory.create(1136, 1067, 7, 545, 1);
    Effect forest2Alt = EffectFactory.create(1136, 1067, 9, 545, 1);
    SpawnType forest2Type = new SpawnType(forestKey2, forest2Normal, forest2Rush, forest2Burst, forest2Alt, null, 2, "Forest 2");

    ImageRef gluttonyKey1 = new ImageRef(1137, 1068, 0);
    Effect gluttony1Normal = EffectFactory.create(1137, 1068, 0, 100, 1);
    Effect gluttony1Rush = EffectFactory.create(1137, 1068, 1, 200, -1);
    Effect gluttony1Burst = EffectFactory.create(1137, 1068, 2, 545, 1);
    Effect gluttony1Alt = EffectFactory.create(1137, 1068, 4, 545, 1);
    SpawnType gluttony1Type = new SpawnType(gluttonyKey1, gluttony1Normal, gluttony1Rush, gluttony1Burst, gluttony1Alt, null, 2, "Gluttony 1");

    ImageRef gluttonyKey2 = new ImageRef(1137, 1068, 0);
    Effect gluttony2Normal = EffectFactory.create(1137, 1068, 5, 100, 1);
    Effect gluttony2Rush = EffectFactory.create(1137, 1068, 6, 200, -1);
    Effect gluttony2Burst = EffectFactory.create(1137, 1068, 7, 545, 1);
    Effect gluttony2Alt = EffectFactory.create(1137, 1068, 9, 545, 1);
    SpawnType gluttony2Type = new SpawnType(gluttonyKey2, gluttony2Normal, gluttony2Rush, gluttony2Burst, gluttony2Alt, null, 2, "Gluttony 2");

    /**
     * Positions in this array, not declaration order, set each type's index: Plate is 0, Gluttony
     * 1 is 1 and Cocytus is 7.
     */
    SpawnType[] stageTypes = new SpawnType[]{plateType, gluttony1Type, gluttony2Type, firePits1Type, firePits2Type, forest1Type, forest2Type, cocytusType};
    /**
     * Holds five names, so any index into this array must stay within 0 to 4.
     */
    String[] stateNames = new String[]{"Idle", "Active", "Drop", "Inactive", "Spawn"};
}
