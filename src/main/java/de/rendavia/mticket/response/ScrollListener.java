/*
 * Receives the new and previous scroll offsets of an ObservableHorizontalScrollView.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.ObservableHorizontalScrollView;

public abstract interface ScrollListener
{
   public abstract void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY);
}
