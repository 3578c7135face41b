/*
 * Checks RAMCache's lookup by exact class and its limit on declared sizes.
 */
package lt.tv.Memory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lt.tv.Config;

@RunWith(RobolectricTestRunner.class)
public class RAMCacheTest {
	@Test
	public void getWantsTheExactClassAndPutKeepsTheDeclaredBytesWithinTheLimit() {
		RAMCache cache = new RAMCache();
		byte[] bytes = {1};
		// Declares a size of 1 for the one-byte array.
		cache.put("a", new RAMCache.RAMObject(bytes, 1, 0));
		assertNull(cache.get("a", Bitmap.class));
		// Object.class fails too: the stored class must equal the one asked for, not just be
		// assignable.
		assertNull(cache.get("a", Object.class));
		assertSame(bytes, cache.get("a", byte[].class).object);

		// An entry declaring the whole limit leaves no room for a, so a is dropped.
		cache.put("b", new RAMCache.RAMObject(new byte[0], Config.MAX_RAM_CACHE_SIZE, 0));
		assertNull(cache.get("a", byte[].class));
		assertNotNull(cache.get("b", byte[].class));
		// Lowering the limit below b's declared size drops b as well.
		cache.setLimit(Config.MAX_RAM_CACHE_SIZE - 1);
		assertNull(cache.get("b", byte[].class));
	}
}
