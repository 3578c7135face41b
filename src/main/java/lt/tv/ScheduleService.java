package lt.tv;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import lt.tv.Items.ListItem;
import lt.tv.Utils.Log;

public class ScheduleService extends Service {
	
	public class ServiceBinder extends Binder {
		public ScheduleService getService() { 
			return ScheduleService.this;
		}
	}
	
	// This is the object that receives interactions from clients.
    private final IBinder mBinder = new ServiceBinder();
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("ScheduleService received start id " + startId + ": " + intent);
		
		// We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * The task runs synchronously on the caller's thread.
	 */
	public void setAlarm(ListItem item) {
		Log.d("Setting alarm.");
		
		AlarmTask task = new AlarmTask(this, item);
		task.run();
	}

}
