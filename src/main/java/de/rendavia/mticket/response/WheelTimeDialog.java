/*
 * Lets the user pick a day, hour and minute on three wheels and shows the choice in a label. The
 * day wheel indexes the days of a four-year block through CalendarWheelAdapter, and onChanged
 * moves the adapter's base year by four when the selection jumps across the block's ends. On OK or
 * abort, onAction turns the wheel positions into a date and time and passes them to the
 * CombinedListener, with a flag telling which button was used.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

public class WheelTimeDialog extends AbstractDialogHolder implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, ActionListener, OnWheelChangedListener {
  private WheelView dayWheel;
  private WheelView hourWheel;
  private WheelView minuteWheel;
  private int minuteStep;
  private CalendarWheelAdapter dayAdapter;
  private int displayFlags;
  private boolean use12Hour;
  private TextView timeLabel;
  private boolean wheelScrolled;
  private ActionItem okCommand;
  private ActionItem cancelCommand;
  private AlertDialog dialog;
  private CombinedListener dateSink;

  protected WheelTimeDialog() {
    super(null);
  }

  @Override
  public void onAction(ActionItem command, BaseScreenFragment source) {
    // This converts the index to a date as CalendarWheelAdapter does: 1 January of the base year
    // plus the index in days. For example, base 2024 with index 59 gives 29 February 2024, and the
    // month passed on is zero-based.
    Calendar date = Calendar.getInstance();
    date.set(Calendar.YEAR, dayAdapter.getBaseYear());
    date.set(Calendar.MONTH, 0);
    date.set(Calendar.DAY_OF_MONTH, 1);
    date.add(Calendar.DAY_OF_MONTH, dayWheel.getCurrentItem());

    if (command.getFrom() == ActionItem.ACTION_OUTSIDE) {
      // Minutes are the item times minuteStep, so item 7 with step 5 gives 35. OK sends the time
      // before the date with true; abort sends the date before the time with false.
      dateSink.onScrollStateChanged(true, hourWheel.getCurrentItem(), (minuteWheel.getCurrentItem() * minuteStep));
      dateSink.onLayoutChanged(true, date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH), date.get(Calendar.YEAR));
    } else if (command.getFrom() == ActionItem.ACTION_CANCEL) {
      dateSink.onLayoutChanged(false, date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH), date.get(Calendar.YEAR));
      dateSink.onScrollStateChanged(false, hourWheel.getCurrentItem(), (minuteWheel.getCurrentItem() * minuteStep));
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int command) {
    if (command == AlertDialog.BUTTON_POSITIVE) {
      onAction(okCommand, this);
    } else if (command == AlertDialog.BUTTON_NEGATIVE) {
      onAction(cancelCommand, this);
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    onAction(cancelCommand, this);
  }

  @Override
  public Dialog getDialog() {
    return dialog;
  }

  @Override
  public void onChanged(WheelView wheel, int oldValue, int newValue) {
    if (wheel == dayWheel) {
      // wrapping around the four-year day range shifts the base year
      if (wheelScrolled && oldValue < 200 && newValue > 1200) {
        dayAdapter.setBaseYear(dayAdapter.getBaseYear() - 4);
      }
      if (oldValue > 1200 && newValue < 200) {
        dayAdapter.setBaseYear(dayAdapter.getBaseYear() + 4);
      }
      // Near the start, December items take their weekday from four years earlier; near the end,
      // January items take it from four years later. Between 200 and 1200 no adjustment holds.
      dayAdapter.resetAdjustments();
      if (newValue < 200) {
        dayAdapter.setDecemberAdjust();
      }
      if (newValue > 1200) {
        dayAdapter.setJanuaryAdjust();
      }
      wheelScrolled = true;
    }

    updateLabel();
  }

  private void updateLabel() {
    int selectedDay = dayWheel.getCurrentItem();
    // Uses the same year arithmetic as the adapter but without its adjustments, so index 800 gives
    // base + 2.
    int year = dayAdapter.getBaseYear() + (selectedDay < 366 ? 0 : (1 + ((selectedDay - 366) / 365)));
    int hours = hourWheel.getCurrentItem();
    int minutes = minuteWheel.getCurrentItem();
    minutes = minutes * minuteStep;

    String text = "";
    if ((displayFlags & 1) != 0) {
      text = dayAdapter.getItemText(selectedDay).toString() + " " + year;
    }
    if ((displayFlags & 2) != 0) {
      // In 12-hour form, 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23 lose 12 and are PM; for
      // example, 15:05 shows as 03:05 PM.
      if (use12Hour) {
        String ampm = "AM";
        if (hours == 12) {
          ampm = "PM";
        }
        if (hours == 0) {
          hours = 12;
        }
        if (hours > 12) {
          ampm = "PM";
          hours -= 12;
        }
        // With displayFlags 3 the date and time appear on two lines; bit 1 alone shows the date
        // with its year, and bit 2 alone shows the time.
        if (displayFlags == 3) {
          text = String.format("%s\n%02d:%02d %s", text, hours, minutes, ampm);
        } else {
          text = String.format("%02d:%02d %s", hours, minutes, ampm);
        }
      } else {
        if (displayFlags == 3) {
          text = String.format("%s\n%02d:%02d", text, hours, minutes);
        } else {
          text = String.format("%02d:%02d", hours, minutes);
        }
      }
    }
    timeLabel.setText(text);
  }

}
