/*
 * Checks My Guide's channel list across starts. The first start saves a default favourite list.
 * The periodic update moves the current show's progress and reloads the list once a schedule runs
 * out. Later starts load the saved favourites in their saved order. Time is moved by idling the
 * main looper for MainActivity.UPDATE_PERIOD. The second test stores a reply under the favourites'
 * search address and checks that My Guide follows the favourites' order.
 */
package lt.tv;

import static java.util.Arrays.asList;
import static lt.tv.GuideTabsTest.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import lt.tv.Items.ListItem;

public class MyGuideTest extends AppTest {
	@Test
	public void firstRunSavesTheDefaultsUpdateMovesOnLaterStartsKeepTheSavedOrder() {
		startHome();
		waitFor(() -> channels().size() > 0);
		assertEquals(asList("LRT Televizija", "LNK", "TV3", "Info TV", "Lietuvos rytas TV"), channels());
		// The default ids are saved as one comma-separated string in display order.
		assertEquals("1,4,3,7,11", activity.getFavoriteChannelsAsString());
		// TV3's row: its current show, that show's badge and the next show; time passes and the
		// show is three quarters through at the next update.
		ListItem tv3 = (ListItem) list().getItemAtPosition(2), current = null;
		// The current show is the related show that starts when the channel row itself starts.
		for (ListItem show : tv3.relatedShows)
			if (show.showStart == tv3.showStart)
				current = show;
		assertEquals(row(tv3, current), texts(list().getChildAt(2)));
		long now = System.currentTimeMillis();
		// Started 45 minutes ago and ending in 15, so 45 of its 60 minutes, 75 percent, have
		// passed.
		current.showStart = now - 45 * 60000;
		current.showEnd = now + 15 * 60000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.UPDATE_PERIOD));
		// Allows one point either way around 75.
		assertEquals(75, ((ProgressBar) list().getChildAt(2).findViewById(R.id.progress_current_show)).getProgress(), 1);
		assertEquals(row(tv3, current), texts(list().getChildAt(2)));
		// The schedule runs out: the next update reloads it.
		final ListAdapter shown = list().getAdapter();
		// Ending the last show a minute ago runs the schedule out, so the update must fetch it
		// again and set a new adapter.
		tv3.relatedShows.get(tv3.relatedShows.size() - 1).showEnd = now - 60000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.UPDATE_PERIOD));
		waitFor(() -> list().getAdapter() != shown && channels().size() == 5);

		// Favourites 11, 3 and 8 must show in that order after a restart, with their reply saved
		// under the search address built from those ids.
		activity.saveFavoriteChannelIdsToCache(new ArrayList<Integer>(asList(11, 3, 8)));
		controller.pause().stop().destroy();
		startHome();
		waitFor(() -> channels().size() > 0);
		assertEquals(asList("Lietuvos rytas TV", "TV3", "TV1"), channels());
		assertNotNull(activity.msGetMemoryManager().loadFromFile(API.API_CHANNEL_SEARCH + "channel-ids=11,3,8"));
		// Tapping the second row, TV3, opens that channel.
		list().performItemClick(list().getChildAt(1), 1, 1);
		waitFor(() -> "TV3".equals(activity.getSupportActionBar().getTitle()));
	}

	@Test
	public void keepsTheFavouritesOrderAndDropsOtherChannels() {
		startHome();
		waitFor(() -> channels().size() > 0);
		activity.saveFavoriteChannelIdsToCache(new ArrayList<Integer>(asList(3, 1)));
		// The stored reply lists the channels in its own order, with one that is no favourite.
		String reply = "{header:{view:'channel-list'},data:[{id:1,title:'Pirmas',orderId:1},{id:2,title:'Antras',orderId:2},{id:3,title:'Trečias',orderId:3}]}";
		// Expires in an hour, so the copy is still valid when My Guide reloads.
		activity.msGetMemoryManager().saveToFile(API.API_CHANNEL_SEARCH + "channel-ids=3,1", reply.getBytes(), System.currentTimeMillis() + 3600000);
		// Pausing and resuming reloads My Guide from the stored reply.
		controller.pause().resume();
		waitFor(() -> channels().equals(asList("Trečias", "Pirmas")));
	}

	private static List<String> row(ListItem channel, ListItem current) {
		// Expected row texts: the current show's time and title, its first badge in upper case if
		// it has one, then the next show if there is one.
		List<String> texts = new ArrayList<String>(asList(time(current.showStart) + current.showTitle));
		if (!current.showBadges.isEmpty())
			texts.add(current.showBadges.get(0).title.toUpperCase());
		int next = channel.relatedShows.indexOf(current) + 1;
		if (next < channel.relatedShows.size())
			texts.add(time(channel.relatedShows.get(next).showStart) + channel.relatedShows.get(next).showTitle);
		return texts;
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.layout_my_guide).findViewById(R.id.list_content);
	}

	/** Channel titles of My Guide's rows, without the "more channels" row. */
	private List<String> channels() {
		List<String> titles = new ArrayList<String>();
		ListAdapter rows = list().getAdapter();
		// No adapter yet gives an empty list, so a waitFor on the size keeps waiting.
		for (int i = 0; rows != null && i < rows.getCount(); i++)
			if (((ListItem) rows.getItem(i)).channelTitle != null)
				titles.add(((ListItem) rows.getItem(i)).channelTitle);
		return titles;
	}
}
