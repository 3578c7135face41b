// Stand-in for the BugSense crash reporting SDK, which no registry serves: it only logs that a
// session would start. No crash report is sent anywhere.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
	/**
	 * apiKey is ignored here, unlike in the real SDK.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
		Log.i("BugSense", "Crash reporting stand-in: session not started.");
	}
}
