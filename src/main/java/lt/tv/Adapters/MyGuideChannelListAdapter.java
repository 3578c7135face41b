/*
 * Lists the user's guide channels, followed by a final row with a button for adding more, and
 * offers an edit mode where rows are marked for deletion. The constructor appends a sentinel item
 * with LAST_ITEM_ID when none exists and clears old selections. getView gives the sentinel the
 * button layout and tags that view with the listener, so it is never reused for a channel row. The
 * base class's clickEnabled flag picks the normal or edit layout. notifyDataSetChanged then
 * applies the edits to the list and to the activity's favourites before the list redraws.
 */
package lt.tv.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;

public class MyGuideChannelListAdapter extends UberAdapter
{
	// PUBLIC METHODS ##################################
	
	public MyGuideChannelListAdapter(MainActivity activity, ListView listView, Content t_content, View.OnClickListener t_listener)
	{
		super(activity, listView, t_content);
		// Add a button at the last item
		if (content.items != null) {
			// One pass both looks for the sentinel and clears every selection, so each new adapter
			// starts with nothing marked for deletion.
			boolean has = false;
			for (ListItem item : content.items) {
				if (item.id == LAST_ITEM_ID)
					has = true;
				item.selected = false;
			}
			// Appended to the shared Content list itself, so the sentinel stays in it after this
			// adapter is gone and is not added twice later.
			if (!has)
				content.items.add(new ListItem(LAST_ITEM_ID, ""));
		}
		listener = t_listener;
	}
	
	@Override
	public int getCount()
	{
		return content.items == null ? 0 : content.items.size();
	}
	
	@Override
	public Object getItem(int pos)
	{
		// Returns null when content or its list is missing or empty; otherwise an out-of-range
		// position throws from the list.
		return content == null || content.items == null || content.items.size() == 0 ? null : content.items.get(pos);
	}
	
	@Override
	public long getItemId(int pos)
	{
		return pos;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup)
	{
		View v = null;
		final ListItem item = (ListItem)getItem(pos);
		
		// The button row is inflated fresh every time. Its listener tag is the marker the
		// recycling check below looks for.
		if (item.id == LAST_ITEM_ID) 
		{
			v = View.inflate(activity, R.layout.my_guide_add_channels, null);
			v.findViewById(R.id.button_more_channels).setOnClickListener(listener);
			v.setTag(listener);
		}
		else 
		{
			// A recycled button row lacks the channel views, so a view tagged with the listener is
			// never reused for a channel.
			if (convertView == null || convertView.getTag() == listener)
				v = View.inflate(activity, R.layout.my_guide_channel_list_item, null);
			else
				v = convertView;
			// Both branches set both layouts' visibility because a recycled view may come from the
			// other mode.
			if (clickEnabled) 
			{
				// Normal layout first
				v.findViewById(R.id.layout_normal).setVisibility(View.VISIBLE);
				v.findViewById(R.id.layout_edit).setVisibility(View.GONE);
				// Image
				AdapterUtils.loadImage((ImageView)v.findViewById(R.id.image_channel), item.channelLogoUrl, 0, activity);
				// ListItem progress bar
				AdapterUtils.setUpProgressBarForChannels((ProgressBar)v.findViewById(R.id.progress_current_show), (TextView)v.findViewById(R.id.text_current_show), (TextView)v.findViewById(R.id.text_next_show), (TextView)v.findViewById(R.id.text_show_badges), item);
			}
			else 
			{
				// Edit layout first
				v.findViewById(R.id.layout_normal).setVisibility(View.GONE);
				v.findViewById(R.id.layout_edit).setVisibility(View.VISIBLE);
				// Image
				AdapterUtils.loadImage((ImageView)v.findViewById(R.id.image_channel), item.channelLogoUrl, 0, activity);
				
				((TextView) v.findViewById(R.id.text_channel_name)).setText(item.channelTitle);
				// Tapping only flips item.selected and mirrors it onto the icon's selected state;
				// nothing is removed until notifyDataSetChanged runs.
				final ImageView imageDelete = (ImageView) v.findViewById(R.id.image_delete);
				imageDelete.setSelected(item.selected);
				imageDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						item.selected = !item.selected;
						imageDelete.setSelected(item.selected);
					}
				});
			}
			// The sentinel takes the last slot, so count − 2 is the last channel row: with 4
			// channels plus the button, position 3 hides its bottom divider.
			if (getCount() > 1 && pos == getCount() - 2) {
				v.findViewById(R.id.divider_bottom).setVisibility(View.GONE);
			}
			else {
				// Reset explicitly because a recycled view may be the one whose divider was
				// hidden.
				v.findViewById(R.id.divider_bottom).setVisibility(View.VISIBLE);
			}
		}
		
		return v;
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		// Selected items are deleted when notify is called
		if (content.items != null) {
			// Walks backwards so removing an item never shifts indices still to be visited.
			for (int i = content.items.size()-1; i >= 0; i--) {
				final ListItem item = content.items.get(i);
				// When the flag is set the edit is cancelled: selections are cleared and neither
				// the list nor the favourites change.
				if (!MainActivity.backOnEditMode) {
					if (item.selected) {
						activity.sendEvent("Ištrynė kanalą [label: " + item.channelTitle + "]");
						// The analytics event is sent before removal, and favourites are updated
						// right after, so list and favourites stay matched.
						content.items.remove(item);
						activity.removeFavoriteChannel(item.id);
					}
					else {
						// The sentinel is skipped; any kept channel not yet in favourites is added
						// to them.
						if (item.id != LAST_ITEM_ID && !activity.isChannelInFavorites(item.id))
							activity.addFavoriteChannel(item.id);
					}
				}
				else {
					item.selected = false;
				}
			}
		}
		// Cleared on every call, so a cancelled edit affects only this one notification.
		MainActivity.backOnEditMode = false;
		
		// Called last so the list redraws from the already edited items.
		super.notifyDataSetChanged();
	}
	
	
	
	// PUBLIC MEMBERS ##################################
	
	public static final int LAST_ITEM_ID = -9999;
	
	
	
	// PRIVATE MEMBERS #################################
	
	private View.OnClickListener listener = null;
}
