/*
 * Binds one row per channel in content.items, showing its logo and, through
 * AdapterUtils.setUpProgressBarForChannels, the show airing now with its progress and badges plus
 * the next show.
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

public class ChannelListAdapter extends UberAdapter {

	public ChannelListAdapter(MainActivity act, ListView par, Content cont) {
		super(act, par, cont);
	}

	/**
	 * content comes from UberAdapter; a null item list gives an empty list.
	 */
	@Override
	public int getCount() {
		if (content.items == null) return 0;
		return content.items.size();
	}

	@Override
	public Object getItem(int pos) {
		return content.items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup prnt) {
		if (view == null) {
			view = View.inflate(activity, R.layout.channel_list_item, null);
		}
		
		final ListItem li = (ListItem) getItem(pos);
		
		ImageView ivChannel = (ImageView) view.findViewById(R.id.image_channel);
		// With noImageId 0, a failed logo load leaves the image invisible.
		AdapterUtils.loadImage(ivChannel, li.channelLogoUrl, 0, activity);
		
		AdapterUtils.setUpProgressBarForChannels(
			(ProgressBar) view.findViewById(R.id.progress_current_show),
			(TextView) view.findViewById(R.id.text_current_show),
			(TextView) view.findViewById(R.id.text_next_show),
			(TextView) view.findViewById(R.id.text_show_badges), li);
		
		return view;
	}
}
