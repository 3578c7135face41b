/*
 * Lists provider ListItems by title in plain rows, optionally with a logo loaded through
 * AdapterUtils.loadImage.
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

public class AddChannelsProviderAdapter extends BaseAdapter {
	
	private MainActivity activity = null;
	private ArrayList<ListItem> items = null;
	/**
	 * Fixed at construction; when it is false, no logo requests are made.
	 */
	private boolean useIcons = false;
	
	public AddChannelsProviderAdapter(MainActivity act, ArrayList<ListItem> li, boolean useIconsV) {
		activity = act;
		items = li;
		useIcons = useIconsV;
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
			view = View.inflate(activity, R.layout.plain_list_item, null);
		}
		
		final ListItem li = (ListItem) getItem(pos);
		
		ImageView iv = (ImageView) view.findViewById(R.id.image);
		// Visibility is set in every branch because rows are reused. With icons on, loadImage
		// makes the view visible only once a logo arrives, and a missing logo url hides the image
		// with GONE.
		if (useIcons) {
			if (li.channelLogoUrl != null) {
				AdapterUtils.loadImage(iv, li.channelLogoUrl, 0, activity);
			} else {
				iv.setVisibility(View.GONE);
			}
		} else {
			iv.setVisibility(View.GONE);
		}
		
		TextView tv = (TextView) view.findViewById(R.id.text);
		tv.setText(li.showTitle);
		
		return view;
	}

}
