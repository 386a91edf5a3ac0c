package de.rendavia.mticket.response;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

/**
 * Colours (ARGB) and modes of the list rows and their cells. Colour arrays hold a left (normal)
 * and a right (pressed) variant per cell.
 */
public final class ButtonMode {
    // text colours of the cells
    public static final int COLOR_TEXT = 0xFF212121;
    public static final int COLOR_TIME = 0xFF424242;
    public static final int COLOR_BACKGROUND = 0xFFFFFFFF;
    public static final int COLOR_ALERT = 0xFFC62828;
    public static final int COLOR_CANCEL = 0xFFC62828;
    public static final int COLOR_REALTIME = 0xFF00796B;
    public static final int COLOR_PLATFORM_CHANGE = 0xFFEF6C00;

    // colours of the overview rows
    public static final int STYLE_DEFAULT = 0xFFFFFFFF;
    public static final int STYLE_SECONDARY = 0xFF6E6E6E;
    public static final int STYLE_MUTED = 0xFF6E6E6E;
    public static final int STYLE_STRONG = 0xFF212121;
    public static final int STYLE_ACCENT = 0xFF00796B;
    public static final int STYLE_ALERT = 0xFFC62828;

    // cell colours of an active and an inactive choice
    public static final int CHOICE_ACTIVE = 0xFF212121;
    public static final int CHOICE_INACTIVE = 0xFF9E9E9E;

    // backgrounds
    public static final int BACKGROUND = 0xFFF2F2F2;
    public static final int BACKGROUND_COLOR = 0xFFFFFFFF;
    public static final int MAP = 0xFFE0F2F1;
    public static final int ONLINE_SEARCH = 0xFFFFF3E0;

    // modes of a row, its cells and its buttons
    public static final int NORMAL = 0;
    public static final int HIGHLIGHT = 1;
    public static final int DISABLED = 0;
    public static final int ENABLED = 1;
    public static final int PRIMARY = 0;
    public static final int SECONDARY = 1;
    public static final int HEADER = 2;

    private ButtonMode() {
    }

    /**
     * Gives the activity's window the screen background colour.
     */
    public static void apply(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(BACKGROUND));
    }
}
