/*
 * Drives the channels section through the action bar menu. It opens the category list, searches,
 * opens a category's channel rows and a channel's programme pager, and toggles a channel as
 * favourite. Each step calls the activity's menu or back handler directly, then waits through
 * AppTest.screen until the expected screen is on top before reading it. Menu items are found by
 * title in the activity's private menu field, read by reflection. Titles and row texts are
 * compared with the guide service's fixed data.
 */
package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import lt.tv.Items.ListItem;
import lt.tv.Views.*;

public class ChannelsTest extends AppTest {
	@Test
	public void channelsSectionListsCategoriesChannelsAndSearchHits() throws Exception {
		startHome();
		ListView categories = openChannels();
		// The categories must come in the order the service gives them.
		assertEquals(Arrays.asList("Bendrieji", "Informaciniai", "Pramoginiai", "Sporto"), texts(categories));
		// Submitting a query through the search item's action view shows hits in list_search once
		// the progress bar is hidden.
		ListView hits = search("lrt");
		assertEquals(Arrays.asList("LRT Televizija", "LRT Plius", "LRT Lituanica"), titledChannels(hits));
		// Position 1 is the second hit, so its channel must become the action bar title.
		open(hits, 1, ShowListView.class);
		assertEquals("LRT Plius", activity.getSupportActionBar().getTitle());
		// Back from the channel returns to the categories screen, where searching goes on.
		back(ChannelCategoriesView.class);
		search("nėra tokio");
		assertEquals(Arrays.asList("Nieko nerasta"), texts(activity.msGetCurrentView().getView()));
		// An empty query ends the search, so the category list shows again before it is tapped.
		search("");

		ListView list = open(categories, 0, ChannelCategoryView.class);
		assertEquals("Bendrieji", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("LRT Televizija", "TV3", "LNK"), titledChannels(list));
		// Skips rows with no next show; the loop needs at least one drawn row that has one.
		int row = 0;
		while (text(list, row, R.id.text_next_show).isEmpty())
			row++;
		// The current show reads as a zero-padded 24-hour time, a space and the title, as in
		// "20:30 Title".
		assertTrue(text(list, row, R.id.text_current_show).matches("\\d\\d:\\d\\d .+"));
		// update() moves the row on once its current show has ended, and loads the list again once its schedule has run out.
		String next = text(list, row, R.id.text_next_show);
		// The row's item holds the channel's schedule, which update() reads, so editing it here
		// changes what the next update shows.
		ArrayList<ListItem> shows = ((ListItem) list.getAdapter().getItem(row)).relatedShows;
		// Ends the first show that has not ended yet, so that update() must make the following
		// show current.
		for (ListItem show : shows)
			if (show.showEnd >= System.currentTimeMillis()) {
				show.showEnd = 0;
				break;
			}
		((Realtime) activity.msGetCurrentView()).update();
		assertEquals(next, text(list, row, R.id.text_current_show));
		// With the last show ended the schedule has run out, so update() reloads the list and the
		// same three channels must come back.
		shows.get(shows.size() - 1).showEnd = 0;
		((Realtime) activity.msGetCurrentView()).update();
		assertEquals(Arrays.asList("LRT Televizija", "TV3", "LNK"), titledChannels(shown(R.id.list_content)));
	}

	@Test
	public void programmeOpensOnTodayAndTogglesTheFavourite() throws Exception {
		startHome();
		ViewPager pager = openProgramme();
		assertEquals("LNK", activity.getSupportActionBar().getTitle());
		assertEquals("Šiandien", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		ListView today = day(pager);
		ListItem first = (ListItem) today.getAdapter().getItem(today.getFirstVisiblePosition());
		assertTrue(first.showStart <= System.currentTimeMillis() && first.showEnd >= System.currentTimeMillis());
		pager.setCurrentItem(2);
		assertTrue(day(pager) != today);

		// The programme opened is LNK, a favourite at first, so the remove title shows; removing
		// it leaves My Guide without LNK.
		assertEquals(Arrays.asList("LRT Televizija", "TV3", "Info TV", "Lietuvos rytas TV"), toggleFavourite(R.string.favorite_remove, R.string.favorite_add));
		openProgramme();
		// Adding LNK back puts it at the end of My Guide, not in its old place.
		assertEquals(Arrays.asList("LRT Televizija", "TV3", "Info TV", "Lietuvos rytas TV", "LNK"), toggleFavourite(R.string.favorite_add, R.string.favorite_remove));
	}

	/** Taps the favourite item, goes back to Home and gives the channels My Guide shows. */
	private List<String> toggleFavourite(int title, int newTitle) throws Exception {
		// The item is found by its current title, and after the tap the item with the other title
		// must be visible.
		activity.onOptionsItemSelected(item(title));
		assertTrue(item(newTitle).isVisible());
		// Three backs go from programme to category, to categories, to Home.
		back(ChannelCategoryView.class);
		back(ChannelCategoriesView.class);
		back(HomeView.class);
		ListView list = (ListView) home().getView().findViewById(R.id.layout_my_guide).findViewById(R.id.list_content);
		// Waits for My Guide to have an adapter and its loading bar to be hidden, so the titles
		// reflect the change.
		waitFor(() -> list.getAdapter() != null && activity.findViewById(R.id.progress_loading_channells).getVisibility() != View.VISIBLE);
		return titledChannels(list);
	}

	private ViewPager openProgramme() throws Exception {
		// Opens the first category, then its third channel, LNK.
		open(open(openChannels(), 0, ChannelCategoryView.class), 2, ShowListView.class);
		return ((ShowListView) activity.msGetCurrentView()).getViewPager();
	}

	private ListView openChannels() throws Exception {
		activity.onOptionsItemSelected(item(R.string.channels));
		screen(ChannelCategoriesView.class);
		assertEquals("Kanalai", activity.getSupportActionBar().getTitle());
		return shown(R.id.list_content);
	}

	private MenuItem item(int title) throws Exception {
		Field field = MainActivity.class.getDeclaredField("menu");
		field.setAccessible(true);
		Menu menu = (Menu) field.get(activity);
		// Loops with no upper bound, returning the first item whose title equals the string
		// resource's text.
		for (int i = 0; ; i++)
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(title)))
				return menu.getItem(i);
	}

	private ListView search(String text) throws Exception {
		((SearchView) item(R.string.search).getActionView()).setQuery(text, true);
		waitFor(() -> activity.msGetCurrentView().getView().findViewById(R.id.progress_loading).getVisibility() != View.VISIBLE);
		return (ListView) activity.msGetCurrentView().getView().findViewById(R.id.list_search);
	}

	private ListView open(ListView list, int position, Class<?> screen) {
		// Clicks the drawn child at that index, passing the same number as position and id.
		list.performItemClick(list.getChildAt(position), position, position);
		screen(screen);
		// A programme screen holds a pager rather than a list_content list, so null is returned
		// for it.
		return screen == ShowListView.class ? null : shown(R.id.list_content);
	}

	private void back(Class<?> screen) {
		activity.onBackPressed();
		screen(screen);
	}

	private ListView shown(int id) {
		ListView list = (ListView) activity.msGetCurrentView().getView().findViewById(id);
		// Waits until the list is visible and has drawn at least one row.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		return list;
	}

	/** The list of the pager's current day page, once it has rows. */
	private ListView day(ViewPager pager) {
		// A one-element array lets the lambda store the list it finds.
		ListView[] day = new ListView[1];
		waitFor(() -> {
			// Pages lie side by side, so the current page is the child whose left edge equals the
			// current index times the pager width.
			for (int i = 0; i < pager.getChildCount(); i++)
				if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
					day[0] = (ListView) pager.getChildAt(i).findViewById(R.id.list_content);
			return day[0] != null && day[0].getChildCount() > 0;
		});
		return day[0];
	}

	private static List<String> titledChannels(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Rows without a channel title are left out.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ListItem) list.getAdapter().getItem(i)).channelTitle != null)
				titles.add(((ListItem) list.getAdapter().getItem(i)).channelTitle);
		return titles;
	}

	private static String text(ListView list, int row, int id) {
		// Reads the drawn child, so row counts from the first visible row, not from the adapter's
		// start.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
