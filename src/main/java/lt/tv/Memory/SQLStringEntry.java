package lt.tv.Memory;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A named text value, stored one row per unique name.
 */
public class SQLStringEntry extends SQLEntry {
  // property name
  public String name = null;
  // property value
  public String value = null;

  // default constructor
  public SQLStringEntry() { }

  // set global variables
  public SQLStringEntry(String name, String value) {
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
    // A null value is bound as the text "null" on save, so it loads back as that text, not as
    // null.
    column.add(new Column("value", value, TYPE_TEXT));
  }

  // used for loading data from database
  @Override
  protected SQLEntry create(ArrayList<Column> column) {
    SQLStringEntry entry = new SQLStringEntry();
    entry.load(column);
    return entry;
  }

  // used for loading data from database
  @Override
  protected void load(ArrayList<Column> column) {
    // Index 0 is _ID; name and value follow getColumns order.
    name = column.get(1).value;
    value = column.get(2).value;
  }

  // used for printing stored data
  @Override
  public String toString() {
    // Prints name and value, e.g. "key=text".
    return String.format(new Locale("UTF-8"), "%s=%s", name, value);
  }
}
