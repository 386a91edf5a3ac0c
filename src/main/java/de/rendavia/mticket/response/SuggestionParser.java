/*
 * Parses a server reply into trip summaries. It skips any text before the first '{' and reads one
 * JSON object. The "ResultTooComplex" error throws TooComplexException, and "NoResultsFound" gives
 * an empty vector. Otherwise each entry of "suggestions" becomes a TripSummary, except entries
 * whose administration does not occur in the request's client reference.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SuggestionParser {

	public Vector<Connection> parseSuggestions(TalnolorContext appContext, String requestResult, JourneyRequest journeyRequest)
			throws TooComplexException, JSONException {

		Vector conns = new Vector();
		// Without any '{', indexOf returns -1 and substring(-1) throws
		// StringIndexOutOfBoundsException.
		int vIndex = requestResult.indexOf("{");
		String responseSubstring = requestResult.substring(vIndex);
		JSONTokener jTokener = new JSONTokener(responseSubstring);
		JSONObject jObj = (JSONObject) jTokener.nextValue();

		// Other error codes fall through, and getJSONArray then throws JSONException if
		// "suggestions" is missing.
		if (jObj.has("error")) {
			String errorCode = jObj.getString("error");
			if ("ResultTooComplex".equals(errorCode)) {
				throw new TooComplexException(this);
			} else if ("NoResultsFound".equals(errorCode)) {
				return conns;
			}
		}
		JSONArray suggestions = jObj.getJSONArray("suggestions");
		for (int i = 0; i < suggestions.length(); i++) {
			JSONObject suggestion = suggestions.getJSONObject(i);

			String timeString = suggestion.getString("depTime");
			String[] timeArray = StringUtils.split(timeString, ":");
			// A depTime of "08:15" becomes the int 815, and only the first two colon-separated
			// parts are used.
			int departureTime = Integer.parseInt(timeArray[0] + timeArray[1]);
			String administration = suggestion.optString("administration");
			// The filter applies only when both the client reference and the administration are
			// non-empty; then the administration must occur as a substring, so "AB" passes for the
			// reference "AB,CD".
			if (journeyRequest.getClientRef() != null
					&& journeyRequest.getClientRef().length() > 0
					&& administration.length() > 0
					&& journeyRequest.getClientRef().indexOf(administration) == -1) {
				continue;
			}
			TripSummary c = new TripSummary(suggestion.getString("dep"),
					suggestion.getString("arr"), suggestion
							.getString("value"), "---", DateTimeUtil.parseDate(
							appContext, suggestion.getString("depDate"))
							.getDosDate(), departureTime, "---", 0,
					"---", suggestion.getString("vt"), null,
					null, null, null, 0, 0, administration, null, null, false);
			c.setTransportLabel(suggestion.getString("trainLink"), 0);
			conns.addElement(c);
		}

		return conns;
	}
}
