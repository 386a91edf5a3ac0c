package de.rendavia.mticket.response;

import android.app.Activity;

/**
 * Deprecated. Unlike ViewableResponse, display here takes no ErrorListener, and the response is
 * closed through dismiss rather than exposing a View.
 */
@Deprecated
public interface PresentableResponse<ADDITIONAL_PARAMETERS extends AdditionalParameters, SERVER_PARAMETERS extends ServerParameters>
        extends ResponseCallback<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

    /**
     * Displays the presentable response.
     *
     * @param presentationContext  the presentation context.
     * @param activity             the activity used for displaying the response.
     * @param serverParameters     the server parameters.
     * @param resultListener       the result listener.
     * @param additionalParameters the additional parameters.
     */
    void display(PresentationContext presentationContext, Activity activity,
            SERVER_PARAMETERS serverParameters, ResponseResultListener resultListener, ADDITIONAL_PARAMETERS additionalParameters);

    /**
     * Dismisses the presentable response.
     */
    void dismiss();
}
