/*
 * Shows one channel's programme as an eight-page swipeable pager with one page per day, starting
 * from yesterday, plus a web view that loads a page named by a string resource. createView
 * inflates the layout and wires the title-strip arrows and page selection to the shared
 * currentPos. The first before-animation resumeView attaches the adapter and jumps to page 1,
 * which is today; the after-animation call sets up the action bar and loads the web view. The
 * adapter builds a ShowListFragment per page with a date-filtered URL and records it in map, so
 * page changes can refocus that page's list. createView must run before resumeView, which uses
 * pager and webView.
 */
package lt.tv.Views;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import lt.tv.API;
import lt.tv.Activities.ViewContainer;
import lt.tv.Items.Content;
import lt.tv.MainActivity;
import lt.tv.R;

public class ShowListView extends ViewContainer {
	
	private ViewPager pager = null;
	private PagerAdapter pagerAdapter = null;
	private MainActivity activity = null;
	private Content content = null;
	private WebView webView = null;
	@SuppressLint("UseSparseArrays")
	protected HashMap<Integer, ShowListFragment> map = new HashMap<Integer, ShowListFragment>();
	/**
	 * Written by onPageSelected and read by the title-strip arrows and by resumeView.
	 */
	private int currentPos = 1;/*Page 1 is today*/
	
	public ShowListView(MainActivity activity, Content content){
		this.activity = activity;
		this.content = content;
		// Reports an event labelled with the channel title as soon as the view is constructed.
		activity.sendEvent("Kanalo programa [label: "+content.title+"]");
	}
	
	@Override
	protected View createView() {
		View view = View.inflate(activity, R.layout.channel_guide_pager_view, null);
		pager = (ViewPager)view.findViewById(R.id.pager);
		CustomPagerTitleStrip titleStrip = (CustomPagerTitleStrip)view.findViewById(R.id.pager_title_strip);
		titleStrip.setOnNextChannelSelected(new Runnable(){
			@Override
			public void run(){
				// The arrows step one page from currentPos rather than asking the pager, so they
				// rely on onPageSelected keeping it up to date.
				pager.setCurrentItem(currentPos+1);
			}
		});
		titleStrip.setOnPrevChannelSelected(new Runnable(){
			@Override
			public void run(){
				pager.setCurrentItem(currentPos-1);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int pos) {
				currentPos = pos;
				// A page not yet created by the adapter has no entry, so the null check avoids a
				// call on a missing fragment.
				if (map.get(currentPos) != null){
					map.get(currentPos).listViewHack();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
			
		});
		webView = (WebView)view.findViewById(R.id.webview_add);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				// After a load error the web view is hidden instead of showing the failed page.
				webView.setVisibility(View.GONE);
			}
			
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// Every link is handed to the app's URL launcher; returning true stops the web
		    	// view from loading it itself.
		    	activity.msGetUtilities().getIntentLauncher().openURL(url);
		    	return true;
			}
		});
		return view;
	}
	
	public ViewPager getViewPager(){
		return pager;
	}
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter{
		
		public ScreenSlidePagerAdapter(FragmentManager fm){
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position){
			// Pages 0 and 1 take fixed names from shows_by_day; later pages take a day name from
			// weeks.
			String[] dayNames = activity.getResources().getStringArray(R.array.shows_by_day);
			String title;
			if (position < 2){
				title = dayNames[position];
			}
			else{
				/*Later pages are named by week day, counted from today*/
				Calendar calendar = Calendar.getInstance();
				String[] weekDays = activity.getResources().getStringArray(R.array.weeks);
				// Calendar.DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so day is 0 to 6.
				// On a Wednesday (day 3), page 2 reads weeks[(2 - 1 + 3) % 7] = weeks[4] and page
				// 7 reads weeks[9 % 7] = weeks[2].
				int day = (calendar.get(Calendar.DAY_OF_WEEK) - 1) % 7;
				title = weekDays[(position - 1 + day) % 7];
			}
			return title;
		}

		@Override
		public Fragment getItem(int position) {
			
			// The event label reuses getPageTitle, so it carries the day name of the page being
			// built.
			activity.sendEvent("Kita diena [label: "+getPageTitle(position)+"]");

			int dayOffset = position - 1;/*Page 0 is yesterday, page 1 is today*/
			// Moves today's date by whole calendar days, so page 3 is today plus 2 days, also across
			// a daylight-saving change; the date is then cut to midnight before formatting.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("UTF-8"));
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			String dateFrom = formatter.format(calendar.getTime());
			// For channel id 5 this gives API_PROGRAMME, then 5?date-from= and the page's date as
			// yyyy-MM-dd.
			String url = String.format("%s%d?date-from=%s", API.API_PROGRAMME, content.id, dateFrom);
			// Each page gets its own Content copy with its own URL, so the channel's shared
			// content object keeps its original data.
			Content cnt = new Content(content.id, content.title, content.orderId, url);
			// Only today's page scrolls to the show on air now.
			boolean setCurrentShow = position == 1;
			
			ShowListFragment fragment = new ShowListFragment(activity, cnt, setCurrentShow);
			map.put(position, fragment);
			return fragment;
		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        // Removing the entry keeps onPageSelected and resumeView from reaching a destroyed
	        // fragment.
	        map.remove(position);
	    }

		@Override
		public int getCount() {
			// Eight pages: yesterday, today and the six days after.
			return 8;
		}

	}
	
	@Override
	protected void resumeView(final State state) {
		if (state == State.BEFORE_ANIMATION){
			// The adapter is built only on the first resume, so returning to this view keeps the
			// pager's current page.
			if (pagerAdapter == null){
				pagerAdapter = new ScreenSlidePagerAdapter(activity.getSupportFragmentManager());
				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(1, false);
			}
		}
		else if (state == State.AFTER_ANIMATION){
			activity.getSupportActionBar().setTitle(content.title);
			activity.setEditItemState(false);
			activity.setSearchItemState(false);
			activity.setFavoriteItemState(true, content.id);
			activity.setShareItemState(false, null);
			activity.setHomeIconAsBack(true);
			// Refocuses the list of the selected page once the transition has finished.
			map.get(currentPos).listViewHack();
			webView.loadUrl(activity.getString(R.string.add_url));
		}
	}

	@Override
	protected boolean reuseView() {
		return false;
	}
	
	@Override
	protected void pauseView(final State state) {
		if (state == State.BEFORE_ANIMATION){
			
		}
	}

}
