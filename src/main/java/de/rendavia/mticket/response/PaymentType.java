/*
 * Payment modes, PAY and the deprecated IDENT.
 */
package de.rendavia.mticket.response;

@SuppressWarnings("javadoc")
public enum PaymentType {
	PAY,
	@Deprecated
	IDENT;
}
