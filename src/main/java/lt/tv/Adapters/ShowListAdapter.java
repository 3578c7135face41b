/*
 * Lists shows as rows built in code rather than inflated from XML. Each row is a RelativeLayout
 * holding a title, a right-aligned badge, a thin progress bar and a divider, looked up by the
 * fixed ids ID_TITLE, ID_BADGE and ID_PROGRESS. Pixel sizes are converted from dp once in the
 * constructor and reused by createView. getView builds a row only when none is recycled, then
 * rebinds the title text and colour, the badges and the progress through AdapterUtils.
 */
package lt.tv.Adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;
import lt.tv.Text.RobotoRegular;

public class ShowListAdapter extends UberAdapter
{
	// PUBLIC METHODS ##################################
	
	public ShowListAdapter(MainActivity activity, ListView listView, Content t_content)
	{
		super(activity, listView, t_content);
		// Must run before the first createView, since these fields default to 0 and would collapse
		// every margin and the bar height.
		dp20 = Math.round(activity.msGetUtilities().convertDpToPixel(20));
		dp14 = Math.round(activity.msGetUtilities().convertDpToPixel(14));
		dp2 = Math.round(activity.msGetUtilities().convertDpToPixel(2));
		dp1 = Math.round(activity.msGetUtilities().convertDpToPixel(1));
	}
	
	@Override
	public int getCount()
	{
		// A null list counts as empty, so getItem is never reached on it.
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
		// The position doubles as the id, so ids shift whenever items change.
		return pos;
	}
	
	@Override
	public View getView(int pos, View v, ViewGroup parent)
	{
        if(v == null)
        {
        	// Every row has the same structure, so a recycled view already holds all three ids.
        	v = createView();
        }

        ListItem item = (ListItem)getItem(pos);
        TextView textShow;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.showStart);
        // Default time zone; a 21:00 start gives "21:00 " with a trailing space before the title.
        String showStartTime = String.format("%02d:%02d ", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        
        textShow = (TextView)v.findViewById(ID_TITLE);
        textShow.setText( showStartTime + item.showTitle);
        // Only a strictly past end time greys the title. The colour is set in both branches
        // because recycled rows keep the old colour.
        if(System.currentTimeMillis() > item.showEnd)
        {
        	textShow.setTextColor(endedShowColor);
        }
        else
        {
        	textShow.setTextColor(currentShowColor);
        }

        // Show badges
        AdapterUtils.badgesToTextview(((TextView)v.findViewById(ID_BADGE)), item);

        // Show progress bar
        AdapterUtils.setUpProgressBar(((ProgressBar)v.findViewById(ID_PROGRESS)), item);

		return v;
	}
	
	
	
	// PRIVATE METHODS #################################
	
	/** Creates list item layout programmatically */
	private View createView() {
		// Uses AbsListView.LayoutParams, the type a ListView expects for its rows: full width,
		// height wrapping the content.
		RelativeLayout layout = new RelativeLayout(activity);
		layout.setLayoutParams(new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		RobotoRegular textShow = new RobotoRegular(activity);
        textShow.setId(ID_TITLE);
        // setTextSize without a unit is in sp, so the title scales with the user's font setting.
        textShow.setTextSize(16);
        textShow.setTextColor(Color.parseColor("#333333"));
        textShow.setSingleLine(true);
        textShow.setGravity(Gravity.LEFT);
        textShow.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title ends left of the badge and is cut to one ellipsized line. The rule can name
        // ID_BADGE before the badge is added because RelativeLayout resolves anchors at layout
        // time.
        params.addRule(RelativeLayout.LEFT_OF, ID_BADGE);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(dp14, dp14, 0, 0);
        textShow.setLayoutParams(params);
        layout.addView(textShow);
        
        RobotoRegular badge = new RobotoRegular(activity);
        badge.setId(ID_BADGE);
        badge.setTextSize(10);
        badge.setGravity(Gravity.RIGHT);
        // The badge starts hidden; the badgesToTextview call in getView handles it on every bind.
        badge.setVisibility(View.GONE);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, dp20, dp14, 0);
        badge.setLayoutParams(params);
        layout.addView(badge);
        
        // The horizontal style comes in through the defStyleAttr constructor. With max 100,
        // progress values read as percentages.
        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(ID_PROGRESS);
        progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_bar));
        progressBar.setVisibility(View.GONE);
        // The bar is 2dp high, full width less 14dp insets, and placed under the title; the
        // divider below anchors to it.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2);
        params.setMargins(dp14, dp14, dp14, 0);
        params.addRule(RelativeLayout.BELOW, ID_TITLE);
        progressBar.setLayoutParams(params);
        progressBar.setMax(100);
        layout.addView(progressBar);
        
        View divider = new View(activity);
        // A 1dp grey line under the progress bar separates rows.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp1);
        params.addRule(RelativeLayout.BELOW, ID_PROGRESS);
        params.setMargins(0, dp14, 0, 0);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.parseColor("#cccccc"));
        layout.addView(divider);
		
		return layout;
	}
	
	
	
	// PRIVATE MEMBERS #################################
	
	public static final int ID_TITLE = 1;
	/**
	 * Only has to differ from the other two ids, since each lookup searches just one row's own
	 * layout.
	 */
	public static final int ID_BADGE = 2;
	public static final int ID_PROGRESS = 3;
	
	private final static int endedShowColor = Color.parseColor("#a3a3a3");
	private final static int currentShowColor = Color.parseColor("#444444");
	/**
	 * Pixel sizes filled in the constructor and read by createView for margins, bar height and
	 * divider height.
	 */
	private int dp20 = 0;
	private int dp14 = 0;
	private int dp2 = 0;
	private int dp1 = 0;
	
	
}
