package de.rendavia.mticket.response;

/**
 * Theme settings for icons that are drawn rather than loaded: the current-position icon on the
 * map is tinted in the theme colour.
 */
public final class ThemeConfig {
    private static final ThemeConfig INSTANCE = new ThemeConfig();

    /**
     * The theme colour (haf_primary) for a current position, a grey for one that is outdated.
     */
    private static final int POSITION_COLOR = 0xFF00796B;
    private static final int POSITION_COLOR_OUTDATED = 0xFF9E9E9E;

    private ThemeConfig() {
    }

    public static ThemeConfig getInstance() {
        return INSTANCE;
    }

    public boolean isPositionTinted() {
        return true;
    }

    public int getPositionColor(boolean current) {
        return current ? POSITION_COLOR : POSITION_COLOR_OUTDATED;
    }
}
