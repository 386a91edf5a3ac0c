/*
 * Callback for a confirmed or cancelled change with a day, month and year.
 */
package de.rendavia.mticket.response;

public interface LayoutListener {

    void onLayoutChanged(boolean confirmed, int day, int month, int year);
}
