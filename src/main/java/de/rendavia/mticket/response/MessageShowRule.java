package de.rendavia.mticket.response;

/**
 * Defines how often a message should be shown.
 */

public enum MessageShowRule {

	/**
	 * Each constant has a fixed numeric code from 0 to 3. Reordering the constants does not change
	 * the codes.
	 */
	MESSAGE_SHOW_RULE_UNKNOWN(0),

	MESSAGE_SHOW_RULE_ALWAYS(1),

	MESSAGE_SHOW_RULE_ONCE(2),

	MESSAGE_SHOW_RULE_UNTIL_CLICK(3);

	private final int value;

	MessageShowRule(int value) {
		this.value = value;
	}

	protected int getValue() {
		return value;
	}

}
