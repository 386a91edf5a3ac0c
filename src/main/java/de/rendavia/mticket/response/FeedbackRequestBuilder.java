package de.rendavia.mticket.response;

import android.os.Build;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

class FeedbackRequestBuilder {
	final RouteFeedbackScreen view;
	private UrlBuilder builder;

	public FeedbackRequestBuilder(RouteFeedbackScreen theFeedback) {
		view = theFeedback;
		// Extra fixed parameters are read from numbered config pairs until the first missing
		// index. For example, KEY_0, KEY_1 and KEY_3 add only 0 and 1.
		builder = new UrlBuilder(view.talnolorContext.getConfig().getValue("URL_ROUTE_FEEDBACK_SERVER"),
				view.talnolorContext.getConfig().getValue("URL_ROUTE_FEEDBACK_DOCUMENT"));
		for (int i = 0; view.talnolorContext.getConfig().hasKey("URL_ROUTE_FEEDBACK_DOCUMENT_KEY_" + i); i++) {
			builder.addParam(view.talnolorContext.getConfig().getValue("URL_ROUTE_FEEDBACK_DOCUMENT_KEY_" + i),
					view.talnolorContext.getConfig().getValue("URL_ROUTE_FEEDBACK_DOCUMENT_VAL_" + i));
		}
	}

	/**
	 * Builds one section as name;start;scheduled start;actual start;end;scheduled end;actual end;
	 * with a trailing semicolon. A missing scheduled time is "-1", and the actual time falls back
	 * to the scheduled one.
	 */
	private StringBuffer sectionString(Trip connect, int section) {
		String scheduledStart = "-1";
		if (connect.getStartIndex(section) >= 0) {
			scheduledStart = TalnolorTexts.formatTimeValue(
				connect.getStartIndex(section), false);
		}
		String actualStart = scheduledStart;
		if (connect.getBoundaryValue(section, true) >= 0) {
			actualStart = TalnolorTexts.formatTimeValue(
				connect.getBoundaryValue(section, true), false);
		}
		String scheduledEnd = "-1";
		if (connect.getEndIndexAt(section) >= 0) {
			scheduledEnd = TalnolorTexts.formatTimeValue(
				connect.getEndIndexAt(section), false);
		}
		String actualEnd = scheduledEnd;
		if (connect.getBoundaryValue(section, false) >= 0) {
			actualEnd = TalnolorTexts.formatTimeValue(
				connect.getBoundaryValue(section, false), false);
		}

		return new StringBuffer().append(connect.getFirstName(section)).append(";")
			.append(connect.getFirstNote(section)).append(";").append(scheduledStart)
			.append(";").append(actualStart).append(";")
			.append(connect.getLastNote(section)).append(";")
			.append(scheduledEnd).append(";").append(actualEnd).append(";");
	}

	/**
	 * Includes information on one or more trip sections in the request URI to
	 * send to the feedback server.
	 * 
	 * @param connect
	 *            the connection, may be null
	 */
	public FeedbackRequestBuilder addSections(Trip connect) {
		if (connect != null) {
			for (int i = 0; i < connect.getSegmentCount(); i++) {
				// The parameters are numbered from zero: fb_section.0, fb_section.1 and so on.
				builder.addParam("fb_section." + i, sectionString(connect, i)
					.toString());
			}
		}
		return this;
	}

	/**
	 * Includes information on the route in the request URI to send to the
	 * feedback server.
	 * 
	 * @param req
	 *            the route request, may be null
	 */
	public FeedbackRequestBuilder addRoute(JourneyRequest req) {
		if (req != null) {
			builder.addParam(
				"fb_from",
				(req.getStartLocation().getQuery() != null) ? req.getStartLocation().getQuery()
					: req.getStartLocation().getName());
			builder.addParam(
				"fb_to",
				(req.getTargetLocation().getQuery() != null) ? req.getTargetLocation()
					.getQuery() : req.getTargetLocation().getName());
			builder.addParam("fb_date", req.getRequestTime().formatDate(view.talnolorContext));
			// The time is split as hours*100+minutes, with the hours wrapped to 24 and both parts
			// zero-padded. For example, 930 gives "09:30" and 2505 gives "01:05".
			int requestTime = req.getRequestTime().getHourMinuteValue();
			StringBuffer temp = new StringBuffer();
			if (requestTime / 100 % 24 < 10) {
				temp.append("0");
			}
			temp.append(requestTime / 100 % 24);
			temp.append(":");
			if (requestTime % 100 < 10) {
				temp.append("0");
			}
			temp.append(requestTime % 100);
			builder.addParam("fb_time", temp.toString());
			builder.addParam("fb_forw", req.isDeparture() ? "1" : "0");
			builder.addParam("fb_sot", req.isSotRequest() ? "1" : "0");
			if (req.getQixxitFilters() != null) {
				int cnt = 0;
				// Filters are numbered in the map's iteration order as lowercased key;1 or key;0.
				Iterator<Map.Entry<String, Boolean>> it = req.getQixxitFilters().entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Boolean> entry = it.next();
					builder.addParam("fb_filter." + (cnt++),
						entry.getKey().toLowerCase() + ";"
							+ (entry.getValue() ? "1" : "0"));
				}
			}
		}
		return this;
	}

	/**
	 * Includes information on the application in the request URI to send to the
	 * feedback server.
	 */
	public FeedbackRequestBuilder addAgentInfo() {
		builder.addParam("fb_agent",
			TalnolorUtils.getUserAgent(view.talnolorContext));
		builder.addParam("fb_verno",
			TalnolorUtils.getVersionCode(view.talnolorContext));
		builder.addParam("fb_platform", "Android " + Build.VERSION.RELEASE);
		return this;
	}

	/**
	 * Includes additional text to send with the request URI to the feedback
	 * server.
	 * 
	 * @param text
	 *            the comment, may be null
	 */
	public FeedbackRequestBuilder addText(String text) {
		if (text != null && text.length() > 0) {
			builder.addParam("fb_text", text);
		}
		return this;
	}

	/**
	 * Includes the user's e-mail address used for feedback in the request URI
	 * to send to the feedback server.
	 * 
	 * @param mail
	 *            the e-mail address, may be null
	 */
	public FeedbackRequestBuilder addMail(String mail) {
		if (!TextUtils.isEmpty(mail)) {
			builder.addParam("fb_mail", mail);
		}
		return this;
	}

	/**
	 * Includes the price in the request URI to send to the
	 * feedback server.
	 * 
	 * @param price
	 *            the price; only accepts non-negative values
	 */
	public FeedbackRequestBuilder addPrice(int price) {
		// Negative prices are left out of the URI entirely.
		if (price >= 0) {
			builder.addParam("fb_price", "" + price);
		}
		return this;
	}

	/**
	 * Returns the full URI for the request to the feedback server.
	 * 
	 * @return a request URI
	 */
	public String build() {
		return UrlBuilder.applyLanguage(view.talnolorContext, builder.toUrl());
	}
}
