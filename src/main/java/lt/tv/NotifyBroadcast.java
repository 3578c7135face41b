/*
 * Handles a reminder broadcast. It checks that a reminder with the same id and remind time is
 * still stored in the "reminder_array" cache string. If so, it removes that reminder from the
 * cache and posts a notification that opens MainActivity with the reminder's id and title. The
 * cache is one string of ListItem cache strings, each followed by a separator; getReminders parses
 * it and removeReminder writes it back. onReceive must run first, because it sets the notification
 * manager and memory manager the other methods use.
 */
package lt.tv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import lt.tv.Items.ListItem;
import lt.tv.Memory.MemoryManager;
import lt.tv.Utils.Log;

public class NotifyBroadcast extends BroadcastReceiver {	
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String REMIND_TIME = "remind_time";
	
	private NotificationManager nm = null;
	private MemoryManager memory = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		memory = new MemoryManager(context);
		
		Log.d("Received notification.");
		
		// A missing id defaults to -1, so only intents with a non-negative id go on; a missing
		// remind time reads as 0.
		if(intent.getIntExtra(ID, -1) >= 0) {
			Log.d("Showing intent.");
			
			showNotification(context, intent.getIntExtra(ID, -1), intent.getStringExtra(TITLE), intent.getStringExtra(MESSAGE), intent.getLongExtra(REMIND_TIME, 0));
		}
		else
			Log.d("Intent not shown.");
	}

	@SuppressWarnings("deprecation")
	private void showNotification(Context context, int id, String title, String message, long remindTime) {
		
		//Check if item still exists
		if(!isItemValid(context, id, remindTime)) {
			Log.d("Item is not valid.");
			return;
		}
		
		// The notification shows the moment it is posted, not the stored remind time.
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, message, when);
		
		Intent intent = new Intent(context, MainActivity.class);
		
		//Put intent info
		intent.putExtra("opening_intent", 100);
		intent.putExtra("opening_intent_id", id);
		intent.putExtra("opening_intent_title", title);
		
		// The reminder id is the request code, so each show's notification keeps its own extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, 0); 

		notification.setLatestEventInfo(context, context.getString(R.string.show_notification_title), message, contentIntent);
		
		// Auto-cancel clears the notification when it is tapped; the defaults add the system
		// sound, vibration and lights.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		
		// Notifying with the reminder id replaces any notification already shown under that id.
		nm.notify(id, notification);
	}
	
	/**
	 * The check consumes the reminder: a match on both id and remind time removes it from the
	 * cache, so a second delivery of the same broadcast finds nothing and returns false. It relies
	 * on the memory manager set in onReceive.
	 */
	public boolean isItemValid(Context context, int id, long remindTime) {
		boolean isValid = false;
		
		String strRem = memory.getString("reminder_array", "");
		if(strRem.length() != 0) {
	
			ArrayList<ListItem> items = getReminders(strRem);
			
			for(ListItem item : items) {
				if(item.id == id && item.remindTime == remindTime) {
					Log.d("Item id: %d,  remind time: %d", item.id, item.remindTime);
					Log.d("Current id: %d, remind time: %d.", id, remindTime);
					
					//Remove reminder
					this.removeReminder(context, item, items);
					
					isValid = true;
					break;
				}
			}
			
			if(!isValid)
				Log.d("Returning last false.");
		}
		else
			Log.print("Cache is empty.");
		
		return isValid;
	}
	
	/**
	 * Rebuilds the cache from the list, skipping every entry whose id equals the reminder's,
	 * whatever its remind time. Each kept entry is followed by the separator, and the stored
	 * string is empty when nothing remains.
	 */
	public void removeReminder(Context context, ListItem reminder, ArrayList<ListItem> items) {
		StringBuilder sb = new StringBuilder();
		
		for(ListItem tmp : items) {
			if(tmp.id != reminder.id) {
				sb.append(tmp.toCacheString());
				sb.append("@reminder@separator@");
			}
			
		}
		
		memory.setString("reminder_array", sb.toString());
	}
	
	public ArrayList<ListItem> getReminders(String rem) {
		ArrayList<ListItem> reminders = new ArrayList<ListItem>();
		
		if(rem.length() != 0) {
			// String.split drops trailing empty strings, so
			// "A@reminder@separator@B@reminder@separator@" yields two items, A and B, not three.
			String[] splits = rem.split("@reminder@separator@");
			
			for(int i=0; i<splits.length; i++) {
				reminders.add(new ListItem(splits[i]));
			}
		}
		
		return reminders;
	}

}
