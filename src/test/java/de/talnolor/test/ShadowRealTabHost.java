package de.talnolor.test;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and finds the tab widget only through the
 * activity; this one and Spec let the platform's TabHost and TabSpec run, as on a device (registered for
 * every test in robolectric.properties).
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
