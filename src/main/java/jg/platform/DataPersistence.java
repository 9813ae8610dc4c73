/*
 * Declares the storage of numbered save slots as byte arrays, plus one shared slot keyed by
 * package name.
 */
package jg.platform;

/**
 * Game data saving mechanics.
 * 
 */
public interface DataPersistence {
	boolean saveSlot(int id, byte[] array);

	byte[] loadSlot(int id);

	boolean deleteSlot(int id);

	DataPersistenceIO getIO();

	void setIO(DataPersistenceIO io);

	boolean saveSharedSlot(String packageName, int id, byte[] array);
}
