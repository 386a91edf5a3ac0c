package de.rendavia.mticket.response;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one of a tab screen's fragments at a time, in the tab host's content area of the parent
 * screen.
 */
public class TabPagerController implements Refreshable {

    private final TalnolorContext context;
    private final BaseScreenFragment[] fragments;
    private BaseScreenFragment parent;
    private int currentItem;
    private View shownView;
    private BaseScreenFragment shownFragment;

    public TabPagerController(TalnolorContext context, BaseScreenFragment[] fragments) {
        this.context = context;
        this.fragments = fragments;
    }

    public void setParentFragment(BaseScreenFragment parent) {
        this.parent = parent;
    }

    public BaseScreenFragment getCurrentFragment() {
        return fragments[currentItem];
    }

    /**
     * The content is built on the UI thread; a page made on another thread waits for it.
     */
    public void setCurrentItem(int index) {
        currentItem = index;
        context.getApp().runOnUiThreadAndWait(this::refresh);
    }

    /**
     * Puts the current fragment's content into the parent's tab content area, in place of the one
     * shown before; on a change of tab the fragment that goes is left and the new one shown.
     * Nothing is shown while the parent has no content view.
     */
    @Override
    public void refresh() {
        View content = parent == null ? null : parent.getContentView();
        ViewGroup area = content == null ? null : (ViewGroup) content.findViewById(android.R.id.tabcontent);
        if (area == null) {
            return;
        }
        BaseScreenFragment left = shownView != null && shownFragment != getCurrentFragment() ? shownFragment : null;
        if (shownView != null) {
            area.removeView(shownView);
        }
        shownFragment = getCurrentFragment();
        shownView = getCurrentFragment().onCreateView(LayoutInflater.from(context.getContext()), area, null);
        if (shownView != null) {
            if (shownView.getParent() != null) {
                ((ViewGroup) shownView.getParent()).removeView(shownView);
            }
            area.addView(shownView);
        }
        if (left != null) {
            left.onLeave();
            shownFragment.showScreen();
        }
    }
}
