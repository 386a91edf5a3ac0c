package de.rendavia.mticket.response;

import android.view.View;

/**
 * A menu that shows count badges on its entries and redraws them on request.
 */
public interface MenuBadgeListener {
    View getView();

    void updateMenuBadges();
}
