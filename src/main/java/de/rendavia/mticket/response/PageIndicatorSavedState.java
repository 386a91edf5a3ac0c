/*
 * Carries a page indicator's current page index alongside the view's inherited saved state through
 * a Parcel, so the index survives a save and restore.
 */
package de.rendavia.mticket.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of a page indicator: the parent's state and the current page.
 */
public class PageIndicatorSavedState extends View.BaseSavedState {
    /**
     * Android rebuilds saved states through this creator, which hands the parcel to the parcel
     * constructor.
     */
    public static final Parcelable.Creator<PageIndicatorSavedState> CREATOR = new Parcelable.Creator<PageIndicatorSavedState>() {
        public PageIndicatorSavedState createFromParcel(Parcel in) {
            return new PageIndicatorSavedState(in);
        }

        public PageIndicatorSavedState[] newArray(int size) {
            return new PageIndicatorSavedState[size];
        }
    };

    public int currentPage;

    public PageIndicatorSavedState(Parcelable superState) {
        super(superState);
    }

    PageIndicatorSavedState(Parcel in) {
        super(in);
        // The parent's state is read first, matching the order in which writeToParcel writes it.
        currentPage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(currentPage);
    }
}
