/*
 * Binds each ListItem's showTitle and, when enabled, its channel logo into a recycled row. The
 * image flag is fixed per adapter at construction.
 */
package lt.tv.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;

/**
 * Shows plain list of items. Uses layout plain_list_item.xml
 */
public class PlainListAdapter extends UberAdapter
{
	// PUBLIC METHODS ##################################

	public PlainListAdapter(MainActivity activity, ListView listView, Content t_content, boolean t_useChannelImage) 
	{
		super(activity, listView, t_content);
		// Stays the same for this adapter's lifetime, which getView relies on when reusing rows.
		useChannelImage = t_useChannelImage;
	}

	@Override
	public int getCount() 
	{
		// A null item list counts as empty, which keeps getItem from being called on it.
		return content.items == null ? 0 : content.items.size();
	}

	@Override
	public Object getItem(int pos) 
	{
		return content.items.get(pos);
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
		// Every row uses the same layout, so any recycled view can be rebound as is.
		if (convertView == null)
			v = View.inflate(activity, R.layout.plain_list_item, null);
		else
			v = convertView;

		ListItem item = (ListItem)getItem(pos);
		// Visibility is only ever set to GONE. This is enough because the flag never changes, so
		// recycled rows always agree with it.
		if (useChannelImage)
			AdapterUtils.loadImage((ImageView)v.findViewById(R.id.image), item.channelLogoUrl, 0, activity);
		else
			((ImageView)v.findViewById(R.id.image)).setVisibility(View.GONE);
		((TextView)v.findViewById(R.id.text)).setText(item.showTitle);
		return v;
	}

	
	
	// PRIVATE MEMBERS #################################
	
	/** If set to false the image view is hidden */
	private boolean useChannelImage = true;
}
