/*
 * Reacts only to TableRow children added directly to the one group it was built for. Within each
 * row it looks only at direct RadioButton children, so buttons nested deeper are never hooked.
 * Adding a row gives its buttons the group's shared check-change listener, and removing the row
 * clears that listener again.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableRow;

import de.talnolor.framework.HafRadioGroupTable;

/**
 * Hooks the radio buttons of each TableRow added to a HafRadioGroupTable to the group, giving a
 * button without an id a generated one, and unhooks them when the row is removed.
 */
public class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    private final HafRadioGroupTable group;

    public HierarchyListener(HafRadioGroupTable group) {
        this.group = group;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Children added to another parent, and children that are not TableRows, are ignored.
        if (parent == group && child instanceof TableRow) {
            TableRow row = (TableRow) child;
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof RadioButton) {
                    RadioButton button = (RadioButton) row.getChildAt(i);
                    // An id the button already has is kept; only buttons with no id get a
                    // generated one.
                    if (button.getId() == View.NO_ID) {
                        button.setId(View.generateViewId());
                    }
                    button.setOnCheckedChangeListener(HafRadioGroupTable.getCheckChangeListener(group));
                }
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Removal mirrors adding: clearing the listener to null stops a removed button from
        // reporting check changes to the group.
        if (parent == group && child instanceof TableRow) {
            TableRow row = (TableRow) child;
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof RadioButton) {
                    ((RadioButton) row.getChildAt(i)).setOnCheckedChangeListener(null);
                }
            }
        }
    }
}
