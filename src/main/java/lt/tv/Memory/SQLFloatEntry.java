package lt.tv.Memory;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A named float value, stored one row per unique name.
 */
public class SQLFloatEntry extends SQLEntry {
  // property name
  public String name = null;
  // property value
  public float value = 0;

  // default constructor
  public SQLFloatEntry() { }

  // set global variables
  public SQLFloatEntry(String name, float value) {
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
    // Stored as the decimal text of the float, which round-trips through parseFloat.
    column.add(new Column("value", String.valueOf(value), TYPE_REAL));
  }

  // used for loading data from database
  @Override
  protected SQLEntry create(ArrayList<Column> column) {
    SQLFloatEntry entry = new SQLFloatEntry();
    entry.load(column);
    return entry;
  }

  // used for loading data from database
  @Override
  protected void load(ArrayList<Column> column) {
    // Index 0 is _ID; name and value follow getColumns order.
    name = column.get(1).value;
    value = Float.parseFloat(column.get(2).value);
  }

  // used for printing stored data
  @Override
  public String toString() {
    // %f prints six decimal places, e.g. 1.5 becomes 1.500000.
    return String.format(new Locale("UTF-8"), "%s=%f", name, value);
  }
}
