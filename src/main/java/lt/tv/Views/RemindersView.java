/*
 * Shows the user's saved reminders in a list, with a recommended-shows section appended below
 * them. createView inflates the layout and caches the list and spinner. Each time the view resumes
 * after its animation, resumeView shows the spinner, asks the API for recommended shows and then
 * builds a RemindersAdapter from the reminders plus those recommendations. When a reminder timer
 * is toggled, the adapter's items are rebuilt from the activity's current reminders. showPreloader
 * and hidePreloader swap visibility between the spinner and the list.
 */
package lt.tv.Views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import lt.tv.API;
import lt.tv.Activities.ViewContainer;
import lt.tv.Adapters.AdapterUtils;
import lt.tv.Adapters.RemindersAdapter;
import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;
import lt.tv.Utils.Log;

public class RemindersView extends ViewContainer {
    /**
     * Host activity; supplies the reminders, the API client, the action bar and navigation.
     */
    private MainActivity activity = null;
    private ListView list = null;
    private View view = null;
    private View preloader = null;
    /**
     * Kept as a field so the timer callback can replace its items after a reminder changes.
     */
    private RemindersAdapter adapter = null;
    /**
     * Last non-null list of recommended shows from the API; it is read by getTop10Reminders on
     * every rebuild.
     */
    private ArrayList<ListItem> top10Reminders = null;

    public RemindersView(){
        this.activity = null;
    }

    public RemindersView(MainActivity activity){
        this.activity = activity;
    }

    @Override
    protected View createView() {
        view = View.inflate(activity, R.layout.reminders, null);
        list = (ListView)view.findViewById(R.id.list_reminders);
        preloader = view.findViewById(R.id.progress_loading_reminders);
        return view;
    }

    @Override
    protected void resumeView(State state) {
        // All work waits for the post-animation state, so the network request and list rebuild
        // happen once per resume.
        if (state == State.AFTER_ANIMATION){
            activity.getSupportActionBar().setTitle(activity.getString(R.string.reminders));
            showPreloader();
            // Captured before the request so the first adapter uses the reminders as they were
            // when the view resumed.
            final ArrayList<ListItem> reminders = activity.getReminders();
            activity.getApi().getListItems(
                    new Content(0, "", 0, API.API_SHOWS_RECOMMENDED),
                    new API.ContentRunnable() {
                        @Override
                        public void run(Content content) {
                            // A null response keeps any recommendations cached from an earlier
                            // resume instead of clearing them.
                            if (content != null) {
                                top10Reminders = content.items;
                            }
                            adapter = new RemindersAdapter(activity, getTop10Reminders(reminders),
                                    new RemindersAdapter.OnTimerClickListener() {
                                        @Override
                                        public void run(ImageView timer, ListItem item) {
                                            // After the reminder is set or cleared, the callback
                                            // re-reads the activity's reminders and rebuilds the
                                            // rows, so the list reflects the change at once.
                                            AdapterUtils.setUpReminder(timer, activity, item, new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.sendEvent("Priminti [label: " +
                                                            MainActivity.lastReminderOption + "]");
                                                    adapter.setItems(getTop10Reminders(activity.getReminders()));
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    });
                            list.setAdapter(adapter);
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ListItem item = (ListItem)list.getAdapter().getItem(position);
                                    activity.msPushView(new ShowDescriptionView(activity, item.id, item.showTitle, false), null);
                                }
                            });
                            // The spinner is hidden only inside the callback, so the list stays
                            // hidden until the API answers.
                            hidePreloader();
                        }
                    }
            );
        }
    }

    /**
     * Appends a marker item of type "top10" and then every cached recommendation to the given
     * list, in place, and returns that same list. For example, 3 reminders and 10 recommendations
     * give 14 rows: 3 reminders, 1 marker, 10 shows. With no cached recommendations, or an empty
     * list of them, the reminders are returned unchanged with no marker.
     */
    private ArrayList<ListItem> getTop10Reminders(ArrayList<ListItem> reminders){
        if (top10Reminders != null && top10Reminders.size() > 0){
            ListItem top10 = new ListItem(0, "");
            top10.type = "top10";
            reminders.add(top10);
            for (ListItem item : top10Reminders) {
                reminders.add(item);
            }
        }
        return reminders;
    }

    @Override
    protected void pauseView(State state) {
    }

    @Override
    protected boolean reuseView() {
        return true;
    }

    public void showPreloader(){
        if (view == null){
            Log.print("View null.");
        }
        // Looks the spinner up again if it was never cached; this lookup needs view to be set.
        if (preloader == null) {
            Log.print("Preloader null.");
            preloader = view.findViewById(R.id.progress_loading_reminders);
        }
        preloader.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
    }

    public void hidePreloader(){
        preloader.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
    }

}
