/*
 * Base screen for picking channels that loads a list, supports search like the plain base view,
 * and adds a select-all button. The button adds the ids of buttonItems to the activity's temporary
 * favorite id collection and refreshes both adapters. buttonItems follows what is on screen: the
 * loaded main list when forceSelectAll is set, the latest search results after a search, and back
 * again when the search text is cleared. A counter makes only the newest search response update
 * the screen.
 */
package lt.tv.Views;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import lt.tv.API;
import lt.tv.Activities.ViewContainer;
import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;
import lt.tv.Utils.Log;

public abstract class BaseViewAddChannels extends ViewContainer implements SearchListener
{
	protected MainActivity activity = null;
	
	protected View view = null;
	protected View preloader = null;
	protected ListView listView = null;
	protected ListView searchListView = null;
	protected Button buttonAll = null;
	/**
	 * Items the select-all button acts on; null means a press does nothing.
	 */
	protected ArrayList<ListItem> buttonItems = null;
	
	protected TextView textMessage = null;
	protected Content baseContent = null;
	
	/**
	 * Bumped per search and on clear; replies whose saved value differs are dropped.
	 */
	private volatile int counter = 0;
	
	/**
	 * When set, the main list shows the select-all button and arms it with the loaded items.
	 */
	private boolean forceSelectAll = false;
	
	boolean searchEnabled = false;
	
	public BaseViewAddChannels(MainActivity activity, Content content, boolean forceSelectAll)
	{
		super();
		this.activity = activity;
		this.baseContent = content;
		this.forceSelectAll = forceSelectAll;
	}

	@Override
	protected View createView() 
	{
		view = View.inflate(activity, R.layout.add_channels_base_view, null);
		
		listView = (ListView)view.findViewById(R.id.list_content);
		searchListView = (ListView)view.findViewById(R.id.list_search);
		buttonAll = (Button)view.findViewById(R.id.button_all);
		buttonAll.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// buttonItems holds the list shown, main or search, so the button acts on that
				// list.
				if (buttonItems != null)
				{
					// Reports an analytics event through the activity before changing selections.
					activity.sendEvent("Pasirinkti Visus");
					for(ListItem item : buttonItems)
					{
						// Ids not yet there go into a collection owned by the activity; the
						// adapters are refreshed so rows show the new state.
						if (!activity.getTempFavoriteIds().contains(item.id))
						{
							activity.getTempFavoriteIds().add(item.id);
						}
					}
					
					// The casts assume both lists use BaseAdapter subclasses; lists without an
					// adapter are skipped.
					if(listView.getAdapter() != null)
					{
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
					}
					
					if(searchListView.getAdapter() != null)
					{
						((BaseAdapter)searchListView.getAdapter()).notifyDataSetChanged();
					}
				}
			}
		});
		
		preloader = view.findViewById(R.id.progress_loading);
		
		textMessage = (TextView)view.findViewById(R.id.text_message);
		
		return view;
	}

	@Override
	protected void resumeView(State state) 
	{
		if (state == State.AFTER_ANIMATION)
		{
			if (baseContent != null)
			{
				// Content already filled is not fetched again and visibility is left unchanged.
				if (!baseContent.filled)
				{
					showPreloader();
					activity.getApi().getListItems(baseContent, new API.ContentRunnable()
					{
						@Override
						public void run(Content c)
						{
							if (c == null)
							{
								// Unlike the plain base view, a failed load shows the no-internet
								// text rather than an error layout.
								if(!activity.msGetNetworkManager().isNetworkAvailable())
								{
									showMessage(activity.getString(R.string.no_internet));
								}
								else
								{
									showMessage(activity.getString(R.string.no_data));
								}
							}
							else
							{
								if (forceSelectAll)
								{
									ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)listView.getLayoutParams();
									// Sets a 50dp bottom margin on the list, for example 100px at
									// densityDpi 320.
									mlp.setMargins(0, 0, 0, (int)activity.msGetUtilities().convertDpToPixel(50));
									// The button is armed only in select-all mode, so without it a
									// press does nothing on the main list.
									buttonItems = c.items;
								}
								
								setUpAdapter(listView, c); 
								showList();
							}
						}
					});
				}
			}
			else
			{
				showList();
			}
		}
	}

	@Override
	protected void pauseView(State state)
	{
		if (state == State.AFTER_ANIMATION)
		{	
		
		}
	}
	
	@Override
	protected boolean reuseView() 
	{
		return false;
	}
	
	public void showPreloader()
	{
		preloader.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		textMessage.setVisibility(View.GONE);
		buttonAll.setVisibility(View.GONE);
	}
	
	public void showList()
	{
		preloader.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.GONE);
		textMessage.setVisibility(View.GONE);
		
		if (forceSelectAll)
		{
			// The button's visibility on the main list follows forceSelectAll.
			buttonAll.setVisibility(View.VISIBLE);
		}
		else
		{
			buttonAll.setVisibility(View.GONE);
		}
	}
	
	public void showSearchList()
	{
		preloader.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		searchListView.setVisibility(View.VISIBLE);
		textMessage.setVisibility(View.GONE);
		// The button is shown over search results even when forceSelectAll is false.
		buttonAll.setVisibility(View.VISIBLE);
	}
	
	public void showMessage(String message)
	{
		textMessage.setText(message);
		textMessage.setVisibility(View.VISIBLE);
		preloader.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		buttonAll.setVisibility(View.GONE);
	}
	
	public abstract void setUpAdapter(ListView listView, Content c);
	public abstract void setUpSearchAdapter(String text, ListView listView, Content c);
	public abstract String getSearchListUrl(String text);
	public abstract boolean handleBackKey();
	
	private void startSearch(final String text)
	{
		showPreloader();
		counter++;
		activity.getApi().getListItems(new Content(getSearchListUrl(Uri.encode(text))), new API.ContentRunnable()
		{
			// Only the response to the latest search is shown
			int localCounter = counter;
			@Override
			public void run(Content c)
			{
				if(localCounter == counter)
				{
					if(c != null && c.items != null && c.items.size() > 0)
					{
						if (searchListView != null)
						{
							// Search results replace buttonItems, so a press selects the matching
							// channels only.
							buttonItems = c.items;
							setUpSearchAdapter(text, searchListView, c); 
						}
						else
						{
							Log.w("Search list view is null.");
						}
						
						showSearchList();
					}
					else
					{
						Log.w("Unable to get list.");
						if(!activity.msGetNetworkManager().isNetworkAvailable())
						{
							showMessage(activity.getString(R.string.no_internet));
						}
						else
						{
							showMessage(activity.getString(R.string.no_search_results));
						}
					}
				}
				
			}
		});
	}

	@Override
	public boolean onSearchTextSubmit(String text)
	{
		if (text.length() > 0)
		{
			// An event is sent on both submit and change, so typing then submitting reports the
			// same text more than once.
			activity.sendEvent("Ieško kanalo [label: " + text + "]");
			startSearch(text);
		}
		return true;
	}

	@Override
	public boolean onSearchTextChange(String text)
	{
		if (text.length() > 0)
		{
			activity.sendEvent("Ieško kanalo [label: " + text + "]");
			searchEnabled = true;
			startSearch(text);
		}
		else if (searchEnabled)
		{
			// Clearing the text returns to the main list only if a search had been shown; a
			// search still in flight is dropped, and the button acts on the main list again.
			counter++;
			buttonItems = forceSelectAll ? baseContent.items : null;
			showList();
			searchEnabled =  false;
		}
		
		return true;
	}
}
