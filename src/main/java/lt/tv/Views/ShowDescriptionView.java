/*
 * Detail screen for a single show, identified by id. createView builds a list whose non-selectable
 * header holds the show details, plus a WebView banner. resumeView uses the cached item or fetches
 * it by id, then fillData fills the header and fills the list with related shows. Tapping a
 * related show pushes another ShowDescriptionView marked as similar. showPreloader, hidePreloader
 * and showError switch between the spinner, the list and the error layout.
 */
package lt.tv.Views;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import lt.tv.API;
import lt.tv.Activities.ViewContainer;
import lt.tv.Adapters.AdapterUtils;
import lt.tv.Adapters.RemindersAdapter;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;

public class ShowDescriptionView extends ViewContainer{

    private MainActivity activity = null;
    private ListView list = null;
    private ListItem item = null;
    private String title = null;
    private View preloader = null;
    private View view = null;
    /**
     * -1 means no show id was given; resumeView then skips loading the show.
     */
    private int id = -1;
    private View errorLayout = null;
    /**
     * Banner loaded from the add_url string resource; it is hidden if loading fails.
     */
    private WebView webView = null;

    public ShowDescriptionView(){
        this.activity = null;
    }

    public ShowDescriptionView(MainActivity activity, int id, String title, boolean similar){
        this.activity = activity;
        this.id = id;
        this.title = title;
        // The constructor reports how the screen was reached: from a related-shows tap or from
        // elsewhere.
        if (similar){
            activity.sendEvent("Panaši laida [label: " + title + "]");
        }
        else {
            activity.sendEvent("Laida is programos [label: " + title + "]");
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected View createView() {
        view = View.inflate(activity, R.layout.show_description, null);
        list = (ListView)view.findViewById(R.id.list_content);
        // Added as a non-selectable header, so list positions include it and the header itself is
        // not clickable.
        list.addHeaderView(View.inflate(activity, R.layout.show_description_header, null), null, false);
        preloader = view.findViewById(R.id.progress_loading);
        errorLayout = view.findViewById(R.id.layout_error);
        webView = (WebView)view.findViewById(R.id.webview_add);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the banner tries to follow is handed to the app's URL launcher, and
                // true stops the WebView from navigating itself.
                activity.msGetUtilities().getIntentLauncher().openURL(url);
                return true;
            }
        });
        return view;
    }

    @Override
    protected void resumeView(ViewContainer.State state) {
        if (state == ViewContainer.State.AFTER_ANIMATION){
            activity.getSupportActionBar().setTitle(title);
            activity.setHomeIconAsBack(true);
            activity.setFavoriteItemState(false, -1);
            activity.setSearchItemState(false);
            activity.setEditItemState(false);
            showPreloader();
            if (id != -1){
                // A cached item is reused on later resumes, so the show is fetched over the
                // network only once per instance.
                if (item != null){
                    fillData();
                }
                else {
                    activity.getApi().getListItem(id, new API.ListItemRunnable() {
                        @Override
                        public void run(ListItem item) {
                            // A null result shows the error layout only when the network is down;
                            // otherwise the list is left visible but unfilled.
                            if (item == null){
                                hidePreloader();
                                if (!activity.msGetNetworkManager().isNetworkAvailable()){
                                    showError();
                                }
                            }
                            else {
                                // Caches the fetched show on the outer instance so later resumes
                                // skip the request.
                                ShowDescriptionView.this.item = item;
                                fillData();
                            }
                        }
                    });
                }
            }
            // The banner reloads on every resume, sending an "OS: android" header with the
            // request.
            Map<String, String> headers = new HashMap<>();
            headers.put("OS", "android");
            webView.loadUrl(activity.getString(R.string.add_url), headers);
        }
    }

    /**
     * Needs item to be non-null with a non-null relatedShows list. It fills every header field
     * from item, sets up the related-shows list, then hides the spinner as its last step.
     */
    public void fillData(){
        activity.setShareItemState(true, item);
        AdapterUtils.loadImageWithPreloader(
                (ImageView) view.findViewById(R.id.image_preview),
                (ProgressBar) view.findViewById(R.id.progress_loading_preview),
                item.showCover, 0, activity, 0
        );
        AdapterUtils.loadImage(
                (ImageView) view.findViewById(R.id.image_channel),
                item.channelLogoUrl, 0, activity
        );
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.showStart);
        // Start time is formatted as zero-padded 24-hour clock, e.g. 9:05 PM becomes "21:05"; the
        // rest of the time text comes from whenShowWillAir.
        String timeBold = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        String timeRegular = " " + AdapterUtils.whenShowWillAir(activity, item);
        ((TextView)view.findViewById(R.id.text_time_bold)).setText(timeBold);
        ((TextView)view.findViewById(R.id.text_time_regular)).setText(timeRegular);
        ((TextView)view.findViewById(R.id.text_show_name)).setText(item.showTitle);
        // Season and episode show only when both are present, e.g. season "2" and episode 5 give
        // "2. 5 <episode string>."; otherwise the line is hidden.
        if (item.episode != -1 && item.seasson != null){
            ((TextView)view.findViewById(R.id.text_season_and_show)).setText(String.format("%s. %d %s.",
                    item.seasson, item.episode, activity.getString(R.string.episode)));
        }
        else {
            view.findViewById(R.id.text_season_and_show).setVisibility(View.GONE);
        }
        // Builds one meta line from original title, first genre (or type when there are no
        // genres), year and country, skipping missing parts; e.g. "Title", ["Drama"], 2010, "US"
        // gives "Title. Drama. 2010, US".
        StringBuilder sb = new StringBuilder();
        if (item.originalTitle != null){
            sb.append(item.originalTitle);
            sb.append(". ");
        }
        if (item.genres != null && item.genres.size() > 0){
            sb.append(item.genres.get(0));
            sb.append(". ");
        }
        else if (item.type != null){
            sb.append(item.type);
            sb.append(". ");
        }
        if (item.year != null){
            sb.append(item.year);
            // The comma goes in only when a country follows, so a year alone has no trailing
            // separator.
            if (item.country != null){
                sb.append(", ");
            }
        }
        if (item.country != null){
            sb.append(item.country);
        }
        AdapterUtils.addTextToView(activity,
                (TextView)view.findViewById(R.id.text_original_type_year_country), sb.toString());
        AdapterUtils.badgesToTextview(
                (TextView)view.findViewById(R.id.text_badges), item
        );
        AdapterUtils.addTextToView(activity,
                (TextView)view.findViewById(R.id.text_description), item.description);
        // Actors and director get a bold label prefix; a null value passes null to addHtmlToView.
        AdapterUtils.addHtmlToView(activity,
                (TextView)view.findViewById(R.id.text_actors),
                item.actors != null ? "<b>" + activity.getString(R.string.actors) + "</b> " + item.actors : null);
        AdapterUtils.addHtmlToView(activity,
                (TextView)view.findViewById(R.id.text_director),
                item.director != null ? "<b>" + activity.getString(R.string.producer) + "</b> " + item.director : null);
        // The related-shows heading and divider are hidden when there are no related shows and
        // shown otherwise.
        if (item.relatedShows.size() == 0){
            view.findViewById(R.id.text_similar_shows).setVisibility(View.GONE);
            view.findViewById(R.id.view_bottom_divider).setVisibility(View.GONE);
        }
        else {
            view.findViewById(R.id.text_similar_shows).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_bottom_divider).setVisibility(View.VISIBLE);
        }
        list.setAdapter(new RemindersAdapter(activity, item.relatedShows,
                new RemindersAdapter.OnTimerClickListener() {
                    @Override
                    public void run(ImageView image, ListItem item) {
                        // Reminders set from related rows run no follow-up action.
                        AdapterUtils.setUpReminder(image, activity, item, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the header row, so the item is read through the list's own
                // adapter, which accounts for it.
                ListItem item = (ListItem)list.getAdapter().getItem(position);
                activity.msPushView(new ShowDescriptionView(activity, item.id, item.showTitle, true), null);
            }
        });
        // set imdb rating
        if (item.imdbRating > 0.00001F) {
            ((TextView)view.findViewById(R.id.image_imdb)).setText(
                    String.format("%.1f", item.imdbRating)
            );
        }
        else {
            ((TextView)view.findViewById(R.id.image_imdb)).setText("-");
        }
        // if imdb url is available add a click listener
        if (item.imdbUrl != null){
            // The click uses the field item, not a local variable, so it opens the IMDb link of
            // the show on this screen.
            view.findViewById(R.id.image_imdb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.sendEvent("Nuoroda [label: imdb]");
                    activity.msGetUtilities().getIntentLauncher().openURL(item.imdbUrl);
                }
            });
        }
        else {
            view.findViewById(R.id.image_imdb).setVisibility(View.GONE);
        }
        // if url for desc available add a click listener
        if (item.showDescriptionUrl != null){
            ImageView image = (ImageView)view.findViewById(R.id.image_url);
            // Any description URL containing "wikipedia" gets the wiki icon and a wiki click
            // event; other URLs get the generic icon and no event.
            if (item.showDescriptionUrl.contains("wikipedia")){
                image.setImageResource(R.drawable.state_wiki);
            }
            else {
                image.setImageResource(R.drawable.state_url);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.showDescriptionUrl.contains("wikipedia")){
                        activity.sendEvent("Nuoroda [label: wiki]");
                    }
                    activity.msGetUtilities().getIntentLauncher().openURL(item.showDescriptionUrl);
                }
            });
        }
        else {
            // Each link icon is hidden when its URL is missing instead of showing a dead button.
            view.findViewById(R.id.image_url).setVisibility(View.GONE);
        }
        // if youtube link available then set a click listener
        if (item.youtubeUrl != null){
            view.findViewById(R.id.image_youtube).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.sendEvent("Nuoroda [label: youtube]");
                    activity.msGetUtilities().getIntentLauncher().openURL(item.youtubeUrl);
                }
            });
        }
        else {
            view.findViewById(R.id.image_youtube).setVisibility(View.GONE);
        }
        // hide timer view if show has already started/previous show
        if (item.showStart <= System.currentTimeMillis()){
            // Shows that have already started, or started exactly now, cannot get a reminder, so
            // the timer is hidden.
            view.findViewById(R.id.image_timer_container).setVisibility(View.GONE);
        }
        else {
            AdapterUtils.setUpReminder((ImageView)view.findViewById(R.id.image_timer), activity, item,
                    new Runnable() {
                        @Override
                        public void run() {
                            activity.sendEvent("Priminimas [label: " + item.showTitle + "]");
                        }
                    }
            );
        }
        // handle sharing event
        View share = ButterKnife.findById(view, R.id.image_share_container);
        Log.e("DEBUG", "ITEM URI: " + item.webUri);
        // Sharing is offered only when the show has a web URI.
        if (item.webUri != null) {
            share.setVisibility(View.VISIBLE);
            share.findViewById(R.id.image_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onShareClick(item);
                }
            });
        } else {
            share.setVisibility(View.GONE);
        }
        // Runs last so the list appears only after every header field is filled.
        hidePreloader();
    }

    @Override
    protected void pauseView(ViewContainer.State state) {
        if (state == ViewContainer.State.AFTER_ANIMATION){
            // Resets the home icon that resumeView set as back, so the screen underneath starts
            // from the default icon.
            activity.setHomeIconAsBack(false);
        }
    }

    @Override
    protected boolean reuseView() {
        // Returns false, unlike RemindersView, so this screen does not ask for its view to be
        // reused.
        return false;
    }

    public void showPreloader(){
        preloader.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    public void hidePreloader(){
        preloader.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Does not touch the spinner, so callers hide it first, as resumeView does.
     */
    public void showError(){
        list.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }
}
