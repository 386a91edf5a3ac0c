/*
 * Converts dp to pixels and parses or formats color strings.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Color;

public class ViewUtils {

    public static final String TAG = ViewUtils.class.getSimpleName();

    public static int dpToPx(float dp, Context context){
        float px = dp * context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number: 3 dp
        // at density 1.5 is 4.5, which gives 5.
        return (int)(px + 0.5f);
    }

    public static int parseColor(final String colorStr) {
        int color = 0;
        if (colorStr != null) {
            String colorString = colorStr;
            // A missing '#' is added. A null or unparsable string yields 0, and a failed parse is
            // logged.
            if (!colorString.startsWith("#", 0)) {
                colorString = "#" + colorString;
            }
            try {
                color = Color.parseColor(colorString);
            } catch (Exception e) {
                AppLogger.warnWithStackTrace(TAG, "Parsing color: " + colorString + " failed!", e);
            }
        }
        return color;
    }

    public static String toHexColor(final int color) {
        // Masks off the alpha byte, so 0x80FF0000 gives "#FF0000".
        return String.format("#%06X", 0xFFFFFF & color);
    }

}
