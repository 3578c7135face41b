/*
 * Tests two AdapterUtils helpers on an activity started through AppTest: the day label from
 * whenShowWillAir, and the text, colour span and visibility set by badgesToTextview.
 */
package lt.tv.Adapters;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import lt.tv.AppTest;
import lt.tv.Items.Badge;
import lt.tv.Items.ListItem;
import lt.tv.R;

public class ShowDayAndBadgesTest extends AppTest {
	@Test
	public void whenShowWillAirNamesTheDayByItsDistanceAndGivesADateFromAWeekOn() {
		start(null);
		String[] weeks = activity.getResources().getStringArray(R.array.weeks_accusative);
		String[] months = activity.getResources().getStringArray(R.array.months_genitive);
		// Every week day from today on, Sunday included, then past seven days; early and late in each day.
		for (int days = 0; days <= 8; days++)
			for (String time : new String[] {"00:30", "12:00", "23:30"}) {
				ZonedDateTime at = LocalDate.now().plusDays(days).atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault());
				// Expected labels: fixed words for zero, one and two days ahead; the weekday from
				// weeks_accusative for three to six days; the month from months_genitive plus the
				// day of month from seven days on. getDayOfWeek runs from 1 for Monday to 7 for
				// Sunday, so % 7 puts Sunday at index 0.
				String expected = days == 0 ? "šiandien" : days == 1 ? "rytoj" : days == 2 ? "poryt"
						: days < 7 ? weeks[at.getDayOfWeek().getValue() % 7]
						: months[at.getMonthValue() - 1] + " " + at.getDayOfMonth() + " d.";
				ListItem show = new ListItem(1, "Orai", null, at.toInstant().toEpochMilli());
				assertEquals(at.toString(), expected, AdapterUtils.whenShowWillAir(activity, show));
			}
	}

	@Test
	public void badgesShowTheAgeRatingAndTheFirstBadgeInItsColourOrNothing() {
		start(null);
		TextView view = new TextView(activity);
		ListItem show = new ListItem(1, "Grey's Anatomy");
		show.pg = "n-14";
		show.showBadges = new ArrayList<Badge>(Arrays.asList(new Badge("Premjera", "#2e7d32"), new Badge("Tiesiogiai", "#cc0000")));
		AdapterUtils.badgesToTextview(view, show);
		// The rating is upper-cased and comes first. Only the first badge is shown, upper-cased,
		// and it alone gets a colour span.
		assertEquals("N-14 PREMJERA", view.getText().toString());
		ForegroundColorSpan[] colours = ((Spanned) view.getText()).getSpans(0, view.length(), ForegroundColorSpan.class);
		assertEquals(1, colours.length);
		// The #rrggbb colour is read as fully opaque, hence the 0xFF prefix.
		assertEquals(0xFF2E7D32, colours[0].getForegroundColor());

		show.pg = null;
		AdapterUtils.badgesToTextview(view, show);
		assertEquals("PREMJERA", view.getText().toString());

		show.pg = "S";
		show.showBadges.clear();
		AdapterUtils.badgesToTextview(view, show);
		// With only a rating, the text is trimmed before comparing, and the view stays visible.
		assertEquals("S", view.getText().toString().trim());
		assertEquals(View.VISIBLE, view.getVisibility());

		show.pg = null;
		AdapterUtils.badgesToTextview(view, show);
		// With neither rating nor badge, the view is hidden rather than left empty.
		assertEquals(View.GONE, view.getVisibility());
	}
}
