/*
 * Pairs a user id and name with a GameStat and prints all three as one line.
 */
package dante.io;

public class UserStat {
	public String userId = "";
	public String userName = "";
	public GameStat gameStat = new GameStat();
	
	public String toString() {
		return "User=[di:"+userId+",dn:"+userName+"] "+gameStat;
	}
}
