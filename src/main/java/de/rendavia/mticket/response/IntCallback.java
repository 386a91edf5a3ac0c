/*
 * Callback that receives a single selected integer.
 */
package de.rendavia.mticket.response;

public interface IntCallback {
    void onSelected(int num);
}
