/*
 * Shows the channels of one category and opens a channel's programme list when a row is tapped,
 * either from the normal list or from search results. The field adapter holds only the normal
 * list's adapter, so update() works on that list and does nothing until setUpAdapter has run. When
 * update() is called, it checks whether any channel's last listed show has already ended. If one
 * has, it empties the content and runs the resume steps again. Otherwise it only redraws the
 * progress and show texts of the rows now on screen.
 */
package lt.tv.Views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lt.tv.API;
import lt.tv.Activities.ViewContainer;
import lt.tv.Adapters.AdapterUtils;
import lt.tv.Adapters.ChannelListAdapter;
import lt.tv.Adapters.MyGuideChannelListAdapter;
import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;
import lt.tv.R;

public class ChannelCategoryView extends BaseView implements Realtime
{
    /**
     * Set only by setUpAdapter; the search adapter is a local variable, so this stays pointing at
     * the normal channel list.
     */
    private ChannelListAdapter adapter = null;

    public ChannelCategoryView(MainActivity activity, Content content)
    {
        super(activity, content);
    }

    @Override
    protected void resumeView(ViewContainer.State state)
    {
        super.resumeView(state);

        switch (state)
        {
            case AFTER_ANIMATION:
            {
                // The action bar shows the category title, favourite and share are hidden, search
                // is offered and the home icon acts as back.
                activity.getSupportActionBar().setTitle(baseContent.title);
                activity.setFavoriteItemState(false, -1);
                activity.setSearchItemState(true);
                activity.setHomeIconAsBack(true);
                activity.setShareItemState(false, null);
            }
            break;
        }
    }

    @Override
    protected void pauseView(ViewContainer.State state)
    {
        super.pauseView(state);
    }

    @Override
    public void setUpAdapter(ListView list, Content content)
    {
        adapter = new ChannelListAdapter(activity, list, content);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // The position is used directly as the adapter index, so this list has no header
                // rows to offset.
                ListItem item = (ListItem) adapter.getItem(position);
                activity.sendEvent("Kanalo programa [label: "+item.channelTitle+"]");
                // The programme view's URL is API_PROGRAMME followed by the channel id, and the
                // view is titled with the channel title.
                activity.msPushView(new ShowListView(activity, new Content(item.id, item.channelTitle, 0, API.API_PROGRAMME + item.id)), null);
                activity.hideSearchSoftKeyboard();
            }
        });
    }

    @Override
    public void setUpSearchAdapter(final String text, ListView list, Content content)
    {
        activity.sendEvent("Ieško kanalo [label: "+text+"]");
        // This local adapter hides the field, so a search never changes which adapter update()
        // reads.
        final ChannelListAdapter adapter = new ChannelListAdapter(activity, list, content);
        list.setAdapter(adapter);


        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                ListItem item = (ListItem) adapter.getItem(position);
                activity.msPushView(new ShowListView(activity, new Content(item.id, item.channelTitle, 0, API.API_PROGRAMME + item.id)), null);
                activity.hideSearchSoftKeyboard();
            }
        });
    }

    @Override
    public String getSearchListUrl(String query)
    {
        // The query is appended to the URL unchanged.
        return API.API_CHANNEL_SEARCH + "filter-title=" + query;

    }

    @Override
    public boolean handleBackKey()
    {
        // Returning false leaves the back key to be handled elsewhere.
        return false;
    }

    @Override
    public void update()
    {
        if (adapter != null)
        {
            boolean refresh = false;

            long currTime = System.currentTimeMillis();

            // The check scans baseContent.items, not the adapter, so it reflects the content as
            // loaded.
            for (ListItem item : baseContent.items)
            {
                // A channel counts as stale when its last related show ended before now; e.g. a
                // showEnd of 1000 ms with currTime 2000 ms is stale. Channels with no related
                // shows are skipped, and the item with LAST_ITEM_ID never triggers a refresh.
                if (item.relatedShows.size() > 0 && item.relatedShows.get(item.relatedShows.size() - 1).showEnd < currTime)
                    if (item.id != MyGuideChannelListAdapter.LAST_ITEM_ID)
                    {
                        refresh = true;
                        break;
                    }
            }

            if (refresh)
            {
                // Marking the content unfilled and clearing its items comes before the resume
                // call, so the resume starts from empty content.
                baseContent.filled = false;
                baseContent.items.clear();
                resumeView(ViewContainer.State.AFTER_ANIMATION);
            }else
            {
                for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++)
                {
                    // Child views are indexed from the first visible row; e.g. with rows 5 to 8
                    // visible, children 0 to 3 are paired with adapter items 5 to 8.
                    View view = listView.getChildAt(i - listView.getFirstVisiblePosition());

                    AdapterUtils.setUpProgressBarForChannels((ProgressBar) view.findViewById(R.id.progress_current_show),
                            (TextView) view.findViewById(R.id.text_current_show),
                            (TextView) view.findViewById(R.id.text_next_show),
                            (TextView) view.findViewById(R.id.text_show_badges),
                            (ListItem) adapter.getItem(i));
                }
            }

        }
    }
}
