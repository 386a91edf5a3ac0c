/*
 * Lists the current profile's saved searches and lets the user save the search request the page
 * was opened with. Swiping a row to the right deletes it, and tapping a row reopens it as a new
 * connection request. buildPage creates the list, the adapter and the swipe listener when content
 * is prepared. showScreen and onLeave toggle the visible flag and, when logged in, register and
 * unregister the page as a profile refreshable, so refresh only redraws while the page is shown.
 * EmptyStateUpdater and SearchDeleteCallback read messageView and searchAdapter directly.
 */
package de.rendavia.mticket.response;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;

import java.util.Objects;

/**
 * Display and management of search queries "Meine Suchen"
 *
 */
public class MySearchesPage extends BaseScreenFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ActionListener, Refreshable {
    /**
     * Empty-state message, shown while the profile has no searches; both showScreen and
     * EmptyStateUpdater set its visibility.
     */
    View messageView;
    LocationListAdapter searchAdapter;
    private ViewGroup pageView;
    private ListView searchList;
    private BaseScreenFragment parentPage;
    /**
     * The request the page was opened with; the save button stores its start location, target
     * location and filters.
     */
    private JourneyRequest searchRequest;
    /**
     * Gates refresh, so profile updates are ignored while the page is not shown.
     */
    private boolean visible = false;

    public MySearchesPage(TalnolorContext hc, BaseScreenFragment parent, JourneyRequest search) {
        super(hc);
        searchRequest = search;
        parentPage = parent;
        addMenuItem(ResponsePage.backCommand);
        setMenuListener(this);
        setTitle(R.string.haf_req_action_mysearches);
    }

    public BaseScreenFragment getParentPage() {
        return parentPage;
    }

    @Override
    public void prepareContent() {
        buildPage();
    }

    @Override
    public View getContentView() {
        return pageView;
    }

    @Override
    public void onAction(ActionItem actionItem, BaseScreenFragment screen) {
        if (actionItem == ResponsePage.backCommand) {
            // Back returns to the page this one was opened from.
            talnolorContext.getApp().pushPageOnCurrentStack(parentPage, this, 9);
        }

    }

    private void buildPage() {
        pageView = (ViewGroup) LayoutInflater.from(talnolorContext.getContext()).inflate(R.layout.haf_mysearches_page, null);
        messageView = pageView.findViewById(R.id.haf_msg_view);

        // Initialize the list and set the adapter
        searchList = (ListView) pageView.findViewById(R.id.searchList);
        // The list is backed by the current profile's searches, which change on the UI thread only.
        searchAdapter = new LocationListAdapter(talnolorContext.getApp(), talnolorContext, this, CloudAccount.getCurrentProfile().getSearches());
        searchList.setAdapter(searchAdapter);
        // The swipe listener is installed as both the touch listener and the scroll listener, and
        // its callback deletes swiped rows from the profile.
        SwipeTouchListener swlistener = new SwipeTouchListener(searchList, new SearchDeleteCallback(this), SwipeDirection.RIGHT);
        searchList.setOnItemClickListener(this);
        searchList.setOnTouchListener(swlistener);
        searchList.setOnScrollListener(swlistener.makeScrollListener());

        // Add buttons
        pageView.findViewById(R.id.newsearch_button).setOnClickListener(this);
        // Logged-out users see a login-to-save label, because onClick sends them to the login
        // screen instead of saving.
        if (!CloudAccount.isLoggedIn()) {
            ((Button) pageView.findViewById(R.id.newsearch_button)).setText(R.string.haf_btn_login_save_search);
        }
        setIconResId(R.drawable.haf_action_home_req);
    }

    @Override
    public void showScreen() {
        super.showScreen();

        // Registering as refreshable and starting a refresh only happen when logged in, and
        // onLeave removes the registration under the same condition.
        if (CloudAccount.isLoggedIn()) {
            CloudAccount.getCurrentProfile().addRefreshable(this);
            CloudAccount.getCurrentProfile().setRefreshing(true);
        }
        // Sets the empty state at once when the page is shown; later changes arrive through
        // refresh.
        if (CloudAccount.getCurrentProfile().getSearches().size() > 0) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
        }
        visible = true;
        trackScreen("QIXXIT_DE_DE_AD_SideDrawer_GespeicherteSuchen", "QIXXIT_DE_DE_AD_SideDrawer");
    }

    @Override
    public void onLeave() {
        super.onLeave();
        visible = false;
        if (CloudAccount.isLoggedIn()) {
            CloudAccount.getCurrentProfile().removeRefreshable(this);
        }
    }

    /**
     * Skipped while the page is hidden. The list and the empty-state update are posted to the UI
     * thread.
     */
    @Override
    public void refresh() {
        if (visible) {
            talnolorContext.getApp().runOnUiThread(searchAdapter::notifyDataSetChanged);
            talnolorContext.getApp().runOnUiThread(new EmptyStateUpdater(this));
        }
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.newsearch_button) {
            // The checks run in order: a missing start or target name, then identical start and
            // target, then a location of type 98 at either end. Each shows its own toast and
            // nothing is saved.
            if (searchRequest.getStartLocation() == null || searchRequest.getStartLocation().getName() == null
                    || searchRequest.getTargetLocation() == null || searchRequest.getTargetLocation().getName() == null) {
                Toast.makeText(talnolorContext.getContext(), R.string.haf_mysearch_incomplete, Toast.LENGTH_SHORT).show();
            } else if (searchRequest.getStartLocation() != null && searchRequest.getTargetLocation() != null
                    && searchRequest.getStartLocation().equals(searchRequest.getTargetLocation())) {
                Toast.makeText(talnolorContext.getContext(), R.string.haf_mysearch_invalid, Toast.LENGTH_SHORT).show();
            } else if ((searchRequest.getStartLocation() != null && searchRequest.getStartLocation().getType() == 98)
                    || (searchRequest.getTargetLocation() != null && searchRequest.getTargetLocation().getType() == 98)) {
                Toast.makeText(talnolorContext.getContext(), R.string.haf_mysearch_currentposition, Toast.LENGTH_SHORT).show();
            } else {
                // When addSearch returns false the duplicate toast is shown; the adapter is
                // notified in both cases.
                if (CloudAccount.isLoggedIn()) {
                    if (!CloudAccount.getCurrentProfile().addSearch(searchRequest.getStartLocation(), searchRequest.getTargetLocation(),
                            searchRequest.getQixxitFilters())) {
                        Toast.makeText(talnolorContext.getContext(), R.string.haf_mysearch_exists, Toast.LENGTH_SHORT).show();
                    }
                    searchAdapter.notifyDataSetChanged();
                } else {
                    // A logged-out user's search is packed into a query and handed to the
                    // login/register screen instead of being stored.
                    JourneyQuery query = new JourneyQuery(Objects.requireNonNull(CloudAccount.getCurrentProfile()),
                            searchRequest.getStartLocation(), searchRequest.getTargetLocation(), searchRequest.getQixxitFilters());
                    LoginRegisterScreen lrs = new LoginRegisterScreen(talnolorContext, this, query);
                    talnolorContext.getApp().pushPage(lrs, null, "register", 12);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped saved query becomes a fresh request with its products as filters. The first
        // tab shows it for now, and the second opens in date-range mode.
        JourneyQuery loadSearch = searchAdapter.getItem(position);

        JourneyRequest search = new JourneyRequest(loadSearch.getDepartureLocation(), loadSearch.getArrivalLocation(), new DateTimeUtil());
        search.setQixxitFilters(loadSearch.getProducts());
        ConnectionRequestScreen tab1 = new ConnectionRequestScreen(talnolorContext);
        ConnectionRequestScreen tab2 = new ConnectionRequestScreen(talnolorContext);
        tab1.setRequest(search);
        tab1.setShowNow(true);
        tab2.setDateRangeMode(true);
        RouteTabbedView tv = new RouteTabbedView(talnolorContext, new ConnectionRequestScreen[] { tab1, tab2 },
                new String[] { talnolorContext.getContext().getResources().getText(R.string.haf_req_tab_hin).toString(),
                        talnolorContext.getContext().getResources().getText(R.string.haf_req_tab_hinrueck).toString() });
        talnolorContext.getApp().pushPage(tv, null, "connection", 12);
    }
}
