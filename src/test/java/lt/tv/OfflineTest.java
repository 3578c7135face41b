/*
 * Runs the app with Robolectric's ConnectivityManager reporting no active network, then with it
 * restored, and checks the messages screens show. Offline, a channel screen shows its error layout
 * and a search answers with the no-internet message. Back online, a channel search in add mode
 * that finds nothing answers with the no-data message. The search helper submits a query through
 * the action bar and reads the screen's text_message.
 */
package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import lt.tv.Views.ChannelCategoriesView;

public class OfflineTest extends AppTest {
	@Test
	public void offlineScreensShowTheErrorAndSearchesSayNoInternetWhileAnEmptyAnswerSaysNoData() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored after the offline part.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start(null);
		// Menu item 5 is expected to open ChannelCategoriesView; the wait also needs its error
		// layout shown, since the load fails without a network.
		activity.onOptionsItemSelected(menuItem(5));
		waitFor(() -> activity.msGetCurrentView() instanceof ChannelCategoriesView
				&& activity.msGetCurrentView().getView().findViewById(R.id.layout_error).isShown());
		View channels = activity.msGetCurrentView().getView();
		assertEquals(Arrays.asList("Nėra ryšio. Patikrinkite interneto ryšį."), texts(channels));
		assertEquals("Nėra interneto ryšio", search("LRT", channels));

		// Back online, Home loads; a channel search in add mode that finds nothing says so.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		activity.onBackPressed();
		waitFor(() -> activity.findViewById(R.id.layout_my_guide) != null);
		ListView guide = (ListView) activity.findViewById(R.id.layout_my_guide).findViewById(R.id.list_content);
		waitFor(() -> guide.getChildCount() > 1);
		// The more-channels button sits in the last row, so the list is scrolled to its end before
		// the button can be found.
		guide.setSelection(guide.getCount() - 1);
		waitFor(() -> guide.findViewById(R.id.button_more_channels) != null);
		guide.findViewById(R.id.button_more_channels).performClick();
		View add = activity.findViewById(R.id.layout_add_channels);
		waitFor(() -> add.findViewById(R.id.list_providers).isShown());
		assertEquals("Duomenų nėra", search("xyz", add));
	}

	/** Submits the text in the action bar's search box; the message the screen then shows. */
	private String search(String text, View screen) throws Exception {
		((SearchView) menuItem(1).getActionView()).setQuery(text, true);
		TextView message = (TextView) screen.findViewById(R.id.text_message);
		// Waits only until the message is shown, so the text returned is the first message the
		// screen shows after the submit.
		waitFor(() -> message.isShown());
		return message.getText().toString();
	}
}
