/*
 * Represents one dialog: an ordered list of actor messages tied to a level and to whether it is
 * shown when that level is completed. parse builds it from a JSON object and hands each entry of
 * "messages" to ActorMessageModel.parse in order. toString nests each message's text dump under a
 * numbered line.
 */
package dante.story.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about a dialog within a story.
 */
public class DialogModel {

	final public ActorMessageModel[] messages;
	final public int level;
	final public boolean triggeredWhenLevelCompleted;

	public DialogModel(int level, boolean triggeredWhenLevelCompleted,
			ActorMessageModel[] messages) {
		this.level = level;
		this.triggeredWhenLevelCompleted = triggeredWhenLevelCompleted;
		this.messages = messages;
	}

	public static DialogModel parse(JSONObject json) throws JSONException {
		int level = json.getInt("level");
		// The JSON key is "displayed-when-level-completed" even though the field is named
		// triggered. getBoolean throws JSONException if the key is missing, as getInt and
		// getJSONArray do for theirs, so a dialog missing any field fails the whole parse.
		boolean triggeredWhenLevelCompleted = json
				.getBoolean("displayed-when-level-completed");
		JSONArray jsonMessages = json.getJSONArray("messages");
		int length = jsonMessages.length();
		ActorMessageModel[] messages = new ActorMessageModel[length];
		for (int i = 0; i < length; i++) {
			messages[i] = ActorMessageModel.parse(jsonMessages
					.getJSONObject(i));
		}
		return new DialogModel(level, triggeredWhenLevelCompleted, messages);
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("level:").append(level)
				.append(", triggeredWhenLevelCompleted:")
				.append(triggeredWhenLevelCompleted).append(", messages:")
				.append(messages.length).append("\n");
		for (int i = 0; i < messages.length; i++) {
			ActorMessageModel messageModel = messages[i];
			buff.append("    message #").append(i + 1).append(' ')
					.append(messageModel.toString());
		}
		return buff.toString();
	}
}
