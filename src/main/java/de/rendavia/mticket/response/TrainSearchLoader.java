/*
 * Runs a train-number search against the configured train search server and wraps the parsed
 * entries in a ConnectionList. search creates the list for the held request, then fetchResults
 * builds the URL from config keys and request fields, fetches it through the listener's HTTP
 * client and parses the reply into entries. Failures are reported to the listener and make search
 * return null, so callers only act on a non-null list.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

public class TrainSearchLoader extends JourneyRequestHolder {
	/**
	 * Parsed entries from the last fetch; null after a parse failure.
	 */
	private Vector entries;
	private ConnectionList result;
	private TalnolorContext context;

	public TrainSearchLoader(TalnolorContext context, JourneyRequest request) {
		super(request);
		this.context = context;
	}

	public ConnectionList search(ChannelResponseListener listener) {
		ConnectionList r = null;
		// The list is created before the fetch but only returned when fetchResults reports no
		// error.
		result = new ConnectionList(request, null, null, null);
		if (!fetchResults(listener)) {
			ServiceDaysSchedule schedule = new ServiceDaysSchedule(request, entries);
			result.setSchedule(schedule);
			r = result;
		}
		return r;
	}

	/**
	 * Requests the train search and parses the answer; returns true if an error was reported to the listener.
	 */
	private boolean fetchResults(ChannelResponseListener listener) {
		boolean error = false;
		UrlBuilder url = new UrlBuilder(context.getConfig().getValue("URL_TRAINSEARCH_SERVER"), context.getConfig().getValue("URL_TRAINSEARCH_DOCUMENT"));
		url.addVersion(context);
		int i = 0;
		// Extra fixed parameters come from numbered config pairs URL_TRAINSEARCH_KEY_n and
		// URL_TRAINSEARCH_VAL_n, read from n = 0 upward until the first missing key, so a gap ends
		// the list.
		while (context.getConfig().hasKey("URL_TRAINSEARCH_KEY_" + i)) {
			url.addParam(context.getConfig().getValue("URL_TRAINSEARCH_KEY_" + i), context.getConfig().getValue("URL_TRAINSEARCH_VAL_" + i));
			i++;
		}
		url.addParam(context.getConfig().getValue("URL_TRAINSEARCH_TRAINNUMBER"), request.getTargetLocation().getName());
		if (request.getRequestTime() != null) {
			// The value is split as hours*100 + minutes, hours taken mod 24 and both parts
			// zero-padded. Example: 905 gives "09:05", 2530 gives "01:30".
			i = request.getRequestTime().getHourMinuteValue();
			StringBuffer time = new StringBuffer();
			if (i / 100 % 24 < 10) {
				time.append("0");
			}
			time.append(i / 100 % 24);
			time.append(":");
			if (i % 100 < 10) {
				time.append("0");
			}
			StringBuffer string = time.append(i % 100);
			url.addParam(context.getConfig().getValue("URL_TRAINSEARCH_TIME"), string.toString());
		}
		if (request.getSecondaryTime() != null) {
			url.addParam(context.getConfig().getValue("URL_TRAINSEARCH_DATE"), request.getSecondaryTime().formatDate(context));
		}
		// The station is sent only when the start location has a non-empty name, as the number
		// from parseQueryNumber.
		if (!(request.getStartLocation() == null || request.getStartLocation().getName() == null || request.getStartLocation().getName().length() <= 0)) {
			url.addParam(context.getConfig().getValue("URL_TRAINSEARCH_STATION"), "" + request.getStartLocation().parseQueryNumber());
		}
		if (request.getClientTag() != null) {
			url.addParam(context.getConfig().getValue("URL_TRAINSEARCH_UIC"), request.getClientTag());
		}
		byte[] xml = null;
		try {
			// The URL is built with toUrl, so values are encoded without UTF-8, and applyLanguage
			// fills its language placeholders before the fetch.
			xml = listener.getRequest().fetch(UrlBuilder.applyLanguage(context, url.toUrl()));
			listener.onData(xml);
		} catch (RequestException txe) {
			// A cancelled request ends quietly; only a failure without cancellation reaches
			// onException. Both paths return true, so search returns null.
			if (listener.isCancelled()) {
				return true;
			}
			listener.onException(txe);
			return true;
		}
		SuggestionParser parser = new SuggestionParser();
		try {
			entries = parser.parseSuggestions(context, StringUtils.convert(xml), request);
		} catch (TooComplexException e) {
			entries = null;
			listener.onError(-1, TalnolorTexts.getText("TRAINSEARCH_TOO_COMPLEX"));
			error = true;
		} catch (Exception e) {
			entries = null;
			listener.onError(-1, TalnolorTexts.getText("LINFO_INFO_MSG"));
			error = true;
		}
		return error;
	}
}
