package de.rendavia.mticket.response;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * The fragment that puts a page into the app's content frame: the page is added as its child, so
 * the page is attached to the app as a fragment (its resources and child fragments work) and gets
 * its resume and pause from the fragment manager.
 */
public class PageFragment extends Fragment {

    private final BaseScreenFragment page;
    private Runnable callback;

    /**
     * The page is shown in the given app's content frame.
     */
    public PageFragment(TalnolorBaseApp app, BaseScreenFragment page) {
        this.page = page;
    }

    /**
     * The callback runs once, when this fragment is next resumed.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(65537);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        // a page shown before still belongs to the fragment it was shown in
        if (page.getFragmentManager() != null && page.getFragmentManager() != getChildFragmentManager()) {
            page.getFragmentManager().beginTransaction().remove(page).commitNowAllowingStateLoss();
        }
        // a page shown in a tab of another page has its view in that page's tab area
        View content = page.getContentView();
        if (content != null && content.getParent() != null && !page.isAdded()) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        if (!page.isAdded()) {
            getChildFragmentManager().beginTransaction().add(65537, page).commitNowAllowingStateLoss();
        }
    }

    /**
     * The transition codes 1 to 3 that some pages give instead of an animation resource (see
     * ConnectionRequestScreen.getExitAnimation) stand for transitions the pages draw themselves:
     * the frame changes without an animation of its own.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return nextAnim > 0 && nextAnim < 4 ? new AlphaAnimation(1f, 1f) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (callback != null) {
            Runnable run = callback;
            callback = null;
            run.run();
        }
    }
}
