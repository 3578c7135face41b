/*
 * Serializable record for one row of a TV list: a show, a channel with its current and next show,
 * a group of nested items, or a full show description. Each constructor fills only the fields that
 * kind of row uses, and the rest keep their defaults. relatedShows stays an empty list unless a
 * constructor replaces it. toCacheString and the String constructor round-trip five fields (id,
 * title, start, logo, reminder time), and sort orders a copy by orderId, then by start time.
 */
package lt.tv.Items;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lt.tv.Utils.Log;

public class ListItem implements Serializable {
	
	public int id = 0;
	public String channelTitle = null;
	public String showTitle = null;
	public long showStart = 0L;
	public long showEnd = 0L;
	public ArrayList<Badge> showBadges = null;
	public String nextShowTitle = null;
	public long nextShowStart = 0L;
	public String channelLogoUrl = null;
	public String showCover = null;
	public ArrayList<ListItem> groupItems = null;
	public String showEpisode = null;
	public int episode = 0;
	/**
	 * Season text, set by the description and schedule constructors.
	 */
	public String seasson = null;
	public String originalTitle = null;
	public String year = null;
	public String country = null;
	public String type = null;
	public ArrayList<String> genres = null;
	public String actors = null;
	public String director = null;
	public String imdbUrl = null;
	public float imdbRating = 0.0f;
	public String wikiUrl = null;
	public String showDescriptionUrl = null;
	public String youtubeUrl = null;
	public String description = null;
	/**
	 * Starts empty; the description and channel constructors overwrite it with their argument as
	 * given.
	 */
	public ArrayList<ListItem> relatedShows = new ArrayList<ListItem>();
	public long remindTime = 0L;
	public int orderId = 0;
	public String webUri = null;
	public String pg;
	public boolean selected = false;
	
	/**
	 * Passed to String.split as a regular expression; it contains only letters and '@', so it
	 * matches literally.
	 */
	public static final String ATTR_SEPARATOR = "@listitem@separator@";
	
	public ListItem(int id, String showTitle) {
		this.id = id;
		this.showTitle = showTitle;
	}
	
	public ListItem(int id, String showTitle, String channelIconUrl, long showStart) {
		this.id = id;
		this.showTitle = showTitle;
		this.channelLogoUrl = channelIconUrl;
		this.showStart = showStart;
	}
	
	public ListItem(int id, String title, long start, int episode, String season, String originalTitle, String year, String country, String type, ArrayList<String> genres, String actors, String director, ArrayList<Badge> badges, String imdbUrl, float imdbRating, String wikiUrl, String showDescriptionUrl, String youtubeUrl, String coverUrl, String description, String channelLogoUrl, String uri, ArrayList<ListItem> relShows, String pg) {
		this.id = id;
		this.showTitle = title;
		this.showStart = start;
		this.episode = episode;
		this.seasson = season;
		this.originalTitle = originalTitle;
		this.year = year;
		this.country = country;
		this.type = type;
		this.genres = genres;
		this.actors = actors;
		this.director = director;
		this.showBadges = badges;
		this.imdbUrl = imdbUrl;
		this.imdbRating = imdbRating;
		this.wikiUrl = wikiUrl;
		this.showDescriptionUrl = showDescriptionUrl;
		this.youtubeUrl = youtubeUrl;
		this.showCover = coverUrl;
		this.description = description;
		this.relatedShows = relShows;
		this.webUri = uri;
		this.channelLogoUrl = channelLogoUrl;
		this.pg = pg;
	}
	
	public ListItem(int id, String showTitle, long showStart, long showEnd, ArrayList<Badge> showBadges, String channelIconUrl, int orderId) {
		this.id = id;
		this.showTitle = showTitle;
		this.showStart = showStart;
		this.showEnd = showEnd;
		this.showBadges = showBadges;
		this.channelLogoUrl = channelIconUrl;
		this.orderId = orderId;
	}

	/**
	 * The episode argument is text and goes to showEpisode; the int episode field stays 0.
	 */
	public ListItem(int id, String showTitle, long showStart, long showEnd, ArrayList<Badge> showBadges, ArrayList<String> genres, String channelIconUrl, int orderId, String season, String episode, String pg) {
		this.id = id;
		this.showTitle = showTitle;
		this.showStart = showStart;
		this.showEnd = showEnd;
		this.showBadges = showBadges;
		this.channelLogoUrl = channelIconUrl;
		this.orderId = orderId;
		this.seasson = season;
		this.showEpisode = episode;
		this.pg = pg;
		this.genres = genres;
	}
	
	/**
	 * Group row: the group title is stored in showTitle and its members in groupItems.
	 */
	public ListItem(int id, String groupTitle, ArrayList<ListItem> groupItems, int orderId, String pg) {
		this.id = id;
		this.showTitle = groupTitle;
		this.groupItems = groupItems;
		this.orderId = orderId;
		this.pg = pg;
	}
	
	public ListItem(int id, String groupTitle, String iconUrl, int orderId, String pg) {
		this.id = id;
		this.showTitle = groupTitle;
		this.channelLogoUrl = iconUrl;
		this.orderId = orderId;
		this.pg = pg;
	}
	
	public ListItem(int id, String channelTitle, long showStart, long showEnd, String coverUrl, String channelLogoUrl, int orderId) {
		this.id = id;
		this.showTitle = channelTitle;
		this.showStart = showStart;
		this.showEnd = showEnd;
		this.showCover = coverUrl;
		this.channelLogoUrl = channelLogoUrl;
		this.orderId = orderId;
	}
	
	public ListItem (int id, String showTitle, long showStart, long showEnd, ArrayList<Badge> showBadges) {
		this.id = id;
		this.showTitle = showTitle;
		this.showStart = showStart;
		this.showEnd = showEnd;
		this.showBadges = showBadges;
	}
	
	/**
	 * Channel row: channelTitle and showTitle are kept separate, and the next show goes into
	 * nextShowTitle and nextShowStart.
	 */
	public ListItem(int id, String channelTitle, String showTitle, long showStart, long showEnd, ArrayList<ListItem> showList, String nextShowTitle, long nextShowStart, String channelLogoUrl, int orderId) {
		this.id = id;
		this.channelTitle = channelTitle;
		this.showTitle = showTitle;
		this.showStart = showStart;
		this.showEnd = showEnd;
		this.relatedShows = showList;
		this.nextShowTitle = nextShowTitle;
		this.nextShowStart = nextShowStart;
		this.channelLogoUrl = channelLogoUrl;
		this.orderId = orderId;
	}

	/**
	 * Rebuilds an item from toCacheString output; only the five cached fields are restored.
	 */
	public ListItem(String listItem){
		String[] splits = listItem.split(ATTR_SEPARATOR);
		// Any other part count, for example from a title that itself contains the separator,
		// leaves every field at its default. A non-numeric id or time part throws
		// NumberFormatException.
		if(splits.length != 5){
			Log.w("Unable to parse list item from string: %s", listItem);
			return;
		}
		this.id = Integer.parseInt(splits[0]);
		this.showTitle = splits[1];
		this.showStart = Long.parseLong(splits[2]);
		this.channelLogoUrl = splits[3];
		this.remindTime = Long.parseLong(splits[4]);
	}

	/**
	 * Joins id, showTitle, showStart, channelLogoUrl and remindTime with the separator. For
	 * example, 5, "News", 1000, "a.png", 900 gives five parts, which the String constructor splits
	 * back. A null title or logo is written as the text "null".
	 */
	public String toCacheString(){
		return id + ATTR_SEPARATOR + showTitle + ATTR_SEPARATOR + showStart + ATTR_SEPARATOR + channelLogoUrl + ATTR_SEPARATOR + remindTime;
	}

	private static class ListComparator implements Comparator<ListItem> {
		@Override
		public int compare(ListItem o1, ListItem o2) {
			// Orders by orderId, then by showStart, both ascending.
			if (o1.orderId < o2.orderId) {
				return -1;
			} else if (o1.orderId > o2.orderId) {
				return 1;
			} else {
				if (o1.showStart < o2.showStart) {
					return -1;
				} else if (o1.showStart > o2.showStart){
					return 1;
				} else {
					return 0;
				}
			}
		}
	}
	
	/**
	 * Returns a sorted copy and leaves the input list unchanged; the items themselves are shared,
	 * not copied, and null gives null. For example, (order 1, start 500), (order 0, start 900),
	 * (order 1, start 100) sorts to 0/900, 1/100, 1/500.
	 */
	public static ArrayList<ListItem> sort(ArrayList<ListItem> array) {
		if (array == null) {
			return null;
		}
		ArrayList<ListItem> sorted = new ArrayList<ListItem>(array);
		Collections.sort(sorted, new ListComparator());
		return sorted;
	}
}
