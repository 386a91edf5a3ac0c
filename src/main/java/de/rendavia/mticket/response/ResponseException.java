/*
 * An IOException that carries only a detail message, so it fits wherever IOException is declared.
 */
package de.rendavia.mticket.response;

import java.io.IOException;

public final class ResponseException extends IOException {

	public ResponseException(String detailMessage) {
		super(detailMessage);
	}
}
