package de.rendavia.mticket.response;

import android.util.SparseArray;

/**
 * Color palette for iBeacons with majors 1-4
 */
public class BeaconColorPalette
{
    private static final SparseArray<String> colors = new SparseArray<String>(5);
    static
    {
        colors.put(1, "#FF0000");// ROT
        colors.put(2, "#00FF00");// GRÜN
        colors.put(3, "#0000FF");// BLAU
        colors.put(4, "#FFFF00");// GELB
        colors.put(5, "");
    }

    /**
     * Returns null for any major other than 1 to 5.
     */
    public static String getColor(int major)
    {
        return colors.get(major);
    }
}
