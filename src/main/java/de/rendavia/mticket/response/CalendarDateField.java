/*
 * A date-entry page item that keeps its date within optional lower and upper bounds, stored as
 * getDosDate values where 0 means no bound. The constructor parses the ISO 8601 bound strings
 * first and only then sets the initial value, because setValue checks each date against those
 * bounds. showPicker opens a DateTimeDialog with this field as its listener. onJourneyChosen then
 * receives the picked date, stores it through the same bounds check, tells the callback screen,
 * and pushes that screen back onto the current stack.
 */
package de.rendavia.mticket.response;

public class CalendarDateField extends PageItem implements JourneyListener {

    public static ActionItem emptyCommand = new ActionItem("", ActionItem.ACTION_DOWN, 99);

    private BaseScreenFragment callbackScreen;

    private ActionItem backCommand = new ActionItem(TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);

    private ActionItem okCommand = new ActionItem(TalnolorTexts.getText("CMD_OK"), ActionItem.ACTION_OUTSIDE, 0);

    /**
     * Lower bound as a getDosDate value; 0 means no lower bound, and maxDate follows the same
     * rule.
     */
    private int minDate = 0;

    private int maxDate = 0;

    public CalendarDateField(TalnolorContext context, String title, String subtitle,
                             String value, String minDate, String maxDate, BaseScreenFragment callbackScreen) {
        super(context, title);

        setStyle("TA_DATE");

        setSubtitle(subtitle);

        // A parse failure anywhere in this block is swallowed, so every step after the failing
        // one, including the initial setValue, is skipped.
        try {
            if (minDate != null && minDate.length() != 0) {
                this.minDate = DateTimeUtil.parseIso8601(minDate).getDosDate();
            }
            if (maxDate != null && maxDate.length() != 0) {
                this.maxDate = DateTimeUtil.parseIso8601(maxDate).getDosDate();
            }
            // When the upper bound ends up below the lower, both are cleared, so setValue then
            // accepts any date.
            if (this.maxDate < this.minDate) {
                this.minDate = 0;
                this.maxDate = 0;
            }
            // A null value, or an empty one while a lower bound exists, starts the field at the
            // lower bound; any other string goes through setValue's parse and bounds check.
            if (value == null || (value.length() == 0 && this.minDate != 0)) {
                setValue(DateTimeUtil.fromDosDays(this.minDate));
            } else {
                setValue(value);
            }
        } catch (Exception e) {
        }

        this.callbackScreen = callbackScreen;

        BitmapLoader buttons = null;
        BitmapLoader sbuttons = null;

        // If either loader throws, sbuttons is cleared, but buttons keeps whatever the first call
        // produced, so the normal image can be set without a selected one.
        try {
            buttons = new BitmapLoader(context, "haf_buttons", "CALENDAR");
            sbuttons = new BitmapLoader(context, "haf_buttons_s", "CALENDAR");
        } catch (Exception ex) {
            sbuttons = null;
        }

        setImages((buttons != null) ? new BitmapLoader[]{buttons} : null, (sbuttons != null) ? new BitmapLoader[]{sbuttons}
                : null, new int[]{0});
    }

    @Override
    public void showPicker(boolean showTime) {
        // The dialog opens on the field's current date; this field is the listener that later
        // receives the chosen date.
        DateTimeDialog dtd = new DateTimeDialog(context, this, 1, (DateTimeUtil) getValue(), true, false);
        context.getApp().pushDialog(dtd);
    }

    @Override
    public void setValue(Object value) {
        // Starting from the current value means a rejected or unparsable input leaves the previous
        // date in place.
        Object newValue = getValue();
        DateTimeUtil dateValue = null;

        if (value instanceof DateTimeUtil) {
            dateValue = (DateTimeUtil) value;
        } else if (value instanceof String && ((String) value).length() > 0) {
            dateValue = DateTimeUtil.parseIso8601((String) value);
        }
        // accept the new date only if it lies within the configured bounds
        if (dateValue != null && ((minDate == 0 && maxDate == 0)
                || (minDate != 0 && maxDate == 0 && dateValue.getDosDate() >= minDate)
                || (minDate == 0 && maxDate != 0 && dateValue.getDosDate() <= maxDate) || (minDate != 0
                && maxDate != 0 && dateValue.getDosDate() >= minDate && dateValue.getDosDate() <= maxDate))) {
            // For example, with minDate 100 and maxDate 0, a date whose getDosDate is 99 fails the
            // check and the old value stays, while 100 is taken.
            newValue = new DateTimeUtil(dateValue);
        }

        // With no prior value and nothing accepted, a fresh DateTimeUtil is used, so the display
        // text always has a date to format.
        if (newValue == null) {
            newValue = new DateTimeUtil();
        }
        setDisplayText(TalnolorTexts.formatDate(context, (DateTimeUtil) newValue));
        super.setValue(newValue);
    }

    protected BaseScreenFragment getCallbackScreen() {
        return callbackScreen;
    }

    @Override
    public void onJourneyChosen(DateTimeUtil dateTime, boolean outbound, int viaStationIndex,
                                boolean viaStationInbound) {
        if (dateTime != null) {
            setValue(dateTime);
            if (callbackScreen instanceof ActionListener) {
                ((ActionListener) callbackScreen).onAction(emptyCommand, getCallbackScreen());
            }
        }

        // The callback screen is pushed back even when dateTime is null, so cancelling still
        // returns there.
        context.getApp().pushPageOnCurrentStack(callbackScreen, null, 9);

    }
}
