/*
 * Renders shows as cards with channel logo, a cover image with a loading spinner, the title, and a
 * time line plus a localised date line. The constructor adds a 12dp spacer header only when the
 * ListView has no adapter yet. getView reuses any recycled card and rebinds all of its fields.
 */
package lt.tv.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;

public class ShowGridAdapter extends UberAdapter
{
	// PUBLIC METHODS ##################################
	
	public ShowGridAdapter(MainActivity activity, ListView listView, Content t_content)
	{
		super(activity, listView, t_content);
		// Add empty header view so there is some space
		if (listView.getAdapter() == null)
			addHeader(activity, listView);
	}
	
	/** Adds an empty spacer view at the top of the list using listView.addHeaderView */
	@SuppressWarnings("deprecation")
	public void addHeader(MainActivity activity, ListView listView) {
		final View emptySpaceView = new View(activity);
		// The cast truncates the height, e.g. 12dp at density 1.5 gives 18 px.
		emptySpaceView.setLayoutParams(new AbsListView.LayoutParams(1, (int)activity.msGetUtilities().convertDpToPixel(12)));
		// Passing false for isSelectable makes the spacer non-clickable and non-focusable; the
		// ListView offsets positions itself, so getView still sees item positions from 0.
		listView.addHeaderView(emptySpaceView, null, false);
	}
	
	@Override
	public int getCount()
	{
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
	public View getView(int pos, View v, ViewGroup parent)
	{
		// All cards share one layout, so a recycled card needs only rebinding.
		if(v == null)
		{
			v=View.inflate(activity, R.layout.show_grid_item, null);
		}
		
		final ListItem item = (ListItem)getItem(pos);
		
		// Channel image
	    AdapterUtils.loadImage((ImageView)v.findViewById(R.id.image_channel), item.channelLogoUrl, 0, activity);
	    
	    // Show cover image
	    AdapterUtils.loadImageWithPreloader((ImageView)v.findViewById(R.id.image_preview), (ProgressBar)v.findViewById(R.id.progress_loading_preview), item.showCover, R.drawable.no_image_cover, activity, 0);
	    
	    // Show title
        ((TextView)v.findViewById(R.id.text_show)).setText(item.showTitle);
        
        // Show time and date
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.showStart);
        String[] weeks = activity.getResources().getStringArray(R.array.weeks);
        String[] months = activity.getResources().getStringArray(R.array.months_genitive);
        // Uses a dot as separator, so 20:15 shows as "20.15".
        String boldText = String.format("%02d.%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        // Calendar.MONTH counts from 0, so months_genitive needs 12 entries starting with January,
        // and weeks must cover every index getWeekDay returns; e.g. 5 March gives " <month> 05d.
        // (<weekday>)".
        String textDesc = String.format(" %s %02dd. (%s)", months[calendar.get(Calendar.MONTH)], calendar.get(Calendar.DATE), weeks[AdapterUtils.getWeekDay(item.showStart)]);
        ((TextView)v.findViewById(R.id.text_time_bold)).setText(boldText);
        ((TextView)v.findViewById(R.id.text_time_regular)).setText(textDesc);
		
		return v; 
	}

}
