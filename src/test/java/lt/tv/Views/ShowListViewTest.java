/*
 * Checks ShowListView's eight day pages from yesterday onward. Each is titled yesterday, today or
 * a weekday and asks for its own date in the url's date-from. The check runs under the machine's
 * zone and under a built zone where summer time starts tomorrow, and the default zone is restored
 * afterwards.
 */
package lt.tv.Views;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentStatePagerAdapter;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

import lt.tv.API;
import lt.tv.AppTest;
import lt.tv.Items.Content;
import lt.tv.R;

public class ShowListViewTest extends AppTest {
	@Test
	public void dayPagesAreTitledByTheDateTheyAsk() {
		start(null);
		activity.msPushView(new ShowListView(activity, new Content(4, "LNK", 0, API.API_PROGRAMME + 4)), null);
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ShowListView) activity.msGetCurrentView()).getViewPager().getAdapter();
		String[] week = activity.getResources().getStringArray(R.array.weeks);
		// Also a zone where it is now 23:30 and tomorrow, when summer time starts at 2:00, has 23 hours.
		long now = System.currentTimeMillis(), hour = 3600000, day = 24 * hour;
		// raw is the offset in [-12 h, 12 h) that makes now read 23:30; at 10:00 UTC,
		// floorMod(23.5 - 10 + 12, 24) - 12 gives -10.5 h.
		int raw = (int) (Math.floorMod(23 * hour + hour / 2 - now + day / 2, day) - day / 2);
		LocalDate tomorrow = Instant.ofEpochMilli(now + raw + day).atOffset(ZoneOffset.UTC).toLocalDate();
		// Summer time starts on tomorrow's date at 2:00 and ends on the first of the next month;
		// month % 12 turns the 1-based month into the next 0-based one and wraps December to
		// January.
		TimeZone machine = TimeZone.getDefault(), summer = new SimpleTimeZone(raw, "summer", tomorrow.getMonthValue() - 1,
				tomorrow.getDayOfMonth(), 0, (int) (2 * hour), tomorrow.getMonthValue() % 12, 1, 0, (int) (2 * hour));
		try {
			// The adapter was built under the machine zone, so both zones rely on dates worked out
			// when getItem and getPageTitle are called.
			for (TimeZone zone : new TimeZone[] {machine, summer}) {
				TimeZone.setDefault(zone);
				LocalDate today = Instant.ofEpochMilli(now + zone.getOffset(now)).atOffset(ZoneOffset.UTC).toLocalDate();
				List<String> expected = new ArrayList<String>(), shown = new ArrayList<String>();
				for (int page = 0; page < 8; page++) {
					LocalDate date = today.plusDays(page - 1);
					// R.array.weeks is read from Sunday: getValue() runs from 1 for Monday to 7
					// for Sunday, and % 7 maps Sunday to 0.
					expected.add((page == 0 ? "Vakar" : page == 1 ? "Šiandien" : week[date.getDayOfWeek().getValue() % 7]) + " " + date);
					String url = ((ShowListFragment) pages.getItem(page)).content.url;
					// The ten characters of date-from= are skipped; the rest must equal the page's
					// date in LocalDate's yyyy-MM-dd form.
					shown.add(pages.getPageTitle(page) + " " + url.substring(url.indexOf("date-from=") + 10));
				}
				assertEquals(zone.getID(), expected, shown);
			}
		} finally {
			TimeZone.setDefault(machine);
		}
	}
}
