/*
 * On the first pre-draw pass it pushes the page's delegate as a dialog. It removes itself first so
 * this happens once, and returning false skips drawing that frame.
 */
package de.rendavia.mticket.response;

import android.view.ViewTreeObserver;

class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final GuidancePreviewPage page;

    PreDrawListener(GuidancePreviewPage page) {
        this.page = page;
    }

    @Override
    public boolean onPreDraw() {
        page.getContentView().getViewTreeObserver()
                .removeOnPreDrawListener(this);

        page.talnolorContext.getApp().pushDialog(page.delegate);

        return false;
    }
}
