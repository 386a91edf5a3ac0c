/*
 * Names the three indicator styles that TabHostFragment passes to its tab host view.
 */
package de.rendavia.mticket.response;

public enum IndicatorStyle {
    TEXT, ICON, CUSTOM;
}
