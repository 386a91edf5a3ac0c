/*
 * Sends a request built from recorded position points, a typed train name, or both, and shows the
 * parsed answer as a departure overview. The position checkbox drives LocationTracker: tracking
 * starts in showScreen and when the box is ticked, and stops when it is unticked. The search
 * button calls startMatch, which stores the mode and result target and opens an abortable progress
 * dialog, passing it this screen. run builds the request through buildRequestUrl and
 * buildTracePoints, then fetches, decodes and parses the response and pushes either the result or
 * an error dialog whose RetryCallback leads back to the stored target.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

public class MatchMeScreen extends InputScreen implements ActionListener, StationListener, Runnable {
	private BaseScreenFragment returnTarget;
	private BaseScreenFragment resultTarget;
	
	private AbortableProgressDialog matchRequest;

	private PageItem searchButton = null;
	private CheckBoxArea sendPositionCheckbox = null;
	private TextInputField passedStationField = null;
	private TextInputField trainNameField = null;
	
	private ExpandableListItem tripList;

	private String checkboxName = "checkbox";
	private String passedStationName = "passedstation";
	private String trainNameKey = "trainname";
	
	private LocationTracker positionTracker;
	/**
	 * Set by startMatch from the checkbox; when true, run adds the position history to the request
	 * and fails if there is none.
	 */
	private boolean searchCurrentTrip;

	public MatchMeScreen(TalnolorContext context, BaseScreenFragment returnTarget) {
		super(context);

		this.returnTarget = returnTarget;

		addMenuItem(okCommand);
		addMenuItem(backCommand);
		setMenuListener(this);

		PageItem[] matchmeStartScreen = new PageItem[1];
		
		matchmeStartScreen[0] = new PageItem(talnolorContext, TalnolorTexts.getText("ON_THE_WAY"));
		matchmeStartScreen[0].setHeader(true);
		matchmeStartScreen[0].setFormats(new String[] { "B" });

		this.setItems(matchmeStartScreen);
		
		searchButton = new PageItem(talnolorContext, TalnolorTexts.getText("SEARCH_CURRENT_TRIP"));
		searchButton.setTag("TA_NEXT");
		
		sendPositionCheckbox = new CheckBoxArea(talnolorContext, TalnolorTexts.getText("SEND_POSITION"), checkboxName, "0");
		sendPositionCheckbox.setSelected(true);
		sendPositionCheckbox.setTag("TA_ONTHEWAY");
		
		passedStationField = new TextInputField(talnolorContext, TalnolorTexts.getText("PASSED_STATION"), passedStationName, "", 0, 50, this);
		
		trainNameField = new TextInputField(talnolorContext, TalnolorTexts.getText("TRAIN_NAME"), trainNameKey, "", 0, 50, this);
		
		Vector<PageItem> enteringItems = new Vector<PageItem>();
		enteringItems.addElement(trainNameField);
		
		tripList = new ExpandableListItem(talnolorContext,false, enteringItems);
		
		PageItem[] mainItems = {sendPositionCheckbox, tripList, trainNameField, searchButton};
		
		showItems(mainItems);
		
		positionTracker = LocationTracker.getInstance(talnolorContext);
	}
	
	@Override
	public void onAction(ActionItem aCommand, BaseScreenFragment source) {

		// The OK command is routed by whichever item has focus.
		PageItem activeElement = this.getSelectedItem();

		if (aCommand == backCommand) {
			talnolorContext.getApp().pushPageOnCurrentStack(returnTarget, returnTarget, 9);
		} else if (aCommand == textCommand) {
			handleTextCommand();
		} else if (aCommand == okCommand && activeElement==sendPositionCheckbox) {
			// Element 1 of the checkbox value is "1" while the box is ticked. Ticking requests a
			// fix and starts tracking; unticking stops tracking and expands the list that holds
			// the train name field.
			boolean positionEnabled=((String[])sendPositionCheckbox.getValue())[1].equals("1");
			if (positionEnabled) {
				positionTracker.requestFix(1000*90, 1000*10);
				positionTracker.startTracking();
			} else {
				positionTracker.stop();
				tripList.setExpanded(true);
			}
		} else if (aCommand == okCommand && activeElement==tripList) {
			// Choosing the list while it is collapsed ticks the position checkbox again.
			if(!tripList.isExpanded()) {
				sendPositionCheckbox.setSelected(true);
			}
		} else if (aCommand == okCommand && activeElement==searchButton) {
			boolean positionEnabled=((String[])sendPositionCheckbox.getValue())[1].equals("1");
			if (positionEnabled) {
				startMatch(true, this);
			} else {
				startMatch(false, this);
			}
			
		}
	}

	/**
	 * A line typed into the input field is taken as the train name.
	 */
	private void handleTextCommand() {
		trainNameField.setValue(getInputText());
	}

	@Override
	public void showScreen() {
		super.showScreen();
		
		boolean positionEnabled=((String[])sendPositionCheckbox.getValue())[1].equals("1");
		
		if (positionEnabled) {
			positionTracker.requestFix(1000*90, 1000*10);
			positionTracker.startTracking();
		}
	}
	
	@Override
	public void onStationChosen(LocationItem station, int cookie) {
	}
	
	/**
	 * run reads searchCurrentTrip, resultTarget and matchRequest, all set here, so it needs this
	 * call first. A fresh fix is requested so that the history used by buildTracePoints is
	 * current.
	 */
	public void startMatch(boolean positionActive, BaseScreenFragment resultTarget) {
		searchCurrentTrip=positionActive;
		this.resultTarget=resultTarget;
		if (searchCurrentTrip) positionTracker.requestFix(1000*90, 1000*10);
		
		matchRequest=new AbortableProgressDialog(talnolorContext, TalnolorTexts.getText("MATCHME_REQ"),
				this, new RetryCallback(talnolorContext, resultTarget, resultTarget, 9), 0);
		talnolorContext.getApp().pushDialog((AbstractDialogHolder) matchRequest);
	}
	
	@Override
	public void run() {
	     
	    String url=buildRequestUrl();
		
		// A null URL means position search was on but there were no usable trace points, so an
		// error dialog is shown instead of a request.
		if (url==null) {
			
		talnolorContext.getApp().pushDialog(
			
					new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("NO_COOR")+" "+TalnolorTexts.getText("TRY_LATER"), 
							new RetryCallback(talnolorContext, resultTarget, resultTarget, 9), 
			
				0));
		} else {
		
			byte[] rawData=null;
			RequestException error=null;
			try {
				rawData=matchRequest.getRequest().fetch(UrlBuilder.applyLanguage(talnolorContext, url));
			} catch (RequestException exception) {
				error=exception;
			}
			// A failed fetch shows an error only if the user has not cancelled the progress
			// dialog; either way run stops here.
			if (error!=null) {
				if (!matchRequest.isCancelled()) {
					talnolorContext.getApp().pushDialog(error.createErrorDialog(talnolorContext, new RetryCallback(talnolorContext, resultTarget, resultTarget, 9), 0));
				}
				return;
			}
			
			// A decoding failure is only logged, and parsing then goes on with the bytes as
			// fetched.
			try {
				rawData=ResponseDecoder.decode(rawData);
			} catch ( Exception exception) {
				exception.printStackTrace();
			}
			
			
			
			// The parser fills this screen from the response; the screen is pushed, with request
			// code 7, only after a parse that throws no exception.
			DepartureOverviewScreen matchedTrip = new DepartureOverviewScreen(talnolorContext, resultTarget);
		
			XmlStreamParser parser = new XmlStreamParser(matchedTrip);
		
			try {
				parser.parse(rawData);
			} catch (Exception exception) {
			
			talnolorContext.getApp().pushDialog(
				
						new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), TalnolorTexts.getText("MATCH_ERR"), 
								new RetryCallback(talnolorContext, resultTarget, resultTarget, 9), 
				
							0));
				return;
			}
		
			talnolorContext.getApp().pushPageOnCurrentStack(matchedTrip, resultTarget, 7);
		}
	}
	
	/**
	 * Builds a ReqC/MatchReq XML document and appends it after "?" as the query; it is not
	 * URL-encoded here. The train name becomes searchString only when its field is visible and
	 * non-empty. Returns null when position search is on and buildTracePoints has nothing.
	 */
	public String buildRequestUrl() {

		UrlBuilder url = new UrlBuilder(talnolorContext.getConfig().getValue("URL_MATCHME_SERVER"),
			talnolorContext.getConfig().getValue("URL_MATCHME_DOCUMENT"));
		
		String request = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
				"<ReqC ver=\"" + TalnolorUtils.getVersionName(talnolorContext) + "\" prod=\"androidversion\" lang=\"DE\">" +
				"<MatchReq " ;
		
		if (trainNameField.isVisible() && trainNameField.getValue()!=null
			&& ((String)trainNameField.getValue()).length()!=0) {	
			request+="searchString=\"" + escapeXml((String)trainNameField.getValue()) + "\"";
		}
			
		request += ">";

		if (searchCurrentTrip) {
			String tracePoints=buildTracePoints();
			if (tracePoints==null) return null;
			request+=tracePoints;
		}
		
		request += "</MatchReq></ReqC>";
		return url.toUrl() + "?" + request;
	}

	// escapes user text for use inside an XML attribute value
	static String escapeXml(String value) {
		// The ampersand is replaced first, so the entities added by the later replacements are not
		// escaped again; a<b becomes a&lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Turns each history entry of seven '#'-separated values into a TracePoint element, in the
	 * order x, y, deviation, start time, start date, stop time, stop date, with z fixed at 0.
	 * Returns null when there is no history or the fix status is 0 or 3; entries of any other
	 * length are skipped, so the result can be empty but not null.
	 */
	public String buildTracePoints() {
		String returnString = "";
		
		Vector trackData = positionTracker.getHistory();
			
			if (trackData==null || trackData.size()==0 || positionTracker.getFixStatus()==0 || positionTracker.getFixStatus()==3) return null;
			
			for (int execs=0; execs<trackData.size(); execs++) {
				String[] bufferString=StringUtils.split((String)trackData.elementAt(execs), "#");
				if (bufferString.length!=7) continue;
				
					returnString += "<TracePoint "+
				
									"x='"+ bufferString[0]+ "' "+	
									"y='"+ bufferString[1]+ "' "+
									"z='0' "+
									"type='WGS84' "+
									"deviation='"+ bufferString[2]+ "' "+
									"timeStart='"+ bufferString[3]+ "' "+
									"dateStart='"+ bufferString[4]+ "' "+
									"timeStop='"+ bufferString[5]+ "' "+
									"dateStop='"+ bufferString[6]+ "'"+
								"/>"+"\n";

			}

		return returnString;
		
	}
}
