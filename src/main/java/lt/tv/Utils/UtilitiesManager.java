/*
 * Gives one activity access to helper objects and small conversions. The validator, intent
 * launcher and system info objects are each created on first request and then reused, without
 * locking. Clipboard and unit conversions read the activity's services and display metrics on
 * every call.
 */
package lt.tv.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;

import lt.tv.Activities.BaseActivity;

public class UtilitiesManager
{
	private BaseActivity activity = null;
	private InputValidator inputValidator = null;
	private IntentLauncher intentLauncher = null;
	private SystemInfo systemInfo = null;
	
	public UtilitiesManager(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * True only when called on the thread that owns the main looper.
	 */
	public static boolean isOnMainThread()
	{
		return (Looper.getMainLooper().getThread() == Thread.currentThread());
	}
	
	public void copyToClipboard(String text)
	{
		// Uses the older android.text ClipboardManager, which takes plain text through setText.
		ClipboardManager m = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		m.setText(text);
	}
	
	/**
	 * InputValidator has only static methods, so the cached instance holds no state.
	 */
	public InputValidator getInputValidator()
	{
		if (inputValidator == null)
		{
			inputValidator = new InputValidator();
		}
		
		return inputValidator;
	}
	
	public IntentLauncher getIntentLauncher()
	{
		if (intentLauncher == null)
		{
			intentLauncher = new IntentLauncher(activity);
		}
		
		return intentLauncher;
	}
	
	public SystemInfo getSysInfo()
	{
		if(systemInfo == null)
		{
			systemInfo = new SystemInfo(activity);
		}
		
		return systemInfo;
	}
	
	public float convertDpToPixel(float dp)
	{
		Resources r = activity.getResources();
		DisplayMetrics m = r.getDisplayMetrics();
		// Scales by densityDpi / 160; the float cast keeps the fraction, so at densityDpi 240 the
		// factor is 1.5 rather than 1, and 50dp becomes 75px.
		float px = dp * (m.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		
		return px;
	}
	
	public float convertPixelsToDp(float px)
	{
		Resources r = activity.getResources();
		DisplayMetrics m = r.getDisplayMetrics();
		// Inverse of convertDpToPixel: at densityDpi 320, 100px becomes 50dp.
		float dp = px / (m.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		
		return dp;
	}
	
}
