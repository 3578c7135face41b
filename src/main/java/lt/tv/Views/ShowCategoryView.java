/*
 * Lists the shows in one category whose endpoint and title arrive in the Content passed by
 * ShowCategoriesView. BaseView loads that content and hands it to setUpAdapter, or hands search
 * results to setUpSearchAdapter. Both lists use ShowCategoryAdapter, and a tap opens the show's
 * ShowDescriptionView and hides the search keyboard.
 */
package lt.tv.Views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import lt.tv.API;
import lt.tv.Activities.ViewContainer;
import lt.tv.Adapters.ShowCategoryAdapter;
import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;

public class ShowCategoryView extends BaseView {

    public ShowCategoryView(MainActivity activity, Content content) {
        super(activity, content);
    }

    @Override
    protected void resumeView(ViewContainer.State state) {
        super.resumeView(state);
        if (state == ViewContainer.State.AFTER_ANIMATION){
            // The title comes from the Content built by the parent screen, which holds the
            // category name.
            activity.getSupportActionBar().setTitle(baseContent.title);
            activity.setSearchItemState(true);
            // A nested screen, so the home icon acts as back, unlike the top-level categories
            // screen.
            activity.setHomeIconAsBack(true);
        }
    }

    @Override
    protected void pauseView(ViewContainer.State state) {
        super.pauseView(state);
    }

    @Override
    public void setUpAdapter(ListView list, Content content) {
        final ShowCategoryAdapter adapter = new ShowCategoryAdapter(activity, content.items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = (ListItem)adapter.getItem(position);
                // The browse tap is reported with the show title; a tap on a search result below
                // is not reported.
                activity.sendEvent("Laida iš tipo [label: " +  item.showTitle + "]");
                activity.msPushView(new ShowDescriptionView(activity, item.id, item.showTitle, false), null);
                activity.hideSearchSoftKeyboard();
            }
        });
    }

    @Override
    public void setUpSearchAdapter(final String searchText, ListView list, Content content) {
        // Queries of three or more characters are reported as a search event; shorter ones are
        // not.
        if (searchText.length() > 2) {
            activity.sendEvent("Ieško laidos [label: " + searchText + "]");
        }
        final ShowCategoryAdapter adapter = new ShowCategoryAdapter(activity, content.items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = (ListItem)adapter.getItem(position);
                activity.msPushView(new ShowDescriptionView(activity, item.id, item.showTitle, false), null);
                activity.hideSearchSoftKeyboard();
            }
        });
    }

    @Override
    public String getSearchListUrl(String searchText) {
        // Search is by title across all shows, not limited to this category.
        return API.API_SHOWS_SEARCH + "filter-title=" + searchText;
    }

    @Override
    public boolean handleBackKey() {
        return false;
    }

}
