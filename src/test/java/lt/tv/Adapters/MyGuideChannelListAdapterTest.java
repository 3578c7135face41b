/*
 * Builds the adapter twice over the same Content, as happens when the list is shown again. It
 * checks that the extra last row with LAST_ITEM_ID follows the one channel only once.
 */
package lt.tv.Adapters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lt.tv.Items.Content;
import lt.tv.Items.ListItem;

@RunWith(RobolectricTestRunner.class)
public class MyGuideChannelListAdapterTest {
	@Test
	public void theMoreChannelsRowIsAddedOnceWhenTheListIsShownAgain() {
		Content guide = new Content("");
		guide.items.add(new ListItem(1, "LRT Televizija"));
		new MyGuideChannelListAdapter(null, null, guide, null);
		MyGuideChannelListAdapter again = new MyGuideChannelListAdapter(null, null, guide, null);
		assertEquals(2, again.getCount());
		assertEquals(MyGuideChannelListAdapter.LAST_ITEM_ID, ((ListItem) again.getItem(1)).id);
	}
}
