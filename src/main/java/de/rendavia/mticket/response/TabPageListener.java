/*
 * Keeps the TabHost and the optional ViewPager of a TabPagerAdapter in step and forwards tab
 * changes to the adapter's own listener. Without a pager a tab change swaps the tab's fragment
 * into the tab content container; with a pager the two widgets drive each other.
 */
package de.rendavia.mticket.response;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

    class TabPageListener implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

        final TabPagerAdapter owner;

        TabPageListener(TabPagerAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onTabChanged(String tabId) {
            final int position = owner.tabHost.getCurrentTab();
            if (owner.viewPager == null) {
                FragmentTransaction ft = owner.fragmentManager.beginTransaction();
                ft.replace(android.R.id.tabcontent, owner.tabs.get(position).fragment);
                // commitAllowingStateLoss lets the swap run even after the activity saved its
                // state, at the cost of that change being absent from the saved state.
                ft.commitAllowingStateLoss();

                if (owner.tabChangeListener != null) {
                    owner.tabChangeListener.onTabChanged(tabId);
                }
            } else if (owner.viewPager.getCurrentItem() != position) {
                // This fires onPageSelected, which reports the change and calls setCurrentTab
                // again, but the pager is then already on that item, so the calls stop.
                owner.viewPager.setCurrentItem(position);
            }
        }

        @Override
        public void onPageSelected(int position) {

            if(position < owner.tabs.size()) {
                try {
                    owner.tabHost.setCurrentTab(position);
                    if (owner.tabChangeListener != null) {
                        owner.tabChangeListener.onTabChanged(owner.tabs.get(position).tag);
                    }
                }
                catch (Exception e) { }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
