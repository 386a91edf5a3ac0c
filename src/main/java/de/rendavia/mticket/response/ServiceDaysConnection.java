/*
 * Builds a page that shows a subscription's service days as one checkbox per weekday. The
 * constructor reads the selected and selectable day strings and the begin and end dates from the
 * subscription JSON, and adds help text items. It then creates a checkbox for each configured
 * weekday, labelled with the number of selectable days left. Both day strings hold one character
 * per calendar day from the begin date, read in weeks of seven. getSelectionText later reads the
 * checkboxes back as a seven-character mask or a list of day names.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

import org.json.JSONObject;

public final class ServiceDaysConnection extends ResponsePage implements ActionListener {
	private BaseScreenFragment backTarget;
	private Vector weekdayItems = new Vector();
	private String allDays = "";
	private String selectedDays = "";
	private int startDate;
	private int endDate;
	final PushSubscriptionPage subscription;

	public ServiceDaysConnection(final PushSubscriptionPage subscription,
			final TalnolorContext context, String title, String helpMsg,
			String configKey, BaseScreenFragment backScreen) {
		super(context);
		this.subscription = subscription;
		addMenuItem(okCommand);
		addMenuItem(backCommand);
		setMenuListener(this);
		this.backTarget = backScreen;
		setItem(new PageItem(this.talnolorContext, TalnolorApp.instance, title));
		try {
			// A missing key or bad cast is caught and printed; fields read before the failure keep
			// their values, so the strings may stay empty and the dates zero.
			JSONObject connObj = (JSONObject) ((JSONObject) subscription.subscriptionJson
					.get("subscription")).get("connection");
			JSONObject daysObj = (JSONObject) connObj.get("serviceDays");
			selectedDays = (String) daysObj.get("selected");
			allDays = (String) daysObj.get("selectable");
			startDate = DateTimeUtil.parseIso8601((String) daysObj.get("begin"))
					.getDosDate();
			endDate = DateTimeUtil.parseIso8601((String) daysObj.get("end"))
					.getDosDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Vector items = new Vector();
		Vector info = MessageDialog.createLinks(context, TalnolorTexts.formatText(helpMsg, new String[] {
				TalnolorTexts.formatDate(context, DateTimeUtil.fromDosDays(startDate)),
				TalnolorTexts.formatDate(context, DateTimeUtil.fromDosDays(endDate)),
				subscription.ticketCode }));
		for (int i = 0; i < info.size(); i++) {
			PageItem item = (PageItem) info.elementAt(i);
			item.setTag("NO_SELECT_INFO");
			items.addElement(item);
		}
		int[] availableDays = countSelectableDays();
		// This local array shadows the field of the same name for the rest of the constructor;
		// parseSelectedDays reads the field string.
		boolean[] selectedDays = parseSelectedDays();
		// Keys are read as configKey0, configKey1 and so on until the first missing one; the loop
		// index also selects the weekday slot in both seven-element arrays.
		for (int i = 0; this.talnolorContext.getConfig().hasKey(configKey + i); i++) {
			String val = this.talnolorContext.getConfig().getValue(configKey + i);
			// A value with fewer than two parts is skipped, but i still advances, so later entries
			// keep their slots; the second part is the text key for the label and the checkbox
			// value.
			String[] dayInfo = StringUtils.split(val, ":");
			if (dayInfo == null || dayInfo.length < 2)
				continue;
			CheckBoxArea checkbox = new CheckBoxArea(context, TalnolorTexts
					.getText("EVERY")
					+ " " + TalnolorTexts.getText(dayInfo[1]) + " (" + availableDays[i] + ")",
					configKey, dayInfo[1]);
			// A weekday with no selectable day left is shown disabled, e.g. with the label ending
			// in " (0)".
			if (availableDays[i] == 0) {
				checkbox.setEnabled(false);
			}
			checkbox.setTag("TA_POIS");
			weekdayItems.addElement(checkbox);
			checkbox.setSelected(selectedDays[i]);
			items.addElement(checkbox);
		}
		PageItem[] arr = new PageItem[items.size()];
		items.copyInto(arr);
		this.showItems(arr);
	}

	// a single selected day leaves all weekdays unchecked
	private boolean[] parseSelectedDays() {
		// Every character other than '0' counts toward the single-day test: "0000100" leaves one
		// character, so all seven slots stay false.
		boolean[] result = { false, false, false, false, false, false, false };
		String withoutZero = selectedDays.replaceAll("0", "");
		if (withoutZero.length() == 1) {
			return result;
		}
		for (int i = 0; i < selectedDays.length();) {
			for (int j = 0; j < 7 && i + j < selectedDays.length(); j++) {
				boolean selected = false;
				// The string starts at the begin date, so position j within a week maps to slot
				// (startDate % 7 + j) mod 7; e.g. startDate % 7 = 5 and j = 3 gives slot 1.
				int index = startDate % 7 + j;
				if (index >= 7) {
					index -= 7;
				}
				if (selectedDays.charAt(i + j) == '1') {
					selected = true;
				}
				// A weekday is checked if it is selected in any week.
				if (selected) {
					result[index] = true;
				}
			}
			// The inner bound stops at the end of the string, so a partial last week is still
			// read.
			i += 7;
		}
		return result;
	}

	// counts per weekday the selectable days from today on
	private int[] countSelectableDays() {
		int[] result = { 0, 0, 0, 0, 0, 0, 0 };
		// Only days whose date, startDate plus position, is today or later are counted; e.g. with
		// startDate 100 and today 103, positions 0 to 2 are skipped.
		int today = new DateTimeUtil().getDosDate();
		for (int i = 0; i < allDays.length();) {
			for (int j = 0; j < 7 && i + j < allDays.length(); j++) {
				int index = startDate % 7 + j;
				if (index >= 7) {
					index -= 7;
				}
				if (allDays.charAt(i + j) == '1'
						&& (startDate + (i + j)) >= today) {
					result[index]++;
				}
			}
			i += 7;
		}
		return result;
	}

	@Override
	public void onAction(ActionItem action, BaseScreenFragment screen) {
		// Only the back command is acted on, pushing the stored back screen with no data; any
		// other action, including OK, does nothing here.
		if (action == backCommand) {
			talnolorContext.getApp().pushPageOnCurrentStack(backTarget, null, 0);
		}
	}

	/**
	 * Each checkbox value is read as a two-element String array of text key and state; a box
	 * counts as checked when the state is "1".
	 */
	public String getSelectionText(boolean asNames) {
		String result = "";
		// With no checkboxes both modes return an empty string rather than seven zeros.
		if (weekdayItems == null || weekdayItems.size() == 0)
			return result;
		// With asNames false the result is a mask in checkbox order, e.g. "0100100"; with asNames
		// true it is the checked day texts joined by ", ".
		char[] days = { '0', '0', '0', '0', '0', '0', '0' };
		for (int i = 0; i < weekdayItems.size(); i++) {
			PageItem item = (PageItem) weekdayItems.elementAt(i);
			if (item.getValue() != null && item.getValue() instanceof String[]
					&& ((String[]) item.getValue()).length == 2
					&& ((String[]) item.getValue())[1].equals("1")) {
				if (asNames) {
					result = result + (result.length() == 0 ? "" : ", ")
							+ TalnolorTexts.getText(((String[]) item.getValue())[0]);
				} else {
					days[i] = '1';
				}
			}
		}
		if (!asNames) {
			result = new String(days);
		}
		return result;
	}
}
