package de.rendavia.mticket.response;

import android.widget.CompoundButton;

import de.talnolor.framework.HafRadioGroupTable;

/**
 * Listens on each radio button of a HafRadioGroupTable: a button the user checks unchecks the
 * previous one and becomes the group's checked id.
 */
public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final HafRadioGroupTable group;

    public CheckChangeListener(HafRadioGroupTable group) {
        this.group = group;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Unchecks and changes made by the group itself are not reported back to it.
        if (!isChecked || HafRadioGroupTable.isSettingChecked(group)) {
            return;
        }
        HafRadioGroupTable.setSettingChecked(group, true);
        if (HafRadioGroupTable.checkedIdOf(group) != -1) {
            HafRadioGroupTable.updateChildChecked(group, HafRadioGroupTable.checkedIdOf(group), false);
        }
        HafRadioGroupTable.setSettingChecked(group, false);
        HafRadioGroupTable.updateCheckedId(group, button.getId());
    }
}
