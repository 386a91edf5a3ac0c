package de.rendavia.mticket.response;

/**
 * Thrown when the server reports that the result is too complex.
 * {@link SuggestionParser#parseSuggestions(TalnolorContext, String, JourneyRequest)} throws this exception.
 * 
 */
class TooComplexException extends Exception {
	/**
	 * The parser that reported the too-complex result.
	 */
	final SuggestionParser parser;

	TooComplexException(SuggestionParser parser) {
		super();
		this.parser = parser;
	}
}
