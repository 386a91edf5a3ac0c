package de.rendavia.mticket.response;

import android.database.DataSetObserver;

import de.talnolor.ui.view.CustomListView;

/**
 * Rebuilds a CustomListView whenever its adapter reports changed or invalid data.
 */
public class AdapterObserver extends DataSetObserver {
    private final CustomListView view;

    public AdapterObserver(CustomListView view) {
        this.view = view;
    }

    @Override
    public void onChanged() {
        CustomListView.accessScheduleUpdate(view);
    }

    @Override
    public void onInvalidated() {
        CustomListView.accessScheduleUpdate(view);
    }
}
