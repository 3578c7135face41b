/*
 * Shows channel search results with name, logo and a favourite toggle. The toggle's state is read
 * from and written to the activity's temporary favourite id collection, so a recycled row shows
 * the state for its own channel. Each change also passes an event text to activity.sendEvent.
 */
package lt.tv.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;

public class AddChannelsSearchAdapter extends BaseAdapter {
	
	private MainActivity activity = null;
	private ArrayList<ListItem> items = null;
	
	public AddChannelsSearchAdapter(MainActivity act, ArrayList<ListItem> li) {
		activity = act;
		items = li;
	}
	
	@Override
	public int getCount() {
		if (items == null) return 0;
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		
		if (view == null) {
			view = View.inflate(activity, R.layout.add_channels_list_item, null);
		}
		
		final ListItem item = (ListItem) getItem(pos);
		
		TextView tv = (TextView) view.findViewById(R.id.text_channel_name);
		tv.setText(item.channelTitle);
		
		ImageView iv = (ImageView) view.findViewById(R.id.image_channel);
		AdapterUtils.loadImage(iv, item.channelLogoUrl, 0, activity);
		
		final ImageView favorite = (ImageView) view.findViewById(R.id.image_favorite);
		
		// Selection is recomputed from the shared ids on each bind rather than kept in the row.
		boolean setSelected = false;
		for (Integer id : activity.getTempFavoriteIds()) {
			if (id == item.id) {
				setSelected = true;
				break;
			}
		}
		
		favorite.setSelected(setSelected);
		
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles: an id already present is removed and the star cleared; otherwise
				// item.id is added and the star selected. The loop breaks right after remove, so
				// the iterator never advances past a changed collection.
				boolean setSelected = true;
				for (Integer id : activity.getTempFavoriteIds()) {
					if (id == item.id) {
						activity.sendEvent("Atžymėjo kanalą [label: " + item.showTitle + "]");
						activity.getTempFavoriteIds().remove(id);
						setSelected = false;
						break;
					}
				}
				if (setSelected) {
					activity.sendEvent("Pasižymėjo kanalą [label: " + item.showTitle + "]");
					activity.getTempFavoriteIds().add(item.id);
				}
				favorite.setSelected(setSelected);
			}
		});
		
		return view;
	}

}
