/*
 * Measures elapsed time between named points, with each key mapping to a start timestamp taken
 * from System.nanoTime. Calls must start with onStart for a key; onCheck then logs time since that
 * start and keeps it, while onStop logs and forgets the key. All methods are synchronized on the
 * class, so threads share one map without racing on it.
 */
package lt.tv.Utils;

import java.util.HashMap;

public class Profiler 
{
	/**
	 * Key to start time in nanoseconds, shared by every caller.
	 */
	private static HashMap<String, Long> map = new HashMap<String, Long>();
	
	public static final synchronized void onStart(String key, String message)
	{
		// A repeated onStart for the same key overwrites the earlier start time.
		map.put(key, System.nanoTime());
		
		if (message != null)
		{
			Log.log(Log.TAG_INFO, message);
		}
	}
	
	public static final synchronized void onCheck(String key, String message)
	{
		Long time = map.get(key);
		
		if (time != null)
		{
			Long cost = System.nanoTime() - time;
			// The millisecond figure uses integer division, so 2,500,000ns is reported as 2ms.
			Log.log(Log.TAG_INFO, "Time cost: " + cost + "ns(" +(cost/1000000)+"ms). " + message);
		}
		else
		{
			Log.log(Log.TAG_WARNING, "Unable to get timestamp value. Did you called onStart() before onStop()?");
		}
			
	}
	
	public static final synchronized void onStop(String key, String message)
	{
		Long time = map.get(key);
		
		if (time != null)
		{
			Long cost = System.nanoTime() - time;
			Log.log(Log.TAG_INFO, "Time cost: " + cost + "ns(" +(cost/1000000)+"ms). " + message);
			// Removing the key makes a later onCheck or onStop for it log the warning until
			// onStart is called again.
			map.remove(key);
		}
		else
		{
			Log.log(Log.TAG_WARNING, "Unable to get timestamp value. Did you called onStart() before onStop()?");
		}
			
	}
}
