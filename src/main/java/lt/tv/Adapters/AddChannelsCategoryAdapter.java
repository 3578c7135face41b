/*
 * Flattens a two-level list for a ListView: each parent ListItem is followed by its groupItems.
 * Every lookup walks the list from the start to map a position to a parent or a child, and getView
 * picks the group or child row layout from that.
 */
package lt.tv.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;

public class AddChannelsCategoryAdapter extends BaseAdapter {
	
	private MainActivity activity = null;
	private ArrayList<ListItem> items = null;
	
	public AddChannelsCategoryAdapter(MainActivity act, ArrayList<ListItem> li) {
		activity = act;
		items = li;
	}
	
	/**
	 * E.g. parent A with two children and parent B with none gives 4: A at 0, its children at 1
	 * and 2, B at 3.
	 */
	@Override
	public int getCount() {
		if (items == null) return 0;
		int size = 0;
		for (ListItem item : items) {
			size ++;
			if (item.groupItems != null) {
				size += item.groupItems.size();
			}
		}
		
		return size;
	}

	@Override
	public Object getItem(int position) {
		int tmpPos = 0;
		ListItem result = null;
		for (ListItem item : items) {
			if (tmpPos == position) {
				result = item;
				break;
			}
			tmpPos ++;
			if (item.groupItems != null) {
				for (ListItem child : item.groupItems) {
					if (tmpPos == position) {
						return child;
					}
					tmpPos ++;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * True only when position lands on a parent; a child or an out-of-range position gives false.
	 */
	public boolean isItemParent(int position) {
		int tmpPos = 0;
		boolean isParent = false;
		for (ListItem item : items) {
			if (tmpPos == position) {
				isParent = true;
				break;
			}
			tmpPos ++;
			if (item.groupItems != null) {
				for (int i = 0; i < item.groupItems.size(); i ++) {
					if (tmpPos == position) {
						return isParent;
					}
					tmpPos ++;
				}
			}
		}
		
		return isParent;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call, so a reused view never carries the other layout.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		ListItem li = (ListItem) getItem(position);
		
		TextView tv = null;
		
		if (isItemParent(position))
		{
			view = View.inflate(activity, R.layout.add_channels_group_item, null);
			tv = (TextView) view.findViewById(R.id.text_name);
		}
		else
		{	view = View.inflate(activity, R.layout.add_channels_child_item, null);
			tv = (TextView) view.findViewById(R.id.text_name);
		}
		
		tv.setText(li.showTitle);
		return view;
	}

}
