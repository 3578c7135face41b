/*
 * Checks the app's file cache end to end. A first start fetches guide lists and images and records
 * each file's expiry through MemoryManager. A restart with no network must then show the same rows
 * from those files and an error where a copy has expired. The tests read Home's tabs by the
 * fragment tag FragmentPagerAdapter gives them. They read the guide service's private static
 * session counter by reflection to tell whether a restart opened a new session.
 */
package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import lt.tv.Memory.MemoryManager;
import lt.tv.Memory.SQLFileEntry;
import tvguide.GuideService;

public class CacheTest extends AppTest {
	/**
	 * One week in milliseconds, 7 × 24 × 3600 × 1000; a saved image is expected to stay valid
	 * about this long.
	 */
	private static final long WEEK = 604800000L;
	/**
	 * Reads the file entries the app saved; only the first test sets it, and file() depends on it.
	 */
	private MemoryManager memory;

	@Test
	public void listsAndImagesAreServedFromTheirFilesAfterARestartOfflineUntilTheyExpire() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		memory = new MemoryManager(context);
		// The host's part: the device has free space for the files.
		ShadowStatFs.registerStats(context.getFilesDir(), 100000, 100000, 100000);
		// Taken before the app starts, so each image's expiry must fall between this plus a week
		// and the check time plus a week.
		long started = System.currentTimeMillis();
		startHome();
		// Waits until the first and third tabs have drawn rows and the second shows a logo, so
		// that both lists and at least one image have been saved.
		waitFor(() -> rows(1) != null && rows(3) != null && logoShown(2));
		List<String> recommended = texts(rows(1));
		int images = 0;
		// Image entries are found by the escaped /img/ segment in their file path, %2F being a
		// URL-encoded slash.
		for (SQLFileEntry file : memory.loadEntries(new SQLFileEntry()))
			if (file.filePath.contains("%2Fimg%2F")) {
				images++;
				assertTrue(file.validUntil >= started + WEEK && file.validUntil <= System.currentTimeMillis() + WEEK);
			}
		assertTrue(images > 0);
		// The series tab's copy has expired when the app is closed.
		SQLFileEntry series = file("5");
		// Backdating the expiry by one millisecond makes the copy stale at once, and closing the
		// app must then delete its file.
		series.validUntil = System.currentTimeMillis() - 1;
		memory.saveEntry(series);
		controller.pause().stop().destroy();
		assertFalse(new File(series.filePath).exists());

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network each tab must come from its file: the first tab from its valid
		// copy, the third, whose copy was deleted, with its error layout.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		startHome();
		waitFor(() -> rows(1) != null && logoShown(2) && page(3) != null && page(3).findViewById(R.id.layout_error).isShown());
		// Rows served offline must equal the rows first read online.
		assertEquals(recommended, texts(rows(1)));

		// Restoring the network and pausing and resuming must fetch the third tab again and save
		// it with a future expiry.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		controller.pause().resume();
		waitFor(() -> rows(3) != null);
		assertTrue(file("5").validUntil > System.currentTimeMillis());
	}

	@Test
	public void theSessionCookieIsSentAgainByTheNextStart() throws Exception {
		startHome();
		// A restart that sends the saved cookie again leaves the service's session count
		// unchanged; a new session would raise it.
		long sessions = sessions();
		controller.pause().stop().destroy();
		startHome();
		assertEquals(sessions, sessions());
	}

	private View page(int page) {
		// FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>;
		// null until that page has been built.
		Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + page);
		return tab == null ? null : tab.getView();
	}

	/** The list of the guide tab on that page, once it shows rows. */
	private ListView rows(int page) {
		ListView list = page(page) == null ? null : (ListView) page(page).findViewById(R.id.list_content);
		// Fewer than three drawn rows counts as not loaded yet, so a waitFor on this keeps
		// waiting.
		return list == null || list.getChildCount() < 3 ? null : list;
	}

	/** Whether a row of the tab shows its channel logo, which stays hidden until the image has come. */
	private boolean logoShown(int page) {
		// rows(page) is looked up again on each pass, so a list that goes away ends the loop with
		// false.
		for (int i = 0; rows(page) != null && i < rows(page).getChildCount(); i++) {
			View logo = rows(page).getChildAt(i).findViewById(R.id.image_channel);
			if (logo != null && logo.getVisibility() == View.VISIBLE)
				return true;
		}
		return false;
	}

	/** The file entry of a guide tab's list. */
	private SQLFileEntry file(String tabId) {
		for (SQLFileEntry file : memory.loadEntries(new SQLFileEntry()))
			if (file.filePath.endsWith("%2Fapi%2Fguide%2F" + tabId))
				return file;
		// Null when no list for that tab has been saved.
		return null;
	}

	private static long sessions() throws Exception {
		// The counter is a private static AtomicLong, so it is read by reflection.
		Field sessions = GuideService.class.getDeclaredField("sessions");
		sessions.setAccessible(true);
		return ((AtomicLong) sessions.get(null)).get();
	}
}
