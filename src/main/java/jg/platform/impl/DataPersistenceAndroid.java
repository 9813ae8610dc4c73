/*
 * Stores save slots on Android as files named JgDataPersistence plus the slot number in the
 * database context, and shared slots as Base16 strings in a package's SharedPreferences. loadSlot
 * reads a whole file into memory; saveSlot replaces it, and a null array deletes it, which
 * deleteSlot relies on. The IO object is only held for callers to get and set.
 */
package jg.platform.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.evsazo.android.AndroidBridgeActivity;
import com.evsazo.android.AndroidConfiguration;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jg.io.Base16;
import jg.platform.DataPersistence;
import jg.platform.DataPersistenceIO;

public class DataPersistenceAndroid implements DataPersistence {
	private DataPersistenceIO io;

	public DataPersistenceAndroid() {

	}

	@Override
	public DataPersistenceIO getIO() {
		return io;
	}

	@Override
	public void setIO(DataPersistenceIO io) {
		this.io = io;
	}

	@Override
	public boolean deleteSlot(int id) {
		return saveSlot(id, null);
	}

	@Override
	public byte[] loadSlot(int id) {
		final String name;
		final FileInputStream stream;

		byte[] data;
		int index;
		int streamSize;

		name = "JgDataPersistence" + id;
		data = null;
		try {
			final BufferedInputStream reader;
			final ByteArrayOutputStream buffer;

			stream = AndroidConfiguration.getDatabaseContext().openFileInput(name);
			// available() only sizes the buffers, with 1024 as the floor; the loop reads to end of
			// stream whatever it reports.
			streamSize = stream.available();
			reader = new BufferedInputStream(
					stream,
					Math.max(streamSize, 1024));
			buffer = new ByteArrayOutputStream(
					streamSize > 0 ? streamSize : 1024);
			try {
				while (0 <= (index = reader.read())) {
					buffer.write(index);
				}
				// A read error inside the loop leaves data null, the same result as a missing
				// file.
				data = buffer.toByteArray();
			} catch (final Exception ignore) {
			}

			reader.close();
		} catch (final Exception ignore) {
			// Any failure, including a slot that was never saved, returns null.
			data = null;
		}

		return data;
	}

	@Override
	public boolean saveSlot(int id, byte[] array) {
		final String name;
		final FileOutputStream stream;
		final Context context;

		boolean result;

		result = true;
		name = "JgDataPersistence" + id;
		context = AndroidConfiguration.getDatabaseContext();
		if (array != null) {
			try {
				// Mode 0 is Context.MODE_PRIVATE, so each save replaces the whole file.
				stream = context.openFileOutput(name, 0);

				try {
					stream.write(array);
				} catch (final Exception ignore) {
					result = false;
				}

				// close runs even after a failed write; a failing close also makes the result
				// false.
				stream.close();
			} catch (final Exception ignore) {
				result = false;
			}
		} else {
			// deleteFile returns false when no such file exists, so deleting an empty slot reports
			// failure.
			result = context.deleteFile(name);
		}
		
		return result;
	}

	@Override
	public boolean saveSharedSlot(String packageName, int slot, byte[] data) {
		final SharedPreferences prefs;
		final SharedPreferences.Editor editor;
		final String prefName = "DataPersistenceShared";
		String hex;
		boolean hasSucceeded = false;
		try {

			prefs = getPackageContext(packageName).getSharedPreferences(prefName, Context.MODE_PRIVATE);
			editor = prefs.edit();
			hex = Base16.encode(data);
			String key = Integer.toString(slot);
			
			if(data == null)
				editor.remove(key);
			else
				editor.putString(key, hex);
			// hasSucceeded is set only once commit returns; any exception before that, such as an
			// unknown package name, leaves it false.
			editor.commit();
			hasSucceeded = true;

		} catch (final Exception ex) {
			ex.printStackTrace();
			
		}
		return hasSucceeded;
	}
	/**
	 * Returns the activity itself when packageName is null or names the running package; otherwise
	 * a context for the named package, which throws NameNotFoundException if that package is not
	 * installed.
	 */
	private Context getPackageContext(final String packageName) throws PackageManager.NameNotFoundException {
		Context result;
		final AndroidBridgeActivity activity;

		activity = AndroidConfiguration.getActivity();
		// Use the context of another package when one is named.
		if (packageName != null && activity.getPackageName().equals(packageName) == false) {
			result = activity.createPackageContext(packageName, 0);

			System.err.println("changing context packageName from activity:"
					+ activity.getPackageName()
					+ ", to: " + result.getPackageName());
		} else {
			result = activity;
		}

		return result;
	}
}
