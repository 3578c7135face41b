package lt.tv.Memory;

import java.util.ArrayList;
import java.util.Locale;

// cached file entry stored in database
public class SQLFileEntry extends SQLEntry {
  // name of the file
  public String filePath = null;
  // milliseconds, until when file is valid
  public long validUntil = 0;
  // file size in bytes
  public int size = 0;

  // default constructor
  public SQLFileEntry() { };

  // set global variables
  public SQLFileEntry(String fileName, long validUntil, int size) {
    this.filePath = fileName;
    this.validUntil = validUntil;
    this.size = size;
  }

  // should return columns
  @Override
  protected void getColumns(ArrayList<Column> column) {
    column.add(new Column("file_name", filePath, TYPE_TEXT_UNIQUE));
    column.add(new Column("valid_until", String.valueOf(validUntil), TYPE_INTEGER));
    column.add(new Column("size", String.valueOf(size), TYPE_INTEGER));
  }

  // should return unique column
  @Override
  protected Column getUniqueColumn() {
    return new Column("file_name", filePath, TYPE_TEXT_UNIQUE);
  }
  
  // used for loading data from database
  @Override
  protected SQLEntry create(ArrayList<Column> column) {
    SQLFileEntry entry = new SQLFileEntry();
    entry.load(column);
    return entry;
  }

  // used for loading data from database
  @Override
  protected void load(ArrayList<Column> column) {
    // Index 0 is _ID; indexes 1 to 3 follow getColumns order.
    filePath = column.get(1).value;
    // Throws NumberFormatException if the stored text is not a number.
    validUntil = Long.parseLong(column.get(2).value);
    size = Integer.parseInt(column.get(3).value);
  }

  // used for printing stored data
  @Override
  public String toString() {
    // A locale built from "UTF-8" has no special meaning; it only affects number formatting.
    return String.format(new Locale("UTF-8"), "%s, %d ms, %d bytes",
        filePath, validUntil, size);
  }
}
