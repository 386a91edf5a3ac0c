/*
 * One-shot layout listener that, once layout has placed an error text, smoothly scrolls the
 * payment scroll container to it.
 */
package de.rendavia.mticket.response;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

final class ScrollToViewListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TextView errorTxt;

    final View view;

    ScrollToViewListener(TextView errorTxt, View view) {
        this.errorTxt = errorTxt;
        this.view = view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Removes itself first so it runs once; below API 16 only the deprecated method name
        // exists.
        if (TalnolorUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            errorTxt.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
        } else {
            errorTxt.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);
        }

        ScrollView sv = (ScrollView) view.findViewById(R.id.payment_scroll_container);
        if (sv != null) {
            // Scrolls vertically to the error text's top edge, measured within its parent.
            sv.smoothScrollTo(0, errorTxt.getTop());
        }
    }
}
