/*
 * Fragment that lists shows with ShowListAdapter and can scroll to the show airing now.
 * addItemsToList installs the adapter, hides the spinner and, if setCurrentShow was requested,
 * selects the first row whose start and end times include the current time.
 */
package lt.tv.Views;

import lt.tv.Adapters.ShowListAdapter;
import lt.tv.Adapters.UberAdapter;
import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.MainActivity;

public class ShowListFragment extends UberFragment{

    /**
     * When true, the list jumps to the show on air once items are added.
     */
    private boolean setCurrentShow = false;

    public ShowListFragment(){
        this.activity = null;
    }

    public ShowListFragment(MainActivity activity, Content content, boolean setCurrentShow){
        super(activity, content);
        this.setCurrentShow = setCurrentShow;
    }

    @Override
    protected void addItemsToList() {

        listView.setAdapter((adapter = new ShowListAdapter(activity, listView, content)));
        hidePreloader();
        if (setCurrentShow){
            long time = System.currentTimeMillis();
            UberAdapter adapt = getAdapter();
            if (adapt != null) {
                for (int i = 0; i < adapt.getCount(); i++) {
                    ListItem item = (ListItem) adapt.getItem(i);
                    // Both bounds are inclusive, so at 20:30 a show from 20:00 to 21:00 matches;
                    // if one show ends just as the next begins, the earlier row wins.
                    if (item.showStart <= time && item.showEnd >= time) {
                        getListView().setSelection(i);
                        break;
                    }
                }
            }
        }
    }


}
