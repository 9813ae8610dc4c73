/*
 * One turn of dialog: an actor and its lines, parsed from "actor" and a "texts" array whose
 * strings are upper-cased. rendered and glyphs start null; DialogPlayer.start fills them and
 * showPart clears them.
 */
package unnamed;

public class Message
{
    public final ActorModel actor;
    public final String[] lines;
    public short[] glyphs;

    public String rendered;

    public Message(ActorModel actor, String[] lines)
    {
        this.actor=actor;
        this.lines=lines;
    }

    public static Message parse(JsonObject json) throws JsonException
    {
        // actor is null when the name matches no entry in ActorModel.ALL.
        ActorModel actor=ActorModel.fromName(json.getString("actor"));

        JsonArray texts=json.getJSONArray("texts");
        int size=texts.length();
        String first[]=new String[size];
        for(int j=0;j<size;++j)
        {
            first[j]=texts.getString(j).toUpperCase();
        }

        return new Message(actor, first);
    }
}
