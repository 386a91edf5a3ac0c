/*
 * Hosts screen fragments behind a TabHost whose tabs carry only indicators, with a
 * TabPagerController showing the selected tab's fragment. The constructor checks the arrays,
 * inflates the tab layout, builds the pager and then calls setTabs, which links each fragment to
 * this screen and selects the first tab. selectedIndex is shared by tab changes, setSelectedTab
 * and the menu methods, which forward to the fragment at that index. Lifecycle and animation calls
 * go to the pager's current fragment, and tab changes and showScreen send a tracking screen name
 * when showPreview is set.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafGuidancePreview;

public class RouteTabbedView extends BaseScreenFragment
        implements TabHost.OnTabChangeListener, ActivityResultListener {

    private ViewGroup contentContainer;

    private TabHost tabHost;

    /**
     * Index into tabFragments and tabTitles; tab tags are "tab" plus this index.
     */
    private int selectedIndex;

    private BaseScreenFragment[] tabFragments;

    private String[] tabTitles;

    private TabPagerController pager;

    // whether to register this element as screen in tracking
    private boolean showPreview;

    /**
     * Passes true, so tab changes and showScreen send tracking events.
     */
    public RouteTabbedView(TalnolorContext talnolorContext, BaseScreenFragment[] _tabFragments,
                           String[] _tabNames) {
        this(talnolorContext, _tabFragments, _tabNames, true);
    }

    public RouteTabbedView(TalnolorContext talnolorContext, BaseScreenFragment[] _tabFragments,
                           String[] _tabTitles, boolean delegateOnResultsToPagerFragments) {
        super(talnolorContext);


        // Tab i uses fragment i and title i, so both arrays must be non-null, non-empty and
        // equally long; otherwise an IllegalArgumentException is thrown.
        if (_tabFragments == null || _tabTitles == null) {
            throw new IllegalArgumentException("Tab array null!");
        } else if (_tabFragments.length == 0) {
            throw new IllegalArgumentException("Tab array not filled!");
        } else if (_tabFragments.length != _tabTitles.length) {
            throw new IllegalArgumentException("Tab/String arrays not equal!");
        }

        setLayoutResId(R.layout.haf_mainview_tab_content);
        showPreview = delegateOnResultsToPagerFragments;
        contentContainer = (LinearLayout) this.talnolorContext.getApp().getLayoutInflater()
                .inflate(R.layout.haf_tab_fragment, null);
        tabHost = (TabHost) contentContainer.findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabHost.setOnTabChangedListener(this);

        HorizontalScrollView hs = (HorizontalScrollView) contentContainer.findViewById(R.id.tabhorizontal);
        hs.setFillViewport(true);

        // The pager gets the constructor's fragments; setTabs does not hand its array to the
        // pager.
        pager = new TabPagerController(this.talnolorContext, _tabFragments);
        pager.setParentFragment(this); // set this as the parent fragment for the pager!

        // Must come after the pager is built, because setTabs calls setSelectedTab, which moves
        // the pager.
        this.setTabs(0, _tabFragments, _tabTitles);

        // The side-menu icon is used only when the first tab is a ConnectionRequestScreen and the
        // app configuration is loaded with the side menu enabled.
        if ((_tabFragments[0] instanceof ConnectionRequestScreen) && AppConfig
                .getInstance(this.talnolorContext).isLoaded() &&
                AppConfig.getInstance(this.talnolorContext).isSideMenuEnabled()) {
            setIconResId(R.drawable.haf_action_home_side_dot);
        }
    }

    /**
     * Keeps the TabHost and the pager on the same index; while the listener is attached, changing
     * the TabHost's tab also fires onTabChanged.
     */
    public void setSelectedTab(int index) {
        this.selectedIndex = index;
        tabHost.setCurrentTab(selectedIndex);
        pager.setCurrentItem(selectedIndex);
    }

    public void setTabs(int selectIndex, BaseScreenFragment[] tabFragments, String[] tabNames) {
        // the listener is detached while the tabs are rebuilt
        tabHost.setOnTabChangedListener(null);

        this.tabFragments = tabFragments;
        this.tabTitles = tabNames;

        // Old tabs are removed so the tags are rebuilt from "tab0" and match the lookup in
        // onTabChanged.
        tabHost.clearAllTabs();

        for (int i = 0; i < this.tabFragments.length; i++) {
            this.tabFragments[i].setParentScreen(this);
            // A tab pushed (onStationChosen, a back command) shows this view that holds it.
            setBaseFragment(this.tabFragments[i]);

            View tabIndicator = createTabView(talnolorContext.getContext(), this.tabTitles[i]);

            tabHost.addTab(tabHost.newTabSpec("tab" + i)
                    .setIndicator(tabIndicator)
                    .setContent(new RouteTabContentFactory(this, talnolorContext.getContext())));
        }

        // Selection happens while the listener is detached, so rebuilding sends no tracking event;
        // the listener is attached again afterwards.
        setSelectedTab(selectIndex);

        tabHost.setOnTabChangedListener(this);
    }

    public BaseScreenFragment[] getFragments() {
        return tabFragments;
    }

    private View createTabView(Context context, String label) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.haf_tab, null);

        TextView tv = (TextView) tabView.findViewById(R.id.label);
        tv.setText(label);

        return tabView;
    }

    @Override
    public void prepareContent() {
    }

    @Override
    public View getContentView() {
        return (View) contentContainer;
    }

    /**
     * notifyMenuListener, populateMenu and onOptionsItemSelected all forward to the fragment at
     * selectedIndex.
     */
    @Override
    public boolean notifyMenuListener() {
        return tabFragments[selectedIndex].notifyMenuListener();
    }

    /**
     * Maps the tag back to its index, e.g. "tab1" gives 1, and tracks index 0 and every other
     * index under two different screen names. An unmatched tag keeps the old selectedIndex; the
     * pager is moved to selectedIndex either way.
     */
    @Override
    public void onTabChanged(String paramString) {
        for (int i = 0; i < tabFragments.length; i++) {
            if (paramString.equals("tab" + i)) {
                selectedIndex = i;
                String name = "QIXXIT_DE_DE_AD_Search_HinRueckRoutenDefinition";
                if (selectedIndex == 0)
                    name = "QIXXIT_DE_DE_AD_Search_RouteDefinition";
                if (showPreview)
                    trackScreen(name, "QIXXIT_DE_DE_AD_Search");
                break;
            }
        }

        pager.setCurrentItem(selectedIndex);
    }

    public TabPagerController getPager() {
        return pager;
    }

    @Override
    public boolean populateMenu(TalnolorContext talnolorContext, Menu menu) {
        return tabFragments[selectedIndex].populateMenu(talnolorContext, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return tabFragments[selectedIndex].onOptionsItemSelected(item);
    }

    /**
     * Also shows the pager's current fragment, tracks the same name onTabChanged would, then has
     * the route preview window redraw for this view.
     */
    @Override
    public void showScreen() {
        super.showScreen();
        pager.getCurrentFragment().showScreen();
        String name = "QIXXIT_DE_DE_AD_Search_HinRueckRoutenDefinition";
        if (selectedIndex == 0)
            name = "QIXXIT_DE_DE_AD_Search_RouteDefinition";
        if (showPreview)
            trackScreen(name, "QIXXIT_DE_DE_AD_Search");

        ((HafGuidancePreview) contentContainer.findViewById(R.id.haf_route_preview_window)).updateRoute
                (talnolorContext, RouteTabbedView.this);
    }

    @Override
    public void onLeave() {
        super.onLeave();
        pager.getCurrentFragment().onLeave();
    }

    /**
     * Both animation methods ask the pager's current fragment, whereas the menu methods use
     * tabFragments.
     */
    @Override
    public int getExitAnimation(BaseScreenFragment paramBaseScreenCloudServiceFragment) {
        return pager.getCurrentFragment()
                .getExitAnimation(paramBaseScreenCloudServiceFragment);
    }

    @Override
    public int getEnterAnimation(BaseScreenFragment paramBaseScreenCloudServiceFragment) {
        return pager.getCurrentFragment()
                .getEnterAnimation(paramBaseScreenCloudServiceFragment);
    }



}
