/*
 * Reads device and screen facts through the activity passed in: the Android ID, default display
 * size, a height from the window layout and build constants. Every method reads fresh values on
 * each call, and only the activity reference is stored.
 */
package lt.tv.Utils;

import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import lt.tv.Activities.BaseActivity;

public class SystemInfo
{
	private BaseActivity activity = null;
	
	public SystemInfo(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	public String getUniqueDeviceId()
	{
		// Reads the ANDROID_ID value from the system's secure settings.
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID); 
	}
	
	public int getScreenWidth()
	{
		 WindowManager wm = (WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);
		 Display display = wm.getDefaultDisplay();
		 // Width of the default display in pixels, as reported by the older Display.getWidth call.
		 return display.getWidth();
	}
	
	public int getScreenHeight()
	{
		 WindowManager wm = (WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);
		 Display display = wm.getDefaultDisplay();
		 return display.getHeight();
	}
	
	public int getStatusBarHeight() 
	{ 
	      Rect rectangle= new Rect();
	      Window window= activity.getWindow();
	      // Fills the rectangle with the part of the window not covered by system decorations; its
	      // top is where that visible frame begins.
	      window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
	      int statusBarHeight= rectangle.top;
	      int contentViewTop= window.findViewById(android.R.id.content).getTop();
	      // The result is the content view's top minus the visible frame's top; both come from the
	      // current layout, so a call before layout can return values that are not yet meaningful.
	      int titleBarHeight= contentViewTop - statusBarHeight;
	      return titleBarHeight;
	}
	
	public int getAndroidVersion()
	{
		// Integer API level, as opposed to the release string returned by getOSVersion.
		return Build.VERSION.SDK_INT;
	}

	
	public String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public String getDeviceName()
	{
		return Build.MODEL;
	}
}
