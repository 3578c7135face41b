/*
 * Tests the rules under reminders without going through screens, except where MainActivity's
 * reminder methods need a started activity. Reminders are kept in MemoryManager under
 * MainActivity.REMINDERS as ListItem cache strings, each followed by REMINDER_SEPARATOR. AlarmTask
 * schedules an alarm whose intent carries the message, and NotifyBroadcast reads an intent with
 * id, title, message and remind_time. The two fixed reminders share START as their show start:
 * grey is due 300000 ms, 5 minutes, before it, and svotai at it.
 */
package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import lt.tv.Items.ListItem;
import lt.tv.Memory.MemoryManager;

/** The rules reminders rest on: alarm message, the check before notifying, reminder_array, reminder times. */
public class ReminderRulesTest extends AppTest {
	private static final long START = 4_000_000_000_000L;
	private static final String SEP = MainActivity.REMINDER_SEPARATOR;
	private final Context context = RuntimeEnvironment.getApplication();
	private final ListItem grey = reminder(1, "Grey's Anatomy", START - 300000), svotai = reminder(2, "Svotai", START);

	@Test
	public void alarmMessageSaysTheMinutesLeftOrThatTheShowStarted() {
		// The minutes are showStart minus remindTime: remindTime START - 30 * 60000 gives 30
		// minutes, and zero gives the started message.
		assertEquals("Laida Grey's Anatomy jau prasidėjo", alarmMessage(0));
		assertEquals("Po 30 min. prasidės laida Grey's Anatomy", alarmMessage(30));
	}

	@Test
	public void notificationOnlyForAReminderWithThatIdAndTimeWhichIsThenDropped() {
		MemoryManager memory = new MemoryManager(context);
		String both = grey.toCacheString() + SEP + svotai.toCacheString() + SEP;
		memory.setString(MainActivity.REMINDERS, both);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// Id 1 is stored with remindTime START - 300000, so a broadcast with START matches its id
		// but not its time; id 3 is not stored at all. Neither posts a notification or changes the
		// stored string.
		receive(1, START);     // set again for another time
		receive(3, START);     // removed before its time
		assertEquals(0, notifications.size());
		assertEquals(both, memory.getString(MainActivity.REMINDERS, ""));
		// Id and time now both match: the notification is posted under the reminder's id with the
		// message as its text, and the reminder is dropped, leaving svotai with its separator.
		receive(1, START - 300000);
		assertEquals("Po 5 min.", shadowOf(notifications.getNotification(1)).getContentText());
		assertEquals(svotai.toCacheString() + SEP, memory.getString(MainActivity.REMINDERS, ""));
	}

	@Test
	public void remindersAreReadFromAndWrittenToTheReminderArray() {
		start(null);
		activity.msGetMemoryManager().setString(MainActivity.REMINDERS, grey.toCacheString() + SEP + svotai.toCacheString() + SEP);
		List<String> read = new ArrayList<String>();
		for (ListItem reminder : activity.getReminders())
			read.add(reminder.toCacheString());
		assertEquals(Arrays.asList(grey.toCacheString(), svotai.toCacheString()), read);
		// Membership goes by id alone: a ListItem with id 2 and no title counts as stored.
		assertTrue(activity.isInReminders(new ListItem(2, null)) && !activity.isInReminders(new ListItem(3, null)));
		// Setting a reminder that is already stored removes it, with no dialog answered.
		activity.setReminder(svotai, new ImageView(activity), () -> {});
		assertEquals(grey.toCacheString() + SEP, activity.msGetMemoryManager().getString(MainActivity.REMINDERS, ""));
	}

	@Test
	public void eachChoiceRemindsThatLongBeforeTheStart() {
		start(null);
		List<Long> times = new ArrayList<Long>();
		// Ids start at 1, so each call adds a new reminder instead of removing the previous one;
		// choice i in the dialog is list item i.
		for (int choice = 0; choice < 5; choice++) {
			activity.setReminder(new ListItem(choice + 1, "Svotai", null, START), new ImageView(activity), () -> {});
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, choice, choice);
		}
		for (ListItem reminder : activity.getReminders())
			times.add(START - reminder.remindTime);
		// Choices 0 to 4 give 0, 5, 15, 30 and 60 minutes before the start, and the reminders keep
		// the order they were set in.
		assertEquals(Arrays.asList(0L, 300000L, 900000L, 1800000L, 3600000L), times);
	}

	private static ListItem reminder(int id, String title, long remindTime) {
		ListItem item = new ListItem(id, title, "http://tvguide.example/img/logo/3.png", START);
		item.remindTime = remindTime;
		return item;
	}

	private String alarmMessage(int minutes) {
		// The alarm's PendingIntent is read back from Robolectric's AlarmManager to get the
		// message extra AlarmTask put in it.
		new AlarmTask(context, reminder(1, "Grey's Anatomy", START - minutes * 60000L)).run();
		Intent intent = shadowOf(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
		return intent.getStringExtra("message");
	}

	private void receive(int id, long remindTime) {
		new NotifyBroadcast().onReceive(context, new Intent(context, NotifyBroadcast.class).putExtra("id", id)
				.putExtra("title", "Grey's Anatomy").putExtra("message", "Po 5 min.").putExtra("remind_time", remindTime));
	}
}
