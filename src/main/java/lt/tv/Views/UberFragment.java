/*
 * Loads the list items of a Content and shows them through an adapter chosen by content type,
 * switching among a loading indicator, the list and an error layout. onCreateView finds those
 * views, and every onResume calls setupFragment. setupFragment either uses items that are already
 * filled or fetches them through the API, and then calls addItemsToList. update, from Realtime,
 * refetches a channel list once a show has ended and otherwise refreshes the progress bars of the
 * visible rows. The views found in onCreateView must exist before setupFragment or the visibility
 * helpers run.
 */
package lt.tv.Views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lt.tv.API;
import lt.tv.Adapters.AdapterUtils;
import lt.tv.Adapters.ChannelListAdapter;
import lt.tv.Adapters.EventListAdapter;
import lt.tv.Adapters.ExpandedShowListAdapter;
import lt.tv.Adapters.MyGuideChannelListAdapter;
import lt.tv.Adapters.PlainListAdapter;
import lt.tv.Adapters.ShowGridAdapter;
import lt.tv.Adapters.ShowListAdapter;
import lt.tv.Adapters.UberAdapter;
import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;

public class UberFragment extends Fragment implements Realtime{
	
	protected MainActivity activity = null;
	protected Content content = null;
	protected ListView listView = null;
	protected View view = null;
	protected View preloader = null;
	protected UberAdapter adapter = null;
	protected View errorLayout = null;
	
	/**
	 * With this constructor content stays null, so setupFragment only shows the preloader.
	 */
	public UberFragment(){
		this.activity = null;
	}
	
	public UberFragment(MainActivity activity, Content content){
		this.activity = activity;
		this.content = content;

		if (this.activity == null){
			this.activity = (MainActivity)getActivity();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){
		view = inflater.inflate(R.layout.uber_fragment, container, false);
		listView = (ListView)view.findViewById(R.id.list_content);
		preloader = view.findViewById(R.id.progress_loading);
		errorLayout = view.findViewById(R.id.layout_error);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onResume(){
		super.onResume();
		// Runs on every resume, so a fragment that comes back builds a new adapter from its
		// content.
		setupFragment();
	}
	
    public void listViewHack(){
    	// Any exception from requestFocus is ignored; one example is when the list view has not
    	// been created yet.
    	try{
    		listView.requestFocus();
    	}
    	catch(Exception e){
    		
    	}
    }
	
	protected void setupFragment(){
		// The preloader stays up until addItemsToList or the failure branch hides it.
		showPreloader();
		if (content != null){
			if (content.filled){
				addItemsToList();
			}
			else{
				activity.getApi().getListItems(content, new API.ContentRunnable(){
					@Override
					public void run(Content content) {
						// A null result means the fetch failed. The preloader is hidden, and the
						// error layout appears only when the network manager reports that no
						// network is available.
						if (content == null){
							hidePreloader();
							if (activity != null && activity.msGetNetworkManager() != null && !activity.msGetNetworkManager().isNetworkAvailable()){
								showError();
							}
						}
						else{
							// addItemsToList reads the fragment's own content field, not the
							// callback's parameter.
							addItemsToList();
						}
					}
					
				});
			}
		}
	}
	
	protected void addItemsToList(){
		// If none of the types match, adapter and the list keep whatever they held before, and the
		// preloader is still hidden.
		if (content.type == Content.Type.CHANNEL_LIST){
			listView.setAdapter(adapter = new ChannelListAdapter(activity, listView, content));
		}
		else if (content.type == Content.Type.EVENT_LIST || Content.eventListTemporaryCheck(content)){
			listView.setAdapter(adapter = new EventListAdapter(activity, listView, content));
		}
		else if (content.type == Content.Type.SHOW_LIST){
			listView.setAdapter(adapter = new ExpandedShowListAdapter(activity, listView, content));
		}
		else if (content.type == Content.Type.SHOW_GRID){
			listView.setAdapter(adapter = new ShowGridAdapter(activity, listView, content));
		}
		else if (content.type == Content.Type.GROUPED_LIST){
			listView.setAdapter(adapter = new ShowListAdapter(activity, listView, content));
		}
		else if (content.type == Content.Type.PLAIN_LIST){
			listView.setAdapter(adapter = new PlainListAdapter(activity, listView, content, false));
		}
		hidePreloader();
	}

	public void showPreloader(){
		preloader.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}
	
	public void hidePreloader(){
		preloader.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}
	
	public void showError(){
		// Only the error layout is changed, so when it is called after hidePreloader the list also
		// stays visible.
		errorLayout.setVisibility(View.VISIBLE);
	}
	
	public ListView getListView(){
		return listView;
	}
	
	public UberAdapter getAdapter(){
		return adapter;
	}
	
	public void setClickEnabled(boolean state){
		// The adapter exists only after items have loaded, so earlier calls do nothing.
		if (adapter != null)
			adapter.setClickEnabled(state);
	}

	@Override
	public void update() {
		if (content.type == Content.Type.CHANNEL_LIST){
			boolean refresh = false;
			long currTime = System.currentTimeMillis();
			for (ListItem item : content.items){
				// A refetch is needed once any channel's last known show has ended; the last item
				// (LAST_ITEM_ID) is left out of this check.
				if (item.relatedShows.size() > 0 && item.relatedShows.get(item.relatedShows.size()-1).showEnd < currTime && item.id != MyGuideChannelListAdapter.LAST_ITEM_ID){
					refresh = true;
					break;
				}
			}
			if (refresh){
				// Clearing filled makes setupFragment fetch again instead of reusing the stale
				// items.
				content.filled = false;
				setupFragment();
			}
			else{
				// getChildAt counts from the first visible row. With rows 10 to 14 visible,
				// children 0 to 4 are paired with adapter items 10 to 14.
				for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++){
					View view = listView.getChildAt(i-listView.getFirstVisiblePosition());
					AdapterUtils.setUpProgressBarForChannels((ProgressBar)view.findViewById(R.id.progress_current_show), (TextView)view.findViewById(R.id.text_current_show), 
							(TextView)view.findViewById(R.id.text_next_show), (TextView)view.findViewById(R.id.text_show_badges), (ListItem)adapter.getItem(i));
				}
			}
		}
		else if (content.type == Content.Type.SHOW_LIST || content.type == Content.Type.EVENT_LIST){
			// Show and event lists are never refetched here; only the progress bars of their
			// visible rows are redrawn.
			for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++){
				View view = listView.getChildAt(i-listView.getFirstVisiblePosition());
				AdapterUtils.setUpProgressBar((ProgressBar)view.findViewById(R.id.progress_current_show), (ListItem)adapter.getItem(i));
			}
		}
	}
}
