package de.rendavia.mticket.response;

import android.support.v4.view.ViewPager;

/**
 * Callback interface for responding to changing page states.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {

}
