/*
 * Holds a map position, icon and label, which toPoi turns into a LocationItem.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;

public class PoiTemplate {
    /**
     * TrafficLayer.fetchPois fills the {minx} and {maxx} placeholders from posY, and {miny} and
     * {maxy} from posX.
     */
    public int posX;
    public int posY;
    public final int kind;
    public int category;
    public Bitmap icon;
    public String label;
    public int priority;
    /**
     * -1 is the starting value until a caller assigns a group.
     */
    public int groupId = -1;
    public LocationItem poi;
    public int flags;
    public int offsetX;

    public PoiTemplate(int posX, int posY, int kind, Bitmap icon, String label) {
        this.posX = posX;
        this.posY = posY;
        this.kind = kind;
        this.icon = icon;
        this.label = label;
    }

    /**
     * Returns the attached poi when there is one. Otherwise it builds a new item on each call,
     * passing y before x.
     */
    public LocationItem toPoi() {
        LocationItem ret;
        if (poi != null) {
            ret = poi;
        } else {
            // A category of 0 selects the constructor that takes no category.
            if (category != 0) {
                ret = new LocationItem(label, category, getY(), getX());
            } else {
                ret = new LocationItem(label, getY(), getX());
            }
            // The kind is set only on newly built items and never on an attached poi.
            ret.setType(kind);
        }

        return ret;
    }

    public int getY() {
        return posY;
    }

    public int getX() {
        return posX;
    }
}
