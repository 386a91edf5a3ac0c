package de.rendavia.mticket.response;

import de.talnolor.framework.HafDatePicker;

/**
 * Callback for a date set on a {@link HafDatePicker}.
 */
public interface DatePickerListener {
  /**
   * The picker is passed so one listener can serve several pickers.
   */
  public void onDateSet(HafDatePicker picker, int year,
                        int monthOfYear, int dayOfMonth);
}
