/*
 * Checks MemoryManager's file copies: saveToFile writes bytes with an expiry, and loadFromFile
 * serves them while valid. An expired or deleted file yields null, and its entry leaves the
 * database.
 */
package lt.tv.Memory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import lt.tv.AppTest;

public class MemoryManagerTest extends AppTest {
	@Test
	public void aFileCopyIsReadWhileValidAndDroppedWhenExpiredOrItsFileIsGone() {
		Context context = RuntimeEnvironment.getApplication();
		// Gives the files directory free space before anything is saved.
		ShadowStatFs.registerStats(context.getFilesDir(), 1000, 1000, 1000);
		long now = System.currentTimeMillis();
		MemoryManager saved = new MemoryManager(context);
		saved.saveToFile("valid", new byte[] {1, 2}, now + 60000);
		saved.saveToFile("expired", new byte[] {3}, now - 1);
		saved.saveToFile("gone", new byte[] {4}, now + 60000);
		File expired = new File(context.getFilesDir(), "expired");
		// The file goes while its entry stays, so the manager must notice on reading.
		new File(context.getFilesDir(), "gone").delete();
		// An expired copy held in RAM is not served either.
		assertNull(saved.loadFromFile("expired"));

		// A new manager has nothing in RAM, so it reads the files.
		MemoryManager memory = new MemoryManager(context);
		// A new manager starts with nothing in RAM, so these reads exercise the files and their
		// entries.
		assertArrayEquals(new byte[] {1, 2}, memory.loadFromFile("valid"));
		assertNull(memory.loadFromFile("expired"));
		// Reading the expired copy also deletes its file.
		assertFalse(expired.exists());
		assertNull(memory.loadFromFile("gone"));
		// Only the valid entry remains after the two failed reads.
		assertEquals(1, memory.loadEntries(new SQLFileEntry()).size());
	}
}
