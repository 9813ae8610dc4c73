/*
 * Builds the item catalogue and the HUD notification panels. Each of nine items combines an icon
 * AnimationData, a slot AnimPlayerWrapper and one of two shared frame wrappers into an ItemType
 * with a number and a label, and ITEM_TYPES gathers them. Six three-element Marquis panels are
 * grouped by slot in panelsBySlot, and descriptions holds the two text lines for each slot. Fields
 * initialise in textual order, so every wrapper must be declared above the ItemType that takes it.
 */
package constants;

import dante.animation.AnimationData;
import dante.animation.AnimPlayerWrapper;
import dante.entity.ItemType;
import dante.hud.Hud;
import javax.microedition.lcdui.Graphics;
import tbs.gui.marquis.Marquis;
import tbs.gui.marquis.MarquisText;


/**
 * Interface fields are public static final and built once, on first use of the interface.
 */
public interface ItemState {
   /**
    * iconFrame is passed to the three power-up items (numbers 1 to 3), and relicFrame to the soul
    * and the five relics, so each is one object shared by several ItemTypes.
    */
   AnimPlayerWrapper iconFrame = new AnimPlayerWrapper(1184, 14, 370, 1);
   AnimPlayerWrapper relicFrame = new AnimPlayerWrapper(1184, 15, 370, 1);
   /**
    * For the first four items the icon is built twice with the same values. One copy goes straight
    * to ItemType, and the other is wrapped in a slot wrapper whose second argument is null.
    */
   AnimationData soulIconTexture = new AnimationData(1196, 0);
   AnimationData soulIconTextureAlt = new AnimationData(1196, 0);
   AnimPlayerWrapper soulSlot = new AnimPlayerWrapper(ItemState.soulIconTextureAlt, null);
   ItemType soulItem = new ItemType(ItemState.soulIconTexture, ItemState.soulSlot, ItemState.relicFrame, 0, "Soul");
   AnimationData shieldIconTexture = new AnimationData(1184, 3);
   AnimationData shieldIconTextureAlt = new AnimationData(1184, 3);
   AnimPlayerWrapper shieldSlot = new AnimPlayerWrapper(ItemState.shieldIconTextureAlt, null);
   ItemType shieldOfFaithItem = new ItemType(ItemState.shieldIconTexture, ItemState.shieldSlot, ItemState.iconFrame, 1, "Shield of Faith");
   AnimationData slowIconTexture = new AnimationData(1184, 4);
   AnimationData slowIconTextureAlt = new AnimationData(1184, 4);
   AnimPlayerWrapper slowSlot = new AnimPlayerWrapper(ItemState.slowIconTextureAlt, null);
   ItemType slowWarpItem = new ItemType(ItemState.slowIconTexture, ItemState.slowSlot, ItemState.iconFrame, 2, "Slow Warp");
   AnimationData icarusIconTexture = new AnimationData(1184, 1);
   AnimationData icarusIconTextureAlt = new AnimationData(1184, 1);
   AnimPlayerWrapper icarusSlot = new AnimPlayerWrapper(ItemState.icarusIconTextureAlt, null);
   ItemType icarusWingsItem = new ItemType(ItemState.icarusIconTexture, ItemState.icarusSlot, ItemState.iconFrame, 3, "Icarus Wings");
   /**
    * From the relics on, the slot wrapper is built from plain numbers (first value 1184, a frame,
    * 100, 1) rather than wrapping an AnimationData.
    */
   AnimationData relicShieldIcon = new AnimationData(1184, 5);
   AnimPlayerWrapper relicShieldSlot = new AnimPlayerWrapper(1184, 5, 100, 1);
   ItemType relicShieldItem = new ItemType(ItemState.relicShieldIcon, ItemState.relicShieldSlot, ItemState.relicFrame, 4, "Relic Shield");
   AnimationData relicSpearIcon = new AnimationData(1184, 6);
   AnimPlayerWrapper relicSpearSlot = new AnimPlayerWrapper(1184, 6, 100, 1);
   ItemType relicSpearItem = new ItemType(ItemState.relicSpearIcon, ItemState.relicSpearSlot, ItemState.relicFrame, 5, "Relic Spear");
   /**
    * From here the icon frame and the slot frame differ: fruit uses 8 and 7, cloak 9 and 8, ring
    * 23 and 9. So neither number can be derived from the other when adding a relic.
    */
   AnimationData relicFruitIcon = new AnimationData(1184, 8);
   AnimPlayerWrapper relicFruitSlot = new AnimPlayerWrapper(1184, 7, 100, 1);
   ItemType relicFruitItem = new ItemType(ItemState.relicFruitIcon, ItemState.relicFruitSlot, ItemState.relicFrame, 6, "Relic Fruit");
   AnimationData relicCloakIcon = new AnimationData(1184, 9);
   AnimPlayerWrapper relicCloakSlot = new AnimPlayerWrapper(1184, 8, 100, 1);
   ItemType relicCloakItem = new ItemType(ItemState.relicCloakIcon, ItemState.relicCloakSlot, ItemState.relicFrame, 7, "Relic Cloak");
   AnimationData relicRingIcon = new AnimationData(1184, 23);
   AnimPlayerWrapper relicRingSlot = new AnimPlayerWrapper(1184, 9, 100, 1);
   ItemType relicRingItem = new ItemType(ItemState.relicRingIcon, ItemState.relicRingSlot, ItemState.relicFrame, 8, "Relic Ring");
   /**
    * Each entry's position here equals the number passed to its ItemType, 0 to 8.
    */
   ItemType[] ITEM_TYPES = new ItemType[]{ItemState.soulItem, ItemState.shieldOfFaithItem, ItemState.slowWarpItem, ItemState.icarusWingsItem, ItemState.relicShieldItem, ItemState.relicSpearItem, ItemState.relicFruitItem, ItemState.relicCloakItem, ItemState.relicRingItem};
   /**
    * Each slot holds one fade item followed by two text items. These arrays are shared by every
    * user, and their elements can be replaced.
    */
   Marquis[] SHIELD_OF_FAITH_NOTIFICATION = new Marquis[]{Hud.createFadeItem(), new MarquisText(-1, Graphics.TOP | Graphics.HCENTER, 180, 300), new MarquisText(-1, Graphics.TOP | Graphics.HCENTER, 180, 300)};
   /**
    * Panel to slot: shield of faith 1, slow warp 2, icarus wings 3, save 4, exit open 5, exit
    * locked 6. For example, saveNotification is slot 4, whose text is CHECKPOINT, REACHED.
    */
   Marquis[] SLOW_WARP_NOTIFICATION = new Marquis[]{Hud.createFadeItem(), new MarquisText(-1, Graphics.TOP | Graphics.HCENTER, 180, 300), new MarquisText(-1, Graphics.TOP | Graphics.HCENTER, 180, 300)};
   Marquis[] ICARUS_WINGS_NOTIFICATION = new Marquis[]{Hud.createFadeItem(), new MarquisText(-1, Graphics.TOP | Graphics.HCENTER, 180, 300), new MarquisText(-1, Graphics.TOP | Graphics.HCENTER, 180, 300)};
   Marquis[] saveNotification = new Marquis[]{Hud.createFadeItem(), new MarquisText(-1, Graphics.TOP | Graphics.HCENTER, 180, 300), new MarquisText(-1, Graphics.TOP | Graphics.HCENTER, 180, 300)};
   Marquis[] EXIT_OPEN_NOTIFICATION = new Marquis[]{Hud.createFadeItem(), new MarquisText(-1, Graphics.TOP | Graphics.HCENTER, 180, 300), new MarquisText(-1, Graphics.TOP | Graphics.HCENTER, 180, 300)};
   Marquis[] EXIT_LOCKED_NOTIFICATION = new Marquis[]{Hud.createFadeItem(), new MarquisText(-1, Graphics.TOP | Graphics.HCENTER, 180, 300), new MarquisText(-1, Graphics.TOP | Graphics.HCENTER, 180, 300)};
   /**
    * Row 0 is null; rows 1 to 6 line up with panelsBySlot and hold two lines each.
    */
   String[][] descriptions = new String[][]{null, {"SHIELD OF FAITH", "EXTRA PROTECTION"}, {"SLOWDOWN", "SLOWS ENEMIES"}, {"ICARUS WINGS", "DOUBLE SPEED"}, {"CHECKPOINT", "REACHED"}, {"EXIT GATE", "UNLOCKED"}, {"COLLECT SOULS", "TO UNLOCK GATE"}};
   /**
    * Holds references to the named arrays themselves, so replacing an element through either name
    * is seen through the other. For slots 1 to 3 the index equals the matching ItemType number;
    * slots 4 to 6 have no ItemType.
    */
   Marquis[][] panelsBySlot = new Marquis[][]{null, ItemState.SHIELD_OF_FAITH_NOTIFICATION, ItemState.SLOW_WARP_NOTIFICATION, ItemState.ICARUS_WINGS_NOTIFICATION, ItemState.saveNotification, ItemState.EXIT_OPEN_NOTIFICATION, ItemState.EXIT_LOCKED_NOTIFICATION};
}
