/*
 * Records a tab's tag, fragment class and arguments; addTab sets the fragment field right after
 * construction.
 */
package de.rendavia.mticket.response;

import android.os.Bundle;
import android.support.v4.app.Fragment;

final class TabInfo {

    final String tag;
    private final Class<?> fragmentClass;
    private final Bundle args;
    Fragment fragment;

    TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }
}
