package de.rendavia.mticket.response;

/**
 * Possible types of URL-spans.
 */
public enum LinkType {
	/**
	 * LINK_URL opens the span's own URL; the others open a tab of the legal screen.
	 */
	LINK_URL, LINK_PRIVACY_INFOS, LINK_TERMS_OF_SERVICE
}
