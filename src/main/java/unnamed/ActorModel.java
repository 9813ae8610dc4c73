/*
 * A fixed table of the six actors that dialog messages can name, each pairing an upper-case name
 * and a hero flag with two resource ids and a column and row count. fromName upper-cases its
 * argument and scans ALL in order, returning the first exact match or null.
 */
package unnamed;

public class ActorModel
{
    public static final ActorModel[] ALL={new ActorModel("DANTE", true, 1179, 1102, 1, 0), new ActorModel("VIRGIL", false, 1183, 1106, 1, 0), new ActorModel("CERBERUS", false, 1178, 1101, 1, 0), new ActorModel("MEDUSA", false, 1181, 1104, 1, 0), new ActorModel("MINOTAUR", false, 1182, 1105, 1, 0), new ActorModel("LUCIFER", false, 1180, 1103, 1, 0),};

    public final String name;
    public final boolean hero;
    public final int imageId;
    public final int dataId;
    public final int columns;
    public final int rows;

    public ActorModel(String name, boolean hero, int imageId, int dataId, int columns, int rows)
    {
        this.name=name;
        this.hero=hero;
        this.imageId=imageId;
        this.dataId=dataId;
        this.columns=columns;
        this.rows=rows;
    }

    /**
     * The stored names are already upper case, so upper-casing only the argument makes the lookup
     * case-insensitive; a null argument throws from toUpperCase before the scan.
     */
    public static ActorModel fromName(String param)
    {
        param=param.toUpperCase();
        for(int i=0,l=ALL.length;i<l;++i)
        {
            ActorModel a=ALL[i];
            if(a.name.equals(param))
            {
                return a;
            }
        }
        return null;
    }


}
