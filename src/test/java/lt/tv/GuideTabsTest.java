/*
 * Walks Home's tabs from the second to the last. For each tab it checks the adapter and that the
 * first visible row is the show expected there: on air for the first guide tab, the first show
 * still to come for the grid tab. It then taps a grid row and waits for that show's title in the
 * action bar.
 */
package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;

import lt.tv.Adapters.*;
import lt.tv.Items.ListItem;
import lt.tv.Views.UberFragment;

public class GuideTabsTest extends AppTest {
	@Test
	public void eachTabDrawsItsRowsScrollsToWhatIsOnAndOpensATappedShow() {
		startHome();
		ViewPager pager = home().getViewPager();
		// Indexed by pager position; position 0, My Guide, is not checked, so its slot is null.
		Class<?>[] adapters = {null, ExpandedShowListAdapter.class, ShowGridAdapter.class, ShowListAdapter.class, PlainListAdapter.class, EventListAdapter.class};
		long now = System.currentTimeMillis();
		ListView grid = null;
		for (int p = 1; p < adapters.length; p++) {
			pager.setCurrentItem(p);
			// FragmentPagerAdapter.instantiateItem returns the fragment already added for that
			// position rather than making another.
			UberFragment tab = (UberFragment) ((FragmentPagerAdapter) pager.getAdapter()).instantiateItem(pager, p);
			ListView list = tab.getListView();
			// Waits until more than one row is drawn and no layout is pending, so the first
			// visible position reflects the scroll to what is on.
			waitFor(() -> list.getChildCount() > 1 && !list.isLayoutRequested());
			assertEquals(adapters[p], tab.getAdapter().getClass());
			View row = list.getChildAt(0);
			ListItem item = (ListItem) list.getItemAtPosition(list.getFirstVisiblePosition());
			String text = String.join("|", texts(row));
			// Tab 1 rows show start time and title together, and tab 5 rows show the time and the
			// word for today; for other tabs the empty string makes only the title count.
			String time = p == 1 ? time(item.showStart) + item.showTitle : p == 5 ? time(item.showStart) + activity.getString(R.string.today) : "";
			assertTrue(text, text.contains(item.showTitle) && text.contains(time));
			if (p == 1) // on air, with its progress, badge and genres
				assertTrue(text, item.showStart <= now && now <= item.showEnd && row.findViewById(R.id.progress_current_show).getVisibility() == View.VISIBLE
						&& text.contains(item.showBadges.get(0).title.toUpperCase()) && text.contains(String.join(", ", item.genres)));
			if (p == 2) { // the first still to come, with its cover
				ListItem before = (ListItem) list.getItemAtPosition(list.getFirstVisiblePosition() - 1);
				// The row before must have started already, so the tab has scrolled exactly to the
				// first future show.
				assertTrue(item.showStart > now && (before == null || before.showStart <= now));
				ImageView cover = (ImageView) row.findViewById(R.id.image_preview);
				waitFor(() -> cover.getVisibility() == View.VISIBLE && cover.getDrawable() != null);
				grid = list;
			}
		}
		pager.setCurrentItem(2);
		// Taps drawn child 1, whose adapter position is the first visible position plus one.
		int pos = grid.getFirstVisiblePosition() + 1;
		grid.performItemClick(grid.getChildAt(1), pos, grid.getItemIdAtPosition(pos));
		String show = ((ListItem) grid.getItemAtPosition(pos)).showTitle;
		waitFor(() -> show.equals(activity.getSupportActionBar().getTitle()));
	}

	/** The time as the rows show it. */
	static String time(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Zero-padded 24-hour time with a trailing space, so 9:05 becomes "09:05 ".
		return String.format("%02d:%02d ", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}
}
