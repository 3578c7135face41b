/*
 * Renders each ListItem of the shared Content as an expanded show row with start time and title,
 * the channel logo, a progress bar, badges and a composed genre/season/episode line. The title is
 * grey once the show has ended and dark otherwise. A ViewHolder stored in the view's tag lets
 * recycled rows skip inflation and lookups, so getView only rebinds values. Whether the type line
 * is shown also switches the text container's top margin between 0 and the 8dp value computed once
 * in the constructor.
 */
package lt.tv.Adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ExpandedShowListAdapter extends UberAdapter
{
	// PUBLIC METHODS ##################################
	
	public ExpandedShowListAdapter(MainActivity activity, ListView listView, Content t_content)
	{
		super(activity, listView, t_content);		
		// Rounded once here so every getView reuses the same pixel margin, e.g. 8dp at density 2.0
		// gives 16 px.
		dp8 = Math.round(activity.msGetUtilities().convertDpToPixel(8));
	}
	
	@Override
	public int getCount()
	{
		// A null item list counts as empty; getItem has no such guard and relies on the list
		// asking only for positions below this count.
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
		// The position doubles as the id, so ids shift whenever items are added or removed.
		return pos;
	}
	
	@Override
	public View getView(int pos, View v, ViewGroup parent)
	{
        ViewHolder holder;
        // New rows store their holder in the tag and recycled rows read it back, so any
        // convertView passed here must be a row this adapter built.
        if(v == null)
        {
        	v = View.inflate(activity, R.layout.expanded_show_list_item, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        ListItem item = (ListItem)getItem(pos);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.showStart);
        // Uses the device's default time zone; a show starting at 9:05 gives "09:05 ", whose
        // trailing space separates it from the title.
        String showStartTime = String.format("%02d:%02d ", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        holder.currentShow.setText(showStartTime + item.showTitle);
        // Only a strictly past end time greys the title; a show ending at this exact millisecond
        // still uses the current colour.
        if(System.currentTimeMillis() > item.showEnd)
        {
        	holder.currentShow.setTextColor(endedShowColor);
        }
        else
        {
        	holder.currentShow.setTextColor(currentShowColor);
        }

        // Channel logo
        if(item.channelLogoUrl == null)
        {
	        // A null logo URL falls back to the bundled placeholder, and noFade keeps recycled
	        // rows from animating a fade-in on every rebind.
	        Picasso.with(activity)
                    .load(R.drawable.no_image_cover)
                    .noFade()
                    .into(holder.channelImage);
        }
        else
	        Picasso.with(activity)
                    .load(item.channelLogoUrl)
                    .noFade()
                    .into(holder.channelImage);

        // Show progress bar
        AdapterUtils.setUpProgressBar(holder.progressBar, item);

        // Show badges
        AdapterUtils.badgesToTextview(holder.badges, item);
        
        // Show type
        String typeText = "";
        // Genres are joined with commas, so ["Drama","News"] gives "Drama, News".
        boolean hasGenre = item.genres != null && item.genres.size() > 0;
        if (hasGenre) {
        	typeText += TextUtils.join(", ", item.genres);
        }
        // Season text ends with a space, so genres [Drama], season "2" and episode "5" give
        // "Drama, 2 sezonas 5 serija".
        boolean hasSeason = item.seasson != null && item.seasson.length() > 0;
        if (hasSeason) {
        	if (hasGenre)	typeText += ", ";
        	typeText += item.seasson + " sezonas ";
        }
        boolean hasEpisode = item.showEpisode != null && item.showEpisode.length() > 0;
        if (hasEpisode) {
        	// A comma goes before the episode only when a genre precedes it directly; after a
        	// season the trailing space is enough, e.g. [Drama] plus episode "5" gives "Drama, 5
        	// serija".
        	if (hasGenre && !hasSeason) 
        		typeText += ", ";
        	typeText += item.showEpisode + " serija";
        }
        // Both branches set margin and visibility explicitly because recycled rows carry the
        // previous item's state. The cast requires textContainer's parent to be a LinearLayout.
        if (TextUtils.isEmpty(typeText)) {
        	((LinearLayout.LayoutParams) holder.textContainer.getLayoutParams()).setMargins(0,0,0,0);
        	holder.type.setVisibility(View.GONE);
        }
        else {
        	((LinearLayout.LayoutParams) holder.textContainer.getLayoutParams()).setMargins(0, dp8, 0, 0);
        	holder.type.setVisibility(View.VISIBLE);
        	holder.type.setText(typeText);
        }

		return v;
	}
	
	
	
	// PRIVATE MEMBERS #################################
	
	private final static int endedShowColor = Color.parseColor("#a3a3a3");
	/**
	 * Title colour for shows not yet over; the grey value above marks ended shows.
	 */
	private final static int currentShowColor = Color.parseColor("#444444");
	private final int dp8;

	/**
	 * Holds the row's views so getView needs no findViewById calls. The constructor fills every
	 * field through ButterKnife, and each annotated id must exist in expanded_show_list_item or
	 * construction throws.
	 */
	public static class ViewHolder {
        @InjectView(R.id.text_container)
        RelativeLayout textContainer;
        @InjectView(R.id.image_channel)
        ImageView channelImage;
		@InjectView(R.id.text_show_badges)
		TextView badges;
        @InjectView(R.id.text_current_show)
        TextView currentShow;
        @InjectView(R.id.progress_current_show)
        ProgressBar progressBar;
        @InjectView(R.id.text_type)
        TextView type;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
	
}
