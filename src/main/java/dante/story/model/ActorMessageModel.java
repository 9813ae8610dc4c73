/*
 * Holds one speaker's message in a dialog. parse reads an actor name and a list of texts from JSON
 * and upper-cases each text. DialogDisplay later fills richText and richTextData with the laid-out
 * markup and clears them once the message is left.
 */
package dante.story.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about a single message within a dialog.
 */
public class ActorMessageModel {

	final public ActorModel actor;
	final public String[] texts;
	
	public String richText;
	public short[] richTextData;

	public static ActorMessageModel parse(JSONObject json) throws JSONException {
		// ActorModel.get returns null for a name not in its table, so an unknown actor name yields
		// a null actor rather than a parse error.
		ActorModel actor = ActorModel.get(json.getString("actor"));
		JSONArray jsonTexts = json.getJSONArray("texts");
		int length = jsonTexts.length();
		String[] texts = new String[length];
		for (int i = 0; i < length; i++) {
			texts[i] = jsonTexts.getString(i).toUpperCase();
		}
		return new ActorMessageModel(actor, texts);
	}

	public ActorMessageModel(ActorModel actor, String[] texts) {
		this.actor = actor;
		this.texts = texts;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("actor:").append(actor.getName()).append(", texts:")
		.append(texts.length).append("\n");
		for (int i = 0; i < texts.length; i++) {
			String text = texts[i];
			buff.append("      text  #").append(i + 1).append(" '")
					.append(text).append("'\n");
		}
		return buff.toString();
	}
}
