/*
 * A one-shot layout listener on the middle column. Once the column has a width, it adds empty
 * frames as columns 0 and 2 on either side of it, then updates the navigation buttons.
 */
package de.rendavia.mticket.response;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class SideFrameLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ConnectionDetailsFragment owner;

    SideFrameLayoutListener(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first so later layouts do not run this again. The newer
        // method name exists from API 16 on.
        if (TalnolorUtils.getSdkVersion() >= 16) {
            this.owner.columnViews[1].getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.owner.columnViews[1].getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // Frames are added only when missing, only in mode 0, and only while notRefreshed is
        // false.
        if (this.owner.columnViews[0] == null && this.owner.mode == 0 && !this.owner.notRefreshed) {
            this.owner.columnViews[0] = new FrameLayout(this.owner.talnolorContext.getContext());
            LinearLayout.LayoutParams prevParams = new LinearLayout.LayoutParams(this.owner.columnViews[1].getWidth(), -1);
            // The frame is as wide as the middle column and has a negative margin of the same
            // size. For a 720-pixel column it is 720 wide with a margin of -720, so it takes up no
            // room in the row and the middle column keeps its place.
            prevParams.leftMargin = -this.owner.columnViews[1].getWidth();
            ((ViewGroup) this.owner.columnViews[1].getParent()).addView(this.owner.columnViews[0], 0, prevParams);
        }
        if (this.owner.columnViews[2] == null && this.owner.mode == 0 && !this.owner.notRefreshed) {
            this.owner.columnViews[2] = new FrameLayout(this.owner.talnolorContext.getContext());
            LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(this.owner.columnViews[1].getWidth(), -1);
            // The right frame mirrors the left one and is appended after the middle column.
            nextParams.rightMargin = -this.owner.columnViews[1].getWidth();
            ((ViewGroup) this.owner.columnViews[1].getParent()).addView(this.owner.columnViews[2], nextParams);
        }
        this.owner.updateNavButtons();
    }
}
