/*
 * Checks how ListItem.sort orders items and how Content.sort orders tabs.
 */
package lt.tv.Items;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ListItemTest {
	@Test
	public void itemsSortByOrderThenStartAndContentsByOrder() {
		ArrayList<ListItem> items = new ArrayList<ListItem>(Arrays.asList(
				new ListItem(1, "c", 50, 0, null), new ListItem(2, "b", 200, 0, null), new ListItem(3, "a", 100, 0, null)));
		// A higher order id sends item 1 last despite its smallest third argument; the other two,
		// left unchanged, go by that argument, 100 before 200.
		items.get(0).orderId = 1;
		ArrayList<ListItem> sorted = ListItem.sort(items);
		assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(sorted.get(0).id, sorted.get(1).id, sorted.get(2).id));
		// The input list keeps its order, so sort returns a new list.
		assertEquals(1, items.get(0).id);

		ArrayList<Content> tabs = new ArrayList<Content>(Arrays.asList(
				new Content(2, "Sportas", 60, null), new Content(1, "Mano gidas", 1, null), new Content(3, "Rekomenduojame", 20, null), new Content(4, "Netrukus", 20, null)));
		Content.sort(tabs);
		// Tabs go by their third argument, ascending; ids 3 and 4, tied at 20, stay in input
		// order.
		assertEquals(Arrays.asList(1, 3, 4, 2), Arrays.asList(tabs.get(0).id, tabs.get(1).id, tabs.get(2).id, tabs.get(3).id));
	}
}
