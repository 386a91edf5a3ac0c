/*
 * Holds one tab's name, label and icon resource ids and its screen fragment for a tab host.
 */
package de.rendavia.mticket.response;

import android.support.v4.app.Fragment;

public class TabDefinition {

    private String name;
    private BaseScreenFragment fragment;
    private int labelRes;
    private int iconRes;

    public TabDefinition(String name, int labelRes, BaseScreenFragment fragment) {
        // Tabs built this way get icon resource 0.
        this(name, labelRes, 0, fragment);
    }

    public TabDefinition(String name, int labelRes, int iconRes, BaseScreenFragment fragment) {
        this.name = name;
        this.labelRes = labelRes;
        this.iconRes = iconRes;
        this.fragment = fragment;
    }

    public String getName() {
        return name;
    }

    public int getLabelRes() {
        return labelRes;
    }

    /**
     * getFragment and getPageFragment return the same object, typed as the support Fragment and as
     * BaseScreenFragment respectively.
     */
    public Fragment getFragment() {
        return fragment;
    }

    public int getIconRes() {
        return iconRes;
    }

    public BaseScreenFragment getPageFragment() {
        return fragment;
    }
}
