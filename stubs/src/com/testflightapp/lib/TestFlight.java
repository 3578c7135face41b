// Stand-in for the TestFlight beta distribution SDK, which no registry serves: it only logs the
// take-off. Nothing is sent anywhere.
package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

public class TestFlight {
	/**
	 * appToken is ignored here, unlike in the real SDK.
	 */
	public static void takeOff(Application application, String appToken) {
		Log.i("TestFlight", "Beta distribution stand-in: take-off skipped.");
	}
}
