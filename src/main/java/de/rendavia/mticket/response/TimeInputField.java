package de.rendavia.mticket.response;

/**
 * Time list item with optional bounds. A bound of 0 means that side is unbounded.
 */
public class TimeInputField extends ListItem2 implements TimePickerListener {
	public static ActionItem timeSelectedCommand = new ActionItem("", ActionItem.ACTION_DEFAULT, 99);
	private ActionItem backCommand;
	private ActionItem okCommand;
	private int minTime;
	private int maxTime;
	int minuteStep;
	private BaseScreenFragment listener;

	public TimeInputField(AppContextProvider2 c, String title, String hint, String value, String minValue,
			String maxValue, BaseScreenFragment listener) {
		super(c, title);
		BitmapLoader[] noImages = null;
		backCommand = new ActionItem(TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);
		okCommand = new ActionItem(TalnolorTexts.getText("CMD_OK"), ActionItem.ACTION_OUTSIDE, 0);
		minTime = 0;
		maxTime = 0;
		minuteStep = 5;
		setStyle("TA_TIME");
		setTag(hint);
		try {
			if (minValue != null && minValue.length() != 0) {
				minTime = parseTime(minValue).getIntTime();
			}
			if (maxValue != null && maxValue.length() != 0) {
				maxTime = parseTime(maxValue).getIntTime();
			}
			// Inverted bounds are dropped completely, not swapped.
			if (maxTime < minTime) {
				minTime = 0;
				maxTime = 0;
			}
			// The given value is applied only when it is empty or there is no lower bound.
			// Otherwise the lower bound's text is shown. Parse failures are swallowed and leave
			// the bounds parsed so far.
			if (value != null && (value.length() == 0 || minTime == 0)) {
				setValue((Object) value);
			} else {
				setDisplayText(minValue);
			}
		} catch (Exception e) {
		}
		this.listener = listener;
		BitmapLoader img = null;
		BitmapLoader imgS;
		try {
			img = new BitmapLoader(c, "haf_buttons", "TIME");
			imgS = new BitmapLoader(c, "haf_buttons_s", "TIME");
		} catch (Exception e) {
			imgS = null;
		}
		// The two images fail independently. The normal image can be set while the selected one is
		// null.
		setImages(img != null ? new BitmapLoader[] { img } : null,
				imgS != null ? new BitmapLoader[] { imgS } : noImages, new int[] { 0 });
	}

	@Override
	public void showPicker(boolean background) {
		TimePickerScreen picker = new TimePickerScreen(context, this, 2, (TimeValue) getValue(), true, false);
		context.getApp().showDialog(picker);
	}

	public void setMinuteStep(int minuteStep) {
		this.minuteStep = minuteStep;
	}

	@Override
	public void setValue(Object o) {
		// A time outside the bounds is ignored and the previous value is kept. Only when there is
		// no value at all does it fall back to a new TimeValue.
		Object current = getValue();
		TimeValue time;
		if (o instanceof TimeValue) {
			time = (TimeValue) o;
		} else if (o instanceof String && ((String) o).length() > 0) {
			time = parseTime((String) o);
		} else {
			time = null;
		}
		// only accept times within the configured bounds (0 means unbounded)
		if (time != null && (minTime == 0 && maxTime == 0 || minTime != 0 && maxTime == 0 && time.getIntTime() >= minTime
				|| minTime == 0 && maxTime != 0 && time.getIntTime() <= maxTime
				|| minTime != 0 && maxTime != 0 && time.getIntTime() >= minTime && time.getIntTime() <= maxTime)) {
			current = new TimeValue(time);
		}
		if (current == null) {
			current = new TimeValue();
		}
		setDisplayText(TalnolorTexts.formatTime((TimeValue) current));
		super.setValue(current);
	}

	/**
	 * Strips left-to-right marks, then splits on the localized separator. Fewer than two parts or
	 * non-numeric parts throw.
	 */
	public static TimeValue parseTime(String s) {
		String cleaned = s.replaceAll("\u200e", "");
		TimeValue parsed = new TimeValue();
		String[] parts = StringHelper.split(cleaned, TalnolorTexts.getText("INT_ZEITSEP"));
		parsed.set(11, Integer.parseInt(parts[0]));
		parsed.set(12, Integer.parseInt(parts[1]));
		TimeValue result = new TimeValue();
		result.setTime(parsed.getTime());
		return result;
	}

	protected BaseScreenFragment getListener() {
		return listener;
	}

	@Override
	public void onTimeSelected(TimeValue time, boolean flag, int mode, boolean extraFlag) {
		// A null time still returns to the listener screen but leaves the value unchanged.
		if (time != null) {
			setValue(time);
			if (listener instanceof ActionListener) {
				((ActionListener) listener).onAction(timeSelectedCommand, getListener());
			}
		}
		context.getApp().showScreen(listener, null, 9);
	}
}
