/*
 * Checks Home's pager: the banner web view loads its configured address, and taps on the title
 * strip's side titles move the pager one page at a time.
 */
package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class HomeTest extends AppTest {
	@Test
	public void sideTitleTapsMoveOnePageAndTheBannerLoads() throws Exception {
		startHome();
		assertEquals(activity.getString(R.string.add_url), shadowOf((WebView) activity.findViewById(R.id.webview_add)).getLastLoadedUrl());
		final ViewPager pager = home().getViewPager();
		final View strip = activity.findViewById(R.id.home_pager_title_strip);
		// From page 0, two taps on the next title reach page 2, and one tap on the previous title
		// returns to 1.
		sideTitle("mNextText").performClick();
		sideTitle("mNextText").performClick();
		assertEquals(2, pager.getCurrentItem());
		sideTitle("mPrevText").performClick();
		assertEquals(1, pager.getCurrentItem());
		// On page 1 the strip shows the previous, current and next tab titles.
		waitFor(() -> texts(strip).equals(Arrays.asList("Mano gidas", "Rekomenduojame", "Netrukus")));
	}

	private View sideTitle(String name) throws Exception {
		// PagerTitleStrip keeps its side titles in private fields, so they are read by reflection.
		Field field = PagerTitleStrip.class.getDeclaredField(name);
		field.setAccessible(true);
		return (View) field.get(activity.findViewById(R.id.home_pager_title_strip));
	}
}
