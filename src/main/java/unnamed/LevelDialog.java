/*
 * One scripted conversation, tied to a level number and to whether it plays after that level is
 * completed. parse reads "level", "displayed-when-level-completed" and the "messages" array,
 * converting each entry with Message.parse in order.
 */
package unnamed;

public class LevelDialog
{
    public final int level;
    public final boolean showWhenComplete;
    public final Message[] messages;

    public LevelDialog(int level, boolean showWhenA, Message[] messages)
    {
        this.level=level;
        this.showWhenComplete=showWhenA;
        this.messages=messages;
    }

    public static LevelDialog parse(JsonObject json) throws JsonException
    {
        int level=json.getInt("level");
        boolean showWhenA=json.getBoolean("displayed-when-level-completed");
        JsonArray msgs=json.getJSONArray("messages");
        int size=msgs.length();
        Message[] messages=new Message[size];
        for(int i=0;i<size;++i)
        {
            messages[i]=Message.parse(msgs.getJSONObject(i));
        }
        return new LevelDialog(level, showWhenA, messages);
    }

}
