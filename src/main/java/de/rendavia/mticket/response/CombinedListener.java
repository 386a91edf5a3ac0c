/*
 * Single listener type that must handle both layout changes and scroll-state changes.
 */
package de.rendavia.mticket.response;

public interface CombinedListener extends LayoutListener, ScrollStateListener{
}
