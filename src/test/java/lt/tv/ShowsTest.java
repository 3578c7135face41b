/*
 * Walks the Shows section from Home. The menu item opens the category list, a search lists shows
 * by title and clearing it brings the categories back. A category lists its shows with a time and
 * day, and a show opens its description, titled in the action bar. list finds a list in the
 * current screen, and waitForRows waits until that list is shown with rows.
 */
package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;

import java.util.Arrays;

import org.junit.Test;

import lt.tv.Items.ListItem;
import lt.tv.Views.ShowCategoryView;
import lt.tv.Views.ShowDescriptionView;

public class ShowsTest extends AppTest {
	private ListView list(int id) {
		return (ListView) activity.msGetCurrentView().getView().findViewById(id);
	}

	private void waitForRows(int id) {
		// Both conditions matter: a hidden or not yet filled list has no children to read.
		waitFor(() -> list(id).isShown() && list(id).getChildCount() > 0);
	}

	@Test
	public void showsItemOpensCategoriesTheirShowsAndDescriptionsAndSearchFindsShowsByTitle() throws Exception {
		startHome();
		activity.onOptionsItemSelected(menuItem(6));
		waitForRows(R.id.list_content);
		assertEquals("Laidos", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Žinios", "Serialai", "Filmai", "Sportas", "Pramogos", "Vaikams", "Dokumentika"), texts(list(R.id.list_content)));

		// The search box lists the shows whose title holds the text, spaces and quotes included.
		((SearchView) menuItem(1).getActionView()).setQuery("grey's a", true);
		waitForRows(R.id.list_search);
		for (int i = 0; i < list(R.id.list_search).getCount(); i++)
			assertEquals("Grey's Anatomy", ((ListItem) list(R.id.list_search).getItemAtPosition(i)).showTitle);
		((SearchView) menuItem(1).getActionView()).setQuery("", false);
		waitForRows(R.id.list_content);

		ListView categories = list(R.id.list_content);
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		waitFor(() -> activity.msGetCurrentView() instanceof ShowCategoryView);
		waitForRows(R.id.list_content);
		assertEquals("Serialai", activity.getSupportActionBar().getTitle());
		ListView shows = list(R.id.list_content);
		// The channel image of the first row can still be hidden when the rows appear, so the test
		// waits for it.
		waitFor(() -> shows.getChildAt(0).findViewById(R.id.image_channel).getVisibility() == View.VISIBLE);
		for (int i = 0; i < shows.getChildCount(); i++) {
			String row = ((TextView) shows.getChildAt(i).findViewById(R.id.text_show_name)).getText().toString();
			// Each visible row holds the title and, on a second line, HH:mm and a day word.
			assertTrue(row, row.matches("(Grey's Anatomy|Svotai|Kaimynai)\n\\d\\d:\\d\\d (šiandien|rytoj|poryt)"));
		}

		ListItem show = (ListItem) shows.getItemAtPosition(0);
		shows.performItemClick(shows.getChildAt(0), 0, 0);
		waitFor(() -> activity.msGetCurrentView() instanceof ShowDescriptionView
				&& ((TextView) activity.msGetCurrentView().getView().findViewById(R.id.text_show_name)).getText().length() > 0);
		assertEquals(show.showTitle, activity.getSupportActionBar().getTitle());
	}
}
