/*
 * Holds every LevelDialog parsed from a JSON document whose root has a "dialogs" array. load
 * parses the entries in array order, and an exception from any entry aborts the whole load. find
 * scans linearly and returns the first dialog whose level and completion flag both match, or null.
 */
package unnamed;

public class Dialogs
{
    private final LevelDialog[] dialogs;

    public Dialogs(LevelDialog[] dialogs)
    {
        this.dialogs=dialogs;
    }

    public static Dialogs load(String sample) throws JsonException
    {
        JsonObject root=new JsonObject(sample);
        JsonArray dialogsJson=root.getJSONArray("dialogs");
        int size=dialogsJson.length();
        LevelDialog[] dialogs=new LevelDialog[size];

        for(int i=0;i<size;++i)
        {
            JsonObject dialogJson=dialogsJson.getJSONObject(i);
            LevelDialog dialog=LevelDialog.parse(dialogJson);
            dialogs[i]=dialog;
        }

        return new Dialogs(dialogs);
    }

    public LevelDialog find(int levelNumber, boolean is)
    {
        for(int i=0,l=dialogs.length;i<l;++i)
        {
            LevelDialog d=dialogs[i];
            if(d.level==levelNumber&&d.showWhenComplete==is)
            {
                return d;
            }
        }
        return null;
    }

}
