/*
 * Shows a trip's remarks as a full-size list of price details with a back action. prepareContent
 * builds the ListView and its PriceDetailsAdapter, and getContentView hands that list out.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import de.talnolor.android.qixxit.R;

public class PriceDetailsScreen extends BaseScreenFragment implements ActionListener {

    private Trip priceDetails;
    private BaseScreenFragment previousScreen;

    // Views
    private ListView listView;

    public PriceDetailsScreen(TalnolorContext navigator,
                              final Trip pd,
                              BaseScreenFragment previousScreen) {
        super(navigator);
        priceDetails = pd;
        this.previousScreen = previousScreen;

        // The action bar offers only the back command, with this screen as its listener.
        addMenuItem(ResponsePage.backCommand);
        setMenuListener(this);
        setIconResId(R.drawable.haf_action_home_req);
        setTitle(R.string.haf_pricedetails_header);
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment target) {
        if (action == ResponsePage.backCommand) {
            // Back returns to the screen passed into the constructor.
            talnolorContext.getApp().pushPageOnCurrentStack(previousScreen, this, 9);
        }
    }

    @Override
    public void prepareContent() {
        buildListView();
    }

    @Override
    public View getContentView() {
        // This stays null until prepareContent has run.
        return listView;
    }

    private void buildListView() {
        listView = new ListView(talnolorContext.getContext());
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The trip's remarks provide the list of connection sections, and the adapter turns them
        // into rows.
        PriceDetailsAdapter itemAdapter = new PriceDetailsAdapter(
                talnolorContext.getApp(), talnolorContext, this, priceDetails.getRemarks());
        listView.setAdapter(itemAdapter);
        // The list's own dividers are turned off, because the adapter adds its own divider row
        // after each section.
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

}
