package unnamed;

/**
 * Interface fields are public static final and built once, on first use of the interface.
 */
public interface ItemTable {
   Effect iconFrame = new Effect(1175, 1098, 14, 370, 1);
   Effect relicFrame = new Effect(1175, 1098, 15, 370, 1);
   ImageRef soulIconTexture = new ImageRef(1187, 1110, 0);
   ImageRef soulIconTextureAlt = new ImageRef(1187, 1110, 0);
   Effect soulSlot = new Effect(ItemTable.soulIconTextureAlt, null);
   MenuEntry soulItem = new MenuEntry(ItemTable.soulIconTexture, ItemTable.soulSlot, ItemTable.relicFrame, 0, "Soul");
   ImageRef shieldIconTexture = new ImageRef(1175, 1098, 3);
   ImageRef shieldIconTextureAlt = new ImageRef(1175, 1098, 3);
   Effect shieldSlot = new Effect(ItemTable.shieldIconTextureAlt, null);
   MenuEntry shieldOfFaithItem = new MenuEntry(ItemTable.shieldIconTexture, ItemTable.shieldSlot, ItemTable.iconFrame, 1, "Shield of Faith");
   ImageRef slowIconTexture = new ImageRef(1175, 1098, 4);
   ImageRef slowIconTextureAlt = new ImageRef(1175, 1098, 4);
   Effect slowSlot = new Effect(ItemTable.slowIconTextureAlt, null);
   MenuEntry slowWarpItem = new MenuEntry(ItemTable.slowIconTexture, ItemTable.slowSlot, ItemTable.iconFrame, 2, "Slow Warp");
   ImageRef icarusIconTexture = new ImageRef(1175, 1098, 1);
   ImageRef icarusIconTextureAlt = new ImageRef(1175, 1098, 1);
   Effect icarusSlot = new Effect(ItemTable.icarusIconTextureAlt, null);
   MenuEntry icarusWingsItem = new MenuEntry(ItemTable.shieldIconTexture, ItemTable.icarusSlot, ItemTable.iconFrame, 3, "Icarus Wings");
   ImageRef relicShieldIcon = new ImageRef(1175, 1098, 5);
   Effect relicShieldSlot = new Effect(1175, 1098, 5, 100, 1);
   MenuEntry relicShieldItem = new MenuEntry(ItemTable.relicShieldIcon, ItemTable.relicShieldSlot, ItemTable.relicFrame, 4, "Relic Shield");
   ImageRef relicSpearIcon = new ImageRef(1175, 1098, 6);
   Effect relicSpearSlot = new Effect(1175, 1098, 6, 100, 1);
   MenuEntry relicSpearItem = new MenuEntry(ItemTable.relicSpearIcon, ItemTable.relicSpearSlot, ItemTable.relicFrame, 5, "Relic Spear");
   ImageRef relicFruitIcon = new ImageRef(1175, 1098, 8);
   Effect relicFruitSlot = new Effect(1175, 1098, 7, 100, 1);
   MenuEntry relicFruitItem = new MenuEntry(ItemTable.relicFruitIcon, ItemTable.relicFruitSlot, ItemTable.relicFrame, 6, "Relic Fruit");
   ImageRef relicCloakIcon = new ImageRef(1175, 1098, 9);
   Effect relicCloakSlot = new Effect(1175, 1098, 8, 100, 1);
   MenuEntry relicCloakItem = new MenuEntry(ItemTable.relicCloakIcon, ItemTable.relicCloakSlot, ItemTable.relicFrame, 7, "Relic Cloak");
   ImageRef relicRingIcon = new ImageRef(1175, 1098, 23);
   Effect relicRingSlot = new Effect(1175, 1098, 9, 100, 1);
   MenuEntry relicRingItem = new MenuEntry(ItemTable.relicRingIcon, ItemTable.relicRingSlot, ItemTable.relicFrame, 8, "Relic Ring");
   /**
    * Each entry's position here equals the number passed to its MenuEntry, 0 to 8.
    */
   MenuEntry[] items = new MenuEntry[]{ItemTable.soulItem, ItemTable.shieldOfFaithItem, ItemTable.slowWarpItem, ItemTable.icarusWingsItem, ItemTable.relicShieldItem, ItemTable.relicSpearItem, ItemTable.relicFruitItem, ItemTable.relicCloakItem, ItemTable.relicRingItem};
   /**
    * Each slot holds one fade item followed by two text items. These arrays are shared by every
    * user, and their elements can be replaced.
    */
   FadeItem[] slotOnePanels = new FadeItem[]{LevelScene.createFadeItem(), new TextItem(-1, 17, 180, 300), new TextItem(-1, 17, 180, 300)};
   FadeItem[] slotTwoPanels = new FadeItem[]{LevelScene.createFadeItem(), new TextItem(-1, 17, 180, 300), new TextItem(-1, 17, 180, 300)};
   FadeItem[] slotThreePanels = new FadeItem[]{LevelScene.createFadeItem(), new TextItem(-1, 17, 180, 300), new TextItem(-1, 17, 180, 300)};
   FadeItem[] slotFourPanels = new FadeItem[]{LevelScene.createFadeItem(), new TextItem(-1, 17, 180, 300), new TextItem(-1, 17, 180, 300)};
   FadeItem[] slotFivePanels = new FadeItem[]{LevelScene.createFadeItem(), new TextItem(-1, 17, 180, 300), new TextItem(-1, 17, 180, 300)};
   FadeItem[] slotSixPanels = new FadeItem[]{LevelScene.createFadeItem(), new TextItem(-1, 17, 180, 300), new TextItem(-1, 17, 180, 300)};
   /**
    * Row 0 is null; rows 1 to 6 line up with panelsBySlot and hold two lines each.
    */
   String[][] descriptions = new String[][]{null, {"SHIELD OF FAITH", "EXTRA PROTECTION"}, {"SLOWDOWN", "SLOWS ENEMIES"}, {"ICARUS WINGS", "DOUBLE SPEED"}, {"CHECKPOINT", "REACHED"}, {"EXIT GATE", "UNLOCKED"}, {"COLLECT SOULS", "TO UNLOCK GATE"}};
   FadeItem[][] panelsBySlot = new FadeItem[][]{null, ItemTable.slotOnePanels, ItemTable.slotTwoPanels, ItemTable.slotThreePanels, ItemTable.slotFourPanels, ItemTable.slotFivePanels, ItemTable.slotSixPanels};
}
