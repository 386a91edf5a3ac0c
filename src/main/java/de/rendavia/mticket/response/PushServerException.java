/*
 * Carries a push-server failure as an int code plus an optional JSON error body and turns it into
 * user text. isNoSuchSubscription tests the body's externalError. getErrorText prefers the body's
 * own text, then a text key built from externalError, then a fixed key chosen by the code.
 */
package de.rendavia.mticket.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushServerException extends Exception {
    private int errorCode;
    private JSONObject errorBody;

    public PushServerException(int errorCode) {
        this(errorCode, null);
    }

    public PushServerException(int errorCode, JSONObject errorBody) {
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    /**
     * True only when the body exists and its externalError string equals NO_SUCH_SUBSCRIPTION; a
     * missing key counts as false.
     */
    public boolean isNoSuchSubscription() {
        if (errorBody != null) {
            try {
                String s = errorBody.getString("externalError");
                if (s.equals("NO_SUCH_SUBSCRIPTION")) {
                    return true;
                }
            } catch (JSONException ex) {
                // NOP
            }
        }
        return false;
    }

    public String getErrorText() {
        if (errorBody != null) {
            try {
                return errorBody.getString("externalErrorText");
            } catch (JSONException ex) {
                // Without externalErrorText, the externalError value picks the key, e.g.
                // NO_SUCH_SUBSCRIPTION looks up ERR_PUSHSERVER_NO_SUCH_SUBSCRIPTION; if that key
                // is absent too, the switch below decides.
                try {
                    return TalnolorTexts.getText("ERR_PUSHSERVER_" + errorBody.getString("externalError"));
                } catch (JSONException noExternalError) {
                    //NOP
                }
            }
        }

        switch (errorCode) {
            case -2:
                return TalnolorTexts.getText("ERR_PUSH_PARSE");
            case -1:
                return TalnolorTexts.getText("ERR_PUSH_INTERNET");
            case -3:
                return TalnolorTexts.getText("ERR_PUSH_REGISTRATION");
            case -4:
                return TalnolorTexts.getText("ERR_PUSH_UNAVAILABLE");
            default:
                // Other codes give the generic text with the number appended, e.g. code 500 yields
                // PUSH_ERROR's text followed by " (500)".
                return TalnolorTexts.getText("PUSH_ERROR") + " (" + errorCode + ")";
        }
    }
}
