package de.rendavia.mticket.response;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
