/*
 * Callback set, matching the Activity lifecycle and state-saving hooks, that components such as
 * MemoryManager implement.
 */
package lt.tv.Interfaces;

import android.os.Bundle;

public interface LifeCycle {
	public abstract void onSaveInstanceState(Bundle outState);
	public abstract void onRestoreInstanceState(Bundle savedInstanceState);
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onStop();
	public abstract void onDestroy();
}
