/*
 * Hosts a set of tab subscreens inside a TabHostView inflated from the layout given to the
 * constructor. A subclass supplies the tabs through setTabDefinitions before the view is created,
 * and onCreateView then hands them, the indicator style and the child fragment manager to the
 * view. Menu population and item selection go to the current tab's content when there is one, and
 * fall back to the base behavior otherwise.
 */
package de.rendavia.mticket.response;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import de.talnolor.android.TabHostView;

import java.util.Arrays;
import java.util.List;

/**
 * A screen fragment extension fragment offering a tab with subscreens.
 */
public class TabHostFragment extends BaseScreenFragment {

    private final IndicatorStyle indicatorStyle;
    private final int layoutRes;
    private boolean saveLastTab;

    protected TabHostView tabHostView;
    private List<TabDefinition> tabDefinitions;
    private TabHost.OnTabChangeListener tabChangeListener;

    /**
     * layoutRes must inflate to a TabHostView as its root, since onCreateView casts the result.
     */
    public TabHostFragment(TalnolorContext talnolorContext, BaseScreenFragment callback, int layoutRes, IndicatorStyle indicatorStyle) {
        super(talnolorContext);
        this.saveLastTab = true;
        this.layoutRes = layoutRes;
        this.indicatorStyle = indicatorStyle;

        setMenuListener(new CommandController(talnolorContext, this, callback));
    }

    protected void setTabDefinitions(TabDefinition... tabDefinitions) {
        // A null argument leaves any earlier definitions in place; Arrays.asList gives a
        // fixed-size list backed by the passed array.
        if (tabDefinitions != null) {
            this.tabDefinitions = Arrays.asList(tabDefinitions);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabHostView = (TabHostView) inflater.inflate(layoutRes, container, false);
        tabHostView.setup(talnolorContext, indicatorStyle, getChildFragmentManager());
        // Focus in touch mode is allowed only when the app's peekPage(true) returns this fragment.
        tabHostView.setFocusableInTouchMode(talnolorContext.getApp().peekPage(true) == this);
        tabHostView.setTabDefinitions(tabDefinitions);
        tabHostView.setSaveLastTab(this.saveLastTab);
        tabHostView.setOnTabChangeListener(tabChangeListener);
        return tabHostView;
    }

    @Override
    public View getContentView() {
        return tabHostView;
    }

    @Override
    public boolean populateMenu(TalnolorContext ctx, Menu menu) {
        return tabHostView != null && tabHostView.getCurrentTabContent() != null ? tabHostView.getCurrentTabContent().populateMenu(talnolorContext, menu) : super.populateMenu(ctx, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return tabHostView != null && tabHostView.getCurrentTabContent() != null ? tabHostView.getCurrentTabContent().onOptionsItemSelected(item) : super.onOptionsItemSelected(item);
    }

}
