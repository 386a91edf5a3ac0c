package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;

/**
 * The view that holds a page's fragments in each page layout carries the layout's own name.
 */
public class ContainerIds {

    public static int getContainerId(int layoutResId) {
        if (layoutResId == R.layout.haf_mainview_tab_content) {
            return R.id.haf_mainview_tab_content;
        } else if (layoutResId == R.layout.haf_mainview_tab_scrollview_content) {
            return R.id.haf_mainview_tab_scrollview_content;
        } else if (layoutResId == R.layout.haf_mainview_content_tab_scrollview_content) {
            return R.id.haf_mainview_content_tab_scrollview_content;
        }
        return R.id.haf_mainview_content;
    }
}
