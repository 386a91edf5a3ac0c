/*
 * Adds no members to BaseCloudResponse; it only gives this response its own type.
 */
package de.talnolor.pojos;

public class DeletePaymentResponse extends BaseCloudResponse {
}
