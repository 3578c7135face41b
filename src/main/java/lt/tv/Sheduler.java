package lt.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import lt.tv.Items.ListItem;
import lt.tv.Utils.Log;

public class Sheduler {
	private Context context = null;
	
	public Sheduler(Context context) {
		this.context = context;
	}
	
	private ScheduleService boundService;
	/**
	 * boundService stays null until the asynchronous connection completes, so setNotification
	 * called right after doBindService is dropped.
	 */
	private ServiceConnection connection = new ServiceConnection() { 
		@Override
		public void onServiceConnected(ComponentName className, 
				IBinder service) { 
			// This is called when the connection with the service has been 
			// established, giving us the service object we can use to 
			// interact with the service.  Because we have bound to a explicit 
			// service that we know is running in our own process, we can 
			// cast its IBinder to a concrete class and directly access it.
			boundService = ((ScheduleService.ServiceBinder)service).getService();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been 
			// unexpectedly disconnected -- that is, its process crashed. 
			// Because it is running in our same process, we should never 
			// see this happen. 
			boundService = null;
		}
	};
	
	/**
	 * Tracks whether bindService succeeded so unbindService is only called on a live binding;
	 * unbinding an unbound connection throws.
	 */
	private boolean isBound = false;
	
	public void doBindService() { 
		Intent i = new Intent(context, ScheduleService.class);
		
		if(context.bindService(i, connection, Context.BIND_AUTO_CREATE) == false) {
			Log.print("Failed to bind service.");
		}
		else {
			isBound = true;
		}
	} 
	
	public void setNotification(ListItem item) {
		// Silently drops the item when not yet connected or after disconnect.
		if(this.boundService == null)
			Log.print("Service for notifications not created.");
		else
			this.boundService.setAlarm(item);
	}
	
	public void unbindService() { 
		if (isBound) {
			// Detach our existing connection.
			context.unbindService(connection);
			isBound = false;
		}
	}
}
