package de.rendavia.mticket.response;

/**
 * Time list item with optional bounds. A bound of 0 means that side is unbounded.
 */
public class TimeInputField extends PageItem implements JourneyListener {
	public static ActionItem timeSelectedCommand = new ActionItem("", ActionItem.ACTION_DOWN, 99);
	private ActionItem backCommand;
	private ActionItem okCommand;
	private int minTime;
	private int maxTime;
	int minuteStep;
	private BaseScreenFragment listener;

	public TimeInputField(TalnolorContext c, String title, String hint, String value, String minValue,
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
				minTime = parseTime(minValue).getHourMinuteValue();
			}
			if (maxValue != null && maxValue.length() != 0) {
				maxTime = parseTime(maxValue).getHourMinuteValue();
			}
			// Inverted bounds are dropped completely, not swapped.
			if (maxTime < minTime) {
				minTime = 0;
				maxTime = 0;
			}
			// The given value is applied only when it is empty or there is no lower bound.
			// Otherwise the lower bound's text is shown. On parse failures both bounds are
			// cleared and the given value, or else the current time, is applied.
			if (value != null && (value.length() == 0 || minTime == 0)) {
				setValue((Object) value);
			} else {
				setDisplayText(minValue);
			}
		} catch (Exception e) {
			minTime = 0;
			maxTime = 0;
			try {
				setValue((Object) value);
			} catch (Exception ex) {
				setValue((Object) null);
			}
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
		DateTimeDialog picker = new DateTimeDialog(context, this, 2, (DateTimeUtil) getValue(), true, false);
		context.getApp().pushDialog(picker);
	}

	public void setMinuteStep(int minuteStep) {
		this.minuteStep = minuteStep;
	}

	@Override
	public void setValue(Object o) {
		// A time outside the bounds is ignored and the previous value is kept. Only when there is
		// no value at all does it fall back to a new DateTimeUtil.
		Object current = getValue();
		DateTimeUtil time;
		if (o instanceof DateTimeUtil) {
			time = (DateTimeUtil) o;
		} else if (o instanceof String && ((String) o).length() > 0) {
			time = parseTime((String) o);
		} else {
			time = null;
		}
		// only accept times within the configured bounds (0 means unbounded)
		if (time != null && (minTime == 0 && maxTime == 0 || minTime != 0 && maxTime == 0 && time.getHourMinuteValue() >= minTime
				|| minTime == 0 && maxTime != 0 && time.getHourMinuteValue() <= maxTime
				|| minTime != 0 && maxTime != 0 && time.getHourMinuteValue() >= minTime && time.getHourMinuteValue() <= maxTime)) {
			current = new DateTimeUtil(time);
		}
		if (current == null) {
			current = new DateTimeUtil();
		}
		setDisplayText(TalnolorTexts.formatClock((DateTimeUtil) current));
		super.setValue(current);
	}

	/**
	 * Strips left-to-right marks, then splits on the localized separator. Fewer than two parts or
	 * non-numeric parts throw.
	 */
	public static DateTimeUtil parseTime(String s) {
		String cleaned = s.replaceAll("\u200e", "");
		DateTimeUtil parsed = new DateTimeUtil();
		String[] parts = StringUtils.split(cleaned, TalnolorTexts.getText("INT_ZEITSEP"));
		parsed.setField(11, Integer.parseInt(parts[0]));
		parsed.setField(12, Integer.parseInt(parts[1]));
		DateTimeUtil result = new DateTimeUtil();
		result.setMillis(parsed.getUtcMillis());
		return result;
	}

	protected BaseScreenFragment getListener() {
		return listener;
	}

	@Override
	public void onJourneyChosen(DateTimeUtil time, boolean flag, int mode, boolean extraFlag) {
		// A null time still returns to the listener screen but leaves the value unchanged.
		if (time != null) {
			setValue(time);
			if (listener instanceof ActionListener) {
				((ActionListener) listener).onAction(timeSelectedCommand, getListener());
			}
		}
		context.getApp().pushPageOnCurrentStack(listener, null, 9);
	}
}
