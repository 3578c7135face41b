/*
 * Tests API parsing without an activity. toLocalTime is checked on service time strings, and
 * parseListItems on answers whose header view selects the Content type and how each row's fields
 * land in ListItem.
 */
package lt.tv;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lt.tv.Items.Content;
import lt.tv.Items.ListItem;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	/**
	 * The epoch ms that the service string in AT names when it is read as UTC.
	 */
	private static final long TEN = Instant.parse("2024-03-01T10:00:00Z").toEpochMilli();
	private static final String AT = "'2024-03-01 10:00'";

	@Test
	public void toLocalTimeReadsTheServiceTimesAsUtc() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// The default zone is moved two hours away from UTC, so a read in local time would
			// miss TEN; finally restores it for other tests.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
			API api = new API(null);
			// Empty text, the text "null" and text that doesn't parse all give 0.
			assertEquals(asList(TEN, 0L, 0L, 0L), asList(api.toLocalTime("2024-03-01 10:00"), api.toLocalTime(""), api.toLocalTime("null"), api.toLocalTime("rytoj 10:00")));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void parsesEachViewType() {
		Content c = parse("channel-list", "{id:3,title:'TV3',showTitle:'A',showStart:" + AT + ",nextShowTitle:'B',logoUrl:'l',orderId:2,"
				+ "shows:[{id:32,start:'2024-03-01 10:30',badges:[{title:'P',color:'#0f0'}]},{id:31,start:" + AT + "}]},{id:1,orderId:1}");
		// Rows are ordered by orderId, so the orderId 1 row comes first and TV3 is at index 1. Its
		// shows are ordered by start, so 31 at 10:00 precedes 32 at 10:30.
		ListItem tv3 = c.items.get(1);
		assertTrue(c.type == Content.Type.CHANNEL_LIST && c.items.get(0).relatedShows.isEmpty());
		assertEquals(asList("TV3", "A", TEN, "B", "l", 31, 32, "#0f0"), asList(tv3.channelTitle, tv3.showTitle, tv3.showStart, tv3.nextShowTitle,
				tv3.channelLogoUrl, tv3.relatedShows.get(0).id, tv3.relatedShows.get(1).id, tv3.relatedShows.get(1).showBadges.get(0).color));

		for (String type : new String[] {"show-list", "event-list"}) {
			c = parse(type, "{id:5,title:'A',start:" + AT + ",badges:[{title:'P',color:'#0f0'}],genre:['G','H'],channelIconUrl:'l',season:'7',episode:'3',pg:'N-7'}");
			ListItem s = c.items.get(0);
			// The type name, lower-cased with dashes, must equal the view string from the header,
			// tying each Content.Type to its view.
			assertEquals(asList(type, 5, "A", TEN, "P", asList("G", "H"), "l", "7", "3", "N-7"), asList(c.type.name().toLowerCase().replace('_', '-'),
					s.id, s.showTitle, s.showStart, s.showBadges.get(0).title, s.genres, s.channelLogoUrl, s.seasson, s.showEpisode, s.pg));
		}

		c = parse("show-grid", "{id:6,title:'A',start:" + AT + ",cover:'c',channelLogoUrl:'l'}");
		ListItem g = c.items.get(0);
		assertEquals(asList(Content.Type.SHOW_GRID, 6, "A", TEN, "c", "l"), asList(c.type, g.id, g.showTitle, g.showStart, g.showCover, g.channelLogoUrl));

		c = parse("grouped-list", "{id:7,title:'A',items:[{id:71,title:'B'}],orderId:2,pg:'N-7'}");
		ListItem group = c.items.get(0);
		assertEquals(asList(Content.Type.GROUPED_LIST, "A", "N-7", 71, "B"), asList(c.type, group.showTitle, group.pg, group.groupItems.get(0).id, group.groupItems.get(0).showTitle));
		// A group without items fails the whole answer.
		assertFalse(parse("grouped-list", "{id:8,orderId:1}").filled);

		c = parse("plain-list", "{id:9,title:'A',iconUrl:'i',pg:'S'}");
		ListItem p = c.items.get(0);
		assertEquals(asList(Content.Type.PLAIN_LIST, 9, "A", "i", "S"), asList(c.type, p.id, p.showTitle, p.channelLogoUrl, p.pg));
	}

	private static Content parse(String view, String rows) {
		Content content = new Content("http://tvguide.example/api/guide/2");
		// Wraps the rows in the header and data shape that parseListItems reads; the result is
		// checked on the Content it fills.
		new API(null).parseListItems("{header:{view:'" + view + "'},data:[" + rows + "]}", content, null, true);
		return content;
	}
}
