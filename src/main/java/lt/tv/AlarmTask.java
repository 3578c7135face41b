/*
 * Schedules a one-shot wake-up alarm that broadcasts to NotifyBroadcast at the item's remind time,
 * carrying the show title, a ready-made message, the item id and the remind time. The constructor
 * takes the context, the item and the system alarm service, and run does the scheduling.
 */
package lt.tv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.util.Calendar;

import lt.tv.Items.ListItem;
import lt.tv.Utils.Log;

public class AlarmTask implements Runnable
{
	private AlarmManager am = null;
	private Context context = null;
	private ListItem item = null;
	
	public AlarmTask(Context context, ListItem item)
	{
		this.context = context;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.item = item;
	}
	
	@Override
	public void run() 
	{
		Log.d("Running alarm task.");
				
		Intent intent = new Intent(context, NotifyBroadcast.class);
		intent.putExtra("title", item.showTitle);				
		// Whole minutes between the reminder and the show start, truncated: a show at 20:00 with a
		// reminder at 19:45 gives 15, and a reminder at the start gives 0, which picks the started
		// message.
		int min = (int) ((item.showStart - item.remindTime) / DateUtils.MINUTE_IN_MILLIS);
		String message = null;
		if (min == 0)
		{
			message = String.format(context.getString(R.string.show_started), item.showTitle);
		}
		else
		{
			message = String.format(context.getString(R.string.show_starts_in_x_minutes), min, item.showTitle);
		}
		Log.print("message: " + message);
		intent.putExtra("message", message);
		intent.putExtra("id", item.id);
		intent.putExtra("remind_time", item.remindTime);
		// The item id is the request code, so a new reminder for the same item replaces the
		// earlier one, extras included. Different items do not collide.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, item.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(item.remindTime);
		Log.print("ALERT will fire in: " + cal.get(Calendar.HOUR_OF_DAY) + "h " + cal.get(Calendar.MINUTE) + "m " + cal.get(Calendar.SECOND) + "s.");
		am.set(AlarmManager.RTC_WAKEUP, item.remindTime, pendingIntent);
	}
}
