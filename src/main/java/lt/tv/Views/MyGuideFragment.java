/*
 * A fragment that shows the user's favourite channels as a list and can switch the same layout
 * over to an add-channels screen, where channels are found by provider, by category or by title
 * search. setupMyGuide loads the favourites through the activity's API and reorders the reply to
 * match the stored id order. update, from the Realtime interface, either reloads that list once a
 * channel's schedule has run out or refreshes the progress bars of the rows on screen. The static
 * flags editModeEnabled, addChannelsEnabled and addChannelsMode record the current mode and gate
 * update and the click handlers. The add-channels views are looked up only inside the add-channels
 * click listener, so getProviders, getCategories, getList and the show methods assume that
 * listener has run first.
 */
package lt.tv.Views;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lt.tv.API;
import lt.tv.Adapters.AdapterUtils;
import lt.tv.Adapters.AddChannelsCategoryAdapter;
import lt.tv.Adapters.AddChannelsProviderAdapter;
import lt.tv.Adapters.AddChannelsSearchAdapter;
import lt.tv.Adapters.MyGuideChannelListAdapter;
import lt.tv.Adapters.UberAdapter;
import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;
import lt.tv.Utils.Log;

public class MyGuideFragment extends Fragment implements SearchListener, Realtime {

	/**
	 * Set by setEditEnabled(false) and cleared by cancelCustomActionBarEdit; being static, its
	 * value is shared by every instance, and update reads it to skip refreshing.
	 */
	public static boolean editModeEnabled = false;
	/**
	 * True from a tap on the add-channels button until cancelCustomActionBarAdd; while it is set,
	 * update leaves the list alone.
	 */
	public static boolean addChannelsEnabled = false;
	/**
	 * In the shown code it is only ever set to false, on view creation and on leaving add mode.
	 */
	public static boolean addChannelsMode = false;

	private MainActivity activity = null;
	private View view = null;
	private Content myGuideContent = null;

	private ListView myGuideListView = null;
	private View myGuideView = null;
	private View myGuidePreloader = null;
	private MyGuideChannelListAdapter myGuideAdapter = null;

	private ListView viewListProviders = null;
	private ListView viewListChannelPackets = null;
	private ListView viewListCategories = null;
	private ListView viewListSearch = null;
	private RelativeLayout viewLayoutSearch = null;

	private AddChannelsProviderAdapter adapterProvider = null;
	private AddChannelsCategoryAdapter adapterCategories = null;

	private TextView textChannelPackets = null;
	private TextView textCategories = null;

	private View addChannelsView = null;

	private View preloader = null;

	/**
	 * Request generation for getList: each new search bumps it, and so does clearing the search,
	 * so any reply tagged with an older value is ignored.
	 */
	private volatile int counter = 0;
	private String searchString = null;

	/**
	 * Which browse tab was opened last (true for providers, false for categories); clearing the
	 * search text returns to that tab.
	 */
	private boolean showProviders = true;
	/**
	 * True while a search result or its spinner is the active view; clearing the search text
	 * switches back to a browse tab only in that case.
	 */
	private boolean showingList = false;

	/**
	 * The favourites string the current list was loaded for; setupMyGuide compares it with the
	 * activity's current string and fetches again when they differ.
	 */
	private String loadedFavorites = "";
	
	private View.OnClickListener addChannelsListener = null;

	protected TextView textMessage = null;

	public MyGuideFragment() {
		this.activity = null;
	}

	/**
	 * Takes the host activity and the Content that holds the guide's URL and items; setupMyGuide
	 * clears its items and rewrites its URL before each reload.
	 */
	public MyGuideFragment(MainActivity activity, Content content) {
		this.activity = activity;
		this.myGuideContent = content;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every new view starts in the guide screen, not in add mode.
		addChannelsMode = false;
		view = inflater.inflate(R.layout.my_guide_fragment, null);
		myGuideView = view.findViewById(R.id.layout_my_guide);
		myGuideListView = (ListView) myGuideView.findViewById(R.id.list_content);
		addChannelsView = view.findViewById(R.id.layout_add_channels);
		myGuidePreloader = myGuideView.findViewById(R.id.progress_loading_channells);

		// Handed to MyGuideChannelListAdapter in addItemsToList; it leaves edit mode if needed,
		// snapshots the favourites, looks up the add-channels views, opens the providers tab and
		// puts in an action bar whose add button ends add mode.
		addChannelsListener = new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				if (editModeEnabled) {
					cancelCustomActionBarEdit();
					activity.sendEvent("PridėtiKanalus iš redagavimo");
				} else activity.sendEvent("PridėtiKanalus");
				// This snapshot is what cancelCustomActionBarAdd later saves or drops, depending
				// on MainActivity.backOnAddChannels.
				activity.setTempFavoriteIds(activity.getFavoriteChannels());
				addChannelsEnabled = true;
				MainActivity.backOnAddChannels = false;
				activity.setViewPagerStateForHomeView(false);
				textMessage = (TextView) view.findViewById(R.id.text_message);
				viewListChannelPackets = (ListView) addChannelsView.findViewById(R.id.list_channel_packets);
				viewListCategories = (ListView) addChannelsView.findViewById(R.id.list_categories);
				viewListSearch = (ListView) addChannelsView.findViewById(R.id.list_search);
				viewListProviders = (ListView) addChannelsView.findViewById(R.id.list_providers);
				textChannelPackets = (TextView) addChannelsView.findViewById(R.id.button_channel_packets);
				textChannelPackets.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.sendEvent("Kanalų paketai");
						getProviders();
					}
				});
				preloader = addChannelsView.findViewById(R.id.progress_loading_add_channels);
				textCategories = (TextView) addChannelsView.findViewById(R.id.button_categories);
				textCategories.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.sendEvent("Kanalų kategorijos");
						getCategories();
					}
				});
				viewLayoutSearch = (RelativeLayout) addChannelsView.findViewById(R.id.layout_search);

				// Opens on the providers tab; if the providers fail to load, getProviders falls
				// back to the categories tab.
				getProviders();

				showAddChannels();

				View customActionBar = View.inflate(activity, R.layout.custom_action_bar_add, null);

				View addActionView = customActionBar.findViewById(R.id.action_add);
				// The action_add case of customActionBarListener leaves add mode, restores the
				// normal action bar and hides the keyboard.
				addActionView.setOnClickListener(customActionBarListener);

				activity.getSupportActionBar().setHomeButtonEnabled(false);
				activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
				activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
				activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
				activity.setEditItemState(false);
				activity.setSearchItemState(true);
				activity.getSupportActionBar().setCustomView(customActionBar);
			}
		};
		showMyGuide();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes false, so the cached data is used; the list is fetched only if it was never
		// filled or the favourites changed.
		setupMyGuide(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * If the content is filled and was loaded for the current favourites, only a missing adapter
	 * is rebuilt; otherwise the list is cleared, the URL is rebuilt from the ids and fetched, and
	 * the callback reorders the reply. overrideCache is passed straight to the API call.
	 */
	public void setupMyGuide(boolean overrideCache) {
		if (myGuideContent != null) {
			if (myGuideContent.filled && myGuideContent.items != null && loadedFavorites.equals(activity.getFavoriteChannelsAsString())) {
				if (myGuideListView.getAdapter() == null) addItemsToList();
			} else {
				showMyGuidePreloader();
				final String params = activity.getFavoriteChannelsAsString();
				loadedFavorites = params;
				myGuideContent.items.clear();
				// With no favourite ids, the content's existing URL is fetched unchanged, and the
				// callback saves whatever it returns as the favourite channels.
				if (params.length() > 0) myGuideContent.url = API.API_CHANNEL_SEARCH + "channel-ids=" + params;
				activity.getApi().getListItems(myGuideContent,
						new API.ContentRunnable() {

					@Override
					public void run(Content content) {
						// A null reply only hides the spinner, leaving the cleared list in place.
						if (content == null) hideMyGuidePreloader();
						else {
							if (params.length() == 0 && content.items != null) activity.saveFavoriteChannelsToCache(content.items);
							else if (params.length() > 0 && content.items != null && content.items.size() > 0) {
								// Keep the order of the favourite channel ids
								ArrayList<Integer> ids = activity.getFavoriteChannels();
								ArrayList<ListItem> newList = new ArrayList<ListItem>();
								// Example: favourites [7, 3] and a reply with items 3, 5, 7 give
								// [7, 3]; item 5 is dropped, and any favourite id missing from the
								// reply is left out.
								for (Integer id : ids) {
									for (ListItem item : content.items) {
										if (item.id == id) {
											newList.add(item);
											break;
										}
									}
								}
								content.items = newList;
							}
							addItemsToList();
						}
					}
				},
				overrideCache);
			}
		}
	}

	/**
	 * Builds a fresh adapter over myGuideContent on each call and keeps it in myGuideAdapter for
	 * getAdapter, setEditEnabled and update.
	 */
	private void addItemsToList() {
		myGuideListView.setAdapter(myGuideAdapter = new MyGuideChannelListAdapter(activity, myGuideListView, myGuideContent, addChannelsListener));
		hideMyGuidePreloader();
	}

	/**
	 * The guide spinner and the guide list are swapped, so only one of them shows at a time.
	 */
	public void showMyGuidePreloader() {
		myGuidePreloader.setVisibility(View.VISIBLE);
		myGuideListView.setVisibility(View.GONE);
	}

	public void hideMyGuidePreloader() {
		myGuidePreloader.setVisibility(View.GONE);
		myGuideListView.setVisibility(View.VISIBLE);
	}

	public ListView getListView() {
		return myGuideListView;
	}

	public UberAdapter getAdapter() {
		return myGuideAdapter;
	}

	/**
	 * Shared by the add and edit action bars; the tapped view's id decides the action.
	 */
	private final View.OnClickListener customActionBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.action_add:
				cancelCustomActionBarAdd();
				// Hides the soft keyboard when a view has focus; both the focused view and its
				// window token are checked because either can be null.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focusView = activity.getCurrentFocus(); 
				if (focusView != null ) {
					IBinder binder = focusView.getWindowToken();
					if(binder != null) {

						imm.hideSoftInputFromWindow(binder, 0);
					}
				}
				break;

			case R.id.action_delete:
				// setEditEnabled(true) leaves edit mode and turns row clicks back on.
				setEditEnabled(true);
				break;
			}
		}
	};

	/**
	 * Restores the normal action bar with the app title and lets the home view page again.
	 */
	public void cancelCustomActionBarEdit() {
		activity.setViewPagerStateForHomeView(true);
		editModeEnabled = false;

		activity.getSupportActionBar().setHomeButtonEnabled(true);
		activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
		activity.getSupportActionBar().setTitle(activity.getString(R.string.app_name));									
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		activity.getSupportActionBar().setCustomView(null);
		activity.setEditItemState(true);		
	}

	public void cancelCustomActionBarAdd() {
		// Pops the activity's view stack down to the HomeView, closing any package or category
		// screens pushed from add mode.
		while (!(activity.msGetViews().peek() instanceof HomeView)) {
			activity.msPopView();
		}
		addChannelsMode = false;
		// Unless backOnAddChannels is set, the favourites snapshot is saved through
		// saveFavoriteChannelIdsToCache; when it is set, the snapshot is discarded instead.
		if (!MainActivity.backOnAddChannels) {
			activity.saveFavoriteChannelIdsToCache(new ArrayList<Integer>());
			activity.saveFavoriteChannelIdsToCache(activity.getTempFavoriteIds());
		} else activity.setTempFavoriteIds(null);
		activity.setViewPagerStateForHomeView(true);
		// Switches back to the guide and reloads it; setupMyGuide fetches only if the favourites
		// string differs from the one last loaded.
		showMyGuide();
		setupMyGuide(false);
		addChannelsEnabled = false;
		activity.getSupportActionBar().setHomeButtonEnabled(true);
		activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(true);									
		activity.getSupportActionBar().setTitle(activity.getString(R.string.app_name));									
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		activity.getSupportActionBar().setCustomView(null);
		activity.setEditItemState(true);
		activity.setSearchItemState(false);
	}

	/**
	 * Only the false case does anything: it leaves add mode.
	 */
	public void setAddEnabled(boolean state) {
		if (!state) {
			cancelCustomActionBarAdd();
		}
	}

	/**
	 * The flag is inverted: false enters edit mode with the delete action bar and true leaves it.
	 * The same value then turns the adapter's row clicks on or off, so rows can't be clicked while
	 * editing.
	 */
	public void setEditEnabled(boolean state) {
		if (!state) {
			View customActionBar = View.inflate(activity, R.layout.custom_action_bar_edit, null);

			View cancelActionView = customActionBar.findViewById(R.id.action_delete);
			cancelActionView.setOnClickListener(customActionBarListener);

			activity.getSupportActionBar().setHomeButtonEnabled(false);
			activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
			activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
			activity.getSupportActionBar().setCustomView(customActionBar);
			activity.setEditItemState(false);
			editModeEnabled = true;
			activity.setViewPagerStateForHomeView(false);
		} else cancelCustomActionBarEdit();
		// The adapter stays null until the first list load.
		if (myGuideAdapter!=null){
			myGuideAdapter.setClickEnabled(state);
		}
	}

	/**
	 * Opens the providers tab: highlights its label, shows the spinner and fetches the providers.
	 */
	void getProviders() {
		showProviders = true;
		showingList = false;
		textChannelPackets.setTextColor(Color.parseColor("#005a8d"));
		textCategories.setTextColor(Color.parseColor("#555555"));
		showPreloader();
		activity.getApi().getListItems(new Content(0, "", 0, API.API_CHANNEL_PACKAGE_PROVIDERS),
				new API.ContentRunnable() {

			@Override
			public void run(Content content) {
				if (content != null && content.items != null) {
					viewListProviders.setAdapter(adapterProvider = new AddChannelsProviderAdapter(activity, content.items, false));
					viewListProviders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
							ListItem item = (ListItem) adapterProvider.getItem(pos);
							activity.sendEvent("Tiekėjas [label: " + item.showTitle + "]");		
							// Each provider opens a ChannelPackageView pushed onto the activity's
							// view stack, with the provider id appended to the packages URL.
							activity.msPushView(new ChannelPackageView(activity, new Content(0, "", 0, API.API_PROVIDER_PACKAGES + item.id)), null);
						}
					});
					showProviders();
				} else {
					Log.w("Unable to get channel packets view.");
					// Falling back keeps the add screen from staying on the spinner when providers
					// can't be loaded.
					getCategories();
				}
			}
		});
	}

	/**
	 * Works like getProviders but for categories; on failure it only logs, so the spinner stays
	 * visible.
	 */
	void getCategories() {
		showingList = false;
		showProviders = false;
		textChannelPackets.setTextColor(Color.parseColor("#555555"));
		textCategories.setTextColor(Color.parseColor("#005a8d"));
		showPreloader();
		activity.getApi().getListItems(new Content(0, "", 0, API.API_CHANNELS_CATEGORIES),
				new API.ContentRunnable() {

			@Override
			public void run(Content content) {
				if (content != null && content.items != null) {
					viewListCategories.setAdapter(adapterCategories = new AddChannelsCategoryAdapter(activity, content.items));
					viewListCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
							ListItem item = (ListItem) adapterCategories.getItem(pos);
							activity.sendEvent("Kanalo kategorija [label: " + item.showTitle + "]");							
							// The category id is appended to the categories URL for the pushed
							// ChannelListView, and the search keyboard is hidden.
							activity.msPushView(new ChannelListView(activity, new Content(0, "", 0, API.API_CHANNELS_CATEGORIES + item.id)), null);
							activity.hideSearchSoftKeyboard();
						}
					});
					showCategories();
				} else {
					Log.w("Unable to get channel categories view.");
				}
			}
		});
	}

	/**
	 * Runs a search for the given URL; results fill the search list, and no results show a message
	 * that depends on whether the network is available.
	 */
	public void getList(String url) {
		showingList = true;
		showPreloader();
		counter++;
		activity.getApi().getListItems(new Content(0,"", 0, url),
				new API.ContentRunnable() {

			// Only the latest request is allowed to update the list
			int localCounter = counter;

			@Override
			public void run(Content content) {
				// A newer getList call has bumped counter since this request started, so a stale
				// reply is dropped.
				if (localCounter == counter) {
					// An empty result counts as a failure, so a search with no matches shows the
					// no-data message while online.
					if (content != null && content.items != null && content.items.size() > 0) {
						viewListSearch.setAdapter(new AddChannelsSearchAdapter(activity, content.items));
						showList();
					} else {
						Log.w("Unable to get list.");
						if (!activity.msGetNetworkManager().isNetworkAvailable()) {
							showMessage(activity.getString(R.string.no_internet));
						} else {
							showMessage(activity.getString(R.string.no_data));
						}
					}
				}
			}
		});
	}

	/**
	 * Each show method makes exactly one of these visible: the spinner, the provider, package or
	 * category list, the search layout or the message; it hides the rest.
	 */
	void showProviders() {
		preloader.setVisibility(View.GONE);
		viewListProviders.setVisibility(View.VISIBLE);
		viewListChannelPackets.setVisibility(View.GONE);
		viewListCategories.setVisibility(View.GONE);
		viewLayoutSearch.setVisibility(View.GONE);
		textMessage.setVisibility(View.GONE);
	}

	void showChannelPackets() {
		preloader.setVisibility(View.GONE);
		viewListProviders.setVisibility(View.GONE);
		viewListChannelPackets.setVisibility(View.VISIBLE);
		viewListCategories.setVisibility(View.GONE);
		viewLayoutSearch.setVisibility(View.GONE);
		textMessage.setVisibility(View.GONE);
	}

	void showCategories() {
		preloader.setVisibility(View.GONE);
		viewListProviders.setVisibility(View.GONE);
		viewListChannelPackets.setVisibility(View.GONE);
		viewListCategories.setVisibility(View.VISIBLE);
		viewLayoutSearch.setVisibility(View.GONE);
		textMessage.setVisibility(View.GONE);
	}

	void showList() {
		preloader.setVisibility(View.GONE);
		viewListProviders.setVisibility(View.GONE);
		viewListChannelPackets.setVisibility(View.GONE);
		viewListCategories.setVisibility(View.GONE);
		viewLayoutSearch.setVisibility(View.VISIBLE);
		textMessage.setVisibility(View.GONE);
	}

	public void showMessage(String message) {
		textMessage.setText(message);
		textMessage.setVisibility(View.VISIBLE);
		preloader.setVisibility(View.GONE);
		viewListProviders.setVisibility(View.GONE);
		viewListChannelPackets.setVisibility(View.GONE);
		viewListCategories.setVisibility(View.GONE);
		viewLayoutSearch.setVisibility(View.GONE);
	}

	public void showPreloader() {
		preloader.setVisibility(View.VISIBLE);
		viewListProviders.setVisibility(View.GONE);
		viewListChannelPackets.setVisibility(View.GONE);
		viewListCategories.setVisibility(View.GONE);
		viewLayoutSearch.setVisibility(View.GONE);
		textMessage.setVisibility(View.GONE);		
	}

	/**
	 * Switches between the two top-level layouts; the add-channels views keep whatever state they
	 * had.
	 */
	public void showMyGuide() {
		myGuideView.setVisibility(View.VISIBLE);
		addChannelsView.setVisibility(View.GONE);
	}

	public void showAddChannels() {
		myGuideView.setVisibility(View.GONE);
		addChannelsView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onSearchTextSubmit(String query) {
		// A non-empty query runs a title search with the query URL-encoded by Uri.encode (a space
		// becomes %20); an empty submit while results are showing returns to the last browse tab.
		if (query.length() > 0) {
			activity.sendEvent("Ieško kanalo [label: " + query + "]");
			getList(API.API_CHANNEL_SEARCH + "filter-title=" + Uri.encode(query));
		} else if (showingList) {
			// A search still in flight is dropped.
			counter++;
			if (showProviders) showProviders();
			else showCategories();
		}
		return true;
	}

	@Override
	public boolean onSearchTextChange(String text) {
		// Every change in the text starts a new search, so the counter keeps a slower earlier
		// reply from replacing newer results.
		searchString = text;
		if (text.length() > 0) {
			activity.sendEvent("Ieško kanalo [label: " + text + "]");
			getList(API.API_CHANNEL_SEARCH + "filter-title=" + Uri.encode(searchString));
		} else if (showingList) {
			// A search still in flight is dropped.
			counter++;
			if (showProviders) showProviders();
			else showCategories();
		}
		return true;
	}

	@Override
	public void update() {
		// Does nothing while editing or adding channels, so the list is never reloaded here during
		// those modes.
		if (myGuideContent.items != null && !editModeEnabled && !addChannelsEnabled) {	
			boolean refresh = false;
			long currTime = System.currentTimeMillis();
			// Reload when the last known show of any channel has already ended
			for (ListItem item : myGuideContent.items) {
				// Skips a channel whose last show has not ended yet, or that has no shows, so only
				// a finished schedule forces a reload; the last item (LAST_ITEM_ID) never triggers one.
				if (!(item.relatedShows.size() > 0 && item.relatedShows.get(item.relatedShows.size() - 1).showEnd < currTime) || item.id == MyGuideChannelListAdapter.LAST_ITEM_ID) continue;
				refresh = true;
				break;
			}
			if (refresh) {
				// Clearing filled makes setupMyGuide take its fetch path instead of reusing the
				// list, and it is called with overrideCache true.
				myGuideContent.filled = false;
				setupMyGuide(true);
			} else for (int i = myGuideListView.getFirstVisiblePosition(); i <= myGuideListView.getLastVisiblePosition(); i++) {
				View view = myGuideListView.getChildAt(i - myGuideListView.getFirstVisiblePosition());
				AdapterUtils.setUpProgressBarForChannels(
						(ProgressBar)view.findViewById(R.id.progress_current_show), 
						(TextView)view.findViewById(R.id.text_current_show), 
						(TextView)view.findViewById(R.id.text_next_show), 
						(TextView)view.findViewById(R.id.text_show_badges), 
						(ListItem)myGuideAdapter.getItem(i));
			}
		}
	}
}
