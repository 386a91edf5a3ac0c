package de.talnolor.pojos;

/**
 * A BahnCard as identification.
 */
public class BahnCardData extends BaseCardData {
}
