/*
 * Describes one screen of list data: its type, id, title, source url and the ListItems shown,
 * which UberAdapter reads and edits directly. Items start as an empty list and type starts as
 * NONE.
 */
package lt.tv.Items;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Content implements Serializable {
	public enum Type {
		NONE,
		CHANNEL_LIST,
		SHOW_LIST,
		SHOW_GRID,
		PLAIN_LIST,
		GROUPED_LIST,
		EVENT_LIST
	}
	
	public Type type = Type.NONE;
	public int id = 0;
	public String title = null;
	public int orderId = 0;
	public ArrayList<ListItem> items = new ArrayList<ListItem>();
	public boolean filled = false;
	public String url = null;
	
	public Content(int id, String title, int orderId, String url) {
		this.id = id;
		this.title = title;
		this.orderId = orderId;
		this.url = url;
	}
	
	public Content(String url) {
		id = 0;
		title = "";
		orderId = 0;
		this.url = url;
	}
	
	private static class ContentComparator implements Comparator<Content> {
		
		@Override
		public int compare(Content o1, Content o2) {
			// Sorts by ascending orderId; ties return 0 and, because Collections.sort is stable,
			// keep their input order.
			if (o1.orderId < o2.orderId) {
				return -1;
			} else if (o1.orderId > o2.orderId) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Sorts the given list in place.
	 */
	public static void sort(ArrayList<Content> array) {
		Collections.sort(array, new ContentComparator());
	}
	
	/**
	 * Counts how many of the first seven items (indices 0 to 6) have a showTitle containing the
	 * phrase, and returns true at five or more; for example, five matches among eight items
	 * returns true.
	 */
	public static boolean eventListTemporaryCheck(Content c) {
		int count = 0;
		for (int i=0; i < c.items.size(); i++) {
			if (c.items.get(i).showTitle.contains("Pasaulio futbolo")) {
				count++;
			}
			if (i == 6) {
				break;
			}
		}
		Log.e("DEBUG", "count: " + count);
		if (count >= 5) {
			return true;
		}
		
		return false;
	}
}
