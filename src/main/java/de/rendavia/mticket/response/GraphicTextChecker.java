/*
 * True only for non-null text that TextUtils considers graphic.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;

public class GraphicTextChecker {

    public static boolean isGraphic(CharSequence text) {
        return (text != null && TextUtils.isGraphic(text));
    }
}
