/*
 * Tests AdapterUtils.setUpProgressBarForChannels on channels built from minute offsets around one
 * captured now. It checks the progress value and the current and next labels, each an HH:mm time
 * followed by the title. The bar and both labels start with stale values, so each case also proves
 * they are overwritten.
 */
package lt.tv.Adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lt.tv.Items.ListItem;

@RunWith(RobolectricTestRunner.class)
public class AdapterUtilsTest {
	private final long now = System.currentTimeMillis();

	@Test
	public void channelRowShowsTheCurrentAndNextShow() {
		assertEquals("0 " + at(10) + "A | " + at(40) + "B", row(10, 40, 40, 70, 70, 100));
		// A show from −30 to +30 minutes is half done, so the progress is 50.
		assertEquals("50 " + at(-30) + "A | " + at(30) + "B", row(-30, 30, 30, 60));
		// Between shows the coming one is current; after the last show neither is shown.
		assertEquals("0 " + at(10) + "C | " + at(40) + "D", row(-90, -60, -60, -10, 10, 40, 40, 70));
		// Both shows have ended, so progress is 0 and both labels are emptied.
		assertEquals("0  | ", row(-90, -60, -60, -30));
	}

	/** Row of a channel whose shows A, B, ... run between the given pairs of minutes from now. */
	private String row(int... minutes) {
		ListItem channel = new ListItem(1, "LNK", null, 0, 0, new ArrayList<ListItem>(), null, 0, null, 0);
		for (int i = 0; i < minutes.length; i += 2)
			channel.relatedShows.add(new ListItem(i, "" + (char) ('A' + i / 2), now + minutes[i] * 60000L, now + minutes[i + 1] * 60000L, null));
		Context context = RuntimeEnvironment.getApplication();
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setProgress(77);
		TextView current = new TextView(context), next = new TextView(context);
		current.setText("old");
		next.setText("old");
		AdapterUtils.setUpProgressBarForChannels(bar, current, next, new TextView(context), channel);
		return bar.getProgress() + " " + current.getText() + " | " + next.getText();
	}

	private String at(int minutes) {
		// The trailing space in the pattern matches the space the label puts between the time and
		// the title.
		return new SimpleDateFormat("HH:mm ").format(new Date(now + minutes * 60000L));
	}
}
