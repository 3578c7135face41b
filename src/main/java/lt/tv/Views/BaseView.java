/*
 * Base screen that loads a content list and switches one layout between a spinner, the main list,
 * a search result list and a text message. After the show animation it fetches the content once
 * through the API and hands the result to the subclass's adapter setup. Typing or submitting
 * search text runs a search request; a counter shared by the requests and the clear action makes
 * sure only the newest response changes the screen. Subclasses supply the adapters, the search URL
 * and back-key handling.
 */
package lt.tv.Views;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lt.tv.API;
import lt.tv.Activities.ViewContainer;
import lt.tv.Items.Content;
import lt.tv.MainActivity;
import lt.tv.R;
import lt.tv.Utils.Log;

public abstract class BaseView extends ViewContainer implements SearchListener
{
	protected MainActivity activity = null;
	
	protected View view = null;
	protected View preloader = null;
	protected ListView listView = null;
	protected ListView searchListView = null;
	
	protected TextView textMessage = null;
	protected Content baseContent = null;
	
	/**
	 * Bumped by each new search and by clearing the search text; a response is applied only if the
	 * counter still has the value it saw when sent.
	 */
	private volatile int counter = 0;
	
	private View errorLayout = null;
	
	/**
	 * True while search text has been entered, so clearing it restores the main list once.
	 */
	boolean searchEnabled = false;
	
	public BaseView(MainActivity activity, Content content)
	{
		super();
		this.activity = activity;
		this.baseContent = content;
	}

	@Override
	protected View createView() 
	{
		// Builds the layout fresh each time, since reuseView returns false.
		view = View.inflate(activity, R.layout.base_view, null);
		
		listView = (ListView)view.findViewById(R.id.list_content);
		searchListView = (ListView)view.findViewById(R.id.list_search);
		
		preloader = view.findViewById(R.id.progress_loading);
		
		textMessage = (TextView)view.findViewById(R.id.text_message);
		
		errorLayout = view.findViewById(R.id.layout_error);
		
		return view;
	}

	@Override
	protected void resumeView(State state) 
	{
		// Loading waits until after the show animation; other states do nothing here.
		if (state == State.AFTER_ANIMATION)
		{
			if (baseContent != null)
			{
				listView.requestFocus();
				searchListView.requestFocus();
				// Content that is already filled is not requested again, and the current
				// visibility is left as it is.
				if (!baseContent.filled)
				{
					showPreloader();
					activity.getApi().getListItems(baseContent, new API.ContentRunnable()
					{
						@Override
						public void run(Content c)
						{
							// A null result shows the error layout when the network is down and
							// the no-data message otherwise.
							if (c == null)
							{
								if(!activity.msGetNetworkManager().isNetworkAvailable())
								{
									showError();
								}
								else
								{
									showMessage(activity.getString(R.string.no_data));
								}
							}
							else
							{								
								setUpAdapter(listView, c); 
								showList();
							}
						}
					});
				}
			}
			else
			{
				// Without content there is nothing to load, so the main list is shown directly.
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
	
	/**
	 * Each show method makes one part visible and hides the rest.
	 */
	public void showPreloader()
	{
		preloader.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		textMessage.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}
	
	public void showList()
	{
		preloader.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.GONE);
		textMessage.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}
	
	public void showSearchList()
	{
		preloader.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		searchListView.setVisibility(View.VISIBLE);
		textMessage.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}
	
	public void showMessage(String message)
	{
		textMessage.setText(message);
		textMessage.setVisibility(View.VISIBLE);
		preloader.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}
	
	public void showError()
	{
		// Unlike the other show methods, this only reveals the error layout and leaves the
		// visibility of other views unchanged.
		errorLayout.setVisibility(View.VISIBLE);
	}
	
	public abstract void setUpAdapter(ListView listView, Content c);
	public abstract void setUpSearchAdapter(String text, ListView listView, Content c);
	public abstract String getSearchListUrl(String text);
	public abstract boolean handleBackKey();
	
	/**
	 * For example, typing "a" then "ab" bumps the counter to 1 and then 2; if the reply for "a"
	 * arrives afterwards, its saved value 1 no longer matches and it is ignored.
	 */
	private void startSearch(final String text)
	{
		showPreloader();
		counter++;
		// The text is URI-encoded before the subclass builds the search URL from it.
		activity.getApi().getListItems(new Content(getSearchListUrl(Uri.encode(text))), new API.ContentRunnable()
		{
			// Only the response to the latest search is shown
			int localCounter = counter;
			@Override
			public void run(Content c)
			{
				if(localCounter == counter)
				{
					// An empty or missing result list is treated like a failed request.
					if(c != null && c.items != null && c.items.size() > 0)
					{
						if (searchListView != null)
						{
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
		// Empty text starts no search; true is returned in every case.
		if (text.length() > 0)
		{
			startSearch(text);
		}
		return true;
	}

	@Override
	public boolean onSearchTextChange(String text)
	{
		// Each change with text starts a new search, making older replies stale.
		if (text.length() > 0)
		{
			searchEnabled = true;
			startSearch(text);
		}
		else if (searchEnabled)
		{
			// A search still in flight is dropped.
			counter++;
			// Returns to the main list shown before the search.
			showList();
			searchEnabled =  false;
		}
		
		return true;
	}
}
