/*
 * Hosts screen fragments behind a TabHost whose tabs carry only indicators; a fragment transaction
 * places the selected fragment into the container of this screen's layout. The constructor checks
 * the arrays, inflates the tab layout and calls setTabs, which links each fragment to this screen
 * and selects the requested tab. onTabChanged maps a tab tag to selectedIndex and swaps that
 * fragment in once this screen is attached. showScreen repeats this so the fragment appears on
 * first show, and menu and animation calls go to the fragment at selectedIndex.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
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
import de.talnolor.framework.TalnolorBaseApp;

import java.lang.reflect.Method;

public class TabbedView extends BaseScreenFragment
        implements TabHost.OnTabChangeListener, ActivityResultListener {

    private ViewGroup tabContainer;

    private TabHost tabHost;

    /**
     * Shared by selectTab, onTabChanged and every forwarding method; tags are "tab" plus this
     * index.
     */
    private int selectedIndex;

    private BaseScreenFragment[] tabFragments;

    private String[] tabTitles;

    public TabbedView(TalnolorContext talnolorContext, BaseScreenFragment[] _tabFragments, String[]
            _tabTitles) {
        super(talnolorContext);

        // Fragment i uses title i, so both arrays must be non-null, non-empty and equally long;
        // otherwise an IllegalArgumentException is thrown.
        if (_tabFragments == null || _tabTitles == null) {
            throw new IllegalArgumentException("Tab array null!");
        } else if (_tabFragments.length == 0) {
            throw new IllegalArgumentException("Tab array not filled!");
        } else if (_tabFragments.length != _tabTitles.length) {
            throw new IllegalArgumentException("Tab/String arrays not equal!");
        }

        setLayoutResId(R.layout.haf_mainview_tab_scrollview_content);
        tabContainer = (LinearLayout) this.talnolorContext.getApp().getLayoutInflater()
                .inflate(R.layout.haf_tab_fragment_without_preview, null);
        tabHost = (TabHost) tabContainer.findViewById(android.R.id.tabhost);
        tabHost.setup();
        // The listener is attached before setTabs, so building tabs in the constructor may call
        // onTabChanged; the screen is not yet added then, so no transaction happens.
        tabHost.setOnTabChangedListener(this);

        HorizontalScrollView hs = (HorizontalScrollView) tabContainer.findViewById(R.id.tabhorizontal);
        hs.setFillViewport(true);

        this.setTabs(0, _tabFragments, _tabTitles);
    }

    /**
     * A TabHost index change fires onTabChanged, which places the fragment; selecting the tab that
     * is already current fires nothing.
     */
    public void selectTab(int index) {
        this.selectedIndex = index;
        tabHost.setCurrentTab(selectedIndex);
    }

    /**
     * Unlike RouteTabbedView.setTabs, the change listener stays attached while the tabs are
     * rebuilt.
     */
    public void setTabs(int selectIndex, BaseScreenFragment[] tabFragments, String[] tabTitles) {
        this.tabFragments = tabFragments;
        this.tabTitles = tabTitles;

        tabHost.clearAllTabs();

        for (int i = 0; i < this.tabFragments.length; i++) {
            this.tabFragments[i].setParentScreen(this);

            View tabIndicator = createTabView(talnolorContext.getContext(), this.tabTitles[i]);

            tabHost.addTab(tabHost.newTabSpec("tab" + i)
                    .setIndicator(tabIndicator)
                    .setContent(new EmptyTabContentFactory(this, talnolorContext.getContext())));
        }

        selectTab(selectIndex);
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
        return (View) tabContainer;
    }

    @Override
    public boolean notifyMenuListener() {
        return tabFragments[selectedIndex].notifyMenuListener();
    }

    @Override
    public void onTabChanged(String paramString) {
        for (int i = 0; i < tabFragments.length; i++) {
            // A tag that matches no index, e.g. "tab2" with two tabs, keeps the old selectedIndex.
            if (paramString.equals("tab" + i)) {
                selectedIndex = i;
                break;
            }
        }
        // the fragment is only replaced while this screen is attached
        if (isAdded() && !tabFragments[selectedIndex].isAdded()) {
            FragmentTransaction transaction = talnolorContext.getApp().getSupportFragmentManager()
                    .beginTransaction();
            // The container id is looked up from this screen's layout resource, so the tab
            // fragment replaces whatever that container held.
            transaction.replace(ContainerIds.getContainerId(getLayoutResId()), tabFragments[selectedIndex]);
            transaction.commitAllowingStateLoss();

            // In menu bar mode 2 the options menu is rebuilt by calling invalidateOptionsMenu
            // through reflection; if the lookup or call throws, the exception is ignored.
            if (TalnolorUtils.getMenuBarMode(talnolorContext.getApp()) == 2) {
                try {
                    Method m = TalnolorBaseApp.class.getMethod("invalidateOptionsMenu");
                    m.invoke(talnolorContext.getApp());
                } catch (Exception e) { /* ignore */ }
            }
        }
    }

    /**
     * Once shown, the selected tab's fragment is placed.
     */
    @Override
    public void showScreen() {
        super.showScreen();
        onTabChanged("tab" + selectedIndex);
    }

    /**
     * Returns the fragment at selectedIndex as last set by selectTab or onTabChanged.
     */
    public BaseScreenFragment getCurrentFragment() {
        return tabFragments[selectedIndex];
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
     * Both animations come from the selected fragment, so this screen's transitions follow the tab
     * shown.
     */
    @Override
    public int getEnterAnimation(BaseScreenFragment paramBaseScreenCloudServiceFragment) {
        return tabFragments[selectedIndex].getEnterAnimation(paramBaseScreenCloudServiceFragment);
    }

    @Override
    public int getExitAnimation(BaseScreenFragment paramBaseScreenCloudServiceFragment) {
        return tabFragments[selectedIndex].getExitAnimation(paramBaseScreenCloudServiceFragment);
    }
}
