package lt.tv.Memory;

import android.util.LruCache;

import lt.tv.Config;
import lt.tv.Utils.Log;

/**
 * Objects are keyed by string and sized in bytes, so the limit counts bytes, not entries. All
 * access goes through synchronized methods.
 */
public class RAMCache {
  // least recently used in-memory object cache
  private LruCache<String, RAMObject> cache = null;
  
  // bytes in one megabyte
  private static float B_IN_MB = 1048576.0f;

  public static class RAMObject {
    // object in RAM
    public Object object = null;
    // object size in RAM
    public int size = 0;
    // milliseconds, until when this RAM object is valid
    public long validUntil = 0;

    // set variables
    public RAMObject(Object object, int size, long validUntil) {
      this.object = object;
      this.size = size;
      this.validUntil = validUntil;
    }
  }

  // default constructor
  public RAMCache() {
    Log.d("RAM cache will use up to %f MB.", (float)(Config.MAX_RAM_CACHE_SIZE)/B_IN_MB);
    // cache limit is given in bytes
    cache = new LruCache<String, RAMObject>(Config.MAX_RAM_CACHE_SIZE) {
      // measure sizes in bytes
      @Override protected int sizeOf(String key, RAMObject value) {
        // The size is whatever the caller declared when building the RAMObject; it is never
        // measured here.
        return value.size;
      }};
  }

  // limit RAM usage for cache
  public synchronized void setLimit(int limit) {
    // This only evicts down to the new limit; the cache's own max size is unchanged, so later puts
    // can grow it back to the configured maximum.
    cache.trimToSize(limit);
    Log.d("RAM cache will use up to %f MB.", (float)limit/B_IN_MB);
  }

  // get object from cache
  // returns null, if object is missing or is not of the required class
  public synchronized RAMObject get(String key, Class<?> cls) {
    // A hit refreshes recency even when the class check below then rejects the object.
    RAMObject o = cache.get(key);
    // The class must match exactly; a subclass of cls is treated as a miss.
    if (o != null && o.object != null)
      if (o.object.getClass() == cls)
        return o;
    return null;
  }

  /**
   * Putting an existing key replaces its object and may evict older entries to stay within the
   * byte limit.
   */
  public synchronized void put(String key, RAMObject o) {
    // put object into memory cache
    cache.put(key, o);
    Log.d("RAM cache size is %f/%f MB.",
        (float)(cache.size())/B_IN_MB, (float)(cache.maxSize())/B_IN_MB);
  }

  // remove all objects from cache
  public synchronized void clear()
  {
    cache.evictAll();
  }
}
