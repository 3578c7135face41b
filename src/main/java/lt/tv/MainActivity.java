/*
 * Runs the guide as one activity on top of BaseActivity's view stack. msMainView picks the bottom
 * screen, and screens are then pushed and popped. The screen on top gets back presses, search text
 * and the one-minute realtime ticks. Action bar visibility is recorded in itemStates, so screens
 * can set it before the menu exists, and onCreateOptionsMenu replays it. Favourite ids and
 * reminders are kept as strings in the memory manager, and each change rereads, edits and rewrites
 * the whole string. api and sheduler stay null until msStart creates them.
 */
package lt.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;

import lt.tv.Activities.BaseActivity;
import lt.tv.Activities.ViewContainer;
import lt.tv.Items.ListItem;
import lt.tv.Utils.Log;
import lt.tv.Views.BaseView;
import lt.tv.Views.BaseViewAddChannels;
import lt.tv.Views.ChannelCategoriesView;
import lt.tv.Views.HomeView;
import lt.tv.Views.MyGuideFragment;
import lt.tv.Views.Realtime;
import lt.tv.Views.RemindersView;
import lt.tv.Views.SearchListener;
import lt.tv.Views.ShowCategoriesView;
import lt.tv.Views.ShowDescriptionView;

/**
 * The guide's only activity: Home first, the other screens pushed on it, the action bar items,
 * favourite channels and reminders.
 */
public class MainActivity extends BaseActivity {
	/** Set when add mode is left with back, so the working copy of favourites is dropped. */
	public static boolean backOnAddChannels = false;
	/** Set when edit mode is left with back, so the marked channels stay. */
	public static boolean backOnEditMode = false;
	/** Label of the last reminder choice. */
	public static String lastReminderOption = null;
	
	/**
	 * Memory key for the favourite ids, stored as one comma-joined string such as "1,4,3".
	 */
	public static final String FAVORITE_CHANNELS = "favorite_channels";
	public static final String REMINDERS = "reminder_array";
	/**
	 * Written after every cached reminder, including the last one, so a saved list ends with this
	 * separator and an empty list is stored as "".
	 */
	public static final String REMINDER_SEPARATOR = "@reminder@separator@";
	/** Minutes before the show for each of R.array.reminder_options. */
	public static final int[] REMINDER_MINUTES = {0, 5, 15, 30, 60};
	/**
	 * One minute in ms, the gap between realtime ticks.
	 */
	public static final long UPDATE_PERIOD = 60000;
	
	/**
	 * Ids 1 to 4 also index itemStates, so ITEM_SHARE must stay the highest of them; ids 5 to 7
	 * are never hidden by the code here.
	 */
	private static final int ITEM_SEARCH = 1, ITEM_EDIT = 2, ITEM_FAVORITE = 3, ITEM_SHARE = 4,
			ITEM_CHANNELS = 5, ITEM_SHOWS = 6, ITEM_REMINDERS = 7;
	
	/**
	 * Both are created in msStart; setReminder and onDestroy use them without a null check.
	 */
	private API api = null;
	private Sheduler sheduler = null;
	private final Handler handler = new Handler();
	private Menu menu = null;
	/** Visibility of the search, edit, favourite and share items by item id, kept until the menu exists. */
	private final boolean[] itemStates = new boolean[ITEM_SHARE + 1];
	/**
	 * When false, taps on the home icon are still consumed but do nothing.
	 */
	private boolean homeAsBack = false;
	/**
	 * The channel the favourite item adds or removes; it is -1 until a screen passes one to
	 * setFavoriteItemState.
	 */
	private int favoriteChannelId = -1;
	/**
	 * Read by onShareClick when the share item is tapped, so it must be set whenever that item is
	 * shown.
	 */
	private ListItem shareItem = null;
	private ArrayList<Integer> tempFavoriteIds = null;
	
	/**
	 * Ticks only while the activity is resumed. Each tick updates the top screen only if it
	 * implements Realtime, but it always reposts itself.
	 */
	private final Runnable realtimeUpdate = new Runnable() {
		@Override
		public void run() {
			ViewContainer current = msGetCurrentView();
			if (current instanceof Realtime)
				((Realtime) current).update();
			// Reposting is what makes the loop; only removeCallbacks in onPause stops it.
			handler.postDelayed(this, UPDATE_PERIOD);
		}
	};
	
	@Override
	protected ViewContainer msMainView(Bundle extras) {
		HomeView home = new HomeView(this);
		// getInt returns 0 when the key is absent, so a plain launch and null extras both start on
		// Home.
		if (extras != null && extras.getInt("opening_intent") == 100) {
			// A reminder notification opens its show, with Home under it for back.
			msViews.push(home);
			return new ShowDescriptionView(this, extras.getInt("opening_intent_id"), extras.getString("opening_intent_title"), false);
		}
		return home;
	}
	
	@Override
	protected int msGetMainLayoutId() {
		return R.layout.main;
	}
	
	@Override
	protected int msGetContentContainer() {
		return R.id.content;
	}
	
	@Override
	protected Config msCreateConfig() {
		Config config = new Config();
		config.windowTitleBar = true;
		return config;
	}
	
	@Override
	protected boolean msBackKeyPress() {
		ViewContainer current = msGetCurrentView();
		if (MyGuideFragment.addChannelsEnabled) {
			if (current instanceof BaseViewAddChannels)
				return ((BaseViewAddChannels) current).handleBackKey();
			backOnAddChannels = true;
			getHomeView().setAddModeEnabled(false);
			return true;
		}
		if (MyGuideFragment.editModeEnabled) {
			backOnEditMode = true;
			getHomeView().setEditModeEnabled(false);
			return true;
		}
		if (current instanceof BaseView && ((BaseView) current).handleBackKey())
			return true;
		// Requiring more than one screen keeps the bottom screen from ever being popped.
		if (msGetViews().size() > 1) {
			msPopView(null);
			return true;
		}
		return false;
	}
	
	@Override
	protected void msStart() {
		api = new API(this);
		sheduler = new Sheduler(this);
		// This bind is paired with unbindService in onDestroy.
		sheduler.doBindService();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first tick comes a full period after resume, not at once.
		handler.postDelayed(realtimeUpdate, UPDATE_PERIOD);
	}
	
	@Override
	protected void onPause() {
		// The tick is removed before super.onPause, so no update reaches a screen while the
		// activity is paused.
		handler.removeCallbacks(realtimeUpdate);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		sheduler.unbindService();
		super.onDestroy();
	}
	
	public API getApi() {
		return api;
	}
	
	/** Analytics label of a user action; no analytics service is attached, so it is logged. */
	public void sendEvent(String label) {
		Log.d("Event: %s", label);
	}
	
	public HomeView getHomeView() {
		// Searches the whole stack, not only the top, so Home is found under pushed screens.
		// Returns null when no HomeView is stacked.
		for (ViewContainer vc : msGetViews())
			if (vc instanceof HomeView)
				return (HomeView) vc;
		return null;
	}
	
/***** ACTION BAR *****/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept for later state changes. Until this runs, setItemState only records states.
		this.menu = menu;
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String text) {
				// The lookup happens per event, so a screen pushed after the menu was built still
				// receives the text. With no SearchListener on top, both callbacks return false
				// and the event is left unhandled.
				SearchListener listener = getSearchListener();
				return listener != null && listener.onSearchTextSubmit(text);
			}
			
			@Override
			public boolean onQueryTextChange(String text) {
				SearchListener listener = getSearchListener();
				return listener != null && listener.onSearchTextChange(text);
			}
		});
		menu.add(0, ITEM_SEARCH, 0, R.string.search).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, ITEM_EDIT, 0, R.string.edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, ITEM_FAVORITE, 0, R.string.favorite_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, ITEM_SHARE, 0, R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, ITEM_CHANNELS, 0, R.string.channels);
		menu.add(0, ITEM_SHOWS, 0, R.string.shows);
		menu.add(0, ITEM_REMINDERS, 0, R.string.reminders);
		// Replays the states that screens set before the menu existed.
		for (int id = ITEM_SEARCH; id <= ITEM_SHARE; id++)
			setItemState(id, itemStates[id]);
		// The favourite item is set again so its title follows the saved list for
		// favoriteChannelId, which setItemState alone does not do.
		setFavoriteItemState(itemStates[ITEM_FAVORITE], favoriteChannelId);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home taps always return true; they act as back only when a screen has set
			// homeAsBack.
			if (homeAsBack)
				msBackKeyPress();
			return true;
		case ITEM_EDIT:
			getHomeView().setEditModeEnabled(true);
			return true;
		case ITEM_FAVORITE:
			// Toggle, then refresh the title from the stored list. For example, channel 5 is
			// absent, so it is added and the title becomes favorite_remove.
			if (isChannelInFavorites(favoriteChannelId))
				removeFavoriteChannel(favoriteChannelId);
			else
				addFavoriteChannel(favoriteChannelId);
			setFavoriteItemState(true, favoriteChannelId);
			return true;
		case ITEM_SHARE:
			onShareClick(shareItem);
			return true;
		}
		// The sections open from Home's own screens, not from add or edit mode.
		if (MyGuideFragment.addChannelsEnabled || MyGuideFragment.editModeEnabled)
			return true;
		switch (item.getItemId()) {
		case ITEM_CHANNELS:
			msPushView(new ChannelCategoriesView(this), null);
			return true;
		case ITEM_SHOWS:
			msPushView(new ShowCategoriesView(this), null);
			return true;
		case ITEM_REMINDERS:
			msPushView(new RemindersView(this), null);
			return true;
		}
		// Ids not handled here, including the sections while add or edit mode is on, do not reach
		// this call; only unknown ids do.
		return super.onOptionsItemSelected(item);
	}
	
	private SearchListener getSearchListener() {
		ViewContainer current = msGetCurrentView();
		return current instanceof SearchListener ? (SearchListener) current : null;
	}
	
	private void setItemState(int itemId, boolean state) {
		// The state is recorded first, so it survives until the menu exists. findItem runs only
		// once the menu has been built.
		itemStates[itemId] = state;
		if (menu != null)
			menu.findItem(itemId).setVisible(state);
	}
	
	public void setEditItemState(boolean state) {
		setItemState(ITEM_EDIT, state);
	}
	
	public void setSearchItemState(boolean state) {
		setItemState(ITEM_SEARCH, state);
	}
	
	public void setFavoriteItemState(boolean state, int channelId) {
		favoriteChannelId = channelId;
		setItemState(ITEM_FAVORITE, state);
		// The title is computed from the stored favourites at call time, so it must be refreshed
		// after any change to them.
		if (menu != null)
			menu.findItem(ITEM_FAVORITE).setTitle(isChannelInFavorites(channelId) ? R.string.favorite_remove : R.string.favorite_add);
	}
	
	public void setShareItemState(boolean state, ListItem item) {
		shareItem = item;
		setItemState(ITEM_SHARE, state);
	}
	
	public void setHomeIconAsBack(boolean state) {
		homeAsBack = state;
		// Shows the up arrow to match homeAsBack, so the icon looks like back exactly when it acts
		// as back.
		getSupportActionBar().setDisplayHomeAsUpEnabled(state);
	}
	
	public void setViewPagerStateForHomeView(boolean state) {
		getHomeView().setViewPagerEnabled(state);
	}
	
	public void hideSearchSoftKeyboard() {
		View focus = getCurrentFocus();
		// The keyboard is hidden only when some view has focus, because the call needs that view's
		// window token.
		if (focus != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
	
	public void onShareClick(ListItem item) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, item.showTitle);
		intent.putExtra(Intent.EXTRA_TEXT, item.webUri);
		// Goes through a chooser, so the user picks the target app for the plain-text subject and
		// link.
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}
/***** ACTION BAR *****/
	
	
/***** FAVORITES *****/
	/** Favourite channel ids in the user's order. */
	public ArrayList<Integer> getFavoriteChannels() {
		// Parses the stored string on every call. "" splits into one empty piece, which the length
		// check drops, giving an empty list. "1,4,3" gives [1, 4, 3]; a piece that is not a number
		// throws NumberFormatException.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (String id : getFavoriteChannelsAsString().split(","))
			if (id.length() > 0)
				ids.add(Integer.valueOf(id));
		return ids;
	}
	
	/** The ids joined by commas, as the channel-ids parameter takes them; empty when none is saved. */
	public String getFavoriteChannelsAsString() {
		return msGetMemoryManager().getString(FAVORITE_CHANNELS, "");
	}
	
	public void saveFavoriteChannelIdsToCache(ArrayList<Integer> ids) {
		// An empty list joins to "", which getFavoriteChannels reads back as empty.
		msGetMemoryManager().setString(FAVORITE_CHANNELS, TextUtils.join(",", ids));
	}
	
	public void saveFavoriteChannelsToCache(ArrayList<ListItem> channels) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (ListItem channel : channels)
			ids.add(channel.id);
		saveFavoriteChannelIdsToCache(ids);
	}
	
	public void addFavoriteChannel(int id) {
		ArrayList<Integer> ids = getFavoriteChannels();
		// Appends at the end, so a new favourite goes last in the user's order.
		ids.add(id);
		saveFavoriteChannelIdsToCache(ids);
	}
	
	public void removeFavoriteChannel(int id) {
		ArrayList<Integer> ids = getFavoriteChannels();
		// Boxing makes this remove(Object), which drops the first entry equal to id; remove(int)
		// would drop by position instead.
		ids.remove(Integer.valueOf(id));
		saveFavoriteChannelIdsToCache(ids);
	}
	
	public boolean isChannelInFavorites(int id) {
		return getFavoriteChannels().contains(id);
	}
	
	/** Working copy of the favourites while channels are added. */
	public ArrayList<Integer> getTempFavoriteIds() {
		return tempFavoriteIds;
	}
	
	public void setTempFavoriteIds(ArrayList<Integer> ids) {
		tempFavoriteIds = ids;
	}
/***** FAVORITES *****/
	
	
/***** REMINDERS *****/
	public ArrayList<ListItem> getReminders() {
		// Rebuilt from the stored string on each call, so the list returned is a fresh one;
		// changes to it persist only through saveReminders.
		return new NotifyBroadcast().getReminders(msGetMemoryManager().getString(REMINDERS, ""));
	}
	
	public boolean isInReminders(ListItem item) {
		// Reminders are matched by show id only.
		for (ListItem reminder : getReminders())
			if (reminder.id == item.id)
				return true;
		return false;
	}
	
	private void saveReminders(ArrayList<ListItem> reminders) {
		StringBuilder sb = new StringBuilder();
		for (ListItem reminder : reminders)
			sb.append(reminder.toCacheString()).append(REMINDER_SEPARATOR);
		msGetMemoryManager().setString(REMINDERS, sb.toString());
	}
	
	/**
	 * Removes the show's reminder, or asks how long before the show to remind and sets it: stored,
	 * sent to the service and scheduled as an alarm. The callback runs after either change.
	 */
	public void setReminder(final ListItem item, final ImageView button, final Runnable callback) {
		if (isInReminders(item)) {
			ArrayList<ListItem> reminders = getReminders();
			// Walks backwards so that removals don't shift the indexes still to visit; every entry
			// with this id is removed.
			for (int i = reminders.size() - 1; i >= 0; i--)
				if (reminders.get(i).id == item.id)
					reminders.remove(i);
			saveReminders(reminders);
			button.setSelected(false);
			callback.run();
			return;
		}
		final String[] options = getResources().getStringArray(R.array.reminder_options);
		new AlertDialog.Builder(this).setTitle(R.string.remind).setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				lastReminderOption = options[which];
				// which indexes both the option labels and REMINDER_MINUTES, so the labels array
				// must have no more than five entries. For example, choice 2 is 15 minutes, so
				// remindTime is showStart minus 900000 ms.
				item.remindTime = item.showStart - REMINDER_MINUTES[which] * DateUtils.MINUTE_IN_MILLIS;
				ArrayList<ListItem> reminders = getReminders();
				reminders.add(item);
				// The reminder is stored before the server is told and the local alarm is set, so
				// isInReminders already sees it when the callback runs.
				saveReminders(reminders);
				api.sendReminder(item.id);
				sheduler.setNotification(item);
				button.setSelected(true);
				callback.run();
			}
		}).show();
	}
/***** REMINDERS *****/
}
