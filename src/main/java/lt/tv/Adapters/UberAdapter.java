/*
 * Base adapter for the app's lists. It holds one Content and, from the constructor, attaches a
 * single item-click handler to the given ListView. A tap logs an event labelled with the item's
 * show title, or with its channel title when the show title is null. The tap then picks the next
 * screen from content.type. Subclasses share the item list, which removeItem edits in place, and
 * the clickEnabled flag.
 */
package lt.tv.Adapters;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import lt.tv.API;
import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.Views.ShowDescriptionView;
import lt.tv.Views.ShowListView;

public abstract class UberAdapter extends BaseAdapter {
	protected MainActivity activity = null;
	protected boolean clickEnabled = true;
	protected Content content = null;
	protected ListView parentList = null;
	
	public interface OnSecondaryItemClickListener {
		public void run(int id);
	}
	
	public UberAdapter(MainActivity activity, ListView parent, Content c) {
		this.activity = activity;
		parentList = parent;
		content = c;
		// Runs from the constructor, so a subclass override executes before the subclass's own
		// field initializers.
		setupClickListener();
	}
	
	protected void setupClickListener() {
		if (parentList != null) {
			parentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
					// When clicks are disabled the listener stays attached and ignores taps.
					if (clickEnabled) {
						ListItem item = (ListItem) parentList.getItemAtPosition(pos);
						activity.sendEvent("Laida iš TV gido discovery [label: " +
								(item.showTitle == null ? item.channelTitle : item.showTitle) + "]");
						// Every show-style type opens the same description view for the item's id
						// and show title; NONE and any other type do nothing.
						switch (content.type) {
							case SHOW_LIST:
								activity.msPushView(new ShowDescriptionView(activity, item.id, item.showTitle, false), null );
								break;
							case SHOW_GRID:
								activity.msPushView(new ShowDescriptionView(activity, item.id, item.showTitle, false), null );
								break;
							case PLAIN_LIST:
								activity.msPushView(new ShowDescriptionView(activity, item.id, item.showTitle, false), null);
								break;
							case EVENT_LIST:
								activity.msPushView(new ShowDescriptionView(activity, item.id, item.showTitle, false), null);
								break;
							case GROUPED_LIST:
								activity.msPushView(new ShowDescriptionView(activity, item.id, item.showTitle, false), null);
								break;
							case CHANNEL_LIST:
								// The new Content has orderId 0, and its url is API_PROGRAMME
								// followed by the channel id; for example, id 12 gives
								// API_PROGRAMME + "12".
								activity.msPushView(new ShowListView(activity, new Content(item.id, item.channelTitle, 0, API.API_PROGRAMME + item.id)), null);
								break;
							case NONE:
								break;
							default:
								break;
						}
					}
				}
			});
		}
	}
	
	public void setClickEnabled(boolean value) {
		clickEnabled = value;
		notifyDataSetChanged();
	}
	
	public ArrayList<ListItem> getItems() {
		// Returns the live list, so changes the caller makes show up in the adapter.
		return content.items;
	}
	
	public void removeItem(int position) {
		// Positions at or past the end are ignored, and notifyDataSetChanged fires only after a
		// real removal.
		if (content.items != null && position < content.items.size()) {
			content.items.remove(position);
			notifyDataSetChanged();
		}
	}
}
