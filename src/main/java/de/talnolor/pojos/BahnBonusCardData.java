package de.talnolor.pojos;

/**
 * A bonus card as identification.
 */
public class BahnBonusCardData extends BaseCardData {
}
