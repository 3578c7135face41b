/*
 * Shows reminder rows from an ArrayList held by reference. Items of type "top10" get their own
 * layout and no bound data. The others show title, start time with an air-day label from
 * AdapterUtils, and the channel logo, then pass their reminder icon to an OnTimerClickListener to
 * configure. Every call inflates a new view and ignores convertView, so the two layouts never mix
 * through recycling.
 */
package lt.tv.Adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;

public class RemindersAdapter extends BaseAdapter {
	
	public RemindersAdapter(MainActivity t_activity, ArrayList<ListItem> t_items, OnTimerClickListener t_listener) {
		activity = t_activity;
		items = t_items;
		listener = t_listener;
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setItems(ArrayList<ListItem> t_items) {
		items = t_items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final ListItem item = (ListItem) getItem(pos);
		View v = null;
		// Checking for null first lets items with no type fall through to the regular layout.
		if (item.type != null && item.type.equals("top10"))
			v = View.inflate(activity, R.layout.reminders_item_top10, null);
		else {
			v = View.inflate(activity, R.layout.reminders_item, null);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(item.showStart);
			// Formats hours and minutes in the default time zone, e.g. 18:30 for an evening show.
			String timeString = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			((TextView)v.findViewById(R.id.text_show_name)).setText(item.showTitle);
			((TextView)v.findViewById(R.id.text_show_time)).setText(timeString + " " + AdapterUtils.whenShowWillAir(activity, item));
			AdapterUtils.loadImage((ImageView)v.findViewById(R.id.image_channel), item.channelLogoUrl, 0, activity);
			// Runs on every bind, not on click, and only for layouts that contain the remind icon;
			// what a tap does is up to the listener.
			if (listener != null && (v != null && v.findViewById(R.id.image_remind) != null))
				listener.run(((ImageView)v.findViewById(R.id.image_remind)), item);
		}
		return v;
	}
	
	
	
	// PUBLIC METHODS ##################################
	
	public void setOnTimerClickListener(OnTimerClickListener t_listener) {
		listener = t_listener;
	}
	
	/**
	 * Called once per bound regular row with that row's remind icon and item.
	 */
	public interface OnTimerClickListener {
		void run(ImageView imageTimer, ListItem item);
	}

	
	

	// PRIVATE MEMBERS #################################
	
	private MainActivity activity = null;
	private ArrayList<ListItem> items = null;
	private OnTimerClickListener listener = null;
}
