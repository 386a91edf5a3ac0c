/*
 * Supplies fragments to a ViewPager from a list of tabs that mirrors a TabHost's tabs one to one
 * by index. One TabPageListener is registered on both widgets so each follows the other; the pager
 * is optional.
 */
package de.rendavia.mticket.response;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class TabPagerAdapter extends FragmentPagerAdapter {
    final List<TabInfo> tabs = new LinkedList<TabInfo>();

    private final TabPageListener pageAndTabListener = new TabPageListener(this);
    final FragmentManager fragmentManager;

    final TabHost tabHost;
    final ViewPager viewPager;

    TabHost.OnTabChangeListener tabChangeListener;

    public TabPagerAdapter(FragmentManager fm, TabHost tabHost, ViewPager pager) {
        super(fm);

        fragmentManager = fm;

        this.tabHost = tabHost;
        this.viewPager = pager;

        tabHost.setOnTabChangedListener(pageAndTabListener);

        if (viewPager != null) {
            viewPager.setAdapter(this);
            viewPager.setOnPageChangeListener(pageAndTabListener);
        }
    }

    public void addTab(TabHost.TabSpec tabSpec, Fragment fragment, Bundle args) {
        // TabHost refuses a tab spec without content, so each tab gets a content factory even
        // though its fragment is shown by the pager or by TabPageListener's transaction.
        tabSpec.setContent(new EmptyTabContentFactory(null, tabHost.getContext()));

        TabInfo info = new TabInfo(tabSpec.getTag(), fragment.getClass(), args);
        info.fragment = fragment;
        // The tab is recorded before tabHost.addTab, because adding the first tab selects it and
        // calls onTabChanged, which reads tabs by index.
        tabs.add(info);

        tabHost.addTab(tabSpec);
        this.notifyDataSetChanged();
    }

    public void setOnTabChangeListener(TabHost.OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments still listed keep their page; any other object returns POSITION_NONE so the
        // pager drops it on the next notifyDataSetChanged.
        for (TabInfo info : tabs) {
            if (info.fragment == object) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }
}
