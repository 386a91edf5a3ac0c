/*
 * Builds a date-and-time input for a response page in one of two shapes, chosen by isExpanded() in
 * the constructor. The expanded shape has separate date and time fields, optional departure,
 * arrival and now buttons, and a quick-time row; the collapsed shape is a single field that opens
 * a DateTimeDialog. createView builds the views with fixed ids, bind makes this object their click
 * and focus listener, and onClick dispatches on the view id. New times from buttons,
 * onJourneyChosen or the picker screen's OK command go through setValue, then the parent page gets
 * emptyCommand if it is an ActionListener. The departure flag is shared state read by showPicker,
 * the collapsed label text and every quick-time choice.
 */
package de.rendavia.mticket.response;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DateTimeInputElement extends PageItem implements View.OnClickListener, View.OnFocusChangeListener, ActionListener, JourneyListener {
	/**
	 * View ids for the quick-time buttons, in the same order as quickTimeFields (now, in 15
	 * minutes, in 1 hour); createView assigns them and onClick matches them.
	 */
	private final static int[] quickTimeButtonIds = {
		68,
		69,
		70
	};
	private ActionItem backCommand, okCommand;
	/**
	 * One static command shared by all instances and sent to the parent page after a new value is
	 * taken.
	 */
	public static ActionItem emptyCommand = new ActionItem("", ActionItem.ACTION_DOWN, 99);
	private TimeInputField timeField = null;
	private CalendarDateField dateField = null;
	private PageItem singleField = null, arrivalField = null, departureField = null, nowField = null;
	ImageView iconView = null;
	int iconResId = 0;
	private BaseScreenFragment parentPage = null;
	private DateTimePickerScreen pickerScreen;

	/**
	 * The visibility flags are stored so createView can apply them again to freshly built views;
	 * the setters called before createView can only record them.
	 */
	private boolean departure = true, departureArrivalVisible = true, timeLayoutVisible = true, quickTimeVisible = false;
	private PageItem[] quickTimeFields = null;
	private LinearLayout quickTimeLayout;
	/**
	 * While true, showPicker opens no dialog and the now button's icon is made invisible.
	 */
	private boolean nowHidden = false;

	public DateTimeInputElement(TalnolorContext context, String text, String minValue, String maxValue, boolean single, String dateFormat,
	                            String timeFormat, BaseScreenFragment parent) {
		// In collapsed mode only singleField is created, so dateField, timeField and the button
		// fields stay null; later methods test these nulls to tell the modes apart.
		super(context, "");
		backCommand = new ActionItem(TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);
		okCommand = new ActionItem(TalnolorTexts.getText("CMD_OK"), ActionItem.ACTION_OUTSIDE, 0);
		setStyle("TA_DATE_TIME");
		if (isExpanded()) {
			timeField = new TimeInputField(this.context, TalnolorTexts.getText("CAL_TIME"), minValue, maxValue, dateFormat, timeFormat, parent);
			timeField.setStyle("TA_DT_TIME");
			timeField.setImages(null, null, null);
			timeField.setColors(new int[]{
				ButtonMode.PRIMARY,
				ButtonMode.SECONDARY
			});

			dateField = new CalendarDateField(this.context, TalnolorTexts.getText("CAL_DATE"), minValue, maxValue, dateFormat, timeFormat, parent);
			dateField.setStyle("TA_DT_DATE");
			dateField.setColors(new int[]{
				ButtonMode.PRIMARY,
				ButtonMode.SECONDARY
			});
			dateField.setImages(null, null, null);
			// Must run after both fields exist, because setLabels writes formats into both of
			// them.
			setLabels(new String[]{TalnolorTexts.getText("CAL_DATE"), TalnolorTexts.getText("CAL_TIME")});

			// Departure, arrival and now buttons exist only together, and only when single is
			// true.
			if (single) {
				departureField = new PageItem(this.context, TalnolorTexts.getText("DEPARTURE"), null, "P");
				departureField.setCentered(true);
				departureField.setStyle("TA_DT_AB_ACT");
				arrivalField = new PageItem(this.context, TalnolorTexts.getText("ARRIVAL"), null, "P");
				arrivalField.setCentered(true);
				arrivalField.setStyle("TA_DT_AN");
				nowField = new PageItem(this.context, TalnolorTexts.getText("TIM_NOW"), null, "P");
				nowField.setCentered(true);
				nowField.setStyle("TA_DT_NOW");
			}

			// The order of these texts must match quickTimeButtonIds, since button i gets id
			// quickTimeButtonIds[i].
			String[] quickTimeFieldTexts = {
				TalnolorTexts.getText("TIM_NOW"),
				TalnolorTexts.getText("TIME_IN_15M"),
				TalnolorTexts.getText("TIME_IN_1h")
			};
			quickTimeFields = new PageItem[quickTimeFieldTexts.length];
			for (int i = 0; i < quickTimeFields.length; i++) {
				quickTimeFields[i] = new PageItem(this.context, quickTimeFieldTexts[i], null, "P");
				quickTimeFields[i].setCentered(true);
				quickTimeFields[i].setStyle("TA_DT_NOW");
			}
		} else {
			singleField = new PageItem(this.context, null);
			singleField.setStyle("TA_DT_DATE");
		}
		// parentPage receives emptyCommand after a choice and is pushed back onto the current
		// stack.
		parentPage = parent;
	}

	@Override
	public void showPicker(boolean down) {
		if (nowHidden) {
			return;
		}

		// The dialog starts from the current merged value and the current departure flag, and is
		// handed this object.
		DateTimeDialog dateTimeDialog = new DateTimeDialog(context, this, 3, (DateTimeUtil) getValue(), departure, true);
		context.getApp().pushDialog(dateTimeDialog);
	}

	@Override
	public void setIconResId(int value) {
		// Nothing is posted when the id is unchanged; otherwise the view update runs through
		// runOnUiThread.
		if (value != iconResId) {
			iconResId = value;
			context.getApp().runOnUiThread(new ValueImageUpdater(this));
		}
	}

	@Override
	public LinearLayout createView(int id) {
		// Builds an outer vertical layout holding page and iconView; page holds a date row, a time
		// row and the quick-time row, each with weight 1.
		if (isExpanded()) {
			viewId = id;
			LinearLayout people = new LinearLayout(context.getApp());
			people.setGravity(Gravity.CENTER_VERTICAL);
			people.setOrientation(LinearLayout.VERTICAL);

			LinearLayout page = new LinearLayout(context.getApp());
			page.setGravity(Gravity.CENTER_VERTICAL);
			page.setOrientation(isExpanded() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			page.setId(id);
			if (getBackgroundRes() != 0) {
				page.setBackgroundResource(getBackgroundRes());
			}

			LinearLayout date = new LinearLayout(context.getApp());
			date.setGravity(Gravity.CENTER_VERTICAL);
			if (dateField != null) {
				// Weight 1 lets the date field take the width left over beside the now button.
				date.addView(dateField.createView(62), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
			}

			if (nowField != null) {
				date.addView(nowField.createView(67));
			}

			page.addView(date, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

			LinearLayout time = new LinearLayout(context.getApp());
			time.setGravity(Gravity.CENTER_VERTICAL);
			if (timeField != null) {
				time.addView(timeField.createView(61), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
			}

			if (departureField != null && arrivalField != null) {
				LinearLayout types = new LinearLayout(context.getApp());
				types.setGravity(Gravity.CENTER_VERTICAL);
				types.addView(departureField.createView(65));

				int resId = departureField.getIconResId();
				if (resId != 0) {
					ImageView image = new ImageView(context.getApp());
					image.setBackgroundResource(resId);
					types.addView(image, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f));
				}
				types.addView(arrivalField.createView(66));
				// The button icon views exist only from here on, so the stored flags are applied
				// again.
				setDepartureArrivalVisible(departureArrivalVisible);
				setNowHidden(nowHidden);
				time.addView(types);
			}

			// When the time row is hidden it is still built, just never attached to page.
			if (timeLayoutVisible) {
				page.addView(time, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
			}

			quickTimeLayout = new LinearLayout(context.getApp());
			quickTimeLayout.setGravity(Gravity.CENTER);
			int quickTimeIdIndex = 0;
			// quickTimeFields and quickTimeButtonIds both have three entries, so the index stays
			// in range.
			for (PageItem element : quickTimeFields) {
				quickTimeLayout.addView(element.createView(quickTimeButtonIds[quickTimeIdIndex]));
				quickTimeIdIndex++;
			}
			page.addView(quickTimeLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
			// Applies the stored flag now that quickTimeLayout exists.
			setQuickTimeVisible(quickTimeVisible);

			people.addView(page, new LinearLayout.LayoutParams(isFullWidth() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			iconView = new ImageView(context.getApp());
			iconView.setBackgroundResource(iconResId);
			if (iconResId != 0) {
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.GONE);
			}
			people.addView(iconView, new LinearLayout.LayoutParams(isFullWidth() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			setView(iconView);
			setView(page);
			setContentView(people);
			return people;
		} else {
			return super.createView(id);
		}
	}

	@Override
	protected void createView() {
		LinearLayout people = new LinearLayout(context.getApp());
		people.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT));

		// Collapsed mode only; singleField is null when expanded.
		// The view carries viewId, which onClick takes for opening the picker.
		people.setId(viewId);
		LinearLayout page = singleField.createView(viewId);
		people.addView(page, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));

		setView((View) people);
	}

	@Override
	public Object getValue() {
		DateTimeUtil result;
		if (dateField == null || timeField == null) {
			// Collapsed mode reads the value straight from singleField.
			result = (DateTimeUtil) singleField.getValue();
		} else {
			// Expanded mode merges the two fields: a date field on day D with a time field at
			// 14:30 gives day D at 14:30.
			result = (DateTimeUtil) dateField.getValue();
			DateTimeUtil time = (DateTimeUtil) timeField.getValue();
			// take hour of day and minute from the time field
			result.setField(11, time.getField(11));
			result.setField(12, time.getField(12));
			// Writing the merged value back also gives timeField the same instant through
			// setValue.
			setValue(result);
		}
		return result;
	}

	@Override
	public void setValue(Object value) {
		if (dateField == null || timeField == null) {
			// Any value that is not a DateTimeUtil, null included, is replaced by a newly
			// constructed DateTimeUtil.
			DateTimeUtil time = new DateTimeUtil();
			if (value instanceof DateTimeUtil) {
				time = (DateTimeUtil) value;
			}

			singleField.setValue(time);
			String timeString = TalnolorTexts.formatDate(context, time) + " " + TalnolorTexts.formatClock(time);
			// The element's own label shows the departure or arrival text, and singleField shows
			// the formatted date and clock.
			setText(isDeparture() ? TalnolorTexts.getText("DEPARTURE") + "   " : TalnolorTexts.getText("ARRIVAL") + "   ");
			singleField.setDisplayText(timeString);
		} else {
			dateField.setValue(value);
			// timeField gets the value read back from dateField, so both hold the same instant.
			timeField.setValue(dateField.getValue());
		}
	}

	@Override
	public void bind(ResponsePage page) {
		super.bind(page);

		// A busy page disables the element and its sub-fields, but the listeners are still
		// attached.
		view.setEnabled(!page.isBusy());

		if (singleField != null && singleField.getLayout() != null) {
			singleField.getLayout().setEnabled(!page.isBusy());
		}
		// Click and focus listeners are attached only while no progress is shown.
		if (isSelectable() && progressView == null) {
			view.setFocusable(true);
			view.setOnClickListener(this);
			view.setOnFocusChangeListener(this);
		}

		// nowField is wired here as well, since the constructor creates it together with the other
		// two buttons.
		if (departureField != null && arrivalField != null) {
			LinearLayout field = departureField.getLayout();
			field.setClickable(true);
			field.setFocusable(true);
			field.setOnClickListener(this);
			field.setOnFocusChangeListener(this);
			field.setEnabled(!page.isBusy());
			field = arrivalField.getLayout();
			field.setClickable(true);
			field.setFocusable(true);
			field.setOnClickListener(this);
			field.setOnFocusChangeListener(this);
			field.setEnabled(!page.isBusy());
			field = nowField.getLayout();
			field.setClickable(true);
			field.setFocusable(true);
			field.setOnClickListener(this);
			field.setOnFocusChangeListener(this);
			field.setEnabled(!page.isBusy());
		}

		// Quick-time buttons are wired even while their row is hidden.
		if (quickTimeFields != null) {
			for (PageItem element : quickTimeFields) {
				LinearLayout field = element.getLayout();
				field.setClickable(true);
				field.setFocusable(true);
				field.setOnClickListener(this);
				field.setOnFocusChangeListener(this);
				field.setEnabled(!page.isBusy());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The ids checked here are the ones createView gave to the sub-views; viewId belongs to
		// the element's own view.
		int id = v.getId();
		if (id == 61) {
			timeField.showPicker(true);
		} else if (id == 62) {
			dateField.showPicker(true);
		} else if (id == 65) {
			setDeparture(true);
		} else if (id == 66) {
			setDeparture(false);
		} else if (id == 67) {
			// The now button sets the current time in the current mode and then notifies the
			// parent page.
			onJourneyChosen(new DateTimeUtil(), departure, 0, false);
			if (parentPage instanceof ActionListener) {
				((ActionListener) parentPage).onAction(emptyCommand, parentPage);
			}
		} else if (id == viewId) {
			showPicker(true);
		} else if (id == quickTimeButtonIds[0]) {
			onJourneyChosen(new DateTimeUtil(), departure, 0, false);
		} else if (id == quickTimeButtonIds[1]) {
			DateTimeUtil quickInputDateInst = new DateTimeUtil();
			// 900 * 1000 ms is 15 minutes added to the current instant.
			quickInputDateInst.setMillis(quickInputDateInst.getUtcMillis() + 900 * 1000L);
			onJourneyChosen(quickInputDateInst, departure, 0, false);
		} else if (id == quickTimeButtonIds[2]) {
			DateTimeUtil quickInputDateInst = new DateTimeUtil();
			// 60 * 60 * 1000 ms = 3,600,000 ms, one hour ahead.
			quickInputDateInst.setMillis(quickInputDateInst.getUtcMillis() + 60 * 60 * 1000L);
			onJourneyChosen(quickInputDateInst, departure, 0, false);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus only toggles highlighting; the quick-time buttons have no case here.
		int id = v.getId();
		if (id == 61) {
			timeField.setHighlighted(hasFocus);
		} else if (id == 62) {
			dateField.setHighlighted(hasFocus);
		} else if (id == 65) {
			departureField.setHighlighted(hasFocus);
		} else if (id == 66) {
			arrivalField.setHighlighted(hasFocus);
		} else if (id == 67) {
			nowField.setHighlighted(hasFocus);
		} else if (id == viewId) {
			setHighlighted(hasFocus);
		}
	}

	@Override
	public void onJourneyChosen(DateTimeUtil time, boolean departure, int index, boolean disrupts) {
		// The departure flag passed in is applied only while the departure/arrival row is visible;
		// otherwise the current mode stays.
		if (departureArrivalVisible) {
			setDeparture(departure);
		}
		// A null time keeps the current value and skips the notification, but still returns to the
		// parent page.
		if (time != null) {
			setValue(time);

			if (parentPage instanceof ActionListener) {
				((ActionListener) parentPage).onAction(emptyCommand, parentPage);
			}
		}
		// Runs on every call, including the quick-time and now buttons.
		context.getApp().pushPageOnCurrentStack(parentPage, null, 9);
	}

	public boolean isDeparture() {
		return departure;
	}

	public void setDeparture(boolean departure) {
		this.departure = departure;
		if (departureField != null && arrivalField != null) {
			// The active button gets the style ending in _ACT and the other gets its plain style.
			if (departure) {
				departureField.setStyle("TA_DT_AB_ACT");
				arrivalField.setStyle("TA_DT_AN");
			} else {
				arrivalField.setStyle("TA_DT_AN_ACT");
				departureField.setStyle("TA_DT_AB");
			}
		}
		// The row and its two buttons are drawn again on every change.
		refresh();
	}

	@Override
	public void onAction(ActionItem command, BaseScreenFragment source) {
		// Only back and OK commands coming from pickerScreen are handled; anything else is
		// ignored.
		if (command == backCommand && source == pickerScreen) {
			context.getApp().pushPageOnCurrentStack(parentPage, null, 9);
		} else if (command == okCommand && source == pickerScreen && pickerScreen.getTimeValues() != null) {
			// The parent page is pushed back before the new value is stored and announced.
			context.getApp().pushPageOnCurrentStack(parentPage, null, 9);
			setValue(pickerScreen.getTimeValues());
			if (parentPage instanceof ActionListener) {
				((ActionListener) parentPage).onAction(emptyCommand, parentPage);
			}
		}
	}

	public void setDepartureArrivalVisible(boolean visible) {
		departureArrivalVisible = visible;
		// Before createView the icon views are missing, so only the flag is stored.
		if (departureField != null && departureField.getIconView() != null && arrivalField != null && arrivalField.getIconView() != null) {
			if (departureArrivalVisible) {
				departureField.getIconView().setVisibility(View.VISIBLE);
				arrivalField.getIconView().setVisibility(View.VISIBLE);
			} else {
				departureField.getIconView().setVisibility(View.INVISIBLE);
				arrivalField.getIconView().setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setLabels(String[] fields) {
		// Both fields embed the longer of the two labels in their first format, so the date and
		// time lines use the same label text.
		String suffix = StringUtils.longestOf(fields);
		timeField.setFormats(new String[]{"BL" + suffix + "  ", " L"});
		dateField.setFormats(new String[]{"BL" + suffix + "  ", " L"});
	}

	public void setQuickTimeVisible(boolean visible) {
		quickTimeVisible = visible;
		// Before createView there is no layout yet, so only the flag is stored.
		if (quickTimeLayout != null) {
			quickTimeLayout.setVisibility(quickTimeVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void setNowHidden(boolean hidden) {
		nowHidden = hidden;
		// nowField exists only in expanded mode built with single.
		if (nowField != null) {
			if (nowHidden) {
				nowField.getIconView().setVisibility(View.INVISIBLE);
			} else {
				nowField.getIconView().setVisibility(View.VISIBLE);
			}
		}
	}
}
