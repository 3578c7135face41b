/*
 * Checks that saveEntry inserts a row for a new file path and updates the existing row when the
 * path is already stored.
 */
package lt.tv.Memory;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import lt.tv.AppTest;

public class SQLEntryTest extends AppTest {
	@Test
	public void saveInsertsARowAndThenUpdatesTheRowWithTheSameUniqueValue() {
		SQLDatabase db = SQLDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.saveEntry(new SQLFileEntry("a", 1, 10));
		db.saveEntry(new SQLFileEntry("b", 2, 20));
		// Same path as the first: its expiry and size become 3 and 30, and there are still only
		// two rows.
		db.saveEntry(new SQLFileEntry("a", 3, 30));
		ArrayList<SQLFileEntry> rows = db.loadEntries(new SQLFileEntry());
		assertEquals(2, rows.size());
		// The updated row keeps its first place in the loaded order.
		assertEquals("a", rows.get(0).filePath);
		assertEquals(3, rows.get(0).validUntil);
		assertEquals(30, rows.get(0).size);
		assertEquals("b", rows.get(1).filePath);
	}
}
