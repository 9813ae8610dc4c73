package jg.platform;

/**
 * Low-level data saving interface allowing exchanging bytes.
 * 
 */
public interface DataPersistenceIO {
	String exportToBase64();
}
