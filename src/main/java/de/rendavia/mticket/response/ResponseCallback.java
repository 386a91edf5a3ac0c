package de.rendavia.mticket.response;

/**
 * Deprecated common base of PresentableResponse and ViewableResponse; it declares no members of
 * its own and only fixes their parameter types.
 */
@Deprecated
public interface ResponseCallback<ADDITIONAL_PARAMETERS extends AdditionalParameters, SERVER_PARAMETERS extends ServerParameters> {
}
