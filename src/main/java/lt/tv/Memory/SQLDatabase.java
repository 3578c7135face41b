package lt.tv.Memory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each SQLEntry subclass gets its own table, named after its full class name.
 */
public class SQLDatabase extends SQLiteOpenHelper {
  // singleton instance
  private static SQLDatabase db = null;
  // remembers which tables exist in database
  private HashMap<String, Boolean> tableMap = new HashMap<String, Boolean>();

  // Database constants
  public static final int DATABASE_VERSION = 1;
  public static final String DATABASE_NAME = "smart.db";

  private SQLDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Only the first caller's context is used; later calls return the same instance whatever context
   * they pass.
   */
  public static synchronized SQLDatabase getInstance(Context context) {
    if (db == null) {
      db = new SQLDatabase(context);
    }
    return db;
  }

  // Tables are created on demand, when entries are accessed
  @Override
  public void onCreate(SQLiteDatabase db) { }
  /**
   * With tables created on demand, a schema change in an entry class is not applied to an existing
   * table.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

  // simple check, if table exists in database
  public synchronized boolean tableExists(SQLEntry entry) {
    // get table name
    String clsName = entry.getClass().getName();
    // check, if entry exists in map
    if (tableMap.containsKey(clsName))
      // return status
      return tableMap.get(clsName);
    // perform global check
    else {
      // get table
      Cursor cursor = getReadableDatabase().rawQuery(String.format(
          "SELECT DISTINCT name FROM sqlite_master WHERE tbl_name = '%s'", clsName), null);
      // Both true and false results are cached per class name, so tables removed outside this
      // class are not noticed.
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          // close cursor
          cursor.close();
          // remember that table exists
          tableMap.put(clsName, true);
          // table exists
          return true;
        }
        cursor.close();
      }
    }
    // table does not exist
    tableMap.put(clsName, false);
    return false;
  }
  
  // check, if table exists in database
  public synchronized boolean checkTable(SQLEntry entry) {
    // create table, if it does not exist
    if (!tableExists(entry)) {
      // On success the cached false from tableExists is overwritten; on failure it stays false and
      // creation is retried next time.
      if (entry.create(getWritableDatabase())) {
        // remember that we created table successfully
        tableMap.put(entry.getClass().getName(), true);
        return true;
      } else
        return false;
    }
    return true;
  }

  // Saves one entry into table.
  // Returns true, if entry is saved successfully.
  public synchronized boolean saveEntry(SQLEntry entry)
  {
    // create table, if it does not exist
    if (!checkTable(entry))
      return false;
    // save entry
    return entry.save(getWritableDatabase());
  }

  // Loads all entries of the given type from database.
  public synchronized <T extends SQLEntry> ArrayList<T> loadEntries(T entry)
  {
    // Returned only when the table cannot be created.
    ArrayList<T> list = new ArrayList<T>();
    // create table, if it does not exist
    if (!checkTable(entry))
      return list;
    // load list
    return entry.loadAll(getReadableDatabase());
  }

  // load one entry
  public synchronized <T extends SQLEntry> boolean loadEntry(T entry, String whereQuery) {
    // create table, if it does not exist
    if (!checkTable(entry))
      return false;
    // load entry
    return entry.load(getReadableDatabase(), whereQuery);
  }

  // Deletes entries matching the where clause, or the entry by its unique column.
  // Returns true, if anything is deleted.
  public synchronized boolean deleteEntry(SQLEntry entry, String whereQuery)
  {
    // When whereQuery is given the table is deleted from directly, without using the entry's
    // unique column.
    if (checkTable(entry)) {
      if (whereQuery != null) {
        if (getWritableDatabase().delete("'" + entry.getClass().getName() + "'", whereQuery, null) > 0)
          return true;
      } else
        return entry.delete(getWritableDatabase());
    }
    return false;
  }
}
