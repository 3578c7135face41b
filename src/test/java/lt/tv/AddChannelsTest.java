/*
 * Drives the add-channels flow from a started Home screen. It opens add mode from My Guide's last
 * row, then stars channels found through providers, packages, categories and search. Each star
 * changes only the activity's temp favourite ids; confirm writes them to the saved favourites, and
 * back drops them. A HeldApi subclass queues search requests, so the last test can answer them out
 * of order and check that stale answers are dropped.
 */
package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import lt.tv.Items.Content;
import lt.tv.Views.ChannelListView;
import lt.tv.Views.ChannelPackageView;
import lt.tv.Views.HomeView;

public class AddChannelsTest extends AppTest {
	/**
	 * The saved favourite ids every test starts from, in the user's order.
	 */
	private static final List<Integer> DEFAULT = Arrays.asList(1, 4, 3, 7, 11);
	private static final List<String> LRT = Arrays.asList("LRT Televizija", "LRT Plius", "LRT Lituanica");

	/** Taps My Guide's "more channels" row and returns the add-mode layout. */
	private View moreChannels() {
		ListView guide = shown(activity.findViewById(R.id.layout_my_guide), R.id.list_content);
		// Scrolling to the last row lets the adapter create the more-channels button; the wait
		// lasts until that row is laid out.
		guide.setSelection(guide.getCount() - 1);
		waitFor(() -> guide.findViewById(R.id.button_more_channels) != null);
		guide.findViewById(R.id.button_more_channels).performClick();
		return activity.findViewById(R.id.layout_add_channels);
	}

	/** The list with that id under the view, once it shows rows. */
	private ListView shown(View parent, int id) {
		ListView list = (ListView) parent.findViewById(id);
		waitFor(() -> list.isShown() && list.getChildCount() > 0);
		return list;
	}

	private static void tap(ListView list, int pos) {
		// Passes the row's view and id as a real tap would, so the list's item click listener
		// runs.
		list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
	}

	private static void star(ListView list, int pos) {
		// Taps the star image in the row, which toggles that channel in the working copy.
		list.getChildAt(pos).findViewById(R.id.image_favorite).performClick();
	}

	/**
	 * Sets the query in the search item's SearchView without submitting, so only onQueryTextChange
	 * reaches the screen on top.
	 */
	private void search(String text) throws Exception {
		((SearchView) menuItem(1).getActionView()).setQuery(text, false);
	}

	private void confirm() {
		// The confirm button sits in the action bar's custom view, not in the options menu.
		activity.getSupportActionBar().getCustomView().findViewById(R.id.action_add).performClick();
	}

	@Test
	public void addsChannelsFromProvidersCategoriesAndSearch() throws Exception {
		startHome();
		View add = moreChannels();
		ListView providers = shown(add, R.id.list_providers);
		assertEquals(Arrays.asList("Kanalų paketai", "Kategorijos", "Telia", "Init", "Cgates"), texts(add));
		assertEquals(Arrays.asList("Pridėti"), texts(activity.getSupportActionBar().getCustomView()));
		tap(providers, 0);
		ListView packages = shown(screen(ChannelPackageView.class), R.id.list_content);
		assertEquals(Arrays.asList("Telia Bazinis", "Telia Optimalus"), texts(packages));
		tap(packages, 1);
		ListView telia = shown(screen(ChannelListView.class), R.id.list_content);
		assertEquals(Arrays.asList("LRT Televizija", "LRT Plius", "TV3", "LNK", "BTV", "TV6", "Info TV", "TV1", "Sport1", "Lietuvos rytas TV"), channels(telia));
		star(telia, 1);
		star(telia, 1);
		// Two stars on the same row cancel out, which shows the star toggles. The third leaves the
		// channel starred for the final confirm.
		assertEquals(DEFAULT, activity.getTempFavoriteIds());
		star(telia, 1);
		activity.onBackPressed();
		screen(ChannelPackageView.class);
		activity.onBackPressed();
		screen(HomeView.class);

		add.findViewById(R.id.button_categories).performClick();
		ListView categories = shown(add, R.id.list_categories);
		assertEquals(Arrays.asList("Bendrieji", "Informaciniai", "Pramoginiai", "Sporto"), texts(categories));
		tap(categories, 2);
		View entertainment = screen(ChannelListView.class);
		assertEquals(Arrays.asList("LRT Plius", "BTV", "TV6", "TV1"), channels(shown(entertainment, R.id.list_content)));
		entertainment.findViewById(R.id.button_all).performClick();
		activity.onBackPressed();
		screen(HomeView.class);

		search("LRT L");
		ListView found = shown(add, R.id.list_search);
		assertEquals(Arrays.asList("LRT Lituanica"), channels(found));
		star(found, 0);
		search("");
		// Clearing the search brings back the categories list that was showing before it.
		assertTrue(categories.isShown());
		confirm();
		// Confirm keeps the saved ids first and appends the new ones in the order they were added.
		assertEquals(Arrays.asList(1, 4, 3, 7, 11, 2, 5, 6, 8, 10), activity.getFavoriteChannels());
		ListView guide = shown(activity.findViewById(R.id.layout_my_guide), R.id.list_content);
		// Eleven rows: ten channels plus the more-channels row, which has no channel and reads as
		// null.
		waitFor(() -> guide.getCount() == 11);
		assertEquals(Arrays.asList("LRT Televizija", "LNK", "TV3", "Info TV", "Lietuvos rytas TV", "LRT Plius", "BTV", "TV6", "TV1", "LRT Lituanica", null), channels(guide));
	}

	@Test
	public void changesStayInTheWorkingCopyUntilConfirmed() throws Exception {
		startHome();
		View add = moreChannels();
		tap(shown(add, R.id.list_providers), 2);
		tap(shown(screen(ChannelPackageView.class), R.id.list_content), 0);
		ListView cgates = shown(screen(ChannelListView.class), R.id.list_content);
		star(cgates, 0);
		star(cgates, 1);
		// The first star removed id 1, which was already saved, and the second appended id 2; the
		// saved list is still unchanged.
		assertEquals(Arrays.asList(4, 3, 7, 11, 2), activity.getTempFavoriteIds());
		assertEquals(DEFAULT, activity.getFavoriteChannels());
		activity.onBackPressed();
		screen(ChannelPackageView.class);
		activity.onBackPressed();
		screen(HomeView.class);
		// Back on Home in add mode leaves the mode and drops the working copy, so it reads null.
		activity.onBackPressed();
		assertEquals(DEFAULT, activity.getFavoriteChannels());
		assertNull(activity.getTempFavoriteIds());

		// The next add mode starts from the saved favourites, and confirming saves a removal too.
		moreChannels();
		search("LRT");
		ListView found = shown(add, R.id.list_search);
		// The new add mode starts from the saved favourites again, so the first result's star is
		// already selected.
		assertTrue(found.getChildAt(0).findViewById(R.id.image_favorite).isSelected());
		star(found, 0);
		confirm();
		assertEquals(Arrays.asList(4, 3, 7, 11), activity.getFavoriteChannels());
	}

	@Test
	public void selectAllOnASearchResultAddsItsChannelsOnce() throws Exception {
		startHome();
		View add = moreChannels();
		shown(add, R.id.list_providers);
		add.findViewById(R.id.button_categories).performClick();
		tap(shown(add, R.id.list_categories), 3);
		View sport = screen(ChannelListView.class);
		shown(sport, R.id.list_content);
		search("LRT ");
		ListView found = shown(sport, R.id.list_search);
		assertEquals(LRT, channels(found));
		sport.findViewById(R.id.button_all).performClick();
		// Select all on search results adds only the results not already in the copy: 1 was there,
		// so 2 and 10 are appended.
		assertEquals(Arrays.asList(1, 4, 3, 7, 11, 2, 10), activity.getTempFavoriteIds());
		// The star images update after the click returns, so the test waits for them.
		waitFor(() -> found.getChildAt(2).findViewById(R.id.image_favorite).isSelected());
		// Back on the category's own list, the button adds its channels.
		search("");
		sport.findViewById(R.id.button_all).performClick();
		// Once the search is cleared, the same button acts on the category's own list and appends
		// only 9.
		assertEquals(Arrays.asList(1, 4, 3, 7, 11, 2, 10, 9), activity.getTempFavoriteIds());
		confirm();
		assertEquals(Arrays.asList(1, 4, 3, 7, 11, 2, 10, 9), activity.getFavoriteChannels());
	}

	/** Holds channel searches until the test answers them, in the order it chooses. */
	static class HeldApi extends API {
		final List<Runnable> searches = new ArrayList<Runnable>();
		int answered = 0;

		HeldApi(MainActivity activity) {
			super(activity);
		}

		@Override
		public void getListItems(Content content, ContentRunnable runnable, boolean overrideCache) {
			if (!content.url.contains("filter-title="))
				super.getListItems(content, runnable, overrideCache);
			else
				searches.add(() -> super.getListItems(content, c -> { runnable.run(c); answered++; }, false));
		}
	}

	private void answer(HeldApi api, int search) {
		// The count is read before running, so the wait ends only after this search's answer has
		// been delivered.
		int answered = api.answered;
		api.searches.get(search).run();
		waitFor(() -> api.answered > answered);
	}

	/**
	 * "Info", then "LRT " answered at once, then "TV" typed before the stale "Info" answers; then
	 * "Info" cleared before it answers.
	 */
	private void searchesAnswerOutOfOrder(HeldApi api, View screen) throws Exception {
		// Indexes are taken from this offset, since searches made on an earlier screen stay in the
		// queue.
		int first = api.searches.size();
		search("Info");
		search("LRT ");
		answer(api, first + 1);
		assertEquals(LRT, channels(shown(screen, R.id.list_search)));
		search("TV");
		answer(api, first);
		answer(api, first + 2);
		assertEquals(Arrays.asList("TV3", "BTV", "TV6", "Info TV", "TV1", "Lietuvos rytas TV"), channels(shown(screen, R.id.list_search)));
		search("Info");
		search("");
		answer(api, first + 3);
		// Answering after the query was cleared must not show the search list again.
		assertFalse(screen.findViewById(R.id.list_search).isShown());
	}

	@Test
	public void aStaleSearchAnswerIsDroppedForANewerOne() throws Exception {
		startHome();
		HeldApi api = new HeldApi(activity);
		// The private api field is replaced by reflection, so screens created from here on send
		// their requests through HeldApi.
		Field field = MainActivity.class.getDeclaredField("api");
		field.setAccessible(true);
		field.set(activity, api);
		View add = moreChannels();
		shown(add, R.id.list_providers);
		searchesAnswerOutOfOrder(api, add);
		search("");
		tap(shown(add, R.id.list_providers), 0);
		View telia = screen(ChannelPackageView.class);
		shown(telia, R.id.list_content);
		// The same sequence runs on a package screen, so both the add-mode layout and
		// ChannelPackageView must drop stale answers.
		searchesAnswerOutOfOrder(api, telia);
	}
}
