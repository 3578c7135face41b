/*
 * Runs the reminder flow end to end from a started app. An upcoming show is opened, and reminders
 * are set and removed from its timer and from a related airing. The scheduled alarms are fired,
 * their notifications checked, and one of them opens a show. Then comes the Reminders screen, with
 * the user's reminder above the top-10 list. The helpers share the current screen through
 * activity: view and list find views in it, choose taps a timer and answers its dialog, and
 * openShow walks Shows to a show still to come.
 */
package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import lt.tv.Items.ListItem;
import lt.tv.Views.HomeView;
import lt.tv.Views.RemindersView;
import lt.tv.Views.ShowCategoriesView;
import lt.tv.Views.ShowCategoryView;
import lt.tv.Views.ShowDescriptionView;

/** Reminders from the timers, their notifications and the Reminders screen, from the app's start (menu items: 6 Shows, 7 Reminders). */
public class RemindersTest extends AppTest {
	@Test
	public void theTimerSetsOrRemovesAReminderWhoseNotificationOpensTheShow() throws Exception {
		startHome();
		ListItem show = openShow(null);
		View timer = view().findViewById(R.id.image_timer);
		// Option 2 sets a reminder; tapping the selected timer again with -1 answers no dialog,
		// and the reminder is removed.
		choose(timer, 2);
		assertTrue(timer.isSelected());
		choose(timer, -1);
		assertFalse(timer.isSelected());
		assertTrue(activity.getReminders().isEmpty());
		// Option 1 reminds 5 minutes before the start, as the first alarm's time below shows.
		choose(timer, 1);
		// a later airing among the related shows, reminded when it starts
		ListView related = list(R.id.list_content);
		related.setSelection(1);
		// Scrolled until row 1 is on screen, since only visible rows have child views.
		waitFor(() -> related.getFirstVisiblePosition() <= 1 && related.getLastVisiblePosition() >= 1);
		ListItem later = (ListItem) related.getItemAtPosition(1);
		// ListView children are indexed from the first visible row, so row 1 is child 1 minus the
		// first visible position.
		View remind = related.getChildAt(1 - related.getFirstVisiblePosition()).findViewById(R.id.image_remind);
		// Option 0 reminds at the start itself.
		choose(remind, 0);
		assertTrue(timer.isSelected() && remind.isSelected());
		assertEquals(2, activity.getReminders().size());

		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Alarms are listed in the order they were set: the timer's first, then the related
		// airing's.
		assertEquals(Arrays.asList(show.showStart - 300000, later.showStart), Arrays.asList(alarms.get(0).triggerAtTime, alarms.get(1).triggerAtTime));
		for (ScheduledAlarm alarm : alarms)
			alarm.operation.send();
		// Sending the PendingIntents only queues the broadcasts; idling the main looper delivers
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		// Each notification is posted under its reminder's id: 5 minutes ahead the text counts the
		// minutes, and at the start it says the show has begun.
		assertEquals("Po 5 min. prasidės laida " + show.showTitle, shadowOf(notifications.getNotification(show.id)).getContentText());
		assertEquals("Laida " + show.showTitle + " jau prasidėjo", shadowOf(notifications.getNotification(later.id)).getContentText());
		assertTrue(activity.getReminders().isEmpty());

		// The later airing's notification starts the activity with that airing's id as
		// opening_intent_id; starting with that intent should put its description on top of Home.
		notifications.getNotification(later.id).contentIntent.send();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(later.id, intent.getIntExtra("opening_intent_id", 0));
		start(intent);
		waitFor(() -> activity.msGetCurrentView() instanceof ShowDescriptionView && texts(list(R.id.list_content)).contains(show.showTitle));
		assertTrue(activity.msGetViews().size() == 2 && activity.msGetViews().get(0) instanceof HomeView);
	}

	@Test
	public void remindersScreenListsMyRemindersThenTheTop10() throws Exception {
		startHome();
		ListItem show = openShow("Grey's Anatomy");
		choose(view().findViewById(R.id.image_timer), 2);
		activity.onOptionsItemSelected(menuItem(7));
		waitFor(() -> activity.msGetCurrentView() instanceof RemindersView && texts(list(R.id.list_reminders)).size() > 3);
		ListView list = list(R.id.list_reminders);
		List<String> rows = texts(list);
		assertEquals("Grey's Anatomy", rows.get(0));
		assertTrue(rows.get(1).matches("\\d\\d:\\d\\d (šiandien|rytoj|poryt)"));
		assertEquals("TOP 10 priminimų", rows.get(2));
		// Rows 0 and 1 are the reminder's title and time and row 2 the header, so the same show is
		// searched for among the top 10 from position 2.
		int top = 2;
		while (((ListItem) list.getItemAtPosition(top)).id != show.id)
			top++;

		// Removing the only reminder makes the header the first text and moves the show's top-10
		// entry up by one, so it becomes child top - 1.
		choose(list.getChildAt(0).findViewById(R.id.image_remind), -1);
		assertEquals("TOP 10 priminimų", texts(list).get(0));
		// Setting it again from the top-10 row brings back the same title, time and header rows,
		// with the first row's icon selected.
		choose(list.getChildAt(top - 1).findViewById(R.id.image_remind), 1);
		assertEquals(rows.subList(0, 3), texts(list).subList(0, 3));
		assertTrue(list.getChildAt(0).findViewById(R.id.image_remind).isSelected());

		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> activity.msGetCurrentView() instanceof ShowDescriptionView && texts(list(R.id.list_content)).contains("Grey's Anatomy"));
	}

	private View view() {
		return activity.msGetCurrentView().getView();
	}

	private ListView list(int id) {
		return (ListView) view().findViewById(id);
	}

	/** Taps the timer and, when it asks, picks the option. */
	private void choose(View timer, int option) {
		timer.performClick();
		// A negative option taps without answering a dialog.
		if (option >= 0)
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, option, option);
		// Idling 100 ms lets work posted by the tap run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Opens the description of the first show still to come in the Shows section's series (with the title, if given). */
	private ListItem openShow(String title) throws Exception {
		activity.onOptionsItemSelected(menuItem(6));
		waitFor(() -> activity.msGetCurrentView() instanceof ShowCategoriesView && list(R.id.list_content).getChildCount() > 1);
		// Row 1 is the second category.
		list(R.id.list_content).performItemClick(list(R.id.list_content).getChildAt(1), 1, 1);
		waitFor(() -> activity.msGetCurrentView() instanceof ShowCategoryView && list(R.id.list_content).getChildCount() > 0);
		ListView shows = list(R.id.list_content);
		int pos = 0;
		// Skips shows that have already started, and those with another title when one is given;
		// the first row left is the one opened.
		for (ListItem item; (item = (ListItem) shows.getItemAtPosition(pos)).showStart <= System.currentTimeMillis()
				|| title != null && !title.equals(item.showTitle); )
			pos++;
		// The listener is called directly because the row at pos may be off screen and have no
		// child view, so null is passed for that view.
		shows.getOnItemClickListener().onItemClick(shows, null, pos, pos);
		waitFor(() -> activity.msGetCurrentView() instanceof ShowDescriptionView && texts(list(R.id.list_content)).size() > 2);
		return (ListItem) shows.getItemAtPosition(pos);
	}
}
