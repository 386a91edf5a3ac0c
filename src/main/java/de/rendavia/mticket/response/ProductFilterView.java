package de.rendavia.mticket.response;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafButton;

import java.util.HashMap;
import java.util.Map;

/**
 * A view displaying the current settings for the transport filter.
 *
 */
public class ProductFilterView extends BaseScreenFragment implements ActionListener {

    /**
     * These are two separate instances with identical arguments, so a listener can tell them apart
     * only by reference.
     */
    public static final ActionItem unchangedResult = new ActionItem("", ActionItem.ACTION_DOWN, 0);
    public static final ActionItem changedResult = new ActionItem("", ActionItem.ACTION_DOWN, 0);
    /**
     * Model class to handle the transport-filter
     */
    TransportFilterView filterModel;
    /**
     * The JourneyRequests whose filter parameters are affected by this view
     */
    JourneyRequest[] filterSources;
    /**
     * onAction and both click listeners compare against this exact instance.
     */
    ActionItem defaultAction = new ActionItem("", ActionItem.ACTION_MOVE, 1);
    /**
     * The previous screen, upon completion, the main flow is forwarded to
     */
    BaseScreenFragment previousScreen;
    /**
     * Additional (optionally set) callback listener, triggered upon screen exit.
     * Work-flow continues with this listener, no default action is taken
     */
    ActionListener listener;
    /**
     * Initial selection state for filter buttons
     */
    Map<String, Boolean> initialSelection;
    /**
     * Holds the current view with all it's subviews
     */
    private ViewGroup filterView;
    private int displayMode;

    /**
     * Construct screen with JourneyRequests as parameter source
     */
    public ProductFilterView(TalnolorContext talnolorContext,
                             BaseScreenFragment previousScreen,
                             JourneyRequest[] filterSources,
                             ActionListener listener,
                             int displayMode) {
        // Let parent class handle this reference
        super(talnolorContext);
        // Read fields
        this.previousScreen = previousScreen;
        this.filterSources = filterSources;
        this.listener = listener;
        this.displayMode = displayMode;
        // Setup NavigationBar
        this.addMenuItem(defaultAction);
        this.setMenuListener(this);
        // Initialize view
        filterModel = new TransportFilterView(this.talnolorContext, filterSources != null && filterSources.length > 0 ? filterSources[0].getQixxitFilters() : CloudAccount.getCurrentProfile().getPreferences().getProducts());
        // This is a copy of the starting selection. On submit it is compared with the current one
        // to report whether anything changed.
        initialSelection = new HashMap<>(filterModel.getSelection());
        // displayMode 1 overrides the title, hides the label and relabels the OK button. Mode 0
        // sets the normal backgrounds instead. Other values get neither.
        if (displayMode == 1) {
            //override title
            this.setTitle(this.talnolorContext.getApp().getResources().getString(R.string.haf_product_choice));
        }

        if (previousScreen instanceof ConnectionRequestScreen
                && AppConfig.getInstance(this.talnolorContext).isSideMenuEnabled() && AppConfig.getInstance(this.talnolorContext).isLoaded())
            setIconResId(R.drawable.haf_action_home_side_dot);

        else if (previousScreen instanceof ConnectionOverviewScreen)
            setIconResId(R.drawable.haf_action_home_req);
    }

    /**
     * Constructs the view's view component
     */
    private void buildView() {
        // Build a new filter content view
        filterView = new FrameLayout(this.talnolorContext.getApp());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        filterView.setLayoutParams(lp);
        // Inflating with a root attaches the layout to the FrameLayout and returns that root, so
        // filterView stays the FrameLayout with its layout params.
        filterView = (ViewGroup) this.talnolorContext.getApp().getLayoutInflater()
                .inflate(R.layout.haf_qixxit_product_filter, filterView);
        View x = this.filterModel.getView(true);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (displayMode == 0){
            View filterScroll = filterView.findViewById(R.id.haf_qixxit_product_filter_scroll);
            filterScroll.setBackgroundResource(R.drawable.haf_bg_prodfilter_screen_normal);
        }
        ViewGroup f = (ViewGroup) filterView.findViewById(R.id.haf_qixxit_product_filter_container);
        if (displayMode == 0){
            f.setBackgroundResource(R.drawable.haf_bg_prodfilter_normal);
        }
        f.addView(x, contentParams);
        if (displayMode == 1) {
            filterView.findViewById(R.id.haf_qixxit_product_filter_label).setVisibility(View.GONE);

            HafButton okButton = (HafButton) filterView.findViewById(R.id.productfilter_ok_button);
            okButton.setText(this.talnolorContext.getApp().getResources().getString(R.string.haf_button_accept));
        }
        // Add ClickListeners to buttons
        filterView.findViewById(R.id.productfilter_abort_button).setOnClickListener(
                new FilterAbortClickListener(this));
        filterView.findViewById(R.id.productfilter_ok_button).setOnClickListener(
                new SubmitClickListener(this));
    }

    @Override
    public View getContentView() {
        return filterView;
    }

    @Override
    public void prepareContent() {
        // Build view components if needed
        if (this.filterView == null) {
            this.buildView();
        }
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment screen) {
        if (action == defaultAction) {
            // Default action is to leave the screen
            talnolorContext.getApp().pushPageOnCurrentStack(previousScreen, null, 9);
        }
    }

    /**
     * Builds a standalone filter view for the given requests
     */
    public static ViewGroup createFilterView(TalnolorContext context,
                                             JourneyRequest[] requests) {
        // The screen is built only to produce its view. There is no previous screen and no
        // listener.
        ProductFilterView proxy = new ProductFilterView(context, null, requests, null,
                0);
        proxy.buildView();
        return proxy.filterView;
    }
}
