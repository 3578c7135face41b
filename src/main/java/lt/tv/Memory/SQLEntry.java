package lt.tv.Memory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

import lt.tv.Utils.Log;

/**
 * Column order matters: _ID is always column 0, so subclasses read their own fields from index 1
 * in getColumns order.
 */
public abstract class SQLEntry implements BaseColumns {
  // column types
  public static final String TYPE_INTEGER_PRIMARY_AUTOINCREMENT = " INTEGER PRIMARY KEY AUTOINCREMENT";
  public static final String TYPE_INTEGER = " INTEGER";
  public static final String TYPE_INTEGER_UNIQUE = " INTEGER UNIQUE";
  public static final String TYPE_TEXT = " TEXT";
  public static final String TYPE_TEXT_UNIQUE = " TEXT UNIQUE";
  public static final String TYPE_REAL = " REAL";
  
  // SQL entry column storage
  public class Column {
    // column name
    public String name;
    // column value
    public String value;
    // column type
    public String type;

    // Set local variables
    public Column(String name, String value, String type) {
      this.name = name;
      this.value = value;
      this.type = type;
    }
  }

  // create table, based on fields
  public boolean create(SQLiteDatabase db) {
    ArrayList<Column> columns = new ArrayList<Column>();
    // _ID goes first, so rows read back with SELECT * have the id at index 0.
    columns.add(new Column(_ID, null, TYPE_INTEGER_PRIMARY_AUTOINCREMENT));
    getColumns(columns);
    // string builder for SQL query
    StringBuilder query = new StringBuilder();
    // The table name is quoted because it is a full class name containing dots.
    query.append("CREATE TABLE '").append(getClass().getName()).append("' (");

    // create SQL query
    final int columnCount = columns.size();
    for (int i = 0; i < columnCount; i++) {
      Column column = columns.get(i);
      query.append(column.name).append(column.type);
      if (i + 1 != columnCount)
        query.append(", ");
    }
    query.append(")");

    // perform SQL query
    try {
      db.execSQL(query.toString());
    } catch (android.database.SQLException e) {
      // print error
      Log.w("Unable to create database. Error: %s", e.toString());
      return false;
    }
    return true;
  }
  
  // load all entries from SQLDatabase as array list
  @SuppressWarnings("unchecked")
  public <T extends SQLEntry> ArrayList<T> loadAll(SQLiteDatabase db) {
    Cursor cursor;
    ArrayList<T> result = new ArrayList<T>();
    // create SQL query for selecting entries
    StringBuilder query = new StringBuilder();
    query.append("SELECT * FROM").append(" '").append(getClass().getName()).append("'");
    // perform SQL query
    try {
      // Null is returned when the query fails, so the cursor is only used after the catch returns.
      cursor = db.rawQuery(query.toString(), null);
    } catch (android.database.SQLException e) {
      // print error
      Log.w("Unable to select data from database. Error: %s", e.toString());
      return result;
    }

    // check if there are any entries in database
    if (cursor.getCount() == 0) {
      // close cursor
      cursor.close();
      // return empty list
      return result;
    } else {
      ArrayList<Column> columns = new ArrayList<Column>();
      // read whole cursor to storage
      while (cursor.moveToNext()) {
        // All columns including _ID are passed; create relies on their positions, not their names.
        for (int i = 0; i < cursor.getColumnCount(); i++)
          columns.add(new Column(cursor.getColumnName(i), cursor.getString(i), null));
        // add new entry to result set
        result.add((T) create(columns));
        // The same list is reused for every row, so create must copy values out rather than keep
        // the list.
        columns.clear();
      }
      // close cursor
      cursor.close();
    }
    return result;
  }
  
  // load one entry
  public boolean load(SQLiteDatabase db, String whereQuery) {
    Cursor cursor;
    String[] args = null;
    // create SQL query for selecting entries
    StringBuilder query = new StringBuilder();
    query.append("SELECT * FROM").append(" '").append(getClass().getName())
        .append("' WHERE ");
    // A non-empty whereQuery is appended as raw SQL with no arguments; otherwise the unique column
    // is matched with a bound value.
    if (whereQuery != null && whereQuery.length() != 0)
      query.append(whereQuery);
    else {
      Column uniqueColumn = getUniqueColumn();
      query.append(uniqueColumn.name).append("=?");
      // A null unique value becomes the text "null", so it matches only a row storing that text.
      args = new String[] { String.valueOf(uniqueColumn.value) };
    }
    // perform SQL query
    try {
      cursor = db.rawQuery(query.toString(), args);
    } catch (android.database.SQLException e) {
      // print error
      Log.w("Unable to select data from database. Error: %s", e.toString());
      return false;
    }

    // check if there are any entries in database
    if (cursor.getCount() == 0) {
      // close cursor
      cursor.close();
      return false;
    } else {
      ArrayList<Column> columns = new ArrayList<Column>();
      // read only first entry from cursor
      cursor.moveToNext();
      for (int i = 0; i < cursor.getColumnCount(); i++)
        columns.add(new Column(cursor.getColumnName(i), cursor.getString(i), null));
      // close cursor
      cursor.close();
      // set column
      load(columns);
      return true;
    }
  }

  // save data to database
  public boolean save(SQLiteDatabase db) {
    ArrayList<Column> columns = new ArrayList<Column>();
    // get columns
    getColumns(columns);
    Cursor cursor;
    
    // get unique column for selecting existing rows
    Column uniqueColumn = getUniqueColumn();
    // Used both to look the row up and as the WHERE value of an update, so the row is matched by
    // its current unique value.
    String uniqueValue = String.valueOf(uniqueColumn.value);
    
    // create SQL query for selecting entries
    StringBuilder query = new StringBuilder();
    query.append("SELECT 1 FROM").append(" '").append(getClass().getName()).append("' WHERE ")
        .append(uniqueColumn.name).append("=?");
    // perform SQL query
    try {
      cursor = db.rawQuery(query.toString(), new String[] { uniqueValue });
    } catch (android.database.SQLException e) {
      // print error
      Log.w("Unable to select data from database. Error: %s", e.toString());
      return false;
    }

    // check if there are any entries in database
    boolean update = false;
    // Saving is an upsert: an existing row with the same unique value is updated, otherwise a new
    // row is inserted.
    if (cursor.getCount() > 0)
      update = true;
    // close cursor
    cursor.close();
    
    // clear query buffer
    query.setLength(0);
    final int columnCount = columns.size();
    
    // check if we should update or insert values
    if (update) {
      // One extra slot holds the WHERE value after all SET values.
      Object[] args = new Object[columnCount + 1];
      query.append("UPDATE").append(" '").append(getClass().getName()).append("' SET ");
      // create SQL query
      for (int i = 0; i < columnCount; i++) {
        Column column = columns.get(i);
        query.append(column.name).append(" = ?");
        // Every value, including numbers and null, is bound as text; a null value is stored as the
        // text "null".
        args[i] = String.valueOf(column.value);
        if (i + 1 != columnCount)
          query.append(", ");
      }
      query.append(" WHERE ").append(uniqueColumn.name)
          .append(" = ?");
      args[columnCount] = uniqueValue;
      // perform SQL query
      try {
        db.execSQL(query.toString(), args);
      } catch (android.database.SQLException e) {
        // print error
        Log.w("Unable to update data in database. Error: %s", e.toString());
        return false;
      }
    } else {
      // _ID is left out so the database assigns it.
      Object[] args = new Object[columnCount];
      query.append("INSERT INTO").append(" '").append(getClass().getName()).append("' (");
      // create SQL query
      for (int i = 0; i < columnCount; i++) {
        Column column = columns.get(i);
        query.append(column.name);
        if (i + 1 != columnCount)
          query.append(", ");
      }
      query.append(") VALUES (");
      for (int i = 0; i < columnCount; i++) {
        Column column = columns.get(i);
        query.append("?");
        args[i] = String.valueOf(column.value);
        if (i + 1 != columnCount)
          query.append(", ");
        else
          query.append(")");
      }
      // perform SQL query
      try {
        db.execSQL(query.toString(), args);
      } catch (android.database.SQLException e) {
        // print error
        Log.w("Unable to insert data into database. Error: %s", e.toString());
        return false;
      }
    }
    return true;
  }

  // delete data from database
  public boolean delete(SQLiteDatabase db) {
    // get unique column
    Column uniqueColumn = getUniqueColumn();
    // return true, if deleted one or more rows
    return db.delete("'" + getClass().getName() + "'",
        String.format("%s = ?", uniqueColumn.name),
        new String[] { String.valueOf(uniqueColumn.value) }) > 0;
  }
  
  // used for loading data from database
  protected abstract SQLEntry create(ArrayList<Column> column);
  // used for loading data from database
  protected abstract void load(ArrayList<Column> column);
  // should return columns
  protected abstract void getColumns(ArrayList<Column> column);  
  // should return unique column
  protected abstract Column getUniqueColumn();
}
