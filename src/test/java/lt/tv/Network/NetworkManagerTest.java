/*
 * Checks two jobs of NetworkManager under Robolectric. When it is built, cookies saved in
 * MemoryManager under numbered keys should be loaded into its HTTP client's cookie store.
 * executeRequest should report an error status as false and give back pool connections when a
 * download is interrupted. Each test builds its own MemoryManager, so the keys it sets are the
 * only stored state the constructor reads.
 */
package lt.tv.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import lt.tv.API;
import lt.tv.AppTest;
import lt.tv.Memory.MemoryManager;
import lt.tv.Tasks.TaskManager;

public class NetworkManagerTest extends AppTest {
	@Test
	public void storedCookiesAreRestoredPastARemovedOneUpToTheFirstMissingIndex() {
		Context context = RuntimeEnvironment.getApplication();
		MemoryManager memory = new MemoryManager(context);
		// Stored cookies are strings split on @@@; the expected a=1 shows the first part is the
		// name and the second the value. Index 1 is cleared and index 3 never set: the test
		// expects the scan to go past the cleared key to index 2 but stop at index 3, so d at
		// index 4 is not loaded.
		memory.setString(NetworkManager.COOKIE_STORE + 0, "a@@@1@@@tvguide.example");
		memory.removeString(NetworkManager.COOKIE_STORE + 1);
		memory.setString(NetworkManager.COOKIE_STORE + 2, "b@@@2@@@tvguide.example");
		memory.setString(NetworkManager.COOKIE_STORE + 4, "d@@@4@@@tvguide.example");
		NetworkManager network = new NetworkManager(context, new TaskManager(1), memory, new Handler(), null);
		List<String> names = new ArrayList<String>();
		for (Cookie cookie : network.httpClient.getCookieStore().getCookies())
			names.add(cookie.getName() + "=" + cookie.getValue());
		assertEquals(Arrays.asList("a=1", "b=2"), names);
	}

	@Test
	public void anErrorStatusFailsAndADownloadBrokenOffGivesItsConnectionBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MemoryManager memory = new MemoryManager(context);
		NetworkManager network = new NetworkManager(context, new TaskManager(1), memory, new Handler(), null);
		List<byte[]> answers = new ArrayList<byte[]>();
		String missing = API.API_PROGRAMME + "999";
		// A programme id the service does not have: executeRequest must return false and leave no
		// cached file under that url.
		assertFalse(network.executeRequest(new NetworkRequest(missing, "GET", 60000), answers::add));
		assertNull(memory.loadFromFile(missing));
		// As many downloads broken off mid-read as the pool holds connections for one host.
		for (int i = 0; i < 2; i++) {
			// Setting the interrupt flag breaks off the read that follows.
			Thread.currentThread().interrupt();
			network.executeRequest(new NetworkRequest(API.API_SHOWS_CATEGORIES, "GET"), answers::add);
		}
		// A fresh thread has no interrupt flag left over; if the broken-off requests still held
		// their connections this request would wait for one, and the ten-second timeout turns that
		// wait into a failure.
		FutureTask<Boolean> next = new FutureTask<Boolean>(() -> network.executeRequest(new NetworkRequest(API.API_SHOWS_CATEGORIES, "GET"), answers::add));
		new Thread(next).start();
		assertTrue(next.get(10, TimeUnit.SECONDS));
		// The error and both broken-off downloads each hand the callback null.
		assertEquals(Arrays.asList(null, null, null), answers.subList(0, 3));
	}
}
