package de.rendavia.mticket.response;

import de.talnolor.framework.HafRadioGroupTable;

/**
 * Told which button of a HafRadioGroupTable is checked; -1 when none.
 */
public interface GroupCheckedListener {
    void onCheckedChanged(HafRadioGroupTable group, int checkedId);
}
