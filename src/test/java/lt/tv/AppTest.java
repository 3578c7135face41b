package lt.tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lt.tv.Items.ListItem;
import lt.tv.Memory.SQLDatabase;
import lt.tv.Views.HomeView;
import lt.tv.Views.MyGuideFragment;
import tvguide.GuideService;

/**
 * Starts the app as Android would, on the guide service stand-in, and waits for its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set by start() and used by the helpers below.
	 */
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void freshApp() throws Exception {
		// The guide service is started again for each test.
		GuideService.start();
		// App statics outlive a test: a new app gets its own database, set at once so that a
		// request still running from the last test cannot open the old one, and no mode is on.
		Field db = SQLDatabase.class.getDeclaredField("db");
		db.setAccessible(true);
		synchronized (SQLDatabase.class) {
			db.set(null, null);
			SQLDatabase.getInstance(RuntimeEnvironment.getApplication());
		}
		// These are statics, so an edit or add-channels mode left on by an earlier test would
		// change what Home shows.
		MyGuideFragment.editModeEnabled = MyGuideFragment.addChannelsEnabled = MyGuideFragment.addChannelsMode = false;
		MainActivity.backOnAddChannels = MainActivity.backOnEditMode = false;
	}

	/** Starts MainActivity through MainApplication; the host hands ScheduleService's binder to bindService. */
	protected MainActivity start(Intent intent) {
		// The binder registered here is the one MainActivity's bindService gets, so the service is
		// this instance.
		ScheduleService service = Robolectric.buildService(ScheduleService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ScheduleService.class), service.onBind(null));
		// setup() takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	/** Starts the app and waits until Home shows its tabs. */
	protected MainActivity startHome() {
		start(null);
		// An adapter alone is not enough; the pager must also show text before Home counts as up.
		waitFor(() -> home().getViewPager().getAdapter() != null && !texts(activity.findViewById(R.id.home_pager)).isEmpty());
		return activity;
	}

	protected HomeView home() {
		return activity.getHomeView();
	}

	/** The action bar item with that id from the activity's own menu (MainActivity's ITEM_* ids). */
	protected com.actionbarsherlock.view.MenuItem menuItem(int id) throws Exception {
		Field menu = MainActivity.class.getDeclaredField("menu");
		menu.setAccessible(true);
		return ((com.actionbarsherlock.view.Menu) menu.get(activity)).findItem(id);
	}

	/** Runs the main looper, as time passes, until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		// A 20 second wall-clock limit; on failure the message lists every shown text, to show
		// where the app stopped.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting; the screen shows " + texts(activity.getWindow().getDecorView()));
			// idleFor moves the main looper's clock on by 100 ms per pass so delayed posts such as
			// slides and timers run. The sleep gives background threads real time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The screen of that class once it is on top and its slide has ended. */
	protected View screen(Class<?> type) {
		// One child under content means the screen sliding out has been removed.
		waitFor(() -> type.isInstance(activity.msGetCurrentView()) && ((ViewGroup) activity.findViewById(R.id.content)).getChildCount() == 1);
		return activity.msGetCurrentView().getView();
	}

	/** The channel title of each row, null for a row without one. */
	protected static List<String> channels(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((ListItem) list.getItemAtPosition(i)).channelTitle);
		return titles;
	}

	/** The texts of the shown text views under the view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Hidden views and everything under them are skipped, and so are empty texts.
		if (view == null || view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
