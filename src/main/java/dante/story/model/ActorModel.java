/*
 * Defines the fixed table of story actors and looks entries up by name. DialogDisplay reads hero
 * to choose the screen side and background transitions, and reads name as the speaker heading.
 */
package dante.story.model;

/**
 * Information about an actor (character) within a story.
 */
public class ActorModel {

	public static final ActorModel[] actors = new ActorModel[] {
		new ActorModel("DANTE", true, 1188, 1, 0),
		new ActorModel("VIRGIL", false, 1192, 1, 0),
		new ActorModel("CERBERUS", false, 1187, 1, 0),
		new ActorModel("MEDUSA", false, 1190, 1, 0),
		new ActorModel("MINOTAUR", false, 1191, 1, 0),
		new ActorModel("LUCIFER", false, 1189, 1, 0),
	};
	final public boolean hero;
	final public int resourceId;
	final public int bodyBoxType;
	final public int headingBoxType;
	final public String name;

	/**
	 * Lookup ignores case only because every table name is upper case and the argument is
	 * upper-cased, e.g. "virgil" becomes "VIRGIL" and matches the second entry. An unknown name
	 * returns null, and a null argument throws.
	 */
	public static ActorModel get(String name) {
		name = name.toUpperCase();
		int len = actors.length;
		for (int i = 0; i < len; i++) {
			ActorModel actor = actors[i];
			if (actor.name.equals(name)) {
				return actor;
			}
		}
		return null;
	}

	public ActorModel(String name, boolean hero, int resourceId, int bodyBoxType,
			int headingBoxType) {
		this.name = name;
		this.hero = hero;
		this.resourceId = resourceId;
		this.bodyBoxType = bodyBoxType;
		this.headingBoxType = headingBoxType;
	}

	public String getName() {
		return name;
	}
}
