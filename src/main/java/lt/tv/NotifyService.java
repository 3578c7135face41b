/*
 * Runs when started with a reminder id, title and remind time. It posts a notification only while
 * the preferences named after the package still hold a matching reminder, then stops itself either
 * way. Unlike the broadcast receiver, it leaves the stored reminders unchanged. The binder lets a
 * client bound in the same process reach the service instance.
 */
package lt.tv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import lt.tv.Items.ListItem;

@SuppressWarnings("deprecation")
public class NotifyService extends Service {
	private NotificationManager nm = null;
	private final IBinder binder = new ServiceBinder();
	
	public class ServiceBinder extends Binder {
		NotifyService getService() { 
			return NotifyService.this;
		}
	}
	
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String REMIND_TIME = "remind_time";
	
	@Override
	public void onCreate() {
		Log.i("NotifyService", "onCreate()");
		
		this.nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as can be delivered on restart, would throw here; a negative or missing
		// id shows nothing and stops the service.
		if(intent.getIntExtra(ID, -1) >= 0) {
			showNotification(intent.getIntExtra(ID, -1), intent.getStringExtra(TITLE), intent.getLongExtra(REMIND_TIME, 0));
		} else {
			this.stopSelf();
		}
		
		// START_NOT_STICKY keeps the system from recreating the service after it is killed, unless
		// start requests are still pending.
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void showNotification(int id, String title, long remindTime) {
		//Check if item still exists
		if(!isItemValid(id, remindTime)) {
			this.stopSelf();
			return;
		}
		
		int icon = R.drawable.ic_launcher;
		CharSequence text = "lorem ipsum dolor sit amet.";
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(icon, text, when);
		// With request code 0 and no extras, every notification here opens MainActivity plainly
		// and shares one PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0); 

		notification.setLatestEventInfo(this, title, text, contentIntent);
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		
		// Notifying with the reminder id replaces any notification already shown under that id.
		nm.notify(id, notification);
		
		//We done with you, Service!
		this.stopSelf();
	}
	
	/**
	 * Reads the reminder string straight from preferences and parses entries one by one, stopping
	 * at the first match on both id and remind time. An empty string returns false without parsing
	 * anything.
	 */
	public boolean isItemValid(int id, long remindTime) {
		boolean isValid = false;
		
		SharedPreferences sf = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		String strRem = sf.getString("reminder_array", "");
		if(strRem.length() != 0) {
			String[] splits = strRem.split("@reminder@separator@");
			
			ListItem reminder = null;
			
			for(int i=0; i<splits.length; i++) {
				reminder = new ListItem(splits[i]);
				
				if(reminder.id == id && reminder.remindTime == remindTime) {
					isValid = true;
					break;
				}
			}
		}
		
		return isValid;
	}

}
