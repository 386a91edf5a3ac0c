/*
 * Result page for a train search: lists one row per Connection in its ConnectionList under a
 * request header and an offline marker, and lets the user open a train's stops or view its runs.
 * It also serves as ChannelResponseListener for TrainSearchLoader: applyConnection stores the
 * RequestHolder that the listener methods delegate to, reruns the search and, on success, rebuilds
 * and shows the list. Errors open dialogs, and onComplete returns to backPage for mode 1 and to
 * fallbackPage for mode 2.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

public class TrainSearchResults extends ResponsePage implements ActionListener, IntCompleteListener, ChannelResponseListener {
	private ActionItem runsCommand;
	/**
	 * Search input row shown when no results are cached; created once by buildItems and reused.
	 */
	private SearchScreen inputItem;
	private BaseScreenFragment backPage;
	private ConnectionList results;
	/**
	 * Page pushed by onComplete for mode 2, the mode used by the parse error dialog.
	 */
	private BaseScreenFragment fallbackPage;
	/**
	 * Set by applyConnection; isCancelled, setMessage and getRequest delegate to it, so they
	 * depend on applyConnection having run first.
	 */
	private RequestHolder connection;

	public TrainSearchResults(TalnolorContext appContext, ConnectionList results, BaseScreenFragment backPage) {
		super(appContext);

		runsCommand = new ActionItem(TalnolorTexts.getText("CMD_RUNS"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 9);
		fallbackPage = null;
		this.backPage = backPage;
		this.results = results;
		addMenuItem(okCommand);
		addMenuItem(backCommand);
		addMenuItem(runsCommand);
		setMenuListener(this);
		interactive = false;
		headerEnabled = false;

		setItem(new PageItem(talnolorContext, TalnolorApp.instance, TalnolorTexts.getText("TRAINSEARCH")));

		setCurrentItem(new PageItem(talnolorContext, TalnolorTexts.getText("NO_TRAINS_FOUND")));
		buildItems();
	}

	@Override
	public void onAction(ActionItem command, BaseScreenFragment screen) {
		PageItem si = getSelectedItem();
		// This branch does not return, but with backCommand the checks below match neither
		// runsCommand nor okCommand, so nothing else happens.
		if (command == backCommand) {
			talnolorContext.getApp().pushPageOnCurrentStack(backPage, this, 9);
		}
		// Only rows built from connections carry a Connection value; header, separator and input
		// rows are ignored.
		if (si != null && si.getValue() != null && si.getValue() instanceof Connection) {
			Connection result = (Connection) si.getValue();
			if (command == runsCommand) {
				// The runs dialog shows the connection's summary; ResultsCallback pushes this page
				// back when it completes.
				talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_RUNS"), result.getSummary(), new ResultsCallback(this), 0));
			} else if (command == okCommand) {
				// open the stop list of the selected train
				TrainStopsScreen stops = new TrainStopsScreen(talnolorContext, result, results, this);
				// The stop screen's own arrivalButton action is invoked directly, with the screen
				// passed as its own source.
				stops.onAction(stops.arrivalButton, stops);
			}
		}
	}

	@Override
	public void showScreen() {
		super.showScreen();
	}

	public void buildItems() {
		Vector items = new Vector<PageItem>();
		PageItem item;
		JourneyRequest request = results.getRequest();
		PageItem header_request = new PageItem(talnolorContext, TalnolorTexts.formatText("TRAINSEARCH_REQUEST_TEXT", new String[]{request.getTargetLocation().getName()}));
		header_request.setStyle("TA_INFOBOX");
		// Rows tagged "no select" are the fixed header rows.
		header_request.setTag("no select");
		items.addElement(header_request);
		PageItem header_offline;
		if (results.isOffline()) {
			header_offline = new PageItem(talnolorContext, "- " + TalnolorTexts.getText("OFFLINE") + " -");
		} else {
			header_offline = new PageItem(talnolorContext, "");
		}
		header_offline.setHeader(true);
		header_offline.setFormats(new String[]{" L"});
		header_offline.setTag("no select");
		header_offline.setStyle("TA_SEPARATOR");
		items.addElement(header_offline);
		int count = results.getCount();
		// With nothing cached and no paging or loading in progress, the search input row is shown;
		// otherwise an empty list gets the no-trains row. Connection rows follow in either case.
		if (results.getCached() == null && !results.isPaging() && !results.isLoading()) {
			if (inputItem == null) {
				inputItem = new SearchScreen(talnolorContext, null, null, "", "trainsearch");
			}
			inputItem.setHost(this);
			inputItem.setTag("no select");
			items.addElement(inputItem);
		} else if (count == 0) {
			item = new PageItem(talnolorContext, TalnolorTexts.getText("NO_TRAINS_FOUND"));
			item.setStyle("TA_SEPARATOR");
			item.setStyle("TA_EMPTY");
			items.addElement(item);
		}
		for (int i = 0; i < count; i++) {
			Connection conn = results.getConnection(i);
			BitmapLoader ii = null;
			// A failing icon creation leaves the row without an icon instead of aborting the list.
			try {
				ii = StringUtils.createIcon(talnolorContext, conn, 0);
			} catch (Exception e) {
				ii = null;
			}
			item = new PageItem(talnolorContext, ii, conn.getTitle(0));
			item.setSubtitles(new String[]{conn.getDepartureText(0) + " -> " + conn.getArrivalText(0), conn.getSummary()});
			item.setStyle("TA_BUTTON_TYPE2");
			// Storing the Connection as value is what lets onAction act on this row.
			item.setValue(conn);
			items.addElement(item);
		}
		PageItem[] newItems = new PageItem[items.size()];
		items.copyInto(newItems);
		showItems(newItems);
	}

	public SearchScreen getInputItem() {
		return inputItem;
	}

	public void applyConnection(RequestHolder connection, DateTimeUtil time, BaseScreenFragment fallbackPage) {
		this.fallbackPage = fallbackPage;
		// connection must be set before the search, because the loader calls getRequest and
		// isCancelled on this listener.
		this.connection = connection;
		// The search runs synchronously with the current request; a null result means onError or
		// onException has already been called, and the old list stays.
		ConnectionList loaded = new TrainSearchLoader(talnolorContext, results.getRequest()).search(this);
		if (loaded != null) {
			results = loaded;
			selectItem(0);
			buildItems();
			talnolorContext.getApp().showPages(this, null, "trainsearch", 9, false);
		}
	}

	@Override
	public void onError(int errorCode, String message) {
		if (errorCode == -1) {
			// Only code -1, which TrainSearchLoader uses for parse failures, opens a dialog; its
			// mode 2 matches the fallbackPage case in onComplete.
			talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"), message, this, 2));
		}
	}

	@Override
	public void onException(RequestException txe) {
		// Request failures use the dialog the exception builds, with this page as listener and
		// mode 1.
		AbstractDialogHolder msg = txe.createErrorDialog(talnolorContext, this, 1);
		talnolorContext.getApp().pushDialog(msg);
	}

	@Override
	public void onData(byte[] data) {
	}

	@Override
	public boolean isCancelled() {
		return connection.isCancelled();
	}

	@Override
	public void setMessage(String txt) {
		connection.setMessage(txt);
	}

	@Override
	public TalnolorHttpClient getRequest() {
		return connection.getRequest();
	}

	@Override
	public void onComplete(int mode) {
		// Modes other than 1 and 2 do nothing.
		switch (mode) {
			case 1:
				talnolorContext.getApp().pushPageOnCurrentStack(backPage, this, 9);
				break;
			case 2:
				talnolorContext.getApp().pushPageOnCurrentStack(fallbackPage, null, 9);
				break;
		}
	}
}
