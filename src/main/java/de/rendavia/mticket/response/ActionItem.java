package de.rendavia.mticket.response;

/**
 * <p>Item holding a label, an optional subtitle, two integer values and an optional
 * {@link BitmapLoader}.</p>
 */
public final class ActionItem {
    public static int ACTION_DOWN = 1;
    public static int ACTION_MOVE = 2;
    public static int ACTION_CANCEL = 3;
    public static int ACTION_OUTSIDE = 4;
    public static int ACTION_POINTER_DOWN = 5;
    public static int ACTION_POINTER_UP = 6;
    public static int ACTION_HOVER = 7;
    public static int ACTION_SCROLL = 8;
    public static int ACTION_EXIT = 9;
    public static String ACTION_UP_LABEL = "ACTION_UP";
    /**
     * Stays null until setHandler is called, so getHandler may return null.
     */
    private BitmapLoader handler = null;
    private String label;
    private int from;
    private int to;
    private String subtitle;

    /**
     * Constructor of an action item without subtitle.
     *
     * @param l The label.
     * @param f The first value.
     * @param t The second value.
     */
    public ActionItem(String l, int f, int t) {
        // Leaves the subtitle null.
        label = l;
        from = f;
        to = t;
    }

    /**
     * Constructor of an action item with subtitle.
     *
     * @param l The label.
     * @param s The subtitle.
     * @param f The first value.
     * @param t The second value.
     */
    public ActionItem(String l, String s, int f, int t) {
        label = l;
        subtitle = s;
        from = f;
        to = t;
    }

    /**
     * @return The label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param l The label to be set.
     */
    public void setLabel(String l) {
        // Changing the label changes hashCode, so an item must not be relabelled while it sits in
        // a hash-based set or map.
        label = l;
    }

    /**
     * @return The subtitle.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @return the first value.
     */
    public int getFrom() {
        return from;
    }

    /**
     * @return the second value.
     */
    public int getTo() {
        return to;
    }

    /**
     * Hash code built from the label and both values.
     */
    @Override
    public int hashCode() {
        // The label must not be null here. The values are summed, so swapped pairs collide: "A"
        // with 2 and 5 hashes the same as "A" with 5 and 2. A large sum wraps around in int.
        return label.hashCode() + from + to;
    }

    public BitmapLoader getHandler() {
        return handler;
    }

    public void setHandler(BitmapLoader handler) {
        this.handler = handler;
    }
}
