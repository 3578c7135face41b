/*
 * Opens a URL outside the app by starting an ACTION_VIEW intent on the given activity, so the
 * system picks the app.
 */
package lt.tv.Utils;

import android.content.Intent;
import android.net.Uri;

import lt.tv.Activities.BaseActivity;

/**
 * Opens links outside the app.
 */
public class IntentLauncher
{
	private BaseActivity activity = null;
	
	public IntentLauncher(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	public void openURL(String url)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
