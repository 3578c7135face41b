/*
 * Checks the show description screen. Opened from a row in Home's second tab, it should fill its
 * fields and hide the timer for a show already started. It should also set a cover over a blurred
 * background, share the show's uri and list later airings that open their own descriptions. Other
 * tests cover the error layout when the connection drops and the link icons for shows with all,
 * some or none of their links. The helpers find views in the current screen, read texts and reach
 * the tab's list through the pager's fragment.
 */
package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import lt.tv.Items.ListItem;
import lt.tv.Views.ShowDescriptionView;

public class ShowDescriptionTest extends AppTest {
	private View find(int id) {
		return activity.msGetCurrentView().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private void waitForDescription() {
		// The name is checked too, since the screen can be current with its fields still empty.
		waitFor(() -> activity.msGetCurrentView() instanceof ShowDescriptionView && text(R.id.text_show_name).length() > 0);
	}

	/** Taps the first row of that title in Home's "Rekomenduojame" tab; returns the row's show. */
	private ListItem tapGuideRow(String title) {
		startHome();
		// Page 1 is the Rekomenduojame tab.
		home().getViewPager().setCurrentItem(1);
		waitFor(() -> list() != null && list().getChildCount() > 0);
		int pos = 0;
		while (!((ListItem) list().getItemAtPosition(pos)).showTitle.equals(title))
			pos++;
		final int p = pos;
		list().setSelection(p);
		// Once p is the first visible row, child 0 is its view for the click.
		waitFor(() -> list().getFirstVisiblePosition() == p);
		list().performItemClick(list().getChildAt(0), p, p);
		return (ListItem) list().getItemAtPosition(p);
	}

	private ListView list() {
		// android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its
		// fragments; the page's view is null until the fragment is created, and list() returns
		// null until then.
		View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":1").getView();
		return page == null ? null : (ListView) page.findViewById(R.id.list_content);
	}

	private String sharedText(Intent chooser) {
		// A share chooser wraps the send intent in EXTRA_INTENT, and the text sits in that inner
		// intent.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void guideRowOpensTheDescriptionWithCoverShareAndRelatedShows() throws Exception {
		ListItem row = tapGuideRow("Grey's Anatomy");
		waitForDescription();
		assertEquals("Grey's Anatomy", activity.getSupportActionBar().getTitle());
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(row.showStart)), text(R.id.text_time_bold));
		// The day word follows the time with a leading space.
		assertEquals(" šiandien", text(R.id.text_time_regular));
		assertEquals("18. " + row.showEpisode + " serija.", text(R.id.text_season_and_show));
		assertEquals("Grey's Anatomy. Drama. 2005, JAV", text(R.id.text_original_type_year_country));
		assertEquals("N-14 PREMJERA", text(R.id.text_badges));
		assertEquals("Sietlo ligoninės chirurgų gyvenimas ir meilės.", text(R.id.text_description));
		assertEquals("Vaidina: Ellen Pompeo, Chandra Wilson, James Pickens Jr.", text(R.id.text_actors));
		assertEquals("Režisierius: Shonda Rhimes", text(R.id.text_director));
		assertEquals("7.6", text(R.id.image_imdb));
		// The first airing of the day has started: no timer.
		assertEquals(View.GONE, find(R.id.image_timer_container).getVisibility());
		// The cover over its blurred copy.
		ImageView cover = (ImageView) find(R.id.image_preview);
		waitFor(() -> cover.getBackground() != null);
		// The background is expected to be a bitmap 20 pixels wide, the blurred copy, while the
		// cover itself is the drawable.
		assertTrue(cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getBackground()).getBitmap().getWidth() == 20);
		// The share button and the share item send the show's uri.
		String uri = "http://tvguide.example/laida/" + row.id;
		find(R.id.image_share).performClick();
		assertEquals(uri, sharedText(shadowOf(activity).getNextStartedActivity()));
		activity.onOptionsItemSelected(menuItem(4));
		assertEquals(uri, sharedText(shadowOf(activity).getNextStartedActivity()));
		// Related shows are the later airings; one opens its own description.
		ListView related = (ListView) find(R.id.list_content);
		waitFor(() -> related.getChildCount() > 1);
		ListItem later = (ListItem) related.getItemAtPosition(1);
		assertEquals("Grey's Anatomy", later.showTitle);
		// Opening a related show pushes a new description, so the wait below looks for a
		// list_content other than this one.
		related.performItemClick(related.getChildAt(1), 1, 0);
		waitFor(() -> find(R.id.list_content) != related && text(R.id.text_show_name).length() > 0);
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(later.showStart)), text(R.id.text_time_bold));
		// The timer shows only for an airing still to come.
		assertEquals(later.showStart > System.currentTimeMillis(), find(R.id.image_timer_container).getVisibility() == View.VISIBLE);
	}

	@Test
	public void failedLoadOfflineShowsTheErrorLayout() {
		tapGuideRow("Grey's Anatomy");
		// The connection is dropped after the tap, and the test expects the load to fail into the
		// error layout with the list hidden.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		waitFor(() -> activity.msGetCurrentView() instanceof ShowDescriptionView && find(R.id.layout_error).isShown());
		assertEquals(View.GONE, find(R.id.list_content).getVisibility());
	}

	@Test
	public void linksOpenTheBrowserAndAbsentLinksHideTheirIcons() {
		start(null);
		// Channel 1's slots 3, 2 and 0 today: a show with every link, one with its own page, one with none.
		int today = (int) (System.currentTimeMillis() / 86400000L) * 10000 + 100;
		String[][] cases = {
				{"3", "http://tvguide.example/imdb/gyvoji", "https://lt.wikipedia.org/wiki/gyvoji", "https://www.youtube.com/watch?v=gyvoji"},
				{"2", null, "http://tvguide.example/laidos/panorama", null},
				{"0", null, null, null}};
		int[] icons = {R.id.image_imdb, R.id.image_url, R.id.image_youtube};
		for (String[] c : cases) {
			// Each push makes a new current screen, and find reads from it.
			activity.msPushView(new ShowDescriptionView(activity, today + Integer.parseInt(c[0]), "", false), null);
			waitForDescription();
			for (int i = 0; i < icons.length; i++) {
				// The failure message names the slot and the icon index; each icon is visible only
				// when its link exists, and a click opens an ACTION_VIEW intent on exactly that
				// link.
				assertEquals(c[0] + ":" + i, c[i + 1] != null, find(icons[i]).getVisibility() == View.VISIBLE);
				if (c[i + 1] != null) {
					find(icons[i]).performClick();
					Intent browser = shadowOf(activity).getNextStartedActivity();
					assertEquals(Intent.ACTION_VIEW, browser.getAction());
					assertEquals(c[i + 1], browser.getDataString());
				}
			}
		}
	}
}
