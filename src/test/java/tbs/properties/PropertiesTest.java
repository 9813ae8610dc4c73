/*
 * Saves Properties to slot 2 of an in-memory DataPersistence and reads them back into a fresh
 * object. This covers an int above 16 bits, a negative value under a high key, a boolean, an unset
 * key and the format version.
 */
package tbs.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import jg.Oracle;
import jg.platform.DataPersistence;
import jg.platform.DataPersistenceIO;

import org.junit.Test;

public class PropertiesTest
{
    /** Slots kept in memory. */
    static class Slots implements DataPersistence
    {
        final Map<Integer, byte[]> slots = new HashMap<>();
        /**
         * Keeps the array it is given and always reports success. Loading an unsaved slot gets
         * null from the map.
         */
        public boolean saveSlot(int id, byte[] array) { slots.put(id, array); return true; }
        public byte[] loadSlot(int id) { return slots.get(id); }
        public boolean deleteSlot(int id) { return slots.remove(id) != null; }
        public DataPersistenceIO getIO() { return null; }
        public void setIO(DataPersistenceIO io) { }
        public boolean saveSharedSlot(String packageName, int id, byte[] array) { return true; }
    }

    @Test
    public void savedValuesReadBack()
    {
        Oracle.setDataPersistence(new Slots());
        Properties saved = new Properties();
        saved.setIntProperty(3, 70000);
        saved.setIntProperty(300, -5);
        saved.setBoolProperty(7, true);
        assertTrue(saved.save(2));

        Properties read = new Properties();
        // Slot 1 was never saved, so this load fails.
        assertFalse(read.load(1));
        assertTrue(read.load(2));
        assertEquals(70000, read.getIntProperty(3));
        assertEquals(-5, read.getIntProperty(300));
        assertTrue(read.getBoolProperty(7));
        // Key 4 was never set, and an unset int reads back as -1.
        assertEquals(-1, read.getIntProperty(4));
        assertEquals(Properties.formatVersion, read.getVersionNumber());
    }
}
