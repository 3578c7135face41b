/*
 * Checks the app's start: the application class, Home as the first screen, the view stack when the
 * last screen is popped and a new one pushed, and Home's tab titles in their order.
 */
package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import lt.tv.Views.HomeView;
import lt.tv.Views.ShowCategoriesView;

public class StartTest extends AppTest {
	@Test
	public void appStartsOnHome() {
		start(null);
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		assertTrue(activity.msGetCurrentView() instanceof HomeView);
	}

	@Test
	public void aScreenPushedAfterTheLastOneIsPoppedIsShownAlone() {
		start(null);
		// Popping the only screen empties the stack; the next push must leave exactly one child in
		// the content frame, so the popped screen's view is gone.
		activity.msPopView(null);
		activity.msPushView(new ShowCategoriesView(activity), null);
		assertTrue(activity.msGetCurrentView() instanceof ShowCategoriesView);
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void homeShowsTheServiceTabsInTheirOrder() {
		startHome();
		PagerAdapter tabs = home().getViewPager().getAdapter();
		List<CharSequence> titles = new ArrayList<CharSequence>();
		for (int i = 0; i < tabs.getCount(); i++)
			titles.add(tabs.getPageTitle(i));
		assertEquals(Arrays.asList("Mano gidas", "Rekomenduojame", "Netrukus", "Serialai", "Filmai", "Sportas"), titles);
	}
}
