/*
 * Top channel screen that lists channel categories and searches channels by title. Loading and
 * view switching come from BaseView; this class sets the action bar before the show animation and
 * builds adapters whose clicks open a category view or a channel's programme list. The search URL
 * is built from text the base class has already URI-encoded.
 */
package lt.tv.Views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import lt.tv.API;
import lt.tv.Activities.ViewContainer;
import lt.tv.Adapters.ChannelListAdapter;
import lt.tv.Adapters.PlainListAdapter;
import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;

public class ChannelCategoriesView extends BaseView 
{
	/**
	 * Holds the same activity as the inherited field, set in the constructor.
	 */
	private MainActivity activity = null;
	
	public ChannelCategoriesView(MainActivity activity) 
	{
		// Uses the categories endpoint as the content URL for the first load.
		super(activity, new Content(0, "", 0, API.API_CHANNELS_CATEGORIES));
		this.activity = activity;
	}
	
	@Override
	protected void resumeView(State state) 
	{
		// The parent does its loading in AFTER_ANIMATION; this override adds action bar setup in
		// BEFORE_ANIMATION.
		super.resumeView(state);
		
		if (state == State.BEFORE_ANIMATION)
		{	
			activity.getSupportActionBar().setTitle(R.string.channels);
			
			// Only the search item is enabled; favorite, edit, share and back-style home are
			// turned off.
			activity.setFavoriteItemState(false, -1);
			activity.setEditItemState(false);
			activity.setSearchItemState(true);
			activity.setHomeIconAsBack(false);
			activity.setShareItemState(false, null);
		}
	}
	
	@Override
	protected void pauseView(State state)
	{
		super.pauseView(state);
	}
	


	@SuppressWarnings("rawtypes")
	public void setUpAdapter(ListView listView, Content c)
	{
		final PlainListAdapter adapter = new PlainListAdapter(activity, listView, c, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressWarnings({"unchecked"})
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
			{
				ListItem item = (ListItem)adapter.getItem(pos);
				activity.sendEvent("Kanalų kategorija paieškoje [label: " + item.showTitle + "]");
				// Opens the chosen category by adding its id to the categories endpoint.
				activity.msPushView(new ChannelCategoryView(activity, new Content(
						0,
						item.showTitle,
						0,
						API.API_CHANNELS_CATEGORIES + item.id)), null);
				activity.hideSearchSoftKeyboard();
			}
		});
	}
	
	@SuppressWarnings("rawtypes")
	public void setUpSearchAdapter(String text, ListView listView, Content c)
	{
		// Sent each time a non-empty search result is shown, after the parent's stale-reply check.
		activity.sendEvent("Ieško kanalo [label: " + text + "]");
		@SuppressWarnings("unchecked")
		final ChannelListAdapter adapter = new ChannelListAdapter(activity, listView, c);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
			{
				ListItem item = (ListItem)adapter.getItem(pos);
				
				
				// Opens the channel's programme list by adding its id to the programme endpoint.
				activity.msPushView(new ShowListView(activity, new Content(
						item.id,
						item.channelTitle,
						0,
						API.API_PROGRAMME + item.id)), null);
				activity.hideSearchSoftKeyboard();
			}
		});
	}
	
	public String getSearchListUrl(String text)
	{
		// For example, text "LRT" gives API_CHANNEL_SEARCH followed by "filter-title=LRT".
		return API.API_CHANNEL_SEARCH + "filter-title=" + text;
	}

	public boolean handleBackKey() 
	{
		// Returns false for every back press.
		return false;
	}
}
