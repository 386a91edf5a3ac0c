/*
 * Input screen for a train search: the user enters a train number and, optionally, a station,
 * date, time and country filter, then starts an online or offline search. The constructor builds
 * the item list and registers this object as listener for the menu and every sub-item command, so
 * user actions arrive in onAction. A search first checks that a train number is present, then
 * buildQuery turns the field states into a JourneyRequest that is handed to ConnectionSearchTask
 * together with this form. Station choices come back through onStationChosen, which, like the text
 * command, recomputes whether the reset button is enabled.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

public class TrainSearchForm extends InputScreen implements ActionListener, StationListener {
	private ActionItem offlineCommand;
	private ActionItem dateCommand;
	private ActionItem timeCommand;
	private ActionItem nowCommand;
	/**
	 * Screen pushed when the back command is chosen.
	 */
	private BaseScreenFragment backPage;
	private TextInputField trainNumberItem;
	private TextInputField stationItem;
	private PageItem resetButton;
	private CheckBoxArea dateItem;
	private CalendarDateField datePicker;
	private CheckBoxArea timeItem;
	private TimeInputField timePicker;
	private PageItem nowItem;
	private CheckBoxArea countryItem;
	private PageItem searchButton;

	public TrainSearchForm(TalnolorContext appContext, BaseScreenFragment backPage) {
		super(appContext);
		// The offline command starts the same search as the search button, but onAction marks its
		// request with the optional flag.
		offlineCommand = new ActionItem(TalnolorTexts.getText("CR_SEARCH_OFFLINE"), ActionItem.ACTION_DOWN, 3);
		// Date, time and now commands have empty labels; they are attached below as sub-item
		// commands and told apart by identity in onAction.
		dateCommand = new ActionItem("", ActionItem.ACTION_DOWN, 3);
		timeCommand = new ActionItem("", ActionItem.ACTION_DOWN, 3);
		nowCommand = new ActionItem("", ActionItem.ACTION_DOWN, 3);
		this.backPage = backPage;
		offlineCommand.setHandler(new BitmapLoader(talnolorContext, "haf_options", "OFFLINE"));
		addMenuItem(okCommand);
		addMenuItem(backCommand);
		setMenuListener(this);
		Vector items = new Vector();
		trainNumberItem = new TextInputField(talnolorContext, TalnolorTexts.getText("TRAINNUMBER"), "trainsearchtrainitem", "", 0, 0, this);
		trainNumberItem.setStyle("TRAINSEARCH_NUMBER");
		items.addElement(trainNumberItem);
		// The station field is optional; buildQuery uses its value, not its text, as the station
		// lookup key.
		stationItem = new TextInputField(talnolorContext, TalnolorTexts.getText("TRAINSEARCH_STATION") + " (" + TalnolorTexts.getText("OPTIONAL") + ")", "trainsearchstationitem", "", 3, 0, this);
		stationItem.setFilterIds(new int[]{1});
		stationItem.setTag("1");
		stationItem.setStyle("TRAINSEARCH_STATION");
		items.addElement(stationItem);
		resetButton = new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_buttons", "DELETE"), TalnolorTexts.getText("RESET_STATION"));
		resetButton.setStyle("TA_BUTTON_TYPE2");
		// Disabled until a station is present; the text command and onStationChosen re-enable it.
		resetButton.setEnabled(false);
		items.addElement(resetButton);
		dateItem = new CheckBoxArea(talnolorContext, TalnolorTexts.getText("CAL_DATE") + " (" + TalnolorTexts.getText("OPTIONAL") + ")", "", "0");
		dateItem.setStyle("TA_DATE");
		datePicker = new CalendarDateField(talnolorContext, null, "trainsearchdateitem", "", "", "", this);
		// Binding dateCommand as the sub-item command routes it back to onAction, which opens the
		// picker.
		dateItem.setSubItems(new PageItem[]{datePicker}, new ActionItem[]{dateCommand}, true, this);
		items.addElement(dateItem);
		timeItem = new CheckBoxArea(talnolorContext, TalnolorTexts.getText("CAL_TIME") + " (" + TalnolorTexts.getText("OPTIONAL") + ")", "", "0");
		timeItem.setStyle("TA_TIME");
		timePicker = new TimeInputField(talnolorContext, null, "trainsearchtimeitem", "", "", "", this);
		timePicker.setDisplayMode(1);
		timeItem.setSubItems(new PageItem[]{timePicker}, new ActionItem[]{timeCommand}, true, this);
		items.addElement(timeItem);
		// Empty-styled container whose only job is to host the now item and its nowCommand.
		PageItem header_form = new PageItem(talnolorContext, "");
		header_form.setStyle("TA_EMPTY");
		nowItem = new PageItem(talnolorContext, TalnolorTexts.getText("TIM_NOW"));
		nowItem.setFormats(new String[]{" C"});
		nowItem.setStyle("TA_TIME");
		header_form.setSubItems(new PageItem[]{nowItem}, new ActionItem[]{nowCommand}, true, this);
		items.addElement(header_form);
		countryItem = new CheckBoxArea(talnolorContext, TalnolorTexts.formatText("TRAINSEARCH_COUNTRYFILTER", new String[]{TalnolorTexts.getText("TRAINSEARCH_COUNTRYNAME")}) + " (" + TalnolorTexts.getText("OPTIONAL") + ")", "", "0");
		countryItem.setStyle("NO_SELECT");
		// Preselected, so the country filter is on unless the user clears it.
		countryItem.setSelected(true);
		items.addElement(countryItem);
		searchButton = new PageItem(talnolorContext, TalnolorTexts.getText("CR_SEARCH"));
		searchButton.setStyle("TA_SHOW");
		items.addElement(searchButton);
		// copyInto needs an array of exactly the item count; the order added above is the order
		// shown.
		PageItem[] newItems = new PageItem[items.size()];
		items.copyInto(newItems);
		showItems(newItems);
		setItem(new PageItem(talnolorContext, TalnolorApp.instance, TalnolorTexts.getText("TRAINSEARCH")));
	}

	@Override
	public void onAction(ActionItem command, BaseScreenFragment screen) {
		// The selected item tells apart the two uses of okCommand: the search button and the reset
		// button.
		PageItem si = getSelectedItem();
		boolean hasValue = false;
		if (command == backCommand) {
			talnolorContext.getApp().pushPageOnCurrentStack(backPage, this, 9);
		} else if (command == offlineCommand || (command == okCommand && si == searchButton)) {
			// Null and "" both count as missing; the dialog's IncompleteSearchCallback then pushes
			// this form again so the number can be entered.
			if (trainNumberItem.getValue() == null || "".equals(trainNumberItem.getValue())) {
				MessageDialog msgDlg = new MessageDialog(talnolorContext, TalnolorTexts.getText("CR_TITEL"), TalnolorTexts.getText("CR_UNVOLLST"), new IncompleteSearchCallback(this), 0);
				talnolorContext.getApp().pushDialog(msgDlg);
			} else if (command == offlineCommand) {
				JourneyRequest request = buildQuery();
				// Only the offline path sets the optional flag; otherwise both paths send the same
				// query.
				request.setOptionalFlag(true);
				ConnectionSearchTask.searchJourney(talnolorContext, request, this);
			} else {
				ConnectionSearchTask.searchJourney(talnolorContext, buildQuery(), this);
			}
		} else if (command == okCommand && si == resetButton) {
			// Clears the station and disables the button again, the same state the form has right
			// after construction.
			stationItem.setValue((Object) null);
			resetButton.setEnabled(false);
			updateState();
		} else if (command == dateCommand) {
			datePicker.showPicker(false);
		} else if (command == timeCommand) {
			timePicker.showPicker(false);
		} else if (command == nowCommand) {
			// reselect date and time and set both to the current moment
			dateItem.setSelected(false);
			dateItem.setSelected(true);
			timeItem.setSelected(false);
			timeItem.setSelected(true);
			datePicker.setValue(new DateTimeUtil());
			timePicker.setValue(new DateTimeUtil());
		} else if (command == textCommand) {
			// Reset is enabled when the station text is non-empty; with empty text it is still
			// enabled unless the value equals "", and a null value counts as present because
			// "".equals(null) is false. Example: text "" and value null give enable true.
			boolean enable;
			if (stationItem.getText() == null || stationItem.getText().length() <= 0) {
				enable = false;
			} else {
				enable = true;
			}
			if (!enable) {
				if (!"".equals(stationItem.getValue())) {
					hasValue = true;
				}
				enable = hasValue;
			}
			resetButton.setEnabled(enable);
		}
	}

	private JourneyRequest buildQuery() {
		// When the registry has no match for the value, a new bookmarked LocationItem of type 1
		// wraps the raw value so free input is still sent.
		LocationItem item = StationRegistry.getStation(talnolorContext, (String) stationItem.getValue());
		if (item == null) {
			item = new LocationItem((String) stationItem.getValue());
			item.setBookmarked(true);
			item.setType(1);
		}
		// TrainSearchLoader sends the request's target location name as the train number and its
		// start location as the station.
		JourneyRequest request = new JourneyRequest(item, trainNumberItem.getText(), null);
		request.setRequestType(2);
		// Each optional filter is added only when element 1 of its area's value is "1"; the date
		// goes into the secondary time, which the loader sends as its date parameter.
		if (((String[]) dateItem.getValue())[1].equals("1")) {
			request.setSecondaryTime((DateTimeUtil) datePicker.getValue());
		}
		if (((String[]) timeItem.getValue())[1].equals("1")) {
			// The request time is what the loader formats as HH:MM.
			request.setRequestTime((DateTimeUtil) timePicker.getValue());
		}
		if (((String[]) countryItem.getValue())[1].equals("1")) {
			// The country filter sends the configured UIC_FILTER value as client tag, which the
			// loader passes as its UIC parameter.
			request.setClientTag(talnolorContext.getConfig().getValue("UIC_FILTER").toString());
		}
		// ADMIN_FILTER is added whenever it is configured, independent of any field.
		if (talnolorContext.getConfig().getValue("ADMIN_FILTER") != null) {
			request.setClientRef(talnolorContext.getConfig().getValue("ADMIN_FILTER").toString());
		}
		return request;
	}

	@Override
	public void onStationChosen(LocationItem result, int mode) {
		boolean hasValue = false;
		// Mode 1 also pushes this form as page "trainsearch"; mode 2 only updates the field and
		// reset button in place; any other mode is ignored.
		if (mode == 1) {
			stationItem.setValue(result);
			// Same reset-button rule as the text command in onAction.
			boolean enable;
			if (stationItem.getText() == null || stationItem.getText().length() <= 0) {
				enable = false;
			} else {
				enable = true;
			}
			if (!enable) {
				if (!"".equals(stationItem.getValue())) {
					hasValue = true;
				}
				enable = hasValue;
			}
			resetButton.setEnabled(enable);
			talnolorContext.getApp().pushPage(this, null, "trainsearch", 12);
			updateState();
		} else if (mode == 2) {
			stationItem.setValue(result);
			boolean enable;
			if (stationItem.getText() == null || stationItem.getText().length() <= 0) {
				enable = false;
			} else {
				enable = true;
			}
			if (!enable) {
				if (!"".equals(stationItem.getValue())) {
					hasValue = true;
				}
				enable = hasValue;
			}
			resetButton.setEnabled(enable);
			updateState();
		}
	}

	@Override
	public void showScreen() {
		super.showScreen();
		updateState();
	}

	private void updateState() {
	}
}
