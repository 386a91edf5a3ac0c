package de.rendavia.mticket.response;

import android.app.Activity;
import android.view.View;

/**
 * Deprecated. Unlike PresentableResponse, this exposes its View through getView, takes an
 * ErrorListener in display, and has no dismiss.
 */
@Deprecated
public interface ViewableResponse<ADDITIONAL_PARAMETERS extends AdditionalParameters, SERVER_PARAMETERS extends ServerParameters>
        extends ResponseCallback<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

    /**
     * Returns the view of this response.
     *
     * @return view of this response.
     */
    View getView();

    /**
     * Displays this response.
     *
     * @param responseContext      the context for the response.
     * @param activity             the activity used to display the response.
     * @param serverParameters     the server parameters.
     * @param errorListener        the error listener.
     * @param resultListener       the result listener.
     * @param additionalParameters the additional parameters.
     */
    void display(ResponseContext responseContext,
                 Activity activity,
                 SERVER_PARAMETERS serverParameters,
                 ErrorListener errorListener,
                 ResponseResultListener resultListener,
                 ADDITIONAL_PARAMETERS additionalParameters);
}
