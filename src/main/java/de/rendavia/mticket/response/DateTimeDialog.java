/*
 * Lets the user pick a date, a time or both, plus departure or arrival, in an AlertDialog, and
 * reports the choice to a JourneyListener. The state lives in dateTime and departure. Picker,
 * spinner and quick-button callbacks write into these fields, and refreshPicker copies them back
 * into the views and the title. OK passes dateTime to the listener, while abort or cancel passes
 * null. The date button opens a nested date-only DateTimeDialog that has this dialog as its
 * listener, and its answer comes back through onJourneyChosen.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Calendar;

import de.talnolor.android.qixxit.R;

public class DateTimeDialog extends AbstractDialogHolder implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener, ActionListener, JourneyListener {
  private DatePicker datePicker;

  private TimePicker timePicker;

  private Button inputDateButton;

  private Spinner departureSpinner;

  private AlertDialog dialog;

  private Button nowButton;
  private Button min15Button;
  private Button h1Button;

  private ActionItem okCommand = null;

  private ActionItem cancelCommand = null;

  private JourneyListener listener = null;

  private int defaultStep = 5;

  private DateTimeUtil dateTime = null;

  private boolean departure = true;

  // bit 1: date, bit 2: time
  private final int mode;

  private boolean use12Hour;

  private boolean spinnerVisible = false;

  /**
   * Mode 1 shows only the date picker; mode 2 hides both date inputs; mode 3 keeps both parts. The
   * departure argument selects the spinner's first entry, and spinnerVisible decides whether the
   * spinner is shown at all.
   */
  public DateTimeDialog(TalnolorContext context, JourneyListener listener, int mode, DateTimeUtil initialDateTime,
                        boolean departure, boolean spinnerVisible) {
    super(context);
    this.mode = mode;
    dateTime = initialDateTime;
    this.departure = departure;
    this.spinnerVisible = spinnerVisible;
    this.listener = listener;

    okCommand = new ActionItem(TalnolorTexts.getText("CMD_OK"), ActionItem.ACTION_OUTSIDE, 1);
    addMenuItem(okCommand);

    cancelCommand = new ActionItem(TalnolorTexts.getText("CMD_ABORT"), ActionItem.ACTION_CANCEL, 2);
    addMenuItem(cancelCommand);

    setMenuListener(this);

    // The clock format is read through the app, so this dialog needs a context with a UI;
    // AppContextProvider.getApp would throw here.
    use12Hour = (!DateFormat.is24HourFormat(context.getApp()));

    // buildDialog must run first, because refreshPicker writes into the views that it creates.
    buildDialog();
    refreshPicker();
  }

  private void buildDialog() {
    LinearLayout layout = (LinearLayout) talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_datetimepicker, null);

    departureSpinner = (Spinner) layout.findViewById(R.id.depButton);

    ArrayAdapter<String> departures = new ArrayAdapter<String>(talnolorContext.getApp(), android.R.layout.simple_spinner_item);
    departures.add(TalnolorTexts.getText("DEPARTURE"));
    departures.add(TalnolorTexts.getText("ARRIVAL"));
    departures.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    departureSpinner.setAdapter(departures);
    departureSpinner.setOnItemSelectedListener(this);

    nowButton = (Button) layout.findViewById(R.id.nowButton);
    // The label given in the layout is used as the text key and is replaced by its translation;
    // the same holds for the two buttons below.
    nowButton.setText(TalnolorTexts.getText(nowButton.getText().toString()));
    nowButton.setOnClickListener(this);

    min15Button = (Button) layout.findViewById(R.id.min15Button);
    min15Button.setText(TalnolorTexts.getText(min15Button.getText().toString()));
    min15Button.setOnClickListener(this);

    h1Button = (Button) layout.findViewById(R.id.h1Button);
    h1Button.setText(TalnolorTexts.getText(h1Button.getText().toString()));
    h1Button.setOnClickListener(this);

    timePicker = (TimePicker) layout.findViewById(R.id.time);
    // Blocking descendant focus keeps the picker's inner fields from taking focus.
    timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
    timePicker.setIs24HourView(!use12Hour);
    timePicker.setOnTimeChangedListener(this);

    datePicker = (DatePicker) layout.findViewById(R.id.date);
    // The date picker gets its value and this change listener here, while the time picker is only
    // filled later by refreshPicker.
    datePicker.init(dateTime.getField(Calendar.YEAR), dateTime.getField(Calendar.MONTH),
        dateTime.getField(Calendar.DAY_OF_MONTH), this);
    datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

    inputDateButton = (Button) layout.findViewById(R.id.inputDate);
    inputDateButton.setOnClickListener(this);

    if (mode == 1) {
      datePicker.setVisibility(View.VISIBLE);
      inputDateButton.setVisibility(View.GONE);
      nowButton.setVisibility(View.GONE);
      min15Button.setVisibility(View.GONE);
      h1Button.setVisibility(View.GONE);
      timePicker.setVisibility(View.GONE);
    }

    // In mode 3 the date button is hidden only when the layout shows the date picker, so the
    // button remains wherever the picker is hidden.
    if (mode == 3 && datePicker.getVisibility() == View.VISIBLE) {
      inputDateButton.setVisibility(View.GONE);
    }

    if (mode == 2) {
      inputDateButton.setVisibility(View.GONE);
      datePicker.setVisibility(View.GONE);
    }

    // When the dialog is rebuilt after a configuration change, the old dialog is dismissed before
    // it is replaced.
    if (dialog != null) {
      dialog.dismiss();
    }
    dialog = new AlertDialog.Builder(talnolorContext.getApp()).setPositiveButton(TalnolorTexts.getText("CMD_OK"), this)
        .setNegativeButton(TalnolorTexts.getText("CMD_ABORT"), this).setOnCancelListener(this)
        .setIcon(R.drawable.haf_ic_dialog_time).setView(layout).create();
  }

  @Override
  public void onAction(ActionItem command, BaseScreenFragment source) {
    // OK and abort are told apart by the item's getFrom kind. Abort reports null instead of a
    // date, with the current departure flag.
    if (command.getFrom() == ActionItem.ACTION_OUTSIDE) {
      listener.onJourneyChosen(dateTime, departure, 0, false);
    } else if (command.getFrom() == ActionItem.ACTION_CANCEL) {
      listener.onJourneyChosen(null, departure, 0, false);
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int command) {
    // The dialog's own buttons and its cancel event reuse onAction, so they report the same way as
    // the menu items.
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

  private void updateTitle() {
    String title = "";
    if ((mode & 1) != 0) {
      title = TalnolorTexts.formatDate(talnolorContext, dateTime);
    }
    if ((mode & 2) != 0) {
      // Only the AM/PM suffix is worked out here: hours 12 to 23 give PM and hours 0 to 11 give
      // AM, so 15 gives PM. The clock text itself comes from formatClock.
      if (use12Hour) {
        String ampm = "AM";
        int hours = dateTime.getField(Calendar.HOUR_OF_DAY);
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
        if (mode == 3) {
          title = String.format("%s %s %s", title, TalnolorTexts.formatClock(dateTime), ampm);
        } else {
          title = String.format("%s %s", TalnolorTexts.formatClock(dateTime), ampm);
        }
      } else {
        if (mode == 3) {
          title = String.format("%s %s", title, TalnolorTexts.formatClock(dateTime));
        } else {
          title = String.format("%s", TalnolorTexts.formatClock(dateTime));
        }
      }
    }
    if (dialog != null) {
      dialog.setTitle(title);
    }
  }

  @Override
  public void onClick(View view) {
    if (view == inputDateButton) {
      // Opens a date-only nested dialog on a new DateTimeUtil built from dateTime, with the
      // spinner hidden; its answer arrives in onJourneyChosen.
      DateTimeDialog newDialog = new DateTimeDialog(talnolorContext, this, 1, new DateTimeUtil(dateTime), departure, false);
      talnolorContext.getApp().pushDialog(newDialog);
    } else if (view == nowButton) {
      dateTime = new DateTimeUtil();
      refreshPicker();
    } else if (view == min15Button) {
      dateTime = new DateTimeUtil();
      // Fifteen minutes are 1000 * 60 * 15 = 900000 ms and one hour is 3600000 ms, added to the
      // millis of a fresh DateTimeUtil.
      dateTime.setMillis(dateTime.getUtcMillis() + 1000 * 60 * 15);
      refreshPicker();
    } else if (view == h1Button) {
      dateTime = new DateTimeUtil();
      dateTime.setMillis(dateTime.getUtcMillis() + 1000 * 60 * 60);
      refreshPicker();
    }
  }

  private void refreshPicker() {
    // Values are read from newDate rather than from dateTime because each picker setter can call
    // onTimeChanged or onDateChanged, which write into dateTime. For example, setting the minute
    // reports the picker's old hour, which would otherwise be read back as the hour.
    DateTimeUtil newDate = new DateTimeUtil(dateTime);
    timePicker.setCurrentMinute(newDate.getField(Calendar.MINUTE));
    timePicker.setCurrentHour(newDate.getField(Calendar.HOUR_OF_DAY));

    datePicker.updateDate(newDate.getField(Calendar.YEAR), newDate.getField(Calendar.MONTH),
        newDate.getField(Calendar.DAY_OF_MONTH));
    inputDateButton.setText(TalnolorTexts.formatDate(talnolorContext, newDate));

    // Position 0 is departure and 1 is arrival, the order the adapter was filled in.
    // Only a changed position is set: setting it calls onItemSelected, which refreshes again.
    if (departureSpinner.getSelectedItemPosition() != (departure ? 0 : 1)) {
      departureSpinner.setSelection(departure ? 0 : 1);
    }
    if (spinnerVisible) {
      departureSpinner.setVisibility(View.VISIBLE);
    } else {
      departureSpinner.setVisibility(View.GONE);
    }

    updateTitle();
  }

  @Override
  public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    // Picker callbacks update only the state and the title, and leave the pickers as they are.
    dateTime.setField(Calendar.HOUR_OF_DAY, hourOfDay);
    dateTime.setField(Calendar.MINUTE, minute);
    updateTitle();
  }

  @Override
  public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    dateTime.setField(Calendar.DAY_OF_MONTH, dayOfMonth);
    dateTime.setField(Calendar.MONTH, monthOfYear);
    dateTime.setField(Calendar.YEAR, year);
    updateTitle();
  }

  @Override
  public void onJourneyChosen(DateTimeUtil dateTime, boolean departure, int index, boolean flag) {
    // A null date from an aborted nested dialog keeps the current value. This dialog is then
    // pushed again, so it is shown with the refreshed state.
    this.departure = departure;
    if (dateTime != null) {
      this.dateTime = dateTime;
    }
    refreshPicker();
    talnolorContext.getApp().pushDialog(this);
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);

    // The layout is inflated again for the new configuration and then filled from the dateTime and
    // departure values that were kept.
    buildDialog();
    refreshPicker();
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // The refresh that follows finds the spinner already at this position, so it does not select
    // it again.
    departure = (pos == 0);
    refreshPicker();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    refreshPicker();
  }

}
