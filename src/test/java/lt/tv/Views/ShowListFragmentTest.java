package lt.tv.Views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import lt.tv.API;
import lt.tv.AppTest;
import lt.tv.Items.Content;
import lt.tv.Items.ListItem;

public class ShowListFragmentTest extends AppTest {
	@Test
	public void todayScrollsToTheShowOnAir() {
		start(null);
		assertEquals(20, firstShown(true, 30));
		// Between two shows, or on another day, the list starts at its first show.
		assertEquals(0, firstShown(true, 20));
		assertEquals(0, firstShown(false, 30));
	}

	/** The first row shown of 40 half-hourly shows lasting the given minutes, the 21st started 25 minutes ago. */
	private int firstShown(boolean today, int minutes) {
		Content day = new Content(4, "LNK", 0, API.API_PROGRAMME + 4);
		day.type = Content.Type.SHOW_LIST;
		day.filled = true;
		// Show 20 starts 600 minutes after first, so 25 minutes ago: lasting 30 it is on air,
		// lasting 20 it ended 5 minutes ago.
		long first = System.currentTimeMillis() - (25 + 20 * 30) * 60000L;
		for (int i = 0; i < 40; i++)
			day.items.add(new ListItem(i, "Laida", first + i * 30 * 60000L, first + (i * 30 + minutes) * 60000L, null));
		ShowListFragment fragment = new ShowListFragment(activity, day, today);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Rows exist only once the list is laid out, so wait for one.
		waitFor(() -> fragment.getListView() != null && fragment.getListView().getChildCount() > 0);
		int position = fragment.getListView().getFirstVisiblePosition();
		activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return position;
	}
}
