/*
 * Holds a list of level records and prints them after a fixed game header.
 */
package dante.io;

import java.util.Vector;

public class GameStat {
	public Vector levels = new Vector();
	
	public String toString() {
		return "Game=[v:0,cg:false,dc:0,lr:0,tp:0,tr:0] "+levels.size()+"Level(s):"+levels;
	}
}
