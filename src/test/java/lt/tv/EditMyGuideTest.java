/*
 * Exercises My Guide's edit mode. The edit menu item switches each row to its edit layout with a
 * delete mark. The action bar's delete action removes the marked channels from the saved
 * favourites, and back leaves edit mode without deleting. guide() waits until the first row shows
 * the requested layout before returning the list.
 */
package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class EditMyGuideTest extends AppTest {
	/**
	 * Id of the edit item in MainActivity's menu, fetched through AppTest.menuItem.
	 */
	private static final int ITEM_EDIT = 2;

	/** My Guide's list once its first row shows that layout (layout_normal or layout_edit). */
	private ListView guide(int layout) {
		ListView list = (ListView) activity.findViewById(R.id.layout_my_guide).findViewById(R.id.list_content);
		// Checks only the first row, whose layout shows which mode the list is in.
		waitFor(() -> list.isShown() && list.getChildCount() > 0 && list.getChildAt(0).findViewById(layout).isShown());
		return list;
	}

	@Test
	public void editDeletesMarkedChannelsAndBackDropsTheMarks() throws Exception {
		startHome();
		guide(R.id.layout_normal);
		activity.onOptionsItemSelected(menuItem(ITEM_EDIT));
		ListView list = guide(R.id.layout_edit);
		assertEquals(Arrays.asList("Ištrinti"), texts(activity.getSupportActionBar().getCustomView()));
		assertEquals(Arrays.asList("LRT Televizija", "LNK", "TV3", "Info TV", "Lietuvos rytas TV", "Daugiau kanalų"), texts(list));
		// Marks the first two rows, LRT Televizija and LNK.
		list.getChildAt(0).findViewById(R.id.image_delete).performClick();
		list.getChildAt(1).findViewById(R.id.image_delete).performClick();
		activity.getSupportActionBar().getCustomView().findViewById(R.id.action_delete).performClick();
		// The trailing null is the row with no channel title, which stays after the channels.
		assertEquals(Arrays.asList("TV3", "Info TV", "Lietuvos rytas TV", null), channels(guide(R.id.layout_normal)));
		// The ids left belong to TV3, Info TV and Lietuvos rytas TV, in display order.
		assertEquals(Arrays.asList(3, 7, 11), activity.getFavoriteChannels());

		// A restart keeps them.
		controller.pause().stop().destroy();
		startHome();
		assertEquals(Arrays.asList("TV3", "Info TV", "Lietuvos rytas TV", null), channels(guide(R.id.layout_normal)));

		// Back leaves edit mode with the mark dropped and the favourites as they were.
		activity.onOptionsItemSelected(menuItem(ITEM_EDIT));
		// Marks the first row, then leaves with back instead of deleting.
		guide(R.id.layout_edit).getChildAt(0).findViewById(R.id.image_delete).performClick();
		activity.onBackPressed();
		guide(R.id.layout_normal);
		assertNull(activity.getSupportActionBar().getCustomView());
		assertTrue(menuItem(ITEM_EDIT).isVisible());
		activity.onOptionsItemSelected(menuItem(ITEM_EDIT));
		// A new edit session starts with no row marked.
		assertFalse(guide(R.id.layout_edit).getChildAt(0).findViewById(R.id.image_delete).isSelected());
		assertEquals(Arrays.asList(3, 7, 11), activity.getFavoriteChannels());
	}
}
