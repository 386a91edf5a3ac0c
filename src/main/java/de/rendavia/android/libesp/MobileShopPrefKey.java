package de.rendavia.android.libesp;

/**
 * Keys of the ticket shop's preferences.
 */
public enum MobileShopPrefKey {
    ACTIVE_BACKEND,
    LAST_TICKET_SYNC,
    SERVER_TIME_OFFSET
}
