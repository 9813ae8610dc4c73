package dante.save;

/** Test access to the saved current level (key 2), as a saved game holds it. */
public final class SaveAccess {
	public static void setCurrentLevel(int level) {
		InfernoPersistence.properties.setIntProperty(2, level);
	}

	/** A best time and least deaths for a level, as saveLevelStats stores them. */
	public static void setLevelStats(int level, int time, int deaths) {
		InfernoPersistence.properties.setIntProperty(3001 + level * 3, time);
		InfernoPersistence.properties.setIntProperty(3002 + level * 3, deaths);
	}

	/** The level time saved with the level state (key 6). */
	public static int getLevelTime() {
		return InfernoPersistence.properties.getIntProperty(6);
	}

	/** The souls taken in the game so far (key 14), toward the pickup achievement. */
	public static void setPickupTotal(int total) {
		InfernoPersistence.properties.setIntProperty(14, total);
	}
}
