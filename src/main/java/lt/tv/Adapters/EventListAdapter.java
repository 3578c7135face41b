/*
 * Binds a list of scheduled shows; each row shows channel logo, title, airing progress, badges and
 * start time with a relative day. Rows are reused through a ViewHolder kept in the view's tag,
 * whose fields ButterKnife fills from the event_list_item layout. The formatting helpers in
 * AdapterUtils do most of the per-field work.
 */
package lt.tv.Adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import java.util.Calendar;

import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;

public class EventListAdapter extends UberAdapter {

	/**
	 * Marker text; titles containing it are split into two lines right after it.
	 */
	private final static String FIFA2014_NAME = "Pasaulio futbolo čempionatas.";
	private final static int endedShowColor = Color.parseColor("#a3a3a3");
	private final static int currentShowColor = Color.parseColor("#444444");
	
	private final int dp8;

	public EventListAdapter(MainActivity act, ListView par, Content cont) {
		super(act, par, cont);
		dp8 = Math.round(act.msGetUtilities().convertDpToPixel(8.0f));
	}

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

	/**
	 * Field names and ids must match the lookups in EventListAdapter$ViewHolder$$ViewInjector,
	 * which throws if a view is missing from the layout.
	 */
	public static class ViewHolder {

		@InjectView(R.id.text_container)      RelativeLayout textContainer;
		@InjectView(R.id.image_channel)       ImageView channelImage;
		@InjectView(R.id.text_show_badges)    TextView badges;
		@InjectView(R.id.text_full_title)     TextView fullTitle;
		@InjectView(R.id.progress_current_show) ProgressBar progressBar;
		@InjectView(R.id.text_date)           TextView date;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		
		if (view == null) {
			view = View.inflate(activity, R.layout.event_list_item, null);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			// Relies on every recycled row having been inflated by the branch above, which stores
			// the holder as its tag.
			viewHolder = (ViewHolder) view.getTag();
		}
		
		final ListItem li = (ListItem) getItem(pos);

		int fifaPosition = li.showTitle.indexOf(FIFA2014_NAME);
		// E.g. a title made of a prefix, the marker, then " Team A - Team B" becomes prefix and
		// marker, a space and a newline, then "Team A - Team B" with its leading space trimmed.
		if (fifaPosition != -1) {
			viewHolder.fullTitle.setText(li.showTitle.substring(0, fifaPosition + FIFA2014_NAME.length()) + " \n" +
					li.showTitle.substring(fifaPosition + FIFA2014_NAME.length(), li.showTitle.length()).trim());
		} else {
			viewHolder.fullTitle.setText(li.showTitle);
		}

		// Finished shows get the lighter colour and upcoming or airing ones the darker colour.
		if (System.currentTimeMillis() > li.showEnd)
			viewHolder.fullTitle.setTextColor(endedShowColor);
		else
			viewHolder.fullTitle.setTextColor(currentShowColor);
		
		// Picasso loads asynchronously and replaces any earlier request on the same recycled
		// ImageView; a missing url shows the no_image_cover drawable.
		if (li.channelLogoUrl == null) {
			Picasso.with(activity).load(R.drawable.no_image_cover).noFade().into(viewHolder.channelImage);
		} else {
			Picasso.with(activity).load(li.channelLogoUrl).noFade().into(viewHolder.channelImage);
		}

		AdapterUtils.setUpProgressBar(viewHolder.progressBar, li);
		AdapterUtils.badgesToTextview(viewHolder.badges, li);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(li.showStart);
		String start = String.format("%02d:%02d ", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

		viewHolder.date.setText(start + AdapterUtils.whenShowWillAir(activity, li));

		return view;
	}
}
