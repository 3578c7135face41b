package lt.tv.Network;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import lt.tv.AppTest;
import lt.tv.Memory.MemoryManager;
import lt.tv.Tasks.TaskManager;

public class NetworkManagerTest extends AppTest {
	@Test
	public void storedCookiesAreRestoredPastARemovedOneUpToTheFirstMissingIndex() {
		Context context = RuntimeEnvironment.getApplication();
		MemoryManager memory = new MemoryManager(context);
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
}
