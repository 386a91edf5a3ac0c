/*
 * Keeps radio buttons placed inside its TableRows mutually exclusive, so only one stays checked,
 * and records the id of the checked one. Adding a row, finishing inflation or calling check
 * unchecks the previous button and then sets the new id through setCheckedId, which notifies the
 * group listener. While a button is being unchecked programmatically, settingChecked is true. It
 * and the other state are exposed through static accessors to the listener classes built in
 * setupListeners.
 */
package de.talnolor.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import de.rendavia.mticket.response.CheckChangeListener;
import de.rendavia.mticket.response.GroupCheckedListener;
import de.rendavia.mticket.response.HierarchyListener;

public class HafRadioGroupTable extends TableLayout {

    private CompoundButton.OnCheckedChangeListener checkChangeListener;
    private HierarchyListener hierarchyListener;
    private GroupCheckedListener checkedListener;
    private boolean settingChecked = false;

    /**
     * A value of -1 means no button is checked.
     */
    private int checkedId = -1;

    // Accessors for the listener classes
    public static int checkedIdOf(HafRadioGroupTable table) {
        return table.checkedId;
    }

    public static CompoundButton.OnCheckedChangeListener getCheckChangeListener(HafRadioGroupTable table) {
        return table.checkChangeListener;
    }

    public static void updateCheckedId(HafRadioGroupTable table, int id) {
        table.setCheckedId(id);
    }

    public static void updateChildChecked(HafRadioGroupTable table, int id, boolean checked) {
        table.setChildChecked(id, checked);
    }

    public static boolean isSettingChecked(HafRadioGroupTable table) {
        return table.settingChecked;
    }

    public static boolean setSettingChecked(HafRadioGroupTable table, boolean settingChecked) {
        table.settingChecked = settingChecked;
        return settingChecked;
    }

    public HafRadioGroupTable(Context context) {
        super(context);
        setupListeners();
    }

    public HafRadioGroupTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }


    /**
     * Only the hierarchy listener is registered on this layout. The checked-change listener is
     * kept here for the listener classes to read.
     */
    private void setupListeners() {

        this.checkChangeListener = new de.rendavia.mticket.response.CheckChangeListener(this);
        this.hierarchyListener = new de.rendavia.mticket.response.HierarchyListener(this);
        setOnHierarchyChangeListener(this.hierarchyListener);

    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        // Each addView overload runs the same sync, so rows added by inflation or in code are both
        // checked for a preselected button.
        syncCheckedChild(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        syncCheckedChild(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        syncCheckedChild(child);
    }

    /**
     * Only radio buttons directly inside an added TableRow are looked at. Each checked one
     * unchecks the previous choice and takes its place, so if a row holds several checked buttons,
     * the last one wins.
     */
    private void syncCheckedChild(View child) {
        if (child instanceof TableRow) {
            for (int i = 0; i < ((TableRow) child).getChildCount(); i++) {
                View v = ((TableRow) child).getChildAt(i);
                if (v instanceof RadioButton && ((RadioButton) v).isChecked()) {
                    this.settingChecked = true;
                    if (this.checkedId != -1) {
                        setChildChecked(this.checkedId, false);
                    }
                    this.settingChecked = false;
                    setCheckedId(((RadioButton) v).getId());
                }
            }
        }
    }

    /**
     * After inflation, a remembered id is checked again and the listener is told about it.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        if (this.checkedId != -1) {
            this.settingChecked = true;
            setChildChecked(this.checkedId, true);
            this.settingChecked = false;
            setCheckedId(this.checkedId);
        }
    }

    public void check(int id) {
        // Checking the id that is already checked does nothing, while check(-1) always clears the
        // current choice and reports -1.
        if (id == -1 || (id != this.checkedId)) {
            if (this.checkedId != -1) {
                setChildChecked(this.checkedId, false);
            }

            if (id != -1) {
                setChildChecked(id, true);
            }

            setCheckedId(id);
        }
    }

    /**
     * The listener is called on every call, even when the id has not changed.
     */
    private void setCheckedId(int id) {
        this.checkedId = id;
        if (this.checkedListener != null) {
            this.checkedListener.onCheckedChanged(this, this.checkedId);
        }
    }

    public int getCheckedId() {
        return this.checkedId;
    }

    public void setOnCheckedChangeListener(GroupCheckedListener listener) {
        this.checkedListener = listener;
    }

    private void setChildChecked(int id, boolean checked) {
        // findViewById searches the whole subtree, including inside rows. An id that belongs to a
        // view that is not a radio button is ignored.
        View v = findViewById(id);
        if (v != null && v instanceof RadioButton) {
            ((RadioButton) v).setChecked(checked);
        }
    }

}
