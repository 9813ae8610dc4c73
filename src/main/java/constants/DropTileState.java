/*
 * Declares fixed drop-tile configurations as interface constants. For each of eight tile types it
 * builds one AnimationData key and four AnimPlayerWrapper effects, then passes them to a
 * DropTileType together with a null, a small count and a display name. The types array gathers the
 * eight types in an order that differs from their declaration order, and stateNames holds five
 * labels. The array references are final, but their elements can still be written.
 */
package constants;

import dante.animation.AnimationData;
import dante.animation.AnimPlayerWrapper;
import dante.entity.DropTileType;


/**
 * Interface constants are public static final and are initialised in declaration order. Each
 * DropTileType therefore follows the parts it is built from, and stageTypes comes last.
 */
public interface DropTileState {

    /**
     * Effects of a type share this key's first argument (1140 here). Their second argument picks
     * one entry, and for Plate the picks are 0, 1, 2 and 4.
     */
    AnimationData plateKey = new AnimationData(1140, 0);
    /**
     * Plate's Normal effect is the only Normal whose last argument is -1; every other type passes
     * 1 there, while every Rush effect passes -1.
     */
    AnimPlayerWrapper plateNormal = new AnimPlayerWrapper(1140, 0, 100, -1);
    AnimPlayerWrapper plateRush = new AnimPlayerWrapper(1140, 1, 200, -1);
    AnimPlayerWrapper plateBurst = new AnimPlayerWrapper(1140, 2, 545, 1);
    AnimPlayerWrapper plateAlt = new AnimPlayerWrapper(1140, 4, 545, 1);
    /**
     * All four effects of a type take the AnimationData's first two arguments. Only the third argument,
     * one index per effect, differs.
     */
    DropTileType plateType = new DropTileType(plateKey, plateNormal, plateRush, plateBurst, plateAlt, null, 3, "Plate");

    /**
     * Cocytus is the only type whose Alt effect uses entry 3; the others use 4 or 9.
     */
    AnimationData cocytusKey = new AnimationData(1141, 0);
    AnimPlayerWrapper cocytusNormal = new AnimPlayerWrapper(1141, 0, 100, 1);
    AnimPlayerWrapper cocytusRush = new AnimPlayerWrapper(1141, 1, 200, -1);
    AnimPlayerWrapper cocytusBurst = new AnimPlayerWrapper(1141, 2, 545, 1);
    AnimPlayerWrapper cocytusAlt = new AnimPlayerWrapper(1141, 3, 545, 1);
    /**
     * Plate and Cocytus pass 3 as the seventh argument, while the six two-variant types below pass
     * 2.
     */
    DropTileType cocytusType = new DropTileType(cocytusKey, cocytusNormal, cocytusRush, cocytusBurst, cocytusAlt, null, 3, "Cocytus");

    /**
     * The Fire Pits keys use 10 as the second argument where every other key uses 0. Each Fire
     * Pits variant builds its own key, and the two keys are equal.
     */
    AnimationData firePitsKey1 = new AnimationData(1142, 10);
    AnimPlayerWrapper firePits1Normal = new AnimPlayerWrapper(1142, 0, 100, 1);
    /**
     * This Rush effect passes 201 as its third argument, unlike the 200 that every other Rush
     * effect passes.
     */
    AnimPlayerWrapper firePits1Rush = new AnimPlayerWrapper(1142, 1, 201, -1);
    AnimPlayerWrapper firePits1Burst = new AnimPlayerWrapper(1142, 2, 545, 1);
    AnimPlayerWrapper firePits1Alt = new AnimPlayerWrapper(1142, 4, 545, 1);
    DropTileType firePits1Type = new DropTileType(firePitsKey1, firePits1Normal, firePits1Rush, firePits1Burst, firePits1Alt, null, 2, "Fire Pits 1");

    /**
     * Variant 2 of Fire Pits, Forest and Gluttony keeps its family's first argument but shifts its
     * entries to 5, 6, 7 and 9. The two variants therefore draw disjoint entries from the same
     * group.
     */
    AnimationData firePitsKey2 = new AnimationData(1142, 10);
    AnimPlayerWrapper firePits2Normal = new AnimPlayerWrapper(1142, 5, 100, 1);
    AnimPlayerWrapper firePits2Rush = new AnimPlayerWrapper(1142, 6, 200, -1);
    AnimPlayerWrapper firePits2Burst = new AnimPlayerWrapper(1142, 7, 545, 1);
    /**
     * 467 is the only Alt third argument that is not 545.
     */
    AnimPlayerWrapper firePits2Alt = new AnimPlayerWrapper(1142, 9, 467, 1);
    DropTileType firePits2Type = new DropTileType(firePitsKey2, firePits2Normal, firePits2Rush, firePits2Burst, firePits2Alt, null, 2, "Fire Pits 2");

    AnimationData forestKey1 = new AnimationData(1143, 0);
    AnimPlayerWrapper forest1Normal = new AnimPlayerWrapper(1143, 0, 100, 1);
    AnimPlayerWrapper forest1Rush = new AnimPlayerWrapper(1143, 1, 200, -1);
    AnimPlayerWrapper forest1Burst = new AnimPlayerWrapper(1143, 2, 545, 1);
    AnimPlayerWrapper forest1Alt = new AnimPlayerWrapper(1143, 4, 545, 1);
    DropTileType forest1Type = new DropTileType(forestKey1, forest1Normal, forest1Rush, forest1Burst, forest1Alt, null, 2, "Forest 1");

    AnimationData forestKey2 = new AnimationData(1143, 0);
    AnimPlayerWrapper forest2Normal = new AnimPlayerWrapper(1143, 5, 100, 1);
    AnimPlayerWrapper forest2Rush = new AnimPlayerWrapper(1143, 6, 200, -1);
    AnimPlayerWrapper forest2Burst = new AnimPlayerWrapper(1143, 7, 545, 1);
    AnimPlayerWrapper forest2Alt = new AnimPlayerWrapper(1143, 9, 545, 1);
    DropTileType forest2Type = new DropTileType(forestKey2, forest2Normal, forest2Rush, forest2Burst, forest2Alt, null, 2, "Forest 2");

    AnimationData gluttonyKey1 = new AnimationData(1144, 0);
    AnimPlayerWrapper gluttony1Normal = new AnimPlayerWrapper(1144, 0, 100, 1);
    AnimPlayerWrapper gluttony1Rush = new AnimPlayerWrapper(1144, 1, 200, -1);
    AnimPlayerWrapper gluttony1Burst = new AnimPlayerWrapper(1144, 2, 545, 1);
    AnimPlayerWrapper gluttony1Alt = new AnimPlayerWrapper(1144, 4, 545, 1);
    DropTileType gluttony1Type = new DropTileType(gluttonyKey1, gluttony1Normal, gluttony1Rush, gluttony1Burst, gluttony1Alt, null, 2, "Gluttony 1");

    AnimationData gluttonyKey2 = new AnimationData(1144, 0);
    AnimPlayerWrapper gluttony2Normal = new AnimPlayerWrapper(1144, 5, 100, 1);
    AnimPlayerWrapper gluttony2Rush = new AnimPlayerWrapper(1144, 6, 200, -1);
    AnimPlayerWrapper gluttony2Burst = new AnimPlayerWrapper(1144, 7, 545, 1);
    AnimPlayerWrapper gluttony2Alt = new AnimPlayerWrapper(1144, 9, 545, 1);
    DropTileType gluttony2Type = new DropTileType(gluttonyKey2, gluttony2Normal, gluttony2Rush, gluttony2Burst, gluttony2Alt, null, 2, "Gluttony 2");

    /**
     * A type's index comes from its position in this array, not its declaration order: Plate is 0,
     * the Gluttony pair 1 and 2, Fire Pits 3 and 4, Forest 5 and 6, and Cocytus 7.
     */
    DropTileType[] types = new DropTileType[]{plateType, gluttony1Type, gluttony2Type, firePits1Type, firePits2Type, forest1Type, forest2Type, cocytusType};
    /**
     * Code that indexes this array by a state number needs that number in 0 to 4.
     */
    String[] stateNames = new String[]{"Idle", "Active", "Drop", "Inactive", "Spawn"};
}
