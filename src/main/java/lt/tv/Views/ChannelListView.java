/*
 * Lists channels with an AddChannelsSearchAdapter, for both the normal list and search results;
 * row taps do nothing here. The back flag starts true and becomes false once the view has finished
 * animating in. Only then does the first back press pop this view. The flag is then set back to
 * true, so later presses are consumed without popping again.
 */
package lt.tv.Views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import lt.tv.API;
import lt.tv.Activities.ViewContainer;
import lt.tv.Adapters.AddChannelsSearchAdapter;
import lt.tv.Items.Content;
import lt.tv.MainActivity;

public class ChannelListView extends BaseViewAddChannels
{
    /**
     * True means a back press must not pop; it stays true until resume reaches AFTER_ANIMATION.
     */
    boolean back = true;
    public ChannelListView(MainActivity activity, Content content)
    {
        // ChannelPackageView passes false for this constructor flag.
        super(activity, content, true);
    }

    @Override
    protected void resumeView(ViewContainer.State state)
    {
        super.resumeView(state);

        switch (state)
        {
            case AFTER_ANIMATION:
            {
                back = false;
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
        AddChannelsSearchAdapter adapter = new AddChannelsSearchAdapter(activity, content.items);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
            }
        });
    }

    @Override
    public void setUpSearchAdapter(final String text, ListView list, Content content)
    {

        AddChannelsSearchAdapter adapter = new AddChannelsSearchAdapter(activity, content.items);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
            }
        });
    }

    @Override
    public String getSearchListUrl(String query)
    {
        return API.API_CHANNEL_SEARCH + "filter-title=" + query;

    }

    @Override
    public boolean handleBackKey()
    {
        // The view is popped only after it has fully appeared. Resetting the flag stops a second
        // press from popping again before the view is gone, and the key is reported as handled in
        // both cases.
        if (!back)
        {
            activity.msPopView(null);

            back = true;
        }
        return true;
    }
}
