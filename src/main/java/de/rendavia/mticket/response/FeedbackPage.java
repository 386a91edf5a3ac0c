/*
 * Builds a feedback form for one station, made of a heading row, a photo row, a title field, a
 * contact group with name and email, and a send row. The constructor restores name and email from
 * the record store "feedbackcontactentries", and onLeave writes them back. onAction dispatches the
 * menu commands: back returns to the parent screen, reset clears the form, and ok acts on the
 * selected row. OK on the photo row opens the camera through PhotoCaptureHandler, which answers
 * through onPictureSelected or onPictureError. OK on the send row hands this page to
 * sendButton.startWait, and run() uploads the JSON that buildJson assembles from the station, the
 * fields and picData.
 */
package de.rendavia.mticket.response;

import java.util.Hashtable;
import java.util.Vector;

public class FeedbackPage extends InputScreen implements ActionListener,
		FeedbackListener, Runnable {

	/**
	 * Must be non-null when the constructor runs, because the constructor reads its name for the
	 * heading row; buildJson also tolerates null.
	 */
	private LocationItem station;
	private SearchScreen sendButton;
	private TextInputField titleField;
	private TextInputField emailField;
	private TextInputField nameField;
	/**
	 * Base64 text of the chosen picture, sent as "pic"; it stays null until a picture succeeds and
	 * is set back to null by reset and by onPictureError.
	 */
	private String picData;
	private PageItem photoField;
	private PhotoCaptureHandler photoChooser;
	private BaseScreenFragment parentScreen;
	private ActionItem resetButton;

	public FeedbackPage(TalnolorContext context, BaseScreenFragment showPage, LocationItem station) {
		super(context);
		parentScreen = showPage;
		// The handler gets this page as its FeedbackListener, so camera results come back to
		// onPictureSelected or onPictureError.
		photoChooser = new PhotoCaptureHandler(talnolorContext, this);

		resetButton = new ActionItem(TalnolorTexts.getText("FEEDBACK_RESET"),
				ActionItem.ACTION_DOWN, 1);
		this.station = station;
		Vector items = new Vector();
		String unitItems[] = { TalnolorTexts.getText("FEEDBACK_TYPE_DEFECT"),
				TalnolorTexts.getText("FEEDBACK_TYPE_WISH"),
				TalnolorTexts.getText("FEEDBACK_TYPE_COMPLAINT"),
				TalnolorTexts.getText("FEEDBACK_TYPE_DISTURBANCE") };
		String preType[] = {
				TalnolorTexts.getText("LOC_STATION"),
				TalnolorTexts.getText("FEEDBACK_MSG_TITLE"),
				TalnolorTexts.getText("FEEDBACK_MSG"),
				TalnolorTexts.getText("SHE_CAPTION"),
				TalnolorTexts.getText("FEEDBACK_EMAIL"),
				TalnolorTexts.getText("FEEDBACK_PHONE"),
				TalnolorTexts.getText("FEEDBACK_PHOTO")};
		// The longest caption text goes into the layout hints of every input row, so all rows get
		// the same hint string.
		String types = StringUtils.longestOf(preType);
		PageItem item = new PageItem(talnolorContext,
				TalnolorTexts.getText("FEEDBACK_MSG_DESCR"), this.station.getName());
		item.setTag("no select");
		item.setStyle("TA_GROUP_TOP");
		items.addElement(item);
		photoField = new PageItem(talnolorContext, TalnolorTexts.getText("FEEDBACK_PHOTO"));
		photoField.setSubtitle(TalnolorTexts.getText("FEEDBACK_PHOTO_HELP"));
		photoField.setStyle("TA_BUTTON_TYPE2");
		photoField.setFormats(new String[] { "BL" + types + "  ", "  " });
		items.addElement(photoField);
		titleField = new TextInputField(talnolorContext,
				TalnolorTexts.getText("FEEDBACK_MSG_TITLE"),
				"title", "", 0, 0, this);
		titleField.setStyle("TA_GROUP");
		titleField.setFormats(new String[] { "BL" + types + "  ", "  " });
		items.addElement(titleField);
		item = new PageItem(talnolorContext,
				TalnolorTexts.getText("FEEDBACK_CONTACT_DESCR"));
			item.setTag("no select");
			item.setStyle("TA_GROUP_TOP");
			items.addElement(item);
		nameField = new TextInputField(talnolorContext,
				TalnolorTexts.getText("SHE_CAPTION"),
				"name", "", 0, 0, this);
		nameField.setStyle("TA_GROUP_MEMBER");
		nameField.setFormats(new String[] { "BL" + types + "  ", "  " });
		items.addElement(nameField);
		emailField = new TextInputField(talnolorContext,
				TalnolorTexts.getText("FEEDBACK_EMAIL"),
				"email", "", 1, 0, this);
		emailField.setStyle("TA_GROUP_LAST");
		emailField.setFormats(new String[] { "BL" + types + "  ", "  " });
		items.addElement(emailField);
		sendButton = new SearchScreen(talnolorContext, null, null,
				TalnolorTexts.getText("FEEDBACK_SEND"), null);
		sendButton.setHost(this);
		sendButton.setStyle("TA_SHOW");
		items.addElement(sendButton);

		// Any failure here leaves both fields at the empty values they were created with, and a
		// missing stored entry also becomes "".
		try {
			RecordStoreCache rms = RecordStoreCache.open(talnolorContext,"feedbackcontactentries");
			String tmp = rms.getString("name");
			nameField.setValue(tmp == null ? "" : tmp);
			tmp = rms.getString("email");
			emailField.setValue(tmp == null ? "" : tmp);
		} catch (Exception e) { /* Not a problem */
		}

		PageItem[] tmp = new PageItem[items.size()];
		items.copyInto(tmp);
		showItems(tmp);
		addMenuItem(backCommand);
		addMenuItem(resetButton);
		setMenuListener(this);
	}

	public void onAction(ActionItem actionitem, BaseScreenFragment source) {
		if (actionitem == backCommand) {
			talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this, 9);
		} else if (actionitem == resetButton) {
			picData = null;
			titleField.setValue("");
			photoField.setSubtitle("");
			photoField.setIcon((BitmapLoader) null);
			nameField.setValue("");
			emailField.setValue("");
		} else if (actionitem == okCommand) {
			// OK acts only on the photo row and the send row; on any other selected row it does
			// nothing.
			PageItem selectedItem = getSelectedItem();
			if (selectedItem == photoField) {
				photoChooser.launchCamera();
			} else if (selectedItem == sendButton) {
				sendButton.startWait(TalnolorTexts.getText("AW_MOMENT"), this, this, true);
			}
			
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.rendavia.mticket.response.FeedbackListener#onPictureError()
	 */
	public void onPictureError() {
		// Clearing the picture here keeps a failed or half-decoded image out of the next upload.
		picData = null;
		talnolorContext
				.getApp()
				.pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_ERROR"),
						TalnolorTexts.getText("FEEDBACK_PHOTO_ERROR"), new RetryCallback(
								talnolorContext, this, this, 9), 0));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.rendavia.mticket.response.FeedbackListener#onPictureSelected(java.lang.String,
	 *      java.lang.String)
	 */
	public void onPictureSelected(String uri, String dataURI) {
		// Only uri is kept for upload, while dataURI is decoded just for the preview icon; a
		// 640x480 image of 153600 bytes shows "640x480, 150KB", because 153600 / 1024 = 150 in
		// integer division.
		picData = uri;
		try {
			byte[] data = StringUtils.decodeBase64(uri);
			BitmapLoader bmp = new BitmapLoader(talnolorContext, data, 0, data.length);
			photoField.setSubtitle(bmp.getWidth() + "x" + bmp.getHeight() + ", "
					+ (data.length / 1024) + "KB");

			byte[] previewData = StringUtils.decodeBase64(dataURI);
			BitmapLoader preview = new BitmapLoader(talnolorContext, previewData, 0, previewData.length);
			photoField.setIcon(preview);

		} catch (Exception e) {
			onPictureError();
		}

	}

	/**
	 * The current name and email are saved before the superclass runs its leave handling, and a
	 * storage failure is ignored.
	 */
	public void onLeave() {
		try {
			RecordStoreCache rms = RecordStoreCache.open(talnolorContext,
					"feedbackcontactentries");
			rms.putString("name", nameField.getText());
			rms.putString("email", emailField.getText());
		} catch (Exception e) { /* Not a problem */
		}
		super.onLeave();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			UrlBuilder ub = new UrlBuilder(talnolorContext.getApp().getConfig()
							.getValue("URL_HIMFEEDBACK_SERVER"),
					talnolorContext.getApp().getConfig()
							.getValue("URL_HIMFEEDBACK_DOCUMENT_UPLOAD"));
			String url = UrlBuilder.applyLanguage(talnolorContext, ub.toUrl());
			String data = buildJson();
			Hashtable headers = new Hashtable();
			headers.put("Content-Type", "application/json");
			// The JSON text becomes the query part after "?", and a JSON content-type header is
			// sent with it.
			String response = StringUtils.bytesToString(sendButton.getRequest().fetchWithParams(url + "?" + data, headers));
			Hashtable foo = StringUtils.parseResponse(response);
			String title, message;
			// Success requires a parsed reply whose "error" entry is the string "0"; a null parse,
			// a missing key or any other value shows the error texts.
			if (foo != null && "0".equals(foo.get("error"))) {
				title = TalnolorTexts.getText("FEEDBACK_SENT_OK");
				message = TalnolorTexts.getText("CAP_HINT");
			} else {
				title = TalnolorTexts.getText("FEEDBACK_SENT_ERROR");
				message = TalnolorTexts.getText("CAP_ERROR");
			}
			talnolorContext.getApp()
					.pushDialog(new MessageDialog(talnolorContext, message, title, new RetryCallback(
							talnolorContext, this, this, 9), 0));
		} catch (RequestException e) {
			// The error dialog appears only when the wait was not cancelled, so a cancelled send
			// ends silently.
			if(!sendButton.isCancelled())
				talnolorContext.getApp().pushDialog(
						e.createErrorDialog(talnolorContext, new RetryCallback(
								talnolorContext, this, this, 9), 0));
		}

	}

	/**
	 * Builds a flat JSON object by concatenation: lat comes from getPosY and lon from getPosX,
	 * stationId is an unquoted number, and every member before "pic" ends with a comma. The
	 * station members are included only when the station is non-null.
	 */
	private String buildJson() {
		LocationItem loc = station;
		StringBuffer json = new StringBuffer();
		// JSON header
		json.append("{");

		// Location
		if (loc != null) {
			json.append("\"lat\":" + loc.getPosY() + ",");
			json.append("\"lon\":" + loc.getPosX() + ",");
			json.append("\"stationId\":" + loc.parseQueryNumber() + ",");
			json.append("\"stationName\":\"" + escapeJson(loc.getName()) + "\",");
		}

		// Title, contact data and picture
		json.append("\"title\":\"" + escapeJson(titleField.getText()) + "\",");
		json.append("\"customerMail\":\"" + escapeJson(emailField.getText()) + "\",");
		json.append("\"customerName\":\"" + escapeJson(nameField.getText()) + "\",");
		// picData is inserted without escaping, and with no picture the text null appears inside
		// the quotes.
		json.append("\"pic\":\"" + picData + "\"");
		// End of JSON
		json.append("}");

		return json.toString();
	}

	/** Escapes a value for use inside a JSON string literal. */
	private static String escapeJson(String value) {
		// Callers wrap the result in quotes, so a null value becomes the four-letter string null.
		if (value == null) {
			return "null";
		}
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				escaped.append('\\').append(c);
			} else if (c < 0x20) {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
