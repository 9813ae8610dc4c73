package dante.story.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about a story, made of dialogs.
 */
public class StoryModel {

	/**
	 * Order matters: getDialogModel returns the first dialog that matches.
	 */
	final private DialogModel[] dialogs;

	public StoryModel(DialogModel[] dialogs) {
		this.dialogs = dialogs;
	}

	/**
	 * @param storyInJson
	 *            story in JSON format
	 * @return the parsed story
	 */
	public static StoryModel parse(String storyInJson) throws JSONException {
		// Throws JSONException for malformed JSON or a missing "dialogs" array. An empty array
		// gives a story where every lookup returns null.
		JSONObject json = new JSONObject(storyInJson);
		JSONArray jsonDialogs = json.getJSONArray("dialogs");
		// Counts dialogs, not levels; a level can own two entries.
		int nrLevel = jsonDialogs.length();
		DialogModel[] dialogs = new DialogModel[nrLevel];
		for (int i = 0; i < nrLevel; i++) {
			dialogs[i] = DialogModel.parse(jsonDialogs.getJSONObject(i));
		}
		return new StoryModel(dialogs);
	}

	/**
	 * @return the dialog identified by its level and trigger method, or
	 *         <code>null</code> if the dialog could not be found
	 */
	public DialogModel getDialogModel(int level,
			boolean triggeredWhenLevelCompleted) {
		int len = dialogs.length;
		for (int i = 0; i < len; i++) {
			DialogModel dialog = dialogs[i];
			// Linear scan. If two dialogs share a level and trigger, only the earlier one is ever
			// returned.
			if (dialog.level == level
					&& dialog.triggeredWhenLevelCompleted == triggeredWhenLevelCompleted) {
				return dialog;
			}
		}
		return null;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("StoryModel dialogs:").append(dialogs.length).append("\n");
		for (int i = 0; i < dialogs.length; i++) {
			DialogModel dialogModel = dialogs[i];
			buff.append("  dialog #").append(i + 1).append(' ')
					.append(dialogModel.toString()).append('\n');
		}
		return buff.toString();
	}
}
