/*
 * A distinct response type adding no fields to BaseCloudResponse.
 */
package de.talnolor.pojos;

public class SetPreferredPaymentResponse extends BaseCloudResponse {

	public SetPreferredPaymentResponse() {
	}
}
