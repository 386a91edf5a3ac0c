package de.rendavia.mticket.response;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * The fragment that puts a page into the app's content frame. The page is its child fragment in a
 * frame of its own, so the page lives as a fragment: it is resumed and paused with this one, and
 * a map page makes its map when the activity is created.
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
        frame.setId(View.generateViewId());
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // a retained page view may still hang in the frame of an earlier fragment
        View view = page.getContentView();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        getChildFragmentManager().beginTransaction().add(getView().getId(), page).commitNow();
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
