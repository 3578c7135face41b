/*
 * Each row is built from reminders_item. The title and a smaller "HH:MM <air label>" line share
 * one TextView through HTML, and the channel logo is loaded beside them. The item list is kept by
 * reference from the constructor.
 */
package lt.tv.Adapters;

import android.annotation.SuppressLint;
import android.text.Html;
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

/**
 * Show rows (title, time and day, channel logo) with one layout type, so rows are recycled.
 */
public class ShowCategoryAdapter extends BaseAdapter {
	
	public ShowCategoryAdapter(MainActivity t_activity, ArrayList<ListItem> t_items) {
		activity = t_activity;
		items = t_items;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so getItem is never reached on it.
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
		View v = null;
		if (convertView == null)
			v = View.inflate(activity, R.layout.reminders_item, null);
		else
			v = convertView;
		ListItem item = (ListItem) getItem(pos);
		TextView textShowName = (TextView)v.findViewById(R.id.text_show_name);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(item.showStart);
		// Reads the hours and minutes in the default time zone, e.g. a 7:05 start gives "07:05".
		String timeString = String.format("%02d:%02d", cal.getTime().getHours(), cal.getTime().getMinutes());
		// The title is parsed as HTML too, so characters such as < or & in it are read as markup;
		// <small> shrinks the time line under a line break.
		textShowName.setText(Html.fromHtml(item.showTitle + "<br /><small>" + timeString + " " + AdapterUtils.whenShowWillAir(activity, item) + "</small>"));
		AdapterUtils.loadImage((ImageView)v.findViewById(R.id.image_channel), item.channelLogoUrl, 0, activity);
		return v;
	}

	
	

	// PRIVATE MEMBERS #################################
	
	private MainActivity activity = null;
	private ArrayList<ListItem> items = null;
}
