package de.rendavia.mticket.response;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * The fragment that puts a page into the app's content frame. It shows the page's content view and
 * hands the page its resume and pause.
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
        View view = page.onCreateView(inflater, container, state);
        // a retained page view may still hang in the frame of an earlier fragment
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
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
        page.showScreen();
        if (callback != null) {
            Runnable run = callback;
            callback = null;
            run.run();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        page.onLeave();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        View view = page.getContentView();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
