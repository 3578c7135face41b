package lt.tv.Memory;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A named long value, stored one row per unique name.
 */
public class SQLLongEntry extends SQLEntry {
  // property name
  public String name = null;
  // property value
  public long value = 0;

  // default constructor
  public SQLLongEntry() { }

  // set global variables
  public SQLLongEntry(String name, long value) {
    this.name = name;
    this.value = value;
  }

  // should return unique column
  @Override
  protected Column getUniqueColumn() {
    return new Column("name", name, TYPE_TEXT_UNIQUE);
  }
  
  // should return columns
  @Override
  protected void getColumns(ArrayList<Column> column) {
    column.add(new Column("name", name, TYPE_TEXT_UNIQUE));
    // Stored as decimal text bound into an INTEGER column.
    column.add(new Column("value", String.valueOf(value), TYPE_INTEGER));
  }

  // used for loading data from database
  @Override
  protected SQLEntry create(ArrayList<Column> column) {
    SQLLongEntry entry = new SQLLongEntry();
    entry.load(column);
    return entry;
  }

  // used for loading data from database
  @Override
  protected void load(ArrayList<Column> column) {
    // Index 0 is _ID; name and value follow getColumns order.
    name = column.get(1).value;
    value = Long.parseLong(column.get(2).value);
  }

  // used for printing stored data
  @Override
  public String toString() {
    // Prints name and value, e.g. "count=42".
    return String.format(new Locale("UTF-8"), "%s=%d", name, value);
  }
}
