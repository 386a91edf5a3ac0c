package de.rendavia.mticket.response;

public interface LayoutListener {

    void onLayoutChanged(boolean layoutChanged, int v1, int v2, int i1);
}
