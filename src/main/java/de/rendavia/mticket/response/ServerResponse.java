/*
 * Adds nothing to BaseResponse; it only gives that response type this name.
 */
package de.rendavia.mticket.response;

public class ServerResponse extends BaseResponse {
}
