package de.talnolor.pojos;

/**
 * A credit card as identification.
 */
public class CreditCardIdData extends BaseCardData {
}
