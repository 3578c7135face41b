/*
 * The home screen: a pager of content pages that is loaded from the API on the first
 * AFTER_ANIMATION resume. Content with id 1 becomes a MyGuideFragment, and every other page
 * becomes an UberFragment. Fragments currently held by the pager adapter are kept in map by
 * position. Page selection, later resumes and update() all reach them there. Selecting a page
 * toggles the edit item, scrolls the list to the current or next show and reloads the web view.
 * Search, edit and add modes are passed on to the guide fragment. createView must run before
 * resumeView, because the resume steps use pager, preloader and webView.
 */
package lt.tv.Views;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.tv.API;
import lt.tv.Activities.ViewContainer;
import lt.tv.Adapters.ExpandedShowListAdapter;
import lt.tv.Adapters.ShowGridAdapter;
import lt.tv.Adapters.ShowListAdapter;
import lt.tv.Adapters.UberAdapter;
import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;

public class HomeView extends ViewContainer implements SearchListener, Realtime
{
    public enum Pages
    {
        MY_GUIDE, RECOMMENDED, PREMIERE, NUM_PAGES
    }

    private CustomViewPager pager = null;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter pagerAdapter = null;

    private MainActivity activity = null;

    /**
     * Stays null until a load returns a non-null list, so each AFTER_ANIMATION resume tries again
     * until one does.
     */
    private ArrayList<Content> content = null;

	/**
	 * Assigned in the pager adapter's getItem when the id 1 page is created; null before that.
	 */
	private MyGuideFragment myGuide = null;
    private WebView webView ;

    protected View preloader = null;

    /**
     * Filled in getItem and emptied in destroyItem, so it holds only fragments the adapter
     * currently keeps.
     */
    @SuppressLint("UseSparseArrays")
    protected HashMap<Integer,Fragment> map = new HashMap<Integer, Fragment>();

	public int currentPos = 0;

    public HomeView( MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected View createView()
    {
        final View view = View.inflate(activity, R.layout.home_pager_view, null);

        pager = (CustomViewPager) view.findViewById(R.id.home_pager);
        preloader = view.findViewById(R.id.progress_loading);

        CustomPagerTitleStrip pagerStrip = (CustomPagerTitleStrip) view.findViewById(R.id.home_pager_title_strip);
        pagerStrip.setOnNextChannelSelected(new Runnable()
        {
            @Override
            public void run()
            {
                // ViewPager clamps out-of-range indexes, so tapping the next title on the last
                // page stays put.
                pager.setCurrentItem(currentPos+1);
            }
        });

        pagerStrip.setOnPrevChannelSelected(new Runnable()
        {
            @Override
            public void run()
            {
                pager.setCurrentItem(currentPos-1);
            }
        });


        // Keeps up to three pages on each side of the current page alive, so their fragments stay
        // in map.
        pager.setOffscreenPageLimit(3);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageSelected(int pos)
            {
                currentPos = pos;

                if (pos == 0)
                {
                    activity.setEditItemState(true);
                }else
                {
                    activity.setEditItemState(false);

                    // Null if the page's fragment is not in map; instanceof is false for null, so
                    // nothing is scrolled.
                    Fragment fragment = map.get(pos);

                    if (fragment instanceof UberFragment)
                    {

                        ((UberFragment) fragment).listViewHack();

                        UberAdapter adapter = ((UberFragment) fragment).getAdapter();

                        long currentTime = System.currentTimeMillis();

                        // Scroll to the show that is currently on air
                        if (adapter instanceof ShowListAdapter || adapter instanceof ExpandedShowListAdapter)
                        {

                            // For list adapters, both bounds are inclusive; e.g. now 12:30 selects
                            // a show running 12:00 to 13:00. Only the first match in adapter order
                            // is used.
                            for (int i = 0; i < adapter.getCount();i++)
                            {
                                ListItem listItem = (ListItem) adapter.getItem(i);

                                if (listItem.showStart <= currentTime && listItem.showEnd >= currentTime)
                                {
                                    ((UberFragment) fragment).getListView().setSelection(i);

                                    break;
                                }
                            }

                        }else if ( adapter instanceof ShowGridAdapter)
                        {
                            // The grid is scanned through getItems() rather than getItem(i), so
                            // the index i is counted without the header.
                            List<ListItem> items = adapter.getItems();

                            for (int i = 0; i < items.size();i++)
                            {
                                ListItem listItem = items.get(i);

                                // In the grid, selects the first show that has not started yet;
                                // the list positions count the grid's spacer header first.
                                if ((currentTime - listItem.showStart) < 0)
                                {
                                    ((UberFragment) fragment).getListView().setSelection(i + ((UberFragment) fragment).getListView().getHeaderViewsCount());

                                    break;
                                }
                            }
                        }
                    }

                }


                // Runs on every page change, whichever branch ran above.
                webView.loadUrl(activity.getString(R.string.add_url));
            }
        });


        webView = (WebView) view.findViewById(R.id.webview_add);
        webView.setVisibility( View.VISIBLE );
        webView.getSettings().setJavaScriptEnabled( true );
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
        // Runs before createView returns, so the client is in place before any resume or page
        // change loads a URL.
        webView.setWebViewClient( new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl )
            {
                // Visibility is set to VISIBLE only in createView, so after one error the web view
                // stays hidden for later loads.
                webView.setVisibility( View.GONE );
            }

            @Override
            public boolean shouldOverrideUrlLoading( WebView view,
                                                     String url )
            {
				// Every link followed in the web view is handed to the intent launcher; returning
				// true stops the web view from loading it itself.
				activity.msGetUtilities().getIntentLauncher().openURL(url);
                return true;
            }

        } );
        Log.e("debug", "homeview");
        return view;
    }

    public ViewPager getViewPager()
    {
        return pager;
    }

    @Override
    protected void resumeView(State state)
    {
        switch (state)
        {
            case AFTER_ANIMATION:
            {
                activity.getSupportActionBar().setTitle(R.string.app_name);
                activity.setFavoriteItemState(false, -1);
                activity.setShareItemState(false, null);
                activity.setSearchItemState(MyGuideFragment.addChannelsEnabled);


                // Edit is offered only on the first page and only while add-channels mode is off.
                if (pager != null && pager.getCurrentItem() == 0 && !MyGuideFragment.addChannelsEnabled)
                {
                    activity.setEditItemState(true);
                }else
                {
                    activity.setEditItemState(false);
                }


                activity.setHomeIconAsBack(false);


                // A null result still shows the pager, which then has no adapter; content stays
                // null, so the next resume tries again.
                if (content == null)
                {
                    showPreloader();
                    activity.getApi().getContentList(new API.MainContentRunnable()
                    {
                        @Override
                        public void run(ArrayList<Content> contentList)
                        {
                            if (contentList == null)
                            {
                                lt.tv.Utils.Log.w("Empty content array.");

                                showPager();

                            }else
                            {
                                // Sorting before the adapter is built keeps page positions, titles
                                // and fragments in sorted order.
                                Content.sort(contentList);

                                content = contentList;
                                pagerAdapter = new ScreenSlidePagerAdapter(activity.getSupportFragmentManager());
                                pager.setAdapter(pagerAdapter);

                                showPager();
                            }
                        }
                    });
                }else
                {
                    // On later resumes, only the visible page is refreshed: the guide if page 0 is
                    // shown, otherwise the current UberFragment from map.
                    if (currentPos == 0 && myGuide != null)
                    {
                        myGuide.onResume();
                    }else if (map != null && map.get(currentPos) != null)
                    {
                        ((UberFragment)map.get(currentPos)).listViewHack();
                    }
                }

				webView.loadUrl(activity.getString(R.string.add_url));
            }
            break;
        }
    }

    @Override
	protected void pauseView(State state)
    {
        switch (state)
        {
            case BEFORE_ANIMATION:
            {
                activity.setEditItemState(false);
            }
            break;
        }
    }

    public void setEditModeEnabled(boolean enabled)
    {
        // The guide receives the opposite of enabled.
        if (myGuide != null) myGuide.setEditEnabled(!enabled);
    }

    public void setAddModeEnabled(boolean enabled)
    {
        if ( myGuide != null ) myGuide.setAddEnabled( enabled );
    }

    @Override
    protected boolean reuseView()
    {
        return true;
    }

    public void setViewPagerEnabled(boolean state)
    {
        if (state)
        {
            // The title strip is looked up inside the pager, and it is hidden whenever paging is
            // off.
            pager.setPagingEnabled(true);
			pager.findViewById( R.id.home_pager_title_strip ).setVisibility( View.VISIBLE );
        }
        else
        {
            pager.setPagingEnabled(false);
			pager.findViewById( R.id.home_pager_title_strip ).setVisibility( View.GONE );
        }
    }

	@Override
	public boolean onSearchTextSubmit( String text )
	{
	    // Returns false until the guide fragment exists.
	    return myGuide != null ? myGuide.onSearchTextSubmit( text ) : false;
    }

	@Override
	public boolean onSearchTextChange( String text )
	{
        return myGuide != null ? myGuide.onSearchTextChange( text ) : false;
	}

	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter
    {
        public ScreenSlidePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position)
        {
            return content.get(position).title;
        }

        @Override
        public Fragment getItem(int position)
        {
            // An event with the page title is sent each time the adapter creates a fragment,
            // including when it recreates one.
            activity.sendEvent( content.get( position ).title );
            Fragment fragment;

            Content cont = content.get(position);

            // myGuide is replaced whenever the id 1 page is created again, so it always points to
            // the newest guide fragment.
            if (cont.id == 1)
			{
                fragment = myGuide = new MyGuideFragment(activity, cont);
			}else
            {
                fragment = new UberFragment(activity, cont);
            }

            map.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            // Keeps map in step with the fragments the adapter holds.
            map.remove(position);
        }

        @Override
        public int getCount()
        {
            return content.size();
        }
    }

    public void showPreloader()
    {
        preloader.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
    }

    public void showPager()
    {
        preloader.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    public void update()
    {
        for (Fragment fragment : map.values())
        {
            // Only fragments that implement Realtime are updated; others in map are skipped.
            if (fragment instanceof Realtime) ((Realtime) fragment).update();
        }
    }
}
