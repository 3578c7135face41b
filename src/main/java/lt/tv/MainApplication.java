/*
 * Starts the TestFlight library with its app token once, when the Android application process is
 * created.
 */
package lt.tv;

import android.app.Application;

import com.testflightapp.lib.TestFlight;

public class MainApplication extends Application
{
    @Override
    public void onCreate() 
    {
        super.onCreate();        
        TestFlight.takeOff(this, "YOUR_TESTFLIGHT_APP_TOKEN");    
    }  
}
