/*
 * Storage facade combining three layers. Named long, float and string settings go through the
 * SQLDatabase singleton as SQLEntry rows, and so does file metadata. Byte arrays are written to a
 * file under the app's internal files directory, falling back to the external one, and a
 * SQLFileEntry records the path, expiry and size. A RAMCache in front answers repeated loads, and
 * bitmaps live only in that RAM cache. saveToFile and loadFromFile are synchronized on the
 * instance, and onDestroy removes expired files and empties the RAM cache.
 */
package lt.tv.Memory;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import lt.tv.Interfaces.LifeCycle;
import lt.tv.Utils.Log;

public class MemoryManager implements LifeCycle {
	private Context context = null;
	/**
	 * Per-instance memory cache shared by the file and bitmap methods; emptied in onDestroy.
	 */
	private RAMCache ramCache = null;

	public MemoryManager(Context context) {
		this.context = context;

		ramCache = new RAMCache();
	}

	public void saveEntry(SQLEntry entry) {
		SQLDatabase.getInstance(context).saveEntry(entry);
	}

	public <T extends SQLEntry> ArrayList<T> loadEntries(T entry) {
		return SQLDatabase.getInstance(context).loadEntries(entry);
	}

	public <T extends SQLEntry> boolean loadEntry(T entry, String query) {
		return SQLDatabase.getInstance(context).loadEntry(entry, query);
	}

	public boolean deleteEntry(SQLEntry entry) {
		return SQLDatabase.getInstance(context).deleteEntry(entry, null);
	}

	public boolean deleteEntry(SQLEntry entry, String query) {
		return SQLDatabase.getInstance(context).deleteEntry(entry, query);
	}

	public long getLong(String name, long defaultValue) {
		// Loads every stored long row and returns the first whose name matches, else the default.
		ArrayList<SQLLongEntry> results = loadEntries(new SQLLongEntry());
		for (SQLLongEntry e : results) {
			if (name.equals(e.name)) {
				return e.value;
			}
		}
		return defaultValue;
	}

	public void setLong(String name, long value) {
		saveEntry(new SQLLongEntry(name, value));
	}

	public float getFloat(String name, float defaultValue){
		ArrayList<SQLFloatEntry> results = loadEntries(new SQLFloatEntry());
		for (SQLFloatEntry e : results) {
			if (name.equals(e.name)) {
				return e.value;
			}
		}
		return defaultValue;
	}

	public void setFloat(String name, float value){
		saveEntry(new SQLFloatEntry(name, value));
	}

	/**
	 * The default is placed in entry.value first, and whatever entry.value holds after loadEntry
	 * is returned.
	 */
	public String getString(String name, String defaultValue) {
		SQLStringEntry entry = new SQLStringEntry();
		entry.name = name;
		entry.value = defaultValue;
		// quotes are doubled so the name stays inside the SQL string literal
		loadEntry(entry, "name = '" + (name == null ? null : name.replace("'", "''")) + "'");
		return entry.value;
	}

	public void setString(String name, String value) {
		saveEntry(new SQLStringEntry(name, value));
	}

	public void removeString(String name) {
		// Stores an empty string under the name instead of deleting a row.
		setString(name, "");
	}

	public boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    // Only a fully mounted volume counts as writable; the readable check below also accepts
	    // read-only mounts.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	public boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Writes the bytes to storage and records their expiry. Failures are logged, never thrown, and
	 * a null name or byte array writes nothing.
	 */
	public synchronized void saveToFile(String name, byte[] bytes, long validUntil) {
		if (name == null) {
			Log.w("No name specified for method setBytes().");
			return;
		}
		
		String cacheName;
		try {
			// The file is named by the encoded name inside the files directory.
			cacheName = context.getFilesDir() + File.separator + URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.w("Unable to encode file name. Error: %s", e.toString());
			return;
		}
		
		if (bytes == null) {
			Log.w("No byte array specified for file \"%s\".", cacheName);
			return;
		} else {
			// The RAM entry is keyed by the internal path even if the file ends up on external
			// storage, and an entry already cached under that key is kept, not replaced.
			if (ramCache.get(cacheName, byte[].class) == null) { // nothing cached in RAM, cache
				ramCache.put(cacheName, new RAMCache.RAMObject(bytes, bytes.length, validUntil));
			}
		}
		
		File file = new File(cacheName);
		
		// get free space left on internal memory
		long availableSpace = 99999999999L;
		// If StatFs fails, availableSpace keeps its large starting value, so the write is still
		// tried.
		try {
			StatFs stat = new StatFs(context.getFilesDir().getPath());
			// Both factors are widened to long before multiplying; for example, 4096-byte blocks
			// times 1,000,000 free blocks is 4,096,000,000, beyond the int range.
			availableSpace = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
			Log.d("Available internal memory: %f MB.", availableSpace / 1024.0f / 1024.0f);
		} catch (IllegalArgumentException e) {
			Log.w("Unable to calculate free space on internal memory. Error: %s", e.toString());
		} catch (NoSuchMethodError e) {
			Log.w("Method not supported. Error: %s", e.toString());
		}
		
		// The test is strictly greater, so data exactly the size of the free space goes on to
		// external storage.
		if (availableSpace > bytes.length) { // try to save to internal memory if enough space
			try {
				file.createNewFile();
				BufferedOutputStream oStream = new BufferedOutputStream(new FileOutputStream(file));
				try {
					oStream.write(bytes);
				} finally {
					// Closed in finally so the stream is released even when write throws.
					oStream.close();
				}
				
				SQLFileEntry entry = new SQLFileEntry(cacheName, validUntil, bytes.length);
				saveEntry(entry);
				// Success here skips the external attempt; an IOException above falls through to
				// it.
				return;
			} catch (IOException e) {
				Log.w("Unable to create file with name \"%s\" on internal storage. Error: %s", cacheName, e.toString());
			}
		} else {
			Log.d("Unable to save file to internal memory due to insufficient available free space." +
				"Available internal memory: %f MB.", availableSpace / 1024.0f / 1024.0f);
		}
		
		// try to save to external memory if failed to save to internal memory
		if (!isExternalStorageWritable()) {
			Log.w("Unable to access external memory.");
			return;
		}
		
		try {
			// Same encoded name, now under the external files directory.
			cacheName = context.getExternalFilesDir(null) + File.separator + URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.w("Unable to encode file name. Error: %s", e.toString());
			return;
		}
		
		file = new File(cacheName);
		
		// get free space left on external memory
		availableSpace = 99999999999L;
		try {
			StatFs stat = new StatFs(context.getExternalFilesDir(null).getPath());
			availableSpace = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
			Log.d("Available external memory: %f MB.", availableSpace / 1024.0f / 1024.0f);
		} catch (IllegalArgumentException e) {
			Log.w("Unable to calculate free space on external memory. Error: %s", e.toString());
		} catch (NoSuchMethodError e) {
			Log.w("Method not supported. Error: %s", e.toString());
		}
		
		// Same space test and write as the internal branch, without the early return because
		// nothing follows.
		if (availableSpace > bytes.length) { // try to save to external memory if enough space
			try {
				file.createNewFile();
				BufferedOutputStream oStream = new BufferedOutputStream(new FileOutputStream(file));
				try {
					oStream.write(bytes);
				} finally {
					oStream.close();
				}

				SQLFileEntry entry = new SQLFileEntry(cacheName, validUntil, bytes.length);
				saveEntry(entry);
			} catch (IOException e) {
				Log.w("Unable to create file with name \"%s\" on external storage. Error: %s", cacheName, e.toString());
			}
		} else {
			Log.d("Unable to save file to external memory due to insufficient available free space." +
				"Available external memory: %f MB.", availableSpace / 1024.0f / 1024.0f);
		}
	}

	/**
	 * Looks in the RAM cache, then internal storage, then external storage, and returns the first
	 * unexpired copy, or null.
	 */
	public synchronized byte[] loadFromFile(String name) {
		if (name == null) {
			Log.w("No name specified for method getBytes().");
			return null;
		}
		
		String cacheName;
		try { // try to find file in internal memory
			cacheName = context.getFilesDir() + File.separator + URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.w("Unable to encode file name. Error: %s", e.toString());
			return null;
		}
		
		RAMCache.RAMObject object = ramCache.get(cacheName, byte[].class);
		// A RAM hit needs a payload whose validUntil is at or after the current time.
		if ((object != null) && (object.object != null) && (object.validUntil >= System.currentTimeMillis())) { // return valid data found from RAM cache
			byte[] result = (byte[])object.object;
			Log.d("Returning byte array from RAM cache.");
			return result;
		} else {
			
			SQLFileEntry entry = new SQLFileEntry();
			// One entry object is reused for both the internal and the external lookup.
			if (loadEntry(entry, "file_name = '" + cacheName + "'")) { // file metadata had an entry in database
				File file = new File(cacheName);
				if (file.exists()) { // found the file, return if still valid, update cache, or delete if found invalid
					// Expired: the row and the file are removed, and the search continues on
					// external storage.
					if (entry.validUntil < System.currentTimeMillis()) {
						deleteEntry(entry);
						file.delete();
					} else {
						try {
							BufferedInputStream iStream = new BufferedInputStream(new FileInputStream(file));
							// The buffer is sized from the file length and filled by a single read
							// call.
							byte[] result = new byte[(int)file.length()]; 
							try {
								iStream.read(result, 0, result.length); 
							} finally {
								iStream.close();
							}
							// Refills the RAM cache so a later call can be answered from memory.
							ramCache.put(cacheName, new RAMCache.RAMObject(result, result.length, entry.validUntil));
							
							Log.d("Returning byte array from internal memory cache.");
							return result;
						} catch (FileNotFoundException e) {
							Log.w("Unable to read from file \"%s\". Error: %s", cacheName, e.toString());
						} catch (IOException e) {
							Log.w("Unable to read from file \"%s\". Error: %s", cacheName, e.toString());
						}
					}
				} else {
					// A row whose file is gone is dropped.
					deleteEntry(entry);
				}
			}
			
			// try to find file in external memory
			try {
				cacheName = context.getExternalFilesDir(null) + File.separator + URLEncoder.encode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.w("Unable to encode file name. Error: %s", e.toString());
				return null;
			}
			
			if (loadEntry(entry, "file_name = '" + cacheName + "'")) { // file metadata had an entry in database
				File file = new File(cacheName);
				if (file.exists()) { // found the file in external memory, return if still valid, update cache,
									//	 or delete if found invalid
					if (entry.validUntil < System.currentTimeMillis()) {
						deleteEntry(entry);
						file.delete();
					} else {
						try {
							BufferedInputStream iStream = new BufferedInputStream(new FileInputStream(file));
							byte[] result = new byte[(int)file.length()]; 
							try {
								iStream.read(result, 0, result.length); 
							} finally {
								iStream.close();
							}
							ramCache.put(cacheName, new RAMCache.RAMObject(result, result.length, entry.validUntil));
							Log.d("Returning byte array from external memory cache.");
							return result;
						} catch (FileNotFoundException e) {
							Log.w("Unable to read from file \"%s\". Error: %s", cacheName, e.toString());
						} catch (IOException e) {
							Log.w("Unable to read from file \"%s\". Error: %s", cacheName, e.toString());
						}
					}
				} else {
					deleteEntry(entry);
				}
			}
			// Reached when neither location yields readable, unexpired data.
			return null;
		}
	}

	/**
	 * Removes expired files listed in the database. The limit is inclusive, so a file whose
	 * validUntil equals the current time is removed here.
	 */
	public void clearFiles() {
		ArrayList<SQLFileEntry> results = loadEntries(new SQLFileEntry());
		if (results != null) {
			long currentTime = System.currentTimeMillis();
			for (SQLFileEntry e : results) {
				if (e.validUntil <= currentTime) {
					File f = new File(e.filePath);
					if (f.isFile()) {
						Log.d("Deleting file \"%s\".", e.filePath);
						f.delete();
					}
					// The row is deleted only once the file is gone, so a failed delete leaves the
					// row for a later pass. A path that is a directory is not deleted and keeps
					// its row.
					if (!f.exists()) {
						deleteEntry(e);
					}
				}
			}
		}
	}
	
	// this removes all files from internal and external memory modified before deleteBeforeMS time ago
	public void clearFiles(long deleteBeforeMS) {
		// For example, a current time of 10,000,000 and deleteBeforeMS of 3,600,000 give a
		// threshold of 6,400,000, and anything last modified earlier is removed. Database rows are
		// not touched; loadFromFile drops a row once it finds its file gone.
		long deletionThreshold = System.currentTimeMillis() - deleteBeforeMS;
		Log.d("Cleaning internal memory.");
		deleteFile(context.getFilesDir(), deletionThreshold);
		Log.d("Cleaning external memory.");
		deleteFile(context.getExternalFilesDir(null), deletionThreshold);
	}
	
	private void deleteFile(File f, long deletionThreshold) {
		// No directory, as when external storage is unavailable: nothing to delete.
		if (f == null) return;
		// Files older than the threshold are deleted. Directories are walked depth-first and
		// removed only if they are empty afterwards and are themselves older; this can include the
		// starting directory.
		if (!f.isDirectory()) {
			if (f.lastModified() < deletionThreshold) {
				Log.d("Deleting file \"%s\".", f.getName());
				f.delete();
			}
		} else {
			for (String s: f.list()) {
				deleteFile(new File(f, s), deletionThreshold);
			}
			if (f.list().length == 0) {
				if (f.lastModified() < deletionThreshold) {
					Log.d("Deleting directory \"%s\".", f.getName());
					f.delete();
				}
			}
		}
	}

	public void saveBitmapToCache(String name, Bitmap bitmap, long validUntil) { // saving Bitmaps is not persistent
		if (name == null) {
			Log.w("No name specified for method setBitmap().");
			return;
		}
		
		if (bitmap == null) {
			Log.w("No Bitmap specified for name \"%s\".", name);
			return;
		}

		// The size estimate is bytes per row times rows; for example, 400 bytes per row and 50
		// rows gives 20,000. The key is the raw name, not a file path.
		ramCache.put(name, new RAMCache.RAMObject(bitmap, bitmap.getRowBytes() * bitmap.getHeight(), validUntil));
	}
	
	public Bitmap loadBitmapFromCache(String name) {
		if (name == null) {
			Log.w("No name specified for method getBytes().");
			return null;
		}

		// No expiry check is made here, unlike loadFromFile.
		RAMCache.RAMObject object = ramCache.get(name, Bitmap.class);
		if ((object != null) && (object.object != null)) {
			Bitmap result = (Bitmap)object.object;
			Log.d("Returning Bitmap from RAM cache.");
			return result;
		}
		return null;
	}
	
	@Override
	public void onResume() {}

	@Override
	public void onPause() {}

	@Override
	public void onStop() {}

	@Override
	public void onSaveInstanceState(Bundle outState) {}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {}

	/**
	 * Deletes expired files and their rows, then drops everything held in RAM.
	 */
	@Override
	public void onDestroy() {
		clearFiles();
		ramCache.clear();
	}
}
